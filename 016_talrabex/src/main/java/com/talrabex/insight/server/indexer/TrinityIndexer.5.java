/*
 * Builds the value index for one collection id by querying each selected field's rows, dropping
 * repeated consecutive rows and keeping at most one preferred value per object. Each value, and
 * its diacritic-free variant when that differs, goes into a sorted map, and the map's entries are
 * then written through the SQL batch controller or, in bulk-load mode, to two data files. In
 * bulk-load mode it then writes SQL*Loader command and control files and blocks until the user
 * confirms the upload. The flags, id counters, output streams, progress listener and cancel flag
 * are instance state shared by these methods. selectedFields, sqlBatchController and
 * primaryObjectKey must be set before doValueIndexing runs, and so must both load file names when
 * doFileLoad is true.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the value indexing pass and produces the bulk-load scripts; the table-name constants come
 * from the implemented interface.
 */
public class TrinityIndexer implements InsightTableNames
{
	/**
	 * Cleared again if the load files cannot be opened, so the writes then go through writeValue
	 * instead of writeValueToFile.
	 */
	protected boolean doFileLoad		= false; // if true, write values to files for bulk load
	protected boolean doValueIndex		= false; // set while the value indexing pass runs
	protected boolean doTermIndex		= false; // if true a term indexing pass follows

	/**
	 * Reloaded by getMaxValueID at the start of each value pass and passed on to every progress
	 * update.
	 */
	protected long maxValueID			= 1; // max unique id for values
	protected long maxTermID			= 1; // max unique id for terms

	protected TrinityIndexerField[] selectedFields;
	protected String primaryObjectKey	= null; // primary load key

	/**
	 * When null, only the text as read is registered, with no normalized second entry.
	 */
	protected DiacriticMappings dcMappings;				// mappings from precomposed unicode letters to their ASCII equivalents
	protected SqlBatchController sqlBatchController	= null;
	protected TrinityIndexerProgressListener progressListener = null;
	/**
	 * Checked before each field, each result row and each value written, so a cancel stops the
	 * pass between units of work rather than in the middle of one.
	 */
	protected boolean indexCancelled = false;

	/*ivars needed by oracle sql loader*/
	protected String loadFilePathname = null;
	/**
	 * Paths of the two data files; they are opened in doValueIndexing and named in the control
	 * files and in the upload prompt.
	 */
	protected String loadFilename_VALUES = null;
	protected String loadFilename_VTO = null;
	/**
	 * Opened at the start of a file-load pass and closed and nulled once all fields are done, so
	 * the data is flushed before the control files are written and the user is asked to upload.
	 */
	protected DataOutputStream dos_VALUES = null;
	protected DataOutputStream dos_VTO = null;

