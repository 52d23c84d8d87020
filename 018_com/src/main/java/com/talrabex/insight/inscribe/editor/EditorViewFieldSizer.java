package com.talrabex.insight.inscribe.editor;

import javax.swing.JComponent;

/**
    public interface EditorViewFieldSizer

    An interface to set a specific cached width for a field
    and use that field as the point of focus when initially used or switched to.
*/
//=================================================================================================
public interface EditorViewFieldSizer {
//=================================================================================================

	void setFieldWidth(int width);
	/**
	 * This returns the width set by setFieldWidth.
	 */
	int getFieldWidth();

	/**
	 * This is the component to focus when the field is first used or switched to.
	 */
	JComponent getLastFocusableComponent();
}
