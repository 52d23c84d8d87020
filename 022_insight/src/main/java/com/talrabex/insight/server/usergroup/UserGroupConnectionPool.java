package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.links.LinkCodeGenerator;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  This class maintains the list of sessions currently connected to a
 *  user group connection pool.  This list is used to manage the valid
 *  connections to the UserGroup server, to avoid overloading the server
 *  with too many connections.<p>
 *
 */
public class UserGroupConnectionPool
{
	///////////////////////////
	// class member variables
	///////////////////////////

	/** The unique id of this pool. */
	protected int poolID;

	/** The display name of this pool. */
	protected String poolName;

	/**
	 *  The maximum number of total connections that this pool can
	 *  make available to user groups.
	 */
	protected int maxConnections;

	/**
	 *  This represents the last value that was applied to the
	 *  maxConnections variable.  It is used by rollback() to
	 *  revert back to the previous setting.
	 */
	protected int lastConnectionLimit = 0;

	/** The list of current sessions. */
	protected Vector sessions = new Vector();

	/** The shared counter used by sessions that are not using a reserved connection in the pool. */
	protected UserGroupReserveCounter COMMUNAL_COUNTER = new UserGroupReserveCounter();

	/**
	 *  The total number of connections that all user groups
	 *  (collectively) are reserving in this pool.
	 */
	protected int totalReserveRequests = 0;

	/** The list of user groups in this pool. */
	protected Vector userGroups = new Vector();

	/** The default amount of time before a connection is dropped if it hasn't been used. */
	protected int timeoutMinutes;

	/** The parent server instance.  This is needed for access to helper methods. */
	protected InsightSmartServer serverParent;



	///////////////////////////
	// public methods (setup)
	///////////////////////////

	/**
	 *  Initializes this object with the given information.
	 *
	 *  @param  int poolID                      The unique id of this pool.
	 *  @param  String poolName                 The name used to reference this pool in admin tools.
	 *  @param  int maxConnections              The maximum number of connections that this pool can
	 *                                          make available to user groups.
	 *  @param  InsightSmartServer serverParent The parent server instance.
	 */
	public UserGroupConnectionPool(int poolID, String poolName, int maxConnections, InsightSmartServer serverParent)
	{
		// The rollback value starts equal to the limit, so rollback() before any setSessionLimit
		// call leaves the limit unchanged.
		this.poolID = poolID;
		this.poolName = poolName;
		this.maxConnections = maxConnections;
		this.serverParent = serverParent;

		// initialize the rollback field to the inital value
		lastConnectionLimit = maxConnections;
	}


	/**
	 *  Sets the default amount of time that connections in this pool
	 *  will wait before being timed out.
	 *
	 *  @param  int timeoutMinutes  The minute value to wait before dropping non-used connections.
	 */
	public void setTimeoutMinutes(int timeoutMinutes)
	{
		this.timeoutMinutes = timeoutMinutes;
	}


	/**
	 *  Gets the default amount of time that connections in this pool
	 *  will wait before being timed out, in minutes.
	 *
	 *  @return int  The minute value to wait before dropping non-used connections.
	 */
	public int getTimeoutMinutes()
	{
		return timeoutMinutes;
	}


	/**
	 *  Gets the unique id of this pool.
	 *
	 *  @return int  The unique id.
	 */
	public int getPoolID()
	{
		return poolID;
	}


	/**
	 *  Gets the display name of this pool.
	 *
	 *  @return String  The display name.
	 */
	public String getPoolName()
	{
		return poolName;
	}


	/**
	 *  Sets the display name of this pool.
	 *
	 *  @param  String poolName  The display name for this pool.
	 */
	public void setPoolName(String poolName)
	{
		this.poolName = poolName;
	}


	/**
	 *  Gets the count of total connections in this pool.
	 *
	 *  @return int  The count of total connections.
	 */
	public int getSessionCount()
	{
		return sessions.size();
	}


	/**
	 *  Gets the maximum number of connections that this
	 *  pool can provide to user groups.
	 *
	 *  @return int  The maximum total connections.
	 */
	public int getSessionLimit()
	{
		return maxConnections;
	}


	/**
	 *  Sets the maximum number of connections that this
	 *  pool can provide to user groups.
	 *
	 *  @param  int maxConnections  The maximum total connections.
	 */
	public void setSessionLimit(int maxConnections)
	{
		// keep the current limit as the past limit in case of rollback
		lastConnectionLimit = this.maxConnections;

		// set the new limit
		this.maxConnections = maxConnections;
	}


