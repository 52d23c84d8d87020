package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.layouts.StackLayout;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
* <p>This class implements multiline labels by stacking Labels or Anchors horizontally and stacking
* those horizontal rows vertically. Anchor tags are stripped out of the text prior to doing
* layout calculations so only visible characters are measured.
* </p>
* <p>The text is broken into lines that fit the desired width. Explicit newline characters
* (<code>\n</code>) in the text also force a line break.</p>
*/
public class MultilineLabel extends JPanel
{
	/** The original text of this Label. */
	protected String theText;

	/** The total number of lines in this Label. */
	protected int totalLines = 0;

	/** The DataExpander that expands/collapses this Label, if any */
	protected DataExpander dataExpander = null;

	/** The font of this Label. */
	protected Font font;

	/** The foreground color of this Label. */
	protected Color foreground;

	/** The original foreground color of this Label */
	protected Color originalForeground;

	/** The color used for active URL text */
	protected Color activeUrlColor = CollectionConfiguration.DATA_LINK_COLOR;

	/** The width of this Label */
	protected int width;

	/** The URL associated with this Label */
	protected String url;

	/** The last row of this label */
	protected JPanel lastRow = null;

	/** The text of this label with leading newlines removed */
	protected String savedText = "";

	/** The list of all the plain-text labels created for this JPanel */
	protected Vector labelList = new Vector();

	/** The expand button for this Label */
	protected JButton dataExpandButton = null;

	/**
	* Constructor.
	* @param text The text of this Label.
	* @param font The font of this Label.
	* @param foreground The foreground color of this Label.
	* @param width The width of this Label.
	*/
	public MultilineLabel(String text, Font font, Color foreground, int width)
	{
		this(text, font, foreground, width, true);
	}

	public MultilineLabel(String text, Font font, Color foreground, int width, String url)
	{
		this(text, font, foreground, width, true, url);
	}

	/**
	* Constructor.
	* @param text The text of this Label.
	* @param font The font of this Label.
	* @param foreground The foreground color of this Label.
	* @param width The width of this Label.
	* @param layoutImmediately If true, the layout of this Label
	* should be done immediately.
	*/
	public MultilineLabel(String text, Font font, Color foreground, int width, boolean layoutImmediately)
	{
		this(text, font, foreground, width, layoutImmediately, null);
	}

	public MultilineLabel(String text, Font font, Color foreground, int width, boolean layoutImmediately, String url)
	{
		// Make sure the JPanel doesn't fill in its background
		setOpaque(false);

		// If we're passed null for text, create an empty string.
		if(text == null)
			theText = new String("");
		else
		theText = text;

		this.url = url;
		this.font = font;

		this.foreground = foreground;
		this.originalForeground = foreground;
		this.width = width;

		// savedText is what getLastRowText and toString return, not the laid-out text.
		savedText = MultilineLabel.trimNewlines(theText);

		if(layoutImmediately)
			layoutLabel();
	}

	public MultilineLabel(ResourceBundleString [] keys, Font font, Color foreground, int width)
	{
		this(keys, font, foreground, width, true);
	}

	public MultilineLabel(ResourceBundleString [] keys, Font font, Color foreground, int width, String url)
	{
		this(keys, font, foreground, width, true, url);
	}

	public MultilineLabel(ResourceBundleString [] keys, Font font, Color foreground, int width, boolean layoutImmediately)
	{
		this(keys, font, foreground, width, layoutImmediately, null);
	}

	public MultilineLabel(ResourceBundleString [] keys, Font font, Color foreground, int width, boolean layoutImmediately, String url)
	{
        String text = "";
		
		// Make sure the JPanel doesn't fill in its background
		setOpaque(false);

        InsightResourceBundle bundleUsed = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

		// With no keys or no loaded bundle, the label is empty.
		if((keys != null) && (bundleUsed != null))
        	text = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);

		// If the constructed text is null, create an empty string.
		if(text == null)
			theText = new String("");
		else
			theText = text;

		this.url = url;
		this.font = font;

		this.foreground = foreground;
		this.originalForeground = foreground;
		this.width = width;

		savedText = MultilineLabel.trimNewlines(theText);

