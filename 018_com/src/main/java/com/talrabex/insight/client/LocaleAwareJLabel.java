package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;

/*
* Subclass of JLabel for displaying multi-language values in
* the component. Includes methods to fetch the correct values
* for setting text and tooltips.
*/
public class LocaleAwareJLabel extends JLabel implements LocaleAware
{
    /** Used to uniquely identify this component */
    public static String COMPONENT_CODE = "LocaleAwareJLabel";

    /**
     * Logs at level 2 through Debug, prefixed with COMPONENT_CODE.
     */
    public static void debugOut(String debugString)
    {
	debugOut(debugString, Debug.MEDIUM);
    }

    public static void debugOut(String debugString, int debugLevel)
    {
	Debug.debugOut((COMPONENT_CODE +
			    ": " + debugString), debugLevel);
    }

    protected InsightResourceBundle bundleUsed = null;
    protected Locale componentLocale = null;
    /**
     * The text keys, kept so the text can be rebuilt when the bundle changes. It stays null when
     * USE_RESOURCE_BUNDLE is off.
     */
    protected ResourceBundleString[] keys = null;
    protected ResourceBundleString[] toolTipKeys = null;
    protected String font = null;
    protected String height = null;

    public LocaleAwareJLabel()
    {
	// Empty key arrays give a null initial text, and building the text from the bundle then
	// replaces it.
	this(new ResourceBundleString[0], null, JLabel.LEADING);
    }

    public LocaleAwareJLabel(Icon image)
    {
	// Icon-only labels are centred, while key-only labels using the single-key constructor are
	// leading-aligned.
	this(new ResourceBundleString[0], image, JLabel.CENTER);
    }


    public LocaleAwareJLabel(Icon image, int horizontalAlignment)
    {
	this(new ResourceBundleString[0], image, horizontalAlignment);
    }


    public LocaleAwareJLabel(ResourceBundleString key,
			     int horizontalAlignment)
    {
	this(new ResourceBundleString[] {key}, null,
	     horizontalAlignment);
    }

    public LocaleAwareJLabel(ResourceBundleString[] keys,
			     int horizontalAlignment)
    {
	this(keys, null, horizontalAlignment);
    }

    /**
     * Construct a LocaleAwareJLabel with just a text label to display
     * the text specified in the ResourceBundleString.
     *
     * @param key The key to lookup the text to display in the
     * component.
     */
    public LocaleAwareJLabel(ResourceBundleString key)
    {
	this(new ResourceBundleString[] {key}, null, JLabel.LEADING);
    }

    public LocaleAwareJLabel(ResourceBundleString[] keys)
    {
	this(keys, null, JLabel.CENTER);
    }

    public LocaleAwareJLabel(ResourceBundleString key,
			     Icon image, int horizontalAlignment)
    {
	this(new ResourceBundleString[]{key}, image, horizontalAlignment);
    }

    public LocaleAwareJLabel(ResourceBundleString[] keys,
			     Icon image, int horizontalAlignment)
    {
	// Shows the first key's own string until the bundle lookup runs. A null or empty array, or a
	// null first key, gives null text.
	super((keys != null) && (keys.length > 0) && (keys[0] != null)
	      ? keys[0].getString() : null,
	      image,  horizontalAlignment);

	// When the flag is off, keys stay null, so the text is never replaced and paint() does nothing
	// extra.
	if(InsightConstants.USE_RESOURCE_BUNDLE)
	{
	    this.keys = keys;
	    updateResourceProperties();
	}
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
	//if bundle has changed, then what was on the screen is outdated
	InsightResourceBundle currentBundle = InsightConstants.USE_RESOURCE_BUNDLE ? getBundle() : null;
	if(InsightConstants.USE_RESOURCE_BUNDLE &&
	   (currentBundle != null ? !currentBundle.equals(bundleUsed) : bundleUsed != null))
	{
	    // Re-reads font, height, text and tool tip before drawing, so a locale switch appears on
	    // the next repaint.
	    updateResourceProperties();
	}

	super.paint(g);
    }

    public void setLocale(Locale locale)
    {
	this.componentLocale = locale;
	// Overrides Component.setLocale without calling it. The value only chooses the bundle.
	updateResourceProperties();
    }


    protected InsightResourceBundle getBundle()
    {
	// A null componentLocale means the manager's default bundle is used.
	if(componentLocale == null)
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

        // With no bundle, the text and tool tip stay as they are.
        if(bundleUsed == null) return; //no bundle available

	//wish there was a way to check to see if info has changed to
	// reduce the number of times it tries to repaint the component
	if(font != null)
	{
	    // Calls the AWT setFont(Font) overload, not setFont(String), so this does not recurse.
	    setFont(bundleUsed.getFont(font));
	}

	if(height != null)
	{
	    // Keeps the current width and takes the height from the bundle.
	    setSize(getWidth(), bundleUsed.getHeightValue(height));
	}

	// replace setText
	if(keys != null)
	{
	    String newText = InsightResourceBundleManager.constructFinalString(keys,
								       bundleUsed);
	    // A null result keeps the current text instead of clearing it.
	    if(newText == null)
	    {
		newText = getText();
	    }

	    // Calls JLabel.setText(String), not the key overloads, so this does not recurse.
	    setText(newText);
	}

	if(toolTipKeys != null)
	{
	    String newToolTipText = InsightResourceBundleManager.constructFinalString(toolTipKeys,
										       bundleUsed);
	    if(newToolTipText == null)
	    {
		newToolTipText = getToolTipText();
	    }

	    // Calls the String overload of setToolTipText, so this does not recurse.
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
	// The key is stored before the update so later bundle changes re-apply it.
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
	setBounds(getX(), getY(), width, height);
    }

    public void setBounds(int x, int y, int width, String height)
    {
	this.height = height;
	// Uses the current height first. updateResourceProperties then applies the bundle height, when
	// a bundle is present.
	setBounds(x, y, width, getHeight());
	updateResourceProperties();
    }

    /**
     * A convenience method to load a Text string from the
     * InsightResourceBundle. This implementation
     * simply calls <code>setText(ResourceBundleString[])</code> with
     * the single key string.
     *
     * @param key the ResourceBundleString object defining the key to
     * search for.
     *
     */
    public void setText(ResourceBundleString key)
    {
        // A null key becomes a one-element array holding null, which still triggers text
        // resolution.
        setText( new ResourceBundleString[] {key} );
    }

    /**
     * A convenience method to load a Text string from the
     * InsightResourceBundle.
     *
     * @param keys the ResourceBundleString objects defining the keys to
     * search for.
     */
    public void setText(ResourceBundleString[] keys)
    {
        // Sets keys even when USE_RESOURCE_BUNDLE is off, so text is then resolved on this call as
        // well.
        this.keys = keys;
        updateResourceProperties();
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
        // Passing null stops tool tip updates and leaves the current tip unchanged.
        toolTipKeys = keys;
        updateResourceProperties();
    }

} // end JLabel subclass
