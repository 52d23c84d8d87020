package com.talrabex.insight.inscribe.editor;

/**
 *  This interface is used for any class which can be informed when the data editor should remove any
 * status/error messages. Implement this interface to register with the ClearMessageManager to recieve
 * notification when a component receives the focus or is clicked.
 *
 */
public interface ClearMessageListener
{
    /**
     *  When implementing this interface you must suppy an implementation to the clearMessage() method
     * which will be used to perform the appropriate action (i.e. remove the message).
     *
     */
    public void clearMessage();
}
