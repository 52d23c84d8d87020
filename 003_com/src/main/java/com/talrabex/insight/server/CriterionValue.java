package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Base for search criteria that carry a display value shown to users and a search value used for
 * matching. Equality uses the search value and ordering uses the display value.
 */
public abstract class CriterionValue implements Serializable, Comparable
{
    static final long serialVersionUID = -6141624304219605962L;
	/**
	 * Returns the displayable version of this criterion, which is
	 * also usually the translatable version.
	 */
	public String getDisplayValue()
	{
		return toString();
	}

	/**
	 * Returns the search marker value of this criterion, which is
	 * hidden from the client.
	 * @see #getDisplayValue
	 */
	public String getSearchValue()
	{
		return searchValue;
	}

	/**
	 * Returns the displayable version of this criterion, which is
	 * also usually the translatable version.
	 * @see #getDisplayValue
	 */
	public String toString()
	{
		return displayValue;
	}

	/**
	 * Sets the display value so that the search value is determined automatically.
	 * @see #setWithSearchValue
	 */
	public abstract void setWithDisplayValue(String displayValue);

	/**
	 * Sets the search value so that the display value is determined automatically.
	 * @see #setWithDisplayValue
	 */
	public abstract void setWithSearchValue(String searchValue);

	protected String displayValue;
	protected String searchValue;

	/**
	 *	Compares this object to the specified object.
	 *	The result is <code>true</code> if and only if the argument is not <code>null</code>
	 *  and is a <code>CriterionValue</code> object that represents the same search value
	 *  as this object.
	 *
	 *	@param		obj		The object to compare this criterion value against.
	 *	@return		<code>true</code> if the CriterionValues are equal;
	 *				<code>false</code> otherwise.
	 */
	public boolean equals(Object obj)
	{
		if(obj == null)
		{
	    	return false;
	    }

		if(obj instanceof CriterionValue)
		{
		  	// Only search values are compared, so two values with different display text can be
		  	// equal. A null search value here throws NullPointerException.
		  	return getSearchValue().equals(((CriterionValue)obj).getSearchValue());
	  	}

		// Object.equals is identity, so for a non-CriterionValue argument this is always false.
		return super.equals(obj);

	} //end equals

	/**
	 *	Returns true <code>if</code> this criterion value's display or search
	 * value is empty.
	 *	@return	if empty.
	 */
	public boolean isEmpty()
	{
		// A null or zero-length value on either side counts as empty.
		if ((displayValue == null) ||
			(searchValue == null) ||
			(displayValue.length() <= 0) ||
			(searchValue.length() <= 0))
		{
			return true;
		}

		return false;

	} //end isEmpty

	/**
	 *	Compares this object to the specified object. Tries to parse each object's
	 *  display value into an int.  If successful, returns the integer comparison of
	 *  the two.  If not, InsightUtilities.compareStrings() is used on the display values instead.
	 * @return a negative integer, zero, or a positive integer as this object
	 *		is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(Object obj)
	{
		// Throws ClassCastException for an argument that is not a CriterionValue.
		CriterionValue cv = (CriterionValue)obj;

		try
		{
			int a = Integer.parseInt(getDisplayValue());
			int b = Integer.parseInt(cv.getDisplayValue());

			// Integer display values sort numerically: "10" against "9" gives 1, so "10" sorts
			// after "9" instead of before it as text.
			return (a - b);
		}
		catch(Exception e)	{ }

		// Reached when either display value does not parse as an int, null included.
		return InsightUtilities.compareStrings(getDisplayValue(), cv.getDisplayValue());
	}
}
