package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The control view for the IW WizardTask UI component
 */
public class WizardTaskController extends DefaultController
{
	/**
	 * Constructor
	 */
	public WizardTaskController(UINode inNode)
	{
		// Default controller behaviour only.
		super(inNode);
	}
}
