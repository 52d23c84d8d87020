package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares a UI component that can be enabled and disabled.
 */
public interface Enableable
{
	/**
	 * true enables the component, false disables it.
	 */
	public void setEnabled(boolean enabled);
}
