package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FileCopier;
import com.talrabex.insight.server.InsightUtilities;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.Dimension;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * Utility class for processing a single source media (image) file into lighttable server resolutions.
 */

public class SourceMediaItem
{
	/**
	 * Destination resolutions for generated media.
	 */
	public static final int IMAGE_SIZES_COUNT = 5;
	public static final int MULTIMEDIA_RESOLUTION = 2;
	public static final DerivativeImageResolution[] RESOLUTIONS =
		new DerivativeImageResolution[IMAGE_SIZES_COUNT];

	static
	{
		RESOLUTIONS[0] = new DerivativeImageResolution(0);
		RESOLUTIONS[1] = new DerivativeImageResolution(1);
		RESOLUTIONS[2] = new DerivativeImageResolution(2);
		RESOLUTIONS[3] = new DerivativeImageResolution(3);
		RESOLUTIONS[4] = new DerivativeImageResolution(4);
	}

	/**
	 * File extension for generated JPEG image files.
	 */
	private static final String JPG_FILE_EXT = ".jpg";

	/**
	 * Image interpolation type passed to JAI's Interpolation.getInstance() when scaling.
	 */
	private static final int INTERPOLATION_ALGORITHM = 2;


	/**
	 * Output a debug message.
	 *
	 * @param message The message to print.
	 */
	public static void debugOut (String message)
	{
		debugOut(message, 0);
	}

	/**
	 * Output a debug message.
	 *
	 * @param message The message to print.
	 * @param level The debug level to print the message at.
	 */
	public static void debugOut (String message, int level)
	{
		Debug.debugOut("SourceMediaItem: " + message, level);
	}

	/**
	 * Determine the derivative image sizes that make sense for a particular image with the given
	 * pixel dimensions, from the allowed resolutions array. Resolution sizes are considered
	 * allowed only if the image size on the long edge is at least the resolution's minimum
	 * pixel size. Also, do not generate sizes for resolutions larger than endResIndex. (Use -1
	 * for this argument to indicate that no end limit should be applied)
	 */
	private static Vector determineActualResolutions (Dimension imageDimensions,
		DerivativeImageResolution[] allowedResolutions, int endResIndex)
	{
		if (allowedResolutions == null || allowedResolutions.length == 0)
		{
			return new Vector();
		}

		int resCount = allowedResolutions.length;
		Vector actualResolutions = new Vector(resCount);
		int width = (int)imageDimensions.getWidth();
		int height = (int)imageDimensions.getHeight();
		int imageLongEdge = width >= height ? width : height;

		int curResolutionIndex = 0;
		// Reading index 0 before the loop is safe because the empty-array case already returned
		// above.
		DerivativeImageResolution curResolution = allowedResolutions[curResolutionIndex];
		// Allowed resolutions must be ordered by ascending minimum pixel size: the loop stops at
		// the first size the image is too small for, so any later, smaller entry is never reached.
		while (curResolutionIndex < resCount && (endResIndex == -1 || curResolutionIndex
			<= endResIndex) && imageLongEdge >= curResolution.getMinimumPixelSize())
		{
			actualResolutions.addElement(curResolution);
			curResolutionIndex++;
			// Guards the array read after the last element; the loop test then ends on
			// curResolutionIndex alone.
			if (curResolutionIndex < resCount)
			{
				curResolution = allowedResolutions[curResolutionIndex];
			}
		}// while (curResolutionIndex < resCount) - do we process this size

		return actualResolutions;
	}

	// Instance Fields
	protected String sourcePath = null;
	protected String destDirectory = null;
	protected String lpsPath = null;
	protected String batchCode;
	protected String sequenceCode;

	/**
	 * The output resolution index that we are currently working on.
	 * Usually this will be used just for debugging.
	 */
	protected int resIndex = 0;


	/**
	 * Create a new SourceMediaItem object to process the given source file for the given
	 * LPS path.
	 *
	 * @param sourcePath The absolute path to the source file to process.
	 * @param destDirectory Absolute path to the top of the destination directory for generated
	 * image files.
	 * @param lpsPath The LPS relative path of the source file. The given lpsPath must use a
	 * forward-slash as the delimeter.
	 */
	public SourceMediaItem (String sourcePath, String destDirectory, String lpsPath)
	{
		this.sourcePath = sourcePath;
		this.destDirectory = destDirectory;
		this.lpsPath = lpsPath;
	}

	public String getLpsPath ()
	{
		return lpsPath;
	}

	public String getBatchCode ()
	{
		return batchCode;
	}

