package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the HTML pane type UI components.
 */
public interface HTMLPane
{
	public String getHTMLText();
	/**
	 * The text is HTML markup, shown rendered.
	 */
	public void setHTMLText(String text);
}
