package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds the metadata read from the database (hierarchies, relation types, field groups, fields,
 * stop list) and runs value and term indexing over it. The lookup helpers return the first match
 * on duplicate IDs and null when their array is null or holds no match.
 */
public class TrinityIndexer implements InsightTableNames
{
	protected Properties properties;
	protected TrinityTable[] tables;
	protected TrinityIndexerField[] fields;
	protected TrinityJoin[] joins;
	protected TrinityFieldGroup[] fieldGroups;
	protected String[] stopList;
	protected TrinityHierarchy[] hierarchies;
	protected ThesaurusRelationType[] thesaurusRelationTypes;
	protected TrinityIndexerField firstClassOneEntity;

	protected String primaryObjectTable = null;
	protected String primaryObjectKey = null;

	protected SqlBatchController sqlBatchController = null;

	protected boolean indexCancelled = false;

	/**
	 * Gathers the hierarchies to generate from the ISHIERARCHIES table.
	 *
	 */
	protected void gatherHierarchyData()
	{
		debugOut("  Gathering hierarchy information.");

		DatabaseConnector connector = getDatabaseConnector();

		try {
			// select*
			connector.setQuery("SELECT * FROM ISHIERARCHIES WHERE Generate = 1");

			debugOut("Get hierarchies to generate query:\n" +
					connector.getQuery());

			connector.runQuerySafe();

			// create and add hierarchies
			List hierarchyList = new Vector(1);

			while (connector.more())
			{
				TrinityHierarchy aHierarchy = new TrinityHierarchy(
						connector.getIntegerField("HierarchyID"),
						connector.getStringField("HierarchyName"),
						connector.getStringField("HierarchyIDColumnName"),
						connector.getIntegerField("TermsTableID"),
						connector.getStringField("TermIDColumnName"),
						connector.getStringField("TermColumnName"),
						connector.getIntegerField("RelationshipsTableID"),
						connector.getStringField("RelationshipTypeColumnName"),
						connector.getStringField("RelTermID1ColumnName"),
						connector.getStringField("RelTermID2ColumnName"),
						connector.getBooleanField("IsANSICompliant"));

				// set objects for aHierarchy's termsTable and relationsTable
				aHierarchy.setTermsTable(getTable(
						aHierarchy.getTermsTableID()));

				aHierarchy.setRelationsTable(getTable(
						aHierarchy.getRelationsTableID()));

				// add hierarchy to list
				hierarchyList.add(aHierarchy);

				connector.next();
			}

			// toArray with a zero-length array returns an array sized to the list, so no rows
			// gives an empty array, not null.
			hierarchies = (TrinityHierarchy[]) hierarchyList.toArray(
					new TrinityHierarchy[0]);
		}

		catch (Exception exc) {
			exitError("Exception while gathering hierarchy data:\n" +
					InsightUtilities.getStackTrace(exc));
		}

		catch (Error err) {
			exitError("Error while gathering hierarchy data:\n" +
					InsightUtilities.getStackTrace(err));
		}

		// Reached after a caught failure only if exitError returns.
		connector.close();
	}

	/**
	 * Gathers the thesaurus relation types from the database.
	 *
	 */
	protected void gatherThesaurusRelationTypes()
	{
		debugOut("  Gathering thesaurus relation type information.");

		DatabaseConnector connector = getDatabaseConnector();

		try {
			// select*
			connector.setQuery("SELECT * FROM IRTHESAURUSRELATIONTYPES");

			debugOut("Get thesaurus relation types query:\n" +
					connector.getQuery());

			connector.runQuerySafe();

			// create and add relation types
			List relationTypes = new Vector(1);

			while (connector.more())
			{
				ThesaurusRelationType type = new ThesaurusRelationType(
						connector.getIntegerField("RelationTypeID"),
						connector.getFieldByName("RelationTypeName"),
						connector.getFieldByName("RelationTypeAbbr"),
						connector.getFieldByName("RelationTypeDesc"));

				relationTypes.add(type);

				connector.next();
			}

			thesaurusRelationTypes = (ThesaurusRelationType[]) relationTypes.toArray(
					new ThesaurusRelationType[0]);
		}

		catch (Exception exc) {
			exitError("Exception while gathering thesaurus relation types:\n" +
					InsightUtilities.getStackTrace(exc));
		}

		catch (Error err) {
			exitError("Error while gathering thesaurus relation types:\n" +
					InsightUtilities.getStackTrace(err));
		}

		connector.close();
	}

