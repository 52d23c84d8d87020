package com.talrabex.insight.core.util;

/**
 * A very simple exception class for exceptions thrown by the Core API.
 */
public class CoreException extends Exception
{
	/**
	 * Creates a new Exception with a null message.
	 */
	public CoreException()
	{
		super();
	}

	/**
	 * Creates a new Exception with <code>s</code> as a message.
	 */
	public CoreException(String s)
	{
		super(s);
	}

	/**
	 * Creates a new Exception with <code>s</code> as a message and wraps <code>e</code>.
	 */
	public CoreException(String s, Throwable e)
	{
		// Keeps e as the cause, so its stack trace is chained.
		super(s, e);
	}

	/**
	 * Creates a new Exception with <code>e</code> wrapped.
	 */
	public CoreException(Throwable e)
	{
		// The message becomes e.toString(), or null when e is null.
		super(e);
	}
}
