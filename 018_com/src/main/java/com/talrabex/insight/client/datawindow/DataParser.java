package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightDataAnchor;

import java.awt.Font;
import java.util.Vector;

/**
 * A DataParser breaks up strings of hypertext+text (containing <a href...> tags) into
 * the amount of text which fits within a certain width, and the rest of the text (the actual
 * hypertext, as well as other text).
 */
public class DataParser {

    /** Text being parsed by the DataParser */
    private String theText = "";

    /** Available pixel width for the text being parsed */
    private int width = 0;

    /** Font which will render the text being parsed */
    private Font theFont;

    /** Text to display in the first of two labels (runt width text) */
    private String headerString = "";

    /** Dotted version of headerString (used when the item is selected) */
    private String dottedHeaderString = "";

    /** Text to display in the lower of two labels (body text, which goes in the non-runt labels) */
    private String bodyString = "";

    /** Trimmed version of bodyString (used in the display) */
    private String trimmedBodyString = "";


    /**
     * DataParser constructor.  TheString supports multiple hyperlinks.
     * @param fullText The string to parse (contains hypertext)
     * @param maxPixelWidth The maximum width available for the string
     * @param stringFont The font which will render the string
     */
    public DataParser(String fullText, int maxPixelWidth, Font stringFont) {

        theText = fullText;
        width = maxPixelWidth;
        theFont = stringFont;

        //parsing the text
        parseText();
    }


    /**
     * Get the "header" string (text for the top label).
     * @return The header (top label) string.
     */
    public String getHeaderString() {return headerString;}


    /**
     * Gets the dotted version of the header string (used when the datalabel is selected).
     * @return The dotted version of the header string.
     */
    public String getDottedHeaderString() {return dottedHeaderString;}


    /**
     * Gets the "body" (or non-header) section of the string to parse.
     * @return The body (or non-header) portion of the string.
     */
    public String getBodyString() {return trimmedBodyString;}



