/*
 * A fetch criterion that selects mvi media. The constructor records the boolean operator and sets
 * the criterion type code to 1. Two instances are equal when their boolean operators match.
 */
package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.MediaFetchFieldCriterion;

public class MviFieldCriterion extends MediaFetchFieldCriterion
{

	static final long serialVersionUID = 4287701133765622434L;

	/**
	 * Returned by getMediaTypeString as the media type name for this criterion.
	 */
	public static String MEDIA_TYPE_STRING = "mvi";

	public MviFieldCriterion(int booleanOp)
	{
		super();
		booleanOperator = booleanOp;
		fcType = 1;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return(false);

		if (obj instanceof MviFieldCriterion)
		{
			MviFieldCriterion fc = (MviFieldCriterion)obj;
			// Only the operator is compared, because no other state is set by this class.
			return(booleanOperator == fc.booleanOperator);
		}
		else
			return(false);
	}

	@Override
	public String toString()
	{
		return("Fetch: [MVIs]");
	}

    @Override
    public String getMediaTypeString()
    {
        return(MEDIA_TYPE_STRING);
    }

}
