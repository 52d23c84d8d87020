package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.Map;

/**
* Gemini Handler that handles requests for the Copy To Menu
*/
public class CopyToHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hCpT";
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/**
	* Gemini CopyToHandler Constructor
	*/
	public CopyToHandler(GeminiApplication app)
	{
		super();

		this.application = (BrowserInsightApplication) app;
		this.log = application.getLog(COMPONENT_CODE);
		this.inf = (BrowserInsightInfrastructure) application.getInfrastructure();
	}

	/**
	* Returns a short description of this component.
	*/
	public String getDescription()
	{
		return "BrowserInsight Copy To Handler";
	}

	/**
	* Determines if this handler will accept the request command. If so then,
	 * passes it on to handleRequest.
	 *
	 * @param dispatcher is the parent Dispatcher that works with Controls and ExceptionHandlers
	 * @param context is the Context that is a wrapper around http request & sessionSupport to store page info
	 * @param command is the command string passed to gemini servlet to be handled
	 * @return true if the request was handled
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// Two commands share this handler, both matched ignoring case. Any new alias must be added
		// here, in handleRequest and in handleCopyTo.
		if (command.equalsIgnoreCase("copy-to") ||
		    command.equalsIgnoreCase("copy-to-menu"))
		{
			log.debug("Accepting command: " + command, 0);
			return handleRequest(dispatcher, context, command);
		}
		return false;
	}

	/**
	* Handles the request if it's for copy-to handling.
	*
	* @return the result of handleCopyTo(...), or false if the command is not handled
	*/
	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("copy-to") ||
		    command.equalsIgnoreCase("copy-to-menu"))
		{
			return handleCopyTo(dispatcher, context, command);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return false;
	}

	/**
	 * Handles the "Copy To" and "Copy To" menu requests
	 *
	 * @return true if context.includeJSP(...) returned true
	 */
	protected boolean handleCopyTo(Dispatcher dispatcher, Context context, String command)
	{
		// A plain "copy-to" request keeps this default page and changes neither the session nor
		// the deliveries.
		String jspToInclude = "jsp-copy-to.jsp";

		if (command.equalsIgnoreCase("copy-to-menu"))
		{
			String cid = context.getParameter("cid");
			String language = context.getParameter("language");

			// This expects a Map under "session-collections-available" in the session. If cid is
			// not a key, get returns null and that null is what the groups information is built
			// from.
			context.putSessionValue("session-groups",
				BrowserInsightHelper.createSessionGroupsInformation(
					BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid),
						(TrinityCollectionInfo) ((Map) context.getSessionValue("session-collections-available")).get(cid)));

			// Only the menu variant delivers the collection id.
			context.putDelivery("delivery-collection-id", cid);
			// The language goes both into the session and into this request's deliveries.
			context.putSessionValue("session-language", language);
			context.putDelivery("delivery-language", language);

			jspToInclude = "jsp-copy-to-menu.jsp";
		} 

		return context.includeJSP(jspToInclude);
	} // handleCopyTo()

} // CopyToHandler{}
