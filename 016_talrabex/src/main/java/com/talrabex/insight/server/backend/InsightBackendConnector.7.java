package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import java.awt.Dimension;
import java.util.Vector;

/**
 * InsightBackend over a SQL store. Each method opens its own connector and closes it before
 * returning, and logs failures through debugOut. Failures come back as empty, null, false or
 * negative results instead of being thrown.
 */
public class InsightBackendConnector implements InsightBackend
{
	// hard-coded table names.
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	/**
	 * Table names are plain instance fields, so each instance can point its queries at other
	 * tables.
	 */
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_LPS = "LPS";
	public String IG_TABLE_PROFILE = "Profile";
	public String IG_TABLE_SPS = "SPS";

	/**
	 * Holds the id of the most recently opened group; openGroup and openClientSideGroup read it
	 * right after newGroup succeeds.
	 */
	protected int groupID = 0;

	////////////////////////////////////////////////////////
	// implements InsightBackend
	////////////////////////////////////////////////////////

	public Vector getImageFiles(Vector imageIDs, int profileID, int userCollection, boolean includeJP2)
	{
		debugOut("in getImageFiles().");
		Vector imageFiles = new Vector();
		// Returns an empty vector without opening a connector.
		if (imageIDs == null || imageIDs.size() <= 0)
			return imageFiles;

		DatabaseConnector connector = getDatabaseConnector();
		try {
			// start a simple query
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable(IG_TABLE_IMAGE_FILES, null,
				new String[]{"Format", "MediaType", "ResolutionSize", "ImageID", "Filename", "Width", "Height" });
			query.appendToWhere(
				IG_TABLE_IMAGE_FILES + ".ImageID IN ("
				+ InsightUtilities.getListString(imageIDs) + ")");

			// with a profile or a collection, restrict to the files the profile makes available
			if (profileID >= 0 || userCollection >= 0) {
				query.addTable(IG_TABLE_SPS, null, "URL");
				query.addTable(IG_TABLE_LPS, null, "LPS");
				query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
					new String[]{"LPSid"}, 0);
				query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
					new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
				query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
					new String[]{"SPSNum"}, 0);
				// only include files that are made available to us in the profile^collection we're looking at
				query.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID +
						" AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
				// leave out JP2 files unless the client asks for them
				if (!includeJP2) {
					// prepStringForQuery is used to quote the literal for the SQL text.
					query.appendToWhere(IG_TABLE_SPS + ".Format <> " + prepStringForQuery("JP2"));
				}
			}
			query.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
			query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

