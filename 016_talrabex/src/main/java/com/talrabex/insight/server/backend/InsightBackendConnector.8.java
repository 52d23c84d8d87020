package com.talrabex.insight.server.backend;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightUtilities;
import java.util.List;

/**
 * <b>InsightBackendConnector</b> is the superclass for Insight backends
 * that connect to Insight datasets.
 */
public class InsightBackendConnector implements InsightBackend
{
    /** Name of the ImageGroup table in the database.  "GroupImageMap"  */
    public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";

    /** Name of the table for group information in the database. "Groups"  */
    public String IG_TABLE_GROUPS = "Groups";

    /** Name of the ImageFiles table in the database. "ImageFiles" */
    public String IG_TABLE_IMAGE_FILES = "ImageFiles";

    /** Name of the ImageSeries table in the database. "ImageSeries" */
    public String IG_TABLE_IMAGE_SERIES = "ImageSeries";

    /** Name of the ImageSeriesSlides table in the database.
     *  "ImageSeriesSlides" */
    public String IG_TABLE_IMAGE_SERIES_SLIDES = "ImageSeriesSlides";

    /** Name of the LPS table in the database. "LPS" */
    public String IG_TABLE_LPS = "LPS";

    /** Name of the Profile table in the database. "Profile" */
    public String IG_TABLE_PROFILE = "Profile";


    /** Name of the SPS table in the database. "SPS" */
    public String IG_TABLE_SPS = "SPS";


    /** a flag to keep track of whether there is an image group open*/
    protected int imageGroupOpen = GROUP_CLOSED;


    /** a cached version of then current ImageGroup ID */
    protected int groupID = 0;


    /** a flag to keep track of whether the current image group was opened
     *  in a read only mode or not.
     *
     *  default value of readOnly is true for safety.
     */
    protected boolean readOnly = true;


    /** the type of the current group
     */
    protected int groupType = COLLECTION;



    /** a cached version of then current ImageGroup Name */
    protected String groupName = new String("");

    /**
     * Returns true if the group associated with the given groupId contains
     * slides of the specified mediaType.
     * @param mediaType the slide's media type
     * @param groupId the group associated with the given groupId
     * @param profileId the profile to check against
     * @param collectionId the collection id of the profile
     * @return boolean whether or not the group contains slides of the specified
     *         mediaType.
     */
    public boolean groupContainsMediaType(int mediaType, int groupId,
                                          int profileId, int collectionId)
    {
        debugOut("in groupContainsMediaType(" + mediaType + ", " +
                 groupId + ", " + profileId + ", " + collectionId + ")");

        boolean containsMedia = false;

        DatabaseConnector dbConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        try
        {
            // All columns come from the map table and none from ImageFiles, which is joined only
            // so its MediaType can be tested.
            queryGenerator.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
            queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
            queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                                           IG_TABLE_IMAGE_FILES,
                                           new String[] {"ImageID"},
                                           0);

            queryGenerator.appendToWhere(
                constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP,
                                           groupId) +
                " AND " +
                IG_TABLE_IMAGE_FILES + ".MediaType = " + mediaType);

            // A non-negative value in either ID turns on the profile filter, and the other ID is
            // then used as given. For example, profileId -1 with collectionId 5 filters on
            // ProfileId = -1 AND CollectionId = 5. Both negative means no SPS filtering.
            boolean includeSps = (profileId >= 0 || collectionId >= 0);
            if(includeSps)
            {
                queryGenerator.addJoin(IG_TABLE_LPS,
                                               IG_TABLE_IMAGE_FILES,
                                               new String[] {"LPSid"},
                                               0);

                // SPS rows are matched on three columns, so a file passes only if its Format,
                // ResolutionSize and MediaType all equal those of the profile's SPS entry.
                queryGenerator.addJoin(IG_TABLE_SPS,
                                               IG_TABLE_IMAGE_FILES,
                                               new String[]
                                               { "Format",
                                                 "ResolutionSize",
                                                 "MediaType" },
                                                0);

                // The subquery is compared with "=", so the Profile table must yield at most one
                // SPSNum for the given profile and collection.
                queryGenerator.appendToWhere(
                    IG_TABLE_SPS +
                    ".SPSNum = (" +
                    "SELECT SPSNum FROM " + IG_TABLE_PROFILE + " WHERE " +
                    IG_TABLE_PROFILE + ".ProfileId = " + profileId +
                    " AND " +
                    IG_TABLE_PROFILE + ".CollectionId = " +
                    collectionId + ")");
            }

