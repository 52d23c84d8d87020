/*
 * Builds a keyword term index for one collection and keeps the value-index helpers that go with
 * it. doTermIndexing visits each selected field, reads that field's stored values for the given
 * UID, and splits them into terms. It gathers the terms in a case-insensitive TreeMap, then writes
 * them to load files or through writeTerm. After that, filterTerms merges ITTERMS rows that differ
 * only in case. The methods share the cancel flag, the maxValueID and maxTermID counters, the open
 * DataOutputStreams for load files, and the SqlBatchController, whose queued SQL is only certain
 * to have run after executeRemainingCommands.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.core.util.CSVLogger;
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
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/** A class which builds a keyword index for Insight.
It does this by iterating through all of the Insight database fields which require
indexing and collecting their current values along with references to the objects from
which they come (in memory, or in load files when file loading is enabled). Then
these collected data are committed to the database. The term search index is built
and also stored in the database.
*/
public class TrinityIndexer implements InsightTableNames {

	/**
	 * Chooses between writing rows to load files, uploaded later through loadedFiles, and writing
	 * through writeTerm; doTermIndexing clears it if the term load files cannot be opened.
	 */
	protected boolean doFileLoad   = false;
	/**
	 * In term indexing this only controls reporting: when it is false, the batch SQL execution
	 * time is printed at the end of doTermIndexing.
	 */
	protected boolean doValueIndex = false;
	/**
	 * Set to true on entry to doTermIndexing.
	 */
	protected boolean doTermIndex  = false;
	
	
	//---------------------------------------------------------------------
    // Value Index Data Members
	//---------------------------------------------------------------------

	protected long maxValueID = 1;

    // All of the fields requested.
    protected TrinityIndexerField[] selectedFields;
    
    /** List of "stop words" which will be ignored.
    */
    protected String[] stopList;
    
	/**
	 * Queues posted SQL commands; both doTermIndexing and filterTerms end by calling
	 * executeRemainingCommands, so queued commands are only certain to have run after that call.
	 */
	protected SqlBatchController sqlBatchController = null;
	
 	/**
 	 * Optional; every use checks it for null, so indexing also runs with no progress display.
 	 */
 	protected TrinityIndexerProgressListener progressListener = null;
	
	/**
	 * Checked between fields, between records and between written items; once it is true the loops
	 * stop and doTermIndexing skips the final batch flush and filterTerms.
	 */
	protected boolean indexCancelled = false;

	
	//---------------------------------------------------------------------
    // Term Index Data Members
	//---------------------------------------------------------------------
	
	protected long maxTermID = 1;
	
	/** The Insight entity type ID for the preferred entity type.
	*/
	protected int preferredEntityTypeID;
	
	
		    
	//---------------------------------------------------------------------
    // File Upload Data Members
	//---------------------------------------------------------------------

