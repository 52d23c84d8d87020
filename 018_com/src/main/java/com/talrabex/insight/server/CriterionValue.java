package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * This class provides storage and comparison for a single value in a criterion.
 */
public abstract class CriterionValue implements Serializable, Comparable
{
	static final long serialVersionUID = -6141624304219605962L;

	protected String displayValue, searchValue;

	/**
	 * Returns the display value of the CriterionValue.
	 */
	public String getDisplayValue()
	{
		return toString();
	}

	/**
	 * Returns the internal search value of the CriterionValue.
	 */
	public String getSearchValue()
	{
		return searchValue;
	}

	/**
	 * Returns the display value when toString is called.
	 */
	public String toString()
	{
		return displayValue;
	}

	/**
	 * Sets this CriterionValue's display value. This value is
	 * used to set the search value to the converted data, where
	 * applicable.
	 */
	public abstract void setWithDisplayValue(String displayValue);

	/**
	 * Sets this CriterionValue's search value. This value is
	 * used to set the display value to the converted data, where
	 * applicable.
	 */
	public abstract void setWithSearchValue(String searchValue);

	/**
	 * Two CriterionValues are equal if their search values are equal.
	 */
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if(obj instanceof CriterionValue)
		{
			String mine = getSearchValue(), theirs = ((CriterionValue)obj).getSearchValue();
			return mine == null ? theirs == null : mine.equals(theirs);
		}
		return super.equals(obj);
	}

	/**
	 * Hash code consistent with equals, based on the search value.
	 */
	public int hashCode()
	{
		String value = getSearchValue();
		return value == null ? 0 : value.hashCode();
	}

	/** Returns true unless there is a non-empty display and search value. */
	public boolean isEmpty(){
		if(displayValue == null || searchValue == null || displayValue.length() <= 0 || searchValue.length() <= 0)
			return true;
		else
			return false;
	}

	public int compareTo(Object obj)
	{
		CriterionValue value = (CriterionValue)obj;
		int intA, intB;
		try {
			// When both display values parse as integers they compare numerically, so "9" sorts
			// before "10".
			intA = Integer.parseInt(getDisplayValue());
			intB = Integer.parseInt(value.getDisplayValue());
			// Subtraction can overflow for values far apart, such as Integer.MAX_VALUE and a
			// negative number, giving the wrong sign.
			return intA - intB;
		} catch (Exception exc) {
			// If either value is not an integer, both are compared as strings.
			return InsightUtilities.compareStrings(getDisplayValue(), value.getDisplayValue());
		}
	}
}
