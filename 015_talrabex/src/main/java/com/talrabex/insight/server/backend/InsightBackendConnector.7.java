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
 * Builds SQL for the image-group tables named by the public IG_TABLE_* fields, which can differ
 * per instance. IDs and numbers are concatenated into the SQL text; only series names pass through
 * prepStringForQuery. Most methods log errors and return null, false or a negative code instead of
 * throwing.
 */
public class InsightBackendConnector implements InsightBackend {

	// Tables
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_IMAGE_SERIES = "ImageSeries";
	public String IG_TABLE_IMAGE_SERIES_SLIDES = "ImageSeriesSlides";
	public String IG_TABLE_LPS = "LPS";
	public String IG_TABLE_PROFILE = "Profile";
	public String IG_TABLE_SPS = "SPS";

	/**
	 * Shared state between calls: openGroup and openClientSideGroup read it after newGroup, and
	 * openClientSideGroup sets it to -3 on failure. Parameters named groupID shadow it in the
	 * other methods.
	 */
	protected int groupID = 0;

	/**
	 * Returns one ImageFile object from the current record in this
	 * DatabaseConnector's result object.
	 *
	 * @param dbConn the database interface (should have a record from result object).
	 * @return the ImageFile object for the current record.
	 */
	public ImageFile getImageFile(DatabaseConnector dbConn)
	{
		ImageFile image = null;

		try
		{
			// Reads only the current row and does not advance the cursor; the caller moves to the
			// next record. Returns null when there is no row or any field read throws.
			if (dbConn != null && dbConn.more())
			{
				Dimension dim = new Dimension(dbConn.getIntegerField("Width"), dbConn.getIntegerField("Height"));
				int resSize = dbConn.getIntegerField("ResolutionSize");
				String mediaurl = getMediaUrl(dbConn);
				debugOut("media url = "+mediaurl);
				int format = ImageFile.getFormatTypeToInt(dbConn.getFieldByName("Format"));
				int mediaType = 1;
				// A missing or unreadable MediaType column falls back to 1 instead of discarding
				// the whole record.
				try { mediaType = dbConn.getIntegerField("MediaType"); } catch (Exception ex) { mediaType = 1; }

				image = new ImageFile(dim, resSize, mediaurl, format, mediaType);
				image.imageID = dbConn.getLongField("ImageID");
			}
		}
		catch (Exception e) { debugOut("Exception in getImageFile():\n"+InsightUtilities.getStackTrace(e)); }

		return image;
	}

	/**
	 * Returns the media URL for the current record.
	 *
	 * @param dbConn the database interface (should have a record from result object).
	 * @return the media URL.
	 */
	public String getMediaUrl(DatabaseConnector dbConn)
	{
		try
		{
			if (dbConn != null)
			{
				// The URL column is searched for by name, ignoring case, before it is read. This
				// is because the result set may not include it.
				String[] fieldStr = dbConn.getFieldNames();
				boolean haveURL = false;

				for (int i = 0; i < (fieldStr != null ? fieldStr.length : 0); i++)
				{
					if (fieldStr[i] != null && fieldStr[i].equalsIgnoreCase("URL"))
					{
						haveURL = true;
						break;
					}
				}

				if (haveURL && dbConn.getFieldByName("URL") != null && dbConn.getFieldByName("URL").length() > 0)
				{
					// For example, URL "base", LPS "3" and FileName "x.jpg" give "base/3/x.jpg".
					return (dbConn.getFieldByName("URL")+"/"+dbConn.getFieldByName("LPS")+"/"+dbConn.getFieldByName("FileName"));
				}

				// otherwise fall back to the file name alone
				return (dbConn.getFieldByName("FileName"));
			}
		}
		catch (Exception e) { debugOut("Exception in getMediaUrl():\n"+InsightUtilities.getStackTrace(e)); return null; }
		catch (Error e) { debugOut("Error in getMediaUrl():\n"+InsightUtilities.getStackTrace(e)); return null; }

		// Reached only when dbConn is null.
		return (null);
	}


	/**
	 * Returns the ImageGroup object for the given group ID.  The ImageGroup object includes
	 * the group name and ImageFiles for all images in the group for the given LPS and SPS.
	 *
	 * @param groupID the group ID.
	 * @param lpsID the LPS ID.
	 * @param spsID the SPS ID.
	 * @param collectionKey the collection key, if necessary.
	 * @param maxResolution the maximum image resolution (not used here).
	 * @return the ImageGroupFile.
	 */
	public ImageGroupFile getImageGroupFile(int groupID, int lpsID, int spsID, CollectionKey collectionKey, int maxResolution)
	{
		return getImageGroupFile(groupID, lpsID, spsID, collectionKey, maxResolution, true);
	}

