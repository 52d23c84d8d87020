/*
 * Builds a keyword index for one collection. For each selected field that is keyword searchable
 * and has a field group, it reads the field's stored values from either the temporary (IT) or the
 * permanent (DT) value tables, splits them into terms, and gathers the terms in a case-insensitive
 * map. Each gathered term then goes either to writeTerm or, through writeTermToFile, into two
 * binary load files that are uploaded afterwards. filterTerms then merges ITTERMS rows that differ
 * only in case. It does this by repointing ITTERMOBJECTMAP to one surviving term ID and deleting
 * the others. SQL is posted to the shared sqlBatchController, and indexCancelled is checked
 * between records and fields.
 */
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
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Indexer that extracts and filters the terms and values of the fields associated with
 * Trinity FieldGroups.
 */

public class TrinityIndexer implements InsightTableNames{

	/**
	 * When true, terms go to the two load files instead of writeTerm. It is set back to false if
	 * either file cannot be opened, so that run falls back to the direct write path.
	 */
	protected boolean doFileLoad = false;
	/**
	 * Read here only to decide whether term indexing prints the batch controller's total SQL
	 * execution time; it is printed when this is false.
	 */
	protected boolean doValueIndex = false;
	protected boolean doTermIndex = false;

	protected long timeSpent = -1;
	/**
	 * addValueMapping passes this to the overload wrapped in a MutableLong and stores the result
	 * back, so the overload can advance it.
	 */
	protected long maxValueID = 1;
	/**
	 * Refreshed from getMaxTermID(true) at the start of term indexing and passed to every term
	 * progress update.
	 */
	protected long maxTermID = 1;
	/**
	 * Iterated in order. The third progress bar counts over its full length, including fields that
	 * are skipped.
	 */
	protected TrinityIndexerField[] selectedFields;
	protected String[] stopList;
	protected SqlBatchController sqlBatchController = null;
    protected TrinityIndexerProgressListener progressListener = null;
	/**
	 * Checked between records, terms and fields. Once it is set, the remaining fields do nothing,
	 * and neither the final flush nor term filtering runs.
	 */
	protected boolean indexCancelled = false;
    /**
     * Passed with every object ID that registerTerm adds to a term.
     */
    protected int preferredEntityTypeID;

	protected String loadFilename_TERMS = null;
	protected String loadFilename_TOM = null;
	/**
	 * Held in fields rather than locals so writeTermToFile can write to them. They are closed and
	 * set to null after the field loop.
	 */
	protected DataOutputStream dos_TERMS = null;
	protected DataOutputStream dos_TOM = null;


	/**
	 * This is the main work horse of the Term Indexing algorithms.
	 */
	protected void doTermIndexing(Integer uniqueCollectionID, boolean readFromTemp) {

		// readFromTemp selects the IT tables instead of the DT tables as the source of values.
		doTermIndex = true;
		long sTime = System.currentTimeMillis();
		debugOut("");
		debugOut("Term indexing for UID: "+uniqueCollectionID.toString());
		debugOut("");

		FileOutputStream fos_TERMS = null;
		FileOutputStream fos_TOM = null;
		BufferedOutputStream bos_TERMS = null;
		BufferedOutputStream bos_TOM = null;
		// Passed to writeTermToFile so it can tell the first term written to the files from later
		// ones; it is cleared after the first call.
		boolean isFirstRecord = true;
		// Set only by the outer catch. It blocks both the file upload and term filtering.
		boolean indexFailed = false;

		if (doFileLoad)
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
			catch (IOException exc)
			{
				doFileLoad = false;
				exitError("Exception while indexing fields:\n"+InsightUtilities.convertStackTraceToString(exc));
			}
		}

        maxTermID = getMaxTermID(true);
		debugOut("Max term ID:  "+maxTermID);
		debugOut("Time spent getting maxTermID: " + formatTimeString((int)( (System.currentTimeMillis() - sTime) / 1000) ));
		debugOut("");

