package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.core.util.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Label whose text, tool tip, font and height are read from a resource bundle picked by the prefix
 * and locale, and reloaded whenever that bundle changes.
 */
public class LocaleAwareJLabel extends JLabel implements LocaleAware
{
    /** The name of this class, for printing uses. */
    public static String COMPONENT_CODE = "LocaleAwareJLabel";

    /** The Resource Bundle for this component. */
    protected BaseResourceBundle bundleUsed = null;

    /** The current locale used for this component. */
    protected Locale componentLocale = null;

    /** The String objects that should be used to determine the proper label text.  Can be a single key or multiple keys. */
    protected ResourceBundleString [] keys = null;

    /** The String objects that should be used to determine the proper tool tip text.  Can be a single key or multiple keys. */
    protected ResourceBundleString [] toolTipKeys = null;

    /** The special properties that can be assigned. */
    protected String font = null,
        height = null,
        prefix = null;

    /** Creates a locale aware label with the given String prefix text.  Default is vertically centered, leading aligned. */
    public LocaleAwareJLabel(String prefix)
    {
        this(prefix, new ResourceBundleString[0], null, SwingConstants.LEADING);
    }

    /** Creates a locale aware label with the given String prefix text and Icon.  Default is vertically and horizontally centered. */
    public LocaleAwareJLabel(String prefix, Icon icon)
    {
        this(prefix, new ResourceBundleString[0], icon, SwingConstants.CENTER);
    }

    /** Creates a locale aware label with the given String prefix text and Icon.  Default is vertically centered horizontally aligned. */
    public LocaleAwareJLabel(String prefix, Icon icon, int horizontalAlignment)
    {
        this(prefix, new ResourceBundleString[0], icon, horizontalAlignment);
    }

    /** Creates a locale aware label with the given String prefix text and ResourceBundleString key.  Default is vertically centered horizontally aligned. */
    public LocaleAwareJLabel(String prefix, ResourceBundleString key, int horizontalAlignment)
    {
        this(prefix, new ResourceBundleString[] { key }, null, horizontalAlignment);
    }

    /** Creates a locale aware label with the given String prefix text and ResourceBundleString keys.  Default is vertically centered horizontally aligned. */
    public LocaleAwareJLabel(String prefix, ResourceBundleString [] key, int horizontalAlignment)
    {
        this(prefix, key, null, horizontalAlignment);
    }

    /** Creates a locale aware label with the given String prefix text and ResourceBundleString key.  Default is vertically centered, leading aligned. */
    public LocaleAwareJLabel(String prefix, ResourceBundleString key)
    {
        this(prefix, new ResourceBundleString[] { key }, null, SwingConstants.LEADING);
    }

    /** Creates a locale aware label with the given String prefix text and ResourceBundleString keys.  Default is vertically and horizontally centered. */
    public LocaleAwareJLabel(String prefix, ResourceBundleString [] key)
    {
        this(prefix, key, null, SwingConstants.CENTER);
    }

    /** Creates a locale aware label with the given String prefix text, ResourceBundleString key, and Icon.  Default is vertically centered horizontally aligned. */
    public LocaleAwareJLabel(String prefix, ResourceBundleString key, Icon icon, int horizontalAlignment)
    {
        this(prefix, new ResourceBundleString[] { key }, icon, horizontalAlignment);
    }

    /** Creates a locale aware label with the given String prefix text, ResourceBundleString keys, and Icon.  Default is vertically centered horizontally aligned. */
    public LocaleAwareJLabel(String prefix, ResourceBundleString [] keys, Icon icon, int horizontalAlignment)
    {
        // The first key's own string is the starting text, so the label shows something even if
        // the bundle lookup yields nothing; a null or empty key array, or a null first key, starts
        // with no text.
        super(keys != null && keys.length > 0 && keys[0] != null ? keys[0].getString() : null, icon, horizontalAlignment);
        this.prefix = prefix;
        this.keys = keys;
        // At this point font, height and toolTipKeys are still null, so only the label text is
        // resolved here.
        updateResourceProperties();
    }

