/*
 * Serves the search-by-pickable command by listing the distinct values of one field in a
 * collection. It first checks that the requested collection id is in the session's authorized set
 * and that fieldid parses as a number. It then asks the collection's backend proxy for the unique
 * values, optionally narrowed by group and starting letter, and passes them with the field name
 * and language to a JSP. If either check fails, it renders an empty page instead. The edit flag
 * sent to the backend depends on session state about the currently open group.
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
import java.util.Set;

public class SearchByPickableHandler extends BasicHandler implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hSbP";
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;	

	public SearchByPickableHandler(GeminiApplication application)
	{
		this.application = (BrowserInsightApplication)application;
		this.log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

    public String getDescription()
    {
        return "BrowserInsight Search By Pickable Handler";
    }

    /**
     * Only the "search-by-pickable" command, matched case-insensitively, is handled here; any
     * other command returns false so the dispatcher can offer it to another handler.
     */
    public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
    {
		if (command.equalsIgnoreCase("search-by-pickable"))
		{
			log.debug("Accepting command: " + command, 0);
			return handleRequest(dispatcher, context, command);
		}
		else
		{
			return false;
		}
    }

    public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
    {
		// The command is checked again because handleRequest is public and can be reached without
		// going through acceptRequest.
		if (command.equalsIgnoreCase("search-by-pickable"))
		{
			return handleSearchByPickable(dispatcher, context);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
			return false;
		}
    }
    
    protected boolean handleSearchByPickable(Dispatcher dispatcher, Context context)
    {
        String cid = context.getParameter("cid");
        String field = context.getParameter("field");
        String groupID = context.getParameter("groupid");
        String letter = context.getParameter("letter");
		String lang = context.getParameter("language");

        String openGroupName = (String)context.getSessionValue("session-open-group-name");
        String openGroupType = (String)context.getSessionValue("session-open-group-type");

        // Only collections authorized for this session may be searched.
        Set collectionsAuthorized = (Set)context.getSessionValue("session-collections-authorized");
        if (cid == null || collectionsAuthorized == null || !collectionsAuthorized.contains(cid))
        {
            return context.includeJSP("html-nothing.jsp");
        }

        // Get the collection object.
        Map collections = (Map)context.getSessionValue("session-collections-available");
        // The collection info is used below only to compare against the session's open group name.
        TrinityCollectionInfo tci = (TrinityCollectionInfo)collections.get(cid);

        // Get the field id
        int fieldID;
        try
        {
            // A missing or non-numeric fieldid makes parseInt throw, so a request with fieldid=abc
            // falls into the catch and gets the empty page.
            fieldID = Integer.parseInt(context.getParameter("fieldid"));
        }
        catch(Exception e)
        {
        	// OK - this will cause us to jump out and return the empty page.
            return context.includeJSP("html-nothing.jsp");
        }

		// Make the trinity connection
		BrowserInsightTrinityProxy server = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);

		int groupIDInt = BrowserInsightHelper.tryCatchParseInt(groupID);		
		int cidInt = BrowserInsightHelper.tryCatchParseInt(cid);
		boolean openForEdit = false;
		// openForEdit becomes true only when the open group's name equals the collection's initial
		// open group and its type parses to 3; for example, type "2" leaves it false.
		if(openGroupName != null)
		{
			if(openGroupName.equals(tci.getInitialGroupOpen()))
			{
				int openGroupTypeInt = BrowserInsightHelper.tryCatchParseInt(openGroupType);
				if(openGroupTypeInt == 3)
				{
					openForEdit = true;
				}
			}
		}

		// Request the values from trinity
		String[] vals = server.getUniqueList(cidInt, fieldID, groupIDInt, letter, openForEdit);

        // The language parameter is passed through unchanged, even when null, so the rendered page
        // keeps the caller's language selection.
        context.putDelivery("delivery-field", field);
        context.putDelivery("delivery-list", vals);
        context.putDelivery("delivery-language", lang);
                                             
        return context.includeJSP("jsp-search-by-pickable.jsp");
    }
    
}
