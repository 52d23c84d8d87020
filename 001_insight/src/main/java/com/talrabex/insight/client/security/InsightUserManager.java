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
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.util.List;
import java.util.Properties;

/**
 * Default Authorization Manager implementation for Insight.
 */
public class InsightUserManager implements IAuthorizationManager
{
	//SINGLETON INSTANCE

	/**
	 * Instance of this manager.
	 */
	protected static InsightUserManager instance = null;

	//CONFIGURATION

	/**
	 * Login properties.
	 */
	protected static InsightSecuritySettings LOGIN_PROPS = null;

	/**
	 * Login module config filename.
	 */
	protected static String LOGIN_MOD_CONFIG_FILENAME =
		InsightUtilities.getUserHomeDirFilepath("login_module_config.conf", "SelmeVia");

	/**
	 * Kerberos config filename.
	 */
	protected static String KRB_CONFIG_FILENAME =
		InsightUtilities.getUserHomeDirFilepath("krb_config.conf", "SelmeVia");

	/**
	 * String representing the Insight users server address.
	 */
	protected static String USER_SERVER_ADDRESS = "";

	/**
	 * Configure this manager class.
	 *
	 * @param userServerAddress The server address that this manager class should connect to for users.
	 * @param loginProps InsightSecuritySettings object instantiated from a config file used to configure the security classes.
	 */
	public static void configure(String userServerAddress, InsightSecuritySettings loginProps)
	{
		// These statics are read later by getInstance, so they must be set before the first
		// instance is created. Otherwise the manager is built with null properties and falls back
		// to the default handlers.
		LOGIN_PROPS = loginProps;
		USER_SERVER_ADDRESS = userServerAddress;

		try
		{
			// A null loginProps throws here. The catch below then switches the shared instance to
			// the plain handlers.
			String authHandler = LOGIN_PROPS.getProperty("AuthenticationHandler");

			// If we're doing Kerberos, write the conf files out and set props.
			if (authHandler != null && authHandler.endsWith("KerberosAuthenticationHandler"))
			{
				// Both config files are written before the system properties point at them, so the
				// Kerberos and login modules never read a path that does not exist yet.
				InsightUtilities.exportFileBytes(LOGIN_MOD_CONFIG_FILENAME, (byte[])LOGIN_PROPS.get("LoginModuleConf"));
				InsightUtilities.exportFileBytes(KRB_CONFIG_FILENAME, (byte[])LOGIN_PROPS.get("KerberosConf"));

				// These are JVM-wide properties, so they affect every Kerberos and JAAS login in
				// the process, not only this manager.
				System.setProperty("java.security.krb5.conf", KRB_CONFIG_FILENAME);
				System.setProperty("java.security.auth.login.config", LOGIN_MOD_CONFIG_FILENAME);
			}
		}
		catch (Exception e)
		{
			// Error is caught as well as Exception, so a missing class or linkage failure also
			// ends in the plain handlers instead of breaking configuration.
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
					 InsightUtilities.getStackTrace(e));

			// getInstance may create the instance here with the settings just stored. It then
			// replaces the handlers it loaded with the plain ones.
			getInstance().configureAsDefault();
		}
		catch (Error e)
		{
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
					 InsightUtilities.getStackTrace(e));

