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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// Multiple lines of text laid out as a JPanel (StackLayout) of left-aligned rows,
// each row made of labels and underlined data links.
public class MultilineLabel extends JPanel {
	protected JButton dataExpandButton;
	/**
	 * Every plain JLabel made by createLabel, so setUrlActive can recolour them; anchor labels are
	 * not included.
	 */
	protected Vector labelList;
    protected String theText;
    protected Font font;
    protected Color originalForeground;
    protected Color foreground;
    protected int width;
    protected int totalLines = 0;
    protected String url;
    protected Color activeUrlColor = CollectionConfiguration.DATA_LINK_COLOR;
	protected JPanel lastRow = null;
	/**
	 * Text with leading newlines stripped; returned by getLastRowText and used by toString.
	 */
	protected String savedText = "";
	protected DataExpander dataExpander = null;

	public MultilineLabel(String theText, Font font, Color foreground, int width) {
		this(theText, font, foreground, width, true);
	}

	public MultilineLabel(String text, Font font, Color foreground, int width, String url) {
		this(text, font, foreground, width, true, url);
	}

	public MultilineLabel(String theText, Font font, Color foreground, int width, boolean doLayout) {
		this(theText, font, foreground, width, doLayout, null);
	}

	public MultilineLabel(String theText, Font font, Color foreground, int width, boolean doLayout, String parentUrl) {
		labelList = new Vector();
		dataExpandButton = null;
		setOpaque(false);
		if (theText == null) {
			this.theText = new String("");
		} else {
			this.theText = theText;
		}
		this.url = parentUrl;
		this.font = font;
		this.foreground = foreground;
		originalForeground = foreground;
		this.width = width;
		// Computed from the full text, not the last laid-out row.
		savedText = trimNewlines(this.theText);

		if (doLayout) {
			layoutLabel();
		}
	}
	
	public MultilineLabel(ResourceBundleString[] theResourceBundleString, Font font, Color foreground, int width) {
		this(theResourceBundleString, font, foreground, width, true);
	}

	public MultilineLabel(com.talrabex.insight.server.ResourceBundleString[] theResourceBundleString, Font font, Color foreground, int width, String url) {
		this(theResourceBundleString, font, foreground, width, true, url);
	}

	public MultilineLabel(com.talrabex.insight.server.ResourceBundleString[] theResourceBundleString, Font font, Color foreground, int width, boolean doLayout) {
		this(theResourceBundleString, font, foreground, width, doLayout, null);
	}

