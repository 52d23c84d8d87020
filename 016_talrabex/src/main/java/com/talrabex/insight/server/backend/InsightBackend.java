package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ObjectDimension;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.List;
import java.util.Vector;

/**
 * Contract that each backend implementation fulfils; the return codes are negative, so they cannot
 * be confused with non-negative counts or IDs.
 */
public interface InsightBackend 
{
	//================================================================================================================
	//================================================= Public Constants =============================================
	//================================================================================================================

	/**Return codes.  Query succeeded */
	public static final int ERROR_SUCCESS = -1;
	
	/**Return codes.  Connection is not open */
	public static final int ERROR_NOTOPEN = -2;
	
	/**Return codes.  Exception error */
	public static final int EXCEPTION_ERROR = -3;
	
	/**Return codes.  No datarecords match criteria */
	public static final int ERROR_NOMATCH = -4;
	
	/**Return codes.  Query failed */
	public static final int ERROR_QUERY_FAILED = -5;
	
	/**Return codes.  Group is currently open */
	public static final int ERROR_GROUPOPEN = -6;

	
	/**Group types */
	public static final int COLLECTION = 1;
	

	/**
	 * Group type codes; COLLECTION is 1, so 0 is not a valid type.
	 */
	public static final int PERMANENT_GROUP = 2;
	

	public static final int TEMPORARY_GROUP = 3;

	
	/**Group states */
	public static final int GROUP_OPEN = 1;
	
	/**
	 * GROUP_CLOSED is 0 and GROUP_OPEN is 1.
	 */
	public static final int GROUP_CLOSED = 0;

	
	/**Image sizes supported */
	public static final int RESOLUTION_0 = 0;

    /** Same as RESOLUTION_0 */
    public static final int RESOLUTION_THUMBNAIL = RESOLUTION_0;

	
	/**
	 * Resolution levels are consecutive from 0, the thumbnail, to 8, which is why RESOLUTIONS is
	 * 9; new levels must keep RESOLUTIONS in step.
	 */
	public static final int RESOLUTION_1 = 1;
	
	public static final int RESOLUTION_2 = 2;
	
	public static final int RESOLUTION_3 = 3;
	
	public static final int RESOLUTION_4 = 4;
	
	public static final int RESOLUTION_5 = 5;
	
	public static final int RESOLUTION_6 = 6;
	
	public static final int RESOLUTION_7 = 7;
	
	public static final int RESOLUTION_8 = 8;

	
	/**Number of sizes */
	public static final int RESOLUTIONS = 9;
	

	/**Max length of an LPS */
	public static final int MAX_LPS_LENGTH = 255;


	/**
	 * Identifies the backend implementation by name.
	 */
	public String getImplementationName();

	public String getVersionId();

	/**
	 *	Used by clients to set the datasource connect string.
	 *
	 *@param str the connect string  
	 */
	public void setConnectString(String str);
	
	/**
	 *	Query to see if the connection object is open.
	 *
	 *@return boolean
	 */
	public boolean isOpen(); 
	
	/**
	 *	Returns the current effective/group id
	 *
	 *@return int
	 */
	public int getGroupID();
	
	/**
	 *	Returns the original user/base id
	 *
	 *@return int
	 */
	public int getBaseGroupID();

    /** 
     * Returns true if this backend is a Read Only backend
     * 
     * @return boolean
     */
    public boolean isReadOnly();

	/*
	 * Important note about getting user and group privilages
	 * Since insight implementations can handle user accounts internally
	 * or rely on the application server to map users to users and groups
	 * It is important to understand whether the calls to get user privileges will
	 * be using the internal insight user id and groups, or a user name - group name pair
	 * This is verbosed through naming contiontion.
	 */
	
	/**
	 * Returns the privileges for a given object type i.e. USERS, GROUPS or COLLECTIONS.<br>
	 * For resource objectType, a -1 objectID will return privileges for all resources in a collection.
	 * 
	 * @param int objectType 
	 * @param int objectID 
	 * @return int[]
	 */
	public int[] getPrivs(int objectType, int objectID);
	
