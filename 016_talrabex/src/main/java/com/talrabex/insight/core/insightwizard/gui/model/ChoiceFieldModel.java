/*
 * Backs a choice field whose list of elements can be reloaded from a bound getter. Reads and
 * writes of the elements and the selected item go to a peer controller that implements
 * ChoiceField.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ChoiceField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

public class ChoiceFieldModel
	extends EditFieldModel
	implements ChoiceField
{
	protected boolean isRegistered;

	public ChoiceFieldModel(UINode node)
	{
	    super(node);
	}

	public void onRefresh(IWEventBase anEvent)
		throws InsightWizardException
	{
		// On refresh the getter's result is cast to List and replaces the peer's elements. Without
		// a getter the elements stay as they are.
		if (hasGetterMethod())
			setElements((List)super.getViaGetterMethod());
	}

	public List getElements()
	{
	    return ((ChoiceField)getPeerController()).getElements();
	}

	public void setElements(List value)
	{
	    ((ChoiceField)getPeerController()).setElements( value );
	}

	public Object getSelectedItem()
	{
	    return ((ChoiceField)getPeerController()).getSelectedItem();
	}

	public void setSelectedItem(Object value)
	{
	    ((ChoiceField)getPeerController()).setSelectedItem(value);
	}

}
