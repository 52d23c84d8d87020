package com.talrabex.insight.core.util;

import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* The ObjectDimension class represents the width and height
* of an object in some object measurement metric such as inches or feet.
*/
public class ObjectDimension implements Serializable
{
    /*******
     * Data members
     *******/


    // Member Variables
    static final long serialVersionUID = 1123574693295519930L;

	// constants for referencing an object on a virtual image
    public static final int VIRTUAL_MAXIMUM = 10000;


    // metric static strings constants.  This should correspond to the order of
    // the metric static int constants.

    public static final String METRIC_FEET = "FEET";
    public static final String METRIC_INCHES = "INCHES";
    public static final String METRIC_METERS = "METERS";
    public static final String METRIC_CENTIMETERS = "CENTIMETERS";


    // metric int constants.  These are what are used to identify correct
    // values.  NO_METRIC is not a valid metric for the dimension.  Though it is
    // used as a return value and indicate that the metric is invalid.

    public static final int NO_METRIC = 0;
    public static final int FEET = 1;
    public static final int INCHES = 2;
    public static final int METERS = 3;
    public static final int CENTIMETERS = 4;


    // The default metric.

    public static final int DEFAULT_METRIC = INCHES;


    // The number of centimeters in a given metric.
    // .... But because floats sometimes lose precision, the conversions
    // .... may not accurately convert back and forth between values.
    public static final float[] CONVERSION_FACTORS = {
        1,     // NO_METRIC
        30.48f,  // FEET;     in centimeters
        2.54f, // INCHES;
        100,   // METERS;
        1, // CENTIMETERS;
    };


    // Map of metric names to metric values (values must be on the CONVERSION_FACTORS table).
    protected static final Hashtable METRIC_NAME_MAP
        = new Hashtable();


    // A list of names that specifiy which dimension should be used for the width
    //  and valid values for height.
    protected static final List WIDTH_QUALIFIERS
        = new Vector();
    protected static final List HEIGHT_QUALIFIERS
        = new Vector();


    public static void main(String[] args)
    {
		InsightWizardUtils.setDebugLevel(InsightWizardUtils.DEBUG_HIGH);

		String metricValueMapStr
		= "feet,ft,f=1;inch,inches:1;meter,m,mtr=3;centimeters,cm,c=4";

		// With this sample, "ft", "f", "inch", "m", "cm" and the rest map to 1 through 4, all of
		// which pass isMetricValid.
		initMetricNameMap(metricValueMapStr);
    }


