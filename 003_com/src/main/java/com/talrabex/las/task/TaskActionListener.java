package com.talrabex.las.task;

/**
 * Implemented by anybody who wants to be notified when the task is complete.
 */
public interface TaskActionListener
{
    /**
     * Called when the task action has been performed.
     */
    public void actionPerformed();
}
