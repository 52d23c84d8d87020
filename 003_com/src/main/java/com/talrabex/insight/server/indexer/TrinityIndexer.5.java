/*
 * Builds indexing metadata and runs the value-indexing phase of a collection index.
 * gatherFieldData reads one row per field from IRFIELDS joined to IRTYPES and resolves each
 * field's table, grouping table, join and field group against the tables, joins and fieldGroups
 * arrays, so those arrays must already be filled. doValueIndexing walks selectedFields, reads each
 * field's rows, skips consecutive repeats, and collects distinct values through registerValue into
 * a sorted map. It then writes them either to two load files or through writeValue, and flushes
 * the SQL batch. doFullIndexing runs value indexing and then term indexing, and every long loop
 * polls the shared indexCancelled flag so a cancel stops work between rows or values.
 */
package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Keeps configuration, metadata arrays and output streams as protected fields that the gather
 * methods fill and the indexing drivers read, so the gather methods must run before the drivers.
 */
public class TrinityIndexer implements InsightTableNames {

    /**
     * doFileLoad chooses between writing values to load files and writing them through writeValue;
     * doValueIndex is set on entry to doValueIndexing, and doTermIndex only changes the wording of
     * its final timing log.
     */
    protected boolean doFileLoad  = false;
    protected boolean doValueIndex = false;
    protected boolean doTermIndex  = false;

    protected long timeSpent   = -1;
    /**
     * Starts at 1 and is replaced with the result of getMaxValueID(true) at the start of
     * doValueIndexing, then handed to every progress update together with maxTermID.
     */
    protected long maxValueID = 1;
    protected long maxTermID   = 1;

    protected Properties properties;

    protected Vector values;

    /**
     * gatherFieldData matches IDs against tables, joins and fieldGroups with loops that read their
     * lengths without a null check, so all three arrays must be non-null before it runs.
     */
    protected TrinityTable[] tables;
    protected TrinityIndexerField[] fields;
    /**
     * The fields that doValueIndexing iterates; it must be non-null, and its length sizes the
     * per-field progress bar and the percentage split.
     */
    protected TrinityIndexerField[] selectedFields;
    protected TrinityJoin[] joins;
    protected TrinityFieldGroup[] fieldGroups;

    /**
     * Filled by gatherStopList and searched case-insensitively by isStopWord.
     */
    protected String[] stopList;

    protected ThesaurusRelationType[] thesaurusRelationTypes;

    /**
     * Set by findFirstClassOneEntity to the first field that has a field group but no join.
     */
    protected TrinityIndexerField firstClassOneEntity;

    /**
     * A null or empty value is replaced from properties or with a default by setPrimaryObjectTable
     * and setPrimaryObjectKey; the key names the column read as each row's object ID.
     */
    protected String primaryObjectTable = null;
    protected String primaryObjectKey   = null;

    /**
     * When non-null, every value indexed is also registered in its normalized form if that form
     * differs.
     */
    protected DiacriticMappings dcMappings;

    /**
     * doFullIndexing and doValueIndexing call this controller without a null check, so it must be
     * set before indexing starts.
     */
    protected SqlBatchController sqlBatchController = null;

    protected TrinityIndexerProgressListener progressListener = null;
    protected boolean indexCancelled = false;

    /**
     * The load file names and streams are only used when doFileLoad is set; doValueIndexing opens
     * the streams before the field loop and closes and clears them afterwards.
     */
    protected String loadFilename_VALUES = null;
    protected String loadFilename_VTO    = null;

    protected DataOutputStream dos_VALUES = null;
    protected DataOutputStream dos_VTO    = null;


