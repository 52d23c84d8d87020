package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.DropPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.DropPaneViewAdapter;

/**
 * Title:		DropPaneController<br>
 * Description:	Class.  The BaseHandler of drop events<br>
 */

public class DropPaneController extends PaneController implements DropPane
{
	/**
	 * Contructor.
	 * Create a new DropPaneController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public DropPaneController(UINode uiNode)
	{
		// The drop behaviour is split: the view handles setup and flavors, while the model
		// processes dropped data.
		super(uiNode);
	}

    /**
     * point the whole thing at the uiNode
     * @param node is the whole UINode
     */
	public void setupDropTarget(UINode node)
	{
		((DropPaneViewAdapter)getPeerView()).setupDropTarget(node);
	}

     /**
     * Does nothing here; see setupDropTarget(UINode).
     */
	public void setupDropTarget()
	{
	}

	/**
	 * Returns the DropTarget currently in use.
	 *
	 * @return always null.
	 */
	public BaseModelAdapter getDropTarget()
	{
		// This controller never exposes a drop target.
		return null;
	}

	/**
	 * Get an array representing the DataFlavors supported by this DnDHandler
	 *
	 * @return TransferableFlavor[] representing the Dataflavors desired.
	 */
	public TransferableFlavor[] getTransferableFlavors()
	{
		// The flavors are stored by the view, so the view must implement DropPane.
		return((DropPane) getPeerView()).getTransferableFlavors();
	}


	/**
	 * Set an array representing the DataFlavors supported by this DnDHandler
	 *
	 * @param flavors - TransferableFlavor[] representing the Dataflavors desired.
	 */
	public void setTransferableFlavors(TransferableFlavor[] flavors)
	{
		((DropPane) getPeerView()).setTransferableFlavors(flavors);
	}

	/**
	 * Get the drag actions supported by this DnDHandler
	 *
	 * @return int[] representing the actions desired.
	 */
	public int[] getDragActions()
	{
		// The action codes are stored by the view and returned as they are.
		return((DropPane) getPeerView()).getDragActions();
	}

	/**
	 * Set the drag actions supported by this DnDHandler
	 *
	 * @param actions - int[] representing the actions desired.
	 */
	public void setDragActions(int[] actions)
	{
		((DropPane) getPeerView()).setDragActions(actions);
	}

	/**
	 * Set the classes to respond to a drop
	 *
	 * @param classes Array representing the classes to repond to a drop.
	 */
	public void setDropTypes(Class[] classes)
	{
		((DropPane) getPeerView()).setDropTypes(classes);
	}

	/**
	 * process the drop data
	 * @param dropData - the dropped data
	 */
	public void processDrops(Object dropData)
	{
		((DropPane) getPeerModel()).processDrops(dropData);
	}
}
