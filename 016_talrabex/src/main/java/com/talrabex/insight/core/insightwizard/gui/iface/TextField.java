package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

/**
 *  Declares the interface for all text field type components.
 */
public interface TextField
{
	/**
	 * This interface only gets and sets the field's text.
	 */
	public void setText(String text);
	public void setText(SelectableString text);
	public String getText();
}
