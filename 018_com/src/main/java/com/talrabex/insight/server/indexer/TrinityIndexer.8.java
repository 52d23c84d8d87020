package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import java.util.Iterator;
import java.util.Vector;

/**
 * Indexer state for value and term indexing. The incremental path compares the IC copies with the
 * live data per field and indexes only the differences.
 */
public class TrinityIndexer implements InsightTableNames
{

	//
	// Instance Variables
	//

	// indexing stages
	protected boolean doValueIndex = false;
	protected boolean doTermIndex = false;

	// Timing values for progress reporting
	protected long startTime, lastTime;

	// individual value id (counter)
	protected long maxValueID = 1;

	// individual term id (counter)
	protected long maxTermID = 1;

	protected TrinityIndexerField[] selectedFields;

	// Primary object table
	protected String primaryObjectTable = null;
	// Primary object key field
	protected String primaryObjectKey = null;

	protected String elapsedTime;

	/**
	 * Holds the tables that have IC copies. Fields from any other table are skipped by incremental
	 * indexing.
	 */
	protected Vector icTables; // Tables involved in incremental indexing
								// with temp full-table copies of incremental tables.

	protected DiacriticMappings dcMappings; // Diacritical character mappings (e.g. eaccute -> e)

	/**
	 * Time in milliseconds of the last incremental progress redraw. It starts small so the first
	 * check always passes.
	 */
	protected long incrementalLastTime = 400;

	/**
	 * Optional; every progress call is guarded by a null check.
	 */
	protected TrinityIndexerProgressListener progressListener = null;

    /**
    * Indicates whether the user cancelled the indexing.
    */
    protected boolean indexCancelled = false;

	//
	// Methods
	//

//
// Incremental Indexing
//

