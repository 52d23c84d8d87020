/*
 * Holds the JPEG creation settings for one resolution. The compression level comes from a
 * per-resolution default table when the object is built, and brightness, trimming, upsizing and
 * edge values start disabled or zero.
 */
package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.collectionmanagement.JPEGImageCreationSettings;

import java.io.Serializable;

final class InsightJPEGImageCreationSettings implements JPEGImageCreationSettings, Serializable
{
	static final long serialVersionUID = -3216412292806089063L;
	protected int jpegCompression;
	protected boolean useBrightness = false;
	protected boolean automaticTrimEdges = false;
	protected boolean forceUpsize = false;
	protected int brightness = 0;
	protected int edgeThreshold = 0;

	//*****************************************************************************
	// Public Constructors
	//*****************************************************************************

	public InsightJPEGImageCreationSettings(int resolutionNumber)
	{
		// The resolution number indexes the default table directly, so it must lie within the
		// table's bounds or construction throws ArrayIndexOutOfBoundsException.
		jpegCompression = DEFAULT_JPEG_COMPRESSIONS[resolutionNumber];
	}

	//*****************************************************************************
	// Public Methods
	//*****************************************************************************

	public String getName() { return ""; }

	public int getJpegCompression() { return jpegCompression; }

}
