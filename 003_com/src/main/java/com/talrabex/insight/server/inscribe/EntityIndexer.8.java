/*
 * Loads a collection's indexing setup (source tables, join chains, indexed fields and stop-list
 * terms) from database tables into arrays, builds SQL for entity fields and entity relationships,
 * and afterwards moves results from IT* temporary tables into DT* destination tables. The gather
 * methods share state through the tables, joins, fields and stopList arrays. Tables must be
 * gathered before joins, and both before fields, because later steps look up earlier rows by ID
 * through getTable and getJoin. The indexCancelled flag stops each gather loop and skips the copy
 * phase. An optional progressListener receives status text and progress-bar values during commit.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.SqlTable;
import com.talrabex.insight.server.indexer.TrinityIndexerField;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.indexer.TrinityJoin;
import com.talrabex.insight.server.indexer.TrinityTable;
import java.util.Vector;

/**
 * Holds the gathered setup in protected arrays; the static flags decide which index families
 * commitIndexingChanges clears and copies.
 */
public class EntityIndexer implements InsightTableNames {

	/**
	 * Static, so shared by every instance; when true, commit clears and copies the five value
	 * tables and adds 4 to the progress maximum.
	 */
	public static boolean doValueIndex  = false;
	/**
	 * Static; when true, commit clears and copies the three term tables and adds 3 to the progress
	 * maximum.
	 */
	public static boolean doTermIndex = false;

	/**
	 * When false, the IT* rows are left in place after they are copied to the DT* tables.
	 */
	public static boolean clearTempTablesOnExit = true;

	/**
	 * Filled by gatherTableData; joins and fields refer to these entries by table ID.
	 */
	protected TrinityTable[] tables;
	protected TrinityIndexerField[] fields;
	protected TrinityJoin[] joins;
	protected String[] stopList;

	protected TrinityIndexerProgressListener progressListener = null;
	/**
	 * Read by every gather loop and by commit; when set, loops stop after the current row and the
	 * copy phase is skipped.
	 */
	protected boolean indexCancelled = false;
	/**
	 * Updated by updateProgress each time a progress line is printed.
	 */
	protected long lastTime;
	protected String elapsedTime;

