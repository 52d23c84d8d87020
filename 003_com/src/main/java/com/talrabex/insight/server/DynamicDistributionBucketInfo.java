package com.talrabex.insight.server;

import java.io.Serializable;

/**
 *  Describes a thumbnail result bucket: the first and last sort values in it
 *  and the number of thumbnails it holds.
 */
public class DynamicDistributionBucketInfo implements Serializable 
{
    /**
     * Instances cross the wire inside DynamicThumbnailDistribution. Changing this value makes
     * streams written with the old value unreadable.
     */
    static final long serialVersionUID = -827921242728764766L;
    /**
     *  Basic constructor.
     */
    public DynamicDistributionBucketInfo()
    {
    }

    /**
     *  Value constructor.
     */
    public DynamicDistributionBucketInfo(String start, String end, int count)
    {
        // Nothing is checked here: start and end may be null and count may be any int.
        startString = start;
        endString = end;
        recordCount = count;
    }
    
    /**  Sets the first value. */
    public void setStartString (String start)   { startString = start; }

    /**  Sets the last value. */
    public void setEndString (String end)       { endString = end; }

    /**  Sets the number of thumbnails in this bucket. */
    public void setCount (int count)            { recordCount = count; }



    /**  Returns the first value. */
    public String getStartString ()             { return startString; }

    /**  Returns the last value. */
    public String getEndString ()               { return endString; }

    /**  Returns the number of thumbnails in this bucket. */
    public int getCount ()                      { return recordCount; }



    /**
     * Returns a String representation of this object.
     * @return      a String representation of this object.
     */
    public String toString ()
    {
        // Same bracketed form that DynamicThumbnailDistribution prints in its debug output. Null
        // bounds print as "null".
        return "DDBI["+ startString +" | "+ endString +" | "+ recordCount +"]";
    }



    //######################### DATA MEMBERS #######################################


    /**  The first value. */
    protected String startString = null;

    /**  The last value. */
    protected String endString = null;

    /**  The number of thumbnails in this bucket. */
    protected int recordCount = 0;


}
