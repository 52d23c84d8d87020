package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This ui element is for providing a separator on a panel.
 */
public class HorizontalRuleModel extends DefaultModel
{
	public HorizontalRuleModel(UINode uiNode)
	{
		super(uiNode);
	}
}
