package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Marks the print picker type UI components (model, view and controller).
 */
public interface PrintPicker
{
}
