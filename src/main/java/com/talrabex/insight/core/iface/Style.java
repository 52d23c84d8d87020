package com.talrabex.insight.core.iface;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * A named display style (colors, font, properties) that can be applied to a component;
 * a style may inherit from an ancestor style.
 */
public interface Style
{
	public String getName();

	/**
	 * Set by resolveAncestor, which finds the ancestor by name in a table of styles.
	 */
	public Style getAncestor();

	/** Links this style to its ancestor, looked up by name in the given styles. */
	public void resolveAncestor(Hashtable styles);

	public Font getFont();

	public Color getBackground();

	public Color getForeground();

	public Color getSelectedBackground();

	public Color getSelectedForeground();

	public Color getDisabledBackground();

	public Color getDisabledForeground();

	public String getBorderStyle();

	public String getProperty(String key);

	/**
	 * defValue is what the caller gets when the key is not set.
	 */
	public String getProperty(String key, String defValue);

	/** Sets the colors, font and border of the component from this style. */
	public void apply(JComponent component);
}
