package com.talrabex.insight.client.security.iface;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.usergroup.ShareFolder;

import java.util.List;

/**
 * Interface to specify a class is capable handling authorization requests.
 *
 * <p>An authorization handler manages user, group, and share entities.
 * Such operations include
 * fetching, saving, adding and deleting such entities. <b>Please note, this
 * AuthorizationHandler does no authentication of it's own</b> and relies upon the
 * supporting AuthenticationHandler to handle this.
 */
public interface IAuthorizationHandler {

    /**
     * Get the collections this Insight User has access to on this Host.
     *
     * @param authHandler - The AuthenticationHandler to use for authorization.
     * @param includeAll - If true, return all collections regardless if the are enabled or not.
     * @return the collections the Insight User has access to.
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getCollections(IAuthenticationHandler authHandler, boolean includeAll) throws AuthorizationException, SecurityServerConnectionException;

    /**
     * Get an InsightUser business object from a Login
     *
     * @param callbackHandler - The SecurityCallbackHandler to fetch the username and password from.
     * @param authenticationHandler - The AuthenticationHandler to use for retreiving the pass in user from.
     * @return the InsightUser.
     * @throws SecurityServerConnectionException
     */
    public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler, IAuthenticationHandler authenticationHandler) throws SecurityServerConnectionException;

    /**
     * Determine if this client version in the context of this users credentials support user and group management.
     *
     * @param callbackHandler - The <code>SecurityCallbackHandler</code> to use for authentication.
     * @return true if administration is supported.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
    */
    public boolean supportsManagement(SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    //////////////////////////////// User Management /////////////////////////////////////
    /**
     * Get a <code>List</code> of all the user keys of authorized users for this host.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @return a <code>List</code> of all the user keys of authorized users for this host.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getUserKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Get a fully populated user from a given user key.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userKey - <code>IAuthorizationEntityKey</code> of the user.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return A fully populated user.
     */
    public IUser getUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Save a given user.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param user - the user to save.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public void saveUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IUser user) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    //////////////////////////////// UserGroup Management /////////////////////////////////////
    /**
     * Get a <code>List</code> of all the user group keys for this host.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @return a <code>List</code> of all the user group keys for this host.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getGroupKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Get a fully populated UserGroup from a given group key.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param groupKey - <code>IAuthorizationEntityKey</code> of the group.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return A fully populated UserGroup.
     */
    public IAuthorizationGroup getGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Save a given UserGroup.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param group - the UserGroup to save.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public void saveGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationGroup group) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    //////////////////////////////// Share Management /////////////////////////////////////
    /**
     * Get a <code>List</code> of all the share keys for this host.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @return a <code>List</code> of all the share keys for this host.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getShareKeys(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Get a fully populated Share from a given Share key.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareKey - <code>IAuthorizationEntityKey</code> of the share.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return A fully populated Share.
     */
    public IShare getShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Save a given Share.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param share - the Share to save.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public void saveShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IShare share) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Add a User to a Share as well as granting him/her the passed in rights.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareKey - <code>IAuthorizationEntityKey</code> containing the key of the share to add the user to.
     * @param userKey - <code>IAuthorizationEntityKey</code> containing the key of the user.
     * @param read - first right flag granted to the user.
     * @param write - second right flag granted to the user.
     * @param admin - third right flag granted to the user.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return true indicating success or false indicating possible failure
     */
    public boolean addUserToShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, IAuthorizationEntityKey userKey, boolean read, boolean write, boolean admin) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Get a List of ShareFolders representing the subfolders within a share.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareKey - the key of the Share the folders belong to.
     * @param parentFolder - the ShareFolder whose subfolders are listed.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return a List of ShareFolder representing the subfolders within a share.
     */
    public List getShareSubfolderList(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, ShareFolder parentFolder) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Add a ShareFolder to this Share in the appropriate place within that share.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareKey - the IAuthorizationEntityKey of the share to add this folder to.
     * @param owner - the IAuthorizationEntityKey of the owner.
     * @param addFolder - the ShareFolder to place within this share.
     * @param parentFolderId - the id of the parent folder.
     * @param createParentFolders - set true to create all parent ShareFolders as the given ShareFolder is inserted.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return true indicating success or false indicating possible failure
     */
    public boolean addFolderToShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, IAuthorizationEntityKey owner, ShareFolder addFolder, String parentFolderId, boolean createParentFolders) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Remove a Share Folder from the share.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareKey - the IAuthorizationEntityKey of the share to remove this folder from.
     * @param folderToRemove - the folder to remove from this Share.
     * @param recursive - denotes whether this removal should continue recursively in the share.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return true indicating success or false indicating possible failure
     */
    public boolean removeFolderFromShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, ShareFolder folderToRemove, boolean recursive) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Set the share rights described by the given share authorization key.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareRightsKey - the key holding the target and its rights.
     * @return returns true upon success,false otherwise
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public boolean setUserShareRights(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IShareAuthorizationKey shareRightsKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;



    /**
     * Add a collection to a user group.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param collectionKey - collection to add.
     * @param collectionName - the name of the collection being added.
     * @param collectionType - the type of the collection being added.
     * @param userGroupKey - IAuthorizationEntityKey of the group to add the collection to.
     * @return boolean indicating success of operation.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public boolean addCollectionToGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, CollectionKey collectionKey, String collectionName, int collectionType, IAuthorizationEntityKey userGroupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    /**
     * Add the given user to the group.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userKey - IAuthorizationEntityKey of the user to add to the group.
     * @param groupKey - IAuthorizationEntityKey of the group to add a user to.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean indicating success of operation.
     */
    public boolean addUserToGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Remove the given user from the group.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userKey - IAuthorizationEntityKey of the user to remove.
     * @param groupKey - IAuthorizationEntityKey of the group from which to remove the user.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean indicating success.
     */
    public boolean removeUserFromGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Remove user from given share.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userKey - IAuthorizationEntityKey of the user to remove.
     * @param shareKey - IAuthorizationEntityKey of the share to remove the user from.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean indicating success.
     */
    public boolean removeUserFromShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    /**
     * Add a user to the authorization system.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userName - the unique name of the user to add to the index.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return IAuthorizationEntityKey denoting success of operation.
     */
    public IAuthorizationEntityKey addUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String userName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    /**
     * Remove a user from the authorization system.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userKey - IAuthorizationEntityKey of the user to remove.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean denoting success of operation.
     */
    public boolean removeUser(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;





    /**
     * Add a group to the authorization system.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param groupName - the name of the group to save.
     * @param codeKey - the key that is used to identify the group.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return IAuthorizationEntityKey denoting success of operation.
     */
    public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String groupName, String codeKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Remove a group from the authorization index.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param groupKey - IAuthorizationEntityKey of the group to remove.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean indicating operation success.
     */
    public boolean removeUserGroup(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;





    /**
     * Add a share to the authorization index.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareName - the name of the share to save.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return IAuthorizationEntityKey indicating operation success.
     */
    public IAuthorizationEntityKey addShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, String shareName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    /**
     * Remove a share from the authorization index.
     *
     * @param authenticationHandler - The AuthenticationHandler to use for authorization.
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareKey - IAuthorizationEntityKey for the share to remove.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean indicating success of operation.
     */
    public boolean removeShare(IAuthenticationHandler authenticationHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

}
