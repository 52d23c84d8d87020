package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.media.Jp2URL;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.SidURL;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import javax.media.jai.BorderExtenderConstant;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

/**
 * Crops, scales and saves slide images as JPEG files for presentation export.
 */
public class PresentationExportImageManipulator
{

	// Filename constants
	private static final String DEST_FILENAME_PREFIX = "i";
	private static final String DEST_FILENAME_SEPARATOR = "-";
	protected static final String DEST_FILENAME_EXTENSION = ".jpg";

	//
	// Public static helper methods
	//
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Calls the static debugOut() from the Debug class and prepends the class name for us.
	 * @param message the String message to be logged
	 * @param debugLevel the debug level of the message
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("PresentationExportImageManipulator: " + message, debugLevel);
	}

// Border used by the fast-scaling method
	private static final double EDGE_COLOR = 0.0;
	private static final BorderExtenderConstant BORDER = new BorderExtenderConstant(new double[]{EDGE_COLOR});

	/**
	 * Scales a PlanarImage using a temporary BufferedImage and the BorderExtender technique.
	 * @param piSource the PlanarImage to scale
	 * @param targetScreenSize the size that we will scale the image source to
	 * @return the scaled PlanarImage
	 */
	private static PlanarImage scaleImageFS(PlanarImage piSource, Dimension targetScreenSize)
	{
		long start = System.currentTimeMillis();

		int sourceWidth = piSource.getWidth();
		int sourceHeight = piSource.getHeight();

		float xRatio = (float)targetScreenSize.width / (float)sourceWidth;
		float yRatio = (float)targetScreenSize.height / (float)sourceHeight;
		float ratio;

		// The smaller of the two ratios is used so that the scaled image fits inside the target
		// while keeping its aspect ratio.
		if (xRatio <= yRatio)
			ratio = xRatio;
		else
			ratio = yRatio;

		// A ratio above 1 means the target is larger than the source. The source is returned
		// unchanged, so this method never enlarges an image.
		if (ratio > 1.0f)
			return piSource;

		// Pad the image with a constant border
		PlanarImage croppedSource;
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(piSource);
		// This pads two pixels on each side with the constant edge value. The scaled size below
		// still uses the unpadded width and height.
		pb.add(2);
		pb.add(2);
		pb.add(2);
		pb.add(2);
		pb.add(BORDER);pb.add(EDGE_COLOR);
		croppedSource = JAI.create("border", pb);

		// convert to a BufferedImage and scale it
		Image scaledImage = croppedSource.getAsBufferedImage().getScaledInstance(new Float(sourceWidth * ratio).intValue(), new Float(sourceHeight * ratio).intValue(), Image.SCALE_FAST);

		// Load the scaled image back into JAI
		pb = new ParameterBlock();
		pb.add(scaledImage);
		croppedSource = JAI.create("awtImage", pb);

		debugOut("image conversion time(FAST): " + (System.currentTimeMillis() - start) + " ms.");

		return croppedSource;
	}

	/**
	 * Scales a PlanarImage using JAI's Interpolated Scale operator (after a BoxFilter
	 * to anti-alias the image). The interpolation is set to "Bicubic".
	 * @param piSource the PlanarImage to scale
	 * @param targetScreenSize the size that we will scale the image source to
	 * @return the scaled PlanarImage
	 */
	private static PlanarImage scaleImageJAI(PlanarImage piSource, Dimension targetScreenSize)
	{
		long start = System.currentTimeMillis();

		int sourceWidth = piSource.getWidth();
		int sourceHeight = piSource.getHeight();

		float xRatio = (float)targetScreenSize.width / (float)sourceWidth;
		float yRatio = (float)targetScreenSize.height / (float)sourceHeight;
		float ratio;

		if (xRatio <= yRatio)
			ratio = xRatio;
		else
			ratio = yRatio;

		if (ratio > 1.0f)
			return piSource;

		// First, do a boxfilter to anti-alias the planar image.
		// Filter size is derived from the reciprocal of the ratio.
		int boxFilterWidth = (int)(1.0f / ratio) + 1;
		boxFilterWidth = (int)(0.75f * (float)boxFilterWidth);
		int boxFilterHeight = boxFilterWidth;

		// The filter's key element is placed at its centre. Integer division gives 1 for a width
		// of 3.
		PlanarImage croppedSource = JAI.create("boxfilter", piSource, boxFilterWidth, boxFilterHeight, boxFilterWidth/2, boxFilterHeight/2);

		// Scale the image.
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(croppedSource);
		pb.add(ratio);
		pb.add(ratio);
		// The x and y translations are zero, so the scaled image keeps its origin.
		pb.add(0.0F);
		pb.add(0.0F);
		pb.add(Interpolation.getInstance(Interpolation.INTERP_BICUBIC));
		croppedSource = JAI.create("scale", pb, null);

		debugOut("image conversion time(JAI): " + (System.currentTimeMillis() - start) + " ms.");

		return croppedSource;
	}

	private static BufferedImage scaleImageIJ(Image sourceImage, Dimension targetScreenSize)
	{
		long start = System.currentTimeMillis();

		ImagePlus source = null;
		ImageProcessor ip = null;
		try
		{
			source = new ImagePlus(null, sourceImage);
			// Loading failures reach the catch block as exceptions. After the catch, ip is
			// non-null for the code below.
			if (source == null)
			{
				debugOut("scaleImageIJ(): Unable to load source image");
				return null;
			}
			ip = source.getProcessor();
		}
		catch (Throwable exc)
		{
			debugOut("Caught exception while loading source image: " + exc);
			if (source != null)
			{
				source.flush();
				source = null;
			}
			return null;
		}

		int sourceWidth = ip.getWidth();
		int sourceHeight = ip.getHeight();

		// Unlike the JAI and fast scalers, there is no early return when ratio exceeds 1. This
		// method will enlarge the image if the target is bigger than the source.
		float xRatio = (float)targetScreenSize.width / (float)sourceWidth;
		float yRatio = (float)targetScreenSize.height / (float)sourceHeight;
		float ratio;

		if (xRatio <= yRatio)
			ratio = xRatio;
		else
			ratio = yRatio;

		if(InsightConstants.RESAMPLE_DURING_RESIZE)
		{
			debugOut("Starting the smoothing process");
			ip.smooth();
			debugOut("Completed the smoothing process");
		}
		ip.setInterpolate(true);
		// Math.round is applied to the scaled float sizes. For example, 1000 * 0.3333 rounds to
		// 333.
		ip = ip.resize(Math.round(ip.getWidth()*ratio), Math.round(ip.getHeight()*ratio));
		int destWidth = ip.getWidth();
		int destHeight = ip.getHeight();

		// The image is redrawn into a TYPE_INT_RGB BufferedImage so that the JPEG encoder receives
		// an RGB image with no alpha.
		BufferedImage bImage = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = bImage.createGraphics();
		g.drawImage(ip.createImage(), 0, 0, null);
		g.dispose();
		ip = null;

		debugOut("image conversion time(IJ): " + (System.currentTimeMillis() - start) + " ms.");

		if (source != null)
		{
			source.flush();
			source = null;
		}

		return bImage;
	}

	public static Dimension processImageForHtml(ImageSeriesSlide slide, Dimension authorScreenSize, Dimension targetScreenSize, String destinationPath)
	{
		// Error-check the input, return null if bad
		if (slide == null || slide.getImageDetails() == null || (InsightUtilities.isEmpty(slide.getImageDetails().imageFiles))) return null;

		boolean fastScale = Insight.properties.getBooleanProperty("UseFastScaling", false);

		debugOut("Generating image for slide(@" + slide.hashCode() + ") ->" +
			"\nImageID: " + slide.getImageID() +
			"\nisMaximized(): " + slide.isMaximized() +
			"\nViewpoint: " + slide.getViewportPosition() +
			"\nWindow rect: " + slide.getWindowRectangle() +
			"\nTotal image size: " + slide.getTotalSize() +
			"\nResolution: " + slide.getResolution() +
			"\nfastScale: " + fastScale);

		List slideImageFiles = slide.getImageDetails().imageFiles;

		// This is true only when the author's screen is larger in both dimensions. Only then is
		// the crop size based on the author's screen and the result scaled down afterward.
		boolean isAuthorSizeLarger = (authorScreenSize.width > targetScreenSize.width && authorScreenSize.height > targetScreenSize.height);
		debugOut("authorScreenSize: " + authorScreenSize);
		debugOut("targetScreenSize: " + targetScreenSize);
		debugOut("isAuthorSizeLarger: " + isAuthorSizeLarger);

		//
		// Find the image file to use for this slide
		//
		ImageFile imageFile = null;

		boolean maximizeSlide = slide.isMaximized();

		// If slide is maximized, search the image files for one that is at least as large as the target screen size.
		if (maximizeSlide)
		{
			for (int i = 0; i < slideImageFiles.size(); i++)
			{
				imageFile = (ImageFile)slideImageFiles.get(i);
				// The loop stops at the first file that meets the target size in either dimension.
				// If none does, imageFile is left at the last element, so the fallback below never
				// runs for maximized slides.
				if (imageFile.getImageSize().width >= targetScreenSize.width || imageFile.getImageSize().height >= targetScreenSize.height)
					break;
			}
		}

		if (imageFile == null)
		{
			// Use the slide's resolution, or the last available image file if the
			// slide's resolution is out of range.
			imageFile = (slide.getResolution() < slideImageFiles.size() ? (ImageFile)slideImageFiles.get(slide.getResolution()) : (ImageFile)slideImageFiles.get(slideImageFiles.size() - 1));
		}

		debugOut("Using image file-" +
			"\nResolution: " + imageFile.getResolution() +
			"\nImage size: " + imageFile.getImageSize() +
			"\nFormat: " + ImageFile.getFormatTypeToString(imageFile.getFormat()) +
			"\nURL: " + imageFile.getUrl());


		//
		// Get the SOURCE image, crop the source image, scale the source image, and save the final image.
		//
		Rectangle cropRect = new Rectangle();
		// A crop region can be requested from the server only when the slide's total size matches
		// this file's size, so that the viewport coordinates apply to its pixels. Otherwise the
		// whole file is fetched.
		if (!maximizeSlide && (slide.getTotalSize().width == imageFile.getImageSize().width && slide.getTotalSize().height == imageFile.getImageSize().height))
			// If the source image and the total size are the same, use the window rectangle as crop size.
			cropRect = getCropRectangle(slide, (isAuthorSizeLarger ? authorScreenSize : targetScreenSize), imageFile.getImageSize());
		else
		{
			cropRect.setLocation(0,0);
			cropRect.setSize(imageFile.getImageSize());
		}

		debugOut("Getting source with crop rect: " + cropRect);

		// The slide is passed as the CollectionKey, and its institution and collection IDs become
		// part of the cache ID.
		Image sourceImage = getSourceImage(imageFile, slide.getImageID(), cropRect, slideImageFiles.size(), slide);

		// Large maximized images are processed with ImageJ instead of JAI.
		if (maximizeSlide && (imageFile.getResolution() >= 5 && (imageFile.getImageSize().width > 1536 || imageFile.getImageSize().height > 1536)))
		{
			debugOut("Processing with IJ.");
			BufferedImage bImage = null;

			bImage = scaleImageIJ(sourceImage, targetScreenSize);
			if (bImage == null)
			{
				if (sourceImage != null)
				{
					sourceImage.flush();
					sourceImage = null;
				}
				return null;
			}

			//
			// Save the final image to the file system
			//
			File destinationFile = new File(destinationPath);
			// Any existing file is deleted first, so a failed write does not leave an old image at
			// this path.
			if (destinationFile.exists())
				destinationFile.delete();

			// Create the FileOutputStreams we will use for output
			FileOutputStream outputStream = null;
			BufferedOutputStream bOutputStream = null;
			// The first attempt fails if the parent directory is missing. The directories are then
			// created and the open is retried once, and null is returned if that also fails.
			try { outputStream = new FileOutputStream(destinationPath); }
			catch(FileNotFoundException e)
			{
				// Create the parent directiories if they don't already exist
				File outputFileDirectory = new File(new File(destinationPath).getParent());
				outputFileDirectory.mkdirs();

				// Now try again
				try
				{outputStream = new FileOutputStream(destinationPath); }
				catch(FileNotFoundException e2)
				{
					debugOut("processJpegImageForHtml(): FileNotFoundException creating FileOutputStream: \n" + InsightUtilities.getStackTrace(e2));
					return null;
				}
			}
			bOutputStream = new BufferedOutputStream(outputStream);

			debugOut("Encoding and saving final image.");

			// Encode with JPEGCodec
			int compressionLevel = 15;
			if (compressionLevel < 0)
				compressionLevel = 0;
			else
				if (compressionLevel > 100)
					compressionLevel = 100;

			// A compression level of 15 gives quality 1.0 - 0.15 = 0.85. The clamp keeps the level
			// within 0 to 100, so quality stays within 0.0 to 1.0.
			float qualityLevel = 1.0f - (compressionLevel / 100.0f);

			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bOutputStream);

			JPEGEncodeParam encodeParam = encoder.getDefaultJPEGEncodeParam(bImage);
			// The second argument true also forces the baseline quantization tables.
			encodeParam.setQuality(qualityLevel, true);

			// Assume failure
			boolean successful = false;

			try
			{
				encoder.encode(bImage, encodeParam);
				successful = true;
			}
			catch (Exception e)
			{
				debugOut("processJpegImageForHtml(): Exception while encoding to JPEG: \n" + InsightUtilities.getStackTrace(e));
			}

			Dimension jpegDimension = new Dimension(bImage.getWidth(), bImage.getHeight());

			bImage.flush();
			bImage = null;

			// Close the FileOutputStreams
			try{bOutputStream.close();}catch(Exception e){debugOut("processJpegImageForHtml(): Exception closing BufferedOutputStream: \n" + InsightUtilities.getStackTrace(e));}
			bOutputStream = null;
			try{outputStream.close();}catch(Exception e){debugOut("processJpegImageForHtml(): Exception closing FileOutputStream: \n" + InsightUtilities.getStackTrace(e));}
			outputStream = null;

			if (sourceImage != null)
			{
				sourceImage.flush();
				sourceImage = null;
			}

			debugOut("Final image size: " + jpegDimension);
			// The dimensions are returned only if encoding succeeded. A failed encode returns
			// null, but the partly written file is left on disk.
			return (successful ? jpegDimension : null);
		}

		// Format 1 and 13 sources are fetched already cropped to the crop rectangle.
		boolean alreadyCropped = (imageFile.getFormat() == ImageFile.IMAGE_TYPE_SID || imageFile.getFormat() == ImageFile.IMAGE_TYPE_JP2) &&
			(cropRect.x > 0 || cropRect.y > 0 || cropRect.width < imageFile.getImageSize().width || cropRect.height < imageFile.getImageSize().height);

		debugOut("Already cropped: " + alreadyCropped);

		PlanarImage piSource = null;
		PlanarImage imageToCrop = null;
		PlanarImage croppedSource = null;
		PlanarImage formattedImage = null;

		int sourceWidth = -1;
		int sourceHeight = -1;

		// Load the image into JAI
		try
		{
			ParameterBlock pb = new ParameterBlock();
			pb.add(sourceImage);
			piSource = JAI.create("awtImage", pb);
			sourceWidth = piSource.getWidth();
			sourceHeight = piSource.getHeight();
		}
		catch (Exception exc)
		{
			debugOut("processImageForHtml(): Exception while loading image: " + InsightUtilities.getStackTrace(exc));

			if (sourceImage != null)
			{
				sourceImage.flush();
				sourceImage = null;
			}

			if (piSource != null)
			{
				piSource.dispose();
				piSource = null;
			}
			return null;
		}

		long start = System.currentTimeMillis();

		if (maximizeSlide)
			croppedSource = (fastScale ? scaleImageFS(piSource, targetScreenSize) : scaleImageJAI(piSource, targetScreenSize));
		else // Not Maximized
		{
			debugOut("Slide is not maximized.");

			// Scale the image to "total size", regardless of whether or not the source image is already cropped.
			imageToCrop = (slide.getTotalSize().width < sourceWidth || slide.getTotalSize().height < sourceHeight ? (fastScale ? scaleImageFS(piSource, slide.getTotalSize()) : scaleImageJAI(piSource, slide.getTotalSize())) : piSource);

			croppedSource = imageToCrop;

			if (!alreadyCropped)
			{
				start = System.currentTimeMillis();

				// Crop the image
				debugOut("Image-to-crop size: [" + imageToCrop.getWidth() + ", " + imageToCrop.getHeight() + "]");
				// The crop rectangle is computed again against the scaled image, because the
				// rectangle computed before fetching was in the source's own pixel coordinates.
				cropRect = getCropRectangle(slide, (isAuthorSizeLarger ? authorScreenSize : targetScreenSize), new Dimension(imageToCrop.getWidth(), imageToCrop.getHeight()));
				debugOut("Crop region: " + cropRect);
				// getCropRectangle can clamp the width or height to zero. In that case the crop is
				// skipped and the whole scaled image is encoded.
				if (cropRect.width > 0 && cropRect.height > 0)
				{
					debugOut("Cropping...");
					float cropX = (float)(cropRect.x);
					float cropY = (float)(cropRect.y);
					float cropWidth = (float)(cropRect.width);
					float cropHeight = (float)(cropRect.height);
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(imageToCrop);
					pb.add(cropX);pb.add(cropY);pb.add(cropWidth);pb.add(cropHeight);
					croppedSource = JAI.create("crop", pb, null);
				}
			}

			if (isAuthorSizeLarger)
			{
				// Scale the image down to the size of the slide's window on the target screen
				Dimension newSize = new Dimension(
					ImageSeries.translateToScreen(slide.getWindowRectangle().width, targetScreenSize.width),
					ImageSeries.translateToScreen(slide.getWindowRectangle().height, targetScreenSize.height));

				debugOut("Scaling down crop section" +
					"\nFROM: [" + croppedSource.getWidth() + ", " + croppedSource.getHeight() + "]" +
					"\nTO: [" + newSize.width + ", " + newSize.height + "]");

				croppedSource = (fastScale ? scaleImageFS(croppedSource, newSize) : scaleImageJAI(croppedSource, newSize));
			}

			debugOut("image scaling time: " + (System.currentTimeMillis() - start) + "ms.");
		}

		//
		// Save the final image to the file system
		//
		File destinationFile = new File(destinationPath);
		if (destinationFile.exists())
			destinationFile.delete();

		// Create the FileOutputStreams we will use for output
		FileOutputStream outputStream = null;
		try { outputStream = new FileOutputStream(destinationPath); }
		catch(FileNotFoundException e)
		{
			// Create the parent directiories if they don't already exist
			File outputFileDirectory = new File(new File(destinationPath).getParent());
			outputFileDirectory.mkdirs();

			// Now try again
			try
			{outputStream = new FileOutputStream(destinationPath); }
			catch(FileNotFoundException e2)
			{
				debugOut("processJpegImageForHtml(): FileNotFoundException creating FileOutputStream: \n" + InsightUtilities.getStackTrace(e2));
				return null;
			}
		}

		debugOut("Encoding and saving final image.");
		start = System.currentTimeMillis();

		// Format the image to byte data
		ParameterBlock formatPb = new ParameterBlock();
		formatPb.addSource(croppedSource);
		// @note: 1 produces ushort and 0 produces byte
		formatPb.add(0);
		formattedImage = JAI.create("format", formatPb);

		debugOut("format: " + (System.currentTimeMillis() - start) + "ms.");

		// Set up encoding parameters
		float jpegQuality = 1.0f;

		com.sun.media.jai.codec.JPEGEncodeParam encodeParam2 = new com.sun.media.jai.codec.JPEGEncodeParam();
		encodeParam2.setQuality(jpegQuality);

		// Encode the image
		JAI.create("encode", formattedImage, outputStream, "JPEG", encodeParam2);

		// The dimensions are read before croppedSource is disposed below.
		Dimension jpegDimension = new Dimension(croppedSource.getWidth(), croppedSource.getHeight());

		// Close the FileOutputStreams
		try{outputStream.close();}catch(Exception e){debugOut("processJpegImageForHtml(): Exception closing FileOutputStream: \n" + InsightUtilities.getStackTrace(e));}
		outputStream = null;

		if (sourceImage != null)
		{
			sourceImage.flush();
			sourceImage = null;
		}

		if (piSource != null)
		{
			piSource.dispose();
			piSource = null;
		}

		if (imageToCrop != null)
		{
			imageToCrop.dispose();
			imageToCrop = null;
		}

		if (croppedSource != null)
		{
			croppedSource.dispose();
			croppedSource = null;
		}

		if (formattedImage != null)
		{
			formattedImage.dispose();
			formattedImage = null;
		}

		debugOut("Final image size: " + jpegDimension);

		return jpegDimension;
	}

	/**
	 * Generates the visible rectangle from the image, according to the ImageSeriesSlide's
	 * window position, viewport position, and view dimensions.  It also takes into account
	 * the relative screen size differences between the creation and the reproduction
	 * of the ImageSeries.
	 * @returns The visible crop Rectangle
	 */
	protected static Rectangle getCropRectangle(ImageSeriesSlide slide, Dimension targetSize, Dimension imageSize)
	{
		Rectangle cropRect = new Rectangle(
			slide.getViewportPosition().x,
			slide.getViewportPosition().y,
			ImageSeries.translateToScreen(slide.getWindowRectangle().width, targetSize.width),
			ImageSeries.translateToScreen(slide.getWindowRectangle().height, targetSize.height));

		// If the rectangle overruns the right edge, it is shifted left first. Only if it is wider
		// than the image is it pinned at 0 and shrunk to the image width. For example, on an image
		// 800 wide, x=700 and width=300 becomes x=500. Width 900 becomes x=0, width=800.
		if (cropRect.x + cropRect.width > imageSize.width)
		{
			cropRect.x = imageSize.width - cropRect.width;
			if (cropRect.x < 0)
			{
				cropRect.x = 0;
				cropRect.width = imageSize.width;
			}
			debugOut("Crop region x-position adjusted to stay within image bounds. New x-pos: " + cropRect.x);
		}

		if (cropRect.y + cropRect.height > imageSize.height)
		{
			cropRect.y = imageSize.height - cropRect.height;
			if (cropRect.y < 0)
			{
				cropRect.y = 0;
				cropRect.height = imageSize.height;
			}
			debugOut("Crop region y-position adjusted to stay within image bounds. New y-pos: " + cropRect.y);
		}

		// These final clamps catch negative viewport positions that the overrun checks above do
		// not touch.
		if (cropRect.x < 0) cropRect.x = 0;
		if (cropRect.y < 0) cropRect.y = 0;
		if (cropRect.width < 0) cropRect.width = 0;
		if (cropRect.height < 0) cropRect.height = 0;

		return cropRect;
	}

	/**
	 * Loads the source image for an image file, fetching only the crop region for
	 * format 13 and format 1 images.
	 * @param imageFile the image file to load
	 * @param slideImageID the slide's image ID, used when the image file has none
	 * @param cropRect the region to fetch
	 * @param resolutionCount the number of available resolutions
	 * @param key the collection key
	 * @return the loaded image, or null on failure
	 */
	protected static Image getSourceImage(ImageFile imageFile, long slideImageID, Rectangle cropRect, int resolutionCount, CollectionKey key)
	{

		Image sourceImage = null;

		// An image ID of zero on the image file means it has none, so the slide's image ID is used
		// in its place for the cache ID.
		long imageFileImageID = (imageFile.getImageID() == 0 ? slideImageID : imageFile.getImageID());

		try
		{
			// JP2
			if (imageFile.getFormat() == ImageFile.IMAGE_TYPE_JP2)
			{
				String jp2Url;
				String imageCacheID;
				// The level counts from the other end of the resolution list. With 6 resolutions,
				// resolution 5 maps to level 0 and resolution 0 maps to level 5.
				int level = (resolutionCount - 1) - imageFile.getResolution();
				jp2Url = Jp2URL.generateJp2URL(imageFile.URL, level, cropRect.x, cropRect.y, cropRect.width, cropRect.height);
				// The cache ID includes the crop rectangle, so different regions of the same image
				// file are cached separately rather than overwriting each other.
				imageCacheID = DEST_FILENAME_PREFIX + imageFileImageID + DEST_FILENAME_SEPARATOR + imageFile.getResolution() + DEST_FILENAME_SEPARATOR + InsightUtilities.cleanFilename(key.getInstitutionID(), true) + DEST_FILENAME_SEPARATOR + key.getCollectionID() + DEST_FILENAME_SEPARATOR + cropRect.x + DEST_FILENAME_SEPARATOR + cropRect.y + DEST_FILENAME_SEPARATOR + cropRect.width + DEST_FILENAME_SEPARATOR + cropRect.height;
				sourceImage = new MediaLoadManager().getImage(imageCacheID, InsightUtilities.getUrl(jp2Url), null, true, key, false );
			}
			// SID
			else if (imageFile.getFormat() == ImageFile.IMAGE_TYPE_SID)
			{
				String sidUrl;
				String imageCacheID;
				int level = (resolutionCount - 1) - imageFile.getResolution();
				sidUrl = SidURL.generateSidURL(imageFile.URL, level, cropRect.x, cropRect.y, cropRect.width, cropRect.height);
				imageCacheID = DEST_FILENAME_PREFIX + imageFileImageID + DEST_FILENAME_SEPARATOR + imageFile.getResolution() + DEST_FILENAME_SEPARATOR + InsightUtilities.cleanFilename(key.getInstitutionID(), true) + DEST_FILENAME_SEPARATOR + key.getCollectionID() + DEST_FILENAME_SEPARATOR + cropRect.x + DEST_FILENAME_SEPARATOR + cropRect.y + DEST_FILENAME_SEPARATOR + cropRect.width + DEST_FILENAME_SEPARATOR + cropRect.height;
				sourceImage = new MediaLoadManager().getImage(imageCacheID, InsightUtilities.getUrl(sidUrl), null, true, key , false );
			}
			// Anything else
			else
			{
				// Here the whole file is fetched, so the cache ID leaves out the crop rectangle.
				// The final argument to getImage is true here but false for the cropped JP2 and
				// SID requests.
				String imageCacheID = DEST_FILENAME_PREFIX + imageFileImageID + DEST_FILENAME_SEPARATOR + imageFile.getResolution() + DEST_FILENAME_SEPARATOR + InsightUtilities.cleanFilename(key.getInstitutionID(), true) + DEST_FILENAME_SEPARATOR + key.getCollectionID();
				sourceImage = new MediaLoadManager().getImage( imageCacheID, InsightUtilities.getUrl(imageFile.URL), null, true, key , true);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getSourceImage(): \n" + InsightUtilities.getStackTrace(e));
			sourceImage = null;
		}

		return sourceImage;
	}

}
