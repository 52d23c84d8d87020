package com.talrabex.insight.server.profile;

import java.io.Serializable;

/**
 * Its natural order uses displayName only, so two keys with different IDs but the same name
 * compare as equal.
 */
public class CollectionProfileKey  implements Serializable, Comparable
{
	static final long serialVersionUID = 7936951379302406449L;

	protected int profileID;
	protected int collectionID;
	protected String displayName;
	

	public CollectionProfileKey(int aProfileID, int aCollectionID, String aDisplayName)
	{
		profileID = aProfileID;
		collectionID = aCollectionID;
		displayName = aDisplayName;
	}


	public int getProfileID()
	{
		return profileID;
	}


	public int getCollectionID()
	{
		return collectionID;
	}


	public String getDisplayName()
	{
		return displayName;
	}


	/**
	 * Compares two <code>CollectionProfileKey</code> objects based on their display names.
	 * 
	 * @param aCollectionProfileKey  The object to compare with this one.
	 * @return  A negative integer, zero or a positive integer as the <code>displayName</code>
	 * of this object is less than, equal to or greater than that of the argument
	 * <code>aCollectionProfileKey</code>.
	 */
	public int compareTo(Object aCollectionProfileKey)
	{
		// A null displayName on either side throws NullPointerException.
		return displayName.compareTo(((CollectionProfileKey)aCollectionProfileKey).displayName);
	}
}
