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
 * Database Interface for querying, inserting, deleting, and updating records in the IRLPS table.
 *
 */
public class CcLpsDataRecordHandler extends DatabaseRecordHandler implements CollectionServerTableNames
{

	//////////////////////////////////////////////////////////////////////////////////
	// Constructors and overriden methods for defaults.

	/**
	 * Constructor.
	 *
	 * @param serverConnector the hookup to the administered server which we use
	 * @see com.talrabex.insight.admin.AdministeredServerConnector
	 */
	public CcLpsDataRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "CcLpsDataRecordHandler";
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Insert a LPS in to IRLPS DB.

	/**
	 * Inserts a LPS into the IRLPS table of the database for our collection server.
	 *
	 * @param databaseRecord DatabaseRecord the LPS to be inserted.
	 */
	public void doInsert(DatabaseRecord databaseRecord)
	{
		debugOut("in doInsert()");

		try
		{
			CcLpsData lps = (CcLpsData) databaseRecord;

			DatabaseConnector db = getDatabaseConnector();

			// The ID is an int and goes in as-is; only the name passes through prepForInsertQuery
			// for quoting.
			String query = "INSERT INTO IRLPS (LPSid, LPS) VALUES (" + lps.lpsID + ", " + prepForInsertQuery(lps.lpsName) + ")";

			db.setQuery(query);
			debugOut("insertLpsQuery query: \n" + db.getQuery(), 3);

			db.runUpdateQuery();

			// Errors are only logged; the connector is not closed when runUpdateQuery throws, and
			// the caller gets no failure signal.
			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doInsert(): " + e);
		}

	} // end doInsert

	//////////////////////////////////////////////////////////////////////////////////
	// Delete a LPS from the IRLPS DB.

	/**
	 * Deletes a LPS from the IRLPS table.  The record is identified by it's original lpsID.
	 *
	 * @param databaseRecord DatabaseRecord the record to be deleted
	 */
	public void doDelete(DatabaseRecord databaseRecord)
	{
		debugOut("in doDelete()");

		try
		{
			CcLpsData lps = (CcLpsData) databaseRecord;

			DatabaseConnector db = getDatabaseConnector();

			// Deletes by the original ID so a record whose ID was edited but not yet saved still
			// removes its stored row.
			String query = "DELETE FROM IRLPS WHERE LPSid = " + lps.originalLpsID;

			db.setQuery(query);
			debugOut("deleteLpsQuery query: \n" + db.getQuery(), 3);

			db.runUpdateQuery();
			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}

	} // end doDelete method

	//////////////////////////////////////////////////////////////////////////////////
	// Getting LPS's to and from the IRLPS DB.

	/**
	 * A getter that does the actual SQL, and then wraps the result set back into data objects
	 * and into a vector.
	 *
	 * @return Vector the records configured
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector records = new Vector();

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			SqlQueryGenerator generator = getQueryGenerator();

			generator.addTable("IRLPS", null, "*");
			generator.addOrderBy("IRLPS", "LPSid");
			db.setQuery(generator.getQuery());
			debugOut("LPS query: \n" + db.getQuery(), 3);

			db.runQuery();

			// The outer check is redundant with the loop condition; an empty table returns an
			// empty vector, never null.
			if (db.more())
			{
				while (db.more())
				{
					// Each record starts with lpsID equal to originalLpsID, as the three-argument
					// constructor sets both.
					records.addElement(
						new CcLpsData(
							(CollectionServer) serverConnector.getAdministeredServer(),
							db.getIntegerFieldByName("LPSid"),
							db.getFieldByName("LPS")
						)
					);

					db.next();

				} // end while

			} // end if

			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		// On any exception the records read so far are still returned, so a partial list is
		// possible.
		return records;

	} // end getRecords method

	/**
	 * Returns the LPS record for the original ID of the passed one.
	 *
	 * @param recordToRetrieve DatabaseRecord - the record to match which lets us extract the
	 * original ID
	 * @return DatabaseRecord the original LPS record for the selected record
	 */
	public DatabaseRecord getRecord(DatabaseRecord recordToRetrieve)
	{
		debugOut("in getRecord()");

		CcLpsData lps = (CcLpsData) recordToRetrieve;

		// Uses the original ID so an edited record can be matched against its row as stored before
		// the edit.
		return getTheRecord(lps.originalLpsID);
	}

