/*
 * Attaches a view adapter to a wizard task node; createUIComponent builds nothing, so no Swing
 * component is produced.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class WizardTaskViewAdapter extends SwingViewAdapter
{
	public WizardTaskViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent() throws InsightWizardException
	{}
}
