package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightContext;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Handler to handle request for consistent BrowserInsightContext state.
 * <p>
 * This Handler makes sure the session has consistent data of various types
 * before other handlers process the request.
 * <p>
 * This class must return true if it handles the request (it goes all the way
 * to jsp display)
 *
 * @see BrowserInsightContext
 */
public class SessionHandler
    extends BasicHandler
    implements BrowserInsightConstants
{
    //
    // Variables
    //
    public static final String COMPONENT_CODE="hSsn";

    public BrowserInsightApplication application;
    public ComponentLog log;
	public BrowserInsightInfrastructure inf;

    ////////////////////////////////////////////////////////////
    // Constructors, Creators & Destructors
    ////////////////////////////////////////////////////////////

    /**
     * Initialize the Component.
     */
    public SessionHandler(GeminiApplication application)
    {
        this.application = (BrowserInsightApplication)application;
        log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
    }

    /**
     * Get a printable description of the Component, for the purposes
     * of debugging and logging.
     */
    public String getDescription()
    {
        return "BrowserInsight Session Handler";
    }

    /**
     * Passes every command on to handleRequest.
     * <p>
     * @return true if command implemented by this Handler.
     */
    public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
    {
        // Every command passes through here first. Returning false lets the remaining handlers
        // process the request.
        return handleRequest(dispatcher, context, command);
    }

    /**
    * This method is used to execute the request.  Generally, all of the
    * context state will be established by the time this is called.  Any
    * change to the state is appropriate here.
    * <p>
    * Anything handled by this command should return false, so the
    * request will be passed on to another handler.
    * <p>
    * @return true if the Handler has processed the request successfully and no more
    * processing is necessary (after the return of this call, the Dispatcher will
    * subsequently redispatch to the view given by Context.
    */
    public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
    {
        log.debug("SessionHandler handling command: " + command, 0);

        // Enforce language consistency.
        context.putDelivery("delivery-language", context.getParameter("language"));

        // These four commands skip the session and authorization checks because they are the steps
        // that establish a session.
        if (!command.equalsIgnoreCase("login") &&
            !command.equalsIgnoreCase("process-login") &&
            !command.equalsIgnoreCase("select-collection") &&
			!command.equalsIgnoreCase("authorize-collection"))
        {
        // Has the session been terminated (timed out)?
		if(context.getSessionValue("session-username") == null)
		{
			
			// Clear all session data.
			clearSessionState(context);		
			
			// If user is not logged in, redirect only the static URLs.
			storeRedirection(context, command);

			// Do a default login if a default Insight username exists, or the "un"
			// request parameter exists
			String defaultUsername = inf.getDefaultInsightUsername();
			// A login is attempted without the form when a default username is configured or a
			// non-empty un parameter is present.
			if((defaultUsername != null && !defaultUsername.equals("")) ||
				(context.getParameter("un") != null && 
					!context.getParameter("un").equals("")))
			{
				log.debug("Redispatching to ProcessLoginHandler for default login attempt.");
				return dispatcher.redispatch(context, "process-login");
			}
			else
			{
				return context.includeJSP("jsp-login.jsp");
			}
		}
        else if (command.equalsIgnoreCase("start") ||
                 command.equalsIgnoreCase("home"))
        {
           
            // There are two basic cases here:
            //	1.  The collection has been authorized.  We can just handle this command.
            //	2.  The collection has not been authorized, in which case we need to do select-collection/
            //	authorize-collection to authorize.
			String cid = context.getParameter("cid");
			// The cid is remapped to its trinity key in the same way SelectCollectionHandler does,
			// so the authorized-set lookup uses the same key.
			if (cid != null)
			{
				if (cid.indexOf("-") != -1 && this.inf != null)
				{
					if (BrowserInsightInfrastructure.checkTrinityKey(cid))
					{
						cid = BrowserInsightInfrastructure.getTrinityKey(cid);
					}
				}
			}
			
			if (cid != null)
			{		    
            Set collectionsAuthorized = (Set)context.getSessionValue("session-collections-authorized");
			    // Authorized: a pending start redirection is cleared and flagged to the view, and
			    // false lets the start/home handler run.
			    if (collectionsAuthorized.contains(cid))
			    {
                log.debug("SessionHandler:  CID " + cid + 
				   " has been authorized.");

				// Assume all is going well and clear any session-start-redirected value.
				if (context.getSessionValue("session-start-redirected") != null)
				{
                                clearRedirection(context);
					context.putDelivery("delivery-start-redirected", Boolean.TRUE);
				}

			    return false;
			    }
				else if ((context.getSessionValue("session-username") != null) &&
						(context.getParameter("un") != null) &&
						!context.getSessionValue("session-username").equals(context.getParameter("un")))
				{
					// clearSessionState also wipes session-start-redirected, so it is saved first
					// and restored after the clear.
					log.debug("SessionHandler:  CID " + cid + " has not been authorized.  Session information " + 
						"mismatch; clearing state and redispatching command " + "process-login");

					// A mismatch between the username in the request and the username in the session.
					// This may happen if the user has gone back in the browser and re-requested a page after
					// they have logged on as another user.
					Object saveStartRedirect = context.getSessionValue("session-start-redirected");
					clearSessionState(context);
					context.putSessionValue("session-start-redirected", saveStartRedirect);
					return dispatcher.redispatch(context, "process-login");
			    }
			    else
			    {

				    // User has not been authorized.  Remap to collection selection.
				    storeRedirection(context, command);
                log.debug("SessionHandler:  CID " + cid + 
				    " has not been authorized.");
				    // storeRedirection above records parameters only for start, not home.
				    // SelectCollectionHandler redirects back to that start request once the
				    // collection is authorized.
				    return dispatcher.redispatch(context, "select-collection");
			}
			}
			else
			{
				// No cid is present in the command.  This is handled in SelectCollectionHandler.
				// Redispatch there.
			    clearRedirection(context);
				// With no cid, any old redirection is cleared first so select-collection cannot
				// pick up a stale cid from it.
				return dispatcher.redispatch(context, "select-collection");
			}
        }
        }

		// This is reached by the four excluded commands and by any other command whose session is
		// still live.
		if (command.equalsIgnoreCase("process-login"))
		{
			// If there is no session-username, no login username, no default username and no un
			// request parameter, redispatch to the login page.
			String defaultUsername = inf.getDefaultInsightUsername();
			// The login page is shown only when every username source is absent: session, login
			// form, configured default and un.
			if(context.getSessionValue("session-username") == null &&
				context.getParameter("loginusername") == null &&
				(defaultUsername == null || defaultUsername.equals("")) &&
				context.getParameter("un") == null)
			{
				return dispatcher.redispatch(context, "login");
			}
			else
			{
			    // Clear keys that reset session, except for start redirection, which was set when the user
			    // originally signed in.
			    Object saveStartRedirect = context.getSessionValue("session-start-redirected");
			    clearSessionState(context);
			    context.putSessionValue("session-start-redirected", saveStartRedirect);
				return false;
			}
	    }
        else if (command.equalsIgnoreCase("select-collection") ||
                 command.equalsIgnoreCase("authorize-collection"))
		{
		    // Need to take care of this case:  User goes back (or somehow tries to access select collection/
		    // authorize collection.  Context will have session data, but the available collections may be null,
		    // so redispatch to login.
		    if (context.getSessionValue("session-collections-available") == null)
		    {
			return dispatcher.redispatch(context, "login");
		    }		    
			return false;
		}
		else if (command.equalsIgnoreCase("login"))
		{
            clearSessionState(context);  // A redirection can set the session start redirected
                                         // here, so don't save it.
			return false;
		}
		else
		{
			return false;
        }
    }

    /**
     * Resets every session key this handler relies on. The authorized set is replaced by a new
     * empty set, not null, because later code calls contains and add on it directly. Language goes
     * back to the default, stored as a String.
     */
    private void clearSessionState(Context context)
    {
        log.debug("clearing session state");
        context.putSessionValue("session-start-redirected", null);
        context.putSessionValue("session-collections-available", null);
        context.putSessionValue("session-username", null);
		context.putSessionValue("session-collections-authorized", new HashSet());
        BrowserInsightInfrastructure inf = (BrowserInsightInfrastructure)context.getInfrastructure();
		context.putSessionValue("session-language", inf.getDefaultLanguage() + "");
    }

    /**
     * Only the start command is stored. All request parameters are copied, replacing any earlier
     * map, so a later redirect can replay them.
     */
    private void storeRedirection(Context context, String command)
    {
        if (command.equalsIgnoreCase("start"))
        {
            log.debug("storing redirection");
        
    		Map redirectionProperties = new HashMap();
            Iterator iter = context.getRequest().getParameterMap().entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry me = (Map.Entry)iter.next();
                String[] origVals = (String[])(me.getValue());
                // New arrays are built so the stored map keeps the recoded values and does not
                // share the request's own arrays.
                String[] newVals = new String[origVals.length];
                for (int i=0; i<origVals.length; i++)
                {
					// Recode here to make sure the encoding we've got is UTF-8.
                    newVals[i] = BrowserInsightContext.recodeFromUTF8(origVals[i]);
                }
    			redirectionProperties.put(me.getKey(), newVals);
        
            }
    		context.putSessionValue("session-start-redirected", redirectionProperties);
        }
    }

    private void clearRedirection(Context context)
    {
		context.putSessionValue("session-start-redirected", null);
    }
}
