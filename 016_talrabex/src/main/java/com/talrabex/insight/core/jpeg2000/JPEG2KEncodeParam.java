/*
 * Holds the settings for a JPEG 2000 compression run as strings, ints and booleans. They start
 * from built-in defaults that an EnhancedProperties object can override key by key. After
 * construction the values can be changed through the setters, copied with clone, logged with
 * toString, or rendered by toKduCompressArgs into a Kakadu-style argument line. Both output
 * methods read the fields through their getters, so they reflect any earlier setter calls.
 */
package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.EnhancedProperties;

public class JPEG2KEncodeParam implements IJPEG2KEncodeParam
{
	private String rate;
	private String slope;
	private int layers;
	private int levels;
	private boolean useReversible;
	private String precincts;
	private String progressionOrder;
	private boolean insertPLT;
	private String packetDivision;
	private String codeBlockSize;


	/**
	 * Defaults are assigned first, so a null props, or any key missing from props, leaves the
	 * built-in value in place; each lookup passes the current field as its fallback.
	 */
	public JPEG2KEncodeParam (EnhancedProperties props)
	{
		rate = JPEG2KConstants.DEFAULT_COMPRESSION_RATE;
		// Comma-separated list with six entries, the same count as the default number of layers
		// set below.
		slope = "51651,51337,51186,50804,50548,50232";
		layers = 6;
		levels = 0;
		useReversible = true;
		precincts = "{256,256},{256,256},{128,128}";
		progressionOrder = "RPCL";
		insertPLT = true;
        packetDivision = "R";
		codeBlockSize = "{32,32}";

		if (props != null)
		{
			// Keys other than rate and slope are spelled like the Name=value tokens that
			// toKduCompressArgs writes, so a properties file can use the same names as the
			// argument line.
			rate = props.getProperty("rate", rate);
			slope = props.getProperty("slope", slope);
			layers = props.getIntegerProperty("Clayers", layers);
			levels = props.getIntegerProperty("Clevels", levels);
			useReversible = props.getBooleanProperty("Creversible", useReversible);
			precincts = props.getProperty("Cprecincts", precincts);
			progressionOrder = props.getProperty("Corder", progressionOrder);
			insertPLT = props.getBooleanProperty("ORGgen_plt", insertPLT);
			packetDivision = props.getProperty("ORGtparts", packetDivision);
			codeBlockSize = props.getProperty("Cblk", codeBlockSize);
		}
	}

	/**
	 * Returns the field-by-field copy made by Object.clone; the fields are strings and primitives,
	 * so nothing is left shared that can be changed. If super.clone throws, for example
	 * CloneNotSupportedException, the exception is swallowed and null is returned, so callers must
	 * check the result.
	 */
	public Object clone()
	{
		try { return super.clone(); }
		catch (Exception ex) { }

		return null;
    }


	//--------------------------------------------------------------------------------------------------------
	// SETTERS AND GETTERS
	//--------------------------------------------------------------------------------------------------------

	public String getRate() { return rate; }
	public void setRate (String rate) { this.rate = rate; }

	public String getSlope() { return slope; }
	public void setSlope (String slope) { this.slope = slope; }

    public int getLayers() { return layers; }
	public void setLayers (int layers) { this.layers = layers; }

    public int getLevels() { return levels; }
	public void setLevels (int levels) { this.levels = levels; }

    public boolean getUseReversible() { return useReversible; }
	public void setUseReversible (boolean useReversible) { this.useReversible = useReversible; }

    public String getPrecincts() { return precincts; }
	public void setPrecincts (String precincts) { this.precincts = precincts; }

    public String getProgressionOrder() { return progressionOrder; }
	public void setProgressionOrder (String pOrder) { this.progressionOrder = pOrder; }

    public boolean getInsertPLT() { return insertPLT; }
	public void setInsertPLT (boolean insertPLT) { this.insertPLT = insertPLT; }

    public String getPacketDivision() { return packetDivision; }
	public void setPacketDivision (String packetDivision) { this.packetDivision = packetDivision; }

	public String getCodeBlockSize() { return codeBlockSize; }
	public void setCodeBlockSize (String codeBlockSize) { this.codeBlockSize = codeBlockSize; }


	//--------------------------------------------------------------------------------------------------------
	// CONVENIENCE METHODS
	//--------------------------------------------------------------------------------------------------------

	public String toString()
	{
		return "[rate=" + getRate() +
				", slope=" + getSlope() + 
				", layers=" + getLayers() +
				", levels=" + getLevels() +
				", useReversible=" + getUseReversible() +
				", precincts=" + getPrecincts() +
				", progressionOrder=" + getProgressionOrder() +
				", insertPLT=" + getInsertPLT() +
				", packetDivision=" + getPacketDivision() +
				", codeBlockSize=" + getCodeBlockSize() +
                "]";
	}

	/**
	 * Builds one line of tokens separated by single spaces, with booleans written as yes or no.
	 * With the defaults it yields -slope 51651,...,50232 Clayers=6 Corder=RPCL Clevels=0
	 * Creversible=yes Cprecincts={256,256},{256,256},{128,128} Cblk={32,32} ORGtparts=R
	 * ORGgen_plt=yes.
	 */
	public String toKduCompressArgs()
	{
		return	"-slope "  + getSlope()  + " " +
				"Clayers" + "="  + getLayers() + " " +
				"Corder" + "="  + getProgressionOrder() + " " +
				"Clevels" + "="  + getLevels() + " " +
				"Creversible" + "="  + (getUseReversible() ? "yes":"no") + " " +
				"Cprecincts" + "="  + getPrecincts() + " " +
				"Cblk" + "="  + getCodeBlockSize() + " " +
				"ORGtparts" + "="  + getPacketDivision() + " " +
				"ORGgen_plt" + "="  + (getInsertPLT() ? "yes" : "no");
	}
}
