/*
 * Stores media batches in the CCMediaBatches table, reads them back, and links a batch's
 * successful media to a group. Each query is built as SQL text and run through a DatabaseConnector
 * from the base handler. Element rows are written through the server connector, and deleted
 * through a CcMediaBatchElementRecordHandler that shares the same connector. Rows read back become
 * CcMediaBatch objects bound to the connector's administered CollectionServer. Exceptions raised
 * while a query runs are logged, not thrown, so callers get an empty, partial or null result
 * instead of an error.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerTableNames;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.List;
import java.util.Vector;

public class CcMediaBatchRecordHandler extends DatabaseRecordHandler implements CollectionServerTableNames
{
	/**
	 * Handles the element rows for a batch; doDelete calls on it after the batch row is gone.
	 */
	protected CcMediaBatchElementRecordHandler batchElementRh = null;

	public CcMediaBatchRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		// Set after super so this code is the one in effect for this handler.
		COMPONENT_CODE = "CcMediaBatchRH";
		batchElementRh = new CcMediaBatchElementRecordHandler(serverConnector);
		return;
	}

	/**
	 * Writes the batch row first, then replaces the batch's element rows. Any failure is logged
	 * and the method returns normally.
	 */
	public void doInsert(DatabaseRecord dbRecord)
	{
		debugOut("in doInsert()");

		try
		{
			CcMediaBatch batch = (CcMediaBatch)dbRecord;
			StringBuffer columns = new StringBuffer();
			StringBuffer values = new StringBuffer();
			SqlQueryGenerator.appendFieldAndValue(columns, "BatchID", 2, values, batch.getBatchID());
			SqlQueryGenerator.appendFieldAndValue(columns, "BatchName", 1, values, batch.getBatchName());
			SqlQueryGenerator.appendFieldAndValue(columns, "BatchStatus", 2, values, batch.getBatchStatus());
			SqlQueryGenerator.appendFieldAndValue(columns, "ResolutionProfileID", 2, values, batch.getBatchProfileID());
			SqlQueryGenerator.appendFieldAndValue(columns, "DestDir", 1, values, batch.getDestDir());
			SqlQueryGenerator.appendFieldAndValue(columns, "LPSDir", 1, values, batch.getLpsDir());
			SqlQueryGenerator.appendFieldAndValue(columns, "LogFilepath", 1, values, batch.getLogFilepath());
			SqlQueryGenerator.appendFieldAndValue(columns, "MappingFilepath", 1, values, batch.getMappingFilepath());
			SqlQueryGenerator.appendFieldAndValue(columns, "MappingFieldID", 2, values, batch.getMappingFieldID());
			// Every batch column is gathered into parallel column and value lists, so one INSERT
			// statement covers the whole row.
			SqlQueryGenerator.appendFieldAndValue(columns, "StartingMediaID", 2, values, batch.getStartingMediaID());

			DatabaseConnector db = getDatabaseConnector();

			StringBuffer query = new StringBuffer();
			query.append("INSERT INTO ").append("CCMediaBatches");
			query.append(" (").append(columns.toString()).append(")");
			query.append(" VALUES ").append("(").append(values.toString()).append(")");
			db.setQuery(query.toString());
			debugOut("Insert media batch query:\n" + db.getQuery(), 3);
			db.runQuery();
			db.close();

			// clear out any pre-existing records first so we don't get
			// any errors when committing new records.
			((CollectionServerConnector)serverConnector).clearBatchElementRecords(batch.getBatchID());

			// write out any records for this batch
			List batchElementVec = batch.batchElements;
			// A batch with no element list simply writes no element rows.
			if (batchElementVec == null) { batchElementVec = new Vector(); }
			CcMediaBatchElement currentElement = null;
			for (int i = 0; i < batchElementVec.size(); i++)
			{
				currentElement = (CcMediaBatchElement)batchElementVec.get(i);
				// Null entries in the element list are skipped, not written.
				if (currentElement == null) { continue; }

				// Each element gets a fresh ID from the connector just before it is committed.
				// Re-inserting a batch therefore never reuses IDs held by its old elements.
				try
				{
					// assign the next valid element id.
					currentElement.setBatchElementID(((CollectionServerConnector)serverConnector).getNextValidMediaBatchElementID());
					((CollectionServerConnector)serverConnector).commitRecord(currentElement);
				}
				catch (Exception se)
				{
					// if there's a problem committing a batch element,
					// clear the batch's element list.
					debugOut("Exception while writing batch element to the database: " + se);
					// Replacing batch.batchElements does not stop this loop. It keeps walking the
					// list captured in batchElementVec, so the later elements are still tried.
					batch.batchElements = new Vector(0);
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in doInsert():\n" + InsightUtilities.getStackTrace(e));
		}

		return;
	}

	/**
	 * Only the batch's ID is used. If deleting the batch row throws, the element rows are left in
	 * place, because the exception skips the delegated delete.
	 */
	public void doDelete(DatabaseRecord dbRecord)
	{
		debugOut("in doDelete()");

		try
		{
			CcMediaBatch bat = (CcMediaBatch)dbRecord;
			DatabaseConnector db = getDatabaseConnector();
			StringBuffer query = new StringBuffer();
			query.append("DELETE FROM ").append("CCMediaBatches");
			// The ID is appended as a bare number, with no quoting.
			query.append(" WHERE ").append("BatchID").append(" = ").append(bat.getBatchID());
			db.setQuery(query.toString());
			debugOut("Delete batch query: \n" + db.getQuery(), 3);
			db.runQuery();
			db.close();

			// let the batch element record handler step in and delete
			// all the elements as well.
			batchElementRh.deleteBatchElements(bat);
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete():\n" + InsightUtilities.getStackTrace(e));
		}

		return;
	}

	/**
	 * Returns every batch ordered by BatchID. If an exception happens partway, the batches built
	 * so far are still returned.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector tempVec = new Vector();
		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("CCMediaBatches", null, "*");
			query.addOrderBy("CCMediaBatches", "BatchID");

			DatabaseConnector db = getDatabaseConnector();
			db.setQuery(query.getQuery());
			debugOut("Batches query: \n" + db.getQuery(), 3);

			db.runQuery();
			while (db.more())
			{
				tempVec.addElement
				(
					new CcMediaBatch((CollectionServer)serverConnector.getAdministeredServer(),
									 db.getIntegerField("BatchID"),
									 db.getField("BatchName"),
									 db.getIntegerField("BatchStatus"),
									 db.getIntegerField("ResolutionProfileID"),
									 db.getField("DestDir"),
									 db.getField("LPSDir"),
									 db.getField("LogFilepath"),
									 db.getField("MappingFilepath"),
									 db.getIntegerField("MappingFieldID"),
									 db.getLongField("StartingMediaID"))
				);
				// The cursor must be advanced by hand; without this call db.more() would stay true
				// on the same row.
				db.next();
			}
			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords():\n" + InsightUtilities.getStackTrace(e));
		}

		return tempVec;
	}

	/**
	 * Uses the argument only for its BatchID and returns a freshly built batch from the first
	 * matching row. Returns null when no row matches or the query fails.
	 */
	public DatabaseRecord getRecord(DatabaseRecord dbRecord)
	{
		debugOut("in getRecord()");

		CcMediaBatch batch = null;
		try
		{
			CcMediaBatch bat = (CcMediaBatch)dbRecord;
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("CCMediaBatches", null, "*");
			query.appendToWhere("BatchID" + " = " + bat.getBatchID());

			DatabaseConnector db = getDatabaseConnector();
			db.setQuery(query.getQuery());
			debugOut("Find batch query: \n" + db.getQuery(), 3);

			db.runQuery();
			if (db.more())
			{
				batch = new CcMediaBatch((CollectionServer)serverConnector.getAdministeredServer(),
										 db.getIntegerField("BatchID"),
										 db.getField("BatchName"),
										 db.getIntegerField("BatchStatus"),
										 db.getIntegerField("ResolutionProfileID"),
										 db.getField("DestDir"),
										 db.getField("LPSDir"),
										 db.getField("LogFilepath"),
										 db.getField("MappingFilepath"),
										 db.getIntegerField("MappingFieldID"),
										 db.getLongField("StartingMediaID"));
			}
			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecord():\n" + InsightUtilities.getStackTrace(e));
		}

		return batch;
	}

	/**
	 * Lists existing batch IDs in ascending order under the connector's candidate-index column
	 * name, for whatever picks the next free ID.
	 */
	public String getNextValidIDQuery()
	{
		StringBuffer query = new StringBuffer();
		query.append("SELECT ").append("BatchID").append(" AS ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME);
		query.append(" FROM ").append("CCMediaBatches");
		query.append(" ORDER BY ").append("BatchID");
		return query.toString();
	}

	/**
	 * Works like getRecords, filtered to batches whose ResolutionProfileID equals the profile's
	 * ID. A null profile fails inside the try, so the result is an empty vector.
	 */
	public Vector getRecordsReferencingProfile(CcBatchProfile profile)
	{
		debugOut("in getRecordsReferencingProfile()");

		Vector tempVec = new Vector();
		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("CCMediaBatches", null, "*");
			query.appendToWhere("ResolutionProfileID" + "=" + profile.profileID);
			query.addOrderBy("CCMediaBatches", "BatchID");

			DatabaseConnector db = getDatabaseConnector();
			db.setQuery(query.getQuery());
			debugOut("Batches query: \n" + db.getQuery(), 3);

			db.runQuery();
			while (db.more())
			{
				tempVec.addElement
				(
					new CcMediaBatch((CollectionServer)serverConnector.getAdministeredServer(),
									 db.getIntegerField("BatchID"),
									 db.getField("BatchName"),
									 db.getIntegerField("BatchStatus"),
									 db.getIntegerField("ResolutionProfileID"),
									 db.getField("DestDir"),
									 db.getField("LPSDir"),
									 db.getField("LogFilepath"),
									 db.getField("MappingFilepath"),
									 db.getIntegerField("MappingFieldID"),
									 db.getLongField("StartingMediaID"))
				);
				db.next();
			}
			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecordsReferencingProfile():\n" + InsightUtilities.getStackTrace(e));
		}

		return tempVec;
	}

	/**
	 * For each successful element of the batch, inserts one IRGroupImageMap row. That row pairs
	 * the group's ID with the element's DestMediaID and sets both series columns to 0.
	 */
	public void publishMediaBatch(CcMediaBatch batch, CsMediaGroup group)
	{
		debugOut("in publishMediaBatch()");

		// one connection reads the media IDs, the other inserts the group mappings
		DatabaseConnector dbMedia = getDatabaseConnector();
		// A second connector is needed because dbMedia's result set is still being read while each
		// insert runs.
		DatabaseConnector dbGroups = getDatabaseConnector();

		try
		{
			// we want to get all of the dest media IDs.
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("CCMediaBatchElements", null, "DestMediaID");
			query.appendToWhere("BatchID" + " = " + batch.getBatchID());
			// get records that are successful: status = 1
			query.appendToWhere("ElementStatus = 1");

			dbMedia.setQuery(query.getQuery());
			debugOut("Get media IDs to publish:\n" + dbMedia.getQuery(), 3);
			dbMedia.runQuery();
			while (dbMedia.more())
			{
				StringBuffer columns = new StringBuffer();
				StringBuffer values = new StringBuffer();
				SqlQueryGenerator.appendFieldAndValue(columns, "GroupID", 2, values, group.getGroupID());
				SqlQueryGenerator.appendFieldAndValue(columns, "ImageID", 2, values, dbMedia.getIntegerField("DestMediaID"));
				SqlQueryGenerator.appendFieldAndValue(columns, "MviSeries", 2, values, 0);
				SqlQueryGenerator.appendFieldAndValue(columns, "MpdSeries", 2, values, 0);

				dbGroups.setQuery("INSERT INTO " + "IRGroupImageMap" + " (" + columns.toString() + ")" + " VALUES " + "(" + values.toString() + ")");
				debugOut("Publish media ID query:\n" + dbGroups.getQuery());
				dbGroups.runQuery();
				// Closing after each insert leaves dbGroups ready for the next setQuery. dbMedia
				// stays open, so its cursor is kept.
				dbGroups.close();
				dbMedia.next();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in publishMediaBatch():\n" + InsightUtilities.getStackTrace(e));
		}

		// Both connectors are closed after the try, whether or not an exception was caught.
		dbMedia.close();
		dbGroups.close();
		return;
	}

	/**
	 * Logs at level 2 by default; SQL text is logged at level 3.
	 */
	public void debugOut(String s)
	{
		 debugOut(s, 2);
	}

	public void debugOut(String s, int debugLevel)
	{
		// Each message is prefixed with this handler's component code, so its log lines can be
		// told apart.
		Debug.debugOut("CcMediaBatchRH: " + s, debugLevel);
		return;
	}
}
