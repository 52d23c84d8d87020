/*
 * Holds one link search criterion: the field, relationship and value inherited from
 * FieldCriterion, plus the collection key, user group shells and client IPs that scope the search,
 * and an optional fuzzy date range. The constructors set the boolean operator, the type and the
 * shells, and the setters fill in the rest of the scope afterward. equals compares only the
 * inherited state and the date range, and toString builds a readable one-line summary.
 */
package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;

import java.util.Vector;

/**
 *	Holds search criteria for links.
 *
 *	<p><hr><pre>
 *
 *<br>
 *
 *</pre></hr>
 */
public class LinkFieldCriterion extends FieldCriterion
{
	static final long serialVersionUID = -3124712849475069157L;

  	//////***** MEMBERS *****//////
	protected CollectionKey key;
	/**
	 * Supplied only through the constructors and may be null; no setter replaces it later.
	 */
	protected Vector userGroupShells = null;
	protected String clientIP = null;
	protected String localClientIP = null;
	protected FuzzyDateJulianRange fuzzyDateJulianRange = null;


	//////***** CONSTRUCTOR *****//////
	public LinkFieldCriterion(Vector userGroupShells)
	{
		// Defaults the boolean operator to 0, which toString renders as OR.
		this(0, userGroupShells);
	}


	public LinkFieldCriterion(int boolOp, Vector userGroupShells)
	{
		booleanOperator = boolOp;
		fcType = 10;
		this.userGroupShells = userGroupShells;
	}


	//////***** SETTERS *****//////
	public void setCollectionKey(CollectionKey key)
	{
		this.key = key;
	}


	public void setClientIP(String ip)
	{
		clientIP = ip;
	}


	public void setLocalClientIP(String ip)
	{
		localClientIP = ip;
	}


	public void setFuzzyDateJulianRange(FuzzyDateJulianRange range)
	{
		fuzzyDateJulianRange = range;
	}


	//////***** GETTERS *****//////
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


    //////***** MAIN METHODS *****//////
    public boolean equals(Object obj)
    {
        if (obj == null) return false;

        if (obj instanceof LinkFieldCriterion)
        {
        	LinkFieldCriterion linkFC = (LinkFieldCriterion)obj;

			// Only the inherited criterion and the fuzzy range are compared, so key, user group
			// shells and client IPs are ignored and criteria scoped to different collections can
			// still compare equal.
			return super.equals(obj) &&
				((getFuzzyDateJulianRange() == null && linkFC.getFuzzyDateJulianRange() == null) ||
				(getFuzzyDateJulianRange() != null && getFuzzyDateJulianRange().equals(linkFC.getFuzzyDateJulianRange())));
       	}
   		else return false;
   	}

	public String toString()
	{
		StringBuffer build = new StringBuffer();

		// Any operator value other than 0 prints as AND.
		if (booleanOperator == 0) build.append("OR ");
		else build.append("AND ");

		build.append("[Link: ");

		if (fieldMapping == null) build.append("NO FIELD");
		else build.append(fieldMapping.fieldName);

		build.append("]");

		// When a range is set and the mapped field is fuzzy-date searchable, the range replaces
		// the relationship and quoted value, giving for example "OR [Link: X] fuzzy date range [10
		// - 20]".
		if (fuzzyDateJulianRange != null && fieldMapping.isFuzzyDateSearchable())
			build.append(" fuzzy date range [" + fuzzyDateJulianRange.getStartJulian() + " - " +
						 fuzzyDateJulianRange.getEndJulian() + "]");
		else
		{
			// A relationship value with no case here appends nothing, so only the quoted
			// equivalence follows the bracket.
			switch (relationship)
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
		}

		return build.toString();
	}
}
