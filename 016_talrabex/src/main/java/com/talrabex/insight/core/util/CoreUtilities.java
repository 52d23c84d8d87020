package com.talrabex.insight.core.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class CoreUtilities implements CoreConstants
{
	public static final int DEBUG_HIGH = 5;
	public static final int DEBUG_MEDIUM = 4;
	public static final int DEBUG_INFO = 3;
	public static final int DEBUG_WARNING = 2;
	public static final int DEBUG_ERROR = 1;
	public static final int DEBUG_OFF = 0;

	public static int DEBUG_LEVEL = DEBUG_MEDIUM;
	public static final int DEFAULT_DEBUG_LEVEL = DEBUG_MEDIUM;

	public static final String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.S";

	// Constants for custom component layout.
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	// Date formatting options.
	public static final int DEFAULT_FORMAT = 0;
	public static final int FUZZY_DATE_FORMAT = 1;
	public static final int UTC_DATE_FORMAT = 2;
	public static final int UTC_DATE_FORMAT_Z = 3;

	// File constants.
	public static final String DOT = ".";

	public static final String SID_URL_MARKER = "/uffff";
	public static final String JP2_URL_MARKER = "/uffff";
	public static final char LAST_UNICODE_CHAR = (char) 65535;

	public static final char[] INVALID_DIRECTORY_CHARS = new char[] {'/', '\\', ':', '*', '?', '\"', '<', '>', '|'};
	public static final char[] INVALID_EMAIL_CHARS = new char[] { '!', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '~', '`', '?', '/', '{', '}',
																  '>', '<', ',', '\\', ' ' };
	// Stream handling
	public static final int BUFFER_SIZE = 32768; // 32k buffer

	// File path options.
	public static final int NO_PATH_INFO = 0;
	public static final int FULL_PATH_INFO = 1;
	public static final int RELATIVE_PATH_INFO = 2;
	public static final int SUB_RELATIVE_PATH_INFO = 3;

	// Define some commonly used constants.
	public static final Object[] NULL_OBJECT_ARRAY = new Object[0];
	public static final String[] NULL_STRING_ARRAY = new String[0];

	public static final String TRIPLET_SEPARATOR = "-";

	// Store user directories.
	private static String userDir = System.getProperty("user.dir");
	private static String userHomeDir = System.getProperty("user.home");
	public static final String javaUserHomeDir = System.getProperty("user.home");
	private static String tmpDir = System.getProperty("java.io.tmpdir");
	public static final String javaTmpDir = System.getProperty("java.io.tmpdir");

	public static final Hashtable iconTable = new Hashtable();

	// Implement the callback used to resolve insight macros.
	protected static MacroResolver resolver = null;

	// For identifying supported file types
	protected static Set imageFileTypes = new HashSet();
	protected static Set videoFileTypes = new HashSet();
	protected static Set audioFileTypes = new HashSet();

	// Characters and replacements for encoding/decoding within PCDATA.
	public static final char[] badPCDataChars = {'<', '>', '&', '\'', '"'};
	public static final String[] pCDataReplacements = {"&lt;", "&gt;", "&amp;", "&apos;", "&quot;"};

	// Characters and replacements for encoding/decoding within AttValues.
	public static final char[] badAttValueChars = {'<', '&', '\'', '"'};
	public static final String[] attValueReplacements = {"&lt;", "&amp;", "&apos;", "&quot;"};

	// Characters and ranges allowed for UTF-8/16 XML text.
	public static final char[] uTFXMLChars = {0x9, 0xA, 0xD};
	public static final char[][] uTFXMLRanges = new char[2][2];
	static
	{
		uTFXMLRanges[0][0] = 0x20;
		uTFXMLRanges[0][1] = 0xD7FF;
		uTFXMLRanges[1][0] = 0xE000;
		uTFXMLRanges[1][1] = 0xFFFD;
	}

	// String to replace invalid characters.  If this String is null, no replacement will be made.
	private static String invalidXMLReplacement = "?";

	static
	{
		// Extensions are stored with a leading '.' to match what the isFileType checks take from
		// file names. They must already be in lower case, because the lookup lowers only the file
		// name.
		for (int i = 0; i < SUPPORTED_FILE_TYPES.length; i++)
			imageFileTypes.add('.' + SUPPORTED_FILE_TYPES[i]);

		for (int i = 0; i < SUPPORTED_FILE_TYPES_AUDIO_ONLY.length; i++)
			audioFileTypes.add('.' + SUPPORTED_FILE_TYPES_AUDIO_ONLY[i]);

		for (int i = 0; i < SUPPORTED_FILE_TYPES_VIDEO_ONLY.length; i++)
			videoFileTypes.add('.' + SUPPORTED_FILE_TYPES_VIDEO_ONLY[i]);
	}

	/**
	 * Construct a triplet text.  This method first encodes out each element then places the "-" between the three elements
	 * in the triplet.
	 *
	 * @param namespace The namespace of the triplet.
	 * @param typeCode The typeCode of the triplet.
	 * @param objectId The objectId of the triplet.
	 * @return String a properly encoded, seperated triplet string.
	 */
	public static String constructTripletText(String namespace, String typeCode, String objectId)
	{
		try
		{
			// Each part is URL-encoded, which turns '-' into nothing special but does escape other
			// reserved characters, so the separator can only be recovered when the parts contain
			// no '-'.
			return URLEncoder.encode(namespace, "UTF-8") + TRIPLET_SEPARATOR + URLEncoder.encode(typeCode, "UTF-8") + TRIPLET_SEPARATOR + URLEncoder.encode(objectId, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return namespace + TRIPLET_SEPARATOR + typeCode + TRIPLET_SEPARATOR + objectId;
		}
	}

	public static MacroResolver getResolver()
	{
		return resolver;
	}

	/**
	 * Allow setting the macro resolver used to resolve $ references in other methods here.
	 */
	public static void setResolver(MacroResolver _resolver)
	{
		resolver = _resolver;
	}

	/**
	 * Constructs the dimensions to which an image should be scaled so as to fit into
	 * the max height and width.
	 *
	 * This will return the scaled Dimension while keeping the aspect ratio correct by scaling to the
	 * shortest (height or width) first and then determining the new size of the "longest" side.
	 *
	 * @param imageWidth int - the actual width of the image to scale
	 * @param imageHeight int - the actual height of the image to scale
	 * @param maxWidth int - the maximum width to scale to
	 * @param maxHeight int - the maximum height to scale to
	 *
	 * @return java.awt.Dimension - the dimensions to scale the image to
	 */
	public static Dimension getScaleDimension(int imageWidth, int imageHeight, int maxWidth, int maxHeight)
	{
		return getScaleDimension(new Dimension(imageWidth, imageHeight),
								 new Dimension(maxWidth, maxHeight ));
	}

	/**
	 * Constructs the dimensions to which an image should be scaled so as to fit into
	 * the max height and width.
	 *
	 * This will return the scaled Dimension while keeping the aspect ratio correct by scaling to the
	 * shortest (height or width) first and then determining the new size of the "longest" side.
	 *
	 * @param imageBounds java.awt.Dimension - the actual width of the image to scale
	 * @param maxBounds java.awt.Dimension - the maximum width and height to scale to
	 *
	 * @return java.awt.Dimension - the dimensions to scale the image to
	 */
	public static Dimension getScaleDimension(Dimension imageBounds, Dimension maxBounds)
	{
		Dimension scale = null;

		if (imageBounds != null)
		{
			scale = new Dimension(imageBounds);

			// An image that already fits is never enlarged; a copy of its own size is returned. A
			// zero max height or image height makes the ratio division produce infinity or NaN
			// instead of throwing.
			if ( (maxBounds != null) && (imageBounds.width > maxBounds.width || imageBounds.height > maxBounds.height) )
			{
				// The ratios are compared to decide which side limits the scale. With image
				// 400x200 and max 100x100, 1.0 > 2.0 is false, so the width is scaled: 100x50.
				if ((double)maxBounds.width / maxBounds.height > (double)imageBounds.width / imageBounds.height)
				{
					// Scale by height
					scale.height = maxBounds.height;
					// Casting to int truncates, so the computed side can come out one pixel short,
					// for example 99.9 becomes 99.
					scale.width = (int)( (float)imageBounds.width * ((float)scale.height / (float)imageBounds.height) );
				}
				else
				{
					// Scale by width
					scale.width = maxBounds.width;
					scale.height = (int)( (float)imageBounds.height * ((float)scale.width / (float)imageBounds.width) );
				}
			}
		}

		return scale;
	}


	/**
	 * Formats a collection definition string key from the collectionName, collectionType,
	 * and namespace
	 *
	 * @return A String representation of the collection definition key.
	 */
	public static String formatCollectionKey(String collectionName, String collectionType, String namespace)
	{
		String keyString = collectionName + "::" + namespace + "::" + collectionType;

		// When all three parts are empty, the key would be just the two "::" separators, so the
		// empty string is used instead.
		if (keyString.equals("::::"))
			keyString = "";

		return keyString;
	}

	/**
	 * Formats a long representing time in milliseconds in string format using the default
	 * format (yyyy-mm-dd).
	 *
	 * @param date Long time in milliseconds since January 1 1970 00:00:00.000 GMT(Gregorian)
	 * @return String date in the default format.
	 */
	public static String formatDate(long date)
	{
		return formatDate(date, DEFAULT_FORMAT);
	}

	/**
	 * Formats a long representing time in milliseconds in string format accoring to the dateForMat specifier passed in.
	 *
	 * @param date Long time in milliseconds since January 1 1970 00:00:00.000.
	 * @param dateFormat The type of format desired for this date.  Current options include
	 *                      DEFAULT_FORMAT - returns yyyy-mm-dd
	 *                      FUZZY_DATE_FORMAT - returns the locale's medium date format
	 *                      UTC_DATE_FORMAT - returns yyyy-mm-ddThh:mm:ss
	 *                      UTC_DATE_FORMAT_Z - converts to GMT, returns yyyy-mm-ddThh:mm:ssZ
	 *
	 * @return String date/time in the requested format.
	 */
	public static String formatDate(long date, int dateFormat)
	{
		String dateString = "";

		// Special use formating.
		if (dateFormat == FUZZY_DATE_FORMAT)
			dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(date));

		// Regular standard format.
		else
		{
			// Get a calendar.
			Calendar calendar = Calendar.getInstance();

			// Convert to proper time zone.
			if (dateFormat == UTC_DATE_FORMAT_Z)
			{
				// First, make the date gm (no offset).
				// The offset already includes daylight savings time.
				date -= calendar.getTimeZone().getOffset(date);
			}

			// Construct date string.
			calendar.setTime(new Date(date));
			int year = calendar.get(Calendar.YEAR);
			// Calendar months start at 0, so January reads as 0 and must become 1.
			int month = calendar.get(Calendar.MONTH) + 1; // NOTE: add one since months are zero based!
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			dateString = year + "-" +  zeroPad(month, 2) + "-" + zeroPad(day, 2);

			if (dateFormat == UTC_DATE_FORMAT)
				dateString += "T" + zeroPad(hour, 2) + ":" + zeroPad(minute, 2) + ":" + zeroPad(second, 2);
			else if (dateFormat == UTC_DATE_FORMAT_Z)
				dateString += "T" + zeroPad(hour, 2) + ":" + zeroPad(minute, 2) + ":" + zeroPad(second, 2) + "Z";
		}

		return dateString;
	}

	/**
	 * Formats a date in the UTC date format.
	 *
	 * @param date The date that this utc date should be formatted to.
	 * @return A String representation of the date in the following format, "yyyy-MM-ddThh:mm:ss"
	 */
	public static String formatUTCDate(long date)
	{
		return formatDate(date, UTC_DATE_FORMAT);
	}

	/**
	 * This method will return a properly formatted UTCDate. (ISO8601 format)
	 *	[yyyy-MM-ddThh:mm:ssZ]
	 *
	 *	@param date - corresponds to the date in long format of the date the user wishes to convert.
	 *	@return String - representing the converted date.
	 */
	public static String formatUTCDateZ(long date)
	{
		return formatDate(date, UTC_DATE_FORMAT_Z);
	}

	/**
	 * This util returns a time string in the form hours:minutes:seconds from the number
	 * of seconds.
	 *
	 * @param seconds The total number of seconds
	 * @return The time string
	 */
	public static String getTimeStringFromSeconds(int seconds)
	{
		// For 3725 seconds: 1 hour, 125 seconds left, 2 minutes, 5 seconds, giving "01:02:05".
		// Hours beyond 99 are not cut short.
		int hours = seconds / 3600;
		int secondsLessHours = seconds % 3600;
		int minutes = secondsLessHours / 60;
		int secondsLessMinutes = secondsLessHours % 60;
		int remainingSeconds = secondsLessMinutes;

		return zeroPad(hours, 2) + ":" + zeroPad(minutes, 2) + ":" + zeroPad(remainingSeconds, 2);
	}

	/**
	 * Pads the specified int with leading zeros to the given length.
	 *
	 * @param value The int which should be padded
	 * @param decimalPlaces The total number of decimal places padded
	 * @return the padded int in the supplied String form.
	 */
	public static String zeroPad(int value, int decimalPlaces)
	{
		return characterPad(value + "", '0', decimalPlaces);
	}

	/**
	 * Pads the specified string on the left with the supplied character.
	 *
	 * @param value The string which should be padded
	 * @param padChar The character used for padding
	 * @param totalLength The total length of the padded result
	 * @return the padded String.
	 */
	public static String characterPad(String value, char padChar, int totalLength)
	{
		StringBuffer padded = new StringBuffer(totalLength);

		padded.append(value);
		// A value that is already longer than totalLength is returned unchanged, never truncated.
		while(padded.length() < totalLength)
			padded.insert(0, padChar);

		return padded.toString();
	}

	/**
	 * Makes the first character of this string uppercase and the rest lowercase.
	 *
	 * @param inputString The string to capitalize.
	 * @return The string with the first character capitalized.
	 */
	public static String capitalizeFirstChar(String inputString)
	{
		String capitalized = inputString;

		if (CoreUtilities.isNonEmpty(capitalized))
			capitalized = Character.toUpperCase(capitalized.charAt(0)) +
									  capitalized.substring(1).toLowerCase();

		return capitalized;
	}

	/**
	 * This method will determine if the character is an ascii character,
	 * that is, a char from 0 to 127.
	 *
	 * @return true if the character is an ascii character, false if not.
	 */
	public static boolean isAsciiCharacter(char charToTest)
	{
		return (charToTest >= (char) 0 && charToTest <= (char) 127);
	}

	public static final boolean isNumber(String toCheck)
	{
		try
		{
			Integer.parseInt(toCheck);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * For converting those nasty "non-ascii" characters to a form that can be used safely in file names
	 * and url's.
	 * This method will essentially replace all non-ascii and control characters with a string in the format
	 * "uXXXX" where XXXX is the hex value of the char.  These are preceded by a "-" unless they
	 * start the string.
	 *
	 * @param inputString the String we wish to filter
	 * @return String the filtered, "cleaned" string
	 */
	public static String convertNonAsciiCharacters(String inputString)
	{
		StringBuffer cleaned = new StringBuffer(inputString == null ? 0:inputString.length());
		char currChar;

		if (inputString != null)
		{
			// Loop through the input string.
			for (int i = 0; i < inputString.length(); i++)
			{
				currChar = inputString.charAt(i);

				if (isAsciiCharacter(currChar) && !Character.isISOControl(currChar))
					cleaned.append(currChar);
				else
				{
					// Only the first character goes without a dash, even when it was a plain
					// character. For example, "é" at index 0 becomes "ue9".
					if (i > 0)
						cleaned.append('-');

					// The hex digits are not zero-padded, so the result can have 1 to 4 digits.
					cleaned.append("u" + Integer.toHexString(currChar));
				}
			}
		}

		return cleaned.toString();
	}

	/**
	 * This method will return a properly formatted filename of the input filename.
	 * Each illegal character in each filename type is replaced by a '-'
	 *
	 * @param filename the filename to convert.
	 * @return String - the proper filename String.
	 */
	public static String cleanFilename(String filename)
	{
		return cleanFilename(filename, false, -1);
	}

	/**
	 * This method will return a properly formatted filename of the input filename.
	 * Each illegal character in each filename type is replaced by a '-'
	 *
	 * @param filename the filename to convert.
	 * @param replaceSpaces whether to replace space characters with '-'
	 *
	 * @return String - the proper filename String.
	 */
	public static String cleanFilename(String filename, boolean replaceSpaces)
	{
		return cleanFilename(filename, replaceSpaces, -1);
	}

	/**
	 * This method will return a properly formatted filename of the input filename.
	 * Each illegal character in each filename type is replaced by a '-'
	 *
	 * @param filename the filename to convert.
	 * @param replaceSpaces whether to replace space characters with '-'
	 * @param maxLength the max length of the string to return
	 *
	 * @return String - the proper filename String.
	 */
	public static String cleanFilename(String filename, boolean replaceSpaces, int maxLength)
	{
		String cleansed = filename;
		if (CoreUtilities.isNonEmpty(filename))
		{
			// Convert any illegal chars to a proper replacement char.
			cleansed = new String(filename);
			for (int i = 0; CoreUtilities.INVALID_DIRECTORY_CHARS != null && i < CoreUtilities.INVALID_DIRECTORY_CHARS.length; i++)
				cleansed = cleansed.replace(CoreUtilities.INVALID_DIRECTORY_CHARS[i], '-');

			// Replace spaces with the '-' char.
			if (replaceSpaces)
				cleansed = cleansed.replace(' ', '-');

			// Truncate if so designated.
			if (maxLength > -1 && cleansed.length() > maxLength)
				cleansed = cleansed.substring(0, maxLength);
		}

		return cleansed;
	}



	/**
	 * Truncates a String to the supplied length
	 *
	 * @param value The string to be truncated
	 * @param length The length of the String
	 * @return the truncated string.
	 */
	public static String truncate(String value, int length)
	{
		String truncated = value;

		// Return immediately if thiswill be ridiculous...no sense penalizing the client.
		if (length < 0)
			return truncated;

		if (truncated != null && truncated.length() > length)
			truncated = truncated.substring(0, length);

		return truncated;
	}

	/**
	 * Truncates a String to the supplied length which includes the length of the elipses to
	 * be added.
	 *
	 * @param value The string to be truncated
	 * @param length The length of the String
	 * @return the truncated string.
	 */
	public static String truncateWithElipsis(String value, int length)
	{
		String truncated = value;

		// Return immediately if this will be ridiculous...no sense penalizing the client.
		if (length < 0)
			return truncated;

		// If the length is less than 3 characters, return only part of the elipsis.
		if ("...".length() > length)
			return "...".substring(0, length);

		if (truncated != null && truncated.length() > length)
			truncated = truncated.substring(0, length - "...".length()) + "...";

		return truncated;
	}

	public static int tryCatchParseInt(String intToParse)
	{
		return tryCatchParseInt(intToParse, 0);
	}

	/**
	 * Parses a String which should contain a int.  Unfortunately works on the
	 * assumption that the input String is a valid int.  If it is not the
	 * supplied int is returned.
	 *
	 * @param intToParse The String to be parsed
	 * @param defaultVal The int to be supplied if the given String is not a valid
	 * @return the parsed int or the default value if the String isn't a valid int
	 */
	public static int tryCatchParseInt(String intToParse, int defaultVal)
	{
		int parsed = defaultVal;

		try
		{
			parsed = Integer.parseInt(intToParse);
		}
		catch (NumberFormatException e)
		{
			logInfo("tryCatchParseInt - Parameter did not parse.");
		}

		return parsed;
	}


	public static long tryCatchParseLong(String longToParse)
	{
		return tryCatchParseLong(longToParse, 0);
	}


	/**
	 * Parses a String which should contain a long.  Unfortunately works on the
	 * assumption that the input String is a valid long.  If it is not the
	 * supplied long is returned.
	 *
	 * @param longToParse The String to be parsed
	 * @param defaultVal The long to be supplied if the given String is not a valid
	 * @return the parsed long or the default value if the String isn't a valid long
	 */
	public static long tryCatchParseLong(String longToParse, long defaultVal)
	{
		long parsed = defaultVal;

		try
		{
			parsed = Long.parseLong(longToParse);
		}
		catch (NumberFormatException e)
		{
			logInfo("tryCatchParseLong - Parameter did not parse.");
		}

		return parsed;
	}


	/**
	 * Extracts information from a given Throwable or Error to a String that contains the
	 * relevant information from that Throwable or Error object.
	 *
	 * Note that a java.lang.Error takes advantage of the polymorphism of this
	 * static method so that you should never have to do a cast in building your
	 * catch blocks.
	 *
	 * @param t The Throwable or Error object that has the stack trace from which
	 *			the information must be extracted
	 * @return The String that contains the relevant stack trace information
	 */
	public static String convertStackTraceToString(Throwable t)
	{
		// NOTE: This functionality is duplicated in getStackTrace().
		return getStackTrace(t);
	}

	/**
	 * Gets a stacktrace for the current position in the application.
	 *
	 * @return The stack trace.
	 */
	public static String getStackTrace()
	{
		Throwable thisThrowable = new Throwable();
		return getStackTrace(thisThrowable);
	}

	/**
	 * Extracts information from a given Throwable or Error to a String that contains the
	 * relevant information from that Throwable or Error object.
	 *
	 * Note that a java.lang.Error takes advantage of the polymorphism of this
	 * static method so that you should never have to do a cast in building your
	 * catch blocks.
	 *
	 * @param t The Throwable or Error object that has the stack trace from which
	 *			the information must be extracted
	 * @return The String that contains the relevant stack trace information
	 */
	public static String getStackTrace(Throwable t)
	{
		String stackTrace = "";

        if (t != null)
        {
	        // Set up a StringWriter so that we can make use of the convenient
	        // methods in the Throwable/Error class.
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);

			// All of the chained exception info is printed to the writer.
			t.printStackTrace(printWriter);

			// The detail information is extracted to the given String.
			stackTrace = stringWriter.toString();
        }

		return stackTrace;
	}


	/**
	 * This method will return a properly formatted rectangle as a clean String "strippedRect":
	 * (x, y, width, height) => "x-y-width-height"
	 *
	 * @param rect The rectangle to be converted
	 * @return A properly formatted String representing strippedRect taken from rect coordinates input
	 */
	public static String convertRectToCleanString(Rectangle rect)
	{
		String cleanedRect = "";

		if (rect != null)
			cleanedRect += rect.x + "-" + rect.y + "-" + rect.width + "-" + rect.height;

		return cleanedRect;
	}

	/**
	 * This util method will parse through a list of objects and produce a
	 * string containing a toString() of each of the objects seperated by a ", "
	 * and no "," for the last one.
	 *
	 * @param objectsToStringList An iterator for a list of objects.
	 * @return The String representation of this list.
	 */
	public static String getListString(Iterator objectsToStringList)
	{
		StringBuffer result = new StringBuffer();

		while (objectsToStringList != null && objectsToStringList.hasNext())
		{
			// The second and subsequent item in the result get a separator.
			if (result.length() > 0)
				result.append(", ");

			result.append(objectsToStringList.next().toString());
		}

		// The result is interned, so identical list texts share one String.
		return result.toString().intern();
	}

	/**
	 * This util method will parse through a list of objects and produce a
	 * string containing a toString() of each of the objects seperated by a ", "
	 * and no "," for the last one.
	 *
	 * @param objectsToStringList A list of objects.
	 * @return The String representation of this list.
	 */
	public static String getListString(List objectsToStringList)
	{
		StringBuffer result = new StringBuffer();

		for (int i = 0; objectsToStringList != null && i < objectsToStringList.size(); i++)
		{
			// The second and subsequent item in the result get a separator.
			if (result.length() > 0)
				result.append(", ");

			result.append(objectsToStringList.get(i).toString());
		}

		return result.toString().intern();
	}

	public static String getUniqueListString(List objectsToStringList)
	{
		StringBuffer result = new StringBuffer();
		Hashtable itemsFound = new Hashtable();

		for (int i = 0; objectsToStringList != null && i < objectsToStringList.size(); i++)
		{
			// Duplicates are detected by toString text, and the first one found keeps its place in
			// the order.
			if (itemsFound.containsKey(objectsToStringList.get(i).toString()))
				continue;

			// The second and subsequent item in the result get a separator.
			if (result.length() > 0)
				result.append(", ");

			result.append(objectsToStringList.get(i).toString());
			itemsFound.put(objectsToStringList.get(i).toString(), "");
		}

		return result.toString().intern();
	}

	/**
	 * This util method will parse through a list of objects and produce a
	 * string containing a toString() of each of the unique objects seperated by a ", "
	 * and no "," for the last one.
	 *
	 * @param objectsToStringList An iterator for a list of objects.
	 * @return The String representation of this list.
	 */
	public static String getUniqueListString(Iterator objectsToStringList)
	{
		StringBuffer result = new StringBuffer();
		Hashtable itemsFound = new Hashtable();

		for (int i = 0; objectsToStringList != null && objectsToStringList.hasNext(); i++)
		{
			String item = objectsToStringList.next().toString();

			if (itemsFound.containsKey(item))
				continue;

			// The second and subsequent item in the result get a separator.
			if (result.length() > 0)
				result.append(", ");

			result.append(item);
			itemsFound.put(item, "");
		}

		return result.toString().intern();
	}

	/**
	 * Given a string, return a list of tokens based on a default delimiter set.
	 *
	 * @param tokenSrc - the string to tokenize.
	 * @return List of token Strings
	 */
	public static List getTokenizedList(String tokenSrc)
	{
		return getTokenizedList(tokenSrc, " \t\n\r\f");
	}


	/**
	 * Given a String and a second String of delimiters, return a list of tokens
	 *
	 * @param tokenSrc - the string to tokenize.
	 * @param delimiters - the string of delimiters separating the tokens.
	 * @return List of token Strings
	 */
	public static List getTokenizedList(String tokenSrc, String delimiters)
	{
		List tokenList = new Vector(0);

		StringTokenizer tokenizer = new StringTokenizer(tokenSrc, delimiters);
		while (tokenizer.hasMoreTokens())
			tokenList.add(tokenizer.nextToken());

		return tokenList;
	}


	/**
	 *
	 * Validates the format of the passed in emailed address.
	 *
	 * An Email is a string in the form:
	 * [mailbox-name]@domain where mailbox-name can be in
	 * two forms, [domain-name] or a string in the form:
	 * [local-part]. So a valid email test for either:
	 *
	 * address:@[sub-domain][.(sub-domain)]
	 * OR
	 * [address]@[sub-domain][.(sub-domain)]
	 *
	 *
	 * [local-part]: This part is a word reported from the local host
	 * or case-sensitive list of words reported from the local host. RFC
	 * 822 notes that "upper and lower case of alphabetic characters are
	 * NOT distinguished."
	 *
	 * [domain-name]: A geographical analog to postal addressing of next
	 * highest domain. Domain names are made up of Levels: Top, Primary,
	 * and Sub.
	 *
	 *
	 * This method is quite rough, and only attempts to do basic verfication.
	 *
	 * @param email email address
	 * @return boolean true if the email address is potentially valid.
	 */
	public static boolean isValidEmailAddress(String email)
	{
		// Return false on null input.
		if ( (email != null) && ! (email.trim().equals("")) )
		{
			try
			{
				// There always needs to be an '@', but only in one place after the start.
				int firstAtIndex = email.indexOf("@");
				if (firstAtIndex <= 0)
					return false;
				else if (email.indexOf("@", firstAtIndex + 1) != -1)
					return false;

				// Look for forbidden or invalid characters.
				for (int i = 0; i < INVALID_EMAIL_CHARS.length; i++)
				{
					if (email.indexOf(INVALID_EMAIL_CHARS[i]) >= 0)
						return false;
				}

				// Deal with possible domain literals.
				int domainLiteralStart = email.indexOf('[', firstAtIndex);
				int domainLiteralEnd = -1;

				if (domainLiteralStart != -1)
				{

					domainLiteralEnd = email.indexOf(']', domainLiteralStart);
					if (domainLiteralEnd == -1)
					{
						// This appears to be a domain literal, thus adhere
						// to the syntax of that spec instead.
						return false;
					}
				}

				// This will work for either a regular email or a domain literal.
				int start = (domainLiteralStart == -1) ? firstAtIndex : domainLiteralStart;


				// Verify top level domain (the part after the last '.').
				int lastDotIndex = email.lastIndexOf(".");
				if (lastDotIndex == -1)
					return false;

				String tldString = email.substring(lastDotIndex + 1,
												   ((domainLiteralEnd == -1) ? email.length() : domainLiteralEnd));

				int tldStringLength = tldString.length();
				if (tldStringLength < 1)
					return false;

				// A top-level domain that starts with a digit is treated as the last octet of an
				// IP address, up to 3 characters long. Otherwise it must be 2 or 3 characters
				// long.
				if (isNumber(tldString.substring(0, 1)))
				{
					// This appears to be an ip address in a domain literal.
					if (tldStringLength > 3)
						return false;
				}
				else
				{
					// This appears to be a sub domain.
					// Top level domains are accepted at 2 or 3 chars long.
					if (tldStringLength < 2 || tldStringLength > 3)
						return false;
				}
			}
			// An index exception indicates that an unexpected string was used for email,
			// thus an invalid email.
			catch (StringIndexOutOfBoundsException ste)
			{
				return false;
			}

			// If no exception was thrown, then this is probably a good email address.
			return true;
		}

		// If the given string is null or empty return false.
		return false;
	}

	/**
	 * This method uses serialization to create a deep copy of the passed in Object.
	 *
	 * @param obj the object to copy.
	 * @return Object the copy of obj, or null if the copy failed.
	 */
	public static Object deepCopy(Object obj)
	{
		Object copy = null;

		try
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(obj);
			objectOutputStream.flush();

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			// Everything reachable from obj must be Serializable. A failure is logged and null is
			// returned, the same result as copying null.
			copy = (Object) objectInputStream.readObject();
		}
		catch (Exception e)
		{
			logError("Exception in deepCopy(): " + e);
		}

		return copy;
	}

	/**
	 * Get the serialized size of the given object.
	 *
	 * @param obj the object to get the size of.
	 * @return long - the size of the object
	 */
	public static long sizeOf(Object obj)
	{
		try
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(obj);
			objectOutputStream.flush();

			return byteArrayOutputStream.toByteArray().length;
		}
		catch (Exception e)
		{
			logException("Exception in deepCopy(): ", e);
			return 0;
		}
	}

   /**
	* Returns the contents of the given array as a Vector that contains the same
	* objects in the same order.
	*
	* There are two notable differences between a Vector and an array:
	*	- Arrays contain a fixed number of elements whereas a Vector can be
	*	  made to grow or shrink dynamically.
	*	- Arrays can contain all data types, in particular, arrays can contain
	*	  other arrays, which is not the case with Vector objects since they
	*	  are restricted strictly to subclasses of the Object class.
	*
	* @param array The array to be expressed as a Vector
	* @return The Vector that supplies the contents of the given array
	*/
	public static Vector toVector(Object[] array)
	{
		Vector listVector = null;

		if (array == null)
			listVector = new Vector(0);
		else
		{
			listVector = new Vector(array.length);
			for(int i = 0; i < array.length; i++)
				listVector.addElement(array[i]);
		}

		return listVector;
	}


	/**
	 * Determines if the given 2 Strings match, ignoring the case.  This method has protection
	 * from null pointer exceptions in such a way that 2 null Strings are considered "matching".
	 *
	 * String A         String B         Return Status
	 * ========         ========         ==============
	 * "Hello"          "hello"          true
	 * "hello"          "Hello"          true
	 * "hello"          "bye-bye"        false
	 * null             String object    false
	 * String object    null             false
	 * null             null             true
	 *
	 * @param s The string which this method compares to the given s2.
	 * @param s2 The string to be compared by this method against the given s.
	 * @return true if the given 2 Strings has the same case-insensitive contents.
	 */
	public static boolean stringsMatchIgnoreCase(String s, String s2)
	{
		if(s == null && s2 == null)
			return true;
		else if(s == null || s2 == null)
			return false;
		else
			return s.equalsIgnoreCase(s2);
	}

	/**
	 * Convert the given date into an numerical long using the "yyyy-MM-dd HH:mm:ss.S"
	 * format.
	 *
	 * @param stringDate the date string to convert.
	 * @return long value of stringDate.
	 */
	public static long numeralizeDate(String stringDate)
			throws ParseException
	{
		return numeralizeDate(stringDate, DEFAULT_DATE_FORMAT_STRING);
	}

	/**
	 * Convert the given date into an numerical long.
	 *
	 * @param stringDate the date string to convert.
	 * @param dateFormat the format of the date.
	 * @return long value of stringDate.
	 */
	public static long numeralizeDate(String stringDate, String dateFormat)
			throws ParseException
	{
		long date = 0;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		date = simpleDateFormat.parse(stringDate).getTime();

		return date;
	}

	/**
	* Return 1st index of a substring in a String, but inserts a boolean flag to return case
	* insensitive results, unlike the public int indexOf(String str) method.
	*
	* @param superString The String whose contents may contain the given substring.
	* @param substring The substring which should exist somewhere inside the given superString
	* @return int representing first index of substring specified in parent String or -1 for not found
	*/
	public static int indexOf(String superString, String substring)
	{
		return indexOf(superString, substring, 0, true);
	}

	/**
	* Return 1st index of a substring in a String, but inserts a boolean flag to return case
	* insensitive results, unlike the public int indexOf(String str) method.
	*
	* @param superString The String whose contents may contain the given substring.
	* @param substring The substring which should exist somewhere inside the given superString
	* @param ignoreCase Case will be ignored in searching for the substring if true
	* @return int representing first index of substring specified in parent String or -1 for not found
	*/
	public static int indexOf(String superString, String substring, boolean ignoreCase)
	{
		return indexOf(superString, substring, 0, ignoreCase);
	}


	/**
	* Return 1st index of a substring in a String, but inserts a boolean flag to return case
	* insensitive results, unlike the public int indexOf(String str) method.
	*
	* @param superString The String whose contents may contain the given substring.
	* @param substring The substring which should exist somewhere inside the given superString
	* @param index The starting index at which the search should take place
	* @param ignoreCase Case will be ignored in searching for the substring if true
	* @return int representing first index of substring specified in parent String or -1 for not found
	*/
	public static int indexOf(String superString, String substring, int index, boolean ignoreCase)
	{
		// A negative index is not rejected here. regionMatches returns false for negative offsets,
		// so the search simply starts at 0 with no match for the negative positions.
		if(superString == null || substring == null ||
		   substring.length() > (superString.length() - index))
		{
			return -1;
		}

		int counter = 0;

		// The match has to lie completely inside superString. counter is incremented but never
		// read.
		for(int i = index; (i + substring.length()) <= superString.length(); i++)
		{
			if(superString.regionMatches(ignoreCase, i, substring, 0, substring.length()))
				return i;
			counter++;
		}

		return -1;
	}

	public static String replaceSubstrings(String source, String stringToReplace, String replacement)
	{
		return replaceSubstrings(source, stringToReplace, replacement, true);
	}

	/**
	 * Run through the string, replacing strings accordingly and return a new output.
	 *
	 * @param source The source String which may contain the stringToReplace
	 * @param stringToReplace The string which should be replaced
	 * @param replacement The String which should take the place of the stringToReplace.
	 * @param ignoreCase Case will be ignored in searching for the stringToReplace if true
	 * @return the amended String with proper replacements where necessary
	 */
	public static String replaceSubstrings(String source, String stringToReplace, String replacement, boolean ignoreCase)
	{
		if (ignoreCase)
			return replaceSubstringsIgnoreCase(source, new String []{stringToReplace}, new String []{replacement});
		else
			return replaceSubstrings(source, new String []{stringToReplace}, new String []{replacement});
	}

	/**
	 * Run through the string and may groups of replacements at once.
	 *
	 * @param toProcess The String to be processed, if any matches are found
	 * @param stringsToReplace An array of strings to be replaced.  Note that this
	 *						   array must have a one-to-one correspondence with
	 *						   the array of replacements and the replcements should be
	 *						   in the same ordinal position.
	 * @param replacements The replacements for the sstringsToReplace.
	 * @return the processed case-sensitive String with any replacements made
	 */
	public static String replaceSubstrings(String toProcess, String [] stringsToReplace, String [] replacements)
	{
		return replaceSubstrings(toProcess, toProcess, stringsToReplace, replacements);
	}


	/**
	 * Run through the string and may groups of replacements at once in a case-insensitive
	 * manner.
	 *
	 * @param toProcess The String to be processed, if any matches are found
	 * @param stringsToReplace An array of strings to be replaced.  Note that this
	 *						   array must have a one-to-one correspondence with
	 *						   the array of replacements and the replcements should be
	 *						   in the same ordinal position.
	 * @param replacements The replacements for the sstringsToReplace.
	 * @return the processed String with any replacements made
	 */
	public static String replaceSubstringsIgnoreCase(String toProcess, String [] stringsToReplace, String [] replacements)
	{
		// Both the text and the search strings are upper-cased and the positions are then applied
		// to the original text. This relies on toUpperCase keeping the length the same.
		String toProcessInUppercase = toProcess.toUpperCase();
		String [] upperSubstringsToReplace = new String[stringsToReplace.length];

		for (int i = 0; i < stringsToReplace.length; i++)
			upperSubstringsToReplace[i] = stringsToReplace[i].toUpperCase();

		return replaceSubstrings(toProcess, toProcessInUppercase, upperSubstringsToReplace, replacements);
	}


	/**
	 * Runs through the given String and processes out the replacements as necessary.
	 *
	 * @param toProcess The String to be processed, if any matches are found
	 * @param toProcessInUppercase The String in which matches are searched
	 * @param stringsToReplace An array of strings to be replaced.  Note
	 *						   that this array must have a one-to-one correspondence
	 *						   with the array of replacements and the replcements
	 *						   should be in the same ordinal position.
	 * @param replacements The replacements for the sstringsToReplace.
	 * @return the processed String with any replacements made
	 */
	public static String replaceSubstrings(String toProcess, String toProcessInUppercase, String [] stringsToReplace, String [] replacements)
	{
		int currPos = 0;
		int indexOfNextSubstring;
		StringBuffer processedString = new StringBuffer(toProcess.length());

		while (currPos < toProcess.length())
		{
			// Each pass picks the match that starts earliest among all search strings; on a tie
			// the lower array index wins, because only a strictly smaller position replaces the
			// current choice.
			int indexOfClosestSubstring = -1;
			int indexOfClosestReplacement = -1;

			for(int i = 0; i < stringsToReplace.length && i < replacements.length; i++)
			{
				// Matching runs against toProcessInUppercase, but text is copied from toProcess,
				// so both strings must have the same length for the positions to line up. The
				// case-sensitive overload passes the same string twice.
				indexOfNextSubstring = toProcessInUppercase.indexOf(stringsToReplace[i], currPos);

				if (indexOfNextSubstring >= 0 && (indexOfClosestSubstring == -1 ||
												  indexOfNextSubstring < indexOfClosestSubstring))
				{
					indexOfClosestSubstring = indexOfNextSubstring;
					indexOfClosestReplacement = i;
				}
			}

			if (indexOfClosestReplacement >= 0)
			{
				// append up to the substring to replace
				processedString.append(toProcess.substring(currPos, indexOfClosestSubstring));

				// append the replacement
				processedString.append(replacements[indexOfClosestReplacement]);

				// set the currPos to continue searching at
				currPos = indexOfClosestSubstring + stringsToReplace[indexOfClosestReplacement].length();
			}
			else
			{
				processedString.append(toProcess.substring(currPos));
				currPos = toProcess.length();
			}
		}

		return processedString.toString();
	}

	/**
	 * Trims the given string and removes all space characters from it.
	 *
	 * @param uncleanedString The String which contains spaces which must be omitted.
	 * @return the given String with spaces omitted, but in the same order.
	 */
	public static String removeAllWhiteSpace(String uncleanedString)
	{
		uncleanedString = uncleanedString.trim();

		StringBuffer cleanedString = new StringBuffer(uncleanedString.length());
		char currChar;

		// Loop through the text.
		for(int i = 0; i < uncleanedString.length(); i++)
		{
			currChar = uncleanedString.charAt(i);
			if(currChar != ' ')
				cleanedString.append(currChar);
		}

		return cleanedString.toString();
	}

	/**
	 * Gets the width of given string using the provided font.
	 */
	public static int getStringWidth(String stringToMeasure, Font font)
	{
		return (int) font.getStringBounds(stringToMeasure, new FontRenderContext(null, false, false)).getBounds().width;
	}

	/**
	 * Gets the width of given string using the provided font.
	 */
	public static int getStringWidth(String stringToMeasure, FontMetrics currFontMetrics)
	{
		return SwingUtilities.computeStringWidth(currFontMetrics, stringToMeasure);
	}

	/**
	 * Gets the height of the string using the given font.
	 */
	public static int getStringHeight(String stringToMeasure, Font font)
	{
		// Only the ascent is counted, without descent or leading.
		return Math.round(font.getLineMetrics(stringToMeasure, new FontRenderContext(null, false, false)).getAscent());
	}

	/**
	 * Gets the height of the string using the given font.
	 */
	public static int getStringHeight(String stringToMeasure, FontMetrics currFontMetric )
	{
		return currFontMetric.getMaxAscent();
	}

	/**
	 * This method will return a properly formatted fontSize that includes Leading.
	 */
	public static int getFontHeight(Font font)
	{
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return getFontHeight(fontMetrics);
	}

	/**
	 * This method will return a properly formatted fontSize that includes Leading.
	 */
	public static int getFontHeight(FontMetrics fontMetrics)
	{
		// The descent is not included in this height.
		return fontMetrics.getMaxAscent() + fontMetrics.getLeading();
	}

	// Convert the given color to a hex string.
	public static String colorToHex(Color color)
	{
		String hexColor = "";
		StringBuffer hexColorBuffer = new StringBuffer("#");
		String colorString;

		// For RED
		colorString = Integer.toHexString(color.getRed());
		// When the value is longer than 2 hex digits, its substring is thrown away and nothing is
		// appended for that channel. Color channels are between 0 and 255, so this cannot happen.
		if (colorString.length() > 2)
			colorString.substring(0,2);
		else if (colorString.length() < 2)
			hexColorBuffer.append("0" + colorString);
		else
			hexColorBuffer.append(colorString);

		// For GREEN
		colorString = Integer.toHexString(color.getGreen());
		if (colorString.length() > 2)
			colorString.substring(0,2);
		else if (colorString.length() < 2)
			hexColorBuffer.append("0" + colorString);
		else
			hexColorBuffer.append(colorString);

		// For BLUE
		colorString = Integer.toHexString(color.getBlue());
		if (colorString.length() > 2)
			colorString.substring(0,2);
		else if (colorString.length() < 2)
			hexColorBuffer.append("0" + colorString);
		else
			hexColorBuffer.append(colorString);

		hexColor = hexColorBuffer.toString();
		return hexColor;
	}

	/**
	 * Will retrieve a list of rectangles representing the splitting of the
	 * given parentRect into the numberOfRectanglesResult pieces with the given
	 * formatStyle.
	 *
	 * Currently, you have on which to choose as far as the format is concerned:
	 * HORIZONTAL and VERTICAL (0 and 1, respectively)
	 *
	 * @param parentRect The rectangle that is the source of this subdivision splitting.
	 * @param numberOfRectanglesResult The number of resultant rectangles to be divided.
	 * @param formatStyle As enumerated(ish) above, one or the other.
	 * @return the formatted list of rectangles.
	 */
	public static Vector divideRectangle(Rectangle parentRect, int numberOfRectanglesResult, int formatStyle)
	{
		Vector rectList = new Vector();
		int x,y,width,height;

		if (parentRect != null)
		{
			x = parentRect.x;
			y = parentRect.y;
			width = 0;
			height = 0;

			if (formatStyle == HORIZONTAL)
			{
				// Integer division leaves a remainder, which the last rectangle takes. For width
				// 10 split into 3, the pieces are 3, 3 and 4. A count of 0 causes division by
				// zero.
				width = parentRect.width / numberOfRectanglesResult;
				height = parentRect.height;
				while (rectList.size() < numberOfRectanglesResult)
				{
					// The last rectangle takes up the remaining width.
					if (rectList.size() == (numberOfRectanglesResult - 1))
						width = parentRect.x + parentRect.width - x;
					rectList.addElement(new Rectangle(x,y,width,height));
					x += width;
				}
			}
			else if (formatStyle == VERTICAL)
			{
				width = parentRect.width;
				height = parentRect.height / numberOfRectanglesResult;
				while (rectList.size() < numberOfRectanglesResult)
				{
					// The last rectangle takes up the remaining height.
					if (rectList.size() == (numberOfRectanglesResult - 1))
						height = parentRect.y + parentRect.height - y;
					rectList.addElement(new Rectangle(x,y,width,height));
					y+= height;
				}
			}
		}
		return rectList;
	}

	/**
	 * Returns a full path filepath using the "user.dir" property to fill in
	 * the path that is not supplied by the passed in relative filepath.
	 * It also checks whether it is a writeable directory.
	 *
	 * @param relativeFilepath - the filepath from which we get a full filepath.
	 * @return the full path filepath derived from the user directory + the relativeFilepath
	 */
	public static String getUserDirFilepath(String relativeFilepath)
	{
		String tmpString = userDir;

		File f = new File(tmpString);
		if (!f.canWrite())
			logError("Can't write to user.dir: " + tmpString);

		return concatFilepath(userDir, relativeFilepath);
	}

	/*
	 * Sets the user.home path.
	 */
	public static boolean setUserHomeDir(String homeDirFilepath)
	{
		if (testDirectoryWrite(homeDirFilepath))
		{
			userHomeDir = homeDirFilepath;
			return true;
		}
		else
			return false;
	}

	/**
	 * Returns a full path filepath using the "user.home" property to fill in
	 * the path.
	 *
	 * @return the full path filepath derived from the user home directory
	 */
	public static String getUserHomeDirFilepath()
	{
		return getUserHomeDirFilepath("");
	}

	/**
	 * Returns a full path filepath using the "user.home" property to fill in
	 * the path.
	 *
	 * @return the full path filepath derived from the user home directory + the relativeFilepath
	 */
	public static String getUserHomeDirFilepath(String relativeFilepath)
	{
		if (!testDirectoryWrite(userHomeDir))
		{
			logError("Can't write to user.home : " + userHomeDir);
			logInfo("Trying user.dir");
			return getUserDirFilepath(relativeFilepath);
		}
		return concatFilepath(userHomeDir, relativeFilepath);
	}

	/**
	 * Returns a full path filepath using the "user.home" property to fill in
	 * the path unless this has been changed and the given base path is supplied,
	 * in which case this returns a full path filepath using the given basePath.
	 *
	 * @return the full path filepath derived from the user home directory + the relativeFilepath OR
	 *         the full path filepath derived from the given basePath
	 */
	public static String getUserHomeDirFilepath(String relativeFilepath, String basePath)
	{
		// Determine if the user home dir path has been changed.
		String tmpStr = getUserHomeDirFilepath();
		tmpStr = rightTrimSlashes(tmpStr);
		String javaTmpStr = rightTrimSlashes(javaUserHomeDir);

		// When the home directory in use differs from the one the JVM reports, an override is
		// assumed and basePath is not used.
		if (!tmpStr.equals(javaTmpStr))
			return getUserHomeDirFilepath(relativeFilepath);
		else
			return getUserHomeDirFilepath(concatFilepath(basePath, relativeFilepath));
	}

	/**
	 * Sets the tmp dir path.
	 */
	public static boolean setTmpDir(String dirFilepath)
	{
		if (testDirectoryWrite(dirFilepath))
		{
			tmpDir = dirFilepath;
			return true;
		}
		else
			return false;
	}

	/**
	 * Returns a full path filepath using the tmpDir.
	 * This method checks to see if the directory is writeable and then constructs the
	 * full path filepath.
	 *
	 * @return the full path filepath derived from the temp directory
	 */
	public static String getTempDirFilepath()
	{
		return getTempDirFilepath("");
	}

	/**
	 * Returns a full path filepath using the tmpDir.
	 * This method checks to see if the directory is writeable and then constructs the
	 * full path filepath with the given relativeFilepath.
	 *
	 * @return the full path filepath derived from the temp directory + the relativeFilepath
	 */
	public static String getTempDirFilepath(String relativeFilepath)
	{
		// The fallback goes from the temp directory to the user home directory and then to
		// user.dir. Each step checks that the directory is writable.
		if (!testDirectoryWrite(tmpDir))
		{
			logError("Can't write to tempdir!" + tmpDir);
			logInfo("Trying user.home");
			return getUserHomeDirFilepath(relativeFilepath);
		}
		return concatFilepath(tmpDir, relativeFilepath);
	}

	/**
	 * Returns a full path filepath using the temp dir to fill in
	 * the path unless this has been changed and the given base path is supplied,
	 * in which case this returns a full path filepath using the given basePath.
	 *
	 * @return the full path filepath derived from the temp directory + the relativeFilepath OR
	 *         the full path filepath derived from the given basePath
	 */
	public static String getTempDirFilepath(String relativeFilepath, String basePath)
	{
		// Determine if the tmp dir path has been changed.
		String tmpStr = getTempDirFilepath();
		tmpStr = rightTrimSlashes(tmpStr);

		String javaTmpStr = rightTrimSlashes(javaTmpDir);
		String javaTmpStr2 = rightTrimSlashes(javaUserHomeDir);

		// basePath is used only when the temp directory in use matches the JVM temp directory or
		// the JVM home directory.
		if (!tmpStr.equals(javaTmpStr) && !tmpStr.equals(javaTmpStr2))
			return getTempDirFilepath(relativeFilepath);
		else
			return getTempDirFilepath(concatFilepath(basePath, relativeFilepath));
	}

	/**
	 * Tests to see if this system can write file to this directory.
	 *
	 * @param dirPath - the full path filepath of the directory to be tested.
	 * @return boolean - true if this system can write to the directory, false if not, or not a valid directory.
	 */
	public static boolean testDirectoryWrite(String dirPath)
	{
		FileOutputStream fos = null;

		try
		{
			File dirFile = new File(dirPath);
			// Check to see if this is a valid directory.
			if (!dirFile.exists())
			{
				logInfo("DIRECTORY DOESN'T EXIST:" + dirPath);
				return false;
			}

			if (!dirFile.isDirectory())
			{
				logInfo("NOT A DIRECTORY:" + dirPath);
				return false;
			}

			if (!dirFile.canWrite())
			{
				logInfo("DIRECTORY IS READ ONLY:" + dirPath);
				return false;
			}


			// Now attempt to write to the directory.
			Random generator = new Random();
			// Random names keep concurrent tests from colliding. A negative nextInt adds a '-' to
			// the name.
			File f = new File(dirPath + File.separator + "insight_temp" + generator.nextInt() + ".tmp");
			f.createNewFile();
			fos = new FileOutputStream(f);
			fos.write("insight".getBytes());
			fos.close();

			if (!f.canRead())
			{
				logInfo("CAN'T READ FROM DIRECTORY:" + dirPath);
				return false;
			}

			// Delete the file we just made to test the directory.
			f.delete();

			return true;
		}
		catch (Exception e)
		{
			System.out.println("couldn't create tempfile in: " + dirPath);
			return false;
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
			}
			catch(IOException ioe){}
		}
	}


	/**
	 * Takes a base file path/directory and appends the a second file path/directory and makes
	 * sure that no matter how many extra or missing slashes there are a proper file path is created.
	 * For example, "/home/someUser/stuff", "user/stuff.txt" will return "/home/someUser/stuff/user/stuff.txt".
	 *
	 * @param basePath - the base System specific file path/directory i.e "/user/tmp/"
	 * @param pathToAppend - the path to tack on to the base path i.e. "/test/stuff.txt".
	 * @return the combined file path so that our exciting scenario results in: "/user/tmp/test/stuff.txt"
	 */
	public static String concatFilepath(String basePath, String pathToAppend)
	{
		if (basePath == null)
			basePath = "";
		if (pathToAppend == null)
			pathToAppend = "";

		String newPath = rightTrimSlashes(basePath);	// Remove all trailing slashes.
		String appendPath = leftTrimSlashes(pathToAppend);	// Remove all leading slashes.

		// When the base is empty, the appended path comes back without a leading separator. Note
		// that a base of "/" also trims down to empty.
		if (isEmpty(newPath))
			return appendPath;

		newPath = newPath + File.separator + appendPath;

		return newPath;
	}

	/**
	 * Appends files and sub directories to a base path of a URL.
	 *
	 * @param basePath the base path from which the new path will be built.
	 * @param pathToAppend the new path which must be properly appended to the base path.
	 * @return String the proper resulting String from verifying that the paths are properly
	 *			constructed in relation to the base path.  99% of the time this method
	 *			will result in a simple concatenation of basePath and pathToAppend.
	 */
	public static String concatUrl(String basePath, String pathToAppend)
	{
		if (basePath == null)
			basePath = "";

		if (pathToAppend == null)
			pathToAppend = "";

		// Base path should be a well formed path, thus we only care about whether
		// or not it ends with a "/".
		if (basePath.endsWith("/"))
		{
			// If the appendPath begins with an additional "/", cut that off.
			// We already have the "/" that is needed on the end of the basePath.
			if (pathToAppend.startsWith("/"))
			{
				// Do not cut off string if there is no more string to cut
				// off.  Thus, do not cut off case of only a "/" appendPath
				// string.  Or for that matter, if its just anything less
				// than two characters (include "/" and whatever follows
				// that forms a valid path.
				if (pathToAppend.length() >= 2)
					return basePath + pathToAppend.substring(1);
				else
					return basePath;
			}

			// For whatever reason, the pathToAppend didn't have a leading "/".
			else
				return basePath + pathToAppend;
		}

		// This base path does not have a trailing "/".
		else
		{
			// If the appendPath begins with an "/", all is well and we can
			// just append.
			if (pathToAppend.startsWith("/"))
				return basePath + pathToAppend;

			// Otherwise, we need to add in a "/" ourselves.  Before we do
			// this, however, make sure that the basePath isn't empty.  If it
			// is, it will look rather ridiculous to have the "/" in front
			// of the path.
			else
			{
				if (!basePath.equals(""))
					return basePath + "/" + pathToAppend;
				else
					return pathToAppend;
			}
		}
	}


	/**
	 * Cuts any extra slashes from the left hand side.
	 *
	 * @param orig - the String from which we remove all left hand slashes.
	 * @return The supplied trimmed string with no slashes on the left (beginning).
	 */
	public static String leftTrimSlashes(String orig)
	{
		if (orig == null || orig.length() == 0)
			return orig;

		// Both '/' and the platform separator are stripped, so on Windows both kinds of slash are
		// removed.
		if (orig.startsWith("/") || orig.startsWith(File.separator))
			return leftTrimSlashes(orig.substring(1));
		else
			return orig;
	}

	/**
	 * Cuts any extra slashes from the right hand side.
	 *
	 * @param orig - the String from which we remove all right hand slashes.
	 * @return The supplied trimmed string with no slashes on the right (end).
	 */
	public static String rightTrimSlashes(String orig)
	{
		if (orig == null || orig.length() == 0)
			return orig;

		if (orig.endsWith("/") || orig.endsWith(File.separator))
			return rightTrimSlashes(orig.substring(0, orig.length() - 1));
		else
			return orig;
	}


	/**
	 * Constructs the URL object for a file or url object source.  For
	 * example:
	 *
	 * "/home/test/DSC002174.html" => file://home/test/DSC002174.html
	 * "/home/test/test stuff/DSC002174.html" => file://home/test/test stuff/DSC002174.html
	 * "news:cnn.com"  => news:cnn.com
	 *
	 * NOTE: will return null if there is a MalformedURLException thrown or
	 *       a null or empty String is given as a parameter.
	 *
	 * @param fileOrResourcePath - the full path to the file, or a url
	 * @return URL for the input file or resource path
	 */
	public static URL getUrl(String fileOrResourcePath)
	{
		URL url = null;

		if (fileOrResourcePath != null && fileOrResourcePath.length() > 0)
		{
			try
			{
				// A string that parses as a URL, for example one with a known protocol, is used
				// directly. Anything else is treated as a file path.
				url = new URL(fileOrResourcePath);
			}
			catch(MalformedURLException e1)
			{}

			if (url == null)
			{
				try
				{
					url = new File(fileOrResourcePath).toURL();
				}
				catch(MalformedURLException e2)
				{
					logException("Exception using file.toURL(): ", e2);
				}
			}
		}

		return url;
	}


	/**
	 * Returns the first part of the file name. If the name does
	 * not contain a '.', then the entire File name will be returned. This
	 * will strip out the last extension, so if the File is "test.jpg",
	 * then "test" will be returned.  If the File is "test.jpg.thumbnail",
	 * then "test.jpg" will be returned.
	 *
	 * NOTE: Anything from the last period on will be stripped, with that being the
	 * starting point of the file extension.
	 *
	 * @return The first part of the filename
	 */
	public static String getFileFirstName(String filepath)
	{
		if (filepath != null)
			return getFileFirstName(new File(filepath));
		else
			return "";
	}

	/**
	 * Returns the first part of the file name. If the name does
	 * not contain a '.', then the entire File name will be returned. This
	 * will strip out the last extension, so if the File is "test.jpg",
	 * then "test" will be returned.  If the File is "test.jpg.thumbnail",
	 * then "test.jpg" will be returned.
	 *
	 * NOTE: Anything from the last period on will be stripped, with that being the
	 * starting point of the file extension.
	 *
	 * @return The first part of the filename
	 */
	public static String getFileFirstName(File file)
	{
		String firstName = "";

		if (file != null)
		{
			firstName = file.getName();
			int index = firstName.lastIndexOf(".");
			if (index > -1)
				firstName = firstName.substring(0, index);
		}

		return firstName;
	}

	/**
	 * Returns the last part of the file name, which is considered the
	 * file extension. If the name does not contain a '.', then
	 * an empty String will be returned. This includes the extension delimeter,
	 * so if the File is "test.jpg", then ".jpg" will be returned.
	 *
	 * NOTE: Anything before the last period will be stripped, with that being the
	 * starting point of the file extension.
	 *
	 * @return The last part of the filename
	 */
	public static String getFileExtension(String filepath)
	{
		if (filepath != null)
			return getFileExtension(new File(filepath));
		else
			return "";
	}

	/**
	 * Returns the last part of the file name, which is considered the
	 * file extension. If the name does not contain a '.', then
	 * an empty String will be returned. This includes the extension delimeter,
	 * so if the File is "test.jpg", then ".jpg" will be returned.
	 *
	 * NOTE: Anything before the last period will be stripped, with that being the
	 * starting point of the file extension.
	 *
	 * @return The last part of the filename
	 */
	public static String getFileExtension(File file)
	{
		String ext = "";

		if (file != null)
		{
			String firstName = file.getName();
			int index = firstName.lastIndexOf(".");
			if (index > -1)
				ext = firstName.substring(index);
		}

		return ext;
	}

	/**
	 * Returns a List of all files in the same directory whose first
	 * name matches the first name of the given file.  For example:
	 *
	 * "picture.jpg" would return "picture.png"
	 *
	 * NOTE: the original file will be included in the result.
	 *
	 * @return A List of files in the same directory that match the first name
	 *         of the given file.
	 */
	public static List getFilesWithFirstName(String filepath, List extensions, boolean includeOrExclude)
	{
		if (filepath != null)
		{
			File file = new File(filepath);
			return getFilesWithFirstName(CoreUtilities.getFileFirstName(file), file.getParentFile(), extensions, includeOrExclude);
		}
		else
			return new Vector(0);
	}

	/**
	 * Returns a List of all files in the given directory whose first
	 * name matches the given first name.  For example:
	 *
	 * "picture" would return "picture.jpg" and "picture.png",
	 *
	 * @return A List of files in the given directory that match the first name
	 *         of the given file.
	 */
	public static List getFilesWithFirstName(String firstname, File directory, List extensions, boolean includeOrExclude)
	{
		List matches = new Vector(1);

		if (firstname != null && directory != null && directory.isDirectory())
		{
			File[] files = directory.listFiles();
			for (int i=0; files != null && i < files.length; i++)
			{
				boolean add = false;

				if (!files[i].isDirectory() &&
					getFileFirstName(files[i]).equalsIgnoreCase(firstname))
				{
					if (extensions == null)
						add = true;
					else if (extensions.contains(getFileExtension(files[i]).toLowerCase()))
						add = !includeOrExclude;
					else
						add = includeOrExclude;
				}

				if (add)
					matches.add(files[i]);
			}
		}

		return matches;
	}

	public static int getObjectIndex(Object[] array, Object obj)
	{
		for (int i = 0; array != null && i < array.length; i++)
			if (array[i] == obj)
				return i;

		return -1;
	}

	/**
	 * Retrieve an enumerated set of property values, where the property
	 * keys have number suffices, plus the 1st one can optionally have one as well.
	 *
	 * IE) "templateFilepath", "templateFilepath1" and "templateFilepath2"
	 *
	 * @param props the properties from which is retrieve the values.
	 * @param base the base root of the property key
	 * @return List - the list of enumerated property values.
	 */
	public static List getEnumeratedPropertyValues(Map props, String base)
	{
		Vector values = new Vector(0);

		if (props != null && isNonEmpty(base))
		{
			Object retrieved;
			// The loop always probes indexes 0 to 5 even when some are missing, so gaps there are
			// allowed. From index 6 on it stops at the first missing key. Index 0 looks up the
			// bare base with no suffix.
			for (int i = 0; (retrieved = props.get(base + (i <= 0 ? "" : i + ""))) != null || i <= 5; i++)
				if (retrieved != null)
					values.add(retrieved);
		}

		return values;
	}

	/**
	 * Load a set of properties from the given filepath.
	 *
	 * @param filepath the filepath to the property file to read.
	 * @return Properties - a complete set of properties
	 */
	public static Properties loadProperties(String filepath)
	{
		try
		{
			FileInputStream filterPropsInput = new FileInputStream(filepath);
			Properties properties = new java.util.Properties();
			properties.load(filterPropsInput);
			filterPropsInput.close();
			return properties;
		}
		catch(Exception e)
		{
			logException("Cannot read configuration file '" + filepath + "':\n", e);
			return null;
		}
	}

	public static EnhancedProperties getEnhancedProperties(String filepath)
	{
		try
		{
			FileInputStream filterPropsInput = new FileInputStream(filepath);
			EnhancedProperties enhancedProps = new EnhancedProperties();
			enhancedProps.load(filterPropsInput);
			filterPropsInput.close();
			return enhancedProps;
		}
		catch(IOException e)
		{
			return null;
		}
	}

	/**
	 * Load a set of properties that were returned as an HTTP request.  i.e) "a=b\n"
	 *
	 * @param propString the URL encoded properties string.
	 * @return Properties - a complete set of properties
	 */
	public static EnhancedProperties loadPropertiesFromString(String propString)
	{
		return loadPropertiesFromString(propString, true);
	}

	/**
	 * Load a set of properties that were returned as an HTTP request.  i.e) "a=b\n"
	 *
	 * @param propString the properties string.
	 * @param decode if true, the string is URL decoded first.
	 * @return Properties - a complete set of properties
	 */
	public static EnhancedProperties loadPropertiesFromString(String propString, boolean decode)
	{
		if (isNonEmpty(propString))
		{
			try
			{
				// First decode the propertiesString
				if (decode)
					propString = URLDecoder.decode(propString, "UTF-8");

				// Next, put the properties in a ByteArrayStream
				ByteArrayInputStream propsInput = new ByteArrayInputStream(propString.getBytes());

				EnhancedProperties props = new EnhancedProperties(true);
				props.load(propsInput);
				return props;
			}
			catch(Exception e)
			{
				logException("Exception in loadPropertiesFromString():\n", e);
				return null;
			}
		}
		else
			return null;
	}

	public static String convertMapContentToString(Map map)
	{
		return convertMapContentToString(map, true);
	}

	/**
	 * Converts a map to a string in the format: key1=val1\n
	 * key2=val2
	 */
	public static String convertMapContentToString(Map map, boolean encode)
	{
		StringBuffer buffy = new StringBuffer();

		if (map != null)
		{
			Iterator iter = map.entrySet().iterator();
			Map.Entry entry;
			while (iter.hasNext())
			{
				entry = (Map.Entry) iter.next();

				if (buffy.length() > 0)
					buffy.append("\n");

				// Keys and values are not escaped, so '=' or a line break inside them makes the
				// output ambiguous. When encode is true, the whole text is URL-encoded as one
				// piece.
				buffy.append(entry.getKey() + "=" + entry.getValue());
			}
		}

		try
		{
			if (encode)
				return URLEncoder.encode(buffy.toString(), "UTF-8");
			else
				return buffy.toString();
		}
		catch(UnsupportedEncodingException e){}

		return null;
	}

	/**
	 * Compares a two Object arrays for equality of the elements i.e. they must
	 * contain identical elements in identical order.  "Identical" here means
	 * that they must be equal based on the Object.equals() method
	 *
	 * @param a1 An object array
	 * @param a2 Another object array to be compared with this one
	 * @return true if the two arrays contain identical object elements based on
	 *			 Object.equals()
	 */
	public static boolean arraysEqual(Object[] a1, Object[] a2)
	{
		// If either is null then be identical they are not
		if(a1 == null || a2 == null)
			return false;

		// If they differ in length, then they are obviously not identical
		else if(a1.length != a2.length)
			return false;

		// If both contain the same number of elements then compare one-by-one
		// and if any are found to be different, then the arrays are not
		// identical.
		else
		{
			// Scan the arrays for non-identical elements using the Object.equals()
			// method.  If one is null and the other is not or if the elements are
			// otherwise not equal register the fact that the arrays are not alike.
			for(int i = 0; i < a1.length; i++)
			{
				if(a1[i] == null && a2[i] != null)
					return false;
				else if (a1[i] != null && a2[i] == null)
					return false;
				else if(a1[i] != null && a2[i] != null && !a1[i].equals(a2[i]))
					return false;
			}

		}

		// The arrays are identical.
		return true;
	}

	/**
	 * Compares a two Object lists for equality of the elements i.e. they must
	 * contain identical elements in identical order.  "Identical" here means
	 * that they must be equal based on the Object.equals() method
	 *
	 * @param l1 An object list
	 * @param l2 Another object list to be compared with this one
	 * @return true  if the two lists contain identical object elements based on
	 *			 Object.equals()
	 */
	public static boolean listsEqual(List l1, List l2)
	{
		// If either is null or they differ in length then be identical they are
		// not
		if(l1 == null || l2 == null || l1.size() != l2.size())
			return false;

		// If both contain the same number of elements then compare one-by-one
		// and if any are found to be different, then the arrays are not
		// identical.
		else
		{
			// Scan the arrays for non-identical elements using the Object.equals()
			// method.  If one is null and the other is not or if the elements are
			// otherwise not equal register the fact that the arrays are not alike.
			for(int i = 0; i < l1.size(); i++)
			{
				Object obj1 = l1.get(i);
				Object obj2 = l2.get(i);

				if(obj1 == null && obj2 != null)
					return false;
				else if (obj1 != null && obj2 == null)
					return false;
				else if(obj1 != null && obj2 != null && !obj1.equals(obj2))
					return false;
			}

		}

		// The arrays are identical.
		return true;
	}

		/**
		 * Utility method to take 2 lists and return the union of those lists, which is a copy of the
		 * elements contained in each list.  Assumes that the items in a list are in the order that they
		 * should apear....so it simply puts one list at the beginning and the other at the end.
		 * Duplicates are kept.
		 *
		 * @param list1
		 * @param list2
		 * @return List a new list with the copied elements combined together in order.
		 */
		public static List combineLists(List list1, List list2)
		{
			List combinedList = new Vector(0);

			if (list1 != null)
				combinedList.addAll(list1);
			if (list2 != null)
				combinedList.addAll(list2);

			return combinedList;
		}

	/**
	 * Determines whether the given list is null or contains no elements.
	 *
	 * @param list the list to be tested.
	 * @return boolean true if the list is null or empty
	 */
	public static boolean listEmpty(List list)
	{
		return list == null || list.size() == 0;
	}


	/**
	 * Given a file name, which should contain a ".", will append the current date and the
	 * specified suffix to the root of the filename (doesnt include the ".").
	 *
	 * @param filename The filename to append the suffix on.
	 * @return filename the new file name.
	 */
	public static String appendDateToFilename(String filename, String suffix)
	{
		if (filename == null)
			return null;

		int extensionIndex = filename.lastIndexOf(".");
		if (extensionIndex > -1)
			filename = filename.substring(0, extensionIndex);

		// Get the date.
		Calendar today = Calendar.getInstance();

		// Add 1 to month since month starts at 0
		int month = today.get(Calendar.MONTH) + 1;
		// The month and day are padded to two digits, so for example a date becomes "-YYYYMMDD"
		// followed by the suffix.
		String monthString = (month >= 10 ? month + "" : "0" + month);

		int day = today.get(Calendar.DAY_OF_MONTH);
		String dayString = (day >= 10 ? day + "" : "0" + day);

		// Append date to filename.
		filename += "-" + today.get(Calendar.YEAR) + monthString + dayString + suffix;

		return filename;
	}

	/**
	 * Remove the query parameters from a url.  This removes anything after the last ?.
	 *
	 * @param url the url from which we remove the querystring parameters.
	 * @return String - the url size without query string params.
	 */
	public static String removeUrlQuery(String url)
	{
		if (url != null)
		{
			// The last '?' is used, so a '?' inside the query itself cuts there.
			int queryStart = url.lastIndexOf('?');
			if (queryStart > -1)
				return url.substring(0, queryStart);
		}

		return url;
	}

	/**
	 * Copy the contents from the given inputstream to the given filepath.
	 *
	 * @param streamPath - a filepath to an inputstream.
	 * @param filepath - the filepath that the contents of the input stream are written to.
	 * @return boolean - true if successful, false if not successful.
	 */
	public static boolean copyFileBytes(String streamPath, String filepath)
	{
		try
		{
			if (isNonEmpty(streamPath) && isNonEmpty(filepath))
				return exportFileBytes(filepath, new FileInputStream(streamPath));
			else
				return false;
		}
		catch (Exception e)
		{
			logException("Exception in copyFileBytes():\n", e);
			return false;
		}
	}

	/**
	 * Copy the contents from the given inputstream to the given output stream.  This will block
	 * until all bytes are read.
	 *
	 * @param inputStream - the stream from which data is being read.
	 * @param outputStream - the stream to which data is being written.
	 *
	 * @return int - the total number of bytes read/written.
	 */
	public static int copyStreamBytes(InputStream inputStream, OutputStream outputStream)
		throws IOException
	{
		return copyStreamBytes(inputStream, outputStream, false);
	}

	/**
	 * Copy the contents from the given inputstream to the given output stream.  This will block
	 * until all bytes are read.
	 *
	 * @param inputStream - the stream from which data is being read.
	 * @param outputStream - the stream to which data is being written.
	 * @param logging - if true, logging is enabled.
	 *
	 * @return int - the total number of bytes read/written.
	 */
	public static int copyStreamBytes(InputStream inputStream,
												OutputStream outputStream,
												boolean logging)
		throws IOException
	{
		 int bytesRead = 0;

		 if (inputStream != null && outputStream != null)
		 {
			 byte[] fileBuffer = new byte[CoreUtilities.BUFFER_SIZE];
			 int fileByteCount = 0;

			if (logging)
				logInfo("Wait for input stream content.");

			// Blocks for up to 30 seconds, polling every 200 ms, until data is available. The loop
			// after it does not depend on this wait having succeeded.
			CoreUtilities.waitForInput(inputStream);

			if (logging)
				logInfo("Available content: " + inputStream.available());

			// Keep reading until the end of the stream is reached.
			while (inputStream.available() > 0 || fileByteCount > -1)
			{
				fileByteCount = inputStream.read(fileBuffer);
				if (fileByteCount > -1)
				{
					if (logging)
						logInfo("Writing: " + fileByteCount + " bytes.");

					outputStream.write(fileBuffer, 0, fileByteCount);
					if (fileByteCount > 0)
						bytesRead += fileByteCount;
				}
				if (logging)
					logInfo("Input stream available: " + inputStream.available());
			}
		}

		return bytesRead;
	}

	/**
	 * Get the contents of the given filepath as a byte array.
	 *
	 * @param filepath - the path to the file.
	 * @return byte[] - the contents of the given filepath as a byte array.
	 */
	public static byte[] importFileBytes(String filepath)
	{
		return importFileBytes(new File(filepath));
	}

	/**
	 * Get the contents of the given filepath as a byte array.
	 *
	 * @param file - the file
	 * @return byte[] - the contents of the given filepath as a byte array.
	 */
	public static byte[] importFileBytes(File file)
	{
		byte[] bytes = new byte[0];

		if (file != null)
		{
			try
			{
				return importBytes(new FileInputStream(file));
			}
			catch (Exception e)
			{}
		}

		return bytes;
	}

	/**
	 * Get the contents of the given classpath filepath as a byte array.
	 *
	 * @param filepath - the classpath filepath.
	 * @return byte[] - the contents of the given filepath as a byte array.
	 */
	public static byte[] importResourceFileBytes(String filepath)
	{
		byte[] bytes = new byte[0];

		if (filepath != null && filepath.length() > 0)
		{
			try
			{
				// Ensure the filepath is absolute from the perspective of the classpath.
				if (!filepath.startsWith("/"))
					filepath = "/" + filepath;

				// A leading '/' makes the name resolve from the classpath root instead of this
				// class's package.
				bytes = importBytes(new CoreUtilities().getClass().getResourceAsStream(filepath));
			}
			catch (Exception e)
			{
				logException("Exception in importResourceFileBytes():\n", e);
			}
		}

		return bytes;
	}

	/**
	 * Copy the bytes from the given inputstream into a byte array.
	 *
	 * @param inputStream - the stream to read from; it is closed afterwards.
	 * @return byte[] - the contents of the inputstream as a byte array, from
	 *					the current position through the end of the stream.
	 */
	public static byte[] importBytes(InputStream inputStream)
	{
		byte[] bytes = new byte[0];

		if (inputStream != null)
		{
			try
			{
				int byteCount = 0;
				List inputChunks = new Vector(0);

				List byteCounts = new Vector(0);

				int bytesRead = -1;
				// Reading stops as soon as available() reports 0, so a stream that has not
				// delivered everything yet, such as a network stream, can come back truncated.
				while(inputStream.available() > 0)
				{
					// Each chunk is sized to the bytes reported as available, and byteCounts
					// records how many were actually read so the copy below uses only that many.
					byte[] buffer = new byte[inputStream.available()];
					bytesRead = inputStream.read(buffer);

					if (bytesRead > 0)
					{
						byteCount += bytesRead;
						inputChunks.add(buffer);
						byteCounts.add(new Integer(bytesRead));
					}
					else
						break;
				}

				inputStream.close();

				// Size the byte array.
				bytes = new byte[byteCount];

				// Populate from the input buffers.
				int bytesCopied = 0;
				for (int i = 0; i < inputChunks.size(); i++)
				{
					byte[] currBuffer = (byte[])inputChunks.get(i);
					int currByteCount = ((Integer)byteCounts.get(i)).intValue();

					System.arraycopy(currBuffer, 0, bytes, bytesCopied, currByteCount);
					bytesCopied += currByteCount;
				}
			}
			catch (Exception e)
			{
				logException("Exception in importBytes():\n", e);
			}
		}

		return bytes;
	}

	/**
	 * Copy the given byte array to the given filepath.
	 *
	 * @param filepath - the filepath that the contents of the input stream are written to.
	 * @return boolean - true if successful, false if not.
	 */
	public static boolean exportFileBytes(String filepath, byte[] bytes)
	{
		if (isNonEmpty(filepath) && bytes != null)
			return CoreUtilities.exportFileBytes(filepath, new ByteArrayInputStream(bytes));

		return false;
	}

	/**
	 * Copy the contents from the given inputstream to the given filepath.
	 *
	 * @param filepath - the filepath that the contents of the input stream are written to.
	 * @param inputStream - the stream to copy from.
	 * @return boolean - true if successful, false if not successful.
	 */
	public static boolean exportFileBytes(String filepath, InputStream inputStream)
	{
		if (isNonEmpty(filepath) && inputStream != null)
		{
			FileOutputStream fileOutput = null;

			try
			{
				File destinationFile = new File(filepath);

				// An existing target is deleted first. Parent directories are created only when
				// the target does not exist yet.
				if (destinationFile.exists())
					destinationFile.delete();
				else
					CoreUtilities.makeDirectories(destinationFile);

				// Only export if the parent directory exists.
				if (destinationFile.getParentFile() != null && destinationFile.getParentFile().exists())
				{
					fileOutput = new FileOutputStream(destinationFile);

					// Copy the bytes.
					int bytesRead = CoreUtilities.copyStreamBytes(inputStream, fileOutput);

					// Flush the contents to disk.
					fileOutput.flush();

					// Close the streams.
					fileOutput.close();
					inputStream.close();

					return true;
				}
				else
					logInfo("Could not write file " + filepath + " because its parent directory was not created.");
			}
			catch(Exception e)
			{
				logException("Exception in exportFileBytes():\n", e);
			}
			finally
			{
				try
				{
					if (fileOutput != null)
						fileOutput.close();
				}
				catch (IOException ioe){}
			}
		}

		return false;
	}


	public static void moveDirectory(String sourcePath, String destinationPath)
		throws Exception
	{
		if (sourcePath != null && destinationPath != null)
		{
			File sourceDirectory = new File(sourcePath);
			File destinationDirectory = new File(destinationPath);

			if (sourceDirectory.exists() && sourceDirectory.isDirectory())
			{
				// An existing destination is refused, so renameTo never merges into it.
				if (destinationDirectory.exists())
					throw new Exception("Destination already exist.");

				boolean result = false;

				try
				{
					File destinationParent = destinationDirectory.getParentFile();
					if (destinationParent != null)
						destinationParent.mkdirs();

					result = sourceDirectory.renameTo(destinationDirectory);
				}
				catch (Exception e)
				{
					logException("Exception moving directory:\n", e);
					throw e;
				}

				if (!result)
					throw new Exception("Directory move unsuccessful.");
			}
			else
				throw new Exception("Source is not a directory.");
		}
		else
			throw new NullPointerException();
	}


	/**
	 * Method to recursively copy the contents of a given directory to a given destination directory.
	 * If the destination directory doesn't exist, an attempt is made to create it.
	 *
	 * @param srcDirStr full path of source directory
	 * @param destDirStr full path of destination directory
	 *
	 * @return true if successful, false otherwise
	 *
	 */
	public static boolean copyDirectory(String srcDirStr, String destDirStr)
	{
		File srcDir = new File(srcDirStr);
		File destDir = new File(destDirStr);
		boolean result = true;

		try
		{
			if (srcDir.exists())
			{
				 // mkdir creates only one level, so the parent of destDir must already exist.
				 if (!destDir.exists())
					 destDir.mkdir();

				// Get the contents of this directory.
				File[] children = srcDir.listFiles();

				for (int i = 0; children != null && i < children.length; i++)
				{
					File child = children[i];

					// Copy the file.
					if (child.isFile())
					{
						String destFile = destDir.getAbsolutePath() + File.separator + child.getName();
						if (!copyFileBytes(child.getAbsolutePath(), destFile))
							result = false;
					}

					// Recurisvly copy the directory.
					if (child.isDirectory())
					{
						String newDestDirStr = destDirStr + File.separator + child.getName();
						if (!copyDirectory(child.getAbsolutePath(), newDestDirStr))
							result = false;
					}
				}

			}
			else
			{
				logInfo("copyDirectory(), Directory was not copied: The source directory was not found");
				result = false;
			}
		}
		catch (Exception e)
		{
			logException("Exception copying directory ", e);
			result = false;
		}

		return result;
	}


	/**
	 * Deletes all files in the given directory,
	 * but does not delete the directory.
	 *
	 * @param filepath The directory to be cleaned.
	 */
	public static boolean cleanDirectory(String filepath)
	{
		return cleanDirectory(filepath, false);
	}


	/**
	 * Deletes all files in the given directory.
	 *
	 * @param filepath The directory to be cleaned.
	 * @param deleteSelf if true, given directory will be removed (only together with deleteSubdirectories).
	 *
	 */
	public static boolean cleanDirectory(String filepath, boolean deleteSelf)
	{
		return cleanDirectory(filepath, deleteSelf, false);
	}

	/**
	 * Deletes all files in the given directory.
	 *
	 * @param filepath The directory to be cleaned.
	 * @param deleteSelf if true, given directory will be removed (only together with deleteSubdirectories).
	 * @param deleteSubdirectories if true, the sub directories will be deleted as well.  This will
	 *				cause the given directory to be recursively removed.
	 *
	 */
	public static boolean cleanDirectory(String filepath, boolean deleteSelf, boolean deleteSubdirectories)
	{
		return cleanDirectory(new File(filepath), deleteSelf, deleteSubdirectories);
	}

	/**
	 * Deletes all files in the given directory.
	 *
	 * @param filepath The directory to be cleaned.
	 * @param deleteSelf if true, given directory will be removed (only together with deleteSubdirectories).
	 * @param recurseSubdirectories if true, the sub directories will be recursively cleaned as well.
	 * @param deleteSubdirectories if true, the sub directories themselves will be deleted.  This will
	 *				cause the given directory to be recursively removed.
	 *
	 */
	public static boolean cleanDirectory(String filepath, boolean deleteSelf, boolean recurseSubdirectories, boolean deleteSubdirectories)
	{
		return cleanDirectory(new File(filepath), deleteSelf, recurseSubdirectories, deleteSubdirectories);
	}

	/**
	 * Deletes all files in the given directory, but does not delete the directory.
	 *
	 * @param dir The directory to be cleaned.
	 */
	public static boolean cleanDirectory(File dir)
	{
		return cleanDirectory(dir, false);
	}


	/**
	 * Deletes all files in the given directory.
	 *
	 * @param dir The directory to be cleaned.
	 * @param deleteSelf if true, given directory will be removed (only together with deleteSubdirectories).
	 *
	 */
	public static boolean cleanDirectory(File dir, boolean deleteSelf)
	{
		return cleanDirectory(dir, deleteSelf, false);
	}

	/**
	 * Deletes all files in the given directory.
	 *
	 * @param dir The directory to be cleaned.
	 * @param deleteSelf if true, given directory will be removed (only together with deleteSubdirectories).
	 * @param deleteSubdirectories if true, the sub directories themselves will be deleted as well.
	 *
	 */
	public static boolean cleanDirectory(File dir, boolean deleteSelf, boolean deleteSubdirectories)
	{
		return cleanDirectory(dir, deleteSelf, deleteSubdirectories, deleteSubdirectories);
	}

	/**
	 * Deletes all files in the given directory.
	 *
	 * @param dir The directory to be cleaned.
	 * @param deleteSelf if true, given directory will be removed (only together with deleteSubdirectories).
	 * @param recurseSubdirectories if true, the sub directories will be recursively cleaned as well.
	 * @param deleteSubdirectories if true, the sub directories themselves will be deleted as well.  This will
	 *				cause the given directory to be recursively removed.
	 *
	 * @return true if everything requested was deleted, false otherwise or if dir is not a directory.
	 */
	public static boolean cleanDirectory(File dir, boolean deleteSelf, boolean recurseSubdirectories, boolean deleteSubdirectories)
	{
		boolean success = true;

		if (dir != null && dir.exists() && dir.isDirectory())
		{
			System.gc();

			// Get the contents of this directory.
			File[] children = dir.listFiles();
			MutableBoolean myBoolean = null;

			// we need to ensure that this is recursive if deleteSubdirectories is true
			if (deleteSubdirectories)
				recurseSubdirectories = true;

			// listFiles can return null, for example on an I/O error, and this loop does not check
			// for that.
			for (int i = 0; i < children.length; i++)
			{
				File child = children[i];

				if (child.isDirectory())
				{
					if (recurseSubdirectories)
						cleanDirectory(child, deleteSubdirectories, recurseSubdirectories, deleteSubdirectories);
				}
				else
				{
					// Delete the file.
					if (!child.delete())
						success = false;
				}
			}

			//  Delete ourself if so directed.
			if (deleteSelf && deleteSubdirectories)
			{
				if (!dir.delete())
					success = false;
			}

			return success;
		}

		return false;
	}



	/**
	 * Returns a List of all files found in the given filepath's directory or
	 * one of its subdirectories.
	 *
	 * @param filepath The filepath where a list of files and directories should be retrieved.
	 * @param recursive Whether to descend into subdirectories.
	 * @param returnAllIncludingDirectories Whether to include directories in the result.
	 * @return A List of files found under the given filepath's directory.
	 */
	public static List getDirectoryFiles(String filepath, boolean recursive, boolean returnAllIncludingDirectories)
	{
		return getDirectoryFiles(new File(filepath), recursive, returnAllIncludingDirectories);
	}

	/**
	 * Returns a List of all files found in the given directory or
	 * one of its subdirectories.
	 *
	 * @param file The directory where a list of files and directories should be retrieved.
	 * @param recursive Whether to descend into subdirectories.
	 * @param returnAllIncludingDirectories Whether to include directories in the result.
	 * @return A List of files found under the given directory.
	 */
	public static List getDirectoryFiles(File file, boolean recursive, boolean returnAllIncludingDirectories)
	{
		Vector result = new Vector(0);

		if (file!=null && file.isDirectory())
		{
			File[] files = file.listFiles();
			for (int i=0; files != null && i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					if (returnAllIncludingDirectories)
						result.add(files[i]);

					if (recursive)
						result.addAll(getDirectoryFiles(files[i], recursive, returnAllIncludingDirectories));
				}
				else
					result.add(files[i]);
			}
		}

		return result;
	}



	/**
	 * Compresses the files of the given directory into a zip file at the given output filepath.
	 *
	 * @param directoryToCompress The directory which should be "zipped".
	 * @param outputFilepath The filepath of the zip file which is to be generated.
	 * @param filesysPathInfo - the type of file system info retrieve.
	 * @return the zip file.
	 */
	public static File compressDirectory(String directoryToCompress, String outputFilepath, int filesysPathInfo)
		throws IOException
	{
		if (CoreUtilities.isNonEmpty(directoryToCompress) && CoreUtilities.isNonEmpty(outputFilepath))
		{
			File dir = new File(directoryToCompress);
			List dirFiles = getDirectoryFiles(dir, true, false);
			return compressFiles(dirFiles, outputFilepath, filesysPathInfo, dir);
		}
		else
			return null;
	}

	/**
	 * Compresses the given file list into a zip file at the given output filepath.
	 *
	 * @param files The files to compressed.
	 * @param outputFilepath The filepath of the zip file which is to be generated.
	 * @param filesysPathInfo - the type of file system info retrieve.
	 * @param rootPath - the root path of the files.
	 * @return the zip file.
	 */
	public static File compressFiles(List files, String outputFilepath, int filesysPathInfo, File rootPath)
		throws IOException
	{
		FileOutputStream fos = null;
		FileInputStream fis = null;

		try
		{
			// Both fos and fis are closed in the finally block only when fos is not null. The
			// second close call closes fos again instead of fis.
			if (CoreUtilities.isNonEmpty(files) && CoreUtilities.isNonEmpty(outputFilepath))
			{
				File zipFile = new File(outputFilepath);
				if (zipFile.exists())
					zipFile.delete();
				else
					CoreUtilities.makeDirectories(zipFile);

				// Now lets produce the compressed output content.
				fos = new FileOutputStream(zipFile);
				ZipOutputStream zos = new ZipOutputStream(fos);

				// Get the list of files that need to be copied from this directory.
				Vector zipEntryNames = new Vector(0);

				String entryName;
				for (int i = 0; files != null && i < files.size(); i++)
				{
					File srcFile = (File)files.get(i);

					// Get the filepath for this alias.
					if (filesysPathInfo == RELATIVE_PATH_INFO && rootPath != null)
						entryName = CoreUtilities.getRelativePath(rootPath, srcFile, true);
					else if (filesysPathInfo == SUB_RELATIVE_PATH_INFO && rootPath != null)
						entryName = CoreUtilities.getRelativePath(rootPath, srcFile, false);
					else if (filesysPathInfo == FULL_PATH_INFO)
						entryName = srcFile.getCanonicalPath();
					else
						entryName = srcFile.getName();

					// Append a number in the case that the filename is alrady in the list.
					String finalEntryName = entryName;
					// A duplicate entry name gets a number starting at 2: "a.txt", "a.txt2",
					// "a.txt3". The number goes after any extension.
					int currNum = 1;
					while (zipEntryNames.contains(finalEntryName))
						finalEntryName = entryName + ++currNum;

					zipEntryNames.add(finalEntryName);

					// Add the zip entry, copying over the file contents.
					ZipEntry entry = new ZipEntry(finalEntryName);
					zos.putNextEntry(entry);

					// Grab the file data and copy it into the ZIP content.
					fis = new FileInputStream(srcFile);
					CoreUtilities.copyStreamBytes(fis, zos);

					fis.close();

					// Terminate this entry.
					zos.closeEntry();
				}

				// Complete the ZIP and close streams.
				zos.finish();
				fos.close();
				zos.close();

				return zipFile;
			}
			else
				return null;
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();

				if (fis != null)
					fos.close();
			}
			catch (IOException ioe){}
		}
	}


	/**
	 * Extracts all contents of the given zip file to the given directory.  If the directory does
	 * not exist, an attempt is made to create it.
	 */
	public static void extractFiles(String zipPath, String destinationDirPath)
		throws IOException
	{
		extractFiles(new File(zipPath), new File(destinationDirPath));
	}

	/**
	 * Extracts all contents of the given zip file to the given directory.  If the directory does
	 * not exist, an attempt is made to create it.
	 */
	public static void extractFiles(File zipFile, String destinationDirPath)
		throws IOException
	{
		extractFiles(zipFile, new File(destinationDirPath));
	}


	/**
	 * Extracts all contents of the given zip file to the given directory.  If the directory does
	 * not exist, an attempt is made to create it.  If destinationDir is null, working filepath
	 * information and directories are employed.
	 */
	public static void extractFiles(File zipFile, File destinationDir)
		throws IOException
	{
		if (zipFile != null)
		{
			// Request garbage collection before opening the zip file.
			System.gc();

			// Open the zip file.
			ZipFile zf = new ZipFile(zipFile, ZipFile.OPEN_READ);
			try
			{
			Enumeration zipEntries = zf.entries();

			while (zipEntries.hasMoreElements())
			{
				ZipEntry currEntry = (ZipEntry)zipEntries.nextElement();

				// Extract this entry into the given directory.
				String absoluteEntryPathName = currEntry.getName();

				if (isNonEmpty(absoluteEntryPathName))
				{
					// Determine if the absoluteEntryPathName is in the full path filepath form.
					boolean fullPathStyle = isFullFilepath(absoluteEntryPathName);

					// Remove drive statement from path if the file system is in windows.
					if (!fullPathStyle && absoluteEntryPathName.indexOf(':') > -1)
						absoluteEntryPathName = new File(absoluteEntryPathName).getName();


					// Treat as "based" file names if the paths are file system local.
					if (!fullPathStyle)
					{
						String baseDirPath;

						// Create the destinationDir directory if necessary.
						if (destinationDir != null && !destinationDir.exists())
							destinationDir.mkdirs();

						// Ensure the absoluteEntryPathName is based with the destinationDir.
						if (destinationDir != null && destinationDir.isDirectory())
						{
							baseDirPath = destinationDir.getCanonicalPath();
							absoluteEntryPathName =
								CoreUtilities.concatFilepath(baseDirPath,
															 absoluteEntryPathName);
						}

						// Otherwise, use a user.dir as a place to contain things.
						else
						{
							baseDirPath = (userDir == null) ? "" : userDir;
							absoluteEntryPathName = CoreUtilities.getUserDirFilepath(absoluteEntryPathName);
						}

						// Entries must resolve to a location inside their base directory.
						if (!isWithinDirectory(baseDirPath, absoluteEntryPathName))
						{
							logInfo("Skipping zip entry outside of its base directory: " + currEntry.getName());
							continue;
						}
					}
					// Full path entries must also resolve to a location inside the destinationDir.
					else if (!isWithinDirectory((destinationDir != null) ? destinationDir.getPath() : userDir, absoluteEntryPathName))
					{
						logInfo("Skipping zip entry outside of its base directory: " + currEntry.getName());
						continue;
					}


					// Create the directory if the entry references one.
					if (currEntry.isDirectory())
					{
						File f = new File(absoluteEntryPathName);
						f.mkdirs();
					}

					// Copy the file to disk.
					else
						CoreUtilities.exportFileBytes(absoluteEntryPathName, zf.getInputStream(currEntry));
				}
			}
			}
			finally
			{
				zf.close();
			}
		}
	}

	/**
	 * Determines whether the given filepath resolves to a location inside the given base directory.
	 */
	private static boolean isWithinDirectory(String baseDirPath, String filepath)
		throws IOException
	{
		String base = new File(baseDirPath).getCanonicalPath();
		String target = new File(filepath).getCanonicalPath();
		// A separator is appended before the prefix test so that "/a/bc" is not counted as inside
		// "/a/b".
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(basePrefix);
	}

	/**
	 * Checks weather the given filepath is in the form for a full path.  That is, a filepath
	 * which starts with any of the root filesystem paths.
	 */
	public static boolean isFullFilepath(String absoluteEntryPathName)
	{
		if (isNonEmpty(absoluteEntryPathName))
		{
			// Convert the given String to the proper case for consistent comparisons.
			absoluteEntryPathName = absoluteEntryPathName.trim().toLowerCase();
			File [] roots = File.listRoots();
			for (int i = 0; roots != null && i < roots.length; i++)
			{
				String rootAbsolutePath = roots[i].getAbsolutePath().trim().toLowerCase();
				if (absoluteEntryPathName.startsWith(rootAbsolutePath))
					return true;
			}
		}

		return false;
	}


	/**
	 * Determines wether or not the directory name passed in is valid or not.
	 * Useful for checking directory names before passing them to mkdir().
	 *
	 * @param directoryName - the directory name we want to validate
	 * @return boolean - true if it is valid, false otherwise
	 */
	public static boolean isValidDirectoryName(String directoryName)
	{
		int index = -1;

		if (directoryName != null)
		{
			for (int i = 0; i < CoreUtilities.INVALID_DIRECTORY_CHARS.length; i++)
			{
				 index = directoryName.indexOf(CoreUtilities.INVALID_DIRECTORY_CHARS[i]);

				 if (index != -1)
				 	return false;
			}
		}
		else
		{
			return false;
		}

		return true;
	}


	/**
	 * Get the filepath of the given target File relative to the given source File.  NOTE: this
	 * will always be visualized in relation to the source File's parent directory, thus if the
	 * source is a file, its parent will be considered the root when ascertaining the relative path.
	 *
	 * @param sourceRootDir - the top-level directory in a recursive descent.
	 * @param targetFile - a file which is a child of sourceRootDir.
	 * @param includeRootDir - if true, the name of the sourceRootDir is included in the relative path
	 * @return String - the relative path of targetFile to sourceRootDir, optionally including the sourceRootDir name.
	 */
	public static String getRelativePath(File sourceRootDir, File targetFile, boolean includeRootDir)
		throws IOException
	{
		if (targetFile != null)
		{
			if (sourceRootDir != null)
			{
				// Make sure that the source is a directory.
				if (!sourceRootDir.isDirectory())
					sourceRootDir = sourceRootDir.getParentFile();

				// Going up to the parent makes the root directory's own name the first element of
				// the relative path.
				if (includeRootDir && sourceRootDir != null)
					sourceRootDir = sourceRootDir.getParentFile();

				if (sourceRootDir != null)
					return getRelativePath(sourceRootDir.getCanonicalPath(), targetFile.getCanonicalPath());
			}

			return targetFile.getCanonicalPath();
		}

		return null;
	}

	/**
	 * Get the filepath of targetFile, relative to sourceDir.
	 *
	 * @param sourceDir the superset path of targetFile.
	 * @param targetFile the filepath that is a subset of sourceDir.
	 * @return String - the relative filepath to targetFile from sourceDir.
	 */
	public static String getRelativePath(String sourceDir, String targetFile)
	{
		if (CoreUtilities.isNonEmpty(sourceDir) && CoreUtilities.isNonEmpty(targetFile))
		{
			// The prefix is matched case-insensitively, and a target that does not start with
			// sourceDir is returned unchanged.
			if (targetFile.toLowerCase().startsWith(sourceDir.toLowerCase()))
			{
				targetFile = targetFile.substring(sourceDir.length());
				targetFile = CoreUtilities.leftTrimSlashes(targetFile);
			}
		}

		return targetFile;
	}


	/**
	 * Create the directories associated with the given file's filepath.  That is,
	 * this creates the directory structure from which the contents of the given file
	 * can reside.
	 *
	 * @return boolean true if directory structure was created, false otherwise
	 */
	public static boolean makeDirectories(String filepath)
	{
		return makeDirectories(new File(filepath));
	}


	/**
	 * Create the directories associated with the given file's filepath.
	 *
	 * @return boolean true if directory structure was created, false otherwise
	 */
	public static boolean makeDirectories(File f)
	{
		if (f != null && !f.exists())
		{
			// First, handle when the file is a directory.
			if (f.isDirectory())
				return f.mkdirs();

			// Otherwise, we want to create all parent directories.
			else
			{
				File parentDir = f.getParentFile();
				if (parentDir != null)
					return parentDir.mkdirs();
			}
		}

		return false;
	}


	/**
	 * A blocking call which will not return until either InputStream has content greater to have a
	 * size of 1 or 30 seconds have expired.
	 *
	 * @param thisStream the stream which we are waiting to receive content
	 */
	public static int waitForInput(InputStream thisStream)
	{
		return waitForInput(thisStream, 200, 30 * 1000);
	}

	/**
	 * A blocking call which will not return until either InputStream has content greater to have a
	 * size of 1, or whatever timeout is provided elapses.
	 *
	 * @param thisStream the stream which we are waiting to receive content
	 * @param sleepDuration how long should we sleep while polling
	 * @param timeout how long should we wait, in milliseconds.
	 *
	 * @return int number of available bytes
	 */
	public static int waitForInput(InputStream thisStream, int sleepDuration, long timeout)
	{
		return waitForInput(thisStream, sleepDuration, timeout, null);
	}

	/**
	 * A blocking call which will not return until either InputStream has content greater to have a
	 * size of 1, or whatever timeout is provided elapses.
	 *
	 * @param thisStream the stream which we are waiting to receive content
	 * @param sleepDuration how long should we sleep while polling
	 * @param timeout how long should we wait, in milliseconds.
	 * @param continueLoop - to enable caller to terminate this method
	 *
	 * @return int - the number of available bytes on the given inputstream.
	 */
	public static int waitForInput(InputStream thisStream, int sleepDuration, long timeout, MutableBoolean continueLoop)
	{
		int defaultReadNum = 1;
		long defaultTimeout = timeout;
		long currTime = 0;
		int availBytes = 0;

		if (thisStream != null)
		{
			try
			{
				// The elapsed time is counted by adding sleepDuration after each sleep, not by
				// reading the clock, so it is only an estimate. A zero sleepDuration with a
				// positive timeout never times out.
				while (thisStream.available() < defaultReadNum)
				{
					// First add to the current time.
					currTime += sleepDuration;

					// Sleep for the defined duration
					try { Thread.sleep(sleepDuration);}
					catch (InterruptedException e) {}

					// Check to see if we have exceeded the timeout period.
					if (currTime >= defaultTimeout || (continueLoop != null && !continueLoop.getValue()))
						break;
				}

				return thisStream.available();
			}
			catch (IOException e)
			{}
		}

		return availBytes;
	}


	/**
	 * Add an object into a sorted list, keeping the new list sorted.
	 *
	 * @param list the list to which we're adding the object.
	 * @param toAdd the object to add to the list.
	 */
	public static void addToSortedList(List list, Object toAdd)
	{
		if (list != null && toAdd != null)
		{
			// binarySearch needs the list to be sorted already by the elements' natural order. A
			// negative result encodes the insertion point as -(point) - 1, so -3 becomes index 2.
			int index = Collections.binarySearch(list, toAdd);

			// Invert the value, which marks the 1st index where this object is in sort.
			if (index < 0)
				index = -(index + 1);

			list.add(index, toAdd);
		}
	}


	/**
	 * Compare two (potentially) null Strings, ignoring case.
	 *
	 * @return int - 0 if equal, negative if s1 sorts before s2, positive if s1 sorts after s2.
	 */
	public static int compareStrings(String s1, String s2)
	{
		// Null and empty are treated as equal and sort before every non-empty string.
		if (isEmpty(s1) && isEmpty(s2))
			return 0;
		else if (isEmpty(s1))
			return -1;
		else if (isEmpty(s2))
			return 1;
		else
			return s1.compareToIgnoreCase(s2);
	}


	/**
	 * Determines whether or not a String is non-empty.
	 *
	 * @param toCheck the String to be tested for emptiness.
	 * @return boolean true if toCheck is neither empty or null
	 */
	public static boolean isNonEmpty(String toCheck)
	{
		if (toCheck != null)
			return toCheck.length() > 0;
		else
			return false;
	}


	/**
	 * Determines whether or not a String is empty.
	 *
	 * @param toCheck the String to be tested for emptiness.
	 * @return boolean true if toCheck is either empty or null
	 */
	public static boolean isEmpty(String toCheck)
	{
		if (toCheck != null)
			return toCheck.length() == 0;
		else
			return true;
	}

	/**
	 * Determines whether or not the two supplied strings match.
	 *
	 * @param firstString - first string to test
	 * @param secondString - second string to test
	 * @return boolean true if the strings are identical, false otherwise.
	 */
	public static boolean isEqual(String firstString, String secondString)
	{
		if(firstString == null)
		{
			if(secondString == null)
				return true;
			else
				return false;
		}
		else if(secondString == null)
			return false;
		else
			return firstString.equals(secondString);
	}

	/**
	 * Determines whether or not a Collection is non-empty.
	 *
	 * @param toCheck the Collection to be tested for emptiness.
	 *
	 * @return boolean - true if toCheck is neither empty or null, false otherwise
	 */
	public static boolean isNonEmpty(Collection toCheck)
	{
		if (toCheck != null)
			return toCheck.size() > 0;
		else
			return false;
	}


	/**
	 * Determines whether or not a Collection is empty.
	 *
	 * @param toCheck the Collection to be tested for emptiness.
	 *
	 * @return boolean - true if toCheck is either empty or null
	 */
	public static boolean isEmpty(Collection toCheck)
	{
		if (toCheck != null)
			return toCheck.size() == 0;
		else
			return true;
	}

	/**
	 * Determines whether or not an array is non-empty.
	 *
	 * @param array the array to be tested for emptiness.
	 *
	 * @return boolean - true if array is neither empty or null, false otherwise
	 */
	public static boolean isNonEmpty(Object[] array)
	{
		if (array != null)
			return array.length > 0;
		else
			return false;
	}


	/**
	 * Determines whether or not an array is empty.
	 *
	 * @param array the array to be tested for emptiness.
	 *
	 * @return boolean - true if array is either empty or null
	 */
	public static boolean isEmpty(Object[] array)
	{
		if (array != null)
			return array.length == 0;
		else
			return true;
	}

	public static String pluralize(int number)
	{
		return (number == 1) ? "" : "s";
	}

	/**
	 * Return a Vector containing Strings in v1 that were not in v2 for
	 * a quick and dirty way to compare Vector contents.  This is a one-way
	 * comparison: Strings in v2 that are not in v1 are not reported.
	 *
	 * @param v1 A Vector of Strings containing values which may differ from those in "v2"
	 * @param v2 A second Vector of Strings containing values which may differ from those in "v1"
	 */
	public static List findDifferences(List v1, List v2)
	{
		Vector diffs = new Vector();
		boolean found;
		int i, j;
		for(i = 0; v1 != null && i < v1.size(); i++)
		{
			String tempstring = (String) v1.get(i);
			found = false;
			// v2 must not be null when v1 has elements. All elements must be Strings, otherwise
			// the cast fails.
			for(j = 0; j < v2.size(); j++)
				if(((String) v2.get(j)).equals(tempstring))
					found = true;
			if(!found)
				diffs.add(tempstring);
		}

		return diffs;
	}

	/**
	 * Determines if the given Class has a private method whose name matches the name
	 * supplied.
	 *
	 * @param classObj The Class to be examined for the private method
	 * @param privateMethodName The name of the private method to be found
	 * @param privateMethodParams
	 * @param privateMethodReturnType
	 *
	 * @return null if the Class does not have the private method or the Method itself
	 *			 if found with the supplied characteristics.
	 */
	public static Method getPrivateMethod(Class classObj, String privateMethodName,
													Class [] privateMethodParams,
													Class privateMethodReturnType)
	{
		Method privateMethod = null;

		try
		{
			// Get the method for the given Class.
			privateMethod = classObj.getDeclaredMethod(privateMethodName, privateMethodParams);

			// Manipulate the accessible attribute of the method to be true.
			privateMethod.setAccessible(true);

			// Store the modifiers for this method.
			int privateMethodModifiers = privateMethod.getModifiers();


			// Verify that the private method has the same return type and is both
			// not a static method and private.
			if((privateMethod.getReturnType() != privateMethodReturnType) ||
			   (privateMethodModifiers & Modifier.STATIC) != 0 ||
			   (privateMethodModifiers & Modifier.PRIVATE) == 0)
			{
				// Just pass a null because the method object returned by the
				// Class.getDeclaredMethod() is not a slam dunk for the method
				// that we need.
				privateMethod = null;
			}
		}
		catch(Exception e)
		{
			privateMethod = null;
		}

		return privateMethod;
	}

	public static void main(String[] args)
	{
    setDebugLevel(DEBUG_HIGH);

		try
		{
			int i = 1;
			int j = ++i;
			logInfo("(j = ++i): " + j);

			i = 1;
			j = i++;
			logInfo("(j = i++): " + j);
		}
		catch (Exception e)
		{
			logError("Exception in main():\n" + CoreUtilities.getStackTrace(e));
		}
		catch (Error e)
		{
			logError("Error in main():\n" + CoreUtilities.getStackTrace(e));
		}
	}


	/**
	 * Set the debug level for logging the debug info.
	 *
	 * @param newDebugLevel
	 */
	public static void setDebugLevel(int newDebugLevel)
	{
		DEBUG_LEVEL = newDebugLevel;
	}

	/**
	 * Log an info message.
	 *
	 * @param message
	 */
	public static void logInfo(String message)
	{
		if (DEBUG_LEVEL >= DEBUG_INFO)
			System.out.println(message);
	}

	/**
	 * Log a warning message.
	 *
	 * @param message
	 */
	public static void logWarning(String message)
	{
		if (DEBUG_LEVEL >= DEBUG_WARNING)
			System.out.println(message);
	}

	/**
	 * Log a message at the medium debug level.
	 *
	 * @param message
	 */
	public static void logMedium(String message)
	{
		if (DEBUG_LEVEL >= DEBUG_MEDIUM)
			System.out.println(message);
	}

	/**
	 * Log a message at the high debug level.
	 *
	 * @param message
	 */
	public static void logHigh(String message)
	{
		if (DEBUG_LEVEL >= DEBUG_HIGH)
			System.out.println(message);
	}

	/**
	 * Log a message regardless of the debug level.
	 *
	 * @param message
	 */
	public static void logAlways(String message)
	{
		System.out.println(message);
	}

	/**
	 * Log an error message.
	 *
	 * @param message
	 */
	public static void logError(String message)
	{
		if (DEBUG_LEVEL >= DEBUG_ERROR)
			System.out.println(message);
	}

	/**
	 * Log a message and the stack trace of the given Throwable to standard error.
	 *
	 * @param message
	 */
	public static void logException(String message, Throwable t)
	{
		if (message != null)
			System.err.println(message);

		System.err.println(getStackTrace(t));
	}


	/**
	 * Log the stack trace of the given Throwable to standard error.
	 */
	public static void logException(Throwable t)
	{
		logException(null, t);
	}

	/**
	 * Gets the specified resource as an input stream.
	 *
	 * @param urlString  The URL to retrieve as a stream.
	 *
	 * @return A ByteArrayInputStream initialized with the resource locator's output
	 * @throws CoreException in case the resource cannot be read.
	 *
	 * @see #getResourceAsBytes(String)
	 */
	public static ByteArrayInputStream getResourceAsStream(String urlString) throws CoreException
	{
		return readToBytes(urlString);
	}


	/**
	 * Gets the contents of the specified resource as a byte array.
	 *
	 * @param urlString The resource 'URL' as expanded to the String passed in.
	 *
	 * @return The contents of the specified resource as a byte array.
	 *
	 * @see #getResourceAsStream(String)
	 */
	public static byte[] getResourceAsBytes(String urlString)
	{
		byte[] valueBytes;

		try
		{
			ByteArrayInputStream stream = getResourceAsStream(urlString);
			valueBytes = new byte[stream.available()];
			stream.read(valueBytes);
			stream.close();
		}
		catch (Exception e)
		{
			valueBytes = new byte[0];
		}

		return valueBytes;
	}

	/**
	 * Gets the contents of the specified resource as a string.
	 *
	 * @param  url The resource 'URL' as expanded to the String passed in.
	 *
	 * @return The contents of the specified resource as a string.
	 *
	 * @see #getResourceAsStream(String)
	 */
	public static String getResourceAsString(String url)
	{
		return new String(getResourceAsBytes(url));
	}


	/**
	 * This method will return the input stream for a particular resource.
	 * @param resource the resource (from the classpath, a file or http) from which the input
	 *		  stream is to be retrieved
	 * @return the input stream for the file or resource, or null if the prefix is not recognized.
	 */
	public static InputStream getInputStream(Object o, String resource) throws Exception
	{
		InputStream results = null;

		// This resource is from the classpath.
		if (resource.startsWith("classpath:"))
		{
			ClassLoader cl = o.getClass().getClassLoader();
			// The 10 characters of "classpath:" are removed. The classloader path has no leading
			// '/'.
			results = cl.getResourceAsStream(resource.substring(10));
		}

		// This resource is from a file.
		else if (resource.startsWith("file:"))
		{
			// The 5 characters of "file:" are removed, leaving a plain file path. Other prefixes
			// return null.
			String filepath = resource.substring(5);
			results = new FileInputStream(filepath);
		}
		else if (resource.startsWith("http"))
		{
			results = readToBytes(resource);
		}

		return results;
	}


	/**
	 * Reads the contents of a url into the Byte wrapper so that it can be subsequently turned into strings
	 * and displayed.
	 *
	 * @param url The String that represents the url to be grabbed and read
	 * @return The ByteArrayInputStream that contains the contents of the url with simplified access
	 * @throws CoreException in case the resource could not be read from the classpath, a URL or a file.
	 */
	public static ByteArrayInputStream readToBytes(String url) throws CoreException
	{

		// Try to get the resource from the classpath.
		ClassLoader cl = CoreUtilities.class.getClassLoader();
		try
		{
			// The classpath is tried first, then a URL, then a plain file. A name that exists in
			// more than one place resolves to the classpath copy.
			return streamToByteArrayInputStream(
				cl.getResourceAsStream(url), url);
		}
		catch (Throwable e1)
		{

			// If we couldn't get the resource from the classpath, see if we can get it as
			// something we can create a URL from.
			//
			try
			{
				return readAndClose(
					new URL(url).openConnection().getInputStream(), url);
			}

			// If we couldn't turn the url into a URL object, try to get it as a file.
			//
			catch (Throwable e2)
			{
				File f = new File(url);
				if (!f.exists())
				{
					// Every failure reports e1, the classpath failure, even when the URL or file
					// attempt was the one that failed last.
					throw new CoreException(e1);
				}
				try
				{
					return readAndClose(new FileInputStream(f), url);
				}

				// ...Out of options!
				//
				catch (Throwable e3)
				{
					throw new CoreException(e1);
				}
			}
		}
	}

	/**
	 * Reads the given stream into a ByteArrayInputStream and closes the stream afterwards.
	 */
	private static ByteArrayInputStream readAndClose(InputStream source, String idForException)
			throws IOException
	{
		try
		{
			return streamToByteArrayInputStream(source, idForException);
		}
		finally
		{
			try
			{
				if (source != null)
					source.close();
			}
			catch (IOException ioe){}
		}
	}


	/**
	 * Reads the contents of a stream into the Byte wrapper so that it can be subsequently turned into strings
	 * and displayed.
	 *
	 * @param source to read the data from
	 * @param idForException Object to associate with any exceptions that may get thrown may also be null
	 * @return The ByteArrayInputStream containing the data from InputStream
	 * @throws IOException in case the source stream is null
	 */
	public static ByteArrayInputStream streamToByteArrayInputStream(final InputStream source, String idForException)
			throws IOException
	{
		if (source == null)
			throw new IOException("source stream is null: " + idForException);

		// A ByteArrayInputStream is returned as it is, without copying, so the caller and the
		// source share its position.
		if (source instanceof ByteArrayInputStream)
			return (ByteArrayInputStream) source;
		int read;
		int totalBytes = 0;
		ArrayList byteArrays = new ArrayList();	// list of byte[] to cobble together

		while (true)
		{
			ByteBufferManager mgr = new ByteBufferManager();
			byteArrays.add(mgr);
			byte[] current = mgr.getBuffer();
			int max_len = mgr.getMaximumLength();
			// A fresh buffer is allocated for each read. The last manager, whose read returned 0
			// or less, stays in the list with whatever length it starts with, which the copy loop
			// below still uses.
			read = source.read(current, 0, max_len);
			if (read <= 0)
			{
				break;
			}
			mgr.setLength(read);
			totalBytes += read;
		}

		// now copy all the bytes to a new array
		byte[] bytes;

		bytes = new byte[totalBytes];
		int finalOffset = 0;
		for (Iterator iterator = byteArrays.iterator(); iterator.hasNext();)
		{
			ByteBufferManager mgr = (ByteBufferManager) iterator.next();
			byte[] current = mgr.getBuffer();
			int length = mgr.getLength();
			System.arraycopy(current, 0, bytes, finalOffset, length);
			finalOffset += length;
		}
		return new ByteArrayInputStream(bytes, 0, totalBytes);
	}

	public static Image resizeImage(Dimension d, Image image)
	{
		return image.getScaledInstance(d.width, d.height, Image.SCALE_SMOOTH);
	}

	public static ImageIcon getIcon (String key)
	{
		if (key == null)
			return null;

		// Macro references are resolved before the cache lookup, so the resolved name is the cache
		// key.
		if (key.indexOf("$") >= 0 && getResolver() != null)
			key = getResolver().resolveMacroReferences(key);

		// Logging is enabled by setting the system property DebugIcons to "true".
		if (new Boolean(System.getProperty("DebugIcons")).booleanValue())
			logInfo("getIcon: " + key);

		ImageIcon icon = null;
		// A failed load is not cached, so the load is tried again on every later call.
		if ((icon = (ImageIcon) iconTable.get(key)) == null)
		{
			try
			{
				icon = IconMaker.createImage(key);
				iconTable.put(key, icon);
			}
			catch (Throwable e) { icon = null; }
		}
		return icon;
	}

	public static InputStream getByteArrayAsInputStream(byte [] value) throws IOException
	{
		if (value == null)
			value = new byte[0];
		return new java.io.BufferedInputStream(new java.io.ByteArrayInputStream(value));
	}

	public static boolean readFile(File f, TextConsumer consumer, Object arg)
	{
		boolean result = false;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(f));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// The loop stops at the first line the consumer rejects. The result is false for
				// an empty file, a rejected line or an exception.
				result = consumer.consumeLine(line, arg);
				if (!result)
					break;
			}
			reader.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public interface TextConsumer
	{
		/** Invoked for each line of text, return false to abort. */
		public boolean consumeLine(String line, Object arg) throws Exception;
	}

	public interface MacroResolver
	{
		public abstract String resolveMacroReferences(String toResolve);
	}

	public static boolean writeSerializeableObjectToFS(File directory,
														String objectName, Serializable s,
														boolean overWrite)
	{
		if (directory == null || s == null)
			return false;

		// The target must not be a directory.
		File fileObject = new File(directory, objectName);
		if (fileObject.isDirectory())
			return false;

	   // Don't overwrite a file unless we are told it is okay.
	   // Also, don't save if the file is writeable but not readable.
		if ((fileObject.exists() && !overWrite) || (!fileObject.canRead() && fileObject.canWrite()))
			return false;

		try
		{
			// The stream is not closed when writeObject throws, so a partial file can be left
			// behind.
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileObject), 4096));
			oos.writeObject(s);
			oos.flush();
			oos.close();
		}
		catch (IOException ex)
		{
			return false;
		}
		return true;
	}

	public static Serializable loadSerializeableObjectFromFS(File directory,
															 String objectName)
	{
		// sanity check
		if (directory == null || objectName == null || objectName.trim().equals(""))
			return null;

		// The target must not be a directory.
		File fileObject = new File(directory, objectName);
		if (fileObject.isDirectory())
			return null;

		// File not existing, not being readable is not an exception
		// We should have taken care of that before we called this method
		if (!fileObject.exists() || !fileObject.canRead())
			return null;

		try
		{
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(fileObject), 4096));
			Serializable returnValue = (Serializable)ois.readObject();
			ois.close();
			return returnValue;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static boolean removeSerializeableObjectFromFS(File directory, String objectName,
														  Serializable obj)
	{
		Serializable s = loadSerializeableObjectFromFS(directory, objectName);
		// The file is deleted only when its stored object equals obj. A missing file or one that
		// cannot be read returns false.
		if ((s != null) && s.equals(obj))
		{
			new File(directory, objectName).delete();
			return true;
		}
		return false;
	}

	/**
	 * Returns the Java version as an int, e.g. 140 for 1.4; unrecognized versions yield 116.
	 */
	public static int detectJavaVersion()
	{
		String jdk = System.getProperty("java.version");
		// A missing version string counts as 140, and any version not recognized, including newer
		// ones, counts as 116.
		if (jdk == null || jdk.length() <= 0)
			return 140;
		if (jdk.startsWith("1.1.6"))
			return 116;
		else if (jdk.startsWith("1.1.8"))
			return 118;
		else if (jdk.startsWith("1.2"))
			return 120;
		else if (jdk.startsWith("1.3"))
			return 130;
		else if (jdk.startsWith("1.4"))
			return 140;
		else
			return 116;
	}

	/**
	 * Determine to see if this is an image filetype.
	 *
	 * @param filename
	 *
	 * @return boolean - true if this filename is for an image, false if not.
	 */
	public static boolean isFileTypeImage(String filename)
	{
		// A filename with no '.' makes lastIndexOf return -1, and substring then throws. The
		// extension keeps its dot so it matches the ".ext" entries built in the static block.
		String extension = filename.substring(filename.lastIndexOf('.')).toLowerCase();
		return imageFileTypes.contains(extension);
	}

	/**
	 * Determine to see if this is an audio filetype.
	 *
	 * @param filename
	 *
	 * @return boolean - true if this filename is for audio, false if not.
	 */
	public static boolean isFileTypeAudio(String filename)
	{
		String extension = filename.substring(filename.lastIndexOf('.')).toLowerCase();
		return audioFileTypes.contains(extension);
	}

	/**
	 * Determine to see if this is a video filetype.
	 *
	 * @param filename
	 *
	 * @return boolean - true if this filename is for a video, false if not.
	 */
	public static boolean isFileTypeVideo(String filename)
	{
		String extension = filename.substring(filename.lastIndexOf('.')).toLowerCase();
		return videoFileTypes.contains(extension);
	}


	public static StringBuffer XMLEncode(String str, char[] badCharsArray, String[] replacements)
	{
		if (str == null)
			return null;

		char[] chars = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		boolean matched;
		for (int i = 0; i < chars.length; i++)
		{
			matched = false;
			char c = chars[i];

			// Check for matches between what we're scanning here and
			// our list of escapeables.
			for (int j = 0; j < badCharsArray.length; j++)
			{
				// A character on the bad list is replaced by the entry at the same index, so the
				// two arrays must be the same length.
				if (c == badCharsArray[j])
				{
					matched = true;
					sb.append(replacements[j]);
					break;
				}
			}

			// If the invalidXMLReplacement isn't null, impose
			// additional constraints on the characters allowed in an
			// XML doc.
			if (!matched && invalidXMLReplacement != null)
			{
				boolean isValid = false;
				char lowerChar;
				char upperChar;

				// A high surrogate followed by a low surrogate is one valid supplementary character.
				if (c >= 0xD800 && c <= 0xDBFF && i + 1 < chars.length &&
					chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF)
				{
					isValid = true;
					matched = true;
					sb.append(c).append(chars[++i]);
				}

				// Test if the current character, c, matches the any
				// of the allowed ranges.
				for (int j = 0; j < uTFXMLRanges.length; j++)
				{
					lowerChar = uTFXMLRanges[j][0];
					upperChar = uTFXMLRanges[j][1];
					if (c >= lowerChar && c <= upperChar)
					{
						isValid = true;
						break;
					}
				}

				// A character is kept when it lies in one of the two ranges, forms a surrogate pair,
				// or is tab, line feed or carriage return. Any other character becomes
				// invalidXMLReplacement.
				if (!isValid &&
					c != uTFXMLChars[0] &&
					c != uTFXMLChars[1] &&
					c != uTFXMLChars[2])
				{
					// Doesn't match the ranges, now it has to be
					// within the character list.
					matched = true;
					sb.append(invalidXMLReplacement);
				}
			}

			if (!matched)
				sb.append(c);
		}

		return sb;
	}



	/**
	 * Takes a string and encodes it such that it is ensured to be an
	 * attribute value within an XML document.
	 *
	 * @param str String to encode
	 *
	 * @return StringBuffer containing the encoded string
	 */
	static public StringBuffer attValueEncode(String str)
	{
		return XMLEncode(str, badAttValueChars, attValueReplacements);
	}


	/**
	 * Takes a string and encodes it such that it is ensured to be
	 * parsable character data within an XML document.
	 *
	 * @param str String to encode
	 *
	 * @return StringBuffer containing the encoded string
	 */
	static public StringBuffer pcDataEncode(String str)
	{
		return XMLEncode(str, badPCDataChars, pCDataReplacements);
	}


	/**
	 * Scans a text string for embedded holder blocks and converts the
	 * holder contents into clear-text
	 *
	 * @param text Holding encrypted text
	 * @return the input text with encrypted text decoded
	 */
	static public String decryptEmbeddedText(String text)
	{

/**
 Algorithm:

 repeat.
	 find holder block. If exists
		 cut before, holder block, after
		 decrypt block
		 replace before + decrypted block + after in text

 until no more holder blocks found

 */

		while (true)
		{
			String before = "";
			String after = "";
			// Each pass replaces the first "<secure>" block with its decrypted text and then
			// searches from the start again. If decrypted text contains "<secure>" it is processed
			// too; text with no "<secure>" comes back unchanged.
			int idx = text.indexOf("<secure>");
			if (idx >= 0)
			{
				before = text.substring(0, idx);
				String s = text.substring(idx);
				// Skip the 8 chars of "<secure>" up to the closing tag.
				String raw = text.substring(idx + 8, idx + s.indexOf("</"));
				// 17 is the combined length of "<secure>" and "</secure>".
				after = text.substring(idx + raw.length() + 17);
				String secure = CryptoHelper.CORE_CRYPTO_HELPER.decrypt(raw);
				text = before + secure + after;
			}
			else
				break;
		}
		return text;
	}


}
