package com.talrabex.insight.server;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*
*  ObjectDimension.java contains the definitions of all object dimension parameters 
*  and associated data.
*
*/
public class ObjectDimension implements Serializable {

	///////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	/////// Static definitions and utilities
	/////////
	/////////

	static final long serialVersionUID = -5755882673439501289L;



	/**
	 * Coordinates stored in virtual space run from 0 to this value whatever the image size, so
	 * stored line positions survive a change of image resolution.
	 */
	public static final int VIRTUAL_MAXIMUM = 10000;



	// Metric definitions.
	public static final int NO_METRIC	= 0;
	/**
	 * These values index CONVERSION_FACTORS, so a new metric needs a matching factor at the same
	 * position and isMetricValid widens with it.
	 */
	public static final int FEET		= 1;
	public static final int INCHES		= 2;
	public static final int METERS		= 3;
	public static final int CENTIMETERS	= 4;
	public static final int DEFAULT_METRIC = INCHES;

	// Factors converting each metric to centimeters.
	public static final float[] CONVERSION_FACTORS = { 
		1.0F,			// correct for NO_METRIC
		30.48F, 		// for FEET
		2.54F,			// for INCHES
		100.0F,			// for METERS
		1.0F			// for CENTIMETERS
	};

	// This map holds the configurable text names for each metric.  Any name can be
	// substituted for the built-in values, so Japanese equivalents could be added, 
	// for example, without modification to the metric set.
	protected static final Hashtable	METRIC_NAME_MAP 	= new Hashtable();
	/**
	 * Both qualifier lists hold lower-case tokens; lookups lower-case their argument before
	 * calling contains.
	 */
	protected static final List			WIDTH_QUALIFIERS	= new Vector();
	protected static final List			HEIGHT_QUALIFIERS	= new Vector();

	public static void debugOut(String msg)
	{
		debugOut(msg, 3);
	}

	public static void debugOut(String msg, int level)
	{	
		Debug.debugOut("ObjectDimension: "+msg, level);
	}


	/**
	* Stand-alone test method.
	*/
	public static void main(String[] args)
	{
		Debug.setDebugLevel(Debug.HIGH);

		// The second mapping uses ':' as its name/value separator, which initMetricNameMap accepts
		// as well as '='.
		String metricValueMapStr = "feet,ft,f=1;inch,inches:1;meter,m,mtr=3;centimeters,cm,c=4";

		// Initialize the metric mapping
		initMetricNameMap(metricValueMapStr);
	}

	// Initialize the metric name -> metric mapping, using a String which defines the
	// mappings.
	// Format: <name1>,<name2>,...=<metric>; ... (names are stored in lower case)
	// Separators: ;/\	: between mappings
	//					=: between names & metric value; ',' between names
	public static void initMetricNameMap(String metricValueMapStr)
	{
		// Mappings may be split by ';', '/' or '\'; empty tokens are dropped, so repeated
		// separators are harmless.
		String METRIC_MAPPING_SEPARATORS	= ";/\\";
		String METRIC_NAME_SEPARATORS		= ",";
		String METRIC_NAME_VALUE_SEPARATOR 	= "=:";

		if (InsightUtilities.isNonEmpty(metricValueMapStr)) {

			synchronized (METRIC_NAME_MAP) {

				StringTokenizer metricMappingsSt = new StringTokenizer(metricValueMapStr, METRIC_MAPPING_SEPARATORS, false);
				String 			metricMapping = null, metricSpellings = null;
				String 			metricName = null, metricValue = null;
				Integer 		metric = null;

				// Fill the outer tokenizer with the metric mappings
				while (metricMappingsSt.hasMoreTokens()) {

					// Take the next metric mapping
					metricMapping = metricMappingsSt.nextToken();

					// Split into a spelling set and a value
					StringTokenizer metricNameValueSt = new StringTokenizer(metricMapping, METRIC_NAME_VALUE_SEPARATOR, false);
					// Reset for each mapping so a mapping with no value cannot reuse the previous
					// mapping's spellings or value.
					metricSpellings = null;
					metricValue = null;

					if (metricNameValueSt.hasMoreTokens()) {
						metricSpellings = metricNameValueSt.nextToken();
					}

					if (metricNameValueSt.hasMoreTokens()) {
						metricValue = metricNameValueSt.nextToken();
					}

					// Did we get a metric spelling and value?
					try {
						// A bad number throws inside this try and only this mapping is skipped; an
						// out-of-range metric is dropped silently, and a later duplicate spelling
						// overwrites an earlier one.
						if (InsightUtilities.isNonEmpty(metricSpellings) && 
								InsightUtilities.isNonEmpty(metricValue)) {

							// What is the value?
							metric = new Integer(Integer.parseInt(metricValue));

							// Make sure it's in the legal range, or skip it.
							if (isMetricValid(metric)) {

								// Take each spelling
								StringTokenizer metricSpellingsSt = new StringTokenizer(metricSpellings, METRIC_NAME_SEPARATORS, false);

								while (metricSpellingsSt.hasMoreTokens()) {

									// Stuff it into the table
									metricName = metricSpellingsSt.nextToken();
									// Names are keyed in lower case so getMetric can match
									// case-insensitively.
									metricName = metricName.toLowerCase();
									METRIC_NAME_MAP.put(metricName, metric);
								}
							}
						}
					}
					catch (Exception exc) {

						// Ignore this spelling/value set.
					}
				}
			}
		}
	}