    /* parseText prunes the hypertext into 2 chunks of text, one which fits on a line (stuff which gets
     * displayed in the "header" line), and one which is "everything else" (the body).
     */
    private void parseText() {

        //extracting anchors into a set of DataLinks
        Vector dataLinks = InsightDataAnchor.extractAnchors(theText);

        //converting dataLinks into DataLinks (anchorToDatalink)
        convertToDataLinks(dataLinks);

        // extractAnchors puts the text with its tags removed as the last element; the elements
        // before it are the anchors, which by now are DataLinks.
        String anchorlessString = (String)dataLinks.lastElement();

        //grabbing how much text should go into the runt label
        String runtDisplayableString =
            MultilineLabel.grabSubstringByPixelWidth(anchorlessString, theFont, width);

        //determining whether there is remaining text
        if(anchorlessString.length() != runtDisplayableString.length()) {

            //figuring out whether the character the runt label stops at lies on a DataLink (link text).
            DataLink currentDataLink = getDataLinkForPosition(dataLinks, runtDisplayableString.length());

            //if the end of runt text is within a DataLink's hypertext, the link is split between the
            //header and the body, each part getting its own anchor tag.
            if(currentDataLink != null) {

                //constructing header and body text
                String runtLinkableString =
                    runtDisplayableString.substring(currentDataLink.getStartPosition());

                // The body gets the rest of the split link's hypertext, from the header cut to the
                // link's end position inclusive, wrapped in its own anchor tag to the same
                // address.
                String anchoredBodyString = anchorlessString.substring(runtDisplayableString.length(),
                                                         currentDataLink.getEndPosition() + 1);

                headerString = theText.substring(0, currentDataLink.getHtmlAnchorPosition()) + "<a" +
                               " href=\"" + currentDataLink.getWebAddress() + "\">" +
                               runtLinkableString + "</a>";

                // After the closing anchor, the body goes on with the original tagged text that
                // follows the full anchor tag.
                bodyString = "<a href=\"" + currentDataLink.getWebAddress() + "\">"
                             + anchoredBodyString + "</a>" + theText.substring(

                             currentDataLink.getHtmlAnchorPosition() +
                             currentDataLink.getHtmlAnchorTag().length());
            }
            else {

                headerString = insertAnchors(dataLinks, runtDisplayableString);
                // With no link split at the cut, the header length in tagged text is the cut point
                // for the body in theText. This holds only if every anchor inserted into the
                // header matches the original tag text exactly.
                bodyString = theText.substring(headerString.length());
            }

            // Finds how many characters past the runt cut still fit within the width, for the
            // dotted header. The loop stops before a newline, at the end of the text, or when the
            // width is exceeded, backing off by one each time.
            int searchCount = 0;

            //determining how much text should go in the header label (dotted
            // header label and runt displayed header label may vary)
            if(MultilineLabel.computeStringWidth(theFont, runtDisplayableString) < width) {

                while(MultilineLabel.computeStringWidth(theFont,

                      anchorlessString.substring(0, runtDisplayableString.length() + searchCount)) < width) {

                    searchCount++;

                    if(runtDisplayableString.length() + searchCount > anchorlessString.length() ||
                       anchorlessString.charAt(runtDisplayableString.length() + searchCount - 1) == '\n'
                       ||
                       MultilineLabel.computeStringWidth(
                         theFont, anchorlessString.substring(0, runtDisplayableString.length() + searchCount)) > width) {

                        searchCount--;
                        break;
                    }
                }
            }

            String longerString = anchorlessString.substring(0, runtDisplayableString.length() + searchCount);

            // A link that crosses the longer cut has its hypertext shortened in place to the part
            // before the cut, so getHtmlAnchorTag produces the shortened tag.
            currentDataLink = getDataLinkForPosition(dataLinks, longerString.length());

            //insertAnchors inserts anchor code into string of text given DataLinks as reference "map"
            if(currentDataLink != null) {

                // adding hypertext that goes on longer line but wouldn't on runt line
                currentDataLink.setHyperText(longerString.substring(currentDataLink.getStartPosition()));

                // dotted header is runt header with additional hypertext
                dottedHeaderString = theText.substring(0, currentDataLink.getHtmlAnchorPosition()) +
                                     currentDataLink.getHtmlAnchorTag();
            }
            else {

                dottedHeaderString = insertAnchors(dataLinks, longerString);
            }
        }
        else {

            headerString = theText;
        }

        // Strips leading whitespace, then newlines, then whitespace that the newline trim leaves
        // at the front.
        trimmedBodyString = MultilineLabel.trimFront(bodyString);
        trimmedBodyString = MultilineLabel.trimNewlines(trimmedBodyString);
        trimmedBodyString = MultilineLabel.trimFront(trimmedBodyString);
    }


    /**
     * Given a vector of Strings and InsightDataAnchors, convertToDataLinks() converts
     * all anchors into DataLinks (for consistency's sake).
     * @param dataLinkVector The vector containing strings and InsightDataAnchors.
     */
    public static void convertToDataLinks(Vector dataLinkVector) {

        // A null vector is ignored; non-anchor elements such as the anchorless string are left
        // where they are.
        if(dataLinkVector != null) {

            for(int i = 0; i < dataLinkVector.size(); i++) {

                Object dataLinkObject = dataLinkVector.elementAt(i);

                if(dataLinkObject instanceof InsightDataAnchor) {

                    //converting anchorObject to new datalink
                    dataLinkVector.setElementAt(new DataLink((InsightDataAnchor)dataLinkObject), i);
                }
            }
        }
    }


    /**
     * Inserts anchor tags into text chunk, given a vector of DataLinks.
     * @param dataLinksVector all the datalinks which exist in the string.
     * @param givenString String with no anchor code inserted in it.
     * @return string with anchor code ready to be placed into an HTML label.
     */
    public static String insertAnchors(Vector dataLinksVector, String givenString) {

        // Copies givenString and places each link's anchor tag where its hypertext would start.
        // The hypertext in the source is skipped, because the tag already holds it.
        StringBuffer localStringBuffer = new StringBuffer(givenString.length());
        DataLink currentLink;

        for(int currentPosition = 0; currentPosition < givenString.length();) {

            //grabbing the next dataLink
            currentLink = getNextDataLink(dataLinksVector, currentPosition);

            //making sure there is a valid link
            if(currentLink != null && currentLink.isValid()) {

                //making sure current link is within string's range
                if(currentLink.getStartPosition() >= givenString.length()) {

                    localStringBuffer.append(givenString.substring(currentPosition));
                    break;
                }

                localStringBuffer.append(givenString.substring(currentPosition, currentLink.getStartPosition()));

                //adding anchor tag into string
                localStringBuffer.append(currentLink.getHtmlAnchorTag());

                //updating current position
                currentPosition = currentLink.getStartPosition() + currentLink.getHyperText().length();
            }
            else {

                localStringBuffer.append(givenString.substring(currentPosition));
                break;
            }
        }

        return localStringBuffer.toString();
    }


