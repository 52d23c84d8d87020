/*
 * Registers a new InsightKeyEventDispatcher with the current keyboard focus manager. Each call
 * adds another instance rather than replacing an earlier one.
 */
package com.talrabex.insight.client;

import java.awt.DefaultKeyboardFocusManager;

public class InsightKeyEventDispatcherManager
{
    public static void addKeyEventDispatcher(Insight insight) {
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(getInsightKeyEventDispatcher(insight));
    }

    protected static InsightKeyEventDispatcher getInsightKeyEventDispatcher(Insight insight) {
        return new InsightKeyEventDispatcher(insight);
    }
}
