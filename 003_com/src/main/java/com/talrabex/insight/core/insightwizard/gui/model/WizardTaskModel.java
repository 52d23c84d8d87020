package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.WizardViewAdapter;

/**
* Re-implements onRefresh call to come up with the correct title based upon the new
* WizardTask available.
*/
public class WizardTaskModel extends DefaultModel
{
	public WizardTaskModel(UINode objNode)
	{
		super(objNode);
	}
  
	/**
	 * Sets the window title before the inherited refresh runs, so the title reflects the current
	 * task first.
	 */
	public void onRefresh(IWEventBase objEvent)
		throws InsightWizardException
	{
		((WizardViewAdapter)getUINode().getRoot().getBaseViewAdapter()).setWindowTitle(getUINode().getUIManager().getWizard().getApplicationTitle());
  
		super.onRefresh(objEvent);
	}
}