	/**
	 * Returns a list of groups that have the 'username' set as a member.<br>
	 * 'userID' is an optional parameter and, if supplied, is compared against
	 * the internal ID of the user/group pairs.
	 * 
	 * 
	 * @param Integer userID 
	 * @param String userName 
	 * @return List
	 */
	public List getGroupList(Integer userID, String userName);
	
	/**
	 * Returns a list of collections as an array of MapEntry objects.<br>  
	 * getKey() consists of collection name and a getValue() consists of 
	 * a collection description generated during index process if available
	 * 
     * @see getVirtualCollectionList() for a collection list based on collection privs
	 * @return List
	 */
    public List getCollectionList();

    /**
     * Similar to getCollectionList, but this version of the method will
     * return the user's collections privileges
     *
     * @param usrID The user id to grab privleges for.  Use null for theserver user
     * @return List
     */
    public List getVirtualCollectionList(Integer usrID);
    
	/**
	 * Returns the unique list of elements of objects fieldName as a CriterionValue object
	 * 
	 * @param String fieldName 
	 * @param int resultPerSet 
	 * @return CriterionValue[]
	 */
	public CriterionValue[] getUniqueList(String fieldName, int resultPerSet);

	/**
	 * Unified unique list call which allows optional paging and sorting
	 * 
	 * @param fieldName 
	 * @param resultPerPage 
	 * @param pageNum 
	 * @param sortBy either "VALUE" or "COUNT"
	 * @param sortOrder 1 asc or 0 desc
	 * @param criteria (FieldCriterion)
	 * @return CriterionValue[]
	 */
	public CriterionValue[] getUniqueList(String fieldName, int resultPerPage, int pageNum, String sortBy, int sortOrder, Vector criteria);
	

	/**
	 * Unique list call which optionally returns distinct values only
	 * 
	 * @param fieldName 
	 * @param resultsPerPage 
	 * @param start 
	 * @param sortBy 
	 * @param sortOrder 
	 * @param distinct 
	 * @param criteria 
	 * @return CriterionValue[]
	 */
	public CriterionValue[] getUniqueList(String fieldName, int resultsPerPage, int start,
											String sortBy, int sortOrder, boolean distinct, Vector criteria);

	/**
	 * Returns the artist information based on the artist name
	 * 
	 * @param String artistName 
	 * @return String
	 */
	public String getArtistInformation(String artistName);

	/**
	 *	Returns a vector of vocabulary matches for the vocabName given and a search term.
   	 *
	 * @param vocabName the name of the term list to search given  
	 * @param term the pattern to match for the list (wild card expected)
	 * @return Vector contents are MapEntries where getKey() is term, and getValue() vocabulary terms
	 */	
	public Vector getVocabulary(String vocabName, String term);
	
	/**
	 *	Adds vocabulary terms and associated terms used for resolving matches to database.  
     *
	 * @param vocabName the name of the term list to search for  
	 * @param term vocabulary term used for searching
 	 * @param keywords keywords to associate with term for the searching
	 */
	public void addVocabulary(String vocabName, String term, String keywords);
	
	/**
	 *	Removes vocabulary terms and associated terms used for resolving matches  from database.  Other implementations may
   	 *  choose to mark them as inactive instead.  The criterion used to identify what to remove are only
	 *  by the term itself.  
   	 *
	 * @param vocabName name of the vocabulary list to associate the term with  
	 * @param vocab term to remove
	 * @param ignored not used in this term
	 */
	public void removeVocabulary(String vocabName, String vocab, String ignored);
	
	/**
	 *	Returns Array of Insight Field definition objects
	 *
	 *@return Field[]
	 */
	public Field[] getFieldList();
	
	/**
	 *	Returns Array of Insight searchable Field objects includes customer defined fields only 
	 *
	 *@return Field[]
	 */
	public Field[] getSearchableFieldList(Integer userID);
	
	/**
	 *	Creates a new group.  groupID identifies the temporary group created
	 *
	 *@param userID optional id  
	 *@param groupName the new to create  
	 *@return int
	 */
	public int newGroup(Integer userID, String groupName);
	
