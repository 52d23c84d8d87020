package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* 	<p>Copies image id pairs to a pre-existing user or server group.</p>
*/
public class SubmitCopyToHandler extends BasicHandler implements BrowserInsightConstants
{
	public BrowserInsightApplication application;
	public static final String COMPONENT_CODE = "hSCp";
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/** Standard Constructor. */
	public SubmitCopyToHandler(GeminiApplication application)
	{
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	public String getDescription()
	{
		return "BrowserInsight Copy To Handler";
	}

	/** Overridden to perform a test of the command to see if this handler should process it. */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String commandName)
	{
		// If this is one of our commands...
		if(commandName.equalsIgnoreCase("submit-copy-to"))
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
		if (commandName.equalsIgnoreCase("submit-copy-to"))
		{
			return handleSubmitCopyTo(dispatcher, context);
		}

		log.debug("handleRequest returned false processing [" + commandName + "]");
		return false;
	}
	
	/**
	*	For a user group (grouptype 1), gets the IGF from the user manager, adds the image
	*	id pairs it doesn't already contain and saves it back.
	*	For any other group type, sends the image irs to the network backend
	*	for insertion into the server group.
	*/
	protected boolean handleSubmitCopyTo(Dispatcher dispatcher, Context context)
	{
		String resultString;
		
		// Figure out if we're adding images to a server group or user group.
		int groupType = BrowserInsightHelper.tryCatchParseInt(context.getParameter("grouptype"));
				
		// Only a grouptype of exactly 1 takes the user-manager path; every other value is treated
		// as a server group.
		if (groupType != 1)
		{
			resultString = copyToServerGroup(dispatcher, context);	
		}
		else
		{
			resultString = copyToUserServerGroup(dispatcher, context);
		}
			
		// The JSP receives the result as JavaScript code, so both copy paths must return a
		// locale-aware or error script string.
		context.putDelivery("delivery-javascript-code", resultString);
		context.putDelivery("delivery-language", context.getParameter("language"));
		
		return context.includeJSP("jsp-submit-copy-to.jsp");				
	}
		
	/** Copies image ids to server group.  Returns a javascript string to send to the jsp code. */
	@SuppressWarnings("unchecked")
	protected String copyToServerGroup(Dispatcher dispatcher, Context context)
	{
		String resultString = "";		
		String cid = context.getParameter("cid");
		
		// Set up the proxy.
		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid); 
		
		// Set up other stuff.
		Map<String, TrinityCollectionInfo> ublist = (Map<String, TrinityCollectionInfo>)context.getSessionValue("session-collections-available");
		// The session must already hold the collections map with an entry for cid; a missing map
		// throws here, and a missing entry throws at the first use of tci.
		TrinityCollectionInfo tci = ublist.get(cid);
		String groupName = context.getParameter("groupname");
		String language = context.getParameter("language");
		String idString = context.getParameter("ir");
		String[] irs = parseIDList(idString);		

		// The server group is found by name within this collection's unique id and VCID.
		int groupID = trinityProxy.getGroupID(tci.getUniqueCollectionID(), groupName, tci.getVCID());
		
		boolean success = true;
		
		// For each irid, send it off to be placed in that group.
		int fails = 0;
		
		// A failed add does not stop the loop, so with three irs and one failure the other two are
		// still added but the already-contained message is returned.
		for (int i = 0; i < irs.length; i++)
		{
			boolean addVal = trinityProxy.addImage(groupID, irs[i]);
			if (addVal == false) {fails++;}
		}
			
		// Any failed addition counts as the image already being in the group.
		if (fails != 0) {success = false;}		
		
		// Prepare the result string for return.
		if (success == true) {resultString = BrowserInsightHelper.getSuccessLocaleAware("GROUP_IMAGE_ADDED_SUCCESS", true);} 
		else {resultString = BrowserInsightHelper.getErrorLocaleAware("GROUP_IMAGE_ALREADY_CONTAINED", 1, true);}
		
