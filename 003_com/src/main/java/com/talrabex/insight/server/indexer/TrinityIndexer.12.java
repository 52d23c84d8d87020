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
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class TrinityIndexer implements InsightTableNames {

	// Queries will be run using this mode setting.
	// See SqlQueryGenerator for valid settings.
	protected static int queryMode = TrinityIndexer.DEFAULT_QUERY_MODE;

	// The global escape delimiter.
	protected static String globalEscapeDelimiter = null;

	// The prefix string for unicode strings in queries.
	protected static String unicodeFieldPrefix = null;

	// Shared query generator used to build insert statements.
	protected static SqlQueryGenerator sqlQueryGeneratorUtil =
		getQueryGenerator();

	/** The time when we started */
	protected long startTime;

	/** The amount of time spent indexing. */
	protected long timeSpent = -1;

	/** The elapsed time at the last progress time update. */
	protected long lastTime;

	/** The database connect string used for new connections. */
	protected String connectString;

	/** The formatted time elapsed since the start. */
	protected String elapsedTime;

	/** The amount of time remaining before the indexer thinks it will finish. */
	protected String remainingTime;

	/** The database connector generator used to get connection wrappers. */
	protected DatabaseConnectorGenerator dbConnectorGenerator;

	/** The SQL batch controller used to execute and commit commands in batch. */
	protected SqlBatchController sqlBatchController = null;

	/** The progress listener gets progress information during the index */
	protected TrinityIndexerProgressListener progressListener = null;

	protected boolean indexCancelled = false;

	/** Set when the flat object data population fails with an exception. */
	private boolean flatObjectDataFailed = false;

	/** Used for writing to the temp files */
	protected DataOutputStream dos_VALUES = null;

	/** Used for writing to the temp files */
	protected DataOutputStream dos_VTO = null;

	/** Used for writing to the temp files */
	protected DataOutputStream dos_TERMS = null;

	/** Used for writing to the temp files */
	protected DataOutputStream dos_TOM = null;


	protected void mapMpdToTargetGroup(MultipageDocumentSeries mpdSeries) {
		mapMpdToTargetGroup(mpdSeries, null);
	}


	protected void mapMpdToTargetGroup(MultipageDocumentSeries mpdSeries, DatabaseConnector inputConnector) {

		DatabaseConnector cnct = inputConnector;
		try {
			// Mapping needs a positive target group and at least one page, because the first
			// page's image stands for the whole document; otherwise nothing is touched and no
			// connector is opened.
			if(mpdSeries.getTargetGroupID() > 0 && mpdSeries.getPages().size() > 0) {
				if(cnct == null) {
					cnct = getDatabaseConnector();
				}

				//this is the image id associated with the first page in the mpd series.
				long targetImgID = (((MultipageDocumentPage)mpdSeries.getPages().firstElement()).getImageID());

				debugOut("Mapping DocumentID [" + mpdSeries.getDocumentID() +
								   "] to GroupID [" + mpdSeries.getTargetGroupID() +
								   "] using ImageID [" + targetImgID + "]");

				//first delete all of the existing group -> image maps for this document
				//that contains any image besides the first image (namely images 2 - n).
				cnct.setQuery("SELECT ImageID FROM IRIMAGETODOCUMENTMAP WHERE DocumentID = " + mpdSeries.getDocumentID());
				cnct.runQuery();
				Vector imgIDsToDelete = new Vector();
				Long tmpLong = null;
				while(cnct.more() && !indexCancelled) {
					tmpLong = new Long(cnct.getLongField("ImageID"));
					if(tmpLong.longValue() != targetImgID) {
						imgIDsToDelete.addElement(tmpLong);
					}
					cnct.next();
				}

				// The result set is read fully into a vector before any delete runs, because the
				// same connector is reused for the updates that follow.
				cnct.close();

				//now delete all of the group maps that refer to any maps we need to remove.
				for(int i = 0; i < imgIDsToDelete.size() && !indexCancelled; i++) {
					// Only group maps flagged as document-series entries are removed for the other
					// page images, so maps made for the same image in other ways stay in place.
					cnct.setQuery("DELETE FROM IRGROUPIMAGEMAP WHERE (ImageID = " + ((Long)imgIDsToDelete.elementAt(i)).longValue() + " AND MpdSeries = 1)");
					cnct.runUpdateQuery();
					cnct.close();
				}

				//now delete the image references from any mpd maps that refer to the document
				//and any image on  this series.
				cnct.setQuery("DELETE FROM IRIMAGETODOCUMENTMAP WHERE ImageID = " + targetImgID + " OR " +
							  "DocumentID = " + mpdSeries.getDocumentID());
				cnct.runUpdateQuery();

				//now finally add in the back references to the new document
				cnct.setQuery("INSERT INTO IRIMAGETODOCUMENTMAP(ImageID, DocumentID) VALUES (" +
							  targetImgID + ", " + mpdSeries.getDocumentID() + ")");
				cnct.runUpdateQuery();
				// The group map row has MpdSeries set to 1, which is the flag the delete above
				// matches on for the next remapping of this document.
				cnct.setQuery("INSERT INTO IRGROUPIMAGEMAP(GroupID, ImageID, MviSeries, MpdSeries, ObjectID) VALUES(" +
							  mpdSeries.getTargetGroupID() + ", " + targetImgID + ", 0, 1, 0)");
				cnct.runUpdateQuery();
			}
		}
		catch(Exception exc) {
			debugOut("Exception in mapMpdToTargetGroup():\n" + InsightUtilities.convertStackTraceToString(exc));
		}

		// The connector is closed even when the caller supplied it, so a passed-in connector
		// cannot be used after this call.
		if(cnct != null) {
			cnct.close();
		}
	}


	/**
	 * Performs the population of DTFLATOBJECTDATA with the flat object
	 * browser configuration data that is configured for the specified collection.
	 *
	 * @param   uniqueCollectionID   The unique collection id.
	 * @param   maxChars             The maximum number of characters each sort field
	 * 								 can contain before it is truncated.
	 */
	protected void doBrowserFlatObjectDataPopulation(Integer uniqueCollectionID, int maxChars) {

		if (indexCancelled) {
			return;
		}


		flatObjectDataFailed = false;
		clearDebugOutStay();
		debugOut("Populating DTFLATOBJECTDATA with browser thumb and sort fields.");
		debugOut("");

		// Limit max chars to 100
		if (maxChars > 100) {
			maxChars = 100;
		}

		// Setup the progress listener
		if(progressListener != null) {
			progressListener.setBorderTitle(
				"Browser Indexing (max chars: " +
				(maxChars > 0 ? maxChars + "" : "unlimited") + ")");
			progressListener.setBrowserStatusText("Started");

		}

		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
			query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
			query.appendToWhere("VCID = " + prepStringForQuery("NA"));

			DatabaseConnector connector = getDatabaseConnector();
			DatabaseConnector fieldsConnector = getDatabaseConnector();
			List thumbFields = new Vector(4);
			List sortFields = new Vector(4);

			connector.setQuery(query.getQuery());
			debugOut("Get browser thumb and sort fields query:\n" + connector.getQuery());
			debugOut("");

			connector.runQuery();

			// Only the first configuration row with VCID "NA" is used. If none matches, both lists
			// stay empty and the population still runs with no fields.
			if (connector.more() && !indexCancelled) {
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField1"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField2"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField3"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField4"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField1"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField2"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField3"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField4"), fieldsConnector));
			}

			connector.close();
			fieldsConnector.close();
			// Both connectors are closed before population begins, so the field lookups do not
			// keep connections open during the long read and write.
			doFlatObjectDataPopulation(uniqueCollectionID, thumbFields, sortFields, maxChars);
		}
		catch(Exception exc) {
			debugOut("Exception in doBrowserFlatObjectDataPopulation():\n" + InsightUtilities.getStackTrace(exc));
			flatObjectDataFailed = true;
		}

		// Setup the progress listener
		if(progressListener != null && !indexCancelled && !flatObjectDataFailed) {
			progressListener.setBrowserStatusText("Completed");
		}

		// Any final status other than "Completed", whether from cancellation or from a caught
		// exception, is reported as "Cancelled".
		if(progressListener != null) {
			String text = progressListener.getBrowserStatusText();
			if(!(text.equals("Completed"))) {
				progressListener.setBrowserStatusText("Cancelled");
			}
		}
	}

	/**
	 * Performs the population of the DTFLATOBJECTDATA table.
	 *
	 * @param   thumbFields    A list of TrinityFieldProfiles that are to be displayed
	 * 						   in the browser's thumbnail.
	 * @param   sortFields     A list of TrinityFieldProfiles that are to be displayed
	 * 						   in the browser's sort.
	 */
	protected void doFlatObjectDataPopulation(Integer uniqueCollectionID, List thumbFields, List sortFields, int maxChars) {

		if (indexCancelled) {
			return;
		}

		MutableLong recordNum = null;
		DatabaseConnector connector = getDatabaseConnector();

		// Read the normal field/object values
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("DTVALUETOOBJECT", null, "ObjectID");
			query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
			query.setDistinctKeyword("DISTINCT");
			String objectsQuery = query.getQuery();

			debugOut("Objects query:\n" + objectsQuery);
			connector.setQuery(objectsQuery);
			connector.runQuery();

			TrinityFlatObjectRecord objRec;
			// A TreeMap keeps records ordered by object ID, so inserts are posted in ascending ID
			// order.
			Map objRecords = new java.util.TreeMap();
			// The first pass creates a record for every object in the collection, so objects with
			// no matching thumb or sort values still get a row in DTFLATOBJECTDATA.
			while (connector.more() && !indexCancelled) {
				objRec = getFlatObjectRecord(objRecords, connector.getLongField("ObjectID"), thumbFields, sortFields);
				connector.next();
			}
			connector.close();

			query = getQueryGenerator();
			query.addTable("DTVALUETOOBJECT", null, "ObjectID");
			query.addTable("DTVALUES", null, new String[]{"FieldID", "ValueText", "ValueNumber"});
			query.addTable("IRTYPES", null, "TypeCode");

			query.addJoin("DTVALUETOOBJECT", "DTVALUES", "ValueID", 0);
			query.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
			query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);

			// Only preferred, enabled values of the configured thumb and sort fields are read; the
			// casts assume the lists passed in are Vectors.
			query.appendToWhere("(" +
								TrinityConnector.createFieldIDClause((Vector)thumbFields, (Vector)sortFields, "DTVALUES") +
								" AND (DTVALUES.UniqueCollectionID = " + uniqueCollectionID + ")" +
								" AND (DTVALUETOOBJECT.Preferred = 1)" +
								" AND (DTVALUES.Enabled = 1))");
			String valuesQuery = query.getQuery();

			connector = getDatabaseConnector();

			clearDebugOutStay();
			debugOut("Reading the object values.");
			debugOut("");
			debugOut("Sort field character limit: " + (maxChars > 0 ? maxChars + "" : "unlimited"));
			debugOut("");
			debugOut("Counting records.");
			debugOut("");
			recordNum = new MutableLong();
			long valuesCount = 0;

			if (!indexCancelled) {
				valuesCount = getRecordCount(connector, valuesQuery);
			}

			int value = 0;
			if(progressListener != null) {
				// The count is cast to int for the progress bar, so counts above Integer.MAX_VALUE
				// would wrap.
				int maxValue = (int)valuesCount;
				progressListener.setBrowserPb1Maximum(maxValue);
				progressListener.setBrowserPb1Value(0);
			}

			if (!indexCancelled) {
				connector.setQuery(valuesQuery);
				debugOut("Values query:\n" + valuesQuery);
				debugOut("");
				connector.runQuery();
			}

			// Cancellation is checked before more(), so a cancel stops the read without moving the
			// cursor again.
			while (!indexCancelled && connector.more()) {
				objRec = getFlatObjectRecord(objRecords, connector.getLongField("ObjectID"), thumbFields, sortFields);

				// Add the new value to the appropriate thumb or sort field(s)
				objRec.addFieldValue(connector.getIntegerField("FieldID"),
					InsightDataAnchor.getPlainText(TrinityConnector.getFieldValue(connector)), maxChars);

				updateFlatObjectReadProgress(recordNum.addToValue(1), valuesCount);
				connector.next();
				if(progressListener != null) {
					int maxValue = (int)valuesCount;
					progressListener.setBrowserPb1Maximum(maxValue);
					progressListener.setBrowserPb1Value(++value);
				}
			}
			connector.close();

			debugOut("");
			// The old rows for this collection are cleared only after every value has been read,
			// so a failure during the read leaves the earlier data untouched.
			clearTable(uniqueCollectionID, "DTFLATOBJECTDATA");

			// Write to the table
			debugOut("");
			clearDebugOutStay();
			debugOut("Writing the flat object records.");
			debugOut("");
			recordNum.setValue(0);
			valuesCount = objRecords.size();
			value = 0;
			if(progressListener != null) {
				int maxValue = (int)valuesCount;
				progressListener.setBrowserPb3Maximum(maxValue);
				progressListener.setBrowserPb3Value(0);
			}

			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();	// Used to build the insert statements

			Iterator itr = objRecords.values().iterator();
			while (itr.hasNext() && !indexCancelled) {
				sqlBatchController.postSqlCommand(((TrinityFlatObjectRecord)itr.next()).getInsertStatement(
					uniqueCollectionID, "DTFLATOBJECTDATA", sqlGenUtil));

				updateFlatObjectWriteProgress(recordNum.addToValue(1), valuesCount);
				if(progressListener != null) {
					progressListener.setBrowserPb3Value(++value);
				}
			}

			// Commands still held in the batch are sent only when the run was not cancelled;
			// batches already sent when cancel arrived stay in the table.
			if (!indexCancelled) {
				sqlBatchController.executeRemainingCommands();
			}

			clearDebugOutStay();
		}
		catch (Exception exc) {
			debugOut("Exception in doFlatObjectDataPopulation():\n" + InsightUtilities.getStackTrace(exc));
			flatObjectDataFailed = true;
		}

		// Closed here as well so the connector is released when an exception skips the close
		// inside the try.
		connector.close();
	}

	protected void updateFlatObjectReadProgress(long recs_read, long total_recs) {
		// Progress is refreshed only every 20th record, and the time estimate no more than once
		// per 2 seconds. With 50 of 200 records read after 10 seconds, percent is 25, seconds per
		// full run is 40 and 30 seconds remain.
		if (recs_read % 20 == 0) {
			long time = System.currentTimeMillis() - startTime;
			int timeSpentInt = (int)(time / 1000);
			// A total of zero is replaced by 1 to avoid dividing by zero, so the percent can pass
			// 100 in that case.
			int percent = (int) (recs_read * 100 / ((total_recs > 0) ? total_recs : 1));

			if (time > lastTime + 2000) {
				double secsPerPercent = 0;
				int remainingSecs = 0;

				// Before 6 seconds have passed, the remaining time is reported as 0. A percent of
				// 0 makes the division give infinity, which the int cast clamps to
				// Integer.MAX_VALUE.
				if (timeSpentInt > 5) { // Wait till more than 5 seconds have been burnt to calculate remaining time
					secsPerPercent = (timeSpentInt / (double)percent) * 100;
					remainingSecs = ((int)secsPerPercent) - timeSpentInt;
				}

				elapsedTime = elapsedTime(time);
				remainingTime = formatTimeString(remainingSecs);
				lastTime = time;
			}

			Debug.debugOutStay(
			"  Reading object values " + recs_read + "val" +
			" (" + percent + "%)/" + elapsedTime + "e/" + remainingTime + "r\r", 3);
		}
	}

	protected void updateFlatObjectWriteProgress(long recs_read, long total_recs) {
		// Same throttling and estimate as the read progress, applied to record writes.
		if (recs_read % 20 == 0) {
			long time = System.currentTimeMillis() - startTime;
			int timeSpentInt = (int)(time / 1000);
			int percent = (int) (recs_read * 100 / ((total_recs > 0) ? total_recs : 1));

			if (time > lastTime + 2000) {
				double secsPerPercent = 0;
				int remainingSecs = 0;

				if (timeSpentInt > 5) { // Wait till more than 5 seconds have been burnt to calculate remaining time
					secsPerPercent = (timeSpentInt / (double)percent) * 100;
					remainingSecs = ((int)secsPerPercent) - timeSpentInt;
				}

				elapsedTime = elapsedTime(time);
				remainingTime = formatTimeString(remainingSecs);
				lastTime = time;
			}

			Debug.debugOutStay(
			"  Writing object records " + recs_read + "rec" +
			" (" + percent + "%)/" + elapsedTime + "e/" + remainingTime + "r\r", 3);
		}
	}


	/**
	 * This method returns a new instance of DatabaseConnector by using the
	 * dbConnectorGenerator to retrieve one with the connectString.
	 */
	protected DatabaseConnector getDatabaseConnector() {
		return dbConnectorGenerator.getConnector(connectString);
	}

	/**
	 * Gets a new query generator with the current query mode settings.
	 *
	 * @return   A query generator with the current query mode settings.
	 */
	protected static SqlQueryGenerator getQueryGenerator() {
		// Each call builds a new generator from the current static settings, so later changes to
		// the mode, escape or prefix apply to generators made after them.
		return new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix);
	}

	/**
	 * Returns the shared query generator util.
	 */
	protected static SqlQueryGenerator getQueryGeneratorUtil() {
		// This generator is built once when the class loads, so it keeps the settings that were in
		// effect at that time.
		return sqlQueryGeneratorUtil;
	}

	/**
	 * Convenience method. Reads the named field from the database connector,
	 * exiting with an error if it cannot be read.
	 *
	 *@return An String field from the database connector.
	 */
	protected String getStringField(DatabaseConnector db, String fieldName){
		String toReturn = null;

		try {
			toReturn = db.getFieldByName(fieldName);
		}
		catch (Exception exc) {
			// exitError may exit the JVM. When a listener is set it returns instead, and null is
			// returned to the caller.
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
					  "Exception:\n" + InsightUtilities.convertStackTraceToString(exc));
		}

		return (toReturn);
	}

	/**
	 * Convenience method. Reads the named field from the database connector,
	 * exiting with an error if it cannot be read.
	 *
	 *@return An int field from the database connector.
	 */
	protected int getIntegerField(DatabaseConnector db, String fieldName){
		int toReturn = 0;

		try {
			toReturn = db.getIntegerFieldByName(fieldName);
		}
		catch (Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
					  "Exception:\n" +  InsightUtilities.convertStackTraceToString(exc));
		}
		return (toReturn);
	}

	/**
	 * Convenience method. Reads the named field from the database connector,
	 * exiting with an error if it cannot be read.
	 *
	 *@return A long from the database connector.
	 */
	protected long getLongField(DatabaseConnector db, String fieldName){
		long toReturn = 0;

		try {
			toReturn = db.getLongField(fieldName);
		}
		catch(Exception exc) {
			// Unlike the other getters, this message puts a newline before "Exception:".
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() + "\nException:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return (toReturn);
	}

	/**
	 * Convenience method. Reads the named field from the database connector,
	 * exiting with an error if it cannot be read.
	 *
	 *@return A date from the database connector.
	 */
	protected Date getDateField(DatabaseConnector db, String fieldName){
		Date toReturn = null;

		try {
			toReturn = db.getDateFieldByName(fieldName);
		}
		catch (Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
					  "Exception:\n" + InsightUtilities.convertStackTraceToString(exc));
		}

		return (toReturn);
	}

	/**
	 * Clears the temporary tables used while building the indices.
	 */
	protected void clearTemporaryTables(Integer uniqueCollectionID){
		if (progressListener != null) {
			progressListener.setBorderTitle("Clearing Temporary Tables");
		}

		// A null collection ID is passed, so each temporary table is cleared across all
		// collections, not only uniqueCollectionID.
		clearTable(null, "ITTERMOBJECTMAP");
		clearTable(null, "ITTERMS");
		clearTable(null, "ITVALUES");
		clearTable(null, "ITVALUETOOBJECT");
		clearTable(null, "ITHIERARCHYNODES");
		clearTable(null, "ITHIERARCHYNODERELATIONS");
		clearTable(null, "ITHIERARCHYTOOBJECT");
		clearTable(null, "IDTEMPOLD");
		clearTable(null, "IDTEMPNEW");
	}


	/**
	 * Logs the error and closes any open temp file streams; close errors are ignored. With a
	 * listener, the index is marked cancelled and the listener is told; without one, the process
	 * exits with status -1.
	 */
	protected void exitError(String error) {
		debugOut("");
		debugOut("");
		debugOut(error);
		debugOut("");

		// The time spent is fixed only once, so a later error reports the first measured duration.
		if (timeSpent == -1) {
			timeSpent = System.currentTimeMillis() - startTime;
		}

		debugOut("Time spent indexing: " + formatTimeString((int)(timeSpent / 1000)));

		try {
			if (dos_VALUES != null) {
				dos_VALUES.close();
				dos_VALUES = null;
			}

			if (dos_VTO != null) {
				dos_VTO.close();
				dos_VTO = null;
			}

			if (dos_TERMS != null) {
				dos_TERMS.close();
				dos_TERMS = null;
			}

			if (dos_TOM != null) {
				dos_TOM.close();
				dos_TOM = null;
			}
		}
		catch (IOException ioe) {
		}

		if (progressListener != null) {
			setIndexCancelled(true);
			progressListener.indexerFailure(error);
		}
		else {
			System.exit(-1);
		}
	}

	protected Properties loadProperties(File configFile) {
		Properties configProperties = new Properties();
		java.io.FileInputStream configInputStream;

		try {
			debugOut("Configuration file is " + configFile + ".");
			configInputStream = new java.io.FileInputStream(configFile);
			configProperties.load(configInputStream);
			configInputStream.close();
		}
		catch(Exception ex) {
			System.out.println("IDX: Cannot read configuration file: " + configFile);
			System.out.println("IDX: Server terminating due to configuration file problems.");
			System.out.println("IDX: Exception in loadProperties():\n" + InsightUtilities.convertStackTraceToString(ex) );
			// This exits with status 0 even though the configuration failed to load.
			System.exit(0);
		}
		return(configProperties);
	}

	protected Properties loadProperties() {
		Properties configProperties = new Properties();
		java.io.FileInputStream configInputStream;

		try {
			debugOut("Configuration file is InsightTrinityIndexer.dat.");
			// The file name is resolved against the working directory.
			configInputStream = new java.io.FileInputStream("InsightTrinityIndexer.dat");
			configProperties.load(configInputStream);
			configInputStream.close();
		}
		catch(Exception ex) {
			System.out.println("IDX: Cannot read configuration file: InsightTrinityIndexer.dat");
			System.out.println("IDX: Server terminating due to configuration file problems.");
			System.out.println("IDX: Exception in loadProperties():\n" + InsightUtilities.convertStackTraceToString(ex) );
			System.exit(0);
		}
		return(configProperties);
	}

	/**
	 * Returns the highest value ID, not including the selected field IDs.
	 */
	protected long getMaxValueID() {
		return getMaxValueID(false);
	}
}
