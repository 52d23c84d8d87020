/*
 * Shows a field name beside its value as HTML text in a panel with no layout manager, positioning
 * each part by hand and sizing its own height to fit. The constructor builds one to three editor
 * panes and, for string type 0, an expand/collapse button; doLayout then places them from the
 * current width. Type 1 splits the value into a one-row header and a full-width body below it,
 * while type 0 clips a multi-row value to one row until expanded. The expanded flag, the cached
 * last size and the shared row height tie the constructor, doLayout, expand and refreshData
 * together, and link clicks open the browser.
 */
package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.server.Debug;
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
 * <b>Description:</b><br>
 * Is responsible for rendering a given name (or field) and its corresponding value.<br>
 * The value may optionally contain a data expander.
 */
public class DataWindowFieldValueLabel
    extends JPanel
    implements MouseListener, HyperlinkListener
{

//////////////////////////////////////
// ATTRIBUTES
//////////////////////////////////////

    /**
     * The value of the field label (the left side of the label).
     */
    protected String fieldName;

    /**
     * The value of the data label (the right side of the label).
     */
    protected String value;

    /**
     * The URL linked from the field name when the URL is made active.
     */
    protected String fieldDescriptionUrl;

    /**
     * The value of the type of name/value pair.
     */
    protected int stringType;

    /**
     *  The width of the field name column, expressed as a fraction of the entire
     *  width of this DataWindowFieldValueLabel. If the given fraction
     *  translates to a width that is greater than the maximum width allowed, then maxFieldColWidth
     *  is used instead.
     */
    protected double fieldColPercentage;

    /**
     *  The maximum width of the field name column. If a non-positive value is provided,
     *  this value is ignored (that is, it is as if an infinite max value was given).
     */
    protected MutableInteger maxFieldColWidth;

    /**
     * The field-name pane is always created; the header pane only when the value is non-empty; the
     * body pane only then and only for string type 1, so code touching the last two must check the
     * same conditions.
     */
    protected JEditorPane fieldLabel = null;
    protected JEditorPane valueHeaderLabel = null;
    protected JEditorPane valueBodyLabel = null;

    /**
     * Height of one line of the field name at its unwrapped width, measured in the constructor and
     * used as the height of a single row throughout layout.
     */
    protected int rowHeight = 0;
    /**
     * Size seen at the end of the last layout; doLayout does nothing while the size still matches,
     * and expand zeroes it to force the next layout.
     */
    protected Dimension lastSize = new Dimension(0, 0);

    /**
     * Exists only for string type 0; when not needed it is parked far off-screen instead of being
     * removed.
     */
    protected JButton dataExpandButton = null;

    protected boolean isExpanded = false;

    /**
     * Receives shift-clicks on the expand button; while null, a shift-click does nothing.
     */
    protected DataExpanderListener dataExpanderListener = null;

    /*
     * If false, all calls to scrollRectToVisible() have no effect.
     */
    protected boolean autoScrollEnabled = false;

//////////////////////////////////////
// CONSTRUCTOR
//////////////////////////////////////

    /**
     * Constructs a DataWindowFieldValueLabel with the specified field name and value.
     * @param fieldName String
     * @param value String
     * @param fieldDescUrl String
     * @param stringType int
     * @param fieldColPercentage double
     * @param maxFieldColWidth MutableInteger - container with value to fit in width
     */
    public DataWindowFieldValueLabel(
        String fieldName, String value,
        String fieldDescUrl, int stringType, double fieldColPercentage, MutableInteger maxFieldColWidth)
    {
        super(null);

        this.fieldName = fieldName;
        this.value = value;
        this.fieldDescriptionUrl = fieldDescUrl;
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

        // The pane must have a width before its preferred height means anything, so it is laid out
        // at its own preferred width to get the height of one unwrapped line.
        fieldLabel.setSize(fieldLabel.getPreferredSize().width, 100);
        fieldLabel.doLayout();

        rowHeight = fieldLabel.getPreferredSize().height;

        if(value != null && value.length() > 0)
        {
            valueHeaderLabel = new JEditorPane("text/html", InsightHtmlLabel.getStyledText(value));
            valueHeaderLabel.setBorder(new EmptyBorder(0,0,0,0));
            valueHeaderLabel.setEditable(false);
            valueHeaderLabel.setOpaque(false);
            valueHeaderLabel.addHyperlinkListener(this);
            add(valueHeaderLabel);

            if(stringType == 1)
            {
                valueBodyLabel = new JEditorPane("text/html", "");
                valueBodyLabel.setBorder(new EmptyBorder(0,0,0,0));
                valueBodyLabel.setEditable(false);
                valueBodyLabel.setOpaque(false);
                valueBodyLabel.addHyperlinkListener(this);
                add(valueBodyLabel);
            }
        }

        /*
         * add the data expand button (if there is one)
         */

        if(stringType == 0)
        {
            // Starts with the expand icons because isExpanded starts false; expand() swaps the
            // icon set whenever the state changes.
            dataExpandButton = new LocaleAwareJButton(DataExpander.DATA_EXPAND_PASSIVE);
            dataExpandButton.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString("T_SHIFT_CLICK_EXPAND_COLLAPSE", null, null, "Shift-click to expand/collapse all."));
            dataExpandButton.setOpaque(false);
            dataExpandButton.setBorderPainted(false);
            dataExpandButton.setMargin(new Insets(0, 0, 0, 0));
            dataExpandButton.setFocusPainted(false);
            dataExpandButton.setContentAreaFilled(false);

            dataExpandButton.setPressedIcon(DataExpander.DATA_EXPAND_SELECTED);
            dataExpandButton.setRolloverIcon(DataExpander.DATA_EXPAND_ROLLOVER);
            dataExpandButton.setDisabledIcon(DataExpander.DATA_EXPAND_PASSIVE);

            dataExpandButton.addMouseListener(this);

            // The button is fixed to the icon's size, and doLayout subtracts this width from the
            // value column.
            dataExpandButton.setSize(DataExpander.DATA_EXPAND_PASSIVE.getIconWidth(), DataExpander.DATA_EXPAND_PASSIVE.getIconHeight());
            dataExpandButton.setPreferredSize(dataExpandButton.getSize());
            dataExpandButton.setMinimumSize(dataExpandButton.getSize());

            add(dataExpandButton);
        }
    }


