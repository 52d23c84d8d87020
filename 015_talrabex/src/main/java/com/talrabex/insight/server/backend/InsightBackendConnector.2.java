/*
 * Reads server and collection settings from database tables and hands them back as Vectors, ids,
 * strings or a filled-in TrinityCollectionInfo. Most query methods get a fresh DatabaseConnector,
 * build SQL with a SqlQueryGenerator or by joining strings, run it, step through rows with more()
 * and next(), and close the connector before returning. Most read failures are logged with
 * debugOut and give an empty, null or -1 result instead of being thrown. Collection configuration
 * can also be read field by field: openCollectionConfiguration keeps a connector in a field,
 * getCollectionConfigurationValue reads from it, and closeCollectionConfiguration releases it, so
 * these calls must come in that order.
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupConnectionPool;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InsightBackendConnector
    implements InsightBackend
{
    /**
     * Field names that underscoreFields rewrites in place; the array must be assigned before that
     * method is called.
     */
    protected String[]      fields;
    /**
     * Kept as an int flag; isOpen treats only the value 1 as open, and every other value counts as
     * closed.
     */
    protected int           imageGroupOpen = 0;
    protected int           groupID = 0;
    protected int           baseGroupID = 0;
    /**
     * Starts as read-only until a subclass or caller assigns it; isReadOnly just reports it.
     */
    protected boolean       readOnly = true;

    /**
     * Default wrappers used by the one-argument escapeSpecialCharacters, so with these values an
     * underscore becomes "[_]".
     */
    protected String        LEFT_ESCAPE_DELIM = "[";
    protected String        RIGHT_ESCAPE_DELIM = "]";

    /**
     * Public, non-final table names; every query in this class is built from these fields, so
     * changing them on an instance redirects all of its lookups.
     */
    public String IG_TABLE_COLLECTION_INFO = "CollectionConfigurationInfo";
    public String IG_TABLE_GROUPS = "Groups";
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

    /**
     * Connector held between openCollectionConfiguration and closeCollectionConfiguration; null
     * means no configuration query is open.
     */
    protected DatabaseConnector collectionConfigurationConnector = null;


    /**
     * Builds one UserGroup per row of IRUSERGROUPS in GroupID order. An exception at any point
     * ends the loop and is logged, so the caller gets the groups read so far, or an empty Vector
     * if the query itself failed.
     */
    public Vector getUserGroupList()
    {
        Vector              userGroups = new Vector();
        DatabaseConnector   db = getDatabaseConnector();
        SqlQueryGenerator   sql = getQueryGenerator();
        int                 userGroupID = 0;
        String              groupName = null;
        String              groupCodeKey = null;
        int                 profileID = 0;
        int                 connectionPoolID = 0;
        int                 connectionReserve = 0;
        Integer             uniqueCollectionID = null;
        String              addrRange = null;
        String              browserAddrRange = null;


        try
        {

            // Build the query
            sql.addTable("IRUSERGROUPS", null, "*");
            sql.addOrderBy("IRUSERGROUPS", "GroupID");

            // Query the database
            db.setQuery(sql.getQuery());
            debugOut("User group list query: " + db.getQuery());
            db.runQuery();

            // Retrieve results
            while (db.more())
            {
                // Read fields
                userGroupID = db.getIntegerFieldByName("GroupID");
                groupName = db.getFieldByName("GroupName");
                groupCodeKey = db.getFieldByName("GroupCodeKey");
                profileID = db.getIntegerFieldByName("ProfileID");
                connectionPoolID = db.getIntegerFieldByName("ConnectionPoolID");
                connectionReserve = db.getIntegerFieldByName("ConnectionReserve");
                // Unlike the other integer columns, UniqueCollectionID is read through
                // getIntegerField with -1 as its second argument, then boxed because UserGroup
                // takes it as an Integer.
                uniqueCollectionID = new Integer(db.getIntegerField("UniqueCollectionID", -1));

                // Get the address range fields - if these fail,
                // keep running, but default to all IPs.
                try { addrRange = db.getFieldByName("IPAddressRanges"); }
                catch (Exception e) { addrRange = null; }

                try { browserAddrRange = db.getFieldByName("BrowserIPAddressRanges"); }
                catch (Exception e) { browserAddrRange = null; }

                // Use the default range if we couldn't find one...
                if (addrRange == null) {
                    debugOut("WARNING: Could not find field \"IPAddressRanges\" in table IRUSERGROUPS, using default range of all IPs.");
                    addrRange = "0.0.0.0-255.255.255.255";
                }

                if (browserAddrRange == null) {
                    debugOut("WARNING: Could not find field \"BrowserIPAddressRanges\" in table IRUSERGROUPS, using value of IPAddressRanges.");
                    browserAddrRange = addrRange;
                }

                userGroups.addElement(new UserGroup(uniqueCollectionID, userGroupID,
                                                    groupName, groupCodeKey, profileID,
                                                    connectionPoolID, connectionReserve,
                                                    addrRange, browserAddrRange));

                // Advances the connector to the next row; the while loop depends on this call to
                // move past the current row.
                db.next();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getUserGroupList(): " + e);
        }

        // Reached after success and after a logged failure alike, because the catch above does not
        // rethrow.
        db.close();

        return userGroups;
    }

    //----------------------------------------------------------------------
    public Vector getUserGroupConnectionPoolList(InsightSmartServer smartServer)
    {
        // Builds one UserGroupConnectionPool per row of IRCONNECTIONPOOLS in ConnectionPoolID
        // order, passing the same smartServer to each pool. As with the user groups, a failure
        // logs a full stack trace and returns whatever pools were read before it.
        Vector              connectionPools = new Vector();
        DatabaseConnector   db = getDatabaseConnector();
        SqlQueryGenerator   sql = getQueryGenerator();
        int                 connectionPoolID = 0;
        String              poolName = null;
        int                 maxConnections = 0;

        try
        {
            // Build the query
            sql.addTable("IRCONNECTIONPOOLS", null, "*");
            sql.addOrderBy("IRCONNECTIONPOOLS", "ConnectionPoolID");

            // Query the database
            db.setQuery(sql.getQuery());
            debugOut("Connection pool list query: " + db.getQuery());
            db.runQuery();

            // Retrieve results
            while (db.more())
            {
                connectionPoolID = db.getIntegerFieldByName("ConnectionPoolID");
                poolName = db.getFieldByName("PoolName");
                maxConnections = db.getIntegerFieldByName("MaximumConnections");

                connectionPools.addElement(new UserGroupConnectionPool(connectionPoolID,
                                                                       poolName,
                                                                       maxConnections,
                                                                       smartServer));
                db.next();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getConnectionPoolList(): "
                     + InsightUtilities.getStackTrace(e));
        }

        db.close();

        return connectionPools;
    }


    //----------------------------------------------------------------------
    public String escapeQuotes(String s)
    {
        // Quote handling is delegated to the query generator utility, so the escaping rules follow
        // the backend it belongs to.
        return getQueryGeneratorUtil().escapeQuotes(s);
    }

    //----------------------------------------------------------------------
    public String prepStringForQuery(String s)
    {
        return getQueryGeneratorUtil().prepStringForQuery(s);
    }

    //----------------------------------------------------------------------
    public String prepStringForQuery(String s, boolean singleQuote)
    {
        // Same delegation as the one-argument form, with singleQuote passed through to the
        // utility.
        return getQueryGeneratorUtil().prepStringForQuery(s, singleQuote);
    }


    //----------------------------------------------------------------------
    public String escapeSpecialCharacters(String s)
    {
        // Uses this instance's delimiters, so a subclass can change the wrapping by reassigning
        // the two fields.
        return escapeSpecialCharacters(s, LEFT_ESCAPE_DELIM, RIGHT_ESCAPE_DELIM);
    }

    //----------------------------------------------------------------------
    public String escapeSpecialCharacters(String s, String leftDelimeter, String rightDelimeter)
    {
        // escape single quotes
        s = escapeQuotes(s);

        // without delimiters only the quotes are escaped
        if (InsightUtilities.isEmpty(leftDelimeter) && InsightUtilities.isEmpty(rightDelimeter))
            return s;

        // escape square brackets
        s = InsightUtilities.replaceSubstrings(s, "[", leftDelimeter+"["+rightDelimeter, false);
        // escape braces
        s = InsightUtilities.replaceSubstrings(s, "{", leftDelimeter+"{"+rightDelimeter, false);
        // escape parens
        s = InsightUtilities.replaceSubstrings(s, "(", leftDelimeter+"("+rightDelimeter, false);

        // escape underscore
        s = InsightUtilities.replaceSubstrings(s, "_", leftDelimeter+"_"+rightDelimeter, false);
        // escape pound
        s = InsightUtilities.replaceSubstrings(s, "#", leftDelimeter+"#"+rightDelimeter, false);
        // escape hyphen
        s = InsightUtilities.replaceSubstrings(s, "-", leftDelimeter+"-"+rightDelimeter, false);

        // escape carat
        s = InsightUtilities.replaceSubstrings(s, "^", leftDelimeter+"^"+rightDelimeter, false);
        // escape percent
        s = InsightUtilities.replaceSubstrings(s, "%", leftDelimeter+"%"+rightDelimeter, false);

        // Quotes are always escaped first, and the method returns right after that only when both
        // delimiters are empty; otherwise each of [ { ( _ # - ^ % is wrapped. With the defaults,
        // "50%_off" becomes "50%[_]off" after the underscore pass and "50[%][_]off" after the
        // percent pass. The "[" pass runs first, so the brackets added by later passes are not
        // wrapped again. The closing characters ] } ) are left as they are.
        return s;
    }

    //----------------------------------------------------------------------
    public String underscoreFieldName(String fieldName)
    {
        // Replaces each space with an underscore, so "Image Title" becomes "Image_Title"; a null
        // name is returned as null.
        if (fieldName != null)
            return fieldName.replace(' ', '_');
        else
            return null;
    }

    //----------------------------------------------------------------------
    public void underscoreFields()
    {
        // Overwrites each element of fields; null elements stay null.
        for (int i = 0; i < fields.length; i++)
            fields[i] = underscoreFieldName(fields[i]);
    }

    //----------------------------------------------------------------------
    public boolean isOpen()
    {
        return ( imageGroupOpen == 1 );
    }

    //----------------------------------------------------------------------
    public int getGroupID()
    {
        return groupID;
    }

    //----------------------------------------------------------------------
    public int getBaseGroupID()
    {
        return baseGroupID;
    }

    //----------------------------------------------------------------------
    public boolean isReadOnly()
    {
        return readOnly;
    }

    //----------------------------------------------------------------------
    public long getObjectID(long imageID)
    {
        // Finds the object mapped to an image in the object-image map table, returning -1 when no
        // row matches or the query fails.
        DatabaseConnector db = getDatabaseConnector();
        long objectID = -1;

        try
        {
            String query = "SELECT ObjectID FROM "
                + IG_TABLE_OBJECT_IMAGE_MAP
                + " WHERE (ImageID = "+imageID+")";

            db.setQuery(query);

            db.runQuery();

            // If several rows match, only the first row's ObjectID is used.
            if (db.more())
                objectID = db.getLongField("ObjectID");
        }
        catch (Exception e)
        {
            debugOut("Exception in getObjectID(): " + e);
        }

        db.close();

        return objectID;
    }

    //----------------------------------------------------------------------
    public long getImageID(long objectID)
    {
        // Reverse lookup of getObjectID: object id to image id, with -1 for no match or failure.
        DatabaseConnector db = getDatabaseConnector();
        long imageID = -1;

        try
        {
            String query = "SELECT ImageID FROM "
                + IG_TABLE_OBJECT_IMAGE_MAP
                + " WHERE (ObjectID = "+objectID+")";

            db.setQuery(query);

            db.runQuery();

            // Only the first matching row is read when more than one exists.
            if (db.more())
                imageID = db.getLongField("ImageID");

        }
        catch (Exception e)
        {
            debugOut("Exception in getImageID(): " + e);
        }
        db.close();

        return imageID;
    }

    //----------------------------------------------------------------------
    public void getVirtualCollectionID(VirtualCollectionInfo vci) {
    }

    /**
     * Given a trinity collection info, retrieve the short description and
     * long description url for the collection.
     */
    //----------------------------------------------------------------------
    public Vector getDescriptionData(TrinityCollectionInfo tci)
    {
        // Unpacks the institution, collection and virtual collection ids from tci and uses the
        // string-based lookup.
        return getDescriptionData(tci.getInstitutionID(),
                                  tci.getCollectionID(),
                                  tci.getVCID());
    }

    /**
     * Retrieve the short description and long description url for the
     * collection with the given institution, collection and VC ids.
     */
    //----------------------------------------------------------------------
    public Vector getDescriptionData(String instID, String collID, String vcID)
    {
        // Selects only the two description columns, with each id passed through prepStringForQuery
        // and added to the WHERE clause on its own.
        DatabaseConnector db = getDatabaseConnector();
        SqlQueryGenerator qgen = getQueryGenerator();
        qgen.addTable(IG_TABLE_COLLECTION_INFO, null, new String[] {"ShortDescription", "LongDescriptionURL"});
        qgen.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID=" + prepStringForQuery(instID));
        qgen.appendToWhere(IG_TABLE_COLLECTION_INFO + ".CollectionID=" + prepStringForQuery(collID));
        qgen.appendToWhere(IG_TABLE_COLLECTION_INFO + ".VCID=" + prepStringForQuery(vcID));

        db.setQuery(qgen.getQuery());
        debugOut("Data query: \n" + db.getQuery());
        db.runQuery();

        // A match gives a two-element Vector of [short description, URL]; no match gives null. If
        // reading either column throws, both are set to "", so the Vector still has two entries.
        if (db.more())
        {
            Vector descVect = new Vector(2);
            String shortDesc = "";
            String url = "";
            try
            {
                shortDesc = db.getFieldByName("ShortDescription");
                url = db.getFieldByName("LongDescriptionURL");
            }
            catch (Exception e)
            {
                shortDesc = "";
                url = "";
                debugOut("Exception in getDescriptionData(): " + e);
            }

            descVect.addElement(shortDesc);
            descVect.addElement(url);

            // The connector is closed on both the match and no-match paths before returning.
            db.close();
            return descVect;
        }

        db.close();
        return null;
    }

    /**
     * Query the configuration info of the given collection and keep the
     * connector open for "getCollectionConfigurationValue".
     */
    //----------------------------------------------------------------------
    public void openCollectionConfiguration(String instID, String collID, String vcID)
    {
        debugOut("In openCollectionConfiguration().");

        // The connector is kept open after runQuery so that later getCollectionConfigurationValue
        // calls read from its current row; closeCollectionConfiguration has to be called
        // afterwards to release it.
        collectionConfigurationConnector = getDatabaseConnector();
        SqlQueryGenerator qgen = getQueryGenerator();

        qgen.addTable(IG_TABLE_COLLECTION_INFO, null, "*");
        qgen.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID=" + prepStringForQuery(instID));
        qgen.appendToWhere(IG_TABLE_COLLECTION_INFO + ".CollectionID=" + prepStringForQuery(collID));
        qgen.appendToWhere(IG_TABLE_COLLECTION_INFO + ".VCID=" + prepStringForQuery(vcID));

        collectionConfigurationConnector.setQuery(qgen.getQuery());
        // more() is not checked here, so a missing row shows up only as null values from
        // getCollectionConfigurationValue.
        collectionConfigurationConnector.runQuery();
    }

    /**
     * Get the Value for the provided fieldName. This takes care of dealing with exceptions.
     */
    //----------------------------------------------------------------------
    public String getCollectionConfigurationValue(String fieldName)
    {
        // Returns null when no configuration has been opened or when reading the field throws.
        String ret = null;
        if (collectionConfigurationConnector != null)
        {
            try
            {
                ret = collectionConfigurationConnector.getFieldByName(fieldName);
            }
            catch (Exception e)
            {
                debugOut("Exception in InsightBackendConnector.getCollectionConfigurationValue(): " + e);
            }
        }
        else
            debugOut("gCCV(): No collection configuration info available.");

        return ret;
    }

    /**
     * Prepare the collection configuration info for disposal.
     */
    //----------------------------------------------------------------------
    public void closeCollectionConfiguration()
    {
        // Resetting the field to null makes a second call do nothing and makes later value reads
        // log and return null.
        if (collectionConfigurationConnector != null)
        {
            collectionConfigurationConnector.close();
            collectionConfigurationConnector = null;
        }
    }

    /**
     * Do the entire thing, from opening the connector to querying the
     * configuration info to closing the connector.
     */
    //----------------------------------------------------------------------
    public String getCollectionConfigurationFieldValue(String instID, String collID, String field)
    {
        debugOut("In getCollectionConfigurationFieldValue().");
        String ret = null;
        // Opens, reads and closes on its own. It filters only on InstitutionID and CollectionID,
        // not VCID, so when several rows share those ids the value comes from whichever row is
        // returned first.
        DatabaseConnector tmpConnector = getDatabaseConnector();

        tmpConnector.setQuery(
                "SELECT " + IG_TABLE_COLLECTION_INFO + ".*" +
                " FROM " +  IG_TABLE_COLLECTION_INFO +
                " WHERE ((" +  IG_TABLE_COLLECTION_INFO + ".InstitutionID = " + prepStringForQuery(instID) + ")" +
                " AND (" +  IG_TABLE_COLLECTION_INFO + ".CollectionID = " + prepStringForQuery(collID) + "))");

        tmpConnector.runQuery();

        if (tmpConnector.more())
        {
            try
            {
                ret = tmpConnector.getFieldByName(field);
            }
            catch (Exception e)
            {
                debugOut("Exception in InsightBackendConnector.getCollectionConfigurationFieldValue(): " + e);
            }
        }
        else
            debugOut("No collection configuration info available for id ["+instID+", "+collID+"].");

        tmpConnector.close();
        return ret;
    }

    /**
     * Retrieve general collection info from database and handle possibly
     * assigned virtual collection.
     */
    //----------------------------------------------------------------------
    protected void getConfigurationInfo(TrinityCollectionInfo tci, boolean isVirtual)
    {
        // isVirtual decides whether CollectionName is overwritten from the row. The public
        // overload passes false, and the parent lookup below passes true.
        DatabaseConnector db = getDatabaseConnector();
        SqlQueryGenerator sql = getQueryGenerator();
        sql.addTable(IG_TABLE_COLLECTION_INFO, null, "*");
        sql.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID = " + prepStringForQuery(tci.getInstitutionID())
            + " AND " + IG_TABLE_COLLECTION_INFO + ".CollectionID = " + prepStringForQuery(tci.getCollectionID())
            + " AND " + IG_TABLE_COLLECTION_INFO + ".VCID = " + prepStringForQuery(tci.getVCID()) );

        db.setQuery(sql.getQuery());

        debugOut("Config info query: \n" + db.getQuery());
        db.runQuery();

        if (db.more())
        {
            try
            {
                if (isVirtual == true)
                    tci.setCollectionName(db.getFieldByName("CollectionName"));

                // These two privilege columns are read through getIntegerField, while the later
                // integer columns use getIntegerFieldByName.
                tci.setPcUsrGrpMemberPrivs(db.getIntegerField("PcUserGroupMemberPrivs"));

                tci.setPcNonUsrGrpMemberPrivs(db.getIntegerField("PcNonUserGroupMemberPrivs"));

                tci.setUniqueCollectionID(new Integer(db.getIntegerFieldByName("UniqueCollectionID")));

                tci.setNativeStandardID(db.getIntegerFieldByName("NativeStandardID"));

                tci.setInitialActivity(db.getIntegerFieldByName("InitialActivity"));

                tci.setInitialGroupOpen(db.getFieldByName("InitialGroupOpen"));

                // A nonzero column value maps to true; zero maps to false.
                tci.setDisplayArtistStories(db.getIntegerFieldByName("DisplayArtistStories") != 0);

                tci.setVerticalBarX(db.getIntegerFieldByName("VerticalBarX"));

                tci.setHorizontalBarY(db.getIntegerFieldByName("HorizontalBarY"));

                // java.awt.Color rejects components outside 0-255 with IllegalArgumentException.
                // The catch below would handle it, leaving every later setter and setInfoComplete
                // unrun.
                tci.setBackgroundColor(new Color(db.getIntegerFieldByName("BackgroundColorR"),
                                                 db.getIntegerFieldByName("BackgroundColorG"),
                                                 db.getIntegerFieldByName("BackgroundColorB")));
                tci.setUserCollection(db.getIntegerFieldByName("UserCollection"));

                tci.setLargeThumbnailThreshold(db.getIntegerFieldByName("LargeThumbnailThreshold"));

                tci.setDefaultViewResolution(db.getIntegerFieldByName("DefaultViewResolution"));

                tci.setGroupTopInset(db.getIntegerFieldByName("GroupTopInset"));

                tci.setGroupLeftInset(db.getIntegerFieldByName("GroupLeftInset"));

                tci.setGroupSpacingH(db.getIntegerFieldByName("GroupSpacingH"));

                tci.setGroupSpacingV(db.getIntegerFieldByName("GroupSpacingV"));

                tci.setMenuXPosition(db.getIntegerFieldByName("MenuXPosition"));

                tci.setMaximumWindows(db.getIntegerFieldByName("MaximumWindows"));

                tci.setInterWindowSpacing(db.getIntegerFieldByName("InterWindowSpacing"));

                tci.setMinImageWindowSize(new Dimension(db.getIntegerFieldByName("MinImageWindowSizeWidth"),
                                                        db.getIntegerFieldByName("MinImageWindowSizeHeight")));

                tci.setDragSpeedCoeffecient(db.getIntegerFieldByName("DragSpeedCoeffecient"));

                tci.setInitialGroupROnly(db.getIntegerFieldByName("InitialGroupROnly") != 0);

                tci.setHelpGroup(db.getFieldByName("HelpGroup"));

                tci.setHelpImage(db.getFieldByName("HelpImage"));

                tci.setSimultaneousIWLoads(db.getIntegerFieldByName("SimultaneousIWLoads"));

                tci.setSimultaneousGWLoads(db.getIntegerFieldByName("SimultaneousGWLoads"));

                tci.setMacWidthAdjustment(db.getIntegerFieldByName("MacWidthAdjustment"));

                tci.setBGURL(db.getFieldByName("BGURL"));

                tci.setScaleFast(db.getIntegerFieldByName("FastScaling") != 0);

                try { tci.setCopyrightStatement(db.getStringField("CopyrightStatement")); }
                catch (Exception e) { tci.setCopyrightStatement(""); }

                try { tci.setForceCollectionName(db.getBooleanField("ForceCollectionNameDisplay")); }
                catch (Exception e) { tci.setForceCollectionName(false); }

                try { tci.setRemoteLaunchBaseUrl(db.getStringField("RemoteLaunchBaseURL")); }
                catch (Exception e) { /* Do nothing */ }

                try { tci.setRemoteLaunchHyperlinkTemplate(db.getStringField("RemoteLaunchHyperlinkTemplate")); }
                catch (Exception e) { /* Do nothing */ }

                try { tci.setBrowserRtlUrl(db.getStringField("BrowserRTLURL")); }
                catch (Exception e) { /* Do nothing */ }

                try { tci.setCreatedTimestamp(db.getStringField("CreatedTimestamp")); }
                catch (Exception e) { /* Do nothing */ }

                // get the initial search criteria
                tci.setSearchCriteria(getInitialSearchCriteria(tci.getInstitutionID(),
                                                               tci.getCollectionID(),
                                                               tci.getVCID()));

                // Reached only when every required read above succeeded; the parent lookup below
                // relies on isInfoComplete to tell whether loading finished.
                tci.setInfoComplete();

                // if we just retrieved data for a vc, retrieve the
                // config data of the parent to complete all data retrieval
                if (tci.getVCID().equals("NA") == false)
                {
                    // For a virtual collection, a parent info is built with the same identity
                    // fields and VCID "NA" and loaded recursively with isVirtual true, so it takes
                    // its own CollectionName. Since the parent is "NA", the recursion stops after
                    // one level. The parent is attached only if it loaded fully.
                    TrinityCollectionInfo parentTci = new TrinityCollectionInfo (
                        tci.getUserID(),
                        tci.getUserName(),
                        tci.getInstitutionID(),
                        tci.getCollectionID(),
                        tci.getServerID(),
                        tci.getCollectionName(),
                        tci.getServerAddress(),
                        tci.getServerPort(),
                        tci.getUserGroupName(),
                        tci.getUserGroupCodeKey(),
                        tci.getUserGroupProfileID()
                        );
                    parentTci.setVCID("NA");
                    getConfigurationInfo(parentTci, true);
                    if (parentTci.isInfoComplete())
                        tci.setParentTci(parentTci);
                }
                else
                {
                    // The first result set is closed so that the same connector can run the group
                    // query. The close at the end of the method then releases this second query.
                    db.close();

                    sql = getQueryGenerator();
                    sql.addTable(IG_TABLE_COLLECTION_INFO, null, "VCID");
                    sql.addTable(IG_TABLE_GROUPS, null, "GroupID");
                    sql.appendToWhere(IG_TABLE_COLLECTION_INFO + ".UniqueCollectionID = " + tci.getUniqueCollectionID());
                    // Joins each row that shares this UniqueCollectionID to the Groups row whose
                    // Name equals its InitialGroupOpen, so each joined row carries the GroupID of
                    // a collection's initial group.
                    sql.addJoin(IG_TABLE_COLLECTION_INFO, "InitialGroupOpen", IG_TABLE_GROUPS, "Name", 0);
                    db.setQuery(sql.getQuery());
                    debugOut("VC groups query: \n" + db.getQuery());
                    db.runQuery();

                    List groups = new ArrayList();

                    // iterate through VCs, extracting GroupIDs
                    while (db.more())
                    {
                        String vcid = db.getFieldByName("VCID");
                        // The "NA" row is the base collection itself and is skipped; a GroupID
                        // read as -1 is also skipped. Rows (NA,5), (VC1,12) and (VC2,-1) give the
                        // list [12].
                        if (!vcid.equals("NA"))
                        {
                            Integer groupID = new Integer(db.getIntegerField("GroupID", -1));
                            if (groupID.intValue() != -1)
                                groups.add(groupID);
                        }
                        db.next();
                    }

                    // associate the virtual collection group IDs with tci
                    tci.setVirtualCollectionGroups(groups);
                }
            }
            catch (Exception e)
            {
                // Any failure in the required reads, the parent lookup or the group query ends up
                // here, leaving tci partly filled.
                debugOut("Exception in getConfigurationInfo(): "
                         + InsightUtilities.getStackTrace(e));
            }
        }
        else
            debugOut("No collection configuration info available for " + tci.getCollectionName());

        // Runs on every path. After the group query this closes the reused connector a second
        // time, which matches the close at the end of each other method.
        db.close();
    }

    //----------------------------------------------------------------------
    /**
     * Public access to the method.
     */
    public void getConfigurationInfo(TrinityCollectionInfo tci)
    {
        // Passes false, so a CollectionName already set on tci is kept rather than replaced from
        // the table.
        getConfigurationInfo(tci,false);
    }

    //----------------------------------------------------------------------
    protected String constructVirtualGroupQuery(String tableAlias,
                                                int vcid)
    {

        // For alias "g" and vcid 7 this gives "(g.GroupID=7)"; the vcid is compared directly
        // against the GroupID column.
        return "(" + tableAlias + ".GroupID=" + vcid + ")";
    }

}
