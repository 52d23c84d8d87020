package com.talrabex.insight.client.layouts;

/**
 * The client's name for the layout that centers a component at its
 * preferred size; the layout itself is the insight wizard's.
 */
public class NoResizeCenterLayout extends com.talrabex.insight.core.insightwizard.gui.swing.NoResizeCenterLayout
{
}
