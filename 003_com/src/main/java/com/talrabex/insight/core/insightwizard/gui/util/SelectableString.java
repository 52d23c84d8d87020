package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.util.IntegerRange;

/**
 * Wrapper class around a string suitable for display that maintains
 * information as to what portion of the string is currently selected (highlighted) by the
 * user.
 */

public class SelectableString
{
	/**
	 *  The string wrapped by this instance.
	 */
	protected final String value;

	/**
	 *  The selected range of the wrapped string.
	 */
	protected IntegerRange selectedRange;

	/**
	 *  A blank selectable string.
	 */
	public static final SelectableString BLANK_SELECTABLE_STRING = new SelectableString("");

	/**
	 *  Constructs a default selectable string with no highlighted text.
	 *
	 *  @param value The string to be wrapped by this selectable string.
	 */
	public SelectableString(String value)
	{
		// Trims and substitutes "" for null, so value is never null and lengths match the
		// displayed text.
		this(value, false);
	}

	/**
	 *  Constructs a selectable string where the user choses if the text is highlighted or not.
	 *
	 *  @param value The string to be wrapped by this selectable string.
	 *  @param select A flag dictating if the text is initially selected or not.
	 */
	public SelectableString(String value, boolean select)
	{
		this.value = (value != null) ? value.trim() : "";
		// Selecting everything gives range 0 to length; otherwise the range is empty at 0.
		setSelectedRange(0, select ? this.value.length() : 0);
	}

	/**
	 *  Sets the selected range of this string.
	 *
	 *  @param min The minimum of the selected range.
	 *  @param max The maximum of the selected range.
	 */
	public void setSelectedRange(int min, int max)
	{
		// Clamps to the string's bounds, e.g. "abc" with 2 to 9 becomes 2 to 3, and -1 becomes 0;
		// min greater than max is not rejected.
		selectedRange = new IntegerRange(Math.max(min, 0), Math.min(max, value.length()));
	}
	
	/**
	 *  Returns the string wrapped by this instance.
	 *  
	 *  @return The wrapped string.
	 */
	public String toString()
	{
		return value;
	}

	/**
	 *  Retrieves the selected range of the wrapped string.
	 *
	 * @return The selected range of the wrapped string.
	 */
	public IntegerRange getSelectedRange()
	{
		return selectedRange;
	}
}
