package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Indexes the data of Insight collections.
 */
public class TrinityIndexer implements InsightTableNames
{
	/**
	 * These settings are static and shared by every indexer instance.
	 */
	protected static String globalEscapeDelimiter = null;
	protected static String unicodeFieldPrefix = null;
	protected static int queryMode = DEFAULT_QUERY_MODE;
	/**
	 * Built once when the class is initialised, from the static settings as they are at that
	 * moment, so later changes to queryMode, globalEscapeDelimiter or unicodeFieldPrefix do not
	 * reach it; getQueryGenerator() builds a fresh generator that does follow them.
	 */
	protected static SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

	protected long startTime;
	/**
	 * -1 marks that the indexing time has not been measured yet; see exitError().
	 */
	protected long timeSpent = -1;
	protected long lastTime;
	protected String connectString;
	
	protected TrinityIndexerField [] fields;
	protected String elapsedTime;
	protected String remainingTime;
	
	protected DatabaseConnectorGenerator dbConnectorGenerator;
	protected SqlBatchController sqlBatchController = null;
	
	protected TrinityIndexerProgressListener progressListener = null;
	
	/** Used to determine if an indexing op should be cancelled. */
	protected boolean indexCancelled = false;
	
	//Data output streams that exitError() closes if they are still open.
	//Remember to set these to null once you have closed them.
	protected DataOutputStream dos_VALUES = null;
	protected DataOutputStream dos_VTO = null;
	protected DataOutputStream dos_TERMS = null;
	protected DataOutputStream dos_TOM = null;
	
