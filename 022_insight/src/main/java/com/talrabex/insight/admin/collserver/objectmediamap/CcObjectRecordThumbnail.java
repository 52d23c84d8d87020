package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMapController;
import com.talrabex.insight.admin.manytomanymap.MappedThumbnail;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Thumbnail for one object record: one label per field value, with border and colours following
 * selection, anchor and right-click state.
 */
public class CcObjectRecordThumbnail extends MappedThumbnail implements PopupMenuListener, ActionListener {
    /**
     * The default unselected border.
     */
    public static final Border UNSELECTED_BORDER = BorderFactory.createMatteBorder(1,1,1,0, Color.gray);

    /**
     * The default unselected color.
     */
    public static final Color UNSELECTED_TEXT_COLOR = Color.black;

    /**
     * The default unselected font.
     */
    public static Font UNSELECTED_FONT = new Font("Dialog", Font.PLAIN, 12);

    /**
     * The selected border.
     */
    public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(Color.white, 1);

    /**
     * The selected background color.
     */
    public static final Color SELECTED_BKG_COLOR = Color.blue;

    /**
     * The selected text color.
     */
    public static final Color SELECTED_TEXT_COLOR = Color.white;

    /**
     * The font used when this object is selected.
     */
    public static Font SELECTED_FONT = new Font("Dialog", Font.BOLD, 12);

