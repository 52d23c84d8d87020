package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import java.util.Iterator;
import java.util.Vector;

public class TrinityIndexer implements InsightTableNames {
	/** Whether to build the value index and the term index. */
	protected boolean doValueIndex = false;
	protected boolean doTermIndex = false;

	/** The maximum term ID and value ID used in the index. */
	protected long maxValueID = 1;
	protected long maxTermID = 1;

	/** The array of fields to be indexed. */
	protected TrinityIndexerField[] selectedFields;

	/** The primary object table and its key column. */
	protected String primaryObjectTable = null;
	protected String primaryObjectKey = null;

	/** The time consumed by an indexing operation. */
	protected String elapsedTime;

	/** The tables that have incremental-indexing tables and their inner-join tables. */
	protected Vector icTables;

	/** The mappings used to normalize diacritics. */
	protected DiacriticMappings dcMappings;

	/** The time used to regulate updates. */
	protected long incrementalLastTime = 400;

	/** The progress listener to update. */
	protected TrinityIndexerProgressListener progressListener = null;

	/** Flag for cancelling the index process. */
	protected boolean indexCancelled = false;

	/**
	 * Do the incremental index: copy the DT tables into the IT tables, find the
	 * values removed from and added to each selected field, update the value
	 * mappings and index the terms of the changed values.
	 *
	 * @param  uniqueCollectionID  Int value of the unique collection ID
	 */
	protected void doIncrementalIndexing(Integer uniqueCollectionID) {

		debugOut("");
		debugOut("Incremental indexing.");
		debugOut("");

		int pb1Value = 1;

		//set the progress' text and reset the progress bar
		if (progressListener != null) {
			progressListener.setIncrementalIndexingText("Started");
			progressListener.setIncrementalPb1Maximum(2 + selectedFields.length);
		}

		//make sure the index hasn't been cancelled by the user
		if (!indexCancelled) {

			//find the maximum value ID and the maximum term ID
			maxValueID = getMaxValueID(false);
			debugOut("Max value ID: " + maxValueID);
			maxTermID = getMaxTermID(false);
			debugOut("Max term ID:  " + maxTermID);
			debugOut("");

			//update the progress bar
			if (progressListener != null)
				progressListener.setIncrementalPb1Value(pb1Value++);

			//make sure the index hasn't been cancelled by the user
			if (!indexCancelled) {

				//copy DT* into IT* tables
				debugOut("Copy destination tables into temporary tables.");
				debugOut("");

				DatabaseConnector copier = getDatabaseConnector();

				//copy the object maps
				copier.setQuery("INSERT INTO ITTERMOBJECTMAP "
							+ "SELECT Distinct * FROM DTTERMOBJECTMAP "
							+ "WHERE UniqueCollectionID = " + uniqueCollectionID);
				debugOut("  DTTERMOBJECTMAP -> ITTERMOBJECTMAP.");
				copier.runUpdateQuery();
				copier.close();

				copier.setQuery("INSERT INTO ITVALUETOOBJECT "
							+ "SELECT Distinct * FROM DTVALUETOOBJECT "
							+ "WHERE UniqueCollectionID = " + uniqueCollectionID);
				debugOut("  DTVALUETOOBJECT -> ITVALUETOOBJECT.");
				copier.runUpdateQuery();
				copier.close();

				//copy Terms*
				copier.setQuery("INSERT INTO ITTERMS SELECT * FROM DTTERMS");
				debugOut("  DTTERMS -> ITTERMS.");
				copier.runUpdateQuery();
				copier.close();

				//copy Values*
				copier.setQuery("INSERT INTO ITVALUES "
							+ "SELECT * FROM DTVALUES WHERE UniqueCollectionID = "
							+ uniqueCollectionID);
				debugOut("  DTVALUES -> ITVALUES.");
				copier.runUpdateQuery();
				copier.close();

				//update the progress bar
				if (progressListener != null)
					progressListener.setIncrementalPb1Value(pb1Value++);

				//loop over all selected fields
				for (int field = 0; field < selectedFields.length && !indexCancelled;
						field++) {

					//update the progress bar
					if (progressListener != null)
						progressListener.setIncrementalPb1Value(pb1Value++);

					boolean updateFound = false;
					Vector incrementalVTIs = new Vector();

					long timeInQuery = System.currentTimeMillis();

					TrinityIndexerField currentField = selectedFields[field];
					//make sure the current field is on a table with a corresponding
					//table in the incremental-indexing database
					if (icTables.contains(currentField.table)) {

						clearDebugOutStay();
						debugOut("");
						debugOut("Field: " + currentField.sourceName);

						TrinityFieldGroup fieldGroup = currentField.fieldGroup;
						if (fieldGroup != null) {

							//term indexing is required, since it is incremental indexing
							doValueIndex = true;
							doTermIndex = true;

							int recordNumber = 0;

							// The divisor is the field count plus one, so the last field never
							// reaches 100 percent; with 3 fields, field 2 starts at 200 / 4 = 50
							// and each field is worth 100 / 4 = 25.
							int fieldPercent = (field * 100)
												/ ((selectedFields.length + 1) > 0
											  		? (selectedFields.length + 1)
											  		: 1);
							int fieldImpact = 100
											  / ((selectedFields.length + 1) > 0
											  		? (selectedFields.length + 1)
											  		: 1);

							try {
								//make a database connector to read/write with
								DatabaseConnector dbConnector = getDatabaseConnector();

								String tableName = currentField.table.name;
								String fieldName = currentField.sourceName;
								String innerJoinICFrom = "";
								String innerJoinICWhere = "";
								String innerJoinFrom = "";
								String innerJoinWhere = "";
								String[] innerJoins =
									constructInnerJoin(currentField, false);

								innerJoinFrom = innerJoins[0];
								innerJoinWhere = innerJoins[1];

								innerJoins = constructInnerJoin(currentField, true);
								innerJoinICFrom = innerJoins[0];
								innerJoinICWhere = innerJoins[1];

								// Both temporary tables are emptied for each field, so the diff
								// below compares only this field's rows.
								dbConnector.setQuery("DELETE FROM IDTEMPOLD");
								dbConnector.runUpdateQuery();
								dbConnector.close();

								dbConnector.setQuery("DELETE FROM IDTEMPNEW");
								dbConnector.runUpdateQuery();
								dbConnector.close();

								// Without a grouping column the literal 0 is selected, so every
								// row gets the same grouping and the join on Grouping still
								// matches.
								String groupingFieldName = "0";
								String icGroupingFieldName = "0";
								if (currentField.getGroupingFieldName() != null
										&& currentField.getGroupingFieldName().length()
											 > 0
										&& currentField.getGroupingTable() != null) {
									groupingFieldName =
										currentField.getGroupingTable().name + "."
										+ currentField.getGroupingFieldName();
									icGroupingFieldName = groupingFieldName;
									// The old side reads the grouping column from the IC copy only
									// when its table has one; otherwise both sides read the same
									// live column.
									if (icTables.contains(currentField.getGroupingTable()))
										icGroupingFieldName = "IC"
															  + groupingFieldName;
								}

								String preferredFieldName = "";
								if (currentField.getPreferredFieldName() != null)
									preferredFieldName =
										currentField.getPreferredFieldName();
								else preferredFieldName = "1";

								String valueFieldName = "";
								boolean isDate = false;
								//field type 3 holds dates
								if (currentField.fieldType == 3) {
									valueFieldName = "ValueDate";
									isDate = true;
								} else valueFieldName = "ValueText";

								dbConnector.setQuery(
									"INSERT INTO IDTEMPNEW "
									+ "(ObjectID, ValueText, ValueDate, Grouping, "
									+ "Preferred) "
									+ "SELECT " + primaryObjectTable + "."
									+ primaryObjectKey + " AS ObjectID, "
									+ (!isDate ? tableName + "." + fieldName : "NULL")
									+ " AS ValueText, "
									+ (isDate ? tableName + "." + fieldName : "NULL")
									+ " AS ValueDate, "
									+ groupingFieldName + " AS Grouping, "
									+ preferredFieldName + " AS Preferred"
									+ " FROM "
									+ innerJoinFrom
									+ " WHERE (("
									+ tableName + "."
									+ fieldName + " IS NOT NULL)"
									+ ((innerJoinWhere != null
										&& innerJoinWhere.length() > 0)
									   ? " AND " + innerJoinWhere : "")
									+ ")"
									+ " ORDER BY "
									+ primaryObjectTable + "." + primaryObjectKey);
								Debug.debugOutStay("  Load IDTEMPNEW table.\r",
								3);
								dbConnector.runUpdateQuery();
								dbConnector.close();

								// IDTEMPOLD holds the same projection as IDTEMPNEW but is read
								// from the IC tables, which keep the values as of the last index
								// run.
								dbConnector.setQuery(
									"INSERT INTO IDTEMPOLD "
									+ "(ObjectID, ValueText, ValueDate, Grouping, "
									+ "Preferred) "
									+ "SELECT IC" + primaryObjectTable + "."
									+ primaryObjectKey + " AS ObjectID, "
									+ (!isDate ? "IC" + tableName + "." + fieldName
												 : "NULL")
									+ " AS ValueText, "
									+ (isDate ? "IC" + tableName + "." + fieldName
											  : "NULL")
									+ " AS ValueDate, "
									+ icGroupingFieldName + " AS Grouping, "
									+ preferredFieldName + " AS Preferred"
									+ " FROM "
									+ innerJoinICFrom + " WHERE (("
									+ "IC" + tableName + "."
									+ fieldName + " IS NOT NULL)"
									+ ((innerJoinICWhere != null
										&& innerJoinICWhere.length() > 0)
									   ? " AND " + innerJoinICWhere : "")
									+ ")"
									+ " ORDER BY "
									+ "IC" + primaryObjectTable
									+ "." + primaryObjectKey);
								Debug.debugOutStay("  Load IDTEMPOLD table.\r",
								3);
								dbConnector.runUpdateQuery();
								dbConnector.close();

								SqlQueryGenerator queryGenerator = getQueryGenerator();

								//tables to include in the query
								queryGenerator.addTable("IDTEMPOLD", null,
									new String[]{"ObjectID", valueFieldName,
											"Grouping", "Preferred"});

								//join the new and old temporary tables
								queryGenerator.addJoin("IDTEMPNEW", "IDTEMPOLD",
									new String[]{"ObjectID", valueFieldName,
											"Grouping", "Preferred"},
									2);

								//keep only the rows missing from the new table
								queryGenerator.appendToWhere(
									"IDTEMPNEW.ObjectID IS NULL");

								dbConnector.setQuery(queryGenerator.getQuery());
								Debug.debugOutStay("  Query removed values.\r", 3);
								dbConnector.runQuery();

								if (dbConnector.more()) {

									clearDebugOutStay();
									debugOut("  Found removed values.");

									long removeStartTime = System.currentTimeMillis();
									// The count runs the same query again on a separate connector,
									// so the cursor of dbConnector stays at its first row.
									int numValues = getRecordCount(getDatabaseConnector(),
																   dbConnector.getQuery());
									int currentValue = 0;

									// Each removed row is one (object, value, grouping, preferred)
									// tuple that was in the IC tables but has no exact match in
									// the source tables; a changed value therefore shows up once
									// here as removed and once below as added.
									while (!indexCancelled && dbConnector.more()) {
										currentValue++;
										timeInQuery = System.currentTimeMillis();
										//something needs to be done
										updateFound = true;

										String valueToRemove =
											getStringField(dbConnector,
															 valueFieldName).trim();
		            					long objectIdToRemove =
		            						getLongField(dbConnector, "ObjectID");
		            					String grouping =
		            						getStringField(dbConnector, "Grouping");
		            					// Progress output is throttled to at most once every 200
		            					// ms; incrementalLastTime is shared by the remove and add
		            					// loops.
		            					if (System.currentTimeMillis() - incrementalLastTime
		            							> 200) {
		            						incrementalLastTime = System.currentTimeMillis();
		            						updateProgressIncrementalValue(currentValue,
		            													   numValues,
											    				  			   valueToRemove,
																		   removeStartTime);
		            					}

		            					TrinityValueToIndex vti =
		            						new TrinityValueToIndex(valueToRemove, true, true);
		            					vti.addObjectID(objectIdToRemove, true, grouping);
		            					incrementalVTIs.addElement(vti);

		            					removeValueMapping(valueToRemove, objectIdToRemove,
					    		    					  	currentField, grouping, true);

		            					//remove the normalized value, if it applies
		            					if (dcMappings != null
		            							&& currentField.fieldType
		            								== 1) {
		            						String normalizedVersion =
		            							dcMappings.normalize(valueToRemove);
		            						// The normalized form is only removed when it differs
		            						// from the raw value, so a value without diacritics is
		            						// never removed twice.
		            						if (!valueToRemove.equals(normalizedVersion)) {
		            							vti = new TrinityValueToIndex(normalizedVersion,
		            										true, false);
                                vti.addObjectID(objectIdToRemove, true, grouping);
                                incrementalVTIs.addElement(vti);
			            						removeValueMapping(normalizedVersion,
			            						  			  objectIdToRemove, currentField,
			            						  			  grouping, false);
		            						}
		            					}

		            					dbConnector.next();

									}	//end looping over values to remove

								}	//end checking for values to remove

								dbConnector.close();

								clearDebugOutStay();
								if (!indexCancelled) {
									queryGenerator = getQueryGenerator();

									//tables to include in the query
									queryGenerator.addTable("IDTEMPNEW", null,
										new String[]{"ObjectID", valueFieldName,
												"Grouping", "Preferred"});

									//join the new and old temporary tables
									queryGenerator.addJoin("IDTEMPNEW", "IDTEMPOLD",
										new String[]{"ObjectID", valueFieldName,
												"Grouping", "Preferred"},
										1);

									//keep only the rows missing from the old table
									queryGenerator.appendToWhere(
										"IDTEMPOLD.ObjectID IS NULL");

									dbConnector.setQuery(queryGenerator.getQuery());
									Debug.debugOutStay("  Query added values.\r", 3);
									dbConnector.runQuery();

									if (dbConnector.more()) {

										clearDebugOutStay();
										debugOut("  Found added values.");

										long addStartTime = System.currentTimeMillis();
										int numValues =
										   getRecordCount(getDatabaseConnector(),
														  dbConnector.getQuery());

										int currentValue = 0;
										while (!indexCancelled && dbConnector.more()) {
											currentValue++;
											timeInQuery = System.currentTimeMillis();
											//something needs to be done
        									updateFound = true;

        									String valueToAdd =
        										getStringField(dbConnector,
        														 valueFieldName).trim();
        									long objectIdToAdd =
        										dbConnector.getLongField("ObjectID");
        									String grouping =
        										getStringField(dbConnector, "Grouping");

        									if (System.currentTimeMillis()
        											- incrementalLastTime > 200) {
        										incrementalLastTime
        											= System.currentTimeMillis();
        										updateProgressIncrementalValue(
        										   currentValue,
        										   numValues,
									    				  valueToAdd,
									    		  addStartTime);
        									}

											boolean preferred = true;

											//count the number of preferred values for this
											//object and field
											int currentlyPreferred = 0;
											int toBePreferred = 0;
											DatabaseConnector preferredConnector =
												getDatabaseConnector();
											// This counts the preferred values already mapped to
											// this object for this field in the IT tables,
											// including any added earlier in this same run.
											preferredConnector.setQuery("SELECT "
												+ "COUNT(*) AS PrefCount "
												+ "FROM ITVALUES, ITVALUETOOBJECT "
												+ "WHERE "
												+ "ITVALUES.ValueID = "
												+ "ITVALUETOOBJECT.ValueID AND "
												+ "ITVALUES.FieldID = "
												+ currentField.fieldID + " AND "
												+ "ITVALUETOOBJECT"
													+ ".ObjectID = "
													+ objectIdToAdd + " AND "
												+ "ITVALUETOOBJECT.Preferred = 1");
											preferredConnector.runQuery();

											if (preferredConnector.more()) {
												try {
													currentlyPreferred =
														preferredConnector
															.getIntegerField(
																"PrefCount");
												} catch (Exception exc) {
												 	debugOut(
												 		"Exception counting preferred values:\n"
												        + InsightUtilities
														.getStackTrace(exc));
												}
											}
											preferredConnector.close();

											//check if a preferred field exists
											if (currentField.getPreferredFieldName() != null
												&& currentField.getPreferredFieldName()
													.length() > 0) {
												//get the current field's preferred flag
												preferred = (getIntegerField(dbConnector,
													"Preferred")
														== 1);
												//count the number of preferred values in
												//the source table
												preferredConnector.setQuery(
													"SELECT COUNT(*) AS PrefCount FROM "
													+ innerJoinFrom + " WHERE "
													+ primaryObjectTable + "."
														+ primaryObjectKey + " = "
														+ objectIdToAdd + " AND "
													+ currentField
														.getPreferredFieldName()
														+ " = 1"
													+ ((innerJoinWhere != null
														&& innerJoinWhere.length() >
														   0)
													   ? " AND " + innerJoinWhere
													   : ""));
												preferredConnector.runQuery();

												if (preferredConnector.more()) {
													try {
														toBePreferred =
															preferredConnector
																.getIntegerField(
																	"PrefCount");
													} catch (Exception exc) {
												 		debugOut(
												 		  "Exception counting new preferred values:\n"
												          + InsightUtilities
														  	.getStackTrace(exc));
												 	}
												}
												preferredConnector.close();
											}

											//check if this value is preferred
	        								if (currentlyPreferred == 0
	        										&& toBePreferred == 0)
	        									preferred = true;
	        								else if (currentlyPreferred > 0 && preferred) {
	        									clearDebugOutStay();
	        									debugOut("Warning: Object " + objectIdToAdd
	        										+ " has more than one preferred value "
	        										+ "for this field.\n     Marking value "
	        										+ "\"" + valueToAdd + "\" as not "
	        										+ "preferred.");
	        									preferred = false;
	        								}

	        								TrinityValueToIndex vti =
	        									new TrinityValueToIndex(valueToAdd, false,
					    		         			 			  true);
	        								vti.addObjectID(objectIdToAdd, preferred,
	        												grouping);
	        								incrementalVTIs.addElement(vti);

		            					addValueMapping(uniqueCollectionID, valueToAdd,
																		objectIdToAdd,
			            								currentField, grouping, preferred,
			            										true);

		            					//add the normalized value, if one exists and it
		            					//applies
		            					if (dcMappings != null
		            							&& currentField.fieldType
		            								== 1) {
		            						String normalizedVersion =
		            							dcMappings.normalize(valueToAdd);
		            						// The normalized copy is always stored as not
		            						// preferred, so it never competes with the raw value
		            						// for the preferred slot.
		            						if (!valueToAdd.equals(normalizedVersion)) {
		            							vti = new TrinityValueToIndex(normalizedVersion,
		            										false, false);
		            							vti.addObjectID(objectIdToAdd, preferred,
                		        										grouping);
		            							incrementalVTIs.addElement(vti);
		            							// The last argument is false for the normalized
		            							// copy, unlike the raw value, so the two mappings
		            							// are kept apart.
		            							addValueMapping(uniqueCollectionID,
		            									  normalizedVersion,
		            									  objectIdToAdd, currentField,
		            									  grouping, false,
		            									  false);
		            						}
		            					}

        								dbConnector.next();
        							}	//end looping over values to add

								}	//end checking for values to add

								}
								dbConnector.close();

								clearDebugOutStay();

							} catch (Exception exc) {
								// An exception here reports an error for this field, and the
								// queued values are still term-indexed below.
								exitError("Exception while incrementally indexing "
										  + "fields:\n"
										  + InsightUtilities
								   	  	    .convertStackTraceToString(exc));
							}

							//do term indexing on any new values
							if (currentField.isKeywordSearchable()
									&& incrementalVTIs.size() > 0) {

								clearDebugOutStay();
								debugOut("  Indexing terms.");

								// Removals are queued before additions, so the terms of an old
								// value are dropped before the terms of its replacement are added;
								// vti.removal tells parseKeywords which of the two to do.
								for (int i = 0;
										i < incrementalVTIs.size() && !indexCancelled;
										i++) {
									recordNumber++;
									try {
										TrinityValueToIndex vti =
											(TrinityValueToIndex)incrementalVTIs
												.elementAt(i);

										if (vti != null) {
											String value = vti.getValue();

											if (value != null && value.length() > 0) {
												//lowercase the string before indexing
												value = value.toLowerCase();

												//enumerate over each object ID that contains
												//that value
												Iterator objectIDs = vti.getObjectIDs();
												//parse the value string
												while (objectIDs.hasNext()
													&& !indexCancelled) {
													TrinityValueObjectToMap mappedObject =
														(TrinityValueObjectToMap)
														objectIDs.next();

													parseKeywords(
													  	uniqueCollectionID,
														mappedObject.getObjectID(),
														value, currentField,
														mappedObject.getGrouping(),
														vti.removal,
														recordNumber,
														incrementalVTIs.size());
												}
											}	//end making sure there is something in the
												//value to parse
										}
									} catch (Exception exc) {
										exitError("Exception while incrementally indexing "
												  + "values:\n"
												  + InsightUtilities
												  	.convertStackTraceToString(exc));
									}
								}
							}

							//check if anything was done
							if (!updateFound) {
								clearDebugOutStay();
								debugOut("  No changes found.");
							}
						} else {
							debugOut("Error: field " + currentField.sourceName
								+ " has no field-group.");
						}	//end making sure the current field-group exists
					}
				}
			}
		}

		//set the progress' text to show that it is finished
		if (progressListener != null)
			progressListener.setIncrementalIndexingText("Completed");

	}	//end doIncrementalIndexing

