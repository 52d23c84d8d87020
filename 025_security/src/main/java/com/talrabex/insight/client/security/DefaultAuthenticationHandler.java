/*
 * Checks a username and password against the Insight User server whose address InsightUserManager
 * holds. authenticate copies both values from the callback into fields that the getters expose. It
 * then tries a password check only when both values are non-empty, the connection is good and the
 * server reports a major version of at least 5. It throws AuthenticationException on any failure
 * and records the outcome for isAuthenticated.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightVersion;

/**
 * <p>Title: DefaultAuthenticationHandler</p>
 * <p>Description: Require a valid username/password</p>
 */

public class DefaultAuthenticationHandler implements IAuthenticationHandler
{
    /**
     * These keep the values from the most recent authenticate call, even when that call failed.
     */
    protected String username="";
    protected String password="";
    protected boolean isAuthenticated=false;

    /** Debug output */

    public static void debugOut(String outStr) {
        // Level 2 is the default debug level for this class.
        debugOut(outStr, 2);
    }

    public static void debugOut(String outStr, int levelSetting) {
        Debug.debugOut("DefaultAuthenticationHandler: " + outStr, levelSetting);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
    
    /** Exception: AuthenticationException, SecurityServerConnectionException */

    public void authenticate(SecurityCallbackHandler callback)
    throws AuthenticationException, SecurityServerConnectionException
    { 
        // A null value from the callback would make the length checks below throw
        // NullPointerException.
        username = callback.getUsername();
        password = callback.getPassword();
        
        debugOut("Check " + username);
        
        // flag to return later, default = false
        isAuthenticated = false;

        // Both values must be non-empty, because a blank username or password fails without
        // contacting the server.
        if (username.length() > 0 && password.length() > 0)
        {
            InsightUserClient insightUserClient = null;

            // Connect to the Insight User server.
            insightUserClient = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

            if (insightUserClient.isConnectionGood())
            {
                // A null version, or a major version below 5 (for example 4), leaves the flag
                // false as reset above, so login fails even with correct credentials.
                InsightVersion serverVersion = insightUserClient.getServerVersion();
                if (serverVersion == null) {
                    // The server version could not be read.
                    isAuthenticated = false;
                }
                else if (serverVersion.getMajorVersion() >= 5) {
                    isAuthenticated = insightUserClient.authenticateUsernameAndPassword(username, password);
                }
            }
            else {
               // Could not connect to the Insight User server.
               isAuthenticated = false;
            }

            if (insightUserClient != null) {
               insightUserClient.closeConnection();
            }
        }
        // else username, password are blank.
        else {
            isAuthenticated = false;
        }

        debugOut("authenticate " + isAuthenticated);

        // Callers learn of failure only through this exception, while isAuthenticated keeps
        // reporting false until the next call.
        if (!isAuthenticated)
            throw new AuthenticationException();
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }
}
