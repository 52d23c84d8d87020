/*
 * Maps stop words to and from the ISSTOPLIST table through the inherited DatabaseRecordHandler
 * helpers. Inserts and deletes build SQL by joining strings, while reads go through a
 * SqlQueryGenerator. Each insert, delete and read takes a DatabaseConnector, sets the query, runs
 * it and closes the connector. Exceptions are only logged, so callers see no error beyond an empty
 * vector or a null record. Records read back are bound to the administered server reached through
 * serverConnector, cast to CollectionServer.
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
        // Set after the superclass constructor has run, so the inherited COMPONENT_CODE is in
        // place before any record operation.
        COMPONENT_CODE = "CcStopWordRecordHandler";
    }


    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");

        try
        {
            CcStopWord stopWord = (CcStopWord)record;
            DatabaseConnector connector = getDatabaseConnector();

            // The term goes through prepForInsertQuery, while the ID is written as a bare number,
            // e.g. ID 7 gives "VALUES (7, " followed by the prepared term.
            String query = "INSERT INTO ISSTOPLIST (StopWordID, Term) VALUES (" + stopWord.stopWordID
                            + ", " + prepForInsertQuery(stopWord.stopWord) + ")";

            connector.setQuery(query);

            debugOut("insertStopWordQuery query: \n" + connector.getQuery(), 3);

            connector.runUpdateQuery();
            connector.close();
        }
        catch(Exception ex)
        {
            debugOut("Exception in doInsert(): " + ex);
        }
    }


    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");

        try
        {
            DatabaseConnector connector = getDatabaseConnector();

            // Only the record's index is used, so any DatabaseRecord that carries the right ID
            // removes the row.
            String query = "DELETE FROM ISSTOPLIST WHERE StopWordID = "
                            + record.getIndex();

            connector.setQuery(query);

            debugOut("deleteStopWordQuery query: \n" + connector.getQuery(), 3);

            connector.runUpdateQuery();
            connector.close();
        }
        catch(Exception ex)
        {
            debugOut("Exception in doDelete(): " + ex);
        }
    }


    /**
     * Returns all rows ordered by StopWordID. If a failure occurs, the vector holds whatever rows
     * were added before the exception, which may be none.
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");

        Vector records = new Vector();

        try
        {
            DatabaseConnector connector = getDatabaseConnector();

            SqlQueryGenerator sqlGenerator = getQueryGenerator();
            sqlGenerator.addTable("ISSTOPLIST", null, "*");
            sqlGenerator.addOrderBy("ISSTOPLIST", "StopWordID");

            connector.setQuery(sqlGenerator.getQuery());

            debugOut("Stop words query: \n" + connector.getQuery(), 3);

            connector.runQuery();

            // With no rows the loop never runs and an empty vector is returned.
            if( connector.more() )
            {
                while( connector.more() )
                {
                    // Each row becomes a new CcStopWord tied to the current administered server; a
                    // null Term becomes an empty string in that constructor.
                    records.addElement( new CcStopWord((CollectionServer)serverConnector.getAdministeredServer(),
                                                       connector.getIntegerFieldByName("StopWordID"),
                                                       connector.getFieldByName("Term")) );
                    // Advances the cursor before more is checked again; without this step the loop
                    // would re-read the same row forever.
                    connector.next();
                }
            }

            connector.close();
        }
        catch(Exception ex)
        {
            debugOut("Exception in getRecords(): " + ex);
        }

        return records;
    }


    /**
     * Looks up the row matching the given record's index and builds a new CcStopWord from it.
     * Returns null when no row matches or the query throws.
     */
    public DatabaseRecord getRecord(DatabaseRecord record)
    {
        debugOut("in getRecord()");

        CcStopWord stopWord = null;
        int index;

        index = record.getIndex();

        try
        {
            DatabaseConnector connector = getDatabaseConnector();

            SqlQueryGenerator sqlGenerator = getQueryGenerator();
            sqlGenerator.addTable("ISSTOPLIST", null, "*");
            sqlGenerator.appendToWhere("StopWordID = " + index);

            connector.setQuery(sqlGenerator.getQuery());

            debugOut("Stop word query: \n" + connector.getQuery(), 3);

            connector.runQuery();

            // StopWordID is expected to pick at most one row, so only the first result is read.
            if( connector.more() )
            {
                stopWord = new CcStopWord((CollectionServer)serverConnector.getAdministeredServer(),
                                          connector.getIntegerFieldByName("StopWordID"),
                                          connector.getFieldByName("Term"));
                connector.next();
            }

            connector.close();
        }
        catch(Exception ex)
        {
            debugOut("Exception in getRecords(): " + ex);
        }

        return stopWord;
    }


    /**
     * No-op; this handler keeps no running maximum ID.
     */
    public void updateMaxIDValue(long maxID)
    {
        // do nothing
    }


    /**
     * Selects every existing StopWordID in ascending order under the column alias
     * CANDIDATE_INDEX_NAME, so the code running this query reads the taken IDs under that name.
     */
    public String getNextValidIDQuery()
    {
        return "SELECT StopWordID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM "
               + "ISSTOPLIST" + " ORDER BY StopWordID";
    }
}
