/*
 * Gives the client security layer its authorization side by passing each query and change to a
 * remote user server. Most operations open a fresh InsightUserClient at
 * InsightUserManager.USER_SERVER_ADDRESS, check isConnectionGood, make one server call and close
 * the connection. A bad connection becomes SecurityServerConnectionException. Users, user groups
 * and shares are told apart locally by lazily loaded Class tokens and on the wire by the type
 * codes 0, 1 and 2. Key listings produce ManagedInsightAuthorizationEntityKey objects, full
 * fetches build managed entities with their group and share links, and saves send an entity's full
 * info back. Fetched entities are kept in a synchronized map that successful removals prune.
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

/**
 * Holds no connection between calls: the only per-instance state is entityMap, and the entity-kind
 * tokens are shared statically by all instances.
 */
public class DefaultAuthorizationHandler implements IAuthorizationHandler
{
    /**
     * Holds the entity most recently built by updateAuthorizationEntity, keyed by its
     * ManagedInsightAuthorizationEntityKey. updateAuthorizationEntity locks the map for its whole
     * check-fetch-put sequence. The synchronized wrapper covers the lone remove call in
     * removeAuthorizationEntity, which runs outside that lock.
     */
    private Map entityMap = Collections.synchronizedMap(new HashMap());

    /**
     * Class tokens for users, groups and shares, filled on first use by the ternary expressions
     * throughout this class. The kind checks compare these tokens with ==, so every comparison
     * depends on the same Class object being stored here. A race between threads at most repeats
     * the Class.forName lookup.
     */
    static Class managedInsightUserClass = null;
    static Class managedUserGroupClass = null;
    static Class managedShareClass = null;

    public DefaultAuthorizationHandler() {
    }

