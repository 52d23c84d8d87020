/*
 * Pane model for a card that answers evaluate by handing the match string to its peer controller,
 * which must implement Card.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.Card;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class CardModel extends PaneModel implements Card
{
	public CardModel(UINode inPeerController)
	{
		super(inPeerController);
	}


	public boolean evaluate(String inMatch)
	{
		return ((Card)getPeerController()).evaluate(inMatch);
	}


}
