/*
 * Fetch criterion for the qtvr media type, marked with type code 7; equality depends only on the
 * boolean operator.
 */
package com.talrabex.insight.server;

/**
* This class contains fetch info for qtvrs.
*
*/
public class QtvrFieldCriterion extends MediaFetchFieldCriterion
{

static final long serialVersionUID = 4083149722433709805L;


	/**
	 * Shared by all instances and read by getMediaTypeString on each call, so a change here
	 * affects every existing criterion.
	 */
	public static String MEDIA_TYPE_STRING = "qtvr";

	/////////////////////////////////////////////////////////
	//// Construction and init methods
	////
	////////////
	/////////////////////////////////////////////////////////

	public QtvrFieldCriterion(int booleanOp)
	{

		this.booleanOperator = booleanOp;
		fcType = 7;
	}

	public boolean equals(Object obj)
	{
		if (obj == null) {
			return false;
		}

		if (obj instanceof QtvrFieldCriterion) {
		
			QtvrFieldCriterion fc = (QtvrFieldCriterion) obj;
	
			return (booleanOperator == fc.booleanOperator);
	
		} else {
		
			return false;
		}
	}

	public String toString()
	{
		return "Fetch: [QTVRs]";
	}

	public String getMediaTypeString()
	{
		return MEDIA_TYPE_STRING;
	}
}
