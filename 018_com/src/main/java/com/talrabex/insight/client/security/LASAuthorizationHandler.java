/*
 * Authorizes users and manages users, user groups and shares on a remote user server whose address
 * comes from the owning LASInsightUserManager. Most operations open a new InsightUserClient, check
 * its connection, make one remote call and close it in a finally block. Listing methods turn the
 * server's UserKey, UserGroupKey and UserShareKey records into
 * ManagedInsightAuthorizationEntityKey objects tagged with an entity class. The get methods turn
 * such a key back into a populated ManagedInsightUser, ManagedUserGroup or ManagedShare through
 * updateAuthorizationEntity, which stores the result in the shared, synchronized entityMap. Save,
 * add and remove calls map the entity kind to the integer codes 0 for users, 1 for groups and 2
 * for shares, and a successful remove also drops the key from entityMap.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.IAuthorizationEntity;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IAuthorizationGroup;
import com.talrabex.insight.client.security.iface.IAuthorizationHandler;
import com.talrabex.insight.client.security.iface.IShare;
import com.talrabex.insight.client.security.iface.IShareAuthorizationKey;
import com.talrabex.insight.client.security.iface.IUser;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.usergroup.ShareFolder;
import com.talrabex.insight.server.usergroup.UserGroupKey;
import com.talrabex.insight.server.usergroup.UserKey;
import com.talrabex.insight.server.usergroup.UserShareKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Instances share entityMap across threads, and updateAuthorizationEntity locks on it. The three
 * static Class fields are not part of the serialized state, because Java does not serialize static
 * fields. After deserialization they are filled again lazily, through loadClass, by the
 * conditional expressions used throughout the class.
 */
public class LASAuthorizationHandler implements IAuthorizationHandler, Serializable
{

	// Protected ////////////////


	/** A Map of IAuthorizationEntityKey / IAuthorizationEntity pairs. */
	protected Map entityMap = Collections.synchronizedMap(new HashMap());


	/** A Reference to the manager that instantiated this. */
	protected LASInsightUserManager lasInsightUserManager = null;


	// Public ////////////////


	/** The serial version id. */
	public static final long serialVersionUID = 29264;


	// Package ////////////////


	/** A Convenience reference to the ManagedInsightUser class */
	static Class managedInsightUserClass = null;


	/** A Convenience reference to the ManagedUserGroup class */
	static Class managedUserGroupClass = null;


	/** A Convenience reference to the ManagedShare class */
	static Class managedShareClass = null;



