package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.collectionmanagement.JPEGImageCreationSettings;

import java.io.File;
import java.io.Serializable;

////////////////////////////////////////////////////////////////////////////////////

/**
 *  Simple Resolution object holds scaling and compression information for a resolution.
 *
 */
public class MediaBatchProfileResolution
		implements IMediaBatchProfileResolution, Serializable
{
	static final long serialVersionUID = 6804432998319174173L;

	/*------------------------------------------------------------------------------
	 * public static int determineResolutionForSize(int mediaSize)
	 *----------------------------------------------------------------------------*/
	/**
	 * Returns the resolution which is best suited to scale for mediaSize pixels.
	 * @param mediaSize - Number of Pixels.
	 * @return The Resolution number best suited.
	 * 
	 *  @see MediaBatchProfileResolution
	 */
	public static int determineResolutionForSize(int mediaSize)
	{
		// This is the same search as MediaBatchProfile.getResolutionForSize, but over the whole
		// PIXEL_SIZES table. A size of 0 or below returns 0.
		int maxRes = IMediaBatchProfileResolution.PIXEL_SIZES.length - 1;

		if (mediaSize > IMediaBatchProfileResolution.PIXEL_SIZES[maxRes])
			return maxRes;

		for (int i = maxRes; i > 0; i--)
		{
			if (mediaSize <= IMediaBatchProfileResolution.PIXEL_SIZES[i] && mediaSize > IMediaBatchProfileResolution.PIXEL_SIZES[i - 1])
				return i;
		}

		return 0;
	}

	protected int resolutionNumber;
	protected int format;
	/**
	 * -1 means no override is set, and the table size for resolutionNumber is used.
	 */
	protected int pixelSize = -1;
	protected JPEGImageCreationSettings jpegSettings;

	/**
	 *  The constructor.
	 *
	 * @param resolutionNumber The number of this Resolution. Use this to calculate the size of the scaled media.
	 * @param format The format the media should be scaled as.
	 * 
	 * @see JPEGImageCreationSettings
	 * @see IMediaBatchProfileResolution
	 */
	public MediaBatchProfileResolution(int resolutionNumber, int format)
	{
		this.resolutionNumber = resolutionNumber;
		this.format = format;

		// The settings class is declared inside the constructor and is Serializable, so it
		// serializes together with the resolution.
		final class InsightJPEGImageCreationSettings
				implements JPEGImageCreationSettings, Serializable
		{
			static final long serialVersionUID = -3216412292806089063L;

			protected int jpegCompression;
			protected boolean useBrightness = false;
			protected boolean automaticTrimEdges = false;
			protected boolean forceUpsize = false;
			protected int brightness = 0;
			protected int edgeThreshold = 0;

			public InsightJPEGImageCreationSettings(int resNum)
			{
				// resNum must be a valid index into DEFAULT_JPEG_COMPRESSIONS, or the constructor
				// throws ArrayIndexOutOfBoundsException.
				jpegCompression = DEFAULT_JPEG_COMPRESSIONS[resNum];
			}


			public String getName()
			{
				return "";
			}


			public int getJpegCompression()
			{
				return jpegCompression;
			}
		}

		jpegSettings = new InsightJPEGImageCreationSettings(resolutionNumber);
	}


	public int getResolutionNumber()
	{
		return resolutionNumber;
	}


	public int getFormat()
	{
		return format;
	}


	public JPEGImageCreationSettings getJpegSettings()
	{
		return jpegSettings;
	}


	public int getMediaType()
	{
		// 1 is the value that getRelativeDirectoryPath treats as image.
		return 1;
	}


	public int getResolutionPixels()
	{
		if (pixelSize != -1)
			return pixelSize;

		// resolutionNumber must be a valid index into PIXEL_SIZES.
		return IMediaBatchProfileResolution.PIXEL_SIZES[ resolutionNumber ];
	}


	public int getMinimumPixelSize()
	{
		if (resolutionNumber == 0)
			return 0;

		// The range starts one pixel above the next smaller size. For example, if the previous
		// size were 200, the minimum would be 201.
		return IMediaBatchProfileResolution.PIXEL_SIZES[ resolutionNumber - 1 ] + 1;
	}


	public String getRelativeDirectoryPath()
	{
		return getRelativeDirectoryPath(ImageFile.MEDIA_TYPE_IMAGE);
	}


	public String getRelativeDirectoryPath(int mediaType)
	{
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
		{
			// The format is checked before the resolution number, so these formats share one
			// directory whatever the resolution.
			if (format == 13)
				return "JP2K";
			else if (format == 1)
				return "SIDS";
			else
				return "Size" + resolutionNumber;
		}
		else
		{
			// Resolution 2 for non-image types goes straight into the type folder. For example,
			// audio at resolution 2 gives "AUDIO", while resolution 3 gives "AUDIO" + separator +
			// "Size3".
			if (resolutionNumber == 2)   // skip over size2 for everything but image
				return getMediaTypeName(mediaType);
			else
				return getMediaTypeName(mediaType) + File.separator + "Size" + resolutionNumber;
		}
	}


	public void setNonDefaultPixelSize(int pixelSize)
	{
		this.pixelSize = pixelSize;
	}


	/*------------------------------------------------------------------------------
	 * private static String getMediaTypeName(int mediaType)
	 *----------------------------------------------------------------------------*/
	/**
	 * returns the media type name corresponding to mediaType
	 * @param mediaType - IMAGE, AUDIO etc.
	 * @return string corresponding to media type.
	 * 
	 * @see IMediaBatch
	 */
	private static String getMediaTypeName(int mediaType)
	{
		// Any unlisted type, including 1, maps to "IMAGE".
		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
			return "AUDIO";
		else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
			return "VIDEO";
		else if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
			return "QTVR";
		else if (mediaType == ImageFile.MEDIA_TYPE_MISC)
			return "MISC";
		else if (mediaType == ImageFile.MEDIA_TYPE_SOURCE)
			return "SOURCE";
		else if (mediaType == ImageFile.MEDIA_TYPE_BOOK)
			return "BOOK";
		else
			return "IMAGE";
	}
}//end MediaBatchProfileResolution