    /**
     * The anchor selected border.
     */
    public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);

    /**
     * The anchor selected background color.
     */
    public static final Color ANCHOR_BKG_COLOR = Color.red;

    /**
     * The anchor selected text color.
     */
    public static final Color ANCHOR_TEXT_COLOR = Color.white;

    /**
     * The right click border.
     */
    public static final Border RIGHT_CLICK_BORDER = BorderFactory.createLineBorder(MetalLookAndFeel.getPrimaryControl(), 1);

    /**
     * The string command to view all data associated with this object.
     */
    public static final String COMMAND_VIEW_ALL_DATA = "command-view-all-data";

    /**
     * Debugging convenience function.
     */
    public static void debugOut(String s) {
        debugOut(s, 2);
    }

    /**
     * Debugging convenience function.
     */
    public static void debugOut(String s, int debugLevel) {
        Debug.debugOut("CcObjectRecordThumbnail: " + s, debugLevel);
    }

    /**
     * The object record represented by this thumbnail.
     */
    protected CcObjectRecord objectRecord;

    /**
     * Holds a list of all the field value labels used here.  This list is
     * used to change their fonts and colours with the selection state.
     */
    protected List fieldValueLabels = new Vector();

    /**
     * True if this instance is selected, false otherwise.  The default is not
     * selected (false).
     */
    protected boolean isSelected = false;

    /**
     * True if this thumbnail is the anchor of the selected list.
     * False otherwise.
     */
    protected boolean isAnchor = false;

    /**
     * True if this thumbnail was right clicked by the mouse, false otherwise.
     */
    protected boolean isRightClicked = false;

    /**
     * Creates new ObjectRecordThumbnail with the specified object record and
     * controller.
     *
     * @param controller the map controller that owns this thumbnail.
     *
     * @param objectRecord the object record that is represented by this instance.
     */
    public CcObjectRecordThumbnail(ManyToManyMapController controller, CcObjectRecord objectRecord) {
        super(controller);

        this.objectRecord = objectRecord;
        setLayout(new VerticalStackResizeWidthLayout(2));

        // Labels must exist before sizing, because the preferred size comes from them.
        addFieldValueLabels();
        setSize(getPreferredSize());

        setToolTipText(getObjectID() + "");
        // Draws the unselected look at once so the border and fonts are right from the start.
        drawSelected();
    }

    /**
     * Compares the object for equality with another object. Returns true if
     * the two objects are deemable as being equal, false otherwise.
     */
    public boolean equals(Object o) {
        if (o instanceof CcObjectRecordThumbnail) {
            // Thumbnails are equal when their records have the same object ID.
            return mapObjectEquals(((CcObjectRecordThumbnail)o).getMapObject());
        }
        else {
            return (o == this);
        }
    }

    /**
     * Method returns the object ID of this object.
     */
    public long getObjectID() {
        return objectRecord.getObjectID();
    }

    /**
     * Method returns the object record represented by this thumbnail object.
     */
    public CcObjectRecord getObjectRecord() {
        return objectRecord;
    }

    /**
     * A string representation of this thumbnail.
     */
    public String toString() {
        return ("Object " + objectRecord.getObjectID() + "");
    }

    /**
     * Handles action events performed on this thumbnail.  This is used for the
     * display of all thumbnail's record details.
     *
     * @param e the action events that was performed and needs servicing.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        debugOut("Received command: " + command);

        if (command.equals(COMMAND_VIEW_ALL_DATA)) {
            ((CcObjectMediaMappingEditComponent)controller).showThumbnailDetails(this);
        }
    }

    /**
     * This method is called when the mouse is pressed.  This thumbnail instance
     * will handle right clicks itself, but other mouse actions will be sent to
     * the super class.
     *
     * @param mouseEvent the mouse event that was performed.
     */
    public void mousePressed(MouseEvent mouseEvent) {
        // Only presses on the thumbnail itself are handled; presses passed on from child labels
        // are dropped.
        if (mouseEvent.getComponent() == this) {
            // check for right clicks
            if ((mouseEvent.getModifiers() & mouseEvent.BUTTON3_MASK) == mouseEvent.BUTTON3_MASK) {
                // get the context menu, draw it
                JPopupMenu menu = getContextMenu();

                if (menu != null) {
                    menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
                }
            }
            else {
                // let the super class handle other presses
                super.mousePressed(mouseEvent);
            }
        }
    }

    /**
     * This method gets called from the popup menu on this thumbnail instance.
     * From here, we should change our border to let the user know this
     * thumbnail got the context menu.
     *
     * @param e a popup menu event.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        isRightClicked = true;
        drawSelected();
    }

    /**
     * This method gets called from the popup menu associated with this
     * thumbnail.  Once the menu has gone invisible, then we should re-set this
     * thumbnail's border.
     *
     * @param e a popup menu event.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        isRightClicked = false;
        drawSelected();
    }

    /**
     * This method gets called from the popup menu associated with this
     * thumbnail if the user canceled the selection.  Once the menu has been
     * canceled, then we should re-set this thumbnail's border.
     *
     * @param e a popup menu event.
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
        isRightClicked = false;
        drawSelected();
    }

    /**
     * Returns whether this thumbnail instance is selected or not.
     * @return true if this thumbnail is selected, false otherwise.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Select or unselect this thumbnail.
     *
     * @param selected true if this thumbnail instance is selected, false
     * otherwise.
     *
     * @param anchor true if this thumbnail is the selection anchor.
     */
    public void select(boolean selected, boolean anchor) {
        isSelected = selected;
        isAnchor = anchor;
        drawSelected();
    }

    /***************************************************************************
     *
     * MappedThumbnail overrides
     *
     */

    /**
     * Returns the object that this object maps to.
     *
     * @return the object that this object maps to.
     *
     * @see com.talrabex.insight.admin.manytomanymap.MappedThumbnail#getMapObject()
     */
    public Object getMapObject() {
        return getObjectRecord();
    }

    /**
     * Returns true if the thumbnail object equals the specified object.
     *
     * @param o the object to compare this object to.
     *
     * @return true of the objects are equal, false otherwise.
     */
    public boolean mapObjectEquals(Object o) {
        return objectRecord.equals(o);
    }

    /***************************************************************************
     *
     * protected methods
     *
     */

    /**
     * Generate and return the context menu for this thumbnail instance.
     *
     * @return the popup menu for this thumbnail instance.
     *
     * @see javax.swing.JPopupMenu
     */
    protected JPopupMenu getContextMenu() {
        JPopupMenu menu = new JPopupMenu();
        // The thumbnail listens to its own menu so the right-click border stays while the menu is
        // open.
        menu.addPopupMenuListener(this);

        // Runs only when the controller is a CcObjectMediaMappingEditComponent; the item comes
        // from the admin account's permitted-item factory.
        menu.add(((CcObjectMediaMappingEditComponent)controller).getServerNode().getAdminAccount().createPermittedServerMenuItem("View all data",
            COMMAND_VIEW_ALL_DATA, this));

        return menu;
    }

    /**
     * Create the field value labels for this record thumbnail.
     */
    protected void addFieldValueLabels() {
        removeAll();
        fieldValueLabels.clear();

        // check to see if data exists for this record
        FieldValue[] values = objectRecord.getFieldValues();
        boolean allEmpty = true;
        int i;

        // Any one non-empty value is enough to show the full set of labels, empty ones included.
        for (i = 0; i < values.length; i++) {
            // get the field value
            FieldValue value = values[i];

            // if the field has data then break out
            if ((value.value != null) && (value.value.length() > 0)) {
                allEmpty = false;
                break;
            }
        }

        // Every label gets the height of one line of plain label text, whatever its own text.
        int fieldHeight = new JLabel("BLAH").getPreferredSize().height;

        if (!allEmpty) {
            // add the labels
            for (i = 0; i < values.length; i++) {
                // get the field value
                FieldValue value = values[i];

                // create the labels
                JLabel label = new JLabel(value.value);

                // add a border to each to give them a little space from
                // the side of the thumbnail component
                if (i == 0) {
                    // Only the first label gets top padding and only the last gets bottom padding,
                    // so rows stack tightly; a single label takes the first branch and has no
                    // bottom padding.
                    label.setBorder(new EmptyBorder(2,2,0,2));
                }
                else if (i == (values.length - 1)) {
                    label.setBorder(new EmptyBorder(0,2,2,2));
                }
                else {
                    label.setBorder(new EmptyBorder(0,2,0,2));
                }

                // set the default font
                label.setFont(UNSELECTED_FONT);

                // set the bounds
                label.setSize(label.getPreferredSize().width, fieldHeight);

                // add the label
                add(label);

                // be sure we still keep track of it so we can change the
                // fonts and colors based on the selection state
                fieldValueLabels.add(label);
            }
        }
        else {
            // just show "No Data"
            JLabel label = new JLabel("No data for object " + objectRecord.getObjectID() + ".");

            // setup font
            label.setFont(UNSELECTED_FONT);

            // set the bounds
            label.setSize(label.getPreferredSize().width, fieldHeight * 2);

            // set the border
            label.setBorder(new EmptyBorder(2,2,2,2));

            // align the label left and vertically centered
            label.setHorizontalAlignment(JLabel.LEFT);
            label.setVerticalAlignment(JLabel.CENTER);

            // add the label
            add(label);

            // keep track of it so its font and color follow the selection
            fieldValueLabels.add(label);
        }
    }

    /**
     * Updates the field value labels with the selected font and colours.
     */
    protected void adjustLabelFontsAndColors() {
        // set up some properties
        Font fieldValueFont = (isSelected) ? SELECTED_FONT : UNSELECTED_FONT;
        // The anchor colour applies only while selected; anchor without selection gets the
        // unselected colour.
        Color fieldValueColor = ((isSelected) ? ((isAnchor) ? ANCHOR_TEXT_COLOR : SELECTED_TEXT_COLOR) : UNSELECTED_TEXT_COLOR);

        for (int i = 0; i < fieldValueLabels.size(); i++) {
            // get the label and set its font and color
            JLabel label = (JLabel)fieldValueLabels.get(i);

            label.setFont(fieldValueFont);
            label.setForeground(fieldValueColor);
        }
    }

    /**
     * Draws the current selection state for this thumbnail.
     */
    protected void drawSelected() {
        // Right-click state overrides selection but changes only the border; background and
        // opacity stay as they were.
        if (isRightClicked) {
            setBorder(RIGHT_CLICK_BORDER);
        }
        else if (isSelected) {
            if (isAnchor) {
                setBorder(ANCHOR_BORDER);
                setBackground(ANCHOR_BKG_COLOR);
                setOpaque(true);
            }
            else {
                setBorder(SELECTED_BORDER);
                setBackground(SELECTED_BKG_COLOR);
                setOpaque(true);
            }
        }
        else {
            setBorder(UNSELECTED_BORDER);
            // Unselected thumbnails are transparent, so the background colour set earlier does not
            // show.
            setOpaque(false);
        }

        // adjust the font colours too
        adjustLabelFontsAndColors();

        repaint();
    }
}
