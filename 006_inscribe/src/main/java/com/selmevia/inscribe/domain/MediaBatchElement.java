/*
 * Records one source file within a MediaBatch: its path and name, its parent and object key, its
 * status, its processing and publishing times, its linked Media, flags about its state since the
 * last commit, and fields for checksum and cloud upload. The two short constructors describe a
 * newly found file, which has no id (-1) and is flagged as modified. The long constructors rebuild
 * an element that is already stored; they turn a null path, name or object key into "" and leave
 * every flag false. MediaBatch finds elements by srcFileName, and optionally by elementType as
 * well.
 */
package com.selmevia.inscribe.domain;

import com.talrabex.insight.server.SimpleDate;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "mediaBatchElement" )
public class MediaBatchElement implements MediaBatchElementConstants, Serializable
{
    /**
     * The id is -1 until one is assigned, and toString prints it.
     */
    private long batchElementId = -1;
    private int elementStatus = 0;
    private String srcFilePath;
    private String srcFileName;
    /**
     * -1 for parentElementId and objectKeyFieldId means no value has been given.
     */
    private int parentElementId = -1;
    private int objectKeyFieldId = -1;
    private String objectKey;
    private SimpleDate processedTime;
    private SimpleDate lastPublishedTime;
    private Media media;
    private String thumbnailUrl;
    /**
     * All three flags start false; only the path/name constructors set modifiedSinceLastCommit to
     * true.
     */
    private boolean modifiedSinceLastCommit = false;
    private boolean publishedSinceLastCommit = false;
    private boolean deleteRequested = false;
    private String elementType;
    /**
     * The checksum and both cloud times are kept as plain strings, and nothing here parses or
     * checks them.
     */
    private String crc32c;
    private String googleCloudUploadTime;
    private String googleCloudLastCheckTime;
    private int googleCloudStatus = 0;

    public MediaBatchElement()
    {
    }

    /**
     * The path comes before the name. elementType stays null, so
     * MediaBatch.getBatchElementByName(fileName, type) skips this element, and only the
     * single-argument lookup can find it.
     */
    public MediaBatchElement(String srcFilepath, String srcFilename)
    {
        this.srcFileName = srcFilename;
        this.srcFilePath = srcFilepath;
        this.modifiedSinceLastCommit = true;
    }

    public MediaBatchElement(String srcFilepath, String srcFilename, int parentElementId)
    {
        this.srcFileName = srcFilename;
        this.srcFilePath = srcFilepath;
        this.parentElementId = parentElementId;
        this.modifiedSinceLastCommit = true;
    }

    /**
     * A null path, name or object key becomes "", so MediaBatch's srcFileName.equals lookup does
     * not throw on elements built here. The two timestamps are stored as given and may be null.
     */
    public MediaBatchElement(long batchElementId, int status, String srcFilePath,
                             String srcFileName, int parentElementId, int objectKeyFieldId,
                             String objectKey, SimpleDate processedTimestamp,
                             SimpleDate lastPublishedTimestamp)
    {
        this.batchElementId = batchElementId;
        this.elementStatus = status;
        this.srcFilePath = srcFilePath == null ? "" : srcFilePath;
        this.srcFileName = srcFileName == null ? "" : srcFileName;
        this.parentElementId = parentElementId;
        this.objectKeyFieldId = objectKeyFieldId;
        this.objectKey = objectKey == null ? "" : objectKey;
        this.processedTime = processedTimestamp;
        this.lastPublishedTime = lastPublishedTimestamp;
    }

    /**
     * This delegates first and then sets elementType, which the nine-argument form leaves null.
     */
    public MediaBatchElement(long batchElementId, String elementType, int status, String srcFilePath,
                             String srcFileName, int parentElementId, int objectKeyFieldId,
                             String objectKey, SimpleDate processedTimestamp,
                             SimpleDate lastPublishedTimestamp)
    {
        this(batchElementId, status, srcFilePath, srcFileName, parentElementId, objectKeyFieldId, objectKey,
             processedTimestamp, lastPublishedTimestamp);
        this.elementType = elementType;
    }

    public long getBatchElementId()
    {
        return batchElementId;
    }

