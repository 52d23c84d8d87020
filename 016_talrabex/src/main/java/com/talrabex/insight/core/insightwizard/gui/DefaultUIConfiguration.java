package com.talrabex.insight.core.insightwizard.gui;

import com.talrabex.insight.core.iface.ResourceBundleSource;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.util.BaseResourceBundle;

import java.awt.Color;
import java.awt.Font;

/**
 * <p>Title: UI Configuration Information</p>
 * <p>Description: This class implements the ui toolkits configurable interface in order to provide
 * specific values for a user interface build</p>
 */
public class DefaultUIConfiguration
    implements
      UIConfiguration
{
  /** The singleton instance of this object */
  private static UIConfiguration DEFAULT_UICONFIGURATION = new DefaultUIConfiguration();

  /**
   * Returns the singleton instance of this object
   */
  public static UIConfiguration getInstance()
  {
    // The single instance is built when the class loads, and every caller gets the same object.
    return DEFAULT_UICONFIGURATION;
  }

  /**
   * Returns the Resource bundle specific to this user interface
   * @param root the user locale for displayed strings
   * @param bundleName the name of the properties bundle
   */
  public BaseResourceBundle getResourceBundle(String root, String bundleName)
  {
    // This always returns null, so callers must supply their own bundle or fall back when they get
    // null.
    return null;
  }

  /** The vertical divider bar location */
  private static int VERTICAL_BAR_X = 313;

  /**
   * Retrieves the column location where the vertical divider bar
   * will appear by default.
   * @return this bars default column location
   */
  public int getVerticalBarLocation()
  {
    // This is a default position in pixels; the user interface may move the bar later.
    return VERTICAL_BAR_X;
  }

  /** The horizontal divider bar location */
  private static int HORIZONTAL_BAR_Y = 120;

  /**
   * Retrieves the row location where the horizontal divider bar
   * will appear by default.
   * @return this bars default row location
   */
  public int getHorizontalBarLocation()
  {
    return HORIZONTAL_BAR_Y;
  }

  /** The background color of all main applications windows, if applicable */
  private static Color BACKGROUND_COLOR = new Color(66, 66, 74);

  /**
   * Retrieve the main background color used in the majority of the application windows.
   */
  public Color getBackgroundColor()
  {
    return BACKGROUND_COLOR;
  }

  /** The background color of the thesaurus thumbnails,  */
  private static Color THESAURUS_BACKGROUND_COLOR = new Color(0, 0, 0);

  /**
   * Retrieve the main background color used in the thesaurus thumbnails
   */
  public Color getThesaurusBackgroundColor()
  {
    return THESAURUS_BACKGROUND_COLOR;
  }

  /** The image dimension size at which thumbnails will be rendered at a higher resolution */
  private static int LARGE_THUMBNAIL_THRESHOLD = 4;

  /**
   * Used during thumbnail rendering.  Specifies the dimension size at which thumbnails will be generated
   * at a higher resolution.
   */
  public int getLargeThumbnailThreshold()
  {
    // Thumbnails whose dimension reaches this value are rendered at the higher resolution.
    return LARGE_THUMBNAIL_THRESHOLD;
  }

  /** The scale mode default for images. */
  private static int IMAGE_SCALE_MODE = 2;

  /**
   * Retrieves the Image scale mode
   */
  public int getImageScaleMode()
  {
    return IMAGE_SCALE_MODE;
  }

  /** The default view resolution for images. */
  private static int DEFAULT_VIEW_RESOLUTION = 2;

  /**
   * Retrieves the default view resolution for viewing images
   */
  public int getDefaultViewResolution()
  {
    return DEFAULT_VIEW_RESOLUTION;
  }

  /** The minimum resolution to use with images. */
  private static int MINIMUM_RESOLUTION = 2;

  /**
   * Retrieves the minimum resolution to use with the ViewableImage embedded within the image view.
   */
  public int getMinimumResolution()
  {
    return MINIMUM_RESOLUTION;
  }

  /** The drag speed coefficient */
  private static int DRAG_SPEED_COEFFICIENT = 2;

  /**
   * Returns the Drag Speed Coefficient. The setting is used to determine speed of panning when user drags
   * a zoomable component.
   */
  public int getDragSpeedCoefficient()
  {
    // This is a multiplier on drag distance; a larger value pans further for the same mouse
    // movement.
    return DRAG_SPEED_COEFFICIENT;
  }

  /** The scroll speed coefficient */
  private static int SCROLL_SPEED_COEFFICIENT = 10;

  /**
   * Returns the Mouse Wheel Speed Coefficient. This is used to set the magnitude of zooming
   * when the user rolls the mouse wheel in zoomable components.
   */
  public int getScrollSpeedCoefficient()
  {
    // Each mouse-wheel notch is scaled by this factor, so 10 gives ten times the zoom step of a
    // factor of 1.
    return SCROLL_SPEED_COEFFICIENT;
  }

  /** Macintosh width adjustment */
  private static int MACINTOSH_WIDTH_ADJUSTMENT = 18;

  /**
   * Returns the MacIntosh Width Adjustment.  This corrects for a scrollbar width that is not apparent
   * in MACinTOSH.
   */
  public int getMacintoshWidthAdjustment()
  {
    // Added to widths only where the Macintosh scrollbar width is not accounted for, so it is 0 in
    // effect on other platforms only if callers apply it conditionally.
    return MACINTOSH_WIDTH_ADJUSTMENT;
  }

  /** Main Menu Height */
  private static int MENU_HEIGHT = 18;

  /**
   * Returns the height all top level menu items should be set to. This is used to control looks of menu bar.
   */
  public int getMenuHeight()
  {
    return MENU_HEIGHT;
  }

  /** Title font */
  private static Font TITLE_FONT = new Font("Sansserif", Font.BOLD, 12);

  /**
   * Returns the title formatting font
   */
  public Font getTitleFont()
  {
    // Font and Color objects are immutable, so these shared static instances can be handed to
    // every caller without copying.
    return TITLE_FONT;
  }

  /** Alternate Title font */
  private static Font ALT_TITLE_FONT = new Font("Sansserif", Font.BOLD, 12);

  /**
   * Returns the alternate title formatting font
   */
  public Font getAlternativeTitleFont()
  {
    // This currently has the same face, style and size as the title font; the two can be changed
    // independently.
    return ALT_TITLE_FONT;
  }

  /** Button font */
  private static Font BUTTON_FONT = new Font("Dialog", Font.BOLD, 12);

  /**
   * Returns the button font
   */
  public Font getButtonFont()
  {
    return BUTTON_FONT;
  }

  /** Non title text font */
  private static Font TEXT_FONT = new Font("Sansserif", Font.BOLD, 11);

  /**
   * Returns the normal text font
   */
  public Font getPlainTextFont()
  {
    return TEXT_FONT;
  }

  /** Alternative Non title text font */
  private static Font ALT_TEXT_FONT = new Font("Sansserif", Font.BOLD, 11);

  /**
   * Returns the alternate normal text font
   */
  public Font getAlternativePlainTextFont()
  {
    // This currently matches the plain text font; a separate field lets the alternate style
    // diverge without touching callers of the other.
    return ALT_TEXT_FONT;
  }

  /** Small text font */
  private static Font SMALL_FONT = new Font("Dialog", Font.BOLD, 10);

  /**
   * Returns the small text font
   */
  public Font getSmallFont()
  {
    return SMALL_FONT;
  }

  /** Color story text font */
  private static Font STORY_FONT = new Font("Dialog", Font.BOLD, 12);

  /**
   * Returns the the color story font
   */
  public Font getStoryFont()
  {
    return STORY_FONT;
  }

  /** Print default font */
  private static Font PRINT_FONT = new Font("Serif", Font.PLAIN, 10);

  /**
   * Returns the normal print font
   */
  public java.awt.Font getPrintFont()
  {
    return PRINT_FONT;
  }

  /** Print headline bold font */
  private static Font PRINT_HEADLINE = new Font("Sansserif", Font.BOLD, 13);

  /*************************************************************
   * Returns the bold headline font
   */
  public Font getHeadlineBoldFont()
  {
    return PRINT_HEADLINE;
  }

  /** Print headline plain font */
  private static Font PRINT_HEADLINE_CH = new Font("Sansserif", Font.PLAIN, 16);

  /**
   * Returns the normal headline font
   */
  public Font getHeadlinePlainFont()
  {
    return PRINT_HEADLINE_CH;
  }

  /** Control Panel Background */
  private static Color CONTROL_BACKGROUND = new Color(62, 62, 62);

  /**
   * Returns the background color for central control panels
   */
  public Color getControlBackgroundColor()
  {
    return CONTROL_BACKGROUND;
  }

  /** Main Window Background */
  private static Color WINDOW_BACKGROUND = Color.BLACK;

  /**
   * Returns the background color for main windows
   */
  public Color getWindowBackgroundColor()
  {
    return WINDOW_BACKGROUND;
  }
  /** Active Window Background */
  private static Color SELECTED_WINDOW_BACKGROUND = new Color(59, 59, 59);

  /**
   * Returns the background color for the active window
   */
  public Color getActiveWindowBackgroundColor()
  {
    return SELECTED_WINDOW_BACKGROUND;
  }

  /** Default Rule Color */
  private static Color RULE_COLOR = new Color(132, 132, 132);

  /**
   * Returns the color that should be used for rules
   */
  public Color getRuleColor()
  {
    return RULE_COLOR;
  }

  /** Disabled Color */
  private static Color DISABLED_COLOR = new Color(204, 204, 204);

  /**
   * Returns the color that should be used to indicate a field is disabled.
   */
  public Color getDisabledColor()
  {
    return DISABLED_COLOR;
  }

  /** Highlight Color */
  private static Color HIGHLIGHT_COLOR = new Color(255, 188, 55);

  /**
   * Returns the color that should be used to identify something has been selected..
   */
  public Color getHighlightColor()
  {
    // The highlight color is the same value as the active border highlight, so selection and
    // active frames read as one accent.
    return HIGHLIGHT_COLOR;
  }

  /** Text Color */
  private static Color TEXT_COLOR = Color.WHITE;

  /**
   * Returns the color that should normal displayed text.
   */
  public Color getTextColor()
  {
    return TEXT_COLOR;
  }

  /** Splash Background */
  private static Color SPLASH_BACKGROUND = new Color(94, 92, 103);

  /**
   * Returns the color that should used as the background of the splash loading screen.
   */
  public Color getSplashDialogBackgroundColor()
  {
    return SPLASH_BACKGROUND;
  }

  /** Active border highlight colors */
  private static Color BORDER_ACTIVE_HIGHLIGHT = new Color(255, 188, 55);
  /**
   * The shadow is a darker shade of the active highlight, giving the border a beveled edge.
   */
  private static Color BORDER_ACTIVE_SHADOW = new Color(217, 160, 45);

  /**
   * Retrieves the active border for a given frame/dialog, if any.
   */
  public Color getActiveBorderColor()
  {
    return BORDER_ACTIVE_HIGHLIGHT;
  }

  /**
   * Retrieves the active border shadow for a given frame/dialog, if any.
   */
  public Color getActiveBorderShadowColor()
  {
    return BORDER_ACTIVE_SHADOW;
  }

  /** Inactive border highlight colors */
  private static Color BORDER_INACTIVE_HIGHLIGHT = new Color(170, 170, 180);
  /**
   * The inactive pair follows the same highlight-over-shadow pattern in neutral grays.
   */
  private static Color BORDER_INACTIVE_SHADOW = new Color(120, 120, 130);

  /**
   * Retrieves the INACTIVE border for a given frame/dialog, if any.
   */
  public Color getInactiveBorderColor()
  {
    return BORDER_INACTIVE_HIGHLIGHT;
  }

  /**
   * Retrieves the inactive border shadow for a given frame/dialog, if any.
   */
  public Color getInactiveBorderShadowColor()
  {
    return BORDER_INACTIVE_SHADOW;
  }

  /** Data Link Color */
  private static Color DATA_LINK_COLOR = new Color(128, 128, 255);

  /**
   * Returns the color that should be used for data links.
   */
  public Color getLinkColor()
  {
    return DATA_LINK_COLOR;
  }
  /** Data Link Rollover Color */
  private static Color DATA_LINK_ROLLOVER_COLOR = new Color(255, 128, 128);

  /**
   * Returns the color that should be used for data links under the mouse.
   */
  public Color getLinkRolloverColor()
  {
    return DATA_LINK_ROLLOVER_COLOR;
  }

  /** Submenu label text color */
  private static Color SUB_MENU_LABEL_TEXT_COLOR = Color.WHITE;

  /**
   * Gets the color to use for the Submenu labels
   */
  public Color getSubmenuLabelColor()
  {
    return SUB_MENU_LABEL_TEXT_COLOR;
  }

  /** Data Window Divider Color */
  private static Color DATA_WINDOW_DIVIDER_COLOR = new Color(45, 45, 52);

  /**
   * Returns the color that needs to be used to as a divider section within a data ui component
   */
  public Color getDataRuleColor()
  {
    return DATA_WINDOW_DIVIDER_COLOR;
  }

  /** Tabbed Panel Unselected Area Background */
  private static Color TABBED_PANE_UNSELECTED_BACKGROUND = new Color(37, 37, 37);

  /**
   * Returns the color that should applied to the unselected area around tabs on the tabbed panel
   */
  public Color getTabPaneUnselectedColor()
  {
    return TABBED_PANE_UNSELECTED_BACKGROUND;
  }

  /** Tabbed Panel Unselected Tab Foreground */
  private static Color TABBED_PANE_UNSELECTED_FOREGROUND = new Color(171, 171, 171);

  /**
   * Retrieves the forground tab color for unselected tabs
   */
  public Color getTabPaneSelectedColor()
  {
    // This returns the unselected-tab foreground field.
    return TABBED_PANE_UNSELECTED_FOREGROUND;
  }

  /**
   * Returns the resource source bundles specific to this user interface.
   * By using the ResourceBundleSource object, clients can serialize and duplicate these resource
   * bundles easily.  Portable user interfaces that use multiple toolkits and operating systems
   * may need to dynamically configure compatible resource bundles when displaying a UI component
   * for the first time.
   */
  public ResourceBundleSource getResourceBundleSource()
  {
    // This always returns null, so clients that need serializable bundles must handle its absence.
    return null;
  }
}
