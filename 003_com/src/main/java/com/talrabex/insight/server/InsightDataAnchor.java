package com.talrabex.insight.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 *  A utility class designed for use in InsightDataElement objects in order to
 *  auto-link plain text in data element objects. These objects contain one
 *  anchor tag as well as the location of that tag within a the plain text
 *  string. There are also static methods for parsing a string and returning a
 *  list of InsightDataAnchor objects.
 *
 */
public class InsightDataAnchor
{
    /**
     *  Displays a message to the console with the name of the calling class
     *  prepended to it.
     */
    public static void debugOut(String message)
    {
        debugOut(message, 3);
    }


    /**
     *  Displays a message to the console with the name of the calling class
     *  prepended to it.
     */
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("InsightDataAnchor: " + message, debugLevel);
    }


    public static final String ERROR_HYPER_TEXT = "<INVALID LINK>";
    public static final String OPEN_ANCHOR_TAG = "<a";
    public static final String CLOSE_ANCHOR_TAG = "</a>";
    public static final String CLOSE_ANCHOR_TAG_UPPER = "</A>";
    public static final String HREF_TAG = "href=";


    /**
     *  Searches for anchor tags in a string of plain text and subsequently
     *  removes those tags, replacing each with its hyper text (or an error
     *  message if the tag cannot be parsed). This is so that browsers don't
     *  try to display raw html (an html anchor tag) when that tag cannot be
     *  displayed properly to the user.
     */
    public static String getPlainText(String text)
    {
        // The plain text is always the last element of the vector from extractAnchors, so this
        // never fails on an empty vector. A null input gives "".
        return (String)extractAnchors(text).lastElement();
    }


    /**
     *  Extracts any html anchors from the plainText string and stores them in
     *  InsightDataAnchor objects. The vector returned contains, in order of
     *  appearance, InsightDataAnchor objects which hold the link name and
     *  target url along with the position. The plain text String (where
     *  anchors have been replaced by their hyper text) is the LAST element in
     *  the vector returned.
     *
     */
    public static Vector extractAnchors(String plainText)
    {
        // A null input skips the loop, so the result holds only the empty string.
        StringBuffer anchorlessString = new StringBuffer(plainText == null ? 0 : plainText.length());
        Vector returnVector = new Vector();
        String nextAnchor;
        int currentPosition = 0;
        int nextAnchorPosition;
        InsightDataAnchor dataAnchor;

        // Each pass copies the text before one anchor, then that anchor's hyper text, then moves
        // past the whole tag. Text after the last anchor is copied once no further tag is found.
        while (plainText != null && currentPosition < plainText.length())
        {
            nextAnchor = getNextAnchorTag(plainText, currentPosition);

            if (nextAnchor == null)
            {
                anchorlessString.append(plainText.substring(currentPosition));
                break;
            }

            // getNextAnchorTag returns a substring that begins at the first valid "<a" at or after
            // currentPosition, so indexOf from the same point lands on that same tag.
            nextAnchorPosition = plainText.indexOf(nextAnchor, currentPosition);
            anchorlessString.append(plainText.substring(currentPosition, nextAnchorPosition));
            // The hyper text starts where the stripped string currently ends. For example, with
            // "see <a href=\"u\">x</a>", "see " is already appended, so the anchor's start
            // position is 4.
            dataAnchor = new InsightDataAnchor(nextAnchor, anchorlessString.length(), nextAnchorPosition);
            // A tag shorter than 16 characters, or one that fails the start and end checks in
            // parseAnchorString, keeps an empty hyper text. Such a tag is dropped from the plain
            // text with nothing in its place.
            anchorlessString.append(dataAnchor.getHyperText());
            returnVector.addElement(dataAnchor);
            // The search resumes right after the closing '>' of the consumed tag, so anchors are
            // found in order of appearance.
            currentPosition = nextAnchorPosition + nextAnchor.length();
        }

        returnVector.addElement(anchorlessString.toString());

        return returnVector;
    }


    /**
     *  Gets the next anchor tag in the html string starting at position.
     *  If Anchor tag is valid, it is returned whole, from opening bracket to
     *  closing bracket.  If no anchor tag, or non-valid anchor tag, returns
     *  null.
     *  This method DOES handle white space within the anchor tag.
     */
    public static String getNextAnchorTag(String htmlString, int position)
    {
        // The tag runs from the first valid "<a" to the '>' that ends the first "</a>" after it.
        // Nested or overlapping anchors are not tracked.
        int anchorStartPosition = getStartAnchorTagPosition(htmlString, position);
        // Starting one past the opening '<' keeps the end search from matching at the start
        // position itself.
        int anchorEndPosition = getEndAnchorTagPosition(htmlString, (anchorStartPosition + 1));

        if ((anchorStartPosition == -1)
                || (anchorEndPosition == -1)
                || (anchorStartPosition >= anchorEndPosition))
        {
            return null;
        }

        // The end check has already confirmed a '>' after "</", so this index is not -1 here.
        int closeBracketPosition = htmlString.indexOf(">", anchorEndPosition);

        return htmlString.substring(anchorStartPosition, (closeBracketPosition + 1));
    }


    /**
     *  Finds the position of the "href" portion of an anchor tag.
     *       /\
     *      /  \
     *     /    \ <--- HERE
     *  --<a href="url">linkname</a>
     *  Returns -1 if no href position can be found.
     */
    public static int getHrefPosition(String anchorTag)
    {
        // Lowercasing makes "HREF" and "Href" match. The returned index still fits the original
        // string, since only case changes.
        anchorTag = anchorTag.toLowerCase();

        int hrefPosition = anchorTag.indexOf("href");
        if (hrefPosition > -1)
        {
            // Only spaces may sit between "href" and '='. Any other character, as in "hrefx=",
            // gives -1.
            for (int i = (hrefPosition + 4); i < anchorTag.length(); i++)
            {
                if (String.valueOf(anchorTag.charAt(i)).equals("="))
                {
                    break;
                }
                else if (!String.valueOf(anchorTag.charAt(i)).equals(" "))
                {
                    hrefPosition = -1;
                    break;
                }
            }
        }

        return hrefPosition;
    }


    /**
     *  Finds the position of the opening anchor tag "<a" within an html string.
     *  Handles arbitrary spaces within the anchor tag.
     *  @param htmlString  html formatted string
     *  @return  position of opening anchor tag within htmlString
     *           (-1 if not valid anchor tag, or no anchor tag)
     */
    public static int getStartAnchorTagPosition(String htmlString)
    {
        return getStartAnchorTagPosition(htmlString, 0);
    }


    /**
     *  Finds the position of the opening anchor tag "<a" within an html string.
     *  Handles arbitrary spaces within the anchor tag.
     *  @param htmlString  html formatted string
     *  @param position  where to start search for anchor tag
     *  @return  position of opening anchor tag (-1 if not valid anchor tag, or no anchor tag)
     */
    public static int getStartAnchorTagPosition(String htmlString, int position)
    {
        // The search works on the tail of the string, so the offset is added back before a match
        // is returned.
        htmlString = htmlString.substring(position);
        
        // Only the first '<' from position onward is examined. If it does not open an anchor, the
        // result is -1 even when a later '<' would.
        int openCaretPosition = htmlString.indexOf("<");

        if (openCaretPosition == (htmlString.length() - 1))
        {
            openCaretPosition = -1;
        }
        else if (openCaretPosition > -1)
        {
            for (int i = (openCaretPosition + 1); i < htmlString.length(); i++)
            {
                // Spaces are allowed between '<' and 'a', as in "<  a href". Any other character
                // first gives -1.
                if (htmlString.charAt(i) == 'a' || htmlString.charAt(i) == 'A')
                {
                    if ((i + 1) < htmlString.length())
                    {
                        // The 'a' must be followed by a space, so "<a>" and "<abbr" are both
                        // rejected.
                        if (!String.valueOf(htmlString.charAt(i + 1)).equals(" "))
                        {
                            openCaretPosition = -1;
                        }
                        else
                        {
                            openCaretPosition = openCaretPosition + position;
                        }
                    }
                    else
                    {
                        openCaretPosition = -1;
                    }
                    break;
                }
                else if (!String.valueOf(htmlString.charAt(i)).equals(" ")
                        || (i + 1) == htmlString.length())
                {
                    openCaretPosition = -1;
                    break;
                }
            }
        }

        return openCaretPosition;
    }


    /**
     *  Finds the position of the closing anchor tag "</a>" within an html string.
     *  Handles arbitrary spaces within the anchor tag.
     *  @param htmlString  html formatted string
     *  @return  position of closing anchor tag within htmlString
     *           (-1 if not valid anchor tag, or no anchor tag)
     */
    public static int getEndAnchorTagPosition(String htmlString)
    {
        return getEndAnchorTagPosition(htmlString, 0);
    }


    /**
     *  Finds the position of the closing anchor tag "</a>" within an html string.
     *  Handles arbitrary spaces within the anchor tag.
     *  @param htmlString  html formatted string, to search for anchor tag
     *  @param position  at which to start search (zero-indexed)
     *  @return  position of closing anchor tag (-1 if not valid anchor tag
     *           or no anchor tag)
     */
    public static int getEndAnchorTagPosition(String htmlString, int position)
    {
        htmlString = htmlString.substring(position);

        // Only the first "</" is checked. A different closing tag that comes first, such as
        // "</b>", makes the result -1.
        int openSlashPosition = htmlString.indexOf("</");

        if (openSlashPosition > -1)
        {
            int closeCaretPosition = htmlString.indexOf(">", openSlashPosition);
            if (closeCaretPosition > -1)
            {
                String checkText = htmlString.substring(openSlashPosition, (closeCaretPosition + 1));
                // Whitespace is removed before comparing, so "</ a >" matches. Case must be all
                // lower or all upper, as in "</a>" or "</A>".
                checkText = InsightUtilities.removeAllWhiteSpace(checkText);
                if (checkText.equals(CLOSE_ANCHOR_TAG)
                        || checkText.equals(CLOSE_ANCHOR_TAG_UPPER))
                {
                    // The offset is added back only on a match, so the result is a position in the
                    // caller's whole string.
                    openSlashPosition = openSlashPosition + position;
                }
                else
                {
                    openSlashPosition = -1;
                }
            }
            else
            {
                openSlashPosition = -1;
            }
        }

        return openSlashPosition;
    }


    /**
     *  Returns true only if the input string ends with an anchor tag.
     *  Ignores everything before that that tag in the string.
     *  THIS METHOD HANDLES ARBITRARY WHITE SPACE IN THE ANCHOR TAG.
     */
    public static boolean endsWithCloseAnchor(String inputString)
    {
        boolean closeAnchorTagFound = false;
        int startOfEndTagPosition = getEndAnchorTagPosition(inputString);

        if (startOfEndTagPosition > -1)
        {
            String endTagText = inputString.substring(startOfEndTagPosition, inputString.length());
            // The first '>' after the close tag has to be the last character, so any trailing text
            // makes this false.
            if (endTagText.indexOf(">") == (endTagText.length() - 1))
            {
                closeAnchorTagFound = true;
            }
        }

        return closeAnchorTagFound;
    }


    /**
     *  method for testing this class
     */
    public static void main(String args[])
    {
        Debug.setDebugLevel(Debug.HIGH);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        // This loop has no exit; the test driver runs until the process is stopped.
        while(true)
        {
            try
            {
                debugOut("\nEnter an anchor string: ");
                String test = in.readLine();
                debugOut("Anchor string: "+test);
                debugOut("Plain text string: " + getPlainText(test));
            }
            catch (Exception exc)
            {
                debugOut("Exception encountered, unable to parse string: " + exc);
            }
        }
    }



     // ----------------------------------- //
    // ----- INSTANCE DATA MEMBERS -------- //
   // ----------------------------------- //


    // instance data members
    protected String htmlAnchorTag = "";
    protected String webAddress = "";
    protected String hyperText = "";
    protected int hyperTextStartPosition = 0;
    protected int hyperTextEndPosition = 0;
    protected int htmlAnchorTagStartPosition = 0;
    protected boolean anchorTagValid = false;


    /**
     *  Constructs an InsightDataAnchor object from an html anchor string,
     *  with both start positions set to zero.
     */
    public InsightDataAnchor(String anchorString)
    {
        // Start positions of zero suit a lone tag that is not part of a larger text.
        this(anchorString, 0, 0);
    }


    /**
     *  Constructs an InsightDataAnchor object based on an html anchor string passed at
     *  instantiation and parses that string. The
     *  linkStartPosition is the data members hyperTextStartPosition (where
     *  the hyperText occurs within the plain text String)
     *
     */
    public InsightDataAnchor(String anchorString, int linkStartPosition, int htmlAnchorTagPosition)
    {
        htmlAnchorTag = anchorString;
        hyperTextStartPosition = linkStartPosition;
        htmlAnchorTagStartPosition = htmlAnchorTagPosition;
        // Parsing happens last, so hyperTextEndPosition can be derived from the start position
        // that was just stored.
        parseAnchorString(anchorString);
    }


    /**
     *  Constructs a InsightDataAnchor object using another InsightDataAnchor object.
     *
     */
    public InsightDataAnchor(InsightDataAnchor dataAnchor)
    {
        htmlAnchorTag = dataAnchor.getHtmlAnchorTag();
        webAddress = dataAnchor.getWebAddress();
        hyperText = dataAnchor.getHyperText();
        hyperTextStartPosition = dataAnchor.getStartPosition();
        hyperTextEndPosition = dataAnchor.getEndPosition();
        htmlAnchorTagStartPosition = dataAnchor.getHtmlAnchorPosition();
        anchorTagValid = dataAnchor.isValid();
    }


    /**
     *  Accessor method which gets the html anchor tag which this object is representing.
     *  The tag starts with "<a" and ends with ">".
     *
     */
    public String getHtmlAnchorTag()
    {
        return htmlAnchorTag;
    }


    /**
     *  Accessor method which gets the web address associated with the html anchor tag.
     *  This is the value assigned to the "href=" attribute of the tag in the form
     *  "http://www.xxx.com" (no quotes though).
     *
     */
    public String getWebAddress()
    {
        return webAddress;
    }


    /**
     *  Accessor method which gets the hyper text within the anchor tag (which is
     *  displayed to the user).
     *
     */
    public String getHyperText()
    {
        return hyperText;
    }


    /**
     *  Accessor method which gets the starting position which this hyper text in the
     *  plain text String (with all anchor tags stripped out).
     *
     */
    public int getStartPosition()
    {
        return hyperTextStartPosition;
    }


    /**
     *  Accessor method which gets the ending position which this hyper text in the
     *  plain text String (with all anchor tags stripped out).
     *
     */
    public int getEndPosition()
    {
        return hyperTextEndPosition;
    }


    /**
     *  Accessor method which gets the position within the data element string where
     *  this html anchot tag starts. This is the position which this object is
     *  positon within the original data element string passed into extractAnchors.
     *  This helpful in sorting InsightDataAnchor objects and reconstructing original
     *  plain text string.
     *
     */
    public int getHtmlAnchorPosition()
    {
        return htmlAnchorTagStartPosition;
    }


    /**
     *  Method which determines whether or not the anchor string passed in during
     *  construction was valid.
     *
     */
    public boolean isValid()
    {
        return anchorTagValid;
    }


    /**
     *  Modifier method which sets the hyper text within the anchor tag. The hyper
     *  text is what is displayed to the user; the webAddress is what is used when
     *  the user clicks on the hyperText.
     *
     */
    public void setHyperText(String newHyperText)
    {
        hyperText = newHyperText;
        // The tag is rebuilt from both fields, so it always reflects the latest hyper text and
        // address.
        htmlAnchorTag = "<a href=\"" + webAddress + "\">" + hyperText + "</a>";
        // Validity here depends only on the new hyper text being non-empty. The web address is not
        // rechecked.
        anchorTagValid = (!hyperText.equals(""));
    }


    /**
     *  Modifier method which sets the web address associated with the this anchor
     *  tag. The hyper text is what is displayed to the user; the webAddress is what
     *  is used when the user clicks on the hyperText.
     *
     */
    public void setWebAddress(String newWebAddress)
    {
        webAddress = newWebAddress;
        htmlAnchorTag = "<a href=\"" + webAddress + "\">" + hyperText + "</a>";
        // Validity here depends only on the new address being non-empty. The hyper text is not
        // rechecked.
        anchorTagValid = (!webAddress.equals(""));
    }


    /**
     *  Parses an anchor tag string passed in, and sets the webAddress and hyperText
     *  data members according to the information parsed from the input string. If
     *  the string does not look like an anchor tag at all, nothing is set; if
     *  parsing fails later on, the hyperText equals ERROR_HYPER_TEXT.
     *
     */
    private void parseAnchorString(String anchorString)
    {
        // Sixteen characters is the length of the shortest accepted form, "<a href=\"\">x</a>".
        // Shorter input leaves every field at its default and the tag invalid.
        if (anchorString == null || anchorString.length() < 16 ||
                getStartAnchorTagPosition(anchorString) != 0 ||
                !endsWithCloseAnchor(anchorString))
        {
            return;
        }

        int currentPosition = 0;

        // parse webAddress
        currentPosition = getHrefPosition(anchorString);

        // check error condition
        if (currentPosition == -1)
        {
            hyperText = ERROR_HYPER_TEXT;
            return;
        }

        // Only double quotes delimit the address, so single-quoted or unquoted href values give
        // ERROR_HYPER_TEXT.
        int firstQuotePosition = anchorString.indexOf("\"", currentPosition);
        int secondQuotePosition = anchorString.indexOf("\"", (firstQuotePosition + 1));

        // check error condition
        if (firstQuotePosition == -1 || secondQuotePosition == -1 || secondQuotePosition <= firstQuotePosition)
        {
            hyperText = ERROR_HYPER_TEXT;
            return;
        }

        // set webAddress
        webAddress = anchorString.substring((firstQuotePosition + 1), secondQuotePosition);
        currentPosition = secondQuotePosition;

        // parse hyperText
        int openCaretPosition = anchorString.indexOf(">", currentPosition);
        // The hyper text ends at the first "</a>" after the '>' that closes the opening tag.
        int closeCaretPosition = getEndAnchorTagPosition(anchorString, (openCaretPosition + 1));

        // check error condition
        if (openCaretPosition == -1 || closeCaretPosition == -1 || closeCaretPosition <= openCaretPosition)
        {
            hyperText = ERROR_HYPER_TEXT;
            return;
        }

        // set hyperText
        hyperText = anchorString.substring((openCaretPosition + 1), closeCaretPosition);
        // The end position is inclusive. A start of 4 with hyper text "abc" gives an end of 6.
        hyperTextEndPosition = (hyperTextStartPosition + hyperText.length() - 1);

        // set anchorTagValid (!we've hit this part of the method!)
        anchorTagValid = true;
    }
}
