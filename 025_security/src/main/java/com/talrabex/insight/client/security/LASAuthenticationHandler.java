package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightVersion;

import java.io.Serializable;

/**
 * <p>Title: LASAuthenticationHandler</p>
 * <p>Description: Require a valid username/password</p>
 */

public class LASAuthenticationHandler
    extends DefaultAuthenticationHandler
    implements Serializable
{
    /**
     * This supplies the user server address, so it must be non-null before authenticate runs.
     */
    protected LASInsightUserManager lasInsightUserManager = null;
    
    public LASAuthenticationHandler(LASInsightUserManager lasInsightUserManager) {
        this.lasInsightUserManager = lasInsightUserManager;
    }
    
    /**
     * Keeping this fixed lets serialized instances stay readable across builds, as long as the
     * fields stay compatible.
     */
    public static final long serialVersionUID = 25168L;

    /** Exception: AuthenticationException, SecurityServerConnectionException */
    public void authenticate(SecurityCallbackHandler callback) throws AuthenticationException, SecurityServerConnectionException
    {
        username = callback.getUsername();
        password = callback.getPassword();
        
        debugOut("Check " + username);
        
        // flag to return later, default = true
        isAuthenticated = true;

        // The initial true never decides the outcome, because every branch below assigns
        // isAuthenticated.
        if (username.length() > 0 && password.length() > 0) {
            // Unlike DefaultAuthenticationHandler, the address comes from the owning LAS manager,
            // not from the static InsightUserManager setting.
            InsightUserClient insightUserClient = null;

            // Connect to the user server of the LAS user manager.
            insightUserClient = new InsightUserClient(lasInsightUserManager.getUserServerAddress());

            if (insightUserClient.isConnectionGood()) {
                InsightVersion serverVersion = insightUserClient.getServerVersion();
                // Servers below major version 5 are rejected explicitly in the last branch.
                if (serverVersion == null) {
                    // The server version could not be read.
                    isAuthenticated = false;
                }
                else if (serverVersion.getMajorVersion() >= 5) {
                    isAuthenticated = insightUserClient.authenticateUsernameAndPassword(username, password);
                }
                else {
                    // The server version does not support password checks.
                    isAuthenticated = false;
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

        if (!isAuthenticated)
            throw new AuthenticationException();
    }
}
