package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * A control interface for tree panel views
 */
public class TreePaneController extends PaneController
{
	/**
	 * Constructor
	 * @param inNode
	 */
	public TreePaneController(UINode inNode)
	{
		// Adds nothing to PaneController.
		super(inNode);
	}
}
