package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.TabPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This Controller manages the UI TabPane component, delegating
 * tab selection queries to the peer view.
 */
public class TabPaneController 
    extends PaneController 
    implements TabPane
{
    /**
     * Holds no state; every query goes to the peer view, which must implement TabPane.
     */
    public TabPaneController(UINode where)
    {
        super(where);
    }

    public int getSelectedTab()
    {
        return ((TabPane) getPeerView()).getSelectedTab();
    }

    /**
     * Whether a tab counts as selected is decided by the peer view, not by comparing indexes here.
     */
    public boolean isSelectedTab(Tab tab)
    {
        return ((TabPane) getPeerView()).isSelectedTab(tab);
    }
}
