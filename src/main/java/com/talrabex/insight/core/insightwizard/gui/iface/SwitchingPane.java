package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares a pane that switches its children on and off by the value of its selector.
 */
public interface SwitchingPane
{
	/**
	 * The value each child's evaluate is matched against.
	 */
	public String getSelector();
}
