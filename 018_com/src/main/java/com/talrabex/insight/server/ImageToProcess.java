package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Maintains references to the images and their metadata.
 */
public class ImageToProcess
	implements Serializable, ObjectKey
{
    static final long serialVersionUID = 8872002163044924241L;

    /** server connection ID (in V3 case institution ID) */
	public String institutionID;

	/** Collection ID server connection ID */
	public String collectionID;

	/** Key to use to when retrieving images for the collection */
	public String vcID;

    /** InsightID */
    public int groupID;

    /** image reference ID */
	public long objectID;

	/** image asset ID */
	public long imageID;

    /** Media type of the primary image for the Insight image */
    public int mediaType = 1;

    /** Captures the order in which the image was requested */
    public int absoluteOrder = 0;

    /** Flag the image as having multiview information */
	public boolean hasMultiview = false;

    /** Flag the image as having multiplage information */
	public boolean hasMultipage = false;

    /** Flag image information was returned successfully */
	public boolean success = false;


	/**
	 * Default constructor.
     * @param absoluteOrder Order in which the image was acquired / added to task
	 */
	public ImageToProcess (CollectionKey key, int groupID, long objectID, long imageID, int absoluteOrder, boolean hasMultiview, boolean hasMultipage, boolean success)
	{
        // key must not be null. Its IDs are copied into public fields, so later changes to key do
        // not carry over.
        this.institutionID = key.getInstitutionID();
        this.collectionID = key.getCollectionID();
        this.vcID = key.getVCID();
        this.groupID = groupID;
        this.objectID = objectID;
        this.imageID = imageID;
        this.absoluteOrder = absoluteOrder;
        this.hasMultiview = hasMultiview;
        this.hasMultipage = hasMultipage;
        this.success = success;
	}   // end constructor

    
	/**
	 * Constructor with no absolute order.
	 */
	public ImageToProcess (CollectionKey key, int groupID, long objectID, long imageID, boolean hasMultiview, boolean hasMultipage, boolean success)
	{
        // An absoluteOrder of 0 marks "no order given", the same convention ImageInGroup uses for
        // its compare key.
        this(key, groupID, objectID, imageID, 0, hasMultiview, hasMultipage, success);
	}   // end constructor


    /**
     * For convenience to assist in debugging and logging error statements.
     * @return a String representing this object's values
     */
    public String toString ()
    {
        return "ImageToProcess [InstID="+institutionID+"; CollID="+collectionID+"; ImgID="+imageID+"; VCID="+vcID
               +"; ObjID="+objectID+"; absorder="+absoluteOrder+"; Multi-view="+hasMultiview+"; success="+success+"]";
    }   // end toString

    public long getObjectID () { return objectID; }

    public long getImageID () { return imageID; }

    /**
     * This returns long even though absoluteOrder is an int.
     */
    public long getAbsoluteOrder () { return absoluteOrder; }

    public int getMediaType () { return mediaType; }

    public boolean isMultiview () { return hasMultiview; }

    public boolean isMultipage () { return hasMultipage; }

    public String getInstitutionID () { return institutionID; }

    public String getCollectionID () { return collectionID; }

    public String getVCID ()
    {
        // A null VC ID is stored as "NA" on first read, the same default ImageInGroup uses.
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

}   // end class ImageToProcess
