/*
 * Keeps a collection's search index in step with its source tables and builds its hierarchy
 * mappings. doIncrementalIndexing first copies the collection's DT tables into the IT tables.
 * Then, for each selected field whose table is listed in icTables, it loads current values into
 * IDTEMPNEW and earlier values from the IC-prefixed tables into IDTEMPOLD, and diffs the two with
 * outer joins. It updates value mappings and queues each changed value so parseKeywords can add or
 * remove its term mappings. doHierarchyIndexing gathers hierarchy and thesaurus data, reads each
 * hierarchy and then writes its mappings. The methods share maxValueID and maxTermID as running ID
 * counters, incrementalLastTime to throttle progress output, and indexCancelled, which the loops
 * check so a cancel stops work between rows.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import java.util.Iterator;
import java.util.Vector;

/**
 *  This class does the entire mess necessary for indexing.
 */
public class TrinityIndexer implements InsightTableNames
{
    /**
     * Mode flags. doFullIndex makes parseKeywords pass false as the removal flag and report
     * full-index progress. doIncrementalIndexing sets the value and term flags for every field
     * that has a field group.
     */
    protected boolean doFullIndex = false;
    protected boolean doValueIndex = false;
    protected boolean doTermIndex = false;
    protected long startTime; // system time when started
    protected long lastTime; // elapsed time of last printout
    /**
     * Running ID counters, starting at 1. parseKeywords hands maxTermID to addTermMapping inside a
     * MutableLong and stores back whatever value it leaves, so the counter carries over from one
     * call to the next.
     */
    protected long maxValueID = 1;
    protected long maxTermID = 1;
    protected TrinityIndexerField[] selectedFields;
    /**
     * Stop words handed to parseTerms along with each value before its terms are mapped.
     */
    protected String[] stopList; // Stop words
    protected TrinityHierarchy[] hierarchies;
    protected String primaryObjectTable = null;
    protected String primaryObjectKey = null;

    protected String elapsedTime;
    protected Vector icTables;
    /**
     * When null, no diacritic-free mappings are added or removed. Otherwise string fields (type 1)
     * also get a mapping for their normalized form whenever it differs from the raw text.
     */
    protected DiacriticMappings dcMappings;
    /**
     * Timestamp of the last incremental progress line. Each check compares it with the current
     * clock using a 200 ms gap, so the small start value lets the first check print at once.
     */
    protected long incrementalLastTime = 400;

    /**
     * Optional UI sink. Every call on it is guarded by a null check, so indexing also runs without
     * one.
     */
    protected TrinityIndexerProgressListener progressListener = null;

    /**
     * Checked in the loop conditions of both indexing methods and of parseKeywords' incremental
     * term loop. Setting it stops work after the current row, value or hierarchy.
     */
    protected boolean indexCancelled = false;

