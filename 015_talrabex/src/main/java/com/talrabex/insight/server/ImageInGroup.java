/*
 * Records one image of a group by its object ID and image ID, plus the institution, collection and
 * VC IDs copied from a CollectionKey. It also holds a multipage flag, an absolute order, optional
 * sort keys and an optional vector of ImageFile entries. Instances sort by a string compare key
 * built from the sort keys, or from the absolute order when there are none. Custom deserialization
 * fills the current ID fields from older stored fields when the current ones are still empty, then
 * drops the older strings.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * <code>ImageInGroup</code> is a helper for ImageGroupFile.  It's role is to provide serialized
 * storage of the key elements needed to lookup image files for the group.
 */
public class ImageInGroup implements Serializable, Comparable, CollectionKey {
	static final long serialVersionUID = 8877255169767232847L;
	
	/**
	 * Public and may be null; trimToSize sets it to null, and both getMediaType and toString check
	 * for that.
	 */
	public Vector imageFiles = null;
    protected long objectIDLong;
    protected long imageIDV3;
    protected String institutionIDV3;
    protected String collectionIDV3;
    protected String vcID;
    protected boolean hasMultipage = false;
    
    /**
     * These three fields are read only by readObject, as fallbacks for objectIDLong, imageIDV3 and
     * collectionIDV3.
     */
    private int objectIDV3 = 0;
    private String imageID = null;
    private String collectionID = null;
    
    // the empty String[] probably compares faster and is nicer than nulls, but since
    // we do a null check anyhow for back compat we're just using that here.
    public String[] sortData = CoreUtilities.NULL_STRING_ARRAY;
	/**
	 * Transient cache for getCompareKey; it is rebuilt after deserialization and whenever it is
	 * empty or blank.
	 */
	private transient String compareKey = null;
	protected int absoluteOrder = 0;

    public ImageInGroup(long objectLong, long imageLong, boolean hasMultipage, CollectionKey coll, Vector imageFiles) {
        this(objectLong, imageLong, hasMultipage, 0, coll, imageFiles);
    }

    /**
     * coll must be non-null; only its three ID strings are copied, and no reference to it is kept.
     */
    public ImageInGroup(long objectID, long imageID, boolean hasMultipage, int absoluteOrder, CollectionKey coll, Vector imageFiles) {
        objectIDLong = objectID;
        imageIDV3 = imageID;
        this.hasMultipage = hasMultipage;
        this.absoluteOrder = absoluteOrder;
        institutionIDV3 = coll.getInstitutionID();
        collectionIDV3 = coll.getCollectionID();
        vcID = coll.getVCID();
        this.imageFiles = imageFiles;
	}

    public void trimToSize() {
    	imageFiles = null;
    }
    
    public void setObjectID(long objectID) {
    	objectIDLong = objectID;
    }
    
    public void setImageID(long imageID) {
    	imageIDV3 = imageID;
    }
    
    public void setInstitutionID(String instID) {
    	this.institutionIDV3 = instID;
    }
    
    public void setCollectionID(String collId) {
    	collectionIDV3 = collId;
    }
    
    public void setMultipage(boolean multiPage) {
    	this.hasMultipage = multiPage;
    }
    
    public void setAbsoluteOrder(int absoluteOrder) {
    	this.absoluteOrder = absoluteOrder;
    }
    
    public long getObjectID() {
		return objectIDLong;
	}

	public long getImageID() {
		return imageIDV3;
	}

	public boolean isMultipage() {
		return hasMultipage;
	}

	public int getAbsoluteOrder() {
		return absoluteOrder;
	}

	/**
	 * Takes the media type of the first ImageFile; with no files, including after trimToSize, it
	 * returns 1.
	 */
	public int getMediaType()
	{
	    if(imageFiles != null && imageFiles.size() > 0)
	    {
	        ImageFile imf = (ImageFile)imageFiles.firstElement();
	        return imf.mediaType;
	    }
	    return 1; //no images, return a default
	}

