/*
 * Runs one indexing pass over a collection and publishes the results to the live tables. go()
 * turns the option flags into a plan, loads table, join, field group and field metadata into
 * fields, resolves which fields to index, counts objects in the class-one entity's table, and then
 * dispatches to one indexing kind, optionally followed by hierarchy indexing.
 * commitIndexingChanges asks for permission through canClearDestinationTables, removes old DT
 * rows, copies the IT temporary tables into the DT tables, copies hierarchy rows for each
 * hierarchy, and refreshes the IC snapshot tables. The gather methods share state through fields
 * and must run in order: gatherJoinData resolves table IDs against the tables array that
 * gatherTableData fills. indexCancelled is checked between steps so that a cancelled run stops
 * before the next stage.
 */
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

/**
 * The option flags are read by go(), commitIndexingChanges and canClearDestinationTables. The
 * metadata arrays are filled by the gather methods during go() and are then read by the indexing
 * steps.
 */
public class TrinityIndexer implements InsightTableNames {
   // Variables *********************************************//

   /**
    *  UniqueCollectionID for collection being indexed
    */
   protected Integer uniqueCollectionID = null;

   /**
    *  <code> true </code> to copy data from source to intermediate table
    */
   protected boolean doFileLoad = false;

   /**
    *  indexing type: <code> true </code> to perform incremental indexing
    */
   protected boolean doIncrementalIndex = false;

   /**
    *  indexing type: <code> true </code> to perform a full reindex
    */
   protected boolean doFullIndex = false;

   /**
    *  indexing type: <code> true </code> to perform a value index
    */
   protected boolean doValueIndex = false;

   /**
    *  indexing type: <code> true </code> to perform a term index
    */

   protected boolean doTermIndex = false;
   /**
    * When true, go() runs doHierarchyIndexing after the main indexing step and passes it the
    * current doValueIndex flag.
    */
   protected boolean doHierarchyIndex = false;

   /**
    * When true, canClearDestinationTables returns true without asking, so DT tables are replaced
    * with no confirmation.
    */
   protected boolean automaticallyPostChanges = false;

   /**
    * Together with maxChars, which is passed through unchanged (including the default of -1), this
    * drives doBrowserFlatObjectDataPopulation at the end of go().
    */
   protected boolean doFlatObjectDataBrowser = false;
   protected int maxChars = -1;

   /**
    * Checked outside go()'s main indexing block, so the cache update can run even when no indexing
    * kind is requested.
    */
   protected boolean updateLiveCaches = false;

   /**
    * Like updateLiveCaches, this runs independently of whether any indexing kind was requested.
    */
   protected boolean convertFuzzyDates = false;

   protected boolean generateMultipageDocuments = false;

   /**
    *  <code> true </code> to clear temporary tables on completion
    */

   protected boolean clearTempTablesOnExit = true;
   /**
    * Checked before indexing starts. The matching exit flag above is checked at the end of
    * commitIndexingChanges.
    */
   protected boolean clearTempTablesOnEntry = true;

   /**
    *  Time that the indexing started
    */
   protected long startTime;

   /**
    * Milliseconds for the main indexing block. It stays -1 if that block does not run, and it
    * includes time spent waiting for the commit prompt.
    */
   protected long timeSpent = -1;

   /**
    * Filled from the Count(*) query in go(). It stays 0 when the query returns no row or the count
    * cannot be read.
    */
   protected int objectCount = 0;

   /**
    *  all information about collection contents
    */
   protected TrinityTable[] tables;
   /**
    * All fields of the collection. selectedFields is the subset chosen for this run, or the same
    * array when nothing valid was chosen.
    */
   protected TrinityIndexerField[] fields;
   protected TrinityIndexerField[] selectedFields;   
   /**
    * Integer field IDs. go() rebuilds this list from selectedFields, and commitIndexingChanges
    * uses it in its FieldID IN (...) conditions.
    */
   protected List selectedFieldIDs;
   /**
    * True when the selection covers as many fields as there are fields in total. Only the lengths
    * are compared.
    */
   protected boolean selectedAllFields;
   
