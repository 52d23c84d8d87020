/*
 * Contract for authenticating credentials read from a SecurityCallbackHandler; isAuthenticated
 * then reports the result.
 */
package com.talrabex.insight.client.security.iface;

public interface IAuthenticationHandler {
    public void authenticate(SecurityCallbackHandler handler) throws AuthenticationException, SecurityServerConnectionException;

    public boolean isAuthenticated();
}
