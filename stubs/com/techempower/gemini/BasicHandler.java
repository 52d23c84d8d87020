package com.techempower.gemini;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.BasicHandler:
 * a request handler registered with the Dispatcher.  acceptRequest returns true
 * when the handler took the command and handled the request.
 */
public abstract class BasicHandler
{
	public abstract String getDescription();

	public abstract boolean acceptRequest(Dispatcher dispatcher, Context context, String command);

	public abstract boolean handleRequest(Dispatcher dispatcher, Context context, String command);
}