    protected void doIncrementalIndexing(Integer uniqueCollectionID)
    {
        debugOut("");
        debugOut("Incremental indexing.");
        debugOut("");

        // The first bar has 2 + fields steps: one after reading the ID counters, one after the
        // table copies, and one per field. Skipped fields and fields without a group still advance
        // it, because the step is taken before the skip.
        int pb1Value = 1;
        if (progressListener != null)
        {
            progressListener.setIncrementalIndexingText("Started");
            progressListener.setIncrementalPb1Maximum(2+selectedFields.length);
        }

        if (indexCancelled == false)
        {
            // The ID counters are refreshed from the existing index before any value is added.
            maxValueID = getMaxValueID(false);
            debugOut("Max value ID: " +maxValueID);
            maxTermID = getMaxTermID(false);
            debugOut("Max term ID:  " +maxTermID);
            debugOut("");

            if (progressListener != null)
            {
                progressListener.setIncrementalPb1Value(pb1Value++);
            }

            if (indexCancelled == false)
            {
                // Copy destination tables into temporary incremental tables.
                debugOut("Copy destination tables into temporary tables.");
                debugOut("");
                // These copies must finish before the field loop, because the preferred-value
                // checks read ITVALUES and ITVALUETOOBJECT. DTTERMS is copied whole, while the
                // other three tables are restricted to this collection, and the two map tables are
                // de-duplicated with DISTINCT.
                DatabaseConnector copier = getDatabaseConnector();
                // Copy relevant records from DTTERMOBJECTMAP into ITTERMOBJECTMAP.
                copier.setQuery("INSERT INTO ITTERMOBJECTMAP SELECT Distinct * FROM DTTERMOBJECTMAP WHERE UniqueCollectionID = " +uniqueCollectionID);
                debugOut("  DTTERMOBJECTMAP -> ITTERMOBJECTMAP.");
                copier.runUpdateQuery();
                copier.close();
                // Copy relevant records from DTVALUETOOBJECT into ITVALUETOOBJECT.
                copier.setQuery("INSERT INTO ITVALUETOOBJECT SELECT Distinct * FROM DTVALUETOOBJECT WHERE UniqueCollectionID = " +uniqueCollectionID);
                debugOut("  DTVALUETOOBJECT -> ITVALUETOOBJECT.");
                copier.runUpdateQuery();
                copier.close();
                // Copy all records from DTTERMS into ITTERMS.
                copier.setQuery("INSERT INTO ITTERMS SELECT * FROM DTTERMS");
                debugOut("  DTTERMS -> ITTERMS.");
                copier.runUpdateQuery();
                copier.close();
                // Copy relevant records from DTVALUES into ITVALUES.
                copier.setQuery("INSERT INTO ITVALUES SELECT * FROM DTVALUES WHERE UniqueCollectionID = " +uniqueCollectionID);
                debugOut("  DTVALUES -> ITVALUES.");
                copier.runUpdateQuery();
                copier.close();

                if (progressListener != null)
                {
                    progressListener.setIncrementalPb1Value(pb1Value++);
                }

                boolean updateFound;
                TrinityIndexerField currentField;
                TrinityValueToIndex vti;
                boolean preferred;

                // List of all values (ValueToIndex objects (TVTIs)) to index.
                Vector incrementalVTIs;

                for (int field = 0; field < selectedFields.length && indexCancelled == false; field++)
                {
                    if (progressListener != null)
                    {
                        progressListener.setIncrementalPb1Value(pb1Value++);
                    }

                    updateFound = false;
                    // The queue is rebuilt for each field and holds both removed and added values,
                    // in that order, for term indexing.
                    incrementalVTIs = new Vector();
                    long timeInQuery = System.currentTimeMillis();

                    //
                    // Build insertion of source data for this table/field
                    //

                    currentField = selectedFields[field];

                    // Skip fields whose table is not part of incremental indexing.
                    if (!icTables.contains(currentField.table))
                    {
                        continue;
                    }

                    clearDebugOutStay();
                    debugOut("");
                    debugOut("Field: " +currentField.sourceName);

                    TrinityFieldGroup fieldGroup = currentField.fieldGroup;

                    if (fieldGroup != null)
                    {
                        doValueIndex = true;
                        doTermIndex = true;

                        int recordNumber = 0;
                        // For example, with 4 fields the divisor is 5, so field 2 starts at 40%
                        // and each field weighs 20%.
                        int fieldPercent = field * 100 / (selectedFields.length+1 > 0 ? selectedFields.length+1 : 1);
                        int fieldImpact = 100 / (selectedFields.length+1 > 0 ? selectedFields.length+1 : 1);

                        try
                        {
                            DatabaseConnector dbConnector = null;
                            dbConnector = getDatabaseConnector();

                            String tableName = currentField.table.name;
                            String fieldName = currentField.sourceName;
                            String framingClause = "";
                            String framingClauseWhere = "";
                            String framingClauseNoPart = "";
                            String framingClauseWhereNoPart = "";
                            String[] framingClauseResults = null;
                            // The join built with false frames the live tables for the new-data
                            // query. The one built with true frames the IC copies for the old-data
                            // query.
                            framingClauseResults = constructInnerJoin(currentField, false);
                            framingClauseNoPart = framingClauseResults[0];
                            framingClauseWhereNoPart = framingClauseResults[1];
                            framingClauseResults = constructInnerJoin(currentField, true);
                            framingClause = framingClauseResults[0];
                            framingClauseWhere = framingClauseResults[1];

                            // The staging tables are emptied for every field so that rows left
                            // from the previous field never take part in this field's comparison.
                            dbConnector.setQuery("DELETE FROM IDTEMPOLD");
                            dbConnector.runUpdateQuery();
                            dbConnector.close();
                            dbConnector.setQuery("DELETE FROM IDTEMPNEW");
                            dbConnector.runUpdateQuery();
                            dbConnector.close();

                            //
                            // Insert and run new (incremental) data query.
                            //

                            // Build up new-data query.
                            String groupingFieldName = "0";
                            String icGroupingFieldName = "0";

                            // Without a grouping field, the literal 0 is selected so both queries
                            // still yield a comparable Grouping column. The IC-prefixed name is
                            // used only when the grouping table is itself one of the incremental
                            // tables; otherwise both queries read grouping from the same table.
                            if ((currentField.getGroupingFieldName() != null) &&
                                (currentField.getGroupingFieldName().length() > 0) &&
                                (currentField.getGroupingTable() != null))
                            {
                                // Find grouping value for this field, if there is one.
                                groupingFieldName = currentField.getGroupingTable().name + "." + currentField.getGroupingFieldName();
                                icGroupingFieldName = groupingFieldName;

                                // If grouping field's table is part of this query, set up IC version
                                // of name.
                                if (icTables.contains(currentField.getGroupingTable()))
                                {
                                    icGroupingFieldName = "IC" + groupingFieldName;
                                }
                            }

                            // Find preferred value for this field, if there is one.
                            String preferredFieldName = "";
                            if (currentField.getPreferredFieldName() != null)
                            {
                                preferredFieldName = currentField.getPreferredFieldName();
                            }
                            else
                            {
                                preferredFieldName = "1";
                            }

                            String valueFieldName = "";
                            boolean isDate = false;
                            // Type 3 fields are stored in ValueDate and all others in ValueText;
                            // the unused column is selected as NULL. The comparison joins only on
                            // the column chosen here.
                            if (currentField.fieldType == 3)
                            {
                                valueFieldName = "ValueDate";
                                isDate = true;
                            }
                            else
                            {
                                valueFieldName = "ValueText";
                            }

                            // Build new-data query.
                            dbConnector.setQuery("INSERT INTO IDTEMPNEW (ObjectID, ValueText, ValueDate, Grouping, Preferred) " +
                                                 "SELECT " +primaryObjectTable +"." +primaryObjectKey +" AS ObjectID, " +
                                                 (!isDate ? (tableName +"." +fieldName) : "NULL") +" AS ValueText, " +
                                                 (isDate ? (tableName +"." +fieldName) : "NULL") +" AS ValueDate, " +
                                                 groupingFieldName +" AS Grouping, " +
                                                 preferredFieldName +" AS Preferred" +
                                                 " FROM " +framingClauseNoPart +
                                                 " WHERE ((" +tableName +"." +fieldName +" IS NOT NULL)" +
                                                 ((framingClauseWhereNoPart != null) && (framingClauseWhereNoPart.length()>0) ? (" AND " +framingClauseWhereNoPart) : "") +
                                                 ") ORDER BY " +primaryObjectTable +"." +primaryObjectKey);
                            Debug.debugOutStay("  Load IDTEMPNEW table.\r", 3);
                            dbConnector.runUpdateQuery();
                            dbConnector.close();

                            // Build old-data query from the IC table copies.
                            dbConnector.setQuery("INSERT INTO IDTEMPOLD (ObjectID, ValueText, ValueDate, Grouping, Preferred) " +
                                                 "SELECT " +"IC" +primaryObjectTable +"." +primaryObjectKey +" AS ObjectID, " +
                                                 (!isDate ? ("IC" +tableName +"." +fieldName) : "NULL") +" AS ValueText, " +
                                                 (isDate ? ("IC" +tableName +"." +fieldName) : "NULL") +" AS ValueDate, " +
                                                 icGroupingFieldName +" AS Grouping, " +
                                                 preferredFieldName +" AS Preferred" +
                                                 " FROM " +framingClause +
                                                 " WHERE ((" +"IC" +tableName +"." +fieldName +" IS NOT NULL)" +
                                                 ((framingClauseWhere != null) && (framingClauseWhere.length()>0) ? (" AND " +framingClauseWhere) : "") +
                                                 ") ORDER BY " +"IC" +primaryObjectTable +"." +primaryObjectKey);
                            Debug.debugOutStay("  Load IDTEMPOLD table.\r", 3);
                            dbConnector.runUpdateQuery();
                            dbConnector.close();

                            //
                            // Compare old and new data to find changes.
                            // If there are removed or added elements,
                            // insert them as values.
                            //

                            SqlQueryGenerator queryGenerator = getQueryGenerator();

                            // A row counts as removed when no IDTEMPNEW row matches it on all four
                            // of ObjectID, the value column, Grouping and Preferred. A change to
                            // only the grouping or the preferred flag therefore shows up as one
                            // removal here plus one addition in the next query.
                            queryGenerator.addTable("IDTEMPOLD", null, new String[] {"ObjectID",valueFieldName,"Grouping","Preferred"});
                            queryGenerator.addJoin("IDTEMPNEW", "IDTEMPOLD", new String[] {"ObjectID",valueFieldName,"Grouping","Preferred"}, 2);
                            queryGenerator.appendToWhere("IDTEMPNEW.ObjectID IS NULL");
                            dbConnector.setQuery(queryGenerator.getQuery());

                            Debug.debugOutStay("  Query removed values.\r", 3);
                            dbConnector.runQuery();

                            if (dbConnector.more())
                            {
                                clearDebugOutStay();
                                debugOut("  Found removed values.");
                                long removeStartTime = System.currentTimeMillis();

                                long objectIdToRemove = -1;
                                String valueToRemove = "";

                                // Get the number of records for getting incremental values.
                                int numValues = getRecordCount(getDatabaseConnector(), dbConnector.getQuery());
                                int currentValue = 0;

                                while ((indexCancelled == false) &&
                                       (dbConnector.more()))
                                {
                                    currentValue++;
                                    timeInQuery = System.currentTimeMillis();
                                    updateFound = true;

                                    // Values are trimmed after reading, while the old/new join
                                    // compared the untrimmed column values.
                                    valueToRemove = getStringField(dbConnector, valueFieldName).trim();
                                    objectIdToRemove = getLongField(dbConnector, "ObjectID");
                                    String grouping = getStringField(dbConnector, "Grouping");

                                    // Update progress indicator
                                    if (System.currentTimeMillis() - incrementalLastTime > 200)
                                    {
                                        incrementalLastTime = System.currentTimeMillis();
                                        updateProgressIncrementalValue(currentValue, numValues, valueToRemove, removeStartTime);
                                    }

                                    // Remove original mapping from string-to-ID.
                                    vti = new TrinityValueToIndex(valueToRemove, true, true);
                                    vti.addObjectID(objectIdToRemove, true, grouping);
                                    incrementalVTIs.addElement(vti);

                                    removeValueMapping(valueToRemove, objectIdToRemove, currentField, grouping, true);

                                    // Remove normalized-diacritical mapping from string-to-ID.
                                    if ((dcMappings != null) && (currentField.fieldType == 1))
                                    {
                                        String normalizedVersion = dcMappings.normalize(valueToRemove);
                                        if (!valueToRemove.equals(normalizedVersion))
                                        {
                                            vti = new TrinityValueToIndex(normalizedVersion, true, false);
                                            vti.addObjectID(objectIdToRemove, true, grouping);
                                            incrementalVTIs.addElement(vti);

                                            removeValueMapping(normalizedVersion, objectIdToRemove, currentField, grouping, false);
                                        }
                                    }

                                    dbConnector.next();
                                }
                            }

                            // Closes the removed-values result set before the connector is reused
                            // for the added-values query.
                            dbConnector.close();

                            clearDebugOutStay();

                            // If the run is cancelled during removals, additions for this field
                            // are skipped. Removals already applied are not reverted here.
                            if (indexCancelled == false)
                            {
                                //
                                // Query values added since the last index.
                                //

                                queryGenerator = getQueryGenerator();

                                queryGenerator.addTable("IDTEMPNEW", null, new String[] {"ObjectID",valueFieldName,"Grouping","Preferred"});
                                queryGenerator.addJoin("IDTEMPNEW", "IDTEMPOLD", new String[] {"ObjectID",valueFieldName,"Grouping","Preferred"}, 1);
                                queryGenerator.appendToWhere("IDTEMPOLD.ObjectID IS NULL");
                                dbConnector.setQuery(queryGenerator.getQuery());

                                Debug.debugOutStay("  Query added values.\r", 3);
                                dbConnector.runQuery();

                                if (dbConnector.more())
                                {
                                    clearDebugOutStay();
                                    debugOut("  Found added values.");
                                    long addStartTime = System.currentTimeMillis();

                                    long objectIdToAdd = -1;
                                    String valueToAdd = "";

                                    // Get the number of records for getting incremental values.
                                    int numValues = getRecordCount(getDatabaseConnector(), dbConnector.getQuery());
                                    int currentValue = 0;

                                    while ((indexCancelled == false) &&
                                           (dbConnector.more()))
                                    {
                                        currentValue++;
                                        timeInQuery = System.currentTimeMillis();
                                        updateFound = true;

                                        valueToAdd = getStringField(dbConnector, valueFieldName).trim();
                                        objectIdToAdd = dbConnector.getLongField("ObjectID");
                                        String grouping = getStringField(dbConnector, "Grouping");

                                        // Update progress indicator
                                        if (System.currentTimeMillis() - incrementalLastTime > 200)
                                        {
                                            incrementalLastTime = System.currentTimeMillis();
                                            updateProgressIncrementalValue(currentValue, numValues, valueToAdd, addStartTime);
                                        }

                                        //
                                        // Check for other preferred values
                                        //

                                        preferred = true;
                                        int currentlyPreferred = 0;
                                        int toBePreferred = 0;

                                        // Counts the preferred values already held for this object
                                        // and field in the IT copies. Those copies are filled at
                                        // the start of the run, so this step depends on that copy
                                        // having run first.
                                        DatabaseConnector preferredConnector = getDatabaseConnector();
                                        preferredConnector.setQuery("SELECT COUNT(*) AS PrefCount" +
                                                                " FROM ITVALUES, ITVALUETOOBJECT" +
                                                                " WHERE ITVALUES.ValueID = ITVALUETOOBJECT.ValueID" +
                                                                " AND ITVALUES.FieldID = " +currentField.fieldID +
                                                                " AND " +"ITVALUETOOBJECT" +".ObjectID = " +objectIdToAdd +
                                                                " AND " +"ITVALUETOOBJECT" +".Preferred = 1");
                                        preferredConnector.runQuery();
                                        if (preferredConnector.more())
                                        {
                                            try
                                            {
                                                currentlyPreferred = preferredConnector.getIntegerField("PrefCount");
                                            }
                                            catch (Exception exc)
                                            {
                                                debugOut("Exception counting preferred values:"
                                                                    +"\n" +
                                                                    InsightUtilities.getStackTrace(exc));
                                            }
                                        }
                                        preferredConnector.close();

                                        if ((currentField.getPreferredFieldName() != null) &&
                                            (currentField.getPreferredFieldName().length() > 0))
                                        {
                                            preferred = (getIntegerField(dbConnector, currentField.getPreferredFieldName()) == 1 ? true: false);

                                            // Counts source rows for this object that the
                                            // preferred column marks with 1, within the same
                                            // framing used for the new-data query.
                                            preferredConnector.setQuery("SELECT COUNT(*) AS PrefCount" +
                                                                    " FROM " +framingClauseNoPart +
                                                                    " WHERE " +primaryObjectTable +"." +primaryObjectKey +" = " +objectIdToAdd +
                                                                    " AND " +currentField.getPreferredFieldName() +" = 1" +
                                                                    ((framingClauseWhereNoPart != null) && (framingClauseWhereNoPart.length()>0) ? (" AND " +framingClauseWhereNoPart) : ""));
                                            preferredConnector.runQuery();
                                            if (preferredConnector.more())
                                            {
                                                try
                                                {
                                                    toBePreferred = preferredConnector.getIntegerField("PrefCount");
                                                }
                                                catch (Exception exc)
                                                {
                                                    debugOut("Exception counting new preferred values:"
                                                                        +"\n" +
                                                                        InsightUtilities.getStackTrace(exc));
                                                }
                                            }
                                            preferredConnector.close();
                                        }

                                        // If no value is preferred yet, make this one preferred.
                                        if ((currentlyPreferred == 0) && (toBePreferred == 0))
                                        {
                                            preferred = true;
                                        }
                                        else if ((currentlyPreferred > 0) && preferred == true)
                                        {
                                            clearDebugOutStay();
                                            debugOut("Warning: Object " +objectIdToAdd
                                                    +" has more than one preferred value for this field."
                                                    +"\n     Marking value \"" +valueToAdd
                                                    +"\" as not preferred." );

                                            preferred = false;
                                        }

                                        // Add original mapping from string-to-ID.
                                        vti = new TrinityValueToIndex(valueToAdd, false, true);
                                        vti.addObjectID(objectIdToAdd, preferred, grouping);
                                        incrementalVTIs.addElement(vti);

                                        addValueMapping(uniqueCollectionID, valueToAdd, objectIdToAdd, currentField, grouping, preferred, true);

                                        // Add normalized-diacritical mapping from string-to-ID.
                                        if ((dcMappings != null) && (currentField.fieldType == 1))
                                        {
                                            String normalizedVersion = dcMappings.normalize(valueToAdd);
                                            if (!valueToAdd.equals(normalizedVersion))
                                            {
                                                vti = new TrinityValueToIndex(normalizedVersion, false, false);
                                                vti.addObjectID(objectIdToAdd, preferred, grouping);
                                                incrementalVTIs.addElement(vti);

                                                // The normalized mapping is always stored as not
                                                // preferred, even when the original value is
                                                // preferred. The queued entry still carries the
                                                // original's flag for term indexing.
                                                addValueMapping(uniqueCollectionID, normalizedVersion, objectIdToAdd, currentField, grouping, false, false);
                                            }
                                        }

                                        dbConnector.next();
                                    }
                                }
                            }

                            dbConnector.close();

                            clearDebugOutStay();

                        }
                        catch (Exception exc)
                        {
                            // Failures in the value comparison are reported through exitError
                            // together with the stack trace.
                            exitError( "Exception while incrementally indexing fields:" +"\n"
                                    + InsightUtilities.convertStackTraceToString(exc));
                        }

                        //
                        // Index terms of the incremental values
                        //

                        if (currentField.isKeywordSearchable() && incrementalVTIs.size() > 0)
                        {
                            clearDebugOutStay();
                            debugOut("  Indexing terms." );

                            for (int i=0; i<incrementalVTIs.size() && indexCancelled == false; i++)
                            {
                                // Counts queued values, not objects, and is passed along with the
                                // list size for term progress.
                                recordNumber++;

                                try
                                {
                                    vti = (TrinityValueToIndex) incrementalVTIs.elementAt(i);
                                    if (vti != null)
                                    {
                                        String value = vti.getValue();
                                        if ((value != null) && (value.length() > 0))
                                        {
                                            // Values are lowercased before term parsing, so terms
                                            // are indexed without case.
                                            value = value.toLowerCase();
                                            Iterator objectIDs = vti.getObjectIDs();
                                            while (objectIDs.hasNext() && indexCancelled == false)
                                            {
                                                TrinityValueObjectToMap mappedObject = (TrinityValueObjectToMap) objectIDs.next();
                                                parseKeywords(uniqueCollectionID, mappedObject.getObjectID(), value, currentField, mappedObject.getGrouping(), vti.removal, recordNumber, incrementalVTIs.size());
                                            }
                                        }
                                    }
                                }
                                catch ( Exception exc )
                                {
                                    exitError( "Exception while incrementally indexing values:"+"\n"
                                          + InsightUtilities.convertStackTraceToString( exc ) );
                                }
                            }
                        }

                        if (updateFound == false)
                        {
                            clearDebugOutStay();
                            debugOut("  No changes found.");
                        }
                    }
                    else
                    {
                        // Fields without a field group are reported and skipped; nothing is
                        // indexed for them.
                        debugOut("Error: field " +currentField.sourceName+ " has no field-group.");
                    }
                }
            }
        }

        if (progressListener != null)
        {
            progressListener.setIncrementalIndexingText("Completed");
        }

        return;
    }

