/*
 * Supplies a fixed look and feel for the wizard UI: layout positions, numeric tuning values,
 * colors and fonts are held in static fields set once when the class loads, and each getter
 * returns its field unchanged. getInstance hands out one shared object built at class load. The
 * implicit public constructor still lets other code create more instances, all reading the same
 * static values. Returned Color and Font objects are shared by every caller rather than copied.
 * The resource bundle and bundle source accessors return null, so callers must supply or tolerate
 * their own.
 */
package com.talrabex.insight.core.insightwizard.gui;

import com.talrabex.insight.core.iface.ResourceBundleSource;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.util.BaseResourceBundle;

import java.awt.Color;
import java.awt.Font;

public class DefaultUIConfiguration implements UIConfiguration
{
	//**************************
	//**		Singleton handling / Class data
	//**************************


	private static UIConfiguration DEFAULT_UICONFIGURATION =
		new DefaultUIConfiguration();

	/**
	 * Returns the same instance created in the static initializer; no code in this class reassigns
	 * that field.
	 */
	public static UIConfiguration getInstance()
	{ return DEFAULT_UICONFIGURATION; }

	/**
	 * Ignores both arguments and returns null for any root and bundle name.
	 */
	public BaseResourceBundle getResourceBundle(String root, String bundleName)
	{ return null; }



	//**************************
	//**		getVerticalBarLocation
	//**************************

	private static int VERTICAL_BAR_X = 313;
	/**
	 * Fixed x value of 313, the same on every platform and window size.
	 */
	public int getVerticalBarLocation()
	{ return VERTICAL_BAR_X; }



	//**************************
	//**		getHorizontalBarLocation
	//**************************

	private static int HORIZONTAL_BAR_Y = 120;
	/**
	 * Fixed y value of 120, independent of window size.
	 */
	public int getHorizontalBarLocation()
	{ return HORIZONTAL_BAR_Y; }



	//**************************
	//**		getBackgroundColor
	//**************************

	private static Color BACKGROUND_COLOR = new Color(66, 66, 74);
	/**
	 * RGB 66, 66, 74: a dark grey whose blue component is slightly higher.
	 */
	public Color getBackgroundColor()
	{ return BACKGROUND_COLOR;	}



	//**************************
	//**		getThesaurusBackgroundColor
	//**************************

	private static Color THESAURUS_BACKGROUND_COLOR = new Color(0, 0, 0);
	/**
	 * Pure black, RGB 0, 0, 0.
	 */
	public Color getThesaurusBackgroundColor()
	{ return THESAURUS_BACKGROUND_COLOR;	}


	//**************************
	//**		getLargeThumbnailThreshold
	//**************************

	private static int LARGE_THUMBNAIL_THRESHOLD = 4;
	public int getLargeThumbnailThreshold()
	{ return LARGE_THUMBNAIL_THRESHOLD; }



	//**************************
	//**		getImageScaleMode
	//**************************

	private static int IMAGE_SCALE_MODE	= 2;

	/**
	 * Fixed at 2, the same number as the default view resolution and the minimum resolution below.
	 */
	public int getImageScaleMode()
	{ return IMAGE_SCALE_MODE; }


	//**************************
	//**		getDefaultViewResolution
	//**************************

	private static int DEFAULT_VIEW_RESOLUTION = 2;

	public int getDefaultViewResolution()
	{ return DEFAULT_VIEW_RESOLUTION; }


	//**************************
	//**		getMinimumResolution
	//**************************

	private static int MINIMUM_RESOLUTION = 2;

	public int getMinimumResolution()
	{ return MINIMUM_RESOLUTION; }




	//**************************
	//**		getDragSpeedCoefficient
	//**************************

	private static int DRAG_SPEED_COEFFICIENT = 2;

	/**
	 * Fixed at 2, a fifth of the scroll speed coefficient of 10.
	 */
	public int getDragSpeedCoefficient()
	{ return DRAG_SPEED_COEFFICIENT; }


	//**************************
	//**		getScrollSpeedCoefficient
	//**************************

	private static int SCROLL_SPEED_COEFFICIENT = 10;

	public int getScrollSpeedCoefficient()
	{ return SCROLL_SPEED_COEFFICIENT; }


	//**************************
	//**		getMacintoshWidthAdjustment
	//**************************

	private static int MACINTOSH_WIDTH_ADJUSTMENT = 18;

