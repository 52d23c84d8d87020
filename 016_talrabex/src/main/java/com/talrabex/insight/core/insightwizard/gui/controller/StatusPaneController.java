package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.StatusView;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This pane doesn't do much except present you with a place
 * to hang Status attributes from.
 */
public class StatusPaneController
    extends PaneController
    implements StatusView
{
	/**
	 * Construct a new StatusPaneController and register it as the wizard's status view.
	 * @arg the UINode that holds this PaneController
	 */
    public StatusPaneController(UINode where)
    {
        super(where);
        // Registration happens inside the constructor, so the wizard holds a reference to this
        // controller before any subclass constructor has run.
        getUINode().getUIManager().getWizard().setStatusView(this);
    }

    /**
     * Every status call is forwarded to the peer view, which must implement StatusView or the cast
     * throws ClassCastException.
     */
    private StatusView getStatusView()
    {
        return (StatusView) getPeerView();
    }

    /**
     * Set the status title.
     */
    public void setStatusTitle(String title)
    {
        getStatusView().setStatusTitle(title);
    }
	/**
	 * Retrieve the status title.
	 */
    public String getStatusTitle()
    {
        return getStatusView().getStatusTitle();
    }

	/**
	 * Set the status message with its severity level, message ID and arguments.
	 */
    public void setStatusMessage(int level, String msgID, Object args[])
    {
        getStatusView().setStatusMessage(level, msgID, args);
    }
	/**
	 * Returns the current status message
	 */
    public String getStatusMessage()
    {
        return getStatusView().getStatusMessage();
    }
	/**
	 * Returns the current severity level
	 */
    public int getStatusLevel()
    {
        return getStatusView().getStatusLevel();
    }
    /**
     * Clearing is left entirely to the peer view; this controller keeps no status state of its
     * own.
     */
    public void clearStatus()
    {
        getStatusView().clearStatus();
    }
}