    public static void initMetricNameMap(String metricValueMapStr)
    {
		// initialize any delimiters used to parse the values

		final String METRIC_MAPPING_SEPARATORS = ";/\\";
		final String METRIC_NAME_SEPARATORS = ",";
		final String METRIC_NAME_VALUE_SEPARATOR = "=:" ;

		// A null or empty string leaves the existing map untouched rather than clearing it.
		if (CoreUtilities.isNonEmpty(metricValueMapStr)) {
	    	synchronized (METRIC_NAME_MAP) {
				// tokenize the argument parameter into the metric map
				// create StringTokenizer to parse the values in 'metricValueMapStr'

				StringTokenizer metricMappingsSt =
			    	new StringTokenizer(metricValueMapStr, METRIC_MAPPING_SEPARATORS, false);

				String metricMapping = null;
				String metricSpellings = null;
				String metricName = null;
				String metricValue = null;
				Integer metric = null;

				// loop over the metric mapping and enter one a time.

				while (metricMappingsSt.hasMoreTokens()) {
					// split this up into METRIC_NAME_VALUE_SEPARATOR delimiters.

					metricMapping = metricMappingsSt.nextToken();
					// Either '=' or ':' splits names from the value, so "inch,inches:1" maps to
					// INCHES. Tokens after the second one, as in "a=1=2", are ignored.
					StringTokenizer metricNameValueSt = new StringTokenizer(metricMapping, METRIC_NAME_VALUE_SEPARATOR, false);

					metricSpellings = null;
					metricValue = null;
					if (metricNameValueSt.hasMoreTokens()) {
						metricSpellings = metricNameValueSt.nextToken();
					}
					if (metricNameValueSt.hasMoreTokens()) {
						metricValue = metricNameValueSt.nextToken();
					}


					// now, if we have spelling of metric names and a value, then enter each
					// name, value as the key, value in the map.  Make sure that
					// both are (at least) non-null or the insertion will fail.

					if (CoreUtilities.isNonEmpty(metricSpellings)
						&& CoreUtilities.isNonEmpty(metricValue)) {
				    	try {
							// A non-numeric value throws NumberFormatException, which the catch
							// below swallows, so only this one mapping is skipped and the rest
							// still load.
							metric = new Integer(Integer.parseInt(metricValue));
							if (isMetricValid(metric)) {
								// now split all the names by the delimiters that
								// separate the names - and enter each one into
								// the Map

								StringTokenizer metricSpellingsSt = new StringTokenizer(metricSpellings,
															  		METRIC_NAME_SEPARATORS,
															  		false);

								while (metricSpellingsSt.hasMoreTokens()) {
									metricName = metricSpellingsSt.nextToken();
									// Keys are stored lower case because getMetric lowercases its
									// argument before lookup; storing mixed case here would make
									// that entry unreachable.
									metricName = metricName.toLowerCase();

									// A spelling listed under two mappings keeps the value of the
									// last one parsed. Entries are only added or overwritten,
									// never removed, so repeated calls accumulate.
									METRIC_NAME_MAP.put(metricName, metric);
								}
							 }
						}
						catch (Exception exc) {
					   		// do nothing - a metric couldn't be enter here.
					   		// this could be because of a bad format, or the like.
						}
					}	// end if a metric could be entered.
		    	}	// end looping metrics Mapping
			}
		}	// end if input string represents some metric mapping.
    } // end initMetricNameMap


    /**
     * Tests if the metric is in the correct range.
     * @param metric The metric to test for validity against the
     * known conversion factors table for all of the known
     * metrics.
     * @return true If the metric is between the non-metric NO_METRIC
     * and the maximum valid metric (and is capable of being
     * used as an index into the table).
     */
    public static boolean isMetricValid(int metric)
    {
    	// Zero (NO_METRIC) and anything at or past the table length are rejected, so a true result
    	// is always a safe index into CONVERSION_FACTORS. Adding a metric means adding a row to
    	// that table.
    	return (metric > NO_METRIC && metric < CONVERSION_FACTORS.length);
	} // end isMetricValid



    /**
     * Returns a specific metric type (as integer) given the string that represents
     * the metric name (case is ignored).  If no match is found, then the defaultMetric
     * is what will be returned.
     * @param metricStr The metric name string.
     * @param defaultMetric The integer that represents the metric
     * that is to be returned, if no metrics are determine.
     * @return The metric constant identified from the metric name string.
     */
    public static int getMetric(String metricStr, int defaultMetric)
    {
		// A null name, or one never registered through initMetricNameMap, yields defaultMetric
		// unchanged; the default itself is not checked here.
		int metric = defaultMetric;

		// if we were provided a metric string, then try to match
		// it to metric in the METRIC_NAME_MAP and return that.

		if (metricStr != null) {
	    	// ignore case so conver to lower case.

	   		metricStr = metricStr.toLowerCase();
	   		synchronized(METRIC_NAME_MAP) {
				Integer metricInteger = (Integer)METRIC_NAME_MAP.get(metricStr);

				// only use the value if its not null and is also a valid metric.

				if (metricInteger != null) {
					metric = metricInteger.intValue();
					// A stored value outside the table range falls back to the default instead of
					// being returned as a bad index.
					if (!isMetricValid(metric)) {
						metric = defaultMetric;
					}
		   		}
	    	}
		}

		return metric;
    } // end of getMetric


