package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 *  Implements the same functionality as its javax.swing.JLabel counterpart, but will
 *  automatically look up its text (and other select visual properties) from the user's
 *  Insight resource bundle (if it exists and its settings change, the label can update its
 *  properties accordingly).<P>
 *
 */
public class LocaleAwareJLabel extends JLabel implements LocaleAware
{
	/**
	 *  A string representing this class. Used for debugging purposes.
	 */
	public static String COMPONENT_CODE = "LocaleAwareJLabel";

	protected InsightResourceBundle bundleUsed = null;
	protected Locale componentLocale = null;
	protected ResourceBundleString [] keys = null;
	protected ResourceBundleString [] toolTipKeys = null;
	protected String font = null;
	protected String height = null;


	/**
	 * Creates an empty ehanced locale-aware label
	 */
	public LocaleAwareJLabel()
	{
		this(new ResourceBundleString[0], (Icon)null, JLabel.LEADING);
	}


	/**
	 * Creates an ehanced locale-aware label which just has an icon
	 *
	 * @param image  The icon to display
	 */
	public LocaleAwareJLabel(Icon image)
	{
		this(new ResourceBundleString[0], image, JLabel.CENTER);
	}


	/**
	 * Creates an ehanced locale-aware label which just has an icon and a specified horizontal alignment
	 *
	 * @param image  The icon to display
	 */
	public LocaleAwareJLabel(Icon image, int horizontalAlignment)
	{
		this(new ResourceBundleString[0], image, horizontalAlignment);
	}


	/**
	 * Creates an ehanced locale-aware label which just has text
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJLabel(ResourceBundleString key, int horizontalAlignment)
	{
		this(new ResourceBundleString[] { key }, (Icon)null, horizontalAlignment);
	}


	/**
	 * Creates an ehanced locale-aware label which just has text
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJLabel(ResourceBundleString[] key, int horizontalAlignment)
	{
		this(key, (Icon)null, horizontalAlignment);
	}


	/**
	 * Creates an ehanced locale-aware label which just has text
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJLabel(ResourceBundleString key)
	{
		this(new ResourceBundleString[] { key }, (Icon)null, JLabel.LEADING);
	}


	/**
	 * Creates an ehanced locale-aware label which just has text
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJLabel(ResourceBundleString[] key)
	{
		this(key, (Icon)null, JLabel.CENTER);
	}


	/**
	 * Creates an ehanced locale-aware label which has an icon and text, and a specified horizontal alignment
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJLabel(ResourceBundleString key, Icon image, int horizontalAlignment)
	{
		this(new ResourceBundleString[] { key }, image, horizontalAlignment);
	}


	/**
	 * Creates an ehanced locale-aware label which has an icon and text, and a specified horizontal alignment
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJLabel(ResourceBundleString[] keys, Icon image, int horizontalAlignment)
	{
		// The superclass text is the raw string of the first key only, so a component built with
		// resource bundles switched off still shows something; a null or empty array, or a null
		// first key, gives no text.
		super((keys != null && keys.length > 0 && keys[0] != null) ? keys[0].getString() : (String)null, image,
			horizontalAlignment);

		// With resource bundles off, keys stays null, so later bundle refreshes never overwrite
		// the text set by the superclass.
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			this.keys = keys;
			updateResourceProperties();
		}

	}//end LocaleAwareJLabel constructor


	/**
	 *  Refreshes the resource properties if the bundle has changed since the last update.
	 */
	public void paint(Graphics g)
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			// Comparing the current bundle with the last one used lets a bundle switch reach the
			// label on its next repaint without any explicit notification; getBundle must not
			// return null here, or equals throws.
			if (!(getBundle()).equals(bundleUsed)) {
				updateResourceProperties();
			}
		}

		super.paint(g);
	}


	public void setLocale(Locale newLocale)
	{
		componentLocale = newLocale;
		updateResourceProperties();
	}


	/**
	 *  Returns the bundle for this component's locale, or the default bundle if no
	 *  locale has been set. Access goes through the resource bundle manager singleton.
	 */
	protected InsightResourceBundle getBundle()
	{
		if (componentLocale == null) {
			return InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		}
		else {
			return InsightResourceBundleManager.getInstance().getInsightResourceBundle(componentLocale);
		}
	}


	/**
	 *  Called when the resource bundle that provides properties to this component has been changed.
	 *  This component keeps track of which bundle it last used to update itself and now updates
	 *  whatever is necessary. Subclasses can override this if necessary as long as the super
	 *  is called.
	 */
	public void updateResourceProperties()
	{
		// The bundle is recorded before the null check, so a null bundle is remembered and every
		// later paint compares against it.
		bundleUsed = getBundle();

		if (bundleUsed != null) {
			if ( font != null ) {
				this.setFont( bundleUsed.getFont(font) );
			}

			if (height != null) {
				// This calls the int setSize inherited from the superclass, not the String
				// overload, so the call does not recurse back into setBounds.
				this.setSize(getWidth(), bundleUsed.getHeightValue(height));
			}

			if ( keys != null ) {
				// When the bundle cannot build a string, the text already shown is kept rather
				// than blanked.
				String finalValue = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);
				if (finalValue == null) {
					finalValue = this.getText();
				}

				this.setText( finalValue );
			}

			if ( toolTipKeys != null ) {
				String finalValue = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);
				// Same fallback for the tool tip: a failed lookup keeps the current tool tip.
				if (finalValue == null) {
					finalValue = this.getToolTipText();
				}

				this.setToolTipText( finalValue );
			}

		}
	}


	public void setFont(String newFont)
	{
		// The argument is a resource key; the actual Font is looked up in the bundle on each
		// refresh.
		this.font = newFont;

		updateResourceProperties();
	}


	public void setSize(int width, String height)
	{
		this.setBounds(this.getX(), this.getY(), width, height);
	}


	public void setBounds(int x, int y, int width, String height)
	{
		this.height = height;

		// The current height is applied first; the bundle height for the key is applied by the
		// refresh below, which also reruns the text and font lookups.
		this.setBounds(x, y, width, this.getHeight());

		updateResourceProperties();
	}


	/**
	 * @param label  the key of the text to be set in the resource bundle and on this component
	 */
	public void setText(ResourceBundleString label)
	{
		setText(new ResourceBundleString[] { label });
	}


	/**
	 * @param labels  the key of the text to be set in the resource bundle and on this component
	 */
	public void setText(ResourceBundleString[] labels)
	{
		// Assigning keys here ignores the resource bundle switch, so after this call the bundle
		// text replaces the plain text on each refresh.
		keys = labels;

		updateResourceProperties();
	}


	/**
	 * @param text  the key of the tool tip text to be set in the resource bundle and on this component
	 */
	public void setToolTipText(ResourceBundleString text)
	{
		setToolTipText(new ResourceBundleString[] { text });
	}


	/**
	 * @param text  the key of the tool tip text to be set in the resource bundle and on this component
	 */
	public void setToolTipText(ResourceBundleString[] text)
	{
		toolTipKeys = text;

		updateResourceProperties();
	}


	/**
	 * Default debugging method.
	 *
	 * @param message  the debugging message to log or display
	 */
	public static void debugOut(String message)
	{
		// Level 2 is the default debugging level for this class.
		debugOut(message, 2);
	}


	/**
	 * Default debugging method.
	 *
	 * @param message  the debugging message to log or display
	 * @param debugLevel  one of the debugging levels specified in Debug
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + message, debugLevel);
	}

}
