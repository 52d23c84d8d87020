package com.talrabex.insight.core.util;

import com.talrabex.insight.server.ResourceBundleString;

/**
 * Holds a String and is used to differentiate it from a KeyString object.
 */
public class ValueString extends ResourceBundleString
{
	/** The value for this object */
	protected String value;

	/**
	 * Creates a new ValueString with the given value
	 * @param value the string value
	 */
	public ValueString(String value)
	{
		// Stored as given; getString and toString both return this same reference, so a null value
		// yields null from each.
		this.value = value;
	}

	/**
	 * Returns the value for this object.
	 * @return the value
	 */
	public String getString()
	{
		return value;
	}

	/**
	 * Returns the value of this object.
	 * @return the value
	 */
	public String toString()
	{
		return value;
	}

} // end class ValueString
