package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * <code>LocaleAwareJLabel</code> is the companion user interface component
 * to the <code>BaseResourceBundle</code> and <code>ResourceBundleManager</code> classes.
 *
 * @see BaseResourceBundle
 * @see ResourceBundleManager
 *
 */
public class LocaleAwareJLabel extends JLabel implements LocaleAware
{
	/**
	 * Defines the component code for this user interface component.
	 *
	 */
	public static String COMPONENT_CODE = "LocaleAwareJLabel";

	/**
	 * Defines the base resource bundle that the component
	 * is currently using for locale support.
	 *
	 */
	protected BaseResourceBundle bundleUsed = null;

	/**
	 * Defines the locale that the component
	 * is currently using.
	 *
	 */
	protected Locale componentLocale = null;

	/**
	 * Defines the keys to be pulled from
	 * the <code>BaseResourceBundle</code>.
	 *
	 */
	protected ResourceBundleString[] keys = null;

	/**
	 * Defines the "tool tip text" keys to be pulled from
	 * the <code>BaseResourceBundle</code>.
	 *
	 */
	protected ResourceBundleString[] toolTipKeys = null;

	/**
	 * Defines the font key to be applied to
	 * the component for its font.
	 *
	 */
	protected String font = null;

	/**
	 * Defines the height key to be applied to
	 * the component for its height.
	 *
	 */
	protected String height = null;

	/**
 	 * Defines the component's text prefix.
 	 * This is the same prefix (unique component name) given in
	 * the user-interface configuration file.
 	 *
 	 */
	protected String prefix = null;

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code>.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(String prefix)
	{
		this(prefix, new ResourceBundleString[0], null, LEADING);
	}

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code> based on the given <code>Icon</code>.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(String prefix, Icon icon)
	{
		this(prefix, new ResourceBundleString[0], icon, CENTER);
	}

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code> based on the
	 * given <code>Icon</code> and horizontal alignment.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(String prefix, Icon icon, int horizontalAlignment)
	{
		this(prefix, new ResourceBundleString[0], icon, horizontalAlignment);
	}

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code> based on the given horizontal alignment.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(String prefix, ResourceBundleString key, int horizontalAlignment)
	{
		this(prefix, new ResourceBundleString[] {key}, null, horizontalAlignment);
	}

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code> based on the given horizontal alignment.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(String prefix, ResourceBundleString[] keys, int horizontalAlignment)
	{
		this(prefix, keys, null, horizontalAlignment);
	}

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code>.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(String prefix, ResourceBundleString key)
	{
		this(prefix, new ResourceBundleString[] {key}, null, LEADING);
	}

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code>.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(String prefix, ResourceBundleString[] keys)
	{
		this(prefix, keys, null, CENTER);
	}

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code>.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(String prefix, ResourceBundleString key,
							 Icon icon, int horizontalAlignment)
	{
		this(prefix, new ResourceBundleString[] {key}, icon, horizontalAlignment);
	}

	/**
	 * Constructs a new <code>LocaleAwareJLabel</code>.
	 *
	 * @param prefix is this component's text prefix (unique component name) as
	 * 		  stored in the user interface configuration file.
	 *
	 */
	public LocaleAwareJLabel(	String 				prefix,
								ResourceBundleString[]	keys,
								Icon 				icon,
								int 				horizontalAlignment)
   	{
   		// The initial text comes from the first key alone and is only a placeholder. A null or
   		// empty key array, or a null first key, leaves the label with no text until the bundle
   		// supplies one.
   		super( keys != null && keys.length > 0 && keys[0] != null ? keys[0].getString() : null,
   			   icon, horizontalAlignment);

   		this.prefix = prefix;
   		this.keys = keys;

		// The prefix must be set first, because every bundle lookup reads its first two
		// characters. A prefix shorter than two characters makes substring throw here, during
		// construction.
		updateResourceProperties();
	}

	public void paint(Graphics g)
	{
		// The bundle is looked up again on every paint. When the manager hands back a different
		// bundle, such as after a global locale switch, the label rebuilds its text before
		// drawing.
		BaseResourceBundle currentBundle = getBundle();
		if ( currentBundle != null ? !currentBundle.equals(bundleUsed) : bundleUsed != null )
		{
			updateResourceProperties();
		}

		super.paint(g);
	}

   	/**
	 * Sets the <code>Locale</code> of the text contained in
	 * this component.
	 *
     * @param locale is the desired <code>Locale</code> for this component's
     * 		  resource bundle string.
     */
    public void setLocale(Locale locale)
    {
		componentLocale = locale;

		updateResourceProperties();
    }

    /**
     * The bundle group is taken from the first two characters of the prefix. The full prefix names
     * the component within that group. An explicit component locale takes precedence over the
     * manager's default lookup.
     */
    protected BaseResourceBundle getBundle()
    {
		if(componentLocale == null)
		{
			return ResourceBundleManager.getInstance()
								 .getBaseResourceBundle(prefix.substring(0, 2), prefix);
		}
		else
		{
			return ResourceBundleManager.getInstance()
								 .getBaseResourceBundle(prefix.substring(0, 2), prefix, componentLocale);
		}
    }

