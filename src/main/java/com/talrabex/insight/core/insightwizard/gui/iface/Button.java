package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Marks the button type UI components (model, view and controller).
 */
public interface Button
{
}
