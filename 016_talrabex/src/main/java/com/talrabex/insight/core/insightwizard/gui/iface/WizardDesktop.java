package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 *  Declares all methods defined by the base wizard desktop class.  This
 *  interface is usually implemented by the UIManager object.  That is, the
 *  UIManager can operate as a wizard desktop object.
 */
public interface WizardDesktop
{
	public boolean isResizeable();
}
