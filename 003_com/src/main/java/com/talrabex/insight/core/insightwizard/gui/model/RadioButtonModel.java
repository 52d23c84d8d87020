/*
 * Model for a radio button node; getter-driven refresh and selection handling all come from
 * SelectableModel.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.RadioButton;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * A radio button.
 */
public class RadioButtonModel extends SelectableModel implements RadioButton
{
	public RadioButtonModel(UINode uiNode)
	{
		super(uiNode);
	}
}
