package com.talrabex.las.security;

import com.talrabex.las.service.SessionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The LAS SessionManager implementation.
 * This class is thread safe.
 */
public class LASSessionManager implements SessionManager
{
	protected final Log logger = LogFactory.getLog(getClass());

	// map keyed by session id, valued by login;
	// synchronized
	protected static final HashMap<String, Login> sessionIdHash = new HashMap<String, Login>();

	// cleaning up expired session ids, remove the session hash entry if
	// the expiration interval is reached
	// default 1 hour
	protected long expirationInterval = 3600000;

	/** 
	 * Checks whether the given Session Id exists.
	 * @param sessionIdStr The session ID to check
	 * @return true if exists, false otherwise
	 */ 
	public boolean hasSessionId(String sessionIdStr) {
		boolean hasSessionId = false;
		synchronized (sessionIdHash) {
			hasSessionId = sessionIdHash.containsKey(sessionIdStr);
		}
		return hasSessionId;
	}

	/** 
	 * Adds the given session id.
	 * @param login login information to be added
	 * @return session identifier
	 */ 
	public String addSessionId(Login login) {
		// A random UUID is used as the token, so ids are not guessable from earlier ones and a new
		// call never reuses an id.
		UUID uuid = UUID.randomUUID();
		String uuidStr = uuid.toString();
		logger.debug("addSessionId(..): session added");
		// Setting the access time here starts the expiration clock for the new session.
		login.setLastAccessTime(System.currentTimeMillis());
		login.setSessionId(uuidStr);
		synchronized (sessionIdHash) {
			sessionIdHash.put(uuidStr, login);
		}
		return uuidStr;
	}

	/** 
	 * Removes the given Session Id if exists, otherwise does not do anything.
	 * @param sessionIdStr The session ID to remove
	 * @return Login information.
	 */ 
	public Login removeSessionId(String sessionIdStr) {
		Login login = null;
		synchronized (sessionIdHash) {
			login = sessionIdHash.remove(sessionIdStr);
		}
		return login;
	}

	/** 
	 * Cleans up expired SessionIds.
	 */ 
	public void cleanUp() {
		try {
			synchronized (sessionIdHash) {
				// Removal goes through the iterator so the map can be pruned while it is being
				// traversed.
				Iterator<Login> it = sessionIdHash.values().iterator();
				while (it.hasNext()) {
					Login login = it.next();
					long lastAccessTime = login.getLastAccessTime();
					long currentTime = System.currentTimeMillis();
					// Strictly greater: a session idle for exactly the interval survives this
					// pass.
					if (currentTime - lastAccessTime > expirationInterval) {
						it.remove();
					}
				}
			}
		}
		catch (Exception e) {}
	}

	/** 
	 * Sets the expiration interval, 
	 * @param t Expiration interval in milliseconds
	 */ 
	public void setExpirationInterval(long t) {
		expirationInterval = t;
	}

	/** 
	 * Gets the expiration interval.
	 * @return Expiration interval in milliseconds.
	 */ 
	public long getExpirationInterval() {
		return expirationInterval;
	}

	/** 
	 * Gets the Session ID hash map size.
	 * @return Session ID hash map size.
	 */ 
	public int size() {
		int size = 0;
		synchronized (sessionIdHash) {
			size = sessionIdHash.size();
		}
		return size;
	}
}
