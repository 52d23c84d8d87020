/*
 * Controller for table nodes that holds no table data. The element list and the selection are both
 * read from and written to the peer view, cast to Table, so each getter shows the view's current
 * contents.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Table;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

public class TableController extends DefaultController implements Table
{
	public TableController(UINode inNode)
	{
		super(inNode);
	}

	public void setTableElements(List inElements)
	{
		((Table) getPeerView()).setTableElements(inElements);
	}

	public List getTableElements()
	{
		return ((Table) getPeerView()).getTableElements();
	}

	public List getSelectedElements()
	{
		return ((Table) getPeerView()).getSelectedElements();
	}

	public void setSelectedElements(List inElements)
	{
		((Table) getPeerView()).setSelectedElements(inElements);
	}
}
