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

public class LASAuthorizationHandler implements IAuthorizationHandler, java.io.Serializable {


    /**
     * The class is Serializable, so this fixed id has to stay the same for serialized instances to
     * remain compatible.
     */
    public static final long serialVersionUID = 29264;

    /**
     * Cache of resolved users, groups and shares, keyed by entity key. It is synchronized for
     * single operations; updateAuthorizationEntity also holds its lock across the whole
     * lookup-and-put.
     */
    protected Map entityMap = Collections.synchronizedMap(new HashMap());
    protected LASInsightUserManager lasInsightUserManager = null;


    //**************************************************************
    //  Debug
    //**************************************************************

    /**
     * Writes a message to the debug output.
     *
     * @param	message		Message to send.
     */
    public static void debugOut(String message) {
        debugOut(message, 2);
    }

    public static void debugOut(String message, int level) {
        Debug.debugOut("DefaultAuthorizationHandler: " + message, level);
    }

    //**************************************************************
    //  Constructor
    //**************************************************************

    /**
     *  Constructor
     */
    public LASAuthorizationHandler(LASInsightUserManager lasInsightUserManager) {

        this.lasInsightUserManager = lasInsightUserManager;
    }

    //**************************************************************
    //  Interface IAuthorizationHandler
    //**************************************************************