	protected String loadFilename_TERMS = null;
	/**
	 * Both names must be set before doTermIndexing runs with doFileLoad true; they are opened for
	 * writing and then passed to generateLoadControlFiles and loadedFiles.
	 */
	protected String loadFilename_TOM   = null;

	
	/**
	 * dos_VALUES and dos_VTO must be open before writeValueToFile is called; doTermIndexing opens
	 * the term streams and closes and nulls them at its end.
	 */
	protected DataOutputStream dos_VALUES   = null;
	protected DataOutputStream dos_VTO      = null;
	protected DataOutputStream dos_TERMS    = null;
	protected DataOutputStream dos_TOM      = null;
  
    
    
    
    /** Indexes the terms for a given UID.
    */
    protected void doTermIndexing(Integer uid, boolean doItem) {

		doTermIndex = true;
		
    	// Start of the whole phase; the final elapsed-time report measures from here, so it
    	// includes upload and filtering waits.
    	long termIndexTime = System.currentTimeMillis();

		debugOut("");
		debugOut("Term indexing for UID: " + uid.toString());
		debugOut("");
     	
     	DatabaseConnector connector = null;
 		
 		long objectID;
		
		// Passed as true only to the first writeTermToFile call of the run and false afterwards,
		// across all fields.
		boolean firstTermWriteHack = true;
		

		
		if (doFileLoad) {

			// If opening fails, file loading is switched off before exitError; if exitError
			// returns, terms are then written through writeTerm.
			try {
				FileOutputStream   fosTERMS = new FileOutputStream( loadFilename_TERMS  );
				BufferedOutputStream bosTERMS    = new BufferedOutputStream( fosTERMS    );
				dos_TERMS        = new DataOutputStream(bosTERMS);

				FileOutputStream   fosTOM = new FileOutputStream( loadFilename_TOM );
				BufferedOutputStream bosTOM    = new BufferedOutputStream( fosTOM    );
				dos_TOM        = new DataOutputStream(bosTOM);
		   		
			} catch ( IOException ioe ) {

			    doFileLoad = false;
			    
				exitError("Exception while indexing fields:\n" +
    	        	InsightUtilities.convertStackTraceToString(ioe));

			}
						
		}

		// Read once before any field is processed; from then on it is passed to every term
		// progress update.
		maxTermID = getMaxTermID( true );
 		debugOut("Max term ID:  " + maxTermID);
 		debugOut("Time spent getting maxTermID: " + 
 				formatTimeString( (int)((System.currentTimeMillis() - termIndexTime)/1000) ));
 		
 		debugOut("");
        
        try {
			boolean showRecsWrite = true;
			
			MutableLong readCounter  = new MutableLong();
			MutableLong writeCounter = new MutableLong();
			long writeTotal = 0;
			
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            // doItem selects the item tables (IT...) or the DT tables; filterTerms always works on
            // ITTERMS whichever is chosen.
            String valuesTableName    = (doItem ? "ITVALUES"       : "DTVALUES" );
            String valueToObjectTable = (doItem ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT" );			

			debugOut("Term indexing: valueTable=" + valuesTableName + 
					", valueToObjectTable=" + valueToObjectTable);
			
			connector = getDatabaseConnector();
             
			if (progressListener != null) {
				progressListener.setBorderTitle("Term Indexing");
				// The third bar counts fields and is set to x + 1 for skipped fields too, so it
				// reaches selectedFields.length unless indexing is cancelled.
				progressListener.setTermPb3Maximum(selectedFields.length);
			}

			for (int x = 0; x < selectedFields.length; x++) {
        
				if (indexCancelled == true) {
					break;
				}
        
				TrinityField field = selectedFields[x];
	
				if (field.isKeywordSearchable() == false ||		// Don't index non-keyword searchable fields for terms.
					field.fieldGroup == null) {					// Don't index invalid field ID records for terms.
					
					if (progressListener != null) {
						progressListener.setTermPb3Value(x + 1);
					}
					continue;
				}
	    					
				clearDebugOutStay();
				debugOut("  Fields: " + field.sourceName);
			
				if (progressListener != null) {
					if (progressListener.isTimeRemainingEstimated() == false) {
						progressListener.reportTime(System.currentTimeMillis(), selectedFields.length);
					}
					progressListener.setTermIndexingFieldText("" + field.sourceName);
					
					progressListener.setTermPb1Value(0);
					progressListener.setTermPb2Value(0);
				}
				boolean hasNoRecs = true;
			
				String query = null;
				
 				// Keyed by lower-cased term, so case variants found in one field share one entry
 				// and are written in key order; terms is a live view of the map's values, so it
 				// shows every later registration.
 				Map termMap = new TreeMap();
 				Collection terms;
 				
 				terms = termMap.values();

 
				Debug.debugOutStay("  Querying terms.\r", 3);
					
				// Selects every value column plus ObjectID, Grouping and the field type's
				// TypeCode, joining value-to-object to values, values to IRFIELDS and IRFIELDS to
				// IRTYPES, limited to the current field and UID.
				queryGenerator.clear();
	    				    	
	    		queryGenerator.addTable( valuesTableName
		    							, null, "*" );

	    		queryGenerator.addTable( valueToObjectTable
		    							, null
		    							, new String[] { "ObjectID", "Grouping" } );

	    		queryGenerator.addTable( "IRTYPES"
		    							, null
		    							, "TypeCode" );
		    				
	    		queryGenerator.addJoin( valueToObjectTable
		    					, valuesTableName
		    					, "ValueID"
		    					, 0 );

	    		queryGenerator.addJoin( valuesTableName
		    					, "IRFIELDS"
			    				, new String[] { "FieldID" }
		    					, 0 );

	    		queryGenerator.addJoin( "IRFIELDS"
			    				, new String[] { "FieldType" }
			    			, "IRTYPES"
		    				, new String[] { "TypeID" }
				    		, 0 );
		    				
	    		queryGenerator.appendToWhere(valuesTableName + ".FieldID = " + field.fieldID);
	    		queryGenerator.appendToWhere(valuesTableName + ".UniqueCollectionID = " + uid);
							
				query = queryGenerator.getQuery();
				
				debugOut("Term indexing: Query to get values to parse for terms:");
				debugOut("  " + query + "\n");
				long startTime = System.currentTimeMillis();
				// Runs as a separate count before the main query and is used only as the
				// denominator for read progress.
				long recordsToRead = getRecordCount(connector, query);
				debugOut("Term indexing: recordsToRead =" + recordsToRead);
				readCounter.setValue(0);
				
				connector.setQuery(query);
				connector.runQuery();
				
				clearDebugOutStay();
				
				String text;
				
				long totalRegisterTime = 0;
				
				long startLoopTime = System.currentTimeMillis();
				while (connector.more() == true) {
					
        			if (indexCancelled == true) {
        				break;
        			}
                               
					text = null;
					
					// This will exception if the join fieldType type
					// is not found.  This error should be squashed.
					try {
						// The column that holds the text depends on the field's type:
						// getFieldValueName maps the joined TypeCode to a column name. If any part
						// of that lookup throws, the record is skipped but still counted as read.
						text = connector.getFieldByName(
							TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode")));
					} catch (Exception e) {
						text = null; // do nothing...
					}
				
					// Only values that could be read are parsed for terms.
					if (text != null) { 

						hasNoRecs = false;
				
						text = text.trim();

						// ObjectID and Grouping come from the value-to-object join, so one value
						// shared by several objects yields one record per object.
						objectID = connector.getLongField("ObjectID");
					    String grouping = connector.getField("Grouping");
						
						long registerTime = System.currentTimeMillis();
						try {
							// A failure in parsing or registering is logged and only that record
							// is lost; the loop goes on with the next record.
							Vector newTerms = parseTerms( text, stopList );
							registerTerms( 
								  termMap
								, newTerms
								, objectID
								, field.fieldID
								, grouping );
							
						} catch (Exception e) {
							debugOut("Term indexing: Caught exception in registerTerms(): " +
								InsightUtilities.getStackTrace( e ));
						}
						totalRegisterTime += (System.currentTimeMillis() - registerTime);
					}

					if ( indexCancelled ) {
						break;
					}
				
					// Advanced for every record, readable or not, so the count reaches
					// recordsToRead unless indexing is cancelled.
					updateTermReadProgress(readCounter.addToValue(1), recordsToRead, maxTermID);
				
					if ( indexCancelled ) {
						break;
					}
					
					connector.next();
				}
				debugOut("Total time spent processing records: " +
					formatTimeString( (int) ((System.currentTimeMillis() - startLoopTime) / 1000)) );

				// Closed after each field so the same connector can run the next field's count and
				// query.
				connector.close( );
				
				if ( hasNoRecs ) {
					clearDebugOutStay();
					debugOut("No terms found.");
				}
			
				// Total rows to write for this field, used for write progress; for example, terms
				// with 3 and 2 entity IDs give 5.
				writeTotal = 0;
				
				if ( indexCancelled == false ) {
					Iterator it = terms.iterator();
				
					if (showRecsWrite) {
											
						int index = 0;
						TrinityTermToIndex item;
						while (it.hasNext() && indexCancelled == false) {
							item = (TrinityTermToIndex) it.next();
							writeTotal += item.getEntityIDCount();
							index++;
						}
	                            					
						writeCounter.setValue(0);
	                            
					}
	                        
				}

				clearDebugOutStay();
				debugOut("Term indexing: recordsToWrite=" + writeTotal + "   ");
				
				try {
					
					if ( indexCancelled == false ) {
						long writeStart = System.currentTimeMillis();
						Iterator it = terms.iterator();
						
						int index = 0;
						TrinityTermToIndex item;
						
						while (it.hasNext() && indexCancelled == false) {
							item = (TrinityTermToIndex) it.next();
	                            
							if (doFileLoad) {
								// Each TrinityTermToIndex is written once, carrying the UID, the
								// shared writeCounter and this field's writeTotal.
								writeTermToFile(uid, item, writeCounter, writeTotal, firstTermWriteHack);
								firstTermWriteHack = false;
							} else {
								writeTerm(uid, item, writeCounter, writeTotal);
							}
							index++;
						}
						debugOut("Time spent writing terms: " +
							formatTimeString( (int) ((System.currentTimeMillis() - writeStart) / 1000) ));
					}					
					
				} catch (Exception e) {

					exitError("Term indexing: Exception while writing terms to database:\n" +
						InsightUtilities.getStackTrace( e ));

            	} catch (JdbcConnectorError e) {
            	    // When the root cause has a non-empty message it is placed first, as "Problem:
            	    // ...", ahead of the standard text and stack trace.
            	    String msg = "";
            	    Exception root = e.getRootCause();
            	    
                    if (root.getMessage() != null && root.getMessage().length() > 0)
                        msg = "Problem: " + root.getMessage() + "\n";

                    msg += "Term indexing: Exception while writing terms to database:\n";

                    exitError(msg + InsightUtilities.getStackTrace(root));
				}
				
                // Only the local view is dropped; the map goes out of scope with this iteration.
                terms = null;
                
				if (progressListener != null) {
					progressListener.setTermPb3Value(x + 1);
				}
			}
		} catch (Exception e) {
			debugOut("Exception while indexing terms:\n" +
				InsightUtilities.getStackTrace( e ));
		}
		
		// Closing flushes the buffered output, which has to be complete on disk before the files
		// are uploaded below.
		try {
			if (dos_TERMS != null) {
				dos_TERMS.close();
				dos_TERMS = null;
			}
			if (dos_TOM != null) {
				dos_TOM.close();
				dos_TOM = null;
			}
		} catch (IOException ioe) {
			exitError("Exception while indexing terms:\n" +
    			InsightUtilities.getStackTrace( ioe ));
		}

		if (doFileLoad) {
			debugOut("Time spent in term indexing phase before file load: " +
				formatTimeString( (int) ((System.currentTimeMillis() - termIndexTime) / 1000) ));
			debugOut("");
			
			debugOut("*** NOTE: Term filtering will start once the files have been uploaded", 1);
			debugOut("");
			

			// Null is passed for both value files because only the term and term-object-map files
			// were written in this phase.
			generateLoadControlFiles( uid,null,null,loadFilename_TERMS,loadFilename_TOM );

			if (!loadedFiles( loadFilename_TERMS,loadFilename_TOM)) {
				exitError( "Could not upload files.");
			}
		}
		
		if ( indexCancelled == false) {

			// PERFORM ANY REMAINING COMMANDS IN THE BATCH.
			debugOut("Term indexing: telling SqlBatchController to execute any remaining commands.");
			try {
				// The filter step below reads ITTERMS from the database, so any term commands
				// still queued are executed first.
				sqlBatchController.executeRemainingCommands();
			} catch ( Exception e ) {
				debugOut("Term indexing: Exception executing remaining SQL commands: " +
					InsightUtilities.getStackTrace( e ));
			} 
		
			// FILTER THE TERMS.
			long termFilterTime = System.currentTimeMillis();
			filterTerms( uid );
			debugOut("Time spent filtering terms: " +
				formatTimeString( (int) ((System.currentTimeMillis() - termFilterTime) / 1000) ));
			
			clearDebugOutStay();

			// The execution time is reported here only when no value indexing is set to follow.
			if ( ! doValueIndex ) {
				
				debugOut("");
				debugOut("SQL command execution time: " +
					formatTimeString( (int) (sqlBatchController.getExecTime() / 1000) ));				
			}
			
		}

		
 		if ( progressListener != null ) {
 			progressListener.setTermIndexingFieldText( "Completed" );
 		}
    	
		// Reported even after a cancel, measured from termIndexTime.
		debugOut("Time spent in term indexing phase including waits: " +
			formatTimeString( (int) ((System.currentTimeMillis() - termIndexTime) / 1000) ));

    }
                                    
    
    
    /** Merges the terms in ITTERMS that differ only in case: their
    ITTERMOBJECTMAP entries are reassigned to a single term ID and the
    duplicate terms are deleted.
    */
    protected void filterTerms(Integer uid) {
    	
		DatabaseConnector connector = null;

     	debugOut("");
     	debugOut("Filter terms.");
     	
 		if ( progressListener != null ) {
 			progressListener.setTermIndexingFieldText( "Filtering Terms" );
 		}
                            
        try {
			boolean showRecsWrite = true;
			
			MutableLong readCounter  = new MutableLong();
			MutableLong writeCounter = new MutableLong();
			long writeTotal = 0;
			
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            // Reads all of ITTERMS, not only the rows for one UID.
            String valuesTableName    = ("ITTERMS") ;
           
			boolean hasNoRecs = true;
		
			String query = null;

 
			Debug.debugOutStay( "  Querying values.\r", 3 );
	    				    	
	    	queryGenerator.addTable( valuesTableName
		    						, null, "*" );

		    				
			// Ordering by TermID makes the lowest TermID of each case group the one kept, and its
			// own spelling is stored.
			queryGenerator.addOrderBy( valuesTableName, "TermID" );
			
			query = queryGenerator.getQuery();				
			
			connector = getDatabaseConnector();
			long recordsToRead = getRecordCount(connector, query);
			debugOut("Filter terms: recordsToRead =" + recordsToRead + "          ");
			
			// Keyed by lower-cased keyword; for example, rows (5,"Apple"), (9,"apple") and
			// (12,"APPLE") produce one entry that keeps TermID 5 with 9 and 12 as duplicates.
			Map dupeTermMap = new TreeMap();
			
			connector.setQuery(query);
			connector.runQuery();
			
			clearDebugOutStay();
			
			String text;
			
			while (connector.more() == true) {
	    					
				if (indexCancelled == true) {
					break;
				}
	                        
				text = null;
				try {
					text = connector.getFieldByName("Keyword");
				} catch (Exception e) {
					text = null; // do nothing...
				}
			                
				// Field will be null if the table doesn't contain
				// the proper columns.
				if (text != null) { 
				
					hasNoRecs = false;
					
					text = text.trim();
                    
					String keyword = text.toLowerCase();
 			    
					int termID = connector.getIntegerField("TermID");

					TrinityTermToFilter termMapping = (TrinityTermToFilter) dupeTermMap.get(keyword);
					if (termMapping == null) {
						termMapping = new TrinityTermToFilter(termID, text);
						dupeTermMap.put( keyword, termMapping);
					} else {
						// add to list of dupes
						termMapping.addDupeTermID( termID );
					}
					
				}
				
                // Advanced for every row, including rows whose Keyword could not be read.
                updateTermReadProgress(readCounter.addToValue(1), recordsToRead, maxTermID);
                    
				connector.next();
	        }
	
	        connector.close( );
	                
	
			if ( hasNoRecs ) {
				clearDebugOutStay();
				debugOut("No terms found.");
			}
			
			Iterator it;
			
			writeTotal = 0;
			int dupeCount = 0;
			int numRecords = 0;
					
			// Counting pass only; each duplicate is counted twice in writeTotal because it takes
			// part in one UPDATE and one DELETE, so two duplicates give dupeCount 2 and writeTotal
			// 4.
			it = dupeTermMap.values().iterator();
				
			if (showRecsWrite) {
	
				TrinityTermToFilter item;
				  
				while (it.hasNext() && indexCancelled == false) {
					item = (TrinityTermToFilter) it.next();
					if (item.getDupeTermIDCount() > 0) {
						dupeCount += item.getDupeTermIDCount();
						writeTotal += (item.getDupeTermIDCount() +
							item.getDupeTermIDCount());
					}
					numRecords++;
				}
			}
	                        
			debugOut("Filter terms: dupeCount     =" + dupeCount + "          ");
			debugOut("Filter terms: recordsToWrite=" + writeTotal + "          ");
	                
			writeCounter.setValue(0);
			
			clearDebugOutStay();
			
			try {
						
				it = dupeTermMap.values().iterator();
				
				TrinityTermToFilter item;
				  
				while (it.hasNext() && indexCancelled == false) {
					
					item = (TrinityTermToFilter) it.next();
	            		
					if (item.getDupeTermIDCount() > 0) {

						// Builds a comma-separated ID list, such as "9, 12", used by both
						// statements below.
						String in = "";
						
						Iterator dupeIt = item.getDupeTermIDs(); 
						while (dupeIt.hasNext() && indexCancelled == false) {
							int id = ((Integer)dupeIt.next()).intValue();
							if (in.length() > 0) in += ", ";
							in += id;
						}
						
						// Posted before the DELETE, so once both run the map rows point at the
						// kept TermID rather than at IDs that no longer exist.
						sqlBatchController.postSqlCommand(
							"UPDATE " + "ITTERMOBJECTMAP" + 
							" SET TermID = " + item.getTermID() + 
							" WHERE TermID IN (" + in + ")");
							
						// Progress rises by the duplicate count after each statement, so one entry
						// adds twice its duplicates, matching writeTotal.
						updateTermWriteProgress(writeCounter.addToValue( item.getDupeTermIDCount() ), writeTotal, maxTermID);
							
						sqlBatchController.postSqlCommand(
							"DELETE FROM "+"ITTERMS" + 
							" WHERE TermID IN (" + in + ")");

						updateTermWriteProgress(writeCounter.addToValue( item.getDupeTermIDCount() ), writeTotal, maxTermID);
							
					}
				}
						
			} catch (Exception e) {
				exitError("Filter terms: Exception while updating database:\n" +
					InsightUtilities.getStackTrace( e ));
			}
                
        } catch (Exception e) {
            exitError("Exception while filtering terms:\n" +
    			InsightUtilities.getStackTrace( e ));
        }
		
		// PERFORM ANY REMAINING COMMANDS IN THE BATCH.
		debugOut("Filter terms: telling SqlBatchController to execute any remaining commands.");
		// Runs even after an error or a cancel, so any commands already posted are still executed.
		try {
			sqlBatchController.executeRemainingCommands();
		} 
		catch ( Exception e ) {
			debugOut("Filter terms: Exception caught while executing remaining SQL commands: " +
					InsightUtilities.getStackTrace( e ));
		} 
    }
    
    
        
    /** Associates each of the terms contained in the specified terms 
    vector with the specified object ID, field ID, and grouping and
    stores them in the term map.
    The objectID is the object corresponding to the term.  The field
    is the field of the Insight object this term corresponds to.
    */
    protected void registerTerms(Map terms, 
    							Vector newTerms,
    							long objectID,
    							int fieldID, 
    							String grouping) throws Exception {
    	
		// A null vector is treated as empty and registers nothing.
		for (int x = 0; newTerms != null && x < newTerms.size(); x++) {
			
			String term = (String) newTerms.elementAt(x);
            registerTerm(terms, term, objectID, fieldID, grouping);
		}                
    }
    
    
	/** Associates the specified term with the specified object ID, 
	field ID, and grouping and stores it in the term map.
	The objectID is the object corresponding to the term.  The field
	is the field of the Insight object this term corresponds to.
	If the term already exists, then the current object is added as
	an object associated with this term.
	*/
	protected void registerTerm(Map terms, String term,
								long objectID, int fieldID, String grouping) throws Exception {
	
		// If the map, the term or the grouping is null, the call does nothing, so a value with no
		// grouping adds no terms.
		if ( terms != null && term != null && grouping != null ) {

			try {
				
				// The lookup is case-insensitive, but a new item keeps the spelling of the first
				// occurrence seen.
				String key = term.toLowerCase();

				TrinityTermToIndex item = (TrinityTermToIndex) terms.get(key);

				if (item == null) {
					item = new TrinityTermToIndex(term);
					terms.put( key, item);
				}
					
				// Every association is tagged with preferredEntityTypeID, whatever the field or
				// object.
				item.addObjectID( preferredEntityTypeID, objectID, fieldID, grouping );
				
			} catch (Exception e) {
				debugOut("Caught exception in registerTerm() [term=" + term + "]: " +
					InsightUtilities.getStackTrace( e ));
					
				// Rethrown after logging, so the caller in doTermIndexing logs it again and skips
				// the rest of that record's terms.
				throw e;
			}

		}
	}
    

	
	/**
	 * Same map pattern as registerTerm, but for values; nothing happens when either the map or the
	 * value is null.
	 */
	protected void registerValue(
						Map values, 
						String value, 
						boolean enabled, 
						long objectID, 
						boolean preferred, 
						String grouping) {
		
		if ( values != null && value != null ) {
			
			// The key joins the lower-cased value with the enabled flag, so "Red" with enabled
			// true becomes "red-true", and the same text with a different flag gets its own entry.
			String key = value.toLowerCase() + "-" + enabled;

			TrinityValueToIndex valueItem = (TrinityValueToIndex) values.get( key );
								
			if ( valueItem == null ) {
				valueItem = new TrinityValueToIndex( value, false, enabled );
				values.put( key, valueItem );
			}
				
			valueItem.addObjectID( objectID, preferred, grouping );	
		}
	}	

	
	/** Adds a value-to-object mapping to the database.
	*/
	protected void addValueMapping(
			Integer uid,
			String value, 
			long objectID, 
			TrinityField field,
			String grouping,
			boolean enabled,
			boolean preferred) {

		// The overload gets a counter seeded from maxValueID; whatever it leaves there is copied
		// back, so an ID it hands out is not reused.
		DatabaseConnector connector = getDatabaseConnector();

        MutableLong valueID = new MutableLong(maxValueID);
     
        addValueMapping(
           uid,
				value,
				objectID,
				field.fieldID,
				field.fieldType,
				grouping,
				enabled, 
				preferred, 
				true, 
				valueID,
				connector);

        maxValueID = valueID.getValue();
	}		
	
	
	/** Removes an existing value-to-object mapping from the database.
	*/
	protected void removeValueMapping(
			String value,
			long objectID,
			TrinityField field,
			String grouping,
			boolean enabled
			 ) {

		// The value is normalized the way it is stored before lookup: field type 3 is turned into
		// a number through numeralizeDate, and type 2 is normalized through BigDecimal, so "007"
		// becomes "7".
		long valueID = 0;

		value = value.trim();

		// Dates are stored as numbers.
		if ( field.fieldType == 3 ) {
					
			value = numeralizeDate( value ) + "";
		}

		// Numeric values must form a valid number literal.
		if ( field.fieldType == 2 ) {
			try {
				value = new BigDecimal( value ).toString();
			} catch ( NumberFormatException nfe ) {
				// Text that is not a number literal cannot match a stored number, so the method
				// returns without touching the database.
				return;
			}
		}

		DatabaseConnector connector = getDatabaseConnector();
		
		boolean hasRecord = false;

		// Numeric field.
		if ( field.fieldType == 2 ) {

			// Numeric fields compare on ValueNumber and all others on ValueText, quoted through
			// prepStringForQuery; the lookup always uses ITVALUES.
			connector.setQuery(
				"SELECT ValueID, ValueNumber " +
				"FROM ITVALUES WHERE (" + 
				"ValueNumber = " + value + 
				" AND FieldID = " + field.fieldID + 
				" AND Enabled = " + (enabled ? "1" : "0") + 
				")");
						
		} else {

			connector.setQuery(
				"SELECT ValueID, ValueText " +
				"FROM ITVALUES WHERE " + 
				"(ValueText = " + prepStringForQuery( value ) + 
				" AND FieldID = " + field.fieldID + 
				" AND Enabled = " + (enabled ? "1" : "0") + 
				")");
				
		}
		connector.runQuery();

		// Only the first matching row's ValueID is used.
		if ( connector.more() ) {
			valueID = getLongField( connector, "ValueID" );

			hasRecord = true;
		}
	
		connector.close();

		if ( hasRecord == true ) {
			
			// Deletes only the mapping for this object and grouping; the ITVALUES row stays even
			// if no objects are left mapped to it.
			connector.setQuery("DELETE FROM ITVALUETOOBJECT WHERE " + 
				"ObjectID = " + objectID + " AND " +
				"ValueID = " + valueID + " AND " +
				"Grouping = " + prepStringForQuery( grouping )
				);
				
			connector.runUpdateQuery();
	
			connector.close();
		}
		
		connector.close();
	
	}



	protected void writeValueToFile(
			Integer uid,
			TrinityValueToIndex valueItem,
			TrinityField field,
			MutableLong writeCounter,
			long writeTotal,
			int curFieldIndex,
			int totalFields,
			boolean firstHack
			) throws IOException {
			
		// When cancelled, nothing is written and no value ID is taken.
		if(indexCancelled == true) {
			return;
		}

		StringWriter strw;

		// Pre-increment takes the next ID and advances the shared counter; with maxValueID at 41,
		// this row uses 42 and the field stays at 42.
		String valueID = (++maxValueID) + "";

		// The header row is written to dos_VALUES only for the first call, ahead of the first data
		// row; the same is done for dos_VTO below.
		if (firstHack) {	
			strw = new StringWriter();
			
			CSVLogger.writeFirstRecord(strw, "UniqueCollectionID");
			CSVLogger.write(strw, "ValueID"		);
			CSVLogger.write(strw, "FieldID"	 	);
			CSVLogger.write(strw, "Enabled"	 	);
			CSVLogger.write(strw, "ValueNumber"	);
			CSVLogger.write(strw, "ValueText"	);
			CSVLogger.writeEndOfRecord(strw, "]|#");
			
			dos_VALUES.writeBytes( strw.toString()	);
			
			strw = null;
		}
		
		strw = new StringWriter();

		// Columns follow the header order; numeric fields put the value in ValueNumber and leave
		// ValueText null, and every other field does the reverse.
		CSVLogger.writeFirstRecord(strw,	uid		);
		CSVLogger.write(strw,	valueID	 	);
		CSVLogger.write(strw,	field.fieldID + ""	);
		CSVLogger.write(strw,	(valueItem.isEnabled() ? "1" : "0") );
		// Numeric field.
		if ( field.fieldType == 2 ) {
			CSVLogger.write(strw,	valueItem.getValue() );
			CSVLogger.write(strw,	null				);
		} else{
			CSVLogger.write(strw,	null				);
			CSVLogger.write(strw,	valueItem.getValue());
		}
		CSVLogger.writeEndOfRecord(strw, "]|#");

		dos_VALUES.writeBytes( strw.toString() );
		strw = null;

		// The counter is not advanced for the value row itself, only for each object row below, so
		// writeTotal is compared against object mappings.
		updateValueWriteProgress( writeCounter.getValue(), writeTotal, curFieldIndex, totalFields, 1, maxValueID, maxTermID);
		
		if (firstHack) {
			strw = new StringWriter();
			
			CSVLogger.writeFirstRecord(strw, "UniqueCollectionID");
			CSVLogger.write(strw, "ValueID"		);
			CSVLogger.write(strw, "ObjectID" 	);
			CSVLogger.write(strw, "DisplayOrder");
			CSVLogger.write(strw, "Grouping" 	);
			CSVLogger.write(strw, "Preferred"	);
			CSVLogger.writeEndOfRecord(strw, "]|#");
			
			dos_VTO.writeBytes( strw.toString() );
			
			strw = null;
		}
		
		// One value-to-object row is written per object, each with the shared ValueID,
		// DisplayOrder 0 and Preferred as 1 or 0.
		Iterator objIt = valueItem.getObjectIDs();
		TrinityValueObjectToMap item;

		while ( objIt.hasNext() && indexCancelled == false ) {
	            
			item = (TrinityValueObjectToMap) objIt.next();
	            
			strw = new StringWriter();

			CSVLogger.writeFirstRecord(strw,	uid);
			CSVLogger.write(strw,	valueID);
			CSVLogger.write(strw,	item.getObjectID() + ""    );
			CSVLogger.write(strw,	0 + ""              );
			CSVLogger.write(strw,	item.getGrouping()  );
			CSVLogger.write(strw,	(item.isPreferred() ? "1" : "0") );
			CSVLogger.writeEndOfRecord(strw, "]|#");
	
			dos_VTO.writeBytes( strw.toString() );
			
			strw = null;
			
			updateValueWriteProgress(writeCounter.addToValue( 1 ), writeTotal, curFieldIndex, totalFields, 1, maxValueID, maxTermID);
						
		}
			

	}
	
	
	
}
