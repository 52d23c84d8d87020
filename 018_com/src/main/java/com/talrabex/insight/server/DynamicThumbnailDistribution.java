package com.talrabex.insight.server;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * DynamicThumbnailDistribution is used as a ThumbnailDistribution object,
 * but unlike regular ThumbnailDistributions, the number and width
 * of the buckets changes depending on the number of thumbnailss
 * and the words they start with.
 *
 */
public class DynamicThumbnailDistribution implements Serializable
{
	static final long serialVersionUID = -7379403204808265498L;

	public static void debugOut(String message){ debugOut(message, Debug.HIGH); }
	public static void debugOut(String message, int debugLevel){
		Debug.debugOut("DynamicTD: " + message, debugLevel);
	}

	/**
	 * Converts a ThumbnailDistribution to a DynamicThumbnailDistribution.
	 * The converted copy is returned.
	 */
	public static DynamicThumbnailDistribution getDynamicDistribution(ThumbnailDistribution td)
	{
		debugOut("in getDynamicDistribution().");
		if(td != null){
			DynamicThumbnailDistribution dtd = new DynamicThumbnailDistribution(InsightSmartServer.DEFAULT_DISTRIBUTION_BUCKET_SIZE);

			// Only the fixed buckets and tally marks carry over; a later recalculation uses the
			// server's default bucket size.
			dtd.totalCount = td.totalCount;

			if(td.tallyMarks == null)
				dtd.tallyMarks = null;
			else{
				dtd.tallyMarks = new Vector(0);

				for(int i = 0; td.tallyMarks != null && i < td.tallyMarks.length; i++)
					dtd.tallyMarks.addAll(td.tallyMarks[i]);
			}

			debugOut("td.totalCount: " + td.totalCount + ", td.tallyMarks: " + td.tallyMarks);

			dtd.tally = new DynamicDistributionBucketInfo[td.tally != null ? td.tally.length : 0];
			for(int i = 0; td.tally != null && i < td.tally.length; i++){
				StringBuffer start = new StringBuffer();
				StringBuffer end = new StringBuffer();
				// Each fixed bucket's string range is rebuilt from its index, and its count is
				// copied as is.
				ThumbnailDistribution.findStringRange(i, start, end);
				dtd.tally[i] = new DynamicDistributionBucketInfo(start.toString(), end.toString(), td.tally[i]);
				debugOut("TD tally [Index: " + i + ", Count: " + td.tally[i] + "] to " +
					"DDBI[" + dtd.tally[i].getStartString() + " | " + dtd.tally[i].getEndString() +
					" | " + dtd.tally[i].getCount() + "]");
			}

			return dtd;
		}else
			return null;
	}

	public int totalCount = 0;
	public int maxThumbnailsPerBucket = 0;
	public DynamicDistributionBucketInfo[] tally = null;

	/**
	 * These three fields are transient, so after deserialization only totalCount and tally hold
	 * data until marks are added again.
	 */
	protected transient int[] tallyMarkIndexes = null;
	protected transient List tallyMarks = null;
	protected transient boolean calcBuckets = false;

	/**
	 * Constructor for special deserialization needs.
	 * The deserializer must manually set class variablts totalCount,
	 * and tally before using, or accessor methods will not work.
	 */
	public DynamicThumbnailDistribution() {}

	public DynamicThumbnailDistribution(int maxBucketSize)
	{
		maxThumbnailsPerBucket = maxBucketSize;
	}

	public void addTally(ThumbnailTallyMark tallyMark)
	{
		if(tallyMarks == null)
			tallyMarks = new Vector(1);
		// The list is kept sorted on insert, which the fixed-size slicing in calculateBuckets
		// depends on.
		InsightUtilities.addToSortedList(tallyMarks, tallyMark);
		calcBuckets = true;
	}

	public void removeTally(long objectID)
	{
		int i = 0;
		while(tallyMarks != null && i < tallyMarks.size()){
			ThumbnailTallyMark ttm = (ThumbnailTallyMark)tallyMarks.get(i);
			// Every mark with this object ID is removed, not only the first.
			if(ttm.getObjectID() == objectID){
				tallyMarks.remove(i);
				// don't increment i, the next one slides into its place
				calcBuckets = true;
			}else
				i++;
		}
	}

	public void removeTally(ObjectKeyWrapper removeKey)
	{
		if(tallyMarks != null){
			// Matching relies on the tally mark's equals accepting an ObjectKeyWrapper; only the
			// first match is removed.
			int index = tallyMarks.indexOf(removeKey);
			if(index > -1){
				tallyMarks.remove(index);
				calcBuckets = true;
			}
		}
	}

