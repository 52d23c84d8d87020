/*
 * Holds a trimmed, immutable string plus a selection range clamped to its bounds; a new instance
 * selects either nothing or the whole text.
 */
package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.util.IntegerRange;

/**
* A simple abstraction of a String whose substring selection can be maintained.
*/
public class SelectableString
{
	protected final String value;
	protected IntegerRange selectedRange;
	public static final SelectableString BLANK_SELECTABLE_STRING = new SelectableString("");

	public SelectableString(String value)
	{
		this(value, false);
	}

	public SelectableString(String value, boolean select)
	{
		this.value = value != null ? value.trim() : "";
		setSelectedRange(0, select ? this.value.length() : 0);
	}

	public void setSelectedRange(int min, int max)
	{
		// Clamps each end into 0..length; for "abc", (-2, 9) becomes (0, 3). The order of the two
		// ends is not checked here.
		selectedRange = new IntegerRange(Math.max(min, 0), Math.min(max, value.length()));
	}

	public String toString()
	{
		return value;
	}

	public IntegerRange getSelectedRange()
	{
		return selectedRange;
	}
}
