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
 *  This is the 'New Group' Handler. This class will show the NewGroup dialog in a
 *  JSP Page.
 */
public class NewGroupHandler
    extends BasicHandler
    implements BrowserInsightConstants
{
    // Member variables

    public static final String COMPONENT_CODE = "hNGr";

    public BrowserInsightApplication application;
    public BrowserInsightInfrastructure inf;
    public ComponentLog log;

    /**
     * Initializes the NewGroupHandler using a reference to the current application.
     */
    public NewGroupHandler(GeminiApplication appArg)
    {
        // The cast assumes the handler is only built with a BrowserInsightApplication; any other
        // type fails at construction.
        application = (BrowserInsightApplication) appArg;
        log = appArg.getLog(COMPONENT_CODE);
        inf = (BrowserInsightInfrastructure) appArg.getInfrastructure();
    }

    /**
     * Get the description of this Handler, as required by the Handler class from
     * the TechEmpower framework.
     */
    public String getDescription()
    {
        return "BrowserInsight New Group Handler";
    }

    /**
     * Returns true if this Handler accepts the command and also handles the request in the same method call.
     */
    public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
    {
        // Commands match case-insensitively, so "New-Group" is accepted too.
        if (command.equalsIgnoreCase("new-group"))
        {
            log.debug("Accepting command: " + command, 0);
            return handleRequest(dispatcher, context, command);
        }
        return false;
    }

    /**
     * Handle the page request.
     */
    public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
    {
        boolean success = false;

        // The command is checked again so a direct call with any other command returns false
        // without rendering.
        if (command.equalsIgnoreCase("new-group"))
        {
            success = handleNewGroup(dispatcher, context);
        }
        else
        {
            log.debug("handleRequest returned false processing [" + command + "]");
        }
        return success;
    }

    /**
     * This method handles putting together the information. Then sending it to a JSP for
     * display.<BR><BR>
     */
    protected boolean handleNewGroup(Dispatcher dispatcher, Context context)
    {
		String cid = context.getParameter("cid");
		String language = context.getParameter("language");

		// The session map must hold an entry for cid; a missing map throws here, and an unknown
		// cid throws at the first privilege read.
		TrinityCollectionInfo triCollInfo =
			(TrinityCollectionInfo) ((Map) context.getSessionValue("session-collections-available")).get(cid);

		// Both privilege flags are logged, but only the save privilege changes what is delivered.
		log.debug("save priv:  " + triCollInfo.saveDBGroupsPriv);
		log.debug("delete priv:  " + triCollInfo.deleteDBGroupsPriv);

        context.putDelivery("delivery-language", language);

        // Without the save privilege no collection name is delivered, so the JSP must cope with
        // that key being absent.
        if (triCollInfo.saveDBGroupsPriv)
            context.putDelivery("delivery-collection-name", triCollInfo.getCollectionName());

        // The JSP is rendered whatever the privileges, and its result becomes the request result.
        return context.includeJSP("jsp-new-group.jsp");
    }

}