    /**
     * Initializes the qualifiers from the given qualifier lists.
     *
	 * @param widthQualifier a String with the qualifiers used to determine if a
	 *                       dimension is used for the width of the component in which they are used.
	 * @param heightQualifier a String with the qualifiers used
	 *                        to determine if a dimension is used for the height of the component in which they are used.
	 */
    public static void initDimensionQualifiers(String widthQualifier,
					       					String heightQualifier)
    {
		if (CoreUtilities.isNonEmpty(widthQualifier)) {
	    	synchronized(WIDTH_QUALIFIERS) {
				// The list is cleared only when a new non-empty string is given, so a null or
				// empty argument keeps the previous qualifiers. The same holds for the height list
				// below.
				WIDTH_QUALIFIERS.clear();

				// standardize on lower case.

				widthQualifier = widthQualifier.toLowerCase();

				// create the StringToken and split the values.

				StringTokenizer tokens
			    	= new StringTokenizer(widthQualifier, ";,:", false);

				while (tokens.hasMoreTokens()) {
					WIDTH_QUALIFIERS.add(tokens.nextToken());
				}
	    	}
		}

		if (CoreUtilities.isNonEmpty(heightQualifier)) {
	    	synchronized(HEIGHT_QUALIFIERS) {
				HEIGHT_QUALIFIERS.clear();

				// standardize on lower case.

				heightQualifier = heightQualifier.toLowerCase();

				// create the StringToken and split the values.

				StringTokenizer tokens
			    	= new StringTokenizer(heightQualifier, ";,:", false);

				while (tokens.hasMoreTokens()) {
					HEIGHT_QUALIFIERS.add(tokens.nextToken());
				}
	    	}
		}
    } // end initDimensionQualifiers()



    /**
     * Tests whether the named dimension is the width of a component.
     *
     * @param qualifier The named dimension or qualifier to test.
     *
     * @return true if the named dimension or qualifier should be used
     * as the dimension for width of a component.
     */
    public static boolean isWidthDimension(String qualifier)
    {
		boolean isWidth = false;

		if (CoreUtilities.isNonEmpty(qualifier)) {
	    	synchronized (WIDTH_QUALIFIERS) {
				// standardize on all lower case values.

				qualifier = qualifier.toLowerCase();
				if (WIDTH_QUALIFIERS != null) {
					// Both the stored qualifiers and the argument are lower case, so the match
					// ignores case; an empty or null qualifier is always false.
					isWidth = WIDTH_QUALIFIERS.contains(qualifier);
				}
	    	}
		}

		return isWidth;
    }

    /**
     * Tests whether the named qualifier is the height of a component.
     *
     * @param qualifier The named dimension or qualifier to test.
     *
     * @return true if the named dimension or qualifier should be used
     * as the dimension for height of a component.
     */
    public static boolean isHeightDimension(String qualifier)
    {
		boolean isHeight = false;

		if (CoreUtilities.isNonEmpty(qualifier)) {
	    	synchronized(HEIGHT_QUALIFIERS) {
				// standardize on all lower case values.

				qualifier = qualifier.toLowerCase();
				if (HEIGHT_QUALIFIERS != null) {
					isHeight = HEIGHT_QUALIFIERS.contains(qualifier);
				}
	    	}
		}

		return isHeight;
    } // end isHeightDimension()



    /**
     * get the factor used to convert the metric to the
     * centimeter standard.
     * @param metric The metric to use.
     * @return The conversion factor for one metric to another.
     */
    public static float getConversionFactor(int metric)
    {
		// Out-of-range metrics map to the NO_METRIC factor of 1, which treats the value as already
		// in centimetres.
		return (metric >= 0 && metric < CONVERSION_FACTORS.length) ? CONVERSION_FACTORS[metric] : CONVERSION_FACTORS[NO_METRIC];
    } // end getConversionFactor


    // convert a length value from one metric to another,
    // going through the centimeter standard.

