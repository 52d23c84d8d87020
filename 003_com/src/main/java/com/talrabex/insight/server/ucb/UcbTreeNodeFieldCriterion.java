/*
 * Represents a criterion that selects tree nodes by left and right visitation numbers, with an
 * optional field mapping and a boolean operator. Equality compares both visitation numbers, the
 * operator, parentheses and the field mapping.
 */
package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;

public class UcbTreeNodeFieldCriterion extends FieldCriterion
{
    static final long serialVersionUID = -8389019896444471074L;
    /**
     * Both constructors overwrite these -1 defaults.
     */
    public int leftVisitation = -1;
    public int rightVisitation = -1;

    public UcbTreeNodeFieldCriterion(int leftVisit, int rightVisit, int booleanOp)
    {
		// Delegates to the full constructor with no field mapping.
		this(null /* no fieldmapping */, leftVisit, rightVisit, booleanOp);
    }

    public UcbTreeNodeFieldCriterion(FieldMapping fm, int leftVisit, int rightVisit, int booleanOp)
    {
		super();

		fieldMapping = fm;
		leftVisitation = leftVisit;
		rightVisitation = rightVisit;
		booleanOperator = booleanOp;

		fcType = 5;
    }

    public boolean equals(Object obj)
    {
		if (obj == null)
		    return false;

		if (obj instanceof UcbTreeNodeFieldCriterion)
		{
		    UcbTreeNodeFieldCriterion fc = (UcbTreeNodeFieldCriterion) obj;
		    // Mappings match when both are null, or when this one is non-null and equals the other
		    // under FieldMapping.equals.
		    return leftVisitation == fc.leftVisitation &&
			   rightVisitation == fc.rightVisitation &&
			   booleanOperator == fc.booleanOperator &&
			   paren == fc.paren &&
			   ( (fieldMapping == null && fc.fieldMapping == null) ||
			     (fieldMapping != null && fieldMapping.equals(fc.fieldMapping)) );
		}

		return false;
    }
}
