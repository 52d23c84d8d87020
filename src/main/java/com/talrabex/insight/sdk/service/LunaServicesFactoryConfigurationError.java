package com.talrabex.insight.sdk.service;

/**
 * Thrown when the SDK's services cannot be set up (factory class missing, parser configuration
 * refused, service class not instantiable). Unchecked, like JAXP's FactoryConfigurationError.
 */
public class LunaServicesFactoryConfigurationError extends Error
{
	public LunaServicesFactoryConfigurationError()
	{
		super();
	}

	public LunaServicesFactoryConfigurationError(String msg)
	{
		super(msg);
	}

	public LunaServicesFactoryConfigurationError(Throwable cause)
	{
		// The message is the cause's toString, so it shows the wrapped exception's class and text.
		// A null cause leaves both the message and the cause null.
		super(cause == null ? null : cause.toString(), cause);
	}

	public LunaServicesFactoryConfigurationError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	/** The exception that caused this error, if any. */
	public Exception getException()
	{
		// A cause that is an Error or another non-Exception Throwable gives null here.
		return getCause() instanceof Exception ? (Exception)getCause() : null;
	}
}
