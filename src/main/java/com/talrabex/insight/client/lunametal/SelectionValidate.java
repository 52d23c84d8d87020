package com.talrabex.insight.client.lunametal;

import java.util.Vector;

/**
 * Lets a list's owner check, and change, the rows the user selected before
 * the selection is used (see MultipleSelectionListUI).
 */
public interface SelectionValidate
{
	/**
	 * @param selection	the selected rows, as Integers
	 * @return			the rows that may stay selected
	 */
	public Vector validateSelection(Vector selection);
}
