package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 *  Implements the same functionality as its javax.swing.JRadioButton counterpart, but will
 *  automatically look up its text (and other select visual properties) from the user's
 *  Insight resource bundle (if it exists and its settings change, the button can update its
 *  properties accordingly).<P>
 *
 */
public class LocaleAwareJRadioButton extends JRadioButton implements LocaleAware
{
	/**
	 *  A string representing this class. Used for debugging purposes.
	 */
	public static String COMPONENT_CODE = "LocaleAwareJRadioButton";

	protected InsightResourceBundle bundleUsed = null;
	protected Locale componentLocale = null;
	protected ResourceBundleString [] keys = null;
	protected ResourceBundleString [] toolTipKeys = null;
	protected String font = null;
	protected String height = null;


	/**
	 * Creates an empty ehanced locale-aware radio button
	 */
	public LocaleAwareJRadioButton()
	{
		this(new ResourceBundleString[0], (Icon)null);
	}


	/**
	 * Creates an ehanced locale-aware radio button which just has an icon
	 *
	 * @param image  The icon to display
	 */
	public LocaleAwareJRadioButton(Icon image)
	{
		this(new ResourceBundleString[0], image);
	}


	/**
	 * Creates an ehanced locale-aware radio button which just has text
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJRadioButton(ResourceBundleString key)
	{
		this(new ResourceBundleString[] { key }, (Icon)null);
	}


	/**
	 * Creates an ehanced locale-aware radio button which just has text
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJRadioButton(ResourceBundleString[] key)
	{
		this(key, (Icon)null);
	}


	/**
	 * Creates an ehanced locale-aware radio button which has an icon and text
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJRadioButton(ResourceBundleString key, Icon image)
	{
		this(new ResourceBundleString[] { key }, image);
	}


	/**
	 * Creates an ehanced locale-aware radio button which has an icon and text
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJRadioButton(ResourceBundleString[] keys, Icon image)
	{
		// The initial text is the raw string of the first key; it stays in place when resource
		// bundles are switched off, because keys is then never stored.
		super((keys != null && keys.length > 0 && keys[0] != null) ? keys[0].getString() : (String)null, image);

		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			this.keys = keys;
			updateResourceProperties();
		}

	}//end LocaleAwareJRadioButton constructor


	/**
	 *  Refreshes the resource properties if the bundle has changed since the last update.
	 */
	public void paint(Graphics g)
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			// Comparing the current bundle with the last one used lets a bundle switch take effect
			// on the next repaint; a null bundle from getBundle would throw here.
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
		// The bundle is stored even when it is null, so a later paint sees the difference once a
		// bundle becomes available.
		bundleUsed = getBundle();

		if (bundleUsed != null) {
			if ( font != null ) {
				this.setFont( bundleUsed.getFont(font) );
			}

			if (height != null) {
				// This resolves to the inherited int setSize, not the String overload, so there is
				// no recursion.
				this.setSize(getWidth(), bundleUsed.getHeightValue(height));
			}

			if ( keys != null ) {
				String finalValue = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);
				// A failed lookup keeps the text already on the button.
				if (finalValue == null) {
					finalValue = this.getText();
				}

				this.setText( finalValue );
			}

			if ( toolTipKeys != null ) {
				String finalValue = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);
				if (finalValue == null) {
					// A failed lookup keeps the current tool tip.
					finalValue = this.getToolTipText();
				}

				this.setToolTipText( finalValue );
			}

		}
	}


	public void setFont(String newFont)
	{
		this.font = newFont;

		updateResourceProperties();
	}


	public void setSize(int width, String height)
	{
		this.setBounds(this.getX(), this.getY(), width, height);
	}


	public void setBounds(int x, int y, int width, String height)
	{
		// The stored key lets every later refresh reapply the bundle height for it.
		this.height = height;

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
		// Setting keys directly means bundle text is used from now on, even if the constructor
		// skipped storing keys.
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


	//---------------------------------------------------------------------------------------------
	// DEBUGGING METHODS
	//---------------------------------------------------------------------------------------------

	/**
	 * Default debugging method.
	 *
	 * @param message  the debugging message to log or display
	 */
	public static void debugOut(String message)
	{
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

}//end LocaleAwareJRadioButton class
