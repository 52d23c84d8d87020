package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.List;
import java.util.Vector;

/**
 * Handles IS joins CRUD operations
 *
 */
public class CcJoinRecordHandler extends DatabaseRecordHandler {

	/**
	 * Constructor, takes an administered server connector
	 * @param serverConnector
	 */
	public CcJoinRecordHandler(AdministeredServerConnector serverConnector){
		super(serverConnector);
		// Prefix that the inherited debug output puts on this handler's messages.
		COMPONENT_CODE = "CcJoinRecordHandler";
	}

	/**
	 * Inserts a given join record into the db.
	 * @param databaseRecord
	 */
	public void doInsert(DatabaseRecord databaseRecord) {

		debugOut("in doInsert()");

		try {
			CcJoinRecord joinRecord = (CcJoinRecord) databaseRecord;
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();

			//construct and define fields and values for insert statement (type 2 = numeric, 1 = string)
			SqlQueryGenerator.appendFieldAndValue(fields, "JoinID", 2, values, joinRecord.getJoinID() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "StartTableID", 2, values, joinRecord.getStartTableID() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "StartFieldName", 1, values, joinRecord.getStartFieldName());
			SqlQueryGenerator.appendFieldAndValue(fields, "EndTableID", 2, values, joinRecord.getEndTableID() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "EndFieldName", 1, values, joinRecord.getEndFieldName());
			// NextJoin is stored as 0 when there is no following join, because of how CcJoinRecord
			// resets nextJoinID.
			SqlQueryGenerator.appendFieldAndValue(fields, "NextJoin", 2, values, joinRecord.getNextJoinID() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "JoinType", 2, values, joinRecord.getJoinType() + "");

			//run insert query with fields and values
			DatabaseConnector connector = getDatabaseConnector();
			String query =
				"INSERT INTO ISJoins (" + fields.toString() + ")" +
				" VALUES (" + values.toString() + ")";
			connector.setQuery(query);

			debugOut("Insert join:\n"+connector.getQuery(), 3);
			connector.runQuery();
			connector.close();
		}
		catch (Exception e){
			// Failures are only logged; callers get no signal, so a partial save can go unnoticed.
			debugOut("Exception in doInsert(): "+InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Deletes a given join from the db
	 * @param databaseRecord
	 */
	public void doDelete(DatabaseRecord databaseRecord){

		debugOut("in doDelete()");

		try {
			CcJoinRecord joinRecord = (CcJoinRecord) databaseRecord;

			DatabaseConnector connector = getDatabaseConnector();
			String deleteJoinQuery = "DELETE FROM ISJoins WHERE JoinID = "+joinRecord.getJoinID();
			connector.setQuery(deleteJoinQuery);

			debugOut("Delete join query: \n"+connector.getQuery(), 3);
			connector.runQuery();
			connector.close();
		}
		catch (Exception e){
			debugOut("Exception in doDelete(): "+InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Returns a vector of all Join records found in the db
	 * @return
	 */
	public Vector getRecords() {
		// -1 means that no JoinType filter is applied.
		return getRecords(-1);
	}


	/**
	 * Returns a vector of Join records found in the db
	 * @param joinType - I use -1 to indicate no type qualification in the query.
	 * @return
	 */
	public Vector getRecords(int joinType) {

		debugOut("in getRecords()");
		Vector joinRecords = new Vector();

		try {
			//set fields and table aliases
			SqlQueryGenerator qgen = getQueryGenerator();
			qgen.addTable("ISJoins", null, "*");

			//limit the join type
			if (joinType != -1)
				qgen.appendToWhere("ISJoins.JoinType = "+joinType);

			//add order by
			qgen.addOrderBy("ISJoins", "JoinID");

			//run query
			DatabaseConnector connector = getDatabaseConnector();
			connector.setQuery(qgen.getQuery());

			debugOut("Fetch join records query: \n"+connector.getQuery(), 3);
			connector.runQuery();

			//collect the records
			while (connector.more()){

				// Rows come back holding only IDs; the caller must still resolve table and
				// next-join objects.
				CcJoinRecord joinRecord = new CcJoinRecord(connector.getIntegerField("JoinID"),
														   connector.getIntegerField("StartTableID"),
														   connector.getField("StartFieldName"),
														   connector.getIntegerField("EndTableID"),
														   connector.getField("EndFieldName"),
														   connector.getIntegerField("NextJoin"),
														   connector.getIntegerField("JoinType"));
				joinRecords.addElement(joinRecord);
				connector.next();
			}
			connector.close();
		}
		catch (Exception e){
			debugOut("Exception in getRecords(): "+InsightUtilities.getStackTrace(e));
		}

		return joinRecords;
	}


	/**
	 * Returns the first record found to match the given record
	 * @param databaseRecord
	 * @return
	 */
	public DatabaseRecord getRecord(DatabaseRecord databaseRecord) {

		debugOut("in getRecord()");
		CcJoinRecord joinRecord = null;

		try {
			CcJoinRecord searchRecord = (CcJoinRecord) databaseRecord;

			//set fields and table aliases
			SqlQueryGenerator qgen = getQueryGenerator();
			qgen.addTable("ISJoins", null, "*");

			//set where
			qgen.appendToWhere("JoinID = "+searchRecord.getJoinID());

			//run query
			DatabaseConnector connector = getDatabaseConnector();
			connector.setQuery(qgen.getQuery());

			debugOut("Find join record query: \n"+connector.getQuery(), 3);
			connector.runQuery();

			// Only the first row is read; null is returned when there is no match or the query
			// fails.
			if (connector.more()) {

				joinRecord = new CcJoinRecord(connector.getIntegerField("JoinID"),
											  connector.getIntegerField("StartTableID"),
											  connector.getField("StartFieldName"),
											  connector.getIntegerField("EndTableID"),
											  connector.getField("EndFieldName"),
											  connector.getIntegerField("NextJoin"),
											  connector.getIntegerField("JoinType"));
			}

			connector.close();
		}
		catch (Exception e){
			debugOut("Exception in getRecord(): "+InsightUtilities.getStackTrace(e));
		}

		return joinRecord;
	}


	/**
	 * Returns a query string that will return JoinIDs from the ISJoins table.
	 */
	public String getNextValidIDQuery(){

		return "SELECT JoinID AS "+AdministeredServerConnector.CANDIDATE_INDEX_NAME+
			   " FROM "+"ISJoins"+
			   " ORDER BY JoinID";
	}


	/**
	 * Returns a grouped and sorted join list
	 * @param joinType
	 * @return
	 */
	public CcJoinManager getJoinManager(int joinType) {
		// The maximum stored join ID lets the manager number new joins past every existing one,
		// whatever their type.
		CcJoinManager joinManager = new CcJoinManager(getRecords(joinType), ((CollectionServerConnector)serverConnector).getTableRecords(), joinType, getMaxJoinID());
		return joinManager;
	}


	/**
	 * Saves the joins stored in the CcJoinManager, replacing the stored joins of the manager's join type
	 * @param joinManager
	 */
	public void saveJoins(CcJoinManager joinManager) {
		debugOut("in saveJoins().");

		try {
			if (joinManager != null ) {
				//delete the joins of the current type
				DatabaseConnector connector = getDatabaseConnector();
				// Every stored join of this type is deleted before the manager's list is inserted
				// again, so the list becomes the full set for that type; anything that fails after
				// the delete leaves those joins gone.
				connector.setQuery("DELETE FROM ISJoins WHERE JoinType="+joinManager.getJoinsType());

				debugOut("Delete joins:\n"+connector.getQuery(), 3);
				connector.runQuery();
				connector.close();

				//add each join from the manager.
				List joins = joinManager.getJoins();
				for (int join = 0; join < joins.size(); join++)
					doInsert((CcJoinRecord)joins.get(join));
			}
		}
		catch (Exception e){
			debugOut("Exception in saveJoins(): "+InsightUtilities.getStackTrace(e));
		}
	}

    protected int getMaxJoinID() {
        int joinID = 0;

        try {
            DatabaseConnector connector = getDatabaseConnector();
            String query = "SELECT MAX(JoinID) AS MaxID FROM ISJoins";

            connector.setQuery(query);

            debugOut("Get max Join ID query:\n"+connector.getQuery(), 3);

            connector.runQuery();

            if (connector.more()) {
                // MAX returns a single row; on an empty table or on error the result stays 0.
                joinID = (int) connector.getLongField("MaxID");
            }

            connector.close();
        }
        catch (Exception ex) {
			debugOut("Exception in getMaxJoinID(): "+InsightUtilities.getStackTrace(ex));
        }

        return joinID;
    }
}