	/**
	 *  Gets the count of user groups in this pool.
	 *
	 *  @return int  The count of user groups.
	 */
	public int getUserGroupCount()
	{
		return userGroups.size();
	}


	/**
	 *  Rolls back the last set value of sessions limit
	 */
	public void rollback()
	{
		// set our max connections to the previous value
		maxConnections = lastConnectionLimit;
	}


	/**
	 *  Implementation of equals method to compare this object
	 *  with a secondary object.
	 *
	 *  @param  Object obj  The object to compare.
	 *  @return booolean    A value indicating equality.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof UserGroupConnectionPool)
		{
			UserGroupConnectionPool pool = (UserGroupConnectionPool)obj;
			return poolID == pool.getPoolID();
		}

		return super.equals(obj);
	}


	/**
	 *  Helper method to create and return a session key based
	 *  on a UserGroup object.
	 *
	 *  @param  String ipAddress
	 *  @param  String localIpAddress
	 *  @param  UserGroup usg  The associated user group object for the key.
	 *
	 *  @return  UserGroupConnectionKey  The connection key.
	 */
	public UserGroupConnectionKey getKey(String ipAddress, String localIpAddress, UserGroup usg)
	{
		return new UserGroupConnectionKey(ipAddress, localIpAddress, usg);
	}


	/**
	 *  Gets the total number of sessions that all user groups in this
	 *  pool are requesting to reserve, using the saved value.
	 *
	 *  @return  int  The total number of session that all user groups
	 *                are requtesting to reserve.
	 */
	public int getRequestedReserveCount()
	{
		// This returns the cached total, which is only refreshed by setUserGroups or by a call
		// with recalculate true. A change to a group's reserve made elsewhere is not seen here
		// until then.
		return getRequestedReserveCount(false);
	}


	/**
	 *  Gets the total number of sessions that all user groups in this
	 *  pool are requesting to reserve.
	 *
	 *  @param  boolean recalculate Don't use the saved value
	 *
	 *  @return  int  The total number of session that all user groups
	 *                are requtesting to reserve.
	 */
	public int getRequestedReserveCount(boolean recalculate)
	{
		if(recalculate)
		{
			// The total is reset before summing, so repeated recalculations don't accumulate.
			// Unlike setUserGroups, this sum applies no cap against maxConnections.
			totalReserveRequests = 0;
	
			for(int i = 0; i < userGroups.size(); i++)
				totalReserveRequests += ((UserGroup)userGroups.elementAt(i)).getConnectionReserve();
		}
		return totalReserveRequests;
	}


	/**
	 *  Sets the user groups that should be associated with this pool.
	 *  Only groups that reference the proper pool ID will be added.
	 *
	 *  @param  Vector usgs  A vector of user group objects.
	 */
	public void setUserGroups(Vector usgs)
	{
		// A null vector leaves the current group list and total untouched rather than clearing
		// them.
		if (usgs == null)
			return;

		// The list and total are rebuilt from scratch, so groups from an earlier call that are not
		// in usgs drop out of the pool.
		totalReserveRequests = 0;

		userGroups.removeAllElements();

		for (int i = 0; i < usgs.size(); i++)
		{
			UserGroup curr = (UserGroup)usgs.elementAt(i);

			// Only matching groups are linked and counted. Reserves are capped in list order so
			// their sum never exceeds maxConnections. For example, with a limit of 10 and 7
			// already reserved, a group asking for 5 is cut to 3, and every later group is set to
			// 0.
			if (poolID == curr.getPoolID())
			{
				// maintain references from both sides..
				curr.setConnectionPool(this);

				// initialize the reserve counter
				if(curr.reserveCounter == null)
					curr.reserveCounter = new UserGroupReserveCounter();
	
				// Make sure we don't add up to more sessions than we have available
				if((totalReserveRequests + curr.getConnectionReserve()) > maxConnections)
					curr.setConnectionReserve(maxConnections - totalReserveRequests);
	
				// add the number of reserve requests to the total
				totalReserveRequests += curr.getConnectionReserve();

				// add it to the list
				userGroups.addElement(curr);
			}
		}
	}


