package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The controller for a ProgressPane IW node.
 */
public class ProgressPaneController extends PaneController
{
	public ProgressPaneController(UINode inNode)
	{
		// Relies on PaneController entirely.
		super(inNode);
	}
}