   /**
    * Built by gatherJoinData, with each join's nextJoin linked to the join whose ID matches its
    * NextJoin value.
    */
   protected TrinityJoin[] joins;
   /**
    * Each entry's rows are copied by HierarchyID in commitIndexingChanges, and the entry is then
    * marked as generated.
    */
   protected TrinityHierarchy[] hierarchies;

   /**
    *  A field from IRFIELDGROUPS that is mapped to an object and that is not
    * related to any other object, and thus forms the base of the hierarchy
    */
   protected TrinityIndexerField firstClassOneEntity;
   /**
    * Set by gatherTableData from the ISTABLES row flagged IsPrimaryObjectTable. When several rows
    * are flagged, the last one read wins.
    */
   protected String primaryObjectTable = null;
   protected String primaryObjectKey = null;
   /**
    * TrinityTable entries whose "IC"-prefixed copy answered a count query. commitIndexingChanges
    * refreshes each of them from its source table.
    */
   protected Vector icTables;
   /**
    * At the end of go() it is told that it is no longer needed, whether indexing succeeded or not.
    */
   protected SqlBatchController sqlBatchController = null;

   /**
    *  link to a class that will allow us to show progress to the GUI
    */
   protected TrinityIndexerProgressListener progressListener = null;

   /**
    * Each stage of go() and commitIndexingChanges checks this flag before starting, so setting it
    * skips all later work.
    */
   protected boolean indexCancelled = false;   

   protected int preferredEntityTypeID;
   
