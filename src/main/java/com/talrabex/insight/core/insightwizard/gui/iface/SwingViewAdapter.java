package com.talrabex.insight.core.insightwizard.gui.iface;

import javax.swing.JComponent;

/**
 * Declares a view adapter that renders its UI node as a Swing component.
 */
public interface SwingViewAdapter
{
	/**
	 * The Swing component that renders this adapter's UI node.
	 */
	public JComponent getJComponent();
}
