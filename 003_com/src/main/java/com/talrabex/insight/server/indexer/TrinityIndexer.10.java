/*
 * Builds and refreshes a collection's search index. Field text is split into terms that are mapped
 * to objects, hierarchy trees are built from term and relation tables, and their nodes are mapped
 * to objects; a final step asks the collection server to rebuild its live caches. All of these
 * share the progress listener, the indexCancelled flag, the doFullIndex mode, the start time and
 * the running ID counters. doHierarchyIndexing writes the node rows for every hierarchy before it
 * maps any of them, because the mapping step selects from ITHIERARCHYNODES.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.SqlTable;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Instance fields carry state across indexing phases, so one instance should drive a single
 * indexing run at a time.
 */
public class TrinityIndexer implements InsightTableNames
{
    protected Integer uniqueCollectionID = null;
    /**
     * Chooses the path in parseKeywords: full-index progress reporting versus incremental
     * add/remove with throttled term output.
     */
    protected boolean doFullIndex = false;
    protected boolean updateLiveCaches = false;
    /**
     * startTime is the base for all elapsed-time figures, and lastTime records the elapsed
     * milliseconds of the latest incremental progress line.
     */
    protected long startTime, lastTime;
    /**
     * Running ID counters that start at 1. maxTermID is wrapped in a MutableLong for each
     * addTermMapping call and read back afterwards, so IDs assigned by one call carry over to the
     * next.
     */
    protected long maxValueID = 1, maxTermID = 1;

    protected TrinityIndexerField [] fields;
    protected String [] stopList;
    protected TrinityHierarchy [] hierarchies;
    protected String elapsedTime;
    /**
     * Wall-clock milliseconds of the last incremental progress line. The initial value is far
     * below the current clock, so the first term always prints.
     */
    protected long incrementalLastTime = 400;
    protected String serverAddress = DEFAULT_SERVER_ADDRESS;
    protected int serverPort = DEFAULT_SERVER_PORT;
    protected TrinityIndexerProgressListener progressListener = null;
    /**
     * Polled by every hierarchy and record loop; once it is set, the loops stop at their next
     * check instead of throwing.
     */
    protected boolean indexCancelled = false;

    /**
     * Prints a single rewritten console line with percent done, elapsed time, estimated remaining
     * time and the current term. For example, recordNumber 50 of 200 gives 25%; after 10,000 ms
     * that is 10 seconds, so the total estimate is 10 / 25 * 100 = 40 seconds and 30 seconds
     * remain.
     */
    protected void updateProgressIncrementalTerm(long recordNumber, long records, String term)
    {
        String outputTerm = term;
        // Terms over 28 characters are cut to 28 and given "...", so a 40-character term prints as
        // 31 characters.
        if (outputTerm.length() > 28)
        {
            outputTerm = outputTerm.substring(0, 28);
            outputTerm = outputTerm.concat("...");
        }
        long timeSpent = System.currentTimeMillis() - startTime;
        int seconds = (int)(timeSpent / 1000);
        // A record count of zero or less is replaced by 1 to avoid dividing by zero.
        int percent = (int)(recordNumber * 100 / (records > 0 ? records : 1));
        double totalSeconds = 0;
        int remainingSeconds = 0;
        // In the first second or so, no estimate is made and the remaining time shows as zero.
        if (seconds > 1)
        {
            totalSeconds = ((double)seconds / percent * 100.0);
            remainingSeconds = (int)totalSeconds - seconds;
        }
        else
        {
            totalSeconds = 0.0;
            remainingSeconds = 0;
        }
        String incrementalElapsedTime = elapsedTime(timeSpent);
        String incrementalRremainingTime = formatTimeString(remainingSeconds);
        lastTime = timeSpent;
        // Clears the previous "stay" line before writing the new one, which ends in a carriage
        // return so it overwrites itself.
        clearDebugOutStay();
        Debug.debugOutStay("  Progress: " + percent + "%   " + incrementalElapsedTime + "e/"
            + incrementalRremainingTime + "r, term: " + outputTerm + "\r", 3);
    }

    /**
     * Convenience overload that passes 0 for both fieldPercent and fieldImpact.
     */
    protected void parseKeywords(Integer uniqueCollectionID, long objectID, String fullString, TrinityField field,
        String grouping, boolean removal, long recordNumber, long recordCount)
    {
        parseKeywords(uniqueCollectionID, objectID, fullString, field, grouping, removal, recordNumber, recordCount, 0, 0);
    }

