package com.talrabex.insight.core.insightwizard.gui.event.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

/**
 * Declares the handler of the "event_prev" navigation event.
 */
public interface ONPrev
{
	/**
	 * Handles "event_prev"; a failure reaches whoever fired the event.
	 */
	public void onPrevious(IWEventBase event) throws InsightWizardException;
}
