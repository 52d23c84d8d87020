/*
 * Declares one element of a media batch: its source file, destination media ID, processing status,
 * thumbnail, link and object-key data, timestamps, and flags for modification, publishing and
 * deletion since the last commit. The constants supply status codes, sentinel values for absent
 * data, file extensions and per-level pixel limits for SID output.
 */
package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.SimpleDate;

import javax.swing.ImageIcon;

public interface IMediaBatchElement
{
    /**
     * Status codes 0 to 3; getStatus and setStatus take a plain int, so nothing restricts the
     * value to these four.
     */
    public final static int NOT_PROCESSED = 0;
    public final static int PROCESSED_SUCCESS = 1;
    public final static int PROCESSED_ERROR = 2;
    public final static int PUBLISHED = 3;

    /**
     * Cast to long to match the type of getDestMediaID and setDestMediaID; -1 marks an element
     * with no destination media ID.
     */
    public final static long NO_MEDIA_ID = (long)-1;
    public final static int NO_OBJECT_KEY_FIELD_ID = -1;
    public final static String NO_OBJECT_KEY = "";
    public final static String NO_SRC_FILEPATH = "";
    public final static String NO_SRC_FILENAME = "";

    public final static int MULTIMEDIA_RESOLUTION = MediaBatchProfileResolution.MULTIMEDIA_RESOLUTION;
    public final static String JPEG_EXT = ".jpg";
    public final static String JP2_EXT = ".jp2";
    public final static String SID_EXT = ".sid";
    public final static String PHOTO_CD_EXT = ".pcd";
    /**
     * Both TIFF spellings are listed, so a file-type check has to test each one.
     */
    public final static String SHORT_TIFF_EXT = ".tif";
    public final static String LONG_TIFF_EXT = ".tiff";
    public final static String TEMP_TIFF_DIRECTORY = "tmp_tiffs";

    /**
     * From level 0 up to level 7 each maximum doubles the one below (96, 192, ... 12288); level 8
     * is 30000, not the 24576 that doubling would give and that ends
     * IMediaBatchProfileResolution.PIXEL_SIZES.
     */
    public final static int SID_LEVEL_8_MAX = 30000;
    public final static int SID_LEVEL_7_MAX = 12288;
    public final static int SID_LEVEL_6_MAX = 6144;
    public final static int SID_LEVEL_5_MAX = 3072;
    public final static int SID_LEVEL_4_MAX = 1536;
    public final static int SID_LEVEL_3_MAX = 768;
    public final static int SID_LEVEL_2_MAX = 384;
    public final static int SID_LEVEL_1_MAX = 192;
    public final static int SID_LEVEL_0_MAX = 96;


    public ImageIcon getThumbnailImage();
    public void setThumbnailImage( ImageIcon newThumbnailImage );
    public String getLinkIdentifier();
    public void setLinkIdentifier( String newLinkIdentifier );
    public long getDestMediaID();
    public void setDestMediaID( long newDestMediaID );
    public int getStatus();
    public void setStatus( int newStatus );
    public String getSourceFilename();
    public String getSourceDirectory();
    public boolean isModifiedSinceLastCommit();
    public void setModifiedSinceLastCommit( boolean newModifiedSinceLastCommit );
    public IMediaBatch getMediaBatch();
    /**
     * The element keeps a back-reference to its batch; these interfaces do not say whether
     * IMediaBatch.addBatchElement also sets it.
     */
    public void setMediaBatch( IMediaBatch newOwnerBatch );
    public long getBatchElementID();
    public void setBatchElementID( long newID );
    public int getObjectKeyFieldID();
    public void setObjectKeyFieldID( int newObjectKeyFieldID );
    public SimpleDate getLastPublishedTimestamp();
    public void setLastPublishedTimestamp( SimpleDate newLastPublishedTimestamp );
    public SimpleDate getProcessedTimestamp();
    public void setProcessedTimestamp( SimpleDate newProcessedTimestamp );
    public boolean isPublishedSinceLastCommit();
    public void setPublishedSinceLastCommit( boolean newPublishedSinceLastCommit );
    public boolean isLinkModified();
    public boolean isDeleteRequested();
    public void setDeleteRequested( boolean newDeleteRequested );
    public boolean linkingInfoIsComplete();
    public void copy( IMediaBatchElement elementToCopyFrom );
    /** For book batches: the element's source file name becomes the given name (the element is marked modified). */
    public void updateBookName( String srcFilename );
}
