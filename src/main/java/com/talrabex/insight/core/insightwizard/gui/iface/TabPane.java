package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the tabbed pane type UI components.
 */
public interface TabPane
{
	/**
	 * Index of the selected tab; isSelectedTab tests one Tab directly.
	 */
	public int getSelectedTab();
	public boolean isSelectedTab(Tab tab);
}
