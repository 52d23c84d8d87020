/*
 * Text field controller for static text nodes. All of its behavior comes from TextFieldController.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class StaticTextFieldController extends TextFieldController
{
	public StaticTextFieldController(UINode inNode)
	{
		super(inNode);
	}
}
