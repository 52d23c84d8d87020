package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Marks the controller of a wizard task pane; UINodeElement.getTaskPane
 * stops its search at the first node whose controller is one.
 */
public interface WizardTaskPane
{
}
