package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Card;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Description: Controller component for a card type, used by a panel switcher
 */
public class CardController extends PaneController implements Card
{
    public CardController(UINode uiNode)
    {
        super(uiNode);
    }

    public boolean evaluate(String match)
    {
        // Matching is delegated to the view, which must implement Card or this cast fails.
        return ((Card)getPeerView()).evaluate(match);
    }
}
