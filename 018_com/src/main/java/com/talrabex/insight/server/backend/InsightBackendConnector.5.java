package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageToProcess;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Connector state tracks at most one open group at a time; newGroup sets the fields below and
 * removeImage(long) reads them.
 */
public class InsightBackendConnector implements InsightBackend
{
    // Table names
    public String IG_TABLE_COLLECTION_INFO 	= "CollectionConfigurationInfo";
    public String IG_TABLE_GROUP_IMAGE_MAP 	= "GroupImageMap";
    public String IG_TABLE_GROUPS			= "Groups";
    public String IG_TABLE_VOCABULARY		= "Vocabulary";

    // current group (for image updates)
    protected int imageGroupOpen = 0;
    /**
     * ID of the open group, used by removeImage(long); meaningful only while imageGroupOpen is 1.
     */
    protected int groupID        = 0;

    /**
     * Stays true until a newGroup call succeeds, so removeImage(long) refuses to act before that.
     */
    protected boolean readOnly   = true;
    protected int baseGroupID    = 0;
    /**
     * Set to 3 whenever newGroup creates a group.
     */
    protected int groupType      = 1;
    /**
     * Replaced by getCollectionLanguage on every call, including its fallback paths.
     */
    protected Locale collectionLocale = DEFAULT_LOCALE;


    /**
     *		Return the artist's information with each paragraph wrapped in a <p> element.
     *
     *@param  artistName   The artist's name.
     *@return              The artist's information as HTML paragraphs.
     */
    public String getArtistInformationWrap (String artistName)
    {
        // StringTokenizer throws on a null string, so getArtistInformation must return non-null
        // text here.
        String artistInfo = getArtistInformation(artistName);
        StringBuffer returnedInfo = new StringBuffer();

        // Any run of newline, form-feed or carriage-return characters counts as one separator and
        // empty tokens are skipped, so "a\r\n\r\nb" gives "<p>a</p><p>b</p>" with no empty
        // paragraphs.
        StringTokenizer st = new StringTokenizer(artistInfo, "\n\f\r");
        while(st.hasMoreTokens())
        {
            returnedInfo.append("<p>" + st.nextToken() + "</p>");
        } // end while

        return returnedInfo.toString();
    } // end getArtistInformationWrap method


    /*
     * Vocabulary list stuff.
     */

    /**
     * 	Returns values for a single field from the Vocabulary table.
     * 	@param tableName the table name for the field from which the value is coming (i.e. VisualCollections table)
     * 	@param fieldName the field name for the field from which the value is coming (i.e. VCID)
     * 	@return a list of values for the field asked for
     */
    public Vector getVocabulary(String tableName, String fieldName)
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();
        getQueryGenerator();
        Vector resultsVector    = new Vector();

        // Failures are only logged, so callers get an empty or partly filled Vector rather than an
        // exception.
        try
        {
            String vocabQuery = "SELECT VocabValue FROM "
                                   + IG_TABLE_VOCABULARY
                                   + " WHERE ((FieldName = " + prepStringForQuery(fieldName) + ") AND (TableName = " + prepStringForQuery(tableName) + "))"
                                   + " ORDER BY VocabValue";

            databaseConnector.setQuery(vocabQuery);
            debugOut(IG_TABLE_VOCABULARY + " query is\n" + databaseConnector.getQuery() );
            databaseConnector.runQuery();

            while (databaseConnector.more())
            {
                resultsVector.addElement(databaseConnector.getFieldByName("VocabValue"));
                databaseConnector.next();
            } // end while more entries
        }
        catch (Exception exc)
        {
            debugOut("Exception in getVocabulary(): " + exc);
        }
        databaseConnector.close();

