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
 * Handles the "menu" command. It passes the background image and language from the request to
 * jsp-menu.jsp, with no session or collection lookup.
 */
public class MenuHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hMen";

	public BrowserInsightApplication application;
	public ComponentLog log;		// handy reference to the application's log;
	public BrowserInsightInfrastructure inf;

	/***************************************************************************
	* Instantiate the MenuHandler based on a reference to the
	* <code>GeminiApplication</code>.  Keep references to commonly accessed
	* objects for convenience.
	* 
	* @param application a reference to the running
	*    <code>BrowserInsightApplication</code>.
	***************************************************************************/
	//==============================

	public MenuHandler(GeminiApplication application)
	{
		//Connect to the gemini application object
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	/***************************************************************************
	* Returns the description for this <code>Handler</code>.
	* 
	* @return String for the description for this <code>Handler</code>.
	***************************************************************************/
	//==============================

	public String getDescription()
	{
		return ("BrowserInsight Loading Handler");
	}

	/***************************************************************************
	* Determines whether or not to accept the
	* request.
	***************************************************************************/
	//==============================

	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// Case-insensitive; this must match the check in handleRequest, which it forwards to.
		if (command.equalsIgnoreCase("menu"))
		{
			log.debug("Accepting command: " + command, 0);

			return (handleRequest(dispatcher, context, command));
		}
		else
		{
			return (false);
		}
	}

	//==============================

	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("menu"))
		{
			return (handleMenu(dispatcher, context));
		}
		else
		{
			// Returning false reports that this handler did not take the command.
			log.debug("handleRequest returned false processing [" + command + "]");

			return (false);
		}
	}

	/***************************************************************************
	* Call the primary JSP function.
	***************************************************************************/
	//==============================

	protected boolean handleMenu(Dispatcher dispatcher, Context context)
	{
		//Parse client parameters
		String imageURL	= context.getParameter("img");
		String language	= context.getParameter("language");

		//Package some data for the catch-all JSP
		context.putDelivery("delivery-menu-background-image", imageURL);
		context.putDelivery("delivery-language", language);

		//Call into the "greatest common denominator" JSP
		return (context.includeJSP("jsp-menu.jsp"));
	}
}
