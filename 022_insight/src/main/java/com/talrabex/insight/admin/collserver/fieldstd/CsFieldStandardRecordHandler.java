/*
 * Loads and saves collection server field standards. Each standard is split across an
 * SLStandardsLookup row and an SLStandardsStartup row that share a StandardID, while
 * SLStandardFields and SLFieldStandardRelation hold its fields and the field-to-field mappings.
 * Most methods take the inherited connector, set a SQL string, run it, walk rows with more() and
 * next(), then close. Exceptions are caught and logged with debugOut, so callers receive empty,
 * null, false or 0 results instead. getFieldStandardsManager builds a CsFieldStandardsManager from
 * stored fields and then relations, and saveStandardFieldMappings writes that manager's pending
 * changes back.
 */
package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerTableNames;
import com.talrabex.insight.admin.manytomanymap.MapRecord;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.List;
import java.util.Vector;

/**
 * Provides for the handling of Collection Server Standard records and how they
 * load and save from/to a Collection Server.
 */

public class CsFieldStandardRecordHandler extends DatabaseRecordHandler implements CollectionServerTableNames
{
	public CsFieldStandardRecordHandler(AdministeredServerConnector serverConnection)
	{
		super(serverConnection);
		// Assigned after the superclass constructor has run, so any value the superclass gives it
		// is replaced.
		COMPONENT_CODE = "CollectionServerFieldStandardRecordHandler";
	}