	/**
	 * Collects all the field-group information from the database.
	 */
	protected void gatherFieldGroupData()
	{
		debugOut("");
		debugOut("Gathering field-group information.");
		try {
			DatabaseConnector dbConnector = getDatabaseConnector();

			//connect, build query, run query
			dbConnector.setQuery(
					"SELECT * FROM IRFIELDGROUPS ORDER BY DisplayOrder;");
			
			dbConnector.runQuery();

			Vector fieldGroupsVector = new Vector();
			TrinityFieldGroup fieldGroup;

			debugOut("");
			// The while loop is the body of this if, so the else pairs with the if. An empty
			// IRFIELDGROUPS result goes to exitError, while a cancelled index only ends the loop
			// early and keeps the groups read so far.
			if (dbConnector.more())
			while (dbConnector.more() && !indexCancelled) {
				fieldGroup = new TrinityFieldGroup();

				fieldGroup.fieldGroupID = getIntegerField(dbConnector, "FieldGroupID");
				fieldGroup.displayName = getStringField(dbConnector, "DisplayName");
				fieldGroup.fieldGroupType = getIntegerField(dbConnector, "FieldGroupType");

				debugOut("  FieldGroup #" + fieldGroup.fieldGroupID + ": " + fieldGroup.displayName);
				fieldGroupsVector.addElement(fieldGroup);

				dbConnector.next();
			}
			// error obtaining field-group data
			else {
				exitError("Cannot gather field-group data from IRFIELDGROUPS table.");
			}

			dbConnector.close();

			fieldGroups = new TrinityFieldGroup[fieldGroupsVector.size()];

			for (int i = 0; i < fieldGroups.length; i++) {
				fieldGroups[i] = (TrinityFieldGroup) fieldGroupsVector.elementAt(i);
			}
		} catch (Exception exc) {
			exitError("Exception while gathering field-group data:\n" +
					InsightUtilities.convertStackTraceToString(exc));
		}
	}

