/*
 * Controller for separator nodes, using the default controller behavior unchanged.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class SeparatorController extends DefaultController
{
	public SeparatorController(UINode inNode)
	{
		super(inNode);
	}
}
