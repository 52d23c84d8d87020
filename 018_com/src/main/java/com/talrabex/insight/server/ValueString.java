/*
 * Wraps a fixed string as a ResourceBundleString; getString and toString both return it unchanged,
 * null included.
 */
package com.talrabex.insight.server;

public class ValueString extends ResourceBundleString
{
	protected String value;

	public ValueString (String value)
	{
		this.value = value;
	}

	public String getString()
	{
		return value;
	}

	public String toString()
	{
		return value;
	}
}
