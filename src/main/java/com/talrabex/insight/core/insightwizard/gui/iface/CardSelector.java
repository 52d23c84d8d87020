package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares a value that selects a card of a card pane by its selector string.
 */
public interface CardSelector
{
	/**
	 * The string that each card's evaluate receives when this value selects a card.
	 */
	public String getSelectorString();
}
