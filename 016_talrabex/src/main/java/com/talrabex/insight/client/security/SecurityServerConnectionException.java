package com.talrabex.insight.client.security;

/**
 * SecurityServerConnectionException is thrown when the Insight client can't communicate with the
 * remote security server. This can be thrown when, say the LDAP server or user server can't be
 * contacted.
 */
public class SecurityServerConnectionException extends InsightSecurityException {

    protected boolean isAuthenticationServer = false;
    protected boolean isAuthorizationServer = false;

    /**
     * The two flags tell callers which server could not be reached. The code shown only ever sets
     * the authorization flag.
     */
    public SecurityServerConnectionException(boolean authentication, boolean authorization) {
        this.isAuthenticationServer = authentication;
        this.isAuthorizationServer = authorization;
    }

    /** verifies that it was a failure to contact the authentication server */
    public boolean isAuthenticationServer() {
        return isAuthenticationServer;
    }


    /** verifies that it was a failure to contact the authorization server */
    public boolean isAuthorizationServer() {
        return isAuthorizationServer;
    }

}
