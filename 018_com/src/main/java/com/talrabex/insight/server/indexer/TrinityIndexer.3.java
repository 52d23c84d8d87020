package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import java.util.List;
import java.util.Vector;
import javax.swing.JOptionPane;

public class TrinityIndexer implements InsightTableNames
{
	/* data members for Indexer status */
	protected Integer uniqueCollectionID = null;
	protected boolean doFileLoad = false;
	protected boolean doIncrementalIndex = false;
	protected boolean doFullIndex = false;
	protected boolean doValueIndex = false;
	protected boolean	doTermIndex = false;
	protected boolean	doHierarchyIndex = false;
	protected boolean	automaticallyPostChanges = false;
	protected boolean	doFlatObjectDataBrowser = false;
							// for flatObjectDataBrowser.
	protected int maxChars = -1;  // for flatObjectDataBrowser.
	protected boolean updateLiveCaches = false;
	protected boolean convertFuzzyDates = false;
	protected boolean generateMultipageDocuments 
							= false;
	protected boolean	clearTempTablesOnExit = true;
	protected boolean	clearTempTablesOnEntry = true;

	protected long	startTime;
	protected long	timeSpent = -1l;
	protected int	objectCount = 0;
	protected TrinityTable[]        tables;
	protected TrinityIndexerField[] fields;
	protected TrinityIndexerField[] selectedFields;
	protected List selectedFieldIDs;
		// So that the selectedFields can be reset at
		// each exit from the Indexer.
	protected boolean selectedAllFields;
		// So that the indexer does not have to check 
		// length of selectedFieldIDs vs. length of 
		// fields unload.
	protected TrinityJoin[]         joins;
	protected TrinityHierarchy[]    hierarchies;
	protected TrinityIndexerField	firstClassOneEntity;

	protected String primaryObjectTable = null;
	// The table which represents the primary object using a
	// one-to-many relationship.  For example if an image object
	// has many metadata fields, but only one image-object itself,
	// the tble which has the one Image should be the PrimaryObjectTable.
	
	protected String primaryObjectKey = null;
	// The unique key for PrimaryObjectTable.  Used for joins etc.

	protected Vector icTables; // Tables for which there are IC tables.

	// For threading and Incremental Indexing:
	protected SqlBatchController sqlBatchController = null;
	
	// For communating indexer activity to GUI, if any
	protected TrinityIndexerProgressListener progressListener = null;

	// For communating that indexer should stop.
	protected boolean indexCancelled = false;

	// preferred entity type ID for this collection
	// For getPreferredEntityTypeID method used when indexing hierarchies.
	protected int preferredEntityTypeID;


