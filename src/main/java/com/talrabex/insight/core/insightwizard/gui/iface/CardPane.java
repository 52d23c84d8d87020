package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

/**
 * Declares a pane that shows one of its cards at a time.
 */
public interface CardPane
{
	/**
	 * The index-based twin of selectPane, which chooses the card by match instead.
	 */
	public int getActivePane() throws InsightWizardException;
	public void setActivePane(int index) throws InsightWizardException;

	/**
	 * Shows the first card that matches; returns its index.
	 */
	public int selectPane(Object match) throws InsightWizardException;
}