	public static boolean isMetricValid(int metric)
	{
		// NO_METRIC is excluded, so only FEET to CENTIMETERS (1 to 4) count as valid.
		return ((metric > NO_METRIC) && (metric < CONVERSION_FACTORS.length));
	}

	// Take a metric name, and return the metric associated with it.  This is a
	// complete reverse mapping of initMetricNameMap, using the field values
	// defined therein.
	public static int getMetric(String metricStr, int defaultMetric)
	{		
		// Null, unknown or invalid names all fall back to defaultMetric.
		int metric = defaultMetric;

		if (metricStr != null) {

			// Convert to lower case & check table
			metricStr = metricStr.toLowerCase();

			synchronized (METRIC_NAME_MAP) {

				Integer metricInteger = (Integer) METRIC_NAME_MAP.get(metricStr);

				if (metricInteger != null) {

				    // Got something so go with it
					metric = metricInteger.intValue();

					// Make sure it is a valid metric after all
					if (!isMetricValid(metric)) {
						// Guards against a table entry that is no longer valid, so the result is
						// always a real metric or the caller's default.
						metric = defaultMetric;
					}
				}
			}
		}

		return metric;
	}

	public static void initDimensionQualifiers(String widthQualifier, String heightQualifier)
	{
		// A null or empty argument leaves the existing list untouched rather than clearing it.
		if (InsightUtilities.isNonEmpty(widthQualifier)) { 
			synchronized (WIDTH_QUALIFIERS) {
				// Replaces rather than merges, so each call fully redefines the width qualifiers.
				WIDTH_QUALIFIERS.clear();
				widthQualifier = widthQualifier.toLowerCase();
				StringTokenizer tokens = new StringTokenizer(widthQualifier, ";,:", false); 
				while (tokens.hasMoreTokens()) {
					WIDTH_QUALIFIERS.add(tokens.nextToken());
				}
			}
		}
		if (InsightUtilities.isNonEmpty(heightQualifier)) { 
			synchronized (HEIGHT_QUALIFIERS) {
				HEIGHT_QUALIFIERS.clear();
				heightQualifier = heightQualifier.toLowerCase();
				StringTokenizer tokens = new StringTokenizer(heightQualifier, ";,:", false); 
				while (tokens.hasMoreTokens()) {
					HEIGHT_QUALIFIERS.add(tokens.nextToken());
				}
			}
		}
	}

