/*
 * Declares a button-group view that adds nothing of its own, so all its behaviour comes from
 * SwitchingPaneViewAdapter.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class ButtonGroupViewAdapter extends com.talrabex.insight.core.insightwizard.gui.view.swing.SwitchingPaneViewAdapter
{
    public ButtonGroupViewAdapter(UINode uiNode) throws InsightWizardException
	{
		super(uiNode);
	}
}
