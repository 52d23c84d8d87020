/*
 * Keeps one shared manager that loads an authentication handler and an authorization handler by
 * class name from the security settings. It routes login, collection, user, group and share calls
 * through that pair. configure must run before getInstance builds the manager: it stores the user
 * server address and settings in static fields, writes the Kerberos files and JVM properties when
 * a Kerberos handler is named, and reapplies the settings to a manager that already exists. Nearly
 * every instance method hands the current authentication handler to the authorization handler, so
 * the two are set together, and a load failure puts in the default pair.
 */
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
 * <code>InsightUserManager</code> configures the security handlers (and, for Kerberos,
 * the JAAS login configuration) and then manages the client-side login process.
 */
public class InsightUserManager implements IAuthorizationManager {

	/**
	 * Prints out a string with a known prefix, optionally flagging that prefix.
	 * @param s the string to print
	 * @param debugLevel the level to flag this message
	 */
	public static void debugOut(String s, int debugLevel) {
		Debug.debugOut("InsightLoginManager: " + s, debugLevel);
	}

	/**
	 * Prints out a string with a known prefix, using the default debug level
	 * @param s the string to print.
	 */
	public static void debugOut(String s) {
		// Level 2 is passed as a plain number, while the handler classes in this package use
		// Debug.MEDIUM as their default.
		debugOut(s, 2);
	}

	/**
	 * Single shared manager; getInstance creates it lazily and configure reapplies LOGIN_PROPS
	 * to an existing instance.
	 */
	protected static InsightUserManager instance = null;
	/**
	 * Settings from the last configure call, null until then; getInstance passes them to the
	 * constructor. If they are still null, the getProperty call in reconfigure throws, that method
	 * catches it, and the default handlers are installed.
	 */
	protected static InsightSecuritySettings LOGIN_PROPS = null;
    /**
     * Target paths for the login module and Kerberos configuration bytes that configure writes;
     * InsightUtilities.getUserHomeDirFilepath resolves both once, when the class loads.
     */
    protected static String LOGIN_MOD_CONFIG_FILENAME = InsightUtilities.getUserHomeDirFilepath("login_module_config.conf", "SelmeVia");
    protected static String KRB_CONFIG_FILENAME = InsightUtilities.getUserHomeDirFilepath("krb_config.conf", "SelmeVia");
    /**
     * Read by DefaultAuthenticationHandler and getInsightUserServerVersion when they open an
     * InsightUserClient; it stays empty until configure sets it.
     */
    protected static String USER_SERVER_ADDRESS = "";
    /**
     * Shared cache for getInsightUserServerVersion; configure clears it so the next lookup queries
     * the newly set address.
     */
    protected static InsightVersion insightUserServerVersion = null;

