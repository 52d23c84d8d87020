package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;

//====================================================================
// CLASS: GroupAttributes
//=============================================================================

public class GroupAttributes implements CollectionKey
{

   /**
    * CONSTANT: LOCAL_DISK_GROUP
	* USAGE: The GroupAttributes groupType for a group
	*  that resides on the user's local disk.
    */
   public final static int  LOCAL_DISK_GROUP         = 0;

    /**
    * CONSTANT: USER_SERVER_GROUP
	* USAGE: The GroupAttributes groupType for a group
	*  that resides on the user's server.
    */
	public final static int  USER_SERVER_GROUP        = 1;

    /**
    * CONSTANT: COLLECTION_SERVER_GROUP
	* USAGE: The GroupAttributes groupType for a group
	*  that resides on the collection server.
    */
	public final static int  COLLECTION_SERVER_GROUP  = 2;

	   /**
    * CONSTANT: USER_SERVER_GROUP_FOLDER
	* USAGE: The GroupAttributes groupType for a group folder
	*  on the user's server.
    */
	public final static int  USER_SERVER_GROUP_FOLDER        = 3;


    //--   GroupAttributes data    ---------------------------------------------------------------

	protected int      groupType           = COLLECTION_SERVER_GROUP;
	protected String   groupName;
    protected boolean  readOnly            = true;
    protected boolean  absoluteOrdering	   = false;
	protected String   institutionID 	   = "";
	protected String   collectionID	       = "";
	protected String   vcID 		       = null;
	protected String   vcGroupVCID         = "NA";
	protected String   collectionName;

    protected String   userGroupName;
    protected String   userGroupCodeKey;
    protected int      folderID;
	protected String   filePath;
	protected String   fileName;


   public GroupAttributes()
   {
	   }

    /**
    * CONSTRUCTOR: GroupAttributes
	* ARGUMENTS:
	*  grType  - int:   The type of group (LOCAL, USER or COLL).
	*  grName  - String: The name of the group.
	* USAGE:CONSTRUCTOR for the GroupAttributes instances
    */
	public GroupAttributes(int grType, String grName)
	{
		// A null key keeps the default IDs: empty institution and collection, with the VC ID
		// reported as "NA".
		this(grType, grName, null);

	}
	public GroupAttributes(int grType, String  grName, CollectionKey colKey)
	{
	    groupType    = grType;
	    groupName    = grName;
		// A null key is ignored, so the default IDs stay as they are.
		setCollectionKey(colKey);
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

	/**
     * METHOD: isReadOnly
     * RETURN: boolean, true if this group is read only
     **/
	public boolean isReadOnly()
	{
		return readOnly;
	}

	public boolean isAbsoluteOrdering()
	{
		return absoluteOrdering;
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

	public int getFolderID()
	{
		return folderID;
	}

	public void setCollectionName(String name)
	{
		collectionName = name;
	}

	public void setGroupType(int type)
	{
		groupType = type;
	}

	public void setGroupName(String name)
	{
		groupName = name;
	}

	public void setReadOnly(boolean read)
	{
		readOnly  = read;
	}

	public void setAbsoluteOrdering(boolean abs)
	{
		absoluteOrdering = abs;
	}
	public void setFolderID( int id )
	{
		folderID = id;
	}

	public void setUserGroupName( String name )
	{
		userGroupName = name;
	}

	public void setUserGroupCodeKey( String code )
	{
		userGroupCodeKey = code;
	}

    public void setFileName( String name )
	{
		fileName = name;
	}

	public void setFilePath(String path){
		filePath = path;
	}

	public void setCollectionKey(CollectionKey key)
	{
		if (key != null)
		{
			this.institutionID = key.getInstitutionID();
			this.collectionID = key.getCollectionID();
			// The VC ID is copied as given, even if null; getVCID later turns a null into "NA".
			this.vcID = key.getVCID();
		}
	}


	public String getInstitutionID()
	{
	   return institutionID;
	}

	public String getCollectionID()
	{
	   return collectionID;
	}


	 public String getVCID()
	 {
	   // Lazily replaces null with "NA", so callers never see null from this method.
	   if (vcID == null)
		   vcID = "NA";
	   return vcID;
	 }

	 public String getVCGroupVCID()
	 {
	   if (vcGroupVCID == null)
		   vcGroupVCID = "NA";
	   return vcGroupVCID;
	 }

	 public void setVCGroupVCID(String vcID)
	{
		// Stores null as "NA", so the group VC ID is never null.
		if (vcID == null)
			 vcID = "NA";
		vcGroupVCID = vcID;
	}

	public String toKeyString()
	{
		// The key string is built from the institution, collection and VC IDs through the shared
		// CollectionKeyWrapper code.
		return CollectionKeyWrapper.toKeyString(this);
	}

}