	/**
	 * Returned on every platform; this class does not inspect the operating system itself.
	 */
	public int getMacintoshWidthAdjustment()
	{ return MACINTOSH_WIDTH_ADJUSTMENT; }

	//**************************
	//**		getMenuHeight
	//**************************

	private static int MENU_HEIGHT = 18;

	/**
	 * 18, the same value as the width adjustment above.
	 */
	public int getMenuHeight()
	{ return MENU_HEIGHT; }

	//**************************
	//**		getTitleFont
	//**************************

	private static Font TITLE_FONT = new Font("Sansserif", Font.BOLD, 12);
	/**
	 * Bold 12 point Sansserif; the alternative title font has the same family, style and size but
	 * is a separate Font object.
	 */
	public Font getTitleFont()
	{ return TITLE_FONT; }



	//**************************
	//**		getAlternativeTitleFont
	//**************************

	private static Font ALT_TITLE_FONT = new Font("Sansserif", Font.BOLD, 12);
	public Font getAlternativeTitleFont()
	{ return ALT_TITLE_FONT; }

	//**************************
	//**		getButtonFont
	//**************************

	private static Font BUTTON_FONT = new Font("Dialog", Font.BOLD, 12);
	/**
	 * Dialog is one of the Java logical font names, used here bold at 12 points.
	 */
	public Font getButtonFont()
	{ return BUTTON_FONT; }


	//**************************
	//**		getPlainTextFont
	//**************************

	private static Font TEXT_FONT = new Font("Sansserif", Font.BOLD, 11);
	/**
	 * Bold 11 point Sansserif, identical in settings to the alternative plain text font.
	 */
	public Font getPlainTextFont()
	{ return TEXT_FONT; }



	//**************************
	//**		getAlternativePlainTextFont
	//**************************

	private static Font ALT_TEXT_FONT = new Font("Sansserif", Font.BOLD, 11);
	public Font getAlternativePlainTextFont()
	{ return ALT_TEXT_FONT; }



	//**************************
	//**		getSmallFont
	//**************************

	private static Font SMALL_FONT = new Font("Dialog", Font.BOLD, 10);
	/**
	 * Bold 10 point Dialog, together with the print font the smallest size in this class.
	 */
	public Font getSmallFont()
	{ return SMALL_FONT; }



	//**************************
	//**		getStoryFont
	//**************************

	private static Font STORY_FONT = new Font("Dialog", Font.BOLD, 12);
	public Font getStoryFont()
	{ return STORY_FONT; }


	//**************************
	//**		getPrintFont
	//**************************

	private static Font PRINT_FONT = new Font("Serif", Font.PLAIN, 10);
	/**
	 * The only Serif and the only plain-style body font here, at 10 points.
	 */
	public Font getPrintFont()
	{ return PRINT_FONT; }


	//**************************
	//**		getHeadlineBoldFont
	//**************************

	private static Font PRINT_HEADLINE = new Font("Sansserif", Font.BOLD, 13);
	/**
	 * Returns PRINT_HEADLINE, bold 13 point Sansserif.
	 */
	public Font getHeadlineBoldFont()
	{ return PRINT_HEADLINE; }


	//**************************
	//**		getHeadlinePlainFont
	//**************************

	private static Font PRINT_HEADLINE_CH = new Font("Sansserif", Font.PLAIN, 16);
	/**
	 * Returns PRINT_HEADLINE_CH, plain 16 point Sansserif, larger than the bold headline font.
	 */
	public Font getHeadlinePlainFont()
	{ return PRINT_HEADLINE_CH; }


	//**************************
	//**		getControlBackgroundColor
	//**************************

	private static Color CONTROL_BACKGROUND = new Color(62, 62, 62);
	/**
	 * RGB 62, 62, 62, a little darker in red and green than the main background's 66.
	 */
	public Color getControlBackgroundColor()
	{ return CONTROL_BACKGROUND; }

	//**************************
	//**		getWindowBackgroundColor
	//**************************

	private static Color WINDOW_BACKGROUND = Color.black;
	/**
	 * Color.black, equal in value to the thesaurus background though held in a separate field.
	 */
	public Color getWindowBackgroundColor()
	{ return WINDOW_BACKGROUND; }

	//**************************
	//**		getActiveWindowBackgroundColor
	//**************************

