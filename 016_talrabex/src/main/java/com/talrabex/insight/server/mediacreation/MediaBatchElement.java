/*
 * Describes one source file in a batch: its processing status, its destination media ID and its
 * link, which is an object key plus a key field ID. It also keeps the key and field ID as of the
 * last commit. isLinkModified compares the current pair with that stored pair, and
 * isModifiedSinceLastCommit combines the result with the explicit dirty, publish and delete flags.
 * Calling setModifiedSinceLastCommit(false) is the commit point: it copies the current link into
 * the stored pair and clears the publish and delete flags. The thumbnail is transient, so it is
 * null after deserialization.
 */
package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.SimpleDate;

import java.io.Serializable;

import javax.swing.ImageIcon;

public class MediaBatchElement implements IMediaBatchElement, Serializable{
	static final long serialVersionUID = 6882273619517662392L;

	/**
	 * Values kept in status; linkingInfoIsComplete accepts only COMPLETE or PROCESSING.
	 */
	public static final int STATUS_NOT_STARTED = 0;
	public static final int PROCESSING = 1;
	public static final int PUBLISHING = 2;
	public static final int COMPLETE = 3;
	public static final int ERROR = 4;

	protected IMediaBatch batch;

	protected long batchElementID = -1;
	protected int status = 0;
	protected int processingSubStatus = 0;
	protected String srcFilepath = "";
	protected String srcFilename = "";
	protected long destMediaID = -1;
	/**
	 * objectKey and objectKeyFieldID hold the current link; the two stored fields hold the link as
	 * of the last commit.
	 */
	protected String objectKey = "";
	protected String storedObjectKey = "";
	protected int storedObjectKeyFieldID = -1;
	protected int objectKeyFieldID = -1;
	protected SimpleDate processedTimestamp = null;
	protected SimpleDate lastPublishedTimestamp = null;
	protected transient ImageIcon thumbnailImage = null;
	private boolean modifiedSinceLastCommit = false;
	private boolean publishedSinceLastCommit = false;
	private boolean deleteRequested = false;


	/**
	 * A new element takes its key field ID from the batch, so a null batch throws
	 * NullPointerException. The stored field ID stays -1, so any other batch value already counts
	 * as a link change.
	 */
	public MediaBatchElement(IMediaBatch batch, String srcFilepath, String srcFilename){

		this.batch = batch;
		this.srcFilepath = srcFilepath;
		this.srcFilename = srcFilename;

		objectKeyFieldID = batch.getMappingFieldID();

		modifiedSinceLastCommit = true;
	}

	/**
	 * Stored link values start equal to the current ones, so isLinkModified is false. The batch
	 * stays null until setMediaBatch or copy sets it.
	 */
	public MediaBatchElement(long batchElementID, int status, String srcFilepath, String srcFilename,
				long destMediaID, int objectKeyFieldID, String objectKey, SimpleDate processedTimestamp, SimpleDate lastPublishedTimestamp){

		this.batchElementID = batchElementID;
		this.status = status;
		this.srcFilepath = (srcFilepath == null) ? "" : srcFilepath;
		this.srcFilename = (srcFilename == null) ? "" : srcFilename;
		this.destMediaID = destMediaID;
		this.objectKeyFieldID = objectKeyFieldID;
		storedObjectKeyFieldID = objectKeyFieldID;
		this.objectKey = (objectKey == null) ? "" : objectKey;
		storedObjectKey = this.objectKey;
		this.processedTimestamp = processedTimestamp;
		this.lastPublishedTimestamp = lastPublishedTimestamp;
	}


	/**
	 * A source that is not a MediaBatchElement throws ClassCastException. The batch and timestamp
	 * references are shared rather than duplicated, and the thumbnail is not copied.
	 */
	public void copy(IMediaBatchElement sourceElement){

		MediaBatchElement copySource = (MediaBatchElement)sourceElement;
		this.batch = copySource.batch;
		this.batchElementID = copySource.batchElementID;
		this.status = copySource.status;
		this.processingSubStatus = copySource.processingSubStatus;
		this.srcFilepath = copySource.srcFilepath;
		this.srcFilename = copySource.srcFilename;
		this.destMediaID = copySource.destMediaID;
		this.objectKey = copySource.objectKey;
		this.storedObjectKey = copySource.storedObjectKey;
		this.storedObjectKeyFieldID = copySource.storedObjectKeyFieldID;
		this.objectKeyFieldID = copySource.objectKeyFieldID;
		this.processedTimestamp = copySource.processedTimestamp;
		this.lastPublishedTimestamp = copySource.lastPublishedTimestamp;
		this.modifiedSinceLastCommit = copySource.modifiedSinceLastCommit;
		this.publishedSinceLastCommit = copySource.publishedSinceLastCommit;
		this.deleteRequested = copySource.deleteRequested;
	}

