/*
 * Holds one medium of the object/media mapping: its image ID, media type, URL, filename and owning
 * media batch. Equality, ordering and index are all derived from the image ID.
 */
package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatch;
import com.talrabex.insight.server.Debug;

/**
*  Record for a single medium in the object/media mapping.
*/
public class CcMediaRecord implements DatabaseRecord, Comparable
{
	public static void debugOut(String mess)
	{
		debugOut(mess, Debug.MEDIUM);
	}

	public static void debugOut(String mess, int debugLevel)
	{
		Debug.debugOut("CcMediaRecord: " + mess, debugLevel);
	}


	protected long imageID = 0L;

	/**
	 * Type 1 is the only type for which the thumbnail menu enables viewing a larger image.
	 */
	protected int mediaType = 1;
	protected String imageUrl = "";
	protected String imageFilename = "";
	protected CcMediaBatch mediaBatch = null;

	public CcMediaRecord(long imageID)
	{
		this.imageID = imageID;
	}

	public long getImageID() { return imageID; }

	public int getMediaType() { return mediaType; }
	public String getImageUrl() { return imageUrl; }
	public String getImageFilename() { return imageFilename; }
	public CcMediaBatch getMediaBatch() { return mediaBatch; }

	public boolean isRecordComplete()
	{
		// Media type and batch play no part here; both strings must be non-null and non-empty.
		return ((imageUrl != null) && (imageUrl.length() > 0)
				&& (imageFilename != null) && (imageFilename.length() > 0));
	}

	public void setMediaType(int mediaType) { this.mediaType = mediaType; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public void setImageFilename(String imageFilename) { this.imageFilename = imageFilename; }
	public void setMediaBatch(CcMediaBatch mediaBatch) { this.mediaBatch = mediaBatch; }


	// DatabaseRecord interface methods.
	public boolean equals(Object obj)
	{
		if (obj instanceof DatabaseRecord)
		{
			return equalsRecord((DatabaseRecord)obj);
		}
		return super.equals(obj);
	}

	public int compareTo(Object obj)
	{
		if (obj instanceof CcMediaRecord)
		{
			// Compares text, not numbers, so ImageRecord-10 sorts before ImageRecord-9.
			return getComparableValue().compareTo(((CcMediaRecord)obj).getComparableValue());
		}
		// Any other argument is cast to CcObjectRecord, so an argument of a third type throws
		// ClassCastException.
		return getComparableValue().compareTo(((CcObjectRecord)obj).getComparableValue());
	}

	public String getComparableValue()
	{
		return "ImageRecord-" + getImageID();
	}
	public int getIndex()
	{
		// Narrowing cast: an ID of 2^32 + 5 becomes 5.
		return (int)imageID;
	}
	public boolean equalsRecord(DatabaseRecord obj)
	{
		if (obj instanceof CcMediaRecord)
		{
			CcMediaRecord mediaRecord = (CcMediaRecord)obj;

			// Only IDs are compared, so records with different URLs or filenames are still equal.
			return (getImageID() == mediaRecord.getImageID());
		}
		return false;
	}

}
