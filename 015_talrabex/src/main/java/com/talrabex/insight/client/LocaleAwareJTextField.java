package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.text.Document;

/**
 * The text, tool tip, font and height are resolved from resource bundle keys, and they are
 * resolved again at paint time whenever the current bundle differs from the one last used.
 */
public class LocaleAwareJTextField extends FocusableTextField
	implements LocaleAware
{
	/** This is for debugging and messages this component might throw */
	public static String COMPONENT_CODE = "LocaleAwareJTextField";

	/** The bundle the current values were taken from */
 	protected InsightResourceBundle bundleUsed = null;

 	/** This is the Locale used if set, the default is defaulted if null */
 	protected Locale componentLocale = null;

 	/** The keys for the display value */
 	protected ResourceBundleString[] keys = null;

 	/** The keys for the tool tip */
 	protected ResourceBundleString[] toolTipKeys = null;

 	/** The font used to display the text for this dialog.
 	 *  When the font as a String is given, the font used
 	 *  will be the one given the value from the resource file.
 	 *  The value cannot not exist in the
 	 *	DerivedFontDefinition file. */
 	protected String font = null;

	/** The height used to size the text field for this dialog.
 	 *  When the height as a String is given, the height used
 	 *  will be the one given the value from the resource file.
 	 *  The value cannot not exist in the
 	 *	HeightValuesDefinition file. */
 	protected String height = null;

	/**
	 * Constructor that simply creates an empty text field.
	 */
	public LocaleAwareJTextField() {
		// An empty key array gives the superclass a null initial text.
		this( new ResourceBundleString[] {}, 0);
	}

	/**
	 * Constructor that constructs a new empty <code>LocaleAwareJTextField</code>
	 * with the given number of columns.
	 *
	 * @param columns the number >= 0 of columns to use to calculate
	 *   the preferred width; if columns is set to zero, the
	 *   preferred width will be whatever naturally results from
	 *   the component implementation
	 */
	public LocaleAwareJTextField(int columns) {
		this(new ResourceBundleString[] {}, columns);
	}

	/**
	 * Constructor that constructs a new <code>LocaleAwareJTextField</code>
	 * initialized with the given key.
	 *
	 * @param rbString the pointer to the resource bundle's key
	 */
	public LocaleAwareJTextField(ResourceBundleString rbString) {
		this(new ResourceBundleString[] { rbString }, 0);
	}

	/**
	 * Constructor that constructs a new <code>LocaleAwareJTextField</code>
	 * initialized with the given keys.
	 *
	 * @param rbStrings the pointers to the resource bundle's keys
	 */
	public LocaleAwareJTextField(ResourceBundleString[] rbStrings) {
		this(rbStrings, 0);
	}

	/**
	 * Constructor that constructs a new <code>LocaleAwareJTextField</code>
	 * initialized with the given keys and the given number of columns.
	 *
	 * @param rbString the pointer to the resource bundle's key
	 * @param columns the number >= 0 of columns to use to calculate
	 *   the preferred width; if columns is set to zero, the
	 *   preferred width will be whatever naturally results from
	 *   the component implementation
	 */
	public LocaleAwareJTextField(ResourceBundleString rbString, int columns) {
		this(new ResourceBundleString[] { rbString }, columns);
	}

	/**
	 * Constructor that constructs a new <code>LocaleAwareJTextField</code>
	 * initialized with the given keys and the given number of columns.
	 *
	 * @param rbStrings the pointers to the resource bundle's keys
	 * @param columns the number >= 0 of columns to use to calculate
	 *   the preferred width; if columns is set to zero, the
	 *   preferred width will be whatever naturally results from
	 *   the component implementation
	 */
	public LocaleAwareJTextField(ResourceBundleString[] rbStrings, int columns) {
		this(null, rbStrings, columns);
	}

	/**
	 * Constructor that constructs a new <code>LocaleAwareJTextField</code>
	 * initialized with the given keys, document and number of columns.
	 *
	 * @param doc the local document used to store the changes
	 * @param rbStrings the pointers to the resource bundle keys.
	 * @param columns the number >= 0 of columns to use to calculate
	 *   the preferred width; if columns is set to zero, the
	 *   preferred width will be whatever naturally results from
	 *   the component implementation
	 */
	public LocaleAwareJTextField(Document doc, ResourceBundleString[] rbStrings, int columns) {
		// The first key's raw string is used as the initial text. Keys are stored and resolved
		// only when resource bundles are enabled; otherwise this raw text remains.
		super(doc, (rbStrings != null && rbStrings.length > 0 && rbStrings[0] != null ? rbStrings[0].getString() : null), columns);
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			keys = rbStrings;
			updateResourceProperties();
		}
	}

	/**
	 * Use paint to do the locale aware code.
	 *
	 * @param g		The graphics object to use.
	 */
	public void paint(Graphics g) {
		if (InsightConstants.USE_RESOURCE_BUNDLE) {

			// This compares the bundle used last time with the current one, so a change of locale
			// or of the global bundle is applied on the next repaint.
			InsightResourceBundle currentBundle = getBundle();
			if (currentBundle == null ? bundleUsed != null : !currentBundle.equals(bundleUsed)) {
				updateResourceProperties();
			}
		}
		super.paint(g);
	}

	//------------- Javabeans Methods ---------------------

	/**
	 * Sets the locale used for the text field by the instance.
	 * If the method is not called, the default is used.
	 *
	 * @param newLocale the new Locale to be used with this
	 * 	text field.
	 */
	public void setLocale(Locale newLocale) {
		componentLocale = newLocale;
		updateResourceProperties();
	}

	/**
	 * Gets the bundle for retrieving resource.
	 * If Locale was set using setLocale,
	 * that Locale's bundle will be used.
	 * If it was never set, the global default bundle
	 * will be retrieved.
	 */
	protected InsightResourceBundle getBundle() {
		if (componentLocale == null) {
			return InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		} else {
			return InsightResourceBundleManager.getInstance().getInsightResourceBundle(componentLocale);
		}
	}

	/**
	 * A method that needs to be overidden by every locale aware class
	 * to update its values to the new bundle.
	 */
	public void updateResourceProperties() {
		// This records the bundle even when it is null, so the check in paint can tell whether the
		// bundle has changed.
		bundleUsed = getBundle();
		if (bundleUsed != null) {
			if (font != null) {
				setFont(bundleUsed.getFont(font));
			}
			if (height != null) {
				// This keeps the current width and replaces only the height with the bundle value
				// for the stored key.
				setSize(getWidth(), bundleUsed.getHeightValue(height));
			}

			if (keys != null) {
				String tmpStr = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);
				// If the keys do not resolve, the existing text is kept instead of being cleared.
				if (tmpStr==null) { tmpStr = getText(); }
				setText(tmpStr);
			}

			if (toolTipKeys != null) {
				String tmpStr = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);
				if (tmpStr==null) { tmpStr = getToolTipText(); }
				setToolTipText(tmpStr);
			}
		}
	}

	/**
	 * A method that sets the font used by this LocaleAwareJTextField
	 * based on the key given.
	 *
	 * @param key the pointer to the Font in the resource
	 *		bundle.
	 */
	public void setFont(String key) {
		font = key;
		updateResourceProperties();
	}

	/**
	 * Sets the size of the field based on a width give and
	 * height String to look for in the Height bundles.
	 *
	 * @param width the width the text field should have.
	 * @param key the key to the height bundle.
	 */
	public void setSize(int width, String key) {
		setBounds(getX(), getY(), width, key);
	}

	/**
	 * This method sets the bounds of the text field to those
	 * given with the height the String representation given
	 * in the key argument.
	 *
	 * @param x the x coordinate of the text field.
	 * @param y the y coordinate of the text field.
	 * @param width the width the text field should be.
	 * @param key the key for the height resource file that
	 * 	determines the height.
	 */
	public void setBounds(int x, int y, int width, String key) {
		height = key;
		// This applies the new position and width while keeping the current height. The call below
		// then sets the height from the bundle, if there is one.
		setBounds(x, y, width, getHeight());  // set the height it will be updated later
		updateResourceProperties();
	}

	/**
	 * Set the display text using one key to look in the resource
	 * bundle.  It this is called the old keys are discharged and only
	 * the new key will be used.
	 *
	 * @param rbString the key for display text
	 */
	public void setText(ResourceBundleString rbString) {
		setText(new ResourceBundleString[] { rbString });
	}

	/**
	 * Set the keys that are to be used to determine the display value
	 * for this text field.  The values from the resource bundle are retrieved
	 * using the keys and then used to display the value.
	 *
	 * @param strs the keys used to retrieve the display value.
	 */
	public void setText(ResourceBundleString[] strs) {
		keys = strs;
		updateResourceProperties();
	}

	/**
	 * Set the keys for the tooltip using one key and look in the resource
	 * bundle.  It this is called the old keys are discharged and only
	 * the new key will be used.
	 *
	 * @param rbString the key for tooltip text
	 */
	public void setToolTipText(ResourceBundleString rbString) {
		setToolTipText(new ResourceBundleString[] { rbString });
	}

	/**
	 * Set the key for the tooltip.  The value from the resource bundle
	 * will be retrieved using the key and used as the tooltip value.
	 * The old value is discharged and only the new value will be used.
	 *
	 * @param rbStrings the key used to key retrieve the tooltip value.
	 */
	public void setToolTipText(ResourceBundleString[] rbStrings) {
		toolTipKeys = rbStrings;
		updateResourceProperties();
	}

	/**
	 * Requests the input focus; on JVM 1.4 and later only within
	 * the window that already has focus.
	 */
	public void requestFocus() {
		// requestFocusInWindow exists only from Java 1.4 on, which JVM_VERSION 140 stands for
		// here. Older JVMs fall back to requestFocus.
		if (InsightConstants.JVM_VERSION < 140) {
			super.requestFocus();
		} else {
			requestFocusInWindow();
		}
	}

	public static void debugOut(String str) {debugOut(str, 2);}
	public static void debugOut(String str, int level) {
		Debug.debugOut(COMPONENT_CODE + ": " + str, level);
	}
} // End Class!