	/**
	 * Update the index generation progress value for incremental entities.
	 */
	protected void updateProgressIncrementalValue(int valueNumber, int values,
			String value, long incrementalStartTime) {
		//reformat string
		String outputValue = value;
		// Values longer than 28 characters are cut to 28 and followed by "...", so one progress
		// line stays short.
		if (outputValue.length() > 28) {
			outputValue = outputValue.substring(0, 28);
			outputValue = outputValue.concat("...");
		}

		//calculate percent completion
		int percent = (valueNumber * 100) /
						(values > 0
						 ? values
						 : 1);

		//calculate time elapsed
		long timeSpent = System.currentTimeMillis() - incrementalStartTime;
		int seconds = (int)(timeSpent / 1000);

		//do a ratio approximation based on time digested and percentage
		double totalSeconds = 0;
		int remainingSeconds = 0;
		// The estimate starts after two whole seconds, because very short times give unstable
		// ratios. Example: 10 s at 25 percent gives 10 / 25 * 100 = 40 s in total, so 30 s remain.
		// A percent of 0 gives an infinite double, and the int cast clamps it.
		if (seconds > 1) {
			totalSeconds = (double)seconds / (double)percent * 100;
			remainingSeconds = (int)totalSeconds - seconds;
		} else {
			totalSeconds = 0;
			remainingSeconds = 0;
		}

		//format the times
		String incrementalElapsedTime = elapsedTime(timeSpent);
		String incrementalRemainingTime =
			TrinityIndexer.formatTimeString(remainingSeconds);

		//set the values
		clearDebugOutStay();
		Debug.debugOutStay("  Progress: " + percent + "%   " + incrementalElapsedTime
			+ "e/" + incrementalRemainingTime + "r, value: " + outputValue + "\r",
			3);
	}
}
