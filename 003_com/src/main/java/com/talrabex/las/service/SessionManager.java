/*
 * Contract for a session store: issue an id for a Login, check for it or remove it, expire idle
 * entries, and report how many are held.
 */
package com.talrabex.las.service;

import com.talrabex.las.security.Login;

public interface SessionManager
{
    public boolean hasSessionId( String sessionId );
    public String addSessionId( Login login );
    public Login removeSessionId( String sessionId );
    public void setExpirationInterval( long expirationInterval );
    public long getExpirationInterval();
    public void cleanUp();
    public int size();
}