    /**
     * Extracts the next dataLink from a Vector which the charPosition is <= to.
     * @param dataLinksVector All the dataLinks which are associated with a parent string
     *   (the strings must be anchored in real-time after they are laid out by MultilineLabel)
     * @param charPosition The character position of an anchor link within the string you're marking
     * @return the desired Anchor link
     */
    public static DataLink getNextDataLink(Vector dataLinksVector, int charPosition) {

        // Returns the first DataLink that starts at or after charPosition. Non-DataLink elements,
        // such as the trailing string, raise ClassCastException and are skipped.
        DataLink currentLink;

        for(int i = 0; i < dataLinksVector.size(); i++) {

            try {

                currentLink = (DataLink)dataLinksVector.elementAt(i);

                if(charPosition <= currentLink.getStartPosition()) {return currentLink;}
            }
            catch(Exception e) {}
        }

        return null;
    }


    /**
     * Gets the DataLink whose contents (hypertext) contains the character
     * position specified.
     */
    public static DataLink getDataLinkForPosition(Vector dataLinksVector, int charPosition) {

        // The end position is inclusive, so a position on the last hypertext character still
        // matches the link; invalid links never match.
        DataLink currentDataLink;

        for(int i = 0; i < dataLinksVector.size(); i++) {

            try {

                currentDataLink = (DataLink)dataLinksVector.elementAt(i);

                if(currentDataLink.isValid() && charPosition >= currentDataLink.getStartPosition() &&
                   charPosition <= currentDataLink.getEndPosition()) {return currentDataLink;}
            }
            catch(Exception e) {}
        }

        return null;
    }


    public static void debugOut(String err) {

        debugOut(err, 2);
    }


    public static void debugOut(String err, int level) {

        Debug.debugOut("DataParser: " + err, level);
    }


    /**
     * Prints the extraction, the reinsertion and the parser results for a sample string at 127
     * pixels, then exits the VM.
     */
    public static void main(String[] args) {

        String aboveString = "Male A link to <a href=http:\\\\www.msn.com\">msn</a> and then a link to <a href=\"http:\\\\hollywood.com\">hollywood</a>.";

        System.out.println("Test string is: " + aboveString);

        Vector dataLinks = InsightDataAnchor.extractAnchors(aboveString);

        convertToDataLinks(dataLinks);

        String anchorlessString = (String)dataLinks.lastElement();

        System.out.println("anchorless string is: " + anchorlessString);

        for(int i = 0; i < dataLinks.size() - 1; i++) {

            DataLink currentDataLink = (DataLink)dataLinks.elementAt(i);

            System.out.println("DataLink " + i + ", anchorTag: " + currentDataLink.getHtmlAnchorTag() +
                               ", webAddress: " + currentDataLink.getWebAddress() +
                               ", Hypertext: " + currentDataLink.getHyperText() + ", Link start position: " +
                               currentDataLink.getStartPosition() + ", Link end position: " +
                               currentDataLink.getEndPosition() + ", HTML start pos: " +
                               currentDataLink.getHtmlAnchorPosition());
        }

        String anchorString = insertAnchors(dataLinks, anchorlessString);

        System.out.println("\nanchor string is : " + anchorString);

        DataParser dm = new DataParser(aboveString, 127, CollectionConfiguration.TEXT_FONT);

        System.out.println("header string: " + dm.getHeaderString());
        System.out.println("body string: " + dm.getBodyString());
        System.out.println("dotted header string: " + dm.getDottedHeaderString());

        System.exit(0);
    }
}
