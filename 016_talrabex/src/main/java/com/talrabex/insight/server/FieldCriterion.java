package com.talrabex.insight.server;

import com.talrabex.insight.server.mvi.MviFieldCriterion;

import java.io.Serializable;

/**
 * <b>Description:</b><br>
 * Describes a single search criterion: a field mapping, the relationship to test, the value to
 * compare against, and its boolean operator and parenthesis placement relative to other criteria.
 */
public class FieldCriterion
	implements Serializable, Cloneable
{
//constants
	static final long serialVersionUID = 7745477933865036709L;

	/** Constant used to define this FieldCriterion object as a Basic FieldCriterion object  */
	public static final int BASIC_FC = 0;

	/** Constant used to define this FieldCriterion object as a Mvi FieldCriterion object  */
	public static final int MVI_FC = 1;

	/** Constant used to define this FieldCriterion object as a Audio FieldCriterion object  */
	public static final int AUDIO_FC = 2;

	/** Constant used to define this FieldCriterion object as a Video FieldCriterion object  */
	public static final int VIDEO_FC = 3;

	/** Constant used to define this FieldCriterion object as a Hierarchy FieldCriterion object  */
	public static final int HIERARCHY_NODE_FC = 4;

	/** Constant used to define this FieldCriterion object as a UCB Tree Node FieldCriterion object  */
	public static final int UCB_TREE_NODE_FC = 5;

	/**  Constant used to define this FieldCriterion object as a Object Indicator FieldCriterion object  */
	public static final int OBJECT_INDICATOR_FC = 6;

	/** Constant used to define this FieldCriterion object as a QTVR FieldCriterion object  */
	public static final int QTVR_FC = 7;

	/**  Constant used to define this FieldCriterion object as an MPD FieldCriterion object  */
	public static final int MPD_FC = 8;

	/**  Constant used to define this FieldCriterion object as a Fuzzy Date FieldCriterion object  */
	public static final int FUZZY_DATE_FC = 9;

	/**  Constant used to define this FieldCriterion object as a Link FieldCriterion object  */
	public static final int LINK_FC = 10;

	/**  Constant used to define this FieldCriterion object as an Orphan Search FieldCriterion object  */
	public static final int ORPHAN_SEARCH_FC = 11;

	/**  Constant used to define this FieldCriterion object as an Multi-Object Indicator FieldCriterion object  */
	public static final int MULTI_OBJECT_INDICATOR_FC = 12;

	/**  Constant used to define this FieldCriterion object as an Keywords FieldCriterion object  */
	public static final int KEYWORDS_FC = 13;

	/**  Constant used to define this FieldCriterion object as an Miscellaneous FieldCriterion object  */
	public static final int MISC_FC = 14;

	/** Compares an Equivalence Set field to a user-entered value to see if there is <b>no relationship</b> between the two values.  */
	public static final int NO_RELATIONSHIP = 0;

	/** Compares an Equivalence Set field to a user-entered value to see if the field is <b>equal to</b> the user value.  Same value as EQUALS.*/
	public static final int EQUALTO = 1;

	/** Compares an Equivalence Set field to a user-entered value to see if the field is <b>equal to</b> the user value.  */
	public static final int EQUALS = 1;

	/** Compares an Equivalence Set field to a user-entered value to see if the field <b>contains</b> or includes the user value.	  */
	public static final int CONTAINS = 2;

	/** Compares an Equivalence Set field to a user-entered value to see if the field <b>begins with</b> the user value.  */
	public static final int BEGINS_WITH = 3;

	/** Compares an Equivalence Set field to a user-entered value to see if the field <b>ends with</b> the user value.  */
	public static final int ENDS_WITH = 4;

	/** Compares an Equivalence Set field to a user-entered value to see if the field is <b>greater than</b> the user value.  */
	public static final int GREATER_THAN = 5;

	/** Compares an Equivalence Set field to a user-entered value to see if the field is <b>less than</b> the user value.  */
	public static final int LESS_THAN = 6;

	/** Compares an Equivalence Set field to a user-entered value to see if the field is <b>greater than or equal to</b> the user value.  */
	public static final int GREATER_THAN_EQUALTO = 7;

	/** Compares an Equivalence Set field to a user-entered value to see if the field is <b>less than or equal to</b> the user value.  */
	public static final int LESS_THAN_EQUALTO = 8;

	/** Compares an Equivalence Set field to a user-entered value to see if the field <b>does NOT contain</b> or include the user value.	  */
	public static final int DOES_NOT_CONTAIN = 9;

	/** Compares an Equivalence Set field to a user-entered value to see if the field is <b>NOT equal to</b> the user value.  */
	public static final int NOT_EQUAL_TO = 10;

	/** Compares an Equivalence Set field to see if there is nothing in the field.  */
	public static final int EMPTY_FIELD = 11;

	/** Compares an Equivalence Set field to see if anything is in the field.  */
	public static final int NONEMPTY_FIELD = 12;

	/**  Defines OR as boolean logic between this FieldCriterion and the previous one	 */
	public static final int OR = 0;

	/**  Defines AND as boolean logic between this FieldCriterion and the previous one	 */
	public static final int AND = 1;

	/**  Defines this FieldCriterion as having no parentheses as used in boolean logic	 */
	public static final int NO_PAREN = 0;

	/**  Defines this FieldCriterion as having a left parentheses as used in boolean logic  */
	public static final int LEFT_PAREN = 1;

	/**  Defines this FieldCriterion as having a right parentheses as used in boolean logic  */
	public static final int RIGHT_PAREN = 2;


	//data members
	/** The field defined by this FieldCriterion object.  */
	public Field field = null;

	/**  The field mapping that this FieldCriterion compares against.
	 */
	public FieldMapping fieldMapping;

	/** A value entered by users which is compared against a FieldMapping of this FieldCritierion.  */
	public CriterionValue equivalence = null;

	/** Tells the relationship that exists between a FieldMapping of this FieldCritierion and
	 *  a value entered by users.  This attribute can be set to any of the FieldCriterion.EQUALS,
	 *  FieldCriterion.CONTAINS, FieldCriterion.BEGINS_WITH, FieldCriterion.ENDS_WITH,
	 *  FieldCriterion.GREATER_THAN,FieldCriterion.LESS_THAN,FieldCriterion.GREATER_THAN_EQUALTO,
	 *  FieldCriterion.LESS_THAN_EQUALTO, FieldCriterion.DOES_NOT_CONTAIN,FieldCriterion.NOT_EQUAL_TO,
	 *  FieldCriterion.EMPTY_FIELD, FieldCriterion.NONEMPTY_FIELD attributes.  The default attribute is
	 *  the FieldCriterion.NO_RELATIONSHIP attribute.
	 */
	public int relationship = 0;

	/** Defines boolean logic between this FieldCriterion and the previous one.  This attribute can
	 *  be set to any of the FieldCriterion.OR, and FieldCriterion.AND attributes.  The default attribute
	 *  is the FieldCriterion.OR attribute.
	 */
	public int booleanOperator = 0;

	/** Defines this FieldCriterion as having no parentheses as used in boolean logic.  Defines
	 *  this FieldCriterion as having a left parentheses as used in boolean logic.  Defines
	 *  this FieldCriterion as having a right parentheses as used in boolean logic.  This
	 *  attribute gets set to any of the FieldCriterion.NO_PAREN, FieldCriterion.LEFT_PAREN,
	 *  and FieldCriterion.RIGHT_PAREN attributes.  The default attribute
	 *  is the FieldCriterion.NO_PAREN attribute.
	 */
	public int paren = NO_PAREN;

	/** Signifies the type of the FieldCriterion.  This attribute can be set to any of the
	 *  FieldCriterion.BASIC_FC, FieldCriterion.MVI_FC, FieldCriterion.AUDIO_FC,
	 *  FieldCriterion.VIDEO_FC, FieldCriterion.HIERARCHY_NODE_FC, FieldCriterion.UCB_TREE_NODE_FC,
	 *  FieldCriterion.OBJECT_INDICATOR_FC, FieldCriterion.QTVR_FC, FieldCriterion.MPD_FC,
	 *  FieldCriterion.FUZZY_DATE_FC, FieldCriterion.LINK_FC, FieldCriterion.ORPHAN_SEARCH_FC,
	 *  FieldCriterion.MULTI_OBJECT_INDICATOR_FC, FieldCriterion.KEYWORDS_FC, or FieldCriterion.MISC_FC
	 *  attributes. The default attribute is the FieldCriterion.BASIC_FC attribute.
	 */
	public int fcType = BASIC_FC;


	/**
	 *  Constructor
	 */
	public FieldCriterion()
	{
	}

	/**
	 *  Constructor
	 *
	 *@param  booleanOperator  The boolean operator.
	 *@param  relationship     The relationship.
	 *@param  equivalence      The equivalence.
	 */
	public FieldCriterion(int booleanOperator, int relationship, CriterionValue equivalence)
	{
		// Delegates with NO_PAREN, so a criterion built this way has no parentheses.
		this(booleanOperator, relationship, equivalence, NO_PAREN);
	}

	/**
	 * Copies the attributes of another FieldCriterion into this one.  It does a shallow copy.
	 * @param fc the FieldCriterion to copy from
	 */
	public void copyAttributes(FieldCriterion fc)
	{
		if (fc != null)
		{
			// fcType is not copied; getType() works it out again from the runtime class.
			booleanOperator = fc.booleanOperator;
			relationship = fc.relationship;
			// equivalence, fieldMapping and field are shared by reference with fc, not copied.
			equivalence = fc.equivalence;
			paren = fc.paren;
			fieldMapping = fc.fieldMapping;
			field = fc.field;
		}
	}

	/**
	 *  Constructor
	 *
	 *@param  booleanOperator  The boolean operator.
	 *@param  relationship     The relationship.
	 *@param  equivalence      The equivalence.
	 *@param  paren            The paren.
	 */
	public FieldCriterion(int booleanOperator, int relationship, CriterionValue equivalence, int paren)
	{
		this.booleanOperator = booleanOperator;
		this.relationship = relationship;
		this.equivalence = equivalence;
		this.paren = paren;
	}

	/**
   * Sets the booleanOperator attribute.
   * @param boo the new boolean operator value.
   */
	public void setBooleanOperator(int boo)
	{
		booleanOperator = boo;
	}

	/**
   * Sets the field attribute.
   * @param field the new field value.
   */
	public void setField(Field field)
	{
		this.field = field;
	}


	/**
   * Sets the fieldMapping attribute.
   * @param fm the new fieldMapping value.
   */
	public void setFieldMapping(FieldMapping fm)
	{
		fieldMapping = fm;
	}


	/**
   * Sets the equivalence attribute.
   * @param eq the new equivalence value.
   */
	public void setEquivalence(CriterionValue eq)
	{
		equivalence = eq;
	}

	/**
   * Sets the relationship attribute.
   * @param r the new relationship value.
   */
	public void setRelationship(int r)
	{
		relationship = r;
	}

	/**
   * Accessor for the booleanOperator attribute.
   * @return the boolean operator value.
   */
	public int getBooleanOperator()
	{
		return booleanOperator;
	}

	/**
   * Accessor for the field attribute.
   * @return the field value.
   */
	public Field getField()
	{
		return field;
	}


	/**
   * Accessor for the fieldMapping attribute.
   * @return the fieldMapping value.
   */
	public FieldMapping getFieldMapping()
	{
		return fieldMapping;
	}



	/**
   * Accessor for the relationship attribute.
   * @return the relationship value.
   */
	public int getRelationship()
	{
		return relationship;
	}

	/**
   * Accessor for the equivalence attribute.
   * @return the equivalence value.
   */
	public CriterionValue getEquivalence()
	{
		return equivalence;
	}


	/**
	 * Return the FieldCriterion type, determined from the runtime class of this object and
	 * stored in fcType.
	 *
	 *@return    FieldCriterion type
	 */
	public int getType()
	{
		// The subclass checks run in order and the first match wins. A subclass of another listed
		// subclass must come before its parent, or it would report the parent's type. fcType is
		// overwritten on every call.
		if (this instanceof MviFieldCriterion)
			fcType = MVI_FC;
		else if (this instanceof AudioFieldCriterion)
			fcType = AUDIO_FC;
		else if (this instanceof VideoFieldCriterion)
			fcType = VIDEO_FC;
		else if (this instanceof com.talrabex.insight.server.hierarchy.HierarchyNodeFieldCriterion)
			fcType = HIERARCHY_NODE_FC;
		else if (this instanceof com.talrabex.insight.server.ucb.UcbTreeNodeFieldCriterion)
			fcType = UCB_TREE_NODE_FC;
		else if (this instanceof ObjectIndicatorFieldCriterion)
			fcType = OBJECT_INDICATOR_FC;
		else if (this instanceof QtvrFieldCriterion)
			fcType = QTVR_FC;
		else if (this instanceof com.talrabex.insight.server.mpd.MpdFieldCriterion)
			fcType = MPD_FC;
		else if (this instanceof com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion)
			fcType = FUZZY_DATE_FC;
		else if (this instanceof com.talrabex.insight.server.links.LinkFieldCriterion)
			fcType = LINK_FC;
		else if (this instanceof OrphanSearchFieldCriterion)
			fcType = ORPHAN_SEARCH_FC;
		else if (this instanceof MultiObjectIndicatorFieldCriterion)
			fcType = MULTI_OBJECT_INDICATOR_FC;
		else if (this instanceof KeywordsFieldCriterion)
			fcType = KEYWORDS_FC;
		else if (this instanceof MiscFieldCriterion)
			fcType = MISC_FC;
		else
			fcType = BASIC_FC;

		return fcType;
	}

	/**
	 * Returns a deep copy of this FieldCriterion.
	 */
	public Object clone()
	{
		// Relies on InsightUtilities.deepCopy, so every referenced object must be copyable by it.
		return InsightUtilities.deepCopy(this);
	}

	/**
	 * Compares an FieldCriterion object to "this" FieldCriterion and returns true if the attributes are equal.
	 * @param o is an object
	 * @return true if object is equal to "this".
	 */
	public boolean equals(Object o)
	{
		// field and fcType are not compared. Two criteria that differ only in those fields count
		// as equal, so hashCode must not depend on them either.
		if (o == null) return false;

		if (o instanceof FieldCriterion)
		{
			FieldCriterion fc = (FieldCriterion) o;

			// When both equivalence values are null, or both fieldMapping values are null, the
			// pair counts as equal.
			return (
					(relationship == fc.relationship)
					&& (booleanOperator == fc.booleanOperator)
					&& (paren == fc.paren)
					&& (((equivalence == null) && (fc.equivalence == null))
							 || ((equivalence != null) && equivalence.equals(fc.equivalence)))
					&& (((fieldMapping == null) && (fc.fieldMapping == null))
							|| ((fieldMapping != null) && fieldMapping.equals(fc.fieldMapping)))
			);
		}
		else
			return super.equals(o);
	}

	/**
	 * Returns a hash code consistent with equals. Only booleanOperator is used, since the
	 * subclasses' equals methods compare it but some of them ignore relationship and paren.
	 * @return the hash code of this FieldCriterion.
	 */
	public int hashCode()
	{
		return booleanOperator;
	}


/**
 * the toString implementation for the FieldCritierion object
 * @return a string representation of the values of this FieldCriterion object
 */
public String toString()
	{
		StringBuffer r = new StringBuffer(50);

		// Any value other than OR prints as AND, including values that are neither constant.
		if (booleanOperator == OR) r.append("OR ");
		else r.append("AND ");

		if (paren == LEFT_PAREN) r.append("(");

		if (fieldMapping == null) r.append("[NO FIELD MAPPING]");
		else r.append("[" + fieldMapping.fieldStandardName + ", " + fieldMapping.fieldID + ", " + fieldMapping.fieldName + "]");

		switch (relationship)
		{
			// EQUALTO and EQUALS share the value 1, so both print as " = ". An unknown
			// relationship prints nothing here.
			case NO_RELATIONSHIP: r.append(" (no relation) "); break;
			case EQUALS: r.append(" = "); break;
			case CONTAINS: r.append(" contains "); break;
			case BEGINS_WITH: r.append(" begins with "); break;
			case ENDS_WITH: r.append(" ends with "); break;
			case GREATER_THAN: r.append(" > "); break;
			case LESS_THAN: r.append(" < "); break;
			case GREATER_THAN_EQUALTO: r.append(" >= "); break;
			case LESS_THAN_EQUALTO: r.append(" <= "); break;
			case DOES_NOT_CONTAIN: r.append(" does not contain "); break;
			case NOT_EQUAL_TO: r.append(" /= "); break;
			case EMPTY_FIELD: r.append(" empty field "); break;
			case NONEMPTY_FIELD: r.append(" non-empty field "); break;

			default: break;
		}

		// A null equivalence prints as "null" inside the quotes.
		r.append(("\"" + equivalence + "\""));

		if (paren == RIGHT_PAREN) r.append(")");

		return r.toString();
	}
}
