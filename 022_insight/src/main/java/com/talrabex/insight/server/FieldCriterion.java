package com.talrabex.insight.server;

import com.talrabex.insight.server.hierarchy.HierarchyNodeFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.ucb.UcbTreeNodeFieldCriterion;

import java.io.Serializable;

/**
 * <code>FieldCriterion</code> : Represents a criterion for a database field which defines where the
 * value should fall in a search.  It includes a boolean relationship operator to an implicit
 * previous criterion, a search relationship for comparing the field to the criterion value, and a
 * flag signifying whether the criterion should be enclosed in parenthesis.
 *
 * @see MviFieldCriterion
 * @see MpdFieldCriterion
 * @see HierarchyNodeFieldCriterion
 */
public class FieldCriterion implements Serializable, Cloneable {
	/**
	 * Fixed so instances serialized earlier still deserialize, which clone depends on through
	 * deepCopy; changing it breaks reading of stored or transmitted criteria.
	 */
	static final long serialVersionUID = 7745477933865036709L;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int BASIC_FC = 0;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int MVI_FC = 1;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int AUDIO_FC = 2;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int VIDEO_FC = 3;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int HIERARCHY_NODE_FC = 4;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int UCB_TREE_NODE_FC = 5;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int OBJECT_INDICATOR_FC = 6;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int QTVR_FC = 7;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int MPD_FC = 8;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int FUZZY_DATE_FC = 9;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int LINK_FC = 10;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int ORPHAN_SEARCH_FC = 11;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int MULTI_OBJECT_INDICATOR_FC = 12;

	/**
	 * Type constant. See {@link #fcType fcType}
	 */
	public static final int KEYWORDS_FC = 13;

	/**
	 * No relationship attribute. 
	 */
	public static final int NO_RELATIONSHIP = 0;

	/**
	 * Exact relationship attribute. 
	 */
	public static final int EQUALTO = 1;

	/**
	 * Exact relationship attribute. 
	 */
	public static final int EQUALS = 1;

	/**
	 * Inexact relationship attribute 'field contains value'.
	 */
	public static final int CONTAINS = 2;

	/**
	 * Inexact relationship attribute 'field begins with value'.
	 */
	public static final int BEGINS_WITH = 3;

	/**
	 * Inexact relationship attribute 'field ends with value'.
	 */
	public static final int ENDS_WITH = 4;

	/**
	 * GT relationship attribute. 
	 */
	public static final int GREATER_THAN = 5;

	/**
	 * LT relationship attribute. 
	 */
	public static final int LESS_THAN = 6;

	/**
	 * GTE relationship attribute. 
	 */
	public static final int GREATER_THAN_EQUALTO = 7;

	/**
	 * LTE relationship attribute. 
	 */
	public static final int LESS_THAN_EQUALTO = 8;

	/**
	 * <i>Not</i> contains relationship attribute. 
	 */
	public static final int DOES_NOT_CONTAIN = 9;

	/**
	 * <i>Not</i> equal to relationship attribute. 
	 */
	public static final int NOT_EQUAL_TO = 10;

	/**
	 * Boolean logical operator OR. 
	 */
	public static final int OR = 0;

	/**
	 * Boolean logical operator AND. 
	 */
	public static final int AND = 1;

	/**
	 * No paren.
	 */
	public static final int NO_PAREN = 0;

	/**
	 * Left paren.
	 */
	public static final int LEFT_PAREN = 1;

	/**
	 * Right paren.
	 */
	public static final int RIGHT_PAREN = 2;

	/**
	 * Field. 
	 */
	public Field field = null;

	/** FieldMapping. 
	 */
	public FieldMapping fieldMapping;

	/**
	 * Value. 
	 */
	public CriterionValue equivalence = null;

	/**
	 * Relationship. 
	 */
	public int relationship = 0;

	/**
	 * Boolean operator joining this criterion to the previous criterion.
	 */
	public int booleanOperator = 0;

	/**
	 * Whether or not to enclose the criterion in parenthesis.
	 */
	public int paren = 0;

	/**
	 * Integer representation of the type of field criterion.
	 */
	public int fcType = 0;

	/**
	 * Basic constructor.
	 */
	public FieldCriterion() {
	}

	/**
	 * Constructs a criterion without parenthesis.
	 */
	public FieldCriterion(int booleanOperator, int relationship, CriterionValue equivalence) {
		// 0 is NO_PAREN.
		this(booleanOperator, relationship, equivalence, 0);
	}

