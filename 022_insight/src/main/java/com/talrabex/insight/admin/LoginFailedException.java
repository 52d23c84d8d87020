package com.talrabex.insight.admin;

/**
 *The exception thrown when login fails.
 */
public class LoginFailedException extends Exception
{
    /**
    * Constructs a LoginFailedException with the given message string.
    *
    * @param  message  the message string
    */
    public LoginFailedException(String message)
    {
        // The message becomes the standard exception detail text.
        super(message);
    }

}
