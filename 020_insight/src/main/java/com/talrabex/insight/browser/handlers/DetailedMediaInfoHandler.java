/*
 * Serves the detailed-media-info command. It reads the image ID, resolution and collection ID from
 * the request and asks the Trinity proxy for that collection for the image's full media data. It
 * then puts that data, the image workspace format, the long-string field names and the language
 * into the delivery, and jsp-detailed-media-info.jsp renders them.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.ArrayList;

public class DetailedMediaInfoHandler extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hDMI";

	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	public DetailedMediaInfoHandler(GeminiApplication application)
	{
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	@Override
	public String getDescription()
	{
		return "BrowserInsight Detailed Media Info Handler";
	}

	@Override
	public boolean acceptRequest(Dispatcher disp, Context cntx, String cmd)
	{
		// Matching ignores case, so "DETAILED-MEDIA-INFO" is accepted too; any other command
		// returns false with no side effects.
		if (cmd.equalsIgnoreCase("detailed-media-info"))
		{
			log.debug("Accepting command: " + cmd, 0);
			return handleRequest(disp, cntx, cmd);
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean handleRequest(Dispatcher disp, Context cntx, String cmd)
	{
		// The command is checked again here because this public method can be called directly, not
		// only through acceptRequest.
		if (cmd.equalsIgnoreCase("detailed-media-info"))
		{
			return handleDetailedMediaInfo(disp, cntx);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + cmd + "]");
			return false;
		}
	}

	protected boolean handleDetailedMediaInfo(Dispatcher disp, Context cntx)
	{
		String format = cntx.getParameter("iwformat");
		String resolution = cntx.getParameter("resolution");
		String cid = cntx.getParameter("cid");
		String imageID = cntx.getParameter("ir");
		String longStringFields = cntx.getParameter("longstrings");
		String language = cntx.getParameter("language");

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(cntx, cid);
		// The resolution text is parsed with -1 as the fallback, so a missing or non-numeric
		// resolution reaches getFullMediaData as -1.
		String[] info = trinityProxy.getFullMediaData(imageID, BrowserInsightHelper.tryCatchParseInt(resolution,-1));

		// Starts as an empty list, so the delivery always holds a list; when longstrings is given,
		// e.g. "notes,description", the list is replaced by its comma-split tokens, here two.
		ArrayList longStrFields = new ArrayList();
		if(longStringFields != null)
			longStrFields = (ArrayList)BrowserInsightHelper.constructTokenizedCollection(longStringFields, ",");


		cntx.putDelivery("delivery-object-full-info", info);
		cntx.putDelivery("delivery-image-workspace-format", format);
		cntx.putDelivery("delivery-long-strings", longStrFields);
		cntx.putDelivery("delivery-language", language);
		// The handler's result is whatever includeJSP returns.
		return cntx.includeJSP("jsp-detailed-media-info.jsp");
	}


}
