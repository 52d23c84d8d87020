package com.talrabex.insight.client.personalcollections.editor;

import javax.swing.JComponent;

// interface to allow other components be used with the editor to size fields
public interface EditorViewFieldSizer
{

	/**
	 * Width in pixels that the editor gives to the fields of this component.
	 */
	public void setFieldWidth(int width);

	/**
	 * Returns the width most recently set through setFieldWidth.
	 */
	public int getFieldWidth();

	// gets the last focusable component
	public JComponent getLastFocusableComponent();
}
