package com.talrabex.insight.server.indexer;

import com.talrabex.insight.core.util.CSVLogger;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Vector;

/**
 * Takes full-text search information and places it into a Trinity index system. This includes
 * information about values, terms, and objects, and writing these either to the database or to
 * files.
 */
public class TrinityIndexer implements InsightTableNames
{
	/** The time at which the most recent indexing started. */
	protected long startTime;
	
	/** The amount of time the indexing took. Default is -1. */
	protected long timeSpent = -1;

	/** The time at which the system last reported its progress. */
	protected long lastTime;
	
	/** The highest ValueID assigned so far. */
	protected long maxValueID = 1;
	
	/** The highest TermID assigned so far. */
	protected long maxTermID = 1;
	
	/** A textual representation of the time elapsed since indexing last started. */
	protected String elapsedTime;
	
	/** A textual representation of the time left for the system to finish indexing. */
	protected String remainingTime;
	
	/**
	 * The SqlBatchController instance that the insert statements are posted to. Default is null.
	 */
	protected SqlBatchController sqlBatchController = null;
	
	/**
	 * The listener that is notified of indexing progress. Default is null.
	 */
	protected TrinityIndexerProgressListener progressListener = null;
	
	/**
	 * Whether the indexing has been cancelled. Default is false. When this is set to true, the
	 * current operation stops as soon as is reasonably possible.
	 */
	protected boolean indexCancelled = false;
	
	/**
	 * The stream output to which should be written the Values file. Default is null.
	 * @see #writeValueToFile(Integer, TrinityValueToIndex, TrinityField, MutableLong, long, int, int, boolean)
	 */
	protected DataOutputStream dos_VALUES = null;
	
	/**
	 * The stream output to which should be written the ValueToObject file. Default is null.
	 * @see #writeValueToFile(Integer, TrinityValueToIndex, TrinityField, MutableLong, long, int, int, boolean)
	 */
	protected DataOutputStream dos_VTO = null;
	
	/**
	 * The stream output to which should be written the Terms file. Default is null.
	 * @see #writeTermToFile(Integer, TrinityTermToIndex, MutableLong, long, boolean)
	 */
	protected DataOutputStream dos_TERMS = null;
	
	/**
	 * The stream output to which should be written the TermToObject file. Default is null.
	 * @see #writeTermToFile(Integer, TrinityTermToIndex, MutableLong, long, boolean)
	 */
	protected DataOutputStream dos_TOM = null;
	