	public void go() 
	{
		startTime = System.currentTimeMillis();

		// Incremental runs switch these three off, so the branch chain below goes to
		// doIncrementalIndexing. The commit then neither clears nor copies the value and term
		// destination tables, since it checks these same flags.
		if (doIncrementalIndex)  // if doIncrementalIndex delay value until
		{
			doFileLoad = false;  // after attempt to reuse values.
			doValueIndex = false;
			doTermIndex = false;
		}

		// 1.  Gather necessary info from the IS tables.
		// tables
		// fields
		// joins
		// fieldgroups

		try {

			// Only these four flags start the gather, index and commit phase. Cache updates, fuzzy
			// dates, multipage documents and the flat browser data further down run even when none
			// is set.
			if ( (doIncrementalIndex
				    || doValueIndex
				    || doTermIndex
				    || doHierarchyIndex
					  )
				   && !indexCancelled )
			{

				DatabaseConnector dbConnector = null;

				startTime = System.currentTimeMillis();

				debugOut("Connecting to database.");
				debugOut("");

				debugOut("Get preferred entity type ID.");
				// Needed before the hierarchy step, which reads preferredEntityTypeID.
				preferredEntityTypeID = getPreferredEntityTypeID( uniqueCollectionID );

				dbConnector = getDatabaseConnector();

				// 1. Gather necessary info from the IS tables.

				debugOut("");
				debugOut("Gathering Insight Source (IS) information from database.");

				// Tables must be gathered first. gatherJoinData resolves StartTableID and
				// EndTableID against the tables array.
				gatherTableData( uniqueCollectionID );
				gatherJoinData( uniqueCollectionID );
				gatherFieldGroupData();
				gatherFieldData();
				gatherStopList();

				// Clear out temporary indices if requested on entry.
				debugOut("");
				debugOut("Clearing out temporary indices.");
				debugOut("");

				if (clearTempTablesOnEntry) {
					try {
						clearTemporaryTables( uniqueCollectionID );
					} catch (Exception exc) {
						exitError("Exception while clearing temporary tables:\n" +
								InsightUtilities.convertStackTraceToString(exc) );
					}
				}

				//  Allow for selectedFields to be partially defined
				//     by selecting selectedFieldIDs when IS tables are read.
				//  Implicit assumption that fields ordered as in database col and no duplicates.
				//
				if (selectedFieldIDs == null) {
					// Replaced with an empty list so that the clear() and add() calls below never
					// see null.
					selectedFieldIDs = new Vector(0);  // selected fields can be null or 0 length.
				}
				if  ( (selectedFieldIDs != null)
				   && (selectedFieldIDs.size() >0) )    {
				 	List tempSelFields = new Vector(selectedFieldIDs.size());
					TrinityIndexerField aField;
					for (int i=0; i<selectedFieldIDs.size(); i++)  {
						try {
							// IDs that throw or resolve to no field are dropped without notice. If
							// none resolve, selectedFields keeps its prior value, and when that is
							// null all fields are used.
							aField = getField( ((Integer)selectedFieldIDs.get(i)).intValue() );
						} catch (Exception exc) {
							aField = null;
						}
						if (aField != null) tempSelFields.add(aField);
					} // end ; for (int i=0; i<selectedFieldIDs.size(); i++)
					if (tempSelFields.size()>0) {
						selectedFields = (TrinityIndexerField[])
						    ((TrinityIndexerField[]) tempSelFields.toArray(new TrinityIndexerField[0]));
					}
				}
 				selectedAllFields = false;
				// Selection counts as "all fields" either when nothing was selected or when the
				// resolved count equals the field count. The check compares lengths, not contents.
				if  (selectedFields == null)   {
					selectedFields = fields;
					selectedAllFields = true;
				}
				else if (selectedFields.length == fields.length) {
						selectedAllFields = true;
				}
				// Rebuilt from the resolved fields so the list holds only valid IDs.
				// commitIndexingChanges puts these IDs into its FieldID IN (...) deletes.
				selectedFieldIDs.clear();
				for (int i=0; selectedFields!=null && i<selectedFields.length; i++) {
					selectedFieldIDs.add(new Integer(selectedFields[i].fieldID));
				}

				// Display selected fields in indexer log.
				debugOut("");
				debugOut("  " + selectedFields.length + " field(s) selected for indexing:");
				for( int i=0; i<selectedFields.length; i++ ) {
				// Fields 1 to 9 get one more space than 10 onward, so the names line up, e.g.
				// "Field  9:" and "Field 10:".
				if( i<9 ) {
						debugOut("  Field  " + (i + 1) + ": " + selectedFields[i].sourceName +
								 getPadderSubstring(selectedFields[i].sourceName.length()) + " (" + selectedFields[i].displayName + ")");
					}
					else {
						debugOut("  Field " + (i + 1) + ": " + selectedFields[i].sourceName +
								 getPadderSubstring(selectedFields[i].sourceName.length()) + " (" + selectedFields[i].displayName + ")");
					}
				}

				if (findFirstClassOneEntity() ) {
					debugOut("");
					debugOut("Class one entity found: " + firstClassOneEntity.sourceName );
				} else {
					exitError("Cannot find any class-one entities in IRFIELDGROUPS.");
				}

				debugOut("");

				//  Debugging objects total count without indexer printing debug output out of stay.
				Debug.debugOutStay("IDX: Counting objects - ", 3);
				// Counts rows in the table of the first class-one entity. If the count fails,
				// objectCount keeps its earlier value, 0 on a fresh instance.
				dbConnector.setQuery( ( "SELECT Count(*) AS ObjectCount FROM " +
								firstClassOneEntity.table.name + ";" ) );
				dbConnector.runQuery();
				if (dbConnector.more() ) {
					try {
						objectCount = dbConnector.getIntegerFieldByName("ObjectCount");
					} catch (Exception exc) {
						debugOut("Exception in constructor:\n" +
							 InsightUtilities.convertStackTraceToString(exc) );
					}
					Debug.debugOut( objectCount + " objects found.", 3);
				} else {
					Debug.debugOut("cannot determine object count.", 3);
				}
				dbConnector.close();

					// When only some fields were selected, the commit deletes destination rows for
					// those fields alone and keeps the rest.
					boolean incSelectedFields = !selectedAllFields;
						// incremental wrt selected fields (need for commit)

					// 2.  Start Indexing.

					debugOut("");
					debugOut("Indexing.");
					debugOut("");

					// Let's consider value and term indexing for full indexing.
					if ( doValueIndex && doTermIndex ) {
						// Value plus term is run as one full index. The chain below is else-if, so
						// at most one of the four indexing calls happens.
						doFullIndex = true;
					}

					if (doFullIndex && !indexCancelled)
					{
						doFullIndexing( uniqueCollectionID );
					}
					else if (doValueIndex && !indexCancelled)
					{
						doValueIndexing( uniqueCollectionID );
					}
					else if (doTermIndex && !indexCancelled)
					{
						doTermIndexing( uniqueCollectionID, false);
					}
					else if (doIncrementalIndex && !indexCancelled)
					{
						doIncrementalIndexing( uniqueCollectionID );
						// Incremental indexing commits as a whole, not per selected field.
						incSelectedFields = false;
					}
					clearDebugOutStay();

					// do hiearchy indexing after value and term indexing.
					if (doHierarchyIndex && !indexCancelled)
					{
						// Runs after the value and term step so it can use their results.
						// doValueIndex tells it whether values were rebuilt in this run.
						doHierarchyIndexing( uniqueCollectionID, doValueIndex );
					}

				// Commit the changes from temp tables to destination tables.
				if (!indexCancelled)
				{
					try {
						commitIndexingChanges( uniqueCollectionID, incSelectedFields );
					} catch (Exception exc) {
						exitError("Exception while clearing and copying to destination tables:\n" +
								InsightUtilities.convertStackTraceToString(exc) );
					}
				}

				debugOut("");
				timeSpent = System.currentTimeMillis() - startTime;
				// Milliseconds are shown as whole seconds, e.g. 125400 ms gives 125.
				debugOut( "Time spent indexing including waits: " + formatTimeString((int) (timeSpent / 1000l)));
			}

			if( (updateLiveCaches != false)
			&& (!indexCancelled) ) {
				debugOut("Updating live FSM and thumbnail caches...");
				startTime = System.currentTimeMillis();

				updateLiveCaches();

				debugOut("Time spent updating caches: " +
					 formatTimeString((int)((System.currentTimeMillis() - startTime) / 1000l)));
			}

			if( (convertFuzzyDates != false)
			&& (!indexCancelled) ) {
				debugOut("Converting fuzzy dates");
				doFuzzyDateIndexing(uniqueCollectionID);
			}

			if( (generateMultipageDocuments != false)
			&& (!indexCancelled) ) {
				doMultipageDocumentsGeneration( uniqueCollectionID );
			}

			if( (doFlatObjectDataBrowser != false)
			&& (!indexCancelled) ) {
				doBrowserFlatObjectDataPopulation( uniqueCollectionID, maxChars );
			}

		} // end ; try
		catch (Exception exc) {
			exitError("Exception while Indexing:\n" +
				 InsightUtilities.convertStackTraceToString(exc) );
		} catch (JdbcConnectorError err) {
			debugOut("  Caught JdbcConnectorError while Indexing: " +
				 InsightUtilities.getStackTrace(err) );
			exitError("Caught JdbcConnectorError while Indexing:\n" +
				       InsightUtilities.getStackTrace(err) );
		}

		// Reached after normal completion and after a caught failure alike.
		if (progressListener != null)
		{
			progressListener.stopTimer();
			progressListener.stopRemainingTimeTimer();
			progressListener.setCancelButtonText("Close");
		}

		if (sqlBatchController != null){
			sqlBatchController.setStillNeeded(false);
						// presumably is done queueing up jobs
						// that is why is finishing up.
		}
	}

