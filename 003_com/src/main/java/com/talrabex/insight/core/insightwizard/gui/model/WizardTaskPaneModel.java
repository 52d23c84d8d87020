/*
 * Pane model that clears its status once the parent constructor has run, and whose validation hook
 * does nothing.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class WizardTaskPaneModel extends PaneModel
{
	public WizardTaskPaneModel(UINode objUINode)
	{
		super(objUINode);
		clearStatus();
	}
 
	/**
	 *  Validation hook; does nothing by default.
	 */
	public void onValidate(IWEventBase objEvent)
	{
	}
}
