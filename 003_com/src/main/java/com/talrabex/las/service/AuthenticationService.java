/*
 * Contract for checking logins: one validate issues a session id for a Login, and the other
 * redeems a session id, optionally matching the user address, and returns its Login.
 */
package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.security.Login;

public interface AuthenticationService
{
    //*************************************************************************
    // Methods
    //*************************************************************************

    public Login validate( String sessionId, String userAddress )
        throws LASException;
        
    public String validate( Login login )
        throws LASException;

    public void setSessionManager( SessionManager sessionManager );
    public SessionManager getSessionManager();

    /**
     * Controls the user address check applied when a session id is redeemed.
     */
    public boolean getValidateRemoteAddress();
    public void setValidateRemoteAddress( boolean b );
}
