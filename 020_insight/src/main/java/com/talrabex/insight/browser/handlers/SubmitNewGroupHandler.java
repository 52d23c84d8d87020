package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.Map;
import java.util.Vector;

/**
*	<p>Creates a new, user-named group in a new server group or user server group
*	based on the groupname and group type submitted.</p>
*/
public class SubmitNewGroupHandler extends BasicHandler implements BrowserInsightConstants
{
	public BrowserInsightApplication application;
	public static final String COMPONENT_CODE = "hSNG";
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/** Standard Constructor. */
	public SubmitNewGroupHandler(GeminiApplication application)
	{
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	public String getDescription()
	{
		return "BrowserInsight Submit New Group Handler";
	}

	/** Overridden to perform a test of the command to see if this handler should process it. */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String commandName)
	{
		// If this is one of our commands...
		if(commandName.equalsIgnoreCase("submit-new-group"))
		{
			// Say so.
			log.debug("Accepting command: " + commandName, 0);

			// Proxy the request to the normal gemini routine, handleRequest(Context).
			return handleRequest(dispatcher, context, commandName);
		}

		return false;
	}

	public boolean handleRequest(Dispatcher dispatcher, Context context, String commandName)
	{
		if (commandName.equalsIgnoreCase("submit-new-group"))
		{
			return handleSubmitNewGroup(dispatcher, context);
		}

		log.debug("handleRequest returned false processing [" + commandName + "]");
		return false;
	}

	/** Proxies info gathered to either the user manager or the trinity proxy. */
	@SuppressWarnings("unchecked")
	protected boolean handleSubmitNewGroup(Dispatcher dispatcher, Context context)
	{
		String resultString = "";
		
		// The trimmed name is used for both the existence check and the creation; a missing
		// groupname throws NullPointerException.
		String groupName = (context.getParameter("groupname")).trim();
		String cid = context.getParameter("cid");
		String language = context.getParameter("language");
		int groupType = BrowserInsightHelper.tryCatchParseInt(context.getParameter("grouptype"));
		
		// Set up the proxy.
		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);
		
		// Set up other stuff.
		Map<String, TrinityCollectionInfo> ublist = (Map<String, TrinityCollectionInfo>)context.getSessionValue("session-collections-available");
		// tci is only read in the server-group branch, where a missing cid entry throws.
		TrinityCollectionInfo tci = ublist.get(cid);
		
		// Set delivery variables that don't change.
		context.putDelivery("delivery-language", language);

