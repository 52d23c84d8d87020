package com.talrabex.insight.client;

/**
 * Used by UI elements that have a cancel button. Activated when the user
 * presses the cancel button on this element.
 */
public interface CancelButtonListener
{
    /**
     * Called when the cancel button is activated
     * @param componentId - the componentId of the ui element.
     */
    public void cancelButtonActivated(String componentId);
}
