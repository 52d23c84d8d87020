package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.media.MediaFileMetadata;

import java.io.File;

/**
 * Describes one derivative resolution of a media file.
 */
public class DerivativeImageResolution
{
	/**
    * Default resolution encoding types.
    */
   public static final int[] DEFAULT_RESOLUTION_TYPES  = new int[] { 0, 0, 0,
	                                                                 0, 0, 0,
	                                                                 0, 0, 0 };
   /**
    * Default resolution JPEG compression levels.
    */
   public static final int[] DEFAULT_JPEG_COMPRESSIONS = new int[] { 5, 10, 15, 15, 15, 15, 15, 15, 15 };

	protected int             resolution        = 0;
	protected int             mediaType         = 1;
	protected int             imageType         = DEFAULT_RESOLUTION_TYPES[0];
	protected int             jpegCompression   = DEFAULT_JPEG_COMPRESSIONS[0];
	protected int             pixelSize         = -1;


	/**
	 * Uses the default encoding type and JPEG compression for the given resolution.
	 */
	public DerivativeImageResolution(int resolution)
	{
		this.resolution = resolution;

		// Resolutions beyond the default tables keep the index-0 defaults from the field
		// initializers.
		if ( resolution < DEFAULT_RESOLUTION_TYPES.length )
		{
			imageType = DEFAULT_RESOLUTION_TYPES[resolution];
		}
		if ( resolution < DEFAULT_JPEG_COMPRESSIONS.length )
		{
			jpegCompression = DEFAULT_JPEG_COMPRESSIONS[resolution];
		}
	}

	/**
	 * Allows someone to specify the encoding type and JPEG compression for an insight entity
	 * resolution.
	 */
	public DerivativeImageResolution(int resolution, int imageType, int jpegCompression)
	{
		this.resolution = resolution;
		this.imageType  = imageType;
		this.jpegCompression = jpegCompression;
	}

	public DerivativeImageResolution(int resolution, int mediaType)
	{
		this.resolution = resolution;
		this.mediaType  = mediaType;
	}

	public void setNonDefaultPixelSize(int size)
	{
		pixelSize = size;
	}

	/**
	 * Give the smallest size a derivative image with this resolution may be.
	 */
	public int getMinimumPixelSize()
	{
		// Size 0 has no smaller size below it. For any other size the minimum is one pixel wider
		// than the previous standard size, so sizes never overlap.
		if ( resolution == 0 )
		{
			return 0;
		}
		else
		{
			return InsightConstants.SIZES[resolution - 1].width + 1;
		}
	}

	public int getResolutionNumber()
	{
		return resolution;
	}

	/**
	 * Returns the non-default pixel size if one was set, otherwise the standard width of this resolution.
	 */
	public int getResolutionPixels()
	{
		// -1 marks "no override". setNonDefaultPixelSize(-1) therefore reverts to the standard
		// width.
		if ( pixelSize != -1 )
		{
			return pixelSize;
		}

		return InsightConstants.SIZES[resolution].width;
	}

	public String getRelativeDirectoryPath()
	{
		return getRelativeDirectoryPath(resolution);
	}

	public String getRelativeDirectoryPath(int resolutionNumber)
	{
		return getRelativeDirectoryPath(resolutionNumber, mediaType);
	}

	/**
	 * Images go into "Size<n>"; other media go into a directory named after the media type,
	 * with a "Size<n>" subdirectory unless the resolution number is 2.
	 */
	public static String getRelativeDirectoryPath(int resolutionNumber, int mediaType)
	{
		// Media type 1 is laid out as a bare "SizeN" directory; this matches the field default.
		if ( mediaType == 1 )
		{
			return "Size"+resolutionNumber;
		}
		else
		{
			// For non-image media, resolution 2 sits directly in the media type directory. Every
			// other resolution gets its own SizeN subdirectory beneath it.
			if ( resolutionNumber == 2 )
			{
				return MediaFileMetadata.getMediaTypeName(mediaType);
			}
			else
			{
				return MediaFileMetadata.getMediaTypeName(mediaType) + File.separator + "Size" + resolutionNumber;
			}
		}
	}
}
