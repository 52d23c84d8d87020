package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the access of a model, view or controller adapter to the UI node that holds it.
 */
public interface UINodeAccessor
{
	public UINode getUINode();
	/**
	 * Links this adapter to the accessor above it.
	 */
	public void setParent(UINodeAccessor parent);
}
