package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FileCopier;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;

/**
 * <p>This class represents a single source file for media creation.
 * It creates derivative media based on the settings for the requested resolutions
 * and commits the resulting CsMediaFile records to the database.
 *
 */
public class CcMediaSourceRecord
    extends CcMediaBatchElement
{

    // Constants
    public static final int MULTIMEDIA_RESOLUTION = 2;
    public static final String JPEG_EXT = ".jpg";
    public static final String SID_EXT = ".sid";
    public static final String PHOTO_CD_EXT = ".pcd";
    public static final String SHORT_TIFF_EXT = ".tif";
    public static final String LONG_TIFF_EXT = ".tiff";

    // The temporary main directory to hold source TIFFs
    public static final String TEMP_TIFF_DIRECTORY = "tmp_tiffs";

    /** Upper limit of the brightness range. */
    private static final int BRIGHTNESS_HIGH = 256;

    /** Lower limit of the brightness range. */
    private static final int BRIGHTNESS_LOW = -256;

    // Filter to use for ImageMagick resizing
    private static final String MOGRIFY_FILTER = "box";

    /**
     * These are upper bounds on the longer source side for each SID zoom level; each level roughly
     * doubles the one below.
     */
    public static final int SID_LEVEL_8_MAX = 30000;
    public static final int SID_LEVEL_7_MAX = 12288;
    public static final int SID_LEVEL_6_MAX = 6144;
    public static final int SID_LEVEL_5_MAX = 3072;
    public static final int SID_LEVEL_4_MAX = 1536;
    public static final int SID_LEVEL_3_MAX =  768;
    public static final int SID_LEVEL_2_MAX =  384;
    public static final int SID_LEVEL_1_MAX =  192;
    public static final int SID_LEVEL_0_MAX =   96;

    protected CollectionServer server;

    protected List resolutions;
    protected String batchCode;
    protected String sequenceCode;

    protected RenderedOp source;

    protected int sourceWidth = 0;
    protected int sourceHeight = 0;

    protected boolean mediaCreationComplete = false;

    protected ImageIcon thumbImage = null;

    // The following fields keep track of the current CcBatchProfileResolution being used
    protected int resIndex = 0;
    protected String outputFilename = "";
    protected int destWidth = 0;
    protected int destHeight = 0;

    protected Vector mediaFileRecords = new Vector(); // To be committed to the DB

    protected Vector writtenFilePaths = new Vector(); // Paths of the written media files

    /** Set to TRUE upon completion of SID generation, so that if another resolution calls for SID-format, we don't
        generate redundant SIDs. */
    protected boolean sidGenerationComplete = false;

    // Keeps track of the generated SID filename (persistent for this source record)
    protected String sidFilename = null;

    /** Set to TRUE if we are preserving original filenames. */
    protected boolean preserveFilenames = false;

    /**
     * Set if we're running from GUI to display current status.
     */
    protected CcMediaCreationProgressDisplay mediaProgressListener = null;

    //******************************************************************************************************************
    //
    /**
     * <p>Outputs the given debug string tagged by the name of this class.
     *
     * @param   debugString - the message to output.
     */
    //
    public static void debugOut(String debugString)
    {
        debugOut(debugString, 2);

    }// end debugOut(String)

    //******************************************************************************************************************
    //
    /**
     * <p>Outputs the given debug string tagged by the name of this class.
     *
     * @param   debugString - the message to output.
     * @param   debugLevel - the level of the message.
     */
    //
    public static void debugOut(String debugString, int debugLevel)
    {
        Debug.debugOut("CcMediaSourceRecord: " + debugString, debugLevel);

    }// end debugOut(String, int)

    //******************************************************************************************************************
    //
    /** Creates CcMediaSourceRecord from a batch process list item. */
    //
    public CcMediaSourceRecord(CollectionServer server, CcMediaBatchProcessListItem liteRecord)
    {
        super(liteRecord);
        this.server = server;

    }// end CcMediaSourceRecord(CollectionServer, CcMediaBatchProcessListItem)

    //******************************************************************************************************************
    /** Creates CcMediaSourceRecord. */
    //
    public CcMediaSourceRecord(CollectionServer server, CcMediaBatch batch, int batchElementID, int status,
        String srcFilename, String srcFilepath, long srcSize, int destMediaID, String objectKey)
    {
        super(batch, batchElementID, status, srcFilename, srcFilepath, srcSize, destMediaID, objectKey);
        this.server = server;

    }// end CcMediaSourceRecord(...)

    //******************************************************************************************************************
    /** Sets the resolutions to be created. */
    //
    public void setResolutions(List resolutions)
    {
        this.resolutions = resolutions;

    }// end setResolutions(List)

    //******************************************************************************************************************
    /** Sets the batch code for use in setting the final filenames. */
    //
    public void setBatchCode(String batchCode)
    {
        this.batchCode = batchCode;

    }// end setBatchCode(String)

    //******************************************************************************************************************
    /** Sets the sequence code for use in setting the final filenames. */
    //
    public void setSequenceCode(String sequenceCode)
    {
        this.sequenceCode = sequenceCode;

    }// end setSequenceCode(String)

    //**************************************************************************************************************************
    /**
     * Allows external class to specify whether or not filenames should be preserved.
     *
     * @param   preserveFilenames - <code>boolean</code> - if <code>true</code>, don't rename files when creating LPDs,
     *      preserve original filenames instead.
     */
    public void setPreserveFilenames(boolean preserveFilenames)
    {
        this.preserveFilenames = preserveFilenames;

    }// end setPreserveFilenames(boolean)

    //**************************************************************************************************************************
    /**
     * Sets the display receiving status messages.
     *
     * @param   mediaProgressListener - CcMediaCreationProgressDisplay
     */
    public void setMediaProgressListener(CcMediaCreationProgressDisplay mediaProgressListener)
    {
        this.mediaProgressListener = mediaProgressListener;

    }// end setMediaProgressListener(CcMediaCreationProgressDisplay)

    //**************************************************************************************************************************
    /**
     * Sets statusMessage if external class is available to display messages.
     *
     * @param   statusMessage - <code>String</code> - the new status message.
     */
    public void setStatusMessage(String statusMessage)
    {
        if (mediaProgressListener != null)
        {
            mediaProgressListener.setStatusMessage(statusMessage);
        }

    }// end setStatusMessage(String)

    //******************************************************************************************************************
    /*
     * Getters of the class.
     */

    //******************************************************************************************************************
    /** Gets the batch code for use in setting the final filenames. */
    //
    public String getBatchCode()
    {
        return batchCode;

    }// end getBatchCode()

    //******************************************************************************************************************
    /** Gets the sequence code for use in setting the final filenames. */
    //
    public String getSequenceCode()
    {
        return sequenceCode;

    }// end getSequenceCode()

    //******************************************************************************************************************
    /** Gets the current thumbnail image. */
    //
    public ImageIcon getThumbnailImage()
    {
        return thumbImage;

    }// end getThumbnailImage()

    //******************************************************************************************************************
    /** Gets the index of the resolution currently being created. */
    //
    public int getResolutionSize()
    {
        return resIndex;

    }// end getResolutionSize()

    //******************************************************************************************************************
    /** Gets the name of the file currently being created. */
    //
    public String getDestFilename()
    {
        return outputFilename;

    }// end getDestFilename()

    //******************************************************************************************************************
    /** Gets the width in pixels of the media currently being created. */
    //
    public int getDestWidth()
    {
        return destWidth;

    }// end getDestWidth()

    //******************************************************************************************************************
    /** Gets the height in pixels of the media currently being created. */
    //
    public int getDestHeight()
    {
        return destHeight;

    }// end getDestHeight()

    //******************************************************************************************************************
    /** Flushes and releases the current thumbnail image. */
    //
    public void flushThumbnailImages()
    {
        // The icon is dropped only if it holds an image. An icon without one is kept.
        if ((thumbImage != null ) && (thumbImage.getImage() != null))
        {
            thumbImage.getImage().flush();
            thumbImage = null;

        }// end if thumb image's not null

    }// end flushThumbnailImages()

    //******************************************************************************************************************
    /*
     * The work horses of the class.
     */

    //******************************************************************************************************************
    /**
     * <p>Makes the derivative image files based on the destination
     * dimensions and image types.  Outputs status messages to the
     * task listener if one was given.
     */
    //
    public void generateMedia()
    {
        setStatusMessage("Analyzing media type for " + getSrcFilename());
        MediaFileMetadata metadata = new MediaFileMetadata(getFullSrcFilepath());
        metadata.getMetadata();

        // handle images (media type 1)
        if (metadata.getMediaType() == 1)
        {
            // Media type 1 means images. Every other type is copied as is under
            // MULTIMEDIA_RESOLUTION.
            createImages();
        }
        // handle other media, i.e. sound audio or video
        else
        {
            createMultimedia(metadata);
        }

        ////////////////////////  finish up

        // update the status of this record depending on whether
        // everything went correctly (1: complete, 2: failed)
        if (mediaCreationComplete == true)
        {
            // Status 1 marks the element complete and status 2 marks it failed. The records
            // gathered so far are committed in either case.
            setStatus(PROCESSED_SUCCESS);
        }
        else
        {
            setStatus(PROCESSED_ERROR);
            logLineToFile(new Date() + "- WARNING: Derivative image creation could not be completed.");
        }

        // write the image records to the database
        setStatusMessage("Writing media records to database.");
        commitMediaFileRecords();
        try
        {
            // A failure to update the batch element is logged only. The media file records have
            // already been committed by then.
            server.getCollectionServerConnector().commitRecord(this);
        }
        catch (Exception exc)
        {
            debugOut("Batch element " + getBatchElementID() + " could not be updated. exc: " +
                InsightUtilities.getStackTrace(exc));
            logLineToFile(new Date() + ": Batch element " + getBatchElementID() +
                " could not be updated. exc: " + InsightUtilities.getStackTrace(exc));
        }

        // clean up JAI
        if (source != null)
        {
            // source is normally already null here, because createImages clears it. The dispose
            // only applies if it is still set.
            source.dispose();
        }
        flushThumbnailImages();

    }// end generateMedia()

    //******************************************************************************************************************
    /**
     * Generates multimedia source file by copying into output directory.
     * @param metadata - the metadata of the source file
     */
    protected void createMultimedia(MediaFileMetadata metadata)
    {
        StringBuffer debugBuf = new StringBuffer(new Date() + "- Source: " + getSrcFilename());
        String[] logValues = new String[9];

        String outdir;
        String outpath;

        try
        {
            // assume media creation will be fine, set false otherwise
            mediaCreationComplete = true;

            // get media type and extension
            int mediaType = metadata.getMediaType();
            String mediaTypeName = metadata.getMediaTypeName();

            // log media type of source file
            debugOut("Generating source file " + getSrcFilename() + " as " + mediaTypeName + " media.");
            debugBuf.append(", processed as " + mediaTypeName + " media");

            // get source file extension
            String fileExt = metadata.getFileFormatExtension();

            // initialize portions of values to log
            logValues[0] = objectKey;
            logValues[1] = getDestMediaID() + "";
            logValues[2] = MULTIMEDIA_RESOLUTION + "";
            logValues[3] = fileExt;
            logValues[4] = mediaType + "";
            destWidth = metadata.getMediaWidth();
            destHeight = metadata.getMediaHeight();

            // set resolution index and output filename
            resIndex = 2;
            outputFilename = getSrcFilename();
            // if we are not preserving filenames, set new filenames by attaching batch, 2, and sequence codes
            if (!preserveFilenames)
            {
                // Multimedia output is renamed to batch code + 2 + sequence code, keeping the
                // source's extension. For example, "B", "0007" and "clip.mov" give "B20007.mov". A
                // source without a dot gets no extension.
                outputFilename = batchCode + CcMediaSourceRecord.MULTIMEDIA_RESOLUTION + sequenceCode;
                if ( getSrcFilename().lastIndexOf('.') != -1)
                {
                    outputFilename += getSrcFilename().substring(getSrcFilename().lastIndexOf('.'));
                }
            }

            // standardize mpeg filename ext from mpeg to mpg
            int dotLoc = outputFilename.lastIndexOf('.');
            // ".mpeg" in any case is shortened to ".mpg", including on preserved original names.
            if ( (dotLoc != -1) && outputFilename.substring(dotLoc).equalsIgnoreCase(".mpeg") )
            {
                outputFilename = outputFilename.substring(0,dotLoc) + ".mpg";
            }

            // get new output directory
            outdir = batch.getDestDir()
                + File.separator
                + CcBatchProfileResolution.getRelativeDirectoryPath(
                    metadata.getMediaType(),
                    MULTIMEDIA_RESOLUTION,
                    metadata.getMediaFormat())
                + File.separator
                + batch.getLpsDir().replace('/', File.separatorChar);

            // log source and destination paths
            debugBuf.append(", Output dir path: \"" + outdir + "\"");
            debugBuf.append(", Output filename: \"" + outputFilename + "\"");

            // set portions of values to log
            logValues[5] = batchCode;
            logValues[6] = outputFilename;
            logValues[7] = "0";
            logValues[8] = "0";

            // create new filename and log
            outpath = outdir + File.separator + outputFilename;
            debugOut("Output file path: \"" + outpath + "\"");
            debugBuf.append(", Output file path: \"" + outpath + "\"");

            // create new output directories
            File jpegFile = new File(outdir);
            jpegFile.mkdirs();

            // copy source file to output directory
            setStatusMessage("Copying source " + mediaTypeName + " file to destination.");
            // The copier takes quoted paths so spaces survive. Any nonzero result counts as a
            // failed copy, and then no media file records are added.
            if (FileCopier.copy(
                "\"" + getFullSrcFilepath() + "\"",
                "\"" + outpath + "\"") != 0)
            {
                mediaCreationComplete = false;
                debugOut("Failed to copy src file \"" +
                    getFullSrcFilepath() +
                    "\" to \"" +
                    outpath +
                    "\".");
                debugBuf.append(", Failed to copy src file \"" +
                    getFullSrcFilepath() +
                    "\" to \"" +
                    outpath +
                    "\".");
            }
            else
            {
                debugOut("Successfully copied file \"" +
                    getFullSrcFilepath() +
                    "\" to \"" +
                    outpath +
                    "\".");
                debugBuf.append(", Successfully copied src file \"" +
                    getFullSrcFilepath() +
                    "\" to \"" +
                    outpath +
                    "\".");

                // write MediaFile record (multimedia resolution)
                CsMediaFile aMediaFile = new CsMediaFile(
                    server,
                    getDestMediaID(),
                    MULTIMEDIA_RESOLUTION,
                    ImageFile.getFormatTypeToString(metadata.getMediaFormat()),
                    metadata.getMediaType(),
                    batch.getBatchID(),
                    outputFilename,
                    destWidth,
                    destHeight);

                // set record object key
                if ((getObjectKey() != null) && (getObjectKey().length() > 0))
                {
                    aMediaFile.setObjectKey(getObjectKey(), getObjectKeyFieldID());
                }

                mediaFileRecords.addElement(aMediaFile);

                // get an image for the thumbnail from the same directory as the source file if possible
                setStatusMessage("Searching for thumbnail image source file.");
                debugOut("Searching for thumbnail image source file for " + getSrcFilename() + ".");
                debugBuf.append(", searching for thumbnail image source file for " +
                    getSrcFilename());

                // Generate thumbnail
                List imageFileList = InsightUtilities.getFilesWithFirstName(
                    getFullSrcFilepath(), // same dir as source file and drop extension of source file
                    MediaFileMetadata.NON_IMAGE_FILE_EXTS,
                    true
                );
                if ((imageFileList!= null) && (imageFileList.size() > 0))
                {
                    File imageFile = (File)imageFileList.get(0);
                    setStatusMessage("Thumbnail image source file found: " + imageFile.getName());
                    debugOut("Thumbnail image source file found: " + imageFile.getName());
                    debugBuf.append(", thumbnail image source file found: " + imageFile.getName());

                    // create thumbnail
                    createImages(imageFile.getName(), imageFile.getPath(), metadata.getMediaType(), 1);
                }
                else
                {
                    debugOut("Thumbnail image source file not found.");
                    debugBuf.append(", thumbnail image source file not found");

                    // replace extension if necessary
                    String thumbFilename;
                    if (outputFilename.lastIndexOf('.') != -1)
                    {
                        thumbFilename = outputFilename.substring(0, outputFilename.lastIndexOf('.')) + JPEG_EXT;
                    }
                    else
                    {
                        thumbFilename = outputFilename;
                    }

                    // write MediaFile record (resolution 0)
                    aMediaFile = new CsMediaFile(
                        server,
                        getDestMediaID(),
                        0,
                        ImageFile.getFormatTypeToString(metadata.getMediaFormat()),
                        metadata.getMediaType(),
                        batch.getBatchID(),
                        thumbFilename,
                        0,
                        0);

                    // set record object key
                    if ((getObjectKey() != null) && (getObjectKey().length() > 0))
                    {
                        aMediaFile.setObjectKey(getObjectKey(), getObjectKeyFieldID());
                    }
                    mediaFileRecords.addElement(aMediaFile);

                    // write MediaFile record (resolution 1)
                    aMediaFile = new CsMediaFile(
                        server,
                        getDestMediaID(),
                        1,
                        ImageFile.getFormatTypeToString(metadata.getMediaFormat()),
                        metadata.getMediaType(),
                        batch.getBatchID(),
                        (metadata.getMediaType() == 2) ? outputFilename : thumbFilename,     // media type 2 uses the copied file
                        0,
                        0);

                    // set record object key
                    if ((getObjectKey() != null) && (getObjectKey().length() > 0))
                    {
                        aMediaFile.setObjectKey(getObjectKey(), getObjectKeyFieldID());
                    }

                    mediaFileRecords.addElement(aMediaFile);
                }
            }
        }
        catch (Exception exc)
        {
            mediaCreationComplete = false;
            debugOut("Exception creating multimedia exc:\n" + InsightUtilities.getStackTrace(exc));
            debugBuf.append("Exception creating multimedia exc:\n" +
                InsightUtilities.getStackTrace(exc));
        }

        // The log row is written even after a failure. Fields that were never set are written as
        // "N/A".
        logValuesToFile(logValues);

    }// end createMultimedia()

    //******************************************************************************************************************
    /**
     * Generates the binary source file. Just a simple wrapper around createImages().
     */
    protected void createImages()
    {
        createImages(getSrcFilename(), getFullSrcFilepath(), 1, -1);

    }// end createImages()

    //******************************************************************************************************************
    /**
     * <p>Generates the image files for the file as listed in the profile for this op.</p>
     *
     * @param srcFilename - <code>String</code> the name of the source file.
     * @param srcFilepath - <code>String</code> the path to the source file.
     * @param mediaType   - <code>int</code> INSIGHT image type of source file.
     * @param maxResIndex - <code>int</code> the maximum resolution number to process, will produce resolutions for all
     * lower-numbered resolutions as well. -1 for no maximum resolution specified.
     */
    protected void createImages(String srcFilename, String srcFilepath, int mediaType, int maxResIndex)
    {
        StringBuffer debugBuf = new StringBuffer("");
        String[] logValues = new String[9];
        logValues[0] = objectKey;
        logValues[1] = getDestMediaID() + "";

        Vector tempFiles = new Vector();

        RenderedOp mogrifiedSource = null;

        // 1: generate JPEGs using JAI (default), 0: generate JPEGs using mbconvert
        int generateJpegsUsing = 1;

        // A configuration value of 1 switches JPEG creation to the external mbconvert utility. Any
        // other value keeps JAI.
        if (server.getInsightAdministrator().readMediaGenerationConfigurationValue() == 1)
        {
            generateJpegsUsing = 0;
        }

        try
        {
            debugOut("------- image \"" + srcFilename + "\"-------");

            debugBuf.append(new Date() + "- Source: " + srcFilename);

            // assume media creation will be fine, set false otherwise
            mediaCreationComplete = true;

            // load source image
            try
            {
                // A source that is already loaded is reused. The fields are cleared after the run
                // so the next call reloads it.
                if (source == null)
                {
                    setStatusMessage("Loading source file \"" + srcFilename + "\".");
                    source = JAI.create("fileload", srcFilepath);
                    // get the source image's original dimensions
                    sourceWidth = source.getWidth();
                    sourceHeight = source.getHeight();
                }
            }
            catch (Exception exc)
            {
                debugOut("Caught exception while loading image: " + InsightUtilities.getStackTrace(exc));

                logLineToFile(new Date() + "- WARNING: Caught exception while loading image: " + exc);
                source = null;
                // If the source cannot be loaded the method leaves early. mediaCreationComplete
                // is set to false, temporary files are not cleaned up, and no records
                // are added.
                mediaCreationComplete = false;
                return;
            }

            {
                setStatusMessage("Calculating target resolution sizes.");
                Vector actualResolutions = determineActualResolutions(source, resolutions);

                List mbconvertImages = new Vector();
                if (generateJpegsUsing == 0)
                {
                    debugOut("Generating derivative JPEGs using " +
                        "mbconvert" +
                        " utility.");
                    // mbconvert writes all JPEG levels in a single run before this loop. In that
                    // mode the loop below skips JAI encoding for JPEG levels but still builds
                    // their database records, using the dimensions mbconvert reported.
                    mbconvertImages = createJpegsWithoutJAI(srcFilename, srcFilepath, mediaType, maxResIndex);
                }

                // loop through and create each resolution requested for the current file
                for (resIndex = 0; (resIndex < actualResolutions.size()) && ((maxResIndex < 0) || (resIndex <= maxResIndex)); resIndex++)
                {
                    CcBatchProfileResolution res = (CcBatchProfileResolution)actualResolutions.elementAt(resIndex);
                    setStatusMessage("Generating derivative image " + resIndex + ".");
                    destWidth = 0;
                    destHeight = 0;

                    // A null entry counts as a failed resolution, but the loop goes on to the
                    // remaining levels.
                    if (res == null)
                    {
                        debugOut("Resolution " + resIndex + " was not specified.");
                        debugBuf = new StringBuffer("");

                        logLineToFile(new Date() + "- WARNING: Resolution " + resIndex + " was not specified.");

                        mediaCreationComplete = false;
                    }
                    else
                    {
                        debugOut("Generating image for resolution level "
                            + resIndex);
                        debugBuf = new StringBuffer(new Date() + "- Source: " + srcFilename);
                        debugBuf.append(", Resolution: " + resIndex);
                        logValues[2] = resIndex + "";

                        outputFilename = srcFilename;

                        // remove extension if necessary
                        int dotLoc;
                        if ( (dotLoc = outputFilename.lastIndexOf('.')) != -1)
                        {
                            outputFilename = outputFilename.substring(0, dotLoc);
                        }

                        // If we are not preserving filenames, set new
                        // filenames by attaching batch and sequence codes and resolution number.
                        if (!preserveFilenames)
                        {
                            // Unless original names are kept, the name is batch code + resolution
                            // number + sequence code. For example, batch "B", resolution 3 and
                            // sequence "0007" give "B30007"; the extension is added per format.
                            outputFilename = batchCode + res.getResolutionNumber() + sequenceCode;
                        }

                        String outdir = batch.getDestDir()
                            + File.separator
                            + res.getRelativeDirectoryPath(mediaType)
                            + File.separator
                            + batch.getLpsDir().replace('/', File.separatorChar);

                        debugBuf.append(", Output path: \"" + outdir + "\"");

                        {   //-----begin create image-----

                            // Format 0 is JPEG and format 1 is SID. Any other value marks the
                            // source as failed.
                            if (res.getFormat() == 0) // JPEG
                            {
                                // Force the JPEG extension.
                                outputFilename += JPEG_EXT;
                                if (generateJpegsUsing != 0)
                                {
                                    debugBuf.append(", filename: \"" + outputFilename + "\"");
                                    logValues[3] = "JPEG";
                                    logValues[4] = "1";
                                    logValues[5] = batchCode;
                                    logValues[6] = outputFilename;

                                    // resize the source once with ImageMagick
                                    if (mogrifiedSource == null)
                                    {
                                        // The source is shrunk once by ImageMagick to slightly
                                        // over the PIXEL_SIZES[4] size, and every later JPEG level
                                        // is scaled from that copy. JPEG levels take sourceWidth
                                        // and sourceHeight from the reduced copy, while SID levels
                                        // take them from the full source again.
                                        mogrifiedSource = getMogrifiedSource(srcFilepath, srcFilename,
                                            CcBatchProfileResolution.PIXEL_SIZES[4] + 10);
                                        // store name of temporary file for later deletion
                                        tempFiles.addElement(getTemporaryImageMagickFilename(srcFilename));
                                    }
                                    sourceWidth = mogrifiedSource.getWidth();
                                    sourceHeight = mogrifiedSource.getHeight();

                                    String outpath = outdir + File.separator + outputFilename;

                                    // prepare output stream for generated image
                                    FileOutputStream out = null;
                                    try
                                    {
                                        // A missing parent directory shows up as
                                        // FileNotFoundException. The directories are created and
                                        // the open is tried once more, and a second failure goes
                                        // to the outer catch.
                                        out = new FileOutputStream(outpath);
                                    } catch ( FileNotFoundException fnfe)
                                    {
                                        // create parent directory
                                        (new File(new File(outpath).getParent())).mkdirs();

                                        // try again
                                        out = new FileOutputStream(outpath);
                                    }

                                    // log filename
                                    debugOut("Output file path: \"" + outpath + "\"");

                                    RenderedOp croppedImage = mogrifiedSource;
                                    // trim source image as necessary
                                    if (res.getJpegSettings().automaticTrimEdges)
                                    {
                                        // get and ensure valid parameters for use in constructing crop
                                        float xOrigin = res.getJpegSettings().edgeThreshold;
                                        if (xOrigin < 0.0f)
                                        {
                                            xOrigin = 0.0f;
                                        }
                                        // An equal margin is trimmed from all four sides. The
                                        // vertical margin reuses xOrigin. For example, a threshold
                                        // of 10 on a 1000x800 image crops to 980x780 starting at
                                        // (10, 10). Negative thresholds become 0, and widths or
                                        // heights that would go negative become 0.
                                        float cropWidth = sourceWidth - (2 * xOrigin);
                                        if (cropWidth < 0.0f)
                                        {
                                            cropWidth = 0.0f;
                                        }
                                        float yOrigin = xOrigin;
                                        float cropHeight = sourceHeight - (2 * xOrigin);
                                        if (cropHeight < 0.0f)
                                        {
                                            cropHeight = 0.0f;
                                        }

                                        // set up crop based on source dims and edge threshold
                                        ParameterBlock crop = new ParameterBlock();
                                        crop.addSource(mogrifiedSource);
                                        crop.add(xOrigin);
                                        crop.add(yOrigin);
                                        crop.add(cropWidth);
                                        crop.add(cropHeight);
                                        debugBuf.append(
                                            ", Edge threshold="
                                                + xOrigin
                                                + ", crop width="
                                                + cropWidth
                                                + ", crop height="
                                                + cropHeight);

                                        setStatusMessage("Cropping image...");
                                        croppedImage = JAI.create("crop", crop, null);
                                    }

                                    // scale the image to the resolution's pixel size
                                    setStatusMessage("Scaling image...");
                                    float scaleRatio;
                                    // The ratio is taken from the longer side, so that side lands
                                    // on the resolution's pixel size. For example, 3000x2000 at
                                    // 768 pixels gives 768 / 3000 = 0.256.
                                    if (sourceWidth >= sourceHeight)
                                    {
                                        scaleRatio = res.getResolutionPixels() / (float)sourceWidth;
                                    }
                                    else
                                    {
                                        scaleRatio = res.getResolutionPixels() / (float)sourceHeight;
                                    }
                                    debugOut("scale ratio: " + scaleRatio);
                                    // Small sources are never enlarged unless forceUpsize is set.
                                    // Without it they keep their size at a ratio of 1.
                                    if ((scaleRatio > 1) && !res.getJpegSettings().forceUpsize)
                                    {
                                        scaleRatio = 1;
                                    }

                                    debugBuf.append(
                                        ", Scale Ratio="
                                            + scaleRatio);

                                    // box filter the image before scaling
                                    float memoryReductionFactor = 0.75f;
                                    // The box filter side grows with the reduction factor so each
                                    // output pixel averages roughly the source pixels it replaces,
                                    // scaled down by 0.75 to cut memory use. For a scale ratio of
                                    // 0.25: ((int)(1 / 0.25) + 1) * 0.75 = 5 * 0.75 = 3.75,
                                    // truncated to 3, so a 3x3 box keyed at (1, 1). At a ratio of
                                    // 1 the box is (1 + 1) * 0.75 = 1.5, truncated to 1, which
                                    // leaves pixels unchanged.
                                    int width = Math.max(1, (int) (((int) (1 / scaleRatio) + 1) * memoryReductionFactor));
                                    int height = width;
                                    RenderedOp imageForScaling = JAI.create("boxfilter", croppedImage, width, height,
                                        width / 2, height / 2);

                                    // now scale image to fit resolution dims
                                    ParameterBlock scale = new ParameterBlock();
                                    scale.addSource(imageForScaling);
                                    scale.add(scaleRatio);
                                    scale.add(scaleRatio);
                                    scale.add(0.0f);
                                    scale.add(0.0f);
                                    scale.add(Interpolation.getInstance(Interpolation.INTERP_BICUBIC));
                                    RenderedOp scaledImage = JAI.create("scale", scale, null);

                                    // save as scaled image for thumbnail creation
                                    BufferedImage bimage = null;
                                    // Only the first JPEG produced becomes the thumbnail icon.
                                    // Later levels read their size from the operation without
                                    // materialising a buffered image.
                                    if (thumbImage == null)
                                    {
                                        bimage = scaledImage.getAsBufferedImage();
                                        destWidth = bimage.getWidth();
                                        destHeight = bimage.getHeight();
                                        debugBuf.append(
                                            ", Generated width: "
                                                + destWidth
                                                + ", height: "
                                                + destHeight);
                                        // set thumbnail image from scaled image
                                        thumbImage = new ImageIcon(bimage);
                                    }
                                    else
                                    {
                                        destWidth = scaledImage.getWidth();
                                        destHeight = scaledImage.getHeight();
                                    }

                                    logValues[7] = destWidth + "";
                                    logValues[8] = destHeight + "";

                                    // perform brightness correction if requested
                                    RenderedOp gammaScaledImage = scaledImage;
                                    if (res.getJpegSettings().useBrightness)
                                    {
                                        setStatusMessage("Performing gamma correction.");

                                        int brightnessSetting = res.getJpegSettings().brightness;
                                        // limit to the brightness range
                                        if (brightnessSetting > BRIGHTNESS_HIGH)
                                        {
                                            brightnessSetting = BRIGHTNESS_HIGH;
                                        }
                                        else if (brightnessSetting < BRIGHTNESS_LOW)
                                        {
                                            brightnessSetting = BRIGHTNESS_LOW;
                                        }

                                        // create a lookup table operator to perform gamma correction
                                        int len = 256;
                                        byte[] data = new byte[len];
                                        for (int i = 0; i < len; i++)
                                        {
                                            // Brightness is a flat offset applied to every 8-bit
                                            // sample, clamped to 0..255. With a brightness of 40,
                                            // input 100 becomes 140 and input 230 becomes 255. The
                                            // limits of plus or minus 256 therefore allow anything
                                            // from all black to all white.
                                            data[i] = (byte)clampByte(i + brightnessSetting);
                                        }

                                        LookupTableJAI lookupTable = new LookupTableJAI(data);
                                        // Create the parameter block.
                                        ParameterBlock lookup = new ParameterBlock();
                                        lookup.addSource(scaledImage);
                                        lookup.add(lookupTable);

                                        // Create lookup operation.
                                        gammaScaledImage = JAI.create("lookup", lookup, null);
                                    }

                                    JPEGEncodeParam encParam = new JPEGEncodeParam();
                                    int jpegCompressionSetting = res.getJpegSettings().jpegCompression;
                                    // Out-of-range compression values are clamped, so quality
                                    // always stays within 0.0..1.0.
                                    if (jpegCompressionSetting < 0)
                                    {
                                        jpegCompressionSetting = 0;
                                    }
                                    else if (jpegCompressionSetting > 100)
                                    {
                                        jpegCompressionSetting = 100;
                                    }

                                    // compression  ... 0 to 100
                                    // quality      ... 0.0 to 1.0

                                    float replacementQuality = 1 - (jpegCompressionSetting/100f);
                                    encParam.setQuality(replacementQuality);

                                    debugBuf.append(
                                        ", Compression level: "
                                            + jpegCompressionSetting
                                            + ", quality level: "
                                            + replacementQuality);

                                    setStatusMessage("Writing media file to " + outpath + ".");
                                    // Store the image.
                                    JAI.create("encode", gammaScaledImage, out, "JPEG",
                                        encParam);
                                    debugOut("encoded");

                                    writtenFilePaths.addElement(outpath); debugOut("written");
                                    croppedImage = null;
                                    scale = null;
                                    imageForScaling = null;
                                    scaledImage = null;
                                    if (bimage != null)
                                    {
                                        bimage.flush();
                                    }
                                    bimage = null;

                                    /* close the output stream */
                                    out.close();
                                    out = null;
                                }
                            }
                            else if (res.getFormat() == 1) // SID
                            {
                                // Force the SID extension.
                                outputFilename += SID_EXT;
                                // Only the first SID resolution chooses the file name. Every later
                                // SID resolution reuses it, so all SID records point to the one
                                // file, which holds every zoom level.
                                if (sidFilename == null)
                                {
                                    sidFilename = outputFilename;
                                }
                                // This is where any per-resolution name built above is discarded
                                // in favour of the shared SID name.
                                outputFilename = sidFilename;

                                debugBuf.append(", filename: \"" + outputFilename + "\"");
                                logValues[3] = "SID";
                                logValues[4] = "1";
                                logValues[5] = batchCode;
                                logValues[6] = outputFilename;

                                sourceWidth = source.getWidth();
                                sourceHeight = source.getHeight();
                                // Figure out our destination pixel size based on the resolution requested.
                                int destPixelSize = res.getResolutionPixels();
                                // The larger side is set to the resolution size and the other
                                // follows the aspect ratio, truncated. For example, a 3000x2000
                                // source at 1536 pixels gives an aspect of 1.5, so 1536x1024. A
                                // 2000x3000 source gives 1024x1536.
                                float aspectRatio = (float) sourceWidth / (float) sourceHeight;
                                if (sourceWidth >= sourceHeight)
                                {
                                    destWidth = destPixelSize;
                                    destHeight = (int) ((float) destWidth / aspectRatio);
                                }
                                else
                                {
                                    destHeight = destPixelSize;
                                    destWidth = (int) ((float) destHeight * aspectRatio);
                                }

                                debugBuf.append(", Generated width: " + destWidth + ", height: " + destHeight);
                                logValues[7] = destWidth + "";
                                logValues[8] = destHeight + "";

                                // Once one SID has been written, later SID resolutions only add
                                // database records and log lines. No second file is produced.
                                if (sidGenerationComplete)
                                {
                                    setStatusMessage("SID images have already been generated.");
                                    debugOut("SID images have already been generated.");
                                    debugBuf.append(", SID images have already been generated.");
                                }
                                else
                                {
                                    // Create the output filename based on the destination directory.
                                    String outpath = outdir + File.separator + outputFilename;
                                    debugOut("Output file path: \"" + outpath + "\"");

                                    // Format source image path (add trailing slash if necessary).
                                    String fullSrcImagePath = this.getSrcFilepath();
                                    if (!fullSrcImagePath.endsWith(File.separator))
                                    {
                                        fullSrcImagePath += File.separator;
                                    }
                                    fullSrcImagePath += srcFilename;

                                    String sourceFilenameSID = fullSrcImagePath;
                                    // SID generation is fed a TIFF. Any other format is first
                                    // re-encoded into a temporary TIFF. If that fails or returns
                                    // the same path, the original file is passed instead.
                                    if (!isTiffFile(srcFilename))
                                    {
                                        try
                                        {
                                            // The shared SID name gives the temporary TIFF its
                                            // base name.
                                            String tempSidPath = generateTemporaryTiffSourceFile(fullSrcImagePath, this.outputFilename);
                                            if ((tempSidPath != null) && !tempSidPath.equalsIgnoreCase(fullSrcImagePath))
                                            {
                                                sourceFilenameSID = tempSidPath;
                                                // store name of temporary file for later deletion
                                                tempFiles.addElement(tempSidPath);
                                            }
                                        } catch ( Exception e)
                                        {
                                            // fall back to source file
                                        }
                                    }

                                    String targetFilenameSID = outpath;

                                    // Parse the advanced SID generation settings from the resolution.
                                    int zoomLevel     = getSidZoomLevel();
                                    // These are the defaults used unless the SID settings mark a
                                    // value as non-default: compression 20, gamma 2 and weight 4.
                                    int compression   = 20;
                                    if (res.getSidSettings().nonDefaultSidCompressionRatio)
                                    {
                                        compression = res.getSidSettings().sidCompressionRatio;
                                    }

                                    int gamma         = 2;
                                    if (res.getSidSettings().nonDefaultSidGamma)
                                    {
                                        gamma = res.getSidSettings().sidGamma;
                                    }

                                    int weight        = 4;
                                    if (res.getSidSettings().nonDefaultSidWeight)
                                    {
                                        weight = res.getSidSettings().sidWeight;
                                    }

                                    try
                                    {
                                        // create new output directories
                                        File targetDirectory = new File((new File(targetFilenameSID)).getParent());
                                        // Directory creation errors are ignored. The generator's
                                        // exit code decides success.
                                        if (! targetDirectory.exists())
                                        {
                                            targetDirectory.mkdirs();
                                        }
                                    }
                                    catch ( Exception e)
                                    {
                                        // On all exceptions, attempt to generate SID anyway.
                                    }

                                    setStatusMessage("Generating SID.");
                                    // Generate the SID.
                                    int exitCode = SidGenerator.generate(sourceFilenameSID, targetFilenameSID, zoomLevel, compression, gamma, weight);
                                    debugOut("SID creation done, exit code: " + exitCode);
                                    debugBuf.append("; exit code: " + exitCode);

                                    if (exitCode == 0)
                                    {
                                        File sidOutputFile;
                                        // track written file, check for success
                                        try
                                        {
                                            sidOutputFile = new File(targetFilenameSID);
                                            // Success is recorded only when the generator returned
                                            // 0 and the target file really exists. A zero exit
                                            // with no file leaves sidGenerationComplete false, so
                                            // the next SID resolution tries again, but
                                            // mediaCreationComplete stays true.
                                            if (sidOutputFile.isFile() && sidOutputFile.exists())
                                            {
                                                writtenFilePaths.addElement(targetFilenameSID);
                                                sidGenerationComplete = true;
                                            }
                                        } catch ( Exception e)
                                        {
                                            // no file was generated
                                        }
                                    }
                                    else
                                    {
                                        // A nonzero exit marks the whole source as failed. The
                                        // database record for this resolution is still added
                                        // below.
                                        mediaCreationComplete = false;
                                    }
                                }
                            }
                            else // if it wasn't a jpeg or sid than this profile doesn't know how to make it
                            {
                                debugOut("Unknown image type: "
                                          + res.getFormat());
                                debugBuf = new StringBuffer("");

                                logLineToFile(new Date() + "- WARNING: Unknown image type: " + res.getFormat());

                                mediaCreationComplete = false;
                            }
                        }   //-----end create image-----

                        // write MediaFile record
                        int recordWidth = destWidth;
                        int recordHeight = destHeight;
                        // When mbconvert produced the JPEGs, its estimated dimensions replace the
                        // zero width and height left by the skipped JAI path. They are looked up
                        // by loop index.
                        if (generateJpegsUsing == 0 &&
                            mbconvertImages.size() > resIndex &&
                            mbconvertImages.get(resIndex) != null)
                        {
                            recordWidth = ((Dimension)mbconvertImages.get(resIndex)).width;
                            recordHeight = ((Dimension)mbconvertImages.get(resIndex)).height;
                        }

                        CsMediaFile aMediaFile =
                            new CsMediaFile(
                                server,
                                getDestMediaID(),
                                res.getResolutionNumber(),
                                ImageFile.getFormatTypeToString(res.getFormat()),
                                mediaType,
                                batch.getBatchID(),
                                outputFilename,
                                recordWidth,
                                recordHeight);
                        //
                        // set record object key
                        //
                        if ((getObjectKey() != null) && (getObjectKey().length() > 0))
                        {
                            aMediaFile.setObjectKey(getObjectKey(), getObjectKeyFieldID());
                        }

                        mediaFileRecords.addElement(aMediaFile);
                    }

                    if ( (debugBuf != null) && (!debugBuf.toString().equals("")) )
                    {
                        debugBuf = new StringBuffer("");
                    }
                    // write to the log file unless the JPEG values were already logged by mbconvert generation
                    if (res.getFormat() != 0 ||
                        generateJpegsUsing != 0)
                    {
                        logValuesToFile(logValues);
                    }

                }// end for loop

            }

        }
        catch (Exception exc)
        {
            debugOut("Caught exception while creating derivative images: " + exc);
            debugOut("Stack Trace: " + InsightUtilities.getStackTrace(exc));
            debugBuf = new StringBuffer("");

            logLineToFile(new Date() + "- WARNING: Caught exception while creating derivative images: " + exc);
            logLineToFile(new Date() + "Stack Trace: " + InsightUtilities.getStackTrace(exc));

            mediaCreationComplete = false;
        }

        // The images are released so that the next call loads its own source.
        source = null;
        mogrifiedSource = null;

        // delete any temporary files that may have been created
        // NOTE: temp filenames appear in the vector tempFiles
        for ( int i = 0; i < tempFiles.size(); i++ ) {
            String tiffSourceFilename = "";
            try {
                tiffSourceFilename = (String) tempFiles.elementAt(i);
                File tempTiffOb = new File(tiffSourceFilename);

                // if first attempt at delete fails, sync file to disk, perform garbage collection and
                // re-try immediately
                boolean deleted = tempTiffOb.delete();
                if (!deleted)
                {
                    // Opening a FileOutputStream on the file truncates it to zero length before
                    // the second delete.
                    FileOutputStream forceSyncStream = new FileOutputStream(tempTiffOb);
                    forceSyncStream.getFD().sync();
                    forceSyncStream.close();

                    System.gc();
                    deleted = tempTiffOb.delete();
                }

                // still could not delete the file, so set it to automatically be deleted when JVM is killed
                if (!deleted)
                {
                    debugOut("Could not delete temporary TIFF file: '" +
                        tiffSourceFilename +
                        "'; requesting deletion upon JVM termination.");
                    tempTiffOb.deleteOnExit();
                }
            } catch ( Exception e) {
                debugOut("Exception trying to delete temporary TIFF file: " + tiffSourceFilename +
                    ": " + e);
            }
        }

    }// end createImages(String, String, int, int)

    //******************************************************************************************************************
    /**
     * <p>Generates the JPEG derivatives with the mbconvert utility and estimates their dimensions.</p>
     *
     * @param srcFilename   - <code>String</code> the name of the source file.
     * @param srcFilepath   - <code>String</code> the path to the source file.
     * @param mediaType   - <code>int</code> INSIGHT image type of source file.
     * @param maxResIndex - <code>int</code> the maximum resolution number to process, will produce resolutions for all
     * lower-numbered resolutions as well. -1 for no maximum resolution specified.
     *
     * @return <code>List</code> - List of <code>Dimension</code> objects containing dimension sizes of
     * the processed JPEGs
     */
    protected List createJpegsWithoutJAI(String srcFilename, String srcFilepath, int mediaType, int maxResIndex)
    {
        Vector returnDimensions = new Vector();

        StringBuffer debugBuf = new StringBuffer("");
        String[] logValues = new String[9];
        logValues[0] = objectKey;
        logValues[1] = getDestMediaID() + "";

        try {
            debugOut("------- image \"" + srcFilename + "\"-------");

            debugBuf.append(new Date() + "- Source: " + srcFilename);

            // assume media creation will be fine, set false otherwise
            mediaCreationComplete = true;

            try {
                if (source == null) {
                    setStatusMessage("Loading source file \"" + srcFilename + "\".");
                    source = JAI.create("fileload", srcFilepath);
                    sourceWidth = source.getWidth();
                    sourceHeight = source.getHeight();
                }

            } catch ( Exception exc) {

                    debugOut("Caught exception while loading image: " + InsightUtilities.getStackTrace(exc));

                    logLineToFile(debugBuf.toString());
                    logLineToFile(new Date() + "- WARNING: Caught exception while loading image: " + exc);
                    source = null;
                    // Returns an empty list, so the caller falls back to zero dimensions for every
                    // record.
                    return returnDimensions;
            }
            setStatusMessage("Calculating target resolution sizes.");
            Vector actualResolutions = determineActualResolutions(source, resolutions);

            String conversionParams =
                " -s \"" + srcFilepath + "\"" +
                " -o \"" + batch.getDestDir() + "\"";

            // The conversion command accumulates across levels. Each JPEG level appends "
            // -r<resolution> compression;brightness;edge;width;height", and the LPS directory is
            // appended once at the end.
            if (!preserveFilenames) {

                conversionParams +=
                    " -b \"" + batchCode +
                    "\" -q \"" + sequenceCode + "\"";
            }

            // loop through and create each resolution requested for the current file
            for (resIndex = 0; (resIndex < actualResolutions.size()) && ((maxResIndex < 0) || (resIndex <= maxResIndex)); resIndex++) {
                CcBatchProfileResolution res = (CcBatchProfileResolution)actualResolutions.elementAt(resIndex);
                setStatusMessage("Generating derivative image " + resIndex + " using " + "mbconvert" + " utility.");
                destWidth = 0;
                destHeight = 0;

                if (res != null)
                {
                    debugOut("Generating image for resolution level " + resIndex);
                    debugBuf = new StringBuffer(new Date() + "- Source: " + srcFilename);
                    debugBuf.append(", Resolution: " + resIndex);
                    logValues[2] = resIndex + "";

                    if (res.getFormat() == 0) // JPEG
                    {
                        // output filename
                        outputFilename = srcFilename;
                        // remove extension if necessary
                        int dotLoc;
                        if ( (dotLoc = outputFilename.lastIndexOf('.')) != -1)
                        {
                            outputFilename = outputFilename.substring(0, dotLoc);
                        }

                        // If we are not preserving filenames, set new filenames by attaching batch and sequence codes and
                        // resolution number.
                        if (!preserveFilenames)
                        {
                            outputFilename = batchCode + res.getResolutionNumber() + sequenceCode;
                        }

                        // Force the JPEG extension.
                        outputFilename += JPEG_EXT;
                        {
                            debugBuf.append(", filename: \"" + outputFilename + "\"");
                            logValues[3] = "JPEG";
                            logValues[4] = "1";
                            logValues[5] = batchCode;
                            logValues[6] = outputFilename;

                            //
                            // Compose command line based on resolution and JPEG settings
                            //
                            conversionParams += " -r" + res.getResolutionNumber() + " ";

                            // compression
                            int jpegCompressionSetting = res.getJpegSettings().jpegCompression;
                            // Unlike the JAI path, compression is passed through unclamped.
                            conversionParams += jpegCompressionSetting + ";";

                            // brightness, limited to the brightness range
                            int brightnessSetting = 0;
                            if (res.getJpegSettings().useBrightness)
                            {
                                brightnessSetting = res.getJpegSettings().brightness;
                                if (brightnessSetting > BRIGHTNESS_HIGH)
                                {
                                    brightnessSetting = BRIGHTNESS_HIGH;
                                }
                                else if (brightnessSetting < BRIGHTNESS_LOW)
                                {
                                    brightnessSetting = BRIGHTNESS_LOW;
                                }
                            }
                            conversionParams += brightnessSetting + ";";

                            // automatic edge threshold
                            int edgeThreshold = 0;
                            if (res.getJpegSettings().automaticTrimEdges) {
                                edgeThreshold = res.getJpegSettings().edgeThreshold;
                            }
                            conversionParams += edgeThreshold + ";";

                            // WIDTH and HEIGHT

                            // ----- calculate dimensions -------
                            float scaleRatio;
                            if (sourceWidth >= sourceHeight) {
                                scaleRatio = res.getResolutionPixels() / (float)sourceWidth;
                            } else {
                                scaleRatio = res.getResolutionPixels() / (float)sourceHeight;
                            }
                            if ((scaleRatio > 1) && !res.getJpegSettings().forceUpsize) {
                                scaleRatio = 1;
                            }

                            // Dimensions are estimated, not measured, so they may differ from what
                            // mbconvert writes. For example, 3000x2000 at 768 pixels gives a ratio
                            // of 0.256 and an estimate of 768x512.
                            int width = (int) (sourceWidth * scaleRatio);
                            int height = (int) (sourceHeight * scaleRatio);
                            // ----- end calculation of dimensions -------

                            conversionParams += width + ";";
                            conversionParams += height;

                            // indicate best-guess size
                            returnDimensions.insertElementAt(new Dimension(width,height), resIndex);

                            // append log results
                            debugBuf.append(", Scale Ratio=" + scaleRatio + ", Generated width: " + width + ", height: " + height);
                            logValues[7] = width + "";
                            logValues[8] = height + "";

                            String outdir = batch.getDestDir()
                                + File.separator
                                + res.getRelativeDirectoryPath(mediaType)
                                + File.separator
                                + batch.getLpsDir().replace('/', File.separatorChar);

                            (new File( (new File(outdir)).getParent())).mkdirs();

                            logValuesToFile(logValues);
                        }
                    }
                }
            }

            // pass the LPS directory and run the conversion
            conversionParams += " -d \"" + batch.getLpsDir().replace('/', File.separatorChar) + "\"";
            // The external tool runs once for all levels, after the loop.
            MBConvertInvoker.generate(conversionParams);

        } catch (Exception exc) {
                debugOut("Caught exception while creating derivative images: " + exc);
                debugOut("Stack Trace: " + InsightUtilities.getStackTrace(exc));
                debugBuf = new StringBuffer("");

                logLineToFile(new Date() + "- WARNING: Caught exception while creating derivative images: " + exc);
                logLineToFile(new Date() + "Stack Trace: " + InsightUtilities.getStackTrace(exc));

                mediaCreationComplete = false;
            }

            return returnDimensions;

    } // end createJpegsWithoutJAI(...)

    // Resizes the source with ImageMagick into a temporary file and loads the result
    private RenderedOp getMogrifiedSource(String srcFilepath, String srcFilename, int imageMagickResize) {
        // Returns null when no source has been loaded. This is checked before ImageMagick runs.
        if (source == null) {
            return null;
        }

        String imTempFilename = getTemporaryImageMagickFilename(srcFilename);

        // create temporary TIFF destination directory if it does not exist
        try {
            File tmpTiffDestinationDir = new File(TEMP_TIFF_DIRECTORY);
            // The directory is created if missing. If a plain file holds that name, mkdirs fails
            // and null is returned.
            if ((!tmpTiffDestinationDir.exists() || !tmpTiffDestinationDir.isDirectory())
                && !tmpTiffDestinationDir.mkdirs()) {
                debugOut("WARNING: Could not create temporary source TIFF directory for ImageMagick utility.");
                return null;
            }

        } catch ( Exception e) {
            debugOut("WARNING: Could not create temporary source TIFF directory for ImageMagick utility: " + e);
            return null;
        }

            // set up parameters to IM
            ImageMagickInvoker.generate(
                srcFilepath,
                imTempFilename,
                MOGRIFY_FILTER,
                imageMagickResize + "x" + imageMagickResize);

        return JAI.create("fileload", imTempFilename);
    }

    private String getTemporaryImageMagickFilename(String srcFilename) {
        // Temporary names combine the batch and sequence codes with the source name, so sources
        // processed in the same batch do not collide. For example, "B", "0007" and "a.tif" give
        // "IMTEMP_B0007_a.tif".
        String im_temp_Filename = "IMTEMP_" + batchCode + sequenceCode + "_" + srcFilename;
        File tempImageMagickFileOb = new File(TEMP_TIFF_DIRECTORY +
            File.separator +
            im_temp_Filename);
        return tempImageMagickFileOb.getAbsolutePath();
    }

    //******************************************************************************************************************
    /**
     * <p>Copies a source file to a destination file.</p>
     *
     * @param src - <code>String</code> the full path to the source file.
     * @param dest - <code>String</code> the full path to the destination file.
     *
     * @return <code>boolean</code> whether or not the copy succeeded.
     */
    //
    public static synchronized boolean copyFile(String src, String dest)
    {
        boolean fileWasCopied = false;

        try
        {
            BufferedInputStream in =
                new BufferedInputStream(new FileInputStream(src));
            BufferedOutputStream out =
                new BufferedOutputStream(new FileOutputStream(dest));

            int nextByte = -1;
            // The copy moves one byte per call through buffered streams. It is synchronized on the
            // class, so only one copy runs at a time. Any IOException returns false.
            while((nextByte = in.read()) != -1)
                out.write(nextByte);

            out.flush();
            out.close();
            in.close();

            fileWasCopied = true;
        }
        catch(IOException exc)
        {
            debugOut("CcMediaSourceRecord.copyFile() Exception: " + exc.getMessage());
        }

        return fileWasCopied;

    }// end copyFile(String, String)

    //******************************************************************************************************************
    /**
     * <p>Determines the resolutions that can actually be created from the source image.</p>
     *
     * @param source - the source image, used for its width and height
     * @param specifiedRess - the requested resolutions
     * @return  Vector of the resolutions to create
     */
    private static Vector determineActualResolutions(RenderedOp source, List specifiedRess)
    {
        // A null or empty request yields an empty vector, so callers' resolution loops run zero
        // times.
        if ( (specifiedRess == null) || (specifiedRess.size() == 0) )
            return new Vector();

        Vector actualRess = new Vector();

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        int maxResPixels;
        if (srcWidth >= srcHeight)
        {
            maxResPixels = srcWidth;
        }
        else
        {
            maxResPixels = srcHeight;
        }

        // The list was checked above, so element 0 always exists here.
        CcBatchProfileResolution aRes = (CcBatchProfileResolution)specifiedRess.get(0);
        int resNum = 0;
        // add in JPEG resolutions while the source image is large enough for them
        while ( (resNum < specifiedRess.size()) && (aRes.getFormat() == 0) &&
            (maxResPixels >= aRes.getMinimumPixelSize()) )
        {
            // Copies are added so that later size changes never touch the profile's own resolution
            // objects.
            actualRess.addElement(aRes.getCopy());
            resNum++;

            // get the next res even if it is the last one, because we need the
            // first resolution for a SID if it comes next
            if (resNum < specifiedRess.size())
            {
                aRes = (CcBatchProfileResolution)specifiedRess.get(resNum);
            }
        }
        // the image is too small for the next resolution
        if (maxResPixels < aRes.getMinimumPixelSize())
        {
            return actualRess;
        }

        // calculate and add in the largest image resolution we can
        int firstSidResNum = aRes.getResolutionNumber();
        int maxPossibleRes = CcBatchProfileResolution.determineResolutionForSize(maxResPixels);

        // calculate the resolution sizes, halving from the source size downwards
        int[] actualSizes = new int[maxPossibleRes - firstSidResNum + 1];
        int thisPixelSize = maxResPixels;
        for (int i = maxPossibleRes; i >= firstSidResNum; i--)
        {
            actualSizes[i - firstSidResNum] = thisPixelSize;
            thisPixelSize /= 2;
        }

        int sizeIndex = 0;
        // add in the rest of the specified resolutions
        while ( (resNum < specifiedRess.size()) && (resNum <= maxPossibleRes) )
        {
            CcBatchProfileResolution theNewRes = aRes.getCopy();
            theNewRes.setNonDefaultPixelSize(actualSizes[sizeIndex]);
            actualRess.addElement(theNewRes);
            sizeIndex++;
            resNum++;

            if (resNum < specifiedRess.size())
            {
                aRes = (CcBatchProfileResolution)specifiedRess.get(resNum);
            }
        }

        return actualRess;

    }// end determineActualResolutions(RenderedOp, List)

    //******************************************************************************************************************
    /**
    * Writes all of the CsMediaFile records contained in the this record.
    */
    //
    private void commitMediaFileRecords()
    {
        // With no server nothing is committed. An empty vector is still passed through to the
        // server.
        if (server == null)
        {
            debugOut("Could not write image file records, no collection server.");
        }
        else if (mediaFileRecords == null)
        {
            debugOut("No image file records to write.");
        }
        else
        {
            debugOut("About to write " + mediaFileRecords.size() + " mediaFileRecords");
            server.commitMediaFiles(mediaFileRecords);

        }

    }// end commitMediaFileRecords()

    //******************************************************************************************************************
    /**
     * Clamps the value between 0-255 and returns it as an unsigned byte value.
     */
    private final byte clampByte(int src)
    {
        // This clamps to 0..255. Values above 127 become negative Java bytes, but they are read
        // back as unsigned samples.
        if (src > 255) return (byte)255;
        else if (src < 0) return (byte)0;
        else return (byte)src;

    }// end clampByte(int)

    //******************************************************************************************************************
    /**
     * Determines the SID zoom level from the larger dimension of the source image.
     */
    //
    private int getSidZoomLevel()
    {
        // Level 0 is returned for sizes outside the SID_LEVEL ranges. For example, a 5000x3000
        // source is wide, and 5000 falls in 3073..6144, so level 6.
        int zoomLevel = 0;

        // figure out the zoomLevel
        if (sourceWidth <= sourceHeight)
        {
            // tall image (or square) compare source image height
            if ((sourceHeight > SID_LEVEL_7_MAX) && (sourceHeight <= SID_LEVEL_8_MAX))
            {
                zoomLevel = 8;
            }
            else if ((sourceHeight > SID_LEVEL_6_MAX) && (sourceHeight <= SID_LEVEL_7_MAX))
            {
                zoomLevel = 7;
            }
            else if ((sourceHeight > SID_LEVEL_5_MAX) && (sourceHeight <= SID_LEVEL_6_MAX))
            {
                zoomLevel = 6;
            }
            else if ((sourceHeight > SID_LEVEL_4_MAX) && (sourceHeight <= SID_LEVEL_5_MAX))
            {
                zoomLevel = 5;
            }
            else if ((sourceHeight > SID_LEVEL_3_MAX) && (sourceHeight <= SID_LEVEL_4_MAX))
            {
                zoomLevel = 4;
            }
            else if ((sourceHeight > SID_LEVEL_2_MAX) && (sourceHeight <= SID_LEVEL_3_MAX))
            {
                zoomLevel = 3;
            }
            else if ((sourceHeight > SID_LEVEL_1_MAX) && (sourceHeight <= SID_LEVEL_2_MAX))
            {
                zoomLevel = 2;
            }
            else if ((sourceHeight > SID_LEVEL_0_MAX) && (sourceHeight <= SID_LEVEL_1_MAX))
            {
                zoomLevel = 1;
            }
        }
        else
        {
            // wide image
            if ((sourceWidth > SID_LEVEL_7_MAX) && (sourceWidth <= SID_LEVEL_8_MAX))
            {
                zoomLevel = 8;
            }
            else if ((sourceWidth > SID_LEVEL_6_MAX) && (sourceWidth <= SID_LEVEL_7_MAX))
            {
                zoomLevel = 7;
            }
            else if ((sourceWidth > SID_LEVEL_5_MAX) && (sourceWidth <= SID_LEVEL_6_MAX))
            {
                zoomLevel = 6;
            }
            else if ((sourceWidth > SID_LEVEL_4_MAX) && (sourceWidth <= SID_LEVEL_5_MAX))
            {
                zoomLevel = 5;
            }
            else if ((sourceWidth > SID_LEVEL_3_MAX) && (sourceWidth <= SID_LEVEL_4_MAX))
            {
                zoomLevel = 4;
            }
            else if ((sourceWidth > SID_LEVEL_2_MAX) && (sourceWidth <= SID_LEVEL_3_MAX))
            {
                zoomLevel = 3;
            }
            else if ((sourceWidth > SID_LEVEL_1_MAX) && (sourceWidth <= SID_LEVEL_2_MAX))
            {
                zoomLevel = 2;
            }
            else if ((sourceWidth > SID_LEVEL_0_MAX) && (sourceWidth <= SID_LEVEL_1_MAX))
            {
                zoomLevel = 1;
            }
        }

        return zoomLevel;

    }// end getSidZoomLevel()

    //******************************************************************************************************************
    //
    // PCD to TIFF conversion; not implemented, returns the given name unchanged.
    //
    private String convertFromPcdToTiff(String pcdFileName)
    {
        debugOut("convertFromPcdToTiff is not implemented");
        return pcdFileName;

    }// end convertFromPcdToTiff(String)

    //******************************************************************************************************************
    //
    // Returns false if a TIFF version of the given file already exists.
    //
    private boolean needToGenerateTiff(String srcFileName)
    {
        // Either a ".tiff" or a ".tif" beside the source counts as an existing TIFF. Any exception
        // reports that a TIFF is needed.
        try
        {
            // if a tiff version already exists don't create one
            File file = new File(replaceFileExtension(srcFileName, LONG_TIFF_EXT));
            File file1 = new File(replaceFileExtension(srcFileName, SHORT_TIFF_EXT));
            if (file.exists() || file1.exists())
                return false;
            else
                return true;
        } catch ( Exception e)
        {
            debugOut("Exception in needToGenerateTiff(): " + e);
            return true;
        }
    } // end needToGenerateTiff()

    //******************************************************************************************************************
    /**
     * Creates a filename of a another type from the given filename.
     *
     * @param  filename - <code>String</code> - the name to create from
     * @param fileExt - <code>String</code> - the replacement extension
     *
     * @return String - the replaced name
     */
    public static String replaceFileExtension(String filename, String fileExt)
    {
        // A dot at position 0 is not treated as an extension. For example, ".hidden" becomes
        // ".hidden.tif", while "a.jpg" becomes "a.tif".
        if (filename.lastIndexOf('.') > 0)
        {
            return filename.substring(0, filename.lastIndexOf('.')) + fileExt;
        }
        else
        {
            return filename + fileExt;
        }

    }// end replaceFileExtension(String, String)

    //******************************************************************************************************************
    /**
     * Returns true if the given filename ends with .tiff or .tif
     *
     * @param  filenameString - the filename to examine
     *
     * @return boolean - whether this filename appears to be a TIFF
     */
    public static boolean isTiffFile(String filenameString)
    {
        if (filenameString == null)
            return false;
        // The match is case-insensitive and tests the ending only, so "X.TIF" and "x.tiff" both
        // count as TIFF.
        if ((filenameString.toUpperCase().endsWith(LONG_TIFF_EXT.toUpperCase())) ||
            (filenameString.toUpperCase().endsWith(SHORT_TIFF_EXT.toUpperCase())) )
            return true;
        else
            return false;

    }// end isTiffFile(String)

    //******************************************************************************************************************
    /**
     * <p>Generates a source TIFF file to use for SID generation for a non-TIFF source file.</p>
     *
     * @param srcFilename the full path to the source file.
     * @param destFilename the name of the destination file.
     *
     * @return String - the name of the temporary TIFF file
     */
    private String generateTemporaryTiffSourceFile(String srcFilename, String destFilename)
    {
        // no source file specified
        if (srcFilename == null)
        {
            return null;
        }

        // autoset destination if necessary
        if (destFilename == null)
        {
            destFilename = "temporary";
        }

        // change file extension to .tif
        // prepend batch code
        destFilename = batchCode + "_" + replaceFileExtension(destFilename, SHORT_TIFF_EXT);

        String newFilename = TEMP_TIFF_DIRECTORY +
            File.separator +
            destFilename;

        RenderedOp jaiImageForTiff = null;

        try
        {
            // create temporary TIFF destination directory if it does not exist
            File tmpTiffDestinationDir = new File(TEMP_TIFF_DIRECTORY);
            if (!tmpTiffDestinationDir.exists() || !tmpTiffDestinationDir.isDirectory())
            {
                if (!tmpTiffDestinationDir.mkdirs())
                {
                    debugOut("WARNING: Could not create temporary source TIFF directory for SID generation.");
                    return null;
                }
            }

            // generate destination file
            File newFileOb = new File(tmpTiffDestinationDir, destFilename);
            newFilename = newFileOb.getAbsolutePath();

            // load source image and store it as TIFF
            jaiImageForTiff = JAI.create("fileload", srcFilename);
            // The whole source is decoded and re-encoded as TIFF. Any failure returns null, and
            // the caller then falls back to the original file.
            JAI.create("filestore", jaiImageForTiff, newFilename, "TIFF");
            jaiImageForTiff = null;

            return newFilename;

        }
        catch (Exception e)
        {
            debugOut("Exception occurred while trying to create temporary source TIFF for SID generation: " +
                e);
            return null;
        }
        finally
        {
            jaiImageForTiff = null;
        }

    }// end generateTemporaryTiffSourceFile()

    //******************************************************************************************************************
    //
    /**
     * <p>Empty entry method.</p>
     */
    public static void main(String[] args)
    {
    }

    //******************************************************************************************************************
    //
    // UTILITY METHODS
    //
    //******************************************************************************************************************
    /**
     * <p>Appends the given message with a timestamp, the source filename and a line break to the
     * job log file.</p>
     *
     * @param message the message to write to the log.
     * @see CcMediaBatch#getLogFilepath()
     */
    //
    public void debugFile(String message)
    {
        // Nothing is written when the batch has no log path, and write errors are ignored.
        if ( (batch.getLogFilepath() != null) && (batch.getLogFilepath().length() > 0) )
        {
            try
            {
                FileWriter out = new FileWriter(batch.getLogFilepath(), true);

                out.write(new Date() + "- \"" + getSrcFilename() + "\": " + message + "\r\n");
                out.flush();
                out.close();
            }
            catch (IOException exc)
            {
            }
        }// end if there's a job log to write to

    }// end debugFile(String)

    //******************************************************************************************************************
    //
    /**
     * <p>Appends the given message to the job log file.</p>
     *
     * @param message the message to write to the log.
     *
     * @see CcMediaBatch#getLogFilepath()
     */
    //
    public void logToFile(String message)
    {
        if ( (batch.getLogFilepath() != null) && (batch.getLogFilepath().length() > 0) )
        {
            try
            {
                FileWriter out = new FileWriter(batch.getLogFilepath(), true);

                out.write(message);
                out.flush();
                out.close();
            }
            catch (IOException exc)
            {
            }
        }// end if there's a job log to write to

    }// end logToFile(String)

    //******************************************************************************************************************
    //
    /**
     * <p>Appends the given message and line break to the job log file.</p>
     *
     * @param message the message to write to the log.
     *
     * @see CcMediaBatch#getLogFilepath()
     */
    //
    public void logLineToFile(String message)
    {
        logToFile(message + "\r\n");

    }// end logLineToFile(String)

    //******************************************************************************************************************
    //
    /**
     * <p>Appends the given messages and line break to the job log file.</p>
     *
     * @param messages the messages to write to the log.
     * @param delimeter the character written after each message.
     *
     * @see CcMediaBatch#getLogFilepath()
     * @see CcMediaSourceRecord#logToFile(String)
     */
    //
    public void logValuesToFile(String[] messages, char delimeter)
    {
        if (messages != null)
        {
            for (int i = 0; i < messages.length; i++)
            {
                // Null or blank values are written as "N/A", so every row keeps the same number of
                // delimited columns.
                if ( (messages[i] == null) || messages[i].trim().equals("") )
                    logToFile("N/A" + delimeter);
                else
                    logToFile(messages[i] + delimeter);

            }// end for each message

            // One line break ends the row, after the delimiter that follows the last value.
            logToFile("\r\n");

        }// end if there were messages to write

    }// end logValuesToFile(String[], char)

    //******************************************************************************************************************
    //
    /**
     * <p>Appends the given messages and line break to the job log file.</p>
     *
     * @param messages the messages to write to the log.
     *
     * @see CcMediaBatch#getLogFilepath()
     * @see CcMediaSourceRecord#logToFile(String)
     */
    //
    public void logValuesToFile(String[] messages)
    {
        logValuesToFile(messages, '\t');

    }// end logValuesToFile(String[])

}// end class CcMediaSourceRecord
