package com.talrabex.insight.server.util.metadata;

/**
 *	The Exif class identifies that tags that are contained in this class
 *	that can be read from an image are Exif tags.
 */
public class Exif extends AbstractTag {

	/**
	 * Constant used to indicate the Exif information type.
	 */
	public static final String EXIF = "EXIF";

	/**
	 * Constant EXIF information type.
	 */
	@Override
	public String getInformationType() {
		// This value is the information type reported for every tag created from an Exif line or
		// an "Exif." key.
		return EXIF;
	}
}
