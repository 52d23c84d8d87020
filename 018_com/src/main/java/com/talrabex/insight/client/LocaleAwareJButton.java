package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 *  <code>LocaleAwareJButton</code> is a subclass of JButton that
 *  obtains specific features of its display from the InsightResourceBundle
 *  matching its Locale or the default one
 */
public class LocaleAwareJButton extends JButton implements LocaleAware
{
    /**
     *  COMPONENT_CODE is used to identify the messages from this class.
     */
    public static String COMPONENT_CODE = "LocaleAwareJButton";

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //  Member variables                                                       //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    /**
     *  The Locale to use for this Component
     */
    protected Locale componentLocale;

    /**
     *  The bundle used to obtain resource data for this bundle
     */
    protected InsightResourceBundle bundleUsed;

    /**
     *  The key used to get the text string
     */
    protected ResourceBundleString[] keys;

    /**
     *  The ResourceBundleString array used to get the tooltip text
     */
    protected ResourceBundleString[] toolTipKeys;

    /**
     *  The keys used to find the font and size for this component
     */
    protected String font, height;

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //  Construction                                                           //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    /**
     *  Simple constructor
     */
    public LocaleAwareJButton()
    {
        this(new ResourceBundleString[0], null);
    }

    /**
     *  Constructor that sets the Icon to be used for the Button
     *  @param icon the Icon to be used for the button
     */
    public LocaleAwareJButton(Icon icon)
    {
        this(new ResourceBundleString[0], icon);
    }

    /**
     *  Constructor that uses a ResourceBundleString to show the text for this button
     *  @param resString the resource string used to show the button's text
     */
    public LocaleAwareJButton(ResourceBundleString resString)
    {
        this(new ResourceBundleString[]{resString}, null);
    }

    /**
     *  Constructor used for making a LocaleAwareJButton that can handle
     *  text strings with multiple parts that need translated
     *  @param resStrings the ResourceBundleString array used for this button's text
     */
    public LocaleAwareJButton(ResourceBundleString[] resStrings)
    {
        this(resStrings, null);
    }

    /**
     *  Constructor that uses a ResourceBundleString to show the text for this button
     *  @param resString the resource string used to show the button's text
     *  @param icon the Icon used to decorate the button
     */
    public LocaleAwareJButton(ResourceBundleString resString, Icon icon)
    {
        this(new ResourceBundleString[]{resString}, icon);
    }

