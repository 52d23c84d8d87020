package com.talrabex.insight.server;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Splits a sorted list of ThumbnailTallyMarks into consecutive buckets of at most
 * maxThumbnailsPerBucket. The marks and their bucket offsets are transient, so only the counts and
 * bucket infos are serialized.
 */
public class DynamicThumbnailDistribution implements Serializable 
{
    static final long serialVersionUID = -7379403204808265498L;
    /**
     *  Prints out the given String if Debug is on.
     *
     * @param    s   The String to print out.
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.HIGH);
    }

    /**
     *  Prints out the given String if the set debug level is greater than or
     *  equal to the passed in 'debugLevel'.
     *
     * @param    s   The String to print out.
     * @param    debugLevel  The debug level to check.
     * @see com.talrabex.insight.server.Debug
     */
    public static void debugOut(String s, int debugLevel)
    {
        Debug.debugOut("DynamicTD: "+ s, debugLevel);
    }

    /**
     *  Creates a Dynamic distribution from a normal ThumbnailDistribution.
     */
    public static DynamicThumbnailDistribution getDynamicDistribution(ThumbnailDistribution td)
    {
        debugOut("in getDynamicDistribution().");
        if (td != null)
        {
            DynamicThumbnailDistribution dtd = new DynamicThumbnailDistribution(InsightSmartServer.DEFAULT_DISTRIBUTION_BUCKET_SIZE);
            // A ThumbnailDistribution has no bucket size; a later addTally or removeTally
            // recalculates the buckets with the server's default one.
            dtd.totalCount = td.totalCount;
            if (td.tallyMarks == null)
                dtd.tallyMarks = null;
            else
            {
                dtd.tallyMarks = new Vector(0);
                // Flattens td's per-bucket lists into one list in td's bucket order.
                for (int i=0; td.tallyMarks!=null && i < td.tallyMarks.length; i++)
                    dtd.tallyMarks.addAll(td.tallyMarks[i]);
            }
            debugOut("td.totalCount: "+ td.totalCount +", td.tallyMarks: "+ td.tallyMarks);

            dtd.tally = new DynamicDistributionBucketInfo[td.tally != null? td.tally.length : 0];
            dtd.tallyMarkIndexes = new int[dtd.tally.length];
            int offset = 0;
            for (int i=0; td.tally!=null && i<td.tally.length; i++)
            {
                StringBuffer start = new StringBuffer();
                StringBuffer end = new StringBuffer();

                // Bucket bounds come from ThumbnailDistribution's fixed range for each index, not
                // from the marks. Each start index is where td's list for this bucket begins in
                // the flattened list.
                dtd.tallyMarkIndexes[i] = offset;
                if (td.tallyMarks != null && i < td.tallyMarks.length)
                    offset += td.tallyMarks[i].size();
                ThumbnailDistribution.findStringRange(i, start, end);
                dtd.tally[i] = new DynamicDistributionBucketInfo(start.toString(), end.toString(), td.tally[i]);

                debugOut("TD tally [Index: "+ i +", Count: "+ td.tally[i] +"] to "+
                        "DDBI["+ dtd.tally[i].getStartString() +" | "+ dtd.tally[i].getEndString()
                            +" | "+ dtd.tally[i].getCount() +"]");
            }
            return dtd;
        }
        return null;
    }

    //############################## CONSTRUCTORS ########################################

    public DynamicThumbnailDistribution()
    {
    }

    /**
     * maxBucketSize must be positive before buckets are calculated, because calculateBuckets
     * divides by it. The no-argument constructor leaves it 0.
     */
    public DynamicThumbnailDistribution(int maxBucketSize)
    {
        maxThumbnailsPerBucket = maxBucketSize;
    }

    //############################ END CONSTRUCTORS ########################################


    //####################### MEMBER FUNCTIONS ####################################



    /**
     *  Adds a ThumbnailTallyMark to the tallyMarks list.
     * 
     *  @param  ttm The ThumnailTallyMark to add in order.
     */
    public void addTally (ThumbnailTallyMark ttm)
    {
        if (tallyMarks == null)
            tallyMarks = new Vector(1);

        // The list stays sorted, so each bucket covers a contiguous sort range. Buckets are marked
        // stale rather than rebuilt here.
        InsightUtilities.addToSortedList(tallyMarks, ttm);
        calcBuckets = true;
    }

    /**
     *  Removes all tally marks with the given object ID from the tallyMarks list.
     * 
     *  @param  objectID The object ID of the tally mark(s) to remove.
     */
    public void removeTally (long objectID)
    {
        ThumbnailTallyMark ttm = null;
        // i advances only when nothing is removed, because remove shifts the next mark into slot
        // i.
        for (int i=0; tallyMarks!=null && i<tallyMarks.size(); /* no increment */ )
        {
            ttm = (ThumbnailTallyMark)tallyMarks.get(i);

            if (ttm.getObjectID() == objectID)
            {
                tallyMarks.remove(i);
                calcBuckets = true;
                /* no increment */
            }
            else
                i++;
        }
    }

    /**
     *  Removes the tally mark that matches the passed in ObjectKeyWrapper.
     * 
     *  @param  removeKey The ObjectKeyWrapper to remove from the tallyMarks list.
     */
    public void removeTally (ObjectKeyWrapper removeKey)
    {
        if (tallyMarks != null)
        {
            // indexOf calls removeKey.equals on each mark, so ObjectKeyWrapper's equals decides
            // the match. Only the first match is removed.
            int index = tallyMarks.indexOf(removeKey);
            if (index > -1)
            {
                tallyMarks.remove(index);
                calcBuckets = true;
            }
        }
    }

