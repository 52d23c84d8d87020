/*
 * Criterion that fetches MISC media. It sets field criterion type 14 and reports "misc" as its
 * media type string. Two instances are equal when their boolean operators match, and toString
 * always returns the same fixed text.
 */
package com.talrabex.insight.server;

/**
 * For global MISC searches
 */
public class MiscFieldCriterion extends MediaFetchFieldCriterion
{
	 /**
	 *  Serial Version ID
	 */
	static final long serialVersionUID = 8893521780684846533L;

	public static String MEDIA_TYPE_STRING = "misc";

	public boolean equals(Object otherObj)
	{
		if (otherObj == null)
			return(false);

		if (otherObj instanceof MiscFieldCriterion)
		{
			MiscFieldCriterion otherCriterion = (MiscFieldCriterion)otherObj;
			return(this.booleanOperator == otherCriterion.booleanOperator);
		}
		else
		{
			return(false);
		}
	}

	public MiscFieldCriterion(int booleanOperator)
	{
		super();
		this.booleanOperator = booleanOperator;
		this.fcType = 14;
	}
	public String toString()
	{
		return("Fetch: [MISCs]");
	}

	public String getMediaTypeString()
	{
		return(MEDIA_TYPE_STRING);
	}
}
