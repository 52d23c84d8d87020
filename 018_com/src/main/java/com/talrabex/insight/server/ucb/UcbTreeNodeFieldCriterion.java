package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;

/**
 * Field criterion that matches a tree node by its left and right visitation values.
 */
public class UcbTreeNodeFieldCriterion extends FieldCriterion {
	/**
	 * Changing this value breaks deserialization of criteria sent by earlier builds.
	 */
	static final long serialVersionUID = -8389019896444471074L;
	
	public int leftVisitation = -1;
	public int rightVisitation = -1;
public UcbTreeNodeFieldCriterion(int leftVisit, int rightVisit, int booleanOp) {
	this(null, leftVisit, rightVisit, booleanOp);
}
/**
 * fcType 5 marks this as a tree node criterion; the left and right visitation numbers bound the
 * node's range.
 */
public UcbTreeNodeFieldCriterion(FieldMapping fm, int leftVisit, int rightVisit, int booleanOp) {
	super();
	
	fieldMapping = fm;
	leftVisitation = leftVisit;
	rightVisitation = rightVisit;
	booleanOperator = booleanOp;
	fcType = 5;
}
	/**
	 * Equality is determined if the left and right visitation values, 
	 * the boolean operator, the paren and the field mapping match exactly.
	 */
	public boolean equals(Object obj) {
		if( obj == null ) {
			return false;
		}
		if ( obj instanceof UcbTreeNodeFieldCriterion ) {
			UcbTreeNodeFieldCriterion fc = (UcbTreeNodeFieldCriterion)obj;
			// Unlike the fuzzy date criterion, paren and field mapping must also match, and a null
			// mapping equals only another null mapping.
			return ( this.leftVisitation == fc.leftVisitation 
					&& this.rightVisitation == fc.rightVisitation 
					&& this.booleanOperator == fc.booleanOperator 
					&& this.paren == fc.paren 
					&& ( 	(this.fieldMapping == null && fc.fieldMapping == null ) 
							|| 
							(this.fieldMapping != null && this.fieldMapping.equals(fc.fieldMapping)  ) 
							)
					);
						   
		} else {
			// Other types are never equal, not even the same object under a different class.
			return false;
		}
	}
	
	
}
