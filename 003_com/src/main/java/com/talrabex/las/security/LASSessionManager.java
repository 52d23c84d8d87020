/*
 * Keeps logins in memory under random UUID session ids. addSessionId stamps the login with a new
 * id and the current time and stores it, removeSessionId takes it out again, and cleanUp drops
 * entries idle longer than the expiration interval. The map is static, so all instances share one
 * store, and every access locks on that map. The interval, however, belongs to each instance.
 */
package com.talrabex.las.security;

import com.talrabex.las.service.SessionManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LASSessionManager implements SessionManager
{
    //*************************************************************************
    // Members
    //*************************************************************************
    protected final Log logger = LogFactory.getLog(getClass());
    protected static final HashMap<String, Login> sessionIdHash =
        new HashMap<String, Login>();
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    protected long expirationInterval = 1000 * 60 * 60;
    //*************************************************************************
    // Public Methods
    //*************************************************************************
    //---- Interface SessionManager

    public boolean hasSessionId( String sessionIdStr )
    {
        boolean hasSessionId = false;

        synchronized( sessionIdHash )
        {
            hasSessionId = sessionIdHash.containsKey( sessionIdStr );
        }

        return( hasSessionId );
    }
    public String addSessionId( Login login )
    {
        // Generate a uuid
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        logger.debug("addSessionId(..): sessionId created");

        // Set stuff
        login.setLastAccessTime( System.currentTimeMillis() );
        // Each call generates a new id, so adding the same Login twice stores it under two keys,
        // and its session id field holds only the latest one.
        login.setSessionId( uuidStr );

        // Put into store
        synchronized( sessionIdHash )
        {
            sessionIdHash.put( uuidStr, login );
        }

        return( uuidStr );
    }
    public Login removeSessionId( String sessionIdStr )
    {
        Login login = null;

        synchronized( sessionIdHash )
        {
            // Returns null for an unknown id; a found login is no longer stored, so a later lookup
            // of the same id returns null.
            login = sessionIdHash.remove( sessionIdStr );
        }

        return( login );
    }
    public void cleanUp()
    {
        try
        {
            synchronized( sessionIdHash )
            {
                Collection<Login> c = sessionIdHash.values();
                Iterator<Login> it = c.iterator();
                while( it.hasNext() )
                {
                    Login login = it.next();
                    long lastAccessTime = login.getLastAccessTime();
                    long currentTime = System.currentTimeMillis();
                    // Strictly greater: with the default interval, an entry idle exactly 3,600,000
                    // ms stays and one idle 3,600,001 ms is removed. Removing through the iterator
                    // avoids a ConcurrentModificationException from changing the map during the
                    // loop.
                    if( currentTime - lastAccessTime > expirationInterval )
                    {
                        it.remove();
                    }
                }
            }
        }
        catch( Exception e ) { /*Do nothing*/ }
    }
    public void setExpirationInterval( long t )
    {
        expirationInterval = t;
    }
    public long getExpirationInterval() { return( expirationInterval ); }

    public int size()
    {
        int size = 0;

        synchronized( sessionIdHash )
        {
            size = sessionIdHash.size();
        }

        return( size );
    }
}
