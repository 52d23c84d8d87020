package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.MutableInteger;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * This class handles a single field value pair and provides all the logic
 * for showing or hiding more data.
 *
 */

public class DataWindowFieldValueLabel extends JPanel implements MouseListener, HyperlinkListener
{
	public static void debugOut(String s){ debugOut(s, Debug.MEDIUM); }
	public static void debugOut(String s, int x){ Debug.debugOut("DataWindowFieldValueLabel: " + s, x); }

	// label that displays the field name
	protected JEditorPane fieldLabel = null;

	// label that displays the head portion of the value
	protected JEditorPane valueHeaderLabel = null;

	// label that displays the body portion of the value
	protected JEditorPane valueBodyLabel = null;

	// String representation
	protected String fieldName = null;
	protected String value = null;
	protected String fieldDescriptionUrl = null;

  //Type of string (0 = text with expander, 1 = multi-line)
  protected int stringType;



	// % of screen the field column should occupy
	protected double fieldColPercentage;

	// max width the field column is allowed to be
	protected MutableInteger maxFieldColWidth = null;

	// height of the first row
	protected int rowHeight = 0;

	// last size the container was laid out at
	protected Dimension lastSize = new Dimension(0,0);

	// icon button to do data expand
	protected JButton dataExpandButton = null;

	// flag indicating if data is expanded
	protected boolean isExpanded = false;

	// interface to call to do group expand/collapse
	protected DataExpanderListener dataExpanderListener = null;

	// flag used to disable auto scrolling of this panel
	protected boolean autoScrollEnabled = false;


	/**
	 * Constructor - Creates label(s) with the specified text and properties.
	 *
	 */
	public DataWindowFieldValueLabel(String fieldName, String value,
									String fieldDescriptionUrl, int stringType,
									double fieldColPercentage, MutableInteger maxFieldColWidth)
	{
		// A null layout manager means all child positions are set by hand in doLayout.
		super(null);

		this.fieldName = fieldName;
		this.value = value;
		this.fieldDescriptionUrl = fieldDescriptionUrl;
    this.stringType = stringType;
		this.fieldColPercentage = fieldColPercentage;
		this.maxFieldColWidth = maxFieldColWidth;

		setOpaque(false);

		fieldLabel = new JEditorPane("text/html", InsightHtmlLabel.getStyledText(fieldName));
		fieldLabel.setBorder(new EmptyBorder(0,0,0,0));
		fieldLabel.setEditable(false);
		fieldLabel.setOpaque(false);
		fieldLabel.addHyperlinkListener(this);
		add(fieldLabel);
		fieldLabel.setSize(fieldLabel.getPreferredSize().width, 100);
		fieldLabel.doLayout();

		// The field label's one-row height is used as the row height for value alignment and the
		// collapsed state.
		rowHeight = fieldLabel.getPreferredSize().height;

		// create value label
		if(value != null && value.length() > 0)
		{
			valueHeaderLabel = new JEditorPane("text/html", InsightHtmlLabel.getStyledText(value));
			valueHeaderLabel.setBorder(new EmptyBorder(0,0,0,0));
			valueHeaderLabel.setEditable(false);
			valueHeaderLabel.setOpaque(false);
			valueHeaderLabel.addHyperlinkListener(this);
			add(valueHeaderLabel);

			// if text is multi line, create body label
			if (stringType == Field.LONG_STRING)
			{
				valueBodyLabel = new JEditorPane("text/html", "");
				valueBodyLabel.setBorder(new EmptyBorder(0,0,0,0));
				valueBodyLabel.setEditable(false);
				valueBodyLabel.setOpaque(false);
				valueBodyLabel.addHyperlinkListener(this);
				add(valueBodyLabel);
			}
		}

		if( stringType == Field.EXPANDABLE_SHORT_STRING )
		{
			// Only the text type 0 gets an expander button; its icon size is fixed as its size,
			// preferred and minimum size since the panel uses no layout manager.
			dataExpandButton = new LocaleAwareJButton(DataExpander.DATA_EXPAND_PASSIVE);

			dataExpandButton.setToolTipText(InsightResourceBundleManager.getInstance().
									getResourceString("T_SHIFT_CLICK_EXPAND_COLLAPSE", null, null,
									"Shift-click to expand/collapse all."));

			dataExpandButton.setOpaque(false);
			dataExpandButton.setBorderPainted(false);
			dataExpandButton.setMargin(new Insets(0,0,0,0));
			dataExpandButton.setFocusPainted(false);
			dataExpandButton.setContentAreaFilled(false);
			dataExpandButton.setPressedIcon(DataExpander.DATA_EXPAND_SELECTED);
			dataExpandButton.setRolloverIcon(DataExpander.DATA_EXPAND_ROLLOVER);
			dataExpandButton.setDisabledIcon(DataExpander.DATA_EXPAND_PASSIVE);
			dataExpandButton.addMouseListener(this);

			dataExpandButton.setSize(DataExpander.DATA_EXPAND_PASSIVE.getIconWidth(),
								DataExpander.DATA_EXPAND_PASSIVE.getIconHeight());

			dataExpandButton.setPreferredSize(dataExpandButton.getSize());
			dataExpandButton.setMinimumSize(dataExpandButton.getSize());
			dataExpandButton.setLocation(-1000, -1000);

			add(dataExpandButton);
		}
	}


