/*
 * Represents a query criterion that matches a field against a fuzzy-date Julian range, joined to
 * other criteria by an AND or OR operator. The range bounds are read through getters that give 0
 * when no range is set. Both equals and toString use those getters, so a criterion with a null
 * range compares equal to one with a range from 0 to 0, given the same operator.
 */
package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.FieldCriterion;

public class FuzzyDateFieldCriterion extends FieldCriterion
{
    static final long serialVersionUID = -4256000891269155282L;
    protected FuzzyDateJulianRange range = null;

    public FuzzyDateFieldCriterion(int booleanOp, FuzzyDateJulianRange range)
    {
		super();
		fcType = 9;
		booleanOperator = booleanOp;
		this.range = range;
    }

    public boolean equals(Object obj)
    {
		if (obj == null)
		    return false;

		if (obj instanceof FuzzyDateFieldCriterion)
		{
		    FuzzyDateFieldCriterion fc = (FuzzyDateFieldCriterion) obj;
		    // Field mapping and parentheses are not compared, so criteria on different fields with
		    // the same operator and bounds count as equal.
		    return booleanOperator == fc.booleanOperator &&
			   getStartJulian() == fc.getStartJulian() &&
			   getEndJulian() == fc.getEndJulian();
		}

		// Reached only when obj is of another class, so this identity test yields false.
		return this == obj;     // Will compare objects by address in memory
    }

    public String toString()
    {
		StringBuffer build = new StringBuffer();

		// Any operator value other than OR is printed as AND.
		if (booleanOperator == OR)
		    build.append("OR ");
		else
		    build.append("AND ");

		build.append("[FuzzyDate: ");

		if (fieldMapping == null)
		{
		    build.append("NO FIELD MAPPING");
		}
		else
		{
		    build.append(fieldMapping.fieldStandardName + ", " +
			     fieldMapping.fieldID + ", " +
			     fieldMapping.fieldName);
		}

		build.append("]");
		build.append(" range [" + getStartJulian() + " - " + getEndJulian() + "]");

		return build.toString();
    }

    public long getStartJulian()
    {
    	if (range != null)
    		return range.getStartJulian();
    	return 0;
    }

    public long getEndJulian()
    {
    	if (range != null)
    		return range.getEndJulian();
    	return 0;
    }
}
