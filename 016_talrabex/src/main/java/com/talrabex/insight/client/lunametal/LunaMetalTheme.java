/*
 * Supplies a dark-gray Swing Metal theme, together with the painted borders and icons that go with
 * it. The theme overrides the palette and font getters of DefaultMetalTheme, which
 * MetalLookAndFeel reads when it builds its defaults. Its constructor also writes many entries
 * straight into the shared UIManager defaults, including instances of the nested border and icon
 * classes. The public static colors, fonts and borders are constants for other client code to
 * apply by hand, and several are built from earlier ones. The five window-button icons read
 * pressed and rollover state from the JButton they paint on, and they draw with the same three
 * static colors.
 */
package com.talrabex.insight.client.lunametal;

import com.talrabex.insight.client.IconMaker;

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
 * The Look and Feel theme for the Mede client.
 * This Theme defines the visual properties of the
 * components managed by mede. It overrides the MetalTheme
 * colors and fonts and sets many of the UIManager defaults.
 * <p>
 * @see javax.swing.plaf.metal.DefaultMetalTheme
 * @see javax.swing.plaf.metal.MetalTheme
 * @see javax.swing.UIManager
 *
 */
public class LunaMetalTheme extends DefaultMetalTheme
{

	/**
	 * Writes to System.out with a fixed prefix rather than through a logger, so the output appears
	 * only where standard output is captured.
	 */
	public static void debugOut(String message_)
	{
		System.out.println("MedeMetalTheme: " + message_);
	}

	/*
	 * The background color used in the workspace parts of the
	 * Mede Client
	 */
	public static Color MEDE_WINDOW_BACKGROUND = new Color(103, 103, 103);

	/**
	 * The fourth argument is alpha on a 0 to 255 scale, so this gray is about 39% opaque (100/255)
	 * and blends with whatever is painted beneath it.
	 */
	public static Color MEDE_WINDOW_INACTIVE = new Color(62,62,62,100);

	/**
	 * The constructor publishes this color under a custom UIManager key for internal windows.
	 */
	public static Color INSIGHT_CONTROL_BACKGROUND = new Color(62, 62, 62);

	public static Color MEDE_SPLASH_BACKGROUND = new Color(103, 103, 103);

	public static Color MEDE_WORKSPACE_BACKGROUND = Color.black;

	/*
	 * The text color contrasted with the window color
	 */
	public static Color TEXT_COLOR = Color.white;

	/*
	 * The color for hightlighting or making things stand out
	 */
	public static Color HIGHLIGHT_COLOR = new Color(255, 188, 55);

	/*
	 * The color used for passive icon images in places like the
	 * maximize/minimize/close buttons
	 */
	public static Color PASSIVE_BUTTON_COLOR = new Color(156, 156, 156);

	/*
	 * The color used for rollover icons
	 */
	public static Color ROLLOVER_BUTTON_COLOR = Color.white;


	public static Color TABBED_PANE_BACKGROUND = new Color(255, 255, 255);

	public static Color EDITOR_VIEW_OUTER_COLOR = new Color(72, 72, 72);

	public static Color EDITOR_VIEW_INNER_COLOR = new Color(144, 144, 144);

	public static Font BUTTON_FONT = new Font("Dialog", Font.BOLD, 12);

	public static Font TEXT_FONT = new Font("Dialog", Font.BOLD, 12);

	public static Font SMALL_DROP_DOWN_BUTTON_FONT = new Font("Dialog", Font.BOLD, 10);

	public static Font THUMBNAIL_ITEM_FONT = new Font("Arial", Font.BOLD, 10);

