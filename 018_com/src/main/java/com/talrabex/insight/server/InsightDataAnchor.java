package com.talrabex.insight.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
* Represents a link in an InsightText object.  Each anchor has it's own
* individual href, describing the link, the position in the text to
* start linking, and the position of the link in the data.  This is
* a utility class used mianly by the InsightText class, but can be used
* to extracrt hyperlinks from any string.
*/
public class InsightDataAnchor
{
	/** Call setDebugLevel in start up to use this level */
	public static void debugOut(String s) {
		debugOut(s,Debug.HIGH);
	}

	/** Most people should use to public debugOut(String s) */
	public static void debugOut(String s, int level) {
		Debug.debugOut("InsightDataAnchor: " + s,level);
	}

	public static final String ERROR_HYPER_TEXT = "<INVALID LINK>";
	public static final String OPEN_ANCHOR_TAG = "<a";
	public static final String CLOSE_ANCHOR_TAG = "</a>";
	public static final String CLOSE_ANCHOR_TAG_UPPER = "</A>";
	public static final String HREF_TAG = "href=";

	/** Returns the data associated with a anchor object */
	public static String getPlainText(String anchorString) {
		// lastElement never fails, because extractAnchors always appends the plain text string.
		return (String)InsightDataAnchor.extractAnchors(anchorString).lastElement();
	}

	/** Returns a vector containing each anchor the the plain text data. */
	public static Vector extractAnchors(String data) {
		StringBuffer buf = new StringBuffer(data==null?0:data.length());
		Vector anchors = new Vector();

		for(int i=0; data != null && i<data.length();) {
			String anchor = getNextAnchorTag(data, i);
			if(anchor == null) {
				buf.append(data.substring(i));
				break;
			}
			else {
				// The anchor text is searched again from i. Any earlier match is identical text,
				// so the buffer copy and the advance at the end of the loop stay consistent.
				int start = data.indexOf(anchor, i);
				buf.append(data.substring(i, start));
				// Two offsets are kept. buf.length() is the link's position in the plain text
				// being built, and start is the tag's position in the original markup.
				InsightDataAnchor pointer = new InsightDataAnchor(anchor, buf.length(), start);
				// The plain text gets the link's visible text in place of the tag. Rejected tags
				// contribute "" or ERROR_HYPER_TEXT instead.
				buf.append(pointer.getHyperText());
				anchors.addElement(pointer);
				// The anchor is never empty, so i always moves forward and the loop ends.
				i = start + anchor.length();
			}
		}
		// The plain text is always the last element, after every InsightDataAnchor. With null or
		// empty data the vector holds only "".
		anchors.addElement(buf.toString());
		return anchors;
	}

	/** Returns the next anchor tag in the string */
	public static String getNextAnchorTag(String data, int from) {
		int start = InsightDataAnchor.getStartAnchorTagPosition(data, from);
		// When no start tag is found, start is -1 and the search begins at 0. The start < close
		// test then rejects the result.
		int close = InsightDataAnchor.getEndAnchorTagPosition(data, start+1);

		if(start != -1 && close != -1 && start < close) {
			// getEndAnchorTagPosition only succeeds when a '>' follows the close, so tagend lands
			// just past the closing tag's '>'.
			int tagend = data.indexOf(">", close) + 1;
			// The result runs from "<a" through the first "</a>" after it, for example "<a
			// href=\"u\">t</a>".
			return data.substring(start, tagend);
		}
		else {
			return null;
		}
	}

	/**
	 * Matching ignores case. Only the first "href" is examined, and it counts if only spaces sit
	 * between it and '='.
	 */
	public static int getHrefPosition(String str) {
		String strLower = str.toLowerCase();
		int ret = strLower.indexOf("href");
		if(ret > -1) {
			//they passed us someting that may be an href tag, make sure
			//it is one: there should be only space characters between
			//href and the =.
			for(int i = ret+4; i<strLower.length(); i++) {
				if(String.valueOf(strLower.charAt(i)).equals("=")) {
					//the space characters always end with an =, so wee've
					//confirmed we're in an acnhor tag.
					return ret;
				}
				else if(! String.valueOf(strLower.charAt(i)).equals(" ")) {
					//no href tag was found, something else is here: get out
					//and return -1;
					return -1;
				}
			}
		}
		// When "href" is followed only by spaces up to the end of the string, its index is still
		// returned.
		return ret;
	}

