/*
 * A pane view adapter with no behaviour of its own: its createUIComponent override only calls the
 * PaneViewAdapter version.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class ProgressPaneViewAdapter extends PaneViewAdapter {

    public ProgressPaneViewAdapter(UINode iObj) {
        super(iObj);
    }

    public void createUIComponent() throws InsightWizardException {
        super.createUIComponent();
    }
    
}
