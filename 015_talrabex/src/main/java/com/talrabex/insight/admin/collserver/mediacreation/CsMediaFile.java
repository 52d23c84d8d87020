package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.server.Debug;

/**
 * Represents a reference to an individual object in either a image, audio, video
 * or QTVR collection.
 */
public class CsMediaFile implements IndexedObject, DatabaseRecord
{

    protected long mediaID;
    protected Collection collection;

    /**
     * These defaults apply only to the MVI/MPD constructor: type 1, format "JPEG", and empty
     * names.
     */
    protected int resolutionSize = 0;
    protected String format = "JPEG";
    protected int mediaType = 1;
    protected int lpsId = 0;
    protected String filename = "";
    protected int width = 0;
    protected int height = 0;

    protected String objectKey = "";
    protected int mappingFieldId = 0;

    protected boolean isMVI = false;
    protected boolean isMPD = false;

    /**
     * Constructs a CsMediaFile that only records whether it has an MVI and an MPD.
     *
     * @param mediaID long -- the ID of the media file
     * @param colctn Collection -- the CsCollection this media file belongs to
     * @param isMVI long -- 0 is has no mvi, anything else is true
     * @param isMPD long -- 0 is has no mpd, anything else is true
     */
    public CsMediaFile(long mediaID, Collection colctn, long isMVI, long isMPD) 
    {
        this.mediaID = mediaID;
        this.collection = colctn;
        // Any nonzero value counts as true, for example 2 or -1.
        this.isMVI = isMVI == 0 ? false: true;
        this.isMPD = isMPD == 0 ? false: true;
    }

    /**
     * Constructs a CsMediaFile with its file attributes.
     */
    public CsMediaFile(Collection col, long mediaID, int resolutionSize, String format,
                       int mediaType, int lpsID, String filename, int width, int height) {

        this.collection = col;
        this.mediaID = mediaID;
        this.resolutionSize = resolutionSize;
        // A null format or filename is stored as "", so equalsRecord and getName never see null
        // from this constructor.
        this.format = format != null ? format : "";
        this.mediaType = mediaType;
        this.lpsId = lpsID;
        this.filename = filename != null ? filename : "";
        this.width = width;
        this.height = height;
    }

    /**
     * Returns a String representation of this object.
     */
    public String toString()
    {
      return "ID - " + getIndex();
    }

    /**
     * Returns the media File name.  (file name in CS)
     */
    public String getName()
    {
        return filename;
    }

    /**
     * Sets the object key for this media file.
     *
     * @param keyValue String -- the value of the db key field
     * @param fieldId int -- the database id of the key field
     */
    public void setObjectKey(String keyValue, int fieldId)
    {
        // A null key is stored as "".
        objectKey = keyValue != null ? keyValue : "";
        mappingFieldId = fieldId;
    }

    /**
     * Returns the ID of this CSMediaFile.
     */
    public int getIndex()
    {
        // The long ID is cast to int, so IDs above Integer.MAX_VALUE wrap around.
        return (int)mediaID;
    }

    /**
     * Compares this media file to another media file.
     */
    public boolean equals(Object o)
    {
        // Identity is the media ID alone. Two files with the same ID but different attributes are
        // equal here.
        if(o instanceof CsMediaFile) {
            CsMediaFile csmf = (CsMediaFile)o;
            return this.mediaID == csmf.mediaID;
        }

        return super.equals(o);
    }

    /**
     * Returns if this CsMediaFile has an MVI or not.
     */
    public boolean isMVI()
    {
        return isMVI;
    }

    /**
     * Returns if this CsMediaFile has an MPD or not.
     */
    public boolean isMPD()
    {
        return isMPD;
    }
    
    /**
     * Unlike equals, this compares the stored file attributes: ID, size, format, type, LPS id,
     * filename, width and height. It does not compare collection, object key or the MVI/MPD flags.
     * A non-CsMediaFile returns false.
     */
    public boolean equalsRecord(DatabaseRecord dr) {
        
        if(dr instanceof CsMediaFile) {
            CsMediaFile csmf = (CsMediaFile)dr;
            if(this.mediaID == csmf.mediaID
              && this.resolutionSize == csmf.resolutionSize
              && EditableDataObject.stringsAreEqual(this.format, csmf.format) 
              && this.mediaType == csmf.mediaType
              && this.lpsId == csmf.lpsId
              && EditableDataObject.stringsAreEqual(this.filename, csmf.filename)
              && this.width == csmf.width
              && this.height == csmf.height) {
                return true;
            }
        }
        return false;
    }

    public long getMediaID() {
        return mediaID;
    }


    //**************   DEBUG OUTPUT METHODS FOR THIS CLASS  ***************//

	/**
	 * Calls the main debug out method (the one below),
	 * with a default log level.
	 *
	 * @param msg String -- the message to be emitted
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Standard debug output message method.  Prepends the
	 * class name to the passed in String.
	 *
	 * @param msg String -- the message to be emitted
	 * @param debugLevel int -- the debug level to use for this message
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		String outStr = "CsMediaFile: ";
		outStr += msg;
		Debug.debugOut(outStr, debugLevel);
	}


}
