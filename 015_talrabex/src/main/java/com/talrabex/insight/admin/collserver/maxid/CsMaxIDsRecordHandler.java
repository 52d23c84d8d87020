package com.talrabex.insight.admin.collserver.maxid;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * Record handler for the single row of the IRMAXIDS table, read and written as a CsMaxIDs.
 */
public class CsMaxIDsRecordHandler extends DatabaseRecordHandler
{
    /** Creates a new instance of CsMaxIDsRecordHandler */
    public CsMaxIDsRecordHandler(AdministeredServerConnector in_dbConnector)
    {
        super(in_dbConnector);

        // Names this handler in the output of the base class.
        COMPONENT_CODE = "CsMaxIDsRecordHandler";
    }

    /**
     * Always returns an empty string, so this handler supplies no next-ID query.
     */
    public String getNextValidIDQuery()
    {
        return "";
    }

    /**
     * Leaves every stored value as it is, whatever ID is passed in.
     */
    public void updateMaxIDValue(long in_nextValidID)
    {
        // Do nothing yet
    }

    /**
     * Runs a query to insert the given CsMaxIDs into the
     * database.
     */
    public void doInsert(DatabaseRecord in_maxIDs)
    {
        debugOut("in doInsert()");

        // Any failure, including a record that is not a CsMaxIDs, is only logged, so the caller
        // cannot tell whether the row was written.
        try {
            // Cast the parameter as a CsMaxIDs.
            CsMaxIDs ds = (CsMaxIDs)in_maxIDs;

            // Get a database connection.
            DatabaseConnector dbConnector = getDatabaseConnector();

            // Generate the query to INSERT the CsMaxIDs into the database.
            String insertMaxIDsQuery = "INSERT INTO IRMAXIDS (MaxGroupID, MaxBatchID, MaxMediaID, MaxUserID, MaxChangeID, MaxSearchQueryID, MaxLpsID, MaxCollectionID, MaxUniqueCollectionID, MaxStandardID, MaxEntityTypeID, MaxEntityID, MaxFieldID, MaxTableID) VALUES ("
                                     + ds.maxGroupID + ", "
                                     + ds.maxBatchID + ", "
                                     + ds.maxMediaID + ", "
                                     + ds.maxUserID + ", "
                                     + ds.maxChangeID + ", "
                                     + ds.maxSearchQueryID + ", "
                                     + ds.maxLpsID + ", "
                                     + ds.maxCollectionID + ", "
                                     + ds.maxUniqueCollectionID + ", "
                                     + ds.maxStandardID + ", "
                                     + ds.maxEntityTypeID + ", "
                                     + ds.maxEntityID + ", "
                                     + ds.maxFieldID + ", "
                                     + ds.maxTableID + ")";

            // The values are long fields joined straight into the SQL text, so each prints as a
            // bare number and needs no quoting.
            dbConnector.setQuery(insertMaxIDsQuery);
            // The query is logged at level 3, so it shows only when detailed debug output is on.
            debugOut("insertMaxIDsQuery query: \n" +
                     dbConnector.getQuery(), 3);

            // Run the query.
            dbConnector.runUpdateQuery();

            // Close the query.
            dbConnector.close();

        } catch (Exception e) {
            debugOut("Exception in doInsert(): " + e);
        }
    }



    /**
     * Runs a query to delete all rows from the IRMaxIDs table.
     */
    public void doDelete(DatabaseRecord in_maxIDs)
    {
        // The record is cast but never read; the DELETE takes no WHERE clause and clears every row
        // in the table.
        debugOut("in doDelete()");

        // A record that is not a CsMaxIDs makes the cast throw, so the delete never runs and the
        // failure is only logged.
        try {
            // Cast the parameter as a CsMaxIDs.
            CsMaxIDs ds = (CsMaxIDs)in_maxIDs;

            // Get a database connection.
            DatabaseConnector dbConnector = getDatabaseConnector();

            // Generate the query to DELETE the max IDs from the database.
            String deleteMaxIDsQuery = "DELETE FROM IRMAXIDS";

            dbConnector.setQuery(deleteMaxIDsQuery);
            debugOut("deleteMaxIDsQuery query: \n" +
                     dbConnector.getQuery(), 3);

            // Run the query.
            dbConnector.runUpdateQuery();

            // Close the query.
            dbConnector.close();

        } catch (Exception e) {
            debugOut("Exception in doDelete(): " + e);
        }
    }



