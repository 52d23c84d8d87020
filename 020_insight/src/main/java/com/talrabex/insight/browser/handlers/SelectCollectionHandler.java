package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupKey;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Handles the select-collection and authorize-collection commands.
 * <p>
 * This class must return true if it handles the request (it goes all the way to jsp display)
 * @see BrowserInsightApplication
 */
public class SelectCollectionHandler extends BasicHandler implements BrowserInsightConstants
{
    public static final String COMPONENT_CODE="hSlC";
    public BrowserInsightApplication application;
    public ComponentLog log;
	public BrowserInsightInfrastructure inf;	
    /**
     Initialize the Component.
     */
    public SelectCollectionHandler(GeminiApplication application)
    {
        this.application = (BrowserInsightApplication)application;
        log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
    }

    
    /**
     Get a printable description of the Component, for the purposes
     of debugging and logging.
     */
    public String getDescription()
    {
        return "BrowserInsight Select Collection Handler";
    }
    
    /**
     This method determines whether a particular command is one handled by
     this Handler, and if so handles it.
     <p>
     @return true if command implemented by this Handler.
     */
    public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
    {
        // Both commands are matched case-insensitively and go through handleRequest. Any other
        // command returns false so the Dispatcher tries the next handler.
        if (command.equalsIgnoreCase("select-collection") || command.equalsIgnoreCase("authorize-collection"))
        {
			log.debug("Accepting command: " + command, 0);
            return handleRequest(dispatcher, context, command);   
        }
        else
        {
            return false;
        }
    }
    
    
    /**
     This method is used to execute the request.  Generally, all of the
     context state will be established by the time this is called.  Any
     change to the state is appropriate here.
     <p>
     @return true if the Handler has processed the request successfully and no more
     processing is necessary (after the return of this call, the Dispatcher will
     subsequently redispatch to the view given by Context.
     */
    public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
    {
        // We need to keep the language parameter, otherwise language menu will default to first language
        // selection.
	       context.putDelivery("delivery-language", context.getParameter("language"));
	    
	       if (command.equalsIgnoreCase("select-collection"))
	       {
	       	// If there's only one collection and only one hasn't been authorized, we want to display that
	           // collection, and not the select collection screen.
			
			// session-collections-available is set after the browser credentials are shown to be valid.
	           Map collections = (Map)context.getSessionValue("session-collections-available");
	   // A null map counts as zero collections, so both cases take the login redirect below.
	   int numCollections = (collections == null) ? 0 : collections.keySet().size();

	           if (collections == null || numCollections == 0)
	           {
	               // Should never go here
	               context.putDelivery("delivery-error-message", "Internal error.");
	               log.debug("SelectCollectionHandler received select-collection with no collections.");
	               return dispatcher.redispatch(context, "login");
	           }

			// Get the collection ID
			String collectionID = context.getParameter("cid");
			// A cid containing "-" is replaced by its trinity key only when checkTrinityKey
			// accepts it. Any other cid is kept as given.
			if (collectionID != null && this.inf != null)
			{
				// Resubstitute the CID so we can be backward compatible for embedded calls that 
				// rely on an old static CID.
				if (collectionID.indexOf("-") != -1)
				{
					if (BrowserInsightInfrastructure.checkTrinityKey(collectionID))
					{
						collectionID = BrowserInsightInfrastructure.getTrinityKey(collectionID);
					}
				}
			}
			
			// An empty cid is not delivered, so the JSP sees no preselected collection.
			if (collectionID != null && !collectionID.equals(""))
				context.putDelivery("delivery-collection-id", collectionID);
				
			String hold = context.getParameter("hold");
			// hold=true shows the selection screen before any redirect or authorization is
			// attempted.
			if (hold != null && hold.equals("true"))
				return context.includeJSP("jsp-select-collection.jsp");

			
	           // This never returns null, so the equals check below is safe. "" means there is no
	           // stored start redirection.
	           String cid = getStartRedirectedCID(context);

	           boolean startRedirected;
	           // A stored start-redirection cid takes precedence over auto-selecting. The
	           // selection screen appears only when there is neither a redirected cid nor exactly
	           // one collection.
	           if (!cid.equals(""))
	           {
	               if (!collections.keySet().contains(cid))
	               {
	                   // Somehow the redirected-to cid was not part of the collections list.  This should 
				// never happen.
	                   context.putDelivery("delivery-error-message", "Attempt to access collection not included in " +
	                                                                 "User Manager, or not configured in " +
							     "BrowserInsight.conf.");
	                   return context.includeJSP("jsp-select-collection.jsp");
	               }
	               startRedirected = true;
	           }
	           else
	           {
	               // With a single collection the user goes straight to it. startRedirected is
	               // false, so the redirect is built from cid and language rather than from stored
	               // parameters.
	               if (numCollections == 1)
	               {
	                   // Forward to the one collection.
	                   cid = (String)collections.keySet().iterator().next();
	                   startRedirected = false;
	               }
	               else
	               {
	                   // Show collection selection screen.
	                   return context.includeJSP("jsp-select-collection.jsp");
	               }
	           }

	           // On success collectionAccessible also adds cid to session-collections-authorized.
	           // SessionHandler and SearchByPickableHandler check that set later.
	           if (collectionAccessible(context, cid))
	           {
		        return startCollection(context, cid, startRedirected);
	           }
	           else
	           {
	               // IP authorization failed.
	               context.putDelivery("delivery-error-message", "Could not access " + 
	                                                             ((TrinityCollectionInfo)collections.get(cid)).getCollectionName());
	               return context.includeJSP("jsp-select-collection.jsp");
		    }
	       }
	       else if (command.equalsIgnoreCase("authorize-collection"))
	       {
	           String authorizeCID = context.getParameter("authorize_collection");
	           // The null check comes first so collectionAccessible is never called with a null
	           // cid.
	           if ((authorizeCID != null) && collectionAccessible(context, authorizeCID))
	           {
	               return startCollection(context, authorizeCID, false);
	           }
	           else
	           {
	               // Should really only get there if a failure.
	               Map collections = (Map)context.getSessionValue("session-collections-available");
	               TrinityCollectionInfo failedTci = (TrinityCollectionInfo)collections.get(authorizeCID);
	               context.putDelivery("delivery-error-message", "Could not access " + 
	                                                                 (failedTci == null ? "collection." : failedTci.getCollectionName()));

	               return context.includeJSP("jsp-select-collection.jsp");
	           }
	       }
	       else
	       {
	           log.debug("SelectCollectionHandler returning false.");
	           return false;
           }
    }
    