	/**
	 * Populates DTFLATOBJECTDATA with the browser thumbnail and sort fields of the passed collection.
	 * @param uniqueCollectionID The UniqueCollectionID to process 
	 * @param maxChars The maximum character length to put in the DATATHUMBNAIL/SORT fields.
	 */
	protected void doBrowserFlatObjectDataPopulation(Integer uniqueCollectionID, int maxChars)
	{
		if(!indexCancelled)
		{
			clearDebugOutStay();
			debugOut("Populating DTFLATOBJECTDATA with browser thumb and sort fields." );
			debugOut("" );
	
			// Values above 100 are capped to 100; zero or negative values pass through and are
			// shown as unlimited.
			if(maxChars > 100) maxChars = 100;
	
			if(progressListener != null)
			{
				progressListener.setBorderTitle("Browser Indexing (max chars: " +
												(maxChars > 0 ? maxChars + "" : "unlimited") + ")");
				progressListener.setBrowserStatusText("Started");
			}
				
			try
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
				query.appendToWhere("VCID = " + prepStringForQuery("NA"));
	
				DatabaseConnector connector = getDatabaseConnector();
				// A second connector is used for the field profile lookups so they do not disturb
				// the result set still open on connector.
				DatabaseConnector fieldsConnector = getDatabaseConnector();
	
				List thumbFields = new Vector(4);
				List sortFields = new Vector(4);
	
				connector.setQuery(query.getQuery());
				debugOut("Get browser thumb and sort fields query:\n" + connector.getQuery());
				debugOut("" );
				connector.runQuery();
				// Only the first configuration row is used. If there is none, both lists stay
				// empty and population still runs with them.
				if(connector.more() && !indexCancelled)
				{
					//get the fields from the query
					thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField1"),
													fieldsConnector));
					thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField2"),
													fieldsConnector));
					thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField3"),
													fieldsConnector));
					thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField4"),
													fieldsConnector));
	
					sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField1"),
													fieldsConnector));
					sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField2"),
													fieldsConnector));
					sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField3"),
													fieldsConnector));
					sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField4"),
													fieldsConnector));
				}
				connector.close();
				fieldsConnector.close();
				
				doFlatObjectDataPopulation(uniqueCollectionID, thumbFields, sortFields, maxChars);
			}
			catch(Exception exc)
			{
				debugOut("Exception in doBrowserFlatObjectDataPopulation():\n" +
						 InsightUtilities.getStackTrace(exc));
			}

			// Completed is set only if the run was not cancelled; any other status left at this
			// point is then replaced with Cancelled.
			if(progressListener != null && !indexCancelled)
				progressListener.setBrowserStatusText("Completed");
			if(progressListener != null)
			{
				//If the current status text does not equal "Completed", the process was stopped
				//before it normally would have finished, so we set the status text to "Cancelled"
				String browserStatusText = progressListener.getBrowserStatusText();
				if(!browserStatusText.equals("Completed"))
					progressListener.setBrowserStatusText("Cancelled");
			}
		}
	}
		
	/**
	 * Populates DTFLATOBJECTDATA with the thumbnail and sort content for the passed collection ID.
	 * @param uniqueCollectionID The UniqueCollectionID to process 
	 * @param thumbFields The list of fields to use for thumbnail content.
	 * @param sortFields The list of fields to use for sort content.
	 * @param maxChars The maximum character length to put in the DATATHUMBNAIL/SORT fields.
	 */
	protected void doFlatObjectDataPopulation(Integer uniqueCollectionID, List thumbFields,
											  List sortFields, int maxChars)		
	{
		if(!indexCancelled)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				// read the objectIDs of the collection
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("DTVALUETOOBJECT", null, "ObjectID");
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
				query.setDistinctKeyword("DISTINCT");
	
				String objectsQuery = query.getQuery();
				debugOut("Objects query:\n" + objectsQuery);

				connector.setQuery(objectsQuery);
				connector.runQuery();

				// A TreeMap keeps the records in key order, so the inserts below are posted in
				// that order.
				Map objRecords = new TreeMap();
				
				//fill map with flat object records
				while (connector.more() && !indexCancelled)
				{
					// The return value is ignored here; the call is made for its effect on
					// objRecords before any values are read.
					getFlatObjectRecord(objRecords, connector.getLongField("ObjectID"),
						thumbFields, sortFields);
					connector.next();
				}
				connector.close();
				
				//fill out each object with values; the values query is run only once for all
				//objects
				query = getQueryGenerator();
				query.addTable("DTVALUETOOBJECT", null, "ObjectID");
				query.addTable("DTVALUES", null, new String [] {"FieldID", "ValueText", "ValueNumber"});
				query.addTable("IRTYPES", null, "TypeCode");
				query.addJoin("DTVALUETOOBJECT", "DTVALUES", "ValueID", 0);
				query.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
				query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);
				// The casts require both lists to be Vectors; doBrowserFlatObjectDataPopulation
				// creates them that way, and any other caller passing a different List type gets a
				// ClassCastException.
				query.appendToWhere("(" +
					TrinityConnector.createFieldIDClause((Vector)thumbFields, (Vector)sortFields, "DTVALUES")
					+ " AND (" + "DTVALUES" + ".UniqueCollectionID = " + uniqueCollectionID + ")" +
					" AND (" + "DTVALUETOOBJECT" + ".Preferred = 1" + ")" +
					" AND (" + "DTVALUES" + ".Enabled = 1" + "))");
	
				String valuesQuery = query.getQuery();
				connector = getDatabaseConnector();
				clearDebugOutStay();
				debugOut("Reading the object values.");
				debugOut("");
				debugOut("Sort field character limit: " + (maxChars > 0 ? maxChars + "" : "unlimited") );
				debugOut("" );
								
				debugOut("Counting records.");
				debugOut("" );
				MutableLong recordNumber = new MutableLong();
				long totalRecords = 0;
				// When cancelled, counting is skipped and totalRecords stays 0.
				if(!indexCancelled)
					totalRecords = getRecordCount(connector, valuesQuery);
				int recordsProcessed = 0;
			  if(progressListener != null) {
				int totalRecordsInt = (int)totalRecords;
			    progressListener.setBrowserPb1Maximum(totalRecordsInt);
				progressListener.setBrowserPb1Value(0);
			  }
				if(!indexCancelled)
				{
					connector.setQuery(valuesQuery);
					debugOut("Values query:\n" + valuesQuery);
					debugOut("" );
					connector.runQuery();
				}
			  
				while(!indexCancelled && connector.more()) {
					// Every value row of the same ObjectID is added to the same record, so one
					// record collects all its thumbnail and sort values.
					TrinityFlatObjectRecord objRec = getFlatObjectRecord(objRecords,
						connector.getLongField("ObjectID"), thumbFields, sortFields);
					objRec.addFieldValue(connector.getIntegerField("FieldID"),
 						InsightDataAnchor.getPlainText(TrinityConnector.getFieldValue(connector)),
						maxChars);
					updateFlatObjectReadProgress(recordNumber.addToValue(1), totalRecords);
					connector.next();
					// The maximum is set again on every row along with the value; recordsProcessed
					// counts the same rows as recordNumber.
					if(progressListener != null) {
						int totalRecordsInt = (int)totalRecords;
						progressListener.setBrowserPb1Maximum(totalRecordsInt);
						progressListener.setBrowserPb1Value(++recordsProcessed);
					}
				}

				connector.close();

				debugOut("");
				
				// Existing rows for this collection are removed only after all values have been
				// read, just before the new records are written.
				clearTable(uniqueCollectionID, "DTFLATOBJECTDATA");
				
				debugOut("");
				clearDebugOutStay();
				debugOut("Writing the flat object records.");
				debugOut("" );

				recordNumber.setValue(0);
				// The write phase counts objects, not value rows.
				totalRecords = objRecords.size();
				recordsProcessed = 0;
				if(progressListener != null) {
					progressListener.setBrowserPb3Maximum((int)totalRecords);
					progressListener.setBrowserPb3Value(0);
				}
				
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				for(Iterator itr = objRecords.values().iterator(); itr.hasNext() && !indexCancelled; ) {
					sqlBatchController.postSqlCommand(
						((TrinityFlatObjectRecord)itr.next()).getInsertStatement(
							uniqueCollectionID, "DTFLATOBJECTDATA", sqlGenUtil));
					updateFlatObjectWriteProgress(recordNumber.addToValue(1), totalRecords);
					if(progressListener != null)
						progressListener.setBrowserPb3Value(++recordsProcessed);
				}
				
				// When cancelled, commands still held by the batch controller are not executed.
				if(!indexCancelled)
					sqlBatchController.executeRemainingCommands(); // Make sure to exec the remainder!
				clearDebugOutStay();
			}
			catch(Exception exc)
			{
				debugOut("Exception in doFlatObjectDataPopulation():\n" +
						 InsightUtilities.getStackTrace(exc));
			}

			// Closes whichever connector is current if an exception skipped the close inside the
			// try; on the normal path that connector is closed a second time.
			connector.close();
		}
	}

	/**
	 * Updates the progress for a create flat object operation.
	 * @param recordNumber The record number currently being processed.
	 * @param totalRecords The total number of records which will be processed.
	 */
	protected void updateFlatObjectReadProgress(long recordNumber, long totalRecords)
	{
		if(recordNumber % 20 == 0)
		{
			long timeSpent = System.currentTimeMillis() - this.startTime;
			int seconds = (int)(timeSpent / 1000);
			// For example, record 40 of 200 gives 20%; a total of 0 is treated as 1.
			int percent = (int)((recordNumber * 100) / (totalRecords > 0 ? totalRecords : 1)); // guard zero divide
			double totalSeconds = 0;
			int remainingSeconds = 0;

			// lastTime holds elapsed milliseconds here, so the time strings refresh at most every
			// 2 seconds; between refreshes the previous strings are printed again.
			if((timeSpent > (lastTime + 2000)))
			{
				// No estimate is made in the first 5 seconds; remainingSeconds stays 0.
				if(seconds > 5)
				{
					// For example, 30 seconds at 25% projects 120 seconds in total, leaving 90.
					totalSeconds = (double) seconds / percent * 100.0;
					remainingSeconds = ((int) (totalSeconds)) - seconds;
				}

				elapsedTime = elapsedTime(timeSpent);
				remainingTime = formatTimeString(remainingSeconds);
				lastTime = timeSpent;
			}

			// The trailing carriage return makes each update overwrite the same console line.
			Debug.debugOutStay("  Reading object values " + recordNumber + "val (" + percent +
				"%)" + '/' + elapsedTime + "e" + '/' + remainingTime + "r\r", 3);
		}
	}

	/**
	 * Updates the progress for a create flat object operation.
	 * @param recordNumber The record number currently being processed.
	 * @param totalRecords The total number of records which will be processed.
	 */
	protected void updateFlatObjectWriteProgress(long recordNumber, long totalRecords)
	{
		// Only every 20th record updates the display.
		if(recordNumber % 20 == 0)
		{
			long timeSpent = System.currentTimeMillis() - this.startTime;
			int seconds = (int)(timeSpent / 1000);
			int percent = (int)((recordNumber * 100) / (totalRecords > 0 ? totalRecords : 1)); // guard zero divide
			double totalSeconds = 0;
			int remainingSeconds = 0;

			if((timeSpent > (lastTime + 2000)))
			{
				if(seconds > 5)
				{
					// For example, 60 seconds at 50% projects 120 seconds in total, leaving 60.
					totalSeconds = (double) seconds / percent * 100.0;
					remainingSeconds = ((int) (totalSeconds)) - seconds;
				}

				elapsedTime = elapsedTime(timeSpent);
				remainingTime = formatTimeString(remainingSeconds);
				lastTime = timeSpent;
			}

			Debug.debugOutStay("  Writing object records " + recordNumber + "rec (" + percent +
				"%)" + '/' + elapsedTime + "e" + '/' + remainingTime + "r\r", 3);
		}
	}
	
	/**
	 * Creates and returns a DatabaseConnector object.
	 * @return The DatabaseConnector object that was created.
	 */
	protected DatabaseConnector getDatabaseConnector() 
	{
		// Each call returns a new connector, which the caller must close.
		return dbConnectorGenerator.getConnector(connectString);
	}
	/**
	 * Creates and returns a SqlQueryGenerator object based on the current query generator mode.
	 * @return A SqlQueryGenerator which is ready to use.
	 */
	protected static SqlQueryGenerator getQueryGenerator() 
	{
		// A new generator is built on every call, so each query starts empty and uses the current
		// static settings.
		SqlQueryGenerator toReturn = new SqlQueryGenerator(queryMode, 
			globalEscapeDelimiter, unicodeFieldPrefix);
		return toReturn;
	}
	
	protected static SqlQueryGenerator getQueryGeneratorUtil() 
	{
		return sqlQueryGeneratorUtil;
	}
	
	protected String getStringField(DatabaseConnector db, String fieldName) 
	{
		String toReturn = null;
		try {
			toReturn = db.getFieldByName(fieldName);
		} catch(Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
				"Exception:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return toReturn;
	}
	
	protected int getIntegerField(DatabaseConnector db, String fieldName) 
	{
		int toReturn = 0;
		try {
			toReturn = db.getIntegerFieldByName(fieldName);
		} catch(Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
				"Exception:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return toReturn;
	}
	
	protected long getLongField(DatabaseConnector db, String fieldName) 
	{
		long toReturn = 0;
		try {
			toReturn = db.getLongField(fieldName);
		} catch(Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
				"\nException:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return toReturn;
	}

	protected java.sql.Date getDateField(DatabaseConnector db, String fieldName) 
	{
		java.sql.Date toReturn = null;
		try {
			toReturn = db.getDateFieldByName(fieldName);
			
		} catch(Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
				"Exception:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return toReturn;
	}
	
	/**
	 * Removes all records from the temporary tables.
	 */
	protected void clearTemporaryTables(Integer uniqueCollectionID)
	{
		if(progressListener != null)
			progressListener.setBorderTitle("Clearing Temporary Tables");
		clearTable(null, "ITTERMOBJECTMAP" );
		clearTable(null, "ITTERMS" );
		clearTable(null, "ITVALUES" );
		clearTable(null, "ITVALUETOOBJECT" );
		clearTable(null, "ITHIERARCHYNODES" );
		clearTable(null, "ITHIERARCHYNODERELATIONS" );
		clearTable(null, "ITHIERARCHYTOOBJECT" );
		clearTable(null, "IDTEMPOLD" );
		clearTable(null, "IDTEMPNEW" );
	}

	/**
	 * Displays an error message, closes any open data output streams and then either reports the
	 * failure to the progress listener or exits.
	 * @param error The error message to display.
	 */
	protected void exitError(String error)
	{
		debugOut("");
		debugOut("");
		debugOut(error);
		debugOut("");

		// The -1 sentinel means the time is measured only on the first call; later calls report
		// that same value.
		if(timeSpent == -1)
			timeSpent = System.currentTimeMillis() - startTime;

		debugOut("Time spent indexing: " + formatTimeString((int)(timeSpent/1000)));

		try
		{
			// Each stream is set to null once closed so a later call does not close it again.
			if(dos_VALUES != null) { dos_VALUES.close(); dos_VALUES = null; }
			if(dos_VTO != null) { dos_VTO.close(); dos_VTO = null; }
			if(dos_TERMS != null) { dos_TERMS.close(); dos_TERMS = null; }
			if(dos_TOM != null) { dos_TOM.close(); dos_TOM = null; }
		}
		catch(IOException exc) { }

		// With a listener this returns to the caller after raising the cancel flag, so the
		// get*Field helpers go on and return their defaults (null or 0); without one the process
		// exits with -1.
		if(progressListener != null)
		{
			setIndexCancelled(true);
			progressListener.indexerFailure(error);
		}
		else
		{
			System.exit(-1);
		}
	}
	
	protected Properties loadProperties( File configFile )
	{
		Properties toReturn = new Properties();

	  	try
		{
			debugOut("Configuration file is " + configFile + ".");
		  	FileInputStream fis = new FileInputStream( configFile );

		  	toReturn.load( fis );
		  	fis.close();
		}
	  	catch( Exception exc )
		{
		  	System.out.println( "IDX: Cannot read configuration file: " + configFile );
			System.out.println( "IDX: Server terminating due to configuration file problems." );
			System.out.println("IDX: Exception in loadProperties():\n" +
				InsightUtilities.convertStackTraceToString(exc));

		  	// Okay, something happened. We couldn't read in the configuration file.
			System.exit(0);
		}

	  	return toReturn;
	}

	protected Properties loadProperties()
	{
		Properties toReturn = new Properties();

	  	try
		{
			debugOut("Configuration file is InsightTrinityIndexer.dat.");
		  	// The file name is relative, so it is looked up in the working directory.
		  	FileInputStream fis = new FileInputStream( "InsightTrinityIndexer.dat" );

		  	toReturn.load( fis );
		  	fis.close();
		}
	  	catch( Exception exc )
		{
		  	System.out.println( "IDX: Cannot read configuration file: InsightTrinityIndexer.dat" );
			System.out.println( "IDX: Server terminating due to configuration file problems." );
			System.out.println("IDX: Exception in loadProperties():\n" +
				InsightUtilities.convertStackTraceToString(exc));

		  	// Okay, something happened. We couldn't read in the InsightTrinityIndexer.dat file.
			System.exit(0);
		}

	  	return toReturn;
	}

	/**
	 * Gets the maximum ValueID currently in the database.
	 * @return The maximum ValueID currently in the database.
	 */
	protected long getMaxValueID()
	{
		return getMaxValueID(false);
	}

	/**
	 * Gets the maximum ValueID currently in the database.
	 * @param incSelectedFieldIDs Not used.
	 * @return The maximum ID currently in the database.
	 */
	protected long getMaxValueID(boolean incSelectedFieldIDs)
	{
		long maxID = 0;
		StringBuffer maxIDQuery = new StringBuffer("SELECT MAX(ValueID) AS MaxID FROM DTVALUES");
			
		DatabaseConnector connector = getDatabaseConnector();
		connector.setQuery(maxIDQuery.toString());
		// If no row comes back or the field cannot be read, 0 is returned.
		connector.runQuerySafe();
		
		if(connector.more())
		{
			try
			{
				maxID  = connector.getLongField("MaxID");
			}
			catch(Exception exc)
			{
				debugOut("Exception in getMaxValueID():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
		
		connector.close();
		
		return maxID;
	}

	/**
	 * Gets the maximum TermID currently in the database.
	 * @return The maximum TermID currently in the database.
	 */
	protected long getMaxTermID()
	{
		return getMaxTermID(false);
	}

	/**
	 * Gets the maximum TermID currently in the database.
	 * @param incSelectedFieldIDs Not used.
	 * @return The maximum TermID currently in the database.
	 */
	protected long getMaxTermID(boolean incSelectedFieldIDs)
	{
		long maxID = 0;
		StringBuffer maxIDQuery = new StringBuffer("SELECT MAX(DTTERMS.TermID) AS MaxID FROM " +
			"DTTERMS");

		DatabaseConnector connector = getDatabaseConnector();
		connector.setQuery(maxIDQuery.toString());
		// If no row comes back or the field cannot be read, 0 is returned.
		connector.runQuerySafe();

		if(connector.more())
		{
			try
			{
				maxID = connector.getLongField("MaxID");
			}
			catch(Exception exc)
			{
				debugOut("Exception in getMaxTermID():\n" + InsightUtilities.getStackTrace(exc));
			}

		}

		connector.close();
		return maxID;
	}

	/**
	 * Updates the progress display for an operation.
	 * @param msTimeSpent The miliseconds spent on the operation done thus far.
	 * @param progress The current progress (should be <= progressEnd).
	 * @param progressEnd The maximum progress that can be reported (used to make %).
	 * @param progressPrefix The label used to describe how much progress has been made (ie. 
	 *		 "Hierarchy", "Term", "Field").
	 * @param progressSuffix The unit which the progress is measured in (ie. "obj", "val").
	 */
	protected void updateProgress(long msTimeSpent, long progress, long progressEnd,
			String progressPrefix, String progressSuffix)
	{
		// Only every 20th progress value is printed.
		if(progress % 20 == 0)
		{
			String progressString =
				getProgressString(msTimeSpent, progress, progressEnd);
		    Debug.debugOutStay("  " + progressPrefix + " " + progressString + " " + progressSuffix +
				 "\r", 3);

			lastTime = System.currentTimeMillis();
		}
	}// updateProgress()

	/**
	 * Returns a formatted string indicating the completion of an operation based upon the progress
	 * currently reported and the running time of the op.
	 * @param msTimeSpent The actual time this operation has been running.
	 * @param progress The amount of the operation that is completed.
	 * @param progressEnd The total possible number of progress elements.
	 * @return The progress string.
	 */
	protected String getProgressString(long msTimeSpent, long progress, long progressEnd)
	{
		long timeSpent = msTimeSpent/1000;
		// For example, 100 of 400 after 50 seconds gives 25%, a projected 200 seconds and 150
		// remaining.
		long percent = (progress * 100)/(progressEnd > 0 ? progressEnd : 1);
		double totalSeconds = (timeSpent * 100.0/percent);
		long remainingSeconds = ((long)totalSeconds) - timeSpent;
		String elapsedTime = formatTimeString((int)timeSpent);
		String remainingTime = formatTimeString((int)remainingSeconds);

		return "(" + percent + "%" + ", " + elapsedTime + "e" + '/' + remainingTime + "r)";
	}// getProgressString()

	/**
	 * Updates the progress display for the indexing of a field group.
	 * @param recordNumber The record number currently being processed for this field type.
	 * @param records The number of records to be processed for this field type.
	 * @param fieldPercent The percentage complete for all previous field types.
	 * @param fieldImpact The impact approximation for this field type.
	 * @param fieldsInGroup The number ofSubfields in this field type.
	 * @param maxValueID The maximum ValueID used so far.
	 * @param maxTermID The maximum TermID used so far.
	 */
	protected void updateProgress(long recordNumber, long records, int fieldPercent, int fieldImpact,
			int fieldsInGroup, long maxValueID, long maxTermID)
	{
		long timeSpent = System.currentTimeMillis() - this.startTime;
		int seconds = (int)(timeSpent / 1000);
		int percent = (int)((recordNumber * 100) / (records > 0 ? records : 1)); // guard zero divide
		// For example, fieldPercent 40, fieldImpact 10, 3 fields and 50% of this group give 40 +
		// 15 = 55%.
		int totalPercent = fieldPercent + (fieldImpact * fieldsInGroup * percent) / 100;
		double totalSeconds = 0;
		int remainingSeconds = 0;

		if((timeSpent > (lastTime + 2000)))
		{
			if(seconds > 5)
			{
				// Floating point division avoids truncating the combined percentage; with 30
				// seconds at 55% the total is about 54.5 seconds, leaving 24.
				totalSeconds = seconds * 100.0 / (fieldPercent +
					(fieldImpact * fieldsInGroup * percent) / 100.0);

				remainingSeconds = ((int) (totalSeconds)) - seconds;
			}

			elapsedTime = elapsedTime(timeSpent);
			remainingTime = formatTimeString(remainingSeconds);
			lastTime = timeSpent;
		}

		Debug.debugOutStay("  " + recordNumber + "obj" + " (" + percent + "%, " + totalPercent +
			"%)" + '/' + maxValueID + "fv" + '/' + maxTermID + "t" + '/' + elapsedTime + "e" + '/' +
			remainingTime + "r\r", 3);

	}// updateProgress()

	/**
	 * Gets the string representation of a number of milliseconds which have elapsed.
	 * @param millis The number of milliseconds that have elapsed.
	 * @return A string representing the time that has passed.
	 */
	protected String elapsedTime(long millis)
	{
		// Truncates to whole seconds, so 1999 ms shows as 1 second.
		int seconds = (int)(millis / 1000);
		return formatTimeString(seconds);
	}// elapsedTime()

	/**
	 * Groups all passed fields by their join path.
	 */
	protected Vector groupFieldsByJoinPath(TrinityIndexerField [] fields)
	{
		Vector groupings = new Vector();
		Vector aGrouping = null;
		boolean found = false;

		// A null array yields an empty Vector.
		for(int i=0; fields != null && i < fields.length; i++)
		{
			found = false;
			// Groups keep the order in which each joinID is first seen, and fields keep their
			// order within a group; joinIDs 2, 5, 2 give [[f0, f2], [f1]].
			for(int j=0; j < groupings.size(); j++)
			{
				aGrouping = (Vector)groupings.elementAt(j);
				if(aGrouping.size() > 0 &&
						((TrinityIndexerField)aGrouping.firstElement()).joinID == fields[i].joinID)
				{
					found = true;
					break;
				}
			}

			if(!found || aGrouping == null)
			{
				aGrouping = new Vector(1);
				groupings.addElement(aGrouping);
			}

			aGrouping.addElement(fields[i]);
			// Cleared so the next field starts without a grouping selected.
			aGrouping = null;
		}

		return groupings;
	}

	/**
	 * Constructs an SQL query for retrieving all the DTVALUES records for the provided field,
	 * without hierarchy mode.
	 * @param field The field for whom the query is to be constructed.
	 * @return The built query as a string.
	 */
	protected String constructFieldQuery(TrinityField field)
	{
		// Builds the query with hierarchy mode turned off.
		return constructFieldQuery(field, false);
	}
}
