/*
 * Defines a Metal theme that swaps the default palette and fonts for dark grays, black and an
 * amber highlight, and registers many extra look-and-feel values. Public static colors, fonts and
 * borders are shared constants for the rest of the client. Several of them are built from others
 * when the class initializes, so each derived field keeps the value its source had at that moment.
 * The overridden getters feed DefaultMetalTheme's color and font lookups, and the constructor
 * writes a long list of UIManager defaults, including icons and a border built from the nested
 * classes. The nested classes paint small pixel glyphs: tree expand and collapse boxes, and
 * internal-frame title buttons whose color follows the button model's state.
 */
package com.talrabex.insight.client.medemetal;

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
 * MedeMetalTheme
 * <br>
 *
 * This the default metal theme extended to custom set the color temperature
 * for all of the metal design colors.
 */
public class MedeMetalTheme extends DefaultMetalTheme
{
	////////////////////////////////////////////////////////////////////////////
	/// Basic Colors
	////////////////////////////////////////////////////////////////////////////

	/**
	 * MEDE_WINDOW_BACKGROUND
	 * <br>
	 * The window background color
	 */
	public static Color MEDE_WINDOW_BACKGROUND = new Color(192,192,192);

	/**
	 * Alpha 100 out of 255 makes this partly transparent; the constructor stores it under
	 * InsightInternalWindow.inactive.
	 */
	public static Color MEDE_WINDOW_INACTIVE = new Color(62,62,62,100);

	/**
	 * Stored by the constructor under InsightInternalWindow.background.
	 */
	public static Color INSIGHT_CONTROL_BACKGROUND = new Color(62,62,62);

	/**
	 * MEDE_SPLASH_BACKGROUND
	 * <br>
	 * The splash screen background color
	 */
	public static Color MEDE_SPLASH_BACKGROUND = new Color(103,103,103);

	/**
	 * MEDE_WORKSPACE_BACKGROUND
	 * <br>
	 * The MEDE workspace background color
	 */
	public static Color MEDE_WORKSPACE_BACKGROUND = Color.black;

	/**
	 * TEXT_COLOR
	 * <br>
	 * The default text foreground color
	 */
	public static Color TEXT_COLOR = Color.black;

	/**
	 * HIGHLIGHT_COLOR
	 * <br>
	 * A color used to highlight menus and other components
	 */
	public static Color HIGHLIGHT_COLOR = new Color(255, 188, 55);

	/**
	 * Every internal-frame title icon reads these two fields on each paint: the passive gray for
	 * an idle glyph, and white for the glyph and its outline under the mouse. Because they are
	 * read at paint time, reassigning them changes later paints without recreating the icons.
	 */
	public static Color PASSIVE_BUTTON_COLOR = new Color(156,156,156);
	public static Color ROLLOVER_BUTTON_COLOR = Color.white;

	/**
	 * TABBED_PANE_BACKGROUND
	 * <br>
	 * The background of the tabbed panes
	 */
	public static Color TABBED_PANE_BACKGROUND = new Color(192,192,192);

	/**
	 * EDITOR_VIEW_OUTER_COLOR
	 * <br>
	 * The color of the outer border of the editor views
	 */
	public static Color EDITOR_VIEW_OUTER_COLOR = new Color(72,72,72);

	/**
	 * EDITOR_VIEW_INNER_COLOR
	 * <br>
	 * The color of the inner border of the editor views
	 */
	public static Color EDITOR_VIEW_INNER_COLOR = new Color(144,144,144);


	////////////////////////////////////////////////////////////////////////////
	/// Basic Fonts
	////////////////////////////////////////////////////////////////////////////

	/**
	 * BUTTON_FONT
	 * <br>
	 * The default button font
	 */
	public static Font BUTTON_FONT = new Font("Dialog", Font.BOLD, 12);

	/**
	 * TEXT_FONT
	 * <br>
	 * The default MEDE text font
	 */
	public static Font TEXT_FONT = new Font("Dialog", Font.BOLD, 12);

	/**
	 * SMALL_DROP_DOWN_BUTTON_FONT
	 * <br>
	 * The default small drop-down button font
	 */
	public static Font SMALL_DROP_DOWN_BUTTON_FONT = new Font("Dialog", Font.BOLD, 10);


	/**
	 * THUMBNAIL_ITEM_FONT
	 * <br>
	 * The default font used when displaying thumbnail items
	 */
	public static Font THUMBNAIL_ITEM_FONT = new Font("Arial", Font.BOLD, 10);


	////////////////////////////////////////////////////////////////////////////
	/// Borders
	////////////////////////////////////////////////////////////////////////////

