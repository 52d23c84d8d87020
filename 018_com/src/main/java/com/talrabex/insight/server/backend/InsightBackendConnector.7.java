package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import java.util.Vector;

/**
 * Backend that builds SQL text by string concatenation against the tables named in the fields
 * below. The names are public and non-final, so each instance can point at different tables, and
 * every query reads them at the time it is built.
 */
public class InsightBackendConnector
	implements InsightBackend
{
	// Fields
	protected int groupID = 0;

	// Database table and search field Names
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_IMAGE_SERIES = "ImageSeries";
	public String IG_TABLE_IMAGE_SERIES_SLIDES = "ImageSeriesSlides";
	public String IG_TABLE_LPS = "LPS";
	public String IG_TABLE_PROFILE = "Profile";
	public String IG_TABLE_SPS = "SPS";


	// ImageInGroup methods
	public ImageGroupFile getImageGroupFile(int imageGroupID, int imageProfile, int sessionCollectionID,
			CollectionKey collectionKey, int imgHeight, boolean setImagesInGroup)
	{
		// When setImagesInGroup is false, the file is built with an empty vector and no database
		// call is made.
		Vector imagesInGroup = new Vector(0);
		if(setImagesInGroup)
			imagesInGroup = getImagesInGroup(imageGroupID, imageProfile, sessionCollectionID,
					collectionKey);
		ImageGroupFile iGF = new ImageGroupFile("(unspecified)",
				imagesInGroup);
		return(iGF);
	}

	/**
	 * MISNOMER ALERT: This method does NOT open a group; it creates a temporary group from a vector of images.
	 * For openGroup, see openGroupWithInfo method
	 */
	public GroupInformation openGroup(Integer collectionID, Vector images, String sessionID)
	{
		GroupInformation groupInfo = null;

		// newGroup returning -1 is treated as success here, and the new group's ID is then read
		// from the groupID field. A null images vector is tested first, so newGroup is never
		// called for it and null is returned.
		if((images != null) && (newGroup(collectionID, sessionID) == -1))
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			try
			{
				groupInfo = new GroupInformation();
				groupInfo.setGroupID(groupID);

				debugOut("Adding " + images.size() + " images into temporary group.");

				// Add entries into GroupImageMap table
				for(int i = 0; i < images.size(); i++)
				{
					ImageInGroup image = (ImageInGroup)images.elementAt(i);

					StringBuffer fieldsSB = new StringBuffer();
					StringBuffer valuesSB = new StringBuffer();

					SqlQueryGenerator util = getQueryGeneratorUtil();
					util.appendFieldAndValue(fieldsSB, "GroupID", 2, valuesSB, groupID);
					util.appendFieldAndValue(fieldsSB, "ImageID", 2, valuesSB, image.getImageID());
					util.appendFieldAndValue(fieldsSB, "MviSeries", 2, valuesSB, 0);
					// A multipage image gets MpdSeries 1 and any other image gets 0; MviSeries and
					// ObjectID are always written as 0.
					util.appendFieldAndValue(fieldsSB, "MpdSeries", 2, valuesSB, image.isMultipage() ? 1 : 0);
					util.appendFieldAndValue(fieldsSB, "ObjectID", 2, valuesSB, 0);
					// Carry over the absolute order
					util.appendFieldAndValue(fieldsSB, "AbsoluteOrder", 2, valuesSB,
							image.getAbsoluteOrder());

					dbConnector.setQuery("INSERT INTO " +
							IG_TABLE_GROUP_IMAGE_MAP + " (" + fieldsSB.toString() + ")" +
							" VALUES (" + valuesSB.toString() + ")");

					dbConnector.runUpdateQuery();

					// The connector is closed after every insert so that the next setQuery starts
					// on a closed connection; it is closed once more after the loop or a failure.
					dbConnector.close();
				}
			}
			catch(Exception exc)
			{
				debugOut("Exception in openGroup():\n" +
					InsightUtilities.getStackTrace(exc));
				// Any failure returns null, including one part-way through the loop; rows already
				// inserted are not removed here.
				groupInfo = null;
			}
			catch(Error err)
			{
				debugOut("Error in openGroup():\n" +
					InsightUtilities.getStackTrace(err));
				groupInfo = null;
			}
			dbConnector.close();
		}
		return groupInfo;

	}

	/**
	 * Returns: the new group ID on success
	 *  -3, exception
	 *  -4, could not create an entry in GroupInfo
	 */
	@Override
	public int openClientSideGroup(Integer collectionID, String groupName,
			String userID, Vector images)
	{
		// Any result from newGroup other than -1 is reported as -4, whatever that result was.
		int ret = newGroup(collectionID, userID);

		if(ret == -1)
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			try
			{
				ImageInGroup image = null;

				// A null images vector throws here inside the try and yields -3, after newGroup
				// has already run.
				debugOut("Adding " + images.size() + " images into temporary group.");

				// Add entries into GroupImageMap table
				for(int i = 0; i < images.size(); i++)
				{
					image = (ImageInGroup)images.elementAt(i);

					// Only GroupID, ImageID and ObjectID are written, so MviSeries, MpdSeries and
					// AbsoluteOrder take the table's defaults, unlike in openGroup.
					dbConnector.setQuery("INSERT INTO " +
							IG_TABLE_GROUP_IMAGE_MAP +
							" (GroupID, ImageID, ObjectID) VALUES " +
							"(" + groupID + ", " + image.getImageID() + ", 0);");

					dbConnector.runUpdateQuery();
					dbConnector.close();
				}
			}
			catch(Exception exc)
			{
				debugOut("Exception in openClientSideGroup(): " + exc);
				// The failure code is stored in the groupID field itself, so ret below picks it up
				// through the same assignment as the success path.
				groupID = -3;
			}
			dbConnector.close();
			ret = groupID;
		}
		else
			ret = -4;
		return ret;
	}
	
	/**
	 * Helper method to set the Multiview flag on a particular Image ID in a group.
	 * 
	 * Example method call:
	 * m.setMviSeries(groupID, imageID, true);
	 * 
	 * @param imageId Image ID to set multiview flag
	 * @param hasMvi True if the Image with image ID will have its multiview flag set,
	 * false if the flag will be removed.
	 */
	public void setMviSeries(int groupId, long imageId, boolean hasMvi) {
		
		if (hasMvi) {
			// Each call with hasMvi true inserts a new row flagged MviSeries = 1 with
			// AbsoluteOrder 0; it does not update an existing membership row.
			quickUpdate("INSERT INTO " +
					IG_TABLE_GROUP_IMAGE_MAP + "(GroupID, ImageID, MviSeries, ObjectID, " +
					"AbsoluteOrder) " +
					"VALUES(" + groupId + ", " + imageId + ", 1, 0, 0)");
		}
		else {
			// Only the row flagged MviSeries = 1 is deleted, so a plain membership row for the
			// same image in the group stays.
			quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP +
					" WHERE (GroupID = " + groupId + " AND ImageID = " + imageId +
					" AND MviSeries = 1)");
		}
		
	}

	/**
	 * Determine if any of the images with groupID have multiview data in a multiview series
	 *
	 * @return true if any image has a multiview ID in the specifed group
	 */
	public boolean groupHasMultiviewImages(int groupID, int profileID,
			int collectionID)
	{
		debugOut("in groupHasMultiviewImages(" + groupID + ", " + profileID +
			", " + collectionID + ")");

		boolean hasMultiviewImages = false;

		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGen = getQueryGenerator();

		try
		{
			// Select all images in the group that are in a multiview series.
			queryGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			queryGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[]{"ImageID"},
				0);
			queryGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID) +
				" AND " + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1");

			// If the caller wants to consider the image format, then join.
			boolean considerPortal = (profileID >= 0) || (collectionID >= 0);
			if (considerPortal)
			{
				queryGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[]{"LPSid"},
					0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[]{"Format",
					"ResolutionSize", "MediaType"}, 0);

				queryGen.appendToWhere(IG_TABLE_SPS + ".SPSNum = " +
					"(SELECT SPSNum FROM " + IG_TABLE_PROFILE +
					" WHERE " + IG_TABLE_PROFILE + ".ProfileId = " + profileID +
					" AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + ")");
			}

			dbConnector.setQuery(queryGen.getQuery());
			debugOut("Query is:\n" + dbConnector.getQuery());
			dbConnector.runQuery();

			 // The result is true as soon as one row comes back; a failed query gives false, the
			 // same as an empty group.
			 hasMultiviewImages = dbConnector.more();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupHasMultiviewImages():\n" +
				InsightUtilities.getStackTrace(exc));
			hasMultiviewImages = false;
		}

		dbConnector.close();

		return(hasMultiviewImages);
	}


	/**
	* Determine if any of the images with groupID are flagged as multiple page documents
	*
	* @return true if any image in the specifed group is flagged as a multipage document
	*/
	public boolean groupHasMultipageDocuments(int groupID, int profileID,
			int collectionID)
	{
		debugOut("in groupHasMultipageDocuments(" + groupID + ", " + profileID +
			", " + collectionID + ")");

		boolean hasMultipageDocuments = false;

		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGen = getQueryGenerator();

		try
		{
			// Select all images in the group that are in a multipage series.
			queryGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
			queryGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[]{"ImageID"},
				0);
			queryGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID) +
				" AND " + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1");

			// If the caller wants to consider the image format, then join.
			boolean considerPortal = (profileID >= 0) || (collectionID >= 0);
			if (considerPortal)
			{
				queryGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[]{"LPSid"},
					0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[]{"Format",
					"ResolutionSize", "MediaType"}, 0);

				queryGen.appendToWhere(IG_TABLE_SPS + ".SPSNum = " +
					"(SELECT SPSNum FROM " + IG_TABLE_PROFILE +
					" WHERE " + IG_TABLE_PROFILE + ".ProfileId = " + profileID +
					" AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + ")");
			}

			dbConnector.setQuery(queryGen.getQuery());
			debugOut("MPD query:\n" + dbConnector.getQuery());
			dbConnector.runQuery();

			hasMultipageDocuments = dbConnector.more();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupHasMultipageDocuments(): " + exc);
			hasMultipageDocuments = false;
		}

		dbConnector.close();

		return(hasMultipageDocuments);
	}

	/**
	* Determine if any of the images with groupID have a non-zero absolute order
	*
	* @return true if any image has a non-zero absolute order
	*/
	public boolean groupIsAbsoluteOrdered(int groupID, int profileID,
			int collectionID)
	{
		debugOut("in groupIsAbsoluteOrdered(" + groupID + ", " + profileID +
			", " + collectionID + ")");

		DatabaseConnector dbConnector = getDatabaseConnector();
		int count = 0;
		
		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable(IG_TABLE_GROUP_IMAGE_MAP, "*");
			// This filters on GroupID directly instead of using constructVirtualGroupQuery, and
			// profileID and collectionID are only logged.
			query.appendToWhere("GroupID = " + groupID);
			query.appendToWhere("AbsoluteOrder > 0");

			dbConnector.setQuery(SqlQueryGenerator.getCountQuery(query.getQuery(), "AbsCount"));
			
			debugOut("groupIsAbsoluteOrdered query:\n" + dbConnector.getQuery());
			dbConnector.runQuerySafe();
			
			// With no row returned, the count stays 0 and the method answers false, the same as
			// after an exception.
			if (dbConnector.more())
				count = dbConnector.getIntegerField("AbsCount");
			
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupIsAbsoluteOrdered():\n" +
				InsightUtilities.getStackTrace(exc));
		}

		dbConnector.close();

		return (count > 0);
		
	}
	
	/**
	 * check if group contains mediaType media
	 *
	 * @return true if any image in the group has mediaType as one of its media types
	 */
	public boolean groupContainsMediaType(int mediaType, int groupID, int profileID,
			int collectionID)
	{
		debugOut("in groupContainsMediaType(" + mediaType + ", " + groupID + ", " +
			profileID + ", " + collectionID + ")");

		boolean containsMediaType = false;

		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGen = getQueryGenerator();

		try
		{
			// Select all images in the group that have the given media type.
			queryGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
			queryGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[]{"ImageID"},
				0);
			queryGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID) +
				" AND " + IG_TABLE_IMAGE_FILES + ".MediaType = " + mediaType);

			// If the caller wants to consider the image format, then join.
			boolean considerPortal = (profileID >= 0) || (collectionID >= 0);
			if (considerPortal)
			{
				queryGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[]{"LPSid"},
					0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[]{"Format",
					"ResolutionSize", "MediaType"}, 0);

				queryGen.appendToWhere(IG_TABLE_SPS + ".SPSNum = " +
					"(SELECT SPSNum FROM " + IG_TABLE_PROFILE +
					" WHERE " + IG_TABLE_PROFILE + ".ProfileId = " + profileID +
					" AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + ")");
			}

			dbConnector.setQuery(queryGen.getQuery());
			debugOut("Group contains media type query is:\n" + dbConnector.getQuery());
			dbConnector.runQuery();

			containsMediaType = dbConnector.more();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupContainsMediaType():\n" +
				InsightUtilities.getStackTrace(exc));
			containsMediaType = false;
		}

		dbConnector.close();

		return(containsMediaType);
	}
	
	/**
	 * Remove all ImageSeries avMeta data for a group
	 */
	protected void removeAllImageSeries(int groupID)
	{
		debugOut("Removing any ImageSeries for group ID " + groupID);

		DatabaseConnector dbConnector = getDatabaseConnector();

		try{
			// Group IDs below 1 are skipped, so nothing is deleted for 0 or negative values.
			if (groupID >= 1)
			{
				dbConnector.setQuery("SELECT * FROM " + IG_TABLE_IMAGE_SERIES + " WHERE GroupID = " + groupID);

				// get all ImageSeries for group and remove
				dbConnector.runQuery();
				int imageSeriesID = 0;
				while(dbConnector.more())
				{
					imageSeriesID = dbConnector.getIntegerFieldByName("ImageSeriesID");

					removeImageSeries(imageSeriesID);

					dbConnector.next();
				}
			}
		}catch(Exception exc){
			debugOut("Exception in removeAllImageSeries: " + exc);
		}

		dbConnector.close();
	}

	/**
	 * Remove an ImageSeries from the database
	 */
	public void removeImageSeries(int imageSeriesID)
	{
		// Slides are deleted before their series, so no slide row is left pointing at a series
		// that is already gone.
		quickUpdate("DELETE FROM " + IG_TABLE_IMAGE_SERIES_SLIDES + " WHERE ImageSeriesID = " + imageSeriesID);
		quickUpdate("DELETE FROM " + IG_TABLE_IMAGE_SERIES + " WHERE ImageSeriesID = " + imageSeriesID);
	}

	/**
	 * copy ImageSeries avMeta data from one group to another
	 */
	protected void copyAllImageSeries(int fromGroupID, int toGroupID)
	{
		copyAllImageSeries(fromGroupID, toGroupID, null);
	}

	/**
	 * copy ImageSeries avMeta data from one group to another
	 */
	protected void copyAllImageSeries(int fromGroupID, int toGroupID, GroupInformation newGI)
	{
		debugOut("Copying any ImageSeries from " + fromGroupID + " to " + toGroupID);

		DatabaseConnector dbConnector = getDatabaseConnector();

		try{
			// Both group IDs must be 1 or more, or nothing is copied.
			if (fromGroupID >= 1 && toGroupID >= 1)
			{
				dbConnector.setQuery("SELECT * FROM " + IG_TABLE_IMAGE_SERIES + " WHERE GroupID = " + fromGroupID);

				// get all ImageSeries info from group to be copied
				dbConnector.runQuery();
				int imageSeriesID = 0;
				String seriesName = null;
				while(dbConnector.more())
				{
					imageSeriesID = dbConnector.getIntegerFieldByName("ImageSeriesID");
					seriesName = dbConnector.getFieldByName("SeriesName");

					copyImageSeries(imageSeriesID, seriesName, toGroupID);

					dbConnector.next();
				}
			}
		}catch(Exception exc){
			debugOut("Exception in copyAllImageSeries: " + exc);
		}

		dbConnector.close();
	}

	/**
	 * Copy an ImageSeries avMeta group and its slides to a group
	 *
	 * @return int ImageSeriesID of the copy, or -4 if it could not be created
	 *
	 */
	protected int copyImageSeries(int imageSeriesID, String seriesName, int destGroupID)
	{
		debugOut("Copying ImageSeries " + imageSeriesID + " to group " + destGroupID);
		// -4 is returned when the new series row cannot be found again; an exception during the
		// slide copy still returns the new ID.
		int newImageSeriesID = -4;

		DatabaseConnector dbConnector = getDatabaseConnector();
		try{
			// insert seriesName and groupID into ImageSeries table
			dbConnector.setQuery("INSERT INTO " + IG_TABLE_IMAGE_SERIES +
				" (SeriesName, GroupID) VALUES " +
				"(" + prepStringForQuery(seriesName) + ", " + destGroupID + ");");
			dbConnector.runUpdateQuery();
			dbConnector.close();

			// get ImageSeriesID generated
			dbConnector.setQuery("SELECT * FROM " + IG_TABLE_IMAGE_SERIES +
					" WHERE (SeriesName = " + prepStringForQuery(seriesName) + " AND GroupID = " + destGroupID + ");");
			dbConnector.runQuery();
			if(dbConnector.more())
			{
				newImageSeriesID = dbConnector.getIntegerFieldByName("ImageSeriesID");
				dbConnector.close();

				// get ImageSeriesSlide info for current ImageSeriesID
				dbConnector.setQuery("SELECT * FROM " + IG_TABLE_IMAGE_SERIES_SLIDES +
					" WHERE (ImageSeriesID = " + imageSeriesID + ");");

				dbConnector.runQuery();
				while(dbConnector.more())
				{
					long objectID = dbConnector.getLongField("ObjectID");
					// Every slide column is copied unchanged except ImageSeriesID, which is
					// replaced by the new series' ID.
					long imageID = dbConnector.getLongField("ImageID");
					int displayOrder = dbConnector.getIntegerFieldByName("DisplayOrder");
					int resolution = dbConnector.getIntegerFieldByName("Resolution");
					int xPosition = dbConnector.getIntegerFieldByName("XPosition");
					int yPosition = dbConnector.getIntegerFieldByName("YPosition");
					int width = dbConnector.getIntegerFieldByName("Width");
					int height = dbConnector.getIntegerFieldByName("Height");
					int viewTop = dbConnector.getIntegerFieldByName("ViewTop");
					int viewLeft = dbConnector.getIntegerFieldByName("ViewLeft");
					int enabled = dbConnector.getIntegerFieldByName("Enabled");
					int linkCount = dbConnector.getIntegerFieldByName("LinkCount");
					int totalWidth = dbConnector.getIntegerFieldByName("TotalWidth");
					int totalHeight = dbConnector.getIntegerFieldByName("TotalHeight");
					int maximized = dbConnector.getIntegerFieldByName("Maximized");
					int minimized = dbConnector.getIntegerFieldByName("Minimized");

					// copy ImageSeriesSlide info into new ImageSeriesSlide for new ImageSeriesID
					String query = "INSERT INTO " + IG_TABLE_IMAGE_SERIES_SLIDES +
					" (ImageSeriesID, ObjectID, ImageID," +
					" DisplayOrder, Resolution, Maximized, Minimized, XPosition, YPosition, Width, Height," +
					" ViewTop, ViewLeft, Enabled, LinkCount, TotalWidth, TotalHeight)" +
					" VALUES " +
					"(" + newImageSeriesID + ", " + objectID + ", " + imageID + ", " + displayOrder + ", " + resolution +
					", " + maximized + ", " + minimized + ", " + xPosition + ", " + yPosition + ", " + width + ", " + height +
					", " + viewTop + ", " + viewLeft + ", " + enabled + ", " + linkCount + ", " + totalWidth + ", " + totalHeight + ")";

					// Slide rows are written through quickUpdate so that dbConnector keeps walking
					// the source slides' result set.
					quickUpdate(query);

					dbConnector.next();
				}
			}else
				debugOut("Could not create copy of ImageSeries data.");
		}
		catch(Exception exc){
			debugOut("Exception in copyImageSeries: " + exc);
		}

		dbConnector.close();
		return newImageSeriesID;
	}

	/**
	 * Open a group read-only and return its group information
	 */
	public GroupInformation openGroupWithInfo(Integer imageCollection, String collectionName,
			String userID)
	{
		// This form always opens the group read-only.
		return openGroupWithInfo(imageCollection, collectionName, userID, true);
	}

	/**
	 * Open a group read-only and return its group ID
	 */
	@Override
	public int openGroup(Integer imageCollection, String collectionName,
			String userID)
	{
		// This form always opens the group read-only.
		return openGroup(imageCollection, collectionName, userID, true);
	}

	/**
	 * Open a group and return its group ID
	 */
	@Override
	public int openGroup(Integer imageCollection, String collectionName,
			String userID, boolean isReadOnly)
	{
		GroupInformation groupInfo = openGroupWithInfo(imageCollection,
				collectionName, userID, isReadOnly);
		return groupInfo.getGroupID();
	}
}
