package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.MediaFetchFieldCriterion;

/**
 * Media fetch criterion for multipage documents.
 */

public class MpdFieldCriterion extends MediaFetchFieldCriterion
{
	static final long serialVersionUID = -5123122541435801750L;

	public static String MEDIA_TYPE_STRING = "mpd";

	/**
	 * constructor, sets boolean operator
	 */

	public MpdFieldCriterion(int pBooleanOp)
	{
		booleanOperator = pBooleanOp;
		// Marks this criterion as type 8.
		fcType = 8;
	}

	/**
	 * compares the boolean operators
	 */

	public boolean equals(Object pObj)
	{
		if (pObj == null)
		{
			return false;
		}

		if (pObj instanceof MpdFieldCriterion)
		{
			MpdFieldCriterion fc = (MpdFieldCriterion) pObj;

			return (
				booleanOperator == fc.booleanOperator);
		}
		else
		{
			return false;
		}
	}

	public String toString()
	{
		return "Fetch: [MPDs]";
	}

	/**
	 * Overrides the parent method to return the multipage media type.
	 */

	public String getMediaTypeString()
	{
		return MEDIA_TYPE_STRING;
	}
}