    /**
     Get CID if we're maintaining session-start-redirection, otherwise return
     the empty string.
     */
    private String getStartRedirectedCID(Context context)
    {
        // Only the first value of the stored cid parameter is used. It is remapped to its trinity
        // key in the same way as the request cid.
        String s = null;
        Map m = (Map)context.getSessionValue("session-start-redirected");
        if (m != null)
        {   
            log.debug("Got SESSION_START_REDIRECTED");
            String[] cids = (String[])m.get("cid");
            if (cids != null)
            {
                s = cids[0];
				// Grab the new ID here as well.
				if (s.indexOf("-") != -1)
				{
					if (BrowserInsightInfrastructure.checkTrinityKey(s))
					{
						log.debug("Remapping " + s + " -> " + BrowserInsightInfrastructure.getTrinityKey(s));
						s = BrowserInsightInfrastructure.getTrinityKey(s);
					}
				}
                log.debug("Redirected CID = " + s);
            }
            else
            {
                log.debug("No redirected CID");
                // Without a cid, the stored parameters are only logged. The method still returns
                // "".
                Iterator iter = m.keySet().iterator();
                while (iter.hasNext())
                {
                    String param = (String)iter.next();
                    String[] vals = (String[])m.get(param);
                    log.debug("param = " + param);
                    for (int i=0; i<vals.length; i++)
                    {
                        log.debug("\t" + vals[i]);
                    }
                }
            }
        }
        else
        {
            log.debug("No SESSION_START_REDIRECTED");
        }

        log.debug("getStartRedirectedCID returning " + (s == null ? "" : s));

        return (s == null ? "" : s);
    }