	/**
	 * For each unprocessed field with a field group, reads all rows, builds a TreeMap of
	 * TrinityValueToIndex entries through registerValue, and then writes each entry. Afterwards it
	 * closes the load files, flushes the SQL batch and, in file mode, generates control files and
	 * waits for confirmation of the upload. Progress bar 3 counts fields, and bars 1 and 2 follow
	 * the read and write phases of the current field.
	 */
	protected void doValueIndexing( Integer uid )
	{
		long tStart = System.currentTimeMillis();
		doValueIndex = true;

		debugOut( "" );
		debugOut( "Value indexing for UID: " + uid.toString() );
		debugOut( "" );

		TrinityIndexerField field;
		long recordCount;
		MutableLong counter = null;
		DatabaseConnector dcValueQuery = null;
		DatabaseConnector dcCountQuery = null;
		String query = null;
		String normalizedValueText = null;
		long startTime;
		long elapsedTime = 0;
		boolean firstLoop = true;

		// Both streams are buffered file streams and are opened once for the whole pass, so values
		// from every field are appended to the same two files.
		if ( doFileLoad )
		{
			try
			{
				/*create FileOutputStream objects for each file to upload and then create DataOutputStream object */
				FileOutputStream faos_VALUES = new FileOutputStream( loadFilename_VALUES );
				BufferedOutputStream baos_VALUES = new BufferedOutputStream( faos_VALUES );
				dos_VALUES = new DataOutputStream( baos_VALUES );

				FileOutputStream faos_VTO = new FileOutputStream( loadFilename_VTO );
				BufferedOutputStream baos_VTO = new BufferedOutputStream( faos_VTO );
				dos_VTO = new DataOutputStream( baos_VTO );
			}
			catch( IOException ioe )
			{
				// doFileLoad is turned off before exitError, so if exitError returns, the pass
				// goes on with SQL writes rather than writing to null streams.
				doFileLoad = false;
				exitError( "Exception while indexing fields:\n" + InsightUtilities.convertStackTraceToString( ioe ) );
			}
		}

		// New value ids are assigned upward from this value.
		maxValueID = getMaxValueID( true ); //get max value ID
		debugOut( "Max value ID: " + maxValueID );
		debugOut( "Time spent getting maxValueID: " + formatTimeString( ( int ) ( ( System.currentTimeMillis() - tStart ) / 1000 ) ) );

		if ( progressListener != null )
		{
			progressListener.setBorderTitle( "Value Indexing" );
			progressListener.setValuePb3Maximum( selectedFields.length );
		}

		// Fields are handled one at a time, and the value map is rebuilt for each field, so memory
		// use is bounded by the largest single field.
		for( int f = 0; f < selectedFields.length; f++ )
		{ //look at each field being indexed one field at a time
			if ( !indexCancelled )
			{
				if ( progressListener != null )
				{
					progressListener.reportTime( System.currentTimeMillis(), selectedFields.length );
					progressListener.setValuePb1Value( 0 );
					progressListener.setValuePb1Maximum( 100 );
					progressListener.setValuePb2Value( 0 );
				}

				field = selectedFields[f];
				// skip fields already indexed on a retry.
				if( !field.isProcessed() )
				{
					if( field.fieldGroup != null )
					{
						counter = new MutableLong();
						// These give the field's slice of the overall progress. With 3 fields the
						// divisor is 4, so field f=2 starts at 50 and spans 25 points.
						int pctBase = ( f * 100 ) / ( selectedFields.length + 1 > 0 ? selectedFields.length + 1 : 1 );
						int pctBytes = 100 / ( selectedFields.length + 1 > 0 ? selectedFields.length + 1 : 1 );
						int fieldType = field.fieldType;
						String sourceName = field.sourceName;
						debugOut( "  Field: " + sourceName );

						if( progressListener != null )
						{
							progressListener.setValueIndexingFieldText( "" + sourceName );
						}

						// registerValue fills this map, and mapValues is a live view of its
						// values, so the write loop later sees every entry in key order.
						Map localMaps = new TreeMap();
						Collection mapValues = localMaps.values();
						TrinityValueToIndex vtoIndex = null;

						boolean isPreferred = true;
						boolean preferredField = false;
						boolean foundOne = false;
						long objectID = 0;
						long objectIDPlusPreferred = 0;

						String valueText = "";
						String tmp = "";
						String tmpGrouping = "";

						boolean noValues = true;

						if( !indexCancelled )
						{
							try
							{
								// One connector counts the rows for the same query so the read
								// progress has a real total, and a second connector streams the
								// rows themselves.
								dcCountQuery = getDatabaseConnector(); //count records for accurate progress
								query = constructFieldQuery( field );
								clearDebugOutStay();
								Debug.debugOutStay( "  Querying field values.\r", 3 );
								elapsedTime = 0;
								startTime = System.currentTimeMillis();
								recordCount = getRecordCount( dcCountQuery, query );
								debugOut( "Total record count: " + recordCount );
								elapsedTime = ( ( System.currentTimeMillis() - startTime ) / 1000 );
								debugOut( "Time spent getting record count: " + formatTimeString( ( int ) elapsedTime ) );

								startTime = System.currentTimeMillis();
								dcValueQuery = getDatabaseConnector(); //get all values for the query
								dcValueQuery.setQuery( query );
								dcValueQuery.runQuery();
								elapsedTime = ( ( System.currentTimeMillis() - startTime ) / 1000 );
								debugOut( "Time spent getting records: " + formatTimeString( ( int ) elapsedTime ) );
								clearDebugOutStay();

								long overallPreferredTime = 0;
								long overallMapAddTime = 0;
								long tStartMain = System.currentTimeMillis();

								while( dcValueQuery.more() && !indexCancelled )
								{ // for each record of each field
									objectID = getLongField( dcValueQuery, primaryObjectKey );

									// A value counts as preferred when the preferred column equals
									// 1; with no preferred column configured, or when reading it
									// fails, every value is treated as preferred.
									if ( field.preferredFieldName != null && field.preferredFieldName.length() != 0 )
									{
										try
										{
											preferredField = dcValueQuery.getIntegerFieldByName( field.preferredFieldName ) == 1;
										}
										catch ( Exception e )
										{
											preferredField = true;
										}
									}
									else {
										preferredField = true;
									}

									// A grouping that is missing, null or unreadable falls back to
									// "0" so the comparison and registration below never see null.
									String groupingValue = "0";
									try
									{
										groupingValue = dcValueQuery.getFieldByName( field.getGroupingFieldName() );
										if ( groupingValue == null ) groupingValue = "0";
									}
									catch ( Exception e )
									{
										groupingValue = "0";
									}

									try
									{
										valueText = dcValueQuery.getFieldByName( field.sourceName );
									}
									catch ( Exception e )
									{
										//don't care
										valueText = null;
									}

									// A row is skipped only when its raw text, object id and
									// grouping all match the last accepted row. For example, rows
									// (7,"Red",0), (7,"Red",0), (7,"Blue",0) register Red and Blue
									// once each. Null text is skipped and leaves the last accepted
									// row unchanged.
									if ( valueText != null && ( !valueText.equals( tmp ) || objectID != objectIDPlusPreferred || !groupingValue.equals( tmpGrouping ) ) ) //the values sorted, so ones currently on the same object will repeat consequetively, if they are the same then skip it.
									{
										// foundOne is reset only when the object id changes, so
										// the one-preferred rule covers all groupings of an object
										// within this field.
										if ( objectID != objectIDPlusPreferred )
										{
											foundOne = false; // if not the same object then no preferred = true has been found yet for this object.
										}

										objectIDPlusPreferred = objectID;
										// The text is remembered before trimming, so " Red" and
										// "Red" on the same object count as different rows and are
										// both registered.
										tmp = valueText;
										tmpGrouping = groupingValue;
										valueText = valueText.trim(); // remove any leading/trailing whitespace.

										//convert date fields (field type 3) to numeric so that range searching can be performed on the Value table instead of the item table
										if( fieldType == 3 )
										{
											// Field type 3 values are replaced by the numeric form
											// returned by numeralizeDate, so range searches can
											// run against the stored value text.
											valueText = numeralizeDate( valueText ) + "";
										}

										noValues = false;

										// The first preferred value seen for an object keeps the
										// flag, and any later preferred value for that object is
										// logged and registered as not preferred.
										isPreferred = preferredField;
										// If this object's field already has a preferred value then treat this one as NOT preferred.
										if ( isPreferred )
										{
											long tStartPreferred = System.currentTimeMillis();
											if ( foundOne )
											{
												debugOut( "Warning: Object " + objectID + " has more than one preferred value for this field." +
														"\n     Marking value \"" + valueText + "\" as not preferred." );
												isPreferred = false;
											}
											else
											{
												foundOne = true;
											}
											overallPreferredTime += ( System.currentTimeMillis() - tStartPreferred );
										}
										long tStartAdd = System.currentTimeMillis();
										// The text as read is registered with the flag true and
										// the computed preferred state; the normalized variant
										// below is registered with false and is never preferred.
										registerValue( localMaps, valueText, true, objectID, isPreferred, groupingValue );

										if( dcMappings != null )
										{
											// normalize using a table of precomposed characters and their ASCII-ish equivalents, for example: Ü => U
											normalizedValueText = dcMappings.normalize( valueText );
											// If there are no precomposed characters in the string then normalization has no effect, so
											// don't bother registering the value twice.
											if( !valueText.equals( normalizedValueText ) )
											{
												registerValue( localMaps, normalizedValueText, false, objectID, false, groupingValue );
											}
										}
										overallMapAddTime += ( System.currentTimeMillis() - tStartAdd );
									}//end compare last value found. if other 2 not changed do not add.
									if( !indexCancelled )
									{
										// Every row read counts toward progress, skipped rows
										// included, so the counter moves toward the recordCount
										// from the count query.
										updateValueReadProgress( counter.addToValue( 1 ), recordCount, pctBase, pctBytes, 1, maxValueID, maxTermID );
									}
									dcValueQuery.next();
								}//end looping over result set

								debugOut( "Total time spent processing records: " + formatTimeString( ( int ) ( ( System.currentTimeMillis() - tStartMain ) / 1000 ) ) );
								dcValueQuery.close();

								if ( noValues )
								{
									clearDebugOutStay();
									debugOut( "No values found for this field." );
								}
							}//end catch for dcValue records
							catch( Exception x )
							{
								exitError( "Exception while indexing fields:\n" + InsightUtilities.convertStackTraceToString( x ) );
							}
						}

						// The total is recomputed as the sum of object ids across all map entries,
						// and the counter is reset, so the write phase reports progress over
						// object links and not over rows.
						recordCount = 0;
						Iterator vTOiter = mapValues.iterator();
						while( vTOiter.hasNext() && !indexCancelled )
						{
							recordCount += ( ( TrinityValueToIndex ) vTOiter.next() ).getObjectIDCount();
						}
						debugOut( "Total record count: " + recordCount );
						counter.setValue( 0 );

						clearDebugOutStay();

						if( !indexCancelled )
						{
							try
							{
								startTime = System.currentTimeMillis();
								int i = 0;
								// Entries are written in the map's key order. firstLoop is
								// declared outside the field loop, so only the very first value
								// written to file in the whole pass gets true.
								for( vTOiter = mapValues.iterator(); vTOiter.hasNext(); )
								{
									vtoIndex = ( TrinityValueToIndex ) vTOiter.next();
									if( indexCancelled ) break;
									if ( doFileLoad )
									{
										writeValueToFile( uid, vtoIndex, field, counter, recordCount, pctBase, pctBytes, firstLoop );
										firstLoop = false;
									}
									else
									{
										writeValue( uid, vtoIndex, field, counter, recordCount, pctBase, pctBytes );
									}
									vtoIndex = null;
									i++;
								}

								elapsedTime = ( ( System.currentTimeMillis() - startTime ) / 1000 );

								debugOut( "" );
								debugOut( "Time spent writing values: " + formatTimeString( ( int ) elapsedTime ) );

								vtoIndex = null;
								mapValues = null;
								localMaps = null;
							}
							catch( Exception x )
							{
								exitError( "Exception while indexing values:\n" + InsightUtilities.getStackTrace( x ) );
							}
						}
						// update this field to processed so that if there are retries we won't index the same fields multiple times.
						if( field instanceof TrinityIndexerField )
						{
							field.setProcessed( true );
						}
						field = null;
					}
					else
					{
						// A field with no field group is only logged and is left unprocessed, so
						// every retry logs it again.
						debugOut( "Error: field " + field.sourceName + " has no field-group." );
					}// end of if field group != null
				}
			}
			clearDebugOutStay();
			if ( progressListener != null )
			{
				progressListener.setValuePb3Value( f + 1 );
			}
		}// end of looping over selected fields

		// Both streams are closed before the control files are generated and the user is asked to
		// upload, so the buffered data is on disk by then.
		try
		{
	    	if ( dos_VALUES != null )
	    	{
	    		dos_VALUES.close();
	    		dos_VALUES = null;
	    	} 
	    	if ( dos_VTO != null )
	    	{
	    		dos_VTO.close();
	    		dos_VTO = null;
	    	} 
		}
		catch( IOException e )
		{
			exitError( "Exception while indexing values:\n" + InsightUtilities.getStackTrace( e ) );

		}

		// finished all fields. flush all commands.
		sqlBatchController.executeRemainingCommands();

		// When a term pass follows, the SQL time shown is only a partial total.
		if( !doTermIndex )
		{
			debugOut( "" );
			debugOut( "SQL command execution time: " + formatTimeString( ( int ) ( sqlBatchController.getExecTime() / 1000 ) ) );
		}
		else
		{
			debugOut( "" );
			debugOut( "SQL command execution time so far: " + formatTimeString( ( int ) ( sqlBatchController.getExecTime() / 1000 ) ) );			
		}

		if ( doFileLoad )
		{
			elapsedTime = ( ( System.currentTimeMillis() - tStart ) / 1000 );
			debugOut( "Time spent in value indexing phase before file load: " + formatTimeString( ( int ) elapsedTime ) );			

			// Only value and value-to-object files come from this pass, so the term file names are
			// passed as null and those scripts are not produced.
			generateLoadControlFiles( uid, loadFilename_VALUES, loadFilename_VTO, null, null );

			// This blocks until the user answers, and any answer other than yes ends in exitError.
			if ( !loadedFiles( loadFilename_VALUES, loadFilename_VTO ) )
			{
				// user says files have not been successfully uploaded.
				 exitError( "Could not upload files.");
			}
		}

		if ( progressListener != null )
		{
			progressListener.setValueIndexingFieldText( "Completed" );
			progressListener.setValuePb1Value( 100 );
			progressListener.setValuePb2Value( 100 );
		}

		elapsedTime = ( ( System.currentTimeMillis() - tStart ) / 1000 );
		debugOut( "Time spent in value indexing phase including waits: " + formatTimeString( ( int ) elapsedTime ) );			
	}//end doValueIndexing