	/**
	 * Writes the specified value to the file rather than to the database.
	 * @param uniqueCollectionID the collection this information is being mapped to
	 * @param vti the value to index
	 * @param field the field used by this value
	 * @param recordNumber the current number of records indexed
	 * @param recordCount the total number of records being used for this indexing process
	 * @param fieldPercent the main percentage that should be used to show indexing progress
	 * @param fieldImpact the effect this object/value has on the main progress percentage
	 * @param isFirstRecord true if the header lines should be written to the files before the
	 * data; false otherwise.
	 * @throws IOException if an error occurs while accessing any of the files for output
	 */
	protected void writeValueToFile(Integer uniqueCollectionID, TrinityValueToIndex vti,
		TrinityField field, MutableLong recordNumber, long recordCount, int fieldPercent,
		int  fieldImpact, boolean isFirstRecord) throws IOException
	{
		// Don't save anything if indexing's been cancelled
		if(!indexCancelled) {
		
			// Add 1 to the max ValueID found since being unique is important
			maxValueID++;
			
			// Get the string version of the ValueID
			String valueID = maxValueID + "";
			
			// If this is the first record then write the header first
			if(isFirstRecord) {
			
				// Create a string writer that the data can be written to
				StringWriter sw = new StringWriter();
				
				// Write the header for the file
				CSVLogger.writeFirstRecord(sw, "UniqueCollectionID");
				CSVLogger.write(sw, "ValueID");
				CSVLogger.write(sw, "FieldID");
				CSVLogger.write(sw, "Enabled");
				CSVLogger.write(sw, "ValueNumber");
				CSVLogger.write(sw, "ValueText");
				CSVLogger.writeEndOfRecord(sw, "]|#");
				
				// Write that to the file
				dos_VALUES.writeBytes(sw.toString());
			}
			
			// Create another string writer that the data can be written to
			StringWriter sw = new StringWriter();
			
			// Write out the unique collection ID
			CSVLogger.writeFirstRecord(sw, uniqueCollectionID);
			
			// Write out the ValueID
			CSVLogger.write(sw, valueID);
			
			// Write the FieldID for the value
			CSVLogger.write(sw, field.fieldID + "");
			
			// Write if it is enabled for this value
			CSVLogger.write(sw, vti.isEnabled() ? "1" : "0");
			
			// Get the value
			String value = vti.getValue();
			
			// If it is a number...
			if(field.fieldType == 2)
			{
				// Then store it in the ValueNumber column
				CSVLogger.write(sw, value);
				CSVLogger.write(sw, null);
			}
			else // otherwise...
			{
				// Store it in the ValueText column
				CSVLogger.write(sw, null);
				CSVLogger.write(sw, value);
			}
			
			// Write the end of this record
			CSVLogger.writeEndOfRecord(sw, "]|#");

			// Write the data about the value to the file
			dos_VALUES.writeBytes(sw.toString());

			// Allow that string to be garbage collected
			sw = null;
			
			// Update the progress being shown for indexing
			updateValueWriteProgress(recordNumber.getValue(), recordCount, fieldPercent, fieldImpact,
				1, maxValueID, maxTermID);
			
			// If this is the first record then write the header first
			if(isFirstRecord) {
			
				// Create a string writer that the data can be written to
				StringWriter vtosw = new StringWriter();
				
				// Write the header for the file
				CSVLogger.writeFirstRecord(vtosw, "UniqueCollectionID");
				CSVLogger.write(vtosw, "ValueID");
				CSVLogger.write(vtosw, "ObjectID");
				CSVLogger.write(vtosw, "DisplayOrder");
				CSVLogger.write(vtosw, "Grouping");
				CSVLogger.write(vtosw, "Preferred");
				CSVLogger.writeEndOfRecord(vtosw, "]|#");
				
				// Write that to the file
				dos_VTO.writeBytes(vtosw.toString());
				
				// Allow that string to be garbage collected
				vtosw = null;
			}

			// Get an Iterator of the relationships between the value and the objects being
			// mapped to
			Iterator objectIDs = vti.getObjectIDs();
			
			// Run through it until it is exhausted or indexing is cancelled
			while(objectIDs.hasNext() && !indexCancelled) {
			
				// Get the value-object relationship
				TrinityValueObjectToMap valueObject =
					(TrinityValueObjectToMap)objectIDs.next();

				// Create another string writer that the data can be written to
				StringWriter vtosw = new StringWriter();
				
				// Write out the unique collection ID
				CSVLogger.writeFirstRecord(vtosw, uniqueCollectionID);

				// Write out the value's ID
				CSVLogger.write(vtosw, valueID);
				
				// Write out the object's ID that this value is being mapped to
				CSVLogger.write(vtosw, valueObject.getObjectID() + "");
				
				// Store the display order
				CSVLogger.write(vtosw, "0");
				
				// Write out the grouping to which the object belongs
				CSVLogger.write(vtosw, valueObject.getGrouping());
				
				// Store if preferred or not
				CSVLogger.write(vtosw, valueObject.isPreferred() ? "1" : "0");
				
				// Write the end of this record
				CSVLogger.writeEndOfRecord(vtosw, "]|#");

				// Write the data that maps the value to the object to the file
				dos_VTO.writeBytes(vtosw.toString());
				
				// Allow the string to be garbage collected
				vtosw = null;
				
				// And update the progress shown here also
				updateValueWriteProgress(recordNumber.addToValue(1), recordCount, fieldPercent,
					fieldImpact, 1, maxValueID, maxTermID);
			}
		}
	}
	
