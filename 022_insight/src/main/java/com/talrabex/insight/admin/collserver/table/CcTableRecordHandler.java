/*
 * Reads and writes rows of the ISTables database table as CcTableRecord objects. It inserts a
 * record's six fields, deletes by TableID, loads all rows ordered by TableID or one row by ID, and
 * builds a query listing existing IDs. Each database method gets a DatabaseConnector from the
 * inherited getDatabaseConnector, sets a query, runs it and closes the connector. Any exception is
 * logged through debugOut and not rethrown, so callers see an empty vector, a null record or
 * nothing instead of an error. A static helper finds a record by ID in a list without using the
 * database.
 */
package com.talrabex.insight.admin.collserver.table;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.List;
import java.util.Vector;

public class CcTableRecordHandler extends DatabaseRecordHandler
{
	/**
	 * This method searches a list for a CcTableRecord with the given tableID.
	 *
	 * @param    list        a  List of CcTableRecord objects to search through.
	 * @param    tableID     an  int, the table id to search for.
	 *
	 * @return  A CcTableRecord with the given tableID or <code>null</code> if none matched.
	 *
	 */
    public static CcTableRecord getTable(List list, int tableID) {

        CcTableRecord tableRecord;
		// Linear scan where a null list counts as empty; with duplicate IDs the first match wins.
		// Every element must be a CcTableRecord, or the cast throws ClassCastException.
		for(int i = 0; list != null && i < list.size(); i++) {
            tableRecord = (CcTableRecord)list.get(i);
            if(tableRecord.getTableID() == tableID)
				return tableRecord;
        }

		return null;
    }

    public CcTableRecordHandler(AdministeredServerConnector aServerConnector) {
        super(aServerConnector);
        COMPONENT_CODE = "CcTableRecordHandler";
    }


    public void doInsert(DatabaseRecord aRecord) {

        debugOut("in doInsert()");

        try {

            CcTableRecord tableRecord = (CcTableRecord)aRecord;

            StringBuffer fields = new StringBuffer();
            StringBuffer values = new StringBuffer();

            // Columns and values are built in two parallel buffers and joined into one INSERT. The
            // ID, flag and parent/child columns pass 2 and the two text columns pass 1 to
            // appendFieldAndValue.
            SqlQueryGenerator.appendFieldAndValue(fields, "TableID", 2,
                                                    values, tableRecord.getTableID() + "");

            SqlQueryGenerator.appendFieldAndValue(fields, "TableName",
                                                    1,
                                                    values,
                                                    tableRecord.getTableName());

            // Booleans are written as the text 1 or 0; for example, a hierarchy table gives
            // Hierarchy 1.
            SqlQueryGenerator.appendFieldAndValue(fields, "Hierarchy", 2,
                                                    values, tableRecord.isHierarchy() ? "1" : "0");

            SqlQueryGenerator.appendFieldAndValue(fields, "ParentChild", 2,
                                                    values, tableRecord.getParentChildTableID() + "");

            SqlQueryGenerator.appendFieldAndValue(fields, "IsPrimaryObjectTable", 2,
                                                    values, tableRecord.isPrimaryObjectTable() ? "1" : "0");

            SqlQueryGenerator.appendFieldAndValue(fields, "PrimaryObjectKey", 1,
                                                    values, tableRecord.getPrimaryObjectKey());

            DatabaseConnector dbConnector = getDatabaseConnector();
            dbConnector.setQuery("INSERT INTO ISTables (" + fields.toString() + ")" +
                                 " VALUES (" + values.toString() + ")");

            debugOut("Insert table:\n" + dbConnector.getQuery(), 3);
            dbConnector.runQuery();
            dbConnector.close();
        }
        catch(Exception e) {
            // Any exception, including a failed cast of a record of the wrong type, is logged with
            // its stack trace and not rethrown, so the caller cannot tell that the insert failed.
            debugOut("Exception in doInsert(): " + InsightUtilities.getStackTrace(e));
        }
    }


    public void doDelete(DatabaseRecord aRecord) {

        debugOut("in doDelete()");

        try {

            CcTableRecord tableRecord = (CcTableRecord)aRecord;

            DatabaseConnector dbConnector = getDatabaseConnector();
            // Removes every row with this TableID; the record's other fields play no part.
            dbConnector.setQuery("DELETE FROM ISTables WHERE TableID = " + tableRecord.getTableID());

            debugOut("Delete table query: \n" + dbConnector.getQuery(), 3);
            dbConnector.runQuery();
            dbConnector.close();
        }
        catch(Exception e) {
            debugOut("Exception in doDelete(): " + InsightUtilities.getStackTrace(e));
        }
    }