	public long getDestMediaID(){

		return destMediaID;
	}


	public void setDestMediaID(long destMediaID){

		// Assigning the same media ID does not mark the element dirty.
		if(this.destMediaID != destMediaID){

			modifiedSinceLastCommit = true;

		}

		this.destMediaID = destMediaID;
	}


	public int getStatus(){

		return status;
	}


	public void setStatus(int status){

		if(status != this.status){

			modifiedSinceLastCommit = true;

		}
		this.status = status;
	}


	public ImageIcon getThumbnailImage(){

		return thumbnailImage;
	}


	public void setThumbnailImage(ImageIcon thumbnailImage){

		this.thumbnailImage = thumbnailImage;
	}


	public String getSourceFilename(){

		return srcFilename;
	}


	public String getLinkIdentifier(){

		return objectKey;
	}


	public void setLinkIdentifier(String objectKey){

		// Null restores the stored key, which undoes an uncommitted key change. No flag is set
		// here because isLinkModified detects key changes.
		if(objectKey == null){

			objectKey = storedObjectKey;

		}
		this.objectKey = objectKey;
	}


	public String getSourceDirectory(){

		return srcFilepath;
	}


	public boolean isModifiedSinceLastCommit(){

		// Example: after a commit the current and stored key are both "A". setLinkIdentifier("B")
		// makes this true, and setLinkIdentifier(null) brings back "A" and makes it false again,
		// unless another flag is set.
		return (modifiedSinceLastCommit || isLinkModified() || deleteRequested || publishedSinceLastCommit);
	}


	public void setModifiedSinceLastCommit(boolean modifiedSinceLastCommit){

		this.modifiedSinceLastCommit = modifiedSinceLastCommit;

		// Only false is a commit. Passing true keeps the stored link, so later comparisons still
		// refer to the last commit.
		if(!modifiedSinceLastCommit){

			storedObjectKey = objectKey;
			storedObjectKeyFieldID = objectKeyFieldID;
			publishedSinceLastCommit = false;
			deleteRequested = false;

		}
	}


	public IMediaBatch getMediaBatch(){

		return batch;
	}


	public void setMediaBatch(IMediaBatch batch){

		this.batch = batch;
	}


	public long getBatchElementID(){

		return batchElementID;
	}


	public void setBatchElementID(long batchElementId){

		this.batchElementID = batchElementId;
	}


	public int getObjectKeyFieldID(){

		return objectKeyFieldID;
	}


	/**
	 * Sets no flag; the change shows up through isLinkModified. MediaBatch.setMappingFieldID
	 * pushes its value to every element through this method.
	 */
	public void setObjectKeyFieldID(int objectKeyFieldID){

		this.objectKeyFieldID = objectKeyFieldID;
	}


	/**
	 * Undoes an uncommitted field ID change by taking the value from the last commit.
	 */
	public void restoreObjectKeyFieldID(){

		objectKeyFieldID = storedObjectKeyFieldID;
	}


	public SimpleDate getLastPublishedTimestamp(){

		return lastPublishedTimestamp;
	}

	public void setLastPublishedTimestamp(SimpleDate timestamp){

		lastPublishedTimestamp = timestamp;
	}


	public SimpleDate getProcessedTimestamp(){

		return processedTimestamp;
	}

	public void setProcessedTimestamp(SimpleDate timestamp){

		processedTimestamp = timestamp;
	}


	public boolean isPublishedSinceLastCommit(){

		return publishedSinceLastCommit;
	}


	public void setPublishedSinceLastCommit(boolean publishedSinceLastCommit){

		this.publishedSinceLastCommit = publishedSinceLastCommit;
	}


	public boolean isLinkModified(){

		return !objectKey.equals(storedObjectKey) || objectKeyFieldID != storedObjectKeyFieldID;
	}


	public boolean isDeleteRequested(){

		return deleteRequested;
	}


	public void setDeleteRequested(boolean deleteRequested){

		this.deleteRequested = deleteRequested;
	}


	public boolean linkingInfoIsComplete(){

		// Needs status COMPLETE or PROCESSING, a media ID and key field ID other than -1, and a
		// non-empty key. For example, status ERROR or destMediaID -1 gives false.
		boolean rc = (status == COMPLETE || status == PROCESSING) && destMediaID != -1 &&
					objectKeyFieldID != -1 && objectKey != null && !objectKey.equals("");
		return rc;
	}

	public int getProcessingSubStatus(){
		return this.processingSubStatus;
	}

	public void setProcessingSubStatus(int processingSubStatus){
		this.processingSubStatus = processingSubStatus;
	}
}
