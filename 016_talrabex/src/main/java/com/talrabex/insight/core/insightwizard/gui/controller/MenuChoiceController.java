/*
 * Enables or disables a menu choice by forwarding the flag to the peer view, cast to MenuChoice.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.MenuChoice;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * UI State controller for MenuChoice
 */
public class MenuChoiceController extends DefaultController implements MenuChoice
{
    public MenuChoiceController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * No enabled state is kept in this controller, and each call goes straight to the view.
     */
    public void setEnabled(boolean enabled)
    {
        ((MenuChoice)getPeerView()).setEnabled(enabled);
    }
}
