/*
 * Callback that receives the closing InsightInternalWindow and returns a boolean.
 */
package com.talrabex.insight.client.mediaworkspace;

public interface InsightInternalWindowListener {
    boolean windowClosing(InsightInternalWindow iiw);
}
