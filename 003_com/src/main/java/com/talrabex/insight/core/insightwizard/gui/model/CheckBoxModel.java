/*
 * Selectable model marked as a CheckBox that takes all its behavior from SelectableModel.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.CheckBox;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class CheckBoxModel extends SelectableModel implements CheckBox
{
	public CheckBoxModel(UINode inPeerController)
	{
		super(inPeerController);

	}
}
