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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
* Represents an object thumbnail for display in a many-to-many map controller.
*
* @see CcObjectRecord
* @see MappedThumbnail
* @see ManyToManyMapController
*/
public class CcObjectRecordThumbnail
	extends MappedThumbnail
	implements PopupMenuListener,
					ActionListener

{


	public static final Border UNSELECTED_BORDER = BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray);
	public static final Color UNSELECTED_TEXT_COLOR = Color.black;
	/**
	 * These fonts are static and not final, so a change affects every thumbnail.
	 */
	public static Font UNSELECTED_FONT = new Font("Dialog", Font.PLAIN, 12);

	public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	public static final Color SELECTED_BKG_COLOR = Color.blue;
	public static final Color SELECTED_TEXT_COLOR = Color.white;
	public static Font SELECTED_FONT = new Font("Dialog", Font.BOLD, 12);

	public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	public static final Color ANCHOR_BKG_COLOR = Color.red;
	public static final Color ANCHOR_TEXT_COLOR = Color.white;

	public static final Border RIGHT_CLICK_BORDER = BorderFactory.createLineBorder(MetalLookAndFeel.getPrimaryControl(), 1);

	public static final String COMMAND_VIEW_ALL_DATA = "command-view-all-data";


	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	*/
	public static void debugOut(String s) {

		debugOut(s, Debug.MEDIUM);
	}

	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	* @param level  The debug level of the current message.
	*/
	public static void debugOut(String s, int level) {

		Debug.debugOut("CcObjectRecordThumbnail: " + s, level);
	}


    /** The record associated with the thumbnail. */
    protected CcObjectRecord objectRecord;

	protected List fieldValueLabels = new Vector();

	/** A flag that is true when the thumbnail is selected. */
	protected boolean isSelected = false;

	/** A flag that is true when the thumbnail is anchored. */
	protected boolean isAnchor = false;

	protected boolean isRightClicked = false;

    /**
    * Constructor. Adds a JLabel for each of the record's field values, or a
    * single "no data" label if none of them has a value.
    *
    * @param controller The requesting map controller component.
    * @param rec            A valid CcObjectRecord.
    */
    public CcObjectRecordThumbnail(ManyToManyMapController controller, CcObjectRecord rec) {
		super(controller);

	    this.objectRecord = rec;

	    setLayout(new VerticalStackResizeWidthLayout(2));

		addFieldValueLabels();

	    setSize(getPreferredSize());

	    // The tooltip shows the object ID as a string.
	    setToolTipText("" + getObjectID());
	    drawSelected();
	}

	/**
	* An overridden method that compares the map objects of two thumbnails for equality.
	*
	* @param obj  Any Object.
	* @return True if obj is a CcObjectRecordThumbnail with an equal map object, or is this thumbnail.
	*/
	public boolean equals(Object obj) {

		if (obj instanceof CcObjectRecordThumbnail) {
			// Two thumbnails are equal when their records are equal. hashCode is not overridden to
			// match, so hashed collections may not treat such thumbnails as equal.
			return mapObjectEquals(((CcObjectRecordThumbnail)obj).getMapObject());
		}
		else return obj == this;
	}

    /**
    * Returns this thumbnail's object ID.
    *
    * @return The object ID for this thumbnail.
    */
    public long getObjectID() {
		return objectRecord.getObjectID();
	}

    /**
    * Returns this thumbnail's object.
    *
    * @return The object for this thumbnail.
    */
    public CcObjectRecord getObjectRecord() {
		return this.objectRecord;
	}

    /**
    * Returns a String representation of this thumbnail.
    *
    * @return A String in the format: "Object {i}", where {i} signifies
    *          the value of this thumbnail's object ID.
    */
    public String toString() {
		return "Object " + objectRecord.getObjectID() + "";
	}

	/**
	* An overridden method that watches for the "view all data" popup menu command.
	*
	* @param e  An ActionEvent.
	*/
	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();

		debugOut("Received command: " + command);

		// Cast to the edit component, so this thumbnail only works inside a
		// CcObjectMediaMappingEditComponent controller.
		if (command.equals(COMMAND_VIEW_ALL_DATA)) {

			( (CcObjectMediaMappingEditComponent)controller ).showThumbnailDetails(this);
		}
	}

	public void mousePressed(MouseEvent me) {

		// Ignores events sent from child labels, so only a press on the panel itself opens the
		// menu or selects.
		if (me.getComponent() != this) return;

		// A right button press opens the context menu and is not passed to the superclass, so it
		// does not change the selection.
		if ( (me.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {

			JPopupMenu popup = getContextMenu();
			if (popup != null) popup.show(me.getComponent(), me.getX(), me.getY());
		}
		else super.mousePressed(me);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {

		isRightClicked = true;
		drawSelected();
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {

		isRightClicked = false;
		drawSelected();
	}

	public void popupMenuCanceled(PopupMenuEvent pme) {

		isRightClicked = false;
		drawSelected();
	}

	/**
	* Returns whether this thumbnail is currently selected.
	*
	* @return Whether this thumbnail is currently selected.
	*/
	public boolean isSelected() {

		return this.isSelected;
	}

	/**
	* Sets whether this thumbnail is currently selected and whether it is currently anchored.
	*
	* @param isSelected  Whether it is selected.
	* @param isAnchored Whether it is anchored.
	*/
	public void select(boolean isSelected, boolean isAnchored) {

		this.isSelected = isSelected;
		this.isAnchor = isAnchored;
		drawSelected();
	}

	/**
	* Returns this thumbnail's ManyToManyMap-derived object.
	*
	* @return The object for this thumbnail.
	*/
	public Object getMapObject() {
		return getObjectRecord();
	}

	/**
	* Compares the argument object and this thumbnail's object for equality.
	*
	* @param obj  Any Object.
	* @return True if the objects are equal.
	*/
	public boolean mapObjectEquals(Object obj) {
		return objectRecord.equals(obj);
	}

	protected JPopupMenu getContextMenu() {

		JPopupMenu popup = new JPopupMenu();
		// Registered so the right-click border is shown while the menu is open and cleared when it
		// closes or is canceled.
		popup.addPopupMenuListener(this);

		popup.add(( (CcObjectMediaMappingEditComponent)controller )
			.getServerNode().getAdminAccount().createPermittedServerMenuItem("View all data",
				COMMAND_VIEW_ALL_DATA, this));

		return popup;
	}

	protected void addFieldValueLabels() {

		this.removeAll();
		fieldValueLabels.clear();

		FieldValue[] values = objectRecord.getFieldValues();
		boolean noData = true;

		// Any field with a non-empty value counts as data. An empty values array also leads to the
		// single "no data" label.
		for (int i = 0; i < values.length; i++) {
			if (values[i].value != null && values[i].value.length() > 0) {
				noData = false;
				break;
			}
		}

		// A sample label's preferred height sets the row height; the "no data" label is twice as
		// tall.
		int labelHeight = new JLabel("BLAH").getPreferredSize().height;

		if (noData) {

			JLabel label = new JLabel("No data for object " + objectRecord.getObjectID() + ".");
			label.setFont(UNSELECTED_FONT);
			label.setSize(label.getPreferredSize().width, labelHeight * 2);
			label.setBorder(new EmptyBorder(2, 2, 2, 2));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setVerticalAlignment(SwingConstants.CENTER);

			this.add(label);
			fieldValueLabels.add(label);

			return;
		}

		for (int i = 0; i < values.length; i++) {

			FieldValue value = values[i];
			JLabel label = new JLabel(value.value);

			// Only the outer labels get top or bottom padding; with a single field, only the top
			// padding is applied.
			if (i == 0) {
				label.setBorder(new EmptyBorder(2, 2, 0, 2));
			}
			else if (i == values.length - 1) {
				label.setBorder(new EmptyBorder(0, 2, 2, 2));
			}
			else {
				label.setBorder(new EmptyBorder(0, 2, 0, 2));
			}
			label.setFont(UNSELECTED_FONT);
			label.setSize(label.getPreferredSize().width, labelHeight);

			this.add(label);
			fieldValueLabels.add(label);
		}
	}

	protected void adjustLabelFontsAndColors() {

		Font f = isSelected ? SELECTED_FONT : UNSELECTED_FONT;
		// Anchoring changes the text colour only when the thumbnail is selected; unselected text
		// is always black.
		Color c = isSelected ? isAnchor ? ANCHOR_TEXT_COLOR : SELECTED_TEXT_COLOR : UNSELECTED_TEXT_COLOR;
		JLabel label;

		for (int i = 0; i < fieldValueLabels.size(); i++) {

			label = (JLabel)fieldValueLabels.get(i);
			label.setFont(f);
			label.setForeground(c);
		}
	}

    protected void drawSelected() {

	    // The right-click state takes priority, and only the border is changed, so the background
	    // and opacity stay as the selection left them.
	    if (isRightClicked) {
			this.setBorder(RIGHT_CLICK_BORDER);
	    }
	    else if (isSelected) {
			if (isAnchor) {
		    	this.setBorder(ANCHOR_BORDER);
		    	this.setBackground(ANCHOR_BKG_COLOR);
		    	this.setOpaque(true);
			}
			else {
		    	this.setBorder(SELECTED_BORDER);
		    	this.setBackground(SELECTED_BKG_COLOR);
		    	this.setOpaque(true);
			}
	    }
	    else {
			this.setBorder(UNSELECTED_BORDER);
		    this.setOpaque(false);
	    }

		adjustLabelFontsAndColors();
	    this.repaint();
	}
}
