/*
 * Declares what a view-side UI component must provide: creating and laying out its component,
 * enabling, refreshing, activating and terminating it, binding keys and events, setter access,
 * reaching its parent view and showing a file browser.
 */
package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;

import java.lang.reflect.Method;

import javax.swing.filechooser.FileFilter;

/**
 *  Declares the set of methods that all core wizard view class must extend.
 */
public interface BaseViewAdapter extends UINodeAccessor
{
	void createUIComponent() throws InsightWizardException;
	void doLayout() throws InsightWizardException;

	void setEnabled();
	void setDisabled();
	/**
	 * Unlike the controller contract, which names its handler by String, this takes the handler as
	 * a reflective Method.
	 */
	void registerKey(String keyStroke, String eventType, Method handler) throws InsightWizardException;
	void refreshUI();
	void onActivate(IWEventBase event) throws InsightWizardException;
	void terminate() throws InsightWizardException;
	void setViaSetterMethod(Object[] params) throws InsightWizardException;
	boolean hasSetterMethod();
	void enableEvent(String eventName) throws InsightWizardException;
	void disableEvent(String eventName) throws InsightWizardException;
	BaseViewAdapter getParentView();

	String[] showFileBrowser(FileFilter chooserFileFilter, boolean multiSelectionEnabled)
		throws InsightWizardException;
}
