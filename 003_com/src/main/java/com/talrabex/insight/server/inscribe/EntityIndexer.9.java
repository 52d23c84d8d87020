package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.indexer.TrinityIndexerField;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.indexer.TrinityJoin;
import com.talrabex.insight.server.indexer.TrinityTable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JOptionPane;

public class EntityIndexer implements InsightTableNames {

	//command line switches
	//Switch to perform value level index.  Default: false
	public static boolean doValueIndex = false;

	//switch to perform term level index.  Default: false
	public static boolean doTermIndex = false;
	public static boolean force = false;

    //start time
	protected static long startTime;
	//time spent on last indexing
	protected static long timeSpent = -1;

	protected TrinityTable[] tables; //info on all tables
	protected TrinityIndexerField[] fields; //info on all fields
	protected TrinityJoin[] joins; //info on all joins
	protected String[] stopList;  //stop words

	protected EntityType[] entityTypes; //info on all entity types
	protected EntityField[] entityFields; //info on all entity fields
	protected EntityRelationship[] entityRelations;
    protected SqlBatchController sqlBatchController = null;
    protected TrinityIndexerProgressListener progressListener = null;
    protected boolean indexCancelled = false;

	protected DataOutputStream dos_VALUES = null;  //writes out values
	protected DataOutputStream dos_VTE_MAP = null; //writes out value to object map
	protected DataOutputStream dos_TERMS = null;    //writes out terms
	protected DataOutputStream dos_TTE_MAP = null;  //writes out term to object map

	/**
	 * Create a list of all iEntityTypes for the <code>collection</code> to be indexed
	 * <p>
	 *
	 * @param uniqueCollectionID  a Unique Collection ID
	 *
	 * @return                    true if any entity type has no source table
	 *                            or its source table's column is missing
	 */
	protected boolean gatherEntityTypes(Integer uniqueCollectionID) {
		debugOut("");
		debugOut("Gathering entity type information.");
		boolean sourceless = false;

		try {
			DatabaseConnector dbConnector = getDatabaseConnector();		//for retrieving
			// A second connector is used for column-existence checks because the first one is
			// still walking the result set of the main query.
			DatabaseConnector colConnector = getDatabaseConnector();	//for checking existence of columns
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("ISENTITYTYPES", null, "*"); //add table and join columns

			query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP",
							"EntityTypeID", 0);

			//restrict by current collection
			query.appendToWhere(
					"ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = " +
					uniqueCollectionID +
					" AND " +
					"IRCOLLECTIONCONFIGURATIONINFO" +
					".VCID = " +
					query.prepStringForQuery("NA") +
					")");

			// Ordering by EntityTypeID keeps entityTypes sorted by ID, which sets the order the
			// types are processed in later.
			query.addOrderBy("ISENTITYTYPES", "EntityTypeID"); //prioritize

			dbConnector.setQuery(query.getQuery()); //set & run the query
			dbConnector.runQuery();

			Vector typesVector = new Vector(); //for storing entity types as read in from db

			debugOut(""); //for nicer printout
			if (dbConnector.more()) {
				// The loop also checks indexCancelled, so a cancel partway through leaves
				// entityTypes holding only the rows read so far.
				while (dbConnector.more() && !indexCancelled) {
					EntityType entityType = new EntityType(
						getIntegerField(dbConnector, "EntityTypeID"),
						getStringField(dbConnector, "EntityTypeName"),
						getStringField(dbConnector, "EntityTypeDisplayName"),
						getIntegerField(dbConnector, "EntityTypeDisplayOrder"),
						getIntegerField(dbConnector, "EntityTableID"),
						getStringField(dbConnector, "EntityIDColumnName"),
						getIntegerField(dbConnector, "RestrictionLevel"),
						getBooleanField(dbConnector, "IsVocabulary"),
						getBooleanField(dbConnector, "IsDependent"),
						getBooleanField(dbConnector, "IsDupeCheckEnabled"),
						getBooleanField(dbConnector, "IsRefCheckEnabled")
					);

					// Table lookup depends on tables being loaded first. If no TrinityTable
					// matches, the type's table is null, and the check below marks it sourceless.
					entityType.setTable(getTable(entityType.getTableID())); //setup table
					debugOut("  Entity type #" + entityType.getEntityTypeID() + ": " + entityType.getName());
					typesVector.add(entityType); //add to list
					//check existence
					if (InsightUtilities.isEmpty(entityType.getEntityIDColumnName()) ||
						(entityType.getTable() == null) ||
						(!(SqlQueryGenerator.doesColumnExist(
								colConnector,
								entityType.getEntityIDColumnName(),
								entityType.getTable().name)))
						) {
						sourceless = true;
						debugOut("Source table missing for entityType: " + entityType);
					}
					dbConnector.next();
				}
			}
			else {
				debugOut("  No entity types defined.");
			}

			dbConnector.close();
			colConnector.close();
			entityTypes = (EntityType[])typesVector.toArray(new EntityType[0]); //make into array
		}
		catch (Exception exc) {
			// On failure exitError either ends the process or marks the run cancelled. entityTypes
			// keeps whatever value it had before this call.
			exitError("Exception while gathering entity type data:\n" + InsightUtilities.getStackTrace(exc));
		}