	public static boolean isWidthDimension(String qualifier)
	{
		if (InsightUtilities.isNonEmpty(qualifier)) { 
			synchronized (WIDTH_QUALIFIERS) {
				qualifier = qualifier.toLowerCase();
				if (WIDTH_QUALIFIERS == null) {
					return false;
				}
				return WIDTH_QUALIFIERS.contains(qualifier);
			}
		}
		return false;
	}

	public static boolean isHeightDimension(String qualifier)
	{
		if (InsightUtilities.isNonEmpty(qualifier)) { 
			synchronized (HEIGHT_QUALIFIERS) {
				qualifier = qualifier.toLowerCase();
				if (HEIGHT_QUALIFIERS == null) {
					return false;
				}
				return HEIGHT_QUALIFIERS.contains(qualifier);
			}
		}
		return false;
	}

	public static float getConversionFactor(int metric)
	{
		// Out-of-range metrics get the NO_METRIC factor of 1.0, which leaves a value unchanged.
		if ((metric < NO_METRIC) || (metric >= CONVERSION_FACTORS.length)) {
			return CONVERSION_FACTORS[NO_METRIC];
		}
		return CONVERSION_FACTORS[metric];
	}

	/**
	* Converts a dimension value from one metric to another.
	*
	* @param value The dimension value to convert
	* @param oldMetric The metric to be converted from
	* @param newMetric The metric to be converted to
	* @return float containing the converted value in the desired metric, or
	*  the original value if the conversion cannot make sense
	*/
	public static float convertMetric(float value, int oldMetric, int newMetric)
	{
		float newValue = value;

		// Converting from no metric to a metric doesn't make sense; the value remains
		// as and un-metrized value.  NO_METRIC must be filtered out before calling.
		if ((oldMetric != NO_METRIC) && (newMetric != NO_METRIC)) {
			// Converts through centimeters: 3 feet becomes 3 * 30.48 / 2.54 = 36 inches. Indexes
			// the table directly, so metrics outside 0..4 throw.
			newValue *= CONVERSION_FACTORS[oldMetric];
			newValue /= CONVERSION_FACTORS[newMetric];
		}

		return newValue;		
	}

	/**
	* Converts an area value from one metric to another.
	*
	* @param value The area value to convert
	* @param oldMetric The metric to be converted from
	* @param newMetric The metric to be converted to
	* @return float containing the converted value in the desired metric, or
	*	the original value if the conversion cannot make sense
	*/
	public static float convertMetricArea(float value, int oldMetric, int newMetric)
	{
		float newValue = value;

		// Converting from no metric to a metric doesn't make sense; the value remains
		// as and un-metrized value.
		if ((oldMetric != NO_METRIC) && (newMetric != NO_METRIC)) {
			// Area scales with the square of the factor: 1 square foot is 929.03 / 6.4516 = 144
			// square inches.
			newValue *= Math.pow(CONVERSION_FACTORS[oldMetric], 2);
			newValue /= Math.pow(CONVERSION_FACTORS[newMetric], 2);
		}

		return newValue;		
	}

	/**
	* Translate from the "real world" value to a virtual coordinate space.
	*/
	public static int translateToVirtual(int actualPoint, int maximum)
	{
		// Rounds to the nearest virtual unit: 250 of a 1000-pixel width gives 250 * 10000 / 1000 =
		// 2500. A maximum of zero yields infinity or NaN, which Math.round turns into
		// Integer.MAX_VALUE or 0.
		return Math.round(((float) actualPoint * (float) VIRTUAL_MAXIMUM) / (float) maximum);
	}

	/**
	* Translate from a virtual coordinate space value to an actual coordinate.
	*/
	public static int translateToActual(int virtual, int maximum)
	{
		// Inverse of translateToVirtual: 2500 on an 800-pixel image gives 2500 * 800 / 10000 =
		// 200.
		return Math.round(((float) virtual * (float) maximum) / (float) VIRTUAL_MAXIMUM);
	}


