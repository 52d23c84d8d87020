/*
 * Escapes text for XML output one char at a time. At class load, two pairs of parallel arrays fill
 * lookup maps: one for the core markup characters and one for typographic characters mapped to
 * numeric character references. transformToXMLStringBuffer copies surrogate pairs through
 * unchanged and sends every other char to lookupEncodedXmlChar. That method tries the markup map,
 * then the typographic map, then keeps the char, and swaps ignorable or out-of-range chars for a
 * blank.
 */
package com.talrabex.insight.core.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class XMLHelper {

    /**
     * Each array must line up index for index with its encoded partner below. A length mismatch
     * fails class loading with an index error.
     */
    static int[] specialChars = { '<','&','\'','"' },
                 msSpecialChars = {
                        '&','\u0085','\u2022', // bullet
                        '\u2018','\u0091', // single quotes
                        '\u2019','\u0092',
                        '\u201C','\u0093', // double quotes
                        '\u201D','\u0094',
                        '\u0095', // bullet
                        '\u2013','\u0096', // en-dash
                        '\u2014','\u0097', // em-dash
                        '\u2122','\u0099',
                        '\u00A9','\u00AE' // copyright
                     };
    static String[] encodedChars = {"&lt;","&amp;", "&apos;", "&quot;" },
                    msEncodedChars = { "&#38;","&#133;", //ellipse
                                       "&#149;","&#039;","&#039;","&#039;","&#039;",
                                       "&#034;","&#034;","&#034;","&#034;", //end bullet preceeds
                                       "&#149;","&#150;","&#150;", //end bullet follows, en-dash
                                       "&#151;","&#151;", // em-dash
                                       "&#153;","&#153;", // trademark
                                       "&#169;","&#174;" }; // copyright
	
    static Map encodedXmlCharMap = new HashMap(),
               msEncodedXmlCharMap = new HashMap();
	
    static {
        for (int i = 0; i < specialChars.length; i++) {
            // Keys are boxed code points, so a lookup must box the char the same way to match.
            encodedXmlCharMap.put(new Integer(specialChars[i]), encodedChars[i]);
        }
        for (int i=0; i < msSpecialChars.length; i++) {
            msEncodedXmlCharMap.put(new Integer(msSpecialChars[i]), msEncodedChars[i]);
        }
    }

    // [2] http://www.w3.org/TR/REC-xml/#charsets
    // #x9 | #xA | #xD | [#x20-#xD7FF] |
    // [#xE000-#xFFFD] | [#x10000-#x10FFFF]
    private static final boolean isValidXMLChar(char c) {
        switch (c) {
            case 0x9: // fallthru
            case 0xA: // fallthru
            case 0xD:
                return true;
            default:
                return (0x20 < c && c <= 0xD7FF) ||
                       (0xE000 < c && c <= 0xFFFD) ||
                       (0x10000 < c && c <= 0x010FFFF);
        }
    }
	
    public static String lookupEncodedXmlChar(char ch) {
        String cStr = null;
        // The markup map is checked first, so '&' becomes "&amp;" here even though the typographic
        // map also holds it.
        Object obj = encodedXmlCharMap.get(new Integer(ch));
        if ((obj != null)) {
            cStr = obj.toString();
        } else if (!Character.isIdentifierIgnorable(ch) && isValidXMLChar(ch)) {
            //next, try ms chars
            cStr = lookupMsEncodedXmlChar(ch);
			
            //finally, if all else fails, just return the char as it is.
            if (cStr == null) {
                // Chars found in neither map pass through as themselves, for example 'a' or a tab.
                cStr = String.valueOf(ch);
            }
        } else {
            // we have some kind of non-printable character. Replace it
            // with a blank because there is really no reason to
            // show a garbage character.
            cStr = " ";
        }
        return cStr;
    }
	
    public static String lookupMsEncodedXmlChar(char ch) {
        Object obj = msEncodedXmlCharMap.get(new Integer(ch));
        return (obj != null) ? obj.toString() : null;
    }
	
    public static final StringBuffer transformToXMLStringBuffer(String in)
    throws IOException {
        StringBuffer sb = new StringBuffer();

        if (in != null) {
            char[] chars = in.toCharArray();

            if (chars != null) {
                for ( int i = 0; i < chars.length; i++ ) {
                    // A lone surrogate would fail isValidXMLChar and turn into a blank, so a valid
                    // pair is appended intact and i skips past its low half.
                    if (i + 1 < chars.length && Character.isSurrogatePair(chars[i], chars[i + 1])) {
                        sb.append(chars[i]).append(chars[++i]);
                    } else {
                        sb.append(lookupEncodedXmlChar(chars[i]));
                    }
                } // for
            } // if
        }

        // A null input gives an empty buffer, not null.
        return sb;
    } //transformToXMLStringBuffer

    public static final String transformToXMLString(String in)
    throws IOException {
        return transformToXMLStringBuffer(in).toString();
    } //transformToXMLString
}//XMLHelper
