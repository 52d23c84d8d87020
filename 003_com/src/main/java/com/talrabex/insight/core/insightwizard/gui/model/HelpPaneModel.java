/*
 * HTML pane that never shows fetched content: getContent returns an empty string and updateText
 * does nothing.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class HelpPaneModel extends HTMLPaneModel
{
	public HelpPaneModel(UINode uiNode) throws InsightWizardException
	{
		super(uiNode);
	}

	protected String getContent() throws InsightWizardException
	{
		return "";
	}

	/**
	 * An empty override, so refresh leaves the peer's text untouched.
	 */
	protected void updateText() throws InsightWizardException {}
	
}