	protected void writeValue(Integer uniqueCollectionID, TrinityValueToIndex vti,
		TrinityField field, MutableLong recordNumber, long recordCount, int fieldPercent,
		int  fieldImpact)
	{
		// Don't save anything if indexing's been cancelled
		if(!indexCancelled) {

			// Add 1 to the max ValueID found since being unique is important
			maxValueID++;
			
			// Get the string version of the ValueID
			String valueID = maxValueID + "";

			// Construct the buffers that will be used to build the insert statements
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			
			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
			
			// Build up parts of an insert statement for the ITVALUES table
			sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
				2, values, uniqueCollectionID.toString());
			sqlGenUtil.appendFieldAndValue(fields, "ValueID",
				2, values, valueID);
			sqlGenUtil.appendFieldAndValue(fields, "FieldID",
				2, values, field.fieldID + "");
			sqlGenUtil.appendFieldAndValue(fields, "Enabled",
				2, values, vti.isEnabled() ? "1" : "0");
			
			// Get the value
			String value = vti.getValue();

			// If it is a number...
			if(field.fieldType == 2)
			{
				// Then store it in the ValueNumber column
				sqlGenUtil.appendFieldAndValue(fields, "ValueNumber",
					2, values, value);
			}
			else // otherwise...
			{
				// Store it in the ValueText column
				sqlGenUtil.appendFieldAndValue(fields, "ValueText",
					1, values, value);
			}

			// Post the insert statement of the value itself
			sqlBatchController.postSqlCommand("INSERT INTO ITVALUES"
											+ " (" + fields.toString() + ")"
											+ " VALUES (" + values.toString() + ")");

			// Update the progress being shown for indexing
			updateValueWriteProgress(recordNumber.getValue(), recordCount, fieldPercent, fieldImpact,
				1, maxValueID, maxTermID);

			// Get an Iterator of the relationships between the value and the objects being
			// mapped to
			Iterator objectIDs = vti.getObjectIDs();
			
			// Run through it until it is exhausted or indexing is cancelled
			while(objectIDs.hasNext() && !indexCancelled) {
			
				// Get the value-object relationship
				TrinityValueObjectToMap valueObject =
					(TrinityValueObjectToMap)objectIDs.next();
					
				// Reset the field and values lists
				fields = new StringBuffer();
				values = new StringBuffer();
				
				// Build up parts of an insert statement for the ITVALUETOOBJECT table
				sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
					2, values, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fields, "ValueID",
					2, values, valueID);
				sqlGenUtil.appendFieldAndValue(fields, "ObjectID",
					2, values, valueObject.getObjectID() + "");
				sqlGenUtil.appendFieldAndValue(fields, "DisplayOrder",
					2, values, "0");
				sqlGenUtil.appendFieldAndValue(fields, "Grouping",
					2, values, valueObject.getGrouping());
				sqlGenUtil.appendFieldAndValue(fields, "Preferred",
					2, values, valueObject.isPreferred() ? "1" : "0");
				
				// Post the insert statement of the value-object mapping
				sqlBatchController.postSqlCommand("INSERT INTO ITVALUETOOBJECT"
												+ " (" + fields.toString() + ")"
												+ " VALUES (" + values.toString() + ")");
												
				// And update the progress shown here also
				updateValueWriteProgress(recordNumber.addToValue(1), recordCount, fieldPercent,
					fieldImpact, 1, maxValueID, maxTermID);
			}
		}
	}

	protected void writeTermToFile(Integer uniqueCollectionID, TrinityTermToIndex tti,
		MutableLong recordNumber, long recordCount, boolean isFirstRecord) throws IOException
	{
		// Add one to the max TermID found since being unique is important
		maxTermID++;
		
		// Get the string version of the TermID
		String termID = maxTermID + "";
		
		// If this is the first record then write the header first
		if(isFirstRecord) {
		
			// Create a string writer that the data can be written to
			StringWriter sw = new StringWriter();
			
			// Write the header for the file
			CSVLogger.writeFirstRecord(sw, "TermID");
			CSVLogger.write(sw, "Keyword");
			CSVLogger.writeEndOfRecord(sw, "]|#");
			
			// Write that to the file
			dos_TERMS.writeBytes(sw.toString());
		}
		
		// Create another string writer that the data can be written to
		StringWriter sw = new StringWriter();
		
		// Write out the TermID
		CSVLogger.writeFirstRecord(sw, termID);
		
		// Write out the full content of the term
		CSVLogger.write(sw, tti.getTerm());
		
		// Write the end of this record
		CSVLogger.writeEndOfRecord(sw, "]|#");
		
		// Write the data about the term to the file
		dos_TERMS.writeBytes(sw.toString());
			
		// Allow that string to be garbage collected
		sw = null;
		
		// Update the progress being shown for indexing
		updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);
		
		// If this is the first record then write the header first
		if(isFirstRecord) {
		
			// Create a string writer that the data can be written to
			StringWriter tomsw = new StringWriter();
			
			// Write the header for the file
			CSVLogger.writeFirstRecord(tomsw, "UniqueCollectionID");
			CSVLogger.write(tomsw, "TermID");
			CSVLogger.write(tomsw, "ObjectID");
			CSVLogger.write(tomsw, "FieldID");
			CSVLogger.write(tomsw, "Grouping");
			CSVLogger.writeEndOfRecord(tomsw, "]|#");
			
			// Write that to the file
			dos_TOM.writeBytes(tomsw.toString());
			
			// Allow that string to be garbage collected
			tomsw = null;
		}
	
		// Get an Iterator of the objects the term should be mapped to or entity to
		// which it should be mapped
		Iterator objectIDs = tti.getEntityIDs();
		
		// Run through it until it is exhausted or indexing is cancelled
		while(objectIDs.hasNext() && !indexCancelled) {
		
			// Get the Vector of object mappings stored in the term-to-index
			Vector mappedObjects = (Vector)objectIDs.next();
			
			// For each mapping of an object to the term...
			for(int i = 0; i < mappedObjects.size() && !indexCancelled; i++) {
			
				// Get the term-object relationship
				TrinityTermObjectToMap termObject =
					(TrinityTermObjectToMap)mappedObjects.elementAt(i);

				// Create another string writer that the data can be written to
				StringWriter tomsw = new StringWriter();
				
				// Write out the unique collection ID
				CSVLogger.writeFirstRecord(tomsw, uniqueCollectionID);

				// Write out the TermID
				CSVLogger.write(tomsw, termID);

				// Write out the ObjectID
				CSVLogger.write(tomsw, termObject.getObjectID() + "");

				// Write out the FieldID
				CSVLogger.write(tomsw, termObject.getFieldID() + "");

				// Write out the grouping
				CSVLogger.write(tomsw, termObject.getGrouping());

				// Write the end of this record
				CSVLogger.writeEndOfRecord(tomsw, "]|#");

				// Write the data about the mapping to the file
				dos_TOM.writeBytes(tomsw.toString());

				// Allow that string to be garbage collected
				tomsw = null;
				
				// And update the progress being shown by indexing
				updateTermWriteProgress(recordNumber.addToValue(1), recordCount, maxTermID);
			}
		}
	}
	
	protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex tti,
		MutableLong recordNumber, long recordCount)
	{
		// Add one to the max TermID found since being unique is important
		maxTermID++;
		
		// Get the string version of the TermID
		String termID = maxTermID + "";
		
		// Construct the buffers that will be used to build the insert statements
		StringBuffer fields = new StringBuffer();
		StringBuffer values = new StringBuffer();

		SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
		
		// Build up parts of an insert statement for the ITTERMS table
		sqlGenUtil.appendFieldAndValue(fields, "TermID",
			2, values, termID);
		sqlGenUtil.appendFieldAndValue(fields, "Keyword",
			1, values, tti.getTerm());

		// Post the insert statement of the term itself
		sqlBatchController.postSqlCommand("INSERT INTO ITTERMS"
										+ " (" + fields.toString() + ")"
										+ " VALUES (" + values.toString() + ")");

		// Update the progress being shown for indexing
		updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);

		// Get an Iterator of the objects the term should be mapped to or entity to
		// which it should be mapped
		Iterator objectIDs = tti.getEntityIDs();

		// Run through it until it is exhausted or indexing is cancelled
		while(objectIDs.hasNext() && !indexCancelled) {

			// Get the Vector of object mappings stored in the term-to-index
			Vector mappedObjects = (Vector)objectIDs.next();

			// For each mapping of an object to the term...
			for(int i = 0; i < mappedObjects.size() && !indexCancelled; i++) {

				// Get the term-object relationship
				TrinityTermObjectToMap termObject =
					(TrinityTermObjectToMap)mappedObjects.elementAt(i);

				// Reset the field and values lists
				fields = new StringBuffer();
				values = new StringBuffer();

				// Build up parts of an insert statement for the ITTERMOBJECTMAP table
				sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
					2, values, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fields, "TermID",
					2, values, termID);
				sqlGenUtil.appendFieldAndValue(fields, "ObjectID",
					2, values, termObject.getObjectID() + "");
				sqlGenUtil.appendFieldAndValue(fields, "FieldID",
					2, values, termObject.getFieldID() + "");
				sqlGenUtil.appendFieldAndValue(fields, "Grouping",
					2, values, termObject.getGrouping());

				// Post the insert statement of the term-object mapping
				sqlBatchController.postSqlCommand("INSERT INTO ITTERMOBJECTMAP"
												+ " (" + fields.toString() + ")"
												+ " VALUES (" + values.toString() + ")");
												
				// And update the progress shown by indexing
				updateTermWriteProgress(recordNumber.addToValue(1), recordCount, maxTermID);
			}
		}
	}

	protected void updateValueReadProgress(long recordNumber, long records, int fieldPercent,
		int fieldImpact, int fieldsInGroup, long maxValueID, long maxTermID)
	{
		// Only perform this every twentieth time
		if(recordNumber % 20 == 0) {
			
			// Calculate the amount of time spent indexing so far
			long timeSpent = System.currentTimeMillis() - startTime;
			
			// Convert that into seconds
			int seconds = (int)(timeSpent / 1000);
			
			// Calculate the main percentage for this individual set
			int percent =
				(int)((recordNumber * 100) / (records > 0 ? records : 1));
			
			// Calculate the total percentage of all fields/tables
			int totalPercent =
				fieldPercent + ((fieldImpact * fieldsInGroup * percent) / 100);
			
			// If it has been more than a couple seconds since the system last
			// reported its progress
			if(timeSpent > (lastTime + 2000)) {
			
				double totalSeconds = 0.0;
				int remainingSeconds = 0;
				if(seconds > 5) {
				
					// Calculate the total seconds that indexing will take
					totalSeconds =
						(seconds * 100.0) / (fieldPercent + ((fieldImpact * fieldsInGroup
						* percent) / 100.0));
					
					// Calculate the remaining seconds from the total time and the seconds
					// spent so far
					remainingSeconds = (int)totalSeconds - seconds;
				}
				
				// Set the elapsed time String
				elapsedTime = elapsedTime(timeSpent);
				
				// Set the remaining time string
				remainingTime = formatTimeString(remainingSeconds);
				
				// Set the last time progress was reported to be the current time
				lastTime = timeSpent;
			}
			
			// Write out the current status of this indexing process
			Debug.debugOutStay("  Reading/indexing values " + recordNumber + "val ("
				+ percent + "%, " + totalPercent + "%)/" + maxValueID + "fv/"
				+ elapsedTime + "e/" + remainingTime + "r\r", 3);
				
			// If there is a place to show this progress...
			if(progressListener != null)
			{
				// Then set the progress bar to show this much progress
				progressListener.setValuePb1Value(percent);
			}
			
		} // end of display update every 20th
	}

	protected void updateValueWriteProgress(long recordNumber, long records, int fieldPercent,
		int fieldImpact, int fieldsInGroup, long maxValueID, long maxTermID)
	{
		// Only perform this every twentieth time
		if(recordNumber % 20 == 0) {
		
			// Calculate the amount of time spent indexing so far
			long timeSpent = System.currentTimeMillis() - startTime;
			
			// Convert that into seconds
			int seconds = (int)(timeSpent / 1000);
			
			// Calculate the main percentage for this individual set
			int percent =
				(int)((recordNumber * 100) / (records > 0 ? records : 1));
				
			// Calculate the total percentage of all fields/tables
			int totalPercent =
				fieldPercent + ((fieldImpact * fieldsInGroup * percent) / 100);			
			
			// If it has been more than a couple seconds since the system last
			// reported its progress
			if(timeSpent > (lastTime + 2000)) {
			
				double totalSeconds = 0.0;
				int remainingSeconds = 0;
				if(seconds > 5) {
				
					// Calculate the total seconds that indexing will take
					totalSeconds =
						(seconds * 100.0) / (fieldPercent + ((fieldImpact * fieldsInGroup
						* percent) / 100.0));
					
					// Calculate the remaining seconds from the total time and the seconds
					// spent so far
					remainingSeconds = (int)totalSeconds - seconds;
				}
				
				// Set the elapsed time String
				elapsedTime = elapsedTime(timeSpent);
				
				// Set the remaining time string
				remainingTime = formatTimeString(remainingSeconds);
				
				if(progressListener != null)
				{
				}
				
				// Set the last time progress was reported to be the current time
				lastTime = timeSpent;
			}
			
			// Write out the current status of this indexing process
			Debug.debugOutStay("  Writing values " + recordNumber + "rec ("
				+ percent + "%, " + totalPercent + "%)/" + maxValueID + "fv/"
				+ elapsedTime + "e/" + remainingTime + "r\r", 3);
				
			// If there is a place to show this progress...
			if(progressListener != null)
			{
				// Then set the progress bar to show this much progress
				progressListener.setValuePb2Value(percent);
			}
			
		} // end of display update every 20th
	}

	protected void updateTermReadProgress(long recordNumber, long records, long maxTermID) {

		// Only perform this every twentieth time
		if(recordNumber % 20 == 0) {
			
			// Calculate the amount of time spent indexing so far
			long timeSpent = System.currentTimeMillis() - startTime;
			
			// Convert that into seconds
			int seconds = (int)(timeSpent / 1000);
			
			// Calculate the main percentage for this individual set
			int percent =
				(int)((recordNumber * 100) / (records > 0 ? records : 1));
				
			// If it has been more than a couple seconds since the system last
			// reported its progress
			if(timeSpent > (lastTime + 2000)) {
			
				double totalSeconds = 0.0;
				int remainingSeconds = 0;
				if(seconds > 5) {
				
					// Calculate the total seconds that indexing will take
					totalSeconds = (seconds * 100) / (percent > 0 ? percent : 1);
					
					// Calculate the remaining seconds from the total time and the seconds
					// spent so far
					remainingSeconds = (int)totalSeconds - seconds;
				}
				
				// Set the elapsed time String
				elapsedTime = elapsedTime(timeSpent);
				
				// Set the remaining time string
				remainingTime = formatTimeString(remainingSeconds);
				
				// Set the last time progress was reported to be the current time
				lastTime = timeSpent;
			}
			
			// Write out the current status of this indexing process
			Debug.debugOutStay("  Reading/indexing terms " + recordNumber + "val ("
				+ percent + "%)/" + maxTermID + "t/" + elapsedTime + "e/"
				+ remainingTime + "r\r", 3);
				
			// If there is a place to show this progress...
			if(progressListener != null)
			{
				// Then set the progress bar to show this much progress
				progressListener.setTermPb1Value(percent + 1);
			}
			
		} // end of display update every 20th
	}

	protected void updateTermWriteProgress(long recordNumber, long records, long maxTermID) {
	
		// Only perform this every twentieth time
		if(recordNumber % 20 == 0) {
		
			// Calculate the amount of time spent indexing so far
			long timeSpent = System.currentTimeMillis() - startTime;
			
			// Convert that into seconds
			int seconds = (int)(timeSpent / 1000);
			
			// Calculate the main percentage for this individual set
			int percent =
				(int)((recordNumber * 100) / (records > 0 ? records : 1));
			
			// If it has been more than a couple seconds since the system last
			// reported its progress
			if(timeSpent > (lastTime + 2000)) {
			
				double totalSeconds = 0.0;
				int remainingSeconds = 0;
				if(seconds > 5) {

					// Calculate the total seconds that indexing will take
					totalSeconds = (seconds * 100) / (percent > 0 ? percent : 1);

					// Calculate the remaining seconds from the total time and the seconds
					// spent so far
					remainingSeconds = (int)totalSeconds - seconds;
				}

				// Set the elapsed time String
				elapsedTime = elapsedTime(timeSpent);

				// Set the remaining time string
				remainingTime = formatTimeString(remainingSeconds);

				// Set the last time progress was reported to be the current time
				lastTime = timeSpent;
			}
		
			// Write out the current status of this indexing process
			Debug.debugOutStay("  Writing terms " + recordNumber + "rec ("
				+ percent + "%)/" + maxTermID + "t/"
				+ elapsedTime + "e/" + remainingTime + "r\r", 3);
				
			// If there is a place to show this progress...
			if(progressListener != null)
			{
				// Then set the progress bar to show this much progress
				progressListener.setTermPb2Value(percent + 1);
			}
			
		} // end of display update every 20th
	}
	
} // end of TrinityIndexer
