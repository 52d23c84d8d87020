package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.MetricNameTuple;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * Extension to JComboBox that adds Locale aware functionality to the
 * <code>JComboBox</code> class. This class implements the
 * <code>LocaleAware</code> interface and synchronizes the Locale of the
 * derivative <code>JComponent</code>. This class is intended to remove the need
 * to create individual Locale aware listeners. Just as JComboBox makes popular
 * and refines the popular behavior of combo boxes, this class is intended to make
 * popular the behavior of Locale awareness.
 */
public class LocaleAwareJComboBox extends JComboBox implements
	LocaleAware
{
	/**
	 * COMPONENT_CODE allows developers to easily access the prefix used by the
	 * Locale aware component filed within a ResoureBundle.properties file.
	 * Typically, the prefix is found in the following location
	 * "COMPONENT_CODE.property".
	 */
	public static String COMPONENT_CODE = "LocaleAwareJComboBox";

	/** BaseResourceBundle used to update this class's appearance based on properties. */
	protected BaseResourceBundle  bundleUsed = null;

	/** BaseResourceBundle the current entries were built with. */
	private BaseResourceBundle    itemsBundle = null;

	/**
	 * Enables the <code>JComponent</code> to change the Locale properties used
	 * based on a specific Locale. This may be useful if two classes have the
	 * same prefix and there is a need to define some properties using a
	 * different prefix.
	 */
	protected Locale              componentLocale  = null;
	/**
	 * Keys for the tool tip. A null value leaves the tool tip alone when the bundle changes.
	 */
	protected ResourceBundleString[] toolTipKeys = null;

	protected String              font             = null;
	protected String              height           = null;
	/**
	 * Original entries as given to the constructor. Bundle-string and tuple entries are translated
	 * again on each bundle change, and other entries are added as they are.
	 */
	protected Vector              items            = null;
	/**
	 * Bundle prefix. Its first two characters are used as a separate key, so it must be at least
	 * two characters long.
	 */
	protected String              prefix           = null;

	public LocaleAwareJComboBox(String prefix, Object[] v)
	{
		// Converts the array to a Vector so that all entries go through the same translation path.
		this(prefix, CoreUtilities.toVector(v));
	}

	public LocaleAwareJComboBox(String prefix, MetricNameTuple[] nameTuples)
	{
		this(prefix, CoreUtilities.toVector(nameTuples));
	}

	/**
	 * Constructor. Creates a locale aware <code>JComboBox</code> using the
	 * prefix to determine the specific locale aware properties that should be
	 * used. The <code>JComboBox</code> entries are also passed in.
	 */
	public LocaleAwareJComboBox(String prefix, Vector v)
	{
		this(prefix);
		// Assigned before updateResourceProperties so that bundleUsed is set before the entries
		// are translated. A null vector leaves the box empty and bundleUsed unset.
		items = v;

		if (v != null)
		{
			updateResourceProperties();

			// Add list items into superclass.
			for (int i = 0; i < v.size(); i++)
			{
				Object item = v.elementAt(i);
				if (item instanceof ResourceBundleString[])
				{
					// A ResourceBundleString[] entry becomes a single string built from its keys.
					// This constructor and paint must handle the same entry types in the same way.
					super.addItem(ResourceBundleManager.constructFinalString(
						prefix.substring(0, 2), prefix,
						(ResourceBundleString[])item, bundleUsed));
				}
				else if (item instanceof MetricNameTuple)
				{
					super.addItem(ResourceBundleManager.constructFinalString(
						prefix.substring(0, 2), prefix,
						((MetricNameTuple)item).toRbsArray(), bundleUsed));
				}
				else super.addItem(item);
			}
			itemsBundle = bundleUsed;
		}
	}

	/**
	 * Constructor. Creates a locale aware <code>JComboBox</code> using the
	 * prefix to determine the specific locale aware properties that should be
	 * used.
	 */
	public LocaleAwareJComboBox(String prefix)
	{
		// Does not call updateResourceProperties; bundleUsed stays null until a setter, the Vector
		// constructor or paint sets it.
		super();
		this.prefix = prefix;
	}

	/**
	 * This method is overridden to perform Locale property synchronization
	 * prior to the <code>JComboBox</code> being painted. Therefore, when a
	 * static change of Locale occurs, either through swapping of the initial
	 * Locale property set from which this <code>JComponent</code> is derived or
	 * if the Locale of the class has been specifically set, then the properties
	 * will be synchronized prior to the class being painted to the display.
	 * @param g	The <code>Graphics</code> object to protect.
	 */
	public void paint(Graphics g)
	{
		// When the bundle changes, all entries are rebuilt in the new language. This clears the
		// current selection.
		BaseResourceBundle currentBundle = getBundle();
		if (currentBundle != null ? !currentBundle.equals(itemsBundle) : itemsBundle != null)
		{
			updateResourceProperties();
			itemsBundle = bundleUsed;

			if (items != null)
			{
				// Clears the old translated entries first so they are not listed twice.
				super.removeAllItems();

				// Add list items into superclass.
				for (int i = 0; i < items.size(); i++)
				{
					Object item = items.elementAt(i);
					if (item instanceof ResourceBundleString[])
					{
						super.addItem(ResourceBundleManager.constructFinalString(
							prefix.substring(0, 2), prefix,
							(ResourceBundleString[])item, bundleUsed));
					}
					else if (item instanceof MetricNameTuple)
					{
						super.addItem(ResourceBundleManager.constructFinalString(
							prefix.substring(0, 2), prefix,
							((MetricNameTuple)item).toRbsArray(), bundleUsed));
					}
					else super.addItem(item);
				}
			}
		}

		super.paint(g);
	}

	public void setLocale(Locale locale)
	{
		componentLocale = locale;
		updateResourceProperties();
	}

	protected BaseResourceBundle getBundle()
	{
		return (componentLocale == null) ?
			ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0, 2), prefix) :
				ResourceBundleManager.getInstance().getBaseResourceBundle(
					prefix.substring(0, 2), prefix, componentLocale);
	}

	public void updateResourceProperties()
	{
		bundleUsed = getBundle();
		if (bundleUsed != null)
		{
			Component[] arrowButton = getComponents();
			if (arrowButton != null && arrowButton.length > 0)
			{
				// Applied only under the Metal look and feel, whose arrow button is the first
				// child; other look-and-feels are left untouched.
				if (arrowButton[0] instanceof MetalComboBoxButton)
				{
					((MetalComboBoxButton)arrowButton[0]).setMargin(new Insets(-1, -1, -1, 0));
				}
			}


			// The font key is applied only after setFont(String) has set one.
			if (font != null) setFont(bundleUsed.getFont(font));

			if (height != null) setSize(getWidth(), bundleUsed.getHeightValue(height));

			if (toolTipKeys != null)
			{
				String text = ResourceBundleManager.constructFinalString(prefix.substring(0, 2), prefix, toolTipKeys, bundleUsed);

				// If the bundle gives no string, the current tool tip is kept.
				if (text == null)
				{
					text = getToolTipText();
				}

				setToolTipText(text);
			}
		}
	}

	/** Causes the font of the class to be updated. */
	public void setFont(String font)
	{
		this.font = font;
		updateResourceProperties();
	}

	/** Causes the size of the class to be updated. */
	public void setSize(int width, String height)
	{
		setBounds(getX(), getY(), width, height);
	}

	/** Causes the position and size of the class to be updated. */
	public void setBounds(int x, int y, int width, String height)
	{
		this.height = height;
		// Keeps the current height until updateResourceProperties applies the bundle's height
		// value.
		setBounds(x, y, width, getHeight());
		updateResourceProperties();
	}

	/** Does nothing; a combo box has no text of its own. */
	public void setText(ResourceBundleString key)
	{
	}

	/** Does nothing; a combo box has no text of its own. */
	public void setText(ResourceBundleString[] key)
	{
	}

	/** Sets the tool tip text of the class. */
	public void setToolTipText(ResourceBundleString key)
	{
		setToolTipText(new ResourceBundleString[] { key });
	}

	/** Sets the tool tip text of the class. */
	public void setToolTipText(ResourceBundleString[] key)
	{
		toolTipKeys = key;
		updateResourceProperties();
	}
}
