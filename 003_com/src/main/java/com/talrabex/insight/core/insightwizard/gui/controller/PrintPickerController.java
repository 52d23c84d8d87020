/*
 * Controller for print picker nodes. It only adds the PrintPicker type to the inherited button
 * behavior.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.PrintPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class PrintPickerController extends ButtonController implements PrintPicker
{

	public PrintPickerController(UINode inNode)
	{
		super(inNode);
	}

}