	public MultilineLabel(com.talrabex.insight.server.ResourceBundleString[] theResourceBundleString, Font font, Color foreground, int width, boolean doLayout, String parentUrl) {
		labelList = new Vector();
		dataExpandButton = null;
		setOpaque(false);
		
		String theString = "";
		InsightResourceBundle ibundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		if(theResourceBundleString != null && ibundle != null) {
			// Falls back to an empty string when there is no bundle or no strings.
			theString = InsightResourceBundleManager.constructFinalString(theResourceBundleString, ibundle);
		} 
		
		if (theString == null) {
			this.theText = new String("");
		} else {
			this.theText = theString;
		}

		this.url = parentUrl;
		this.font = font;
		this.foreground = foreground;
		originalForeground = foreground;
		this.width = width;
		savedText = trimNewlines(this.theText);

		if (doLayout) {
			layoutLabel();
		}
	}
	
	
	/**
	 * Sets the DataExpander for this MultilineLabel
	 * @param dataExpander The DataExpander for this MultilineLabel
	 */
	public void setDataExpander(DataExpander dataExpander) {
		this.dataExpander = dataExpander;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Calls on the DataExpander to expand/collapse all of the DataLinks for the DataType this label is associated with
	 * @param expand If true, then expand the data, otherwise collapse it
	 */
	public void expand(boolean expand) {
		if (dataExpander != null && dataExpandButton != null) {
			dataExpander.expand(expand,dataExpandButton);
		}
	}

	public void setUrlActive(boolean activate) {
		setUrlActive(activate, foreground);
	}

	public void setUrlActive(boolean activate, Color newForeground) {
		if (activate) {
			foreground = newForeground;
			setForeground(foreground);
		} else { // rollover off
			// Turning off always restores the constructor colour, ignoring newForeground.
			foreground = originalForeground;
			setForeground(foreground);
		}
		for (int i = 0; i < labelList.size(); i ++) {
			((JLabel) labelList.elementAt(i)).setForeground(foreground);
		}
	}

	public void layoutLabel() {
		// Called once per instance; calling again appends rows and keeps adding to totalLines.
		setLayout(new StackLayout(2, width, 0, true));
		setOpaque(false);

		// extract anchors, convert to data links, then take the plain text;
		// this allows us to break the text without having to
		// reprocess the anchors
		Vector anchors = InsightDataAnchor.extractAnchors(theText);
		DataParser.convertToDataLinks(anchors);
		// The last element holds the plain text; the elements before it are anchors with positions
		// into that text.
		String text = (String)anchors.lastElement();
		int offset = 0;	// offset within the text
		int originalOffset = 0;
		String dataLinkOwnerName = "";
		int adjust;

		while (offset < text.length()) {
			originalOffset = offset;
			String substring = text.substring(offset);
			substring = grabSubstringByPixelWidth(substring, font, width);

			// An empty grab means the text at offset starts with a newline; it is consumed and
			// shown as a blank row.
			if (substring.equals("")) {
				// append a space
				substring = " ";
				++offset;
			} else {
				if ((offset += substring.length()) < text.length()) {
					// A newline ending a wrapped line is skipped so it does not yield an extra
					// blank row.
					if (text.charAt(offset) == '\n') {
						++offset;
					}
				}
			}

			if (substring.equals(" ")) {
				add(createLabel(paddString(substring, font, width), font, foreground));
			} else {
				// all the extracted anchors have zero-based positions
				// with the FIRST position zero. here are the rules:
				// ("originalOffset" is the "startPosition")
				// d = anchor.startPosition - originalOffset;
				// e = text.length - 1
				// f = anchor.endPosition - originalOffset;
				// if (f < 0 | d > e), anchor is out of scope
				// substring = text.substring(d, (f + 1)) {((f + 1) positions in)}
				// if (d < 0) d = 0;
				// if (f > e) f = e;
				
				String trimmedString = trimFront(substring);
				adjust = substring.length() - trimmedString.length();
				substring = trimmedString;
				// Position of the first non-space character in the full text, matching anchor
				// positions.
				int startPosition = originalOffset + adjust;
				String padding = null;
				if (dataExpander == null) {
					// Padding is only the trailing spaces needed to reach width; with an expander
					// the row is left short to leave room for the button.
					padding = paddString(substring,font,width).substring(substring.length());
				} 

				lastRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				addRowLabels(lastRow, anchors, substring, padding, startPosition, font, foreground);
				if (InsightConstants.EXECUTING_ON_MACINTOSH) {
					if (dataExpander == null) {
					lastRow.setLayout(new StackLayout(lastRow.getComponentCount(), width, 0));
					} else {
						// Leaves room for the expand icon plus 8 pixels.
						lastRow.setLayout(new StackLayout(lastRow.getComponentCount(), width -DataExpander.DATA_EXPAND_PASSIVE.getIconWidth() - 8, 0));
					}
					lastRow.setSize(lastRow.getPreferredSize());
				}

				add(lastRow);
			} 
			// Only after the final row, so the button follows all rows.
			if (offset >= text.length()) {
				// this is a good place to add the DataExpander button, since we now know how many rows
				if (dataExpander != null) {
					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						dataExpandButton = new LocaleAwareJButton(DataExpander.DATA_EXPAND_PASSIVE);
						((LocaleAwareJButton)dataExpandButton).setToolTipText("T_SHIFT_CLICK_EXPAND_COLLAPSE");
					} else {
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
					dataExpandButton.setSize(DataExpander.DATA_EXPAND_PASSIVE.getIconWidth(),DataExpander.DATA_EXPAND_PASSIVE.getIconHeight());
					dataExpandButton.setPreferredSize(dataExpandButton.getSize());
					dataExpandButton.setMinimumSize(dataExpandButton.getSize());
					add(dataExpandButton);
				}
			}
			++totalLines;
		}
		
		// Forces the preferred width to the wrap width whatever the rows measure.
		setPreferredSize(new Dimension(width, getPreferredSize().height));
	}
	
	public int getTotalLines() {
		return totalLines;
	}

	// Replaces the contents of the last row with the given text.
	// The last row must already have been created by layoutLabel().
	public void setLastRow(String row) {
		Vector anchors = InsightDataAnchor.extractAnchors(row);
		DataParser.convertToDataLinks(anchors);
		String text = (String)anchors.lastElement();
		// Throws if layoutLabel never created a row.
		lastRow.removeAll();
		addRowLabels(lastRow, anchors, text, null, 0, font, foreground);
		lastRow.doLayout();
	}

	public String getLastRowText() {
		return savedText;
	}	

	// offset is the number of positions from the start of the text
	private void addRowLabels(JPanel row, Vector anchors, String text,
		String padding, int offset, Font font, Color foreground) {

		row.setOpaque(false);
		DataLink anchor;
		String label = "";
		String trimmedText = trimFront(text);
		// Positions are absolute in the full text; offset 10 with two leading spaces gives
		// position 12.
		int position = offset + (text.length() - trimmedText.length());
		// Inclusive end; anchors starting after it belong to later rows.
		int end = offset + text.length() - 1;
		int textPosition = 0;

		anchor = DataParser.getDataLinkForPosition(anchors, position);
		// An anchor already covering the first position, such as one continued from the previous
		// row, is emitted first.
		if (anchor != null && anchor.isValid()) {
			label = extractText(text, offset,
				anchor.getStartPosition(),
				anchor.getEndPosition());
				row.add(createAnchor(anchor, label, font));
				position += label.length();
				textPosition += label.length();
		}

		while (textPosition < trimmedText.length()) {
			anchor = DataParser.getNextDataLink(anchors, position);
			if (anchor != null && anchor.isValid() &&
				anchor.getStartPosition() <= end) {
				if (position < anchor.getStartPosition()) {
					// dump some text prior to the data link
					label = extractText(text, offset, position, anchor.getStartPosition() - 1);
					row.add(createLabel(label, font, foreground));
					position += label.length();
					textPosition += label.length();
				}
				// add the anchor
				label = extractText(text, offset,
					anchor.getStartPosition(),
					anchor.getEndPosition());
					row.add(createAnchor(anchor, label, font));
					position += label.length();
					textPosition += label.length();
			} else {
				// no more anchors, dump the rest of the text
				if (textPosition < text.length()) {
					// Slices the trimmed text, the same text textPosition is counted on.
					row.add(createLabel(trimmedText.substring(textPosition), font, foreground));
				}
				break;
			}
		}
		if(padding != null) {
			if(padding.length() > 0) {
				row.add(createLabel(padding, font, foreground));
			}
		}
		row.setSize(row.getPreferredSize());
	}

	private JPanel createAnchor(DataLink anchor, String label, Font font) {
		if (anchor != null && anchor.isValid()) {
			// Each link gets its own copy to hold this row's label and underline for rollover.
			DataLink rollover = new DataLink(anchor);
			JLabel value = new JLabel(label);
			value.setFont(font);
			value.setOpaque(false);
			value.setForeground(CollectionConfiguration.DATA_LINK_COLOR);
			value.setVerticalAlignment(SwingConstants.TOP);
			value.setBorder(null);
			int labelWidth = computeStringWidth(font, label);
			value.setSize(labelWidth, (value.getPreferredSize()).height);
			value.setPreferredSize(value.getSize());
			value.setMaximumSize(value.getSize());
			value.setMinimumSize(value.getSize());

			// Stacks the label over a 1-pixel divider of the same width to draw the underline.
			JPanel linePanel = new JPanel(new StackLayout(1, labelWidth, 0));
			linePanel.setOpaque(false);
			Divider underline = new Divider(labelWidth, 1, CollectionConfiguration.DATA_LINK_COLOR);
			linePanel.add(value);
			linePanel.add(underline);
			rollover.setLinkRollover(value, underline, CollectionConfiguration.DATA_LINK_COLOR, CollectionConfiguration.DATA_LINK_ROLLOVER_COLOR);
			linePanel.addMouseListener(rollover);

			return linePanel;
		} else {
			return null;
		}
	}

	private JLabel createLabel(String label, Font font, Color foreground) {
		JLabel dataLabel;
		dataLabel = new JLabel(label);
		dataLabel.setFont(font);
		dataLabel.setOpaque(false);
		dataLabel.setForeground(foreground);
		dataLabel.setVerticalAlignment(SwingConstants.TOP);
		dataLabel.setBorder(null);
		dataLabel.setSize(computeStringWidth(font, label), (dataLabel.getPreferredSize()).height);
		dataLabel.setPreferredSize(dataLabel.getSize());
		dataLabel.setMaximumSize(dataLabel.getSize());
		dataLabel.setMinimumSize(dataLabel.getSize());
		labelList.addElement(dataLabel);

		return dataLabel;
	}

	// positions are relative to origin, which maps to index zero of text
	public static String extractText(String text, int origin, int first, int last) {
		// Note: last is inclusive!
		first -= origin;	// adjust
		last -= (origin -1);  // adjust

		if (first < 0) {
			first = 0;
		}
		if (first >= text.length()) {
			// note: last of a given anchor could exceed text length
			return "";
		}
		if (last < 0) {
			last = 0;
		}
		// Clamped because an anchor may run past this row.
		if (last > text.length()) {
			last = text.length();
		}

		return text.substring(first, last);
	}

	public static String paddString(String theString, Font font, int width) {
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		String newString = new String(theString);

		// Adds spaces while under width and drops one if it overshoots, so the result never
		// exceeds width unless the input already did.
		while ((computeStringWidth(fontMetrics, newString)) < width) {
			newString = newString + " ";

			if ((computeStringWidth(fontMetrics, newString)) > width) {
				newString = newString.substring(0, newString.length() - 1);

				break;
			}
		}
		return newString;
	}

	public static String trimFront(String text) {
		String substring = new String(text);
		while (substring.length() > 0 && substring.charAt(0) == ' ') {
			substring = substring.substring(1);
		}
		return substring;
	}

	public static String trimNewlines(String text) {
		int pos;

		for(pos = 0; pos < text.length() && text.charAt(pos) == '\n'; ++pos) {
		}

		return text.substring(pos);
	}

	public static String cropString(String theString, Font font, int width) {
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		String newString = new String(theString);

		// Empty input that fits returns at once; a non-empty string is cut until it fits, possibly
		// to empty.
		while ((computeStringWidth(fontMetrics, newString)) > width) {
			newString = newString.substring(0, newString.length() - 1);
		}
		return newString;
	}



	public static int computeStringWidth(FontMetrics fontMetrics, String string) {
		return SwingUtilities.computeStringWidth(fontMetrics, string);
	}

	public static int computeStringWidth(Font font, String string) {
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return computeStringWidth(fontMetrics, string);
	}

	// Returns the leading part of the first line of text that fits within the
	// given pixel width, breaking at spaces where possible.
	public static String grabSubstringByPixelWidth (String text, Font font, int width) {
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		int newString = text.indexOf("\n");
		int spacePosition = text.indexOf(" ");

		// A leading newline returns empty so the caller emits a blank row.
		if (newString == 0) {
			return "";
		}

		// Only the first line is measured; the rest is handled by later calls.
		String line = (new StringTokenizer(text, "\n")).nextToken();
		int left = 0;
		int lineWidth = computeStringWidth(fontMetrics, line);

		if (lineWidth <= width) {
			return line;
		}
		StringTokenizer words = null;
		boolean noBreak = false;
		int consumedWidth = 0;
		String posInWords = "";
		String accum	= "";
		// with the delimiters returned as tokens, words and spaces alternate,
		// so concatenating the tokens rebuilds the original line
		words = new StringTokenizer(line, " ", true);

		while (words.hasMoreTokens()) {
			posInWords = posInWords + words.nextToken();
			consumedWidth = computeStringWidth(fontMetrics, posInWords);

			// Breaks at the last fitting prefix, unless nothing but spaces fitted, in which case
			// the word is cut by characters.
			if (consumedWidth > width) {
				left = 0;
				noBreak = true;
				// either we are the first token, or not
				if (accum.equals("")) {
					line = posInWords;
					noBreak = true;
				} else {
					if (trimFront(accum).length() == 0) {
						// if the string is entirely spaces!
						line = posInWords;
						noBreak = true;
					} else {
						line = accum;
						noBreak = false;
					}
				}
				break;
			}

			// An exact fit keeps the current token.
			if (consumedWidth == width) {
				line = posInWords;
				noBreak = false;
				break;
			}
			accum = new String(posInWords);

			if (!words.hasMoreTokens()) {
				line = accum;
				noBreak = false;
				break;
			}
		}

		if (noBreak != false) {
			// no break point found, so cut characters until the line fits
			int chomp = line.length() - 1;

			while (chomp >= 0) {
				line = line.substring(left, chomp);

				if (computeStringWidth(fontMetrics, line) <= width) {
					break;
				}
				chomp--;
			}
		}
		return line;
	}

	public String toString() {
		String text = null;

		// Drops one trailing colon from the displayed text.
		if(savedText.endsWith(":"))  {
			text = savedText.substring(0, savedText.length() - 1);

		} else
			text = savedText;
		return "MultilineLabel: " + text;
	}
}
