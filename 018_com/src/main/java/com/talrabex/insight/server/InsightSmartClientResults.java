package com.talrabex.insight.server;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.Locale;

/**
 * One search result row: its collection key and IDs, display data, and the sort values used to
 * order a result set.
 */
public class InsightSmartClientResults  implements Serializable,
                                                   Comparable,
                                                   ObjectKey,
                                                   Cloneable {

	/**
	 * Logs a message to the Pool server debug file.
	 *
	 * @param   message   The incoming message to log.
	 */
	public static void debugOut(String message) {
		Debug.debugOut("ISCR: " + message);
	}//---------------------------------------------------------------------------------------


	// CONSTANTS //

	// serial version ID
	static final long serialVersionUID = 6006324459166310976L;

	/**
	 * Upper bound on the length of a thumbnail field value.
	 */
	public static final int  MAXIMUM_THUMBNAIL_FIELD_LENGTH     = 25;




	// INSTANCE DATA //

	// this pack of data identifies this client; requests back to the data usually need it!
	public String institutionID;   // ** required
	public String collectionID;    // ** required
	public String vcID;            // ** required
	/**
	 * -1 marks an image ID that has not been set.
	 */
	public long   imageID = -1L;   // ** required
	public long   objectID;        // ** required

	public int      mediaType          = 1;
	public boolean  hasMviSeries       = false;
	public boolean  hasMpdSeries       = false;
	public int      absoluteOrder;


	public String[] fieldData;

	public String    thumbnailURL;                    // ** required
	/**
	 * Transient, so the thumbnail bytes are not serialized and are null on the receiving side.
	 */
	public transient byte[] thumbImageData = null;    // Just a place holder
	public           Dimension thumbDimension;

	// sort string & locale used to sort the result sets
	public String sortString = null;     // ** required
	/**
	 * Set from the JVM default at construction; the copy constructor carries the source's locale
	 * across instead.
	 */
	public Locale iscrLocale = Locale.getDefault();

	// criteria used to sort the result sets
	public transient  String[] sortData = null;







	// CONSTRUCTORS //

	public InsightSmartClientResults() {
	}//---------------------------------------------------------------------------------------

	/**
	 * Makes a copy of the given InsightSmartClientResults; arrays and other members are shared.
	 *
	 * @param   iscr   The object to copy.
	 */
	public InsightSmartClientResults(InsightSmartClientResults iscr) {
		// A null source leaves every field at its default. Arrays, the Dimension and the locale
		// are shared with the source, not copied.
		if (iscr != null) {
			institutionID    = iscr.getInstitutionID();
			collectionID     = iscr.getCollectionID();
			// Goes through getVCID, so a null vcID in the source becomes "NA" in both objects.
			vcID             = iscr.getVCID();
			imageID          = iscr.getImageID();
			objectID         = iscr.getObjectID();
			mediaType        = iscr.getMediaType();
			hasMviSeries     = iscr.isMultiview();
			hasMpdSeries     = iscr.isMultipage();
			absoluteOrder    = iscr.absoluteOrder;
			fieldData        = iscr.fieldData;
			thumbnailURL     = iscr.thumbnailURL;
			thumbImageData   = iscr.thumbImageData;
			thumbDimension   = iscr.thumbDimension;
			sortString       = iscr.sortString;
			iscrLocale       = iscr.iscrLocale;
			sortData         = iscr.sortData;
		}
	}//---------------------------------------------------------------------------------------

	/**
	 * Sets whether this client is part of a multiview series
	 *
	 * @param   hasMviSeries   Is this client part of a multiview series.
	 */
	public void setMultiview(boolean hasMviSeries) {
	    this.hasMviSeries = hasMviSeries;
	}


	/**
	 * Sets whether this client is part of a multipage series
	 *
	 * @param   hasMpdSeries   Is this client part of a multipage series.
	 */
	public void setMultipage(boolean hasMpdSeries) {
	    this.hasMpdSeries = hasMpdSeries;
	}


	/**
	 * Sets this client's absolute rank in a resultSet
	 *
	 * @param   absoluteOrder The rank number of this client in a resultSet
	 */
	public void setAbsoluteOrder(int absoluteOrder) {
	    this.absoluteOrder = absoluteOrder;
	}



	/**
	 * Returns the sort string.
	 *
	 * @return   A sort string.
	 */
	public String getSortString() {
		return sortString;
	}//---------------------------------------------------------------------------------------

	/**
	 * Returns the URL to the thumbnail graphic for display by the GUI.
	 *
	 * @return   A URL to a thumbnail
	 */
	public String getThumbnailUrl() {
		return thumbnailURL;
	}//---------------------------------------------------------------------------------------





	/** Creates a deep copy of this object
	  * @return	the cloned copy
	  */
	public Object clone() {
		// Unlike the copy constructor, this gives a deep copy, so arrays are not shared with the
		// original.
		return InsightUtilities.deepCopy(this);
	}//---------------------------------------------------------------------------------------


	/**
	 * Computes equality based on the data key.
	 */
	public boolean equals(Object obj) {
		// Compares against a ThumbnailTallyMark on image, object, collection and institution IDs,
		// ignoring case but not vcID; throws if this object's collectionID or institutionID is
		// null.
		if (obj instanceof ThumbnailTallyMark) {
			ThumbnailTallyMark ttm = (ThumbnailTallyMark)obj;

			return (getImageID()    == ttm.imageID &&
			        objectID        == ttm.objectID &&
			        collectionID.equalsIgnoreCase(ttm.collectionID) &&
			        institutionID.equalsIgnoreCase(ttm.institutionID));
		}
		else if (obj instanceof InsightSmartClientResults) {
			InsightSmartClientResults iscr = (InsightSmartClientResults)obj;
			return ObjectKeyComparer.keysAgree(this, iscr);
		}
		else {
			// Other types fall back to identity equality.
			return super.equals(obj);
		}
	}//---------------------------------------------------------------------------------------

	/**
	 * Based on the object ID, which equal keys share.
	 */
	public int hashCode() {
		return (int)(objectID ^ (objectID >>> 32));
	}//---------------------------------------------------------------------------------------

	/**
	 * Compares the sort string for this object to the sort string of another object.
	 *
	 * @param obj The other object to be compared to this one.
	 *
	 * @return   A negative number if this object comes first in the sort ascending ordering,
	 *           0 if the two objects sort to the same slot, and a positive number if the other 
	 *           object sorts first in the ordering.
	 */
	public int compareTo(Object obj) {
	    int diff = 0;
		// Throws ClassCastException if obj is not an InsightSmartClientResults.
		InsightSmartClientResults iscr = (InsightSmartClientResults)obj;
		
		diff = InsightUtilities.compareStrings(getSortString(), iscr.getSortString());
		// Only when the sort strings tie and both rows are the same object and image in the same
		// collection is the MVI/MPD flag order used to break the tie; otherwise the sort-string
		// result stands.
		if (diff == 0 && (getObjectID() == iscr.getObjectID() && getImageID() == iscr.getImageID())
		    && CollectionKeyDistributor.keysAgree(this, iscr)) {
            diff = getMviMpdOrder(isMultiview(), isMultipage(), iscr.isMultiview(), iscr.isMultipage());
		}

		return diff;
	}//---------------------------------------------------------------------------------------

	/** The ordering relationships within a set of MPDs and MVIs */
	protected static final int MVI_MPD_ORDER[][] =
	{
	    /* Single    MPD    MVI    Both */
	/* Single */ {     0,    -1,    -1,    -1},
	/*    MPD */ {     1,     0,     1,     1},
	/*    MVI */ {     1,    -1,     0,    -1},
	/*   Both */ {     1,    -1,     1,     0},
	};


	/**
	 * Get the mvi/mpd ordering by comparing the mvi/mpd flags.
	 *
	 * @param isMvi1 Is this image an mvi?
	 * @param isMpd1 Is this image an mpd?
	 * @param isMvi2 Is the other image an mvi?
	 * @param isMpd2 Is the other image an mpd?
	 *
	 * @return   -1 if this image should be first, 0 if there is no relationship, and 1 if the other image
	 *           should be first.
	 */
	public static int getMviMpdOrder(boolean isMvi1, boolean isMpd1, boolean isMvi2, boolean isMpd2) {

	    int o1, o2;

        // Maps the two flags to a table index: neither 0, MPD only 1, MVI only 2, both 3.
        if (!isMvi1 && !isMpd1) {
            o1 = 0;
        }
        else if (!isMvi1 && isMpd1) {
            o1 = 1;
        }
        else if (isMvi1 && !isMpd1) {
            o1 = 2;
        }
        else {
            o1 = 3;
        }


        if (!isMvi2 && !isMpd2) {
            o2 = 0;
        }
        else if (!isMvi2 && isMpd2) {
            o2 = 1;
        }
        else if (isMvi2 && !isMpd2) {
            o2 = 2;
        }
        else {
            o2 = 3;
        }


        return MVI_MPD_ORDER[o1][o2];
	}





	/** Returns the ID of the object in the datastore that corresponds to this ThumbnailClient.
	 * For example, an image object in thumbnail view would have the objectID of the stable object
	 * in the datastore that this image derives from.
	 */
	public long getObjectID() {
		return objectID;
	}//---------------------------------------------------------------------------------------

	/** Returns the ID of the media of this type in the datastore that corresponds to this
	 * ThumbnailClient.
	 */
	public long getImageID() {
		return imageID;
	}//---------------------------------------------------------------------------------------

	public int getMediaType() {
		return mediaType;
	}//---------------------------------------------------------------------------------------

	/** What is this client's absolute rank within a result set. */
	public int getAbsoluteOrder() {
        return absoluteOrder;
	}//---------------------------------------------------------------------------------------

        /** Is this instance an MVI? */
	public boolean isMultiview() {
	    return hasMviSeries;
	}//---------------------------------------------------------------------------------------

        /** Is this instance an MPD? */
    public boolean isMultipage() {
	    return hasMpdSeries;
	}//---------------------------------------------------------------------------------------



	/** Returns the institution part of the key of the collection that this object comes from */
	public String getInstitutionID() {
		return institutionID;
	}//---------------------------------------------------------------------------------------

	/** Returns the collection part of the key of the collection that this object comes from */
	public String getCollectionID() {
		return collectionID;
	}//---------------------------------------------------------------------------------------

	/** Returns the VCID part of the key of the collection that this object comes from */
	public String getVCID() {
		// Swaps a null vcID for "NA" and keeps it, so a key built from this object never has a
		// null part; this getter changes the object.
		if (vcID == null)  vcID = "NA";  // Better to provide a key w/ some data than null
		return vcID;
	}//---------------------------------------------------------------------------------------

	/** Returns a translation format string for the collection key of this object.
	 * (Simply calls the static method in the CollectionKeyWrapper class with IscRs
	 * serve as the ObjectKey.)
	 */
	public String toKeyString() {
		return CollectionKeyWrapper.toKeyString(this);
	}//---------------------------------------------------------------------------------------

	public void setCollectionKey(CollectionKey collectionKey) {
        // A null key leaves all three ID fields unchanged.
        if (collectionKey != null) {
		    institutionID = collectionKey.getInstitutionID();
		    collectionID  = collectionKey.getCollectionID();
		    vcID          = collectionKey.getVCID();
		}
	}//---------------------------------------------------------------------------------------

	public void setFieldData(String[] data) {
		fieldData = data;
	}//---------------------------------------------------------------------------------------

}
