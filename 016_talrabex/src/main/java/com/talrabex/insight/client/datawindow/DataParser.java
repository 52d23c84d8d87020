package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightDataAnchor;

import java.awt.Font;
import java.util.Vector;

/**
 *	Given a long string and a size this class will contain information about the long string,
 *  such as the header and body substrings for use in displaying truncated strings with a "More"
 *	link to reveal the entire string.  It will also compute the ideal size the truncated string
 *	should be, including the addition of filler periods.
 */
public class DataParser
{
	/**
	 *	The string for computation
	 */
	private String theText = "";


	/**
	 *	The initial width to truncate the text at
	 */
	private int width = 0;


	/**
	 *	The font to use to measure the string size for proper truncation.
	 */
	private Font theFont;


	/**
	 *	The string containing the truncation of theText at the given size
	 */
	private String headerString = "";


	/**
	 *	The string containing the truncation + filler periods of theText at the given size
	 */
	private String dottedHeaderString = "";


	/**
	 *	The string containing the body of the text not in the header string, the
	 *  presumption is that it will be added to the end of the header string to recreate
	 *  the full text.  It is used for the hidden string revealed with the "More"
	 *  link.
	 */
	private String bodyString = "";


	/**
	 *	The string containing the body of the text with leading whitespace and newlines trimmed.
	 */
	private String trimmedBodyString = "";


	/**
	 *	Creates a new DataParser for the passed string, width and font.
	 *
	 *  @param theText The text to parse to a max width.
	 *  @param width The pixel width of the String.
	 *  @param theFont The Font for this String.
	 */
	public DataParser(String theText, int width, Font theFont)
	{
		this.theText = theText;
		this.width = width;
		this.theFont = theFont;
		parseText();
	}

	/**
	 *	Returns the string containing the truncation of theText at the given size
	 *
	 *  @return String
	 */
	public String getHeaderString()
	{
		return headerString;
	}

	/**
	 *	Returns string containing the truncation + filler periods of theText at the given size.
	 *
	 *  @return String
	 */
	public String getDottedHeaderString()
	{
		return dottedHeaderString;
	}

	/**
	 *	Returns string containing the body of the text not in the header string.
	 *
	 *  @return String
	 */
	public String getBodyString()
	{
		return trimmedBodyString;
	}

