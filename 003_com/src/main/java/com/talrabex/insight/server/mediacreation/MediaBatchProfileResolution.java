package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.collectionmanagement.JPEGImageCreationSettings;

import java.io.File;
import java.io.Serializable;

public class MediaBatchProfileResolution implements IMediaBatchProfileResolution, Serializable
{
	/**
	 * Generated Serial Id
	 */
	static final long serialVersionUID = 6804432998319174173L;

	/**
	 * Returns the resolution whose pixel range contains the given size;
	 * sizes above the largest range map to the largest resolution.
	 */
	public static int determineResolutionForSize(int pixels)
	{
		// Start from the largest resolution and scan downward; this assumes PIXEL_SIZES is in
		// ascending order.
		int index = PIXEL_SIZES.length -1;

		// Any size above the largest range is clamped to the top index rather than rejected.
		if (pixels > PIXEL_SIZES[index])
		{
			return index;
		}

		while (index > 0)
		{
			// Each range is open below and closed above. With sizes 100 and 200 at indexes 0 and
			// 1, a size of 150 or 200 maps to 1, and 100 maps to 0.
			if (pixels <= PIXEL_SIZES[index] && pixels > PIXEL_SIZES[index -1])
			{
				return index;
			}
			index--;
		}
		// Sizes at or below PIXEL_SIZES[0], including zero and negative values, fall through to
		// resolution 0.
		return 0;
	}

	protected int resolutionNumber;

	protected int format;
	/**
	 * -1 means no override has been set, so getResolutionPixels falls back to PIXEL_SIZES.
	 */
	protected int pixelSize = -1;
	protected JPEGImageCreationSettings jpegSettings;

	public MediaBatchProfileResolution(int resolutionNumber, int format)
	{
		this.resolutionNumber = resolutionNumber;
		this.format = format;
		class InsightJPEGImageCreationSettings implements JPEGImageCreationSettings, Serializable
		{
			/**
			 * Generated Serial Id
			 */
			static final long serialVersionUID = -3216412292806089063L;
			protected int jpegCompression;
		    protected boolean useBrightness = false;
		    protected boolean automaticTrimEdges = false;
		    protected boolean forceUpsize = false;
		    protected int brightness = 0;
		    protected int edgeThreshold = 0;

		    public InsightJPEGImageCreationSettings(int resolutionNumber)
		    {
		    	// Throws ArrayIndexOutOfBoundsException when resolutionNumber is outside
		    	// DEFAULT_JPEG_COMPRESSIONS, so the constructor fails for such resolutions.
		    	jpegCompression = DEFAULT_JPEG_COMPRESSIONS[resolutionNumber];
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
		return 1;
	}

	/**
	 * Returns the non-default pixel size if one was set, otherwise the default for this resolution.
	 */
	public int getResolutionPixels()
	{
	    // Setting the override back to -1 restores the default size.
	    if (pixelSize != -1)
	    {
	        return pixelSize;
	    }
		return PIXEL_SIZES[resolutionNumber];
	}

	/**
	 * Returns one more than the pixel size of the next lower resolution.
	 */
	public int getMinimumPixelSize()
	{
	    // Resolution 0 has no lower neighbour, so its range starts at zero.
	    if (resolutionNumber == 0)
	    {
	        return 0;
	    }
	    // This matches the open lower bound in determineResolutionForSize: if the next lower size
	    // is 100, the minimum here is 101.
	    return PIXEL_SIZES[resolutionNumber-1] + 1;
	}

	public String getRelativeDirectoryPath()
	{
		return getRelativeDirectoryPath(1);
	}

	public String getRelativeDirectoryPath(int mediaType)
	{
	    if (mediaType == 1)
	    {
	    	// For images, JP2K and SIDS formats get fixed folders whatever the resolution. Every
	    	// other format gets a per-resolution folder such as "Size3".
	    	if (format == 13)
	    	{
	    		return "JP2K";
	    	}
	    	else if (format == 1)
	    	{
	    		return "SIDS";
	    	}
	    	else
	    	{
	    		return new StringBuffer().append("Size").append(resolutionNumber).toString();
	    	}
	    }
	    else
	    {
	        // Resolution 2 of a non-image type sits directly in the media-type folder, with no
	        // Size subfolder.
	        if (resolutionNumber == 2)
	        {
	            return getMediaTypeName(mediaType);
	        }
	        return new StringBuffer().append(getMediaTypeName(mediaType)).append(File.separator).append("Size").append(resolutionNumber).toString();
	    }
	}


	/**
	 * set the server-side pixel size of the resolution.
	 */
	public void setNonDefaultPixelSize(int resolutionPixels)
	{
		pixelSize = resolutionPixels;
	}

	/**
	 * Returns the folder name for the given media type; unknown types map to IMAGE.
	 */
	private static String getMediaTypeName(int mediaType)
	{
		if (mediaType == 2)
		{
			return "AUDIO";
		}
		else if (mediaType == 3)
		{
			return "VIDEO";
		}
		else if (mediaType == 4)
		{
			return "QTVR";
		}
		else if (mediaType == 5)
		{
			return "MISC";
		}
		else if (mediaType == 6)
		{
			return "SOURCE";
		}
		else if (mediaType == 7)
		{
			return "BOOK";
		}

		// Any unknown media type, including 1, maps to IMAGE.
		return "IMAGE";
	}

}
