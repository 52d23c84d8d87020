package com.talrabex.insight.server;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *	The <code>ObjectDimension</code> class maintains an object's width and height in a consistent metric. Also supports line
 *	representations of object widths and heights.
 *
 */
public class ObjectDimension implements Serializable
{
	//######################################
	//### Statics   ########################
	//######################################

	static final long serialVersionUID = -5755882673439501289L;


	/*
	 * The maximum width or height of an image if the image is translated linearly.
	 * - Keeps the ratio simple and visible (0f-1f)
	 * - Given a virtual value x, determine an actual x or y by (x / 10000f) * [actual value]
	 */
	public final static int VIRTUAL_MAXIMUM = 10000;

	/**
	 * These values index CONVERSION_FACTORS, so their order must match that array.
	 */
	public final static int NO_METRIC = 0;
	public final static int FEET = 1;
	public final static int INCHES = 2;
	public final static int METERS = 3;
	public final static int CENTIMETERS = 4;
	public final static int DEFAULT_METRIC = INCHES;	// inches is the default
	/**
	 * Factors give centimeters per unit; convertMetric multiplies by the from-factor and divides
	 * by the to-factor.
	 */
	public final static float CONVERSION_FACTORS[] = {
		1.0f,		// No metric (1 = no effect)
		30.48f,		// Feet conversion factor
		2.54f,		// Inches conversion factor
		100.0f,		// Meters conversion factor
		1.0f		// Centimeters are the base unit
	};

	/**
	 * Shared by all instances and guarded by locking the map or list itself; fills in at startup
	 * through the init methods.
	 */
	protected final static Hashtable METRIC_NAME_MAP = new Hashtable();
	protected final static List WIDTH_QUALIFIERS = new Vector();
	protected final static List HEIGHT_QUALIFIERS = new Vector();

	public long objectID;
	public long imageID;


	//######################################
	//### Debug  ###########################
	//######################################

	public static void debugOut (String s) { debugOut(s, Debug.HIGH); }

	public static void debugOut (String s, int threshold) { Debug.debugOut("ObjectDimension: " + s, threshold);  }

	
	/**
	 * Quick and dirty test main.
	 */
	public static void main (String[] args) {

		// The sample map sends "inch" and "inches" to 1, which is FEET, as the comment above says.
		Debug.setDebugLevel(Debug.HIGH);
		// A bit confusing, as the metric names are arbitrary
		ObjectDimension.initMetricNameMap("feet,ft,f=1;inch,inches:1;meter,m,mtr=3;centimeters,cm,c=4");
	}


	/**
	 * Intialize the metric name map from entries like "name,name=metric", separated by ';'.
	 */
	public static void initMetricNameMap(String nameMap) {

		if(InsightUtilities.isNonEmpty(nameMap)) {
			synchronized(METRIC_NAME_MAP) {

				// Parse the name map
				StringTokenizer nameST = new StringTokenizer(nameMap, ";/\\", false);
				String name = null;
				String nameList = null;
				String metricString = null;
				Integer metric = null;
				while(nameST.hasMoreTokens()) {
					nameList = null;
					metricString = null;

					name = nameST.nextToken();
					StringTokenizer metricST = new StringTokenizer(name, "=:", false);
					if(metricST.hasMoreTokens()) {
						nameList = metricST.nextToken();
					}
					if(metricST.hasMoreTokens()) {
						metricString = metricST.nextToken();
					}

					// Save the names of the metric in the map
					if(InsightUtilities.isNonEmpty(nameList) && InsightUtilities.isNonEmpty(metricString)) {
						try {
							// A non-numeric metric throws and the catch skips only that entry;
							// earlier entries stay in the map.
							metric = new Integer(Integer.parseInt(metricString));

							// Valid metrics are: FEET, INCHES, etc.
							// Determine the types of metric supported by the conversion array
							if(isMetricValid(metric.intValue())) {
								StringTokenizer nameListST = new StringTokenizer(nameList, ",", false);
								while(nameListST.hasMoreTokens()) {
									name = nameListST.nextToken();
									// Names are stored in lower case and getMetric lowers its
									// input too, so lookups ignore case.
									name = name.toLowerCase();
									// Entries are added to the map without clearing it, so calling
									// again adds or overwrites names; it never removes any.
									METRIC_NAME_MAP.put(name, metric);
								}
							}

						} catch (Exception e) {}
					}
				}
			}
		}
	}