	public String toString()
	{
	    if(imageFiles != null)
	        return "ImageInGroup [i=" + institutionIDV3 + "; c=" + collectionIDV3 + "; i=" + imageIDV3 + "; " + imageFiles.size() + " sizes]";
	    else
	        return "ImageInGroup [i=" + institutionIDV3 + "; c=" + collectionIDV3 + "; i=" + imageIDV3 + "; no sizes]";

	}

	public String getInstitutionID()
	{
	    return institutionIDV3;
	}

	public String getCollectionID()
	{
	    return collectionIDV3;
	}

	/**
	 * A null VC ID is replaced by "NA" and stored, so later calls see "NA".
	 */
	public String getVCID()
	{
	    if(vcID == null)
	        vcID = "NA";
	    return vcID;
	}

	public String toKeyString()
	{
	    return CollectionKeyWrapper.toKeyString(this);
	}

	//==================================================================================
	// V2 compatibility
	//==================================================================================
	private void readObject(java.io.ObjectInputStream in)
	    throws IOException, ClassNotFoundException {
		// just to be nice - call the base version of this method
		in.defaultReadObject();
		// Each fallback runs only while the current field still holds its default (0 or null)
		// after default reading.
		if(objectIDLong == 0)
		    objectIDLong = objectIDV3;
        if(imageIDV3 == 0)
        {
            try
            {
                // A null or non-numeric legacy image ID throws here and the exception is
                // swallowed, leaving imageIDV3 at 0.
                imageIDV3 = Long.parseLong(imageID);
            }
            catch(Exception e){}
        }
        if(collectionIDV3 == null)
        {
            try
            {
                collectionIDV3 = collectionID;
            }
            catch(Exception e){}
        }
        if(vcID == null)
            vcID = "NA";

        //null these out to save ram
        imageID = null;
        collectionID = null;
    }


   /**
    * Two images are equal when their image ID, object ID, collection ID and institution ID all
    * match; VC ID, order and sort keys are ignored. This object's collection and institution IDs
    * must be non-null.
    */
   public boolean equals(Object obj)
   {
       if(obj != null && obj instanceof ImageInGroup)
       {
           ImageInGroup iig = (ImageInGroup)obj;
           return (imageIDV3 == iig.getImageID() &&
                   objectIDLong == iig.getObjectID() &&
                   collectionIDV3.equals(iig.getCollectionID()) &&
                   institutionIDV3.equals(iig.getInstitutionID()));
       }
       return false;
   }
	
	public void setSortKeys(String[] keys)
    {
        // A null array is replaced by CoreUtilities.NULL_STRING_ARRAY, so getCompareKey always has
        // an array to read.
        sortData = keys == null ? CoreUtilities.NULL_STRING_ARRAY : keys;
    }
	
	/**
     * An internal key that can be computed and cached to speed up comparisons.
     * @return a String key used to sort this object
     */
     public String getCompareKey() {
     	
     	// Recomputes only while the cache is null or blank. Sort strings are joined in order, with
     	// nulls treated as empty, so {"b", null, "7"} gives "b7". Any array with at least one
     	// element counts as sort data even if all its strings are empty. Only with no elements and
     	// absoluteOrder above 0 does the result of InsightUtilities.zeroPad(absoluteOrder, 20)
     	// become the key.
     	if( compareKey == null || compareKey.trim().equals("")) {
     		boolean hasSortData = false;
    		compareKey = "";
    		if( sortData != null ) {
    			for (int i = 0; i < sortData.length; i++) {
    				String str = sortData[i];
    				compareKey += (str != null ? str : "");
    				hasSortData = true;
    			}
    		}
    		if( !hasSortData && absoluteOrder > 0 ) {
    			compareKey = InsightUtilities.zeroPad(absoluteOrder,20);
    		}
     	}
     	return compareKey;
     }
     
     

     /**
      * Objects of other types compare as equal (0). Otherwise ordering is plain String.compareTo
      * on the two compare keys, so an empty key sorts before any other.
      */
     public int compareTo(Object other)
     {
         if ( ! (other instanceof ImageInGroup) )
             return 0;
         ImageInGroup oig = (ImageInGroup)other;
         return this.getCompareKey().compareTo(oig.getCompareKey());
     }
}
