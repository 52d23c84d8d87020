package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Currently does nothing more than PaneModel.
 */
public class RadioGroupModel extends PaneModel
{
	/**
	* Creates a new instance of a RadioGroupModel.
	* Currently does nothing more than PaneModel.
	*/
	public RadioGroupModel(UINode uiNode)
	{
		// This only passes the node to PaneModel.
		super(uiNode);
	}
}
