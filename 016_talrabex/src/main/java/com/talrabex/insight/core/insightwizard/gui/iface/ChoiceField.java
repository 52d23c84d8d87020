package com.talrabex.insight.core.insightwizard.gui.iface;

import java.util.List;

/**
 *  Declares the interface for all choice field type components.  This is
 *  usually implemented by combo boxes.
 */
public interface ChoiceField
{
	/**
	 * The list is untyped; implementations decide what element objects a selection can hold.
	 */
	public List getElements();
	public void setElements(List values);
	public Object getSelectedItem();
	public void setSelectedItem(Object selection);
}
