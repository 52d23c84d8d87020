package com.talrabex.insight.client.dataeditor;

/**
 * This interface defines the methods expected of any EditorField.
 */
public interface EditorField {

	/**
	 * Checks to see if the value of this field is "acceptable".  This method
	 * will almost always simply return true, except in the case that the
	 * field is part of a fixed vocabulary (selected from a combo box) and it's
	 * "invalid" value is selected.
	 *
	 * @return true if the value is acceptable, false otherwise
	 */
	public boolean isValueAcceptable();

	/**
	 * Gets the entire value from the field.
	 *
	 * @return The precisely formatted string that represents the fields value
	 */
	public String getValue();

	/**
	 * Updates the values of the the field.  This method is often a no-op in
	 * this row based editor system.
	 */
	public void updateValues(Object value);

	/**
	 * Reports whether the current value differs from the value the field was created with.
	 */
	public boolean hasValueChanged();

}