	/**
	 * Constructs a criterion with the given operator, relationship, value and paren.
	 */
	public FieldCriterion(int booleanOperator, int relationship, CriterionValue equivalence, int paren) {
		this.booleanOperator = booleanOperator;
		this.relationship = relationship;
		this.equivalence = equivalence;
		this.paren = paren;
	}

	/**
	 * Copies the attributes of another FieldCriterion into this one. The member objects are
	 * shared, not copied.
	 */
	public void copyAttributes(FieldCriterion criterion) {
		// A null argument leaves this criterion unchanged. fcType is not copied; it is recomputed
		// by getType.
		if (criterion != null) {
			// The fields are assigned directly, so equivalence, fieldMapping and field become the
			// same objects as in the source, and a change to one shows in both.
			booleanOperator = criterion.booleanOperator;
			relationship = criterion.relationship;
			equivalence = criterion.equivalence;
			paren = criterion.paren;
			fieldMapping = criterion.fieldMapping;
			field = criterion.field;
		}
	}

	/**
	 * Modifies the boolean operator joining this criterion to the previous criterion.
	 *
	 * @param booleanOperator An int representing the relationship. Useful static constants for this
	 * operator may be found in the {@link com.talrabex.insight.server.FieldCriterion
	 * FieldCriterion} class.
	 */
	public void setBooleanOperator(int booleanOperator) {
		this.booleanOperator = booleanOperator;
	}

	/**
	 * Sets the criterion field.
	 *
	 * @param field A Field representing the criterion field.
	 */
	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * Sets the field mapping of this criterion.
	 *
	 * @param fieldMapping A FieldMapping describing the criterion field.
	 */
	public void setFieldMapping(FieldMapping fieldMapping) {
		this.fieldMapping = fieldMapping;
	}

	/**
	 * Sets the criterion value.
	 *
	 * @param equivalence A CriterionValue representing the criterion value.
	 */
	public void setEquivalence(CriterionValue equivalence) {
		this.equivalence = equivalence;
	}

	/**
	 * Sets the relationship of the criterion to the criterion value.
	 *
	 * @param relationship An int representing the relationship. Useful static constants for this
	 * operator may be found in the {@link com.talrabex.insight.server.FieldCriterion
	 * FieldCriterion} class.
	 */
	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	/**
	 * Retrieves the current boolean operator joining the current FieldCriterion with the previous
	 * FieldCriterion in the containing Criterion.
	 */
	public int getBooleanOperator() {
		return booleanOperator;
	}

	/**
	 * Retrieves the current field for the FieldCriterion.
	 */
	public Field getField() {
		return field;
	}

	/**
	 * Retrieves the FieldMapping for the FieldCriterion.
	 */
	public FieldMapping getFieldMapping() {
		return fieldMapping;
	}

	/**
	 * Retrieves the current relationship between the value and the field values.
	 */
	public int getRelationship() {
		return relationship;
	}

	/**
	 * Retrieves the value used in the FieldCriterion.
	 */
	public CriterionValue getEquivalence() {
		return equivalence;
	}

	/**
	 * Retrieves the fcType for the field criterion. It returns one of the FieldCriterion static
	 * constant int values defining types.
	 */
	public int getType() {
		// The checks run in this order and the first match wins, so a class that extends another
		// listed subclass gets the type of whichever branch comes first. A new subclass needs its
		// own branch and constant here, or it falls through to BASIC_FC. The result is also
		// written into fcType, so the field is only current after this method has run.
		if (this instanceof MviFieldCriterion) {
			fcType = MVI_FC;
		} else if (this instanceof AudioFieldCriterion) {
			fcType = AUDIO_FC;
		} else if (this instanceof VideoFieldCriterion) {
			fcType = VIDEO_FC;
		} else if (this instanceof HierarchyNodeFieldCriterion) {
			fcType = HIERARCHY_NODE_FC;
		} else if ((Object) this instanceof UcbTreeNodeFieldCriterion) {
			fcType = UCB_TREE_NODE_FC;
		} else if (this instanceof ObjectIndicatorFieldCriterion) {
			fcType = OBJECT_INDICATOR_FC;
		} else if (this instanceof QtvrFieldCriterion) {
			fcType = QTVR_FC;
		} else if (this instanceof MpdFieldCriterion) {
			fcType = MPD_FC;
		} else if (this instanceof FuzzyDateFieldCriterion) {
			fcType = FUZZY_DATE_FC;
		} else if (this instanceof LinkFieldCriterion) {
			fcType = LINK_FC;
		} else if ((Object) this instanceof OrphanSearchFieldCriterion) {
			fcType = ORPHAN_SEARCH_FC;
		} else if (this instanceof MultiObjectIndicatorFieldCriterion) {
			fcType = MULTI_OBJECT_INDICATOR_FC;
		} else if (this instanceof KeywordsFieldCriterion) {
			fcType = KEYWORDS_FC;
		} else {
			fcType = BASIC_FC;
		}
		return fcType;
	}

