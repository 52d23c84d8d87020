package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares a child of a switching pane: it is switched on when it matches the pane's switch
 * value.
 */
public interface Switchable
{
	/**
	 * True when this child matches the switch value and is switched on.
	 */
	public boolean evaluate(String match);
}