	/**
	 * For each non-null data file name, writes a command file that runs sqlldr and a control file
	 * describing that file's columns. Names are the prefix plus a table suffix, "_UID", the uid
	 * and the extension, so uid 42 gives Idx_VALUES_UID42.cmd and Idx_VALUES_UID42.ctl. Files that
	 * already exist are kept as they are.
	 */
	protected void generateLoadControlFiles( Integer uid, String filename_VALUES, String filename_VTO, String filename_TERMS, String filename_TOM ) {
		String loadFilePathnameInsert = "Idx";
		String loadFilePathnameTerms = "Idx";
		String loadFilePathname_Value = null;
		String loadFilePathname_ValueToObject = null;
		String loadFilePathname_Terms = null;
		String loadFilePathname_TermObjectMap = null;
		String database = null;
		String CRLF = "\r\n";
		// The control files tell SQL*Loader that each record ends with this string instead of a
		// newline, so the data files have to end each record with it.
		String recordTerm = "]|#"; // record terminator used in the load files
		String cmdTxt = null;
		String ctrlTxt = null;
		FileWriter fileWriter = null;
		File fileHandle;

		// command file extension
		String cmdExtension = ".cmd";
		String ctrlExtension = null; //control filename extension for Oracle

		// oracle specific
		String sqlUserName = "usrid";
		String sqlPassword = "pass";

		// Without a load path, the prefix stays "Idx" and the scripts are written relative to the
		// working directory.
		if ( loadFilePathname != null )
		{
			// Fully qualified path to load files
			loadFilePathnameInsert = InsightUtilities.concatFilepath( loadFilePathname, loadFilePathnameInsert );
			loadFilePathnameTerms = InsightUtilities.concatFilepath( loadFilePathname, loadFilePathnameTerms );
		}

		cmdExtension = ".cmd";
		ctrlExtension = ".ctl";

		debugOut( "" );
		try
		{
			// Create control file based upon Database Type
			if( database == null || database.equalsIgnoreCase( "Oracle" ) )
			{
				// Create the Batch command file for ITVALUES table first
				if ( filename_VALUES != null )
				{
					// The command names its control file by bare file name, so it has to be run
					// from the directory that holds the control file.
					fileHandle = new File( loadFilePathname_Value =
						( loadFilePathnameInsert + "_VALUES" + "_UID" + uid + cmdExtension ) );
					// An existing file is never overwritten, so template changes only reach
					// scripts for uids that have not been generated before.
					if( !fileHandle.exists() )
					{
						debugOut( "Generating Oracle command file: " + loadFilePathname_Value );
						fileHandle = null;
						fileWriter = new FileWriter( loadFilePathname_Value );

						cmdTxt =
							"echo Importing ITVALUES data using the Oracle SQL*Loader utility" + CRLF
							+ "sqlldr SILENT=HEADER,FEEDBACK CONTROL="
							+ "Idx" + "_VALUES" + "_UID" + uid + ctrlExtension
							+ " USERID=" + sqlUserName + "/" + sqlPassword
							+ CRLF;
						fileWriter.write( cmdTxt );

						fileWriter.close();
						fileWriter = null;
					}
					else
					{
						debugOut( "Oracle command file already exists: " + loadFilePathname_Value );
					}
					// Create the control file for ITVALUES table
					fileHandle = new File( loadFilePathname_Value =
						( loadFilePathnameInsert + "_VALUES" + "_UID" + uid + ctrlExtension ) );
					if( !fileHandle.exists() )
					{
						debugOut( "Generating Oracle control file: " + loadFilePathname_Value );
						fileHandle = null;
						fileWriter = new FileWriter( loadFilePathname_Value );
						// The control file skips the first record, splits fields on tab, allows
						// double quotes around ValueText, and appends rows to ITVALUES in the
						// column order listed.
						ctrlTxt =
							"-- Control file for Oracle SQL Loader" + CRLF
							+ "-- Generated by (c) Example Vendor" + CRLF
							+ CRLF
							+ "OPTIONS(direct=false,skip=1)" + CRLF
							+ "LOAD DATA" + CRLF
							+ "INFILE '" + new File(filename_VALUES).getName() + "'" + " \"str '" + recordTerm + "'\"" + CRLF
							+ "INTO TABLE " + "ITVALUES" + CRLF
							+ "APPEND" + CRLF
							+ "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + CRLF
							+ "(UniqueCollectionID integer external," + CRLF
							+ " ValueID integer external," + CRLF
							+ " FieldID integer external," + CRLF
							+ " Enabled integer external," + CRLF
							+ " ValueNumber float external," + CRLF
							+ " ValueText char(4000) OPTIONALLY ENCLOSED BY X'22')" + CRLF;
						fileWriter.write( ctrlTxt );
						fileWriter.close();
						fileWriter = null;
					}
					else
					{
						debugOut( "Oracle control file already exists: " + loadFilePathname_Value );
					}
				}
				if ( filename_VTO != null )
				{
					// Create the Batch Command file for ITVALUETOOBJECT table
					fileHandle = new File( loadFilePathname_ValueToObject =
						( loadFilePathnameInsert + "_VALUETOOBJECT" + "_UID" + uid + cmdExtension ) );
					if( !fileHandle.exists() )
					{
						debugOut( "Generating Oracle command file: " + loadFilePathname_ValueToObject );
						fileHandle = null;
						fileWriter = new FileWriter( loadFilePathname_ValueToObject );
						cmdTxt =
							"echo Importing ITVALUETOOBJECT data using the Oracle SQL*Loader utility" + CRLF
							+ "sqlldr SILENT=HEADER,FEEDBACK CONTROL="
							+ "Idx" + "_VALUETOOBJECT" + "_UID" + uid + ctrlExtension
							+ " USERID=" + sqlUserName + "/" + sqlPassword
							+ CRLF;
							fileWriter.write( cmdTxt );
							fileWriter.close();
						fileWriter = null;

					}
					else
					{
						debugOut( "Oracle command file already exists: " + loadFilePathname_ValueToObject );
					}

					// Create the control file for ITVALUETOOBJECT table
					fileHandle = new File( loadFilePathname_ValueToObject =
						( loadFilePathnameInsert + "_VALUETOOBJECT" + "_UID" + uid + ctrlExtension ) );
					if( !fileHandle.exists() )
					{
						debugOut( "Generating Oracle control file: " + loadFilePathname_ValueToObject );
						fileHandle = null;
						fileWriter = new FileWriter( loadFilePathname_ValueToObject );
						// The ITVALUETOOBJECT rows link a value id to an object and carry the
						// display order, grouping and preferred flag.
						ctrlTxt =
							"-- Control file for Oracle SQL Loader" + CRLF
							+ "-- Generated by (c) Example Vendor" + CRLF
							+ CRLF
							+ "OPTIONS(direct=false,skip=1)" + CRLF
							+ "LOAD DATA" + CRLF
							+ "INFILE '" + new File(filename_VTO).getName() + "'" + " \"str '" + recordTerm + "'\"" + CRLF
							+ "INTO TABLE " + "ITVALUETOOBJECT" + CRLF
							+ "APPEND" + CRLF
							+ "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + CRLF
							+ "(UniqueCollectionID integer external," + CRLF
							+ " ValueID integer external," + CRLF
							+ " ObjectID integer external," + CRLF
							+ " DisplayOrder integer external," + CRLF
							+ " Grouping integer external," + CRLF
							+ " Preferred integer external)" + CRLF;
						fileWriter.write( ctrlTxt );
						fileWriter.close();
						fileWriter = null;
					}
					else
					{
						debugOut( "Oracle control file already exists: " + loadFilePathname_ValueToObject );
					}
				}
				// Term scripts use their own prefix, which is built the same way as the value
				// prefix and so gives the same directory and "Idx" stem.
				if ( filename_TERMS != null )
				{
						// Create the Batch command file for ITTERMS table
					fileHandle = new File( loadFilePathname_Terms =
						( loadFilePathnameTerms + "_TERMS" + "_UID" + uid + cmdExtension ) );
					if( !fileHandle.exists() )
					{
						debugOut( "Generating Oracle command file: " + loadFilePathname_Terms );
						fileHandle = null;
						fileWriter = new FileWriter( loadFilePathname_Terms );

						cmdTxt =
							"echo Importing ITTERMS data using the Oracle SQL*Loader utility" + CRLF
							+ "sqlldr SILENT=HEADER,FEEDBACK CONTROL="
							+ "Idx" + "_TERMS" + "_UID" + uid + ctrlExtension
							+ " USERID=" + sqlUserName + "/" + sqlPassword
							+ CRLF;
						fileWriter.write( cmdTxt );

						fileWriter.close();
						fileWriter = null;
					}
					else
					{
						debugOut( "Oracle command file already exists: " + loadFilePathname_Terms );
					}
					// Create the Control file for ITTERMS table
					fileHandle = new File( loadFilePathname_Terms =
					 ( loadFilePathnameTerms + "_TERMS" + "_UID" + uid + ctrlExtension ) );
					if( !fileHandle.exists() )
					{
						debugOut( "Generating Oracle control file: " + loadFilePathname_Terms );
						fileHandle = null;
						fileWriter = new FileWriter( loadFilePathname_Terms );
						// ITTERMS rows hold only a term id and a keyword of up to 255 characters,
						// with no collection id.
						ctrlTxt =
							"-- Control file for Oracle SQL Loader" + CRLF
							+ "-- Generated by (c) Example Vendor" + CRLF
							+ CRLF
							+ "OPTIONS(direct=false,skip=1)" + CRLF
							+ "LOAD DATA" + CRLF
							+ "INFILE '" + new File(filename_TERMS).getName() + "'" + " \"str '" + recordTerm + "'\"" + CRLF
							+ "INTO TABLE " + "ITTERMS" + CRLF
							+ "APPEND" + CRLF
							+ "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + CRLF
							+ "(TermID integer external," + CRLF
							+ " Keyword char(255) OPTIONALLY ENCLOSED BY X'22')" + CRLF;
						fileWriter.write( ctrlTxt );
						fileWriter.close();
						fileWriter = null;
					}
					else
					{
						debugOut( "Oracle control file already exists: " + loadFilePathname_Terms );
					}
				}
				if ( filename_TOM != null )
				{
					// Create the Batch Command file for ITTERMOBJECTMAP table
					fileHandle = new File( loadFilePathname_TermObjectMap =
						( loadFilePathnameTerms + "_TERMOBJECTMAP" + "_UID" + uid + cmdExtension ) );
					if( !fileHandle.exists() )
					{
						debugOut( "Generating Oracle command file: " + loadFilePathname_TermObjectMap );
						fileHandle = null;
						fileWriter = new FileWriter( loadFilePathname_TermObjectMap );
						cmdTxt =
							"echo Importing ITTERMOBJECTMAP data using the Oracle SQL*Loader utility" + CRLF
							+ "sqlldr SILENT=HEADER,FEEDBACK CONTROL="
							+ "Idx" + "_TERMOBJECTMAP" + "_UID" + uid + ctrlExtension
							+ " USERID=" + sqlUserName + "/" + sqlPassword
							+ CRLF;
							fileWriter.write( cmdTxt );
							fileWriter.close();
						fileWriter = null;

					}
					else
					{
						debugOut( "Oracle command file already exists: " + loadFilePathname_TermObjectMap );
					}
					// Create the Control file for ITTERMOBJECTMAP table
					fileHandle = new File( loadFilePathname_TermObjectMap =
							( loadFilePathnameTerms + "_TERMOBJECTMAP" + "_UID" + uid + ctrlExtension ) );
					if( !fileHandle.exists() )
					{
						debugOut( "Generating Oracle control file: " + loadFilePathname_TermObjectMap );
						fileHandle = null;
						fileWriter = new FileWriter( loadFilePathname_TermObjectMap );
						// ITTERMOBJECTMAP rows tie a term to an object, a field and a grouping
						// within the collection.
						ctrlTxt =
							"-- Control file for Oracle SQL Loader" + CRLF
							+ "-- Generated by (c) Example Vendor" + CRLF
							+ CRLF
							+ "OPTIONS(direct=false,skip=1)" + CRLF
							+ "LOAD DATA" + CRLF
							+ "INFILE '" + new File(filename_TOM).getName() + "'" + " \"str '" + recordTerm + "'\"" + CRLF
							+ "INTO TABLE " + "ITTERMOBJECTMAP" + CRLF
							+ "APPEND" + CRLF
							+ "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + CRLF
							+ "(UniqueCollectionID integer external," + CRLF
							+ " TermID integer external," + CRLF
							+ " ObjectID integer external," + CRLF
							+ " FieldID integer external," + CRLF
							+ " Grouping integer external)" + CRLF;
						fileWriter.write( ctrlTxt );
						fileWriter.close();
						fileWriter = null;
					}
					else
					{
						debugOut( "Oracle control file already exists: " + loadFilePathname_TermObjectMap );
					}
				}
			}
		}
		catch(IOException ioE)
		{
			debugOut( "Got exception creating bulk load scripts" );
		}
		return;
	}

