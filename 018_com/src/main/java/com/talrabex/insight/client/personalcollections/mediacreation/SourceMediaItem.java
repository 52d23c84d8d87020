/*
 * Turns one imported source file into the derivative files a media batch profile asks for, and
 * records each output in a ProcessedMediaResults. generateMedia reads the file's media type.
 * Images are loaded with ImageJ (falling back to JAI) or with JAI alone,
 * determineActualResolutions picks the profile resolutions the image size allows, and each
 * resolution becomes a scaled JPEG or the one shared JPEG 2000 file under destDirectory, the
 * resolution's relative directory and lpsPath. Audio, video, QTVR and misc files are copied
 * unchanged and paired with recorded placeholder image entries. Instance fields carry state
 * between steps: the resIndex slot the helpers write into, the stopped flag set by cancel or by a
 * failure, and jp2Filename and jp2GenerationComplete, which make every JP2 resolution share one
 * encoded file.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.jpeg2000.IJPEG2KEncodeParam;
import com.talrabex.insight.core.jpeg2000.IJPEG2KImageEncoder;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;
import com.talrabex.insight.server.mediacreation.MediaBatchProfileResolution;
import com.talrabex.insight.server.mediacreation.MultimediaResolution;
import com.talrabex.insight.server.util.metadata.Tag;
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
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import net.sf.ij.jaiio.JAIReader;

public class SourceMediaItem
{

	//////////////
    // Statics //
    ////////////

	private static final String JPG_FILE_EXT = ".jpg";
	private static final String JP2_FILE_EXT = ".jp2";
	/**
	 * Set once the JPEG 2000 codec has been configured; because it is static, later items skip
	 * JPEG2KCodec.configure once any item has run it.
	 */
	private static boolean configuredJPEG2KCodec = false;

	private static final float UPSCALE_RELATIVE_RATIO = 1.0526f;

	/** Interpolation algorithm used for scaling */
	private static final int INTERPOLATION_ALGORITHM = Interpolation.INTERP_BICUBIC;

	/** Method ID for generating images using JAI */
	protected static final int METHOD_JAI = 0;
	/** Method ID for generating images using ImageJ */
	protected static final int METHOD_IMAGEJ = 1;

	/** Status code for SOURCEMEDIAITEM which has not been processed. */
	public static final int PROCESSED_NOT_STARTED = -1;
	/** Status code for SOURCEMEDIAITEM which was processed successfully. */
	public static final int PROCESSED_OK = 0;
	/** Status code for SOURCEMEDIAITEM that was not processed due to lack of memory. */
	public static final int PROCESSED_FAIL_OUTOFMEMORY = 1;
	/** Status code for SOURCEMEDIAITEM that was not processed due to unknown image type. */
	public static final int PROCESSED_FAIL_NODECODER = 2;
	/** Status code for SOURCEMEDIAITEM that was not processed for some other reason. */
	public static final int PROCESSED_FAIL_OTHER = 3;

	/**
	 * Logs at level 0 through the overload below.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 0);
	}


	/**
	 * Every message gets the class name as a prefix before it goes to Debug at the given level.
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("SourceMediaItem: " + msg, debugLevel);
	}


	/////////////
    // Methods //
   /////////////

	private Vector determineActualResolutions(Dimension originalMediaDimensions, int maxResolution)
	{
		// Builds the list of profile resolutions this source can fill, in profile order. A null or
		// empty profile list yields an empty Vector, and the callers then produce results with no
		// entries. maxResolution caps the list index of the leading JPEG entries; -1 removes the
		// cap.
		List resolutions = importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getResolutions();

		if (resolutions == null || resolutions.size() == 0)
			return new Vector();

		Vector v = new Vector();

		int sourceW = (int)originalMediaDimensions.getWidth();
        int sourceH = (int)originalMediaDimensions.getHeight();
        // Every fit test uses the longer side, e.g. a 3000x2000 source gives 3000.
        int sourcePixelSize = sourceW >= sourceH ? sourceW : sourceH;
		int index = 0;
		IMediaBatchProfileResolution resolution;

		// Index 0 exists because the empty case has already returned. From here on, resolution
		// holds the first entry not yet accepted, or the last entry once the list is used up.
		resolution = (IMediaBatchProfileResolution)resolutions.get(index);

        // First determine which JPEG resolutions it can be scaled down to
		while (index < resolutions.size() && (maxResolution == -1 || index <= maxResolution) &&
				resolution.getFormat() == ImageFile.IMAGE_TYPE_JPEG && sourcePixelSize >= resolution.getMinimumPixelSize())
		{
			// Leading JPEG entries are accepted while the longer side meets each entry's minimum
			// pixel size. The loop stops at the first non-JPEG entry, at the first entry the
			// source is too small for, or at the cap, e.g. maxResolution 1 accepts at most indexes
			// 0 and 1.
			v.addElement(resolution);
			++index;

			if (index < resolutions.size())
				resolution = (IMediaBatchProfileResolution)resolutions.get(index);
		}

        // Now check if this is a book-a-like, if so, don't scale up
        if (this instanceof BookMediaItem)
            return v;

		// Only non-book items reach this point. If the source also meets the minimum of the first
		// entry not taken as JPEG, the following entries are added with pixel sizes derived from
		// the source instead of from the profile.
		if (sourcePixelSize >= resolution.getMinimumPixelSize())
		{
			int minResolution = resolution.getResolutionNumber();
            int maxResolution2 = MediaBatchProfileResolution.determineResolutionForSize(sourcePixelSize);

			// newReses holds one size per resolution number from minResolution up to
			// maxResolution2, halving downward from the longer side. With minResolution 3,
			// maxResolution2 5 and a 3000-pixel side it is {750, 1500, 3000}.
			int[] newReses = new int[maxResolution2-minResolution+1];
			int resToSet = sourcePixelSize;

			for (int ikk = maxResolution2; ikk >= minResolution; --ikk)
			{
				newReses[ikk-minResolution] = resToSet;
				resToSet /= 2;
			}

			// where walks newReses from its smallest size upward, so the first entry added gets
			// the smallest size. The loop ends at the end of the list or once the list index
			// passes maxResolution2, which is a resolution number.
			int where = 0;
			while (index < resolutions.size() && index <= maxResolution2)
			{

				IMediaBatchProfileResolution resolutionToAdd = resolution;

				// The derived size is stored on the entry object itself before the entry is added.
				resolutionToAdd.setNonDefaultPixelSize(newReses[where]);
				v.addElement(resolutionToAdd);

				++where;
				++index;

				if (index < resolutions.size())
					resolution = (IMediaBatchProfileResolution)resolutions.get(index);
			}
		}

		return v;
	}


   //////////////
    // Fields //
  ///////////////

	protected String sourcePath = null;
	/**
	 * EXIF orientation value read in generateMedia. It stays null when the metadata tool fails,
	 * and a null value skips rotation.
	 */
	protected String originalImageOrientation = null;
	/**
	 * Output root. Each derivative lands in destDirectory, then the resolution's relative
	 * directory, then lpsPath.
	 */
	protected String destDirectory = null;
	/**
	 * Relative sub-path placed under each resolution directory. Wherever it is used, its forward
	 * slashes are turned into the platform separator.
	 */
	protected String lpsPath = null;
    /**
     * Results slot for the derivative being produced. The generate loops set it, and
     * createJpegDerivative and createJpeg2000Derivative read it, so those helpers depend on a loop
     * having set it first.
     */
    protected int resIndex = 0;
	/**
	 * Combined with the resolution number and random digits to build output names when the profile
	 * does not preserve filenames.
	 */
	protected String batchCode;
	protected String sequenceCode;
	/**
	 * METHOD_IMAGEJ selects the ImageJ path in generateImages; any other value selects JAI.
	 */
	protected int processingMethod = METHOD_IMAGEJ;
    /**
     * When true, the ImageJ paths smooth the image before an interpolated downscale.
     */
    protected boolean resampleDuringResize = true;
	/**
	 * The failure paths overwrite this with a PROCESSED_FAIL_* code that names the cause.
	 */
	protected int processingStatus = PROCESSED_NOT_STARTED;
	/** ID of the message currently being processed for this media item. */
	protected int currentMsgID = Integer.MIN_VALUE;
	/**
	 * Passed to MediaFileMetadata when generateMedia classifies the source file.
	 */
	protected String[] miscFileExts = CoreConstants.DEFAULT_MISC_FILE_EXTS;
	/**
	 * When true, the ImageJ path reserves one extra results slot and copies the original file into
	 * it after the derivatives.
	 */
	protected boolean uploadSourceImage = false;
	/**
	 * Set by cancel or by any failure inside an image generate loop. Nothing in this class clears
	 * it, so afterwards the image generators on this instance return null or stop early.
	 */
	private boolean stopped = false;
	/**
	 * Supplies the source path, batch profile, and destination and lps directories. The
	 * one-argument constructor sets it and the three-argument one leaves it null, so
	 * setImportElement must come before any generate call.
	 */
	private MediaImportInterface importElement;

	/**
	 * Set after the first successful JPEG 2000 encode. Later JP2 resolutions then record the same
	 * file without encoding again.
	 */
	protected boolean jp2GenerationComplete = false;

	/**
	 * Name of the single JP2 file. The first JP2 resolution fixes it, and every later JP2
	 * resolution reuses that name.
	 */
	protected String jp2Filename = null;

	/** The directory containing a metadata tool executable */
	protected String metadataCommandInstallationDir = null;
	/** The name of the metadata tool has to be used */
	protected String metadataToolName = null;

    public SourceMediaItem(String sourcePath, String destDirectory, String lpsPath)
    {
        this.sourcePath = sourcePath;
		this.destDirectory = destDirectory;
		this.lpsPath = lpsPath;
    }

    /**
     * Takes the source path, plus the batch's destination and lps directories, from the import
     * element.
     */
    public SourceMediaItem(MediaImportInterface importElement)
	{
		sourcePath = importElement.getFullPath();
		destDirectory = importElement.getMediaBatchElement().getMediaBatch().getDestDir();
		lpsPath = importElement.getMediaBatchElement().getMediaBatch().getLpsDir();
		this.importElement = importElement;
	}

	public String getSourcePath()
	{
		return sourcePath;
	}

	public String getLpsPath()
	{
		return lpsPath;
	}

	public String getBatchCode()
	{
		return batchCode;
	}

	public String getSequenceCode()
	{
		return sequenceCode;
	}

	public int getProcessingMethod()
	{
		return processingMethod;
	}

	public boolean getResampleDuringResize()
	{
		return resampleDuringResize;
	}

	public void setBatchCode(String batchCode)
	{
		this.batchCode = batchCode;
	}

	public void setSequenceCode(String sequenceCode)
	{
		this.sequenceCode = sequenceCode;
	}

	public void setProcessingMethod(int processingMethod)
	{
		this.processingMethod = processingMethod;
	}

	public void setResampleDuringResize(boolean toResample)
	{
		this.resampleDuringResize = toResample;
	}

	public void setMiscFileExtenstion(String[] miscExts)
	{
		miscFileExts = miscExts;
	}

	public int getProcessingStatus()
	{
		return processingStatus;
	}

	/**
	 * Returns the Id of the message currently being processed for this media item.
	 *
	 * @return The currentMsgId value
	 */
	public int getCurrentMsgID()
	{
		return currentMsgID;
	}

	/**
	 * Sets the ID of the message currently being processed for this media item.
	 *
	 * @param currentMsgID
	 */
	public void setCurrentMsgID(int currentMsgID)
	{
		this.currentMsgID = currentMsgID;
	}

	/**
	 * Only raises the flag. Generation stops at the next check of stopped, after any encode
	 * already running has finished.
	 */
	public void cancel()
	{
		stopped = true;
	}

	public ProcessedMediaResults generateMedia()
	{
		// Metadata is read first so the media type can pick the branch. A type outside image,
		// audio, video, QTVR and misc gets no results from either branch.
		MediaFileMetadata mfm = new MediaFileMetadata(sourcePath, miscFileExts);
		mfm.getMetadata();

		ProcessedMediaResults results = null;

		int mediaType = mfm.getMediaType();

		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE) // image
		{
			try
			{
				// With neither tool setting configured, the factory default tool is used;
				// otherwise the configured directory and name choose the tool. Any exception is
				// swallowed, so orientation stays null and the image is processed unrotated.
				if (metadataCommandInstallationDir == null &&  metadataToolName == null)
				{
		        	originalImageOrientation = MetadataToolFactory.getMetadataTool().getOrientation(sourcePath);
				}
				else
				{
					originalImageOrientation = MetadataToolFactory.getMetadataTool(metadataCommandInstallationDir, metadataToolName).getOrientation(sourcePath);
				}

			}
			catch(Exception e)
			{
			}
			results = generateImages();
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_AUDIO ||
					mediaType == ImageFile.MEDIA_TYPE_VIDEO ||
					mediaType == ImageFile.MEDIA_TYPE_QTVR ||
					mediaType == ImageFile.MEDIA_TYPE_MISC)
		{
			results = generateMultimedia(mfm);
		}

		// A null from a branch (cancelled, unreadable or unhandled type) becomes a results object
		// marked PROCESSED_FAIL_OTHER, so this method never returns null.
		if (results == null)
		{
			results = new ProcessedMediaResults(this);
			results.setStatus(SourceMediaItem.PROCESSED_FAIL_OTHER);
		}

		return results;
	}


	/**
	 * Makes a copy of the source image and places it in the destination directory.
	 * The name of the copy is the URL-encoded name of the original.
	 *
	 * @param results The ProcessedMediaResults object
	 * @param sourceW the original source width
	 * @param sourceH the original source height
	 */
	protected void copySourceImage(ProcessedMediaResults results, int sourceW, int sourceH)
	{
		// The copy goes under the directory of MultimediaResolution(6), below destDirectory and
		// followed by lpsPath.
		String outputPathDir = destDirectory +
							   File.separator +
							   (new MultimediaResolution(6)).getRelativeDirectoryPath() +
							   File.separator + lpsPath.replace('/', File.separatorChar);

        String originalFilename = importElement.getMediaBatchElement().getSourceFilename();
		try
		{
			// URL-encoding turns spaces into '+' and escapes other reserved characters, e.g. "My
			// Photo.tif" becomes "My+Photo.tif". If encoding fails, the catch keeps the raw name.
			originalFilename = URLEncoder.encode(originalFilename, "UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			debugOut("Exception in encoding source file name " + uee, Debug.HIGH);
		}
		String outputPath = outputPathDir + File.separator + originalFilename;

		debugOut("Output file path: " + "\"" + outputPath + "\"", Debug.HIGH);

		File outputDir = new File(outputPathDir);
		// mkdirs also creates missing parents and its result is unchecked, so a directory that
		// cannot be made shows up as a failed copy.
		outputDir.mkdirs();

		debugOut("Copying source " + originalFilename + " file to destination.");

		if (CoreUtilities.copyFileBytes(sourcePath, outputPath))
		{
			debugOut("Successfully copied file \"" + sourcePath + "\" to \"" + outputPath + "\".");

			// The original takes the last slot, the one added when uploadSourceImage enlarged the
			// results. With four derivatives, slots 0 to 3 hold them and slot 4 holds the
			// original.
			int index = results.resolutionsNeeded - 1;
			results.addGeneratedResolution(new ProcessedMediaResolutionResults(
						new MultimediaResolution(6),
						outputPath,
						originalFilename,
						new Dimension(sourceW, sourceH),
						1,
						15), index);
		}
		else
		{
			debugOut("Could not copy file \"" + sourcePath + "\" to \"" + outputPath + "\".");
		}
	}


	/**
	 *  Method which processes source images into IDMS required images.
	 *
	 * @return The results of the media processing.
	 */
	protected ProcessedMediaResults generateImages()
	{
		// -1 removes the JPEG index cap in determineActualResolutions.
		return generateImages(-1, 1);
	}

	/**
	 *  Method which processes source images into IDMS required images.
	 *
	 * @return The results of the media processing.
	 */
	protected ProcessedMediaResults generateImages(int maxResolution, int mediaType)
	{
		// Any processingMethod other than METHOD_IMAGEJ falls through to the JAI path.
		return (processingMethod == METHOD_IMAGEJ) ? generateImageIjExternalJP2KCompress(maxResolution, mediaType) : generateImagesJai(maxResolution, mediaType);
	}

	/**
	 *  Method which processes source images into IDMS required images.
	 *
	 * @return The results of the media processing.
	 */
	protected ProcessedMediaResults generateImagesJai(int maxResolution, int mediaType)
	{
		RenderedOp image = null;
		String resPath = "", filename = "", extension = "";
		FileOutputStream foStream = null;
		int width = -1, height = -1;

        // Checked before the load, so a cancelled item does no work.
        if (stopped) return null;

		try
		{
			// On a load failure this returns null without touching processingStatus, so the caller
			// gets generateMedia's PROCESSED_FAIL_OTHER fallback.
			image = JAI.create("fileload", sourcePath);

			width = image.getWidth();
			height = image.getHeight();
		}
		catch (Exception e)
		{
			debugOut("Caught exception while loading source image: " + e);
			image = null;
			return null;
		}

		// Checked again because the load can take a long time.
		if (stopped) return null;

		Vector resolutions = determineActualResolutions(new Dimension(width, height), maxResolution);
		ProcessedMediaResults results = new ProcessedMediaResults(this, resolutions.size());
		results.setMediaType(mediaType);

		IMediaBatchProfileResolution resolution;
		Random random = new Random(); // used to append random numbers to output filename

		// Walks the resolutions from the first entry upward. The loop also ends as soon as stopped
		// is set, whether by cancel or by a failure in an earlier pass.
		for (resIndex = 0; resIndex < resolutions.size() && !stopped; ++resIndex)
		{
			try
			{
				resolution = (IMediaBatchProfileResolution)resolutions.get(resIndex);

				resPath = "";
				filename = "";
				// The generated name is batchCode, the resolution number, sequenceCode, one random
				// digit and the current millisecond count, e.g. "AB", 3, "0042" and 7 give
				// "AB300427" followed by the milliseconds, so names differ between runs.
				int randNum1 = random.nextInt(10);
				long randNum2 = System.currentTimeMillis();
				extension = "";
				int outWidth = 0, outHeight = 0;

				// With preserved filenames, the source file name is used and its extension is
				// replaced in the format branch below.
				if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
				{
					filename = batchCode + resolution.getResolutionNumber() + sequenceCode + randNum1 + randNum2;
				}
				else
				{
					filename = importElement.getMediaBatchElement().getSourceFilename();
				}

				String outputDir = destDirectory +
									  File.separator + resolution.getRelativeDirectoryPath() +
									  File.separator + lpsPath.replace('/', File.separatorChar);

				if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JPEG) // JPEG
				{
					if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
					{
						extension = JPG_FILE_EXT;
						filename += extension;
					}
					else
					{
						// Everything after the last dot is replaced with .jpg and the result is
						// URL-encoded, e.g. "My Photo.tif" becomes "My+Photo.jpg". The source name
						// is expected to contain a dot.
						String tempFilename = filename.substring(0, filename.lastIndexOf(".")) + JPG_FILE_EXT;
						filename = URLEncoder.encode(tempFilename, "UTF-8");
					}

					resPath =  outputDir +
								  File.separator + filename;

					try
					{
						// A missing output directory shows up as FileNotFoundException. The
						// directory is then created and the open is retried once; a second failure
						// goes to the loop's catch.
						foStream = new FileOutputStream(resPath);
					}
					catch (FileNotFoundException fnfe)
					{
						File outputDirFile = new File((new File(resPath)).getParent());
						outputDirFile.mkdirs();
						foStream = new FileOutputStream(resPath);
					}


					float sourceW = width;
					float sourceH = height;
					float targetW = resolution.getResolutionPixels();
					float targetH = resolution.getResolutionPixels();
					// The longer side sets the factor, e.g. scaling 4000x3000 to 1024 gives
					// 1024/4000 = 0.256.
					float scaleFactor = (sourceW >= sourceH) ? (targetW / sourceW) : (targetH / sourceH);

					// Never scale the image up
					if (scaleFactor > 1.0f)
						scaleFactor = 1.0f;

					// The box filter size is about 0.75 times one more than the whole reduction
					// ratio. For factor 0.256, (int)(1/0.256) = 3 and (int)(4 * 0.75) = 3, giving
					// a 3x3 box centred at 1,1. At factor 1 the size is 1, a box that changes
					// nothing.
					int kernSize = (int)(1.0f / scaleFactor);
					kernSize = (int)((kernSize + 1) * 0.75f);

					RenderedOp kernelled1 = JAI.create("boxfilter", image, kernSize, kernSize, kernSize/2, kernSize/2);

					ParameterBlock pb = new ParameterBlock();
					pb.addSource(kernelled1);
					pb.add(scaleFactor);          // X scaling factor
					pb.add(scaleFactor);          // Y scaling factor
					pb.add(0.0f);                 // X translation factor
					pb.add(0.0f);                 // Y translation factor
					pb.add(Interpolation.getInstance(INTERPOLATION_ALGORITHM));

					// Bicubic scaling of the filtered image by the same factor on both axes keeps
					// the aspect ratio, e.g. 4000x3000 at 0.256 gives about 1024x768.
					RenderedOp scaledImage = JAI.create("scale", pb, null);
					outWidth = scaledImage.getWidth();
					outHeight = scaledImage.getHeight();

					JPEGEncodeParam param = new JPEGEncodeParam();

					/*
					 * convert jpeg compression level expressed as 0-100 to jpeg quality format 0-1
					 * 0 (no compression) = 1
					 * 50 - .5
					 * 100 (highest compression) = 0
					 */
					int jpegCompression = resolution.getJpegSettings().getJpegCompression();

					// Clamps the value to 0 to 100 before the mapping, e.g. compression 30 gives
					// quality 0.7 and 150 is treated as 100.
					if (jpegCompression < 0)
						jpegCompression = 0;
					else if (jpegCompression > 100)
						jpegCompression = 100;

					float quality = 1 - (float)jpegCompression / 100.0f;

					param.setQuality(quality);
					// Encodes straight into foStream, which the finally block closes.
					JAI.create("encode", scaledImage, foStream, "JPEG", param);
				}
				else if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JP2) // JPEG 2000
				{
					debugOut("Generating JP2 image for resolution level " + resIndex);

					if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
					{
						extension = JP2_FILE_EXT;
						filename += extension;
					}
					else
					{
						String tempFilename = filename.substring(0, filename.lastIndexOf(".")) + JP2_FILE_EXT;
						filename = URLEncoder.encode(tempFilename, "UTF-8");
					}

					// Every JP2 resolution takes the name chosen by the first one, so all JP2
					// entries share one file name.
					if (jp2Filename == null)
						jp2Filename = filename;
					else
						filename = jp2Filename;

					resPath =  outputDir +
								  File.separator + filename;

					int resolutionSize = resolution.getResolutionPixels();
					float sourceW = width, sourceH = height;
					float origAspectRatio = sourceW / sourceH;

					// The reported size keeps the source aspect ratio with the longer side set to
					// the resolution size, e.g. 4000x3000 at 2048 gives 2048x1536.
					if (sourceW >= sourceH)
					{
						outWidth = resolutionSize;
						outHeight = (int)(outWidth / origAspectRatio);
					}
					else
					{
						outHeight = resolutionSize;
						outWidth = (int)(outHeight * origAspectRatio);
					}

					// Only the first JP2 resolution encodes, reading the full-size file from
					// sourcePath; later JP2 entries only record it.
					if (!jp2GenerationComplete)
					{
						debugOut("Generating JP2.");

						try
						{
							// Any failure while creating the directory is ignored.
							File outputDirFile = new File((new File(resPath)).getParent());
							if (!outputDirFile.exists())
								outputDirFile.mkdirs();
						}
						catch (Exception e) {}

						// Configure the JPEG 2000 codec if we haven't already
						if (!configuredJPEG2KCodec)
						{
							JPEG2KCodec.configure();
							configuredJPEG2KCodec = true;
						}

						try
						{
							IJPEG2KEncodeParam p = JPEG2KCodec.getDefaultJPEG2KEncodeParam();
							IJPEG2KImageEncoder enc = JPEG2KCodec.createJPEG2KEncoder(resPath);

							enc.encode(sourcePath, p);

							debugOut("JP2 creation done");
							jp2GenerationComplete = true;
						}
						catch (IOException ioe)
						{
							// IOException maps to PROCESSED_FAIL_OTHER, other exceptions to
							// PROCESSED_FAIL_NODECODER and OutOfMemoryError to
							// PROCESSED_FAIL_OUTOFMEMORY. Each is rethrown, so the loop's catch
							// stops the item.
							processingStatus = PROCESSED_FAIL_OTHER;
							debugOut("JP2 creation failed: " + ioe);
							throw ioe;
						}
						catch (Exception e2)
						{
							processingStatus = PROCESSED_FAIL_NODECODER;
							debugOut("JP2 creation failed: " + e2);
							throw e2;
						}
						catch (OutOfMemoryError oome)
						{
							debugOut("JP2 creation, out of memory");
							processingStatus = PROCESSED_FAIL_OUTOFMEMORY;
							throw oome;
						}
					}
					else
						debugOut("JP2 images have already been generated.");
				}
				else
				{
					debugOut("Unknown image type: " + resolution.getFormat());
				}

				// Stores the entry in the slot matching its position in resolutions. An unknown
				// format is still recorded, with an empty path and a size of 0x0.
				results.addGeneratedResolution(new ProcessedMediaResolutionResults(resolution,
					resPath, filename, new Dimension(outWidth, outHeight),
					mediaType, resolution.getFormat()), resIndex);

				// The item becomes complete only when the last resolution is recorded. A stop
				// before that leaves the status set by the last recorded resolution.
				if (resIndex + 1 >= resolutions.size())
					results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
				else
					results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);
			}
			catch (Throwable t)
			{
				// Any Throwable, including OutOfMemoryError, ends the loop through stopped.
				// runFinalization and gc only ask the JVM to free memory.
				stopped = true;
				// Try to release resources after the failure.
				System.runFinalization();
				System.gc();
				debugOut("Exception occurred while generating derivative image for resolution " + resIndex + ":\n" + InsightUtilities.getStackTrace(t));
			}
			finally
			{
				// Closes and clears the JPEG stream on every pass, so a JP2 or unknown-format pass
				// never closes a stream left over from an earlier pass.
				if (foStream != null)
				{
					try
					{
						foStream.close();
					}
					catch (IOException ioe)
					{
						debugOut("generateImages(): IOException closing FileOutputStream: " + ioe);
					}
					foStream = null;
				}
			}

		}

		return results;
	}


	/**
	 *  Returns the ratio of the resolution's pixel size to the longer side of the image.
	 *
	 */
	protected float getScalingRatio(int w, int h, IMediaBatchProfileResolution resolution)
	{
		/* Based on which side of the original media image is larger, determine the scaling factor.
		*  NOTE: "largest side" means "(width or height) depending on which image side is longer".
		*  The largest side is compared to the maximum expected pixel width for the given resolution.
		*/

		float scale;

		// E.g. 4000x3000 against 2048 gives 0.512. A ratio above 1 means the source is smaller
		// than the target, and a square source uses its width.
		if (w >= h)
			scale = (float)(resolution.getResolutionPixels()) / w;
		else
			scale = (float)(resolution.getResolutionPixels()) / h;

		return scale;

	}

	/**
	 * Writes one JPEG derivative and returns the image to scale from next; the written path is
	 * appended to oPath so the caller can copy metadata into that file. It returns null when the
	 * source was smaller than the target, or a fresh load of the written JPEG after a downscale at
	 * an index above 0. Otherwise it returns the same source it was given. The caller swaps its
	 * source only when the returned object differs.
	 */
	protected ImagePlus createJpegDerivative(ProcessedMediaResults results, int mediaType, String filename, String outputDir, ImagePlus source, IMediaBatchProfileResolution resolution, boolean resampleNeeded, StringBuffer oPath) throws Throwable
	{
		FileOutputStream foStream = null;
		BufferedOutputStream boStream = null;

		String extension = "";
		if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
		{
			extension = JPG_FILE_EXT;
			filename += extension;
		}
		else
		{
			String tempFilename = filename.substring(0, filename.lastIndexOf(".")) + JPG_FILE_EXT;
			filename = URLEncoder.encode(tempFilename, "UTF-8");
		}

		String resPath =  outputDir +
					  File.separator + filename;

		// oPath is expected to be empty on entry, since the path is appended rather than set.
		oPath.append(resPath);

		try
		{

			// Uses the same create-directory-and-retry-once handling as the JAI path.
			foStream = new FileOutputStream(resPath);
		}
		catch (FileNotFoundException fnfe)
		{
			File outputDirFile = new File((new File(resPath)).getParent());
			outputDirFile.mkdirs();
			foStream = new FileOutputStream(resPath);
		}

		boStream = new BufferedOutputStream(foStream);

		try
		{
			int outWidth = 0, outHeight = 0, targetSize = 0;

			ImageProcessor sourceIp = source.getProcessor();

			int sourceWidth = sourceIp.getWidth();
			int sourceHeight = sourceIp.getHeight();

			// Determine scaling ratio
			float scale = getScalingRatio(sourceWidth, sourceHeight, resolution);

			ImageProcessor resized = null;

			if (scale > 1.0f) // Source image is smaller than the target resolution
			{
				// The source is smaller than the target. Averaging to the source's own longer side
				// gives scale 1, a 1:1 copy, so images are never enlarged, e.g. an 800x600 source
				// with a 1024 target stays 800x600.
				targetSize = sourceWidth >= sourceHeight ? sourceWidth : sourceHeight;

				/* Scale using "average-based reduction" method*/
				resized = averageReductionScale(sourceIp, source, targetSize);
			}
			else if (resampleNeeded && scale != 1.0f) // Going from higher res to lower-res
			{
				// Resize the smoothed image
				if (getResampleDuringResize())
					sourceIp.smooth();
				else
					debugOut("*** generateImagesIj(): Smoothing is turned OFF");

				// Interpolated resize after the optional smoothing pass, with each side rounded,
				// e.g. 4000x3000 at 0.512 becomes 2048x1536. When resampleNeeded is false or the
				// scale is exactly 1, the branch below block-averages to the resolution size
				// instead.
				sourceIp.setInterpolate(true);
				resized = sourceIp.resize(Math.round(sourceIp.getWidth() * scale), Math.round(sourceIp.getHeight() * scale));
			}
			else // TODO: this else has to be more explicitly a 1X to 1X scaling scenario
			{
				/* Scale using "average-based reduction" method*/
				resized = averageReductionScale(sourceIp, source, resolution.getResolutionPixels());
			}

			outWidth = resized.getWidth();
			outHeight = resized.getHeight();

			// Draw the result into an RGB image for the JPEG encoder.
			BufferedImage to = new BufferedImage(outWidth, outHeight, BufferedImage.TYPE_INT_RGB);
			Graphics g = to.createGraphics();
			g.drawImage(resized.createImage(), 0, 0, null);
			g.dispose();


			// Dropping the reference lets the resized processor be collected before encoding.
			resized = null;

			JPEGImageEncoder enc = null;
			com.sun.image.codec.jpeg.JPEGEncodeParam param = null;

			enc = JPEGCodec.createJPEGEncoder(boStream);

			param = enc.getDefaultJPEGEncodeParam(to);


			/*
			 * convert jpeg compression level expressed as 0-100 to jpeg quality format 0-1
			 * 0 (no compression) = 1
			 * 50 - .5
			 * 100 (highest compression) = 0
			 */
			int jpegCompression = resolution.getJpegSettings().getJpegCompression();

			if (jpegCompression < 0)
				jpegCompression = 0;
			else if (jpegCompression > 100)
				jpegCompression = 100;

			// Uses the same 0 to 100 clamp and inversion as the JAI path, e.g. 30 gives 0.7.
			float quality = 1 - (float)jpegCompression / 100.0f;

			// The second argument forces baseline JPEG quantization tables at this quality.
			param.setQuality(quality, true);

			enc.encode(to, param);
			to.flush();
			to = null;

			// The entry is stored at the resIndex field, so this method must run inside a loop
			// that has set it.
			results.addGeneratedResolution(new ProcessedMediaResolutionResults(resolution,
				resPath, filename, new Dimension(outWidth, outHeight),
				mediaType, resolution.getFormat()), resIndex);

			// If we resized from a higher resolution to a lower one, continue from the derivative just written.
			if (resampleNeeded && scale < 1.0f && resIndex > 0)
			{
				try
				{
					// Flushes the image passed in, then replaces the local reference with a load
					// of the JPEG just written. A load failure is rethrown with
					// PROCESSED_FAIL_OUTOFMEMORY or PROCESSED_FAIL_OTHER.
					source.flush();

					source = (new Opener()).openImage(resPath);
				}
				catch(Throwable t)
				{
					debugOut("Caught exception while loading source image: " + t);

					processingStatus = (t instanceof OutOfMemoryError ? PROCESSED_FAIL_OUTOFMEMORY : PROCESSED_FAIL_OTHER);

					throw t;
				}
			}
			else if (scale > 1.0f)
			{
				// Null tells the caller that no downscale happened, so it keeps its source and
				// still treats resampling as needed.
				return null;
			}

		}
		finally
		{
			// Runs on both success and failure; close errors are only logged.
			if (foStream != null)
			{
				try
				{
					foStream.close();
					foStream = null;
				}
				catch (IOException ioe)
				{
					debugOut("generateImagesIj(): IOException closing FileOutputStream: " + ioe);
				}
			}

			if (boStream != null)
			{
				try
				{
					boStream.close();
					boStream = null;
				}
				catch (IOException ioe)
				{
					debugOut("generateImagesIj(): IOException closing BufferedOutputStream: " + ioe);
				}
			}
		}

		// Reached after a downscale at index 0 or a scale-1 averaging pass, so the image passed in
		// is returned unchanged.
		return source;
	}


	/**
	 * Records one JPEG 2000 resolution and encodes the file only for the item's first JP2 entry.
	 * The reported size keeps the source aspect ratio, with the target clamped to the source's
	 * longer side: a 1200x800 source reports 1200x800 at 2048 and 600x400 at 600. Encoding
	 * failures set processingStatus and are rethrown to the calling loop.
	 */
	protected void createJpeg2000Derivative(ProcessedMediaResults results, int mediaType, String filename, String outputDir, ImagePlus source, IMediaBatchProfileResolution resolution) throws Throwable
	{
		debugOut("Generating JP2 image for resolution level " + resIndex);

		String extension = "";

		if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
		{
			extension = JP2_FILE_EXT;
			filename += extension;
		}
		else
		{
			String tempFilename = filename.substring(0, filename.lastIndexOf(".")) + JP2_FILE_EXT;
			filename = URLEncoder.encode(tempFilename, "UTF-8");
		}

		// All JP2 resolutions share the file name of the first one.
		if (jp2Filename == null)
			jp2Filename = filename;
		else
			filename = jp2Filename;

		String resPath = outputDir + File.separator + filename;

		int resolutionSize = resolution.getResolutionPixels();
		int outWidth = 0, outHeight = 0;

		// Only the dimensions are needed, so the processor reference is dropped right away.
		ImageProcessor i = source.getProcessor();
		int sourceW = i.getWidth();
		int sourceH = i.getHeight();
		i = null;

		float origAspectRatio = (float)(sourceW) / sourceH;

		if (sourceW >= sourceH)
		{
			if (resolutionSize > sourceW)
				resolutionSize = sourceW;

			outWidth = resolutionSize;
			outHeight = (int)((float)outWidth / origAspectRatio);
		}
		else
		{
			if (resolutionSize > sourceH)
				resolutionSize = sourceH;

			outHeight = resolutionSize;
			outWidth = (int)((float)outHeight * origAspectRatio);
		}

		if (!jp2GenerationComplete)
		{
			debugOut("Generating JP2.");

			try
			{
				File outputDirFile = new File((new File(resPath)).getParent());
				if (!outputDirFile.exists())
					outputDirFile.mkdirs();
			}
			catch (Exception e) {}

			// Configure the JPEG 2000 codec if we haven't already
			if (!configuredJPEG2KCodec)
			{
				JPEG2KCodec.configure();
				configuredJPEG2KCodec = true;
			}

			try
			{
				IJPEG2KEncodeParam p = JPEG2KCodec.getDefaultJPEG2KEncodeParam();
				IJPEG2KImageEncoder enc = JPEG2KCodec.createJPEG2KEncoder(resPath);

				// Encodes from the in-memory image when one is given, otherwise from the source
				// path.
				if (source != null)
					enc.encode(source, p);
				else
					enc.encode(sourcePath, p);

				debugOut("JP2 creation done");
				jp2GenerationComplete = true;
			}
			catch (IOException ioe)
			{
				// Uses the same failure-to-status mapping as the JAI path, and rethrows.
				processingStatus = PROCESSED_FAIL_OTHER;
				debugOut("JP2 creation failed: " + ioe);
				throw ioe;
			}
			catch (Exception e2)
			{
				processingStatus = PROCESSED_FAIL_NODECODER;
				debugOut("JP2 creation failed: " + e2);
				throw e2;
			}
			catch (OutOfMemoryError oome)
			{
				processingStatus = PROCESSED_FAIL_OUTOFMEMORY;
				debugOut("JP2 creation failed due to memory limitation: " + oome);
				throw oome;
			}

		}
		else
			debugOut("JP2 images have already been generated.");


		// Add the results
		results.addGeneratedResolution(new ProcessedMediaResolutionResults(resolution,
					resPath, filename, new Dimension(outWidth, outHeight),
					mediaType, resolution.getFormat()), resIndex);
	}

	/**
	 *  Method for resizing images and saving them as JPEG's using ImageJ methods.
	 *
	 */
	protected ProcessedMediaResults generateImageIjExternalJP2KCompress(int maxResolution, int mediaType)
	{
		// This is the ImageJ path that generateImages uses. It loads the source once, rotates it
		// by the EXIF orientation, and walks the resolutions from the last entry to the first.
		// JPEGs are written through createJpegDerivative, and the JP2 through
		// createJpeg2000Derivative from the unreduced image. needToCopyExif flips after the first
		// JPEG, so only that JPEG gets a full IPTC copy from the source.
		String filename = "", extension = "";
		ImagePlus source = null;
		boolean resampleNeeded = true;
		boolean needToCopyExif = false;

		int sourceW, sourceH;
		int origW, origH;

		debugOut("\n\n**********************************************************");
		debugOut("Media: " + sourcePath);

        if (stopped) return null;

		String resPath = "";
		try
		{
			// ImageJ's Opener returns null for formats it cannot read, which triggers the JAI
			// reader fallback.
			source = (new Opener()).openImage(sourcePath);

			if (source == null)
			{
				debugOut("Attempting to ue JAI to open the file, ImagePlus Failed");
				try
				{
					File mediaFile = new File(sourcePath);
					// Only the first image in the file is used. When JAI leaves no original file
					// info, the directory and name are set from the source path.
					source =  JAIReader.read(mediaFile)[0];
					if ( source.getOriginalFileInfo() == null)
					{
						FileInfo info = source.getFileInfo();
						info.directory = mediaFile.getParent();
						info.fileName = mediaFile.getName();
						source.setFileInfo(info);
					}
				}
				catch(Throwable t)
				{
					// A JAI failure is recorded and rethrown into the outer Throwable handler,
					// which returns null.
					processingStatus = PROCESSED_FAIL_OTHER;
					debugOut("JAI Failed too...\n" + InsightUtilities.getStackTrace(t));
					// Try to release resources after the failure.
					System.runFinalization();
					System.gc();
					throw t;
				}
			}

			if (source == null)
			{
				debugOut("Unable to load source image: " + sourcePath);
				return null;
			}

			if (originalImageOrientation != null)
			{
				// Rotation happens before the dimensions are read, so origW, origH and every
				// derivative use the upright image, e.g. orientation 6 on a 4000x3000 file gives
				// 3000x4000.
				adjustOrientation(source, originalImageOrientation);
			}

			ImageProcessor sourceIp = source.getProcessor();
			sourceW = sourceIp.getWidth();
			sourceH = sourceIp.getHeight();
			origW = sourceIp.getWidth();
			origH = sourceIp.getHeight();


            sourceIp = null;

		}
		catch (OutOfMemoryError oome)
		{
			// OutOfMemoryError is caught apart from other load failures so that the status can say
			// PROCESSED_FAIL_OUTOFMEMORY.
			debugOut("Loading source image failed due to memory limitation: " + oome);
			processingStatus = PROCESSED_FAIL_OUTOFMEMORY;
			if (source != null)
			{
				source.flush();
				source = null;
			}
			// Free up some memory
			System.runFinalization();
			System.gc();
			return null;
		}
		catch(Throwable t)
		{
			debugOut("Caught exception while loading source image: " + t);

			processingStatus = PROCESSED_FAIL_OTHER;

			if (source != null)
			{
				source.flush();
				source = null;
			}

			return null;
		}

		if (stopped)
		{
			if (source != null)
			{
				source.flush();
				source = null;
			}

			return null;
		}

		// imagePlusReference keeps the full-size, oriented image for JP2 encoding while source may
		// be replaced by smaller reloaded JPEGs. It is non-null here because a null source has
		// already returned.
		ImagePlus imagePlusReference = source;   // Keep a reference to the original source
		Vector resolutions = determineActualResolutions(new Dimension(origW, origH), maxResolution);

		ProcessedMediaResults results;
		// One extra slot is reserved for the original when uploadSourceImage is set;
		// copySourceImage fills it after the loop.
		if (uploadSourceImage)
			results = new ProcessedMediaResults(this, resolutions.size() + 1);
		else
			results = new ProcessedMediaResults(this, resolutions.size());

		results.setMediaType(mediaType);

		IMediaBatchProfileResolution resolution;
		Random random = new Random(); // used to append random numbers to output filename

		// Runs from the last entry to the first so that each JPEG can be derived from the JPEG
		// written just before it rather than from the full source. The loop variable is the
		// resIndex field that the helpers write into.
		for (resIndex = resolutions.size()-1; resIndex >= 0; --resIndex) {
            try {
				resolution = (IMediaBatchProfileResolution)resolutions.get(resIndex);

                debugOut("Generating image for resolution level " + resIndex + " format " + ImageFile.getFormatTypeToString(resolution.getFormat()));

				resPath = "";
				filename = "";

				int randNum1 = random.nextInt(10);
				long randNum2 = System.currentTimeMillis();
				extension = "";

                // BookMediaItem instances always use the source file's own name, taken after the
                // last separator in sourcePath.
                if (!(this instanceof BookMediaItem)) {
                    if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
                    {
                        filename = batchCode + resolution.getResolutionNumber() + sequenceCode + randNum1 + randNum2;
                    }
                    else
                    {
                        filename = importElement.getMediaBatchElement().getSourceFilename();
                    }
                } else {
                    filename = sourcePath.substring(sourcePath.lastIndexOf(File.separator) + 1);
                }

				String outputDir = destDirectory +
									  File.separator + resolution.getRelativeDirectoryPath() +
									  File.separator + lpsPath.replace('/', File.separatorChar);

				// Checked after the name is built but before any file is written.
				if (stopped) break;

				if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JPEG) // JPEG
				{
					// oPath receives the written path so that IPTC tags can be copied into that
					// file.
					StringBuffer oPath = new StringBuffer();
					ImagePlus tmpImage = createJpegDerivative(results, mediaType, filename, outputDir, source, resolution, resampleNeeded, oPath);

					try
					{
						// Metadata copy errors are only logged; the derivative stays recorded.
						copyIptcTags(sourcePath, oPath.toString(), needToCopyExif);
					}
					catch(Exception e)
					{
						debugOut("generateImageIjExternalJP2KCompress(...): calling copyMeteadata(...): " + e.getMessage());
					}

					// The IPTC tags are copied in full only once.
					if (!needToCopyExif)
					{
						needToCopyExif = true;
					}

					// A non-null return means a downscale or a scale-1 pass happened. Resampling
					// is then turned off for all remaining JPEGs, which are block-averaged from
					// whatever image source now holds.
					if (tmpImage != null)
					{
						// avoiding unnecessary scale operations
						resampleNeeded = false;
						if (tmpImage != source)
						{
							// When the helper reloaded its output, that smaller JPEG becomes the
							// source for the next, smaller resolution.
							source = tmpImage;
							tmpImage = null;
							ImageProcessor tmpIp = source.getProcessor();
							sourceW = tmpIp.getWidth();
							sourceH = tmpIp.getHeight();
							tmpIp = null;
						}
					}
				}
				else if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JP2) // JPEG 2000
				{
					// Always given the full-size image, so the JP2 output does not depend on
					// earlier JPEG reductions.
					createJpeg2000Derivative(results, mediaType, filename, outputDir,
											 ((imagePlusReference == null) ? source : imagePlusReference),
											 resolution);
				}
				else
				{
					debugOut("Unknown image type: " + resolution.getFormat());
				}
                // Index 0 is the last pass, so reaching it marks the item complete.
                if (resIndex == 0)
                    results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
                else
                    results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);


			}
			catch (Throwable t)
			{
                // After a failure, the next pass breaks at the stopped check.
                stopped = true;
				// Try to release resources after the failure.
				System.runFinalization();
				System.gc();
				debugOut("Error occurred while generating derivative image for resolution " + resIndex + ":\n" + InsightUtilities.getStackTrace(t));
			}

		}

		// Copy the src file as ref image.
		if (uploadSourceImage)
		{
			// The original is copied using the oriented dimensions, and this runs even after a
			// failure in the loop.
			copySourceImage(results, origW, origH);
		}

		// Both the current source and the kept full-size image are flushed; they are the same
		// object when no JPEG was reloaded.
		if (source != null)
		{
			source.flush();
			source = null;
		}

		if (imagePlusReference != null)
		{
			imagePlusReference.flush();
			imagePlusReference = null;
		}

		return results;
	}

	/**
	 * Reads the source file's EXIF and IPTC tags with the metadata tool.
	 *
	 * @return the <code>Tag</code>s; empty when no tool can be had or the file holds none
	 */
	public List getMetaDataTagList()
	{
		// Returns EXIF tags followed by IPTC tags. init is called before each read, and a read's
		// tag list is added only when that read reports success. Any exception is logged, and
		// whatever was collected up to that point is returned.
		List tags = new ArrayList();
		try
		{
			MetadataTool tool = (metadataCommandInstallationDir == null && metadataToolName == null)
				? MetadataToolFactory.getMetadataTool()
				: MetadataToolFactory.getMetadataTool(metadataCommandInstallationDir, metadataToolName);

			if (tool == null)
				return tags;
			tool.init();
			if (tool.readExifTags(sourcePath))
				tags.addAll(tool.getTagList());
			tool.init();
			if (tool.readIptcTags(sourcePath))
				tags.addAll(tool.getTagList());
		}
		catch (Exception e)
		{
			debugOut("getMetaDataTagList(): " + e);
		}
		return tags;
	}

	/**
	 * @return the summary of the source file's metadata: its EXIF image tags
	 *         (<code>Exif.Image.*</code>: camera, date, size, orientation)
	 */
	public List getMetaDataSummary()
	{
		// Filters the full tag list by key prefix and drops tags with a null key, e.g.
		// "Exif.Image.Model" is kept while "Exif.Photo.FNumber" and IPTC keys are left out.
		List summary = new ArrayList();
		for (Iterator i = getMetaDataTagList().iterator(); i.hasNext();)
		{
			Tag tag = (Tag)i.next();
			if (tag.getKey() != null && tag.getKey().startsWith("Exif.Image."))
				summary.add(tag);
		}
		return summary;
	}

	/**
	 * Copies metadata into a derivative, choosing the tool the same way as generateMedia. With
	 * needToCopyExif false (the first JPEG), the tool is re-initialised and IPTC tags are copied
	 * from the input file; later calls only pass the output path to copyTags and ignore
	 * inputFullPath. A missing tool is logged, not thrown.
	 */
	protected void copyIptcTags(String inputFullPath, String outputFullPath, boolean needToCopyExif) throws Exception
	{
		MetadataTool tool = null;

		if (metadataCommandInstallationDir == null &&  metadataToolName == null)
		{
		    tool = MetadataToolFactory.getMetadataTool();
		}
		else
		{
			tool = MetadataToolFactory.getMetadataTool(metadataCommandInstallationDir, metadataToolName);
		}


		if (tool != null)
		{
			if (!needToCopyExif)
			{
				debugOut("copyMetadata(...): fromPath: " + inputFullPath);
				debugOut("copyMetadata(...): toPath: " +  outputFullPath);
				tool.init();
				tool.copyIptcTags(inputFullPath, outputFullPath);
			}
			else
			{
				tool.copyTags(outputFullPath);
			}
		}
		else
		{
			debugOut("Error: copyMetadata(...): could not obtain the metadataTool.");
		}
	}

	/**
	 * ImageJ generator that does the scaling, JPEG encoding and JP2 encoding inline instead of
	 * through the two derivative helpers, with no orientation fix and no metadata copy. It walks
	 * the resolutions from last to first. After a downscale it reloads the written JPEG and uses
	 * its size as the width and height for later scale factors.
	 */
	protected ProcessedMediaResults generateImagesIj(int maxResolution, int mediaType)
	{
		String filename = "", extension = "";
		FileOutputStream foStream = null;
		BufferedOutputStream boStream = null;
		int width = -1, height = -1;
		ImagePlus source = null;

		long startTime = 0L;

		debugOut("\n\n**********************************************************");
		debugOut("Media: " + sourcePath);

        if (stopped) return null;

		startTime = System.currentTimeMillis();

		try
		{
			source = (new Opener()).openImage(sourcePath);

			if (source == null)
			{
				debugOut("Attempting to use JAI to open the file, ImagePlus Failed");
				try
				{
					File mediaFile = new File(sourcePath);
					source =  JAIReader.read(mediaFile)[0];
					if ( source.getOriginalFileInfo() == null)
					{
						FileInfo info = source.getFileInfo();
						info.directory = mediaFile.getParent();
						info.fileName = mediaFile.getName();
						source.setFileInfo(info);
					}
				}
				catch(Throwable t)
				{
					processingStatus = PROCESSED_FAIL_OTHER;
					debugOut("JAI Failed too...\n" + InsightUtilities.getStackTrace(t));
					// Try to release resources after the failure.
					System.runFinalization();
					System.gc();
					throw t;
				}

			}

			if (source == null)
			{
				debugOut("Unable to load source image: " + sourcePath);
				return null;
			}

            ImageProcessor ip = source.getProcessor();
            width = ip.getWidth();
            height = ip.getHeight();
            ip = null;
		}
		catch (OutOfMemoryError oome)
		{
			debugOut("Loading source image failed due to memory limitation: " + oome);
			processingStatus = PROCESSED_FAIL_OUTOFMEMORY;
			if (source != null)
			{
				source.flush();
				source = null;
			}
			// Free up some memory
			System.runFinalization();
			System.gc();
			return null;
		}
		catch(Throwable t)
		{
			debugOut("Caught exception while loading source image: " + t);

			processingStatus = PROCESSED_FAIL_OTHER;

			if (source != null)
			{
				source.flush();
				source = null;
			}

			return null;
		}

		if (stopped)
		{
			if (source != null)
			{
				source.flush();
				source = null;
			}

			return null;
		}

		ImagePlus imagePlusReference = source; // Keep a reference to the original source
		Vector resolutions = determineActualResolutions(new Dimension(width, height), maxResolution);

		ProcessedMediaResults results = new ProcessedMediaResults(this, resolutions.size());
		results.setMediaType(mediaType);

		IMediaBatchProfileResolution resolution;
		Random random = new Random(); // used to append random numbers to output filename
		boolean resampleNeeded = true;

		for (resIndex = resolutions.size()-1; resIndex >= 0; --resIndex)
		{
			// Checked at the top of every pass, so a failure in one pass ends the loop.
			if (stopped) break;


            try
			{
				resolution = (IMediaBatchProfileResolution)resolutions.get(resIndex);

                debugOut("Generating image for resolution level " + resIndex + " format " + ImageFile.getFormatTypeToString(resolution.getFormat()));

				String resPath = "";
				filename = "";
				int randNum1 = random.nextInt(10);
				long randNum2 = System.currentTimeMillis();
				extension = "";
				int outWidth = 0, outHeight = 0;

				if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
				{
					filename = batchCode + resolution.getResolutionNumber() + sequenceCode + randNum1 + randNum2;
				}
				else
				{
					filename = importElement.getMediaBatchElement().getSourceFilename();
				}

				String outputDir = destDirectory +
									  File.separator + resolution.getRelativeDirectoryPath() +
									  File.separator + lpsPath.replace('/', File.separatorChar);

				if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JPEG) // JPEG
				{
					if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
					{
						extension = JPG_FILE_EXT;
						filename += extension;
					}
					else
					{
						String tempFilename = filename.substring(0, filename.lastIndexOf(".")) + JPG_FILE_EXT;
						filename = URLEncoder.encode(tempFilename, "UTF-8");
					}

					resPath =  outputDir +
								  File.separator + filename;

					try
					{
						foStream = new FileOutputStream(resPath);
					}
					catch (FileNotFoundException fnfe)
					{
						File outputDirFile = new File((new File(resPath)).getParent());
						outputDirFile.mkdirs();
						foStream = new FileOutputStream(resPath);
					}

					boStream = new BufferedOutputStream(foStream);

					// The factor uses width and height, which after a reload hold the reloaded
					// JPEG's size, e.g. a 2048-wide reload against a 1024 target gives 0.5.
					float scale;

					// Determine scaling ratio
					if (width >= height)
						scale = (float)(resolution.getResolutionPixels()) / width;
					else
						scale = (float)(resolution.getResolutionPixels()) / height;

					ImageProcessor ip = source.getProcessor();
					ImageProcessor resized = null;


					// Resizing image, are we upscalling or downsizing?
					if (scale > 1.0f)
					{
						// A source smaller than the target is copied 1:1 by averaging to its own
						// longer side, as in createJpegDerivative.
						int targetSize = width >= height ? width : height;

						/* Scale using "average-based reduction" method*/
						resized = averageReductionScale(ip, source, targetSize);
					}
					else if (resampleNeeded && scale != 1.0f) // Going from higher res to lower-res
					{
						// Resize the smoothed image
						if (getResampleDuringResize())
							ip.smooth();
						else
							debugOut("*** generateImagesIj(): Smoothing is turned OFF");

						ip.setInterpolate(true);
						resized = ip.resize(Math.round(ip.getWidth() * scale), Math.round(ip.getHeight() * scale));
					}
					else // TODO: this else has to be more explicitly a 1X to 1X scaling scenario
					{
						/* Scale using "average-based reduction" method*/
						resized = averageReductionScale(ip, source, resolution.getResolutionPixels());
					}


					outWidth = resized.getWidth();
					outHeight = resized.getHeight();

					// Draw the result into an RGB image for the JPEG encoder.
					BufferedImage to = new BufferedImage(outWidth, outHeight, BufferedImage.TYPE_INT_RGB);
					Graphics g = to.createGraphics();
					g.drawImage(resized.createImage(), 0, 0, null);
					g.dispose();


					resized = null;

					JPEGImageEncoder enc = null;
					com.sun.image.codec.jpeg.JPEGEncodeParam param = null;

					enc = JPEGCodec.createJPEGEncoder(boStream);
					param = enc.getDefaultJPEGEncodeParam(to);

					/*
					 * convert jpeg compression level expressed as 0-100 to jpeg quality format 0-1
					 * 0 (no compression) = 1
					 * 50 - .5
					 * 100 (highest compression) = 0
					 */
					int jpegCompression = resolution.getJpegSettings().getJpegCompression();

					if (jpegCompression < 0)
						jpegCompression = 0;
					else if (jpegCompression > 100)
						jpegCompression = 100;

					float quality = 1 - (float)jpegCompression / 100.0f;

					param.setQuality(quality, true);

					enc.encode(to, param);
					to.flush();
					to = null;
					resized = null;

					// If we resized from a higher resolution to a lower one, continue from the derivative just written.
					if ( resampleNeeded && scale < 1.0f && resIndex > 0)
					{
						try
						{
							source.flush();

							source = (new Opener()).openImage(resPath);
							// Only a successful reload turns resampling off, and width and height
							// then follow the reloaded image.
							resampleNeeded = false;

							ip = source.getProcessor();
							width = ip.getWidth();
							height = ip.getHeight();
							ip = null;
						}
						catch(Throwable t)
						{
							debugOut("Caught exception while loading source image: " + t);

							processingStatus = (t instanceof OutOfMemoryError ? PROCESSED_FAIL_OUTOFMEMORY : PROCESSED_FAIL_OTHER);

							throw t;
						}
					}
					else if (scale <= 1.0f)
					{
						// A downscale at index 0, a pass at exactly scale 1, or any pass after
						// resampling was already off also turns resampling off. An upscale pass
						// leaves it on.
						resampleNeeded = false;
					}


				}
				else if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JP2) // JPEG 2000
				{
					debugOut("Generating JP2 image for resolution level " + resIndex);

					if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
					{
						extension = JP2_FILE_EXT;
						filename += extension;
					}
					else
					{
						String tempFilename = filename.substring(0, filename.lastIndexOf(".")) + JP2_FILE_EXT;
						filename = URLEncoder.encode(tempFilename, "UTF-8");
					}

					if (jp2Filename == null)
						jp2Filename = filename;
					else
						filename = jp2Filename;

					resPath =  outputDir +
								  File.separator + filename;

					int resolutionSize = resolution.getResolutionPixels();
					// The size is clamped to the longer of the current width and height, e.g.
					// 1200x800 at 2048 reports 1200x800.
					float origAspectRatio = (float)(width) / height;

					if (width >= height)
					{
						if (resolutionSize > width)
							resolutionSize = width;

						outWidth = resolutionSize;
						outHeight = (int)((float)outWidth / origAspectRatio);
					}
					else
					{
						if (resolutionSize > height)
							resolutionSize = height;

						outHeight = resolutionSize;
						outWidth = (int)((float)outHeight * origAspectRatio);
					}

					if (!jp2GenerationComplete)
					{
						debugOut("Generating JP2.");

						try
						{
							File outputDirFile = new File((new File(resPath)).getParent());
							if (!outputDirFile.exists())
								outputDirFile.mkdirs();
						}
						catch (Exception e) {}

						// Configure the JPEG 2000 codec if we haven't already
						if (!configuredJPEG2KCodec)
						{
							JPEG2KCodec.configure();
							configuredJPEG2KCodec = true;
						}

						try
						{
							IJPEG2KEncodeParam p = JPEG2KCodec.getDefaultJPEG2KEncodeParam();
							IJPEG2KImageEncoder enc = JPEG2KCodec.createJPEG2KEncoder(resPath);

							// imagePlusReference was set to the loaded image, so the encoder
							// receives that image rather than the file path.
							if (imagePlusReference != null)
								enc.encode(imagePlusReference, p);
							else
								enc.encode(sourcePath, p);

							debugOut("JP2 creation done");
							jp2GenerationComplete = true;
						}
						catch (IOException ioe)
						{
							processingStatus = PROCESSED_FAIL_OTHER;
							debugOut("JP2 creation failed: " + ioe);
							throw ioe;
						}
						catch (Exception e2)
						{
							processingStatus = PROCESSED_FAIL_NODECODER;
							debugOut("JP2 creation failed: " + e2);
							throw e2;
						}
						catch (OutOfMemoryError oome)
						{
							processingStatus = PROCESSED_FAIL_OUTOFMEMORY;
							debugOut("JP2 creation failed due to memory limitation: " + oome);
							throw oome;
						}

					}
					else
						debugOut("JP2 images have already been generated.");
				}
				else
				{
                    debugOut("Unknown image type: " + resolution.getFormat());
				}

				// Unknown formats are recorded with an empty path and a size of 0x0.
				results.addGeneratedResolution(new ProcessedMediaResolutionResults(resolution,
					resPath, filename, new Dimension(outWidth, outHeight),
					mediaType, resolution.getFormat()), resIndex);

                if (resIndex == 0)
                    results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
                else
                    results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);
			}
			catch (Throwable t)
			{
                stopped = true;
				// Try to release resources after the failure.
				System.runFinalization();
				System.gc();
				debugOut("Error occurred while generating derivative image for resolution " + resIndex + ":\n" + InsightUtilities.getStackTrace(t));
			}
			finally
			{
				// Streams opened in a JPEG pass are closed and cleared at the end of that pass,
				// whatever its outcome.
				if (foStream != null)
				{
					try
					{
						foStream.close();
					}
					catch (IOException ioe)
					{
						debugOut("generateImagesIj(): IOException closing FileOutputStream: " + ioe);
					}
					foStream = null;
				}

				if (boStream != null)
				{
					try
					{
						boStream.close();
					}
					catch (IOException ioe)
					{
						debugOut("generateImagesIj(): IOException closing BufferedOutputStream: " + ioe);
					}
					boStream = null;
				}
			}
		}

		if (source != null)
		{
			source.flush();
			source = null;
		}

		debugOut("**********************************************************\n\n");
		return results;
	}


	/**
	 *  Method which processes source video, audio, document and misc media into IDMS required pass-through files.
	 *
	 * @return The results of the media processing.
	 */
	protected ProcessedMediaResults generateMultimedia(MediaFileMetadata mfm)
	{
		// Three slots: the copied original goes into slot 2 and the two placeholder image entries
		// into slots 0 and 1. resIndex is set to 2 to match, and that value also appears in
		// generated names.
		ProcessedMediaResults results = new ProcessedMediaResults(this, 3);
		results.setMediaType(mfm.getMediaType());
		resIndex = 2;

		String filename = "";
		String filenameNoEscaping = "";
		if (!importElement.getMediaBatchElement().getMediaBatch().getBatchProfile().getPreserveFilenames())
		{
			// The generated name is batchCode, "2", sequenceCode and the lowercased source
			// extension, with .mpeg shortened to .mpg, e.g. "AB" and "0042" with "Clip.MPEG" give
			// "AB20042.mpg". The placeholder name adds .jpg, giving "AB20042.mpg.jpg".
			filename = batchCode + resIndex + sequenceCode;
			if(sourcePath.lastIndexOf('.') != -1)
			{
				String extension = sourcePath.substring(sourcePath.lastIndexOf('.')).toLowerCase();
				if (extension.equalsIgnoreCase(".mpeg"))
					extension = ".mpg";
				filename += extension;
			}

			filenameNoEscaping = filename + JPG_FILE_EXT;
		}
		else
		{
			// Preserved names keep the base name and lowercase the extension, and the placeholder
			// swaps the extension for .jpg. After URL-encoding, "My Clip.MPEG" gives "My+Clip.mpg"
			// and "My+Clip.jpg", while a name with no dot simply gets .jpg appended for the
			// placeholder.
			filename = importElement.getMediaBatchElement().getSourceFilename();
            int fileExtLoc = filename.lastIndexOf('.');
            if (fileExtLoc != -1)
			{
				String extension = filename.substring(fileExtLoc).toLowerCase();
				if (extension.equalsIgnoreCase(".mpeg"))
					extension = ".mpg";

				filename = filename.substring(0, fileExtLoc) + extension;

				filenameNoEscaping = filename.substring(0, fileExtLoc) + JPG_FILE_EXT;

			}
			else
			{
				filenameNoEscaping = filename + JPG_FILE_EXT;
			}

			try
			{
				filename = URLEncoder.encode(filename, "UTF-8");
				filenameNoEscaping = URLEncoder.encode(filenameNoEscaping, "UTF-8");
			}
			catch(UnsupportedEncodingException uee) {}
		}

		// Copies go under the directory of the MultimediaResolution for this media type, followed
		// by lpsPath.
		String outputPathDir = destDirectory +
							   File.separator + (new MultimediaResolution(mfm.getMediaType())).getRelativeDirectoryPath() +
                               File.separator + lpsPath.replace('/', File.separatorChar);
		String outputPath = outputPathDir + File.separator + filename;

		debugOut("Output file path: " + "\"" + outputPath + "\"", Debug.HIGH);

		File outputDir = new File(outputPathDir);
		outputDir.mkdirs();

		debugOut("Copying source " + mfm.getMediaTypeName() + " file to destination.");
		if (CoreUtilities.copyFileBytes(sourcePath, outputPath))
		{
			debugOut("Successfully copied file \"" + sourcePath + "\" to \"" + outputPath + "\".");

			results.addGeneratedResolution(new ProcessedMediaResolutionResults(
					new MultimediaResolution(mfm.getMediaType()),
					outputPath,
					filename,
					new Dimension(0, 0),
					mfm.getMediaType(),
					mfm.getMediaFormat()), 2);

			// Stays incomplete until the placeholder step reports back.
			results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);


			// Prepare to generate the placeholder image
			String destDirectory2 = destDirectory +
								   File.separator + mfm.getMediaTypeName();

			IMediaBatch mediaBatch = importElement.getMediaBatchElement().getMediaBatch();
			// The placeholder item gets an empty batch element in the same batch, and its own
			// destination under a folder named after the media type. It also takes this item's
			// batch code and processing settings, and its lpsPath comes from the batch.
			SourceMediaItem sourceMediaItem1 = new SourceMediaItem(new MediaImportElement(new MediaBatchElement(mediaBatch, "", "")));
			sourceMediaItem1.destDirectory = destDirectory2;
			sourceMediaItem1.setBatchCode(batchCode);
			sourceMediaItem1.setProcessingMethod(processingMethod);
			sourceMediaItem1.setResampleDuringResize(resampleDuringResize);

			ProcessedMediaResults placeholderRes;

			// maxResolution 1 limits the JPEG entries to indexes 0 and 1. This call only records
			// entries and writes no image file.
			placeholderRes = sourceMediaItem1.generatePlaceholderImages(
				1, filenameNoEscaping, mfm.getMediaType(), mfm.getMediaFormat());


			if (placeholderRes != null)
			{
				// Merges the statuses. A complete placeholder set raises this result one step, and
				// an incomplete one only lifts NOT_STARTED to INCOMPLETE. Since the copy left this
				// result INCOMPLETE, a complete placeholder set makes it COMPLETE.
				if (placeholderRes.getStatus() == ProcessedMediaResults.STATUS_COMPLETE)
				{
					if (results.getStatus() == ProcessedMediaResults.STATUS_INCOMPLETE)
						results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
					else if (results.getStatus() == ProcessedMediaResults.STATUS_NOT_STARTED)
						results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);
				}
				else if (placeholderRes.getStatus() == ProcessedMediaResults.STATUS_INCOMPLETE &&
						 results.getStatus() == ProcessedMediaResults.STATUS_NOT_STARTED)
				{
					results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);
				}

				// Copies placeholder entries 0 and 1 into the same slots, so the placeholder
				// result needs at least two entries.
				for (int i = 0; i < 2; ++i) // Hard-coded 2 for 2 resolutions
					results.addGeneratedResolution(placeholderRes.getGeneratedResolution(i), i);
			}

		}
		else
		{
			// A failed copy returns the results with no entries and the status the constructor
			// gave it.
			debugOut("Failed to copy src file \"" + sourcePath + "\" to \"" + outputPath + "\".");
		}

		return results;
	}


	/**
	 *  Records the placeholder derivative images for non-image media.
	 *
	 * @return The results of the media processing.
	 */
	protected ProcessedMediaResults generatePlaceholderImages(int maxResolution, String filename, int mediaType, int mediaFormat)
	{
		// A fixed 300x300 size picks the same profile entries for every non-image item. Only paths
		// and sizes are recorded, each square at the resolution's pixel size, and no file is
		// written.
		Vector resolutions = determineActualResolutions(new Dimension(300,300), maxResolution);

		ProcessedMediaResults results = new ProcessedMediaResults(this, resolutions.size());

		results.setMediaType(mediaType);

		IMediaBatchProfileResolution resolution;

		// Resets the shared resIndex field, which ends at resolutions.size() once the loop
		// finishes.
		resIndex = 0;

		while (resIndex < resolutions.size())
		{
			try
			{

 				resolution = (IMediaBatchProfileResolution)resolutions.get(resIndex);
				String resPath = "";
				String outputDir = destDirectory +
									  File.separator + resolution.getRelativeDirectoryPath() +
									  File.separator + lpsPath.replace('/', File.separatorChar);

				resPath =  outputDir + File.separator + filename;

				int outWidth = resolution.getResolutionPixels();
				int outHeight = resolution.getResolutionPixels();

				results.addGeneratedResolution(new ProcessedMediaResolutionResults(resolution,
						resPath, filename, new Dimension(outWidth, outHeight),
						mediaType, mediaFormat), resIndex);

				if (resIndex + 1 >= resolutions.size())
					results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
				else
					results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);
			}
			catch (Exception e)
			{
				// A failing entry is logged and skipped, and the loop moves on to the next index.
				debugOut("Exception occurred while generating placeholder derivative image for resolution " + resIndex + ":\n" + InsightUtilities.getStackTrace(e));
			}

			++resIndex;
		}


		return results;

	}


	/**
	 * Buffer that getAverage reuses for every getPixel call, so all averaging on this instance
	 * shares it.
	 */
	int[] pixel = new int[3];
	/**
	 * Generates an average reduction scale for an image.
	 *
	 *  @param ip the ImageProcessor
	 *  @param imp the ImagePlus
	 *  @param targetSize the width or height of the scaled image, depending on which is larger.
	 *  @return the scaled image; 32-bit images are resized rather than averaged
	 */
	private ImageProcessor averageReductionScale(ImageProcessor ip, ImagePlus imp, int targetSize)
	{
		// Scaling ratio is the ratio of the original resolution to the targeted resolution; if it's < 1, the image is scaled up.
		// if it's > 1, the image is scaled down
        double scale = (double)(((ip.getWidth() > ip.getHeight()) ? ip.getWidth() : ip.getHeight())) / (double)targetSize;
		// scale is the longer side divided by targetSize. Its integer part is the block edge and
		// backFactor is the block area, e.g. 4000x3000 to 1000 gives scale 4, 4x4 blocks,
		// backFactor 16 and a 1000x750 result. A source whose longer side equals targetSize gives
		// scale 1 and a 1:1 copy.
		int iScale = (int)scale;
		double backFactor = (double)(iScale * iScale);

        int pixelsPerIteration;

		// 32-bit images are not averaged. They are resized to the same target size instead.
		if (imp.getBitDepth() == 32)
		{
			return ip.resize((int)(ip.getWidth() / scale), (int)(ip.getHeight() / scale));
		}
		else
			pixelsPerIteration = (ip instanceof ColorProcessor ? 3 : 1);


		// Each target side is the source side divided by scale, truncated.
		int tWidth = (int)(ip.getWidth() / scale);
		int tHeight = (int)(ip.getHeight() / scale);

        // Create a processor for target
		ImageProcessor targetTest = ip.createProcessor(tWidth, tHeight);

		for (int j = 0; j < tHeight; j++)
		{
			for (int i = 0; i < tWidth; i++)
			{

				// Target pixel (i, j) is the average of the iScale x iScale source block whose
				// top-left corner is (i*iScale, j*iScale), with one value per channel.
				targetTest.putPixel(i, j, getAverage(ip, i, j, iScale, backFactor, pixelsPerIteration));
		   }
		}

		// Recomputes the display range from the new pixels, and createImage uses that range when
		// it maps them to an image.
		targetTest.resetMinAndMax();

		return targetTest;
	}


	/**
	 * For an averaged piece of the original image, obtains the average color value of a pixel.
	 *
	 * @param ip the ImageProcessor
	 * @param x x-position of the new image
	 * @param y y-position of the new image
	 * @param iScale an int-conversion of the scaling ratio
	 * @param backFactor the number used to balance the average.
	 * @param pixelsPerIteration the number of values per pixel (3 for r, g, b)
	 * @returns an int array containing the averaged values of the pixel.
	 */
	private int[] getAverage(ImageProcessor ip, int x, int y, int iScale, double backFactor, int pixelsPerIteration)
	{
		// Sums each channel over the block, divides by backFactor and rounds half up, e.g. 16 grey
		// values totalling 2000 give (int)(2000/16 + 0.5) = 125.
		int[] pixels = new int[pixelsPerIteration];

		for (int i = 0; i < pixelsPerIteration; i++)
		{
			pixels[i] = 0;
		}

		for (int j = 0; j < iScale; j ++)
		{
			for (int i = 0; i < iScale; i++)
			{
				// Writes into the shared pixel field; only the first pixelsPerIteration values are
				// read.
				pixel = ip.getPixel(x * iScale + i, y * iScale + j, pixel);

				for (int k = 0; k < pixelsPerIteration; k++)
				{
					pixels[k] += pixel[k];
				}
			}
		}


		for (int i = 0; i < pixelsPerIteration; i++)
		{
			pixels[i] = (int)(pixels[i] / backFactor + 0.5);
		}


		return pixels;
	}

	public MediaImportInterface getImportElement()
	{
		return importElement;
	}

	public void setImportElement(MediaImportInterface importElement)
	{
		this.importElement = importElement;
	}

	public void setUploadSourceImage(boolean uploadSourceImage)
	{
		this.uploadSourceImage = uploadSourceImage;
	}

	public String getMetadataCommandInstallationDir()
	{
		return metadataCommandInstallationDir;
	}

	public void setMetadataCommandInstallationDir(String metadataCommandInstallationDir)
	{
		this.metadataCommandInstallationDir = metadataCommandInstallationDir;
	}

	public String getMetadataToolName()
	{
		return metadataToolName;
	}

	public void setMetadataToolName(String metadataToolName)
	{
		this.metadataToolName = metadataToolName;
	}

	/**
	 * Rotates the image in place to EXIF orientation 1 and installs the rotated processor on the
	 * image: value 3 turns it 180 degrees, 6 a quarter turn clockwise and 8 a quarter turn
	 * counter-clockwise. Any value other than "1" returns true, including values it does not
	 * rotate, such as the mirrored ones. An exception is printed, and if it comes before the flag
	 * is set the method returns false.
	 */
	public boolean adjustOrientation(ImagePlus source, String orientation)
	{
		boolean needToCopyExif = false;
		ImageProcessor ip = source.getProcessor();
		try
		{
			if (!"1".equals(orientation))
			{
				if ("3".equals(orientation))
				{
				  ip = ip.rotateRight().rotateRight();
				  source.setProcessor(source.getTitle(), ip);
				  debugOut("adjustOrientation(..): Rotated the image from 3 to 1.");
				}
				else if ("6".equals(orientation))
				{
					ip = ip.rotateRight();
				    source.setProcessor(source.getTitle(), ip);
					debugOut("adjustOrientation(..): Rotated the image from 6 to 1.");
				}
				else if ("8".equals(orientation))
				{
					ip = ip.rotateLeft();
				    source.setProcessor(source.getTitle(), ip);
					debugOut("adjustOrientation(..): Rotated the image from 8 to 1.");
				}

				needToCopyExif = true;
			}
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return needToCopyExif;
	}
}
