package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.profile.CollectionProfileKey;

/**
 * The group ID is -1 until it is set; isTemporary depends on that value.
 */
public class CollectionUserGroupKey extends UserGroupKey implements Comparable
{
	//protected
	protected static final int TEMPORARY_GROUP_ID = -1;

	//public
	public static final int COMMIT_SUCCESS = 0;
	public static final int ERROR_NAME_IN_USE = 1;
	public static final int ERROR_MISSING_DATA = 2;
	public static final int ERROR_COMMIT_ERROR = 3;
	public static final int ERROR_EXCEPTION = 4;
	public static final int ERROR_PROTOCOL = 5;
	
	public static final int DEFAULT_CONNECTION_POOL_ID = 1;
	public static final int DEFAULT_CONNECTION_RESERVE = 0;

	public static final String DEFAULT_IP_ADDRESS_RANGES = "0.0.0.0 - 255.255.255.255";
	public static final String DEFAULT_BROWSER_IP_ADDRESS_RANGES = "0.0.0.0 - 255.255.255.255";


	//Variables
	protected Integer uniqueCollectionID = null;
	/**
	 * New groups start as temporary until setGroupID gives them another ID.
	 */
	protected int groupID = TEMPORARY_GROUP_ID;
	protected CollectionProfileKey profile = null;


	public CollectionUserGroupKey(
		Integer aUniqueCollectionID,
		String aGroupName,
		String aGroupCodeKey)
	{
		super(aGroupName, aGroupCodeKey);

		uniqueCollectionID = aUniqueCollectionID;
	}


	public CollectionUserGroupKey(
		Integer aUniqueCollectionID,
		String aGroupName,
		String aGroupCodeKey,
		int aGroupID)
	{
		super(aGroupName, aGroupCodeKey);
		
		groupID = aGroupID;
		uniqueCollectionID = aUniqueCollectionID;
	}
	

	/**
	 * Gets the group ID for this user group.
	 * 
	 * @return  Group identification number.
	 */
	public int getGroupID()
	{
		return groupID;
	}


	/**
	 * Sets the ID for this <code>CollectionUserGroupKey</code> object.
	 * 
	 * @param id The <code>id</code> to set.
	 */
	public void setGroupID(int id)
	{
		groupID = id;
	}
	
	
	/**
	 * Indicates if this is a new (i.e., temporary), not yet saved 
	 * <code>CollectionUserGroupKey</code> object.
	 * 
	 * @return	True if this is a newly created <code>CollectionUserGroupKey</code> object, otherwise false.
	 */
	public boolean isTemporary()
	{
		// Only exactly -1 counts as temporary; other negative IDs do not.
		return groupID == TEMPORARY_GROUP_ID;
	}
	
	
	/**
	 * Indicates whether this <code>CollectionUserGroupKey</code> object has all the data elements 
	 * necessary to save it to the database.
	 * 
	 * @return  True if all data elements are non- <code>null</code> and the names are non-empty,
	 * otherwise false.
	 */
	public boolean isSaveable()
	{
		// groupName and groupCodeKey are compared to "" without trimming, so a name made only of
		// spaces still counts as saveable.
		return groupName != null && !groupName.equals("") &&
			groupCodeKey != null && !groupCodeKey.equals("") &&
			profile != null && uniqueCollectionID != null;
		
	}


	/**
	 * Gets the profile key for this user group.
	 * 
	 * @return  The <code>CollectionProfileKey</code> of this user group.
	 */
	public CollectionProfileKey getProfile()
	{
		return profile;
	}

	
	/**
	 * Sets the profile key for this <code>CollectionUserGroupKey</code> object.
	 * 
	 * @param profileKey The <code>CollectionProfileKey</code> for this object.
	 */
	public void setProfile(CollectionProfileKey profileKey)
	{
		profile = profileKey;
	}
	

	/**
	 * Compares two <code>CollectionUserGroupKey</code> objects based on their names.
	 * 
	 * @param aUserGroupCriteria  The object to compare with this one.
	 * @return  A negative integer, zero or a positive integer as the <code>groupName</code>
	 * of this object is less than, equal to or greater than that of the argument
	 * <code>aUserGroupCriteria</code>.
	 */
	public int compareTo(Object aUserGroupCriteria)
	{
		// Ordering uses groupName only, and a null name throws NullPointerException.
		return groupName.compareTo(((CollectionUserGroupKey)aUserGroupCriteria).groupName);
	}
	
	
	/**
	 * Returns the unique Collection ID.
	 * 
	 * @return	Unique Collection ID.
	 */
	public Integer getUniqueCollectionID()
	{
		return uniqueCollectionID;
	}
}
