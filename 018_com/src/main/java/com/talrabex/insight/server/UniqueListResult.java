/*
 * Wraps a CriterionValue so a list of unique values can be deduplicated and sorted. Equality is
 * judged by the search value, while ordering uses a lowercased copy of the display value. For
 * non-string field types, ordering is numeric when both values parse as integers.
 */
package com.talrabex.insight.server;

public class UniqueListResult implements Comparable
{
	protected CriterionValue value;	
	protected String comparableValue;
	protected int fieldType = 1;

	public UniqueListResult(CriterionValue v, int fieldType)
	{
		value = v;
		this.fieldType = fieldType;
		// Lowercased once here so that each comparison reuses it, making ordering
		// case-insensitive.
		comparableValue = v.getDisplayValue().toLowerCase();
	}

	public boolean equals(Object obj)
	{
		if(obj instanceof UniqueListResult)
		{
			UniqueListResult ulr = (UniqueListResult)obj;
			// Two results with search values "Blue" and "blue" are equal, even if their display
			// values differ.
			return ulr.getValue().getSearchValue().equalsIgnoreCase(value.getSearchValue());
		}
		else
		{
			return super.equals(obj);
		}
	}

	public String getComparableValue()
	{
		return comparableValue;
	}

	public int compareTo(Object obj)
	{
		UniqueListResult ulr = (UniqueListResult)obj;
		// Non-text fields are compared as numbers when both values parse
		if (fieldType != Field.TYPE_STRING)
		{
			try
			{
				// For example, "10" against "9" gives 1, so numeric order applies instead of text
				// order. If either value fails to parse, such as "abc", the code falls back to a
				// string comparison.
				return Integer.parseInt(this.getComparableValue()) - 
					   Integer.parseInt(ulr.getComparableValue());
			}
			catch (Exception exc)
			{
				return InsightUtilities.compareStrings(this.getComparableValue(), 
													   ulr.getComparableValue());			
			}
		}
		else
		{
			return InsightUtilities.compareStrings(this.getComparableValue(), 
												   ulr.getComparableValue());			
		}				   
	}

	public CriterionValue getValue()
	{
		return value;
	}
}