	/**
	 * Replaces this collection's destination rows with the temporary results: first clear old DT*
	 * rows, then empty the ID temp tables, then copy IT* into DT*, and finally clear temporary
	 * data if configured.
	 */
	protected void commitIndexingChanges(Integer uniqueCollectionID) {

		debugOut("");
		debugOut("Clearing old destination tables.");
		debugOut("");

		// If clearing is refused, exitError is called; the copy phase below is gated only by
		// indexCancelled.
		if (canClearDestinationTables()) {

			if (progressListener != null && (doTermIndex || doValueIndex))
				progressListener.setDestinationTablesStatusText("Deleting Tables");

			if (doTermIndex) {
				// Both map tables are cleared by collection ID; the order matters because the
				// DTTERMS cleanup depends on them.
				clearTable(uniqueCollectionID,"DTTERMTOENTITYMAP");
 				clearTable(uniqueCollectionID,"DTTERMOBJECTMAP");
 				// Terms are shared across collections, so no collection ID is given; only terms
 				// that no remaining DTTERMOBJECTMAP row uses are removed, which is why this runs
 				// after that table is cleared.
 				clearTable(null,"DTTERMS","TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)");
			}

			if (doValueIndex) {
				clearTable(uniqueCollectionID,"DTVALUETOENTITYMAP");
 				clearTable(uniqueCollectionID,"DTVALUETOOBJECT");
				clearTable(uniqueCollectionID,"DTVALUES");
 				clearTable(uniqueCollectionID,"DTENTITYTOENTITYMAP");
 				clearTable(uniqueCollectionID,"ISCOLLECTIONENTITYMAP");
			}
		}
		else exitError("Aborting indexing.");

		if (!indexCancelled) {
			DatabaseConnector garbageCollector = getDatabaseConnector();

			// Both ID temp tables are emptied completely, with no collection filter.
			garbageCollector.setQuery("DELETE FROM IDTEMPOLD");
			garbageCollector.runUpdateQuery();
			garbageCollector.setQuery("DELETE FROM IDTEMPNEW");
			garbageCollector.runUpdateQuery();

			garbageCollector.close();

			debugOut("");
			debugOut("Copying from temporary tables to destination tables.");
			debugOut("");

			if (progressListener != null && (doTermIndex || doValueIndex)) {
				// With both flags set the maximum is 3 + 4 = 7; the final ISCOLLECTIONENTITYMAP
				// insert does not advance the bar, so seven copies map to seven ticks.
				int destinationMax = 0;
				if (doTermIndex)
					destinationMax += 3;
				if (doValueIndex)
					destinationMax += 4;
				progressListener.setDestinationPb1Maximum(destinationMax);
				progressListener.setDestinationTablesStatusText("Copying Values into Tables");
			}

			// Starts at 1 and is incremented after each copy, so the last tick reaches the maximum
			// set above.
			int destinationPb1Value = 1;

			DatabaseConnector copier = getDatabaseConnector();
			if (doTermIndex) {
				// DISTINCT drops duplicate rows produced during indexing; the DTTERMS and DTVALUES
				// copies use a plain SELECT *.
				copier.setQuery("INSERT INTO DTTERMTOENTITYMAP SELECT Distinct * FROM ITTERMTOENTITYMAP");
	     		debugOut("  ITTERMTOENTITYMAP -> DTTERMTOENTITYMAP.");
		 		copier.runUpdateQuerySafe();
		 		copier.close();

		 		if (progressListener != null)
		 			progressListener.setDestinationPb1Value(destinationPb1Value++);

		 		copier.setQuery("INSERT INTO DTTERMOBJECTMAP SELECT Distinct * FROM ITTERMOBJECTMAP");
	     		debugOut("  ITTERMOBJECTMAP -> DTTERMOBJECTMAP.");
				copier.runUpdateQuerySafe();
		 		copier.close();

		 		if (progressListener != null)
		 			progressListener.setDestinationPb1Value(destinationPb1Value++);

		 		copier.setQuery("INSERT INTO DTTERMS SELECT * FROM ITTERMS");
	     		debugOut("  ITTERMS -> DTTERMS.");
		 		copier.runUpdateQuerySafe();
		 		copier.close();

		 		if (progressListener != null)
		 			progressListener.setDestinationPb1Value(destinationPb1Value++);
			}

			if (doValueIndex) {
	     		copier.setQuery("INSERT INTO DTVALUETOENTITYMAP SELECT Distinct * FROM ITVALUETOENTITYMAP");
	     		debugOut("  ITVALUETOENTITYMAP -> DTVALUETOENTITYMAP.");
		 		copier.runUpdateQuerySafe();
		 		copier.close();

		 		if (progressListener != null)
		 			progressListener.setDestinationPb1Value(destinationPb1Value++);

		 		copier.setQuery("INSERT INTO DTVALUETOOBJECT SELECT Distinct * FROM ITVALUETOOBJECT");
	     		debugOut("  ITVALUETOOBJECT -> DTVALUETOOBJECT.");
				copier.runUpdateQuerySafe();
		 		copier.close();

		 		if (progressListener != null)
		 			progressListener.setDestinationPb1Value(destinationPb1Value++);

		 		copier.setQuery("INSERT INTO DTVALUES SELECT * FROM ITVALUES");
	     		debugOut("  ITVALUES -> DTVALUES.");
		 		copier.runUpdateQuerySafe();
		 		copier.close();

		 		if (progressListener != null)
		 			progressListener.setDestinationPb1Value(destinationPb1Value++);

		 		copier.setQuery("INSERT INTO DTENTITYTOENTITYMAP SELECT Distinct * FROM ITENTITYTOENTITYMAP");
	     		debugOut("  ITENTITYTOENTITYMAP -> DTENTITYTOENTITYMAP.");
		 		copier.runUpdateQuerySafe();
		 		copier.close();

		 		if (progressListener != null)
		 			progressListener.setDestinationPb1Value(destinationPb1Value++);

				// Rebuilds the collection-to-entity list from the value map just copied, so it has
				// to run after the DTVALUETOENTITYMAP insert; the collection ID is written into
				// the SQL text directly.
				copier.setQuery(
					"INSERT INTO ISCOLLECTIONENTITYMAP" +
					" (UniqueCollectionID, EntityTypeID, EntityID)" +
					" SELECT Distinct UniqueCollectionID, EntityTypeID, EntityID" +
					" FROM DTVALUETOENTITYMAP" +
					" WHERE UniqueCollectionID = " + uniqueCollectionID
				);
				debugOut("  DTVALUETOENTITYMAP -> ISCOLLECTIONENTITYMAP.");
				copier.runUpdateQuerySafe();
				copier.close();
			}

			// Runs only when the copy phase ran, so a cancelled run keeps its temporary data.
			if (clearTempTablesOnExit) {
    			debugOut("Cleaning up.  (Removing data from temporary tables.)");
    			debugOut("");

    			if (progressListener != null)
    				progressListener.setDestinationTablesStatusText("Clearing Temporary Tables");

    			clearTemporaryTables(uniqueCollectionID);
			}
			if (progressListener != null)
				progressListener.setDestinationTablesStatusText("Completed");
		}
	}

