/*
 * Reads and changes a list pane's elements and its selection by forwarding each call to the node's
 * base view adapter, cast to ListPane.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.ListPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

/**
 * Description: Controller for ListPaneAdapter.  This class handles methods 
 * calles on the ListPaneAdapter in the model.
 */
public class ListPaneController extends DefaultController implements ListPane
{
    public ListPaneController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * These methods go straight to the node's view adapter rather than through getPeerView, and
     * return the list object the adapter gives back.
     */
    public List getElements()
    {
        return ((ListPane)uiNode.getBaseViewAdapter()).getElements();
    }

    public List getSelectedElements()
    {
        return ((ListPane)uiNode.getBaseViewAdapter()).getSelectedElements();
    }

    public void selectElements(List selected)
    {
        ((ListPane)uiNode.getBaseViewAdapter()).selectElements(selected);
    }

    public void setElements(List elements)
    {
        ((ListPane)uiNode.getBaseViewAdapter()).setElements(elements);
    }


}