		return sourceless; //should we abort indexing
	}

	/**
	 * Create a Vector of all iEntityFields joined to <code>collection</code> being indexed.
	 * <p>
	 *
	 * @param uniqueCollectionID a Unique Collection ID
	 */
	protected void gatherEntityFields(Integer uniqueCollectionID) {
		debugOut("");
		debugOut("Gathering entity field information.");

		try {
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			//Table, Join, Field, and MapTable need to be selected by JoinID... do in code for now.
			queryGenerator.addTable("ISENTITYFIELDS", null, "*");
			queryGenerator.addTable("IRFIELDS", null, new String[] {"GroupingFieldname", "GroupingTableID"});

			queryGenerator.addJoin("ISENTITYFIELDS", "IRFIELDS", "FieldID", 0);
			queryGenerator.addJoin("ISENTITYFIELDS", "ISENTITYTYPES", "EntityTypeID", 0);

			//Restrict to only entityTypes for this collection.
			queryGenerator.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);

			queryGenerator.appendToWhere(
					"ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = " +
					uniqueCollectionID +
					" AND " +
					"IRCOLLECTIONCONFIGURATIONINFO" +
					".VCID = " +
					queryGenerator.prepStringForQuery("NA") +
					")");

			queryGenerator.addOrderBy("ISENTITYFIELDS", "EntityTypeID");

			dbConnector.setQuery(queryGenerator.getQuery());
			dbConnector.runQuery();

			Vector fieldsVector = new Vector();
			debugOut(""); //for nicer printout
			if (dbConnector.more()) {
				String srcHierarchyIDColumnName = null;
				String srcHierarchyNodeIDColumnName = null;

				while (dbConnector.more() && !indexCancelled) {
		                        // HierarchyIDColumnName and HierarchyNodeIDColumnName may not be
		                        // readable from every row. Any read failure is stored as null
		                        // instead of dropping the row.
		                        try {
		                            srcHierarchyIDColumnName =
		                                dbConnector.getStringField("HierarchyIDColumnName");
		                        }
		                        catch (Exception exc) {
		                            srcHierarchyIDColumnName = null;
		                        }
		                        try {
		                            srcHierarchyNodeIDColumnName =
		                                dbConnector.getStringField("HierarchyNodeIDColumnName");
		                        }
		                        catch (Exception exc) {
		                            srcHierarchyNodeIDColumnName = null;
		                        }

					EntityField entityField = new EntityField(
						getIntegerField(dbConnector, "EntityTypeID"),
						getIntegerField(dbConnector, "FieldID"),
						getIntegerField(dbConnector, "JoinID"),
						getIntegerField(dbConnector, "FieldTableID"),
						getStringField(dbConnector, "FieldValueColumnName"),
						getStringField(dbConnector, "PreferredValueColumnName"),
						srcHierarchyIDColumnName,
						srcHierarchyNodeIDColumnName);

					// The entity type, field, join and table are looked up in arrays filled
					// earlier. Entity types, tables, fields and joins must all be loaded before
					// this method runs.
					entityField.setEntityType(getEntityType(entityField.getEntityTypeID()));
					entityField.setTrinityField(getField(entityField.getFieldID()));
					entityField.setJoin(getJoin(entityField.getJoinID()));
					entityField.setFieldTable(getTable(entityField.getFieldTableID()));
					String groupingFieldName  = null;

					try {
						 groupingFieldName = dbConnector.getFieldByName("GroupingFieldName");
					} catch (Exception e) {
						 //do nothing and keep grouping name null
						 groupingFieldName = null;
					}
					entityField.setGroupingFieldName(groupingFieldName);

					// A GroupingTableID that is missing or unreadable falls back to 0. If no table
					// has ID 0, the field is left without a grouping table.
					int tableID = 0;
					try {
						tableID = dbConnector.getIntegerField("GroupingTableID");
					} catch (Exception e) {
						//keep default tableID value
						tableID = 0;
					 }

					for (int i=0; i<tables.length; i++)
					{
						 if (tableID == tables[i].tableID)
						 {
									entityField.setGroupingTable(tables[i]);
									break;
						 }
					}

					fieldsVector.add(entityField);
					// If the entity type or trinity field was not found, getEntityType() or
					// getTrinityField() is null here. The NullPointerException is caught below and
					// reported through exitError.
					debugOut("  Entity field # " + fieldsVector.size() + ": " +
					entityField.getEntityType().getName() + ": " + entityField.getTrinityField().displayName);
					dbConnector.next();
				}
			}
			else {
				debugOut("  No entity fields defined.");
			}

			dbConnector.close();
			entityFields = (EntityField[]) fieldsVector.toArray(new EntityField[0]); //make into array
		}
		catch (Exception exc) {
			exitError("Exception while gathering entity field data:\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Create a list of all iEntityRelationships for the collection to be indexed.
	 */
	protected void gatherEntityRelationships(Integer uniqueCollectionID) {
		debugOut("");
		debugOut("Gathering entity relationship information.");

		try {
			DatabaseConnector dbConnector = getDatabaseConnector(); //for retrieving
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("ISENTITYRELATIONSHIPS", "*"); //add table and join columns

			query.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES",
				"EntityTypeID", 0);

			//Restrict to only entityTypes for this collection.
			query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP",
							"EntityTypeID", 0);

			query.appendToWhere(
					"ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = " +
					uniqueCollectionID +
					" AND " +
					"IRCOLLECTIONCONFIGURATIONINFO" +
					".VCID = " +
					query.prepStringForQuery("NA") +
					")");

			dbConnector.setQuery(query.getQuery()); //set & run the query
			dbConnector.runQuery();

			Vector relVector = new Vector(); //for storing entity relationships as read in from db

			debugOut(""); //for nicer printout
			if (dbConnector.more()) {
				while (dbConnector.more() && !indexCancelled) {
					EntityRelationship entityRel = new EntityRelationship(
						getIntegerField(dbConnector, "EntityTypeID"),
						getIntegerField(dbConnector, "RelEntityTypeID"),
						getIntegerField(dbConnector, "JoinID"),
						dbConnector.getIntegerField("SourceMapTableID")
					);

					entityRel.setEntityType( getEntityType(entityRel.getEntityTypeID()) );
					entityRel.setRelEntityType( getEntityType(entityRel.getRelEntityTypeID()) );
					entityRel.setJoin( getJoin(entityRel.getJoinID()) );
					entityRel.setSourceMapTable( getTable(entityRel.getSourceMapTableID()) );
					relVector.add(entityRel); //add to list
					// A relationship whose entity type or related type is not among the loaded
					// entityTypes causes a NullPointerException here, which is caught and reported
					// through exitError.
					debugOut("  Entity relationship # " + relVector.size() + ": " +
							entityRel.getEntityType().getName() + " to " +
							entityRel.getRelEntityType().getName() );
					dbConnector.next();
				}
			}
			else {
				debugOut("  No entity relationships defined.");
			}

			dbConnector.close();
			entityRelations = (EntityRelationship[]) relVector.toArray(new EntityRelationship[0]); //make into array
		}
		catch (Exception exc) {
			exitError("Exception while gathering entity relationship data:\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Retrieve the <code>TrinityTable</code> with the specified <code>tableID</code>
	 * from the <code>tables</code> array.
	 */
	protected TrinityTable getTable(int tableID) {
		// These lookups return the first matching ID, or null if nothing matches or the array has
		// not been loaded yet. The search is linear.
		for (int i=0; ((tables != null) && (i<tables.length)); i++) {
			if (tables[i].getTableID() == tableID) {
				return tables[i];
			}
		}

		return null;
	}

	/**
	 * Retrieve a <code>TrinityJoin</code> with the specified <code>joinID</code>
	 * from the <code>joins</code> array.
	 */
	protected TrinityJoin getJoin(int joinID) {
		for (int i=0; ((joins != null) && (i<joins.length)); i++) {
			if (joins[i].joinID == joinID) {
				return joins[i];
			}
		}

		return null;
	}

	/**
	 * Retrieve the <code>TrinityIndexerField</code> with the specified
	 * <code>fieldID</code> from the <code>fields</code> array.
	 */
	protected TrinityIndexerField getField(int fieldID) {
		for (int i=0; ((fields != null) && (i<fields.length)); i++) {
			if (fields[i].fieldID == fieldID) {
				return fields[i];
			}
		}

		return null;
	}

	/**
	 * @param  term  the term to check.
	 *
	 * @return true if <code>term</code> is in the stopList.
	 */
	protected boolean isStopWord(String term) {
		// A null term or a null stopList is never a stop word. The comparison ignores case, so
		// "The" matches "the".
		for (int i=0; ((term != null) && (stopList != null) && (i<stopList.length)); i++) {
			if ((stopList[i] != null) && stopList[i].equalsIgnoreCase(term)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Retrieve the <code>EntityType</code> with the specified <code>typeID</code>
	 * from the <code>entityTypes</code> array.
	 */
	protected EntityType getEntityType(int typeID) {
		for (int i=0; ((entityTypes != null) && (i<entityTypes.length)); i++) {
			if (entityTypes[i].getEntityTypeID() == typeID) {
				return entityTypes[i];
			}
		}

		return null;
	}

	/**
	 * Clear out the temporary tables before re-indexing.
	 * @param uniqueCollectionID The ID of the collection to index.
	 */
	protected void clearTemporaryTables(Integer uniqueCollectionID) {
                if (progressListener != null) {
                    progressListener.setBorderTitle("Clearing Temporary Tables");
                }

		// These deletes pass a null collection ID, so every row of each IT table is removed, not
		// just this collection's rows.
		clearTable(null, "ITTERMS");
		clearTable(null, "ITTERMOBJECTMAP");
		clearTable(null, "ITTERMTOENTITYMAP");
		clearTable(null, "ITVALUES");
		clearTable(null, "ITVALUETOOBJECT");
		clearTable(null, "ITVALUETOENTITYMAP");
		clearTable(null, "ITENTITYTOENTITYMAP");
	}

	/**
	 * Ask whether or not to clear out the destination tables.
	 *
	 * @return true if deletion of destination tables should proceed
	 */
	protected boolean canClearDestinationTables() {
		// ask whether or not to clear out the destination tables.
		char answerChar = 'n';
                int paneValue = JOptionPane.CLOSED_OPTION;
		// The answerLoop label exists only so the console loop below can break out of this whole
		// block once it reads a valid answer.
		answerLoop: {
			if (!force) {
                                String valueTermStr = "";

                                if (doValueIndex) {
                                    valueTermStr += " Values";
                                }
                                if (doTermIndex) {
                                    // Builds " Values", " Terms" or " Values and Terms" for the
                                    // prompt text. It is empty when neither switch is on.
                                    if (valueTermStr.length() > 0) {
                                        valueTermStr += " and";
                                    }
                                    valueTermStr += " Terms";
                                }

				debugOut("");
				debugOut(
                                        "Indexing complete.\n" +
                                        "     About to delete contents of old DT" + valueTermStr + " tables and\n" +
                                        "     copy data from IT" + valueTermStr + " tables into them.\n" +
                                        "     Please look at your IT" + valueTermStr + " tables\n" +
                                        "     and make sure that everything worked as you intended\n" +
                                        "     before changes are committed.\n\n" +
                                        "     Really clear old destination tables? (y/n)",
                                        1
                                );
				answerChar = 'n';
				byte[] answer = new byte[1];

				if (!force) {
					//get y/n from command line
					try {
						if (progressListener == null) {
							while (true) {
								// Reads one byte at a time, so the line terminator after "y" is
								// read as its own answer and causes the retry prompt to be printed
								// once before the next read.
								System.in.read(answer);
								answerChar = (char) answer[0];
								if ((answerChar == 'y') || (answerChar == 'Y') || (answerChar == 'n') || (answerChar == 'N')) {
									// The labelled break leaves the whole answerLoop block, not
									// just the while loop, so the answer check below runs on the
									// character just read.
									break answerLoop;
								}
								else {
									debugOut("Please enter y for Yes or n for No", 1);
								}
							}
						}
						else {
                                                debugOut("Get answer through progressListener.");
                                                // With neither values nor terms selected there is
                                                // nothing to confirm, so the dialog is skipped and
                                                // the answer is taken as yes.
                                                if (valueTermStr.length() > 0) {
                                                    // Both timers are paused while the dialog waits, so
                                                    // time spent waiting on the user is kept out of the
                                                    // elapsed and remaining-time figures. They are
                                                    // restarted only on YES_OPTION.
                                                    progressListener.pauseTimer();
                                                    progressListener.pauseRemainingTimeTimer();
                                                    paneValue = progressListener.showJOptionPaneConfirmDialog(
                                                                        valueTermStr +
                                                                        " Indexing has completed successfully. \n" +
									" Would you like to update the destination tables?",
									"Commit Changes");
                                                    if (paneValue == JOptionPane.YES_OPTION) {
                                                        progressListener.restartTimer();
                                                        progressListener.restartRemainingTimeTimer();
                                                        progressListener.setBorderTitle("Updating Destination Tables");
                                                        progressListener.setDestinationTablesStatusText("Started");
                                                    }
                                                }
                                                else {
                                                    paneValue = JOptionPane.YES_OPTION;
                                                    progressListener.setDestinationTablesStatusText("Started");
                                                }
                                        }
					}
					catch (Exception exc) {
					}
				}
			} // if not force
		} // answerloop

		// Proceeds when force is set, when a 'y' or 'Y' was read from standard input, or when the
		// listener path yields YES_OPTION. If the listener dialog throws, paneValue stays
		// CLOSED_OPTION and answerChar stays 'n', so the answer is no.
		if ((answerChar != 'y') && (answerChar != 'Y') && (!force) && (paneValue != JOptionPane.YES_OPTION)) {
			return false;
		}
                return true;
        }

	/**
	 * Output summary information, close streams, and exit.
	 */
	protected void exitError(String error) {
		debugOut("");
		debugOut("");
		debugOut(error);
		debugOut("");

		// Elapsed time is measured here only if no earlier timing was recorded. A value other than
		// -1 means the time was already measured and is kept.
		if (timeSpent == -1) {
			timeSpent = System.currentTimeMillis() - startTime; //finish timing
		}
		debugOut("Time spent indexing: " + formatTimeString((int)(timeSpent/1000)));

		// Close the streams
		try {
			if (dos_VALUES != null) {
				dos_VALUES.close();
				dos_VALUES = null;
			}
			if (dos_VTE_MAP != null) {
				dos_VTE_MAP.close();
				dos_VTE_MAP = null;
			}
			if (dos_TERMS != null) {
				dos_TERMS.close();
				dos_TERMS = null;
			}
			if (dos_TTE_MAP != null) {
				dos_TTE_MAP.close();
				dos_TTE_MAP = null;
			}
		}
		catch (IOException ioe) { }

                // With a listener attached the indexer does not exit. It marks the run cancelled,
                // which also stops the batch controller, and reports the failure, so callers must
                // check indexCancelled after any step that can fail.
                if (progressListener != null) {
                    setIndexCancelled(true);
                    progressListener.indexerFailure(error);
                }
                else {
                    // This process exit happens only when there is no progress listener, as in a
                    // command-line run.
                    System.exit(-1);
                }
	}

	/**
	 * Read in the given properties file and return the results.
	 */
	protected Properties loadProperties(File configFile) {
		Properties toReturn = new Properties(); //properties object to return
		FileInputStream fis = null; //stream for reading properties

		try {
			debugOut("Configuration file is " + configFile + ".");
			fis = new FileInputStream(configFile);
			toReturn.load(fis);
			// The stream is also closed in the finally block. On success it is closed twice, and
			// the second close is harmless.
			fis.close();
		}
		catch (Exception exc) {
			debugOut("Cannot read configuration file!");
			debugOut("Server terminating due to configuration file problems.");
			debugOut("Exception in loadProperties():\n" + InsightUtilities.convertStackTraceToString(exc));
			// A missing or unreadable configuration file ends the process with status 0, even when
			// a progress listener is attached.
			System.exit(0);
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}
			catch (IOException ioe) {
			}
		}

		return toReturn;
	}

	/**
	 * Read in the properties file and return the results.
	 *
	 * @return Properties the parsed information read in from configuration
	 */
	protected Properties loadProperties() {
		Properties toReturn = new Properties(); //properties object to return

		try {
			debugOut("Configuration file is InsightTrinityIndexer.dat.");
			// This looks for the file relative to the working directory. On a load failure the
			// stream is not closed before the process exits.
			FileInputStream fis = new FileInputStream("InsightTrinityIndexer.dat");
			toReturn.load(fis);
			fis.close();
		}
		catch (Exception exc) {
			debugOut("Cannot read configuration file!");
			debugOut("Server terminating due to configuration file problems.");
			debugOut("Exception in loadProperties():\n" + InsightUtilities.convertStackTraceToString(exc));
			System.exit(0);
		}

		return toReturn;
	}


	protected void clearTable(Integer uniqueCollectionID, String tableName)
	{
		clearTable(uniqueCollectionID,tableName,"");
	}


	/**
	 * Clear out the specified table in <code>tableName</code> for this collection.
	 *
	 * @param uniqueCollectionID a Unique Collection ID
	 */
	protected void clearTable(Integer uniqueCollectionID, String tableName, String condition) {
		String where = "";
		// A non-empty condition is combined with the collection filter using AND. An empty or null
		// condition with a null ID deletes every row in the table.
		if (condition != null && condition.length()>0)
		{
			where = " WHERE "+condition;
			if (uniqueCollectionID != null) {
				where = where+" AND "+"UniqueCollectionID" + " = " + uniqueCollectionID;
			}
		}
		else if(uniqueCollectionID != null)
		{
			where = " WHERE "+"UniqueCollectionID" + " = " + uniqueCollectionID;
		}
		debugOut("  Deleting contents of " + tableName + where + ".");
		quickUpdateQuery("DELETE FROM " + tableName + where);
	}

	/**
	 * Execute a quick query for cases like clearing tables.
	 * Does not retrieve results.
	 *
	 * @param query a valid SQL query
	 */
	protected void quickQuery(String query) {
		debugOut("  Executing query: " + query);
		DatabaseConnector dbConnector = getDatabaseConnector(); //for running query
		dbConnector.setQuery(query); //set & run the query
		dbConnector.runUpdateQuery();
		dbConnector.close();
	}

	/**
	 * Execute a quick update query for cases like clearing tables.
	 * Does not retrieve results.
	 *
	 * @param query a valid SQL query
	 */
	protected void quickUpdateQuery(String query) {
		debugOut("  Executing update query: " + query);
		DatabaseConnector dbConnector = getDatabaseConnector(); //for running query
		dbConnector.setQuery(query); //set & run the query

		try {
			// The connector is closed even if the update throws. The exception itself is passed on
			// to the caller.
			dbConnector.runUpdateQuerySafe();
		}
		finally {
			if (dbConnector != null) {
				dbConnector.close();
			}
		}
	}

    public void setIndexCancelled(boolean cancelled) {
        indexCancelled = cancelled;
        // Cancelling also tells the batch controller it is no longer needed. Setting the flag back
        // to false does not turn the controller back on.
        if ((indexCancelled) && (sqlBatchController != null)) {
            sqlBatchController.setStillNeeded(false);
        }
    }

    public void setProgressListener(TrinityIndexerProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