	/**
	 *	Substringing the passed string at the appropriate widths for use in the headerString
	 *  or dottedHeaderString.
	 */
	private void parseText()
	{
		// get the html link positions
		//
		Vector anchors = InsightDataAnchor.extractAnchors(theText);
		// Replaces each InsightDataAnchor in the vector with a DataLink in place; the trailing
		// anchorless String is left as it is and read on the next line.
		convertToDataLinks(anchors);

		// the last element of the returned Vector is always the original text minus html anchors
		//
		String anchorlessString = (String)anchors.lastElement();

		// get the substring at the appropriate width
		//
		String baseString = MultilineLabel.grabSubstringByPixelWidth(anchorlessString, theFont, width);

		// if the base string doesn't represent the entire string
		//
		if (anchorlessString.length() != baseString.length())
		{
			// check to see if line break occurs inside a link
			//
			DataLink lineBreakLink = getDataLinkForPosition(anchors, baseString.length());

			if (lineBreakLink != null)
			{
				// adjust anchor and header strings if line break occured inside a link
				//
				String headerTextPortion = baseString.substring(lineBreakLink.getStartPosition());

				// The body part runs from the break to the link's last hypertext character
				// inclusive, hence the +1 on the end position.
				String bodyTextPortion = anchorlessString.substring(baseString.length(), lineBreakLink.getEndPosition()+1);

				// The link is split in two: the header closes a copy of the anchor around the
				// visible part, and the body reopens it with the same address, so both halves stay
				// clickable.
				headerString = theText.substring(0, lineBreakLink.getHtmlAnchorPosition())
								+ "<a" + " href=\"" + lineBreakLink.getWebAddress()
								+ "\">" + headerTextPortion
								+ "</a>";

				bodyString = "<a href=\"" + lineBreakLink.getWebAddress()
							 + "\">" + bodyTextPortion
							 + "</a>"
							 + theText.substring(lineBreakLink.getHtmlAnchorPosition() + lineBreakLink.getHtmlAnchorTag().length());
			}
			// no line break inside link
			//
			else
			{
				// create the string containing the anchors
				//
				headerString = insertAnchors(anchors, baseString);

				// get the body of the text not in the header string
				//
				bodyString = theText.substring(headerString.length());
			}

			int positionInc = 0;

			// if the index is shorter than the max pixel width - check to see if index
			// may be incremented without exceeding the max pixel width value
			//
			if (MultilineLabel.computeStringWidth(theFont, baseString) < width)
			{
				// continue to increment until at end of line,
				// new body element is not have the ideal width, or
				// the new index would exceed the string length
				//
				while (MultilineLabel.computeStringWidth(theFont, anchorlessString.substring(0, baseString.length() + positionInc)) < width)
				{
					positionInc++;

					// check to ensure the new index does not represents a newline,
					// exceeds the string length or exceeds the max pixel width
					//
					if (anchorlessString.charAt(baseString.length() + positionInc - 1) == '\n' ||
						baseString.length() + positionInc > anchorlessString.length() ||
						MultilineLabel.computeStringWidth(theFont, anchorlessString.substring(0, baseString.length() + positionInc)) > width)
					{
						// adjust positionInc to it's correct value and exit loop
						//
						positionInc--;
						break;
					}
				}

			}

			// get the substring of anchorless string + multiple decimal extension
			//
			String dottedBase = anchorlessString.substring(0, baseString.length() + positionInc);

			// check to see if allow decimal extension ocurred inside a link
			//
			DataLink dottedLink = getDataLinkForPosition(anchors, dottedBase.length());

			if (dottedLink != null)
			{
				// adjust the anchor and header strings if allow decimal extension occured inside a link
				//
				String hyperTextPortion = dottedBase.substring(dottedLink.getStartPosition());
				// This changes the shared link's hypertext, so the link is left truncated in the
				// anchors vector after this point.
				dottedLink.setHyperText(hyperTextPortion);

				dottedHeaderString = theText.substring(0, dottedLink.getHtmlAnchorPosition()) + dottedLink.getHtmlAnchorTag();
			}
			// no dotted extension inside link
			//
			else
			{
				// create the string containing the anchors + allow decimal extension
				//
				dottedHeaderString = insertAnchors(anchors, dottedBase);
			}
		}
		else
		{
			// The text fits on one line, so there is no body, and dottedHeaderString stays "".
			headerString = theText;
		}

		// trim the body string
		//
		trimmedBodyString = MultilineLabel.trimFront(bodyString);
		trimmedBodyString = MultilineLabel.trimNewlines(trimmedBodyString);
		trimmedBodyString = MultilineLabel.trimFront(trimmedBodyString);
	}

	/**
	 *	Converts the Vector of InsightDataAnchor objects to DataLinks (first verifying that
	 *	they are indeed InsightDataAnchors)
	 *
	 *	@param	anchorInfo		The Vector of InsightDataAnchor objects
	 */
	public static void convertToDataLinks(Vector anchorInfo)
	{
		if (anchorInfo != null)
		{
			for (int i=0; i < anchorInfo.size(); i++)
			{
				Object obj = anchorInfo.elementAt(i);

				if (obj instanceof InsightDataAnchor)
				{
					anchorInfo.setElementAt(new DataLink((InsightDataAnchor)obj), i);
				}
			}
		}
	}

	/**
	 *  Inserts anchor tags into passed string
	 *
	 *  @param dataLinks Vector of DataLinks
	 *
	 *  @param anchorlessString String to insert anchor tags into
	 *
	 *  @return A new string containing anchor tags inserted into the
	 *			original string
	 */
	public static String insertAnchors(Vector dataLinks, String anchorlessString)
	{
		// allocate StringBuffer with initial capacity = input string length
		//
		StringBuffer anchorString = new StringBuffer(anchorlessString.length());

		// get each data link and append the anchor portion and intervening text portions to
		// the temp anchor string
		//
		int currentPosition = 0;
		// Rebuilds HTML by walking the plain text and putting each link's full anchor tag in place
		// of its hypertext. It assumes the links are in ascending start order.
		while (currentPosition < anchorlessString.length())
		{
			DataLink nextLink = getNextDataLink(dataLinks, currentPosition);

			// finished with links
			if (nextLink == null || nextLink.isValid() == false)
			{
				anchorString.append(anchorlessString.substring(currentPosition));

				break;
			}
			else if (nextLink.getStartPosition() >= anchorlessString.length())
			{
				anchorString.append(anchorlessString.substring(currentPosition));
				break;
			}
			// weren't finished with links, add the link tag
			else
			{
				// The next link is the first link that is found starting at
				// the first position at or after the passed position.
				//
				anchorString.append(anchorlessString.substring(currentPosition, nextLink.getStartPosition()));

				// add the anchor html for the returned link
				anchorString.append(nextLink.getHtmlAnchorTag());
			}

			// set new current position to the the position after the last character
			// of the hyper text
			//
			currentPosition = nextLink.getStartPosition() + nextLink.getHyperText().length();
		}

		return anchorString.toString();
	}

