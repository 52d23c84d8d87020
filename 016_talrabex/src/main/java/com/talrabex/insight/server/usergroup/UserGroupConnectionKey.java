/*
 * Lightweight lookup value holding the IP pair and group that identify a session, so a pool can
 * search its session vector without building a full connection.
 */
package com.talrabex.insight.server.usergroup;

//##############################################################################
//############################### UserGroupConnectionKey.java ##################
//##############################################################################

public class UserGroupConnectionKey {

	public String ipAddress = null;
	public String localIPAddress = null;
	public UserGroup userGroup = null;

//******************************************************************************

	public UserGroupConnectionKey(String ip, String localIP, UserGroup userGroup) {
		// Nulls are stored as given, and a key holding any null field never matches anything.
		this.ipAddress = ip;
		this.localIPAddress = localIP;
		this.userGroup = userGroup;
	}

//******************************************************************************

	public boolean equals(Object obj) {
		// Accepts a UserGroupConnection rather than another key, because Vector.indexOf and
		// contains call equals on the value being searched for. All three fields must be non-null
		// and equal, otherwise the result is false.
		if(obj instanceof UserGroupConnection) {
			UserGroupConnection ucc = (UserGroupConnection) obj;
			return (this.ipAddress != null && this.localIPAddress != null
				&& ucc.getIPAddress() !=null && ucc.getLocalIPAddress() != null
				&& this.ipAddress.equals(ucc.getIPAddress()) && this.localIPAddress.equals(ucc.getLocalIPAddress())
				&& this.userGroup != null && ucc.getUserGroup() != null && this.userGroup.equals(ucc.getUserGroup()));
		}
		return false;
	}

//******************************************************************************

	public UserGroup getUserGroup() { return userGroup; }

} //UserGroupConnectionKey
