/*
 * Authorizes and administers users, user groups and shares by talking to a remote user server
 * whose address comes from the LASInsightUserManager given at construction. Each operation opens
 * its own InsightUserClient, checks that the connection is good, makes one or a few requests and
 * closes the connection again, so no connection is held between calls. Listing methods turn server
 * key objects into ManagedInsightAuthorizationEntityKey values, and lookup methods turn such a key
 * back into a ManagedInsightUser, ManagedUserGroup or ManagedShare filled from the server and
 * cached in entityMap. Add, remove and save requests name the entity kind by a numeric type and
 * the entity by its unique identifier.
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

public class LASAuthorizationHandler
implements IAuthorizationHandler, Serializable
{
	/**
	 * Fixed stream identifier for Java serialization, so serialized handlers stay readable as long
	 * as this value is unchanged.
	 */
	public static final long serialVersionUID = 29264l;

	/**
	 * Logs at level 2, the default used by the shorter overload.
	 */
	public static void debugOut(String message)
    {
		debugOut(message, 2);
	}

    public static void debugOut(String message, int level)
    {
		// Every message gets the same prefix so handler output can be picked out of the shared
		// debug log.
		Debug.debugOut("DefaultAuthorizationHandler: " + message, level);
	}

    public LASAuthorizationHandler(LASInsightUserManager manager)
    {
		lasInsightUserManager = manager;
	}

	/**
	 * Asks the user server which collections the handler's credentials may open; with medeOnly
	 * true only the Mede collection list is requested. Unlike the other server calls, this one
	 * checks the credentials themselves rather than an entity identifier.
	 */
	public List getCollections(IAuthenticationHandler handler, boolean medeOnly)
        throws AuthorizationException, SecurityServerConnectionException
    {
		// Only a DefaultAuthenticationHandler exposes a plain username and password, so any other
		// handler type is refused outright.
		if(!(handler instanceof DefaultAuthenticationHandler))
			throw new AuthorizationException();

		DefaultAuthenticationHandler plainHandler = (DefaultAuthenticationHandler)handler;
		String username = plainHandler.getUsername();
		String password = plainHandler.getPassword();
		// The server call is always given a non-null password; a missing one is sent as the empty
		// string.
		if(password == null)
			password = "";

		debugOut((new StringBuffer()).append("Authorize: ").append(username).toString());
		List collections = new Vector();
		InsightUserClient iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
		// A bad connection is reported as SecurityServerConnectionException, so callers can tell a
		// server outage from a refusal, which is AuthorizationException.
		if(!iuc.isConnectionGood())
			throw new SecurityServerConnectionException(false, true);

		if(medeOnly)
			collections = iuc.getAvailableMedeCollections(username, password);
		else
			collections = iuc.getAvailableCollections(username, password);
		iuc.closeConnection();
		// A null reply is logged as zero collections and then rejected by the check below
		// with AuthorizationException.
		debugOut((new StringBuffer()).append("Received ").append(collections == null ? 0 : collections.size()).append(" collection(s).").toString());
		// An empty list is treated the same as a refusal: a user with no collections is not
		// authorized.
		if(collections == null || collections.size() < 1)
			throw new AuthorizationException();
		else
			return collections;
	}

    /**
     * Loads the InsightUser profile for the callback handler's username over a fresh connection;
     * the authentication handler is not consulted. The result may be null, which
     * updateAuthorizationEntity turns into AuthorizationException.
     */
    public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler, IAuthenticationHandler authHandler)
        throws SecurityServerConnectionException
    {
		
		InsightUserClient iuc = null;

		try {
    		// Get the user profile
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.getInsightUser(callbackHandler.getUsername());
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	/**
	 * Returns the server's combined reply for one user, which updateAuthorizationEntity reads as a
	 * two-element list: element 0 holds UserGroupKey objects and element 1 holds UserShareKey
	 * objects.
	 */
	protected List getUserGroupsAndShares(SecurityCallbackHandler callbackHandler)
    throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try {
			// Get User Groups and Shares
			iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
			if(!iuc.isConnectionGood())
				throw new SecurityServerConnectionException(false, true);

			return iuc.getUserGroupsAndSharesForUser(callbackHandler.getUsername());
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	/**
	 * Returns the UserKey objects of the members of the named group; updateAuthorizationEntity
	 * turns each into a user entity key.
	 */
	protected List getUsersInGroup(String groupName)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.getUserKeyListByGroup(groupName);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	/**
	 * Returns the UserKey objects of the users of the named share, each carrying that user's
	 * write, delete and create rights on the share.
	 */
	protected List getUsersInShare(String shareName)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.getUserKeyListByShare(shareName);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	public boolean supportsManagement(SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return true; // always for Insight
	}

    /**
     * The get, save and key-list methods for users, groups and shares below all delegate to the
     * same generic helpers, passing the managed class that selects the entity kind.
     */
    public List getUserKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
		return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, ManagedInsightUser.class);
	}

    public IUser getUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
		// Passing true forces a fresh load from the server on every call, replacing any cached
		// entity for the key.
		return (ManagedInsightUser) updateAuthorizationEntity(authenticationHandler, callbackHandler, key, ManagedInsightUser.class, true);
	}

	public void saveUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IUser user)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// A false result from the save helper, whether from an unsupported entity class or a
		// server refusal, is reported as AuthorizationException.
		if (!saveAuthorizationEntity(user))
			throw new AuthorizationException();
	}

	public List getGroupKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, ManagedUserGroup.class);
	}

	public IAuthorizationGroup getGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return (ManagedUserGroup) updateAuthorizationEntity(authenticationHandler, callbackHandler, key, ManagedUserGroup.class, true);
	}

	public void saveGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationGroup group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		if (!saveAuthorizationEntity(group))
			throw new AuthorizationException();
	}

	public List getShareKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, ManagedShare.class);
	}

	public IShare getShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return (ManagedShare) updateAuthorizationEntity(authenticationHandler, callbackHandler, key, ManagedShare.class, true);
	}

	public void saveShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IShare share)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		if (!saveAuthorizationEntity(share))
			throw new AuthorizationException();
	}

	/**
	 * Builds the key list for one entity kind, chosen by comparing keyedClass with the three
	 * managed classes; any other class yields an empty list after the connection is opened and
	 * closed.
	 */
	private List getAuthorizationEntityKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, Class keyedClass)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		List rc = new ArrayList();

    		if(keyedClass == ManagedInsightUser.class)
    		{
    			List keys = iuc.getUserKeyList();
    			Iterator it = keys.iterator();
    			while(it.hasNext())
    			{
    				UserKey key = (UserKey)it.next();
    				// User keys are identified by login name; the names below only affect how the
    				// key is shown.
    				ManagedInsightAuthorizationEntityKey rcValue = new ManagedInsightAuthorizationEntityKey(key.getLoginName(), keyedClass);
    				// Display name example: login "u1", first "F", last "L" gives "u1 (F L)"; only
    				// first "F" gives "u1 (F )"; only last "L" gives "u1 (L)"; with neither, no
    				// presentation name is set.
    				String displayName = "";
    				if(key.getFirstName() != null && !key.getFirstName().equals(""))
    					displayName = key.getFirstName() + " ";
    				if(key.getLastName() != null && !key.getLastName().equals(""))
    					displayName += key.getLastName();
    				if(!displayName.equals(""))
    					rcValue.setPresentationName(key.getLoginName() + " (" + displayName + ")");
    				rc.add(rcValue);
    			}
    		}
    		else if(keyedClass == ManagedUserGroup.class)
    		{
    			List keys = iuc.getUserGroupKeyList();
    			Iterator it = keys.iterator();
    			while(it.hasNext())
    			{
    				UserGroupKey key = (UserGroupKey)it.next();
    				// Groups and shares are keyed by their names alone, with no presentation name.
    				rc.add(new ManagedInsightAuthorizationEntityKey(key.getName(), keyedClass));
    			}
    		}
    		else if(keyedClass == ManagedShare.class)
    		{
    			List keys = iuc.getShareKeyList();
    			Iterator it = keys.iterator();
    			while(it.hasNext())
    			{
    				UserShareKey key = (UserShareKey)it.next();
    				rc.add(new ManagedInsightAuthorizationEntityKey(key.getName(), keyedClass));
    			}
    		}

    		return(rc);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	/**
	 * Builds a full entity for a key, or returns the cached one when refreshFromServer is false
	 * and the cache holds it. The key must be a ManagedInsightAuthorizationEntityKey for the cast
	 * to succeed.
	 */
	private IAuthorizationEntity updateAuthorizationEntity(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, Class keyedClass, boolean refreshFromServer)
		throws AuthorizationException, SecurityServerConnectionException
	{
		ManagedInsightAuthorizationEntityKey theKey = (ManagedInsightAuthorizationEntityKey)key;
		// A key of one kind cannot be used to fetch another kind, so a group key passed to getUser
		// fails here before any server traffic.
		if(theKey.getKeyedClass() != keyedClass)
    		throw new IllegalArgumentException(theKey.getKeyedClass().getName() + " is not a " + keyedClass.getName());

    	IAuthorizationEntity rc = null;

    	// Synchronize on map
    	synchronized(entityMap)
    	{
      		if(!refreshFromServer && (null != (rc = (IAuthorizationEntity) entityMap.get(theKey))))
   			{
   				return(rc); // from cache
   			}

     		// We don't have it yet in our cache or refresh requested

    		if(keyedClass == ManagedInsightUser.class)
	    	{
    			// The key's unique identifier is the login name, wrapped in a callback handler so
    			// the same profile lookup used elsewhere can serve here.
    			InsightUser user = getInsightUser(new DefaultCallbackHandler(theKey.getUniqueIdentifier(), null), authHandler);
    			if (user == null)
    				throw new AuthorizationException("No user matching key: " + theKey);
    			List userGroupsAndShares = getUserGroupsAndShares(new DefaultCallbackHandler(theKey.getUniqueIdentifier(), null));
    			rc = new ManagedInsightUser(user,null, null);
    			if (userGroupsAndShares != null)
    			{
    				List groupKeys = new ArrayList();
    				// Element 0 of the server reply holds the user's groups; each becomes a group
    				// entity key.
    				Iterator it = ((List)userGroupsAndShares.get(0)).iterator();
    				while(it.hasNext())
    				{
    					UserGroupKey serverGroupKey = (UserGroupKey)it.next();
    					groupKeys.add(new ManagedInsightAuthorizationEntityKey(serverGroupKey.getName(), ManagedUserGroup.class));
    				}
    				((ManagedInsightUser)rc).setAuthorizationGroupKeys(groupKeys);
    				List shareKeys = new ArrayList();
    				// Element 1 holds the user's shares. Each share key is keyed to ManagedShare
    				// and targets this user, which is the orientation setUserShareRights expects
    				// for share-keyed keys.
    				it = ((List)userGroupsAndShares.get(1)).iterator();
    				while(it.hasNext())
    				{
    					UserShareKey serverShareKey = (UserShareKey)it.next();
    					ShareAuthorizationKey managedKey = new ShareAuthorizationKey(serverShareKey.getName(), ManagedShare.class);
    					managedKey.setTarget(rc.getKey());
    					// The per-share rights reported by the server are copied onto the key so
    					// the user entity carries them without a further request.
    					managedKey.setWrite(serverShareKey.isWritePriv());
    					managedKey.setDelete(serverShareKey.isDeletePriv());
    					managedKey.setCreate(serverShareKey.isCreatePriv());
    					shareKeys.add(managedKey);
    				}
    				((ManagedInsightUser)rc).setShareAuthorizationKeys(shareKeys);
    			}
	    	}
    		else if(keyedClass == ManagedUserGroup.class)
	    	{
    			InsightUserClient iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    			if(!iuc.isConnectionGood())
    				throw new SecurityServerConnectionException(false, true);

    			// entity type 1: user group
    			List groupInfo = iuc.getAuthorizationEntityInfo(1,
    				theKey.getUniqueIdentifier());
    			// The info connection is closed before the member lookup, which opens its own
    			// connection.
    			iuc.closeConnection();

    			// A missing group is reported as AuthorizationException before any member lookup
    			// is made.
    			if(groupInfo == null)
    				throw new AuthorizationException();
    			List userKeys = new ArrayList();
    			Iterator it = getUsersInGroup(theKey.getUniqueIdentifier()).iterator();
    			while(it.hasNext())
    			{
    				UserKey user = (UserKey)it.next();
    				userKeys.add(new ManagedInsightAuthorizationEntityKey(user.getLoginName(), ManagedInsightUser.class));
    			}
    			// The group is created with its member keys first and then filled from the
    			// server's full info list.
    			rc = new ManagedUserGroup(theKey.getUniqueIdentifier(), userKeys);
    			((ManagedUserGroup)rc).configureWithFullInfo(groupInfo);
	    	}
    		else if(keyedClass == ManagedShare.class)
	    	{
    			InsightUserClient iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    			if(!iuc.isConnectionGood())
    				throw new SecurityServerConnectionException(false, true);

    			// entity type 2: share
    			List shareInfo = iuc.getAuthorizationEntityInfo(2,
        				theKey.getUniqueIdentifier());
        			iuc.closeConnection();

    			// The share is filled from the server's info before its users are attached.
    			rc = new ManagedShare(theKey.getUniqueIdentifier(), null);
    			((ManagedShare)rc).configureWithFullInfo(shareInfo);

    			List userKeys = new ArrayList();
    			Iterator it = getUsersInShare(theKey.getUniqueIdentifier()).iterator();
    			while(it.hasNext())
    			{
    				UserKey user = (UserKey)it.next();
    				// Here each key is keyed to ManagedInsightUser and targets the share, the
    				// mirror image of the keys built for a user, and setUserShareRights accepts
    				// both orientations.
    				ShareAuthorizationKey managedKey = new ShareAuthorizationKey(user.getLoginName(), ManagedInsightUser.class);
    				managedKey.setTarget(rc.getKey());
    				managedKey.setWrite(user.isShareWritePriv());
    				managedKey.setDelete(user.isShareDeletePriv());
    				managedKey.setCreate(user.isShareCreatePriv());
    				userKeys.add(managedKey);
    			}
    			((ManagedShare)rc).setShareAuthorizationKeys(userKeys);
	    	}

    		entityMap.put(theKey, rc); // Put it in cache, even null marker
    	}

    		return(rc);

	}

	/**
	 * Grants one user access to one share with the three given rights, identifying both by unique
	 * identifier; the server's answer is returned unchanged.
	 */
	public boolean addUserToShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user, IAuthorizationEntityKey share, boolean writePriv, boolean deletePriv, boolean createFolderPriv)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.addUserToShare(user.getUniqueIdentifier(), share.getUniqueIdentifier(), writePriv, deletePriv, createFolderPriv);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
    }

	/**
	 * Lists the subfolders below parentFolder in the given share, identified by the share's unique
	 * identifier and the folder's ID.
	 */
	public List getShareSubfolderList(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey share, ShareFolder parentFolder)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.getShareSubfolderList(share.getUniqueIdentifier(), parentFolder.getFolderID());
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}
    }

	/**
	 * Creates folderName below parentFolder in the share on behalf of the given user; isPrivate is
	 * passed through to the server.
	 */
	public boolean addFolderToShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey share, IAuthorizationEntityKey user, ShareFolder parentFolder, String folderName, boolean isPrivate)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.createShareSubfolder(share.getUniqueIdentifier(), user.getUniqueIdentifier(), parentFolder.getFolderID(), folderName, isPrivate);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	/**
	 * Deletes a share subfolder by its folder ID; force is passed to the server unchanged.
	 */
	public boolean removeFolderFromShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey share, ShareFolder folder, boolean force)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.deleteShareSubfolder(share.getUniqueIdentifier(), folder.getFolderID(), force);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

    /**
     * Sends the write, delete and create flags of one share key to the server for a single user
     * and share pair.
     */
    public boolean setUserShareRights(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IShareAuthorizationKey key)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		// only keys of users or shares can be handled
    		String user = null;
    		String share = null;
    		// A user-keyed key holds the user in its own identifier and the share in its target; a
    		// share-keyed key holds them the other way round, as built by
    		// updateAuthorizationEntity.
    		if(key.getKeyedClass() == ManagedInsightUser.class)
    		{
    			user = key.getUniqueIdentifier();
    			share = key.getTarget().getUniqueIdentifier();
    		}
    		else if(key.getKeyedClass() == ManagedShare.class)
    		{
    			user = key.getTarget().getUniqueIdentifier();
    			share = key.getUniqueIdentifier();
    		}
    		else
    			throw new IllegalArgumentException("key keys invalid class " + key.getKeyedClass());
    		
    		boolean success = iuc.setUserShareRights(user, share, key.isWrite(), key.isDelete(), key.isCreate()); 
    		return success;
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
    }

	public boolean addCollectionToGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, CollectionKey collection, String serverAddress, int serverPort, IAuthorizationEntityKey group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		// The collection key is wrapped before sending, and the collection's server address
    		// and port travel with it.
    		CollectionKeyWrapper key = CollectionKeyWrapper.createCollectionKeyWrapper(collection);
    		return iuc.addCollectionToGroup(key, serverAddress, serverPort, group.getUniqueIdentifier());
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

    /**
     * Adds and removes group members by sending the unique identifiers of the user and the group;
     * the server's boolean answer is returned as is.
     */
    public boolean addUserToGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user, IAuthorizationEntityKey group)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.addUserToGroup(user.getUniqueIdentifier(), group.getUniqueIdentifier());
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
    }

	public boolean removeUserFromGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user, IAuthorizationEntityKey group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.removeUserFromGroup(user.getUniqueIdentifier(), group.getUniqueIdentifier());
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

    public boolean removeUserFromShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user, IAuthorizationEntityKey share)
	    throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.removeUserFromShare(user.getUniqueIdentifier(), share.getUniqueIdentifier());
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
    }

	/**
	 * On success the returned key is built locally from the given name, not from anything the
	 * server returns.
	 */
	public IAuthorizationEntityKey addUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String userName)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// entity type 0: user
		if(addAuthorizationEntity(0, userName))
			return new ManagedInsightAuthorizationEntityKey(userName, ManagedInsightUser.class);
		throw new AuthorizationException("Unable to add user.");
	}

	public boolean removeUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return removeAuthorizationEntity(0, key);
	}

	/**
	 * A new group is sent to the server as a two-element list: group name, then group code key.
	 */
	public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String groupName, String groupCodeKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		List data = new ArrayList();
		data.add(groupName);
		data.add(groupCodeKey);

		// entity type 1: user group
		if(addAuthorizationEntity(1, data))
			return new ManagedInsightAuthorizationEntityKey(groupName, ManagedUserGroup.class);

		throw new AuthorizationException("Unable to add user group.");
	}

	public boolean removeUserGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return removeAuthorizationEntity(1, key);
	}

	/**
	 * A new share needs only its name; the returned key is keyed to ManagedShare under that name.
	 */
	public IAuthorizationEntityKey addShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String shareName)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// entity type 2: share
		if(addAuthorizationEntity(2, shareName))
			return new ManagedInsightAuthorizationEntityKey(shareName, ManagedShare.class);

		throw new AuthorizationException("Unable to add share.");
	}

	/**
	 * The remove methods pass the server's boolean through; a false result is not turned into an
	 * exception.
	 */
	public boolean removeShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return removeAuthorizationEntity(2, key);
	}

	/**
	 * Sends one add request; data is a plain name for users and shares and a two-element list for
	 * groups, matching what the add methods build.
	 */
	private boolean addAuthorizationEntity(int type, Object data)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		return iuc.addAuthorizationEntity(type, data);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	private boolean removeAuthorizationEntity(int type, IAuthorizationEntityKey key)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;

		try
		{
    		iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
    		if(!iuc.isConnectionGood())
    			throw new SecurityServerConnectionException(false, true);

    		// The server deletes by unique identifier, so only that part of the key is sent.
    		boolean rc = iuc.removeAuthorizationEntity(type, key.getUniqueIdentifier());
    		if(rc)
    		{
    			// Only a confirmed removal drops the cached entity, so a failed removal leaves the
    			// cache untouched.
    			entityMap.remove(key);
    		}
    		return(rc);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	/**
	 * Picks the numeric type and full info from the entity's class before any connection is made,
	 * so an unsupported entity returns false without server traffic.
	 */
	private boolean saveAuthorizationEntity(IAuthorizationEntity entity)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			int type;
			Object fullInfo;

			// entity types: 0 user, 1 user group, 2 share
			if(entity instanceof ManagedInsightUser)
			{
				type = 0;
				fullInfo = ((ManagedInsightUser)entity).getFullInfo();
			}
			else if(entity instanceof ManagedUserGroup)
			{
				type = 1;
				fullInfo = ((ManagedUserGroup)entity).getFullInfo();
			}
			else if(entity instanceof ManagedShare)
			{
				type = 2;
				fullInfo = ((ManagedShare)entity).getFullInfo();
			}
			else
				return false;

			iuc = new InsightUserClient(lasInsightUserManager.getUserServerAddress());
			if(!iuc.isConnectionGood())
				throw new SecurityServerConnectionException(false, true);

			// The server's answer is returned directly; the cache is not updated here, so a later
			// lookup with refresh is needed to see saved changes through entityMap.
			return iuc.saveAuthorizationEntity(type, fullInfo);
		} finally {
    		if(iuc != null)
    			iuc.closeConnection();
		}	
	}

	/**
	 * Cache of loaded entities keyed by entity key; updateAuthorizationEntity fills it and
	 * removeAuthorizationEntity drops entries after a successful server removal.
	 */
	protected Map entityMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Supplies the user server address for every connection this handler opens.
	 */
	protected LASInsightUserManager lasInsightUserManager = null;
}
