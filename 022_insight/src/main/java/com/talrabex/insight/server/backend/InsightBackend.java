/*
 * Declares the contract a storage backend fulfils for the Insight server. Callers open a
 * collection or group, run a thumbnail query, walk its results with a cursor, and fetch object
 * data, images and URLs through it. Most operations report status as an int using the negative
 * ERROR_ codes declared first. The cursor methods and the current-item getters take no identifier,
 * so they depend on state each implementation keeps between calls. A query or open call has to
 * come before them.
 */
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

public interface InsightBackend
{

	//////// Constants *////////////////////////////////

	public static final int ERROR_SUCCESS 					= -1;
	/**
	 * Every status code is negative and success is -1 rather than 0, so a caller that tests a
	 * result against zero will not detect success.
	 */
	public static final int ERROR_NOTOPEN 					= -2;
	public static final int EXCEPTION_ERROR 				=	-3;
	public static final int ERROR_NOMATCH 					= -4;
	public static final int ERROR_QUERY_FAILED 			= -5;
	public static final int ERROR_GROUPOPEN 				= -6;
	
	/**
	 * These are group-kind codes, matching the groupType parameter of the thumbnail queries.
	 * COLLECTION shares the value 1 with GROUP_OPEN, so the two sets must not be mixed.
	 */
	public static final int COLLECTION 							= 1;
	public static final int PERMANENT_GROUP 				= 2;
	public static final int TEMPORARY_GROUP 				= 3;
	
	/**
	 * These are status codes for a group, in a separate domain from the kind codes above.
	 */
	public static final int GROUP_OPEN								=	1;
	public static final int GROUP_CLOSED 						=	0;


	// Image resolutions
	public static final int RESOLUTION_0 						= 0;
	/**
	 * This is an alias for level 0, so the thumbnail is the lowest resolution and code passing
	 * either constant behaves the same.
	 */
	public static final int RESOLUTION_THUMBNAIL		= 0;
	public static final int RESOLUTION_1 						= 1;
	public static final int RESOLUTION_2 						= 2;
	public static final int RESOLUTION_3 						= 3;
	public static final int RESOLUTION_4 						= 4;
	public static final int RESOLUTION_5 						= 5;
	public static final int RESOLUTION_6 						= 6;
	public static final int RESOLUTION_7 						= 7;
	public static final int RESOLUTION_8 						= 8;
	/**
	 * This is a count, not a level: levels 0 to 8 give 9 entries, which suits sizing arrays
	 * indexed by resolution.
	 */
	public static final int RESOLUTIONS 						= 9;

	//////////////////////////////////////////////////////

	// Info about the implementation...
	public String getImplementationName();
	public String getVersionId();
	/**
	 * This configures the connection and is presumably needed before the backend reports isOpen
	 * true.
	 */
	public void setConnectString(String connectString);
	public boolean isOpen();


	// Group methods
	public int getGroupID();
	public int getBaseGroupID();
	public boolean isReadOnly();
	public int[] getPrivs (int userID,int userGroups);
	public List getGroupList(String collection);
	public List getCollectionList();
	/**
	 * The shorter overloads fix fewer query options. Only the last overload takes distinct
	 * explicitly, and startIndex with rowCount pages through the unique values.
	 */
	public CriterionValue[] getUniqueList(String requestField,int startIndex);
	public CriterionValue[] getUniqueList(String requestField,int startIndex,int searchType,String searchValue,int rowCount,Vector fieldList);
	public CriterionValue[] getUniqueList(String requestField,int startIndex,int searchType,String searchValue,int rowCount,boolean distinct,Vector fieldList);
	public String getArtistInformation(String requestField);
	public Vector getVocabulary(String fieldName, String groupList);
	public void addVocabulary(String fieldName,String value, String groupList);
	public void removeVocabulary(String fieldName,String value, String groupList);
	public Field[] getFieldList();
	public Field[] getSearchableFieldList();
	public int newGroup(String groupName);


	public void getConfigurationInfo(TrinityCollectionInfo collectionInfo);
	public Vector getDescriptionData(TrinityCollectionInfo collectionInfo);
	public Vector getDescriptionData(String executionLabel, String dataObject, String collectionName);


