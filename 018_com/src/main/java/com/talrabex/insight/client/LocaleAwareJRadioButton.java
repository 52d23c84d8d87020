package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * Subclass of JRadioButton whose text, font, height and tool tip are
 * read from the InsightResourceBundle for the component's locale.
 */
public class LocaleAwareJRadioButton extends JRadioButton implements LocaleAware
{
    /** Used to uniquely identify this component */
    public static String COMPONENT_CODE = "LocaleAwareJRadioButton";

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

    /**
     * Calls the constructor that sets up using the resource bundle.
     *
     */
    public LocaleAwareJRadioButton()
    {
	// Empty key arrays give a null initial text until the bundle supplies one.
	this(new ResourceBundleString[0], null);
    }

    /**
     * Calls the constructor that sets up using the resource bundle.
     *
     * @param image Icon
     */
    public LocaleAwareJRadioButton(Icon image)
    {
	this(new ResourceBundleString[0], image);
    }

    /**
     * Calls the constructor that sets up using the resource bundle.
     *
     * @param key ResourceBundleString that defines the resource to use for text
     */
    public LocaleAwareJRadioButton(ResourceBundleString key)
    {
	this(new ResourceBundleString[] {key}, null);
    }

    public LocaleAwareJRadioButton(ResourceBundleString[] keys)
    {
	this(keys, null);
    }

    /**
     * Calls the constructor that sets up using the resource bundle.
     *
     * @param key ResourceBundleString that defines the resource to use for text
     * @param image Icon
     */
    public LocaleAwareJRadioButton(ResourceBundleString key, Icon image)
    {
	this(new ResourceBundleString[] {key}, image);
    }

    /**
     * Initializes the object from the resource bundle.
     * This is the one that ultimately does all the work.
     *
     * @param keys ResourceBundleStrings that define the resource to use for text
     * @param image Icon
     */
    public LocaleAwareJRadioButton(ResourceBundleString[] keys,
				   Icon image)
    {
	// Shows the first key's own string until the bundle lookup runs. A null or empty array, or a
	// null first key, gives null text.
	super((keys != null) && (keys.length > 0) && (keys[0] != null)
	      ? keys[0].getString() : null,
	      image);

	// When the flag is off, keys stay null, so the text is never replaced from the bundle.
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
	    // Calls the AWT setFont(Font) overload, so this does not recurse.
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

	    // Calls AbstractButton.setText(String), not the key overloads, so this does not recurse.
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
     */
    public void setText(ResourceBundleString key)
    {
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
        setToolTipText(new ResourceBundleString[] { key } );
    }

    /**
     * A convenience method to load a tool tip text string from the
     * InsightResourceBundle.
     *
     * @param keys the ResourceBundleString objects defining the keys to
     * search for.
     */
    public void setToolTipText(ResourceBundleString[] keys)
    {
        // Passing null stops tool tip updates and leaves the current tip unchanged.
        toolTipKeys = keys;
        updateResourceProperties();
    }


    /**
     * Prints out the given string through Debug.
     *
     * @param debugMsg String message to be printed
     */
    public static void debugOut(String debugMsg)
    {
        // Uses level 2 by default.
        debugOut(debugMsg, Debug.MEDIUM);
    }

    /**
     * Prints out the given string through Debug.
     *
     * @param debugMsg String message to be printed
     * @param debugLevel number dictating the output priority
     */
    public static void debugOut(String debugMsg, int debugLevel)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + debugMsg,debugLevel);
    }

} // end JRadioButton subclass