    public Vector getRecords() {

        debugOut("in getRecords()");

        Vector tableRecords = new Vector();
        CcTableRecord tableRecord;

        try {

            SqlQueryGenerator queryGen = getQueryGenerator();
            queryGen.addTable("ISTables", null, "*");
            // All columns are read, sorted by TableID, so the returned vector is in ascending ID
            // order.
            queryGen.addOrderBy("ISTables", "TableID");

            DatabaseConnector dbConnector = getDatabaseConnector();
            dbConnector.setQuery(queryGen.getQuery());

            debugOut("Table records query: \n" + dbConnector.getQuery(), 3);
            dbConnector.runQuery();

            int type = 0;
            String value = "";

            // Cycle through the results, instantiate a table record with them and add it to
            // the return vector.
            while(dbConnector.more()) {

                type = 0;
                boolean isPrimaryObjectTable;
                // The primary-object flag and key each have their own try block, so a row where
                // they cannot be read still loads as false with a null key, which the record
                // constructor turns into empty text.
                try {
                    isPrimaryObjectTable = dbConnector.getBooleanField("IsPrimaryObjectTable");
                }
                catch(Exception e) {
                    isPrimaryObjectTable = false;
                }
                type = 0;
                String primaryObjectKey = null;
                try {
                    primaryObjectKey = dbConnector.getFieldByName("PrimaryObjectKey");
                }
                catch(Exception e) {
                    primaryObjectKey = null;
                }
                // TableID, TableName, Hierarchy and ParentChild have no such fallback: an
                // exception there ends the loop, and the records built so far are still returned.
                tableRecord = new CcTableRecord((CollectionServer)serverConnector.getAdministeredServer(),
                                    dbConnector.getIntegerField("TableID"), dbConnector.getFieldByName("TableName"),
                                    dbConnector.getBooleanField("Hierarchy"), dbConnector.getIntegerField("ParentChild"),
                                    isPrimaryObjectTable, primaryObjectKey);

                tableRecords.addElement(tableRecord);
                // Moves to the following row before more is tested again.
                dbConnector.next();
            }

            dbConnector.close();
        }
        catch(Exception e) {
            debugOut("Exception in getRecords(): " + InsightUtilities.getStackTrace(e));
        }

        // Never null: with no rows or on failure the vector is simply empty or partly filled.
        return tableRecords;
    }


    /**
     * Uses only aRecord's ID and returns a new record built from the database, or null when no row
     * matches or an error occurs.
     */
    public DatabaseRecord getRecord(DatabaseRecord aRecord) {

        debugOut("in getRecord()");

        CcTableRecord tableRecord = null;

        try {

            CcTableRecord paramTableRecord = (CcTableRecord)aRecord;

            SqlQueryGenerator queryGen = getQueryGenerator();
            queryGen.addTable("ISTables", null, "*");
            // Matches on TableID alone; only the first returned row is turned into a record.
            queryGen.appendToWhere("TableID = " + paramTableRecord.getTableID());

            DatabaseConnector dbConnector = getDatabaseConnector();
            dbConnector.setQuery(queryGen.getQuery());

            debugOut("Find table record query: \n" + dbConnector.getQuery(), 3);
            dbConnector.runQuery();

            int type = 0;
            String value = "";

            // Instantiate a table record from the first result, if any, and return it.
            if(dbConnector.more()) {

                type = 0;
                boolean isPrimaryObjectTable;
                try {
                    isPrimaryObjectTable = dbConnector.getBooleanField("IsPrimaryObjectTable");
                }
                catch(Exception e) {
                    isPrimaryObjectTable = false;
                }
                type = 0;
                String primaryObjectKey = null;
                try {
                    primaryObjectKey = dbConnector.getFieldByName("PrimaryObjectKey");
                }
                catch(Exception e) {
                    primaryObjectKey = null;
                }
                tableRecord = new CcTableRecord((CollectionServer)serverConnector.getAdministeredServer(),
                                    dbConnector.getIntegerField("TableID"), dbConnector.getFieldByName("TableName"),
                                    dbConnector.getBooleanField("Hierarchy"), dbConnector.getIntegerField("ParentChild"),
                                    isPrimaryObjectTable, primaryObjectKey);
            }

            dbConnector.close();
        }
        catch(Exception e) {
            debugOut("Exception in getRecord(): " + InsightUtilities.getStackTrace(e));
        }

        return tableRecord;
    }


    /**
     * Returns the query text only: every existing TableID in ascending order under the alias
     * AdministeredServerConnector.CANDIDATE_INDEX_NAME, so the result reads SELECT TableID AS,
     * then the alias, then FROM ISTables ORDER BY TableID.
     */
    public String getNextValidIDQuery() {

        StringBuffer query = new StringBuffer();
        query.append("SELECT TableID AS ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME).append(" FROM ");
        query.append("ISTables").append(" ORDER BY TableID");

        return query.toString();
    }
}
