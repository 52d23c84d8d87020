package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.SimpleDate;

import java.io.Serializable;

import javax.swing.ImageIcon;

 /**
 *  The class for an element in a MediaBatch
 */

public class MediaBatchElement
	implements IMediaBatchElement, Serializable
{

	static final long serialVersionUID = 6882273619517662392L;

//Static final Variables
	public static final int STATUS_NOT_STARTED = 0;
	public static final int PROCESSING = 1;
	public static final int PUBLISHING = 2;
	public static final int COMPLETE = 3;
	public static final int ERROR = 4;

//The class data members
	protected IMediaBatch batch;
	/**
	 * -1 means no ID has been assigned yet.
	 */
	protected long batchElementID = -1;
	protected int status = STATUS_NOT_STARTED;
	protected int processingSubStatus = 0;
	protected String srcFilepath = "";
	protected String srcFilename = "";
	/**
	 * -1 means no Media entry exists yet; linkingInfoIsComplete treats -1 as missing.
	 */
	protected long destMediaID = -1;
	protected String objectKey = "";
	/**
	 * The stored key and field ID hold the values from the last commit or load. isLinkModified
	 * compares the current values against them, and setLinkIdentifier(null) falls back to the
	 * stored key.
	 */
	protected String storedObjectKey = "";
	protected int storedObjectKeyFieldID = -1;
	protected int objectKeyFieldID = -1;
	protected SimpleDate processedTimestamp = null;
	protected SimpleDate lastPublishedTimestamp = null;
	/**
	 * Transient, so the thumbnail is not serialized and is null after deserialization until it is
	 * set again.
	 */
	protected transient ImageIcon thumbnailImage = null;

//Boolean keeping track of changes to this class for commits purposes
	private boolean modifiedSinceLastCommit = false;
	private boolean publishedSinceLastCommit = false;
	private boolean deleteRequested = false;   //flag informing this object that it's media has been deleted on the db side

	/**
	 *  The Constructor Initialises the object fields.
	 *
	 * @param  batch        The MediaBatch which this MediaBatchElement belongs to
	 * @param  srcFilepath  The path for this MediaBatchElement
	 * @param  srcFilename  The filename for this MediaBatchElement
	 */
	public MediaBatchElement(IMediaBatch batch, String srcFilepath, String srcFilename)
	{
		this.batch = batch;
		this.srcFilepath = srcFilepath;
		this.srcFilename = srcFilename;
		// The batch must not be null here; the new element takes its object key field from the
		// batch's mapping field.
		this.objectKeyFieldID = batch.getMappingFieldID();
		// A new element has never been stored, so it starts dirty and the next commit writes it.
		this.modifiedSinceLastCommit = true;
	}//end constructor


	/**
	 *  The loading Constructor Initialises the object fields.
	 *
	 * @param  batchElementID         The id which identifies the MediaBatchElement in the MediaBatch table
	 * @param  status                 The processing status of this MediaBatchElement
	 * @param  srcFilepath            The path for this MediaBatchElement
	 * @param  srcFilename            The filename for this MediaBatchElement
	 * @param  destMediaID            The id of the Media entry that was created by processing this MediaBatchElement
	 * @param  objectKeyFieldID       The id of the field for this MediaBatchElement object key
	 * @param  objectKey              The object key for this MediaBatchElement
	 * @param  processedTimestamp     The timestamp of when this Element was processed
	 * @param  lastPublishedTimestamp The timestamp of when this Element was last published
	 */
	public MediaBatchElement(long batchElementID, int status, String srcFilepath, String srcFilename, long destMediaID, 
			int objectKeyFieldID, String objectKey, SimpleDate processedTimestamp, SimpleDate lastPublishedTimestamp) 
	{
		this.batchElementID = batchElementID;
		this.status = status;
		this.srcFilepath = (srcFilepath == null) ? "" : srcFilepath;
		this.srcFilename = (srcFilename == null) ? "" : srcFilename;

		this.destMediaID = destMediaID;

		this.objectKeyFieldID = objectKeyFieldID;
		// The stored values start equal to the loaded ones, so a freshly loaded element does not
		// report a modified link.
		this.storedObjectKeyFieldID = objectKeyFieldID;
		
		this.objectKey = (objectKey == null) ? "" : objectKey;
		// The stored key is set from the already null-normalized key, so neither key is ever null
		// after loading.
		this.storedObjectKey = this.objectKey;

		this.processedTimestamp = processedTimestamp;
		this.lastPublishedTimestamp = lastPublishedTimestamp;
	}//end constructor


	/**
	 * Copies all field values of the given element into this one.
	 * 
	 * @param	element	The element to copy data from.
	 */
	public void copy(IMediaBatchElement element)
	{
		// Any other IMediaBatchElement implementation throws ClassCastException. References are
		// assigned as they are, so both elements share the same batch and SimpleDate objects. The
		// transient thumbnail is not copied.
		MediaBatchElement mbe = (MediaBatchElement) element;

		batch				= mbe.batch;
		batchElementID		= mbe.batchElementID;
		status				= mbe.status;
		processingSubStatus	= mbe.processingSubStatus;
		srcFilepath			= mbe.srcFilepath;
		srcFilename			= mbe.srcFilename;

		destMediaID					= mbe.destMediaID;
		objectKey					= mbe.objectKey;
		storedObjectKey				= mbe.storedObjectKey;
		storedObjectKeyFieldID		= mbe.storedObjectKeyFieldID;
		objectKeyFieldID			= mbe.objectKeyFieldID;
		processedTimestamp			= mbe.processedTimestamp;
		lastPublishedTimestamp		= mbe.lastPublishedTimestamp;
		
		// The dirty flags are copied too, so the copy commits exactly as the source would.
		modifiedSinceLastCommit		= mbe.modifiedSinceLastCommit;
		publishedSinceLastCommit	= mbe.publishedSinceLastCommit; 
		deleteRequested				= mbe.deleteRequested;
	}
	
	
	/**
	 *  Gets the destMediaID for this MediaBatchElement
	 *
	 * @return    The id of the Media that was created while procesing this MediaBatchElement
	 */
	public long getDestMediaID()
	{
		return destMediaID;
	}//End getDestMediaID


	/**
	 *  Sets the destMediaID for this MediaBatchElement
	 *
	 * @param  destMediaID  The id of the Media that was created while procesing this MediaBatchElement
	 */
	public void setDestMediaID(long destMediaID)
	{
		// The element is only flagged as dirty when the value actually changes.
		if(this.destMediaID != destMediaID)
			modifiedSinceLastCommit = true;
		this.destMediaID = destMediaID;
	}//End setDestMediaID


	/**
	 *  Gets the processing status of this MediaBatchElement
	 *
	 * @return    The processing status of this MediaBatchElement
	 */
	public int getStatus()
	{
		return status;
	}//End getStatus


	/**
	 *  Sets the processing status of this MediaBatchElement
	 *
	 * @param  status  The processing status of this MediaBatchElement
	 */
	public void setStatus(int status)
	{
		if(status != this.status)
			modifiedSinceLastCommit = true;
		this.status = status;
	}//End setStatus


	/**
	 *  Gets a thumbnail image to display
	 *
	 * @return    The thumbnailImage value
	 */
	public ImageIcon getThumbnailImage()
	{
		return thumbnailImage;
	}

	
	/**
	 *  Sets the thumbnailImage value
	 *
	 * @param  thumbnailImage  The value to set
	 */
	public void setThumbnailImage(ImageIcon thumbnailImage)
	{
		this.thumbnailImage = thumbnailImage;
	}


	/**
	 *  Gets the filename of this MediaBatchElement
	 *
	 * @return    The filename of this MediaBatchElement
	 */
	public String getSourceFilename()
	{
		return srcFilename;
	}//End getSourceFilename


	/**
	 *  Gets the object key for this MediaBatchElement
	 *
	 * @return    The object key for this MediaBatchElement
	 */
	public String getLinkIdentifier()
	{
		return objectKey;
	}//End getLinkIdentifier


	/**
	 *  Sets the object key for this MediaBatchElement
	 *
	 * @param  linkIdentifier  The object key for this MediaBatchElement
	 */
	public void setLinkIdentifier(String linkIdentifier)
	{
		// Passing null undoes an edit by restoring the last committed key. No flag is set here; a
		// changed key is still reported as dirty through isLinkModified.
		this.objectKey = linkIdentifier == null ? storedObjectKey : linkIdentifier;
	}//End setLinkIdentifier


	public String getSourceDirectory()
	{
		return srcFilepath;
	}//end getSourceDirectory


	/**
	 *  Gets the modifiedSinceLastCommit value
	 *
	 * @return    The modifiedSinceLastCommit value
	 */
	public boolean isModifiedSinceLastCommit()
	{
		// The element needs a commit if any of four things is true: a field changed, the link
		// differs from its stored value, a delete is pending, or it was published.
		return modifiedSinceLastCommit || isLinkModified() || deleteRequested || publishedSinceLastCommit;
	}


	/**
	 *  Sets the modifiedSinceLastCommit value
	 *
	 * @param  modifiedSinceLastCommit  The value to set
	 */
	public void setModifiedSinceLastCommit(boolean modifiedSinceLastCommit)
	{
		this.modifiedSinceLastCommit = modifiedSinceLastCommit;
		// Passing false acts as the commit point. The current key and field become the new stored
		// baseline, and the publish and delete flags are cleared. Passing true leaves all of these
		// untouched.
		if(!modifiedSinceLastCommit)
		{
			storedObjectKey = objectKey;
			storedObjectKeyFieldID = objectKeyFieldID;
			publishedSinceLastCommit = false;
			deleteRequested = false;
		}
	}


	/**
	 *  Gets the MediaBatch which this MediaBatchElement belongs to
	 *
	 * @return    The MediaBatch which this MediaBatchElement belongs to
	 */
	public IMediaBatch getMediaBatch()
	{
		return batch;
	}//End getMediaBatch


	/**
	 *  Sets the batch which this MediaBatchElement belongs to
	 *
	 * @param  batch  The batch for this MediaBatchElement
	 */
	public void setMediaBatch(IMediaBatch batch)
	{
		this.batch = batch;
	}//End setMediaBatch


	/**
	 *  Gets the batchElementID which identifies this MediaBatchElement
	 *
	 * @return    The MediaBatchElement id
	 */
	public long getBatchElementID()
	{
		return batchElementID;
	}//end getBatchElementID


	/**
	 *  Sets the batchElementID which identifies this MediaBatchElement
	 *
	 * @param  batchElementID  The id of this MediaBatchElement
	 */
	public void setBatchElementID(long batchElementID)
	{
		this.batchElementID = batchElementID;
	}//end setBatchElementID


	/**
	 *  Gets the objectKeyFieldID used for this MediaBatchElement
	 *
	 * @return    The objectKeyFieldID used for this MediaBatchElement
	 */
	public int getObjectKeyFieldID()
	{
		return objectKeyFieldID;
	}//end getObjectKeyFieldID


	/**
	 *  Sets the objectKeyFieldID used for this MediaBatchElement
	 *
	 * @param  objectKeyFieldID  The id of the field for this MediaBatchElement object key
	 */
	public void setObjectKeyFieldID(int objectKeyFieldID)
	{
		this.objectKeyFieldID = objectKeyFieldID;
	}//end setObjectKeyFieldID


	/**
	 * Restores objectKeyFieldID to the previous value.  This only works if the mediaBatch
	 * has not been commited yet.
	 */
	public void restoreObjectKeyFieldID()
	{
		// This only undoes a change made after the last setModifiedSinceLastCommit(false). After
		// that call, the stored value already equals the current one, so this does nothing.
		objectKeyFieldID = storedObjectKeyFieldID;
	}//end restoreObjectKeyFieldID


	/**
	 * Gets the SimpleDate corresponding to the last date that this object was published.
	 * If it has never been published, null is returned.
	 * 
	 * @return	The publishing date.
	 */
	public SimpleDate getLastPublishedTimestamp()
	{
		return lastPublishedTimestamp;
	}


	/**
	 * Sets the SimpleDate corresponding to the last date that this object was published.
	 * 
	 * @param	lastPublishedTimestamp	The publishing date.
	 */
	public void setLastPublishedTimestamp(SimpleDate lastPublishedTimestamp)
	{
		this.lastPublishedTimestamp = lastPublishedTimestamp;
	}


	/**
	 * Gets the SimpleDate corresponding to the date that the processing was completed.
	 * 
	 * @return	The processing date.
	 */
	public SimpleDate getProcessedTimestamp()
	{
		return processedTimestamp;
	}


	/**
	 * Sets the SimpleDate corresponding to the date that the processing was completed.
	 * 
	 * @param	processedTimestamp	The processing date.
	 */
	public void setProcessedTimestamp(SimpleDate processedTimestamp)
	{
		this.processedTimestamp = processedTimestamp;
	}


	/**
	 * Gets whether this object was published since the last commit.
	 * 
	 * @return	True if published, false if not.
	 */
	public boolean isPublishedSinceLastCommit()
	{
		return publishedSinceLastCommit;
	}


	/**
	 * Sets whether this object was published since the last commit.
	 * 
	 * @param publishedSinceLastCommit	True if published, false if not.
	 */
	public void setPublishedSinceLastCommit(boolean publishedSinceLastCommit)
	{
		this.publishedSinceLastCommit = publishedSinceLastCommit;
	}

	/**
	 * Gets whether the link identifier has been modified from its original value.
	 * 
	 * @return	True if it was modified, false otherwise.	 
	 */
	public boolean isLinkModified()
	{
		// objectKey must not be null here. The constructors and setLinkIdentifier only assign
		// non-null values, unless the value passed to the first constructor is null.
		return (!objectKey.equals(storedObjectKey) || objectKeyFieldID != storedObjectKeyFieldID);
	}


	/**
	 * Gets whether a deletion was requested for this object.  This will
	 * tell commit that this object has to be deleted from the mediabatch.
	 */
	public boolean isDeleteRequested()
	{
		return deleteRequested;
	}


	/**
	 * Sets whether a deletion was requested for this object.  This will
	 * tell commit that this object has to be deleted from the mediabatch.
	 */
	public void setDeleteRequested(boolean deleteRequested)
	{
		this.deleteRequested = deleteRequested;
	}


	/**
	 * Determines if this element has all the required data to be linked.
	 * 
	 * @return	True if linking info is complete, false otherwise.
	 */
	public boolean linkingInfoIsComplete()
	{
		// Linking is allowed only while the element is PROCESSING or COMPLETE. It also needs a
		// real media ID and field ID, not -1, and a non-empty key.
		return ((status == COMPLETE || status == PROCESSING) && 
				destMediaID != -1 && 
				objectKeyFieldID != -1 && 
				objectKey != null && !objectKey.equals(""));
	}


	/**
	 * Gets the sub status of what part of processing this element is currently doing.
	 * 
	 * @return	A constant signifying the processing sub status of this element.
	 */
	public int getProcessingSubStatus()
	{
		return processingSubStatus;
	}


	/**
	 * Sets the sub status of this element's processing.
	 * 
	 * @param 	processingSubStatus	A constant signifying the processing sub status of this element.
	 */
	public void setProcessingSubStatus(int processingSubStatus)
	{
		this.processingSubStatus = processingSubStatus;
	}


	/**
	 * Updates the book name for this element.
	 * 
	 * @param	srcFilename	The corrected book name.
	 */
	public void updateBookName(String srcFilename)
	{
		// The name only changes for book batches and non-null input, but the element is marked
		// dirty either way.
		if (batch.isBookBatch() && srcFilename != null)
			this.srcFilename = srcFilename;

		this.modifiedSinceLastCommit = true;
	}
}//end MediaBatchElement
