/*
 * Loads one collection's display and behaviour settings, its initial search criteria, profile
 * privileges and image series from database tables, using a DatabaseConnector and
 * SqlQueryGenerator obtained from getDatabaseConnector and getQueryGenerator. Most methods follow
 * the same sequence: build a query, setQuery, runQuery, walk rows with more() and next(), then
 * close the connector. On an exception they log through debugOut and return whatever was gathered,
 * or the defaults. getConfigurationInfo calls getInitialSearchCriteria to fill the criteria, and
 * for a VCID other than "NA" calls itself once more to load and attach the parent collection.
 * getImageSeries runs two queries in turn on one connector and closes it between them.
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Backend connector that loads collection configuration, initial search criteria,
 * privileges and image series from the database.
 */
public class InsightBackendConnector
    implements InsightBackend
{
    /**
     * Name of CollectionConfigurationInfo table.
     */
    public String IG_TABLE_COLLECTION_INFO = "CollectionConfigurationInfo";

    /**
     * Name of Fields table.
     */
    public String IG_TABLE_FIELDS = "Fields";

    /**
     * Name of Groups table.
     */
    public String IG_TABLE_GROUPS = "Groups";

    /**
     * Name of ImageFiles table.
     */
    public String IG_TABLE_IMAGE_FILES = "ImageFiles";

    /**
     * Name of ImageSeries table.
     */
    public String IG_TABLE_IMAGE_SERIES = "ImageSeries";

    /**
     * Name of ImageSeriesSlides table.
     */
    public String IG_TABLE_IMAGE_SERIES_SLIDES = "ImageSeriesSlides";

    /**
     * Name of InitialSearchCriteria table.
     */
    public String IG_TABLE_INITIAL_SEARCH = "InitialSearchCriteria";

    /**
     * Name of LPS table.
     */
    public String IG_TABLE_LPS = "LPS";

    /**
     * Name of Profile table.
     */
    public String IG_TABLE_PROFILE = "Profile";

    /**
     * Name of SPS table.
     */
    public String IG_TABLE_SPS = "SPS";

    /**
     * Gets configuration information for a collection from the database and fills it into
     * the given TrinityCollectionInfo.
     * <p>
     *
     * @param  tci  a reference to an existing TrinityCollectionInfo to be augmented with newly retrieved,
     *              previously unknown configuration information fields.
     * @param  setCollectionName  whether or not to set the collection name from the database
     */
    protected void getConfigurationInfo(TrinityCollectionInfo tci, boolean setCollectionName)
    {
        SqlQueryGenerator sqlGen;
        // This connector carries both the configuration query and, for base collections, the later
        // virtual-group query; it is closed before being reused and again on exit.
        DatabaseConnector dbConn = getDatabaseConnector();
        sqlGen = getQueryGenerator();
        // All columns of the configuration table are selected, so every column read by name below
        // must exist in that table.
        sqlGen.addTable(IG_TABLE_COLLECTION_INFO, null, "*");
        // A row matches only when all three keys match; each ID string goes through
        // prepStringForQuery before it is concatenated into the WHERE text.
        sqlGen.appendToWhere(IG_TABLE_COLLECTION_INFO+".InstitutionID = "+prepStringForQuery(tci.getInstitutionID())+
                        " AND "+IG_TABLE_COLLECTION_INFO+".CollectionID = "+prepStringForQuery(tci.getCollectionID())+
                        " AND "+IG_TABLE_COLLECTION_INFO+".VCID = "+prepStringForQuery(tci.getVCID()));
        dbConn.setQuery(sqlGen.getQuery());
        debugOut("Config info query: \n"+dbConn.getQuery());
        dbConn.runQuery();

        // Only the first matching row is read. With no row, tci is left untouched and never marked
        // complete, which the recursive parent lookup detects through isInfoComplete.
        if (dbConn.more())
        {
            try
            {
                // The name is overwritten only on request; the parent lookup below passes true so
                // the parent gets its own stored name.
                if (setCollectionName)
                {
                    tci.setCollectionName(dbConn.getFieldByName("CollectionName"));
                }

                tci.setPcUsrGrpMemberPrivs(dbConn.getIntegerField("PcUserGroupMemberPrivs"));
                tci.setPcNonUsrGrpMemberPrivs(dbConn.getIntegerField("PcNonUserGroupMemberPrivs"));
                tci.setUniqueCollectionID(new Integer(dbConn.getIntegerFieldByName("UniqueCollectionID")));
                tci.setNativeStandardID(dbConn.getIntegerFieldByName("NativeStandardID"));
                tci.setInitialActivity(dbConn.getIntegerFieldByName("InitialActivity"));
                tci.setInitialGroupOpen(dbConn.getFieldByName("InitialGroupOpen"));
                // Flag columns are stored as integers and any non-zero value becomes true, so 2
                // counts the same as 1.
                tci.setDisplayArtistStories(dbConn.getIntegerFieldByName("DisplayArtistStories") != 0);
                tci.setVerticalBarX(dbConn.getIntegerFieldByName("VerticalBarX"));
                tci.setHorizontalBarY(dbConn.getIntegerFieldByName("HorizontalBarY"));
                // java.awt.Color needs each component in 0–255; a stored value such as 300 throws
                // IllegalArgumentException, which the outer catch logs, leaving the later settings
                // unset and the info incomplete.
                tci.setBackgroundColor(new Color(dbConn.getIntegerFieldByName("BackgroundColorR"),
                                                                 dbConn.getIntegerFieldByName("BackgroundColorG"),
                                                                 dbConn.getIntegerFieldByName("BackgroundColorB")));
                tci.setUserCollection(dbConn.getIntegerFieldByName("UserCollection"));
                tci.setLargeThumbnailThreshold(dbConn.getIntegerFieldByName("LargeThumbnailThreshold"));
                tci.setDefaultViewResolution(dbConn.getIntegerFieldByName("DefaultViewResolution"));
                tci.setGroupTopInset(dbConn.getIntegerFieldByName("GroupTopInset"));
                tci.setGroupLeftInset(dbConn.getIntegerFieldByName("GroupLeftInset"));
                tci.setGroupSpacingH(dbConn.getIntegerFieldByName("GroupSpacingH"));
                tci.setGroupSpacingV(dbConn.getIntegerFieldByName("GroupSpacingV"));
                tci.setMenuXPosition(dbConn.getIntegerFieldByName("MenuXPosition"));
                tci.setMaximumWindows(dbConn.getIntegerFieldByName("MaximumWindows"));
                tci.setInterWindowSpacing(dbConn.getIntegerFieldByName("InterWindowSpacing"));
                // The minimum image window size is stored as two separate columns and combined
                // into one Dimension.
                tci.setMinImageWindowSize(new Dimension(dbConn.getIntegerFieldByName("MinImageWindowSizeWidth"),
                                                                            dbConn.getIntegerFieldByName("MinImageWindowSizeHeight")));
                tci.setDragSpeedCoeffecient(dbConn.getIntegerFieldByName("DragSpeedCoeffecient"));
                // Same non-zero-is-true conversion as the other flag columns.
                tci.setInitialGroupROnly(dbConn.getIntegerFieldByName("InitialGroupROnly") != 0);
                tci.setHelpGroup(dbConn.getFieldByName("HelpGroup"));
                tci.setHelpImage(dbConn.getFieldByName("HelpImage"));
                tci.setSimultaneousIWLoads(dbConn.getIntegerFieldByName("SimultaneousIWLoads"));
                tci.setSimultaneousGWLoads(dbConn.getIntegerFieldByName("SimultaneousGWLoads"));
                tci.setMacWidthAdjustment(dbConn.getIntegerFieldByName("MacWidthAdjustment"));
                tci.setBGURL(dbConn.getFieldByName("BGURL"));
                tci.setScaleFast(dbConn.getIntegerFieldByName("FastScaling") != 0);

                try
                {
                    tci.setCopyrightStatement(dbConn.getStringField("CopyrightStatement"));
                }
                catch (Exception exc)
                {
                    tci.setCopyrightStatement("");
                }

                try
                {
                    // A failed read of this column leaves the forced name display off.
                    tci.setForceCollectionName(dbConn.getBooleanField("ForceCollectionNameDisplay"));
                }
                catch (Exception exc)
                {
                    tci.setForceCollectionName(false);
                }

                try
                {
                    // On failure the remote launch base URL keeps whatever value tci already held;
                    // the same applies to the next three optional columns.
                    tci.setRemoteLaunchBaseUrl(dbConn.getStringField("RemoteLaunchBaseURL"));
                }
                catch (Exception exc) {}

                try
                {
                    tci.setRemoteLaunchHyperlinkTemplate(dbConn.getStringField("RemoteLaunchHyperlinkTemplate"));
                }
                catch (Exception exc) {}

                try
                {
                    tci.setBrowserRtlUrl(dbConn.getStringField("BrowserRTLURL"));
                }
                catch (Exception exc) {}

                try
                {
                    tci.setCreatedTimestamp(dbConn.getStringField("CreatedTimestamp"));
                }
                catch (Exception exc) {}

                // Criteria come from a separate call that gets and closes its own connector
                // through getDatabaseConnector, using this collection's three keys.
                tci.setSearchCriteria(getInitialSearchCriteria(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()));

                // Completion is marked only after every required column and the criteria were
                // read; any exception above jumps to the catch and skips this.
                tci.setInfoComplete();

                // A VCID other than "NA" loads a second configuration with VCID "NA" and the same
                // institution and collection IDs, attached as the parent.
                if (!tci.getVCID().equals("NA"))
                {
                    // The parent copies the identity and user fields of tci, including the
                    // collection name read so far.
                    TrinityCollectionInfo parentTci = new TrinityCollectionInfo(tci.getUserID(), tci.getUserName(), tci.getInstitutionID(),
                                                                                        tci.getCollectionID(), tci.getServerID(), tci.getCollectionName(),
                                                                                        tci.getServerAddress(), tci.getServerPort(), tci.getUserGroupName(),
                                                                                        tci.getUserGroupCodeKey(), tci.getUserGroupProfileID());

                    // With VCID "NA" the recursive call takes the else branch, so the recursion
                    // goes only one level deep.
                    parentTci.setVCID("NA");
                    // Passing true replaces the copied name with the parent's own stored
                    // collection name.
                    getConfigurationInfo(parentTci, true);

                    // An incomplete parent (no row found or an exception) is dropped, so callers
                    // see no parent rather than a partly filled one.
                    if (parentTci.isInfoComplete())  // else problem getting parent collection info
                    {
                        tci.setParentTci(parentTci);
                    }
                }
                else
                {
                    // The first result set is closed before the connector is given a new query.
                    dbConn.close();
                    sqlGen = getQueryGenerator();
                    // Selects VCID from the configuration table and GroupID from Groups for every
                    // configuration row sharing this UniqueCollectionID.
                    sqlGen.addTable(IG_TABLE_COLLECTION_INFO, null, "VCID");
                    sqlGen.addTable(IG_TABLE_GROUPS, null, "GroupID");
                    sqlGen.appendToWhere(IG_TABLE_COLLECTION_INFO+".UniqueCollectionID = "+tci.getUniqueCollectionID());
                    // The join matches each configuration row's InitialGroupOpen text against the
                    // group Name, giving the group ID of that row's initial group.
                    sqlGen.addJoin(IG_TABLE_COLLECTION_INFO, "InitialGroupOpen", IG_TABLE_GROUPS, "Name", 0);

                    dbConn.setQuery(sqlGen.getQuery());
                    debugOut("VC groups query: \n"+dbConn.getQuery());
                    dbConn.runQuery();

                    // Collects Integer group IDs; the list stays empty when no row qualifies.
                    List vcGroups = new ArrayList();

                    while (dbConn.more())
                    {
                        // The row with VCID "NA" is skipped, so only initial groups of the virtual
                        // collections are gathered.
                        if (!dbConn.getFieldByName("VCID").equals("NA"))
                        {
                            // A missing or unreadable GroupID yields -1 here and is filtered out
                            // just below.
                            Integer id = new Integer(dbConn.getIntegerField("GroupID", -1));

                            if (id.intValue() != -1)
                            {
                                vcGroups.add(id);
                            }
                        }

                        // Every row advances, including skipped ones, so the loop always ends.
                        dbConn.next();
                    }

                    // Set even when empty, so a base collection always ends up with a group list
                    // once this branch runs.
                    tci.setVirtualCollectionGroups(vcGroups);
                }
            }
            catch (Exception exc)
            {
                // After an exception tci keeps the fields set before the failure and stays
                // incomplete unless the failure came after setInfoComplete.
                debugOut("Exception in getConfigurationInfo(): "+InsightUtilities.getStackTrace(exc));
            }
        }
        else
        {
            debugOut("No collection configuration info available for "+tci.getCollectionName());
        }

        // Runs on every path, including after an exception, so the connector is released once the
        // method returns.
        dbConn.close();
    }

    /**
     * Gets configuration information for a collection without setting its collection name
     * from the database.
     * <p>
     *
     * @param tci
     *              TrinityCollectionInfo object containing the client reference
     */
    public void getConfigurationInfo(TrinityCollectionInfo tci)
    {
        // Passing false keeps the collection name the caller already placed in tci.
        getConfigurationInfo(tci, false);
    }

    /**
     * Constructs a query condition that selects image groups by group ID.
     */
    protected String constructVirtualGroupQuery(String tableName, int groupID)
    {
        // For example, table "Images" and group 5 give "(Images.GroupID=5)".
        return "("+tableName+".GroupID="+groupID+")";
    }

    /**
     * Returns a Vector of FieldCriterion objects holding the initial search
     * of a collection.
     * <p>
     *
     * @param  institution  the institution ID of the collection of interest
     * @param  collection  the hierarchical collection ID of the collection of interest
     * @param  virtCol  the VCID of the collection of interest
     */
    public Vector getInitialSearchCriteria(String institution, String collection, String virtCol)
    {
        // Always returned, never null; empty when nothing matches or the query fails.
        Vector initialCrit         = new Vector();
        DatabaseConnector dbConn   = getDatabaseConnector();
        SqlQueryGenerator sqlGen   = getQueryGenerator();

        try
        {
            sqlGen.addTable(IG_TABLE_INITIAL_SEARCH, null, "*");
            sqlGen.addTable(IG_TABLE_FIELDS, null, "*");
            // Joining on FieldID brings in the field's name and display order for each criterion
            // row.
            sqlGen.addJoin(IG_TABLE_INITIAL_SEARCH, IG_TABLE_FIELDS, new String[] {"FieldID"}, 0);
            sqlGen.appendToWhere(IG_TABLE_INITIAL_SEARCH+".InstitutionID = "+prepStringForQuery(institution));
            sqlGen.appendToWhere(IG_TABLE_INITIAL_SEARCH+".CollectionID = "+prepStringForQuery(collection));
            sqlGen.appendToWhere(IG_TABLE_INITIAL_SEARCH+".VCID = "+prepStringForQuery(virtCol));
            // Only rows of search type 1 are loaded, so every Field built below carries type 1.
            sqlGen.appendToWhere(IG_TABLE_INITIAL_SEARCH+".SearchType = 1");
            // Ordering by CriteriaOrder keeps the criteria, and their boolean operators, in their
            // configured sequence.
            sqlGen.addOrderBy(IG_TABLE_INITIAL_SEARCH, "CriteriaOrder");

            dbConn.setQuery(sqlGen.getQuery());
            debugOut("Initial search criteria query:\n"+dbConn.getQuery());
            dbConn.runQuery();

            if (dbConn.more())
            {
                FieldCriterion fc = null;
                Field field       = null;

                while (dbConn.more())
                {
                    // Each row becomes one criterion made from its boolean operator, equivalence
                    // operator and the criterion text wrapped as a StringCriterionValue.
                    fc = new FieldCriterion(dbConn.getIntegerFieldByName("BooleanOp"),
                                                                        dbConn.getIntegerFieldByName("EquivalenceOp"),
                                                                        new StringCriterionValue(dbConn.getFieldByName("Criterion")));

                    // The Field is built from the joined Fields columns; its display name is set
                    // to the raw field name just below.
                    field = new Field(dbConn.getIntegerFieldByName("FieldId"), dbConn.getFieldByName("FieldName"),
                                                    dbConn.getIntegerFieldByName("SearchType"));
                    field.fieldDisplayName = field.fieldName;
                    field.fieldDisplayOrder = dbConn.getIntegerField("DisplayOrder");
                    fc.field = field;

                    // Elements are added in query order, so the vector index follows
                    // CriteriaOrder.
                    initialCrit.addElement(fc);
                    dbConn.next();
                }
            }
        }
        catch (Exception e)
        {
            // On an exception the criteria read before the failure are still returned.
            debugOut("Exception in getInitialSearchCriteria(): "+e);
        }

        dbConn.close();
        return initialCrit;
    }

    public FieldCriterion[] getSearchCriteriaAsArray(String institution, String collection, String vcid)
    {
        // Three stored criteria give an array of length 3; with none, a zero-length array is
        // returned rather than null.
        Vector tmp = getInitialSearchCriteria(institution, collection, vcid);
        FieldCriterion fc[] = new FieldCriterion[tmp.size()];
        tmp.copyInto(fc);
        return fc;
    }

    /**
     * Gets the privileges for a particular profile from the Profile table.
     * <p>
     *
     * @param  profileID  the Profile ID to use
     * @param  userCollection  the user collection code to look for
     */
    public int[] getPrivs(int profileID, int userCollection)
    {
        // Indexes 0–12 have the fixed meanings noted beside each slot; all default to 0 except
        // maximum viewable size, which defaults to 2, and these defaults are returned when no
        // profile row exists or the query fails.
        int privs[]                = new int[13];
        privs[0]                   = 0; // Export
        privs[1]                   = 0; // Print
        privs[2]                   = 0; // Edit
        privs[3]                   = 0; // Edit Vocabulary
        privs[4]                   = 2; // Maximum viewable size
        privs[5]                   = 0; // HTML Export priv
        privs[6]                   = 0; // Save Groups
        privs[7]                   = 0; // Delete Groups
        privs[8]                   = 0; // Edit MVI priv
        privs[9]                   = 0; // Edit Link Priv
        privs[10]                  = 0; // Edit MPD Priv
        privs[11]                  = 0; // Edit Personal Collections
        privs[12]                  = 0; // Export Presentation Priv
        DatabaseConnector dbConn   = getDatabaseConnector();
        SqlQueryGenerator sqlGen   = getQueryGenerator();

        try
        {
            sqlGen.addTable(IG_TABLE_PROFILE, null, "*");
            // Both conditions are appended, so only the profile row for this profile and
            // collection code is matched.
            sqlGen.appendToWhere("ProfileId = "+profileID);
            sqlGen.appendToWhere("CollectionId = "+userCollection);

            dbConn.setQuery(sqlGen.getQuery());
            dbConn.runQuery();

            // Only the first matching row is read.
            if (dbConn.more())
            {
                try
                {
                    privs[0] = dbConn.getIntegerFieldByName("ExportPriv");
                    privs[1] = dbConn.getIntegerFieldByName("PrintPriv");
                    privs[2] = dbConn.getIntegerFieldByName("EditPriv");

                    // The vocabulary privilege is read only when the edit privilege is positive;
                    // with edit 0 it stays at 0 whatever the table holds.
                    if (privs[2] > 0)
                    {
                        privs[3] = dbConn.getIntegerFieldByName("EditVocabPriv");
                    }

                    privs[4] = dbConn.getIntegerFieldByName("MaxViewableSize");
                    privs[5] = dbConn.getIntegerFieldByName("HTMLExport");
                    privs[6] = dbConn.getIntegerFieldByName("SaveGroups");
                    privs[7] = dbConn.getIntegerFieldByName("DeleteGroups");
                    privs[8] = dbConn.getIntegerFieldByName("EditMviPriv");
                    privs[9] = dbConn.getIntegerFieldByName("EditLinkPriv");
                    privs[10] = dbConn.getIntegerFieldByName("EditMpdPriv");
                    privs[11] = dbConn.getIntegerFieldByName("EditPersonalCollections");
                    privs[12] = dbConn.getIntegerFieldByName("ExportPresentationPriv");
                }
                catch (Exception exc)
                {
                    // Slots read before the failure keep their stored values and later slots keep
                    // their defaults.
                    debugOut("Exception in getPrivs():"+exc+"\n");
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getPrivs():\n"+InsightUtilities.getStackTrace(exc));
        }

        // Closed whether or not the query succeeded.
        dbConn.close();
        return privs;
    }

   /**
    * Returns the image series that belong to the given group.
    * <p>
    *
    * @param   groupID  the ID of the group whose image series are needed
    */
    public ImageSeries[] getImageSeriesList(int groupID)
    {
        Vector results = new Vector();
        DatabaseConnector dbConn = getDatabaseConnector();

        try
        {
            // Selects every image series row of the group; slides are not loaded here.
            String listQuery = "SELECT "+IG_TABLE_IMAGE_SERIES+".*"+
                               " FROM "+IG_TABLE_IMAGE_SERIES+
                               " WHERE (GroupID = "+groupID+");";
            
            dbConn.setQuery(listQuery);

            dbConn.runQuery();

            ImageSeries iss = null;

            // Each row yields one ImageSeries holding only its name and ID, with an empty slide
            // list.
            while (dbConn.more())
            {
                iss = new ImageSeries(dbConn.getFieldByName("SeriesName"),
                                                  dbConn.getIntegerFieldByName("ImageSeriesID"));
                results.addElement(iss);
                dbConn.next();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getImageSeriesList(): "+exc);
        }

        dbConn.close();

        // A zero-length array, never null, when the group has no series or the query fails.
        ImageSeries[] toReturn = new ImageSeries[results.size()];
        results.copyInto(toReturn);

        return toReturn;
    }

   /**
    * Returns a reference to a ImageSeries object which holds info provided
    * by the passed ImageSeriesID.
    * <p>
    *
    * @param   seriesID  the ID of the image series needed
    * @param   profileID  the ID to use for privilege checking
    * @param   thumbnailSize  the LPS rank of the thumbnails we want
    */
    public ImageSeries getImageSeries(int seriesID, int profileID, int thumbnailSize)
    {
        // Stays null when no series has this ID or the first query fails, and that null is
        // returned.
        ImageSeries iss = null;
        DatabaseConnector dbConn = getDatabaseConnector();

        try
        {
            // The inner join with Groups only returns a series whose GroupID exists in the Groups
            // table.
            String seriesQuery = "SELECT "+IG_TABLE_IMAGE_SERIES+".*, "+IG_TABLE_GROUPS+".Name"+
                                 " FROM "+IG_TABLE_GROUPS+" INNER JOIN "+IG_TABLE_IMAGE_SERIES+
                                 " ON "+IG_TABLE_GROUPS+".GroupID = "+IG_TABLE_IMAGE_SERIES+".GroupID"+
                                 " WHERE (ImageSeriesID = "+seriesID+");";

            dbConn.setQuery(seriesQuery);
            dbConn.runQuery();

            Vector slideVector = null;
            // Holds the highest DisplayOrder already turned into a slide; it starts at -1 so the
            // first row is always taken.
            int previousDisplayOrder = -1;
            if (dbConn.more())
            {
                String seriesName = dbConn.getFieldByName(("SeriesName"));
                iss = new ImageSeries(seriesName, seriesID);

                // Slides are appended straight into the series' own vector, so iss fills in place
                // without a setter.
                slideVector = iss.getSlideVector();
                // The series result is closed before the same connector runs the slide query.
                dbConn.close();
                // Joins slide rows to their image files, then LPS on LPSid and SPS on resolution,
                // format and media type, then Profile on SPSNum. Rows are kept only for this
                // thumbnail resolution, profile and series, and sorted by DisplayOrder.
                seriesQuery = "SELECT "+IG_TABLE_IMAGE_SERIES_SLIDES+".*, "+
                               IG_TABLE_IMAGE_SERIES_SLIDES+".DisplayOrder, "+
                               IG_TABLE_LPS+".LPS, "+IG_TABLE_SPS+".URL, "+
                               IG_TABLE_IMAGE_FILES+".FileName, "+
                               IG_TABLE_IMAGE_FILES+".ResolutionSize, "+
                               IG_TABLE_PROFILE+".ProfileId, "+IG_TABLE_PROFILE+".CollectionId"+
                               " FROM "+IG_TABLE_PROFILE+
                               " INNER JOIN ((("+IG_TABLE_IMAGE_FILES+
                               " INNER JOIN "+IG_TABLE_LPS+
                               " ON "+IG_TABLE_IMAGE_FILES+".LPSid = "+IG_TABLE_LPS+".LPSid)"+
                               " INNER JOIN "+IG_TABLE_SPS+
                               " ON "+IG_TABLE_IMAGE_FILES+".ResolutionSize = "+IG_TABLE_SPS+".ResolutionSize"+
                               " AND "+IG_TABLE_IMAGE_FILES+".Format = "+IG_TABLE_SPS+".Format"+
                               " AND "+IG_TABLE_IMAGE_FILES+".MediaType = "+IG_TABLE_SPS+".MediaType)"+
                               " INNER JOIN "+IG_TABLE_IMAGE_SERIES_SLIDES+
                               " ON "+IG_TABLE_IMAGE_FILES+".ImageID = "+IG_TABLE_IMAGE_SERIES_SLIDES+".ImageID)"+
                               " ON ("+IG_TABLE_PROFILE+".SPSNum = "+IG_TABLE_SPS+".SPSNum)"+
                               " WHERE (((" +IG_TABLE_IMAGE_FILES+".ResolutionSize)="+thumbnailSize+")"+
                               " AND (("+IG_TABLE_PROFILE+".ProfileId)="+profileID+")"+
                               " AND (ImageSeriesID="+seriesID+"))"+
                                " ORDER BY "+IG_TABLE_IMAGE_SERIES_SLIDES+".DisplayOrder;";

                debugOut("Image series query is: \n"+seriesQuery);
                dbConn.setQuery(seriesQuery);
                dbConn.runQuery();

                // run through the query results
                int slideId = -1, displayOrder = 0;
                // previousSlideID starts at -1, so the first processed row never counts as a
                // repeat.
                long objectId = -1, imageId = -1, previousSlideID = -1;
                int linkage = 0;
                String thumbnailURL = null;
                boolean enabled, maximized, minimized;
                Dimension totalSize = null;
                Rectangle windowRect = null;
                Point viewPoint = null;
                long finalObjectID = -1;

                boolean addThisIss = true;
                ImageSeriesSlide iss_slide = null;

                while (dbConn.more())
                {
                    displayOrder = dbConn.getIntegerFieldByName("DisplayOrder");
                    // Because rows are sorted, repeats of one DisplayOrder are adjacent and only
                    // the first is used; orders 1, 1, 2 turn rows one and three into slides.
                    if (displayOrder > previousDisplayOrder)
                    {
                        previousDisplayOrder = displayOrder;

                        // The thumbnail URL is built by getMediaUrl from the current row's joined
                        // columns.
                        thumbnailURL = getMediaUrl(dbConn);
                        debugOut(new StringBuffer().append("Slide ").append(displayOrder).append(": Thumbnail URL: ").append(thumbnailURL).toString());

                        // Only exactly 1 counts as enabled, so a stored 2 reads as false here,
                        // unlike the non-zero rule for configuration flags.
                        enabled = (dbConn.getIntegerFieldByName("Enabled") == 1 ? true : false);

                        // LinkCount is passed to the slide as its linkage value.
                        linkage = dbConn.getIntegerFieldByName("LinkCount");

                        maximized = (dbConn.getIntegerFieldByName("Maximized") == 1 ? true : false);
                        minimized = (dbConn.getIntegerFieldByName("Minimized") == 1 ? true : false);

                        // get total size and window rectangle
                        totalSize = new Dimension(dbConn.getIntegerFieldByName("TotalWidth"),
                                                             dbConn.getIntegerFieldByName("TotalHeight"));
                        // Width and height both -1 mark an unset size, which becomes null; (-1,
                        // 300) is kept as a real Dimension.
                        if ((totalSize.width == -1) && (totalSize.height == -1))
                        {
                            totalSize = null;
                        }

                        // The window rectangle is built from the stored position and size columns.
                        windowRect = new Rectangle(dbConn.getIntegerFieldByName("XPosition"),
                                                                    dbConn.getIntegerFieldByName("YPosition"),
                                                                    dbConn.getIntegerFieldByName("Width"),
                                                                    dbConn.getIntegerFieldByName("Height"));
                        // Only width and height are checked, so a rectangle at (-1, -1) with a
                        // real size is kept.
                        if ((windowRect.width == -1) && (windowRect.height == -1))
                        {
                            windowRect = null;
                        }

                        // The view point is built from the stored left and top columns.
                        viewPoint = new Point(dbConn.getIntegerFieldByName("ViewLeft"),
                                                         dbConn.getIntegerFieldByName("ViewTop"));
                        // Both coordinates must be -1 for the view point to become null.
                        if ((viewPoint.x == -1) && (viewPoint.y == -1))
                        {
                            viewPoint = null;
                        }

                        // get object info
                        finalObjectID = -1;
                        // Reset for every processed row so one slide's skip decision does not
                        // carry to the next.
                        addThisIss = true;
                        slideId = dbConn.getIntegerFieldByName("SlideID");
                        objectId = dbConn.getLongField("ObjectID");
                        imageId = dbConn.getLongField("ImageID");

                        if (objectId == 0)
                        {
                            // The object ID is looked up by getObjectID from the image ID.
                            finalObjectID = getObjectID(imageId);
                            // a zero object ID takes the object from the image;
                            // further rows for the same slide are not added again
                            if (slideId == previousSlideID)
                            {
                                addThisIss = false;
                            }
                        }
                        else
                        {
                            finalObjectID = objectId;
                        }
                        // Updated for every processed row, so the repeat check compares only
                        // against the slide handled just before.
                        previousSlideID = slideId;

                        // create an image series slide from the info
                        iss_slide = new ImageSeriesSlide(seriesID, finalObjectID,
                                                                            imageId, new CollectionKeyWrapper("", "", null),
                                                                            dbConn.getIntegerFieldByName("resolution"),
                                                                            windowRect, viewPoint, totalSize, enabled, linkage,
                                                                            null, maximized, minimized);
                        // The slide is built and logged even when it will not be stored; it
                        // carries an empty CollectionKeyWrapper and a null argument.
                        debugOut(new StringBuffer().append("Setting slide objectID: ").append(iss_slide.getObjectID()).toString());
                        debugOut(new StringBuffer().append("Adding: ").append(iss_slide).toString());

                        // Only slides not flagged as repeats enter the series.
                        if (addThisIss)
                        {
                            slideVector.addElement(iss_slide);
                        }
                    }

                    // Advances for every row, including rows skipped by the DisplayOrder check.
                    dbConn.next();
                }
            }
        }
        catch (Exception exc)
        {
            // After an exception the series is still returned with the slides added before the
            // failure.
            debugOut(new StringBuffer().append("Exception in getImageSeries: ").append(exc).toString());
        }

        // Closes the slide query on the normal path and whichever query was open after a failure.
        dbConn.close();
        return iss;
    }
}
