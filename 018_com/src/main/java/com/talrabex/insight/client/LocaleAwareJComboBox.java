package com.talrabex.insight.client;

import com.talrabex.insight.client.mediaworkspace.MetricNameTuple;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * Subclass of JComboBox whose items, font, height and tool tip are
 * read from the InsightResourceBundle for the component's locale.
 */
public class LocaleAwareJComboBox extends JComboBox implements LocaleAware
{
    /** Used to uniquely identify this component */
    public static String COMPONENT_CODE = "LocaleAwareJComboBox";


    /**
     * Logs at level 2 through Debug, prefixed with COMPONENT_CODE.
     */
    public static void debugOut(String debugString)
    {
        debugOut(debugString, Debug.MEDIUM);
    }

    public static void debugOut(String debugString, int debugLevel)
    {
        Debug.debugOut((COMPONENT_CODE
                             + ": " + debugString), debugLevel);

    }

    protected InsightResourceBundle bundleUsed = null;
    /** The bundle the current items were built with. */
    private InsightResourceBundle itemsBundle = null;
    protected Locale componentLocale = null;

    protected ResourceBundleString[] toolTipKeys = null;

    protected String font = null;
    protected String height = null;

    /**
     * Holds the unresolved entries (key arrays, MetricNameTuple or plain objects) so paint() can
     * re-resolve them when the bundle changes. The model holds only the resolved strings.
     */
    protected Vector items;


    /**
     * The array is turned into a Vector and goes through the same resolution as the Vector
     * constructor.
     */
    public LocaleAwareJComboBox(Object[] items)
    {
        this(InsightUtilities.toVector(items));
    }

    public LocaleAwareJComboBox(MetricNameTuple[] items)
    {
        this(InsightUtilities.toVector(items));
    }

    /**
     * The no-argument JComboBox constructor runs implicitly, so the model starts empty. A null
     * Vector leaves the box empty and skips bundle setup until setLocale or paint.
     */
    public LocaleAwareJComboBox(Vector items)
    {
        this.items = items;
        if (items != null)
        {
            // Must run before the loop so bundleUsed is set when the keys are resolved.
            updateResourceProperties();

            for (int i = 0; i < items.size(); i++)
            {
                Object item = items.elementAt(i);

                // Key arrays and MetricNameTuple entries are shown as the string built from the
                // current bundle. Any other object is added unchanged.
                if (item instanceof ResourceBundleString[])
                {
                    super.addItem(InsightResourceBundleManager.constructFinalString(
                            (ResourceBundleString[])item, bundleUsed));
                }
                else if (item instanceof MetricNameTuple)
                {
                    ResourceBundleString[] name =((MetricNameTuple)item).toRbsArray();
                    super.addItem(InsightResourceBundleManager.constructFinalString(name, bundleUsed));
                }
                else // treat it like a regular String
                {
                    super.addItem(item);
                }
            }
            itemsBundle = bundleUsed;
        }
    }


    /**
     * Nothing is resolved here: items stays null, so paint() never rebuilds the list, and items
     * added later through addItem are not re-resolved.
     */
    public LocaleAwareJComboBox()
    {
        super();
    }


    /**
     * Paint is done immediately before it is drawn to the screen.
     * This is the best place to check to see if the bundle has
     * changed.
     *
     * @param g - The graphics context that we will draw to.
     */
    public void paint(Graphics g)
    {
        // if bundle has changed, then what was on the screen is outdated
        InsightResourceBundle currentBundle = InsightConstants.USE_RESOURCE_BUNDLE ? getBundle() : null;
        if (InsightConstants.USE_RESOURCE_BUNDLE && (currentBundle != null ? !currentBundle.equals(itemsBundle) : itemsBundle != null))
        {
            // Refreshes bundleUsed first, so the rebuilt items below use the new bundle.
            updateResourceProperties();
            itemsBundle = bundleUsed;

            // rebuild the items with the text of the new bundle
            if (items != null)
            {
                // Every item is removed and added again, so the model fires remove and add events
                // on each bundle change.
                super.removeAllItems();

                for (int i = 0; i < items.size(); i++)
                {
                    Object item = items.elementAt(i);

                    if (item instanceof ResourceBundleString[])
                    {
                        super.addItem(InsightResourceBundleManager.constructFinalString(
                                (ResourceBundleString[])item, bundleUsed));
                    }
                    else if (item instanceof MetricNameTuple)
                    {
                        ResourceBundleString[] name =((MetricNameTuple)item).toRbsArray();
                        super.addItem(InsightResourceBundleManager.constructFinalString(name, bundleUsed));

                    }
                    else // treat it like a regular String
                    {
                        super.addItem(item);
                    }
                }
            }
         }
        // Always reached, so the box is painted whether or not the bundle changed.
        super.paint(g);
    }