		try
		{
			TrinityField currentField = null;
			boolean allValuesNull = true;
			MutableLong readRecordNumber = new MutableLong();
			long recordsToRead = 0;
			MutableLong writeRecordNumber = new MutableLong();
			long recordsToWrite = 0;
			SqlQueryGenerator query;
			String valueTable;
			String valueToObjectTable;

			query = getQueryGenerator();
			// Both table names must come from the same set, because the query joins them on
			// ValueID.
			valueTable = (readFromTemp ? "ITVALUES" : "DTVALUES");
			valueToObjectTable = (readFromTemp ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT");

			debugOut("Term indexing: valueTable="+valueTable+", valueToObjectTable="+valueToObjectTable);
			DatabaseConnector connector = getDatabaseConnector();

			long currTime;
			long totalRegisterTime = 0;

            if(progressListener!= null){
                progressListener.setBorderTitle("Term Indexing");
                progressListener.setTermPb3Maximum(selectedFields.length);
            }

			for (int field = 0; field < selectedFields.length; field++)
			{
				if (!indexCancelled)
				{
					currentField = selectedFields[field];

					// A field that is not keyword searchable or has no field group is skipped, but
					// the third progress bar still advances past it.
					if (currentField.isKeywordSearchable() && currentField.fieldGroup != null)
					{
						clearDebugOutStay();
						debugOut("  Fields: " + currentField.sourceName);
	                    if(progressListener!= null){
	                        if(!progressListener.isTimeRemainingEstimated()) progressListener.reportTime(System.currentTimeMillis(), selectedFields.length);
	                        progressListener.setTermIndexingFieldText(""+currentField.sourceName);
	                        progressListener.setTermPb1Value(0);
	                        progressListener.setTermPb2Value(0);
	                    }

						allValuesNull = true;

						// The TreeMap is keyed by lower-case term, so all case variants share one
						// entry. termsToIndex is a live view of its values and later yields the
						// terms in key order.
						Map ttiMap = new TreeMap();
						Collection termsToIndex = ttiMap.values();

						Debug.debugOutStay("  Querying terms.\r", 3);

						// *** Query tables for values to process...
						query.clear();
						// The joins link each value to its objects on ValueID, to IRFIELDS on
						// FieldID, and to IRTYPES through FieldType = TypeID to get the TypeCode.
						// Rows are limited to the current field and collection, whose IDs are
						// concatenated into the SQL text.
						query.addTable(valueTable, null, "*");
						query.addTable(valueToObjectTable,
									   null,
									   new String[] {"ObjectID", "Grouping"});
						query.addTable("IRTYPES", null, "TypeCode");
						query.addJoin(valueToObjectTable, valueTable, "ValueID", 0);
						query.addJoin(valueTable, "IRFIELDS", new String[] {"FieldID"}, 0);
						query.addJoin("IRFIELDS", new String[] {"FieldType"}, "IRTYPES", new String[] {"TypeID"}, 0);
						query.appendToWhere(valueTable+".FieldID = "+currentField.fieldID);
						query.appendToWhere(valueTable+".UniqueCollectionID = "+uniqueCollectionID);
						String termsQuery = query.getQuery();
						debugOut("Term indexing: Query to get values to parse for terms:");
						debugOut("  "+termsQuery+"\n");

						// *** Query the DB for the initial count...
						currTime = System.currentTimeMillis();
						// The rows are counted before the real query runs so read progress can be
						// shown as a fraction.
						recordsToRead = getRecordCount(connector, termsQuery);
						debugOut("Term indexing: recordsToRead =" + recordsToRead);
						readRecordNumber.setValue(0);

						connector.setQuery(termsQuery);
						connector.runQuery();

						clearDebugOutStay();

					   	currTime = System.currentTimeMillis();
						totalRegisterTime = 0;
						while (connector.more())
						{
							String value;
							try
							{
								if (indexCancelled)
									break;
								// The column holding the value depends on the row's type. TypeCode
								// is read, mapped to a column name by
								// TrinityConnector.getFieldValueName, and that column is read. Any
								// exception yields null, so the row is skipped but still counted.
								value = connector.getFieldByName(TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode")));
							}
							catch (Exception exc)
							{
								value = null;
							}

							if (value != null)
							{
								allValuesNull = false;
								value = value.trim();
								long objectID = connector.getLongField("ObjectID");
								String grouping = connector.getField("Grouping");

								long aTime = System.currentTimeMillis();
								try
								{
									// A failure on one row is logged and indexing moves on to the
									// next row.
									registerTerms(ttiMap, parseTerms(value, stopList), objectID, currentField.fieldID, grouping);
								}
								catch(Exception e)
								{
									debugOut("Term indexing: Caught exception in registerTerms(): "+InsightUtilities.getStackTrace(e));
								}
								long timeSpent = System.currentTimeMillis() - aTime;
								totalRegisterTime += timeSpent;
							}

							if (!indexCancelled) updateTermReadProgress(readRecordNumber.addToValue(1), recordsToRead, maxTermID);
							// On cancellation the loop exits without advancing the cursor; the
							// connector is still closed below.
							if (indexCancelled) break;

							connector.next();
						}
						debugOut("Total time spent processing records: " + formatTimeString((int)((System.currentTimeMillis()-currTime) / 1000) ));

						connector.close();

						if (allValuesNull)
						{
							clearDebugOutStay();
							debugOut("No terms found.");
						}

						// The first pass only totals the entity IDs for write progress. For
						// example, terms holding 3 and 4 entity IDs give recordsToWrite = 7.
						recordsToWrite = 0;
						Iterator terms = null;
						if (!indexCancelled)
						{
							terms = termsToIndex.iterator();
							for (int i = 0; terms.hasNext() && !indexCancelled; i++)
							{
								TrinityTermToIndex tti = (TrinityTermToIndex)terms.next();
								recordsToWrite = recordsToWrite + tti.getEntityIDCount();
							}
							writeRecordNumber.setValue(0);
					  	}

						clearDebugOutStay();
						debugOut("Term indexing: recordsToWrite=" + recordsToWrite + "   ");

						if (!indexCancelled)
						{
							try
							{
								currTime = System.currentTimeMillis();
								terms = termsToIndex.iterator();
								for (int i = 0; terms.hasNext() && !indexCancelled; i++)
								{
									TrinityTermToIndex tti = (TrinityTermToIndex)terms.next();

									if (doFileLoad)
									{
										// isFirstRecord is shared across fields, so only the very
										// first term of the whole run is written with it set to
										// true.
										writeTermToFile(uniqueCollectionID, tti, writeRecordNumber, recordsToWrite, isFirstRecord);
										isFirstRecord = false;
									}
									else
										writeTerm(uniqueCollectionID, tti, writeRecordNumber, recordsToWrite);
										
								}
								debugOut("Time spent writing terms: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000) ));
							}
							catch (Exception exc) {
								exitError("Term indexing: Exception while writing terms to database:\n"+InsightUtilities.getStackTrace(exc));
							}
							catch (JdbcConnectorError je) {
								String reason = "";
								Exception cause = je.getRootCause();
								if (cause.getMessage() != null && cause.getMessage().length() > 0)
								{
									reason = "Problem: " + cause.getMessage() + "\n";
								}
								reason += "Term indexing: Exception while writing terms to database:\n";
								exitError(reason+InsightUtilities.getStackTrace(cause));
							}
						}

						// The term map is released before the next field builds its own map.
						ttiMap = null;
						termsToIndex = null;
					}

	                if(progressListener!= null){
	                    progressListener.setTermPb3Value(field+1);
	                }
				}
			}
		}
		catch (Exception exc)
		{
			indexFailed = true;
			exitError("Exception while indexing terms:\n"+InsightUtilities.getStackTrace(exc));
		}

        // The streams are closed and set to null even when indexing failed, so a later run opens
        // fresh files.
        try{
            if (dos_TERMS != null){
                dos_TERMS.close();
                dos_TERMS = null;
            }
            if (dos_TOM != null){
                dos_TOM.close();
                dos_TOM = null;
            }
        }
		catch (IOException e){
            exitError("Exception while indexing terms:\n"+InsightUtilities.getStackTrace(e));
        }

		// The files are uploaded only if file loading stayed enabled and the field loop did not
		// fail. Control files are generated first, then loadedFiles performs the upload.
		if (doFileLoad && !indexFailed)
		{
			debugOut("Time spent in term indexing phase before file load: " + formatTimeString((int)((System.currentTimeMillis() - sTime) / 1000) ));
			debugOut("");
			debugOut("*** NOTE: Term filtering will start once the files have been uploaded", 1);
			debugOut("");

			generateLoadControlFiles(uniqueCollectionID, null, null, loadFilename_TERMS, loadFilename_TOM);

			if (!loadedFiles(loadFilename_TERMS, loadFilename_TOM))
			{
				exitError("Could not upload files.");
			}
		}

		// Pending batched commands are flushed before filtering, because filterTerms reads ITTERMS
		// from the database.
		if (!indexCancelled && !indexFailed)
		{
			debugOut("Term indexing: telling SqlBatchController to execute any remaining commands.");
			try
			{
				sqlBatchController.executeRemainingCommands();
			}
			catch (Exception e)
			{
				debugOut("Term indexing: Exception executing remaining SQL commands: "+InsightUtilities.getStackTrace(e));
			}

			long currTime = System.currentTimeMillis();
			filterTerms(uniqueCollectionID);
			debugOut("Time spent filtering terms: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000) ));
			clearDebugOutStay();
			if (!doValueIndex)
			{
				debugOut("");
				debugOut("SQL command execution time: " + formatTimeString((int)(sqlBatchController.getExecTime()/1000)) );
			}
		}

        if(progressListener!= null){
            progressListener.setTermIndexingFieldText("Completed");
        }
		debugOut("Time spent in term indexing phase including waits: " + formatTimeString((int)((System.currentTimeMillis() - sTime) / 1000) ));

	}

    protected void filterTerms(Integer uniqueCollectionID) {
		debugOut("");
		debugOut("Filter terms.");
        if(progressListener!= null){
            progressListener.setTermIndexingFieldText("Filtering Terms");
        }
		try
		{			 

			boolean allValuesNull = true;
			MutableLong readRecordNumber = new MutableLong();
			long recordsToRead = 0;
			MutableLong writeRecordNumber = new MutableLong();
			long recordsToWrite = 0;
			// This is fixed to true, so filtering always reads ITTERMS; its UPDATE and DELETE
			// statements also target the IT tables.
			boolean readFromTemp = true;
			SqlQueryGenerator query;
			String termTable;

			termTable = (readFromTemp ? "ITTERMS" : "DTTERMS");

			query = getQueryGenerator();
			Debug.debugOutStay("  Querying values.\r", 3);

			query.addTable(termTable, null, "*");
			// Ordering by TermID makes the lowest ID for each lower-case key the surviving term.
			// For example, "Apple" with ID 5 and "apple" with ID 9 share key "apple": 5 is kept
			// and 9 becomes a duplicate.
			query.addOrderBy(termTable, "TermID");
			String termsQuery = query.getQuery();
			DatabaseConnector connector = getDatabaseConnector();

			recordsToRead = getRecordCount(connector, termsQuery);
			debugOut("Filter terms: recordsToRead =" + recordsToRead + "          ");

			// terms keyed by their lower-case text; the IDs of case variants are collected as duplicates
			Map ttMap = new TreeMap();

			connector.setQuery(termsQuery);
			connector.runQuery();

			clearDebugOutStay();

			// Cancellation simply stops reading. Terms already collected are still merged below
			// unless the write loop sees the flag.
			while (connector.more() && !indexCancelled)
			{
				String term;
				try
				{
					term = connector.getFieldByName("Keyword");
				}
				catch (Exception exc)
				{
					term = null;
				}

				if (term != null)
				{
					allValuesNull = false;
					term = term.trim();
					String key = term.toLowerCase();
					int termID = connector.getIntegerField("TermID");
					TrinityTermToFilter tt = (TrinityTermToFilter)ttMap.get(key);
					if (tt == null)
					{
						tt = new TrinityTermToFilter(termID, term);
						ttMap.put(key, tt);
					}
					else  tt.addDupeTermID(termID);

				}

				updateTermReadProgress(readRecordNumber.addToValue(1), recordsToRead, maxTermID);

				connector.next();
			}

			connector.close();

			if (allValuesNull)
			{
				clearDebugOutStay();
				debugOut("No terms found.");
			}

			recordsToWrite = 0;
			Iterator terms = ttMap.values().iterator();
			int dupeCount = 0;
			int totalDupeCount = 0;
			for (int i = 0; terms.hasNext() && !indexCancelled; i++)
			{
				TrinityTermToFilter tt = (TrinityTermToFilter)terms.next();
				dupeCount = tt.getDupeTermIDCount();
				// Each duplicate counts twice, once for the UPDATE and once for the DELETE. Two
				// duplicates therefore add 4 to recordsToWrite.
				if (dupeCount > 0){
					totalDupeCount += dupeCount;
					recordsToWrite = recordsToWrite + dupeCount;
					recordsToWrite = recordsToWrite + dupeCount;
				}
			}
			debugOut("Filter terms: dupeCount     =" + totalDupeCount +  "          ");
			debugOut("Filter terms: recordsToWrite=" + recordsToWrite +  "          ");
			writeRecordNumber.setValue(0);
			clearDebugOutStay();

			try
			{
				terms = ttMap.values().iterator();
				while (terms.hasNext() && !indexCancelled)
				{
					TrinityTermToFilter tt = (TrinityTermToFilter)terms.next();
					dupeCount = tt.getDupeTermIDCount();
					if (dupeCount > 0) // do we have existing term entries in the DB that need to be removed because they will conflict with the new term?
					{
						// This builds a list such as "9, 12" for the IN clauses below.
						String termList = "";
						Iterator dupeTermIDs = tt.getDupeTermIDs();
						while (dupeTermIDs.hasNext() && !indexCancelled)
						{
							int dupeTermID = ((Integer)dupeTermIDs.next()).intValue();

                            // all term IDs in a comma delimited list...
							if (termList.length() > 0) termList = termList + ", ";
							termList = termList + dupeTermID;
						}

						// point all object-to-term relationships that use all the dup terms to use the first term found
						sqlBatchController.postSqlCommand("UPDATE ITTERMOBJECTMAP SET TermID = " + tt.getTermID() + " WHERE TermID IN (" + termList + ")");
						updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount), recordsToWrite, maxTermID);

                        // remove the duplicate terms from the ITTERMS table
						sqlBatchController.postSqlCommand("DELETE FROM ITTERMS WHERE TermID IN (" + termList + ")");
						updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount), recordsToWrite, maxTermID);
					}
				}
			}
			catch (Exception exc)
			{
				exitError("Filter terms: Exception while updating database:\n"+InsightUtilities.getStackTrace(exc));
			}

			ttMap = null;
		}
		catch (Exception exc)
		{
			exitError("Exception while filtering terms:\n"+InsightUtilities.getStackTrace(exc));
		}
		// The flush runs even after an exception above, so commands posted before the failure are
		// still executed.
		debugOut("Filter terms: telling SqlBatchController to execute any remaining commands.");
		try
		{
			sqlBatchController.executeRemainingCommands();
		}
		catch (Exception e)
		{
			debugOut("Filter terms: Exception caught while executing remaining SQL commands: "+InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Registers each of the given terms in the given Map of terms to index.
	 */
	protected void registerTerms(Map map, Vector terms, long objectID, int fieldID, String grouping)
		throws Exception
	{
		// A null vector registers nothing.
		for (int i = 0; terms != null && i < terms.size(); i++)
		{
			registerTerm(map, (String)terms.elementAt(i), objectID, fieldID, grouping);
		}
	}


	/**
	 * Registers a term in the given Map of terms to index.  If there is already an entry for the term
	 * (ignoring case), the object ID info gets added to it; otherwise a new entry is created.
	 */
	protected void registerTerm(Map map, String term, long objectID, int fieldID, String grouping)
		throws Exception
	{
		// A term with no grouping is dropped without notice.
		if (map == null || term == null || grouping == null) return;

		try
		{
			// The map key is lower-cased, but a new entry keeps the spelling of the first
			// occurrence seen.
			String key = term.toLowerCase();
			TrinityTermToIndex tti = (TrinityTermToIndex)map.get(key);

				if (tti == null){
					tti = new TrinityTermToIndex(term);
					map.put(key, tti);
				}

			tti.addObjectID(preferredEntityTypeID, objectID, fieldID, grouping);
		}
		catch(Exception e)
		{
			debugOut("Caught exception in registerTerm() [term="+term+"]: "+InsightUtilities.getStackTrace(e));
			// The exception is rethrown after logging. registerTerms passes it up, and
			// doTermIndexing logs it and continues with the next row.
			throw e;
		}
	}


	protected void registerValue(Map map, String value, boolean enabled, long objectID, boolean preferred, String grouping)
	{
		if (map == null || value == null) return;

		// retrieve object for this value from the map
		String key = value.toLowerCase() + "-" + enabled;
		TrinityValueToIndex vti = (TrinityValueToIndex)map.get(key);

		// if its not there...
		if (vti == null){
			// Each new entry is created with its second constructor argument false, whatever the
			// object's preferred flag is; that flag goes to addObjectID instead.
			vti = new TrinityValueToIndex(value, false, enabled);
			map.put(key, vti);
		}

		// add the object id
		vti.addObjectID(objectID, preferred, grouping);
	}


	protected void addValueMapping(Integer uniqueCollectionID, String fullValue, long objectID, TrinityField field, String grouping, boolean preferred, boolean enabled)
	{
		DatabaseConnector connector = getDatabaseConnector();
		// maxValueID is wrapped so the overload can advance it, and the advanced value is copied
		// back to the field afterwards.
		MutableLong maxValueIDWrapped = new MutableLong(maxValueID);
		addValueMapping(uniqueCollectionID, fullValue, objectID, field.fieldID, field.fieldType, grouping, preferred, enabled, true, maxValueIDWrapped, connector);
		maxValueID = maxValueIDWrapped.getValue();
	}

}
