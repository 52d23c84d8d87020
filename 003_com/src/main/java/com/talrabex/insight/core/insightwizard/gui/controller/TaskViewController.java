/*
 * Pane controller for task view nodes, adding nothing to PaneController.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class TaskViewController extends PaneController
{
	public TaskViewController(UINode inNode)
	{
		super(inNode);
	}
}
