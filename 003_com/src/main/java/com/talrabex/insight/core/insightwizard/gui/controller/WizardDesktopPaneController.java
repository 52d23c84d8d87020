/*
 * Pane controller for the wizard desktop pane, with only inherited behavior.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class WizardDesktopPaneController extends PaneController
{
	public WizardDesktopPaneController(UINode inNode)
	{
		super(inNode);
	}
}
