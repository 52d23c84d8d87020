/*
 * Wraps a UI node as a card model, handing evaluate calls for a named method to the peer
 * controller, which must implement Card.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.Card;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class CardModel
	extends PaneModel
	implements Card
{
	public CardModel(UINode node)
	{
		super(node);
	}

	public boolean evaluate(String methodName)
	{
	    return ((Card)getPeerController()).evaluate( methodName );
	}

}
