package com.talrabex.insight.core.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides static methods to help with encoding an XML string.  Certain
 * characters in the passed in XML are replaced by their entity or character references,
 * and characters that are not valid in XML are replaced by a space.
 */
public class XMLHelper
{
	/**
	 * Parallel to encodedChars: the entry at index i of this array is replaced by the string at
	 * index i of encodedChars, so both arrays must keep the same length and order.
	 */
	static int[] specialChars =
		{(int)'<', (int)'&', (int)'\'', (int)'\"'};

	/**
	 * Parallel to msEncodedChars by index; the static block reads msEncodedChars[i] for every i
	 * here, so adding an entry without its partner throws ArrayIndexOutOfBoundsException when the
	 * class loads.
	 */
	static int[] msSpecialChars =
		{(int)'&', (int)'\u0085', 8226, (int)'\u2018', (int)'\u0091',
					(int)'\u2019', (int)'\u0092', (int)'\u201C', (int)'\u0093', (int)'\u201D',
					(int)'\u0094', (int)'\u0095', (int)'\u2013', (int)'\u0096', (int)'\u2014',
					(int)'\u0097', (int)'\u2122', (int)'\u0099', (int)'\u00A9', (int)'\u00AE'};

	static String[] encodedChars =
		{"&lt;", "&amp;", "&apos;", "&quot;"};

	static String[] msEncodedChars =
		{"&#38;", "&#133;", "&#149;", "&#039;", "&#039;", "&#039;",
					"&#039;", "&#034;", "&#034;", "&#034;", "&#034;", "&#149;",
					"&#150;", "&#150;", "&#151;", "&#151;", "&#153;", "&#153;",
					"&#169;", "&#174;"};


	static Map encodedXmlCharMap;
	static Map msEncodedXmlCharMap;

	//Perform initialization in the static initialization block.
	static
	{
		encodedXmlCharMap = new HashMap();
		msEncodedXmlCharMap = new HashMap();

		for (int i=0; i<specialChars.length; i++)
		{
			// The key is boxed as an Integer, so lookups must also box the char as an Integer; a
			// Character key would never match.
			encodedXmlCharMap.put(new Integer(specialChars[i]), encodedChars[i]);
		}

		for(int i=0; i<msSpecialChars.length; i++)
		{
			msEncodedXmlCharMap.put(new Integer(msSpecialChars[i]), msEncodedChars[i]);
		}

	}

	/** Returns whether or not the given char is a legal XML character. If the given char
	 * is illegal, this method will return false.
	 */
	private static final boolean isValidXMLChar(char aChar)
	{
		switch (aChar)
		{
			case 0x9:
			case 0xA:
			case 0xD:
				return true;
			default:
				// The bounds are exclusive at 0x20 and 0xE000, so a plain space and U+E000 count
				// as invalid here and come out as a space. A char never exceeds 0xFFFF, so the
				// third range can never match.
				return (aChar > 0x20 && aChar <= 0xD7FF)
						|| (aChar > 0xE000 && aChar <= 0xFFFD)
						|| (aChar > 0x10000 && aChar <= 0x10FFFF);
		}
	}

	/**
	 * Given a character, this method returns the appropriate escape character
	 * if appropriate.
	 *
	 * @param aChar The character we are trying to transform.
	 * @return The encoded String of the character, if one exists. Otherwise, it will return
	 *	  the string representation of the character.
	 */
	public static String lookupEncodedXmlChar(char aChar)
	{
		String ret = null;

		// The standard entities are checked first, so '&' becomes "&amp;" and its entry in the MS
		// table is never reached from this method.
		Object o = encodedXmlCharMap.get(new Integer(aChar));

		if (o != null)
		{
			ret = o.toString();
		}
		else
		{
			//If the character is not an ignorable character
			//and the character is an actually valid XML character
			//perform the encoding writing.
			if (!Character.isIdentifierIgnorable(aChar) && isValidXMLChar(aChar))
			{
				ret = lookupMsEncodedXmlChar(aChar);
				if (ret == null)
					ret = String.valueOf(aChar);
			}
			else
			{
				//Body containing space to prevent if from being written out.
				ret = " ";
			}
		}

		return ret;
	}

	/**
	 * Given a character, this method returns the appropriate escape character for
	 * common MS Word characters not supported by standard character encoding
	 * implementations.
	 *
	 * @param aChar The character we are trying to transform.
	 * @return The encoded String of the character, if one exists, or null
	 */
	public static String lookupMsEncodedXmlChar(char aChar)
	{
		String result = null;

		Object o = msEncodedXmlCharMap.get(new Integer(aChar));

		if (o != null)
		{
			result = o.toString();
		}

		return result;
	}

	/**
	 * Converts an XML String into a StringBuffer with all the non-safe characters
	 * encoded.
	 */
	public static final StringBuffer transformToXMLStringBuffer(String xml) throws IOException
	{
		StringBuffer buf = new StringBuffer();

		// A null input gives an empty buffer rather than an exception.
		if (xml != null)
		{
			char[] chars = xml.toCharArray();

			if ((chars != null))
			{
				for ( int i = 0; i < chars.length; i++)
				{
					// Characters are encoded one at a time; a surrogate pair is kept whole as one
					// supplementary character.
					if (i + 1 < chars.length && Character.isSurrogatePair(chars[i], chars[i + 1]))
					{
						buf.append(chars[i]).append(chars[++i]);
						continue;
					}
					String encodedString = lookupEncodedXmlChar(chars[ i]);
					buf.append(encodedString);
				}
			}
		}

		return buf;
	}

	// See above comment.
	public static final String transformToXMLString(String xml) throws IOException
	{
		return transformToXMLStringBuffer(xml).toString();
	}

}