	/**
	 * Returns a deep copy of this object.  This method should be overridden
	 * as it is not very efficient.  (Unless its not too intense a class to serialize and then
	 * unserialize.)
	 */
	public Object clone() {
		// Deep copy through InsightUtilities, so every member reachable from this criterion has to
		// be serializable, or the copy fails.
		return InsightUtilities.deepCopy(this);
	}

	/**
	 * @return True if the relationship, boolean operator, paren, equivalence and field mapping of
	 * the two FieldCriterion are the same.
	 */
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o instanceof FieldCriterion) {
			FieldCriterion fc = (FieldCriterion) o;
			// The field member is not compared, only fieldMapping, so two criteria on different
			// Field objects with equal mappings count as equal. fcType is not compared either, so
			// criteria of different subclasses can be equal.
			return ((this.relationship == fc.relationship) &&
					(this.booleanOperator == fc.booleanOperator) &&
					(this.paren == fc.paren) &&
					((this.equivalence == null && fc.equivalence == null) ||
					 (this.equivalence != null && this.equivalence.equals(fc.equivalence))) &&
					((this.fieldMapping == null && fc.fieldMapping == null) ||
					 (this.fieldMapping != null && this.fieldMapping.equals(fc.fieldMapping))));
		} else {

			// For any non-FieldCriterion this falls back to Object identity, which is always false
			// here because o is not this object.
			return super.equals(o);
		}
	}

	/** @return a formatted string representing this FieldCriterion object.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(50);

		// Any operator other than OR, including values outside OR and AND, prints as AND.
		if (booleanOperator == OR) {
			buffer.append("OR ");
		} else {
			buffer.append("AND ");
		}

		// paren holds only one side, so a criterion opens or closes a group but never both; a
		// group that opens and closes around one criterion cannot be shown.
		if (paren == LEFT_PAREN) {
			buffer.append("(");
		}

		if (fieldMapping == null) {
			buffer.append("[NO FIELD MAPPING]");
		} else {
			// Assumes fieldMapping has fieldStandardName, fieldID and fieldName; a null name
			// prints as "null" through string concatenation.
			buffer.append("[" + fieldMapping.fieldStandardName + ", " + fieldMapping.fieldID + ", " + fieldMapping.fieldName +
						  "]");
		}

		// EQUALTO and EQUALS share the value 1, so the EQUALS case covers both. A relationship
		// outside 0 to 10 appends nothing and the value follows the mapping directly.
		switch (relationship) {
		case NO_RELATIONSHIP:
			buffer.append(" (no relation) ");
			break;
		case EQUALS:
			buffer.append(" = ");
			break;
		case CONTAINS:
			buffer.append(" contains ");
			break;
		case BEGINS_WITH:
			buffer.append(" begins with ");
			break;
		case ENDS_WITH:
			buffer.append(" ends with ");
			break;
		case GREATER_THAN:
			buffer.append(" > ");
			break;
		case LESS_THAN:
			buffer.append(" < ");
			break;
		case GREATER_THAN_EQUALTO:
			buffer.append(" >= ");
			break;
		case LESS_THAN_EQUALTO:
			buffer.append(" <= ");
			break;
		case DOES_NOT_CONTAIN:
			buffer.append(" does not contain ");
			break;
		case NOT_EQUAL_TO:
			buffer.append(" /= ");
		}

		// A null equivalence prints as "null" inside the quotes.
		buffer.append("\"" + equivalence + "\"");

		if (paren == RIGHT_PAREN) {
			buffer.append(")");
		}

		return buffer.toString();
	}
}