	/**
	 *	Returns a TrinityCollectionInfo object representing information about the
	 *	collection selected.
	 *
	 *@param info where to return the information   
	 *@return void
	 */
	void getConfigurationInfo(TrinityCollectionInfo info);
	
	/**
	 *	Returns the collection descriptions available to a username and group
	 *
	 *@param info specific information about the collection   
	 *
     *@return Vector
	 */
	public Vector getDescriptionData(TrinityCollectionInfo info);

	/**
	 *	Returns the collection descriptions available to a username and group
	 *
	 *@param userName the user requesting the descriptions   
	 *@param group deprecated.  Group used to return the collections to search
	 *@param userPassword deprecated no longer needed
     *@return Vector
	 */
	public Vector getDescriptionData(String userName, String group, String userPassword);

	/**
	 *	Adds a new image to the curently selected group.  Create an object if
	 * 	needed.
	 *
	 *@param matchId an identifier for this add request  
	 *@param imageFile image to add 
	 * @return boolean
	 */		
	public boolean addImage(int matchId, long imageFile);

	/**
	 *	Adds a new image to the curently selected group.  Create an object if
	 * 	needed.
	 *
	 *@param collectionID where to save the image  
	 *@param matchID an identifier for this add request  
	 *@param supersede boolean if true new image replaces existing image, false existing image if keep
	 *@param thumbonly boolean if true only insert thumb nails, supercede and imported ignored
	 *@param filetypetosave int the file type to repice if supercede is true
	 *@return boolean
	 */		
	public boolean addImage(int collectionID, long matchID, boolean supersede, boolean thumbonly,  int filetypetosave);
	
	/**
	 * Removes Image from Collections. This version of the method assumes that the derivative files
	 * will be removed as well.
	  * 
	 * @param long matchID 
	 * @return int
	 */
	public int removeImage(long matchID);
	
	/**
	 * Removes Image from Collections.
	 * 
	 * @param int fileTypeToRemove.  Defines which derivative files will be removed.  Pass a value of 10
	 * to remove all derivative files including matchFiles
	 * @param long matchID
	 * @return int
	 */
	public int removeImage(int fileTypeToRemove, long matchID);
	

	/**
	 *Returns Group information as a GroupInformation object.
	 *Group information is populated based on group type.
	 *
	 *@param userID user to whom groups are available   
	 *@param userName group used to return group information
	 *@param encryptedFilter group encrypted arbitrary sort value  
	 *@param groupType groups are not counted   
	 *@param options one of the following:
	 *      1 - return a vector of GroupInformation objects(default)
	 *      2 - return a vector of String objects with just the group name
	 *@return GroupInformation
	 */
  	public GroupInformation getGroupInformation(Integer userID, String userName, String encryptedFilter, int groupType, int options);
	
	/**
	 *	Returns the group id a group
	 *
	 *@param userID 
	 *@param userName 
	 *@param groupName  
	 *@return int
	 */
	public int getGroupID(Integer userID, String userName, String groupName);
	
	/**
	 *	Returns the type associated with a group id  
	 *
	 *@param groupID group  
	 *@return int the group type
	 */
	public int getType(int groupID);
	
	/**
	 *	Returns a vector of matchIDs for the resultset indicated by from and howMany, using
	 *	the current sort order.
	 *
	 *@param from where to start  
	 *@param howMany how many should be returned  
	 *@param groupType 
	 *@param collectionKey 
	 *@return Vector
	 */
	public Vector getImagesInGroup(int from, int howMany, int groupType, CollectionKey collectionKey);
	
	/**
	 *	For a given matchID returns a vector of image filenames of the image path
	 *
	 *@param matchId the image to fetch
	 *@param resolution image indicator
	 *@param resourceCode 
	 *@param searchHiddenResources 
	 *@return Vector
	 */
	public Vector getImageFiles(long matchId, int resolution, int resourceCode, boolean searchHiddenResources);

	/**
	 *	For a given matchID returns an image file.  This version allows for multiple versions of the same
	 *	file.
	 *
	 *@param matchId the image to fetch
	 *@param resolution image indicator
	 *@param resourceCode 
	 *@param index indicates which occurance
	 *@return ImageFile
	 */
	public ImageFile getImageFile(long matchId, int resolution, int resourceCode, int index);


