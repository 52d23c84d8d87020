/*
 * Stores and loads CcStopWord objects in the ISStopList table, whose rows hold a numeric
 * StopWordID and a Term. Insert writes both columns, delete and single reload match on StopWordID
 * alone, and getRecords loads the whole table sorted by ID. Each database method opens a
 * connector, runs one query, reads rows with more(), the field getters and next(), then closes the
 * connector. Exceptions are caught and only logged, so callers get an empty Vector or null instead
 * of an error.
 */
package com.talrabex.insight.admin.collserver.stoplist;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CcStopWordRecordHandler extends DatabaseRecordHandler
{

    public CcStopWordRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        COMPONENT_CODE = "CcStopWordRecordHandler";
    }


    /**
     *
     * Inserts a CcStopWord object into the database
     *
     */
    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");

        try
        {
            // A record that is not a CcStopWord fails this cast; the exception is logged and
            // nothing is inserted.
            CcStopWord stopWord = (CcStopWord)record;

            DatabaseConnector databaseConnector = getDatabaseConnector();
            // The ID goes in as a bare number, and the term passes through prepForInsertQuery.
            databaseConnector.setQuery(
                "INSERT INTO ISStopList (StopWordID, Term) " +
                    "VALUES ("
                        + stopWord.stopWordID + ", "
                        + prepForInsertQuery(stopWord.stopWord) +
                    ")");

            debugOut("insertStopWordQuery query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();
            databaseConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in doInsert(): " + e);
        }

    }


    /**
     *
     * Deletes a CcStopWord object from the database
     *
     */
    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");

        try
        {
            DatabaseConnector databaseConnector = getDatabaseConnector();
            // Uses getIndex from the DatabaseRecord interface instead of casting, so the row is
            // found by ID only; for a CcStopWord that is its stopWordID.
            databaseConnector.setQuery("DELETE FROM ISStopList WHERE StopWordID = " + record.getIndex());

            debugOut("deleteStopWordQuery query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();
            databaseConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in doDelete(): " + e);
        }
    }


	/**
	 * Returns every stop word as a flat Vector of CcStopWord in ascending StopWordID order; an
	 * empty table yields an empty Vector.
	 */
	public Vector getRecords()
	{
	    debugOut("in getRecords()");

	    Vector retVal = new Vector();

	    try
	    {
	        DatabaseConnector databaseConnector = getDatabaseConnector();
	        SqlQueryGenerator queryGenerator = getQueryGenerator();
	        queryGenerator.addTable("ISStopList", null, "*");
	        queryGenerator.addOrderBy("ISStopList", "StopWordID");

	        databaseConnector.setQuery(queryGenerator.getQuery());

	        debugOut("Stop words query: \n" + databaseConnector.getQuery(), 3);

	        databaseConnector.runQuery();

	        if (databaseConnector.more())
	        {
		        while (databaseConnector.more())
		        {
		            // If the Term getter yields null, the three-argument constructor turns it into
		            // an empty string, so getName never returns null for a loaded word.
		            CcStopWord stopWord = new CcStopWord(
		                (CollectionServer)serverConnector.getAdministeredServer(),
		                databaseConnector.getIntegerFieldByName("StopWordID"),
		                databaseConnector.getFieldByName("Term"));
		            retVal.addElement(stopWord);
		            databaseConnector.next();
		        }
		    }

	        databaseConnector.close();
	    }
	    catch (Exception e)
	    {
	        debugOut("Exception in getRecords(): " + e);
	    }

	    return retVal;
	}


    /**
     * Reloads the row whose StopWordID equals the record's index, returning a fresh CcStopWord, or
     * null when the row no longer exists or the query fails.
     */
    public DatabaseRecord getRecord(DatabaseRecord originalRecord)
    {
        debugOut("in getRecord()");
        CcStopWord retVal = null;
        int stopWordID = originalRecord.getIndex();

        try
        {
            DatabaseConnector databaseConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("ISStopList", null, "*");
            queryGenerator.appendToWhere("StopWordID = " + stopWordID);

            databaseConnector.setQuery(queryGenerator.getQuery());

            debugOut("Stop word query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();

            if (databaseConnector.more())
            {
                retVal = new CcStopWord(
                    (CollectionServer)serverConnector.getAdministeredServer(),
                    databaseConnector.getIntegerFieldByName("StopWordID"),
                    databaseConnector.getFieldByName("Term"));
                databaseConnector.next();
            }

            databaseConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecords(): " + e);
        }

        return retVal;
    }


    /**
     * Returns, without running it, a query that lists every existing StopWordID in ascending order
     * under the alias AdministeredServerConnector.CANDIDATE_INDEX_NAME.
     */
    public String getNextValidIDQuery()
    {
        return "SELECT " +
                    "StopWordID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                    " FROM ISStopList ORDER BY StopWordID";
    }

}
