package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Marks the radio button type UI components (model and controller).
 */
public interface RadioButton
{
}