    /**
     * Splits fullString into terms with the stop list applied, then records one term-to-object
     * mapping per term for the given field and grouping.
     */
    protected void parseKeywords(Integer uniqueCollectionID, long objectID, String fullString, TrinityField field,
        String grouping, boolean removal, long recordNumber, long recordCount,
        int fieldPercent, int fieldImpact)
    {
        Vector terms = parseTerms(fullString, stopList);
        for (int i=0; i<terms.size(); i++)
        {
            String word = (String)terms.elementAt(i);
            // On a full index, progress is reported before each term and again after the mapping,
            // with the updated maxTermID.
            if (doFullIndex)
            {
                updateProgress(recordNumber, recordCount, fieldPercent, fieldImpact,
                    1, maxValueID, maxTermID);
            }
            if (doFullIndex)
            {
                MutableLong maxTermIDWrapped = new MutableLong(maxTermID);
                // A full index always passes false for removal, so the removal argument only takes
                // effect on incremental runs.
                addTermMapping(uniqueCollectionID, word, objectID, field.getFieldID(), grouping, false, true, maxTermIDWrapped, getDatabaseConnector());
                maxTermID = maxTermIDWrapped.getValue();
                updateProgress(recordNumber, recordCount, fieldPercent, fieldImpact,
                    1, maxValueID, maxTermID);
            }
            else
            {
                MutableLong maxTermIDWrapped = new MutableLong(maxTermID);
                addTermMapping(uniqueCollectionID, word, objectID, field.getFieldID(), grouping, removal, true, maxTermIDWrapped, getDatabaseConnector());
                maxTermID = maxTermIDWrapped.getValue();
                // Incremental runs throttle console output to at most one line every 200 ms,
                // however many terms are processed.
                if (System.currentTimeMillis() - incrementalLastTime > 200)
                {
                    incrementalLastTime = System.currentTimeMillis();
                    updateProgressIncrementalTerm(recordNumber, recordCount, word);
                }
            }
        }
    }

