/*
 * Serves "delete-image": removes one image from a group through the Trinity proxy and renders a
 * page carrying a success or error message. handleDeleteImage first records in the session which
 * group is open, or recovers it from the session when paging. It then calls removeImage with the
 * parsed group id and the image id. A successful removal also flags the session group as modified.
 * In either case the message, reload flag and language are delivered, and the language is stored
 * in the session.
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

/**
 * BrowserInsight DeleteImageHandler: this class removes the image from the current group 
 * and displays the resulting messages.
 */
public class DeleteImageHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hDel";
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/**
	 * Gemini DeleteImageHandler constructor.
	 */
	public DeleteImageHandler(GeminiApplication app)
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
		return "BrowserInsight Delete Image Handler";
	}

	/**
	 * From BasicHandler.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("delete-image"))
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
		if (command.equalsIgnoreCase("delete-image"))
		{
			return handleDeleteImage(dispatcher, context);
		} // if delete-image requested
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return false;
	} // handleRequest()

	/**
	 * <p>Updates group information removing the image and delivers the resulting error or
	 * success message.
	 */
	protected boolean handleDeleteImage(Dispatcher dispatcher, Context context)
	{
		String errorMessage;

		String cid = context.getParameter("cid");
		String groupName = context.getParameter("groupname");
		String ir = context.getParameter("ir");
		String reload = context.getParameter("reload");
		String paging = context.getParameter("paging");
		String groupType = context.getParameter("grouptype");
		String language = context.getParameter("language");
		String sharedFolderName = context.getParameter("folder");
		String collectionKey = context.getParameter("ckey");
		// Group and folder ids go through the helper rather than Integer.parseInt, so the handling
		// of a missing or non-numeric value is whatever tryCatchParseInt does.
		int groupID = BrowserInsightHelper.tryCatchParseInt(context.getParameter("groupid"));
		int folderID = BrowserInsightHelper.tryCatchParseInt(context.getParameter("folderid"));

		// While paging, the group name comes from the session and the four open-group session
		// values stay untouched. A paging value other than "true", or none at all, replaces all
		// four from the request.
		if (paging != null && paging.equals("true"))
		{
			groupName = (String) context.getSessionValue("session-open-group-name");
		} // if navigating pages
		else
		{		
			context.putSessionValue("session-open-group-name", groupName);
			context.putSessionValue("session-open-group-type", groupType);
			// Stores the parsed folder id boxed as an Integer.
			context.putSessionValue("session-open-folder-id", new Integer(folderID));
			context.putSessionValue("session-open-share-name", sharedFolderName);
		}

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);

		// removeImage returns -1 on success
		int results = trinityProxy.removeImage(groupID, ir);
		if (results == -1)
		{
			errorMessage = BrowserInsightHelper.getSuccessLocaleAware("IMAGE_REMOVE_FROM_GROUP_SUCCESS");
			// Only a successful removal sets this flag; a failed one leaves any earlier value as
			// it was.
			context.putSessionValue("session-group-modified", Boolean.TRUE);
		} // if successfully removed
		else
		{
			errorMessage = BrowserInsightHelper.getErrorLocaleAware("IMAGE_REMOVE_FROM_GROUP_ERROR", 0);
		} // else

		context.putDelivery("delivery-reload", reload);
		// Despite the variable's name, this holds either the success text or the error text,
		// delivered under the JavaScript code key.
		context.putDelivery("delivery-javascript-code", errorMessage);
		context.putDelivery("delivery-language", language);
		// The language goes both into this request's deliveries and into the session for later
		// requests.
		context.putSessionValue("session-language", language);

		return context.includeJSP("jsp-delete-image.jsp");
	} // handleDeleteImage()

} // DeleteImageHandler{}
