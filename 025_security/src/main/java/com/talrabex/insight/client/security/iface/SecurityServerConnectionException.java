package com.talrabex.insight.client.security.iface;

/**
 * Indicates a failure connecting to an authentication or authorization server.
 */
public class SecurityServerConnectionException extends InsightSecurityException
{

    /**
     * Both flags default to false and are set only by the constructor; neither is changed after
     * construction.
     */
    protected boolean isAuthenticationServer = false;
    protected boolean isAuthorizationServer = false;

    /**
     * Constructor.
     *
     * @param isAuthenticationServer - set to true if the exception ocurred on an Authentication server.
     * @param isAuthorizationServer - set to true if the exception ocurred on an Authorization server.
     */
    public SecurityServerConnectionException(boolean isAuthenticationServer, boolean isAuthorizationServer)
    {
        // Both flags may be true, or both false, when the failing server role is unknown or
        // shared.
        this.isAuthenticationServer = isAuthenticationServer;
        this.isAuthorizationServer = isAuthorizationServer;
    }

    /**
     * Get whether this was an authentication server.
     *
     * @return true if the exception ocurred on an authentication server, otherwise false.
     */
    public boolean isAuthenticationServer()
    {
        // Callers check these flags to tell which server could not be reached.
        return isAuthenticationServer;
    }

    /**
     * Get whether this was an authorization server.
     *
     * @return true if the exception ocurred on an authorization server, otherwise false.
     */
    public boolean isAuthorizationServer()
    {
        return isAuthorizationServer;
    }

}