    /**
     *  Does the incremental indexing for this collection.
     *  @param uniqueCollectionID unique (universal) identifier for the collection.
     */
    protected void doIncrementalIndexing(Integer uniqueCollectionID)
    {
        debugOut("");
        debugOut("Incremental indexing.");
        debugOut("");

        // Progress counter for the first bar, whose maximum is 2 + selectedFields.length. It
        // reaches step 1 after reading the max IDs, step 2 after the table copies, and one more
        // step per field at the start of that field's pass. With three fields the bar goes 1, 2,
        // 3, 4, 5.
        int pbCount = 1;

        if (progressListener != null)
        {
            progressListener.setIncrementalIndexingText("Started");
            progressListener.setIncrementalPb1Maximum(2 + selectedFields.length);
        }

        if (!indexCancelled)
        {
            // Reads the current highest value and term IDs so mappings created in this run
            // continue from them.
            maxValueID = getMaxValueID(false);
            debugOut("Max value ID: " + maxValueID);
            maxTermID = getMaxTermID(false);
            debugOut("Max term ID:  " + maxTermID);
            debugOut("");

            if (progressListener != null)
                progressListener.setIncrementalPb1Value(pbCount++);

            if (!indexCancelled)
            {
                // Copy destination tables into temporary tables
                debugOut("Copy destination tables into temporary tables.");
                debugOut("");
                // Four INSERT ... SELECT statements run one after another on this connector, which
                // is closed after each update and then given the next query. The term-object map,
                // value-object map and values are filtered to this collection, while ITTERMS
                // receives every row of DTTERMS with no collection filter. The two map copies use
                // DISTINCT, so duplicate rows collapse.
                DatabaseConnector dbConn = getDatabaseConnector();
                dbConn.setQuery("INSERT INTO ITTERMOBJECTMAP SELECT Distinct * FROM DTTERMOBJECTMAP "
                    + "WHERE UniqueCollectionID = " + uniqueCollectionID);
                debugOut("  DTTERMOBJECTMAP -> ITTERMOBJECTMAP.");
                dbConn.runUpdateQuery();
                dbConn.close();
        
                dbConn.setQuery("INSERT INTO ITVALUETOOBJECT SELECT Distinct * FROM DTVALUETOOBJECT "
                    + "WHERE UniqueCollectionID = " + uniqueCollectionID);
                debugOut("  DTVALUETOOBJECT -> ITVALUETOOBJECT.");
                dbConn.runUpdateQuery();
                dbConn.close();
        
                dbConn.setQuery("INSERT INTO ITTERMS SELECT * FROM DTTERMS");
                debugOut("  DTTERMS -> ITTERMS.");
                dbConn.runUpdateQuery();
                dbConn.close();
        
                dbConn.setQuery("INSERT INTO ITVALUES SELECT * FROM DTVALUES "
                    + "WHERE UniqueCollectionID = " + uniqueCollectionID);
                debugOut("  DTVALUES -> ITVALUES.");
                dbConn.runUpdateQuery();
                dbConn.close();

                if (progressListener != null)
                    progressListener.setIncrementalPb1Value(pbCount++);

                // Each selected field is diffed and reindexed on its own. Fields whose table is
                // not in icTables are skipped without any output.
                for (int i = 0; (i < selectedFields.length) && !indexCancelled; i++)
                {
                    if (progressListener != null)
                        progressListener.setIncrementalPb1Value(pbCount++);

                    // changed turns true only once a removed or added row is actually read, and it
                    // decides whether "No changes found" is printed. valsToIndex collects removals
                    // first and additions after, so a field's term removals run before its term
                    // additions.
                    boolean changed = false; // true if anything needs to be done
                    Vector valsToIndex = new Vector();
                    int termCount = 0;
                    long as;
    
                    as = System.currentTimeMillis();
    
                    TrinityIndexerField field = selectedFields[i];
                    if (icTables.contains(field.table))
                    {
                        clearDebugOutStay();
                        debugOut("");
                        debugOut("Field: " + field.sourceName);
    
                        if (field.fieldGroup != null)
                        {
                            doValueIndex = true;
                            doTermIndex = true;
    
                            // Copy new values into indexer temporary table (ID)
                            String tableName;
                            String fieldName;
                            String tableNameOld = "";
                            String fieldNameOld = "";
                            String tableNameNew = "";
                            String fieldNameNew = "";
                            String[] innerJoin;
                            String joinNew;
                            String joinNewWhere;
                            String joinOld;
                            String joinOldWhere;
    
                            String avgField;
                            String prefered;
                            String fieldValueField;
                            String groupingField;
                            String groupingFieldOld;
    
                            int isDate = 0;
    
                            try
                            {
                                int done = 0;
                                
                                dbConn = getDatabaseConnector();
    
                                tableName = field.table.name;
                                fieldName = field.sourceName;
                                tableNameOld = "";
                                fieldNameOld = "";
                                tableNameNew = "";
                                fieldNameNew = "";
    
                                // constructInnerJoin returns a two-element array: the FROM clause
                                // and an extra WHERE condition, which may be null or empty.
                                // Passing false builds it over the current tables, and passing
                                // true builds it over the IC-prefixed tables used for the old
                                // values.
                                innerJoin = constructInnerJoin(field, false);
                                joinNew = innerJoin[0];
                                joinNewWhere = innerJoin[1];

                                innerJoin = constructInnerJoin(field, true);
                                joinOld = innerJoin[0];
                                joinOldWhere = innerJoin[1];

                                // Both scratch tables are emptied before each field so the diff
                                // compares only this field's rows.
                                dbConn.setQuery("DELETE FROM IDTEMPOLD");
                                dbConn.runUpdateQuery();
                                dbConn.close();
    
                                dbConn.setQuery("DELETE FROM IDTEMPNEW");
                                dbConn.runUpdateQuery();
                                dbConn.close();
    
                                // Without a grouping field both selects use the literal 0, so
                                // grouping never causes a difference. With one, the old side reads
                                // the IC copy of the grouping table when that table is in
                                // icTables, and otherwise the same table as the new side.
                                groupingField = "0";
                                groupingFieldOld = "0";
    
                                if ((field.getGroupingFieldName() != null)
                                    && (field.getGroupingFieldName().length() > 0)
                                    && (field.getGroupingTable() != null))
                                {
                                    groupingField = field.getGroupingTable().name + "." + field.getGroupingFieldName();
                                    groupingFieldOld = groupingField;
    
                                    if (icTables.contains(field.getGroupingTable()))
                                        groupingFieldOld = "IC" + groupingField;
                                }
    
                                // avgField stays empty, so the column lists and selects below get
                                // no extra column from it.
                                avgField = "";
    
                                // When no preferred field is configured, the literal 1 is
                                // selected, so every row in both scratch tables is marked
                                // preferred.
                                if (field.getPreferredFieldName() != null)
                                    prefered = field.getPreferredFieldName();
                                else
                                    prefered = "1";
    
                                fieldValueField = "";
                                // field type 3 holds dates
                                if (field.fieldType == 3)
                                {
                                    fieldValueField = "ValueDate";
                                    isDate = 1;
                                }
                                else
                                    fieldValueField = "ValueText";
                                
                                // Exactly one of ValueText and ValueDate receives the field value
                                // and the other gets NULL, chosen by isDate. Rows whose source
                                // value is NULL are left out. For a text field on table T, column
                                // C, each row holds the object key, T.C, NULL, the grouping and
                                // the preferred flag, taken from joinNew.
                                dbConn.setQuery("INSERT INTO IDTEMPNEW (ObjectID, ValueText, ValueDate"
                                    + avgField + ", Grouping, Preferred) "
                                    + "SELECT " + primaryObjectTable + "." + primaryObjectKey + " AS ObjectID, "
                                    + ((isDate == 0) ? (tableName + "." + fieldName) : "NULL")
                                    + " AS ValueText, " + ((isDate != 0) ? (tableName + "." + fieldName) : "NULL")
                                    + " AS ValueDate" + avgField
                                    + ", " + groupingField + " AS Grouping"
                                    + ", " + prefered + " AS Preferred"
                                    + " FROM " + joinNew + " WHERE ((" + tableName
                                    + "." + fieldName + " IS NOT NULL)"
                                    + ((joinNewWhere != null && joinNewWhere.length() > 0) ? " AND " + joinNewWhere : "")
                                    + ")"
                                    + " ORDER BY " + primaryObjectTable + "."
                                    + primaryObjectKey);

                                Debug.debugOutStay("  Load IDTEMPNEW table.\r", 3);
                                dbConn.runUpdateQuery();
                                dbConn.close();
                                
                                // Copy old values into indexer temporary table (OLD)
                                dbConn.setQuery("INSERT INTO IDTEMPOLD (ObjectID, ValueText, ValueDate"
                                    + avgField + ", Grouping, Preferred) "
                                    + "SELECT IC" + primaryObjectTable + "."
                                    + primaryObjectKey
                                    + " AS ObjectID, " + ((isDate == 0) ? ("IC" + tableName + "." + fieldName) : "NULL")
                                    + " AS ValueText, " + ((isDate != 0) ? ("IC" + tableName + "." + fieldName) : "NULL")
                                    + " AS ValueDate" + avgField
                                    + ", " + groupingFieldOld + " AS Grouping"
                                    + ", " + prefered + " AS Preferred"
                                    + " FROM " + joinOld + " WHERE ((" + "IC" + tableName
                                    + "." + fieldName + " IS NOT NULL)"
                                    + ((joinOldWhere != null && joinOldWhere.length() > 0) ? " AND " + joinOldWhere : "")
                                    + ")"
                                    + " ORDER BY " + "IC" + primaryObjectTable
                                    + "." + primaryObjectKey);

                                // The old side mirrors the new one but reads every column through
                                // the IC-prefixed tables and joinOld, so both scratch tables hold
                                // rows of the same shape from before and after the change.
                                Debug.debugOutStay("  Load IDTEMPOLD table.\r", 3);
                                dbConn.runUpdateQuery();
                                dbConn.close();
                                
                                // Query removed values
                                SqlQueryGenerator qGen = getQueryGenerator();
                                // Removed values are rows in IDTEMPOLD with no IDTEMPNEW row
                                // matching on object, value, grouping and preferred flag; the IS
                                // NULL test on the joined ObjectID picks them out. A change in any
                                // of the four columns therefore shows up as one removal here and
                                // one addition below.
                                qGen.addTable("IDTEMPOLD", null, new String[]{"ObjectID", fieldValueField, "Grouping", "Preferred"});
                                qGen.addJoin("IDTEMPNEW", "IDTEMPOLD", new String[]{"ObjectID", fieldValueField, "Grouping", "Preferred"}, 2);
                                qGen.appendToWhere("IDTEMPNEW.ObjectID IS NULL");
                                
                                dbConn.setQuery(qGen.getQuery());

                                Debug.debugOutStay("  Query removed values.\r", 3);

                                dbConn.runQuery();
    
                                if (dbConn.more())
                                {
                                    clearDebugOutStay();
                                    debugOut("  Found removed values.");

                                    long t = System.currentTimeMillis();
                                    // The total is counted through a separate connector by
                                    // rerunning the same query, giving the progress percent its
                                    // denominator.
                                    int totalRecords = getRecordCount(getDatabaseConnector(), dbConn.getQuery());

                                    // The loop also stops on cancel, leaving the rest of this
                                    // field's removed rows unread.
                                    while (!indexCancelled && dbConn.more())
                                    {
                                        done++;
                                        
                                        changed = true; // started removing
    
                                        as = System.currentTimeMillis();
                                        // Values are trimmed before mapping, so leading or
                                        // trailing spaces never produce a separate value.
                                        String valText = getStringField(dbConn, fieldValueField).trim();
                                        long objectID = getLongField(dbConn, "ObjectID");
                                        String grouping = getStringField(dbConn, "Grouping");
    
                                        // Progress is printed at most once per 200 ms so logging
                                        // does not slow the loop.
                                        if ((System.currentTimeMillis() - incrementalLastTime) > 200)
                                        {
                                            incrementalLastTime = System.currentTimeMillis();
                                            updateProgressIncrementalValue(done, totalRecords, valText, t);
                                        }
    
                                        // The removed value is always queued for term removal along with
                                        // its diacritic free form.
                                        TrinityValueToIndex valToRemove = new TrinityValueToIndex(valText, true, true);
                                        // Each removed value is queued with its object and
                                        // grouping, flagged for removal, so the term pass deletes
                                        // its term mappings.
                                        valToRemove.addObjectID(objectID, true, grouping);
                                        valsToIndex.addElement(valToRemove);
    
                                        // removeValueMapping drops the object's link to the raw
                                        // value. The normalized form below gets its own call with
                                        // the last flag false.
                                        removeValueMapping(valText, objectID, field, grouping, true);
    
                                        // Remove diacritic free mapping as well (field type 1 holds strings)
                                        if (dcMappings != null && field.fieldType == 1)
                                        {
                                            // normalize gives the diacritic-free form of the text.
                                            // When it equals the raw text, nothing extra is
                                            // removed.
                                            String free = dcMappings.normalize(valText);
    
                                            if (!valText.equals(free))
                                            {
                                                valToRemove = new TrinityValueToIndex(free, true, false);
                                                valToRemove.addObjectID(objectID, true, grouping);
                                                valsToIndex.addElement(valToRemove);
                                                removeValueMapping(free, objectID, field, grouping, false);
                                            }
                                        }

                                        dbConn.next();
                                    }
                                }
    
                                // Closed before dbConn is reused for the added-values query.
                                dbConn.close();
                                clearDebugOutStay();
                                
                                if (!indexCancelled)
                                {
                                    // Query added values
                                    qGen = getQueryGenerator();
                                    // The mirror of the removed query: IDTEMPNEW rows with no
                                    // exact match in IDTEMPOLD are new or changed values.
                                    qGen.addTable("IDTEMPNEW", null, new String[]{"ObjectID", fieldValueField, "Grouping", "Preferred"});
                                    qGen.addJoin("IDTEMPNEW", "IDTEMPOLD", new String[]{"ObjectID", fieldValueField, "Grouping", "Preferred"}, 1);
                                    qGen.appendToWhere("IDTEMPOLD.ObjectID IS NULL");
                                    
                                    dbConn.setQuery(qGen.getQuery());

                                    Debug.debugOutStay("  Query added values.\r", 3);
                                    dbConn.runQuery();
    
                                    if (dbConn.more())
                                    {
                                        clearDebugOutStay();
                                        debugOut("  Found added values.");

                                        long t = System.currentTimeMillis();
                                        int totalRecords = getRecordCount(getDatabaseConnector(), dbConn.getQuery());
                                        // done restarts at zero so the added pass reports its own
                                        // percent.
                                        done = 0;

                                        while (!indexCancelled && dbConn.more())
                                        {
                                            done++;

                                            changed = true; // started adding
    
                                            as = System.currentTimeMillis();
                                            String valText = getStringField(dbConn, fieldValueField).trim();
                                            long objectID = dbConn.getLongField("ObjectID");
                                            String grouping = getStringField(dbConn, "Grouping");
    
                                            if ((System.currentTimeMillis() - incrementalLastTime) > 200)
                                            {
                                                incrementalLastTime = System.currentTimeMillis();
                                                updateProgressIncrementalValue(done, totalRecords, valText, t);
                                            }
    
                                            // pref starts true and is replaced by the row's
                                            // Preferred column only when a preferred field is
                                            // configured.
                                            boolean pref = true;
                                            int prefCount = 0;
                                            int prefCount2 = 0;
    
                                            // IC data field preferred search
                                            DatabaseConnector dbConn2 = getDatabaseConnector();
                                            // prefCount counts preferred mappings already held in
                                            // ITVALUES and ITVALUETOOBJECT for this field and
                                            // object. A failed read leaves it at 0 and only logs
                                            // the exception.
                                            dbConn2.setQuery("SELECT COUNT(*) AS PrefCount FROM ITVALUES, ITVALUETOOBJECT WHERE "
                                                + "ITVALUES.ValueID = ITVALUETOOBJECT.ValueID "
                                                + "AND ITVALUES.FieldID = " + field.fieldID
                                                + " AND " + "ITVALUETOOBJECT" + ".ObjectID = "
                                                + objectID
                                                + " AND " + "ITVALUETOOBJECT" + ".Preferred = 1");
                                            dbConn2.runQuery();
    
                                            if (dbConn2.more())
                                            {
                                                try
                                                {
                                                    prefCount = dbConn2.getIntegerField("PrefCount");
                                                }
                                                catch(Exception e)
                                                {
                                                    debugOut("Exception counting preferred values:\n"
                                                        + InsightUtilities.getStackTrace(e));
                                                }
                                            }
    
                                            dbConn2.close();
    
                                            // DT data field preferred search
                                            if (field.getPreferredFieldName() != null
                                                && (field.getPreferredFieldName().length() > 0))
                                            {
                                                // The Preferred column holds the source preferred
                                                // field as selected into IDTEMPNEW, so pref follows
                                                // the row's own marking.
                                                pref = (getIntegerField(dbConn, "Preferred") == 1);
    
                                                // prefCount2 counts source rows for this object
                                                // whose preferred field equals 1, using the same
                                                // join and condition that loaded IDTEMPNEW.
                                                dbConn2.setQuery("SELECT COUNT(*) AS PrefCount FROM " + joinNew
                                                    + " WHERE " + primaryObjectTable + "." + primaryObjectKey
                                                    + " = " + objectID
                                                    + " AND " + field.getPreferredFieldName() + " = 1"
                                                    + ((joinNewWhere != null && joinNewWhere.length() > 0) ? " AND " + joinNewWhere : ""));
                                                dbConn2.runQuery();
    
                                                if (dbConn2.more())
                                                {
                                                    try
                                                    {
                                                        prefCount2 = dbConn2.getIntegerField("PrefCount");
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        debugOut("Exception counting new preferred values:\n"
                                                            + InsightUtilities.getStackTrace(e));
                                                    }
                                                }
    
                                                dbConn2.close();
                                            }
    
                                            // If no preferred exists, then first must be preferred
                                            // If one preferred exists and this is preferred, then fine and good
                                            // If multiple exists then make sure only one is preferred
                                            if (prefCount == 0 && prefCount2 == 0)
                                                pref = true;
                                            else if (prefCount > 0 && pref)
                                            {
                                                clearDebugOutStay();
                                                debugOut("Warning: Object " + objectID + " has more than one preferred value for this field."
                                                    + "\n     Marking value \"" + valText + "\" as not preferred.");
                                                pref = false;
                                            }
    
                                            // Worked cases: with no preferred field and no
                                            // existing preferred mapping, both counts are 0, so
                                            // pref is true. If the IT tables already hold a
                                            // preferred mapping for the object, prefCount is 1,
                                            // and a value arriving with pref true is demoted to
                                            // false. A row whose Preferred column is 0 stays false
                                            // whatever the counts.
                                            TrinityValueToIndex valToAdd = new TrinityValueToIndex(valText, false, true);
                                            valToAdd.addObjectID(objectID, pref, grouping);
                                            valsToIndex.addElement(valToAdd);
    
                                            // The raw text's value mapping is written with the
                                            // resolved preferred flag.
                                            addValueMapping(uniqueCollectionID, valText, objectID, field, grouping, pref, true);
    
                                            // Add diacritic free mapping as well. We always add diacritic free mappings.
                                            if (dcMappings != null && field.fieldType == 1)
                                            {
                                                String free = dcMappings.normalize(valText);
    
                                                if (!valText.equals(free))
                                                {
                                                    // The normalized form is queued for terms with the
                                                    // same preferred flag, but its value mapping is
                                                    // stored with pref false.
                                                    valToAdd = new TrinityValueToIndex(free, false, false);
                                                    valToAdd.addObjectID(objectID, pref, grouping);
                                                    valsToIndex.addElement(valToAdd);
                                                    addValueMapping(uniqueCollectionID, free, objectID, field, grouping, false, false);
                                                }
                                            }

                                            dbConn.next();
                                        }
                                    }
                                }
    
                                dbConn.close();
                                clearDebugOutStay();
                            }
                            catch(Exception e)
                            {
                                // Any exception during the diff of this field is passed to
                                // exitError with its stack trace.
                                exitError("Exception while incrementally indexing fields:\n"
                                    + InsightUtilities.convertStackTraceToString(e));
                            }

                            // Value mappings above are written for every field that has a field
                            // group; term mappings follow only for keyword-searchable fields.
                            if (field.isKeywordSearchable())
                            {
                                if (valsToIndex.size() > 0)
                                {
                                    // Index values
                                    clearDebugOutStay();
                                    debugOut("  Indexing terms.");

                                    // termCount counts queued values, not terms, and is passed
                                    // with valsToIndex.size() as the done and total pair for
                                    // progress. Each value is lowercased before parsing, so terms
                                    // are mapped in lower case.
                                    for (int k = 0; k < valsToIndex.size() && !indexCancelled; k++)
                                    {
                                        termCount++;

                                        try
                                        {
                                            TrinityValueToIndex valToIndex = (TrinityValueToIndex)valsToIndex.elementAt(k);
    
                                            if (valToIndex != null)
                                            {
                                                String val = valToIndex.getValue();
    
                                                if (val != null && val.length() > 0)
                                                {
                                                    val = val.toLowerCase();
    
                                                    // Add or remove the terms for each object of this value
                                                    Iterator it = valToIndex.getObjectIDs();
    
                                                    // Each queued value carries exactly one object,
                                                    // added when it was created. Its removal flag
                                                    // decides whether parseKeywords adds or deletes the
                                                    // term mappings.
                                                    while (it.hasNext() && !indexCancelled)
                                                    {
                                                        TrinityValueObjectToMap toMap = (TrinityValueObjectToMap)it.next();
                                                        parseKeywords(uniqueCollectionID, toMap.getObjectID(), val, field, toMap.getGrouping(),
                                                                valToIndex.removal, termCount, valsToIndex.size());
                                                    }
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            // An exception for one value is reported through
                                            // exitError, and then the loop condition is checked
                                            // again for the next value.
                                            exitError("Exception while incrementally indexing values:\n"
                                                + InsightUtilities.convertStackTraceToString(e));
                                        }
                                    }
                                }
                            }
    
                            if (changed == false)
                            {
                                clearDebugOutStay();
                                debugOut("  No changes found.");
                            }
                        }
                        else
                            debugOut("Error: field " + field.sourceName + " has no field-group.");
                    }
                }
            }
        }

        // Set after the run regardless of indexCancelled.
        if (progressListener != null)
            progressListener.setIncrementalIndexingText("Completed");
    }

    /**
     * Prints one progress line for the value loops: the percent of rows done, the time elapsed
     * since t, an estimate of the time remaining, and the current value cut to 28 characters.
     */
    protected void updateProgressIncrementalValue(int done, int totalRecords, String text, long t)
    {
        String val = text;

        // A value longer than 28 characters keeps its first 28 and gains "...", giving 31
        // characters.
        if (val.length() > 28)
            val = val.substring(0, 28).concat("...");

        // A totalRecords of 0 is replaced by 1 in the divisor. With 25 of 100 rows done, the
        // percent is 25.
        int percent = (int)((done * 100) / (totalRecords > 0 ? totalRecords : 1));
        t = System.currentTimeMillis() - t;
        int estSeconds = ((int)(t / 1000));
        double secs = 0.0;
        int estRemainingSeconds = 0;

        // Estimates by finding the rate so far and the percentage, and then
        // using that to estimate the total number of seconds it will take
        // to get to 100%
        if (estSeconds > 1)
        {
            // Worked example: 10 seconds elapsed at 25 percent gives 10 / 25 * 100 = 40 seconds in
            // total, so 30 remain. For the first two seconds the estimate stays 0.
            secs = ((double)estSeconds / percent * 100.0);
            estRemainingSeconds = ((int)secs) - estSeconds;
        }

        // elapsedTime receives the elapsed milliseconds, while formatTimeString receives whole
        // seconds.
        String as = elapsedTime(t);
        String estR = formatTimeString(estRemainingSeconds); // estimated remaining time

        clearDebugOutStay();
        Debug.debugOutStay("  Progress: " + percent + "%   " + as + "e/" + estR + "r, value: " + val + "\r", 3);
    }

    /**
     * Works like updateProgressIncrementalValue but for terms. Elapsed time runs from startTime
     * rather than from the start of a pass, and lastTime is updated with it.
     */
    protected void updateProgressIncrementalTerm(long done, long totalRecords, String text)
    {
        String term = text;
        long currentTime;

        if (term.length() > 28)
            term = term.substring(0, 28).concat("...");

        currentTime = System.currentTimeMillis() - startTime;
        int estSeconds = ((int)(currentTime / 1000));
        int percent = (int)((done * 100) / (totalRecords > 0 ? totalRecords : 1));
        double secs = 0.0;
        int estRemainingSeconds = 0;

        // Estimates by finding the rate so far and the percentage, and then
        // using that to estimate the total number of seconds it will take
        // to get to 100%
        if (estSeconds > 1)
        {
            secs = ((double)estSeconds / percent * 100.0);
            estRemainingSeconds = ((int)secs) - estSeconds;
        }

        String as = elapsedTime(currentTime);
        String estR = formatTimeString(estRemainingSeconds); // estimated remaining time
        lastTime = currentTime;

        clearDebugOutStay();
        Debug.debugOutStay("  Progress: " + percent + "%   " + as + "e/" + estR + "r, term: " + term + "\r", 3);
    }

    /**
     *  Parses a value and adds the terms to the inverted index.
     *  @param uniqueCollectionID      unique (universal) identifier for the collection.
     *  @param objectID     object that contains this value.
     *  @param value        field value string to parse.
     *  @param field        the field.
     *  @param grouping     value for the group field, not the grouping ID.
     *  @param removal      is this value for term removal?
     */
    protected void parseKeywords(Integer uniqueCollectionID, long objectID, String value, TrinityField field,
            String grouping, boolean removal, long done, long totalRecords)
    {
        // Delegates with valueDone and valueTotal set to 0; only the full-index branch passes
        // these to updateProgress.
        parseKeywords(uniqueCollectionID, objectID, value, field, grouping, removal, done, totalRecords, 0, 0);
    }

    /**
     *  @see TrinityIndexer#parseKeywords(Integer,long,String,TrinityField,String,boolean,long,long)
     */
    protected void parseKeywords(Integer uniqueCollectionID, long objectID, String value, TrinityField field,
            String grouping, boolean removal, long done, long totalRecords, int valueDone, int valueTotal)
    {
        // Terms come from parseTerms with the stop list. An empty result means no mapping calls
        // are made.
        Vector terms = parseTerms(value, stopList);

        for (int z = 0; z < terms.size(); z++)
        {
            String term = (String)terms.elementAt(z);

            // In a full index, removal is always passed as false, and progress is reported before
            // and after every term without throttling.
            if (doFullIndex)
                updateProgress(done, totalRecords, valueDone, valueTotal, 1, maxValueID, maxTermID);

            if (doFullIndex)
            {
                // maxTermID is wrapped so addTermMapping can advance it; the value read back
                // becomes the starting point for later terms. Each call gets a fresh connector.
                MutableLong termID = new MutableLong(maxTermID);
                addTermMapping(uniqueCollectionID, term, objectID, field.getFieldID(), grouping, false, true, termID,
                    getDatabaseConnector());
                maxTermID = termID.getValue();

                updateProgress(done, totalRecords, valueDone, valueTotal, 1, maxValueID, maxTermID);
            }
            else
            {
                MutableLong termID = new MutableLong(maxTermID);
                // The incremental path passes the removal flag, so queued removals delete term
                // mappings and additions create them.
                addTermMapping(uniqueCollectionID, term, objectID, field.getFieldID(), grouping, removal, true, termID,
                    getDatabaseConnector());
                maxTermID = termID.getValue();

                // Throttled by the same 200 ms rule as the value loops, and shares
                // incrementalLastTime with them.
                if ((System.currentTimeMillis() - incrementalLastTime) > 200)
                {
                    incrementalLastTime = System.currentTimeMillis();
                    updateProgressIncrementalTerm(done, totalRecords, term);
                }
            }
        }
    }

    /**
     *  Generates the hierarchies.
     *  @param uniqueCollectionID      unique (universal) identifier for the collection.
     *  @param fullIndex  indicates the type of indexing being done.
     */
    protected void doHierarchyIndexing(Integer uniqueCollectionID, boolean fullIndex)
    {
        debugOut("");
        debugOut("Hierarchy generation.");
        debugOut("");

        // hierarchies is read only after these two calls, and it may still be null or empty, which
        // every check below allows for.
        gatherHierarchyData();
        gatherThesaurusRelationTypes();

        if (progressListener != null)
        {
            progressListener.setBorderTitle("Hierarchy Indexing");
            progressListener.setHierarchyStatusText("Started");
            // All three bars get the hierarchy count as their maximum, or 0 when there are none.
            progressListener.setHierarchyPb1Maximum(hierarchies != null ? hierarchies.length : 0);
            progressListener.setHierarchyPb1Value(0);
            progressListener.setHierarchyPb2Maximum(hierarchies != null ? hierarchies.length : 0);
            progressListener.setHierarchyPb2Value(0);
            progressListener.setHierarchyPb3Maximum(hierarchies != null ? hierarchies.length : 0);
            progressListener.setHierarchyPb3Value(0);
        }

        if (hierarchies == null || hierarchies.length == 0)
        {
            debugOut("");
            debugOut("No hierarchies to generate.");
            debugOut("");
        }

        // Read in all the hierarchy values
        for (int i = 0; !indexCancelled && hierarchies != null && i < hierarchies.length; i++)
        {
            // First phase: processHierarchy reads each hierarchy's values, then its nodes are
            // cleared before the next one, and the second bar is updated as each finishes.
            TrinityHierarchy hierarchy = hierarchies[i];
            processHierarchy(hierarchy);
            hierarchy.clearHierarchyNodes();

            if (progressListener != null)
                progressListener.setHierarchyPb2Value(i + 1);
        }

        if (progressListener != null)
        {
            // The third bar is reset to the hierarchy count and set to 1 before the mapping phase
            // starts.
            progressListener.setHierarchyPb3Maximum(hierarchies != null ? hierarchies.length : 0);
            progressListener.setHierarchyPb3Value(1);
        }

        // Create mappings for each hierarchy
        for (int i = 0; !indexCancelled && hierarchies != null && i < hierarchies.length; i++)
        {
            // Second phase: writes each hierarchy's mappings, passing fullIndex through so they
            // match the kind of indexing being done.
            createHierarchyMappings(uniqueCollectionID, hierarchies[i], fullIndex);

            if (progressListener != null)
                progressListener.setHierarchyPb3Value(i + 1);
        }

        if (progressListener != null && !indexCancelled)
            progressListener.setHierarchyStatusText("Completed");

        // The status ends as "Completed" only when the run was not cancelled; otherwise it is
        // replaced by "Cancelled".
        if (progressListener != null && !progressListener.getHierarchyStatusText().equals("Completed"))
            progressListener.setHierarchyStatusText("Cancelled");
    }

}
