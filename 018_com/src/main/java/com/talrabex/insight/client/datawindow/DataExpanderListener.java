package com.talrabex.insight.client.datawindow;

/**
 * Implemented by whatever owns a group of DataExpanders, so one shift-click can set them all to
 * the same state.
 */
public interface DataExpanderListener {
    /**
     * Expand or collapse all data expanders. This is generally used for when the shift key is pressed and a data
     * expander is clicked.
     *
     * @param shouldExpand If true, all data expanders will be expanded, else they will all be collapsed.
     */
    public void expandAllDataExpanders(boolean shouldExpand);
}