    /**
     * The purpose of the <code>getCollections</code> method is to allow an authenticated user
     * access to his list of available <code>CollectionKey</code>s.  An authenticated user's
     * information will be accessible to the authorization handler by calls to
     * {@link DefaultAuthenticationHandler#getUsername()} and
     * {@link DefaultAuthenticationHandler#getPassword()}.
     * <p>
     * @param authHandler	The authentication handler that contains security information for the user
     * @return List of <code>CollectionKey</code>s that are available to the user
     * @throws AuthorizationException if the authorization process fails.
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public List getCollections(IAuthenticationHandler authHandler,
                               boolean medeOlny)

        throws AuthorizationException, SecurityServerConnectionException
    {
        // Only DefaultAuthenticationHandler exposes the username and password needed here, so any
        // other handler type is refused outright.
        if (!(authHandler instanceof DefaultAuthenticationHandler)) {

            throw new AuthorizationException();
        }

        DefaultAuthenticationHandler daHandler = (DefaultAuthenticationHandler)authHandler;
        String user = daHandler.getUsername();
        String password = daHandler.getPassword();

        // A missing password is sent as an empty string so the server always gets a non-null
        // value.
        if (password == null) password = "";
        debugOut("Authorize: " + user);

        List collections = new Vector();

        InsightUserClient userClient =
            new InsightUserClient(lasInsightUserManager.getUserServerAddress());

        if (userClient.isConnectionGood()) {

            if (medeOlny) {

                collections = userClient.getAvailableMedeCollections(user, password);
            }
            else {

                collections = userClient.getAvailableCollections(user, password);
            }
            // The connection is closed only on this path; if one of the lookups throws, it is left
            // open.
            userClient.closeConnection();

            debugOut("Received " + (collections == null ? 0 : collections.size()) + " collection(s).");

            // Both a null result and an empty list count as a failed authorization, so a caller
            // never gets back an empty collection list.
            if (collections == null || collections.size() < 1) {

                throw new AuthorizationException();
            }
            else {

                return collections;
            }
        }
        else {

            // Same connection-failure exception as every other server call in this class.
            throw new SecurityServerConnectionException(false, true);
        }
    }

    //*************************************************************
    //  Management
    //*************************************************************

    /**
     * Returns a <code>InsightUser</code> instance representing a particular user's certain
     * security information.
     * <p>
     * @param callbackHandler used to identify the user to return.
     * @param authHandler used for authentication
     * @return an InsightUser instance representing the user
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler,
                                      IAuthenticationHandler authHandler)
        throws SecurityServerConnectionException
    {
        // Every server call in this class follows the same pattern: open a fresh
        // InsightUserClient, check the connection, make one request, and close it in finally.
        // Closing in finally releases the connection even when the request throws.
        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.getInsightUser(callbackHandler.getUsername());
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Returns the List of user group keys and share keys associated to a
     * particular user.
     * <p>
     * @param callbackHandler used to identify the user
     * @return A List holding the list of UserGroupKeys and the list of UserShareKeys
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    protected List getUserGroupsAndShares(SecurityCallbackHandler callbackHandler)
        throws SecurityServerConnectionException
    {
        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.getUserGroupsAndSharesForUser(callbackHandler.getUsername());
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Returns a List of users who belong to a particular group.
     * <p>
     * @param group the name of the group to search
     * @return List of UserKeys
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    protected List getUsersInGroup(String group) throws SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.getUserKeyListByGroup(group);
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Returns a List of users who belong to a particular share.
     * <p>
     * @param share the name of the share to search
     * @return List of UserKeys
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    protected List getUsersInShare(String share) throws SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.getUserKeyListByShare(share);
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * This method determines if the implementation supports the rest of the methods in the iface.
     * <p>
     * @return true if the rest of the methods in this iface are supported
     * @throws AuthorizationException if the authorization process fails.
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public boolean supportsManagement(SecurityCallbackHandler callbackHandler)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        return true;
    }

    /**
     * List the keys for all of the users of this system, generally used as the first call by a user building
     * a list of Users.
     * <p>
     * @param authHandler used for authentication
     * @return a List of the keys
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public List getUserKeys(IAuthenticationHandler                authHandler,
                            SecurityCallbackHandler callbackHandler)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        return getAuthorizationEntityKeys(authHandler, callbackHandler, ManagedInsightUser.class);
    }

    /**
     * Obtain a User, organization, group, etc (whatever needs to identified as the end user)
     * <p>
     * @param authHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param key the key received from getUserKeys()
     * @return the User
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public IUser getUser(IAuthenticationHandler                   authHandler,
                         SecurityCallbackHandler    callbackHandler,
                         IAuthorizationEntityKey                key)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        return (ManagedInsightUser) updateAuthorizationEntity(authHandler, callbackHandler, key,
                                                    ManagedInsightUser.class, true);
    }

    /**
     * Saves the state of a user for possible latter retrieval via getUser().
     * <p>
     * @param authHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param user the user to save
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public void saveUser(IAuthenticationHandler   authHandler,
                         SecurityCallbackHandler  callbackHandler,
                         IUser                    user)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        // A false result from the save, including an unsupported entity type, is turned into an
        // AuthorizationException.
        if (saveAuthorizationEntity(user)) return;

        throw new AuthorizationException();
    }

    /**
     * List the keys for all of the groups of this system, generally used as the first call by a user building
     * a list of Groups.
     * <p>
     * @param authHandler used for authentication
     * @return a List the keys
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public List getGroupKeys(IAuthenticationHandler                authHandler,
                             SecurityCallbackHandler  callbackHandler)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        return getAuthorizationEntityKeys(authHandler, callbackHandler, ManagedUserGroup.class);
    }

    /**
     * Obtain a group, organization, group, etc (whatever needs to be grouped)
     * <p>
     * @param authHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param key the key received from getGroupKeys()
     * @return the Group
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public IAuthorizationGroup getGroup(IAuthenticationHandler                   authHandler,
                                        SecurityCallbackHandler    callbackHandler,
                                        IAuthorizationEntityKey                key)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        return (ManagedUserGroup)updateAuthorizationEntity(authHandler, callbackHandler, key,
                                                           ManagedUserGroup.class, true);
    }

    /**
     * Saves the state of a group for possible latter retrieval via getGroup().
     * <p>
     * @param authHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param group the group
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public void saveGroup(IAuthenticationHandler                 authHandler,
                          SecurityCallbackHandler  callbackHandler,
                          IAuthorizationGroup                    group)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        if (saveAuthorizationEntity(group)) return;

        throw new AuthorizationException();
    }

    /**
     * List the keys for all of the shares of this system, generally used as the first call by a user building
     * a list of shares.
     * <p>
     * @param authHandler used for authentication
     * @return a List of the keys
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public List getShareKeys(IAuthenticationHandler                authHandler,
                             SecurityCallbackHandler  callbackHandler)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        return getAuthorizationEntityKeys(authHandler, callbackHandler, ManagedShare.class);
    }

    /**
     * Obtain a share, org unit, etc (a shared area).
     * <p>
     * @param authHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param key the key received from getShareKeys()
     * @return the Share
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public IShare getShare(IAuthenticationHandler                   authHandler,
                           SecurityCallbackHandler    callbackHandler,
                           IAuthorizationEntityKey                key)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        return (ManagedShare) updateAuthorizationEntity(authHandler, callbackHandler, key,
                                                        ManagedShare.class, true);
    }

    /**
     * Saves the state of a share for possible latter retrieval via getShare().
     * <p>
     * @param authHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param share the share
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    public void saveShare(IAuthenticationHandler                 authHandler,
                          SecurityCallbackHandler  callbackHandler,
                          IShare                                 share)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        if (saveAuthorizationEntity(share)) return;

        throw new AuthorizationException();
    }

    /**
     * Returns a list of the keys for all of the users, groups, shares, etc that satisfy
     * the given key class.
     * <p>
     * @param authHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param keyedClass the class of the keys to return
     * @return a List the keys
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    private List getAuthorizationEntityKeys(IAuthenticationHandler authHandler,
                                            SecurityCallbackHandler callbackHandler,
                                            Class                   keyedClass)
        throws SecurityServerConnectionException
    {
        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                List results = new ArrayList();

                // Classes are compared by identity; a keyedClass that matches none of the three
                // yields an empty list rather than an error.
                if (keyedClass == ManagedInsightUser.class) {

                    List userKeys = userClient.getUserKeyList();

                    for (Iterator iter = userKeys.iterator(); iter.hasNext();) {

                        UserKey uk = (UserKey)iter.next();
                        ManagedInsightAuthorizationEntityKey authEntityKey =
                            new ManagedInsightAuthorizationEntityKey(uk.getLoginName(), keyedClass);

                        // The presentation name only gets a parenthesised part when a first or
                        // last name is present. For login "jdoe" with names "Jane" and "Doe" it
                        // becomes "jdoe (Jane Doe)". With only a first name there is a trailing
                        // space, as in "jdoe (Jane )".
                        String nameString = "";

                        if (uk.getFirstName() != null && !uk.getFirstName().equals("")) {

                            nameString = uk.getFirstName() + " ";
                        }
                        if (uk.getLastName() != null && !uk.getLastName().equals("")) {

                            nameString = nameString + uk.getLastName();
                        }
                        if (!nameString.equals("")) {

                            authEntityKey.setPresentationName(uk.getLoginName() +
                                                              " (" + nameString + ")");
                        }
                        results.add(authEntityKey);
                    }
                }
                else if (keyedClass == ManagedUserGroup.class) {

                    List ugKeys = userClient.getUserGroupKeyList();

                    for (Iterator iter = ugKeys.iterator(); iter.hasNext();) {

                        UserGroupKey ugk = (UserGroupKey)iter.next();
                        results.add(new ManagedInsightAuthorizationEntityKey(ugk.getName(), keyedClass));
                    }
                }
                else if (keyedClass == ManagedShare.class) {

                    List userShareKeys = userClient.getShareKeyList();

                    for (Iterator iter = userShareKeys.iterator(); iter.hasNext();) {

                        UserShareKey usk = (UserShareKey)iter.next();

                        results.add(new ManagedInsightAuthorizationEntityKey(usk.getName(), keyedClass));
                    }
                }
                return results;
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Updates a particular user, group or share with full information and it's list of associated
     * authorization entity keys.
     * <p>
     * @param authHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param key the key of the user, group or share
     * @param keyedClass the class of the entity to return
     * @param refresh true to assure the returned object contains only the most current info
     * @return the iface object
     * @throws SecurityServerConnectionException if the security server is down or not reachable
     */
    private IAuthorizationEntity updateAuthorizationEntity(IAuthenticationHandler           authHandler,
                                                           SecurityCallbackHandler callbackHandler,
                                                           IAuthorizationEntityKey               key,
                                                           Class                              keyedClass,
                                                           boolean                            refresh)

