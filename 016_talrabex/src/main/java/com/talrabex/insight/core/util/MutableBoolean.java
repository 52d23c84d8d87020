/*
 * Holds a boolean that callers can change in place, and compares instances by their text forms,
 * "true" or "false", through CoreUtilities.compareStrings.
 */
package com.talrabex.insight.core.util;

import java.io.Serializable;

public class MutableBoolean implements Serializable, Comparable {


	static final long serialVersionUID=-393866134916939643L;
	private boolean booleanValue = false;

	/**
	*Constructor
	 */
	public MutableBoolean()
	{
		this(false);
	}

	//-------------------------------------------------------------------------
	/**
	 * Constructor
	 * @param booleanValue boolean
	 */
	public MutableBoolean(boolean booleanValue)
	{
		setValue(booleanValue);
	}

	//-------------------------------------------------------------------------
	/**
	 * getValue
	*/
	public boolean getValue()
	{
		return booleanValue;
	}

	//-------------------------------------------------------------------------
	/**
	 * setValue
	*/
	public boolean setValue(boolean booleanValue)
	{
		this.booleanValue = booleanValue;
		// Returns the value just stored, read back through getValue.
		return getValue();
	}

	/**
	 * equals
	 * @param obj Object
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		// Any Comparable, not only another MutableBoolean, is compared by its toString text, so
		// equality depends on that text and not on the type.
		if (obj instanceof Comparable)
		{
			return compareTo((Comparable)obj) == 0;
		}
		// Objects that are not Comparable fall back to identity.
		return super.equals(obj);
	}

	//-------------------------------------------------------------------------
	/**
	 * toString
	 * @return String
	 */
	public String toString()
	{
		return getValue() + "";
	}

	/**
	 * compareTo
	 * @param obj Object
	 * @return int
	 */
	public int compareTo(Object obj)
	{
		// A null argument throws NullPointerException here.
		return CoreUtilities.compareStrings(toString(), obj.toString());
	}
}
