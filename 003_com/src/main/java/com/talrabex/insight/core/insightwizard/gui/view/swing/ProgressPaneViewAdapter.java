/*
 * Pane adapter that builds its component exactly as PaneViewAdapter does and adds no behaviour of
 * its own.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class ProgressPaneViewAdapter extends PaneViewAdapter
{
	public ProgressPaneViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent()
		throws InsightWizardException
	{
		super.createUIComponent();
	}
}