    /**
     * Runs hierarchy indexing in two passes over all hierarchies. The first builds and stores each
     * hierarchy's nodes and relations; the second maps the stored nodes to objects, reading from
     * the temporary or the live value tables depending on readFromTemp.
     */
    protected void doHierarchyIndexing(Integer uniqueCollectionID, boolean readFromTemp)
    {
        debugOut("");
        debugOut("Hierarchy generation.");
        debugOut("");
        // Hierarchy definitions and relation types are loaded before anything else, because both
        // loops below and processHierarchy depend on them.
        gatherHierarchyData();
        gatherThesaurusRelationTypes();

        // Set initial hierarchy status labels and progress bars.
        if (progressListener != null)
        {
            progressListener.setBorderTitle("Hierarchy Indexing");
            progressListener.setHierarchyStatusText("Started");
            // All three bars are sized to the number of hierarchies, with 0 when none are defined.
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
        
        // With no hierarchies, this loop and the mapping loop run zero times and only the status
        // labels are updated.
        for (int i = 0; !indexCancelled && hierarchies != null && i < hierarchies.length; i++)
        {
            TrinityHierarchy currentHierarchy = hierarchies[i];            
            processHierarchy(currentHierarchy);
            // Node lists are released once each hierarchy has been written, which keeps at most
            // one hierarchy's tree in memory.
            currentHierarchy.clearHierarchyNodes();
            if (progressListener != null)
                progressListener.setHierarchyPb2Value(i + 1);
        }
        
        // Update progress bar in prep to start indexing hierarchy to records.
        if (progressListener != null)
        {
            progressListener.setHierarchyPb3Maximum(hierarchies != null ? hierarchies.length : 0);
            // Bar 3 starts at 1 rather than 0 before the mapping pass begins.
            progressListener.setHierarchyPb3Value(1);
        }
        
        for (int i = 0; !indexCancelled && hierarchies != null && i < hierarchies.length; i++)
        {
            TrinityHierarchy currentHierarchy = hierarchies[i];
            // Mappings join against ITHIERARCHYNODES rows, so this depends on the first loop
            // having finished for every hierarchy.
            createHierarchyMappings(uniqueCollectionID, currentHierarchy, readFromTemp);
            if (progressListener != null)
                progressListener.setHierarchyPb3Value(i + 1);
        }

        // Finally, set the hierarchy labels to the appropriate outcome.
        if (progressListener != null)
            progressListener.setHierarchyStatusText("Completed");        

        if (progressListener != null)
        {
            String hierarchyStatusText = progressListener.getHierarchyStatusText();
            if (!(hierarchyStatusText.equals("Completed")))
                progressListener.setHierarchyStatusText("Cancelled");
        }
    }

    /**
     * Loads one hierarchy's terms and relationships from its configured tables, numbers the nodes
     * into trees, then inserts one ITHIERARCHYNODES row per node and one ITHIERARCHYNODERELATIONS
     * row per node and relative pair. Database exceptions and errors are logged and swallowed, so
     * a failing hierarchy does not stop the others.
     */
    protected void processHierarchy(TrinityHierarchy hierarchy)
    {
        clearDebugOutStay();
        if (hierarchy != null)
        {
            debugOut("");
            debugOut("  Processing hierarchy: " + hierarchy.getHierarchyName());
            debugOut("");
            // If either the terms table or the relations table is undefined, the method returns
            // before a connector is obtained, and the hierarchy gets no rows.
            if (hierarchy.getTermsTable() == null)
            {
                debugOut("Terms table is not defined -> terms table ID: " + hierarchy.getTermsTableID());
                return;
            }
            if (hierarchy.getRelationsTable() == null)
            {
                debugOut("Term relationships table is not defined -> term relations table ID: " + hierarchy.getRelationsTableID());
                return;
            }

            DatabaseConnector connector = getDatabaseConnector();
            SqlQueryGenerator query;
            SqlTable table1;

            try
            {
                // If there are no hierarchy nodes, read them in from database.
                if (hierarchy.getHierarchyNodes() == null || hierarchy.getHierarchyNodes().size() == 0)
                {
                    clearDebugOutStay();
                    debugOut("  Fetching lexicon.");
                    query = getQueryGenerator();
                    query.addTable(hierarchy.getTermsTable().getTableName(), new String[] {hierarchy.getTermIDColumnName(), hierarchy.getTermColumnName()});
                    // The hierarchy-ID filter is added only when a hierarchy-ID column is
                    // configured; otherwise every row of the table is read.
                    if (hierarchy.getHierarchyIDColumnName() != null && hierarchy.getHierarchyIDColumnName().length() > 0)
                        query.appendToWhere(hierarchy.getHierarchyIDColumnName() + " = " + hierarchy.getHierarchyID());
                    String termsQuery = query.getQuery();

                    // The row count comes from the same query before it runs and serves only as
                    // the denominator for progress.
                    int record = 0, recordCount = getRecordCount(connector, termsQuery);
                    connector.setQuery(termsQuery);
                    debugOut("Get hierarchy terms query:\n" + connector.getQuery());
                    connector.runQuerySafe();
                    while (!indexCancelled && connector.more())
                    {
                        TrinityHierarchyNode node = new TrinityHierarchyNode();
                        node.hierarchyID = hierarchy.getHierarchyID();
                        node.termID = connector.getIntegerField(hierarchy.getTermIDColumnName());
                        node.term = connector.getStringField(hierarchy.getTermColumnName());
                        // A null term becomes an empty string and other terms are trimmed; the
                        // object mapping later matches on this text.
                        if (node.term == null)
                            node.term = "";
                        else
                            node.term = node.term.trim();
                        hierarchy.addHierarchyNode(node);
                        record++;
                        updateProgress(System.currentTimeMillis() - startTime, record, recordCount,
                         "  Reading hierarchy term (" + record + " / " + recordCount + ") ", "");
                        connector.next();
                    }
                    connector.close();
                }

                // If there are hierarchy nodes, read their relationships in from database.
                clearDebugOutStay();
                // Relationships are read only when at least one node exists, because they link
                // node term IDs.
                if (hierarchy.getHierarchyNodes() != null && hierarchy.getHierarchyNodes().size() > 0)
                {
                    clearDebugOutStay();
                    debugOut("  Fetching lexicon relationships.");
                    query = getQueryGenerator();
                    query.addTable(hierarchy.getRelationsTable().getTableName(),
                       new String [] {hierarchy.getRelTermID1ColumnName(), hierarchy.getRelTermID2ColumnName()});
                    // Only ANSI-compliant hierarchies select a relation-type column; the others
                    // use one default type for every row.
                    if (hierarchy.isAnsiCompliant())
                    {
                        table1 = query.getTableByTableName(hierarchy.getRelationsTable().getTableName());
                        if (table1 != null)
                        {
                            table1.addColumnSelection(hierarchy.getRelationTypeColumnName());
                        }
                    }


                    if (hierarchy.getHierarchyIDColumnName() != null && hierarchy.getHierarchyIDColumnName().length() > 0)
                        query.appendToWhere(hierarchy.getHierarchyIDColumnName() + " = " + hierarchy.getHierarchyID());
                    String termRelationshipsQuery = query.getQuery();

                    int record = 0, recordCount = getRecordCount(connector, termRelationshipsQuery);
                    connector.setQuery(termRelationshipsQuery);
                    debugOut("Get term relationships query:\n" + connector.getQuery());
                    connector.runQuerySafe();
                    // This default relation type is looked up once and reused for every row unless
                    // the hierarchy supplies a per-row type.
                    ThesaurusRelationType relationType = getThesaurusRelationType(4);
                    ThesaurusRelationType inverseRelationType = null;
                    while (!indexCancelled && connector.more())
                    {
                        if (hierarchy.isAnsiCompliant())
                            relationType = getThesaurusRelationType(
                                        connector.getStringField(hierarchy.getRelationTypeColumnName()));
                        // The inverse type is derived from the forward type's code, so each
                        // relationship is recorded in both directions.
                        if (relationType != null)
                            inverseRelationType = getThesaurusRelationType(
                                ThesaurusRelationType.getInverseTypeCode(relationType.getTypeCode()));

                        hierarchy.addNodeRelationship(connector.getIntegerField(hierarchy.getRelTermID1ColumnName()),
                                                        connector.getIntegerField(hierarchy.getRelTermID2ColumnName()),
                                                        relationType, inverseRelationType);
                        record++;
                        updateProgress(System.currentTimeMillis() - startTime, record, recordCount,
                         "  Reading term relationship (" + record + " / " + recordCount + ") ", "");
                        connector.next();
                    }
                    connector.close();
                }

                // Sort and assemble the relationships into generation hierarchy trees.
                List hierarchyNodes = hierarchy.getHierarchyNodes();
                if (hierarchyNodes != null)
                {
                    clearDebugOutStay();
                    debugOut("  Assembling parent/child relationships.");                                
                    // Nodes are sorted before numbering, so their order here decides the index
                    // each node receives.
                    Collections.sort(hierarchyNodes);
                    TrinityHierarchyNode node;
                    int lastHIndex = 0;
                    for (int i=0; !indexCancelled && i<hierarchyNodes.size(); i++)
                    {
                        node = (TrinityHierarchyNode)hierarchyNodes.get(i);
                        // Only root nodes (no parent) start a numbering pass. Each call returns
                        // the next free index, which becomes the start for the next root, so
                        // indices run on across all trees of the hierarchy.
                        if (node.getParent() == null)
                            lastHIndex = node.setHierarchyNodesIndices(lastHIndex, 0);
                    }
    
                    // Write out the generation hierarchy export rows to the database, as well
                    // as the hierarchy relationships.
                    debugOut("  Writing hierarchy nodes.");
                    // Column names and values are appended in pairs to two parallel buffers, which
                    // keeps the INSERT column list and value list aligned.
                    SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
                    StringBuffer fieldList, valueList;
                    ThesaurusRelationType relationType;
                    TrinityHierarchyNode nodeRelative;
                    List relatives;
                    Iterator relationTypeItr;
                    int count;
                    // Each node's row stores its own index, its parent's index and the start and
                    // end of its children's range, which is the layout the tree numbering
                    // produced.
                    for (int i=0; !indexCancelled && hierarchyNodes != null && i<hierarchyNodes.size(); i++)
                    {
                        node = (TrinityHierarchyNode)hierarchyNodes.get(i);
                        updateProgress(System.currentTimeMillis() - startTime, i + 1, hierarchyNodes.size(),
                         "  Inserting node (" + (i + 1) + " / " + hierarchyNodes.size() + ")", "");

                        fieldList = new StringBuffer();
                        valueList = new StringBuffer();
                        sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID", 2, valueList, node.hierarchyID);
                        sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIndex", 2, valueList, node.hierarchyIndex);
                        sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, node.termID);
                        sqlGenUtil.appendFieldAndValue(fieldList, "ValueText", 1, valueList, node.term);
                        sqlGenUtil.appendFieldAndValue(fieldList, "Parent", 2, valueList, node.parentIndex);
                        sqlGenUtil.appendFieldAndValue(fieldList, "StartOfChildren", 2, valueList, node.start);
                        sqlGenUtil.appendFieldAndValue(fieldList, "EndOfChildren", 2, valueList, node.end);
                        connector.setQuery("INSERT INTO ITHIERARCHYNODES (" + fieldList.toString() + ")" +
                                            " VALUES (" + valueList.toString() + ")");
                        connector.runUpdateQuerySafe();
                        // The connector is closed after every single-row insert, so each statement
                        // runs on its own.
                        connector.close();

                        relationTypeItr = node.getRelationTypes();
                        count = 0;
                        // One relation row is written per relation type and per relative of that
                        // type, keyed by the node's index and the relative's index.
                        while(relationTypeItr.hasNext())
                        {
                            relationType = (ThesaurusRelationType)relationTypeItr.next();
                            relatives = node.getRelatives(relationType);
                            for(int j=0; relatives != null && j<relatives.size(); j++)
                            {
                                nodeRelative = (TrinityHierarchyNode)relatives.get(j);
                                count++;

                                fieldList = new StringBuffer();
                                valueList = new StringBuffer();
                                sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID", 2, valueList, node.hierarchyID);
                                sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIndex", 2, valueList, node.hierarchyIndex);
                                sqlGenUtil.appendFieldAndValue(fieldList, "RelHierarchyIndex", 2, valueList, nodeRelative.hierarchyIndex);
                                sqlGenUtil.appendFieldAndValue(fieldList, "RelationTypeID", 2, valueList, relationType.getRelationTypeID());
                                connector.setQuery("INSERT INTO ITHIERARCHYNODERELATIONS (" + fieldList.toString() + ")" +
                                                    " VALUES (" + valueList.toString() + ")");
                                connector.runUpdateQuerySafe();
                                connector.close();
                            }
                        }
                    }
                }
            }
            catch(Exception exc)
            {
                debugOut("Exception in processHierarchy():\n" + InsightUtilities.getStackTrace(exc));
            }
            catch(Error err)
            {
                debugOut("Error in processHierarchy():\n" + InsightUtilities.getStackTrace(err));
            }
            // The connector is closed here after both success and a caught failure.
            clearDebugOutStay();
            connector.close();
        }
    }

