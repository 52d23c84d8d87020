/*
 * Contract for a user's login record as passed between the authentication service, the session
 * manager and upload code, plus string keys for login parameters.
 */
package com.talrabex.las.security;

import com.talrabex.las.insight.collection.CollectionAccess;

public interface Login
{
    /**
     * The two user name keys differ only in letter case: "userName" and "username".
     */
    public static final String PARAM_USER_NAME = "userName";
    public static final String PARAM_USERNAME = "username";
    public static final String PRRAM_PASSWORD = "password";
    public static final String PARAM_INSTITUTION_ID = "institutionId";
    public static final String PARAM_COLLECTION_ID = "collectionId";
    public static final String PARAM_VC_ID = "vcId";
    public static final String PARAM_USER_SERVER_ADDRESS = "userServerAddress";

    public String getUserName();
    public void setUserName( String user );

    public String getPassword();
    public void setPassword( String password );

    public String getUserServerAddress();
    public void setUserServerAddress( String userServerAddress );

    public String getInstitutionId();
    public void setInstitutionId( String institutionId );

    /**
     * The collection id is a primitive long, so an unset value reads as zero rather than null.
     */
    public long getCollectionId();
    public void setCollectionId( long collectionId );

    public String getVcId();
    public void setVcId( String vcId );

    public String getUserAddress();
    public void setUserAddress( String address );

    /**
     * Access time in milliseconds; the session manager compares it against its expiration
     * interval.
     */
    public void setLastAccessTime( long t );
    public long getLastAccessTime();

    public void setSessionId( String sessionId );
    public String getSessionId();
    
    public void setCollectionAccess( CollectionAccess collectionAccess );
    public CollectionAccess getCollectionAccess();
}
