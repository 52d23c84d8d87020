package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.FieldCriterion;

/**
 * Field criterion that matches a fuzzy date julian range.
 */
public class FuzzyDateFieldCriterion
    extends FieldCriterion {
        static final long serialVersionUID = -4256000891269155282L;

	protected FuzzyDateJulianRange range = null;

	/**
	 * FuzzyDateFieldCriterion constructor.
	 */
	public FuzzyDateFieldCriterion(int booleanOp, FuzzyDateJulianRange range) {
		super();
		// fcType 9 marks a fuzzy date criterion; the field mapping is left unset by this
		// constructor.
		this.fcType = 9;
		this.booleanOperator = booleanOp;
		this.range = range;
	}
	/**
	 * Equality is determined if the boolean operator and the start 
	 * and end dates match exactly.
	 */
	public boolean equals(Object obj) {
		// A null or missing range compares as start and end 0, so a criterion without a range
		// equals one whose range is 0 to 0 with the same operator.
		if( obj == null ) {
			return false;
		}
		if ( obj instanceof FuzzyDateFieldCriterion ) {
			FuzzyDateFieldCriterion fc = (FuzzyDateFieldCriterion)obj;
			return ( this.booleanOperator == fc.booleanOperator && 
					 this.getStartJulian() == fc.getStartJulian() && 
					 this.getEndJulian() == fc.getEndJulian() );
		} else {
			// A different class is equal only when it is this same object.
			return ( this == obj );
		}
	}
	/**
	 * Describes the boolean operator, field mapping and range.
	 */
	public String toString() {
		StringBuffer build = new StringBuffer();
		// Operator 0 prints as OR and any other value prints as AND.
		if (booleanOperator == OR)
			build.append("OR ");
		else
			build.append("AND ");
		build.append("[FuzzyDate: ");
		if (fieldMapping == null) {
			build.append("NO FIELD MAPPING");
		} else {
			build.append(	fieldMapping.fieldStandardName + ", " +
							fieldMapping.fieldID + ", " +
							fieldMapping.fieldName);
		}
		build.append("]");
		// The range is printed even when it is null, showing as 0 - 0.
		build.append(" range [" + getStartJulian() + " - " + getEndJulian() + "]");
		return build.toString();
	}
	/**
	 * Get the start julian value of the range.  If criterion contains no range then "0".
	 */
	public long getStartJulian() {
		if (range != null) {
			return range.getStartJulian();
		}
		// Zero stands for "no range" and cannot be told apart from a real julian value of 0.
		return 0;
	}
	/**
	 * Get the end julian value of the range.  If criterion contains no range then "0".
	 */
	public long getEndJulian() {
		if (range != null ) {
			return range.getEndJulian();
		}
		return 0;
	}
	
}
