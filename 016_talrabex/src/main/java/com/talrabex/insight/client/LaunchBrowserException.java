/*
 * Checked exception for browser launch failures, with an optional message.
 */
package com.talrabex.insight.client;

public class LaunchBrowserException extends Exception
{
	public LaunchBrowserException(){}
	public LaunchBrowserException(String gripe)
	{
		super(gripe);
	}
}
