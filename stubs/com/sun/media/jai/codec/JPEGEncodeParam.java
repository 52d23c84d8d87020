/*
 * Stand-in for the JAI codec package (com.sun.media.jai.codec), which no registry serves:
 * the JPEG quality handed to the "encode" and "filestore" operations of javax.media.jai.JAI.
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam
{
	/** 0.0 (smallest file) to 1.0 (best quality); 0.75 like the JAI codec. */
	protected float quality = 0.75f;

	public void setQuality(float quality)
	{
		this.quality = Math.max(0f, Math.min(1f, quality));
	}

	public float getQuality()
	{
		return quality;
	}
}