	/**
	 * Saves a database record to the database.
	 *
	 * @param record The record to be inserted.
	 */
	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");
		try
		{
			// A record that is not a CsFieldStandard throws ClassCastException here; the outer
			// catch logs it and nothing is inserted.
			CsFieldStandard currentStandard = (CsFieldStandard) record;

			DatabaseConnector dbConnector = getDatabaseConnector();

			// Numeric columns are concatenated raw and text columns go through prepForInsertQuery;
			// the enabled flag is stored as 1 or 0, so true becomes 1.
			dbConnector.setQuery(
				"INSERT INTO SLStandardsLookup"	+
				" (StandardID, "	+ "StandardName, "		+
				"Standard_Type, "	+ "Version, "
					+ "Version_Info, "
					+ "Standards_Order, "
					+ "StandardDescriptionURL, "
					+ "Enabled) VALUES ("
					+ currentStandard.standardID + ", "
					+ prepForInsertQuery(currentStandard.standardName) + ", "
					+ currentStandard.type + ", "
					+ prepForInsertQuery(currentStandard.version) + ", "
					+ prepForInsertQuery(currentStandard.versionInfo) + ", "
					+ currentStandard.orderPosition + ", "
					+ prepForInsertQuery(currentStandard.descriptionUrl) + ", "
					+ (currentStandard.enabled? 1:0) + ")");

			debugOut("insertStandardsLookupQuery query: \n"
				+ dbConnector.getQuery(), 3);
      
			// The lookup insert's result is not inspected; only an exception stops the method
			// before the startup insert.
			dbConnector.runQuery();
			// The connector is closed and then reused for the next statement, so each statement
			// runs on its own and the two inserts are not atomic. If the second insert fails, the
			// lookup row is deleted again so it does not stay behind without a startup row.
			dbConnector.close();

			try
			{
			dbConnector.setQuery(
				"INSERT INTO SLStandardsStartup"	+
				" (StandardID, "	+ "StandardName, "		+
				"CreateThumbCache, "
					+ "Thumbnail1FieldID, "
					+ "Thumbnail2FieldID, "
					+ "Thumbnail3FieldID, "
					+ "Thumbnail4FieldID, "
					+ "Sort1FieldID, "
					+ "Sort2FieldID, "
					+ "Sort3FieldID, "
					+ "Sort4FieldID) VALUES ("
					+ currentStandard.standardID + ", "
					+ prepForInsertQuery(currentStandard.standardName) + ", "
					+ (currentStandard.createThumbCache? 1:0) + ", "
					+ currentStandard.thumbnail1FieldID + ", "
					+ currentStandard.thumbnail2FieldID + ", "
					+ currentStandard.thumbnail3FieldID + ", "
					+ currentStandard.thumbnail4FieldID + ", "
					+ currentStandard.sort1FieldID + ", "
					+ currentStandard.sort2FieldID + ", "
					+ currentStandard.sort3FieldID + ", "
					+ currentStandard.sort4FieldID + ")");


			debugOut("insertStandardsStartupQuery query: \n"
				+ dbConnector.getQuery(), 3);

			// A negative count from runUpdateQuery is treated as failure and turned into an
			// exception, so the catch below removes the lookup row.
			if (dbConnector.runUpdateQuery() < 0)
				throw new Exception("The startup row was not inserted.");
			dbConnector.close();
			}
			catch (Exception startupEx)
			{
				// Closed first so the connector can carry the compensating delete. That delete
				// runs outside the inner try, so if it throws, its exception reaches the outer
				// catch instead of startupEx.
				dbConnector.close();
				dbConnector.setQuery("DELETE FROM SLStandardsLookup"
					+ " WHERE StandardID = " + currentStandard.standardID);
				dbConnector.runQuery();
				dbConnector.close();
				// Rethrown so the outer handler logs the startup failure after the lookup row is
				// removed.
				throw startupEx;
			}

		}
		catch (Exception ex)
		{
			// Failures are swallowed here, so callers are not told that the insert failed.
			debugOut("Exception in doInsert(): " + ex);
		}
	}


	/**
	 * Deletes the specified standard from the Collection Server database.
	 *
	 * @param	record	The record to be deleted.
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
		try
		{
			// Deletes key on getIndex(), whereas doInsert writes currentStandard.standardID.
			CsFieldStandard standard = (CsFieldStandard) record;
			DatabaseConnector dbConnector = getDatabaseConnector();

			// Each delete is a separate statement; an exception at any step skips all later
			// deletes and leaves earlier ones done.
			dbConnector.setQuery(
				"DELETE FROM SLStandardsLookup"
					+ " WHERE StandardID = " + standard.getIndex());

			debugOut("Delete from SLStandardsLookup command:\n"
					+ dbConnector.getQuery(), 3);

			dbConnector.runQuery();
			dbConnector.close();

				dbConnector.setQuery("DELETE FROM SLStandardsStartup"
				+ " WHERE StandardID = " + standard.getIndex());

			debugOut("Delete from SLStandardsStartup command:\n"
				+ dbConnector.getQuery(), 3);

			dbConnector.runQuery();
			dbConnector.close();

			// When isSaveOnly() is true, only the lookup and startup rows go; the standard's
			// fields and mappings stay in place.
			if (!standard.isSaveOnly())
			{
				dbConnector.setQuery(
					"DELETE FROM SLStandardFields"
						+ " WHERE StandardID"
						+ " = " + standard.getIndex());

				debugOut("Delete from SLStandardFields command:\n"
						+ dbConnector.getQuery(), 3);

				dbConnector.runQuery();
				dbConnector.close();

				// Removes mappings where this standard is either side: it is matched by ID as the
				// owning standard and by quote-escaped name as the mapped-to standard.
				dbConnector.setQuery(
					"DELETE FROM SLFieldStandardRelation"
						+ " WHERE StandardID = "
						+ standard.getIndex() + " OR "
						+ "MappingStandardName = "
						+ "'" + escapeQuotes(standard.getName()) + "'");

				debugOut("Delete from SLFieldStandardRelation command:\n"
						+ dbConnector.getQuery(), 3);

				dbConnector.runQuery();
				dbConnector.close();
			}

		}
		catch (Exception ex)
		{
			debugOut("Exception in doDelete():\n"
					+ InsightUtilities.getStackTrace(ex));
		}

	}

	/**
	 * Gets the all the standards in the SLStandardsLookup table of the Collection Server.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector standards = new Vector();
		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator sqlGen = getQueryGenerator();

			// Selects every lookup column plus the startup table's nine thumbnail and sort
			// columns, joined on StandardID.
			sqlGen.addTable("SLStandardsLookup", null, "*");
			sqlGen.addTable("SLStandardsStartup", null, new String [] {
				"CreateThumbCache", "Thumbnail1FieldID",
				"Thumbnail2FieldID", "Thumbnail3FieldID",
				"Thumbnail4FieldID", "Sort1FieldID",
				"Sort2FieldID", "Sort3FieldID", "Sort4FieldID"});
			sqlGen.addJoin("SLStandardsLookup", "SLStandardsStartup", "StandardID", 0);
			// Sorting by Standards_Order makes the returned vector follow display order.
			sqlGen.addOrderBy("SLStandardsLookup", "Standards_Order");

			dbConnector.setQuery(sqlGen.getQuery());

			debugOut("Standards query: \n"
				+ dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			if (dbConnector.more())
			{
				while (dbConnector.more())
				{
					//this try/catch/boolean is for the case where mapping standard fields isn't implemented
					//so no IsMappingStandard exists.
					boolean isMapping;
					try
					{
						// Any exception from this read, not only a missing column, gives false.
						isMapping = dbConnector.getBooleanField("IsMappingStandard");
					}
					catch (Exception e)
					{
						isMapping = false;
					}

					// Flag columns are compared with 1, so a stored 0 or any other value, such as
					// 2, reads as false.
					standards.addElement(new CsFieldStandard(
							(CollectionServer) serverConnector.getAdministeredServer(),
							dbConnector.getIntegerFieldByName("StandardID"),
							dbConnector.getFieldByName("StandardName"),
							dbConnector.getIntegerFieldByName("Standard_Type"),
							isMapping,
							dbConnector.getFieldByName("Version"),
							dbConnector.getFieldByName("Version_Info"),
							dbConnector.getIntegerFieldByName("Standards_Order"),
							dbConnector.getFieldByName("StandardDescriptionURL"),
							dbConnector.getIntegerFieldByName("Enabled") == 1,
							dbConnector.getIntegerFieldByName("CreateThumbCache") == 1,
							dbConnector.getIntegerFieldByName("Thumbnail1FieldID"),
							dbConnector.getIntegerFieldByName("Thumbnail2FieldID"),
							dbConnector.getIntegerFieldByName("Thumbnail3FieldID"),
							dbConnector.getIntegerFieldByName("Thumbnail4FieldID"),
							dbConnector.getIntegerFieldByName("Sort1FieldID"),
							dbConnector.getIntegerFieldByName("Sort2FieldID"),
							dbConnector.getIntegerFieldByName("Sort3FieldID"),
							dbConnector.getIntegerFieldByName("Sort4FieldID")));
					dbConnector.next();
				}
			}

			dbConnector.close();
		}
		catch (Exception ex) /* broad exception */
		{
			debugOut("Exception in getRecords(): " + ex);
		}

		// On an exception, the rows collected before the failure are returned, so the vector can
		// be partial or empty.
		return standards;
	}

	/**
	 * Gets the a single standard in the SLStandardsLookup table of the Collection Server.
	 *
	 * @param record The record just for the ID.
	 * @return The record we were trying to get.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");

		CsFieldStandard standard = null;
		// Only the index is taken from the argument; its other values are ignored.
		int standardID = record.getIndex();

		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator sqlGen = getQueryGenerator();

			sqlGen.addTable("SLStandardsLookup", null, "*");
			sqlGen.addTable("SLStandardsStartup", null, new String [] {
				"CreateThumbCache", "Thumbnail1FieldID",
				"Thumbnail2FieldID", "Thumbnail3FieldID",
				"Thumbnail4FieldID", "Sort1FieldID",
				"Sort2FieldID", "Sort3FieldID", "Sort4FieldID"});
			sqlGen.addJoin("SLStandardsLookup", "SLStandardsStartup", "StandardID", 0);
			// Restricts the joined query to one StandardID, and only the first row returned is
			// turned into a standard.
			sqlGen.appendToWhere("SLStandardsLookup.StandardID = " + standardID);

			dbConnector.setQuery(sqlGen.getQuery());

			debugOut("Standard query: \n"
				+ dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			if (dbConnector.more())
			{
				//this try/catch/boolean is for the case where mapping standard fields isn't implemented
				//so no IsMappingStandard exists.
				boolean isMapping;
				try
				{
					isMapping = dbConnector.getBooleanField("IsMappingStandard");
				}
				catch (Exception e)
				{
					isMapping = false;
				}
				standard = new CsFieldStandard(
					(CollectionServer) serverConnector.getAdministeredServer(),
					dbConnector.getIntegerFieldByName("StandardID"),
					dbConnector.getFieldByName("StandardName"),
					dbConnector.getIntegerFieldByName("Standard_Type"),
					isMapping,
					dbConnector.getFieldByName("Version"),
					dbConnector.getFieldByName("Version_Info"),
					dbConnector.getIntegerFieldByName("Standards_Order"),
					dbConnector.getFieldByName("StandardDescriptionURL"),
					dbConnector.getIntegerFieldByName("Enabled") == 1,
					dbConnector.getIntegerFieldByName("CreateThumbCache") == 1,
					dbConnector.getIntegerFieldByName("Thumbnail1FieldID"),
					dbConnector.getIntegerFieldByName("Thumbnail2FieldID"),
					dbConnector.getIntegerFieldByName("Thumbnail3FieldID"),
					dbConnector.getIntegerFieldByName("Thumbnail4FieldID"),
					dbConnector.getIntegerFieldByName("Sort1FieldID"),
					dbConnector.getIntegerFieldByName("Sort2FieldID"),
					dbConnector.getIntegerFieldByName("Sort3FieldID"),
					dbConnector.getIntegerFieldByName("Sort4FieldID"));

				dbConnector.next();
			}

			dbConnector.close();
		}
		catch (Exception ex) /* broad exception */
		{
			debugOut("Exception in getRecords(): " + ex);
		}

		// Null when no row matches the ID or when an exception was logged.
		return standard;
	}

	/**
	 * Gets the query for getting the next valid ID for a new standard.
	 *
	 * @return The query for getting the ID.
	 */
	public String getNextValidIDQuery()
	{
		// Builds the query text only and runs nothing. IDs come back in ascending order under the
		// shared candidate-index column name defined by AdministeredServerConnector.
		return "SELECT StandardID" +
			" AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
			" FROM SLStandardsLookup ORDER BY StandardID";
	}

	/**
	 * Gets the CsFieldStandards setup in a CollectionServer.
	 * @return the CsFieldStandards setup in a CollectionServer.
	 */
	public CsFieldStandardsManager getFieldStandardsManager()
	{
		debugOut("In getFieldStandardsManager().");
		CsFieldStandardsManager sm = new CsFieldStandardsManager((CollectionServer) serverConnector.getAdministeredServer());
		// Obtained outside the try so the final close below can still reach it after an exception.
		DatabaseConnector dbConnector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator sqlGen = getQueryGenerator();

			// StandardName and the fields table's StandardID are aliased, and the loop reads those
			// aliases, FieldStandardName and FieldStandardID.
			sqlGen.addTable("SLStandardsLookup", null, new String [] {"*", "StandardName AS FieldStandardName"});
			sqlGen.addTable("SLStandardFields", null, new String [] {"*", "StandardID AS FieldStandardID"});
			sqlGen.addJoin("SLStandardFields", "SLStandardsLookup", "StandardID", 0);
			// Ordering by StandardID makes addFieldStandard append standards to the manager's list
			// in ascending ID order, which decides what setCollectionStandard picks later.
			sqlGen.addOrderBy("SLStandardsLookup", "StandardID");
			sqlGen.addOrderBy("SLStandardFields", "StandardFieldID");

			dbConnector.setQuery(sqlGen.getQuery());

			debugOut("Standard fields query: \n"
				+ dbConnector.getQuery());

			dbConnector.runQuery();

			if (dbConnector.more())
			{
				while (dbConnector.more())
				{
					//this try/catch/boolean is for the case where mapping standard fields isn't implemented
					//so no IsMappingStandard exists.
					boolean isMapping;
					try
					{
						isMapping = dbConnector.getBooleanField("IsMappingStandard");
					}
					catch (Exception e)
					{
						isMapping = false;
					}
					// Each row is one field; addFieldStandard creates the standard on the first
					// row that names it and ignores a field ID already present.
					sm.addFieldStandard(
						dbConnector.getFieldByName("FieldStandardName"),
						dbConnector.getIntegerFieldByName("FieldStandardID"),
						dbConnector.getIntegerFieldByName("Standard_Type"),
						isMapping,
						dbConnector.getFieldByName("StandardFieldName"),
						dbConnector.getFieldByName("StandardFieldDisplayName"),
						dbConnector.getIntegerFieldByName("StandardFieldID"));

					dbConnector.next();
				}
				// The first result must be closed and the generator cleared before the relation
				// query, or the old tables would remain in the new SQL.
				dbConnector.close();
				sqlGen.clear();
				// Relations are read only after every field is loaded, because setFieldMapping
				// looks up both fields by standard name and field ID and skips a pair when either
				// standard is not found.
				sqlGen.addTable("SLFieldStandardRelation", null, "*");
				sqlGen.addOrderBy("SLFieldStandardRelation", "StandardID");
				sqlGen.addOrderBy("SLFieldStandardRelation", "StandardFieldID");
				sqlGen.addOrderBy("SLFieldStandardRelation", "MappingStandardFieldID");

				dbConnector.setQuery(sqlGen.getQuery());

				debugOut("Field relations query: \n"
					+ dbConnector.getQuery());

				dbConnector.runQuery();

				while (dbConnector.more())
				{
					sm.setFieldMapping(
						dbConnector.getFieldByName("StandardName"),
						dbConnector.getIntegerFieldByName("StandardFieldID"),
						dbConnector.getFieldByName("MappingStandardName"),
						dbConnector.getIntegerFieldByName("MappingStandardFieldID"));
					dbConnector.next();
				}

				dbConnector.close();

				// Picks the first standard of type 1 in list order; with types 1 on standards 3
				// and 5, standard 3 becomes the collection standard.
				sm.setCollectionStandard();
			}
			else /* no standards/fields defined :( */
			{
				// With no field rows, the manager is returned empty, relations are not read and
				// the collection standard stays null.
				debugOut("Field standards not defined.");
			}
		}
		catch (Exception ex) /* broad exception */
		{
			debugOut("Exception in getFieldStandardsManager():\n"
				+ InsightUtilities.getStackTrace(ex));
		}

		// Runs on both the success path and the exception path, so the connector is closed even
		// when the try failed part way.
		dbConnector.close();

		return sm;
	}

	/**
	 * Saves the pending standard field mapping changes: new mappings are inserted and
	 * removed mappings are deleted.
	 * @param fr, the standard field mappings.
	 * @return true if succeeded, false otherwise.
	 */
	public boolean saveStandardFieldMappings(CsFieldStandardsManager fr)
	{
		debugOut("in saveStandardFieldMappings()");
		try
		{
			// Commands are posted to the batch controller rather than run one by one; anything not
			// yet executed is flushed by executeRemainingCommands after the loop.
			SqlBatchController sqlBatchController = new SqlBatchController(getDatabaseConnector(), 100);

			//make the inserts
			List changes = fr.getChanges();
			MapRecord m = null;
			for (int i = 0; i < changes.size(); i++)
			{
				m = (MapRecord) changes.get(i);
				// Object A is the owning field and object B the mapped-to field, the same order
				// setFieldMapping passes them to mapFields.
				CsFieldStandardField cfs = (CsFieldStandardField) m.getObjectA();
				CsFieldStandardField fsField = (CsFieldStandardField) m.getObjectB();
				// mapping type 0 is an added mapping, 1 a removed one
				if (m.getMappingType() == 0)
				{
					// Column names and values are built in parallel buffers so each value stays at
					// the same position as its column.
					StringBuffer fields = new StringBuffer();
					StringBuffer values = new StringBuffer();
					// field type 2 is numeric, 1 is a string
					SqlQueryGenerator.appendFieldAndValue(
						fields, "StandardID", 2,
						values, cfs.getStandardID() + "");

					SqlQueryGenerator.appendFieldAndValue(
						fields, "StandardName", 1,
						values, cfs.getStandardName());

					SqlQueryGenerator.appendFieldAndValue(
						fields, "StandardFieldID", 2,
						values, cfs.getFieldID() + "");

					SqlQueryGenerator.appendFieldAndValue(
						fields, "MappingStandardName", 1,
						values, fsField.getStandardName());

					SqlQueryGenerator.appendFieldAndValue(
						fields, "MappingStandardFieldID", 2,
						values, fsField.getFieldID() + "");

					sqlBatchController.postSqlCommand(
						"INSERT INTO SLFieldStandardRelation"
							+ " (" + fields.toString() + ")"
							+ " VALUES (" + values.toString() + ")");
				}
				//delete any removed mappings
				else if (m.getMappingType() == 1)
				{
					// A removed mapping is matched by both standard names and both field IDs, not
					// by StandardID; change types other than 0 and 1 post nothing.
					sqlBatchController.postSqlCommand(
						"DELETE FROM SLFieldStandardRelation"
							+ " WHERE StandardName = "
							+ "'" + escapeQuotes(cfs.getStandardName()) + "'"
							+ " AND StandardFieldID = "
							+ cfs.getFieldID()
							+ " AND MappingStandardName = "
							+ "'" + escapeQuotes(fsField.getStandardName()) + "'"
							+ " AND MappingStandardFieldID = "
							+ fsField.getFieldID());
				}
			}

			//execute the batch controller
			sqlBatchController.executeRemainingCommands();
		}
		catch (Exception ex) /* broad exception */
		{
			debugOut("Exception in saveStandardFieldMappings(): "
				+ InsightUtilities.getStackTrace(ex));
			// Any exception while building or executing the batch gives false, with the stack
			// trace logged.
			return false;
		}

		// True only means no exception was raised; the manager's change list is left as it was.
		return true;
	}

	/**
	 * Try to get the next available display order.
	 *
	 * @return The next lowest available display order value.
	 */
	public final int getNextValidDisplayOrder()
	{
		debugOut("in getNextValidDisplayOrder()");

		// Stays 0 when the query or the index search throws.
		int result = 0;
		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			// Collects every stored display order in ascending order for the connector's
			// first-available search.
			dbConnector.setQuery("SELECT Standards_Order" +
				" FROM SLStandardsLookup ORDER BY Standards_Order");

			dbConnector.runQuery();

			Vector v = new Vector();

			if (dbConnector.more())
			{
				while (dbConnector.more())
				{
					v.addElement(new Integer(dbConnector.getIntegerFieldByName("Standards_Order")));
					dbConnector.next();
				}
			}

			dbConnector.close();

			// The free value is chosen by findFirstAvailableIndex from the collected orders, not
			// by this class.
			result = serverConnector.findFirstAvailableIndex(v);
		}
		catch (Exception ex)
		{
			debugOut("Exception in getNextValidDisplayOrder(): " + ex);
		}

		return result;
	}

}