	protected void commitIndexingChanges( Integer uniqueCollectionID, boolean incSelectedFields )
	{
		debugOut("");
		debugOut("Clearing old destination tables.");
		debugOut("");
		
		if (canClearDestinationTables() )
		{
			if (progressListener != null)  {
				progressListener.setDestinationTablesStatusText("Deleting Tables");
			}

			// Order matters. Term-to-object rows are deleted first, and terms are then removed
			// only if no map row still points to them.
			if (doTermIndex) {
				if (incSelectedFields == true)  {
					// With an empty selection, only the orphan cleanup below runs.
					if ( (selectedFieldIDs != null)
				   	&& (selectedFieldIDs.size() > 0) ) {
						clearTable( uniqueCollectionID, "DTTERMOBJECTMAP",
								"FieldID IN (" + InsightUtilities.getListString(selectedFieldIDs) + ")" );
					}
					clearTable(
						null,
						"DTTERMS",
						"TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)" );
				} else {
					 clearTable( uniqueCollectionID, "DTTERMOBJECTMAP" );
					 clearTable(
						null,
						"DTTERMS",
						"TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)" );
				}
			}

			// Values for the selected fields go first. Object links are then removed where their
			// ValueID is gone.
			if (doValueIndex) {
				if (incSelectedFields == true) {
					if ( (selectedFieldIDs != null)
				   	&& (selectedFieldIDs.size() > 0) ) {
						clearTable( uniqueCollectionID, "DTVALUES",
								"FieldID IN (" + InsightUtilities.getListString(selectedFieldIDs) + ")" );
					}
					clearTable( uniqueCollectionID, "DTVALUETOOBJECT",
							"ValueID NOT IN (SELECT ValueID FROM DTVALUES)" );
				} else {
					clearTable( uniqueCollectionID, "DTVALUES" );
					clearTable( uniqueCollectionID, "DTVALUETOOBJECT" );
				}
			}

		}
		else
		{
			exitError("Aborting indexing.");

		}

		if (!indexCancelled)
		{
			// Clear out the IDTEMP tables.
			DatabaseConnector garbageCollector = getDatabaseConnector();
			if (doIncrementalIndex)
			{
			}
			// IDTEMPOLD and IDTEMPNEW are emptied on every non-cancelled commit, incremental or
			// not.
			garbageCollector.setQuery("DELETE FROM IDTEMPOLD");
			garbageCollector.runUpdateQuerySafe();
			garbageCollector.setQuery("DELETE FROM IDTEMPNEW");
			garbageCollector.runUpdateQuerySafe();
			garbageCollector.close();

			debugOut("");
			debugOut("Copying from temporary tables to destination tables.");
			debugOut("");

			DatabaseConnector connector = getDatabaseConnector();

			if (doTermIndex)
			{
				// DISTINCT drops duplicate map rows collected in the temporary table. Terms and
				// values are copied as they are.
				connector.setQuery(
						"INSERT INTO DTTERMOBJECTMAP" +
						" SELECT Distinct * FROM ITTERMOBJECTMAP" );
				debugOut("  ITTERMOBJECTMAP -> DTTERMOBJECTMAP.");
				connector.runUpdateQuerySafe();
				connector.close();

				connector.setQuery("INSERT INTO DTTERMS SELECT * FROM ITTERMS");
				debugOut("  ITTERMS -> DTTERMS.");
				connector.runUpdateQuerySafe();
				connector.close();
			}

			if (doValueIndex)
			{
				connector.setQuery(
						"INSERT INTO DTVALUETOOBJECT" +
			 			" SELECT Distinct * FROM ITVALUETOOBJECT" );
				debugOut("  ITVALUETOOBJECT -> DTVALUETOOBJECT.");
				connector.runUpdateQuerySafe();
				connector.close();

				connector.setQuery("INSERT INTO DTVALUES SELECT * FROM ITVALUES");
				debugOut("  ITVALUES -> DTVALUES.");
				connector.runUpdateQuerySafe();
				connector.close();
			}

			//  Only commit hierarchies that were generated into final tables as below.  (What about old ones not in these?)
			for( int i = 0; hierarchies != null && i < hierarchies.length; i++ )
			{
				// Each generated hierarchy replaces only its own destination rows. Rows of other
				// hierarchies are left alone.
				String hierarchyIDClause = "HierarchyID = " + hierarchies[i].getHierarchyID();
				clearTable(null, "DTHIERARCHYNODES", hierarchyIDClause);
				clearTable(null, "DTHIERARCHYNODERELATIONS", hierarchyIDClause);
				clearTable(null, "DTHIERARCHYTOOBJECT", hierarchyIDClause);

				connector.setQuery("INSERT INTO DTHIERARCHYNODES SELECT * FROM ITHIERARCHYNODES"+
								   " WHERE " + hierarchyIDClause );
				debugOut("  ITHIERARCHYNODES -> DTHIERARCHYNODES WHERE " + hierarchyIDClause + ".");
				// Unlike the copies above, this uses runUpdateQuery, not runUpdateQuerySafe.
				connector.runUpdateQuery();
				connector.close();

				connector.setQuery("INSERT INTO DTHIERARCHYNODERELATIONS SELECT * FROM ITHIERARCHYNODERELATIONS"+
								  " WHERE " + hierarchyIDClause );
				debugOut("  ITHIERARCHYNODERELATIONS -> DTHIERARCHYNODERELATIONS WHERE " + hierarchyIDClause + ".");
 				connector.runUpdateQuery();
				connector.close();

				connector.setQuery("INSERT INTO DTHIERARCHYTOOBJECT SELECT * FROM ITHIERARCHYTOOBJECT"+
								   " WHERE " + hierarchyIDClause);
 				debugOut("  ITHIERARCHYTOOBJECT -> DTHIERARCHYTOOBJECT WHERE " + hierarchyIDClause + ".");
				connector.runUpdateQuery();
				connector.close();

			// Generate = 0 marks the hierarchy as done in ISHIERARCHIES.
			connector.setQuery("UPDATE ISHIERARCHIES SET Generate = 0 WHERE " + hierarchyIDClause);
			debugOut("  Marking hierarchy " + hierarchies[i].getHierarchyName() + " as generated.");
			connector.runUpdateQuery();
			connector.close();
		}

			debugOut("");
			debugOut("Resetting \"IC\" tables for future indexing.");
			debugOut("");

			if (progressListener != null)
			{
				// The bar maximum is the number of tables, but the loop below steps once per IC
				// table. The bar is set to full after cleanup.
				progressListener.setDestinationPb1Maximum(tables.length);
				progressListener.setDestinationTablesStatusText("Copying Values into Tables");
			}

			// Reset the IC... tables.
			for (int i = 0; icTables != null && i < icTables.size(); i++)
			{
				TrinityTable table = (TrinityTable) icTables.get(i);

				// Each IC table becomes a full copy of its source table, kept as the reference
				// state for later indexing.
				connector.setQuery("DELETE FROM IC" + table.name);
				connector.runUpdateQuery();
				connector.close();

			   	connector.setQuery( "INSERT INTO IC" + table.name + " SELECT * FROM " + table.name );
				connector.runUpdateQuery();
				connector.close();

				if (progressListener != null) { progressListener.setDestinationPb1Value(i + 1); }
			}

			if (clearTempTablesOnExit)
			{
				// Clean up the temp tables to free up disk space.
				debugOut("Cleaning up.  (Removing data from temporary tables.)");
				debugOut("");

				if (progressListener != null)
				{
					progressListener.setDestinationTablesStatusText("Clearing Temporary Tables");
				}

				// Same cleanup as on entry in go(), this time after the data has been copied.
				clearTemporaryTables(uniqueCollectionID);
			}

			if (progressListener != null)
			{
				progressListener.setDestinationPb1Value(tables.length);
				progressListener.setDestinationTablesStatusText("Completed");
			}
		}
	}

