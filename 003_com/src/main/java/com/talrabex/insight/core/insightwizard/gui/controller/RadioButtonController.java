/*
 * Controller for radio button nodes. It takes its selected state and subset switching unchanged
 * from SelectableController.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.RadioButton;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class RadioButtonController extends SelectableController implements RadioButton
{
	public RadioButtonController(UINode inNode)
	{
		super(inNode);
	}
}
