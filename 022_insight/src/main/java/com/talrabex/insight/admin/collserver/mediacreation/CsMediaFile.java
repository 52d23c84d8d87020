package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.Debug;

/**
 * <p>The CsMediaFile class represents a record in the CS underlying media
 * table.
 */
public class CsMediaFile
	implements IndexedObject, DatabaseRecord
{
	// Collection server media ID
	protected long mediaID;

	// The parent CS object
	protected CollectionServer collectionServer;

	// resolution size
	protected int resolutionSize = 0;

	// Format -- ("JPEG" or "SID")
	protected String format = "JPEG";

	// The media type code of this file.
	protected int mediaType = 1;

	// The LPS imaging server ID
	protected int lpsId = 0;

	// Filename
	protected String filename = "";

	// Width
	protected int width = 0;

	// Height
	protected int height = 0;

	// The object key that this media file is associated with in
	// the CS media table.
	protected String objectKey = "";

	// The CS field ID that the media file is mapped to in the
	// CS object table.
	protected int mappingFieldId = 0;

    //Whether or not the media file is an MVI object
    protected boolean isMVI = false;

    //Whether or not the media file is an MPD object
    protected boolean isMPD = false;

	/**
	 * <p>Creates a new media file with the file information.
	 * @param collectionServer The parent collection server object.
	 * @param mediaID The media server ID.
	 * @param resolutionSize The media size.
	 * @param format The media format.
	 * @param mediaType The media type.
	 * @param lpsId The imaging server ID.
	 * @param filename The name of the file.
	 * @param width The width of the image in pixels.
	 * @param height The height of the image in pixels.
	 */
    public CsMediaFile(CollectionServer collectionServer, long mediaID,
    		int resolutionSize, String format, int mediaType,
			int lpsId, String filename, int width, int height)
	{
		///////////////////////////////////////////////////////////////
		// Set the media specific data.
		///////////////////////////////////////////////////////////////
		this.collectionServer = collectionServer;
		this.mediaID = mediaID;
		this.resolutionSize = resolutionSize;
		// A null format is stored as "", so later format comparisons never see null.
		this.format = ((format == null) ? "" : format);
		this.mediaType = mediaType;
		this.lpsId = lpsId;
		// A null filename likewise becomes "", which getName() then returns.
		this.filename = ((filename == null) ? "" : filename);
		this.width = width;
		this.height = height;
	}

    /**
     * Creates an object that represents an media file for a multi-image object
     * or a multipage document.
     * @param mviMediaID The id of the mvi media file.
     * @param collectionServer The Collection Server object the mvi media file belongs to.
     * @param isMVI Non-zero if the mediaObject is a mviObject.
     * @param isMPD Non-zero if the mediaObject is a mpdObject.
     */
    public CsMediaFile(long mviMediaID, CollectionServer collectionServer,
                        long isMVI, long isMPD)
    {
        // The MVI/MPD form leaves format "JPEG", type 1, filename "" and the key "" at their field
        // defaults.
        this.mediaID          = mviMediaID;
        this.collectionServer = collectionServer;

        // Any non-zero value counts as true.
        this.isMVI            = isMVI != 0;
		this.isMPD            = isMPD != 0;
    }

	/**
	 * <p>Returns a description of this media file.
	 * @return "ID - " followed by the index of this media file.
	 */
	public String toString()
	{
        // The description uses the id truncated to int by getIndex().
        return "ID - " + getIndex();
	}

	/**
     * <p>Overwritten to satisfy DatabaseRecord requirements.
     * @return The name of this media file as a String.
     */
    public String getName()
    {
        return filename;
    }

	/**
	 * <p>Set the key of the media object that this file is associated
	 * with.
	 * @param key The collection server object key.
	 * @param  mappingFieldId The CS object field that the media file is mapped to.
	 */
	public void setObjectKey(String key, int mappingFieldId)
	{
		// A null key is stored as "".
		objectKey = ((key == null) ? "" :key);
		this.mappingFieldId = mappingFieldId;
	}

	public int getIndex()
	{
		// Narrows the long id to int; ids above Integer.MAX_VALUE wrap around.
		return (int)mediaID;
	}

	/**
	 * Equality goes by mediaID alone; hashCode is not overridden to match.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof CsMediaFile)
		{
			return mediaID == ((CsMediaFile)obj).mediaID;
		}

		// For objects that are not a CsMediaFile, this falls back to identity.
		return super.equals(obj);
	}

    /**
     * Method to determine if this media file is for an mpd object (multipage document).
      * @return true if it is, false otherwise
     */
    public boolean isMPD()
    {
        return isMPD;
    }

    /**
     * Method to determine if this media file is for an mvi object (multi-image).
     * @return true if it is, false otherwise
     */
    public boolean isMVI()
    {
        return isMVI;
    }

	/**
	 * <p>Implemented in order to satisfy the requirements of DatabaseRecord.
     * @param obj Any object which implements DatabaseRecord.
	 */
	public boolean equalsRecord(DatabaseRecord obj)
	{
		if (obj instanceof CsMediaFile)
		{
			CsMediaFile mf = (CsMediaFile)obj;

			// A full field comparison. objectKey, mappingFieldId and the MVI/MPD flags are not
			// part of it.
			return mediaID == mf.mediaID
                	&& resolutionSize == mf.resolutionSize
                    && EditableDataObject.stringsAreEqual(format, mf.format)
                	&& mediaType == mf.mediaType
                	&& lpsId == mf.lpsId
					&& EditableDataObject.stringsAreEqual(filename, mf.filename)
                	&& width == mf.width
                	&& height == mf.height;
		}

		return false;
	}

    /**
	 * <p>Returns the media file ID -- used for unique representation.
	 * @return The media file ID.
	 */
	public long getMediaID()
	{
		return mediaID;
	}

	/**
	 * For debugging purposes
	 */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }
    /**
     * For debugging purposes
     */
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("CsMediaFile: " + msg, level);
    }
}
