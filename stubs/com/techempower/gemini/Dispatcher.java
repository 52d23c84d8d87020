package com.techempower.gemini;

import com.techempower.BasicHelper;
import com.techempower.ComponentLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.Dispatcher:
 * routes a request's command (the "cmd" parameter) to the registered handlers,
 * in the order they were added; the first whose acceptRequest returns true has
 * handled it.  When none does, the default handler gets handleRequest.
 */
public abstract class Dispatcher
{
	protected GeminiApplication application;
	protected BasicHandler defaultHandler;
	protected List handlers = new ArrayList();
	private ComponentLog dispatchLog;

	public Dispatcher(GeminiApplication application)
	{
		this.application = application;
		dispatchLog = application.getLog("disp");
	}

	/**
	 * Installs the handlers (once).
	 */
	public synchronized void initialize()
	{
		if (handlers.isEmpty())
		{
			installHandlers();
		}
	}

	protected abstract void installHandlers();

	public void addHandler(BasicHandler handler)
	{
		handlers.add(handler);
	}

	protected void displayHandlerDescriptions()
	{
		for (Iterator i = handlers.iterator(); i.hasNext();)
		{
			dispatchLog.debug("Handler: " + ((BasicHandler)i.next()).getDescription());
		}
	}

	/**
	 * Whether an exception's stack trace is sent to the user.
	 */
	protected boolean showExceptionTraces()
	{
		return false;
	}

	/**
	 * Handles the request of the context; a request without "cmd" goes through
	 * the handlers with the empty command.
	 */
	public boolean dispatch(Context context)
	{
		String command = context.getParameter("cmd");
		if (command == null)
		{
			command = "";
		}
		try
		{
			if (route(context, command))
			{
				return true;
			}
			dispatchLog.debug("No handler for command [" + command + "]");
			context.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown command: " + command);
		}
		catch (Exception exc)
		{
			dispatchLog.debug("Exception handling command [" + command + "]", exc);
			try
			{
				HttpServletResponse response = context.getResponse();
				if (!response.isCommitted())
				{
					response.reset();
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					response.setContentType("text/plain; charset=utf-8");
				}
				response.getWriter().println("Error handling command " + command + ".");
				if (showExceptionTraces())
				{
					response.getWriter().println(BasicHelper.convertStackTraceToString(exc));
				}
			}
			catch (IOException ioe)
			{
				// The client is gone.
			}
		}
		return false;
	}

	/**
	 * Handles the context's request as the given command.
	 */
	public boolean redispatch(Context context, String command)
	{
		return route(context, command);
	}

	protected boolean route(Context context, String command)
	{
		for (Iterator i = handlers.iterator(); i.hasNext();)
		{
			if (((BasicHandler)i.next()).acceptRequest(this, context, command))
			{
				return true;
			}
		}
		return defaultHandler != null && defaultHandler.handleRequest(this, context, command);
	}
}
