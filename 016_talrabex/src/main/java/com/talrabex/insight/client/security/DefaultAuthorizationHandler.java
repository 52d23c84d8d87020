/*
 * Implements user, group and share management against a remote user server, with most operations
 * opening a fresh InsightUserClient to InsightUserManager.USER_SERVER_ADDRESS, checking the
 * connection, making one or a few calls, and closing it again. Entities are named by
 * ManagedInsightAuthorizationEntityKey values, and the key's keyed class chooses the server list,
 * lookup or entity type code. In the add, remove, save and info calls, codes 0, 1 and 2 go with
 * users, groups and shares. Loaded entities are cached in entityMap. updateAuthorizationEntity
 * fills the cache, and a successful server removal evicts the matching entry. A bad connection
 * always surfaces as SecurityServerConnectionException.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DefaultAuthorizationHandler implements IAuthorizationHandler
{

	/**
	 * Cache of loaded IAuthorizationEntity objects keyed by their entity key. The synchronized
	 * wrapper covers single get/put/remove calls, but updateAuthorizationEntity also locks the map
	 * so its check, load and put run as one step. Server calls made inside that lock make
	 * concurrent loads wait for each other.
	 */
	private Map entityMap = Collections.synchronizedMap(new HashMap());


	public static void debugOut(String text)
	{
		// Level 2 is the default detail level for this class's messages.
		debugOut(text, 2);
	}


	public static void debugOut(String text, int level)
	{
		// Every message is prefixed with the class name so its output can be told apart in the
		// shared Debug log.
		Debug.debugOut("DefaultAuthorizationHandler: " + text, level);
	}


	/**
	 * Returns the collections the authenticated user may open. The mede flag selects between the
	 * two server queries. Only a DefaultAuthenticationHandler is accepted, because the username
	 * and password are read from that concrete type.
	 */
	public List getCollections(IAuthenticationHandler authHandler, boolean mede)
		throws AuthorizationException, SecurityServerConnectionException
	{
		if (!(authHandler instanceof DefaultAuthenticationHandler))
		{
			throw new AuthorizationException();
		}
		DefaultAuthenticationHandler defaultAuthHandler = (DefaultAuthenticationHandler)authHandler;

		String username = defaultAuthHandler.getUsername();

		String password = defaultAuthHandler.getPassword();
		// A null password is sent as an empty string, so the server query always receives a
		// non-null value.
		if (password == null)
		{
			password = "";
		}

		debugOut("Authorize: " + username);
		List collections = new Vector();

		InsightUserClient iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
		if (iuc.isConnectionGood())
		{
			// Both queries take the same username and password and return a List, so the rest of
			// the method does not depend on the flag.
			if (mede)
			{
				collections = iuc.getAvailableMedeCollections(username, password);
			}
			else
			{
				collections = iuc.getAvailableCollections(username, password);
			}
			// The connection is closed before the result is checked, so an empty result still
			// releases it before the exception is thrown.
			iuc.closeConnection();
			debugOut("Received " + (collections == null ? 0 : collections.size()) + " collection(s).");
			// A null or empty result counts as an authorization failure, so a normal return always
			// holds at least one collection.
			if ( collections == null || collections.size() < 1)
			{
				throw new AuthorizationException();
			}
		}
		else
		{
			throw new SecurityServerConnectionException(false, true);
		}
		return collections;
	}


	/*
	* IAuthorizationHandler implementation
	*/

	/**
	 * Implementations should use the best InsightUser data available at the time the method is invoked.
	 */
	public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler, IAuthenticationHandler authenticationHandler)
		throws SecurityServerConnectionException
	{
		// The client starts as null so the finally block closes it only if the constructor
		// succeeded. The same shape is repeated in most methods below.
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			// The user is looked up by the callback handler's username. The return value is
			// computed before the finally block closes the connection.
			return iuc.getInsightUser(callbackHandler.getUsername());
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	}


	/**
	 * The return list is a list containing two sublists.
	 * The first sublist contains UserGroupKeys and the
	 * second contains UserShareKeys
	 */
	protected List getUserGroupsAndShares(SecurityCallbackHandler callbackHandler)
		throws SecurityServerConnectionException
	{
		// updateAuthorizationEntity reads element 0 of the result as group keys and element 1 as
		// share keys, so that layout must be kept.
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			return iuc.getUserGroupsAndSharesForUser(callbackHandler.getUsername());
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	}


	/**
	 * Returns a list of UserKeys for the members of the specified group
	 */
	protected List getUsersInGroup(String groupName)
		throws SecurityServerConnectionException
	{
		// Called by updateAuthorizationEntity to build member keys for a group. It opens its own
		// connection, separate from the one used for the group's info.
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			return iuc.getUserKeyListByGroup(groupName);
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	}


	/**
	 * Returns a list of UserKeys for the members of the specified share.
	 */
	protected List getUsersInShare(String shareName)
		throws SecurityServerConnectionException
	{
		// The UserKey objects returned here carry per-share write, delete and create flags, which
		// the share branch of updateAuthorizationEntity copies into ShareAuthorizationKeys.
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			return iuc.getUserKeyListByShare(shareName);
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	}


	public boolean supportsManagement(SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Returns true unconditionally, so callers may offer every management operation below
		// without asking the server.
		return true;
	}


	public List getUserKeys(IAuthenticationHandler authenticationHandler,
							SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// The keyed class selects the user list branch in getAuthorizationEntityKeys.
		return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, ManagedInsightUser.class);
	} // end getUserKeys()


	public IUser getUser(IAuthenticationHandler authenticationHandler,
						 SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// fullInfo is true, so the user is always reloaded from the server and the cache entry is
		// replaced. A key keyed to another class raises IllegalArgumentException.
		return (ManagedInsightUser)updateAuthorizationEntity(authenticationHandler,
				callbackHandler, key, ManagedInsightUser.class, true);
	} // end getUser()


	public void saveUser(IAuthenticationHandler authenticationHandler,
						 SecurityCallbackHandler callbackHandler, IUser user)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// A false result, including an entity that is not a ManagedInsightUser, ManagedUserGroup
		// or ManagedShare, becomes an AuthorizationException.
		if (!saveAuthorizationEntity(user))
		{
			throw new AuthorizationException();
		}
	} // end saveUser()


	public List getGroupKeys(IAuthenticationHandler authenticationHandler,
							 SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Group keys carry only the group name. Unlike user keys, no presentation name is set.
		return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, ManagedUserGroup.class);
	} // end getGroupKeys()


	public IAuthorizationGroup getGroup(IAuthenticationHandler authenticationHandler,
										SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Like getUser, this always reloads and re-caches the group, so membership changes made
		// through the add/remove methods show up on the next call.
		return (ManagedUserGroup)updateAuthorizationEntity(authenticationHandler,
				callbackHandler, key, ManagedUserGroup.class, true);
	} // end getGroup()


	public void saveGroup(IAuthenticationHandler authenticationHandler,
						  SecurityCallbackHandler callbackHandler, IAuthorizationGroup group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// saveAuthorizationEntity maps a ManagedUserGroup to type 1 and sends its full info.
		if (!saveAuthorizationEntity(group))
		{
			throw new AuthorizationException();
		}
	} // end saveGroup()


	public List getShareKeys(IAuthenticationHandler authenticationHandler,
							 SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Share keys carry only the share name.
		return getAuthorizationEntityKeys(authenticationHandler, callbackHandler, ManagedShare.class);
	} // end getShareKeys()


	public IShare getShare(IAuthenticationHandler authenticationHandler,
						   SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// The returned share carries one ShareAuthorizationKey per member, keyed to the user and
		// targeting the share.
		return (ManagedShare)updateAuthorizationEntity(authenticationHandler,
				callbackHandler, key, ManagedShare.class, true);
	} // end getShare()


	public void saveShare(IAuthenticationHandler authenticationHandler,
						  SecurityCallbackHandler callbackHandler, IShare share)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Saving a share does not update entityMap. The cached copy stays as it was until the next
		// reload.
		if (!saveAuthorizationEntity(share))
		{
			throw new AuthorizationException();
		}
	} // end saveShare()


	/**
	 * Builds client-side keys from one of three server lists chosen by keyedClass. Any other class
	 * yields an empty list, after a connection has still been opened and closed.
	 */
	private List getAuthorizationEntityKeys(IAuthenticationHandler authenticationHandler,
											SecurityCallbackHandler callbackHandler, Class keyedClass)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			List rc = new ArrayList();
			// User keys are identified by login name. The first and last name only feed the
			// presentation name.
			if (keyedClass == ManagedInsightUser.class)
			{
				List keys = iuc.getUserKeyList();
				Iterator it = keys.iterator();
				while (it.hasNext())
				{
					UserKey key = (UserKey)it.next();
					ManagedInsightAuthorizationEntityKey rcValue =
						new ManagedInsightAuthorizationEntityKey(key.getLoginName(), keyedClass);
					// For example, login "u1" with first name "A" and last name "B" gives "u1 (A
					// B)". With only a first name it gives "u1 (A )", keeping the space appended
					// after the first name. With neither name, no presentation name is set.
					String displayName = "";
					if (key.getFirstName() != null && !key.getFirstName().equals(""))
					{
						displayName += key.getFirstName() + " ";
					}
					if (key.getLastName() != null && !key.getLastName().equals(""))
					{
						displayName += key.getLastName();
					}
					// An empty display name leaves the key's presentation name at whatever the
					// key's constructor set.
					if (!displayName.equals(""))
					{
						rcValue.setPresentationName(key.getLoginName() + " (" + displayName + ")");
					}
					rc.add(rcValue);
				}
			}
			else if (keyedClass == ManagedUserGroup.class)
			{
				// Group keys are built from the server group's name alone.
				List keys = iuc.getUserGroupKeyList();
				Iterator it = keys.iterator();
				while (it.hasNext())
				{
					UserGroupKey key = (UserGroupKey)it.next();
					rc.add(new ManagedInsightAuthorizationEntityKey(key.getName(), keyedClass));
				}
			}
			else if (keyedClass == ManagedShare.class)
			{
				// Share keys are built from the server share's name alone, with no rights
				// attached. Rights appear only on the ShareAuthorizationKeys built in
				// updateAuthorizationEntity.
				List keys = iuc.getShareKeyList();
				Iterator it = keys.iterator();
				while (it.hasNext())
				{
					UserShareKey key = (UserShareKey)it.next();
					rc.add(new ManagedInsightAuthorizationEntityKey(key.getName(), keyedClass));
				}
			}
			return rc;
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end getAuthorizationEntityKeys()


	/**
	 * Loads the entity for the key from the server, or from the cache when no refresh is requested.
	 * Throws IllegalArgumentException if the key does not key the given class.
	 */
	private IAuthorizationEntity updateAuthorizationEntity(IAuthenticationHandler authenticationHandler,
														   SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key,
														   Class keyedClass, boolean fullInfo)
		throws AuthorizationException, SecurityServerConnectionException
	{
		// The cast requires a ManagedInsightAuthorizationEntityKey, and any other key type fails
		// with ClassCastException. The keyed-class check then stops, say, a group key being loaded
		// as a user.
		ManagedInsightAuthorizationEntityKey theKey = (ManagedInsightAuthorizationEntityKey)key;
		if (theKey.getKeyedClass() != keyedClass)
		{
			throw new IllegalArgumentException(theKey.getKeyedClass().getName() + " is not a " + keyedClass.getName());
		}

		IAuthorizationEntity rc = null;
		// The whole load runs under the map's lock, so two threads loading the same key cannot
		// interleave their server calls or put results.
		synchronized (entityMap)
		{
			// When fullInfo is true the cache is skipped and the assignment in the condition never
			// runs, because of short-circuit evaluation. When it is false, a cached entity is
			// returned and a missing one is loaded. All callers here pass true.
			if (fullInfo || (null == (rc = (IAuthorizationEntity)entityMap.get(theKey))))
			{
				if (keyedClass == ManagedInsightUser.class)
				{
					// The key's identifier is passed as the username through a
					// DefaultCallbackHandler, because getInsightUser reads only the handler's
					// username.
					InsightUser user = getInsightUser(new DefaultCallbackHandler(theKey.getUniqueIdentifier(),
							null), authenticationHandler);
					// An unknown login is reported as an authorization failure rather than
					// returning null to the caller.
					if (user == null)
					{
						throw new AuthorizationException("No user matching key: " + theKey);
					}

					List userGroupsAndShares = getUserGroupsAndShares(
							new DefaultCallbackHandler(theKey.getUniqueIdentifier(), null));

					// The user is built first so its key exists before the share keys below are
					// made to target it.
					rc = new ManagedInsightUser(user, null, null);

					// If the server returns no list, the user is returned without group or share
					// keys set.
					if (userGroupsAndShares != null)
					{
						List groupKeys = new ArrayList();
						// Element 0 holds the server's UserGroupKeys, each turned into a key keyed
						// to ManagedUserGroup.
						Iterator it = ((List)userGroupsAndShares.get(0)).iterator();
						while (it.hasNext())
						{
							UserGroupKey serverGroupKey = (UserGroupKey)it.next();
							groupKeys.add(new ManagedInsightAuthorizationEntityKey(serverGroupKey.getName(),
									ManagedUserGroup.class));
						}
						((ManagedInsightUser)rc).setAuthorizationGroupKeys(groupKeys);

						List shareKeys = new ArrayList();
						// Element 1 holds UserShareKeys, which also carry the user's rights on
						// that share.
						it = ((List)userGroupsAndShares.get(1)).iterator();
						while (it.hasNext())
						{
							UserShareKey serverShareKey = (UserShareKey)it.next();
							ShareAuthorizationKey managedKey =
								new ShareAuthorizationKey(serverShareKey.getName(), ManagedShare.class);
							// Each share key is keyed to ManagedShare and targets this user. That
							// is the orientation setUserShareRights resolves in its ManagedShare
							// branch, taking the user from the target and the share from the key.
							managedKey.setTarget(rc.getKey());
							managedKey.setWrite(serverShareKey.isWritePriv());
							managedKey.setDelete(serverShareKey.isDeletePriv());
							managedKey.setCreate(serverShareKey.isCreatePriv());
							shareKeys.add(managedKey);
						}
						((ManagedInsightUser)rc).setShareAuthorizationKeys(shareKeys);
					}
				}
				else if (keyedClass == ManagedUserGroup.class)
				{
					// Group details come from a dedicated connection with entity type 1. It is
					// closed before getUsersInGroup opens a second one.
					InsightUserClient iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
					if (!iuc.isConnectionGood())
					{
						throw new SecurityServerConnectionException(false, true);
					}
					List groupInfo = iuc.getAuthorizationEntityInfo(1,
							theKey.getUniqueIdentifier());
					iuc.closeConnection();
					// A null info list means the server has no such group, reported as an
					// authorization failure.
					if (groupInfo == null)
					{
						throw new AuthorizationException();
					}

					List userKeys = new ArrayList();
					// Each member's login name becomes a key keyed to ManagedInsightUser, with no
					// rights attached, since group membership carries none.
					Iterator it = getUsersInGroup(theKey.getUniqueIdentifier()).iterator();
					while (it.hasNext())
					{
						UserKey user = (UserKey)it.next();
						userKeys.add(new ManagedInsightAuthorizationEntityKey(user.getLoginName(), ManagedInsightUser.class));
					}

					// The group is built from its name and member keys, and then the server's full
					// info is applied on top.
					rc = new ManagedUserGroup(theKey.getUniqueIdentifier(), userKeys);
					((ManagedUserGroup)rc).configureWithFullInfo(groupInfo);
				}
				else if (keyedClass == ManagedShare.class)
				{
					// Share details use entity type 2 on their own connection, closed before
					// getUsersInShare opens another.
					InsightUserClient iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
					if (!iuc.isConnectionGood())
					{
						throw new SecurityServerConnectionException(false, true);
					}
					List shareInfo = iuc.getAuthorizationEntityInfo(2,
							theKey.getUniqueIdentifier());
					iuc.closeConnection();

					// The share is built first so its key exists before the member keys below are
					// made to target it.
					rc = new ManagedShare(theKey.getUniqueIdentifier(), null);
					((ManagedShare)rc).configureWithFullInfo(shareInfo);

					List userKeys = new ArrayList();
					Iterator it = getUsersInShare(theKey.getUniqueIdentifier()).iterator();
					while (it.hasNext())
					{
						UserKey user = (UserKey)it.next();
						// Each member key is keyed to ManagedInsightUser and targets the share.
						// This mirrors the user branch, so setUserShareRights takes its
						// ManagedInsightUser branch, reading the user from the key and the share
						// from the target.
						ShareAuthorizationKey managedKey = new ShareAuthorizationKey(user.getLoginName(),
								ManagedInsightUser.class);
						managedKey.setTarget(rc.getKey());
						managedKey.setWrite(user.isShareWritePriv());
						managedKey.setDelete(user.isShareDeletePriv());
						managedKey.setCreate(user.isShareCreatePriv());
						userKeys.add(managedKey);
					}
					((ManagedShare)rc).setShareAuthorizationKeys(userKeys);
				}

			} // end if fullInfo
			// The put runs on both paths. On a cache hit it re-stores the same entity, and after a
			// load it replaces any older entry for the key.
			entityMap.put(theKey, rc);
		}
		return rc;
	} // end updateAuthorizationEntity()


	/**
	 * The three flags are passed in the order write, delete, create. entityMap is left alone; the
	 * getters reload anyway because they pass fullInfo true.
	 */
	public boolean addUserToShare(IAuthenticationHandler authenticationHandler,
								  SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user,
								  IAuthorizationEntityKey share, boolean write, boolean delete, boolean create)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			return iuc.addUserToShare(user.getUniqueIdentifier(), share.getUniqueIdentifier(), write, delete,
						create);
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end addUserToShare()


	/**
	 * parentFolder is dereferenced for its folder ID, so it must not be null.
	 */
	public List getShareSubfolderList(IAuthenticationHandler authenticationHandler,
									  SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey share,
									  ShareFolder parentFolder)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			return iuc.getShareSubfolderList(share.getUniqueIdentifier(), parentFolder.getFolderID());
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end getShareSubfolderList()


	/**
	 * The new subfolder is created under parentFolder's ID in the share. The user identifier and
	 * isPrivate flag are passed through to the server unchanged.
	 */
	public boolean addFolderToShare(IAuthenticationHandler authenticationHandler,
									SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey share,
									IAuthorizationEntityKey user, ShareFolder parentFolder, String folderName,
									boolean isPrivate)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			return iuc.createShareSubfolder(share.getUniqueIdentifier(), user.getUniqueIdentifier(),
						parentFolder.getFolderID(), folderName, isPrivate);
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end addFolderToShare()


	/**
	 * The recursive flag is passed to the server unchanged, and the server's result is returned as
	 * is.
	 */
	public boolean removeFolderFromShare(IAuthenticationHandler authenticationHandler,
										 SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey share,
										 ShareFolder folder, boolean recursive)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			return iuc.deleteShareSubfolder(share.getUniqueIdentifier(), folder.getFolderID(), recursive);
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end removeFolderFromShare()


	/**
	 * A rights key may be oriented either way, user key targeting a share or share key targeting a
	 * user. The keyed class decides which identifier is the user and which the share.
	 */
	public boolean setUserShareRights(IAuthenticationHandler authenticationHandler,
									  SecurityCallbackHandler callbackHandler, IShareAuthorizationKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}

			String user = null;
			String share = null;
			// Example: a key keyed to ManagedInsightUser with identifier "u1" and target share
			// "s1" gives user "u1" and share "s1". The same pair built the other way round gives
			// the same result.
			if (key.getKeyedClass() == ManagedInsightUser.class)
			{
				user = key.getUniqueIdentifier();
				share = key.getTarget().getUniqueIdentifier();
			}
			else if (key.getKeyedClass() == ManagedShare.class)
			{
				user = key.getTarget().getUniqueIdentifier();
				share = key.getUniqueIdentifier();
			}
			else
			{
				// Any other keyed class is rejected. The finally block still closes the
				// already-opened connection.
				throw new IllegalArgumentException("key keys invalid class " + key.getKeyedClass());
			}
			boolean success =
				iuc.setUserShareRights(user, share, key.isWrite(), key.isDelete(), key.isCreate());
			return success;
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end setUserShareRights()


	public boolean addCollectionToGroup(IAuthenticationHandler authenticationHandler,
										SecurityCallbackHandler callbackHandler, CollectionKey collection, String serverAddress,
										int serverPort, IAuthorizationEntityKey group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			// The CollectionKey is wrapped before sending, and goes together with the collection's
			// server address and port and the group's identifier.
			CollectionKeyWrapper key = CollectionKeyWrapper.createCollectionKeyWrapper(collection);
			return iuc.addCollectionToGroup(key, serverAddress, serverPort,
					group.getUniqueIdentifier());
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end addCollectionToGroup()


	public boolean addUserToGroup(IAuthenticationHandler authenticationHandler,
								  SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user,
								  IAuthorizationEntityKey group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			// Only the identifiers of the two keys are sent. Cached entities are not updated.
			return iuc.addUserToGroup(user.getUniqueIdentifier(), group.getUniqueIdentifier());
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end addUserToGroup()


	public boolean removeUserFromGroup(IAuthenticationHandler authenticationHandler,
									   SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user,
									   IAuthorizationEntityKey group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			// Mirrors addUserToGroup, returning the server's success flag unchanged.
			return iuc.removeUserFromGroup(user.getUniqueIdentifier(), group.getUniqueIdentifier());
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end removeUserFromGroup()


	public boolean removeUserFromShare(IAuthenticationHandler authenticationHandler,
									   SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user,
									   IAuthorizationEntityKey share)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			// Removes the user-share link by identifiers. Rights set on it are not passed.
			return iuc.removeUserFromShare(user.getUniqueIdentifier(), share.getUniqueIdentifier());
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end removeUserFromShare()


	public IAuthorizationEntityKey addUser(IAuthenticationHandler authenticationHandler,
										   SecurityCallbackHandler callbackHandler, String userName)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// A user is added with type 0 and its plain name as data, and its new key is keyed to
		// ManagedInsightUser. A false result becomes an AuthorizationException rather than a null
		// key.
		if (addAuthorizationEntity(0, userName))
		{
			return new ManagedInsightAuthorizationEntityKey(userName, ManagedInsightUser.class);
		}
		throw new AuthorizationException("Unable to add user.");
	}


	public boolean removeUser(IAuthenticationHandler authenticationHandler,
							  SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey user)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Delegates with type 0. On success the user's cache entry is evicted.
		return removeAuthorizationEntity(0, user);
	}


	public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler authenticationHandler,
												SecurityCallbackHandler callbackHandler, String groupName,
												String groupCodeKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Group data is a two-element list of name then code key, in that order, unlike users and
		// shares, which send a single string.
		List data = new ArrayList();
		data.add(groupName);
		data.add(groupCodeKey);
		if (addAuthorizationEntity(1, data))
		{
			return new ManagedInsightAuthorizationEntityKey(groupName, ManagedUserGroup.class);
		}
		throw new AuthorizationException("Unable to add user group.");
	}


	public boolean removeUserGroup(IAuthenticationHandler authenticationHandler,
								   SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Delegates with type 1, matching the code used when the group was added.
		return removeAuthorizationEntity(1, group);
	}


	public IAuthorizationEntityKey addShare(IAuthenticationHandler authenticationHandler,
											SecurityCallbackHandler callbackHandler, String shareName)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Shares are added with type 2 and their name as data, and the returned key is keyed to
		// ManagedShare.
		if (addAuthorizationEntity(2, shareName))
		{
			return new ManagedInsightAuthorizationEntityKey(shareName, ManagedShare.class);
		}
		throw new AuthorizationException("Unable to add share.");
	}


	public boolean removeShare(IAuthenticationHandler authenticationHandler,
							   SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey share)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Delegates with type 2. On success the share's cache entry is evicted.
		return removeAuthorizationEntity(2, share);
	}


	/**
	 * @param data parameter depends on value of entityType
	 */
	private boolean addAuthorizationEntity(int entityType, Object data)
		throws SecurityServerConnectionException
	{
		// The shape of data follows the entity type: a name string for types 0 and 2, and a [name,
		// code key] list for type 1. It is passed on to the server as is.
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			return iuc.addAuthorizationEntity(entityType, data);
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	}


	private boolean removeAuthorizationEntity(int entityType, IAuthorizationEntityKey key)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			// The server is given only the type code and the key's identifier.
			boolean rc = iuc.removeAuthorizationEntity(entityType, key.getUniqueIdentifier());
			if (rc)
			{
				// Eviction happens only after the server reports success, so a failed removal
				// leaves the cached entity in place.
				entityMap.remove(key);
			}
			return rc;
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	}


	private boolean saveAuthorizationEntity(IAuthorizationEntity entity)
		throws SecurityServerConnectionException
	{
		InsightUserClient iuc = null;
		try
		{
			// The type codes match those used by the add and remove methods, so save, add and
			// remove agree on which entity kind each code means.
			int type;
			Object fullInfo;
			if (entity instanceof ManagedInsightUser)
			{
				type = 0;
				fullInfo = ((ManagedInsightUser)entity).getFullInfo();
			}
			else if (entity instanceof ManagedUserGroup)
			{
				type = 1;
				fullInfo = ((ManagedUserGroup)entity).getFullInfo();
			}
			else if (entity instanceof ManagedShare)
			{
				type = 2;
				fullInfo = ((ManagedShare)entity).getFullInfo();
			}
			else
			{
				// An unrecognised entity returns false before any connection is opened. iuc is
				// still null, so the finally block skips closing.
				return false;
			}

			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (!iuc.isConnectionGood())
			{
				throw new SecurityServerConnectionException(false, true);
			}
			// The entity's full info is sent as the whole record. entityMap is not updated here.
			return iuc.saveAuthorizationEntity(type, fullInfo);
		}
		finally
		{
			if (iuc != null)
			{
				iuc.closeConnection();
			}
		}
	} // end saveAuthorizationEntity()

}