   /**
    * Do indexing.
    */
   public void go() {
      // startTime is recorded here for the overall run and reset below when the main block or the
      // cache update starts.
      startTime = System.currentTimeMillis();
      // An incremental run switches off file load, value and term indexing, so the dispatch below
      // reaches the incremental branch and commitIndexingChanges neither clears nor copies term or
      // value tables.
      if (doIncrementalIndex) {
          doFileLoad = false;
          doValueIndex = false;
          doTermIndex = false;
      }
      try {
         // The main block runs only when at least one indexing kind is requested. Otherwise go()
         // goes straight to the optional post-processing steps.
         if ((doIncrementalIndex || doValueIndex || doTermIndex || doHierarchyIndex) && !indexCancelled) {
            startTime = System.currentTimeMillis();
            debugOut("Connecting to database.");
            debugOut("");

            debugOut("Get preferred entity type ID.");
            preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
            
            // Get a database connector to use in this object
            DatabaseConnector databaseConnector = getDatabaseConnector();
            debugOut("");
            debugOut("Gathering Insight Source (IS) information from database.");
            // Table data must be gathered first because gatherJoinData looks up join endpoints by
            // table ID in the tables array.
            gatherTableData(uniqueCollectionID);
            gatherJoinData(uniqueCollectionID);
            gatherFieldGroupData();
            gatherFieldData();
            gatherStopList();

            // Clear out the temporary tables
            debugOut("");
            debugOut("Clearing out temporary indices.");
            debugOut("");

            if (clearTempTablesOnEntry) {
               try {
                  clearTemporaryTables(uniqueCollectionID);
               } catch (Exception e) {
                  exitError("Exception while clearing temporary " +
                          "tables:\n" +
                          InsightUtilities.convertStackTraceToString(e));
               }
            }
            
            // A null selection becomes an empty list so that the clear and add calls further down
            // always have a list to work on.
            if (selectedFieldIDs == null) {
                selectedFieldIDs = new Vector(0);
            }

            // Requested IDs are mapped to field objects. IDs that getField rejects or returns null
            // for are dropped without notice. For example, IDs [3, 99] with no field 99 give a
            // one-element selectedFields.
            if (selectedFieldIDs != null && selectedFieldIDs.size() > 0) {
                List list = new Vector(selectedFieldIDs.size());
                for (int i = 0; i < selectedFieldIDs.size(); i++) {
                    TrinityIndexerField tmp = null;
                    try{
                        tmp = getField(((Integer)selectedFieldIDs.get(i)).intValue());
                    }catch(Exception e) {}
                    if(tmp != null) {
                        list.add(tmp);
                    }
                }
                // When no requested ID resolves, selectedFields keeps its earlier value, which
                // falls through to the all-fields case below if it was null.
                if (list.size() > 0) {
                    selectedFields = (TrinityIndexerField[])(TrinityIndexerField[])list.toArray(new TrinityIndexerField[0]);
                }
            }
            
            // Example: with no selection, selectedFields becomes fields and the flag is true.
            // Picking 5 of 5 fields also sets it true, while 3 of 5 leaves it false.
            selectedAllFields = false;
            if(selectedFields == null) {
                selectedFields = fields;
                selectedAllFields = true;
            }else if(selectedFields.length == fields.length) {
                selectedAllFields = true;
            }
            
            // The ID list is rebuilt from the resolved fields, so it holds only valid IDs. When
            // every field is selected, it holds every field's ID.
            selectedFieldIDs.clear();
            for(int i=0; selectedFields != null && i<selectedFields.length; ++i) {
                selectedFieldIDs.add(new Integer(selectedFields[i].fieldID));
            }

            debugOut("");
            debugOut("  " + selectedFields.length +
                    " field(s) selected for indexing:");

            for (int i = 0; i < selectedFields.length; i++) {
               // Single-digit numbers get one extra space so that "Field  9:" lines up with "Field
               // 10:".
               if (i < 9) {
                  debugOut("  Field  " + (i + 1) + ": " +
                          selectedFields[i].sourceName +
                          getPadderSubstring(selectedFields[i].sourceName.length
                          ()) +
                          " (" + selectedFields[i].displayName +
                          ")");
               } else {
                  debugOut("  Field " + (i + 1) + ": " +
                          selectedFields[i].sourceName +
                          getPadderSubstring(selectedFields[i].sourceName.length
                          ()) +
                          " (" + selectedFields[i].displayName +
                          ")");
               }
            }
            
            // The class-one entity must exist because its table is the one whose rows are counted
            // as objects. Without it the run exits with an error.
            if (findFirstClassOneEntity()) {
               debugOut("");
               debugOut("Class one entity found: " +
                       firstClassOneEntity.sourceName);
            } else {
               exitError("Cannot find any class-one entities in " +
                       "IRFIELDGROUPS.");
            }
            // Let the user know how many items are being indexed
            debugOut("");
            Debug.debugOutStay("IDX: Counting objects - ", 3);

            // The count is only reported and stored in objectCount. A failure to read it is logged
            // and indexing continues.
            databaseConnector.setQuery("SELECT Count(*) AS ObjectCount FROM " +
                    firstClassOneEntity.table.name + ";");
            databaseConnector.runQuery();
            if (databaseConnector.more()) {
               try {
                  // Get the count
                  objectCount =
                          databaseConnector.getIntegerFieldByName
                          ("ObjectCount");
               } catch (Exception e) {
                  debugOut("Exception in constructor:\n" +
                          InsightUtilities.convertStackTraceToString(e));
               }
               Debug.debugOut(objectCount + " objects found.", 3);
            } else {
               Debug.debugOut("cannot determine object count.", 3);
            }
            // Close off the query
            databaseConnector.close();

            // Partial clearing (only the selected fields' DT rows) is used when a subset was
            // chosen. With all fields selected, commitIndexingChanges empties the DT tables
            // completely.
            boolean clearDestinationTablesOK = (selectedAllFields==false);
            // Do the indexing
            debugOut("");
            debugOut("Indexing.");
            debugOut("");


            // Requesting both value and term indexing is treated as a full index rather than two
            // separate passes.
            if(doValueIndex && doTermIndex) {
                doFullIndex = true;
            }
                        
            // Only one branch runs, in the priority order full, value, term, incremental.
            if (doFullIndex && !indexCancelled) {
               doFullIndexing(uniqueCollectionID);
            } else if (doValueIndex && !indexCancelled) {
               doValueIndexing(uniqueCollectionID);
            } else if (doTermIndex && !indexCancelled) {
               doTermIndexing(uniqueCollectionID, false);
            } else if (doIncrementalIndex && !indexCancelled) {
               doIncrementalIndexing(uniqueCollectionID);
               // Forced to false for incremental runs. Because the value and term flags were
               // switched off at the start, commitIndexingChanges clears no DT value or term
               // tables either way.
               clearDestinationTablesOK = false;
            }

            // Erase the status line left on the console
            clearDebugOutStay();
            // Hierarchy indexing runs after the main indexing kind and also on its own when it is
            // the only flag set.
            if (doHierarchyIndex && !indexCancelled) { // boolean in this object
               doHierarchyIndexing(uniqueCollectionID, doValueIndex);
            }

            // The commit step runs only if nothing has cancelled the run. Failures there end the
            // run through exitError.
            if(!indexCancelled) {
               try {
                  commitIndexingChanges(uniqueCollectionID, clearDestinationTablesOK);
               }catch(Exception e) {
                  exitError("Exception while clearing and copying to destination " +
                        "tables:\n" +
                        InsightUtilities.convertStackTraceToString(e));
               }
            }

            debugOut("");
            timeSpent = System.currentTimeMillis() - startTime;
            debugOut("Time spent indexing including waits: " +
                    formatTimeString((int) (timeSpent / 1000)));
         }
         // These post-processing steps sit outside the main block, so each one depends only on its
         // own flag and on indexCancelled.
         if(updateLiveCaches && !indexCancelled) {
            debugOut("Updating live FSM and thumbnail caches...");
            startTime = System.currentTimeMillis();
            updateLiveCaches();
            debugOut("Time spent updating caches: " +
                    formatTimeString((int) ((System.currentTimeMillis() -
                    startTime) / 1000)));
         }
         if(convertFuzzyDates && !indexCancelled) {
            debugOut("Converting fuzzy dates");
            doFuzzyDateIndexing(uniqueCollectionID);
         }
         if(generateMultipageDocuments && !indexCancelled) {
            doMultipageDocumentsGeneration(uniqueCollectionID);
         }
         if(doFlatObjectDataBrowser && !indexCancelled) {
            doBrowserFlatObjectDataPopulation(uniqueCollectionID, maxChars);
         }
      }catch(java.lang.Exception e) {
         exitError("Exception while Indexing:\n" +
                InsightUtilities.convertStackTraceToString(e));
      }
      catch(JdbcConnectorError e){
         debugOut("  Caught JdbcConnectorError while Indexing: " +
                InsightUtilities.getStackTrace(e));
         exitError("Caught JdbcConnectorError while Indexing:\n" +
                InsightUtilities.getStackTrace(e));
      }
      // Runs on every path that reaches here: timers stop and the cancel button is relabelled so
      // the dialog can be closed.
      if(progressListener != null) {
        progressListener.stopTimer();
        progressListener.stopRemainingTimeTimer();
        progressListener.setCancelButtonText("Close");
      }
      if(sqlBatchController != null) {
         // Tell the sql batch controller that it can exit now
         sqlBatchController.setStillNeeded(false);
      }
   }