//////////////////////////////////////
// METHODS
//////////////////////////////////////

    public void doLayout()
    {
        if(lastSize.width != getWidth() || lastSize.height != getHeight())
        {
            Insets insets = getInsets();
            int xPos = insets.left;
            int yPos = insets.top;

            int width = getWidth() - insets.left - insets.right;
            int height = getHeight() - insets.top - insets.bottom;

            int fieldColWidth = width;

            if(value != null && value.length() > 0)
            {
                // Example: width 400 and fraction 0.3 give 120; with a max of 100 the column is
                // 100, and a max of 0 or less leaves 120.
                fieldColWidth = (int)(fieldColPercentage * width);
                if(maxFieldColWidth.getValue() > 0 && fieldColWidth > maxFieldColWidth.getValue())
                {
                    fieldColWidth = maxFieldColWidth.getValue();
                }
            }

            // The height of 100 is only temporary: the pane is laid out at the target width so
            // that its preferred height reflects wrapped text, then resized to that height.
            fieldLabel.setBounds(xPos, yPos, fieldColWidth, 100);
            fieldLabel.doLayout();
            fieldLabel.setSize(fieldLabel.getWidth(), fieldLabel.getPreferredSize().height);

            int newHeight = fieldLabel.getHeight();

            if(value != null && value.length() > 0)
            {
                xPos = fieldLabel.getX() + fieldLabel.getWidth();
                // Starts the value at the top of the field name's last line, so a wrapped field
                // name and the value's first row line up at the bottom.
                yPos = fieldLabel.getY() + fieldLabel.getHeight() - rowHeight;
                int secondColWidth = width - fieldLabel.getX() - fieldLabel.getWidth();

                if(dataExpandButton != null)
                {
                    secondColWidth -= dataExpandButton.getWidth();
                }

                if(stringType == 1)
                {
                    // The parser splits the value against the available column width and font into
                    // a header for the first row and a body for the rest.
                    DataParser dataParser = new DataParser(value, secondColWidth, (InsightHtmlLabel.LABEL_FONT != null)?InsightHtmlLabel.LABEL_FONT :fieldLabel.getFont());
                    valueHeaderLabel.setText(InsightHtmlLabel.getStyledText(dataParser.getHeaderString()));

                    valueHeaderLabel.setBounds(xPos, yPos, secondColWidth, rowHeight);
                    valueHeaderLabel.doLayout();

                    // The height counts from the field label's top to the header's bottom, which
                    // here equals the field label's height since the header is one row tall.
                    newHeight = valueHeaderLabel.getY() + valueHeaderLabel.getHeight() - fieldLabel.getY();

                    valueBodyLabel.setText(InsightHtmlLabel.getStyledText(dataParser.getBodyString()));
                    if(valueBodyLabel.getText().length() > 0)
                    {
                        // The body spans the full inner width, starting at the left inset just
                        // below the header row.
                        valueBodyLabel.setBounds(insets.left, valueHeaderLabel.getY() + valueHeaderLabel.getHeight(), width, 100);
                        valueBodyLabel.doLayout();
                        valueBodyLabel.setSize(valueBodyLabel.getWidth(), valueBodyLabel.getPreferredSize().height);

                        newHeight += valueBodyLabel.getHeight();
                    }
                    else
                    {
                        // Parked off-screen with no size instead of being removed, so it can come
                        // back on a later layout.
                        valueBodyLabel.setBounds(-100, -100, 0, 0);
                    }

                }
                else
                {
                    valueHeaderLabel.setBounds(xPos, yPos, secondColWidth, 100);
                    valueHeaderLabel.doLayout();
                    valueHeaderLabel.setSize(valueHeaderLabel.getWidth(), valueHeaderLabel.getPreferredSize().height);

                    newHeight = valueHeaderLabel.getY() + valueHeaderLabel.getHeight() - fieldLabel.getY();

                    if(stringType == 0)
                    {
                        // Only a value that wraps to more than one row gets a visible button,
                        // centred on the header's first row at the right edge.
                        if(valueHeaderLabel.getHeight() > rowHeight)
                        {
                            dataExpandButton.setLocation(width - dataExpandButton.getWidth(),
                                                         valueHeaderLabel.getY() + (rowHeight - dataExpandButton.getHeight()) / 2);

                            if(!isExpanded)
                            {
                                // While collapsed, the header is clipped to one row, and since its
                                // row ends where the field label ends, the panel height is just
                                // the field label's height.
                                valueHeaderLabel.setSize(valueHeaderLabel.getWidth(), rowHeight);
                                newHeight = fieldLabel.getHeight();
                            }
                        }
                        else
                        {
                            dataExpandButton.setLocation(-1000, -1000);
                        }
                    }
                    else
                    {
                        if(dataExpandButton != null)
                        {
                            dataExpandButton.setLocation(-1000, -1000);
                        }
                    }
                }

            }

            // The panel sets its own height from its contents and keeps the width its parent gave
            // it; the size is recorded after this call so the new height does not trigger another
            // layout.
            setSize(getWidth(), newHeight + insets.top + insets.bottom);

            lastSize.width = getWidth();
            lastSize.height = getHeight();

        }
    }


    /**
     * We override this method so we can control when components take it upon themselves to scroll.
     */
    public void scrollRectToVisible(Rectangle aRect)
    {
        // JComponent forwards this call up the parent chain, so while the flag is false, requests
        // coming from the child panes stop here; refreshData calls the parent directly and is not
        // affected.
        if(autoScrollEnabled)
        {
            super.scrollRectToVisible(aRect);
        }
    }


    public void setDataExpanderListener(DataExpanderListener listener)
    {
        this.dataExpanderListener = listener;
    }

    public int getPreferredFieldNameWidth()
    {
        // The unwrapped width of the field name, which may exceed the column width doLayout
        // actually gives it.
        if(fieldLabel != null)
        {
            return fieldLabel.getPreferredSize().width;
        }
        else
        {
            return 0;
        }
    }

    public void setUrlActive(boolean active, Color color)
    {
        if(active)
        {
            // The field name and URL go into the anchor markup exactly as given.
            String descUrlText  =  new StringBuffer().append("<a href=\"").append(fieldDescriptionUrl).append("\">").append(fieldName).append("</a>").toString();
            fieldLabel.setText(InsightHtmlLabel.getStyledText(descUrlText, color));
        }
        else
        {
            fieldLabel.setText(InsightHtmlLabel.getStyledText(fieldName));
        }

        // New text can change the field label's height, so the parent is laid out again.
        refreshData();
    }

    public void expand(boolean expand)
    {
        if(stringType == 0)
        {
            if(expand)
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

            // A toggle changes the height without changing the current size, so the cached size is
            // cleared to keep doLayout from returning early.
            lastSize.width = 0;
            lastSize.height = 0;
            refreshData();
        }
    }

    /////// HyperlinkListener interface methods ///////

    public void hyperlinkUpdate(HyperlinkEvent  e)
    {
        // Only an actual click counts; hover enter and exit events are ignored. The description
        // holds the href text exactly as written, which is passed to the browser.
        if (e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED)
        {
            debugOut(new StringBuffer().append("Link ").append(e.getDescription()).append(" clicked, launching browser with address: ").append(e.getDescription()).toString());
            InsightHelper.launchBrowser(e.getDescription());
        }
    }

    /////// mouse listener interface methods ///////
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseClicked(MouseEvent e)
    {
        if(e.getSource() == dataExpandButton)
        {
            if(e.isShiftDown())
            {
                if(dataExpanderListener != null)
                {
                    // Shift-click asks the listener to set every expander to the opposite of this
                    // one's current state, so a mixed group all ends up the same.
                    dataExpanderListener.expandAllDataExpanders(!isExpanded);
                }
            }
            else
            {
                expand(!isExpanded);
            }
        }
    }

    protected void refreshData()
    {
        if(getParent() != null)
        {
           // The parent is laid out first so this panel and its siblings get their new bounds
           // before the scroll pane is validated.
           getParent().doLayout();
        }

        Container container = getParent();

        // Climbs to the nearest JScrollPane ancestor; without one, the loop ends at null and
        // nothing is validated or scrolled.
        while(!(container instanceof JScrollPane) && container != null)
        {
            container = container.getParent();
        }

        if(container instanceof JScrollPane)
        {
            ((JScrollPane)container).invalidate();
            ((JScrollPane)container).validate();
            ((JScrollPane)container).repaint();

            if(isExpanded)
            {
                /* Explicitly ask the parent component to scroll the expanded area into view.
                 */
                final Rectangle ourBounds = getBounds();
                // The bounds are in the parent's coordinates, so the request goes to the parent,
                // skipping this class's own scroll gate.
                if(getParent() instanceof JComponent)
                {
                    ((JComponent)getParent()).scrollRectToVisible(ourBounds);
                }
            }
        }
    }


    public static void debugOut(String s)
    {
        // Level 2 is the default for messages from this class; every message is prefixed with the
        // class name.
        debugOut(s, 2);
    }

    public static void debugOut(String s, int debugLevel)
    {
        Debug.debugOut("DataWindowFieldValueLabel: " + s, debugLevel);
    }

}
