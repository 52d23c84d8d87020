/*
 * Holds one user group's settings: its ids, its connection pool and reserve count, and two IP
 * address collections built from comma-separated range strings when the group is constructed. The
 * two range checks pass straight to those collections. Equality matches by group name and code key
 * against either a UserGroupKey or another UserGroup.
 */
package com.talrabex.insight.server.usergroup;

public class UserGroup
{
	public UserGroupReserveCounter reserveCounter = null;

	protected int groupID;

	protected String groupName;

	protected String groupCodeKey;

	protected int profileID;

	protected int poolID;

	protected UserGroupConnectionPool thePool = null;

	protected int connectionReserve = 0;

	protected IPAddressCollection validIPs = null;

	protected IPAddressCollection browserValidIPs = null;

	protected Integer uniqueCollectionID = null;

	public UserGroup (Integer uniqueCollectionID,
	                  int groupID,
	                  String groupName,
	                  String groupCodeKey,
	                  int profileID,
	                  int poolID,
	                  int connectionReserve,
	                  String ipAddresses,
	                  String browserIPAddresses)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.groupID = groupID;
		this.groupName = groupName;
		this.groupCodeKey = groupCodeKey;
		this.profileID = profileID;
		this.poolID = poolID;
		this.connectionReserve = connectionReserve;
		validIPs = new IPAddressCollection(ipAddresses);
		browserValidIPs = new IPAddressCollection(browserIPAddresses);
	}

	public Integer getUniqueCollectionID ()
	{
		return uniqueCollectionID;
	}

	public int getGroupID ()
	{
		return groupID;
	}

	public void setGroupID (int gID)
	{
		groupID = gID;
	}

	public int getPoolID ()
	{
		return poolID;
	}

	public void setPoolID (int pID)
	{
		poolID = pID;
	}

	public UserGroupConnectionPool getConnectionPool ()
	{
		return thePool;
	}

	public void setConnectionPool (UserGroupConnectionPool pool)
	{
		thePool = pool;
	}

	public int getConnectionReserve ()
	{
		return connectionReserve;
	}

	public void setConnectionReserve (int connectionReserve)
	{
		this.connectionReserve = connectionReserve;
	}

	public String getGroupName ()
	{
		return groupName;
	}

	public String getGroupCodeKey ()
	{
		return groupCodeKey;
	}

	public int getProfileID ()
	{
		return profileID;
	}

	public void setProfileID (int pID)
	{
		profileID = pID;
	}

	public IPAddressCollection getValidIPs ()
	{
		return validIPs;
	}

	public IPAddressCollection getBrowserValidIPs ()
	{
		return browserValidIPs;
	}

	/**
	 * isIPAddressInRange reads this field without a null check, so it needs a non-null collection
	 * here; the same holds for setBrowserValidIPs and isBrowserIPAddressInRange.
	 */
	public void setValidIPs (IPAddressCollection newIPs)
	{
		validIPs = newIPs;
	}

	public void setBrowserValidIPs (IPAddressCollection newIPs)
	{
		browserValidIPs = newIPs;
	}

	public boolean isIPAddressInRange (String ipAddress)
	{
		return validIPs.isIPAddressInRange(ipAddress);
	}

	public boolean isBrowserIPAddressInRange (String ipAddress)
	{
		return browserValidIPs.isIPAddressInRange(ipAddress);
	}

	/**
	 * Compares UserGroupKey and UserGroup objects by group name and code
	 * key.  Any other object is compared with Object.equals.
	 */
	public boolean equals (Object obj)
	{
		// The key's fields are read directly, which works because both classes share a package.
		// Both names and both code keys must be non-null, so two groups whose names are both null
		// are not equal.
		if (obj instanceof UserGroupKey)
		{
			UserGroupKey key = (UserGroupKey)obj;

			return ( (groupName != null) && (groupCodeKey != null) && (key.groupName != null) &&
			         (key.groupCodeKey != null) &&
			         (groupName.equals(key.groupName)) && (groupCodeKey.equals(key.groupCodeKey)) );
		}
		else if (obj instanceof UserGroup)
		{
			UserGroup ug = (UserGroup)obj;

			return ( (groupName != null) && (groupCodeKey != null) && (ug.getGroupName() != null) &&
			         (ug.getGroupCodeKey() != null) &&
			         (groupName.equals(ug.getGroupName())) && (groupCodeKey.equals(ug.getGroupCodeKey())) );
		}

		// For any other type this falls back to Object.equals, which compares identity, so a group
		// never equals a plain String of its name.
		return super.equals(obj);
	}

	/**
	 * Returns a string in the format [value:value]
	 */
	public String toString ()
	{
		// For name "Sales" and code key "k1" this gives "[Sales:k1]"; null fields print as "null".
		return "[" + groupName + ":" + groupCodeKey + "]";
	}
}
