package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Each method builds its SQL with a SqlQueryGenerator, opens its own DatabaseConnector and closes
 * it before returning. Failures are logged and turned into empty, null or negative results instead
 * of being thrown.
 */
public class InsightBackendConnector implements InsightBackend
{
	/**
	 * Queries read these table names each time they are built, so changing a field redirects every
	 * later query.
	 */
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	public String IG_TABLE_GROUPS = "Groups";
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_LPS = "LPS";
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
	public String IG_TABLE_PROFILE = "Profile";
	public String IG_TABLE_SPS = "SPS";

	/**
	* Checks if a group exists given the group name, vcid and uniqueCollectionID
	*
	* Returns true if the group exists, false otherwise.
	*/
	public boolean doesGroupExist(Integer uniqueCollectionID, String theGroupName, String vcID)
	{
		// Any positive GroupID counts as existing; the negative codes from getGroupID (-4 no
		// match, -3 exception) and 0 all read as false.
		return (getGroupID(uniqueCollectionID, theGroupName, vcID) > 0);
	}

	@Override
	public int getGroupID(Integer uniqueCollectionID, String theGroupName, String vcID)
	{
		debugOut("Retreiving group ID for " + theGroupName + ", VCID: " + vcID);
		DatabaseConnector groupDatabaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		try
		{
			queryGenerator.addTable(IG_TABLE_GROUPS, null, "GroupID");
            // Both strings go through prepStringForQuery; rows with GroupType 3 are never matched.
            queryGenerator.appendToWhere("(Name = "+ prepStringForQuery(theGroupName)+") AND (VCID = "+ prepStringForQuery(vcID)+") AND (UniqueCollectionID = "+uniqueCollectionID +") AND (NOT (GroupType = " + 3 + "))");
			groupDatabaseConnector.setQuery(queryGenerator.getQuery());
			debugOut("Get group ID query:\n" + groupDatabaseConnector.getQuery());
			groupDatabaseConnector.runQuery();
			// Only the first matching row is read.
			if(groupDatabaseConnector.more())
			{
				//Should get only one
				int theGroupID = groupDatabaseConnector.getIntegerFieldByName("GroupID");
				groupDatabaseConnector.close();
				return theGroupID;
			}
			else
			{
				debugOut("No records match.");
				groupDatabaseConnector.close();
				// -4 means no matching row, -3 means an exception; callers can tell these apart
				// from a real id.
				return -4;
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getGroupID():\n" + InsightUtilities.getStackTrace(exc));
			groupDatabaseConnector.close();
			return -3;
		}
	}

	@Override
	public int getType(int theGroupID)
	{
		DatabaseConnector groupDatabaseConnector = getDatabaseConnector();
		try
		{
			String typeQuery = "SELECT GroupType FROM "+ IG_TABLE_GROUPS +" WHERE (GroupID = " + theGroupID + ")";
			groupDatabaseConnector.setQuery(typeQuery);
			groupDatabaseConnector.runQuery();
			if(groupDatabaseConnector.more())
			{
				int theType = groupDatabaseConnector.getIntegerFieldByName("GroupType");
				groupDatabaseConnector.close();
				return theType;
			}
			else
			{
				groupDatabaseConnector.close();
				// Same codes as getGroupID: -4 for no row, -3 for an exception.
				return -4;
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getType(): " + exc);
			groupDatabaseConnector.close();
			return -3;
		}
	}

	/**
	* Returns the images in the group with the given groupID.
	*
	* If profileID >= 0 then the media URLs will be different to reflect this
	* profile pull.
	*/
	@Override
	public Vector getImagesInGroup(int groupID, int profileID, int userCollection,
			CollectionKey key)
	{
      // Delegates with an empty sort-field list.
      return getImagesInGroup(groupID, profileID, userCollection, key, new Vector());
	}

	public Vector getImagesInGroup(int groupID, int profileID, int userCollection, CollectionKey key,
   		Vector sortFields)
	{
		debugOut("in getImagesInGroup.");
		Vector results = new Vector();
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();
		try
		{
         	query.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, new String[] {
            	"GroupID", "ImageID", "MpdSeries", "AbsoluteOrder" });
        	query.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[] {"ObjectID"});
			query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
         		"ResolutionSize", "MediaType", "Format", "Width", "Height", "Filename",
            });
            query.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES,
            	new String[] { "ImageID" }, 0);
			query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_OBJECT_IMAGE_MAP,
        		new String[] { "ImageID" }, 0);
            query.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID));
         	// SPS and LPS are joined only when profileID or userCollection is non-negative.
         	// Otherwise no URL column is selected and getMediaUrl returns the bare file name.
         	boolean includeSps = profileID >= 0 || userCollection >= 0;
         	if(includeSps)
         	{
            	query.addTable(IG_TABLE_SPS, null, "URL");
            	query.addTable(IG_TABLE_LPS, null, "LPS");
            	query.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES,
               		new String[] { "Format", "ResolutionSize", "MediaType" },
                  	0);
            	query.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES,
               		new String[] { "LPSid" }, 0);
            	// Limits SPS rows to the SPSNum of the Profile row matching both profileID and
            	// userCollection; the subquery also yields no row for SOURCE-format image files.
            	query.appendToWhere(IG_TABLE_SPS +".SPSNum = (" +
               		"SELECT SPSNum FROM " + IG_TABLE_PROFILE + " WHERE " +
                  	IG_TABLE_PROFILE +".ProfileId = " + profileID +
                  	" AND " + IG_TABLE_IMAGE_FILES +".Format != 'SOURCE'" +
                  	" AND " + IG_TABLE_PROFILE +".CollectionId = " + userCollection +
                  ")");
         	}
         	boolean isAbsoluteOrdered = groupIsAbsoluteOrdered(
         	groupID, profileID, userCollection);
         	// This order (ObjectID, ImageID, MpdSeries, ResolutionSize) is what lets the loop
         	// below build each ImageInGroup from consecutive rows; reordering these calls splits
         	// or merges groups.
         	query.addOrderBy(IG_TABLE_OBJECT_IMAGE_MAP, "ObjectID");
         	query.addOrderBy(IG_TABLE_GROUP_IMAGE_MAP, "ImageID");
         	query.addOrderBy(IG_TABLE_GROUP_IMAGE_MAP, "MpdSeries");
         	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
         	connector.setQuery(query.getQuery());
         	debugOut("Query i:\n" + connector.getQuery());
         	connector.runQuery();
         	long lastObjectID = 0l, objectID = 0l;
         	long lastImageID = 0l, imageID = 0l;
         	int absoluteOrder = 0;
         	boolean lastHasMpd = false, hasMpd = false;
         	int resolution = -1;
			ImageInGroup iig = null;
         	long prevObjectID=0l;
         	long prevImageID=0l;
         	boolean prevHasMpd = false;
         	int prevResolution = -1;
         	Dimension imageDimension = null;
         	String formatString = null;
         	int mediaType = 1;
         	String URL = null;
         	while(connector.more())
         	{
            	try
            	{
               		objectID = connector.getLongField("ObjectID");
            	}
            	catch(Exception exc)
            	{
					// If ObjectID cannot be read, the previous row's object id is reused so the
					// row stays with the current group.
					objectID = prevObjectID;
            	}
            	imageID = new Long(connector.getFieldByName("ImageID")).longValue();
            	resolution = connector.getIntegerFieldByName("ResolutionSize");
            	try
            	{
               		hasMpd = connector.getBooleanField("MpdSeries");
            	}
            	catch(Exception exc)
            	{
               		hasMpd = false;
            	}
            	try
            	{
               		// On a read failure absoluteOrder keeps the value from the previous row.
               		absoluteOrder = connector.getIntegerField("AbsoluteOrder");
            	}
            	catch(Exception exc){}
            	// A row becomes an ImageFile only when image, object, MpdSeries flag or resolution
            	// differs from the previous row, so repeated rows with the same four values are
            	// dropped. This relies on the ORDER BY above putting such rows next to each other.
            	if(prevImageID != imageID || prevObjectID != objectID
            		|| prevHasMpd != hasMpd || prevResolution != resolution)
            	{
               		prevObjectID = objectID;
					prevImageID = imageID;
					prevHasMpd = hasMpd;
					prevResolution = resolution;
					// Get image data
               		int format = 0;
					int width = connector.getIntegerFieldByName("Width");
					int height = connector.getIntegerFieldByName("Height");
					imageDimension = new Dimension(width, height);
					format = ImageFile.getFormatTypeToInt(
										connector.getFieldByName("Format"));
               		mediaType = 1;
               		try
               		{
               			mediaType = connector.getIntegerFieldByName("MediaType");
               		}
               		catch(Exception exc)
               		{
               			mediaType = 1;
               		}
               		// MediaType values below 1, or ones that cannot be read, are stored as 1.
               		if(mediaType < 1)
               		{
               			mediaType = 1;
               		}
               		// Get media URL
               		URL = getMediaUrl(connector);
               		ImageFile imageFile = new ImageFile(imageDimension, resolution,
               			URL, format, mediaType);
               		// A new ImageInGroup starts whenever object, image or MpdSeries changes; rows
               		// that differ only in resolution add another ImageFile to the current one.
               		// Rows (obj 5, img 7, res 1), (5, 7, 2), (5, 8, 1) give two entries, the first
               		// holding two files. lastImageID of 0 marks the first row.
               		if(lastImageID == 0l || objectID != lastObjectID ||
                  	imageID != lastImageID || hasMpd != lastHasMpd)
               		{
                  		if(iig != null)
                     	{
							results.addElement(iig);
						}
						iig = new ImageInGroup(objectID, imageID, hasMpd, key, new Vector());
               			iig.setAbsoluteOrder(absoluteOrder);
						lastObjectID = objectID;
						lastImageID = imageID;
						lastHasMpd = hasMpd;
						debugOut("Created IIG: " + iig);
               		}
               		iig.imageFiles.addElement(imageFile);
            	}
            	connector.next();
         	}
		 	debugOut("Outside of while loop.");
		 	// An ImageInGroup is only appended when the next one starts, so the last one has to be
		 	// added here.
		 	if(iig != null)
		 	{
            	results.addElement(iig);
		 	}
         	// Sorted only for absolute-ordered groups, ascending by AbsoluteOrder.
         	// Collections.sort is stable, so equal orders keep the query order.
         	if(results.size() > 0 && isAbsoluteOrdered)
         	{
            	Collections.sort(results, new Comparator()
            	{
               		@Override
               		public int compare(Object o1, Object o2)
               		{
                  		int i1 = ((ImageInGroup)o1).getAbsoluteOrder();
                  		int i2 = ((ImageInGroup)o2).getAbsoluteOrder();
                  		if(i1 == i2)
                  		{
                    		return 0;
                  		}
                  		else if(i1 < i2)
                  		{
                      		return -1;
                  		}
                  		return 1;
               		}
            	});
         	}
      	}
		catch(Exception exc)
		{
			debugOut("Exception in getImagesInGroup():\n"+
				InsightUtilities.getStackTrace(exc));
		}
		// Reached on both success and exception; after an exception mid-loop the result holds only
		// the groups appended so far, and the one being built is lost.
		connector.close();
		return results;
	}

   	/** Returns all of the ImageFiles for every image ID in a Vector, or an empty Vector if none found.*/
   	public Vector getImageFiles(Vector imageIDs, int resolution, int profileID, int userCollection)
   	{
      	debugOut("in getImageFiles().");
      	Vector imageFiles = new Vector();
      	// A null or empty id list returns an empty Vector without opening a connector.
      	if (imageIDs != null && imageIDs.size() > 0)
      	{
         	DatabaseConnector connector = getDatabaseConnector();
         	try
         	{
            	SqlQueryGenerator query = getQueryGenerator();
            	query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
                    "Format", "MediaType", "ResolutionSize", "ImageID",
                    "Filename", "Width", "Height",
            	});
         		// Only files at the given resolution are returned, for every id in the list.
         		query.appendToWhere("("+ IG_TABLE_IMAGE_FILES +".ImageID IN " +
            		"("+ InsightUtilities.getListString(imageIDs) +")) AND " +
               		"("+ IG_TABLE_IMAGE_FILES +".ResolutionSize = " + resolution +")");
            	boolean includeSps = profileID >= 0 || userCollection >= 0;
            	if(includeSps)
            	{
               		query.addTable(IG_TABLE_SPS, null, "URL");
               		query.addTable(IG_TABLE_LPS, null, "LPS");
               		query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
						new String[]{"LPSid"}, 0);
               		query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
                		new String[] {"Format", "ResolutionSize", "MediaType"},
                  		0);
               		query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
                  		new String[] { "SPSNum" }, 0);
               		query.appendToWhere(
                  		IG_TABLE_PROFILE +".ProfileId = " + profileID +
                  		" AND " + IG_TABLE_PROFILE +".CollectionId = " + userCollection);
           		}
            	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
            	connector.setQuery(query.getQuery());
            	debugOut("Get image files query:\n" + connector.getQuery());
            	connector.runQuery();
            	while(connector.more())
            	{
               		ImageFile imageFile = getImageFile(connector);
               		if(imageFile != null)
               		{
                  		imageFiles.addElement(imageFile);
               		}
               		connector.next();
            	}
         	}
         	catch(Exception exc)
         	{
            	debugOut("Exception in getImageFiles():\n" +
               		InsightUtilities.getStackTrace(exc));
         	}
         	connector.close();
      	}
      	return imageFiles;
   	}

   	/** Returns the ImageFiles for the given image IDs as a Vector of Vectors, one per image ID,
   	 *  or an empty Vector if none found.*/
   	public Vector getImageFiles(Vector imageIDs, int profileID, int userCollection, boolean includeJP2)
   	{
      	debugOut("in getImageFiles().");
      	Vector imageFiles = new Vector();
      	if (imageIDs != null && imageIDs.size() > 0)
      	{
         	DatabaseConnector connector = getDatabaseConnector();
         	try
         	{
            	SqlQueryGenerator query = getQueryGenerator();
            	query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
                    "Format", "MediaType", "ResolutionSize", "ImageID",
                    "Filename", "Width", "Height",
            	});
         		query.appendToWhere(IG_TABLE_IMAGE_FILES +".ImageID IN " +
            		"("+ InsightUtilities.getListString(imageIDs) +")");
            	boolean includeSps = profileID >= 0 || userCollection >= 0;
            	if(includeSps)
            	{
               		query.addTable(IG_TABLE_SPS, null, "URL");
               		query.addTable(IG_TABLE_LPS, null, "LPS");
               		query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
						new String[]{"LPSid"}, 0);
               		query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
                		new String[] {"Format", "ResolutionSize", "MediaType"},
                  		0);
               		query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
                  		new String[] { "SPSNum" }, 0);
               		query.appendToWhere(
                  		IG_TABLE_PROFILE +".ProfileId = " + profileID +
                  		" AND " + IG_TABLE_PROFILE +".CollectionId = " + userCollection);

               		// The JP2 filter applies only when SPS is joined; without a profile or
               		// collection JP2 files are returned.
               		if(!includeJP2)
               		{
               			query.appendToWhere(IG_TABLE_SPS +".Format <> " + prepStringForQuery("JP2"));
               		}
           		}
            	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
            	// Ordered by ImageID then ResolutionSize, so files inside each partition arrive in
            	// resolution order.
            	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
            	connector.setQuery(query.getQuery());
            	debugOut("Get image files query:\n" + connector.getQuery());
            	connector.runQuery();
            	while(connector.more())
            	{
               		ImageFile imageFile = getImageFile(connector);
               		if(imageFile != null)
               		{
               			Vector aPartition = null;

               			// A partition is identified by the ImageID of its first file, so each
               			// inner Vector holds files for exactly one image.
               			for (int i = 0; i < imageFiles.size(); i++)
               			{
               				aPartition = (Vector)imageFiles.get(i);
               				if (InsightUtilities.isNonEmpty(aPartition) && (((ImageFile)aPartition.get(0)).getImageID() == imageFile.getImageID()) )
               				{
               					break;
               				}
               				else
               				{
               					aPartition = null;
               				}
               			}

               			if(aPartition == null)
               			{
               				// First file for an image id not seen yet starts a new partition;
               				// partitions keep the order in which image ids first appear.
               				aPartition = new Vector(0);

               				imageFiles.add(aPartition);
               			}

	                	aPartition.add(imageFile);
               		}
               		connector.next();
            	}
         	}
         	catch(Exception exc)
         	{
            	debugOut("Exception in getImageFiles():\n"+
               		InsightUtilities.getStackTrace(exc));
         	}
         	connector.close();
      	}
      	return imageFiles;
   	}

   	/** Returns a Vector of all the ImageFiles for the image with the given ImageID, or
        *  an empty Vector if none found.*/
   	@Override
   	public Vector getImageFiles(long imageID, int profileID, int userCollection, boolean includeJP2)
   	{
      	debugOut("in getImageFiles().");
      	Vector imageFiles = new Vector();
      	DatabaseConnector connector = getDatabaseConnector();
      	try
      	{
         	SqlQueryGenerator query = getQueryGenerator();
         	query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            	"Format", "MediaType", "ResolutionSize", "ImageID",
               	"Filename", "Width", "Height",
         	});
         	query.appendToWhere(IG_TABLE_IMAGE_FILES +".ImageID = " + imageID);
         	boolean includeSps = profileID >= 0 || userCollection >= 0;
         	if(includeSps)
         	{
            	query.addTable(IG_TABLE_SPS, null, "URL");
            	query.addTable(IG_TABLE_LPS, null, "LPS");
            	query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
					new String[]{"LPSid"}, 0);
            	query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
               		new String[] {"Format", "ResolutionSize", "MediaType"},
                	0);
            	query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
               		new String[] { "SPSNum" }, 0);
            	query.appendToWhere(IG_TABLE_PROFILE +".ProfileId = " + profileID);
            	query.appendToWhere(IG_TABLE_PROFILE +".CollectionId = " + userCollection);
            	// SOURCE files are excluded only when the profile tables are joined.
            	query.appendToWhere(IG_TABLE_IMAGE_FILES +".Format != 'SOURCE'");

            	if(!includeJP2)
            	{
            		query.appendToWhere(IG_TABLE_SPS +".Format <> " + prepStringForQuery("JP2"));
            	}
         	}
         	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
         	connector.setQuery(query.getQuery());
         	debugOut("Get image files query:\n" + connector.getQuery());
         	connector.runQuery();
         	// At most nine rows are read, in ResolutionSize order; rows for which getImageFile
         	// returns null still count toward the nine.
         	if(connector.more())
         	{
            	// Get up to the first nine items
            	for (int i = 0; i < 9; i++)
            	{
               		ImageFile imageFile = getImageFile(connector);
               		if(imageFile != null)
               		{
                  		imageFiles.addElement(imageFile);
               		}
               		connector.next();
               		if(!connector.more())
               		{
                  		break;
               		}
            	}
         	}
      	}
      	catch(Exception exc)
      	{
         	debugOut("Exception in getImageFiles():\n"+
            	InsightUtilities.getStackTrace(exc));
      	}
      	connector.close();
      	return imageFiles;
   	}

   	@Override
   	public ImageFile getImageFile(long imageID, int resolution, int profileID, int userCollection)
   	{
      	debugOut("in getImageFile().");
      	ImageFile imageFile = null;
      	DatabaseConnector connector = getDatabaseConnector();
      	try
      	{
         	SqlQueryGenerator query = getQueryGenerator();
         	query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            	"Format", "MediaType", "ResolutionSize", "ImageID",
               	"Filename", "Width", "Height",
         	});
         	query.appendToWhere(IG_TABLE_IMAGE_FILES +".ImageID = " + imageID
            	+" AND "+ IG_TABLE_IMAGE_FILES +".ResolutionSize = " + resolution);
         	boolean includeSps = profileID >= 0 || userCollection >= 0;
         	if(includeSps)
         	{
            	query.addTable(IG_TABLE_SPS, null, "URL");
            	query.addTable(IG_TABLE_LPS, null, "LPS");
            	query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
					new String[]{"LPSid"}, 0);
            	query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
               		new String[] {"Format", "ResolutionSize", "MediaType"},
                  	0);
            	query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
               		new String[] { "SPSNum" }, 0);
            	query.appendToWhere(IG_TABLE_PROFILE +".ProfileId = " + profileID);
            	query.appendToWhere(IG_TABLE_PROFILE +".CollectionId = " + userCollection);
         	}
         	connector.setQuery(query.getQuery());
         	debugOut("Get image file query:\n" + connector.getQuery());
         	connector.runQuery();
         	// Only the first matching row is used; null is returned when there is no row or an
         	// exception occurs.
         	if(connector.more())
         	{
            	imageFile = getImageFile(connector);
         	}
      	}
      	catch(Exception exc)
      	{
         	debugOut("Exception in getImageFile():\n" +
         		InsightUtilities.getStackTrace(exc));
      	}
      	connector.close();
      	return imageFile;
   	}

   	/**
    * Returns a NEW ImageFile object representing the image file that
    * the current cursor position in the database result set
    * returned by connector. Null is returned if connector does not
    * points to a valid row of results.
    */
   	public ImageFile getImageFile(DatabaseConnector connector)
   	{
      	ImageFile imageFile = null;
      	try
      	{
         	// Returns null when the cursor is past the last row. The cursor is not advanced here;
         	// callers call next() themselves.
         	if(connector != null && connector.more())
         	{
            	Dimension imageDim =
               		new Dimension(
                  		connector.getIntegerField("Width"),
                  		connector.getIntegerField("Height"));
            	int resolution = connector.getIntegerField("ResolutionSize");
            	String url = getMediaUrl(connector);
            	debugOut("media url = " + url);

            	int format = ImageFile.getFormatTypeToInt(
               		connector.getFieldByName("Format"));
            	int mediaType = 1;
            	try
            	{
               		// Unlike getImagesInGroup, only an unreadable MediaType becomes 1; values
               		// below 1 are kept.
               		mediaType = connector.getIntegerField("MediaType");
            	}
            	catch(Exception exc)
            	{
               		mediaType = 1;
            	}
            	imageFile = new ImageFile(imageDim, resolution, url, format, mediaType);
	    		// imageID is set after construction because the constructor does not take it.
	    		imageFile.imageID = connector.getLongField("ImageID");
         	}
      	}
      	catch(Exception exc)
      	{
         	debugOut("Exception in getImageFile():\n" +
            	InsightUtilities.getStackTrace(exc));
      	}
      	return imageFile;
	}

	/** Constructs the URL for the media, using the values in the DatabaseConnector.*/
	public String getMediaUrl( DatabaseConnector connector )
	{
		try
		{
			if( connector != null )
			{
				String urlColumn = "URL";
				String lpsColumn = "LPS";
				String fileNameColumn = "FileName";
				String[] columnNames = connector.getFieldNames();
				boolean foundColumn = false;

				// The URL column is present only when SPS was joined, so its presence is checked
				// by name, ignoring case, before it is read.
				for(int i = 0; columnNames != null && i < columnNames.length; i++)
				{
					if( columnNames[i] != null && columnNames[i].equalsIgnoreCase(urlColumn) )
					{
						foundColumn = true;
						break;
					}
				}

				if( foundColumn && connector.getFieldByName(urlColumn) != null &&
					connector.getFieldByName(urlColumn).length() > 0 )
				{
					// Joins URL, LPS and FileName with slashes: "base", "p" and "f.jpg" give
					// "base/p/f.jpg".
					String mediaUrl = connector.getFieldByName(urlColumn) + "/" +
						connector.getFieldByName( lpsColumn ) + "/" + connector.getFieldByName( fileNameColumn );
					return mediaUrl;
				}
				else
				{
					// With no URL column, or a null or empty URL, the bare FileName value is
					// returned.
					String mediaUrl = connector.getFieldByName(fileNameColumn);
					return mediaUrl;
				}
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getMediaUrl():\n"+
         		InsightUtilities.getStackTrace(e));
			return null;
		}
		catch(Error e)
		{
			debugOut("Error in getMediaUrl():\n"+
         		InsightUtilities.getStackTrace(e));
			return null;
		}
	}


	public ImageGroupFile getImageGroupFile(int groupID, int profileID,
   		int userCollection, CollectionKey key, int thumbnailSize)
	{
		// Delegates with true as the final argument.
		return getImageGroupFile(groupID, profileID, userCollection,
			key, thumbnailSize, true);
	}
}