	/**
	 *  Gets the next link in the Vector that is at position equal to or is after
	 *  the passed integer position.
	 *
	 *  @param anchorInfo Vector to search through for the next Link.
	 *  @param fromIndex The postion to start looking at for the Link.
	 *
	 *  @return DataLink object with start position greater than or equal to
	 *          "fromIndex", or null if there is none.
	 */
	public static DataLink getNextDataLink(Vector anchorInfo, int fromIndex)
	{
		for (int i=0; i < anchorInfo.size(); i++)
		{
			try
			{
				DataLink dl = (DataLink)anchorInfo.elementAt(i);

				// Returns the first link in vector order with a start at or after fromIndex, not
				// the nearest one. Entries that are not DataLinks, such as the trailing String,
				// throw ClassCastException and are skipped.
				if (fromIndex <= dl.getStartPosition())
					return dl;
				}
				catch (Exception E)
			{
				// in case the element at position i isn't a DataLink
			}
		}

		return null;
	}

	/**
	 *  Gets the valid link in the Vector whose text spans the passed integer position.
	 *
	 *  @param anchorInfo Vector to search through for the Link.
	 *  @param position The position the Link has to span.
	 *
	 *  @return DataLink object whose start and end positions enclose
	 *          "position", or null if there is none.
	 */
	public static DataLink getDataLinkForPosition(Vector anchorInfo, int position)
	{
		for (int i=0; i < anchorInfo.size(); i++)
		{
			try
			{
				DataLink dl = (DataLink)anchorInfo.elementAt(i);

				if (dl.isValid())
				{
					// The range is inclusive at both ends, so a break exactly on the last
					// hypertext character counts as inside the link.
					if (position >= dl.getStartPosition() && position <= dl.getEndPosition())
						return dl;
				}
			}
			catch (Exception e) {}
		}

		return null;
	}


	//
	//--- debugging methods
	//

	/**
	 *	A shortcut to call Debug.debugOut(String, int) with level 2.
	 *
	 *  @param message The message to output to the Debug log.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 *	A controlled way of printing to the console.  It will call Debug.debugOut
	 *  prepending the class name to the message.
	 *
	 *  @param message The debugging message to print to the console.
	 *  @param level The priority level of the message.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("DataParser: " + message, level);
	}

  /**
   * Provides a simple test of DataParser.
   * 
   * @param args ignored
   */
	//
	//--- test-specific methods (from within main method only)
	//

  public static void main(String[] args)
  {
    // This sample text deliberately mixes an unquoted href with a quoted one, to exercise the
    // parser.
    String testString = "Male A link to <a href=http:\\\\www.msn.com\">msn</a>"
     + " and then a link to <a href=\"http:\\\\hollywood.com\">hollywood</a>.";

    System.out.println("Test string is: " + testString);

    // get the html link positions
    //
    Vector anchors;
    anchors = InsightDataAnchor.extractAnchors(testString);

    // convert vector element to customized link type
    //
    convertToDataLinks(anchors);

    // the last element of the returned Vector is always the original text minus html anchors
    //
    String anchorlessString = (String)anchors.lastElement();

    System.out.println("anchorless string is: " + anchorlessString);

    // test the stored anchor data
    //
    for (int i=0; i < anchors.size() - 1; i++)
    {
      DataLink dl = (DataLink)anchors.elementAt(i);

      System.out.println("DataLink " + i + ", anchorTag: " + dl.getHtmlAnchorTag() +
        ", webAddress: " + dl.getWebAddress() +
        ", Hypertext: " + dl.getHyperText() +
        ", Link start position: " + dl.getStartPosition() +
        ", Link end position: " + dl.getEndPosition() +
        ", HTML start pos: " + dl.getHtmlAnchorPosition());
    }

    // create the string containing the anchors
    //
    String anchor = insertAnchors(anchors, anchorlessString);

    System.out.println("\nanchor string is : " + anchor);

    // test the DataParser class
    //
    DataParser dp = new DataParser(testString, 127, CollectionConfiguration.TEXT_FONT);

    System.out.println("header string: " + dp.getHeaderString());
    System.out.println("body string: " + dp.getBodyString());
    System.out.println("dotted header string: " + dp.getDottedHeaderString());

    System.exit(0);
  }
}
