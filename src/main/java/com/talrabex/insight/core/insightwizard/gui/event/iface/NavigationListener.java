package com.talrabex.insight.core.insightwizard.gui.event.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

/**
 * Declares a sink for the wizard's navigation proxy events.  The navigation map registers
 * onNavigate of each listener on the proxy event headers of the wizard node.
 */
public interface NavigationListener extends EventSink
{
	/**
	 * Registered on every proxy event header of the wizard node, so one method gets all navigation
	 * events.
	 */
	public void onNavigate(IWEventBase event) throws InsightWizardException;
}