    public static float convertMetric(float value, int oldMetric, int newMetric)
    {
    	// do we have to do anything - if not, then just return

		float newValue = value;
		// When either side is NO_METRIC the value comes back unchanged. Other metrics are used as
		// raw indexes, so an out-of-range value throws ArrayIndexOutOfBoundsException.
		if (oldMetric != NO_METRIC && newMetric != NO_METRIC) {

	    	// Convert the value to centimeters (which is the standard)
	    	// and then convert it to the other metric.  We could do it
	    	// all as one piece of code, but this makes it easier to find
	    	// and correct errors that might occur.

	    	// conver the old value into its centimeter equivalent and
	    	// then convert it into the newMetric.
	    	// for example, a convertion from 12 inches to feet would look like this:
	    	// the CONVERSION_FACTOR is in centimeters
	    	// (12 inch->cm)-> (12 in * 2.54 cm/inch) = 30.48 cm
	    	// (30.48 cm -> ft)-> (30.48 cm / 30.48 cm/ft) = 1ft
	
	    	newValue *= CONVERSION_FACTORS[oldMetric];
	    	// Float rounding means a round trip may not return the exact starting value, e.g.
	    	// inches to feet and back.
	    	newValue /= CONVERSION_FACTORS[newMetric];
		}

		return newValue;
    } // end convertMetric()



    // convert an area value from one metric to another,
    // going through the square centimeter standard.

    public static float convertMetricArea(float value, int oldMetric, int newMetric)
    {
		float newValue = value;
		// Factors are squared for area: 1 sq ft = 30.48^2 = 929.0304 sq cm, divided by 2.54^2 =
		// 6.4516 gives 144 sq in.
		if (oldMetric != NO_METRIC && newMetric != NO_METRIC) {
	    	// Convert the value to square centimeters (which is the standard)
	    	// and then convert it to the other metric.

	    	newValue *= Math.pow(CONVERSION_FACTORS[oldMetric], 2f);

	    	// conver the new converted value into the newMetric.
	    	newValue /= Math.pow(CONVERSION_FACTORS[newMetric], 2f);
		}
		return newValue;
    } // end convertMetricArea()


    // The point actualPoint is a point on an image that is actualMaximum in size
    // along some axis (so this could be an x or an y point).  This will translate
    // that point to a virtual point on the virtual image.

    public static int translateToVirtual(int actualPoint, int maximum)
    {
		// The float cast keeps the fraction before rounding: pixel 250 of 1000 becomes 2500 of
		// 10000. A maximum of 0 gives an infinite or NaN quotient, which Math.round turns into
		// Integer.MAX_VALUE, MIN_VALUE or 0.
		return Math.round(actualPoint * (float)VIRTUAL_MAXIMUM / maximum);
    } // end translateToVirtual


    // The point actualPoint is a point on an image that is actualMaximum in size
    // along some axis (so this could be an x or an y point).  This will translate
    // that point from a virtual point on the virtual image into one that is
    // relative to the dimensions of the actual image

    public static int translateToActual(int virtual, int maximum)
    {
		// This is the inverse: virtual 2500 on a 640-pixel axis gives 160. Rounding in both
		// directions can shift a point by one pixel over a round trip.
		return Math.round((float)virtual * maximum / VIRTUAL_MAXIMUM);
    } // end translateToActual


    // convert a string into its equivalent float

    public static float parseFloat(String floatStr) throws NumberFormatException
    {
		if (floatStr == null) {
	    	// Null becomes an empty string, so callers see a NumberFormatException rather than a
	    	// NullPointerException.
	    	floatStr = "";
		}

		return FloatingDecimal.readJavaFormatString(floatStr).floatValue();
    } // end parseFloat


    // convert a string into its equivalent double

    public static double parseDouble(String doubleStr) throws NumberFormatException
    {
		if (doubleStr == null) {
	    	doubleStr = "";
		}

		return FloatingDecimal.readJavaFormatString(doubleStr).doubleValue();
    } // end parseDouble



    /**
     * -1 marks unset values; the valid flags, not the sign alone, tell whether they may be used.
     */
    public float width = -1;
    public float height = -1;
    public int metric = DEFAULT_METRIC;
    public long objectID;
    public long imageID;
    protected boolean widthValid = false;
    protected boolean heightValid = false;
    protected Point vPoint = null;     // the line point for a vertical line.
    protected Point hPoint = null;     // the line point for a horizontal line.
    /**
     * These hold virtual lengths on the 0..VIRTUAL_MAXIMUM scale, not pixels, so they can be
     * mapped onto images of any size.
     */
    protected int vLineLength = 0;  // different than height.
    protected int hLineLength = 0;  // different than width.
    protected boolean vLineDef = false;
    protected boolean hLineDef = false;





