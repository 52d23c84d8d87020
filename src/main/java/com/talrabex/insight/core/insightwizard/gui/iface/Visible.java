package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares a UI component that can be shown and hidden.
 */
public interface Visible
{
	/**
	 * true shows the component, false hides it.
	 */
	public void setVisible(boolean visible);
}