	/**
	 *	Opens an existing group.  The data contained in the vector is added to the query
	 *	manager to fetch the data.
	 *  Multiple clients can open the same group (temporary groups are create
	 *  for each user in any case).
	 *
	 *@param userId user id of the group to create    
	 *@param userName name of the group to find
	 *@param groupName name of the group to open
	 *@param crits Vector of criterions used to select images for
	 * 			the group
	 *@return int
	 */
	public int openClientSideGroup(Integer userId, String userName, String groupName, Vector crits);
	
	/**
	 *	Opens an existing group.  
	 *  Multiple clients can open the same group, however only one group
	 *  operation at a time.  A user will not be able to reopen the group 
	 *  until they close it.
	 * 	Rembemer to close the group, before openeing another one.
	 *
	 *@param userId user id 
	 *@param userName user name of the group to create    
	 *@param groupName name of the group to find
	 *@param updateable unused
	 *@return int
	 */
	public int openGroup(Integer userId, String userName, String groupName, boolean updateable);

    /**
	 *	Opens an existing group.  
	 *  Multiple clients can open the same group, however only one group
	 *  operation at a time.  A user will not be able to reopen the group 
	 *  until they close it.
	 * 	Rembemer to close the group, before openeing another one.
	 *
	 *@param userId user id 
	 *@param userName user name of the group to create    
	 *@param groupName name of the group to find
	 *@return int
	 */
	public int openGroup(Integer userId, String userName, String groupName);
	
	/**
	 *	Saves a new group.  
	 *
	 *@param userId saves the group for this user  
	 *@param userName save the group for this user name 
	 *@param newGroupName
	 *@param imgages
	 *@return int
	 */
	public int saveAs(Integer userId, String userName, String newGroupName, List imgages);

    	/** 
     * Saves a new group.
     * 
     * @param userId saves the group for this user
     * @param int groupType saves the group as this type
     * @param userName save the group for this user name
     * @param newGroupName
     * @param images
     * 
     * @return int
     */
	public int saveAs(Integer userId, int groupType, String userName, String newGroupName, List images);
	
	/**
	 *	Deletes a group.  
	 *
	 *@param groupId the group to delete 
	 *@return int
	 */
	public int deleteGroup(int groupId);
	
	/**
	 *	Closes active group.  
	 *
	 *@return int
	 */
	public int closeGroup();
	
	/**
	 *	Closes a group.  
	 *
	 *@param groupId the group to close 
	 *@return int
	 */
	public int closeGroup(int groupId);
	
	/**
	 *	Advances the query to the first matching record.  Once on this record,
	 *	other "get" methods return its values.
	 *
	 *@return int
	 */
	public int firstItem();

	/**
	 *	Advances the query to the next matching record.  Once on this record,
	 *	other "get" methods return its values.
	 *
	 * @return int
	 */
	public int nextItem();

	/**
	 *	Moves the position a given offset within the result set.
	 *
	 *@param offset 
	 *@return int
	 */
	public int moveTo(int offset);

	/**
	 *	Returns true if the cursor is past the last required position is the query.
	 *
	 * @return boolean
	 */
	public boolean endOfList();

	/**
	 *	Returns the matchID of the current position.
	 *
	 *@return long the matchID
	 */
	public long getImageID();

	/**
	 *	Returns the image's thumbnail as a base 64 encoded string
	 *
	 *@return String
	 */
	public String getThumbnail();

	/**
	 *	Returns the width of the thumbnail of the current position 
	 *
	 *@return int
	 */
	public int getImageWidth();
	
	/**
	 *	Returns the height of the thumbnail of the current position 
	 *
	 *@return int
	 */
	public int getImageHeight();
	
    /**
     * Adds an object with the given field values.
     * 
     * @param fieldLabels the fields to set
     * @param fields the values entered by the user
     * @param structureID 
     * @param displayName 
     * @return boolean
     */
    public boolean addObject(Field[] fieldLabels, String[] fields, String structureID, String displayName );

	
	/**
	 * Edits an object, assigning the given values to the given fields.
	 * 
	 * @param matchID 
	 * @param fields the fields to set
	 * @param fieldValues the values to assign
	 * @return boolean
	 */
	public boolean editObject(long matchID, Field[] fields, String[] fieldValues);
	
