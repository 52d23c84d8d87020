package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Extension to JButton that adds Locale aware functionality to the
 * <code>JButton</code> class. This class implements the
 * <code>LocaleAware</code> interface and synchronizes the Locale of the
 * derivative <code>JComponent</code>. This class is intended to remove the need
 * to create individual Locale aware listeners. Just as JButton makes popular
 * and refines the popular behavior of buttons, this class is intended to make
 * popular the behavior of Locale awareness.
 */
public class LocaleAwareJButton extends JButton implements
	LocaleAware
{
	/**
	 * COMPONENT_CODE allows developers to easily access the prefix used by the
	 * Locale aware component filed within a ResoureBundle.properties file.
	 * Typically, the prefix is found in the following location
	 * "COMPONENT_CODE.property".
	 */
	public static String COMPONENT_CODE = "LocaleAwareJButton";

	/** BaseResourceBundle used to update this class's appearance based on properties. */
	protected BaseResourceBundle  bundleUsed = null;

	/**
	 * Enables the <code>JComponent</code> to change the Locale properties used
	 * based on a specific Locale. This may be useful if two classes have the
	 * same prefix and there is a need to define some properties using a
	 * different prefix.
	 */
	protected Locale              componentLocale  = null;
	/**
	 * Keys whose combined bundle strings form the button text. A null value leaves the text alone
	 * when the bundle changes.
	 */
	protected ResourceBundleString[] keys = null;
	protected ResourceBundleString[] toolTipKeys = null;

	/**
	 * Bundle key for the font. It stays null until setFont(String) is called, so the bundle never
	 * overrides an ordinary font.
	 */
	protected String              font             = null;
	/**
	 * Bundle key for the height. updateResourceProperties reapplies it whenever the bundle
	 * changes.
	 */
	protected String              height           = null;
	/**
	 * Bundle prefix. Its first two characters are used as a separate key, so it must be at least
	 * two characters long, or substring throws.
	 */
	protected String              prefix           = null;

	/**
	 * Constructor. Creates a locale aware <code>JButton</code> using the prefix
	 * to determine the specific locale aware properties that should be used.
	 */
	public LocaleAwareJButton(String prefix)
	{
		this(prefix, new ResourceBundleString[0], null);
	}

	/**
	 * Constructor. Creates a locale aware <code>JButton</code> using the prefix
	 * to determine the specific locale aware properties that should be used.
	 * The <code>JButton</code> icon is also passed in.
	 */
	public LocaleAwareJButton(String prefix, Icon icon)
	{
		this(prefix, new ResourceBundleString[0], icon);
	}

	/**
	 * Constructor. Creates a locale aware <code>JButton</code> using the prefix
	 * to determine the specific locale aware properties that should be used.
	 */
	public LocaleAwareJButton(String prefix, ResourceBundleString key)
	{
		this(prefix, new ResourceBundleString[] {key}, null);
	}

	/**
	 * Constructor. Creates a locale aware <code>JButton</code> using the prefix
	 * to determine the specific locale aware properties that should be used.
	 */
	public LocaleAwareJButton(String prefix, ResourceBundleString[] keys)
	{
		this(prefix, keys, null);
	}

	/**
	 * Constructor. Creates a locale aware <code>JButton</code> using the prefix
	 * to determine the specific locale aware properties that should be used.
	 * The <code>JButton</code> icon is also passed in.
	 */
	public LocaleAwareJButton(String prefix, ResourceBundleString key, Icon icon)
	{
		this(prefix, new ResourceBundleString[] { key }, icon);
	}

	/**
	 * Constructor. Creates a locale aware <code>JButton</code> using the prefix
	 * to determine the specific locale aware properties that should be used.
	 * The <code>JButton</code> icon is also passed in.
	 */
	public LocaleAwareJButton(String prefix, ResourceBundleString[] keys, Icon icon)
	{
		// The initial text is the raw string of the first key, before any bundle lookup. A null or
		// empty array, or a null first key, gives no text.
		super((keys != null && keys.length > 0 && keys[0] != null)
			  ? keys[0].getString() : null, icon);
		this.prefix = prefix;
		this.keys = keys;
		// Called after prefix and keys are set, because the lookup uses both.
		updateResourceProperties();
	}

	/**
	 * This method is overridden to perform Locale property synchronization
	 * prior to the <code>JButton</code> being painted. Therefore, when a static
	 * change of Locale occurs, either through swapping of the initial Locale
	 * property set from which this <code>JComponent</code> is derived or if the
	 * Locale of the class has been specifically set, then the properties will
	 * be synchronized prior to the class being painted to the display.
	 * @param g	The <code>Graphics</code> object to protect.
	 */
	public void paint(Graphics g)
	{
		// Rebuilds only when a different bundle is now current; this is how a later change of
		// locale or bundle reaches the button.
		BaseResourceBundle currentBundle = getBundle();
		if (currentBundle != null ? !currentBundle.equals(bundleUsed) : bundleUsed != null)
		{
			updateResourceProperties();
		}

		super.paint(g);
	}

	public void setLocale(Locale locale)
	{
		componentLocale = locale;
		// Applies the new locale at once instead of waiting for the next paint.
		updateResourceProperties();
	}

	protected BaseResourceBundle getBundle()
	{
		// With no locale of its own, the component follows the manager's current bundle for this
		// prefix.
		return (componentLocale == null) ?
			ResourceBundleManager.getInstance().getBaseResourceBundle(prefix.substring(0, 2), prefix) :
				ResourceBundleManager.getInstance().getBaseResourceBundle(
					prefix.substring(0, 2), prefix, componentLocale);
	}

	public void updateResourceProperties()
	{
		// Stored even when null; in that case the properties are left untouched.
		bundleUsed = getBundle();
		if (bundleUsed != null)
		{
			if (font != null) setFont(bundleUsed.getFont(font));

			if (height != null) setSize(getWidth(), bundleUsed.getHeightValue(height));

			if (keys != null)
			{
				String text = ResourceBundleManager.constructFinalString(prefix.substring(0, 2), prefix, keys, bundleUsed);

				// If the bundle gives no string, the current text is kept rather than cleared.
				if (text == null)
				{
					text = getText();
				}

				setText(text);
			}

			if (toolTipKeys != null)
			{
				String text = ResourceBundleManager.constructFinalString(prefix.substring(0, 2), prefix, toolTipKeys, bundleUsed);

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
		// Keeps the current height for now. updateResourceProperties then resizes using the
		// bundle's height value, if a bundle is available.
		setBounds(x, y, width, getHeight());
		updateResourceProperties();
	}

	/** Sets the text of the class. */
	public void setText(ResourceBundleString key)
	{
		setText(new ResourceBundleString[] { key });
	}

	/** Sets the text of the class. */
	public void setText(ResourceBundleString[] keys)
	{
		this.keys = keys;
		updateResourceProperties();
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
