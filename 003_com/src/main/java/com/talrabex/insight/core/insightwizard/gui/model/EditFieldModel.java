/*
 * Text field model that adds no behavior of its own to TextFieldModel.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class EditFieldModel extends TextFieldModel
{
	public EditFieldModel(UINode uiNode)
	{
		super(uiNode);
	}
}
