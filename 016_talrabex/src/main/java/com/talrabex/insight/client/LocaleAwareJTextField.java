package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.text.Document;

public class LocaleAwareJTextField extends FocusableTextField implements LocaleAware
{
	/**
	 * A string representing this class. Used for debugging purposes.
	 */
	public static String COMPONENT_CODE = "LocaleAwareJTextField";

	protected InsightResourceBundle bundleUsed = null;
	protected Locale componentLocale = null;
	protected ResourceBundleString [] keys = null;
	protected ResourceBundleString [] toolTipKeys = null;
	protected String font = null;
	protected String height = null;


	/**
	 * Creates an empty ehanced locale-aware text field.
	 */
	public LocaleAwareJTextField()
	{
		this(new ResourceBundleString[0], 0);
	}


	/**
	 * Creates an empty ehanced locale-aware text field with the given number of columns.
	 *
	 * @param columns  the number of columns to preferably display the text in
	 */
	public LocaleAwareJTextField(int columns)
	{
		this(new ResourceBundleString[0], columns);
	}


	/**
	 * Creates an ehanced locale-aware text field which just has text.
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJTextField(ResourceBundleString key)
	{
		this(new ResourceBundleString[] { key }, 0);
	}


	/**
	 * Creates an ehanced locale-aware text field which just has text.
	 *
	 * @param key  the key of the text to get from the resource bundle
	 */
	public LocaleAwareJTextField(ResourceBundleString[] key)
	{
		this(key, 0);
	}


	/**
	 * Creates an ehanced locale-aware text field with text and a number of columns.
	 *
	 * @param key  the key of the text to be set in the resource bundle and on this component
	 * @param columns  the number of columns to preferably display the text in
	 */
	public LocaleAwareJTextField(ResourceBundleString key, int columns)
	{
		this(new ResourceBundleString[] { key }, columns);
	}


	/**
	 * Creates an ehanced locale-aware text field with text and a number of columns.
	 *
	 * @param keys  the keys of the text to be set in the resource bundle and on this component
	 * @param columns  the number of columns to preferably display the text in
	 */
	public LocaleAwareJTextField(ResourceBundleString[] keys, int columns)
	{
		this(null, keys, columns);
	}


	/**
	 * Constructor allowing the Document to be specified
	 *
	 * @param doc  The document you'd like to be the default model
	 * @param keys  the keys of the text to be set in the resource bundle and on this component
	 * @param columns  the number of columns to preferably display the text in
	 */
	public LocaleAwareJTextField(Document doc, ResourceBundleString[] keys, int columns)
	{
		// A null document lets the superclass create its default model; the initial text is the
		// raw string of the first key, or none.
		super(doc, (keys != null && keys.length > 0 && keys[0] != null) ? keys[0].getString() : (String)null, columns);

		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			// Keys are stored only when bundles are in use, so otherwise the field keeps the
			// constructor text and typed text is never overwritten by a refresh.
			this.keys = keys;
			updateResourceProperties();
		}

	}


	/**
	 *  Refreshes the resource properties if the bundle has changed since the last update.
	 */
	public void paint(Graphics g)
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			// A bundle change is picked up lazily on repaint; a null bundle counts as a change only
			// from a bundle that was used.
			InsightResourceBundle currentBundle = getBundle();
			if (currentBundle != null ? !currentBundle.equals(bundleUsed) : bundleUsed != null) {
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
		bundleUsed = getBundle();

		if (bundleUsed != null) {
			if ( font != null ) {
				this.setFont( bundleUsed.getFont(font) );
			}

			if (height != null) {
				// This calls the int setSize of the superclass, so it does not re-enter the String
				// overload and setBounds.
				this.setSize(getWidth(), bundleUsed.getHeightValue(height));
			}

			if ( keys != null ) {
				String finalValue = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);
				// A failed lookup keeps the current field text, including text the user has typed.
				if (finalValue == null) {
					finalValue = this.getText();
				}

				// Every refresh with keys set replaces the field contents with the bundle string,
				// so user input is lost whenever the bundle changes.
				this.setText( finalValue );
			}

			if ( toolTipKeys != null ) {
				String finalValue = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);
				// A failed lookup keeps the current tool tip.
				if (finalValue == null) {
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


	/**
	 * @param width  the new width (in pixels) for the component
	 * @param height  the resource key of the new height for the component
	 */
	public void setSize(int width, String height)
	{
		this.setBounds(this.getX(), this.getY(), width, height);
	}


	public void setBounds(int x, int y, int width, String height)
	{
		this.height = height;

		// The width is applied now with the existing height; the refresh below sets the bundle
		// height for the key.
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


	/*
	 * On 1.4 and later JVMs, focus is requested only within the window.
	 */
	public void requestFocus()
	{
		// JVM_VERSION encodes the version as major*100 plus minor*10, so 140 means 1.4;
		// requestFocusInWindow exists only from 1.4 onward.
		if ( InsightConstants.JVM_VERSION < 140 ) { //less than 1.4
			super.requestFocus();
		}
		else { //1.4 or later
			requestFocusInWindow(); //ONLY USED ON JVMs that support it (1.4 or later)!
		}
	}


	/**
	 * Default debugging method.
	 *
	 * @param message  the debugging message to log or display
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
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