    /*******
     * Constructors
     *******/


    public ObjectDimension()
    {
    } // end constructor


    public ObjectDimension(long imageID)
    {
		this.imageID = imageID;
    }

    public ObjectDimension(long objectID, long imageID,
			    String widthStr, String heightStr, int metric)
    {
		this.objectID = objectID;
		this.imageID = imageID;
		this.metric = metric;

		// The metric is only recorded; the strings are parsed as numbers in that metric and not
		// converted.
		convertDimension(widthStr, heightStr);
    } // end constructor


    public ObjectDimension(ObjectDimension od)
    {
		this.objectID = od.objectID;
		this.imageID = od.imageID;
		this.widthValid = od.widthValid;
		this.heightValid = od.heightValid;
		this.width = od.width;
		this.height = od.height;
		this.metric = od.metric;
		// line points stay null until a line has been set
		this.vPoint = (od.vPoint != null) ? new Point(od.vPoint) : null;
		this.hPoint = (od.hPoint != null) ? new Point(od.hPoint) : null;
		this.vLineLength = od.vLineLength;
		this.hLineLength = od.hLineLength;
		this.vLineDef = od.vLineDef;
		this.hLineDef = od.hLineDef;
    } // end constructor




    /*******
     * Public Methods
     *******/


    /**
     * Tells whether this ObjectDimemsion is valid.  Valid means that
     * both the width() and height will return valid values.
     *
     * @return true if this ObjectDimension is valid.
     *
     * @see isWidthValid()
     * @see isHeightValid()
     */
    public boolean isValid()
    {
		return (widthValid && heightValid);
    } // end isValid



    /**
     * Tells whether a width can be generated and to be sure that
     * it is valid.
     *
     * @return True if the width field represents a valid form of
     * a width - as opposed to a negative number, or NAN value.
     *
     * @see isValid()
     * @see isHeightValid()
     */
    public boolean isWidthValid()
    {
		return widthValid;
    } // end isWidthValid



    /**
     * Tells if the height value generated is valid.
     *
     * @return true if height is a valid floating point number
     *
     * @see isValid()
     * @see isWidthValid()
     */
    public boolean isHeightValid()
    {
		return heightValid;
    } // end isHeightValid



    /**
     * Tells if a vtPoint and vtLine was already set (i.e. it is defined)
     * via a call to setVtLine().
     *
     * @return true if the vertical line was defined.
     *
     * @see #setVtLine(int, java.awt.Point, java.awt.Dimension)
     */
    public boolean isVtLineDefined()
    {
		return vLineDef;
    } // end isVtLineDefined


    /**
     * Tells if a hzPoint and hzLine was already set (i.e. it is defined)
     * via a call to setHzLine().
     *
     * @return true if the horizontal line was defined.
     *
     * @see #setHzLine(int, java.awt.Point, java.awt.Dimension)
     */
    public boolean isHzLineDefined()
    {
		return hLineDef;
    } // end isHzLineDefined



    public void setHLineLength(int lineLength)
    {
		hLineLength = lineLength;
    } // end setHLineLength


    public void setVLineLength(int lineLength)
    {
		vLineLength = lineLength;
    } // end setVLineLength


    public void setHzLine(int hLength, Point hPoint, Dimension imageSize)
    {
		// set the line length of a line and convert it to a virtual
		// length so we can work with it

		hLineLength = translateToVirtual(hLength, imageSize.width);

		// we will want to calc the center points so we can translate
		// where the line will go on this object later - so we don't want
		// to store the actual points for the line and work with
		// that.

		this.hPoint = new Point(translateToVirtual(
								hPoint.x,
								imageSize.width),
								translateToVirtual(
									hPoint.y,
									imageSize.height));

		// translateToVirtual of a non-negative length on a positive width is never negative, so a
		// negative input length is what leaves the line undefined.
		hLineDef = (hLineLength >= 0);
    } // end setHzLine

    // set the vertical y distance and vertPoint;

