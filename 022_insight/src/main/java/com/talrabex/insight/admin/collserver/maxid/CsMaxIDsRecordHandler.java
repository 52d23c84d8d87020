/*
 * Reads and writes the single row of the IRMaxIDs table that holds a collection server's seven
 * maximum ID counters. doInsert builds an INSERT from a CsMaxIDs record's current values, doDelete
 * empties the table, and getRecords loads at most the first row into a Vector. getRecord and
 * getUpdatedRecord both go through getTheRecord, which reloads that row and returns it only when
 * every counter matches. Each database method logs and swallows its exceptions instead of
 * throwing.
 */
package com.talrabex.insight.admin.collserver.maxid;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CsMaxIDsRecordHandler extends DatabaseRecordHandler
{

	/**
	 *	Constructor
	 */
	public CsMaxIDsRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "CsMaxIDsRecordHandler";
	}

	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");
		try
		{
			CsMaxIDs maxIDs = (CsMaxIDs)record;
			DatabaseConnector dbc = getDatabaseConnector();
			String query = "";

			// The seven values are concatenated directly from the record's long fields, so the
			// column list and the VALUES list must stay in the same order.
			query = "INSERT INTO IRMaxIDs (MaxGroupID, MaxBatchID, MaxMediaID, MaxUserID, MaxChangeID, MaxSearchQueryID, MaxLpsID)" +
					" VALUES ("+ maxIDs.maxGroupID+ ", "+ maxIDs.maxBatchID+ ", "+ maxIDs.maxMediaID+ ", "+ maxIDs.maxUserID+ ", " +
					maxIDs.maxChangeID+ ", "+ maxIDs.maxSearchQueryID+ ", "+ maxIDs.maxLpsID+ ")";
			dbc.setQuery(query);
			debugOut("insertMaxIDsQuery query: \n" +dbc.getQuery(), 3);
			dbc.runQuery();
			dbc.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in doInsert(): " +e);
		}
	}

	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
		try
		{
			CsMaxIDs maxIDs = (CsMaxIDs)record;
			DatabaseConnector dbc = getDatabaseConnector();
			// Removes every row whatever the record holds; the cast above still rejects a record
			// that is not a CsMaxIDs, which ends up logged by the catch.
			String query = "DELETE FROM IRMaxIDs";
			dbc.setQuery(query);
			debugOut("deleteMaxIDsQuery query: \n" +dbc.getQuery(), 3);
			dbc.runQuery();
			dbc.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in doDelete(): " +e);
		}
	}

	public Vector getRecords()
	{
		debugOut("in getRecords()");
		Vector records = new Vector();
		try
		{
			DatabaseConnector dbc = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("IRMaxIDs", null, "*");
			dbc.setQuery(queryGenerator.getQuery());
			debugOut("Max IDs query: \n" +dbc.getQuery(), 3);
			dbc.runQuery();
			// Only the first row is read and any further rows are ignored; an empty table leaves
			// the Vector empty.
			if(dbc.more())
			{
				records.addElement(new CsMaxIDs((CollectionServer)serverConnector.getAdministeredServer(),
												dbc.getLongField("MaxGroupID"),
												dbc.getLongField("MaxBatchID"),
												dbc.getLongField("MaxMediaID"),
												dbc.getLongField("MaxUserID"),
												dbc.getLongField("MaxChangeID"),
												dbc.getLongField("MaxSearchQueryID"),
												dbc.getLongField("MaxLpsID")));
			}
			dbc.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in getRecords(): " +e);
		}
		// On an exception the Vector returned is empty, not null.
		return records;
	}

	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");
		// Matches against the original values, the state before editing, whereas getUpdatedRecord
		// matches against the current edited values.
		return getTheRecord(((CsMaxIDs)record).originalMaxGroupID,
							 ((CsMaxIDs)record).originalMaxBatchID,
							 ((CsMaxIDs)record).originalMaxMediaID,
							 ((CsMaxIDs)record).originalMaxUserID,
							 ((CsMaxIDs)record).originalMaxChangeID,
							 ((CsMaxIDs)record).originalMaxSearchQueryID,
							 ((CsMaxIDs)record).originalMaxLpsID);
	}

	public DatabaseRecord getUpdatedRecord(DatabaseRecord record)
	{
		debugOut("in getUpdatedRecord()");
		return getTheRecord(((CsMaxIDs)record).maxGroupID,
							 ((CsMaxIDs)record).maxBatchID,
							 ((CsMaxIDs)record).maxMediaID,
							 ((CsMaxIDs)record).maxUserID,
							 ((CsMaxIDs)record).maxChangeID,
							 ((CsMaxIDs)record).maxSearchQueryID,
							 ((CsMaxIDs)record).maxLpsID);
	}

	protected DatabaseRecord getTheRecord(long maxGroupID, long maxBatchID, long maxMediaID,
								 long maxUserID, long maxChangeID, long maxSearchQueryID,
								 long maxLpsID)
	{
		debugOut("in getTheRecord()");
		try
		{
			Vector records = getRecords();
			CsMaxIDs theRecord = null;
			if(records != null && records.size() > 0)
				theRecord = (CsMaxIDs)records.get(0);

			// A single differing counter rejects the stored row: if it holds maxLpsID 7 and the
			// caller passes 8, null is returned even when the other six match.
			if((theRecord == null) ||
				(theRecord.maxGroupID != maxGroupID) ||
				(theRecord.maxBatchID != maxBatchID) ||
				(theRecord.maxMediaID != maxMediaID) ||
				(theRecord.maxUserID != maxUserID) ||
				(theRecord.maxChangeID != maxChangeID) ||
				(theRecord.maxSearchQueryID != maxSearchQueryID) ||
				(theRecord.maxLpsID != maxLpsID))
				return null;
			else
				return theRecord;
		}
		catch(Exception e)
		{
			debugOut("Exception in getTheRecord(): " +e);
		}
		return null;
	}

	/**
	 * this subclass method responds by returning an empty string ""
	 *
	 * @return String an empty string
	 */
	public String getNextValidIDQuery()
	{
		return "";
	}
}
