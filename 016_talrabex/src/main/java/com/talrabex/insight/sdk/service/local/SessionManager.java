package com.talrabex.insight.sdk.service.local;

import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.sdk.service.SimpleErrorCodes;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* A inner-layer factory for maintaining security sessions with databases and
* collections within the service-side of the LunaAPI.
*/

public class SessionManager implements SimpleErrorCodes
{
    /**
     * Keyed by security token. The synchronized wrapper makes single get, put and remove calls
     * atomic across threads, but iterating it would still need the map's own lock.
     */
    private static Map sessionCache;

    static
    {
        //Initialize the session cache
        sessionCache = Collections.synchronizedMap(new HashMap());
    }

    private static void authenticate(Session session, String server, String username, String password)
                                    throws SimpleRemoteException
    {
        //Get the Insight Security Settings from the user-server
        InsightUserClient uc = new InsightUserClient(server);
        InsightSecuritySettings iss = null;
        try
        {
            if (uc.isConnectionGood())
            {
                iss = uc.getInsightSecuritySettings();
            }
            else
            {
                throw new SimpleRemoteException(1);
            }
        }
        finally
        {
            // Runs whether settings were read or error 1 was thrown.
            uc.close();
        }

        //Authenticate the user with the user-server
        synchronized (sessionManagerClass == null ? sessionManagerClass =
                classForName("com.talrabex.insight.sdk.service.local.SessionManager") :
                sessionManagerClass)
        {
            InsightUserManager.configure(server, iss);
            InsightUserManager userManager = InsightUserManager.getInstance();
            DefaultCallbackHandler callbackHandler = null;
            try
            {
                //Authenticate user on user-server
                callbackHandler = new DefaultCallbackHandler(username, password);
                session.setAccessibleCollections(userManager.getCollections(callbackHandler));
                session.setUser(userManager.getInsightUser(callbackHandler));
            }
            catch (AuthenticationException iae)
            {
                throw new SimpleRemoteException(5);
            }
            catch (AuthorizationException isse)
            {
                //Authorization failures are ignored
            }
            catch (SecurityServerConnectionException isse)
            {
                //Report which security server could not be contacted
                if (isse.isAuthenticationServer())
                {
                    // Error 3 when the authentication server is unreachable, 4 for any other
                    // security server.
                    throw new SimpleRemoteException(3);
                }
                else
                {
                    throw new SimpleRemoteException(4);
                }
            }
        }
    }

    private static CollectionKey authorizeCollectionAccess(Session session, String collectionName,
                                        String collectionServer, String collectionPath)
                                        throws SimpleRemoteException
    {
        //Verify the user can access the given collection
        CollectionKeyWrapper givenKeyWrapper = new CollectionKeyWrapper(collectionName, collectionServer, collectionPath);
        List accessibleCollections = session.getAccessibleCollections();
        for (Iterator it = accessibleCollections.iterator(); it.hasNext();)
        {
            CollectionKey cKey = (CollectionKey)it.next();
            if (CollectionKeyDistributor.keysAgree(givenKeyWrapper,  cKey))
            {
                // Returns the wrapper built from the caller's names, not the matching entry, so
                // the target key always carries the requested name, server and path.
                return givenKeyWrapper;
            }
        }

        //The user may not access the given collection
        throw new SimpleRemoteException(6);
    }

    /**
    * Creates a new session with the user server using
    * the given username/password combination.  No collections
    * are immediately accessed in this request.
    */
    public static Session createSession(String server, String username, String password)
                                    throws SimpleRemoteException
    {
        Session session = new Session();
        authenticate(session, server, username, password);

        // Cached only after authentication succeeds, so a failed login never leaves an entry. A
        // repeated token replaces the earlier session.
        sessionCache.put(session.getSecurityToken(), session);
        return session;
    }

    /**
    * Attempts to establish a collection-specific session with the
    * given username/password combination.
    */
    public static Session createSession(String server, String username, String password,
                                        String collectionName, String collectionServer, String collectionPath)
                                        throws SimpleRemoteException
    {
        // This overload caches the session before the collection check, so every failure path
        // below must take it out of the cache again.
        Session session = createSession(server, username, password);

        InsightSmartClient smartClient = null;
        try
        {
            //Verify the user can access the given collection
            CollectionKey key = authorizeCollectionAccess(session, collectionName, collectionServer, collectionPath);
            // Arrays.asList is fixed-size, and copying it into an ArrayList gives a list that can
            // grow.
            session.setTargetCollections(new ArrayList(Arrays.asList(new CollectionKey[]{key})));

            // The client only checks that the collection server is reachable. It is always closed,
            // so the returned session holds no open connections.
            smartClient = new InsightSmartClient(session.getTargetTCI(key));
            if (!smartClient.areConnectionsGood())
            {
                throw new SimpleRemoteException(2);
            }
        }
        catch (SimpleRemoteException sre)
        {
            //Remove the session from the cache then
            //Re-throw the exception so it reaches the client
            sessionCache.remove(session.getSecurityToken());
            throw sre;
        }
        finally
        {
            //Close the smart client's connection to the collection server
            if (smartClient != null)
            {
                smartClient.closeConnections();
            }
        }

        return session;
    }

    /**
    * Ends the session on its target collections and removes it from the cache
    */
    public static void endSession(Session session)
    {
        //Close each collection the user was targeting
        List keys = session.getTargetCollections();
        ArrayList tcis = new ArrayList();

        //Generate TCIs for the session's collections
        for (Iterator iterator = keys.iterator(); iterator.hasNext();)
        {
            CollectionKey key = (CollectionKey)iterator.next();
            tcis.add(session.getTargetTCI(key));
        }

        //Establish connection to the TCI server
        if (tcis.size() > 0)
        {
            InsightSmartClient smartClient = null;
            try
            {
                smartClient = new InsightSmartClient(tcis);

                //Send a close request to each server TCI
                if (smartClient.areConnectionsGood())
                {
                    smartClient.endSession();
                }
            }
            finally
            {
                //Close the client's connections
                if (smartClient != null)
                {
                    smartClient.closeConnections();
                }
            }
        }
        sessionCache.remove(session.getSecurityToken());
    }

    /**
    * Gets a session object with the given security token
    */
    public static Session getSession(String securityToken)
    {
        // Returns null for an unknown token or one whose session has ended.
        return (Session)sessionCache.get(securityToken);
    }

    static Class sessionManagerClass;
    static Class classForName(String className)
    {
        try
        {
            // A missing class becomes an unchecked NoClassDefFoundError, so callers need no
            // checked-exception handling.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            //$JL-EXC$
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
