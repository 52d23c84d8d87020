/*
 * Carries one image to process: collection IDs copied from a CollectionKey, group, object and
 * image IDs, absolute order, media type, multiview and multipage flags, and a success flag, all
 * held in public fields that the getters read back.
 */
package com.talrabex.insight.server;

import java.io.Serializable;

public class ImageToProcess
    implements Serializable, ObjectKey
{
    public String institutionID;
    public String collectionID;
    public String vcID;
    public int groupID;
    public long objectID;
    public long imageID;
    /**
     * Neither constructor sets mediaType, so it stays 1 unless assigned directly.
     */
    public int mediaType = 1;
    public int absoluteOrder;
    public boolean hasMultiview = false;
    public boolean hasMultipage = false;
    public boolean success = false;
	static final long serialVersionUID = 8872002163044924241L;

    /**
     * Same as the full constructor, with absoluteOrder set to 0.
     */
    public ImageToProcess(CollectionKey ck, int groupID, long objectKey, long imageKey, boolean multiview, boolean multipage, boolean success) {
    	this(ck, groupID, objectKey, imageKey, 0, multiview, multipage, success);
    }
    /**
     * ck must be non-null; its institution, collection and VC IDs are copied into the public
     * fields, and no reference to ck is kept.
     */
    public ImageToProcess(CollectionKey ck, int groupID, long objectKey, long imageKey, int absoluteOrder, boolean multiview, boolean multipage, boolean success) {
        super();
        this.institutionID = ck.getInstitutionID();
        this.collectionID = ck.getCollectionID();
        this.vcID = ck.getVCID();
        this.groupID = groupID;
        this.objectID = objectKey;
        this.imageID = imageKey;
        this.absoluteOrder = absoluteOrder;
        this.hasMultiview = multiview;
        this.hasMultipage = multipage;
        this.success = success;
    }

    public String toString()
    {
        return "ImageToProcess [" +
                "InstID=" + institutionID +
                "; CollID=" + collectionID +
                "; ImgID=" + imageID +
                "; VCID=" + vcID +
                "; ObjID=" + objectID +
                "; absorder=" + absoluteOrder +
                "; Multi-view=" + hasMultiview + 
                "; success=" + success +
                "]";
    }

	public long getObjectID() {
		return objectID;
	}

	public long getImageID() {
		return imageID;
	}

	/**
	 * Widens the int field to long.
	 */
	public long getAbsoluteOrder() {
		return absoluteOrder;
	}

	public int getMediaType() {
		return mediaType;
	}

	public boolean isMultiview() {
		return hasMultiview;
	}

	public boolean isMultipage() {
		return hasMultipage;
	}

	public String getInstitutionID() {
		return institutionID;
	}

	public String getCollectionID() {
		return collectionID;
	}

	public String getVCID() {
		// A null VC ID becomes "NA" and is stored in the field, so later calls return "NA" as
		// well.
		if(vcID == null)
        vcID = "NA";
    return vcID;

	}

	public String toKeyString() {
	    // The key string comes from CollectionKeyWrapper, the same helper ImageInGroup uses.
	    return CollectionKeyWrapper.toKeyString(this);
	}


}