	/**
	 *  Removes a user group from this pool.
	 *  This method ensures that related user group sessions are closed.
	 *
	 *  @param  UserGroup usg  The user group to remove.
	 */
	public void removeUserGroup(UserGroup usg)
	{
		// A null group or one not in this pool is ignored, so nothing is detached twice.
		if ((usg == null) ||
			!userGroups.contains(usg))
		{
			return;
		}

		// Kill any sessions that might be active for this
		// user group in the pool.  Walk backwards so removals
		// don't skip the following session.
		for (int i = sessions.size() - 1; i >= 0; i--)
		{
			UserGroupConnection usc = (UserGroupConnection)sessions.elementAt(i);

			if (usc.getUserGroup().equals(usg))
			{
				this.removeSession(usc.getIPAddress(), usc.getLocalIPAddress(), usg);
			}
		}

		// Detaching happens only after the sessions are gone. removeSession releases counters
		// through adjustReserveCount, which needs the group's pool id and reserveCounter still
		// set.
		userGroups.removeElement(usg);
		usg.setPoolID(-1);
		usg.setConnectionPool(null);
		usg.reserveCounter = null;

		// debug logging, only at debug level 3 and above
		if (2 >= 3)
		{
			serverParent.logAccess(null, null, null, null, null,
				usg.getGroupName(), null, null, null, null, poolName, getSessionCount() + "", "debug", "logout", "Removed user group");
		}
	}


	/**
	 *  Gets the number of connections currently being reserved for
	 *  this user group out of ths pool.
	 *
	 *  @param UserGroup usg The userGroup to check.
	 *
	 *  @return int  The number of connections used from the reserve
	 *               for this user group, or -1 if the group is not in this pool.
	 */
	public int getFilledReserveCount(UserGroup usg)
	{
		// -1 tells a group that is outside this pool, or detached, apart from one using zero
		// reserved connections.
		if ((usg != null) && (usg.getPoolID() == poolID) && (usg.reserveCounter != null))
			return usg.reserveCounter.count;
		return -1;
	}


	/**
	 *  Gets whether or not there are any reserved connections left
	 *  available for a specified user group.
	 *
	 *  @param  UserGroup usgCheck  The user group to check.
	 *
	 *  @return  boolean  true if there are reserved connections
	 *                    available for the given user group.
	 */
	public boolean areReservedSessionsAvailable(UserGroup usgCheck)
	{
		// A group outside this pool never reports available reserve. One whose count has reached
		// its reserve, including a reserve of 0, gets false.
		if ((usgCheck != null) && (usgCheck.getPoolID() == poolID ) && (usgCheck.reserveCounter != null))
			return (usgCheck.reserveCounter.count < usgCheck.getConnectionReserve());
		return false;
	}


	/**
	 *  Gets whether or not there are any communal sessions left
	 *  available.  The communal sessions in use must be fewer than
	 *  the max connections minus the reserved connections.
	 */
	public boolean areCommunalSessionsAvailable()
	{
		// Communal room is the limit minus the cached reserve total. With a limit of 10 and 4
		// reserved, up to 6 communal sessions fit; at a count of 6 this returns false.
		return (COMMUNAL_COUNTER.count < (maxConnections - getRequestedReserveCount()));
	}


	/**
	 *  Increments or decrements one of the counters held
	 *  by this class.
	 *
	 *  @param  UserGroup usg
	 *  @param  boolean   increment     true to increment, false to decrement.
	 *  @param  boolean   usingReserve  true to adjust the user group's reserve
	 *                                  counter, false to adjust the communal counter.
	 */
	protected void adjustReserveCount(UserGroup usg, boolean increment, boolean usingReserve)
	{
		// For a group that is not in this pool or has no reserveCounter, no counter moves at all,
		// including the communal one.
		if ((usg != null) && (usg.getPoolID() == poolID) && (usg.reserveCounter != null))
		{
			UserGroupReserveCounter useCounter = COMMUNAL_COUNTER;
			if (usingReserve)
				useCounter = usg.reserveCounter;
	
			if (increment)
				useCounter.inc();
			else
				useCounter.dec();
		}
	}