	/**
	 * Prints only when progress is a multiple of 20 (0, 20, 40 ...); the trailing carriage return
	 * makes each line overwrite the previous one at debug level 3.
	 */
	protected void updateProgress(long msTimeSpent, long progress, long progressEnd, String progressPrefix, String progressSuffix) {
		if ((progress % 20) == 0) {
			Debug.debugOutStay("  " + progressPrefix + " " + getProgressString(msTimeSpent, progress, progressEnd) + " " + progressSuffix + "\r", 3);
			lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * Produces text such as "(25%, 00:02:00e/00:06:00r)" showing percent done, elapsed time and
	 * estimated remaining time.
	 */
	protected String getProgressString(long msTimeSpent, long progress, long progressEnd) {
		long timeSpent = msTimeSpent / 1000;
		// Integer percent; a progressEnd of zero or less is treated as 1 to avoid dividing by
		// zero. Example: progress 50 of 200 gives 25.
		long percent = progress * 100 / ((progressEnd > 0) ? progressEnd : 1);

		// Projects total time from the percent done and subtracts the time already spent: 120 s at
		// 25% gives 120*100/25 - 120 = 360 s remaining.
		long remainingSeconds = (long) (((double) timeSpent * 100.0) / ((double) percent)) - timeSpent;

		String elapsedTime = formatTimeString((int) timeSpent);
		String remainingTime = formatTimeString((int) remainingSeconds);

		return "(" + percent + "%, " +
		elapsedTime + "e/" + remainingTime + "r)";
	}

	/**
	 * Truncates to whole seconds before formatting, so 59,999 ms shows as "00:00:59".
	 */
	protected String elapsedTime(long millis) {
		int seconds = (int) (millis / 1000);

		return formatTimeString(seconds);
	}

	/**
	 * Formats as zero-padded HH:MM:SS with hours not capped at 24; for example 3725 seconds
	 * becomes 1 h, 2 min, 5 s, shown as "01:02:05".
	 */
	protected static String formatTimeString(int seconds) {
		int mins = seconds / 60;
		seconds = seconds % 60;

		int hours = mins / 60;
		mins = mins % 60;

		String toReturn = "";

		if (hours < 10)
			toReturn += "0" + hours + ":";
		else
			toReturn += hours + ":";

		if (mins < 10)
			toReturn += "0" + mins + ":";
		else
			toReturn += mins + ":";

		if (seconds < 10)
			toReturn += "0" + seconds;
		else
			toReturn += seconds;

		return toReturn;
	}

	/**
	 * Builds a query returning the entity ID, the field's value column (plus the preferred value
	 * column when it is named) and an optional grouping column, sorted by entity and then by
	 * value; returns null for a null field.
	 */
	protected String createEntityFieldQuery(EntityField field) {
		if (field != null) {
			SqlQueryGenerator query = getQueryGenerator();

			// Add the entity type table first.
			query.addTable(field.getEntityType().getTable().name, null, field.getEntityType().getEntityIDColumnName());

			SqlTable sourceTable;
			// Without a join, the value is read from the entity type's own table; otherwise it
			// comes from the field table reached by the join chain.
			if (field.getJoin() == null)
				sourceTable = new SqlTable(field.getEntityType().getTable().name);
			else
				sourceTable = new SqlTable(field.getFieldTable().name);

			// An empty preferred column name is treated the same as a missing one.
			if (null != field.getPrefValueColumnName() &&
			    0 < field.getPrefValueColumnName().length()) {
			    sourceTable.addColumnSelection(field.getPrefValueColumnName());
			}
			sourceTable.addColumnSelection(field.getFieldValueColumnName());

			query.addTable(sourceTable);


			// A grouping column is added only when its name is non-empty, its table is set and the
			// field has a join.
			SqlTable groupingSourceTable = null;
			if (null != field.getGroupingFieldName() &&
			    0 < field.getGroupingFieldName().length() &&
			    null != field.getGroupingTable() &&
			    null != field.getJoin()) {
			    groupingSourceTable = new SqlTable(field.getGroupingTable().name);
			    groupingSourceTable.addColumnSelection(field.getGroupingFieldName());
			    query.addTable(groupingSourceTable);
			}

			query.addOrderBy(field.getEntityType().getTable().name, field.getEntityType().getEntityIDColumnName());
			// Skips a second sort key when the value column is the entity ID column itself,
			// compared case-insensitively by table and column.
			if ( ! field.getEntityType().getTable().name.equalsIgnoreCase(sourceTable.getTableName()) ||
			     ! field.getEntityType().getEntityIDColumnName().equalsIgnoreCase(field.getFieldValueColumnName())) {
				query.addOrderBy(sourceTable.getTableName(), field.getFieldValueColumnName());
			}
			// The grouping sort key is added only if it repeats neither the entity ID key nor the
			// value key.
			if (null != groupingSourceTable &&
			    ( ! field.getEntityType().getTable().name.equalsIgnoreCase(groupingSourceTable.getTableName()) ||
			      ! field.getEntityType().getEntityIDColumnName().equalsIgnoreCase(field.getGroupingFieldName())) &&
			    ( ! sourceTable.getTableName().equalsIgnoreCase(groupingSourceTable.getTableName()) ||
			      ! field.getFieldValueColumnName().equalsIgnoreCase(field.getGroupingFieldName()))) {
				query.addOrderBy(groupingSourceTable.getTableName(), field.getGroupingFieldName());
			}

			// Follows the linked chain through nextJoin until it reaches null, adding one join per
			// hop.
			for (TrinityJoin join = field.getJoin(); join != null; join = join.nextJoin) {
				query.addJoin(join.startTable.name, new String[] {join.startTableField}, join.endTable.name, new String[] {join.endTableField}, 0);
			}

			debugOut("generated constructFieldQuery() query: \n" + query.getQuery());

			return query.getQuery();
		} else
			return null;
	}

	/**
	 * Builds a query pairing each entity with its related entity, where both type IDs and the
	 * collection ID appear as constant columns; returns null for a null relationship.
	 */
	protected String createEntityRelationshipQuery(Integer uniqueCollectionID, EntityRelationship relationship) {
		if (relationship != null) {
			SqlQueryGenerator query = getQueryGenerator();

			// Add the entity type table first.
			query.addTable(relationship.getEntityType().getTable().name, null, new Object[]{
				new SqlColumnSelection(relationship.getEntityType().getEntityTypeID() + " AS EntityTypeID", false),
				new String(relationship.getEntityType().getEntityIDColumnName() + " AS EntityID")
			});

			query.addTable(relationship.getRelEntityType().getTable().name, null, new Object[]{
				new SqlColumnSelection(relationship.getRelEntityType().getEntityTypeID() + " AS RelEntityTypeID", false),
				new String(relationship.getRelEntityType().getEntityIDColumnName() + " AS RelEntityID")
			});

			// uniqueCollectionID must not be null here, because toString() on null throws a
			// NullPointerException.
			query.addIsolatedSelection(uniqueCollectionID.toString() + " AS UniqueCollectionID");

			// Rows are ordered only by the source entity ID.
			query.addOrderBy(relationship.getEntityType().getTable().name, relationship.getEntityType().getEntityIDColumnName());

			for (TrinityJoin join = relationship.getJoin(); join != null; join = join.nextJoin)
				query.addJoin(join.startTable.name, new String[] {join.startTableField}, join.endTable.name, new String[] {join.endTableField}, 0);

			return query.getQuery();
		} else
			return null;
	}

	/**
	 * Reads this collection's ISTABLES rows into the tables array. No rows gives a zero-length
	 * array; cancellation keeps only the rows read so far.
	 */
	protected void gatherTableData(Integer uniqueCollectionID) {
		debugOut("");
		debugOut("Gathering table information.");
		try {
			DatabaseConnector dbConnector = getDatabaseConnector();

			dbConnector.setQuery("SELECT * FROM ISTABLES WHERE UniqueCollectionID = " + uniqueCollectionID);
			dbConnector.runQuery();

			Vector tablesVector = new Vector();

			debugOut("");

			// The outer check only decides whether the "cannot gather" message is logged.
			if (dbConnector.more()) {
				while (dbConnector.more() && !indexCancelled) {
					TrinityTable table = new TrinityTable();

					table.tableID = getIntegerField(dbConnector, "TableID");
					table.name = getStringField(dbConnector, "TableName");
					debugOut("  Table #" + table.tableID + ": " + table.name);

					tablesVector.addElement(table);

					dbConnector.next();
				}
			} else
				debugOut("Cannot gather table data from ISTABLES table.");

			dbConnector.close();

			tables = (TrinityTable[]) tablesVector.toArray(new TrinityTable[tablesVector.size()]);
		} catch (Exception exc) {
			exitError("Exception while gathering table data:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}

	/**
	 * Reads this collection's ISJOINS rows; start and end tables are resolved by ID, so
	 * gatherTableData must run first.
	 */
	protected void gatherJoinData(Integer uniqueCollectionID) {
		debugOut("");
		debugOut("Gathering join information.");
		try {
			DatabaseConnector dbConnector = getDatabaseConnector();

			dbConnector.setQuery("SELECT * FROM ISJOINS WHERE UniqueCollectionID = " + uniqueCollectionID);
			dbConnector.runQuery();

			Vector joinsVector = new Vector();

			debugOut("");

			if (dbConnector.more()) {
				while (dbConnector.more() && !indexCancelled) {
					TrinityJoin join = new TrinityJoin();

					join.joinID = getIntegerField(dbConnector, "JoinID");
					join.startTableField = getStringField(dbConnector, "StartFieldName");
					join.endTableField = getStringField(dbConnector, "EndFieldName");
					join.nextJoinID = getIntegerField(dbConnector, "NextJoin");
					join.startTable = getTable(getIntegerField(dbConnector, "StartTableID"));
					join.endTable = getTable(getIntegerField(dbConnector, "EndTableID"));

					debugOut("  Join #" + join.joinID + ": " + join.startTable.name + " to " + join.endTable.name);

					joinsVector.addElement(join);

					dbConnector.next();
				}
			} else
				debugOut("  No join data.");

			dbConnector.close();

			joins = (TrinityJoin[]) joinsVector.toArray(new TrinityJoin[joinsVector.size()]);

			// Next-join links are resolved in a second pass because a join can point to one that
			// is read later.
			for (int i = 0; i < joins.length; i++) {
				joins[i].nextJoin = getJoin(joins[i].nextJoinID);
			}
		}

		catch (Exception exc) {
			exitError("Exception while gathering join data:\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Loads every IRFIELDS row joined to its IRTYPES type, ordered by DisplayOrder, with no
	 * collection filter; unlike tables and joins, an empty result calls exitError.
	 */
	protected void gatherFieldData() {
		debugOut("");
		debugOut("Gathering field information.");
		try {
			DatabaseConnector dbConnector = getDatabaseConnector();

			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("IRFIELDS", null, "*");
			queryGenerator.addTable("IRTYPES", null, "*");
			queryGenerator.addJoin("IRFIELDS", new String[] {"FieldType"}, "IRTYPES", new String[] {"TypeID"}, 0);
			queryGenerator.addOrderBy("IRFIELDS", "DisplayOrder");
			dbConnector.setQuery(queryGenerator.getQuery());
			dbConnector.runQuery();

			Vector fieldsVector = new Vector();

			debugOut("");

			if (dbConnector.more()) {
				while (dbConnector.more() && !indexCancelled) {
					TrinityIndexerField field = new TrinityIndexerField();

					field.fieldID = getIntegerField(dbConnector, "FieldID");
					field.displayName = getStringField(dbConnector, "DisplayName");
					field.setType(getStringField(dbConnector, "TypeCode"));
					field.sourceName = getStringField(dbConnector, "FieldName");
					// Only the value 1 marks a field as keyword-searchable; any other value leaves
					// it unsearchable.
					field.searchable = getIntegerField(dbConnector, "KeywordSearchable") == 1 ? true : false;
					field.setPreferredFieldName(getStringField(dbConnector, "PreferredFieldName"));
					String groupingFieldName = null;
					// If the GroupingFieldName column cannot be read, the field gets a null
					// grouping name and loading continues.
					try {
					    groupingFieldName = dbConnector.getFieldByName("GroupingFieldName");
					} catch (Exception exc) {
					    groupingFieldName = null;
					}
					field.setGroupingFieldName(groupingFieldName);
					try {
					    field.setGroupingTable(getTable(dbConnector.getIntegerField("GroupingTableID")));
					} catch (Exception exc) {
					    // the grouping table is optional
					}
					// Table and join lookups use the arrays filled by gatherTableData and
					// gatherJoinData.
					field.table = getTable(getIntegerField(dbConnector, "TableID"));
					field.joinID = getIntegerField(dbConnector, "JoinPath");
					field.join = getJoin(field.joinID);

					debugOut("  Field #" + field.fieldID + ": " + field.displayName);
					debugOut("    first join: " + field.join);

					fieldsVector.addElement(field);

					dbConnector.next();
				}
			} else
				exitError("Cannot gather collection data from IRFIELDS table.");

			dbConnector.close();

			fields = new TrinityIndexerField[fieldsVector.size()];
			for (int i = 0; i < fields.length; i++)
				fields[i] = (TrinityIndexerField) fieldsVector.elementAt(i);
		}

		catch (Exception exc) {
			exitError("Exception while gathering field data:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}

	/**
	 * Loads every ISSTOPLIST term, across all collections; an empty table yields a zero-length
	 * stop list with no error.
	 */
	protected void gatherStopList() {
		debugOut("");
		debugOut("Gathering stop-list information.");
		try {
			DatabaseConnector dbConnector = getDatabaseConnector();

			dbConnector.setQuery("SELECT * FROM ISSTOPLIST");
			dbConnector.runQuery();

			Vector stopListVector = new Vector();

			debugOut("");

			while (dbConnector.more() && !indexCancelled) {
				String stringToStop = getStringField(dbConnector, "Term");

				stopListVector.addElement(stringToStop);

				debugOut("  Stop-list term #" + stopListVector.size() + ": " + stringToStop);

				dbConnector.next();
			}

			dbConnector.close();

			stopList = new String[stopListVector.size()];

			for (int i = 0; i < stopList.length; i++)
				stopList[i] = (String) stopListVector.elementAt(i);
		}

		catch (Exception exc) {
			exitError("Exception while gathering field-group data:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}
}
