package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the UI components that can be selected (check boxes, radio buttons).
 */
public interface Selectable
{
	/**
	 * The checked state of a check box or radio button.
	 */
	public boolean isSelected();
	public void setSelected(boolean selected);
}
