package com.talrabex.insight.sdk.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The session service of the SDK: logs a user in at a user server, optionally opening one
 * collection for the session, and hands back the security token the other services take.
 * The local edition is {@code com.talrabex.insight.sdk.impl.api.LocalSessionService}.
 */
public interface LunaSession extends Remote
{
	/**
	 * Logs in at the user server and returns the security token of the new session.
	 * @param server the user server address (host or host:port)
	 */
	String login(String server, String username, String password) throws RemoteException;

	/**
	 * Logs in at the user server and opens the collection given by its key parts (institution
	 * id, collection id, virtual collection id) for the session; returns the security token.
	 */
	String loginToCollection(String server, String username, String password,
		String collectionName, String collectionServer, String collectionPath) throws RemoteException;

	/** Checks the token; collections are only opened at login. */
	void addCollection(String securityToken, String collectionName, String collectionURL, String loginParams)
		throws RemoteException;

	/** Ends the session of the token. */
	void logout(String securityToken) throws RemoteException;
}