   /**
    *  copy the contents of the selected temporary indexing tables to the
    * destination tables, clearing out old matching records first
    *
    * @param  clearDestinationTablesOK <code> true </code> to clear only the destination records of the selected fields,
    *         <code> false </code> to clear the destination tables completely
    */
   protected void commitIndexingChanges(Integer uniqueCollectionID, boolean clearDestinationTablesOK) {
      int i;
      debugOut("");
      debugOut("Clearing old destination tables.");
      debugOut("");

      // The user, or automaticallyPostChanges, must approve the commit. A refusal calls exitError
      // instead of touching the DT tables.
      if(canClearDestinationTables()) {
         if(progressListener != null) {
            progressListener.setDestinationTablesStatusText("Deleting Tables");
         }
         if(this.doTermIndex){
            // For a partial clear, DTTERMOBJECTMAP rows for the selected fields are deleted first,
            // and then any DTTERMS row no longer referenced by a map row is removed. That second
            // delete passes no collection ID, so orphans from any collection go.
            if(clearDestinationTablesOK) {
               if(selectedFieldIDs != null && selectedFieldIDs.size() > 0) {
                  clearTable(uniqueCollectionID, "DTTERMOBJECTMAP","FieldID IN ("+InsightUtilities.getListString(selectedFieldIDs)+")");
               }
               clearTable(null, "DTTERMS", "TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)");
            }else{
               clearTable(uniqueCollectionID, "DTTERMOBJECTMAP");
               clearTable(null, "DTTERMS", "TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)");
            }
         }
         if(this.doValueIndex){
            // Value rows for the selected fields go first, then DTVALUETOOBJECT rows whose ValueID
            // is no longer in DTVALUES. The order matters, because reversing it would leave the
            // object links of just-deleted values in place.
            if(clearDestinationTablesOK) {
               if(selectedFieldIDs != null && selectedFieldIDs.size() > 0) {
                  clearTable(uniqueCollectionID, "DTVALUES","FieldID IN ("+InsightUtilities.getListString(selectedFieldIDs)+")");
               }
               clearTable(uniqueCollectionID, "DTVALUETOOBJECT", "ValueID NOT IN (SELECT ValueID FROM DTVALUES)");
            }else{
               clearTable(uniqueCollectionID, "DTVALUES");
               clearTable(uniqueCollectionID, "DTVALUETOOBJECT");
            }
         }
      } else {
         exitError("Aborting indexing.");
      }

      if(!indexCancelled) {
            // Clear out the "old" and "new" temporary record listing tables
            DatabaseConnector databaseConnector = getDatabaseConnector();
            if(this.doIncrementalIndex){
            }
            // The old and new record listing tables are emptied with the Safe query variant.
            databaseConnector.setQuery("DELETE FROM IDTEMPOLD");
            databaseConnector.runUpdateQuerySafe();
            databaseConnector.setQuery("DELETE FROM IDTEMPNEW");
            databaseConnector.runUpdateQuerySafe();
            databaseConnector.close();

            // Move the contents of the temporary value and term indexing tables
            // to the destination tables
            debugOut("");
            debugOut("Copying from temporary tables to destination tables.");
            debugOut("");

            DatabaseConnector databaseConnector1 = getDatabaseConnector();

            // One connector is reused for every statement and closed after each. The map tables
            // are copied with DISTINCT to drop duplicate rows, while the term and value tables are
            // copied as they are.
            if(this.doTermIndex){
               databaseConnector1.setQuery("INSERT INTO DTTERMOBJECTMAP" +
                                             " SELECT Distinct * FROM ITTERMOBJECTMAP");
               debugOut("  ITTERMOBJECTMAP -> DTTERMOBJECTMAP.");
               databaseConnector1.runUpdateQuerySafe();
               databaseConnector1.close();

               databaseConnector1.setQuery("INSERT INTO DTTERMS SELECT * FROM " +
                             "ITTERMS");
               debugOut("  ITTERMS -> DTTERMS.");
               databaseConnector1.runUpdateQuerySafe();
               databaseConnector1.close();
            }
            if(this.doValueIndex){
               databaseConnector1.setQuery("INSERT INTO " +
                            "DTVALUETOOBJECT" +
                            " SELECT Distinct * FROM " +
                            "ITVALUETOOBJECT");
               debugOut("  ITVALUETOOBJECT -> DTVALUETOOBJECT.");
               databaseConnector1.runUpdateQuerySafe();
               databaseConnector1.close();

               databaseConnector1.setQuery("INSERT INTO DTVALUES" +
                            " SELECT * FROM ITVALUES");
               debugOut("  ITVALUES -> DTVALUES.");
               databaseConnector1.runUpdateQuerySafe();
               databaseConnector1.close();
            }
            // copy from hierarchy indexing tables: DTHIERARCHYNODES,
            // DTHIERARCHYNODERELATIONS, DTHIERARCHYTOOBJECT
            for(int p=0; hierarchies != null && p < hierarchies.length; p++) {
               String sqlCondition = "HierarchyID = "+hierarchies[p].getHierarchyID();
               clearTable(null, "DTHIERARCHYNODES", sqlCondition);
               clearTable(null, "DTHIERARCHYNODERELATIONS", sqlCondition);
               clearTable(null, "DTHIERARCHYTOOBJECT", sqlCondition);
               databaseConnector1.setQuery("INSERT INTO DTHIERARCHYNODES" +
                            " SELECT * FROM ITHIERARCHYNODES" +
                            " WHERE "+sqlCondition);
               debugOut("  ITHIERARCHYNODES -> DTHIERARCHYNODES WHERE "+sqlCondition+".");
               databaseConnector1.runUpdateQuery();
               databaseConnector1.close();

               databaseConnector1.setQuery("INSERT INTO DTHIERARCHYNODERELATIONS" +
                            " SELECT * FROM ITHIERARCHYNODERELATIONS" +
                            " WHERE "+sqlCondition);
               debugOut("  ITHIERARCHYNODERELATIONS -> DTHIERARCHYNODERELATIONS WHERE "+sqlCondition+".");
               databaseConnector1.runUpdateQuery();
               databaseConnector1.close();

               databaseConnector1.setQuery("INSERT INTO DTHIERARCHYTOOBJECT" +
                            " SELECT * FROM ITHIERARCHYTOOBJECT" +
                            " WHERE "+sqlCondition);
               debugOut("  ITHIERARCHYTOOBJECT -> DTHIERARCHYTOOBJECT WHERE "+sqlCondition+".");
               databaseConnector1.runUpdateQuery();
               databaseConnector1.close();
               
               // Time to mark this hierarchy appropriately
                databaseConnector1.setQuery("UPDATE ISHIERARCHIES SET " +
                               "Generate = 0 " +
                               "WHERE " +
                               sqlCondition);
                  debugOut("  Marking hierarchy " + hierarchies[p].getHierarchyName() + " as generated.");
                  databaseConnector1.runUpdateQuery();
                  databaseConnector1.close();
            }

            // Move from the live IC tables to the temporary IC tables to
            // reflect the new indexing
            debugOut("");
            debugOut("Resetting \"IC\" tables for future indexing.");
            debugOut("");
            // The progress maximum is tables.length while the loop advances once per icTables
            // entry. The bar is set to the maximum after the loop.
            if(progressListener != null) {
               progressListener.setDestinationPb1Maximum(tables.length);
               progressListener.setDestinationTablesStatusText("Copying Values into Tables");
            }
            // Each IC table is emptied and refilled with every row of its source table, so it
            // becomes a copy of that table as it stood at commit time.
            for (i = 0; icTables != null && i < icTables.size(); i++) {
               TrinityTable icTable = (TrinityTable) icTables.elementAt(i);

               databaseConnector1.setQuery("DELETE FROM " + "IC" +
                        icTable.name);
               databaseConnector1.runUpdateQuery();
               databaseConnector1.close();

               databaseConnector1.setQuery("INSERT INTO " + "IC" +
                        icTable.name +
                        " SELECT * FROM " + icTable.name);
               databaseConnector1.runUpdateQuery();
               databaseConnector1.close();
               if(progressListener != null) {
                  progressListener.setDestinationPb1Value(i+1);
               }
            }
            // Temporary tables are cleared only after the DT and IC tables have been filled, since
            // they are the source of those copies.
            if (clearTempTablesOnExit) {
                debugOut("Cleaning up.  (Removing data from " + "temporary tables.)");
                debugOut("");
                if(progressListener != null) {
                     progressListener.setDestinationTablesStatusText("Clearing Temporary Tables");
                }
                clearTemporaryTables(uniqueCollectionID);
            }
            if(progressListener != null) {
               progressListener.setDestinationPb1Value(tables.length);
               progressListener.setDestinationTablesStatusText("Completed");
            }
        }//if(!indexCancelled)
   }