	/**
	 * A 1-pixel dark outer line around a 1-pixel lighter inner line, giving 2 pixels of inset on
	 * every side.
	 */
	public static Border DATA_EDITOR_VIEW_BORDER =
		BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(EDITOR_VIEW_OUTER_COLOR, 1),
			BorderFactory.createLineBorder(EDITOR_VIEW_INNER_COLOR, 1));


	public static Color LOGON_TEXT_FIELD_FG = Color.black;
	public static Color LOGON_TEXT_FIELD_BG = new Color(192, 192, 192);
	public static Color LOGON_TEXT_FIELD_HIGHLIGHT = new Color(216, 216, 216);
	public static Color LOGON_TEXT_FIELD_SHADOW = new Color(148, 148, 148);
	/**
	 * A lowered bevel in the two logon grays, with 2 pixels of empty padding inside it so text
	 * does not touch the bevel.
	 */
	public static Border LOGON_TEXT_FIELD_BORDER =
		BorderFactory.createCompoundBorder(
			new BevelBorder(BevelBorder.LOWERED, LOGON_TEXT_FIELD_HIGHLIGHT, LOGON_TEXT_FIELD_SHADOW),
			BorderFactory.createEmptyBorder(2, 2, 2, 2));

	/**
	 * The text-field and text-area constants alias TEXT_COLOR and TEXT_FONT, so those must stay
	 * declared above them. Assigning a new object to TEXT_COLOR later does not change these copies
	 * of the reference.
	 */
	public static Color TEXT_FIELD_BACKGROUND = Color.black;
	public static Color TEXT_FIELD_FOREGROUND = TEXT_COLOR;
	public static Font TEXT_FIELD_FONT = TEXT_FONT;
	/**
	 * A white 1-pixel line with 2 pixels of padding on the left and right only, so the field gains
	 * no extra height.
	 */
	public static Border TEXT_FIELD_BORDER =
		BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.white, 1),
			BorderFactory.createEmptyBorder(0, 2, 0, 2));

	public static Color TEXT_AREA_BACKGROUND = Color.black;
	public static Color TEXT_AREA_FOREGROUND = TEXT_COLOR;
	public static Font TEXT_AREA_FONT = TEXT_FONT;
	public static Border TEXT_AREA_BORDER =
		BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(TEXT_COLOR, 1),
			BorderFactory.createEmptyBorder(2, 2, 2, 2));
	/**
	 * Has the same geometry as the normal text-area border, only in the highlight color, so
	 * swapping one for the other on focus does not shift the text.
	 */
	public static Border TEXT_AREA_FOCUS_BORDER =
		BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(HIGHLIGHT_COLOR, 1),
			BorderFactory.createEmptyBorder(2, 2, 2, 2));


	public static Border DROP_DOWN_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	/**
	 * Both drop-down borders are 1 pixel wide, so switching between them on focus keeps the layout
	 * unchanged.
	 */
	public static Border DROP_DOWN_FOCUS_BORDER = BorderFactory.createLineBorder(HIGHLIGHT_COLOR, 1);

	public static Color CHECK_BOX_FOREGROUND = Color.white;
	public static Border CHECK_BOX_BORDER = BorderFactory.createLineBorder(Color.black, 2);

	/*
	 * Colors and borders for rollover buttons
	 */
	public static Color ROLLOVER_BUTTON_FG = Color.white;
	public static Color ROLLOVER_BUTTON_BG = Color.black;
	/**
	 * Each rollover-button state (normal, rollover, pressed, disabled) has its own foreground,
	 * background and border. Every state's border is a 1-pixel line plus 2 pixels of side padding,
	 * so a state change only recolors the button and never resizes it.
	 */
	public static Border ROLLOVER_BUTTON_BORDER =
		BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.white, 1),
			BorderFactory.createEmptyBorder(0, 2, 0, 2));

	public static Color ROLLOVER_BUTTON_ROLLOVER_FG = Color.black;
	public static Color ROLLOVER_BUTTON_ROLLOVER_BG = Color.white;
	/**
	 * This is the same Border object as the normal state, so rollover changes only the colors.
	 */
	public static Border ROLLOVER_BUTTON_ROLLOVER_BORDER =
		ROLLOVER_BUTTON_BORDER;

	public static Color ROLLOVER_BUTTON_PRESSED_FG = Color.black;
	/**
	 * The pressed state fills with the orange highlight color and draws its outline in that same
	 * color.
	 */
	public static Color ROLLOVER_BUTTON_PRESSED_BG = HIGHLIGHT_COLOR;
	public static Border ROLLOVER_BUTTON_PRESSED_BORDER =
		BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(HIGHLIGHT_COLOR, 1),
			BorderFactory.createEmptyBorder(0, 2, 0, 2));

	/**
	 * This is read from UIManager when the class is initialized, before any constructor of this
	 * theme runs its own puts. It therefore reflects whatever defaults exist at that moment, and
	 * UIManager.getColor yields null when that key holds no Color.
	 */
	public static Color ROLLOVER_BUTTON_DISABLED_FG = UIManager.getColor("Button.disabledText");
	public static Color ROLLOVER_BUTTON_DISABLED_BG = Color.black;
	public static Border ROLLOVER_BUTTON_DISABLED_BORDER =
		BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(ROLLOVER_BUTTON_DISABLED_FG, 1),
			BorderFactory.createEmptyBorder(0, 2, 0, 2));

	/**
	 * This is the scroll bar unit increment, published as ScrollBar.unitIncrement by the
	 * constructor.
	 */
	public static int UNIT_INCREMENT = 10;

	/**
	 * This is the Metal palette returned by getPrimary1 to getPrimary3 and getSecondary1 to
	 * getSecondary3. DefaultMetalTheme derives many control colors from these, so editing one
	 * shifts every color built from it.
	 */
	private final ColorUIResource primary1        = new ColorUIResource(  0,  0,  0);
    private final ColorUIResource primary2        = new ColorUIResource(  0,  0,  0);
    private final ColorUIResource primary3        = new ColorUIResource(100,100,100);
    private final ColorUIResource primaryHighlight= new ColorUIResource(102,102,102);

    private final ColorUIResource secondary1      = new ColorUIResource(102,102,102);
    private final ColorUIResource secondary2      = new ColorUIResource(204,204,204);
    /**
     * This copies the window background into a ColorUIResource so that Swing treats it as a
     * look-and-feel value it may replace, unlike a color set by the application.
     */
    private final ColorUIResource secondary3      = new ColorUIResource(MEDE_WINDOW_BACKGROUND);
    private final ColorUIResource controlHighlight= new ColorUIResource(102,102,102);

    /**
     * The fonts are wrapped in FontUIResource for the same reason the palette colors are wrapped
     * in ColorUIResource.
     */
    private final FontUIResource controlFont      = new FontUIResource("Dialog", Font.BOLD, 12);
    private final FontUIResource systemFont       = new FontUIResource("Dialog", Font.PLAIN, 12);
    private final FontUIResource windowTitleFont  = new FontUIResource("SansSerif", Font.BOLD, 12);
    private final FontUIResource userFont         = new FontUIResource("SansSerif", Font.PLAIN,12);
    private final FontUIResource smallFont        = new FontUIResource("Dialog", Font.PLAIN, 10);

    protected static final int HALF_SIZE = 4;
    protected static final int SIZE = 9;


    /**
     * MetalTheme calls these getters to fill the font defaults. Control text is bold and system or
     * user text is plain, all at 12 points, while sub text uses the 10-point font.
     */
    public FontUIResource getControlTextFont()           { return controlFont; }
    public FontUIResource getSystemTextFont()            { return systemFont; }
	public FontUIResource getUserTextFont()              { return userFont; }
	/**
	 * The menu text and the window title both use the bold control font.
	 */
	public FontUIResource getMenuTextFont()              { return controlFont; }
    public FontUIResource getWindowTitleFont()           { return controlFont; }
    public FontUIResource getSubTextFont()               { return smallFont; }


	protected ColorUIResource getPrimary1()             { return primary1; }
    protected ColorUIResource getPrimary2()             { return primary2; }
    protected ColorUIResource getPrimary3()             { return primary3; }
    /**
     * This one is public because MetalTheme declares getPrimaryControlHighlight public, whereas
     * the six primary and secondary getters are protected there.
     */
    public ColorUIResource getPrimaryControlHighlight() { return primaryHighlight; }

    protected ColorUIResource getSecondary1()             { return secondary1; }
    protected ColorUIResource getSecondary2()             { return secondary2; }
    protected ColorUIResource getSecondary3()             { return secondary3; }


    /**
     * The dark shadow resolves through getPrimary1 to black, and the control highlight resolves
     * through getSecondary3 to the window-background gray. Changing either palette field therefore
     * changes these as well.
     */
    public ColorUIResource getControlDarkShadow()         { return getPrimary1(); }
    public ColorUIResource getControlHighlight()          { return getSecondary3(); }
    public ColorUIResource getControlInfo()               { return getWhite(); }
    /**
     * Focus rings, menu selection backgrounds and accelerators are black, while their selected or
     * highlighted text is white, which keeps contrast on the dark palette.
     */
    public ColorUIResource getFocusColor()                { return getBlack(); }
    public ColorUIResource getTextHighlightColor()        { return getPrimaryControlHighlight(); }
    public ColorUIResource getHighlightedTextColor()      { return getWhite(); }
    public ColorUIResource getMenuSelectedBackground()    { return getBlack(); }
    public ColorUIResource getMenuSelectedForeground()    { return getWhite(); }
    public ColorUIResource getAcceleratorForeground()     { return getBlack(); }
    public ColorUIResource getAcceleratorSelectedForeground() { return getWhite(); }

	/**
	 * UIManager.put writes into the shared developer defaults, so constructing this theme changes
	 * those keys for every component whose UI is installed afterwards. Components that already
	 * exist keep their current look until their UI is updated.
	 */
	public LunaMetalTheme()
	{

		UIManager.put("Desktop.background", new ColorUIResource(MEDE_WORKSPACE_BACKGROUND));
		// A second put on this same key follows shortly, and the later value replaces this one in
		// the defaults map.
		UIManager.put("Button.select", SystemColor.control);
		// The pressed color has the same RGB as HIGHLIGHT_COLOR, wrapped as a ColorUIResource.
		UIManager.put("Button.pressed", new ColorUIResource(255,188,55));
		UIManager.put("Button.select", new ColorUIResource(255,188,55));
		// getWhite comes from MetalTheme and already returns a ColorUIResource.
		UIManager.put("Table.focusCellForeground", getWhite());
		UIManager.put("Table.foreground", TEXT_COLOR);
		UIManager.put("Table.background", MEDE_SPLASH_BACKGROUND);
		UIManager.put("Table.selectionForeground", TEXT_COLOR);
		// Selected table rows get a black background with white text, against the gray table body.
		UIManager.put("Table.selectionBackground", MEDE_WORKSPACE_BACKGROUND);

		// The scroll bar track and dark edges are black, the thumb is mid-gray, and its shadow and
		// highlight sit 30 below and 30 above the thumb gray (50 and 110 against 80).
		UIManager.put("ScrollBar.background", new ColorUIResource(0, 0, 0));
		UIManager.put("ScrollBar.highlight", new ColorUIResource(100, 100, 100));
		UIManager.put("ScrollBar.shadow", new ColorUIResource(100, 100, 100));
		UIManager.put("ScrollBar.darkShadow", new ColorUIResource(0, 0, 0));
		UIManager.put("ScrollBar.thumb", new ColorUIResource(80, 80, 80));
		UIManager.put("ScrollBar.thumbShadow", new ColorUIResource(50, 50, 50));
		UIManager.put("ScrollBar.thumbHighlight", new ColorUIResource(110, 110, 110));
		// UIDefaults stores objects, so the int is boxed before it is stored.
		UIManager.put("ScrollBar.unitIncrement", new Integer(UNIT_INCREMENT));



		// TEXT_COLOR is wrapped in a ColorUIResource here instead of being stored directly.
		UIManager.put("Menu.foreground", new ColorUIResource(LunaMetalTheme.TEXT_COLOR));
		UIManager.put("MenuItem.foreground", new ColorUIResource(LunaMetalTheme.TEXT_COLOR));
		UIManager.put("MenuItem.acceleratorForeground", new ColorUIResource(LunaMetalTheme.HIGHLIGHT_COLOR));

		// The tabbed-pane entries are plain Color objects, not ColorUIResource.
		UIManager.put("TabbedPane.selected", new Color(57, 60, 57));
		UIManager.put("TabbedPane.selectHighlight", new Color(57, 60, 57));
		UIManager.put("TabbedPane.darkShadow", Color.black);
		UIManager.put("TabbedPane.background", new Color(33, 36, 33));
		UIManager.put("TabbedPane.tabAreaForeground", Color.white);

		UIManager.put("CheckBox.icon", new LunaMetalCheckBoxIcon());
		UIManager.put("CheckBox.bordercolor", Color.black);

		// LookAndFeel.makeIcon returns a lazy value that loads the image only when the key is
		// first read. The path is resolved relative to getClass(), which is the runtime class, so
		// a subclass in another package would look for the icons in its own package.
		UIManager.put("OptionPane.errorIcon",
			LookAndFeel.makeIcon(getClass(), "icons/Error.gif"));
		UIManager.put("OptionPane.informationIcon",
			LookAndFeel.makeIcon(getClass(), "icons/Inform.gif"));
		UIManager.put("OptionPane.warningIcon",
			LookAndFeel.makeIcon(getClass(), "icons/Warn.gif"));
		UIManager.put("OptionPane.questionIcon",
			LookAndFeel.makeIcon(getClass(), "icons/Question.gif"));

		// Each tree icon is a fresh 9 by 9 instance from the nested factories.
		UIManager.put("Tree.expandedIcon", ExpandedIcon.createExpandedIcon());
		UIManager.put("Tree.collapsedIcon", CollapsedIcon.createCollapsedIcon());
		UIManager.put("Tree.line", Color.black);
		UIManager.put("Tree.hash", Color.black);

		UIManager.put("Tree.presentationIcon", IconMaker.createImage("images/tree-node-icon-presentation.gif"));
		UIManager.put("Tree.openIcon", IconMaker.createImage("images/tree-node-icon-folder.gif"));
		// This reads back the value stored just above, so the open and closed folders share one
		// icon. It must stay after the Tree.openIcon put, or it would copy whatever was there
		// before.
		UIManager.put("Tree.closedIcon", UIManager.get("Tree.openIcon"));

		UIManager.put("Separator.background", new Color(146, 146, 146));
		UIManager.put("Separator.foreground", new Color(72, 72, 72));

		UIManager.put("ComboBox.selectionBackground", Color.black);
		UIManager.put("ComboBox.selectionForeground", TEXT_COLOR);

		// A single border instance is stored here and shared by every internal frame whose UI
		// reads this key.
		UIManager.put("InternalFrame.border", new InternalFrameBorder());

		// These keys are outside Swing's standard set, so only code that asks for them by name
		// will see them.
		UIManager.put("InsightInternalWindow.background", INSIGHT_CONTROL_BACKGROUND);
		UIManager.put("InsightInternalWindow.inactive", MEDE_WINDOW_INACTIVE);

		// Every window-button icon is created at 16 by 14. Their glyph placement, traced in each
		// class, assumes roughly this size.
		UIManager.put("InsightInternalWindow.closeIcon", new InternalFrameCloseIcon(16, 14));
		UIManager.put("InsightInternalWindow.minimizeIcon", new InternalFrameMinimizeIcon(16, 14));
		UIManager.put("InsightInternalWindow.maximizeIcon", new InternalFrameMaximizeIcon(16, 14));
		UIManager.put("InsightInternalWindow.unmaximizeIcon", new InternalFrameUnmaximizeIcon(16, 14));
		UIManager.put("InsightInternalWindow.helpIcon", new InternalFrameHelpIcon(16, 14));


	}


	 /**
     * The border for InternalFrames
     */
	public static class InternalFrameBorder extends AbstractBorder implements UIResource
    {
		/**
		 * The 3-pixel inset on each side matches the three 1-pixel rings that paintBorder draws.
		 * This one Insets object is returned to every caller.
		 */
		private static final Insets insets = new Insets(3,3,3,3);
		private static final int corner = 14;

		/**
		 * Four grays with a slight blue cast. The selected and unselected states each use three of
		 * the four, shifted one step lighter when selected.
		 */
		private static final Color highlightColor = new Color(249, 249, 251);
		private static final Color backgroundColor = new Color(170, 170, 180);
		private static final Color shadowColor = new Color(120, 120, 130);
		private static final Color darkShadowColor = new Color(70, 70, 80);

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
		{
			Color darkLayerColor = null;
			Color lightLayerColor = null;
			Color ultraLightLayerColor = null;

			//Basically we try to figure out whether this component is suppose to be selected or not
			boolean isSelected;

			// Any component that is not a JInternalFrame is painted as unselected.
			if (c instanceof JInternalFrame) {
				isSelected = ((JInternalFrame)c).isSelected();
			} else {
				isSelected = false;
			}

			// When selected, every layer moves one step lighter: the middle ring becomes the
			// background tone, the lit edges become near-white, and the dark edges become the mid
			// shadow.
			if (isSelected)
			{
				lightLayerColor = backgroundColor;
				ultraLightLayerColor = highlightColor;
				darkLayerColor = shadowColor;
			}
			else
			{
				lightLayerColor = shadowColor;
				ultraLightLayerColor = backgroundColor;
				darkLayerColor = darkShadowColor;
			}

			// the border is drawn relative to the component's origin
			g.setColor(lightLayerColor);
			// drawRect covers width plus 1 pixels, so this middle ring runs from 1 to w-2 in each
			// direction, just inside the outer ring.
			g.drawRect(1, 1, w - 3, h - 3);

			// The light color draws the top and left outer edges plus the bottom and right inner
			// edges. Example with w=100: the outer left edge is x=0 and the inner right edge is
			// x=97.
			g.setColor(ultraLightLayerColor);
			g.drawLine(0, 0, w-1, 0);
			g.drawLine(0, 0, 0, h-1);
			g.drawLine(2, h-3, w-3, h-3);
			g.drawLine(w-3, 2, w-3, h-3);

			// The dark color draws the top and left inner edges plus the bottom and right outer
			// edges. The outer ring therefore looks raised, lit at the top left, while the inner
			// ring looks sunken. With w=100, the outer right edge lands on x=99.
			g.setColor(darkLayerColor);
			g.drawLine(2, 2, w-3, 2);
			g.drawLine(2, 2, 2, h-3);
			g.drawLine(1, h-1, w-1, h-1);
			g.drawLine(w-1, 0, w-1, h-1);
		}

		/**
		 * Returns the shared 3-pixel insets whatever component is passed in.
		 */
		public Insets getBorderInsets(Component c)
		{
			return insets;
		}
    }




	/**
     * An Icon for expanded items in Trees.
     * The box is filled with the component's background color,
     * or white if it has none.
     */
    public static class ExpandedIcon implements Icon, Serializable
    {

		public static Icon createExpandedIcon()
	    {
			// Each call returns a new instance; the icon keeps no state, so sharing one instance
			// would draw the same result.
			return new ExpandedIcon();
		}


		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The box takes the tree's own background so it blends in, and falls back to white
			// when that background is null.
			Color bg = c.getBackground();
		    if(bg != null)
				g.setColor(bg);
		    else
		    	g.setColor(Color.white);
		    // The fill is 8 by 8, while drawRect with width 8 covers 9 pixels. The gray outline
		    // then frames the fill exactly within the 9 by 9 icon.
		    g.fillRect(x, y, getIconWidth()-1, getIconHeight()-1);
			g.setColor(Color.gray);
			g.drawRect(x, y, getIconWidth()-1, getIconHeight()-1);
		    g.setColor(Color.black);
			// A 5-pixel horizontal bar, from column 2 to 6 on row 4, is centered in the 9 by 9
			// box.
			g.drawLine(x + 2, y + 4, x + 6, y + 4);
		}

		public int getIconWidth()
		{
			// This is fixed at 9, matching the offsets that paintIcon hard-codes.
			return 9;
		}

		public int getIconHeight()
		{
		    return 9;
		}
    }

    /**
     * Reuses the expanded box and its minus sign, then adds a vertical stroke to make a plus.
     */
    public static class CollapsedIcon extends ExpandedIcon
   	{
		public static Icon createCollapsedIcon()
		{
			return new CollapsedIcon();
		}


		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The superclass leaves black as the current color, so the extra stroke below is drawn
			// in black without setting it again.
			super.paintIcon(c, g, x, y);
			// The vertical bar runs from row 2 to 6 on column 4 and crosses the horizontal bar at
			// (4,4), giving a symmetric plus.
			g.drawLine(x + 4, y + 2, x + 4, y + 6);
		}

    }


	public static class InternalFrameCloseIcon implements Icon, UIResource, Serializable
	{
		/**
		 * These defaults are always replaced by the constructor, the only one declared.
		 */
		int iconWidth = 16;
		int iconHeight = 16;

		public InternalFrameCloseIcon(int width_, int height_)
		{
			iconWidth = width_;
			iconHeight = height_;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The cast requires the icon to be painted on a JButton. Any other component throws
			// ClassCastException.
			ButtonModel buttonModel = ((JButton)c).getModel();

			// Translating lets all drawing below use coordinates local to the icon. The
			// translation is reversed at the end of the method.
			g.translate(x, y);

			Color passiveColor = LunaMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverColor = LunaMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedColor = LunaMetalTheme.HIGHLIGHT_COLOR;

			Rectangle backgroundRect = new Rectangle(0, 0, this.getIconWidth(), this.getIconHeight() );

			// The glyph is 8 by 7 and centered in the icon. At 16 by 14 this gives x=(16-8)/2=4
			// and y=(14-7)/2=3.
			Rectangle iconRect = new Rectangle(0,0, 8, 7);
			iconRect.x = (backgroundRect.width - iconRect.width)/2;
			iconRect.y = (backgroundRect.height - iconRect.height)/2;


			boolean drawBorder = true;


			//if the button is pressed

			if( buttonModel.isPressed()	&& buttonModel.isArmed())
			{
				// Both pressed and armed are required, so a press that has been dragged off the
				// button is drawn as rollover or passive instead.
				g.setColor(pressedColor);
			}
			else
			{
				//else if the mouse is rolled over, set the icon/background rolloverColor
				//or revert back to the default passiveColor color
				if(buttonModel.isRollover())
				{
					g.setColor(rolloverColor);
				}
				else
				{
					// The passive state draws only the glyph, in gray, with no frame around it.
					drawBorder = false;
					g.setColor(passiveColor);
				}
			}

			//draw the background border, using the pressedColor, paintColor, or whatever
			//the color is based off whether or not we are rolling or pressed

			if(drawBorder)
			{
				// Four 1-pixel strips trace a frame around the whole icon bounds, in the current
				// pressed or rollover color.
				g.fillRect(backgroundRect.x,backgroundRect.y,backgroundRect.width,1);
				g.fillRect(backgroundRect.x,backgroundRect.y,1,backgroundRect.height);
				g.fillRect(backgroundRect.x, backgroundRect.y + backgroundRect.height - 1, backgroundRect.width, 1);
				g.fillRect(backgroundRect.x + backgroundRect.width - 1, backgroundRect.y, 1, backgroundRect.height);
			}

			//draw the "X" as two diagonal strokes
			int ux1 = iconRect.x;
			int uy1 = iconRect.y;
			// The second stroke starts at width minus 2, so its 2-pixel dash ends flush with the
			// glyph's right edge. At 16 by 14 that is x=10.
			int ux2 = iconRect.x + iconRect.width - 2;
			int uy2 = iconRect.y;

			// One row is drawn per pixel of glyph height. One dash moves right and the other moves
			// left, with both going down, which forms an X. At 16 by 14 the dashes go from x=4 to
			// 10 and from x=10 to 4 over rows 3 to 9, meeting at x=7.
			for (int i=0;i < iconRect.height;i++) {
				g.fillRect(ux1, uy1, 2, 1);
				g.fillRect(ux2, uy2, 2, 1);
				ux1++;
				uy1++;
				ux2--;
				uy2++;
			}

			// This undoes the translation so the caller's Graphics is left at its original origin.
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

	public static class InternalFrameUnmaximizeIcon implements Icon, UIResource, Serializable
	{
		protected int iconWidth = 16;
		protected int iconHeight = 16;

		public InternalFrameUnmaximizeIcon(int width_, int height_)
		{
			iconWidth = width_;
			iconHeight = height_;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			ButtonModel buttonModel = ((JButton)c).getModel();

			g.translate(x, y);

			Color passiveColor = LunaMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverColor = LunaMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedColor = LunaMetalTheme.HIGHLIGHT_COLOR;

			Rectangle backgroundRect = new Rectangle(0, 0, this.getIconWidth(), this.getIconHeight() );

			// The glyph is 8 by 9. At 16 by 14 it sits at x=4 and y=(14-9)/2=2, since integer
			// division drops the half pixel.
			Rectangle iconRect = new Rectangle(0,0, 8, 9);
			iconRect.x = (backgroundRect.width - iconRect.width)/2;
			iconRect.y = (backgroundRect.height - iconRect.height)/2;


			boolean drawBorder = true;


			//if the button is pressed

			if( buttonModel.isPressed()	&& buttonModel.isArmed())
			{
				g.setColor(pressedColor);
			}
			else
			{
				//else if the mouse is rolled over, set the icon/background rolloverColor
				//or revert back to the default passiveColor color
				if(buttonModel.isRollover())
				{
					g.setColor(rolloverColor);
				}
				else
				{
					drawBorder = false;
					g.setColor(passiveColor);
				}
			}

			//draw the background border, using the pressedColor, paintColor, or whatever
			//the color is based off whether or not we are rolling or pressed

			if(drawBorder)
			{
				g.fillRect(backgroundRect.x,backgroundRect.y,backgroundRect.width,1);
				g.fillRect(backgroundRect.x,backgroundRect.y,1,backgroundRect.height);
				g.fillRect(backgroundRect.x, backgroundRect.y + backgroundRect.height - 1, backgroundRect.width, 1);
				g.fillRect(backgroundRect.x + backgroundRect.width - 1, backgroundRect.y, 1, backgroundRect.height);
			}

			//draw two overlapping window outlines
			g.fillRect(iconRect.x + 2, iconRect.y + 0, 6, 2);
			// The back window's 2-pixel top bar is drawn first, at rows 0 to 1, shifted right by
			// 2. Then comes the front window's 2-pixel title bar at rows 3 to 4, shifted left to
			// x+0, and the pixels that follow trace the front window's frame and the visible parts
			// of the back window.
			g.fillRect(iconRect.x + 0, iconRect.y + 3, 6, 2);
			g.fillRect(iconRect.x + 6, iconRect.y + 5, 2, 1);
			g.fillRect(iconRect.x + 0, iconRect.y + 8, 6, 1);
			g.fillRect(iconRect.x + 0, iconRect.y + 5, 1, 3);
			g.fillRect(iconRect.x + 2, iconRect.y + 2, 1, 1);
			g.fillRect(iconRect.x + 5, iconRect.y + 5, 1, 3);
			g.fillRect(iconRect.x + 7, iconRect.y + 2, 1, 3);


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

	public static class InternalFrameMaximizeIcon implements Icon, UIResource, Serializable
	{
		protected int iconWidth = 16;
		protected int iconHeight = 16;

		public InternalFrameMaximizeIcon(int width_, int height_)
		{
			iconWidth = width_;
			iconHeight = height_;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			ButtonModel buttonModel = ((JButton)c).getModel();

			g.translate(x, y);

			Color passiveColor = LunaMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverColor = LunaMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedColor = LunaMetalTheme.HIGHLIGHT_COLOR;

			Rectangle backgroundRect = new Rectangle(0, 0, this.getIconWidth(), this.getIconHeight() );

			// The glyph is 8 by 8. At 16 by 14 it sits at x=4 and y=3.
			Rectangle iconRect = new Rectangle(0,0, 8, 8);
			iconRect.x = (backgroundRect.width - iconRect.width)/2;
			iconRect.y = (backgroundRect.height - iconRect.height)/2;


			boolean drawBorder = true;


			//if the button is pressed

			if( buttonModel.isPressed()	&& buttonModel.isArmed())
			{
				g.setColor(pressedColor);
			}
			else
			{
				//else if the mouse is rolled over, set the icon/background rolloverColor
				//or revert back to the default passiveColor color
				if(buttonModel.isRollover())
				{
					g.setColor(rolloverColor);
				}
				else
				{
					drawBorder = false;
					g.setColor(passiveColor);
				}
			}

			//draw the background border, using the pressedColor, paintColor, or whatever
			//the color is based off whether or not we are rolling or pressed

			if(drawBorder)
			{
				g.fillRect(backgroundRect.x,backgroundRect.y,backgroundRect.width,1);
				g.fillRect(backgroundRect.x,backgroundRect.y,1,backgroundRect.height);
				g.fillRect(backgroundRect.x, backgroundRect.y + backgroundRect.height - 1, backgroundRect.width, 1);
				g.fillRect(backgroundRect.x + backgroundRect.width - 1, backgroundRect.y, 1, backgroundRect.height);
			}

			//draw a window outline with a thick title bar
			g.fillRect(iconRect.x,iconRect.y,iconRect.width,2);

			// Left, bottom and right edges are 1 pixel wide, while the top drawn just before is 2
			// pixels tall and reads as a title bar.
			g.fillRect(iconRect.x,iconRect.y,1,iconRect.height);
			g.fillRect(iconRect.x, iconRect.y + iconRect.height - 1, iconRect.width, 1);
			g.fillRect(iconRect.x + iconRect.width - 1, iconRect.y, 1, iconRect.height);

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

	public static class InternalFrameMinimizeIcon implements Icon, UIResource, Serializable
	{
		int iconWidth = 16;
		int iconHeight = 16;

		public InternalFrameMinimizeIcon(int width_, int height_)
		{
			iconWidth = width_;
			iconHeight = height_;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			ButtonModel buttonModel = ((JButton)c).getModel();

			g.translate(x, y);

			Color passiveColor = LunaMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverColor = LunaMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedColor = LunaMetalTheme.HIGHLIGHT_COLOR;

			Rectangle backgroundRect = new Rectangle(0, 0, this.getIconWidth(), this.getIconHeight() );

			// The bar width is half the icon width minus 2, so a 16-wide icon gives 6 and
			// x=(16-6)/2=5. The top is fixed at height minus 5, so at 14 high the bar fills rows 9
			// and 10, above the frame's bottom row at 13.
			Rectangle iconRect = new Rectangle(0,0, getIconWidth()/2 - 2, 2);
			iconRect.x = (backgroundRect.width - iconRect.width)/2;
			iconRect.y = backgroundRect.height -5;


			boolean drawBorder = true;


			//if the button is pressed

			if( buttonModel.isPressed()	&& buttonModel.isArmed())
			{
				g.setColor(pressedColor);
			}
			else
			{
				//else if the mouse is rolled over, set the icon/background rolloverColor
				//or revert back to the default passiveColor color
				if(buttonModel.isRollover())
				{
					g.setColor(rolloverColor);
				}
				else
				{
					drawBorder = false;
					g.setColor(passiveColor);
				}
			}

			//draw the background border, using the pressedColor, paintColor, or whatever
			//the color is based off whether or not we are rolling or pressed

			if(drawBorder)
			{
				g.fillRect(backgroundRect.x,backgroundRect.y,backgroundRect.width,1);
				g.fillRect(backgroundRect.x,backgroundRect.y,1,backgroundRect.height);
				g.fillRect(backgroundRect.x, backgroundRect.y + backgroundRect.height - 1, backgroundRect.width, 1);
				g.fillRect(backgroundRect.x + backgroundRect.width - 1, backgroundRect.y, 1, backgroundRect.height);
			}

			// The minimize glyph is just this filled bar, drawn in whichever state color was
			// chosen above.
			g.fillRect(iconRect.x,iconRect.y,iconRect.width, iconRect.height);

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

	public static class InternalFrameHelpIcon implements Icon, UIResource, Serializable
	{
		int iconWidth = 16;
		int iconHeight = 16;

		public InternalFrameHelpIcon(int width_, int height_)
		{
			iconWidth = width_;
			iconHeight = height_;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			ButtonModel buttonModel = ((JButton)c).getModel();

			g.translate(x, y);

			Color passiveColor = LunaMetalTheme.PASSIVE_BUTTON_COLOR;
			Color rolloverColor = LunaMetalTheme.ROLLOVER_BUTTON_COLOR;
			Color pressedColor = LunaMetalTheme.HIGHLIGHT_COLOR;

			Rectangle backgroundRect = new Rectangle(0, 0, this.getIconWidth(), this.getIconHeight() );

			// The 8 by 7 rectangle computed here does not place the question mark. The strokes
			// below use fixed coordinates from the translated origin.
			Rectangle iconRect = new Rectangle(0,0, 8, 7);
			iconRect.x = (backgroundRect.width - iconRect.width)/2;
			iconRect.y = (backgroundRect.height - iconRect.height)/2;


			boolean drawBorder = true;


			//if the button is pressed

			if( buttonModel.isPressed()	&& buttonModel.isArmed())
			{
				g.setColor(pressedColor);
			}
			else
			{
				//else if the mouse is rolled over, set the icon/background rolloverColor
				//or revert back to the default passiveColor color
				if(buttonModel.isRollover())
				{
					g.setColor(rolloverColor);
				}
				else
				{
					drawBorder = false;
					g.setColor(passiveColor);
				}
			}

			//draw the background border, using the pressedColor, paintColor, or whatever
			//the color is based off whether or not we are rolling or pressed

			if(drawBorder)
			{
				g.fillRect(backgroundRect.x,backgroundRect.y,backgroundRect.width,1);
				g.fillRect(backgroundRect.x,backgroundRect.y,1,backgroundRect.height);
				g.fillRect(backgroundRect.x, backgroundRect.y + backgroundRect.height - 1, backgroundRect.width, 1);
				g.fillRect(backgroundRect.x + backgroundRect.width - 1, backgroundRect.y, 1, backgroundRect.height);
			}

			//draw the question mark
			g.fillRect(5, 2, 5, 2);
			// The strokes trace, from the top, the curved cap, its left tip, the right side
			// descending, and a hook back toward the middle. The glyph stays within columns 4 to
			// 10 and rows 2 to 11 of a 16 by 14 icon.
			g.fillRect(4, 3, 2, 2);
			g.fillRect(9, 3, 2, 4);
			g.fillRect(8, 6, 2, 2);
			g.fillRect(7, 7, 3, 1);
			g.fillRect(6, 8, 3, 1);
			// The dot takes rows 10 to 11 and is separated from the stem, which ends at row 8, by
			// the empty row 9.
			g.fillRect(6, 10, 3, 2);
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