        throws AuthorizationException, SecurityServerConnectionException
    {
        // The key must be a ManagedInsightAuthorizationEntityKey; any other
        // IAuthorizationEntityKey fails this cast with a ClassCastException before any server call
        // is made.
        ManagedInsightAuthorizationEntityKey authEntityKey = (ManagedInsightAuthorizationEntityKey)key;

        // Guards against asking for one kind of entity with another kind's key, such as a group
        // key passed to getUser; the caller gets an IllegalArgumentException rather than an
        // AuthorizationException.
        if (authEntityKey.getKeyedClass() != keyedClass) {

            throw new IllegalArgumentException(authEntityKey.getKeyedClass().getName()
                                               + " is not a " + keyedClass.getName());
        }

        IAuthorizationEntity authEntity = null;

        // The whole lookup, including every server round trip below, runs while holding the map's
        // lock, so concurrent calls to this method on the same handler are serialized even for
        // different keys.
        synchronized (entityMap) {

            // The cache is only read when refresh is false; getUser, getGroup and getShare all
            // pass true, so they always go to the server and then overwrite the cached entry.
            if (!refresh && null != (authEntity = (IAuthorizationEntity)entityMap.get(authEntityKey))) {

                // use the cached entity
            }
            else if (keyedClass == ManagedInsightUser.class) {

                // A throwaway callback handler carries the key's identifier as the username, so
                // getInsightUser looks up the keyed user rather than the caller; the second
                // argument is passed as null.
                DefaultCallbackHandler defaultCallbackHandler =
                    new DefaultCallbackHandler(authEntityKey.getUniqueIdentifier(), null);

                InsightUser insightUser = getInsightUser(defaultCallbackHandler,
                                                         authHandler);
                if (insightUser == null) {

                    throw new AuthorizationException("No user matching key: " + authEntityKey);
                }

                // The user lookup and this groups-and-shares lookup each open and close their own
                // connection, so the user record and its memberships are read in two separate
                // server calls.
                List ugsList = getUserGroupsAndShares(new DefaultCallbackHandler(authEntityKey.getUniqueIdentifier(), null));

                authEntity = new ManagedInsightUser(insightUser, null, null);

                // When the server returns null, the user entity is still built and cached, just
                // without group or share keys set.
                if (ugsList != null) {

                    List userGroups = new ArrayList();
                    List shares     = new ArrayList();

                    // Index 0 of the returned list holds the UserGroupKeys and index 1 the
                    // UserShareKeys; this order is relied on by position, so both inner lists must
                    // be present.
                    for (Iterator iter = ((List)ugsList.get(0)).iterator(); iter.hasNext();) {

                        UserGroupKey ugk = (UserGroupKey)iter.next();
                        ManagedInsightAuthorizationEntityKey mekey =
                            new ManagedInsightAuthorizationEntityKey(
                                                ugk.getName(), ManagedUserGroup.class);
                        userGroups.add(mekey);
                    }

                    ((ManagedInsightUser)authEntity).setAuthorizationGroupKeys(userGroups);

                    for (Iterator iter = ((List)ugsList.get(1)).iterator(); iter.hasNext();) {

                        UserShareKey usk = (UserShareKey)iter.next();
                        ShareAuthorizationKey mekey =
                            new ShareAuthorizationKey(usk.getName(), ManagedShare.class);
                        // Each share key points back at the user it belongs to, so later calls can
                        // tell which user holds these rights.
                        mekey.setTarget(authEntity.getKey());
                        mekey.setWrite(usk.isWritePriv());
                        mekey.setDelete(usk.isDeletePriv());
                        mekey.setCreate(usk.isCreatePriv());
                        shares.add(mekey);
                    }

                    ((ManagedInsightUser)authEntity).setShareAuthorizationKeys(shares);
                }
            }
            else if (keyedClass == ManagedUserGroup.class) {

                // This connection is closed by hand rather than in a finally block, so an
                // exception from getAuthorizationEntityInfo leaves it open.
                InsightUserClient userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

                if (!userClient.isConnectionGood()) {

                    throw new SecurityServerConnectionException(false, true);
                }

                // The numeric type codes follow addAuthorizationEntity's convention: 0 user, 1
                // user group, 2 share.
                List authEntityInfo = userClient.getAuthorizationEntityInfo(1,
                        authEntityKey.getUniqueIdentifier());

                userClient.closeConnection();

                // Only the group branch rejects a null info list; the share branch passes it on to
                // configureWithFullInfo as is.
                if (authEntityInfo == null) throw new AuthorizationException();

                List authEntityKeys = new ArrayList();
                // Membership comes from a separate request with its own connection, made after the
                // info connection above has been closed.
                List assocList = getUsersInGroup(authEntityKey.getUniqueIdentifier());
                UserKey uKey = null;

                for (Iterator iter = assocList.iterator(); iter.hasNext();) {

                    uKey = (UserKey)iter.next();
                    authEntityKeys.add(new ManagedInsightAuthorizationEntityKey(
                                        uKey.getLoginName(), ManagedInsightUser.class));
                }

                authEntity = new ManagedUserGroup(authEntityKey.getUniqueIdentifier(), authEntityKeys);

                ((ManagedUserGroup)authEntity).configureWithFullInfo(authEntityInfo);
            }
            else if (keyedClass == ManagedShare.class) {

                InsightUserClient userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

                if (!userClient.isConnectionGood()) {

                    throw new SecurityServerConnectionException(false, true);
                }

                List authEntityInfo = userClient.getAuthorizationEntityInfo(2,
                        authEntityKey.getUniqueIdentifier());

                userClient.closeConnection();

                // The share is built with no key list, then filled in from the server info, then
                // given its user rights below, in that order.
                authEntity = new ManagedShare(authEntityKey.getUniqueIdentifier(), null);

                ((ManagedShare)authEntity).configureWithFullInfo(authEntityInfo);

                List shareAuthKeys = new ArrayList();
                List assocList = getUsersInShare(authEntityKey.getUniqueIdentifier());
                UserKey uKey = null;

                for (Iterator iter = assocList.iterator(); iter.hasNext();) {

                    uKey = (UserKey)iter.next();
                    ShareAuthorizationKey shareAuthKey = new ShareAuthorizationKey(
                            uKey.getLoginName(), ManagedInsightUser.class);
                    // Each per-user rights key targets the share's own key, the mirror of the user
                    // branch, where share keys target the user.
                    shareAuthKey.setTarget(authEntity.getKey());
                    shareAuthKey.setWrite(uKey.isShareWritePriv());
                    shareAuthKey.setDelete(uKey.isShareDeletePriv());
                    shareAuthKey.setCreate(uKey.isShareCreatePriv());

                    shareAuthKeys.add(shareAuthKey);
                }

                ((ManagedShare)authEntity).setShareAuthorizationKeys(shareAuthKeys);
            }

            // Whatever entity was resolved, fresh or cached, is stored under the requested key. If
            // keyedClass matched none of the three branches, authEntity is null here and a null
            // entry is cached and returned.
            entityMap.put(authEntityKey, authEntity);
        }

        return authEntity;
    }

