/*
 * Defines a dark look for the Swing Metal look and feel. Public static colors, fonts and borders
 * are read directly by other code, while the overridden DefaultMetalTheme getters supply the
 * theme's palette and fonts. The constructor writes many UIManager defaults, including the nested
 * icons and the internal frame border defined here. The nested title-button icons pick a color
 * from their button's ButtonModel: pressed-and-armed, rollover or passive. They draw a one-pixel
 * frame only when the state is not passive, then paint a small glyph in the same color.
 */
package com.talrabex.insight.inscribe.medemetal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Only the getters overridden below change the theme; every other palette or font value still
 * comes from DefaultMetalTheme.
 */
public class MedeMetalTheme extends DefaultMetalTheme
{
	public static Color MEDE_WINDOW_BACKGROUND = new Color(103,103,103);
	/**
	 * An alpha of 100 out of 255 makes this gray partly transparent; the constructor publishes it
	 * as InsightInternalWindow.inactive.
	 */
	public static Color MEDE_WINDOW_INACTIVE = new Color( 62, 62, 62, 100 );

	public static Color INSIGHT_CONTROL_BACKGROUND = new Color(62,62,62);
	public static Color MEDE_SPLASH_BACKGROUND = new Color(246,245,241);
	public static Color MEDE_WORKSPACE_BACKGROUND  = Color.black;
	public static Color TEXT_COLOR                 = Color.white;

	/**
	 * Used for pressed buttons, focus borders, menu accelerators and the selected tab foreground;
	 * the constructor repeats the same RGB literally for Button.pressed and Button.select, so
	 * reassigning this field alone does not change those two keys.
	 */
	public static Color HIGHLIGHT_COLOR = new Color(255,188,55);
	public static Color PASSIVE_BUTTON_COLOR    = new Color(156,156,156);
	public static Color ROLLOVER_BUTTON_COLOR   = Color.white;
	public static Color TABBED_PANE_BACKGROUND  = new Color(49,49,49);

	public static Color EDITOR_VIEW_OUTER_COLOR = new Color(72,72,72);
	public static Color EDITOR_VIEW_INNER_COLOR = new Color(144,144,144);

	public static Font BUTTON_FONT = new Font("Dialog", Font.BOLD, 12);
	public static Font TEXT_FONT   = new Font("Dialog", Font.BOLD, 12);
	public static Font SMALL_DROP_DOWN_BUTTON_FONT = new Font("Dialog", Font.BOLD, 10);

	public static Font THUMBNAIL_ITEM_FONT = new Font("Arial", Font.BOLD, 10);

	/**
	 * Two one-pixel lines, dark outside and light inside, so the border takes 2 pixels on every
	 * side.
	 */
	public static Border DATA_EDITOR_VIEW_BORDER = BorderFactory.createCompoundBorder (
		 BorderFactory.createLineBorder(EDITOR_VIEW_OUTER_COLOR,1),
		 BorderFactory.createLineBorder(EDITOR_VIEW_INNER_COLOR,1) );


	//Text Fields, Text Areas, Combo Boxes:

	public static Color LOGON_TEXT_FIELD_FG = Color.black;
	public static Color LOGON_TEXT_FIELD_BG = new Color(192,192,192);
	public static Color LOGON_TEXT_FIELD_HIGHLIGHT = new Color(216,216,216);
	public static Color LOGON_TEXT_FIELD_SHADOW = new Color(148,148,148);
	/**
	 * The lowered bevel takes 2 pixels per side and the empty border adds 2 more, so text sits 4
	 * pixels from the edge.
	 */
	public static Border LOGON_TEXT_FIELD_BORDER = BorderFactory.createCompoundBorder(
		new BevelBorder( BevelBorder.LOWERED, LOGON_TEXT_FIELD_HIGHLIGHT, LOGON_TEXT_FIELD_SHADOW),
		BorderFactory.createEmptyBorder(2,2,2,2) );