		// USER SERVER GROUP
		if (groupType == 1)
		{
			// Open up a connection to user manager.
			InsightUserClient userClient = new InsightUserClient(inf.getInsightUserAddress());
			
	    	if (userClient.isConnectionGood())
	    	{
				// Assemble user manager directory params.
				String userServer = context.getParameter("folder");
				String ckey = context.getParameter("ckey");
				int folderID = BrowserInsightHelper.tryCatchParseInt(context.getParameter("folderid"));

					// Ask the userClient if the group already exists.
					if (userClient.doesImageGroupFileExist(userServer, ckey, groupName, folderID))
					{
						// Set proper error message
						resultString = BrowserInsightHelper.getError("Group " + encodeForJavaScript(groupName) + " already exists.", true);
						// Each early return in this branch closes the connection itself, because
						// nothing after it does.
						userClient.closeConnection();
						
						context.putBooleanDelivery("delivery-successful-submission", false);
						context.putDelivery("delivery-javascript-code", resultString);
						return context.includeJSP("jsp-submit-new-group.jsp");
					}
					
					// Create a new ImageGroupFile because one doesn't exist.
					ImageGroupFile newIGF = new ImageGroupFile(groupName, new Vector(), new Vector());
					
					// Attempt to add the creator information into the IGF.
										
					String user = (String)context.getSessionValue("session-username");
					String pass = (String)context.getSessionValue("session-password");
					// The creator is taken from the session's stored username and password.
					newIGF.setCreator(user, pass);
					
					// Attempt to save the group.
					if (userClient.saveImageGroupFile(userServer, ckey, folderID, newIGF, false) == false)
					{
						// Set proper error message.
						resultString = BrowserInsightHelper.getError("There was an error in saving the group.", true);
						userClient.closeConnection();

						context.putBooleanDelivery("delivery-successful-submission", false);
						context.putDelivery("delivery-javascript-code", resultString);
						return context.includeJSP("jsp-submit-new-group.jsp");						
					}
										
					//
					//	Successfully submitted.
					//
					
	    			// Cleanup the connection to user manager.
	    			userClient.closeConnection();
	    	}
	    	else
	    	{
	    		// Set proper error message.
				resultString = BrowserInsightHelper.getError("Could not connect to User Manager.", true);

				context.putBooleanDelivery("delivery-successful-submission", false);
				context.putDelivery("delivery-javascript-code", resultString);
				return context.includeJSP("jsp-submit-new-group.jsp");
	    	}

		}
		else if (groupType == 2)
		{
			// Server group
			boolean alreadyExists = false;
			
			// Iterate through the collection list to see if it already exists.
			String[] collections = trinityProxy.getCollectionList();
			// The name must differ, ignoring case, from every collection name as well as every
			// group name. A null list counts as empty, and the search stops at the first match.
			for (int i = 0; collections != null && alreadyExists == false && i < collections.length; i++)
			{
				if (groupName.equalsIgnoreCase(collections[i]))
				{
					alreadyExists = true;	
				}
			}
			
			// Iterate through the group list to see if it already exists.
			String[] groups = trinityProxy.getGroupList(tci.getUniqueCollectionID(), tci.getVCID());
			// Only groups in this collection's unique id and VCID are checked.
			for (int i = 0; groups != null && alreadyExists == false && i < groups.length; i++)
			{
				if (groupName.equalsIgnoreCase(groups[i]))
				{
					alreadyExists = true;
				}
			}
			
			// Reject a name that is already taken.
			if (alreadyExists)
			{
				// Set proper error message.
				resultString = BrowserInsightHelper.getError("Group " + encodeForJavaScript(groupName) + " already exists.", true);
				
				context.putBooleanDelivery("delivery-successful-submission", false);
				context.putDelivery("delivery-javascript-code", resultString);
				return context.includeJSP("jsp-submit-new-group.jsp");
			}

			// groupName does not already exist.
			int group = trinityProxy.newGroup(tci.getUniqueCollectionID(), tci.getVCID());
		
			if (group != -1)
			{
				// Set proper error message.
				resultString = BrowserInsightHelper.getError("There was an error in making the group " + group, true);

				context.putBooleanDelivery("delivery-successful-submission", false);
				context.putDelivery("delivery-javascript-code", resultString);
				return context.includeJSP("jsp-submit-new-group.jsp");				
			} else {
				group = trinityProxy.saveAs(tci.getUniqueCollectionID(), groupName, tci.getVCID());
				
				if (group != -1)
				{
					// Set proper error message.
					resultString = BrowserInsightHelper.getError("There was an error in naming the group " + group, true);

					context.putBooleanDelivery("delivery-successful-submission", false);
					context.putDelivery("delivery-javascript-code", resultString);
					return context.includeJSP("jsp-submit-new-group.jsp");								
				} else {
					group = trinityProxy.closeGroup();
					if (group != -1)
					{
						// Set proper error message.
						resultString = BrowserInsightHelper.getError("There was an error in closing the group " + group, true);

						context.putBooleanDelivery("delivery-successful-submission", false);
						context.putDelivery("delivery-javascript-code", resultString);
						return context.includeJSP("jsp-submit-new-group.jsp");											
					}					
				//
				// All operations were successful.
								
				}			
			}
				
		} 

		//
		// Everything has succeeded to this point.
		//
		
		// Notify the user that everything has succeeded.
		context.putBooleanDelivery("delivery-successful-submission", true);
		// This is reached by both successful branches and by any grouptype other than 1 or 2,
		// which creates nothing.
		context.putDelivery("delivery-group-name", groupName);
		return context.includeJSP("jsp-submit-new-group.jsp");
		
	}

	/** Encodes text for use inside a JavaScript string literal. */
	private static String encodeForJavaScript(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c < 128 && (Character.isLetterOrDigit(c) || c == ' '))
			{
				sb.append(c);
			}
			else
			{
				// A char is at most 0xffff, so %04x always yields exactly four hex digits. A
				// character outside the BMP is written as two escaped surrogates.
				sb.append(String.format("\\u%04x", (int)c));
			}
		}
		return sb.toString();
	}
		
}
