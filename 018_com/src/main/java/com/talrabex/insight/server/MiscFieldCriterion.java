package com.talrabex.insight.server;

/**
 * <code>MiscFieldCriterion</code> is the field criterion for miscellaneous.
 */

public class MiscFieldCriterion
	extends MediaFetchFieldCriterion
{
	//// Protected Variables ////////////

	/**
	 * Fixed serialVersionUID so that serialized QueryBuilder
	 * preferences remain compatible.
	 */
	static final long serialVersionUID = 8893521780684846533L;

	// the media type name for this fetch field
	public static String MEDIA_TYPE_STRING = "misc";

	//// Constructors ///////////////////

	public MiscFieldCriterion(int booleanOp)
    {
		super();

		booleanOperator = booleanOp;

		// Type code 14 marks this fetch criterion; the relationship is left as the superclass sets
		// it.
		fcType = 14;
    }

	//// Public Methods /////////////////

	/**
	 * Equal if the other criterion is a MiscFieldCriterion with the same boolean operator.
	 */
	public boolean equals(Object obj)
	{
		// Two misc criteria are equal when their boolean operators match; no other state is
		// compared.
		if (obj == null)
			return false;

		if (obj instanceof MiscFieldCriterion)
		{
            MiscFieldCriterion fc = (MiscFieldCriterion)obj;
			return (booleanOperator == fc.booleanOperator);
		}

		return false;
	}

	/**
	 * For humans.
	 */
	public String toString()
	{
		// The boolean operator is not shown here, unlike the other criteria.
		return "Fetch: [MISCs]";
	}

	/**
	 * Returns the media type name of this criterion.
	 */
	public String getMediaTypeString()
	{
		// This reads a public static field that is not final, so a change to it affects every
		// instance.
		return MEDIA_TYPE_STRING;
	}

}