	/**
	 * Lays out the labels again when the size of this container changes.
	 *
	 */
	public void doLayout()
	{
		// Layout runs only when the size changed since the last pass, because the setSize call
		// below would otherwise trigger an endless relayout; expand() zeroes lastSize to force a
		// pass.
		if (lastSize.width != getWidth() || lastSize.height != getHeight())
		{
			// set size of the field label
			Insets insets = getInsets();
			int x = insets.left;
			int y = insets.top;
			int width = getWidth() - insets.left - insets.right;
			int height = getHeight() - insets.top - insets.bottom;

			int fieldWidth = width;

			// With no value, the field label takes the full width and no value labels exist, so
			// every later use of them sits inside the same check.
			if (value != null && value.length() > 0)
			{
				// shrink the field column.
				fieldWidth = (int)(fieldColPercentage * width);

				// deal with max field col width
				if (maxFieldColWidth.getValue() > 0 && fieldWidth > maxFieldColWidth.getValue())
				{
					fieldWidth = maxFieldColWidth.getValue();
				}
			}

			// The field label gets a provisional height of 100 only so the HTML view can wrap at
			// fieldWidth; its real height is then taken from the preferred size.
			fieldLabel.setBounds(x, y, fieldWidth, 100);
			fieldLabel.doLayout();
			fieldLabel.setSize(fieldLabel.getWidth(), fieldLabel.getPreferredSize().height);
			height = fieldLabel.getHeight();

			// set size of value header label
			if (value != null && value.length() > 0)
			{
				int valueX = fieldLabel.getX() + fieldLabel.getWidth();
				// Anchors the value's first row to the bottom row of the field label, so a field
				// name that wraps to several lines lines its value up with its last line.
				int valueY = fieldLabel.getY() + fieldLabel.getHeight() - rowHeight;
				int valueWidth = width - fieldLabel.getX() - fieldLabel.getWidth();

				if( dataExpandButton != null )
				{
					valueWidth -= dataExpandButton.getWidth();
				}

				//If the string is a multi-line, parse the string
				if (stringType == Field.LONG_STRING)
				{
					// The parser splits the value at valueWidth into the part that fits on the
					// first row and the rest, which goes in the body label spanning the full width
					// below.
					DataParser dataParser = new DataParser(value, valueWidth,
												(InsightHtmlLabel.LABEL_FONT != null) ? InsightHtmlLabel.LABEL_FONT : fieldLabel.getFont());

					valueHeaderLabel.setText(InsightHtmlLabel.getStyledText(dataParser.getHeaderString()));
					valueHeaderLabel.setBounds(valueX, valueY, valueWidth, rowHeight);
					valueHeaderLabel.doLayout();
					height = (valueHeaderLabel.getY() + valueHeaderLabel.getHeight()) - fieldLabel.getY();

					valueBodyLabel.setText(InsightHtmlLabel.getStyledText(dataParser.getBodyString()));

					if (valueBodyLabel.getText().length() > 0)
					{
						valueBodyLabel.setBounds(insets.left, (valueHeaderLabel.getY() + valueHeaderLabel.getHeight()), width, 100);
						valueBodyLabel.doLayout();
						valueBodyLabel.setSize(valueBodyLabel.getWidth(), valueBodyLabel.getPreferredSize().height);
						height += valueBodyLabel.getHeight();
					}
					else
					{
						// An empty body is parked off-screen with zero size rather than removed,
						// so the next layout can reuse it.
						valueBodyLabel.setBounds(-100, -100, 0, 0);
					}
				}
				//Else display the string normally
				else
				{
					valueHeaderLabel.setBounds(valueX, valueY, valueWidth, 100);
					valueHeaderLabel.doLayout();
					valueHeaderLabel.setSize(valueHeaderLabel.getWidth(), valueHeaderLabel.getPreferredSize().height);
					height = (valueHeaderLabel.getY() + valueHeaderLabel.getHeight()) - fieldLabel.getY();

					if( stringType == Field.EXPANDABLE_SHORT_STRING )
					{
						// see if we need to show expander button
						if( valueHeaderLabel.getHeight() > rowHeight )
						{
							dataExpandButton.setLocation(width - dataExpandButton.getWidth(),
									valueHeaderLabel.getY() + (rowHeight - dataExpandButton.getHeight()) / 2);

							if(!isExpanded)
							{
								valueHeaderLabel.setSize(valueHeaderLabel.getWidth(), rowHeight);
								height = fieldLabel.getHeight();
							}
						}
						else
						{
							// Moving the button to -1000,-1000 hides it without removing it from
							// the panel.
							dataExpandButton.setLocation(-1000, -1000);
						}
					}
					else
					{
						// hide expand button
						if( dataExpandButton != null )
						{
							dataExpandButton.setLocation(-1000, -1000);
						}
					}
				}
			}

			// set size of panel
			setSize(getWidth(), height + insets.top + insets.bottom);

			// save current size
			lastSize.width = getWidth();
			lastSize.height = getHeight();
		}
	}