	// This method determines whether or not we're committing changes from temporary
	// tables to destination tables.  This is either determined automatically
	// (automaticallyPostChanges), by a console prompt (in the absence of a
	// progressListener) or by a confirm dialog through the progressListener.
	protected boolean canClearDestinationTables()
	{
		// Defaults make any failure a "no". If reading or the dialog throws, answerChar stays 'n'
		// and paneValue stays -1, so the method returns false.
		char answerChar = 'n';
		int paneValue = -1;

		if (!automaticallyPostChanges)
		{
			// This check will allow us to figure out what the user actually
			// indexed ("Values" and/or "Terms") so we're not telling them they're
			// committing the wrong thing when they aren't.
			String valueTermStr = "";
			if (doValueIndex) { valueTermStr += " Values"; }
			// Example: with both flags set this yields " Values and Terms".
			if (doTermIndex) { valueTermStr += ((valueTermStr.length()>0)? " and":"") + " Terms"; }

			debugOut(""); // New-Line.

			debugOut("Indexing complete.\n" +
				 "     About to delete contents of old DT" +
				 valueTermStr + " tables and" +
				 "\n     copy data from IT" +
				 valueTermStr + " tables into them." +
				 "\n     Please look at your IT" +
				 valueTermStr + " tables" +
				 "\n     and make sure that everything worked as you intended" +
				 "\n     before changes are committed." +
				 "\n\n     Really clear old destination tables? (y/n)", 1);

			// Get a yes or no answer, from System.in without a progressListener,
			// otherwise through the progressListener's dialog.
			answerChar = 'n';
			byte[] answer = new byte[1];

			if (!automaticallyPostChanges)
			{
				try
				{
					if (progressListener == null)
					{
						// Keep reading and checking input until valid input ('y' or 'n')
						// is received.
						do
						{
							// Reads one byte per pass and repeats until it gets y, Y, n or N. Line
							// breaks typed after an answer count as invalid bytes.
							System.in.read(answer);
							answerChar = (char) answer[0];

							// Keeping the statement below in the loop allows us to display it
							// error message above when someone enters invalid input (ie. not one
							// of y, n, Y, N), then check again below the error message.
							if (answerChar != 'y' && answerChar != 'Y' &&
							    answerChar != 'n' && answerChar != 'N')
							{
								debugOut("Please enter y for Yes or n for No", 1);
							}
						}
						while (answerChar != 'y' && answerChar != 'Y' &&
							   answerChar != 'n' && answerChar != 'N');
					}
					else
					{
						debugOut("Get answer through progressListener.");
						progressListener.pauseTimer();
						progressListener.pauseRemainingTimeTimer();

						// On the dialog path answerChar stays 'n', so only paneValue decides the
						// result.
						paneValue =
							progressListener.showJOptionPaneConfirmDialog("Would you like to update the destination tables?",
										    				  "Commit Changes");

						if (paneValue == JOptionPane.YES_OPTION)
						{
							// Timers are restarted only on YES. Otherwise the commit is refused
							// and the run aborts.
							progressListener.restartTimer();
							progressListener.restartRemainingTimeTimer();
							progressListener.setBorderTitle("Updating Destination Tables");
							progressListener.setDestinationTablesStatusText("Started");
						}
					}
				}
				catch (Exception exc)
				{
					// Nothing to do right now.
				}
			}
		}

		// Returns true when posting is automatic, the console answer is 'y', or the dialog
		// returned YES_OPTION.
		if (answerChar != 'y' &&
			!automaticallyPostChanges &&
			paneValue != JOptionPane.YES_OPTION)  {
			return false;
		}else {
			return true;
		}
	}

