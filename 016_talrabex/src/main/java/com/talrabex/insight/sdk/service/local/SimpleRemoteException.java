package com.talrabex.insight.sdk.service.local;

import java.rmi.RemoteException;

/**
*
* Provides a RemoteException object with simple error codes through getSimpleErrorCode().
*/

public class SimpleRemoteException extends RemoteException
{
    /** error code associated with this exception */
    protected int errorCode;

    /** extra message appended to the exception message */
    protected String extraMessage;

    /** Creates a "blank" SimpleRemoteException */
    public SimpleRemoteException(int simpleErrorCode)
    {
        // Code 7 gives the message "error: (((7)))." The extra message is the empty string, never
        // null, with this constructor.
        super("error: (((" + simpleErrorCode + ")))."); // Not translated.
        errorCode = simpleErrorCode;
        extraMessage = "";
    }

    /** Creates a SimpleRemoteException containing a custom message */
    public SimpleRemoteException(int simpleErrorCode, String extraMessage)
    {
        // Code 2 with "x" gives "error: (((2))).  x", with two spaces before the extra text. A
        // null extra message appears as "null" in the text.
        super("error: (((" + simpleErrorCode + ")))." + "  " + extraMessage); // Not translated.
        errorCode = simpleErrorCode;
        this.extraMessage = extraMessage;
    }

    /** Returns the simple error code */
    public int getSimpleErrorCode()
    {
        return errorCode;
    }

    /** Returns the extra message */
    public String getExtraMessage()
    {
        return extraMessage;
    }

}
