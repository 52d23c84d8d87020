package com.talrabex.las.security;

import com.talrabex.las.LASException;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.service.SessionManager;
import com.talrabex.las.util.ExceptionUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LAS-based implementation of the AuthenticationService.
 */
public class LASAuthenticationService implements AuthenticationService
{
	protected final Log logger = LogFactory.getLog(getClass());

	private SessionManager sessionManager = null;

	/**
	 * Validates the given sessionId (authentication token) and user network
	 * address. Login information is acquired from the SessionManager.
	 *
	 * @param sessionId The given session identifier (authentication token)
	 * @param userAddress The user network address (http request IP address)
	 * @throws LASException error.invalid-login-from-studio
	 * @return Login
	 */
	public Login validate(String sessionId, String userAddress)
	throws LASException
	{
		// The token is single use: it is removed from the manager before any check, so a second
		// call with the same id, or a call from a wrong address, finds no login.
		Login login = sessionManager.removeSessionId(sessionId);

		logger.info("validate(..) sessionId = "+sessionId);
		logger.info("validate(..) login = "+login);
		logger.info("validate(..) userAddress = "+userAddress);
		logger.info("validate(..) login userAddress = "+(login != null ? login.getUserAddress() : null));

		// This branch only logs the mismatch; the rejection itself happens in the next check.
		if (login != null && userAddress != null && !userAddress.equals(login.getUserAddress())) {
			logger.info("validate(..) userAddress ("+userAddress+") is not equal to login userAddress ("+login.getUserAddress()+")");
		}

		// A null login or a null userAddress always fails, so a caller that cannot supply an
		// address can never validate.
		if (login != null && userAddress != null && userAddress.equals(login.getUserAddress())) {
			login.setLastAccessTime(System.currentTimeMillis());
		}
		else ExceptionUtil.throwLASException("error.invalid-login-from-studio");

		return login;
	}

	/**
	 * Validates the given Login object with the Insight service
	 *
	 * @param login The given Login to be validated.
	 * @return The session identifier (authentication token)
	 * @throws LASException error.invalid-login, error.invalid-collection-selected
	 */
	public String validate(Login login) throws LASException
	{
		// reuse the login's CollectionAccess if present, otherwise create one
		CollectionAccess cAccess = login.getCollectionAccess();
		// A login without collection access gets a fresh one, and the filled-in object is attached
		// back to the login below.
		if (cAccess == null){
			cAccess = new CollectionAccess();
		}

		cAccess.setInsightUsername(login.getUserName());
		cAccess.setInsightPassword(login.getPassword());
		cAccess.setUserServerAddress(login.getUserServerAddress());

		logger.info("validate(..): user = "+cAccess.getInsightUsername());
		logger.info("validate(..): user server address = "+cAccess.getuserServerAddress());

		// Any failure from authentication, of whatever type, becomes error.invalid-login; the
		// cause is only printed.
		try{
			cAccess.authenticateUser();
		}
		catch(Exception se){
			se.printStackTrace();
			ExceptionUtil.throwLASException("error.invalid-login");
		}

		// A collection is selected only when all three ids are set; a collection id of 0 counts as
		// unset.
		if(login.getInstitutionId() != null && login.getCollectionId() != 0 && login.getVcId() != null) {
			cAccess.addSelectedCollection(login.getInstitutionId(), Long.toString(login.getCollectionId()), login.getVcId());
			try {
				cAccess.createEntityAccess();
			}
			catch (LASException le) {
				throw le;
			}
			catch (Exception e) {
				e.printStackTrace();
				ExceptionUtil.throwLASException("error.invalid-collection-selected");
			}
		}

		login.setCollectionAccess(cAccess);
		// Registering assigns a new session id to the login, which is then read back as the token
		// to return.
		sessionManager.addSessionId(login);

		return login.getSessionId();
	}

	/**
	 * Gets the SessionManager.
	 */
	public SessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Sets the SessionManager.
	 */
	public void setSessionManager(SessionManager theSessionManager) {
		sessionManager = theSessionManager;
	}
}
