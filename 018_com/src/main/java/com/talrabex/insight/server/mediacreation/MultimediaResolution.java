package com.talrabex.insight.server.mediacreation;

/**
 * This is an implementation of a resolution for non-image media types.
 *
 */
public class MultimediaResolution
		extends MediaBatchProfileResolution
{
	private int mediaType;

	public MultimediaResolution(int mediaType)
	{
		// Resolution 2 means non-image media goes directly into its type folder with no Size
		// subdirectory.
		super(2, 0);

		this.mediaType = mediaType;
	}

	public String getRelativeDirectoryPath()
	{
		return getRelativeDirectoryPath(mediaType);
	}

	public int getMediaType()
	{
		return mediaType;
	}
}
