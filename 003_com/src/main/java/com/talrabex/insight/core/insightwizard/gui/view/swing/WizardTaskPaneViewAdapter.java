package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Pane view with no behaviour beyond PaneViewAdapter.
 */
public class WizardTaskPaneViewAdapter extends PaneViewAdapter
{
    /**
     * Creates a new object.
     * @param uiNode  The UINode that this view is associated with.
     */
    public WizardTaskPaneViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

}
