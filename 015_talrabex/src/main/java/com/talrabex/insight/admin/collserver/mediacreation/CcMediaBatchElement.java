package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;

/**
 * An abstract representation of an element of a media batch.
 *
 * @see com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatch
 */
public abstract class CcMediaBatchElement 
	implements IndexedObject, DatabaseRecord
{
	
	/** The status constant for not-processed. */
	public static final int NOT_PROCESSED = 0;
	
	/** The status constant for processed-success. */
	public static final int PROCESSED_SUCCESS = 1;
	
	/** The status constant for processed-error. */
	public static final int PROCESSED_ERROR = 2;
	
	/** The status constant for published. */
	public static final int PUBLISHED = 3;


	/** This method calls Debug.debugOut but prepends <code>CcMediaBatchElement:</code> to the front of the string. */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	} // !debugOut


	/** This method calls Debug.debugOut but prepends <code>CcMediaBatchElement:</code> to the front of the string. */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("CcMediaBatchElement: " + msg, level);
	} // !debugOut


	/** 
	 * Gets the string equivalent of the status field given an int.
	 * 
	 * @return the status string
	 */	
	public static String getStatusToString(int status) {
		// The values 0 to 3 map to labels, and any other value gives a fallback string.
		if (status ==  NOT_PROCESSED)   	return "PENDING";
		if (status ==  PROCESSED_SUCCESS)   return "PROCESSED-SUCCESS";
		if (status ==  PROCESSED_ERROR)   	return "PROCESSED-ERROR";
		if (status ==  PUBLISHED)   		return "PUBLISHED";
		
		return "STATUS UKNOWN";
	} // !getStatusToString
	
	/**
	 * The internal ID for the batch element.
	 *	<b>IMPORTANT:</b> this assumes that the ID is actually an integer.  If the ID ever goes
	 * 	above an int then you will need to chang all references to the batchElementID to long!
	 */
	protected long batchElementID = -1;
	
	
	/**The batch object that this element belongs to*/
	protected CcMediaBatch batch;


	/** The status of this batchElement. */	
	protected int status = NOT_PROCESSED;


	/**
	 * The filepath to the source media for this batchElement.
	 */
	protected String srcFilepath = "";


	/**
	 * The file name of the source media for this batchElement.
	 */
	protected String srcFilename = "";
	
	
	/** 
	 * The cached full path to the source file.
	 */
	protected String fullSrcFilepath = null;
	
	
	/**
	 * If processed by insight, the ID to the created media.
	 */
	protected long destMediaID = -1;
	
	/**
	 * The key value of the linked object.
	 */
	protected String objectKey = "";
	
	
	/**
	 * The field ID to use for mapping.
	 */
	protected int objectKeyFieldID = -1;

	
    /**
	 * The timestamp value of when this media was last processed by insight.
	 */
	protected String processedTimestamp = "";
	
	
	/**
	 * The timestamp value of when this media was last published to the web
	 * server by insight.
	 */
	protected String lastPublishedTimestamp = "";


	/**
	 * Creates a <code>BatchElement</code> object given the parameters.
	 *
	 * @param batch the parent batch.
	 * @param batchElementID the ID for this element.
	 * @param status the status of this element.
	 * @param srcFilepath the path to the source media.
	 * @param srcFilename the name of the source media.
	 * @param destMediaID if insight has processed this media, this should equal the created Media ID
	 */
	public CcMediaBatchElement(
		CcMediaBatch batch,
		long batchElementID, 
		int status, 
		String srcFilepath, 
		String srcFilename, 
		long destMediaID,
		int objectKeyFieldID,
		String objectKey,
		String processedTimestamp,
		String lastPublishedTimestamp) 
	{
		this.batch = batch;
		this.batchElementID = batchElementID;
		this.status = status;
		// Trailing slashes are removed from the directory and leading slashes from the name, so
		// getFullSrcFilepath joins them with a single separator.
		this.srcFilepath = (srcFilepath == null) ? "" : InsightUtilities.rightTrimSlashes(srcFilepath);
		this.srcFilename = (srcFilename == null) ? "" : InsightUtilities.leftTrimSlashes(srcFilename);
		this.destMediaID = destMediaID;
		this.objectKeyFieldID = objectKeyFieldID;
		// Unlike the other strings, objectKey is stored as given, so it may be null.
		this.objectKey = objectKey;
		this.processedTimestamp = (processedTimestamp == null) ? "" : processedTimestamp;
		this.lastPublishedTimestamp = (lastPublishedTimestamp == null) ? "" : lastPublishedTimestamp;
	} // !BatchElement constructor


	/**
	 * Creates a <code>BatchElement</code> based upon a process list item.
	 *
	 * @param item the process list item to use as the basis for creating the BatchElement.
	 */
	public CcMediaBatchElement(CcMediaBatchProcessListItem item)
	{
		// A null item leaves the field defaults, and batch stays null, so getBatchID() would throw
		// on such an element.
		if (item != null) {
			this.batch = item.getBatch();
			this.batchElementID = item.getBatchElementID();
			this.status = item.getBatchElementStatus();
			// This path does not replace null with an empty string, so it relies on the item
			// returning values that are not null.
			this.srcFilepath = InsightUtilities.rightTrimSlashes(item.getSourceFileItem().getFileParent());
			this.srcFilename = InsightUtilities.leftTrimSlashes(item.getSourceFileItem().getFileName());
			this.destMediaID = item.getDestMediaID();
			// The field ID is taken from the batch's current mapping field, not from the item.
			this.objectKeyFieldID = item.getBatch().getMappingFieldID();
			this.objectKey = item.getObjectLinkItem().getObjectLink();
	 		this.processedTimestamp = item.getProcessedTimestamp();
	 		this.lastPublishedTimestamp = item.getLastPublishedTimestamp();
		}
	} // !BatchElement constructor


	public void setBatchElementID(long batchElementID) {
		this.batchElementID = batchElementID;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSrcFilepath(String srcFilepath) {
		// These setters store values as given, without trimming slashes, and clear the cached
		// fullSrcFilepath.
		this.srcFilepath = srcFilepath;
		fullSrcFilepath = null;
	}

	public void setSrcFilename(String srcFilename) {
		this.srcFilename = srcFilename;
		fullSrcFilepath = null;
	}

	public void setDestMediaID(long destMediaID) {
		this.destMediaID = destMediaID;
	}

	public void setObjectKeyFieldID(int objectKeyFieldID) {
		this.objectKeyFieldID = objectKeyFieldID;
	}

	public void setObjectKey(String objectKey) {
		this.objectKey = objectKey;
	}

	public void setProcessedTimestamp(String processedTimestamp) {
		this.processedTimestamp = processedTimestamp;
	}

	public void setLastPublishedTimestamp(String lastPublishedTimestamp) {
		this.lastPublishedTimestamp = lastPublishedTimestamp;
	}
	

	/**
	 * Gets the batch ID of this <code>BatchElement</code> object.
	 *
	 * @return the batch ID.
	 */
	public int getBatchID() {
		return batch.getBatchID();
	} // !getBatchID


	/**
	 * Gets the batch  of this <code>BatchElement</code> object.
	 *
	 * @return the batch.
	 */
	public CcMediaBatch getBatch() {
		return batch;
	} // !getBatch


	/**
	 * Gets the batchElement ID of this <code>BatchElement</code> object.
	 *
	 * @return the batchElement ID.
	 */
	public long getBatchElementID() {
		return batchElementID;
	} // !getBatchElementID


	/**
	 * Gets the status of this <code>BatchElement</code> object.
	 *
	 * @return the status.
	 */
	public int getStatus() {
		return status;
	} // !getStatus


	/**
	 * Gets the source file path of this <code>BatchElement</code> object.
	 *
	 * @return the source file path.
	 */
	public String getSrcFilepath() {
		return srcFilepath;
	} // !getSrcFilepath


	/**
	 * Gets the source file name of this <code>BatchElement</code> object.
	 *
	 * @return the source file name.
	 */
	public String getSrcFilename() {
		return srcFilename;
	} // !getSrcFilename


	/**
	 * Gets the DestMedia ID of this <code>BatchElement</code> object.
	 *
	 * @return the DestMedia ID.
	 */
	public long getDestMediaID() {
		return destMediaID;
	} // !getDestMediaID


	/**
	 * Gets the object key definition field's ID.
	 *
	 * @return the object key definition field's ID.
	 */
	public int getObjectKeyFieldID() {
		return objectKeyFieldID;
	} // !getObjectKeyFieldID


	/**
	 * Gets the this media's linked object's key value.
	 *
	 * @return the this media's linked object's key value.
	 */
	public String getObjectKey() {
		return objectKey;
	} // !getObjectKey
	

	/**
	 * Gets the timestamp value of when this media was last processed by Insight.
	 *
	 * @return the timestamp value of when this media was last processed by Insight.
	 */
	public String getProcessedTimestamp() {
		return processedTimestamp;
	} // !getProcessedTimestamp
	

	/**
	 * Gets the timestamp value of when this media was last published by Insight.
	 *
	 * @return the timestamp value of when this media was last published by Insight.
	 */
	public String getLastPublishedTimestamp() {
		return lastPublishedTimestamp;
	} // !getLastPublishedTimestamp


	/** 
	 * Gets the full path to the file.
	 * 
	 * @return full path to the source file.
	 */
	public String getFullSrcFilepath() {
		// The path is cached after it is first built; the setters of the path and name empty the
		// cache.
		if (fullSrcFilepath == null || fullSrcFilepath.length() == 0) {
			// For example, "C:/img" and "a.tif" give "C:/img" + File.separator + "a.tif".
			fullSrcFilepath = getSrcFilepath() + File.separator + getSrcFilename();
		}
		
		return fullSrcFilepath;
	} // !getFullSrcFilepath


	/**
	 * Checks for equality between objects.
	 */
	public boolean equals(Object ob)
	{
		// Any DatabaseRecord is compared by ID, and records of other types are never equal.
		// hashCode is based on the element ID to match.
		if (ob instanceof DatabaseRecord) {
			return equalsRecord((DatabaseRecord)ob);
		} else {
			return super.equals(ob);	
		}
	} // !equals


	/**
	 * Returns a hash code consistent with equals.
	 */
	public int hashCode()
	{
		return (int)(batchElementID ^ (batchElementID >>> 32));
	} // !hashCode


	/**
	 * Returns the ID of the element as an int.
	 * <b>IMPORTANT:</b> this assumes that the ID is actually an integer.  If the ID ever goes
	 * 	above an int then you will need to chang all references to the batchElementID to long!
	 *
	 * @return the ID.
	 */
	public int getIndex() {
		// The cast drops the high 32 bits, so IDs above Integer.MAX_VALUE wrap around to wrong or
		// negative indexes.
		return (int)getBatchElementID();
	} // !getIndex


	/**
	 * Checks the <code>BatchElement</code> object against another database record.
	 *
	 * @param record the record to check against.
	 *
	 * @return whether or not the record and the batchElementID are equal.
	 */
	public boolean equalsRecord(DatabaseRecord record) {
		if (record instanceof CcMediaBatchElement) {
			// The element ID and the batch ID must both match; new elements with ID -1 in the same
			// batch all count as equal.
			return ((getBatchElementID() == ((CcMediaBatchElement)record).getBatchElementID()) &&
					(getBatchID() == ((CcMediaBatchElement)record).getBatchID()));
		} else {
			return false;	
		}
	} // !equalsRecord
} // !BatchElement
