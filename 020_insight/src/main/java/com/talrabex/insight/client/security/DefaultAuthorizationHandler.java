/*
 * Implements Insight's default authorization against a remote user server. It lists the
 * collections a login may use, reads and saves users, groups and shares, and edits their
 * memberships, share rights, share subfolders and group collections. Most public methods open a
 * fresh InsightUserClient to InsightUserManager.USER_SERVER_ADDRESS, throw
 * SecurityServerConnectionException when isConnectionGood() fails, make one server call and close
 * the client in a finally block. The user, group and share getters all go through
 * updateAuthorizationEntity, which assembles a Managed* entity from several server calls and
 * records it in the shared entityMap. On the wire, users, groups and shares are identified by the
 * integer entity types 0, 1 and 2 and by the unique identifier carried in their keys.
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

/** Supports default Insight user security. */
public class DefaultAuthorizationHandler implements IAuthorizationHandler {

    /**
     * Cache of assembled entities keyed by ManagedInsightAuthorizationEntityKey.
     * updateAuthorizationEntity writes to it, and removeAuthorizationEntity prunes it after a
     * successful server delete. Lookups depend on the key class's equals and hashCode. The map is
     * synchronized, and updateAuthorizationEntity also locks on it for its whole check-build-put
     * sequence, so two threads cannot interleave between the lookup and the store.
     */
    private Map entityMap = Collections.synchronizedMap(new HashMap());

    /** Just calls DefaultAuthorizationHandler.debugOut(message, 2). */
    public static void debugOut(String message) {

        debugOut(message, 2);
    }


    /** Just calls Debug.debugOut("DefaultAuthorizationHandler: " + message, priority). */
    public static void debugOut(String message, int priority) {

        // Every message from this class carries the same prefix, so its lines can be told apart in
        // the shared Debug output.
        Debug.debugOut("DefaultAuthorizationHandler: " + message, priority);
    }


    /**
     * Returns a List containing the currently available Insight collections for the user associated
     * with the specified IAuthenticationHandler.
     */
    public List getCollections(IAuthenticationHandler authenticationHandler, boolean medeCollections) throws AuthorizationException, SecurityServerConnectionException {

        // Only DefaultAuthenticationHandler exposes the username and password read below. Any
        // other handler type, or null (instanceof is false for null), is refused with an
        // AuthorizationException before any connection is opened.
        if (!(authenticationHandler instanceof DefaultAuthenticationHandler)) {

            throw new AuthorizationException();
        }

        DefaultAuthenticationHandler defaultAuthenticationHandler = (DefaultAuthenticationHandler)authenticationHandler;

        String username = defaultAuthenticationHandler.getUsername();
        String password = defaultAuthenticationHandler.getPassword();
        // A missing password is sent as an empty string, so the server query always receives a
        // non-null password.
        if (password == null) {

            password = "";
        }

        debugOut("Authorize: " + username);

        // On the connected path this empty Vector is always replaced by the server's reply; on the
        // other path the method throws, so this Vector itself is never returned.
        List collections = new Vector();

        InsightUserClient insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
        // When the connection check fails, control skips to the SecurityServerConnectionException
        // at the end and no collections are returned.
        if (insightUserClient.isConnectionGood()) {

            // The flag only chooses which server query runs; both take the same credentials and
            // yield a List.
            if (medeCollections) {

                collections = insightUserClient.getAvailableMedeCollections(username, password);
            }
            else {

                collections = insightUserClient.getAvailableCollections(username, password);
            }

            // The client is closed before the result is checked, so an AuthorizationException for
            // an empty reply leaves no connection open.
            insightUserClient.closeConnection();

            // A null reply is logged as zero collections and is rejected by the check below with an
            // AuthorizationException.
            debugOut("Received " + (collections == null ? 0 : collections.size()) + " collection(s).");

            // An empty reply is treated like a refusal: a list of size 0 throws, while a list of
            // size 1 or more is returned as is.
            if (collections == null || collections.size() < 1) {

                throw new AuthorizationException();
            }

            return collections;
        }

        throw new SecurityServerConnectionException(false, true);
    }


