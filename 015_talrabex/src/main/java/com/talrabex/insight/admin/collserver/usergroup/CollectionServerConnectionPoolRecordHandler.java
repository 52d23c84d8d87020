/*
 * Reads and writes connection pool rows in the IRCONNECTIONPOOLS table for the administered
 * collection server. Each operation takes a DatabaseConnector from the base handler, sets a single
 * SQL statement, runs it and closes the connector; the reads also use a SqlQueryGenerator to
 * assemble the SELECT. Rows become CollectionServerConnectionPool objects bound to the server the
 * connector administers. Failures are logged through debugOut and not rethrown, so callers see an
 * empty list, a null record or simply no change.
 */
package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CollectionServerConnectionPoolRecordHandler extends DatabaseRecordHandler
{
	// Constructors

		public CollectionServerConnectionPoolRecordHandler (AdministeredServerConnector serverConnector)
		{
			super(serverConnector);

			COMPONENT_CODE = "CollectionServerConnectionPoolRecordHandler";
		}

	// doInsert

		public void doInsert (DatabaseRecord record)
		{
			debugOut("in doInsert()");

			try
			{
				// The cast throws if record is not a connection pool; the catch below then logs it
				// and nothing is inserted.
				CollectionServerConnectionPool pool = (CollectionServerConnectionPool)record;
				DatabaseConnector databaseConnector = getDatabaseConnector();

				// Column order is ID, name, maximum; the two numbers are written as they are and
				// only the name goes through prepForInsertQuery.
				databaseConnector.setQuery("INSERT INTO IRCONNECTIONPOOLS (ConnectionPoolID, PoolName, MaximumConnections) " +
													"VALUES (" + pool.connectionPoolID + ", " + prepForInsertQuery(pool.poolName) + ", " +
													pool.maxConnections + ")");
				debugOut("insertConnectionPoolQuery query: \n" + databaseConnector.getQuery(), 3);

				databaseConnector.runUpdateQuery();

				databaseConnector.close();
			}
			catch(Exception queryError) { debugOut("Exception in doInsert(): " + queryError); }
		}


	// doDelete

		public void doDelete (DatabaseRecord record)
		{
			debugOut("in doDelete()");

			try
			{
				DatabaseConnector databaseConnector = getDatabaseConnector();

				// Only getIndex is used, so any DatabaseRecord whose index equals a pool ID
				// removes that row.
				databaseConnector.setQuery("DELETE FROM IRCONNECTIONPOOLS WHERE ConnectionPoolID = " + record.getIndex());
				debugOut("deleteConnectionPoolQuery query: \n" + databaseConnector.getQuery(), 3);

				databaseConnector.runUpdateQuery();

				databaseConnector.close();
			}
			catch(Exception queryError) { debugOut("Exception in doDelete(): " + queryError); }
		}

	// getRecords

		public Vector getRecords ()
		{
			debugOut("in getRecords()");

			Vector pools = new Vector();

			try
			{
				DatabaseConnector databaseConnector = getDatabaseConnector();
				SqlQueryGenerator queryGenerator = getQueryGenerator();

				// Selects all columns, sorted by ConnectionPoolID, so the returned Vector lists
				// pools in ascending ID order.
				queryGenerator.addTable("IRCONNECTIONPOOLS", null, "*");
				queryGenerator.addOrderBy("IRCONNECTIONPOOLS", "ConnectionPoolID");

				databaseConnector.setQuery(queryGenerator.getQuery());
				debugOut("Connection pools query: \n" + databaseConnector.getQuery(), 3);

				databaseConnector.runQuery();

				if(databaseConnector.more())
				{
					// Each pass builds a pool from the current row and then advances with next; an
					// empty table skips the loop and returns an empty Vector.
					while(databaseConnector.more())
					{
						// Every pool is bound to the administered server cast to CollectionServer,
						// so the connector must be administering a collection server.
						pools.addElement(
							new CollectionServerConnectionPool(
								(CollectionServer)serverConnector.getAdministeredServer(),
								databaseConnector.getIntegerFieldByName("ConnectionPoolID"),
								databaseConnector.getFieldByName("PoolName"),
								databaseConnector.getIntegerFieldByName("MaximumConnections")
							));
						databaseConnector.next();
					}
				}

				databaseConnector.close();
			}
			catch(Exception queryError) { debugOut("Exception in getRecords(): " + queryError); }

			return pools;
		}

	// getRecord

		public DatabaseRecord getRecord (DatabaseRecord record)
		{
			debugOut("in getRecord()");

			// Stays null when no row has the given ID or the query fails, so callers must handle a
			// null result.
			CollectionServerConnectionPool pool = null;
			int index = record.getIndex();

			try
			{
				DatabaseConnector databaseConnector = getDatabaseConnector();
				SqlQueryGenerator queryGenerator = getQueryGenerator();

				queryGenerator.addTable("IRCONNECTIONPOOLS", null, "*");
				// Filters on the passed record's ID; only the first matching row is turned into a
				// pool.
				queryGenerator.appendToWhere("ConnectionPoolID = " + index);

				databaseConnector.setQuery(queryGenerator.getQuery());
				debugOut("Connection pool query: \n" + databaseConnector.getQuery(), 3);

				databaseConnector.runQuery();

				if(databaseConnector.more())
				{
					pool = new CollectionServerConnectionPool(
						(CollectionServer)serverConnector.getAdministeredServer(),
						databaseConnector.getIntegerFieldByName("ConnectionPoolID"),
						databaseConnector.getFieldByName("PoolName"),
						databaseConnector.getIntegerFieldByName("MaximumConnections")
					);

					databaseConnector.next();
				}

				databaseConnector.close();
			}
			catch(Exception queryError) { debugOut("Exception in getRecords(): " + queryError); }

			return pool;
		}

	// getNextValidIDQuery

		public String getNextValidIDQuery ()
		{
			// Lists every existing pool ID in ascending order under the column alias
			// AdministeredServerConnector defines as CANDIDATE_INDEX_NAME.
			return "SELECT ConnectionPoolID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
						" FROM " + "IRCONNECTIONPOOLS" + " ORDER BY ConnectionPoolID";
		}

	// updateMaxIDValue

		public void updateMaxIDValue (long nextIDValue)
		{
			// Intentionally empty.
		}
}