	/**
	 * Collects and links all the field information from the database.
	 */
	protected void gatherFieldData()
	{
		debugOut("");
		debugOut("Gathering field information.");
		try {
			DatabaseConnector dbConnector = getDatabaseConnector();

			//select all fields and their type name to be used in the TrinityIndexerField object
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			
			queryGenerator.addTable("IRFIELDS", null, "*");

			queryGenerator.addTable("IRTYPES", null, "*");

			queryGenerator.addJoin("IRFIELDS", new String[] {"FieldType"}, 
								   "IRTYPES", new String[] {"TypeID"}, 
								   0);
								
			queryGenerator.addOrderBy("IRFIELDS", "DisplayOrder");

			//connect, build query, run query
			dbConnector.setQuery(queryGenerator.getQuery());
			dbConnector.runQuery();

			Vector fieldsVector = new Vector();
			TrinityIndexerField field;
			int i;

			debugOut("");
			// Same if/while/else shape as the field-group loop: no rows goes to exitError, and
			// cancellation keeps only the fields read so far.
			if (dbConnector.more())
			while (dbConnector.more() && !indexCancelled) {
				field = new TrinityIndexerField();

				//pieces of the TrinityIndexerField
				field.fieldID = getIntegerField(dbConnector, "FieldID");
				field.displayName = getStringField(dbConnector, "DisplayName");
				field.setType(getStringField(dbConnector, "TypeCode"));
				field.sourceName = getStringField(dbConnector, "FieldName");
				// Only a stored value of exactly 1 makes the field searchable. Any other number
				// gives false.
				field.searchable = (getIntegerField(dbConnector, "KeywordSearchable") == 1);

				// set the preferred field name //
				field.setPreferredFieldName(getStringField(dbConnector,
						"PreferredFieldName"));

				// set hierarchy ID if available, process errors silently //
				try {
					// HierarchyID is optional. A failed read leaves the field's hierarchy ID as it
					// was, with no log entry.
					field.setHierarchyID(dbConnector.getIntegerField("HierarchyID"));
				}
				catch (Exception exc) {}

				// if field has a grouping field, set it //
				String groupingFieldName = null;
				try {
					groupingFieldName = dbConnector.getFieldByName(
							"GroupingFieldName");
				}
				catch (Exception exc) {
					groupingFieldName = null;
				}

				field.setGroupingFieldName(groupingFieldName);

				// get and set the grouping table, if any //
				int tableID = 0;

				// A missing or unreadable GroupingTableID becomes 0. That matches no table unless
				// one has ID 0, in which case that table becomes the grouping table.
				try {
					tableID = dbConnector.getIntegerField(
							"GroupingTableID");
				}
				catch (Exception exc) {
					tableID = 0;
				}

				// The tables, joins and fieldGroups arrays must already be loaded, and
				// gatherFieldGroupData must run first. If one is null, .length throws inside the
				// outer try and the run ends through exitError.
				for (i = 0; i < tables.length; i++) {
					if (tableID == tables[i].tableID) {
						field.setGroupingTable(tables[i]);
						break;
					}
				}

				//keep a pointer to the object table this field belongs to
				tableID = getIntegerField(dbConnector, "TableID");

				for (i = 0; i < tables.length; i++)
				{
					if (tableID == tables[i].tableID)
					{
						field.table = tables[i];
						break;
					}
				}

				//set first join
				int joinID = 0;

				joinID = getIntegerField(dbConnector, "JoinPath");
				field.joinID = joinID;

				// A JoinPath of 0 or less leaves field.join null. findFirstClassOneEntity relies
				// on that null.
				if (joinID > 0)
				{
					for (i = 0; i < joins.length; i++)
					{
						if (joinID == joins[i].joinID)
						{
							field.join = joins[i];
							break;
						}
					}
				}

				//set fieldGroup
				int fieldGroupID = 0;

				fieldGroupID = getIntegerField(dbConnector, "FieldGroupID");
				
				// A missing field group is only logged. The field is still added with a null
				// fieldGroup, so findFirstClassOneEntity skips it.
				if (fieldGroupID == 0)
				{
					debugOut("Error: " + field.displayName + 
							 " has no field-group set!");
				}
				
				for (i = 0; i < fieldGroups.length; i++)
				{
					if (fieldGroupID == fieldGroups[i].fieldGroupID)
					{
						field.fieldGroup = fieldGroups[i];
						break;
					}
				}

				if (field.fieldGroup != null)
				{
					debugOut("  Field #" + field.fieldID + ": " + 
							 field.displayName + ", field group " + 
							 field.fieldGroup.fieldGroupID);
				}
				else
				{
					debugOut("  Field #" + field.fieldID + ": " +
							 field.displayName + " has no field-group!");
				}

				debugOut("    first join: " + field.join);
				//add field
				fieldsVector.addElement(field);

				dbConnector.next();
			}
			// error obtaining field data
			else {
				exitError("Cannot gather collection data from IRFIELDS table.");
			}

			dbConnector.close();

			//construct array from vector
			fields = new TrinityIndexerField[fieldsVector.size()];

			for (i = 0; i < fields.length; i++) {
				fields[i] = (TrinityIndexerField) fieldsVector.elementAt(i);
			}
		}
		catch (Exception exc) {
			exitError("Exception while gathering field data:\n" +
				InsightUtilities.convertStackTraceToString(exc));
		}
	}

	/**
	 * Collects the stop list from the database.
	 */
	protected void gatherStopList()
	{
		try {
			stopList = getStopList(getDatabaseConnector());
		}
		catch (Exception exc) {
			exitError("Exception while gathering stop list:\n" +
					InsightUtilities.convertStackTraceToString(exc));
		}
	}

	/**
	 * Returns a reference to the table object which has an internal ID
	 * matching the given tableID.
	 *
	 * @param tableID the internal ID number of the wanted table object.
	 * 
	 */
	protected TrinityTable getTable(int tableID) {
		for (int i = 0; (tables != null) && (i < tables.length); i++) {
			if (tables[i].getTableID() == tableID) {
				return tables[i];
			}
		}

		return null;
	}

	/**
	 * Returns the join with the given joinID, or null if it cannot be found
	 */
	protected TrinityJoin getJoin(int joinID) {
		for (int i = 0; (joins != null) && (i < joins.length); i++) {
			if (joins[i].joinID == joinID) {
				return joins[i];
			}
		}

		return null;
	}

