package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This class provides code to setup and run a Static Text Field in the UI.
 *
 */
public class StaticTextFieldModel extends TextFieldModel
{
	/**
	* Creates a new instance of a StaticTextFieldModel.
	*/
	public StaticTextFieldModel(UINode uiNode)
	{
		// All behavior is inherited from TextFieldModel.
		super(uiNode);
	}
}
