/*
 * Reads and writes batch profiles in the CCMediaBatchProfiles table using SQL built by string
 * concatenation, and hands the related resolution rows to the CollectionServerConnector. Each
 * method runs its statements through the DatabaseConnector from getDatabaseConnector, calling
 * setQuery, runQuery and close in that order. Each also catches every exception, logs it through
 * debugOut and carries on, so callers see no error. Reads build each CcBatchProfile from one row
 * and then replace its empty resolution vector with whatever getResolutionRecords returns; inserts
 * and deletes handle the profile row and its resolutions as separate steps.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
* Database record handler for media batch profiles.
*/
public class CcBatchProfileRecordHandler extends DatabaseRecordHandler
{
        /**
        * Constructor
        * @param serverConnector is the connector to the administered server
        */
        public CcBatchProfileRecordHandler(AdministeredServerConnector serverConnector)
        {
                super(serverConnector);

                // Assigned after super() returns, so this is the value in place when any method
                // here runs.
                COMPONENT_CODE = "CcBatchProfileRecordHandler";
        }

        ////////////////////////////////////////////////////////////////////////
        //
        // Subclass Implementation
        //
        ////////////////////////////////////////////////////////////////////////

        public void doInsert(DatabaseRecord record)
        {
                debugOut("in doInsert()");

                try
                {
                        // A record that is not a CcBatchProfile throws ClassCastException here;
                        // the outer catch logs it and nothing is inserted.
                        CcBatchProfile profile = (CcBatchProfile) record;
                        DatabaseConnector dbConn = getDatabaseConnector();

                        // add the profile
                        String insertProfileQuery =
                                "INSERT INTO "    + "CCMediaBatchProfiles" +
                                " (ProfileID, " + "ProfileName, "
                                        + "URLPrefix, "
                                        + "SidUrlPrefix, "
                                        + "PreserveFilenames, PreserveDirStructure" +
                                        ") VALUES (" +
                                profile.profileID +
                                ", " + prepForInsertQuery(profile.profileName) +
                                ", " + prepForInsertQuery(profile.urlPrefix) +
                                ", " + prepForInsertQuery(profile.sidUrlPrefix) +
                                ", " + (profile.preserveFilenames ? 1 : 0) +
                                ", " + (profile.preserveDirStructure ? 1 : 0) +
                                ")" ;

                        // The profile ID goes in as a bare number, and the three strings pass
                        // through prepForInsertQuery. The booleans become 1 or 0, which matches
                        // the readers below, where only 1 reads as true.
                        dbConn.setQuery(insertProfileQuery);
                        debugOut("insertProfileQuery query: \n"  +
                                dbConn.getQuery(), 3);
                        dbConn.runQuery();
                        // The connection is closed before the resolution work starts, because that
                        // work goes through the server connector and not through this dbConn.
                        dbConn.close();

                        // add all of the resolutions for this profile
                        // first clear out the existing resolutions
                        ((CollectionServerConnector)serverConnector).clearResolutionRecords(profile.profileID);

                        // then write out the new ones
                        CcBatchProfileResolution resolution = null;
                        // The existing resolution rows were cleared just before this, so the
                        // stored set becomes the non-null entries of this vector; a null vector
                        // leaves the profile with none.
                        Vector resolutions = profile.resolutions;


                        if (resolutions == null)
                        {
                                resolutions = new Vector();
                        }


                        for (int i = 0; i < resolutions.size(); i++)
                        {
                                resolution = (CcBatchProfileResolution) resolutions.elementAt(i);

                                // Null entries are skipped without error.
                                if (resolution != null)
                                {
                                        try
                                        {
                                                ((CollectionServerConnector)serverConnector).commitRecord(resolution);
                                        }
                                        catch (Exception ee)
                                        {
                                                debugOut("Exception while writing resolution to the database: " + ee );
                                                // This replaces the profile's vector but not the
                                                // local reference, so the loop keeps committing the
                                                // remaining entries of the original vector; rows
                                                // already committed stay in the database.
                                                profile.resolutions = new Vector();
                                        }
                                }
                        }

                }
                catch (Exception e)
                {
                        // A failure after the profile row is written can leave its old resolutions
                        // cleared and the new ones only partly stored; nothing is rethrown.
                        debugOut("Exception in doInsert(): " + e);
                }
        }

