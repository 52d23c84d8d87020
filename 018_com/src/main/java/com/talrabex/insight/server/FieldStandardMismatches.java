/*
 * Records the field names of one standard that found no collection mapping, as filled by
 * FieldStandard.matchToFields, and renders them as a text report; FieldStandard leaves these names
 * out of its thumbnail and sortable field lists.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * Wrapper class for a FieldStandard's matching errors.
 *
 */

public class FieldStandardMismatches implements Serializable
{
	static final long serialVersionUID = -5733739131964168322L;

	protected String standardName;
	/**
	 * Names stay in insertion order, and duplicates are not rejected.
	 */
	protected Vector mismatchedFields;


	public FieldStandardMismatches(String standardName)
	{
		this.standardName = standardName;
		mismatchedFields = new Vector();
	}


	public void addMismatchedField(String fieldName)
	{
		mismatchedFields.addElement(fieldName);
	}


	public Vector getMismatchedFields() { return mismatchedFields; }
	public String getStandardName() { return standardName; }

	public String toString()
	{
		// Each entry starts with a newline, so a blank line separates the header from the first
		// name.
		StringBuffer output = new StringBuffer("The following "+standardName+" field names lack a mapping to a collection field:\n");

		for(int i = 0; i < mismatchedFields.size(); i++)
			output.append("\n"+((String)mismatchedFields.elementAt(i)));

		return output.toString();
	}
}