		return resultString;
	}
		
	/** Copies image ids to user server group use user manager.  Returns a javascript string to send to the jsp code. */
	protected String copyToUserServerGroup(Dispatcher dispatcher, Context context)
	{		
		String resultString = "";		
		String cid = context.getParameter("cid");
		
		// Set up the proxy.
		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);
		
		// Set up other stuff.
		@SuppressWarnings("unchecked")
		Map<String, TrinityCollectionInfo> ublist = (Map<String, TrinityCollectionInfo>)context.getSessionValue("session-collections-available");
		TrinityCollectionInfo tci = ublist.get(cid);
		String groupName = context.getParameter("groupname");
		String language = context.getParameter("language");
		String idString = context.getParameter("ir");
		// The ids and irs are paired by position, so the id list must have at least as many
		// entries as the ir list.
		String[] irs = parseIDList(idString);
		
		idString = context.getParameter("id");
		String[] ids = parseIDList(idString); 

		// Duplicate images warning flag.
		boolean hasDups = false;
		
		// Connect to the user manager.
		InsightUserClient userClient = new InsightUserClient(inf.getInsightUserAddress());
		
        if(userClient.isConnectionGood())
        {			
			String userserver = context.getParameter("folder");
			String ckey = context.getParameter("ckey");
			int folderID = BrowserInsightHelper.tryCatchParseInt(context.getParameter("folderid"));
			
			ImageGroupFile imgFile = userClient.getImageGroupFile(userserver, ckey, folderID, groupName);
			
			// For each id/irid pair, add it to the group unless it's already there.
			for (int i=0; i<irs.length; i++)
			{
				// Long.parseLong throws NumberFormatException for a non-numeric id or ir.
				ImageInGroup img = new ImageInGroup(Long.parseLong(ids[i]), Long.parseLong(irs[i]), false, tci, null);

				Vector imgList = imgFile.getImagesInGroup();
				boolean isDup = false;

				for (Iterator imgIter = imgList.iterator(); imgIter.hasNext(); /*Nothing*/) 
				{
					if (img.equals(imgIter.next()))
					{
						isDup = true;
						break;
					}
				}
				
				// A duplicate is skipped but the rest of the batch is still added, and one
				// duplicate turns the whole reply into the already-contained message.
				if (isDup) 
				{
					hasDups = true;
					continue;
				}
				else
				{
					imgList.addElement(img);
				}
				
			}
			
			// The file is saved even when every pair was a duplicate.
			if (userClient.saveImageGroupFile(userserver, ckey, folderID, imgFile, false) == true)
			{
				if (hasDups) 
				{
					// There's duplicates in this batch of images.
					// Tell user.
					resultString = BrowserInsightHelper.getErrorLocaleAware("GROUP_IMAGE_ALREADY_CONTAINED", 1, true);
				}
				else 
				{
					// All the image id pairs were added.
					// Tell user.
					resultString = BrowserInsightHelper.getSuccessLocaleAware("GROUP_IMAGE_ADDED_SUCCESS", true);
				}
			} 
			else 
			{
				// Tell user that resaving the file failed.
				resultString = BrowserInsightHelper.getError("Image Group File save failed.");
				log.debug("Image Group File save failed.");
			}
		} 
		else 
		{
			// Tell the user that the client had bad connection.
			resultString = BrowserInsightHelper.getError("Bad connection to User Manager.");
			log.debug("Bad connection to User Manager.");
		}

		// Close the userClient
		userClient.closeConnection();
		
		// Send back the javascript result string.
		return resultString;
	}
	
	/**
	*	Splits a "list:"-prefixed, comma separated id string into its ids.
	*	Any other string is returned as the only element.
	*/
	protected String[] parseIDList(String idString)
	{
		// The prefix match is case-sensitive, and a null idString throws NullPointerException.
		if (!idString.startsWith("list:"))
		{
			return new String[] { idString };
		}
		
		ArrayList<String> out = new ArrayList<String>();
						
		// StringTokenizer drops empty tokens, so "list:5,,7" gives {"5","7"} and "list:" gives an
		// empty array.
		idString = idString.substring("list:".length(), idString.length());
		
		// Parse the comma separated list.
		StringTokenizer st = new StringTokenizer(idString, ",");
						
		while (st.hasMoreTokens())
		{
			String tmp = st.nextToken();
			out.add(tmp);
		}
		
		return out.toArray(new String[0]);
	}
}
