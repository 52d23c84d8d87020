package com.talrabex.insight.client.security.iface;

import com.talrabex.insight.server.InsightVersion;

import java.util.List;

/**
 * Interface to specify a class is capable of being an Authorization Manager
 * for the Insight Security System. An <code>AuthorizationManager</code>
 * handles management of the security system in the following areas:<br>
 * <ul>
 * <li>Logging a user in and authenticating them against the server
 * <li>Determining if a given user can see and interact with collections.
 * <li>User Management against the security index (includes adding and removing users from groups as well as shares).
 * <li>Group Management against the security index.
 * <li>Share Management against the security index.
 * </ul>
 */
public interface IAuthorizationManager extends ILoginManager {

    /**
     * Get the Insight User Server Version.
     *
     * @param callbackHandler - The <code>SecurityCallbackHandler</code> to use for authentication.
     * @return The InsightVersion representing the server version string.
     * @throws SecurityServerConnectionException
     */
    public InsightVersion getInsightUserServerVersion(SecurityCallbackHandler callbackHandler) throws SecurityServerConnectionException;

    /**
     * Determine if this client version in the context of this users credentials support the use of authorization administration.
     *
     * @param callbackHandler - The <code>SecurityCallbackHandler</code> to use for authentication.
     * @return true if administration is supported.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public boolean supportsAuthorizationManagement(SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    //////////////////////////////// User Management /////////////////////////////////////

    /**
     * Get a <code>List</code> of all the user keys of authorized users for this host.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @return a <code>List</code> of all the user keys of authorized users for this host.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getUserKeys(SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Get a fully populated user from a given user key.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userKey - <code>IAuthorizationEntityKey</code> of the user.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return A fully populated user.
     */
    public IUser getUser(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Save a given user.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param user - the user to save.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public void saveUser(SecurityCallbackHandler callbackHandler, IUser user) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    //////////////////////////////// UserGroup Management /////////////////////////////////////

    /**
     * Get a <code>List</code> of all the user group keys for this host.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @return a <code>List</code> of all the user group keys for this host.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getAuthorizationGroupKeys(SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Get a fully populated UserGroup from a given group key.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param groupKey - <code>IAuthorizationEntityKey</code> of the group.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return A fully populated UserGroup.
     */
    public IAuthorizationGroup getAuthorizationGroup(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Save a given UserGroup.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param authorizationGroup - the UserGroup to save.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public void saveAuthorizationGroup(SecurityCallbackHandler callbackHandler, IAuthorizationGroup authorizationGroup) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    //////////////////////////////// User Share Management /////////////////////////////////////

    /**
     * Get a <code>List</code> of all the share keys for this host.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @return a <code>List</code> of all the share keys for this host.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getShareKeys(SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Get a fully populated Share from a given Share key.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareKey - <code>IAuthorizationEntityKey</code> of the share.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return A fully populated Share.
     */
    public IShare getShare(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Save a given Share.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param share - the Share to save.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public void saveShare(SecurityCallbackHandler callbackHandler, IShare share) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Add a User to a Share as well as granting him/her the passed in rights.
     *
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
    public boolean addUserToShare(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey, IAuthorizationEntityKey userKey, boolean read, boolean write, boolean admin) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Set the share rights described by the given share authorization key.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userShareRightsKey - the key holding the target and its rights.
     * @return returns true upon success,false otherwise
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public boolean setUserShareRights(SecurityCallbackHandler callbackHandler, IShareAuthorizationKey userShareRightsKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;



    //////////// USER GROUP UTILITY //////////////////////////////////

    /**
     * Add the given user to the group.
     *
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
    public boolean addUserToGroup(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Remove the given user from the group.
     *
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
    public boolean removeUserFromGroup(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    //////////// USER SHARE UTILITY //////////////////////////////////
    /**
     * Remove user from given share.
     *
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
    public boolean removeUserFromShare(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey, IAuthorizationEntityKey shareKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Add a user to the authorization system.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userName - the unique name of the user to add to the index.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return IAuthorizationEntityKey denoting success of operation.
     */
    public IAuthorizationEntityKey addUser(SecurityCallbackHandler callbackHandler, String userName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Remove a user from the authorization system.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param userKey - IAuthorizationEntityKey of the user to remove.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean denoting success of operation.
     */
    public boolean removeUser(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey userKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;



    //////////// USER GROUP UTILITY //////////////////////////////////

    /**
     * Add a group to the authorization system.
     *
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
    public IAuthorizationEntityKey addUserGroup(SecurityCallbackHandler callbackHandler, String groupName, String codeKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Remove a group from the authorization index.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param groupKey - IAuthorizationEntityKey of the group to remove.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean indicating operation success.
     */
    public boolean removeUserGroup(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey groupKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    //////////// USER SHARE UTILITY //////////////////////////////////

    /**
     * Add a share to the authorization index.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareName - the name of the share to save.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return IAuthorizationEntityKey indicating operation success.
     */
    public IAuthorizationEntityKey addShare(SecurityCallbackHandler callbackHandler, String shareName) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    /**
     * Remove a share from the authorization index.
     *
     * @param callbackHandler - SecurityCallbackHandler to authenticate with.
     * @param shareKey - IAuthorizationEntityKey for the share to remove.
     *
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @return boolean indicating success of operation.
     */
    public boolean removeShare(SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey shareKey) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;
}
