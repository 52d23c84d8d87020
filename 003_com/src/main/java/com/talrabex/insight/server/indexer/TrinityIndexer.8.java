/*
 * Turns indexed values and terms into delimited data-file records or SQL INSERT commands, and
 * removes single value-to-object rows by looking up the value in the database first. Each write
 * method takes a new ID by pre-incrementing the shared counter maxValueID or maxTermID, writes the
 * parent row (ITVALUES or ITTERMS), then writes one child row per mapped object that reuses that
 * ID. The file variants need the four DataOutputStream fields opened beforehand and emit a header
 * record when isFirstRecord is set; the SQL variants need sqlBatchController set. Each child row
 * advances the caller's MutableLong counter, which drives the progress methods; these share
 * startTime, lastTime and the cached time strings.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.core.util.CSVLogger;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

public class TrinityIndexer
    implements InsightTableNames
{
	/**
	 * Progress methods measure elapsed milliseconds from this value.
	 */
	protected long startTime;

	/**
	 * The progress methods declare a local of the same name, so they neither read nor update this
	 * field.
	 */
	protected long timeSpent = -1;

	/**
	 * Elapsed time, relative to startTime, at which the time estimates were last refreshed; all
	 * four progress methods share it, so a refresh in one delays the next refresh in the others.
	 */
	protected long lastTime;

    /**
     * Last value ID handed out; writers pre-increment it, so with the starting value of 1 the
     * first value written gets ID 2.
     */
    protected long maxValueID = 1;

    /**
     * Last term ID handed out, pre-incremented the same way as maxValueID, so the first term gets
     * ID 2.
     */
    protected long maxTermID = 1;

    /**
     * Cached text reused in every progress line until the next refresh, which happens at most once
     * per 2000 ms.
     */
    protected String elapsedTime;

    protected String remainingTime;


	/**
	 * writeValue and writeTerm post their INSERT statements here and use it without a null check.
	 */
	protected SqlBatchController sqlBatchController = null;

    /**
     * Optional; every progress method checks it for null before updating a bar.
     */
    protected TrinityIndexerProgressListener progressListener = null;

	/**
	 * When set, the value writers write nothing, and every per-object loop in the four writers
	 * stops before its next row; rows already written stay.
	 */
	protected boolean indexCancelled = false;

    /**
     * Data output stream used to write table data to the ITVALUES file.
     */
    protected DataOutputStream dos_VALUES = null;

    /**
     * Data output stream used to write table data to the ITVALUETOOBJECT file.
     */
    protected DataOutputStream dos_VTO = null;

    /**
     * Data output stream used to write table data to the ITTERMS file.
     */
    protected DataOutputStream dos_TERMS = null;

    /**
     * Data output stream used to write table data to the ITTERMOBJECTMAP file.
     */
    protected DataOutputStream dos_TOM = null;

	/**
	 * Removes a value-to-object mapping from the ITVALUETOOBJECT table.
	 */
	protected void removeValueMapping(String fullValue, long objectID,
		TrinityField field, String grouping, boolean enabled)
	{
        // Stays 0 unless the lookup finds a row; valueFound, not this value, decides whether the
        // delete runs.
        long valueID = 0;
		String value = fullValue.trim();
		// date values are looked up in their numeric form
		if (field.fieldType == 3) {
			value = numeralizeDate(value) + "";
		}

        // numeric values and groupings are placed in the query as numeric literals
        if (field.fieldType == 2 && !isNumericLiteral(value)) {
            // A numeric field whose text does not parse as a BigDecimal, such as "12abc", ends the
            // method here and nothing is deleted.
            return;
        }

        DatabaseConnector connector = getDatabaseConnector();

        boolean valueFound = false;

        // Both queries also match FieldID and the Enabled flag, so a value stored as enabled is
        // not found when enabled is false.
        if (field.fieldType == 2) {
            connector.setQuery("SELECT ValueID, ValueNumber FROM ITVALUES WHERE (ValueNumber = " + value + " AND FieldID = " + field.fieldID + " AND Enabled = " + (enabled ? "1" : "0") + ")");
        } else {
		    connector.setQuery("SELECT ValueID, ValueText FROM ITVALUES WHERE (ValueText = " + prepStringForQuery(value) + " AND FieldID = " + field.fieldID + " AND Enabled = " + (enabled ? "1" : "0") + ")");
        }

		connector.runQuery();
        // Only the first matching row is used; if several ITVALUES rows share the same value,
        // field and flag, only the mapping to the first row's ID is deleted.
        if (connector.more()) {
            valueID = getLongField(connector, "ValueID");
            valueFound = true;
        }
        // The lookup is closed before the same connector is reused for the delete.
        connector.close();

        // A null or non-numeric grouping skips the delete without notice; a grouping such as "2 "
        // passes and is trimmed to 2. The delete removes every ITVALUETOOBJECT row for that
        // object, value ID and grouping.
        if (valueFound && isNumericLiteral(grouping)) {
            connector.setQuery("DELETE FROM ITVALUETOOBJECT WHERE ObjectID = " + objectID + " AND ValueID = " + valueID + " AND Grouping = " + grouping.trim());
			connector.runUpdateQuery();
            connector.close();
        }
        connector.close();
    }

    /**
     * Returns true when the trimmed text parses as a BigDecimal, for example " -3.5 " or "1E3";
     * returns false for null, "" and "abc".
     */
    private static boolean isNumericLiteral(String text)
    {
        if (text == null) {
            return false;
        }
        try {
            new BigDecimal(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Writes a value and its value-to-object mappings for a particular field to the data files.
     * The value is written to the ITVALUES file, the mappings to the ITVALUETOOBJECT file.
     */
    protected void writeValueToFile(Integer uniqueCollectionID, TrinityValueToIndex vti, TrinityField field,
        MutableLong recordNumber, long recordCount, int fieldPercent, int fieldImpact, boolean isFirstRecord)
        throws IOException
    {
        // When cancelled, nothing is written and maxValueID is not advanced.
        if (!indexCancelled) {
            // get the next value id from the global value id number
            maxValueID++;
            // The same ID string goes into the ITVALUES record and every ITVALUETOOBJECT record
            // below, which is what links the mappings to the value.
            String valueID = maxValueID + "";

            // if the file is new, send the headers out first
            if (isFirstRecord) {
                // Header column names match, in order, the data columns written for each record
                // below.
                StringWriter build = new StringWriter();
                CSVLogger.writeFirstRecord(build, "UniqueCollectionID");
                CSVLogger.write(build, "ValueID");
                CSVLogger.write(build, "FieldID");
                CSVLogger.write(build, "Enabled");
                CSVLogger.write(build, "ValueNumber");
                CSVLogger.write(build, "ValueText");
                CSVLogger.writeEndOfRecord(build, "]|#");
                // DataOutputStream.writeBytes keeps only the low eight bits of each character.
                dos_VALUES.writeBytes(build.toString());
            }

            // fill out the ITVALUES table

            StringWriter build = new StringWriter();
            CSVLogger.writeFirstRecord(build, uniqueCollectionID);
            CSVLogger.write(build, valueID);
            CSVLogger.write(build, field.fieldID+"");
            CSVLogger.write(build, vti.isEnabled() ? "1" : "0");

            // Numeric fields fill ValueNumber and pass null for ValueText; every other field type
            // does the reverse, so the column count matches the header either way.
            if (field.fieldType == 2) {
                CSVLogger.write(build, vti.getValue());
                CSVLogger.write(build, null);
            } else {
                CSVLogger.write(build, null);
                CSVLogger.write(build, vti.getValue());
            }
            CSVLogger.writeEndOfRecord(build, "]|#");

            dos_VALUES.writeBytes(build.toString());
            build = null;
            // Reports with the current counter; the value record itself does not advance
            // recordNumber, only mapping rows do.
            updateValueWriteProgress(recordNumber.getValue(), recordCount, fieldPercent, fieldImpact, 1, maxValueID, maxTermID);

            // fill out the ITVALUETOOBJECT table

            if (isFirstRecord) {
                StringWriter vtobuild = new StringWriter();
                CSVLogger.writeFirstRecord(vtobuild, "UniqueCollectionID");
                CSVLogger.write(vtobuild, "ValueID");
                CSVLogger.write(vtobuild, "ObjectID");
                CSVLogger.write(vtobuild, "DisplayOrder");
                CSVLogger.write(vtobuild, "Grouping");
                CSVLogger.write(vtobuild, "Preferred");
                CSVLogger.writeEndOfRecord(vtobuild, "]|#");

                dos_VTO.writeBytes(vtobuild.toString());
                vtobuild = null;
            }

            // The cancel flag is checked before each mapping, so a cancel leaves a value record
            // with only some of its mappings.
            for(Iterator objectIDs = vti.getObjectIDs(); (objectIDs.hasNext() && !indexCancelled);) {
                TrinityValueObjectToMap mappedObject = (TrinityValueObjectToMap)objectIDs.next();
                StringWriter vtobuild = new StringWriter();
                CSVLogger.writeFirstRecord(vtobuild, uniqueCollectionID);
                CSVLogger.write(vtobuild, valueID);
                CSVLogger.write(vtobuild, mappedObject.getObjectID() + "");
                // DisplayOrder is written as 0 for every mapping.
                CSVLogger.write(vtobuild, "0");
                CSVLogger.write(vtobuild, mappedObject.getGrouping());
                CSVLogger.write(vtobuild, mappedObject.isPreferred() ? "1" : "0");
                CSVLogger.writeEndOfRecord(vtobuild, "]|#");

                dos_VTO.writeBytes(vtobuild.toString());
                vtobuild = null;

                // Each mapping row advances the caller's counter by one and passes what addToValue
                // returns to the progress report.
                updateValueWriteProgress(recordNumber.addToValue(1), recordCount, fieldPercent, fieldImpact, 1, maxValueID, maxTermID);
            }
        }
    }

	/**
	 * Writes a value-to-object mapping for a particular field/object.
     * The mapping is written to the ITVALUES and ITVALUETOOBJECT tables.
	 */
	protected void writeValue(Integer uniqueCollectionID,
        TrinityValueToIndex vti, TrinityField field,
		MutableLong recordNumber, long recordCount, int fieldPercent, int fieldImpact)
	{
        // When cancelled, nothing is posted and maxValueID is not advanced.
        if (!indexCancelled) {
            // get the next value id from the global value id number
            maxValueID++;
            String valueID = maxValueID + "";

            // fill out the ITVALUES table

            StringBuffer fieldList = new StringBuffer();
            StringBuffer valueList = new StringBuffer();
            // appendFieldAndValue appends a column name to fieldList and its value to valueList,
            // keeping the two lists in the same order for the INSERT.
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

            sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
            sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, valueID);
            sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, field.fieldID+"");
            sqlGenUtil.appendFieldAndValue(fieldList, "Enabled", 2, valueList, vti.isEnabled() ? "1" : "0");

            // Only one of ValueNumber and ValueText is inserted, chosen by field type, matching
            // the file variant's layout.
            if (field.fieldType == 2) {
                sqlGenUtil.appendFieldAndValue(fieldList, "ValueNumber", 2, valueList, vti.getValue());
            } else {
                sqlGenUtil.appendFieldAndValue(fieldList, "ValueText", 1, valueList, vti.getValue());
            }
            // The ITVALUES insert is posted before its mapping inserts, so in the batch each
            // mapping follows the value row it refers to.
            sqlBatchController.postSqlCommand("INSERT INTO ITVALUES (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");

            updateValueWriteProgress(recordNumber.getValue(), recordCount, fieldPercent, fieldImpact, 1, maxValueID, maxTermID);

            // fill out the ITVALUETOOBJECT table

            for (Iterator objectIDs = vti.getObjectIDs(); (objectIDs.hasNext() && !indexCancelled);) {
                TrinityValueObjectToMap mappedObject = (TrinityValueObjectToMap)objectIDs.next();

                // Fresh buffers per row are needed because appendFieldAndValue appends; reusing
                // them would join this row's columns onto the previous row's.
                fieldList = new StringBuffer();
                valueList = new StringBuffer();
                sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
                sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, valueID);
                sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, mappedObject.getObjectID() + "");
                sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, "0");
                sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", 2, valueList, mappedObject.getGrouping());
                sqlGenUtil.appendFieldAndValue(fieldList, "Preferred", 2, valueList, mappedObject.isPreferred() ? "1" : "0");
                sqlBatchController.postSqlCommand("INSERT INTO ITVALUETOOBJECT (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");

                // Each mapping row advances the caller's counter by one, as in writeValueToFile.
                updateValueWriteProgress(recordNumber.addToValue(1), recordCount, fieldPercent, fieldImpact, 1, maxValueID, maxTermID);
            }
        }
	}

	/**
	 * Writes term data to the data files.  The data is written to the ITTERMS file.
     * The term-to-object mapping is written to the ITTERMOBJECTMAP file.
	 */
	protected void writeTermToFile(Integer uniqueCollectionID, TrinityTermToIndex tti,
		MutableLong recordNumber, long recordCount, boolean isFirstRecord)
        throws IOException
	{
        // get the next term id from the global term id number
        maxTermID++;
        // Unlike the value writers, this method checks indexCancelled only inside the mapping
        // loops, so the term record is always written and the ID always advanced.
        String termID = maxTermID + "";

        // if the file is new, send the headers out first
        if (isFirstRecord) {
            StringWriter build = new StringWriter();
            // The ITTERMS header has only TermID and Keyword; unlike the other three files it has
            // no UniqueCollectionID column.
            CSVLogger.writeFirstRecord(build, "TermID");
            CSVLogger.write(build, "Keyword");
            CSVLogger.writeEndOfRecord(build, "]|#");

            dos_TERMS.writeBytes(build.toString());
        }

        // fill out the table

        StringWriter build = new StringWriter();
        CSVLogger.writeFirstRecord(build, termID);
        CSVLogger.write(build, tti.getTerm());
		CSVLogger.writeEndOfRecord(build, "]|#");

        dos_TERMS.writeBytes(build.toString());
        build = null;
        // Reports with the current counter; the term record itself does not advance it.
        updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);

        // fill out the ITTERMOBJECTMAP file

        if (isFirstRecord) {
            StringWriter tombuild = new StringWriter();
            CSVLogger.writeFirstRecord(tombuild, "UniqueCollectionID");
            CSVLogger.write(tombuild, "TermID");
            CSVLogger.write(tombuild, "ObjectID");
            CSVLogger.write(tombuild, "FieldID");
            CSVLogger.write(tombuild, "Grouping");
            CSVLogger.writeEndOfRecord(tombuild, "]|#");

            dos_TOM.writeBytes(tombuild.toString());
            tombuild = null;
        }

        // Each element of the entity iterator is a Vector of TrinityTermObjectToMap, and every
        // element of every vector becomes one ITTERMOBJECTMAP row.
        for (Iterator objectIDs = tti.getEntityIDs(); (objectIDs.hasNext() && !indexCancelled);) {
            Vector mappedObjects = (Vector)objectIDs.next();

            // The cancel flag is checked in both loops, so a cancel can stop partway through one
            // vector.
            for (int i = 0; (i < mappedObjects.size() && !indexCancelled); i++) {
                TrinityTermObjectToMap mappedObject = (TrinityTermObjectToMap)mappedObjects.elementAt(i);

                StringWriter tombuild = new StringWriter();
                CSVLogger.writeFirstRecord(tombuild, uniqueCollectionID);
                CSVLogger.write(tombuild, termID);
                CSVLogger.write(tombuild, mappedObject.getObjectID() + "");
                CSVLogger.write(tombuild, mappedObject.getFieldID() + "");
                CSVLogger.write(tombuild, mappedObject.getGrouping());
                CSVLogger.writeEndOfRecord(tombuild, "]|#");

                dos_TOM.writeBytes(tombuild.toString());
                tombuild = null;

                // Each mapping row advances the caller's counter by one.
                updateTermWriteProgress(recordNumber.addToValue(1), recordCount, maxTermID);
            }
        }
    }

    /**
	 * Posts term data as SQL commands.  The data is written to the ITTERMS table.
     * The term-to-object mapping is written to the ITTERMOBJECTMAP table.
	 */
	protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex tti,
		MutableLong recordNumber, long recordCount)
	{
        // Takes the next term ID with no cancel check, as writeTermToFile does; the ID links the
        // ITTERMS insert to its ITTERMOBJECTMAP inserts.
        maxTermID++;
        String termID = maxTermID + "";

        StringBuffer fieldList = new StringBuffer();
        StringBuffer valueList = new StringBuffer();
        SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

        sqlGenUtil.appendFieldAndValue(fieldList, "TermID", 2, valueList, termID);
        sqlGenUtil.appendFieldAndValue(fieldList, "Keyword", 1, valueList, tti.getTerm());
        // The term insert is posted before its mapping inserts.
        sqlBatchController.postSqlCommand("INSERT INTO ITTERMS (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");

        updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);

        for (Iterator objectIDs = tti.getEntityIDs(); (objectIDs.hasNext() && !indexCancelled);) {
            Vector mappedObjects = (Vector)objectIDs.next();

            for (int i = 0; (i < mappedObjects.size() && !indexCancelled); i++) {
                TrinityTermObjectToMap mappedObject = (TrinityTermObjectToMap)mappedObjects.elementAt(i);

                // New buffers per row, for the same reason as in writeValue.
                fieldList = new StringBuffer();
                valueList = new StringBuffer();
                sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
                sqlGenUtil.appendFieldAndValue(fieldList, "TermID", 2, valueList, termID);
                sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, mappedObject.getObjectID() + "");
                sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, mappedObject.getFieldID() + "");
                sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", 2, valueList, mappedObject.getGrouping());
                sqlBatchController.postSqlCommand("INSERT INTO ITTERMOBJECTMAP (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");

                // Each mapping row advances the caller's counter by one.
                updateTermWriteProgress(recordNumber.addToValue(1), recordCount, maxTermID);
            }
        }
    }

	/**
	 * Provides value reading (or batch entry) progress information
	 */
  	protected void updateValueReadProgress(long recordNumber, long records, int fieldPercent, int fieldImpact, int fieldsInGroup, long maxValueID, long maxTermID)
	{
        // Work runs only when recordNumber is a multiple of 20, including 0; for example 40
        // reports and 41 does not.
        if (recordNumber % 20 == 0) {
            long timeSpent = System.currentTimeMillis() - startTime;
            int seconds = (int)(timeSpent/1000);
            // Share of this field's records done, with a records count of zero or less treated as
            // 1; for example 250 of 1000 gives 25.
            int percent = (int)(recordNumber * 100 / (records > 0 ? records : 1));
            // Maps this field's percentage into overall progress: fieldPercent is where the field
            // starts and fieldImpact times fieldsInGroup its share. With fieldPercent 40,
            // fieldImpact 20, fieldsInGroup 1 and percent 25, this gives 40 + 500/100 = 45.
            int totalPercent = fieldPercent + (fieldImpact*fieldsInGroup*percent)/100;

            // Time estimates are refreshed at most once every 2000 ms of elapsed time; between
            // refreshes the cached strings are reused.
            if (timeSpent > (lastTime + 2000)) {
                double totalSeconds = 0.0;
                int remainingSeconds = 0;
                if (seconds > 5) {
                    // Total time is projected from the overall percentage; at 90 seconds and 45
                    // percent the total is 200 seconds, leaving 110. For the first 5 seconds the
                    // remaining time stays 0.
                    totalSeconds = (100.0 * seconds) / (fieldPercent+((fieldImpact*fieldsInGroup*percent)/100.0));
                    remainingSeconds = ((int)totalSeconds) - seconds;
                }
                elapsedTime = elapsedTime(timeSpent);
                remainingTime = formatTimeString(remainingSeconds);
                lastTime = timeSpent;
			}

            // The line ends with a carriage return and no newline, so each report starts at the
            // beginning of the same console line.
            Debug.debugOutStay("  Reading/indexing values "+recordNumber+"val ("+percent+"%, "+totalPercent+"%)/"+maxValueID+"fv/"+elapsedTime+"e/"+remainingTime+"r\r", 3);

            if (progressListener != null) {                                 // actually updating progress bar if we have one
                // Reading progress goes to the first value bar, writing progress to the second.
                progressListener.setValuePb1Value(percent);
            }
		}
	}

	/**
	 * Provides value writing progress information
	 */
  	protected void updateValueWriteProgress(long recordNumber, long records, int fieldPercent, int fieldImpact, int fieldsInGroup, long maxValueID, long maxTermID)
	{
        // Same 20-record gate, percentages and estimates as updateValueReadProgress; only the
        // message and the bar differ.
        if (recordNumber % 20 == 0) {
            long timeSpent = System.currentTimeMillis() - startTime;
            int seconds = (int)(timeSpent/1000);
            int percent = (int)(recordNumber * 100 / (records > 0 ? records : 1));
            int totalPercent = fieldPercent + (fieldImpact*fieldsInGroup*percent)/100;

            if (timeSpent > (lastTime + 2000)) {
                double totalSeconds = 0.0;
                int remainingSeconds = 0;
                if (seconds > 5) {
                    // Same projection as the read variant: at 60 seconds and an overall 30
                    // percent, the total is 200 and the remaining time 140 seconds.
                    totalSeconds = (100.0 * seconds) / (fieldPercent+((fieldImpact*fieldsInGroup*percent)/100.0));
                    remainingSeconds = ((int)totalSeconds) - seconds;
                }
                elapsedTime = elapsedTime(timeSpent);
                remainingTime = formatTimeString(remainingSeconds);

                if (progressListener != null) {
                }

                lastTime = timeSpent;
            }

            Debug.debugOutStay("  Writing values "+recordNumber+"rec ("+percent+"%, "+totalPercent+"%)/"+maxValueID+"fv/"+elapsedTime+"e/"+remainingTime+"r\r", 3);

            if (progressListener != null) {
                // Writing progress goes to the second value bar, with this field's percentage, not
                // the overall one.
                progressListener.setValuePb2Value(percent);
            }
		}
	}

	/**
	 * Provides term reading/batch entry progress information
	 */
	protected void updateTermReadProgress(long recordNumber, long records, long maxTermID)
    {
        // Terms have no field share, so only the plain percentage of records is used.
        if (recordNumber % 20 == 0) {
            long timeSpent = System.currentTimeMillis() - startTime;
            int seconds = (int)(timeSpent/1000);
            // A records count of zero or less is treated as 1, so the division is always defined.
            int percent = (int)(recordNumber * 100 / (records > 0 ? records : 1));

            if (timeSpent > (lastTime + 2000)) {
                double totalSeconds = 0.0;
                int remainingSeconds = 0;
                if (seconds > 5) {
                    // Integer division before widening to double: at 30 seconds and 20 percent the
                    // total is 150, leaving 120; a percent of 0 is treated as 1.
                    totalSeconds = (100 * seconds) / (percent > 0 ? percent : 1);
                    remainingSeconds = ((int)totalSeconds) - seconds;
                }
                elapsedTime = elapsedTime(timeSpent);
                remainingTime = formatTimeString(remainingSeconds);
                lastTime = timeSpent;
            }

            Debug.debugOutStay("  Reading/indexing terms "+recordNumber+"val ("+percent+"%)/"+maxTermID+"t/"+elapsedTime+"e/"+remainingTime+"r\r",3);

            if (progressListener != null) {                                 // actually updating progress bar if we have one
                // One is added before sending, so 0 percent shows as 1 and 100 percent as 101.
                progressListener.setTermPb1Value(percent + 1);
            }
        }
    }

	/**
	 * Provides term writing progress information
	 */
	protected void updateTermWriteProgress(long recordNumber, long records, long maxTermID)
    {
        if (recordNumber % 20 == 0) {
            long timeSpent = System.currentTimeMillis() - startTime;
            int seconds = (int)(timeSpent/1000);
            // Same calculation as updateTermReadProgress, reported on the second term bar.
            int percent = (int)(recordNumber * 100 / (records > 0 ? records : 1));

            if (timeSpent > (lastTime + 2000)) {
                double totalSeconds = 0.0;
                int remainingSeconds = 0;
                if (seconds > 5) {
                    // Integer projection as in the read variant; for example 45 seconds at 15
                    // percent gives a total of 300 and 255 remaining.
                    totalSeconds = (100 * seconds) / (percent > 0 ? percent : 1);
                    remainingSeconds = ((int)totalSeconds) - seconds;
                }
                elapsedTime = elapsedTime(timeSpent);
                remainingTime = formatTimeString(remainingSeconds);
                lastTime = timeSpent;
            }

            Debug.debugOutStay("  Writing terms "+recordNumber+"rec ("+percent+"%)/"+maxTermID+"t/"+elapsedTime+"e/"+remainingTime+"r\r", 3);

            if (progressListener != null) {
                // Adds one to the percentage, as the read variant does.
                progressListener.setTermPb2Value(percent + 1);
            }
        }
    }
}
