package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;
import java.util.List;
import java.util.Vector;

/**
 * Drives one indexing run per collection: gather* methods load ISTABLES, ISJOINS, ISHIERARCHIES,
 * IRFIELDGROUPS and IRTHESAURUSRELATIONTYPES rows into the arrays below, and commitIndexingChanges
 * then moves IT work-table rows into the DT tables.
 */
public class TrinityIndexer implements InsightTableNames {

	protected boolean doIncrementalIndex = false;
	protected boolean doValueIndex = false;
	protected boolean doTermIndex = false;

	// Set this to true if you don't want it to ask you before making changes.
	protected boolean automaticallyPostChanges = false;

	protected boolean clearTempTablesOnExit = true;

	protected TrinityTable tables[];
	protected List selectedFieldIDs;
	protected TrinityJoin joins[];
	protected TrinityFieldGroup fieldGroups[];
	protected TrinityHierarchy hierarchies[];
	protected ThesaurusRelationType[] thesaurusRelationTypes;
	protected String primaryObjectTable = null;
	protected String primaryObjectKey = null;
	protected Vector icTables;
	protected TrinityIndexerProgressListener progressListener = null;
	protected boolean indexCancelled = false;


	/**
	 * This method copies the new data from the IT... tables into the
	 * DT... tables.
	 *
	 * @param uniqueCollectionID ID of collection to index
	 */
	protected void commitIndexingChanges(
		Integer uniqueCollectionID, boolean incSelectedFields) {

		DatabaseConnector db;
		int i; // for loop iterator
		String hierarchyIDClause;  // e.g.: HierarchyID = 1

		debugOut("");
		debugOut("Clearing old destination tables.");
		debugOut("");

		if (canClearDestinationTables()) {
			// Initialize the delete progress bar
			if (progressListener != null) {
				progressListener.setDestinationTablesStatusText("Deleting Tables");
			}

			if (doTermIndex) {

				if (incSelectedFields) {
					if (selectedFieldIDs != null && selectedFieldIDs.size() > 0) {
						clearTable(uniqueCollectionID, "DTTERMOBJECTMAP",
							"FieldID IN (" + InsightUtilities.getListString(selectedFieldIDs) + ")");
					}

					// Runs even when no field IDs are selected, so DTTERMS still loses every term
					// that no DTTERMOBJECTMAP row references.
					clearTable(null, "DTTERMS", "TermID NOT IN " +
					"(SELECT TermID FROM DTTERMOBJECTMAP)");
				}
				else {
					clearTable(uniqueCollectionID, "DTTERMOBJECTMAP");
					clearTable(null, "DTTERMS", "TermID NOT IN " +
					"(SELECT TermID FROM DTTERMOBJECTMAP)");
				}
			}

			if (doValueIndex) {

				if (incSelectedFields) {
					if (selectedFieldIDs != null && selectedFieldIDs.size() > 0) {
						clearTable(uniqueCollectionID, "DTVALUES",
							"FieldID IN (" + InsightUtilities.getListString(selectedFieldIDs) + ")");
					}

					// This delete relies on DTVALUES having been cleared first; swapping the two
					// calls would leave value-to-object rows pointing at values removed just
					// after.
					clearTable(uniqueCollectionID, "DTVALUETOOBJECT", "ValueID NOT IN " +
						"(SELECT ValueID FROM DTVALUES)");
				}
				else {
					clearTable(uniqueCollectionID, "DTVALUES");
					clearTable(uniqueCollectionID, "DTVALUETOOBJECT");
				}
			}
		}
		else {
			exitError("Aborting indexing.");
		}

		// If the user declined, exitError runs first; if that returns, indexCancelled still
		// decides whether anything is copied.
		if (!indexCancelled) {  // do all this only if they didn't cancel the indexer
			// Empty the incremental-index work tables.
		    DatabaseConnector garbageCollector = this.getDatabaseConnector();
		    if (doIncrementalIndex) {
			}
			garbageCollector.setQuery("DELETE FROM IDTEMPOLD");
			garbageCollector.runUpdateQuerySafe();
			garbageCollector.setQuery("DELETE FROM IDTEMPNEW");
			garbageCollector.runUpdateQuerySafe();
			garbageCollector.close();

			debugOut("");
			debugOut("Copying from temporary tables to destination tables.");
			debugOut("");
			db = getDatabaseConnector();

			if (doTermIndex) {
				// Distinct drops duplicate map rows gathered from the work table. DTTERMS and
				// DTVALUES are copied without it, so their rows are expected to be unique already.
				db.setQuery("INSERT INTO DTTERMOBJECTMAP SELECT Distinct * FROM ITTERMOBJECTMAP");
				debugOut("  ITTERMOBJECTMAP -> DTTERMOBJECTMAP.");
				db.runUpdateQuerySafe();
				// The same connector is closed and reused for each statement, so every statement
				// here runs on its own and a failure leaves earlier copies in place.
				db.close();
				db.setQuery("INSERT INTO DTTERMS SELECT * FROM ITTERMS");
				debugOut("  ITTERMS -> DTTERMS.");
				db.runUpdateQuerySafe();
				db.close();
			}

			if (doValueIndex) {
				db.setQuery("INSERT INTO DTVALUETOOBJECT SELECT Distinct * FROM ITVALUETOOBJECT");
				debugOut("  ITVALUETOOBJECT -> DTVALUETOOBJECT.");
				db.runUpdateQuerySafe();
				db.close();
				db.setQuery("INSERT INTO DTVALUES SELECT * FROM ITVALUES");
				debugOut("  ITVALUES -> DTVALUES.");
				db.runUpdateQuerySafe();
				db.close();
			}

			// copy the generated hierarchy info to the destination DTHIERARCHY tables
			for (i=0; hierarchies != null && i < hierarchies.length; i++) {
				// Example: a hierarchy with ID 3 gives "HierarchyID = 3", which limits both the
				// deletes and the copies to that hierarchy's rows.
				hierarchyIDClause = "HierarchyID = "
						+ hierarchies[i].getHierarchyID();

				// clear the old hierarchy info first
				clearTable(null, "DTHIERARCHYNODES", hierarchyIDClause);
				clearTable(null, "DTHIERARCHYNODERELATIONS", hierarchyIDClause);
				clearTable(null, "DTHIERARCHYTOOBJECT", hierarchyIDClause);

				// copy from temptables into real tables
				db.setQuery("INSERT INTO DTHIERARCHYNODES SELECT * FROM "
					+ "ITHIERARCHYNODES WHERE " + hierarchyIDClause);
				debugOut("  ITHIERARCHYNODES -> DTHIERARCHYNODES WHERE " + hierarchyIDClause + ".");
				// runUpdateQuery is used here rather than runUpdateQuerySafe, which the term and
				// value copies use.
				db.runUpdateQuery();
				db.close();
				db.setQuery("INSERT INTO DTHIERARCHYNODERELATIONS SELECT * FROM "
					+ "ITHIERARCHYNODERELATIONS WHERE " + hierarchyIDClause);
				debugOut("  ITHIERARCHYNODERELATIONS -> DTHIERARCHYNODERELATIONS WHERE "
					+ hierarchyIDClause + ".");
				db.runUpdateQuery();
				db.close();
				db.setQuery("INSERT INTO DTHIERARCHYTOOBJECT SELECT * FROM "
					+ "ITHIERARCHYTOOBJECT WHERE " + hierarchyIDClause);
				debugOut("  ITHIERARCHYTOOBJECT -> DTHIERARCHYTOOBJECT WHERE "
					+ hierarchyIDClause + ".");
				db.runUpdateQuery();
				db.close();

				// mark hierarchy as generated in ISHIERARCHIES
				db.setQuery(
					"UPDATE ISHIERARCHIES SET Generate = 0 WHERE "
						+ hierarchyIDClause);
				debugOut("  Marking hierarchy " + hierarchies[i].getHierarchyName()
					+ " as generated.");
				db.runUpdateQuery();
				db.close();
			}

			debugOut("");
			debugOut("Resetting \"IC\" tables for future indexing.");
			debugOut("");

			// Set up copying into tables progress bar
			if (progressListener != null) {
				// The maximum is tables.length, but the loop below counts icTables entries, so the
				// bar may not reach full until it is set at the end.
				progressListener.setDestinationPb1Maximum(tables.length);
				progressListener.setDestinationTablesStatusText("Copying Values into Tables");
			}

			// Refill each IC table from its base table for future indexing.
			for (i = 0; (icTables != null) && (i < icTables.size());
				i++) {
				TrinityTable icTable = (TrinityTable)icTables.get(i);
				// Each IC table is emptied and then refilled from its base table by SELECT *, so
				// its columns must match the base table in number and order.
				db.setQuery("DELETE FROM IC"
					+ icTable.name);
				db.runUpdateQuery();
				db.close();

				db.setQuery("INSERT INTO IC"
					+ icTable.name
					+ " SELECT * FROM "
					+ icTable.name);
				db.runUpdateQuery();
				db.close();

				// Increment copying into tables progress bar
				if (progressListener != null) {
					progressListener.setDestinationPb1Value(i + 1);
				}
			}

			if (clearTempTablesOnExit) {
				debugOut("Cleaning up.  (Removing data from temporary tables.)");
				debugOut("");

				// Initialize the Clearing Temporary Tables progress bar
				if (progressListener != null) {
					progressListener.setDestinationTablesStatusText("Clearing Temporary Tables");
				}

				clearTemporaryTables(uniqueCollectionID);
			}

			// Set the progress bar to full to show the completion of the commit.
			if (progressListener != null) {

				// Fill the progress bar
				progressListener.setDestinationPb1Value(tables.length);

				// Re-label the progress bar
				progressListener.setDestinationTablesStatusText("Completed");
			}
		}
	} // end commitIndexingChanges


