package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IAuthorizationGroup;
import com.talrabex.insight.client.security.iface.IAuthorizationHandler;
import com.talrabex.insight.client.security.iface.IAuthorizationManager;
import com.talrabex.insight.client.security.iface.IShare;
import com.talrabex.insight.client.security.iface.IShareAuthorizationKey;
import com.talrabex.insight.client.security.iface.IUser;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.util.List;
import java.util.Properties;

/**
 * <p>Title: InsightUserManager</p>
 * <p>Description: Provides a pluggable mechanism for authenticating and retrieving
 * insight user data (i.e., group/share membership, for example)
 */

public class InsightUserManager implements IAuthorizationManager
{
    // Singleton instance
    protected static InsightUserManager instance = null;

    // Options from when this was instantiated in the first place

    protected static InsightSecuritySettings LOGIN_PROPS = null;

    /**
     * The Kerberos files go to these fixed paths in the user's home directory. configure points
     * the JAAS and Kerberos system properties at them.
     */
    protected static String LOGIN_MOD_CONFIG_FILENAME = 
            InsightUtilities.getUserHomeDirFilepath("login_module_config.conf", "SelmeVia");

    protected static String KRB_CONFIG_FILENAME = 
            InsightUtilities.getUserHomeDirFilepath("krb_config.conf", "SelmeVia");
    
    /**
     * DefaultAuthenticationHandler reads this directly to open its connection. It stays empty
     * until configure is called.
     */
    protected static String USER_SERVER_ADDRESS = "";
    
    /**
     * This cached server version is shared by all instances. configure clears it so that a new
     * address is queried again.
     */
    protected static InsightVersion insightUserServerVersion= null;

    /** Configure the Insight User Manager */

