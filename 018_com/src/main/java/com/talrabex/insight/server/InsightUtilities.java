package com.talrabex.insight.server;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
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
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

@SuppressWarnings("unchecked")
public class InsightUtilities {

	public static final int DEFAULT_DEBUG_LEVEL = 2;

	public static final String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd hh:mm:ss.S";

	// Used by divideRectangle() to determine strip orientations.
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static final int DEFAULT_FORMAT = 0;
	public static final int FUZZY_DATE_FORMAT = 1;

	public static final String DOT = ".";

	/**
	 * Both markers share the same value. Code that tells them apart by value cannot distinguish
	 * the two.
	 */
	public static final String SID_URL_MARKER = "/uffff";	
	public static final String JP2_URL_MARKER = "/uffff";
	public static final char LAST_UNICODE_CHAR = '\uFFFF';
	public static final char[] INVALID_DIRECTORY_CHARS = {'/', '\\', ':', '*', '?', '"', '<', '>', '|'};
	public static final char[] INVALID_EMAIL_CHARS = {'!', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=',
													  '~', '`', '?', '/', '{', '}', '>', '<', ',', '\\', ' '};

	public static final int BUFFER_SIZE = 1024 * 32;

	public static final int NO_PATH_INFO = 0;
	public static final int FULL_PATH_INFO = 1;
	public static final int RELATIVE_PATH_INFO = 2;
	public static final int SUB_RELATIVE_PATH_INFO = 3;	// full path if not subordinate to base path

	// XML stuff
	public static final char[] badPCDataChars =   { '<', '>', '&', '\'', '"' };
	public static final String[] pCDataReplacements = { "&lt;" , "&gt;", "&amp;" , "&apos;" , "&quot;" };
	public static final char[] badAttValueChars = { '<',  '&', '\'', '"' };
	public static final String[] attValueReplacements = { "&lt;" , "&amp;" , "&apos;" , "&quot;" };

	//these are the valid XML characters - all others must be replaced or converted to XML entities
	public static final char[] uTFXMLChars = { (char) 0x9, (char) 0xA, (char) 0xD };
	public static final char[][] uTFXMLRanges = new char[2][2];
	static {
		uTFXMLRanges[0][0] = (char) 0x20;
		uTFXMLRanges[0][1] = (char) 0xD7FF;
		uTFXMLRanges[1][0] = (char) 0xE000;
		uTFXMLRanges[1][1] = (char) 0xFFFD;
	}

	private static String invalidXMLReplacement = "?";

	/**
	 * Unlike javaUserHomeDir and javaTmpDir, the mutable copies below can be changed through their
	 * setters.
	 */
	private static String userDir = System.getProperty("user.dir");						// This should be the server-wide default.
	private static String userHomeDir = System.getProperty("user.home");
	public static final String javaUserHomeDir = System.getProperty("user.home"); 		// Don't allow overwriting of this value..
	private static String tmpDir = System.getProperty("java.io.tmpdir");
	public static final String javaTmpDir = System.getProperty("java.io.tmpdir");		// Don't allow overwriting of this value..

	/**
	* Defines the replacement string to be used for invalid
	* xml characters.  This string will be substituted for
	* any characters found to be invalid.  If it is set to
	* null, no substitution will be done.
	*/
	public static void setInvalidXMLReplacement(String invalidXMLReplacement)
	{
		InsightUtilities.invalidXMLReplacement = invalidXMLReplacement;
	}

	/**
	* Gets the string to be used for replacing invalid
	* xml characters.
	*/
	public static String getInvalidXMLReplacement()
	{
		return invalidXMLReplacement;
	}

	public static Dimension getScaleDimension(int width, int height, int maxWidth, int maxHeight) {
		return getScaleDimension(new Dimension(width, height), new Dimension(maxWidth, maxHeight));
	}

	public static Dimension getScaleDimension(Dimension dim, Dimension maxDim) {
		if (dim != null) {
			Dimension newDim = new Dimension(dim);
			// Only scales down, never up. The dimension whose ratio is the limiting one is pinned
			// to its maximum. For example, 400x200 into 100x100 gives 100x50.
			if (maxDim != null && (dim.width > maxDim.width || dim.height > maxDim.height)) { 	
				// Resize image if necessary to fit display view.
				if (((double)maxDim.width / (double)maxDim.height) > ((double)dim.width / (double)dim.height)) {
					newDim.height = maxDim.height;
					newDim.width = (int) (dim.width * ((float)newDim.height / (float)dim.height));
				} else {
					newDim.width = maxDim.width;
					newDim.height = (int) (dim.height * ((float)newDim.width / (float)dim.width));
				}
			}
			return newDim;
		}
		return null;
	}

	// java.text.SimpleDateFormat -- this has lots of options. Need a way to specify preferences in the config file.
	// Look at DateFormat abstract class and to do this, look at the MediumDateFormat functions.
	public static String formatDate(long timeInMs) {
		return formatDate(timeInMs, DEFAULT_FORMAT);
	}

