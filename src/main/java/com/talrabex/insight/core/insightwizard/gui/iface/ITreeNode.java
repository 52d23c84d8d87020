package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Marks the tree nodes that carry an application object beside their display name.
 */
public interface ITreeNode
{
}
