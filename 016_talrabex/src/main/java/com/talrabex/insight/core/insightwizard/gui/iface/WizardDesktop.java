package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;

/**
 *  Declares all methods defined by the base wizard desktop class.  This
 *  interface is usually implemented by the UIManager object.  That is, the
 *  UIManager can operate as a wizard desktop object.
 */
public interface WizardDesktop
{
	/**
	 * The event that asked for help is passed in, so the help shown can depend on where it came
	 * from.
	 */
	public void onShowHelp(IWEventBase event) throws InsightWizardException;
	public boolean isResizeable();
}