	/**
	 * Prints a message asking if the user wants to clear the destination tables
	 * for this collection.
	 *
	 * @return Returns "true" if user agrees to clear destination tables,
	 * or returns "false" if user does not agree.
	 */
	protected boolean canClearDestinationTables() {
		String valueTermStr;
		byte answer[] = new byte[1];
		char answerChar = 'n';
		int paneValue = -1;

		// With automatic posting, no prompt is shown and the answer and pane values keep their
		// defaults.
		if (!automaticallyPostChanges) {

			valueTermStr = "";
			if (doValueIndex) {
				valueTermStr += " Values";
			}

			if (doTermIndex) {
				if (valueTermStr.length() > 0) {
					valueTermStr += " and";
				}
				valueTermStr += " Terms";
			}

		    debugOut("");
		    debugOut(
		        "Indexing complete.\n"
		        + "     About to delete contents of old DT"
		        + valueTermStr
		        + " tables and\n"
		        + "     copy data from IT"
		        + valueTermStr
		        + " tables into them.\n"
		        + "     Please look at your IT"
		        + valueTermStr
		        + " tables\n"
		        + "     and make sure that everything worked as you intended\n"
		        + "     before changes are committed.\n"
		        + "\n"
		        + "     Really clear old destination tables? (y/n)", 1);

			try {

				// If there is no progressListener then ask for answers in a dos box.
				if (progressListener == null) {

					// Only the first byte read is looked at. The loop asks again until it gets y,
					// Y, n or N, so the line-end bytes left after a console answer also cause a
					// re-prompt.
					System.in.read(answer);
					answerChar = (char) answer[0];
					while (answerChar != 'y'
							&& answerChar != 'Y'
							&& answerChar != 'n'
							&& answerChar != 'N') {

						debugOut("Please enter y for Yes or n for No", 1);

						System.in.read(answer);
						answerChar = (char) answer[0];
					}
				}
				// If there is a progressListener then get the answer through a JOptionPane
				else {
					debugOut("Get answer through progressListener.");

					// Pause the progress bar while you ask if they want to continue
					progressListener.pauseTimer();
					progressListener.pauseRemainingTimeTimer();

					paneValue =
						progressListener.showJOptionPaneConfirmDialog(
							"Would you like to update the destination tables?",
							"Commit Changes");

					//If the user selected yes then restart the progress bar and set the status text.
					if (paneValue == 0) {

						//Start the progress bar again.
						progressListener.restartTimer();
						progressListener.restartRemainingTimeTimer();

						progressListener.setBorderTitle("Updating Destination Tables");
						progressListener.setDestinationTablesStatusText("Started");
					}
				}
			}

			catch (Exception e) {}

		} // end 'if (!automaticallyPostChanges)'

		// Clearing is allowed when automaticallyPostChanges is set, when the console answer was
		// 'y' or 'Y', or when the dialog returned 0. If reading
		// input throws, answerChar stays 'n' and paneValue stays -1, so the result is false.
		if (answerChar != 'y'
			&& answerChar != 'Y'
			&& !automaticallyPostChanges
			&& paneValue != 0) {

			return false;
		}
		else {
			return true;
		}

	} // end canClearDestinationTables


