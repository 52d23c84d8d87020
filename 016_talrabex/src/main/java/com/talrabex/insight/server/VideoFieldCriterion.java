/*
 * Describes a fetch of video media attached to a query by a boolean operator. Two video criteria
 * are equal when their operators match, and no other state is compared.
 */
package com.talrabex.insight.server;

public class VideoFieldCriterion extends MediaFetchFieldCriterion {

	static final long serialVersionUID = 8893521780684846532L;

	public static String MEDIA_TYPE_STRING = "video";

	public VideoFieldCriterion(int booleanOperator) {
		this.booleanOperator = booleanOperator;
		// video fetch criterion type
		fcType = 3;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return (false);
		}
		if (obj instanceof VideoFieldCriterion) {
			VideoFieldCriterion other = (VideoFieldCriterion) obj;
			return (booleanOperator == other.booleanOperator);
		}
		return (false);
	}

	public String toString() {
		return ("Fetch: [VIDEOs]");
	}

	public String getMediaTypeString() {
		return MEDIA_TYPE_STRING;
	}
}
