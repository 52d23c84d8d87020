package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Model of a progress pane; adds nothing to PaneModel.
 *
 */
public class ProgressPaneModel extends PaneModel
{
	/**
	* Creates a new instance of a ProgressPaneModel.
	*/
	public ProgressPaneModel(UINode uiNode)
	{
		// All behavior comes from PaneModel.
		super(uiNode);
	}
}