    /**
     * Gathers field data.
     */
    protected void gatherFieldData() {
        // Builds the fields array from a single query, so the array follows IRFIELDS.DisplayOrder,
        // and each lookup below keeps the first matching entry.
        debugOut("");
        debugOut("Gathering field information.");

        try {
            DatabaseConnector dbConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("IRFIELDS", null, "*");
            queryGenerator.addTable("IRTYPES", null, "*");
            queryGenerator.addJoin("IRFIELDS", new String[] {"FieldType"}, "IRTYPES", new String[] {"TypeID"}, 0);
            queryGenerator.addOrderBy("IRFIELDS", "DisplayOrder");
            dbConnector.setQuery(queryGenerator.getQuery());
            dbConnector.runQuery();

            Vector fieldsVector = new Vector();

            // create a TrinityIndexerField object for each field...
            debugOut("");
            // With no rows, exitError is called; if it returns, the connector is still closed and
            // fields becomes an empty array.
            if (!dbConnector.more()) {
                exitError("Cannot gather collection data from IRFIELDS table.");
            } else {
                // A cancel ends the loop early, and the fields read so far are still copied into
                // the array.
                while (dbConnector.more() && !indexCancelled) {
                    TrinityIndexerField field = new TrinityIndexerField();
                    field.fieldID = getIntegerField(dbConnector, "FieldID");
                    field.displayName = getStringField(dbConnector, "DisplayName");
                    field.setType(getStringField(dbConnector, "TypeCode"));
                    field.sourceName = getStringField(dbConnector, "FieldName");
                    field.searchable = getIntegerField(dbConnector, "KeywordSearchable") == 1;
                    field.setPreferredFieldName(getStringField(dbConnector, "PreferredFieldName"));

                    // HierarchyID is optional; any failure reading it leaves the field's hierarchy
                    // setting untouched.
                    try {
                      field.setHierarchyID(dbConnector.getIntegerField("HierarchyID"));
                    } catch (Exception exc) {
                      // do nothing...
                    }

                    // A missing GroupingFieldName column or a failed read gives null, which later
                    // makes grouping reads fail and fall back to "0" during value indexing.
                    String groupingFieldName = null;
                    try {
                      groupingFieldName = dbConnector.getFieldByName("GroupingFieldName");
                    } catch (Exception exc) {
                      groupingFieldName = null;
                    }
                    field.setGroupingFieldName(groupingFieldName);

                    // set the table and join in the field.
                    int tableID = 0;

                    // A missing or unreadable GroupingTableID becomes 0, so the grouping table is
                    // set only if some table carries ID 0; otherwise it stays unset.
                    try {
                      tableID = dbConnector.getIntegerField("GroupingTableID");
                    } catch (Exception exc) {
                      tableID = 0;
                    }
                    // find the grouping TrinityTable object for this field, and store
                    // in the TrinityIndexerField object
                    for (int i=0; i < tables.length; i++) {
                        if (tableID == tables[i].tableID) {
                            field.setGroupingTable(tables[i]);
                            break;
                        }
                    }

                    // Unlike the optional columns above, TableID, JoinPath and FieldGroupID are
                    // read through getIntegerField, and an unmatched table ID leaves field.table
                    // unset.
                    tableID = getIntegerField(dbConnector, "TableID");

                    // find the TrinityTable object for this field, and store
                    // in the TrinityIndexerField object
                    for (int i=0; i < tables.length; i++) {
                        if (tableID == tables[i].tableID) {
                            field.table = tables[i];
                            break;
                        }
                    }

                    // find the join path for this field
                    int joinID = 0;
                    joinID = getIntegerField(dbConnector, "JoinPath");

                    field.joinID = joinID;
                    // A JoinPath of 0 or less means no join, and an unmatched positive ID also
                    // leaves join null; findFirstClassOneEntity treats a null join as having no
                    // join path.
                    if (joinID > 0) {
                        // find the first join TrinityJoin object for this field
                        for (int i=0; i < joins.length; i++) {
                            if (joinID == joins[i].joinID) {
                                field.join = joins[i];
                                break;
                            }
                        }
                    }

                    // Set the field group for this field...
                    int fieldGroupID = 0;
                    fieldGroupID = getIntegerField(dbConnector, "FieldGroupID");

                    // A missing group is only logged here; the search below still runs and matches
                    // a field group whose ID is 0 if one exists.
                    if (fieldGroupID == 0)
                        debugOut("Error: " + field.displayName + " has no field-group set!");

                    // Find the field-group with the correct ID for the field...
                    for (int i = 0; i < fieldGroups.length; i++) {
                        if (fieldGroupID == fieldGroups[i].fieldGroupID) {
                            field.fieldGroup = fieldGroups[i];
                            break;
                        }
                    }

                    // A field left without a group is still kept, but doValueIndexing later logs
                    // it and indexes nothing for it.
                    if (field.fieldGroup != null){
                      debugOut("  Field #" + field.fieldID + ": " + field.displayName + ", field group " +
                               field.fieldGroup.fieldGroupID);
                    } else {
                      debugOut("  Field #" + field.fieldID + ": " + field.displayName + " has no field-group!");
                    }


                    debugOut("    first join: " + field.join);

                    fieldsVector.addElement(field);
                    // Advancing the cursor at the end of each pass is what moves the loop on;
                    // without it the same row would be read forever.
                    dbConnector.next();
                }
            }
            dbConnector.close();

            // move from the vector into our array
            fields = new TrinityIndexerField[fieldsVector.size()];
            for (int i=0; i < fields.length; i++)
                fields[i] = (TrinityIndexerField)fieldsVector.elementAt(i);

        } catch (Exception exc) {
            exitError("Exception while gathering field data:\n" +
                    InsightUtilities.convertStackTraceToString(exc));
        }
    }