	/**
	 * Updates the properties of this component that are stored
	 * in the resource bundle.
	 *
	 */
	public void updateResourceProperties()
	{
		// Remembering the bundle here is what lets paint detect a change of bundle later. When the
		// bundle is null, nothing else is updated and the current text, font and size stay as they
		// are.
		bundleUsed = getBundle();

		if (bundleUsed != null)
		{
			if (font != null)
			{
				setFont(bundleUsed.getFont(font));
			}

			if (height != null)
			{
				// Only the height comes from the bundle, and the current width is kept. This calls
				// the JLabel integer setSize, not the String overload, so it does not recurse.
				setSize(getWidth(), bundleUsed.getHeightValue(height));
			}

			if (keys != null)
			{
				String finalText = ResourceBundleManager.constructFinalString(
					prefix.substring(0, 2), prefix, keys, bundleUsed);

				// When the bundle cannot build the text, the text already shown is kept rather
				// than being cleared.
				if (finalText == null)
				{
					finalText = getText();
				}

				setText(finalText);
			}

			if (toolTipKeys != null)
			{
				// get the tool-tip text using the specified keys and our full prefix.
				String finalToolTipText = ResourceBundleManager.constructFinalString(
					prefix.substring(0, 2), prefix, toolTipKeys, bundleUsed);

				if (finalToolTipText == null)
				{
					finalToolTipText = getToolTipText();
				}

				setToolTipText(finalToolTipText);
			}
		}
	}

	/**
	 * Sets the font key to be applied to this
	 * component. The font is pulled from the loaded
	 * <code>BaseResourceBundle</code>.
	 *
	 * @param fontKey is the none-null font definition key used
	 *		  to pull the font specified such as "tga_head_font".
	 *
	 */
	public void setFont(String fontKey)
	{
		// The key is stored before the update because updateResourceProperties reads the font
		// field. setFont(null) clears the key but leaves the last applied font in place.
		font = fontKey;

		updateResourceProperties();
	}

	/**
	 * Sets the size of this component.
	 * The height is pulled from the loaded
	 * <code>BaseResourceBundle</code>.
	 *
	 * @param width that this component is to be
	 *		  shown when resized.
	 * @param heightKey is the none-null height definition key used
	 *		  to pull the height specified such as "tga_head_height".
	 *
	 */
	public void setSize(int width, String heightKey)
	{
		setBounds(getX(), getY(), width, heightKey);
	}

	/**
	 * Sets the bounds of this component.
	 * The height is pulled from the loaded
	 * <code>BaseResourceBundle</code>.
	 *
	 * @param x is the position of this component.
	 * @param y is the position of this component.
	 * @param width that this component is to be
	 *		  shown when resized.
	 * @param heightKey is the none-null height definition key used
	 *		  to pull the height specified such as "tga_head_height".
	 *
	 */
	public void setBounds(int x, int y, int width, String heightKey)
	{
		height = heightKey;

		// The bounds are applied first with the current height. The update that follows then
		// replaces the height with the bundle value when a bundle is present.
		setBounds(x, y, width, getHeight());

		updateResourceProperties();
	}

	/**
	 * Sets the keys that will be mapped by the
	 * loaded resource bundle to build the text
	 * string for this component. The key is added
	 * to the components prefix to obtain the
	 * complete lookup key.
	 *
	 * @param text is the none-null, key as defined in the
	 *		  <code>BaseResourceBundle</code>.
	 *
	 */
	public void setText(ResourceBundleString text)
	{
		// The single key is wrapped in an array, so a null key still produces a non-null array and
		// is passed on to constructFinalString.
		setText(new ResourceBundleString[] {text});
	}

	/**
	 * Sets the keys that will be mapped by the
	 * loaded resource bundle to build the text
	 * string for this component. The key is added
	 * to the components prefix to obtain the
	 * complete lookup key.
	 *
	 * @param text is the none-null, keys as defined in the
	 *		  <code>BaseResourceBundle</code>.
	 *
	 */
	public void setText(ResourceBundleString[] text)
	{
		// Replacing the whole key array drives a full rebuild of the text. Passing null stops
		// bundle updates to the text and leaves the current text unchanged.
		keys = text;

		updateResourceProperties();
	}

	/**
	 * Sets the key that will be used to get the
	 * "tool tip text" from the resource bundle.
	 *
	 * @param key the key that will be used to get the
	 * 		  "tool tip text" from the resource bundle.
	 *
	 */
	public void setToolTipText(ResourceBundleString key)
	{
		setToolTipText(new ResourceBundleString[] {key});
	}

	/**
	 * Sets the keys that will be used to get the
	 * "tool tip text" from the resource bundle. Each key is added
	 * to the components prefix to obtain the complete lookup key.
	 *
	 * @param keys the keys that will be used to get the
	 * 		  "tool tip text" from the resource bundle.
	 *
	 */
	public void setToolTipText(ResourceBundleString[] keys)
	{
		// These keys are kept separate from the text keys. Swing's setToolTipText(String) is a
		// different overload and does not pass through this path.
		toolTipKeys = keys;

		updateResourceProperties();
	}

}
