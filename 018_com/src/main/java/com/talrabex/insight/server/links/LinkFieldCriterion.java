package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;

import java.util.Vector;

/**
 * Extension of FieldCriterion for Link-specific search options.
 */
public class LinkFieldCriterion extends FieldCriterion
{
	static final long serialVersionUID = -3124712849475069157L; 

	protected CollectionKey key;

	protected Vector userGroupShells = null;
	protected String clientIP = null;
	protected String localClientIP = null;

	protected FuzzyDateJulianRange fuzzyDateJulianRange = null;

	/**
	 * Creates a new LinkFieldCriterion with default logical operator of OR.
	 *
	 * @param		<b>UserGroupShell>v</b> - Vector of UserGroupShell objects indicating the user groups to search within.
	 */
	public LinkFieldCriterion(Vector ugShells)
	{
		// A booleanOperator of 0 is rendered as "OR" by toString; any other value prints "AND".
		this(0, ugShells);
	}

	/**
	 * Creates a new LinkFieldCriterion with specified logical operator (OR or AND).
	 *
	 * @param		<b>int</b> booleanOperator - operator indicating an OR or an AND relationship to the previous criterion
	 * @param		<b>UserGroupShell>v</b> - Vector of UserGroupShell objects indicating the user groups to search within.
	 */
	public LinkFieldCriterion(int booleanOp, Vector ugShells)
	{
		booleanOperator = booleanOp;
		// Marks this criterion as the link kind of FieldCriterion.
		fcType = 10;
		// The Vector is kept as given, not copied, so later changes by the caller show through
		// getUserGroupShells.
		userGroupShells = ugShells;
	}

	public void setCollectionKey(CollectionKey key)
	{
		this.key = key;
	}

	public void setClientIP(String ip)
	{
		this.clientIP = ip;
	}

	public void setLocalClientIP(String ip)
	{
		this.localClientIP = ip;
	}

	public void setFuzzyDateJulianRange(FuzzyDateJulianRange fdjr)
	{
		this.fuzzyDateJulianRange = fdjr;
	}

	public CollectionKey getCollectionKey()
	{
		return key;
	}

	public Vector getUserGroupShells()
	{
		return userGroupShells;
	}

	public String getClientIP()
	{
		return clientIP;
	}

	public String getLocalClientIP()
	{
		return localClientIP;
	}

	public FuzzyDateJulianRange getFuzzyDateJulianRange()
	{
		return fuzzyDateJulianRange;
	}

	/**
	 * Indicates whether some other object is equal to this one,
	 * with logical operator factored in.
	 *
	 * @param		<b>Object</b> obj - Other object comparing to
	 * @return		<b>boolean</b> returnValue - True if equal, false if not
	 * @see			FieldCriterion#equals
	 */
	public boolean equals(Object obj)
	{
		LinkFieldCriterion linkFC = null;
		boolean returnValue = false;

		// A null argument is rejected before the instanceof test. Any non-LinkFieldCriterion
		// argument yields false.
		if (obj == null)
		{
			return false;
		}

		if (obj instanceof LinkFieldCriterion)
		{
			linkFC = (LinkFieldCriterion)obj;
			// Beyond FieldCriterion equality, the fuzzy date ranges must both be null or be equal.
			// The key, user groups and client IPs play no part in equality.
			returnValue = super.equals(obj) && (
							(getFuzzyDateJulianRange() == null && linkFC.getFuzzyDateJulianRange() == null) ||
							(getFuzzyDateJulianRange() != null && getFuzzyDateJulianRange().equals(linkFC.getFuzzyDateJulianRange()))
			);
		}
		return returnValue;
	}

	/**
	 * Returns a textual description of this criterion.
	 *
	 * @return 		<b>String</b> - textual representation of this criterion
	 */
	public String toString()
	{
		StringBuffer build = new StringBuffer();
		if (booleanOperator == OR)
		{
			build.append("OR ");
		}
		else
		{
			build.append("AND ");
		}
		build.append("[Link: ");
		if (fieldMapping == null)
		{
			build.append("NO FIELD");
		}
		else
		{
			build.append(fieldMapping.fieldName);
		}
		build.append("]");

		// When a fuzzy range is set and the field supports fuzzy dates, the range replaces the
		// relationship and equivalence text. A range on a field without fuzzy-date support is
		// ignored here.
		if (fuzzyDateJulianRange != null &&
			fieldMapping.isFuzzyDateSearchable())
		{
			build.append(" fuzzy date range [" + fuzzyDateJulianRange.getStartJulian() + " - " + fuzzyDateJulianRange.getEndJulian() + "]");
		}
		else
		{

			// Relationship codes 0 to 12 map to operator text. Any other code appends nothing, and
			// the quoted equivalence is printed directly after the field.
			switch (relationship)
			{
				case NO_RELATIONSHIP:
				{
					build.append(" (no relation) ");
					break;
				}
				case EQUALTO:
				{
					build.append(" = ");
					break;
				}
				case CONTAINS:
				{
					build.append(" contains ");
					break;
				}
				case BEGINS_WITH:
				{
					build.append(" begins with ");
					break;
				}
				case ENDS_WITH:
				{
					build.append(" ends with ");
					break;
				}
				case GREATER_THAN:
				{
					build.append(" > ");
					break;
				}
				case LESS_THAN:
				{
					build.append(" < ");
					break;
				}
				case GREATER_THAN_EQUALTO:
				{
					build.append(" >= ");
					break;
				}
				case LESS_THAN_EQUALTO:
				{
					build.append(" <= ");
					break;
				}
				case DOES_NOT_CONTAIN:
				{
					build.append(" does not contain ");
					break;
				}
				case NOT_EQUAL_TO:
				{
					build.append(" /= ");
					break;
				}

				case EMPTY_FIELD:
				{
					build.append(" empty field ");
					break;
				}
				case NONEMPTY_FIELD:
				{
					build.append(" non-empty field ");
					break;
				}

			}

			// The equivalence is wrapped in quotes even when null, which prints "null".
			build.append("\"" + equivalence + "\"");
		}

		return build.toString();
	}

}