	// Is the metric valid? (FEET, INCHES, etc.)
	public static boolean isMetricValid(int metric) {
		// NO_METRIC (0) and anything out of the array's range are rejected.
		return metric > NO_METRIC && metric < CONVERSION_FACTORS.length;
	}

	// Given the name of the metric, return its type, or the default if unknown
	public static int getMetric(String metric, int defMetric) {
		int metricType = defMetric;
		if(metric != null) {
			metric = metric.toLowerCase();
			synchronized(METRIC_NAME_MAP) {
				Integer value = (Integer)METRIC_NAME_MAP.get(metric);
				if(value != null) {
					metricType = value.intValue();
					// The stored value is checked again so a lookup can never return an invalid
					// metric.
					if(!isMetricValid(metricType)) metricType = defMetric;	// metric doesn't exist
				}
			}
		}
		return metricType;
	}



	/**
	 * Initialize the qualifiers of the width attributes and height attributes.
	 * The qualifiers of the width is stored into the width qualifer list, and
	 * the qualifiers of the height is stored into the height qualifier list.
	 *
	 * @param widthQualifiers	Comma separated list of the width qualifiers.
	 * @param heightQualifiers	Comma separated list of the height qualifiers.
	 */
	public static void initDimensionQualifiers(String widthQualifiers, String heightQualifiers) {

		// Search for the width qualifiers and store it into the width qualifier list.
		if(InsightUtilities.isNonEmpty(widthQualifiers)) {

			synchronized(WIDTH_QUALIFIERS) {

				// The list is replaced only when the new string is non-empty; an empty or null
				// string keeps the old qualifiers.
				WIDTH_QUALIFIERS.clear();

				// Qualifiers are kept in lower case and split on ';', ',' or ':'; the lookup
				// methods lower the key to match.
				StringTokenizer st = new StringTokenizer(widthQualifiers.toLowerCase(), ";,:", false);
				while (st.hasMoreTokens()) {
					WIDTH_QUALIFIERS.add(st.nextToken());
				}
			}
		}

		// Search for the height qualifiers and store it into the height qualifier list.
		if(InsightUtilities.isNonEmpty(heightQualifiers)) {

			synchronized(HEIGHT_QUALIFIERS) {

				HEIGHT_QUALIFIERS.clear();

				StringTokenizer st = new StringTokenizer(heightQualifiers.toLowerCase(), ";,:", false);
				while (st.hasMoreTokens()) {
					HEIGHT_QUALIFIERS.add(st.nextToken());
				}
			}
		}
	}



	/**
	 * This function returns true if the passed key word is one of the width qualifiers.
	 * If this qualifer is found in the width qualifier list then the the value to this key is the width of the image.
	 *
	 * @param key The keyword being tested to see if its a key.
	 * @return boolean Returns whether the key passed into the function is a a width qualifier.
	 */
	public static boolean isWidthDimension(String key) {

		// Params
		if(InsightUtilities.isNonEmpty(key)) {

			synchronized(WIDTH_QUALIFIERS) {

				key = key.toLowerCase();

				// Check if the key exists in the width key list
				if(WIDTH_QUALIFIERS == null) {

					return false;
				} else {

					return WIDTH_QUALIFIERS.contains(key);
				}
			}
		}

		return false;
	}



	/**
	 * This function returns true if the passed key word is one of the height qualifiers.
	 * If this qualifer is found in the height qualifier list then the the value to this key is the height of the image.
	 *
	 * @param key The keyword being tested to see if its a key.
	 * @return boolean Returns whether the key passed into the function is a a height qualifier.
	 */
	public static boolean isHeightDimension(String key) {

		// Params
		if(InsightUtilities.isNonEmpty(key)) {

			synchronized(HEIGHT_QUALIFIERS) {

				key = key.toLowerCase();

				// Check if the key exists in the height key list
				if(HEIGHT_QUALIFIERS == null) {

					return false;
				} else {

					return HEIGHT_QUALIFIERS.contains(key);
				}
			}
		}

		return false;
	}



