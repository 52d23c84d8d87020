/*
 * Tracks one client session in a user group. It holds the remote and local IP address pair, the
 * owning group, whether the session occupies a reserved slot, and its own thumbnail query cache.
 * The constructor stamps the current time, callers refresh that stamp with heardFrom, and
 * isTimedOut compares the stamp plus the timeout against the clock.
 */
package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.ThumbnailQueryCache;

//##############################################################################
//############################### UserGroupConnection.java #####################
//##############################################################################

public class UserGroupConnection {

	//Data
	protected String ipAddress;
	protected String localIPAddress;
	protected long lastHeardFrom;
	protected long timeOutMillis;
	protected UserGroup userGroup;
	public static final int DEFAULT_TIMEOUT = 60 * 60;
	protected boolean reservedConnection = false;
	protected ThumbnailQueryCache thumbQueryCache = new ThumbnailQueryCache();

//******************************************************************************

	public String getIPAddress(){return ipAddress;};

	public String getLocalIPAddress(){return localIPAddress;};

	public boolean isUsingReservedConnection() { return reservedConnection; }

	/**
	 * Matches only a UserGroupConnectionKey whose IP pair and user group are non-null and equal to
	 * this connection's. Any other object gives false, including another connection or this one.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof UserGroupConnectionKey) {
			UserGroupConnectionKey ucck = (UserGroupConnectionKey) obj;
			return (this.ipAddress != null && this.localIPAddress != null && ucck.ipAddress !=null && ucck.localIPAddress != null
				&& this.ipAddress.equals(ucck.ipAddress) && this.localIPAddress.equals(ucck.localIPAddress)
				&& this.userGroup != null && ucck.getUserGroup() != null && this.userGroup.equals(ucck.getUserGroup()));
		}
		return false;
	}

//Constructors ******************************************************************

	public UserGroupConnection(String ip, String localIP, UserGroup group, int timeOutSec, boolean reservedConnection) {
		ipAddress = ip;
		localIPAddress = localIP;
		userGroup = group;
		// Seconds become milliseconds here, e.g. 1800 seconds gives 1,800,000 ms.
		timeOutMillis = (timeOutSec * 1000);
		this.reservedConnection = reservedConnection;
		// Starts the idle clock at construction so a new connection does not begin already timed
		// out.
		heardFrom();
	}

//******************************************************************************

	public void heardFrom() {
		lastHeardFrom = System.currentTimeMillis();
	}

//******************************************************************************

	public boolean isTimedOut() {
		// The comparison is strict: with lastHeardFrom at 1,000 and a 500 ms timeout, the
		// connection counts as timed out only once the clock passes 1,500.
		return ((lastHeardFrom + timeOutMillis) < System.currentTimeMillis());
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public String getGroupName() {
		return userGroup.getGroupName();
	}

	public String getCodeKey() {
		return userGroup.getGroupCodeKey();
	}

	public ThumbnailQueryCache getThumbnailQueryCache() {
		return thumbQueryCache;
	}

} //UserGroupConnection