    /**
     * Returns at most one CsMaxIDs, taken from the first row of the result; it returns an empty
     * Vector if the table is empty or the query fails.
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");

        Vector maxIDsInfo = new Vector();

        try {
            // Get a database connection.
            DatabaseConnector dbConnector = getDatabaseConnector();

            // Generate the query to SELECT the CsMaxIDs.
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            // Selects all columns so that each named Max column below can be read by name.
            queryGenerator.addTable("IRMAXIDS", null, "*");

            // Get the DB specific SQL query.
            dbConnector.setQuery(queryGenerator.getQuery());

            debugOut("Max IDs query: \n" +
                     dbConnector.getQuery(), 3);

            // Run the query.
            dbConnector.runQuery();

            //collect the data
            if (dbConnector.more()) {
                // Only the first row is read even if the table holds more than one, which matches
                // the single-row use of the table.
                maxIDsInfo.addElement(
                    new CsMaxIDs((CollectionServer)serverConnector.getAdministeredServer(),
                                 dbConnector.getLongField("MaxGroupID"),
                                 dbConnector.getLongField("MaxBatchID"),
                                 dbConnector.getLongField("MaxMediaID"),
                                 dbConnector.getLongField("MaxUserID"),
                                 dbConnector.getLongField("MaxChangeID"),
                                 dbConnector.getLongField("MaxSearchQueryID"),
                                 dbConnector.getLongField("MaxLpsID"),
                                 dbConnector.getLongField("MaxCollectionID"),
                                 dbConnector.getLongField("MaxUniqueCollectionID"),
                                 dbConnector.getLongField("MaxStandardID"),
                                 dbConnector.getLongField("MaxEntityTypeID"),
                                 dbConnector.getLongField("MaxEntityID"),
                                 dbConnector.getLongField("MaxFieldID"),
                                 dbConnector.getLongField("MaxTableID")));
            }

            // Close the query.
            dbConnector.close();

        } catch (Exception e) {
            debugOut("Exception in getRecords(): " + e);
        }

        return maxIDsInfo;
    }



    /**
     * Returns the record stored in the database that is equal to the record in memory.
     */
    public DatabaseRecord getRecord(DatabaseRecord in_maxIDs)
    {
        // Matches against the original values, that is, the row as it was when this record was
        // loaded.
        debugOut("in getRecord()");

        // With CsMaxIDs, getRecord and getUpdatedRecord are virtually the same.
        // The only exception being the arguments passed in from the CsMaxIDs.
        return getTheRecord(((CsMaxIDs)in_maxIDs).originalMaxGroupID,
                            ((CsMaxIDs)in_maxIDs).originalMaxBatchID,
                            ((CsMaxIDs)in_maxIDs).originalMaxMediaID,
                            ((CsMaxIDs)in_maxIDs).originalMaxUserID,
                            ((CsMaxIDs)in_maxIDs).originalMaxChangeID,
                            ((CsMaxIDs)in_maxIDs).originalMaxSearchQueryID,
                            ((CsMaxIDs)in_maxIDs).originalMaxLpsID,
                            ((CsMaxIDs)in_maxIDs).originalMaxCollectionID,
                            ((CsMaxIDs)in_maxIDs).originalMaxUniqueCollectionID,
                            ((CsMaxIDs)in_maxIDs).originalMaxStandardID,
                            ((CsMaxIDs)in_maxIDs).originalMaxEntityTypeID,
                            ((CsMaxIDs)in_maxIDs).originalMaxEntityID,
                            ((CsMaxIDs)in_maxIDs).originalMaxFieldID,
                            ((CsMaxIDs)in_maxIDs).originalMaxTableID);
    }