    /**
     * Fetches the InsightUser whose login name is callbackHandler.getUsername(), opening and
     * closing its own connection. The server's answer is returned as is and may be null;
     * updateAuthorizationEntity turns a null into an AuthorizationException.
     */
    public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler, IAuthenticationHandler authenticationHandler) throws SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            return insightUserClient.getInsightUser(callbackHandler.getUsername());
        }
        finally {

            // The client is null only if its constructor threw. Otherwise it is closed on every
            // exit, including the failed-connection throw above, because the client object already
            // exists by then.
            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Returns the server's two-part answer for one login. updateAuthorizationEntity reads element
     * 0 as a List of UserGroupKey and element 1 as a List of UserShareKey. A null reply is passed
     * through unchanged.
     */
    protected List getUserGroupsAndShares(SecurityCallbackHandler callbackHandler) throws SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            return insightUserClient.getUserGroupsAndSharesForUser(callbackHandler.getUsername());
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Returns UserKey entries for the group's members. updateAuthorizationEntity turns each login
     * name into a ManagedInsightUser key for the group's member list.
     */
    protected List getUsersInGroup(String groupName) throws SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            return insightUserClient.getUserKeyListByGroup(groupName);
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Returns UserKey entries for the users attached to a share. Besides the login name, each
     * entry carries that user's write, delete and create flags on this share, which
     * updateAuthorizationEntity copies into ShareAuthorizationKey objects.
     */
    protected List getUsersInShare(String shareName) throws SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            return insightUserClient.getUserKeyListByShare(shareName);
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Returns true.
     */
    public boolean supportsManagement(SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        return true;
    }


    /**
     * Returns a List containing IAuthorizationEntityKey objects (each identifying a registered
     * user), for use with getUser(...).
     */
    public List getUserKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // The class token selects the user branch of the shared key lister, which is the only
        // branch that also builds a readable presentation name.
        return getAuthorizationEntityKeys(authHandler, callbackHandler, ManagedInsightUser.class);
    }


    /**
     * Returns an IUser associated with the specified IAuthorizationEntityKey.
     */
    public IUser getUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // The entity is always reloaded from the server because reload is true. The cast holds
        // because the user branch of updateAuthorizationEntity builds a ManagedInsightUser, and a
        // key for another class is rejected there with IllegalArgumentException.
        return (ManagedInsightUser)updateAuthorizationEntity(authHandler, callbackHandler, key, ManagedInsightUser.class, true);
    }


    /**
     * Saves the user/user's profile information.
     */
    public void saveUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IUser user) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // A false result is turned into an AuthorizationException; it means the entity is not one
        // of the three Managed* types or the server call returned false. A lost connection
        // surfaces as SecurityServerConnectionException instead.
        if (saveAuthorizationEntity(user)) {

            return;
        }

        throw new AuthorizationException();
    }


    /**
     * Returns a List containing IAuthorizationEntityKey objects (each identifying a registered
     * user group), for use with getGroup(...).
     */
    public List getGroupKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        return getAuthorizationEntityKeys(authHandler, callbackHandler, ManagedUserGroup.class);
    }


    /**
     * Returns an IAuthorizationGroup associated with the specified IAuthorizationEntityKey.
     */
    public IAuthorizationGroup getGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // Takes the same path as getUser, with the group branch building a ManagedUserGroup from
        // the server's group info and its member list.
        return (ManagedUserGroup)updateAuthorizationEntity(authHandler, callbackHandler, key, ManagedUserGroup.class, true);
    }


    /**
     * Saves the user group/user group's information.
     */
    public void saveGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationGroup group) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        if (saveAuthorizationEntity(group)) {

            return;
        }

        throw new AuthorizationException();
    }


    /**
     * Returns a List containing IAuthorizationEntityKey objects (each identifying a registered
     * share), for use with getShare(...).
     */
    public List getShareKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        return getAuthorizationEntityKeys(authHandler, callbackHandler, ManagedShare.class);
    }


    /**
     * Returns an IShare associated with the specified IAuthorizationEntityKey.
     */
    public IShare getShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // Takes the same path as getUser, with the share branch building a ManagedShare and a
        // rights key for each attached user.
        return (ManagedShare)updateAuthorizationEntity(authHandler, callbackHandler, key, ManagedShare.class, true);
    }


    /**
     * Saves the share/share's information.
     */
    public void saveShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IShare share) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        if (saveAuthorizationEntity(share)) {

            return;
        }

        throw new AuthorizationException();
    }


    /**
     * Lists every user, group or share known to the server as ManagedInsightAuthorizationEntityKey
     * objects tagged with keyedClass, the same class that updateAuthorizationEntity later checks.
     * A keyedClass other than the three Managed* classes matches no branch and yields an empty
     * list, although a connection is still opened.
     */
    private List getAuthorizationEntityKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, Class keyedClass) throws SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            // Keys are added in the order the server's list yields them.
            List keys = new ArrayList();
            if (keyedClass == ManagedInsightUser.class) {

                for (Iterator iter = insightUserClient.getUserKeyList().iterator(); iter.hasNext();) {

                     UserKey userKey = (UserKey)iter.next();
                     ManagedInsightAuthorizationEntityKey key = new ManagedInsightAuthorizationEntityKey(userKey.getLoginName(), keyedClass);
                     // Builds the name shown for a user, treating null and empty name parts alike.
                     // With login "u1", first "F" and last "L" the result is "u1 (F L)". With only
                     // a first name it is "u1 (F )", because the space is appended together with
                     // the first name. With only a last name it is "u1 (L)". With neither,
                     // setPresentationName is never called.
                     String fullName = "";
                     if (userKey.getFirstName() != null && !userKey.getFirstName().equals("")) {

                         fullName = userKey.getFirstName() + " ";
                     }

                     if (userKey.getLastName() != null && !userKey.getLastName().equals("")) {

                         fullName += userKey.getLastName();
                     }

                     if (!fullName.equals("")) {

                         key.setPresentationName(userKey.getLoginName() + " (" + fullName + ")");
                     }

                     keys.add(key);
                }
            }
            else if (keyedClass == ManagedUserGroup.class) {

                // Groups and shares are keyed by their name alone, and no presentation name is set
                // for them.
                for (Iterator iter = insightUserClient.getUserGroupKeyList().iterator(); iter.hasNext();) {

                     UserGroupKey userGroupKey = (UserGroupKey)iter.next();
                     ManagedInsightAuthorizationEntityKey key = new ManagedInsightAuthorizationEntityKey(userGroupKey.getName(), keyedClass);
                     keys.add(key);
                }
            }
            else if (keyedClass == ManagedShare.class) {

                for (Iterator iter = insightUserClient.getShareKeyList().iterator(); iter.hasNext();) {

                     UserShareKey userShareKey = (UserShareKey)iter.next();
                     ManagedInsightAuthorizationEntityKey key = new ManagedInsightAuthorizationEntityKey(userShareKey.getName(), keyedClass);
                     keys.add(key);
                }
            }

            return keys;
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    private IAuthorizationEntity updateAuthorizationEntity(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, Class keyedClass, boolean reload) throws AuthorizationException, SecurityServerConnectionException {

        // The cast throws ClassCastException for any other key implementation, before the class
        // check below runs.
        ManagedInsightAuthorizationEntityKey managedInsightKey = (ManagedInsightAuthorizationEntityKey)key;

        // Rejects a key of one kind used to ask for another kind. For example, passing a group key
        // to getUser throws IllegalArgumentException naming both classes.
        if (managedInsightKey.getKeyedClass() != keyedClass) {

            throw new IllegalArgumentException(managedInsightKey.getKeyedClass().getName() + " is not a " + keyedClass.getName());
        }

        IAuthorizationEntity authorizationEntity = null;
        // The lock is held across every server round trip below, so concurrent loads through this
        // handler run one at a time.
        synchronized (entityMap) {

            // With reload true, the || short-circuits: the map is not consulted and
            // authorizationEntity stays null until a branch builds it. With reload false, a cached
            // entity is reused and the branches are skipped. Every caller in this class passes
            // true, so each get reads fresh data from the server.
            if (reload || (null == (authorizationEntity = (IAuthorizationEntity)entityMap.get(managedInsightKey)))) {

                if (keyedClass == ManagedInsightUser.class) {

                    // The key's identifier is wrapped in a DefaultCallbackHandler because
                    // getInsightUser and getUserGroupsAndShares read the login name through
                    // getUsername().
                    InsightUser insightUser = getInsightUser(new DefaultCallbackHandler(managedInsightKey.getUniqueIdentifier(), null), authHandler);
                    if (insightUser == null) {

                        throw new AuthorizationException("No user matching key: " + managedInsightKey);
                    }

                    List userGroupsAndShares = getUserGroupsAndShares(new DefaultCallbackHandler(managedInsightKey.getUniqueIdentifier(), null));
                    // The entity is built before the lists so that its key can serve as the target
                    // of each share key below.
                    authorizationEntity = new ManagedInsightUser(insightUser, null, null);
                    // When the server returns null, the group and share key lists are not set on
                    // the entity.
                    if (userGroupsAndShares != null) {

                        List groups = new ArrayList();
                        // Element 0 holds UserGroupKey objects; each becomes a ManagedUserGroup
                        // key that can be passed to getGroup.
                        for (Iterator iter = ((List)userGroupsAndShares.get(0)).iterator(); iter.hasNext();) {

                            UserGroupKey userGroupKey = (UserGroupKey)iter.next();
                            groups.add(new ManagedInsightAuthorizationEntityKey(userGroupKey.getName(), ManagedUserGroup.class));
                        }

                        ((ManagedInsightUser)authorizationEntity).setAuthorizationGroupKeys(groups);

                        List shares = new ArrayList();
                        // Element 1 holds UserShareKey objects. Each becomes a
                        // ShareAuthorizationKey keyed by the share, targeting this user and
                        // carrying the user's write, delete and create rights. setUserShareRights
                        // accepts this orientation.
                        for (Iterator iter = ((List)userGroupsAndShares.get(1)).iterator(); iter.hasNext();) {

                            UserShareKey userShareKey = (UserShareKey)iter.next();
                            ShareAuthorizationKey shareKey = new ShareAuthorizationKey(userShareKey.getName(), ManagedShare.class);
                            shareKey.setTarget(authorizationEntity.getKey());
                            shareKey.setWrite(userShareKey.isWritePriv());
                            shareKey.setDelete(userShareKey.isDeletePriv());
                            shareKey.setCreate(userShareKey.isCreatePriv());
                            shares.add(shareKey);
                        }

                        ((ManagedInsightUser)authorizationEntity).setShareAuthorizationKeys(shares);
                    }
                }
                else if (keyedClass == ManagedUserGroup.class) {

                    // Uses its own connection, closed before getUsersInGroup opens another, so on
                    // the normal path only one client is open at a time.
                    InsightUserClient insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
                    if (!insightUserClient.isConnectionGood()) {

                        throw new SecurityServerConnectionException(false, true);
                    }

                    // Entity type 1 is the group code, matching addUserGroup, removeUserGroup and
                    // the ManagedUserGroup branch of saveAuthorizationEntity.
                    List groupInfo = insightUserClient.getAuthorizationEntityInfo(1, managedInsightKey.getUniqueIdentifier());
                    insightUserClient.closeConnection();
                    // A null info reply is reported as an AuthorizationException before any member
                    // lookup is made.
                    if (groupInfo == null) {

                        throw new AuthorizationException();
                    }

                    List memberKeys = new ArrayList();
                    List users = getUsersInGroup(managedInsightKey.getUniqueIdentifier());
                    for (Iterator iter = users.iterator(); iter.hasNext();) {

                        UserKey userKey = (UserKey)iter.next();
                        memberKeys.add(new ManagedInsightAuthorizationEntityKey(userKey.getLoginName(), ManagedInsightUser.class));
                    }

                    // Members are set through the constructor; configureWithFullInfo then applies
                    // the server's group info list.
                    authorizationEntity = new ManagedUserGroup(managedInsightKey.getUniqueIdentifier(), memberKeys);
                    ((ManagedUserGroup)authorizationEntity).configureWithFullInfo(groupInfo);
                }
                else if (keyedClass == ManagedShare.class) {

                    InsightUserClient insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
                    if (!insightUserClient.isConnectionGood()) {

                        throw new SecurityServerConnectionException(false, true);
                    }

                    // Entity type 2 is the share code, matching addShare, removeShare and the
                    // ManagedShare branch of saveAuthorizationEntity.
                    List shareInfo = insightUserClient.getAuthorizationEntityInfo(2, managedInsightKey.getUniqueIdentifier());
                    insightUserClient.closeConnection();

                    // configureWithFullInfo runs before the user list is built. The share's own
                    // key then becomes the target of each user's rights key.
                    authorizationEntity = new ManagedShare(managedInsightKey.getUniqueIdentifier(), null);
                    ((ManagedShare)authorizationEntity).configureWithFullInfo(shareInfo);
                    List shareUserKeys = new ArrayList();
                    List users = getUsersInShare(managedInsightKey.getUniqueIdentifier());
                    for (Iterator iter = users.iterator(); iter.hasNext();) {

                        UserKey userKey = (UserKey)iter.next();
                        // Mirrors the user branch. Here the key is keyed by the user
                        // (ManagedInsightUser) and targets the share, with rights taken from the
                        // UserKey's share flags.
                        ShareAuthorizationKey shareUserKey = new ShareAuthorizationKey(userKey.getLoginName(), ManagedInsightUser.class);
                        shareUserKey.setTarget(authorizationEntity.getKey());
                        shareUserKey.setWrite(userKey.isShareWritePriv());
                        shareUserKey.setDelete(userKey.isShareDeletePriv());
                        shareUserKey.setCreate(userKey.isShareCreatePriv());
                        shareUserKeys.add(shareUserKey);
                    }

                    ((ManagedShare)authorizationEntity).setShareAuthorizationKeys(shareUserKeys);
                }
            }

            // The entity is stored even when it was just read from the map, replacing any older
            // copy under the same key.
            entityMap.put(managedInsightKey, authorizationEntity);
        }

        return authorizationEntity;
    }


    /**
     * Associates the specified user with the specified user share, with rights specified by
     * the other parameters.
     */
    public boolean addUserToShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey shareKey, boolean write, boolean delete, boolean create) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

               throw new SecurityServerConnectionException(false, true);
            }

            // Only the identifiers of the two keys and the three rights flags are sent. The result
            // is the server's boolean, and entityMap is not changed.
            return insightUserClient.addUserToShare(key.getUniqueIdentifier(), shareKey.getUniqueIdentifier(), write, delete, create);
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Returns a List containing the subfolder information for a particular share folder.
     */
    public List getShareSubfolderList(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, ShareFolder parentSubfolder) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            // The server receives the share's identifier together with the parent folder's ID.
            return insightUserClient.getShareSubfolderList(shareKey.getUniqueIdentifier(), parentSubfolder.getFolderID());
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Creates a subfolder named subfolderName, under the specified location
     * and of the specified type.
     */
    public boolean addFolderToShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey, ShareFolder parentFolder, String subfolderName, boolean subfolderContainsFiles) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            // The user key identifies who creates the folder, and the parent is given by folder
            // ID. subfolderContainsFiles is forwarded unchanged to set the new folder's type.
            return insightUserClient.createShareSubfolder(userKey.getUniqueIdentifier(), shareKey.getUniqueIdentifier(), parentFolder.getFolderID(), subfolderName, subfolderContainsFiles);
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Removes the specified subfolder from the share.
     */
    public boolean removeFolderFromShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, ShareFolder subfolderToRemove, boolean folderContainsFiles) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            // The folder is named by its ID alone, with no share key; the containsFiles flag is
            // forwarded as given.
            return insightUserClient.deleteShareSubfolder(userKey.getUniqueIdentifier(), subfolderToRemove.getFolderID(), folderContainsFiles);
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Sets the specified user's rights with regards to the specified share.
     */
    public boolean setUserShareRights(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IShareAuthorizationKey shareKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            String userName = null;
            String shareName = null;
            // A ShareAuthorizationKey can point either way, as built by updateAuthorizationEntity:
            // keyed by the user with the share as target, or keyed by the share with the user as
            // target. Both forms are normalised into the user and share names the server call
            // needs. For example, a ManagedShare key "s1" targeting user "u1" sends ("u1", "s1",
            // write, delete, create).
            if (shareKey.getKeyedClass() == ManagedInsightUser.class) {

                userName = shareKey.getUniqueIdentifier();
                shareName = shareKey.getTarget().getUniqueIdentifier();
            }
            else if (shareKey.getKeyedClass() == ManagedShare.class) {

                userName = shareKey.getTarget().getUniqueIdentifier();
                shareName = shareKey.getUniqueIdentifier();
            }
            else {

                // Any other keyed class is rejected, and the finally block still closes the
                // connection that is already open.
                throw new IllegalArgumentException("key keys invalid class " + shareKey.getKeyedClass());
            }

            return insightUserClient.setUserShareRights(userName, shareName, shareKey.isWrite(), shareKey.isDelete(), shareKey.isCreate());
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Adds a collection to the group identified by the specified key.
     */
    public boolean addCollectionToGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, CollectionKey collectionKey, String owner, int status, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            // The CollectionKey is converted through CollectionKeyWrapper's factory before
            // sending; owner and status pass through unchanged.
            CollectionKeyWrapper wrapper = CollectionKeyWrapper.createCollectionKeyWrapper(collectionKey);
            return insightUserClient.addCollectionToGroup(wrapper, owner, status, groupKey.getUniqueIdentifier());
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Associates the user with the specified group name.
     */
    public boolean addUserToGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            // Returns the server's boolean. Cached entities are not updated, but every get in this
            // class reloads from the server.
            return insightUserClient.addUserToGroup(userKey.getUniqueIdentifier(), groupKey.getUniqueIdentifier());
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Disassociates the user with the specified group name.
     */
    public boolean removeUserFromGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            return insightUserClient.removeUserFromGroup(userKey.getUniqueIdentifier(), groupKey.getUniqueIdentifier());
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Disassociates the user with the specified share name.
     */
    public boolean removeUserFromShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            return insightUserClient.removeUserFromShare(userKey.getUniqueIdentifier(), shareKey.getUniqueIdentifier());
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Adds a user with the specified login name, returning a key corresponding
     * to the user.
     */
    public IAuthorizationEntityKey addUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String loginName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // On success, the key is built locally from the login name without another server round
        // trip; a false reply becomes an AuthorizationException.
        if (addAuthorizationEntity(0, (Object)loginName)) {

            return new ManagedInsightAuthorizationEntityKey(loginName, ManagedInsightUser.class);
        }

        throw new AuthorizationException("Unable to add user.");
    }


    /**
     * Remove the user with the specified login name (specified by a key).
     */
    public boolean removeUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // Returns the server's answer directly instead of throwing on false, unlike addUser.
        return removeAuthorizationEntity(0, key);
    }


    /**
     * Adds a group with the specified group name, returning a key corresponding to the new group.
     */
    public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String groupName, String loginName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // The group payload is a two-element list sent in this order: the group name first, then
        // the login name supplied by the caller.
        List nameList = new ArrayList();
        nameList.add(groupName);
        nameList.add(loginName);
        if (addAuthorizationEntity(1, nameList)) {

            return new ManagedInsightAuthorizationEntityKey(groupName, ManagedUserGroup.class);
        }

        throw new AuthorizationException("Unable to add user group.");
    }


    /**
     * Removes the group with the specified name (specified by a key).
     */
    public boolean removeUserGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        return removeAuthorizationEntity(1, key);
    }


    /**
     * Adds a share with the specified shareName, returning a key corresponding to a
     * new ManagedShare.
     */
    public IAuthorizationEntityKey addShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String shareName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        // The share is added with entity type 2, and its key is built locally from shareName on
        // success.
        if (addAuthorizationEntity(2, (Object)shareName)) {

            return new ManagedInsightAuthorizationEntityKey(shareName, ManagedShare.class);
        }

        throw new AuthorizationException("Unable to add share.");
    }


    /**
     * Removes the share (associated by a key).
     */
    public boolean removeShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException {

        return removeAuthorizationEntity(2, key);
    }


    /**
     * Adds the authorization entity, passing the information contained in entityInfo.
     * Returns true if the entity was added, false otherwise.
     */
    private boolean addAuthorizationEntity(int entityType, Object entityInfo) throws SecurityServerConnectionException {

        // Opens its own connection and forwards entityInfo unchanged. Its shape, a String for
        // users and shares or a two-element List for groups, has to match entityType.
        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            return insightUserClient.addAuthorizationEntity(entityType, entityInfo);
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Removes the specified authorization entity, returning true on success, false
     * otherwise.
     */
    private boolean removeAuthorizationEntity(int entityType, IAuthorizationEntityKey entityKey) throws SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            // The cache entry is dropped only when the server confirms removal; a false result
            // leaves any cached entity in place.
            boolean removed = insightUserClient.removeAuthorizationEntity(entityType, entityKey.getUniqueIdentifier());
            if (removed) {

                entityMap.remove(entityKey);
            }

            return removed;
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }


    /**
     * Saves the IAuthorizationEntity entity, returning true on success. If the IAuthorizationEntity is
     * not a supported IAuthorizationEntity, false is returned.
     */
    private boolean saveAuthorizationEntity(IAuthorizationEntity entity) throws SecurityServerConnectionException {

        InsightUserClient insightUserClient = null;
        try {

            // The type is chosen before any connection is opened. An unsupported entity therefore
            // returns false with no network traffic, and the finally block sees a null client and
            // skips closing.
            int entityType = 0;
            Object infoToSend = null;
            // Each branch pairs a Managed* class with its entity type code (user 0, group 1, share
            // 2) and its getFullInfo() payload.
            if (entity instanceof ManagedInsightUser) {

                entityType = 0;
                infoToSend = ((ManagedInsightUser)entity).getFullInfo();
            }
            else if (entity instanceof ManagedUserGroup) {

                entityType = 1;
                infoToSend = ((ManagedUserGroup)entity).getFullInfo();
            }
            else if (entity instanceof ManagedShare) {

                entityType = 2;
                infoToSend = ((ManagedShare)entity).getFullInfo();
            }
            else {

                return false;
            }

            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (!insightUserClient.isConnectionGood()) {

                throw new SecurityServerConnectionException(false, true);
            }

            // entityMap is not updated here; the next getUser, getGroup or getShare reloads the
            // saved state from the server.
            return insightUserClient.saveAuthorizationEntity(entityType, infoToSend);
        }
        finally {

            if (insightUserClient != null) {

                insightUserClient.closeConnection();
            }
        }
    }
}
