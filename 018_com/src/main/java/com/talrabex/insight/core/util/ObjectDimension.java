/*
 * Holds an object's width and height parsed from text and tagged with a length unit, plus optional
 * horizontal and vertical measuring lines kept in a 0..10000 virtual coordinate space. Static
 * tables shared by all instances map unit names and dimension qualifier words. initMetricNameMap
 * and initDimensionQualifiers fill them, and getMetric, isWidthDimension and isHeightDimension
 * read them, so until the init calls run those lookups return only defaults or false. Instances
 * parse text through convertWidth and convertHeight, which set the validity flags that later unit
 * conversions check. Line geometry is translated between real image pixels and virtual units on
 * the way in and on the way out.
 */
package com.talrabex.insight.core.util;

import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ObjectDimension implements Serializable
{
    static final long serialVersionUID = 1123574693295519930L;

    /**
     * Upper bound of the virtual coordinate space on each axis; translateToVirtual maps any real
     * axis maximum onto this value, whatever the image size.
     */
    public static final int VIRTUAL_MAXIMUM = 10000;

    public static final String METRIC_FEET = "FEET";

    public static final String METRIC_INCHES = "INCHES";

    public static final String METRIC_METERS = "METERS";

    public static final String METRIC_CENTIMETERS = "CENTIMETERS";


    /**
     * Unit codes double as indexes into CONVERSION_FACTORS; isMetricValid accepts only FEET
     * through CENTIMETERS, so NO_METRIC is rejected as a mapped unit.
     */
    public static final int NO_METRIC = 0;

    public static final int FEET = 1;

    public static final int INCHES = 2;

    public static final int METERS = 3;

    public static final int CENTIMETERS = 4;


    public static final int DEFAULT_METRIC = INCHES;


    /**
     * Centimeters per one unit, indexed by the unit codes above; convertMetric multiplies by the
     * source factor and divides by the target, e.g. 12 inches to feet is 12 * 2.54 / 30.48 = 1.0.
     * The array length of 5 also bounds isMetricValid.
     */
    public static final float[] CONVERSION_FACTORS =
        {
            1.0f,       //  NO_METRIC
            30.48f,     //  FEET
            2.54f,      //  INCHES
            100f,       //  METERS
            1.0f,       //  CENTIMETERS
        };


    /**
     * Lowercase unit name to Integer unit code; the map itself is the lock taken by both its
     * writer and its reader.
     */
    protected static final Hashtable METRIC_NAME_MAP  = new Hashtable();
    /**
     * Lowercase qualifier words that name a width or a height; each list is locked on itself while
     * being refilled or searched.
     */
    protected static final List WIDTH_QUALIFIERS  = new Vector();
    protected static final List HEIGHT_QUALIFIERS = new Vector();


    public long objectID;

    public long imageID;

    /**
     * Stay -1 until parsed; a parsed value is kept even when it is zero or negative, so read it
     * together with its validity flag.
     */
    public float width = -1;

    public float height = -1;
    /**
     * Not validated here; the five-argument constructor stores its argument as given.
     */
    public int metric = DEFAULT_METRIC;

    /**
     * True only after the last parse of that dimension produced a number above zero.
     */
    protected boolean widthValid = false;
    protected boolean heightValid = false;


    /**
     * An undefined line covers the entire vertical or horizontal extent of
     * the image.  The point & length values are stored in image virtual
     * coordinates - not the actual image coordinates.
     */
    protected Point   vPoint = null;
    protected Point   hPoint = null;
    protected int     vLineLength = 0;
    protected int     hLineLength = 0;
    /**
     * Set only by setHzLine and setVtLine, when the translated length is zero or more; while
     * false, the getters report the full image extent and the origin.
     */
    protected boolean vLineDef = false;
    protected boolean hLineDef = false;



    /**
     * Raises the debug level and loads a sample name table, which registers each comma-separated
     * name of an entry under that entry's unit code.
     */
    public static void main(String[] args)
    {
        InsightWizardUtils.setDebugLevel(InsightWizardUtils.DEBUG_HIGH);

        initMetricNameMap("feet,ft,f=1;inch,inches:1;meter,m,mtr=3;centimeters,cm,c=4");
    }

    /**
     * Parses entries separated by ';', '/' or '\', each one a comma-separated name list, then '='
     * or ':', then a unit code; e.g. "feet,ft,f=1" maps "feet", "ft" and "f" to FEET. Entries with
     * a missing part, a non-integer code or a code outside 1..4 are skipped. Names are lowercased
     * but not trimmed, existing entries are kept, and a repeated name takes the later code. A null
     * or empty string leaves the map as it is.
     */
    public static void initMetricNameMap(String metricString)
    {
        if (!CoreUtilities.isNonEmpty(metricString))
            return;

        //  tear apart string and init the metric name map
        synchronized (METRIC_NAME_MAP)
        {
            StringTokenizer tokenizer = new StringTokenizer(metricString, ";/\\", false);
            Object value = null;
            Object key = null;

            Object key2 = null;
            Object key3 = null;
            Object key4 = null;

            while (tokenizer.hasMoreTokens())
            {
                String token = tokenizer.nextToken();
                // Parts after the second are ignored, so "a=1=2" still maps "a" to 1.
                StringTokenizer tokenizer2 = new StringTokenizer(token, "=:", false);
                String keyString = null;
                String numberString = null;
                Integer number = null;

                if (tokenizer2.hasMoreTokens())
                {
                    keyString = tokenizer2.nextToken();
                }

                if (tokenizer2.hasMoreTokens())
                {
                    numberString = tokenizer2.nextToken();
                }

                if (!CoreUtilities.isNonEmpty(keyString) || !CoreUtilities.isNonEmpty(numberString))
                    continue;

                try
                {
                    number = new Integer(Integer.parseInt(numberString));
                }
                catch (Exception e)
                {
                    continue;
                }

                //  if valid metric number, add to map with specified name keys
                if (isMetricValid(number.intValue()))
                {
                    StringTokenizer keys = new StringTokenizer(keyString, ",", false);

                    while (keys.hasMoreTokens())
                    {
                        keyString = keys.nextToken().toLowerCase();
                        METRIC_NAME_MAP.put(keyString, number);
                    }
                }
            }
        }
    }

    /**
     * Accepts 1..4 (FEET to CENTIMETERS); NO_METRIC and anything past the table end are rejected.
     */
    public static boolean isMetricValid(int metric)
    {
        return ((metric > NO_METRIC) && (metric < CONVERSION_FACTORS.length));
    }

    /**
     * Looks the name up case-insensitively; a null name, an unknown name or a mapped code that
     * fails isMetricValid all yield metricDefault, which itself is returned unchecked.
     */
    public static int getMetric(String metricName, int metricDefault)
    {
        int realMetric = metricDefault;

        if (metricName != null)
        {
            String key = metricName.toLowerCase();

            synchronized (METRIC_NAME_MAP)
            {
                Integer metric = (Integer) METRIC_NAME_MAP.get(key);

                if (metric != null)
                {
                    realMetric = metric.intValue();

                    if (!isMetricValid(realMetric))
                        realMetric = metricDefault;
                }
            }
        }

        return realMetric;
    }

    /**
     * Each non-empty argument replaces its list with the lowercased tokens split on ';', ',' or
     * ':', e.g. "W,Width;wide" becomes [w, width, wide]; a null or empty argument leaves that list
     * untouched.
     */
    public static void initDimensionQualifiers(String width, String height)
    {
        if (CoreUtilities.isNonEmpty(width))
        {
            synchronized (WIDTH_QUALIFIERS)
            {
                //  reset the width qualifier list, and reinit
                WIDTH_QUALIFIERS.clear();
                width = width.toLowerCase();

                StringTokenizer tokens = new StringTokenizer(width, ";,:", false);

                //  perform a simple one-level parse on the qualifiers - simple token separation, no token
                //  assignments
                while (tokens.hasMoreTokens())
                {
                    WIDTH_QUALIFIERS.add(tokens.nextToken());
                }
            }
        }

        if (CoreUtilities.isNonEmpty(height))
        {
            synchronized (HEIGHT_QUALIFIERS)
            {
                //  reset the height qualifier list, and reinit
                HEIGHT_QUALIFIERS.clear();
                height = height.toLowerCase();

                StringTokenizer tokens = new StringTokenizer(height, ";,:", false);

                //  perform a simple one-level parse on the qualifiers - simple token separation, no token
                //  assignments
                while (tokens.hasMoreTokens())
                {
                    HEIGHT_QUALIFIERS.add(tokens.nextToken());
                }
            }
        }
    }

    /**
     * Case-insensitive membership test against the width list; null or empty input gives false.
     */
    public static boolean isWidthDimension(String qualifier)
    {
        if (CoreUtilities.isNonEmpty(qualifier))
        {
            synchronized (WIDTH_QUALIFIERS)
            {
                qualifier = qualifier.toLowerCase();

                if (WIDTH_QUALIFIERS == null)
                    return false;

                return WIDTH_QUALIFIERS.contains(qualifier);
            }
        }

        return false;
    }

    public static boolean isHeightDimension(String qualifier)
    {
        if (CoreUtilities.isNonEmpty(qualifier))
        {
            synchronized (HEIGHT_QUALIFIERS)
            {
                qualifier = qualifier.toLowerCase();

                if (HEIGHT_QUALIFIERS == null)
                    return false;

                return HEIGHT_QUALIFIERS.contains(qualifier);
            }
        }

        return false;
    }


    /**
     * Codes outside the table fall back to the NO_METRIC factor of 1.0 instead of failing.
     */
    public static float getConversionFactor(int metric)
    {
        if ((metric >= NO_METRIC) && (metric < CONVERSION_FACTORS.length))
            return CONVERSION_FACTORS[metric];
        else
            return CONVERSION_FACTORS[NO_METRIC];
    }

    /**
     * Expects both codes to index CONVERSION_FACTORS; if either is NO_METRIC, the value comes back
     * unchanged. The result is value * from / to, so 2 feet to inches is 2 * 30.48 / 2.54 = 24.
     */
    public static float convertMetric(float value, int fromMetric, int toMetric)
    {
        float metricValue = value;

        if ((fromMetric != NO_METRIC) && (toMetric != NO_METRIC))
        {
            metricValue = metricValue * CONVERSION_FACTORS[fromMetric] / CONVERSION_FACTORS[toMetric];
        }

        return metricValue;
    }

    /**
     * Squares both factors for area units: 1 square foot to square inches is 1 * 30.48^2 / 2.54^2
     * = 144. NO_METRIC on either side returns the value unchanged.
     */
    public static float convertMetricArea(float value, int fromMetric, int toMetric)
    {
        float metricValue = value;

        if ((fromMetric != NO_METRIC) && (toMetric != NO_METRIC))
        {
            metricValue = (float)
                    ((float) (metricValue * Math.pow(CONVERSION_FACTORS[fromMetric], 2)) /
                     Math.pow(CONVERSION_FACTORS[toMetric], 2));
        }

        return metricValue;
    }

    /**
     * Scales a real coordinate into 0..VIRTUAL_MAXIMUM using float math and rounding, e.g. 50 on a
     * 200-pixel axis gives 2500; translateToActual applies the inverse, turning 2500 on a
     * 200-pixel axis back into 50.
     */
    public static int translateToVirtual(int coord, int max)
    {
        return Math.round((float) coord * (float) VIRTUAL_MAXIMUM / (float) max);
    }

    public static int translateToActual(int coord, int max)
    {
        return Math.round((float) coord * (float) max / (float) VIRTUAL_MAXIMUM);
    }

    /**
     * Maps null to an empty string first, so a null input fails with the declared
     * NumberFormatException rather than a NullPointerException.
     */
    public static float parseFloat(String s) throws NumberFormatException
    {
        if (s == null)
            s = "";

        return Float.parseFloat(s);
    }

    /**
     * Same null handling as parseFloat.
     */
    public static double parseDouble(String s) throws NumberFormatException
    {
        if (s == null)
            s = "";

        return Double.parseDouble(s);
    }



    public ObjectDimension() {}

    public ObjectDimension(long aImageID)
    {
        imageID = aImageID;
    }

    /**
     * Stores the metric as given, then parses both strings, which sets width, height and their
     * validity flags.
     */
    public ObjectDimension(long aObjectID, long aImageID,
                           String aWidth, String aHeight, int aMetric)
    {
        objectID = aObjectID;
        imageID = aImageID;
        metric = aMetric;

        convertDimension(aWidth, aHeight);
    }

    /**
     * Copies every field; the line points are new Point objects, so moving a point in the copy
     * does not alter the source.
     */
    public ObjectDimension(ObjectDimension copy)
    {
        objectID = copy.objectID;
        imageID = copy.imageID;

        widthValid = copy.widthValid;
        heightValid = copy.heightValid;

        width = copy.width;
        height = copy.height;

        metric = copy.metric;

        //  the line points stay null until a line is set
        vPoint = (copy.vPoint != null) ? new Point(copy.vPoint) : null;
        hPoint = (copy.hPoint != null) ? new Point(copy.hPoint) : null;
        vLineLength = copy.vLineLength;
        hLineLength = copy.hLineLength;
        vLineDef = copy.vLineDef;
        hLineDef = copy.hLineDef;
    }

    public boolean isValid()
    {
        return (widthValid && heightValid);
    }

    public boolean isWidthValid()
    {
        return widthValid;
    }

    public boolean isHeightValid()
    {
        return heightValid;
    }

    public boolean isVtLineDefined()
    {
        return vLineDef;
    }

    public boolean isHzLineDefined()
    {
        return hLineDef;
    }

    /**
     * Stores the length as given, in virtual units without translation, and leaves hLineDef
     * unchanged; the getters use it only while hLineDef is set.
     */
    public void setHLineLength(int length)
    {
        hLineLength = length;
    }

    public void setVLineLength(int length)
    {
        vLineLength = length;
    }

    /**
     * Converts a real pixel length and start point to virtual units, scaling the length and x by
     * realMaxes.width and y by realMaxes.height; e.g. length 400 on an 800-wide image stores 5000.
     * A negative translated length leaves the line undefined, although the point is still stored.
     */
    public void setHzLine(int realLength, Point realPoint, Dimension realMaxes)
    {
        hLineLength = translateToVirtual(realLength, realMaxes.width);

        hPoint = new Point(translateToVirtual(realPoint.x, realMaxes.width),
                           translateToVirtual(realPoint.y, realMaxes.height));

        hLineDef = (hLineLength >= 0);
    }

    /**
     * Vertical counterpart of setHzLine: the length scales by realMaxes.height instead of the
     * width.
     */
    public void setVtLine(int realLength, Point realPoint, Dimension realMaxes)
    {
        vLineLength = translateToVirtual(realLength, realMaxes.height);

        vPoint = new Point(translateToVirtual(realPoint.x, realMaxes.width),
                           translateToVirtual(realPoint.y, realMaxes.height));

        vLineDef = (vLineLength >= 0);
    }

    /**
     * Maps the stored virtual length back onto the given real size, so 5000 on a 1600-wide image
     * gives 800; an undefined line spans the full width.
     */
    public int getHzLineLength(Dimension realMaxes)
    {
        if (hLineDef)
            return translateToActual(hLineLength, realMaxes.width);
        else
            return realMaxes.width;
    }

    public int getVtLineLength(Dimension realMaxes)
    {
        if (vLineDef)
            return translateToActual(vLineLength, realMaxes.height);
        else
            return realMaxes.height;
    }

    /**
     * Undefined lines start at (0, 0); defined ones translate both stored coordinates back to the
     * given real size.
     */
    public Point getHzLinePoint(Dimension realMaxes)
    {
        if (hLineDef)
            return new Point(translateToActual(hPoint.x, realMaxes.width),
                             translateToActual(hPoint.y, realMaxes.height));
        else
            return new Point(0, 0);
    }

    public Point getVtLinePoint(Dimension realMaxes)
    {
        if (vLineDef)
            return new Point(translateToActual(vPoint.x, realMaxes.width),
                             translateToActual(vPoint.y, realMaxes.height));
        else
            return new Point(0, 0);
    }

    /**
     * Same layout whether valid or not; only the INVALID marker differs.
     */
    public String toString()
    {
        if (isValid())
            return "ObjectDimension [objectID=" + objectID +
                   "; imageID=" + imageID + "; w=" + width +
                   "; h=" + height + "; metric=" + metric + "]";
        else
            return "ObjectDimension [INVALID objectID=" + objectID +
                   "; imageID=" + imageID + "; w=" + width +
                   "; h=" + height + "; metric=" + metric + "]";
    }

    /**
     * @param metricDefault - default metric to use if input metric is invalid
     * @param heightString - value to place in HEIGHT field of internal object
     * @param widthString - value to place in WIDTH field of internal object
     * @param inputMetric - 'referenced metric' for conversion
     */
    public void convertDimension(String widthString, String inputMetric,
                                 String heightString, String outputMetric, int metricDefault)
    {
        // An invalid default is replaced by INCHES before it is used for either name lookup.
        if (!isMetricValid(metricDefault))
            metricDefault = DEFAULT_METRIC;

        //  First, parse the width and height values
        convertDimension(widthString, heightString);

        //  Second, convert the values to the output metric
        int inputInt  = getMetric(inputMetric, metricDefault);
        int outputInt = getMetric(outputMetric, metricDefault);

        // Names resolve through the name table, so unknown or null names fall back to
        // metricDefault; e.g. with "in" mapped to 2 and "ft" to 1, width "24" becomes 24 * 2.54 /
        // 30.48 = 2.0.
        if ((inputInt != outputInt) && isWidthValid())
        {
            width = convertMetric(width, inputInt, outputInt);
        }

        //  this operation only affects the width field...

        // finally, set the final output metric field
        metric = outputInt;
    }

    /**
     * Parses width, then height, independently; a failure in one leaves the other's result intact.
     */
    public void convertDimension(String widthString, String heightString)
    {
        convertWidth(widthString);
        convertHeight(heightString);
    }

    public void convertWidth(String widthString)
    {
        // Cleared first so that any failed parse ends invalid; on a parse exception width keeps
        // its previous value, and a parsed zero, negative or NaN value is stored but stays
        // invalid.
        widthValid = false;

        try
        {
            width = parseFloat(widthString);
            widthValid = (width > 0f);
        }
        catch (Exception noMatterIgnore)
        {
            //  this error exists if the input value isn't a valid float representation - width
            //  invalid - ignore
        }
    }

    public void convertHeight(String heightString)
    {
        // Same rules as convertWidth, applied to height.
        heightValid = false;

        try
        {
            height = parseFloat(heightString);
            heightValid = (height > 0f);
        }
        catch (Exception noMatterIgnore)
        {
            //  this error exists if the input value isn't a valid float representation - height
            //  invalid - ignore
        }
    }

    /**
     * @param newMetric - target metric for conversion
     */
    public void convertMetric(int newMetric)
    {
        //  convert to useful map metric
        if ((metric != newMetric) && (newMetric != NO_METRIC))
        {
            // A target equal to the current unit or NO_METRIC changes nothing. Coming from
            // NO_METRIC there is no factor to scale by, so the values stay as they are and only
            // the unit code changes. Dimensions flagged invalid are left unscaled.
            if (metric != NO_METRIC)
            {
                if (isWidthValid())
                    width = convertMetric(width, metric, newMetric);

                if (isHeightValid())
                    height = convertMetric(height, metric, newMetric);
            }

            //  assign final metric value
            metric = newMetric;
        }
    }

    /**
     * @param stringValue - value to convert to equivalent int representation
     */
    public static int getMetricFromString(String stringValue)
    {
        // Matches the four unit names case-insensitively; null or any other text keeps the initial
        // CENTIMETERS.
        int value = CENTIMETERS;
        if (METRIC_FEET.equalsIgnoreCase(stringValue))
            value = FEET;
        else if (METRIC_INCHES.equalsIgnoreCase(stringValue))
            value = INCHES;
        else if (METRIC_METERS.equalsIgnoreCase(stringValue))
            value = METERS;
        else if (METRIC_CENTIMETERS.equalsIgnoreCase(stringValue))
            value = CENTIMETERS;

        return value;
    }
}
