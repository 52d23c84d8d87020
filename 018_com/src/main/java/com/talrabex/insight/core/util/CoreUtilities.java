package com.talrabex.insight.core.util;

import com.talrabex.insight.server.EnhancedProperties;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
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

/**
 * General-purpose utility methods.
 *
 */
public class CoreUtilities implements CoreConstants {

	/* Possible debugging levels. */
	public static final int DEBUG_HIGH		= 5;
	public static final int DEBUG_MEDIUM	= 4;
	public static final int DEBUG_INFO		= 3;
	public static final int DEBUG_WARNING	= 2;
	public static final int DEBUG_ERROR		= 1;
	public static final int DEBUG_OFF		= 0;

	/* The default debugging level. */
	public static int DEBUG_LEVEL = DEBUG_MEDIUM;
	public static final int DEFAULT_DEBUG_LEVEL = DEBUG_MEDIUM;

	/* String used to format dates */
	public static final String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.S";

	/* Directional constants */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/* Date formatting constants */
	public static final int DEFAULT_FORMAT = 0;
	public static final int FUZZY_DATE_FORMAT = 1;
	public static final int UTC_DATE_FORMAT = 2;
	public static final int UTC_DATE_FORMAT_Z = 3;

	/* Useful constants */
	public static final String DOT = ".";
	public static final String SID_URL_MARKER = "/uffff";
	public static final String JP2_URL_MARKER = "/uffff";
	public static final char LAST_UNICODE_CHAR = (char) 65535;

	/* Array of characters not allowed in directories */
	public static final char[] INVALID_DIRECTORY_CHARS = {'/', '\\', ':', '*', '?', '"', '<', '>', '|'};

	/* Array of characters not allowed in e-mail addresses */
	public static final char[] INVALID_EMAIL_CHARS = {'!', '#', '$', '%', '^', '&', '*', '(', ')',
		'+', '=', '~', '`', '?', '/', '{', '}', '>', '<', ',', '\\', ' '};

	/* Constant used for reading Streams */
	public static final int BUFFER_SIZE = 32768;

	/* Constants for navigating zip Files */
	public static final int NO_PATH_INFO = 0;
	public static final int FULL_PATH_INFO = 1;
	public static final int RELATIVE_PATH_INFO = 2;
	public static final int SUB_RELATIVE_PATH_INFO = 3;

	/* Empty Object[] to attach to methods */
	public static final Object[] NULL_OBJECT_ARRAY = new Object[0];

	/* Empty String[] to attach to methods */
	public static final String[] NULL_STRING_ARRAY = new String[0];

	/* For compositing triplets. */
	public static final String TRIPLET_SEPARATOR = "-";

	/* Working directory path. */
	private static String userDir = System.getProperty("user.dir");
	/* Home Directory path. */
	private static String userHomeDir = System.getProperty("user.home");
	public static final String javaUserHomeDir = System.getProperty("user.home");

	/* Temp Directory path. */
	private static String tmpDir = System.getProperty("java.io.tmpdir");
	public static final String javaTmpDir = System.getProperty("java.io.tmpdir");

	/** Static cache of ImageIcons for re-use. */
	public static final Hashtable iconTable = new Hashtable();

	/** This is a convenience reference to the MacroResolver for resolving all sorts of
	macros like: $PATH_SEPARATOR$, $MACRO:SYSTEM:pin_aggregate_site_id$, etc. */
	protected static MacroResolver resolver = null;

	protected static Set imageFileTypes;
	protected static Set videoFileTypes;
	protected static Set audioFileTypes;



    /**
     * This method takes three required parts to a triplet and encodes them
     * properly, concatenating them together in the apporpriate fashion.
     *
     * @param subject		The first portion of the triplet.  This is the "subject".
     * @param predicate		The second portion of the triplet.  This is the "predicate".
     * @param object		The last portion of the triplet.  This is the "object".
     *
     * @return	A valid triplet string.
     */
	public static String constructTripletText(String subject, String predicate, String object) {
		String finalString;

		try {
			// Each part is URL-encoded, which turns a literal "-" into "%2D" in some encoders. The
			// unencoded fallback below can contain extra separators.
			finalString = URLEncoder.encode(subject, "UTF-8") + TRIPLET_SEPARATOR +
							URLEncoder.encode(predicate, "UTF-8") + TRIPLET_SEPARATOR +
							URLEncoder.encode(object, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			finalString = subject + TRIPLET_SEPARATOR + predicate + TRIPLET_SEPARATOR + object;
		}

		return finalString;
	}



	static {

		imageFileTypes = new HashSet();
		for (int i=0; i<SUPPORTED_FILE_TYPES.length; i++) {
			imageFileTypes.add(CoreUtilities.DOT + SUPPORTED_FILE_TYPES[i]);
		}

		audioFileTypes = new HashSet();
		for (int i=0; i<SUPPORTED_FILE_TYPES_AUDIO_ONLY.length; i++) {
			audioFileTypes.add(CoreUtilities.DOT + SUPPORTED_FILE_TYPES_AUDIO_ONLY[i]);
		}

		videoFileTypes = new HashSet();
		for (int i=0; i<SUPPORTED_FILE_TYPES_VIDEO_ONLY.length; i++) {
			videoFileTypes.add(CoreUtilities.DOT + SUPPORTED_FILE_TYPES_VIDEO_ONLY[i]);
		}
	}


	/**
	 * Get a reference to the MacroResolver.
	 */
	public static MacroResolver getResolver() {
		return resolver;
	}

	/**
	 * Set a reference to the MacroResolver.
	 */
	public static void setResolver(MacroResolver resolver) {
		CoreUtilities.resolver = resolver;
	}



    /**
     * Calculates a scaled Dimension based on existing width and height values.
	 * The Dimension will be constrained to the maximum supplied width and height.
     *
     * @param width The source width of the scale.
     * @param height The source height of the scale.
     * @param constrainWidth The maximum width constraint in the scaling.
     * @param constrainHeight The maximum height constraint in the scaling.
     *
     * @return The scaled Dimension if possible; null on error
     */
	public static Dimension getScaleDimension(int width, int height,
									int constrainWidth, int constrainHeight) {

		return getScaleDimension(new Dimension(width, height),
								new Dimension(constrainWidth, constrainHeight));
	}

    /**
     * Calculates a scaled Dimension based on an existing Dimension.
	 * The Dimension will be constrained to the maximum width and height
	 * of the supplied constraining Dimension.
     *
     * @param origSize The source Dimension used by the scaling.
     * @param constrainSize The maximum width and height constraint in the scaling.
     *
     * @return The scaled Dimension if possible; null if origSize is null
     */
	public static Dimension getScaleDimension(Dimension origSize, Dimension constrainSize) {
		if (origSize == null)
			return null;

		Dimension newSize = new Dimension(origSize);

		if (constrainSize == null)
			return newSize;

		// Scales only when the size is larger than the box on at least one side. Smaller sizes are
		// never enlarged.
		if (origSize.width > constrainSize.width || origSize.height > constrainSize.height) {
			// A zero constraint height or origSize height makes this ratio infinite or NaN, as
			// follows from double division.
			double constrainRatio = ((double) (constrainSize.width)) / ((double) (constrainSize.height));
			double sizeRatio = ((double) (origSize.width)) / ((double) (origSize.height));

			// Compares aspect ratios to decide which side limits the scaling. Example: 400x200
			// inside 100x100 has size ratio 2 and box ratio 1, so it scales by width to 100x50.
			if (constrainRatio > sizeRatio) {
				// scale by height

				newSize.height = constrainSize.height;
				newSize.width = (int)((float)(origSize.width) * ((float)(newSize.height)/ (float)(origSize.height)));
			}
			else {
				// scale by width

				newSize.width = constrainSize.width;
				newSize.height = (int)((float)(origSize.height) * ((float)(newSize.width) / (float)(origSize.width)));
			}
		}

		return newSize;
	}


    /**
     * Format a special key value for retrieving objects out of a collection.
	 * A separator "::" will be placed in-between values.  For example, if the three values
	 * supplied were: value1, value2, value3 then the returned value would
	 * be: value1::value3::value2
	 *
     * @param modDate The modification date used to format the value.
     * @param id The id number associated with the image.
     * @param url An optional URL modifier added to the key; may be null value.
     *
     * @return The formatted key String; the empty String if all values are empty
     */
	public static String formatCollectionKey(String modDate, String id, String url) {
		// The key order is modDate, url, id. A null argument appears as the text "null".
		String value = modDate + "::" + url + "::" + id;

		// Only the key built from three empty strings collapses to the empty string.
		if (value.equals("::::")) {
			value = "";
		}

		return value;
	}


    /**
     * Format a long value representing a date.
	 * The default format is the "YYYY-MM-DD" format.
     *
     * @param date The long value containing a date.
     *
     * @return The formatted date.
     */
	public static String formatDate(long date) {
		return formatDate(date, DEFAULT_FORMAT);
	}

    /**
     * Format a long value representing a date based on the supplied format.
	 * Constant formats supported:
	 * <p>CoreUtilities.DEFAULT_FORMAT</p>
	 * <p>CoreUtilities.FUZZY_DATE_FORMAT</p>
	 * <p>CoreUtilities.UTC_DATE_FORMAT</p>
	 * <p>CoreUtilities.UTC_DATE_FORMAT_Z</p>
	 * <p> </p>
	 * UTC_DATE_FORMAT_Z is the same as UTC_DATE_FORMAT except the 'Z' is
	 * added to the end.
     *
     * @param date The long value containing a date.
     * @param dateFormat The format index to be used in when formating the date.
	 *			This integer is set as a constant in this class.
     *
     * @return The formatted date.
     */
	public static String formatDate(long date, int dateFormat) {
		if (dateFormat == CoreUtilities.FUZZY_DATE_FORMAT) {
			// The fuzzy format uses the locale's medium date style instead of the numeric layout.
			DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM);
			return sdf.format(new Date(date));
		}

		Calendar cal = Calendar.getInstance();

		if (dateFormat == CoreUtilities.UTC_DATE_FORMAT_Z) {
			// For the Z format, the local zone offset is subtracted before the fields are read
			// from a local Calendar, which shifts the wall-clock fields toward UTC.
			// getOffset already includes any daylight saving amount.
			date = date - cal.getTimeZone().getOffset(date);
		}

		cal.setTime(new Date(date));

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;	// calendar month starts at 0 for January, so add 1
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// Every format except the fuzzy one starts with yyyy-MM-dd. Only the two UTC formats add
		// the time part.
		String str = year + "-" + zeroPad(month, 2) + "-" + zeroPad(day, 2);

		if (dateFormat == CoreUtilities.UTC_DATE_FORMAT) {
			str += "T" + zeroPad(hour, 2) + ":" + zeroPad(minute, 2) + ":" + zeroPad(second, 2);
		}
		else if (dateFormat == CoreUtilities.UTC_DATE_FORMAT_Z) {
			str += "T" + zeroPad(hour, 2) + ":" + zeroPad(minute, 2) + ":" + zeroPad(second, 2) + "Z";
		}

		return str;
	}

    /**
     * Format a long value representing a date, according to the W3C UTC date format,
	 * which includes a "T" placed between the date and the time.  For example:
	 * "1999-09-09T00:00:00".
     *
     * @param date The long value containing a date.
     *
     * @return The formatted date.
     */
	public static String formatUTCDate(long date) {

		return formatDate(date, CoreUtilities.UTC_DATE_FORMAT);
	}

    /**
     * Format a long value representing a date, according to the W3C UTC date format,
	 * which includes a "T" placed between the date and the time, as well as appending a "Z"
	 * at the end.  For example: "1999-09-09T00:00:00Z".
     *
     * @param date The long value containing a date.
     *
     * @return The formatted date.
     */
	public static String formatUTCDateZ(long date) {

		return formatDate(date, CoreUtilities.UTC_DATE_FORMAT_Z);
	}


	public static String getTimeStringFromSeconds(int totalSeconds) {
		// Hours are not wrapped at 24. Example: 90061 seconds gives "25:01:01".
		int hours = totalSeconds/3600;
		int minutes = (totalSeconds%3600) / 60;
		int seconds = (totalSeconds%3600) % 60;

		return zeroPad(hours, 2) + ":"
				+ zeroPad(minutes, 2) + ":"
				+ zeroPad(seconds, 2);
	}



    /**
     * Pad a supplied integer value with '0' characters based on the
     * supplied number of digits.
     *
     * @param number The number to be padded with '0's.
     * @param digits The number of digits that the final string will have
     *                  after padding.
     *
     * @return The padded integer.
     */
	public static String zeroPad(int number, int digits) {

		return CoreUtilities.characterPad(number + "", '0', digits);
	}

    /**
     * Pad a supplied String object with a supplied character.  The number
     * of characters will be based on the supplied value of digits.
     *
     * @param str The String to be padded.
     * @param charToPadWith The character to pad with.
     * @param digits The final number of digits.
     *
     * @return The padded String.
     */
	public static String characterPad(String str, char charToPadWith, int digits) {
		StringBuffer strBuf = new StringBuffer(digits);

		strBuf.append(str);
		while (strBuf.length() < digits) strBuf.insert(0, charToPadWith);

		return strBuf.toString();
	}