	/**
	 * Overriden to control sending out scroll events when label is expanding.
	 *
	 */
	public void scrollRectToVisible(Rectangle aRect)
	{
		// Scrolling requests, such as those raised while a label expands, are passed on only while
		// autoScrollEnabled is set, and it starts out false.
		if(autoScrollEnabled)
		{
			super.scrollRectToVisible(aRect);
		}
	}

	/**
	 * Inits the data expander listener
	 *
	 */
	public void setDataExpanderListener(DataExpanderListener dataExpanderListener)
	{
		this.dataExpanderListener = dataExpanderListener;
	}

	/**
	 * Returns the preferred width of the field name column of this label
	 *
	 */
	public int getPreferredFieldNameWidth()
	{
		if(fieldLabel != null) return fieldLabel.getPreferredSize().width;
		else return 0;
	}

	/**
	 * Sets whether this field name is "hot" now (or not). In this state,
	 * it looks and acts like a URL.
	 * */
	public void setUrlActive(boolean isActiveVal, Color linkColorVal)
	{
		if (isActiveVal == true)
		{
			// fieldDescriptionUrl is placed into the link as given; a click then reaches
			// hyperlinkUpdate, which opens the browser at that address.
			String linkText = "<a href=\"" + fieldDescriptionUrl + "\">" + fieldName + "</a>";

			// make the field name look like a URL.
			fieldLabel.setText(InsightHtmlLabel.getStyledText(linkText, linkColorVal));
		}
		else
		{
			// get rid of the restrictive labeling.
			fieldLabel.setText(InsightHtmlLabel.getStyledText(fieldName));
		}

		// redo the layout after the setText().
		refreshData();
	}

	/**
	 * Expands or collapses the data
	 *
	 */
	public void expand(boolean doExpand)
	{
		// Only type 0 has a button, so expanding does nothing for other types.
		if( stringType == Field.EXPANDABLE_SHORT_STRING )
		{
			if( doExpand )
			{
				isExpanded = true;
				dataExpandButton.setIcon(DataExpander.DATA_COLLAPSE_PASSIVE);
				dataExpandButton.setRolloverIcon(DataExpander.DATA_COLLAPSE_ROLLOVER);
				dataExpandButton.setPressedIcon(DataExpander.DATA_COLLAPSE_SELECTED);
			}
			else
			{
				isExpanded = false;
				dataExpandButton.setIcon(DataExpander.DATA_EXPAND_PASSIVE);
				dataExpandButton.setRolloverIcon(DataExpander.DATA_EXPAND_ROLLOVER);
				dataExpandButton.setPressedIcon(DataExpander.DATA_EXPAND_SELECTED);
			}

			// force a layout
			lastSize.width = 0;
			lastSize.height = 0;

			refreshData();
		}
	}

	/**
	 *	This gets called when there is a change to a hyperlink.
	 */
  public void hyperlinkUpdate(HyperlinkEvent e)
  {
    // Only activation opens the browser; entered and exited link events are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      debugOut("Link " + e.getDescription() + " clicked, launching browser with address: " + e.getDescription());
      InsightHelper.launchBrowser(e.getDescription());
    }
  }

	//-----------------------------------------------------------------------------

	/**
	 * Called when the mouse is pressed
	 *
	 */
	public void mousePressed(MouseEvent e) {}

	/**
	 * Called when the mouse is released
	 *
	 */
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Called when the mouse enters a component
	 *
	 */
	public void mouseEntered(MouseEvent e){}

	/**
	 * Called when the mouse leaves a component
	 *
	 */
	public void mouseExited(MouseEvent e){}

	/**
	 * Called when the data expand button is clicked
	 *
	 */
	public void mouseClicked(MouseEvent e)
	{
		if(e.getSource() == dataExpandButton)
		{
			// A shift-click asks the listener to set every expander to this one's opposite state;
			// without a listener nothing happens.
			if(e.isShiftDown())
			{
				if(dataExpanderListener != null)
				{
					dataExpanderListener.expandAllDataExpanders(!isExpanded);
				}
			}
			else
			{
				expand(!isExpanded);
			}
		}
	}

	//-----------------------------------------------------------------------------

	/**
	 * Force a recompute of the data layout
	 *
	 */
	protected void refreshData()
	{
		// lay out the parent again
		if(getParent() != null) getParent().doLayout();

		// find ancestor with scroll pane
		Container parent = getParent();
		while( ! (parent instanceof JScrollPane) && parent != null) parent = parent.getParent();

		if(parent instanceof JScrollPane)
		{
			// redo layout for sized to be correct
			((JScrollPane)parent).invalidate();
			((JScrollPane)parent).validate();
			((JScrollPane)parent).repaint();

			// ensure we are not off the view port if text expanded past screen
			if(isExpanded)
			{
				// calculate rectangle to show
				Rectangle bounds = getBounds();
				if(getParent() instanceof JComponent) ((JComponent)getParent()).scrollRectToVisible(bounds);
			}
		}
	}
}
