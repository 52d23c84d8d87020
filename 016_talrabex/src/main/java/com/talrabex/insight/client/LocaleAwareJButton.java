package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;

public class LocaleAwareJButton extends JButton
    implements LocaleAware
{
    public static String COMPONENT_CODE = "LocaleAwareJButton";

	/** Holds the values from the bundle used */
	protected InsightResourceBundle bundleUsed = null;
    protected Locale componentLocale = null;

	// Just hold on to the keys & component keys for updating purposes
	protected ResourceBundleString[] keys = null;
	protected ResourceBundleString[] toolTipKeys = null;
	protected String font = null;
	protected String height = null;

	/**
	 * Constructor
	 */
	public LocaleAwareJButton()
	{
		this(new ResourceBundleString[0], null);
	}

	/**
	 * Constructor
	 */
	public LocaleAwareJButton(Icon icon)
	{
		this(new ResourceBundleString[0], icon);
	}

	/**
	 * Constructor.
	 *
	 * @param theKey - the value label key.
	 */
	public LocaleAwareJButton(ResourceBundleString theKey)
	{
		this(new ResourceBundleString [] {theKey}, null);
	}

	/**
	 * Constructor.
	 *
	 * @param theKey - the value label keys. The first one will be used for
	 *                 display label.
	 */
	public LocaleAwareJButton(ResourceBundleString [] theKey)
	{
		this(theKey, null);
	}

	/**
	 * Constructor.
	 *
	 * @param theKey - the value label key.
	 * @param theIcon - the image icon.
	 */
	public LocaleAwareJButton(ResourceBundleString theKey, Icon theIcon)
	{
		this(new ResourceBundleString [] {theKey}, theIcon);
	}

	/**
	 * Constructor.
	 *
	 * @param theKey - the value label keys. The first one will be used for
	 *             display label.
	 * @param theIcon - the image icon.
	 */
	public LocaleAwareJButton(ResourceBundleString [] theKey, Icon theIcon)
	{
		// The first key's raw string is shown until the bundle lookup replaces it; a null or empty
		// array gives a button with no text.
		super(((theKey == null || theKey.length == 0 || theKey[0] == null) ? null : theKey[0].getString()), theIcon);

		// When bundles are off, keys stays null and later updates leave the text as given.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			keys = theKey;
			updateResourceProperties();
		}
	}

	/**
	 * Overrides the paint method to check if the bundle
	 * used to build the button is the same as the current
	 * bundle.  If the bundles are different, everything
	 * is rebuilt before painting begins.
	 */
	public void paint(Graphics g)
	{
		boolean bundleIsDifferent = true;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// Text is re-resolved during paint whenever the active bundle changes, so a locale
			// switch shows up on the next repaint. equals runs on getBundle(), which must not
			// return null here.
			bundleIsDifferent = !getBundle().equals(bundleUsed);
			if (bundleIsDifferent)
				updateResourceProperties();
		}
		super.paint(g);
	}

    public void setLocale(Locale newLocale)
    {
        // A null locale means the manager's current bundle is followed instead of a fixed one.
        componentLocale = newLocale;
        updateResourceProperties();
    }

    protected InsightResourceBundle getBundle()
    {
        if (componentLocale == null)
        {
            return InsightResourceBundleManager.getInstance().getInsightResourceBundle();
        }
        else
        {
            return InsightResourceBundleManager.getInstance().getInsightResourceBundle(componentLocale);
        }
    }

	/** Sets the button's font, size, text and tool tip to the values found
	 * in the current bundle.
	 */
	public void updateResourceProperties()
	{
		// bundleUsed is set before the null check, so paint compares against whatever was last
		// fetched, even null.
		bundleUsed = getBundle();

	    if (bundleUsed != null)
		{
			if (font != null)
			{
				setFont(bundleUsed.getFont(font));
			}

			if (height != null)
			{
				// update height
				setSize(getWidth(), bundleUsed.getHeightValue(height));
			}

			if (keys != null)
			{
				String text = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);

				// If a key does not resolve, the current text is kept rather than being cleared.
				if (text == null)
				{
					text = getText();
				}

				setText(text);
			}

			if (toolTipKeys != null)
			{
				String text = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);

				if (text == null)
				{
					text = getToolTipText();
				}

				setToolTipText(text);
			}
		}
	}

	/**
	 * Sets the font used in the button.
	 */
	public void setFont(String fontKey)
	{
		font = fontKey;
		updateResourceProperties();
	}

	/**
	 * Sets the width and height of the button.
	 */
	public void setSize(int newWidth, String newHeight)
	{
		// Sets the height key, and the actual height comes from the bundle.
		setBounds(getX(), getY(), newWidth, newHeight);
	}

	/**
	 * Sets the x position, y position,
	 * width, and height of the button.
	 */
	public void setBounds(int x, int y, int newWidth, String newHeight)
	{
		height = newHeight;
		// Keeps the current height for now; updateResourceProperties then applies the bundle
		// height through setSize.
		setBounds( x, y, newWidth, getHeight());
		updateResourceProperties();
	}

	/**
	 * Convenience method for setting a single label key.
	 *
	 * @param newText - the key to set the label to.
	 */
	public void setText(ResourceBundleString newText)
	{
		setText(new ResourceBundleString[] {newText});
	}

	/**
	 * Sets the keys of the label.
	 *
	 * @param newText - The array of keys to be set
	 */
	public void setText(ResourceBundleString[] newText)
	{
		// Replacing the keys takes effect at once, and also again on each later bundle change.
		keys = newText;
		updateResourceProperties();
	}

	/**
	 * Convenience method for setting a single tool text key.
	 *
	 * @param newText - the key to set the tool tip to.
	 */
	public void setToolTipText(ResourceBundleString newText)
	{
		setToolTipText(new ResourceBundleString[] {newText});
	}

	/**
	 * Sets the tool tip keys of the button.
	 *
	 * @param newText - The array of tool tips keys to be set
	 */
	public void setToolTipText(ResourceBundleString[] newText)
	{
		toolTipKeys = newText;
		updateResourceProperties();
	}

    /**
     * Standard class debug output method
     *
     * @param theMessage Object - The message you wish to put out
     */
    public static void debugOut(String theMessage)
    {
        debugOut(theMessage, 2);
    }

    /**
     * Standard class debug output method
     *
     * @param theMessage Object - The message you wish to put out
     * @param theDebugLevel int - Your debug level
     */
    public static void debugOut(String theMessage, int theDebugLevel)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + theMessage, theDebugLevel);
    }


}