	public String getSequenceCode ()
	{
		return sequenceCode;
	}

	public void setBatchCode (String batchCode)
	{
		this.batchCode = batchCode;
	}

	public void setSequenceCode (String seqCode)
	{
		this.sequenceCode = seqCode;
	}

	/**
	 * Process the given source file into image filepaths.
	 * Depending on the media type of the source file, this may mean processing one source file
	 * into several image resolutions, or simply copying the file to its new destination filepath.
	 *
	 * @return a ProcessedMediaResults object indicating the status of processing the source file
	 * along with the list of destination resolutions that were created.
	 */
	public ProcessedMediaResults generateMedia ()
	{
		// Get metadata for source file
		MediaFileMetadata mo = new MediaFileMetadata(sourcePath);
		mo.getMetadata();

		ProcessedMediaResults doneResults = null;
		int mediaType = mo.getMediaType();
		// Media type 1 is scaled into image resolutions; types 2, 3 and 4 are copied as
		// multimedia; any other type falls through to the unsupported result below.
		if (mediaType == 1)
		{
			doneResults = generateImages();
		}// if image file
		else if (mediaType == 2
			|| mediaType == 3
			|| mediaType == 4)
		{
			doneResults = generateMultimedia(mo);
		}// else if non-image file

		if (doneResults == null)
		{
			// Uh-oh, don't know how to process this type of source file
			doneResults = new ProcessedMediaResults(this);
			doneResults.setStatus(3);
		}// if generateMedia() hasn't been implemented for this particular mediaType

		return doneResults;
	}// generateMedia()

	/**
	 * Generate derivative image files from this source media item.
	 *
	 * @return a ProcessedMediaResults object for the generated image(s). See the version of this
	 * method generateImages(endResIndex, mediaType) for details on the ProcessedMediaResults
	 * result.
	 */
	protected ProcessedMediaResults generateImages ()
	{
		// -1 means no end limit, and 1 is the image media type tested in generateMedia.
		return generateImages(-1, 1);
	}

