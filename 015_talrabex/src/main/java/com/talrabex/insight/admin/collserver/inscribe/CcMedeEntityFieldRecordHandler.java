package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * Reads and writes ISENTITYFIELDS rows, keyed by the pair EntityTypeID and FieldID. Every method
 * catches its own exceptions and only logs them, so callers see a failed call as a silent no-op or
 * a null or empty result.
 */
public class CcMedeEntityFieldRecordHandler extends DatabaseRecordHandler
{
	/**
	 * Construct this object
	 */
	public CcMedeEntityFieldRecordHandler(AdministeredServerConnector connector)
	{
		super(connector);
		COMPONENT_CODE = "CcMedeEntityFieldRecordHandler";
	}

	/**
	 * Inserts the passed in record into the ISENTITYFIELDS table in the database
	 * @param record The CcMedeEntityField record to insert into the ISENTITYFIELDS table
	 * in the database.
	 */
	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");

		try{
			CcMedeEntityField entityField = (CcMedeEntityField)record;
			DatabaseConnector dbc = getDatabaseConnector();
			// Null column names are stored as empty strings rather than SQL NULL, so a record
			// built from a row read back later holds "" for these columns, not null.
			String valueColumn = entityField.fieldValueColumnName != null ? entityField.fieldValueColumnName : "";
			String prefValueColumn = entityField.preferredValueColumnName != null ? entityField.preferredValueColumnName : "";
			String hierColumn = entityField.hierarchyIDColumnName != null ? entityField.hierarchyIDColumnName : "";
			String hierNodeColumn = entityField.hierarchyNodeIDColumnName != null ? entityField.hierarchyNodeIDColumnName : "";

			// A fieldTableID of -1 marks a newly created field. The lookup below reads
			// EntityTableID for it and stores that value as the field's FieldTableID before
			// the insert.
			if(entityField.fieldTableID == -1)//CREATED NEW MEDATA FIELD
			{
				//determine the EntityTableID (FieldTableID of Entity Field) for the new field
				//by getting EntityTableID from ISENTITYTYPES table for entityTypeID
				SqlQueryGenerator sqg = getQueryGenerator();
				sqg.addTable("ISENTITYTYPES", null, "EntityTableID");
				// The join links ISENTITYTYPES to ISENTITYFIELDS by EntityTypeID, so the FieldID
				// filter picks the entity type that already owns this field. If no row matches,
				// nothing is read.
				sqg.addJoin("ISENTITYTYPES", "ISENTITYFIELDS", "EntityTypeID", 0);//join for the fieldID
				sqg.appendToWhere("ISENTITYFIELDS.FieldID = " + entityField.fieldID);
				dbc.setQuery(sqg.getQuery());
				debugOut("determine entity field table id query: \n" + dbc.getQuery(), 3);
				dbc.runQuerySafe();
				if (dbc.more())
					entityField.fieldTableID = dbc.getIntegerField("EntityTableID", -1);
				dbc.close();
			}


			//insert into ISENTITYFIELDS table
			dbc = getDatabaseConnector();//need a new dbc because we just closed the old one
			// Numeric and boolean values are concatenated directly into the statement, with
			// booleans written as 1 or 0. Only the string columns pass through prepForInsertQuery.
			// A duplicate EntityTypeID and FieldID pair depends on the table's constraints; any
			// failure is only logged.
			String insertEntityFieldQuery = "INSERT INTO ISENTITYFIELDS" +
											" (EntityTypeID, FieldID, JoinID, FieldTableID, FieldValueColumnName, PreferredValueColumnName, " +
											"RestrictionLevel, IsRequired, IntegerRange, IsValueListAllowed, MinApprovalToAddNewValue, " +
											"RepeatValuesAllowed, DisplayInRelatedEntities, AlwaysValidateNewValues, HierarchyIDColumnName, HierarchyNodeIDColumnName) " +
											"VALUES (" +
												entityField.entityTypeID + ", " +
												entityField.fieldID + ", " +
												entityField.joinID + ", " +
												entityField.fieldTableID + ", " +
										        prepForInsertQuery(valueColumn) + ", " +
										        prepForInsertQuery(prefValueColumn) + ", " +
												entityField.restrictionLevel + ", " +
												(entityField.isRequired ? 1:0) + ", " +
												prepForInsertQuery(entityField.integerRange) + ", " +
												(entityField.valueListAllowed ? 1:0) + ", " +
												entityField.minApprovalToAddValue + ", " +
												(entityField.repeatedValuesAllowed ? 1:0) + ", " +
												(entityField.displayInRelatedEntities ? 1:0) + ", " +
												(entityField.alwaysValidateNewValues ? 1:0) + ", " +
												prepForInsertQuery(hierColumn) + ", " +
												prepForInsertQuery(hierNodeColumn) +
											")";
			dbc.setQuery(insertEntityFieldQuery);
			debugOut("insertEntityFieldQuery query: \n" + dbc.getQuery(), 3);
			dbc.runUpdateQuery();
			dbc.close();
		}catch(Exception ex){ debugOut("Exception in doInsert(): " + ex); }
	}

	/**
	 * Deletes the passed in record from the ISENTITYFIELDS table in the database
	 * @param record The CcMedeEntityField record to delete from the ISENTITYFIELDS table
	 * in the database.
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
		DatabaseConnector dbc = null;

		try{
			dbc = getDatabaseConnector();
			CcMedeEntityField entityField = (CcMedeEntityField)record;
			// The delete uses the original ids, not the current ones, so it still removes the
			// stored row after the ids were edited in memory.
			String deleteEntityFieldQuery = "DELETE FROM ISENTITYFIELDS" +
											" WHERE EntityTypeID = " + entityField.originalEntityTypeID +
										    " AND FieldID = " + entityField.originalFieldID;
			dbc.setQuery(deleteEntityFieldQuery);
			debugOut("deleteEntityFieldQuery query: \n" + dbc.getQuery(), 3);
			dbc.runUpdateQuery();
			dbc.close();
		}catch(Exception ex){
			// This is the only delete path that also closes the connector in finally, so the
			// connector may be closed twice on success.
			debugOut("Exception in doDelete(): " + ex);
		}finally{
			if(dbc != null)
				dbc.close();
		}
	}

	/**
	 * Deletes all rows of the passed in entity type from the ISENTITYFIELDS table in the database
	 * @param originalEntityTypeID The entity type whose fields are deleted from the ISENTITYFIELDS table
	 * in the database.
	 */
	public void doDelete(int originalEntityTypeID)
	{
		debugOut("in doDelete(int)");

		try{
			DatabaseConnector dbc = getDatabaseConnector();
			// This removes every field row of the entity type at once. It is called with the
			// original id so it still matches the stored rows.
			String deleteEntityFieldQuery = "DELETE FROM ISENTITYFIELDS" +
											" WHERE EntityTypeID = " + originalEntityTypeID;
			dbc.setQuery(deleteEntityFieldQuery);
			debugOut("deleteEntityFieldQuery query: \n" + dbc.getQuery(), 3);
			dbc.runUpdateQuery();
			dbc.close();
		}catch(Exception ex){
			debugOut("Exception in doDelete(int): " + ex);
		}
	}

	/**
	 * Without a template id no records can be collected.
	 * @return Vector always null.
	 */
	public Vector getRecords()
	{
		return null;
	}

	/**
	 * Collects the entity field records for the catalog template and returns them in a Vector.
	 * @param catalogTemplateID the id of the template whose records should be returned.
	 * @return Vector A vector containing the entity fields for the template. If the query
	 * returns no results, an empty Vector will be returned.
	 */
	public Vector getRecords(Integer catalogTemplateID)
	{
		debugOut("in getRecords()");

		//Construct the vector for storing records
		Vector records = new Vector();

		try{
			DatabaseConnector dbc = getDatabaseConnector();
			SqlQueryGenerator sqg = getQueryGenerator();

			//get all fields from the table
			sqg.addTable("ISENTITYFIELDS", null, "*");//this does not do a join on fields tables because not necessary

			//restrict to the entity types of the template
			if(catalogTemplateID != null){
				sqg.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				sqg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID = " + catalogTemplateID);
			}
			//add order by clause for entity and field id.
			sqg.addOrderBy("ISENTITYFIELDS", "EntityTypeID");
			sqg.addOrderBy("ISENTITYFIELDS", "FieldID");
			//run query
			dbc.setQuery(sqg.getQuery());
			debugOut("Record fields query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();

			// On an empty result set the vector stays empty; it is never null.
			if (dbc.more()){
			  //Iterate through the query results and store the returned data
			  // in the record field.
			  while (dbc.more()){
				  records.addElement(new CcMedeEntityField(
						  ((CollectionServer)serverConnector.getAdministeredServer()).getServerNode().getCatalogTemplateNode(catalogTemplateID).getTemplate(),
						  dbc.getIntegerFieldByName("EntityTypeID"),
						  dbc.getIntegerFieldByName("FieldID"),
						  dbc.getIntegerFieldByName("JoinID"),
						  dbc.getIntegerField("FieldTableID", -1),
						  dbc.getFieldByName("FieldValueColumnName"),
						  dbc.getFieldByName("PreferredValueColumnName"),
						  dbc.getIntegerFieldByName("RestrictionLevel"),
						  (dbc.getIntegerFieldByName("IsRequired") == 1 ? true : false),
						  dbc.getFieldByName("IntegerRange"),
						  (dbc.getIntegerFieldByName("IsValueListAllowed") == 1 ? true : false),
						  dbc.getIntegerFieldByName("MinApprovalToAddNewValue"),
						  (dbc.getIntegerFieldByName("RepeatValuesAllowed") == 1 ? true : false),
						  (dbc.getIntegerFieldByName("DisplayInRelatedEntities") == 1 ? true : false),
						  (dbc.getIntegerFieldByName("AlwaysValidateNewValues") == 1 ? true : false),
						  dbc.getFieldByName("HierarchyIDColumnName"),
						  dbc.getFieldByName("HierarchyNodeIDColumnName")
				  ));
				  dbc.next();
			  }
			}
			//done with the database
			dbc.close();
		}catch(Exception ex){
			debugOut("Exception in getRecords(): " + ex);
		}
		return records;
	}

	/**
	 * Collects the specific record from the table and returns it.
	 * @param record the record containing the originalEntityTypeID and originalFieldID of the row we want to get from the ISENTITYFIELDS table.
	 * @return DatabaseRecord
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");

		//Initialize the record that will hold the query results
		CcMedeEntityField retField = null;

		try{
			CcMedeEntityField templateField = (CcMedeEntityField)record;
			// The original ids locate the row as it is stored before any edit takes effect. A
			// missing row returns null.
			int entityTypeID = templateField.originalEntityTypeID;
			int fieldID = templateField.originalFieldID;

			//Create the new connector and query generator
			DatabaseConnector dbc = getDatabaseConnector();
			SqlQueryGenerator sqg = getQueryGenerator();

			//Build the query to get the fields from the table
			sqg.addTable("ISENTITYFIELDS", null, "*");

			sqg.appendToWhere("EntityTypeID = " + entityTypeID + " AND FieldID = " + fieldID);

			//Run the query
			dbc.setQuery(sqg.getQuery());
			debugOut("Record field query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();

			if (dbc.more()){
				retField = new CcMedeEntityField(
						  templateField.getTemplate(),
						  dbc.getIntegerFieldByName("EntityTypeID"),
						  dbc.getIntegerFieldByName("FieldID"),
						  dbc.getIntegerFieldByName("JoinID"),
						  dbc.getIntegerField("FieldTableID", -1),
						  dbc.getFieldByName("FieldValueColumnName"),
						  dbc.getFieldByName("PreferredValueColumnName"),
						  dbc.getIntegerFieldByName("RestrictionLevel"),
						  (dbc.getIntegerFieldByName("IsRequired") == 1 ? true : false),
						  dbc.getFieldByName("IntegerRange"),
						  (dbc.getIntegerFieldByName("IsValueListAllowed") == 1 ? true : false),
						  dbc.getIntegerFieldByName("MinApprovalToAddNewValue"),
						  (dbc.getIntegerFieldByName("RepeatValuesAllowed") == 1 ? true : false),
						  (dbc.getIntegerFieldByName("DisplayInRelatedEntities") == 1 ? true : false),
						  (dbc.getIntegerFieldByName("AlwaysValidateNewValues") == 1 ? true : false),
						  dbc.getFieldByName("HierarchyIDColumnName"),
						  dbc.getFieldByName("HierarchyNodeIDColumnName")
		        );
				dbc.next();
			}
			dbc.close();
		}catch(Exception ex){
			debugOut("Exception in getRecord(): " + ex);
		}
		return retField;
	}

	/**
	 * Collects the specific updated record from the ISENTITYFIELDS table and returns it.
	 * @param record the CcMedeEntityField object that contains the updated values and entityTypeID and fieldID values of the row we want to retrieve.
	 * @return CcMedeEntityField the updated record
	 */
	public DatabaseRecord getUpdatedRecord(DatabaseRecord record)
	{
		debugOut("in getUpdatedRecord()");

		//Initialize the record that will hold the query results
		CcMedeEntityField retField = null;

		try{
			CcMedeEntityField templateField = (CcMedeEntityField)record;
			// By contrast with getRecord, the new ids are used here, because this is called after
			// the update has already rewritten the key.
			int entityTypeID = templateField.entityTypeID;//get the new ids from the passed in record since it was updated first...
			int fieldID = templateField.fieldID;

			//Create the new connector and query generator
			DatabaseConnector dbc = getDatabaseConnector();
			SqlQueryGenerator sqg = getQueryGenerator();

			//Construct the query to get the fields from the table
			sqg.addTable("ISENTITYFIELDS", null, "*");

			sqg.appendToWhere("EntityTypeID = " + entityTypeID + " AND FieldID = " + fieldID);

			//Run the query
			dbc.setQuery(sqg.getQuery());
			debugOut("Record field query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();

			if (dbc.more()){
				retField = new CcMedeEntityField(
						  templateField.getTemplate(),
						  dbc.getIntegerFieldByName("EntityTypeID"),
						  dbc.getIntegerFieldByName("FieldID"),
						  dbc.getIntegerFieldByName("JoinID"),
						  dbc.getIntegerFieldByName("FieldTableID"),
						  dbc.getFieldByName("FieldValueColumnName"),
						  dbc.getFieldByName("PreferredValueColumnName"),
						  dbc.getIntegerFieldByName("RestrictionLevel"),
						  (dbc.getIntegerFieldByName("IsRequired") == 1 ? true : false),
						  dbc.getFieldByName("IntegerRange"),
						  (dbc.getIntegerFieldByName("IsValueListAllowed") == 1 ? true : false),
						  dbc.getIntegerFieldByName("MinApprovalToAddNewValue"),
						  (dbc.getIntegerFieldByName("RepeatValuesAllowed") == 1 ? true : false),
						  (dbc.getIntegerFieldByName("DisplayInRelatedEntities") == 1 ? true : false),
						  (dbc.getIntegerFieldByName("AlwaysValidateNewValues") == 1 ? true : false),
						  dbc.getFieldByName("HierarchyIDColumnName"),
						  dbc.getFieldByName("HierarchyNodeIDColumnName")
		        );
				dbc.next();
			}
			dbc.close();
		}catch(Exception ex){
			debugOut("Exception in getRecord(): " + ex);
		}
		return retField;
	}

	/**
	 * Returns the next valid ID query string needed for finding the
	 * next valid ID in the admin tree.
	 */
	public String getNextValidIDQuery(){
		// The union gathers ids from field groups, entity types, fields and entity fields into one
		// sorted candidate list. New ids therefore avoid clashing across all four tables, since
		// they share one id space.
		return "SELECT " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM (" +
																	"SELECT FieldGroupID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM IRFIELDGROUPS" +
																	" UNION " +
																	"SELECT EntityTypeID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM ISENTITYTYPES" +
																	" UNION " +
																	"SELECT FieldID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM IRFIELDS" +
																	" UNION " +
																	"SELECT FieldID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM ISENTITYFIELDS" +
														  ") MaxUnion " +
														  "ORDER BY " + AdministeredServerConnector.CANDIDATE_INDEX_NAME;
	}

	/**
	 * Updates the max id value in the table IRMAXIDS.
	 * @param maxID The new maximum index value.
	 */
	public void updateMaxIDValue(long maxID)
	{
		DatabaseConnector dbc = null;
		try{
			dbc = getDatabaseConnector();
			//Build query to get the max indexField id for insert operations
			SqlQueryGenerator sqg = getQueryGenerator();
			sqg.addTable("IRMAXIDS", null, new String[]{"MaxFieldID"});
			dbc.setQuery(sqg.getQuery());
			dbc.runQuery();
			int maxIDValue = 0;
			if(dbc.more())
				maxIDValue = dbc.getIntegerField("MaxFieldID", 0);
			dbc.close();

			//If the index value of the record we are inserting is greater
			// then the current max ID, update the MaxIDs table.
			if(maxID > maxIDValue && maxIDValue != 0){
				dbc = getDatabaseConnector();
				// This statement has no WHERE clause, so it sets MaxFieldID on every row of
				// IRMAXIDS.
				dbc.setQuery("UPDATE IRMAXIDS SET MaxFieldID = " + maxID);
				dbc.runUpdateQuery();
				dbc.close();
			}
		}catch(Exception ex){ debugOut("Exception in updateMaxIDValue():\n" + InsightUtilities.getStackTrace(ex));
		}finally{
			if(dbc != null)dbc.close();
		}
	}
}