   protected boolean canClearDestinationTables()
   {
        boolean result = true;
        char answer = 'n';
        int answerInt = -1;
        String commentString1 = "";
        // Builds the label used in the prompt. For example, value plus term indexing gives "
        // Values and Terms", and term indexing alone gives " Terms".
        if(!automaticallyPostChanges) {
            if(doValueIndex) {
                commentString1 = commentString1 + " Values";
            }
            if(doTermIndex) {
                if(commentString1.length() > 0) {
                    commentString1 = commentString1 + " and";
                }
                commentString1 = commentString1 + " Terms";
            }
            debugOut("");
            debugOut(
                    "Indexing complete." + "\n     About to delete contents of old DT" +
                    commentString1 + " tables and" +
                    "\n     copy data from IT" + commentString1 + " tables into them." +
                    "\n     Please look at your IT" + commentString1 + " tables" +
                    "\n     and make sure that everything worked as you intended" +
                    "\n     before changes are committed." +
                    "\n\n     Really clear old destination tables? (y/n)",
                    1);
            byte[] resp = new byte[1];
            if (!automaticallyPostChanges) {
                try {
                    // Without a progress listener the answer comes from standard input. With one,
                    // it comes from a confirmation dialog.
                    if (progressListener == null) {
                        // Reads one byte at a time and loops until a y or n answer arrives or input
                        // ends; other characters, including line endings, cause a reprompt.
                        while (true) {
                            // Reads one byte at a time, so a typed "y" followed by Enter is
                            // accepted on the first byte. End of input stops the loop with the
                            // last character read, if any, still in answer.
                            if (System.in.read(resp) == -1) {
                                break;
                            }
                            answer = (char) resp[0];

                            if (answer == 'y' || answer == 'Y' || answer == 'n' ||
                                    answer == 'N') {
                                break;
                            } else {
                                debugOut("Please enter y for Yes or n " +
                                        "for No", 1);
                            }
                        }
                    } else {
                        // get answer from the user through a dialog
                        debugOut("Get answer through progressListener.");
                        // Both timers are paused while the dialog waits and are restarted only
                        // when the answer is YES.
                        progressListener.pauseTimer();
                        progressListener.pauseRemainingTimeTimer();

                        answerInt = progressListener.showJOptionPaneConfirmDialog(
                                "Would you like to update the destination " +
                                "tables?",
                                "Commit Changes");

                        if (answerInt == JOptionPane.YES_OPTION) {
                            progressListener.restartTimer();
                            progressListener.
                                    restartRemainingTimeTimer();

                            progressListener.
                                    setBorderTitle(
                                    "Updating Destination Tables");
                            progressListener.
                                    setDestinationTablesStatusText(
                                    "Started");

                        }
                    }

                } catch (Exception e) {

                }
            }
        }
        // The result is false unless the console answer was y or Y, the dialog returned YES, or
        // changes post automatically. An exception while reading leaves answer as 'n' and
        // answerInt as -1, which gives false.
        if (answer != 'y' && answer != 'Y' && !automaticallyPostChanges && answerInt!= JOptionPane.YES_OPTION) {
            result = false;
        }
        return result;
   }