    /**
     * Overrides Component.setLocale without calling it. The locale is kept only in componentLocale
     * and chooses the bundle; the items are re-resolved on the next paint.
     */
    public void setLocale(Locale locale)
    {
        this.componentLocale = locale;
        updateResourceProperties();
    }

    /**
     * A null componentLocale means the manager's default bundle is used.
     */
    protected InsightResourceBundle getBundle()
    {
        if (componentLocale == null)
        {
            return InsightResourceBundleManager.getInstance().
                    getInsightResourceBundle();
        }
        else
        {
            return InsightResourceBundleManager.getInstance().
                    getInsightResourceBundle(componentLocale);
        }
    }

    /**
     * Rereads the ResourceBundle and properties for this
     * object.
     */
    public void updateResourceProperties()
    {
        bundleUsed = getBundle();

        // With no bundle, font, height and tool tip keep their current values.
        if (bundleUsed == null) return;

        // shrink the margins of the Metal combo button
        Component[] components = getComponents();

        if (components != null)
        {
            // Only the Metal look and feel puts a MetalComboBoxButton first, so other looks are
            // left alone.
            if (components.length > 0 &&
                    components[0] instanceof MetalComboBoxButton)
            {
                ((MetalComboBoxButton)components[0]).setMargin(
                        new Insets(-1, -1, -1, 0));  // top, left, bottom, right
            }
        }

        // wish there was a way to check to see if info has changed to
        //  reduce the number of times it tries to repaint the component
        if (font != null)
        {
            // Calls the AWT setFont(Font) overload, not setFont(String), so this does not recurse.
            setFont(bundleUsed.getFont(font));
        }

        if (height != null)
        {
            // Keeps the current width and takes the height from the bundle through the int
            // overload of setSize.
            setSize(getWidth(), bundleUsed.getHeightValue(height));
        }

        if (toolTipKeys != null)
        {
            String newToolTipText = InsightResourceBundleManager.constructFinalString(toolTipKeys,
                    bundleUsed);
            // A null result keeps the current tool tip instead of clearing it.
            if (newToolTipText == null)
            {
                newToolTipText = getToolTipText();
            }
            // Calls the String overload of setToolTipText, not the key-array one, so this does not
            // recurse.
            setToolTipText(newToolTipText);
        }
    }

    /**
     * Sets a font for the component. It is highly recommended that the
     * font be set from the base font names listed in InsightResourceBundle.
     * These strings are written so that they can be written into the
     * String passed as font, and then used in InsightResourceBundleManager
     * to get the actually font.
     *
     * @param fontKey String containing a special symbol denoting the
     *  	font wanted. The value is retrieved from the resource bundle
     *		of the component's locale.
     */
    public void setFont(String fontKey)
    {
        // The key is stored before the update so every later bundle change re-applies it.
        font = fontKey;
        updateResourceProperties();
    }

    /**
     * Call this method to set both the width and height of the
     * component so that the width does not change from that
     * already set. A good example of this is for setting the
     * height of a list box so that all items are visible.
     * It is also a good idea to set at the very end, as something
     * like setText may change the width and make it too small.
     *
     * @param width int that defines the width to set.
     * @param height String that defines the height to set.
     */
    public void setSize(int width, String height)
    {
        // Keeps the current location and changes only the size.
        setBounds(getX(), getY(), width, height);
    }

    public void setBounds(int x, int y, int width, String height)
    {
        this.height = height;
        // Sets the bounds using the current height first. updateResourceProperties then replaces
        // the height with the bundle value, when a bundle is present.
        setBounds(x, y, width, getHeight());
        updateResourceProperties();
    }

    /** No action */
    public void setText(ResourceBundleString key)
    {
    }

    /** No action */
    public void setText(ResourceBundleString[] keys)
    {
    }

    /**
     * A convenience method to load a tool tip text string from the
     * InsightResourceBundle. This implementation
     * simply calls <code>setToolTipText(ResourceBundleString[])</code> with
     * the single key string.
     *
     * @param key the ResourceBundleString object defining the key to
     * search for.
     */
    public void setToolTipText(ResourceBundleString key)
    {
        // A null key becomes a one-element array holding null. The array itself is not null, so
        // tool tip resolution still runs.
        setToolTipText( new ResourceBundleString[] { key } );
    }

    /**
     * A convenience method to load a tool tip text string from the
     * InsightResourceBundle.
     * @param keys the ResourceBundleString objects defining the keys to
     * search for.
     */
    public void setToolTipText(ResourceBundleString[] keys)
    {
        // Passing null stops later tool tip updates and leaves the current tip unchanged.
        toolTipKeys = keys;
        updateResourceProperties();
    }
} // end JComboBox subclass