			getInstance().configureAsDefault();
		}
	}

	/**
	 * Get an instance of this manager or create one if it doesn't exist yet.
	 *
	 * @return An instance of InsightUserManager.
	 */
	public static InsightUserManager getInstance()
	{
		// If we haven't got our instance, create it
		if (instance == null)
		{
			// The first call builds the instance from whatever LOGIN_PROPS holds at that moment,
			// which may still be null.
			instance = new InsightUserManager(LOGIN_PROPS);
		}
		else if (instance.securityProperties != LOGIN_PROPS)
		{
			// Reconfigure only when configure has stored another settings object.
			instance.reconfigure(LOGIN_PROPS);
		}

		// A later call reloads both handler classes only when LOGIN_PROPS is another object, so handler
		// state held by the current objects is kept otherwise. There is no synchronization, so
		// concurrent first calls can each create an instance.
		return instance;
	}

	/**
	 * Write a debug out message.
	 *
	 * @param message The message to write out.
	 */
	public static void debugOut(String message)
	{
		// Level 2 is the default debug level for this class's messages.
		debugOut(message, 2);
	}

	/**
	 * Write a debug out message.
	 *
	 * @param message The message to write out.
	 * @param level The debug level to use for the message.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("InsightLoginManager: " + message, level);
	}

	//INSTANCE VARIABLES

	/**
	 * The AuthenticationHandler to handle the authentication portion of this manager's tasks.
	 */
	protected IAuthenticationHandler authenticationHandler = null;

	/**
	 * The AuthorizationHandler to handle the authorization portion of this manager's tasks.
	 */
	protected IAuthorizationHandler authorizationHandler = null;

	/**
	 * The Properties to use get configure the session objects.
	 */
	protected java.util.Properties securityProperties = null;

	/**
	 * Constructor.
	 *
	 * @param props Properties object that contains all the properties necessary for initializing the security classes.
	 */
	public InsightUserManager(Properties props)
	{
		// Handler selection happens entirely in reconfigure. The constructor therefore never
		// leaves the handlers null, because failures fall back to the defaults.
		reconfigure(props);
	}

	/**
	 * Load the authentication and authorization handlers named in the passed properties, falling back
	 * to the default handlers if they can't be loaded.
	 *
	 * @param props Properties object that contains all the properties necessary for initializing the security subclasses.
	 */
	protected void reconfigure(Properties props)
	{
		securityProperties = props;

		// First init the individual handlers. If they can't be initialized, use default handlers.
		try
		{
			// The handler fields are always non-null after this method, because any failure
			// installs the defaults. The two getClass calls at the end rely on that.
			debugOut("Setting security handlers.");

			// Null props, a missing property name, or a class that cannot be found or instantiated
			// throws. Both handlers are then reset to the defaults together.
			String authenticationHandler = props.getProperty("AuthenticationHandler");
			String authorizationHandler = props.getProperty("AuthorizationHandler");

			debugOut("Loading AuthenticationHandler: "+ authenticationHandler);
			// Handler classes need a public no-argument constructor, because they are created by
			// reflection.
			this.authenticationHandler = (IAuthenticationHandler) Class.forName(
				authenticationHandler).newInstance();
			debugOut("Loading AuthorizationHandler: "+ authorizationHandler);
			// If only the authorization class fails, the authentication handler that already
			// loaded is still replaced. This way both handlers are always loaded from the same
			// source.
			this.authorizationHandler = (IAuthorizationHandler) Class.forName(
				authorizationHandler).newInstance();
		}
		catch (Exception e)
		{
			// On an exception, just set the handlers to the default/plain ones.
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
					 InsightUtilities.getStackTrace(e));
			// These assignments set the instance fields. The local strings of the same names are
			// scoped to the try block.
			authenticationHandler = new DefaultAuthenticationHandler();
			authorizationHandler = new DefaultAuthorizationHandler();
		}
		catch (Error e)
		{
			// On an error, just set the handlers to the default/plain ones.
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
					 InsightUtilities.getStackTrace(e));
			// Catching Error covers failures such as a class that is found but cannot be linked.
			// Those would bypass the Exception catch.
			authenticationHandler = new DefaultAuthenticationHandler();
			authorizationHandler = new DefaultAuthorizationHandler();
		}

		// Logs the classes actually in use, which may be the defaults rather than the configured
		// names.
		debugOut("AuthenticationHandler class: " +
				 this.authenticationHandler.getClass());
		debugOut("AuthorizationHandler class: " +
				 this.authorizationHandler.getClass());
	}

	/**
	 * Get an InsightServer representation of the passed user representation.
	 *
	 * @param callBack The callback handler.
	 * @return The InsightUser object.
	 */
	public InsightUser getInsightUser(SecurityCallbackHandler callBack)
		throws SecurityServerConnectionException
	{
		// The authorization handler receives the authentication handler, so it can use the current
		// session's credentials.
		return authorizationHandler.getInsightUser(callBack, authenticationHandler);
	}

	/**
	 * Determine whether or not user has already successfully authenticated this session.
	 *
	 * @return true if the user has authenticated, false otherwise.
	 */
	public boolean isAuthenticated()
	{
		// This reflects only the current authentication handler. Since getInstance replaces the
		// handlers when configure stores other settings, earlier authentication state may not carry over.
		return authenticationHandler.isAuthenticated();
	}

	/**
	 * Get the collections that are accessible to the passed user.
	 *
	 * @param callback The callback handler.
	 * @return A List of CollectionKeys for the accessible keys.
	 * @throws AuthenticationException if the authentication process failed.
	 * @throws AuthorizationException if the collection retrieval process failed.
	 * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	 */
	public List getCollections(SecurityCallbackHandler callback)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Authentication is always run before collections are fetched. A failure here throws
		// AuthenticationException, and no collection lookup is done.
		authenticationHandler.authenticate(callback);

		// Passing false skips loading the expanded collection category info.
		return authorizationHandler.getCollections(authenticationHandler, false);
	}

	/**
	 * Get the collections that are accessible to the passed user.
	 *
	 * @param callback The callback handler.
	 * @param loadExpandedCollCatInfo <code>true</code> to load expanded category info,
	 *                               <code>false</code> to not load the expanded category info.
	 * @return A List of CollectionKeys for the accessible keys.
	 * @throws AuthenticationException if the authentication process failed.
	 * @throws AuthorizationException if the collection retrieval process failed.
	 * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	 */
	public List getCollections(SecurityCallbackHandler callback, boolean loadExpandedCollCatInfo)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Same ordering as the one-argument form: authenticate first, then fetch the collections.
		authenticationHandler.authenticate(callback);
		
		return authorizationHandler.getCollections(authenticationHandler, loadExpandedCollCatInfo);
	}
	

	/**
	 * Get the collections that are accessible by MEDE users.
	 *
	 * @param callback The callback handler.
	 * @return A List of CollectionKeys for the accessible keys.
	 * @throws AuthenticationException if the authentication process failed.
	 * @throws AuthorizationException if the user retrieval process failed.
	 * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	 */
	public List getMedeCollections(SecurityCallbackHandler callback)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// MEDE collections differ from the normal lookup only in that the expanded category info
		// is loaded.
		return getCollections(callback, true);
	}

	/**
	 * Get the AuthenticationHandler implementation that this manager is using.
	 *
	 * @return The IAuthenticationHandler this manager is using.
	 */
	public IAuthenticationHandler getAuthenticationHandler()
	{
		return authenticationHandler;
	}

	/**
	 * Get the AuthorizationHandler implementation that this manager is using.
	 *
	 * @return The IAuthorizationHandler this manager is using.
	 */
	public IAuthorizationHandler getAuthorizationHandler()
	{
		return authorizationHandler;
	}

	/**
	 * Configure this manager with plain authentication/authorization handlers.
	 */
	public void configureAsDefault()
	{
		// Replaces both handlers regardless of the current configuration. configure calls this
		// after a failed Kerberos setup.
		authenticationHandler = new DefaultAuthenticationHandler();
		authorizationHandler = new DefaultAuthorizationHandler();
	}

	/**
	 * Determine whether or not the server supports the Authorization Management implementation
	 * of the IAuthorizationManager interface.
	 *
	 * @param callBack The callback handler.
	 * @return true if the server supports Authorization management, false otherwise.
	 * @throws AuthenticationException if the authentication process failed.
	 * @throws AuthorizationException if the user retrieval process failed.
	 * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	 */
	 public boolean supportsAuthorizationManagement(SecurityCallbackHandler callBack)
	 	 throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Unlike the methods below, only the callback is passed here, not the authentication
		// handler.
		return authorizationHandler.supportsManagement(callBack);
	}

	 /**
	  * Get the List AuthorizationEntityKeys for all the available IUsers in the User Management system.
	  *
	  * @param callBack The callback handler.
	  * @return A List of AuthorizationEntityKeys.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public java.util.List getUserKeys(SecurityCallbackHandler callBack)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// All the management calls below delegate to the authorization handler and pass the
		// current authentication handler along with the callback. Authentication is left to the
		// handler rather than forced here.
		return authorizationHandler.getUserKeys(authenticationHandler, callBack);
	}

	/**
	  * Get an IUser object represented by the passed AuthorizationEntityKey.
	  *
	  * @param callBack The callback handler.
	  * @param userKey The IAuthorizationEntityKey of the user we want to retrieve.
	  * @return An IUser object represented by the passed IAuthorizationEntityKey.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public IUser getUser(SecurityCallbackHandler callBack, IAuthorizationEntityKey userKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getUser(authenticationHandler, callBack, userKey);
	}

	 /**
	  * Save an IUser object to the server.
	  *
	  * @param callBack The callback handler.
	  * @param user The IUser that we want to save to the server.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public void saveUser(SecurityCallbackHandler callBack, IUser user)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Any persistence and validation happen in the handler; this method adds nothing of its
		// own.
		authorizationHandler.saveUser(authenticationHandler, callBack, user);
	}

	 /**
	   * Get the list of group IAuthorizationEntityKeys for all the available IAuthorizationGroups in the User Management system.
	   *
	   * @param callBack The callback handler.
	   * @return A List of AuthorizationEntityKeys.
	   * @throws AuthenticationException if the authentication process failed.
	   * @throws AuthorizationException if the user retrieval process failed.
	   * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	   */
	public java.util.List getAuthorizationGroupKeys(SecurityCallbackHandler callBack)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getGroupKeys(authenticationHandler, callBack);
	}

	/**
	   * Get an IAuthorizationGroup object represented by the passed AuthorizationEntityKey.
	   *
	   * @param callBack The callback handler.
	   * @param groupKey The IAuthorizationEntityKey of the IAuthorizationGroup we want to retrieve.
	   * @return An IAuthorizationGroup object represented by the passed IAuthorizationEntityKey.
	   * @throws AuthenticationException if the authentication process failed.
	   * @throws AuthorizationException if the user retrieval process failed.
	   * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	   */
	public IAuthorizationGroup getAuthorizationGroup(SecurityCallbackHandler callBack, IAuthorizationEntityKey groupKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getGroup(authenticationHandler, callBack, groupKey);
	}

	/**
	  * Save an IAuthorizationGroup object to the server.
	  *
	  * @param callBack The callback handler.
	  * @param group The IAuthorizationGroup that we want to save to the server.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public void saveAuthorizationGroup(SecurityCallbackHandler callBack, IAuthorizationGroup group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		authorizationHandler.saveGroup(authenticationHandler, callBack, group);
	}

	 /**
	  * Get the list of AuthorizationEntityKeys for all the available IShares in the User Management system.
	  *
	  * @param callBack The callback handler.
	  * @return A List of AuthorizationEntityKeys.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public java.util.List getShareKeys(SecurityCallbackHandler callBack)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getShareKeys(authenticationHandler, callBack);
	}

	/**
	  * Get an IShare object represented by the passed AuthorizationEntityKey.
	  *
	  * @param callBack The callback handler.
	  * @param shareKey The IAuthorizationEntityKey of the IShare we want to retrieve.
	  * @return An IShare object represented by the passed shareKey.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public IShare getShare(SecurityCallbackHandler callBack, IAuthorizationEntityKey shareKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getShare(authenticationHandler, callBack, shareKey);
	}

	/**
	  * Save an IShare object to the server.
	  *
	  * @param callBack The callback handler.
	  * @param shareToSave The IShare that we want to save to the server.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public void saveShare(SecurityCallbackHandler callBack, IShare shareToSave)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		authorizationHandler.saveShare(authenticationHandler, callBack, shareToSave);
	}

    /**
	  * Add a user to a share group with (or with out) the passed write privileges.
	  *
	  * @param callBack The callback handler.
	  * @param userKey The user's IAuthorizationEntityKey.
	  * @param shareGroupKey The share group's IAuthorizationEntityKey
	  * @param hasWriteAccess true if the user should be a manager of the shareGroup, false if a listener.
	  * @param autoAccept true if share invites should be automatically accepted.
	  * @param autoShow true if share invites should be automatically shown.
	  * @return true if the adding was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public boolean addUserToShare(SecurityCallbackHandler callBack, IAuthorizationEntityKey userKey,
		IAuthorizationEntityKey shareGroupKey, boolean hasWriteAccess, boolean autoAccept, boolean autoShow)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// The write-access and auto flags are passed through unchanged. Their meaning for managers
		// versus listeners is decided by the handler.
		return authorizationHandler.addUserToShare(authenticationHandler, callBack, userKey,
			shareGroupKey, hasWriteAccess, autoAccept, autoShow);
	}

    /**
	  * Set a user's share rights for a specific share.
	  *
	  * @param callBack The callback handler.
	  * @param userShareRights Key that includes the user key, share key, and the rights.
	  * @return true if the setting was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public boolean setUserShareRights(SecurityCallbackHandler callBack, IShareAuthorizationKey userShareRights)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.setUserShareRights(authenticationHandler, callBack, userShareRights);
	}

    /**
	  * Add a collection to a UserGroup with an allowed image size.
	  *
	  * @param callBack The callback handler.
	  * @param collectionKey The CollectionKey we want to present.
	  * @param collectionType The type of CollectionKey we are presenting.
	  * @param allowedImageSize The allowed image size.
	  * @param groupKey The AuthorizationGroupKey we want to add the collection to.
	  * @return true if the adding was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	public boolean addCollectionToGroup(SecurityCallbackHandler callBack, CollectionKey collectionKey,
		 String collectionType, int allowedImageSize, IAuthorizationEntityKey groupKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// allowedImageSize is passed through as given, with no range check here.
		return authorizationHandler.addCollectionToGroup(authenticationHandler, callBack, collectionKey,
			collectionType, allowedImageSize, groupKey);
	}

	/**
	  * Add a user to a user group.
	  *
	  * @param callBack The callback handler.
	  * @param userKey The user's IAuthorizationEntityKey.
	  * @param groupKey The group's IAuthorizationEntityKey.
	  * @return true if the adding was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public boolean addUserToGroup(SecurityCallbackHandler callBack, IAuthorizationEntityKey userKey,
		  IAuthorizationEntityKey groupKey)
		 throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		 return authorizationHandler.addUserToGroup(authenticationHandler, callBack, userKey, groupKey);
	 }

	/**
	  * Remove a user from a user group.
	  *
	  * @param callBack The callback handler.
	  * @param userKey The user's IAuthorizationEntityKey.
	  * @param groupKey The group's IAuthorizationEntityKey.
	  * @return true if the removal was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public boolean removeUserFromGroup(SecurityCallbackHandler callBack, IAuthorizationEntityKey userKey,
		 IAuthorizationEntityKey groupKey)
		 throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		 return authorizationHandler.removeUserFromGroup(authenticationHandler, callBack, userKey, groupKey);
	 }

	/**
	  * Remove a user from a share group.
	  *
	  * @param callBack The callback handler.
	  * @param userKey The user's IAuthorizationEntityKey.
	  * @param shareGroupKey The share group's IAuthorizationEntityKey.
	  * @return true if the removal was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public boolean removeUserFromShare(SecurityCallbackHandler callBack, IAuthorizationEntityKey userKey,
		 IAuthorizationEntityKey shareGroupKey)
		 throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		 return authorizationHandler.removeUserFromShare(authenticationHandler, callBack, userKey, shareGroupKey);
	 }

	 /**
	  * Add an IUser to the system.
	  *
	  * @param callBack The callback handler.
	  * @param userName The designated user name for the user.
	  * @return The IAuthorizationEntityKey representing the user on success.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public IAuthorizationEntityKey addUser(SecurityCallbackHandler callBack, String userName)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		// The returned key comes straight from the handler; whether it can be null on failure
		// depends on the handler in use.
		return authorizationHandler.addUser(authenticationHandler, callBack, userName);
	 }

	 /**
	  * Remove an IUser from the system.
	  *
	  * @param callBack The callback handler.
	  * @param userKey The user's IAuthorizationEntityKey.
	  * @return true is this was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public boolean removeUser(SecurityCallbackHandler callBack, IAuthorizationEntityKey userKey)
		 throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		return authorizationHandler.removeUser(authenticationHandler, callBack, userKey);
	 }

	 /**
	  * Add a user user-group to the system.
	  *
	  * @param callBack The callback handler.
	  * @param groupName The designated group name for the group.
	  * @param groupDescription The description of the group.
	  * @return The AuthorizationEntityKey representing the group on success.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public IAuthorizationEntityKey addUserGroup(SecurityCallbackHandler callBack, String groupName, String groupDescription)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		return authorizationHandler.addUserGroup(authenticationHandler, callBack, groupName, groupDescription);
	 }

	 /**
	  * Remove an IAuthorizationGroup from the system.
	  *
	  * @param callBack The callback handler.
	  * @param groupKey The group's AuthorizationEntityKey.
	  * @return true is this was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public boolean removeUserGroup(SecurityCallbackHandler callBack, IAuthorizationEntityKey groupKey)
		 throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		return authorizationHandler.removeUserGroup(authenticationHandler, callBack, groupKey);
	 }

	 /**
	  * Add an IShare to the system.
	  *
	  * @param callBack The callback handler.
	  * @param shareName The designated name for the share.
	  * @return The AuthorizationEntityKey representing the share on success.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public IAuthorizationEntityKey addShare(SecurityCallbackHandler callBack, String shareName)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		return authorizationHandler.addShare(authenticationHandler, callBack, shareName);
	 }

	 /**
	  * Remove an IShare from the system.
	  *
	  * @param callBack The callback handler.
	  * @param shareKey The share's AuthorizationEntityKey.
	  * @return true is this was successful, false otherwise.
	  * @throws AuthenticationException if the authentication process failed.
	  * @throws AuthorizationException if the user retrieval process failed.
	  * @throws SecurityServerConnectionException if there was a problem connecting to the security server.
	  */
	 public boolean removeShare(SecurityCallbackHandler callBack, IAuthorizationEntityKey shareKey)
		 throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	 {
		return authorizationHandler.removeShare(authenticationHandler, callBack, shareKey);
	 }
}
