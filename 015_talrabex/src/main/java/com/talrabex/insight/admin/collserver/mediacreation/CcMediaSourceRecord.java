package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.core.jpeg2000.IJPEG2KEncodeParam;
import com.talrabex.insight.core.jpeg2000.IJPEG2KImageEncoder;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.util.metadata.tool.MetadataTool;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.Opener;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.Graphics;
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

import net.sf.ij.jaiio.JAIReader;

/**
 * <p>
 * Subclass of <code>CcMediaBatchElement</code>.  Contains additional methods
 * and members used to process a media source file.
 * </p>
 */
public class CcMediaSourceRecord extends CcMediaBatchElement
{
	public final static int MULTIMEDIA_RESOLUTION = 3;

	public final static String JPEG_EXT			= ".jpg";
	public final static String SID_EXT			= ".sid";
	public final static String JP2_EXT			= ".jp2";
	public final static String PHOTO_CD_EXT		= ".pcd";
	public final static String SHORT_TIFF_EXT	= ".tif";
	public final static String LONG_TIFF_EXT	= ".tiff";

	public final static String TEMP_TIFF_DIRECTORY = "tmp_tiffs";

	// limits for the brightness setting
	private static final int BRIGHTNESS_HIGH = 256;
	private static final int BRIGHTNESS_LOW = -256;

	// the ImageMagick filter to use for filtering the source image
	private static final String MOGRIFY_FILTER = "box";

