package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.Debug;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * <p>Title: KerberosAuthenticationHandler</p>
 * <p>Description: Authenticates against a Kerberos server
 *
 */

public class KerberosAuthenticationHandler implements IAuthenticationHandler
{
    // flag indicating if the user has been authenticated
    protected boolean isAuthenticated = false;
    /**
     * This holds the LoginContext of the latest attempt. It is reset to null at the start of each
     * authenticate and stays set after a failed login.
     */
    protected LoginContext lc = null;

    public static void debugOut(String outStr) {
        debugOut(outStr, 2);
    }

    public static void debugOut(String outStr, int levelSetting) {
        Debug.debugOut("KerberosAuthenticationHandler: " + outStr, levelSetting);
    }

    /**
     * Authenticates the user given their credentials and the security client
     * callback method passed in to it.
     *
     * @param callback The callback object used to request the user's credentials
     *  in a secure manner
     */

    public void authenticate(SecurityCallbackHandler callback)
        throws AuthenticationException, SecurityServerConnectionException
    {
        debugOut("Kerberos Authentication: authenticate()");
        lc = null;

        try {

           KerberosProxyCallbackHandler pch = new KerberosProxyCallbackHandler();
           pch.setDefaultCallBackHandler(callback);
           // Construction failures become AuthenticationException here. That is not a
           // LoginException, so it skips the outer catch and never triggers the fallback below.
           try {
             // "Insight" must name an entry in the JAAS login configuration that configure writes
             // and points java.security.auth.login.config at.
             lc = new LoginContext("Insight", pch);
           }
           catch (Exception e) {
             debugOut("Exception creating Login Context " + e);
             throw new AuthenticationException();
           }
           // Attempt to login through the configured login module
           lc.login();

           // true means we have authenticated
           isAuthenticated = true;
        }
        catch (LoginException le) {
            // Log an error
            debugOut("Authentication attempt failed " + le);

            // If the Kerberos login module cannot be found, fall back to the default
            // handlers so that the user can at least log in through insight
            if (le.getMessage().toLowerCase().
                indexOf("unable to find loginmodule class: com.sun.security.auth.module.krb5loginmodule") > -1) 
            {
                // This swaps the handlers on the shared manager, but the current attempt still
                // fails. Only later calls through the manager use the plain handlers. The message
                // is lowercased first, so the class-name match ignores case.
                InsightUserManager.getInstance().configureAsDefault();
            }
            
            throw new AuthenticationException();

        }

        // This is reached only after lc.login() returned normally.
        debugOut("authenticate " + isAuthenticated);
    }

    /**
     * Gets whether the user has really been authenticated or not
     *
     * @return true if the user really has been authenticated.
     */

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

   public LoginContext getLoginContext() {
     return lc;
   }

}
