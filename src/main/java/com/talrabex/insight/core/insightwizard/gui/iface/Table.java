package com.talrabex.insight.core.insightwizard.gui.iface;

import java.util.List;

/**
 * Declares the table type UI components; the rows are ListElements.
 */
public interface Table
{
	/**
	 * Both the full row list and the selection hold ListElements.
	 */
	public List getTableElements();
	public void setTableElements(List elements);
	public List getSelectedElements();
	public void setSelectedElements(List elements);
}