    /**
     * Adds a user to a share.
     * <p>
     * @param authenticationHandler used for authentication
     * @param callbackHandler used to identify the user
     * @param shareKey the key of the share to be added to
     * @param userKey the key of the user to add to the share
     */
    public boolean addUserToShare(IAuthenticationHandler          authenticationHandler,
                                  SecurityCallbackHandler callbackHandler,
                                  IAuthorizationEntityKey               shareKey,
                                  IAuthorizationEntityKey               userKey,
                                  boolean                            write,
                                  boolean                            delete,
                                  boolean                            create)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.addUserToShare(shareKey.getUniqueIdentifier(),
                                                 userKey.getUniqueIdentifier(),
                                                 write, delete, create);
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Returns the ShareFolders for a parent share using the parent folder's id.
     * <p>
     * @param authenticationHandler
     * @param callbackHandler
     * @param shareKey the key of the parent share
     * @param parentShareFolder the parent shareFolder
     * @return a List of ShareFolder that are children of the shareFolder
     */
    public List getShareSubfolderList(IAuthenticationHandler        authenticationHandler,
                                      SecurityCallbackHandler        callbackHandler,
                                      IAuthorizationEntityKey                   shareKey,
                                      ShareFolder                  parentShareFolder)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.getShareSubfolderList(
                    shareKey.getUniqueIdentifier(), parentShareFolder.getFolderID());
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Adds a folder to a share
     * <p>
     * @param authenticationHandler
     * @param callbackHandler
     * @param shareKey the key of the share that is getting sub-folders created
     * @param shareUserKey the key of the user creating the folder
     * @param parentShareFolder the parent shareFolder
     * @param name the name of the folder to be created
     * @param addToParent true to create the link in the parent directory
     * @return true if successful
     */
    public boolean addFolderToShare(IAuthenticationHandler authenticationHandler,
                                    SecurityCallbackHandler callbackHandler,
                                    IAuthorizationEntityKey            shareKey,
                                    IAuthorizationEntityKey            shareUserKey,
                                    ShareFolder            parentShareFolder,
                                    String                 name,
                                    boolean                addToParent)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.createShareSubfolder(shareKey.getUniqueIdentifier(),
                                                       shareUserKey.getUniqueIdentifier(),
                                                       parentShareFolder.getFolderID(),
                                                       name,
                                                       addToParent);
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Removes a subfolder from a share.
     * <p>
     * @param authenticationHandler
     * @param callbackHandler
     * @param shareKey
     * @param shareFolder the folder to be deleted
     * @param recursive true if this method should remove all children of shareFolder
     */
    public boolean removeFolderFromShare(IAuthenticationHandler authenticationHandler,
                                         SecurityCallbackHandler callbackHandler,
                                         IAuthorizationEntityKey            shareKey,
                                         ShareFolder            shareFolder,
                                         boolean                recursive)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.deleteShareSubfolder(
                    shareKey.getUniqueIdentifier(), shareFolder.getFolderID(), recursive);
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Adds/updates the rights of a user to a share.
     * <p>
     * @param authenticationHandler
     * @param callbackHandler
     * @param authKey the IShareAuthorizationKey with current information for a particular Share-User relationship.
     */
    public boolean setUserShareRights(IAuthenticationHandler        authenticationHandler,
                                      SecurityCallbackHandler        callbackHandler,
                                      IShareAuthorizationKey                    authKey)

        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                String userName = null;
                String shareName = null;

