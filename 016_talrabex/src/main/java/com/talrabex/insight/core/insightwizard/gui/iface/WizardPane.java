package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

/**
 *  WizardPane encapsulates all of the functionality that any subclass of
 *  UINode must implement in order to *behave* as a "pane" of UI components.
 *  That is, in order to logically group UINodes together for a coherent
 *  display, one or more UINodes can be wrapped up in an object that has
 *  Panel wizard element semantics. In an active wizard, these Panels will
 *  appear as collections of UI components on the screen.
 */
public interface WizardPane
{
	/**
	 * Marks the pane valid or invalid; DialogModel passes this straight to its controller.
	 */
	void setValid(boolean isValid) throws InsightWizardException;
	void updateTitledBorder();
}
