/*
 * Criterion that fetches video media, reporting "video" as its media type and carrying only a
 * boolean operator of its own.
 */
package com.talrabex.insight.server;

public class VideoFieldCriterion extends MediaFetchFieldCriterion {
	
	public static String MEDIA_TYPE_STRING = "video";

	static final long serialVersionUID = 8893521780684846532L;

	public VideoFieldCriterion (int booleanOp) {
		super();
		booleanOperator = booleanOp;
		fcType = 3;
	}

	public boolean equals (Object obj) {
		if (obj == null) {
			return false;
		}
		else if (obj instanceof VideoFieldCriterion) {
			VideoFieldCriterion fc = (VideoFieldCriterion) obj;
			// Only the operator is compared, so any two video criteria with the same operator
			// count as equal.
			return (this.booleanOperator == fc.booleanOperator);
		}
		return false;
	}

	public String toString () {
		return "Fetch: [VIDEOs]";
	}

	@Override
	public String getMediaTypeString() {
		return MEDIA_TYPE_STRING;		
	}
}