	// whether the JPEG 2000 codec has been configured yet
	private static boolean configuredJPEG2KCodec = false;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("CcMediaSourceRecord: " + s, level);
	}

	// parent objects
	protected Collection collection; // parent Collection

	// constructor parameters
	protected List resolutions; // the resolutions from the media profile to generate
	protected String batchCode; // the batch code from the collection configuration
	protected String sequenceCode; // the sequence code from the collection
								   // configuration
	protected boolean resampleDuringResize = true;
	protected boolean processSourceImage = false;

	// initial variables
	protected RenderedOp source = null; // The source media file on which to operate.
	protected int sourceWidth = 0; // The width of the source media file.
	protected int sourceHeight = 0; // The height of the source media file.

	// other
	protected boolean mediaCreationComplete = false; //Did the media complete successfully?
	protected ImageIcon thumbImage = null;       //generated thumb image passed to ui
	protected int resIndex = 0; // The resolution level currently being created.
	protected String outputFilename = ""; // The file name for the media file to be generated.
	protected int destWidth = 0; // The current resolution level width.
	protected int destHeight = 0; // The current resolution level height.

	protected Vector mediaFileRecords = new Vector(); // the media file records to commit
	protected Vector writtenFilePaths = new Vector(); // the paths of the files written
	protected boolean jp2GenerationComplete = false;
	protected String jp2Filename = null;
	protected boolean sidGenerationComplete = false;
	protected String sidFilename = null;

	protected boolean preserveFilenames = false;
	protected CcMediaCreationProgressDisplay mediaProgressListener = null;

	protected static MetadataTool metadataTool = null;

	/**
	 * Creates a new <code>CcMediaSourceRecord</code> instance.
	 *
	 * @param collection the parent collection
	 * @param pli a <code>CcMediaBatchProcessListItem</code>
	 */
	public CcMediaSourceRecord(Collection collection, CcMediaBatchProcessListItem pli)
	{
		super(pli);
		this.collection = collection;
	}

	/**
	 * Creates a new <code>CcMediaSourceRecord</code> instance.
	 *
	 * @param collection the parent collection
	 * @param batch the parent batch
	 * @param batchElementID
	 * @param status
	 * @param objectKey
	 * @param srcFilename
	 * @param processedTimestamp
	 * @param mediaType
	 * @param srcFilepath
	 * @param codeA
	 * @param codeB
	 */
	public CcMediaSourceRecord(Collection collection, CcMediaBatch batch, long batchElementID,
			int status, String objectKey, String srcFilename, long processedTimestamp,
			int mediaType, String srcFilepath, String codeA, String codeB)
	{
		super(batch, batchElementID, status, objectKey, srcFilename, processedTimestamp,
				mediaType, srcFilepath, codeA, codeB);
		this.collection = collection;
	}

	/**
	 * Sets the list of CcBatchProfileResolutions that need to be created for the
	 * source file.
	 */
	public void setResolutions(List resolutions)
	{ this.resolutions = resolutions; }

	/**
	 * Sets the batch code used as the first portion of generated filenames.
	 */
	public void setBatchCode(String b)
	{ batchCode = b; }

	/**
	 * Sets the sequence portion of the file.
	 */
	public void setSequenceCode(String b)
	{ sequenceCode = b; }

	/**
	 * Sets whether the image is smoothed before it is resized.
	 */
	public void setResampleDuringResize(boolean b)
	{ resampleDuringResize = b; }

	/**
	 * Sets whether or not the source image should be processed as a derivative.
	 */
	public void setProcessSourceImage(boolean b)
	{ processSourceImage = b; }

	/**
	 * Set if output filenames should be made from the source filenames.
	 */
	public void setPreserveFilenames(boolean b)
	{ preserveFilenames = b; }

	/**
	 * We use this to update the progress bar and messages.
	 */
	public void setMediaProgressListener(CcMediaCreationProgressDisplay mpd)
	{ mediaProgressListener = mpd; }

	/**
	 * Sets the generic message in the status bar.
	 */
	public void setStatusMessage(String s)
	{
		if (mediaProgressListener != null)
			mediaProgressListener.setStatusMessage(s);
	}

	/**
	 * Returns the batchCode that will be used to name the files in the
	 * collection.
	 */
	public String getBatchCode()
	{ return batchCode; }

	/**
	 * Returns the sequence portion of the file name. */
	public String getSequenceCode()
	{ return sequenceCode; }

	/**
	 * Returns whether the image is smoothed before it is resized.
	 */
	public boolean getResampleDuringResize()
	{ return resampleDuringResize; }

	/**
	 * This is the media thumbnail that was used to produce the collection user
	 * interface thumbnail for the collection media.
	 */
	public ImageIcon getThumbnailImage()
	{ return thumbImage; }

	/**
	 * Returns the index of the resolution level currently being created.
	 */
	public int getResolutionSize()
	{ return resIndex; }

	/**
	 * Returns the generated destination file name.
	 */
	public String getDestFilename()
	{ return outputFilename; }

	/**
	 * Returns the generated width.
	 */
	public int getDestWidth()
	{ return destWidth; }

	/**
	 * Returns the generated height.
	 */
	public int getDestHeight()
	{ return destHeight; }

	/**
	 * Tries to free memory associated with thumbnail images that are ready to
	 * be gc'ed.
	 */
	public void flushThumbnailImages()
	{
		if (thumbImage != null)
			if (thumbImage.getImage() != null)
			{
				thumbImage.getImage().flush();
				thumbImage = null;
			}
	}

	/**
	 * <p>
	 * This method is the main entry point for the CcMediaSourceRecord.</p><p>
	 * This method loads the source file & works through creating all the destination
	 * derivative files based on the profile resolution levels.  It walks through the
	 * profile resolutions from greatest resolution to least, creating all derivatives,
	 * one by one.</p><p>
	 * Once all work is complete on this record, it writes out its new MediaFile
	 * records to the database with the batch code & sequence numbers.  It then
	 * updates its status record, returned from a call to getStatus().</p>
	 */
	public void generateMedia()
	{
		setStatusMessage("Analyzing media type for " + getSrcFilename());

		// read in the metadata
		MediaFileMetadata mediaMetadata = new MediaFileMetadata(getFullSrcFilepath(),
			collection.getServer().getInsightAdministrator().readMiscFileExtensionList()
		);
		mediaMetadata.getMetadata();
		// Media type 1 means an image and is made through the derivative pipeline; every other
		// type is copied as it is.
		if (mediaMetadata.getMediaType() == 1)
			createImages();
		else
			createMultimedia(mediaMetadata);

		/*
		* If there was a problem, we simply won't mark the
		* status as complete.
		*/
		if(mediaCreationComplete)
		{
			setStatus(PROCESSED_SUCCESS);

			/*
			* Also we should update the processed time to be now, so writers know
			* The times for how long media creation took, etc.
			*/
			setProcessedTimestamp((new SimpleDate()).get());
		}
		else
		{
			setStatus(PROCESSED_ERROR);
			logLineToFile(new Date() + "- WARNING: Derivative image creation could not be completed.");
		}

		// now write the completed data to the MediaFiles table
		setStatusMessage("Writing media records to database.");
		// Records are committed even when creation failed, so any that were already collected are
		// still written.
		commitMediaFileRecords();

		// Update the batch element record
		try
		{ collection.getServer().getCollectionServerConnector().commitRecord(this); }
		catch (Exception qe)
		{
			debugOut("Batch element " + getBatchElementID() + " could not be updated."
				+ " exc: " + InsightUtilities.getStackTrace(qe)
			);
			logLineToFile(new Date() + ": Batch element " + getBatchElementID() +
				" could not be updated. exc: " + InsightUtilities.getStackTrace(qe)
			);
		}

		// Cleanup the source if necessary...
		if (source != null)
			source.dispose();

		flushThumbnailImages();
	}

	/*
	* Creates a non-image format of record
	*/
	protected void createMultimedia(MediaFileMetadata metaData)
	{
		StringBuffer logStr = new StringBuffer(new Date() + "- Source: " + getSrcFilename());
		String[] rowValues = new String[9];
		try
		{
			// Set first so that only the copy failing, or an exception, marks the record
			// incomplete.
			mediaCreationComplete = true;


			debugOut("Generating source file " + getSrcFilename() +
				" as " + metaData.getMediaTypeName() + " media."
			);

			logStr.append(", processed as " + metaData.getMediaTypeName() + " media");

			/*
			* For the audio, video, or non-file formats we will simply copy the
			* file with values needed to make the tracking table:
			*  -- Create just one single record for the MediaFiles table
			*/
			rowValues[0] = objectKey;
			rowValues[1] = getDestMediaID() + "";
			rowValues[2] = "" + 2; // use default resolution 2
			rowValues[3] = metaData.getFileFormatExtension();
			rowValues[4] = metaData.getMediaType() + "";

			// use the media's own dimensions
			destWidth = metaData.getMediaWidth();
			destHeight = metaData.getMediaHeight();
			// Non-image media is always stored at resolution level 3.
			resIndex = 3;
			outputFilename = getSrcFilename();
			if (!preserveFilenames)
			{
				outputFilename = batchCode + resIndex + sequenceCode;
				if (getSrcFilename().lastIndexOf('.') != -1)
					outputFilename += getSrcFilename().substring(
						getSrcFilename().lastIndexOf('.')
					).toLowerCase();
			}


			// Fix the file extension.
			int xtnIndex = outputFilename.lastIndexOf('.');
			if (xtnIndex != -1)
			{
				String xtn = outputFilename.substring(xtnIndex).toLowerCase();

				// The .mpeg extension is shortened to .mpg in the stored name.
				if (xtn.equals(".mpeg"))
					xtn = ".mpg";
				outputFilename = outputFilename.substring(0, xtnIndex) + xtn;
			}

			String destDir = batch.getDestDir() + File.separator +
				CcBatchProfileResolution.getRelativeDirectoryPath(
					metaData.getMediaType(), 3, metaData.getMediaFormat()
				) + File.separator + batch.getLpsDir().replace('/', File.separatorChar);

			//add some more data to the logStr
			logStr.append(", Output dir path: \"" + destDir + "\"");
			logStr.append(", Output filename: \"" + outputFilename + "\"");


			//Put some more data into the row values
			rowValues[5] = batchCode;
			rowValues[6] = outputFilename;
			rowValues[7] = "0"; //non-image don't have this
			rowValues[8] = "0"; //non-image don't have this

			String destFilepath = destDir + File.separator + outputFilename;

			debugOut("Output file path: \"" + destFilepath + "\"");

			//add some more data to the logStr
			logStr.append(", Output file path: \"" + destFilepath + "\"");

			// make sure the destination dir is there.
			(new File(destDir)).mkdirs();

			setStatusMessage("Copying source " + metaData.getMediaTypeName() +
				" file to destination."
			);

			// attempt to copy the source file bytes to the destination.
			if (CoreUtilities.copyFileBytes(getFullSrcFilepath(), destFilepath))
			{
				debugOut("Successfully copied file \"" + getFullSrcFilepath() +
					"\" to \"" + destFilepath + "\"."
				);

				//add some more data to the logStr
				logStr.append(", Successfully copied src file \"" + getFullSrcFilepath() +
					"\" to \"" + destFilepath + "\"."
				);

				// Copied just fine now write what we just did to the File Records Data list...
				CsMediaFile fileRec = new CsMediaFile(
					collection, getDestMediaID(), 3,
					ImageFile.getFormatTypeToString(metaData.getMediaFormat()),
					metaData.getMediaType(), batch.getBatchID(), outputFilename,
					destWidth, destHeight
				);

				if (getObjectKey() != null && getObjectKey().length() > 0)
					fileRec.setObjectKey(getObjectKey(), getObjectKeyFieldID());

				mediaFileRecords.addElement(fileRec);

				setStatusMessage("Searching for thumbnail image source file.");

				debugOut("Searching for thumbnail image source file for " +
					getSrcFilename() + "."
				);

				logStr.append(", searching for thumbnail image source file for " + getSrcFilename());

				//try to find a thumbnail image source file to add to the media records..
				List fileExts = new Vector(MediaFileMetadata.NON_IMAGE_FILE_EXTS);

				// read configured file extensions list.
				String[] exts = collection.getServer().getInsightAdministrator().
					readMiscFileExtensionList()
				;
				for (int i = 0; i < exts.length; i++)
				{
					String ext = exts[i];

					if (!ext.startsWith("."))
						ext = "." + ext;

					fileExts.add(ext);
				}

				List files = InsightUtilities.getFilesWithFirstName(getFullSrcFilepath(), fileExts, true);

				if (files != null && files.size() > 0)
				{
					// thumbnail source file found
					File file = (File) files.get(0);

					setStatusMessage("Thumbnail image source file found: " + file.getName());
					debugOut("Thumbnail image source file found: " + file.getName());

					logStr.append(", thumbnail image source file found: " + file.getName());

					// make images now
					createImages(file.getName(), file.getPath(), metaData.getMediaType(), 2);
				}
				else
				{
					// create null entries for thumbnail, display, and high res
					debugOut("Thumbnail image source file not found.");

					logStr.append(", thumbnail image source file not found");

					// With no thumbnail source, placeholder records with zero size are added for
					// levels 0 to 2; the name swaps the extension for .jpg.
					String filename = outputFilename;
					if (outputFilename.lastIndexOf('.') != -1)
					{
						filename = outputFilename.substring(0, outputFilename.lastIndexOf('.'));
						filename += JPEG_EXT;
					}


					// Now write what we just did to the File Records Data list...
					fileRec = new CsMediaFile(
						collection, getDestMediaID(), 0,
						ImageFile.getFormatTypeToString(metaData.getMediaFormat()),
						metaData.getMediaType(), batch.getBatchID(), filename,
						0, 0
					);

					if (getObjectKey() != null && getObjectKey().length() > 0)
						fileRec.setObjectKey(getObjectKey(), getObjectKeyFieldID());

					mediaFileRecords.addElement(fileRec);


					/*
					* Without a thumbnail source, add empty records for the display
					* image at resolution 1 and the highres image at resolution 2.
					* Visual multimedia uses the output filename, everything else
					* uses the .jpg name.
					*/
					fileRec = new CsMediaFile(
						collection, getDestMediaID(), 1,
						ImageFile.getFormatTypeToString(metaData.getMediaFormat()),
						metaData.getMediaType(), batch.getBatchID(),
						(metaData.getMediaType() == 2 ? outputFilename : filename),
						0, 0
					);

					if (getObjectKey() != null && getObjectKey().length() > 0)
						fileRec.setObjectKey(getObjectKey(), getObjectKeyFieldID());

					mediaFileRecords.addElement(fileRec);

					// Now write what we just did to the File Records Data list...
					fileRec = new CsMediaFile(
						collection, getDestMediaID(), 2,
						ImageFile.getFormatTypeToString(metaData.getMediaFormat()),
						metaData.getMediaType(), batch.getBatchID(),
						(metaData.getMediaType() == 2 ? outputFilename : filename),
						0, 0
					);

					if (getObjectKey() != null && getObjectKey().length() > 0)
						fileRec.setObjectKey(getObjectKey(), getObjectKeyFieldID());

					mediaFileRecords.addElement(fileRec);
				}
			}
			else // Looks like we didn't copy it  - too bad let's mark the trace and continue.
			{
				mediaCreationComplete = false;
				debugOut("Failed to copy src file \"" + getFullSrcFilepath() +
					"\" to \"" + destFilepath + "\"."
				);

				//add some more data to the logStr
				logStr.append(", Failed to copy src file \"" + getFullSrcFilepath() +
					"\" to \"" + destFilepath + "\"."
				);
			}
		}
		catch (Exception e)
		{
			mediaCreationComplete = false;
			debugOut("Exception creating multimedia exc:\n" +
				InsightUtilities.getStackTrace(e)
			);

			logStr.append("Exception creating multimedia exc:\n" +
				InsightUtilities.getStackTrace(e)
			);
		}

		//now let's record what has happened to the log file!
		logValuesToFile(rowValues);
	}

	/*
	 * createImages
	 * will create all relevant images for a file
	 */
	protected void createImages()
	{
		// Use the default imagefile name, and use the image media type.
		createImages(getSrcFilename(), getFullSrcFilepath(), 1, -1);
	}

	/*
	* Work is done here to create the derivative images of the given file,
	* from the highest resolution level down to the lowest one.
	*/
	protected void createImages(String fileName, String filePath, int mediaType, int maxRes)
	{
		StringBuffer logStr = new StringBuffer("");
		int destHeightTemp;
		int destWidthTemp;
		String[] rowValues = new String[9];
		//add the objectKey and destMediaID parts of ALL rows
		rowValues[0] = objectKey;
		rowValues[1] = getDestMediaID() + "";

		Vector<String> deleteImagemagickTiffs = new Vector<String>();
		RenderedOp srcMagicked = null;

		// set once the ImageJ source no longer needs the smoothing resize
		boolean firstResizeDone = false;
		boolean useMbConvertToCreateJpegs = false;
		boolean useImagemagickToCreateJpegs = false;

		//check if we are supposed to use mbconvert or ImageMagick
		if (collection.getServer().getInsightAdministrator().readMediaGenerationConfigurationValue() == 2)
			useMbConvertToCreateJpegs = true;
		else if (collection.getServer().getInsightAdministrator().readMediaGenerationConfigurationValue() == 0)
			useImagemagickToCreateJpegs = true;

		ImagePlus img = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try
		{
			// log.
			debugOut("------- image \"" + fileName + "\"-------");
			logStr.append(new Date() + "- Source: " + fileName);

			// Make sure we will go true to completion of the following:
			mediaCreationComplete = true;

			// Reading value 2 selects mbconvert and value 0 selects ImageMagick, both loaded
			// through JAI; any other value uses ImageJ for loading and the JPEGs.
			if (!useMbConvertToCreateJpegs && !useImagemagickToCreateJpegs)
			{
				/*
				* Read the source file image from disk here with ImageJ.
				*/
				source = null;
				try
				{
					setStatusMessage("Loading source file \"" + fileName + "\".");

					img = (new Opener()).openImage(filePath);

					// read the orientation tag so the image can be rotated upright
					String originalImageOrientation = null;
					// A failing metadata tool must not stop loading; the orientation then stays
					// null and no rotation is done.
					try {
						originalImageOrientation = MetadataToolFactory.getMetadataTool().getOrientation(filePath);
					} catch (Exception eSetOrientationImport) {
						debugOut("Exception caught in MetadataToolFactory.getMetadataTool()");
						debugOut("setting originalImageOrientation to null");
						originalImageOrientation = null;
					}
					//check to see if the img is still null?
					if (img == null)
					{

						debugOut("Attempting to use JAI to open the file, ImagePlus Failed");

						/*
						* Uses JAI ImageIO to open the file as a fallback
						* when ImageJ cannot open it.
						*/
						try
						{
							File input = new File(filePath);
							// JAIReader returns an array of images and only the first is used; a
							// file info is made when there is none, so later code can find the
							// directory and name.
							img = JAIReader.read(input)[0];
							FileInfo original = img.getOriginalFileInfo();
							// make sure we have a fileinfo
							if(original == null )
							{
								FileInfo fi = img.getFileInfo();
								fi.directory =  input.getParent();
								fi.fileName = input.getName();
								img.setFileInfo(fi);
							}
						} catch(Throwable e){
							debugOut("JAI Failed too...\n" +
								InsightUtilities.getStackTrace(e)
							);
							// Rethrows so the outer catch logs the load failure and returns.
							throw e;
						}
					}
					if (img != null)
					{
						if ( originalImageOrientation != null)
						{
							adjustOrientation(img,originalImageOrientation);
						}
						ImageProcessor thisIP = img.getProcessor();
						sourceWidth = thisIP.getWidth();
						sourceHeight = thisIP.getHeight();
					}
					else
					{
						// log an error message at the WARNING level and
						// set mediaCreationComplete to false since we failed to
						// load a source image from disk.  Also log it to the File.
						debugOut("Unable to load source image: " + filePath);
						logLineToFile(new Date() + "- WARNING: Unable to load image: " + filePath);
						mediaCreationComplete = false;
						return;
					}

				}
				catch (Throwable e)
				{
					debugOut("Caught exception while loading source image: " + e);
					logLineToFile(new Date() + "- WARNING: Caught exception while loading image " + filePath + ": " + e);
					// reset to default values
					if (img != null) {
						img.flush();
						img = null;
					}
					// Asks for finalization and collection after a load failure, since these
					// images can be large.
					System.runFinalization();
					System.gc();

					// If we can't open it, we simply mark and return.
					mediaCreationComplete = false;
					return;
				}
			}
			else //load the source with JAI
			{
				try{

					if(source == null)
					{

						setStatusMessage("Loading source file \"" + fileName + "\".");
						source = JAI.create("fileload", filePath);
						sourceWidth = source.getWidth();
						sourceHeight = source.getHeight();
					}
				}
				catch (Exception imageTooLargeException) {
					//log.
					debugOut("Caught exception while loading image: " +
						InsightUtilities.getStackTrace(imageTooLargeException)
					);
					logLineToFile(new Date() + "- WARNING: Caught exception while loading image " + filePath + ": " + imageTooLargeException);
					source = null;
					mediaCreationComplete = false;
					return;
				}
			}

			ImagePlus imgPlus = img;
			setStatusMessage("Calculating target resolution sizes.");

			// Make a copy of the default resolution list.
			Vector res = determineActualResolutions(sourceWidth, sourceHeight, resolutions);

			List mbConvertDims = new Vector(); //contains the dimensions for the mbconvert-generated images
			//check if we are supposed to use mbconvert
			if (useMbConvertToCreateJpegs)
			{	debugOut("Generating derivative JPEGs using mbconvert utility.");
				mbConvertDims = createJpegsWithoutJAI(fileName, filePath, mediaType, maxRes);

			}

			// set the starting point (highest resolution).
			int resMax = res.size() - 1;
			// maxRes caps the top level for thumbnail sources; a negative maxRes (-1 for ordinary
			// images) means the whole list is used.
			if (maxRes >= 0 && maxRes < resMax)
				resMax = maxRes;

			if (processSourceImage)
				processSourceImage(res.size(), mediaType, rowValues);

			// Goes from the highest resolution down to the lowest, so every JPEG after the first
			// is made from a smaller image that has already been reduced.
			for (resIndex = resMax; resIndex >= 0; resIndex--)
			{
				// Get the Media field resolution object - easier to read
				CcBatchProfileResolution iOrM = (CcBatchProfileResolution) res.get(resIndex);

				setStatusMessage("Generating derivative image " + resIndex + ".");
				// Initialize for a blank trace.
				destWidth = 0;
				destHeight = 0;

				if (iOrM != null)
				{
					debugOut("Generating image for resolution level " + resIndex +
						" format " + ImageFile.getFormatTypeToString(iOrM.getFormat())
					);
					logStr = new StringBuffer (new Date() + "- Source: " + fileName);
					logStr.append(", Resolution: " + resIndex);

					// out first 2 values
					rowValues[2] = resIndex + "";

					outputFilename = fileName;
					/*
					* remove the old file format extension from the outputFilename
					*/
					if (outputFilename.lastIndexOf('.') != -1)
						outputFilename = outputFilename.substring(
							0, outputFilename.lastIndexOf('.')
						);

					if (!preserveFilenames)
						outputFilename = batchCode + iOrM.getResolutionNumber() + sequenceCode;

					String destDir = batch.getDestDir() + File.separator +
						iOrM.getRelativeDirectoryPath(iOrM.getMediaType()) +
						File.separator + batch.getLpsDir().replace('/', File.separatorChar);

					// add onto logStr
					logStr.append(", Output path: \"" + destDir + "\"");

					// copy all metadata tags to the derivative, not only the tags
					boolean tagsOnly = false;

					if (iOrM.getFormat() == ImageFile.IMAGE_TYPE_JPEG) //we are creating a JPEG file
					{
						outputFilename += ".jpg";

						if (useMbConvertToCreateJpegs)
							{;} //Do nothing- mbconvert makes the image
						else if(useImagemagickToCreateJpegs)
						{
							logStr.append(", filename: \"" + outputFilename + "\"");
							rowValues[3] = "JPEG";
							rowValues[4] = "1";

							rowValues[5] = batchCode;
							rowValues[6] = outputFilename;

							//first create the source at least the size of pixels (+10)
							if (srcMagicked == null) //only gets created once
							{
								srcMagicked = getMogrifiedSource(
									filePath,
									fileName,
									CcBatchProfileResolution.PIXEL_SIZES[4] + 10);

								// From here on the source dimensions are those of the mogrified
								// TIFF, and the scale ratios below are measured against it.
								sourceWidth = srcMagicked.getWidth();
								sourceHeight = srcMagicked.getHeight();

								// add the created temp files to the delete Vector
								deleteImagemagickTiffs.addElement(getTemporaryImageMagickFilename(fileName));
							}

							String destFilepath = destDir + File.separator + outputFilename;
							// Make sure the output filepath exists.
							fos = null;
							try
							{ fos = new FileOutputStream(destFilepath); }
							catch (FileNotFoundException fnfe)
							{
								(new File((new File(destFilepath)).getParent())).mkdirs();
								fos = new FileOutputStream(destFilepath);
							}

							debugOut("Output file path: \"" + destFilepath + "\"");

							RenderedOp origDest = srcMagicked;
							//***autoCrop
							if (iOrM.getJpegSettings().automaticTrimEdges)
							{
								// Create a new parameter block for the crop operation.
								ParameterBlock pb2 = new ParameterBlock();
								// Add the source image to the parameter block.
								pb2.addSource(srcMagicked);

								// calculate default.
								float cropRatio;
								cropRatio = iOrM.getJpegSettings().edgeThreshold;
								// A negative edge threshold counts as no trim; the crop takes that
								// many pixels from every side, and width and height are clamped at
								// zero.
								if(cropRatio < 0){ cropRatio = 0;}

								// do the edge crop
								float cropWidth = (((float)sourceWidth) - (2*cropRatio));
								if(cropWidth < 0)
									cropWidth = 0;

								float cropHeight = (((float)sourceHeight) - (2*cropRatio));
								if( cropHeight < 0)
									cropHeight = 0;

								// assign crop x,y,width, and height
								pb2.add(cropRatio);
								pb2.add(cropRatio);
								pb2.add(cropWidth);
								pb2.add(cropHeight);

								// assign to logstr
								logStr.append(", Edge threshold=" +
									cropRatio + ", crop width=" + cropWidth +
									", crop height=" + cropHeight);

								// Perform the croppping operation.
								setStatusMessage("Cropping image...");
								origDest = JAI.create("crop", pb2, null);
							}

							//***autoScale
							/*
							* Resize the image to the defined pixel size of the
							* longer axis.
							*/
							setStatusMessage("Scaling image...");
							float scaleRatio;
							// find out which axis is greatest, source or dest.
							if (sourceWidth >= sourceHeight)
							{
								scaleRatio = ((float) (iOrM.getResolutionPixels()) / (float) sourceWidth);
							}
							else
							{
								// The division here happens inside the int-to-float cast, but the
								// float divisor still makes it a float division, so this matches
								// the width branch.
								scaleRatio = iOrM.getResolutionPixels() / (float) sourceHeight;
							}

							debugOut("scale ratio: "+scaleRatio);
							// if ultimate scaled height width is now > source
							if ((scaleRatio > 1.0f) && (iOrM.getJpegSettings().forceUpsize == false))
							{
								// Don't let ultimate scaled height width > source
								scaleRatio = 1;
							}
							logStr.append(", Scale Ratio=" + scaleRatio);

							// Create a new parameter block for the box blur operation
							ParameterBlock pb2 = new ParameterBlock();
							// Add the source image to the parameter block
							pb2.addSource(origDest);
							// blur box size grows with the reduction
							int size = ((int) (1 / scaleRatio)) + 1;
							size =  Math.max(1, (int) (size  * .75));
							// Add the blur box size - width and height
							pb2.add(size); //horizontal
							pb2.add(size); //vertical
							// Places the box key at its centre, so the blur does not shift the
							// image.
							pb2.add(size/2); //offset x
							pb2.add(size/2);// offset y

							// Perform the box blur operation.
							RenderedOp blurScaled = JAI.create("boxfilter", pb2, null);

							// Create a new parameter block for the scale operation.
							ParameterBlock pb3 = new ParameterBlock();
							// Add the source image to the parameter block.
							pb3.addSource(blurScaled);
							// Add the xScale parameter block.
							pb3.add(scaleRatio);
							// Add the yScale parameter block.
							pb3.add(scaleRatio);
							// Add the xTrans parameter block.
							pb3.add(0.0f);
							// Add the yTrans parameter block.
							pb3.add(0.0f);
							// Add the interpolation parameter block.
							pb3.add(Interpolation.getInstance(Interpolation.INTERP_BICUBIC));

							// Perform the scale operation.
							RenderedOp scaledImage = JAI.create("scale", pb3, null);
							java.awt.image.BufferedImage dBI = null;

							// at this time, save this _icon as the thumbnail image for passing to the UI.
							if (thumbImage == null)
							{
								dBI = scaledImage.getAsBufferedImage();
								destWidth = dBI.getWidth();
								destHeight = dBI.getHeight();
								logStr.append(", Generated width: " + destWidth + ", height: " + destHeight);
								thumbImage = new ImageIcon(dBI);
							}
							else
							{
								destWidth = scaledImage.getWidth();
								destHeight = scaledImage.getHeight();
							}


							rowValues[7] = destWidth + "";
							rowValues[8] = destHeight + "";

							RenderedOp finalImage = scaledImage;
							// apply brightness
							if(iOrM.getJpegSettings().useBrightness)
							{
								setStatusMessage("Performing gamma correction.");
								int brightValue = iOrM.getJpegSettings().brightness;
								// Brightness is held to -256..256, so with the lookup below the
								// extremes turn every value black or white.
								if (brightValue > BRIGHTNESS_HIGH)
									brightValue = BRIGHTNESS_HIGH;
								else if (brightValue < BRIGHTNESS_LOW)
									brightValue = BRIGHTNESS_LOW;

								// Distinct 8-bit value ranges;
								byte[] brightMap = new byte[256];

								for (int i =0; i < 256; i++)
								{
									// Each 8-bit value is shifted by the brightness and clamped;
									// with brightness 40, input 230 maps to 255 and input 10 maps
									// to 50.
									brightMap[i] = clampByte(i+brightValue);
								}

								// Create the LookupTable object.
								LookupTableJAI lut = new LookupTableJAI(brightMap);
								// Create a new parameter block for the brightness operation.
								ParameterBlock pb4 = new ParameterBlock();
								// Add the source image to the parameter block.
								pb4.addSource(scaledImage);
								// Add the lookup object to the parameter block.
								pb4.add(lut);
								// Perform the brightness operation.
								finalImage = JAI.create("lookup", pb4, null);
							}

							// Now write the JPEG file.
							JPEGEncodeParam param = new JPEGEncodeParam();
							int uiJpegCompression = iOrM.getJpegSettings().jpegCompression;

							// keep the compression within 0..100
							if (uiJpegCompression < 0)
								uiJpegCompression = 0;
							else if (uiJpegCompression > 100)
								uiJpegCompression = 100;

							// default value of overall quality = 1
							float overallQuality = 1;
							// Calculate the overall quality
							overallQuality -= uiJpegCompression/100.0f;
							// Set the quality value.
							param.setQuality(overallQuality);

							logStr.append(", Compression level: " + uiJpegCompression + ", quality level: " + overallQuality);
							setStatusMessage("Writing media file to " + destFilepath + ".");
							JAI.create("encode", finalImage, fos, "JPEG", param);

							debugOut("encoded");
							writtenFilePaths.addElement(destFilepath);
							debugOut("written");
							// close file
							origDest = null;scaledImage = null;blurScaled = null; finalImage = null; //null all of these now that we are done.
							if(dBI != null){dBI.flush();} dBI = null; fos.close(); fos = null;
						}
						else //we are entering the provided imageJ stuff
						{
							logStr.append(", filename: \"" + outputFilename + "\"");
							rowValues[3] = "JPEG";
							rowValues[4] = "1";

							rowValues[5] = batchCode;
							rowValues[6] = outputFilename;

							String destFilepath = destDir + File.separator + outputFilename;
							// Make sure the output filepath exists.
							fos = null;

							try
							{
								fos = new FileOutputStream(destFilepath);
							}
							catch (FileNotFoundException fnfe)
							{
								(new File((new File(destFilepath)).getParent())).mkdirs();
								fos = new FileOutputStream(destFilepath);
							}
							bos = new BufferedOutputStream(fos);

							debugOut("Output file path: \"" + destFilepath + "\"");

							float scaleRatio2;
							setStatusMessage("Scaling image...");
							// find out which axis is greatest, source or dest.
							if (sourceWidth >= sourceHeight)
							{
								scaleRatio2 = ((float) (iOrM.getResolutionPixels()) / (float) sourceWidth);
							}
							else
							{
								scaleRatio2 = ((float) (iOrM.getResolutionPixels()) / (float) sourceHeight);
							}


							debugOut("scale ratio: "+scaleRatio2);

							logStr.append(", Scale Ratio=" + scaleRatio2);
							// The orientation is read from the output path, and the file at that
							// path has not been written yet in this pass.
							String neededOrientation = MetadataToolFactory.getMetadataTool().getOrientation(destFilepath);

							if ( neededOrientation != null)
							{
								adjustOrientation(img,neededOrientation);
							}
							ImageProcessor thisIP = img.getProcessor();
							ImageProcessor thisIP2;
							// if the image is going to go bigger, keep it at its source size
							if (scaleRatio2 > 1)
							{
								// The longer of the source width and height sets the target, so
								// the copy keeps its source dimensions.
								thisIP2 = averageReductionScale(thisIP,img,sourceWidth>=sourceHeight?sourceWidth:sourceHeight);}
							else
							{
								//use the iJ interpolation for the first reduction
								if (!firstResizeDone  && (scaleRatio2 != 1) )
								{
									if (this.getResampleDuringResize())
									{
										thisIP.smooth();
									}
									else
									{
										debugOut("*** createImages(): Smoothing is turned OFF");
									}
									thisIP.setInterpolate(true);
									thisIP2 = thisIP.resize(
										Math.round(thisIP.getWidth() * scaleRatio2),
										Math.round(thisIP.getHeight() * scaleRatio2)
									);
								}
								else
									//and averaging for the rest!
									thisIP2 = averageReductionScale(thisIP,img,iOrM.getResolutionPixels());

							}

							destWidth = thisIP2.getWidth();
							destHeight = thisIP2.getHeight();
							logStr.append(", Generated width: " + destWidth + ", height: " + destHeight);

							// Make sure width & height set
							rowValues[7] = destWidth + "";
							rowValues[8] = destHeight + "";

							// draw the resized image into an RGB image for encoding
							BufferedImage dBI = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_RGB);
							Graphics g = dBI.createGraphics();
							g.drawImage(thisIP2.createImage(), 0, 0, null);
							g.dispose();

							thisIP2 = null;

							int uiJpegCompression = iOrM.getJpegSettings().jpegCompression;

							// keep the compression within 0..100
							if (uiJpegCompression < 0)
								uiJpegCompression = 0;
							else if (uiJpegCompression > 100)
								uiJpegCompression = 100;

							// default value of overall quality = 1
							float overallQuality = 1;
							// Calculate the overall quality
							overallQuality -= uiJpegCompression/100.0f;

							JPEGImageEncoder jEnc = JPEGCodec.createJPEGEncoder(bos);
							com.sun.image.codec.jpeg.JPEGEncodeParam jEP = jEnc.getDefaultJPEGEncodeParam(dBI);
							jEP.setQuality(overallQuality,true);
							logStr.append(", Compression level: " + uiJpegCompression + ", quality level: " + overallQuality);
							setStatusMessage("Writing media file to " + destFilepath + ".");

							jEnc.encode(dBI, jEP);
							dBI.flush();
							debugOut("encoded");

							// close file
							bos.close(); bos = null; fos = null;

							// continue the reduction from the derivative just written
							if (!firstResizeDone && (scaleRatio2 < 1) && (resIndex > 0))
							{
								try
								{
									img.flush();
									img = (new Opener()).openImage(destFilepath);
									firstResizeDone = true;
									ImageProcessor reloadedIP = img.getProcessor();
									sourceWidth = reloadedIP.getWidth();
									sourceHeight = reloadedIP.getHeight();
								}
								catch (Throwable e)
								{
									debugOut("Caught exception while loading source image: " + e);
									throw e;
								}
							}
							else if (scaleRatio2 <= 1)
								firstResizeDone = true;

							writtenFilePaths.addElement(destFilepath);
							debugOut("written");

							try
							{
								// copy metadata
								copyMetadata(filePath, destFilepath, tagsOnly);
							}
							catch (Exception x)
							{ debugOut("createImages(...): calling copyMetadata(...): " + x.getMessage()); }
						}
					} //end of JPEG stuff
					else if (iOrM.getFormat() == ImageFile.IMAGE_TYPE_JP2)
					{
						debugOut("Generating JP2 image for resolution level " + resIndex);

						outputFilename += ".jp2";
						// all JP2 resolution levels share one file
						if (jp2Filename == null)
							jp2Filename = outputFilename;

						outputFilename = jp2Filename;

						logStr.append(", filename: \"" + outputFilename + "\"");
						rowValues[3] = "JP2";
						rowValues[4] = "1";

						rowValues[5] = batchCode;
						rowValues[6] = outputFilename;


						// calculate destWidth and destHeight
						int iResPixels = iOrM.getResolutionPixels();
						// The ratio keeps the aspect of the source; a 3000x2000 source at 1024
						// pixels gives 1024x682, as the cast truncates.
						float fRatio = (float)sourceWidth/sourceHeight;

						// find out which axis is greatest, source or dest.
						if (sourceWidth >= sourceHeight)
						{
							// The JP2 size is held to the source size; the SID branch below has no
							// such cap.
							if( iResPixels > sourceWidth )
								iResPixels = sourceWidth;
							// the width is greatest, so it's set to the width level.
							destWidth = iResPixels;
							// calculate the scaled down height based on the ratio
							destHeight = (int)(destWidth/fRatio);
						}
						else
						{
							if( iResPixels > sourceHeight )
								iResPixels = sourceHeight;
							// the height is greatest, set it with the defined pixel level
							destHeight = iResPixels;
							//calculate the scaled down width based on the ratio
							destWidth = (int)(destHeight*fRatio);
						}

						logStr.append(", Generated width: " + destWidth + ", height: " + destHeight);

						// set some columns
						rowValues[7] = destWidth + "";
						rowValues[8] = destHeight + "";


						// now do jpeg2000 if jp2GenerationComplete == false;
						if ( jp2GenerationComplete)
						{
							setStatusMessage("JP2 images have already been generated.");
							debugOut("JP2 images have already been generated.");
							logStr.append(", JP2 images have already been generated.");
						}
						else
						{
							String destFilepath = destDir + File.separator + outputFilename;
							debugOut("Output file path: \"" + destFilepath + "\"");

							// add separator to getSrcFilepath() to prevent path problems
							String newSrcFilepath = getSrcFilepath();
							if(! newSrcFilepath.endsWith( File.separator))
								newSrcFilepath = newSrcFilepath + File.separator;

							String actualJ2KSourceFp = newSrcFilepath + fileName;

							String actualJ2KOutputFp = destFilepath;

							// make sure the output directory exists
							try
							{
								File pathFile = new File((new File(actualJ2KOutputFp)).getParent());
								if(! pathFile.exists())
									pathFile.mkdirs();
							}
							catch (Exception e) {}

							setStatusMessage("Generating JP2." );

							// The codec is configured on first use; the flag is static, so this
							// happens once per JVM.
							if ( false == configuredJPEG2KCodec )
							{
								// run the configurator if this is first jp2k file/call
								JPEG2KCodec.configure();
								configuredJPEG2KCodec  = true;
							}

							try
							{
								IJPEG2KEncodeParam nJP2EP = JPEG2KCodec.getDefaultJPEG2KEncodeParam();

								IJPEG2KImageEncoder pTC= JPEG2KCodec.createJPEG2KEncoder( actualJ2KOutputFp );

								// Encodes from the image already loaded by ImageJ when one exists,
								// otherwise from the file path; on the JAI loading paths img is
								// null, so the path is used.
								if ( imgPlus != null )
									pTC.encode(imgPlus,nJP2EP);
								else
									pTC.encode(actualJ2KSourceFp,nJP2EP);

								debugOut("JP2 creation done");

								// if a good file written then add to list and set jp2GenerationComplete = true;
								try
								{
									File newFile = new File(actualJ2KOutputFp);

									// A JP2 counts as generated only when the output file exists
									// afterwards; otherwise later levels try again.
									if (newFile.isFile() && newFile.exists())
									{
										// put in File list for later inclusion
										writtenFilePaths.addElement(actualJ2KOutputFp);
										jp2GenerationComplete = true;
									}
								}
								catch( Exception ee){}
							} catch(Exception e)
							{
								debugOut("JP2 creation failed: " + e);
								mediaCreationComplete = false;
								// Rethrowing sends control to the outer catch, which stops every
								// remaining level for this record.
								throw e;
							} catch(java.lang.OutOfMemoryError e)
							{
								debugOut("JP2 creation failed due to memory limitation: " + e);
								throw e;
							}
						}

					} // end of JPEG2000 support


					else if (iOrM.getFormat() == ImageFile.IMAGE_TYPE_SID)
					{
						outputFilename += SID_EXT;

						// all SID resolution levels share one file
						if (sidFilename == null)
							sidFilename = outputFilename;
						outputFilename = sidFilename;

						logStr.append(", filename: \"" + outputFilename + "\"");

						// Now write what we just did to the File Records Data list...
						rowValues[3] = "SID";
						rowValues[4] = "1";
						rowValues[5] = batchCode;
						rowValues[6] = outputFilename;

						// calculate destWidth and destHeight
						int iResPixels = iOrM.getResolutionPixels();
						float fRatio = (float)sourceWidth/sourceHeight;

						// find out which axis is greatest, source or dest.
						if (sourceWidth >= sourceHeight)
						{
							// the width is greatest, so it's set to the width level.
							destWidth = iResPixels;
							// calculate the scaled down height based on the ratio
							destHeight = (int)(destWidth/fRatio);
						}
						else
						{
							// the height is greatest, set it with the defined pixel level
							destHeight = iResPixels;
							//calculate the scaled down width based on the ratio
							destWidth = (int)(destHeight*fRatio);
						}

						logStr.append(", Generated width: " + destWidth + ", height: " + destHeight);

						// set some columns
						rowValues[7] = destWidth + "";
						rowValues[8] = destHeight + "";


						// now do SID if sidGenerationComplete == false;
						if ( sidGenerationComplete )
						{
							setStatusMessage("SID images have already been generated.");
							debugOut("SID images have already been generated.");
							logStr.append(", SID images have already been generated.");
						}
						else
						{
							String destFilepath = destDir + File.separator + outputFilename;

							debugOut("Output file path: \"" + destFilepath + "\"");

							// add separator to getSrcFilepath() to prevent path problems
							String newSrcFilepath = getSrcFilepath();
							if(! newSrcFilepath.endsWith( File.separator))
								newSrcFilepath = newSrcFilepath + File.separator;

							String actualSidSourceFp = newSrcFilepath + fileName;
							// Do we have a TIFF image source?  NO = create a temporary
							// tiff source file to generate from
							if (!isTiffFile(fileName))
							{
								// generate a temporary tiff source file to make the SID from
								String tmpImgPath = "";
								try
								{
									tmpImgPath = generateTemporaryTiffSourceFile(actualSidSourceFp, outputFilename);
								}
								catch(Exception e) {tmpImgPath = null;}

								// When conversion fails and returns null, the original source path
								// is used unchanged.
								if ((tmpImgPath != null) && !tmpImgPath.equalsIgnoreCase(actualSidSourceFp))
								{
									// add the file tmpImgPath to the delete list
									deleteImagemagickTiffs.addElement(tmpImgPath); //piggy back on this vector for now
									actualSidSourceFp = tmpImgPath;
								}
								else
								{
									// tmpImgPath == null or equals "actualSidSourceFp", so do nothing.
								}
							}

							String actualSidOutputFp = destFilepath;
							int sidLevel = this.getSidZoomLevel();
							int iCR = 20; // compression ratio
							if( iOrM.getSidSettings().nonDefaultSidCompressionRatio )
								iCR = iOrM.getSidSettings().sidCompressionRatio;

							int iGammaZoomLevel = 2; // gamma zoom level
							if( iOrM.getSidSettings().nonDefaultSidGamma )
								iGammaZoomLevel = iOrM.getSidSettings().sidGamma;

							//L - lossy compression factor
							int iLossyCompFactor = 4; // lossy (L) compression factor
							if( iOrM.getSidSettings().nonDefaultSidWeight )
								iLossyCompFactor = iOrM.getSidSettings().sidWeight;

							// make sure the output directory exists
							try
							{
								File pathFile = new File((new File(actualSidOutputFp)).getParent());
								if(! pathFile.exists())
									pathFile.mkdirs();
							}
							catch (Exception e) {}

							setStatusMessage("Generating SID.");

							// parameters for generate are:
							// 1)input file for conversion,
							// 2)output file and path,
							// 3)zoom level,
							// 4)compression ratio,
							// 5)gamma,
							// 6)Lossy Factor

							int exitCode = SidGenerator.generate(actualSidSourceFp,
								actualSidOutputFp,
								sidLevel,
								iCR,
								iGammaZoomLevel,
								iLossyCompFactor
							);

							debugOut("SID creation done, exit code: " + exitCode);
							logStr.append("; exit code: " + exitCode);

							// if a good file written then add to list and set sidGenerationComplete = true;
							if (exitCode == 0)
							{
								try
								{
									File newFile = new File(actualSidOutputFp);
									if (newFile.isFile() && newFile.exists())
									{
										// put in File list for later inclusion
										writtenFilePaths.addElement(actualSidOutputFp);
										sidGenerationComplete = true;
									}
								}
								catch( Exception ee){}
							}
							else
								mediaCreationComplete = false;
						}
					}
					else
					{
						debugOut("Unknown image type: " + iOrM.getFormat());
						logStr = new StringBuffer("");
						logLineToFile(new Date() + "- WARNING: Unknown image type: " + iOrM.getFormat());
						mediaCreationComplete = false;
					}

					// use the data calculated from MB convert
					destWidthTemp = destWidth;
					destHeightTemp = destHeight;
					// With mbconvert the record takes the dimensions mbconvert computed for that
					// index, unless the format is JP2.
					if (useMbConvertToCreateJpegs && (mbConvertDims.size() > resIndex) &&
								(mbConvertDims.get(resIndex) != null) &&
								(iOrM.getFormat() != ImageFile.IMAGE_TYPE_JP2) )
					{
						destWidthTemp = ((Dimension) mbConvertDims.get(resIndex)).width;
						destHeightTemp = ((Dimension) mbConvertDims.get(resIndex)).height;
					}

					// Now write what we just did to the File Records Data list...
					CsMediaFile fileRec = new CsMediaFile(
						collection, getDestMediaID(), iOrM.getResolutionNumber(),
						ImageFile.getFormatTypeToString(iOrM.getFormat()),
						iOrM.getMediaType(), batch.getBatchID(), outputFilename,
						destWidthTemp, destHeightTemp
					);

					if (getObjectKey() != null && getObjectKey().length() > 0)
						fileRec.setObjectKey(getObjectKey(), getObjectKeyFieldID());

					mediaFileRecords.addElement(fileRec);
				}
				else
				{
					// the resolution wasn't in the chosen media profile
					debugOut("Resolution " + resIndex + " was not specified.");

					logStr = new StringBuffer("");
					logLineToFile(new Date() + "- WARNING: Resolution " + resIndex + " was not specified.");

					mediaCreationComplete = false;
				}

				// The StringBuffer is only reset here; its contents are never written to the log
				// file.
				if(logStr != null && !logStr.toString().equals(""))
					logStr = new StringBuffer("");

				//don't write the JPEG line if we are using mbConvert
				if ((iOrM.getFormat() != ImageFile.IMAGE_TYPE_JPEG) || !useMbConvertToCreateJpegs)
					logValuesToFile(rowValues);
			}

		} // end try
		catch (Throwable e)
		{
			System.runFinalization();
			System.gc();

			debugOut("Error occurred while creating derivative images: " + e);
			debugOut("Stack Trace: " + InsightUtilities.getStackTrace(e));
			logStr = new StringBuffer("");
			logLineToFile(new Date() + "- WARNING: Caught exception while creating " + "derivative images for "
												+ filePath + ": " + e);
			logLineToFile(new Date() + "Stack Trace: " + InsightUtilities.getStackTrace(e));

			mediaCreationComplete = false;
		}
		finally
		{
				// Make sure we clean up what we might have opened.
				if (fos != null)
				{
					try
					{ fos.close(); }
					catch (IOException e)
					{ debugOut("IOException closing FileOutputStream: " + e); }
				}
				if (bos != null)
				{
					try
					{ bos.close(); }
					catch (IOException e)
					{ debugOut("IOException closing BufferedOutputStream: " + e); }
				}
		}
		//set the source to null to signal to the gc that we are done with it
		source = null;
		if(img != null){img.flush();} img = null;

		// try to remove all temporary TIFFs that were created
		for (int ii = 0; ii < deleteImagemagickTiffs.size(); ii++)
		{
			String imFn = "";
			FileOutputStream tmpFos = null;
			try
			{
				imFn = deleteImagemagickTiffs.elementAt(ii);
				// if the file can't be deleted, open and sync it, then retry
				// the delete, and finally request deletion on exit
				File fImFn = new File(imFn);
				// A failed delete is retried after the file has been opened, synced and closed;
				// when that fails too, deletion is left for JVM exit.
				boolean IM_TIFF_DELETED = fImFn.delete();

				if (!IM_TIFF_DELETED)
				{
					// Opening a FileOutputStream truncates the temporary file before the second
					// delete is tried.
					tmpFos = new FileOutputStream(fImFn);
					tmpFos.getFD().sync();
					tmpFos.close();
					IM_TIFF_DELETED = fImFn.delete();
				}

				if(!IM_TIFF_DELETED)
				{
					debugOut("Could not delete temporary TIFF file: '" + imFn + "'; requesting deletion upon JVM termination.");
					fImFn.deleteOnExit();
				}
			}
			catch(Exception e) {debugOut("Exception trying to delete temporary TIFF file: " + imFn + ": " + e);}
			finally
			{
				try { if (tmpFos != null) tmpFos.close(); }
				catch (IOException ioe) { tmpFos = null; }
			}
		}
	}

	protected void copyMetadata(String clFrom, String clTo, boolean jpgFormatsOnly)
	throws Exception
	{
		// The metadata tool is cached statically and shared by every instance once it has been
		// made.
		if (metadataTool == null)
			metadataTool = MetadataToolFactory.getMetadataTool();

		if (metadataTool != null)
		{
			// With tagsOnly false, which is always what createImages passes, the tool is
			// initialised and every tag is copied from the source.
			if (jpgFormatsOnly == false)
			{
				debugOut("copyMetadata(...): fromPath: " + clFrom);
				debugOut("copyMetadata(...): toPath: " + clTo);
				metadataTool.init();
				metadataTool.copyAllTags(clFrom, clTo);
			}
			else
			{
				// copy metadata
				metadataTool.copyTags(clTo);
			}
		}
		else
			debugOut("copyMetadata(...): metadataTool is null.");

	}

	/**
	 * Writes information to the database and write out the source file unchanged without any
	 * scaling or interpolation.
	 * @param resNumber
	 * @param mediaType
	 */
	private void processSourceImage(int resNumber, int mediaType, String[] rowValues)
	{
		// The source record uses resNumber, the count of resolutions, as its level, which puts it
		// one above the highest derivative.
		CsMediaFile fileRec = new CsMediaFile(
			collection, getDestMediaID(), resNumber,
			"SOURCE", mediaType, batch.getBatchID(),
			srcFilename, sourceWidth, sourceHeight
		);
		if (getObjectKey() != null && getObjectKey().length() > 0)
			fileRec.setObjectKey(getObjectKey(), getObjectKeyFieldID());

		mediaFileRecords.addElement(fileRec);

		// copy the source to the source directory
		String sourceDir = batch.getDestDir() + File.separator
			+ "SOURCE" + File.separator
			+ batch.getLpsDir().replace('/', File.separatorChar);

		// make sure the destination dir is there.
		(new File(sourceDir)).mkdirs();

		// copy file
		String destPath = sourceDir + File.separator + srcFilename;

		debugOut("Copying source " + outputFilename + " file to destination.");
		// A failed copy is only logged, and the record for it was already added above.
		if (CoreUtilities.copyFileBytes(fullSrcFilepath, destPath))
		{
			debugOut("Successfully copied file \"" + fullSrcFilepath + "\" to \"" + destPath + "\".");
		}
		else
		{
			debugOut("Could not copy file \"" + fullSrcFilepath + "\" to \"" + destPath + "\".");
		}

		// log the values of the source record
		rowValues[2] = resNumber + "";
		rowValues[3] = "SOURCE";
		rowValues[4] = mediaType + "";
		rowValues[5] = batchCode;
		rowValues[6] = srcFilename;
		rowValues[7] = sourceWidth + "";
		rowValues[8] = sourceHeight + "";

		logValuesToFile(rowValues);
	}

	/**
	 * createJpegsWithoutJAI will use the operating system's " MBConvert " utility to convert the images
	 * rather than JAI.
	 * The method returns a List of Dimensions that contain the image dimensions for each resolution
	 * level, with the resolution index used as the index for the List object.
	 */
	protected List createJpegsWithoutJAI(String fileName, String filePath, int mediaType, int maxRes)
	{
		Vector dimensionData = new Vector();  //put the height / width of each image
		String[] rowValues = new String[9];

		StringBuffer logStr = new StringBuffer("");

		//add the objectKey and destMediaID parts of ALL rows
		rowValues[0] = objectKey;
		rowValues[1] = getDestMediaID() + "";

		try
		{
			// log.
			debugOut("------- image \"" + fileName + "\"-------");
			logStr.append(new Date() + "- Source: " + fileName);

			// Make sure we will go true to completion of the following:
			mediaCreationComplete = true;

			try
			{
				if(source == null)
				{

					setStatusMessage("Loading source file \"" + fileName + "\".");
					source = JAI.create("fileload", filePath);
					sourceWidth = source.getWidth();
					sourceHeight = source.getHeight();
				}
			}
			catch (Exception loadException)
			{
				//log.
				debugOut("Caught exception while loading image: " + InsightUtilities.getStackTrace(loadException));
				logLineToFile(logStr.toString());
				logLineToFile(new Date() + "- WARNING: Caught exception while loading image: " + loadException);
				source = null;
				// On a load failure the empty list is returned without marking the record
				// incomplete; createImages goes on and finds nothing to use from mbconvert.
				return dimensionData;
			}


			setStatusMessage("Calculating target resolution sizes.");



			// Make a copy of the default resolution list.
			Vector res = determineActualResolutions(source.getWidth(), source.getHeight(), resolutions);

			String command;

			// figure out the command line to call mbconvert with
			command = " -s \"" + filePath + "\" -o \"" + batch.getDestDir() + "\"";

			// now append the batch code and the sequence value
			if(!preserveFilenames)
				command += " -b \"" + batchCode + "\" -q \"" + sequenceCode + "\"";

			// reset the resolution level for the current image to the index for the first resolution
			resIndex = 0;
			// Goes upward from index 0 while staying within maxRes when it is set, the reverse of
			// the order used in createImages.
			while((resIndex < res.size()) && ( (maxRes < 0) || (resIndex <= maxRes) ) )
			{
				// Get the Media field resolution object - easier to read
				CcBatchProfileResolution iOrM = (CcBatchProfileResolution) res.get(resIndex);

				setStatusMessage("Generating derivative image " + resIndex +
					" using " + "mbconvert" + " utility."
				);
				// Initialize for a blank trace.
				destWidth = 0;
				destHeight = 0;

				if (iOrM != null)
				{
					debugOut("Generating image for resolution level " + resIndex);
					logStr = new StringBuffer(new Date() + "- Source: " + fileName);
					logStr.append(", Resolution: " + resIndex);

					rowValues[2] = resIndex + "";

					if (iOrM.getFormat() == ImageFile.IMAGE_TYPE_JPEG)
					{
						outputFilename = fileName; // set the default filename to use
						/*
						* remove the old file format extension from the outputFilename
						*/
						if (outputFilename.lastIndexOf('.') != -1)
							outputFilename = outputFilename.substring(
								0, outputFilename.lastIndexOf('.')
							);

						// now, override the default filename & batch code...
						// if we are preserving the filename, we just use outputFilename
						if (!preserveFilenames)
						{
							outputFilename = batchCode + iOrM.getResolutionNumber() +
								sequenceCode;
						}

						outputFilename+= ".jpg";
						logStr.append(", filename: \"" + outputFilename + "\"");
						rowValues[3] = "JPEG";
						rowValues[4] = "1";
						rowValues[5] = batchCode;
						rowValues[6] = outputFilename;
						// build up the resolution params: -r<res> compression;brightness;crop;width;height
						String resParam = " -r" + iOrM.getResolutionNumber() + " ";

						// start with jpeg compression
						int uiJpegCompression = iOrM.getJpegSettings().jpegCompression;
						// add the jpeg compression value
						resParam += uiJpegCompression + ";";

						// set the gamma/brightness level
						int uiBrightness = 0;
						if(iOrM.getJpegSettings().useBrightness)
							uiBrightness = iOrM.getJpegSettings().brightness;

						if (uiBrightness > BRIGHTNESS_HIGH)
							uiBrightness = BRIGHTNESS_HIGH;
						else if (uiBrightness < BRIGHTNESS_LOW)
							uiBrightness = BRIGHTNESS_LOW;

						// add the brightness value
						resParam += uiBrightness + ";";

						// set the edge crop
						int uiCrop = 0;
						if( iOrM.getJpegSettings().automaticTrimEdges)
							uiCrop = iOrM.getJpegSettings().edgeThreshold;

						// add the crop value
						resParam += uiCrop + ";";

						// set the new size (height or width)
						float scaleRatio;
						// find out which axis is greatest, source or dest.
						if (sourceWidth >= sourceHeight)
						{
							scaleRatio = ((float) (iOrM.getResolutionPixels()) / (float) sourceWidth);
						}
						else
						{
							scaleRatio = ((float) (iOrM.getResolutionPixels()) / (float) sourceHeight);
						}

						// if ultimate scaled height width is now > source
						if ((scaleRatio > 1.0f) && (iOrM.getJpegSettings().forceUpsize == false))
						{
							// Don't let ultimate scaled height width > source
							scaleRatio = 1;
						}
						int scaledWidth = (int)(sourceWidth * scaleRatio);
						int scaledHeight = (int)(sourceHeight * scaleRatio);
						// build the final param string
						resParam += scaledWidth + ";" + scaledHeight;

						// add the resolution string to the mbconvert command
						command += resParam;

						//add this resolution
						dimensionData.insertElementAt(new Dimension(scaledWidth,scaledHeight),resIndex);

						// add onto logStr
						logStr.append(", Scale Ratio=" + scaleRatio + ", Generated width: " + scaledWidth +
							", height: " + scaledHeight);

						// set some columns
						rowValues[7] = scaledWidth + "";
						rowValues[8] = scaledHeight + "";

						// Make the parent directories of the output directory here, so that the
						// mbconvert utility has an existing directory to write to.
						String destDir = batch.getDestDir() + File.separator + iOrM.getRelativeDirectoryPath(mediaType) +
							File.separator + batch.getLpsDir().replace('/', File.separatorChar);

						// ensure that all parent directories are existing
						(new File((new File(destDir)).getParent())).mkdirs();

						// log values, since we are done w/ the jpegs
						logValuesToFile(rowValues);

					} // end add argument for making this JPEG.
				} // end if (iOrM != null)

				resIndex++;
			} // end looping through each resolution for the current image

			command += " -d \"" + batch.getLpsDir().replace('/', File.separatorChar) + "\"";

			// now let's call mb convert
			MBConvertInvoker.generate(command);

		}// end do mbconvert processing
		catch (Exception e)
		{
			debugOut("Caught exception while creating derivative images: " + e);
			debugOut("Stack Trace: " + InsightUtilities.getStackTrace(e));
			logStr = new StringBuffer("");
			logLineToFile(new Date() + "- WARNING: Caught exception while creating derivative images: " + e);
			logLineToFile(new Date() + "Stack Trace: " + InsightUtilities.getStackTrace(e));

			mediaCreationComplete = false;
		}

		//return the dimensionData (which is empty if not using mbconvert!)
		return dimensionData;
	}


	/*
	*   reduce the source to a temporary TIFF with the ImageMagick utility
	*   and load it
	*/
	private RenderedOp getMogrifiedSource(String fn, String iN, int psize)
	{
		// Returns null when the JAI source has not been loaded, and the caller then reads the
		// width of that null.
		if(source == null){return null;} //return null if source is null
		String snImName = getTemporaryImageMagickFilename(iN);

		// if tmp directory does not exist, attempt to create it
		try
		{
			File dir = new File(TEMP_TIFF_DIRECTORY);
			if(!dir.exists() || !dir.isDirectory())
			{
				if(!dir.mkdirs())
				{
					debugOut("WARNING: Could not create temporary source TIFF directory for ImageMagick utility.");
					return null;
				}
			}
		}
		catch(Exception e)
		{
			debugOut("WARNING: Could not create temporary source TIFF directory for ImageMagick utility: " + e);
			return null;
		}

		// Reduces the source to fit within psize by psize using the box filter, into a temporary
		// TIFF named after the batch, sequence and file.
		ImageMagickInvoker.generate(fn, snImName, MOGRIFY_FILTER, "" + psize + "x" + psize);

		return JAI.create("fileload", snImName);
	}

	private String getTemporaryImageMagickFilename(String fileName)
	{
		// The temporary name joins the batch code, the sequence code and the source name, so
		// records with different codes do not clash; the directory is relative to the working
		// directory.
		return (new File(
			TEMP_TIFF_DIRECTORY + File.separator + "IMTEMP_" + batchCode
				  + sequenceCode + "_" + fileName
			)).getAbsolutePath();
	}

	/**
	 * Copies a file byte by byte.
	 */
	public static synchronized boolean copyFile(String fromFile, String toFile)
	{
		boolean result = false;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			in = new BufferedInputStream(new FileInputStream(fromFile));
			out = new BufferedOutputStream(new FileOutputStream(toFile));

			int byteRead;
			// Reads and writes one byte at a time through buffered streams; the method is
			// synchronized, so only one copy runs at a time.
			while ((byteRead = in.read()) != -1)
				out.write(byteRead);
			out.flush();

			result = true;
		}
		catch (IOException e)
		{
			debugOut("CcMediaSourceRecord.copyFile() Exception: " + e.getMessage());
		}
		finally
		{
			try
			{
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException e2) {}
		}

		return result;
	}

	/**
	 * determineActualResolutions
	 * @param width int
	 * @param height int
	 * @param existingResolutions List
	 * @return Vector
	 */
	private static Vector determineActualResolutions(int width, int height, List existingResolutions)
	{
		// An empty or null profile gives an empty list, and the caller then has no levels to
		// generate.
		if ((existingResolutions == null) || (existingResolutions.size() == 0))
			return new Vector();

		// read the height/width
		Vector actualResolutions = new Vector();
		int maxDim = (width >= height) ? width : height; // get max dimension

		CcBatchProfileResolution newRes;
		int resCount = 0; // the working index for the batch profile resolution
		CcBatchProfileResolution cmRes = (CcBatchProfileResolution)
			existingResolutions.get(resCount);

		// find all small resolutions
		while ((resCount < existingResolutions.size())
			&& (cmRes.getFormat() == ImageFile.IMAGE_TYPE_JPEG)
			&& (maxDim >= cmRes.getMinimumPixelSize()))
		{
			newRes = cmRes.getCopy();
			// add the resolution
			actualResolutions.addElement(newRes);
			// get the next item.
			if (++resCount < existingResolutions.size())
				cmRes = (CcBatchProfileResolution) existingResolutions.get(resCount);
		}

		int iTmpMaxDim = maxDim;
		// when not encountering a big resolution
		if (maxDim < cmRes.getMinimumPixelSize())
			return actualResolutions;
		else
		{
			int iPresetRes = cmRes.getResolutionNumber();

			// neededRes is the resolution number whose size range holds the longest side of the
			// source, and resArr gets one entry for each level from the first large preset up to
			// that one.
			int neededRes =	CcBatchProfileResolution.determineResolutionForSize(maxDim);
			int resArrElmntCount = ((neededRes - iPresetRes) + 1);
			int[] resArr = new int[resArrElmntCount];

			// halve the pixel size for each level below the needed one
			for (int ii = neededRes; ii >= iPresetRes; ii--)
			{
				// Starts from the full longest side at the needed level and halves it at each
				// lower level; a 4000-pixel side over three levels gives 4000, 2000 and 1000.
				resArr[ii - iPresetRes] = iTmpMaxDim;
				iTmpMaxDim = iTmpMaxDim / 2;
			}
			int ii = 0;
			// loop through this, from the current resolution to the neededRes...
			while ((resCount < existingResolutions.size()) && (resCount <= neededRes))
			{
				newRes = cmRes.getCopy();
				// get the nondefault value, and make new resolutions
				newRes.setNonDefaultPixelSize( resArr[ii]);
				// add the resolution
				actualResolutions.addElement(newRes);
				ii++;
				// get the next item.
				if (++resCount < existingResolutions.size())
					cmRes = (CcBatchProfileResolution) existingResolutions.get(resCount);
			}
		}

		return actualResolutions;
	}

	/**
	 * Writes the collected media file records through the collection server.
	 */
	private void commitMediaFileRecords()
	{
		if (collection == null || collection.getServer() == null)
		{
			debugOut("Could not write image file records, no collection server.");
			return;
		}

		if (mediaFileRecords == null)
		{
			debugOut("No image file records to write.");
			return;
		}
		// debug to show what we are trying to write
		debugOut("About to write " + mediaFileRecords.size() + " mediaFileRecords");

		// Calls a server method to write the records in one batch
		collection.getServer().commitMediaFiles(mediaFileRecords);
	}

	/**
	 * Values above 255 map to byte -1, the unsigned value 255, and values below 0 map to 0.
	 */
	private final byte clampByte(final int x)
	{
		if (x > 255)
			return (byte)-1;
		else if (x < 0)
			return (byte)0;
		else
			return (byte)x;
	}


	public final static int SID_LEVEL_8_MAX = 30000;
	public final static int SID_LEVEL_7_MAX = 12288;
	public final static int SID_LEVEL_6_MAX = 6144;
	public final static int SID_LEVEL_5_MAX = 3072;
	public final static int SID_LEVEL_4_MAX = 1536;
	public final static int SID_LEVEL_3_MAX =  768;
	public final static int SID_LEVEL_2_MAX =  384;
	public final static int SID_LEVEL_1_MAX =  192;
	public final static int SID_LEVEL_0_MAX =   96;
	private int getSidZoomLevel()
	{
		/*
		Sid zoom levels are determined by the longer axis of the
		source file.
		*/
		int iZoomLevel = 0;
		// source should be loaded and have width & height classvars set.
		if( sourceWidth <= sourceHeight )
		{
			// A longer side above the level-8 maximum gives zoom level 0, and so does one of 96
			// pixels or less; the other ranges run upward, for example a side of 2000 falls in
			// (1536, 3072] and gives level 5.
			if((sourceHeight > SID_LEVEL_8_MAX))
				return iZoomLevel;
			else if((sourceHeight > SID_LEVEL_7_MAX) && (sourceHeight <= SID_LEVEL_8_MAX))
				iZoomLevel = 8;
			else if((sourceHeight > SID_LEVEL_6_MAX) && (sourceHeight <= SID_LEVEL_7_MAX))
				iZoomLevel = 7;
			else if((sourceHeight > SID_LEVEL_5_MAX) && (sourceHeight <= SID_LEVEL_6_MAX))
				iZoomLevel = 6;
			else if((sourceHeight > SID_LEVEL_4_MAX) && (sourceHeight <= SID_LEVEL_5_MAX))
				iZoomLevel = 5;
			else if((sourceHeight >  SID_LEVEL_3_MAX) && (sourceHeight <=  SID_LEVEL_4_MAX))
				iZoomLevel = 4;
			else if((sourceHeight >  SID_LEVEL_2_MAX) && (sourceHeight <=  SID_LEVEL_3_MAX))
				iZoomLevel = 3;
			else if((sourceHeight >  SID_LEVEL_1_MAX) && (sourceHeight <=  SID_LEVEL_2_MAX))
				iZoomLevel = 2;
			else if((sourceHeight >  SID_LEVEL_0_MAX) && (sourceHeight <=  SID_LEVEL_1_MAX))
				iZoomLevel = 1;
		}
		else
		{
			if((sourceWidth > SID_LEVEL_8_MAX))
				return iZoomLevel;
			else if((sourceWidth > SID_LEVEL_7_MAX) && (sourceWidth <= SID_LEVEL_8_MAX))
				iZoomLevel = 8;
			else if((sourceWidth > SID_LEVEL_6_MAX) && (sourceWidth <= SID_LEVEL_7_MAX))
				iZoomLevel = 7;
			else if((sourceWidth > SID_LEVEL_5_MAX) && (sourceWidth <= SID_LEVEL_6_MAX))
				iZoomLevel = 6;
			else if((sourceWidth > SID_LEVEL_4_MAX) && (sourceWidth <= SID_LEVEL_5_MAX))
				iZoomLevel = 5;
			else if((sourceWidth >  SID_LEVEL_3_MAX) && (sourceWidth <=  SID_LEVEL_4_MAX))
				iZoomLevel = 4;
			else if((sourceWidth >  SID_LEVEL_2_MAX) && (sourceWidth <=  SID_LEVEL_3_MAX))
				iZoomLevel = 3;
			else if((sourceWidth >  SID_LEVEL_1_MAX) && (sourceWidth <=  SID_LEVEL_2_MAX))
				iZoomLevel = 2;
			else if((sourceWidth >  SID_LEVEL_0_MAX) && (sourceWidth <=  SID_LEVEL_1_MAX))
				iZoomLevel = 1;
		}

		return iZoomLevel;
	}


	/*
	* Not implemented; returns the given path unchanged.
	*/
	private String convertFromPcdToTiff(String srcPath)
	{
		this.debugOut("convertFromPcdToTiff is not implemented");
		return srcPath;
	}

	private boolean needToGenerateTiff(String filePath)
	{
		/*
		* Check for a tiff file with the same name in the same directory;
		* if there is one, no tiff needs to be generated.
		*/
		try
		{
			// replace file extension of filePath
			File tiffFile = new File(replaceFileExtension(filePath, LONG_TIFF_EXT));
			File shortTiffFile = new File(replaceFileExtension(filePath, SHORT_TIFF_EXT));

			if (tiffFile.exists() || shortTiffFile.exists())
				return false;
		}
		catch (Exception e)
		{
			debugOut("Exception in needToGenerateTiff(): " + e);
		}
		return true;
	}

	public static String replaceFileExtension(String filename, String newXtn)
	{
		String result = filename;

		// replace file extension
		if (filename.lastIndexOf('.') > 0)
			result =
				filename.substring(0, filename.lastIndexOf('.')) + newXtn;
		else
			// filename without extension - add extension
			result += newXtn;

		return result;
	}

	public static boolean isTiffFile(String filename)
	{
		boolean result = true;

		if(filename == null)
			return false;

		// not a TIFF file
		if( ! (filename.toUpperCase().endsWith(LONG_TIFF_EXT.toUpperCase())))
			if(! (filename.toUpperCase().endsWith(SHORT_TIFF_EXT.toUpperCase())))
				result = false;

		return result;
	}

	/*
	* Converts the source file passed in to a temporary TIFF file - returns the
	* full path & filename of the temporary file, or null.
	*/
	private String generateTemporaryTiffSourceFile(String imgFilepath, String fileName)
	{
		if(imgFilepath == null)
			return null;

		if(fileName == null)
			fileName = "temporary";

		// construct the name of the temporary file
		String tempTiffImgName = batchCode + "_" + replaceFileExtension(fileName, SHORT_TIFF_EXT);
		String convertedTiffImgPath;

		try
		{
			// if tmp directory does not exist, attempt to create it
			File dir = new File(TEMP_TIFF_DIRECTORY);
			if(!dir.exists() || !dir.isDirectory())
			{
				if(!dir.mkdirs())
				{
					debugOut("WARNING: Could not create temporary source TIFF directory for SID generation.");
					return null;
				}
			}
			convertedTiffImgPath = (new File(dir, tempTiffImgName)).getAbsolutePath();

			// load the source image
			RenderedOp src = JAI.create("fileload", imgFilepath);
			// write to new source file
			String format = "TIFF";
			JAI.create("filestore", src, convertedTiffImgPath, format);
		}
		catch(Exception tiffImgErr)
		{
			debugOut("Exception occurred while trying to create temporary source TIFF for SID generation: " + tiffImgErr);
			return null;
		}
		return convertedTiffImgPath;
	}

	public static void main(String[] args)
	{
	}

	public void debugFile(String debugString)
	{
		// Logging only happens when the batch has a log path; write errors are dropped.
		if (batch.getLogFilepath() != null && batch.getLogFilepath().length() > 0)
		{
			try
			{
				FileWriter fw = new FileWriter(batch.getLogFilepath(), true);
				fw.write(new Date() + "- " + "\"" + getSrcFilename() +
					"\": " + debugString + "\r\n"
				);
				fw.flush();
				fw.close();
			}
			catch (IOException ee) { }
		}
	}

	public void logToFile(String inString)
	{
		if (batch.getLogFilepath() != null && batch.getLogFilepath().length() > 0)
		{
			try
			{
				FileWriter fw = new FileWriter(batch.getLogFilepath(), true);
				fw.write(inString);
				fw.flush();
				fw.close();
			}
			catch (IOException ee) { }
		}
	}

	public void logLineToFile(String logString)
	{ logToFile(logString + "\r\n"); }

	public void logValuesToFile(String[] values, char separator)
	{
		if (values != null)
		{
			for (int i = 0; i < values.length; i++)
			{
				// Empty or null values are written as N/A so every row keeps its nine
				// tab-separated columns.
				if (values[i] != null && !values[i].trim().equals(""))
					logToFile(values[i] + separator);
				else
					logToFile("N/A" + separator);
			}
			logToFile("\r\n");
		}
	}

	public void logValuesToFile(String[] values)
	{ logValuesToFile(values, '\t'); }