	/**
	 * Returns the ImageGroup object for the given group ID.  The ImageGroup object includes
	 * the group name and ImageFiles for all images in the group for the given LPS and SPS.
	 *
	 * @param groupID the group ID.
	 * @param lpsID the LPS ID.
	 * @param spsID the SPS ID.
	 * @param collectionKey the collection key, if necessary.
	 * @param maxResolution the maximum image resolution (not used here).
	 * @param includeImageFiles whether to load any image files.
	 * @return the ImageGroupFile.
	 */
	public ImageGroupFile getImageGroupFile(int groupID, int lpsID, int spsID, CollectionKey collectionKey, int maxResolution, boolean includeImageFiles)
	{
		// With includeImageFiles false, the group gets an empty vector rather than null.
		Vector images = new Vector(0);

		if (includeImageFiles)
		{
			images = getImagesInGroup(groupID, lpsID, spsID, collectionKey);
		}
		// The group name is always this placeholder; no name is read from the database.
		String name = "(unspecified)";

		return (new ImageGroupFile(name, images));
	}

	/**
	 * Given a set of images, insert a temporary group into the database.
	 *
	 * @param baseGroupID the base group ID to which these are added, or null.
	 * @param images the set of images to add to the temporary group.
	 * @param fileName the name of the file import if guessing name based on that.
	 * @return the information of the new group, or null on failure.
	 */
	public GroupInformation openGroup(Integer baseGroupID, Vector images, String fileName)
	{
		GroupInformation groupInfo = null;

		// Rows are inserted only when images is non-null and newGroup returns -1. Any other result
		// leaves groupInfo null. The new group's ID is taken from the groupID field, not from
		// newGroup's return value.
		if (images != null && newGroup(baseGroupID, fileName) == -1)
		{
			DatabaseConnector dbConn = getDatabaseConnector();

			try
			{
				groupInfo = new GroupInformation();
				groupInfo.setGroupID(groupID);
				debugOut("Adding "+images.size()+" images into temporary group.");

				for (int i = 0; i < images.size(); i++)
				{
					ImageInGroup image = (ImageInGroup) images.elementAt(i);

					StringBuffer argList = new StringBuffer();
					StringBuffer valList = new StringBuffer();
					SqlQueryGenerator qGen = getQueryGeneratorUtil();

					qGen.appendFieldAndValue(argList, "GroupID", 2, valList, groupID);
					qGen.appendFieldAndValue(argList, "ImageID", 2, valList, image.getImageID());
					qGen.appendFieldAndValue(argList, "MviSeries", 2, valList, 0);
					// MpdSeries is 1 for multipage images and 0 otherwise. MviSeries always starts
					// at 0; MVI membership is recorded as separate rows by setMviSeries.
					qGen.appendFieldAndValue(argList, "MpdSeries", 2, valList, image.isMultipage() ? 1 : 0);
					qGen.appendFieldAndValue(argList, "ObjectID", 2, valList, 0);
					qGen.appendFieldAndValue(argList, "AbsoluteOrder", 2, valList, image.getAbsoluteOrder());

					dbConn.setQuery("INSERT INTO "+IG_TABLE_GROUP_IMAGE_MAP+
						" ("+argList.toString()+")"+
						" VALUES"+
						" ("+valList.toString()+")");

					dbConn.runUpdateQuery();
					// The connector is closed after each insert so it can be reused for the next
					// row.
					dbConn.close();
				}
			}
			catch (Exception e) { debugOut("Exception in openGroup():\n"+InsightUtilities.getStackTrace(e)); groupInfo = null; }
			catch (Error err) { debugOut("Error in openGroup():\n"+InsightUtilities.getStackTrace(err)); groupInfo = null; }
			// Also runs after a failed insert, so the connector is released even when groupInfo
			// was reset to null.
			dbConn.close();
		}

		return (groupInfo);
	}

