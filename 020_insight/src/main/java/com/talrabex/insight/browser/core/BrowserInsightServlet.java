package com.talrabex.insight.browser.core;

import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.server.Debug;
import com.techempower.gemini.Context;
import com.techempower.gemini.GeminiApplication;
import com.techempower.gemini.InfrastructureServlet;

import java.io.UnsupportedEncodingException;

/**
 * Subclass of InfrastructureServlet to display a manufacturing string
 * on the Servlet Container Console and to dispatch requests to the
 * Gemini Dispatcher.
 */
public class BrowserInsightServlet extends InfrastructureServlet
	implements CoreConstants
{
	/**
	*Returns the BrowserInsightApplication instance
	*/
	public GeminiApplication getApplication()
	{
		return BrowserInsightApplication.getInstance();
	}

	public void handleRequest(Context context, boolean isPost)
	{
		//Set the response content type
		context.setContentType("text/html; charset=utf-8");

		//Set the request's character encoding to UTF-8 if none is set
		try
		{
			// Set only when the client sent no encoding. It must happen before any parameter is
			// read, because the servlet container fixes the request encoding at the first read.
			if (context.getRequest().getCharacterEncoding() == null)
			{
				context.getRequest().setCharacterEncoding("UTF-8");
			}
		}
		catch (UnsupportedEncodingException excp)
		{
			log.debug("Exception setting request character encoding", excp);
		}

		// Dispatch comes last so the content type and request encoding are already set for every
		// handler.
		application.getDispatcher().dispatch(context);
	}

	/**
	* Writes the  manufacturing string to the Servlet Container Console
	*/
	protected void displayBanner()
	{
		// Writes the servlet name, then the VM, OS and container details, with "Unknown" or "?"
		// where a property is missing.
		Debug.debugOutAlways(getServletName());

		String vmNameLabel          = System.getProperty("java.vm.name",    "Unknown");
		String vmVersionLabel       = System.getProperty("java.vm.version", "?");
		String osNameLabel          = System.getProperty("os.name",         "Unknown");
		String osVersionLabel       = System.getProperty("os.version",      "?");
		String osArchitectureLabel  = System.getProperty("os.arch",         "Unknown");

		Debug.debugOutAlways(vmNameLabel + " (v" + vmVersionLabel + ")");
		Debug.debugOutAlways(osNameLabel + " (v" + osVersionLabel + "; " + osArchitectureLabel + ")");
		Debug.debugOutAlways("Servlet Container: " + application.getServletConfig().getServletContext().getServerInfo());
	}

	/**
	* Prints the servlet name when called with "-version".
	*/
	public static void main(String [] args)
	{
		// Any argument equal to "-version", ignoring case, prints the name once. Otherwise nothing
		// is printed.
		if (args.length >= 1)
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-version"))
				{
					Debug.debugOutAlways(new BrowserInsightServlet().getServletName());
					return;
				}
			}
		}
	}
}