	protected void gatherCollectionData() {

	}


	/**
	 * Gathers table structure information from the database.
	 *
	 * @param uniqueCollectionID ID of the collection to index
	 */
	protected void gatherTableData(Integer uniqueCollectionID) {

		// icTables must already be initialized before this runs, because it is only appended to
		// here.
		Vector tablesVector = null;
		DatabaseConnector dbConnector = null;

		debugOut("");
		debugOut("Gathering table information.");

		try {
			dbConnector = getDatabaseConnector();
			dbConnector.setQuery(
				"SELECT * FROM ISTABLES WHERE UniqueCollectionID = "
					+ uniqueCollectionID);
			dbConnector.runQuery();
			tablesVector = new Vector();

			debugOut("");

			if (dbConnector.more()) {

				DatabaseConnector placeHolderDB = getDatabaseConnector();
				// Loop through the tables

				while (dbConnector.more() && !indexCancelled) {

					TrinityTable table = new TrinityTable();

					table.tableID = getIntegerField(dbConnector, "TableID");
					table.name = getStringField(dbConnector, "TableName");

					// Must check if IC table exists for the table before adding it to the ICTables.
					try {
						// An IC table counts as present when a COUNT(*) on it returns a row. A
						// missing table makes the query fail, and the catch below ignores that, so
						// the table is left out of icTables.
						placeHolderDB.setQuery("SELECT COUNT(*) AS TableRowCount FROM IC"+table.name);
						placeHolderDB.runQuerySafe();
						if (placeHolderDB.more()){
							icTables.addElement(table);
							debugOut("  Found IC table for table " + table.name);
						}

						placeHolderDB.close();
					}
					catch (Exception e) {}
					catch (Error r) {}

					// Retrieve the primary object table information.
					boolean isPrimaryObjectTable = false;
					try {
						isPrimaryObjectTable = dbConnector.getBooleanField("IsPrimaryObjectTable");
					}
					catch (Exception e) {
						isPrimaryObjectTable = false;
					}

					String objectKey = null;
					try {
						objectKey = dbConnector.getField("PrimaryObjectKey");
					}
					catch (Exception e) {
						objectKey = null;
					}

					// Set the primary object table information.
					if (isPrimaryObjectTable) {
						primaryObjectTable = table.name;
						primaryObjectKey = objectKey;
					}

					debugOut("  Table #"
						+ table.tableID
						+ ": "
						+ table.name);
					tablesVector.addElement(table);

					// Skip to the next record.
					dbConnector.next();
				}
			}
			else {
				// An empty ISTABLES result for the collection is treated as fatal, unlike joins,
				// where having none is allowed.
				exitError("Cannot gather table data from ISTABLES table.");
			}
			dbConnector.close();
			tables = new TrinityTable[tablesVector.size()];
			for (int i = 0; i < tables.length; i++) {
				tables[i] = (TrinityTable) tablesVector.elementAt(i);
			}

		} catch (Exception sqle) {

			exitError(
				"Exception while gathering table data:\n"
					+ InsightUtilities.convertStackTraceToString(sqle));

		}

		setPrimaryObjectTable();
		setPrimaryObjectKey();
	} // end gatherTableData