	/**
	 * Given a set of images, insert a temporary group into the database.
	 *
	 * @param baseGroupID the base group ID to which these are added, or null.
	 * @param fileName the name of the file if guessing an import name.
	 * @param images the set of images to add to the temporary group.
	 * @return the new group ID, -3 on error, or -4 if newGroup did not return -1.
	 */
	public int openClientSideGroup(Integer baseGroupID, String servletPath, String fileName, Vector images)
	{
		// When newGroup returns anything but -1, the method returns -4 and writes no rows. Unlike
		// openGroup, images is not checked for null before use.
		if ( newGroup(baseGroupID, fileName) == -1 ) {

			DatabaseConnector dbConn = getDatabaseConnector();

			try
			{
				debugOut("Adding "+images.size()+" images into temporary group.");

				for (int i = 0; i < images.size(); i++)
				{
					ImageInGroup image = (ImageInGroup) images.elementAt(i);
					// Only GroupID, ImageID and ObjectID are written; MviSeries, MpdSeries and
					// AbsoluteOrder are left to the table's defaults.
					dbConn.setQuery(
						"INSERT INTO "+IG_TABLE_GROUP_IMAGE_MAP+" (GroupID, ImageID, ObjectID) VALUES ("+groupID+", "+image.getImageID()+", 0);");
					dbConn.runUpdateQuery();
					dbConn.close();
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in openClientSideGroup(): "+e);
				// This overwrites the groupID field itself, so any later reader of the field sees
				// -3 until it is set again. A null images list also ends here, because
				// images.size() throws inside the try.
				groupID = -3;
			}
			dbConn.close();
			return (groupID);
		}

		return -4;
	}

	/**
	 * Adds or removes the given image to the MVI series for the given group.
	 *
	 * @param groupID the group in which to change.
	 * @param imageID the image to change.
	 * @param isMVI whether the image is going into the MVI series.
	 */
	public void setMviSeries(int groupID, long imageID, boolean isMVI)
	{
		String query = "";

		// Adding to the MVI series inserts a second map row with MviSeries = 1 instead of updating
		// the image's existing row. Removal deletes only rows flagged MviSeries = 1, so the
		// image's ordinary membership row stays.
		if (isMVI)
			query = "INSERT INTO "+IG_TABLE_GROUP_IMAGE_MAP+"(GroupID, ImageID, MviSeries, ObjectID, AbsoluteOrder) VALUES("+groupID+", "+imageID+", 1, 0, 0)";
		else
			query = "DELETE FROM "+IG_TABLE_GROUP_IMAGE_MAP+" WHERE (GroupID = "+groupID+" AND ImageID = "+imageID+" AND MviSeries = 1)";

		quickUpdate(query);
	}

	/**
	 * Answers whether the given group has any images in multiview format
	 * in the current MVI series.
	 *
	 * @param groupID the group ID to check for MVI images.
	 * @param lpsID the LPS ID of the images (to constrain).
	 * @param spsID the SPS ID of the images (to constrain).
	 * @return true if any images are in the MVI series for this pair.
	 */
    public boolean groupHasMultiviewImages(int groupID, int lpsID, int spsID)
    {
        debugOut("in groupHasMultiviewImages("+groupID+", "+lpsID+", "+spsID+")");

        int count = 0;
        boolean has = false;
        DatabaseConnector dbConn = getDatabaseConnector();
        SqlQueryGenerator qGen = getQueryGenerator();

        try
        {
			qGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			qGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[] {"ImageID"}, 0);
			qGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID)+
				" AND "+IG_TABLE_GROUP_IMAGE_MAP+".MviSeries = 1");

			// The LPS/SPS joins and the profile subselect are skipped only when both IDs are
			// negative. With lpsID = -1 and spsID = 5 the query is still constrained and matches
			// ProfileId = -1.
			boolean constrainSpsLps = !(lpsID < 0 && spsID < 0);

