package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.StatusView;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Controller representation of a status panel under IW
 */
public class StatusPaneController extends PaneController implements StatusView
{
	/**
	 * Constructor registers this controller as the wizard's status view.
	 * @param inNode
	 */
	public StatusPaneController(UINode inNode)
	{
		// The node must already be attached to a UI manager and wizard, since registration happens
		// during construction; a later StatusPaneController replaces the earlier one as the
		// wizard's status view.
		super(inNode);

		// make this the wizard's status view
		getUINode().getUIManager().getWizard().setStatusView(this);
	}

	/**
	 * Workhorse abstractor method for view access.
	 * @return view adapter for this controller representation
	 */
	private StatusView getStatusView()
	{
		// Throws ClassCastException if the peer view does not implement StatusView.
		return (StatusView) getPeerView();
	}

	/**
	 * Sets the status title to the view for which this controller represents.
	 */
	public void setStatusTitle(String inStatusTitle)
	{
		// Every status method forwards directly to the view; this controller keeps no status state
		// of its own.
		getStatusView().setStatusTitle(inStatusTitle);
	}

	/**
	 * Gets the status title from the view for which this controller represents.
	 */
	public String getStatusTitle()
	{
		return getStatusView().getStatusTitle();
	}

	/**
	 * Sets the status message for this statusPane's view
	 * @param inLevel status level
	 * @param inMsgID key to the resources
	 * @param inMessageArgs message arguments
	 */
	public void setStatusMessage(int inLevel, String inMsgID, Object[] inMessageArgs)
	{
		// The message is passed on as a resource key plus arguments, left for the view to resolve.
		getStatusView().setStatusMessage(inLevel, inMsgID, inMessageArgs);
	}

	/**
	 * Gets the status message from the StatusPane's view
	 * @return the status message
	 * @see #clearStatus()
	 */
	public String getStatusMessage()
	{
		return getStatusView().getStatusMessage();
	}

	/**
	 * Returns the status level of this view.
	 */
	public int getStatusLevel()
	{
		return getStatusView().getStatusLevel();
	}

	/**
	 * Clears the status of this view
	 */
	public void clearStatus()
	{
		// Only the view's status is cleared here.
		getStatusView().clearStatus();
	}
}
