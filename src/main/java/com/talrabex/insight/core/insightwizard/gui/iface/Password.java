package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the password field type UI components.
 */
public interface Password
{
	/**
	 * The field's text as a plain String.
	 */
	public String getText();
	public void setText(String text);
}
