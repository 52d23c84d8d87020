/*
 * Gives the wizard a table controller with no state of its own: every element and selection read
 * or write goes to the peer view, cast to Table on each call, so the peer must implement Table.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Table;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

public class TableController
    extends DefaultController
    implements Table
{
    public TableController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * Populates the Table.
     * @arg list the List of elements to place in the table.
     */
    public void setTableElements(List list)
    {
        ((Table) getPeerView()).setTableElements(list);
    }
    public List getTableElements()
    {
    	return ((Table) getPeerView()).getTableElements();
    }

    /**
     * The selection is read back from the peer view each time, not kept from the last
     * setSelectedElements call.
     */
    public List getSelectedElements()
    {
        return ((Table) getPeerView()).getSelectedElements();
    }

    public void setSelectedElements(List list)
    {
        ((Table) getPeerView()).setSelectedElements(list);
    }
}
