package com.talrabex.insight.admin.collserver.lps;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerTableNames;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * Handles basic database operations for performing insertions, deletions, and
 * getting records from the database.
 */

public class CcLpsDataRecordHandler extends DatabaseRecordHandler implements CollectionServerTableNames
{

	/**
	 * Creates a new CcLpsDataRecordHandler
	 *
	 * @param sourceServerConnector AdministeredServerConnector
	 */
	public CcLpsDataRecordHandler(AdministeredServerConnector sourceServerConnector)
	{
		super(sourceServerConnector);
		COMPONENT_CODE = "CcLpsDataRecordHandler";
	}

	/**
	 * Builds and runs a query to insert the given record.
	 *
	 * @param      record  Record being inserted.
	 */
	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");
		try
		{
			CcLpsData lpsAutoRecord = (CcLpsData)record;

			DatabaseConnector connector = getDatabaseConnector();

			// The ID is an int and goes in as it is; the name passes through prepForInsertQuery
			// before it is placed in the SQL text.
			String insertLpsQuery = "INSERT INTO IRLPS (LPSid, LPS) VALUES (" +
									lpsAutoRecord.lpsID + ", " +
									prepForInsertQuery(lpsAutoRecord.lpsName) + ")";

			connector.setQuery(insertLpsQuery);

			debugOut("insertLpsQuery query: \n" + connector.getQuery(), 3);

			connector.runQuery();

			connector.close();
		}
		catch(Exception e)
		{
			// Failures are only logged and the connector is not closed on this path; callers get
			// no sign the insert failed.
			debugOut("Exception in doInsert(): " + e);
		}
	}

	/**
	 * Builds and runs a query to delete the given record from the database.
	 *
	 * @param      record  Record being deleted.
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
		try
		{
			CcLpsData lpsAutoRecord = (CcLpsData)record;

			DatabaseConnector connector = getDatabaseConnector();

			// Deletes by the original ID so a record whose ID was edited still removes the row
			// that exists in the table.
			String deleteLpsQuery = "DELETE FROM IRLPS WHERE LPSid = " +
									  lpsAutoRecord.originalLpsID;

			connector.setQuery(deleteLpsQuery);

			debugOut("deleteLpsQuery query: \n" + connector.getQuery(), 3);

			connector.runQuery();

			connector.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}

   /**
    * Returns a Vector containing all of the LPS that belong to the CollectionServer.
    * @return  A Vector containing all the LPS from the administered CollectionServer.
    */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
      	Vector records = new Vector();

   		try
   		{
			DatabaseConnector connector = getDatabaseConnector();

			SqlQueryGenerator queryGenerator = getQueryGenerator();
			// Ordered by LPSid, so the list and the table show records by ascending ID; an error
			// returns whatever was read so far.
			queryGenerator.addTable("IRLPS", null, "*");
			queryGenerator.addOrderBy("IRLPS", "LPSid");

			connector.setQuery(queryGenerator.getQuery());

			debugOut("LPS query: \n" + connector.getQuery(), 3);

			connector.runQuery();

			// The outer check is redundant with the loop condition; an empty result gives an empty
			// Vector, never null.
			if(connector.more())
			{
				while(connector.more())
				{
					records.addElement(new CcLpsData(
						(CollectionServer)serverConnector.getAdministeredServer(),
						connector.getIntegerFieldByName("LPSid"),
						connector.getFieldByName("LPS")));

					connector.next();
				}
			}

			connector.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		return records;
	}

	/**
	 * Returns a record in the database with the original ID of <code>record</code> or <code>null</code>
	 * if none exists.
	 *
	 * @param  record   A LpsData to search for.
	 * @return          The LpsData with the same ID as <code>record</code>.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");

		// Looks up by original ID to find the row as stored before this edit.
		return getTheRecord(((CcLpsData)record).originalLpsID);
	}

	/**
	 * Returns a record in the database with the updated ID of <code>record</code> or <code>null</code>
	 * if none exists.
	 *
	 * @param  record   A LpsData to search for.
	 * @return          The LpsData with the same ID as <code>record</code>.
	 */
	public DatabaseRecord getUpdatedRecord(DatabaseRecord record)
	{
		debugOut("in getUpdatedRecord()");

		// Looks up by the edited ID, which is the key the row has after an update that changed it.
		return getTheRecord(((CcLpsData)record).lpsID);
	}

	/**
	 * Returns a record in the database with the given LPS ID or <code>null</code>
	 * if none exists.
	 *
	 * @param  searchLpsID   The LPS ID to search for.
	 * @return               The LpsData with the given ID.
	 */
	public DatabaseRecord getTheRecord(int searchLpsID)
	{
		debugOut("in getTheRecord()");

      	CcLpsData theLpsRecord = null;

   		try
   		{
			DatabaseConnector connector = getDatabaseConnector();

			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("IRLPS", null, "*");
			queryGenerator.appendToWhere("LPSid = " + searchLpsID);

			connector.setQuery(queryGenerator.getQuery());

			debugOut("LPS query: \n" + connector.getQuery(), 3);

			connector.runQuery();

			// Only the first matching row is used; null is returned when no row matches or the
			// query fails.
			if(connector.more())
			{
				theLpsRecord = new CcLpsData(
					(CollectionServer)serverConnector.getAdministeredServer(),
					connector.getIntegerFieldByName("LPSid"),
					connector.getFieldByName("LPS"));

				connector.next();
            }

			connector.close();
         }
         catch(Exception e)
         {
 			debugOut("Exception in getTheRecord(): " + e);
         }

		return theLpsRecord;
	}

	/**
	 * Returns a query for the next valid Lps ID.
	 *
	 * @return The next valid ID query.
	 */
	public String getNextValidIDQuery()
	{
		// Column is renamed to the connector's candidate-index name and sorted, so the caller can
		// scan the IDs in order to pick a free one.
		return ("SELECT LPSid AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME
				+ " FROM " + "IRLPS" + " ORDER BY LPSid");
	}

	/**
	 * Returns the largest id from the LPS table.
	 *
	 * @return The largest Lps Id in the table.
	 */
	public long getMaxID()
	{
		// Stays 0 when the table is empty, the MAX value is unreadable, or the query fails.
		long maxID = 0;

		try
		{
			DatabaseConnector connector = getDatabaseConnector();
			connector.setQuery("SELECT MAX(LPSid) AS MaxID FROM IRLPS");

			debugOut("Get max ID query:\n" + connector.getQuery(), 3);

			connector.runQuery();

			if(connector.more())
			{
				maxID = connector.getLongField("MaxID");
			}

			connector.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMaxID(): " + InsightUtilities.getStackTrace(e));
		}

		return maxID;
	}
}
