/*
 * Forwards drop-target setup, transferable flavors, drag actions and drop types to the peer view,
 * and hands dropped items to the peer model rather than the view.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.DropPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.DropPaneViewAdapter;

/**
 * Controller for DropPane
 */
public class DropPaneController extends PaneController implements DropPane
{
    public DropPaneController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * This casts to the Swing view adapter class rather than an interface, so the peer view must
     * be that class or a ClassCastException follows.
     */
    public void setupDropTarget(UINode node)
    {
        ((DropPaneViewAdapter)getPeerView()).setupDropTarget(node);
    }

    public void setupDropTarget(){}

    public BaseModelAdapter getDropTarget() { return null; }

    public TransferableFlavor[] getTransferableFlavors()
    {
        return ((DropPane)getPeerView()).getTransferableFlavors();
    }

    public void setTransferableFlavors(TransferableFlavor[] flavors)
    {
        ((DropPane)getPeerView()).setTransferableFlavors(flavors);
    }

    public int[] getDragActions()
    {
        return ((DropPane)getPeerView()).getDragActions();
    }

    public void setDragActions(int actions[])
    {
        ((DropPane)getPeerView()).setDragActions(actions);
    }

    public void setDropTypes(Class[] dropTypes)
    {
        ((DropPane)getPeerView()).setDropTypes(dropTypes);
    }

    /**
     * Drops go to the model adapter, cast to DropPane, which receives the item exactly as passed.
     */
    public void processDrops(Object item)
    {
        ((DropPane)getPeerModel()).processDrops(item);
    }
}
