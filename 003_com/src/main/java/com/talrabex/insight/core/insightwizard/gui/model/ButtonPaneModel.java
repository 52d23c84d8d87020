/*
 * Pane model for a pane of buttons, with all behavior inherited from PaneModel.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class ButtonPaneModel extends PaneModel
{
	public ButtonPaneModel(UINode inPeerController)
	{
		super(inPeerController);

	}
}
