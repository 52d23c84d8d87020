package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The menu model class is the model for a menu in a wizards menu bar.
 */
public class MenuModel extends DefaultModel
{
	/**
	 * Has no behavior of its own beyond DefaultModel.
	 */
	public MenuModel(UINode uiNode)
	{
		super(uiNode);
	}
}
