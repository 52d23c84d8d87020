package com.talrabex.insight.server;

import java.sql.Date;
import java.text.DateFormat;

public class DateCriterionValue extends CriterionValue
{
    static final long serialVersionUID = -322880896374134036L;
	/**
	 * Basic constructor, creates an empty DateCriterionValue.
	 */
	public DateCriterionValue()
	{
	}

	/**
	 * Creates a DateCriterionValue and sets the <code>displayValue</code> with
	 * the given string.
	 * @param p_value The value to use as the basis for search and display.
	 * @see #setWithDisplayValue
	 */
	public DateCriterionValue(String p_value)
	{
		setWithDisplayValue(p_value);
	}

	/**
	 * Returns the displayable version of this criterion, which is
	 * also usually the translatable version.
	 */
	public String getDisplayValue()
	{
		return displayValue;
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
	 * Sets the display value and parses out the search value from
	 * this display value.  The display value is expected in the
	 * yyyy-mm-dd form; the search value becomes its time in milliseconds.
	 * @param p_value The value to use as the basis for search and
	 * display.
	 */
	public void setWithDisplayValue(String p_value)
	{
		try
		{
			displayValue = p_value;
			// valueOf needs the yyyy-[m]m-[d]d form and throws otherwise. In that case
			// displayValue is still replaced but searchValue keeps its previous value.
			Date d = java.sql.Date.valueOf(displayValue);
			searchValue = d.getTime()+"";
		}
		catch(Exception e)
		{
			Debug.debugOut("DateCriterionValue: Exception in setWithDisplayValue(): " + e);
		}
	}

	/**
	 * Sets the search value and parses out the correct display value.
	 * @param p_searchValue The time in milliseconds to use as the basis for search and display.
	 */
	public void setWithSearchValue(String p_searchValue)
	{
		searchValue = p_searchValue;

		// searchValue must be decimal milliseconds. A NumberFormatException reaches the caller
		// here, unlike in setWithDisplayValue.
		Date d = new Date(Long.parseLong(searchValue));

		// Date.toString yields yyyy-mm-dd, the form setWithDisplayValue accepts.
		displayValue = d.toString();
	}

	/**
	 * Reformats the display value from the search value with the given format.
	 */
	public void formatDateValue(DateFormat df)
	{
		// A null format leaves displayValue unchanged. Otherwise searchValue must already hold
		// decimal milliseconds.
		if(df != null)
		{
			Date d = new Date(Long.parseLong(searchValue));

			displayValue = df.format(d);
		}
	}

}
