package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Task view that creates no Swing component; createUIComponent does nothing.
 */
public class WizardTaskViewAdapter extends SwingViewAdapter 
{
    /**
     * Creates a new object.
     * @param uiNode  The UINode that this view is associated with.
     */
    public WizardTaskViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * This method is called to create actual UI elements.
     */
    public void createUIComponent() throws InsightWizardException
    {
    }
}