	/**
	 *	Returns the text represented
	 *
	 *@param matchID the object to fetch
	 */
	public String getText(int matchID);

	/**
	 *	Returns the objectID of the current position.
	 *
	 * @return long the objectID
	 */
	public long getObjectID();

	/**
	 *	Returns an array of object data values for the objectID given.
	 *
	 *@param objectID the object to fetch
	 *@return Object[]
	 */
    public Object[] getObjectData(long objectID);
	
	/**
	 * Returns the dimensions of the matchfile for a given objectid
	 * A value of -1 for width and height indicates an error
	 *
	 * @param userId used only when getting specific resolutions
	 */
	public ObjectDimension getObjectDimension(Integer userId, long objectID);
	
	/**
	 *	Returns the information about a specific object.  The information
	 *	includes all populated fields (null fields are not returned), and is 
	 * 	returned as an array of field-value pairs.
	 *
     *@param objectID object to fetch
	 * @return FieldValue[] 
	 */	
	public FieldValue[] getFullInformation(long objectID);

	
	/**
	 * Fetches the image as a base64 encoded string and returns a
	 * corresponding URL.<br>
	 * if width and height are -1 return the defaults
	 * 
	 * @param objectId an object identifier  
	 * @param resolution same as for getURL
	 * @param requestedWidth desired width of image
	 * @param requestedHeight desired height of image
	 * @return String
	 */
	public String getImage(long objectId, int resolution, int requestedWidth, int requestedHeight);

	
	/**
	 *	Returns the image as a base64 encoded string, a corresponding URL
	 * 	and optionally the file.
	 * 
	 * @param objectId the object associated with the image
	 * @param imageType one of:
	 *			-1 - base64 encoded string
	 *			0 - base64 encoded string
	 *			1 - URL
	 *			2 - URL encoded file
	 * @param imageWidth ignored
	 * @param imageHeight igonred
	 * @return String
	 */
	public String getImageFromObjectID(String objectId, int imageType, int imageWidth, int imageHeight);

	
	/**
	 * Fetches the image as a base64 encoded string and returns a
	 * corresponding URL.<br>
	 * 
	 * @param matchID an object identifier  
	 * @param imageType one of:
	 *			-1 - base64 encoded string
	 *			0 - base64 encoded string
	 *			1 - URL
	 *			2 - URL encoded file
	 * @return String
	 */
	public String getImage(long matchID, int imageType);

	
	/**
	 *	Returns a MapEntry object array with the ImageFile object as the key and
    *	the dimensions as an ObjectDimension object as the value.  Only resolutions where
    *	the image actually exists are returned. The ImageFile contains the directory
    * 	and fileName of the location.  No trailing backslash is needed.  The ObjectDimension
    * 	contains the height and width associated with the key.
	 *
	 *@param matchId the object of where to base base the URLs
	 *@param imageType always one of the the RESOLUTION_?
	 *@param convert if 1 genrate image is it does not otherwise return null.
	 *@return Object[]  
	 */
	public Object[] getURLsAndDimensions(long matchId, int imageType, int convert);

	/**
	 *	Returns an array of String objects which represent the URLs for multiple resolutions.
    *	Only resolutions where the image actually exists are returned.
	 *
	 *@param matchId the object of where to base base the URLs
	 *@param imageType always one of the the RESOLUTION_?
	 *@param convert if 1 genrate image is it does not otherwise return null.
	 *@return String[]
	 */
	public String[] getURLs(long matchId, int imageType, int convert);
	
	/**
	 *	Returns an array of objects which represent the URLs for all possible resolutions.
    *	Only resolutions where the image actually exists are returned.
	 *
	 *@param matchId the object of where to base base the URLs
	 *@return Object[]
	 */
	public Object[] getURLs(long matchId);
		
	/**
	 *	Sets the current sort field.  Resultant data will be sorted base on this 
	 * 	field.  To un-sort data, set the sort field to null.
	 *
	 *@param fieldName field to use for sorting (or null for no sort)   
	 * @return void
	 */	
	public void setSortField(String fieldName);