	/**
	 * Get the conversion factor for a given metric.
	 *
	 * @param metric	NO_METRIC, FEET, INCHES, METERS, or CENTIMETERS
	 */
	public static float getConversionFactor(int metric){

		// Out-of-range metrics fall back to NO_METRIC, which has a factor of 1 (no scaling).
		if(metric < NO_METRIC || metric >= CONVERSION_FACTORS.length) {
			metric = NO_METRIC;
		}

		return CONVERSION_FACTORS[metric];
	}



	/**
	 * Utility function that converts between supported metric systems.
	 *
	 * @param fromMetric		Metric we are converting from.
	 * @param toMetric		Metric we are converting to.
	 */
	public static float convertMetric(float dimension, int fromMetric, int toMetric) {

		float conversion = dimension;

		// In centimeters as an intermediate step
		if(fromMetric != NO_METRIC && toMetric != NO_METRIC) {

			// Convert to intermediate value
			conversion = (conversion * CONVERSION_FACTORS[fromMetric]);

			// Convert to the desired metric
			conversion = conversion / CONVERSION_FACTORS[toMetric];
		}

		return conversion;
	}



	/**
	 * Utility function that converts an area between supported metric systems.
	 *
	 * @param fromMetric		Metric we are converting from.
	 * @param toMetric		Metric we are converting to.
	 */
	public static float convertMetricArea(float dimension, int fromMetric, int toMetric) {

		float conversion = dimension;

		// In centimeters as an intermediate step
		if(fromMetric != NO_METRIC && toMetric != NO_METRIC) {

			// Convert to intermediate value
			conversion = (float)(conversion * Math.pow((double)CONVERSION_FACTORS[fromMetric], 2));

			// Convert to the desired metric
			conversion = (float)(conversion / Math.pow((double)CONVERSION_FACTORS[toMetric], 2));
		}

		return conversion;
	}



	/**
	 * Takes an actual coordinate (width or height) and converts it into a virtual coordinate(width or height)
	 *
	 * @param actual Actual width or height
	 * @param total Total width or height
	 * @return int Returns virtual width or height.
	 */
	public static int translateToVirtual(int actual, int total) {

		// Result is scaled to 0..10000; example: 250 of 1000 pixels gives 2500. A total of 0 gives
		// infinity and Math.round caps it at Integer.MAX_VALUE.
		return Math.round(actual * (float)VIRTUAL_MAXIMUM / total);
	}



	/**
	 * Takes a virtual coordinate (width or height) and converts it into an actual coordinate(width or height) given an actual
	 * width or height as a reference.
	 *
	 * @param virtual Virtual width or height
	 * @param total Total width or height
	 * @return int Returns actual width or height.
	 */
	public static int translateToActual(int virtual, int total) {

		// Reverses translateToVirtual; example: 2500 of a 400-pixel total gives 100. Rounding both
		// ways can drift by a pixel.
		return Math.round((float)virtual * total / (float)VIRTUAL_MAXIMUM);
	}



	/**
	 * This function should instead do its best to return a float given a String that possibly contains E notation.
	 * If a number is large enough, it will be returned as "Infinity".
	 *
	 * @param s String that possible contains "E" notation
	 * @return Float Right conversion from a String to a Float.
	 * @throws NumberFormatException
	 */
	public static float parseFloat(String s) throws NumberFormatException {
		if(s == null) s = "";
		// A null becomes "", which makes the parser throw NumberFormatException instead of
		// NullPointerException.
		return Float.parseFloat(s);
	}



	/**
	 * This function should instead do its best to return a double given a String that possibly contains E notation.
	 * If a number is large enough, it will be returned as "Infinity".
	 *
	 * @param s String that possible contains "E" notation
	 * @return Double Right conversion from a String to a Double.
	 * @throws NumberFormatException
	 */
	public static double parseDouble(String s) throws NumberFormatException {
		if(s == null) s = "";
		return Double.parseDouble(s);
	}


	//######################################
	//### Fields   #########################
	//######################################

	public float width = -1;
	public float height = -1;
	public int metric = DEFAULT_METRIC;
	protected boolean widthValid = false;
	protected boolean heightValid = false;

	/**
	 * Coordinate that defines the beginning point location of the vertical line with respect to the
	 * upper-left most point of the image.
	 */
	protected Point vPoint = null;

	/**
	 * Coordinate that defines the beginning point location of the horizontal line with respect to the
	 * upper-left most point of the image.
	 */
	protected Point hPoint = null;

	/**
	 * Length of the vertical line in virtual coordinates(length per 10,000)
	 */
	protected int vLineLength = 0;