            dbConnector.setQuery(queryGenerator.getQuery());


            debugOut("Group contains media type query is:\n" +
                     dbConnector.getQuery());
            dbConnector.runQuery();

            // Only existence is tested: the first returned row is enough, and an empty result
            // means false.
            containsMedia = dbConnector.more();
        }
        catch(Exception exc)
        {
            debugOut("Exception in groupContainsMediaType():\n" +
                     InsightUtilities.getStackTrace(exc));

            // Any failure while building or running the query is reported as "does not contain",
            // which callers cannot tell apart from an empty group.
            containsMedia = false;
        }

        dbConnector.close();

        return containsMedia;
    }

    /**
     * Removes all the ImageSeries/ImageSeriesSlides objects from the given
     * group ID.
     *
     * @param deleteGroupID the group to delete all the ImageSeries from;
     *      values below 1 remove nothing.
     */
    protected void removeAllImageSeries(int deleteGroupID)
    {
        debugOut("Removing any ImageSeries for group ID " + deleteGroupID);
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            // IDs below 1 skip the query entirely but still close the connector.
            if(deleteGroupID >= 1)
            {
                databaseConnector.setQuery("SELECT * FROM " +
                                           IG_TABLE_IMAGE_SERIES +
                                           " WHERE GroupID = " +
                                           deleteGroupID);

                databaseConnector.runQuery();
                int seriesID = 0;

                while(databaseConnector.more())
                {
                    seriesID = databaseConnector.
                                   getIntegerFieldByName("ImageSeriesID");

                    // Series are removed while this result set is still being read, so each
                    // removal goes through quickUpdate rather than this connector.
                    removeImageSeries(seriesID);
                    databaseConnector.next();
                }
            }
        }
        catch(Exception exc)
        {
            debugOut("Exception in removeAllImageSeries: " + exc);
        }


        databaseConnector.close();
    }

    /**
     * Removes the given ImageSeries and its ImageSeriesSlides.
     *
     * @param seriesID The ID of the image series to remove.
     */
    public void removeImageSeries(int seriesID)
    {
        // Slides are deleted before their series row, so no slide row is left pointing at a series
        // that no longer exists.
        quickUpdate("DELETE FROM " +
                    IG_TABLE_IMAGE_SERIES_SLIDES +
                    " WHERE ImageSeriesID = " + seriesID);

        quickUpdate("DELETE FROM " +
                    IG_TABLE_IMAGE_SERIES +
                    " WHERE ImageSeriesID = " + seriesID);
    }

    /**
     * Copies all of the ImageSeries from srcGroupID to destGroupID for this
     * storage type.
     */
    protected void copyAllImageSeries(int srcGroupID, int destGroupID)
    {
        copyAllImageSeries(srcGroupID, destGroupID, null);
    }

    /**
     * Copies all of the ImageSeries from srcGroupID
     * to destGroupID for this storage type.
     */
    protected void copyAllImageSeries(int srcGroupID, int destGroupID,
                                      GroupInformation groupInfo)
    {
        debugOut("Copying any ImageSeries from " + srcGroupID +
                 " to " + destGroupID);

        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            // Both IDs must be 1 or more, otherwise nothing is copied.
            if(srcGroupID >= 1 && destGroupID >= 1)
            {
                databaseConnector.setQuery("SELECT * FROM " +
                                           IG_TABLE_IMAGE_SERIES +
                                           " WHERE GroupID = " +
                                           srcGroupID);

                databaseConnector.runQuery();
                int seriesID;
                String seriesName = null;

                while(databaseConnector.more())
                {
                    seriesID = databaseConnector.getIntegerFieldByName(
                                   "ImageSeriesID");

                    seriesName = databaseConnector.getFieldByName(
                                     "SeriesName");

                    // The ID returned by copyImageSeries is not checked, so a series that fails to
                    // copy is skipped and the loop carries on with the next.
                    copyImageSeries(seriesID, seriesName, destGroupID);

                    databaseConnector.next();
                }
            }
        }
        catch(Exception exc)
        {
            debugOut("Exception in copyAllImageSeries: " + exc);
        }

        databaseConnector.close();
    }

    /**
     * Copies the ImageSeries from srcSeriesID with the name seriesName
     * to destGroupID for this storage type.
     *
     * @param srcSeriesID the series to copy
     * @param seriesName the name of the series to copy
     * @param destGroupID the group to copy the series to
     */
    protected int copyImageSeries(int srcSeriesID,
                                  String seriesName,
                                  int destGroupID)
    {
        debugOut("Copying ImageSeries " + srcSeriesID +
                 " to group " + destGroupID);

        // -4 is returned when the new series row cannot be found after the insert, or when the
        // insert or lookup throws.
        int newSeriesID = -4;

        DatabaseConnector databaseConnector = getDatabaseConnector();

        // First, create the new image series in the database.
        try
        {
            databaseConnector.setQuery("INSERT INTO " +
                                       IG_TABLE_IMAGE_SERIES +
                                       " (SeriesName, GroupID) VALUES (" +
                                       prepStringForQuery(seriesName) +
                                       ", " + destGroupID + ");");

            databaseConnector.runUpdateQuery();
            // The one connector is reused for each query in turn; closing it here ends the update
            // before the lookup query is set.
            databaseConnector.close();

            // Go get the ImageSeriesID of the newly-created series.
            databaseConnector.setQuery("SELECT * FROM " +
                                       IG_TABLE_IMAGE_SERIES +
                                       " WHERE (SeriesName = " +
                                       prepStringForQuery(seriesName) +
                                       " AND GroupID = " + destGroupID +
                                       ");");

            databaseConnector.runQuery();

            if(databaseConnector.more())
            {
                // Copy the slides from the old series into the new series.
                newSeriesID =
                    databaseConnector.getIntegerFieldByName("ImageSeriesID");

                // newSeriesID is assigned before any slides are copied, so an exception during the
                // slide loop still returns the new ID with only some slides copied.
                databaseConnector.close();

                databaseConnector.setQuery(
                    "SELECT * FROM " +
                    IG_TABLE_IMAGE_SERIES_SLIDES +
                    " WHERE (ImageSeriesID = " + srcSeriesID + ");");

                databaseConnector.runQuery();

                int linkCount;

                while(databaseConnector.more())
                {
                    long objectID = databaseConnector.getLongField("ObjectID");
                    long imageID = databaseConnector.getLongField("ImageID");
                    int displayOrder = databaseConnector.getIntegerFieldByName(
                                           "DisplayOrder");

                    int resolution = databaseConnector.getIntegerFieldByName(
                                         "Resolution");

                    int xPosition = databaseConnector.getIntegerFieldByName(
                                             "XPosition");

                    int yPosition = databaseConnector.getIntegerFieldByName(
                                        "YPosition");

                    int width = databaseConnector.getIntegerFieldByName(
                                         "Width");

                    int height = databaseConnector.getIntegerFieldByName(
                                         "Height");

                    int viewTop = databaseConnector.getIntegerFieldByName(
                                         "ViewTop");

                    int viewLeft = databaseConnector.getIntegerFieldByName(
                                    "ViewLeft");

                    int enabled = databaseConnector.getIntegerFieldByName(
                                      "Enabled");

                    linkCount = databaseConnector.getIntegerFieldByName("LinkCount");

                    int totalWidth = databaseConnector.getIntegerFieldByName(
                                      "TotalWidth");

                    int totalHeight = databaseConnector.getIntegerFieldByName(
                                      "TotalHeight");

                    int maximized = databaseConnector.getIntegerFieldByName(
                                        "Maximized");

                    int minimized = databaseConnector.getIntegerFieldByName(
                                        "Minimized");

                    // Every slide column is carried over unchanged except ImageSeriesID, which is
                    // replaced by the new series' ID.
                    String query =
                        "INSERT INTO " +
                        IG_TABLE_IMAGE_SERIES_SLIDES +
                        " (ImageSeriesID, ObjectID, ImageID," +
                        " DisplayOrder, Resolution, " +
                        "Maximized, Minimized, " +
                        "XPosition, YPosition, Width, Height," +
                        " ViewTop, ViewLeft, Enabled, LinkCount, " +
                        "TotalWidth, TotalHeight)" +
                        " VALUES (" +
                        newSeriesID + ", " + objectID + ", " + imageID +
                        ", " + displayOrder + ", " + resolution + ", " +
                        maximized + ", " + minimized + ", " +
                        xPosition + ", " + yPosition + ", " + width +
                        ", " + height + ", " + viewTop + ", " +
                        viewLeft + ", " + enabled + ", " + linkCount +
                        ", " + totalWidth + ", " + totalHeight  + ")";

                    quickUpdate(query);
                    databaseConnector.next();
                }
            }
            else
            {
                debugOut("Could not create copy of ImageSeries data.");
            }
        }
        catch(Exception exc)
        {
            debugOut("Exception in copyImageSeries: " + exc);
        }

        databaseConnector.close();
        return newSeriesID;
    }


    /**
     * Attempts to open a read-only image group with the given name and VCID.
     *
     *  If there is already an image group open, nothing happens. Otherwise,
     *  the group is made the current image group.
     *
     *  @param  uniqueCollectionId The collection ID of the collection to which
     *                   the group belongs to.
     *  @param  theGroupName The name of the group to open.
     *  @param  vcID The VCID to use in gaining access to the ImageGroup.
     *
     *  @return Information about the group upon the successful opening of
     *        the group. Otherwise, the returned object will contain one of the
     *        following error codes: -4 (no group), -6 (a group is already
     *        open), -3 (exception while opening).
     */
    public GroupInformation openGroupWithInfo(Integer uniqueCollectionID,
                                              String theGroupName,
                                              String vcID)
    {
        return openGroupWithInfo(uniqueCollectionID, theGroupName, vcID, true);
    }

    /**
     * Attempts to open a read-only image group with the given name and VCID.
     *
     *  If there is already an image group open, nothing happens. Otherwise,
     *  the group is made the current image group.
     *
     *  @param  uniqueCollectionId The collection ID of the collection to which
     *                   the group belongs to.
     *  @param  theGroupName The name of the group to open.
     *  @param  vcID The VCID to use in gaining access to the ImageGroup.
     *
     *  @return the group ID or a negative error code.
     */
    public int openGroup(Integer uniqueCollectionID,String theGroupName, String vcID)
    {
        return openGroup(uniqueCollectionID, theGroupName, vcID, true);
    }

   /**
     * Opens an image group with the given name and VCID.
     *
     *  If there is already an image group open, nothing happens. Otherwise,
     *  the group is made the current image group.
     *
     *  @param  uniqueCollectionId The collection ID of the collection to which
     *                   the group belongs to.
     *  @param  theGroupName The name of the group to open.
     *  @param  vcID The VCID to use in gaining access to the ImageGroup.
     *  @param  isReadOnly The read only mode of the group if true, read write
     *                     otherwise.
     *
     *  @return the group ID or a negative error code.
     */
    public int openGroup(Integer uniqueCollectionID,String theGroupName,
                         String vcID, boolean isReadOnly)
    {
        GroupInformation groupInfo = openGroupWithInfo(uniqueCollectionID,
                                                       theGroupName,
                                                       vcID,
                                                       isReadOnly);
        return groupInfo.getGroupID();
    }

    /**
     * Attempts to open an image group with the given name and VCID.
     *
     * If there is already an image group open, nothing happens. Otherwise,
     * the group is made the current image group. A group opened as RW is
     * copied into a new group via newGroup, and its image map is copied
     * along with it.
     *
     * @param  uniqueCollectionId The collection ID of the collection to which
     *                   the group belongs to.
     * @param  theGroupName The name of the group to open.
     * @param  vcID The VCID to use in gaining access to the ImageGroup.
     * @param  isReadOnly The read only mode of the group if true, read write
     *                     otherwise.
     *  @return Information about the group upon the successful opening of
     *        the group. Otherwise, the returned object will contain one of the
     *        following error codes: -4 (no group), -6 (a group is already
     *        open), -3 (exception while opening).
     */
    public GroupInformation openGroupWithInfo(Integer uniqueCollectionID,
                                              String theGroupName,
                                              String vcID, boolean isReadOnly)
    {
        debugOut("in openGroupWithInfo().");

        debugOut("theGroupName: " + theGroupName +
                 ", vcID: " + vcID +
                 ", isReadOnly: " + isReadOnly);

        GroupInformation toReturn = new GroupInformation();
        toReturn.setGroupName(theGroupName);

        // Only one group may be open at a time per instance; while imageGroupOpen is 1, every call
        // returns -6 and leaves all cached fields untouched.
        if (imageGroupOpen == GROUP_CLOSED)
        {
            // groupName and readOnly are set before the lookup runs, so a failed open (-4 or -3)
            // still leaves them changed. Only imageGroupOpen records that a group is actually
            // open.
            groupName = theGroupName;
            readOnly = isReadOnly;

            if(readOnly)
            {
                debugOut("open group (RO) " + groupName);
            }
            else
            {
                debugOut("open group (RW) " + groupName);
            }
            DatabaseConnector openGroupDatabaseConnector = getDatabaseConnector();

                if(readOnly)
                {
                    openGroupDatabaseConnector.setQuery(
                    "SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE " +
                    "((Name = " + prepStringForQuery(theGroupName) + ") AND " +
                    "(VCID = " + prepStringForQuery(vcID) + ") AND " +
                     "(" +
                     "(GroupType = " + 2 + ") OR " +
                     "(GroupType = " + 1 + ")" +
                    ")" +
                    " AND UniqueCollectionID = " +
                    uniqueCollectionID + ")"
                 );


                    groupType = COLLECTION;
                }
                else
                {
                    // Check if VCID is NA Insight.
                    if (!vcID.equals("NA"))

                    {
                        openGroupDatabaseConnector.setQuery(
                            "SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE " +
                            "((Name = " + prepStringForQuery(theGroupName) + ") AND " +
                            "(VCID = " + prepStringForQuery(vcID) + ") AND " +
                            "(" +
                              "(GroupType = " + 2 + ") OR " +
                              "(GroupType = " + 1 + ")" +
                            ") AND UniqueCollectionID = " +
                            uniqueCollectionID + ")"
                        );
                    }
                    else
                    {
                    // Normal Insight
                    openGroupDatabaseConnector.setQuery(
                        "SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE " +
                        "((Name = " + prepStringForQuery(theGroupName) + ") AND " +
                        "(VCID = " + prepStringForQuery(vcID) + ") AND " +
                          "(GroupType = " + 2 + ")" +
                        " AND UniqueCollectionID = " +
                        uniqueCollectionID + ")"
                    );
                    }

                    // groupType records the mode: 1 after a read-only open, 3 after a read-write
                    // one, whatever type the matched row had.
                    groupType = TEMPORARY_GROUP;
                }

                try
                {
                    debugOut("Open group with info query:\n" +
                             openGroupDatabaseConnector.getQuery());
                    openGroupDatabaseConnector.runQuery();

                    if(openGroupDatabaseConnector.more())
                    {
                        groupID = openGroupDatabaseConnector.
                                      getIntegerFieldByName("GroupID");

                        // The connector is closed before newGroup and quickUpdate run, so its
                        // result set is not held open during those updates.
                        openGroupDatabaseConnector.close();

                        if(!readOnly)
                        {
                            // oldGroupID keeps the ID found by the lookup, because the map rows
                            // are copied from it into the group held in the groupID field once
                            // newGroup has returned.
                            int oldGroupID = groupID;
                            // Only a return of -1 from newGroup counts as success. Any other value
                            // gives -4 and leaves imageGroupOpen at 0.
                            if(newGroup(uniqueCollectionID, oldGroupID, vcID) == -1)
                            {

                                // The target group's map is cleared before the INSERT ... SELECT,
                                // so the copy cannot add duplicate rows to an existing map.
                                quickUpdate("DELETE FROM " +
                                            IG_TABLE_GROUP_IMAGE_MAP +
                                            " WHERE GroupID = " +
                                            groupID);

                                quickUpdate(
                                    "INSERT INTO " +
                                    IG_TABLE_GROUP_IMAGE_MAP +
                                    "(GroupID, ImageID, MviSeries, " +
                                    "MpdSeries, ObjectID, AbsoluteOrder)" +
                                    " SELECT " +
                                    groupID + " AS GroupID, " +
                                    "ImageID, MviSeries, MpdSeries, ObjectID, " +
                                    "AbsoluteOrder" +
                                    " FROM " +
                                    IG_TABLE_GROUP_IMAGE_MAP +
                                    " WHERE GroupID = " +
                                    oldGroupID
                                );


                                imageGroupOpen = GROUP_OPEN;
                                toReturn.setGroupID(-1);
                            }
                            else
                            {
                                // we could not create a new group so return an
                                // error
                                toReturn.setGroupID(-4);
                            }
                        }
                        else
                        {
                            imageGroupOpen = GROUP_OPEN;
                            // On success the returned object carries -1, not the group's ID. The
                            // real ID is kept only in the groupID field, so openGroup also returns
                            // -1 when it succeeds.
                            toReturn.setGroupID(-1);
                        }
                    }
                    else
                    {
                        openGroupDatabaseConnector.close();

                        toReturn.setGroupID(-4);
                    }
                }
                catch (Exception exc)
                {
                    debugOut("Exception in openGroup: " + exc);

                    openGroupDatabaseConnector.close();
                    toReturn.setGroupID(-3);
                }
        }
        else
        {
            toReturn.setGroupID(-6);
        }

        return toReturn;
    }


    /**
     * Saves the current image group under a new name for the specified VCID,
     * if a group is open and was opened read-write.
     *
     * @param  name  The name of the new group.
     * @param  vcID  The VCID to own the group.
     *
     * @return the group ID or a negative error code.
     */
    public int saveAs(Integer uniqueCollectionID, String name,
                      String vcID, List updatedObjectIds)
    {
        // -2 is returned both when no group is open and when the open group is read-only, so
        // callers cannot tell the two cases apart.
        if (imageGroupOpen == GROUP_OPEN)
        {
            int toReturn = -2;

            if(!readOnly)
            {
                toReturn = saveAs(uniqueCollectionID, groupID,
                                  name, vcID, updatedObjectIds);
            }

            return toReturn;
        }
        else
        {
            return -2;
        }
    }

}
