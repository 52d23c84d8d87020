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
 *  This is the 'Loading' Handler. This class will show the loading image in a
 *  JSP Page.
 */
public class LoadingHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	// Member variables

	public static final String COMPONENT_CODE = "hLoa";

	public BrowserInsightApplication application;
	public BrowserInsightInfrastructure inf;
	public ComponentLog log;

	/**
	 * Initializes the LoadingHandler using a reference to the current application.
	 */
	public LoadingHandler(GeminiApplication appArg)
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
		return "BrowserInsight Loading Handler";
	}

	/**
	 * Returns true if this Handler accepts the command and also handles the request in the same method call.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// Commands match case-insensitively, so "LOADING" is accepted too.
		if (command.equalsIgnoreCase("loading"))
		{
			log.debug("Accepting command: " + command, 0);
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

		// The command is checked again so a direct call with any other command returns false
		// without rendering.
		if (command.equalsIgnoreCase("loading"))
		{
			success = handleLoading(dispatcher, context);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return success;
	}

	/**
	 * This method handles putting together the loading image information. Then sending it to a JSP for
	 * display.<BR><BR>
	 */
	protected boolean handleLoading(Dispatcher dispatcher, Context context)
	{
		// The parameters go to the JSP as received, with no checking or defaults applied here.
		String loadingImage = context.getParameter("img");
		String progressOffset = context.getParameter("poff");
		String language = context.getParameter("language");

		context.putDelivery("delivery-loading-image", loadingImage);
		context.putDelivery("delivery-loading-progress", progressOffset);
		context.putDelivery("delivery-language", language);
		// The result of including the JSP becomes the result of the whole request.
		return context.includeJSP("jsp-loading.jsp");
	}

}
