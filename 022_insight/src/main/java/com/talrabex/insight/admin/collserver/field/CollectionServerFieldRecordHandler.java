/*
 * Reads and writes rows of the IRFields table for an administered collection server, turning each
 * row into a CollectionServerField and each field back into a row. getRecords first loads four
 * lookup lists (tables, hierarchies, type-1 joins and field groups) into instance fields, then
 * builds one field object per IRFields row and passes the same four list objects to each.
 * getRecord reuses whatever lists the latest getRecords call left, which are empty until
 * getRecords has run. doInsert builds an INSERT whose column list and value list must stay in
 * step, and doDelete removes a row by index. Exceptions from database work are caught and logged
 * rather than thrown to the caller.
 */
package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CollectionServerFieldRecordHandler extends DatabaseRecordHandler
{
	/**
	 * Lookup lists that getRecords fills and passes by reference into every field it builds; each
	 * getRecords call assigns new Vectors rather than clearing these, so fields built earlier keep
	 * the lists they were given.
	 */
	Vector hierarchyValues = new Vector();
	Vector tableNames = new Vector();
	Vector joinTables = new Vector();
	Vector fieldGroupNames = new Vector();

	public CollectionServerFieldRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "CollectionServerFieldRecordHandler";
	}

	// Doubles single quotes so a value can be embedded in an SQL string literal
	private static String escapeQuotes(String value)
	{
		// A value such as O'Neil becomes O''Neil; a null value stays null, which the string
		// concatenation in doInsert then writes as the text null inside quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Writes the field as one new IRFields row, taking FieldID from the field itself; any
	 * exception while building or running the statement is logged and the method returns normally.
	 */
	public void doInsert(DatabaseRecord ir)
	{
		debugOut("in doInsert()");
		CollectionServerField field = (CollectionServerField) ir;

		try
		{
			DatabaseConnector insertCon = getDatabaseConnector();
			StringBuffer stmt = new StringBuffer("");

			stmt.append("INSERT INTO IRFields ");
			stmt.append("( FieldID, FieldGroupID, DisplayName, ");
			// PreferredFieldName is listed only when non-empty; the identical test in the VALUES
			// part must stay in step with this one, or the column and value counts differ.
			if(field.getPreferredFieldName() != null && !field.getPreferredFieldName().equals(""))
				stmt.append("PreferredFieldName, ");
			stmt.append("FieldType, FieldName, TableID, JoinPath, ");
			// The two grouping columns are listed only when a grouping table id is set and its
			// field name is non-empty; the matching test in the VALUES part adds the two values
			// under the same condition.
			if(field.getGroupingTableId() != 0 && !field.getGroupingFieldName().equals("") )
			{
				stmt.append("GroupingTableId, GroupingFieldName , ");
			}
			stmt.append("DelimiterType, DisplayOrder, ");
			stmt.append("DataFieldSearchable, ");
			stmt.append("KeywordSearchable, DisplayedInData, ");
			stmt.append("SearchPick, LongString, IsDate, HierarchyMode");

            // HierarchyID and SelectListBehavior are always listed, so the last two values
            // appended below must always be present.
            stmt.append(", HierarchyID");
            stmt.append(", SelectListBehavior");
			stmt.append(")");
			stmt.append(" VALUES(");

			// Numbers are appended bare, while text values are wrapped in single quotes after
			// escaping.
			stmt.append(field.getFieldId() + ", ");
			stmt.append(field.getFieldGroupId() + ", ");

			stmt.append("'" + escapeQuotes(field.getDisplayName()) + "', ");

			if(field.getPreferredFieldName() != null && !field.getPreferredFieldName().equals(""))
				stmt.append("'" + escapeQuotes(field.getPreferredFieldName()) + "', ");
			stmt.append(field.getFieldType() + ", ");
			stmt.append("'" + escapeQuotes(field.getFieldName()) + "', ");
			stmt.append(field.getTableId() + ", ");

			// The JoinPath column receives the field's join id.
			stmt.append(field.getJoinId() + ", ");

			if(field.getGroupingTableId() != 0 && !field.getGroupingFieldName().equals("") )
			{
				stmt.append(field.getGroupingTableId() + ", ");
				stmt.append("'" + escapeQuotes(field.getGroupingFieldName()) + "', ");
			}

			stmt.append(field.getDelimiterType() + ", ");

			stmt.append(field.getDisplayOrder() + ", ");

			// These six values follow the column order DataFieldSearchable, KeywordSearchable,
			// DisplayedInData, SearchPick, LongString, IsDate; KeywordSearchable takes
			// getSearchable and LongString takes getStringType as written.
			stmt.append(convertToInt(field.getDataFieldSearchable()) + ", ");
			stmt.append(convertToInt(field.getSearchable()) + ", ");
			stmt.append(convertToInt(field.getDisplayedInData()) + ", ");
			stmt.append(convertToInt(field.getSearchPick()) + ", ");
			stmt.append(field.getStringType() + ", ");
			stmt.append(convertToInt(field.getIsDate()) + ", ");

			// When HierarchyMode is 0 the HierarchyID is written as 0 whatever the field holds;
			// for example mode 2 with hierarchy id 7 ends the values with 2, 7, then the
			// select-list setting.
			stmt.append(field.getHierarchyMode() + "");
			if(field.getHierarchyMode() != 0)
				stmt.append(", " + field.getHierarchyId());
			else
				stmt.append(", 0");
            // The select-list setting is read straight from the field's selectListSetting member.
            stmt.append(", " + field.selectListSetting);
			stmt.append(")");

			insertCon.setQuery(stmt.toString());
			debugOut("insertField DML statement: \n" + insertCon.getQuery(), 3);
			insertCon.runQuery();
			insertCon.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in doInsert(): " + e);
		}
	}//end doInsert()

	/**
	 * Removes the IRFields row whose FieldID equals the record's index; if no row matches, nothing
	 * is deleted, and any exception is only logged.
	 */
	public void doDelete(DatabaseRecord ir)
	{
		debugOut("in doDelete()");
		CollectionServerField field = (CollectionServerField) ir;

		try
		{
			DatabaseConnector deleteCon = getDatabaseConnector();
			deleteCon.setQuery("DELETE FROM IRFields WHERE FieldID = " + field.getIndex());

			debugOut("deleteField DML: \n" + deleteCon.getQuery(), 3);
			deleteCon.runQuery();
			deleteCon.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}

	/**
	 * Refreshes the four lookup lists, then returns one CollectionServerField per IRFields row in
	 * FieldID order; a failed lookup query leaves its list empty, and a failed fields query
	 * returns whatever fields were built before the failure.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		Vector fields = new Vector();

		//Field Specific
		int fieldId = -1;
		String fieldName = "";
		String displayName = "";
		String preferredFieldName = "";
		int fieldGroupId = -1;
		int delimiterType = -1;
		int longString = -1;
		int tableId = -1;
		int joinPath = -1;
		int hierarchyMode = -1;
		int hierarchyId = -1;

		//SearchPreferences Specific
		int fieldType = -1;
		boolean keywordSearchable = false;
		boolean displayedInData = false;
		boolean searchPick = false;
		// searchable is never read from a row here, so every field built by this method receives
		// false for it.
		boolean searchable = false;
		boolean dataFieldSearchable = false;
		boolean isDate = false;

		//Field Group Specific
		int displayOrder = -1;

		int groupingTableId = -1;
		String groupingFieldName = "";

		DatabaseConnector tableCon = getDatabaseConnector();
		try
		{
			// The list is replaced before the query runs, so if the query fails, the list stays
			// empty rather than keeping older entries.
			tableNames = new Vector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			queryGenerator.addTable("ISTables", null, new String[]{ "TableName", "TableID" });
			queryGenerator.addOrderBy("ISTables", "TableID");
			tableCon.setQuery(queryGenerator.getQuery());

			debugOut("Tables query: \n" + tableCon.getQuery(), 3);
			tableCon.runQuery();
			if (tableCon.more())
			{
				while(tableCon.more())
				{
					int id = tableCon.getIntegerFieldByName("TableID");
					String name = tableCon.getFieldByName("TableName");
					CollectionServerFieldTableInfo info = new CollectionServerFieldTableInfo(id, name);
					tableNames.addElement(info);
					tableCon.next();
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Caught exception: " + e);
		}
		// close runs outside the try, so the connection is released even after a logged exception.
		tableCon.close();

		DatabaseConnector hierarchyCon = getDatabaseConnector();
		try
		{
			hierarchyValues = new Vector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			queryGenerator.addTable("ISHierarchies", null, new String[]{ "HierarchyName", "HierarchyID" });
			queryGenerator.addOrderBy("ISHierarchies", "HierarchyID");
			hierarchyCon.setQuery(queryGenerator.getQuery());

			debugOut("Hierarchies query: \n" + hierarchyCon.getQuery(), 3);
			hierarchyCon.runQuery();
			if (hierarchyCon.more())
			{
				while(hierarchyCon.more())
				{
					int id = hierarchyCon.getIntegerFieldByName("HierarchyID");
					String name = hierarchyCon.getFieldByName("HierarchyName");
					CollectionServerFieldTableInfo info = new CollectionServerFieldTableInfo(id, name);
					hierarchyValues.addElement(info);
					hierarchyCon.next();
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Caught exception: " + e);
		}
		hierarchyCon.close();

		DatabaseConnector joinCon = getDatabaseConnector();

		try
		{
			joinTables = new Vector();
			// ISTables is joined twice so both ends of each join get a name, and only rows with
			// JoinType 1 are read.
			joinCon.setQuery("SELECT J.*, T1.TableName AS StartTableName, T2.TableName AS EndTableName FROM ISJoins J, ISTables T1, ISTables T2 WHERE (J.StartTableID = T1.TableID AND J.EndTableID=T2.TableID AND J.JoinType=1)");
			debugOut("Joins query: \n" + joinCon.getQuery(), 3);
			joinCon.runQuery();
			if (joinCon.more())
			{
				while(joinCon.more())
				{
					int id = joinCon.getIntegerFieldByName("JoinID");
					// The label names the start table, then the end table, for example Orders =>
					// Customers.
					StringBuffer buf = new StringBuffer(joinCon.getFieldByName("StartTableName")).append(" => ").append(joinCon.getFieldByName("EndTableName"));
					CollectionServerFieldTableInfo info = new CollectionServerFieldTableInfo(id, buf.toString());
					joinTables.addElement(info);
					joinCon.next();
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Caught exception: " + e);
		}
		joinCon.close();

		DatabaseConnector fieldGroupCon = getDatabaseConnector();
		try
		{
			fieldGroupNames = new Vector();

			SqlQueryGenerator queryGenerator = getQueryGenerator();

			queryGenerator.addTable("IRFieldGroups", null, new String[]{ "FieldGroupID", "DisplayName", "DisplayOrder"});
			queryGenerator.addOrderBy("IRFieldGroups", "FieldGroupID");
			fieldGroupCon.setQuery(queryGenerator.getQuery());

			debugOut("FieldGroups query: \n" + fieldGroupCon.getQuery(), 3);
			fieldGroupCon.runQuery();
			if (fieldGroupCon.more())
			{
				while(fieldGroupCon.more())
				{
					int id = fieldGroupCon.getIntegerFieldByName("FieldGroupID");
					// displayName and displayOrder reuse the method's field locals; each field row
					// assigns them again before use.
					displayName = fieldGroupCon.getFieldByName("DisplayName");
					displayOrder = fieldGroupCon.getIntegerFieldByName("DisplayOrder");

					CollectionServerFieldTableInfo info = new CollectionServerFieldTableInfo(id, displayName);
					// The group's display order travels with its info entry, since the constructor
					// takes only an id and a name.
					info.setDisplayOrder(displayOrder);
					fieldGroupNames.addElement(info);
					fieldGroupCon.next();
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Caught exception: " + e);
		}
		fieldGroupCon.close();

		DatabaseConnector recCon = getDatabaseConnector();
		try
		{
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			// All columns are fetched because the optional PreferredFieldName and grouping columns
			// are read by name below.
			queryGenerator.addTable("IRFields", null, "*");
			queryGenerator.addOrderBy("IRFields", "FieldID");
			recCon.setQuery(queryGenerator.getQuery());

			debugOut("Fields query: \n" + recCon.getQuery(), 3);
			recCon.runQuery();
			if (recCon.more())
			{
				while(recCon.more())
				{
					CollectionServerField field = null;
					int selectListSearchPref = 0;
					try
					{
						fieldId = recCon.getIntegerFieldByName("FieldID");

						fieldName = recCon.getFieldByName("FieldName");
						displayName = recCon.getFieldByName("DisplayName");

						// A failed read of PreferredFieldName falls back to an empty string, so
						// the row still loads.
						try
						{
							preferredFieldName = recCon.getFieldByName("PreferredFieldName");
						}
						catch(Exception e)
						{
							preferredFieldName = "";
						}

						fieldGroupId = recCon.getIntegerFieldByName("FieldGroupID");
						delimiterType = recCon.getIntegerFieldByName("DelimiterType");
						longString = recCon.getIntegerFieldByName("LongString");

						tableId = recCon.getIntegerFieldByName("TableID");
						joinPath = recCon.getIntegerFieldByName("JoinPath");

						hierarchyMode = recCon.getIntegerFieldByName("HierarchyMode");
						hierarchyId = recCon.getIntegerFieldByName("HierarchyID");

						keywordSearchable = convertToBoolean(recCon.getIntegerFieldByName("KeywordSearchable"));
						displayedInData = convertToBoolean(recCon.getIntegerFieldByName("DisplayedInData"));
						searchPick = convertToBoolean(recCon.getIntegerFieldByName("SearchPick"));

						fieldType = recCon.getIntegerFieldByName("FieldType");
						dataFieldSearchable = convertToBoolean(recCon.getIntegerFieldByName("DataFieldSearchable"));
						isDate = convertToBoolean(recCon.getIntegerFieldByName("IsDate"));

						displayOrder = recCon.getIntegerFieldByName("DisplayOrder");

						// If either grouping column cannot be read, the grouping values keep those
						// of the previous row, or the defaults of -1 and an empty name.
						try
						{
							groupingTableId = recCon.getIntegerFieldByName("GroupingTableID");
							groupingFieldName = recCon.getFieldByName("GroupingFieldName");
						}
						catch(Exception e)
						{
							debugOut("GroupingTableID and GroupingFieldName do not exist");
						}

						// selectListSearchPref is reset to 0 for each row, so any exception
						// earlier in this try leaves 0 for this row.
						selectListSearchPref = recCon.getIntegerFieldByName("SelectListBehavior");
					}
					catch(Exception e)
					{
						debugOut("Exception in get record: " + e);
					}
					// The field is constructed even when reading the row threw, so every returned
					// row yields one object, sharing the four lookup lists.
					field = new CollectionServerField((CollectionServer) serverConnector.getAdministeredServer(), fieldId, fieldName, displayName, preferredFieldName, fieldGroupId, delimiterType, longString, tableId, joinPath, hierarchyMode, hierarchyId, keywordSearchable, displayedInData, searchPick, searchable, fieldType, dataFieldSearchable, isDate, displayOrder, groupingTableId, groupingFieldName, tableNames, hierarchyValues, joinTables, fieldGroupNames);
					field.setSelectListSettings(selectListSearchPref);
					if(field != null)
					{
						fields.addElement(field);
					}
					recCon.next();
				}
			}
			recCon.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in getRecord, and end of method");
		}

		return fields;
	} //end getRecords

	/**
	 * Reloads one field by the FieldID of the given record and returns null when no row matches;
	 * the lookup lists it attaches are those from the latest getRecords call, not reloaded here.
	 */
	public DatabaseRecord getRecord(DatabaseRecord serverRecord)
	{
		debugOut("in getRecord(record)");
		CollectionServerField field = null;

		int indexID = -1;
		String fieldName = "";
		String displayName = "";
		String preferredFieldName = "";
		int fieldGroupId = -1;
		int delimiterType = -1;
		int longString = -1;
		int tableId = -1;
		int joinPath = -1;
		// These locals are fresh on each call, so a failed column read leaves these defaults in
		// place; for example, HierarchyMode stays 0 here, whereas getRecords starts it at -1.
		int hierarchyMode = 0;
		int hierarchyId = -1;
		boolean keywordSearchable = false;
		boolean displayedInData = false;
		boolean searchPick = false;
		boolean searchable = false;
		int fieldType = -1;
		boolean dataFieldSearchable = false;
		boolean isDate = false;

		int displayOrder = -1;

		int groupingTableId = -1;
		String groupingFieldName = "";

		int selectListSearchPref = 0;

		// Seeded from the record's index and replaced by the FieldID column once a row is found.
		indexID = serverRecord.getIndex();

		DatabaseConnector recCon = getDatabaseConnector();

		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable("IRFields", null, "*");
		// Only the first returned row is read, even if more than one row matches this condition.
		queryGenerator.appendToWhere("FieldID = " + ((CollectionServerField) serverRecord).getFieldId());
		queryGenerator.addOrderBy("IRFields", "FieldID");
		recCon.setQuery(queryGenerator.getQuery());

		debugOut("CollectionServer field query: \n" + recCon.getQuery(), 3);

		recCon.runQuery();
		if (recCon.more())
		{
			if (field == null)
			{
				try
				{
					indexID = recCon.getIntegerFieldByName("FieldID");

					fieldName = recCon.getFieldByName("FieldName");
					displayName = recCon.getFieldByName("DisplayName");

					try
					{
						preferredFieldName = recCon.getFieldByName("PreferredFieldName");
					}
					catch(Exception e)
					{
						preferredFieldName = "";
					}


					fieldGroupId = recCon.getIntegerFieldByName("FieldGroupID");
					delimiterType = recCon.getIntegerFieldByName("DelimiterType");
					longString = recCon.getIntegerFieldByName("LongString");

					tableId = recCon.getIntegerFieldByName("TableID");
					joinPath = recCon.getIntegerFieldByName("JoinPath");
					hierarchyMode = recCon.getIntegerFieldByName("HierarchyMode");
					hierarchyId = recCon.getIntegerFieldByName("HierarchyID");

					keywordSearchable = convertToBoolean(recCon.getIntegerFieldByName("KeywordSearchable"));
					displayedInData = convertToBoolean(recCon.getIntegerFieldByName("DisplayedInData"));
					searchPick = convertToBoolean(recCon.getIntegerFieldByName("SearchPick"));

					fieldType = recCon.getIntegerFieldByName("FieldType");
					dataFieldSearchable = convertToBoolean(recCon.getIntegerFieldByName("DataFieldSearchable"));
					isDate = convertToBoolean(recCon.getIntegerFieldByName("IsDate"));

					displayOrder = recCon.getIntegerFieldByName("DisplayOrder");
					try
					{
						groupingTableId = recCon.getIntegerFieldByName("GroupingTableID");
						groupingFieldName = recCon.getFieldByName("GroupingFieldName");
					}
					catch(Exception e)
					{
						debugOut("GroupingTableID and GroupingFieldName do not exist");
					}
					selectListSearchPref = recCon.getIntegerFieldByName("SelectListBehavior");
				}
				catch(Exception e)
				{
					debugOut("Caught exception in getRecord(record)");
				}
				field = new CollectionServerField((CollectionServer) serverConnector.getAdministeredServer(), indexID, fieldName, displayName, preferredFieldName, fieldGroupId, delimiterType, longString, tableId, joinPath, hierarchyMode, hierarchyId, keywordSearchable, displayedInData, searchPick, searchable, fieldType, dataFieldSearchable, isDate, displayOrder, groupingTableId, groupingFieldName, tableNames, hierarchyValues, joinTables, fieldGroupNames);
				field.setSelectListSettings(selectListSearchPref);
			}
		}
		// Closed whether or not a row was found; exceptions from running the query itself are not
		// caught here.
		recCon.close();

		return field;
	} //end getRecord(record)

	/**
	 * These getters return the live lists, not copies, so callers share the same objects that the
	 * built fields hold until the next getRecords call replaces them.
	 */
	public Vector getTableNames()
	{
		return tableNames;
	}
	public Vector getHierarchyValues()
	{
		return hierarchyValues;
	}
	public Vector getJoinNames()
	{
		return joinTables;
	}
	public Vector getFieldGroupNames()
	{
		return fieldGroupNames;
	}

	/**
	 * Lists every existing FieldID in ascending order under the column alias that
	 * AdministeredServerConnector names as CANDIDATE_INDEX_NAME.
	 */
	public String getNextValidIDQuery()
	{
		return "SELECT FieldID AS " +
			AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM IRFields" +
			" ORDER BY FieldID";
	}
}