	/**
	 * Gathers table join information from the database.
	 *
	 * @param uniqueCollectionID ID of the collection to index
	 */
	protected void gatherJoinData(Integer uniqueCollectionID) {

		DatabaseConnector dbConnector;
		int startTableID, endTableID;
		Vector joinsVector;
		TrinityJoin join;

		debugOut("");
		debugOut("Gathering join information.");

		try {

			dbConnector = getDatabaseConnector();
			dbConnector.setQuery(
				"SELECT * FROM ISJOINS WHERE UniqueCollectionID = "
					+ uniqueCollectionID);
			dbConnector.runQuery();
			joinsVector = new Vector();

			debugOut("");

			if (dbConnector.more()) {
				while (dbConnector.more() && !indexCancelled) {
					join = new TrinityJoin();
					join.joinID = getIntegerField(dbConnector, "JoinID");
					join.startTableField =
						getStringField(dbConnector, "StartFieldName");
					join.endTableField =
						getStringField(dbConnector, "EndFieldName");
					join.nextJoinID =
						getIntegerField(dbConnector, "NextJoin");

					startTableID =
						getIntegerField(dbConnector, "StartTableID");
					endTableID = getIntegerField(dbConnector, "EndTableID");
					for (int i = 0; i < tables.length; i++) {
						if (startTableID == tables[i].tableID) {
							join.startTable = tables[i];
						}
						if (endTableID == tables[i].tableID) {
							join.endTable = tables[i];
						}
					}

					// If a join names a table ID that is not in tables, startTable or endTable
					// stays null. Building this message then throws, and the whole join gather
					// fails through exitError.
					debugOut("  Join #"
						+ join.joinID
						+ ": "
						+ join.startTable.name
						+ " to "
						+ join.endTable.name);
					joinsVector.addElement(join);
					dbConnector.next();
				}
			}
			else {
				debugOut("  No join data.");
			}
			dbConnector.close();

			joins = new TrinityJoin[joinsVector.size()];
			for (int i = 0; i < joins.length; i++) {
				joins[i] = (TrinityJoin) joinsVector.elementAt(i);
			}

			// nextJoinID values are linked to joins from the same collection only; when no join
			// matches, nextJoin stays unset. The search is quadratic in the join count.
			for (int i = 0; i < joins.length; i++) {
				for(int next = 0; next < joins.length; next++) {
					if (joins[i].nextJoinID == joins[next].joinID) {
						joins[i].nextJoin = joins[next];
						break;
					}
				}
			}

		}
		catch (Exception sqle) {
			exitError("Exception while gathering join data:\n"
				+ InsightUtilities.convertStackTraceToString(sqle));
		}
	} // end gatherJoinData


