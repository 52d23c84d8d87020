package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the navigation bar type UI components.
 */
public interface NavigationPane
{
	/**
	 * The first switches the whole bar, the second only the named items.
	 */
	public void setNavigationEnabled(boolean enabled);
	public void setNavigationItemsEnabled(String[] itemNames, boolean enabled);
}
