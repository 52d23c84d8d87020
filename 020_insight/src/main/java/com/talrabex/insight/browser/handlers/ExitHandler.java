/*
 * Serves the exit command. It gets the Trinity proxy for the collection named by cid and, if a
 * group is open, closes it. It renders jsp-exit.jsp with the language and, when the close fails, a
 * localized error script.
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

public class ExitHandler extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hExt";

	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	public ExitHandler(GeminiApplication application)
	{
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	@Override
	public String getDescription()
	{
		return "BrowserInsight Exit Handler";
	}

	@Override
	public boolean acceptRequest(Dispatcher disp, Context cntx, String cmd)
	{
		// Case is ignored when matching; any other command is declined and handleRequest is not
		// reached.
		if (cmd.equalsIgnoreCase("exit"))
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
		if (cmd.equalsIgnoreCase("exit"))
		{
			return handleExit(disp, cntx);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + cmd + "]");
			return false;
		}
	}

	protected boolean handleExit(Dispatcher disp, Context cntx)
	{
		String cid = cntx.getParameter("cid");
		String language = cntx.getParameter("language");

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(cntx, cid);
		// The language is delivered before the close attempt, so the exit page gets it whether or
		// not a group was open.
		cntx.putDelivery("delivery-language", language);

		// A group is closed only when the proxy reports one is open; otherwise the page renders
		// without any script.
		if(trinityProxy.isOpen())
		{
			int errorcode = trinityProxy.closeGroup();
			// closeGroup returns -1 on success; any other code delivers the GROUP_CLOSE_ERROR
			// message, fetched with argument 1, as JavaScript for the page to run.
			if (errorcode != -1 )
				cntx.putDelivery("delivery-javascript-code", BrowserInsightHelper.getErrorLocaleAware("GROUP_CLOSE_ERROR", 1));
		}

		return cntx.includeJSP("jsp-exit.jsp");
	}
}
