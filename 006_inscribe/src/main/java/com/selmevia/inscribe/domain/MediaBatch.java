/*
 * Holds one batch of media files together with its collection, owning user, resolution profile,
 * Lps, destination directory and type, and is bound to XML as "mediaBatch" through JAXB. Every
 * shorter constructor delegates to the full one with status 0 and type 0 (BATCH_TYPE_MEDIA), and
 * passes null for the element list and sometimes for the Lps. The element list is created lazily
 * by addBatchElement, and both lookups return null when it is absent. setLps(long) builds its Lps
 * from whatever collection and userId are already set, so those values should be in place before
 * it is called.
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "mediaBatch" )
public class MediaBatch implements Serializable
{
    /**
     * batchStatus starts at 0, and every delegating constructor passes 0 as well, so only an
     * explicit status of 1 marks the batch as processed.
     */
    public static final int BATCH_STATUS_PROCESSED = 1;

    /**
     * These are the codes for batchType, which defaults to BATCH_TYPE_MEDIA (0); isBookBatch
     * returns true only for BATCH_TYPE_BOOK.
     */
    public static final int BATCH_TYPE_ALL = -1;
    public static final int BATCH_TYPE_MEDIA = 0;
    public static final int BATCH_TYPE_BOOK = 1;
    public static final int BATCH_TYPE_AUTHORITY = 2;

    private Collection collection;
    /**
     * The id stays -1 until setBatchId is called, so a batch that has not been stored prints as
     * "Batch[-1] name".
     */
    private long batchId = -1;
    private String batchName;
    private int batchStatus = 0;
    private int resolutionProfileId;
    private Lps lps;
    private String destDir;
    /**
     * No constructor sets mappingFieldId or urlPrefix; they change only through their setters.
     */
    private long mappingFieldId = 0;
    private String urlPrefix;
    private int batchType = 0;
    /**
     * This list can be null. The getter hands back this same list object, so a caller that adds to
     * it changes the batch directly.
     */
    private List<MediaBatchElement> batchElements;
    private long userId;

    public MediaBatch()
    {
    }

    /**
     * The parameter order here is (collection, batchName, status, userId, ...), while the shorter
     * constructors take userId before batchName. The list passed in is stored by reference.
     */
    public MediaBatch(Collection collection, String batchName, int batchStatus,
                      long userId, int resolutionProfileId, Lps lps,
                      String destDir, int batchType, List<MediaBatchElement> batchElements)
    {
        this.collection = collection;
        this.batchName = batchName;
        this.batchStatus = batchStatus;
        this.resolutionProfileId = resolutionProfileId;
        this.lps = lps;
        this.destDir = destDir;
        this.batchType = batchType;
        this.batchElements = batchElements;
        this.userId = userId;
    }

    public MediaBatch(Collection collection, long userId, String batchName,
                      int resolutionProfileId, Lps lps, String destDir,
                      List<MediaBatchElement> batchElements)
    {
        this(collection, batchName, 0, userId, resolutionProfileId, lps, destDir,
             0, batchElements);
    }

    public MediaBatch(Collection collection, long userId, String batchName,
                      int resolutionProfileId, Lps lps, String destDir)
    {
        this(collection, batchName, 0, userId, resolutionProfileId, lps, destDir,
             0, null);
    }

    public MediaBatch(Collection collection, long userId, String batchName,
                      int resolutionProfileId, String destDir)
    {
        // Both lps and the element list start as null here, so getLps returns null until one of
        // the setLps overloads is called.
        this(collection, batchName, 0, userId, resolutionProfileId, null, destDir,
             0, null);
    }

    /**
     * A null list is replaced by an empty ArrayList before the add. Nothing checks for duplicates
     * or null, so adding the same element twice puts it in the list twice.
     */
    public void addBatchElement(MediaBatchElement batchElement)
    {
        if (batchElements == null)
        {
            batchElements = new ArrayList<>();
        }

        batchElements.add(batchElement);
    }

    public Collection getCollection()
    {
        return collection;
    }

    public void setCollection(Collection collection)
    {
        this.collection = collection;
    }

    public long getBatchId()
    {
        return batchId;
    }

    public void setBatchId(long batchId)
    {
        this.batchId = batchId;
    }

    public String getBatchName()
    {
        return batchName;
    }

    public void setBatchName(String batchName)
    {
        this.batchName = batchName;
    }

    public int getBatchStatus()
    {
        return batchStatus;
    }

    public void setBatchStatus(int batchStatus)
    {
        this.batchStatus = batchStatus;
    }

    @XmlElement( name = "lps" )
    public Lps getLps()
    {
        return lps;
    }

    public void setLps(Lps lps)
    {
        this.lps = lps;
    }

    /**
     * Update the Lps collection/userId/batchId.  If no lps exists yet a new one is
     * created, otherwise the existing one is updated with the new values.
     */
    public void setLps(long batchId)
    {
        // The Lps is built from the current collection and userId fields. The batchId argument
        // goes only into the Lps and does not change this batch's own batchId field.
        if (lps == null)
        {
            lps = new Lps(collection, userId, batchId);
        }
        else
        {
            lps.setLpsValue(collection, userId, batchId);
        }
    }

    /**
     * The elements marshal as
     * <mediaBatchElements><mediaBatchElement>…</mediaBatchElement></mediaBatchElements>.
     */
    @XmlElementWrapper( name = "mediaBatchElements" )
    @XmlElement( name = "mediaBatchElement" )
    public List<MediaBatchElement> getBatchElements()
    {
        return batchElements;
    }

    public void setBatchElements(List<MediaBatchElement> batchElements)
    {
        this.batchElements = batchElements;
    }

    public int getResolutionProfileId()
    {
        return resolutionProfileId;
    }

    public void setResolutionProfileId(int resolutionProfileId)
    {
        this.resolutionProfileId = resolutionProfileId;
    }

    public String getDestDir()
    {
        return destDir;
    }

    public void setDestDir(String destDir)
    {
        this.destDir = destDir;
    }

    public long getMappingFieldId()
    {
        return mappingFieldId;
    }

    public void setMappingFieldId(long mappingFieldId)
    {
        this.mappingFieldId = mappingFieldId;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    @Override
    public String toString()
    {
        return "Batch[" + batchId + "] " + getBatchName();
    }

    public String getUrlPrefix()
    {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix)
    {
        this.urlPrefix = urlPrefix;
    }

    public int getBatchType()
    {
        return batchType;
    }

    public void setBatchType(int batchType)
    {
        this.batchType = batchType;
    }

    public boolean isBookBatch()
    {
        // Only type 1 gives true; BATCH_TYPE_ALL (-1), media (0) and authority (2) all give false.
        if (batchType == BATCH_TYPE_BOOK)
        {
            return true;
        }

        return false;
    }

    /**
     * Return the BatchElement object with the given file name.
     */
    public MediaBatchElement getBatchElementByName(String fileName)
    {
        // The search is a linear scan that returns the first element whose source name matches, so
        // later elements with the same name are never found. A null list, or a null fileName,
        // gives null.
        if (getBatchElements() != null)
        {
            for (MediaBatchElement mbe : getBatchElements())
            {
                if (mbe.getSrcFileName().equals(fileName))
                {
                    return mbe;
                }
            }
        }

        return null;
    }

    /**
     * Get the BatchElement object given the filename and the elementType.
     */
    public MediaBatchElement getBatchElementByName(String fileName, String type)
    {
        // When the list is non-null, type must not be null, because type.equals is called on it.
        // Elements whose own type is null are skipped before their name is compared.
        if (getBatchElements() == null)
        {
            return null;
        }

        for (MediaBatchElement mbe : getBatchElements())
        {
            if (type.equals(mbe.getElementType()))
            {
                if (mbe.getSrcFileName().equals(fileName))
                {
                    return mbe;
                }
            }
        }

        return null;
    }
}
