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
 * This handler handles the requests to start the group workspace frames.
 */
public class GroupWorkspaceHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	/**
	 * Log component code passed to getLog, so this handler's messages carry "hGwS".
	 */
	public static final String COMPONENT_CODE = "hGwS";

	// Instance variables.
	public BrowserInsightApplication application = null;
	public ComponentLog log = null;
	public BrowserInsightInfrastructure inf = null;

	public GroupWorkspaceHandler(GeminiApplication app)
	{
		// The application must be a BrowserInsightApplication; any other GeminiApplication throws
		// ClassCastException here.
		application = (BrowserInsightApplication)app;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	/**
	 * Returns the description of this Handler. For display in about
	 * diagnostics pages.
	 * @return description  The description of this handler.
	 */
	public String getDescription()
	{
		return "BrowserInsight Group Workspace Start-up Handler";
	}

	/**
	 *  This method should return TRUE if your Handler is prepared
	 *  to execute the specific command.
	 */
	public boolean acceptRequest(Dispatcher dispatcher,
								 Context context,
								 String command)
	{
		// We decide whether or not to accept the request by this string.
		if (command.startsWith("group-workspace-"))
		{
			// The prefix test is case-sensitive, but handleRequest compares ignoring case. Any
			// "group-workspace-" command is accepted here, and one with an unknown suffix still
			// returns false.
			log.debug("Accepting command: " + command);
			return handleRequest(dispatcher, context, command);
		}

		// Commands without the prefix are declined without logging.
		return false;
	}

	/**
	 *  Routes the request to the matching handler method.
	 */
	public boolean handleRequest(Dispatcher dispatcher,
								 Context context,
								 String command)
	{
		if (command.equalsIgnoreCase("group-workspace-left"))
			return handleGroupWorkspaceLeft(dispatcher, context);


		if (command.equalsIgnoreCase("group-workspace-right"))
			return handleGroupWorkspaceRight(dispatcher, context);

		if (command.equalsIgnoreCase("group-workspace-top"))
			return handleGroupWorkspaceTop(dispatcher, context);

		if (command.equalsIgnoreCase("group-workspace-bottom"))
			return handleGroupWorkspaceBottom(dispatcher, context);

		if (command.equalsIgnoreCase("group-workspace-print-gw"))
			return handleGroupWindowPrint(dispatcher, context);

		// Reached from acceptRequest only when the "group-workspace-" prefix matched but no known
		// suffix did.
		log.debug("handleRequest returned false processing [" + command + "]");


		return false;
	} /* handleRequest() */

	/**
	 *  Displays the left frame of the group workspace window.
	 */
	protected boolean handleGroupWorkspaceLeft(Dispatcher dispatcher, Context context)
	{
		// Parameters go to the delivery as they are, without checks or defaults.
		String img = context.getParameter("img");
		String imgns = context.getParameter("imgns");
		String language = context.getParameter("language");

		context.putDelivery("delivery-loading-image", img);
		// Only the left frame receives the separate Netscape loading image.
		context.putDelivery("delivery-loading-image-netscape", imgns);
		context.putDelivery("delivery-language", language);
		return context.includeJSP("jsp-group-workspace-left.jsp");
	} /* handleGroupWorkspaceLeft() */

	/**
	 *  Displays the bottom frame of the group workspace window.
	 */
	protected boolean handleGroupWorkspaceBottom(Dispatcher dispatcher, Context context)
	{
		String img = context.getParameter("img");
		String language = context.getParameter("language");

		context.putDelivery("delivery-loading-image", img);
		context.putDelivery("delivery-language", language);

		return context.includeJSP("jsp-group-workspace-bottom.jsp");
	} /* handleGroupWorkspaceBottom() */

	/**
	 *  Displays the right frame of the group workspace window.
	 */
	protected boolean handleGroupWorkspaceRight(Dispatcher dispatcher, Context context)
	{
		String img = context.getParameter("img");
		String language = context.getParameter("language");

		context.putDelivery("delivery-loading-image", img);
		context.putDelivery("delivery-language", language);

		return context.includeJSP("jsp-group-workspace-right.jsp");
	} /* handleGroupWorkspaceRight() */

	/**
	 *  Displays the top frame of the group workspace window.
	 */
	protected boolean handleGroupWorkspaceTop(Dispatcher dispatcher, Context context)
	{
		String img = context.getParameter("img");
		String language = context.getParameter("language");

		context.putDelivery("delivery-loading-image", img);
		context.putDelivery("delivery-language", language);

		return context.includeJSP("jsp-group-workspace-top.jsp");
	} /* handleGroupWorkspaceTop() */

	/**
	 * Setup printable group workspace window
	 */
	protected boolean handleGroupWindowPrint(Dispatcher dispatcher, Context context)
	{
		// A missing cid falls back to "-1". Unless the session map holds that key, the collection
		// info passed below is null.
		String collectionID = context.getParameter("cid", "-1");
		String language = context.getParameter("language");

		// The session map must already be present; if it is null, the get below throws
		// NullPointerException.
		Map availableCollections =
				(Map)context.getSessionValue("session-collections-available");

		context.putDelivery("delivery-collection-configuration",
							BrowserInsightHelper.getCollectionConfiguration(collectionID,
							(TrinityCollectionInfo)availableCollections.get(collectionID)));
		context.putDelivery("delivery-language", language);

		return context.includeJSP("jsp-group-window-print.jsp");
	} /* handleGroupWindowPrint() */

} /* GroupWorkspaceHandler */
