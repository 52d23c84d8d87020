/*
 * Manages the sessions of the user groups assigned to one pool and keeps count of its connection
 * slots. setUserGroups attaches the groups whose pool ID matches and caps their reserved slots.
 * addNewSession, renewSession and removeSession find sessions through UserGroupConnectionKey and
 * keep either the group's reserve counter or the shared communal counter in step. Removing a
 * session also unpublishes links tied to its IP pair, and sessions are expired only when
 * checkForTimeouts is called.
 */
package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.links.LinkCodeGenerator;

import java.util.Enumeration;
import java.util.Vector;

//##############################################################################
//############################### UserGroupConnectionPool.java #################
//##############################################################################

public class UserGroupConnectionPool {

	protected int poolID;
	protected String poolName;
	protected int maxConnections;
	/**
	 * Holds the limit from before the latest setSessionLimit call. It starts equal to the
	 * constructor's limit, so a rollback before any change leaves the limit as it is.
	 */
	protected int lastConnectionLimit = 0; // For rollback.
	protected Vector sessions = new Vector();
	protected UserGroupReserveCounter COMMUNAL_COUNTER = new UserGroupReserveCounter();
	/**
	 * Cached sum of the groups' reserves. It is refreshed only by setUserGroups or
	 * getRequestedReserveCount(true), not on every change.
	 */
	protected int totalReserveRequests = 0;
	protected Vector userGroups = new Vector();
	protected int timeoutMinutes;
	protected InsightSmartServer serverParent;

//******************************************************************************

	public void setTimeoutMinutes(int mins) {
		timeoutMinutes = mins;
	}

	public int getTimeoutMinutes() {
		return timeoutMinutes;
	}

	public int getPoolID() { return poolID; }
	public String getPoolName() { return poolName; }
	public void setPoolName(String pn) { poolName = pn; }
	public int getSessionCount() { return sessions.size(); }
	public int getSessionLimit() { return maxConnections; }

	/**
	 * Only one level of history is kept: setting 10, then 20, then rolling back gives 10, and a
	 * second rollback still gives 10.
	 */
	public void setSessionLimit(int newLimit) {
		// Allow for rollback:
		lastConnectionLimit = maxConnections;
		maxConnections = newLimit;
	}

	public int getUserGroupCount() { return userGroups.size(); }

	public void rollback() {
		// Restore the previous session limit:
		maxConnections = lastConnectionLimit;
	}

	// equality for a UserGroupConnectionPool is determined by its ID
	public boolean equals(Object ucp) {
		if(ucp instanceof UserGroupConnectionPool) {
			return this.poolID == ((UserGroupConnectionPool)ucp).getPoolID();
		} else return super.equals(ucp);
	}

	// The key compares equal to a matching UserGroupConnection, so it can be used for lookups in the sessions vector
	public UserGroupConnectionKey getKey(String ipAddress, String localIPAddress, UserGroup group){
		return new UserGroupConnectionKey(ipAddress,localIPAddress,group);
	}

//******************************************************************************

	public UserGroupConnectionPool(int pid, String pn, int max, InsightSmartServer parent) {
		poolID = pid;
		poolName = pn;
		maxConnections = max;
		serverParent = parent;
		lastConnectionLimit = max;
	}

//******************************************************************************

	public int getRequestedReserveCount() {
		return getRequestedReserveCount(false); // default to not recalculated
	}

	/**
	 * Without recalc the cached total is returned, which can be stale if a group's reserve changed
	 * after setUserGroups.
	 */
	public int getRequestedReserveCount(boolean recalc) {
		if(recalc) {
			totalReserveRequests = 0;
			for(int i=0; i<userGroups.size(); i++)
				totalReserveRequests += ((UserGroup)userGroups.elementAt(i)).getConnectionReserve();
		}
		return totalReserveRequests;
	}

//******************************************************************************

	public void setUserGroups(Vector list) {
		if(list != null) {

			totalReserveRequests = 0;
			// The group list is rebuilt from scratch, so groups missing from the new list drop out
			// without their pool fields being cleared.
			userGroups.removeAllElements();

			for(int i=0; i<list.size(); i++) {
				UserGroup g = (UserGroup) list.elementAt(i);
				if(poolID == g.getPoolID()) {

					g.setConnectionPool(this);
					if(g.reserveCounter == null)
						g.reserveCounter = new UserGroupReserveCounter();

					// Reserves are capped in list order so their sum stays within the limit. With
					// 10 connections and reserves of 6 then 7, the second group's reserve is set
					// to 10 - 6 = 4.
					if(totalReserveRequests + g.getConnectionReserve() > maxConnections)
						g.setConnectionReserve(maxConnections - totalReserveRequests);

					totalReserveRequests += g.getConnectionReserve();
					userGroups.addElement(g);
				}
			}
		}
	}

//******************************************************************************