	/**
	 * Gathers the list of hierarchies to generate from the ISHIERARCHIES table
	 * and stores them in the hierarchies field.
	 */
	protected void gatherHierarchyData()
		{
		debugOut("  Gathering hierarchy information.");
		DatabaseConnector connector = this.getDatabaseConnector();

		try {
	    	// get list of hierarchies to generate
	    	connector.setQuery("SELECT * FROM ISHIERARCHIES WHERE Generate = 1");
			debugOut("Get hierarchies to generate query:\n" + connector.getQuery());
			connector.runQuerySafe();

			// A result with no rows gives an empty array rather than null, so the commit loop then
			// does nothing.
			List hierarchyList = new Vector(1);

			while (connector.more()) {

				final TrinityHierarchy aHierarchy = new TrinityHierarchy(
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

				// set TermsTable and RelationsTable archtecture objects
				aHierarchy.setTermsTable(this.getTable(aHierarchy.getTermsTableID()));
				aHierarchy.setRelationsTable(this.getTable(aHierarchy.getRelationsTableID()));

				hierarchyList.add(aHierarchy);
				connector.next();
				}	// end while

			hierarchies = (TrinityHierarchy [])
		    			hierarchyList.toArray(new TrinityHierarchy[0]);
		}	// end try

		catch (Exception exc) {
		    exitError("Exception while gathering hierarchy data:\n"
		        + InsightUtilities.getStackTrace(exc));
		}
		catch (Error err) {
		    exitError("Error while gathering hierarchy data:\n"
		        + InsightUtilities.getStackTrace(err));
		}

		// If exitError returns, this close still runs after a failure.
		connector.close();
		return;
	}

	/**
	 * Gathers the thesaurus relation types from the IRTHESAURUSRELATIONTYPES table.
	 */
	protected void gatherThesaurusRelationTypes() {
		debugOut("  Gathering thesaurus relation type information.");
		DatabaseConnector connector = getDatabaseConnector();

		try {
			// get all relation types
	    connector.setQuery("SELECT * FROM IRTHESAURUSRELATIONTYPES");
			debugOut("Get thesaurus relation types query:\n" + connector.getQuery());
			connector.runQuerySafe();

			List relationTypes = new Vector(1);

			while (connector.more()) {
				final ThesaurusRelationType type = new ThesaurusRelationType(
				  connector.getIntegerField("RelationTypeID"),
				  connector.getFieldByName("RelationTypeName"),
				  connector.getFieldByName("RelationTypeAbbr"),
				  connector.getFieldByName("RelationTypeDesc"));
				relationTypes.add(type);
				connector.next();
				}

			thesaurusRelationTypes = (ThesaurusRelationType[])
					relationTypes.toArray(new ThesaurusRelationType[0]);

		} catch (Exception exc) {
			exitError("Exception while gathering thesaurus relation types:\n"
				+ InsightUtilities.getStackTrace(exc));
		}	catch (Error err) {
			exitError("Error while gathering thesaurus relation types:\n"
				+ InsightUtilities.getStackTrace(err));
		}

		connector.close();
	}

	/**
	 * Gathers field group data from the database.
	 *
	 */
	protected void gatherFieldGroupData() {

		DatabaseConnector dbConnector;
		Vector fieldGroupsVector;
		TrinityFieldGroup fieldGroup;

		debugOut("");
		debugOut("Gathering field-group information.");

		try {

			dbConnector = getDatabaseConnector();
			dbConnector.setQuery("SELECT * FROM IRFIELDGROUPS ORDER BY DisplayOrder;");
			dbConnector.runQuery();
			fieldGroupsVector = new Vector();

			debugOut("");

			if (dbConnector.more()) {
				while (dbConnector.more() && !indexCancelled) {
					fieldGroup = new TrinityFieldGroup();
					fieldGroup.fieldGroupID = getIntegerField(dbConnector, "FieldGroupID");
					fieldGroup.displayName = getStringField(dbConnector, "DisplayName");
					fieldGroup.fieldGroupType = getIntegerField(dbConnector, "FieldGroupType");

					debugOut("  FieldGroup #"
						+ fieldGroup.fieldGroupID
						+ ": "
						+ fieldGroup.displayName);
					fieldGroupsVector.addElement(fieldGroup);
					dbConnector.next(); // Skip to the next record
				}
			}
			else {
				exitError("Cannot gather field-group data from IRFIELDGROUPS table.");
			}
			dbConnector.close();

			fieldGroups = new TrinityFieldGroup[fieldGroupsVector.size()];
			for (int i = 0; i < fieldGroups.length; i++) {
				fieldGroups[i] = (TrinityFieldGroup) fieldGroupsVector.elementAt(i);
			}

		} catch (Exception sqle) {
			exitError("Exception while gathering field-group data:\n"
				+ InsightUtilities.convertStackTraceToString(sqle));
		}


	}


}
