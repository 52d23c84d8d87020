/*
 * Reads and writes rows of the IRSPS table for a collection server, converting between table rows
 * and CcSpsData objects. A row is identified by five columns: SPSNum, ResolutionSize,
 * CollectionId, MediaType and Format. URL is stored but never used to match a row. Insert and
 * delete build their SQL as plain strings. The read methods assemble a SELECT through the
 * SqlQueryGenerator, run it on a DatabaseConnector, and walk the rows with more(), the field
 * getters and next() before calling close(). Each method that touches the database catches its own
 * exceptions and only logs them, so a failed read returns an empty or partial Vector, or null.
 */
package com.talrabex.insight.admin.collserver.sps;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CcSpsDataRecordHandler extends DatabaseRecordHandler
{

    public CcSpsDataRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        COMPONENT_CODE = "CcSpsDataRecordHandler";
    }


    /**
     *
     * Inserts a CcSpsData object into the database
     *
     */
    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");

        try
        {
            // A record that is not a CcSpsData throws ClassCastException here; the catch below
            // logs it and nothing is inserted.
            CcSpsData spsData = (CcSpsData) record;

            DatabaseConnector databaseConnector = getDatabaseConnector();
            // Numeric fields go into the statement as bare literals, and the two text fields pass
            // through prepForInsertQuery. The value list follows the column list position by
            // position, so adding a column means editing both lists in the same order.
            databaseConnector.setQuery(
                "INSERT INTO IRSPS (" +
                      "SPSNum, " +
                      "ResolutionSize, " +
                      "CollectionId, " +
                      "MediaType, " +
                      "Format, " +
                      "URL" +
                      ") VALUES (" +
                            spsData.spsNumber + ", " +
                            spsData.resolutionSize + ", " +
                            spsData.collectionID + ", " +
                            spsData.mediaType + ", " +
                            prepForInsertQuery(spsData.format) + ", " +
                            prepForInsertQuery(spsData.url) +
                      ")");

            debugOut("insertSpsQuery query: \n" + databaseConnector.getQuery(), 3);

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
     * Deletes a CcSpsData object from the database
     *
     */
    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");

        try
        {
            CcSpsData spsData = (CcSpsData) record;

            DatabaseConnector databaseConnector = getDatabaseConnector();
            // Matches on the original* fields rather than the current ones, so the row removed is
            // the one those fields describe even if the current values were edited. URL is not
            // part of the match.
            databaseConnector.setQuery("DELETE FROM IRSPS " +
                                        "WHERE SPSNum = " + spsData.originalSpsNumber +
                                        " AND ResolutionSize=" + spsData.originalResolutionSize +
                                        " AND CollectionId=" + spsData.originalCollectionID +
                                        " AND MediaType=" + spsData.originalMediaType +
                                        " AND Format=" + prepForInsertQuery(spsData.originalFormat));

            debugOut("deleteSpsQuery query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();
            databaseConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in doDelete(): " + e);
        }
    }


    /**
     * Returns the flat, ungrouped list, in which each element is one CcSpsData.
     */
    public Vector getRecords()
    {
        return getRecords(false);
    }

	/**
	 * With isBySps true, the result is a Vector of Vectors, with one inner Vector per SPSNum
	 * holding that number's CcSpsData rows. With false, each element is a single CcSpsData. An
	 * empty table gives an empty Vector either way, and an exception returns whatever was gathered
	 * before it.
	 */
	public Vector getRecords(boolean isBySps)
	{
	    debugOut("in getRecords()");

	    Vector retVal = new Vector();

	    try
	    {
	        DatabaseConnector databaseConnector = getDatabaseConnector();
	        SqlQueryGenerator queryGenerator = getQueryGenerator();
	        queryGenerator.addTable("IRSPS", null, "*");
	        // Sorting by SPSNum first is what lets the grouping below work: rows with the same
	        // number arrive one after another, so a group ends as soon as the number changes.
	        queryGenerator.addOrderBy("IRSPS", "SPSNum");
	        queryGenerator.addOrderBy("IRSPS", "ResolutionSize");
            queryGenerator.addOrderBy("IRSPS", "MediaType");

	        databaseConnector.setQuery(queryGenerator.getQuery());

	        debugOut("SPS query: \n" + databaseConnector.getQuery(), 3);

	        databaseConnector.runQuery();

	        if (databaseConnector.more())
	        {
		        // -1 marks that no group has started yet; the first row replaces it with its own
		        // SPSNum.
		        int currentSpsNumber = -1;
		        Vector currentSpsVector = new Vector();
		        while (databaseConnector.more())
		        {
		            CcSpsData spsData = new CcSpsData(
		                (CollectionServer)serverConnector.getAdministeredServer(),
		                databaseConnector.getIntegerFieldByName("SPSNum"),
		                databaseConnector.getIntegerFieldByName("ResolutionSize"),
		                databaseConnector.getIntegerFieldByName("CollectionId"),
		                databaseConnector.getIntegerFieldByName("MediaType"),
		                databaseConnector.getFieldByName("Format"),
		                databaseConnector.getFieldByName("URL"));

		            if (isBySps) // If want SPS records grouped by SPS then...
		            {
		                if (currentSpsNumber == -1) // If this is the first record...
		                {
		                    currentSpsNumber = spsData.spsNumber;
		                }

		                if (spsData.spsNumber == currentSpsNumber) // If is still in the same SPS...
		                {
		                    currentSpsVector.addElement(spsData);
		                }
		                else // We found a new SPS
		                {
		                    // Closes the finished group before starting one for the new number.
		                    // Example: for SPSNum values 1, 1, 2, the arrival of row3 adds [row1,
		                    // row2] to the result, and row3 then opens a new group.
		                    if (currentSpsVector != null &&
		                        currentSpsVector.size() > 0) // We need to add on the current one...
		                    {
		                        retVal.addElement(currentSpsVector);
		                    }

		                    currentSpsVector = new Vector(); // We need to create a new Vector...
                            currentSpsNumber = spsData.spsNumber; // Reset the SPS num var...
		                    currentSpsVector.addElement(spsData); // Lastly add the data...
		                }
		            }
		            else // Just add the flat list of special SPS info...
		            {
		                retVal.addElement(spsData);
		            }

		            databaseConnector.next();
		        }

		        // The last group is never closed inside the loop, because no later row changes the
		        // number, so it is added here. For 1, 1, 2 this appends [row3], giving [[row1,
		        // row2], [row3]].
		        if (isBySps && // Check to see if we are grouping...
		            currentSpsVector != null && // AND if the last one needs to be added...
		            currentSpsVector.size() > 0)
		        {
		            retVal.addElement(currentSpsVector); // If so, then add the last one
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
	 * Returns every IRSPS row as a flat list of CcSpsData, sorted for the publish dialog by
	 * MediaType, Format, ResolutionSize and URL instead of by SPSNum; no grouping is done.
	 */
	public Vector getRecordsForPublishDialog()
    {
        debugOut("in getRecordsForPublishDialog()");

        Vector retVal = new Vector();

        try
        {
            DatabaseConnector databaseConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("IRSPS", null, "*");
            queryGenerator.addOrderBy("IRSPS", "MediaType");
            queryGenerator.addOrderBy("IRSPS", "Format");
            queryGenerator.addOrderBy("IRSPS", "ResolutionSize");
            queryGenerator.addOrderBy("IRSPS", "URL");

            databaseConnector.setQuery(queryGenerator.getQuery());

            debugOut("SPS query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();

            if (databaseConnector.more())
            {
                int currentSpsNumber = -1;
                while (databaseConnector.more())
                {
                    CcSpsData spsData = new CcSpsData(
                        (CollectionServer)serverConnector.getAdministeredServer(),
                        databaseConnector.getIntegerFieldByName("SPSNum"),
                        databaseConnector.getIntegerFieldByName("ResolutionSize"),
                        databaseConnector.getIntegerFieldByName("CollectionId"),
                        databaseConnector.getIntegerFieldByName("MediaType"),
                        databaseConnector.getFieldByName("Format"),
                        databaseConnector.getFieldByName("URL"));

                    // Just add the flat list of special SPS info...
                    retVal.addElement(spsData);

                    databaseConnector.next();
                }
            }

            databaseConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecordsForPublishDialog(): " + e);
        }

        return retVal;
    }


    public DatabaseRecord getRecord(DatabaseRecord originalRecord)
    {
        debugOut("in getRecord()");
        // Looks up the row by the record's original* key values and returns null when none
        // matches. The casts are outside any try, so a record that is not a CcSpsData throws
        // ClassCastException to the caller.
        return getTheRecord(            ((CcSpsData)originalRecord).originalSpsNumber,
                                        ((CcSpsData)originalRecord).originalResolutionSize,
                                        ((CcSpsData)originalRecord).originalCollectionID,
                                        ((CcSpsData)originalRecord).originalMediaType,
                                        ((CcSpsData)originalRecord).originalFormat);
    }


    public DatabaseRecord getUpdatedRecord(DatabaseRecord updatedRecord)
    {
        debugOut("in getUpdatedRecord()");
        // Same lookup as getRecord, but with the current, possibly edited key values instead of
        // the original ones.
        return getTheRecord(            ((CcSpsData)updatedRecord).spsNumber,
                                        ((CcSpsData)updatedRecord).resolutionSize,
                                        ((CcSpsData)updatedRecord).collectionID,
                                        ((CcSpsData)updatedRecord).mediaType,
                                        ((CcSpsData)updatedRecord).format);
    }


    /**
     * Adds one WHERE condition per key column, and SqlQueryGenerator decides how they are joined.
     * Returns a new CcSpsData built from the first matching row, or null when no row matches or
     * the query fails.
     */
    public DatabaseRecord getTheRecord(   int spsNumber,
                                        int resolutionSize,
                                        int collectionID,
                                        int mediaType,
                                        String format)
    {
        DatabaseRecord retVal = null;

        try
        {
            DatabaseConnector databaseConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("IRSPS", null, "*");

            queryGenerator.appendToWhere("SPSNum = " + spsNumber);
            queryGenerator.appendToWhere("ResolutionSize = " + resolutionSize);
            queryGenerator.appendToWhere("CollectionId = " + collectionID);
            queryGenerator.appendToWhere("MediaType = " + mediaType);
            queryGenerator.appendToWhere("Format = " + prepForInsertQuery(format));

            databaseConnector.setQuery(queryGenerator.getQuery());

            debugOut("SPS query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();

            if (databaseConnector.more())
            {
                retVal = new CcSpsData(
                    (CollectionServer)serverConnector.getAdministeredServer(),
                    databaseConnector.getIntegerFieldByName("SPSNum"),
                    databaseConnector.getIntegerFieldByName("ResolutionSize"),
                    databaseConnector.getIntegerFieldByName("CollectionId"),
		            databaseConnector.getIntegerFieldByName("MediaType"),
                    databaseConnector.getFieldByName("Format"),
                    databaseConnector.getFieldByName("URL"));
                databaseConnector.next();
            }

            databaseConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getTheRecord(): " + e);
        }

        return retVal;
    }


    /**
     * Returns, without running it, a query listing every SPSNum in ascending order under the
     * column alias AdministeredServerConnector.CANDIDATE_INDEX_NAME.
     */
    public String getNextValidIDQuery()
    {
        return "SELECT " +
                    "SPSNum AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                    " FROM IRSPS ORDER BY SPSNum";
    }
    /**
     * Returns the constant 0 without consulting the table.
     */
    public int getValidSpsNumber() {        return 0;
    }


    /**
     * The server keeps no maximum for SPS numbers, so there is nothing to update.
     */
    public void updateMaxIDValue(long maxID)
    {
    }

}
