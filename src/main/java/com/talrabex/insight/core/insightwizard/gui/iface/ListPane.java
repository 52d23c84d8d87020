package com.talrabex.insight.core.insightwizard.gui.iface;

import java.util.List;

/**
 * Declares the list type UI components.
 */
public interface ListPane
{
	public List getElements();
	public void setElements(List elements);
	/**
	 * The elements currently selected; selectElements marks the given ones.
	 */
	public List getSelectedElements();
	public void selectElements(List elements);
}
