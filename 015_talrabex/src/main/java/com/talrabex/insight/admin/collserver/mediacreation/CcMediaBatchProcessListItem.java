/*
 * Pairs a media batch with one source file item and one object link item for the process list,
 * either from items the user matched or rebuilt from a stored batch element. When a batch element
 * is present, the getters report its ID, status, media ID and timestamps; otherwise they return
 * fixed defaults. The destination path and filename start as "--" until the caller sets them, and
 * toString joins status, source file, destination and object link for display.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import java.io.File;

/**
 * An entry in the media batch process list: a source file matched with an object link.
 */
public class CcMediaBatchProcessListItem {
    // placeholders shown in destination paths and filenames
    protected static String SPS_PLACEHOLDER = "<SPS-DIRECTORY>\\";
    protected static String FILE_EXT_PLACEHOLDER = ".EXT";
    protected static String FILE_RESOLUTION_CODE_PLACEHOLDER = "R";
    protected static String FILE_SEQUENCE_CODE_PLACEHOLDER = "SSS";
    protected static String DISPLAY_FIELD_SEPARATOR = ",   ";

    protected CcMediaBatch batch = null;
    protected CcMediaBatchElement batchElement = null;

    protected CcMediaBatchObjectLinkItem objectLinkItem = null;
    protected CcMediaBatchSourceFileItem sourceFileItem = null;

    protected String destinationPath = "--";
    protected String destinationFilename = "--";


    public CcMediaBatchProcessListItem(CcMediaBatch batch,
         CcMediaBatchObjectLinkItem objectLinkItem,
         CcMediaBatchSourceFileItem sourceFileItem) {
        this.batch = batch;
        this.objectLinkItem = objectLinkItem;
        this.sourceFileItem = sourceFileItem;
    }
    
    /**
     * Constructor: uses CcMediaBatchElement instead of object link item and source file item class objects.
     * @param batchElement
     */
    public CcMediaBatchProcessListItem(CcMediaBatchElement batchElement) {
        // A null batch element leaves batch, link and file item null, so toString shows " -- " for
        // the source file and the object link.
        if (batchElement != null) {
            this.batch = batchElement.getBatch();
            this.batchElement = batchElement;
            
            // Arguments go in the same order as in getObjectLinksInMappingFile, filename first,
            // then the object key as the link.
            this.objectLinkItem = new CcMediaBatchObjectLinkItem(batchElement.getSrcFilename(), batchElement.getObjectKey());
            this.sourceFileItem = new CcMediaBatchSourceFileItem(new File(batchElement.getSrcFilepath(), batchElement.getSrcFilename()));
            
        }
    }    

    public CcMediaBatchObjectLinkItem getObjectLinkItem() {
        return objectLinkItem;
    }


    public CcMediaBatchSourceFileItem getSourceFileItem() {
        return sourceFileItem;
    }


    public CcMediaBatch getBatch() {
        return batch;
    }


    /**
     * Without a stored element the item is unsaved, so it reports ID 0, NOT_PROCESSED status,
     * media ID -1 and empty timestamps.
     */
    public long getBatchElementID() {
        if (batchElement != null) {
            return batchElement.getBatchElementID();
        } else {
            return 0;
        }
    }
    
    public int getBatchElementStatus() {
        if (batchElement != null) {
            return batchElement.getStatus();
        } else {
            return CcMediaBatchElement.NOT_PROCESSED;
        }        
    }
    
    public long getDestMediaID() {
        if (batchElement != null) {
            return batchElement.getDestMediaID();
        } else {
            return -1;
        }                
    }
    
    public String getProcessedTimestamp() {
        if (batchElement != null) {
            return batchElement.getProcessedTimestamp();
        } else {
            return "";
        }                        
    }

    public String getLastPublishedTimestamp() {
        if (batchElement != null) {
            return batchElement.getLastPublishedTimestamp();
        } else {
            return "";
        }                                
    }    


    public void setDestinationPath(String destinationPath) {
        // A null path is stored as an empty string, not as the "--" default.
        this.destinationPath = ((destinationPath != null) ? destinationPath : "");
    }


    public void setDestinationFilename(String destinationFilename) {
        this.destinationFilename = ((destinationFilename != null) ? destinationFilename : "");
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(CcMediaBatchElement.getStatusToString(getBatchElementStatus()) + " - ");

        // The file's parent directory and its separator-prefixed name are appended separately, so
        // a missing file item shows " -- " twice.
        sb.append((sourceFileItem != null) ? sourceFileItem.getFileParent() : " -- ");
        sb.append((sourceFileItem != null) ? File.separator + sourceFileItem.getFileName() : " -- ");

        sb.append(DISPLAY_FIELD_SEPARATOR + destinationPath);
        sb.append(DISPLAY_FIELD_SEPARATOR + destinationFilename);

        sb.append(DISPLAY_FIELD_SEPARATOR + ((objectLinkItem != null) ?
            objectLinkItem.getObjectLink() : " -- "));

        return sb.toString();
    }

    /**
     * Returns a pattern built from placeholders, not a real filename; the first branch needs a
     * non-null source file item and the second a non-null batch.
     */
    public String getDestinationFilename(boolean preserveFilename) {
        if (preserveFilename) {
            return sourceFileItem.getFileNameWithoutExtension() + FILE_EXT_PLACEHOLDER;
        } else {
            // batch ID padded with leading zeros to four digits
            StringBuffer sb = new StringBuffer(batch.getBatchID() + "");
            while (sb.length() < 4) {
                sb.insert(0, '0');
            }
            return sb.toString() + FILE_RESOLUTION_CODE_PLACEHOLDER + FILE_SEQUENCE_CODE_PLACEHOLDER + FILE_EXT_PLACEHOLDER;
        }
    }


}
