package com.talrabex.insight.server.usergroup;

/**
	Used to look up a UserGroupConnection. The equals method matches a
	UserGroupConnection with identical ip addresses and user group.
*/

public class UserGroupConnectionKey
{
	public String ipAddress		= null;
	public String localIPAddress= null;
	public UserGroup userGroup	= null;
	
	public UserGroupConnectionKey(String ip, String localip, UserGroup group)
	{
		ipAddress = ip;
		localIPAddress = localip;
		userGroup = group;
	}
	/**
	 * Mirrors UserGroupConnection.equals so the match works from either side; both addresses and
	 * the group must be non-null and equal.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof UserGroupConnection)
		{
			UserGroupConnection ugc = (UserGroupConnection) obj;
			
			return (ipAddress != null) && (localIPAddress != null) &&
			(ugc.getIPAddress() != null) && (ugc.getLocalIPAddress() != null) &&
			ipAddress.equals(ugc.getIPAddress()) &&
			localIPAddress.equals(ugc.getLocalIPAddress()) &&
			(userGroup != null) && (ugc.getUserGroup() != null) &&
			userGroup.equals(ugc.getUserGroup());
		}
	
		return false;
	}
	public UserGroup getUserGroup() { return userGroup; }
}