	public static Color TEXT_FIELD_BACKGROUND       = Color.black;
	/**
	 * These fields are public and not final, but aliases like this one and the borders built from
	 * colors are fixed when the class initializes; reassigning TEXT_COLOR later does not update
	 * them.
	 */
	public static Color TEXT_FIELD_FOREGROUND       = TEXT_COLOR;
	public static Font  TEXT_FIELD_FONT             = TEXT_FONT;
	/**
	 * No vertical padding, so the insets are 1 pixel top and bottom and 3 pixels left and right.
	 */
	public static Border TEXT_FIELD_BORDER          = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(Color.white,1),
		BorderFactory.createEmptyBorder(0,2,0,2) );

	public static Color TEXT_AREA_BACKGROUND  = Color.black;
	public static Color TEXT_AREA_FOREGROUND  = TEXT_COLOR;
	public static Font TEXT_AREA_FONT         = TEXT_FONT;
	public static Border TEXT_AREA_BORDER     = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(TEXT_COLOR,1),BorderFactory.createEmptyBorder(2,2,2,2) );
	/**
	 * Same geometry as TEXT_AREA_BORDER (3 pixels per side), so swapping between the two on focus
	 * changes only the line color and does not shift the text.
	 */
	public static Border TEXT_AREA_FOCUS_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(HIGHLIGHT_COLOR,1),BorderFactory.createEmptyBorder(2,2,2,2) );


	//Drop Downs:


	public static Border DROP_DOWN_BORDER       = BorderFactory.createLineBorder(Color.white,1);
	/**
	 * Same one-pixel width as DROP_DOWN_BORDER, so a focus swap keeps the layout unchanged.
	 */
	public static Border DROP_DOWN_FOCUS_BORDER = BorderFactory.createLineBorder(HIGHLIGHT_COLOR,1);


	//Buttons...:

	public static Color CHECK_BOX_FOREGROUND = Color.white;
	public static Border CHECK_BOX_BORDER    = BorderFactory.createLineBorder(Color.black, 2);

	public static Color ROLLOVER_BUTTON_FG = Color.white;
	public static Color ROLLOVER_BUTTON_BG = Color.black;
	public static Border ROLLOVER_BUTTON_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(Color.white,1), BorderFactory.createEmptyBorder(0,2,0,2));

	public static Color ROLLOVER_BUTTON_ROLLOVER_FG = Color.black;
	public static Color ROLLOVER_BUTTON_ROLLOVER_BG = Color.white;
	/**
	 * The rollover state shares the normal Border instance; only the foreground and background
	 * differ between these two states.
	 */
	public static Border ROLLOVER_BUTTON_ROLLOVER_BORDER = ROLLOVER_BUTTON_BORDER;

	public static Color ROLLOVER_BUTTON_PRESSED_FG = Color.black;
	public static Color ROLLOVER_BUTTON_PRESSED_BG = HIGHLIGHT_COLOR;
	/**
	 * Keeps the 1 plus 2 pixel horizontal insets of the other states, so button text does not move
	 * when pressed.
	 */
	public static Border ROLLOVER_BUTTON_PRESSED_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(HIGHLIGHT_COLOR,1), BorderFactory.createEmptyBorder(0,2,0,2));

	/**
	 * Read once, when the class initializes, from whatever defaults UIManager holds at that
	 * moment. The value therefore depends on the look and feel installed then, and
	 * UIManager.getColor yields null if the key is absent or not a Color.
	 */
	public static Color ROLLOVER_BUTTON_DISABLED_FG = UIManager.getColor("Button.disabledText");

	public static Color ROLLOVER_BUTTON_DISABLED_BG = Color.black;
	/**
	 * Built from ROLLOVER_BUTTON_DISABLED_FG at class initialization, so it carries the same
	 * dependency on the look and feel installed at first load.
	 */
	public static Border ROLLOVER_BUTTON_DISABLED_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(ROLLOVER_BUTTON_DISABLED_FG,1), BorderFactory.createEmptyBorder(0,2,0,2));


	/**
	 * Copied into ScrollBar.unitIncrement by the constructor; changing it after a theme is built
	 * does not reach UIManager.
	 */
	public static int UNIT_INCREMENT = 10; // scrollbar increment amount


	public static void debugOut(String outStr)
	{
		// Writes to standard output with the class name as prefix, for example "MedeMetalTheme:
		// loaded".
		System.out.println("MedeMetalTheme: " + outStr);
	}

	/**
	 * Both primary1 and primary2 are black; primary1 is also returned as the control dark shadow
	 * below.
	 */
	private final ColorUIResource primary1 = new ColorUIResource(0, 0, 0);
	private final ColorUIResource primary2 = new ColorUIResource(0, 0, 0);
	private final ColorUIResource primary3 = new ColorUIResource(100, 100, 100);

	private final ColorUIResource primaryHighlight = new ColorUIResource(102, 102, 102);

	private final ColorUIResource secondary1 = new ColorUIResource(102, 102, 102);
	private final ColorUIResource secondary2 = new ColorUIResource(204, 204, 204);
	/**
	 * ColorUIResource built from a Color takes that color's RGB value when the instance is
	 * created, so later reassignment of MEDE_WINDOW_BACKGROUND leaves this field unchanged.
	 */
	private final ColorUIResource secondary3 = new ColorUIResource(MEDE_WINDOW_BACKGROUND);

	private final ColorUIResource controlHighlight = new ColorUIResource(102, 102, 102);

	/**
	 * Bold Dialog 12; the control, menu and window title getters all return this one font.
	 */
	private final FontUIResource controlFont = new FontUIResource("Dialog", Font.BOLD,  12);
	private final FontUIResource systemFont  = new FontUIResource("Dialog", Font.PLAIN, 12);
	private final FontUIResource windowTitleFont   = new FontUIResource("SansSerif", Font.BOLD,  12);
	private final FontUIResource userFont    = new FontUIResource("SansSerif", Font.PLAIN, 12);
	private final FontUIResource smallFont   = new FontUIResource("Dialog", Font.PLAIN, 10);

	protected static final int HALF_SIZE = 4;

	/**
	 * SIZE is 4 + 4 + 1 = 9, so the tree icons are 9 by 9 with their center at offset 4.
	 */
	protected static final int SIZE = HALF_SIZE + HALF_SIZE + 1;

	public FontUIResource getControlTextFont()  { return controlFont; }

	public FontUIResource getSystemTextFont()   {	return systemFont; }

	public FontUIResource getUserTextFont()	    { return userFont; }

	public FontUIResource getMenuTextFont()     { return controlFont; }

	public FontUIResource getWindowTitleFont()  { return controlFont; }

	public FontUIResource getSubTextFont()      { return smallFont; }

	protected ColorUIResource getPrimary1() { return primary1; }

	protected ColorUIResource getPrimary2() { return primary2; }

	protected ColorUIResource getPrimary3() { return primary3; }

	public ColorUIResource getPrimaryControlHighlight() { return primaryHighlight; }

	protected ColorUIResource getSecondary1() { return secondary1; }

	protected ColorUIResource getSecondary2() { return secondary2; }

	protected ColorUIResource getSecondary3() { return secondary3; }

	/**
	 * Black, by way of primary1.
	 */
	public ColorUIResource getControlDarkShadow() { return getPrimary1(); }

	/**
	 * Returns secondary3, the 103 gray window background, rather than a lighter tint.
	 */
	public ColorUIResource getControlHighlight()  { return getSecondary3();   }

	public ColorUIResource getControlInfo()  { return getWhite(); }

	public ColorUIResource getFocusColor()   { return getBlack(); }

	public ColorUIResource getTextHighlightColor() { return getPrimaryControlHighlight(); }

	public ColorUIResource getHighlightedTextColor() { return getWhite(); }

	public ColorUIResource getMenuSelectedBackground() { return getBlack(); }

	public ColorUIResource getMenuSelectedForeground() { return getWhite(); }

	public ColorUIResource getAcceleratorForeground() { return getBlack(); }

	public ColorUIResource getAcceleratorSelectedForeground() { return getWhite(); }

	/**
	 * Each construction rewrites every key below. Values stored with UIManager.put outrank the
	 * look and feel's own defaults, and components read them when their UI delegate is installed.
	 * Components created before the theme is built keep their old values until their UI is
	 * updated.
	 */
	public MedeMetalTheme()
	{
		UIManager.put("Desktop.background", new ColorUIResource(MEDE_WORKSPACE_BACKGROUND));

		UIManager.put("Button.select", SystemColor.control);
		UIManager.put("Button.pressed", new ColorUIResource(255,188,55));
		UIManager.put("Button.select", new ColorUIResource(255,188,55));
		UIManager.put("Table.focusCellForeground", getWhite());


		UIManager.put("ScrollBar.background", new ColorUIResource(0,0,0));
		UIManager.put("ScrollBar.highlight", new ColorUIResource(100,100,100));
		UIManager.put("ScrollBar.shadow", new ColorUIResource(100,100,100));
		UIManager.put("ScrollBar.darkShadow", new ColorUIResource(0,0,0));

		UIManager.put("ScrollBar.thumb", new ColorUIResource(80,80,80));
		UIManager.put("ScrollBar.thumbShadow", new ColorUIResource(50,50,50));
		UIManager.put("ScrollBar.thumbHighlight", new ColorUIResource(110,110,110) );

		// ScrollBar.unitIncrement is stored as an Integer object, as UIManager values must be
		// objects.
		UIManager.put("ScrollBar.unitIncrement",  new Integer(UNIT_INCREMENT) );


		UIManager.put("Menu.foreground", new ColorUIResource(TEXT_COLOR));

		UIManager.put("MenuItem.foreground", new ColorUIResource(TEXT_COLOR));
		UIManager.put("MenuItem.acceleratorForeground", new ColorUIResource(HIGHLIGHT_COLOR));


		UIManager.put("CheckBoxMenuItem.checkIcon", new MedeMetalCheckBoxMenuItemIcon());

		UIManager.put("CheckBoxMenuItem.foreground", new ColorUIResource(TEXT_COLOR));
		UIManager.put("CheckBoxMenuItem.acceleratorForeground", new ColorUIResource(HIGHLIGHT_COLOR));


		UIManager.put("TabbedPane.background", new ColorUIResource(TABBED_PANE_BACKGROUND));
		// Keys with the MedeMetal prefix are not read by standard Swing delegates; only code that
		// asks for these exact keys sees them.
		UIManager.put("MedeMetal.TabbedPane.selectedTabForeground",  new ColorUIResource(HIGHLIGHT_COLOR) );


		UIManager.put("MedeMetal.CheckBox.bordercolor", Color.black);

		UIManager.put("CheckBox.icon", new  MedeMetalCheckBoxIcon() );

		// LookAndFeel.makeIcon defers loading until the icon is first requested, and resolves the
		// path against getClass(). For a subclass in another package, the icons directory is
		// looked up beside that subclass.
		UIManager.put("OptionPane.errorIcon",       LookAndFeel.makeIcon(getClass(), "icons/Error.gif"));
		UIManager.put("OptionPane.informationIcon", LookAndFeel.makeIcon(getClass(), "icons/Inform.gif"));
		UIManager.put("OptionPane.warningIcon",     LookAndFeel.makeIcon(getClass(), "icons/Warn.gif"));
		UIManager.put("OptionPane.questionIcon",    LookAndFeel.makeIcon(getClass(), "icons/Question.gif"));

		// Both tree icons are 9 by 9: a boxed minus for expanded nodes and a boxed plus for
		// collapsed ones.
		UIManager.put("Tree.expandedIcon", ExpandedIcon.createExpandedIcon());
  		UIManager.put("Tree.collapsedIcon", CollapsedIcon.createCollapsedIcon());
		UIManager.put("Tree.fontbold", new Font("arial", Font.BOLD, 12));
		UIManager.put("Tree.font", new Font("arial", Font.PLAIN, 12));

		UIManager.put("Separator.background", new Color(146,146,146));
		UIManager.put("Separator.foreground", new Color(72,72,72));

		UIManager.put("MedeMetalComboBox.popupBorder",
			BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.white),
			BorderFactory.createEmptyBorder(2,2,2,2)));


		UIManager.put("ComboBox.selectionBackground", MEDE_WINDOW_BACKGROUND);
		UIManager.put("ComboBox.selectionForeground", TEXT_COLOR);

		UIManager.put("Tree.textForeground", Color.black);
		UIManager.put("Tree.selectionBackground", new Color(88,88,88));
		UIManager.put("Tree.selectionForeground", Color.white);

		UIManager.put("MedeTree.verticalNodeAlignment", new Integer(1));


		// Wrapped as a UIResource, so a look and feel change may replace it on frames that did not
		// set their own border.
		UIManager.put("InternalFrame.border", new InternalFrameBorder());

		UIManager.put("InsightInternalWindow.background", INSIGHT_CONTROL_BACKGROUND);
		UIManager.put("InsightInternalWindow.inactive", MEDE_WINDOW_INACTIVE);

		// Each title-button icon is built 16 wide by 14 high; the centering arithmetic inside each
		// icon class works from these sizes.
		UIManager.put("InsightInternalWindow.closeIcon", new InternalFrameCloseIcon(16,14) );

		UIManager.put("InsightInternalWindow.minimizeIcon", new InternalFrameMinimizeIcon(16,14));
		UIManager.put("InsightInternalWindow.maximizeIcon", new InternalFrameMaximizeIcon(16,14));

		UIManager.put("InsightInternalWindow.unmaximizeIcon", new InternalFrameUnmaximizeIcon(16,14));
		UIManager.put("InsightInternalWindow.helpIcon", new InternalFrameHelpIcon(16,14));


		UIManager.put("ToolTip.foreground", Color.white);
	}



	/**
	 * Paints a boxed minus sign of SIZE by SIZE pixels at the given origin.
	 */
	public static class ExpandedIcon
		implements Icon, Serializable
	{

		public static Icon createExpandedIcon()
		{
			return new ExpandedIcon();
		}

		public void paintIcon (Component c, Graphics g, int x, int y)
		{
			Color bg = c.getBackground();

			  // Paint icon
			g.setColor(Color.lightGray);
			// fillRect covers 8 by 8 pixels, while drawRect with the same size outlines x through
			// x+8, so the outline spans 9 pixels to match SIZE.
			g.fillRect(x, y, HALF_SIZE+HALF_SIZE, HALF_SIZE+HALF_SIZE);
			g.setColor(Color.gray);
			g.drawRect(x, y, HALF_SIZE+HALF_SIZE, HALF_SIZE+HALF_SIZE);
			g.setColor(Color.black);
			int mid = y + HALF_SIZE;
			// Horizontal bar from x+2 to x+6 on row y+4, leaving a 2-pixel gap inside the outline
			// on each side.
			g.drawLine(x+2,  mid,  x+SIZE-3,  mid);

		}

		public int getIconWidth() {	return SIZE;  }

		public int getIconHeight() { return SIZE; }

	}




	/**
	 * Reuses the minus box from its parent and adds a vertical stroke, turning it into a plus.
	 */
	public static class CollapsedIcon extends ExpandedIcon
	{

		public static Icon createCollapsedIcon() {
			return new CollapsedIcon();
		}

		public void paintIcon (Component c, Graphics g, int x, int y)
		{
			super.paintIcon(c, g, x, y);
			// Draw the cross bar of the plus sign
			int mid = x + HALF_SIZE;
			// Runs from y+2 to y+6 in column x+4, crossing the bar at (x+4, y+4); it is drawn in
			// black because the parent's last setColor is still in effect.
			g.drawLine(mid, y+2,  mid, y+SIZE-3);
		}
	}




	/**
	 * Repaints the whole box itself instead of calling the parent, then adds an arrowhead to the
	 * shaft.
	 */
	public static class RightArrowIcon extends ExpandedIcon
	{

		public static Icon createIcon() {
			return new RightArrowIcon();
		}

		public void paintIcon (Component c, Graphics g, int x, int y)
		{
			Color bg = c.getBackground();

			  // Paint icon
			g.setColor(Color.lightGray);
			g.fillRect(x, y, HALF_SIZE+HALF_SIZE, HALF_SIZE+HALF_SIZE);
			g.setColor(Color.gray);
			g.drawRect(x, y, HALF_SIZE+HALF_SIZE, HALF_SIZE+HALF_SIZE);
			g.setColor(Color.black);
			int mid = y + HALF_SIZE;
			g.drawLine(x+2,  mid,  x+SIZE-3,  mid);

			 // Draw the arrow head
			g.drawLine(x + HALF_SIZE, y+2,  x+SIZE-3, mid );
			// Together with the line above, two diagonals start at (x+4, y+2) and (x+4, y+6) and
			// meet at (x+6, y+4), the right end of the shaft.
			g.drawLine(x + HALF_SIZE, y+SIZE-3, x+SIZE-3, mid );
		}
	}



  	/**
  	 * Draws three nested one-pixel rings around an internal frame, with lighter colors when the
  	 * frame is selected.
  	 */
  	public static class InternalFrameBorder extends AbstractBorder
		implements UIResource
  	{

		/**
		 * Three pixels on every side, one for each ring drawn in paintBorder.
		 */
		private static final Insets insets = new Insets(3, 3, 3, 3);
		private static final int corner = 14;

		private static final Color highlightColor = new Color(220, 220, 230);
		private static final Color backgroundColor = new Color(170, 170, 180);
		private static final Color shadowColor = new Color(120, 120, 130);
		private static final Color darkShadowColor = new Color(70, 70, 80);


		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
		{
			Color compositeHighlightColor;
			Color compositeShadowColor;
			Color compositeOuterShadowColor;

			// A component that is not a JInternalFrame is painted with the darker, unselected
			// colors.
			if (c instanceof JInternalFrame && ((JInternalFrame)c).isSelected())
			{
				compositeHighlightColor   = backgroundColor;
				compositeShadowColor      = highlightColor;
				compositeOuterShadowColor = shadowColor;
			}
			else
			{
				compositeHighlightColor   = shadowColor;
				compositeShadowColor      = backgroundColor;
				compositeOuterShadowColor = darkShadowColor;
			}

			 // Outer shadow box
			g.setColor(compositeHighlightColor);
			// Covers x from 1 to w-2 and y from 1 to h-2, the middle ring.
			g.drawRect(1, 1, w-3, h-3);
			 // Outer perimeter
			g.setColor(compositeShadowColor);
			// The top and left outer edges, plus the bottom and right sides of the innermost ring.
			g.drawLine(0, 0, w-1, 0);
			g.drawLine(0, 0, 0, h-1);
			g.drawLine(2, h-3, w-3, h-3);
			g.drawLine(w-3, 2, w-3, h-3);
			 // Inner shadow
			g.setColor(compositeOuterShadowColor);
			// The innermost ring's top and left sides, plus the outer bottom and right edges,
			// drawn last and so on top of earlier strokes.
			g.drawLine(2, 2, w-3, 2 );
			g.drawLine(2, 2, 2, h-3);
			g.drawLine(1, h-1, w-1, h-1);
			g.drawLine(w-1, 0, w-1, h-1);
		}



		public Insets getBorderInsets(Component c) { return insets; }
  	}



	/**
	* An icon for an internal frame close button.
	*/

	public static class InternalFrameCloseIcon
		implements Icon, UIResource, Serializable
	{
		int    iconWidth  = 16;
		int    iconHeight = 16;

		public InternalFrameCloseIcon(int width, int height)
		{
			iconWidth  = width;
			iconHeight = height;
		}

		/**
		 * Paints an X glyph, with a frame around it only when the button is rolled over or
		 * pressed.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The component must be a JButton; any other component throws ClassCastException here.
			ButtonModel model = ((JButton) c).getModel();
			// Shifts the origin so every coordinate below is relative to the icon's top-left
			// corner.
			g.translate(x, y);

			Color passiveBGColor    = MedeMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverBGColor   = MedeMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedBGColor    = MedeMetalTheme.HIGHLIGHT_COLOR;

			Rectangle background    = new Rectangle(0,0,getIconWidth(),getIconHeight());
			Rectangle glyphRect = new Rectangle(0, 0, 8, 7);

			// For the 16 by 14 icon, the 8 by 7 glyph lands at x = (16 - 8) / 2 = 4 and y = (14 -
			// 7) / 2 = 3.
			glyphRect.x = (background.width - glyphRect.width) / 2;
			glyphRect.y = (background.height - glyphRect.height) / 2 ;

			boolean bgFilled = true;

			// Armed is false once the mouse leaves a pressed button, so dragging off it falls back
			// to the rollover or passive color.
			if(model.isPressed() && model.isArmed() )
			{
				g.setColor(pressedBGColor);
			}
			else if(model.isRollover() )
			{
				g.setColor(rolloverBGColor);
			}
			else
			{
				// In the passive state the glyph is drawn in gray and no frame is drawn.
				g.setColor(passiveBGColor);
				bgFilled = false;
			}

			if(bgFilled)
			{
				// Four one-pixel strips trace the icon's outer edge in the state color.
				g.fillRect(background.x,background.y, background.width,1); //TOP Border
				g.fillRect(background.x,background.y, 1,background.height); // Left Border
				g.fillRect(background.x,background.y+background.height-1, background.width,1); //Bottom Border
				g.fillRect(background.x+background.width-1,background.y, 1,background.height); //Right Border
			}

			int x1 = glyphRect.x;
			int y1 = glyphRect.y;
			int x2 = glyphRect.x + glyphRect.width - 2;
			int y2 = glyphRect.y;

			// Each of the 7 rows paints two 2-pixel dashes moving toward each other. In the 16 by
			// 14 case, row 0 covers x 4 to 5 and 10 to 11, and row 3 puts both at x 7 to 8,
			// forming the X.
			for (int i = 0; i < glyphRect.height; i++)
			{
				g.fillRect(x1, y1, 2, 1);
				g.fillRect(x2, y2, 2, 1);
				x1++; y1++;
				x2--; y2++;
			}

			// Restores the caller's origin; without it, later painting with this Graphics would be
			// offset by x and y.
			g.translate(-x, -y);
		}

		public int getIconWidth()   { return iconWidth;  }

		public int getIconHeight()  { return iconHeight; }
	}

	/**
	 * Paints two overlapping window outlines: one to the upper right and one, in front, to the
	 * lower left.
	 */
	public static class InternalFrameUnmaximizeIcon
		implements Icon, UIResource, Serializable
	{

		protected int    iconWidth  = 16;
		protected int    iconHeight = 16;

		public InternalFrameUnmaximizeIcon(int width, int height) {

			iconWidth  = width;
			iconHeight = height;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			ButtonModel model = ((JButton) c).getModel();
			g.translate(x, y);

			Color passiveBGColor    = MedeMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverBGColor   = MedeMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedBGColor    = MedeMetalTheme.HIGHLIGHT_COLOR;

			Rectangle background    = new Rectangle(0,0,getIconWidth(),getIconHeight());
			Rectangle glyphRect = new Rectangle(0, 0, 8, 9);

			glyphRect.x = (background.width - glyphRect.width) / 2;
			// For a height of 14, (14 - 9) / 2 is 2 after integer division, so the glyph spans
			// rows 2 to 10.
			glyphRect.y = (background.height - glyphRect.height) / 2 ;

			boolean bgFilled = true;

			if(model.isPressed() && model.isArmed() )
			{
				g.setColor(pressedBGColor);
			}
			else if(model.isRollover() )
			{
				g.setColor(rolloverBGColor);
			}
			else
			{
				g.setColor(passiveBGColor);
				bgFilled = false;
			}

			if(bgFilled)
			{
				g.fillRect(background.x,background.y, background.width,1); //TOP Border
				g.fillRect(background.x,background.y, 1,background.height); // Left Border
				g.fillRect(background.x,background.y+background.height-1, background.width,1); //Bottom Border
				g.fillRect(background.x+background.width-1,background.y, 1,background.height); //Right Border
			}

			// The first two rectangles are the 2-pixel title bars of the back and front outlines.
			// The rest draw the front outline's sides and bottom, plus the back outline's visible
			// right side and stubs.
			g.fillRect(glyphRect.x+2, glyphRect.y + 0, 6, 2 );
			g.fillRect(glyphRect.x+0, glyphRect.y + 3, 6, 2 );
			g.fillRect(glyphRect.x+6, glyphRect.y+5, 2, 1 );
			g.fillRect(glyphRect.x+0, glyphRect.y+8, 6, 1 );
			g.fillRect(glyphRect.x+0, glyphRect.y+5, 1, 3 );
			g.fillRect(glyphRect.x+2, glyphRect.y+2, 1, 1 );
			g.fillRect(glyphRect.x+5, glyphRect.y+5, 1, 3 );
			g.fillRect(glyphRect.x+7, glyphRect.y+2, 1, 3 );

			g.translate(-x, -y);
		}

		public int getIconWidth() { return iconWidth;   }

		public int getIconHeight() { return iconHeight; }
	}

	/**
	 * Paints a single square window outline whose top edge is 2 pixels thick, like a title bar.
	 */
	public static class InternalFrameMaximizeIcon implements Icon, UIResource, Serializable
	{

		protected int iconWidth  = 16;
		protected int iconHeight = 16;

		public InternalFrameMaximizeIcon(int width, int height) {

			iconWidth 	= width;
			iconHeight 	= height;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {

			ButtonModel model = ((JButton) c).getModel();
			g.translate(x, y);

			Color passiveBGColor    = MedeMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverBGColor   = MedeMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedBGColor    = MedeMetalTheme.HIGHLIGHT_COLOR;

			Rectangle background    = new Rectangle(0,0,getIconWidth(),getIconHeight());
			Rectangle glyphRect = new Rectangle(0, 0, 8, 8);

			glyphRect.x = (background.width - glyphRect.width) / 2;
			glyphRect.y = (background.height - glyphRect.height) / 2 ;

			boolean bgFilled = true;

			if(model.isPressed() && model.isArmed() )
			{
				g.setColor(pressedBGColor);
			}
			else if(model.isRollover() )
			{
				g.setColor(rolloverBGColor);
			}
			else
			{
				g.setColor(passiveBGColor);
				bgFilled = false;
			}

			if(bgFilled)
			{
				g.fillRect(background.x,background.y, background.width,1); //TOP Border
				g.fillRect(background.x,background.y, 1,background.height); // Left Border
				g.fillRect(background.x,background.y+background.height-1, background.width,1); //Bottom Border
				g.fillRect(background.x+background.width-1,background.y, 1,background.height); //Right Border
			}



			// The top edge is 2 rows high, while the left, bottom and right edges are 1 pixel
			// wide.
			g.fillRect(glyphRect.x, glyphRect.y, glyphRect.width,2 );
			g.fillRect(glyphRect.x, glyphRect.y, 1, glyphRect.height );
			g.fillRect(glyphRect.x, glyphRect.y+glyphRect.height-1, glyphRect.width,1 );
			g.fillRect(glyphRect.x+glyphRect.width-1, glyphRect.y, 1,glyphRect.height );

			g.translate(-x, -y);
		}
		public int getIconWidth()   { return iconWidth;  }

		public int getIconHeight()  { return iconHeight; }

	}

	/**
	 * Paints a short horizontal bar near the bottom of the icon.
	 */
	public static class InternalFrameMinimizeIcon
		implements Icon, UIResource, Serializable
	{
		int    iconWidth  = 16;
		int    iconHeight = 16;

		public InternalFrameMinimizeIcon(int width, int height) {

			iconWidth  = width;
			iconHeight = height;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {

			ButtonModel model = ((JButton) c).getModel();
			g.translate(x, y);

			Color passiveBGColor    = MedeMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverBGColor   = MedeMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedBGColor    = MedeMetalTheme.HIGHLIGHT_COLOR;

			Rectangle background    = new Rectangle(0,0,getIconWidth(),getIconHeight());
			// The bar width scales with the icon: 16 / 2 - 2 = 6 pixels wide and 2 high.
			Rectangle glyphRect = new Rectangle(0, 0, getIconWidth() / 2 - 2, 2);

			glyphRect.x = (background.width - glyphRect.width) / 2;
			// Anchored 5 pixels above the bottom rather than centered, so a 14-high icon puts the
			// bar on rows 9 and 10, with x = (16 - 6) / 2 = 5.
			glyphRect.y = background.height - 5;

			boolean bgFilled = true;

			if(model.isPressed() && model.isArmed() )
			{
				g.setColor(pressedBGColor);
			}
			else if(model.isRollover() )
			{
				g.setColor(rolloverBGColor);
			}
			else
			{
				g.setColor(passiveBGColor);
				bgFilled = false;
			}

			if(bgFilled)
			{
				g.fillRect(background.x,background.y, background.width,1); //TOP Border
				g.fillRect(background.x,background.y, 1,background.height); // Left Border
				g.fillRect(background.x,background.y+background.height-1, background.width,1); //Bottom Border
				g.fillRect(background.x+background.width-1,background.y, 1,background.height); //Right Border
			}

			g.fillRect(glyphRect.x, glyphRect.y, glyphRect.width, glyphRect.height);

			g.translate(-x, -y);
		}
		public int getIconWidth()   { return iconWidth;  }
		public int getIconHeight()  { return iconHeight; }
	}


	/**
	 * Same state coloring as the other title-button icons, with a glyph built from fixed
	 * rectangles.
	 */
	public static class InternalFrameHelpIcon implements Icon, UIResource, Serializable
	{
		int    iconWidth  = 16;
		int    iconHeight = 16;

		public InternalFrameHelpIcon(int width, int height) {
			iconWidth  = width;
			iconHeight = height;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			ButtonModel model = ((JButton) c).getModel();
			g.translate(x, y);

			Color passiveBGColor    = MedeMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverBGColor   = MedeMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedBGColor    = MedeMetalTheme.HIGHLIGHT_COLOR;

			Rectangle background = new Rectangle(0,0,getIconWidth(),getIconHeight());
			Rectangle glyphRect  = new Rectangle(0, 0, 8, 7);

			glyphRect.x = (background.width - glyphRect.width) / 2;
			glyphRect.y = (background.height - glyphRect.height) / 2 ;

			boolean bgFilled = true;

			if(model.isPressed() && model.isArmed() )
			{
				g.setColor(pressedBGColor);
			}
			else if(model.isRollover() )
			{
				g.setColor(rolloverBGColor);
			}
			else
			{
				g.setColor(passiveBGColor);
				bgFilled = false;
			}

			if(bgFilled)
			{
				g.fillRect(background.x,background.y, background.width,1); //TOP Border
				g.fillRect(background.x,background.y, 1,background.height); // Left Border
				g.fillRect(background.x,background.y+background.height-1, background.width,1); //Bottom Border
				g.fillRect(background.x+background.width-1,background.y, 1,background.height); //Right Border
			}


			// These rectangles use fixed offsets from the icon origin, spanning x 4 to 10 and y 2
			// to 11. That fits inside the 16 by 14 icon the constructor registers.
			g.fillRect(5,2,5,2);
			g.fillRect(4,3,2,2);
			g.fillRect(9,3,2,4);
			g.fillRect(8,6,2,2);
			g.fillRect(7,7,3,1);
			g.fillRect(6,8,3,1);
			g.fillRect(6,10,3,2);

			g.translate(-x, -y);
		}

		public int getIconWidth()   { return iconWidth;  }

		public int getIconHeight()  { return iconHeight; }
	}

}