	public static int getStartAnchorTagPosition(String data) {
		return getStartAnchorTagPosition(data, 0);
	}

	/**
	 * Only the first '<' at or after from is checked. It must be followed by optional spaces, then
	 * 'a' or 'A', then a space. A from beyond data.length() throws from substring.
	 */
	public static int getStartAnchorTagPosition(String data, int from) {
		String str = data.substring(from);
		int ret = str.indexOf("<");
		if(ret > -1) {
			//they passed us something that may be an anchor tag, make sure
			//it is one, by checking to see if it looks like "<a_" OR "<A_"
			//where _ is a space character.
			for(int i = ret+1; str.length()>1 && i<str.length(); i++) {
				if(str.charAt(i) == 'a' || str.charAt(i) == 'A') {
					if(i+1 < str.length()) {
						if(String.valueOf(str.charAt(i+1)).equals(" ")) {
							//we've confirmed this is an anchor tag.
							return ret+from;
						}
						else {
							//no a anchor tag was found, something else is here:
							//get out nad return -1;
							return -1;
						}
					}
					else {
						//we hit the end of the string, and didnt have a space,
						//so this isne anchor tag.
						return -1;
					}
				}
				else if(! String.valueOf(str.charAt(i)).equals(" ")) {
					//no a anchor tag was found, something else is here: get out
					//and return -1;
					return -1;
				}
			}
		}
		// No '<', or a '<' with only spaces or nothing after it: no anchor tag.
		return -1;
	}

	public static int getEndAnchorTagPosition(String data) {
		return getEndAnchorTagPosition(data, 0);
	}

	/**
	 * Only the first "</" at or after from is checked. Whitespace inside it is removed, so "</ a
	 * >" also matches, but mixed case such as "</A >" matched only when it collapses to "</a>" or
	 * "</A>".
	 */
	public static int getEndAnchorTagPosition(String data, int from) {
		String strLower = data.substring(from);
		int ret = strLower.indexOf("</");
		if(ret > -1) {
			int ret2 = strLower.indexOf(">", ret);
			if(ret2 > -1) {
				String close = InsightUtilities.removeAllWhiteSpace(strLower.substring(ret,ret2+1));
				if(close.equals(CLOSE_ANCHOR_TAG) || close.equals(CLOSE_ANCHOR_TAG_UPPER)) {
					return ret+from;
				}
				else {
					return -1;
				}
			}
		}

		// No "</", or no '>' after it: no closing anchor tag.
		return -1;
	}

	public static boolean endsWithCloseAnchor(String str) {
		boolean ret = false;
		int start = getEndAnchorTagPosition(str);
		if(start > -1) {
			String data = str.substring(start, str.length());
			// The first '>' after the close tag must be the final character.
			if(data.indexOf(">") == data.length()-1) {
				ret = true;
			}
		}
		return ret;
	}

	public static void main(String args[]) {
		Debug.setDebugLevel(Debug.HIGH);

		BufferedReader bReader = new BufferedReader(new InputStreamReader(System.in));
		while(true) {
			try {
				debugOut("\nEnter an anchor string: ");
				String in = bReader.readLine();
				debugOut("Anchor string: " + in);
				debugOut("Plain text string: " + getPlainText(in));
			}
			catch(Exception e) {
				debugOut("Exception encountered, unable to parse string: " + e);
			}
		}
	}

	protected String htmlAnchorTag = "";
	protected String webAddress = "";
	protected String hyperText = "";
	protected int hyperTextStartPosition = 0;
	protected int hyperTextEndPosition = 0;
	protected int htmlAnchorTagStartPosition = 0;
	protected boolean anchorTagValid = false;

	public InsightDataAnchor(String data) {
		this(data, 0, 0);
	}