                // The same rights can be described from either side: a user-keyed authKey targets
                // a share, and a share-keyed authKey targets a user. Both are normalized to a user
                // name and share name here.
                if (authKey.getKeyedClass() == ManagedInsightUser.class) {

                    userName = authKey.getUniqueIdentifier();
                    shareName = authKey.getTarget().getUniqueIdentifier();
                }
                else if (authKey.getKeyedClass() == ManagedShare.class) {

                    userName = authKey.getTarget().getUniqueIdentifier();
                    shareName = authKey.getUniqueIdentifier();
                }
                else {

                    throw new IllegalArgumentException("key keys invalid class "
                                                       + authKey.getKeyedClass());
                }

                return userClient.setUserShareRights(userName, shareName, authKey.isWrite(),
                                                     authKey.isDelete(), authKey.isCreate());
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Add collectionKey to group method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param collectionKey the new collection
     * @param pathToMedia the path to media (if any)
     * @param instructions any special instructions
     * @param groupKey the key of the group to add the collection to
     * @return true if successful
     */
    public boolean addCollectionToGroup(IAuthenticationHandler        authenticationHandler,
                                        SecurityCallbackHandler        callbackHandler,
                                        CollectionKey                          collectionKey,
                                        String                                 pathToMedia,
                                        int                                    instructions,
                                        IAuthorizationEntityKey           groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                // The collection key is wrapped before it is sent, and the group is identified
                // only by its unique identifier.
                return userClient.addCollectionToGroup(
                    CollectionKeyWrapper.createCollectionKeyWrapper(collectionKey),
                    pathToMedia, instructions, groupKey.getUniqueIdentifier());
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (null != userClient) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Add user to group method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param userKey the key of the user to add
     * @param groupKey the key of the group to add the user to
     * @return true if successful
     */
    public boolean addUserToGroup(IAuthenticationHandler        authenticationHandler,
                                  SecurityCallbackHandler   callbackHandler,
                                  IAuthorizationEntityKey               userKey,
                                  IAuthorizationEntityKey               groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.addUserToGroup(
                    userKey.getUniqueIdentifier(), groupKey.getUniqueIdentifier());
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (null != userClient) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Removes a user from a group method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param userKey the key of the user to remove
     * @param groupKey the key of the group to remove the user from
     * @return true if successful
     */
    public boolean removeUserFromGroup(IAuthenticationHandler        authenticationHandler,
                                       SecurityCallbackHandler        callbackHandler,
                                       IAuthorizationEntityKey               userKey,
                                       IAuthorizationEntityKey               groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.removeUserFromGroup(
                    userKey.getUniqueIdentifier(), groupKey.getUniqueIdentifier());
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (null != userClient) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Removes a user  from a share method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param shareKey the key of the share to remove the user from
     * @param userKey the key of the user to remove
     * @return true if successful
     */
    public boolean removeUserFromShare(IAuthenticationHandler        authenticationHandler,
                                       SecurityCallbackHandler        callbackHandler,
                                       IAuthorizationEntityKey               shareKey,
                                       IAuthorizationEntityKey               userKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.removeUserFromShare(
                    shareKey.getUniqueIdentifier(), userKey.getUniqueIdentifier());
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (null != userClient) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Adds a user method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param userName the login name of the user to add
     * @return the key of the user just added, if successful.
     */
    public IAuthorizationEntityKey addUser(IAuthenticationHandler        authenticationHandler,
                                           SecurityCallbackHandler        callbackHandler,
                                           String                                 userName)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // The returned key is built locally from the requested name, with no read back from the
        // server.
        if (addAuthorizationEntity(0, userName)) {

            return new ManagedInsightAuthorizationEntityKey(userName, ManagedInsightUser.class);
        }
        throw new AuthorizationException("Unable to add user.");
    }

    /**
     * Removes a user from the system method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param userKey the key of the user to remove
     * @return true if successful
     */
    public boolean removeUser(IAuthenticationHandler        authenticationHandler,
                              SecurityCallbackHandler        callbackHandler,
                              IAuthorizationEntityKey               userKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        return removeAuthorizationEntity(0, userKey);
    }

    /**
     * Adds a user group method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param groupName the new group name
     * @param groupDescription the description of the group
     * @return the key of the group just added, if successful
     */
    public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler        authenticationHandler,
                                                SecurityCallbackHandler        callbackHandler,
                                                String                                 groupName,
                                                String                                 groupDescription)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // For a group, the server gets a two-element list: name first, then description.
        List methodInfo = new ArrayList();
        methodInfo.add(groupName);
        methodInfo.add(groupDescription);

        if (addAuthorizationEntity(1, methodInfo)) {

            return new ManagedInsightAuthorizationEntityKey(groupName, ManagedUserGroup.class);
        }
        throw new AuthorizationException("Unable to add user group.");
    }

    /**
     * Removes a user group  method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param groupKey the key of the group to remove
     * @return true if successful
     */
    public boolean removeUserGroup(IAuthenticationHandler        authenticationHandler,
                                   SecurityCallbackHandler        callbackHandler,
                                   IAuthorizationEntityKey               groupKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        return removeAuthorizationEntity(1, groupKey);
    }

    /**
     * Adds a share method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param shareName the name of the share to create
     * @return the key of the share just added, if successful
     */
    public IAuthorizationEntityKey addShare(IAuthenticationHandler        authenticationHandler,
                                            SecurityCallbackHandler        callbackHandler,
                                            String                                 shareName)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        if (addAuthorizationEntity(2, shareName)) {

            return new ManagedInsightAuthorizationEntityKey(shareName, ManagedShare.class);
        }
        throw new AuthorizationException("Unable to add share.");
    }

