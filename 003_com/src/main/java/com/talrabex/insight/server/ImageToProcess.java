/*
 * Serializable record of one image queued for background processing. Each constructor copies the
 * institution, collection and VC ids out of a CollectionKey and stores the group, object and image
 * ids and flags in public fields, which the getters expose for the ObjectKey contract.
 */
package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Class to hold an image that's going to be processed in the background.
 */

public class ImageToProcess implements Serializable, ObjectKey
{
	static final long serialVersionUID = 8872002163044924241L;

	// implements the ObjectKey interface
	public String  institutionID;
	public String  collectionID;
	public String  vcID;
	public int     groupID;      // ImageGroup identifier
	public long    objectID;
	public long    imageID;
	/**
	 * No constructor sets this, so it stays 1 unless a caller assigns the public field directly.
	 */
	public int     mediaType = 1;  // image
	public int     absoluteOrder;
	public boolean hasMultiview = false;
	public boolean hasMultipage = false;
	public boolean success = false;

	public ImageToProcess( CollectionKey key, int groupID, long objectID, long imageID,
			boolean hasMultiview, boolean hasMultipage, boolean success )
	{
		// Delegates with an absoluteOrder of 0.
		this(key, groupID, objectID, imageID, 0, hasMultiview, hasMultipage, success);
	}

	public ImageToProcess( CollectionKey key, int groupID, long objectID, long imageID,
			int absoluteOrder, boolean hasMultiview, boolean hasMultipage, boolean success )
	{
		// The key must be non-null; its ids are read once, so this record does not follow later
		// changes to the key.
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
	}

	public String toString()
	{
		return("ImageToProcess [" +
				"InstID=" + institutionID +
				"; CollID=" + collectionID +
				"; ImgID=" + imageID +
				"; VCID=" + vcID +
				"; ObjID=" + objectID +
				"; absorder=" + absoluteOrder +
				"; Multi-view=" + hasMultiview +
				"; success=" + success +
				"]");
	}

	public long getObjectID()  {return objectID;}
	public long getImageID()  {return imageID;}
	/**
	 * The int field is widened to long here.
	 */
	public long getAbsoluteOrder() { return absoluteOrder; }
	public int getMediaType() { return mediaType; }  // 1 (image) unless changed
	public boolean isMultiview() { return hasMultiview; }
	public boolean isMultipage() { return hasMultipage; }

	public String getInstitutionID() { return institutionID; }

	public String getCollectionID() { return collectionID; }

	public String getVCID()
	{
		// A null vcID is replaced by "NA" and stored, so toString called before this may still
		// print null.
		if(vcID == null)
		{
			vcID = "NA";
		}
		return vcID;
	}

	public String toKeyString() { return CollectionKeyWrapper.toKeyString(this); }
}
