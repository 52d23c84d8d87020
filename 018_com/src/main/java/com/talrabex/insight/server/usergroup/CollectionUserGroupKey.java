package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.profile.CollectionProfileKey;

/**
* CollectionUserGroupKey is a UserGroupKey that also identifies the collection,
* group ID and profile a user group belongs to.
*/
public class CollectionUserGroupKey
	extends UserGroupKey
	implements Comparable
{
	//constants
	public static final int COMMIT_SUCCESS 	  = 0;
	/**
	 * Result codes for a group commit; the values are fixed because callers compare against them.
	 */
	public static final int ERROR_NAME_IN_USE = 1;
	public static final int ERROR_MISSING_DATA = 2;
	public static final int ERROR_COMMIT_ERROR = 3;
	public static final int ERROR_EXCEPTION = 4;
    public static final int ERROR_PROTOCOL = 5;

	public static final int DEFAULT_CONNECTION_POOL_ID = 1;
	public static final int DEFAULT_CONNECTION_RESERVE = 0;
	public static final String DEFAULT_IP_ADDRESS_RANGES = "0.0.0.0 - 255.255.255.255";
	public static final String DEFAULT_BROWSER_IP_ADDRESS_RANGES = "0.0.0.0 - 255.255.255.255";
    /**
     * Marks a key whose group has not been given a real ID yet; isTemporary tests for exactly this
     * value.
     */
    protected static final int TEMPORARY_GROUP_ID = -1;
	//end constants



	/** A Globally unique ID for this collection state */
	protected Integer uniqueCollectionID = null;


	/** the user group ID*/
	protected int groupID = TEMPORARY_GROUP_ID;



	/**
	 * the profile this group is related to, may be reused between groups.
	 */
	protected CollectionProfileKey profile = null;




	/**
	 *  @param uniqueCollectionID - A globally unique collection ID.
	 *  @param name - the group name
     *  @param codeKey - the group code key.
	 */
	public CollectionUserGroupKey (Integer uniqueCollectionID,
								   String name,
								   String codeKey)
	{
		// Name and code key live in UserGroupKey; only the collection ID is kept here, and groupID
		// stays temporary.
		super(name, codeKey);

		this.uniqueCollectionID = uniqueCollectionID;
	}


	/**
	 *  @param uniqueCollectionID - A globally unique collection ID.
	 *  @param name - the group name
     *  @param codeKey - the group code key.
	 *  @param id - the unique group ID
	 */
	public CollectionUserGroupKey (Integer uniqueCollectionID,
								   String name,
								   String codeKey,
								   int id)
	{
		super(name, codeKey);

		this.groupID = id;
		this.uniqueCollectionID = uniqueCollectionID;
	}

	/**
	 * Get the UserGroup's group ID
	 */
	public int getGroupID ()
	{
		return groupID;
	}

	/**
	 * Set the UserGroup's Group ID
	 */
	public void setGroupID (int id)
	{
		groupID = id;
	}


    /**
     * Determines whether this key has a valid id.
     * @return whether this key has a valid id
     */
	public boolean isTemporary ()
	{
		return (groupID == TEMPORARY_GROUP_ID);
	}

	/**
	 * True only when name and code key are non-null and non-empty and both profile and collection
	 * ID are set; groupID is not checked, so a temporary key can be saveable.
	 */
	public boolean isSaveable()
	{
		boolean toReturn = false;

		if ( (groupName != null) &&
			 (!groupName.equals("")) &&
			 (groupCodeKey != null) &&
			 (!groupCodeKey.equals("")) &&
			  (profile != null) &&
			  (uniqueCollectionID != null))
		{
			toReturn = true;
		}

		return toReturn;
	}


	/**
	 * The profile this collection relates to.
	 */
	public CollectionProfileKey getProfile ()
	{
		return profile;
	}

	/**
	 * Set the profile this collection relates to.
	 */
	public void setProfile (CollectionProfileKey profile)
	{
		this.profile = profile;
	}


	/**
	 * Orders by group name alone, so keys from different collections with the same name compare as
	 * 0. Throws ClassCastException for a non-CollectionUserGroupKey, and NullPointerException if
	 * either name is null.
	 */
	public int compareTo (Object o)
	{
		return groupName.compareTo(((CollectionUserGroupKey)o).groupName);
	}

	public Integer getUniqueCollectionID ()
	{
		return uniqueCollectionID;
	}
}
