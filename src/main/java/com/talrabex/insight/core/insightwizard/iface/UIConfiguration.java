package com.talrabex.insight.core.insightwizard.iface;

import com.talrabex.insight.core.util.BaseResourceBundle;

import java.awt.Color;
import java.awt.Font;

/**
 * Declares the colors, fonts, sizes and resource bundles that the wizard's Swing components
 * are drawn with.  DefaultUIConfiguration holds the defaults; an application supplies its own
 * through InsightWizardIF.getUIConfiguration.
 */
public interface UIConfiguration
{
	public Color getTextColor();
	public Color getBackgroundColor();
	public Color getControlBackgroundColor();
	public Color getHighlightColor();
	/**
	 * Background of the splash dialog, set apart from the main background color.
	 */
	public Color getSplashDialogBackgroundColor();

	public Font getPlainTextFont();
	public Font getButtonFont();

	public int getMenuHeight();
	/**
	 * A factor applied to the scroll speed.
	 */
	public int getScrollSpeedCoefficient();

	/**
	 * The resource bundle with the given root and name, for the current locale.
	 */
	public BaseResourceBundle getResourceBundle(String root, String bundleName);
}