	private static Color SELECTED_WINDOW_BACKGROUND = new Color(59, 59, 59);
	/**
	 * RGB 59, 59, 59, three per channel darker than the control background.
	 */
	public Color getActiveWindowBackgroundColor()
	{ return SELECTED_WINDOW_BACKGROUND; }

	private static Color RULE_COLOR = new Color(132, 132, 132);
	public Color getRuleColor()
	{ return RULE_COLOR; }

	/**
	 * Light grey, 204 on each channel.
	 */
	private static Color DISABLED_COLOR = new Color(204, 204, 204);
	public Color getDisabledColor()
	{ return DISABLED_COLOR; }

	/**
	 * RGB 255, 188, 55; the active border highlight below uses the same values in its own Color
	 * object.
	 */
	private static Color HIGHLIGHT_COLOR = new Color(255, 188, 55);
	public Color getHighlightColor()
	{ return HIGHLIGHT_COLOR; }

	private static Color TEXT_COLOR = Color.white;
	public Color getTextColor()
	{ return TEXT_COLOR; }

	private static Color SPLASH_BACKGROUND = new Color(94, 92, 103);
	public Color getSplashDialogBackgroundColor()
	{ return SPLASH_BACKGROUND; }

	private static Color BORDER_ACTIVE_HIGHLIGHT = new Color(255, 188, 55);
	public Color getActiveBorderColor()
	{ return BORDER_ACTIVE_HIGHLIGHT; }

	/**
	 * RGB 217, 160, 45, lower on every channel than the active highlight it pairs with.
	 */
	private static Color BORDER_ACTIVE_SHADOW = new Color(217, 160, 45);
	public Color getActiveBorderShadowColor()
	{ return BORDER_ACTIVE_SHADOW; }

	private static Color BORDER_INACTIVE_HIGHLIGHT = new Color(170, 170, 180);
	public Color getInactiveBorderColor()
	{ return BORDER_INACTIVE_HIGHLIGHT; }

	/**
	 * Each channel is 50 below the inactive highlight: 170, 170, 180 becomes 120, 120, 130.
	 */
	private static Color BORDER_INACTIVE_SHADOW = new Color(120, 120, 130);
	public Color getInactiveBorderShadowColor()
	{ return BORDER_INACTIVE_SHADOW; }


	//**************************
	//**		getLinkColor
	//**************************

	private static Color DATA_LINK_COLOR = new Color(128, 128, 255);
	/**
	 * Link 128, 128, 255 and rollover 255, 128, 128 are the same values with red and blue swapped.
	 */
	public Color getLinkColor()
	{ return DATA_LINK_COLOR;}


	//**************************
	//**		getLinkRolloverColor
	//**************************

	private static Color DATA_LINK_ROLLOVER_COLOR = new Color(255, 128, 128);
	public Color getLinkRolloverColor()
	{ return DATA_LINK_ROLLOVER_COLOR;}

	//**************************
	//**		getSubmenuLabelColor
	//**************************

	private static Color SUB_MENU_LABEL_TEXT_COLOR = Color.white;
	/**
	 * Color.white, the same value as the general text color.
	 */
	public Color getSubmenuLabelColor()
	{ return SUB_MENU_LABEL_TEXT_COLOR; }



	//**************************
	//**		getDataRuleColor
	//**************************

	private static Color DATA_WINDOW_DIVIDER_COLOR = new Color(45, 45, 52);
	/**
	 * RGB 45, 45, 52, darker than the main background on every channel.
	 */
	public Color getDataRuleColor()
	{ return DATA_WINDOW_DIVIDER_COLOR; }

	//**************************
	//**		getTabPaneUnselectedColor
	//**************************

	private static Color TABBED_PANE_UNSELECTED_BACKGROUND	= new Color(37, 37, 37);

	public Color getTabPaneUnselectedColor()
	{ return TABBED_PANE_UNSELECTED_BACKGROUND; }


	//**************************
	//**		getTabPaneSelectedColor
	//**************************

	private static Color TABBED_PANE_UNSELECTED_FOREGROUND	= new Color(171, 171, 171);
	/**
	 * Returns the field TABBED_PANE_UNSELECTED_FOREGROUND, RGB 171, 171, 171.
	 */
	public Color getTabPaneSelectedColor()
	{ return TABBED_PANE_UNSELECTED_FOREGROUND; }


	/**
	 * Returns null, like getResourceBundle, so this configuration supplies no resource source of
	 * its own.
	 */
	public ResourceBundleSource getResourceBundleSource()
	{ return null;}

}
