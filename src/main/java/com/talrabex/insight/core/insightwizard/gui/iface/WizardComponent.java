package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Marks the models, views and controllers that make up a wizard UI node.
 */
public interface WizardComponent
{
}