        public void doDelete(DatabaseRecord record)
        {
                debugOut("in doDelete()");

                try
                {
                        DatabaseConnector dbConn = getDatabaseConnector();

                        //
                        // delete all resolutions for this profile
                        //
                        String deleteProfileResolutionsQuery = "DELETE FROM " + "CCImageCreationResolutions" +
                                " WHERE ResolutionSetID = " + record.getIndex();

                        // Resolutions are removed first, matched by ResolutionSetID against the
                        // record's index, so the profile row is deleted only after its children;
                        // if this statement throws, the profile row is left in place.
                        dbConn.setQuery(deleteProfileResolutionsQuery);
                        debugOut("deleteProfileResolutionsQuery query: \n"  +
                                dbConn.getQuery(), 3);
                        dbConn.runQuery();
                        dbConn.close();

                        //
                        // delete the record for the profile
                        //
                        String deleteProfileQuery = "DELETE FROM " + "CCMediaBatchProfiles" +
                                " WHERE ProfileID = " + record.getIndex();

                        // The same connector is reused after close for the second statement.
                        dbConn.setQuery(deleteProfileQuery);
                        debugOut("deleteProfileQuery query: \n"  +
                                dbConn.getQuery(), 3);
                        dbConn.runQuery();
                        dbConn.close();
                }
                catch (Exception e)
                {
                        debugOut("Exception in doDelete(): " + e);
                }
        }

        /**
         * Returns every profile ordered by ProfileID, each with its resolutions loaded; on an
         * exception it returns the profiles read so far, and an empty table gives an empty vector.
         */
        public Vector getRecords()
        {
                debugOut("in getRecords()");

                Vector toReturn = new Vector();

                try
                {
                        DatabaseConnector dbConn = getDatabaseConnector();
                        SqlQueryGenerator queryGen = getQueryGenerator();

                        //
                        // query for and create all of the profiles
                        //
                        queryGen.addTable("CCMediaBatchProfiles", null, "*");
                        queryGen.addOrderBy("CCMediaBatchProfiles", "ProfileID");

                        dbConn.setQuery(queryGen.getQuery());
                        debugOut("Profiles query: \n"  +
                                dbConn.getQuery(), 3);

                        dbConn.runQuery();

                        CcBatchProfile     profile     = null;
                        Vector             resolutions = null;

                        if (dbConn.more())
                        {
                                // go through all the profiles in the table
                                while (dbConn.more())
                                {
                                        // Each profile starts with an empty resolutions vector,
                                        // and the stored flags become booleans: any value other
                                        // than 1 reads as false.
                                        profile = new CcBatchProfile(
                                                (CollectionServer)serverConnector.getAdministeredServer(),
                                                dbConn.getIntegerFieldByName("ProfileID"),
                                                dbConn.getFieldByName("ProfileName"),
                                                dbConn.getFieldByName("URLPrefix"),
                                                dbConn.getFieldByName("SidURLPrefix"),
                                                dbConn.getIntegerFieldByName("PreserveFilenames") == 1,
                                                dbConn.getIntegerFieldByName("PreserveDirStructure") == 1,
                                                new Vector(0));

                                        // This makes one extra lookup per profile while the
                                        // profile cursor is still open; a null result keeps the
                                        // empty vector set at construction.
                                        resolutions = ((CollectionServerConnector)serverConnector).getResolutionRecords(profile.profileID);
                                        if (resolutions != null)
                                        {
                                                profile.setResolutions(resolutions);
                                        }

                                        toReturn.addElement(profile);
                                        // Advancing the cursor is what ends the loop once more()
                                        // returns false.
                                        dbConn.next();
                                }
                        }

                        dbConn.close();
                }
                catch (Exception e)
                {
                        debugOut("Exception in getRecords(): " + e);
                }

                return toReturn;
        }