	/**
	 * Returns the first field with the given fieldID, or null if it cannot be
	 * found
	 */
	protected TrinityIndexerField getField(int fieldID) {
		for (int i = 0; (fields != null) && (i < fields.length); i++) {
			if (fields[i].fieldID == fieldID) {
				return fields[i];
			}
		}

		return null;
	}

	/**
	 * Returns true if the string passed in is in the stop list,
	 * ignoring case.
	 */
	protected boolean isStopWord(String term) {
		// A null term or a missing stop list gives false, and null entries in the list are
		// skipped.
		for (int i = 0; (term != null) && (stopList != null) && (i < stopList.length); i++) {
			if ((stopList[i] != null) && stopList[i].equalsIgnoreCase(term)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first thesaurus relation type with the given type code, 
	 * or null if it cannot be found.
	 */
	protected ThesaurusRelationType getThesaurusRelationType(int typeCode) {
		for (int i = 0; (thesaurusRelationTypes != null) && (i <
				thesaurusRelationTypes.length); i++) {
			if (thesaurusRelationTypes[i].getTypeCode() == typeCode) {
				return thesaurusRelationTypes[i];
			}
		}

		return null;
	}

	/**
	 * Returns a relation type by abbreviation.
	 *
	 * @param abbr The abbreviation that uniquely specified a relation.
	 * 
	 */
	protected ThesaurusRelationType getThesaurusRelationType(String abbr) {
		// The abbreviation is compared ignoring case, and a null abbreviation gives null.
		for (int i = 0; (abbr != null) && (thesaurusRelationTypes != null) && 
				(i < thesaurusRelationTypes.length); i++) {
			if ((thesaurusRelationTypes[i].getAbbreviation() != null) && 
					thesaurusRelationTypes[i].getAbbreviation().equalsIgnoreCase(
					abbr)) {
				return thesaurusRelationTypes[i];
			}
		}

		return null;
	}

	/**
	 * Grab the primary object table for this collection, either from the props
	 * or set to default.
	 */
	protected void setPrimaryObjectTable() {
		// use default
		if ((primaryObjectTable == null) || (primaryObjectTable.length() == 0)) {
			// The hard default is assigned first, so it still applies when properties is null. A
			// value that is already non-empty is kept as it is.
			primaryObjectTable = "Objects";

			if (properties != null) {
				primaryObjectTable = properties.getProperty("PrimaryObjectTable",
						"Objects");
			}
		}
	}

	/**
	 * Grab the primary object key for this collection, either from the props
	 * or set to default.
	 */
	protected void setPrimaryObjectKey() {
		// use default
		if ((primaryObjectKey == null) || (primaryObjectKey.length() == 0)) {
			// Same rule as the primary object table: "ObjectID" unless the properties or an
			// earlier non-empty value say otherwise.
			primaryObjectKey = "ObjectID";

			if (properties != null) {
				primaryObjectKey = properties.getProperty("PrimaryObjectKey",
						"ObjectID");
			}
		}
	}

	/**
	 * Finds the first field that has a field group and no join, and keeps it
	 * as the first class-one entity.
	 */
	protected boolean findFirstClassOneEntity() {
		// fields must be loaded first. Fields come in DisplayOrder, so the lowest-ordered field
		// with a group and no join wins. On false, firstClassOneEntity keeps its previous value.
		for (int i = 0; i < fields.length; i++) {
			if ((fields[i].fieldGroup != null)
					&& (fields[i].join == null)) {
				firstClassOneEntity = fields[i];
				return true;
			}
		}

		return false;
	}

	/**
	 * Does term and value indexing for fields that qualify.
	 * Value indexing is done first and then term indexing.  Batch controller
	 * objects need to be set prior to calling this method.
	 */
	protected void doFullIndexing(Integer uniqueCollectionID) {
		// value indexing //
		if (!indexCancelled) {
			// Value indexing must come before term indexing. Cancellation is checked before each
			// step, so a cancel during value indexing skips term indexing.
			doValueIndexing(uniqueCollectionID);
		}

		// term indexing //
		if (!indexCancelled) {
			doTermIndexing(uniqueCollectionID, true);
		}

		debugOut("");
		// sqlBatchController must be set before this call. Dividing before the int cast keeps
		// large totals in range, and the cast drops the remainder: 125400 becomes 125.
		debugOut("SQL command execution time: " +
				formatTimeString((int)(sqlBatchController.getExecTime() / 1000L)));
	}
}
