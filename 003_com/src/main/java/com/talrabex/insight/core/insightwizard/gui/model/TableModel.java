package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Table;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

/**
 * This class provides an itemized list of items.
 *
 */
public class TableModel extends DefaultModel implements Table
{
	/**
	* Creates a new instance of a TableModel.
	* This class provides an itemized list of items.
	*/
	public TableModel(UINode uiNode) throws InsightWizardException
	{
		// This only passes the node to DefaultModel.
		super(uiNode);
	}

	/**
	* Overrides the onRefresh to add a refresh handler for UI TableControls.
	* This method sets the table elements to the list returned by the
	* specified getter call.
	*
	* @param refreshEvent The generic onRefresh event trigged.
	*/
	public void onRefresh(IWEventBase refreshEvent) throws InsightWizardException
	{
		if (hasGetterMethod())
		{
			// The getter must return a List, or the cast throws ClassCastException. A null result
			// is passed to the peer as is.
			setTableElements((List)getViaGetterMethod());
		}
		super.onRefresh(refreshEvent);
	}

	public void setTableElements(List list)
	{
		((Table)getPeerController()).setTableElements(list);
	}

	/**
	 * The element list is read from the peer and not stored in the model.
	 */
	public List getTableElements()
	{
		return ((Table)getPeerController()).getTableElements();
	}

	public List getSelectedElements()
	{
		return ((Table)getPeerController()).getSelectedElements();
	}

	public void setSelectedElements(List elements)
	{
		((Table)getPeerController()).setSelectedElements(elements);
	}
}
