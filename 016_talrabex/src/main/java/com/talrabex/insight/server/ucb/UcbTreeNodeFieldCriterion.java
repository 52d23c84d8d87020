package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;

/**
 * This class represents a search criteria for an interval tree constraint.
 **/

public class UcbTreeNodeFieldCriterion extends FieldCriterion
{
	static final long serialVersionUID = -8389019896444471074L;

	//*****************************************************************************
	//**************************** Public Variables ************************************
	//*****************************************************************************

	/** the interval tree minimum search bound **/
	public int leftVisitation  = -1;

	/** the interval tree maximum search bound **/
	public int rightVisitation = -1;

	//*****************************************************************************
	//**************************** Public Methods ************************************
	//*****************************************************************************

	public UcbTreeNodeFieldCriterion(int minNumber, int maxNumber, int boolOperator)
	{ this(null, minNumber, maxNumber, boolOperator); }


	public UcbTreeNodeFieldCriterion(FieldMapping mapping, int minNumber, int maxNumber, int boolOperator)
	{
		// Criterion type 5 marks this interval-tree criterion; -1 bounds are only the field
		// defaults before construction sets them.
		fieldMapping = mapping;
		leftVisitation = minNumber;
		rightVisitation = maxNumber;
		booleanOperator = boolOperator;
		fcType = 5;
	}

	/**
	* Two criteria are equal when their bounds, operator, parenthesis and field mappings match.
	**/
	public boolean equals(Object other)
	{
		// Two criteria with different subclasses are never equal, even with matching bounds.
		if (other == null)
		{ return false; }

		if (other instanceof UcbTreeNodeFieldCriterion)
		{
			UcbTreeNodeFieldCriterion o = (UcbTreeNodeFieldCriterion)other;

			// field mappings must both be null or be equal.
			return ((leftVisitation == o.leftVisitation) &&
					(rightVisitation == o.rightVisitation) &&
					(booleanOperator == o.booleanOperator) &&
					(paren == o.paren) &&
					(((fieldMapping == null) && (o.fieldMapping == null)) ||
					(fieldMapping != null && fieldMapping.equals(o.fieldMapping))));
		}

		return false;
	}

}
