/*
 * A help pane that uses the HTML pane's hyperlink handling but turns off content loading, so a
 * refresh never changes its text.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class HelpPaneModel
	extends HTMLPaneModel
{

	public HelpPaneModel(UINode node)
		throws InsightWizardException
	{
		super(node);
	}

	protected String getContent()
		throws InsightWizardException
	{
		// Returns empty text, so no attribute or resource is ever read.
		return "";
	}

	protected void updateText()
		throws InsightWizardException
	{
	}
}
