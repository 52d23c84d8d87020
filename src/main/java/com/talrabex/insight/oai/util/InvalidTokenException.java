package com.talrabex.insight.oai.util;

/**
 * Thrown when a resumption token sent by a harvester cannot be read back.
 */
public class InvalidTokenException extends Exception
{
	public InvalidTokenException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so the log shows it.
	 */
	public InvalidTokenException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
