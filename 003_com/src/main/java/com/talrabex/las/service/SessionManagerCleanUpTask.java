/*
 * Runs the held session manager's cleanUp each time the timer fires; set the manager before
 * scheduling, because run does not check for null.
 */
package com.talrabex.las.service;

import java.util.TimerTask;

public class SessionManagerCleanUpTask extends TimerTask {
	 
	protected volatile SessionManager sessionManager = null; 
	
	public void run() {
		sessionManager.cleanUp();
	}

	public void setSessionManager(SessionManager theUuidManager) {
		sessionManager = theUuidManager;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}
	
}
