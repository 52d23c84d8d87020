package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

//------------------------------------------------------------------------------------
/**
 * Handler type that handles various types of DB and connection pool interactions for
 * the collection server field administration interface.
 */
public class CollectionServerFieldRecordHandler
	extends DatabaseRecordHandler
{
//------------------------------------------------------------------------------------
// Static members.

    // Join type for join type queries
    public static final int JOIN_TYPE_INSIGHT = 1;
    /**
     * Join type values are placed straight into the JoinType filter of getJoinNames(). Only these
     * two values have a cache slot.
     */
    public static final int JOIN_TYPE_INSCRIBE = 2;

//------------------------------------------------------------------------------------
// Member vars.

	// Cached results of getTableNames() and getJoinNames(), kept so repeat queries
	// aren't necessary
	protected Vector tableNames = null;

	/**
	 * Cache for getJoinNames(JOIN_TYPE_INSIGHT). It stays null until the first call and is reset
	 * by clearJoinNames().
	 */
	protected Vector insightJoinTables = null;
	/**
	 * Cache for getJoinNames(JOIN_TYPE_INSCRIBE). It is kept apart from the insight cache so
	 * clearing one type leaves the other in place.
	 */
	protected Vector inscribeJoinTables = null;

//------------------------------------------------------------------------------------
// Public methods.

	/**
	 * Remove pre-generated table names so that next call generates a new set from the DB.
	 */
	public void clearTableNames ()
	{
		tableNames = null;
	}


	/**
	 * Remove pre-generated join names so that next call generates a new set from the DB.
	 */
	public void clearJoinNames (int joinType)
	{
		// Any other join type has no cache, so the call does nothing for it.
		if (joinType == JOIN_TYPE_INSCRIBE) {
			inscribeJoinTables = null;
		} else if (joinType == JOIN_TYPE_INSIGHT) {
			insightJoinTables = null;
		}
	}

	/**
	 * Get the list of join name/ID pairs of the given join type from the DB. If this method
	 * has already been called without clearing join names, returns the cached array.
	 * @return A Vector of CollectionServerFieldTableInfo objects.
	 */
	public Vector getJoinNames (int joinType)
	{
		// Only the two known join types are served from cache. Any other value queries the DB on
		// every call.
		if (joinType == JOIN_TYPE_INSCRIBE && inscribeJoinTables != null) {

			return inscribeJoinTables;

		} else if (joinType == JOIN_TYPE_INSIGHT && insightJoinTables != null) {

			return insightJoinTables;
		}

		DatabaseConnector dbc = null;
		Vector retVal = new Vector();

		try {
			dbc = getDatabaseConnector();
			// joinType is an int, so it is concatenated into the SQL as a plain number. Each join
			// is listed under its start and end table names, so a join with no matching ISTABLES
			// row is left out.
			dbc.setQuery("SELECT J.*, T1.TableName AS StartTableName, T2.TableName AS EndTableName" +
					" FROM ISJOINS J, ISTABLES T1, ISTABLES T2" +
					" WHERE (J.StartTableID = T1.TableID" +
					" AND J.EndTableID=T2.TableID" +
					" AND J.JoinType=" + joinType + ")");
			dbc.runQuery();

			if (dbc.more()) {

				while (dbc.more()) {

					int joinID = dbc.getIntegerFieldByName("JoinID");
					// The display label is "start => end". For example, tables A and B give "A =>
					// B".
					StringBuffer tableName = new StringBuffer(dbc.getFieldByName("StartTableName"))
						.append(" => ").append(dbc.getFieldByName("EndTableName"));
					retVal.addElement(new CollectionServerFieldTableInfo(joinID, tableName.toString()));

					dbc.next();
				}
			}

		} catch (Exception ignore) {
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}

		// The result is cached even when the query threw partway through. An empty or partial list
		// stays cached until clearJoinNames() is called for this type.
		if (joinType == JOIN_TYPE_INSCRIBE) {

			inscribeJoinTables = retVal;

		} else if (joinType == JOIN_TYPE_INSIGHT) {

			insightJoinTables = retVal;
		}

		return retVal;
	}


	/**
	 * Get the list of table name/ID pairs from the DB. If this method has already been called
	 * without clearing table names, returns the cached array.
	 * @return A Vector of CollectionServerFieldTableInfo objects.
	 */
	public Vector getTableNames ()
	{
		if (tableNames != null) {

			return tableNames;
		}

		// A connector is fetched outside the try, so a failure here reaches the caller rather than
		// being swallowed.
		DatabaseConnector dbc = getDatabaseConnector();

		try {
			// The cache field is set before the query runs. If the query fails, the empty or
			// partial Vector is still cached and returned on later calls until clearTableNames()
			// is called.
			tableNames = new Vector();

			SqlQueryGenerator sqlg = getQueryGenerator();
			sqlg.addTable("ISTABLES", null, new String[] { "TableName", "TableID" });
			
			// Ordering by TableID keeps the list stable between reloads.
			sqlg.addOrderBy("ISTABLES", "TableID");

			dbc.setQuery(sqlg.getQuery());
			dbc.runQuery();
			
			// table infos already added, so duplicates are skipped
			Set stringDatabaseNames = new HashSet();
			
			if (dbc.more()) {

				while (dbc.more()) {

					int tableID = dbc.getIntegerFieldByName("TableID");
					String tableName = dbc.getFieldByName("TableName");
					CollectionServerFieldTableInfo tableInfo = new CollectionServerFieldTableInfo(tableID, tableName);
					// A Set.add that returns false means an equal info was already seen, as judged
					// by CollectionServerFieldTableInfo's equals and hashCode. The row is then
					// skipped, so each entry appears once and in first-seen order.
					if (stringDatabaseNames.add(tableInfo))	{
						tableNames.addElement(tableInfo);
					}
					dbc.next();
				}
			}
		} catch (Exception e) {
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return tableNames;
	}

    /**
     * Dynamic values loaded by getRecords().
     */
    Vector hierarchyValues = new Vector();

    Vector fieldGroupNames = new Vector();

    Vector entityTypeNames = new Vector();
//------------------------------------------------------------------------------------
    public CollectionServerFieldRecordHandler (AdministeredServerConnector serverConnector)
    {
		// COMPONENT_CODE is set after super() returns, so code in the superclass constructor still
		// sees the inherited value.
		super(serverConnector);
	 	COMPONENT_CODE = "CollectionServerFieldRecordHandler";
	}
//------------------------------------------------------------------------------------
	/**
	 * Insert a field into IRFIELDS and add or update its ISENTITYFIELDS entry.
	 */
	public void doInsert(DatabaseRecord fieldIn)
    {
    	debugOut("in doInsert()");

   	 /**
		 * Cast the incoming record
		 */
		CollectionServerField field = (CollectionServerField) fieldIn;

		DatabaseConnector dbc = null;
		try {
		/**
		 * insert record into field table
		 */
			dbc = getDatabaseConnector();
			StringBuffer sbInsertField = new StringBuffer("");
			sbInsertField.append("INSERT INTO IRFIELDS ");
			sbInsertField.append("( FieldID, FieldGroupID, DisplayName, ");
			// Every optional column added here must be added under exactly the same condition in
			// the VALUES list below. Otherwise the column and value counts no longer match and the
			// insert fails.
			if (field.getPreferredFieldName() != null && !field.getPreferredFieldName().equals("")) {
				sbInsertField.append("PreferredFieldName, ");
			}
			sbInsertField.append("FieldType, FieldName, TableID, JoinPath, ");

			// The grouping columns are written only when both a non-zero table ID and a non-empty
			// field name are set. Otherwise the columns are left to the table's default.
			if (field.getGroupingTableId() != 0 && !field.getGroupingFieldName().equals("")) {
				sbInsertField.append("GroupingTableId, GroupingFieldName , ");
			}

			sbInsertField.append("DelimiterType, DisplayOrder, ");
			sbInsertField.append("DataFieldSearchable, ");
			sbInsertField.append("KeywordSearchable, DisplayedInData, ");
			sbInsertField.append("SearchPick, LongString, IsDate, HierarchyMode");

			/**
			 * HierarchyID always gets a value: the field's hierarchy ID,
			 * or 0 when the hierarchy mode is 0.
			 */
			sbInsertField.append(", HierarchyID");

			sbInsertField.append(", SelectListBehavior");

			sbInsertField.append(")");


			sbInsertField.append(" VALUES(");
			sbInsertField.append(field.getFieldId() + ", ");
			sbInsertField.append(field.getFieldGroupId() + ", ");
			// Text values go through quoteSqlString() because they are embedded in single-quoted
			// literals.
			sbInsertField.append("'" + quoteSqlString(field.getDisplayName()) + "', ");
			if (field.getPreferredFieldName() != null && !field.getPreferredFieldName().equals("")) {
				sbInsertField.append("'" + quoteSqlString(field.getPreferredFieldName()) + "', ");
			}
			sbInsertField.append(field.getFieldType() + ", ");
			sbInsertField.append("'" + quoteSqlString(field.getFieldName()) + "', ");
			sbInsertField.append(field.getTableId() + ", ");
			sbInsertField.append(field.getJoinId() + ", ");

			if (field.getGroupingTableId() != 0 && !field.getGroupingFieldName().equals("")) {
				sbInsertField.append(field.getGroupingTableId() + ", ");
				sbInsertField.append("'" + quoteSqlString(field.getGroupingFieldName()) + "', ");
			}

			sbInsertField.append(field.getDelimiterType() + ", ");
			sbInsertField.append(field.getDisplayOrder() + ", ");
			sbInsertField.append(convertToInt(field.getDataFieldSearchable()) + ", ");
			sbInsertField.append(convertToInt(field.getSearchable()) + ", ");
			sbInsertField.append(convertToInt(field.getDisplayedInData()) + ", ");
			sbInsertField.append(convertToInt(field.getSearchPick()) + ", ");
			sbInsertField.append(field.getStringType() + ", ");
			sbInsertField.append(convertToInt(field.getIsDate()) + ", ");
			sbInsertField.append(field.getHierarchyMode() + "");
			// When hierarchy mode is 0, HierarchyID is stored as 0 whatever the field holds.
			if (field.getHierarchyMode() != Field.HIERARCHY_MODE_NONE) {
				sbInsertField.append(", "+ field.getHierarchyId());
			} else {
				sbInsertField.append(", 0");
			}

			// This is the last value and pairs with SelectListBehavior, the last column named
			// above.
			sbInsertField.append(", "+ field.selectListSetting);


			sbInsertField.append(")");
			dbc.setQuery(sbInsertField.toString());
			debugOut("insertField DML statement: \n" + dbc.getQuery(), 3);
			dbc.runUpdateQuery();
			dbc.close();
			
			// A new field gets its ISENTITYFIELDS link once, and the flag is then cleared. A later
			// doInsert on the same object therefore only updates the table and join of the
			// existing link instead of adding a second row.
			if (field.isNewField) { 
				dbc = getDatabaseConnector();
				StringBuffer fieldNames = new StringBuffer();
				StringBuffer fieldValues = new StringBuffer();
				SqlQueryGenerator sqlUtil = getQueryGeneratorUtil();
				sqlUtil.appendFieldAndValue(fieldNames, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValues, field.getEntityTypeId());
				sqlUtil.appendFieldAndValue(fieldNames, "FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValues, field.getFieldId());
				sqlUtil.appendFieldAndValue(fieldNames, "FieldTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValues, field.getTableId());
				sqlUtil.appendFieldAndValue(fieldNames, "JoinID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValues, field.getJoinId());

				dbc.setQuery("INSERT INTO ISENTITYFIELDS (" + fieldNames + ") VALUES (" + fieldValues + ")");
	
				debugOut("insertEntityField DML statement: \n" + dbc.getQuery(), 3);
				dbc.runUpdateQuery();
				dbc.close();
				field.isNewField = false;
				
			} else { // field already exists so only need to update the table/join associations
				dbc = getDatabaseConnector();
				// The update is keyed on FieldID alone, so every ISENTITYFIELDS row for this field
				// gets the new table and join.
				dbc.setQuery("UPDATE ISENTITYFIELDS SET " + 
										"FieldTableID = " + field.getTableId() + ", " + 
										"JoinID = " + field.getJoinId() + 
										" WHERE FieldID = " + field.getFieldId()
										);
				dbc.runUpdateQuery();
				dbc.close();
			}
		}
		catch (Exception e) {
			// Failures are only logged. If IRFIELDS was already written and the ISENTITYFIELDS
			// step fails, the first insert stays in place.
			debugOut("Exception in doInsert(): " + e);
		}
		finally {
			if (dbc != null) {
				dbc.close();
			}
		}
    }

	/**
	 * Double single quotes so the value can be placed inside a quoted SQL string literal.
	 */
	private static String quoteSqlString(String value)
	{
		// Null passes through unchanged. Callers then append the text "null" between quotes.
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each single quote is doubled. For example, it's becomes it''s, which SQL reads back
			// as one quote.
			if (c == '\'') {
				sb.append('\'');
			}
			sb.append(c);
		}
		return sb.toString();
	}
//------------------------------------------------------------------------------------
	/**
	 * Delete a field.
	 */
	public void doDelete(DatabaseRecord fieldIn)
	{
		debugOut("in doDelete()");

   	 /**
		 * Cast the incoming record
		 */
		CollectionServerField field = (CollectionServerField) fieldIn;

		DatabaseConnector dbc = null;
		try {

		/**
		 * Remove the record from the IRFIELDS table
		 */
			dbc = getDatabaseConnector();

			/**
			 * set the SQL
			 */
			dbc.setQuery("DELETE FROM IRFIELDS " +
							"WHERE FieldID = " + field.getIndex());
			debugOut("deleteField DML: \n" + dbc.getQuery(), 3);
			dbc.runUpdateQuery();
			dbc.close();


			// if not just being moved to another entity, then remove from ISENTITYFIELDS
			if (field.getDeleteMode() == CollectionServerField.DELETE_MODE_DELETE) {

					/**
					 * set the SQL to remove the reference to the deleted field
					 * in the ISENTITYFIELDS table
					 */
					String deleteEntityFieldSql = "DELETE FROM ISENTITYFIELDS " +
							"WHERE FieldID = " + field.getIndex();

					/**
					 * get a DatabaseConnector
					 */
					dbc = getDatabaseConnector();

					/**
					 * Run the query to remove the reference
					 */
					dbc.setQuery(deleteEntityFieldSql);
					debugOut("deleteEntityFieldQuery query: \n" + dbc.getQuery(), 3);
					dbc.runUpdateQuery();

					/**
					 * close the DatabaseConnector
					 */
					dbc.close();
			}

		}
		catch (Exception e) {
			// Errors are logged only. If the IRFIELDS delete succeeded before a failure, the
			// entity link may remain.
			debugOut("Exception in doDelete(): " + e);
		}
		finally {
			if (dbc != null) {
				dbc.close();
			}
		}
    }
//--------------------------------------------------------------------------------------------
	/**
	 * Get a Vector of record data from the field table.
	 *@return A Vector of records, each record represents a row in the field table.
	 */
	public Vector getRecords() {
		// A null ID is concatenated into the template filters below as the text "null".
		return getRecords(null);
	}


//--------------------------------------------------------------------------------------------
	/**
	 * Get a Vector of field records for the catalog template with the ID passed in,
	 * together with the fields not assigned to any entity type. Also reloads the
	 * hierarchy, entity type and field group lists.
	 *@return A Vector of CollectionServerField records.
	 */
	public Vector getRecords(Integer entityTypeId)
	{
		debugOut("in getRecords()");

		Vector retVal = new Vector();

		// These are declared outside the row loop. If a read throws partway through a row, the
		// remaining values carry over from the previous row.
		int	fieldId = -1;
		String	fieldName = "";
		String displayName = "";
		String preferredFieldName = "";
		int fieldGroupId = -1;
		int delimiterType = -1;
		int longString = -1;
		int tableId = -1;
		int joinPath = -1;
		int hierarchyMode = -1;
		int hierarchyId = -1;
		int fieldType = -1;
		boolean	keywordSearchable = false;
		boolean displayedInData = false;
		boolean	searchPick = false;
		boolean unsetFlag = false;
		boolean dataFieldSearchable = false;
		boolean isDate = false;
		int displayOrder = -1;
		int groupingTableId = -1;
		String groupingFieldName = "";


		// hierarchies
		DatabaseConnector dbc = getDatabaseConnector();

		try {

			// These lists are replaced on every call. getRecord() and the getters hand out
			// whatever the last getRecords() call loaded.
			hierarchyValues = new Vector(); //Get Hierarchies
			SqlQueryGenerator sqlg = getQueryGenerator();
			
			sqlg.addTable("ISHIERARCHIES", null, new String[] { "HierarchyName", "HierarchyID" });
			sqlg.addOrderBy("ISHIERARCHIES", "HierarchyID");
			dbc.setQuery(sqlg.getQuery());

			debugOut("Hierarchies query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();

			if (dbc.more()) {

				while (dbc.more()) {

					int hid = dbc.getIntegerFieldByName("HierarchyID");
					String hierarchyName = dbc.getFieldByName("HierarchyName");
					CollectionServerFieldTableInfo hierarchyInfo = new CollectionServerFieldTableInfo(hid, hierarchyName);
					hierarchyValues.addElement(hierarchyInfo);
					dbc.next();
				}
			}
		} catch (Exception e) {
			debugOut("Caught exception: " + e);
		}
		// The close sits outside the try, so it also runs after a caught query error.
		dbc.close();

		// ENTITIES
		dbc = getDatabaseConnector();
		try {

			entityTypeNames = new Vector(); //Get entity types
			SqlQueryGenerator sqlg = getQueryGenerator();
			
			sqlg.addTable("ISENTITYTYPES", null, "*");
			sqlg.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
			// The ID is concatenated directly into the SQL filter.
			sqlg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID = " + entityTypeId);
			sqlg.addOrderBy("ISENTITYTYPES", "EntityTypeID");
			dbc.setQuery(sqlg.getQuery());

			debugOut("Record types query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();

			if (dbc.more()) {

				while (dbc.more()) {

					int etid = dbc.getIntegerFieldByName("EntityTypeID");
					String entityTypeName = dbc.getFieldByName("EntityTypeDisplayName");
					CollectionServerFieldTableInfo entityInfo = new CollectionServerFieldTableInfo(etid, entityTypeName);
					entityTypeNames.addElement(entityInfo);
					dbc.next();
				}
			}
		} catch (Exception e) {
			debugOut("Caught exception: " + e);
		}
		dbc.close();
		//END ENTITIES

		dbc = getDatabaseConnector();

		try {

			fieldGroupNames = new Vector();
			getQueryGenerator();
			// Groups that no field uses are included along with groups used by this template's
			// fields. This lets an empty group be picked for a field.
			dbc.setQuery("SELECT * FROM IRFIELDGROUPS WHERE " +
			 			 "(FieldGroupID NOT IN (SELECT DISTINCT FieldGroupID FROM IRFIELDS)) " +
			 			 "OR (FieldGroupID IN (SELECT DISTINCT FieldGroupID FROM IRFIELDS, ISENTITYFIELDS, ISTEMPLATEENTITYTYPEMAP " +
			 			 "WHERE IRFIELDS.FieldID = ISENTITYFIELDS.FieldID AND ISENTITYFIELDS.EntityTypeID = ISTEMPLATEENTITYTYPEMAP.EntityTypeID " +
			 			 "AND TemplateID = " + entityTypeId + ")) " +
			 			 "ORDER BY IRFIELDGROUPS.FieldGroupID");
			debugOut("FieldGroups query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();
			if (dbc.more()) {

				while (dbc.more()) {

					int fgid = dbc.getIntegerFieldByName("FieldGroupID");
					displayName = dbc.getFieldByName("DisplayName");
					displayOrder = dbc.getIntegerFieldByName("DisplayOrder");
					CollectionServerFieldTableInfo fieldGroupNameInfo = new CollectionServerFieldTableInfo(fgid, displayName);
					fieldGroupNameInfo.setDisplayOrder(displayOrder);
					fieldGroupNames.addElement(fieldGroupNameInfo);
					dbc.next();
				}
			}
		} catch (Exception e) {
			debugOut("Caught exception: " + e);
		}

		dbc.close();
		dbc = getDatabaseConnector();

		try {

			/**
			 * Get all the fields from the IRFIELDS table
			 */
			SqlQueryGenerator sqlg = getQueryGenerator();
			// This builds the inner query of fields linked to the template's entity types. It is
			// not run on its own.
			sqlg.addTable("IRFIELDS", null, "*");
			/*
			 * Add a unique column for making a sort order.
			 */
			sqlg.addIsolatedSelection("IRFIELDS.FieldID AS ofid");
			sqlg.addJoin("IRFIELDS", "ISENTITYFIELDS", "FieldID", 0);
			sqlg.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
			sqlg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID = " + entityTypeId);


			// The result is fields not linked to any entity, plus fields of this template. UNION
			// also drops rows that are found by both halves.
			dbc.setQuery("SELECT * FROM (SELECT IRFIELDS.*, FieldID as ofid FROM IRFIELDS WHERE " +
										 "(FieldID NOT IN (SELECT FieldID FROM ISENTITYFIELDS)) " +
										 "UNION " + sqlg.getQuery() + ") MaxUnion ORDER BY ofid");

			debugOut("Fields query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();

			/**
			 * If the query returned rows, process them
			 */
			if (dbc.more()) {

				// walk all the rows in the table, retrieving the data into the appropriate field in the record
				// and then inserting the record into the return Vector
				while (dbc.more()) {

					Object data = null;
					int selectListBehavior = 0;

					try {

						fieldId = dbc.getIntegerFieldByName("FieldID");
						fieldName = dbc.getFieldByName("FieldName");
						displayName = dbc.getFieldByName("DisplayName");
						try {
							// The column may be absent, so a failed read falls back to an empty
							// name.
							preferredFieldName = dbc.getFieldByName("PreferredFieldName"); // column might not exist
						} catch (Exception e) {
							preferredFieldName = "";
						}
						fieldGroupId = dbc.getIntegerFieldByName("FieldGroupID");
						delimiterType = dbc.getIntegerFieldByName("DelimiterType");
						longString = dbc.getIntegerFieldByName("LongString");
						tableId = dbc.getIntegerFieldByName("TableID");
						joinPath = dbc.getIntegerFieldByName("JoinPath");
						hierarchyMode = dbc.getIntegerFieldByName("HierarchyMode");
						hierarchyId = dbc.getIntegerFieldByName("HierarchyID");
						keywordSearchable = convertToBoolean( dbc.getIntegerFieldByName("KeywordSearchable"));
						displayedInData = convertToBoolean(dbc.getIntegerFieldByName("DisplayedInData"));
						searchPick = convertToBoolean(dbc.getIntegerFieldByName("SearchPick"));
						fieldType = dbc.getIntegerFieldByName("FieldType");
						dataFieldSearchable = convertToBoolean(dbc.getIntegerFieldByName("DataFieldSearchable"));
						isDate = convertToBoolean(dbc.getIntegerFieldByName("IsDate"));
						displayOrder = dbc.getIntegerFieldByName("DisplayOrder");

						try {
							// If either grouping column is missing, the values keep their earlier
							// contents. On the first row that means -1 and "".
							groupingTableId = dbc.getIntegerFieldByName("GroupingTableID");
							groupingFieldName = dbc.getFieldByName("GroupingFieldName");
						} catch (Exception e) {
							debugOut ("GroupingTableID and GroupingFieldName do not exist");
						}

						selectListBehavior = dbc.getIntegerFieldByName("SelectListBehavior");

					} catch (Exception e) {
							debugOut("Exception in get record: " + e);
					}

					/**
					 * Get the field
					 */
					CollectionServerField field = new CollectionServerField(((CollectionServer)(serverConnector.getAdministeredServer())).getServerNode().getCatalogTemplateNode(entityTypeId).getTemplate(),
																	fieldId, fieldName, displayName, preferredFieldName,
																	fieldGroupId, delimiterType, longString, tableId, joinPath,
																	hierarchyMode, hierarchyId, keywordSearchable,
																	displayedInData, searchPick, unsetFlag, fieldType,
																	dataFieldSearchable, isDate, displayOrder,
																	groupingTableId, groupingFieldName,
																	getTableNames(), hierarchyValues, getJoinNames(JOIN_TYPE_INSIGHT), fieldGroupNames);
					field.setSelectListSettings(selectListBehavior);

					if (field != null) {
						retVal.addElement(field);
					}
					dbc.next();
				} //end while (dbc.more())
			} //end if (dbc.more())
		} catch (Exception e) {
			debugOut("Exception in getRecord, and end of method");
		} finally {
			dbc.close();
		}
		return retVal;
	}
//--------------------------------------------------------------------------------------------
	/**
	 * Get the data from the field table for a particular record
	 * @param  recordIn	the CollectionServerField whose field ID is looked up
	 * @return A record, or null if no row was found.
	 */
	public DatabaseRecord getRecord(DatabaseRecord recordIn)
	{
		debugOut("in getRecord(record)");

    		int	fieldId = -1;
		String	fieldName = "";
		String displayName = "";
		String preferredFieldName = "";
		int fieldGroupId = -1;
		int delimiterType = -1;
		int longString = -1;
		int tableId = -1;
		int joinPath = -1;
		int hierarchyMode = 0;
		int hierarchyId = -1;
		int fieldType = -1;
		boolean	keywordSearchable = false;
		boolean displayedInData = false;
		boolean	searchPick = false;
		boolean unsetFlag = false;
		boolean dataFieldSearchable = false;
		boolean isDate = false;
		int displayOrder = -1;
		int groupingTableId = -1;
		String groupingFieldName = "";

		int selectListBehavior = 0;

		CollectionServerField field = null;

		// This is overwritten by the FieldID read from the row. It is kept only if that read
		// fails.
		int index = recordIn.getIndex();

		DatabaseConnector dbc = getDatabaseConnector();

		try {
		SqlQueryGenerator sqlg = getQueryGenerator();
		sqlg.addTable("IRFIELDS", null, "*");
		// The lookup uses getFieldId(), while doDelete keys on getIndex().
		sqlg.appendToWhere("FieldID = " + ((CollectionServerField)recordIn).getFieldId());
		sqlg.addOrderBy("IRFIELDS", "FieldID");
		dbc.setQuery(sqlg.getQuery());
		debugOut("CollectionServer field query: \n" + dbc.getQuery(), 3);
		dbc.runQuery();

		// Only the first matching row is used. With no row, null is returned.
		if (dbc.more() && (field == null)) {

			// assign values from the database to Field record fields
			try {

				index = dbc.getIntegerFieldByName("FieldID");
				fieldName = dbc.getFieldByName("FieldName");
				displayName = dbc.getFieldByName("DisplayName");

				try {
					preferredFieldName = dbc.getFieldByName("PreferredFieldName"); // column might not exist
				} catch (Exception e) {
					preferredFieldName = "";
				}

				fieldGroupId = dbc.getIntegerFieldByName("FieldGroupID");
				delimiterType = dbc.getIntegerFieldByName("DelimiterType");
				longString = dbc.getIntegerFieldByName("LongString");
				tableId = dbc.getIntegerFieldByName("TableID");
				joinPath = dbc.getIntegerFieldByName("JoinPath");
				hierarchyMode = dbc.getIntegerFieldByName("HierarchyMode");
				hierarchyId = dbc.getIntegerFieldByName("HierarchyID");
				keywordSearchable = convertToBoolean(dbc.getIntegerFieldByName("KeywordSearchable"));
				displayedInData = convertToBoolean( dbc.getIntegerFieldByName("DisplayedInData"));
				searchPick = convertToBoolean(dbc.getIntegerFieldByName("SearchPick"));
				fieldType = dbc.getIntegerFieldByName("FieldType");
				dataFieldSearchable = convertToBoolean(dbc.getIntegerFieldByName("DataFieldSearchable"));
				isDate = convertToBoolean( dbc.getIntegerFieldByName("IsDate"));
				displayOrder = dbc.getIntegerFieldByName("DisplayOrder");

				try {
					groupingTableId = dbc.getIntegerFieldByName("GroupingTableID");
					groupingFieldName = dbc.getFieldByName("GroupingFieldName");
				} catch (Exception e) {
					debugOut ("GroupingTableID and GroupingFieldName do not exist");
				}

				selectListBehavior = dbc.getIntegerFieldByName("SelectListBehavior");

			} catch (Exception e) {
				debugOut("Caught exception in getRecord(record)");

			}
			// create the field from the data received
			field = new CollectionServerField(((CollectionServerField)recordIn).getTemplate(),
																index, fieldName, displayName, preferredFieldName,
																fieldGroupId, delimiterType, longString, tableId, joinPath,
																hierarchyMode, hierarchyId, keywordSearchable,
																displayedInData, searchPick, unsetFlag, fieldType,
																dataFieldSearchable, isDate, displayOrder,
																groupingTableId, groupingFieldName,
																getTableNames(), hierarchyValues, getJoinNames(JOIN_TYPE_INSIGHT), fieldGroupNames);
			field.setSelectListSettings(selectListBehavior);
		}
		} finally {
			dbc.close();
		}

		return field;
	}
//------------------------------------------------------------------------------------
    /**
     * @return Vector of hierarchy name/ID pairs loaded by getRecords()
     */
    public Vector getHierarchyValues ()
    {
    	return hierarchyValues;
    }
//------------------------------------------------------------------------------------
    /**
     * @return Vector of field group name/ID pairs loaded by getRecords()
     */
    public Vector getFieldGroupNames ()
    {
    	return fieldGroupNames;
    }
//------------------------------------------------------------------------------------
     /**
     * @return Vector of entity type name/ID pairs loaded by getRecords()
     */
    public Vector getEntityTypeNames ()
    {
    	return entityTypeNames;
    }
//------------------------------------------------------------------------------------
    /**
     * Get the SQL code for selecting a set of values that are possible
     * unique IDs for the main table of the resource type. This is used in
     * conjunction with the AdministeredServerConnector method setNextValidID()
     */
	public String getNextValidIDQuery ()
	{
		StringBuffer retVal = new StringBuffer();

		// The candidates are drawn from group, entity type and field IDs together, so a new ID
		// collides with none of them. UNION also removes repeats.
		retVal.append("SELECT ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME).append(" FROM (");

		String groupIDCandidateSql = "SELECT FieldGroupID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM IRFIELDGROUPS ";
		String entityTypeIDCandidateSql = "SELECT EntityTypeID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM ISENTITYTYPES ";
		String fieldIDCandidateSql = "SELECT FieldID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM IRFIELDS ";
		String entityFieldIDCandidateSql = "SELECT FieldID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM ISENTITYFIELDS";

		retVal.append(groupIDCandidateSql).append("UNION ");
		retVal.append(entityTypeIDCandidateSql).append("UNION ");
		retVal.append(fieldIDCandidateSql).append("UNION ");
		retVal.append(entityFieldIDCandidateSql).append(") MaxUnion ORDER BY ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME);

		return retVal.toString();
	}
//------------------------------------------------------------------------------------
	/**
	 * Updates the value in the IRMAXIDS table. This table contains a single row
	 * with a single int column containing the highest ID value used for this maintable
	 * of this resource type. The stored value is only replaced when it is non-zero and
	 * smaller than the given one.
	 * @param maxID the maximum ID value currently being utilized in this maintable.
	 */
	public void updateMaxIDValue (long maxID)
	{
		DatabaseConnector dbc = null;

		try {

			dbc = getDatabaseConnector();

			// access current value in IRMAXIDS
			SqlQueryGenerator sqlg = getQueryGenerator();
			sqlg.addTable("IRMAXIDS", null, new String[] { "MaxFieldID" });
			dbc.setQuery(sqlg.getQuery());
			dbc.runQuery();

			// With no IRMAXIDS row this stays 0, and no update follows.
			int currentMaxID = 0;

			if (dbc.more())
			{
				currentMaxID = dbc.getIntegerField("MaxFieldID", 0);
			}

			dbc.close();

			// The stored value only grows and is never set from 0. For example, stored 120 with
			// maxID 150 becomes 150, while stored 0 stays 0 and stored 200 stays 200.
			if ((maxID > currentMaxID) && (currentMaxID != 0))
			{
				// update IRMAXIDS if the new maxID value is greater than the current one in the table
				dbc = getDatabaseConnector();

				StringBuffer update = new StringBuffer();
				update.append("UPDATE IRMAXIDS SET MaxFieldID = ").append(maxID);
				dbc.setQuery(update.toString());
				dbc.runUpdateQuery();
				dbc.close();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in updateMaxIDValue():\n" + InsightUtilities.getStackTrace(e));
		}
		finally {
			// This close also runs after the normal path has already closed the connector.
			if (dbc != null) {
				dbc.close();
			}
		}
	}
}
