package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Builds the term index for the selected fields of a collection. Terms are written either through
 * the SqlBatchController or into files for bulk loading, and then terms that differ only by case
 * are merged.
 */
public class TrinityIndexer implements InsightTableNames
{

	/**
	 * Flag whether data are written to files for bulk loading.
	 */
	protected boolean doFileLoad = false;

	/**
	 * Flag whether value indexing is being done.
	 */
	protected boolean doValueIndex = false;

	/**
	 * Flag whether term indexing is being done.
	 */
	protected boolean doTermIndex = false;

	protected long           timeSpent = -1;

	/**
	 * Maximum value id value
	 */
	protected long maxValueID = 1;

	/**
	 * Maximum term id value
	 */
	protected long maxTermID = 1;

	
	/**
	 * Array of fields selected for the index
	 */
	protected TrinityIndexerField [ ] selectedFields;

	/**
	 * Words to parse out of values when indexing terms.
	 */
	protected String [] stopList;

	/**
	 * Reference to object which manages sql commands to be sent off to
	 * the database.
	 */
	protected SqlBatchController sqlBatchController = null;

	/**
	 * Reference to progress listener (possibly null) for reporting
	 * progress to gui for display.
	 */
	protected TrinityIndexerProgressListener progressListener = null;

	/**
	 * Flag whether indexing has been cancelled
	 */
	protected boolean indexCancelled = false;
	
	/**
	 * Preferred entityTypeID.
	 */
	protected int preferredEntityTypeID;

	/**
	 * Filename of file where term data is stored during term indexing
	 * if fileLoad option is being used.
	 */
	protected String loadFilename_TERMS = null;
	/**
	 * Filename of the file where TermObjectMap data are stored during term indexing if the
	 * fileLoad option is being used.
	 */
	protected String loadFilename_TOM = null;

	/**
	 * Output streams used to load data from file during term indexing
	 * if fileLoad option is being used.
	 */
	protected DataOutputStream dos_TERMS = null;
	protected DataOutputStream dos_TOM = null;