    /**
     * Removes a share method
     * <p>
     * @param authenticationHandler the auth handler
     * @param callbackHandler the callback handler
     * @param shareKey the key of the share to remove
     * @return true if successful
     */
    public boolean removeShare(IAuthenticationHandler        authenticationHandler,
                               SecurityCallbackHandler        callbackHandler,
                               IAuthorizationEntityKey               shareKey)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        return removeAuthorizationEntity(2, shareKey);
    }

    //************************************************************************
    //  Private methods for internal use
    //************************************************************************

    /**
     * Creates a new User, User Group, or Share.
     *
     * @param objectType - The type of the new object (0 User, 1 User Group, 2 Share).
     * @param assocInfo - Info associated with the new object (depends on the type).
     * @return boolean - true if the new object was created; false otherwise.
     * @exception SecurityServerConnectionException
     */
    private boolean addAuthorizationEntity(int objectType, Object assocInfo)
        throws SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.addAuthorizationEntity(objectType, assocInfo);
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Removes a User, User Group, or Share.
     *
     * @param objectType - The type of the object to remove (0 User, 1 User Group, 2 Share).
     * @param conflictingKey - The key of the object to remove.
     * @return boolean - true if the object was removed; false otherwise.
     * @exception SecurityServerConnectionException
     */
    private boolean removeAuthorizationEntity(int objectType, IAuthorizationEntityKey conflictingKey)
        throws SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                boolean success = userClient.removeAuthorizationEntity(
                    objectType, conflictingKey.getUniqueIdentifier());

                if (success) {

                    // The cached entity is evicted only when the server confirms removal, so a
                    // failed removal keeps the cache as it was.
                    entityMap.remove(conflictingKey);
                }
                return success;
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }

    /**
     * Saves the state of a user, group or share on the user server.
     *
     * @param authEntity - The User, User Group, or Share to save.
     * @return boolean - true if the object was saved; false otherwise.
     * @exception SecurityServerConnectionException
     */

    private boolean saveAuthorizationEntity(IAuthorizationEntity authEntity)
        throws SecurityServerConnectionException {

        InsightUserClient userClient = null;

        try {

            // The type code is chosen from the entity's runtime class before any connection is
            // opened, so an unsupported entity returns false without contacting the server.
            int objectType = -1;
            Object authEntityInfo = null;

            if (authEntity instanceof ManagedInsightUser) {

                objectType = 0;
                authEntityInfo = ((ManagedInsightUser)authEntity).getFullInfo();
            }
            else if (authEntity instanceof ManagedUserGroup) {

                objectType = 1;
                authEntityInfo = ((ManagedUserGroup)authEntity).getFullInfo();
            }
            else if (authEntity instanceof ManagedShare) {

                objectType = 2;
                authEntityInfo = ((ManagedShare)authEntity).getFullInfo();
            }
            else {

                // Authorization Entity is invalid.
                return false;
            }

            userClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (userClient.isConnectionGood()) {

                return userClient.saveAuthorizationEntity(objectType, authEntityInfo);
            }
            else {

                throw new SecurityServerConnectionException(false, true);
            }
        }
        finally {

            if (userClient != null) {

                userClient.closeConnection();
            }
        }
    }
}
