/*
 * Pane controller for radio group nodes, with no behavior of its own.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class RadioGroupController extends PaneController
{
	public RadioGroupController(UINode inNode)
	{
		super(inNode);
	}
}