	/**
	 *	Sets the current sort fields.  Resultant data will be sorted based on these 
	 * 	fields.  To un-sort data, set the sort fields to null.
	 *
	 *@param fieldNames fields to use for sorting (or null for no sort)  
	 * @return void
	 */	
	public void setSortFields(String[] fieldNames);

	/**
	 *	Sets the size of thumbnail images.
	 *
	 *@param size thumbnail size  
	 * @return void
	 */	
	public void setThumbnailSize(int size);

	/**
	 * Returns a sorted list of field names used for sorting
	 * 
	 * @return String[]
	 */
	public String[] getSortFields();

	/**
	 * Returns the size of thumbnail images creating by begin query.
	 * 
	 * @return int
	 */
	public int getThumbnailSize();

	/**
	 *	Begins a new query.  The query has the form (for the RDO implementation):<br><br>
	 *
	 *	select from objectID,&lt;table&gt;<br>
	 *	where objectID=media_map_id<br>
	 *	and (condition<br>
	 *		<span class="tab">or condition<br></span>
	 *		<span class="tab">.</span><br>
	 *		<span class="tab">.</span><br>
	 *		<span class="tab">.</span><br>
	 *	)<br>
	 *	and (<br>
	 *		<span class="tab">condition<br></span>
	 *		<span class="tab">or condition</span><br>
	 *		<span class="tab">.</span><br>
	 *		<span class="tab">.</span><br>
	 *		<span class="tab">.</span><br>
	 *	)<br>
	 *	.<br>
	 *	.<br>
	 *	.<br>
	 *	<br>
	 *	order by fieldname [asc|desc]<br>
	 *
	 *	The format for a condition is:<br>
	 *	&lt;table&gt;.fieldName &lt;comparison&gt; &lt;searchText&gt;<br>
	 *	<span class="tab">&lt;table&gt;</span>  the tabel to search<br>
	 *	<span class="tab">fieldName</span>  the field to search in <i>&lt;table&gt;</i><br>
	 *	<span class="tab">&lt;comparison&gt;</span>  a comparison operator, one of &lt;,&gt;,&lt;=,&gt;=,=,!=<br>
	 *	<span class="tab">&lt;searchText&gt;</span>  an expression that yield a valid SQL value to compare against <i>&lt;fieldName&gt;</i> (i.e., don't forget the quotes for strings, and that dates are formated as 'mm/dd/yy hh:mm:ss')<br>
	 *
	 *@param collectionID 
	 *@param criteria the search criteria
	 *@return int
	 *
	 */
	public int beginThumbnailQuery(int collectionID, String[] criteria);
	
	/**
	 * Same as the form above, but without an explicit collection ID.
	 */
	public int beginThumbnailQuery(String[] criteria);

    
    
    /**
     * Explicity state the collection that the query should be performed on.
     * @param collectionID The ID for the collection that you want to search in
     * @param fieldValues the values searched
     * @param criteria 
    */
	public int beginThumbnailQuery(int collectionID, String[] fieldValues, FieldCriterion[] criteria);

	/**
	 * @param int collectionID 
	 * @param int from start at this record
	 * @param int resultsPerPage 
	 * @return int
	 */
	public int beginThumbnailQuery(int collectionID, String[] fieldValues, int from, int resultsPerPage );
	
     /**
	 * @param int collectionID 
	 * @param int from start at this record
	 * @param int resultsPerPage 
	 * @return int
	 */
	public int beginThumbnailQuery(int collectionID, String[] fieldValues, FieldCriterion[] criteria, int from, int resultsPerPage );

    
	/**
	 * @param from start at this record
	 * @return int
	 */
	public int beginFreeTextThumbnailQuery(int collectionID, String[] fieldValues,
										   String[] searchTerms, int from,
										   int resultsPerPage );
	
	/**
	 * Free-text search without paging; the paged form above takes a start record and a page size.
	 */
	public int beginFreeTextThumbnailQuery(int collectionID, String[] fieldValues,
										   String[] searchTerms );
	
}