	protected void gatherCollectionData()
	{
		// Do nothing for now.
	}

	protected void gatherTableData( Integer uniqueCollectionID )
	{
		debugOut("");
		debugOut("Gathering table information.");

		try {

			DatabaseConnector dbConnector = getDatabaseConnector();
			dbConnector.setQuery( "SELECT * FROM ISTABLES" +
				      " WHERE UniqueCollectionID = " + uniqueCollectionID );
			dbConnector.runQuery();

			TrinityTable table;
			Vector tablesVector = new Vector();
			debugOut("");
			if (dbConnector.more() )
			{
				DatabaseConnector icConnector = getDatabaseConnector();

				// Each row of ISTABLES for this collection becomes a TrinityTable. Cancelling
				// stops the loop and keeps the tables read so far.
				while  ( dbConnector.more() && !indexCancelled )
				{
					table = new TrinityTable();
					table.tableID = getIntegerField( dbConnector, "TableID" );
					table.name = getStringField( dbConnector, "TableName" );

					try {
						// Only runQuerySafe because don't mind if
						// doesn't exist.
						icConnector.setQuery("SELECT COUNT(*)"
									 + " AS TableRowCount"
									 + " FROM IC" + table.name);
						icConnector.runQuerySafe();
						if(icConnector.more())
						{
							icTables.addElement(table);
							debugOut("  Found IC table for table " +
								 table.name);
						}
						icConnector.close();
					} catch (Exception exc) { // Don't risk failing
								  // for icTables.
					} catch (Error err) {} // Or giving errors.

					// Determine if table is the PrimaryObjectTable and,
					// if so, set the PrimaryObjectKey.
					boolean isPrimaryObjectTable = false;
					try
					{
						// A missing or unreadable column is treated as "not primary".
						isPrimaryObjectTable = dbConnector.getBooleanField("IsPrimaryObjectTable");
					}
					catch (Exception exc)
					{
						isPrimaryObjectTable = false;
					}

					String objectKey = null;
					try
					{
						objectKey = dbConnector.getField("PrimaryObjectKey");
					}
					catch (Exception exc)
					{
						objectKey = null;
					}

					// Set the table name and primary object key if
					// isPrimaryObjectTable = true.
					if (isPrimaryObjectTable)
					{
						primaryObjectTable = table.name;
						primaryObjectKey = objectKey;
					}

					debugOut("  Table #" + table.tableID + ": " + table.name);

					tablesVector.addElement(table);
					dbConnector.next();
				}
			}
			else
			{
				// A collection without ISTABLES rows cannot be indexed.
				exitError("Cannot gather table data from ISTABLES table.");
			}

			dbConnector.close();

			// Convert tables to an array.
			tables = new TrinityTable[tablesVector.size()];
			for (int i = 0; i < tables.length; i++)
			{
				tables[i] = (TrinityTable) tablesVector.elementAt(i);
			}

		} catch (Exception exc) {
			exitError("Exception while gathering table data:\n" +
				     InsightUtilities.convertStackTraceToString(exc) );
		}

		setPrimaryObjectTable();
		setPrimaryObjectKey();
	}