	/**
	 * DATA_EDITOR_VIEW_BORDER
	 * <br>
	 * The border around the editor views
	 */
	public static Border DATA_EDITOR_VIEW_BORDER =
			BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(EDITOR_VIEW_OUTER_COLOR, 1),
				BorderFactory.createLineBorder(EDITOR_VIEW_INNER_COLOR, 1));


	////////////////////////////////////////////////////////////////////////////
	/// Logon Text Field Colors
	////////////////////////////////////////////////////////////////////////////

	public static Color LOGON_TEXT_FIELD_FG = Color.black;

	public static Color LOGON_TEXT_FIELD_BG = new Color(192,192,192);
	/**
	 * These are the light and dark edges of the lowered bevel in LOGON_TEXT_FIELD_BORDER. That
	 * border is created when the class initializes, so changing these fields later does not alter
	 * it.
	 */
	public static Color LOGON_TEXT_FIELD_HIGHLIGHT = new Color(216,216,216);
	public static Color LOGON_TEXT_FIELD_SHADOW = new Color(148,148,148);


	/**
	 * LOGON_TEXT_FIELD_BORDER
	 * <br>
	 * The border around the logon text fields
	 */
	public static Border LOGON_TEXT_FIELD_BORDER =
			BorderFactory.createCompoundBorder(
				new BevelBorder(BevelBorder.LOWERED, LOGON_TEXT_FIELD_HIGHLIGHT, LOGON_TEXT_FIELD_SHADOW),
				BorderFactory.createEmptyBorder(2, 2, 2, 2));


	////////////////////////////////////////////////////////////////////////////
	/// Default Text Field Colors
	////////////////////////////////////////////////////////////////////////////

	/**
	 * TEXT_FIELD_BACKGROUND
	 * <br>
	 * The background of general text fields
	 */
	public static Color TEXT_FIELD_BACKGROUND = Color.white;


	/**
	 * TEXT_FIELD_FOREGROUND
	 * <br>
	 * The foreground of general text fields
	 */
	public static Color TEXT_FIELD_FOREGROUND = TEXT_COLOR;


	/**
	 * TEXT_FIELD_FONT
	 * <br>
	 * The font used in general text fields
	 */
	public static Font TEXT_FIELD_FONT = TEXT_FONT;


	/**
	 * TEXT_FIELD_BORDER
	 * <br>
	 * The border of the general text fields
	 */
	public static Border TEXT_FIELD_BORDER =
			BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.white, 1),
				BorderFactory.createEmptyBorder(0, 2, 0, 2));


	////////////////////////////////////////////////////////////////////////////
	/// Default Text Area Colors
	////////////////////////////////////////////////////////////////////////////

	/**
	 * TEXT_AREA_BACKGROUND
	 * <br>
	 * The background of general text areas
	 */
	public static Color TEXT_AREA_BACKGROUND = Color.white;


	/**
	 * TEXT_AREA_FOREGROUND
	 * <br>
	 * The foreground of general text areas
	 */
	public static Color TEXT_AREA_FOREGROUND = TEXT_COLOR;


	/**
	 * TEXT_AREA_FONT
	 * <br>
	 * The font used in general text areas
	 */
	public static Font TEXT_AREA_FONT = TEXT_FONT;


	/**
	 * TEXT_AREA_BORDER
	 * <br>
	 * The border of the general text areas
	 */
	public static Border TEXT_AREA_BORDER =
			BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(TEXT_COLOR, 1),
				BorderFactory.createEmptyBorder(2, 2, 2, 2));


	/**
	 * TEXT_AREA_FOCUS_BORDER
	 * <br>
	 * The border for general text areas with focus
	 */
	public static Border TEXT_AREA_FOCUS_BORDER =
			BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(HIGHLIGHT_COLOR, 1),
				BorderFactory.createEmptyBorder(2, 2, 2, 2));


	////////////////////////////////////////////////////////////////////////////
	/// Default small drop-down menu Colors
	////////////////////////////////////////////////////////////////////////////

	/**
	 * DROP_DOWN_BORDER
	 * <br>
	 * The default small drop-down border
	 */
	public static Border DROP_DOWN_BORDER = BorderFactory.createLineBorder(Color.white, 1);

	/**
	 * DROP_DOWN_FOCUS_BORDER
	 * <br>
	 * The small drop-down border with focus
	 */
	public static Border DROP_DOWN_FOCUS_BORDER = BorderFactory.createLineBorder(HIGHLIGHT_COLOR, 1);


	////////////////////////////////////////////////////////////////////////////
	/// Default Check Box and Radio Button Colors
	////////////////////////////////////////////////////////////////////////////

	public static Color CHECK_BOX_FOREGROUND = Color.white;
	/**
	 * A 2-pixel black line border. The constructor separately stores Color.black under
	 * MedeMetal.CheckBox.bordercolor, so the two values are independent.
	 */
	public static Border CHECK_BOX_BORDER = BorderFactory.createLineBorder(Color.black, 2);



	////////////////////////////////////////////////////////////////////////////
	/// Default Button Colors
	////////////////////////////////////////////////////////////////////////////


	public static Color ROLLOVER_BUTTON_FG = Color.white;

	/**
	 * Each rollover-button state (normal, rollover, pressed, disabled) has a foreground, a
	 * background and a border. The normal state is white on black, and rollover inverts it to
	 * black on white.
	 */
	public static Color ROLLOVER_BUTTON_BG = Color.black;
	/**
	 * A 1-pixel white line plus 2 pixels of empty space left and right, giving insets of top 1,
	 * left 3, bottom 1, right 3.
	 */
	public static Border ROLLOVER_BUTTON_BORDER = BorderFactory.createCompoundBorder(
													BorderFactory.createLineBorder(Color.white, 1),
													BorderFactory.createEmptyBorder(0,2,0,2));

	public static Color ROLLOVER_BUTTON_ROLLOVER_FG = Color.black;
	public static Color ROLLOVER_BUTTON_ROLLOVER_BG = Color.white;
	/**
	 * This is the same Border instance as the normal state, so rollover changes only the colors
	 * and the button's insets stay identical.
	 */
	public static Border ROLLOVER_BUTTON_ROLLOVER_BORDER = ROLLOVER_BUTTON_BORDER;


	public static Color ROLLOVER_BUTTON_PRESSED_FG = Color.black;
	/**
	 * Pressed uses the HIGHLIGHT_COLOR object itself, so it shares that field's value as it stood
	 * at class initialization.
	 */
	public static Color ROLLOVER_BUTTON_PRESSED_BG = HIGHLIGHT_COLOR;
	/**
	 * Same 1,3,1,3 insets as the normal border with only the line color changed, so a state change
	 * does not resize the button.
	 */
	public static Border ROLLOVER_BUTTON_PRESSED_BORDER = BorderFactory.createCompoundBorder(
													BorderFactory.createLineBorder(HIGHLIGHT_COLOR, 1),
													BorderFactory.createEmptyBorder(0,2,0,2));

	/**
	 * Read from UIManager once, when this class initializes, so it reflects whatever
	 * Button.disabledText value the installed look and feel holds at that moment. The disabled
	 * border below is built from this same value.
	 */
	public static Color ROLLOVER_BUTTON_DISABLED_FG = UIManager.getColor("Button.disabledText");
	public static Color ROLLOVER_BUTTON_DISABLED_BG = Color.black;
	public static Border ROLLOVER_BUTTON_DISABLED_BORDER =
			BorderFactory.createCompoundBorder(
							BorderFactory.createLineBorder(ROLLOVER_BUTTON_DISABLED_FG, 1),
							BorderFactory.createEmptyBorder(0,2,0,2));


	////////////////////////////////////////////////////////////////////////////
	/// Scroll Bar Information
	////////////////////////////////////////////////////////////////////////////

	public static int UNIT_INCREMENT = 10;


	////////////////////////////////////////////////////////////////////////////
	/// Helpers
	////////////////////////////////////////////////////////////////////////////

	public static void debugOut(String msg)
	{
		// Writes to standard output with a fixed prefix. Nothing here checks a flag, so every call
		// prints.
		System.out.println("MedeMetalTheme: "+msg);
	}


	////////////////////////////////////////////////////////////////////////////
	/// Abstract Method Implementation
	////////////////////////////////////////////////////////////////////////////

	private final ColorUIResource primary1 = new ColorUIResource(0, 0, 0);
	/**
	 * These values are returned by the protected getPrimaryN and getSecondaryN overrides below.
	 * MetalTheme derives many of its other colors from those getters, so a change here spreads to
	 * every Metal color built from them.
	 */
	private final ColorUIResource primary2 = new ColorUIResource(0, 0, 0);
	private final ColorUIResource primary3 = new ColorUIResource(100, 100, 100);
	private final ColorUIResource primaryHighlight = new ColorUIResource(102,102,102);

	private final ColorUIResource secondary1 = new ColorUIResource(102, 102, 102);
	private final ColorUIResource secondary2 = new ColorUIResource(204, 204, 204);
	/**
	 * Instance fields initialize when the theme is constructed, so this copies
	 * MEDE_WINDOW_BACKGROUND as it is at that time. It is also what getControlHighlight returns.
	 */
	private final ColorUIResource secondary3 = new ColorUIResource(MEDE_WINDOW_BACKGROUND);

	private final ColorUIResource controlHighlight = new ColorUIResource(102, 102, 102);

	/**
	 * controlFont backs the control, menu and window-title getters below; smallFont backs sub
	 * text.
	 */
	private final FontUIResource controlFont = new FontUIResource("Dialog", Font.BOLD, 12);
	private final FontUIResource systemFont = new FontUIResource("Dialog", Font.PLAIN, 12);
	private final FontUIResource windowTitleFont = new FontUIResource("SansSerif", Font.BOLD, 12);
	private final FontUIResource userFont = new FontUIResource("SansSerif", Font.PLAIN, 12);
	private final FontUIResource smallFont = new FontUIResource("Dialog", Font.PLAIN, 10);

	protected static final int HALF_SIZE = 4;
	protected static final int SIZE = 9;



	/**
	 * Each getter returns the same FontUIResource instance every time. The UIResource marker lets
	 * Swing replace these on a look-and-feel change while leaving fonts an application set
	 * explicitly.
	 */
	public FontUIResource getControlTextFont() 	{ return controlFont; }
	public FontUIResource getSystemTextFont() 	{ return systemFont; }
	public FontUIResource getUserTextFont() 	{ return userFont; }
	public FontUIResource getMenuTextFont()   	{ return controlFont; }
	/**
	 * Window titles get the bold 12-point Dialog controlFont.
	 */
	public FontUIResource getWindowTitleFont() 	{ return controlFont; }
	public FontUIResource getSubTextFont() 		{ return smallFont; }

	protected ColorUIResource getPrimary1() 	{ return primary1; }
	protected ColorUIResource getPrimary2() 	{ return primary2; }
	protected ColorUIResource getPrimary3() 	{ return primary3; }
	/**
	 * getTextHighlightColor also routes through this, so text selection backgrounds use the 102
	 * gray.
	 */
	public ColorUIResource getPrimaryControlHighlight() 	{ return primaryHighlight; }

	protected ColorUIResource getSecondary1()     	{ return secondary1; }
	protected ColorUIResource getSecondary2()     	{ return secondary2; }
	protected ColorUIResource getSecondary3()     	{ return secondary3; }

	/**
	 * The dark shadow is primary1, which is black.
	 */
	public ColorUIResource getControlDarkShadow() { return getPrimary1(); }
	/**
	 * Returns secondary3, the window background gray.
	 */
	public ColorUIResource getControlHighlight()	{ return getSecondary3(); }
	/**
	 * getWhite and getBlack are inherited MetalTheme accessors.
	 */
	public ColorUIResource getControlInfo() 	{ return getWhite(); }
	public ColorUIResource getFocusColor() 	    { return getBlack(); }

	public ColorUIResource getTextHighlightColor() { return getPrimaryControlHighlight(); }
	/**
	 * Selected text is drawn white on the 102 gray from getTextHighlightColor.
	 */
	public ColorUIResource getHighlightedTextColor() { return getWhite(); }

	/**
	 * Selected menus are white on black; accelerators follow the same pairing below.
	 */
	public ColorUIResource getMenuSelectedBackground() { return getBlack(); }
	public ColorUIResource getMenuSelectedForeground() { return getWhite(); }

	public ColorUIResource getAcceleratorForeground() { return getBlack(); }
	public ColorUIResource getAcceleratorSelectedForeground() { return getWhite(); }



	////////////////////////////////////////////////////////////////////////////
	/// Constructors
	////////////////////////////////////////////////////////////////////////////

	/**
	 * MedeMetalTheme
	 * <br>
	 * The default constructor
	 */
	public MedeMetalTheme()
	{
		// DefaultMetalTheme's constructor runs first. Everything after it writes to UIManager's
		// global defaults, so just creating an instance changes those defaults, and each further
		// instance writes them again.
		super();

		// Wrapped in ColorUIResource so the value counts as supplied by the look and feel.
		UIManager.put("Desktop.background", new ColorUIResource(MEDE_WORKSPACE_BACKGROUND));
		UIManager.put("Button.select", SystemColor.control);

		// Both keys get the same RGB as HIGHLIGHT_COLOR but as new objects, so later changes to
		// HIGHLIGHT_COLOR do not reach them. UIManager keeps one value per key, so this
		// Button.select entry is the one that remains.
		UIManager.put("Button.pressed", new ColorUIResource(255, 188, 55));
		UIManager.put("Button.select", new ColorUIResource(255, 188, 55));


		UIManager.put("Table.focusCellForeground", getWhite());

		// The track is black with 100-gray highlight and shadow. The thumb is 80 gray, with a
		// darker 50 shadow and a lighter 110 highlight.
		UIManager.put("ScrollBar.background", new ColorUIResource(0, 0, 0));
		UIManager.put("ScrollBar.highlight", new ColorUIResource(100, 100, 100));
		UIManager.put("ScrollBar.shadow", new ColorUIResource(100, 100, 100));
		UIManager.put("ScrollBar.darkShadow", new ColorUIResource(0, 0, 0));
		UIManager.put("ScrollBar.thumb", new ColorUIResource(80, 80, 80));
		UIManager.put("ScrollBar.thumbShadow", new ColorUIResource(50, 50, 50));
		UIManager.put("ScrollBar.thumbHighlight", new ColorUIResource(110, 110, 110));
		// The Integer is built from UNIT_INCREMENT at construction, so changing that field
		// afterwards does not affect the stored value.
		UIManager.put("ScrollBar.unitIncrement", new Integer(UNIT_INCREMENT));

		UIManager.put("Menu.foreground", new ColorUIResource(TEXT_COLOR));
		UIManager.put("MenuItem.foreground", new ColorUIResource(TEXT_COLOR));
		// Menu text is black, and accelerator text in both kinds of menu item uses the amber
		// highlight.
		UIManager.put("MenuItem.acceleratorForeground", new ColorUIResource(HIGHLIGHT_COLOR));

		UIManager.put("CheckBoxMenuItem.checkIcon", new MedeMetalCheckBoxMenuItemIcon());
		UIManager.put("CheckBoxMenuItem.foreground", new ColorUIResource(TEXT_COLOR));
		UIManager.put("CheckBoxMenuItem.acceleratorForeground", new ColorUIResource(HIGHLIGHT_COLOR));


		UIManager.put("TabbedPane.background", new ColorUIResource(TABBED_PANE_BACKGROUND));
		// A key under the MedeMetal prefix is not a standard Swing key, so only code that asks for
		// this exact name receives it.
		UIManager.put("MedeMetal.TabbedPane.selectedTabForeground", new ColorUIResource(HIGHLIGHT_COLOR));

		// Stored as a plain Color, not a ColorUIResource.
		UIManager.put("MedeMetal.CheckBox.bordercolor", Color.black);
		UIManager.put("CheckBox.icon", new MedeMetalCheckBoxIcon());

		// LookAndFeel.makeIcon defers loading until the key is first looked up. The path resolves
		// against getClass(), the runtime class, so a subclass in another package would look for
		// the icons beside itself.
		UIManager.put("OptionPane.errorIcon", LookAndFeel.makeIcon(getClass(), "icons/Error.gif"));
		UIManager.put("OptionPane.informationIcon", LookAndFeel.makeIcon(getClass(), "icons/Inform.gif"));
		UIManager.put("OptionPane.warningIcon", LookAndFeel.makeIcon(getClass(), "icons/Warn.gif"));
		UIManager.put("OptionPane.questionIcon", LookAndFeel.makeIcon(getClass(), "icons/Question.gif"));

		// Each factory call returns a fresh instance.
		UIManager.put("Tree.expandedIcon",  ExpandedIcon.createExpandedIcon());
        UIManager.put("Tree.collapsedIcon", CollapsedIcon.createCollapsedIcon());

		// Tree.font is the standard tree font key; Tree.fontbold holds the bold variant of the
		// same family and size under an extra key.
		UIManager.put("Tree.fontbold", new Font("arial", Font.BOLD, 12));
		UIManager.put("Tree.font", new Font("arial", Font.PLAIN, 12));


		// Separator colors are plain Color objects.
		UIManager.put("Separator.background", new Color(146, 146, 146));
		UIManager.put("Separator.foreground", new Color(72, 72, 72));


		// A white line plus 2 pixels of padding gives insets of 3 on every side.
		UIManager.put("MedeMetalComboBox.popupBorder", BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.white),
				BorderFactory.createEmptyBorder(2,2,2,2)));

		// Combo box selection uses the window background gray with black text, both as plain
		// Colors.
		UIManager.put("ComboBox.selectionBackground", MEDE_WINDOW_BACKGROUND);
		UIManager.put("ComboBox.selectionForeground", TEXT_COLOR);

		UIManager.put("Tree.textForeground", Color.black);
		UIManager.put("Tree.selectionBackground", new Color(88,88,88));
		UIManager.put("Tree.selectionForeground", Color.white);
		// Stores SwingConstants.TOP boxed as an Integer under a custom key.
		UIManager.put("MedeTree.verticalNodeAlignment", new Integer(javax.swing.SwingConstants.TOP));

		// One border instance is shared by every internal frame that takes this default. It keeps
		// no per-frame state, since paintBorder reads each frame's selection on every call.
		UIManager.put("InternalFrame.border", new InternalFrameBorder());
		UIManager.put("InsightInternalWindow.background", INSIGHT_CONTROL_BACKGROUND);
		UIManager.put("InsightInternalWindow.inactive", MEDE_WINDOW_INACTIVE);
		// The title button icons are 16 wide and 14 high. The close, maximize and restore glyphs
		// center themselves from these sizes, and minimize anchors to the bottom, so changing them
		// here moves the glyphs.
		UIManager.put("InsightInternalWindow.closeIcon", new InternalFrameCloseIcon(16, 14));
		UIManager.put("InsightInternalWindow.minimizeIcon", new InternalFrameMinimizeIcon(16, 14));
		UIManager.put("InsightInternalWindow.maximizeIcon", new InternalFrameMaximizeIcon(16, 14));
		UIManager.put("InsightInternalWindow.unmaximizeIcon", new InternalFrameUnmaximizeIcon(16, 14));
		UIManager.put("InsightInternalWindow.helpIcon", new InternalFrameHelpIcon(16, 14));

		UIManager.put("ToolTip.foreground", Color.white);
	}





	////////////////////////////////////////////////////////////////////////////
	/// ExpandedIcon
	////////////////////////////////////////////////////////////////////////////

	public static class ExpandedIcon implements Icon, java.io.Serializable
	{
		/**
		 * The icon holds no state, and each call builds a new one.
		 */
		public static Icon createExpandedIcon()
		{
			return new ExpandedIcon();
		}

		/**
		 * fillRect covers 8x8, and drawRect with width 8 touches 9x9 pixels because it spans width
		 * plus one, matching the reported size of 9. The black minus runs from x+2 to x+6 on row
		 * y+4, the box's middle row.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			c.getBackground();
			g.setColor(Color.lightGray);
			g.fillRect(x,y,8,8);
			g.setColor(Color.gray);
			g.drawRect(x,y,8,8);


			// Black stays the Graphics color after this method returns, and CollapsedIcon relies
			// on that.
			g.setColor(Color.black);
			g.drawLine(x+2, y+4, x+6, y+4);
		}

	    /**
	     * 9 is the 9-pixel extent of the drawRect outline.
	     */
	    public int getIconWidth()
		{ return 9; }

	    public int getIconHeight()
		{ return 9; }
	}

    /**
     * Reuses the expanded box and adds a vertical stroke, turning the minus into a plus.
     */
    public static class CollapsedIcon extends ExpandedIcon
	{
    	public static Icon createCollapsedIcon()
		{
    		return new CollapsedIcon();
		}

    	public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The superclass leaves the color black, so the vertical stroke is drawn in black
			// without setting it. If ExpandedIcon's last color changes, this stroke changes with
			// it.
			super.paintIcon(c,g,x,y);
			// Column x+4, rows y+2 to y+6, crosses the minus at its midpoint (x+4, y+4).
			g.drawLine(x+4,y+2,x+4,y+6);
    	}
    }


    /**
     * Inherits the 9x9 size but paints completely on its own without calling super.
     */
    public static class RightArrowIcon extends ExpandedIcon
	{
    	public static Icon createIcon()
		{
    		return new RightArrowIcon();
		}

    	public void paintIcon(Component c, Graphics g, int x, int y)
		{
			c.getBackground();
			g.setColor(Color.lightGray);
			g.fillRect(x,y,8,8);
			g.setColor(Color.gray);
			g.drawRect(x,y,8,8);


			g.setColor(Color.black);
			g.drawLine(x+2, y+4, x+6, y+4);
			// Two diagonals from (x+4, y+2) and (x+4, y+6) meet the line's right end at (x+6,
			// y+4), forming a right-pointing head.
			g.drawLine(x+4, y+2, x+6, y+4);
			g.drawLine(x+4, y+6, x+6, y+4);
    	}

    }




	////////////////////////////////////////////////////////////////////////////
	/// InternalFrameBorder
	////////////////////////////////////////////////////////////////////////////

	public static class InternalFrameBorder extends AbstractBorder implements UIResource
	{
		/**
		 * getBorderInsets hands out this one shared static Insets on every call, so callers must
		 * not modify it.
		 */
		private static final Insets insets		   	= new Insets(3, 3, 3, 3);

	    private static final int corner					= 14;
	    private static final Color highlightColor	= new Color(220, 220, 230);
	    private static final Color backgroundColor	= new Color(170, 170, 180);
	    private static final Color shadowColor		= new Color(120, 120, 130);

	    /**
	     * Used only for frames that are not selected.
	     */
	    private static final Color darkShadowColor	= new Color( 70,  70,  80);

		/**
		 * All coordinates come from w and h, measured from the Graphics origin. Three one-pixel
		 * rings at offsets 0, 1 and 2 fill the 3-pixel insets.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
		{
			Color background, highlight, shadow;

			// Selected internal frames get the lighter trio. Any other component, or an unselected
			// frame, shifts each role one step darker.
			if (c instanceof JInternalFrame && ((JInternalFrame)c).isSelected())
			{
				background	= backgroundColor;
				highlight	= highlightColor;
				shadow		= shadowColor;
	    	}
			else
			{
				background	= shadowColor;
				highlight	= backgroundColor;
				shadow		= darkShadowColor;
			}

			// a line around the whole thing ..
			g.setColor(background);
			// The middle ring at offset 1: for w = 100, drawRect(1, 1, 97, ...) covers columns 1
			// to 98, leaving 0 and 99 for the outer ring.
			g.drawRect(1, 1, w-3, h-3);

			// Top left (outer)
			g.setColor(highlight);
			// On the outer ring, top and left take the highlight and bottom and right take the
			// shadow. The inner ring reverses this, so the two rings shade in opposite directions.
			g.drawLine(0, 0, w-1, 0);
			g.drawLine(0, 0, 0, h-1);

			// Bottom right (inner)
			g.drawLine(2, h-3, w-3, h-3);
			g.drawLine(w-3, 2, w-3, h-3);

			// Top left (inner)
			g.setColor(shadow);
			g.drawLine(2, 2, w-3, 2);
			g.drawLine(2, 2, 2, h-3);

			// Bottom right (outer)
			g.drawLine(1, h-1, w-1, h-1);
			// Drawn last, this right edge overwrites the top-right pixel (w-1, 0) that the
			// highlight top line set. The bottom line starts at x = 1, so the bottom-left pixel
			// keeps the highlight.
			g.drawLine(w-1, 0, w-1, h-1);
		}

		public Insets getBorderInsets(Component c)
		{
			return insets;
		}
	}



	////////////////////////////////////////////////////////////////////////////
	/// InternalFrameCloseIcon
	////////////////////////////////////////////////////////////////////////////

	public static class InternalFrameCloseIcon implements Icon, UIResource, java.io.Serializable
	{
	    /**
	     * These defaults are always replaced by the constructor arguments.
	     */
	    int iconWidth = 16;
	    int iconHeight = 16;


	    public InternalFrameCloseIcon(int width, int height)
		{
			iconWidth = width;
			iconHeight = height;
		}


	    public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// Precondition: c must be a JButton, or the cast throws ClassCastException.
			JButton parentButton = (JButton)c;
			ButtonModel buttonModel = parentButton.getModel();
		    // The translate makes all drawing icon-local. It is undone at the end, and the two
		    // must stay balanced, or later painting with the same Graphics is shifted.
		    g.translate(x, y);


		    Color passive = PASSIVE_BUTTON_COLOR;
			Color rollover = ROLLOVER_BUTTON_COLOR;
			Color pressed = HIGHLIGHT_COLOR;


		    // For the 16x14 size set in the theme constructor, the box is placed at x = (16-8)/2 =
		    // 4 and y = (14-7)/2 = 3.
		    Rectangle borderBnds = new Rectangle(0, 0, getIconWidth(), getIconHeight());
		    Rectangle boxBnds = new Rectangle(0, 0, 8, 7);

			// Center the box in the button
			boxBnds.x = (borderBnds.width - boxBnds.width) / 2;
			boxBnds.y = (borderBnds.height - boxBnds.height) / 2;

			// Pick the color and draw the border
			boolean drawBorder = true;
			// The pressed color is used only while pressed and armed, that is, while a release
			// would fire. Dragging off the button during a press falls back to rollover or
			// passive.
			if (buttonModel.isPressed() && buttonModel.isArmed())
				g.setColor(pressed);
			else if (buttonModel.isRollover())
				g.setColor(rollover);
			else
			{
				// When idle, no outline is drawn and the glyph is painted in the passive gray.
				g.setColor(passive);
				drawBorder = false;
			}

			if (drawBorder)
			{
				// Four 1-pixel strips along the icon's edges, in the same color as the glyph.
				g.fillRect(borderBnds.x, borderBnds.y, borderBnds.width, 1);
				g.fillRect(borderBnds.x, borderBnds.y, 1, borderBnds.height);
				g.fillRect(borderBnds.x, borderBnds.y + borderBnds.height - 1, borderBnds.width, 1);
				g.fillRect(borderBnds.x + borderBnds.width - 1, borderBnds.y, 1, borderBnds.height);
			}


			// Draw the 'X'
			int x1 = boxBnds.x;
			int y1 = boxBnds.y;
			// The right stroke starts 2 pixels in from the box's right edge, so its 2-pixel
			// segment ends on that edge: 4+8-2 = 10 covers columns 10 and 11.
			int x2 = boxBnds.x + boxBnds.width - 2;
			int y2 = boxBnds.y;

			// Seven rows. The left segment moves right and the right one moves left: row 3 has
			// them at 4 and 10, row 6 has both at 7, overlapping in the center, and row 9 has them
			// at 10 and 4.
			for (int i = 0; i < boxBnds.height; i++)
			{
				g.fillRect(x1, y1, 2, 1);
				g.fillRect(x2, y2, 2, 1);
				x1++; y1++;
				x2--; y2++;
			}

			g.translate(-x, -y);
		}


	    /**
	     * The size comes from the constructor, independent of the glyph's 8x7 box.
	     */
	    public int getIconWidth()
		{
			return iconWidth;
		}

	    public int getIconHeight()
		{
			return iconHeight;
		}
	}


	////////////////////////////////////////////////////////////////////////////
	/// InternalFrameUnmaximizeIcon
	////////////////////////////////////////////////////////////////////////////

    public static class InternalFrameUnmaximizeIcon implements Icon, UIResource, java.io.Serializable
	{
		protected int iconWidth = 16;
		protected int iconHeight = 16;

		public InternalFrameUnmaximizeIcon(int width, int height)
		{
			iconWidth = width;
			iconHeight = height;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			JButton parentButton = (JButton)c;
			ButtonModel buttonModel = parentButton.getModel();
		    g.translate(x, y);


		    Color passive = PASSIVE_BUTTON_COLOR;
			Color rollover = ROLLOVER_BUTTON_COLOR;
			Color pressed = HIGHLIGHT_COLOR;


		    // For a 16x14 icon, the 8x9 box lands at x = 4 and y = (14-9)/2 = 2 by integer
		    // division.
		    Rectangle borderBnds = new Rectangle(0, 0, getIconWidth(), getIconHeight());
		    Rectangle boxBnds = new Rectangle(0, 0, 8, 9);

			// Center the box in the button
			boxBnds.x = (borderBnds.width - boxBnds.width) / 2;
			boxBnds.y = (borderBnds.height - boxBnds.height) / 2;

			// Pick the color and draw the border
			boolean drawBorder = true;
			// The same state rule as the close icon: pressed and armed, then rollover, otherwise
			// passive with no outline.
			if (buttonModel.isPressed() && buttonModel.isArmed())
				g.setColor(pressed);
			else if (buttonModel.isRollover())
				g.setColor(rollover);
			else
			{
				g.setColor(passive);
				drawBorder = false;
			}


			if (drawBorder)
			{
				g.fillRect(borderBnds.x, borderBnds.y, borderBnds.width, 1);
				g.fillRect(borderBnds.x, borderBnds.y, 1, borderBnds.height);
				g.fillRect(borderBnds.x, borderBnds.y + borderBnds.height - 1, borderBnds.width, 1);
				g.fillRect(borderBnds.x + borderBnds.width - 1, borderBnds.y, 1, borderBnds.height);
			}

			// Draw an 8x9 restore icon a la MDI Windows apps.
			g.fillRect(boxBnds.x+2, boxBnds.y+0, 6,2);	// top dash (of the offset square)
			g.fillRect(boxBnds.x+0, boxBnds.y+3, 6,2);	// bottom dash (of the offset square)
			g.fillRect(boxBnds.x+6, boxBnds.y+5, 2,1);	// right side exposed dash
			g.fillRect(boxBnds.x+0, boxBnds.y+8, 6,1);	// bottom dash (of the front square)
			g.fillRect(boxBnds.x+0, boxBnds.y+5, 1,3);	// left side dash (of the front square)
			g.fillRect(boxBnds.x+2, boxBnds.y+2, 1,1);	// upper-right of the cube between the top solid and back square
			g.fillRect(boxBnds.x+5, boxBnds.y+5, 1,3);	// right dash of front square between the two squares
			g.fillRect(boxBnds.x+7, boxBnds.y+2, 1,3);	// right back square side

			g.translate(-x, -y);
		}




		public int getIconWidth()
		{
			return iconWidth;
		}

		public int getIconHeight()
		{
			return iconHeight;
		}

	}

	////////////////////////////////////////////////////////////////////////////
	/// InternalFrameMaximizeIcon
	////////////////////////////////////////////////////////////////////////////

	public static class InternalFrameMaximizeIcon implements Icon, UIResource, java.io.Serializable
	{
		protected int iconWidth = 16;
		protected int iconHeight = 16;

		public InternalFrameMaximizeIcon(int width, int height)
		{
			iconWidth = width;
			iconHeight = height;
		}


		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			JButton parentButton = (JButton)c;
			ButtonModel buttonModel = parentButton.getModel();
		    g.translate(x, y);

		    Color passive = PASSIVE_BUTTON_COLOR;
			Color rollover = ROLLOVER_BUTTON_COLOR;
			Color pressed = HIGHLIGHT_COLOR;


		    Rectangle borderBnds = new Rectangle(0, 0, getIconWidth(), getIconHeight());
		    // For a 16x14 icon, the 8x8 box lands at x = 4 and y = 3.
		    Rectangle boxBnds = new Rectangle(0, 0, 8, 8);

			// Center the box in the button
			boxBnds.x = (borderBnds.width - boxBnds.width) / 2;
			boxBnds.y = (borderBnds.height - boxBnds.height) / 2;

			// Pick the color and draw the border
			boolean drawBorder = true;
			if (buttonModel.isPressed() && buttonModel.isArmed())
				g.setColor(pressed);
			else if (buttonModel.isRollover())
				g.setColor(rollover);
			else
			{
				g.setColor(passive);
				drawBorder = false;
			}


			if (drawBorder)
			{
				g.fillRect(borderBnds.x, borderBnds.y, borderBnds.width, 1);
				g.fillRect(borderBnds.x, borderBnds.y, 1, borderBnds.height);
				g.fillRect(borderBnds.x, borderBnds.y + borderBnds.height - 1, borderBnds.width, 1);
				g.fillRect(borderBnds.x + borderBnds.width - 1, borderBnds.y, 1, borderBnds.height);
			}
			// The top edge is 2 pixels thick and the other edges 1, so the outline spans columns 4
			// to 11 and rows 3 to 10.
			g.fillRect(boxBnds.x, boxBnds.y, boxBnds.width, 2);
			g.fillRect(boxBnds.x, boxBnds.y, 1, boxBnds.height);
			g.fillRect(boxBnds.x, boxBnds.y+boxBnds.height-1, boxBnds.width, 1);
			g.fillRect(boxBnds.x+boxBnds.width-1, boxBnds.y, 1, boxBnds.height);

			g.translate(-x, -y);
		}


		public int getIconWidth()
		{
			return iconWidth;
		}

		public int getIconHeight()
		{
			return iconHeight;
		}

	}


	////////////////////////////////////////////////////////////////////////////
	/// InternalFrameMinimizeIcon
	////////////////////////////////////////////////////////////////////////////

	public static class InternalFrameMinimizeIcon implements Icon, UIResource, java.io.Serializable
	{
		int iconWidth = 16;
		int iconHeight = 16;


	    public InternalFrameMinimizeIcon(int width, int height)
		{
			iconWidth = width;
			iconHeight = height;
		}


	    public void paintIcon(Component c, Graphics g, int x, int y)
		{
			JButton parentButton = (JButton)c;
			ButtonModel buttonModel = parentButton.getModel();
		    g.translate(x, y);


		    Color passive = PASSIVE_BUTTON_COLOR;
			Color rollover = ROLLOVER_BUTTON_COLOR;
			Color pressed = HIGHLIGHT_COLOR;


		    Rectangle borderBnds = new Rectangle(0, 0, getIconWidth(), getIconHeight());
		    // The underscore's width follows the icon width: 16/2 - 2 = 6, and its height is 2.
		    Rectangle underscrBnds = new Rectangle(0, 0, getIconWidth()/2 - 2, 2);

			// Center the underscore horizontally, near the bottom of the button
			underscrBnds.x = (borderBnds.width - underscrBnds.width) / 2;
			// x = (16-6)/2 = 5 and y = 14-5 = 9, so the underscore fills rows 9 and 10, leaving
			// rows 11 and 12 clear above the outline's bottom row 13.
			underscrBnds.y = borderBnds.height - 5;


			// Pick the color and draw the border
			boolean drawBorder = true;
			if (buttonModel.isPressed() && buttonModel.isArmed())
				g.setColor(pressed);
			else if (buttonModel.isRollover())
				g.setColor(rollover);
			else
			{
				g.setColor(passive);
				drawBorder = false;
			}



			if (drawBorder)
			{
				g.fillRect(borderBnds.x, borderBnds.y, borderBnds.width, 1);
				g.fillRect(borderBnds.x, borderBnds.y, 1, borderBnds.height);
				g.fillRect(borderBnds.x, borderBnds.y + borderBnds.height - 1, borderBnds.width, 1);
				g.fillRect(borderBnds.x + borderBnds.width - 1, borderBnds.y, 1, borderBnds.height);
			}


			g.fillRect(underscrBnds.x, underscrBnds.y, underscrBnds.width, underscrBnds.height);

			g.translate(-x, -y);
		}

	    public int getIconWidth()
		{
			return iconWidth;
		}

	    public int getIconHeight()
		{
			return iconHeight;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/// InternalFrameHelpIcon
	////////////////////////////////////////////////////////////////////////////

	public static class InternalFrameHelpIcon implements Icon, UIResource, java.io.Serializable
	{
		int iconWidth = 16;
		int iconHeight = 16;


	    public InternalFrameHelpIcon(int width, int height)
		{
			iconWidth = width;
			iconHeight = height;
		}


	    public void paintIcon(Component c, Graphics g, int x, int y)
		{
			JButton parentButton = (JButton)c;
			ButtonModel buttonModel = parentButton.getModel();
		    g.translate(x, y);


		    Color passive = PASSIVE_BUTTON_COLOR;
			Color rollover = ROLLOVER_BUTTON_COLOR;
			Color pressed = HIGHLIGHT_COLOR;


		    Rectangle borderBnds = new Rectangle(0, 0, getIconWidth(), getIconHeight());
		    Rectangle boxBnds = new Rectangle(0, 0, 8, 7);

			// Center the box in the button
			boxBnds.x = (borderBnds.width - boxBnds.width) / 2;
			boxBnds.y = (borderBnds.height - boxBnds.height) / 2;

			// Pick the color and draw the border
			boolean drawBorder = true;
			// The same state rule as the other title icons.
			if (buttonModel.isPressed() && buttonModel.isArmed())
				g.setColor(pressed);
			else if (buttonModel.isRollover())
				g.setColor(rollover);
			else
			{
				g.setColor(passive);
				drawBorder = false;
			}


			if (drawBorder)
			{
				g.fillRect(borderBnds.x, borderBnds.y, borderBnds.width, 1);
				g.fillRect(borderBnds.x, borderBnds.y, 1, borderBnds.height);
				g.fillRect(borderBnds.x, borderBnds.y + borderBnds.height - 1, borderBnds.width, 1);
				g.fillRect(borderBnds.x + borderBnds.width - 1, borderBnds.y, 1, borderBnds.height);
			}

			// Draw the '?'

			// top dash (of the '?')
			g.fillRect(5,2,5,2);

			// upper-left dash (of the '?')
			g.fillRect(4,3,2,2);

			// down-right dash (of the '?')
			g.fillRect(9,3,2,4);

			// next to the full dot (of the '?')
			g.fillRect(8,6,2,2);

			// smaller middle dash (of the '?')
			g.fillRect(7,7,3,1);

			// smallest middle dash (of the '?')
			g.fillRect(6,8,3,1);

			// full dot (of the '?')
			g.fillRect(6,10,3,2);

			// The '?' strokes use fixed offsets from the icon origin and lie within columns 4 to
			// 10 and rows 2 to 11. They stay in place whatever size the constructor received, and
			// fit inside a 16x14 outline.
			g.translate(-x, -y);
		}


	    public int getIconWidth()
		{
			return iconWidth;
		}

	    public int getIconHeight()
		{
			return iconHeight;
		}
	}
}