    /**
     * Shows progress for one removal or addition pass, measured from that pass's own start time.
     * Values longer than 28 characters are cut and get "..." appended.
     */
    protected void updateProgressIncrementalValue(int valueNumber, int values, String value, long incrementalStartTime)
    {
        String outputValue = value;
        if (outputValue.length() > 28)
        {
            outputValue = outputValue.substring(0, 28);
            outputValue = outputValue.concat("...");
        }

        // Calculate percentage complete
        int percent = valueNumber * 100 / (values>0 ? values : 1);

        // Calculate estimated time to completion (ETATC)
        long timeSpent = System.currentTimeMillis() - incrementalStartTime;
        int seconds = (int)(timeSpent/1000);
        double totalSeconds = 0;
        int remainingSeconds = 0;
        if (seconds > 1)
        {
            // For example, 30 s spent at 25% gives 120 s total and 90 s remaining. Under 2 s, no
            // estimate is made and 0 is shown.
            totalSeconds = (double)seconds / percent * 100;
            remainingSeconds = (int)totalSeconds - seconds;
        }
        else
        {
            totalSeconds = 0;
            remainingSeconds = 0;
        }

        String incrementalElapsedTime = elapsedTime(timeSpent);
        String incrementalRemainingTime = TrinityIndexer.formatTimeString( remainingSeconds );

	    clearDebugOutStay();
        Debug.debugOutStay("  Progress: "+percent+"%   "+incrementalElapsedTime+"e/"+incrementalRemainingTime+"r, value: "+outputValue+"\r", 3);

        return;
    }

