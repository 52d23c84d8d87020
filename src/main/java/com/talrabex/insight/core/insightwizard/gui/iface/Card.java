package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares a card of a card pane; the pane shows the card that matches its selector.
 */
public interface Card
{
	/**
	 * The pane shows the first card for which this returns true.
	 */
	public boolean evaluate(String match);
}
