package com.talrabex.insight.server.usergroup;

/**
 * Identity is the group name plus group code key; the numeric IDs and IP lists take no part in
 * equals.
 */
public class UserGroup {

	///Members

	/** Used for connection pooling purposes - the user group's ID in the database */
	protected int groupID;
	/** The application name of this group */
	protected String groupName;
	/** The group_code_key value in the database  */
	protected String groupCodeKey;
	/** The profile ID for this group */
	protected int profileID;
	/** The ID of the connection pool for this group  */
	protected int poolID;
	/** The connection pool for this user group - the WebappDatabaseInterface and this work in tandem via this object */
	protected UserGroupConnectionPool thePool = null;
	/** Used for connection pooling purposes - the maximum number of connections to keep in reserve for this user group's use */
	protected int connectionReserve = 0;
	/** Used for user group access purposes - a comma delimited list of ranges of IPs that a user can access InSight from */
	protected IPAddressCollection validIPs = null;
	/** Used for user group access purposes - a comma delimited list of ranges of IPs that a user can access InSight from (Browser Login)*/
	protected IPAddressCollection browserValidIPs = null;
	//Used to keep track of this user group in the array of user groups.
	protected Integer uniqueCollectionID = null;


	/** Used to keep track of the number of connections helped in reserve and currently being used from the reserve. */
	public UserGroupReserveCounter reserveCounter = null;

	///Constructor(s)

	public UserGroup(Integer uniqueID, int in_groupID, String in_groupName, String in_groupCodeKey,
						int in_profileID, int in_poolID, int in_connectionReserve,
						String validLoginIPs, String validBrowserLoginIPs)
	{
		uniqueCollectionID = uniqueID;
		groupID = in_groupID;
		groupName = in_groupName;
		groupCodeKey = in_groupCodeKey;
		profileID = in_profileID;
		poolID = in_poolID;
		connectionReserve = in_connectionReserve;
		// A null IP list gives an empty collection that rejects every address.
		validIPs = new IPAddressCollection(validLoginIPs);
		browserValidIPs = new IPAddressCollection(validBrowserLoginIPs);
	}

	///Getters

	public int getGroupID()
	 {return groupID;}

	public Integer getUniqueCollectionID() {
		return uniqueCollectionID;
	}

	public void setGroupID( int id) {
		groupID = id;
	}

	public int getPoolID()
	 {return poolID;}

	public void setPoolID( int id) {
		poolID = id;
	}

	public UserGroupConnectionPool getConnectionPool()
	 {return thePool;}

	public void setConnectionPool(UserGroupConnectionPool newPool)
	 {thePool = newPool;}

	public int getConnectionReserve()
	 {return connectionReserve;}

	public void setConnectionReserve(int newReserveCount)
	 {connectionReserve = newReserveCount;}

	public String getGroupName() {return groupName;}

	public String getGroupCodeKey() {return groupCodeKey;}

	public int getProfileID() {return profileID;}

	public void setProfileID(int newProfileID) {profileID = newProfileID;}

	public IPAddressCollection getValidIPs()
	 {return validIPs;}

	public IPAddressCollection getBrowserValidIPs()
	 { return browserValidIPs; }

	///Setters

	public void setValidIPs(IPAddressCollection newValidIPs)
	 {validIPs = newValidIPs;}

	public void setBrowserValidIPs(IPAddressCollection newValidIPs)
	 { browserValidIPs = newValidIPs; }

	///Public methods

	public boolean isIPAddressInRange(String toCheck)
	 {return validIPs.isIPAddressInRange(toCheck);}

	public boolean isBrowserIPAddressInRange(String toCheck)
	 {return browserValidIPs.isIPAddressInRange(toCheck);}

	public boolean equals(Object compareToObject )
	 {
		// A UserGroupKey with the same name and code key also counts as equal.
		if (compareToObject instanceof UserGroupKey)
		 {
			UserGroupKey compareToUGK = (UserGroupKey)compareToObject;
			// If either name or code key is null on either side, the result is false, even against
			// itself.
			return ( groupName != null && groupCodeKey != null && compareToUGK.groupName != null && compareToUGK.groupCodeKey != null
					 && groupName.equals(compareToUGK.groupName) && groupCodeKey.equals(compareToUGK.groupCodeKey) );
		 }
		else if (compareToObject instanceof UserGroup)
		 {
			UserGroup compareToUG = (UserGroup)compareToObject;
			return ( groupName != null && groupCodeKey != null && compareToUG.getGroupName() != null && compareToUG.getGroupCodeKey() != null
					 && groupName.equals(compareToUG.getGroupName()) && groupCodeKey.equals(compareToUG.getGroupCodeKey()) );
		 }

		// Any other type falls back to identity comparison.
		return super.equals(compareToObject);
	 }

	public String toString() {
		return "[" + groupName + ":" + groupCodeKey + "]";
	}

}
