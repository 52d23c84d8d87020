/*
 * Serves "detailed-info" by fetching an object's full information and the collection's field list
 * from the Trinity proxy, then rendering the detailed info page. The collection's unique id comes
 * from the session map of available collections, which must already hold the requested cid. The
 * long-string list delivered to the JSP combines the tokens of the comma-delimited "longstrings"
 * parameter with the display names of every field the collection marks as a long string.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.ArrayList;
import java.util.Map;

/**
 * BrowserInsight Detailed Info Handler: Render the detailed information tab.
 */
public class DetailedInfoHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hDeI";	
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/**
	 * Gemini DetailedInfoHandler constructor.
	 */
	public DetailedInfoHandler(GeminiApplication app)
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
		return "BrowserInsight Detailed Info Handler";
	}

	/**
	 * From BasicHandler.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("detailed-info"))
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
		if (command.equalsIgnoreCase("detailed-info"))
		{
			return handleDetailedInfo(dispatcher, context);
		} // if detailed-info requested
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return false;
	} // handleRequest()

	/*
	 * <p>Retrieves the full information for the object and delivers it with the
	 * list of long string fields to the detailed info page.
	 */
	protected boolean handleDetailedInfo(Dispatcher dispatcher, Context context)
	{	
		String iwFormat = context.getParameter("iwformat");
		String cid = context.getParameter("cid");
		String id = context.getParameter("id");
		String longStrings = context.getParameter("longstrings");
		String language = context.getParameter("language");

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);
		TrinityCollectionInfo trinityCollectionInfo = (TrinityCollectionInfo)
			((Map) context.getSessionValue("session-collections-available")).get(cid);	

		// The object id is parsed as a long by the helper before the lookup.
		String[] objectFullInformation =
			trinityProxy.getFullInformation(BrowserInsightHelper.tryCatchParseLong(id));
		Field[] fieldList =
			trinityProxy.getFieldList(trinityCollectionInfo.getUniqueCollectionID());

		// The returned collection is cast to ArrayList so that field names can be appended to it
		// below.
		ArrayList longStringsList =
			(ArrayList) BrowserInsightHelper.constructTokenizedCollection(longStrings, ",");

		// Names are appended without checking for repeats, so a display name already among the
		// parameter's tokens ends up in the list twice.
		for (int i = 0; i < fieldList.length; i++)
		{
			if (fieldList[i].stringType == Field.LONG_STRING)
			{
				longStringsList.add(fieldList[i].fieldDisplayName);
			}
		} // for fieldList

		// The full information array is delivered as returned, and the merged list, not the raw
		// parameter, is delivered as the long strings.
		context.putDelivery("delivery-object-full-info", objectFullInformation);
		context.putDelivery("delivery-image-workspace-format", iwFormat);
		context.putDelivery("delivery-long-strings", longStringsList);
		context.putDelivery("delivery-language", language);

		return context.includeJSP("jsp-detailed-info.jsp");
	} // handleDetailedInfo()

} // DetailedInfoHandler{}
