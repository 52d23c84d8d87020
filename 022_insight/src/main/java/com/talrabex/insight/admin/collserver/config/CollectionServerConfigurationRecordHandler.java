package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------
// Object that sits in front of the database and knows how to insert, delete, and fetch records
// from the database, returning CollectionServerConfiguration objects
//--------------------------------------------------------------------------------------------------

public class CollectionServerConfigurationRecordHandler extends DatabaseRecordHandler
{
    /**
     * Set once, by setLocaleEditingEnabled during construction. When true, doInsert writes
     * LanguageCode and CountryCode, and both readers add those values plus a localeEditingEnabled
     * entry to the component table. A column added to the table after this handler was built is
     * not seen until a new handler is constructed.
     */
    protected boolean localeEditingEnabled = false;
    protected boolean copyrightStatementExists = false;
    protected boolean forceCollectionNameExists = false;

    /**
     * Constructor.  Sets up this record handler with a given server connector so that we can
     * query the underlying database by invoking methods on this record handler.
     * Also checks whether the config table has the optional columns "LanguageCode"/"CountryCode",
     * "CopyrightStatement" and "ForceCollectionNameDisplay".
     */
    public CollectionServerConfigurationRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);

        // Assigned after super() returns, so any use of COMPONENT_CODE while the superclass
        // constructor runs sees the value it had before this line.
        COMPONENT_CODE = "CollectionServerConfigurationRecordHandler";

        DatabaseConnector dbConnector = null;
        // One connector serves all three column probes. setLocaleEditingEnabled is handed this
        // connector and only opens one of its own when given null.
        dbConnector = getDatabaseConnector();
        setLocaleEditingEnabled(dbConnector);
        try {
            // A thrown exception is treated exactly like a missing column: the flag stays false
            // and the column is then left out of every insert and read done by this handler.
            copyrightStatementExists = SqlQueryGenerator.doesColumnExist(dbConnector, "CopyrightStatement", "IRCollectionConfigurationInfo", true);
        } catch (Exception e) {
            copyrightStatementExists = false;
        }
        try {
            forceCollectionNameExists = SqlQueryGenerator.doesColumnExist(dbConnector, "ForceCollectionNameDisplay", "IRCollectionConfigurationInfo", true);
        }
        catch (Exception e) {
            forceCollectionNameExists = false;
        }
        dbConnector.close();
    } // end constructor

    /**
     * Inserts a given config into the database
     */
    public void doInsert(DatabaseRecord rec)
    {
        try {
            // The cast fails with ClassCastException for any other DatabaseRecord type. The catch
            // below logs it and returns, so no row is written and no profiles are moved.
            CollectionServerConfiguration cscRecord = (CollectionServerConfiguration) rec;
            DatabaseConnector dbConnector = getDatabaseConnector();
            // Each appendFieldAndValue call is given both buffers along with the column name and
            // its value, so column names and values are built up side by side in the same order.
            // Adding a column to the insert therefore takes a single call here.
            StringBuffer sbFields = new StringBuffer();
            StringBuffer sbValues = new StringBuffer();

            SqlQueryGenerator.appendFieldAndValue(sbFields, "InstitutionID", 1, sbValues, cscRecord.institutionID);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "CollectionID", 1, sbValues, cscRecord.collectionID);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "VCID", 1, sbValues, cscRecord.vcID);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "CollectionName", 1, sbValues, cscRecord.collectionName);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "InitialActivity", 2, sbValues, cscRecord.initialActivity);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "InitialGroupOpen", 1, sbValues, cscRecord.initialGroupOpen);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "DisplayArtistStories", 2, sbValues, cscRecord.displayArtistStories);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "VerticalBarX", 2, sbValues, cscRecord.getVerticalBarX());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "HorizontalBarY", 2, sbValues, cscRecord.getHorizontalBarY());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BackgroundColorR", 2, sbValues, cscRecord.getBackgroundColorR());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BackgroundColorG", 2, sbValues, cscRecord.getBackgroundColorG());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BackgroundColorB", 2, sbValues, cscRecord.getBackgroundColorB());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "UserCollection", 2, sbValues, cscRecord.userCollection);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "LargeThumbnailThreshold", 2, sbValues, cscRecord.largeThumbnailThreshold);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "DefaultViewResolution", 2, sbValues, cscRecord.getDefaultViewResolution());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "GroupTopInset", 2, sbValues, cscRecord.getGroupTopInset());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "GroupLeftInset", 2, sbValues, cscRecord.getGroupLeftInset());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "GroupSpacingH", 2, sbValues, cscRecord.getGroupSpacingH());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "GroupSpacingV", 2, sbValues, cscRecord.getGroupSpacingV());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "MenuXPosition", 2, sbValues, cscRecord.getMenuXPosition());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "MaximumWindows", 2, sbValues, cscRecord.getMaximumWindows());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "InterWindowSpacing", 2, sbValues, cscRecord.getInterWindowSpacing());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "MinImageWindowSizeWidth", 2, sbValues, cscRecord.getMinImageWindowSizeWidth());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "MinImageWindowSizeHeight", 2, sbValues, cscRecord.getMinImageWindowSizeHeight());
            // The column is spelled DragSpeedCoeffecient in the table, and both readers use the
            // same spelling to fill the dragSpeedCoefficient entry. A rename has to touch all
            // three places.
            SqlQueryGenerator.appendFieldAndValue(sbFields, "DragSpeedCoeffecient", 2, sbValues, cscRecord.dragSpeedCoefficient);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "DefaultSortField1", 2, sbValues, cscRecord.getSort1FieldID());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "DefaultSortField2", 2, sbValues, cscRecord.getSort2FieldID());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "DefaultSortField3", 2, sbValues, cscRecord.getSort3FieldID());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "DefaultSortField4", 2, sbValues, cscRecord.getSort4FieldID());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "InitialGroupROnly", 2, sbValues, cscRecord.initialGroupROnly);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "HelpGroup", 1, sbValues, cscRecord.helpGroup);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "HelpImage", 1, sbValues, cscRecord.helpImage);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "SimultaneousIWLoads", 2, sbValues, cscRecord.simultaneousIWLoads);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "SimultaneousGWLoads", 2, sbValues, cscRecord.simultaneousGWLoads);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "RemoteLaunchBaseURL", 1, sbValues, cscRecord.remoteLaunchBaseURL);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "RemoteLaunchHyperlinkTemplate", 1, sbValues, cscRecord.remoteLaunchHyperlinkTemplate);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "MacWidthAdjustment", 2, sbValues, cscRecord.getMacWidthAdjustment());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "ThumbnailDataField1", 2, sbValues, cscRecord.getThumbnail1FieldID());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "ThumbnailDataField2", 2, sbValues, cscRecord.getThumbnail2FieldID());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "ThumbnailDataField3", 2, sbValues, cscRecord.getThumbnail3FieldID());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "ThumbnailDataField4", 2, sbValues, cscRecord.getThumbnail4FieldID());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BGURL", 1, sbValues, cscRecord.getBgUrl());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "FastScaling", 2, sbValues, cscRecord.fastScaling);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "ShortDescription", 1, sbValues, cscRecord.shortDescription);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "LongDescriptionURL", 1, sbValues, cscRecord.longDescriptionUrl);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserRTLURL", 1, sbValues, cscRecord.getRtlUrl());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserRTLImage", 1, sbValues, cscRecord.getRtlImage());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "ThumbCacheProfileID", 2, sbValues, cscRecord.thumbCacheProfileId);
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGLoading", 1, sbValues, cscRecord.getBgLoading());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGMenu", 1, sbValues, cscRecord.getBgMenu());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGProgressOn", 1, sbValues, cscRecord.getBgProgressOn());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGProgressOff", 1, sbValues, cscRecord.getBgProgressOff());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGGroupLeft", 1, sbValues, cscRecord.getBgGroupLeft());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGGroupLeftNS", 1, sbValues, cscRecord.getBgGroupLeftNS());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGGroupRight", 1, sbValues, cscRecord.getBgGroupRight());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGGWBottom", 1, sbValues, cscRecord.getBgGWBottom());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGGWTop", 1, sbValues, cscRecord.getBgGWTop());
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserBGGroupLeftHtml", 1, sbValues, cscRecord.getBgGroupLeftHtml());
            // Stored as the string "1" or "0". The readers rebuild the Boolean by comparing the
            // stored integer with 1. So true goes out as "1", comes back as 1 and reads as true,
            // and any other stored number, such as 2, reads back as false.
            SqlQueryGenerator.appendFieldAndValue(sbFields, "BrowserSecurity", 2, sbValues, cscRecord.getBrowserSecurity() ? "1" : "0");

            // Optional columns are appended only when the constructor's probes found them, so the
            // same code inserts correctly into tables with or without these columns.
            if (localeEditingEnabled) {
                SqlQueryGenerator.appendFieldAndValue(sbFields, "LanguageCode", 1, sbValues, cscRecord.languageCode);
                SqlQueryGenerator.appendFieldAndValue(sbFields, "CountryCode", 1, sbValues, cscRecord.countryCode);
            }

            if (copyrightStatementExists)
                SqlQueryGenerator.appendFieldAndValue(sbFields, "CopyrightStatement", 1, sbValues, cscRecord.getCopyrightStmt());

            if (forceCollectionNameExists)
              SqlQueryGenerator.appendFieldAndValue(sbFields, "ForceCollectionNameDisplay", 2, sbValues, cscRecord.forceCollectionName() ? "1" : "0");

            // Both buffers go into one INSERT, so the row gets exactly the columns appended above.
            // Any column not appended is filled by whatever the table itself supplies.
            dbConnector.setQuery("INSERT INTO IRCollectionConfigurationInfo (" + sbFields.toString() + ")" + " VALUES (" + sbValues.toString() + ")");
            debugOut("Insert config query query: \n" + dbConnector.getQuery(), 3);
            // A negative update count is turned into an exception so the catch below treats it
            // like any other failure. It logs and returns before the profile move, leaving
            // profiles under their old collection ID.
            if (dbConnector.runUpdateQuery() < 0)
                throw new Exception("The configuration row was not inserted.");
            dbConnector.close();
        }
        catch (Exception e) {
            debugOut("Exception in doInsert(): "+ e);
            // This early return is what keeps the profile move from running when the configuration
            // row was not written.
            return;
        }

        // Profiles stored under collection ID 0 are moved to the actual
        // collection ID of the new collection.
        try {
            CollectionServerConfiguration csc = (CollectionServerConfiguration)rec;
            // The move runs only when the record was created under collection ID "0" and now
            // carries a different ID. The test compares strings, so "00" does not count as zero. A
            // null originalCollectionID throws NullPointerException here, which the catch at the
            // end logs.
            if (csc.originalCollectionID.equals("0") && !csc.collectionID.equals("0")) {
                // Both IDs must parse as int. A non-numeric collectionID throws
                // NumberFormatException here, before any profile has been touched, and the catch
                // below only logs it.
                int origID = Integer.parseInt(csc.originalCollectionID);
                int newID = Integer.parseInt(csc.collectionID);
                List profiles = ((CollectionServerConnector) serverConnector).getProfileRecords(origID);
                // Example: with originalCollectionID "0" and collectionID "17", each profile
                // listed under 0 is given collectionId 17 and committed, then set back to 0 and
                // deleted, so it ends up stored under 17 only.
                for (int i = 0; i < profiles.size(); i++) {
                    CollectionServerProfile profRec = (CollectionServerProfile)profiles.get(i);
                    // The profile is committed under the new ID before the old copy is deleted. If
                    // commitRecord throws, the loop stops with that profile still stored under 0,
                    // while profiles handled earlier stay moved.
                    profRec.collectionId = newID;
                    ((CollectionServerConnector) serverConnector).commitRecord(profRec);

                    // now we want to delete the old one with collection ID 0
                    profRec.collectionId = origID;
                    ((CollectionServerConnector) serverConnector).deleteRecord(profRec);
                }
            }
        } catch (Exception e) {
            // Failures in the profile move are only logged. The configuration row inserted above
            // stays in place even when some or all of the profiles were not moved.
            debugOut("doInsert(): caught exception trying to update collection ID for new profile: \n" + InsightUtilities.getStackTrace(e));
        }
    } //end doInsert

    /**
     * Deletes the given CollectionServerConfiguration from the database
     */
    public void doDelete(DatabaseRecord rec)
    {
        try {
            String institutionID = ((CollectionServerConfiguration)rec).institutionID;

            String collectionID = ((CollectionServerConfiguration)rec).collectionID;

            String vcID = ((CollectionServerConfiguration)rec).vcID;

            // The row is found by the original IDs, the key the record was loaded with. So a
            // record whose IDs were edited in memory still deletes the row stored under its old
            // key.
            String originalInstitutionID = ((CollectionServerConfiguration)rec).originalInstitutionID;
            String originalCollectionID = ((CollectionServerConfiguration)rec).originalCollectionID;
            String originalVcID = ((CollectionServerConfiguration)rec).originalVcID;

            DatabaseConnector dbConnector = getDatabaseConnector();

            // Each ID passes through escapeSql, so an embedded single quote is doubled inside its
            // quoted literal. A null ID comes back null and string concatenation turns it into the
            // text null, giving InstitutionID = 'null'.
            dbConnector.setQuery(
                "DELETE FROM IRCollectionConfigurationInfo"
                + " WHERE ("
                +     "InstitutionID = '" + escapeSql(originalInstitutionID) + "'"
                +     " AND CollectionID = '" + escapeSql(originalCollectionID) + "'"
                +     " AND VCID = '" + escapeSql(originalVcID) + "')");

            debugOut("deleteConfigurationQuery query: \n" + dbConnector.getQuery(), 3);

            dbConnector.runQuery();

            dbConnector.close();
        }
        catch(Exception e)
        {
            // Errors are logged and not rethrown, so the caller gets no exception when the delete
            // does not happen.
            debugOut("Exception in doDelete(): " + e);
        }
    } // end doDelete

    /**
     * Gets all the CollectionServerConfigurations for this server connector, returning them as a
     * Vector of CollectionServerConfiguration objects
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");
        // The Vector is only filled after the whole result set has been read. An exception on any
        // row therefore leaves it empty, and the caller receives an empty Vector rather than a
        // partial list.
        Vector configurations = new Vector();

        try {
            // Rows are collected in a Hashtable keyed by institutionID, collectionID and vcID
            // joined with hyphens, for example "5-12-3". A later row producing the same key
            // replaces the earlier one.
            Hashtable dataSource = new Hashtable();
            DatabaseConnector dbConnector = getDatabaseConnector();

            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable("IRCollectionConfigurationInfo", null, "*");
            // The ORDER BY only fixes the order in which rows arrive. Because they then pass
            // through the Hashtable, the order of the returned Vector is the Hashtable's
            // enumeration order.
            queryGenerator.addOrderBy("IRCollectionConfigurationInfo", "InstitutionID");
            dbConnector.setQuery(queryGenerator.getQuery());

            debugOut("Configurations query: \n" + dbConnector.getQuery(), 3);
            dbConnector.runQuery();

            if (dbConnector.more())
            {
                while (dbConnector.more())
                {
                    // A fresh table is made for each row so values from one row never carry into
                    // the next. Because putInHashTable skips nulls, a NULL column leaves its key
                    // absent rather than stored.
                    Hashtable components = new Hashtable();

                    putInHashTable(components, "institutionID", dbConnector.getFieldByName("InstitutionID"));
                    putInHashTable(components, "collectionID", dbConnector.getFieldByName("CollectionID"));
                    putInHashTable(components, "vcID", dbConnector.getFieldByName("VCID"));
                    putInHashTable(components, "collectionName", dbConnector.getFieldByName("CollectionName"));
                    // Integer results are boxed because the Hashtable holds only objects. The keys
                    // are lower-camel names distinct from the column names, and getTheRecord uses
                    // the identical key set, so a change to one reader must be copied to the
                    // other.
                    putInHashTable(components, "initialActivity", new Integer(dbConnector.getIntegerFieldByName("InitialActivity")));
                    putInHashTable(components, "initialGroupOpen", dbConnector.getFieldByName("InitialGroupOpen"));
                    putInHashTable(components, "displayArtistStories", new Integer(dbConnector.getIntegerFieldByName("DisplayArtistStories")));
                    putInHashTable(components, "verticalBarX", new Integer(dbConnector.getIntegerFieldByName("VerticalBarX")));
                    putInHashTable(components, "horizontalBarY", new Integer(dbConnector.getIntegerFieldByName("HorizontalBarY")));
                    putInHashTable(components, "backgroundColorR", new Integer(dbConnector.getIntegerFieldByName("BackgroundColorR")));
                    putInHashTable(components, "backgroundColorG", new Integer(dbConnector.getIntegerFieldByName("BackgroundColorG")));
                    putInHashTable(components, "backgroundColorB", new Integer(dbConnector.getIntegerFieldByName("BackgroundColorB")));
                    putInHashTable(components, "userCollection", new Integer(dbConnector.getIntegerFieldByName("UserCollection")));
                    putInHashTable(components, "largeThumbnailThreshold", new Integer(dbConnector.getIntegerFieldByName("LargeThumbnailThreshold")));
                    putInHashTable(components, "defaultViewResolution", new Integer(dbConnector.getIntegerFieldByName("DefaultViewResolution")));
                    putInHashTable(components, "groupTopInset", new Integer(dbConnector.getIntegerFieldByName("GroupTopInset")));
                    putInHashTable(components, "groupLeftInset", new Integer(dbConnector.getIntegerFieldByName("GroupLeftInset")));
                    putInHashTable(components, "groupSpacingH", new Integer(dbConnector.getIntegerFieldByName("GroupSpacingH")));
                    putInHashTable(components, "groupSpacingV", new Integer(dbConnector.getIntegerFieldByName("GroupSpacingV")));
                    putInHashTable(components, "menuXPosition", new Integer(dbConnector.getIntegerFieldByName("MenuXPosition")));
                    putInHashTable(components, "maximumWindows", new Integer(dbConnector.getIntegerFieldByName("MaximumWindows")));
                    putInHashTable(components, "interWindowSpacing", new Integer(dbConnector.getIntegerFieldByName("InterWindowSpacing")));
                    putInHashTable(components, "minImageWindowSizeWidth", new Integer(dbConnector.getIntegerFieldByName("MinImageWindowSizeWidth")));
                    putInHashTable(components, "minImageWindowSizeHeight", new Integer(dbConnector.getIntegerFieldByName("MinImageWindowSizeHeight")));
                    putInHashTable(components, "dragSpeedCoefficient", new Integer(dbConnector.getIntegerFieldByName("DragSpeedCoeffecient")));
                    putInHashTable(components, "initialGroupROnly", new Integer(dbConnector.getIntegerFieldByName("InitialGroupROnly")));
                    putInHashTable(components, "helpGroup", dbConnector.getFieldByName("HelpGroup"));
                    putInHashTable(components, "helpImage", dbConnector.getFieldByName("HelpImage"));
                    putInHashTable(components, "simultaneousIWLoads", new Integer(dbConnector.getIntegerFieldByName("SimultaneousIWLoads")));
                    putInHashTable(components, "simultaneousGWLoads", new Integer(dbConnector.getIntegerFieldByName("SimultaneousGWLoads")));
                    putInHashTable(components, "remoteLaunchBaseURL", dbConnector.getFieldByName("RemoteLaunchBaseURL"));
                    putInHashTable(components, "remoteLaunchHyperlinkTemplate", dbConnector.getFieldByName("RemoteLaunchHyperlinkTemplate"));
                    putInHashTable(components, "macWidthAdjustment", new Integer(dbConnector.getIntegerFieldByName("MacWidthAdjustment")));
                    putInHashTable(components, "bgUrl", dbConnector.getFieldByName("BGURL"));
                    putInHashTable(components, "fastScaling", new Integer(dbConnector.getIntegerFieldByName("FastScaling")));
                    putInHashTable(components, "shortDescription", dbConnector.getFieldByName("ShortDescription"));
                    putInHashTable(components, "longDescriptionUrl", dbConnector.getFieldByName("LongDescriptionURL"));
                    putInHashTable(components, "thumbCacheProfileId", new Integer(dbConnector.getIntegerFieldByName("ThumbCacheProfileID")));
                    putInHashTable(components, "thumbnail1FieldID", new Integer(dbConnector.getIntegerFieldByName("ThumbnailDataField1")));
                    putInHashTable(components, "thumbnail2FieldID", new Integer(dbConnector.getIntegerFieldByName("ThumbnailDataField2")));
                    putInHashTable(components, "thumbnail3FieldID", new Integer(dbConnector.getIntegerFieldByName("ThumbnailDataField3")));
                    putInHashTable(components, "thumbnail4FieldID", new Integer(dbConnector.getIntegerFieldByName("ThumbnailDataField4")));
                    putInHashTable(components, "sort1FieldID", new Integer(dbConnector.getIntegerFieldByName("DefaultSortField1")));
                    putInHashTable(components, "sort2FieldID", new Integer(dbConnector.getIntegerFieldByName("DefaultSortField2")));
                    putInHashTable(components, "sort3FieldID", new Integer(dbConnector.getIntegerFieldByName("DefaultSortField3")));
                    putInHashTable(components, "sort4FieldID", new Integer(dbConnector.getIntegerFieldByName("DefaultSortField4")));
                    putInHashTable(components, "rtlUrl", dbConnector.getFieldByName("BrowserRTLURL"));
                    putInHashTable(components, "rtlImage", dbConnector.getFieldByName("BrowserRTLImage"));
                    putInHashTable(components, "bgLoading", dbConnector.getFieldByName("BrowserBGLoading"));
                    putInHashTable(components, "bgMenu", dbConnector.getFieldByName("BrowserBGMenu"));
                    putInHashTable(components, "bgProgressOn", dbConnector.getFieldByName("BrowserBGProgressOn"));
                    putInHashTable(components, "bgProgressOff", dbConnector.getFieldByName("BrowserBGProgressOff"));
                    putInHashTable(components, "bgGroupLeft", dbConnector.getFieldByName("BrowserBGGroupLeft"));
                    putInHashTable(components, "bgGroupLeftNS", dbConnector.getFieldByName("BrowserBGGroupLeftNS"));
                    putInHashTable(components, "bgGroupRight", dbConnector.getFieldByName("BrowserBGGroupRight"));
                    putInHashTable(components, "bgGWBottom", dbConnector.getFieldByName("BrowserBGGWBottom"));
                    putInHashTable(components, "bgGWTop", dbConnector.getFieldByName("BrowserBGGWTop"));
                    putInHashTable(components, "bgGroupLeftHtml", dbConnector.getFieldByName("BrowserBGGroupLeftHtml"));
                    // Rebuilds the Boolean written as "1"/"0" by doInsert: only a stored 1 gives
                    // true.
                    putInHashTable(components, "browserSecurity", new Boolean((dbConnector.getIntegerFieldByName("BrowserSecurity") == 1)));

                    // The localeEditingEnabled entry exists only when the columns were found.
                    // Otherwise the key is simply absent, along with the two code entries.
                    if (localeEditingEnabled) {
                        putInHashTable(components, "localeEditingEnabled", new Boolean(true));
                        putInHashTable(components, "languageCode", dbConnector.getFieldByName("LanguageCode"));
                        putInHashTable(components, "countryCode", dbConnector.getFieldByName("CountryCode"));
                    }

                    if (copyrightStatementExists) {
                        // These keys begin with capitals, unlike the others, and getTheRecord uses
                        // the same spellings. Renaming one means renaming it in both readers.
                        putInHashTable(components, "CopyrightStmtEnabled", new Boolean(true));
                        putInHashTable(components, "CopyrightStatement", dbConnector.getStringField("CopyrightStatement"));
                    }
                    if (forceCollectionNameExists) {
                        putInHashTable(components, "ForceCollectionNameEnabled", new Boolean(true));
                        putInHashTable(components, "ForceCollectionNameDisplay", new Boolean(dbConnector.getBooleanField("ForceCollectionNameDisplay")));
                    }
                    // The administered server must be a CollectionServer. Otherwise this cast
                    // throws, and the catch leaves the returned Vector empty.
                    CollectionServerConfiguration thisConfig = new CollectionServerConfiguration( (CollectionServer) serverConnector.getAdministeredServer(), components);

                    dataSource.put(thisConfig.institutionID + "-" + thisConfig.collectionID + "-" + thisConfig.vcID, thisConfig);

                    // The loop depends on next() moving the cursor forward so that more()
                    // eventually turns false.
                    dbConnector.next();
                } // end while
            }

            dbConnector.close();

            // finally create the Vector and return it
            Enumeration en = dataSource.elements();
            // Copies the collected configurations into the Vector the caller receives. Rows with
            // duplicate keys were already collapsed in the Hashtable.
            while(en.hasMoreElements())
                configurations.addElement(en.nextElement());

            dbConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecords(): " + e);
        }

        // Never null: an empty Vector is returned both when the table has no rows and when the
        // query failed.
        return configurations;
    } // end getRecords()

    /**
     * Gets the original CollectionServerConfiguration for this configuration from the database
     */
    public DatabaseRecord getRecord(DatabaseRecord rec)
    {
        debugOut("in getRecord()");
        // Looks up by the original IDs, the key the row was loaded under. For example, a
        // configuration whose collection ID was edited from "4" to "9" is looked up under "4"
        // here, and under "9" by getUpdatedRecord.
        return getTheRecord(((CollectionServerConfiguration)rec).originalInstitutionID, ((CollectionServerConfiguration)rec).originalCollectionID, ((CollectionServerConfiguration)rec).originalVcID);
    }

    /**
     * Gets the updated CollectionServerConfiguration for this configuration from the database
     */
    public DatabaseRecord getUpdatedRecord(DatabaseRecord rec)
    {
        debugOut("in getUpdatedRecord()");
        // Looks up by the current IDs, so once an edited key has been saved this finds the row
        // under its new key.
        return getTheRecord(((CollectionServerConfiguration)rec).institutionID, ((CollectionServerConfiguration)rec).collectionID, ((CollectionServerConfiguration)rec).vcID);
    }

    /**
     * Common method used by getRecord and getUpdatedRecord, given IDs as args.
     */
    protected DatabaseRecord getTheRecord(String instID, String collID, String vcID)
    {
        // Stays null when no row matches or when anything throws, so callers of getRecord and
        // getUpdatedRecord must expect a null result.
        CollectionServerConfiguration v = null;

        try {
            DatabaseConnector dbConnector = getDatabaseConnector();

            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable("IRCollectionConfigurationInfo", null, "*");

            // Each value is quoted after escapeSql doubles its single quotes; for example, an ID
            // of a'b is matched as 'a''b'.
            queryGenerator.appendToWhere("InstitutionID = '" + escapeSql(instID) + "' AND CollectionID = '" + escapeSql(collID) + "' AND VCID = '" + escapeSql(vcID) + "'");

            dbConnector.setQuery(queryGenerator.getQuery());

            debugOut("Configuration query: \n" + dbConnector.getQuery(), 3);

            dbConnector.runQuery();

            // Only the first matching row is read. If several rows share the three IDs, the rest
            // are ignored.
            if (dbConnector.more())
            {
                Hashtable components = new Hashtable();

                putInHashTable(components, "institutionID", dbConnector.getFieldByName("InstitutionID"));
                putInHashTable(components, "collectionID", dbConnector.getFieldByName("CollectionID"));
                putInHashTable(components, "vcID", dbConnector.getFieldByName("VCID"));
                putInHashTable(components, "collectionName", dbConnector.getFieldByName("CollectionName"));
                putInHashTable(components, "initialActivity", new Integer(dbConnector.getIntegerFieldByName("InitialActivity")));
                putInHashTable(components, "initialGroupOpen", dbConnector.getFieldByName("InitialGroupOpen"));
                putInHashTable(components, "displayArtistStories", new Integer(dbConnector.getIntegerFieldByName("DisplayArtistStories")));
                putInHashTable(components, "verticalBarX", new Integer(dbConnector.getIntegerFieldByName("VerticalBarX")));
                putInHashTable(components, "horizontalBarY", new Integer(dbConnector.getIntegerFieldByName("HorizontalBarY")));
                putInHashTable(components, "backgroundColorR", new Integer(dbConnector.getIntegerFieldByName("BackgroundColorR")));
                putInHashTable(components, "backgroundColorG", new Integer(dbConnector.getIntegerFieldByName("BackgroundColorG")));
                putInHashTable(components, "backgroundColorB", new Integer(dbConnector.getIntegerFieldByName("BackgroundColorB")));
                putInHashTable(components, "userCollection", new Integer(dbConnector.getIntegerFieldByName("UserCollection")));
                putInHashTable(components, "largeThumbnailThreshold", new Integer(dbConnector.getIntegerFieldByName("LargeThumbnailThreshold")));
                putInHashTable(components, "defaultViewResolution", new Integer(dbConnector.getIntegerFieldByName("DefaultViewResolution")));
                putInHashTable(components, "groupTopInset", new Integer(dbConnector.getIntegerFieldByName("GroupTopInset")));
                putInHashTable(components, "groupLeftInset", new Integer(dbConnector.getIntegerFieldByName("GroupLeftInset")));
                putInHashTable(components, "groupSpacingH", new Integer(dbConnector.getIntegerFieldByName("GroupSpacingH")));
                putInHashTable(components, "groupSpacingV", new Integer(dbConnector.getIntegerFieldByName("GroupSpacingV")));
                putInHashTable(components, "menuXPosition", new Integer(dbConnector.getIntegerFieldByName("MenuXPosition")));
                putInHashTable(components, "maximumWindows", new Integer(dbConnector.getIntegerFieldByName("MaximumWindows")));
                putInHashTable(components, "interWindowSpacing", new Integer(dbConnector.getIntegerFieldByName("InterWindowSpacing")));
                putInHashTable(components, "minImageWindowSizeWidth", new Integer(dbConnector.getIntegerFieldByName("MinImageWindowSizeWidth")));
                putInHashTable(components, "minImageWindowSizeHeight", new Integer(dbConnector.getIntegerFieldByName("MinImageWindowSizeHeight")));
                putInHashTable(components, "dragSpeedCoefficient", new Integer(dbConnector.getIntegerFieldByName("DragSpeedCoeffecient")));
                putInHashTable(components, "initialGroupROnly", new Integer(dbConnector.getIntegerFieldByName("InitialGroupROnly")));
                putInHashTable(components, "helpGroup", dbConnector.getFieldByName("HelpGroup"));
                putInHashTable(components, "helpImage", dbConnector.getFieldByName("HelpImage"));
                putInHashTable(components, "simultaneousIWLoads", new Integer(dbConnector.getIntegerFieldByName("SimultaneousIWLoads")));
                putInHashTable(components, "simultaneousGWLoads", new Integer(dbConnector.getIntegerFieldByName("SimultaneousGWLoads")));
                putInHashTable(components, "remoteLaunchBaseURL", dbConnector.getFieldByName("RemoteLaunchBaseURL"));
                putInHashTable(components, "remoteLaunchHyperlinkTemplate", dbConnector.getFieldByName("RemoteLaunchHyperlinkTemplate"));
                putInHashTable(components, "macWidthAdjustment", new Integer(dbConnector.getIntegerFieldByName("MacWidthAdjustment")));
                putInHashTable(components, "bgUrl", dbConnector.getFieldByName("BGURL"));
                putInHashTable(components, "fastScaling", new Integer(dbConnector.getIntegerFieldByName("FastScaling")));
                putInHashTable(components, "shortDescription", dbConnector.getFieldByName("ShortDescription"));
                putInHashTable(components, "longDescriptionUrl", dbConnector.getFieldByName("LongDescriptionURL"));
                putInHashTable(components, "thumbCacheProfileId", new Integer(dbConnector.getIntegerFieldByName("ThumbCacheProfileID")));
                putInHashTable(components, "thumbnail1FieldID", new Integer(dbConnector.getIntegerFieldByName("ThumbnailDataField1")));
                putInHashTable(components, "thumbnail2FieldID", new Integer(dbConnector.getIntegerFieldByName("ThumbnailDataField2")));
                putInHashTable(components, "thumbnail3FieldID", new Integer(dbConnector.getIntegerFieldByName("ThumbnailDataField3")));
                putInHashTable(components, "thumbnail4FieldID", new Integer(dbConnector.getIntegerFieldByName("ThumbnailDataField4")));
                putInHashTable(components, "sort1FieldID", new Integer(dbConnector.getIntegerFieldByName("DefaultSortField1")));
                putInHashTable(components, "sort2FieldID", new Integer(dbConnector.getIntegerFieldByName("DefaultSortField2")));
                putInHashTable(components, "sort3FieldID", new Integer(dbConnector.getIntegerFieldByName("DefaultSortField3")));
                putInHashTable(components, "sort4FieldID", new Integer(dbConnector.getIntegerFieldByName("DefaultSortField4")));
                putInHashTable(components, "rtlUrl", dbConnector.getFieldByName("BrowserRTLURL"));
                putInHashTable(components, "rtlImage", dbConnector.getFieldByName("BrowserRTLImage"));
                putInHashTable(components, "bgLoading", dbConnector.getFieldByName("BrowserBGLoading"));
                putInHashTable(components, "bgMenu", dbConnector.getFieldByName("BrowserBGMenu"));
                putInHashTable(components, "bgProgressOn", dbConnector.getFieldByName("BrowserBGProgressOn"));
                putInHashTable(components, "bgProgressOff", dbConnector.getFieldByName("BrowserBGProgressOff"));
                putInHashTable(components, "bgGroupLeft", dbConnector.getFieldByName("BrowserBGGroupLeft"));
                putInHashTable(components, "bgGroupLeftNS", dbConnector.getFieldByName("BrowserBGGroupLeftNS"));
                putInHashTable(components, "bgGroupRight", dbConnector.getFieldByName("BrowserBGGroupRight"));
                putInHashTable(components, "bgGWBottom", dbConnector.getFieldByName("BrowserBGGWBottom"));
                putInHashTable(components, "bgGWTop", dbConnector.getFieldByName("BrowserBGGWTop"));
                putInHashTable(components, "bgGroupLeftHtml", dbConnector.getFieldByName("BrowserBGGroupLeftHtml"));
                putInHashTable(components, "browserSecurity", new Boolean((dbConnector.getIntegerFieldByName("BrowserSecurity") == 1)));

                if (localeEditingEnabled) {
                    putInHashTable(components, "localeEditingEnabled", new Boolean(true));
                    putInHashTable(components, "languageCode", dbConnector.getFieldByName("LanguageCode"));
                    putInHashTable(components, "countryCode", dbConnector.getFieldByName("CountryCode"));
                }

                if (copyrightStatementExists) {
                    putInHashTable(components, "CopyrightStmtEnabled", new Boolean(true));
                    putInHashTable(components, "CopyrightStatement", dbConnector.getStringField("CopyrightStatement"));
                }

                if (forceCollectionNameExists) {
                    putInHashTable(components, "ForceCollectionNameEnabled", new Boolean(true));
                    putInHashTable(components, "ForceCollectionNameDisplay", new Boolean(dbConnector.getBooleanField("ForceCollectionNameDisplay")));
                }

                // Uses the same CollectionServer cast as getRecords. A ClassCastException here is
                // caught below and leaves v null.
                v = new CollectionServerConfiguration( (CollectionServer) serverConnector.getAdministeredServer(), components);

                dbConnector.next();
            }

            dbConnector.close();
        } // end try
        catch (Exception e) {
            debugOut("Exception in getRecord(): " + e);
        } // end catch

        return v;
    }

    /**
     * Returns the empty string; no next valid ID query is used for configurations.
     */
    public String getNextValidIDQuery()
    {
        return "";
    }

    /**
     * Hashtable throws NullPointerException on a null key or value. This guard turns a NULL column
     * into a missing entry instead of an exception that would abandon the whole read.
     */
    protected void putInHashTable(Hashtable hash, String key, Object value)
    {
        if(value != null && key != null)
            hash.put(key, value);

    } // end putInHashTable

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     * Null stays null.
     */
    protected String escapeSql(String value)
    {
        // Null passes through unchanged, so the caller's string concatenation decides what a null
        // ID becomes in the SQL text.
        if (value == null)
            return null;
        // Every single quote is doubled, so it's becomes it''s; text without quotes comes back
        // unchanged.
        return value.replace("'", "''");
    }

    /**
     * Tries to see if locale editing is possible, since the fields that store locale info are
     * optional in the database (they only need to exist if you're taking advantage of localization
     * features)
     */
    protected void setLocaleEditingEnabled(DatabaseConnector dbConnector)
    {
      // Opens a connector only when none is passed in. The constructor always passes one, so the
      // probe runs on the constructor's connector.
      if (dbConnector == null)
        dbConnector = getDatabaseConnector();

      try  {
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        // Selects just the two optional columns. The probe only needs the query to run and the
        // field lookups to succeed, not any particular row data.
        queryGenerator.addTable("IRCollectionConfigurationInfo", null, new String[] {"LanguageCode", "CountryCode"});

        dbConnector.setQuery(queryGenerator.getQuery());
        debugOut("Locale editing support query: " + dbConnector.getQuery());

        // Set to true before the probe runs, so only a failure in the inner block turns it off.
        localeEditingEnabled = true;

        try  {
          dbConnector.runQuery();

          // This will throw an exception if the database does not actually
          // have these fields.
          dbConnector.getFieldByName("LanguageCode");
          dbConnector.getFieldByName("CountryCode");
        }
        catch (Exception e)  {
          debugOut("setLocaleEditingEnabled(): database query failed, so setting localeEditingEnabled=false.");
          // Any failure of the query or of either field lookup is taken to mean the columns are
          // absent.
          localeEditingEnabled = false;
        }
      }
      catch (Exception e)  {
        // Catches failures while building the query, before the flag was set to true, so it also
        // ends up false.
        localeEditingEnabled = false;
      }
      // Closes the connector on every path that reaches this line, including a connector passed in
      // by the caller.
      dbConnector.close();
    }
} // end CollectionServerConfigurationRecordHandler class