	public void removeUserGroup(UserGroup g) {

		if(g != null && userGroups.contains(g)) {

			// When a session is removed, the later elements shift down one place, so the index is
			// stepped back to examine the element that moved into slot i.
			for(int i=0; i<sessions.size(); i++) {
				UserGroupConnection ucc = (UserGroupConnection) sessions.elementAt(i);
				if(ucc.getUserGroup().equals(g)) {
					// stay on this index once the session has been removed
					if(removeSession(ucc.getIPAddress(), ucc.getLocalIPAddress(),g))
						i--;
					continue;
				}
			}

			// Detaching sets the group's pool ID to -1 and drops its counter, so this pool's
			// reserve checks then treat the group as not belonging to it.
			userGroups.removeElement(g);
			g.setPoolID(-1);
			g.setConnectionPool(null);
			g.reserveCounter = null;
		}
	}

//******************************************************************************

	public int getFilledReserveCount(UserGroup g){
		// Returns -1 for a group that is null, belongs to another pool or has no counter, which is
		// distinct from a real count of 0.
		if(g != null  && g.getPoolID() == poolID && g.reserveCounter != null)
			return g.reserveCounter.count;
		else
			return -1;
	}

//******************************************************************************

	public boolean areReservedSessionsAvailable(UserGroup g) {
		if(g != null && g.getPoolID() == poolID && g.reserveCounter != null)
			return g.reserveCounter.count < g.getConnectionReserve();
		else
			return false;
	}

//******************************************************************************

	public boolean areCommunalSessionsAvailable(){
		// Uses the cached reserve total: with 10 connections and 6 reserved, communal sessions are
		// available while fewer than 4 are open.
		return COMMUNAL_COUNTER.count < maxConnections - getRequestedReserveCount();
	}

//******************************************************************************

	protected void adjustReserveCount(UserGroup g, boolean inc, boolean res) {
		if(g != null  && g.getPoolID() == poolID && g.reserveCounter != null) {
			// Reserved sessions move the group's own counter and other sessions move the communal
			// one. Nothing changes for a group outside this pool.
			UserGroupReserveCounter counter = COMMUNAL_COUNTER;
			if(res) counter = g.reserveCounter;
			if(inc) counter.inc();
			else counter.dec();
		}
	}

//******************************************************************************

	public UserGroupConnection addNewSession(String ip, String localIP, UserGroup g, boolean reserved) {
		UserGroupConnectionKey key = getKey(ip, localIP,g);
		// contains matches through the key's equals, so a second session with the same IP pair and
		// group is refused and null is returned.
		if(!sessions.contains(key)) {
			adjustReserveCount(g,true,reserved);
			// The pool's timeout in minutes is passed as seconds, e.g. 30 becomes 1800.
			UserGroupConnection ucc = new UserGroupConnection(ip, localIP, g, timeoutMinutes * 60, reserved);
			sessions.addElement(ucc);
			return ucc;
		} else {
			return null;
		}
	}

//******************************************************************************
public Vector getSessions(){
	return this.sessions;
}
	public UserGroupConnection getSession(String ip, String localIP, UserGroup g) {
		UserGroupConnectionKey key = getKey(ip,localIP,g);
		int ndx = sessions.indexOf(key);
		if(ndx > -1)
			return (UserGroupConnection) sessions.elementAt(ndx);
		else
			return null;
	}
//******************************************************************************

	public boolean removeSession(String ip, String localIP,UserGroup group) {
		UserGroupConnectionKey key = getKey(ip,localIP,group);
		int ndx = sessions.indexOf(key);

		if(ndx > -1) {
			UserGroupConnection ucc = (UserGroupConnection)sessions.elementAt(ndx);
			// Releases the counter the session took, reserved or communal, before the element
			// leaves the vector.
			adjustReserveCount(ucc.getUserGroup(), false,ucc.isUsingReservedConnection());
			sessions.removeElementAt(ndx);

			// Holds the link file manager's lock while unpublishing the links that match the
			// header built from this session's IP pair.
			synchronized(serverParent.getLinkFileManager()) {
				serverParent.unpublishLinksWithFragment(LinkCodeGenerator.getIPAddressHeader(ucc.getIPAddress(), ucc.getLocalIPAddress()));
			}

			return true;
		} else {
			return false;
		}
	}

//******************************************************************************

	public void renewSession(String ip, String localIP, UserGroup g) {
		UserGroupConnectionKey key = getKey(ip, localIP,g);
		int ndx = sessions.indexOf(key);

		// An unknown session is created as non-reserved, so it takes a communal slot.
		if(ndx > -1) ((UserGroupConnection)sessions.elementAt(ndx)).heardFrom();
		else addNewSession(ip, localIP, g,false);
	}

//******************************************************************************

	public void checkForTimeouts() {
		Enumeration en = sessions.elements();
		int noneTimedOut=0;
		int timedOut = 0;
		while(en.hasMoreElements()) {
			UserGroupConnection u = (UserGroupConnection) en.nextElement();
			// Logs the timeout, with the session count still including this session, before
			// removing the session and its links.
			if(u.isTimedOut()) {
				serverParent.logAccess(null,null,u.getIPAddress(),u.getLocalIPAddress(),null,u.getGroupName(),null,null,null,null,this.poolName,getSessionCount()+"","unknown","timedout",null);
				removeSession(u.getIPAddress(), u.getLocalIPAddress(),u.getUserGroup());
				timedOut++;
			} else {
				noneTimedOut++;
			}
		}
	}
} //UserGroupConnectionPool
