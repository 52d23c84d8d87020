/*
 * Tracks one client's connection under a user group: remote and local addresses, whether it took a
 * reserved slot, the time it was last heard from, and its own thumbnail query cache. The
 * constructor stamps the current time, heardFrom refreshes it, and isTimedOut compares it with the
 * timeout.
 */
package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.ThumbnailQueryCache;

/**
* UserGroupConnection is a class to define the attributes of a single user
* group connection. It houses the resources used by a given user, such as
* the thumbnail cache.
*/
public class UserGroupConnection
{
	/**
	 * Given in seconds, the unit the constructor's timeOutSeconds expects.
	 */
	public static final int DEFAULT_TIMEOUT = 60 * 60; //1 hour

	protected UserGroup userGroup;
	protected String ipAddress;
	protected String localIPAddress;
	protected long lastHeardFrom;
	protected long timeOutMillis;
	protected boolean reservedConnection = false;

	/** The thumbnail query cache for this user group's session */
	protected ThumbnailQueryCache thumbQueryCache = new ThumbnailQueryCache();

	public UserGroupConnection (String ipAddress, String localIPAddress,
								UserGroup userGroup, int timeOutSeconds, boolean reservedConnection)
	{
		this.ipAddress = ipAddress;
		this.localIPAddress = localIPAddress;
		this.userGroup = userGroup;
		// The product is computed in int before widening to long, so it overflows above about
		// 2,147,483 seconds; 3600 gives 3,600,000 ms.
		this.timeOutMillis = 1000 * timeOutSeconds;
		this.reservedConnection = reservedConnection;
		// Stamping the time here keeps a new connection from reading as timed out at once.
		heardFrom();
	}

	public String getIPAddress ()
	{
		return ipAddress;
	}

	public String getLocalIPAddress ()
	{
		return localIPAddress;
	}

	public boolean isUsingReservedConnection ()
	{
		return reservedConnection;
	}

	public boolean equals (Object obj)
	{
		if (obj instanceof UserGroupConnectionKey)
		{
			UserGroupConnectionKey key = (UserGroupConnectionKey)obj;

			// Matches only a UserGroupConnectionKey, never another UserGroupConnection, and the
			// groups are compared by name and code key through UserGroup.equals.
			return ( (ipAddress != null) && (localIPAddress != null) &&
			         (key.ipAddress != null) && (key.localIPAddress != null) &&
			         (ipAddress.equals(key.ipAddress)) && (localIPAddress.equals(key.localIPAddress)) &&
					 (userGroup != null) && (key.getUserGroup() != null) &&
			         (userGroup.equals(key.getUserGroup())) );
		}

		return false;
	}

	public void heardFrom ()
	{
		lastHeardFrom = System.currentTimeMillis();
	}

	public boolean isTimedOut ()
	{
		// The comparison is strict: with lastHeardFrom 1,000 and a 3,600,000 ms timeout, the
		// connection times out only once the clock passes 3,601,000.
		return (lastHeardFrom + timeOutMillis) < System.currentTimeMillis();
	}

	public UserGroup getUserGroup ()
	{
		return userGroup;
	}

	public String getGroupName ()
	{
		// Needs a non-null userGroup, as getCodeKey does too.
		return userGroup.getGroupName();
	}

	public String getCodeKey ()
	{
		return userGroup.getGroupCodeKey();
	}

	public ThumbnailQueryCache getThumbnailQueryCache ()
	{
		return thumbQueryCache;
	}
}