    /**
     * Unlike the value progress, elapsed time here is measured from the indexer-wide startTime,
     * and the result is stored in lastTime.
     */
    protected void updateProgressIncrementalTerm(long recordNumber, long records, String term)
    {
        String outputTerm = term;

        if (outputTerm.length() > 28)
        {
            outputTerm = outputTerm.substring(0, 28);
            outputTerm = outputTerm.concat("...");
        }

        long timeSpent = ( System.currentTimeMillis() - startTime );
        int seconds = (int) (timeSpent/1000);
		// Calculate progress as a percent
		int percent = (int) (recordNumber * 100 / (records > 0 ? records : 1));
        double totalSeconds = 0;
        int remainingSeconds = 0;

        if( seconds > 1 )
    	{
			totalSeconds = (double)seconds / percent * 100 ;
		    remainingSeconds = (int)totalSeconds - seconds;
    	}else{
		    totalSeconds = 0;
		    remainingSeconds = 0;
    	}

        String elapsedTime = elapsedTime( timeSpent );
    	String remainingTime = TrinityIndexer.formatTimeString( remainingSeconds );

        lastTime = timeSpent;

	    clearDebugOutStay();
        Debug.debugOutStay( "  Progress: " + percent + "%   "+elapsedTime +"e/" +remainingTime +"r, term: " +outputTerm +"\r", 3);

        return;
    }

    /**
     * Forwards with both trailing arguments set to 0.
     */
    protected void parseKeywords(Integer uniqueCollectionID, long objectID, String fullString, TrinityField field, String grouping, boolean removal, long recordNumber, long recordCount)
    {
        parseKeywords(uniqueCollectionID, objectID, fullString, field, grouping, removal, recordNumber, recordCount, 0, 0);
    }
}