	/**
	 * The two positions are stored as given before parsing. parseAnchorString derives the end
	 * position from the start.
	 */
	public InsightDataAnchor(String data, int hyperTextStartPosition, int htmlAnchorTagStartPosition) {
		this.htmlAnchorTag = data;
		this.hyperTextStartPosition = hyperTextStartPosition;
		this.htmlAnchorTagStartPosition= htmlAnchorTagStartPosition;
		parseAnchorString(data);
	}

	public InsightDataAnchor(InsightDataAnchor copy) {
		htmlAnchorTag = copy.getHtmlAnchorTag();
		webAddress = copy.getWebAddress();
		hyperText = copy.getHyperText();
		hyperTextStartPosition = copy.getStartPosition();
		hyperTextEndPosition = copy.getEndPosition();
		htmlAnchorTagStartPosition = copy.getHtmlAnchorPosition();
		anchorTagValid = copy.isValid();
	}

	public String getHtmlAnchorTag() { return htmlAnchorTag; }
	public String getWebAddress() { return webAddress; }
	public String getHyperText() { return hyperText; }
	public int getStartPosition() { return hyperTextStartPosition; }
	public int getEndPosition() { return hyperTextEndPosition; }
	public int getHtmlAnchorPosition() { return htmlAnchorTagStartPosition; }
	public boolean isValid() { return anchorTagValid; }

	/**
	 * This rebuilds the tag from the current address. Validity then depends only on the text being
	 * non-empty.
	 */
	public void setHyperText(String text) {
		this.hyperText = text;
		this.htmlAnchorTag = "<a href=\"" + webAddress + "\">" + this.hyperText + CLOSE_ANCHOR_TAG;
		anchorTagValid = ! this.hyperText.equals("");
	}

	/**
	 * Validity depends only on the address being non-empty, whatever the hyper text holds.
	 */
	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
		this.htmlAnchorTag = "<a href=\"" + this.webAddress + "\">" + this.hyperText + CLOSE_ANCHOR_TAG;
		anchorTagValid = ! this.webAddress.equals("");
	}

	private void parseAnchorString(String data) {
		//make sure data isnt null or too short to be an anchor tag
		if(data == null || data.length() < 16) {
			return;
		}
		else {
			// The tag must open at index 0, and the first closing tag's '>' must be the last
			// character, so trailing text after </a> rejects the whole string.
			if(getStartAnchorTagPosition(data) != 0 || ! endsWithCloseAnchor(data)) {
				return;
			}
		}

		int start = 0;
		start = InsightDataAnchor.getHrefPosition(data);
		if(start == -1) {
			//no href found, this probably isnt an anchor tag, or at least isn't
			//formatted right.
			hyperText = ERROR_HYPER_TEXT;
			return;
		}

		// The web address must be double-quoted. Single quotes or no quotes fail here.
		int hrefStart = data.indexOf("\"", start);
		int hrefEnd = data.indexOf("\"", hrefStart + 1);

		if(hrefStart == -1 || hrefEnd == -1 || hrefEnd <= hrefStart) {
			//invalid href tag, this isnt an anchor
			hyperText = ERROR_HYPER_TEXT;
			return;
		}
		webAddress = data.substring(hrefStart + 1, hrefEnd);

		int endOfOpeningTagStart = data.indexOf(">", hrefEnd);
		// If no '>' is found, endOfOpeningTagStart is -1 and the search starts at 0. The check
		// below rejects that case.
		int clStart = getEndAnchorTagPosition(data, endOfOpeningTagStart + 1);

		if(endOfOpeningTagStart == -1 || clStart == -1 || clStart <= endOfOpeningTagStart) {
			//webAddress found, but malformed anchor, or no anchor
			hyperText = ERROR_HYPER_TEXT;
			return;
		}

		hyperText = data.substring(endOfOpeningTagStart + 1, clStart);
		// The end position is inclusive. Start 5 with text "abcd" gives 8.
		hyperTextEndPosition = hyperTextStartPosition + hyperText.length() - 1;

		anchorTagValid = true;
	}


//end InsightDataAnchor
}
