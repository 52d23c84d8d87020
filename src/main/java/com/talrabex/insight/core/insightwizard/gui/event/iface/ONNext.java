package com.talrabex.insight.core.insightwizard.gui.event.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

/**
 * Declares the handler of the "event_next" navigation event.
 */
public interface ONNext
{
	/**
	 * Handles "event_next"; a failure reaches whoever fired the event.
	 */
	public void onNext(IWEventBase event) throws InsightWizardException;
}