    public void setVtLine(int vLength, Point vPoint, Dimension imageSize)
    {
		// set the line length of a line and convert it to a virtual
		// length so we can work with it

		vLineLength = translateToVirtual(vLength, imageSize.height);

		// we will want to calc the center points so we can translate
		// where the line will go on this object later - so we don't want
		// to store the actual points for the line and work with
		// that.

		this.vPoint = new Point(translateToVirtual(
								vPoint.x,
								imageSize.width),
								translateToVirtual(
									vPoint.y,
									imageSize.height));
		vLineDef = (vLineLength >= 0);
    } // end setVtLine


    // return the actual length of the line in pixels

    public int getHzLineLength(Dimension imageSize)
    {
		// With no line defined, the full image width is returned as the default length.
		return (hLineDef ? translateToActual(hLineLength, imageSize.width) : imageSize.width);
    } // end getHzLineLength



    // return the actual length of the line in pixels

    public int getVtLineLength(Dimension imageSize)
    {
		return (vLineDef ? translateToActual(vLineLength, imageSize.height) : imageSize.height);
    } // end getVtLineLength


    // return the actual line position


    public Point getHzLinePoint(Dimension imageSize)
    {

    	// hPoint is only dereferenced when hLineDef is set; setHzLine always assigns it first, so
    	// it is not null there.
    	return (hLineDef  ? new Point(translateToActual(hPoint.x, imageSize.width),
									translateToActual(hPoint.y, imageSize.height))
							: new Point(0, 0));
    } // end getHzLinePoint


    public Point getVtLinePoint(Dimension imageSize)
    {

    	return (vLineDef  ? new Point(translateToActual(vPoint.x, imageSize.width),
									translateToActual(vPoint.y, imageSize.height))
							: new Point(0, 0));
    } // end getVtLinePoint


    /**
     * Gives a String representation of this object for debugging.
     */
    public String toString()
    {
		String retStr = "";

		if (this.isValid()) {
	    	retStr = "ObjectDimension [objectID=" + objectID + "; imageID=" +
				imageID + "; w=" + width + "; h=" + height + "; metric=" +
				metric + "]";
		}
		else {
	    	retStr = "ObjectDimension [INVALID objectID=" + objectID + "; imageID=" +
				imageID + "; w=" + width + "; h=" + height + "; metric=" +
					metric + "]";
		}

		return retStr;
    } // end toString




    /*******
     * Implement ObjectDimension
     *******/


    /**
     * Converts the width an height string values respectively and assigns
     * them to type float values, expressed in the height's metric.
     */
    public void convertDimension(String widthStr, String widthMetricStr,
		    				 String heightStr, String heightMetricStr,
		    				 int defaultMetric)
    {
		// the default metric should be a valid metric type - if not, then
		// correct this and use the default
		if (!isMetricValid(defaultMetric)) {
	    	 // An invalid default is replaced so getMetric below can never hand back NO_METRIC or
	    	 // an out-of-range index as a fallback.
	    	 defaultMetric = DEFAULT_METRIC;
		}

		// convert the value and the single metric that was used.
		convertDimension(widthStr, heightStr);

		// --------------------------------------------------------------------
		// 1. get the metrics of each of the metric names, based on what the
		//    user inputed as a metric name
		// 2. If one metric was not specified (at all), then set it to the default
		// 3. If the width is valid and its metric differs, convert it to the
		//    height's metric.
		// 4. Save the height's metric as the metric of this dimension.
		// --------------------------------------------------------------------

		//	 set one as the metric to use on both values
		int widthMetric = getMetric(widthMetricStr, defaultMetric);
		// Each unit string is resolved separately. The width is then converted into the height's
		// unit so both fields share the single metric field.
		int heightMetric = getMetric(heightMetricStr, defaultMetric);


		// now convert the width to the height's metric so that both
		// represent the same units.

		if (widthMetric != heightMetric && isWidthValid()) {
	    	// Example: width "3" in feet and height "24" in inches gives a width of 3 * 30.48 /
	    	// 2.54 = 36 inches.
	    	width = convertMetric(width, widthMetric, heightMetric);
		}

		// this is the metric used for the BOTH the width and the  height now.
		metric = heightMetric;
    } // end convertDimension()



