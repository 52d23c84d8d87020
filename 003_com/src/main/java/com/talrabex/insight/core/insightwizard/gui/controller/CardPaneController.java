package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.CardPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		CardPaneController<br>
 * Description:	Class.  Represents the cardpane<br>
 */

public class CardPaneController extends PaneController implements CardPane
{
	/**
	 * Contructor.
	 * Create a new CardPaneController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public CardPaneController(UINode uiNode)
	{
		super(uiNode);
	}


	/**
	 * Get the current active pane
	 * @return the active pane
	 */
	public int getActivePane()
		throws InsightWizardException
	{
		// Passes the call to the view, which must implement CardPane or the cast fails.
		return ((CardPane) getPeerView()).getActivePane();
	}

	/**
	 * Set the active pane to io
	 * @param io - the pane to activate
	 */
	public void setActivePane(int io)
		throws InsightWizardException
	{
		((CardPane) getPeerView()).setActivePane(io);
	}

	/**
	 * Select a pane based on the match
	 * @param match either an integer or string naming the pane to activate
	 * @return the active pane
	 */
	public int selectPane(Object match)
		throws InsightWizardException
	{
		// The view decides how match is read, as an index or as a name, and returns the pane that
		// is active afterwards.
		return ((CardPane) getPeerView()).selectPane(match);
	}
}