    public static void configure(String userServerAddress, InsightSecuritySettings loginModuleProps)
    {
        // configure does not reload the handlers itself. getInstance sees the new settings object
        // and reconfigures on its next call.
        LOGIN_PROPS = loginModuleProps;
        USER_SERVER_ADDRESS = userServerAddress;
        insightUserServerVersion = null;

        try {
            // A null settings object throws here and lands in the catch, which falls back to the
            // plain handlers. The suffix test matches the handler class in any package.
            String authenticateHandler = LOGIN_PROPS.getProperty("AuthenticationHandler");

            // If Kerberos is enabled, export the login module and Kerberos config
            // from the security settings into files in the user's home directory
            
            if (authenticateHandler != null &&
                authenticateHandler.endsWith("KerberosAuthenticationHandler")) 
            {
                // Both files must exist before the system properties below name them. If an export
                // throws, neither property is set and the plain handlers are installed instead.
                // The casts need both entries to hold byte arrays; any other type throws
                // ClassCastException and takes the same fallback.
                InsightUtilities.exportFileBytes(
                    LOGIN_MOD_CONFIG_FILENAME,
                    (byte[]) LOGIN_PROPS.get("LoginModuleConf"));
    
                InsightUtilities.exportFileBytes(
                    KRB_CONFIG_FILENAME, 
                    (byte[]) LOGIN_PROPS.get("KerberosConf"));
    
                // Set system properties to tell the security classes where to find the security config info
            
                System.setProperty("java.security.krb5.conf", KRB_CONFIG_FILENAME );
                // These are JVM-wide properties, so they apply to every login made in this
                // process, not only to this manager.
                System.setProperty("java.security.auth.login.config", LOGIN_MOD_CONFIG_FILENAME );
            }
        }
        // If something went wrong - log it and default to the the plain authentication
        // and authorization handlers
        catch (Exception e) {
            debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
                InsightUtilities.getStackTrace(e));
            // getInstance first builds or reconfigures the singleton from LOGIN_PROPS, and
            // configureAsDefault then replaces whatever handlers that produced.
            getInstance().configureAsDefault();
        }
        catch (Error e) {
            // Errors are caught as well, so a linkage failure while loading classes also falls
            // back instead of ending the call.
            debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
                InsightUtilities.getStackTrace(e));
            getInstance().configureAsDefault();
        }

    }

    /**
     * Returns the instance -- re/configuring it with the login props set through
     * the configure call
     *
     * @return Singleton instance of the InsightUserManager
     */

    public static InsightUserManager getInstance()
    {
        // The comparison is by reference. Changing entries inside the same settings object does
        // not trigger reconfigure; only passing a different object to configure does.
        if (instance == null)
            instance = new InsightUserManager(LOGIN_PROPS);
        else if (instance.securityProperties != LOGIN_PROPS)
            instance.reconfigure(LOGIN_PROPS);

        return instance;
    }

    public static void debugOut(String outStr) {
        debugOut(outStr, Debug.MEDIUM);
    }

    public static void debugOut(String outStr, int levelSetting) {
        Debug.debugOut("InsightLoginManager: " + outStr, levelSetting);
    }


    protected IAuthenticationHandler authenticationHandler;
    protected IAuthorizationHandler authorizationHandler;

    /** The security (auth, authz) settings instance that we were configured with */

    protected Properties securityProperties = null;

    /**
     * Constructor - Configure/Initialize the authentication/authorization components
     * based on the passed in properties
     *
     * @param securitySettings Properties listing details about the authentication
     *  and authorization handlers to be used for logging in
     */

    public InsightUserManager(Properties securitySettings)
    {
        authenticationHandler = null;
        authorizationHandler = null;

        // Parse out the params from the properties
        reconfigure(securitySettings);
    }
    
    protected void reconfigure(Properties securitySettings)
    {
        // This is set before loading, even if loading fails, so getInstance will not retry the
        // same settings object.
        securityProperties = securitySettings;
        try {
            debugOut("Setting security handlers.");

            // A missing property yields null, and Class.forName(null) throws NullPointerException.
            // That is caught below and leads to the plain handlers.
            String authHandlerClass = securitySettings.getProperty("AuthenticationHandler");
            String authzHandlerClass = securitySettings.getProperty("AuthorizationHandler");

            debugOut("Loading AuthenticationHandler: " + authHandlerClass);
            // Each class needs a public no-argument constructor and must implement the matching
            // interface; otherwise newInstance or the cast throws and the defaults are used.
            // LASAuthenticationHandler has only a constructor taking a manager, so it cannot be
            // loaded this way.
            authenticationHandler = (IAuthenticationHandler)Class.forName(authHandlerClass).newInstance();

            debugOut("Loading AuthorizationHandler: " + authzHandlerClass);
            authorizationHandler = (IAuthorizationHandler)Class.forName(authzHandlerClass).newInstance();
        }
        catch (Exception e) {
           debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" + 
                InsightUtilities.getStackTrace(e));
            authenticationHandler = new DefaultAuthenticationHandler();
            authorizationHandler = new DefaultAuthorizationHandler();
        } 
        catch (Error e) {
           // Both handlers are replaced together. If either class fails to load, both become the
           // plain defaults, even when the first one loaded.
           debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
                InsightUtilities.getStackTrace(e));
            authenticationHandler = new DefaultAuthenticationHandler();
            authorizationHandler = new DefaultAuthorizationHandler();
        }

        // On every path through the try, both handlers are non-null by this point.
        debugOut("AuthenticationHandler class: " + authenticationHandler.getClass());
        debugOut("AuthorizationHandler class: " + authorizationHandler.getClass());
    }

    /**
     * Creates a new InsightUser object which delegates the responsibility of 
     * authentication and authorization action exceptions to the authenticationHandler
     * and authorizationHandler objects selected via the InsightUserManager properties.
     *
     * @param callback Callback handler, called when passing username/password info
     *
     * @return A new InsightUser object filled with user/group/share membership info.
     */

    public InsightUser getInsightUser(SecurityCallbackHandler callback)
    throws SecurityServerConnectionException
    {
        // The current authentication handler is passed along, so the authorization handler does
        // the credential work rather than this manager.
        return authorizationHandler.getInsightUser(callback, authenticationHandler);
    }

    /**
     * Returns whether the user has be correctly authenticated
     */

    public boolean isAuthenticated() {
        // This reports the state of the current handler object. After configureAsDefault or
        // reconfigure, a new handler starts out false.
        return authenticationHandler.isAuthenticated();
    }
    
    /**
     * Authenticate the user and if successful return list of collections
     * to which the user has access
     */
    
    public List getCollections(SecurityCallbackHandler callback) 
    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return getCollections(callback, false);
    }
    
    /**
     * Authenticate the user and if successful return list of collections
     * to which the user has access
     */
    
    public List getCollections(SecurityCallbackHandler callback, boolean addMedeAccessCollections) 
    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        // Order matters here. DefaultAuthenticationHandler and KerberosAuthenticationHandler throw
        // AuthenticationException on failure, so with them collections are never fetched for an
        // unauthenticated user.
        authenticationHandler.authenticate(callback);
        return authorizationHandler.getCollections(authenticationHandler, addMedeAccessCollections);
    }

    /**
     * Authenticate the user and if successful return list of all collections
     * to which the user ought to have access based on their roles
     */
    
    public List getMedeCollections(SecurityCallbackHandler callback) 
    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return getCollections(callback, true);
    }

    /**
     * Retrieve the InsightUserManager's IAuthenticationHandler implementation
     */
    
    public IAuthenticationHandler getAuthenticationHandler() {
        return authenticationHandler;
    }
    
    /**
     * Retrieve the InsightUserManager's IAuthorizationHandler implementation
     */
    
    public IAuthorizationHandler getAuthorizationHandler() {
        return authorizationHandler;
    }
    
    /**
     * securityProperties is left unchanged, so getInstance keeps these defaults until configure
     * supplies a different settings object.
     */
    public void configureAsDefault() {
       authenticationHandler = new DefaultAuthenticationHandler();
       authorizationHandler = new DefaultAuthorizationHandler();
    }
    
    public boolean supportsAuthorizationManagement(SecurityCallbackHandler callback) 
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        // None of the management calls below check this. Each one goes straight to the
        // authorization handler, which decides what happens when management is unsupported.
        return authorizationHandler.supportsManagement(callback);
    }

    /** Get all user keys (must supportsManagement) */
    public List getUserKeys(SecurityCallbackHandler callback)
    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {    	
    	// Management calls pass both the authentication handler and the callback, so checking
    	// credentials is left to the authorization handler.
    	return authorizationHandler.getUserKeys(authenticationHandler, callback);
    }

    /** Get the user (must supportsManagement) */
    public IUser getUser(SecurityCallbackHandler callback, IAuthorizationEntityKey userKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException  {
        return authorizationHandler.getUser(authenticationHandler, callback, userKey);
    }

    /** Save user (must supportsManagement) */
    public void saveUser(SecurityCallbackHandler callback, IUser user)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        authorizationHandler.saveUser(authenticationHandler, callback, user);
    }

    /** Get all authorization group keys (must supportsManagement) */
    public List getAuthorizationGroupKeys(SecurityCallbackHandler callback)
    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.getGroupKeys(authenticationHandler, callback);
    }

    /** Get the authorization group (must supportsManagement) */
    public IAuthorizationGroup getAuthorizationGroup(SecurityCallbackHandler callback, IAuthorizationEntityKey groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.getGroup(authenticationHandler, callback, groupKey);
    }

    /** Save authorization group (must supportsManagement) */
    public void saveAuthorizationGroup(SecurityCallbackHandler callback, IAuthorizationGroup group)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
         authorizationHandler.saveGroup(authenticationHandler, callback, group);
    }

    /** Get all share keys (must supportsManagement) */
    public List getShareKeys(SecurityCallbackHandler callback)
    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.getShareKeys(authenticationHandler, callback);
    }

    /** Get a share (must supportsManagement) */
    public IShare getShare(SecurityCallbackHandler callback, IAuthorizationEntityKey shareKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.getShare(authenticationHandler, callback, shareKey);
    }

    /** Save a share (must supportsManagement) */
    public void saveShare(SecurityCallbackHandler callback, IShare share)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {  
    	authorizationHandler.saveShare(authenticationHandler, callback, share);
    }

    /** Add a user to a share (must supportsManagement) */
    public boolean addUserToShare(SecurityCallbackHandler callback, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey, boolean allowDownloads, boolean allowPptExport, boolean allowMoreAuthorization)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {  
    	return authorizationHandler.addUserToShare(authenticationHandler, callback, userKey, shareKey, allowDownloads, allowPptExport, allowMoreAuthorization);
    }

    /** Sets a user's download, export, and share fields for a share (must supportsManagement) */
    public boolean setUserShareRights (SecurityCallbackHandler callback, IShareAuthorizationKey shareAuthKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {  
    	return authorizationHandler.setUserShareRights(authenticationHandler, callback, shareAuthKey);
    }
    
    /** Add a collection to a group */
	public boolean addCollectionToGroup(SecurityCallbackHandler callback, CollectionKey collectionKey, String collectionName, 
		int numImages, IAuthorizationEntityKey groupKey) 
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
		return authorizationHandler.addCollectionToGroup(authenticationHandler, callback, collectionKey, collectionName,
				numImages, groupKey);
	}

    /** Add a user to a group (must supportsManagement) */
    public boolean addUserToGroup(SecurityCallbackHandler callback, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {  
    	return authorizationHandler.addUserToGroup(authenticationHandler, callback, userKey, groupKey);
    }

    /** Removes a user from a group (must supportsManagement) */
    public boolean removeUserFromGroup(SecurityCallbackHandler callback, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {  
    	return authorizationHandler.removeUserFromGroup(authenticationHandler, callback, userKey, groupKey);
    }

    /** Remove a user from a share (must supportsManagement) */
    public boolean removeUserFromShare(SecurityCallbackHandler callback, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {  
    	return authorizationHandler.removeUserFromShare(authenticationHandler, callback, userKey, shareKey);
    }

    /** Adds a user with the given name */
    public IAuthorizationEntityKey addUser(SecurityCallbackHandler callback, String userName)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.addUser(authenticationHandler, callback, userName);
    }

    /** Remove a user (must supportsManagement) */
    public boolean removeUser(SecurityCallbackHandler callback, IAuthorizationEntityKey userKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.removeUser(authenticationHandler, callback, userKey);
    }

    /** Adds a group with the given name and notes */
    public IAuthorizationEntityKey addUserGroup(SecurityCallbackHandler callback, String groupName, String notes)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.addUserGroup(authenticationHandler, callback, groupName, notes);
    }

    /** Remove a group (must supportsManagement) */
    public boolean removeUserGroup(SecurityCallbackHandler callback, IAuthorizationEntityKey groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.removeUserGroup(authenticationHandler, callback, groupKey);
    }

    /** Adds a share with the given name */
    public IAuthorizationEntityKey addShare(SecurityCallbackHandler callback, String shareName)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.addShare(authenticationHandler, callback, shareName);
    }

    /** Remove a share (must supportsManagement) */
    public boolean removeShare(SecurityCallbackHandler callback, IAuthorizationEntityKey shareKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.removeShare(authenticationHandler, callback, shareKey);
    }

    /**
     * This method connects to the Insight User Server to retrieve its version, caching the 
     * result so that it only has to connect to the server once
     *
     * @param callback SecurityCallbackHandler object (not used)
     *
     * @return Version object representing the Insight user server version
     */

    public InsightVersion getInsightUserServerVersion(SecurityCallbackHandler callback)
        throws SecurityServerConnectionException
    {
        // Only a non-null version is cached. A failed read throws, and the next call tries the
        // server again.
        if (insightUserServerVersion == null) {
            InsightUserClient insightUserClient = null;

            // The finally block closes the connection whether the read succeeded or threw.
            try {
                // Get the version info for the server
                insightUserClient = new InsightUserClient(USER_SERVER_ADDRESS);

                if (insightUserClient.isConnectionGood()) {
                    insightUserServerVersion = insightUserClient.getServerVersion();
                }
    
                if (insightUserServerVersion == null) {
                    // This is thrown both when the connection fails and when the server returns no
                    // version.
                    throw new SecurityServerConnectionException(false, false);
                }
            }
            finally {
                if (insightUserClient != null)
                    insightUserClient.closeConnection();
            }
        }

        return insightUserServerVersion;
    }
    
    public static InsightSecuritySettings getLoginProps() {
        return LOGIN_PROPS;
    }
}
