/*
 * Pane model for a button group that adds nothing to PaneModel.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class ButtonGroupModel extends PaneModel
{
	public ButtonGroupModel(UINode inPeerController)
	{
		super(inPeerController);

	}
}
