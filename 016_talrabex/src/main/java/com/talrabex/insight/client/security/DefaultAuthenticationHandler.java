package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightVersion;

/**
* Authenticates a username and password against the Insight user server.
*/

public class DefaultAuthenticationHandler implements IAuthenticationHandler {

	/**
	* Prints out a string with a known prefix, optionally flagging that prefix.
	* @param s the string to print
	* @param debugLevel the level to flag this message
	*/
	public static void debugOut(String s, int debugLevel) {
		Debug.debugOut("DefaultAuthenticationHandler: " + s, debugLevel);
	}

	/**
	* Prints out a string with a known prefix, using the default debug level
	* @param s the string to print.
	*/
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Defaults to empty strings, so getUsername and getPassword return "" rather than null before
	 * the first authenticate call.
	 */
	protected String username = "";
	protected String password = "";
	protected boolean isAuthenticated = false;

    /* (non-Javadoc)
     * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler#getUsername()
     */
    public String getUsername() {
        return username;
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler#getPassword()
     */
    public String getPassword() {
        return password;
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler#authenticate(com.talrabex.insight.client.security.iface.SecurityCallbackHandler)
     */
    public void authenticate(SecurityCallbackHandler callback) throws AuthenticationException, SecurityServerConnectionException {
        // Credentials are stored before any check, so getUsername and getPassword reflect the last
        // attempt even when it fails.
        username = callback.getUsername();
        password = callback.getPassword();

		debugOut("Check " + username);

		isAuthenticated = false;

		// Empty username or password fails without contacting the server.
		if (username.length() > 0 && password.length() > 0) {
			InsightUserClient iuc = null;
			// Uses the address set by InsightUserManager.configure; an empty address is passed
			// through unchanged.
			iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (iuc.isConnectionGood()) {
			    InsightVersion serverVersion = iuc.getServerVersion();
			    // Servers with no reported version or a major version below 5 are refused
			    // outright.
			    if( serverVersion != null && serverVersion.getMajorVersion() >= 5 ) {
    				isAuthenticated = iuc.authenticateUsernameAndPassword(username, password);
			    }
			    else {
			        isAuthenticated = false;
			    }
			}
			else {
				isAuthenticated = false;
			}

			// Reached on every path after construction, so the connection is closed whether or not
			// authentication succeeded.
			if (iuc != null) {
				iuc.closeConnection();
			}
		}

        debugOut("authenticate " + isAuthenticated);
		// Failure is reported only by exception; isAuthenticated is left false for later callers.
		if (!isAuthenticated) {
    		throw new AuthenticationException();
		}
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler#isAuthenticated()
     */
    public boolean isAuthenticated() {
        return isAuthenticated;
    }
}
