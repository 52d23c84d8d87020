package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Special object for DynamicThumbnailDistribution.
 *
 * Objects of this class are totally unintelligent, but full-featured.
 * They are data object that hold data and can return their contents
 * and allow their values to be set externally.
 * All other handling and smartness should be done by higher-level objects.
 *
 * @see DynamicThumbnailDistribution
 */
 
public class DynamicDistributionBucketInfo implements Serializable
{
	static final long serialVersionUID = -827921242728764766L;

	protected String startString = null;
	protected String endString = null;
	/**
	 * The count is not checked against the start and end strings; callers keep these consistent.
	 */
	protected int recordCount = 0;

	/** Creates a new, empty DynamicDistributionBucketInfo, must set (at the very least) its
	 * start and end Strings and the record count in order to be useful. */
	public DynamicDistributionBucketInfo() {}

	/** Creates a new and full-featured DynamicDistributionBucketInfo with its start and end Strings
	 * and a record count.  All fields are set to be the values passed in. */
	public DynamicDistributionBucketInfo(
		String start,
		String end,
		int    count
	){
		startString = start;
		endString = end;
		recordCount = count;
	};

	public void setStartString(String start){ startString = start; }
	public void setEndString(String end){ endString = end; }
	public void setCount(int count){ recordCount = count; }

	public String getStartString(){ return startString; }
	public String getEndString(){ return endString; }
	public int getCount(){ return recordCount; }

	/**
	 * This format is repeated by hand in DynamicThumbnailDistribution's debug output.
	 */
	public String toString()
	{  return "DDBI[" + startString + " | " + endString + " | " + recordCount + "]"; }

} /*class DynamicDistributionBucketInfo*/
