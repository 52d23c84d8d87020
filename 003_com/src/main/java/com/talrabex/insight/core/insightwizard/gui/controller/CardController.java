package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Card;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		CardController<br>
 * Description:	Class.  The Card implementation.  ie A Pane which has a "name" for the sake
 *				of switching with CardPanes<br>
 */

public class CardController extends PaneController implements Card
{
	/**
	 * Contructor.
	 * Create a new CardController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public CardController(UINode uiNode)
	{
		// Acts as a Pane; its name-value matching is done by the view.
		super(uiNode);
	}

	/**
	 * Whether we are able to respond to events.  ie Do we have the same name-value pair as
	 * the String argument.  They name value pair is a means of selecting groups of objects to
	 * process events.
	 *
	 * @param match The name-value pair to check.
	 * @return true if we can respond to events, false otherwise.
	 */
	public boolean evaluate(String match)
	{
		// Matching is done entirely by the view, so the peer view must implement Card.
		return((Card) getPeerView()).evaluate(match);
	}
}