	/**
	 * This method returns a Vector of tally marks which belong to
	 * the bucket at "tallyIndex", followed by up to "length" more
	 * tally marks from the following buckets.
	 * At the minimum, the list length would be the bucket count, and the
	 * maximum length is "length" plus the bucket count.
	 */
	public Vector getTallyMarks (
		int tallyIndex,
		int length
	){
		debugOut("in getTallyMarks(tallyIndex: " + tallyIndex + ", length: " + length + ").");
		calculateBuckets();

		Vector toReturn = new Vector(length);
		if(tallyMarks != null && tally != null && tallyMarkIndexes != null && tallyIndex >= 0 &&
			tallyIndex < tally.length && tallyIndex < tallyMarkIndexes.length)
		{
			DynamicDistributionBucketInfo bucket = tally[tallyIndex];
			// add all thumbs for this bucket

			int i;
			// Starts at the bucket's first mark and takes up to the bucket's count.
			for(i = tallyMarkIndexes[tallyIndex];
				i < tallyMarks.size() && toReturn.size() < bucket.getCount(); i++)
			{
				toReturn.add(tallyMarks.get(i));
			}
			// add all specified more thumbs, the rest
			int appendage = 0;
			// Then keeps going past the bucket end for up to length more marks, stopping at the
			// end of the list.
			for(;
				i < tallyMarks.size() && appendage < length; i++, appendage++)
			{
				toReturn.add(tallyMarks.get(i));
			}
		}
		return toReturn;
	}

	/** Calculates the buckets. It quits immediately if they were not modified,
	 * so it can be called multiple times without consequences. However, if
	 * the tallyMarks Vector was modified directly by any other object, its
	 * calcBuckets flag would remain unchecked. */
	public void calculateBuckets()
	{
		// A null tally also forces a recalculation, so a freshly built object computes its buckets
		// on first use.
		if(calcBuckets || tally == null){

			if(tallyMarks == null)
				tallyMarks = new Vector(0);

			totalCount = tallyMarks.size();

			// create buckets
			int bucketCount = totalCount / maxThumbnailsPerBucket;
			if((totalCount % maxThumbnailsPerBucket) > 0)
				bucketCount++;

			tally = new DynamicDistributionBucketInfo[bucketCount];
			tallyMarkIndexes = new int[bucketCount];
			for(int i = 0; i < tally.length; i++){
				int startIdx = (i * maxThumbnailsPerBucket);
				ThumbnailTallyMark startTTM = (ThumbnailTallyMark)tallyMarks.get(startIdx);
				ThumbnailTallyMark endTTM;
				int thumbnailsInBucket = 0;
				// A full bucket ends maxThumbnailsPerBucket - 1 marks after its start; the last
				// bucket ends at the final mark.
				if((startIdx + maxThumbnailsPerBucket - 1) < totalCount){
					endTTM = (ThumbnailTallyMark)tallyMarks.get(startIdx + maxThumbnailsPerBucket - 1);
					thumbnailsInBucket = maxThumbnailsPerBucket;
				} else {
					endTTM= (ThumbnailTallyMark)tallyMarks.get(totalCount - 1);
					thumbnailsInBucket = totalCount - startIdx;
				}
				// Bucket bounds are the sort strings of its first and last marks, so neighbouring
				// buckets can share a bound.
				tally[i] = new DynamicDistributionBucketInfo(startTTM.sort, endTTM.sort, thumbnailsInBucket);
				tallyMarkIndexes[i] = startIdx;
			}
			calcBuckets = false;
		}
	}

	// recalculate the buckets so the serialized tally is up to date
	private void writeObject(ObjectOutputStream s)
		throws IOException
	{
		// Serialization recalculates first because the marks themselves are transient and only
		// tally is written.
		calculateBuckets();
		s.defaultWriteObject();
	}

	public String getContentsAsString()
	{
		calculateBuckets();
		StringBuffer theString = new StringBuffer();

		for(int i = 0; tally != null && i < tally.length; i++){
			theString.append("\nBucket " + (i + 1) + ": " + tally[i].toString());
			// A length of 0 lists exactly the marks of this bucket.
			Vector ttms = getTallyMarks(i, 0);
			for(int j = 0; ttms != null && j < ttms.size(); j++){
				ThumbnailTallyMark ttm = (ThumbnailTallyMark)ttms.get(j);
				theString.append("\n  " + (j + 1) + "-> oid: " + ttm.getObjectID() + ", iid: "
					+ ttm.getImageID() + ", sort: " + ttm.sort);
			}
		}

		return theString.toString();
	}

} /*class DynamicThumbnailDistribution*/