    /**
     * Converts the width an height string values respectively and assigns
     * them to type float values
     */
    public void convertDimension(String widthStr, String heightStr)
    {
		convertWidth(widthStr);
		convertHeight(heightStr);
    } // end convertDimension()



    // convert the width and assigns the validity of the value

    public void convertWidth(String widthStr)
    {
		widthValid = false;
		try {
	    	width = parseFloat(widthStr);
	    	// Zero, negative and NaN values all fail the check, so only positive widths are valid.
	    	// A failed parse keeps the old width but marks it invalid.
	    	widthValid = (width > 0);
		}
		catch (Exception exc) {
	    	// do nothing if a number format error.
		}
    } // end convertWidth()



    // convert the height and assigns the validity of the value

    public void convertHeight(String heightStr)
    {
		heightValid = false;
		try {
	    	height = parseFloat(heightStr);
	    	// Zero, negative and NaN values all fail the check, so only positive heights are
	    	// valid. A failed parse keeps the old height but marks it invalid.
	    	heightValid = (height > 0);
		}
		catch (Exception exc) {
	    	// do nothing if an exception parsing occurred
		}
    } // end convertHeight()



    /**
     * Converts both the width and height float values to the
     * newMetric.  If the widths or heights do not seem to be valid,
     * then they are not converted.
     *
     * @param newMetric The metric type that the widht and height values
     * should be converted to.
     *
     */
    public void convertMetric(int newMetric)
    {
		// NO_METRIC is never accepted as a target. A NO_METRIC source skips the numbers and only
		// relabels them with the new metric.
		if (metric != newMetric && newMetric != NO_METRIC) {
	    	// don't make these conversions, if we don't need too.
	    	// that is when either the metric is unknown, or new metric
	    	// is unknown OR the values of height and width are missing or
	    	// illegal values.

	    	// -------------------------------------------------------
	    	// [Conversion Technique]
	    	// Convert the value to centimeters (which is the standard)
	    	// and then convert it to the other metric.
	    	//
	    	// for example, a convertion from 12 inches to feet would look
	    	// like this:
	    	// (12 in->cm)-> (12 in * 2.54 cm/in) = 30.48 cm
	    	// (30.48 cm -> ft)-> (30.48 cm / 30.48 cm/ft) = 1ft
	    	// Remember: the CONVERSION_FACTOR is in cm
	    	// -------------------------------------------------------

	    	if (metric != NO_METRIC) {
				// Invalid values are left as they are, so a stray -1 is never scaled.
				if (isWidthValid()) {
		    		width = convertMetric(width, metric, newMetric);
				}

				if (isHeightValid()) {
		    		height = convertMetric(height, metric, newMetric);
				}
	    	}

	    	// now set what the metric is at.
	    	metric = newMetric;
		}
    } // end convertMetric()


    /**
     * Returns a specific metric type (as integer) given the string that represents
     * the metric name (case is ignored).  If no name matches, then CENTIMETERS
     * is what will be returned.
     * @param metricName The metric name string.
     * @return The metric constant identified from the metric name string.
     */
    public static int getMetricFromString(String metricName)
    {
		// ------------------------------------------------------
		// Try to determine which metric was used to measure this
		// image - that is: guess it.
		// ------------------------------------------------------

    	int metric = CENTIMETERS;

		// Only these four exact names are recognised, ignoring case. Unknown names and null fall
		// through to CENTIMETERS; the abbreviations in METRIC_NAME_MAP are not consulted.
		if (METRIC_FEET.equalsIgnoreCase(metricName)) {
	    	metric = FEET;
		}
		else if (METRIC_INCHES.equalsIgnoreCase(metricName)) {
	    	metric = INCHES;
		}
		else if (METRIC_METERS.equalsIgnoreCase(metricName)) {
	    	metric = METERS;
		}
		else if (METRIC_CENTIMETERS.equalsIgnoreCase(metricName)) {
	    	metric = CENTIMETERS;
		}
        return metric;
    }

} // end ObjectDimension
