package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.controller.DropPaneController;
import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.DropPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class DropPaneModel extends PaneModel implements DropPane
{
	/**
	 * Set only by getDropTarget when the "proxy" attribute is used; while null, calls go to the
	 * peer controller.
	 */
	DropPane proxy = null;

	public DropPaneModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	* Associates the current UINode's dropPane with the drop target
	* returned by <code>getDropTarget</code>.
	*/
	public void setupDropTarget() throws InsightWizardException
	{
		((DropPaneController)getPeerController()).setupDropTarget(getDropTarget().getUINode());
	}

	/**
	 * Returns the <code>BaseModelAdapter</code> that is the target of drops
	 * on this <code>DropPane</code>.
	 */
	public BaseModelAdapter getDropTarget()
		throws InsightWizardException
	{
		// The "droptarget" attribute takes precedence over "proxy"; with neither, this pane is its
		// own target.
		String dropTargetAttribute = getAttribute("droptarget");
		if (dropTargetAttribute != null)
		{
			// the droptarget attribute references an element within the current drop panes children
			try
			{
				// Children are searched first; a failed child lookup falls through to the parent
				// search below.
				return getUINode().getChildModelByID(dropTargetAttribute);
			}
			// the dropTarget attribute references an element within the current panes peers
			catch (InsightWizardException e)
			{
			    try
				{
					// Any failure here, including a null node from searchParent, silently falls
					// back to this pane.
					return getUINode().searchParent(dropTargetAttribute).getBaseModelAdapter();
				}
				catch(Exception ex)
				{
					return this;
				}
			}
		}
		else if(getAttribute("proxy") != null)
		{
			// The node found must have a model implementing DropPane, or the cast below throws
			// ClassCastException.
			UINode proxyNode = getUINode().searchParent(getAttribute("proxy"));

			// Side effect: from here on, flavor, action, type and drop calls are forwarded to the
			// proxy.
			proxy = (DropPane)proxyNode.getBaseModelAdapter();

			return proxyNode.getBaseModelAdapter();
		}
		else
		{
			// the droptarget defaults to this ui nodes drop pane
			return this;
		}
	}

	/**
	 * Activates default methods and sets up the drop target.
	 */
	public void onActivate(IWEventBase iwEvent) throws InsightWizardException
	{
		super.onActivate(iwEvent);

		// Runs after the base activation, so a proxy is resolved only once the pane is active.
		setupDropTarget();
	}

	/**
	 * Returns the current <code>TransferableFlavor</code>'s this might support
	 * when handling data transfers (such as drops).
	 */
	public TransferableFlavor[] getTransferableFlavors()
	{
		if(proxy == null)
			return ((DropPane)getPeerController()).getTransferableFlavors();

		return proxy.getTransferableFlavors();
	}

	/**
	 * Sets the current <code>TransferableFlavor</code>'s this might support
	 * when handling data transfers (such as drops).
	 */
	public void setTransferableFlavors(TransferableFlavor[] flavors)
	{
		if(proxy == null)
			((DropPane)getPeerController()).setTransferableFlavors(flavors);
		else
			proxy.setTransferableFlavors(flavors);
	}

	/**
	 * Returns the current actions that are supported by the drop.
	 */
	public int[] getDragActions()
	{
		if(proxy == null)
			return ((DropPane)getPeerController()).getDragActions();

		return proxy.getDragActions();
	}

	/**
	 * Sets the current actions that are supported by the drop.
	 */
	public void setDragActions(int[] dragActions)
	{
		if(proxy == null)
			((DropPane)getPeerController()).setDragActions(dragActions);
		else
			proxy.setDragActions(dragActions);
	}

	/**
	 * Sets the types that are accepted by the drop.
	 */
	public void setDropTypes(Class[] dropTypes)
	{
		if(proxy == null)
			((DropPane)getPeerController()).setDropTypes(dropTypes);
		else
			proxy.setDropTypes(dropTypes);
	}

	/**
	 * This method is called when a drop has occurred.  The <code>droppedObject</code>
	 * represents the data captured during the drop event.
	 */
	public void processDrops(Object droppedObject)
	{
		// Without a proxy, drops are ignored.
		if(proxy != null)
			proxy.processDrops(droppedObject);
	}
}
