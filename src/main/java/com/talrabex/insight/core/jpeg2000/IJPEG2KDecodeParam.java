package com.talrabex.insight.core.jpeg2000;

/**
 * Parameters of a JPEG 2000 decoder: the number of resolution levels to discard and the
 * region to decode, as "{top,left},{height,width}" in pixels or in fractions (0 to 1.0)
 * of the image.
 */
public interface IJPEG2KDecodeParam extends Cloneable
{
	/**
	 * Number of resolution levels dropped before decoding.
	 */
	public int getLevelReductionFactor();

	public void setLevelReductionFactor(int levelReductionFactor);

	public String getRegion();

	public void setRegion(String region);

	/**
	 * The region as fractions from 0 to 1.0 of the image.
	 */
	public String getRegionbyFloat();

	public void setRegionbyFloat(String regionbyFloat);

	public Object clone();
}