	protected void gatherJoinData(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Gathering join information.");

		try {

			DatabaseConnector dbConnector = getDatabaseConnector();
			dbConnector.setQuery( "SELECT * FROM ISJOINS" +
				      " WHERE UniqueCollectionID = " + uniqueCollectionID );
			dbConnector.runQuery();

			TrinityJoin join;
			Vector joinsVector = new Vector();
			debugOut("");
			if (dbConnector.more())
			{
				while  ( dbConnector.more() && !indexCancelled )
				{
					join = new TrinityJoin();

					join.joinID = getIntegerField( dbConnector, "JoinID" );
					join.startTableField = getStringField( dbConnector, "StartFieldName" );
					join.endTableField = getStringField( dbConnector, "EndFieldName" );
					join.nextJoinID = getIntegerField( dbConnector, "NextJoin" );

					int startTableID = 0;
					int endTableID = 0;

					// Retrieve the start and end TableIDs and lookup the cooresponding tables.
					startTableID = getIntegerField( dbConnector, "StartTableID" );
					endTableID = getIntegerField( dbConnector, "EndTableID" );

					// Both IDs are matched against the tables from gatherTableData. An ID with no
					// match leaves that end null, and the log line below then fails on it.
					for (int i = 0; i < tables.length; i++)
					{
						if (startTableID == tables[i].tableID) { join.startTable = tables[i]; }
						if (endTableID == tables[i].tableID) { join.endTable = tables[i]; }
					}

					debugOut(
						"  Join #" + join.joinID + ": " +
						join.startTable.name + " to " + join.endTable.name );

					joinsVector.addElement(join);
					dbConnector.next();
				}
			}
			else
			{
				debugOut("  No join data.");
			}

			dbConnector.close();

			// Convert joins to an array.
			joins = new TrinityJoin[joinsVector.size()];
			for (int i = 0; i < joins.length; i++)
			{
				joins[i] = (TrinityJoin) joinsVector.elementAt(i);
			}

			// Link each join to the join named by its nextJoinID.
			for (int i = 0; i < joins.length; i++)
			{
				// Links to the first join with a matching ID. A nextJoinID matching no join leaves
				// nextJoin unset.
				for (int next = 0; next < joins.length; next++)
				{
					if (joins[i].nextJoinID == joins[next].joinID)
					{
						joins[i].nextJoin = joins[next];
						break;
					}
				}
			}

		} catch (Exception exc) {
			exitError("Exception while gathering join data:\n" +
				      InsightUtilities.convertStackTraceToString(exc) );
		}
	}
}