    /**
     * Returns a String with the first character capitalized.  All other characters
	 * in the original String will be cast to lower-case.
     *
     * @param s The original String to be capitalized.
     *
     * @return A String with all but the first character lower-case, and the first
	 * character capitalized.
     */
	public static String capitalizeFirstChar(String s) {
		if (isNonEmpty(s)) {

			s = Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
		}

		return s;
	}

    /**
     * Returns true if the supplied character is an ascii character.
     *
     * @param charAt The character to test.
     *
     * @return Boolean.
     */
	public static boolean isAsciiCharacter(char charAt) {
		return (0 <= charAt && charAt <= 127);
	}


    /**
     * Whether a String can be parsed to an integer.
     *
     * @param str The String to be tested.
     *
     * @return Boolean.
     */
	public final static boolean isNumber(String str) {
		try {
			Integer.parseInt(str);
		}
		catch (NumberFormatException ex) {
			return false;
		}

		return true;
	}

    /**
     * Convert non-ASCII characters into a safe representation that will be
	 * usable on file systems regardless of their file system encoding standard.
     *
     * @param s The String to be re-formatted.
     *
     * @return String.
     */
	public static String convertNonAsciiCharacters(String s) {
		StringBuffer buf = new StringBuffer(s==null ? 0 : s.length());
		if (s != null) {
			for (int i=0; i<s.length(); i++) {
				char charAt = s.charAt(i);

				// Non-ASCII chars and control chars become "u" followed by lowercase hex,
				// separated from the preceding text by "-". Example: "aé" becomes "a-ue9".
				if (!isAsciiCharacter(charAt) || Character.isISOControl(charAt)) {
					if (i > 0) {
						buf.append('-');
					}
					buf.append(("u" + Integer.toHexString((int)(charAt))));
				}
				else {
					buf.append(charAt);
				}
			}
		}

		return buf.toString();
	}

    /**
     * Remove any characters in the supplied String that couldn't be used in
	 * a directory name.
     *
     * @param str The String to be cleaned.
     *
     * @return String.
     */
	public static String cleanFilename(String str) {
		return cleanFilename(str, false, -1);
	}

    /**
     * Remove any characters in the supplied String that couldn't be used in
	 * a directory name.  If replaceSpaces is set, then spaces will be replaced
	 * with dashes.
     *
     * @param str The String to be cleaned.
     * @param replaceSpaces Whether spaces should be replaced with dashes.
     *
     * @return String.
     */
	public static String cleanFilename(String str, boolean replaceSpaces) {
		return cleanFilename(str, replaceSpaces, -1);
	}

    /**
     * Remove any characters in the supplied String that couldn't be used in
	 * a directory name.  If replaceSpaces is set, then spaces will be replaced
	 * with dashes.  Truncate the final string to the maximum length supplied.
     *
     * @param str The String to be cleaned.
     * @param replaceSpaces Whether spaces should be replaced with dashes.
     * @param maxLength Maximum length for the final String.  Set this to -1 for no maximum length.
     *
     * @return String.
     */
	public static String cleanFilename(String str, boolean replaceSpaces, int maxLength) {

		if (isNonEmpty(str)) {
			str = new String(str);

			// Each forbidden char, including path separators, is replaced by "-", so the string
			// length stays the same until truncation.
			for (int i=0; INVALID_DIRECTORY_CHARS != null && i<INVALID_DIRECTORY_CHARS.length; i++) {
				str = str.replace(INVALID_DIRECTORY_CHARS[i], '-');
			}

			if (replaceSpaces) {
				str = str.replace(' ', '-');
			}

			if (maxLength > -1 && str.length() > maxLength) {
				str = str.substring(0, maxLength);
			}
		}

		return str;
	}


	/**
	 * Truncate a string to the specified maximum number of characters.
	 * If maxLength is negative or if s is null, do nothing.
	 */
	public static String truncate(String s, int maxLength) {
		if (maxLength < 0) {
			return s;
		}
		else if (s != null && s.length() > maxLength) {
			return s.substring(0, maxLength);
		}
		else {
			return s;
		}
	}

	/**
	 * Truncate a string to the specified maximum number of characters and
	 * append "..." if it truncated.
	 * If maxLength is negative or if s is null, do nothing.
	 */
	public static String truncateWithElipsis(String s, int maxLength) {
		if (maxLength < 0) {
			return s;
		}
		else if ("...".length() > maxLength) {
			return "...".substring(0, maxLength);
		}
		else if (s != null && s.length() > maxLength) {
			// The result is exactly maxLength chars long, including the ellipsis. Example:
			// "abcdefgh" with 6 gives "abc...".
			return s.substring(0, maxLength - "...".length()) + "...";
		}
		else {
			return s;
		}
	}

    /**
     * A convenience method to allow for a simple int-parse to be executed
	 * within a try-catch statement.  If the parse fails, 0 is returned.
     *
     * @param s The string to be parsed.
     *
     * @return The parsed value if possible; 0 if not
     */
	public static int tryCatchParseInt(String s) {
		return tryCatchParseInt(s, 0);
	}

    /**
     * A convenience method to allow for a simple int-parse to be executed
	 * within a try-catch statement.  If the parse fails, the default value is returned.
     *
     * @param s The string to be parsed.
     * @param defaultValue The number to return in the event of a failure.
     *
     * @return The parsed value if possible; defaultValue if not
     */
	public static int tryCatchParseInt(String s, int defaultValue) {
		int intFromString = defaultValue;

		try {
			intFromString = Integer.parseInt(s);
		}
		catch (NumberFormatException nfe) {
			CoreUtilities.logInfo("tryCatchParseInt - Parameter did not parse.");
			intFromString = defaultValue;
		}

		return intFromString;
	}

    /**
     * A convenience method to allow for a simple long-parse to be executed
	 * within a try-catch statement.  If the parse fails, 0 is returned.
     *
     * @param s The string to be parsed.
     *
     * @return The parsed value if possible; 0 if not
     */
	public static long tryCatchParseLong(String s) {
		return tryCatchParseLong(s, 0L);
	}

    /**
     * A convenience method to allow for a simple long-parse to be executed
	 * within a try-catch statement.  If the parse fails, the default value is returned.
     *
     * @param s The string to be parsed.
     * @param defaultValue The number to return in the event of a failure.
     *
     * @return The parsed value if possible; defaultValue if not
     */
	public static long tryCatchParseLong(String s, long defaultValue) {
		long longFromString = defaultValue;

		try {
			longFromString = Long.parseLong(s);
		}
		catch (NumberFormatException nfe) {
			CoreUtilities.logInfo("tryCatchParseLong - Parameter did not parse.");
			longFromString = defaultValue;
		}

		return longFromString;
	}

    /**
     * Convert the supplied throwable into a string representing a stack trace.
     *
     * @param throwable The throwable to be interrogated.
     *
     * @return The String; empty if throwable is null
     */
	public static String convertStackTraceToString(Throwable throwable) {
		return getStackTrace(throwable);
	}

    /**
     * Get the current stack trace as a String.
     *
     * @return The String.
     */
	public static String getStackTrace() {
		return getStackTrace(new Throwable());
	}

    /**
     * Get the stack trace associated with the supplied Throwable object
     *	as a String.
     *
     * @return The String; empty if throwable is null
     */
	public static String getStackTrace(Throwable throwable) {
		String stackTrace = "";

		if (throwable != null) {
			StringWriter stringWriter = new StringWriter();
			throwable.printStackTrace(new PrintWriter(stringWriter));
			stackTrace = stringWriter.toString();
		}
		return stackTrace;
	}

    /**
     * Convert the supplied rectangle to a usable String.
     *
     * @param rectangle The rectangle to be converted.
     *
     * @return The String if possible; empty String if rectangle is null
     */
	public static String convertRectToCleanString(Rectangle rectangle) {
		String finalString = "";

		if (rectangle != null) {
			finalString += rectangle.x + "-" + rectangle.y + "-"
				+ rectangle.width + "-" + rectangle.height;
		}

		return finalString;
	}

    /**
     * Helper method to convert a list of objects into a String
     * for writing to files.
     *
     * @param iterator A list of objects.
     *
     * @return A String.
     */
	public static String getListString(Iterator iterator) {
		StringBuffer sb = new StringBuffer();

		while (iterator != null && iterator.hasNext()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}

			sb.append(iterator.next().toString());
		}