    /**
     * Adds ITHIERARCHYTOOBJECT rows for one hierarchy with a single INSERT ... SELECT. Objects are
     * linked to hierarchy nodes through the values of every field configured with this hierarchy's
     * ID.
     */
    protected void createHierarchyMappings(Integer uniqueCollectionID, TrinityHierarchy hierarchy, boolean readFromTemp)
    {
        clearDebugOutStay();
        if (hierarchy != null)
        {
            debugOut("  Map hierarchy " + hierarchy.getHierarchyName() + " to objects.");

            DatabaseConnector connector = getDatabaseConnector();
            SqlQueryGenerator query;
            String mappingsQuery;

            try
            {
                // readFromTemp chooses between the IT-prefixed and the DT-prefixed value and
                // value-to-object tables; the rest of the query is the same.
                String valueTable = (readFromTemp ? "ITVALUES" : "DTVALUES");
                String valueToObjectTable = (readFromTemp ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT");
                Vector tempVector = new Vector();

                debugOut("  Finding associated fields.");
                List hFields = new Vector(0);
                List hFieldIDs = new Vector(0);
                // Collects the fields whose hierarchy ID matches this one. If none match, no
                // statement runs for the hierarchy.
                for (int i=0; i<fields.length; i++)
                {
                    if (fields[i].getHierarchyID() == hierarchy.getHierarchyID())
                    {
                        hFields.add(fields[i]);
                        hFieldIDs.add(new Integer(fields[i].getFieldID()));
                    }
                }
                if (hFieldIDs.size() == 0)
                    debugOut("  No fields associated to hierarchy " + hierarchy.getHierarchyName());
                else
                {
                    query = getQueryGenerator();
                    query.addTable(valueToObjectTable, null,
                                    new String [] {"ObjectID AS ObjectID"});
                    query.addTable("ITHIERARCHYNODES", null,
                                    new String [] {"HierarchyID AS HierarchyID",
                                                    "HierarchyIndex AS HierarchyIndex"});
                    // Joins run from object mappings to values, to field definitions and their
                    // types, and then to hierarchy nodes on the value text, so a value maps only
                    // when its text equals a node's stored term.
                    query.addJoin(valueToObjectTable, valueTable, "ValueID",
                                    0);
                    query.addJoin(valueTable, "IRFIELDS", new String [] {"FieldID"},
                                    0);
                    query.addJoin("IRFIELDS", new String [] {"FieldType"},
                                    "IRTYPES", new String [] {"TypeID"},
                                    0);
                    query.addJoin(valueTable, "ITHIERARCHYNODES", "ValueText",
                                    0);
                    // The matched field IDs are written into the SQL text, while the hierarchy ID
                    // is bound as the single query parameter.
                    query.appendToWhere(valueTable + ".FieldID IN (" + InsightUtilities.getListString(hFieldIDs) + ")" +
                                        " AND ITHIERARCHYNODES.HierarchyID = ?");

                    mappingsQuery = query.getQuery();
                    // The select's output columns ObjectID, HierarchyID and HierarchyIndex match
                    // the insert column list in order.
                    connector.setQuery("INSERT INTO ITHIERARCHYTOOBJECT (ObjectID, HierarchyID, HierarchyIndex) " +
                                       mappingsQuery, new Integer(hierarchy.getHierarchyID()));
                    debugOut("Insert hierarchy-to-object mappings command:\n" + connector.getQuery());
                    connector.runUpdateQuerySafe();
                    connector.close();
                }
            }
            catch(Exception exc)
            {
                debugOut("Exception in createHierarchyMappings():\n" + InsightUtilities.getStackTrace(exc));
            }
            catch(Error err)
            {
                debugOut("Error in createHierarchyMappings():\n" + InsightUtilities.getStackTrace(err));
            }
            // Closes the connector whether the insert succeeded or an exception was logged.
            connector.close();
        }
        clearDebugOutStay();
    }

    // Asks the collection server to rebuild its live caches.
    protected void updateLiveCaches()
    {
        if (progressListener != null)
        {
            progressListener.setBorderTitle("Update Thumbnail Cache Indexing");
            progressListener.setUpdateStatusText("Started");
            // The bar is sized to 5 and is set straight to 5 on completion or to 0 on failure,
            // with no steps in between.
            progressListener.setUtcPb1Maximum(5);
        }

        // A run cancelled before this point does nothing, not even report a status.
        if (!indexCancelled)
        {
            // Delete any cache browser fields files written out to media cache directories.
            clearBrowserFieldsCache();

            // Get connected to the server
            TrinityCollectionInfo tci = new TrinityCollectionInfo(serverAddress, serverPort);
            // The client is pointed at this run's collection before connecting, so the rebuild
            // targets only that collection.
            tci.setUniqueCollectionID(uniqueCollectionID);
            InsightSmartClient isc = new InsightSmartClient(tci);

            if (isc.areConnectionsGood())
            {
                if (!indexCancelled)
                {
                    InsightVersion serverVersion = isc.getServerVersion();

                    // The rebuild request is only sent when compareVersions accepts the server
                    // version against 3.10.12; otherwise a message names the server's version.
                    if (!indexCancelled && InsightVersion.compareVersions(serverVersion,
                                                                           new InsightVersion(3, 10, 12),
                                                                           7) )
                    {
                        // The server may still be busy with an earlier rebuild request.
                        boolean serverRebuildStarted = isc.rebuildFsmAndThumbCache(false, null);

                        if (progressListener != null)
                        {
                            // Both outcomes fill the bar; the status text shows whether a new
                            // rebuild started or an earlier one is still running.
                            if (serverRebuildStarted)
                            {
                                progressListener.setUpdateStatusText("Completed - Server rebuilding live caches.");
                                progressListener.setUtcPb1Value(5);
                            }
                            else
                            {
                                progressListener.setUpdateStatusText("Server busy rebuilding live caches from earlier request.");
                                progressListener.setUtcPb1Value(5);
                            }
                        }
                    }
                    else
                    {
                        // No incompatibility message is shown when this branch was reached through
                        // cancellation.
                        if ( !indexCancelled && progressListener != null)
                        {
                            progressListener.setUpdateStatusText("Server version is " + serverVersion +
                                                                 " and not compatible with update live caches.");
                            progressListener.setUtcPb1Value(0);
                        }
                    }
                }
            }
            else
            {
                if (progressListener != null)
                {
                    progressListener.setUpdateStatusText("Could not contact collection server.");
                    progressListener.setUtcPb1Value(0);
                }
            }

            // Connections are closed after every path that created the client, including an
            // unreachable server and cancellation.
            isc.closeConnections();
        }
    }
}
