/*
 * Wraps a CriterionValue so unique values can be compared. Equality uses the search value ignoring
 * case, while ordering uses the lowercased display value.
 */
package com.talrabex.insight.server;

public class UniqueListResult implements Comparable {

	protected CriterionValue value;
	protected String comparableValue;
	protected int fieldType = 1;

	public UniqueListResult(CriterionValue value, int fieldType) {
		this.value = value;
		this.fieldType = fieldType;
		// The display value is lowercased once here so that every comparison ignores case.
		this.comparableValue = value.getDisplayValue().toLowerCase();
	}

	public boolean equals(Object obj) {
		if(obj instanceof UniqueListResult) {
			return(((UniqueListResult)obj).getValue().getSearchValue().equalsIgnoreCase(value.getSearchValue()));
		} else {
			return(super.equals(obj));
		}
	}

	public String getComparableValue() {
		return(comparableValue);
	}

	/**
	 * Type 1 compares as text. Other types compare as integers when both parse, so "9" sorts
	 * before "10". If either value fails to parse, they fall back to text comparison.
	 */
	public int compareTo(Object obj) {
		UniqueListResult other = (UniqueListResult)obj;
		int retVal;
		// ALPHANUMERIC
		if (fieldType == 1) {
			retVal = InsightUtilities.compareStrings(getComparableValue(), other.getComparableValue());
		} else { // NUMERIC
			try {
				int thisIntValue = Integer.parseInt(getComparableValue());
				int otherIntValue = Integer.parseInt(other.getComparableValue());
				retVal = (thisIntValue - otherIntValue);
			} catch (Exception e) {
				retVal = InsightUtilities.compareStrings(getComparableValue(), other.getComparableValue());
			}
		}
		return (retVal);
	}

	public CriterionValue getValue() {
		return (value);
	}
}
