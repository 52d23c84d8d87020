package com.talrabex.insight.client.security.iface;

import com.talrabex.insight.server.InsightUser;

import java.util.List;

/**
 * Interface to specify a class is capable of being a Login Manager
 * for the Insight Security System. An <code>LoginManager</code>
 * handles login-based procedures such as log a user in and determining
 * if a given user can see and interact with collections.
 *
 * <p>The authenticating and authorizing themselves are left to the
 * underlying <code>IAuthenticationHandler</code> and <code>IAuthorizationHandler</code>.
 */
public interface ILoginManager {

    /**
     * Get an InsightUser business object from a Login
     *
     * <p>This service will handle the log in logic for Insight to
     * return a user business object that represents an authorized Insight User.
     *
     * @param callbackHandler - the callbackHandler to use for authorizing this user with.
     * @return the InsightUser for the given credentials.
     *
     * @throws SecurityServerConnectionException - if can't connect.
     */
    public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler) throws SecurityServerConnectionException;

    /**
     * Get the collections this Insight User has access to on this Host.
     *
     * @param callbackHandler - The <code>SecurityCallbackHandler</code> to use for authentication.
     * @return The collections the Insight User has access to
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     *
     * @see #getCollections(SecurityCallbackHandler, boolean)
     */
    public List getCollections(SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Get the collections this Insight User has access to on this Host.
     *
     * @param callbackHandler - The <code>SecurityCallbackHandler</code> to use for authentication.
     * @param fetchDisabled - if true, include collections that are disabled.
     * @return The collections the Insight User has access to
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getCollections(SecurityCallbackHandler callbackHandler, boolean fetchDisabled) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;

    /**
     * Fetch a List of Mede collections.
     *
     * @param callbackHandler - The <code>SecurityCallbackHandler</code> to use for authentication.
     * @return The List of Mede collections.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws SecurityServerConnectionException
     */
    public List getMedeCollections(SecurityCallbackHandler callbackHandler) throws AuthenticationException, AuthorizationException, SecurityServerConnectionException;


    /**
     * Get a reference to the underlying IAuthenticationHandler. The LoginManager
     * does none of the authenticating itself, rather this is left to the AuthenticationHandler.
     *
     * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler
     * @return the IAuthenticationHandler this LoginManager is drawing explicitly from.
     */
    public IAuthenticationHandler getAuthenticationHandler();


    /**
     * Get a reference to the underlying IAuthorizationHandler. The LoginManager
     * does none of the authorizing itself, rather this is left to the AuthorizationHandler.
     *
     * @see com.talrabex.insight.client.security.iface.IAuthorizationHandler
     * @return the IAuthorizationHandler this LoginManager is drawing explicitly from.
     */
    public IAuthorizationHandler getAuthorizationHandler();


}
