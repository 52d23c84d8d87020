/*
 * Model for a popup node; it adds nothing to DefaultModel.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class PopupModel extends DefaultModel
{
	public PopupModel(UINode uiNode)
	{
		super(uiNode);
	}
}
