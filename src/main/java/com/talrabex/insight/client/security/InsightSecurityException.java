package com.talrabex.insight.client.security;

/**
 * Base of the exceptions raised by the Insight client's security layer
 * (authentication, authorization and security server connection failures).
 */
public class InsightSecurityException extends Exception
{
	/**
	 * Default constructor
	 */
	public InsightSecurityException()
	{
		// No detail message is set, so getMessage() returns null.
		super();
	}

	/**
	 * Constructs a new exception with the specified detail message.
	 *
	 * @param message - detail message of the exception
	 */
	public InsightSecurityException(String message)
	{
		// The message becomes the Throwable detail message that getMessage() returns.
		super(message);
	}
}
