package com.talrabex.insight.server.backend;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.ImageToProcess;
import com.talrabex.insight.server.InsightUtilities;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Database-backed image-group operations. All SQL is built by string concatenation against the
 * table names held in the public fields below, so any reassignment of those fields changes every
 * later query.
 */
public class InsightBackendConnector
	implements InsightBackend
{

	/** Table names*/
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	public String IG_TABLE_GROUPS = "Groups";
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_LPS = "LPS";
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
	public String IG_TABLE_PROFILE = "Profile";
	public String IG_TABLE_SPS = "SPS";


	/** Save status of image group*/
    protected int imageGroupOpen = GROUP_CLOSED;
    /**
     * Group that removeImage(long) acts on. It counts only while imageGroupOpen is 1.
     */
    protected int groupID = 0;
    /**
     * Starts true, so removeImage(long) returns -2 until the group is opened writable.
     */
    protected boolean readOnly = true;

	//---------------------------------------------------
	//---------------- Operations -----------------------
	//---------------------------------------------------


	/**
	 * Reorders the output of an image group.
	 *
	 * @param groupAddingTo the group whose images are being reordered.
	 * @param isAbsoluteOrdering indicates if the images are being absolute ordered.
	 * @param imagesInGroup a list of image ids in their new order.
	 * @return boolean indicating success.
	 */
	public boolean reorderImagesInGroup(int groupAddingTo, boolean isAbsoluteOrdering, Vector imagesInGroup)
	{
		boolean success = false;

		// imagesInGroup must be non-null even when isAbsoluteOrdering is false, because size() is
		// read here before the try block.
		debugOut("reordering images in group: " + groupAddingTo +
				 " absoluteOrdering: " + isAbsoluteOrdering +
				 " images: " + imagesInGroup.size());

		// connect to database.
		DatabaseConnector modDatabaseConnector = getDatabaseConnector();

		try
		{

			// With absolute ordering every listed image gets its own UPDATE. Without it, the list
			// is ignored and every AbsoluteOrder in the group is reset to 0.
			if(isAbsoluteOrdering)
			{
				Vector updateQueryBatch = new Vector(imagesInGroup.size());
				String updateQuery = null;
				Long[] imagePair = null;
				for(int ix=0; ix<imagesInGroup.size(); ix++)
				{
					// Each element must be a Long[2] of {imageID, order}. Any other element type
					// fails the cast, and the method returns false.
					imagePair = (Long[])imagesInGroup.elementAt(ix); // imageID, absoluteOrder
					Long imageID = imagePair[0];
					Long imageOrder = imagePair[1];

					// update row.
					updateQuery = "UPDATE " + IG_TABLE_GROUP_IMAGE_MAP +
							" SET AbsoluteOrder = " + imageOrder +
							" WHERE ((GroupID = " + groupAddingTo + ") AND (ImageID = " + imageID + "))";

					updateQueryBatch.add(updateQuery);
				}

				modDatabaseConnector.executeBatch(updateQueryBatch, true);
			}
			else
			{
				// clear the order
				quickUpdate(	"UPDATE " + IG_TABLE_GROUP_IMAGE_MAP +
								" SET AbsoluteOrder = 0" +
								" WHERE GroupID = " + groupAddingTo);
			}

			success = true;
		}
		catch(Exception exc)
		{
			debugOut("Exception in reorderImagesInGroup(): " + exc);
			success = false;
		}

		// Reached on both the success and the failure path, because the catch does not rethrow.
		modDatabaseConnector.close();

		return success;
	}


	/**
	 * Batch adds images into an image group.
	 *
	 * @param images the images is being added to the group
	 */
	public void addBatchImages(Vector images)
	{
		debugOut("in addBatchImages().");

		// A null or empty list returns before any connector is opened.
		if(images == null || images.size() < 1)
		{
			debugOut("No images to insert.");
			return;
		}

		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			debugOut(images.size() + " images to add.");
			long timer = System.currentTimeMillis();

			// insert
			Vector insertQueryBatch = new Vector();

			// find distinct groups of image inserts.
			Vector groupedImages = groupImagesToProcess(images);
			Vector grouping = null;
			ImageToProcess itp = null;

			for(int i=0; groupedImages != null && i<groupedImages.size(); i++)
			{
				grouping = (Vector)groupedImages.elementAt(i);
				if(grouping == null || grouping.size() <= 0)
				{
					continue;
				}

				// The SELECT uses the first entry's groupID for the whole grouping, so every entry
				// in one grouping must share a groupID.
				itp = (ImageToProcess)grouping.firstElement();

				// get the current contents of this image group.
				String query =	"SELECT * FROM " + IG_TABLE_GROUP_IMAGE_MAP +
								" WHERE (GroupID = " + itp.groupID + ")";

				debugOut("Select current group contents query:\n" + query);

				connector.setQuery(query);
				connector.runQuery();

				long imageID;
				boolean hasMvi;

				// Go through the group and look for similar images.
				// Remove those that already exist.
				while(connector.more() && grouping.size() > 0)
				{
					// The scan stops early once every pending entry has been matched, even if rows
					// remain.
					imageID = connector.getLongField("ImageID");
					hasMvi = connector.getBooleanField("MviSeries");

					// j advances only when nothing is removed, so the element that shifts into
					// slot j after a removal is still checked.
					for(int j=0; j<grouping.size();)
					{
						itp = (ImageToProcess)grouping.elementAt(j);

						// A null entry fails this test and is removed without a success flag being
						// set.
						if(itp != null && (itp.imageID != imageID || itp.hasMultiview != hasMvi))
						{
							j++;
							continue;
						}

						// remove from grouping if it is there.
						grouping.removeElementAt(j);

						if(itp != null)
						{
							// false here means the image and multiview pair is already in the
							// group, so no insert is made for it.
							itp.success = false;
						}
					}

					connector.next();
				}

				connector.close();

				// add any remaining.
				for(int j=0; grouping != null && j<grouping.size(); j++)
				{
					itp = (ImageToProcess)grouping.elementAt(j);

					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();
					SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

					sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 2, valueList, itp.groupID);
					sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 2, valueList, itp.imageID);
					sqlGenUtil.appendFieldAndValue(fieldList, "MviSeries", 2, valueList,
															itp.hasMultiview ? 1 : 0);
					sqlGenUtil.appendFieldAndValue(fieldList, "MpdSeries", 2, valueList,
															itp.hasMultipage ? 1 : 0);
					sqlGenUtil.appendFieldAndValue(fieldList, "AbsoluteOrder", 2, valueList, itp.absoluteOrder);
					// New rows are always inserted with ObjectID 0.
					sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, 0);

					String insertQuery =	"INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP +
									" (" + fieldList.toString() + ")" +
									" VALUES (" + valueList.toString() + ")";

					// is it unique?
					if(!insertQueryBatch.contains(insertQuery))
					{
						// Duplicates are detected by identical SQL text. Two entries with the same
						// group, image, flags and order yield one INSERT, yet both are marked
						// successful.
						insertQueryBatch.addElement(insertQuery);
					}

					// success is set when the statement is queued, before the batch runs.
					itp.success = true;
				}
			}

			debugOut("Time to assemble batch: " + (System.currentTimeMillis() - timer));
			debugOut("Batch size: " + (insertQueryBatch != null ? insertQueryBatch.size() : 0));

			timer = System.currentTimeMillis();

			// An empty batch happens when every requested image was already present.
			if(insertQueryBatch != null && insertQueryBatch.size() > 0)
			{
				connector.executeBatch(insertQueryBatch, true);
			}
			else
			{
				debugOut("No images to insert.");
			}

			debugOut("Time to execute batch: " + (System.currentTimeMillis() - timer));
		}
		catch(Exception exc)
		{
			debugOut("Exception in addBatchImages():\n" +
					 InsightUtilities.getStackTrace(exc));

			// nothing was inserted, so no entry is successful.
			for(int i=0; i<images.size(); i++)
			{
				Object entry = images.elementAt(i);
				if(entry instanceof ImageToProcess)
				{
					((ImageToProcess)entry).success = false;
				}
			}
		}
		catch(Error err)
		{
			// Errors are caught as well as Exceptions, so the connector close below is always
			// reached.
			debugOut("Error in addBatchImages():\n" +
					 InsightUtilities.getStackTrace(err));
		}
		connector.close();
	}

    /**
	 * Removes an image from the currently open image group.
	 *
	 * @param imageID the unique image id.
	 *
	 * @return int -1 if the image was removed, or -2 if no group is open
	 *  or the group is opened in read only mode.
     */
    public int removeImage(long imageID)
    {
        debugOut("remove image " + imageID);

        // -1 means removed and -2 means not removed. The two-argument overload does the delete
        // only when a group is open and writable.
        if(imageGroupOpen == 1 && !readOnly)
		{
			removeImage(groupID, imageID);
			return -1;
		}

		return -2;
    }

	/**
	 * Removes a non-multiview image from the <code>groupRemovingFrom</code> image group.
	 *
	 * @param groupRemovingFrom the group the image is being removed from.
	 * @param imageID the unique image id.
	 *
	 * @return int always -1.
	 */
	public int removeImage(int groupRemovingFrom, long imageID)
	{
		// Only rows with MviSeries = 0 are deleted, so a multiview entry for the same image stays
		// in the group.
		debugOut("remove from specific group: " + imageID + " to group " + groupRemovingFrom);

		// delete
		quickUpdate( 	"DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP +
					 	" WHERE ((GroupID = " + groupRemovingFrom + ")" +
					 	" AND (ImageID = " + imageID +
					 	") AND (MviSeries = 0))");

		return -1;
	}

	/**
	 * Synchronizes an image series; does nothing in this class.
	 *
	 * @param seriesID the unique series id.
	 * @param groupID the group the series is in.
	 */
	protected void synchronizeImageSeries(int seriesID, int groupID)
	{
	}


	//---------------------------------------------------
	//---------------- Queries --------------------------
	//---------------------------------------------------


	/**
	 * Returns information for the specified group, if one exists.
	 *
	 * @param uniqueCollectionID the collection the group is being looked in.
	 * @param theGroupName the name of the group whose information
	 *    is being retreived.
	 * @param vcID the vcID of the group whose information is being retreived.
	 * @param profileID the number of the profile to get the images in the group for.
	 * @param userCollection the id of the collection that profile is in.
	 * @return GroupInformation information object for the specified group.
	 */
	public GroupInformation getGroupInformation(Integer uniqueCollectionID, String theGroupName, String vcID,
												int profileID, int userCollection)
	{
		GroupInformation results = null;

		// This local shadows the groupID field. The group is resolved by name, not by the open
		// group.
		int groupID = getGroupID(uniqueCollectionID, theGroupName, vcID);

		// connect to database.
		DatabaseConnector databaseConnector = getDatabaseConnector();

		try
		{
			// getGroupID returns -4 (no match) or -3 (error), so any value below 1 yields a null
			// result.
			if(groupID >= 1)
			{
				results = new GroupInformation();
				results.setGroupID(groupID);
				results.setGroupName(theGroupName);
				results.setContainsAudio(groupContainsMediaType(2, groupID, profileID, userCollection));
				results.setContainsVideo(groupContainsMediaType(3, groupID, profileID, userCollection));
				results.setContainsQtvr(groupContainsMediaType(4, groupID, profileID, userCollection));
				results.setContainsMisc(groupContainsMediaType(5, groupID, profileID, userCollection));
				results.setContainsMultiviews(groupHasMultiviewImages(groupID, profileID, userCollection));
				results.setContainsMultipages(groupHasMultipageDocuments(groupID, profileID, userCollection));
				results.setAbsoluteOrdering(groupIsAbsoluteOrdered(groupID, profileID, userCollection));

			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getGroupInformation():\n" +
					 InsightUtilities.getStackTrace(exc));
		}

		databaseConnector.close();

		return results;
	}

	/**
	 * Returns true or false depending on whether the specified group exists.
	 *
	 * @param uniqueCollectionID the collection the group is being looked in.
	 * @param theGroupName the name of the group being checked.
	 * @param vcID the vcID of the group being checked.
	 *
	 * @return boolean indicating if the group exists.
	 */
	public boolean doesGroupExist(Integer uniqueCollectionID, String theGroupName, String vcID)
	{
		// Both negative codes from getGroupID count as "does not exist".
		return getGroupID(uniqueCollectionID, theGroupName, vcID) > 0;
	}

	/**
	 * Returns the group id for a group.
	 *
	 * @param uniqueCollectionID the collection the group is being looked in.
	 * @param theGroupName the name of the group whose information
	 *    is being retreived.
	 * @param vcID the vcID of the group whose information is being retreived.
	 *
	 * @return int the id of the group or -4 if no groups match <code>theGroupName</code> or
	 *  -3 on an error.
	 *
	 */
	public int getGroupID(Integer uniqueCollectionID, String theGroupName, String vcID)
	{
		debugOut("Retreiving group ID for " + theGroupName + ", VCID: " + vcID);

		// connect to database.
		DatabaseConnector groupDatabaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try
		{
			// build query
			queryGenerator.addTable(IG_TABLE_GROUPS, null, "GroupID");

			// Rows with GroupType 3 are never returned. The string values go through
			// prepStringForQuery; the collection id is concatenated as a number.
			queryGenerator.appendToWhere("(Name = " + prepStringForQuery(theGroupName) + ")" +
										 " AND (VCID = " + prepStringForQuery(vcID) + ")" +
										 " AND (UniqueCollectionID = " + uniqueCollectionID + ")" +
										 " AND (NOT (GroupType = " + 3 + "))");

			groupDatabaseConnector.setQuery(queryGenerator.getQuery());

			debugOut("Get group ID query:\n" + groupDatabaseConnector.getQuery());

			groupDatabaseConnector.runQuery();

			// Only the first matching row is used if several groups share name, VCID and
			// collection.
			if(groupDatabaseConnector.more())
			{
				int theGroupID = groupDatabaseConnector.getIntegerFieldByName("GroupID");
				// There is no finally block, so each return path closes the connector itself.
				groupDatabaseConnector.close();
				return theGroupID;
			}

			debugOut("No records match.");
			groupDatabaseConnector.close();
			return -4;

		}
		catch(Exception exc)
		{
			debugOut("Exception in getGroupID():\n" +
					 InsightUtilities.getStackTrace(exc));
			groupDatabaseConnector.close();
			return -3;
		}
	}

	/**
	 * Returns the group type.
	 *
	 * @param theGroupID the id of the group whose type is being retreived.
	 *
	 * @return int the type of the group or
	 *   -4 if no groups match <code>theGroupID</code> or
	 *  -3 on an error.
	 */
	public int getType(int theGroupID)
	{
		// connect to database.
		DatabaseConnector groupDatabaseConnector = getDatabaseConnector();

		try
		{
			// build query
			String typeQuery = "SELECT GroupType FROM " + IG_TABLE_GROUPS +
								" WHERE (GroupID = " + theGroupID + ")";

			groupDatabaseConnector.setQuery(typeQuery);

			groupDatabaseConnector.runQuery();

			if(groupDatabaseConnector.more())
			{
				int theType = groupDatabaseConnector.getIntegerFieldByName("GroupType");
				groupDatabaseConnector.close();
				return theType;
			}

			groupDatabaseConnector.close();
			return -4;

		}
		catch(Exception exc)
		{
			debugOut("Exception in getType(): " + exc);
			groupDatabaseConnector.close();
			return -3;
		}
	}

	/**
	 * Returns image in the specified group. This method retreives
	 * images in absolute order. If absolute ordering is disabled for
	 * the group, images should be sorted using standard methods.
	 *
	 * @param groupID the unique id of the group.
	 * @param profileID the profileId for user requests. Can pass -1 if not applicable.
	 * @param userCollection the collectionId for the above profile. -1 if not apllicable
	 * @param key the key to attach to each ImageInGroup;
	 * @return a vector of <code>ImageInGroup</code> objects.
	 */
	public Vector getImagesInGroup(int groupID, int profileID, int userCollection, CollectionKey key)
	{
		// An empty sort-field list is passed, since that argument is ignored.
		return getImagesInGroup(groupID, profileID, userCollection, key, new Vector());
	}

	/**
	 * Returns image in the specified group. This method retreives
	 * images in absolute order. If absolute ordering is disabled for
	 * the group, images should be sorted using standard methods.
	 * If profileID or userCollection is not negative, image urls
	 * are taken from the profile's SPS entries.
	 *
	 * @param groupID the unique id of the group.
	 * @param profileID the profileId for user requests. Can pass -1 if not applicable.
	 * @param userCollection the collectionId for the above profile. -1 if not apllicable
	 * @param key the key to attach to each ImageInGroup;
	 * @param sortFields not used.
	 * @return a vector of <code>ImageInGroup</code> objects.
	 */
	public Vector getImagesInGroup(int groupID, int profileID, int userCollection, CollectionKey key, Vector sortFields)
	{
		debugOut("in getImagesInGroup.");

		// connect to database.
		Vector results = new Vector();
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();

		try
		{
			// build query
			query.addTable(IG_TABLE_GROUP_IMAGE_MAP, null,
							new String[] {"GroupID", "ImageID", "MpdSeries", "AbsoluteOrder"});
			query.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[] {"ObjectID"});
			query.addTable(IG_TABLE_IMAGE_FILES, null,
							new String[] {"ResolutionSize", "MediaType", "Format", "Width", "Height", "Filename"});

			query.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[] {"ImageID"}, 0);
			query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_OBJECT_IMAGE_MAP, new String[] {"ImageID"}, 0);

			query.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID));

			// join the SPS and LPS tables for the profile's urls
			boolean includeSps = (profileID >= 0 || userCollection >= 0);
			if(includeSps == true)
			{
				query.addTable(IG_TABLE_SPS, null, "URL");
				query.addTable(IG_TABLE_LPS, null, "LPS");

				query.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES,
							  new String[] {"Format", "ResolutionSize", "MediaType"}, 0);
				query.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[] {"LPSid"}, 0);

				// The subquery tests ImageFiles.Format, so for SOURCE files it returns no row and
				// the equality fails. With SPS included, SOURCE files therefore drop out of the
				// results.
				query.appendToWhere(IG_TABLE_SPS + ".SPSNum = ("
						+ "SELECT "	+ "SPSNum" + " FROM " + IG_TABLE_PROFILE
						+ " WHERE " + IG_TABLE_PROFILE + "." + "ProfileId" + " = " + profileID
						+ " AND " + IG_TABLE_IMAGE_FILES + "." + "Format" + " != 'SOURCE'"
						+ " AND " + IG_TABLE_PROFILE + "." + "CollectionId" + " = " + userCollection + ")");
			}



			// This reads the group's ordering flag on its own connection before the main query
			// runs.
			boolean isAbsoluteOrdered = groupIsAbsoluteOrdered(groupID, profileID, userCollection);

			// This ordering keeps all rows of one object, image and Mpd flag together with
			// resolutions ascending. The grouping loop below depends on that contiguity.
			query.addOrderBy(IG_TABLE_OBJECT_IMAGE_MAP, "ObjectID");
			query.addOrderBy(IG_TABLE_GROUP_IMAGE_MAP, "ImageID");
			query.addOrderBy(IG_TABLE_GROUP_IMAGE_MAP, "MpdSeries");
			query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

			connector.setQuery(query.getQuery());

			debugOut("Query i:\n" + connector.getQuery());

			connector.runQuery();

			long lastObjectID = 0, objectID = 0, lastImageID = 0, imageID = 0;
			int absoluteOrder = 0;
			boolean lastHasMpd = false, hasMpd = false;
			int resolution = -1;

			ImageInGroup iig = null;
			long prevObjectID = 0, prevImageID = 0;
			boolean prevHasMpd = false;
			int prevResolution = -1;

			Dimension d = null;
			int format = 0;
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
					// An unreadable ObjectID reuses the previous row's value, so the row stays
					// with the current image instead of starting a new one.
					objectID = prevObjectID;
				}
				imageID = Long.parseLong(connector.getFieldByName("ImageID"));
				resolution = connector.getIntegerFieldByName( "ResolutionSize" );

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
					// If AbsoluteOrder cannot be read, the value from the previous row is kept.
					absoluteOrder = connector.getIntegerField("AbsoluteOrder");
				}
				catch(Exception exc)
				{
				}

				// skip if image has not changed.
				if(prevImageID != imageID || prevObjectID != objectID || prevHasMpd != hasMpd ||
				   prevResolution != resolution)
				{
					// A row repeating the previous object, image, Mpd flag and resolution adds
					// nothing. Only a new resolution or a new image produces an ImageFile.
					prevObjectID = objectID;
					prevImageID = imageID;
					prevHasMpd = hasMpd;
					prevResolution = resolution;

					// create an ImageFile and add it to the vector.
					format = 0;

					int width = connector.getIntegerFieldByName("Width");
					int height = connector.getIntegerFieldByName("Height");
					d = new Dimension(width, height);
					format = ImageFile.getFormatTypeToInt(connector.getFieldByName("Format"));

					try
					{
						mediaType = connector.getIntegerFieldByName("MediaType");
					}
					catch(Exception exc)
					{
						mediaType = 1;
					}
					// Unreadable, zero or negative media types all become 1.
					if(mediaType < 1)
					{
						mediaType = 1;
					}
					URL = getMediaUrl(connector);

					// Rows with the same object, image and Mpd flag share one ImageInGroup.
					// lastImageID starts at 0, so the first row always opens one, and iig is set
					// before any file is appended.
					ImageFile f = new ImageFile(d, resolution,  URL, format, mediaType);

					// create new ImageInGroup.
					if(lastImageID == 0 || objectID != lastObjectID ||
					   imageID != lastImageID || hasMpd != lastHasMpd)
					{
						// add previous image in group.
						if(iig != null)
						{
							results.addElement(iig);
						}

						iig = new ImageInGroup(objectID, imageID, hasMpd, key, new Vector());
						// The order is taken from the first row of the image. For example, rows
						// ordered 3 then 5 for one image give the image order 3.
						iig.setAbsoluteOrder(absoluteOrder);

						lastObjectID = objectID;
						lastImageID = imageID;
						lastHasMpd = hasMpd;

						debugOut("Created IIG: " + iig);
					}

					// add ImageFile to current image.
					iig.imageFiles.addElement(f);
				}

				connector.next();
			}

			debugOut("Outside of while loop.");

			// add the last image in group.
			if(iig != null)
			{
				// The loop adds an image only when the next one starts, so the final image is
				// added here.
				results.addElement(iig);
			}

			if(results.size() > 0 && isAbsoluteOrdered)
			{
				// do collections sort to ensure that the images are in absolute order.
				Comparator c = new Comparator()
				{
					/**
					 * Compares two images in group by their absolute order.
					 *
					 * @param o1 the first object to be compared.
					 * @param o2 the second object to be compared.
					 * @return a negative integer, zero, or a positive integer as the
					 * 	       first argument is less than, equal to, or greater than the
					 *	       second.
					 */
					public int compare(Object o1, Object o2)
					{
						// Plain comparisons are used rather than subtraction, so extreme order
						// values cannot overflow the result.
						int order1 = ((ImageInGroup)o1).getAbsoluteOrder();
						int order2 = ((ImageInGroup)o2).getAbsoluteOrder();

						if(order1 == order2)
						{
							return 0;
						}

						if(order1 < order2)
						{
							return -1;
						}

						return 1;
					}

				};

				// Collections.sort is stable, so images with equal AbsoluteOrder (for example all
				// 0 after a reset) keep the object and image order from the query.
				Collections.sort(results, c);
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getImagesInGroup():\n" +
					 InsightUtilities.getStackTrace(exc));
		}

		connector.close();

		return results;
	}

	/**
	 * Returns image files of the specified image ids at the given
	 * resolution, ordered by image id.
	 *
	 * @param imageIDs the unique image ids.
	 * @param resolution the resolution to get the image files for
	 * @param profileID the profileId to base SPS urls off of. Pass -1 if not valid.
	 * @param userCollection the usercollectionId to base SPS urls off of. Pass -1 if not valid.
	 * @return a list of image files.
	 */
	public Vector getImageFiles(Vector imageIDs, int resolution, int profileID, int userCollection)
	{
		debugOut("in getImageFiles().");

		Vector imageFiles = new Vector();

		// This returns early so the query never contains an empty IN () list.
		if(imageIDs == null || imageIDs.size() <= 0)
		{
			return imageFiles;
		}

		// connect to database.
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable(IG_TABLE_IMAGE_FILES, null, new String[]
							{"Format", "MediaType", "ResolutionSize", "ImageID", "Filename", "Width", "Height"} );

			query.appendToWhere(
					"(" + IG_TABLE_IMAGE_FILES + ".ImageID IN (" + InsightUtilities.getListString(imageIDs) + "))" +
					" AND (" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolution + ")");

			boolean includeSps = (profileID >= 0 || userCollection >= 0);

			if(includeSps == true)
			{
				query.addTable(IG_TABLE_SPS, null, "URL");
				query.addTable(IG_TABLE_LPS, null, "LPS");

				query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {"LPSid"}, 0);
				query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
							  new String[] {"Format", "ResolutionSize", "MediaType"}, 0);
				// Unlike getImagesInGroup, the profile is joined directly here and SOURCE-format
				// files are not filtered out.
				query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {"SPSNum"}, 0);
				query.appendToWhere(IG_TABLE_PROFILE + "." + "ProfileId" + " = " + profileID
						+ " AND " + IG_TABLE_PROFILE + "." + "CollectionId" + " = " + userCollection);
			}
			query.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");

			connector.setQuery(query.getQuery());

			debugOut("Get image files query:\n" + connector.getQuery());
			connector.runQuery();

			while(connector.more())
			{
				// get records
				ImageFile f = getImageFile(connector);

				// Rows for which getImageFile returns null are skipped, so the result can be
				// shorter than the number of rows.
				if(f != null)
				{
					imageFiles.addElement(f);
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

		return imageFiles;
	}
}
