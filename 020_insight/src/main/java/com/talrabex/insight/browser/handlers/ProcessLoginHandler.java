package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.InsightSecuritySettings;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles the "process-login" event. It authenticates against the user server, builds a map of the
 * collections the user can reach, trims that map against the configuration, and on success stores
 * the credentials and the map on the session.
 */
public class ProcessLoginHandler extends BasicHandler
    implements BrowserInsightConstants
{
  //---------------------------------------------------------------------------
  // ProcessLoginHandler Declarations
  //---------------------------------------------------------------------------
  public static final String COMPONENT_CODE = "hPLg";

  public BrowserInsightApplication application;
  public ComponentLog log;
  public BrowserInsightInfrastructure inf;

  //---------------------------------------------------------------------------
  // ProcessLoginHandler Methods
  //---------------------------------------------------------------------------

  public ProcessLoginHandler(GeminiApplication application) {
    this.application = (BrowserInsightApplication)application;
    this.log = application.getLog(COMPONENT_CODE);
    this.inf = (BrowserInsightInfrastructure)application.getInfrastructure();
  }

  //---------------------------------------------------------------------------

  public String getDescription() {
    return "BrowserInsight Process Login Handler";
  }

  //---------------------------------------------------------------------------

  public boolean acceptRequest(Dispatcher dispatcher, Context context, String event) {
    
    // The match is case-insensitive. Returning false declines the event so another handler can
    // take it.
    if( event.equalsIgnoreCase("process-login") ) {
      //===================================================
        log.debug("Accepting command: " + event, 100);

      return handleRequest(dispatcher, context, event);
    }
    return false;
  }

  //---------------------------------------------------------------------------

  public boolean handleRequest(Dispatcher dispatcher, Context context, String event) {

    if( event.equalsIgnoreCase("process-login") ) {
      return handleProcessLogin(dispatcher, context);
    }

    log.debug("handleRequest returned false processing [" + event + "]");
    return false;
  }

  //---------------------------------------------------------------------------

  protected boolean handleProcessLogin(Dispatcher dispatcher, Context context) {
    //=========================================================================
    // handleProcessLogin Method Declarations
    //=========================================================================
    String username = context.getParameter("loginusername", "");
    // No default is given here, so password is null when the form omits it.
    String password = context.getParameter("loginpassword");
    String language = context.getParameter("language");
    // The language can be sent back to the login page and used as the login page language or the redispatcher
    // asset language if the user successfully logs in.
    context.putDelivery("delivery-language", language);

    // This section runs if the JSP user and password is left empty
    if (username.equals(""))
    {
        // Credentials come from the login form first, then the "un"/"pw" parameters, then the
        // config defaults. At each fallback a pair with either half null or empty is dropped as a
        // whole, never mixed with another source.
        log.debug("ProcessLoginHandler attempting default login.");

        // Here we take the user name and password passed in from the redispatcher.
        username = context.getParameter("un");
        password = context.getParameter("pw");
        // If either of them is missing, fall back to the default values from the config file.
        if(username == null || username.equals("") || password == null || password.equals(""))
        {
            log.debug("ProcessLoginHandler attempting default login from config.");
            username = inf.getDefaultInsightUsername();
            password = inf.getDefaultInsightPassword();
            if (username == null || username.equals("") || password == null || password.equals(""))
            {
                // With no usable credentials from any source, the login page is shown again
                // without an error message.
                return context.includeJSP("jsp-login.jsp");
            }
        }
    }
    log.debug("ProcessLoginHandler attempting login for " + username + ".");

    //Connect to the UserServer
    //=========================================================================
    InsightUserClient insightUserClient = new InsightUserClient(inf.getInsightUserAddress());
    // On failure the page shows UM_CONNECT_ERROR and InsightUserManager is never configured.
    if (!insightUserClient.isConnectionGood())
    {
        context.putDelivery("delivery-error-message", "UM_CONNECT_ERROR");
        return context.includeJSP("jsp-login.jsp");
    }

    //Get the InsightSecuritySettings object from the UserServer.
    InsightSecuritySettings regSettings = insightUserClient.getInsightSecuritySettings();
    // This connection only fetches the security settings. It is closed before InsightUserManager
    // is configured with the same address and those settings.
    insightUserClient.closeConnection();

    //Configure the InsightUserManager for this app with the UserServer
    //address and the security settings.
    //=========================================================================
    InsightUserManager.configure(inf.getInsightUserAddress(), regSettings);

    //authenticate and get the list of collections
    //=========================================================================
    InsightUser iUser = null;
    List cList = null;
    try
    {
        // One callback handler supplies the credentials for both calls. Each caught exception
        // returns the login page with its own error code.
        DefaultCallbackHandler callbackHandler = new DefaultCallbackHandler(username, password);
        cList = InsightUserManager.getInstance().getCollections(callbackHandler);
        iUser = InsightUserManager.getInstance().getInsightUser(callbackHandler);
    }
    catch (SecurityServerConnectionException sscEx)
    {
        log.debug("Security server error: " + InsightUtilities.getStackTrace());
        context.putDelivery("delivery-error-message", "SS_CONNECT_ERROR");
        return context.includeJSP("jsp-login.jsp");
    }
    catch (AuthorizationException azEx)
    {
        log.debug("User '" + username + "' failed authorization.");
        context.putDelivery("delivery-error-message", "AUTHORIZATION_ERROR");
        return context.includeJSP("jsp-login.jsp");
    }
    catch (AuthenticationException authEx)
    {
        log.debug("User '" + username + "' failed authentication.");
        context.putDelivery("delivery-error-message", "AUTHENTICATION_ERROR");
        return context.includeJSP("jsp-login.jsp");
    }
    log.debug("User " + username + " successfully authenticated.");

    Map cMap = new HashMap();
    String cUniqueID = null;
    String trinityKey = null;
    TrinityCollectionInfo tci = null;

    // Up to four ways of adding each collection are tried in order. Each later one runs only if
    // none before it added anything. The map key differs by way: the numeric legacy ID, the
    // trinity key with server:port, or the address-derived ID. The personal way may add several
    // entries for one collection.
    for (int i = 0; i < cList.size(); i++)
    {
        tci = (TrinityCollectionInfo)cList.get(i);
        cUniqueID = tci.getCollectionUniqueID(false);
        // For example, address "db1" and port 4000 give "db1:4000". This is attached to trinity
        // keys below.
        String serverAndPort = tci.getServerAddress() + ":" +
            tci.getServerPort();
        //This is the db key
        //=======================
        trinityKey = BrowserInsightInfrastructure.constructTrinityKey(tci);
        boolean addedToList = false;

        //One out of four tries to add the collection.
        //=================================

        //Try a legacy browser style collection Unique ID
        //=======
        if (cUniqueID != null && !cUniqueID.equals(""))
        {
            try
            {
                // A legacy ID must be an integer from 1 to getMaxBrowserUniqueID(). A non-numeric
                // or out-of-range ID is only logged, and the next way is tried.
                int tempInt = Integer.parseInt(cUniqueID);
                if (tempInt > 0 && tempInt <= BrowserInsightInfrastructure.getMaxBrowserUniqueID())
                {
                    cMap.put(cUniqueID, tci);
                    //Add a representation of this Trinity as a string containing all of the trinity info.
                    BrowserInsightInfrastructure.addTrinityToList(trinityKey, cUniqueID);

                    addedToList = true;
                }
                else
                {
                    log.debug("CollectionUniqueID " + cUniqueID + " is out of the allowed range.");
                }
            }
            catch (Exception ex)
            {
                log.debug("CollectionUniqueID " + cUniqueID + " is not an integer.");
            }
        }

        //Try verifying Unique ID against trinity info
        //===========================
        if (addedToList == false && BrowserInsightInfrastructure.checkTrinityKey(trinityKey) == true)
        {
            // Personal collections are excluded here and are handled by the personal way below.
            if (!tci.isPersonalCollection() && !tci.isUserServerPersonalCollectionServerType())
            {
                //The key for the collection map is changed here to comprise of the database
                //id and the trinity server address and port.
                cMap.put(BrowserInsightInfrastructure.getTrinityKey(trinityKey, serverAndPort), tci);
                addedToList = true;
            }
        }
        // Try a new style collection Unique ID -- built from Trinity Info
        //================
        String temp66Key=trinityKey;
        if (addedToList == false && tci.isUserServerCollectionType())
        {
            //make the new collection Unique ID
            //==============
            if (null != (temp66Key = BrowserInsightInfrastructure.getIDFromAddress(tci)))
            {
                cMap.put(temp66Key, tci);
                addedToList = true;
            }
        }
        //Try the new personal collection pathway
        //======================
        String personalKey = null;
        if (addedToList == false && (tci.isPersonalCollection() || tci.isUserServerPersonalCollectionServerType()))
        {
            // Personal collections need the authenticated user; without one the collection is
            // skipped.
            if (iUser != null)
            {
                //Get all of the user's personal collections from the server.
                //=================
                List pList = null;
                {
                    InsightSmartClient rClient = new InsightSmartClient(tci);
                    if (rClient.areConnectionsGood())
                    {
                        pList = rClient.getPersonalCollections(iUser);
                    }
                    // The connections are closed whether or not they were good. If they were not,
                    // pList stays null and the loop is skipped.
                    rClient.closeConnections();

                    if (pList != null && pList.size() > 0)
                    {
                        TrinityCollectionInfo pTCI = null;
                        for (int k = 0; pList != null && k < pList.size(); k++)
                        {
                            boolean addedToPersonalList = false;

                            // Each personal collection is tried by trinity key, then by
                            // address-derived ID. The stored value is pTCI, not the outer tci. Any
                            // success marks the outer collection as added.
                            pTCI = (TrinityCollectionInfo)pList.get(k);
                            //This is the db key
                            //=======================
                            personalKey = BrowserInsightInfrastructure.constructTrinityKey(pTCI);
                            //Check against trinity
                            //============================
                            if (BrowserInsightInfrastructure.checkTrinityKey(personalKey) == true)
                            {
                                //The current server address and port are tacked on to the end of the key.
                                cMap.put(BrowserInsightInfrastructure.getTrinityKey(personalKey, serverAndPort), pTCI);
                                addedToList = true;
                                addedToPersonalList = true;
                            }
                            //Last try, new style ID
                            //======================
                            temp66Key=personalKey;
                            if (addedToPersonalList == false && (temp66Key = BrowserInsightInfrastructure.getIDFromAddress(pTCI)) != null)
                            {
                                cMap.put(temp66Key, pTCI);
                                addedToList = true;
                            }
                        } //End personal list iteration
                    } //End bailout for personal list add process.
                }   //End pList section (construction and destruction)
            } //End iUser != null bailout for personal collection.
        } //End bailout for personal collection.

        // A collection that fails every way is only logged and is left out of the map.
        if (addedToList == false)
        {
            log.debug("TrinityCollectionInfo " + tci.getCollectionName() + " was not added, it may not be in the database or have a legacy browser unique id.");
        }
    }

    // cMap is trimmed in place, so the session gets only collections that pass the configuration
    // check.
    int collectionsAvailable = trimCollectionsToConfig(context, cMap);

    if (collectionsAvailable > 0)
    {
        // Put the selected language on the session.
        context.putSessionValue("session-language", language);
        // Put the user name, password and collection map on the session.
        context.putSessionValue("session-username", username);
        // Login reaches the collection page only if at least one collection remains. Otherwise
        // COLLECTION_ERROR is shown even though authentication succeeded.
        context.putSessionValue("session-password", password);
        context.putSessionValue("session-collections-available", cMap);
        // Redispatch to the collection selection page.
        return dispatcher.redispatch(context, "select-collection");
    }
    else
    {
        //There is no collections available.
        context.putDelivery("delivery-error-message", "COLLECTION_ERROR");
        return context.includeJSP("jsp-login.jsp");
    }
  }

  /**
   * Removes every entry whose configuration check returns a message (non-null means it failed) and
   * returns how many remain.
   */
  private int trimCollectionsToConfig(Context context, Map cMap)
  {
    //Iterate all accessible collections, check that they are in the config file.
    Iterator iter = cMap.keySet().iterator();
    String cUniqueID = null;
    String trinityMessage = null;
    while(iter.hasNext() == true)
    {
        cUniqueID = (String)iter.next();
        trinityMessage = inf.checkCollectionConfiguration(cUniqueID, (TrinityCollectionInfo)cMap.get(cUniqueID));

        if (trinityMessage != null)
        {
            log.debug(trinityMessage);
            //Trim the collection that failed the configuration check.
            //=============
            log.debug("Trimming " + ((TrinityCollectionInfo)cMap.get(cUniqueID)).getCollectionName());
            // Removal must go through the iterator. Calling cMap.remove here would make the next
            // iter.next() throw ConcurrentModificationException.
            iter.remove();
        }
        else
        {
            log.debug("Authenticated " + ((TrinityCollectionInfo)cMap.get(cUniqueID)).getCollectionName());
        }
    }
    return cMap.size();
  }
}
