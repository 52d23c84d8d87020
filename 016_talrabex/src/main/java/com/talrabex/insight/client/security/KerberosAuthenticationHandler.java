package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.Debug;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
* Authenticates through a JAAS login context that uses Kerberos.
*/

public class KerberosAuthenticationHandler implements IAuthenticationHandler {

	/**
	* Prints out a string with a known prefix, optionally flagging that prefix.
	* @param s the string to print
	* @param debugLevel the level to flag this message
	*/
	public static void debugOut(String s, int debugLevel) {
		Debug.debugOut("KerberosAuthenticationHandler: " + s, debugLevel);
	}

	/**
	* Prints out a string with a known prefix, using the default debug level
	* @param s the string to print.
	*/
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	protected boolean isAuthenticated = false;
	protected LoginContext lc = null;

    /* (non-Javadoc)
     * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler#authenticate(com.talrabex.insight.client.security.iface.SecurityCallbackHandler)
     */
    public void authenticate( SecurityCallbackHandler callback ) throws AuthenticationException, SecurityServerConnectionException {
        debugOut("Kerberos Authentication: authenticate()");

        //Reset login context for new call
        lc = null;
        isAuthenticated = false;

        try {
            KerberosProxyCallbackHandler proxyHandler = new KerberosProxyCallbackHandler();

            //Pass in callback handler here
            proxyHandler.setDefaultCallBackHandler( callback );

            // create a LoginContext based on the "Insight" entry in the login configuration
            try {
                // The name must match an entry in the exported login module configuration.
                lc = new LoginContext("Insight",proxyHandler);
            }
            catch(Exception e) {
                // Creation failure is logged and reported as an authentication failure.
                debugOut( "Exception creating Login Context " + e  );
                throw new AuthenticationException();
            }
            // perform authentication
            lc.login();
            // Set only on success; reset to false at the start of each attempt.
            isAuthenticated = true;

        }catch (LoginException le) {
            debugOut( "Authentication attempt failed " + le );
            // When the Kerberos login module class is missing, the shared manager is switched to
            // the default handlers for later calls, and this attempt still fails. The message
            // comparison is lowercased, so its case does not matter.
            if( le.getMessage().toLowerCase().indexOf( "unable to find loginmodule class: com.sun.security.auth.module.krb5loginmodule" ) > -1 ) {
                InsightUserManager.getInstance().configureAsDefault();
            }
            throw new AuthenticationException();
        }

        debugOut( "authenticate " + isAuthenticated );
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler#isAuthenticated()
     */
    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public LoginContext getLoginContext() {
        return lc;
    }
}
