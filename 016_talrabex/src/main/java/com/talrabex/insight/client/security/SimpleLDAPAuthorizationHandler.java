/*
 * Authorizes a user already checked by SimpleLDAPAuthenticationHandler by asking the user server
 * which collections that user may access. Any other handler type, an unreachable server, or an
 * empty or missing result ends in an exception instead of a list.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.IAuthorizationHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUserClient;

import java.util.List;

public class SimpleLDAPAuthorizationHandler extends DefaultAuthorizationHandler implements
				IAuthorizationHandler
{
		public SimpleLDAPAuthorizationHandler(){ }

		public static void debugOut(String msg){ debugOut(msg, Debug.MEDIUM); }

		public static void debugOut(String msg, int debugLevel)
		{
				Debug.debugOut("SimpleLDAPAuthorizationHandler: " + msg, debugLevel);
		}

		public List getCollections(IAuthenticationHandler authHandler, boolean mede)
						throws AuthorizationException, SecurityServerConnectionException
		{
				if(!(authHandler instanceof SimpleLDAPAuthenticationHandler))
						throw new AuthorizationException();

				SimpleLDAPAuthenticationHandler simpleLDAPAuthHandler =	(SimpleLDAPAuthenticationHandler) authHandler;
				String username = simpleLDAPAuthHandler.getUsername();

				debugOut("Authorize: " + username);

				List collections = null;
				// Opens a new client for each call; when the connection is not good, no lookup is
				// made and SecurityServerConnectionException is thrown.
				InsightUserClient iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
				if(iuc.isConnectionGood())
				{
						// The mede flag chooses getAvailableMedeCollections over
						// getAvailableCollections; both get the username and null.
						if (mede)
						{
								collections = iuc.getAvailableMedeCollections(username, null);
						}
						else
						{
								collections = iuc.getAvailableCollections(username, null);
						}
						iuc.closeConnection();
				}
				else
				{
						throw new SecurityServerConnectionException(false, true);
				}

				debugOut("Received " + ((collections == null) ? 0 : collections.size()) + " collection(s).");

				// Null and empty results both throw AuthorizationException, so any list returned
				// has at least one element.
				if((collections == null) || (collections.size() < 1))
				{
						throw new AuthorizationException();
				}

				return collections;
		}
}
