package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This class has no code beyond PaneModel.
 */
public class StatusPaneModel extends PaneModel
{
	/**
	 * Creates a new instance of a StatusPaneModel.
	 */
	public StatusPaneModel(UINode uiNode)
	{
		// This adds nothing to PaneModel.
		super(uiNode);
	}
}
