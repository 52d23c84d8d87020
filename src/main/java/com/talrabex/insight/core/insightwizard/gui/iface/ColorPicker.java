package com.talrabex.insight.core.insightwizard.gui.iface;

import java.awt.Color;

/**
 * Declares the color picker type UI components.
 */
public interface ColorPicker
{
	/**
	 * The color a picker starts with and falls back to.
	 */
	public static final Color DEFAULT_COLOR = Color.white;

	public Color getColor();
	public void setColor(Color color);
}
