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
 *
 *  The Insight Backend API classes should implement this interface.
 *
 *  This interface handles the conversion between the basic InSight query API 
 *  and the underlying objects and database structure of the content collection.
 *
 */

public interface InsightBackend
{

	/**
	 * All status codes are negative, so they cannot be confused with a valid non-negative ID or
	 * count returned by the same methods.
	 */
	public static final int ERROR_SUCCESS = -1;
	public static final int ERROR_NOTOPEN = -2;
	public static final int EXCEPTION_ERROR = -3;
	public static final int ERROR_NOMATCH = -4;
	public static final int ERROR_QUERY_FAILED = -5;
	public static final int ERROR_GROUPOPEN = -6;

	//group types
	public static final int COLLECTION = 1;
	public static final int PERMANENT_GROUP = 2;
	public static final int TEMPORARY_GROUP = 3;

	/**
	 * Open and closed state flags for a group.
	 */
	public static final int GROUP_OPEN = 1;
	public static final int GROUP_CLOSED = 0;

	/**
	 * Resolution 0 and the thumbnail resolution share the value 0 and must stay equal.
	 */
	public static final int RESOLUTION_0 = 0;//should correspond with RESOLUTION_THUMBNAIL
	public static final int RESOLUTION_THUMBNAIL = 0;
	public static final int RESOLUTION_1 = 1;
	public static final int RESOLUTION_2 = 2;
	public static final int RESOLUTION_3 = 3;
	public static final int RESOLUTION_4 = 4;
	public static final int RESOLUTION_5 = 5;
	public static final int RESOLUTION_6 = 6;
	public static final int RESOLUTION_7 = 7;
	public static final int RESOLUTION_8 = 8;

	/**
	 * Number of resolution levels; valid resolutions run from 0 to RESOLUTIONS - 1, that is 0
	 * through 8.
	 */
	public static final int RESOLUTIONS = 9;

    public abstract String getImplementationName();

    public abstract String getVersionId();

	/**
	 * Gets information about an artist.
 	 */
	public abstract String getArtistInformation(String artistName);

	/**
	 * Searches a specified vocabulary list for a list of entries.
	 */
	public abstract Vector getVocabulary(String entryField, String value);

    /**
     * Adds a vocabulary entry to the specified vocabulary list.
     */
    public abstract void addVocabulary(String termType, String term, String complexFlag);

    /**
     * Removes a vocabulary entry from the specified vocabulary list.
     */
    public abstract void removeVocabulary(String termType, String term, String complexFlag);

	public abstract void setConnectString(String connectString);

	public abstract boolean isOpen();

	/**
	 * Returns the ID of the current group.
 	 */
	public abstract int getGroupID();

	public abstract int getBaseGroupID();

	public abstract boolean isReadOnly();

	/**
	 * Privileges are returned for one user within one group.
	 */
	public abstract int[] getPrivs(int groupID, int userID);

	/**
	 * Gets a list of groups of the given type.
 	 */
	public abstract List getGroupList(String listType);

	public abstract List getCollectionList();
	
	/**
	 * Gets a range of field values for a specified field option from the server.
	 * Works only on fields which limit their values to a predefined range or list, as in a combo box (pulldown menu) or list.
	 */
	public abstract CriterionValue[] getUniqueList(String fieldName, int fieldOption);
	/**
	 * Alternate method for 'getUniqueList' that uses the given connect string.
	 */
	public abstract CriterionValue[] getUniqueList(String fieldName, int fieldOption, String connectString);
	/** Gets unique values.
	 *
	 * @param fieldName The name of the vocabulary field to search.
	 * @param fieldOption The field option (combo box, list, etc).
	 * @param queryGroupId Id of a query group to be queried (or -1 for none).
	 * @param username The user invoking the query.
	 * @param searchLimit The search limit.
	 * @param criteria The criteria to search on.
	 * @return Unique values for the specified vocabulary field in the collection.
	 */
	public abstract CriterionValue[] getUniqueList(String fieldName, int fieldOption, int queryGroupId, String username, int searchLimit, Vector criteria);

	/**
	 * Gets information about all of the fields in the collection database tables.
	 * This returns ALL fields found in the collection.
 	 */
	public abstract Field[] getFieldList();

	/**
	 * Gets a list of all the fields that are searchable.
 	 */
	public abstract Field[] getSearchableFieldList();

	/**
	 * Opens a new empty group.
 	 */
	public abstract int newGroup(String groupName);


	public abstract void getConfigurationInfo(TrinityCollectionInfo passback);

	public abstract Vector getDescriptionData(TrinityCollectionInfo passback);

	public abstract Vector getDescriptionData(String connectString, String database, String password);

	public abstract boolean addImage(int groupID, long imageID);

