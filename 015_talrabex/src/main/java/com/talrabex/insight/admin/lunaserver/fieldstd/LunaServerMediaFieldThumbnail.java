/*
 * Draws one media field as a labelled box on a many-to-many map, showing its display name and
 * switching between unselected, selected and anchor looks. select stores the two flags and
 * drawSelected turns them into border, background, text color and font; the anchor look applies
 * only while the box is also selected. The map object is the media field itself, and
 * mapObjectEquals uses that field's full record comparison.
 */
package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.manytomanymap.ManyToManyMapController;
import com.talrabex.insight.admin.manytomanymap.MappedThumbnail;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class LunaServerMediaFieldThumbnail extends MappedThumbnail
{

  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }


  public static void debugOut(String s, int level)
  {
    Debug.debugOut("LunaServerMediaFieldThumbnail: " + s, level);
  }


  /** border for unselected nodes */
  public static final Border UNSELECTED_BORDER = new MatteBorder(0, 0, 1, 0, Color.gray);

  /** text color for unselected nodes */
  public static final Color UNSELECTED_TEXT_COLOR = Color.black;

  /** font for unselected nodes */
  public static Font UNSELECTED_FONT = null; 

   /** border for selected nodes */
  public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(Color.white, 1);

  /** background color for selected nodes */
  public static final Color SELECTED_BKG_COLOR = Color.blue;

  /** text color for selected nodes */
  public static final Color SELECTED_TEXT_COLOR = Color.white;

  /** font for selected nodes */
  public static Font SELECTED_FONT = null; 

  /** border for anchor nodes */
  public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);

  /** background color for anchor nodes */
  public static final Color ANCHOR_BKG_COLOR = Color.red;

  /** text color for anchor nodes */
  public static final Color ANCHOR_TEXT_COLOR = Color.white;

  protected LunaServerMediaField standardField;
  protected JLabel nameLabel = null;
  
  
  /**
   * Both flags are read only by drawSelected; select sets them together.
   */
  protected boolean isSelected = false;

  /** Is this the anchor node? */
  protected boolean isAnchor = false;

	
  public LunaServerMediaFieldThumbnail(
	ManyToManyMapController mapController,
	LunaServerMediaField standardField)
  {
	super(mapController);
	this.standardField = standardField;
	setLayout(new BorderLayout(0,0));
	nameLabel = new JLabel(standardField.getDisplayName());
	nameLabel.setBorder(new EmptyBorder(2,2,2,2));
	// The fonts are static and start null, so the first thumbnail built derives them from its
	// label's default font and every later thumbnail reuses them.
	if(UNSELECTED_FONT == null) {
	  UNSELECTED_FONT = nameLabel.getFont().deriveFont(Font.PLAIN);
	}
	// Derived from UNSELECTED_FONT, so this check must follow the one above.
	if(SELECTED_FONT == null) {
	  SELECTED_FONT = UNSELECTED_FONT.deriveFont(Font.BOLD);
	}
	add(nameLabel, BorderLayout.CENTER);
	// Sizes the box after the label is added so the preferred size includes the text and its
	// 2-pixel padding.
	setSize(getPreferredSize());
	// Runs last because it sets the label's color and font, so the label must already exist.
	drawSelected();
  }
  
  
  public boolean isSelected() { return isSelected; }


  public void select(boolean select, boolean selectAsAnchor)
  {
	isSelected = select; isAnchor = selectAsAnchor; 
	drawSelected();
  }


  public Object getMapObject() { return standardField; }
  
  
  public boolean mapObjectEquals(Object obj) { return standardField.equals(obj); }


  /** Draws the selected status of this button on the UI */
  protected void drawSelected()
  {
	if(isSelected) {
	  if(isAnchor) {
		setBorder(ANCHOR_BORDER);
		setBackground(ANCHOR_BKG_COLOR); 
		nameLabel.setForeground(ANCHOR_TEXT_COLOR);
		setOpaque(true);
	  } else {
		setBorder(SELECTED_BORDER);
		setBackground(SELECTED_BKG_COLOR); 
 		nameLabel.setForeground(SELECTED_TEXT_COLOR);
		setOpaque(true);
	  }
	  nameLabel.setFont(SELECTED_FONT);
	} else {
	  // MatteBorder insets run top, left, bottom, right, so this draws only a one-pixel gray line
	  // under the label.
	  setBorder(UNSELECTED_BORDER);
 	  nameLabel.setForeground(UNSELECTED_TEXT_COLOR);
	  nameLabel.setFont(UNSELECTED_FONT);
	  // Not opaque, so the unselected box shows whatever is behind it and the background color
	  // left from a selected state is not painted.
	  setOpaque(false);
	}
	repaint();
  }


}
