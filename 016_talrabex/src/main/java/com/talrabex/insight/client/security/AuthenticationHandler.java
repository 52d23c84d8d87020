package com.talrabex.insight.client.security;

/**
 * AuthenticationHandler is used to authenticate a user. The AuthenticationHandler interface is
 * implemented by classes that can authenticate the user by verifying the user's login credentials.
 * The <code>AuthenticationHandler</code> implementation to be used is configured by the
 * <code>AuthenticationHandler</code> security property.
 */
public interface AuthenticationHandler {
    /**
     * Authenticate the user or throw an exception on failure.
     *
     * @param scb the callback handler to use for collecting login data
     * @throws AuthenticationException if the user's login credentials fail to authenticate them
     * @throws SecurityServerConnectionException may be thrown if using remote server
     */
    public void authenticate(SecurityCallbackHandler scb) throws AuthenticationException, SecurityServerConnectionException;

    /**
     * True only after a successful authenticate call. Authorization handlers rely on this state,
     * so implementations should keep it false until the credentials have passed.
     */
    public boolean isAuthenticated();
}