    /**
     *  Constructor used for making a LocaleAwareJButton that can handle
     *  text strings with multiple parts that need translated
     *  @param resStrings the ResourceBundleString array used for this button's text
     *  @param icon the Icon used to decorate the button
     */
    public LocaleAwareJButton(ResourceBundleString[] resStrings, Icon icon)
    {
        // A null array, an empty array or a null first element gives null text. The first string's
        // own value is only a placeholder. It remains when the flag below is off, and
        // updateResourceProperties falls back to it when the bundle yields nothing.
        super( ((resStrings != null && resStrings.length > 0) && resStrings[0] != null) ?
        // Get the text from the first one (since text will be replaced when we updateResourceProperties())
        resStrings[0].getString() :
        // Null text otherwise
        null, icon);

        // Only this constructor is gated by the flag. The setText, setFont and size setters below
        // store their keys and update regardless.
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            this.keys = resStrings;
            // Resolves the text once now, so the placeholder is replaced before first display.
            updateResourceProperties();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //  Resource setting functions                                             //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    public void paint(Graphics g)
    {
        // Make sure everything is set up with the proper resources
        InsightResourceBundle currentBundle = InsightConstants.USE_RESOURCE_BUNDLE ? getBundle() : null;
        if(InsightConstants.USE_RESOURCE_BUNDLE && (currentBundle != null ? !currentBundle.equals(bundleUsed) : bundleUsed != null))
        {
            // Runs only when the manager now hands out a different bundle from the one last
            // applied, so a change of default locale shows on the next repaint.
            updateResourceProperties();
        }

        super.paint(g);
    }

    /**
     *  Sets the Locale to be used for this Components attributes
     *  @param componentLocale The Locale to use for this Component
     */
    public void setLocale(Locale componentLocale)
    {
        // super.setLocale is not called, so getLocale() is unaffected; this value only selects the
        // bundle.
        this.componentLocale = componentLocale;
        updateResourceProperties();
    }

    /**
     *  Obtains the InsightResourceBundle used for this Component
     *  based on the componentLocale
     *
     *  @see #setLocale(java.util.Locale)
     */
    protected InsightResourceBundle getBundle()
    {
        // With no locale of its own, the component uses the manager's default bundle.
        if(componentLocale == null)
        {
            return InsightResourceBundleManager.getInstance().getInsightResourceBundle();
        }
        else
        {
            return InsightResourceBundleManager.getInstance().getInsightResourceBundle(componentLocale);
        }
    }

    /**
     *  Updates all of the Resource properties
     */
    public void updateResourceProperties()
    {
        // bundleUsed is recorded even when null, because paint compares against it. A null bundle
        // leaves every property unchanged.
        bundleUsed = getBundle();
        if(bundleUsed != null)
        {
            // Set the font
            if(font != null)
            {
                // This is JComponent.setFont(Font), not the String overload below, so there is no
                // recursion.
                setFont(bundleUsed.getFont(font));
            }

            // Set the height
            if(height != null)
            {
                // Component.setSize(int, int): the width stays and the height comes from the
                // bundle.
                setSize(getWidth(), bundleUsed.getHeightValue(height));
            }

            // Set the text
            if(keys != null)
            {
                String finalText = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);
                if(finalText == null)
                {
                    // When nothing resolves, the text shown now is kept, starting with the
                    // constructor's placeholder.
                    finalText = getText();
                }

                // JButton.setText(String), not the ResourceBundleString overloads.
                setText(finalText);
            }

            // Set the tooltip
            if(toolTipKeys != null)
            {
                String finalToolTip = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);
                if(finalToolTip == null)
                {
                    // Same fallback as the text: a null result keeps the current tooltip.
                    finalToolTip = getToolTipText();
                }

                setToolTipText(finalToolTip);
            }
        }
    }

    /**
     *  Sets the Font to be used by the Component.
     *  @param fontKey the key used to get the font from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setFont(String fontKey)
    {
        // Storing the key triggers a full refresh, so the text and tooltip are re-resolved too.
        this.font = fontKey;
        updateResourceProperties();
    }

    /**
     *  Sets the size of the Component
     *  @param width the new width for the Component.
     *  @param heightKey the key used to get the height value from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setSize(int width, String heightKey)
    {
        setBounds(getX(), getY(), width, heightKey);
    }

    /**
     *  Sets the size of this component to have the new bounds.
     *  @param x - The new "x" value for the bounds of the Component
     *  @param y - The new "y" value for the bounds of the Component
     *  @param width - The new width value for the bounds of the Component
     *  @param heightKey the key used to get the height value from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setBounds(int x, int y, int width, String heightKey)
    {
        this.height = heightKey;
        // Applies the width at once and keeps the old height; the refresh below then sets the
        // bundle's height. With a null bundle the old height stays.
        setBounds(x, y, width, getHeight());
        updateResourceProperties();
    }

    /**
     *  Sets the text shown on the Component
     *  @param key a ResourceBundleString used to pull the text from the InsightResourceBundle.
     *  For compound text values where this Component uses multiple resources to process
     *  the text, use a ResourceBundleString[] to show proper order and whether the resources
     *  have translatable values
     */
    public void setText(ResourceBundleString key)
    {
        // A null key still yields a one-element array, so keys is non-null afterwards.
        setText(new ResourceBundleString[]{key});
    }

    /**
     *  Sets the text shown on the Component. Handles multiple ResourceBundleStrings that
     *  might need to be portions of the text displayed on the Component.  The order in the
     *  array is the order in that would be within the Component's text
     *  @param keys a ResourceBundleString[] used to pull the text from the InsightResourceBundle.
     *  The ResourceBundleString[]  used to represent the order and representation of the text.
     *  The order and sections of the final string should be preserved between Locales
     */
    public void setText(ResourceBundleString[] keys)
    {
        this.keys = keys;
        updateResourceProperties();
    }

    /**
     *  Sets the tooltip text shown on the Component
     *  @param key a ResourceBundleString used to pull the text from the InsightResourceBundle.
     *  For compound text values where this Component uses multiple resources to process
     *  the text, use a ResourceBundleString[] to show proper order and whether the resources
     *  have translatable values
     */
    public void setToolTipText(ResourceBundleString key)
    {
        setToolTipText(new ResourceBundleString[]{key});
    }

    /**
     *  Sets the tooltip text shown on the Component. Handles multiple ResourceBundleStrings that
     *  might need to be portions of the text displayed on the Component.  The order in the
     *  array is the order in that would be within the Component's text
     *  @param keys a ResourceBundleString[] used to pull the text from the InsightResourceBundle.
     *  The ResourceBundleString[]  used to represent the order and representation of the text.
     *  The order and sections of the final string should be preserved between Locales
     */
    public void setToolTipText(ResourceBundleString[] keys)
    {
        this.toolTipKeys = keys;
        updateResourceProperties();
    }

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //  Debug functions                                                        //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    /**
     *  Prints out the passed in message with debug level 2
     */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    /**
     *  Prints out the passed in message with debugLevel debugLevel
     */
    public static void debugOut(String message, int debugLevel)
    {
        // Messages are prefixed with COMPONENT_CODE so output can be traced to this class.
        Debug.debugOut(COMPONENT_CODE + ": " + message, debugLevel);
    }
}