    /** When this component is painted, make sure the resource properties are properly used. */
    public void paint(Graphics g)
    {
        // The bundle is looked up again on every paint; properties are reloaded only when the
        // manager hands back a different bundle than the one last applied.
        if (!getBundle().equals(bundleUsed))
        {
            updateResourceProperties();
        }

        super.paint(g);
    }

     /** The component's locale has changed, load in resource properties for that locale. */
    public void setLocale(Locale newLocale)
    {
        // A null locale makes getBundle fall back to the lookup without a locale.
        componentLocale = newLocale;
        updateResourceProperties();
    }

    /** Get the bundle specified by the prefix and current locale. */
    protected BaseResourceBundle getBundle()
    {
        if (componentLocale == null)
        {
            // The first two characters of the prefix pick the bundle group, so the prefix must
            // have at least two characters or substring throws.
            return ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0, 2), prefix);
        }
        else
        {
            return ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0, 2), prefix, componentLocale);
        }
    }

    /** Use the resource file for this locale to get the current resource properties. */
    public void updateResourceProperties()
    {
        // Kept so that paint can tell whether the bundle has changed since the last update.
        bundleUsed = getBundle();
        if (bundleUsed != null)
        {
            if (font != null)
            {
                setFont(bundleUsed.getFont(font));
            }

            if (height != null)
            {
                // Only the height comes from the bundle; the current width is kept. This calls the
                // int overload of setSize, not the String one, so it does not loop back here.
                setSize(getWidth(), bundleUsed.getHeightValue(height));
            }

            if (keys != null)
            {
                String finalValue = ResourceBundleManager.constructFinalString(prefix.substring(0, 2), prefix, keys, bundleUsed);
                // If no string can be built from the keys, the current text is kept rather than
                // blanking the label.
                if (finalValue == null)
                {
                    finalValue = getText();
                }
                setText(finalValue);
            }

            if (toolTipKeys != null)
            {
                String finalValue = ResourceBundleManager.constructFinalString(prefix.substring(0, 2), prefix, toolTipKeys, bundleUsed);
                if (finalValue == null)
                {
                    // Same fallback as the label text: a failed lookup leaves the existing tool
                    // tip in place.
                    finalValue = getToolTipText();
                }
                setToolTipText(finalValue);
            }
        }
    }

    /** Set the font with the given font key. */
    public void setFont(String newFont)
    {
        // The font is stored as a bundle key and resolved against the current bundle, so it
        // changes again when the locale changes.
        font = newFont;
        updateResourceProperties();
    }

    /** Sets the heigh of the component based off of the given height key. */
    public void setSize(int width, String height)
    {
        // The height argument is a bundle key, not a pixel count.
        setBounds(getX(), getY(), width, height);
    }

    /** Sets both location and size based off of the given height key. */
    public void setBounds(int x, int y, int width, String height)
    {
        this.height = height;
        // The key is saved first and the current height is reused here; the update below then
        // resizes to the height found in the bundle.
        setBounds(x, y, width, getHeight());
        updateResourceProperties();
    }

    /** Sets the label of the component using the given key. */
    public void setText(ResourceBundleString label)
    {
        // A single key is wrapped so that one key and many keys are handled by the same array
        // path.
        setText(new ResourceBundleString[] { label });
    }

    /** Sets the label of the component using the given keys. */
    public void setText(ResourceBundleString [] labels)
    {
        keys = labels;
        updateResourceProperties();
    }

    /** Set the tool tip of the component using the given key. */
    public void setToolTipText(ResourceBundleString text)
    {
        setToolTipText(new ResourceBundleString[] { text });
    }

    /** Set the tool tip of the component using the given keys. */
    public void setToolTipText(ResourceBundleString [] text)
    {
        toolTipKeys = text;
        updateResourceProperties();
    }
}
