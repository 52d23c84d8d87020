/*
 * Serves the group-list command. It finds the collection named by cid in the session's available
 * collections and has the helper build that collection's group information through its Trinity
 * proxy. The result is stored in the session under session-groups, and jsp-group-list.jsp is
 * rendered with the collection ID and language.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.Map;

public class GroupListHandler extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hGLs";

	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	public GroupListHandler(GeminiApplication application)
	{
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	@Override
	public String getDescription()
	{
		return "BrowserInsight Group List Handler";
	}

	@Override
	public boolean acceptRequest(Dispatcher disp, Context cntx, String cmd)
	{
		if (cmd.equalsIgnoreCase("group-list"))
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
		if (cmd.equalsIgnoreCase("group-list"))
		{
			return handleGroupList(disp, cntx);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + cmd + "]");
			return false;
		}
	}

	protected boolean handleGroupList(Dispatcher disp, Context cntx)
	{
		String cid = cntx.getParameter("cid");
		String language = cntx.getParameter("language");

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(cntx, cid);
		Map cntxSessionCollections = (Map)cntx.getSessionValue("session-collections-available");
		// cid must be a key of the session's available-collections map, and that map must already
		// be in the session.
		TrinityCollectionInfo info = (TrinityCollectionInfo)cntxSessionCollections.get(cid);

		// The groups array is kept in the session rather than only delivered, so later requests in
		// the same session can read it; each call replaces the previous array.
		Object[] groups = BrowserInsightHelper.createSessionGroupsInformation(trinityProxy, info);

		cntx.putSessionValue("session-groups", groups);
		// The language is stored in the session as well as delivered to this page.
		cntx.putSessionValue("session-language", language);
		cntx.putDelivery("delivery-collection-id", cid);
		cntx.putDelivery("delivery-language", language);
		return cntx.includeJSP("jsp-group-list.jsp");
	}
}