        /**
         * Loads the profile whose ProfileID equals record.getIndex(), together with its
         * resolutions; it returns null when no row matches or any step throws.
         */
        public DatabaseRecord getRecord(DatabaseRecord record)
        {
                debugOut("in getRecord()");

                CcBatchProfile profile = null;
                int profileId = record.getIndex();


                try
                {
                        DatabaseConnector dbConn = getDatabaseConnector();
                        SqlQueryGenerator queryGen = getQueryGenerator();

                        //
                        // query for the profile
                        //
                        queryGen.addTable("CCMediaBatchProfiles", null, "*");
                        // The index is an int, so appending it directly gives a numeric
                        // comparison.
                        queryGen.appendToWhere("ProfileID = " + profileId );

                        dbConn.setQuery(queryGen.getQuery());
                        debugOut("Profile query: \n"  +
                                dbConn.getQuery(), 3);

                        dbConn.runQuery();

                        Vector             resolutions = null;

                        // Only the first matching row is used.
                        if (dbConn.more())
                        {
                                // create the profile that was retrieved
                                profile = new CcBatchProfile(
                                        (CollectionServer)serverConnector.getAdministeredServer(),
                                        dbConn.getIntegerFieldByName("ProfileID"),
                                        dbConn.getFieldByName("ProfileName"),
                                        dbConn.getFieldByName("URLPrefix"),
                                        dbConn.getFieldByName("SidURLPrefix"),
                                        dbConn.getIntegerFieldByName("PreserveFilenames") == 1,
                                        dbConn.getIntegerFieldByName("PreserveDirStructure") == 1,
                                        new Vector(0));

                                resolutions = ((CollectionServerConnector)serverConnector).getResolutionRecords(profile.profileID);
                                if (resolutions != null)
                                {
                                        profile.setResolutions(resolutions);
                                }

                                dbConn.next();
                        }

                        dbConn.close();
                }
                catch (Exception e)
                {
                        debugOut("Exception in getRecords(): " + e);
                }

                return profile;
        }

    /*
    *  Loads a single profile without its resolutions.
    */
    public CcBatchProfile getBatchProfileRecord(int profileId)
    {
                // Does the same lookup as getRecord but takes a plain ID, and the profile keeps
                // the empty resolutions vector set at construction. It returns null when nothing
                // matches or on error, and an error logs a full stack trace.
                debugOut("in getBatchProfileRecord()");

        CcBatchProfile profile = null;

        try
        {
            DatabaseConnector dbConn = getDatabaseConnector();
            SqlQueryGenerator queryGen = getQueryGenerator();

            //
            // query for the profile
            //
            queryGen.addTable("CCMediaBatchProfiles", null, "*");
            queryGen.appendToWhere("ProfileID = " + profileId );

            dbConn.setQuery(queryGen.getQuery());
            debugOut("Profile query: \n"  +
                dbConn.getQuery(), 3);

            dbConn.runQuery();


            if (dbConn.more())
            {
                profile = new CcBatchProfile(
                    (CollectionServer)serverConnector.getAdministeredServer(),
                    dbConn.getIntegerFieldByName("ProfileID"),
                    dbConn.getFieldByName("ProfileName"),
                    dbConn.getFieldByName("URLPrefix"),
                    dbConn.getFieldByName("SidURLPrefix"),
                    dbConn.getIntegerFieldByName("PreserveFilenames") == 1,
                    dbConn.getIntegerFieldByName("PreserveDirStructure") == 1,
                    new Vector(0));
            }

            dbConn.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getBatchProfileRecord(): " +
                InsightUtilities.getStackTrace(e));
        }

        return profile;
    }

    /**
     * This method returns the query to generate the next valid index for the table.
     *
     * @return the sql query to obtain the next valid index for the table
     */
        public String getNextValidIDQuery()
        {
                // Lists every existing ProfileID in ascending order under the alias
                // CANDIDATE_INDEX_NAME; whoever runs the query derives the next free ID from that
                // list.
                return "SELECT ProfileID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM "
                                + "CCMediaBatchProfiles" + " ORDER BY ProfileID";
    }
}
