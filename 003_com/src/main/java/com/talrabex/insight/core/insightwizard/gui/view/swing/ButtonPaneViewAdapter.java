/*
 * Declares a button-pane view that only forwards its UINode to SwitchingPaneViewAdapter and
 * inherits every other behaviour from it.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class ButtonPaneViewAdapter extends com.talrabex.insight.core.insightwizard.gui.view.swing.SwitchingPaneViewAdapter
{

    public ButtonPaneViewAdapter(UINode uiNode) throws InsightWizardException
    {
        super(uiNode);
    }



}