    /**
     * Gathers the stop list.
     */
    protected void gatherStopList() {
        try {
            // If getStopList throws, the assignment never happens and stopList keeps its earlier
            // value.
            stopList = getStopList(getDatabaseConnector());
        } catch (Exception exc) {
            exitError("Exception while gathering field-group data:\n" +
                    InsightUtilities.convertStackTraceToString(exc));
        }
    }


    /**
     * Returns the <code>TrinityTable</code> for a given <code>tableID</code>,
     * required for joins.
     * NOTE: Assumes there is only one table for a given tableID.
     */
    protected TrinityTable getTable(int tableID) {
        // Returns null when tables is null or no entry matches; the first match wins, and the ID
        // comes from getTableID() rather than the tableID field that gatherFieldData compares.
        for (int i=0; tables != null && i < tables.length; i++)
            if (tables[i].getTableID() == tableID)
                return tables[i];
        return null;
    }


    /**
     * Returns the <code>TrinityJoin</code> for a given <code>joinID</code>, required
     * for constructing a field query.
     */
    protected TrinityJoin getJoin(int joinID) {
        // Linear scan that returns the first join with the ID, or null when joins is null or
        // nothing matches.
        for (int i=0; joins != null && i < joins.length; i++)
            if (joins[i].joinID == joinID)
                return joins[i];
        return null;
    }


    /**
     * Returns the <code>TrinityIndexerField</code> for a given <code>fieldID</code>
     */
    protected TrinityIndexerField getField(int fieldID) {
        // Linear scan over fields; returns null before gatherFieldData has filled the array or
        // when no field has this ID.
        for (int i = 0; fields != null && i < fields.length; i++)
            if (fields[i].fieldID == fieldID)
                return fields[i];
        return null;
    }


    /**
     * Checks for a stop word in the list of stop words.
     */
    protected boolean isStopWord(String term) {
        // A null term or null list gives false and null entries are skipped; the match ignores
        // case, so "The" is a stop word when the list holds "the".
        for (int i=0; term != null && stopList != null && i < stopList.length; i++)
            if (stopList[i] != null && stopList[i].equalsIgnoreCase(term))
                return true;
        return false;
    }


    /**
     * Returns the thesaurus relation type with the given type code.
     */
    protected ThesaurusRelationType getThesaurusRelationType(int typeCode) {
        // Returns the first relation type whose code equals typeCode, or null when the array is
        // null or nothing matches.
        for (int i=0; thesaurusRelationTypes != null && i < thesaurusRelationTypes.length; i++)
            if (thesaurusRelationTypes[i].getTypeCode() == typeCode)
                return thesaurusRelationTypes[i];
        return null;
    }


