package com.talrabex.insight.core.insightwizard.gui.iface;

import javax.swing.Icon;

/**
 * Declares a tree node that supplies its own icon to the tree renderer.
 */
public interface TreeIconSource
{
	/**
	 * The renderer passes the cell's state so the icon can follow it.
	 */
	public Icon getIcon(boolean selected, boolean expanded, boolean leaf, boolean hasFocus);
}
