/*
 * Serializable holder for one user's login. It carries the credentials and user server address,
 * the selected institution, collection and vc ids, the client address, the session id and last
 * access time, and the CollectionAccess built during authentication. The getters and setters
 * perform no checks. The session manager and authentication service set the session id and access
 * time, and session clean-up reads the access time.
 */
package com.talrabex.las.security;

import com.talrabex.las.insight.collection.CollectionAccess;

import java.io.Serializable;

public class LASLogin implements Login, Serializable
{
    static final long serialVersionUID = 1188386L;
    //*************************************************************************
    // Members
    //*************************************************************************
    protected String userName = null;
    protected String password = null;
    protected String userServerAddress = null;

    protected String institutionId = null;
    /**
     * Zero is read by the authentication service as no collection selected, so no collection is
     * added while this keeps its default.
     */
    protected long collectionId = 0;
    protected String vcId = null;

    protected String userAddress = null;
    /**
     * Milliseconds since the epoch, written from System.currentTimeMillis; session clean-up
     * compares it with the current time to expire idle logins.
     */
    protected long lastAccessTime = 0;

    protected String sessionId = null;
    
    protected CollectionAccess collectionAccess = null;
    //*************************************************************************
    // Ctor
    //*************************************************************************
    public LASLogin() {}

    /**
     * Sets only the credentials; every other field keeps its default of null or zero until set.
     */
    public LASLogin( String theUserName, String thePassword )
    {
        userName = theUserName;
        password = thePassword;
    }
    //*************************************************************************
    // Public Methods
    //*************************************************************************
    //---- Interface Login

    public String getUserName() { return( userName ); }
    public void setUserName( String u ) { userName = u; }

    public String getPassword() { return( password ); }
    public void setPassword( String p ) { password = p; }

    public String getUserServerAddress() { return( userServerAddress ); }
    public void setUserServerAddress( String theUserServerAddress )
    {
        userServerAddress = theUserServerAddress;
    }

    public String getInstitutionId() { return( institutionId ); }
    public void setInstitutionId( String theInstitutionId )
    {
        institutionId = theInstitutionId;
    }

    public long getCollectionId() { return( collectionId ); }
    public void setCollectionId( long theCollectionId )
    {
        collectionId = theCollectionId;
    }

    public String getVcId() { return( vcId ); }
    public void setVcId( String theId ) { vcId = theId; }

    public String getUserAddress() { return( userAddress ); }
    public void setUserAddress( String theUserAddress )
    {
        userAddress = theUserAddress;
    }

    public void setLastAccessTime( long t ) { lastAccessTime = t; }

    public long getLastAccessTime() { return( lastAccessTime ); }

    public void setSessionId( String theSessionId )
    {
        sessionId = theSessionId;
    }
    public String getSessionId()
    {
        return( sessionId );
    }
    
    public void setCollectionAccess( CollectionAccess theCollectionAccess )
    {
        collectionAccess = theCollectionAccess;
    }
    public CollectionAccess getCollectionAccess()
    {
        return( collectionAccess );
    }
}
