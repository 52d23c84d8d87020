package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.MetricNameTuple;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.core.util.ResourceBundleString;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * Combo box that recognizes ResourceBundleStrings and updates when the locale is changed on the fly.
 * Tooltip, font and height are looked up in the resource bundle found through the prefix.
 * <p>
 * Height is handed to setSize() and setBounds() as a string that points to a resource
 * in the bundle.
 * <p>
 * Items given to the constructor can be:
 *      ResourceBundleString[] or MetricNameTuple, in which case we construct the final string
 *      anything else, in which case we display it as-is
 */

public class LocaleAwareJComboBox extends JComboBox implements LocaleAware
{
	/** This comp's NAME for printing */
	public static String COMPONENT_CODE = "LocaleAwareJComboBox";

	/** In case locale change happens on the fly, we need to know what bundle should be used */
	protected BaseResourceBundle bundleUsed = null;

	protected Locale componentLocale = null;

	protected ResourceBundleString [] toolTipKeys = null;
	
	protected String font = null;

	/** Resource key for the height */
	protected String height = null;
	
	/** Stores items before they are rendered, so we can convert to final form on resource change */
	protected Vector items = null;
	
	/** Path to resource bundle where all keys are stored. */
	protected String prefix = null;

	//------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------
	
	public LocaleAwareJComboBox (String prefix, Object[] items)
	{
		this(prefix, CoreUtilities.toVector(items));
	}
	
	public LocaleAwareJComboBox (String prefix, MetricNameTuple[] items)
	{
		this(prefix, CoreUtilities.toVector(items));
	}
	
	public LocaleAwareJComboBox (String prefix, Vector items)
	{
		// Chained before the items are set, so every rendering below sees the prefix.
		this(prefix);	
	
		// The unrendered items are kept so paint() can rebuild the list in a new locale.
		this.items = items;
			
		// read the bundle to initialize the component and render the items
		if (items != null)
		{
			// Must run before the loop so that bundleUsed holds the bundle the items are rendered
			// against.
			updateResourceProperties();

			for (int i = 0; i < items.size(); i++)
			{
				Object item = items.elementAt(i);
				// ResourceBundleString arrays and MetricNameTuples are rendered through the
				// bundle; other items are added as they are.
				if (item instanceof ResourceBundleString[])
					super.addItem(ResourceBundleManager.constructFinalString(
									prefix.substring(0,2), prefix, (ResourceBundleString[])item, bundleUsed));
				else if (item instanceof MetricNameTuple)
					super.addItem(ResourceBundleManager.constructFinalString(
									prefix.substring(0,2), prefix, ((MetricNameTuple)item).toRbsArray(), bundleUsed));
				else
					super.addItem(item);
			}
		}
	}

	/**
	 * This constructor never reads the bundle, so bundleUsed stays null until the first paint or
	 * setter, and the first paint then refreshes.
	 */
	public LocaleAwareJComboBox (String prefix)
	{	
		this.prefix = prefix;
	}


	public void paint (Graphics g)
	{
		// update global vars stored here to reflect properties of new bundle
		BaseResourceBundle bundle = getBundle();
		if ( bundle != null && !bundle.equals(bundleUsed) )
		{
			updateResourceProperties();
			
			// now that all will be reconstructed we got to wipe it clean first
			super.removeAllItems();

			if (items != null)
			{
				for (int i = 0; i < items.size(); i++)
				{ 
					Object item = items.elementAt(i);

					if (item instanceof ResourceBundleString[])
						super.addItem(ResourceBundleManager.constructFinalString(
						                prefix.substring(0,2), prefix, (ResourceBundleString[])item, bundleUsed));
					else if (item instanceof MetricNameTuple)
						super.addItem(ResourceBundleManager.constructFinalString(
										prefix.substring(0,2), prefix, ((MetricNameTuple)item).toRbsArray(), bundleUsed));
					else
						super.addItem(item);
				}
			}
		}
		
		super.paint(g);
			
	}

	public void setLocale (Locale newLocale)
	{
		componentLocale = newLocale;
		
		// Items are not rebuilt here; they follow on the next paint, once the bundle no longer
		// equals bundleUsed.
		updateResourceProperties();
		bundleUsed = null;
	}

	/** 
	 * If setLocale() was not called we return the default bundle for the prefix,
	 * otherwise the bundle for the prefix and the component's locale.
	 */
	protected BaseResourceBundle getBundle ()
	{
		// The prefix must hold at least two characters, because its first two are passed as a
		// separate argument.
		return(componentLocale == null) ? ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0,2), prefix)
			: ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0,2), prefix, componentLocale);

	}
	
	/** Goes through all the members and updates them  */
	public void updateResourceProperties ()
	{
		BaseResourceBundle bundle = getBundle();
		bundleUsed = bundle;

		if (bundle != null)
		{
			// shove the arrow button's margins to the right
			Component[] component = getComponents();
			// Only the Metal look and feel's arrow button is adjusted; under other looks and feel
			// this step is skipped.
			if (component != null && component.length > 0 && component[0] instanceof MetalComboBoxButton)
			{
				MetalComboBoxButton cb = (MetalComboBoxButton)component[0];
				// Negative insets on top, left and bottom pull the arrow button's contents
				// outward, leaving only the right margin at zero.
				cb.setMargin( new Insets(-1, -1, -1, 0) );
			}
		
			if (font != null)
				setFont(bundle.getFont(font));

			if (height != null)
				setSize(getWidth(), bundle.getHeightValue(height));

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
		// The current height is applied before the bundle height replaces it in
		// updateResourceProperties().
		setBounds(x, y, width, getHeight());
		updateResourceProperties();
	}

	/** 
	 * This method does nothing; items are given to the constructor instead.
	 */
	public void setText (ResourceBundleString label)
	{
	}

	/**
	 * Does nothing, like the single-key version; items are given to the constructor instead.
	 */
	public void setText (ResourceBundleString[] labels)
	{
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
