package com.talrabex.insight.server;

import java.sql.Date;
import java.text.DateFormat;

/**
 * This criterion value works with dates.
 */
public class DateCriterionValue extends CriterionValue
{
	static final long serialVersionUID = -322880896374134036L;

	/**
	 * Creates an empty value.
	 */
	public DateCriterionValue() {}

	/**
	 * Sets this object with a given String [display value].
	 */
	public DateCriterionValue(String value)
	{
		setWithDisplayValue(value);
	}

	/**
	 * Returns the search string for this date.
	 */
	public String getSearchValue()
	{
		return searchValue;
	}

	/**
	 * Returns the display string for this date.
	 */
	public String getDisplayValue()
	{
		return displayValue;
	}

	/**
	 * Returns the display string for this date.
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
	public void setWithDisplayValue(String displayValue)
	{
		try {
			// The display value is stored before parsing, so a bad date leaves a display value
			// with a stale or null search value.
			this.displayValue = displayValue;
			// Date.valueOf accepts only the yyyy-mm-dd form; anything else throws and is logged
			// here.
			Date theDate = Date.valueOf(displayValue);
			// The search value is the date's milliseconds since the epoch, written as a decimal
			// string.
			searchValue = theDate.getTime() + "";
		} catch (Exception exc) {
			Debug.debugOut("DateCriterionValue: Exception in setWithDisplayValue(): " + exc);
		}
	}

	/**
	 * Sets this CriterionValue's search value. This value is
	 * used to set the display value to the converted data, where
	 * applicable.
	 */
	public void setWithSearchValue(String searchValue)
	{
		this.searchValue = searchValue;
		// Throws NumberFormatException unless the search value is a whole number of milliseconds;
		// the display is reset to yyyy-mm-dd form.
		Date valueDate = new Date(Long.parseLong(searchValue));
		displayValue = valueDate.toString();
	}

	/** Converts this date's display value to the given format. */
	public void formatDateValue(DateFormat df)
	{
		if(df != null){
			// Only the display changes, so the search value stays usable for comparison; throws if
			// the search value is null or not numeric.
			displayValue = df.format(new Date(Long.parseLong(searchValue)));
		}
	}
}
