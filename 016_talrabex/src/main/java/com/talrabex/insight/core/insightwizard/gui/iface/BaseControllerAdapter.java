package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

/**
 *  Declares the interface for all concrete controller type UI components.
 *  Controller type UI components are typically created or initialized via their
 *  controller wrapper classes which 'wrap' around such controllers to add
 *  wizard specific functionality. Concrete wrapper classes subclass,
 *  specialize and implement all wizard related methods defined in this
 *  interface.
 */
public interface BaseControllerAdapter extends UINodeAccessor
{
	/**
	 * Events are registered by string name, while createEvent takes one of the int codes from
	 * IWEventType.
	 */
	IWEventHeader registerEvent(String eventType) throws InsightWizardException;
	IWEventBase createEvent(int eventType, String eventName) throws InsightWizardException;
	IWEventHeader getEventHeader(String eventType) throws InsightWizardException;

	boolean isEventRegistered(String name);

	IWEventHeader searchEventHeader(String name);

	void enableEvent(String eventName) throws InsightWizardException;
	void disableEvent(String eventName) throws InsightWizardException;
	/**
	 * The handler is named by a string, so a misspelled method name is only found when the event
	 * is wired up.
	 */
	void listenOnEvent(UINode listener, String eventType, String handler) throws InsightWizardException;
	void deregisterEvent(UINode listener, String eventType) throws InsightWizardException;
	void registerKeyMap(ParserTreeElement keyMapElement) throws InsightWizardException;
	void registerKey(String key, String eventType, String handler) throws InsightWizardException;
	void setConstructed(boolean isConstructed);
	/**
	 * The setter, getter and init calls take Object arrays, so the argument count and types are
	 * checked only at run time; callers should test the matching has*Method first.
	 */
	void setViaSetterMethod(Object[] args) throws InsightWizardException;
	Object getViaInitMethod(Object[] params) throws InsightWizardException;
	Object getViaGetterMethod(Object[] params) throws InsightWizardException;
	boolean hasSetterMethod();
	boolean hasGetterMethod();
	boolean hasInitMethod();
	void setValid(boolean valid) throws InsightWizardException;

	void refreshUI();

	void onAdopt(IWEventBase event) throws InsightWizardException;
	void onActivate(IWEventBase event) throws InsightWizardException;
	void onDeactivate(IWEventBase event) throws InsightWizardException;
	void terminate() throws InsightWizardException;

	/**
	 * Lets callers check whether this controller currently accepts events before dispatching to
	 * it.
	 */
	boolean canProcessEvents();

}
