package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.core.util.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label that recognizes ResourceBundleStrings and updates when the locale is changed on the fly.
 * Text, tooltip, font and height are looked up in the resource bundle found through the prefix.
 * <p>
 * Height is handed to setSize() and setBounds() as a string that points to a resource
 * in the bundle.
 */

public class LocaleAwareJLabel extends JLabel implements LocaleAware
{
	/** This comp's NAME for printing */
	public static String COMPONENT_CODE = "LocaleAwareJLabel";

	/** In case locale change happens on the fly, we need to know what bundle should be used */
	protected BaseResourceBundle bundleUsed = null;

	protected Locale componentLocale = null;

	/** ResourceBundleString keys for the text */
	protected ResourceBundleString[] keys = null;	
	
	/** ResourceBundleString keys for tooltips */
	protected ResourceBundleString[] toolTipKeys = null;	
	
	protected String font = null;

	/** Resource key for the height */
	protected String height = null;
	
	/** Path to resource bundle where all keys are stored. */
	protected String prefix = null;

	//------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------

	public LocaleAwareJLabel (String prefix)
	{
		// An empty key array still makes the text step run on later updates, so with no rendered
		// value the current text is kept.
		this( prefix, new ResourceBundleString[] { }, (Icon)null, JLabel.LEADING);
	}

	public LocaleAwareJLabel (String prefix, Icon icon)
	{
		// Icon-only labels default to centered alignment, while single-key text labels default to
		// leading.
		this( prefix, new ResourceBundleString[] { }, icon, JLabel.CENTER);
	}

	public LocaleAwareJLabel (String prefix, Icon icon, int alignment)
	{
		this( prefix, new ResourceBundleString[] { }, icon, alignment);
	}
	
	public LocaleAwareJLabel (String prefix, ResourceBundleString key, int alignment)
	{
		this( prefix, new ResourceBundleString[] {key}, (Icon)null, alignment);
	}

	public LocaleAwareJLabel (String prefix, ResourceBundleString[] key, int alignment)
	{
		this( prefix, key, (Icon)null, alignment);
	}
	
	public LocaleAwareJLabel (String prefix, ResourceBundleString key)
	{
		this( prefix, new ResourceBundleString[] {key}, (Icon)null, JLabel.LEADING);
	}

	public LocaleAwareJLabel (String prefix, ResourceBundleString[] key)
	{
		// An array of keys defaults to centered, unlike the single-key constructor, which uses
		// leading.
		this(prefix, key, (Icon)null, JLabel.CENTER);
	}

	public LocaleAwareJLabel (String prefix, ResourceBundleString key, Icon icon, int alignment)
	{
		this(prefix, new ResourceBundleString[] {key}, icon, alignment);
	}

	public LocaleAwareJLabel (String prefix, ResourceBundleString[] keys, Icon icon, int alignment)
	{
		// Before the bundle is read the label shows the raw string of the first key, or no text
		// when the keys are null or empty.
		super( (keys != null && keys.length > 0 && keys[0] != null) ? keys[0].getString() : null, icon, alignment);
		this.prefix = prefix;
		this.keys = keys;

		// read the bundle to initialize the component;
		// existing properties can be overwritten by explicitly calling setters
		updateResourceProperties();
	}

	/**
	 * A bundle that no longer equals the last one read means the locale changed, so text, tooltip,
	 * font and height are refreshed before painting.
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
		// The first two characters of the prefix are passed separately, so the prefix must hold at
		// least two.
		return(componentLocale == null) ? ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0,2), prefix)
			: ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0,2), prefix, componentLocale);

	}
	
	/** Goes through all the members and updates them  */
	public void updateResourceProperties ()
	{
		BaseResourceBundle bundle = getBundle();
		// Kept even when null, so paint() compares against null and keeps retrying.
		bundleUsed = bundle;

		if (bundle != null)
		{
			if (font != null)
				setFont(bundle.getFont(font));

			if (height != null)
				setSize(getWidth(), bundle.getHeightValue(height));

			if (keys != null)
			{
				final String finalValue = ResourceBundleManager.constructFinalString(prefix.substring(0,2), prefix, keys, bundle);

				// When rendering fails, the current text is set again, so a missing key never
				// clears the label.
				if (finalValue != null)
					setText(finalValue);
				else
					setText(getText());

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
		// The height is applied first and then replaced by the bundle value in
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