	/**
	 * Writes message to debug out, suggests uploading of loadFiles, and blocks
	 * until told that the files have been successfully uploaded.
	 *
	 * @param filename1 Name of the file holding data to be loaded into table1
	 * (the Terms table).
	 *
	 * @param filename2 Name of the file holding data to be loaded into table2
	 * (the TermObjectMap table).
	 *
	 * @return  True if files have been successfully uploaded, false otherwise.
	 */
	protected boolean loadedFiles(String filename1, String filename2)
	{
		char answerChar = 'n';
		int paneValue = -1;

		if(!indexCancelled)
		{
			// print messages ...
			debugOut("");
			debugOut("Files ready for bulk load.\n" +
				"     Files   " + filename1 + "\n" +
				"     and     " + filename2 + "\n" +
				"     are ready for bulk upload." + "\n" +
				"     Please upload the files to the database and check whether" + "\n" +
				"     the data have been successfully uploaded." + "\n\n" +
				"     Have the files been successfully uploaded? (y/n)", 1);
			answerChar = 'n';
			byte [] answer = new byte[1];
			try
			{
				if(progressListener == null)
				{
					// read answer from the command-prompt.
					BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
					do
					{
						// An empty line or end of input makes this throw. The catch below then
						// leaves a non-y answer, so the method returns false.
						answerChar = br.readLine().charAt(0);
						if(answerChar == 'y' || answerChar == 'Y' ||
								answerChar == 'n' || answerChar == 'N')
						{
							break;
						}
						debugOut("Please enter y for Yes or n for No", 1);
					}
					while (true);
				}
				else
				{
					// display a confirm dialog so user can tell that data are loaded ...
					debugOut("Get answer through progressListener.");
					// Both timers are paused while waiting for the user, so the wait is not
					// counted in elapsed or remaining time. They are restarted only on a yes
					// answer.
					progressListener.pauseTimer();
					progressListener.pauseRemainingTimeTimer();

					paneValue = progressListener.showJOptionPaneConfirmDialog(
						"Files " + "  " + filename1 + "\n" +
						"and     " + filename2 + "\n" +
						"are ready for bulk upload." + "\n\n" +
						"Have the files been successfully uploaded?", "upload files");

					// 0 is the "yes" answer of the dialog
					if(paneValue == 0)
					{
						progressListener.restartTimer();
						progressListener.restartRemainingTimeTimer();
					}
				}
			}
			catch(Exception exc)
			{
				debugOut("Got exception reading answer");
			}
		}

		// Returns true when either the console answer is y/Y or the dialog returned 0. When
		// indexing is cancelled, neither changes, so the result is false.
		if(answerChar != 'y' && answerChar != 'Y' && paneValue != 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Parse the values and enumerate through the terms to index and write them all out.
	 * <br><br>
	 * @param uniqueCollectionID uniqueCollectionID of the Collection whose fields
	 * are being indexed.
	 * <br>
	 * @param readFromTemp Flag whether to read data from temporary or regular tables.
	 */
	protected void doTermIndexing(Integer uniqueCollectionID,
			boolean readFromTemp)
	{
		doTermIndex = true;

		long sTime = System.currentTimeMillis();
		debugOut("");
		debugOut("Term indexing for UID: " + uniqueCollectionID.toString());
		debugOut("");

		FileOutputStream fos_TERMS = null;
		FileOutputStream fos_TOM = null;

		BufferedOutputStream bos_TERMS = null;
		BufferedOutputStream bos_TOM = null;

		boolean isFirstRecord = true;

		if(doFileLoad)
		{
			try
			{
				fos_TERMS = new FileOutputStream(loadFilename_TERMS);
				bos_TERMS = new BufferedOutputStream(fos_TERMS);
				dos_TERMS = new DataOutputStream(bos_TERMS);
				fos_TOM = new FileOutputStream(loadFilename_TOM);
				bos_TOM = new BufferedOutputStream(fos_TOM);
				dos_TOM = new DataOutputStream(bos_TOM);
			}
			catch(IOException exc)
			{
				// Clearing doFileLoad sends all terms through writeTerm instead of the files, and
				// skips the upload prompt later.
				doFileLoad = false;
				exitError("Exception while indexing fields:\n" + InsightUtilities.convertStackTraceToString(exc));
			}
		}

		// get the highest used TermID ...
		maxTermID = getMaxTermID(true);
		debugOut("Max term ID:  " + maxTermID);

		debugOut("Time spent getting maxTermID: " + formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
		debugOut("");

		try
		{
			TrinityField currentField = null;
			boolean allValuesNull = true;
			MutableLong readRecordNumber = new MutableLong();
			long recordsToRead = 0;
			MutableLong writeRecordNumber = new MutableLong();
			long recordsToWrite = 0;

			SqlQueryGenerator query = TrinityIndexer.getQueryGenerator();

			// which valueTables to use ...
			String valueTable = readFromTemp ? "ITVALUES" : "DTVALUES";
			String valueToObjectTable = readFromTemp ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT";

			debugOut("Term indexing: valueTable=" + valueTable +
				", valueToObjectTable=" + valueToObjectTable);

			DatabaseConnector connector = getDatabaseConnector();

			// if a progress listener was provided, give it some maximum
			// values so it can be updated appropriately.

			if(progressListener != null)
			{
				progressListener.setBorderTitle("Term Indexing");
				progressListener.setTermPb3Maximum(selectedFields.length);
			}

			for(int field = 0; field < selectedFields.length; field++)
			{
				if(!indexCancelled)
				{
					currentField = selectedFields[field];
					if(currentField.isKeywordSearchable() && currentField.fieldGroup != null)
					{
						clearDebugOutStay();
						debugOut("  Fields: " + currentField.sourceName);

						if(progressListener != null)
						{
							if(!progressListener.isTimeRemainingEstimated())
								progressListener.reportTime(System.currentTimeMillis(), selectedFields.length);

							progressListener.setTermIndexingFieldText(currentField.sourceName + "");
							progressListener.setTermPb1Value(0);
							progressListener.setTermPb2Value(0);
						}

						allValuesNull = true;

						// create book-keeping (ttiMap) and container (termsToIndex) objects ...
						Map ttiMap = new TreeMap();
						// values() is a live view of ttiMap, so terms added later by registerTerms
						// show up here without copying. It is read in the key order of the
						// TreeMap, which is the lowercase term.
						Collection termsToIndex = ttiMap.values();
						
						// get records to process from database ...
						Debug.debugOutStay("  Querying terms." + "\r", 3);
						query.clear();
						query.addTable(valueTable, null, "*");
						query.addTable(valueToObjectTable, null, new String [] {"ObjectID", "Grouping"});
						query.addTable("IRTYPES", null, "TypeCode");
						query.addJoin(valueToObjectTable, valueTable, "ValueID", 0);
						query.addJoin(valueTable, "IRFIELDS", new String [] {"FieldID"}, 0);
						query.addJoin("IRFIELDS", new String [] {"FieldType"}, "IRTYPES", new String [] {"TypeID"}, 0);
						query.appendToWhere(valueTable + "." + "FieldID" + " = " + currentField.fieldID); // NOTE: fieldID, not IRFIELDID
						query.appendToWhere(valueTable + "." + "UniqueCollectionID" + " = " + uniqueCollectionID);

						// get the number of records to process
						String termsQuery = query.getQuery();
						debugOut("Term indexing: Query to get values to parse for terms:");
						debugOut("  " + termsQuery + "\n");
						
						long currTime = System.currentTimeMillis();
						recordsToRead = TrinityIndexer.getRecordCount(connector, termsQuery);
						debugOut("Term indexing: recordsToRead =" + recordsToRead);
						readRecordNumber.setValue(0);

						// query database for the records to be processed ...
						connector.setQuery(termsQuery);
						connector.runQuery();
						clearDebugOutStay();

						String value, grouping;
						long objectID;

						// measures how long registerTerms() takes.
						currTime = System.currentTimeMillis();
						long totalRegisterTime = 0;

						// iterate over the records ...
						while(connector.more())
						{
							// retrieve the value ...
							try
							{
								if(indexCancelled)
									break;
								// The column holding the value is resolved from the row's
								// TypeCode. Any failure here is treated as a null value, so the
								// row is skipped but still counted in the read progress.
								value = connector.getFieldByName(
										TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode")));
							}
							catch(Exception exc)
							{
								value = null;
							}

							// null values are skipped ...
							if(value != null)
							{
								allValuesNull = false;

								// trim the values first so we don't have spaces on the ends ...
								value = value.trim();
								objectID = connector.getLongField("ObjectID");
								grouping = connector.getField("Grouping");

									long aTime = System.currentTimeMillis();
									// A failure while registering one value is logged, and
									// indexing goes on with the next record.
									try
									{
										// process new value ...
										registerTerms(ttiMap, TrinityIndexer.parseTerms(value, stopList),
											objectID, currentField.fieldID, grouping);
									}
									catch (Exception e)
									{
										debugOut("Term indexing: Caught exception in registerTerms(): " +
											InsightUtilities.getStackTrace(e));
									}
									// This local shadows the timeSpent field, which is left
									// unchanged.
									long timeSpent = System.currentTimeMillis() - aTime;
									totalRegisterTime += timeSpent;


							}	// if Value not null

							if(!indexCancelled)
								updateTermReadProgress(readRecordNumber.addToValue(1), recordsToRead, maxTermID);
							if(indexCancelled)
								break;

							connector.next();
						}	// while loop

					debugOut("Total time spent processing records: " +
						formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));

						connector.close();

						if(allValuesNull)
						{
							clearDebugOutStay();
							debugOut("No terms found.");
						}

						// write the termsToIndex to the database ...
						recordsToWrite = 0;
						Iterator terms = null;
						if(!indexCancelled)
						{
							terms = termsToIndex.iterator();
							int i = 0;
							while(terms.hasNext() && !indexCancelled)
							{
								TrinityTermToIndex tti = (TrinityTermToIndex) terms.next();
								recordsToWrite += tti.getEntityIDCount();
								i++;
							}
							writeRecordNumber.setValue(0);
						}
						clearDebugOutStay();
	
						debugOut("Term indexing: recordsToWrite=" + recordsToWrite + "   ");
						if(!indexCancelled)
						{
							TrinityTermToIndex tti = null;
							try
							{
								currTime = System.currentTimeMillis();
								// write the Terms to the database ...
								terms = termsToIndex.iterator();
								int i = 0;
								while(terms.hasNext() && !indexCancelled)
								{
									tti = (TrinityTermToIndex) terms.next();

									if(doFileLoad)
									{
										writeTermToFile(uniqueCollectionID, tti,
											writeRecordNumber, recordsToWrite, isFirstRecord);
										// isFirstRecord is declared outside the field loop, so
										// only the very first term written in the whole run is
										// passed true.
										isFirstRecord = false;
									}
									else
									{
										writeTerm(uniqueCollectionID, tti, writeRecordNumber, recordsToWrite);
									}

									i++;
								}
								debugOut("Time spent writing terms: " +
									formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));
							}
							catch (Exception exc)
							{
								exitError("Term indexing: Exception while writing terms to database:"+"\n"+
								InsightUtilities.getStackTrace(exc));
							}
							catch (JdbcConnectorError je)
							{
								String reason = "";
								Exception cause = je.getRootCause();
								if(cause.getMessage() != null && cause.getMessage().length() > 0)
									reason = "Problem: " + cause.getMessage() + "\n";
								reason += "Term indexing: Exception while writing terms to database:" + "\n";
								exitError(reason +
									InsightUtilities.getStackTrace(cause));
							}
						}

						// release the structures so they can be garbage collected
						ttiMap = null;
						termsToIndex = null;
					} // if not null and searchable

					// The field progress bar is advanced for skipped fields too, so it reaches
					// selectedFields.length.
					if(progressListener != null)
						progressListener.setTermPb3Value(field+1);
				}	// if not cancelled
			}	// for selected fields loop
		}
		catch (Exception exc)
		{
			debugOut("Exception while indexing terms:"+"\n"+
				InsightUtilities.getStackTrace(exc));
		}

		// The streams are closed after all fields and before the upload prompt, so buffered data
		// reach the files before the user loads them. Closing each DataOutputStream also closes
		// its buffered and file streams.
		try
		{
			if(dos_TERMS != null)
			{
				dos_TERMS.close();
				dos_TERMS = null;
			}
			if(dos_TOM != null)
			{
				dos_TOM.close();
				dos_TOM = null;
			}
		}
		catch(IOException e)
		{
			exitError("Exception while indexing terms:"+"\n"+
				InsightUtilities.getStackTrace(e));
		}

		if(doFileLoad)
		{
			debugOut("Time spent in term indexing phase before file load: " +
				formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));

			// print message suggesting the user to upload data ...
			debugOut("");
			debugOut("*** NOTE: Term filtering will start once the files have been uploaded", 1);
			debugOut("");

			// Only the term and term-object-map files are given; the first two file names are
			// null.
			generateLoadControlFiles(uniqueCollectionID,
				null, null, loadFilename_TERMS, loadFilename_TOM);

			if(!loadedFiles(loadFilename_TERMS, loadFilename_TOM))
			{
				exitError("Could not upload files.");
			}
		}

		// make sure any remaining commands are sent off to the database to get executed.
		if(!indexCancelled)
		{
			debugOut("Term indexing: telling SqlBatchController to execute any remaining commands.");

			try
			{
				sqlBatchController.executeRemainingCommands();
			}
			catch(Exception e)
			{
				debugOut("Term indexing: Exception executing remaining SQL commands: " +
					InsightUtilities.getStackTrace(e));
			}

			// filter terms that differ only by their case.
			long currTime = System.currentTimeMillis();
			filterTerms(uniqueCollectionID);
			debugOut("Time spent filtering terms: " +
				formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));

			clearDebugOutStay();

			// Total SQL execution time is reported here only when no value indexing follows.
			if(!doValueIndex)
			{
				debugOut("");
				debugOut("SQL command execution time: " +
					formatTimeString((int)(sqlBatchController.getExecTime()/1000)));
			}
		}

		if(progressListener != null)
			progressListener.setTermIndexingFieldText("Completed");

		debugOut("Time spent in term indexing phase including waits: " +
				formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));


	}

	/**
	 * Merge duplicate terms, i.e. terms which differ only by case.
	 */
	protected void filterTerms(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Filter terms.");

		if(progressListener != null)
			progressListener.setTermIndexingFieldText("Filtering Terms");

		try
		{
			boolean allValuesNull = true;
			MutableLong readRecordNumber = new MutableLong();
			long recordsToRead = 0;
			MutableLong writeRecordNumber = new MutableLong();
			long recordsToWrite = 0;
			// readFromTemp is always true here, so terms are always read from ITTERMS, matching
			// the IT tables the UPDATE and DELETE below change.
			boolean readFromTemp = true;

			// which termTable to use ...
			String termTable = readFromTemp ? "ITTERMS" : "DTTERMS";

			// query the terms table to find terms which differ only by case ...
			SqlQueryGenerator query = getQueryGenerator();

			// get records to process from database ...
			Debug.debugOutStay("  Querying values." + "\r", 3);
			query.addTable(termTable, null, "*");
			// Ordering by TermID makes the lowest TermID of each case-insensitive keyword the one
			// its filter entry is created with, and every later TermID a duplicate. For rows
			// (12,"Rome"), (40,"rome"), (57,"ROME") the entry keeps 12 and "Rome", and 40 and 57
			// become duplicates.
			query.addOrderBy(termTable, "TermID");

			// get the number of records to process
			String termsQuery = query.getQuery();
			DatabaseConnector connector = getDatabaseConnector();
			recordsToRead = TrinityIndexer.getRecordCount(connector, termsQuery);
			debugOut("Filter terms: recordsToRead =" + recordsToRead + "          ");

			// create book-keeping  object ...
			Map ttMap = new TreeMap();

			// query database for the records to be processed ...
			connector.setQuery(termsQuery);
			connector.runQuery();
			clearDebugOutStay();

			String keyword;
			String term;
			int termID;
		
			// iterate over the records ...
			while(connector.more() && !indexCancelled)
			{
				// retrieve the keyword ...
				try
				{
					keyword = connector.getFieldByName("Keyword");
				}
				catch(Exception exc)
				{
					keyword = null;
				}

				// null keywords are skipped ...
				if(keyword != null)
				{
					allValuesNull = false;

					// trim the keyword first so we don't have spaces on the ends ...
					keyword = keyword.trim();
					// Keywords are trimmed, then lowercased as the map key, so "Rome " and "rome"
					// fall into one entry.
					term = keyword.toLowerCase();

					termID = connector.getIntegerField("TermID");

					TrinityTermToFilter tt = (TrinityTermToFilter)ttMap.get(term);
					if(tt == null)
					{
						tt = new TrinityTermToFilter(termID, keyword);
						ttMap.put(term, tt);
					}
					else
					{
						tt.addDupeTermID(termID);
					}
				}

				// Every row advances the read progress, including rows whose keyword is null.
				updateTermReadProgress(readRecordNumber.addToValue(1), recordsToRead, maxTermID);
				connector.next();
			}
			connector.close();

			if(allValuesNull)
			{
				clearDebugOutStay();
			  debugOut("No terms found.");
			}

			// count the records to write ...
			recordsToWrite = 0;
			Iterator terms = ttMap.values().iterator();
			int dupeCount = 0;
			int totalDupeCount = 0;
			int i = 0;
			while(terms.hasNext() && !indexCancelled)
			{
				TrinityTermToFilter tt = (TrinityTermToFilter) terms.next();
				dupeCount = tt.getDupeTermIDCount();
				// Each duplicate counts twice, once for the map UPDATE and once for the Terms
				// DELETE. Two duplicates add 4 to recordsToWrite.
				if(dupeCount > 0)
				{
					totalDupeCount += dupeCount;
					recordsToWrite += dupeCount;  // for the term object map UPDATE
					recordsToWrite += dupeCount;  // for the terms DELETE
				}
				i++;
			}
			debugOut("Filter terms: dupeCount     =" + totalDupeCount    + "          ");
			debugOut("Filter terms: recordsToWrite=" + recordsToWrite + "          ");

			writeRecordNumber.setValue(0);
			clearDebugOutStay();

			// write the Terms to be changed to the database ...
			try
			{
				terms = ttMap.values().iterator();
				while(terms.hasNext() && !indexCancelled)
				{
					TrinityTermToFilter tt = (TrinityTermToFilter) terms.next();
					dupeCount = tt.getDupeTermIDCount();
					if(dupeCount > 0)
					{
						// build a comma separated list of termID's to use in
						// SQL queries, e.g., 3, 4, 5 ...
						String termList = "";
						Iterator dupeTermIDs = tt.getDupeTermIDs();
						while(dupeTermIDs.hasNext() && !indexCancelled)
						{
							int dupeTermID = ((Integer)dupeTermIDs.next()).intValue();
							if(termList.length() > 0)
								termList += ", ";
							termList += dupeTermID;
						}

						// 1. change the tom rows which have an incorrect (dupe) termID ...
						sqlBatchController.postSqlCommand(
							"UPDATE " + "ITTERMOBJECTMAP" + " " +
							"SET TermID = " + tt.getTermID() + " " +
							"WHERE TermID IN (" + termList + ")");
						updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount), recordsToWrite, maxTermID);

						// 2. delete the incorrect duplicate records from the Terms table ...
						sqlBatchController.postSqlCommand(
							"DELETE FROM " + "ITTERMS" + " " +
							"WHERE TermID IN (" + termList + ")");
						updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount), recordsToWrite, maxTermID);
					}
				}
			}
			catch (Exception exc)
			{
				exitError("Filter terms: Exception while updating database:"+"\n"+
					InsightUtilities.getStackTrace(exc));
			}

			// allow garbage collector to get rid of these objects if needed
			ttMap = null;
		}
		catch (Exception exc)
		{
			exitError("Exception while filtering terms:"+"\n"+
				InsightUtilities.getStackTrace(exc));
		}

		// make sure any remaining commands are sent off to the database to get executed.
		debugOut("Filter terms: telling SqlBatchController to execute any remaining commands.");

		try
		{
			sqlBatchController.executeRemainingCommands();
		}
		catch(Exception e)
		{
			debugOut("Filter terms: Exception caught while executing remaining SQL commands: " +
				InsightUtilities.getStackTrace(e));
		}

	}


	/**
	 * Separate the terms into bins (the map of TrinityTermToIndex objects) and
	 * set the associations between the terms and their respective records.
	 *
	 * @param map The map of TrinityTermToIndex objects
	 * @param terms The terms found in the value
	 * @param objectID The primary key in the relational DB
	 * @param fieldID The field key from the TOM
	 * @param grouping The grouping of the value
	 */
	protected void registerTerms(Map map, Vector terms, long objectID, int fieldID, String grouping) throws Exception
	{
		// A null terms vector registers nothing.
		for(int i = 0; terms != null && i < terms.size(); i++)
		{
			registerTerm(map, (String)terms.elementAt(i), objectID, fieldID, grouping);
		}
	}

	/**
	 * Adds a single term to the TrinityTermToIndex structure
	 *
	 * @param map The map of TrinityTermToIndex objects
	 * @param term The term
	 * @param objectID The primary key from the relational DB
	 * @param fieldID The field key from the TOM
	 * @param grouping The grouping of the value
	 */
	protected void registerTerm(Map map, String term, long objectID, int fieldID, String grouping) throws Exception
	{
		// A null map, term or grouping is ignored without error.
		if(map != null && term != null && grouping!= null)
		{
			try
			{
				// The lowercase key merges case variants into one entry, which keeps the casing of
				// the first term seen. Exceptions are logged and rethrown to the caller.
				String lcTerm = term.toLowerCase();
				TrinityTermToIndex tti = (TrinityTermToIndex) map.get(lcTerm);
				if(tti == null)
				{
					tti = new TrinityTermToIndex(term);
					map.put(lcTerm, tti);
				}
				tti.addObjectID(preferredEntityTypeID, objectID, fieldID, grouping);
			}
			catch (Exception e)
			{
				debugOut("Caught exception in registerTerm() [term=" + term + "]: " +
					InsightUtilities.getStackTrace(e));
				throw e;
			}
		}
	}

	/**
	 * Separate the Values into bins (the map of TrinityValueToIndex objects)
	 * and set the associations between the values and their respective records.
	 * <br>
	 * The keys for the map entries are of the following form:<br>
	 * lcValue-enabled<br>
	 *
	 * @param map The map of TrinityValueToIndex objects
	 * @param value The value
	 * @param enabled Whether the value is enabled
	 * @param objectID The primary key in the relational DB
	 * @param preferred Whether the value is the preferred one
	 * @param grouping The grouping of the value
	 */
	protected void registerValue(Map map, String value, boolean enabled,
		long objectID, boolean preferred, String grouping)
	{
		if(map != null && value != null)
		{
			String lcValue	= value.toLowerCase();
			// Enabled and disabled copies of a value are kept apart. "Paris" enabled gets the key
			// "paris-true", and disabled gets "paris-false".
			String key = lcValue + "-" + enabled;
			TrinityValueToIndex vti = (TrinityValueToIndex) map.get(key);
			if(vti == null)
			{
				// The entry keeps the casing of the first value seen for its key.
				vti = new TrinityValueToIndex(value, false,	 enabled);
				map.put(key, vti);
			}
			vti.addObjectID(objectID, preferred, grouping);
		}
	}

	/**
	 * Adds value to the database, if it isn't already there, and sets the mapping
	 * between the objectID and valueID in the TOM table.
	 * <br><br>
	 * @param uniqueCollectionID The uniqueCollectionID of the Collection whose
	 * fields are being indexed.
	 * <br>
	 * @param fullValue The full value as it appears in the value table
	 * @param objectID The primary key in the relational DB
	 * @param field The field the value comes from
	 */
	protected void addValueMapping(Integer uniqueCollectionID, String fullValue,
		long objectID, TrinityField field,
		String grouping, boolean preferred, boolean enabled)
	{
		DatabaseConnector connector = getDatabaseConnector();
		// maxValueID is wrapped so the overload can advance it, and the new value is copied back
		// afterwards.
		MutableLong maxValueIDWrapped = new MutableLong(maxValueID);

		addValueMapping(uniqueCollectionID, fullValue, objectID,
			field.fieldID, field.fieldType, grouping, preferred, enabled,
			true, maxValueIDWrapped, connector);

		maxValueID = maxValueIDWrapped.getValue();
	}

	/**
	 * Removes the mapping between value and object from the database.
	 *
	 * @param fullValue The full value as it appears in the value table
	 * @param objectID The primary key in the relational DB
	 * @param field The field the value comes from
	 */
	protected void removeValueMapping(String fullValue, long objectID,
		TrinityField field, String grouping, boolean enabled)
	{
		long valueID = 0;
    // get the value; dates (field type 3) are stored as numbers ...
    String value = fullValue.trim();
    // Dates are numeralized before lookup, so they are matched as numbers.
    if(field.fieldType == 3)
    	value = TrinityIndexer.numeralizeDate(value) + "";

    // create the state used to hold the connection, SQL commands, etc ...
		DatabaseConnector connector = getDatabaseConnector();

		boolean valueFound = false;

		// find the valueID we'll be changing; field type 2 is a number ...
		if(field.fieldType == 2)
		{
			// Number fields are matched on ValueNumber. A value that is not numeric throws
			// NumberFormatException from toNumericLiteral.
			connector.setQuery("SELECT ValueID, ValueNumber FROM ITVALUES "+
					"WHERE (ValueNumber = " + toNumericLiteral(value) + " " +
					"AND FieldID = " + field.fieldID + " " +
					"AND Enabled = " + (enabled ? "1" : "0") +")");
				}
		else
		{
			connector.setQuery("SELECT ValueID, ValueText FROM ITVALUES " +
					"WHERE (ValueText = " + TrinityIndexer.prepStringForQuery(value) + " " +
					"AND FieldID = " + field.fieldID + " " +
					"AND Enabled = " + (enabled ? "1" : "0") +")");
		}
		connector.runQuery();
		// Only the first matching value row is used.
		if(connector.more())
		{
			valueID = getLongField(connector, "ValueID");
			valueFound = true;
		}
		connector.close();

		// if we found an entry ...
		if(valueFound)
		{
		  // get rid of the mapping ...
			connector.setQuery("DELETE FROM ITVALUETOOBJECT " +
				"WHERE ObjectID = " + objectID + " AND ValueID = " + valueID + " " +
				"AND Grouping = " + toNumericLiteral(grouping));
			connector.runUpdateQuery();
			connector.close();
		}
		connector.close();
 	}

	/**
	 * Formats a numeric string as an SQL numeric literal.
	 *
	 * @param number The numeric string (may be null)
	 * @return The numeric literal, or "null" if number is null
	 * @throws NumberFormatException if number is not a valid number
	 */
	private static String toNumericLiteral(String number)
	{
		if(number == null)
			return "null";
		// The string is trimmed and normalized by BigDecimal, so " 007.50 " becomes "7.50".
		return new BigDecimal(number.trim()).toString();
	}



}