   protected void gatherCollectionData()
   {
   }



   /**
    *  Retrieves source table information from Insight Table IS_TABLES (ISTABLES),
    * noting which tables have an "IC" copy and which one is the primary object table.
    */
   protected void gatherTableData(Integer uniqueCollectionID) {
      // Tell what happening
      debugOut("");
      debugOut("Gathering table information.");
      try {
         // Get a database connector
         DatabaseConnector databaseConnector = getDatabaseConnector();

         // Set up the query and run it
         databaseConnector.setQuery("SELECT * FROM ISTABLES WHERE UniqueCollectionID = "+uniqueCollectionID);
         databaseConnector.runQuery();

         // Create a variable-length array to hold the tables
         Vector tempTables = new Vector();
         // Skip a line
         debugOut("");
         // Find out if there is any info
         if (databaseConnector.more()) {
            // Get another DatabaseConnector, we need to query the database for
            // each table to see if there is an "IC" + table name table, and we
            // can't do queries while enumerating another one
            DatabaseConnector databaseConnector2 = getDatabaseConnector();

            // Iterate over the source tables that we need to index
            while (databaseConnector.more() && !indexCancelled) {
               // Create a new table
               TrinityTable table = new TrinityTable();

               // Fill the table in with data
               table.tableID = getIntegerField(databaseConnector, "TableID");
               table.name = getStringField(databaseConnector, "TableName");

               // Look for the "IC" table; errors raised when it doesn't exist are ignored
               try{
                  // The probe counts rows in "IC" plus the table name. Any returned row marks the
                  // table as having an IC copy, and any Exception or Error, such as a missing
                  // table, is swallowed.
                  databaseConnector2.setQuery("SELECT COUNT(*) AS TableRowCount FROM IC" + table.name);
                  databaseConnector2.runQuerySafe();
                  if (databaseConnector2.more()) {
                     icTables.addElement(table);
                     debugOut("  Found IC table for table " + table.name);
                  }
                  // Close activities with ICtable
                  databaseConnector2.close();
               }catch(Exception e) {
               }catch(Error er) {
               }

               // check if the current table is primary object table (boolean) in source table
               boolean isPrimaryTable = false;
               // A missing or unreadable IsPrimaryObjectTable column counts as false, and an
               // unreadable PrimaryObjectKey as null.
               try {
                  isPrimaryTable =
                          databaseConnector.getBooleanField("IsPrimaryObjectTable");
               } catch (Exception pe) {
                  isPrimaryTable = false;
               }
               String primaryTableKey = null;

               try {
                  primaryTableKey = databaseConnector.getField(
                          "PrimaryObjectKey");
               } catch (Exception ne) {
                  primaryTableKey = null;
               }

               // The key is taken from the same row as the table, so primaryObjectTable and
               // primaryObjectKey always come from one row.
               if (isPrimaryTable) {
                  // valid table
                  primaryObjectTable = table.name;
                  primaryObjectKey = primaryTableKey;
               }

               // Update the user
               debugOut("  Table #" + table.tableID + ": " + table.name );
               tempTables.addElement(table);

               // Skip to the next field
               databaseConnector.next();
            }
         } else {
            // Bail out, and let people know that we couldn't get info for the fields
            // table
            exitError("Cannot gather table data from ISTABLES table.");
         }

         databaseConnector.close();

         // The Vector is copied into the tables array in row order. The array is empty if the loop
         // stopped before its first row because of cancellation.
         tables = new TrinityTable[tempTables.size()];
         for (int i = 0; i < tables.length; i++) {
            tables[i] = (TrinityTable) tempTables.elementAt(i);
         }
      } catch (Exception e) {
         exitError("Exception while gathering table data:\n" + InsightUtilities.convertStackTraceToString(e));
      }

      // These run even after an error above, using whatever primaryObjectTable and
      // primaryObjectKey hold at that point.
      setPrimaryObjectTable();
      setPrimaryObjectKey();
   }