	public static String formatDate(long timeInMs, int formatType) {
		if (formatType == FUZZY_DATE_FORMAT) {
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeInMs));
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(timeInMs));
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1; // Base value for January is 0.
			int date = cal.get(Calendar.DATE);
			int hours = cal.get(Calendar.HOUR_OF_DAY);
			int minutes = cal.get(Calendar.MINUTE);
			int seconds = cal.get(Calendar.SECOND);

			// Only the date is output, as yyyy-MM-dd. The time fields read above are not used.
			return new StringBuffer().append(year).append("-")
								.append(zeroPad(month, 2)).append("-")
								.append(zeroPad(date, 2)).toString();
		}
	}

	public static String getTimeStringFromSeconds(int seconds) {
		// For example, 3725 seconds gives "01:02:05". Hours are not limited to 24, and negative
		// input yields minus signs inside the fields.
		int hours = seconds / 3600;
		seconds -= hours * 3600;
		int minutes = seconds / 60;
		seconds -= minutes * 60;
		return new StringBuffer().append(zeroPad(hours, 2)).append(":")
								 .append(zeroPad(minutes, 2)).append(":")
								 .append(zeroPad(seconds, 2)).toString();
	}

	public static String zeroPad(int num, int minLength) {
		String numStr = (new StringBuffer().append(num).append("")).toString();
		return characterPad(numStr, '0', minLength);
	}

	public static String characterPad(String str, char charPad, int minLength) {
		StringBuffer padStr= new StringBuffer(minLength);
		padStr.append(str);
		// Pads only on the left and never truncates. For example, 5 at width 2 gives "05", and 123
		// stays "123".
		while (padStr.length() < minLength) {
			padStr.insert(0, charPad);
	    }
	    return (padStr.toString());
	}

	public static String capitalizeFirstChar(String text) {
		if (isNonEmpty(text)) {
			// The rest of the string is lowercased, so "mcDonald" becomes "Mcdonald".
			text = new StringBuffer().append(Character.toUpperCase(text.charAt(0)))
										.append(text.substring(1).toLowerCase()).toString();
		}
		return text;
	}

	public static boolean isAsciiCharacter(char theChar) {
		return ((theChar >= 0) && (theChar <= 0x7f));
	}

	public static final boolean isNumber(String str) {
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}

		return true;
	}

	public static String convertNonAsciiCharacters(String text) {
		StringBuffer buffer = new StringBuffer((text == null ? 0 : text.length()));
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char theChar = text.charAt(i);
				if (isAsciiCharacter(theChar) && !Character.isISOControl(theChar)) {
					buffer.append(theChar);
				} else {
					// Non-ASCII and control chars become "u" plus lowercase hex with no padding. A
					// dash is added before each one except at index 0. For example, "aé" gives
					// "a-ue9".
					if (i > 0) {
						buffer.append('-');
					}
					buffer.append((new StringBuffer().append("u").append(Integer.toHexString(theChar))).toString());
				}
			}
		}

		return buffer.toString();
	}

	public static String cleanFilename(String filename) {
		return cleanFilename(filename, false, -1);
	}

	public static String cleanFilename(String filename, boolean replaceSpaces) {
		return cleanFilename(filename, replaceSpaces, -1);
	}

	public static String cleanFilename(String filename, boolean replaceSpaces, int maxChars) {
		if (isNonEmpty(filename)) {
			String string = new String(filename);

			// Replace path and whitespace characters.
			for (int i = 0; INVALID_DIRECTORY_CHARS != null && i < INVALID_DIRECTORY_CHARS.length; i++) {
				string = string.replace(INVALID_DIRECTORY_CHARS[i], '-');
			}
			if (replaceSpaces) {
				string = string.replace(' ', '-');
			}

			// Truncate string if necessary.
			if (maxChars > -1 && string.length() > maxChars) {
				string = string.substring(0, maxChars);
			}

			return string;

		} else {
			return filename;
		}
	}

	public static String truncate(String str, int maxCharacters) {
		if (maxCharacters < 0) {
			return str;	
		} else if (str != null && str.length() > maxCharacters) {
			return str.substring(0, maxCharacters);
		}
		return str;
	}

	/**
	* Truncates the input string to the specified number 
	* of maxCharacters.  If the length of the input is greater than 
	* this number then truncated string will end "..."
	* input string truncateWithElipsis("hello world", 8)
	* output string = "hello..."
	*/
	public static String truncateWithElipsis(String str, int maxCharacters) {
		String suffix = "...";

		if (maxCharacters < 0) {
			return str;	
		} else if (suffix.length() > maxCharacters) {
			return suffix.substring(0, maxCharacters);
		} else if (str != null && str.length() > maxCharacters) {
			// The suffix is counted in the limit: ("hello world", 8) keeps 5 chars and adds "...".
			return new StringBuffer().append(str.substring(0, maxCharacters - suffix.length())).append(suffix).toString();
		}

		return str;
	}

	/**
	* Safely parses a string into an int.  If the input string is
	* not an integer value the result of this function will be zero
	*/
	public static int tryCatchParseInt(String s){
		return tryCatchParseInt(s, 0);
	}

	/**
	* Safely parses a string into an int.  If the input string is
	* not an integer value the result of this function will be the defaultValue
	*/
	public static int tryCatchParseInt(String s, int defaultValue) {
		int returnValue = defaultValue;
		try{
			// attempt to parse to s as an integer
			// this will throw an exception if s cannot be parsed as an int
			returnValue = Integer.parseInt(s);
		}catch(NumberFormatException nfe){
			debugOut("tryCatchParseInt - Parameter did not parse.");
		}
		return returnValue;
	}

	/**
	* Safely parses a string into a long.  If the input string is
	* not an long value the result of this function will be zero
	*/
	public static long tryCatchParseLong(String s){
		return tryCatchParseLong(s, 0);
	}

	/**
	* Safely parses a string into a long.  If the input string is
	* not an long value the result of this function will be the defaultValue
	*/
	public static long tryCatchParseLong(String s, long defaultValue) {
		long returnValue = defaultValue;
		try{
			// attempt to parse to s as an long
			// this will throw an exception if s cannot be parsed as an long
			returnValue = Long.parseLong(s);
		}catch(NumberFormatException nfe){
			debugOut("tryCatchParseLong - Parameter did not parse.");
		}
		return returnValue;
	}

	/**
	* Converts the stack trace of the supplied throwable into a
	* String value that can be returned and logged
	*/
	public static String convertStackTraceToString(Throwable e){
		return getStackTrace(e);
	}

	public static String getStackTrace() {
		return getStackTrace(new Throwable());
	}

	public static String getStackTrace(Throwable ex) {
		String stackTrace = "";
		if (ex != null) {
			// Get stack trace from exception.
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);
			stackTrace = stringWriter.toString();
		}
		return stackTrace;
	}

	public static String convertRectToCleanString(Rectangle rect) {
		String rectString = "";
		if (rect != null) {
			rectString += rect.x + "-" + rect.y + "-" + rect.width + "-" + rect.height;
		}
		return rectString;
	}

	public static String getListString(Iterator objects) {
		StringBuffer buffer = new StringBuffer();
		while (objects != null && objects.hasNext()) {
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append(objects.next().toString());
		}
		// The result is interned. An empty or null source gives "".
		return buffer.toString().intern();
	}

	// Returns a list of strings, each containing a string list of the objects up to
	// the maximum number of objects per item.
	public static List getListStringList(List objects, int maxObjectsPerItem) {
		List retList = new Vector(0);
		StringBuffer buffer = new StringBuffer();
		int cnt = 0;
		for (int nn = 0; objects != null && nn < objects.size(); nn++) {
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append(objects.get(nn).toString());
			cnt++;
			// Never flushes after the last element, so no empty trailing item appears. An empty
			// input still yields a single "" entry. A max below 1 puts one object in each item.
			if (cnt >= maxObjectsPerItem && (nn < objects.size() - 1)) {
				retList.add(buffer.toString().intern());
				buffer = new StringBuffer();
				cnt = 0;
			}
		}
		retList.add(buffer.toString().intern());
		return retList;
	}

	public static String getListString(List objects) {
		StringBuffer buffer = new StringBuffer();
		for (int nn = 0; objects != null && nn < objects.size(); nn++) {
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append(objects.get(nn).toString());
		}
		return buffer.toString().intern();
	}

	public static String getUniqueListString(List objects) {
		StringBuffer buffer = new StringBuffer();
		Hashtable table = new Hashtable();
		for (int nn = 0; objects != null && nn < objects.size(); nn++) {
			// Duplicates are judged by toString(), and the first occurrence keeps its position.
			if (!table.containsKey(objects.get(nn).toString())) {
				if (buffer.length() > 0) {
					buffer.append(", ");
				}
				buffer.append(objects.get(nn).toString());
				table.put(objects.get(nn).toString(), "");
			}
		}
		return buffer.toString().intern();
	}

	public static String getUniqueListString(Iterator objects) {
		StringBuffer buffer = new StringBuffer();
		Hashtable table = new Hashtable();
		int cnt = 0;
		while (objects != null && objects.hasNext()) {
			String str = (objects.next()).toString();
			if (!table.containsKey(str)) {
				if (buffer.length() > 0) {
					buffer.append(", ");
				}
				buffer.append(str);
				table.put(str, "");
			}
			cnt++;
		}
		return buffer.toString().intern();
	}

	public static List getTokenizedList(String str) {
		return getTokenizedList(str, " \t\n\r\f");
	}

	public static List getTokenizedList(String str, String delims) {
		List list = new Vector(0);
		StringTokenizer tokenizer = new StringTokenizer(str, delims);
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		return list;
	}

	public static boolean isValidEmailAddress(String email) {
		if (email != null && !email.trim().equals("")) {
			try {
				int idx = email.indexOf("@");
				// There must be 1 and only 1 occurrence of the "@" char and it must come after at least one
				// non "@" char and immediately prior to an identifier.
				if (idx <= 0 || email.indexOf("@", idx + 1) != -1) {
					return false;
				}

				// Make sure there are no characters in the invalid list in the email address.
				for (int i = 0; i < INVALID_EMAIL_CHARS.length; i++) {
					if (email.indexOf(INVALID_EMAIL_CHARS[i]) >= 0) {
						return false;
					}
				}

				// If there is an occurrence of "[" after the "@" then a "]" must follow it.
				int ist = email.indexOf("[", idx);
				int ien = -1;
				if (ist != -1) {
					ien = email.indexOf("]", ist);
					if (ien == -1) {
						return false;
					}
				}

				// Validate the top-level domain.
				idx = (ist == -1 ? idx : ist);
				// The previous assignment is overwritten, so the top-level domain always starts
				// after the last '.' anywhere in the address, even one before the '@'.
				idx = email.lastIndexOf(".");
				if (idx == -1) {
					return false;
				}

				String domain = email.substring(idx + 1, (ien == -1 ? email.length() : ien));
				int domainLength = domain.length();
				if (domainLength < 1) {
					return false;
				}
				// A TLD starting with a digit (as in a literal IP) may be 1 to 3 chars. Otherwise
				// 2 to 3 letters are required, so "info" is rejected.
				if (InsightUtilities.isNumber(domain.substring(0, 1))) {
					if (domainLength > 3) {
						return false;
					}
				} else if (domainLength < 2 || domainLength > 3) {
					return false;
				}

				return true;

			} catch (StringIndexOutOfBoundsException e) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Serialization round-trip: the original and all it references must be Serializable, or null
	 * is returned and the failure only logged.
	 */
	public static Object deepCopy(Object original) {
		Object retObj = null;
		try {
			// Write the object out to a byte array memory stream.
		 	ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(original);
			out.flush();

			// Make an input stream from the output byte array
			// and read the object back in.
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream in = new ObjectInputStream(bis);
			retObj = in.readObject();

		} catch (Exception e) {
			debugOut("Exception in deepCopy(): " + e, Debug.MEDIUM);
		}

		return retObj;
	}

	/**
	 * Gives the serialized size, stream header included, not the memory footprint. 0 means
	 * serialization failed.
	 */
	public static long sizeOf(Object obj) {
		try {
			// Write the object out to a byte array memory stream.
		 	ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.flush();

			return bos.toByteArray().length;

		} catch (Exception e) {
			debugOut("Exception in deepCopy(): " + e, Debug.MEDIUM);
		}

		return 0;
	}

	public static Vector toVector(Object[] objects) {
		Vector v = null;
		if (objects == null) {
			v = new Vector(0);
		} else {
			v = new Vector(objects.length);
			for (int nn = 0; nn < objects.length; nn++) {
				v.addElement(objects[nn]);
			}
		}
		return v;
	}

	public static boolean stringsMatchIgnoreCase(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		} else if (str1 == null || str2 == null) {
			return false;
		} else {
			return (str1.equalsIgnoreCase(str2));
		}
	}

	public static long numeralizeDate(String strDate) throws ParseException {
		return numeralizeDate(strDate, "yyyy-MM-dd HH:mm:ss.S");
	}

	public static long numeralizeDate(String strDate, String format) throws ParseException {
		long date = 0;

		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		date = dateFormat.parse(strDate).getTime();
		return date;
	}

	public static int indexOf(String str, String toLookFor) {
		return InsightUtilities.indexOf(str, toLookFor, 0, true /* ignore case */);
	}

	public static int indexOf(String str, String toLookFor, boolean ignoreCase) {
		return InsightUtilities.indexOf(str, toLookFor, 0, ignoreCase);
	}

	public static int indexOf(String str, String toLookFor, int startSearchAt, boolean ignoreCase) {
		int retVal = -1;
		// A negative start would let regionMatches read before index 0. regionMatches returns
		// false for that, so the loop just moves on.
		if (str != null && toLookFor != null && toLookFor.length() <= str.length() - startSearchAt) {
			int count = 0;
			for (int i = startSearchAt; i <= str.length() - toLookFor.length(); i++) {
				if (str.regionMatches(ignoreCase, i, toLookFor, 0, toLookFor.length())) {
					return i;
				}
			}
		}

		return retVal;
	}

	public static String replaceSubstrings(String str, String oldstr, String newstr) {
		return InsightUtilities.replaceSubstrings(str, oldstr, newstr, true /* ignore case */);
	}

	public static String replaceSubstrings(String str, String oldstr, String newstr, boolean ignoreCase) {
		if (ignoreCase) {
			return InsightUtilities.replaceSubstringsIgnoreCase(str, new String[]{oldstr}, new String[]{newstr});
		} else {
			return InsightUtilities.replaceSubstrings(str, new String[]{oldstr}, new String[]{newstr});
		}
	}

	/**
	* Replaces every occurrence of each <CODE>search</CODE> string with the
	* corresponding replace string (case-sensitive).
	* ie..
	*   search= "find"
	*   replace = "found"
	*   str = "find a needle in the haystack"
	*   result = "found a needle in the haystack"
	*/
	public static String replaceSubstrings(String str, String[] search, String[] replace) {
		return replaceSubstrings(str, str, search, replace);
	}

	public static String replaceSubstringsIgnoreCase(String str, String[] search, String[] replace) {
		// Positions are found in the uppercased copy but text is taken from the original. This
		// assumes uppercasing does not change length; "ß" becomes "SS" and would shift positions.
		String origStr = str.toUpperCase();
		String[] orig = new String[search.length];
		for (int i = 0; i < search.length; i++) {
			orig[i] = search[i].toUpperCase();
		}
		return replaceSubstrings(str, origStr, orig, replace);
	}

	/**
	* Replaces every occurrence of each <CODE>search</CODE> string, as located
	* in <CODE>origStr</CODE>, with the corresponding replace string; the
	* unreplaced text is taken from <CODE>str</CODE>.
	*/
	public static String replaceSubstrings(String str, String origStr, String[] search, String[] replace) {
		StringBuffer buff = new StringBuffer(str.length());
		int matchpos =0;

		// loop through search string array examining each and replacing any occurrences
		while( matchpos < str.length() ){
			int replacement = -1;
			int replacePos = -1;

			// loop through array setting replacement if and only if one of the search strings
			// occurs in the str to be matched and its position (replacePos) is earlier
			// than a prior search string
			for(int i=0; i< search.length && i< replace.length; i++){
				int pos = origStr.indexOf(search[i], matchpos);
				if(  pos >= 0 && (pos < replacePos || replacePos == -1 )){
					replacePos = pos;
					replacement = i;
				}
			}

			if( replacement >= 0 ){
				// append the substring from the current position to the first occurrence
				// of a search string
				buff.append(str.substring(matchpos, replacePos));

				// append the replacement substring
				buff.append(replace[replacement]);

				// change the current matching postion to be the end of the search string
				matchpos = replacePos + search[replacement].length();
			}else{
				// none of the search strings occur in the string str being parsed
				buff.append(str.substring(matchpos));
				matchpos = str.length();
			}
		}
		return buff.toString();
	}

	/**
	* Returns the trimmed input string with all space characters removed.
	*/
	public static String removeAllWhiteSpace(String str){

		String trim = str.trim();
		// create the string buffer to hold the cleansed string
		StringBuffer cleanStringBuffer = new StringBuffer( trim.length());

		// loop through the characters and build the clean string
		for(int i=0; i<trim.length(); i++){

			char ch = trim.charAt(i);
			// Only the space char is removed, despite the method name. Tabs and newlines inside
			// the string remain.
			if(ch != ' '){
				cleanStringBuffer.append(ch);
			}
		}

		return cleanStringBuffer.toString();
	}

	public static int getStringWidth(String str, Font font) {
		Rectangle bounds = font.getStringBounds(str, new FontRenderContext(null, false, false)).getBounds();
		return bounds.width;
	}

	public static int getStringWidth(String str, FontMetrics fontMetrics) {
		return SwingUtilities.computeStringWidth(fontMetrics, str);
	}

	public static int getStringHeight(String str, Font font) {
		LineMetrics metrics = font.getLineMetrics(str, new FontRenderContext(null, false, false));
		return Math.round(metrics.getAscent());
	}

	public static int getStringHeight(String str, FontMetrics fontMetrics) {
		return fontMetrics.getMaxAscent();
	}

	public static int getFontHeight(Font font) {
		return getFontHeight(Toolkit.getDefaultToolkit().getFontMetrics(font));
	}

	public static int getFontHeight(FontMetrics fontMetrics) {
		return fontMetrics.getMaxAscent() + fontMetrics.getLeading();
	}

	// Returns the color as a "#rrggbb" hex string.
	public static String colorToHex(Color color) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("#");
		String redStr = Integer.toHexString(color.getRed());
		// toHexString of a 0-255 component is never longer than 2 chars, so that branch never
		// appends.
		if (redStr.length() > 2) {
			redStr.substring(0, 2);
		} else if (redStr.length() < 2) {
			buffer.append("0" + redStr);
		} else {
			buffer.append(redStr);
		}
		String greenStr = Integer.toHexString(color.getGreen());
		if (greenStr.length() > 2) {
			greenStr.substring(0, 2);
		} else if (greenStr.length() < 2) {
			buffer.append("0" + greenStr);
		} else {
			buffer.append(greenStr);
		}
		String blueStr = Integer.toHexString(color.getBlue());
		if (blueStr.length() > 2) {
			blueStr.substring(0, 2);
		} else if (blueStr.length() < 2) {
			buffer.append("0" + blueStr);
		} else {
			buffer.append(blueStr);
		}
		return buffer.toString();
	}

	public static Vector divideRectangle(Rectangle rect, int strips, int orientation) {
		Vector rectangles = new Vector();
		if (rect != null) {
			int curX = rect.x;
			int curY = rect.y;
			int width = 0;
			int height = 0;
			if (orientation == HORIZONTAL) {
				// Integer division leaves a remainder, which goes to the last strip so the strips
				// exactly cover rect. For example, width 10 into 3 strips gives 3, 3, 4. Zero
				// strips throws ArithmeticException.
				width = rect.width / strips;
				height = rect.height;
				while (rectangles.size() < strips) {
					if (rectangles.size() == strips - 1) {
						width = rect.x + rect.width - curX;
					}
					rectangles.addElement(new Rectangle(curX, curY, width, height));
					curX += width;
				}
			} else if (orientation == VERTICAL) {
				width = rect.width;
				height = rect.height / strips;
				while (rectangles.size() < strips) {
					if (rectangles.size() == strips - 1) {
						height = rect.y + rect.height - curY;
					}
					rectangles.addElement(new Rectangle(curX, curY, width, height));
					curY += height;
				}
			}
		}
		return rectangles;
	}

	/**********************************************************************************************
	* The user.dir is a global (static) value and should probably not be used by applications,
	* but never the less is provided for backward compatibility.
	**********************************************************************************************/
	public static String getUserDirFilepath(String suffix) {
		File file = new File(userDir);
		if (!file.canWrite()) {
			debugOut("Can't write to user.dir: " + userDir, Debug.LOW);
		}
		return concatFilepath(userDir, suffix);
	}

	/**********************************************************************************************
	* The user.home is a global (static) value and should probably not be used by applications,
	* but never the less it is provided for backward compatibility.  Methods for retrieving
	* apps sensitive user.home directories are preferred.
	**********************************************************************************************/

	public static boolean setUserHomeDir(String userHome){
		boolean retBool = false;
		if(testDirectoryWrite(userHome)){
			InsightUtilities.userHomeDir = userHome;
			retBool = true;
		}
		return retBool;
	}

	public static String getUserHomeDirFilepath() {
		return getUserHomeDirFilepath("");
	}

	public static String getUserHomeDirFilepath(String suffix) {
		if(!testDirectoryWrite(userHomeDir)) {
			debugOut("Can't write to user.home : " + userHomeDir, Debug.LOW);
			debugOut("Trying user.dir", Debug.HIGH);
			return getUserDirFilepath(suffix);
		}
		return concatFilepath(userHomeDir, suffix);
	}

	// Used to prevent user.home collisions between applications.
	public static String getUserHomeDirFilepath(String suffix, String appDir) {
		// The application subdirectory is added only while user.home is still the JVM default. A
		// directory set through setUserHomeDir is assumed to be private already.
		if (!rightTrimSlashes(getUserHomeDirFilepath()).equals(rightTrimSlashes(javaUserHomeDir))) {
			return getUserHomeDirFilepath(suffix);
		} else {
			return getUserHomeDirFilepath(concatFilepath(appDir, suffix));
		}
	}

	public static boolean setTmpDir(String tmp){
		boolean retBool = false;
		if(testDirectoryWrite(tmp)){
			InsightUtilities.tmpDir = tmp;
			retBool = true;
		}
		return retBool;
	}

	/**
	* The java.io.tmpdir is a global (static) value and should probably not be used by applications,
	* but never the less it is provided for backward compatibility.  Methods for retrieving
	* apps sensitive tempdir directories are preferred.
	*/
	public static String getTempDirFilepath() {
		return getTempDirFilepath("");
	}

	public static String getTempDirFilepath(String suffix) {
		// Fallback chain: tmpDir, then user.home, then user.dir. Only user.dir is returned even
		// when it cannot be written; that case is only logged.
		if(!testDirectoryWrite(tmpDir)) {
			debugOut("Can't write to temp" + "dir!" + tmpDir, Debug.LOW);
			debugOut("Trying user.home", Debug.HIGH);
			return getUserHomeDirFilepath(suffix);
		}
		return concatFilepath(tmpDir, suffix);
	}

	// Used to prevent java.io.tmpdir collisions between applications.
	public static String getTempDirFilepath(String suffix, String appDir) {
		String temp = rightTrimSlashes(getTempDirFilepath());
		// Also covers falling back to user.home, since getTempDirFilepath falls back there when
		// the temp dir cannot be written.
		if (!temp.equals(rightTrimSlashes(javaTmpDir)) && !temp.equals(rightTrimSlashes(javaUserHomeDir))) {
			return getTempDirFilepath(suffix);
		} else {
			return getTempDirFilepath(concatFilepath(appDir, suffix));
		}
	}

	public static boolean testDirectoryWrite(String filepath) {
		try {
			File testDirectory = new File(filepath);
			if (testDirectory.exists()) {
				// Test directory write access.
				if(!testDirectory.isDirectory()){
					debugOut("NOT A DIRECTORY:" + filepath, Debug.HIGH);
					return false;
				}
				if(testDirectory.canWrite()){
					// Test directory read access.
					Random rand = new Random();
					// A random name makes collisions with existing files unlikely. The probe
					// proves the directory can really be written, which canWrite() alone may not
					// show.
					File testFile = new File(filepath + File.separator + "insight_temp" + rand.nextInt() + ".tmp");
					testFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(testFile);
					String tmpString = "insight";
					fos.write(tmpString.getBytes());
					fos.close();
					if(!testFile.canRead()){
						debugOut("CAN'T READ FROM DIRECTORY:" + filepath, Debug.HIGH);
						return false;
					}else{
						testFile.delete();
					}
					return true;
				}else{
					debugOut("DIRECTORY IS READ ONLY:" + filepath, Debug.HIGH);
					return false;
				}
			}else{
				debugOut("DIRECTORY DOESN'T EXIST:" + filepath, Debug.HIGH);
				return false;
			}

		} catch (Exception e) {
			System.out.println("couldn't create tempfile in: " + filepath);
		}

		return false;
	}

	public static String getFilenameInPath(String path) {
		int idx = path.lastIndexOf(File.separator);
		if (idx == -1) {
			idx = path.lastIndexOf('/');
			if (idx == -1) {
				idx = path.lastIndexOf('\\');
			}
		}
		// An index of 0, a path whose only separator is leading such as "/a", returns the whole
		// path including the slash.
		return (idx > 0 ? path.substring(idx + 1) : path);
	}

	public static String getDirInPath(String path) {
		int idx = path.lastIndexOf(File.separator);
		if (idx == -1) {
			idx = path.lastIndexOf('/');
			if (idx == -1) {
				idx = path.lastIndexOf('\\');
			}
		}
		return (idx > 0 ? path.substring(0, idx) : "");
	}

	// Concatenate filesystem directories, e.g. C:\Windows\System32 or Inc/Insight.
	public static String concatFilepath(String dir1, String dir2) {
		String fullpath = "";
		if (dir1 == null) {
			dir1 = "";
		}
		if (dir2 == null) {
			dir2 = "";
		}

		// Remove any leading and trailing slashes.
		dir1 = rightTrimSlashes(dir1);
		dir2 = leftTrimSlashes(dir2);
		if (isEmpty(dir1)) {
			fullpath = dir2;
		} else {
			// Both parts are trimmed first, so "a/" joined with "/b" gives "a<sep>b" with a single
			// separator.
			fullpath = new StringBuffer().append(dir1).append(File.separator).append(dir2).toString();
		}

		return fullpath;
	}

	public static String concatUrl(String url, String suffix) {
		StringBuffer fullUrl = new StringBuffer();
		if (url == null) {
			url = "";
		}
		if (suffix == null) {
			suffix = "";
		}

		// Exactly one slash joins the two parts. A suffix of just "/" after a URL ending in "/"
		// adds nothing.
		if (url.endsWith("/")) {
			if (!suffix.startsWith("/")) {
				fullUrl.append(url).append(suffix);
			} else if (suffix.length() >= 2) {
				fullUrl.append(url).append(suffix.substring(1));
			} else {
				fullUrl.append(url);
			}
		} else {
			if (suffix.startsWith("/")) {
				fullUrl.append(url).append(suffix);
			} else if (!url.equals("")) {
				fullUrl.append(url).append("/").append(suffix);
			} else {
				fullUrl.append(suffix);
			}
		}

		return fullUrl.toString();
	}

	public static String leftTrimSlashes(String path) {
		// Recursion strips every leading slash, so "///a" becomes "a". Both '/' and the platform
		// separator count.
		if (path != null && path.length() != 0 && (path.startsWith("/") || path.startsWith(File.separator))) {
			path = leftTrimSlashes(path.substring(1));
		}
		return path;
	}

	public static String rightTrimSlashes(String path) {
		if (path != null && path.length() != 0 && (path.endsWith("/") || path.endsWith(File.separator))) {
			path = rightTrimSlashes(path.substring(0, path.length() - 1));
		}
		return path;
	}

	public static URL getUrl(String urlOrFilepath) {
		URL retUrl = null;
		if (urlOrFilepath != null && urlOrFilepath.length() > 0) {
			try {
				// Try treating the supplied parameter as a URL.	
				retUrl = new URL(urlOrFilepath);
			} catch (MalformedURLException e1) {
				// Do nothing.
			}
			if (retUrl == null) {	
				try {
					// Try treating the supplied parameter as a filesystem filepath.
					retUrl = (new File(urlOrFilepath).toURL());
				} catch (MalformedURLException e) {
					debugOut("Exception using file.toURL(): " + getStackTrace(e));
				}
			}
		}
		return retUrl;
	}

	public static String getFileFirstName(String filepath) {
		String retName = "";
		if (filepath != null) {
			retName = getFileFirstName(new File(filepath));
		}

		return retName;
	}

	public static String getFileFirstName(File aFile) {
		String retName = "";
		if (aFile != null) {
			retName = aFile.getName();
			int idx = retName.lastIndexOf(DOT);
			if (idx > -1) {
				retName = retName.substring(0, idx);
			}
		}

		return retName;
	}

	public static String getFileExtension(String filepath) {
		String retExt = "";
		if (filepath != null) {
			retExt = getFileExtension(new File(filepath));
		}

		return retExt;
	}

	public static String getFileExtension(File aFile) {
		String retExt = "";
		if (aFile != null) {
			String name = aFile.getName();
			int idx = name.lastIndexOf(DOT);
			if (idx > -1) {
				retExt = name.substring(idx);
			}
		}

		return retExt;
	}

	public static List getFilesWithFirstName(String sourceFilepath, List targetExtensions, boolean extensionsAsFilter) {
		if (sourceFilepath != null) {
			File sourceFile = new File(sourceFilepath);
			return getFilesWithFirstName(getFileFirstName(sourceFile), sourceFile.getParentFile(), targetExtensions, extensionsAsFilter);
		} else {
			return new Vector(0);
		}
	}

	public static List getFilesWithFirstName(String targetFirstName, File targetDir, List targetExtensions, boolean extensionsAsFilter) {
		List matchingFiles = new Vector(1);
		if (targetFirstName != null && targetDir != null && targetDir.isDirectory()) {
			File[] files = targetDir.listFiles();
			for (int nn = 0; files != null && nn < files.length; nn++) {
				boolean addFile = false;
				// The base name is compared ignoring case. Extensions are compared in lowercase
				// with their dot, so list entries must look like ".jpg".
				if (!files[nn].isDirectory() && getFileFirstName(files[nn]).equalsIgnoreCase(targetFirstName)) {
					if (targetExtensions == null) {
						addFile = true;
					} else if (targetExtensions.contains(getFileExtension(files[nn]).toLowerCase())) {
						// In filter mode listed extensions are excluded. Otherwise only listed
						// extensions are included.
						addFile = !extensionsAsFilter; // If true then its in the list as a filter -- "don't count me".
					} else {
						addFile = extensionsAsFilter; // If true then its out of the list and theres a filter under way -- "count me".
					}
				}

				if (addFile) {
					matchingFiles.add(files[nn]);
				}
			}
		}

		return matchingFiles;
	}

	public static int getObjectIndex(Object[] objects, Object object) {
		for (int nn = 0; objects != null && nn < objects.length; nn++) {
			// Matches on identity, not equals().
			if (objects[nn] == object) {
				return nn;
			}
		}
		return -1;
	}

	// Retrieves enumerated properties from a properties map. If an enumerated properties exists then the method also
	// looks for the properties' value with a 0 enumeration (i.e., without an enumeration value). Enumeration values 
	// must be sequential (but may start with either 0 or 1). Enumeration lists are case-sensitive.
	public static List getEnumeratedPropertyValues(Map properties, String propsString) {
		List retList = new Vector(0);
		if (properties != null && isNonEmpty(propsString)) {
			Object prop = null;
			int cnt = 0;
			// Keys are tried as prop, prop1, prop2 and so on. Gaps up to index 5 are skipped; past
			// 5, the first missing key ends the search. For example, props "x" and "x7" with
			// nothing for x6 give only "x".
			while ((prop = properties.get(new StringBuffer().append(propsString).append(cnt <= 0 ? "" : (new StringBuffer().append(cnt).append(""))).toString())) != null || cnt <= 5) {
				if (prop != null) {
					retList.add(prop);
				}
				cnt++;
			}
		}
		return retList;
	}

	public static Properties loadProperties(String filepath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filepath);
			// Read in the saved properties.
			Properties props = new Properties();
			props.load(fis);
			fis.close();

			return props;

		} catch(Exception ex) {
			debugOut("Cannot read configuration file '" + filepath + "':\n" + getStackTrace(ex));

		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch(IOException ioex) {
				// Do nothing.
			}
		}

		return null;
	}

	public static EnhancedProperties getEnhancedProperties(String filepath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filepath);
			// Read in the saved properties.
			EnhancedProperties props = new EnhancedProperties();
			props.load(fis);
			fis.close();

			return props;

		} catch(IOException ex) {
			// Unreadable file: fall through and return null.

		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch(IOException ioex) {
				// Do nothing.
			}
		}

		return null;
	}

	public static EnhancedProperties loadPropertiesFromString(String properties) {
		return loadPropertiesFromString(properties, true);
	}

	public static EnhancedProperties loadPropertiesFromString(String properties, boolean decode) {
		if (isNonEmpty(properties)) {
			try {
				if (decode) {
					properties = URLDecoder.decode(properties, "UTF-8");
				}
				// getBytes() uses the platform charset, so the decoded text is re-encoded with it
				// before loading.
				ByteArrayInputStream bais = new ByteArrayInputStream(properties.getBytes());
				EnhancedProperties propsMap = new EnhancedProperties(true);
				propsMap.load(bais);
				return propsMap;

			} catch (Exception e) {
				debugOut("Exception in loadPropertiesFromString():\n" + getStackTrace(e));
			}
		}
		return null;
	}

	public static String convertMapContentToString(Map map) {
		return convertMapContentToString(map, true);
	}

	public static String convertMapContentToString(Map map, boolean encode) {
		StringBuffer buff = new StringBuffer();
		if (map != null) {
			Iterator keyIt = map.entrySet().iterator();
			while(keyIt.hasNext()) {
				Map.Entry entry = (Map.Entry) keyIt.next();
				if (buff.length() > 0) {
					buff.append("\n");
				}
				buff.append((new StringBuffer().append(entry.getKey()).append("=").append(entry.getValue())).toString());
			}
		}
		try {
			if (encode) {
				// The whole "k=v" text, with entries separated by newlines, is URL-encoded,
				// matching loadPropertiesFromString's default decode. Keys or values containing
				// '=' or newlines are not escaped.
				return URLEncoder.encode(buff.toString(), "UTF-8");
			} else {
				return buff.toString();
			}
		} catch (UnsupportedEncodingException e) {}
		return null;
	}

	// Compares two object arrays..
	public static boolean arraysEqual(Object[] arr1, Object[] arr2) {
		if (arr1 != null && arr2 != null && arr1.length == arr2.length) {
			for (int nn = 0; nn < arr1.length; nn++) {
				// Null elements are equal only to null. A null array is never equal to anything,
				// not even another null.
				if (arr1[nn] == null && arr2[nn] != null || arr1[nn] != null && arr2[nn] == null) {
					return false;
				} else if (arr1[nn] != null && arr2[nn] != null && !arr1[nn].equals(arr2[nn])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}


	// Compares two lists..
	public static boolean listsEqual(List list1, List list2) {
		if (list1 != null && list2 != null && list1.size() == list2.size()) {
			for (int nn = 0; nn < list1.size(); nn++) {
				Object obj1 = list1.get(nn);
				Object obj2 = list2.get(nn);
				if (obj1 == null && obj2 != null || obj1 != null && obj2 == null) {
					return false;
				} else if (obj1 != null && obj2 != null && !obj1.equals(obj2)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static List combineLists(List list1, List list2) {
		List combinedList = new Vector(0);
		if (list1 != null) {
			combinedList.addAll(list1);
		}
		if (list2 != null) {
			combinedList.addAll(list2);
		}
		return combinedList;
	}

	// Return true if a list is null or zero length.
	public static boolean listEmpty(List list) {
		return (list == null || list.size() == 0);
	}

	public static String appendDateToFilename(String name, String extension) {
		if (name == null) {
			return null;
		}

		int idx = name.lastIndexOf(DOT);
		if (idx > -1) {
			name = name.substring(0, idx);
		}
		Calendar currentDate = Calendar.getInstance();
		int month = currentDate.get(Calendar.MONTH) + 1;
		// The result is name-YYYYMMDD plus extension. Any extension on name is dropped first, and
		// extension must include its own dot.
		String sMonth = (month >= 10) ? (new StringBuffer().append("").append(month)).toString() : (new StringBuffer().append("0").append(month)).toString();
		int day = currentDate.get(Calendar.DATE);
		String sDay = (day >= 10) ? (new StringBuffer().append("").append(day)).toString() : (new StringBuffer().append("0").append(day)).toString();

		return new StringBuffer().append(name).append("-").append(currentDate.get(Calendar.YEAR)).append(sMonth).append(sDay).append(extension).toString();
	}

	public static String removeUrlQuery(String strUrl) {
		String justUrl = strUrl;
		if (strUrl != null) {
			// Strip everything from the last '?' on.
			int idx = strUrl.lastIndexOf('?');
			if (idx > -1) {
				justUrl = strUrl.substring(0, idx);
			}
		}
		return justUrl;
	}

	public static boolean copyFileBytes(String fromPath, String toPath) {
		if (isNonEmpty(fromPath) && isNonEmpty(toPath)) {
			try {
				// Export the file bytes.
				return exportFileBytes(toPath, new FileInputStream(fromPath));
			} catch (Exception e)	{
				debugOut("Exception in copyFileBytes():\n" + getStackTrace(e));
			}
			// A source that cannot be opened returns false, so callers such as copyDirectory see
			// it along with failures that exportFileBytes itself reports.
			return false;
		}
		return true;
	}

	public static int copyStreamBytes(InputStream is, OutputStream os) throws IOException {
		return copyStreamBytes(is, os, false);
	}

	public static int copyStreamBytes(InputStream is, OutputStream os, boolean verbose) throws IOException {
		if (is == null || os == null) {
			return 0;
		}

		int count = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		if (verbose) debugOut("Wait for input stream content.");
		// Waits up to the default 30 seconds for the first byte before copying begins. File and
		// byte array streams report their content at once, so they are not waited on.
		if (!(is instanceof FileInputStream) && !(is instanceof ByteArrayInputStream)) {
			waitForInput(is);
		}
		if (verbose) debugOut("Available content: " + is.available());

		int numReadBytes = 0;
		// The loop keeps going until read() returns -1, even when available() is zero, because
		// available() may read 0 while data is still to come. It ends only at end of stream.
		while (is.available() > 0 || numReadBytes > -1) {
			numReadBytes = is.read(buffer);
			if (numReadBytes > -1) {
				if (verbose) debugOut("Writing: " + numReadBytes + " bytes.");
				os.write(buffer, 0, numReadBytes);
				if (numReadBytes > 0) {
					count += numReadBytes;
				}
			}
			if (verbose) debugOut("Input stream available: " + is.available());
		}

		return count;
	}	

	public static byte[] importFileBytes(String filepath) {
		return importFileBytes(new File(filepath));
	}

	public static byte[] importFileBytes(File file) {
		byte[] byteArray = new byte[0];
		if (file != null) {
			try {
				// Read in the file.
				FileInputStream fis = new FileInputStream(file);
				byte[] fileBytes = importBytes(fis);
				fis.close();
				return fileBytes;

			} catch (Exception e)	{
				debugOut("Exception in importFileBytes():\n" + getStackTrace(e));
			}
		}
		return byteArray;
	}

	public static byte[] importResourceFileBytes(String filepath) {
		byte[] bytes = new byte[0];
		if (filepath != null && filepath.length() > 0) {
			try {
				// Read in the resource.
				if (!filepath.startsWith("/")) {
					filepath = new StringBuffer().append("/").append(filepath).toString();
				}
				bytes = importBytes(new InsightUtilities().getClass().getResourceAsStream(filepath));

			} catch (Exception e)	{
				debugOut("Exception in importResourceFileBytes():\n" + getStackTrace(e));
			}
		}
		return bytes;
	}

	public static byte[] importBytes(InputStream is) {
		byte[] byteArray = new byte[0];
		if (is != null) {
			try {
				List bufferList = new Vector(0);
				List bufferSizeList = new Vector(0);
				int count = 0;
				// Reads only what available() reports. The loop stops at the first moment nothing
				// is buffered, which need not be end of stream. The input stream is closed here,
				// so callers must not reuse it.
				while (is.available() > 0) {
					byte[] buffer = new byte[is.available()];
					int numReadBytes = is.read(buffer);
					if (numReadBytes <= 0) {
						break;
					} else {
						count += numReadBytes;
						bufferList.add(buffer);
						bufferSizeList.add(new Integer(numReadBytes));
					}
				}
				is.close();

				// Join the buffers into one byte array.
				byteArray = new byte[count];
				int byteCount = 0;
				for (int nn = 0; nn < bufferList.size(); nn++) {
					byte[] buffer = (byte[]) bufferList.get(nn);
					// Each chunk is copied using its recorded length, not buffer.length, because
					// read() may fill less than the array it was given.
					int numBytes = ((Integer) bufferSizeList.get(nn)).intValue(); // The last buffer size may not be the same size as the others.
					System.arraycopy(buffer, 0, byteArray, byteCount, numBytes);
					byteCount += numBytes; // Maintain the current position within the byte array.
				}

			} catch (Exception e)	{
				debugOut("Exception in importBytes():\n" + getStackTrace(e));
			}
		}
		return byteArray;
	}

	public static boolean exportFileBytes(String filename, byte[] bytes) {
		if (isNonEmpty(filename) && bytes != null) {
			return exportFileBytes(filename, new ByteArrayInputStream(bytes));
		}
		return false;
	}

	/**
	* Writes the contents of the stream to the named file, replacing any existing
	* file and creating missing parent directories. The stream is closed afterwards.
	*/
	public static boolean exportFileBytes(String filename, InputStream stream) {
		if (isNonEmpty(filename) && stream != null) {
			FileOutputStream fos = null;
			try {
				// Delete any existing file.
				File file = new File(filename);
				// An existing file is deleted first so the new content fully replaces it. Parent
				// directories are only created when the file did not already exist.
				if (file.exists()) {
					file.delete();
				}else{
					makeDirectories(file);
				}

				// A parent that does not exist after makeDirectories means the write would fail. A
				// bare filename also has no parent File, so relative names without a directory are
				// rejected here.
				if (file.getParentFile() == null || !file.getParentFile().exists()) {
					debugOut("Could not write file " + filename + " because its parent directory was not created.");
					return false;
				}

				// Write out the file.
				fos = new FileOutputStream(file);
				copyStreamBytes(stream, fos);
				fos.flush();
				fos.close();
				stream.close();

				return true;

			} catch (Exception e)	{
				debugOut("Exception in exportFileBytes():\n" + getStackTrace(e));

			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException eios) {
					// Do nothing.
				}
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException eios) {
					// Do nothing.
				}
			}
		}
		return false;
	}

	public static void moveDirectory(String source, String dest) throws Exception {
		if (source == null || dest == null) {
			throw new NullPointerException();
		}

		File sourceDir = new File(source);
		File destDir = new File(dest);
		if (!sourceDir.exists() || !sourceDir.isDirectory()) {
			throw new Exception("Source is not a directory.");
		} else if (destDir.exists()) {
			throw new Exception("Destination already exist.");
		}

		boolean moved;
		try {
			File parentDir = destDir.getParentFile();
			if (parentDir != null) {
				parentDir.mkdirs();
			}
			// renameTo can fail across filesystems and then returns false rather than throwing.
			// That case is reported by the check below.
			moved = sourceDir.renameTo(destDir);

		} catch (Exception e) {
			debugOut("Exception moving directory:\n" + getStackTrace(e));
			throw e;	
		}
		if (!moved) {
			throw new Exception("Directory move unsuccessful.");
		}
	}

	/*
	* copy the contents of a directory and all subdirectories
	* @param fromDir (Path of directory to be copied from)
	* @param destDir (Path of directory to be copied to)
	* @return (true if directory was successfully copied or false if all files were not copied
	* or the directory was not copied)
	*/
	public static boolean copyDirectory(String fromDir, String destDir) {
		File fromDirFile = new File(fromDir);
		File destDirFile = new File(destDir);
		boolean retBool = true;
		try {
			if(fromDirFile.exists()){
				File[] files;
				// make sure destination directory exists
				if( ! destDirFile.exists() ) destDirFile.mkdir();
				// get a list of all files
				files = fromDirFile.listFiles();
				for(int i=0; files != null && i<files.length; i++){
					File fFile = files[i];

					// simply copy all files in the from directory to the dest directory
					if(fFile.isFile()){
						String newFileName = destDirFile.getAbsolutePath() + File.separator + fFile.getName();

						if( ! copyFileBytes(fFile.getAbsolutePath(), newFileName ) ){
							retBool = false;
							// do not break here in order to attempt to as many subsirectories as possible
						}
					}

					// copy all of file in the subdirectories
					if(fFile.isDirectory()){
						// copy the sub-dir into the destination dir
						String newDir = destDir + File.separator + fFile.getName();
						if(!copyDirectory(fFile.getAbsolutePath(), newDir)){
							retBool = false;
							// do not break here in order to attempt to as many subsirectories as possible
						}
					}
				}
			}else {
				// if from directory does not exist
				debugOut("copyDirectory(), Directory was not copied: The source directory was not found");
				return false;
			}

		} catch (Exception e) {
			debugOut("Exception copying directory " + getStackTrace(e));
			return false;
		}
		return retBool;
	}

	public static boolean cleanDirectory(String dirPath) {
		return cleanDirectory(dirPath, false);
	}

	public static boolean cleanDirectory(String dirPath, boolean delete) {
		return cleanDirectory(dirPath, delete, false);
	}

	public static boolean cleanDirectory(String dirPath, boolean delete, boolean recursive) {
		return cleanDirectory(new File(dirPath), delete, recursive);
	}

	public static boolean cleanDirectory(String dirPath, boolean delete, boolean recursive, boolean deleteSubdirs) {
		return cleanDirectory(new File(dirPath), delete, recursive, deleteSubdirs);
	}

	public static boolean cleanDirectory(File directory){
		return cleanDirectory(directory, false);
	}

	public static boolean cleanDirectory(File directory, boolean delete){
		return cleanDirectory(directory, delete, false);
	}

	public static boolean cleanDirectory(File directory, boolean delete, boolean recursive) {
		return cleanDirectory(directory, delete, recursive, recursive);
	}

	/**
	* Removes the contents of a directory.
	*/
	public static boolean cleanDirectory(File directory, boolean delete, boolean recursive, boolean deleteSubdirs) {
		if (directory != null && directory.exists() && directory.isDirectory()) {

			//invoke GC to try to release any open file refs
			System.gc();
			boolean retBool = true;
			File[] files = directory.listFiles();
			File targetFile = null;
			int i = 0;

			// Deleting subdirectories requires descending into them, so deleteSubdirs forces
			// recursion.
			if (deleteSubdirs) {
				recursive = true;
			}

			// listFiles() can return null on an I/O error. This loop does not guard against that.
			for (i = 0; i < files.length; i++) {
				targetFile = files[i];

				if (targetFile.isDirectory()) {
					if (recursive) {
						// Subdirectories are removed only when deleteSubdirs is set. A failure
						// inside a subdirectory does not change this method's result.
						cleanDirectory(targetFile, deleteSubdirs, recursive, deleteSubdirs);
					}
				} else {
					// attempt to delete the file
					if(!targetFile.delete()) {
						retBool = false;
						//do not exit here: failing of one deletion should not pervent attempts to
						//delete the remaining files
					}
				}
			}

			// lastly delete the directory itself, but only if both delete and
			// deleteSubdirs are set.
			if (delete && deleteSubdirs) {
				if(!directory.delete()) {
					retBool = false;
				}
			}

			return retBool;
		}

		//return false if the directory was not cleaned
		return false;
	}

	public static List getDirectoryFiles(String dirPath, boolean recursive, boolean includeDirs) {
		return getDirectoryFiles(new File(dirPath), recursive, includeDirs);
	}

	public static List getDirectoryFiles(File directory, boolean recursive, boolean includeDirs) {
		List files = new Vector(0);
		if (directory != null && directory.isDirectory()) {

			// List the directory contents, recursing into sub directories if requested.
			File[] dirFiles = directory.listFiles();
			for (int nn = 0; dirFiles != null && nn < dirFiles.length; nn++) {
				if (dirFiles[nn].isDirectory()) {
					if (includeDirs) {
						files.add(dirFiles[nn]);
					}
					if (recursive) {
						// Append the current list of files with the files from the sub directory.
						files.addAll(InsightUtilities.getDirectoryFiles(dirFiles[nn], recursive, includeDirs));
					}
				} else {
					files.add(dirFiles[nn]);
				}
			}
		}

		return files;
	}

	/**
	* Compresses the contents of directoryPath to a zip file whose path is pathToWrite.
	*
	* @param	directoryPath	The directory containing the files to be zipped.
	* @param	pathToWrite		The path of the zip file.
	* @return					The zip file.
	* @throws	IOException		If the zip file cannot be created or if the contents cannot be read.
	*/
	public static File compressDirectory(String directoryPath, String pathToWrite, int relativeFlag) throws IOException {
		if (isNonEmpty(directoryPath) && isNonEmpty(pathToWrite)) {
			File directory = new File(directoryPath);
			return compressFiles(getDirectoryFiles(directory, true, false), pathToWrite, relativeFlag, directory);
		}
		return null;	
	}

	/**
	* Compresses files to a zip file whose path is pathToWrite.
	*
	* @param	files			The files to be zipped.
	* @param	pathToWrite		The path of the zip file.
	* @return					The zip file.
	* @throws	IOException		If the zip file cannot be created or if the contents cannot be read.
	*/
	public static File compressFiles(List files, String pathToWrite, int relativeFlag, File baseDir) throws IOException {
		if (isNonEmpty(files) && isNonEmpty(pathToWrite)) {
			ZipOutputStream zipOut;
			FileOutputStream fos1 = null;
			try
			{
				// Create the compressed output stream.
				File zipfile = new File(pathToWrite);
				if (zipfile.exists()) {
					zipfile.delete();
				} else {
					makeDirectories(zipfile);
				}

				fos1 = new FileOutputStream(zipfile);
				zipOut = new ZipOutputStream(fos1);

				// Add file entries (directory files) to the zip file.
				List zipEntries = new Vector(0);
				FileInputStream fis = null;
				try {
					for (int nn = 0; files != null && nn < files.size(); nn++) {
						File file = (File) files.get(nn);
						String path;
						// RELATIVE_PATH_INFO strips the parent of baseDir, so baseDir's own name
						// stays in each entry. SUB_RELATIVE_PATH_INFO strips baseDir itself. Paths
						// outside baseDir keep their full canonical form.
						if (relativeFlag == RELATIVE_PATH_INFO && baseDir != null) {
							path = getRelativePath(baseDir, file, true);
						} else if (relativeFlag == SUB_RELATIVE_PATH_INFO && baseDir != null) {
							path = getRelativePath(baseDir, file, false);
						} else if (relativeFlag == FULL_PATH_INFO) {
							path = file.getCanonicalPath();
						} else {
							path = file.getName();
						}

						// Make sure there are no duplicate file references..
						String uniquePath = path;
						// A duplicate entry name gets a counter appended, starting at 2: the
						// second "a.txt" becomes "a.txt2" and the third "a.txt3". ZipOutputStream
						// rejects duplicate entry names.
						for (int mm = 1; zipEntries.contains(uniquePath); uniquePath = new StringBuffer().append(path).append(++mm).toString())
							;
						path = uniquePath;
						zipEntries.add(path);	

						ZipEntry zipFile = new ZipEntry(path);
						zipOut.putNextEntry(zipFile);
						fis = new FileInputStream(file);
						copyStreamBytes(fis, zipOut);
						fis.close();
						zipOut.closeEntry();
					}
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						// Do nothing.
					}
				}

				// finish() writes the zip central directory. Without it the archive cannot be read
				// even though every entry's bytes were written.
				zipOut.finish();
				fos1.close();
				zipOut.close();

				return zipfile;

			} finally {
				try {
					if (fos1 != null) {
						fos1.close();
					}
				} catch (IOException e) {
					// Do nothing.
				}
			}
		}
		return null;
	}

	/**
	* Checks whether the path starts with one of the filesystem roots.
	* @return
	* 		true if the path is a full path, false otherwise
	*/
	public static boolean isFullFilepath(String filepath) {
		if (isNonEmpty(filepath)) {
			String theFilepath = filepath.trim().toLowerCase();
			File[] roots = File.listRoots();
			for (int nn = 0; roots != null && nn < roots.length; nn++) {
				if (theFilepath.startsWith(roots[nn].getAbsolutePath().trim().toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	* Try to verrifies that path is valid.
	* @return
	* 		true if path is valid, false otherwise
	*/
	public static boolean isValidDirectoryName(String path) {
		if (path != null) {
			for (int nn = 0; nn < INVALID_DIRECTORY_CHARS.length; nn++) {
				if (path.indexOf(INVALID_DIRECTORY_CHARS[nn]) != -1) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	// Return the path of a file (relative to another directory) minus the base path, e.g., file.getCanonicalPath() - dir.getCanonicalPath().
	public static String getRelativePath(File fromDir, File toFile, boolean fromParentDir) throws IOException {

		if ( toFile == null ){
			return null;	
		} else if( (fromDir == null) ){
			// nothing to search for by which to relativefy the filepath
			return toFile.getCanonicalPath();
		} else {
			// only search complete directories if a file is passed in
			if( !fromDir.isDirectory() ){
				// When fromDir is a file, its directory is used as the base.
				fromDir = fromDir.getParentFile();
			}
			if (fromParentDir && fromDir != null) {
				fromDir = fromDir.getParentFile();
			}

			if (fromDir != null) {
				return getRelativePath(fromDir.getCanonicalPath(), toFile.getCanonicalPath());
			}

			return toFile.getCanonicalPath();
		}
	}

	// If toPath is subordinate to fromPath, then make toPath relative to fromPath. This is a reentrant
	// function meant to decend down to the fromPath "tree"; however, if fromPath is not a parent of
	// toPath, e.g., a sibling directory, then this function returns toPath.
	public static String getRelativePath(String fromPath, String toPath) {
		if (isNonEmpty(fromPath) && isNonEmpty(toPath)) {
			// The prefix test ignores case, while substring uses fromPath's length. A sibling such
			// as /data2 under fromPath /data also matches and becomes "2".
			if (toPath.toLowerCase().startsWith(fromPath.toLowerCase())) {
				toPath = leftTrimSlashes(toPath.substring(fromPath.length()));			
			}
		}

		return toPath;
	}

	/**
	 * Creates a directory or directory tree specified by dirPath as necessary
	 * if it does not already exist or cannot be found.
	 * @param dirPath
	 *            Path to the directory to be created
	 */
	public static boolean makeDirectories( String dirPath ){
		return makeDirectories(new File (dirPath));
	}

	public static boolean makeDirectories(File file) {
		boolean retBool = false;
		if(file == null){
			retBool = false;
		} else if (!file.exists()) {
			// A File that does not exist is never a directory, so this branch cannot run. Only the
			// parent directories are ever created, and false is returned if they already exist.
			if(file.isDirectory()){
				retBool =  file.mkdirs();
			}else{
				File parentDir = file.getParentFile();
				if(parentDir != null){
					retBool = parentDir.mkdirs();
				}
			}
		}
		return retBool;
	}

	public static int waitForInput(InputStream in) {
		return waitForInput(in, 200, 30000);
	}

	public static int waitForInput(InputStream in, int sleepInterval, long timeout) {
		return waitForInput(in, sleepInterval, timeout, null);
	}

	// Waits for the input stream to have available bytes.
	public static int waitForInput(InputStream in, int sleepInterval, long timeout, MutableBoolean shouldContinue) {
		long timerCount = timeout;
		int sleepMs = sleepInterval;
		int expectedBytes = 1;
		int bytesAvailable = 0;
		try {
			if (in != null) {
				// Polls available() rather than blocking in read(), so a stream that never
				// delivers still returns. For example, timeout 30000 and interval 200 allow at
				// most 150 sleeps.
				while (in.available() < expectedBytes) {
					timerCount -= sleepMs;
					try {
						Thread.sleep(sleepMs);
					} catch (InterruptedException xe) {}
					// The timeout is checked after sleeping, so at least one sleep happens even
					// when timeout is zero or negative. A shouldContinue flag set to false stops
					// the wait early.
					if (timerCount <= 0 || (shouldContinue != null && !shouldContinue.getValue())) {
						break;
					}
				}
				// Returns the count at the moment the wait ends, which may be 0 after a timeout or
				// more than 1 when data arrived in bulk.
				return in.available();
			}
		} catch (IOException ioex) {
		}
		return bytesAvailable;
	}

	public static void addToSortedList(List list, Object obj) {
		if (list != null && obj != null) {
			int idx = Collections.binarySearch(list, obj);
			// binarySearch returns -(insertionPoint) - 1 when there is no match. For example, -3
			// gives index 2. The list must already be sorted by natural order.
			if (idx < 0) { // If index is negative, then the returned value is ((idx + 1) * -1).
				idx = idx + 1;
				idx = idx * -1;
			}
			list.add(idx, obj);
		}
	}

	public static int compareStrings(String str1, String str2) {
		// null and "" sort together, before any other string.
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
		if (str != null) {
			return str.length() > 0;
		} else {
			return false;
		}
	}

	public static boolean isEmpty(String str) {
		if (str != null) {
			return str.length() == 0;
		} else {
			return true;
		}
	}

	public static boolean isNonEmpty(Collection collection) {
		if (collection != null) {
			return collection.size() > 0;
		} else {
			return false;
		}
	}

	public static boolean isEmpty(Collection collection) {
		if (collection != null) {
			return collection.size() == 0;
		} else {
			return true;
		}
	}

	public static boolean isNonEmpty(Object[] list) {
		if (list != null) {
			return list.length > 0;
		} else {
			return false;
		}
	}

	public static boolean isEmpty(Object[] list) {
		if (list != null) {
			return list.length == 0;
		} else {
			return true;
		}
	}

	public static String pluralize(int number) {
		if (number == 1) {
			return "";
		} else {
			return "s";
		}
	}

	public static List findDifferences(List list1, List list2) {
		Vector differences = new Vector();
		for (int nn = 0; list1 != null && nn < list1.size(); nn++) {
			boolean didMatch = false;
			String str = (String) list1.get(nn);
			// Each item is compared with the whole second list, so the cost is O(n*m). list2 must
			// not be null when list1 has items.
			for (int mm = 0; mm < list2.size(); mm++) {
				if (((String) list2.get(mm)).equals(str)) {
					didMatch = true;
				}
			}

			if (!didMatch) {
				differences.add(str);
			}
		}

		return differences;
	}

	public static Method getPrivateMethod(Class cl, String methodName,
			Class[] parameterList, Class retClass) {
		try	{
			Method m = null;
			m = cl.getDeclaredMethod(methodName, parameterList);
			m.setAccessible(true); // This circumvents Java access protection.
			int modifier = m.getModifiers();

			// Returns a method only when it is private, non-static and has exactly the given
			// return type. Otherwise, or if the lookup fails, null.
			if (m.getReturnType() == retClass) {
				if ((modifier & Modifier.STATIC) == 0) {
					if ((modifier & Modifier.PRIVATE) != 0) {
						return m;
					}
				}
			}
		} catch(Exception e)  {
		}

		return null;
	}

	public static byte readByte(InputStream in, long timeout) throws IOException {
		// waitForInput returns the bytes available once data arrives or the timeout runs out. Zero
		// means nothing arrived within the timeout, which is reported as an IOException rather
		// than an EOF.
		if (waitForInput(in, 10, timeout) > 0) {
			int ch = in.read();
			if (ch < 0) {
				throw new EOFException();
			}
			return (byte) (ch);
		}
		throw new IOException("No data available on input stream.");
	}

	public static short readShort(InputStream in, long timeout) throws IOException {
		int ch1, ch2;
		if (waitForInput(in, 10, timeout) > 0) {
			ch1 = in.read();
			if (waitForInput(in, 10, timeout) > 0) {
				ch2 = in.read();
				// read() returns -1 at end of stream, so OR-ing the two values is negative only if
				// either byte was missing.
				if ((ch1 | ch2) < 0) {
					throw new EOFException();
				}
				// Big-endian: bytes 0x12 and 0x34 give 0x1234. The short cast wraps values above
				// 0x7FFF, so 0xFF 0xFE gives -2.
				return (short) ((ch1 << 8) + (ch2 << 0));
			} else {
				throw new IOException("No data available on input stream.");
			}
		}
		throw new IOException("No data available on input stream.");
	}

	public static int readUnsignedShort(InputStream in, long timeout) throws IOException {
		int ch1, ch2;
		if (waitForInput(in, 10, timeout) > 0) {
			ch1 = in.read();
			if (waitForInput(in, 10, timeout) > 0) {
				ch2 = in.read();
				if ((ch1 | ch2) < 0) {
					throw new EOFException();
				}
				return (ch1 << 8) + (ch2 << 0);
			} else {
				throw new IOException("No data available on input stream.");
			}
		}
		throw new IOException("No data available on input stream.");
	}

	public static int readInt(InputStream in, long timeout) throws IOException {
		int ch1, ch2, ch3, ch4;
		// All four bytes must already be available before any are read, so a partly arrived int
		// times out rather than blocking in read().
		if (waitForInput(in, 10, timeout) >= 4) {
			ch1 = in.read();
			ch2 = in.read();
			ch3 = in.read();
			ch4 = in.read();
			if ((ch1 | ch2 | ch3 | ch4) < 0) {
				throw new EOFException();
			}
			return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
		}
		throw new IOException("No data available on input stream.");
	}

	public static long readLong(InputStream in, long timeout) throws IOException {
		// The low word is masked with 0xFFFFFFFFL so a negative int does not sign-extend into the
		// high word. For example, high 1 and low -1 give 0x1_FFFFFFFF, not 0.
		return ((long) (readInt(in, timeout)) << 32) + (readInt(in, timeout) & 0xFFFFFFFFL);
	}

	public static void readFully(InputStream in, long timeout, byte b[], int off, int len) throws IOException {
		int count = 0;

		if (len < 0) {
			throw new IndexOutOfBoundsException();
		}

		while (count < len) {
			if (waitForInput(in, 10, timeout) > 0) {
				// The read is bounded by len - count, so it never writes past off + len. A short
				// read only loops again, and each chunk waits up to the full timeout.
				int counted = in.read(b, off + count, len - count);
				if (counted < 0) {
					throw new EOFException();
				} else {
					count += counted;
				}
			} else {
				throw new IOException("No data available on input stream.");
			}
		}
	}

	// Reads a length-prefixed modified UTF-8 string, waiting for data up to the timeout.
	public static String readUTF(InputStream in, long timeout) throws IOException {	
		// The two-byte big-endian length prefix is read first, so this string can hold at most
		// 65535 encoded bytes.
		int utflen = readUnsignedShort(in, timeout);
		char[] str;
		byte[] bytearr;
		int c, char2, char3;
		int count;
		int chararr_count=0;

		// utflen counts bytes, not chars, so the char buffer is an upper bound. Three bytes E4 B8
		// AD give one char, so the String is built from chararr_count rather than str.length.
		str = new char[utflen];
		bytearr = new byte[utflen];

		count = 0;
		chararr_count=0;

		readFully(in, timeout, bytearr, 0, utflen);

    // Decodes modified UTF-8 as DataInputStream does: one-byte forms take lead nibbles 0-7,
    // two-byte forms 12-13 and three-byte forms 14. Any other lead byte, a continuation byte not
    // of the form 10xxxxxx, or a sequence that runs past utflen throws UTFDataFormatException.
    while (count < utflen) {
			c = (int) bytearr[count] & 0xff;
			switch (c >> 4) {
        case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
					/* 0xxxxxxx*/
					count++;
					str[chararr_count++]=(char)c;
					break;
        case 12: case 13:
					/* 110x xxxx   10xx xxxx*/
					count += 2;
					if (count > utflen)
						throw new UTFDataFormatException();
					char2 = (int) bytearr[count-1];
					if ((char2 & 0xC0) != 0x80)
						throw new UTFDataFormatException();
					str[chararr_count++]=(char)(((c & 0x1F) << 6) |
							(char2 & 0x3F));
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
					str[chararr_count++]=(char)(((c     & 0x0F) << 12) |
							((char2 & 0x3F) << 6)  |
							((char3 & 0x3F) << 0));
				break;
        default:
				/* 10xx xxxx,  1111 xxxx */
				throw new UTFDataFormatException();
			}
		}
		// The number of chars produced may be less than utflen
		return new String(str, 0, chararr_count);
	}

    // Debug methods.

	public static void debugOut(String message){
		Debug.debugOut("InsightUtilities: " + message, DEFAULT_DEBUG_LEVEL);
	}

	public static void debugOut(String message, int debugLevel){
		Debug.debugOut("InsightUtilities: " + message, debugLevel);
	}

	public static void main(String[] args) {
		Debug.setDebugLevel(Debug.HIGH);
		try {
			// Test postfix increment..
			int i = 1;
			int j = ++i;
			debugOut("(j = ++i): " + j);
			i = 1;
			j = i++;
			debugOut("(j = i++): " + j);

		} catch (Exception e) {
			debugOut("Exception in main():\n" + getStackTrace(e));

		} catch (Error e) {
			debugOut("Error in main():\n" + getStackTrace(e));
		}
	}

	/**
	* this method gets an input string to be output as an attribute and replaces with the proper xml entities any
	* unsafe characters for xml att values in the string.
	*/
	public static StringBuffer attValueEncode(String strOut) {
		return(XMLEncode(strOut, badAttValueChars, attValueReplacements));
	}

	/**
	* this method takes an input string to be output as pcdata and replaces with the proper
	* xml entities any unsafe characters for xml pcdata in the string.
	*/
	public static StringBuffer pcDataEncode(String strOut) {
		return(XMLEncode(strOut, badPCDataChars, pCDataReplacements));
	}

	public static StringBuffer XMLEncode(String strOut, char[] badChars, String[] replacements) {
		if (strOut == null) {
			return null;
		}

		char[] charArray = strOut.toCharArray();
		StringBuffer buff = new StringBuffer();
		for (int nn = 0; nn < charArray.length; nn++) {
			boolean isValid = false;
			char currentChar = charArray[nn];

			// Entity replacement is checked first, so '&' becomes "&amp;" rather than being
			// treated as an invalid char.
			for (int mm = 0; mm < badChars.length; mm++) {
				if (currentChar == badChars[mm]) {
					isValid = true;
					buff.append(replacements[mm]);
					break;
				}
			}

			// If no entity replacement was made, replace characters that are not valid xml with invalidXMLReplacement.
			if (!isValid && invalidXMLReplacement != null) {
				//see if they are allowed characters
				boolean validChar = false;

				//loop through ranges and see if any match
				for (int i = 0; i < uTFXMLRanges.length; i++) {
					char min = uTFXMLRanges[i][0];
					char max = uTFXMLRanges[i][1];
					if ((currentChar >= min) && (currentChar <= max)) {
						validChar = true;
						break;
					}
				}

				if (!validChar) {
					// check allowed characters
					if ((currentChar != uTFXMLChars[0]) && 
							(currentChar != uTFXMLChars[1]) &&
							(currentChar != uTFXMLChars[2])){
						// isValid is reused here to mean "already written", which keeps the raw
						// char from being appended as well.
						isValid = true;
						buff.append(invalidXMLReplacement);
					}
				}
			}

			// If the character is valid append to the buffer 
			//  else it has already been replaced with the escaped entity
			if (!isValid) {
				buff.append(currentChar);
			}
		}

		return buff;
	}
}
