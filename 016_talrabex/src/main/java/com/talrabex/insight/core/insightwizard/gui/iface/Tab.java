package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 *  Declares the interface for all tab type UI components.  This interface is
 *  usually implemented by the Tabs class.
 */
public interface Tab
{
	/**
	 * Returns the tab's position among its sibling tabs.
	 */
	public int getIndex();
	public void setSelected(boolean isSelected);
	public boolean isSelected();
	public String getTabTitle();
}
