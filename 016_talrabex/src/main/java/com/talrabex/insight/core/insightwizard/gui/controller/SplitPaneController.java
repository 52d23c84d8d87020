package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.SplitPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The controller class for a SplitPane.  This is a pane that has a
 * component on a left side and another on a right.  The dividing
 * bar can be dragged or "toggled".
 */
public class SplitPaneController extends PaneController implements SplitPane
{
    public SplitPaneController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * The view performs the toggle and must implement SplitPane.
     */
    public void togglePane()
    {
        ((SplitPane)getPeerView()).togglePane();
    }
}