	/**
	 * Returns true only when the user confirms the upload: y or Y on the console when there is no
	 * progress listener, or option 0 from the listener's confirm dialog. If indexing was
	 * cancelled, it returns false without asking.
	 */
	protected boolean loadedFiles( String filename_VALUES, String filename_VTO ) {
		char c = 'n';
		int option = -1;

		if ( !indexCancelled )
		{
			debugOut( "" );
			debugOut ( "Files ready for bulk load.\n     Files   " + filename_VALUES + "\n     and     " 
					+ filename_VTO + "\n     are ready for bulk upload."
					+ "\n     Please upload the files to the database and check whether"
					+ "\n     the data have been successfully uploaded."
					+ "\n\n     Have the files been successfully uploaded? (y/n)", 1 );
			c = 'n';
			try
			{
				if( progressListener == null )
				{
					// running from command-line server so get answer from user through System.in
					BufferedReader stdin = new BufferedReader( new InputStreamReader( System.in ) );
					while( true )
					{
						// Input is read until a line starts with y or n in either case. An empty
						// line or the end of input throws, the exception is caught, c stays 'n',
						// and the result is false.
						c = stdin.readLine().charAt( 0 );
						if ( c == 'y' || c == 'Y' || c == 'n' || c == 'N' )
						{
							break;
						}
						debugOut( "Please enter y for Yes or n for No", 1 );
					}
				}
				else
				{
					// running from GUI so get answer using a confirm dialog.
					debugOut( "Get answer through progressListener." );
					// The elapsed and remaining-time timers are paused while the dialog waits, and
					// they are restarted only when the answer is yes.
					progressListener.pauseTimer();
					progressListener.pauseRemainingTimeTimer();
					option = progressListener.showJOptionPaneConfirmDialog( "Files   " + filename_VALUES
							+ "\nand     " + filename_VTO
							+ "\nare ready for bulk upload.\n\nHave the files been successfully uploaded?",
							"upload files" );
					// 0 is the dialog's "yes" answer
					if ( option == 0 )
					{
						progressListener.restartTimer();
						progressListener.restartRemainingTimeTimer();
					}
				}
			}
			catch( Exception e )
			{
				debugOut( "Got exception reading answer" );
			}
		}

		// In GUI mode c is never changed, so only the dialog option decides; in console mode
		// option stays -1, so only c decides.
		return c == 'y' || c == 'Y' || option == 0;
	}

}
