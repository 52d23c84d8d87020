package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the menu entry type UI components.
 */
public interface MenuChoice
{
	/**
	 * true enables the menu entry, false disables it.
	 */
	public void setEnabled(boolean enabled);
}
