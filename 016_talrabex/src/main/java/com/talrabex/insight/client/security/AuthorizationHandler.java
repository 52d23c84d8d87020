package com.talrabex.insight.client.security;

import java.util.List;

/**
 * AuthorizationHandler is used to authorize a user. The AuthorizationHandler interface is
 * implemented by classes that can authorize the user to enter the Insight application and use
 * specific collections. The <code>AuthorizationHandler</code> implementation to be
 * used is configured by the <code>AuthorizationHandler</code> security property.
 *
 */
public interface AuthorizationHandler {
    /**
     * Authorize the user based on the state of the <code>AuthenticationHandler</code>
     *
     * @param ah pass the <code>AuthenticationHandler</code> that authenticated the user.
     * @return a List of the collections the user is authorized for
     * @throws AuthorizationException if the user is not authorized to use the application
     * @throws SecurityServerConnectionException may be thrown if using remote authorization server
     */
    public List getCollections(AuthenticationHandler ah) throws AuthorizationException, SecurityServerConnectionException;
}