    /**
     * Logs at Debug.MEDIUM when no level is given.
     */
    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }

    /**
     * Prefixes every message with the class name so this handler's lines can be told apart in the
     * shared debug output.
     */
    public static void debugOut(String message, int level) {
        Debug.debugOut("DefaultAuthorizationHandler: " + message, level);
    }

    /**
     * Works only with a DefaultAuthenticationHandler, because only that type exposes the username
     * and password this method forwards. Any other handler is rejected as an authorization failure
     * before a connection is opened.
     */
    public List getCollections(IAuthenticationHandler authenticationHandler, boolean includeMedeArchives) throws AuthorizationException, SecurityServerConnectionException {
        if (!(authenticationHandler instanceof DefaultAuthenticationHandler))
            throw new AuthorizationException();

        DefaultAuthenticationHandler iAuthenticationHandler = (DefaultAuthenticationHandler) authenticationHandler;

        String userName = iAuthenticationHandler.getUsername();
        String rstUserBlob = iAuthenticationHandler.getPassword();

        // A null password is sent to the server as an empty string, so the query methods never
        // receive null credentials from here.
        if (rstUserBlob == null)
            rstUserBlob = "";

        debugOut("Authorize: " + userName);

        List collections = new Vector();

        InsightUserClient iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

        // The includeMedeArchives flag only chooses which of the two server queries runs. Both
        // take the same name and password pair.
        if (iuc.isConnectionGood()) {
            if (includeMedeArchives)
                collections = iuc.getAvailableMedeCollections(userName, rstUserBlob);
            else
                collections = iuc.getAvailableCollections(userName, rstUserBlob);

            iuc.closeConnection();

            debugOut("Received " + (collections == null ? 0 : collections.size()) + " collection(s).");

            // A null or empty reply is treated as a refusal rather than returned. For example, a
            // reply of 0 collections first logs "Received 0 collection(s)." and then throws
            // AuthorizationException, so callers never see an empty list.
            if (collections == null || collections.size() < 1)
                throw new AuthorizationException();

            return collections;
        }
        else {
            // Every method in this class reports a connection that is not good with the same
            // constructor arguments (false, true).
            throw new SecurityServerConnectionException(false, true);
        }
    }

    /**
     * Looks the user up by the callback handler's username alone; the authentication handler is
     * not read. updateAuthorizationEntity calls this with a DefaultCallbackHandler built from an
     * entity key and turns a null result into AuthorizationException.
     */
    public InsightUser getInsightUser(SecurityCallbackHandler scb, IAuthenticationHandler ah_unused) throws SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.getInsightUser(scb.getUsername());
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            // The finally block closes the connection on every exit, including the exception
            // thrown for a bad connection. iuc is null here only if the InsightUserClient
            // constructor itself threw. The same pattern recurs in the methods below.
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Returns the server's reply for one user. updateAuthorizationEntity reads element 0 as
     * UserGroupKey objects and element 1 as UserShareKey objects, so that layout is the contract
     * between the two.
     */
    protected List getUserGroupsAndShares(SecurityCallbackHandler scb) throws SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.getUserGroupsAndSharesForUser(scb.getUsername());
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Returns UserKey objects for the members of the named group. Only their login names are kept
     * when a ManagedUserGroup is built.
     */
    protected List getUsersInGroup(String groupName) throws SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.getUserKeyListByGroup(groupName);
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Returns UserKey objects for the users of the named share. Their share-specific write, delete
     * and create flags become ShareAuthorizationKey rights in updateAuthorizationEntity.
     */
    protected List getUsersInShare(String shareName) throws SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.getUserKeyListByShare(shareName);
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Reports management support as true whatever callback handler is passed, so callers may use
     * the get, save, add and remove operations below.
     */
    public boolean supportsManagement(SecurityCallbackHandler sch_unused) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException
    {
        return true;
    }

    /**
     * The user, group and share list/get/save methods all funnel into three private helpers and
     * pass the entity kind as its lazily loaded Class token.
     */
    public List getUserKeys(IAuthenticationHandler ah, SecurityCallbackHandler scb) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        return getAuthorizationEntityKeys(ah, scb, (managedInsightUserClass == null) ? (managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser")) : (managedInsightUserClass));
    }

    public IUser getUser(IAuthenticationHandler ah, SecurityCallbackHandler scb, IAuthorizationEntityKey key) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        // Passes getFullInfo as true, so any cached entry is bypassed and the user is rebuilt from
        // the server. The cast matches the ManagedInsightUser that the user branch constructs.
        return (ManagedInsightUser) updateAuthorizationEntity(ah, scb, key, (managedInsightUserClass == null) ? (managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser")) : (managedInsightUserClass), true);
    }

    /**
     * A false result from saveAuthorizationEntity becomes AuthorizationException. That includes a
     * user object that is not a ManagedInsightUser, because the helper then returns false without
     * contacting the server.
     */
    public void saveUser(IAuthenticationHandler ah, SecurityCallbackHandler scb, IUser user) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        if (saveAuthorizationEntity(user) == false)
            throw new AuthorizationException();
    }

    /**
     * Groups are listed by name only. Unlike users, they get no presentation name.
     */
    public List getGroupKeys(IAuthenticationHandler ah, SecurityCallbackHandler scb) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        return getAuthorizationEntityKeys(ah, scb, (managedUserGroupClass == null) ? (managedUserGroupClass = classForName("com.talrabex.insight.client.security.ManagedUserGroup")) : (managedUserGroupClass));
    }

    public IAuthorizationGroup getGroup(IAuthenticationHandler ah, SecurityCallbackHandler scb, IAuthorizationEntityKey key) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        // Refetches with getFullInfo true, like getUser. The result is always a freshly built
        // ManagedUserGroup, never a cached one.
        return (ManagedUserGroup) updateAuthorizationEntity(ah, scb, key, (managedUserGroupClass == null) ? (managedUserGroupClass = classForName("com.talrabex.insight.client.security.ManagedUserGroup")) : (managedUserGroupClass), true);
    }

    public void saveGroup(IAuthenticationHandler ah, SecurityCallbackHandler scb, IAuthorizationGroup group) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        if (saveAuthorizationEntity(group) == false)
            throw new AuthorizationException();
    }

    /**
     * Shares are listed by name only and carry no presentation name.
     */
    public List getShareKeys(IAuthenticationHandler ah, SecurityCallbackHandler scb) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        return getAuthorizationEntityKeys(ah, scb, (managedShareClass == null) ? (managedShareClass = classForName("com.talrabex.insight.client.security.ManagedShare")) : (managedShareClass));
    }

    public IShare getShare(IAuthenticationHandler ah, SecurityCallbackHandler scb, IAuthorizationEntityKey key) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        // Refetches with getFullInfo true. The returned ManagedShare already has its per-user
        // rights keys attached.
        return (ManagedShare) updateAuthorizationEntity(ah, scb, key, (managedShareClass == null) ? (managedShareClass = classForName("com.talrabex.insight.client.security.ManagedShare")) : (managedShareClass), true);
    }

    public void saveShare(IAuthenticationHandler ah, SecurityCallbackHandler scb, IShare share) throws com.talrabex.insight.client.security.iface.AuthenticationException, com.talrabex.insight.client.security.iface.AuthorizationException, SecurityServerConnectionException {
        if (saveAuthorizationEntity(share) == false)
            throw new AuthorizationException();
    }

    /**
     * Fetches the master key list for the requested kind and converts each element into a
     * ManagedInsightAuthorizationEntityKey tagged with entityClass. An entityClass matching none
     * of the three tokens yields an empty list rather than an error. Neither handler argument is
     * read.
     */
    private List getAuthorizationEntityKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, Class entityClass) throws SecurityServerConnectionException {
        InsightUserClient iuc = null;
        List returnList = new ArrayList();
        List masterList = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood()) {
                // Kinds are compared by identity, so entityClass must be the very Class object
                // cached in the static fields. That holds for every caller in this class.
                if (entityClass == ((managedInsightUserClass == null) ? (managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser")) : (managedInsightUserClass))) {
                    masterList = iuc.getUserKeyList();
                    Iterator itr = masterList.iterator();
                    UserKey user = null;

                    while (itr.hasNext()) {
                        user = (UserKey) itr.next();
                        ManagedInsightAuthorizationEntityKey key = new ManagedInsightAuthorizationEntityKey(user.getLoginName(), entityClass);
                        // Builds the display form from first and last name. First F and last L
                        // give "login (F L)". First F alone gives "login (F )", keeping the
                        // trailing space. L alone gives "login (L)". With neither name, no
                        // presentation name is set.
                        String presentationName = "";

                        if (user.getFirstName() != null && !user.getFirstName().equals(""))
                            presentationName = user.getFirstName() + " ";

                        if (user.getLastName() != null && !user.getLastName().equals(""))
                            presentationName = presentationName + user.getLastName();

                        if (!presentationName.equals(""))
                            key.setPresentationName(user.getLoginName() + " (" + presentationName + ")");

                        returnList.add(key);
                    }
                }
                else if (entityClass == ((managedUserGroupClass == null) ? (managedUserGroupClass = classForName("com.talrabex.insight.client.security.ManagedUserGroup")) : (managedUserGroupClass))) {
                    masterList = iuc.getUserGroupKeyList();
                    Iterator itr = masterList.iterator();
                    UserGroupKey group = null;

                    while (itr.hasNext()) {
                        group = (UserGroupKey) itr.next();
                        // Each group key is keyed by the group's name. That same name is what the
                        // group branch of updateAuthorizationEntity later sends to the server.
                        returnList.add(new ManagedInsightAuthorizationEntityKey(group.getName(), entityClass));
                    }
                }
                else if (entityClass == ((managedShareClass == null) ? (managedShareClass = classForName("com.talrabex.insight.client.security.ManagedShare")) : (managedShareClass))) {
                    masterList = iuc.getShareKeyList();
                    Iterator itr = masterList.iterator();
                    UserShareKey share = null;

                    while (itr.hasNext()) {
                        share = (UserShareKey) itr.next();
                        // Each share key is keyed by the share's name and reaches the server
                        // unchanged in getShare and the share operations.
                        returnList.add(new ManagedInsightAuthorizationEntityKey(share.getName(), entityClass));
                    }
                }

                // Returned even when no branch matched, so an unrecognized kind gives an empty
                // list.
                return returnList;
            }
            else {
                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Builds an entity of the requested kind from the server and stores it in entityMap. When
     * getFullInfo is false, an entity already cached under the key is returned instead. The check,
     * fetch and put all run under the map's lock, so concurrent fetches run one at a time, network
     * calls included. Every caller in this class passes true.
     */
    private IAuthorizationEntity updateAuthorizationEntity(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, Class entityClass, boolean getFullInfo) throws AuthorizationException, com.talrabex.insight.client.security.iface.SecurityServerConnectionException {
        // The key must be a ManagedInsightAuthorizationEntityKey. Any other
        // IAuthorizationEntityKey implementation fails here with ClassCastException.
        ManagedInsightAuthorizationEntityKey entityKey = (ManagedInsightAuthorizationEntityKey) key;

        // Stops a key of one kind from being fetched as another, such as a group key passed to
        // getUser. The key's own class token must be the requested one.
        if (entityKey.getKeyedClass() != entityClass)
            throw new IllegalArgumentException(entityKey.getKeyedClass().getName() + " is not a " + entityClass.getName());

        IAuthorizationEntity entity = null;

        synchronized (entityMap) {
            // The order of evaluation matters here. When getFullInfo is true, the map lookup is
            // skipped and entity stays null until a branch builds it. When it is false, a cache
            // hit skips every branch, and the put below stores the same value again.
            if (getFullInfo || (null == (entity = (IAuthorizationEntity) entityMap.get(entityKey)))) {
                if (entityClass == (managedInsightUserClass == null ? (managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser")) : (managedInsightUserClass))) {
                    // The callback handler is built from the key's identifier with a null second
                    // argument, so the lookup goes by login name alone.
                    InsightUser user = getInsightUser(new DefaultCallbackHandler(entityKey.getUniqueIdentifier(), null), authenticationHandler);

                    if (user == null)
                        throw new AuthorizationException("No user matching key: " + entityKey);

                    // The group and share links come from a second, separate connection made after
                    // the user record, so the two replies are not read together.
                    List userGroupsAndShares = getUserGroupsAndShares(new DefaultCallbackHandler(entityKey.getUniqueIdentifier(), null));
                    // The entity is created before its links are filled in because each share
                    // rights key needs entity.getKey() as its target.
                    entity = new ManagedInsightUser(user, null, null);

                    // When the reply is null, no group or share keys are set here.
                    if (userGroupsAndShares != null) {
                        List groupList = new ArrayList();
                        // Element 0 of the reply is expected to hold UserGroupKey objects. A reply
                        // with fewer than two elements throws IndexOutOfBoundsException at one of
                        // the get calls.
                        Iterator itr = ((List) userGroupsAndShares.get(0)).iterator();

                        while (itr.hasNext())
                            groupList.add(new ManagedInsightAuthorizationEntityKey(((UserGroupKey) itr.next()).getName(), (managedUserGroupClass == null ? (managedUserGroupClass = classForName("com.talrabex.insight.client.security.ManagedUserGroup")) : (managedUserGroupClass))));

                        ((ManagedInsightUser) entity).setAuthorizationGroupKeys(groupList);
                        // Element 1 holds UserShareKey objects. Each becomes a rights key on this
                        // user.
                        List shareList = new ArrayList();
                        itr = ((List) userGroupsAndShares.get(1)).iterator();

                        while (itr.hasNext()) {
                            UserShareKey usk = (UserShareKey) itr.next();
                            // Each rights key is keyed to the share and targets this user. It
                            // copies the user's write, delete and create rights on that share,
                            // which setUserShareRights later reads back in its share-keyed branch.
                            ShareAuthorizationKey sak = new ShareAuthorizationKey(usk.getName(), (managedShareClass == null ? (managedShareClass = classForName("com.talrabex.insight.client.security.ManagedShare")) : (managedShareClass)));
                            sak.setTarget(entity.getKey());
                            sak.setWrite(usk.isWritePriv());
                            sak.setDelete(usk.isDeletePriv());
                            sak.setCreate(usk.isCreatePriv());
                            shareList.add(sak);
                        }

                        ((ManagedInsightUser) entity).setShareAuthorizationKeys(shareList);
                    }
                }
                else if (entityClass == (managedUserGroupClass == null ? (managedUserGroupClass = classForName("com.talrabex.insight.client.security.ManagedUserGroup")) : (managedUserGroupClass))) {
                    // This connection is closed right after the info call, before getUsersInGroup
                    // opens a second connection of its own.
                    InsightUserClient iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

                    if (iuc.isConnectionGood()) {
                        List masterList = iuc.getAuthorizationEntityInfo(1, entityKey.getUniqueIdentifier());
                        iuc.closeConnection();

                        // A null info reply means the server gave nothing for this name, which is
                        // reported as an authorization failure.
                        if (masterList == null)
                            throw new AuthorizationException();

                        // Member login names become user keys, so the group refers to its users
                        // the same way getUserKeys does.
                        List userList = getUsersInGroup(entityKey.getUniqueIdentifier());
                        List users = new ArrayList();
                        Iterator itr = userList.iterator();

                        while (itr.hasNext())
                            users.add(new ManagedInsightAuthorizationEntityKey(((UserKey) itr.next()).getLoginName(), (managedInsightUserClass == null ? (managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser")) : (managedInsightUserClass))));

                        // Members go to the constructor first, then configureWithFullInfo applies
                        // the server's group details to the same object.
                        entity = new ManagedUserGroup(entityKey.getUniqueIdentifier(), users);
                        ((ManagedUserGroup) entity).configureWithFullInfo(masterList);
                    }
                    else {
                        throw new SecurityServerConnectionException(false, true);
                    }
                }
                else if (entityClass == (managedShareClass == null ? (managedShareClass = classForName("com.talrabex.insight.client.security.ManagedShare")) : (managedShareClass))) {
                    InsightUserClient iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

                    if (iuc.isConnectionGood()) {
                        // Type 2 is a share. As in the group branch, a null reply (an unknown name)
                        // is an authorization failure.
                        List masterList = iuc.getAuthorizationEntityInfo(2, entityKey.getUniqueIdentifier());
                        iuc.closeConnection();

                        if (masterList == null)
                            throw new AuthorizationException();

                        // The share is built and configured before its users are read, because its
                        // key becomes the target of every user rights key below.
                        entity = new ManagedShare(entityKey.getUniqueIdentifier(), null);
                        ((ManagedShare) entity).configureWithFullInfo(masterList);
                        // This nested call opens its own connection after the info connection has
                        // been closed.
                        List userList = getUsersInShare(entityKey.getUniqueIdentifier());
                        List users = new ArrayList();
                        Iterator itr = userList.iterator();

                        while (itr.hasNext()) {
                            UserKey user = (UserKey) itr.next();
                            // Mirrors the user branch: here each key is keyed to the user, targets
                            // the share, and takes the share-specific flags from UserKey rather
                            // than the UserShareKey flags.
                            ShareAuthorizationKey sak = new ShareAuthorizationKey(user.getLoginName(), (managedInsightUserClass == null ? (managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser")) : (managedInsightUserClass)));
                            sak.setTarget(entity.getKey());
                            sak.setWrite(user.isShareWritePriv());
                            sak.setDelete(user.isShareDeletePriv());
                            sak.setCreate(user.isShareCreatePriv());
                            users.add(sak);
                        }

                        ((ManagedShare) entity).setShareAuthorizationKeys(users);
                    }
                    else {
                        throw new SecurityServerConnectionException(false, true);
                    }
                }
            }

            // Stored on the refetch path too, so after a successful call the map holds the copy
            // most recently built for that key.
            entityMap.put(entityKey, entity);
        }

        return entity;
    }

    /**
     * Forwards only the two identifiers and the three rights and returns the server's reply.
     * entityMap is not touched, so a cached user or share reflects the change only after its next
     * fetch.
     */
    public boolean addUserToShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, IAuthorizationEntityKey userKey, boolean write, boolean delete, boolean create) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.addUserToShare(shareKey.getUniqueIdentifier(), userKey.getUniqueIdentifier(), write, delete, create);
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * The server receives the share's identifier and the folder's ID, so folder must not be null.
     */
    public List getShareSubfolderList(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, ShareFolder folder) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.getShareSubfolderList(shareKey.getUniqueIdentifier(), folder.getFolderID());
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * The new subfolder is placed under parentFolder's ID. The target user's identifier, the
     * folder name and mustBeClientUpdatable are forwarded unchanged.
     */
    public boolean addFolderToShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, IAuthorizationEntityKey targetUserKey, ShareFolder parentFolder, String folderName, boolean mustBeClientUpdatable) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.createShareSubfolder(shareKey.getUniqueIdentifier(), targetUserKey.getUniqueIdentifier(), parentFolder.getFolderID(), folderName, mustBeClientUpdatable);
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * The folder is named to the server by its ID. attemptDifferential is forwarded as given, and
     * the server's boolean is returned.
     */
    public boolean removeFolderFromShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, ShareFolder folderToRemove, boolean attemptDifferential) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.deleteShareSubfolder(shareKey.getUniqueIdentifier(), folderToRemove.getFolderID(), attemptDifferential);
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * A rights key can point either way. Keyed to a user, it targets a share; keyed to a share, it
     * targets a user. The branches normalize both into a user name and a share name. For example,
     * a key from the user branch of updateAuthorizationEntity is keyed to ManagedShare, so its
     * target gives the user and its identifier gives the share.
     */
    public boolean setUserShareRights(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IShareAuthorizationKey right) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood()) {
                String userName = null;
                String shareName = null;

                // The rights keys built in the share branch of updateAuthorizationEntity take this
                // path.
                if (right.getKeyedClass() == (managedInsightUserClass == null ? managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser") : managedInsightUserClass)) {
                    userName = right.getUniqueIdentifier();
                    shareName = right.getTarget().getUniqueIdentifier();
                }
                else if (right.getKeyedClass() == (managedShareClass == null ? managedShareClass = classForName("com.talrabex.insight.client.security.ManagedShare") : managedShareClass)) {
                    userName = right.getTarget().getUniqueIdentifier();
                    shareName = right.getUniqueIdentifier();
                }
                else {
                    // Any other keyed class is rejected before the server is called. The finally
                    // block below still closes the connection opened above.
                    throw new IllegalArgumentException("key keys invalid class " + right.getKeyedClass());
                }

                // Only the three rights flags and the two names are sent; entityMap is left
                // unchanged.
                return iuc.setUserShareRights(userName, shareName, right.isWrite(), right.isDelete(), right.isCreate());
            }
            else {
                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * The CollectionKey is wrapped by CollectionKeyWrapper before sending. Both groupName and the
     * group key's identifier are passed, and rights is forwarded as an int without checks.
     */
    public boolean addCollectionToGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, CollectionKey collection, String groupName, int rights, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.addCollectionToGroup(CollectionKeyWrapper.createCollectionKeyWrapper(collection), groupName, rights, groupKey.getUniqueIdentifier());
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Sends the login identifier and the group identifier and returns the server's reply. No
     * cached user or group is updated.
     */
    public boolean addUserToGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.addUserToGroup(userKey.getUniqueIdentifier(), groupKey.getUniqueIdentifier());
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Forwards both identifiers in the same order as addUserToGroup and leaves entityMap
     * unchanged.
     */
    public boolean removeUserFromGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.removeUserFromGroup(userKey.getUniqueIdentifier(), groupKey.getUniqueIdentifier());
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Takes the share key first, then the user key, in the same order as addUserToShare.
     */
    public boolean removeUserFromShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, IAuthorizationEntityKey userKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.removeUserFromShare(shareKey.getUniqueIdentifier(), userKey.getUniqueIdentifier());
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Once the server reports success, the new key is built locally from the given name. No entity
     * is fetched or cached.
     */
    public IAuthorizationEntityKey addUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String userName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        if (addAuthorizationEntity(0, userName))
            return new ManagedInsightAuthorizationEntityKey(userName, managedInsightUserClass == null ? (managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser")) : managedInsightUserClass);
        else
            throw new AuthorizationException("Unable to add user.");
    }

    /**
     * The same type code must be used for removal as for adding, or the server is asked about the
     * wrong kind.
     */
    public boolean removeUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return removeAuthorizationEntity(0, key);
    }

    /**
     * Group info travels as a two-element list in the order name, description. A user or share is
     * sent as its bare name instead.
     */
    public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String groupName, String description) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        List userGroupInfo = new ArrayList();
        userGroupInfo.add(groupName);
        userGroupInfo.add(description);

        if (addAuthorizationEntity(1, userGroupInfo))
            return new ManagedInsightAuthorizationEntityKey(groupName, (managedUserGroupClass == null) ? (managedUserGroupClass = classForName("com.talrabex.insight.client.security.ManagedUserGroup")) : (managedUserGroupClass));
        else
            throw new AuthorizationException("Unable to add user group.");
    }

    public boolean removeUserGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return removeAuthorizationEntity(1, key);
    }

    /**
     * Like addUser, this returns a locally built key on success and throws AuthorizationException
     * on a false reply.
     */
    public IAuthorizationEntityKey addShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String shareName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        if (addAuthorizationEntity(2, shareName))
            return new ManagedInsightAuthorizationEntityKey(shareName, managedShareClass == null ? (managedShareClass = classForName("com.talrabex.insight.client.security.ManagedShare")) : managedShareClass);
        else
            throw new AuthorizationException("Unable to add share.");
    }

    /**
     * A successful removal also evicts the share from entityMap.
     */
    public boolean removeShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {
        return removeAuthorizationEntity(2, key);
    }

    // entity types: 0 = user, 1 = user group, 2 = share
    private boolean addAuthorizationEntity(int entityType, Object entityInfo) throws SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.addAuthorizationEntity(entityType, entityInfo);
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Only a successful server removal evicts the key from entityMap. A false reply leaves any
     * cached entity in place. Eviction depends on the passed key's equals and hashCode matching
     * the stored ManagedInsightAuthorizationEntityKey.
     */
    private boolean removeAuthorizationEntity(int entityType, IAuthorizationEntityKey key) throws SecurityServerConnectionException {
        InsightUserClient iuc = null;

        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood()) {
                boolean result = iuc.removeAuthorizationEntity(entityType, key.getUniqueIdentifier());

                // Removal uses the synchronized wrapper rather than a synchronized block, so it
                // can interleave between separate updateAuthorizationEntity calls but not inside
                // one.
                if (result)
                    entityMap.remove(key);

                return result;
            }
            else {
                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Picks the type code from the entity's runtime class and sends that class's getFullInfo
     * payload. Anything that is not one of the three managed classes returns false without
     * connecting, and the public save methods turn that into AuthorizationException.
     */
    private boolean saveAuthorizationEntity(IAuthorizationEntity entity) throws SecurityServerConnectionException {
        InsightUserClient iuc = null;
        Object entityInfo = null;
        int entityType;

        if (entity instanceof ManagedInsightUser) {
            entityType = 0;
            entityInfo = ((ManagedInsightUser) entity).getFullInfo();
        }
        else if (entity instanceof ManagedUserGroup) {
            entityType = 1;
            entityInfo = ((ManagedUserGroup) entity).getFullInfo();
        }
        else if (entity instanceof ManagedShare) {
            entityType = 2;
            entityInfo = ((ManagedShare) entity).getFullInfo();
        }
        else {
            return false;
        }

        // The connection is opened only after the type is known, so an unsupported entity never
        // reaches the server. entityMap is not updated with the saved state.
        try {
            iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (iuc.isConnectionGood())
                return iuc.saveAuthorizationEntity(entityType, entityInfo);
            else
                throw new SecurityServerConnectionException(false, true);
        }
        finally {
            if (iuc != null)
                iuc.closeConnection();
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lazy token loads
     * inside expressions need no checked-exception handling. The error carries the original
     * exception's message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
