/*
 * Stores and loads connection pool records in the IRConnectionPools table through the database
 * connector taken from the server connector. An insert writes a record's ID, name and maximum
 * connections, and a delete matches on the record's index. Reads build a SELECT with the query
 * generator and turn each result row into a CollectionServerConnectionPool tied to the connector's
 * administered server. Each operation sets one query, runs it and then closes the connector;
 * exceptions are only logged, so callers get an empty vector or null instead of an error.
 */
package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

//Class CollectionServerConnectionPoolRecordHandler

public class CollectionServerConnectionPoolRecordHandler extends DatabaseRecordHandler {

	public CollectionServerConnectionPoolRecordHandler(
		AdministeredServerConnector serverConnector
	) {
		super(serverConnector);
		COMPONENT_CODE = "CollectionServerConnectionPoolRecordHandler";
	}

	public void doInsert(DatabaseRecord databaseRecord) {
		debugOut("in doInsert()");
		try{
			CollectionServerConnectionPool dataObj = (CollectionServerConnectionPool)databaseRecord;
			DatabaseConnector dbConnector = getDatabaseConnector();
			// Only the pool name goes through prepForInsertQuery; the two integers are
			// concatenated as they are, so ID 3 with 50 connections gives VALUES (3, <prepared
			// name>, 50).
			dbConnector.setQuery("INSERT INTO " + "IRConnectionPools" + " (" + "ConnectionPoolID" + ", "
								+ "PoolName" + ", " + "MaximumConnections" + ") VALUES (" + dataObj.connectionPoolID + ", "
								+ prepForInsertQuery(dataObj.poolName) + ", " + dataObj.maxConnections + ")");
			debugOut("insertConnectionPoolQuery query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runQuery();
			dbConnector.close();
		} catch(Exception e){
			debugOut("Exception in doInsert(): " + e);
		}
	}

	public void doDelete(DatabaseRecord databaseRecord) {
		debugOut("in doDelete()");
		try{
			// Delete the connection pool from the connection pools list
			DatabaseConnector dbConnector = getDatabaseConnector();
			// For a CollectionServerConnectionPool, getIndex() returns connectionPoolID, so the ID
			// alone decides which row is removed.
			dbConnector.setQuery("DELETE FROM " + "IRConnectionPools" + " WHERE " + "ConnectionPoolID" + " = " + databaseRecord.getIndex());
			debugOut("deleteConnectionPoolQuery query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runQuery();
			dbConnector.close();
		}catch(Exception e) {
			debugOut("Exception in doDelete(): " + e);
		}
	}

	public Vector getRecords() {
		debugOut("in getRecords()");
		// Construct the return vector
		Vector connectionPools = new Vector();

		try {
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();

			/* Specify the connection pools query */
			queryGen.addTable("IRConnectionPools", null, "*");
			queryGen.addOrderBy("IRConnectionPools", "ConnectionPoolID");

			dbConnector.setQuery(queryGen.getQuery());
			debugOut("Connection pools query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runQuery();
			// With zero rows nothing is built and an empty vector is returned.
			if (dbConnector.more()) {

				// Retrieve and store the connection pools information one by one
				while (dbConnector.more()) {
					// Every pool is bound to the connector's administered server, which must be a
					// CollectionServer or the cast throws and ends the read.
					CollectionServerConnectionPool connectionPool = new CollectionServerConnectionPool(
							(CollectionServer)serverConnector.getAdministeredServer(),
							dbConnector.getIntegerFieldByName("ConnectionPoolID"),
							dbConnector.getFieldByName("PoolName"),
							dbConnector.getIntegerFieldByName("MaximumConnections"));
					connectionPools.addElement(connectionPool);
					// Advances the cursor; without it more() would stay true on the same row.
					dbConnector.next();
				}
			}
			dbConnector.close();
		} catch (Exception e) {
			debugOut("Exception in getRecords(): " + e);
		}
		return connectionPools;
	}

	public DatabaseRecord getRecord(DatabaseRecord record) {
		debugOut("in getRecord()");
		// Construct the return value
		CollectionServerConnectionPool connectionPool = null;

		// Only the index of the passed record is used; its other fields play no part in the
		// lookup.
		int connectionPoolID = record.getIndex();

		try {
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();

			// Specify the currently selected connection pool query
			queryGen.addTable("IRConnectionPools", null, "*");
			queryGen.appendToWhere("ConnectionPoolID = " + connectionPoolID);

			dbConnector.setQuery(queryGen.getQuery());
			debugOut("Connection pool query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runQuery();
			// At most the first matching row is read; with no match, or on an exception, null is
			// returned.
			if (dbConnector.more()) {

				connectionPool = new CollectionServerConnectionPool(
							(CollectionServer)serverConnector.getAdministeredServer(),
							dbConnector.getIntegerFieldByName("ConnectionPoolID"),
							dbConnector.getFieldByName("PoolName"),
							dbConnector.getIntegerFieldByName("MaximumConnections"));
				dbConnector.next();
			}
			dbConnector.close();
		} catch (Exception e) {
			debugOut("Exception in getRecords(): " + e);
		}
		return connectionPool;
	}

	/**
	 * Constructs and returns the query for retrieving the next valid index
	 */
	public String getNextValidIDQuery() {
		// Lists every existing ID in ascending order under the column name CANDIDATE_INDEX_NAME,
		// which AdministeredServerConnector defines.
		return  "SELECT " + "ConnectionPoolID" + " AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME
				+ " FROM " + "IRConnectionPools" + " ORDER BY " + "ConnectionPoolID" ;
	}
}