/**
 *  adjusts the orientation of an image
 *  based on values from exif
 *  where
 *  1 = no change
 *  3 = flip 180
 *  6 = rotate 90
 *  8 = rotate 270 (-90)
 */

	public boolean adjustOrientation(ImagePlus img, String orientation)
	{
		boolean rc = false;
		ImageProcessor ip = img.getProcessor();
		// adjust orientation unless = 1
		try {
			// Only EXIF values 3, 6 and 8 rotate the image; any value other than 1 still returns
			// true, even when nothing was rotated.
			if(!"1".equals(orientation))
			{
				if("3".equals(orientation))
				{
					ip =ip.rotateRight().rotateRight();
					img.setProcessor(img.getTitle(),ip);
					debugOut("adjustOrientation(..): Rotated the image from 3 to 1.");
				}
				else if("6".equals(orientation))
				{
					ip =ip.rotateRight();
					img.setProcessor(img.getTitle(),ip);
					debugOut("adjustOrientation(..): Rotated the image from 6 to 1.");
				}
				else if("8".equals(orientation))
				{
					ip =ip.rotateLeft();
					img.setProcessor(img.getTitle(),ip);
					debugOut("adjustOrientation(..): Rotated the image from 8 to 1.");
				}
				rc = true;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return rc;
	}




	int[] pixel = new int[3];	//working pixel buffer


	private ImageProcessor averageReductionScale(ImageProcessor ip, ImagePlus imp, int pixelWidth)
	{

		double resizeRatio  ; // resize factor
		double  totalPixelsReducedToOne; //used for averaging

		// Returns null for 32-bit images, and the caller then reads the width of the null it gets
		// back.
		if(imp.getBitDepth() == 32){return null;}

		boolean isColor = ip instanceof ColorProcessor;
		// The longer axis of the image sets the reduction ratio, the same rule the callers use for
		// their scale ratios.
		int sizeConstraint = (ip.getWidth()>ip.getHeight())?ip.getWidth():ip.getHeight();
		resizeRatio = ((double)sizeConstraint)/((double)pixelWidth);

		int  j=0, i=0,  roundedResizeRatio;

		// Rounds the reduction factor down, so each output pixel averages a square block of
		// roundedResizeRatio by roundedResizeRatio source pixels; for a 1000-pixel long side
		// reduced to 300 the ratio is 3.33, the block is 3x3 and the divisor is 9.
		totalPixelsReducedToOne = roundedResizeRatio = (int) resizeRatio;
		totalPixelsReducedToOne *= roundedResizeRatio;

		// The blocks cover the whole image at the rounded ratio, and the result is then resized to
		// the size given by the unrounded ratio, so 1000x600 reduced by 3.33 gives 300x180.
		ImageProcessor bP =  ip.createProcessor(ip.getWidth()/roundedResizeRatio,  ip.getHeight()/roundedResizeRatio);



		int[] average ;

		for(j=0; j < bP.getHeight(); j++)
		{
			for(i=0; i < bP.getWidth(); i++)
			{
				average = getAverage(ip,i,j, roundedResizeRatio,  totalPixelsReducedToOne, isColor?3:1);
				bP.putPixel(i,j,average);
			}
		}
		if (roundedResizeRatio != resizeRatio)
		{
			bP.setInterpolate(true);
			bP = bP.resize((int) (ip.getWidth()/resizeRatio), (int) (ip.getHeight()/resizeRatio));
		}
		bP.resetMinAndMax();
		return bP;
	}


	private int[] getAverage(ImageProcessor ip, int x, int y,  int xLim, double sum, int idx)
	{

		int[] accum = new int[idx]  ; //one value per color channel
		int q = 0, r = 0;
		// Counts idx down to zero, so after this loop idx no longer holds the channel count; later
		// code uses accum.length instead.
		while(idx-- > 0){accum[idx] = 0;} // doubly make sure we are zero.
		for(r=0; r < xLim; r++)
		{
			for(q=0; q < xLim; q++)
			{
				// The shared pixel buffer is passed in for reuse, so this method is not reentrant
				// on one instance.
				pixel= ip.getPixel(x*xLim + q, y*xLim + r, pixel);
				int rr = 0;
				while(rr<accum.length){ accum[rr] +=pixel[rr]; rr++;}

			}
		}
		int rr = 0;
		// Adds 0.5 before truncating, which rounds the average of each channel to the nearest
		// integer.
		while(rr<accum.length){ accum[rr] = (int)((accum[rr] / sum)+0.5); rr++;}
		return accum;
	}
}
