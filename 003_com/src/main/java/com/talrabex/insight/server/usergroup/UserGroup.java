package com.talrabex.insight.server.usergroup;

/**
 * Contains all information linked to a user group.
 */
public class UserGroup
{
	
	/** This is a reference to the collection that this group belongs to. */
	protected Integer uniqueCollectionID = null;
	/** The unique id of this group */
	protected int groupID;
	/** The name of this group */
	protected String groupName;
	/** The code key of this group */
	protected String groupCodeKey;
	/** The database id of the Profile that is linked to this group */
	protected int profileID;
	/** The database id of the ConnectionPool that this group will use */
	protected int poolID;
	/** The connection pool that this group will use */
	protected UserGroupConnectionPool thePool = null;
	/** A guaranteed number of connections for the group to insure 
	 * unrestricted access to the service. */
	protected int connectionReserve = 0;
	/** The IP Addresses from which a user can connect */
	protected IPAddressCollection validIPs = null;
	/** The IP Addresses from which a user's browser can connect */
	protected IPAddressCollection browserValidIPs = null;

	public UserGroupReserveCounter reserveCounter = null;

	/**
	 * Creates a new user group with all the associated data attached.
	 */
	public UserGroup(Integer collectionID, int qui, String name, String code, int pID, int cID, int cRes,
			String ipRanges, String bipRanges)
	{
		uniqueCollectionID = collectionID;
		groupID = qui;
		groupName = name;
		groupCodeKey = code;
		profileID = pID;
		poolID = cID;
		connectionReserve = cRes;		
		// A null range string gives a collection that never accepts any address.
		validIPs = new IPAddressCollection(ipRanges);
		browserValidIPs = new IPAddressCollection(bipRanges);	
	}
	
	public Integer getUniqueCollectionID() { return uniqueCollectionID; }
	/**
	 * @return The unique id of this group
	 */
	public int getGroupID() { return groupID; }

	/**
	 * @param gID The unique id of this group
	 */
	public void setGroupID(int gID) { groupID = gID; }

	/**
	 * @return The database id of the ConnectionPool that this group will use
	 */
	public int getPoolID() { return poolID; }

	/**
	 * @param pID The database id of the ConnectionPool that this group will use
	 */
	public void setPoolID(int pID) { poolID = pID; }

	/**
	 * @return The connection pool that this group will use
	 */
	public UserGroupConnectionPool getConnectionPool() { return thePool; }

	/**
	 * @param pool The connection pool that this group will use
	 */
	public void setConnectionPool(UserGroupConnectionPool pool) { thePool = pool; }

	/**
	 * @return The number of connection that will be reserved for the group to insure unrestricted service access
	 */
	public int getConnectionReserve() { return connectionReserve;	}

	/**
	 * @param connectionReserve  Number of connection that will be reserved for the group to insure unrestricted service access
	 */
	public void setConnectionReserve(int connectionReserve) { this.connectionReserve = connectionReserve; }

	/**
	 * @return The name of this group
	 */
	public String getGroupName() { return groupName; }

	/**
	 * @return The code key of this group
	 */
	public String getGroupCodeKey() { return groupCodeKey; }

	/**
	 * @return The database id of the Profile that is linked to this group
	 */
	public int getProfileID() { return profileID; }

	/**
	 * @param pID The database id of the Profile that is linked to this group
	 */
	public void setProfileID(int pID) { profileID = pID; }

	/**
	 * @return The collection of valid IP addresses for connecting to the server apps
	 */
	public IPAddressCollection getValidIPs() { return validIPs; }     

	/**
	 * @return The collection of valid IP addresses for browser connections
	 */
	public IPAddressCollection getBrowserValidIPs() { return browserValidIPs; }

	/**
	 * @param newIPs The collection of valid IP addresses for connecting to the server apps
	 */
	public void setValidIPs(IPAddressCollection newIPs) { validIPs = newIPs; }

	/**
	 * @param newIPs The collection of valid IP addresses for browser connections
	 */

	public void setBrowserValidIPs(IPAddressCollection newIPs) { browserValidIPs = newIPs; }

	/**
	 * @param ipAddress Accepts in the form "xxx.xxx.xxx.xxx"
	 * @return <code>true</code> if the ip address is in the range of this group,
	 * <code>false</code> otherwise
	 */
	public boolean isIPAddressInRange(String ipAddress)
	{
		// Throws NullPointerException if setValidIPs was given null.
		return validIPs.isIPAddressInRange(ipAddress);
	}

	/**
	 * @param ipAddress Accepts in the form "xxx.xxx.xxx.xxx"
	 * @return <code>true</code> if the browser ip address is in the range of this 
	 * group, <code>false</code> otherwise
	 */
	public boolean isBrowserIPAddressInRange(String ipAddress)
	{
		return browserValidIPs.isIPAddressInRange(ipAddress);
	}

	/**
	 * Compares the Strings storing the user group names and code keys, and returns true if they
	 * are both matches.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof UserGroupKey)
		{
			UserGroupKey key = (UserGroupKey)obj;

			return (groupName!=null) && (groupCodeKey != null) && (key.groupName!=null)
				&& (key.groupCodeKey!=null) && groupName.equals(key.groupName)
						&& groupCodeKey.equals(key.groupCodeKey);
		}
		else if (obj instanceof UserGroup)
		{
			UserGroup ug = (UserGroup) obj;

			return (groupName!=null) && (groupCodeKey != null) && (ug.getGroupName()!=null)
				&& (ug.getGroupCodeKey()!=null) && groupName.equals(ug.getGroupName())
						&& groupCodeKey.equals(ug.getGroupCodeKey());
		}
		else
		{
			return super.equals(obj);
		}
	}

	public String toString()
	{
		return "[" + groupName + ":" + groupCodeKey + "]";
	}

}