    public void setBatchElementId(long batchElementId)
    {
        this.batchElementId = batchElementId;
    }

    public int getElementStatus()
    {
        return elementStatus;
    }

    public void setElementStatus(int status)
    {
        this.elementStatus = status;
    }

    public String getSrcFilePath()
    {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath)
    {
        this.srcFilePath = srcFilePath;
    }

    public String getSrcFileName()
    {
        return srcFileName;
    }

    /**
     * A null name set here makes MediaBatch.getBatchElementByName throw NullPointerException when
     * the scan reaches this element.
     */
    public void setSrcFileName(String srcFileName)
    {
        this.srcFileName = srcFileName;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isModifiedSinceLastCommit()
    {
        return modifiedSinceLastCommit;
    }

    public void setModifiedSinceLastCommit(boolean modifiedSinceLastCommit)
    {
        this.modifiedSinceLastCommit = modifiedSinceLastCommit;
    }

    public boolean isPublishedSinceLastCommit()
    {
        return publishedSinceLastCommit;
    }

    public void setPublishedSinceLastCommit(boolean publishedSinceLastCommit)
    {
        this.publishedSinceLastCommit = publishedSinceLastCommit;
    }

    public boolean isDeleteRequested()
    {
        return deleteRequested;
    }

    public void setDeleteRequested(boolean deleteRequested)
    {
        this.deleteRequested = deleteRequested;
    }

    public int getObjectKeyFieldId()
    {
        return objectKeyFieldId;
    }

    public void setObjectKeyFieldId(int objectKeyFieldId)
    {
        this.objectKeyFieldId = objectKeyFieldId;
    }

    public String getObjectKey()
    {
        return objectKey;
    }

    public void setObjectKey(String objectKey)
    {
        this.objectKey = objectKey;
    }

    public SimpleDate getProcessedTime()
    {
        return processedTime;
    }

    public void setProcessedTime(SimpleDate processedTime)
    {
        this.processedTime = processedTime;
    }

    public SimpleDate getLastPublishedTime()
    {
        return lastPublishedTime;
    }

    public void setLastPublishedTime(SimpleDate lastPublishedTime)
    {
        this.lastPublishedTime = lastPublishedTime;
    }

    public Media getMedia()
    {
        return media;
    }

    public void setMedia(Media media)
    {
        this.media = media;
    }

    /**
     * The result is -1 when no Media is attached, which matches the -1 convention for unset ids in
     * this class.
     */
    public long getMediaId()
    {
        if (media != null)
        {
            return media.getMediaId();
        }

        return -1;
    }

    @Override
    public String toString()
    {
        // For example, id 12 and name "scan.tif" give "BatchElement[12] scan.tif", and an unsaved
        // element shows "[-1]".
        return new StringBuilder().append("BatchElement[").append(batchElementId).append("]").append(" ").append(getSrcFileName()).toString();
    }

    public int getParentElementId()
    {
        return parentElementId;
    }

    public void setParentElementId(int parentElementId)
    {
        this.parentElementId = parentElementId;
    }

    public String getElementType()
    {
        return elementType;
    }

    public void setElementType(String elementType)
    {
        this.elementType = elementType;
    }

    public String getCrc32c()
    {
        return crc32c;
    }

    public void setCrc32c(String crc32c)
    {
        this.crc32c = crc32c;
    }

    public String getGoogleCloudUploadTime()
    {
        return googleCloudUploadTime;
    }

    public void setGoogleCloudUploadTime(String googleCloudUploadTime)
    {
        this.googleCloudUploadTime = googleCloudUploadTime;
    }

    public String getGoogleCloudLastCheckTime()
    {
        return googleCloudLastCheckTime;
    }

    public void setGoogleCloudLastCheckTime(String googleCloudLastCheckTime)
    {
        this.googleCloudLastCheckTime = googleCloudLastCheckTime;
    }

    public int getGoogleCloudStatus()
    {
        return googleCloudStatus;
    }

    public void setGoogleCloudStatus(int googleCloudStatus)
    {
        this.googleCloudStatus = googleCloudStatus;
    }
}
