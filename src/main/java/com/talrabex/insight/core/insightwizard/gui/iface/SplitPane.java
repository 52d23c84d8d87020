package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the split pane type UI components.
 */
public interface SplitPane
{
	/**
	 * Each call flips the pane's state, so two calls restore it.
	 */
	public void togglePane();
}