			connector.setQuery(query.getQuery());
			debugOut(new StringBuffer().append("Get image files query:\n").append(connector.getQuery()).toString());
			connector.runQuery();
			// group the files into one vector per ImageID
			while(connector.more()) {
				// Relies on the ORDER BY above: rows come sorted by ImageID, then ResolutionSize,
				// so each per-image vector ends up ordered from lowest to highest resolution.
				ImageFile theFile = getImageFile(connector);
				if (theFile != null) {
					Vector theImageSet = null;
					for (int i = 0; i < imageFiles.size(); i++)
					{
						theImageSet = (Vector)imageFiles.get(i);
						// The emptiness check guards get(0); a set is only ever created together
						// with its first file.
						if (InsightUtilities.isNonEmpty(theImageSet)
								&& ((ImageFile)theImageSet.get(0)).getImageID() == theFile.getImageID())
							break;
						// Reset on every miss so that a null after the loop means no set exists
						// yet for this ImageID and a new one must be added.
						theImageSet = null;
					}
					if (theImageSet == null) {
						theImageSet = new Vector(0);
						imageFiles.add(theImageSet);
					}
					theImageSet.add(theFile);
				}
				connector.next();
			}
		} catch (Exception e) {
			debugOut(new StringBuffer().append("Exception in getImageFiles():\n")
				.append(InsightUtilities.getStackTrace(e)).toString());
		}
		// Closed outside the try so it runs after both a normal loop and a caught exception.
		connector.close();

		return imageFiles;
	}

	public Vector getImageFiles(long imageID, int profileID, int userCollection, boolean includeJP2)
	{
		debugOut("in getImageFiles().");
		Vector resVect = new Vector();
		DatabaseConnector connector = getDatabaseConnector();
		try {
			//start a simple query
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"Format", "MediaType", "ResolutionSize", "ImageID", "Filename", "Width", "Height" });
			query.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);
			// with a profile or a collection, restrict to the files the profile makes available
			if (profileID >= 0 || userCollection >= 0) {
				query.addTable(IG_TABLE_SPS, null, "URL");
				query.addTable(IG_TABLE_LPS, null, "LPS");
				query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
				query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
				query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[]{"SPSNum"}, 0);
				query.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID);
				query.appendToWhere(IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
				// SOURCE files are left out only when a profile or collection restricts the query.
				query.appendToWhere(IG_TABLE_IMAGE_FILES + ".Format != 'SOURCE'");
				if (!includeJP2) {
					// leave out JP2 files unless the client asks for them
					query.appendToWhere(IG_TABLE_SPS + ".Format <> " + prepStringForQuery("JP2"));
				}
			}
			query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
			connector.setQuery(query.getQuery());
			debugOut(new StringBuffer().append("Get image files query:\n").append(connector.getQuery()).toString());
			connector.runQuery();
			if(connector.more()) {
				//write at most nine images to resVect
				for (int i = 0; i < 9; i++)
				{
					ImageFile file = getImageFile(connector);
					if (file != null)
						resVect.addElement(file);
					connector.next();
					if (!connector.more())
						break;
				}
			}
		} catch (Exception e) {
			debugOut(new StringBuffer().append("Exception in getImageFiles():\n")
				.append(InsightUtilities.getStackTrace(e)).toString());
		}
		connector.close();
		return resVect;
	}

	public ImageFile getImageFile(long imageID, int resolution, int profileID, int userCollection)
	{
		debugOut("in getImageFile().");
		ImageFile imageFile = null;

		DatabaseConnector connector = getDatabaseConnector();
		try {
			//start a simple query
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"Format", "MediaType", "ResolutionSize", "ImageID", "Filename", "Width", "Height" });
			query.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID + " AND " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolution);
			// with a profile or a collection, restrict to the files the profile makes available
			if (profileID >= 0 || userCollection >= 0) {
				query.addTable(IG_TABLE_SPS, null, "URL");
				query.addTable(IG_TABLE_LPS, null, "LPS");
				query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
				query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
				query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[]{"SPSNum"}, 0);
				query.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID);
				query.appendToWhere(IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
			}
			connector.setQuery(query.getQuery());
			debugOut(new StringBuffer().append("Get image file query:\n").append(connector.getQuery()).toString());
			connector.runQuery();
			// Only the first matching row is used when several files share the image and
			// resolution.
			if(connector.more()) {
				imageFile = getImageFile(connector);
			}
		} catch (Exception e) {
			debugOut(new StringBuffer().append("Exception in getImageFile():\n")
				.append(InsightUtilities.getStackTrace(e)).toString());
		}
		connector.close();
		return imageFile;
	}

	/**
	 * Reads only the current row and never advances the connector; callers must call next()
	 * themselves. Returns null when there is no row or any read fails.
	 */
	public ImageFile getImageFile(DatabaseConnector connector) {
		ImageFile imageFile = null;
		try {
			if (connector != null) {
				if(connector.more()) {
					Dimension imageDim = new Dimension(connector.getIntegerField("Width"), connector.getIntegerField("Height"));
					int resolution = connector.getIntegerField("ResolutionSize");
					String url = getMediaUrl(connector);
					int format = ImageFile.getFormatTypeToInt(connector.getFieldByName("Format"));
					int mediaType;
					try {
						mediaType = connector.getIntegerField("MediaType");
					} catch (Exception e) {
						mediaType = 1;
					}
					imageFile = new ImageFile(imageDim, resolution, url, format, mediaType);
					imageFile.imageID = connector.getLongField("ImageID");
				}
			}
		} catch (Exception e) {
			debugOut(new StringBuffer().append("Exception in getImageFile():\n")
				.append(InsightUtilities.getStackTrace(e)).toString());
		}
		return imageFile;
	}

	public String getMediaUrl(DatabaseConnector connector) {
		try {
			if (connector != null) {
				String theURLName = "URL";
				String theLPSName = "LPS";
				String theFilenameName = "FileName";
				// The presence of a URL column is how this tells whether the query joined SPS; the
				// column names are compared case-insensitively.
				String[] columns = connector.getFieldNames();
				boolean hasSPSTable = false;
				for (int i = 0; columns != null && i < columns.length; i++) {
					if (columns[i] != null && columns[i].equalsIgnoreCase(theURLName)) {
						hasSPSTable = true;
						break;
					}
				}
				if (hasSPSTable) {
					// URL "u", LPS "l" and FileName "f.jpg" give "u/l/f.jpg".
					return connector.getFieldByName(theURLName)
						+ "/" + connector.getFieldByName(theLPSName)
						+ "/" + connector.getFieldByName(theFilenameName);
				} else {
					return connector.getFieldByName(theFilenameName);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			debugOut(new StringBuffer().append("Exception in getMediaUrl():\n")
				.append(InsightUtilities.getStackTrace(e)).toString());
			return null;
		} catch (Error e) {
			debugOut(new StringBuffer().append("Error in getMediaUrl():\n")
				.append(InsightUtilities.getStackTrace(e)).toString());
			return null;
		}
	}

	/**
	 *	Returns the ImageGroupFile with the images of the group.
	 *
	 * @param groupID  The ID of the group to get the list of images from.
	 * @param profileID The id number of the profile for the client making the request
	 * @param userCollection the user collection for the client
	 * @param key the unique ID of the collection the ImageGroup is apart of
	 */
	public ImageGroupFile getImageGroupFile(int groupID, int profileID, int userCollection,
			CollectionKey key, int thumbnailSize)
	{
		// Defaults to filling the group with its images.
		return getImageGroupFile(groupID, profileID, userCollection, key, thumbnailSize, true);
	}

	/**
	 *	Returns the ImageGroupFile
	 *
	 * @param groupID  The ID of the group to get the list of images from.
	 * @param profileID The id number of the profile for the client making the request
	 * @param userCollection the user collection for the client
	 * @param key the unique ID of the collection the ImageGroup is apart of
	 * @param incImagesInGroup If true the ImageGroupFile is populated with the images in the group
	 */
	public ImageGroupFile getImageGroupFile(int groupID, int profileID, int userCollection,
			CollectionKey key, int thumbnailSize, boolean incImagesInGroup)
	{
		Vector imagesInGroup = new Vector(0);
		ImageGroupFile igf;
		if(incImagesInGroup)
			imagesInGroup = getImagesInGroup(groupID, profileID, userCollection, key);
		// The name is always "(unspecified)". With incImagesInGroup false the group holds an empty
		// vector, not null.
		igf = new ImageGroupFile("(unspecified)", imagesInGroup);
		return igf;
	}

	/**
	 *  Opens a new imageGroup.
	 *  @param uniqueCollectionID The collection the group is opened in.
	 *	@param imagesInGroup A vector of ImageInGroups to fill
	 *		the new group with.
	 *  @param vcID The id of the backend the client wants to use.
	 *	@return information on the new group, or null if it could not be opened.
	 *
	 *	@see #newGroup
	 */

	public GroupInformation openGroup(Integer uniqueCollectionID, Vector imagesInGroup, String vcID)
	{
		GroupInformation newGroup = null;
		// Short-circuits on a null vector, so no group is created. Otherwise it proceeds only when
		// newGroup returns -1, and the groupID field is then read as the new group's id.
		if(imagesInGroup != null && newGroup(uniqueCollectionID, vcID) == -1) {
			DatabaseConnector connector = getDatabaseConnector();
			try {
				newGroup = new GroupInformation();
				newGroup.setGroupID(groupID);
				//loop through all the images and insert them into temp db table
				debugOut(new StringBuffer().append("Adding ").append(imagesInGroup.size()).append(" images into temporary group.").toString());

				for(int i = 0; i < imagesInGroup.size(); i++) {
					ImageInGroup imageInGroup = (ImageInGroup)imagesInGroup.elementAt(i);
					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();
					SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

					sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 2, valueList, groupID);
					sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 2, valueList, imageInGroup.getImageID());
					sqlGenUtil.appendFieldAndValue(fieldList, "MviSeries", 2, valueList, 0);
					// Multipage images are flagged with MpdSeries 1; every inserted row starts
					// with MviSeries and ObjectID at 0.
					sqlGenUtil.appendFieldAndValue(fieldList, "MpdSeries", 2, valueList, imageInGroup.isMultipage() ? 1 : 0);
					sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, 0);
					sqlGenUtil.appendFieldAndValue(fieldList, "AbsoluteOrder", 2, valueList, imageInGroup.getAbsoluteOrder());

					connector.setQuery("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP +
						" (" + fieldList.toString() + ")" +
						" VALUES (" + valueList.toString() + ")");

					connector.runUpdateQuery();
					// The same connector is closed after each insert and then given a new query,
					// so every row is written as a separate update.
					connector.close();

				}
			}
			catch (Exception exc) {
				debugOut(new StringBuffer().append("Exception in openGroup():\n")
					.append(InsightUtilities.getStackTrace(exc)).toString());
				// Any failure returns null even after some rows were inserted; those rows are not
				// removed here.
				newGroup = null;
			}
			catch (Error err) {
				debugOut(new StringBuffer().append("Error in openGroup():\n")
					.append(InsightUtilities.getStackTrace(err)).toString());
				newGroup = null;
			}
			connector.close();
		}

		return newGroup;
	}

	/**
	 *  Opens a new imageGroup for the client.
	 *  @param uniqueCollectionID The collection the group is opened in.
	 *	@param imagesInGroup A vector of ImageInGroups to fill
	 *			the new group with.
	 *  @param vcID The id of the backend the client wants to use.
	 *	@return groupID of the new group, -3 if the images could not be added,
	 *			-4 if the group could not be created.
	 *
	 *	@see #newGroup
	 */

	public int openClientSideGroup(Integer uniqueCollectionID, String theGroupName, String vcID, Vector imagesInGroup)
	{
		// Returns -4 without touching the database when the group cannot be created.
		if(newGroup(uniqueCollectionID, vcID) == -1) {
			DatabaseConnector databaseConnector = getDatabaseConnector();
			try {
				//loop through all the images and insert them into temp db table
				debugOut(new StringBuffer().append("Adding ").append(imagesInGroup.size()).append(" images into temporary group.").toString());
				for(int i = 0; i < imagesInGroup.size(); i++) {
					ImageInGroup imageInGroup = (ImageInGroup)imagesInGroup.elementAt(i);
					// Only GroupID, ImageID and ObjectID are written here, unlike openGroup, which
					// also sets the series and order columns.
					databaseConnector.setQuery("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP + " (GroupID, ImageID, ObjectID) VALUES (" + groupID + ", " + imageInGroup.getImageID() + ", " + "0" + ");");
					databaseConnector.runUpdateQuery();
					databaseConnector.close();
				}
			} catch (Exception exc) {
				debugOut(new StringBuffer().append("Exception in openClientSideGroup(): ").append(exc).toString());
				// Overwrites the groupID field itself, so the -3 is still in the field after this
				// call. A null image vector also ends here, through the exception from size().
				groupID = -3;
			}
			databaseConnector.close();
			return(groupID);
		}

		return(-4);
	}

	public void setMviSeries(int groupID, long imageID, boolean mviSeries)
	{
		// Turning the flag on adds an extra map row with MviSeries 1. Turning it off deletes only
		// such rows, so the image's ordinary membership row is kept.
		if (mviSeries) {
			quickUpdate(
				new StringBuffer().append("INSERT INTO ").append(IG_TABLE_GROUP_IMAGE_MAP)
				.append("(GroupID, ImageID, MviSeries, ObjectID, AbsoluteOrder) VALUES(")
				.append(groupID).append(", ").append(imageID).append(", 1, 0, 0)").toString());
		} else {
			quickUpdate(
				new StringBuffer().append("DELETE FROM ").append(IG_TABLE_GROUP_IMAGE_MAP)
				.append(" WHERE (GroupID = ").append(groupID)
				.append(" AND ImageID = ").append(imageID)
				.append(" AND MviSeries = 1)").toString());
		}
	}

	public boolean groupHasMultiviewImages(int groupID, int profileID, int userCollection)
	{
		debugOut(new StringBuffer().append("in groupHasMultiviewImages(")
		.append(groupID).append(", ").append(profileID)
		.append(", ").append(userCollection).append(")").toString());
		boolean mviSeries = false;
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();

		try {
			//add IG_TABLE_GROUP_IMAGE_MAP to join statement
			query.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			query.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES,
				new String[]{ "ImageID" }, 0);
			query.appendToWhere(
				new StringBuffer().append(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID))
				.append(" AND ").append(IG_TABLE_GROUP_IMAGE_MAP).append(".MviSeries = 1").toString());

			boolean matchFormat = profileID >= 0 || userCollection >= 0;
			if (matchFormat) {
				query.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES,
					new String[]{"LPSid"}, 0);
				query.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES,
					new String[]{"Format", "ResolutionSize", "MediaType" }, 0);
				// The profile and collection pick the SPSNum through a subquery, so only files in
				// a format the profile offers count.
				query.appendToWhere(
					new StringBuffer().append(IG_TABLE_SPS).append(".SPSNum = (")
					.append("SELECT SPSNum FROM ").append(IG_TABLE_PROFILE).append(" WHERE ")
					.append(IG_TABLE_PROFILE).append(".ProfileId = ").append(profileID).append(" AND ")
					.append(IG_TABLE_PROFILE).append(".CollectionId = ").append(userCollection).append(")").toString());
			}

			connector.setQuery(query.getQuery());
			debugOut(new StringBuffer().append("Query is:\n").append(connector.getQuery()).toString());
			connector.runQuery();

			// Only the existence of a row matters; no fields are read.
			mviSeries = connector.more();
		}
		catch(Exception exc) {
			debugOut(new StringBuffer().append("Exception in groupHasMultiviewImages():\n")
				.append(InsightUtilities.getStackTrace(exc)).toString());
			mviSeries = false;
		}

		connector.close();
		return mviSeries;
	}

	public boolean groupHasMultipageDocuments(int groupID, int profileID, int userCollection)
	{
		debugOut(new StringBuffer().append("in groupHasMultipageDocuments(")
		.append(groupID).append(", ").append(profileID)
		.append(", ").append(userCollection).append(")").toString());
		boolean mpdSeries = false;
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();
		try {
			query.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			query.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{});
			query.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES,
				new String[]{ "ImageID" }, 0);
			query.appendToWhere(
				new StringBuffer().append(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID))
				.append(" AND ").append(IG_TABLE_GROUP_IMAGE_MAP).append(".MpdSeries = 1").toString());

			boolean matchFormat = profileID >= 0 || userCollection >= 0;
			if (matchFormat) {
				query.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES,
					new String[]{"LPSid"}, 0);
				query.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES,
					new String[]{"Format", "ResolutionSize", "MediaType" }, 0);
				query.appendToWhere(
					new StringBuffer().append(IG_TABLE_SPS).append(".SPSNum = (")
					.append("SELECT SPSNum FROM ").append(IG_TABLE_PROFILE).append(" WHERE ")
					.append(IG_TABLE_PROFILE).append(".ProfileId = ").append(profileID).append(" AND ")
					.append(IG_TABLE_PROFILE).append(".CollectionId = ").append(userCollection).append(")").toString());
			}

			//output query for testing
			connector.setQuery(query.getQuery());
			debugOut(new StringBuffer().append("MPD query:\n").append(connector.getQuery()).toString());
			connector.runQuery();
			// A query failure is reported as false, the same as a group with no multipage
			// documents.
			mpdSeries = connector.more();

		} catch (Exception exc) {
			debugOut(new StringBuffer().append("Exception in groupHasMultipageDocuments(): ").append(exc).toString());
			mpdSeries = false;
		}
		connector.close();
		return mpdSeries;
	}

	public boolean groupIsAbsoluteOrdered(int groupID, int profileID, int userCollection)
	{
		debugOut(new StringBuffer().append("in groupIsAbsoluteOrdered(")
			.append(groupID).append(", ").append(profileID)
			.append(", ").append(userCollection).append(")").toString());
		int count = 0;
		DatabaseConnector connector = getDatabaseConnector();
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable(IG_TABLE_GROUP_IMAGE_MAP, "*");
			query.appendToWhere("GroupID = " + groupID);
			query.appendToWhere("AbsoluteOrder > 0");

			// getCountQuery wraps the filtered query and names the count column AbsCount, which is
			// read back below.
			connector.setQuery(SqlQueryGenerator.getCountQuery(query.getQuery(), "AbsCount"));
			debugOut(new StringBuffer().append("groupIsAbsoluteOrdered query:\n").append(connector.getQuery()).toString());
			connector.runQuerySafe();
			if (connector.more()) {
				count = connector.getIntegerField("AbsCount");
			}
		} catch (Exception exc) {
			debugOut(new StringBuffer().append("Exception in groupIsAbsoluteOrdered():\n")
				.append(InsightUtilities.getStackTrace(exc)).toString());
		}
		connector.close();
		// True when at least one image in the group has an AbsoluteOrder above 0; an error also
		// leaves the count at 0 and gives false.
		return count > 0;
	}

}
