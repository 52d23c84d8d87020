package com.talrabex.insight.browser.core;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.usergroup.IGFLocator;

/**
 * Display, collection and location attributes of a group.
 */
public class BrowserInsightGroupAttributes
	implements CollectionKey
{
	// Group Types.

	public static final int LOCAL_DISK_GROUP = 0;
	/**
	 * These values are stored in groupType; new types need values distinct from these four.
	 */
	public static final int USER_SERVER_GROUP = 1;
	public static final int PERMANENT_GROUP = 2;
	public static final int COLLECTION_GROUP = 3;

	// Group Display Attributes.

	protected int groupType = PERMANENT_GROUP;
	protected String groupName;

	// Group GEM Collection Attributes.

	protected boolean readOnly = true;
	protected String institutionID = "";
	protected String collectionID = "";
	/**
	 * Null until set; getVCID turns it into "NA" on first read.
	 */
	protected String vcID = null;

	// Group User Group Attributes.

	protected String collectionName;
	protected String userGroupName;
	protected String userGroupCodeKey;

	// Local Disk Group Attributes.

	protected String filePath;
	protected String fileName;
	
	// IGF Group Attributes.
	
	protected IGFLocator treeLocator;

	public BrowserInsightGroupAttributes()
	{
	}

	public BrowserInsightGroupAttributes(int groupType, String groupName)
	{
		this(groupType, groupName, null);
	}

	/**
	 * Passing a null key leaves the institution and collection IDs as empty strings.
	 */
	public BrowserInsightGroupAttributes(int groupType, String groupName,
			CollectionKey key)
	{
		this.groupType = groupType;
		this.groupName = groupName;
		setCollectionKey(key);
	}

	public String getCollectionName()
        {
                return collectionName;
        }

	public int getGroupType()
	{
		return groupType;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public String getUserGroupName()
	{
		return userGroupName;
	}

	public String getUserGroupCodeKey()
	{
		return userGroupCodeKey;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setCollectionName(String collectionName)
        {
                this.collectionName = collectionName;
        }

	public void setGroupType(int v)
	{
		groupType = v;
	}

	public void setGroupName(String v)
	{
		groupName = v;
	}

	public void setReadOnly(boolean v)
	{
		readOnly = v;
	}

	public void setUserGroupName(String v)
	{
		userGroupName = v;
	}

	public void setUserGroupCodeKey(String v)
	{
		userGroupCodeKey = v;
	}

	public void setFileName(String v)
	{
		fileName = v;
	}

	public void setFilePath(String v)
	{
		filePath = v;
	}

	/**
	 * Set the values from a CollectionKey. A null key is ignored.
	 */
	public void setCollectionKey(CollectionKey key)
	{
		// A null key is ignored and keeps the previous IDs rather than clearing them.
		if (key != null)
		{
			institutionID = key.getInstitutionID();
			collectionID = key.getCollectionID();
			vcID = key.getVCID();
		}
	}

	/**
	 * Get the institution ID associated with this group.
	 */
	public String getInstitutionID()
	{
		return institutionID;
	}

	/**
	 * Get the collection ID associated with this group.
	 */
	public String getCollectionID()
	{
		return collectionID;
	}

	/**
	 * Get the VCID associated with this group, defaulting to "NA".
	 */
	public String getVCID()
	{
		// Replaces null with "NA" permanently, so the field is null only before the first read.
		if (vcID == null)
		{
			vcID = "NA";
		}
		return vcID;
	}

	/**
	 * Converts this CollectionKey into its key String.
	 */
	public String toKeyString()
	{
		// The key string comes from the collection key values, so it changes if setCollectionKey
		// is called again.
		return CollectionKeyWrapper.toKeyString(this);
	}
	
	public IGFLocator getTreeLocator()
	{
		return treeLocator;
	}
	
	public void setTreeLocator(IGFLocator treeLocator)
	{
		this.treeLocator = treeLocator;
	}

}
