package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.profile.CollectionProfileKey;

/**
 * Sorting is by group name only, so two keys from different collections with the same name compare
 * as equal.
 */
public class CollectionUserGroupKey extends UserGroupKey implements Comparable
{
    protected static final int TEMPORARY_GROUP_ID	= -1;	//This group is only a place holder.
    public static final int COMMIT_SUCCESS			= 0;
	public static final int ERROR_NAME_IN_USE		= 1;
	public static final int ERROR_MISSING_DATA		= 2;
	public static final int ERROR_COMMIT_ERROR	 	= 3;
	public static final int ERROR_EXCEPTION			= 4;
	public static final int ERROR_PROTOCOL			= 5;	
	
	public static final int DEFAULT_CONNECTION_POOL_ID	= 1;	//default collection pool id
	public static final int DEFAULT_CONNECTION_RESERVE	= 0;	
	public static final String DEFAULT_IP_ADDRESS_RANGES			= "0.0.0.0 - 255.255.255.255";
	public static final String DEFAULT_BROWSER_IP_ADDRESS_RANGES	= "0.0.0.0 - 255.255.255.255";
	
	protected Integer uniqueCollectionID	= null;	//The collection id this group belongs to
	/**
	 * Starts as TEMPORARY_GROUP_ID until a real id is given by the four-argument constructor or
	 * setGroupID.
	 */
	protected int groupID 					= TEMPORARY_GROUP_ID;
	protected CollectionProfileKey profile 	= null;	//the profile to use

	//Constructors
	
	/**
	 * Creates a temporary collection user group used for referencing a collection user group in a collection
	 *
	 * @param uniqueCollectionID		The collection this group belongs to
	 * @param name			The name of the group
	 * @param code			The code key of the group
	 */
	public CollectionUserGroupKey(Integer uniqueCollectionID, String name, String code)
	{
		super(name, code);
		this.uniqueCollectionID = uniqueCollectionID;
	}

	/**
	 * Creates a new collection user group with the given id
	 *
	 * @param uniqueCollectionID		The collection this group belongs to
	 * @param name			The name of the group
	 * @param code			The code key of the group
	 * @param id			The id of the group
	 */
	public CollectionUserGroupKey(Integer uniqueCollectionID, String name, String code, int id)
	{
		super (name, code);
		groupID = id;
		this.uniqueCollectionID = uniqueCollectionID;
	}

	//Public Methods

    public int getGroupID() {    return groupID;    }

    public void setGroupID(int id)    { groupID = id;    }

    public boolean isTemporary()    {    return groupID == TEMPORARY_GROUP_ID;    }

	/**
	 * A key can be saved only when name and code are both non-empty and a profile and collection
	 * id are set; the group id is not checked.
	 */
	public boolean isSaveable()	
	{ 
		return (groupName != null && !groupName.equals("")) &&
			(groupCodeKey != null && !groupCodeKey.equals("")) && 
			profile != null &&
			uniqueCollectionID != null;
	}

	public CollectionProfileKey getProfile()		{ return profile;	}
	
	public void setProfile(CollectionProfileKey profile)	{ this.profile = profile; }

    /**
     * Throws ClassCastException for other types and NullPointerException if either group name is
     * null.
     */
    public int compareTo(Object o)    {    return groupName.compareTo(((CollectionUserGroupKey)o).groupName);    }

	public Integer getUniqueCollectionID() { return uniqueCollectionID; } 
}
