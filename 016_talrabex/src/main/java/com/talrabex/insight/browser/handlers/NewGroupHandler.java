package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.Map;

/**
 * Handles the "new-group" command by showing jsp-new-group.jsp. The collection name is exposed
 * only to users allowed to save groups.
 */
public class NewGroupHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hNGr";

	public BrowserInsightApplication application;
	public ComponentLog log;		// handy reference to the application's log;
	public BrowserInsightInfrastructure inf;

	/***************************************************************************
	* Instantiate the NewGroupHandler based on a reference to the
	* <code>GeminiApplication</code>.  Keep references to commonly accessed
	* objects for convenience.
	* 
	* @param application a reference to the running
	*    <code>BrowserInsightApplication</code>.
	***************************************************************************/
	//==============================

	public NewGroupHandler(GeminiApplication application)
	{
		//Connect to the gemini application object
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	/***************************************************************************
	* Returns the description for this <code>Handler</code>.
	* 
	* @return String for the description for this <code>Handler</code>.
	***************************************************************************/
	//==============================

	public String getDescription()
	{
		return ("BrowserInsight New Group Handler");
	}

	/***************************************************************************
	* Determines whether or not to accept the
	* request.
	***************************************************************************/
	//==============================

	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// Case-insensitive; this must match the check in handleRequest, which it forwards to.
		if (command.equalsIgnoreCase("new-group"))
		{
			log.debug("Accepting command: " + command, 0);

			return (handleRequest(dispatcher, context, command));
		}
		else
		{
			return (false);
		}
	}

	//==============================

	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("new-group"))
		{
			return (handleNewGroup(dispatcher, context));
		}
		else
		{
			// Returning false reports that this handler did not take the command.
			log.debug("handleRequest returned false processing [" + command + "]");

			return (false);
		}
	}

	//==============================

	protected boolean handleNewGroup(Dispatcher dispatcher, Context context)
	{
		//Parse client parameters
		String collectionID	= context.getParameter("cid");
		String language		= context.getParameter("language");

		// Expects the session to hold the collections map with cid as a key. The privilege flags
		// are read from that entry.
		Map availableCollections		= (Map)context.getSessionValue("session-collections-available");
		TrinityCollectionInfo collInfo	= (TrinityCollectionInfo)availableCollections.get(collectionID);

		// Both privilege flags are logged at debug level, but only the save flag changes what is
		// delivered.
		log.debug("save priv:  " + collInfo.saveDBGroupsPriv);
		log.debug("delete priv:  " + collInfo.deleteDBGroupsPriv);

		//Package some data for the catch-all JSP
		context.putDelivery("delivery-language", language);
		// Without the save privilege no collection name is delivered, so the JSP must cope with
		// that value being absent.
		if (collInfo.saveDBGroupsPriv)
		{
			context.putDelivery("delivery-collection-name", collInfo.getCollectionName());
		}

		//Call into the "greatest common denominator" JSP
		return (context.includeJSP("jsp-new-group.jsp"));
	}
}
