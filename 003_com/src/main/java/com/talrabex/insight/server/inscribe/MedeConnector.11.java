/*
 * Creates a virtual collection from an existing parent collection by building three INSERT
 * statements and running them together as one batch. saveVirtualCollection first reads the
 * parent's row from IRCOLLECTIONCONFIGURATIONINFO and turns it into a new configuration row,
 * mixing values copied from that row with values from the building object and the new
 * TrinityCollectionInfo. It then reads the parent's user group from IRUSERGROUPS to build a new
 * group row, and finally builds an IRGROUPS row. The building object is both input and output: the
 * method writes the VCID, unique collection ID, collection ID, and user group name and code key
 * back into it. All work runs while holding MAX_IDS_LOCK_OBJ, and every failure is reported as a
 * false return rather than an exception.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.profile.CollectionProfile;
import com.talrabex.insight.server.theme.ThemeFileManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds the virtual collection save path to TrinityConnector, relying on inherited helpers such as
 * getDatabaseConnector, getQueryGenerator, escapeQuotes and debugOut.
 */
public class MedeConnector extends TrinityConnector {

    /**
     * Saves the given virtual collection to the database.
     */
    public boolean saveVirtualCollection(CollectionBuildingObject collectionBuildingObject,
                                         ThemeFileManager themeFileManager) {
        // Returns true only after the whole batch has run; returns false when the parent
        // configuration row or the parent user group does not match exactly one row, or when
        // anything throws.
        debugOut("in saveVirtualCollection().");

        TrinityCollectionInfo parentTCI = null;
        TrinityCollectionInfo tci = null;
        // Declared outside the try so the finally block can close the connector whatever step
        // fails.
        DatabaseConnector conn = null;

        try {
            // grab TCIs
            parentTCI = collectionBuildingObject.getCollectionParent();
            tci = collectionBuildingObject.getTCI();

            // serialize next-ID creation
            synchronized (MAX_IDS_LOCK_OBJ) {

                // Every new user group gets this fixed code key, whatever code key the parent
                // group has.
                String codeKey = "admin";

                // now, begin the saving process
                conn = getDatabaseConnector();
                // sqlGen builds the SELECT queries and is fetched fresh for the second query;
                // sqlGenUtil only appends to the parallel field and value buffers.
                SqlQueryGenerator sqlGen = getQueryGenerator(),
                                  sqlGenUtil = getQueryGeneratorUtil();
                // Statements are only collected here and run together at the end, so an early
                // false return leaves no INSERT from this method in the database.
                List statementBatch = new ArrayList();

                // first, get the unique ID and all other IRCollectionConfigurationInfo info from Parent TCI
                sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
                // Each value is passed through escapeQuotes before it is placed inside a quoted
                // SQL literal.
                sqlGen.appendToWhere(new StringBuffer().append("CollectionID = '").
                                     append(escapeQuotes(parentTCI.getCollectionID())).append("'").
                                     toString());
                sqlGen.appendToWhere(new StringBuffer().append("InstitutionID = '").
                                     append(escapeQuotes(parentTCI.getInstitutionID())).append("'").
                                     toString());
                // Together with the two ID conditions, this forms the triplet named in the failure
                // message below.
                sqlGen.appendToWhere("VCID = 'NA'");

                conn.setQuery(sqlGen.getQuery());

                // run the query
                conn.runQuerySafe();

                // make rows into SQL statements, add to statement batch
                boolean foundUnique = false;
                StringBuffer fieldList = new StringBuffer();    // field segment of SQL
                StringBuffer valueList = new StringBuffer();    // values segment of SQL

                // Enforces exactly one matching row: with one row, foundUnique is true when more()
                // turns false; with two, the second pass sees true, resets it to false and breaks;
                // with none, it stays false. An INSERT already added on the first pass is then
                // simply dropped by the early return.
                while (conn.more()) {
                    if (foundUnique) {  // should only be 1 unique ID!
                        foundUnique = false;
                        break;
                    }

                    foundUnique = true;

                    // build VCID
                    // VC_ + name, at most 50 chars, underscore subst. for spaces
                    String VCID = new StringBuffer().append("VC_").
                                      append(collectionBuildingObject.getCollectionName()).
                                      toString().replace(' ', '_');
                    // Spaces become underscores before truncation, and nothing else is replaced;
                    // "Spring Art Survey" gives "VC_Spring_Art_Survey" (20 chars, kept), while a
                    // 60-char name keeps "VC_" plus its first 47 chars.
                    if (VCID.length() > 50) {
                        VCID = VCID.substring(0, 50);
                    }

                    // set the ID-fields' values in the CBO
                    collectionBuildingObject.setVCID(VCID);
                    // The unique collection ID is read from the parent row, so the new collection
                    // carries the same value; the collection ID is parsed from the parent TCI's
                    // string, and a non-numeric value throws and leads to false.
                    collectionBuildingObject.setUniqueCollectionID(new Integer(conn.getIntegerField("UniqueCollectionID")));
                    collectionBuildingObject.setCollectionID(Integer.parseInt(parentTCI.getCollectionID()));

                    // do field-value pairs (type 1 = string, 2 = integer)
                    //   Segment 1: Properties that aren't based on parent TCI
                    sqlGenUtil.appendFieldAndValue(fieldList, "InitialGroupOpen", 1, valueList, collectionBuildingObject.getCollectionName()); // collection name
                    sqlGenUtil.appendFieldAndValue(fieldList, "VCID", 1, valueList, collectionBuildingObject.getVCID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "CollectionName", 1, valueList, collectionBuildingObject.getCollectionName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "BGURL", 1, valueList, tci.getBGURL());
                    sqlGenUtil.appendFieldAndValue(fieldList, "CopyrightStatement", 1, valueList, tci.getCopyrightStatement());
                    sqlGenUtil.appendFieldAndValue(fieldList, "ShortDescription", 1, valueList, collectionBuildingObject.getDescription());
                    sqlGenUtil.appendFieldAndValue(fieldList, "LongDescriptionURL", 1, valueList, collectionBuildingObject.getCollectionURL());
                    // Each call to SimpleDate().get() takes its own timestamp, unlike the IRGROUPS
                    // row below, which reuses one.
                    sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, new SimpleDate().get());

                    //   Segment 2: Properties mostly copied from the parent row
                    sqlGenUtil.appendFieldAndValue(fieldList, "ThumbCacheProfileID", 2, valueList, conn.getIntegerField("ThumbCacheProfileID"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "UserCollection", 2, valueList, conn.getIntegerField("UserCollection"));
                    // Fixed to 0 rather than copied from the parent row.
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsPersonalCollection", 2, valueList, "0");
                    sqlGenUtil.appendFieldAndValue(fieldList, "InstitutionID", 1, valueList, conn.getStringField("InstitutionID"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "CollectionID", 1, valueList, conn.getStringField("CollectionID"));
                    // Uses the ID just stored in the building object, which came from the parent
                    // row.
                    sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, collectionBuildingObject.getUniqueCollectionID().intValue());
                    sqlGenUtil.appendFieldAndValue(fieldList, "NativeStandardID", 2, valueList, conn.getIntegerField("NativeStandardID"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "InitialActivity", 2, valueList, conn.getIntegerField("InitialActivity"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "DisplayArtistStories", 2, valueList, conn.getIntegerField("DisplayArtistStories"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "VerticalBarX", 2, valueList, tci.getVerticalBarX());
                    sqlGenUtil.appendFieldAndValue(fieldList, "HorizontalBarY", 2, valueList, tci.getHorizontalBarY());
                    // The three color components come from the new TCI, not from the parent row.
                    sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorR", 2, valueList, tci.getBackgroundColor().getRed());
                    sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorG", 2, valueList, tci.getBackgroundColor().getGreen());
                    sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorB", 2, valueList, tci.getBackgroundColor().getBlue());
                    sqlGenUtil.appendFieldAndValue(fieldList, "LargeThumbnailThreshold", 2, valueList, conn.getIntegerField("LargeThumbnailThreshold"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "DefaultViewResolution", 2, valueList, conn.getIntegerField("DefaultViewResolution"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "GroupTopInset", 2, valueList, conn.getIntegerField("GroupTopInset"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "GroupLeftInset", 2, valueList, conn.getIntegerField("GroupLeftInset"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "GroupSpacingH", 2, valueList, conn.getIntegerField("GroupSpacingH"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "GroupSpacingV", 2, valueList, conn.getIntegerField("GroupSpacingV"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "MenuXPosition", 2, valueList, conn.getIntegerField("MenuXPosition"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "MaximumWindows", 2, valueList, conn.getIntegerField("MaximumWindows"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "InterWindowSpacing", 2, valueList, conn.getIntegerField("InterWindowSpacing"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "MinImageWindowSizeWidth", 2, valueList, conn.getIntegerField("MinImageWindowSizeWidth"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "MinImageWindowSizeHeight", 2, valueList, conn.getIntegerField("MinImageWindowSizeHeight"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "DragSpeedCoeffecient", 2, valueList, conn.getIntegerField("DragSpeedCoeffecient"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "InitialGroupROnly", 2, valueList, conn.getIntegerField("InitialGroupROnly"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "HelpGroup", 1, valueList, conn.getStringField("HelpGroup"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "HelpImage", 1, valueList, conn.getStringField("HelpImage"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "SimultaneousIWLoads", 2, valueList, conn.getIntegerField("SimultaneousIWLoads"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "SimultaneousGWLoads", 2, valueList, conn.getIntegerField("SimultaneousGWLoads"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "MacWidthAdjustment", 2, valueList, conn.getIntegerField("MacWidthAdjustment"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "FastScaling", 2, valueList, conn.getIntegerField("FastScaling"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "ForceCollectionNameDisplay", 2, valueList, conn.getIntegerField("ForceCollectionNameDisplay"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "LanguageCode", 1, valueList, conn.getStringField("LanguageCode"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "CountryCode", 1, valueList, conn.getStringField("CountryCode"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "BrowserSecurity", 2, valueList, conn.getIntegerField("BrowserSecurity"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "BrowserRtlURL", 1, valueList, conn.getStringField("BrowserRtlURL"));
                    // A fixed value, not copied from the parent row.
                    sqlGenUtil.appendFieldAndValue(fieldList, "BrowserRtlImage", 1, valueList, "http://www.vendor.example/support/remotelaunch/icon.gif");
                    sqlGenUtil.appendFieldAndValue(fieldList, "RemoteLaunchBaseURL", 1, valueList, conn.getStringField("RemoteLaunchBaseURL"));
                    // The template is written as a fixed string rather than copied from the parent
                    // row.
                    sqlGenUtil.appendFieldAndValue(fieldList, "RemoteLaunchHyperlinkTemplate ", 1, valueList, "<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch','height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">[open in Insight&#8482;]</a>");
                    sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField1", 1, valueList, conn.getStringField("ThumbnailDataField1"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField2", 1, valueList, conn.getStringField("ThumbnailDataField2"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField3", 1, valueList, conn.getStringField("ThumbnailDataField3"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField4", 1, valueList, conn.getStringField("ThumbnailDataField4"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField1", 1, valueList, conn.getStringField("DefaultSortField1"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField2", 1, valueList, conn.getStringField("DefaultSortField2"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField3", 1, valueList, conn.getStringField("DefaultSortField3"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField4", 1, valueList, conn.getStringField("DefaultSortField4"));

                    // make INSERT SQL
                    statementBatch.add(new StringBuffer().append("INSERT INTO IRCOLLECTIONCONFIGURATIONINFO (").
                                           append(fieldList).
                                           append(") VALUES (").
                                           append(valueList).
                                           append(")").
                                           toString());

                    // Advancing here lets the next more() check detect a second matching row.
                    conn.next();
                }   // end while rows more

                // Closed before the same connector object runs the user group query.
                conn.close();

                // post-fail
                if (!foundUnique) {
                    // Nothing has been executed yet, so the batch is discarded with no rows
                    // written.
                    debugOut("Failed to find unique row (by triplet) in IRCollectionConfigurationInfo for parent TCI.");
                    return false;
                }

                // next user group ID
                int userGroupID = getNextUserGroupID();

                // insert user group for the new collection
                // reset string buffers
                fieldList = new StringBuffer();
                // Fresh buffers keep the configuration row's columns out of the user group INSERT.
                valueList = new StringBuffer();

                // grab a profile
                CollectionProfile aProfile = new CollectionProfile(1,
                                                                   1,
                                                                   0,
                                                                   collectionBuildingObject.getCollectionName(),
                                                                   collectionBuildingObject.getUniqueCollectionID());

                //       Set name & codekey from CollectionProfile
                String groupName = aProfile.getDisplayName();
                // The group name comes from the profile's display name, and it and the code key
                // are stored in the building object before the lookup below, so they stay set even
                // if that lookup fails.
                collectionBuildingObject.setCollectionUserGroupName(groupName);
                collectionBuildingObject.setCollectionUserGroupCodeKey(codeKey);

                //    SQL, SELECT FROM IRUSERGROUPS WHERE GROUPNAME = [Parent TCI Group]
                //         and GROUPCODEKEY = [Parent TCI Codekey]
                sqlGen = getQueryGenerator();
                // Finds the parent's user group by its name and code key, both taken from the
                // parent TCI.
                sqlGen.addTable("IRUSERGROUPS", null, "*");
                sqlGen.appendToWhere(new StringBuffer().append("GroupName = '").
                                     append(escapeQuotes(parentTCI.getUserGroupName())).append("'").
                                     toString());
                sqlGen.appendToWhere(new StringBuffer().append("GroupCodeKey = '").
                                     append(escapeQuotes(parentTCI.getUserGroupCodeKey())).append("'").
                                     toString());

                conn.setQuery(sqlGen.getQuery());

                // run query
                conn.runQuerySafe();

                // Same exactly-one rule as the configuration query: zero or several matches lead
                // to false.
                foundUnique = false;  // should only be 1 matching user group
                while (conn.more()) {
                    if (foundUnique) {
                        foundUnique = false;
                        break;
                    }

                    foundUnique = true;

                    // do field-value pairs for the new group's identity
                    sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, collectionBuildingObject.getUniqueCollectionID().intValue());
                    // The new group gets the ID allocated under the lock, while the profile ID is
                    // copied from the parent group.
                    sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 2, valueList, userGroupID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "ProfileID", 2, valueList, conn.getIntegerField("ProfileID"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "GroupName", 1, valueList, groupName);
                    // The stored group name and code key come from the profile and the fixed code
                    // key, not from the parent group.
                    sqlGenUtil.appendFieldAndValue(fieldList, "GroupCodeKey", 1, valueList, codeKey);

                    // do field-value pairs on getStringField/getIntegerField
                    sqlGenUtil.appendFieldAndValue(fieldList, "ConnectionPoolID", 2, valueList, conn.getIntegerField("ConnectionPoolID"));
                    // Connection pool settings and both IP address range fields are copied
                    // unchanged from the parent group.
                    sqlGenUtil.appendFieldAndValue(fieldList, "ConnectionReserve", 2, valueList, conn.getIntegerField("ConnectionReserve"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "IPADDRESSRANGES", 1, valueList, conn.getStringField("IPADDRESSRANGES"));
                    sqlGenUtil.appendFieldAndValue(fieldList, "BrowserIPAddressRanges", 1, valueList, conn.getStringField("BrowserIPAddressRanges"));

                    // do field-value pairs NOT on getStringField/getIntegerField
                    sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, new SimpleDate().get());

                    conn.next();
                }   // end while rows more

                conn.close();

                // post-fail
                if (!foundUnique) {
                    // As before, no INSERT has run, so the earlier configuration statement is
                    // dropped with the batch.
                    debugOut("Failed to find unique usergroup (by codename, codekey) in IRUserGroups.");
                    return false;
                }

                // but finally, make the UserGroup SQL runnable
                statementBatch.add(new StringBuffer().append("INSERT INTO IRUSERGROUPS (").
                                       append(fieldList).
                                       append(") VALUES (").
                                       append(valueList).
                                       append(")").
                                       toString());

                // reset string buffers
                fieldList = new StringBuffer();
                // Fresh buffers again, so the IRGROUPS INSERT holds only its own columns.
                valueList = new StringBuffer();

                // INSERT group: GroupType 1, GroupID = getNextGroupId()
                // do those that get special treatment first
                int groupID = getNextGroupId();
                sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, collectionBuildingObject.getUniqueCollectionID().toString());
                // The ID comes from getNextGroupId, not the user group ID allocated above.
                sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 2, valueList, groupID);
                sqlGenUtil.appendFieldAndValue(fieldList, "Name", 1, valueList, collectionBuildingObject.getCollectionName());
                // GroupType is the fixed value 1 for the new group.
                sqlGenUtil.appendFieldAndValue(fieldList, "GroupType", 2, valueList, 1);
                sqlGenUtil.appendFieldAndValue(fieldList, "VCID", 1, valueList, collectionBuildingObject.getVCID());

                // and then the timestamps
                String timestamp = new SimpleDate().get();
                // One timestamp is taken once and written to both columns, so the created and last
                // modified times are equal.
                sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, timestamp);
                sqlGenUtil.appendFieldAndValue(fieldList, "LastModifiedTimestamp", 1, valueList, timestamp);

                // The batch now holds three INSERTs in order: configuration row, user group,
                // group.
                statementBatch.add(new StringBuffer().append("INSERT INTO IRGROUPS (").
                                       append(fieldList.toString()).
                                       append(")").
                                       append(" VALUES (").
                                       append(valueList.toString()).
                                       append(")").
                                       toString());

                // everything is done; run all statements as one batch
                conn.executeBatch(statementBatch, true);
                conn.close();

                // Reached only when executeBatch returned without throwing.
                return true;

            } // end synchronization
        } // end try
        catch (Throwable e) {
            // Any Throwable, including one from executeBatch, is logged with its stack trace and
            // turned into false, so callers cannot tell which step failed.
            debugOut(new StringBuffer().append("Exception in saveVirtualCollection():\n").
                     append(InsightUtilities.getStackTrace(e)).
                     toString());
            return false;
        } finally {
            // Runs on every path, including the early false returns and the true return.
            if (conn != null) {
                conn.close();
            }
        }

    }
}
