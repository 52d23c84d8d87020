package com.talrabex.insight.core.jpeg2000;

/**
 * Rate, slope, precincts, progression order, packet division and code block size are kept as
 * Strings, not as parsed numbers; the values are not checked here. Cloneable plus the public clone
 * below let callers change a copy of a shared default parameter set without touching the original.
 */
public interface IJPEG2KEncodeParam extends Cloneable
{
	/**
	 * Gets the rate for the encoding process.
	 *
	 * @return The rate String.
	 */
	public String getRate();

	/**
	 * Sets the rate for the encoding process.
	 *
	 * @param rate The rate String.
	 */
	public void setRate(String rate);

	/**
	 * Gets the slope for the encoding process.
	 *
	 * @return The slope String.
	 */
	public String getSlope();

	/**
	 * Sets the slope for the encoding process.
	 *
	 * @param slope The slope String.
	 */
	public void setSlope(String slope);

	/**
	 * Gets the layers for the encoding process.
	 *
	 * @return The layers int.
	 */
	public int getLayers();

	/**
	 * Sets the layers for the encoding process.
	 *
	 * @param layers The layers int.
	 */
	public void setLayers(int layers);

	/**
	 * Gets the levels for the encoding process.
	 *
	 * @return The levels int.
	 */
	public int getLevels();

	/**
	 * Sets the levels for the encoding process.
	 *
	 * @param levels The levels int.
	 */
	public void setLevels(int levels);

	/**
	 * Gets the use reversible flag for the encoding process.
	 *
	 * @return The use reversible boolean.
	 */
	public boolean getUseReversible();

	/**
	 * Sets the use reversible flag for the encoding process.
	 *
	 * @param useReversible The use reversible boolean.
	 */
	public void setUseReversible(boolean useReversible);

	/**
	 * Gets the precincts for the encoding process.
	 *
	 * @return The precincts String.
	 */
	public String getPrecincts();

	/**
	 * Sets the precincts for the encoding process.
	 *
	 * @param precincts The precincts String.
	 */
	public void setPrecincts(String precincts);

	/**
	 * Gets the progression order for the encoding process.
	 *
	 * @return The progression order String.
	 */
	public String getProgressionOrder();

	/**
	 * Sets the progression order for the encoding process.
	 *
	 * @param progressionOrder The progression order String.
	 */
	public void setProgressionOrder(String progressionOrder);

	/**
	 * Gets the insert PLT for the encoding process.
	 *
	 * @return The insert PLT boolean.
	 */
	public boolean getInsertPLT();

	/**
	 * Sets the insert PLT for the encoding process.
	 *
	 * @param insertPLT The insert PLT boolean.
	 */
	public void setInsertPLT(boolean insertPLT);

	/**
	 * Gets the packet division for the encoding process.
	 *
	 * @return The packet division String.
	 */
	public String getPacketDivision();

	/**
	 * Sets the packet division for the encoding process.
	 *
	 * @param packetDivision The packet division String.
	 */
	public void setPacketDivision(String packetDivision);

	/**
	 * Gets the code block size for the encoding process.
	 *
	 * @return The code block size String.
	 */
	public String getCodeBlockSize();

	/**
	 * Sets the code block size for the encoding process.
	 *
	 * @param codeBlockSize The code block size String.
	 */
	public void setCodeBlockSize(String codeBlockSize);

	/**
	 * Clones this JPEG 2000 encode param.
	 *
	 * @return The cloned JPEG 2000 encode param.
	 */
	public Object clone();

	/**
	 * Returns these parameters as kdu_compress command line arguments.
	 *
	 * @return The kdu_compress arguments.
	 */
	public String toKduCompressArgs();
}
