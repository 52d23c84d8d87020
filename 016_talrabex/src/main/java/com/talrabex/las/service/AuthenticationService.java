package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.security.Login;

/**
 * Responsible for logging in the user to the Insight and then create
 * Collection objects from the given collection ID's.
 */
public interface AuthenticationService {

	/**
	 * Validates the given sessionId (authentication token) and user network
	 * address. Login information is acquired from the SessionManager.
	 *
	 * @param sessionId The given session identifier (authentication token)
	 * @param userAddress The user network address (http request IP address)
	 * @throws LASException error.invalid-login-from-studio
	 * @return Login
	 */
	Login validate(String sessionId, String userAddress)
	throws LASException;

	/**
	 * Validates the given Login object with the Insight service.
	 * The SessionManager object is used to store session information.
	 *
	 * @param login The given Login to validate
	 * @throws LASException error.invalid-login, error.invalid-collection-selected
	 * @return The session identifier (authentication token)
	 */
	String validate(Login login)
	throws LASException;

	/**
	 * Sets the SessionManager.
	 * @param sessionManager The given SessionManager
	 */
	void setSessionManager(SessionManager sessionManager);

	/**
	 * Gets the SessionManager.
	 * @return sessionManager The SessionManager
	 */
	SessionManager getSessionManager();
}
