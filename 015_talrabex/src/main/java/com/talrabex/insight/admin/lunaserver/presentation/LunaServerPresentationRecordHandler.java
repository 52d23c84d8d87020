package com.talrabex.insight.admin.lunaserver.presentation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs SQL against the PRESENTATIONS table for presentation records. Every method logs its
 * exceptions and carries on instead of passing them up.
 */
public class LunaServerPresentationRecordHandler extends DatabaseRecordHandler
{
	/**
	 * LunaServerPresentationRecordHandler Constructor.
	 */
	public LunaServerPresentationRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "LunaServerPresentationRecordHandler";
	}

	/**
	 * Persistently stores the record in the data source.
	 * @param recordToInsert a DatabaseRecord containing the data to insert.
	 */
	public void doInsert(DatabaseRecord recordToInsert)
	{
		debugOut("in doInsert()");

		DatabaseConnector dbc = null;
		try
		{
			LunaServerPresentation presentation = (LunaServerPresentation)recordToInsert;

			dbc = getDatabaseConnector();
			StringBuffer insertFields = new StringBuffer();
			StringBuffer insertValues = new StringBuffer();
			SqlQueryGenerator queryGenerator = getQueryGeneratorUtil();

			// field types: 2 = integer, 1 = string
			queryGenerator.appendFieldAndValue(insertFields, "ID", SqlQueryGenerator.VALUE_TYPE_NUMBER, insertValues, presentation.id);
			queryGenerator.appendFieldAndValue(insertFields, "UserID", SqlQueryGenerator.VALUE_TYPE_NUMBER, insertValues, presentation.userId);
			queryGenerator.appendFieldAndValue(insertFields, "FolderID", SqlQueryGenerator.VALUE_TYPE_NUMBER, insertValues, presentation.folderId);
			queryGenerator.appendFieldAndValue(insertFields, "DisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, insertValues, presentation.displayName);
			queryGenerator.appendFieldAndValue(insertFields, "Password", SqlQueryGenerator.VALUE_TYPE_STRING, insertValues, presentation.password);
			queryGenerator.appendFieldAndValue(insertFields, "Description", SqlQueryGenerator.VALUE_TYPE_STRING, insertValues, presentation.description);
			queryGenerator.appendFieldAndValue(insertFields, "Publiclyviewable", SqlQueryGenerator.VALUE_TYPE_NUMBER, insertValues, presentation.isPubliclyViewable);
			queryGenerator.appendFieldAndValue(insertFields, "Width", SqlQueryGenerator.VALUE_TYPE_NUMBER, insertValues, presentation.width);
			queryGenerator.appendFieldAndValue(insertFields, "Height", SqlQueryGenerator.VALUE_TYPE_NUMBER, insertValues, presentation.height);

			dbc.setQuery("INSERT INTO PRESENTATIONS ("
					+ insertFields + ") VALUES (" + insertValues + ")");

			debugOut("insertPresentationQuery query: \n" + dbc.getQuery(), 3);
			dbc.runUpdateQuery();
			// close runs again in finally, so the connector must accept a second close.
			dbc.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doInsert(): " + e);
		}
		finally
		{
			if (dbc != null)
			{
				dbc.close();
			}
		}
	}

	/**
	 * Persistently updates the record in the data source.
	 * @param recordToUpdate a DatabaseRecord containing the data to update.
	 */
	public void doUpdate(DatabaseRecord recordToUpdate)
	{
		debugOut("in doUpdate()");

		DatabaseConnector dbc = null;
		try
		{
			LunaServerPresentation userGroup = (LunaServerPresentation)recordToUpdate;
			dbc = getDatabaseConnector();
			// Only UserID is written, matching the one field the edit panel can change.
			dbc.setQuery("UPDATE PRESENTATIONS"
					+ " SET UserID = " + userGroup.userId
					+ " WHERE ID = " + userGroup.id);

			debugOut("updatePresentationQuery query: \n" + dbc.getQuery(), 3);
			dbc.runUpdateQuery();
			dbc.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doUpdate(): " + e);
		}
		finally
		{
			if (dbc != null)
			{
				dbc.close();
			}
		}
	}

	/**
	 * Persistently deletes the data source record.
	 * @param recordToDelete a DatabaseRecord containing information on what
	 * to delete.
	 */
	public void doDelete(DatabaseRecord recordToDelete)
	{
		debugOut("in doDelete()");

		DatabaseConnector dbc = null;
		try
		{
			dbc = getDatabaseConnector();
			// Deletes by getIndex, which for a presentation is its id.
			dbc.setQuery("DELETE FROM PRESENTATIONS"
					+ " WHERE ID = " + recordToDelete.getIndex());

			debugOut("deletePresentationQuery query: \n" + dbc.getQuery(), 3);
			dbc.runUpdateQuery();
			dbc.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
		finally
		{
			if (dbc != null)
			{
				dbc.close();
			}
		}
	}

	/**
	 * Retreives a list of all the records from the data source.
	 * @return a Vector of LunaServerPresentation objects.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector recordsToReturn = new Vector();
		DatabaseConnector dbc = null;
		try
		{
			Hashtable groups = new Hashtable();
			dbc = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			queryGenerator.addTable("PRESENTATIONS", null, "*");
			queryGenerator.addOrderBy("PRESENTATIONS", "DISPLAYNAME");

			dbc.setQuery(queryGenerator.getQuery());

			debugOut("Presentations query: \n" + dbc.getQuery(), 3);

			dbc.runQuery();

			// Rows are first keyed by id in a hashtable, so a repeated id keeps only the last row.
			while (dbc.more())
			{
				LunaServerPresentation newGroup = new LunaServerPresentation(
								(LunaServer)serverConnector.getAdministeredServer(),
								dbc.getIntegerFieldByName("ID"),
								dbc.getIntegerFieldByName("USERID"),
								dbc.getFieldByName("DisplayName"),
								dbc.getFieldByName("Password"),
								dbc.getFieldByName("Description"),
								dbc.getIntegerFieldByName("FolderID"),
								(dbc.getIntegerFieldByName("PubliclyViewable") == 1 ? true:false),
								dbc.getIntegerFieldByName("Width"),
								dbc.getIntegerFieldByName("Height")
								);


				groups.put(new Integer(newGroup.id), newGroup);

				dbc.next();
			}

			dbc.close();

			//fill in the return vector using the hashtable
			Enumeration groupEnum = groups.elements();
			while (groupEnum.hasMoreElements())
			{
				recordsToReturn.addElement(groupEnum.nextElement());
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}
		finally
		{
			if (dbc != null)
			{
				dbc.close();
			}
		}
		return recordsToReturn;
	}

	/**
	 * Retreives the specified record from the data source.
	 * @return a LunaServerPresentation object, null if the record is not found
	 */
	public DatabaseRecord getRecord(DatabaseRecord passedInRecord)
	{
		debugOut("in getRecord()");

		LunaServerPresentation presentationRecord = null;
		int id = passedInRecord.getIndex();

		DatabaseConnector dbc = null;
		try
		{
			dbc = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			queryGenerator.addTable("PRESENTATIONS",null, "*");
			queryGenerator.appendToWhere("ID = " + id);

			dbc.setQuery(queryGenerator.getQuery());

			debugOut("Presentation query: \n" + dbc.getQuery(), 3);

			dbc.runQuery();

			// Only the first matching row is used; a missing id leaves the result null.
			if (dbc.more())
			{
				presentationRecord = new LunaServerPresentation(
						(LunaServer)serverConnector.getAdministeredServer(),
						dbc.getIntegerFieldByName("ID"),
						dbc.getIntegerFieldByName("USERID"),
						dbc.getFieldByName("DisplayName"),
						dbc.getFieldByName("Password"),
						dbc.getFieldByName("Description"),
						dbc.getIntegerFieldByName("FolderID"),
						(dbc.getIntegerFieldByName("PubliclyViewable") == 1 ? true:false),
						dbc.getIntegerFieldByName("Width"),
						dbc.getIntegerFieldByName("Height")
						);

				dbc.next();
			}
			dbc.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecord(): " + e);
		}
		finally
		{
			if (dbc != null)
			{
				dbc.close();
			}
		}
		return presentationRecord;
	}

	/**
	 * Gets the query to get the next valid id that can be used for a new
	 * object.
	 */
	public String getNextValidIDQuery()
	{
		// Candidate ids are taken from PRESENTATIONS.
		return "SELECT ID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME
				+ " FROM PRESENTATIONS"
				+ " ORDER BY ID";
	}

	/**
	 * Opportunity to update the max id value.  For example if storing the id
	 * in a separate table, this is the chance to update that table.
	 */
	public void updateMaxIDValue(long value)
	{
		;//nothing to do
	}

	/**
	 * Commits the passed in DatabaseRecord.
	 * @throws RecordCommitFailedException if the unable to update the record.
	 */
	public void updateRecord(DatabaseRecord recordToCommit)
			throws RecordCommitFailedException
	{
		debugOut("in commitRecord().");

		debugOut("Getting backup record.");
		// The current row is fetched first to decide between update and insert, and to restore it
		// if the commit check fails.
		DatabaseRecord backupRecord = getRecord(recordToCommit);

		if (backupRecord != null)
		{
			debugOut("Updating new record.");
			doUpdate(recordToCommit);
		}
		else
		{
			//commit new item.
			debugOut("Deleting current record.");
			// Reached only when no row exists, so the delete is a precaution before the insert.
			doDelete(recordToCommit);

			debugOut("Inserting new record.");
			doInsert(recordToCommit);
		}

		//check new item against what's in database.
		debugOut("Retrieving updated record.");
		DatabaseRecord updatedRecord = getUpdatedRecord(recordToCommit);
		// The write is checked by reading the row back and comparing every column; a mismatch or a
		// missing row throws RecordCommitFailedException.
		if (updatedRecord == null || !updatedRecord.equalsRecord(recordToCommit))
		{
			if (updatedRecord == null)
			{
				debugOut("Updated record: " + updatedRecord);
			}
			else
			{
				debugOut("updatedRecord.equalsRecord(record): " + updatedRecord.equalsRecord(recordToCommit));
			}

			//update failed, restore old info back into the database.
			if (backupRecord != null)
			{
				debugOut("Commit failed, restoring backup record.");
				// The backup is inserted without deleting the row already under that id.
				doInsert(backupRecord);
			}
			else
			{
				debugOut("Record could not be created.");
			}
			throw new RecordCommitFailedException(recordToCommit, backupRecord);
		}

	}
}