        // Values come back sorted by VocabValue.
        return resultsVector;
    } // end getVocabulary method


    /**
     * 	Adds a vocabulary list item
     */
    public void addVocabulary(String tableName, String fieldName, String value)
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            databaseConnector.setQuery("INSERT INTO "
                    + IG_TABLE_VOCABULARY
                    + " (TableName, FieldName, VocabValue)"
                    + " VALUES ("
                    + prepStringForQuery(tableName) + ", "
                    + prepStringForQuery(fieldName) + ", "
                    + prepStringForQuery(value)
                    + ");");

            debugOut("Adding vocabulary with the following query:\n" + databaseConnector.getQuery());
            // A failed insert is only logged, so the caller cannot tell it from success.
            databaseConnector.runUpdateQuery();
        }
        catch (Exception exc)
        {
            debugOut("Exception in addVocabulary(): " + exc);
        }
        databaseConnector.close();
    } // end addVocabulary method


    /**
     * 	Removes a vocabulary list item
     */
    public void removeVocabulary(String tableName, String fieldName, String value)
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            databaseConnector.setQuery("DELETE FROM "
                                       + IG_TABLE_VOCABULARY
                                       + " WHERE ((FieldName = " + prepStringForQuery(fieldName) + ")"
                                       + " AND (TableName = " + prepStringForQuery(tableName) + ")"
                                       + " AND (VocabValue = " + prepStringForQuery(value) + "));");

            debugOut("Removing vocabulary with the following query:\n" + databaseConnector.getQuery());
            // Deletes every row whose table, field and value all match, so duplicate entries go
            // together.
            databaseConnector.runUpdateQuery();
        }
        catch (Exception exc)
        {
            debugOut("Exception in removeVocabulary(): " + exc);
        }
        databaseConnector.close();
    } // end removeVocabulary method



    /**
     * Queries the IRCOLLECTIONCONFIGURATIONINFO table for the UniqueCollectionID
     * matching the collection, institution and VCID of the given key.
     *
     * @return a Integer which represents the UniqueCollectionID or null if
     *  no entry is found
     */
    public Integer getUniqueCollectionID (CollectionKey key)
    {
        DatabaseConnector connector = getDatabaseConnector();
        SqlQueryGenerator query 	= getQueryGenerator();

        Integer uniqueCollectionID = null;

        try
        {
            String cID	= key.getCollectionID();
            String iID	= key.getInstitutionID();
            String vcID	= key.getVCID();

            query.addTable(
                "IRCOLLECTIONCONFIGURATIONINFO",
                null,
                "UniqueCollectionID"
            ); // end of call to query.addTable(...)

            query.appendToWhere(
                "CollectionID = " + prepStringForQuery(cID) + " AND " +
                "InstitutionID = " + prepStringForQuery(iID) + " AND "  +
                "VCID = " + prepStringForQuery(vcID)
            ); // end of call to query.appendToWhere(...)

            connector.setQuery(query.getQuery());
            connector.runQuery();

            // If several rows match, the loop keeps overwriting the result, so the last row's ID
            // is returned.
            while(connector.more())
            {
                uniqueCollectionID = new Integer(connector.getIntegerFieldByName("UniqueCollectionID"));
                connector.next();
            } // end of more entries
        }
        catch(Exception exc)
        {
            debugOut("Exception in getUniqueCollectionID():\n" + InsightUtilities.getStackTrace(exc));
        }
        finally
        {
            // The connector is always closed, even when building the query throws.
            if(connector != null)
                connector.close();
        } // end of finally

        // Null means no row matched or the query failed; the two cases are not told apart.
        return uniqueCollectionID;
    } // end of getUniqueCollectionID(...)




    /**
     * 	Determines the collection language from the CollectionConfigurationInfo
     *  table and returns a Locale based on that information.  If none is found
     *  a default is created based on the JVM.
     *
     *	@return a Locale based on the collection's defined language or
     *	 a default if none is found.
     */
    public Locale getCollectionLanguage()
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator 	= getQueryGenerator();
        Locale theLocale					= null;

        try
        {
            debugOut("in getCollectionLanguage().");

            queryGenerator.addTable(	IG_TABLE_COLLECTION_INFO,
                null,
                new String[] { "LanguageCode", "CountryCode" });

            databaseConnector.setQuery(queryGenerator.getQuery());
            debugOut("Get collection language query:\n" + databaseConnector.getQuery());

            databaseConnector.runQuery();

            // Only the first row is read; the query has no WHERE clause or ordering, so any
            // further rows are ignored.
            if (databaseConnector.more())
            {
                theLocale =
                    new Locale(databaseConnector.getFieldByName("LanguageCode"),
                        databaseConnector.getFieldByName("CountryCode"));
                collectionLocale = theLocale;
            }
            else
            {
                // user.region is preferred over user.country; with neither set, the country is
                // "US" and the language falls back to "en".
                String countryCode = (System.getProperty("user.region") != null) ?
                                            System.getProperty("user.region") :
                                            System.getProperty("user.country", "US");
                theLocale =
                    new Locale(System.getProperty("user.language", "en"), countryCode);
                collectionLocale = theLocale;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getCollectionLanguage(): " + exc);
            // On an exception the same JVM-based fallback as the empty-result case is used, so
            // this method never returns null.
            String countryCode = (System.getProperty("user.region") != null) ?
                                            System.getProperty("user.region") :
                                            System.getProperty("user.country", "US");
            theLocale =
                new Locale(System.getProperty("user.language", "en"), countryCode);
            collectionLocale = theLocale;
        }
        debugOut("Collection Server Locale is:  " + theLocale);
        databaseConnector.close();

        return theLocale;
    } // end of method getCollectionLanguage()




    /**
     *  Return a URL for the given standard type, or null if there is no
     *  url for the standard type.
     *
     *	@param	standardName	The name of the standard to retrieve a
     *							url for.
     *	@return	The URL for the standard or null if there is none
     *			for this type of standard.
     */
    public String getStandardDescription(String standardName)
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator 	= getQueryGenerator();
        // With no matching row the result stays the empty string; only an exception produces null.
        String toReturn						= new String();

        try
        {
            debugOut("in getStandardDescription().");

            queryGenerator.addTable(	"SLSTANDARDSLOOKUP",
                null,
                "StandardDescriptionURL");

            queryGenerator.appendToWhere(
                "StandardName = " + prepStringForQuery(standardName)
            ); // end of append to where

            databaseConnector.setQuery(queryGenerator.getQuery());
            debugOut("getStandardDescription query is:\n" + databaseConnector.getQuery());

            databaseConnector.runQuery();
            if(databaseConnector.more())
                toReturn = databaseConnector.getFieldByName("StandardDescriptionURL");
        }
        catch (Exception exc)
        {
            debugOut("Exception in getStandardDescription(): " + exc);
            toReturn = null;
        }

        databaseConnector.close();
        return toReturn;
    } // end of method getStandardDescription(String)


    /*
     *	ImageGroups interface
     *
     */

    /**
     *  Returns a List of GroupInformation objects for the virtual collections
     *
     *	@return 	A List of GroupInformation objects representing the virtual
     *				collection groups in the collection which are returned.
     */
    public List getVirtualCollectionList(Integer uniqueCollectionID)
    {
        List groups = new Vector(0);
        GroupInformation gi = null;
        String strGroupName = null;
        DatabaseConnector connector = getDatabaseConnector();
        String vcID = null;

        try
        {
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable(
                IG_TABLE_GROUPS,
                null,
                new String[] {
                    "GroupID",
                    "Name",
                    "VCID"
                } // end of string array
            ); // end of call to query.addTable(...)

            // Type 1 groups are the ones getCollectionList also reads; this list keeps only those
            // whose VCID is not "NA".
            query.appendToWhere( "GroupType = " + 1 );

            // A null ID leaves the query unfiltered by collection.
            if(uniqueCollectionID != null)
                query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

            query.addOrderBy(IG_TABLE_GROUPS, "Name");

            connector.setQuery(query.getQuery());

            connector.runQuery();

            if(connector.more())
            {
                while (connector.more())
                {
                    strGroupName = connector.getStringField("Name");
                    vcID = connector.getStringField("VCID");

                    // Must have a name and not be a default collection (VCID "NA")
                    if(strGroupName != null && !vcID.equals("NA"))
                    {
                        gi = new GroupInformation();
                        gi.setGroupName(strGroupName);
                        gi.setGroupID(connector.getIntegerField("GroupID"));
                        gi.setVcID(vcID);
                        groups.add(gi);
                    } // end if group has a name

                    connector.next();
                } // end while more groups
            } // end if there are extant groups
        }
        catch (Exception e)
        {
            debugOut("Exception in getAbstractGroupList():\n" +
                     InsightUtilities.getStackTrace(e));
        } // end of try-catch

        // On an exception, groups read before the failure are still returned.
        connector.close();
        return groups;
    } // end of getVirtualCollectionList()



    /**
    *  Returns a List of GroupInformation objects for the collections that can be searched.
    *
    *	@return 	A List of GroupInformation objects representing the groups
    *				in the collection which are returned.
    */
    public List getGroupList(Integer uniqueCollectionID, String vcID)
    {
        // Type 2 groups within the given VCID.
        return getAbstractGroupList(2, vcID, uniqueCollectionID);
    } // end of getGroupList()



    /**
     *  Returns a List of GroupInformation objects for the installed
     *  collections.
     *
     *	@return 	A List of GroupInformation objects representing the
     *				collections in this installation.
     */
    public List getCollectionList()
    {
        // Type 1 groups with VCID "NA"; the null ID leaves out the UniqueCollectionID filter.
        return getAbstractGroupList(1, "NA", null);
    } // end of getCollectionList()



    /**
     *  The real work of getting various types of group lists.
     *
     *	@param 	type		An int representing the
     *							type of groups to be returned
     *	@return	A List of Group Information objects of the appropriate type.
     */
    protected List getAbstractGroupList(int type, String vcID, Integer uniqueCollectionID)
    {
        List groups 		= new Vector(0);
        DatabaseConnector connector = getDatabaseConnector();
        String strGroupName = null;
        GroupInformation gi = null;

        try
        {
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable(
                IG_TABLE_GROUPS,
                null,
                new String[] { "GroupID", "Name" } // end of string array
            ); // end of call to query.addTable(...)

            query.appendToWhere("GroupType = " + type);
            // The VCID filter is always applied, so a null or empty vcID only matches rows stored
            // with that value.
            query.appendToWhere("VCID = "  + prepStringForQuery(vcID));

            if(uniqueCollectionID != null)
                query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

            query.addOrderBy(IG_TABLE_GROUPS, "Name");

            connector.setQuery(query.getQuery());
            connector.runQuery();

            if(connector.more())
            {
                // if there are extant groups for the current VC do this stuff
                while (connector.more())
                {
                    strGroupName  = connector.getStringField("Name");

                    // Rows with a null Name are skipped but still advanced past.
                    if(strGroupName != null)
                    {
                        gi = new GroupInformation();
                        gi.setGroupName(strGroupName);
                        gi.setGroupID(connector.getIntegerField("GroupID"));
                        groups.add(gi);

                    } // end if group has a name

                    connector.next();
                } // end while more groups
            } // end if there are extant groups
        }
        catch (Exception e)
        {
            debugOut( "Exception in getAbstractGroupList():\n" +
                      InsightUtilities.getStackTrace(e));
        } // end of try-catch

        // On an exception, groups gathered before the failure are still returned.
        connector.close();
        return groups;
    } // end of getAbstractGroupList()



    /**
     *  Initializes creation of a new group.
     *
     *	@return	An int which is -1 if success, or a negative error code if failed:
     *    				-1 Image group created successfully
     *    				-4 Unable to create new group
     *    				-6 Can't create a new group before closing a previous one
     */
    public int newGroup(Integer uniqueCollectionID, String vcID)
    {
        // Success is reported as -1, not as the new ID; the caller reads the ID from the groupID
        // field.
        int newID = 0;
        // Every group created here has type 3.
        int groupTypeToCreate = 3;
        debugOut("creating new group");
        if (imageGroupOpen == 0)
        {
            // get a new group id
            newID = getNextGroupId();
            debugOut( "new group ID = " + newID );
            // getNextGroupId must return a positive ID; 0 or less gives -4 and leaves the
            // connector state unchanged.
            if (newID > 0)
            {
                String timeStamp = new SimpleDate().get();
                // The placeholder name embeds the new ID, so two temporary groups never share a
                // name. Both timestamps get the same value.
                quickUpdate(
                    "INSERT INTO " + IG_TABLE_GROUPS + " (GroupID, Name, GroupType, VCID, " +
                    "UniqueCollectionID, CreatedTimestamp, LastModifiedTimestamp) VALUES (" +
                    newID + ", " +
                    "'temp3599 new temporary " + newID + "', " +
                    groupTypeToCreate + ", " +
                    prepStringForQuery(vcID) + ", " +
                    uniqueCollectionID + ", " +
                    "'" + timeStamp + "', " +
                    "'" + timeStamp + "')"
                ); // end of call to quickUpdate(...)

                // These fields are set only after the insert has been issued, and they make this
                // the one open group until it is closed.
                readOnly = false;
                groupType = groupTypeToCreate;
                imageGroupOpen = 1;
                groupID = newID;

                return -1;
            } // end if valid group id is returned
            else
            {
                // unable to get group id
                return -4;
            } // end else unable to get group id
        } // end if there is no active image group
        else
        {
            // active image group already in progress
            return -6;
        } // end else there is already an active image group
    } // end newGroup()



    /**
     *  Initializes creation of a new group from an old group.
     *
     *	@param oldGroupID The group id of the old group which
     *				   the new group will be based on.
     *	@return	An int which is -1 if success, or a negative error code if failed:
     *    				-1 Image group created successfully
     *    				-4 Unable to create new group
     *    				-6 Can't create a new group before closing a previous one
     */
    protected int newGroup(Integer uniqueCollectionID, int oldGroupID, String vcID)
    {
        int newID = 0;
        // baseGroupID is assigned before the open-group check, so it changes even when -6 is
        // returned.
        baseGroupID = oldGroupID;
        int groupTypeToCreate = 3;
        debugOut( "creating new group from existing group " + oldGroupID + ", VCID: " + vcID);

        if (imageGroupOpen == 0)
        {
            // get a new group id
            newID = getNextGroupId();
            debugOut( "new group ID = " + newID );

            // Same positive-ID rule as newGroup(Integer, String): 0 or less gives -4.
            if (newID > 0)
            {
                String timeStamp = new SimpleDate().get();
                // Base holds the old group's ID as a quoted string value.
                quickUpdate(
                    "INSERT INTO " + IG_TABLE_GROUPS + " (GroupID, " +
                    "Name, GroupType, Base, VCID, UniqueCollectionID, " +
                    "CreatedTimestamp, LastModifiedTimestamp) VALUES (" +
                    newID + ", " +
                    "'temp3599 open temporary " + newID + "', " +
                    groupTypeToCreate + ", " +
                    prepStringForQuery(baseGroupID + "") + ", " +
                    prepStringForQuery(vcID) + ", " +
                    uniqueCollectionID + ", " +
                    "'" + timeStamp + "', " +
                    "'" + timeStamp + "')"
                );

                readOnly = false;
                groupType = groupTypeToCreate;
                imageGroupOpen = 1;
                groupID = newID;

                return -1;
            }
            else
            {
                // unable to get group id
                return -4;
            }
        }
        // active image group already in progress
        return -6;
    } // end newGroup(int)



    /**
     *  Adds an image ID to the given image group.
     *
     *	@param imageID  The imageID to be added to the group.
     *  @return	An boolean which is true if the image was added.
     */
    public boolean addImage(int groupAddingTo, long imageID)
    {
        // Adds a plain row: not multiview, not multipage, order 0.
        return addImage(groupAddingTo, imageID, false, false, 0);
    } // end addImage(int, long)



    /**
     *  Adds an image ID to the given image group.
     *
     *	@param imageID  The imageID to be added to the group.
     *	@param hasMultiview The image has multiview images
     *  @return	An boolean which is true if the image was added.
     */
    public boolean addImage(int groupAddingTo, long imageID, boolean hasMultiview, boolean hasMultipage, int absoluteOrder)
    {
        boolean success = false;

        debugOut("Add image to specific group: " + imageID + " to group " +
                 groupAddingTo + ", hasMultiview: " + hasMultiview);

        DatabaseConnector addDatabaseConnector = getDatabaseConnector();

        try
        {
            // A row counts as already present only when GroupID, ImageID, MviSeries and MpdSeries
            // all match, so one image can sit in a group once per flag combination.
            addDatabaseConnector.
                setQuery("SELECT ImageID FROM " +
                         IG_TABLE_GROUP_IMAGE_MAP +
                         " WHERE ((GroupID = " + groupAddingTo + ") " +
                         "AND (ImageID = " + imageID + ") " +
                         "AND (MviSeries = " + (hasMultiview ? 1 : 0) + ")" +
                         " AND (MpdSeries = " + (hasMultipage ? 1 : 0) + "))");

            addDatabaseConnector.runQuery();

            // An existing row makes the result false and nothing is inserted.
            if ((addDatabaseConnector.more()))
            {
                success = false;
            }
            else
            {
                // ObjectID is always stored as 0 and AbsoluteOrder is left to the table; the
                // absoluteOrder argument is not written here.
                quickUpdate("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP +
                            " (GroupID, ImageID, MviSeries, MpdSeries, ObjectID)" +
                            " VALUES (" + groupAddingTo + ", " + imageID + 
                            ", " + (hasMultiview ? 1 : 0) +
                            ", " + (hasMultipage ? 1 : 0) + ", 0)");

                success = true;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in addImage(): " + exc);
            success = false;
        }
        addDatabaseConnector.close();

        return success;
    } // end addImage(int, long, boolean)



    /**
     * Updates the absolute ordering of images in a group
     * @param groupAddingTo the group to update
     * @param isAbsoluteOrdering true if the group in question has absolute ordering turned on
     * @param imagesInGroup a list of images and their absolute order
     * @return true if it succeeded, false if some exception occured
     */
    public boolean reorderImagesInGroup(int groupAddingTo, boolean isAbsoluteOrdering, Vector imagesInGroup)
    {
        boolean success = false;

        // imagesInGroup must be non-null in both branches, since its size is read here, outside
        // the try.
        debugOut("reordering images in group: " + groupAddingTo + " absoluteOrdering: " + isAbsoluteOrdering + " images: " + imagesInGroup.size());

        DatabaseConnector modDatabaseConnector = getDatabaseConnector();

        try
        {
            if(isAbsoluteOrdering == true)
            {
                Vector updateQueryBatch = new Vector(imagesInGroup.size());

                // Update each image's order
                for(int i = 0; i < imagesInGroup.size(); i++)
                {
                    // Each element must be a Long[] of two entries, {imageID, order}; any other
                    // type throws ClassCastException, which ends up returning false.
                    Long imagePair[] = (Long [])imagesInGroup.elementAt(i);
                    Long imageID = (Long)imagePair[0];
                    Long imageOrder = (Long)imagePair[1];

                    // Every row for this image in the group gets the order, whatever its MviSeries
                    // or MpdSeries.
                    String updateQuery = "UPDATE " + IG_TABLE_GROUP_IMAGE_MAP + " SET AbsoluteOrder = " + imageOrder + " " +
                                         "WHERE ((GroupID = " + groupAddingTo + ") " +
                                         "AND (ImageID = " + imageID + "))";

                    updateQueryBatch.add(updateQuery);
                } // end of loop through imagesInGroup

                // All updates go as one batch, so no per-image statement is issued before the
                // whole list has been built.
                modDatabaseConnector.executeBatch(updateQueryBatch, true);
            }
            else
            {
                // reset all set absolute orders
                quickUpdate("UPDATE " + IG_TABLE_GROUP_IMAGE_MAP + " SET AbsoluteOrder = 0 WHERE GroupID = " + groupAddingTo);
            } // end of else, new absolute ordering is off

            success = true;
        }
        catch (Exception exc)
        {
            debugOut("Exception in reorderImagesInGroup(): " + exc);
            success = false;
        }
        modDatabaseConnector.close();

        return success;
    } // end reorderImagesInGroup method



    /**
     * Adds one set of images a group at a time for a list of many such sets
     * @param images a Vector of Vector's containing ImageToProcess objects
     */
    public void addBatchImages(Vector images)
    {
        debugOut("in addBatchImages().");

        // A null or empty list does no database work at all.
        if(images != null && images.size() >= 1)
        {
            DatabaseConnector connector = getDatabaseConnector();

            try
            {
                debugOut(images.size() + " images to add.");

                long timer 			= System.currentTimeMillis();
                Vector insertQueryBatch  = new Vector();
                // The groupings are assumed to share one GroupID each, since only the first
                // element's groupID is used for the lookup.
                Vector groupedImages 	= groupImagesToProcess(images);
                Vector grouping			= null;
                ImageToProcess itp		= null;

                for(int i = 0; groupedImages != null && i < groupedImages.size(); i++)
                {
                    grouping = (Vector)groupedImages.elementAt(i);

                    // Null or empty groupings are skipped without touching their items.
                    if(grouping != null && grouping.size() > 0)
                    {
                        // get group id from first element
                        itp = (ImageToProcess)grouping.firstElement();

                        String query = "SELECT * FROM " +
                        IG_TABLE_GROUP_IMAGE_MAP +
                        " WHERE (GroupID = " + itp.groupID + ")";

                        debugOut("Select current group contents query:\n" + query);

                        // check for existing contents that match what we are adding
                        connector.setQuery(query);

                        connector.runQuery();

                        // remove elements in the current grouping with imageIDs that already exist there
                        while(connector.more() && grouping.size() > 0)
                        {
                            long imageID	= connector.getLongField	("ImageID");
                            boolean hasMvi  = connector.getBooleanField	("MviSeries");

                            int j = 0;
                            while(j < grouping.size())
                            {
                                itp = (ImageToProcess)grouping.elementAt(j);

                                // Null entries are dropped as well. A match compares ImageID and
                                // MviSeries only, so MpdSeries plays no part in finding existing
                                // rows.
                                if ((itp == null) ||
                                        ((itp.imageID == imageID) &&
                                         (itp.hasMultiview == hasMvi)))
                                {
                                    // j is not advanced after a removal, because the next element
                                    // moves into index j.
                                    grouping.removeElementAt(j);
                                    if (itp != null)
                                    {
                                        // Items already in the group are marked unsuccessful and
                                        // never inserted.
                                        itp.success = false;
                                    }
                                } // end if there is a match, remove from processing
                                else
                                {
                                    j++;
                                } // end if not a match move to next
                            } // end while elements in current grouping
                            connector.next();
                        } // end while more images in group

                        connector.close();

                        for(int j = 0; grouping != null && j < grouping.size(); j++)
                        {
                            itp = (ImageToProcess)grouping.elementAt(j);
                            StringBuffer fieldList = new StringBuffer();
                            StringBuffer valueList = new StringBuffer();

                            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

                            sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 		2, valueList, itp.groupID);
                            sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 		2, valueList, itp.imageID);
                            sqlGenUtil.appendFieldAndValue(fieldList, "MviSeries", 		2, valueList, (itp.hasMultiview) ? 1 : 0);
                            sqlGenUtil.appendFieldAndValue(fieldList, "MpdSeries",      2, valueList, (itp.hasMultipage) ? 1 : 0);
                            // Unlike addImage, the batch path stores each item's absoluteOrder.
                            sqlGenUtil.appendFieldAndValue(fieldList, "AbsoluteOrder",  2, valueList, itp.absoluteOrder);
                            sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 		2, valueList, 0);

                            String insertQuery = "INSERT INTO "
                                                 + IG_TABLE_GROUP_IMAGE_MAP
                                                 + " ("
                                                 + fieldList.toString()
                                                 + ")"
                                                 + " VALUES ("
                                                 + valueList.toString()
                                                 + ")";

                            // An identical insert produced earlier in the same call, for example
                            // the same image listed twice, is queued once; both items are still
                            // marked successful.
                            if(!insertQueryBatch.contains(insertQuery))
                            {
                                insertQueryBatch.addElement(insertQuery);
                            } // end if not in queryBatch

                            // success is set when the insert is queued, before the batch runs, so
                            // it stays true even if executeBatch later fails.
                            itp.success = true;
                        } // end for elements in this grouping
                    } // end if this grouping has some elements
                } // end for all groupings

                debugOut("Time to assemble batch: " + (System.currentTimeMillis() - timer));
                debugOut("Batch size: " + ((insertQueryBatch != null)? insertQueryBatch.size() : 0));
                timer = System.currentTimeMillis();

                // The batch runs once after all groupings, so the duplicate checks above see only
                // rows that existed before this call.
                if(insertQueryBatch != null && insertQueryBatch.size() > 0)
                    connector.executeBatch(insertQueryBatch,  true);
                else
                    debugOut("No images to insert.");
                debugOut("Time to execute batch: " + (System.currentTimeMillis() - timer));
            }
            catch (Exception exc)
            {
                debugOut( "Exception in addBatchImages():\n" +
                          InsightUtilities.getStackTrace(exc));
            } // end of catch any exceptions
            catch (Error err)
            {
                debugOut( "Error in addBatchImages():\n" +
                          InsightUtilities.getStackTrace(err));
            } // end of catch any errors

            connector.close();
        }
        else
        {
            debugOut("No images to insert.");
        } // end if there are images to populate
    } // end addBatchImages



    /**
     *  Removes an image ID from the current image group.
     *
     *	@param imageID  The imageID to be removed from the group.
     *  @return	An int which is -1 if success, or a negative error code if failed:
     *			 		-1 Image removed successfully
     *			 		-2 Can't remove an image; no image group is open
     */
    public int removeImage(long imageID)
    {
        debugOut("remove image " + imageID);

        // Needs a group opened by newGroup in this connector; readOnly keeps this from running
        // before that.
        if (imageGroupOpen == 1 && !readOnly)
        {
            // The inner call's result is not checked; it always reports -1.
            removeImage(groupID, imageID);
            return -1;
        }
        else
        {
            // no active image group
            return -2;
        }
    } // end of removeImage(long)



    /**
     *  Removes an image ID from the given image group.
     *
     *	@param imageID  The imageID to be removed from the group.
     *  @return	Always -1 (image removed).
     */
    public int removeImage(int groupRemovingFrom, long imageID)
    {
        // Only rows with MviSeries 0 are deleted, so multiview rows for the same image stay in the
        // group.
        debugOut("remove from specific group: " + imageID + " to group " + groupRemovingFrom);

        // delete the image from the given group in the group contents table
        quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP +
                    " WHERE ((GroupID = " + groupRemovingFrom + ")" +
                    " AND (ImageID = " + imageID + ") AND (MviSeries = 0))");

        // The delete's outcome is not checked, so -1 is returned whether or not a row existed.
        return -1;
    } // end of removeImage(int, long)



    /**
     *	Synchronizes the states of the images in an image series; does nothing here.
     *
     *	@param	seriesID	Series id to look for duplicates.
     *	@param	groupID		Group ID to search in
     */
    protected void synchronizeImageSeries(int seriesID, int groupID)
    {
    } // end synchronizeImageSeries method



    /**
     *  Returns information about an group
     *
     *	@param 	theGroupName 	The name of the group to return information on.
     *	@return	The GroupInformation object representing that group.
     */
    public GroupInformation getGroupInformation(
        Integer uniqueCollectionID,
        String theGroupName,
        String vcID,
        int profileID,
        int userCollection)
    {
        GroupInformation results = null;
        // The group is looked up by name within the collection and VCID; the profile and user
        // arguments only affect the per-media checks below.
        int groupID				 = getGroupID(uniqueCollectionID, theGroupName, vcID);
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            // An ID below 1 means no usable group, and null is returned.
            if(groupID >= 1)
            {
                results = new GroupInformation();

                results.setGroupID(groupID);
                results.setGroupName(theGroupName);
                results.setContainsAudio(	groupContainsMediaType(2,  groupID, profileID, userCollection));
                results.setContainsVideo(	groupContainsMediaType(3,  groupID, profileID, userCollection));
                results.setContainsQtvr(	groupContainsMediaType(4,  groupID, profileID, userCollection));
                results.setContainsMisc(	groupContainsMediaType(5,  groupID, profileID, userCollection));
                results.setContainsBook(	groupContainsMediaType(7,  groupID, profileID, userCollection));
                results.setContainsMultiviews( 	groupHasMultiviewImages(groupID, profileID, userCollection));
                results.setContainsMultipages( 	groupHasMultipageDocuments(groupID, profileID, userCollection));
                results.setAbsoluteOrdering(		groupIsAbsoluteOrdered(groupID, profileID, userCollection));
            } // end if valid group obtained
        }
        catch (Exception exc)
        {
            debugOut("Exception in getGroupInformation():\n" +
                     InsightUtilities.getStackTrace(exc));
        } // end of catch any exceptions

        databaseConnector.close();
        // Null is also returned if any check throws after the object was created, because results
        // was already set and the exception is only logged; callers cannot tell this from a
        // missing group.
        return results;
    } // end getGroupInformation(String)

} // end InsightBackendConnector class
