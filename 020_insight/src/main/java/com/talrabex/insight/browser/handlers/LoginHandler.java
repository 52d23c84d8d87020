package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

/**
 *  This is the Login Handler. This class will show the login screen in a
 *  JSP Page.
 */
public class LoginHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	// Member variables

	public static final String COMPONENT_CODE = "hLgn";

	public BrowserInsightApplication application;
	public BrowserInsightInfrastructure inf;
	public ComponentLog log;

	/**
	 * Initializes the LoginHandler using a reference to the current application.
	 */
	public LoginHandler(GeminiApplication appArg)
	{
		// The cast assumes the handler is only built with a BrowserInsightApplication; any other
		// type fails at construction.
		application = (BrowserInsightApplication) appArg;
		log = appArg.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure) appArg.getInfrastructure();
	}

	/**
	 * Get the description of this Handler, as required by the Handler class from
	 * the TechEmpower framework.
	 */
	public String getDescription()
	{
		return "BrowserInsight Login Handler";
	}

	/**
	 * Returns true if this Handler accepts the command and also handles the request in the same method call.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// This handler logs nothing on accept; the only debug output comes from handleLogin.
		if (command.equalsIgnoreCase("login"))
		{
			return handleRequest(dispatcher, context, command);
		}
		return false;
	}

	/**
	 * Handle the page request.
	 */
	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		boolean success = false;

		// The command is checked again so a direct call with any other command returns false.
		if (command.equalsIgnoreCase("login"))
		{
			success = handleLogin(dispatcher, context);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return success;
	}

	/**
	 * This method handles putting together the login screen information. Then sending it to a JSP for
	 * display.<BR><BR>
	 */
	protected boolean handleLogin(Dispatcher dispatcher, Context context)
	{
		log.debug("LoginHandler handling command.");
		// Nothing is delivered to this JSP, so it must render from its own state alone.
		return context.includeJSP("jsp-login.jsp");
	}

}
