/*
 * Supplies the wizard's layout, colors, fonts and image display settings by answering each of
 * those getters with a static constant from CollectionConfiguration. Because no getter reads
 * instance state, every instance reports the same values whatever parameters it was built with.
 * Resource bundles are fetched through the ResourceBundleManager singleton, either by the static
 * helpers or by the instance method that forwards to them.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.ResourceBundleManager;

import java.awt.Color;
import java.awt.Font;

/**
 *	Implementation of UIConfiguration for Personal Collections Wizard.
 * <p>
 * <b>Title:</b>			PersonalCollectionUIConfiguration<br>
 * <b>Description:</b>		Implementation of UIConfiguration for Personal Collections<br>
 * <p>
 */

public class PersonalCollectionsUIConfiguration
	implements UIConfiguration
{
	/**
	 * Parameters of the collection this configuration was created for; assigned only by the
	 * constructor and read by none of the getters in this class.
	 */
	protected CollectionParameters params;

	/**
	 * Get Base Resource Bundle
	 *
	 * @param root		root directory where application is installed
	 * @param bundleName the name of the bundle to retrieve
	 * @return the resourcing bundle
	 */
	public static BaseResourceBundle getBaseResourceBundle (String root, String bundleName)
	{
		// Delegates to the shared manager obtained through getInstance; the wizard calls it with
		// root "PCM" and bundle name "PCMWizard".
		return ResourceBundleManager.getInstance().getBaseResourceBundle (root, bundleName);
	}

	/**
	 * Get Base Resource Bundle
	 *
	 * @param root		root directory where application is installed
	 * @param bundleName the name of the bundle to retrieve
	 * @param refreshCache whether to clear the cache before getting the bundle
	 * @return the resourcing bundle
	 */
	public static BaseResourceBundle getBaseResourceBundle (String root, String bundleName, boolean refreshCache)
	{
		// Same lookup as the two-argument form, but passes refreshCache through so a caller can
		// have the manager drop its cached copy before resolving the bundle.
		return ResourceBundleManager.getInstance().getBaseResourceBundle (root, bundleName, refreshCache);
	}

	/**
	 * Keeps the caller's reference as is, with no null check.
	 */
	public PersonalCollectionsUIConfiguration (CollectionParameters params)
	{
		this.params = params;
	}

	/**
	 * Instance route to the two-argument static helper, so a lookup made this way never forces a
	 * cache refresh.
	 */
	public BaseResourceBundle getResourceBundle (String root, String bundleName)
	{
		return getBaseResourceBundle (root, bundleName);
	}
	/*************** UIConfiguration Interface *********************/
	// layout bar locations
	public int getVerticalBarLocation()
		{ return CollectionConfiguration.VERTICAL_BAR_X; }
	/**
	 * Bar positions are fixed coordinates, so every window built from this configuration splits at
	 * the same x and y.
	 */
	public int getHorizontalBarLocation()
		{ return CollectionConfiguration.HORIZONTAL_BAR_Y; }
	// colors
	public Color getBackgroundColor()
		{ return CollectionConfiguration.BACKGROUND_COLOR; }
	/**
	 * The thesaurus area has its own background constant, so it can differ from the general
	 * background color.
	 */
	public Color getThesaurusBackgroundColor()
		{ return CollectionConfiguration.THESAURUS_BACKGROUND_COLOR; }
	// image display defaults
	public int getLargeThumbnailThreshold()
		{ return CollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD; }
	/**
	 * Scale mode and resolutions are plain ints passed through unchanged; their meaning is set by
	 * whoever consumes them.
	 */
	public int getImageScaleMode()
		{ return CollectionConfiguration.IMAGE_SCALE_MODE; }
	public int getDefaultViewResolution()
		{ return CollectionConfiguration.DEFAULT_VIEW_RESOLUTION; }
	public int getMinimumResolution()
		{ return CollectionConfiguration.MINIMUM_RESOLUTION; }
	public int getDragSpeedCoefficient()
		{ return CollectionConfiguration.DRAG_SPEED_COEFFICIENT; }
	/**
	 * Drag and scroll coefficients are separate constants, so the two speeds can be tuned
	 * independently.
	 */
	public int getScrollSpeedCoefficient()
		{ return CollectionConfiguration.SCROLL_SPEED_COEFFICIENT; }
	// alternate constants
	public int getMacintoshWidthAdjustment()
		{ return CollectionConfiguration.MACINTOSH_WIDTH_ADJUSTMENT; }
	/**
	 * Menu height and the Macintosh width adjustment are fixed int constants returned unchanged.
	 */
	public int getMenuHeight()
		{ return CollectionConfiguration.MENU_HEIGHT; }
	// fonts
	public Font getTitleFont()
		{ return CollectionConfiguration.TITLE_FONT; }
	public Font getAlternativeTitleFont()
		{ return CollectionConfiguration.ALT_TITLE_FONT; }
	public Font getButtonFont()
		{ return CollectionConfiguration.BUTTON_FONT; }
	public Font getPlainTextFont()
		{ return CollectionConfiguration.TEXT_FONT; }
	public Font getAlternativePlainTextFont()
		{ return CollectionConfiguration.ALT_TEXT_FONT; }
	public Font getSmallFont()
		{ return CollectionConfiguration.SMALL_FONT; }
	public Font getStoryFont()
		{ return CollectionConfiguration.STORY_FONT; }
	public Font getPrintFont()
		{ return CollectionConfiguration.PRINT_FONT; }
	/**
	 * The headline getters reuse the print headline constants: bold maps to PRINT_HEADLINE and
	 * plain to PRINT_HEADLINE_CH.
	 */
	public Font getHeadlineBoldFont()
		{ return CollectionConfiguration.PRINT_HEADLINE; }
	public Font getHeadlinePlainFont()
		{ return CollectionConfiguration.PRINT_HEADLINE_CH; }
	// Ag constants
	public Color getControlBackgroundColor()
		{ return CollectionConfiguration.CONTROL_BACKGROUND; }
	/**
	 * Window backgrounds come in two states: ordinary here, and selected for the active window
	 * below.
	 */
	public Color getWindowBackgroundColor()
		{ return CollectionConfiguration.WINDOW_BACKGROUND; }
	public Color getActiveWindowBackgroundColor()
		{ return CollectionConfiguration.SELECTED_WINDOW_BACKGROUND; }
	public Color getRuleColor()
		{ return CollectionConfiguration.RULE_COLOR; }
	public Color getDisabledColor()
		{ return CollectionConfiguration.DISABLED_COLOR; }
	public Color getHighlightColor()
		{ return CollectionConfiguration.HIGHLIGHT_COLOR; }
	public Color getTextColor()
		{ return CollectionConfiguration.TEXT_COLOR; }
	public Color getSplashDialogBackgroundColor()
		{ return CollectionConfiguration.SPLASH_BACKGROUND; }
	/**
	 * Active and inactive borders each have a highlight and a shadow color, giving four separate
	 * border constants.
	 */
	public Color getActiveBorderColor()
		{ return CollectionConfiguration.BORDER_ACTIVE_HIGHLIGHT; }
	public Color getActiveBorderShadowColor()
		{ return CollectionConfiguration.BORDER_ACTIVE_SHADOW; }
	public Color getInactiveBorderColor()
		{ return CollectionConfiguration.BORDER_INACTIVE_HIGHLIGHT; }
	public Color getInactiveBorderShadowColor()
		{ return CollectionConfiguration.BORDER_INACTIVE_SHADOW; }
	public Color getLinkColor()
		{ return CollectionConfiguration.DATA_LINK_COLOR; }
	public Color getLinkRolloverColor()
		{ return CollectionConfiguration.DATA_LINK_ROLLOVER_COLOR; }
	public Color getSubmenuLabelColor()
		{ return CollectionConfiguration.SUB_MENU_LABEL_TEXT_COLOR; }
	public Color getDataRuleColor()
		{ return CollectionConfiguration.DATA_WINDOW_DIVIDER_COLOR; }
	/**
	 * Tab pane colors come from the same constant table as everything else, so editing
	 * CollectionConfiguration changes every tabbed pane built from this configuration.
	 */
	public Color getTabPaneUnselectedColor()
		{ return CollectionConfiguration.TABBED_PANE_UNSELECTED_BACKGROUND; }
	public Color getTabPaneSelectedColor()
		{ return CollectionConfiguration.TABBED_PANE_UNSELECTED_FOREGROUND; }
}
