/*
 * Edit-field model for a choice field whose element list and selected item live in the peer
 * controller, which must implement ChoiceField. On refresh it reloads the elements from the bound
 * getter.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ChoiceField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

public class ChoiceFieldModel extends EditFieldModel implements ChoiceField
{
	protected boolean isRegistered;
	public ChoiceFieldModel(UINode inPeerController)
	{
		super(inPeerController);

	}

	public void onRefresh(IWEventBase inRefreshEvent)
		throws InsightWizardException
	{
		// Without a getter the current elements stay. The getter's result must be a List or the
		// cast throws ClassCastException.
		if (hasGetterMethod())
		{
			setElements((List)super.getViaGetterMethod());
		}
	}

	public List getElements()
	{
		return ((ChoiceField)getPeerController()).getElements();
	}

	public void setElements(List inList)
	{
		((ChoiceField)getPeerController()).setElements(inList);
	}

	public Object getSelectedItem()
	{
		return ((ChoiceField)getPeerController()).getSelectedItem();
	}

	public void setSelectedItem(Object inObj)
	{
		((ChoiceField)getPeerController()).setSelectedItem(inObj);
	}

}
