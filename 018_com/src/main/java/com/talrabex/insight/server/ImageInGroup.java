package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Maintains references to the images and their metadata.
 */
public class ImageInGroup
	implements Serializable, Comparable, CollectionKey
{
    static final long serialVersionUID = 8877255169767232847L;

	/** Vector of ImageFiles representing different sizes of this image */
	public Vector imageFiles = null;

    /** V3 object ID */
    protected long objectIDLong;

    /** V3 image ID */
    protected long imageIDV3;

    /** institution ID */
    protected String institutionIDV3;

    /** collection ID */
    protected String collectionIDV3;

    /** VC ID */
    protected String vcID;

    protected boolean hasMultipage = false;

	/** V3.1 object ID */
	private int objectIDV3 = 0;

	/** V3.1 image ID */
	private String imageID = null;

	/** V3.1 collection ID */
	private String collectionID = null;


    //
    // Sorting variables
    //

    /** Array of data items involved in sort comparision */
    public String[] sortData = CoreUtilities.NULL_STRING_ARRAY;

    /** Development variable - key used in comparison */
    private transient String compareKey = null;

    protected int absoluteOrder = 0;


	/**
	 * Constructor with no absolute order.
     * @param objectID Header reference ID
     * @param imageID Asset reference ID
     * @param hasMpd True if Reference media is multipage
     * @param key The key to use in the databse to retrieve images for this multiview
     * @param imageFiles Vector of ImageFiles that represent this image
	 */
	public ImageInGroup (long objectID, long imageID, boolean hasMpd, CollectionKey key, Vector imageFiles)
	{
        this(objectID, imageID, hasMpd, 0, key, imageFiles);
	}   // end constructor

    
    /**
	 * Default constructor.
     * @param objectID Header reference ID
     * @param imageID Asset reference ID
     * @param hasMpd True if Reference media is multipage
     * @param absoluteOrder 1-based index of the image does not have sort values.
     * @param key The key to use in the databse to retrieve images for this multiview
     * @param imageFiles Vector of ImageFiles that represent this image
	 */
	public ImageInGroup (long objectID, long imageID, boolean hasMpd, int absoluteOrder, CollectionKey key, Vector imageFiles)
	{
        this.objectIDLong = objectID;
        this.imageIDV3 = imageID;
        this.hasMultipage = hasMpd;
        this.absoluteOrder = absoluteOrder;

        // key must not be null. Only its three ID strings are kept, not the key itself.
        this.institutionIDV3 = key.getInstitutionID();
        this.collectionIDV3 = key.getCollectionID();
        this.vcID = key.getVCID();
        
		this.imageFiles = imageFiles;
	}   // end constructor


	/**
	 * Trims down Vectors to only necessary size.
	 * Needed to make things smaller in memory.
	 */
	public void trimToSize ()
	{
        // reset vector to null to reduce memory usage for serialization
        this.imageFiles = null;
	}

    public void setObjectID (long objectID) { this.objectIDLong = objectID; }

    public void setImageID (long imageID) { this.imageIDV3 = imageID; }

    public void setInstitutionID (String institutionID) { this.institutionIDV3 = institutionID; }
    
    public void setCollectionID (String collectionID) { this.collectionIDV3 = collectionID; }
    
    public void setMultipage (boolean hasMpd) { hasMultipage = hasMpd; }
    
    public void setAbsoluteOrder (int absoluteOrder) { this.absoluteOrder = absoluteOrder; }

    public long getObjectID () { return objectIDLong; }

    public long getImageID () { return imageIDV3; }

    public boolean isMultipage () { return hasMultipage; }

    public int getAbsoluteOrder () { return absoluteOrder; }

    public int getMediaType ()
    {
        // With no image files, for example after trimToSize, the media type defaults to 1.
        if (imageFiles != null && imageFiles.size() > 0)
            return ((ImageFile)imageFiles.firstElement()).mediaType;
        else
            return 1;
    }
    

	/**
	 * For convenience to assist in debugging and logging error statements.
	 * @return a String representing this object's values
	 */
	public String toString ()
	{
        if (imageFiles != null)
            return "ImageInGroup [i="+institutionIDV3+"; c="+collectionIDV3+"; i="+imageIDV3+"; "+imageFiles.size()+" sizes]";

		return "ImageInGroup [i="+institutionIDV3+"; c="+collectionIDV3+"; i="+imageIDV3+"; no sizes]";
	}   // end toString

    
    public String getInstitutionID () { return institutionIDV3; }
    
    public String getCollectionID () { return collectionIDV3; }
    
    public String getVCID ()
    {
        // A null VC ID is replaced and stored as "NA" on first read.
        if (vcID == null) vcID = "NA";
        return vcID;
    }
    
    /**
     * Returns a String representation of the CollectionKey.
     * @return String with format: InstitutionID.CollectionID.VCID
     */
    public String toKeyString ()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }


    private void readObject (ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // After default deserialization, the current fields are filled from older-format fields
        // wherever the current field is still unset, that is zero or null.
        in.defaultReadObject();
        // Set CollectionKey information if not set
        if (objectIDLong == 0) objectIDLong = objectIDV3;

        if (imageIDV3 == 0)
        {
            // An imageID that is null or not numeric leaves imageIDV3 at 0.
            try { imageIDV3 = Long.parseLong(imageID); } catch (Exception exc) { }
        }

        if (collectionIDV3 == null)
        {
            try { collectionIDV3 = collectionID; } catch (Exception exc) { }
        }

        // "NA" is the default VC ID, the same value getVCID supplies.
        if (vcID == null) vcID = "NA";

        // Clean up the old Insight v3.1 media plan support information
        imageID = null;
        collectionID = null;
    }   // end readObject


	/**  Returns true if the object is a ImageInGroup object and if it shares all the same
     *   instanitution, collection, image and object IDs.
	 */
	public boolean equals (Object other)
	{
        if (other != null && other instanceof ImageInGroup)
        {
            ImageInGroup otherImage = (ImageInGroup)other;
            // This throws NullPointerException when this object's collection or institution ID is
            // null. hashCode is not overridden to match.
            return (imageIDV3 == otherImage.getImageID() &&
                    objectIDLong == otherImage.getObjectID() &&
                    collectionIDV3.equals(otherImage.getCollectionID()) &&
                    institutionIDV3.equals(otherImage.getInstitutionID()));
        }
        return false;
	}   // end equals



    //
    // Sorting methods
    //

    /**
     * Sets up the comparison data with the given keys.
     */
    public void setSortKeys (String[] sortKeys)
    {
        sortData = (sortKeys == null) ? CoreUtilities.NULL_STRING_ARRAY : sortKeys;
        compareKey = null;
    }   // end setSortKeys


    /**
     * Get comparison key based on sort data or absoultue order.
     * The key is built once and then reused while it is non-blank.
     * @return Key used in comparisons.
     */
    public String getCompareKey ()
    {
        // The key is built once and cached; setSortKeys clears it, so new sort data takes effect.
        if (compareKey == null || compareKey.trim().equals(""))
        {
            boolean testSet = false;
            compareKey = "";

            // Check for blank sortData value
            if (sortData != null)
            {
                for (int ix = 0; ix < sortData.length; ix++)
                {
                    // Need to check for nulls, or it will break the compareKey
                    compareKey += ((ix > 0) ? "\0" : "") + ((sortData[ix] != null) ? sortData[ix] : "");
                    // Any sortData entry, even a null one, counts as set, so absoluteOrder is used
                    // only when sortData is empty.
                    testSet = true;
                }   // end for each piece of sort data
            }   // end if sort data exists

            // If no sort dta is available, use index order
            if (! testSet && (absoluteOrder > 0))
            {
                // Zero-padding to 20 digits makes string order match numeric order, so 7 sorts
                // before 12 ("000…07" < "000…12").
                compareKey = InsightUtilities.zeroPad(absoluteOrder, 20);
            }   // end if absolute order is available
        }   // end if we need to set the compare key

        return compareKey;
    }   // end getCompareKey



    //
    // Implementedd Comparable methods
    //
    
    /**
     * Compares two ImageInGroup objects by comparing their sort value data.  If no sort data
     * is available, then the original collection order is used.
     * @param obj Object to compare to this object
     * @return Value less that, equal too or greater than zero based on compared values
     */
    public int compareTo (Object obj)
    {
        // A ImageInGroup object only compares to other ImageInGroup objects
        if (! (obj instanceof ImageInGroup)) return 0;

        // Comparison is a plain string compare of the concatenated keys. It is not consistent with
        // equals, which uses the IDs instead.
        return getCompareKey().compareTo(((ImageInGroup)obj).getCompareKey());
    }   // end compareTo


}   // end class ImageInGroup
