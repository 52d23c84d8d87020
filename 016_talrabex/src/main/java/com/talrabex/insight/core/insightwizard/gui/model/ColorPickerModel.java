/*
 * Extends the button model with a color that a bound getter can refresh. Color reads and writes go
 * to a peer controller that implements ColorPicker.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Color;

public class ColorPickerModel
	extends ButtonModel
	implements ColorPicker
{
	public ColorPickerModel(UINode node)
	{
		super(node);
	}

	public void onRefresh(IWEventBase anEvent)
		throws InsightWizardException
	{
		// Pushes the getter's value, cast to Color, to the peer before the button's own refresh
		// runs.
		if (hasGetterMethod())
			setColor((Color)super.getViaGetterMethod());

		super.onRefresh(anEvent);
	}

	public Color getColor()
	{
	    return ((ColorPicker)getPeerController()).getColor();
	}

	public void setColor(Color value)
	{
	    ((ColorPicker)getPeerController()).setColor( value );
	}

}