	/**
	 * Length of the horizontal line in virtual dimensions.(length per 10,000)
	 */
	protected int hLineLength = 0;

	/**
	 * Keeps track of whether the vertical line has actually been defined before.
	 */
	protected boolean vLineDef = false;

	/**
	 * Keeps track of whether the horizontal line has actually been defined before.
	 */
	protected boolean hLineDef = false;


	//######################################
	//### Constructors   ###################
	//######################################

	public ObjectDimension() {}

	public ObjectDimension(long imageID) {

		this.imageID = imageID;
	}

	/**
	 * Width and height are stored in the given metric with no conversion.
	 */
	public ObjectDimension (long objectID, long imageID, String width, String height, int metric) {

		this.objectID = objectID;
		this.imageID = imageID;
		this.metric = metric;
		convertDimension(width, height);
	}

	public ObjectDimension(ObjectDimension original) {

		this.objectID = original.objectID;
		this.imageID = original.imageID;
		this.widthValid = original.widthValid;
		this.heightValid = original.heightValid;
		this.width = original.width;
		this.height = original.height;
		this.metric = original.metric;
		// Points are copied so changes to the copy's lines leave the original alone.
		this.vPoint = (original.vPoint == null) ? null : new Point(original.vPoint);
		this.hPoint = (original.hPoint == null) ? null : new Point(original.hPoint);
		this.vLineLength = original.vLineLength;
		this.hLineLength = original.hLineLength;
		this.vLineDef = original.vLineDef;
		this.hLineDef = original.hLineDef;
	}


	//######################################
	//### Accessors   ######################
	//######################################

	public boolean isValid() {

		return (widthValid && heightValid);
	}

	public boolean isWidthValid() { return widthValid; }

	public boolean isHeightValid() { return heightValid; }

	public boolean isVtLineDefined() { return vLineDef; }

	public boolean isHzLineDefined() { return hLineDef; }

	public void setHLineLength(int length) {

		hLineLength = length;
	}

	public void setVLineLength(int length){

		vLineLength = length;
	}

	/**
	 * Append the line segment length and location for the horizontal line that specifies the object's
	 * measure with respect to the image
	 *
	 * @param lineLength Length of the horizontal line in actual coordinates.
	 * @param location Location of the beginning point of the line with respect to the image's
	 * upper-left most point.
	 */
	public void setHzLine(int lineLength, Point location, Dimension frameDim) {

		// Lengths and positions are stored as virtual units so they can be redrawn at any frame
		// size; frameDim sizes of 0 yield Integer.MAX_VALUE.
		hLineLength = translateToVirtual(lineLength, frameDim.width);
		hPoint = new Point(
			 translateToVirtual(location.x, frameDim.width),
			 translateToVirtual(location.y, frameDim.height)
		);

		// A negative line length leaves the line undefined, and the getters then use the full
		// frame side starting at (0,0).
		hLineDef = (hLineLength >= 0) ? true : false;
	}

	/**
	 * Append the line segment length and location for the vertical line that specifies the object's
	 * measure with respect to the image
	 *
	 * @param lineLength Length of the vertical line in actual coordinates.
	 * @param location Location of the beginning point of the line with respect to the image's
	 * upper-left most point.
	 */
	public void setVtLine(int lineLength, Point location, Dimension frameDim) {

		// Vertical lengths scale by the frame height, not its width.
		vLineLength = translateToVirtual(lineLength, frameDim.height);
		vPoint = new Point(
			 translateToVirtual(location.x, frameDim.width),
		  	 translateToVirtual(location.y, frameDim.height)
		);

		vLineDef = (vLineLength >= 0) ? true : false;
	}

	public int getHzLineLength(Dimension frameDim) {

		if(hLineDef) {
			return translateToActual(hLineLength, frameDim.width);
		} else {
			// With no line defined, the whole frame width counts as the measure.
			return frameDim.width;
		}
	}

	public int getVtLineLength(Dimension frameDim) {

		if(vLineDef) {
			return translateToActual(vLineLength, frameDim.height);
		} else {
			return frameDim.height;
		}
	}