	public abstract boolean addImage(int groupID, long imageID, boolean flag1, boolean flag2);

	public abstract int removeImage(long imageID);

	public abstract int removeImage(int groupID, long imageID);

	/**
	 * startIdx and endIdx bound the range of images returned; passback receives collection details
	 * from the call.
	 */
	public abstract Vector getImagesInGroup(int groupID, int startIdx, int endIdx, CollectionKey passback);

	public abstract Vector getImageFiles(long imageID, int resolution, int maximumItems);

	public abstract ImageFile getImageFile(long id, int size, int gCode1, int gCode2);

	public abstract int openClientSideGroup(String groupName, String const1, Vector imageIDs);

	public abstract int openGroup(String groupName, String password, boolean temp);

	public abstract int openGroup(String groupName, String password);

	public abstract GroupInformation getGroupInformation(String collectionName, String groupName, int collType, int passwordFlag);

	public abstract int getGroupID(String groupName, String query);

	public abstract int getType(int groupID);

	public abstract int saveAs(String groupName, String dummy);

	public abstract int saveAs(int groupID, String groupName, String password);

	public abstract int deleteGroup(int groupID);

	public abstract int closeGroup();

	public abstract int closeGroup(int groupID);

	/**
	 * firstItem, nextItem and moveTo move a cursor over the current result list; endOfList reports
	 * when it has run past the last item.
	 */
	public abstract int firstItem();

	public abstract int nextItem();

	public abstract int moveTo(int position);

	public abstract boolean endOfList();

	/**
	 * getImageID, getThumbnail, getImageWidth, getImageHeight and getObjectID read values from the
	 * item at the current cursor position.
	 */
	public abstract long getImageID();

	public abstract String getThumbnail();

	public abstract int getImageWidth();

	public abstract int getImageHeight();

	public abstract boolean addObject(Field [] fields, String[] values, String table, String propFilePath) ;

	public abstract boolean editObject(long objectID, Field [] fields, String[] values) ;

	public abstract String getText(int objectID);

	public abstract long getObjectID();

	public abstract Object[] getObjectData(long objectID);

	public abstract ObjectDimension getObjectDimension(long objectID);

	public abstract FieldValue[] getFullInformation(long imageID);


	/**
	 * Gets an image's URL by its ID.
	 */
	public abstract String getImage(long imageID, int size, int gCode1, int gCode2);

	public abstract String getImageFromObjectID(String id, int size, int gcode1, int gcode2);

	public abstract String getImage(long id, int gcode);

	public abstract Object[] getURLsAndDimensions(long imageID, int gCode1, int gCode2);

	public abstract String[] getURLs(long id, int gCode1, int gCode2);


    public abstract Object[] getURLs(long id);

	/**
	 * Sets the sort order for the thumbnail list to the specified field.
	 */
	public abstract void setSortField(String field);

	/**
	 * Sets the sort order for a thumbnail list on multiple fields.
 	 */
	public abstract void setSortFields(String[] fields);

	/**
	 * Sets the maximum size of a thumbnail.
 	 */
	public abstract void setThumbnailSize(int thumbnailSize);

	/**
	 * Returns the current sort fields.
 	 */
	public abstract String[] getSortFields();

	/**
	 * Returns the current maximum thumbnail size.
 	 */
	public abstract int getThumbnailSize();

	/**
	 * Starts a free text query and returns the number of matching items.
 	 */
	public abstract int beginFreeTextThumbnailQuery(int startIdx , String[] fieldCodes, String[] searchText, int endIdx, int groupID);

	/**
	 * Performs a free text query of a group and returns the number of matching items.
 	 */
	public abstract int beginFreeTextThumbnailQuery(int groupID, String[] fieldCodes, String[] searchText);

	/**
	 * Starts a query of a group using the given criteria and returns the number of items found.
 	 */
	public abstract int beginThumbnailQuery(int groupID, String[] criteria);


	/**
	 * Starts a query using the given criteria and returns the number of items found.
 	 */
	public abstract int beginThumbnailQuery(String[] criteria);

	/**
	 * Starts a query of a group using the specified field criteria and returns the number of matching items.
 	 */
	public abstract int beginThumbnailQuery(int groupID, String[] criteria, FieldCriterion [] fieldCriteria);

	/**
	 * Performs a query limited to a range of results and returns the number of objects found.
 	 */
	public abstract int beginThumbnailQuery(int groupID, String[] criteria, int startIdx, int endIdx);

	/**
	 * Performs a thumbnail view query and returns the number of objects found.
 	 */
	public abstract int beginThumbnailQuery(int groupID, String[] criteria, FieldCriterion [] fieldCriteria, int startIdx, int endIdx);

}
