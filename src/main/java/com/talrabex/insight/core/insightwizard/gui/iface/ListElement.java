package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares an element of a list or table type UI component: the object it shows and whether
 * it is selected.
 */
public interface ListElement
{
	/**
	 * The object the element shows in its list or table.
	 */
	public Object getListObject();
	public boolean isSelected();
	public void setSelected(boolean selected);
}