	/**
	 * Generate derivative image files from this source media item.
	 *
	 * @param endResIndex The maximum index in the RESOLUTIONS array to generate. A value of -1
	 * means that all resolutions should be considered.
	 * @return a ProcessedMediaResults object for the generated image(s), or null if the source
	 * image could not be loaded.
	 */
	protected ProcessedMediaResults generateImages (int endResIndex, int mediaType)
	{
		ParameterBlock pb = null;
		RenderedOp jaiImage = null;
		JPEGEncodeParam enc = null;
		int srcWidth = -1;
		int srcHeight = -1;
		try
		{
			// Load source into Java Advanced Imaging lib and extract its dimensions
			jaiImage = JAI.create("fileload", sourcePath);
			srcWidth = jaiImage.getWidth();
			srcHeight = jaiImage.getHeight();
		}
		catch (Exception e)
		{
			SourceMediaItem.debugOut("Caught exception while loading source image: " + e);
			jaiImage = null;
			// Returning null, not an empty result, lets generateMedia and generateMultimedia
			// detect that the source could not be loaded.
			return null;
		}

		// Determine the derivative image sizes that make sense for this image
		Dimension srcDim = new Dimension(srcWidth, srcHeight);
		Vector destResolutions = determineActualResolutions(srcDim, RESOLUTIONS, endResIndex);

		// Create our return result object
		ProcessedMediaResults results = new ProcessedMediaResults(this, destResolutions.size());
		results.setMediaType(mediaType);

		// Generate resolution images from this source file
		FileOutputStream out = null;
		Random rand = new Random();
		DerivativeImageResolution res;
		// This writes the instance field resIndex, so the index of the resolution in progress
		// stays visible to debugging after a failure.
		for (resIndex = 0; resIndex < destResolutions.size(); resIndex++)
		{
			try
			{
				res = (DerivativeImageResolution)destResolutions.get(resIndex);

				// Determine dest filepath for this resolution
				int tmpRandomVal = rand.nextInt(10);
				long tmpTime = System.currentTimeMillis();
				String destFilename = batchCode + res.getResolutionNumber() + sequenceCode
					+ tmpRandomVal + tmpTime;
				String destFilepath = destDirectory + File.separator +
					res.getRelativeDirectoryPath() + File.separator +
					lpsPath.replace('/', File.separatorChar);
				destFilename += JPG_FILE_EXT;
				destFilepath += File.separator + destFilename;

				// Create the output file stream
				try
				{
					// Opening first, before any scaling, means a missing directory costs only one
					// retry and no wasted image work.
					out = new FileOutputStream(destFilepath);
				}
				catch (FileNotFoundException fnfe)
				{
					// Create parent dir if it did not exist yet, then retry the output stream
					File tmpFile = new File(destFilepath);
					File parentDir = new File(tmpFile.getParent());
					parentDir.mkdirs();
					// A second FileNotFoundException here is not caught locally; it ends only this
					// resolution through the outer catch.
					out = new FileOutputStream(destFilepath);
				}

				// Determine size of this generated resolution
				int destWidth = 0;
				int destHeight = 0;
				float scaleFactor = -1;
				if (srcWidth >= srcHeight)
				{
					scaleFactor = (float)res.getResolutionPixels() / srcWidth;
				}
				else
				{
					scaleFactor = (float)res.getResolutionPixels() / srcHeight;
				}

				// Never scale up; use 100% when the resolution is larger than the source
				if (scaleFactor > 1.0)
				{
					scaleFactor = 1;
				}

				// Remember image "scale down" is really a division by the scale factor,
				// ie. scale down the entire image by 50% -> divide image size by 0.50 -> 1/0.50 = 2.00
				int inverseScaleFactor = (int)(1 / scaleFactor);

				// Pre-blur with a box filter sized from the scale factor to reduce aliasing
				// when scaling down
				float blurFraction = 0.75f;
				// With inverseScaleFactor 1 this yields (1+1)*0.75 = 1.5, truncated to 1, a 1x1
				// box that leaves the image unchanged; a factor of 0.25 gives (4+1)*0.75 = 3.75, a
				// 3x3 box.
				int blurSize = (int)((inverseScaleFactor + 1) * blurFraction);
				RenderedOp filteredImg = JAI.create("boxfilter", jaiImage,
					blurSize, blurSize, (blurSize / 2), (blurSize / 2));

				pb = new ParameterBlock();
				pb.addSource(filteredImg);
				pb.add(scaleFactor);
				pb.add(scaleFactor);
				pb.add(0.0F);
				pb.add(0.0F);
				pb.add(Interpolation.getInstance(INTERPOLATION_ALGORITHM));

				// Scale the source image into a new derivative image
				RenderedOp destImage = JAI.create("scale", pb, null);
				destWidth = destImage.getWidth();
				destHeight = destImage.getHeight();

				// Specify the JPEG quality for the generated thumbnail
				enc = new JPEGEncodeParam();
				int jpegCompressionVal = res.jpegCompression;
				// Compression is clamped to 0..100 so the quality passed below stays within
				// 0.0..1.0.
				if (jpegCompressionVal < 0)
				{
					jpegCompressionVal = 0;
				}
				else if (jpegCompressionVal > 100)
				{
					jpegCompressionVal = 100;
				}
				// Quality is the inverse of compression: a compression of 25 gives quality 0.75.
				enc.setQuality(1 - (jpegCompressionVal / 100f));

				// Encode the dest image as JPEG and write to the output stream
				JAI.create("encode", destImage, out, "JPEG", enc);

				// Add this resolution to our return results object
				ProcessedMediaResolutionResults resRes = new ProcessedMediaResolutionResults(res,
					destFilepath, new Dimension(destWidth, destHeight), mediaType, 0);
				results.addGeneratedResolution(resRes, resIndex);

				// Generating destination media resolution done for the given source media
				if (resIndex + 1 >= destResolutions.size())
				{
					// Finishing last resolution for this file == STATUS_COMPLETED
					results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
				}
				else
				{
					// Still working on this source file == STATUS_IN_PROGRESS
					results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);
				}
			}
			catch (Exception e)
			{
				// A failure skips only this resolution; the loop continues with the next one.
				debugOut("Exception occurred while generating derivative image for resolution "
					+ resIndex + ":\n" + InsightUtilities.getStackTrace(e));
			}
			finally
			{
				// The stream is closed and cleared each pass so the catch on the next pass never
				// sees a previous resolution's stream.
				enc = null;
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException ioe)
					{
						debugOut("generateImages(): IOException closing FileOutputStream: " +
							ioe);
					}
					out = null;
				}
			}
		}// for resIndex = 0... destResolutions.size()

		jaiImage = null;

		return results;
	}// generateImages(endResIndex, mediaType)

	/**
	 * Generate/copy-to-output-dir the various multimedia files for the given source file.
	 *
	 * @param metaObj The metadata for the source file. The file path contained in the metaObj
	 * MUST match the path used to for the sourcePath of this SourceMediaItem object.
	 * @return a ProcessedMediaResults object for the generated multimedia files.
	 */
	protected ProcessedMediaResults generateMultimedia (MediaFileMetadata metaObj)
	{
		ProcessedMediaResults resultsObj = new ProcessedMediaResults(this, 3);
		resultsObj.setMediaType(metaObj.getMediaType());

		// The source file is copied to its destination output directory, not processed

		resIndex = MULTIMEDIA_RESOLUTION;
		// Unlike image derivatives, this name has no random or time suffix, so copying the same
		// batch and sequence again targets the same path.
		String destFilename = batchCode + resIndex + sequenceCode;

		// Keep the source file's extension for the destination file
		int srcExtDelimIndex = sourcePath.lastIndexOf('.');
		// A source with no dot gets a destination name with no extension.
		if (srcExtDelimIndex != -1)
		{
			destFilename += sourcePath.substring(srcExtDelimIndex);
		}
		String destDir = destDirectory + File.separator +
			DerivativeImageResolution.getRelativeDirectoryPath(resIndex,
				metaObj.getMediaType()) + File.separator +
			lpsPath.replace('/', File.separatorChar);
		String destPath = destDir + File.separator + destFilename;

		debugOut("Output file path: \"" + destPath + "\"");

		// Create the destination directory path in case it doesn't exist yet
		File tmp = new File(destDir);
		tmp.mkdirs();

		// Copy the source file to its destination location
		debugOut("Copying source " + metaObj.getMediaTypeName() + " file to destination.");
		// Paths are wrapped in quotes so FileCopier receives names containing spaces as single
		// arguments.
		int exitCode = FileCopier.copy("\"" + sourcePath + "\"", "\"" + destPath + "\"");
		if (exitCode == 0)
		{
			debugOut("Successfully copied file \"" + sourcePath + "\" to \"" + destPath + "\".");

			// Add multimedia image resolution results
			ProcessedMediaResolutionResults resRes = new ProcessedMediaResolutionResults(
				new DerivativeImageResolution(MULTIMEDIA_RESOLUTION,
					metaObj.getMediaType()), destPath, new Dimension(0, 0), metaObj.getMediaType(),
				metaObj.getMediaFormat());
			resultsObj.addGeneratedResolution(resRes, MULTIMEDIA_RESOLUTION);
			resultsObj.setStatus(1);

			// Search for a similarly named image file to use as the thumbnail
			debugOut("Searching for thumbnail image source file for " + sourcePath + ".");
			List imageFiles = InsightUtilities.getFilesWithFirstName(sourcePath,
				MediaFileMetadata.NON_IMAGE_FILE_EXTS, true);
			if (imageFiles != null && imageFiles.size() > 0)
			{
				File thumbnailFile = (File)imageFiles.get(0);
				debugOut("Thumbnail image source file found: " + thumbnailFile.getName());

				// Thumbnail image was found - set it as the source for a derivative resolutions
				String destDirectory = this.destDirectory + File.separator
					+ metaObj.getMediaTypeName();
				SourceMediaItem thumbMediaItem = new SourceMediaItem(
					thumbnailFile.getAbsolutePath(), destDirectory, lpsPath);
				thumbMediaItem.setBatchCode(batchCode);
				thumbMediaItem.setSequenceCode(sequenceCode);

				// An end index of 1 limits thumbnails to the two smallest resolutions, matching
				// the slots below MULTIMEDIA_RESOLUTION.
				ProcessedMediaResults imageResults = thumbMediaItem.generateImages(1,
					metaObj.getMediaType());
				if (imageResults != null)
				{
					// Update results status to reflect the status of the generated images too.
					// Things are currently IN_PROGRESS
					if (imageResults.getStatus() == 2)
					{
						// Multimedia generated OK, so if images also generated, we're completed
						if (resultsObj.getStatus() == 1)
						{
							resultsObj.setStatus(2);
						}
						else if (resultsObj.getStatus() == 0)
						{
							resultsObj.setStatus(1);
						}
					}
					else if (imageResults.getStatus() == 1)
					{
						// Images partially generated, so we're still in progress
						if (resultsObj.getStatus() == 0)
						{
							resultsObj.setStatus(1);
						}
					}

					// Add generated image resolutions to returned results object
					for (int resIndex = 0; resIndex < MULTIMEDIA_RESOLUTION; resIndex++)
					{
						resultsObj.addGeneratedResolution(
							imageResults.getGeneratedResolution(resIndex), resIndex);
					}
				}// if thumbnail image was successfully generated
			}// if thumbnail file found
			else
			{
				debugOut("Thumbnail image source file not found.");
				String destDirectory = this.destDirectory + File.separator
					+ metaObj.getMediaTypeName();
				// The empty source path is never read because generatePlaceholderImages loads no
				// file.
				SourceMediaItem thumbMediaItem = new SourceMediaItem("", destDirectory, lpsPath);
				thumbMediaItem.setBatchCode(batchCode);
				thumbMediaItem.setSequenceCode(sequenceCode);

				// We have no source file to generate thumbnails, so record placeholder images
				ProcessedMediaResults imageResults = thumbMediaItem.generatePlaceholderImages(
					1, metaObj.getMediaType());
				if (imageResults != null)
				{
					// Update results status to reflect the status of the generated images too.
					// Things are currently IN_PROGRESS
					if (imageResults.getStatus() == 2)
					{
						// Multimedia generated OK, so if images also generated, we're completed
						if (resultsObj.getStatus() == 1)
						{
							resultsObj.setStatus(2);
						}
						else if (resultsObj.getStatus() == 0)
						{
							resultsObj.setStatus(1);
						}
					}
					else if (imageResults.getStatus() == 1)
					{
						// Images partially generated, so we're still in progress
						if (resultsObj.getStatus() == 0)
						{
							resultsObj.setStatus(1);
						}
					}

					// Add generated image resolutions to returned results object
					for (int resIndex = 0; resIndex < MULTIMEDIA_RESOLUTION; resIndex++)
					{
						resultsObj.addGeneratedResolution(
							imageResults.getGeneratedResolution(resIndex), resIndex);
					}
				}// if placeholder images were recorded
			}// create placeholder thumbnail images
		}// if source multimedia file was copied to destination media file successfully
		else
		{
			debugOut("Failed to copy src file \"" + sourcePath + "\" to \"" + destPath + "\".");
		}

		return resultsObj;
	}

	/**
	 * Record placeholder derivative image resolutions (based on a 300x300 source size) without
	 * writing any image files.
	 */
	protected ProcessedMediaResults generatePlaceholderImages (int endResIndex, int mediaType)
	{
		DerivativeImageResolution res = null;

		// A fixed 300x300 size stands in for the absent image so resolutions are chosen as if a
		// square source of that size existed.
		Dimension orignalSize = new Dimension(300, 300);
		Vector destResolutions = determineActualResolutions(orignalSize, RESOLUTIONS, endResIndex);

		// Create our return result object
		ProcessedMediaResults results = new ProcessedMediaResults(this, destResolutions.size());
		results.setMediaType(mediaType);

		// Record placeholder resolutions
		Random rand = new Random();
		for (resIndex = 0; resIndex < destResolutions.size(); resIndex++)
		{
			try
			{
				res = (DerivativeImageResolution)destResolutions.get(resIndex);

				// Determine dest filepath for this resolution
				int tmpRandomVal = rand.nextInt(10);
				long tmpTime = System.currentTimeMillis();
				String destFilename = batchCode + res.getResolutionNumber() + sequenceCode
					+ tmpRandomVal + tmpTime;
				String destFilepath = destDirectory + File.separator +
					res.getRelativeDirectoryPath() + File.separator +
					lpsPath.replace('/', File.separatorChar);
				destFilename += JPG_FILE_EXT;
				destFilepath += File.separator + destFilename;

				// Determine size of this generated resolution
				int destWidth = res.getResolutionPixels();
				int destHeight = res.getResolutionPixels();

				// Add this resolution to our return results object
				ProcessedMediaResolutionResults resRes = new ProcessedMediaResolutionResults(res,
					destFilepath, new Dimension(destWidth, destHeight), mediaType, 0);
				results.addGeneratedResolution(resRes, resIndex);

				// Generating destination media resolution done for the given source media
				if (resIndex + 1 >= destResolutions.size())
				{
					// Finishing last resolution for this file == STATUS_COMPLETED
					results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
				}
				else
				{
					// Still working on this source file == STATUS_IN_PROGRESS
					results.setStatus(ProcessedMediaResults.STATUS_INCOMPLETE);
				}
			}
			catch (Exception e)
			{
				debugOut("Exception occurred while generating placeholder derivative image for resolution "
					+ resIndex + ":\n" + InsightUtilities.getStackTrace(e));
			}
		}

		return results;
	}// generatePlaceholderImages(endResIndex, mediaType)
}