    /**
     *  Gets the tally marks in the given tally bucket, followed by up to
     *  length further tally marks after the end of that bucket.
     *
     *  @param  tallyIndex  The tally bucket index to get the thumbnails from.
     *  @param  length  The number of extra thumbnails to append after the bucket.
     *
     */
    public Vector getTallyMarks (int tallyIndex, int length)
    {
        debugOut("in getTallyMarks(tallyIndex: "+ tallyIndex +", length: "+ length +").");

        // Rebuilds stale buckets first so tallyMarkIndexes agrees with the current list.
        calculateBuckets();

        Vector toReturn = new Vector(length);

        if (tallyMarks!=null && tally!=null && tallyMarkIndexes!=null && tallyIndex>=0 &&
            tallyIndex<tally.length && tallyIndex<tallyMarkIndexes.length)
        {
            int appendage = 0;
            DynamicDistributionBucketInfo bucket = tally[tallyIndex];
            int i = tallyMarkIndexes[tallyIndex];

            // With 10 per bucket and 25 marks, tallyIndex 1 and length 5 return marks 10-19 and
            // then 20-24, 15 in all.
            for (/*no initialization */ ; i < tallyMarks.size() &&
                                          toReturn.size() < bucket.getCount(); i++)
                toReturn.add(tallyMarks.get(i));

            //now append the tally marks following the bucket.
            for (/* no assignment */; i < tallyMarks.size() && appendage < length; i++, appendage++)
                toReturn.add(tallyMarks.get(i));

        }

        return toReturn;
    }

    /**
     *  Determines the bucket info on all the current tally marks.
     */
    public void calculateBuckets()
    {
        // A null tally also forces a build, as on a fresh instance.
        if (calcBuckets || tally == null)
        {
            //create default return if none was made.
            if (tallyMarks == null)
            {
                tallyMarks = new Vector(0);
            }

            // With 25 marks and 10 per bucket there are 3 buckets starting at 0, 10 and 20, the
            // last holding 5. Zero marks give no buckets.
            totalCount = tallyMarks.size();
            // Throws ArithmeticException if maxThumbnailsPerBucket is 0.
            int bucketCount = totalCount / maxThumbnailsPerBucket;
            if ((totalCount % maxThumbnailsPerBucket) > 0)
                bucketCount++;

            tally = new DynamicDistributionBucketInfo[bucketCount];
            tallyMarkIndexes = new int[bucketCount];

            for (int i=0; i<tally.length; i++)
            {
                ThumbnailTallyMark endTTM = null, startTTM = null;
                int startIdx = i * maxThumbnailsPerBucket,
                    thumbnailsInBucket = 0;

                // startIdx is always below totalCount because bucketCount is rounded up.
                startTTM = (ThumbnailTallyMark)tallyMarks.get(startIdx);

                if ((startIdx + maxThumbnailsPerBucket -1) < totalCount)
                {
                    //then we have enough to fill a bucket of the maximum size.
                    endTTM = (ThumbnailTallyMark)tallyMarks.get(startIdx + maxThumbnailsPerBucket -1);
                    thumbnailsInBucket = maxThumbnailsPerBucket;
                }
                else
                {
                    //then the difference between the start index and the end is the bucket count.
                    endTTM = (ThumbnailTallyMark)tallyMarks.get(totalCount -1);
                    thumbnailsInBucket = totalCount - startIdx;
                }

                // The bucket's range runs from the sort key of its first mark to that of its last.
                tally[i] = new DynamicDistributionBucketInfo(startTTM.sort, endTTM.sort, thumbnailsInBucket);

                tallyMarkIndexes[i] = startIdx;
            }

            calcBuckets = false;
        }
    }

    /**
     *  Returns a String representation of the contents of this object used mainly for debugging.
     */
    public String getContentsAsString ()
    {
        calculateBuckets();

        StringBuffer theString = new StringBuffer();

        for (int i=0; tally!=null && i<tally.length; i++)
        {
            theString.append("\nBucket "+ (i+1) +": "+ tally[i].toString());

            // A length of 0 lists only the bucket's own marks.
            Vector ttms = getTallyMarks(i, 0);
            for (int j=0; ttms!=null && j<ttms.size(); j++)
            {
                ThumbnailTallyMark ttm = (ThumbnailTallyMark)ttms.get(j);
                theString.append( "\n  "+ (j+1) +"-> oid: "+ ttm.getObjectID() +", iid: "+
                                    ttm.getImageID() +", sort: "+ ttm.sort);
            }
        }

        return theString.toString();
    }

    /**
     * Buckets are refreshed before writing because tallyMarks is transient and only tally and the
     * counts are sent.
     */
    private void writeObject (ObjectOutputStream s) throws IOException
    {
        calculateBuckets();
        s.defaultWriteObject ();
    }

    //####################### DATA MEMBERS ##################################

    /**  The total count of ThumbnailTallyMarks currently in this Distribution. */
    public int totalCount = 0;

    /** The maximum number of thumbnails allowed in a bucket. */
    public int maxThumbnailsPerBucket = 0;

    /**  The array of buckets containing information about each bucket. */
    public DynamicDistributionBucketInfo[] tally = null;

	/**  The start index into tallyMarks of each bucket. */
	protected transient int[] tallyMarkIndexes = null;

    /**  The list of all the tally marks for this distribution. */
    protected transient List tallyMarks = null;

    /**  Flag indicating if the buckets need recalculation. */
    protected transient boolean calcBuckets = false;

}
