/*
 * Gets and replaces the HTML text of a pane by forwarding both calls to the peer view, cast to
 * HTMLPane.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.HTMLPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * UI State controller for HTMLPane
 */
public class HTMLPaneController extends PaneController implements HTMLPane
{
    public HTMLPaneController(UINode uiNode)
    {
        super(uiNode);
    }

    public String getHTMLText()
    {
        return ((HTMLPane)getPeerView()).getHTMLText();
    }

    /**
     * The text reaches the view unchanged, and the controller stores none of it.
     */
    public void setHTMLText(String parms)
    {
        HTMLPane pane = ((HTMLPane)getPeerView());
        ((HTMLPane)getPeerView()).setHTMLText(parms);
    }
}
