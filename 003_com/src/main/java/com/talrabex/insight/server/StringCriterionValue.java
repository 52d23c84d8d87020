package com.talrabex.insight.server;

/**
 * This class holds a <code>String</code> value for a search criterion object.
 */

public class StringCriterionValue extends CriterionValue
{
	/**
	 * Keep this value unchanged so previously serialized criterion values stay readable.
	 */
	static final long serialVersionUID = -1323217698153688648L;

	/**
	 * Constructor that simply calls superclass constructor
	 */
	public StringCriterionValue()
	{
	}


	/**
	 * Constructor that calls superclass constructor.  The <code>String</code> parameter is interpreted as a search value only.
	 *
	 * The parameter value is assigned to our <code>displayValue</code> and <code>searchValue</code> members.
	 *
	 * @param value The <code>String</code> value to assign to <code>searchValue</code> and <code>displayValue</code>
	 */
	public StringCriterionValue(String value)
	{
		setWithDisplayValue(value);
	}


	/**
	 * Constructor that calls superclass constructor.  The first parameter is interpreted as a search value, and the second as a display
	 * value.
	 *
	 * The first parameter value is assigned to our <code>searchValue</code> member, and the second parameter value is assigned to our
	 * <code>displayValue</code> member.
	 *
	 * @param value The <code>String</code> value to assign to <code>searchValue</code>
	 * @param display The <code>String</code> value to assign to <code>displayValue</code>
	 */
	public StringCriterionValue(String value, String display)
	{
		setWithDisplayValue(value, display);
	}


	/**
	 * Just returns <code>toString()</code> (which returns the value of <code>displayValue</code> unless it, in turn,
	 * is overridden by a particular subclass.)
	 * @return a <code>String</code> object that will be the same as the <code>String</code> returned from <code>toString()</code>
	 * @see CriterionValue#getDisplayValue
	 */
	public String getDisplayValue()
	{
		// Goes through toString, so a subclass that overrides toString also changes the display
		// value.
		return toString();
	}


	/**
	 * Gives the <code>searchValue</code> member to a calling class.
	 * @return a <code>String</code> representing the member value
	 * @see CriterionValue#getSearchValue
	 */
	public String getSearchValue()
	{
		return searchValue;
	}


	/**
	 * Simply returns the value of <code>displayValue</code>
	 * @return a <code>String</code> representing the <code>displayValue</code>
	 * @see CriterionValue#toString
	 */
	public String toString()
	{
		// No null check here. A null display value passed to a setter comes back as null.
		return displayValue;
	}


	/**
	 * Assigns the first parameter to <code>searchValue</code> and the second to <code>displayValue</code>, overriding any
	 * existing ones.
	 *
	 * @param value The <code>String</code> object to assign to <code>searchValue</code>
	 * @param display The <code>String</code> object to assign to <code>displayValue</code>
	 * @see CriterionValue#setWithDisplayValue
	 */
	public void setWithDisplayValue(String value, String display)
	{
		// Nothing is validated or copied. A later call overwrites both fields.
		displayValue = display;
		searchValue = value;
	}


	/**
	 * Assigns the parameter value to both <code>displayValue</code> and <code>searchValue</code>.
	 *
	 * @param value The <code>String</code> object to assign to <code>searchValue</code> and <code>displayValue</code>.
	 * @see CriterionValue#setWithDisplayValue
	 */
	public void setWithDisplayValue(String value)
	{
		// Leaves search and display values equal, the same effect as setWithSearchValue.
		displayValue = value;
		searchValue = value;
	}


	/**
	 * Assigns the parameter <code>String</code> to both <code>searchValue</code> and <code>displayValue</code>.
	 * @param searchValue The value to set the <code>searchValue</code> member's value.
	 * @see CriterionValue#setWithSearchValue
	 */
	public void setWithSearchValue(String searchValue)
	{
		// The field assigned first does not matter, because both end up holding the parameter.
		this.searchValue = searchValue;
		displayValue = searchValue;
	}

}
