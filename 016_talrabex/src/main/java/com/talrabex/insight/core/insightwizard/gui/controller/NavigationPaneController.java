package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.NavigationPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Controller class for the navigation pane, a combined switcher and navigator.
 */
public class NavigationPaneController extends PaneController implements NavigationPane
{


    /**
     * Creates a new controller for a NavigationPane, a switcher/navigator combo pane
     */
    public NavigationPaneController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * Both methods forward to the view, which must implement NavigationPane.
     */
    public void setNavigationEnabled(boolean enabled)
    {
        ((NavigationPane)getPeerView()).setNavigationEnabled(enabled);
    }
    
    public void setNavigationItemsEnabled(String[] items, boolean enabled)
    {
        ((NavigationPane)getPeerView()).setNavigationItemsEnabled(items, enabled);
    }

}
