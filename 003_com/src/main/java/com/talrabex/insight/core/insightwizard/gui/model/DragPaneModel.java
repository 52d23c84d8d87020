/*
 * Pane model that adds nothing to PaneModel beyond a constructor passing on its node.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class DragPaneModel extends PaneModel
{
	public DragPaneModel(UINode uiNode)
	{
		super(uiNode);
	}
}
