package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.PrintPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Controls the PrintPicker UI element.
 *
 */
public class PrintPickerModel extends ButtonModel implements PrintPicker
{
	/**
	* Creates a new instance of a PrintPickerModel.
	*/
	public PrintPickerModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Refreshes the PrintPicker UI element.
	 *
	 * @param refreshEvent The standard onRefresh event trigged.
	 */
	public void onRefresh(IWEventBase refreshEvent) throws InsightWizardException
	{
		// This only delegates to ButtonModel.
		super.onRefresh(refreshEvent);
	}
}