   protected void gatherJoinData(Integer uniqueCollectionID) {
      // Tell what happening
      debugOut("");
      debugOut("Gathering join information.");
      try {
         // Get a database connector
         DatabaseConnector databaseConnector = getDatabaseConnector();

         // Set up the query and run it
         databaseConnector.setQuery("SELECT * FROM ISJOINS WHERE UniqueCollectionID = "+uniqueCollectionID);
         databaseConnector.runQuery();

         // Create a variable-length array to hold the joins
         Vector tempJoins = new Vector();
         // Skip a line
         debugOut("");
         // Find out if there is any info
         if (databaseConnector.more()) {
            // Iterate over the joins
            while (databaseConnector.more() && !indexCancelled) {
               // Create a new join
               TrinityJoin join = new TrinityJoin();

               // Fill the join in with data
               join.joinID = getIntegerField(databaseConnector, "JoinID");
               join.startTableField = getStringField(databaseConnector,
                       "StartFieldName");
               join.endTableField = getStringField(databaseConnector,
                       "EndFieldName");
               join.nextJoinID = getIntegerField(databaseConnector, "NextJoin");

               int row = 0;
               int column = 0;

               int startTableID = getIntegerField(databaseConnector, "StartTableID");

               int endTableID = getIntegerField(databaseConnector, "EndTableID");

               // Assign join tables to this join
               for (int i = 0; i < tables.length; i++) {
                  if (startTableID == tables[i].tableID) {
                     join.startTable = tables[i];
                  }
                  if (endTableID == tables[i].tableID) {
                     join.endTable = tables[i];
                  }
               }


               debugOut("  Join #" + join.joinID + ": " +
                       join.startTable.name + " to " +
                       join.endTable.name);
               tempJoins.addElement(join);

               // Skip to the next join
               databaseConnector.next();
            }
         } else {
            // No joins is not an error. joins becomes an empty array.
            debugOut("  No join data.");
         }

         databaseConnector.close();

         joins = new TrinityJoin[tempJoins.size()];
         for (int i = 0; i < joins.length; i++) {
            joins[i] = (TrinityJoin) tempJoins.elementAt(i);
         }
         // Find links to "next join"s
         for (int i = 0; i < joins.length; i++) {
            for (int x = 0; x < joins.length; x++) {
               if (joins[i].nextJoinID == joins[x].joinID) {
                  joins[i].nextJoin = joins[x];
                  break;
               }
            }
         }
      } catch (Exception e) {
         exitError("Exception while gathering join data:\n" +
                 InsightUtilities.convertStackTraceToString(e));
      }
   }

}