	public static void configure(String userServerAddress, InsightSecuritySettings props) {

		// The address and settings are stored and the version cache is cleared before anything
		// that can throw, so they take effect even when the Kerberos export below fails.
		LOGIN_PROPS = props;
		USER_SERVER_ADDRESS = userServerAddress;
		insightUserServerVersion = null;
		try {

	        String authenHandler = (String)LOGIN_PROPS.getProperty("AuthenticationHandler");
			// Matching on the name's ending accepts both a fully qualified and a bare class name;
			// any other handler skips the file export and the system properties.
			if( authenHandler != null && authenHandler.endsWith("KerberosAuthenticationHandler") ) {
				// Both byte arrays come from the settings under LoginModuleConf and KerberosConf
				// and are written to disk before the system properties point at them, so a JAAS
				// LoginContext created later finds both files.
				InsightUtilities.exportFileBytes(LOGIN_MOD_CONFIG_FILENAME, (byte[])LOGIN_PROPS.get("LoginModuleConf"));
				InsightUtilities.exportFileBytes(KRB_CONFIG_FILENAME, (byte[])LOGIN_PROPS.get("KerberosConf"));
		        System.setProperty("java.security.krb5.conf", KRB_CONFIG_FILENAME);
		        System.setProperty("java.security.auth.login.config", LOGIN_MOD_CONFIG_FILENAME);
			}
			// On success only an existing manager is reconfigured; when none exists yet,
			// getInstance builds one from LOGIN_PROPS on first use.
			if (instance != null) {
				instance.reconfigure(LOGIN_PROPS);
			}
		}
		catch (Exception exc) {
			// Any failure, including a failed cast or export, goes through getInstance, which may
			// create the manager, and then replaces whatever handlers it loaded with the plain
			// pair.
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n"
					  + InsightUtilities.getStackTrace(exc));
			getInstance().configureAsDefault();
		}
		catch (Error err) {
			// Errors get the same handling as exceptions, so a linkage failure still leaves the
			// default pair in place.
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n"
					  + InsightUtilities.getStackTrace(err));
			getInstance().configureAsDefault();
		}
	}

	public static InsightUserManager getInstance() {
		// Only the first call builds the handlers, so handler state such as isAuthenticated
		// is kept across later calls.
		if (instance == null) {
			instance = new InsightUserManager(LOGIN_PROPS);
		}
		return instance;
	}

    /**
     * Replaced by reconfigure and configureAsDefault; the delegating methods below pass it to the
     * authorization handler on each call, so that handler can use the current login result.
     */
    protected IAuthenticationHandler authenticationHandler = null;
    protected IAuthorizationHandler authorizationHandler = null;
    protected Properties securityProperties = null;

    /**
	 * Creates a new InsightUserManager.
	 */
	public InsightUserManager(Properties props) {
	    reconfigure(props);
	}

	/**
	 * Each handler is built by name through its public no-argument constructor. If either lookup,
	 * cast or construction fails, both handlers are replaced, so a loaded handler is never paired
	 * with a default one. For example, a valid authentication class with an unknown authorization
	 * class ends with DefaultAuthenticationHandler and DefaultAuthorizationHandler.
	 */
	protected void reconfigure(Properties props) {
		try {
			debugOut("Setting security handlers.");
            String authenHndlr = props.getProperty("AuthenticationHandler");
            String authorHndlr = props.getProperty("AuthorizationHandler");

            debugOut("Loading AuthenticationHandler: " + authenHndlr);
            // A null or unknown class name throws here and takes the fallback;
            // LASAuthenticationHandler has no no-argument constructor, so it can't be loaded this
            // way either.
            authenticationHandler = (IAuthenticationHandler)Class.forName(authenHndlr).newInstance();
            debugOut("Loading AuthorizationHandler: " + authorHndlr);
            authorizationHandler = (IAuthorizationHandler)Class.forName(authorHndlr).newInstance();
		}
		catch (Exception exc) {
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n"
					  + InsightUtilities.getStackTrace(exc));
			authenticationHandler = new DefaultAuthenticationHandler();
			authorizationHandler = new DefaultAuthorizationHandler();
		}
		catch (Error err) {
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n"
					  + InsightUtilities.getStackTrace(err));
			authenticationHandler = new DefaultAuthenticationHandler();
			authorizationHandler = new DefaultAuthorizationHandler();
		}
		// Logs the classes actually installed, which differ from the requested names after a
		// fallback.
		debugOut("AuthenticationHandler class: " + authenticationHandler.getClass());
		debugOut("AuthorizationHandler class: " + authorizationHandler.getClass());
	}

    public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler) throws SecurityServerConnectionException {
    	// No authenticate call runs first, unlike getCollections; the authorization handler
    	// receives the callback and the authentication handler in its current state.
    	return authorizationHandler.getInsightUser(callbackHandler, authenticationHandler);
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler#isAuthenticated()
     */
    public boolean isAuthenticated() {
        // Reflects the last authenticate call on the current handler only; after reconfigure or
        // configureAsDefault a new DefaultAuthenticationHandler reports false until it
        // authenticates.
        return authenticationHandler.isAuthenticated();
    }

	/* (non-Javadoc)
	 * @see com.talrabex.insight.client.security.iface.IAuthorizationManager#getCollections(SecurityCallbackHandler)
	 */
    public List getCollections( SecurityCallbackHandler callback ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
   		// Authentication runs on every call, and a failed check throws AuthenticationException
   		// before the authorization handler is reached; false is passed as the medeOnly flag.
   		authenticationHandler.authenticate( callback );
    	return authorizationHandler.getCollections( authenticationHandler, false );
    }

    public List getCollections( SecurityCallbackHandler callback, boolean medeOnly ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
   		authenticationHandler.authenticate( callback );
    	return authorizationHandler.getCollections( authenticationHandler, medeOnly );
    }

    public List getMedeCollections( SecurityCallbackHandler callback ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
   		// Same path as getCollections with medeOnly set to true, so it authenticates again before
   		// asking the authorization handler.
   		return getCollections( callback, true );
    }

	/**
	 * @return the authenticationHandler
	 */
	public IAuthenticationHandler getAuthenticationHandler() {
		return authenticationHandler;
	}

    /**
     * @return the authorizationHandler
     */
    public IAuthorizationHandler getAuthorizationHandler() {
        return authorizationHandler;
    }

    /**
     * Swaps both handlers without reading any settings. KerberosAuthenticationHandler calls this
     * when the Kerberos login module class can't be found, so later calls on this manager use the
     * plain username and password check, which starts unauthenticated.
     */
    public void configureAsDefault() {
        authenticationHandler = new DefaultAuthenticationHandler();
        authorizationHandler = new DefaultAuthorizationHandler();
    }

    public boolean supportsAuthorizationManagement( SecurityCallbackHandler callbackHandler ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        // The authorization handler receives only the callback here, not the authentication
        // handler.
        return authorizationHandler.supportsManagement( callbackHandler );
    }

    public List getUserKeys( SecurityCallbackHandler callbackHandler ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        // This and each administration method down to removeShare hand the current authentication
        // handler and the callback to the matching authorization handler method and return its
        // result unchanged; none of them authenticates first.
        return authorizationHandler.getUserKeys( authenticationHandler, callbackHandler );
    }

    public IUser getUser( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
    	return authorizationHandler.getUser( authenticationHandler, callbackHandler, key );
    }

    public void saveUser( SecurityCallbackHandler callbackHandler, IUser user ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        authorizationHandler.saveUser( authenticationHandler, callbackHandler, user );
    }

    public List getAuthorizationGroupKeys( SecurityCallbackHandler callbackHandler ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.getGroupKeys( authenticationHandler, callbackHandler );
    }

    public IAuthorizationGroup getAuthorizationGroup( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.getGroup( authenticationHandler, callbackHandler, key );
    }

    public void saveAuthorizationGroup( SecurityCallbackHandler callbackHandler, IAuthorizationGroup group ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        authorizationHandler.saveGroup( authenticationHandler, callbackHandler, group );
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.client.security.iface.IAuthorizationManager#getShareKeys(SecurityCallbackHandler)
     */
    public List getShareKeys( SecurityCallbackHandler callbackHandler ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.getShareKeys( authenticationHandler, callbackHandler );
    }

    public IShare getShare( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.getShare( authenticationHandler, callbackHandler, key );
    }

    public void saveShare( SecurityCallbackHandler callbackHandler, IShare share ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        authorizationHandler.saveShare( authenticationHandler, callbackHandler, share );
    }

    public boolean addUserToShare( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user, IAuthorizationEntityKey share, boolean writePriv, boolean deletePriv, boolean createFolderPriv ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        // The three privilege flags are passed in the same order: write, delete, create folder.
        return authorizationHandler.addUserToShare( authenticationHandler, callbackHandler, user, share, writePriv, deletePriv, createFolderPriv );
    }

    public boolean setUserShareRights( SecurityCallbackHandler callbackHandler, IShareAuthorizationKey key ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.setUserShareRights( authenticationHandler, callbackHandler, key );
    }

    public boolean addCollectionToGroup(SecurityCallbackHandler callbackHandler, CollectionKey collection, String serverAddress, int serverPort, IAuthorizationEntityKey group ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.addCollectionToGroup( authenticationHandler, callbackHandler, collection, serverAddress, serverPort, group );
    }

    public boolean addUserToGroup( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user, IAuthorizationEntityKey group ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.addUserToGroup( authenticationHandler, callbackHandler, user, group );
    }

    public boolean removeUserFromGroup( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user, IAuthorizationEntityKey group ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.removeUserFromGroup( authenticationHandler, callbackHandler, user, group );
    }

    public boolean removeUserFromShare( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user, IAuthorizationEntityKey share ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.removeUserFromShare( authenticationHandler, callbackHandler, user, share );
    }

    public IAuthorizationEntityKey addUser( SecurityCallbackHandler callbackHandler, String userName ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.addUser( authenticationHandler, callbackHandler, userName );
    }

    public boolean removeUser( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.removeUser( authenticationHandler, callbackHandler, key );
    }

    public IAuthorizationEntityKey addUserGroup( SecurityCallbackHandler callbackHandler, String groupName, String groupCodeKey ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.addUserGroup( authenticationHandler, callbackHandler, groupName, groupCodeKey );
    }

    public boolean removeUserGroup( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.removeUserGroup( authenticationHandler, callbackHandler, key );
    }

    public IAuthorizationEntityKey addShare( SecurityCallbackHandler callbackHandler, String shareName ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.addShare( authenticationHandler, callbackHandler, shareName );
    }

    public boolean removeShare( SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key ) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return authorizationHandler.removeShare( authenticationHandler, callbackHandler, key );
    }

    /**
     * This method fetches the InsightUserServerVersion.
     * @return insightUserServerVersion
     */
    public InsightVersion getInsightUserServerVersion( SecurityCallbackHandler callbackHandler ) throws SecurityServerConnectionException {

        // The cache is static and shared by every instance, so only the first successful lookup
        // connects; a failed lookup leaves it null and throws, and the next call tries again.
        if(insightUserServerVersion == null) {
            InsightUserClient iuc = null;
            try {
    			iuc = new InsightUserClient(USER_SERVER_ADDRESS);
    			// With a bad connection no version is read, so the null check below throws.
    			if (iuc.isConnectionGood()) {
    				insightUserServerVersion = iuc.getServerVersion();
    			}
                if (insightUserServerVersion == null) {
        			throw new SecurityServerConnectionException( false, false );
                }
            } finally {
    			// Runs whether or not the exception above is thrown, so a client opened here is
    			// always closed.
    			if (iuc != null) {
    				iuc.closeConnection();
    			}
            }
        }

        return insightUserServerVersion;
    }

	/**
	 * @return the loginProps
	 */
	public static InsightSecuritySettings getLoginProps() {
		// Returns exactly what the last configure call stored, or null if configure has not run.
		return LOGIN_PROPS;
	}
}