	/**
	 * Logs at Debug.MEDIUM by delegating to the two-argument form, so callers that do not care
	 * about the level get a single default.
	 */
	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);

	}// end debugOut()

	
	public static void debugOut(String out, int level)
	{
		// Every message from this handler is sent with the "DefaultAuthorizationHandler: " prefix,
		// so log lines can be filtered by that tag whatever level is passed.
		Debug.debugOut("DefaultAuthorizationHandler: " + out, level);

	}// end debugOut()


	//========================================
	// Constructors


	public LASAuthorizationHandler(LASInsightUserManager lasInsightUserManager)
	{
		// Every remote call below reads the user server address from this manager at call time.
		// The manager must therefore be set before any method that talks to the server, and a
		// change of address in the manager takes effect on the next call.
		this.lasInsightUserManager = lasInsightUserManager;

	}// end Constructor()


	//=========================================
	// Public IAuthorizationHandler Methods


	public List getCollections(IAuthenticationHandler authenticationHandler, boolean isMede)
		throws AuthorizationException, SecurityServerConnectionException
	{
		// Only DefaultAuthenticationHandler exposes the username and password used below. Any
		// other handler type, and null (instanceof is false for null), is refused as an
		// authorization failure rather than a connection error.
		if(!(authenticationHandler instanceof DefaultAuthenticationHandler))
        {
			throw new AuthorizationException();
        }

		DefaultAuthenticationHandler authHandler = (DefaultAuthenticationHandler)authenticationHandler;
		String username = authHandler.getUsername();
        String password = authHandler.getPassword();
        // A null password is sent as an empty string, so the server call never receives null for
        // it.
        if(password == null) password = "";

		debugOut("Authorize: " + username);

		Vector authorizedCollections = new Vector();

		// A new connection is opened for this one query and is not shared with any other method.
		InsightUserClient client = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
		if(client.isConnectionGood())
		{
			List collections;
			// isMede chooses which of the two server queries runs. Both take the same username and
			// password, and both results go through the same checks below.
			if(isMede)
				collections = client.getAvailableMedeCollections(username, password);
			else
				collections = client.getAvailableCollections(username, password);
			
			// The connection is closed as soon as the list arrives, before the result is checked
			// or an exception is thrown.
			client.closeConnection();

			// The size is read only when the list is non-null, so a null result is logged as 0
			// collections instead of failing here.
			debugOut("Received " + (collections == null ? 0 : collections.size()) + " collection(s).");

			// Null and empty results are both treated as a denial. A user with access to no
			// collections gets an AuthorizationException, so a normal return always carries at
			// least one collection.
			if(collections == null || collections.size() < 1)
				throw new AuthorizationException();
			else
				return collections;
		}
		else
		{
			// A failed connection check is reported with the same
			// SecurityServerConnectionException(false, true) form that every other method here
			// uses.
			throw new SecurityServerConnectionException(false, true);
		}
	}


	/** Returns the InsightUser object associated with this callbackHandler instance. */
    public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler, IAuthenticationHandler authenticationHandler)
	    throws SecurityServerConnectionException
    {
        // Declared outside the try so the finally block can see it. If the constructor throws, it
        // stays null, and the null check in finally skips the close.
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            // The check runs before the query. When it fails, the exception still passes through
            // finally, which closes the client that was opened.
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // The lookup uses only the callback handler's username. updateAuthorizationEntity
            // calls this with a DefaultCallbackHandler built from a key, and it treats a null
            // result as an unknown user.
            return insightUserClient.getInsightUser(callbackHandler.getUsername());
        }
        finally
        {
            // Runs on normal return and on any exception, so each opened client is closed exactly
            // once.
            if(insightUserClient != null)
            {
                insightUserClient.closeConnection();
            }
        }
    }


	/** Returns the list of UserGroupKeys and UserShareKeys assocated with this callback's user. * */
    protected List getUserGroupsAndShares(SecurityCallbackHandler callbackHandler)
	    throws SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            // Same open, check and close-in-finally pattern as getInsightUser, with one connection
            // per call.
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // The result is positional. updateAuthorizationEntity reads element 0 as the user's
            // list of UserGroupKey objects and element 1 as the list of UserShareKey objects.
            return insightUserClient.getUserGroupsAndSharesForUser(callbackHandler.getUsername());
        }
        finally
        {
            if(insightUserClient != null)
            {
                insightUserClient.closeConnection();
            }
        }
    }


	/** Returns the list of UserKeys associated with this group. * */
    protected List getUsersInGroup(String groupName)
	    throws SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // Returns the group's members as UserKey objects. updateAuthorizationEntity reads only
            // their login names.
            return insightUserClient.getUserKeyListByGroup(groupName);
        }
        finally
        {
            if(insightUserClient != null)
            {
                insightUserClient.closeConnection();
            }
        }
    }


	/** Returns the list of UserKeys associated with this share. * */
    protected List getUsersInShare(String shareName)
	    throws SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // Returns the share's users as UserKey objects whose share privilege flags
            // (isShareWritePriv, isShareDeletePriv, isShareCreatePriv) describe their rights on
            // this share.
            return insightUserClient.getUserKeyListByShare(shareName);
        }
        finally
        {
            if(insightUserClient != null)
            {
                insightUserClient.closeConnection();
            }
        }
    }


	/**
	 * Always returns <code>true</code>; management is always supported.
	 */
    public boolean supportsManagement(SecurityCallbackHandler callbackHandler)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // No server call is made, so none of the declared exceptions is ever thrown from here.
        return true;
    }


	/**
	 * Returns all user <code>IAuthorizationEntityKey</code>'s associated
	 * with this <code>Authorization</code> instance.
	 * @throws com.talrabex.insight.client.security.iface.AuthenticationException
	 *          If no credentials could be obtained and stored.
	 * @throws com.talrabex.insight.client.security.iface.AuthorizationException
	 *          If an error occurred during authorization, such as insufficient
	 *          credentials for management.
	 * @throws com.talrabex.insight.client.security.iface.SecurityServerConnectionException
	 *          If unable to establish connection to security service.
	 */
    public List getUserKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // The conditional loads ManagedInsightUser once and caches it in the static field. Every
        // later use gets the same Class object, which getAuthorizationEntityKeys compares with ==
        // to choose the user branch.
        return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, (managedInsightUserClass == null ? (managedInsightUserClass = loadClass("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass));
    }


	/** Returns the <code>IUser</code> for the specified key. */
    public IUser getUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey iAuthorizationEntityKey)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // force is true, so the user is fetched from the server again on every call and the cache
        // entry is replaced. A key made for another class throws IllegalArgumentException in
        // updateAuthorizationEntity, and a key of another implementation throws ClassCastException
        // there.
        return (ManagedInsightUser)updateAuthorizationEntity(authenticationHandler, callbackHandler, iAuthorizationEntityKey, (managedInsightUserClass == null ? (managedInsightUserClass = loadClass("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass), true);
    }


	/**
	 * Stores the information associated with the specified user.
	 * @throws com.talrabex.insight.client.security.iface.AuthenticationException
	 *          If no credentials could be obtained and stored.
	 * @throws com.talrabex.insight.client.security.iface.AuthorizationException
	 *          If an error occurred during authorization, such as insufficient
	 *          credentials for management.
	 * @throws com.talrabex.insight.client.security.iface.SecurityServerConnectionException
	 *          If unable to establish connection to security service.
	 */
    public void saveUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IUser iUser)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // saveAuthorizationEntity returns false both when the server rejects the save and when the
        // entity is not one of the three managed types. Both cases become an
        // AuthorizationException, so a normal return means the server accepted the save.
        if(saveAuthorizationEntity(iUser))
        {
            return;
        }
        else
        {
            throw new AuthorizationException();
        }
    }


	/**
	 * Returns all <code>IUserGroupKey</code>'s associated
	 * with this <code>Authorization</code> instance.
	 * @throws com.talrabex.insight.client.security.iface.AuthenticationException
	 *          If no credentials could be obtained and stored.
	 * @throws com.talrabex.insight.client.security.iface.AuthorizationException
	 *          If an error occurred during authorization, such as insufficient
	 *          credentials for management.
	 * @throws com.talrabex.insight.client.security.iface.SecurityServerConnectionException
	 *          If unable to establish connection to security service.
	 */
    public List getGroupKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Same lazy class loading as getUserKeys, with ManagedUserGroup selecting the group branch
        // of the listing.
        return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, (managedUserGroupClass == null ? (managedUserGroupClass = loadClass("com.talrabex.insight.client.security.ManagedUserGroup")) : managedUserGroupClass));
    }


	/** Returns the <code>IUserGroup</code> for the specified key. */
    public IAuthorizationGroup getGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey iAuthorizationEntityKey)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Always refetches the group, its member list and its full info from the server, using
        // three separate connections, and replaces the cached entry.
        return (ManagedUserGroup)updateAuthorizationEntity(authenticationHandler, callbackHandler, iAuthorizationEntityKey, (managedUserGroupClass == null ? (managedUserGroupClass = loadClass("com.talrabex.insight.client.security.ManagedUserGroup")) : managedUserGroupClass), true);
    }


	/**
	 * Stores the information associated with the specified userGroup.
	 * @throws com.talrabex.insight.client.security.iface.AuthenticationException
	 *          If no credentials could be obtained and stored.
	 * @throws com.talrabex.insight.client.security.iface.AuthorizationException
	 *          If an error occurred during authorization, such as insufficient
	 *          credentials for management.
	 * @throws com.talrabex.insight.client.security.iface.SecurityServerConnectionException
	 *          If unable to establish connection to security service.
	 */
    public void saveGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationGroup iAuthorizationGroup)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // A false result becomes an AuthorizationException, so a normal return means the server
        // reported success.
        if(saveAuthorizationEntity(iAuthorizationGroup))
        {
            return;
        }
        else
        {
            throw new AuthorizationException();
        }
    }


	/**
	 * Returns all <code>IUserShareKey</code>'s associated
	 * with this <code>Authorization</code> instance.
	 * @throws com.talrabex.insight.client.security.iface.AuthenticationException
	 *          If no credentials could be obtained and stored.
	 * @throws com.talrabex.insight.client.security.iface.AuthorizationException
	 *          If an error occurred during authorization, such as insufficient
	 *          credentials for management.
	 * @throws com.talrabex.insight.client.security.iface.SecurityServerConnectionException
	 *          If unable to establish connection to security service.
	 */
    public List getShareKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Lists every share known to the server, not only the shares this caller can use. Each key
        // carries the share name and the ManagedShare class.
        return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, (managedShareClass == null ? (managedShareClass = loadClass("com.talrabex.insight.client.security.ManagedShare")) : managedShareClass));
    }


	/** Returns the <code>IUserShare</code> for the specified key. */
    public IShare getShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey iAuthorizationEntityKey)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Always refetches the share's info and its users with their rights, then caches the
        // rebuilt ManagedShare under this key.
        return (ManagedShare)updateAuthorizationEntity(authenticationHandler, callbackHandler, iAuthorizationEntityKey, (managedShareClass == null ? (managedShareClass = loadClass("com.talrabex.insight.client.security.ManagedShare")) : managedShareClass), true);
    }


	/**
	 * Stores the information associated with the specified share.
	 * @throws com.talrabex.insight.client.security.iface.AuthenticationException
	 *          If no credentials could be obtained and stored.
	 * @throws com.talrabex.insight.client.security.iface.AuthorizationException
	 *          If an error occurred during authorization, such as insufficient
	 *          credentials for management.
	 * @throws com.talrabex.insight.client.security.iface.SecurityServerConnectionException
	 *          If unable to establish connection to security service.
	 */
    public void saveShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IShare iShare)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // A false result becomes an AuthorizationException, as in saveUser and saveGroup.
        if(saveAuthorizationEntity(iShare))
        {
            return;
        }
        else
        {
            throw new AuthorizationException();
        }
    }


	// Private shared authorization entity methods

	/** Returns the <code>IAuthorizationEntityKey</code>s associated with the specified class. */
    private List getAuthorizationEntityKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, Class entityClass)
	    throws SecurityServerConnectionException
    {
        // A single connection serves the whole listing and is closed in finally, including when a
        // cast inside a loop fails.
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // A class that matches none of the three branches falls through and returns this empty
            // list rather than throwing.
            List list = new ArrayList();
            // Compared with ==, so only the exact Class object held in the static field matches.
            // The public list methods always pass that same object.
            if(entityClass == (managedInsightUserClass == null ? (managedInsightUserClass = loadClass("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass))
            {
                for(Iterator iterator = insightUserClient.getUserKeyList().iterator(); iterator.hasNext();)
                {
                    UserKey userKey = (UserKey)iterator.next();
                    // The login name becomes the key's unique identifier. Later lookups, saves and
                    // removals send it back to the server.
                    ManagedInsightAuthorizationEntityKey managedInsightAuthorizationEntityKey = new ManagedInsightAuthorizationEntityKey(userKey.getLoginName(), entityClass);
                    // Builds the display text from whichever name parts are present. For login u1,
                    // first name F and last name L, the result is "u1 (F L)". With only the first
                    // name it is "u1 (F )", because the space is always appended after a first
                    // name.
                    String name = "";
                    if(userKey.getFirstName() != null && !userKey.getFirstName().equals(""))
                    {
                        name += userKey.getFirstName() + " ";
                    }
                    if(userKey.getLastName() != null && !userKey.getLastName().equals(""))
                    {
                        name += userKey.getLastName();
                    }
                    // When both name parts are null or empty, no presentation name is set, and the
                    // key keeps whatever default its class provides.
                    if(!name.equals(""))
                    {
                        managedInsightAuthorizationEntityKey.setPresentationName(userKey.getLoginName() + " (" + name + ")");
                    }
                    list.add(managedInsightAuthorizationEntityKey);
                }

            }
            else
            if(entityClass == (managedUserGroupClass == null ? (managedUserGroupClass = loadClass("com.talrabex.insight.client.security.ManagedUserGroup")) : managedUserGroupClass))
            {
                // Group keys carry only the group name and the ManagedUserGroup class. The loop
                // adds each key in its update clause, so its body is empty.
                for(Iterator iterator1 = insightUserClient.getUserGroupKeyList().iterator(); iterator1.hasNext(); list.add(new ManagedInsightAuthorizationEntityKey(((UserGroupKey)iterator1.next()).getName(), entityClass)));
            }
            else
            if(entityClass == (managedShareClass == null ? (managedShareClass = loadClass("com.talrabex.insight.client.security.ManagedShare")) : managedShareClass))
            {
                // Share keys are built the same way, from the share name and the ManagedShare
                // class.
                for(Iterator iterator2 = insightUserClient.getShareKeyList().iterator(); iterator2.hasNext(); list.add(new ManagedInsightAuthorizationEntityKey(((UserShareKey)iterator2.next()).getName(), entityClass)));
            }
            return list;
        }
        finally
        {
            if(insightUserClient != null)
            {
                insightUserClient.closeConnection();
            }
        }
    }


	/** Returns the <code>IAuthorizationEntity</code> associated with the specified key. */
    private IAuthorizationEntity updateAuthorizationEntity(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey iAuthorizationEntityKey, Class entityClass, boolean force)
	    throws AuthorizationException, SecurityServerConnectionException
    {
        // The cast requires a ManagedInsightAuthorizationEntityKey. Any other implementation of
        // IAuthorizationEntityKey fails here with ClassCastException.
        ManagedInsightAuthorizationEntityKey managedInsightAuthorizationEntityKey = (ManagedInsightAuthorizationEntityKey)iAuthorizationEntityKey;
        // Rejects a key built for another entity class, for example a group key passed to getUser,
        // before any cache access or server call.
        if(managedInsightAuthorizationEntityKey.getKeyedClass() != entityClass)
        {
            throw new IllegalArgumentException(managedInsightAuthorizationEntityKey.getKeyedClass().getName() + " is not a " + entityClass.getName());
        }

        IAuthorizationEntity iAuthorizationEntity = null;
        // Holding the entityMap lock makes the cache check, all the server calls and the final put
        // one step. Concurrent callers for any key wait for the whole fetch, network calls
        // included.
        synchronized(entityMap)
        {
            // With force false, a cached entity is returned without contacting the server. With
            // force true, the || short-circuits, the map is never read, and the entity is rebuilt.
            // Every caller in this class passes true.
            if(force || null == (iAuthorizationEntity = (IAuthorizationEntity)entityMap.get(managedInsightAuthorizationEntityKey)))
            {
                if(entityClass == (managedInsightUserClass == null ? (managedInsightUserClass = loadClass("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass))
                {
                    // The key's identifier is wrapped as a username in a DefaultCallbackHandler,
                    // so getInsightUser looks up this key's user.
                    InsightUser insightUser = getInsightUser(new DefaultCallbackHandler(managedInsightAuthorizationEntityKey.getUniqueIdentifier(), null), authenticationHandler);
                    if(insightUser == null)
                    {
                        // An unknown user throws before anything is put, so the cache keeps
                        // whatever entry it held before.
                        throw new AuthorizationException("No user matching key: " + managedInsightAuthorizationEntityKey);
                    }
                    // A second connection fetches the user's groups and shares. A null result
                    // leaves the ManagedInsightUser without group and share keys.
                    List groupsAndSharesList = getUserGroupsAndShares(new DefaultCallbackHandler(managedInsightAuthorizationEntityKey.getUniqueIdentifier(), null));

					// The two null arguments leave groups and shares unset. They are filled in
					// from groupsAndSharesList below when that list is non-null.
					iAuthorizationEntity = new ManagedInsightUser(insightUser, null, null);
                    if(groupsAndSharesList != null)
                    {
						// Put the groups into the InsightUser object
						List groupKeys = new ArrayList();

                        // Element 0 of the server's positional result holds UserGroupKey objects.
                        for(Iterator groupsIter = ((List)groupsAndSharesList.get(0)).iterator(); groupsIter.hasNext();)
						{
							UserGroupKey	userGroupKey = ((UserGroupKey)groupsIter.next());

							// Each group is keyed by name with the ManagedUserGroup class, so the
							// key can be passed straight to getGroup.
							groupKeys.add(new ManagedInsightAuthorizationEntityKey(userGroupKey.getName(),
										(managedUserGroupClass == null ? (managedUserGroupClass = loadClass("com.talrabex.insight.client.security.ManagedUserGroup")) : managedUserGroupClass)));
						}

						((ManagedInsightUser)iAuthorizationEntity).setAuthorizationGroupKeys(groupKeys);

						// Put the shares into the InsightUser object
						List shareKeys = new ArrayList();

                        // Element 1 holds UserShareKey objects, each carrying this user's
                        // privileges on one share.
                        for(Iterator sharesIter = ((List)groupsAndSharesList.get(1)).iterator(); sharesIter.hasNext();)
						{
							UserShareKey	userShareKey = (UserShareKey)sharesIter.next();
							// Keyed by the share name with the ManagedShare class and targeting
							// the user's key. setUserShareRights reads this form as the identifier
							// being the share and the target being the user.
							ShareAuthorizationKey shareKey = new ShareAuthorizationKey(userShareKey.getName(), (managedShareClass == null ? (managedShareClass = loadClass("com.talrabex.insight.client.security.ManagedShare")) : managedShareClass));

							// iAuthorizationEntity was built above, so its key is available as the
							// target here.
							shareKey.setTarget(iAuthorizationEntity.getKey());
							// The three privilege flags are copied one by one from the server
							// record onto the key.
							shareKey.setWrite(userShareKey.isWritePriv());
							shareKey.setDelete(userShareKey.isDeletePriv());
							shareKey.setCreate(userShareKey.isCreatePriv());

							shareKeys.add(shareKey);
						}

						((ManagedInsightUser)iAuthorizationEntity).setShareAuthorizationKeys(shareKeys);
                    }
                }
                else
                if(entityClass == (managedUserGroupClass == null ? (managedUserGroupClass = loadClass("com.talrabex.insight.client.security.ManagedUserGroup")) : managedUserGroupClass))
                {
                    // Retrieve it via a full authorization entity info call.
                    InsightUserClient conn = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
                    // This branch opens and closes its own connection directly rather than through
                    // a finally block.
                    if(!conn.isConnectionGood())
                    {
                        throw new SecurityServerConnectionException(false, true);
                    }
                    // Entity type 1 is a user group
                    List fullInfo = conn.getAuthorizationEntityInfo(1, managedInsightAuthorizationEntityKey.getUniqueIdentifier());
                    // Closed before the member lookup below, which opens its own connection.
                    conn.closeConnection();

                    // Null info means the group could not be read. Throwing here skips the put, so
                    // the cache is unchanged.
                    if(fullInfo == null)
                    {
                        throw new AuthorizationException();
                    }

                    List keys = new ArrayList();
					// A third connection lists the group's members.
					List users = getUsersInGroup (managedInsightAuthorizationEntityKey.getUniqueIdentifier());

                    for(Iterator ite = users.iterator(); ite.hasNext();)
					{
						UserKey currUser = (UserKey)ite.next();
						// Members are keyed by login name with the ManagedInsightUser class, so
						// each can be passed to getUser.
						keys.add(new ManagedInsightAuthorizationEntityKey(currUser.getLoginName(),
											(managedInsightUserClass == null ? (managedInsightUserClass = loadClass("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass)));
					}

                    // The group is built from its name and member keys, then configureWithFullInfo
                    // applies the server's full record.
                    iAuthorizationEntity = new ManagedUserGroup(managedInsightAuthorizationEntityKey.getUniqueIdentifier(), keys);
                    ((ManagedUserGroup)iAuthorizationEntity).configureWithFullInfo(fullInfo);
                }
                else
                if(entityClass == (managedShareClass == null ? (managedShareClass = loadClass("com.talrabex.insight.client.security.ManagedShare")) : managedShareClass))
                {
                    // Retrieve it via a full authorization entity info call.
                    InsightUserClient conn = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
                    // Same direct open, check and close as the group branch, but for entity type
                    // 2.
                    if(!conn.isConnectionGood())
                    {
                        throw new SecurityServerConnectionException(false, true);
                    }
                    // Entity type 2 is a share
                    List fullInfo = conn.getAuthorizationEntityInfo(2, managedInsightAuthorizationEntityKey.getUniqueIdentifier());
                    // Closed before getUsersInShare opens its own connection.
                    conn.closeConnection();

                    // No info for the share means the name is unknown, and this is reported as an
                    // authorization failure.
                    if(fullInfo == null)
                    {
                        throw new AuthorizationException();
                    }

                    // The share is built and configured before the loop because every
                    // ShareAuthorizationKey below uses its key as the target.
                    iAuthorizationEntity = new ManagedShare(managedInsightAuthorizationEntityKey.getUniqueIdentifier(), null);
                    ((ManagedShare)iAuthorizationEntity).configureWithFullInfo(fullInfo);

					// Get the shares keys and their rights
                    List infoList = new ArrayList();
					// Lists the share's users along with their rights on this share.
					List users = getUsersInShare (managedInsightAuthorizationEntityKey.getUniqueIdentifier());

                    for(Iterator ite = users.iterator(); ite.hasNext();)
					{
						UserKey currUser = (UserKey)ite.next();
						// This is the mirror of the keys built in the user branch: keyed by the
						// user's login with the ManagedInsightUser class, and targeting the share.
						// setUserShareRights accepts both forms.
						ShareAuthorizationKey shareKey = new ShareAuthorizationKey(currUser.getLoginName(),
												(managedInsightUserClass == null ? (managedInsightUserClass = loadClass("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass));

						shareKey.setTarget(iAuthorizationEntity.getKey());
						// The rights come from the share-specific flags on UserKey, not from the
						// UserShareKey flags used in the user branch.
						shareKey.setWrite(currUser.isShareWritePriv());
						shareKey.setDelete(currUser.isShareDeletePriv());
						shareKey.setCreate(currUser.isShareCreatePriv());

						infoList.add(shareKey);
					}

                    ((ManagedShare)iAuthorizationEntity).setShareAuthorizationKeys(infoList);
                }
            }

            // Add entity to entity map - it doesn't matter if we're replacing it or not.
            entityMap.put(managedInsightAuthorizationEntityKey, iAuthorizationEntity);
        }

        // With force true this is the freshly built entity, and it is the same object that was
        // just put in entityMap.
        return iAuthorizationEntity;
    }


	// Share methods

	/** Adds a user to a share. */
    public boolean addUserToShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, IAuthorizationEntityKey userKey, boolean write, boolean modify, boolean delete)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            // Same per-call connection pattern. entityMap is not updated here, but getShare and
            // getUser always refetch, so they show the change.
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // Only the identifiers of the two keys are sent. The flags are forwarded in the order
            // write, modify, delete.
            return insightUserClient.addUserToShare(shareKey.getUniqueIdentifier(), userKey.getUniqueIdentifier(), write, modify, delete);
        } finally {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }
    }


	/** Returns the subfolders of the given folder in a share. */
    public List getShareSubfolderList(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, ShareFolder shareFolder)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // The parent folder is identified by its folder ID within the share named by the key.
            return insightUserClient.getShareSubfolderList(shareKey.getUniqueIdentifier(), shareFolder.getFolderID());
        }
        finally
        {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }
    }


	/** Creates a subfolder under the given folder in a share. */
    public boolean addFolderToShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, IAuthorizationEntityKey userKey, ShareFolder shareFolder, String folderName, boolean flag)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // The new folder is created under shareFolder in the share, with folderName and flag
            // forwarded unchanged along with the user identifier.
            return insightUserClient.createShareSubfolder(shareKey.getUniqueIdentifier(), userKey.getUniqueIdentifier(), shareFolder.getFolderID(), folderName, flag);
        }
        finally
        {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }

    }


	/** Deletes the given folder from a share. */
    public boolean removeFolderFromShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, ShareFolder shareFolder, boolean flag)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // Deletes by share name and folder ID. flag is forwarded unchanged.
            return insightUserClient.deleteShareSubfolder(shareKey.getUniqueIdentifier(), shareFolder.getFolderID(), flag);
        }
        finally
        {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }

    }


	/** Sets rights on share for user. */
    public boolean setUserShareRights(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IShareAuthorizationKey iShareAuthorizationKey)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            // The connection is checked before the key is decoded, and finally closes it on every
            // path, including the IllegalArgumentException below.
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            String userKey = null;
            String shareKey = null;
            // The keyed class decides which identifier is the user and which is the share. For a
            // key with class ManagedInsightUser, identifier u1 and a target share s1, the call
            // sends user u1 and share s1.
            if(iShareAuthorizationKey.getKeyedClass() == (managedInsightUserClass == null ? (managedInsightUserClass = loadClass("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass))
            {
                userKey = iShareAuthorizationKey.getUniqueIdentifier();
                shareKey = iShareAuthorizationKey.getTarget().getUniqueIdentifier();
            } else
            if(iShareAuthorizationKey.getKeyedClass() == (managedShareClass == null ? (managedShareClass = loadClass("com.talrabex.insight.client.security.ManagedShare")) : managedShareClass))
            {
                // For a key with class ManagedShare, identifier s1 and a target user u1, the roles
                // swap, and the server again receives user u1 and share s1.
                userKey = iShareAuthorizationKey.getTarget().getUniqueIdentifier();
                shareKey = iShareAuthorizationKey.getUniqueIdentifier();
            } else
            {
                // A key for any other class, such as ManagedUserGroup, is rejected before the
                // server is asked to change anything.
                throw new IllegalArgumentException("key keys invalid class " + iShareAuthorizationKey.getKeyedClass());
            }
            // The rights are sent in the order write, delete, create.
            return insightUserClient.setUserShareRights(userKey, shareKey, iShareAuthorizationKey.isWrite(), iShareAuthorizationKey.isDelete(), iShareAuthorizationKey.isCreate());
        }
        finally
        {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }
    }


	/** Adds a collection and its role to a group. */
    public boolean addCollectionToGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, CollectionKey key, String role, int flag, IAuthorizationEntityKey userGroupKey)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }

            // The CollectionKey is wrapped through CollectionKeyWrapper.createCollectionKeyWrapper
            // before sending. The role and flag are passed as given, and the group is identified
            // by its unique identifier.
            return insightUserClient.addCollectionToGroup(CollectionKeyWrapper.createCollectionKeyWrapper(key), role, flag, userGroupKey.getUniqueIdentifier());
        }
        finally
        {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }

	}


	/** Adds a user to a group. */
    public boolean addUserToGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userGroupKey, IAuthorizationEntityKey userKey)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // Group and user are sent as unique identifiers, in that order. No cached entity is
            // updated.
            return insightUserClient.addUserToGroup(userGroupKey.getUniqueIdentifier(), userKey.getUniqueIdentifier());
        }
        finally
        {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }
    }


	/** Removes a user from a group. */
    public boolean removeUserFromGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey keyToRemove)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // key is the group and keyToRemove is the user, sent in that order.
            return insightUserClient.removeUserFromGroup(key.getUniqueIdentifier(), keyToRemove.getUniqueIdentifier());
        }
        finally
        {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }
    }


	/** Removes a user from a share. */
    public boolean removeUserFromShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey keyToRemove)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // key is the share and keyToRemove is the user, sent in that order.
            return insightUserClient.removeUserFromShare(key.getUniqueIdentifier(), keyToRemove.getUniqueIdentifier());
        }
        finally
        {
			if(insightUserClient != null)
				insightUserClient.closeConnection();
        }
    }


	/**
	 * Adds a <code>IUser</code> with the specified unique identifier.
	 * @param authenticationHandler The IAuthenticationHandler instance to pass
	 *                              to the authentication handler.
	 * @param callbackHandler The SecurityCallbackHandler to pass to the authentication handler.
	 * @param uniqueIdentifier The unique identifier for this new user.
	 * @throws com.talrabex.insight.client.security.iface.AuthenticationException
	 * 				If no credentials could be obtained and stored.
	 * @throws com.talrabex.insight.client.security.iface.AuthorizationException
	 * 				If the user could not be added.
	 * @throws com.talrabex.insight.client.security.iface.SecurityServerConnectionException
	 *          If unable to establish connection to security service.
	 */
    public IAuthorizationEntityKey addUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String uniqueIdentifier)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Type code 0 adds a user, and the identifier itself is the payload.
        if(addAuthorizationEntity(0, uniqueIdentifier))
        {
            // The returned key is built locally from the same identifier rather than read back
            // from the server.
            return new ManagedInsightAuthorizationEntityKey(uniqueIdentifier, (managedInsightUserClass == null ? (managedInsightUserClass = loadClass("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass));
        }
        else
        {
            // A server refusal is reported as an AuthorizationException, not as a false return.
            throw new AuthorizationException("Unable to add user.");
        }
    }


	/**
	 * Removes an <code>IUser</code> with the specified key.
	 * @param authenticationHandler The IAuthenticationHandler instance to pass
	 *                              to the authentication handler.
	 * @param callbackHandler The SecurityCallbackHandler to pass to the authentication handler.
	 * @param iAuthEntityKey The IUserKey for the user to remove.
	 * @throws AuthenticationException If no credentials could be obtained and stored.
	 * @throws AuthorizationException If an error occurred during authorization, such as
	 *                                insufficient credentials for management.
	 * @throws SecurityServerConnectionException If unable to establish connection to security service.
	 * @return <code>true</code> if the user was successfully removed.
	 */
    public boolean removeUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey iAuthEntityKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Type code 0. On success the key is also removed from entityMap.
        return removeAuthorizationEntity(0, iAuthEntityKey);
    }


	/**
	 * Adds an <code>IUserGroup</code> with the specified name and description.
	 * @throws AuthenticationException 	If no credentials could be obtained and stored.
	 * @throws AuthorizationException 	If the user group could not be added.
	 * @throws SecurityServerConnectionException If unable to establish connection to security service.
	 */
    public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String name, String description)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // The payload for a group is a two-element list: the name at index 0 and the description
        // at index 1.
        List info = new ArrayList();
        info.add(name);
        info.add(description);

        if(addAuthorizationEntity(1, info))
        {
            // The group's key uses the name alone, matching the keys that getGroupKeys lists.
            return new ManagedInsightAuthorizationEntityKey(name, (managedUserGroupClass == null ? (managedUserGroupClass = loadClass("com.talrabex.insight.client.security.ManagedUserGroup")) : managedUserGroupClass));
        }
        else
        {
            throw new AuthorizationException("Unable to add user group.");
        }
    }


	/** Removes a user group from the users server. */
    public boolean removeUserGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey iAuthEntityKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Type code 1 removes a user group and clears its cache entry on success.
        return removeAuthorizationEntity(1, iAuthEntityKey);
    }


	/** Adds a share to the users server. */
    public IAuthorizationEntityKey addShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String name)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Type code 2 adds a share, with the share name as the payload.
        if(addAuthorizationEntity(2, name))
        {
            return new ManagedInsightAuthorizationEntityKey(name, (managedShareClass == null ? (managedShareClass = loadClass("com.talrabex.insight.client.security.ManagedShare")) : managedShareClass));
        }
        else
        {
            throw new AuthorizationException("Unable to add share.");
        }
    }


	/**
	 * Removes a share from the users server. * */
    public boolean removeShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey iAuthEntityKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // Type code 2 removes a share and clears its cache entry on success.
        return removeAuthorizationEntity(2, iAuthEntityKey);
    }


	// Private authorization entity methods
	// Entity types: 0 = user, 1 = user group, 2 = share

	/** Adds an authorization entity. */
    private boolean addAuthorizationEntity(int authorizationEntityType, Object obj)
        throws SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // The payload type depends on the code: a String for users and shares, and a list of
            // name and description for groups.
            return insightUserClient.addAuthorizationEntity(authorizationEntityType, obj);
        }
        finally
        {
            if(insightUserClient != null)
            {
                insightUserClient.closeConnection();
            }
        }
    }


	/** Removes an authorization entity. */
    private boolean removeAuthorizationEntity(int authorizationEntityType, IAuthorizationEntityKey iAuthorizationEntityKey)
        throws SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // The server removal comes first, so a failed removal leaves any cached entity in
            // place.
            boolean removed = insightUserClient.removeAuthorizationEntity(authorizationEntityType, iAuthorizationEntityKey.getUniqueIdentifier());
            if(removed)
            {
                // The caller's key object is used to look up the cache entry.
                entityMap.remove(iAuthorizationEntityKey);
            }
            return removed;
        }
        finally
        {
            if(insightUserClient != null)
            {
                insightUserClient.closeConnection();
            }
        }
    }


	/** Saves an authorization entity. */
    private boolean saveAuthorizationEntity(IAuthorizationEntity iAuthorizationEntity)
        throws SecurityServerConnectionException
    {
        InsightUserClient insightUserClient = null;
        try
        {
            // The type is chosen before any connection is opened. An entity of any other class
            // returns false with insightUserClient still null, so finally has nothing to close.
            int authorizationEntityType = -1;
            Object obj = null;
            if(iAuthorizationEntity instanceof ManagedInsightUser)
            {
                authorizationEntityType = 0;
                // Each managed type supplies its own full-info object, which is sent with the
                // matching type code.
                obj = ((ManagedInsightUser)iAuthorizationEntity).getFullInfo();
            } else
            if(iAuthorizationEntity instanceof ManagedUserGroup)
            {
                authorizationEntityType = 1;
                obj = ((ManagedUserGroup)iAuthorizationEntity).getFullInfo();
            } else
            if(iAuthorizationEntity instanceof ManagedShare)
            {
                authorizationEntityType = 2;
                obj = ((ManagedShare)iAuthorizationEntity).getFullInfo();
            } else
            {
                return false;
            }
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
            if(!insightUserClient.isConnectionGood())
            {
                throw new SecurityServerConnectionException(false, true);
            }
            // The saved entity is not written back into entityMap. The next get refetches it
            // anyway, because force is true.
            return insightUserClient.saveAuthorizationEntity(authorizationEntityType, obj);
        }
        finally
        {
            if(insightUserClient != null)
            {
                insightUserClient.closeConnection();
            }
        }
    }

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError. This lets the
	 * conditional expressions that fill the static Class fields run inside methods whose throws
	 * clauses do not declare it.
	 */
	static Class loadClass(String className)
    {
        try
        {
            // Class.forName resolves the name with this class's loader and initializes the class
            // on first load.
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Only the exception message is kept. The error propagates through every caller,
            // because none of them catches Error.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }


}// end LASAuthorizationHandler()