	// Images and Objects
	public boolean addImage(int targetGroup, long imageID);
	/**
	 * The two-argument form leaves useOriginalOID and hiddenBit to the implementation's defaults.
	 */
	public boolean addImage(int targetGroup, long imageID, boolean useOriginalOID, boolean hiddenBit);
	public int removeImage(long imageID);
	public int removeImage(int targetGroup, long imageID);


	// Group Methods
	public GroupInformation getGroupInformation(String name, String collection,int type, int status);
	public int getGroupID(String groupName, String collectionName);
	public int getType(int groupID);
	public Vector getImagesInGroup(int targetGroup, int rowStart, int rowCount, CollectionKey collectionKey);
	public Vector getImageFiles(long imageID,int width,int height);
	/**
	 * This returns a single file for an explicit resolution level, unlike getImageFiles, which
	 * returns a Vector for a size without a level.
	 */
	public ImageFile getImageFile(long imageid, int width, int height, int resolution);


	/**
	 * Open a group on the client side.
	 *
	 * @param groupName String name of the group
	 * @param ownerName String username of the group's owner
	 * @param images Vector of images for this group
	 * @return int result of the operation
	 */
	public int openClientSideGroup(String groupName , String ownerName, Vector images);
	
	
	/**
	 * Open a group identified by its name and owner.
	 *
	 * @param groupName String name of the group
	 * @param ownerName String username of the group's owner
	 * @return int result of the operation
	 */
	public int openGroup(String groupName , String ownerName, boolean replace);
	/**
	 * This form omits the replace flag that the three-argument overload takes.
	 */
	public int openGroup(String groupName , String ownerName);
	public int saveAs(String groupName, String ownerName);
	public int saveAs(int targetGroup, String dirName, String newName);
	public int deleteGroup(int targetGroup);
	public int closeGroup(int targetGroup);
	/**
	 * With no argument this acts on the group currently open, not a group id supplied by the
	 * caller.
	 */
	public int closeGroup();
	
	/**
	 * These cursor moves return int status codes. endOfList must be checked before reading the
	 * current item after nextItem.
	 */
	public int firstItem();
	public int nextItem();
	public int moveTo(int pos);
	public boolean endOfList();
	
	
	/**
	 * These getters take no id, so they report on whatever item the cursor is positioned at.
	 */
	public long getImageID();
	public String getThumbnail();
	public int getImageWidth();
	public int getImageHeight();
	public boolean addObject(Field fields[], String values[], String fileName, String path);
	public boolean editObject(long objectID, Field fields[], String values[]);
	public String getText(int fieldID);
	public long getObjectID();
	public Object[] getObjectData(long objectID);
	public ObjectDimension getObjectDimension(long objectID);
	public FieldValue[] getFullInformation(long imageID);
	public String getImage(long imageID,int width, int height,int quality);
	public String getImageFromObjectID(String objectID,int width, int height,int quality);
	public String getImage(long imageID,int resolution);
	public Object[] getURLsAndDimensions(long imageID,int quality,int size);
	public String[] getURLs(long imageID,int quality,int size);
	public Object [] getURLs(long imageID);


	/**
	 Sorting and thumbnail size
	 */
	public void setSortField(String fieldName);
	public void setSortFields(String [] fields);
	public void setThumbnailSize(int size);

	
	public String[] getSortFields();
	public int getThumbnailSize();
	public int beginFreeTextThumbnailQuery(int groupID,String findTerms[], String fields[], int groupType, int collectionID);
	public int beginFreeTextThumbnailQuery(int groupID,String findTerms[], String fields[]);
	public int beginThumbnailQuery(int groupID,String fields[]);
	/**
	 * Forms without groupID or collectionID rely on the group or collection the implementation
	 * currently has open.
	 */
	public int beginThumbnailQuery(String[] fields);	
	public int beginThumbnailQuery(int groupID,String[]fields, FieldCriterion criteria[]);
	public int beginThumbnailQuery(int groupID,String[]fields, int groupType, int collectionID);
	public int beginThumbnailQuery(int groupID,String[]fields, FieldCriterion criteria[], int groupType, int collectionID);


}