		// The result is interned, so equal list strings share one instance.
		return sb.toString().intern();
	}

    /**
     * Helper method to convert a list of objects into a String
     * for writing to files.
     *
     * @param list A list of objects.
     *
     * @return A String.
     */
	public static String getListString(List list) {
		StringBuffer sb = new StringBuffer();

		for (int i=0; list != null && i<list.size(); i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}

			sb.append(list.get(i).toString());
		}

		return sb.toString().intern();
	}

    /**
     * Helper method to convert a list of objects into a String
     * for writing to files.  No duplicate values will be written to the String.
     *
     * @param list A list of objects.
     *
     * @return A String.
     */
	public static String getUniqueListString(List list) {
		StringBuffer sb = new StringBuffer();
		Hashtable hash = new Hashtable();

		for (int i=0; list != null && i<list.size(); i++) {
			// Duplicates are detected by their toString() text, and each value keeps the position
			// of its first appearance.
			if (!hash.containsKey(list.get(i).toString())) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(list.get(i).toString());

				hash.put(list.get(i).toString(), "");
			}
		}

		return sb.toString().intern();
	}

    /**
     * Helper method to convert a list of objects into a String
     * for writing to files.  No duplicate values will be written to the String.
     *
     * @param iterator A list of objects.
     *
     * @return A String.
     */
	public static String getUniqueListString(Iterator iterator) {
		StringBuffer sb = new StringBuffer();
		Hashtable hash = new Hashtable();
		Object object;

		int i=0;
		while (iterator != null && iterator.hasNext()) {
			object = iterator.next();

			if (!hash.containsKey(object.toString())) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(object.toString());

				hash.put(object.toString(), "");
			}

			i++;
		}

		return sb.toString().intern();
	}

    /**
     * Return a tokenized List of delimited words from the supplied String.
	 * Delimiters used are: tabs, carriage returns, spaces, new-lines and
	 * form-feeds.
     *
     * @param str String to be tokenized
     *
     * @return List of tokens.
     */
	public static List getTokenizedList(String str) {

		return getTokenizedList(str, " \t\n\r\f");
	}

    /**
     * Return a tokenized List of delimited words from the supplied String.
	 *
     * @param str String to be tokenized
     * @param delimiters String of delimiter characters.
     *
     * @return List of tokens.
     */
	public static List getTokenizedList(String str, String delimiters) {
		List al = new Vector(0);
		StringTokenizer st = new StringTokenizer(str, delimiters);

		while (st.hasMoreTokens()) {
			al.add(st.nextToken());
		}

		return al;
	}


	/**
	 * Returns true if the supplied String is in the form of a valid e-mail address.
	 * The validation will:
	 * 1.  Require at least one character before the '@' and not allow more than one '@'.
	 * 2.  Not allow any characters defined in INVALID_EMAIL_CHARS array.
	 * 3.  Require at least one '.' in the String.
	 * 4.  If the text after the last '.' starts with a digit, it cannot exceed
	 *		three characters.
	 * 5.  Otherwise the text after the last '.' must be two or three characters long.
	 * 6.  An opening '[' after the '@' requires a closing ']', which then ends the
	 *		text checked by rules 4 and 5.
	 *
	 * @param emailAddress The address to validate.
	 *
	 * @return Whether the supplied String is a valid e-mail address.
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		if (emailAddress == null || emailAddress.trim().equals("")) {
			return false;
		}

		try {
			int indexOfAt = emailAddress.indexOf("@");
			if (indexOfAt <= 0) {
				return false;
			}
			else if (emailAddress.indexOf("@", indexOfAt+1) != -1) {
				return false;
			}

			for (int i=0; i<INVALID_EMAIL_CHARS.length; i++) {
				if (emailAddress.indexOf(INVALID_EMAIL_CHARS[i]) >= 0)
					return false;
			}

			// A bracket after the '@' marks a literal address, and in that case the top-level part
			// ends at the closing ']'.
			int indexOfOpenBracket = emailAddress.indexOf("[", indexOfAt);
			int indexOfCloseBracket = -1;
			if (indexOfOpenBracket != -1) {
				// IP Address?
				indexOfCloseBracket = emailAddress.indexOf("]", indexOfOpenBracket);

				if (indexOfCloseBracket == -1) {
					// No closing? Not valid.
					return false;
				}
			}

			int endEmailDomain = (indexOfOpenBracket == -1 ? indexOfAt : indexOfOpenBracket);

			// Uses the last '.', which may sit before the '@' when the domain has no dot.
			int indexOfPeriod = emailAddress.lastIndexOf(".");
			if (indexOfPeriod == -1) {
				return false;
			}

			String tld = emailAddress.substring(indexOfPeriod+1, (indexOfCloseBracket == -1 ? emailAddress.length() : indexOfCloseBracket));
			int tldLength = tld.length();
			if (tldLength < 1) {
				return false;
			}
			else if (isNumber(tld.substring(0, 1))) {
				if (tldLength > 3) {
					return false;
				}
				else {
					return true;
				}
			}
			else if (tldLength < 2 || tldLength > 3) {
				return false;
			}

			return true;
		}
		catch (StringIndexOutOfBoundsException siooEx) {
			return false;
		}
	}


	/**
	 * Create a deep copy of the supplied object.  The Object supplied must
	 * implement Serializeable for this method to work properly.
	 */
    public static Object deepCopy(Object toCopy) {
        Object obj = null;

		try
		{
			ByteArrayOutputStream mem = new ByteArrayOutputStream();
			ObjectOutputStream outStream = new ObjectOutputStream(mem);

			outStream.writeObject(toCopy);
			outStream.flush();

			ByteArrayInputStream bis = new ByteArrayInputStream(mem.toByteArray());
			ObjectInputStream inStream = new ObjectInputStream(bis);
			obj = inStream.readObject();
		}
		catch(Exception ex) {
			logError("Exception in deepCopy(): " + ex);
		}
		return obj;
    }

    /**
     * Determine the rough number of bytes occupied by a supplied object.
     */
	public static long sizeOf(Object obj) {
		try
		{
			ByteArrayOutputStream mem = new ByteArrayOutputStream();
			ObjectOutputStream outStream = new ObjectOutputStream(mem);

			outStream.writeObject(obj);
			outStream.flush();

			return mem.toByteArray().length;
		}
		catch(Exception ex) {
			logException("Exception in deepCopy(): ", ex);
		}

		return 0;
	}

    /**
     * Convert the supplied array of objects to a corresponding Vector of the objects.
     */
	public static Vector toVector(Object[] objects) {
		if (objects == null)
			return new Vector(0);

		Vector vector = new Vector(objects.length);

		for (int i=0; i<objects.length; i++) {
			vector.addElement(objects[i]);
		}

		return vector;
	}

    /**
     * Perform a meaningful comparison between two strings.
     */
	public static boolean stringsMatchIgnoreCase(String string1, String string2) {
		if (string1 == null && string2 == null)
			return true;
		else if (string1 == null || string2 == null)
			return false;

		return string1.equalsIgnoreCase(string2);
	}


    /**
     * Generate a long number corresponding to the supplied String containing date information.
	 * This method will attempt to parse the String based on a default format defined in this class.
     *
     * @param date The String containing the date information to be measured in milliseconds.
     *
     * @return The long number.
     *
     * @exception ParseException If the String fails the parse.
     */
	public static long numeralizeDate(String date) throws ParseException {
		return numeralizeDate(date, DEFAULT_DATE_FORMAT_STRING);
	}

    /**
     * Generate a long number corresponding to the supplied String containing date information,
	 * based on the supplied String format.
     *
     * @param date The String containing the date information
     * @param dateFormat The String key denoting the format of the supplied 'date' String.
     *
     * @return The long number.
     *
     * @exception ParseException If the String fails the parse.
     */
	public static long numeralizeDate(String date, String dateFormat) throws ParseException {
		long time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

		time = sdf.parse(date).getTime();

		return time;
	}


    /**
	 * Returns the index within the specified string of the first occurrence of
	 * the specified substring, starting a index 0.  Returns -1 if the
	 * specified substring is not contained in the specified string.  The
	 * specified index may be negative, in which case it is treated as though it
	 * were 0.  The specified index may be greater then the length of the
	 * string to be searched, in which case -1 is returned.
	 *
	 * @param string  the string to be searched for the first occurrence of
	 *			  <code>substring</code>.
	 * @param substring  the string for which to search.
	 * @return the index within the specified string of the first occurrence of
	 *		   the specified substring, starting at the specified index.
	 */
	public static int indexOf(String string, String substring) {
		return indexOf(string, substring, 0, true);
	}

    /**
	 * Returns the index within the specified string of the first occurrence of
	 * the specified substring, starting a index 0.  Returns -1 if the
	 * specified substring is not contained in the specified string.  The
	 * specified index may be negative, in which case it is treated as though it
	 * were 0.  The specified index may be greater then the length of the
	 * string to be searched, in which case -1 is returned.
	 *
	 * @param string  the string to be searched for the first occurrence of
	 *			  <code>substring</code>.
	 * @param substring  the string for which to search.
	 * @param ignoreCase true to ignore case differences, false to match exactly
	 * @return the index within the specified string of the first occurrence of
	 *		   the specified substring, starting at the specified index.
	 */
	public static int indexOf(String string, String substring, boolean ignoreCase) {
		return indexOf(string, substring, 0, ignoreCase);
	}

    /**
	 * Returns the index within the specified string of the first occurrence of
	 * the specified substring, starting at the specified index.  Returns -1 if
	 * the specified substring is not contained in the specified string.  The
	 * specified index may be negative, in which case it is treated as though it
	 * were 0.  The specified index may be greater then the length of the
	 * string to be searched, in which case -1 is returned.
	 *
	 * @param string  the string to be searched for the first occurrence of
	 *			  <code>substring</code>.
	 * @param substring  the string for which to search.
	 * @param fromIndex  the index at which the search is to be started.
	 * @param ignoreCase true to ignore case differences, false to match exactly
	 * @return the index within the specified string of the first occurrence of
	 *		   the specified substring, starting at the specified index.
	 */
	public static int indexOf(String string, String substring, int fromIndex, boolean ignoreCase) {
		int indexOf = -1;

		// Returns -1 early when substring cannot fit in the remaining text, which also covers a
		// fromIndex past the end.
		if (string == null || substring == null ||
			substring.length() > (string.length() - fromIndex))
		{
			return indexOf;
		}

		int match = 0;

		// The loop stops once fewer chars remain than the length of substring.
		for (int i=fromIndex; (i + substring.length()) <= string.length(); i++) {
			if (string.regionMatches(ignoreCase, i, substring, 0, substring.length())) {
				indexOf = i;
				break;
			}
		}

		return indexOf;
	}

    /**
     * Replace all instances of the 'find' String with the 'replace' String in the source String.
	 * The search will be case insensitive.
     *
     * @param source The source String.
     * @param find The String to be replaced.
     * @param replace The replacement string.
     *
     * @return The new String.
     */
	public static String replaceSubstrings(String source, String find, String replace) {
		return replaceSubstrings(source, find, replace, true);
	}

    /**
     * Replace all instances of the 'find' String with the 'replace' String in the source String.
     *
     * @param source The source String.
     * @param find The String to be replaced.
     * @param replace The replacement string.
	 * @param caseInsensitive Whether the search should be case insensitive.
     *
     * @return The new String.
     */
	public static String replaceSubstrings(String source, String find, String replace, boolean caseInsensitive) {
		if (caseInsensitive) {
			return replaceSubstringsIgnoreCase(source, new String[] {find}, new String[] {replace});
		}
		else {
			return replaceSubstrings(source, new String[] {find}, new String[] {replace});
		}
	}

    /**
	 * Creates a new String, replacing instances of the elements in
	 * 'OriginalWords' with the corresponding elements in 'NewWords' using a
	 * case sensitive search.
     *
     * @param source The source String.
     * @param originalWords An array of words to be replaced.
     * @param newWords An array of words to insert in place of <code>originalWords</code>.
     *
     * @return The new String.
     */
	public static String replaceSubstrings(String source, String[] originalWords, String[] newWords) {
		return replaceSubstrings(source, source, originalWords, newWords);
	}

    /**
	 * Creates a new String, replacing instances of the elements in
	 * 'OriginalWords' with the corresponding elements in 'NewWords' using a
	 * case insensitive search.
     *
     * @param source The source String.
     * @param originalWords An array of words to be replaced.
     * @param newWords An array of words to insert in place of <code>originalWords</code>.
     *
     * @return The new String.
     */
	public static String replaceSubstringsIgnoreCase(String source, String[] originalWords, String[] newWords) {
		// Both the source and the words are uppercased for the search. The original casing is kept
		// in the output because text is copied from source.
		String lcSource = source.toUpperCase();
		String[] lcOriginalWords = new String[originalWords.length];
		for (int i=0; i<originalWords.length; i++) {
			lcOriginalWords[i] = originalWords[i].toUpperCase();
		}

		return replaceSubstrings(source, lcSource, lcOriginalWords, newWords);
	}

    /**
	 * Creates a new String, replacing instances of the elements in
	 * 'OriginalWords' with the corresponding elements in 'NewWords'.
	 * Matches are searched for in <code>lcSource</code>, while the text copied
	 * comes from <code>source</code>.
     *
     * @param source The source String.
     * @param lcSource The String searched for matches.
     * @param originalWords An array of words to be replaced.
     * @param newWords An array of words to insert in place of <code>originalWords</code>.
     *
     * @return The new String.
     */
	public static String replaceSubstrings(String source, String lcSource, String[] originalWords, String[] newWords) {
		int sourceIndex = 0;
		StringBuffer finalString = new StringBuffer(source.length());

		while (sourceIndex < source.length()) {
			int wordIndex = -1;
			int lowestIndex = -1;

			for (int i=0; (i<originalWords.length) && (i<newWords.length); i++) {
				// Matches are searched in lcSource, but text is copied from source, so the two
				// strings must have the same length for the offsets to line up.
				int index = lcSource.indexOf(originalWords[i], sourceIndex);

				// Among all the words, the one matching earliest in the text wins. When several
				// match at the same position, the lower index wins.
				if (index >= 0 && (index < lowestIndex || lowestIndex == -1)) {
					lowestIndex = index;
					wordIndex = i;
				}
			}

			if (wordIndex >= 0) {
				finalString.append(source.substring(sourceIndex, lowestIndex));
				finalString.append(newWords[wordIndex]);
				// Searching resumes after the replaced word, so replacement text is never searched
				// again.
				sourceIndex = lowestIndex + originalWords[wordIndex].length();
			}
			else {
				finalString.append(source.substring(sourceIndex));
				sourceIndex = source.length();
			}
		}

		return finalString.toString();
	}

    /**
	 * Returns a copy of the supplied String, trimmed, with all of the space
	 * characters removed.
     *
     * @param string The source String.
     *
     * @return String.
     */
	public static String removeAllWhiteSpace(String string) {
		string = string.trim();
		StringBuffer finalString = new StringBuffer(string.length());

		for (int i=0; i<string.length(); i++) {
			char character = string.charAt(i);

			if (character != ' ')
				finalString.append(character);
		}

		return finalString.toString();
	}

    /**
	 * Returns an integer representing the pixel width of the supplied String
	 * when rendered using the supplied font.
     *
     * @param string the string to be measured.
     * @param font the font used to measure the string.
     *
     * @return int value representing the string's pixel width.
     */
	public static int getStringWidth(String string, Font font) {
		Rectangle2D rectangle
				= font.getStringBounds(string, new FontRenderContext(null, false, false));

		return rectangle.getBounds().width;
	}

	public static int getStringWidth(String string, FontMetrics fontMetrics) {
		return SwingUtilities.computeStringWidth(fontMetrics, string);
	}

    /**
	 * Returns an integer representing the pixel height of the supplied String
	 * when rendered using the supplied font.
     *
     * @param string the string to be measured.
     * @param font the font used to measure the string.
     *
     * @return int value representing the string's pixel height.
     */
	public static int getStringHeight(String string, Font font) {
		LineMetrics lm = font.getLineMetrics(string, new FontRenderContext(null, false, false));
		return Math.round(lm.getAscent());
	}

	public static int getStringHeight(String string, FontMetrics fontMetrics) {
		return fontMetrics.getMaxAscent();
	}

    /**
	 * Returns an integer representing the pixel height of the supplied font.
     *
     * @param font the font used to measure the string.
     *
     * @return int value representing the string's pixel height.
     */
	public static int getFontHeight(Font font) {
		return getFontHeight(Toolkit.getDefaultToolkit().getFontMetrics(font));
	}

	public static int getFontHeight(FontMetrics fontMetrics) {
		return fontMetrics.getMaxAscent() + fontMetrics.getLeading();
	}




    /**
     * Converts a Color object to a hex string of form "#RRGGBB"
     * where RRGGBB are two-digit hex numbers.
     *
     * @param color the Color object
     *
     */
    public static String colorToHex(Color color) {
		StringBuffer buf = new StringBuffer("#");

		String s = Integer.toHexString(color.getRed());
		if (s.length() > 2) {
			s = s.substring(0, 2);
		} else if (s.length() < 2) {
			buf.append("0" + s);
		} else {
			buf.append(s);
		}
		s = Integer.toHexString(color.getGreen());
		if (s.length() > 2) {
			s = s.substring(0, 2);
		} else if (s.length() < 2) {
			buf.append("0" + s);
		} else {
			buf.append(s);
		}
		s = Integer.toHexString(color.getBlue());
		if (s.length() > 2) {
			s = s.substring(0, 2);
		} else if (s.length() < 2) {
			buf.append("0" + s);
		} else {
			buf.append(s);
		}

		return buf.toString();
    }

	public static Vector divideRectangle(Rectangle rect, int divisions, int orientation) {
		Vector rectangles = new Vector();
		if (rect != null) {
			int startX = rect.x;
			int startY = rect.y;
			int width = 0;
			int height = 0;

			if (orientation == CoreUtilities.HORIZONTAL) {
				width = rect.width / divisions;
				height = rect.height;
				// Every piece except the last gets rect.width / divisions, and the last piece
				// absorbs the remainder. Example: width 10 in 3 pieces gives 3, 3, 4.
				while (rectangles.size() < divisions) {
					if (rectangles.size() == divisions-1) {
						// The last piece takes whatever width remains.
						width = rect.x + rect.width - startX;
					}
					rectangles.addElement(new Rectangle(startX, startY, width, height));
					startX += width;
				}
			}
			else if (orientation == CoreUtilities.VERTICAL) {
				width = rect.width;
				height = rect.height / divisions;
				while (rectangles.size() < divisions) {
					if (rectangles.size() == divisions-1) {
						// The last piece takes whatever height remains.
						height = rect.y + rect.height - startY;
					}
					rectangles.addElement(new Rectangle(startX, startY, width, height));
					startY += height;
				}
			}
		}

		return rectangles;
	}





	/**
	 * Return a user.dir filepath including the supplied filename.
	 */
	public static String getUserDirFilepath(String fileName) {
		File useDirFile = new File(userDir);

		if (!useDirFile.canWrite()) {
			CoreUtilities.logError("Can't write to user.dir: " + userDir);
		}

		return concatFilepath(userDir, fileName);
	}


	/**
	 * Set the user.home directory path.
	 */
	public static boolean setUserHomeDir(String dirPath) {
		if (CoreUtilities.testDirectoryWrite(dirPath)) {
			userHomeDir = dirPath;
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Return a user.home filepath.
	 */
	public static String getUserHomeDirFilepath() {
		return getUserHomeDirFilepath("");
	}

	/**
	 * Return a user.home filepath including the supplied filename.
	 */
	public static String getUserHomeDirFilepath(String fileName) {
		if (!CoreUtilities.testDirectoryWrite(userHomeDir)) {
			logError("Can't write to user.home : " + userHomeDir);

			logInfo("Trying user.dir");

			return getUserDirFilepath(fileName);
		}

		return concatFilepath(userHomeDir, fileName);
	}

	/**
	 * Return a user.home filepath including the supplied filename.
	 */
	public static String getUserHomeDirFilepath(String fileName, String subdirectory) {
		// The subdirectory is added only when the home directory is still the JVM's user.home. A
		// directory set through setUserHomeDir, or the fallback to user.dir, uses the plain file
		// path instead.
		String userHome = rightTrimSlashes(getUserHomeDirFilepath());

		if (!userHome.equals(rightTrimSlashes(javaUserHomeDir))) {
			return getUserHomeDirFilepath(fileName);
		}

		return getUserHomeDirFilepath(concatFilepath(subdirectory, fileName));
	}



	/**
	 * Set the java.io.tmpdir path.
	 */
	public static boolean setTmpDir(String dirPath) {
		if (CoreUtilities.testDirectoryWrite(dirPath)) {
			tmpDir = dirPath;
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * Return a java.io.tmpdir filepath.
	 */
	public static String getTempDirFilepath() {
		return getTempDirFilepath("");
	}

	/**
	 * Return a java.io.tmpdir filepath including the supplied filename.
	 */
	public static String getTempDirFilepath(String fileName) {
		// Falls back to the home directory, which in turn falls back to the working directory.
		if (!CoreUtilities.testDirectoryWrite(tmpDir)) {
			logError("Can't write to tempdir!" + tmpDir);

			logInfo("Trying user.home");

			return getUserHomeDirFilepath(fileName);
		}

		return concatFilepath(tmpDir, fileName);
	}

	/**
	 * Return a java.io.tmpdir filepath including the supplied filename.
	 */
	public static String getTempDirFilepath(String fileName, String subdirectory) {
		String tempDir = rightTrimSlashes(getTempDirFilepath());

		// Same rule as the home directory version, except that the user.home fallback also accepts
		// the subdirectory.
		if (!tempDir.equals(rightTrimSlashes(javaTmpDir)) &&
			!tempDir.equals(rightTrimSlashes(javaUserHomeDir)))
		{
			return getTempDirFilepath(fileName);
		}

		return getTempDirFilepath(concatFilepath(subdirectory, fileName));
	}





	/**
	 * Check that the specified directory is valid, exists, and is writable.
	 *
	 * @return false if the directory cant be written to
	 */
	public static boolean testDirectoryWrite(String dirPath) {
		File dir;
		File file;
		FileOutputStream fOut = null;

		try
		{
			dir = new File(dirPath);

			if (!dir.exists()) {
				logInfo("DIRECTORY DOESN'T EXIST:" + dirPath);
				return false;
			}

			if (!dir.isDirectory()) {
				logInfo("NOT A DIRECTORY:" + dirPath);
				return false;
			}

			if (!dir.canWrite()) {
				logInfo("DIRECTORY IS READ ONLY:" + dirPath);
				return false;
			}

			// A random name reduces the chance of colliding with an existing file. The probe file
			// is written, checked for reading, then deleted.
			Random r = new Random();

			file = new File(dirPath + File.separator + "insight_temp" + r.nextInt() + ".tmp");
			file.createNewFile();

			fOut = new FileOutputStream(file);
			fOut.write("insight".getBytes());
			fOut.close();

			if (!file.canRead()) {
				logInfo("CAN'T READ FROM DIRECTORY:" + dirPath);
				return false;
			}

			file.delete();
		}
		catch(Exception e) {
			System.out.println("couldn't create tempfile in: " + dirPath);
			return false;
		}
		finally {
			try { if (fOut != null) fOut.close(); } catch(IOException e) {}
		}

		return true;
	}



	/**
	 * Concatenate the supplied first and second filepaths.
	 * This will left and right trim the slashes as necessary.
	 */
	public static String concatFilepath(String dirPath, String fileName) {

		if (dirPath == null) {
			dirPath = "";
		}
		if (fileName == null) {
			fileName = "";
		}

		dirPath = CoreUtilities.rightTrimSlashes(dirPath);
		fileName = CoreUtilities.leftTrimSlashes(fileName);

		// With an empty directory, the file name is returned without any leading separator.
		if (isEmpty(dirPath)) {
			return fileName;
		}
		else {
			return dirPath + File.separator + fileName;
		}
	}

	/**
	 * Concatenate the supplied first and second URL paths.
	 * This method will only use forward slashes and will avoid doubling
	 * the slash between the two parts.
	 */
	public static String concatUrl(String baseUrl, String urlPart) {

		if (baseUrl == null) {
			baseUrl = "";
		}
		if (urlPart == null) {
			urlPart = "";
		}

		// Exactly one "/" is kept between the two parts. Example: "a/" with "/b" gives "a/b". A
		// base of "a/" with a part of just "/" returns "a/".
		if (baseUrl.endsWith("/")) {
			if (!urlPart.startsWith("/")) {
				return baseUrl+urlPart;
			}
			else if (urlPart.length() >= 2) {
				return baseUrl + urlPart.substring(1);
			}
			else {
				return baseUrl;
			}
		}
		else if (urlPart.startsWith("/")) {
			return baseUrl + urlPart;
		}
		else if (!baseUrl.equals("")) {
			return baseUrl + "/" + urlPart;
		}
		else {
			return urlPart;
		}
	}

	/**
	 * Trim all of the '/' and File.separator characters from the left
	 * side of the supplied String.
	 */
	public static String leftTrimSlashes(String str) {
		if (str != null && str.length() != 0) {
			if (str.startsWith("/") || str.startsWith(File.separator)) {
				return leftTrimSlashes(str.substring(1));
			}
		}

		return str;
	}

	/**
	 * Right trim slashes from the supplied String.
	 */
	public static String rightTrimSlashes(String str) {
		if (str != null && str.length() != 0) {
			if (str.endsWith("/") || str.endsWith(File.separator)) {
				return rightTrimSlashes(str.substring(0, str.length()-1));
			}
		}

		return str;
	}

	/**
	 * Return a URL object based on the supplied url filepath.
	 * Works for web addresses as well as local filesystem addresses.
	 */
	public static URL getUrl(String filepath) {
		File file;
		URL url = null;

		if (filepath != null && filepath.length() > 0) {
			try {
				// Tries the string as a URL first. Anything that fails URL parsing is treated as a
				// local file path.
				url = new URL(filepath);
			}
			catch (MalformedURLException ex) {
			}

			if (url == null) {
				try {
					file = new File(filepath);
					url = file.toURL();
				}
				catch (MalformedURLException ex) {
					CoreUtilities.logException("Exception using file.toURL(): ", ex);
				}
			}
		}

		return url;
	}





    /**
	 * Return the name of the supplied file without its extension.
     */
	public static String getFileFirstName(String path) {
        String name = "";

        if (path != null) {
            name = getFileFirstName(new File(path));
        }

        return name;
	}

	public static String getFileFirstName(File file) {
		String name = "";

		if (file != null) {
			name = file.getName();
			// Only the text after the last dot counts as the extension, so "a.tar.gz" gives the
			// first name "a.tar".
			int lastIndexOfDot = name.lastIndexOf(".");

			if (lastIndexOfDot > -1) {
				name = name.substring(0, lastIndexOfDot);
			}
		}

		return name;
	}

	public static String getFileExtension(String path) {
        String extension = "";

        if (path != null) {
            extension = getFileExtension(new File(path));
        }

        return extension;
	}

	public static String getFileExtension(File file) {
		String name = "";

		if (file != null) {
			name = file.getName();
			int lastIndexOfDot = name.lastIndexOf(".");

			if (lastIndexOfDot > -1) {
				name = name.substring(lastIndexOfDot);
			}
		}

		return name;
	}

	public static List getFilesWithFirstName(String path, List extensionsList, boolean whiteList) {
		if (path != null) {
			File file = new File(path);
			return getFilesWithFirstName(getFileFirstName(file), file.getParentFile(), extensionsList, whiteList);
		}
		return new Vector(0);
	}

	public static List getFilesWithFirstName(String fileName, File parentDir, List extensionsList, boolean whiteList) {
		File files[];
		List returnFiles = new Vector(1);
		boolean addFile;

		if (fileName != null && parentDir != null && parentDir.isDirectory()) {
			files = parentDir.listFiles();

			for (int i=0; files!=null && i<files.length; i++) {
				addFile = false;

				if (!files[i].isDirectory() &&
					getFileFirstName(files[i]).equalsIgnoreCase(fileName))
				{
					if (extensionsList == null) {
						addFile = true;
					}
					else if (extensionsList.contains(getFileExtension(files[i]).toLowerCase())) {
						addFile = !whiteList;
					}
					else {
						addFile = whiteList;
					}

					if (addFile) {
						returnFiles.add(files[i]);
					}
				}
			}
		}

		return returnFiles;
	}


	/**
	 * Get the index of an object in the supplied array of Objects.
	 */
	public static int getObjectIndex(Object[] objects, Object object) {
		for (int i=0; objects != null && i<objects.length; i++) {
			// Matches by identity (==), not by equals.
			if (objects[i] == object) {
				return i;
			}
		}

		return -1;
	}


	/**
	 * Get a List of enumerated values from the supplied Map based on the
	 * supplied base key.
	 */
	public static List getEnumeratedPropertyValues(Map properties, String baseKey) {
		List data = new Vector(0);
		Object tmpObj;

		if (properties == null || !isNonEmpty(baseKey)) {
			return data;
		}

		// Looks up baseKey, then baseKey1, baseKey2 and so on. Indexes 0 to 5 are always tried, so
		// gaps are skipped there. After index 5, the first missing key ends the scan.
		for (int i=0; ((tmpObj = properties.get(baseKey + ((i > 0) ? (i + "") : ""))) != null) || (i <= 5); i++) {
			if (tmpObj != null) {
				data.add(tmpObj);
			}
		}

		return data;
	}


	/**
	 * Load settings from the supplied Filepath.
	 * The file must contain a format similar to Java .properties files, but can
	 * use spaces instead of equals signs (=).
	 */
	public static Properties loadProperties(String filepath) {
		try {
			FileInputStream istr = new FileInputStream(filepath);
			Properties props = new Properties();
			props.load(istr);
			istr.close();
			return props;
		}
		catch (Exception ex) {
			CoreUtilities.logException("Cannot read configuration file '" + filepath + "':\n", ex);
			return null;
		}
	}

	/**
	 * Load settings from the supplied Filepath.
	 * The file must contain a format similar to Java .properties files, but can
	 * use spaces instead of equals signs (=).
	 */
	public static EnhancedProperties getEnhancedProperties(String filepath) {
		try {
			FileInputStream istr = new FileInputStream(filepath);
			EnhancedProperties props = new EnhancedProperties();
			props.load(istr);
			istr.close();
			return props;
		}
		catch (IOException ex) {
			return null;
		}
	}


	/**
	 * Return an EnhancedProperties object containing the properties loaded
	 * from the supplied String.  The String will be parsed for "=" or
	 * white space separated key-value pairs.  Each key-value pair will be
	 * on a separate line.
	 */
	public static EnhancedProperties loadPropertiesFromString(String propertiesString) {
		return loadPropertiesFromString(propertiesString, true);
	}

	/**
	 * Return an EnhancedProperties object containing the properties loaded
	 * from the supplied String.  The String will be parsed for "=" or
	 * white space separated key-value pairs.  Each key-value pair will be
	 * on a separate line.
	 */
	public static EnhancedProperties loadPropertiesFromString(String propertiesString, boolean decodeUtf8) {
		EnhancedProperties props;

		if (isNonEmpty(propertiesString)) {
			try {
				if (decodeUtf8) {
					propertiesString = URLDecoder.decode(propertiesString, "UTF-8");
				}

				ByteArrayInputStream bis = new ByteArrayInputStream(propertiesString.getBytes());
				props = new EnhancedProperties(true);
				props.load(bis);
			} catch (Exception e) {
				CoreUtilities.logException("Exception in loadPropertiesFromString():\n", e);
				props = null;
			}
		} else {
			props = null;
		}

		return props;
	}


	/**
	 * Convert the supplied Map to a string of key=value lines.
	 */
	public static String convertMapContentToString(Map map) {
		return convertMapContentToString(map, true);
	}


	/**
	 * Convert the supplied Map to a string of key=value lines, optionally
	 * URL-encoded.
	 */
	public static String convertMapContentToString(Map map, boolean encodeUtf8) {
		StringBuffer buf = new StringBuffer();
		if (map != null) {
			Iterator entrys = map.entrySet().iterator();
			Map.Entry entry;

			while (entrys.hasNext()) {
				entry = (Map.Entry) entrys.next();
				if (buf.length() > 0) {
					buf.append("\n");
				}

				buf.append(entry.getKey() + "=" + entry.getValue());
			}
		}

		try {
			if (encodeUtf8) {
				return URLEncoder.encode(buf.toString(), "UTF-8");
			} else {
				return buf.toString();
			}
		}
		catch (UnsupportedEncodingException ex) {
		}

		return null;
	}

	public static boolean arraysEqual(Object[] arrayA, Object[] arrayB) {
		if (arrayA == null || arrayB == null || arrayA.length != arrayB.length) {
			return false;
		}

		for (int i=0; i<arrayA.length; i++) {
			if ((arrayA[i] == null && arrayB[i] != null) || (arrayA[i] != null && arrayB[i] == null)) {
				return false;
			}
			else if (arrayA[i] != null && arrayB[i] != null && !arrayA[i].equals(arrayB[i])) {
				return false;
			}
		}

		return true;
	}

	public static boolean listsEqual(List listA, List listB) {
		if (listA == null || listB == null || listA.size() != listB.size()) {
			return false;
		}

		Object a;
		Object b;
		for (int i=0; i<listA.size(); i++) {
			a = listA.get(i);
			b = listB.get(i);
			if ((a == null && b != null) || (a != null && b == null)) {
				return false;
			}
			else if (a != null && b != null && !a.equals(b)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Combine the records from the supplied Lists into a new list regardless
	 * of uniqueness.
	 */
	public static List combineLists(List listA, List listB) {
		List list = new Vector(0);

		if (listA != null) {
			list.addAll(listA);
		}

		if (listB != null) {
			list.addAll(listB);
		}

		return list;
	}

	/**
	 * Returns true if the supplied list is either null or has a size of 0.
	 */
	public static boolean listEmpty(List list) {
		return (list == null || list.size() == 0);
	}


    public static String appendDateToFilename(String fileName, String suffix) {
        if (fileName == null) {
            return null;
        }

		int lastIndexOfDot = fileName.lastIndexOf(".");

		if (lastIndexOfDot > -1) {
				fileName = fileName.substring(0, lastIndexOfDot);
		}

		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1;
		String monthVal = (month < 10) ? "0" + month : month + "";
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String dayVal = (day < 10) ? "0" + day : day + "";

        fileName += "-"+cal.get(Calendar.YEAR)+monthVal+dayVal+suffix;

        return fileName;
    }


	public static String removeUrlQuery(String fullUrl) {
		if (fullUrl != null) {
			int questionMark = fullUrl.lastIndexOf('?');
			if (questionMark > -1) {
				fullUrl = fullUrl.substring(0, questionMark);
			}
		}

		return fullUrl;
	}


	/**
	 * Create a new file at the supplied path and copy the supplied source file's
	 * bytes into it.
	 */
	public static boolean copyFileBytes(String sourcePath, String newPath) {
		if (isNonEmpty(sourcePath) && isNonEmpty(newPath)) {
			try {
				return exportFileBytes(newPath, new FileInputStream(sourcePath));
			} catch (Exception e) {
				CoreUtilities.logException("Exception in copyFileBytes():\n", e);
				return false;
			}
		}

		// Returns true, with nothing copied, when either path is empty.
		return true;
	}

	public static int copyStreamBytes(InputStream ins, OutputStream outs) throws IOException {
		return copyStreamBytes(ins, outs, false);
	}

	/**
	 * Copy all of the bytes from one InputStream to the other.
	 */
	public static int copyStreamBytes(InputStream ins, OutputStream outs, boolean debug) throws IOException {
		if (ins != null && outs != null) {
			byte byteBuffer[] = new byte[BUFFER_SIZE];
			int count = 0;
			int totalCount = 0;

			if (debug) CoreUtilities.logInfo("Wait for input stream content.");

			// Waits up to 30 s for the first bytes before copying starts. File and byte array
			// streams report their content at once, so they are not waited on.
			if (!(ins instanceof FileInputStream) && !(ins instanceof ByteArrayInputStream)) {
				waitForInput(ins);
			}

			if (debug) CoreUtilities.logInfo("Available content: " + ins.available());

			// Keeps reading until read returns -1, and writes each non-negative count as it
			// arrives.
			while (ins.available() > 0 || count > -1) {
				count = ins.read(byteBuffer);
				if (count > -1) {
					if (debug) CoreUtilities.logInfo("Writing: " + count + " bytes.");
					outs.write(byteBuffer, 0, count);
					if (count > 0)
						totalCount += count;
				}
				if (debug) CoreUtilities.logInfo("Input stream available: " + ins.available());
			}

			return totalCount;
		}

		return 0;
	}

	/**
	 * Get a byte array containing the bytes of the specified file.
	 */
	public static byte[] importFileBytes(String filepath) {
		return importFileBytes(new File(filepath));
	}

	/**
	 * Get a byte array containing the bytes of the specified file.
	 */
	public static byte[] importFileBytes(File file) {
		byte[] bytes = new byte[0];

		if (file != null) {
			try {
				return importBytes(new FileInputStream(file));
			} catch (Exception e) {
			}
		}

		return bytes;
	}

	/**
	 * Get a byte array containing the bytes of the specified resource.
	 */
	public static byte[] importResourceFileBytes(String resourcePath) {
		byte[] bytes = new byte[0];

		if (resourcePath != null && resourcePath.length() > 0) {
			try {
				if (!resourcePath.startsWith("/")) {
					resourcePath = "/" + resourcePath;
				}

				// The leading "/" makes the name absolute on the class path, so it is not resolved
				// relative to this class's package.
				bytes = importBytes(new CoreUtilities().getClass().getResourceAsStream(resourcePath));
			} catch (Exception e) {
				CoreUtilities.logException("Exception in importResourceFileBytes():\n", e);
			}
		}

		return bytes;
	}

	public static byte[] importBytes(InputStream ins) {
		byte[] bytes = new byte[0];

		if (ins != null) {
			try {
				List byteArrays = new Vector(0);
				List byteSizes = new Vector(0);
				byte[] tmpByteArray;
				int tmpCount;
				int byteSize = 0;

				// Reads in chunks sized by available(), so reading ends at the first moment no
				// bytes are ready, even if the stream has not ended.
				while (ins.available() > 0) {
					tmpByteArray = new byte[ins.available()];
					tmpCount = ins.read(tmpByteArray);

					if (tmpCount > 0) {
						byteSize += tmpCount;
						byteArrays.add(tmpByteArray);
						// Each chunk's actual byte count is kept, because a read may fill less of
						// the array than was allocated.
						byteSizes.add(new Integer(tmpCount));
					} else {
						break;
					}
				}
				ins.close();
				ins = null;

				// The final array is sized to the sum of the counts, and the chunks are copied
				// into it in the order they were read.
				bytes = new byte[byteSize];

				int destPos = 0;
				int size;
				for (int i=0; i<byteArrays.size(); i++) {
					tmpByteArray = (byte[]) byteArrays.get(i);
					size = ((Integer)(byteSizes.get(i))).intValue();

					System.arraycopy(tmpByteArray, 0, bytes, destPos, size);

					destPos += size;
				}
			} catch (Exception e) {
				CoreUtilities.logException("Exception in importBytes():\n", e);
			}
		}

		return bytes;
	}




	/**
	 * Write the supplied bytes to the specified file.
	 */
	public static boolean exportFileBytes(String filepath, byte[] byteBuffer) {
		if (isNonEmpty(filepath) && byteBuffer != null) {
			return exportFileBytes(filepath, new ByteArrayInputStream(byteBuffer));
		} else {
			return false;
		}
	}

	/**
	 * Write all of the data from the supplied InputStream to the specified file.
	 */
	public static boolean exportFileBytes(String filepath, InputStream ins) {
		FileOutputStream outStream = null;

		if (isNonEmpty(filepath) && ins != null) {
			try {
				File tmpFile = new File(filepath);
				// An existing target is deleted before writing. A new target instead gets its
				// parent directories created.
				if (tmpFile.exists()) {
					tmpFile.delete();
				} else {
					makeDirectories(tmpFile);
				}

				// Writes only when the parent directory actually exists, so a bare filename with
				// no parent directory is not written.
				if (tmpFile.getParentFile() != null && tmpFile.getParentFile().exists()) {
					outStream = new FileOutputStream(tmpFile);
					copyStreamBytes(ins, outStream);
					outStream.flush();
					outStream.close();
					// The input stream is closed here on success, so ownership of ins passes to
					// this method.
					ins.close();

					return true;
				} else {
					logInfo("Could not write file " + filepath + " because its parent directory was not created.");
				}
			} catch (Exception e) {
				CoreUtilities.logException("Exception in exportFileBytes():\n", e);
			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {}
			}
		}

		return false;
	}


	/**
	 * Move the source directory to the destination path, which must not exist yet.
	 */
	public static void moveDirectory(String sourcePath, String destPath) throws Exception {
		if (sourcePath == null || destPath == null) {
			throw new NullPointerException();
		}

		File sourceDir = new File(sourcePath);
		File destDir = new File(destPath);

		if (!sourceDir.exists() || !sourceDir.isDirectory()) {
			throw new Exception("Source is not a directory.");
		}
		else if (destDir.exists()) {
			throw new Exception("Destination already exist.");
		}

		boolean success;
		try {
			File parentDir = destDir.getParentFile();
			// Creates the destination's parent directories first, because the rename needs them to
			// exist.
			if (parentDir != null) {
				parentDir.mkdirs();
			}

			// renameTo reports failure through its return value rather than an exception, so the
			// result is checked below.
			success = sourceDir.renameTo(destDir);
		} catch (Exception e) {
			CoreUtilities.logException("Exception moving directory:\n", e);
			throw e;
		}

		if (!success) {
			throw new Exception("Directory move unsuccessful.");
		}
	}

	/**
	 * Recursively copy the contents of the source directory into the
	 * destination directory.
	 */
	public static boolean copyDirectory(String sourcePath, String destPath) {
		File sourceDir = new File(sourcePath);
		File destDir = new File(destPath);
		File files[];
		String filepath;
		boolean success = true;

		try {
			if (sourceDir.exists()) {
				if (!destDir.exists()) {
					destDir.mkdir();
				}

				files = sourceDir.listFiles();

				for (int i=0; files!=null && i<files.length; i++) {
					if (files[i].isFile()) {
						filepath = new StringBuffer(destDir.getAbsolutePath())
							.append(File.separator).append(files[i].getName()).toString();

						if (!copyFileBytes(files[i].getAbsolutePath(), filepath)) {
							success = false;
						}
					}
					// A subdirectory's destination is built from destPath as given, while files
					// use the absolute form of destDir.
					if (files[i].isDirectory()) {
						filepath = destPath + File.separator + files[i].getName();

						if (!copyDirectory(files[i].getAbsolutePath(), filepath)) {
							success = false;
						}
					}
				}

				// Returns false if any single file or subdirectory copy failed, even though the
				// remaining entries were still copied.
				return success;
			}
			else {
				CoreUtilities.logInfo("copyDirectory(), Directory was not copied: The source directory was not found");
				return false;
			}
		} catch (Exception e) {
			CoreUtilities.logException("Exception copying directory ", e);
		}

		return false;
	}


	/**
	 * Remove all files from the target directory.  Do not delete the directory
	 * itself.
	 */
	public static boolean cleanDirectory(String dirPath) {
		return cleanDirectory(dirPath, false);
	}

	/**
	 * Remove all files from the target directory.  Optionally delete the directory
	 * itself.
	 */
	public static boolean cleanDirectory(String dirPath, boolean deleteDirectory) {
		return cleanDirectory(dirPath, deleteDirectory, false);
	}

	/**
	 * Remove all files from the target directory.  Optionally delete the directory
	 * itself as well as all files from subdirectories.
	 */
	public static boolean cleanDirectory(String dirPath, boolean deleteDirectory, boolean deleteSubdirectoryFiles) {
		return cleanDirectory(new File(dirPath), deleteDirectory, deleteSubdirectoryFiles);
	}

	/**
	 * Remove all files from the target directory.  Optionally delete the directory
	 * itself as well as all files from subdirectories.
	 */
	public static boolean cleanDirectory(String dirPath, boolean deleteDirectory, boolean deleteSubdirectoryFiles, boolean preserveDirectoryStructure) {
		return cleanDirectory(new File(dirPath), deleteDirectory, deleteSubdirectoryFiles, preserveDirectoryStructure);
	}


	/**
	 * Remove all files from the target directory.  Do not delete the directory
	 * itself.
	 */
	public static boolean cleanDirectory(File dir) {
		return cleanDirectory(dir, false);
	}

	/**
	 * Remove all files from the target directory.  Optionally delete the directory
	 * itself.
	 */
	public static boolean cleanDirectory(File dir, boolean deleteDirectory) {
		return cleanDirectory(dir, deleteDirectory, false);
	}

	/**
	 * Remove all files from the target directory.  Optionally delete the directory
	 * itself as well as all files from subdirectories.
	 */
	public static boolean cleanDirectory(File dir, boolean deleteDirectory, boolean deleteSubdirectoryFiles) {
		// The three-argument form passes deleteSubdirectoryFiles as preserveDirectoryStructure
		// too.
		return cleanDirectory(dir, deleteDirectory, deleteSubdirectoryFiles, deleteSubdirectoryFiles);
	}

	/**
	 * Remove all files from the target directory.  Optionally delete the directory
	 * itself as well as all files from subdirectories.
	 */
	public static boolean cleanDirectory(File dir, boolean deleteDirectory, boolean deleteSubdirectoryFiles, boolean preserveDirectoryStructure) {

		if (dir != null && dir.exists() && dir.isDirectory()) {
			// Runs garbage collection before the deletes are attempted.
			System.gc();
			boolean success = true;

			File files[] = dir.listFiles();
			File subDirs[] = null;

			// Keeping the directory structure implies descending into subdirectories.
			if (preserveDirectoryStructure) {
				deleteSubdirectoryFiles = true;
			}

			// The loop continues after a failed delete, so as much as possible is removed, and the
			// failure is reported through the return value.
			for (int i=0; i<files.length; i++) {
				if (files[i].isDirectory()) {
					if (deleteSubdirectoryFiles) {
						// Subdirectories are removed themselves only when the structure is being
						// preserved. Otherwise only their files are deleted and the folders stay.
						cleanDirectory(files[i], preserveDirectoryStructure, deleteSubdirectoryFiles, preserveDirectoryStructure);
					}
				}
				else {
					if (!files[i].delete()) {
						success = false;
					}
				}
			}

			// The directory itself is deleted only when both deleteDirectory and
			// preserveDirectoryStructure are set.
			if (deleteDirectory && preserveDirectoryStructure) {
				if (!dir.delete()) {
					success = false;
				}
			}

			return success;
		}

		return false;
	}


	public static List getDirectoryFiles(String dirPath, boolean recurseSubdirectories, boolean includeDirectories) {
		return getDirectoryFiles(new File(dirPath), recurseSubdirectories, includeDirectories);
	}

	public static List getDirectoryFiles(File dir, boolean recurseSubdirectories, boolean includeDirectories) {
		List fileList = new Vector(0);
		File files[];

		if (dir != null && dir.isDirectory()) {
			files = dir.listFiles();
			for (int i=0; files != null && i<files.length; i++) {
				if (files[i].isDirectory()) {
					if (includeDirectories) {
						fileList.add(files[i]);
					}
					if (recurseSubdirectories) {
						fileList.addAll(getDirectoryFiles(files[i], recurseSubdirectories, includeDirectories));
					}
				} else {
					fileList.add(files[i]);
				}
			}
		}

		return fileList;
	}


	/**
	 * Compress the contents of the supplied directory to a Zip file.
	 */
	public static File compressDirectory(String targetDirPath, String newZipPath, int pathInfoType) throws IOException {
		if (isNonEmpty(targetDirPath) && isNonEmpty(newZipPath)) {
			File dir = new File(targetDirPath);
			return compressFiles(getDirectoryFiles(dir, true, false), newZipPath, pathInfoType, dir);
		} else {
			return null;
		}
	}

	/**
	 * Compress the contents of the supplied files to a Zip.
	 */
	public static File compressFiles(List files, String newZipPath, int pathInfoType, File relToPathDir) throws IOException {
		File newZip;
		FileOutputStream fileOutput = null;
		FileInputStream fileInput = null;

		try {
			if (isNonEmpty(files) && isNonEmpty(newZipPath)) {
				newZip = new File(newZipPath);

				// An existing zip at the target path is deleted first. Otherwise the missing
				// parent directories are created.
				if (newZip.exists()) {
					newZip.delete();
				} else {
					makeDirectories(newZip);
				}

				fileOutput = new FileOutputStream(newZip);

				ZipOutputStream zos = new ZipOutputStream(fileOutput);
				ZipEntry zipEntry;
				String filename;
				File file;
				List usedNames = new Vector(0);

				for (int i=0; files!=null && i<files.size(); i++) {
					file = (File) files.get(i);

					// RELATIVE_PATH_INFO names entries relative to the parent of relToPathDir,
					// which keeps the folder's own name in the entry. SUB_RELATIVE_PATH_INFO names
					// them relative to relToPathDir itself.
					if (pathInfoType == RELATIVE_PATH_INFO && relToPathDir != null) {
						filename = getRelativePath(relToPathDir, file, true);
					} else if (pathInfoType == SUB_RELATIVE_PATH_INFO && relToPathDir != null) {
						filename = getRelativePath(relToPathDir, file, false);
					} else if (pathInfoType == FULL_PATH_INFO) {
						// FULL_PATH_INFO stores the absolute canonical path as the entry name.
						filename = file.getCanonicalPath();
					} else {
						filename = file.getName();
					}

					String uniqueFilename = filename;
					int uniqueCount = 1;

					// Append a number to entry names that are already in use.
					while (usedNames.contains(uniqueFilename)) {
						uniqueCount++;
						uniqueFilename = filename + uniqueCount;
					}

					usedNames.add(uniqueFilename);

					zipEntry = new ZipEntry(uniqueFilename);

					zos.putNextEntry(zipEntry);

					fileInput = new FileInputStream(file);

					copyStreamBytes(fileInput, zos);

					fileInput.close();

					zos.closeEntry();
				}

				zos.finish();
				fileOutput.close();

				zos.close();

				// Returns null when files or newZipPath is empty, and no zip is written in that
				// case.
				return newZip;
			}
		}
		finally {
			try {
				if (fileOutput != null) fileOutput.close();
				if (fileInput != null) fileInput.close();
			} catch (IOException e) {}
		}

		return null;
	}

	public static void extractFiles(String filePath, String destDir) throws IOException {
		extractFiles(new File(filePath), new File(destDir));
	}

	public static void extractFiles(File file, String destDir) throws IOException {
		extractFiles(file, new File(destDir));
	}

	/**
	 * Extract all files from the supplied Zip to the target path.
	 */
	public static void extractFiles(File file, File destDir) throws IOException {
		if (file != null) {
			// Runs garbage collection before opening the zip.
			System.gc();
			ZipFile zip = new ZipFile(file, ZipFile.OPEN_READ);
			try {

			Enumeration entries = zip.entries();
			ZipEntry zipEntry;
			String filepath;
			boolean isFullFilepath;

			while (entries.hasMoreElements()) {
				zipEntry = (ZipEntry) entries.nextElement();

				filepath = zipEntry.getName();
				if (isNonEmpty(filepath)) {
					isFullFilepath = isFullFilepath(filepath);
					// A relative name that still contains a colon is cut down to its last path
					// component before it is joined to the target directory.
					if (!isFullFilepath && filepath.indexOf(':') > -1) {
						filepath = new File(filepath).getName();
					}

					if (!isFullFilepath) {
						if (destDir != null) {
							if (!destDir.exists()) {
								destDir.mkdirs();
							}
						}

						File baseDir;
						if (destDir != null && destDir.isDirectory()) {
							baseDir = destDir;
							filepath = CoreUtilities.concatFilepath(destDir.getCanonicalPath(), filepath);
						} else {
							// When no usable destination exists, entries are placed in the working
							// directory, and that directory becomes the base for the containment
							// check.
							baseDir = new File(userDir);
							filepath = CoreUtilities.getUserDirFilepath(filepath);
						}

						// Each resolved entry path is checked to be the target directory or a path
						// beneath it, so names such as "../x" cannot write outside the target
						// directory.
						if (!isInsideDirectory(baseDir, new File(filepath))) {
							throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
						}
					} else if (!isInsideDirectory(destDir != null ? destDir : new File(userDir), new File(filepath))) {
						// An entry named by a full path must lie in the target directory as well.
						throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
					}

					if (zipEntry.isDirectory()) {
						(new File(filepath)).mkdirs();
					} else {
						exportFileBytes(filepath, zip.getInputStream(zipEntry));
					}
				}
			}
			} finally {
				zip.close();
			}
		}
	}

	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the two paths are compared.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The separator is appended before the prefix test so that a sibling such as "/a/bc" does
		// not count as being inside "/a/b".
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

		return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
	}

	public static boolean isFullFilepath(String filepath) {
		filepath = (isNonEmpty(filepath) ? filepath.trim().toLowerCase() : "");

		if (filepath.length() > 0) {
			File roots[] = File.listRoots();
			for (int i=0; roots != null && i<roots.length; i++) {
				// Matching ignores case and leading or trailing blanks, and compares against every
				// file system root, such as "C:\" or "/".
				if (filepath.startsWith(roots[i].getAbsolutePath().trim().toLowerCase())) {
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Returns true if the name is non-null and doesn't have any invalid
	 * directory characters.
	 */
	public static boolean isValidDirectoryName(String newDirName) {
		if (newDirName != null) {
			int index = -1;

			for (int i=0; i<INVALID_DIRECTORY_CHARS.length; i++) {
				if (newDirName.indexOf(INVALID_DIRECTORY_CHARS[i]) != -1) {
					return false;
				}
			}

			return true;
		}

		return false;
	}


	public static String getRelativePath(File relToPathDir, File file, boolean getParentDir) throws IOException {
		if (file != null) {
			if (relToPathDir != null) {
				// A file passed as the base is replaced by its parent directory.
				if (!relToPathDir.isDirectory()) {
					relToPathDir = relToPathDir.getParentFile();
				}
				if (getParentDir && relToPathDir != null) {
					relToPathDir = relToPathDir.getParentFile();
				}
				if (relToPathDir != null) {
					return getRelativePath(relToPathDir.getCanonicalPath(), file.getCanonicalPath());
				}
			}
			// Falls back to the file's absolute canonical path when no base directory remains.
			return file.getCanonicalPath();
		}

		return null;
	}

	public static String getRelativePath(String relToPathDirPath, String absolutePath) {
		if (isNonEmpty(relToPathDirPath) && isNonEmpty(absolutePath)) {
			// The prefix test ignores case, so "C:\Dir" is stripped from "c:\dir\f.txt" and leaves
			// "f.txt". A path that does not start with the base is returned unchanged.
			if (absolutePath.toLowerCase().startsWith(relToPathDirPath.toLowerCase())) {
				absolutePath = leftTrimSlashes(absolutePath.substring(relToPathDirPath.length()));
			}
		}

		return absolutePath;
	}




	/**
	 * Make all of the directories in the specified path.  The path is assumed
	 * to include a filename which will be trimmed off of the path.
	 */
	public static boolean makeDirectories(String filepath) {
		return makeDirectories(new File(filepath));
	}

	/**
	 * Make all of the directories in the specified path.  The path is assumed
	 * to include a filename which will be trimmed off of the path.
	 */
	public static boolean makeDirectories(File destDir) {
		boolean success = false;

		if (destDir != null && !destDir.exists()) {
			if (destDir.isDirectory()) {
				success = destDir.mkdirs();
			} else {
				// So that the filename is discounted from the directories being made.
				destDir = destDir.getParentFile();

				if (destDir != null) {
					success = destDir.mkdirs();
				}
			}
		}

		return success;
	}


	/**
	 * Wait for an InputStream to have data ready to be read.
	 * This method will time-out in 30 seconds.
	 */
	public static int waitForInput(InputStream ins) {
		// Polls every 200 ms for up to 30000 ms.
		return waitForInput(ins, 200, 30000);
	}

	/**
	 * Wait for an InputStream to have data ready to be read.
	 */
	public static int waitForInput(InputStream ins, int sleepInterval, long maxWaitTime) {
		return waitForInput(ins, sleepInterval, maxWaitTime, null);
	}

	/**
	 * Wait for an InputStream to have data ready to be read.
	 */
	public static int waitForInput(InputStream ins, int sleepInterval, long maxWaitTime, MutableBoolean activeA) {
		int minBytesAvailable = 1;
		long timeElapsed = 0;

		try {
			if (ins != null) {
				// Polls available() instead of blocking on read, so the caller can bound the wait
				// time and stop it early through activeA.
				while (ins.available() < minBytesAvailable) {
					// Elapsed time is counted by sleep intervals rather than the clock, so real
					// waiting can run longer than maxWaitTime.
					timeElapsed += sleepInterval;

					try {
						Thread.sleep(sleepInterval);
					} catch (InterruptedException e) {}

					// The loop stops once maxWaitTime is reached, or as soon as the supplied flag
					// turns false.
					if (timeElapsed >= maxWaitTime || (activeA != null && !activeA.getValue()))
						break;
				}

				// Returns however many bytes are ready, which is 0 when the wait timed out.
				return ins.available();
			}
		} catch (IOException e) {}

		return 0;
	}







    /**********************************************************************
	 * Insert a single object into the specified sorted list.
     **********************************************************************/
    public static void addToSortedList(List list, Object object) {

		if (list != null && object != null) {
			// The list must already be sorted by natural order. A negative search result encodes
			// the insertion point as -(point) - 1.
			int index = Collections.binarySearch(list, object);

			if (index < 0) {
				index = -(index + 1);
			}

			list.add(index, object);
		}
    }


	public static int compareStrings(String str1, String str2) {
		// Null and empty strings compare equal and sort before any non-empty string.
		if (isEmpty(str1) && isEmpty(str2)) {
			return 0;
		} else if (isEmpty(str1)) {
			return -1;
		} else if (isEmpty(str2)) {
			return 1;
		} else {
			return str1.compareToIgnoreCase(str2);
		}
	}

	public static boolean isNonEmpty(String str) {
		return (str != null)
				? (str.length() > 0)
				: false;
	}

	public static boolean isEmpty(String str) {
		return (str != null)
			? (str.length() == 0)
			: true;
	}

	public static boolean isNonEmpty(Collection c) {
		return (c != null)
				? (c.size() > 0)
				: false;
	}

	public static boolean isEqual(String A, String B) {

		if (A == null) {
			if (B == null)
				return true;
			else
				return false;
		}
		else if (B == null) {
			return false;
		}
		else {
			return A.equals(B);
		}
	}

	public static boolean isEmpty(Collection c) {
		return (c != null)
				? (c.size() == 0)
				: true;
	}

	public static boolean isNonEmpty(Object[] values) {
		return (values != null)
				? (values.length > 0)
				: false;
	}

	public static boolean isEmpty(Object[] values) {
		return (values != null)
				? (values.length == 0)
				: true;
	}

	/**
	 * Test an integer number and return the appropriate plurality
	 * as a String.
	 *
	 * @param count
	 *	Integer to be tested.
	 *
	 * @return "s" for plural; "" for singular.
	 */
	public static String pluralize(int count) {

		if (count == 1)
			return "";
		else
			return "s";
	}


	public static List findDifferences(List list1, List list2) {
		Vector differences = new Vector();

		for (int i=0; list1 != null && i<list1.size(); i++) {
			int j;
			boolean found = false;
			String searchfor = (String)list1.get(i);
			// Strings are compared with equals. This returns the entries of list1 that are absent
			// from list2, in list1's order, keeping any repeats.
			for(j=0; j<list2.size(); j++) {
				if (((String)list2.get(j)).equals(searchfor)) {
					found = true;
				}
			}
			if (!found) {
				differences.add(searchfor);
			}
		}
		return differences;
	}


	/**
	 * Look up a declared private, non-static method with the given return type
	 * and make it accessible; null if there is no such method.
	 */
	public static Method getPrivateMethod(Class cls, String name, Class[] parameters, Class returnType) {
		try {
			Method method = cls.getDeclaredMethod(name, parameters);
			method.setAccessible(true);
			int modifiers = method.getModifiers();

			// Returns the method only if it is private, non-static and has exactly the given
			// return type. A missing method yields null rather than an exception.
			return (method.getReturnType() == returnType
						&& (modifiers & Modifier.STATIC) == 0
						&& (modifiers & Modifier.PRIVATE) != 0) ? method : null;
		} catch (Exception e) {
			return null;
		}
	}




	public static byte readByte(InputStream ins, long timeoutMillis) throws IOException {
		// A non-positive result means the timeout passed with no data, which is reported as an
		// IOException rather than an end of stream.
		if (waitForInput(ins, 10, timeoutMillis) <= 0) {
			throw new IOException("No data available on input stream.");
		}
		else {
			int b = ins.read();

			if (b < 0) {
				throw new EOFException();
			} else {
				return (byte)b;
			}
		}
	}

	public static short readShort(InputStream ins, long timeoutMillis) throws IOException {
		if (waitForInput(ins, 10, timeoutMillis) <= 0) {
			throw new IOException("No data available on input stream.");
		}
		else {
			int b1 = ins.read();

			// The wait is repeated before the second byte, so each byte gets its own full timeout.
			if (waitForInput(ins, 10, timeoutMillis) <= 0) {
				throw new IOException("No data available on input stream.");
			} else {
				int b2 = ins.read();

				if ((b1 | b2) < 0) {
					throw new EOFException();
				} else {
					// The cast keeps only 16 bits, so b1 = 0xFF and b2 = 0xFE gives -2.
					return (short)((b1 << 8) + (b2 << 0));
				}
			}
		}
	}

	public static int readUnsignedShort(InputStream ins, long timeoutMillis) throws IOException {
		if (waitForInput(ins, 10, timeoutMillis) <= 0) {
			throw new IOException("No data available on input stream.");
		}
		else {
			int b1 = ins.read();

			if (waitForInput(ins, 10, timeoutMillis) <= 0) {
				throw new IOException("No data available on input stream.");
			} else {
				int b2 = ins.read();

				if ((b1 | b2) < 0) {
					throw new EOFException();
				} else {
					// Same bytes as readShort but without the narrowing cast, so the range is 0 to
					// 65535.
					return (b1 << 8) + (b2 << 0);
				}
			}
		}
	}

	public static int readInt(InputStream ins, long timeoutMillis) throws IOException {
		int minBytesRequired = 4;

		// Waits until all four bytes are available, not just one, so the four reads below get
		// their data without waiting again.
		if (waitForInput(ins, 10, timeoutMillis) < minBytesRequired) {
			throw new IOException("No data available on input stream.");
		}
		else {
			int b1 = ins.read();
			int b2 = ins.read();
			int b3 = ins.read();
			int b4 = ins.read();

			// Any read that hit end of stream returns -1, and OR-ing the values then makes the
			// result negative.
			if ((b1 | b2 | b3 | b4) < 0) {
				throw new EOFException();
			} else {
				// Big-endian: b1 is the most significant byte. Example: 00 00 01 02 gives 258.
				return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
			}
		}
	}

	public static long readLong(InputStream ins, long timeoutMillis) throws IOException {
		// The high word is read first, which gives big-endian order. The low word is masked with
		// 0xFFFFFFFFL so that its sign bit does not spill into the upper 32 bits.
		return (((long)(readInt(ins, timeoutMillis)) << 32)
				+ ((long)(readInt(ins, timeoutMillis)) & 0xFFFFFFFFL));
	}

	public static void readFully(InputStream ins, long timeoutMillis, byte b[], int off, int len) throws IOException {
		if (len < 0) {
			throw new IndexOutOfBoundsException();
		}

		int count;

		// ins.read may return fewer bytes than asked for, so the loop keeps going until len bytes
		// have been stored at off.
		for (int n = 0; n < len; n += count) {
			if (waitForInput(ins, 10, timeoutMillis) <= 0) {
				throw new IOException("No data available on input stream.");
			}

			count = ins.read(b, off + n, len - n);
			if (count < 0) {
				throw new EOFException();
			}
		}
	}

	public static String readUTF(InputStream ins, long timeoutMillis) throws IOException {
		// The payload is prefixed by its byte length as an unsigned 16-bit big-endian value, so a
		// single string holds at most 65535 encoded bytes.
		int utflen = readUnsignedShort(ins, timeoutMillis);
		// Sized to the byte count, because no sequence yields more chars than bytes.
		char str[] = new char[utflen];
		byte bytearr[] = new byte[utflen];
		int c, char2, char3;
		int count = 0;
		int charsRead = 0;

		readFully(ins, timeoutMillis, bytearr, 0, utflen);

		// Walks the buffer one encoded character at a time; count advances by 1, 2 or 3 bytes
		// depending on the lead byte, and charsRead advances by one per decoded char.
		while (count < utflen) {
			c = (int) bytearr[count] & 0xff;
			// The top four bits of the lead byte select the sequence length: 0-7 is a single byte,
			// 12-13 starts a two-byte sequence, 14 starts a three-byte sequence, and anything else
			// is rejected.
			switch (c >> 4) {
		    case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
				/* 0xxxxxxx*/
				count++;
				str[charsRead++] = (char) c;
				break;
		    case 12: case 13:
				/* 110x xxxx   10xx xxxx*/
				count += 2;
				// A sequence whose continuation bytes would run past utflen is malformed rather
				// than silently truncated.
				if (count > utflen)
				    throw new UTFDataFormatException();
				char2 = (int) bytearr[count-1];
				// Continuation bytes must have the bit pattern 10xxxxxx, checked through the 0xC0
				// mask.
				if ((char2 & 0xC0) != 0x80)
				    throw new UTFDataFormatException();
				// Example: bytes 0xC3 0xA9 give ((0x03) << 6) | 0x29 = 0xE9.
				str[charsRead++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
				break;
		    case 14:
				/* 1110 xxxx  10xx xxxx  10xx xxxx*/
				count += 3;
				if (count > utflen)
				    throw new UTFDataFormatException();
				char2 = (int) bytearr[count-2];
				char3 = (int) bytearr[count-1];
				if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
				    throw new UTFDataFormatException();
				str[charsRead++] = (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
				break;
		    default:
				/* 10xx xxxx,  1111 xxxx */
				throw new UTFDataFormatException();
			}
		}

		// The number of chars produced may be less than utflen
		return new String(str, 0, charsRead);
	}



	/** Test harness. */
	public static void main(String args[]) {
		setDebugLevel(DEBUG_HIGH);

		try {

			int x1 = 1;
			int j;
			j = ++x1;

			logInfo("(j = ++i): " + j);

			int i2 = 1;
			int j2;
			j2 = i2++;

			logInfo("(j = i++): " + j2);

		}
		catch (Exception ex) {
			logError("Exception in main():\n" + getStackTrace(ex));
		}
		catch (Error err) {
			logError("Error in main():\n" + getStackTrace(err));
		}
	}



    /**
     * Set the level of debug output.  The following sets are defined and
	 * can be assigned to this global variable:	<p>
	 *
	 * DEBUG_OFF = 0;			No debugging output</p><p>
	 * DEBUG_ERROR = 1;			Error messages</p><p>
	 * DEBUG_WARNING = 2;		Warning messages</p><p>
	 * DEBUG_INFO = 3;			General informational messages</p><p>
	 * DEBUG_MEDIUM = 4;		Extra messages</p><p>
	 * DEBUG_HIGH = 5;			Method calls and other misc info</p>
     *
     * @param level
	 *		The debug level as defined in the ranges described in this method.
     */
	public static void setDebugLevel(int level) {
		DEBUG_LEVEL = level;
	}


    /**
     * Log a general informational message.
     *
     * @param message
	 *		The message to log.  This message will only be displayed if the
	 *			CoreUtilities.DEBUG_LEVEL variable allows for it.
     */
	public static void logInfo(String message) {
		// Info messages show at DEBUG_INFO (3) and higher. Each log level prints when DEBUG_LEVEL
		// is at least its constant.
		if (DEBUG_LEVEL >= 3) {
			System.out.println(message);
		}
	}

    /**
     * Log a warning message.
     *
     * @param message
	 *		The message to log.  This message will only be displayed if the
	 *			CoreUtilities.DEBUG_LEVEL variable allows for it.
     */
	public static void logWarning(String message) {
		if (DEBUG_LEVEL >= 2) {
			System.out.println(message);
		}
	}

    /**
     * Log specifically-requested extra messages.
     *
     * @param message
	 *		The message to log.  This message will only be displayed if the
	 *			CoreUtilities.DEBUG_LEVEL variable allows for it.
     */
	public static void logMedium(String message) {
		if (DEBUG_LEVEL >= 4) {
			System.out.println(message);
		}
	}

    /**
     * Log developer-specific messages.
     *
     * @param message
	 *		The message to log.  This message will only be displayed if the
	 *			CoreUtilities.DEBUG_LEVEL variable allows for it.
     */
	public static void logHigh(String message) {
		if (DEBUG_LEVEL >= 5) {
			System.out.println(message);
		}
	}

	public static void logAlways(String message) {
		System.out.println(message);
	}

    /**
     * Log error messages.
     *
     * @param message
	 *		The message to log.  This message will only be displayed if the
	 *			CoreUtilities.DEBUG_LEVEL variable allows for it.
     */
	public static void logError(String message) {
		if (DEBUG_LEVEL >= 1) {
			System.out.println(message);
		}
	}

    /**
     * Log message along with a stack trace.
     *
     * @param message
	 *		The message to log, if not null.  The message and stack trace are
	 *			always written to standard error.
     */
	public static void logException(String message, Throwable t) {
		// Exceptions go to standard error whatever DEBUG_LEVEL is set to.
		if (message != null) {
			System.err.println(message);
		}
		System.err.println(getStackTrace(t));
	}

	public static void logException(Throwable t) {
		logException(null, t);
	}



	public static ByteArrayInputStream getResourceAsStream(String resource) throws CoreException {
		return readToBytes(resource);
	}


	public static byte[] getResourceAsBytes(String resource)
	{
		try
		{
			ByteArrayInputStream in = getResourceAsStream(resource);
			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();
			in = null;
			return buf;
		}
		catch(Exception e) {
			return new byte[0];
		}
	}


	public static String getResourceAsString(String resource) {
		return new String(getResourceAsBytes(resource));
	}


	public static InputStream getInputStream(Object obj, String resource) throws Exception {
		if (resource.startsWith("classpath:")) {
			// Drops the 10-character "classpath:" prefix. "file:" is 5 characters.
			return obj.getClass().getClassLoader().getResourceAsStream(resource.substring(10));

		} else if (resource.startsWith("file:")) {
			String filePath = resource.substring(5);
			return new FileInputStream(filePath);

		} else if (resource.startsWith("http")) {
			return readToBytes(resource);

		} else {
			return null;
		}
	}


	/**
	 * Read the named resource into memory, trying the class path first,
	 * then a URL and finally a local file.
	 */
	public static ByteArrayInputStream readToBytes(String resource) throws CoreException {
		ClassLoader classLoader = CoreUtilities.class.getClassLoader();

		try	{
			// Tries the class path first, then the resource as a URL, and finally as a local file.
			// A missing class path entry reaches the fallbacks through the IOException raised for
			// a null stream.
			return streamToByteArrayInputStream(classLoader.getResourceAsStream( resource ),resource);
		}
		catch(Throwable t) {
			try	{
				URL u = new URL(resource);
				return streamToByteArrayInputStream(u.openConnection().getInputStream(),resource);
			}
			catch(Throwable t1) {
				File f = new File(resource);
				// When every attempt fails, the exception is built from the first, class path,
				// failure.
				if (!f.exists())
					throw new CoreException( t );

				try	{
					return streamToByteArrayInputStream(new FileInputStream(f), resource);
				}
				catch (Throwable t2) {
					throw new CoreException( t );
				}
			}
		}
	}

	public static ByteArrayInputStream streamToByteArrayInputStream( InputStream ins, String resource ) throws IOException {
		ByteArrayInputStream bios = null;

		if (ins == null) {
			throw new IOException( "source stream is null: "+resource );

		} else if (ins instanceof ByteArrayInputStream) {
			bios = (ByteArrayInputStream)ins;
			return bios;
		}

		int byteCount=0;
		ArrayList bb = new ArrayList();
		ByteBufferManager bbm;
		int len;
		while (true)
		{
           // Each pass fills a new buffer, up to its maximum length, and keeps it in order. A read
           // of zero or fewer bytes ends the loop.
           bbm = new ByteBufferManager();
           bb.add(bb.size(), bbm);
           if ((len = ins.read(bbm.getBuffer(), 0, bbm.getMaximumLength())) <= 0)
               break;
           bbm.setLength(len);
           byteCount += len;
		}

		byte[] retB = new byte[byteCount];
		int position = 0;
		for( ByteBufferManager bbm2 : (ArrayList<ByteBufferManager>)bb )
		{
           System.arraycopy(bbm2.getBuffer(), 0, retB, position, bbm2.getLength());
           position += bbm2.getLength();
		}

		bios = new ByteArrayInputStream(retB, 0, byteCount);

		return bios;
	}

	/**
	 * Resize an image.
	 */
	public static Image resizeImage(Dimension outDim, Image image) {
		return image.getScaledInstance(outDim.width, outDim.height, Image.SCALE_SMOOTH);
	}


	public static ImageIcon getIcon(String resource) {
		ImageIcon icon = null;

		if (resource == null)
		{
			return null;
		}

		// "$" macros are resolved before the cache lookup, so the cache key is the expanded name.
		if (resource != null && resource.indexOf("$") >= 0 && getResolver() != null)
		{
			resource = getResolver().resolveMacroReferences(resource);
		}

		if(new Boolean(System.getProperty("DebugIcons"))) {
			CoreUtilities.logInfo("getIcon: " + resource);
		}

		// Icons are cached by the resolved resource name. A failed load is not cached, so it is
		// tried again on the next call.
		icon = (ImageIcon)iconTable.get(resource);
		if (icon == null) {
			try {
				icon = IconMaker.createImage(resource);
				iconTable.put(resource, icon);

			} catch (Throwable e) {
				icon = null;
			}
		}

		return icon;
	}


	/**
	 *	Get an InputStream of the specified byte array.  A null byte array
	 *	is treated as an empty one.
	 */
	public static InputStream getByteArrayAsInputStream(byte[] bytes) throws IOException {
		if (bytes == null) {
			bytes = new byte[0];
		}

		return new BufferedInputStream(new ByteArrayInputStream(bytes));
	}

	public interface TextConsumer {
		public boolean consumeLine(String line, Object parameter) throws Exception;
	}

	public static boolean readFile(File file, TextConsumer consumer, Object parameter) {
		boolean success = false;

    	try {
			BufferedReader in = new BufferedReader( new FileReader( file ) );
			// Stops at the end of the file, or at the first line for which the consumer returns
			// false. The return value is the consumer's last answer.
			for( String line=null;( line=in.readLine() )!=null && ( success=consumer.consumeLine( line, parameter ) );
            );
			in.close();
    	} catch( Throwable t ) {
			t.printStackTrace();
		}

    	return success;
	}



	public static boolean writeSerializeableObjectToFS(File directory, String key, Serializable item, boolean allowOverwrite)
	{
		if (directory == null || item == null) {
			return false;

		} else if (new File(directory, key).isDirectory()) {
			return false;

		} else if(new File(directory, key).exists() && !allowOverwrite) {
			return false;
		}

		// Refuses a target that is writable but not readable.
		if (new File(directory, key).canRead() == false && new File(directory, key).canWrite()) {
			return false;
		}

		try {
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(directory, key)), 4096));
			out.writeObject(item);
			out.flush();
			out.close();

		} catch (IOException e) {
			return false;
		}

		return true;
	}

	public static Serializable loadSerializeableObjectFromFS(File directory, String key)
	{
		Serializable obj;

		if (directory == null || key == null || key.trim().equals("")) {
			return null;

		} else if (new File(directory, key).isDirectory()) {
			return null;

		} else if (new File(directory, key).exists() == false) {
			return null;

		} else if(new File(directory, key).canRead() == false) {
			return null;
		}

		try {
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(new File(directory, key)), 4096));
			obj = (Serializable) ois.readObject();
			ois.close();

		} catch (Exception e) {
			return null;
		}

		return obj;
	}


	public static boolean removeSerializeableObjectFromFS(File directory, String key, Serializable activity)
	{
		Serializable cachedObj = loadSerializeableObjectFromFS(directory, key);
		// The stored object is deleted only when it equals the supplied one.
		if(cachedObj != null && cachedObj.equals(activity))
		{
			new File(directory, key).delete();
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Identify the Java version on the user machine.
	 */
	public static int detectJavaVersion() {
		String javaVersion = System.getProperty("java.version");
		int version = 140;

		if (javaVersion != null && javaVersion.length() > 0) {
			// Versions that are not recognised map to 116. A missing property maps to 140.
			if (javaVersion.startsWith("1.1.6")) {
				version = 116;
			} else if (javaVersion.startsWith("1.1.8")) {
				version = 118;
			} else if (javaVersion.startsWith("1.2")) {
				version = 120;
			} else if (javaVersion.startsWith("1.3")) {
				version = 130;
			} else if (javaVersion.compareTo("1.4") >= 0) {
				// 1.4 and every later version (1.5 ... 1.8, 9, 17 ...)
				version = 140;
			} else {
				version = 116;
			}

		} else {
			version = 140;
		}

		return version;
	}



	/**
	 * Verify that the supplied filepath has an extension associated with
	 * a supported image file type.
	 *
	 * For supported types please see:
	 * <A HREF=CoreConstants#SUPPORTED_FILE_TYPES>CoreConstants#SUPPORTED_FILE_TYPES
	 */
	public static boolean isFileTypeImage(String filepath) {
		// A path with no dot makes lastIndexOf return -1, and substring then throws. Matching
		// ignores case.
		String extension = filepath.substring(filepath.lastIndexOf('.')).toLowerCase();

		return imageFileTypes.contains(extension);
	}

	/**
	 * Verify that the supplied filepath has an extension associated with
	 * a supported audio file type.
	 *
	 * For supported types please see:
	 * <A HREF=CoreConstants#SUPPORTED_FILE_TYPES_AUDIO_ONLY>CoreConstants#SUPPORTED_FILE_TYPES_AUDIO_ONLY
	 */
	public static boolean isFileTypeAudio(String filepath) {
		String extension = filepath.substring(filepath.lastIndexOf('.')).toLowerCase();

		return audioFileTypes.contains(extension);
	}

	/**
	 * Verify that the supplied filepath has an extension associated with
	 * a supported video file type.
	 *
	 * For supported types please see:
	 * <A HREF=CoreConstants#SUPPORTED_FILE_TYPES_VIDEO_ONLY>CoreConstants#SUPPORTED_FILE_TYPES_VIDEO_ONLY
	 */
	public static boolean isFileTypeVideo(String filepath) {
		String extension = filepath.substring(filepath.lastIndexOf('.')).toLowerCase();

		return videoFileTypes.contains(extension);
	}



	public static final char[] badPCDataChars = new char[] {
		'<', '>', '&', 0X27, 0X22
	};
	public static final String[] pCDataReplacements = new String[] {
		"&lt;", "&gt;", "&amp;", "&apos;", "&quot;"
	};

	public static final char[] badAttValueChars = new char[] {
		'<', '&', 0X27, 0X22
	};
	public static final String[] attValueReplacements = new String[] {
		"&lt;", "&amp;", "&apos;", "&quot;"
	};


	public static final char[] uTFXMLChars =
	{
		0x9,
		0xA,
		0xD
	};
	/**
	 * Valid XML chars are tab, newline and carriage return, plus the two ranges set below. Any
	 * other char is written as invalidXMLReplacement.
	 */
	public static final char[][] uTFXMLRanges = new char[2][2];
	static
	{
		uTFXMLRanges[0][0] = 0x20;
		uTFXMLRanges[0][1] = 0xD7FF;

		uTFXMLRanges[1][0] = 0xE000;
		uTFXMLRanges[1][1] = 0xFFFD;
	}

	private static String invalidXMLReplacement = "?";

	public static StringBuffer XMLEncode(String rawText, char[] chars, String[] encodings) {
		if (rawText == null) {
			return null;
		}

		char[] charArray = rawText.toCharArray();
		StringBuffer buf = new StringBuffer();

		for (int i=0; i<charArray.length; i++) {
			boolean done = false;
			char c = charArray[i];

			// Listed chars are replaced first. The remaining chars are checked against the ranges
			// of valid XML characters.
			for (int j=0; j<chars.length; j++) {
				if (c == chars[j]) {
					buf.append(encodings[j]);
					done = true;
					break;
				}
			}

			// Setting invalidXMLReplacement to null turns off the range check, and invalid chars
			// then pass through unchanged.
			if (!done && invalidXMLReplacement != null) {
				// A high surrogate followed by a low surrogate is one valid supplementary character.
				if (Character.isHighSurrogate(c) && i + 1 < charArray.length && Character.isLowSurrogate(charArray[i + 1])) {
					buf.append(c).append(charArray[++i]);
					continue;
				}

				// Test against all High Unicode chars within valid range.
				boolean valid = false;
				char start, end;
				for (int k=0; k<uTFXMLRanges.length; k++) {
					start = uTFXMLRanges[k][0];
					end = uTFXMLRanges[k][1];

					if (c >= start && c <= end) {
						// Valid High Unicode char.
						valid = true;
						break;
					}
				}

				if (!valid) {
					// Test against Low Unicode chars.
					if (c != uTFXMLChars[0] && c != uTFXMLChars[1] && c != uTFXMLChars[2]) {
						// Not a valid Low Unicode char.
						done = true;
						buf.append(invalidXMLReplacement);
					}
				}
			}

			if (!done) {
				buf.append(c);
			}
		}

		return buf;
	}

	public static StringBuffer attValueEncode(String rawText) {
		return XMLEncode(rawText, badAttValueChars, attValueReplacements);
	}

	public static StringBuffer pcDataEncode(String pcData) {
		StringBuffer finalBuf = new StringBuffer();
		try {
			if (pcData != null) {
				finalBuf = XMLHelper.transformToXMLStringBuffer(pcData);
			}
		}
		catch (Exception t) {
			t.printStackTrace();
	    }
		return finalBuf;
	}


	public static String decryptEmbeddedText(String foundString) {
		String token = "<secure>";
		String endToken = "</";
		int tokenPos;

		while ((tokenPos = foundString.indexOf(token)) > 0) {
			String secureParamString = foundString.substring(tokenPos+token.length(), tokenPos + foundString.substring(tokenPos).indexOf(endToken));
			String decryptResult = CryptoHelper.CORE_CRYPTO_HELPER.decrypt(secureParamString);
			foundString = foundString.substring(0, tokenPos) + decryptResult + foundString.substring(tokenPos+secureParamString.length()+(token.length()*2)+1);
		}

		return foundString;
	}




	/**
	 * Interface designed to provide a means of resolving macros found within
	 * text strings.  I.e., $PATH_SEPARATOR$, $MACRO:SYSTEM:pin_access_site_id$, etc.
	 */
	public interface MacroResolver {
		String resolveMacroReferences(String str);
	}
}
