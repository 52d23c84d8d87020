/*
 * Checks a username and password the same way as DefaultAuthenticationHandler, but sends them to
 * the address reported by the given LASInsightUserManager instead of the static InsightUserManager
 * address.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightVersion;

import java.io.Serializable;

/**
* Authenticates against the user server address of an <code>LASInsightUserManager</code>.
*/

public class LASAuthenticationHandler extends DefaultAuthenticationHandler implements Serializable {
  /** Unique Identifier for serialization compatibility */
  public static final long serialVersionUID = 25168L;
  /**
   * Asked for its address on every authenticate call, so a change to that manager's address
   * applies to the next login.
   */
  protected LASInsightUserManager lasInsightUserManager = null;

  /**
   * Class constructor
   */
  public LASAuthenticationHandler( LASInsightUserManager lim ) {
    lasInsightUserManager = lim;
  }

  /* (non-Javadoc)
   * @see com.talrabex.insight.client.security.iface.IAuthenticationHandler#authenticate(com.talrabex.insight.client.security.iface.SecurityCallbackHandler)
   */
  public void authenticate(SecurityCallbackHandler callback ) throws AuthenticationException, SecurityServerConnectionException {
    username = callback.getUsername();
    password = callback.getPassword();

    debugOut("Check " + username);

    // Reset before the check so a failed attempt never keeps the result of an earlier success.
    isAuthenticated = false;

    // An empty username or password skips the connection entirely and ends in
    // AuthenticationException, because isAuthenticated stays false.
    if (username.length() > 0 && password.length() > 0) {
      InsightUserClient iuc = null;
      iuc = new InsightUserClient( lasInsightUserManager.getUserServerAddress() );
      if (iuc.isConnectionGood()) {
        InsightVersion serverVersion = iuc.getServerVersion();
        // A missing version, or a major version below 5, fails the check without sending the
        // credentials.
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

      if (iuc != null) {
        iuc.closeConnection();
      }
    }

    debugOut("authenticate " + isAuthenticated);
    if (!isAuthenticated) {
      throw new AuthenticationException();
    }
  }
}
