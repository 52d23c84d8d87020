package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;

/**
 * Declares a model that is activated after the rest of its tree has been activated.
 */
public interface LateActivator
{
	/**
	 * Runs after the rest of the tree has been activated; throwing reports a failed activation.
	 */
	public void onLateActivate(IWEventBase event) throws InsightWizardException;
}
