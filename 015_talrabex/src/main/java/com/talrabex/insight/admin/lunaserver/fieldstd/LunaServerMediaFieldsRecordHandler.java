package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.manytomanymap.MapRecord;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Record handler for the MEDIAFIELDS table. Media fields are read-only here: insert, delete,
 * single-record lookup and max-id updates are no-ops, and the only writes are field relation rows
 * produced by saveStandardFieldMappings.
 */
public class LunaServerMediaFieldsRecordHandler extends DatabaseRecordHandler
{

	/**
	 *  Constructor
	 *
	 *@param  serverConnector  The AdministeredServerConnector that "owns" this handler
	 */
	public LunaServerMediaFieldsRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "LunaServerFieldStandardRecordHandler";
	}


	/**
	 *  Insertion is not supported for these records; only logs the call.
	 *
	 *@param  record  The record to insert
	 */
	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");
	}


	/**
	 *  Deletion is not supported for these records; only logs the call.
	 *
	 *@param  record  the record to delete
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
	}


	/**
	 *  returns the media fields for all media fields configured to this server.
	 *
	 *@return    all of the media fields for this server
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector collections = new Vector();
		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			// build query
			queryGenerator.addTable("MEDIAFIELDS", null, "*");

			// Rows are ordered by institution, then unique collection id, then collection id, so
			// all fields of one collection come out together.
			queryGenerator.addOrderBy("MEDIAFIELDS", "InstitutionId");
			queryGenerator.addOrderBy("MEDIAFIELDS", "UniqueCollectionId");
			queryGenerator.addOrderBy("MEDIAFIELDS", "CollectionId");
			// run query
			dbConnector.setQuery(queryGenerator.getQuery());
			debugOut("Media Fields query: \n" + dbConnector.getQuery(),3);
			dbConnector.runQuery();

			// parse results into media fields
			if (dbConnector.more())
			{
				while (dbConnector.more())
				{
					collections.addElement(new LunaServerMediaField((LunaServer)serverConnector.getAdministeredServer(),
												dbConnector.getFieldByName("institutionId"),
												dbConnector.getIntegerFieldByName("uniqueCollectionId"),
												dbConnector.getIntegerFieldByName("collectionId"),
												dbConnector.getIntegerFieldByName("fieldID"),
												dbConnector.getFieldByName("displayName"),
												dbConnector.getFieldByName("fieldName"),
												dbConnector.getFieldByName("w4Type"),
												dbConnector.getIntegerFieldByName("fieldtype"),
												dbConnector.getIntegerFieldByName("dateField"),
												dbConnector.getIntegerFieldByName("previewField"),
												dbConnector.getIntegerFieldByName("previewFieldSort"),
												dbConnector.getIntegerFieldByName("summaryDescriptionField"),
												dbConnector.getIntegerFieldByName("summaryDescriptionFieldSort"),
												dbConnector.getFieldByName("standardField"),
												dbConnector.getFieldByName("displayTitleField"),
												dbConnector.getIntegerFieldByName("standardFieldId"),
												dbConnector.getIntegerFieldByName("displayOrder"),
												dbConnector.getIntegerFieldByName("sortable"),
												dbConnector.getIntegerFieldByName("defaultCollectionSort")));
					dbConnector.next();
				}
			}
			// close database connector
			dbConnector.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		return collections;
	}

	/**
	 *  returns the media fields of one collection, given as
	 *  "institutionId~collectionId~uniqueCollectionId"
	 *
	 *@param  parentID  the collection key
	 *@return           the media fields of that collection
	 */
	 public Vector getRecords(String parentID)
        {
                debugOut("in getRecords()");

                Vector collections = new Vector();
                String parentIDs[] = null;
                try
                {
                        DatabaseConnector dbConnector = getDatabaseConnector();
                        SqlQueryGenerator queryGenerator = getQueryGenerator();
			if(parentID != null){
				parentIDs = parentID.split("~");
			}

                        // build query
                        queryGenerator.addTable("MEDIAFIELDS", null, "*");
			if(parentIDs != null && parentIDs.length >=3){
				// The key is split on "~" as institutionId~collectionId~uniqueCollectionId, for
				// example "INST~5~12". Single quotes in the institution id are doubled, and both
				// numeric parts go through Long.parseLong, so a non-numeric part throws and the
				// empty Vector is returned. With fewer than three parts, or a null key, no filter
				// is added and every media field row is returned.
				queryGenerator.appendToWhere("INSTITUTIONID = '" + parentIDs[0].replace("'", "''") +"'");
				queryGenerator.appendToWhere("COLLECTIONID = " + Long.parseLong(parentIDs[1]));
				queryGenerator.appendToWhere("UNIQUECOLLECTIONID = " + Long.parseLong(parentIDs[2]));
			}


                        queryGenerator.addOrderBy("MEDIAFIELDS", "InstitutionId");
                        queryGenerator.addOrderBy("MEDIAFIELDS", "UniqueCollectionId");
                        queryGenerator.addOrderBy("MEDIAFIELDS", "CollectionId");
                        // run query
                        dbConnector.setQuery(queryGenerator.getQuery());
                        debugOut("Media Fields query: \n" + dbConnector.getQuery(),3);
                        dbConnector.runQuery();

                        // parse results into media fields
                        if (dbConnector.more())
                        {
                                while (dbConnector.more())
                                {
                                        collections.addElement(new LunaServerMediaField((LunaServer)serverConnector.getAdministeredServer(),
                                                                                dbConnector.getFieldByName("institutionId"),
                                                                                dbConnector.getIntegerFieldByName("uniqueCollectionId"),
                                                                                dbConnector.getIntegerFieldByName("collectionId"),
                                                                                dbConnector.getIntegerFieldByName("fieldID"),
                                                                                dbConnector.getFieldByName("displayName"),
                                                                                dbConnector.getFieldByName("fieldName"),
                                                                                dbConnector.getFieldByName("w4Type"),
                                                                                dbConnector.getIntegerFieldByName("fieldtype"),
                                                                                dbConnector.getIntegerFieldByName("dateField"),
                                                                                dbConnector.getIntegerFieldByName("previewField"),
                                                                                dbConnector.getIntegerFieldByName("previewFieldSort"),
                                                                                dbConnector.getIntegerFieldByName("summaryDescriptionField"),
                                                                                dbConnector.getIntegerFieldByName("summaryDescriptionFieldSort"),
                                                                                dbConnector.getFieldByName("standardField"),
                                                                                dbConnector.getFieldByName("displayTitleField"),
                                                                                dbConnector.getIntegerFieldByName("standardFieldId"),
                                                                                dbConnector.getIntegerFieldByName("displayOrder"),
                                                                                dbConnector.getIntegerFieldByName("sortable"),
                                                                                dbConnector.getIntegerFieldByName("defaultCollectionSort")));
                                        dbConnector.next();
                                }
                        }
                        // close database connector
                        dbConnector.close();
                }
                catch(Exception e)
                {
                        debugOut("Exception in getRecords(): " + e);
                }

                return collections;
        }
	/**
	 *  Single record lookup is not supported for these records.
	 *
	 *@param  record  the LunaServerMediaField to retrieve the database info for
	 *@return         always null
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");
		return null;
	}


	/**
	 *  Next id query not used for these records.
	 *
	 *@return    an empty string
	 */
	public String getNextValidIDQuery()
	{
		return "";
	}


	/**
	 *  returns a LunaServerFieldStandardManager populated with all field standards and
	 *  relation mappings for the server
	 *
	 *@return    a fully built up LunaServerFieldStandardManager for this server
	 */
	public LunaServerFieldStandardsManager getFieldStandardsManager()
	{
		debugOut("In getFieldStandardsManager().");
		LunaServerFieldStandardsManager manager = new LunaServerFieldStandardsManager((LunaServer )
				serverConnector.getAdministeredServer());

		// get all of the fieldstandards and their fields in this schema
		DatabaseConnector dbConnector = getDatabaseConnector();
		try
		{
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			// build query
			queryGenerator.addTable("MEDIAFIELDS", null, new String[] {"*"});
			queryGenerator.addTable("MEDIACOLLECTIONS", null, new String[] {"STANDARDNAME", "COLLECTIONNAME", "ID"});

			queryGenerator.addJoin("MEDIAFIELDS", "MEDIACOLLECTIONS", new String[]
					{"INSTITUTIONID", "COLLECTIONID", "UNIQUECOLLECTIONID"}, 0);

			// run query
			dbConnector.setQuery(queryGenerator.getQuery());
			debugOut("Media fields query: \n" + dbConnector.getQuery());
			dbConnector.runQuery();

			// parse results and build manager for field standards
			if (dbConnector.more())
			{
				while (dbConnector.more())
				{
					// Each joined row registers its collection standard, using MEDIACOLLECTIONS.ID
					// as the standard id, and adds one of its fields to it.
					manager.addFieldStandard(dbConnector.getFieldByName("StandardName"),
							dbConnector.getFieldByName("ID"),
							dbConnector.getFieldByName("InstitutionID"),
							dbConnector.getIntegerFieldByName("UniqueCollectionID"),
							dbConnector.getIntegerFieldByName("CollectionID"),
							dbConnector.getFieldByName("DisplayName"),
							dbConnector.getFieldByName("FieldName"),
							dbConnector.getIntegerFieldByName("FieldID"));

					dbConnector.next();
				}
				// clear query
				dbConnector.close();
				// The generator is reused, so it must be cleared before each new query or the
				// tables and joins from the previous query would carry over.
				queryGenerator.clear();

				// get all the standardfields and their fields in this schema
				queryGenerator.addTable("MEDIASTANDARDFIELDS", null, "*");
				queryGenerator.addTable("MEDIAFIELDSTANDARDS",null,"*");
				queryGenerator.addJoin("MEDIASTANDARDFIELDS", "STANDARDID", "MEDIAFIELDSTANDARDS", "STANDARDID",
						0);

				// run query
				dbConnector.setQuery(queryGenerator.getQuery());
				debugOut("Standard Field query: \n" + dbConnector.getQuery());
				dbConnector.runQuery();

				// parse results and build manager for standardfields
				while (dbConnector.more())
				{
					// This overload registers the standard field standards, whose ids come from
					// STANDARDID and contain no "~", as mapping targets.
					manager.addFieldStandard(dbConnector.getFieldByName("StandardName"),
							dbConnector.getFieldByName("StandardID"),
							dbConnector.getFieldByName("StandardFieldName"),
							dbConnector.getIntegerFieldByName("StandardFieldID"));
					dbConnector.next();
				}
				// clear query
				dbConnector.close();
				queryGenerator.clear();

				// get all the field mappings in this schema
				queryGenerator.addTable("MEDIAFIELDRELATIONS", null, "*");
				queryGenerator.addTable("MEDIAFIELDSTANDARDS",null,"*");
				// The collection's standard name is aliased to MC_STANDARDNAME so it does not
				// clash with StandardName from MEDIAFIELDSTANDARDS. The source side of each
				// mapping reads it under that alias.
				queryGenerator.addTable("MEDIACOLLECTIONS", null, "STANDARDNAME AS MC_STANDARDNAME");

				// join relations to their destination standards and source collections
				queryGenerator.addJoin("MEDIAFIELDRELATIONS", "DESTSTANDARDID", "MEDIAFIELDSTANDARDS", "STANDARDID",
						0);

				// Relations are joined to their source through MEDIACOLLECTIONS.ID, so a source
				// standard id must be a collection id. This matches the swap in
				// saveStandardFieldMappings.
				queryGenerator.addJoin("MEDIAFIELDRELATIONS", "SOURCESTANDARDID", "MEDIACOLLECTIONS", "ID",
						0);

				// run query
				dbConnector.setQuery(queryGenerator.getQuery());
				debugOut("Field relations query: \n" + dbConnector.getQuery());
				dbConnector.runQuery();

				// parse results and build manager for field mappings
				while (dbConnector.more())
				{
					manager.setFieldMapping(dbConnector.getFieldByName("MC_StandardName"),
								dbConnector.getFieldByName("SourceStandardID"),
								dbConnector.getFieldByName("SourceFieldName"),
								dbConnector.getFieldByName("StandardName"),
								dbConnector.getFieldByName("StandardId"),
								dbConnector.getFieldByName("DestFieldName"));
					dbConnector.next();
				}
				dbConnector.close();
			}
			else
			{
				debugOut("Field standards not defined.");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getFieldStandardsManager():\n" + InsightUtilities.getStackTrace(e));
		}
		dbConnector.close();
		return manager;
	}


	/**
	 *  saves the field mappings stored in the LunaServerFieldStandardsManager to the db
	 *
	 *@param  manager  the manager containing the relation mappings to save to the db
	 *@return          boolean indicating success
	 */
	public boolean saveStandardFieldMappings(LunaServerFieldStandardsManager manager)
	{
		debugOut("in saveStandardFieldMappings()");

		try
		{
			// create SqlBatchController to manage updates
			SqlBatchController batch = new SqlBatchController(getDatabaseConnector(), 100);

			// get the list of changes from the manager
			List changes = manager.getChanges();

			// get query generator and walk through the changed records
			SqlQueryGenerator qgu = getQueryGeneratorUtil();
			for (Iterator it = changes.iterator(); it.hasNext(); )
			{
				// add/remove the mapping to the db as appropriate
				MapRecord record = (MapRecord) it.next();
				LunaServerMediaField fieldA = (LunaServerMediaField)record.getObjectA();
				LunaServerMediaField fieldB = (LunaServerMediaField)record.getObjectB();
				// A standard id containing "~" marks a collection standard (its id is the
				// composite collection key). If fieldA's id has no "~", the pair is swapped so
				// fieldA is always the collection side, which fills the Source columns, and fieldB
				// fills the Dest columns.
				if (fieldA.getStandardId().toString().indexOf("~") < 0) // swap so that fieldA is the collection field
				{
					LunaServerMediaField tmpField = fieldA;
					fieldA = fieldB;
					fieldB = tmpField;
				}

				// Mapping type 0 inserts a relation row and type 1 deletes the matching row. Any
				// other type is skipped without a statement.
				if (record.getMappingType() == MapRecord.TYPE_MAPPED)
				{
					StringBuffer fnb = new StringBuffer();
					StringBuffer fvb = new StringBuffer();
					qgu.appendFieldAndValue(fnb, "SourceStandardID", SqlQueryGenerator.VALUE_TYPE_STRING, fvb, fieldA.getStandardId());
					qgu.appendFieldAndValue(fnb, "SourceFieldName", SqlQueryGenerator.VALUE_TYPE_STRING, fvb, fieldA.getFieldName());
					// DestStandardId is passed with value kind 2 while the other three columns use
					// 1, so the destination id is formatted differently from the text columns. The
					// DELETE below matches this by leaving DestStandardId unquoted.
					qgu.appendFieldAndValue(fnb, "DestStandardId", SqlQueryGenerator.VALUE_TYPE_NUMBER, fvb, fieldB.getStandardId());
					qgu.appendFieldAndValue(fnb, "DestFieldName", SqlQueryGenerator.VALUE_TYPE_STRING, fvb, fieldB.getFieldName());

					String queryString = "INSERT INTO MEDIAFIELDRELATIONS (" + fnb.toString() + ")" +
							" VALUES (" + fvb.toString() + ")";

					batch.postSqlCommand(queryString);
				}
				else if (record.getMappingType() == MapRecord.TYPE_UNMAPPED)
				{
					// The WHERE clause must match the columns and formatting of the INSERT above,
					// or a removed mapping will not find its row.
					String queryString = "DELETE FROM MEDIAFIELDRELATIONS WHERE SourceStandardID = " + prepForInsertQuery(fieldA.getStandardId()) +
							" AND SourceFieldName = " + prepForInsertQuery(fieldA.getFieldName()) +
							" AND DestStandardId = " + fieldB.getStandardId() +
							" AND DestFieldName = " + prepForInsertQuery(fieldB.getFieldName());
					batch.postSqlCommand(queryString);
				}
			}
			// Commands are posted in batches of 100. This flushes the final partial batch; without
			// it, up to 99 trailing changes would never reach the database.
			batch.executeRemainingCommands();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveStandardFieldMappings(): " + InsightUtilities.getStackTrace(e));
			// Any exception aborts the remaining changes and reports false. Statements already
			// executed in earlier batches are not undone here.
			return false;
		}
		return true;
	}


	/**
	 * Not applicable to these records; does nothing.
	 * @param maxID the new max row id value
	 */
	public void updateMaxIDValue(long maxID)
	{
	}

}