	/**
	 * Returns the LPS record for the modified ID of the passed one.
	 *
	 * @param recordToRetrieve DatabaseRecord - the record to match which lets us extract the new ID
	 * @return DatabaseRecord the modified LPS record for the selected record
	 */
	public DatabaseRecord getUpdatedRecord(DatabaseRecord recordToRetrieve)
	{
		debugOut("in getUpdatedRecord()");

		CcLpsData lps = (CcLpsData) recordToRetrieve;

		// Uses the edited ID, for checking the row after an update has moved it.
		return getTheRecord(lps.lpsID);
	}

	/**
	 * A getter for a LPS record.
	 *
	 * @param lpsID int the ID of the record we want to retrieve
	 * @return the record's data
	 */
	public DatabaseRecord getTheRecord(int lpsID)
	{
		debugOut("in getTheRecord()");

		CcLpsData record = null;

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			SqlQueryGenerator generator = getQueryGenerator();

			generator.addTable("IRLPS", null, "*");
			generator.appendToWhere("LPSid = " + lpsID);
			db.setQuery(generator.getQuery());
			debugOut("LPS query: \n" + db.getQuery(), 3);

			db.runQuery();

			// Only the first row is used; no match returns null.
			if (db.more())
			{
				record =
					new CcLpsData((CollectionServer) serverConnector.getAdministeredServer(), db.getIntegerFieldByName("LPSid"), db.getFieldByName("LPS"));

				db.next();

			} // end if

			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getTheRecord(): " + e);
		}

		return record;

	} // end getTheRecord method

	//////////////////////////////////////////////////////////////////////////////////
	// Methods to Help Create Record Indexs.

	/**
	 * Returns the SQL that can be run to find out what ID number should be used for the next
	 * record.  It has our table in it, CANDIDATE_INDEX_NAME as the index name, and the SQL to
	 * retrieve the column ordered by that row in it.
	 *
	 * @return the SQL to retrieve the next available valid ID
	 */
	public String getNextValidIDQuery()
	{
		// The caller reads the ordered IDs under CANDIDATE_INDEX_NAME to pick the next free one.
		return "SELECT LPSid AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM IRLPS ORDER BY LPSid";
	}

	/**
	 * A getter that returns the largest LPS id currently in the IRLPS table.
	 *
	 * @return long the maximum LPS id, or 0 if none was found.
	 */
	public long getMaxID()
	{
		long maxID = 0;

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			db.setQuery("SELECT MAX(LPSid) AS MaxID FROM IRLPS");
			debugOut("Get max ID query:\n" + db.getQuery(), 3);

			db.runQuery();

			// An empty table gives MAX of null; how getLongField treats that is up to the
			// connector, and 0 is returned if no row comes back.
			if (db.more())
			{
				maxID = db.getLongField("MaxID");
			}

			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getMaxID(): " + InsightUtilities.getStackTrace(e));
		}

		return maxID;
	}

	//////////////////////////////////////////////////////////////////////////////////
	//  Table Maintenance

	/**
	 * Updates the max LPS ID in database.
	 *
	 * @param newLpsID The new ID we want to reflect this new change.
	 */
	public void updateMaxIDValue(long newLpsID)
	{
		DatabaseConnector db = null;
		int maxDatabaseID = 0;

		try
		{
			db = getDatabaseConnector();

			SqlQueryGenerator generator = getQueryGenerator();
			generator.addTable("IRMAXIDS", null, new String [] {"MaxLpsID"});
			db.setQuery(generator.getQuery());
			db.runQuery();

			if (db.more())
			{
				// A missing or empty IRMAXIDS row leaves maxDatabaseID at 0.
				maxDatabaseID = db.getIntegerField("MaxLpsID",0);
			}

			db.close();

			// The stored maximum only grows, and is never written while it reads 0, so a table
			// with no row or a zero value is left untouched.
			if ((newLpsID > maxDatabaseID) && (maxDatabaseID != 0))
			{
				db = getDatabaseConnector();
				// No WHERE clause, so every IRMAXIDS row gets the new LPS maximum.
				db.setQuery("UPDATE IRMAXIDS SET MaxLpsID = " + newLpsID);
				db.runUpdateQuery();

				db.close();

			} // end if the new max lps ID is greater than the one in the database
		}
		catch (Exception e)
		{
			debugOut("Exception in updateMaxIDValue():\n" + InsightUtilities.getStackTrace(e));
		}
		finally
		{
			if (db != null)
			{
				// Closing again here also covers the path where an exception skipped the earlier
				// close; the connector must tolerate a second close.
				db.close();
			}

		} // end finally

	} // end updateMaxIDValue method

} // end CcLpsDataRecordHandler class
