/*
 * Sets up a pane as a drop target and exposes its drop settings: flavors, drag actions and drop
 * types. onActivate resolves the target node from the "droptarget" or "proxy" attribute and hands
 * it to the DropPaneController peer. When a proxy is found, drop settings and drops go to that
 * proxy instead of the peer.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.controller.DropPaneController;
import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.DropPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class DropPaneModel
	extends PaneModel
	implements DropPane
{

	/**
	 * Set only by getDropTarget when the "proxy" attribute is used; until then all drop calls go
	 * to the peer controller.
	 */
	DropPane proxy = null;

	public DropPaneModel(UINode node)
	{
		super(node);
	}

	public void setupDropTarget()
		throws InsightWizardException
	{
		// Requires the peer controller to be a DropPaneController, because setupDropTarget is
		// called on that class.
		UINode dropTarget = getDropTarget().getUINode();
		((DropPaneController)getPeerController()).setupDropTarget(dropTarget);	
	}

	public BaseModelAdapter getDropTarget()
		throws InsightWizardException
	{
		String targetID = getAttribute("droptarget");
		if (targetID != null)
		{
			try
			{
				// Looks for a child with the target ID first. If none is found, it searches the
				// ancestors, and if that also fails the pane itself becomes the target.
				return getUINode().getChildModelByID(targetID);
			}
			catch (InsightWizardException iwex)
			{
				try
				{
					return getUINode().searchParent(targetID).getBaseModelAdapter();
				}
				catch (Exception ex)
				{
					// Any failure in the parent search, including a null result, falls back to
					// this pane.
					return this;
				}
			}
		}
		else
		{
			// With no "droptarget" attribute, a "proxy" attribute names an ancestor that becomes
			// both the target and the delegate for drop settings.
			if (getAttribute("proxy") != null)
			{
				UINode node = getUINode().searchParent(getAttribute("proxy"));
				proxy = (DropPane)node.getBaseModelAdapter();
				return node.getBaseModelAdapter();
			}
			return this;
		}
	}

	public void onActivate(IWEventBase anEvent)
		throws InsightWizardException
	{
		super.onActivate(anEvent);
		// The proxy field is filled in here through getDropTarget, so the drop settings only reach
		// a proxy after activation.
		setupDropTarget();
	}

	public TransferableFlavor[] getTransferableFlavors()
	{
	    return proxy == null ? ((DropPane)getPeerController()).getTransferableFlavors() :
				   proxy.getTransferableFlavors();
	}

	public void setTransferableFlavors(TransferableFlavor[] value)
	{
		if (proxy == null)
		    ((DropPane)getPeerController()).setTransferableFlavors(value);
		else
			proxy.setTransferableFlavors(value);
	}

	public int[] getDragActions()
	{
	    return (proxy == null) ? ((DropPane)getPeerController()).getDragActions() : proxy.getDragActions();
	}

	public void setDragActions(int[] value)
	{
		if (proxy ==  null)
		    ((DropPane)getPeerController()).setDragActions(value);
		else
			proxy.setDragActions(value);
	}

	public void setDropTypes( Class[] value )
	{
		if (proxy == null)
		    ((DropPane)getPeerController()).setDropTypes( value );
		else
			proxy.setDropTypes(value);
	}

	public void processDrops(Object value)
	{
		// Drops are handled only through a proxy; with no proxy this method does nothing.
		if (proxy != null)
		{
			proxy.processDrops(value);
		}
	}

}
