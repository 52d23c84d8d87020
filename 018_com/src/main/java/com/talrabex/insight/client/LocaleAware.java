package com.talrabex.insight.client;

import com.talrabex.insight.server.ResourceBundleString;

import java.util.Locale;

/**
 *  Interface that is implemented by Components that can modify themselves based on the Locale
 *  and have their values specified by a ResourceBundle
 */
public interface LocaleAware
{
    /**
     *  Sets the Locale to use for the Component's attributes
     */
    public void setLocale(Locale componentLocale);

    /**
     *  Sets the Font to be used by the Component.
     *  @param fontKey the key used to get the font from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setFont(String fontKey);

    /**
     *  Sets the size of the Component
     *  @param width the new width for the Component.
     *  @param heightKey the key used to get the height value from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setSize(int width, String heightKey);

    /**
     *  Sets the size of this component to have the new bounds.
     *  @param x - The new "x" value for the bounds of the Component
     *  @param y - The new "y" value for the bounds of the Component
     *  @param width - The new width value for the bounds of the Component
     *  @param heightKey the key used to get the height value from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setBounds(int x, int y, int width, String heightKey);

    /**
     *  Sets the text shown on the Component
     *  @param key a ResourceBundleString used to pull the text from the InsightResourceBundle.
     *  For compound text values where this Component uses multiple resources to process
     *  the text, use a ResourceBundleString[] to show proper order and whether the resources
     *  have translatable values
     */
    public void setText(ResourceBundleString key);

    /**
     *  Sets the text shown on the Component. Handles multiple ResourceBundleStrings that
     *  might need to be portions of the text displayed on the Component.  The order in the
     *  array is the order in that would be within the Component's text
     *  @param key a ResourceBundleString[] used to pull the text from the InsightResourceBundle.
     *  The ResourceBundleString[]  used to represent the order and representation of the text.
     *  The order and sections of the final string should be preserved between Locales
     */
    public void setText(ResourceBundleString[] key);

    /**
     *  Sets the tooltip text shown on the Component
     *  @param key a ResourceBundleString used to pull the text from the InsightResourceBundle.
     *  For compound text values where this Component uses multiple resources to process
     *  the text, use a ResourceBundleString[] to show proper order and whether the resources
     *  have translatable values
     */
    public void setToolTipText(ResourceBundleString key);

    /**
     *  Sets the tooltip text shown on the Component. Handles multiple ResourceBundleStrings that
     *  might need to be portions of the text displayed on the Component.  The order in the
     *  array is the order in that would be within the Component's text
     *  @param key a ResourceBundleString[] used to pull the text from the InsightResourceBundle.
     *  The ResourceBundleString[]  used to represent the order and representation of the text.
     *  The order and sections of the final string should be preserved between Locales
     */
    public void setToolTipText(ResourceBundleString[] key);
}