    /**
     * Returns the thesaurus relation type with the given abbreviation, ignoring case.
     */
    protected ThesaurusRelationType getThesaurusRelationType(String abbr) {
        // A null abbreviation or null array gives null, and entries without an abbreviation are
        // skipped, so "bt" matches an entry abbreviated "BT".
        for (int i=0; abbr != null && thesaurusRelationTypes != null && i < thesaurusRelationTypes.length; i++)
            if (thesaurusRelationTypes[i].getAbbreviation() != null && thesaurusRelationTypes[i].getAbbreviation().equalsIgnoreCase(abbr))
                return thesaurusRelationTypes[i];
        return null;
    }


    /**
     * Sets / overrides the primary object table.
     *
     */
    protected void setPrimaryObjectTable() {
        // Only an unset or empty name is replaced, so a table name set earlier wins over the
        // properties; a property present but empty is taken as is and leaves the name empty.
        if (primaryObjectTable == null || primaryObjectTable.length() == 0) {
            primaryObjectTable = "Objects";
            if (properties != null)
                primaryObjectTable = properties.getProperty("PrimaryObjectTable", "Objects");
        }
    }


    /**
     * Sets / overrides the primary object key.
     *
     */
    protected void setPrimaryObjectKey() {
        // Follows the same rules as the table name, falling back to "ObjectID" when no properties
        // exist or the property is absent.
        if (primaryObjectKey == null || primaryObjectKey.length() == 0) {
            primaryObjectKey = "ObjectID";
            if (properties != null)
                primaryObjectKey = properties.getProperty("PrimaryObjectKey", "ObjectID");
        }
    }


    /**
     * Finds the first class 1 entity that has no join path that we can use.
     */
    protected boolean findFirstClassOneEntity() {
        // Scans in DisplayOrder order and needs fields to be non-null; it returns false and leaves
        // firstClassOneEntity unchanged when every grouped field has a join.
        for (int i=0; i < fields.length; i++) {
            if (fields[i].fieldGroup != null && fields[i].join == null) {
                firstClassOneEntity = fields[i];
                return true;
            }
        }
        return false;
    }


