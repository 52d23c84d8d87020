package com.talrabex.insight.server;

/**
 * Fetch field criterion for miscellaneous media. Stores the boolean operator joining this
 * criterion to a previous Criterion. Extends MediaFetchFieldCriterion.
 */

public class MiscFieldCriterion extends MediaFetchFieldCriterion {

	public static String MEDIA_TYPE_STRING = "misc";

	/**
	 * Constructor sets both the booleanOpr and fieldCriterion type attributes (fcType).
	 *
	 * @param boolOperator Boolean operator joining a field criterion to a previous Criterion.
	 */
	public MiscFieldCriterion(int boolOperator) {

		booleanOperator = boolOperator;
		// 14 is the criterion type for this class.
		fcType = 14;
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Overrides equals(Object) to test that the parameter is a MiscFieldCriterion (fail if NOT)
	 * and then test equality by matching boolean operators.
	 *
	 * @param obj The object to compare with.
	 */
	public boolean equals(Object obj) {

		if (obj == null) {
			return(false);
		}
		else if (obj instanceof MiscFieldCriterion) {
			MiscFieldCriterion miFc = (MiscFieldCriterion)obj;

			// Equality looks only at the boolean operator, since every instance shares the same
			// type and description.
			return(this.booleanOperator == miFc.booleanOperator);
		}
		else {
			return(false);
		}
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Overrides FieldCriterion.toString() to return:<p>
	 *
	 * <i>
	 * "Fetch: [MISCs]"
	 * </i>
	 *
	 * @return This instance's fetch description as a string.
	 */
	public String toString() {

		String tempStr = "Fetch: [MISCs]";

		return(tempStr);
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method returns the media type string for this fetch field criterion.
	 *
	 * @return The text name, e.g., "misc" of the media type for this fetch field criterion.
	 */
	public String getMediaTypeString() {

		return(MEDIA_TYPE_STRING);
	}

	static final long serialVersionUID = 8893521780684846533L;

}