    /**
     * Returns the record stored in the database that is equal to the record in memory.
     */
    public DatabaseRecord getUpdatedRecord(DatabaseRecord in_maxIDs)
    {
        // Matches against the current values, so this finds the row only after an update has been
        // saved.
        debugOut("in getUpdatedRecord()");

        // With CsMaxIDs, getRecord and getUpdatedRecord are virtually the same.
        // The only exception being the arguments passed in from the CsMaxIDs.
        return getTheRecord(((CsMaxIDs)in_maxIDs).maxGroupID,
                            ((CsMaxIDs)in_maxIDs).maxBatchID,
                            ((CsMaxIDs)in_maxIDs).maxMediaID,
                            ((CsMaxIDs)in_maxIDs).maxUserID,
                            ((CsMaxIDs)in_maxIDs).maxChangeID,
                            ((CsMaxIDs)in_maxIDs).maxSearchQueryID,
                            ((CsMaxIDs)in_maxIDs).maxLpsID,
                            ((CsMaxIDs)in_maxIDs).maxCollectionID,
                            ((CsMaxIDs)in_maxIDs).maxUniqueCollectionID,
                            ((CsMaxIDs)in_maxIDs).maxStandardID,
                            ((CsMaxIDs)in_maxIDs).maxEntityTypeID,
                            ((CsMaxIDs)in_maxIDs).maxEntityID,
                            ((CsMaxIDs)in_maxIDs).maxFieldID,
                            ((CsMaxIDs)in_maxIDs).maxTableID);
    }



    /**
     * Checks the database to see if an identical, valid record already exists.
     */
    protected DatabaseRecord getTheRecord(long maxGroupID, long maxBatchID, long maxMediaID, long maxUserID,
                                          long maxChangeID, long maxSearchQueryID, long maxLpsID, long maxCollectionID,
                                          long maxUniqueCollectionID, long maxStandardID, long maxEntityTypeID,
                                          long maxEntityID, long maxFieldID, long maxTableID)
    {
        // Compares all fourteen values against the first row only; a single difference gives null.
        debugOut("in getTheRecord()");

        try {

            // Check the database to see if this max IDs record already exists.
            Vector maxIDsRecords = getRecords();
            CsMaxIDs maxIDs = null;
            // getRecords never returns null, but an empty Vector means there is no row to compare
            // with.
            if (maxIDsRecords != null && maxIDsRecords.size() > 0) {
                maxIDs = (CsMaxIDs)maxIDsRecords.get(0);
            }

            // If this max IDs record has a clone in the database...
            if (maxIDs != null && maxIDs.maxGroupID == maxGroupID &&
                                  maxIDs.maxBatchID == maxBatchID &&
                                  maxIDs.maxMediaID == maxMediaID &&
                                  maxIDs.maxUserID == maxUserID &&
                                  maxIDs.maxChangeID == maxChangeID &&
                                  maxIDs.maxSearchQueryID == maxSearchQueryID &&
                                  maxIDs.maxLpsID == maxLpsID &&
                                  maxIDs.maxCollectionID == maxCollectionID &&
                                  maxIDs.maxUniqueCollectionID == maxUniqueCollectionID &&
                                  maxIDs.maxStandardID == maxStandardID &&
                                  maxIDs.maxEntityTypeID == maxEntityTypeID &&
                                  maxIDs.maxEntityID == maxEntityID &&
                                  maxIDs.maxFieldID == maxFieldID &&
                                  maxIDs.maxTableID == maxTableID) {

                // Return a pointer to the clone of this max IDs record in the database.
                return maxIDs;
            }
        } catch (Exception e) {
            // The error is logged and the method falls through to return null, the same result as
            // finding no match.
            debugOut("Exception in getTheRecord(): " + e);
        }

        // If no record pointer is returned,
        //       a) an error occured, and the DB record was not/could not be determined.
        //    OR b) a clone of this record does not exist in the DB.
        return null;
    }
}
