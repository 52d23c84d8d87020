/*
 * Serves "data-view-tabs" by copying request parameters into deliveries and including the tabs
 * JSP, with no backend call. The collection id and image id are delivered only when present. The
 * format, object id, long strings, resolution, active tab and language are delivered as-is, null
 * included. Unlike DataHandler, it neither encodes the long-string list nor restricts the tab
 * value.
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

/**
 * BrowserInsight Data View Tabs Handler: Prepare and render the metadata and detailed information
 * tabbed pane.
 */
public class DataViewTabsHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hDvt";	
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/**
	 * Gemini DataViewTabsHandler constructor.
	 */
	public DataViewTabsHandler(GeminiApplication app)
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
		return "BrowserInsight Data View Tabs Handler";
	}

	/**
	 * From BasicHandler.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("data-view-tabs"))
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
		if (command.equalsIgnoreCase("data-view-tabs"))
		{
			return handleDataViewTabs(dispatcher, context);
		} // if data-view-tabs requested
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return false;
	} // handleRequest()

	/*
	 * <p>Delivers the request parameters and renders the data view tabs.
	 */
	protected boolean handleDataViewTabs(Dispatcher dispatcher, Context context)
	{	
		String cid = context.getParameter("cid");
		String iwFormat = context.getParameter("iwformat");
		String id = context.getParameter("id");
		String longStrings = context.getParameter("longstrings");
		String ir = context.getParameter("ir");
		String resolution = context.getParameter("resolution");
		// The active tab passes through unchecked, so values other than "0" or "1" reach the JSP.
		String activeTab = context.getParameter("activetab");
		String language = context.getParameter("language");

		// Skipped when the parameter is missing, so no null delivery is stored under this key; the
		// image id below is handled the same way.
		if (cid != null)
		{
			context.putDelivery("delivery-collection-id", cid);
		}
		context.putDelivery("delivery-image-workspace-format", iwFormat);
		context.putDelivery("delivery-object-id", id);
		context.putDelivery("delivery-long-strings", longStrings);
		if (ir != null)
		{
			context.putDelivery("delivery-image-id", ir);
		}
		context.putDelivery("delivery-resolution", resolution);
		context.putDelivery("delivery-active-tab", activeTab);
		context.putDelivery("delivery-language", language);

		// Returns whatever the include reports, and acceptRequest passes that back to the
		// dispatcher.
		return context.includeJSP("jsp-data-view-tabs.jsp");		
	} // handleDataViewTabs()

} // DataViewTabsHandler{}
