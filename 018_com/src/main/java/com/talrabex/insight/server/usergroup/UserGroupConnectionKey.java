package com.talrabex.insight.server.usergroup;

/**
* UserGroupConnectionKey is a class used to do lookup operations on
* UserGroupConnection instances.
*/
public class UserGroupConnectionKey
{
	public String ipAddress = null;
	public String localIPAddress = null;
	public UserGroup userGroup = null;


	/**
	 *  Constructor.
	 *
	 *  @param ipAddress	The user's IP address.
	 *  @param localIPAddress  The user's local IP address.
	 *  @param userGroup	The user's group.
	 */
	public UserGroupConnectionKey (String ipAddress, String localIPAddress, UserGroup userGroup)
	{
		this.ipAddress = ipAddress;
		this.localIPAddress = localIPAddress;
		this.userGroup = userGroup;
	}

	/**
	 * Compares UserGroupConnection objects by IP address, local IP address, and UserGroup instances.
	 *
	 * @param obj
	 * @return if the objects are equal
	 */
	public boolean equals (Object obj)
	{
		if(obj instanceof UserGroupConnection)
		{
			UserGroupConnection ugc = (UserGroupConnection)obj;
			return  ( (ipAddress != null) && (localIPAddress != null) &&
			          (ugc.getIPAddress() != null) && (ugc.getLocalIPAddress() != null) &&
			          (ipAddress.equals(ugc.getIPAddress())) &&
			          (localIPAddress.equals(ugc.getLocalIPAddress())) &&
			          (userGroup != null) && (ugc.getUserGroup() != null) &&
			          (userGroup.equals(ugc.getUserGroup())) );
		}
		else
		{
			return false;
		}
	}

	public UserGroup getUserGroup ()
	{
		return userGroup;
	}
}