			if (constrainSpsLps)
			{
				qGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[] {"LPSid"}, 0);
				// SPS rows are matched to image files on Format, ResolutionSize and MediaType
				// together, so an image counts only when all three match a row with the profile's
				// SPSNum.
				qGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[] {"Format", "ResolutionSize", "MediaType"}, 0);
				qGen.appendToWhere(
					IG_TABLE_SPS+".SPSNum = (" +
						"SELECT SPSNum FROM "+IG_TABLE_PROFILE+" WHERE "+IG_TABLE_PROFILE+".ProfileId = "+lpsID+" AND "+IG_TABLE_PROFILE+".CollectionId = "+spsID+")");
			}

            dbConn.setQuery(qGen.getQuery());

            debugOut("Query is:\n"+dbConn.getQuery());
			dbConn.runQuery();
			// Only the presence of a first row matters; rows are never counted.
			has = dbConn.more();
		}
		catch (Exception e) { debugOut("Exception in groupHasMultiviewImages():\n"+InsightUtilities.getStackTrace(e)); }

		dbConn.close();

		return (has);
	}

	/**
	 * Answers whether the given group has any images in multipage format
	 * in the current MPD series.
	 *
	 * @param groupID the group ID to check for MPD images.
	 * @param lpsID the LPS ID of the images (to constrain).
	 * @param spsID the SPS ID of the images (to constrain).
	 * @return true if any images are in the MPD series of the entire group.
	 */
	public boolean groupHasMultipageDocuments(int groupID, int lpsID, int spsID)
	{
		debugOut("in groupHasMultipageDocuments("+groupID+", "+lpsID+", "+spsID+")");

		int count = 0;
		boolean has = false;
		DatabaseConnector dbConn = getDatabaseConnector();
		SqlQueryGenerator qGen = getQueryGenerator();

		try
		{
			qGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			qGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
			qGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[] {"ImageID"}, 0);
			qGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID)+
				" AND "+IG_TABLE_GROUP_IMAGE_MAP+".MpdSeries = 1");

			boolean constrainSpsLps = !(lpsID < 0 && spsID < 0);

			if (constrainSpsLps)
			{
				qGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[] {"LPSid"}, 0);
				qGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[] {"Format", "ResolutionSize", "MediaType"}, 0);
				qGen.appendToWhere(
					IG_TABLE_SPS+".SPSNum = (" +
						"SELECT SPSNum FROM "+IG_TABLE_PROFILE+" WHERE "+IG_TABLE_PROFILE+".ProfileId = "+lpsID+" AND "+IG_TABLE_PROFILE+".CollectionId = "+spsID+")");
			}

			dbConn.setQuery(qGen.getQuery());

			debugOut("MPD query:\n"+dbConn.getQuery());
			dbConn.runQuery();
			has = dbConn.more();
		}
		catch (Exception e) { debugOut("Exception in groupHasMultipageDocuments(): "+e); }

		dbConn.close();

		return (has);
	}

	/**
	 * Answers whether the given group has an absolute ordering of images
	 * in the current group.
	 *
	 * @param groupID the group ID to check for absolute ordering.
	 * @return true if the entire group has the an absolute ordering.
	 */
	public boolean groupIsAbsoluteOrdered(int groupID, int lpsID, int spsID)
	{
		debugOut("in groupIsAbsoluteOrdered("+groupID+", "+lpsID+", "+spsID+")");

		int count = 0;
		DatabaseConnector dbConn = getDatabaseConnector();

		try
		{
			SqlQueryGenerator qGen = getQueryGenerator();
			// Unlike the other group checks, this filters on GroupID directly and does not
			// constrain by LPS or SPS; lpsID and spsID are only logged.
			qGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, "*");
			qGen.appendToWhere("GroupID = " + groupID);
			qGen.appendToWhere("AbsoluteOrder > 0");

			dbConn.setQuery(SqlQueryGenerator.getCountQuery(qGen.getQuery(), "AbsCount"));
			debugOut("groupIsAbsoluteOrdered query:\n"+dbConn.getQuery());
			dbConn.runQuerySafe();
			// A single row with AbsoluteOrder above 0 is enough for true. If no row comes back or
			// the query throws, count stays 0 and the answer is false.
			if (dbConn.more()) count = dbConn.getIntegerField("AbsCount");
		}
		catch (Exception e) { debugOut("Exception in groupIsAbsoluteOrdered():\n"+InsightUtilities.getStackTrace(e));	}
		dbConn.close();

		return (count > 0);
	}

	/**
	 * Answers whether the given group has at least one image of the given media type.
	 *
	 * @param mediaType the media type integer to ensure the group contains.
	 * @param groupId the group ID to check for media type.
	 * @param lpsID the LPS ID of the images (to constrain).
	 * @param spsID the SPS ID of the images (to constrain).
	 * @return true if the entire group contains at least one image of the given media type.
	 */
	public boolean groupContainsMediaType(int mediaType, int groupID, int lpsID, int spsID)
	{
		debugOut("in groupContainsMediaType("+mediaType+", "+groupID+", "+lpsID+", "+spsID+")");

		int count = 0;
		boolean has = false;
		DatabaseConnector dbConn = getDatabaseConnector();
		SqlQueryGenerator qGen = getQueryGenerator();

		try
		{
			qGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			qGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
			qGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[] {"ImageID"}, 0);
			qGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID)+
				" AND "+IG_TABLE_IMAGE_FILES+".MediaType = " + mediaType);

			boolean constrainSpsLps = !(lpsID < 0 && spsID < 0);

			if (constrainSpsLps)
			{
				qGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[] {"LPSid"}, 0);
				qGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[] {"Format", "ResolutionSize", "MediaType"}, 0);
				qGen.appendToWhere(
					IG_TABLE_SPS+".SPSNum = (" +
						"SELECT SPSNum FROM "+IG_TABLE_PROFILE+" WHERE "+IG_TABLE_PROFILE+".ProfileId = "+lpsID+" AND "+IG_TABLE_PROFILE+".CollectionId = "+spsID+")");
			}

			dbConn.setQuery(qGen.getQuery());

			debugOut("Group contains media type query is:\n"+dbConn.getQuery());
			dbConn.runQuery();
			has = dbConn.more();
		}
		catch (Exception e) { debugOut("Exception in groupContainsMediaType():\n"+InsightUtilities.getStackTrace(e)); }

		dbConn.close();

		return (has);
	}

	/**
	 * Removes any saved ImageSeries for the given group.
	 *
	 * @param groupID the group ID to remove ImageSeries for.
	 */
	protected void removeAllImageSeries(int groupID)
	{
		debugOut("Removing any ImageSeries for group ID "+groupID);

		DatabaseConnector dbConn = getDatabaseConnector();

		try
		{
			// Group IDs below 1 are ignored, so nothing is removed for 0 or negative IDs.
			if (groupID >= 1)
			{
				dbConn.setQuery("SELECT * FROM "+IG_TABLE_IMAGE_SERIES+" WHERE GroupID = "+groupID);
				dbConn.runQuery();
				int id = 0;

				while (dbConn.more())
				{
					id = dbConn.getIntegerFieldByName("ImageSeriesID");
					removeImageSeries(id);
					dbConn.next();
				}
			}
		}
		catch (Exception e) { debugOut("Exception in removeAllImageSeries: "+e); }

		dbConn.close();
	}

	/**
	 * Removes an individual ImageSeries and all of its slides.
	 *
	 * @param seriesID the series ID to remove.
	 */
	public void removeImageSeries(int seriesID)
	{
		// Slides are deleted before their series row. If the second delete fails, the series row
		// remains with no slides.
		String query = "DELETE FROM "+IG_TABLE_IMAGE_SERIES_SLIDES+" WHERE ImageSeriesID = "+seriesID;

		quickUpdate(query);

		query = "DELETE FROM "+IG_TABLE_IMAGE_SERIES+" WHERE ImageSeriesID = "+seriesID;

		quickUpdate(query);
	}

	/**
	 * Copies ImageSeries from an existing group to another group.
	 *
	 * @param start the source group ID.
	 * @param end the destination group ID.
	 */
	protected void copyAllImageSeries(int start, int end)
	{
		copyAllImageSeries(start, end, null);
	}

	/**
	 * Copies ImageSeries from an existing group to another group.
	 *
	 * @param start the source group ID.
	 * @param end the destination group ID.
	 */
	protected void copyAllImageSeries(int start, int end, GroupInformation gInfo)
	{
		debugOut("Copying any ImageSeries from "+start+" to "+end);

		DatabaseConnector dbConn = getDatabaseConnector();

		try
		{
			// Both group IDs must be at least 1, otherwise nothing is copied.
			if (start >= 1 && end >= 1)
			{
				dbConn.setQuery("SELECT * FROM "+IG_TABLE_IMAGE_SERIES+" WHERE GroupID = "+start);
				dbConn.runQuery();
				int id = 0;
				Object info = null;
				String name = null;
				while (dbConn.more())
				{
					id = dbConn.getIntegerFieldByName("ImageSeriesID");
					name = dbConn.getFieldByName("SeriesName");
					copyImageSeries(id, name, end);
					dbConn.next();
				}
			}
		}
		catch (Exception e) { debugOut("Exception in copyAllImageSeries: "+e); }

		dbConn.close();
	}

	/**
	 * Copies an individual ImageSeries and all of its slides.
	 *
	 * @param oldSeriesID the old series ID which is known to exist.
	 * @param seriesName the series name for the copy.
	 * @param toGroupID the destination group ID.
	 * @return the new series ID, or -4 on failure.
	 */
	protected int copyImageSeries(int oldSeriesID, String seriesName, int toGroupID)
	{
		debugOut("Copying ImageSeries "+oldSeriesID+" to group "+toGroupID);

		int newSeriesID = -4;
		DatabaseConnector dbConn = getDatabaseConnector();

		try
		{
			dbConn.setQuery("INSERT INTO "+IG_TABLE_IMAGE_SERIES+" (SeriesName, GroupID) VALUES ("+
				prepStringForQuery(seriesName)+", "+toGroupID+");");
			dbConn.runUpdateQuery();
			dbConn.close();

			// The new series ID is found by name and destination group after the insert. This
			// assumes seriesName is unique within toGroupID; with duplicates, the first matching
			// row supplies the ID.
			dbConn.setQuery("SELECT * FROM "+IG_TABLE_IMAGE_SERIES+" WHERE (SeriesName = "+
				prepStringForQuery(seriesName)+" AND GroupID = "+toGroupID+");");
			dbConn.runQuery();
			if (dbConn.more())
			{
				newSeriesID = dbConn.getIntegerFieldByName("ImageSeriesID");
				// newSeriesID is already set here, so if copying slides fails later the method
				// still returns the new ID with only some slides copied. -4 comes back only when
				// the insert or the lookup fails.
				dbConn.close();

				dbConn.setQuery("SELECT * FROM "+IG_TABLE_IMAGE_SERIES_SLIDES+" WHERE (ImageSeriesID = "+
					oldSeriesID+");");
				dbConn.runQuery();
				long obj = 0;
				long image = 0;
				int disp = 0;
				int res = 0;
				int x = 0;
				int y = 0;
				int width = 0;
				int height = 0;
				int viewT = 0;
				int viewL = 0;
				int enabled = 0;
				int lc = 0;
				int totalWidth = 0;
				int totalHeight = 0;
				int maxed = 0;
				int mined = 0;

				while (dbConn.more())
				{
					obj = dbConn.getLongField("ObjectID");
					image = dbConn.getLongField("ImageID");
					disp = dbConn.getIntegerFieldByName("DisplayOrder");
					res = dbConn.getIntegerFieldByName("Resolution");
					x = dbConn.getIntegerFieldByName("XPosition");
					y = dbConn.getIntegerFieldByName("YPosition");
					width = dbConn.getIntegerFieldByName("Width");
					height = dbConn.getIntegerFieldByName("Height");
					viewT = dbConn.getIntegerFieldByName("ViewTop");
					viewL = dbConn.getIntegerFieldByName("ViewLeft");
					enabled = dbConn.getIntegerFieldByName("Enabled");
					lc = dbConn.getIntegerFieldByName("LinkCount");
					totalWidth = dbConn.getIntegerFieldByName("TotalWidth");
					totalHeight = dbConn.getIntegerFieldByName("TotalHeight");
					maxed = dbConn.getIntegerFieldByName("Maximized");
					mined = dbConn.getIntegerFieldByName("Minimized");

					// Slides are written through quickUpdate, not dbConn, so the slide result set
					// dbConn is iterating is not replaced. Only ImageSeriesID changes; ObjectID,
					// ImageID and layout values are copied as read.
					quickUpdate("INSERT INTO "+IG_TABLE_IMAGE_SERIES_SLIDES+
						" (ImageSeriesID, ObjectID, ImageID,"+
						" DisplayOrder, Resolution, Maximized, Minimized, XPosition, YPosition, Width, Height,"+
						" ViewTop, ViewLeft, Enabled, LinkCount, TotalWidth, TotalHeight)"+
						" VALUES ("+
						newSeriesID+", "+
						obj+", "+
						image+", "+
						disp+", "+
						res+", "+
						maxed+", "+
						mined+", "+
						x+", "+
						y+", "+
						width+", "+
						height+", "+
						viewT+", "+
						viewL+", "+
						enabled+", "+
						lc+", "+
						totalWidth+", "+
						totalHeight+")");
					dbConn.next();
				}
			}
			else debugOut("Could not create copy of ImageSeries data.");
		}
		catch (Exception e) { debugOut("Exception in copyImageSeries: "+e); }

		dbConn.close();

		return (newSeriesID);
	}
}
