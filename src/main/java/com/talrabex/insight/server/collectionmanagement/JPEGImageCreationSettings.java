package com.talrabex.insight.server.collectionmanagement;

/**
 * How the JPEG files of one media resolution are written.
 */
public interface JPEGImageCreationSettings
{
	/**
	 * JPEG compression level for each resolution number (0 = the smallest); the
	 * same defaults the client's derivative images use.
	 */
	public static final int[] DEFAULT_JPEG_COMPRESSIONS = new int[] { 5, 10, 15, 15, 15, 15, 15, 15, 15 };

	public String getName();

	/**
	 * DEFAULT_JPEG_COMPRESSIONS has nine entries, so it only gives defaults for resolution numbers
	 * 0 to 8.
	 */
	public int getJpegCompression();
}
