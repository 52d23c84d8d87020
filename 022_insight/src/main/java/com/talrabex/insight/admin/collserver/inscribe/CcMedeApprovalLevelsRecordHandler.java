package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * CollectionServerNode record handler for a CollectionServer's InScribe Approval Levels
 */
public class CcMedeApprovalLevelsRecordHandler
	extends DatabaseRecordHandler
{
	/**
	 * Creates an instance of CcMedeApprovalLevelsRecordHandler that deals with the specified component.
	 *
	 * @param snsc the AdministeredServerConnector to deal with
	 */
	public CcMedeApprovalLevelsRecordHandler(AdministeredServerConnector snsc)
	{
		super(snsc);
		COMPONENT_CODE = "CcMedeApprovalLevelsRecordHandler";
	}

	/**
	 * Performs the insert of the approval levels.
	 *
	 * @param newRecord the CcMedeApprovalLevels to insert
	 */
	public void doInsert(DatabaseRecord newRecord)
	{
		debugOut("in doInsert()");

		try
		{
			CcMedeApprovalLevels approvalLevels = (CcMedeApprovalLevels)newRecord;

			// get a database connection
			DatabaseConnector dc = getDatabaseConnector();

			/**** generate the insert query ****/
			String insertQuery = "";

			// Equal levels share one row with both commit flags set, since one approval level then
			// commits to both.
			if (approvalLevels.invertedDataApprovalLevel == approvalLevels.sourceDataApprovalLevel &&
				approvalLevels.invertedDataApprovalLevel > -1)
			{
				insertQuery = "INSERT INTO IRApprovalLevels (ApprovalLevel, CommitToInvertedData, CommitToSourceData) " +
					"VALUES (" + approvalLevels.invertedDataApprovalLevel + ", 1, 1)";

				dc.setQuery(insertQuery);

				debugOut("insertApprovalLevelsQuery query: \n" + dc.getQuery(), 3);

				dc.runQuery();
			}
			else
			{
				// Otherwise each set level gets its own row; an unset level, -1, gets none, so
				// both unset inserts nothing.
				if (approvalLevels.invertedDataApprovalLevel > -1) {
					insertQuery = "INSERT INTO IRApprovalLevels (ApprovalLevel, CommitToInvertedData, CommitToSourceData) VALUES (" +
						approvalLevels.invertedDataApprovalLevel + ", 1, 0)";

					dc.setQuery(insertQuery);

					debugOut("insertApprovalLevelsQuery query: \n" + dc.getQuery(), 3);

					dc.runQuery();
				}

				if (approvalLevels.sourceDataApprovalLevel > -1) {
					insertQuery = "INSERT INTO IRApprovalLevels (ApprovalLevel, CommitToInvertedData, CommitToSourceData) VALUES (" +
						approvalLevels.sourceDataApprovalLevel + ", 0, 1)";

					dc.setQuery(insertQuery);

					debugOut("insertApprovalLevelsQuery query: \n" + dc.getQuery(), 3);

					dc.runQuery();
				}
			}

			/******* close up ******/
			dc.close();
		}
		catch (Exception e) {
			// Failures are only logged; the caller gets no sign that the insert failed, and the
			// connection is not closed on this path.
			debugOut("Exception in doInsert(): " + e);
		}
	}

	/**
	 * Performs the delete of all approval levels.
	 *
	 * @param workingRecord the approval levels to delete
	 */
	public void doDelete(DatabaseRecord workingRecord)
	{
		debugOut("in doDelete()");

		try
		{
			// get a database connection
			DatabaseConnector dc = getDatabaseConnector();

			// Every row is removed regardless of the record passed in, so an update is expected to
			// run as delete then insert.
			dc.setQuery("DELETE FROM IRApprovalLevels");

			debugOut("deleteApprovalLevelsQuery query: \n" + dc.getQuery(), 3);

			dc.runQuery();

			/********* close up *******/
			dc.close();
		}
		catch (Exception e) {
			debugOut("Exception in doDelete(): " + e);
		}
	}

	/**
	 * Tries to retreive the approval levels for this collectionServer
	 *
	 * @return a Vector holding one CcMedeApprovalLevels, or empty if none
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		Vector records = new Vector();

		try
		{
			// get a database connection
			DatabaseConnector dc = getDatabaseConnector();

			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("IRApprovalLevels", null, "*");

			// fire off the query
			dc.setQuery(sqlGen.getQuery());

			debugOut("Approval levels query: \n" + dc.getQuery(), 3);

			dc.runQuery();

			// All rows fold into one object; a row with a flag set overwrites any earlier level
			// for that flag, so the last row wins.
			if(dc.more()) {
				// Levels start at -1 here, so a flag with no row stays unset; originals also stay
				// -1 since this constructor does not set them.
				CcMedeApprovalLevels approvalLevels = new CcMedeApprovalLevels((CollectionServer)serverConnector.getAdministeredServer());

				while(dc.more())
				{
					int approvalLevel = dc.getIntegerFieldByName("ApprovalLevel");
					int commitToInverted = dc.getIntegerFieldByName("CommitToInvertedData");
					int commitToSource = dc.getIntegerFieldByName("CommitToSourceData");

					if(commitToInverted == 1) {
						approvalLevels.invertedDataApprovalLevel = approvalLevel;
					}
					if(commitToSource == 1) {
						approvalLevels.sourceDataApprovalLevel = approvalLevel;
					}
					dc.next();
				}

				records.addElement(approvalLevels);
			}

			// close up
			dc.close();
		}
		catch (Exception e) {
			debugOut("Exception in getRecords(): " + e);
		}

		// An error returns the records gathered so far, usually an empty vector, the same as an
		// empty table.
		return records;
	}

	/**
	 * Gets the stored record matching the original levels of the origrecord passed in
	 *
	 * @param origrecord internal record contianing ids for the query
	 * @return a CcMedeApprovalLevels, or null
	 */
	public DatabaseRecord getRecord(DatabaseRecord origrecord)
	{
		debugOut("in getRecord()");
		return getTheRecord(((CcMedeApprovalLevels)origrecord).originalInvertedDataApprovalLevel,
			((CcMedeApprovalLevels)origrecord).originalSourceDataApprovalLevel);
	}

	/**
	 * Gets the updated record using the current levels of the record passed in
	 *
	 * @param updrecord internal record contianing ids for the query
	 * @return a CcMedeApprovalLevels, or null
	 */
	public DatabaseRecord getUpdatedRecord(DatabaseRecord updrecord)
	{
		debugOut("in getUpdatedRecord()");

		return getTheRecord(((CcMedeApprovalLevels)updrecord).invertedDataApprovalLevel,
			((CcMedeApprovalLevels)updrecord).sourceDataApprovalLevel);
	}

	/**
	 * Gets the stored approval levels if they match the levels passed in
	 *
	 * @param invertedDataApprovalLevel the inverted data approval level to match
	 * @param sourceDataApprovalLevel the source data approval level to match
	 * @return a CcMedeApprovalLevels, or null if none matches
	 */
	protected DatabaseRecord getTheRecord(int invertedDataApprovalLevel, int sourceDataApprovalLevel)
	{
		debugOut("in getTheRecord()");

		try
		{
			// check to see that the record was updated correctly
			Vector allAlias = (Vector)getRecords();

			// should be only one to try and match up
			CcMedeApprovalLevels approvalLevels = null;
			if(allAlias != null && allAlias.size() > 0) {
				approvalLevels = (CcMedeApprovalLevels)allAlias.get(0);
			}

			// A match needs both levels equal; for example stored 3 and 5 against a request for 3
			// and 4 gives null.
			if(approvalLevels != null && approvalLevels.invertedDataApprovalLevel == invertedDataApprovalLevel
				&& approvalLevels.sourceDataApprovalLevel == sourceDataApprovalLevel)
			{
				return approvalLevels;
			}

			// nothing stored or no match
			return null;
		}
		catch (Exception e) {
			debugOut("Exception in getTheRecord(): " + e);
			return null;
		}
	}

	public String getNextValidIDQuery()
	{
		// An empty query, as these levels have no generated identifiers.
		return "";
	}

}
