/*
 * Declares what a model-side UI component must provide. It extends UINodeAccessor and EventSink,
 * so a model both reaches its node and receives events. It adds construction state, refresh,
 * activation and termination hooks, getter access and enabling or disabling events by name.
 */
package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventSink;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;

/**
 *  Declares the interface for all model type UI components.
 */
public interface BaseModelAdapter extends UINodeAccessor, EventSink
{
	/**
	 * Construction state can be both read and set here, whereas the controller contract declares
	 * only the setter.
	 */
	boolean isConstructed();
	void setConstructed(boolean isConstructed);

	void refreshUI() throws InsightWizardException;
	void onActivate(IWEventBase event) throws InsightWizardException;
	void terminate() throws InsightWizardException;

	Object getViaGetterMethod(Object[] params) throws InsightWizardException;
	void enableEvent(String eventName) throws InsightWizardException;
	void disableEvent(String eventName) throws InsightWizardException;

}
