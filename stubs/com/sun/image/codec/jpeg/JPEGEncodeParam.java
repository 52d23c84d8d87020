/*
 * Stand-in for the Sun JPEG codec (com.sun.image.codec.jpeg), gone since Java 7:
 * the encoding quality handed to javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	/** 0.0 (smallest file) to 1.0 (best quality); 0.75 like the old codec. */
	protected float quality = 0.75f;

	/**
	 * @param quality 0.0 to 1.0
	 * @param forceBaseline ignored: javax.imageio writes baseline JPEG
	 */
	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = Math.max(0f, Math.min(1f, quality));
	}

	public float getQuality()
	{
		return quality;
	}
}
