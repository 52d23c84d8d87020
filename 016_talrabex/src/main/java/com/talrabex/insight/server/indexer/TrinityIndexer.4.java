/*
 * Loads indexing metadata from the content database (hierarchies, thesaurus relation types, field
 * groups, fields and the stop list) into arrays, then answers lookups by scanning those arrays and
 * runs a full index pass. Field loading resolves each row's table, join and field-group IDs
 * against the tables, joins and fieldGroups arrays, so those must be filled before gatherFieldData
 * runs; hierarchy loading likewise resolves table IDs through getTable. Any failure while loading
 * is reported through exitError. The indexCancelled flag is shared: the field loops stop early
 * once it is set, and doFullIndexing skips its remaining stages.
 */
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

public class TrinityIndexer
	implements InsightTableNames
{

	//
	// Members.
	//

	protected Properties properties;

	/**
	 * Lookup arrays filled by the gather methods and searched linearly by ID; the lookup helpers
	 * treat a null array as having no entries.
	 */
	protected TrinityTable[] tables;
	protected TrinityIndexerField[] fields;
	protected TrinityJoin[] joins;
	protected TrinityFieldGroup[] fieldGroups;
	protected String[] stopList;
	protected TrinityHierarchy[] hierarchies;
	protected ThesaurusRelationType[] thesaurusRelationTypes;

	/**
	 * Set only by findFirstClassOneEntity; it holds the first loaded field that has a field group
	 * but no join.
	 */
	protected TrinityIndexerField firstClassOneEntity;

	/**
	 * Filled lazily by setPrimaryObjectTable and setPrimaryObjectKey; null or empty means not yet
	 * resolved.
	 */
	protected String primaryObjectTable = null;
	protected String primaryObjectKey = null;

	protected SqlBatchController sqlBatchController = null;

	/**
	 * Once true, the gather loops stop after the current row and keep the rows read so far, and
	 * doFullIndexing skips any stage not yet started.
	 */
	protected boolean indexCancelled = false;

	/**
	 * Only hierarchies flagged Generate = 1 are loaded. Each one's terms and relations tables are
	 * resolved through getTable, so they are null if tables is not yet loaded or holds no matching
	 * ID.
	 */
	protected void gatherHierarchyData() {
		// Gather hierarchy information from the content database.
		debugOut("  Gathering hierarchy information.");

		DatabaseConnector connector = getDatabaseConnector();
		try {
			connector.setQuery("SELECT * FROM ISHIERARCHIES WHERE Generate = 1");
			debugOut("Get hierarchies to generate query:\n" + connector.getQuery());

			connector.runQuerySafe();

			List hierarchyList = new Vector(1);

			while (connector.more()) {
				TrinityHierarchy hierarchy = new TrinityHierarchy(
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
					connector.getBooleanField("IsANSICompliant")
				);

				hierarchy.setTermsTable(getTable(hierarchy.getTermsTableID()));
				hierarchy.setRelationsTable(getTable(hierarchy.getRelationsTableID()));

				hierarchyList.add(hierarchy);

				connector.next();
			}

			// A zero-length typed array makes toArray return a correctly typed array, so no
			// matching rows yields an empty array rather than null.
			hierarchies = (TrinityHierarchy[])hierarchyList.toArray(new TrinityHierarchy[0]);
		}
		catch (Exception e) {
			// Problem getting the data.
			exitError("Exception while gathering hierarchy data:\n" + InsightUtilities.getStackTrace(e));
		}
		catch (Error err) {
			// Problem getting the data.
			exitError("Error while gathering hierarchy data:\n" + InsightUtilities.getStackTrace(err));
		}

		// The close sits outside the try, so it is still reached after a caught failure as long as
		// exitError returns.
		connector.close();
	}

	/**
	 * Loads every thesaurus relation type; the name, abbreviation and description are read with
	 * getFieldByName and the ID as an integer.
	 */
	protected void gatherThesaurusRelationTypes() {
		// Gather thesaurus relation types from the content database.
		debugOut("  Gathering thesaurus relation type information.");

		DatabaseConnector connector = getDatabaseConnector();
		try {
			connector.setQuery("SELECT * FROM IRTHESAURUSRELATIONTYPES");
			debugOut("Get thesaurus relation types query:\n" + connector.getQuery());

			connector.runQuerySafe();

			List trtList = new Vector(1);

			while (connector.more()) {
				ThesaurusRelationType trt = new ThesaurusRelationType(
					connector.getIntegerField("RelationTypeID"),
					connector.getFieldByName("RelationTypeName"),
					connector.getFieldByName("RelationTypeAbbr"),
					connector.getFieldByName("RelationTypeDesc")
				);

				trtList.add(trt);

				connector.next();
			}

			thesaurusRelationTypes = (ThesaurusRelationType[])trtList.toArray(new ThesaurusRelationType[0]);
		}
		catch (Exception e) {
			// Problem getting the data.
			exitError("Exception while gathering thesaurus relation types:\n" + InsightUtilities.getStackTrace(e));
		}
		catch (Error err) {
			// Problem getting the data.
			exitError("Error while gathering thesaurus relation types:\n" + InsightUtilities.getStackTrace(err));
		}

		connector.close();
	}

	/**
	 * Field groups are loaded in DisplayOrder, and an empty table is reported through exitError
	 * rather than producing an empty array.
	 */
	protected void gatherFieldGroupData() {
		debugOut("");
		debugOut("Gathering field-group information.");

		try {
			DatabaseConnector connector = getDatabaseConnector();
			connector.setQuery("SELECT * FROM IRFIELDGROUPS ORDER BY DisplayOrder;");
			connector.runQuery();

			Vector fieldGroupVector = new Vector();

			debugOut("");
			// This first more() check is what distinguishes an empty result, which is fatal, from
			// the row loop itself.
			if (connector.more()) {
				while (connector.more() && !indexCancelled) {
					TrinityFieldGroup group = new TrinityFieldGroup();

					group.fieldGroupID = getIntegerField(connector, "FieldGroupID");
					group.displayName = getStringField(connector, "DisplayName");
					group.fieldGroupType = getIntegerField(connector, "FieldGroupType");

					debugOut("  FieldGroup #" + group.fieldGroupID + ": " + group.displayName);

					fieldGroupVector.addElement(group);

					connector.next();
				}
			}
			else {
				// Unable to run the query
				exitError("Cannot gather field-group data from IRFIELDGROUPS table.");
			}

			connector.close();

			// Transfer the field groups to an array.
			fieldGroups = new TrinityFieldGroup[fieldGroupVector.size()];
			for (int i = 0; i < fieldGroups.length; i++) {
				fieldGroups[i] = (TrinityFieldGroup)fieldGroupVector.elementAt(i);
			}
		}
		catch (Exception e) {
			// Problem getting the data.
			exitError("Exception while gathering field-group data:\n" + InsightUtilities.convertStackTraceToString(e));
		}
	}

	/**
	 * Joins IRFIELDS to IRTYPES on FieldType = TypeID so each row carries its TypeCode, reads the
	 * rows in DisplayOrder, and links each field to its table, grouping table, join and field
	 * group by ID. Because fields are stored in that order, later first-match searches such as
	 * findFirstClassOneEntity follow display order.
	 */
	protected void gatherFieldData() {
		debugOut("");
		debugOut("Gathering field information.");

		try {
			DatabaseConnector connector = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();

			// Get all columns from the IRFields and IRTypes table.
			queryGen.addTable("IRFIELDS", null, "*");
			queryGen.addTable("IRTYPES", null, "*");


			queryGen.addJoin("IRFIELDS",
							new String[]{"FieldType"},
						 "IRTYPES",
							new String[]{"TypeID"},
						0);


			queryGen.addOrderBy("IRFIELDS", "DisplayOrder");

			connector.setQuery(queryGen.getQuery());
			connector.runQuery();

			Vector fieldVector = new Vector();
			int keywordSearchable;
			String groupingFieldName;
			int groupingTableID;
			int tableID;
			int joinPath;
			int fieldGroupID;

			debugOut("");
			if (connector.more()) {
				while (connector.more() && !indexCancelled) {
					TrinityIndexerField field = new TrinityIndexerField();

					field.fieldID = getIntegerField(connector, "FieldID");
					field.displayName = getStringField(connector, "DisplayName");
					field.setType(getStringField(connector, "TypeCode"));
					field.sourceName = getStringField(connector, "FieldName");

					keywordSearchable = getIntegerField(connector, "KeywordSearchable");
					// Only the value 1 counts as searchable; 0, 2 or any other value leaves the
					// field unsearchable.
					field.searchable = (keywordSearchable == 1);

					// Set the preferred field name, if any.
					field.setPreferredFieldName(getStringField(connector, "PreferredFieldName"));

					// Get the hierarchy ID (if there is one).
					try {
						// HierarchyID is optional: if reading it throws, the exception is
						// swallowed and the field's hierarchy is left unset.
						field.setHierarchyID(connector.getIntegerField("HierarchyID"));
					}
					catch (Exception e) {
					}

					// Set the grouping field, if it exists.
					groupingFieldName = null;
					try {
						groupingFieldName = connector.getFieldByName("GroupingFieldName");
					}
					catch (Exception ex1) {
					}
					field.setGroupingFieldName(groupingFieldName);

					// Set the grouping table, if it exists.
					groupingTableID = 0;
					try {
						groupingTableID = connector.getIntegerField("GroupingTableID");
					}
					catch (Exception ex2) {
					}
					for (int t = 0; t < tables.length; t++) {
						if (groupingTableID == tables[t].tableID) {
							field.setGroupingTable(tables[t]);
							break;
						}
					}

					// Find the table associated with this field.
					tableID = getIntegerField(connector, "TableID");
					// If no table has this ID, field.table keeps its default value.
					for (int t = 0; t < tables.length; t++) {
						if (tableID == tables[t].tableID) {
							field.table = tables[t];
							break;
						}
					}

					// Find the first join associated with this field.
					joinPath = getIntegerField(connector, "JoinPath");
					// The raw ID is kept even when no join matches. A join is only searched for
					// positive values, so 0 or a negative value leaves join null, and
					// findFirstClassOneEntity then treats the field as class-one.
					field.joinID = joinPath;
					if (joinPath > 0) {
						for (int j = 0; j < joins.length; j++) {
							if (joinPath == joins[j].joinID) {
								field.join = joins[j];
								break;
							}
						}
					}

					// Find the field group associated with this field.
					fieldGroupID = getIntegerField(connector, "FieldGroupID");
					// A zero group ID is only logged. The scan below still runs, so a group whose
					// ID is 0 would be attached.
					if (fieldGroupID == 0) {
						debugOut("Error: " + field.displayName + " has no field-group set!");
					}
					for (int g = 0; g < fieldGroups.length; g++) {
						if (fieldGroupID == fieldGroups[g].fieldGroupID) {
							field.fieldGroup = fieldGroups[g];
							break;
						}
					}

					// Output information about this field.
					if (field.fieldGroup != null) {
						debugOut("  Field #" + field.fieldID + ": " + field.displayName + ", field group " + field.fieldGroup.fieldGroupID);
					}
					else {
						debugOut("  Field #" + field.fieldID + ": " + field.displayName + " has no field-group!");
					}
					// String concatenation prints "null" when the field has no join.
					debugOut("    first join: " + field.join);

					fieldVector.addElement(field);

					connector.next();
				}
			}
			else {
				// Unable to run the query
				exitError("Cannot gather collection data from IRFIELDS table.");
			}

			connector.close();

			// Transfer the fields to an array.
			fields = new TrinityIndexerField[fieldVector.size()];
			for (int i = 0; i < fields.length; i++) {
				fields[i] = (TrinityIndexerField)fieldVector.elementAt(i);
			}
		}
		catch (Exception e) {
			// Problem getting the data.
			exitError("Exception while gathering field data:\n" + InsightUtilities.convertStackTraceToString(e));
		}
	}

	/**
	 * The stop list comes from getStopList using a fresh connector; a caught exception ends in
	 * exitError.
	 */
	protected void gatherStopList() {
		try {
			stopList = getStopList(getDatabaseConnector());
		}
		catch (Exception e) {
			// Problem getting the data.
			exitError("Exception while gathering field-group data:\n" + InsightUtilities.convertStackTraceToString(e));
		}
	}

	/**
	 * Returns the first table with a matching ID, or null. For example, with table IDs {3, 7},
	 * getTable(7) returns the second entry and getTable(5) returns null.
	 */
	protected TrinityTable getTable(int tableID) {
		for (int i = 0; tables != null && i < tables.length; i++) {
			if (tables[i].getTableID() == tableID) {
				return tables[i];
			}
		}
		return null;
	}

	protected TrinityJoin getJoin(int joinID) {
		for (int i = 0; joins != null && i < joins.length; i++) {
			if (joins[i].joinID == joinID) {
				return joins[i];
			}
		}
		return null;
	}

	protected TrinityIndexerField getField(int fieldID) {
		for (int i = 0; fields != null && i < fields.length; i++) {
			if (fields[i].fieldID == fieldID) {
				return fields[i];
			}
		}
		return null;
	}


	/**
	 *  Accessor method for whether a given word is in the system stop list.
	 *
	 * @param  word  The word being tested.
	 * @return       Returns true if the word is in the system stop list.
	 */
	protected boolean isStopWord(String word) {
		// The match ignores case, so "The" matches a stored "the". A null word, a null list or
		// null entries in the list never match.
		for (int i = 0; (word != null) && (stopList != null) && (i < stopList.length); i++) {
			if ((stopList[i] != null) && stopList[i].equalsIgnoreCase(word)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns the first type whose type code matches, or null when none is loaded or none matches.
	 */
	protected ThesaurusRelationType getThesaurusRelationType(int typeCode) {
		for (int i = 0; thesaurusRelationTypes != null && i < thesaurusRelationTypes.length; i++) {
			if (thesaurusRelationTypes[i].getTypeCode() == typeCode) {
				return thesaurusRelationTypes[i];
			}
		}

		return null;
	}


	/**
	 * The abbreviation match ignores case and skips types with no abbreviation; a null abbr
	 * returns null immediately.
	 */
	protected ThesaurusRelationType getThesaurusRelationType(String abbr) {
		for (int i = 0; abbr != null && thesaurusRelationTypes != null && i < thesaurusRelationTypes.length; i++) {
			if (thesaurusRelationTypes[i].getAbbreviation() != null &&
				thesaurusRelationTypes[i].getAbbreviation().equalsIgnoreCase(abbr))
			{
				return thesaurusRelationTypes[i];
			}
		}

		return null;
	}

	/**
	 * Resolves the table only when it is null or empty, taking the PrimaryObjectTable property or
	 * "Objects". An already set value is kept, so later calls do not reread the properties.
	 */
	protected void setPrimaryObjectTable() {
		if (primaryObjectTable == null || primaryObjectTable.length() == 0) {
			primaryObjectTable = "Objects";
			if(properties != null) {
				primaryObjectTable = properties.getProperty("PrimaryObjectTable", "Objects");
			}
		}
	}

	/**
	 * Works like setPrimaryObjectTable, using the PrimaryObjectKey property with "ObjectID" as its
	 * default.
	 */
	protected void setPrimaryObjectKey() {
		if (primaryObjectKey == null || primaryObjectKey.length() == 0) {
			primaryObjectKey = "ObjectID";
			if(properties != null) {
				primaryObjectKey = properties.getProperty("PrimaryObjectKey", "ObjectID");
			}
		}
	}

	protected boolean findFirstClassOneEntity() {
		// Requires fields to be loaded, because fields.length is read without a null check.
		// Because fields are in display order, the lowest-ordered match wins.
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].fieldGroup != null && fields[i].join == null) {
				// We found a class-one field!
				firstClassOneEntity = fields[i];
				return true;
			}
		}
		return false;
	}

	/**
	 * Value indexing runs before term indexing, and the cancellation flag is checked before each
	 * stage, so cancelling during the first stage skips the second.
	 */
	protected void doFullIndexing(Integer run_id) {
		if (!indexCancelled) {
			doValueIndexing(run_id);
		}
		if (!indexCancelled) {
			doTermIndexing(run_id, true);
		}

		debugOut("");
		// The batch controller's execution time is integer-divided by 1000 and cast to int before
		// formatting, so 125400 becomes 125.
		debugOut("SQL command execution time: " + formatTimeString((int)(sqlBatchController.getExecTime() / 1000L)));
	}
}