	/**
	* Parses a float from a string using FloatingDecimal.  A null string is
	* treated as empty.
	*
	* @return the floating point value; any exception is re-thrown.
	*/
	public static float parseFloat(String floatStr) throws NumberFormatException {

		// Null becomes the empty string, so the caller gets the parse exception instead of a null
		// pointer failure.
		if (floatStr == null) floatStr = "";
		return (float) FloatingDecimal.readJavaFormatString(floatStr).floatValue();
	}

 	/**
	* Parses a double from a string using FloatingDecimal.  A null string is
	* treated as empty.
	*
	* @return the floating point value; any exception is re-thrown.
	*/
	public static double parseDouble(String doubleStr) throws NumberFormatException {

		if (doubleStr == null) doubleStr = "";
		return (double) FloatingDecimal.readJavaFormatString(doubleStr).doubleValue();
	}



	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	/////////// Instance-specific variables set 
	//////////
	//////////


	public long objectID;
	public long imageID;

	/**
	 * -1 with the valid flags false means no dimension has been parsed yet.
	 */
	public float width			= -1;
	public float height			= -1;
	public int metric			= INCHES;

	protected boolean widthValid	= false;
	protected boolean heightValid	= false;

	protected Point vPoint			= null;
	protected Point hPoint			= null;
	protected int vLineLength 		= 0;
	protected int hLineLength 		= 0;

	protected boolean vLineDef 	= false;
	protected boolean hLineDef 	= false;


	public ObjectDimension() {}

	public ObjectDimension(long imageID)
	{
		this.imageID = imageID;
	}

	public ObjectDimension(long objectID, long imageID, String widthStr, String heightStr, int metric)
	{
		this.objectID 		= objectID;
		this.imageID 		= imageID;
		this.metric 		= metric;

		convertDimension(widthStr, heightStr);
	}


	public ObjectDimension(ObjectDimension od) {
		this.objectID 	= od.objectID;
		this.imageID 	= od.imageID;
		this.widthValid = od.widthValid;
		this.heightValid= od.heightValid;
		this.width 	 	= od.width;
		this.height 	= od.height;
		this.metric 	= od.metric;

		// Copies the points so the two objects do not share mutable Point instances.
		this.vPoint 	= (od.vPoint == null) ? null : new Point(od.vPoint);
		this.hPoint 	= (od.hPoint == null) ? null : new Point(od.hPoint);
		this.vLineLength 	= od.vLineLength;
		this.hLineLength 	= od.hLineLength;

		this.vLineDef 	= od.vLineDef;
		this.hLineDef 	= od.hLineDef;
	}

	public boolean isValid()
	{
		return (widthValid && heightValid);
	}

	public boolean isWidthValid()
	{
		return (widthValid);
	}

	public boolean isHeightValid()
	{
		return (heightValid);
	}

	public boolean isVtLineDefined()
	{
		return vLineDef;
	}

	public boolean isHzLineDefined()
	{
		return hLineDef;
	}

	public void setHLineLength(int lineLength)
	{
		hLineLength = lineLength;
	}

	public void setVLineLength(int lineLength)
	{
		vLineLength = lineLength;
	}

	/**
	* Note that the values are set referencing actual image coords but stored in virtual coords
	*/
	public void setHzLine(int hLength, Point hPoint, Dimension imageSize)
	{
		hLineLength 	= translateToVirtual(hLength, imageSize.width);
		// The point's x scales by image width and y by image height, independently.
		this.hPoint 	= new Point(translateToVirtual(hPoint.x, imageSize.width), translateToVirtual(hPoint.y, imageSize.height));

		// A negative virtual length marks the line as undefined; the getters then fall back to the
		// full image extent.
		hLineDef = (hLineLength >= 0);
	}

	/**
	* Note that the values are set referencing actual image coords but stored in virtual coords
	*/
	public void setVtLine(int vLength, Point vPoint, Dimension imageSize)
	{
		vLineLength 	= translateToVirtual(vLength, imageSize.height);
		this.vPoint 	= new Point(translateToVirtual(vPoint.x, imageSize.width), translateToVirtual(vPoint.y, imageSize.height));

		vLineDef = (vLineLength >= 0);
	}

