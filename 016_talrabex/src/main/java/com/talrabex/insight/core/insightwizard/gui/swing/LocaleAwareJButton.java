package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.core.util.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button that recognizes ResourceBundleStrings and updates itself when the locale is changed on the fly.
 * Text, tooltip, font and height are looked up in the resource bundle found through the prefix.
 * <p>
 * Height is handed to setSize() and setBounds() as a string that points to a resource
 * in the bundle.
 */

public class LocaleAwareJButton extends JButton implements LocaleAware
{
	/** This comp's NAME for printing */
	public static String COMPONENT_CODE = "LocaleAwareJButton";

	/** In case locale change happens on the fly, we need to know what bundle should be used */
	protected BaseResourceBundle bundleUsed = null;

	protected Locale componentLocale = null;

	/** ResourceBundleString keys for the text */
	protected ResourceBundleString [] keys = null;

	protected ResourceBundleString [] toolTipKeys = null;
	
	protected String font = null;

	/** Resource key for the height */
	protected String height = null;
	
	/** Path to resource bundle where all keys are stored. */
	protected String prefix = null;

	//------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------

	public LocaleAwareJButton (String prefix)
	{
		// An empty key array gives no initial text, yet later locale updates still run the text
		// step because keys is non-null.
		this(prefix, new ResourceBundleString[] {}, null);
	}

	public LocaleAwareJButton (String prefix, Icon icon)
	{
		this(prefix, new ResourceBundleString[] {}, icon);
	}

	public LocaleAwareJButton (String prefix, ResourceBundleString key)
	{
		this(prefix, new ResourceBundleString[] {key}, null);
	}

	public LocaleAwareJButton (String prefix, ResourceBundleString[] key)
	{
		this(prefix, key, null);
	}

	public LocaleAwareJButton (String prefix, ResourceBundleString key, Icon icon)
	{
		this(prefix, new ResourceBundleString[] {key}, icon);
	}

	public LocaleAwareJButton (String prefix, ResourceBundleString[] keys, Icon icon)
	{
		// Swing shows the raw string of the first key until the bundle is read; null or empty keys
		// leave the text null.
		super( (keys != null && keys.length > 0 && keys[0] != null) ? keys[0].getString() : null, icon);

		this.prefix = prefix;
		this.keys = keys;

		// read the bundle to initialize the component;
		// existing properties can be overwritten by explicitly calling setters
		updateResourceProperties();
	}

	/**
	 * A bundle that no longer equals the one last used means the locale or bundle changed since
	 * the last update, so properties are re-read before painting.
	 */
	public void paint (Graphics g)
	{
		// update global vars stored here to reflect properties of new bundle
		BaseResourceBundle bundle = getBundle();
		if ( bundle == null || !bundle.equals(bundleUsed) )
			updateResourceProperties();
		
		super.paint(g);
			
	}

	public void setLocale (Locale newLocale)
	{
		componentLocale = newLocale;
		updateResourceProperties();
	}

	/** 
	 * If setLocale() was not called we return the default bundle for the prefix,
	 * otherwise the bundle for the prefix and the component's locale.
	 */
	protected BaseResourceBundle getBundle ()
	{
		// The first two characters of the prefix are handed to the manager with the full prefix,
		// so the prefix must be non-null and at least two characters long.
		return (componentLocale == null)
				? ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0,2), prefix)
				: ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0,2), prefix, componentLocale);

	}
	
	/** Goes through all the members and updates them  */
	public void updateResourceProperties ()
	{
		BaseResourceBundle bundle = getBundle();
		// Recorded even when null, so paint() keeps retrying while no bundle is found.
		bundleUsed = bundle;

		if (bundle != null)
		{
			if (font != null)
				setFont(bundle.getFont(font));

			if (height != null)
				setSize(getWidth(), bundle.getHeightValue(height));

			if (keys != null)
			{
				// Text falls back to the current text when the keys cannot be rendered, so a
				// failed lookup never blanks the button.
				String finalValue = ResourceBundleManager.constructFinalString(prefix.substring(0,2), prefix, keys, bundle);

				// if render process failed, we need to use the current text
				if (finalValue == null)
					finalValue = getText();
					
				setText(finalValue);
			}
			
			if (toolTipKeys != null)
			{
				String finalValue = ResourceBundleManager.constructFinalString(prefix.substring(0,2), prefix, toolTipKeys, bundle);
				
				// if render process failed, we need to use the current text
				if (finalValue == null)
					finalValue = getToolTipText();
					
				setToolTipText(finalValue);
			}
		}

	}

	/** Sets the font from the given bundle font key */
	public void setFont (String newFont)
	{
		font = newFont;
		updateResourceProperties();
	}
	
	/** Sets the size with the height taken from the given bundle key */
	public void setSize (int width, String newHeight)
	{
		setBounds(getX(), getY(), width, newHeight);
	}
	
	/** Sets the bounds with the height taken from the given bundle key */
	public void setBounds (int x, int y, int width, String newHeight)
	{
		height = newHeight;
		// The current height is applied first, and the bundle height then replaces it through
		// updateResourceProperties().
		setBounds(x, y, width, getHeight());
		updateResourceProperties();
	}

	/** 
	 * Sets the text from a single resource bundle string.
	 */
	public void setText (ResourceBundleString label)
	{
		setText(new ResourceBundleString[] {label});
	}

	/** 
	 * Sets the text keys and resolves them against the current bundle.
	 */
	public void setText (ResourceBundleString[] labels)
	{
		this.keys = labels;
		updateResourceProperties();
	}
	
	/** 
	 * Sets the tooltip from a single resource bundle string.
	 */
	public void setToolTipText (ResourceBundleString text)
	{
		setToolTipText(new ResourceBundleString[] {text});
	}

	/** 
	 * Sets the tooltip keys and resolves them against the current bundle.
	 */
	public void setToolTipText (ResourceBundleString[] text)
	{
		toolTipKeys = text;
		updateResourceProperties();
	}
}
