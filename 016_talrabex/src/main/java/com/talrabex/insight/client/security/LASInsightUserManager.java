/*
 * Builds the pair of authentication and authorization handlers used by the client and forwards
 * each security call to them. Construction first runs configure, which stores the settings and
 * server address. For a Kerberos setup, configure also writes two configuration files and points
 * JVM system properties at them. It then runs reconfigure, which installs the handler objects.
 * Almost every public operation passes the authentication handler into the authorization handler
 * so that handler can act for the current login, and the collection queries authenticate first.
 * The user server's version is fetched on demand over a short-lived client connection and cached
 * in a static field shared by all instances.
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

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

public class LASInsightUserManager implements IAuthorizationManager, Serializable
{
	public static final long serialVersionUID = 21072L;

	protected InsightSecuritySettings LOGIN_PROPS = null;
	/**
	 * Both paths are computed by field initializers, which run before the constructor body, so
	 * they are ready when configure writes the Kerberos files.
	 */
	protected String LOGIN_MOD_CONFIG_FILENAME		= InsightUtilities.getUserHomeDirFilepath("login_module_config.conf", "SelmeVia");
	protected String KRB_CONFIG_FILENAME			= InsightUtilities.getUserHomeDirFilepath("krb_config.conf", "SelmeVia");
	protected String USER_SERVER_ADDRESS			= "";
	/**
	 * Static, so one cached version is shared by every instance in the JVM; configure resets it
	 * and getInsightUserServerVersion fills it lazily.
	 */
	protected static InsightVersion insightUserServerVersion = null;

	/**
	 * Must run before reconfigure, because reconfigure reads the LOGIN_PROPS stored here.
	 * Resetting the cached version makes the next version query ask the newly given server.
	 */
	public void configure(String userServerAddress, InsightSecuritySettings props)
	{
		LOGIN_PROPS = props;
		USER_SERVER_ADDRESS = userServerAddress;
		insightUserServerVersion = null;

		try
		{
			// A null settings object throws here and is caught below, which falls back to the
			// default handlers.
			String authenHandler = LOGIN_PROPS.getProperty("AuthenticationHandler");
			// Only a class name ending in KerberosAuthenticationHandler triggers the file export;
			// any other value, or none, leaves the JVM properties untouched.
			if ((authenHandler != null) && (authenHandler.endsWith("KerberosAuthenticationHandler")))
			{
				// Both settings entries must hold raw byte arrays; a missing entry or another type
				// fails the cast or export and lands in the catch blocks.
				InsightUtilities.exportFileBytes(LOGIN_MOD_CONFIG_FILENAME, (byte [])(LOGIN_PROPS.get("LoginModuleConf")));
				InsightUtilities.exportFileBytes(KRB_CONFIG_FILENAME, (byte [])(LOGIN_PROPS.get("KerberosConf")));
				// These are JVM-wide system properties, so they affect every Kerberos and JAAS
				// login in the process, not just this instance.
				System.setProperty("java.security.krb5.conf", KRB_CONFIG_FILENAME);
				System.setProperty("java.security.auth.login.config", LOGIN_MOD_CONFIG_FILENAME);
			}
		}
		catch (Exception exc)
		{
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" + InsightUtilities.getStackTrace(exc));
			configureAsDefault();
		}
		catch(Error err)
		{
			// Errors such as a missing class are caught too, so a broken Kerberos setup falls back
			// to the default handlers instead of aborting construction here.
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" + InsightUtilities.getStackTrace(err));
			configureAsDefault();
		}
	}

	/**
	 * Equivalent to calling the constructor, offered as a static factory entry point.
	 */
	public static LASInsightUserManager createInstance(String userServerAddress, InsightSecuritySettings props)
	{
		return new LASInsightUserManager(userServerAddress, props);
	}

	/**
	 * Logs at Debug.MEDIUM; every message gets the fixed InsightLoginManager prefix.
	 */
	public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("InsightLoginManager: " + s, level);
	}

	/**
	 * These null initializers run before the constructor body, so they do not overwrite the
	 * handlers that configure and reconfigure assign.
	 */
	protected IAuthenticationHandler authenticationHandler = null;
	protected IAuthorizationHandler authorizationHandler = null;
	protected Properties securityProperties = null;

	/**
	 * Order matters: configure stores LOGIN_PROPS first, and reconfigure then replaces whatever
	 * handlers the configure fallback may have set.
	 */
	public LASInsightUserManager(String userServerAddress, InsightSecuritySettings props)
	{
		configure(userServerAddress, props);
		reconfigure(LOGIN_PROPS);
	}

	/**
	 * The AuthenticationHandler and AuthorizationHandler values read here are only written to the
	 * log; both the normal path and the catch paths construct the same LAS handler classes,
	 * passing this manager to each.
	 */
	protected void reconfigure(Properties properties)
	{
		try
		{
			//Create authentication & authorization handlers now
			debugOut("Setting security handlers.");
			// With null properties this line throws, and the catch creates the same handlers, so
			// both fields are set whenever this method finishes normally.
			String authenHndlr = properties.getProperty("AuthenticationHandler");
			String authorHndlr = properties.getProperty("AuthorizationHandler");

			debugOut("Loading AuthenticationHandler: " + authenHndlr);
			authenticationHandler =  new LASAuthenticationHandler(this);

			debugOut("Loading AuthorizationHandler: " + authorHndlr);
			authorizationHandler =   new LASAuthorizationHandler(this);
		}
		catch (Exception exc)
		{
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" + InsightUtilities.getStackTrace(exc));
			authenticationHandler = new LASAuthenticationHandler(this);
			authorizationHandler =   new LASAuthorizationHandler(this);
		}
		catch(Error err)
		{
			debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" + InsightUtilities.getStackTrace(err));
			authenticationHandler = new LASAuthenticationHandler(this);
			authorizationHandler =   new LASAuthorizationHandler(this);
		}

		// Reached after either path, so these getClass calls rely on both fields being non-null by
		// now.
		debugOut("AuthenticationHandler class: " + authenticationHandler.getClass());
		debugOut("AuthorizationHandler class: " + authorizationHandler.getClass());
	}

	/**
	 * The authorization handler produces the user and receives the authentication handler so it
	 * can work from the current login.
	 */
	public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler) throws SecurityServerConnectionException
	{
		return authorizationHandler.getInsightUser(callbackHandler, authenticationHandler);
	}

	public boolean isAuthenticated()
	{
		return authenticationHandler.isAuthenticated();
	}

	/**
	 * Authenticates with the callback before asking for collections; if authenticate throws, no
	 * lookup is made. Passes false for medeOnly.
	 */
	public List getCollections(SecurityCallbackHandler callback)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		authenticationHandler.authenticate(callback);
		return authorizationHandler.getCollections(authenticationHandler, false);
	}

	/**
	 * Same flow as the single-argument form, with medeOnly forwarded unchanged.
	 */
	public List getCollections(SecurityCallbackHandler callback, boolean medeOnly)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		authenticationHandler.authenticate(callback);
		return authorizationHandler.getCollections(authenticationHandler, medeOnly);
	}

	public List getMedeCollections(SecurityCallbackHandler callback)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return getCollections(callback, true);
	}


	public IAuthenticationHandler getAuthenticationHandler()
	{
		return authenticationHandler;
	}

	public IAuthorizationHandler getAuthorizationHandler()
	{
		return authorizationHandler;
	}

	/**
	 * Also the fallback from the configure catch blocks; the constructor's later reconfigure call
	 * replaces these instances again.
	 */
	public void configureAsDefault()
	{
		authenticationHandler = new LASAuthenticationHandler(this);
		authorizationHandler  = new LASAuthorizationHandler(this);
	}

	public boolean supportsAuthorizationManagement(SecurityCallbackHandler callbackHandler)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		// Unlike the management methods below, this passes only the callback and not the
		// authentication handler.
		return authorizationHandler.supportsManagement(callbackHandler);
	}

	/**
	 * This and each following management method forward straight to the authorization handler,
	 * adding the authentication handler as the first argument; none of them calls authenticate
	 * itself, unlike getCollections.
	 */
	public List getUserKeys(SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getUserKeys(authenticationHandler, callbackHandler);
	}

	public IUser getUser(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getUser(authenticationHandler, callbackHandler, key);
	}

	public void saveUser(SecurityCallbackHandler callbackHandler, IUser user)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		authorizationHandler.saveUser(authenticationHandler, callbackHandler, user);
	}

	public List getAuthorizationGroupKeys(SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getGroupKeys(authenticationHandler, callbackHandler);
	}

	public IAuthorizationGroup getAuthorizationGroup(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getGroup(authenticationHandler, callbackHandler, key);
	}

	public void saveAuthorizationGroup(SecurityCallbackHandler callbackHandler, IAuthorizationGroup group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		authorizationHandler.saveGroup(authenticationHandler, callbackHandler, group);
	}

	public List getShareKeys(SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getShareKeys(authenticationHandler, callbackHandler);
	}

	public IShare getShare(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.getShare(authenticationHandler, callbackHandler, key);
	}

	public void saveShare(SecurityCallbackHandler callbackHandler, IShare share)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		authorizationHandler.saveShare(authenticationHandler, callbackHandler, share);
	}

	public boolean addUserToShare(SecurityCallbackHandler callbackHandler,
								  IAuthorizationEntityKey user,
								  IAuthorizationEntityKey share,
								  boolean writePriv,
								  boolean deletePriv,
								  boolean createFolderPriv)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// The three privilege flags are forwarded in the order write, delete, create-folder.
		return authorizationHandler.addUserToShare(authenticationHandler, callbackHandler, user, share, writePriv, deletePriv, createFolderPriv);
	}

	public boolean setUserShareRights(SecurityCallbackHandler callbackHandler, IShareAuthorizationKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return authorizationHandler.setUserShareRights(authenticationHandler, callbackHandler, key);
	}

	public boolean addCollectionToGroup(SecurityCallbackHandler callbackHandler,
										 CollectionKey collection,
										 String serverAddress,
										 int serverPort,
										 IAuthorizationEntityKey group)
		throws AuthenticationException,
			  AuthorizationException,
			  SecurityServerConnectionException
	{
		// The collection is identified together with its server address and port.
		return authorizationHandler.addCollectionToGroup(authenticationHandler, callbackHandler,
														 collection, serverAddress, serverPort, group);
	}

	public boolean addUserToGroup(SecurityCallbackHandler callbackHandler,
								  IAuthorizationEntityKey user,
								  IAuthorizationEntityKey group)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return authorizationHandler.addUserToGroup(authenticationHandler, callbackHandler, user, group);
	}

	public boolean removeUserFromGroup(SecurityCallbackHandler callbackHandler,
									   IAuthorizationEntityKey user,
									   IAuthorizationEntityKey group)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return   authorizationHandler.removeUserFromGroup(authenticationHandler,
														  callbackHandler, user, group);
	}

	public boolean removeUserFromShare(SecurityCallbackHandler callbackHandler,
									   IAuthorizationEntityKey user,
									   IAuthorizationEntityKey share)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return authorizationHandler.removeUserFromShare(authenticationHandler, callbackHandler, user, share);
	}

	public IAuthorizationEntityKey addUser(SecurityCallbackHandler callbackHandler, String userName)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return authorizationHandler.addUser(authenticationHandler, callbackHandler, userName);
	}

	public boolean removeUser(SecurityCallbackHandler callbackHandler,
							  IAuthorizationEntityKey key)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return authorizationHandler.removeUser(authenticationHandler, callbackHandler, key);
	}

	public IAuthorizationEntityKey addUserGroup(SecurityCallbackHandler callbackHandler, String groupName, String groupCodeKey)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return authorizationHandler.addUserGroup(authenticationHandler, callbackHandler, groupName, groupCodeKey);
	}

	public boolean removeUserGroup(SecurityCallbackHandler callbackHandler,
							  IAuthorizationEntityKey key)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return authorizationHandler.removeUserGroup(authenticationHandler, callbackHandler, key);
	}

	public IAuthorizationEntityKey addShare(SecurityCallbackHandler callbackHandler, String shareName)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return authorizationHandler.addShare(authenticationHandler, callbackHandler, shareName);
	}

	public boolean removeShare(SecurityCallbackHandler callbackHandler,
							  IAuthorizationEntityKey key)
		throws AuthenticationException,
			   AuthorizationException,
			   SecurityServerConnectionException
	{
		return authorizationHandler.removeShare(authenticationHandler, callbackHandler, key);
	}

	/**
	 * Once a version has been obtained, it is returned without contacting the server. Failures are
	 * not cached, so each later call retries the lookup.
	 */
	public InsightVersion getInsightUserServerVersion(SecurityCallbackHandler callbackHandler)
		throws SecurityServerConnectionException
	{
		if (insightUserServerVersion == null)
		{
			InsightUserClient iuc = null;
			try
			{
				// A new client is opened for each lookup and closed in the finally block, even
				// when the exception below is thrown.
				iuc = new InsightUserClient(USER_SERVER_ADDRESS);
				if (iuc.isConnectionGood())
					insightUserServerVersion = iuc.getServerVersion();
				// Covers both a bad connection and a server that returns no version; the cache
				// stays null in either case.
				if (insightUserServerVersion == null)
					throw new SecurityServerConnectionException(false, false);
			}
			finally
			{
				if (iuc != null)
					iuc.closeConnection();
			}
		}
		return insightUserServerVersion;
	}

	public String getUserServerAddress()
	{
		return USER_SERVER_ADDRESS;
	}

}