	/**
	 * Retrieves the beginning point of the horizontal line with respect the the upper-left most
	 * point of an image that is the size of frameDim.
	 */
	public Point getHzLinePoint(Dimension frameDim) {

		if(hLineDef) {

			return new Point(translateToActual(hPoint.x, frameDim.width),
					 translateToActual(hPoint.y, frameDim.height)
			);
		} else {

			return new Point(0, 0);
		}
	}

	/**
	 * Retrieves the beginning point of the vertical line with respect the the upper-left most
	 * point of an image that is the size of frameDim.
	 */
	public Point getVtLinePoint(Dimension frameDim) {

		if(vLineDef) {

			return new Point(translateToActual(vPoint.x, frameDim.width),
				     translateToActual(vPoint.y, frameDim.height)
			);
		} else {

			return new Point(0, 0);
		}
	}



	/**
	 * Converts an ObjectDimension to a String representation for debugging purposes.
	 *
	 * @return Returns the ObjectDimension in a string format representation.
	 */
	public String toString()
	{
		if(this.isValid()) {
			return "ObjectDimension [objectID=" + objectID + "; imageID=" + imageID  + "; w=" + width + "; h=" + height + "; metric=" + metric + "]";
		} else{
			return "ObjectDimension [INVALID objectID=" + objectID + "; imageID=" + imageID  + "; w=" + width + "; h=" + height + "; metric=" + metric + "]";
		}
	}



	/**
	 * Converts an ObjectDimension from one metric to another, given a default metric.
	 * The width and height are converted where valid.
	 *
	 * @param width		Original width as a string.
	 * @param fMetric	Metric of the original dimensions.
	 * @param height	Original height as a string.
	 * @param tMetric	Metric that the original dimensions is converted to.
	 * @param defMetric	Default (base) metric of the original dimensions.
	 */
	public void convertDimension(String width, String fMetric, String height, String tMetric, int defMetric) {

		// Simple default checking...
		if(!isMetricValid(defMetric)) defMetric = DEFAULT_METRIC;

		// Get the dimension and get the metric in order
		convertDimension(width, height);
		// Unknown or null names fall back to defMetric; if both fall back, no conversion is done.
		int fMetricI = getMetric(fMetric, defMetric);
		int tMetricI = getMetric(tMetric, defMetric);

		// Convert the width, if valid and need conversion
		if(fMetricI != tMetricI && isWidthValid()) {
			// Each valid side is converted, and the metric is set to the target for both sides.
			this.width = convertMetric(this.width, fMetricI, tMetricI);
		}

		// Convert the height, if valid and need conversion
		if(fMetricI != tMetricI && isHeightValid()) {
			this.height = convertMetric(this.height, fMetricI, tMetricI);
		}

		this.metric = tMetricI;
	}



	/**
	 * Parses the width and height of an ObjectDimension.
	 *
	 * @param width		Original width as a string.
	 * @param height	Original height as a string.
	 */
	public void convertDimension(String width, String height) {

		// Initialize attributes.
		convertWidth(width);
		convertHeight(height);
	}



	/**
	 * Parses the width; it is valid only if positive.
	 *
	 * @param width		Original width as a string.
	 */
	public void convertWidth(String width){

		// Initialize attributes.
		widthValid = false;
		try {
			this.width = parseFloat(width);
			// Zero, negative, NaN and unparsable values leave widthValid false; on a parse error
			// the old width is kept.
			widthValid = (this.width > 0);
		} catch (Exception e) {}
	}



	/**
	 * Parses the height; it is valid only if positive.
	 *
	 * @param height	Original height as a string.
	 */
	public void convertHeight(String height){

		// Initialize attributes.
		heightValid = false;
		try {
			this.height = parseFloat(height);
			heightValid = (this.height > 0);
		} catch (Exception e) {}
	}



	/**
	 * Converts the ObjectDimension from its current metric system to another.
	 *
	 * @param tMetric	Target metric system to convert to.
	 */
	public void convertMetric(int tMetric) {

		// A target of NO_METRIC is ignored, and the metric stays as it was.
		if(this.metric != tMetric && tMetric != NO_METRIC) {

			// Convert from source metric system
			if (metric != NO_METRIC) {

				if(isWidthValid()) {
					// Invalid sides are not converted but still get the new metric label.
					this.width = convertMetric(this.width, this.metric, tMetric);
				}

				if(isHeightValid()) {
					this.height = convertMetric(this.height, this.metric, tMetric);
				}
			}

			this.metric = tMetric;
		}
	}
}