	/**
	* Note that the values are returned for an actual coord image size
	*/
	public int getHzLineLength(Dimension imageSize)
	{
		if (hLineDef) {
			return translateToActual(hLineLength, imageSize.width);
		} else {
			// With no line defined the full image width stands in as the line length.
			return imageSize.width;
		}
	}

	/**
	* Note that the values are returned for an actual coord image size
	*/
	public int getVtLineLength(Dimension imageSize)
	{
		if (vLineDef) {
			return translateToActual(vLineLength, imageSize.height);
		} else {
			return imageSize.height;
		}
	}

	/**
	* Note that the returned point is relative to an actual pixel image size
	*/
	public Point getHzLinePoint(Dimension imageSize)
	{
		if (hLineDef) {
			return new Point(translateToActual(hPoint.x, imageSize.width), translateToActual(hPoint.y, imageSize.height));
		} else {
			// An undefined line reports the origin rather than null.
			return new Point(0, 0);
		}
	}

	/**
	* Note that the returned point is relative to an actual pixel image size
	*/
	public Point getVtLinePoint(Dimension imageSize)
	{
		if (vLineDef) {
			return new Point(translateToActual(vPoint.x, imageSize.width), translateToActual(vPoint.y, imageSize.height));
		} else {
			return new Point(0, 0);
		}
	}

	public String toString()
	{
		if (isValid()) {
			return	"ObjectDimension [objectID="	+objectID+
					"; imageID="	+imageID+
					"; w="	+width+
					"; h="	+height+
					"; metric="	+metric+"]";
		} else {
			return	"ObjectDimension [INVALID objectID="	+objectID+
					"; imageID="	+imageID+
					"; w="	+width+
					"; h="	+height+
					"; metric="	+metric+"]";
		}
	}

	public void convertDimension(String widthStr, String widthMetricStr,
	  String heightStr, String heightMetricStr, int defaultMetric)
	{
		// An invalid default falls back to inches, so getMetric below always has a valid fallback.
		if (!isMetricValid(defaultMetric)) defaultMetric = DEFAULT_METRIC;

		// First get the width and height values.
		convertDimension(widthStr, heightStr);

		int widthMetric = getMetric(widthMetricStr, defaultMetric);
		int heightMetric = getMetric(heightMetricStr, defaultMetric);

		// Width is brought into the height's metric so one metric field describes both values; an
		// invalid width is left unconverted.
		if ((widthMetric != heightMetric) && this.isWidthValid()) {

			// Convert the width value to the height metric
			this.width = convertMetric(width, widthMetric, heightMetric);
		}

		metric = heightMetric;
	}

	public void convertDimension(String widthStr, String heightStr)
	{
		convertWidth(widthStr);
		convertHeight(heightStr);
	}

	public void convertWidth(String widthStr)
	{
		// Cleared first so a parse failure leaves the flag false even if it was true before; zero
		// and negative widths are also invalid.
		widthValid = false;

		try {
			width = parseFloat(widthStr);
			widthValid = (width > 0);
		}
		catch (Exception exc) {

			// Width remains invalid
		}
	}

	public void convertHeight(String heightStr)
	{
		heightValid = false;

		try {
			height = parseFloat(heightStr);
			heightValid = (height > 0);
		}
		catch (Exception exc) {

			// Height remains invalid
		}
	}

	/**
	 * Converting to NO_METRIC is refused, and values that have no metric keep their numbers and
	 * only take on the new metric.
	 */
	public void convertMetric(int newMetric)
	{
		// Do we need to convert the metric?
		if ((metric == newMetric) || (newMetric == NO_METRIC)) return;

		// If we're not currently unmetric...
		if (metric != NO_METRIC) {

			if (isWidthValid()) {
				width = convertMetric(width, metric, newMetric);
			}

			if (isHeightValid()) {
				height = convertMetric(height, metric, newMetric);
			}
		}

		// Set the current metric.
		metric = newMetric;
	}


}