	/**
	 *  Adds new sessions  to the list.
	 *
	 *  @param  String ip  The ip of the session.
	 *  @param  String localIP  The local IP address associated with the session.
	 *  @param  UserGroup usg  The connection parameters representing the connection to add.
	 *  @param  boolean useReservedConnection Whether or not to incriment the reserveCounter or the communalCounter
	 *
	 *  @return UserGroupConnection  The added connection object, or null if the connection already exists.
	 */
	public UserGroupConnection addNewSession(String ip, String localIP, UserGroup usg, boolean useReservedConnection)
	{
		UserGroupConnectionKey newKey = getKey(ip, localIP, usg);
		if (!sessions.contains(newKey))
		{
			// The counter is bumped before the session exists, and no availability check is made
			// here. Callers decide whether the reserve or communal slot is free.
			adjustReserveCount(usg, true, useReservedConnection);
			// timeoutMinutes is multiplied by 60 before it is passed on, so 5 minutes becomes 300.
			UserGroupConnection newSession = new UserGroupConnection(ip, localIP, usg, timeoutMinutes * 60, useReservedConnection);
			sessions.addElement(newSession);
			return newSession;
		}

		return null;
	}


	/**
	 *  Gets the list of current sessions in this pool.
	 *
	 *  @return Vector  The list of sessions.
	 */
	public Vector getSessions()
	{
		return sessions;
	}


	/**
	 *  Gets a specified session from the list of current sessions.
	 *
	 *  @param  String ip  The ip of the session to return.
	 *  @param  String localIP  The local IP address associated with the session.
	 *  @param  UserGroup usg  The user group session to return.
	 *
	 *  @return UserGroupConnection  The session found, or null.
	 */
	public UserGroupConnection getSession(String ip, String localIP, UserGroup usg)
	{
		UserGroupConnectionKey key = getKey(ip, localIP, usg);
		int index = sessions.indexOf(key);

		if (index > -1)
			return (UserGroupConnection)sessions.elementAt(index);

		return null;
	}


	/**
	 *  Removes a session from the list.
	 *
	 *  @param  String ip  The ip of the session to remove.
	 *  @param  String localIP  The local IP address associated with the session.
	 *  @param  UserGroup usg  The session to remove.
	 *
	 *  @return boolean  true if the session was successfully removed.
	 */
	public boolean removeSession(String ip, String localIP, UserGroup usg)
	{
		UserGroupConnectionKey key = getKey(ip, localIP, usg);
		int index = sessions.indexOf(key);

		if (index > -1)
		{
			// The session's own flag picks the counter, so the decrement hits the same counter
			// that addNewSession incremented.
			UserGroupConnection session = (UserGroupConnection)sessions.elementAt(index);

			// release the counter this session was using
			adjustReserveCount(session.getUserGroup(), false, session.isUsingReservedConnection());
		
			// Remove the session
			sessions.removeElementAt(index);

			// unpublish any links associated with this session
			synchronized(serverParent.getLinkFileManager())
			{
				// Links are matched by the IP header fragment of this session's addresses. The
				// link file manager is locked for the duration.
				serverParent.unpublishLinksWithFragment(
					LinkCodeGenerator.getIPAddressHeader(session.getIPAddress(), session.getLocalIPAddress()));
			}
			return true;
		}
		return false;
	}


	/**
	 *  Renews an existing session.  If the session does not
	 *  already exist, it is added using the communal counter.
	 *
	 *  @param  String ip  The ip of the session to renew.
	 *  @param  String localIP  The local IP address associated with the session.
	 *  @param  UserGroup usg  The session to renew.
	 */
	public void renewSession(String ip, String localIP, UserGroup usg)
	{
		UserGroupConnectionKey key = getKey(ip, localIP, usg);
		int index = sessions.indexOf(key);

		if (index > -1)
		{
			UserGroupConnection session = (UserGroupConnection)sessions.elementAt(index);
			// An existing session is only refreshed; its counters are left as they are.
			session.heardFrom();
		}
		else
			addNewSession(ip, localIP, usg, false);
	}


   /**
	* Checks each connection to see if it has timed out.
	*/
	public void checkForTimeouts()
	{
		UserGroupConnection tmp;
		Enumeration e = sessions.elements();
		// These tallies are kept only within this method and are not returned.
		int regular = 0;
		int timeout = 0;

		while(e.hasMoreElements())
		{
			tmp = (UserGroupConnection) e.nextElement();

			if(tmp.isTimedOut())
			{
				// Log the timeout
				serverParent.logAccess(null, null, tmp.getIPAddress(), tmp.getLocalIPAddress(), null,
					tmp.getGroupName(), null, null, null, null, poolName, getSessionCount() + "",
					"unknown", "timedout", null);

				// Remove the session
				removeSession(tmp.getIPAddress(), tmp.getLocalIPAddress(), tmp.getUserGroup());

				// inc the timeout counter
				++timeout;
			}
			else
				++regular;
		}
	}


} // end UserGroupConnectionPool class.
