package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Marks the check box type UI components (model, view and controller).
 */
public interface CheckBox
{
}
