package com.talrabex.insight.server;

import java.io.Serializable;

/**
* Holds data for a single thumbnail.
* This is actually only the information needed to sort an ISCR.
*/
public class ThumbnailTallyMark implements Serializable, Comparable, ObjectKey {

	static final long serialVersionUID = 8597915791975305410L;

	public String sort;
	public String collectionID;
	public String institutionID;
	public String vcID;
	public long objectID;
	public long imageID;
	public boolean isMultiview;
	public boolean isMultipage;
	public int mediaType;


	/**
	 * Copies the key's fields so the mark no longer depends on the key object.
	 */
	public ThumbnailTallyMark(String sort, ObjectKey key) {
		this.sort = sort;
		this.collectionID = key.getCollectionID();
		this.institutionID = key.getInstitutionID();
		this.vcID = key.getVCID();
		this.objectID = key.getObjectID();
		this.imageID = key.getImageID();
		this.mediaType = key.getMediaType();
		this.isMultiview = key.isMultiview();
		this.isMultipage = key.isMultipage();
	}



	/**
	 * Sort strings decide the order first; only when they tie and the marks share object ID, image
	 * ID and collection keys does the multiview/multipage order break the tie. Other ties compare
	 * as equal.
	 */
	public int compareTo(Object o) {
	
		ThumbnailTallyMark ttm = (ThumbnailTallyMark)o;

		int compare = InsightUtilities.compareStrings(sort, ttm.sort);
		if (compare == 0 && getObjectID() == ttm.getObjectID() && getImageID() == ttm.getImageID() && CollectionKeyDistributor.keysAgree(this, ttm)) {
			compare = InsightSmartClientResults.getMviMpdOrder(isMultiview(), isMultipage(), ttm.isMultiview(), ttm.isMultipage());
		}
		return compare;
	}


	// Implementation of ObjectKey interface.
	public long getObjectID() {
		return objectID;
	}


	// Implementation of ObjectKey interface.
	public long getImageID() {
		return imageID;
	}


	// Implementation of ObjectKey interface.
	public int getMediaType() {
		return mediaType;
	}


	// Implementation of ObjectKey interface.
	public boolean isMultiview() {
		return isMultiview;
	}


	// Implementation of ObjectKey interface.
	public boolean isMultipage() {
		return isMultipage;
	}


	// Implementation of ObjectKey interface.
	public String getInstitutionID() {
		return institutionID;
	}


	// Implementation of ObjectKey interface.
	public String getCollectionID() {
		return collectionID;
	}


	// Implementation of ObjectKey interface.
	public String getVCID() {
		// A null VC ID is filled in as "NA" on first read and stored, so later reads and key
		// strings stay the same.
		if (vcID == null) {
			vcID = "NA";
		}
		return vcID;
	}


	// Implementation of ObjectKey interface.
	public String toKeyString() {

		return CollectionKeyWrapper.toKeyString(this);
	}
}
