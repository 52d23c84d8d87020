/*
 * Represents one condition of a search query's WHERE clause: a field mapping, a relationship code,
 * a CriterionValue to compare against, an AND/OR link to the preceding condition and an optional
 * opening or closing parenthesis. Subclasses from several packages specialize it, and getType maps
 * the runtime class to one of the *_FC codes. copyAttributes moves condition settings between
 * criteria, clone goes through InsightUtilities.deepCopy, and equals compares by mapping and value
 * rather than by Field. toString renders a readable line for logging.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.hierarchy.HierarchyNodeFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.ucb.UcbTreeNodeFieldCriterion;

import java.io.Serializable;

/**
 * An object representation of the fields that are part of the
 * WHERE clause of the search query.
 *
 */
public class FieldCriterion
	implements Serializable, Cloneable
{
	static final long serialVersionUID = 7745477933865036709L;
	
	/**
	 * Type codes returned by getType, one per criterion class, numbered 0 to 14 without gaps or
	 * repeats.
	 */
	public static final int BASIC_FC                   = 0;
	public static final int MVI_FC                     = 1;
	public static final int AUDIO_FC                   = 2;
	public static final int VIDEO_FC                   = 3;
	public static final int HIERARCHY_NODE_FC          = 4;
	public static final int UCB_TREE_NODE_FC           = 5;
	public static final int OBJECT_INDICATOR_FC        = 6;
	public static final int QTVR_FC                    = 7;
	public static final int MPD_FC                     = 8;
	public static final int FUZZY_DATE_FC              = 9;
	public static final int LINK_FC                    = 10;
	public static final int ORPHAN_SEARCH_FC           = 11;
	public static final int MULTI_OBJECT_INDICATOR_FC  = 12;
	public static final int KEYWORDS_FC  = 13;
	public static final int MISC_FC  = 14;
    
	/** Relationship constants. */
	public static final int NO_RELATIONSHIP = 0;
	/**
	 * EQUALS is an alias, so EQUALS and EQUALTO are both 1 and print as " = ".
	 */
	public static final int EQUALTO = 1;
	public static final int EQUALS = EQUALTO;
	public static final int CONTAINS = 2;
	public static final int BEGINS_WITH = 3;
	public static final int ENDS_WITH = 4;
	public static final int GREATER_THAN = 5;
	public static final int LESS_THAN = 6;
	public static final int GREATER_THAN_EQUALTO = 7;
	public static final int LESS_THAN_EQUALTO = 8;
	public static final int DOES_NOT_CONTAIN = 9;
	public static final int NOT_EQUAL_TO = 10;
	public static final int EMPTY_FIELD = 11;
	public static final int NONEMPTY_FIELD = 12;
	// Boolean equivalence
	public static final int OR = 0;
	public static final int AND = 1;
	public static final int NO_PAREN = 0;
	public static final int LEFT_PAREN = 1;
	public static final int RIGHT_PAREN = 2;

	/**
	 * Set to BASIC_FC by the constructor even for subclasses; it holds the subclass code only
	 * after getType has run.
	 */
	public int fcType;

	public Field field;
	public FieldMapping fieldMapping;
	/**
	 * May be null; equals treats two null values as equal, and toString prints it as "null" inside
	 * quotes.
	 */
	public CriterionValue equivalence;
	public int relationship;
	/**
	 * toString prints any value other than OR as "AND ".
	 */
	public int booleanOperator;
	/**
	 * Holds one value, so a single criterion can open a group or close one, never both.
	 */
	public int paren;

	
	/**
	 * Defaults to an OR link, no relationship, no value and no parenthesis.
	 */
	public FieldCriterion()
	{
		this(OR, NO_RELATIONSHIP, null);
	}

	public FieldCriterion(int booleanOperator, int relationship,
							CriterionValue equivalence)
	{
		this(booleanOperator, relationship, equivalence, NO_PAREN);
	}
	
	/**
	 * The values kept at the end come from the arguments; field stays null and fieldMapping is not
	 * set here.
	 */
	public FieldCriterion(int booleanOperator,int relationship,
							CriterionValue equivalence, int paren)
	{
		field = null;
		fcType = BASIC_FC;
		this.equivalence = null;
		this.relationship = NO_RELATIONSHIP;
		this.booleanOperator = OR;
		this.paren = NO_PAREN;
	
		this.booleanOperator = booleanOperator;
		this.relationship = relationship;
		this.equivalence = equivalence;
		this.paren = paren;
	}

	/**
	 * Copies references, not objects, so both criteria share one Field, FieldMapping and
	 * CriterionValue afterwards. A null argument leaves this criterion unchanged, and fcType is
	 * not copied.
	 */
	public void copyAttributes(FieldCriterion fc)
	{
		if (fc != null)
		{
			booleanOperator = fc.booleanOperator;
			relationship = fc.relationship;
			equivalence = fc.equivalence;
			paren = fc.paren;
			fieldMapping = fc.fieldMapping;
			field = fc.field;
		}
	}
	
	public void setBooleanOperator(int boolOp)
	{
		booleanOperator = boolOp;
	}

	public void setField(Field aField)
	{
		this.field = aField;
	}

	public void setFieldMapping(FieldMapping fm)
	{
		this.fieldMapping = fm;
	}
	
	public void setEquivalence(CriterionValue equivalence)
	{
		this.equivalence = equivalence;
	}

	public void setRelationship(int relationship)
	{
		this.relationship = relationship;
	}

	public int getBooleanOperator()
	{
		return booleanOperator;
	}

	public Field getField()
	{
		return field;
	}

	public FieldMapping getFieldMapping()
	{
		return fieldMapping;
	}
	
	public int getRelationship()
	{
		return relationship;
	}

	public CriterionValue getEquivalence()
	{
		return equivalence;
	}

	
	/**
	 * Checks run in this order and the first match wins, so if one listed class extends another,
	 * the one tested earlier decides the code. The result is also stored in fcType as a side
	 * effect.
	 */
	public int getType()
	{
		if(this instanceof MviFieldCriterion)
			fcType = MVI_FC;
		else if(this instanceof AudioFieldCriterion)
			fcType = AUDIO_FC;
		else if(this instanceof VideoFieldCriterion)
			fcType = VIDEO_FC;
		else if (this instanceof HierarchyNodeFieldCriterion)
			fcType = HIERARCHY_NODE_FC;
		else if (this instanceof UcbTreeNodeFieldCriterion)
			fcType = UCB_TREE_NODE_FC;
		else if (this instanceof ObjectIndicatorFieldCriterion)
			fcType = OBJECT_INDICATOR_FC;
		else if (this instanceof QtvrFieldCriterion)
			fcType = QTVR_FC;
		else if (this instanceof MpdFieldCriterion)
			fcType = MPD_FC;
		else if (this instanceof FuzzyDateFieldCriterion)
			fcType = FUZZY_DATE_FC;
		else if (this instanceof LinkFieldCriterion)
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
	
	public Object clone()
	{
		// Built by InsightUtilities.deepCopy rather than Object.clone, so super.clone is never
		// called.
		return InsightUtilities.deepCopy(this);
	}

	public boolean equals(Object obj)
	{
		// A null argument is never equal, and it is checked before the instanceof test.
		if (obj == null)
			return false;

		if ( obj instanceof FieldCriterion )
		{
			FieldCriterion fc = (FieldCriterion)obj;

			// field and fcType are ignored here, so criteria with the same mapping and value are
			// equal even if their Field objects differ. hashCode below is kept consistent with this.
			return (((relationship == fc.relationship) &&
				(booleanOperator == fc.booleanOperator) &&
				(paren == fc.paren) &&
				((equivalence == null && fc.equivalence == null) ||
					(equivalence != null && equivalence.equals(fc.equivalence))
				) &&
				((fieldMapping == null && fc.fieldMapping == null) ||
					(fieldMapping != null && fieldMapping.equals(fc.fieldMapping))
				)));
		}
		else
		    return super.equals(obj);
	}

	public int hashCode()
	{
		// Only booleanOperator, since the subclasses' equals methods compare it but some of them
		// ignore relationship and paren.
		return booleanOperator;
	}

	public String toString()
	{
		StringBuffer build = new StringBuffer(50);
		
		// For example, AND, LEFT_PAREN, a mapping with standard name Title, id 7 and name TITLE,
		// CONTAINS and a value that prints as abc give: AND ([Title, 7, TITLE] contains "abc".
		if(booleanOperator == OR)
			build.append("OR ");
		else
			build.append("AND ");

		if (paren == LEFT_PAREN)
			build.append("(");
			
		if (fieldMapping == null) 
		{
			build.append("[NO FIELD MAPPING]");
		}
		else
		{	
			build.append("[" + fieldMapping.fieldStandardName + ", " +
				fieldMapping.fieldID + ", " +
				fieldMapping.fieldName + "]");
		}

		// A relationship outside 0 to 12 appends nothing, so the mapping text runs straight into
		// the quoted value.
		switch(relationship)
		{
			case NO_RELATIONSHIP:
				build.append(" (no relation) ");
				break;
			case EQUALTO:
				build.append(" = ");
				break;
			case CONTAINS:
				build.append(" contains ");
				break;
			case BEGINS_WITH:
				build.append(" begins with ");
				break;
			case ENDS_WITH:
				build.append(" ends with ");
				break;
			case GREATER_THAN:
				build.append(" > ");
				break;
			case LESS_THAN:
				build.append(" < ");
				break;
			case GREATER_THAN_EQUALTO:
				build.append(" >= ");
				break;
			case LESS_THAN_EQUALTO:
				build.append(" <= ");
				break;
			case DOES_NOT_CONTAIN:
				build.append(" does not contain ");
				break;
			case NOT_EQUAL_TO:
				build.append(" /= ");
				break;
			case EMPTY_FIELD:
				build.append(" empty field ");
				break;
			case NONEMPTY_FIELD:
				build.append(" non-empty field ");
				break;
		}

		build.append("\"" + equivalence + "\"");

		// The closing parenthesis comes after the quoted value, matching LEFT_PAREN, which is
		// placed before the mapping.
		if (paren == RIGHT_PAREN)
			build.append(")");
			
		return build.toString();
	}

}