    /**
     * Main driver for indexing.
     *
     * @param uniqueCollectionID
     */
    protected void doFullIndexing(Integer uniqueCollectionID) {

        // Term indexing runs only after value indexing and is skipped when a cancel arrived during
        // the value phase.
        if (!indexCancelled) {
            doValueIndexing(uniqueCollectionID);
        }

        if (!indexCancelled) {
            doTermIndexing(uniqueCollectionID, true);
        }

        debugOut("");
        // The batch controller's time is divided by 1000 and truncated to int before formatting,
        // the same way as the wall-clock timings in doValueIndexing.
        debugOut("SQL command execution time: " +
                           formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
    }


    /**
     * Main driver for value-based indexing.
     *
     * @param uniqueCollectionID
     */
    protected void doValueIndexing(Integer uniqueCollectionID) {

        // sTime marks the start of the phase for the "before file load" and "including waits"
        // timings at the end.
        long sTime = System.currentTimeMillis();
        doValueIndex = true;

        debugOut("");
        debugOut("Value indexing for UID: " + uniqueCollectionID.toString());
        debugOut("");

        FileOutputStream fos_VALUES = null;
        FileOutputStream fos_VTO    = null;

        BufferedOutputStream bos_VALUES = null;
        BufferedOutputStream bos_VTO    = null;

        boolean isFirstRecord = true;

        // Both files are opened before any field is processed; if opening fails, doFileLoad is
        // cleared so that, should exitError return, values go through writeValue instead.
        if (doFileLoad) {
            try {
                fos_VALUES = new FileOutputStream(loadFilename_VALUES);
                bos_VALUES = new BufferedOutputStream(fos_VALUES);
                dos_VALUES = new DataOutputStream(bos_VALUES);

                fos_VTO = new FileOutputStream(loadFilename_VTO);
                bos_VTO = new BufferedOutputStream(fos_VTO);
                dos_VTO = new DataOutputStream(bos_VTO);

                // do not write any data to the files just yet!

            } catch (IOException exc) {
                doFileLoad = false;
                exitError("Exception while indexing fields:\n" +
                        InsightUtilities.convertStackTraceToString(exc));
            }
        }

        // query the maximum value ID from the database.
        maxValueID = getMaxValueID(true);
        debugOut("Max value ID: " + maxValueID);
        debugOut("Time spent getting maxValueID: "+formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));

        // Progress bar 3 counts finished fields and is advanced to field + 1 at the end of each
        // pass, including passes for skipped fields.
        if (progressListener != null) {
          progressListener.setBorderTitle("Value Indexing");
          progressListener.setValuePb3Maximum(selectedFields.length);
        }

        // for each field...
        for (int field = 0 ; field < selectedFields.length; field++) {

            if (!indexCancelled) {
                if (progressListener != null) {
                  progressListener.reportTime(System.currentTimeMillis(), selectedFields.length);

                  progressListener.setValuePb1Value(0);
                  progressListener.setValuePb1Maximum(100);
                  progressListener.setValuePb2Value(0);
                    }

                TrinityIndexerField currentField = selectedFields[field];

                // A field already marked processed is skipped, so a second call only indexes
                // fields not yet done.
                if (!currentField.isProcessed()) {

                    TrinityFieldGroup fieldGroup = currentField.fieldGroup;

                    if (fieldGroup != null) {

                        //////////////////////////////////
                        //// PERFORM DATABASE QUERIES ////
                        //////////////////////////////////

                        MutableLong recordNumber = new MutableLong();
                        long totalRecords = 0;
                        // Splits the progress range by field count plus one; with 3 selected
                        // fields the divisor is 4, so field index 2 gives fieldPercent 2*100/4 =
                        // 50 and fieldImpact 100/4 = 25.
                        int fieldPercent = field * 100 / ((selectedFields.length + 1) > 0 ? (selectedFields.length + 1) : 1);
                        int fieldImpact = 100 / ((selectedFields.length + 1) > 0 ? (selectedFields.length + 1) : 1);

                        String fieldsList = "";

                        fieldsList = currentField.sourceName;
                        debugOut("  Field: " + fieldsList);

                        if (progressListener != null) {
                          progressListener.setValueIndexingFieldText("" + fieldsList);
                        }

                        // map to hold a combined field objectID / value
                        Map vtiMap = new TreeMap();
                        Collection valuesToIndex = vtiMap.values();
                        TrinityValueToIndex vti;

                        long objectID;
                        String value;

                        boolean preferred = true;
                        boolean allValuesNull = true;

                        // These hold the previous row's object, raw value and grouping so that
                        // exact repeats in consecutive rows can be skipped.
                        long lastObjectID = 0;
                        String lastValue = "";
                        String lastGrouping = "";

                        if (!indexCancelled) {

                            try {
                                // run the query
                                DatabaseConnector dbConnector = getDatabaseConnector();

                                // The same field query is run twice on fresh connectors, once to
                                // count rows and once to read them, so the two results can differ
                                // if the data changes in between.
                                String fieldQuery = constructFieldQuery(currentField);

                                clearDebugOutStay();
                                Debug.debugOutStay("  Querying field values.\r", 3);

                                long currTime = System.currentTimeMillis();
                                // get the count of records for the query
                                totalRecords = getRecordCount(dbConnector, fieldQuery);
                                debugOut("Total record count: " + totalRecords);
                                debugOut("Time spent getting record count: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));
                                currTime = System.currentTimeMillis();

                                // get the records for the query
                                dbConnector = getDatabaseConnector();
                                dbConnector.setQuery(fieldQuery);
                                dbConnector.runQuery();
                                debugOut("Time spent getting records: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));


                                clearDebugOutStay();

                                // for each record...
                                currTime = System.currentTimeMillis();
                                long timeSpent = 0;
                                long totalPreferredTime = 0;
                                long totalRegisterTime = 0;
                                // Tracks whether the current object already has a preferred value;
                                // it is reset whenever objectID changes, so duplicates are only
                                // caught among consecutive rows of one object.
                                boolean objectIdAlreadyMarkedPreferred = false;
                                while (dbConnector.more() && !indexCancelled) {

                                    // get the objectID for this record
                                    objectID = getLongField(dbConnector, primaryObjectKey);

                                    // get the preferred value
                                    if (currentField.preferredFieldName != null && currentField.preferredFieldName.length() != 0)
                                        try { preferred = dbConnector.getIntegerFieldByName(currentField.preferredFieldName) == 1; } catch (Exception exc) { preferred = true; }
                                    else
                                        preferred = true;

                                    // A null grouping or a failed read becomes "0", so rows
                                    // without grouping data still compare equal to each other.
                                    String grouping = "0";
                                    try {
                                      grouping = dbConnector.getFieldByName(currentField.getGroupingFieldName());
                                      if (grouping == null) grouping = "0";
                                    } catch (Exception exc) {
                                      grouping = "0";
                                    }

                                    // get the value of the field
                                    try {
                                      value = dbConnector.getFieldByName(currentField.sourceName);
                                    } catch (Exception exc) {
                                       value = null;
                                    };

                                    // A null value is never registered, and a row is skipped when
                                    // value, object and grouping all equal the previous row's; the
                                    // comparison uses the untrimmed value, so "Oak " after "Oak"
                                    // is not skipped.
                                    if (value != null && (!value.equals(lastValue) || objectID != lastObjectID || !grouping.equals(lastGrouping))) {
                                        if (objectID != lastObjectID) objectIdAlreadyMarkedPreferred = false;

                                        lastObjectID = objectID;
                                        lastValue = value;
                                        lastGrouping = grouping;

                                        // Trimming happens after the repeat check, so entries
                                        // differing only in spacing reach registerValue as the
                                        // same text.
                                        value = value.trim();

                                        // date fields are stored as numeralized dates
                                        if (currentField.fieldType == 3)
                                            value = "" + numeralizeDate(value);

                                        allValuesNull = false;

                                        // Only the first preferred value per object stays
                                        // preferred; for object 7 with "Oak" then "Elm" both
                                        // flagged, "Elm" is logged and registered as not
                                        // preferred.
                                        if (preferred) {
                                          long aTime = System.currentTimeMillis();
                                          if (objectIdAlreadyMarkedPreferred) {
                                            debugOut("Warning: Object " + objectID + " has more than one preferred value for this field." +
                                                     "\n     Marking value \"" + value + "\" as not preferred.");
                                            preferred = false;
                                          } else {
                                            objectIdAlreadyMarkedPreferred = true;
                                          }
                                          timeSpent = System.currentTimeMillis() - aTime;
                                          totalPreferredTime += timeSpent;
                                        }

                                        // Register the normal value
                                        long aTime = System.currentTimeMillis();
                                        registerValue(vtiMap, value, true, objectID, preferred, grouping);

                                        // If DiacriticMappings were supplied, register the normalized version...
                                        if (dcMappings != null) {
                                            // The normalized form is registered with false for
                                            // both flags, and only when it differs from the value,
                                            // so a value with nothing to normalize is registered
                                            // once.
                                            String normalizedVersion = dcMappings.normalize(value);

                                            if (!value.equals(normalizedVersion))
                                                registerValue(vtiMap, normalizedVersion, false, objectID, false, grouping);
                                        }
                                        timeSpent = System.currentTimeMillis() - aTime;
                                        totalRegisterTime += timeSpent;
                                    }
                                    if (!indexCancelled)
                                        updateValueReadProgress(recordNumber.addToValue(1), totalRecords, fieldPercent, fieldImpact, 1, maxValueID, maxTermID);

                                    dbConnector.next();
                                }
                                debugOut("Total time spent processing records: " + formatTimeString((int)((System.currentTimeMillis() - currTime)/ 1000)));

                                dbConnector.close();


                                // Still true here when every row had a null value, or the query
                                // returned no rows.
                                if (allValuesNull) {
                                    clearDebugOutStay();
                                    debugOut("No values found for this field.");
                                }

                            } catch (Exception exc) {
                                exitError("Exception while indexing fields:\n" +
                                        InsightUtilities.convertStackTraceToString(exc));
                            }

                        }

                        ////////////////////////////////////
                        //// PERFORM FILE WRITING / LOADING
                        ////////////////////////////////////

                        totalRecords = 0;

                        // get total objectID assignments count...
                        for (Iterator values = valuesToIndex.iterator(); values.hasNext() && !indexCancelled;) {
                            vti = (TrinityValueToIndex)values.next();
                            totalRecords = totalRecords + (long)vti.getObjectIDCount();
                        }

                        debugOut("Total record count: " + totalRecords);

                        // reset the recordNumber for progress indicator
                        recordNumber.setValue(0);

                        clearDebugOutStay();

                        if (!indexCancelled) {
                            try {
                                long currTime = System.currentTimeMillis();
                                // for each distinct value in the field...
                                for (Iterator values = valuesToIndex.iterator(); values.hasNext();) {
                                    vti = (TrinityValueToIndex)values.next();
                                    if (indexCancelled)
                                        break;

                                    // write the value and objectID assignments to the
                                    // load files or the database
                                    if (doFileLoad) {
                                        // isFirstRecord is declared outside the field loop, so it
                                        // is true only for the first value written to the files in
                                        // the whole run.
                                        writeValueToFile(uniqueCollectionID, vti, currentField, recordNumber, totalRecords, fieldPercent, fieldImpact, isFirstRecord);
                                        isFirstRecord = false;
                                    }
                                    else
                                        writeValue(uniqueCollectionID, vti, currentField, recordNumber, totalRecords, fieldPercent, fieldImpact);
                                }
                                debugOut("");
                                debugOut("Time spent writing values: " + formatTimeString((int)((System.currentTimeMillis() - currTime) / 1000)));
                            } catch (Exception exc) {
                                exitError("Exception while indexing values:\n" +
                                        InsightUtilities.getStackTrace(exc));
                            }
                        }

                        // The field is marked processed after both phases, including when a cancel
                        // cut either phase short, so a later call will not revisit it.
                        if (currentField instanceof TrinityIndexerField)
                            ((TrinityIndexerField)currentField).setProcessed(true);

                        // Dropping both references lets this field's map be collected before the
                        // next field builds its own.
                        vtiMap = null;
                        valuesToIndex = null;

                    } else {
                      // Fields without a group are logged and left unprocessed, so they are
                      // checked again on the next call.
                      debugOut("Error: field " + currentField.sourceName + " has no field-group.");
                    }
                }
            }

            clearDebugOutStay();

            if (progressListener != null) {
              progressListener.setValuePb3Value(field + 1);
            }
        }

        // Closing each DataOutputStream flushes its buffer to the file, so the load files are
        // complete before they are loaded below; clearing the fields marks them closed.
        try {
            if (dos_VALUES != null) {
                dos_VALUES.close();
                dos_VALUES = null;
            }
            if (dos_VTO != null) {
                dos_VTO.close();
                dos_VTO = null;
            }
        } catch (IOException e) {
            exitError("Exception while indexing values:\n" +
                    InsightUtilities.getStackTrace(e));
        }

        // This call here executes any remaining SQL commands waiting to be executed.
        sqlBatchController.executeRemainingCommands();

        // When term indexing will follow, the SQL time is reported as a running total, since term
        // indexing keeps using the same batch controller.
        if (!doTermIndex) {
            debugOut("");
            debugOut("SQL command execution time: " + formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
        }
        else {
            debugOut("");
            debugOut("SQL command execution time so far: " + formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
        }

        if (doFileLoad) {
            debugOut("Time spent in value indexing phase before file load: " +
                     formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
            // Control files are generated only for the two value files, with the two remaining
            // file arguments passed as null, and a failed load is reported through exitError.
            generateLoadControlFiles(uniqueCollectionID, loadFilename_VALUES, loadFilename_VTO, null, null);
            if (!loadedFiles(loadFilename_VALUES, loadFilename_VTO))
                exitError("Could not upload files.");
        }
        // The final progress state is set even when the phase was cancelled.
        if (progressListener != null) {
          progressListener.setValueIndexingFieldText("Completed");
          progressListener.setValuePb1Value(100);
          progressListener.setValuePb2Value(100);
        }
        debugOut("Time spent in value indexing phase including waits: " +
                 formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
    }


}
