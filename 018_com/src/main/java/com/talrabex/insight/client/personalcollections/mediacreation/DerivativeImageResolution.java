package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.server.ImageFile;

import java.io.File;

/**
 * DerivativeImageResolution contains information regarding the image type
 * and jpegCompression. The path relative to the resolution depends on the
 * mediatype generated (images are placed directly in a size directory, other
 * mediatypes in a directory named after the mediatype).
 */
public class DerivativeImageResolution
{
	/**
	 * Indexed by resolution number 0 to 8, as is DEFAULT_JPEG_COMPRESSIONS.
	 */
	public static final int[] DEFAULT_RESOLUTION_TYPES = new int[]{
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0 };

	public static final int[] DEFAULT_JPEG_COMPRESSIONS = new int[]{
		5,
		10,
		15,
		15,
		15,
		15,
		15,
		15,
		15 };

	/**
	 * Constructor
	 *
	 * @param resolutionType - resolution relative to Insight: HELIX_IMAGE_RESOLUTION_SIZE0, etc.
	 */
	public DerivativeImageResolution(int resolutionType)
	{
		this.resolution = resolutionType;
		// Resolutions past the tables keep the field defaults: imageType 0, jpegCompression 5.
		if (resolution < DEFAULT_RESOLUTION_TYPES.length)
			imageType = DEFAULT_RESOLUTION_TYPES[resolution];
		if (resolution < DEFAULT_JPEG_COMPRESSIONS.length)
			jpegCompression = DEFAULT_JPEG_COMPRESSIONS[resolution];

	}

	/**
	 * Constructor
	 *
	 * @param resolutionType - resolution relative to Insight: HELIX_IMAGE_RESOLUTION_SIZE0, etc.
	 * @param imageType - format for helix
	 * @param jpegCompression - jpeg compression used for conversion
	 */
	public DerivativeImageResolution(int resolutionType, int imageType,
		int jpegCompression)
	{
		this.resolution = resolutionType;
		this.imageType = imageType;
		this.jpegCompression = jpegCompression;
	}

	/**
	 * Constructor
	 *
	 * @param resolutionType - resolution: actual directory the generated image resides in.
	 * @param mediaType - multimedia type
	 */
	public DerivativeImageResolution(int resolutionType, int mediaType)
	{
		// Leaves imageType and jpegCompression at their defaults, 0 and 5.
		this.resolution = resolutionType;
		this.mediaType = mediaType;
	}


	public void setNonDefaultPixelSize(int pixelSize)
	{
		this.pixelSize = pixelSize;
	}


	/**
	 * One pixel wider than the previous resolution's width.
	 */
	public int getMinimumPixelSize()
	{
		// Example: resolution 3 gives SIZES[2].width + 1.
		if (resolution == 0)
			return 0;
		else
			return InsightConstants.SIZES[resolution - 1].width + 1;
	}


	public int getResolutionNumber()
	{
		return this.resolution;
	}


	public int getResolutionPixels()
	{
		// -1 means no override was set.
		if (pixelSize != -1)
			return pixelSize;
		else
			return InsightConstants.SIZES[resolution].width;
	}


	/**
	 * getRelativeDirectoryPath
	 *
	 * @return String
	 */
	public String getRelativeDirectoryPath()
	{
		return getRelativeDirectoryPath(resolution);
	}


	/**
	 * Returns directory path of output resolution from result to collection directory.
	 *
	 * @param resolution - ignored; this object's resolution is used
	 * @return String
	 */
	public String getRelativeDirectoryPath(int resolution)
	{
		return getRelativeDirectoryPath(this.resolution, mediaType);
	}


	/**
	 * Returns directory path of output resolution from result to collection directory.
	 *
	 * @param resolution - int
	 * @param mediaType - multimedia type
	 *
	 * @return String
	 */
	public static String getRelativeDirectoryPath(int resolution, int mediaType)
	{
		// Examples: mediaType 1 at resolution 3 gives "Size3". Another type at resolution 2 gives
		// just the type name; at resolution 4 it gives "<name>" + separator + "Size4".
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
			return "Size" + resolution;
		else if (resolution == 2)
			return MediaFileMetadata.getMediaTypeName(mediaType);
		else
			return MediaFileMetadata.getMediaTypeName(mediaType)
				+ File.separator
				+ "Size" + resolution;
	}


	protected int resolution = 0;
	protected int mediaType = ImageFile.MEDIA_TYPE_IMAGE;
	protected int imageType = 0;
	protected int jpegCompression = 5;
	/**
	 * -1 means the width comes from InsightConstants.SIZES.
	 */
	protected int pixelSize = -1;
}
