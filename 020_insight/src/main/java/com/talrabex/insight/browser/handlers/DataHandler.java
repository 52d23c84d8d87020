/*
 * Serves the "data" command by copying request parameters into deliveries for the data JSP, with
 * no backend call. handleData reads the image, object and collection ids, the format, the
 * long-string list, the resolution, the tab and the language. It URL-encodes the long-string list,
 * forces the tab value to "0" or "1" and defaults resolution to "-1". The include result is
 * returned up through handleRequest and acceptRequest.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * BrowserInsight Data Handler: Prepare and render tabbed metadata and detailed information.
 */
public class DataHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hDat";
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/**
	 * Gemini Data Handler constructor.
	 */
	public DataHandler(GeminiApplication app)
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
		return "BrowserInsight Data Handler";
	}

	/**
	 * From BasicHandler.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("data"))
		{
			log.debug("Accepting command: " + command, 0);
			return handleRequest(dispatcher, context, command);
		}
		return false;
	} // acceptRequest()

	/**
	 * From BasicHandler.
	 */
	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("data"))
		{
			return handleData(dispatcher, context);
		} // if data requested
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return false;
	} // handleRequest()

	/**
	 * Initializes data retrieval process for the specified image id and collection id.
	 */
	protected boolean handleData(Dispatcher dispatcher, Context context)
	{
		String ir = context.getParameter("ir");
		String id = context.getParameter("id");
		String cid = context.getParameter("cid");
		String iwFormat = context.getParameter("iwformat");
		String longStrings = context.getParameter("longstrings");
		// With no resolution parameter the delivered value is the string "-1"; dataview likewise
		// defaults to "0".
		String resolution = context.getParameter("resolution", "-1");
		String dataView = context.getParameter("dataview", "0");
		String language = context.getParameter("language");

		try
		{
			// Encoding lets the list travel as a single URL query value: "Title,Notes" becomes
			// "Title%2CNotes", and spaces become "+".
			longStrings = URLEncoder.encode(longStrings, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}

		// Only "1" survives; any other value, such as "2" or "x", becomes "0", so the JSP always
		// sees one of two tabs.
		if (!dataView.equals("1"))
		{
			dataView = "0";
		}

		// Deliveries are set even when a parameter was absent, so the JSP can receive null for ir,
		// id, cid, iwformat or language.
		context.putDelivery("delivery-image-id", ir);
		context.putDelivery("delivery-object-id", id);
		context.putDelivery("delivery-collection-id", cid);
		context.putDelivery("delivery-image-workspace-format", iwFormat);
		context.putDelivery("delivery-long-strings", longStrings);
		context.putDelivery("delivery-resolution", resolution);
		// The normalized dataview value, not the raw parameter, is what the JSP receives as the
		// active tab.
		context.putDelivery("delivery-active-tab", dataView);
		context.putDelivery("delivery-language", language);

		return context.includeJSP("jsp-data.jsp");
	} // handleData()

} // DataHandler{}