    /**
     * Authorizes cid for this session when the client IP is in range for the collection's user
     * group. It returns false when there is no collections map or the IP is out of range.
     */
    private boolean collectionAccessible(Context context, String cid)
    {
        Map collections = (Map)context.getSessionValue("session-collections-available");
        if (collections == null)
        {
            log.debug("SelectCollectionHandler.collectionAccesible:  mCollections is null.");
            return false;
        }
        else
        {
			TrinityCollectionInfo tci = 
				(TrinityCollectionInfo)collections.get(cid);
			if (tci == null)
			{
				log.debug("SelectCollectionHandler.collectionAccesible:  cid not in available collections.");
				return false;
			}
			UserGroupKey ugKey = new UserGroupKey(tci.getUserGroupName(), 
				tci.getUserGroupCodeKey());

			BrowserInsightTrinityProxy server = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);
			System.out.println("KEYS : " + tci.getUserGroupName() + " " + tci.getUserGroupCodeKey());
			// Obtain the IP checking data from the server.
			UserGroup ug = server.isBrowserIPAddressInRange(ugKey, context.getClientIP());
			
			if (ug != null)
			{
				log.debug("SelectCollectionHandler.collectionAccesible:  client IP in range.");

				// Set the profileID in the trinity configuration and obtain the data.
				tci.setProfileID(ug.getProfileID());
				server.getConfigurationInfo(tci);
				log.debug("TCI: (Name, ProfileID, UserGroupProfileID) = " +
					"(" + tci.getCollectionName() + ", " +
					tci.getProfileID() + ", " +
					tci.getUserGroupProfileID() + ")");
				log.debug("CID " + cid + " saveDBGroupsPriv = " + 
						tci.saveDBGroupsPriv);


                ((Set)context.getSessionValue("session-collections-authorized")).add(cid);
                // The set added to above is the one SessionHandler.clearSessionState creates for
                // the session.
                return true;
            }
            else
            {
                log.debug("SelectCollectionHandler.collectionAccesible:  client IP out of range.");
                return false;
            }
        }
    }

    /*
     Send redirect url to the client.

     @param	startRedirected If true, take the redirection info (parameters and values)
     from the session-start-redirected map.  Else create redirection properties
     for cid and language.
    */
    private boolean startCollection(Context context, String cid, boolean startRedirected)
    {
        // The redirect is absolute, built from the configured standard domain plus the servlet
        // path.
        String redirectURL = (inf.getStandardDomain() + 
			context.getServletURL());
			

        // startRedirected == false means redirect straight to the given collection.
        if (startRedirected)
        {
            // The original query string is rebuilt from the stored map. Only the first value of
            // each parameter is kept, and values are UTF-8 URL-encoded while names are not. A null
            // first value gives "param=" with nothing after it. "&" goes only between entries.
            redirectURL += "?";
            Map m = (Map)context.getSessionValue("session-start-redirected");
            Iterator iter = m.keySet().iterator();
            while (iter.hasNext())
            {
                String param = (String)iter.next();
                redirectURL += param + "=";
                String val = ((String[])m.get(param))[0];
                if (val != null)
                {
                    try
                    {
                        redirectURL += URLEncoder.encode(val, "UTF-8");
                    }
                    catch(UnsupportedEncodingException uee) {}
                }
                if (iter.hasNext())
                {
                    redirectURL += "&";
                }
            }
        }
        else
        {
            // Only this branch takes language from the current request. The other branch reuses
            // whatever language was in the stored start request.
            String language = context.getParameter("language");
            // Build a URL for redirection to the start command, using internal parameters.
            redirectURL += ("?cmd=start" +
                            "&cid=" + cid +
                            "&iia=0" +
                            "&isl=1" +
                            "&language=" + language);
        }

        log.debug("SelectCollectionHandler sending redirect: " + redirectURL);
        // The redirect result is returned as the handler result.
        return context.sendHTTPRedirectCaught(redirectURL);
    } 
}