		if(layoutImmediately)
			layoutLabel();
	}


	public void setDataExpander(DataExpander dataExpander)
	{
		this.dataExpander = dataExpander;
	}


	public String getUrl()
	{
		return url;
	}

	/**
	 * Expands/collapse all the data labels under this Multiline label.
	 * THIS SHOULD \*ONLY\* BE CALLED BY DATAEXPANDER!
	 *
	 * @param expand if <b>true</b>, expands all labels under this; if <b>false</b>, collapses
	 * all labels under this multiline label.
	 */
	public void expand(boolean expand)
	{
		// dataExpandButton exists only after layoutLabel has run with a DataExpander set. Before
		// that, this call does nothing.
		if((dataExpander != null) && (dataExpandButton != null))
			dataExpander.expand(expand, dataExpandButton);
	}


    public void setUrlActive(boolean active)
    {
    	// This passes the current foreground, so it keeps whatever color is active instead of
    	// switching to a highlight.
    	setUrlActive(active, this.foreground);
    }

    /**
     * Sets the foreground color of this MultiLine label depending on whether the url
     * associated with this label is active (i.e. moused over)
     * @param active True, to use the alternate color; false to restore the original color
     * @param altColor The alternate color to use for highlighting
     */
    public void setUrlActive(boolean active, Color altColor)
    {
		JLabel aLabel = null;

		if(active)
		{
			foreground = altColor;
			setForeground(this.foreground);
		}
		else
		{
			// originalForeground is never changed after construction, so deactivating always
			// restores the constructor color.
			foreground = originalForeground;
			setForeground(this.foreground);
		}

		for(int i = 0; i < labelList.size(); i++)
		{
			aLabel = (JLabel)labelList.elementAt(i);
			aLabel.setForeground(this.foreground);
		}
    }

	/**
	* Carries out the layout of this Label.  Insight data anchor tags are removed prior to the
	* calculations so that only "visible" characters are counted.  The text is then extracted from
	* the text string, a row at a time to form the lines of the multiline label.
	*/
	public void layoutLabel()
	{
		setLayout(new StackLayout(2, width, 0, true));
		setOpaque(false);
		int position = 0;
		int startPos = 0;
		String line = "";
		String padding = null;

		// The last element of anchorInfo is the text with anchor tags removed, and the elements
		// before it describe the links. All positions below index into that stripped text, not
		// into theText.
		Vector anchorInfo = InsightDataAnchor.extractAnchors(theText);
		DataParser.convertToDataLinks(anchorInfo);
		String labelText = (String)anchorInfo.lastElement();

		// This loops through the text that is to be converted to a multiline label
		// and extracts out each line, adding it as a separate component

		while(position < labelText.length())
		{
			startPos = position;

			// Grab the next substring in the line that doesn't overflow the desired width
			line = MultilineLabel.grabSubstringByPixelWidth(labelText.substring(position), font, width);

			// An empty line still advances the position so the loop can't get stuck.

			if(line.equals(""))
			{
				line = " ";
				// Only the newline itself is consumed here, so every leading or consecutive
				// newline produces one blank row.
				position++;
			}
			else
			{
				position = position + line.length();

				// This is to skip past explicit newlines
				if(position < labelText.length())
					if(labelText.charAt(position) == '\n')
						position++;
			}

			// A blank line is padded with spaces out to the full width.
			if(line.equals(" "))
			{
				line = MultilineLabel.paddString(line, font, width);
				add(createLabel(line, font, foreground));
			}

			else
			{
				// Remove leading spaces so the row isn't indented.

				String trimLine = MultilineLabel.trimFront(line);

				// startPos must stay the absolute index of the row's first visible character so
				// that anchor start and end positions line up with the row text. For example, a
				// row starting at 40 with two leading spaces makes startPos 42.
				startPos += line.length() - trimLine.length();
				line = trimLine;
				padding = null;

				// Without an expand button, pad the row out to the full width
				if(dataExpander == null)
				{
					// Only the padding added after the text is kept, so it can go in its own label
					// after any anchors.
					padding = MultilineLabel.paddString(line, font, width).substring(line.length());
				}

                lastRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

				addRowLabels(lastRow, anchorInfo, line, padding, startPos, font, foreground);

                if(InsightConstants.EXECUTING_ON_MACINTOSH)
                {
                    // Leave room for the expand button when there is one
                    if(dataExpander == null)
                    	lastRow.setLayout(new StackLayout(lastRow.getComponentCount(), width, 0));
                    else
                    	lastRow.setLayout(new StackLayout(lastRow.getComponentCount(), (width - DataExpander.DATA_EXPAND_PASSIVE.getIconWidth() - 8), 0));

                    lastRow.setSize(lastRow.getPreferredSize());
                }

				add(lastRow);
			}

			// If this is the last row of this label and
			// we're an expandable data row, then add an "expand" button.

			if((position >= labelText.length()) && (dataExpander != null))
			{
				if(InsightConstants.USE_RESOURCE_BUNDLE)
				{
					dataExpandButton = new LocaleAwareJButton(DataExpander.DATA_EXPAND_PASSIVE);
					((LocaleAwareJButton) dataExpandButton).setToolTipText("T_SHIFT_CLICK_EXPAND_COLLAPSE");
				}
				else
				{
					dataExpandButton = new JButton(DataExpander.DATA_EXPAND_PASSIVE);
					dataExpandButton.setToolTipText("Shift-click to expand/collapse all.");
				}

				dataExpandButton.setOpaque(false);
				dataExpandButton.setBorderPainted(false);
				dataExpandButton.setMargin(new Insets(0,0,0,0));
				dataExpandButton.setFocusPainted(false);
				dataExpandButton.setContentAreaFilled(false);

				dataExpandButton.setPressedIcon(DataExpander.DATA_EXPAND_SELECTED);
				dataExpandButton.setRolloverIcon(DataExpander.DATA_EXPAND_ROLLOVER);
				dataExpandButton.setDisabledIcon(DataExpander.DATA_EXPAND_PASSIVE);

				dataExpandButton.addMouseListener(dataExpander);
				dataExpandButton.setSize(DataExpander.DATA_EXPAND_PASSIVE.getIconWidth(), DataExpander.DATA_EXPAND_PASSIVE.getIconHeight());
				dataExpandButton.setPreferredSize(dataExpandButton.getSize());
				dataExpandButton.setMinimumSize(dataExpandButton.getSize());

				add(dataExpandButton);
			}

			// Blank rows count as lines too.
			totalLines++;
		}

		// This pins the preferred width to the requested width, whatever the rows measure, and
		// keeps the height StackLayout computed.
		setPreferredSize(new Dimension(width, getPreferredSize().height));
	}

	/**
	* Returns the total number of lines in this Label.
	* @return The total number of lines in this Label.
	*/
	public int getTotalLines()
	{
		return totalLines;
	}


	public void setLastRow(String lastRowText)
	{
		Vector anchorInfo = InsightDataAnchor.extractAnchors(lastRowText);
		DataParser.convertToDataLinks(anchorInfo);
		String rowText = (String)anchorInfo.lastElement();


		// This needs layoutLabel to have already created at least one text row, because lastRow is
		// set only there. The row is rebuilt unpadded, starting at position 0 of the new text.
		lastRow.removeAll();
		addRowLabels(lastRow, anchorInfo, rowText, null, 0, font, foreground);
		lastRow.doLayout();
	}


	/**
	* Returns the text of this label with leading newlines removed
	* @return the text of this label with leading newlines removed
	*/
	public String getLastRowText()
	{
		return(savedText);
	}


	/**
	 * Adds labels and anchors to an existing JPanel
	 *
	 * @param rowPanel the Panel to add the anchors and labels to
	 * @param dataLinks the list of DataLink objects that map what portion of rowText are anchors
	 * @param rowText the original text of this row
	 * @param padding the padding that we need to add onto the rowPanel
	 * @param currentPosition the current position of this row (to account for rowText not starting at beginning of text)
	 * @param font the Font to use when drawing these labels
	 * @param foreground the foreground Color to use when drawing these labels
	 */
	private void addRowLabels(JPanel rowPanel, Vector dataLinks, String rowText, String padding, int currentPosition, Font font, Color foreground)
	{
		rowPanel.setOpaque(false);

		DataLink nextAnchor = null;
		String anchorText = "";
		String normText = "";
		String trimRow = MultilineLabel.trimFront (rowText);
        // newPosition is the absolute index of the row's first non-space character. endPosition is
        // the absolute index of its last character, so both can be compared with DataLink
        // positions.
        int newPosition = currentPosition + (rowText.length() - trimRow.length());
        int endPosition = currentPosition + (rowText.length() - 1);
        int rowTextPos = 0;

        // A row can begin partway through an anchor that started on an earlier row. extractText
        // clamps the start to the row, so only the part of the anchor on this row is shown.
        nextAnchor = DataParser.getDataLinkForPosition(dataLinks, newPosition);
        if((nextAnchor != null) && nextAnchor.isValid())
        {
        	anchorText = extractText(rowText, currentPosition, nextAnchor.getStartPosition(), nextAnchor.getEndPosition());
        	rowPanel.add(createAnchor(nextAnchor, anchorText, font));
        	newPosition += anchorText.length();
        	rowTextPos += anchorText.length();
        }

        while(rowTextPos < trimRow.length())
        {
        	nextAnchor = DataParser.getNextDataLink(dataLinks, newPosition);

        	// Anchors that start after this row ends belong to later rows and are ignored here.
        	if((nextAnchor != null) && nextAnchor.isValid() && (nextAnchor.getStartPosition() <= endPosition))
        	{
        		if(newPosition < nextAnchor.getStartPosition ())
        		{
	        		// The end index is inclusive, so the plain text stops one character before the
	        		// anchor.
	        		normText = extractText(rowText, currentPosition, newPosition, nextAnchor.getStartPosition() - 1);
    	    		rowPanel.add(createLabel(normText, font, foreground));
        			newPosition += normText.length();
        			rowTextPos += normText.length();
        		}

        		anchorText = extractText(rowText, currentPosition, nextAnchor.getStartPosition(), nextAnchor.getEndPosition());
        		rowPanel.add(createAnchor(nextAnchor, anchorText, font));
        		newPosition += anchorText.length();
	        	rowTextPos += anchorText.length();
        	}
        	else
        	{
	        	// Everything after the last anchor on the row goes into one plain label.
	        	if(rowTextPos < rowText.length())
    	    		rowPanel.add(createLabel(rowText.substring(rowTextPos), font, foreground));

        		break;
        	}
        }

        if(padding != null && (padding.length() > 0))
        	rowPanel.add(createLabel(padding, font, foreground));

        rowPanel.setSize(rowPanel.getPreferredSize());
	}


	/**
	* Creates a label for the anchor text passed in then returns it
	*
	* @param dataLink the DataLink object for this anchor
	* @param text the anchor text aka hotlink text
	* @param theFont the Font to use when rendering this "anchor"
	* @return a JPanel with both a JLabel and a Divider that emulates the look/feel from HTML,
	* or null if the DataLink is missing or invalid
	*/
	private JPanel createAnchor(DataLink dataLink, String text, Font theFont)
	{
		if((dataLink != null) && dataLink.isValid())
		{
            int width = 0;
			// Each anchor panel gets its own DataLink copy because the rollover binds it to this
			// panel's label and underline.
			DataLink link = new DataLink(dataLink);
			JLabel hyperLink = new JLabel(text);
            hyperLink.setFont(theFont);
			hyperLink.setOpaque(false);
			hyperLink.setForeground(CollectionConfiguration.DATA_LINK_COLOR);
			hyperLink.setVerticalAlignment(JLabel.TOP);
			hyperLink.setBorder(null);
            // The label width is set to the measured text width so rows built from several labels
            // add up to the layout width without gaps.
            width = computeStringWidth(theFont, text);
			hyperLink.setSize(width, hyperLink.getPreferredSize().height);
			hyperLink.setPreferredSize(hyperLink.getSize());
			hyperLink.setMaximumSize(hyperLink.getSize());
			hyperLink.setMinimumSize(hyperLink.getSize());

			JPanel linkPanel = new JPanel(new StackLayout(1, width, 0));
			linkPanel.setOpaque(false);

			Divider underline = new Divider(width, 1, CollectionConfiguration.DATA_LINK_COLOR);

			linkPanel.add(hyperLink);
			linkPanel.add(underline);
			link.setLinkRollover(hyperLink, underline, CollectionConfiguration.DATA_LINK_COLOR, CollectionConfiguration.DATA_LINK_ROLLOVER_COLOR);
			linkPanel.addMouseListener(link);

			return(linkPanel);
		}
		else
			return(null);
	} // createAnchor (text)


	/**
	* Creates a label for the text passed in then returns it
	*
	* @param text the text to make into a JLabel
	* @param theFont the Font to use when rendering this label
	* @param foreground the foreground Color to use when drawing these labels
	* @return a JLabel
	*/
	private JLabel createLabel(String text, Font theFont, Color foreground)
	{
		JLabel label = new JLabel(text);
		label.setFont(theFont);
		label.setOpaque(false);
		label.setForeground(foreground);
		label.setVerticalAlignment(JLabel.TOP);
		label.setBorder(null);

        int width = computeStringWidth(theFont, text);
        label.setSize(width, label.getPreferredSize().height);
        label.setPreferredSize(label.getSize());
        label.setMaximumSize(label.getSize());
        label.setMinimumSize(label.getSize());

        // Only plain labels are recorded here. setUrlActive recolors just these, so anchors keep
        // the link color.
        labelList.addElement(label);
		return(label);
	} // createLabel


	/**
	 * Extracts the text from aString between startIndex and endIndex (inclusive), where the
	 * indexes are relative to the full text and aString begins at rowStart.
	 *
	 * @param aString the String to extract from
	 * @param rowStart where the aString started
	 * @param startIndex the starting index
	 * @param endIndex the ending index
	 * @return a String containing the text that was between the startIndex and the endIndex
	 */
	public static String extractText(String aString, int rowStart, int startIndex, int endIndex)
	{
		// Indexes are relative to the full text and are shifted into aString, then clamped. Both
		// ends are inclusive. For example, with rowStart 10, startIndex 12, endIndex 15 and
		// "abcdefgh", the result is substring(2, 6), "cdef".
		int correctedStart = startIndex - rowStart;
		if(correctedStart < 0)
			correctedStart = 0;
		if(correctedStart >= aString.length())
			return("");

		int correctedEnd = endIndex - rowStart + 1;
		if(correctedEnd < 0)
			correctedEnd = 0;
		if(correctedEnd > aString.length())
			correctedEnd = aString.length();

		return aString.substring(correctedStart, correctedEnd);
	} // extractText


	/**
	* Returns aString with spaces added to the end until desiredWidth is reached.
	* @param aString The string to be padded with spaces.
	* @param font The font of the string.
	* @param desiredWidth Desired width of this string.
	* @return aString with spaces added to the end, without exceeding the desired width.
	*/
	public static String paddString(String aString, Font font, int desiredWidth)
	{
		Toolkit defTool = Toolkit.getDefaultToolkit();
		FontMetrics fm = defTool.getFontMetrics(font);
		String returnString = new String(aString);

		// Add one space at a time to pad aString.  Stop adding as soon as we
		// would cross the desired width.

		while(computeStringWidth(fm, returnString) < desiredWidth)
		{
			returnString = returnString + " ";

			if(computeStringWidth(fm, returnString) > desiredWidth)
			{
				returnString = returnString.substring(0,returnString.length() - 1);
				break;
			}
		}

		return returnString;
	}


	/**
	* Returns a version of passed in string with all leading spaces removed.
	* @param aString The string to be trimmed.
	* @return A version of aString without leading spaces.
	*/
	public static String trimFront(String aString)
	{
		String returnString = new String(aString);

		// Keep removing the first character, as long as it's a space.

		while(returnString.length() > 0 && returnString.charAt(0) == ' ')
			returnString = returnString.substring(1);

		return returnString;
	}


	/**
	* Removes all newlines in front of the text passed in
	*
	* @param aString the String to remove newlines from
	* @return The String passed in with all the leading newlines removed
	*/
	public static String trimNewlines(String aString)
	{
		int trimNum = 0;

		// Only leading newlines are counted. For example, "\n\nab\ncd" becomes "ab\ncd".
		for(int i = 0; i < aString.length(); i++)
			if(aString.charAt(i) == '\n')
				trimNum++;
			else
				break;  // Didn't find a newline, break out

		return(aString.substring(trimNum));
	}


	/**
	* Crops the passed in string so that it fits within the desired width,
	* starting from the beginning of aString.
	* @param aString The string to crop.
	* @param font The font of this string.
	* @param desiredWidth The width you want to crop the string to
	* @return The cropped string (starting from the beginning of aString)
	*/
	public static String cropString (String aString, Font font, int desiredWidth)
	{
		Toolkit defTool = Toolkit.getDefaultToolkit();
		FontMetrics fm = defTool.getFontMetrics (font);
		String returnString = new String (aString);

		// This stops at the empty string at the latest, since its width is 0 for any non-negative
		// desiredWidth.
		while (computeStringWidth (fm, returnString) > desiredWidth)
			returnString = returnString.substring (0, returnString.length () - 1);

		return returnString;

	}


	/**
	* Returns the width of aString when it is drawn in the font embedded in fm.
	* @param fm The font metrics of the font to measure with.
	* @param aString The string to compute the width of.
	* @return The width of aString when it is drawn in the font embedded in fm.
	*/
	public static int computeStringWidth ( FontMetrics fm, String aString )
	{
		return(SwingUtilities.computeStringWidth(fm, aString));
	}


	/**
	 * Returns the width of aString when it is drawn in the given font.
	 *
	 * @param font The font to measure with.
	 * @param aString The string to compute the width of.
	 * @return The width of aString when it is drawn in <b>font</b>.
	 */
	public static int computeStringWidth(Font font, String aString )
	{
		Toolkit defTool = Toolkit.getDefaultToolkit();
		FontMetrics fm = defTool.getFontMetrics(font);

		return(computeStringWidth(fm, aString));
	}


	/**
	* Takes a string and determines how much of it to grab so that it fits into allowedWidth
	* pixels. Only text up to the first newline is considered, and lines are broken at spaces
	* where possible.
	* @param aString The string to take the substring from.
	* @param font The font used to measure the text.
	* @param allowedWidth The maximum allowed width (in pixels) allowed for this line of text
	* @return The substring of aString that fits within the allowed width, or an empty string
	* if aString starts with a newline
	*/
	public static String grabSubstringByPixelWidth(String aString, Font font, int allowedWidth)
	{
		Toolkit defTool = Toolkit.getDefaultToolkit();
		FontMetrics fm = defTool.getFontMetrics(font);

		// This is a pre-check in case we have a newline char before
		// any visible characters
		String returnString;
		// A newline at index 0 must be caught here because StringTokenizer skips leading
		// delimiters and would otherwise return the next line's text. It also keeps nextToken from
		// running on input that begins with newlines. The empty result tells layoutLabel to emit a
		// blank row.
		int returnIndex = aString.indexOf("\n");

		if(returnIndex == 0)
			return("");

		// Take the text up to the first newline.

		StringTokenizer newlineTokenizer = new StringTokenizer(aString, "\n");
		returnString = newlineTokenizer.nextToken();

		if(computeStringWidth(fm, returnString) > allowedWidth)
		{
			// The line is too wide, so build it up token by token (spaces included)
			// until it no longer fits.
			String previousString = "";
			String nextString = "";
			// Spaces are returned as tokens too, so the rebuilt line keeps every source character.
			// The caller advances its position by the line's length, so no characters may be lost
			// here.
			StringTokenizer spaceTokenizer = new StringTokenizer(returnString, " ", true);
			int stringWidth;
			boolean done = false;

			while(spaceTokenizer.hasMoreTokens())
			{
				nextString = nextString + spaceTokenizer.nextToken();

				stringWidth = computeStringWidth(fm, nextString);

				// The current string is too wide
				if(stringWidth > allowedWidth)
				{
					// A single word wider than the whole row cannot break at a space. Leaving done
					// false sends it to the character-by-character cut below.
					if(previousString.equals ("")) // The first word alone is too wide
					{
						returnString = nextString;
						done = false;
					}

					// If ALL we're left with is white space, include the word in this line.

					else if(trimFront(previousString).length() == 0)
					{
						returnString = nextString;
						done = false;
					}
					else
					{
						returnString = previousString;
						done = true;
					}

					break;
				}

				else if(stringWidth == allowedWidth)
				{
					// If pixel width fits perfectly, then do so.
					returnString = nextString;
					done = true;
					break; // We're done!
				}

				else // Still fits; keep going
				{
					previousString = new String(nextString);
				}

				// Out of tokens and everything fit - include the whole line

				if(!spaceTokenizer.hasMoreTokens())
				{
					// This is reached only when every prefix measured no wider than allowedWidth,
					// so the whole built-up line is used.
					returnString = previousString;
					done = true;
				}
			} // end while

			if (!done) // No fit at a space; cut the string down one character at a time
			{
				int i;

				// Characters are dropped from the end until the text fits. For example, if
				// "abcdefgh" fits only as "abcde", the loop stops at i = 5.
				for (i = returnString.length() - 1; i >= 0; i--)
				{
					returnString = returnString.substring(0, i);

					if (computeStringWidth(fm, returnString) <= allowedWidth)
						break;
				}
			}
		} // end if line too wide

		return returnString;

	} // end grabSubstringByPixelWidth ()

	/**
     * Returns the String representation of this <code>MultilineLabel</code>.  This method will strip
     * off a trailing colon, if any, from the text before returning it.
     * @return the String representation of this <code>MultilineLabel</code>
     */
	public String toString()
	{
		String toReturn = null;
		// Only one trailing colon is removed, and the text stored in the label does not change.
		if(savedText.endsWith(":"))
			toReturn = savedText.substring(0, savedText.length()-1);
		else
			toReturn = savedText;
		return("MultilineLabel: " + toReturn);
	} // toString()
} // MultilineLabel
