/*
 * Wraps a MediaThumbnail so inbox code can treat it as a Thumbnail, with the IDs of a collection
 * key kept as strings. The image ID, media type and thumbnail image are read from the wrapped
 * object on each call, and fixed fallback values are used if that call throws. The object ID is
 * always 0, and the thumbnail is never multiview or multipage.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.inscribe.MedeConstants;
import com.talrabex.insight.inscribe.entitymediamap.MediaThumbnail;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * The MediaMap version of the Thumbnail object
 */
public class InboxMediaMapThumbnail extends Thumbnail {
	/**
	 * Write debug messages to the logs
	 *
	 * @param message the string message to write
	 * @param level The debug level
	 */
	public static void debugOut(String message) {debugOut(message, Debug.MEDIUM);}
	public static void debugOut(String message, int level) {
		Debug.debugOut("InboxMediaMapThumbnail: " + message, level);
	}

	/**
	 * These three stay empty until setCollectionKey receives a non-null key. toKeyString builds
	 * its key from them through the getters.
	 */
	protected String institutionID = "";
	protected String collectionID = "";
	protected String vcID = "";

	protected MediaThumbnail mt = null;

	public InboxMediaMapThumbnail(MediaThumbnail t, CollectionKey key) {
		super(new String[0]);

		mt = t;
		setCollectionKey(key);
	}


	public long getObjectID() {return 0;}

	public long getImageID() {
		long retVal = -1;
		try {
			// Any exception, including one from a null wrapped thumbnail, gives -1.
			retVal = mt.getImageID();
		} catch (Exception e) {
			retVal = -1;
		}
		return retVal;
	}

	public int getMediaType() {
		int retVal = 1;
		try {
			// Falls back to 1 when the call throws.
			retVal = mt.getMediaType();
		} catch (Exception e) {
			retVal = 1;
		}
		return retVal;
	}

	public boolean isMultiview() {return false;}
	public boolean isMultipage() {return false;}

	public String getInstitutionID() { return institutionID; }
	public String getCollectionID() { return collectionID; }
	public String getVCID() { return vcID; }
	public String toKeyString() {return CollectionKeyWrapper.toKeyString(this);}

	public void setCollectionKey(CollectionKey key) {
		// A null key leaves the earlier IDs unchanged rather than clearing them.
		if (key != null) {
			institutionID = key.getInstitutionID();
			collectionID = key.getCollectionID();
			vcID = key.getVCID();
		}
	}

	public ImageIcon getThumbnailImage() {
		ImageIcon retVal = null;
		try {
			// If the call throws, NO_IMAGE is returned. If it returns null without throwing, null
			// is returned.
			retVal = mt.getThumbnailImage();
		} catch (Exception e) {
			retVal = MedeConstants.NO_IMAGE;
		}
		return retVal;
	}
}
