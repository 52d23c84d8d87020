/*
 * Button model for a color picker that keeps its color in the peer controller, which must
 * implement ColorPicker, and reloads it from the bound getter on refresh.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Color;

public class ColorPickerModel extends ButtonModel implements ColorPicker
{
	public ColorPickerModel(UINode inPeerController)
	{
		super(inPeerController);

	}


	public void onRefresh(IWEventBase inRefreshEvent)
		throws InsightWizardException
	{
		// The getter's result must be a Color, and a null result passes through as null. The
		// inherited refresh still runs afterwards.
		if (hasGetterMethod())
		{
			setColor((Color)(super.getViaGetterMethod()));
		}
		super.onRefresh(inRefreshEvent);
	}


	public Color getColor()
	{
		return ((ColorPicker)getPeerController()).getColor();
	}

	public void setColor(Color inColor)
	{
		((ColorPicker)getPeerController()).setColor(inColor);
	}

}
