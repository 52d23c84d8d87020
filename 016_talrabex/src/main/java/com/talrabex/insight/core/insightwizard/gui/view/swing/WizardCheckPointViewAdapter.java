/*
 * Attaches a view adapter to a wizard checkpoint node whose createUIComponent builds nothing, so
 * it adds no Swing component of its own.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class WizardCheckPointViewAdapter extends SwingViewAdapter
{
	public WizardCheckPointViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent() throws InsightWizardException
	{}

}
