package com.talrabex.insight.sdk.impl.api;

import com.talrabex.insight.sdk.api.LunaSession;
import com.talrabex.insight.sdk.service.local.BaseLocalService;
import com.talrabex.insight.sdk.service.local.SessionManager;

import java.rmi.RemoteException;

/**
 * Concrete implementation of {@link LunaSession}.
 */
public class LocalSessionService extends BaseLocalService implements LunaSession {

	/**
	 * Singleton instance.
	 */
	private static LunaSession instance = new LocalSessionService();

	/**
	 * Creates a session and returns its security token.
	 */
	public String login(String userName, String password, String repositoryName) throws RemoteException {
		// Only the security token leaves this method; callers pass it to later calls such as
		// logout.
		return SessionManager.createSession(
			userName, password, repositoryName).getSecurityToken();
	}

	/**
	 * Creates a session for the given collection and returns its security token.
	 */
	public String loginToCollection(String userName, String password, String collectionName, String collectionURL,
			String loginType, String loginParams) throws RemoteException
	{
		// Unlike login, the session is tied to a collection, its URL, login type and parameters.
		return SessionManager.createSession(
			userName, password, collectionName, collectionURL, loginType, loginParams).getSecurityToken();
	}

	/**
	 * Only validates the security token.
	 */
	public void addCollection(String securityToken, String collectionName, String collectionURL, String loginParams)
			throws RemoteException
	{
		checkSessionAction(securityToken, null);
	}

	/**
	 * Ends the session belonging to the security token.
	 */
	public void logout(String securityToken) throws RemoteException {
		// The token is checked first, and endSession receives the value returned by
		// checkSessionAction rather than the raw token string.
		SessionManager.endSession(checkSessionAction(securityToken, null));
	}
}
