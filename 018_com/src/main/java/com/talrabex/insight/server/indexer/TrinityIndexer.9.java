package com.talrabex.insight.server.indexer;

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

public class TrinityIndexer implements InsightTableNames
{

    /** The unique ID of the collection we are indexing */
    protected Integer uniqueCollectionID = null;

    /** Whether or not we are doing a full index */
    protected boolean doFullIndex = false;

    /** Whether or not we update the live caches */
    protected boolean updateLiveCaches = false;

    /** The time at which we started indexing */
    protected long startTime;

    /** The next highest new value ID to use when reading new values */
    protected long maxValueID = 1;

    /** The next highest new term ID to use when reading new values */
    protected long maxTermID = 1;

    /** The fields that we are indexing */
    protected TrinityIndexerField[] fields;

    /** Words to ignore when indexing */
    protected String[] stopList;

    /** Different hierarchies to process */
    protected TrinityHierarchy[] hierarchies;

    /** Time that we finished the last incremental update */
    protected long incrementalLastTime = 400;

    /** The name of the computer hosting the server we connect to to update. */
    protected String serverAddress = DEFAULT_SERVER_ADDRESS;

    /** The port number of the server we are talking with (see serverAddress) */
    protected int serverPort = DEFAULT_SERVER_PORT;

    /** The progress listeners that wants to know our progress updates. */
    protected TrinityIndexerProgressListener progressListener = null;

    /** If we should cancel our indexing run at the next safe moment. */
    protected boolean indexCancelled = false;


    /**
     * This method is a central location for handling the tokenizing and storing
     * of string values, for inclusion in a string field.
     *
     * @param uniqueCollectionID  The unique ID of the collction we are adding
     *      the mappings to.
     * @param objectID  The object ID of the record we are parsing
     * @param fullString  The string value of the record we are parsing
     * @param field  The Trinity field we are associated to
     * @param grouping  The grouping we are dealing with
     * @param removal  If we are removeing the string
     * @param recordNumber  The number of the object we are currently parsing
     * @param recordCount  The total number of objects we are parsing
     * @param fieldPercent  The percentage this field represents of the total work
     * @param fieldImpact  The progress progress this field has performed
     */
    protected void parseKeywords(Integer uniqueCollectionID, long objectID,
        String fullString, TrinityField field, String grouping, boolean removal,
        long recordNumber, long recordCount, int fieldPercent, int fieldImpact)
    {
        Vector terms = parseTerms(fullString, stopList);
        for (int i = 0; i < terms.size(); i++)
        {
            String word = (String)terms.elementAt(i);

            // In a full index, progress is reported both before and after each word's mapping is
            // written.
            if (doFullIndex)
                updateProgress(recordNumber, recordCount, fieldPercent,
                    fieldImpact, 1, maxValueID, maxTermID);

            if (doFullIndex)
            {
                // The term ID counter is wrapped so that addTermMapping can advance it. It is
                // copied back after each call so that the next word continues from the new
                // maximum. Without the copy-back, later words would reuse IDs that are already
                // assigned.
                MutableLong maxTermIDWrapped = new MutableLong(maxTermID);
                // A full index always adds mappings, and the removal flag is ignored. Only the
                // incremental branch below honours it.
                addTermMapping(uniqueCollectionID, word, objectID,
                    field.getFieldID(), grouping, false, true, maxTermIDWrapped,
                    getDatabaseConnector());
                maxTermID = maxTermIDWrapped.getValue();

                updateProgress(recordNumber, recordCount, fieldPercent,
                    fieldImpact, 1, maxValueID, maxTermID);
            }
            else
            {
                MutableLong maxTermIDWrapped = new MutableLong(maxTermID);
                addTermMapping(uniqueCollectionID, word, objectID,
                    field.getFieldID(), grouping, removal, true,
                    maxTermIDWrapped, getDatabaseConnector());
                maxTermID = maxTermIDWrapped.getValue();

                // Incremental progress is throttled to at most one update every 200 ms. Because
                // incrementalLastTime starts at 400, the first term reached in a run passes this
                // check.
                if ((System.currentTimeMillis() - incrementalLastTime) > 200)
                {
                    incrementalLastTime = System.currentTimeMillis();

                    updateProgressIncrementalTerm(recordNumber, recordCount,
                        word);
                }
            }
        }
    }

    /**
     * This method runs indexing for all listed hierarchies.
     *
     * @param uniqueCollectionID  The unique ID of the collction we are adding
     *      the mappings to.
     * @param readFromTemp  If we should read from the temp tables
     */
    protected void doHierarchyIndexing(Integer uniqueCollectionID,
        boolean readFromTemp)
    {
        debugOut("");
        debugOut("Hierarchy generation.");
        debugOut("");

        gatherHierarchyData();
        gatherThesaurusRelationTypes();

        if (progressListener != null)
        {
            progressListener.setBorderTitle("Hierarchy Indexing");
            progressListener.setHierarchyStatusText("Started");
            progressListener.setHierarchyPb1Maximum(hierarchies != null ?
                hierarchies.length : 0);
            progressListener.setHierarchyPb1Value(0);
            progressListener.setHierarchyPb2Maximum(hierarchies != null ?
                hierarchies.length : 0);
            progressListener.setHierarchyPb2Value(0);
            progressListener.setHierarchyPb3Maximum(hierarchies != null ?
                hierarchies.length : 0);
            progressListener.setHierarchyPb3Value(0);
        }

        // With no hierarchies, both loops below do nothing. The status is still set to Completed.
        if (hierarchies == null || hierarchies.length == 0)
        {
            debugOut("");
            debugOut("No hierarchies to generate.");
            debugOut("");
        }

        // Both passes stop at the next hierarchy once indexing is cancelled. A hierarchy already
        // in progress checks the flag inside its own loops.
        for (int i = 0; !indexCancelled && hierarchies != null && i < hierarchies.length; i++)
        {
            TrinityHierarchy currentHierarchy = hierarchies[i];

            processHierarchy(currentHierarchy);
            // The in-memory nodes are released as soon as they are written. This is possible
            // because createHierarchyMappings reads the nodes back from ITHIERARCHYNODES rather
            // than from the hierarchy object.
            currentHierarchy.clearHierarchyNodes();

            if (progressListener != null)
                progressListener.setHierarchyPb2Value(i+1);
        }

        if (progressListener != null)
        {
            progressListener.setHierarchyPb3Maximum(hierarchies != null ?
                hierarchies.length : 0);
            // The third bar starts at 1 before the mapping pass begins, and each completed
            // hierarchy then sets it to its own count.
            progressListener.setHierarchyPb3Value(1);
        }

        // This second pass must run only after the first loop has finished. The mapping query
        // joins against the ITHIERARCHYNODES rows that processHierarchy inserted, so reordering
        // the passes or merging them into one loop would map against nodes that do not exist yet.
        for (int i = 0; !indexCancelled && hierarchies != null && i < hierarchies.length; i++)
        {
            TrinityHierarchy currentHierarchy = hierarchies[i];

            createHierarchyMappings(uniqueCollectionID, currentHierarchy,
                readFromTemp);

            if (progressListener != null)
                progressListener.setHierarchyPb3Value(i+1);
        }

        if (progressListener != null)
            progressListener.setHierarchyStatusText("Completed");

        if (progressListener != null)
        {
            String hierarchyStatusText = progressListener.getHierarchyStatusText();

            if (!hierarchyStatusText.equals("Completed"))
                progressListener.setHierarchyStatusText("Cancelled");
        }
    }

    /**
     * This method reads the terms and term relationships of one hierarchy and
     * writes its nodes and node relations.
     *
     * @param hierarchy  The hierarchy to be processed
     */
    protected void processHierarchy(TrinityHierarchy hierarchy)
    {
        clearDebugOutStay();
        if (hierarchy != null)
        {
            debugOut("");
            debugOut("  Processing hierarchy: " +
                hierarchy.getHierarchyName());
            debugOut("");

            // Either missing table ends processing before a connector is obtained, so nothing is
            // written for this hierarchy.
            if (hierarchy.getTermsTable() == null)
            {
                debugOut("Terms table is not defined -> terms table ID: " +
                    hierarchy.getTermsTableID());
                return;
            }

            if (hierarchy.getRelationsTable() == null)
            {
                debugOut("Term relationships table is not defined -> term " +
                    "relations table ID: " + hierarchy.getRelationsTableID());
                return;
            }

            DatabaseConnector connector = getDatabaseConnector();
            try
            {
                // Terms are read only when the hierarchy has no nodes yet. Nodes that are already
                // loaded are reused, and the terms query is not repeated.
                if (hierarchy.getHierarchyNodes() == null || hierarchy.getHierarchyNodes().size() == 0)
                {
                    clearDebugOutStay();
                    debugOut("  Fetching lexicon.");
                    String query;
                    SqlQueryGenerator query2 = getQueryGenerator();

                    query2.addTable(hierarchy.getTermsTable().getTableName(), new String[] {
                        hierarchy.getTermIDColumnName(), hierarchy.getTermColumnName()
                    });
                    if (hierarchy.getHierarchyIDColumnName() != null && hierarchy.getHierarchyIDColumnName().length() > 0)
                        query2.appendToWhere(hierarchy.getHierarchyIDColumnName() + " = " +
                            hierarchy.getHierarchyID());
                    query = query2.getQuery();

                    int recordNumber,
 recordCount;

                    recordNumber = 0;
                    recordCount = getRecordCount(connector, query);
                    connector.setQuery(query);
                    debugOut("Get hierarchy terms query:\n" + connector.getQuery());
                    connector.runQuerySafe();

                    while (!indexCancelled && connector.more())
                    {
                        TrinityHierarchyNode node = new TrinityHierarchyNode();

                        node.hierarchyID = hierarchy.getHierarchyID();
                        node.termID = connector.getIntegerField(hierarchy.getTermIDColumnName());
                        node.term = connector.getStringField(hierarchy.getTermColumnName());
                        // A null term becomes an empty string, and any other term is trimmed. This
                        // keeps the ValueText join in createHierarchyMappings consistent.
                        if (node.term == null)
                            node.term = "";
                        else
                            node.term = node.term.trim();
                        hierarchy.addHierarchyNode(node);
                        recordNumber++;
                        updateProgress(System.currentTimeMillis() - startTime,
                            recordNumber, recordCount,
                            "  Reading hierarchy term (" + recordNumber +
                            " / " + recordCount + ") ", "");
                        connector.next();
                    }

                    connector.close();
                }
                clearDebugOutStay();
                // Relationships are read only when there are nodes to attach them to. A hierarchy
                // with no terms skips straight to assembly with an empty list.
                if (hierarchy.getHierarchyNodes() != null && hierarchy.getHierarchyNodes().size() > 0)
                {
                    clearDebugOutStay();
                    debugOut("  Fetching lexicon relationships.");

                    String query;
                    SqlQueryGenerator query2 = getQueryGenerator();

                    query2.addTable(hierarchy.getRelationsTable().getTableName(), new String[] {
                        hierarchy.getRelTermID1ColumnName(), hierarchy.getRelTermID2ColumnName()
                    });
                    if (hierarchy.isAnsiCompliant())
                    {
                        SqlTable table = query2.getTableByTableName(hierarchy.getRelationsTable().getTableName());
                        if (table != null)
                            table.addColumnSelection(hierarchy.getRelationTypeColumnName());
                    }

                    if (hierarchy.getHierarchyIDColumnName() != null && hierarchy.getHierarchyIDColumnName().length() > 0)
                        query2.appendToWhere(hierarchy.getHierarchyIDColumnName() + " = " +
                            hierarchy.getHierarchyID());
                    query = query2.getQuery();

                    int recordNumber,
 recordCount;

                    recordNumber = 0;
                    recordCount = getRecordCount(connector, query);
                    connector.setQuery(query);
                    debugOut("Get term relationships query:\n" + connector.getQuery());
                    connector.runQuerySafe();

                    // Without ANSI compliance, the relations table has no type column, so every
                    // row gets this one fixed type. In ANSI mode, the type is looked up per row
                    // from the type column.
                    ThesaurusRelationType relationType = getThesaurusRelationType(4);
                    ThesaurusRelationType inverseRelationType = null;

                    while (!indexCancelled && connector.more())
                    {
                        if (hierarchy.isAnsiCompliant())
                            relationType = getThesaurusRelationType(connector.getStringField(hierarchy.getRelationTypeColumnName()));

                        if (relationType != null)
                            inverseRelationType = getThesaurusRelationType(
                                ThesaurusRelationType.getInverseTypeCode(relationType.getTypeCode()));

                        hierarchy.addNodeRelationship(
                            connector.getIntegerField(hierarchy.getRelTermID1ColumnName()),
                            connector.getIntegerField(hierarchy.getRelTermID2ColumnName()),
                            relationType, inverseRelationType);
                        recordNumber++;
                        updateProgress(System.currentTimeMillis() - startTime,
                            recordNumber, recordCount, "  Reading term " +
                            "relationship (" + recordNumber + " / " + recordCount +
                            ") ", "");
                        connector.next();
                    }

                    connector.close();
                }

                List hierarchyNodes = hierarchy.getHierarchyNodes();
                if (hierarchyNodes != null)
                {
                    clearDebugOutStay();
                    debugOut("  Assembling parent/child relationships.");

                    // The list is sorted in place, so the order of the hierarchy's own node list
                    // changes as well.
                    Collections.sort(hierarchyNodes);

                    // The next free hierarchy index is carried from one root to the next, so the
                    // index ranges of separate trees follow on without overlapping. Roots receive
                    // their ranges in the order set by the sort above, so changing the sort order
                    // renumbers every node.
                    int lastHIndex = 0;

                    for (int i = 0; !indexCancelled && i < hierarchyNodes.size();
                        i++)
                    {
                        TrinityHierarchyNode node = (TrinityHierarchyNode)hierarchyNodes.get(i);

                        // Only root nodes start an index assignment. Children are presumably
                        // numbered through their root's call, since non-root nodes are otherwise
                        // skipped here.
                        if (node.getParent() == null)
                            lastHIndex = node.setHierarchyNodesIndices(
                                lastHIndex, 0);
                    }

                    debugOut("  Writing hierarchy nodes.");
                    SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

                    for (int i = 0; !indexCancelled && hierarchyNodes != null &&
                        i < hierarchyNodes.size(); i++)
                    {
                        TrinityHierarchyNode node = (TrinityHierarchyNode)hierarchyNodes.get(i);

                        updateProgress(System.currentTimeMillis() - startTime,
                            i+1, hierarchyNodes.size(), "  Inserting node (" +
                            (i+1) + " / " + hierarchyNodes.size() + ")", "");

                        StringBuffer fieldList = new StringBuffer();
                        StringBuffer valueList = new StringBuffer();
                        sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID",
                            2, valueList, node.hierarchyID);
                        sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIndex",
                            2, valueList, node.hierarchyIndex);
                        sqlGenUtil.appendFieldAndValue(fieldList, "ValueID",
                            2, valueList, node.termID);
                        sqlGenUtil.appendFieldAndValue(fieldList, "ValueText",
                            1, valueList, node.term);
                        sqlGenUtil.appendFieldAndValue(fieldList, "Parent",
                            2, valueList, node.parentIndex);
                        sqlGenUtil.appendFieldAndValue(fieldList, "StartOfChildren",
                            2, valueList, node.start);
                        sqlGenUtil.appendFieldAndValue(fieldList, "EndOfChildren",
                            2, valueList, node.end);

                        // One ITHIERARCHYNODES row is written per node, carrying its index, parent
                        // index and the start and end of its children's range.
                        connector.setQuery("INSERT INTO ITHIERARCHYNODES" +
                            " (" + fieldList.toString() + ")" +
                            " VALUES (" + valueList.toString() + ")");
                        connector.runUpdateQuerySafe();
                        connector.close();

                        Iterator relationTypeItr = node.getRelationTypes();
                        int count = 0;
                        // One ITHIERARCHYNODERELATIONS row is written for each relative under each
                        // relation type the node holds.
                        while (relationTypeItr.hasNext())
                        {
                            ThesaurusRelationType relationType = (ThesaurusRelationType)relationTypeItr.next();
                            List relatives = node.getRelatives(relationType);
                            for (int k = 0; relatives != null && k < relatives.size(); k++)
                            {
                                TrinityHierarchyNode nodeRelative = (TrinityHierarchyNode)relatives.get(k);
                                count++;

                                fieldList = new StringBuffer();
                                valueList = new StringBuffer();

                                sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID",
                                    2, valueList, node.hierarchyID);
                                sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIndex",
                                    2, valueList, node.hierarchyIndex);
                                sqlGenUtil.appendFieldAndValue(fieldList, "RelHierarchyIndex",
                                    2, valueList, nodeRelative.hierarchyIndex);
                                sqlGenUtil.appendFieldAndValue(fieldList, "RelationTypeID",
                                    2, valueList, relationType.getRelationTypeID());

                                connector.setQuery("INSERT INTO ITHIERARCHYNODERELATIONS" +
                                    " (" + fieldList.toString() + ")" +
                                    " VALUES (" + valueList.toString() + ")");
                                connector.runUpdateQuerySafe();
                                connector.close();
                            }
                        }

                    }

                }
            }
            catch (Exception exc)
            {
                debugOut("Exception in processHierarchy():\n" + InsightUtilities.getStackTrace(exc));

            }
            catch (Error err)
            {
                debugOut("Error in processHierarchy():\n" + InsightUtilities.getStackTrace(err));
            }

            clearDebugOutStay();
            // The connector is closed on both the normal and the failure path.
            connector.close();
        }
    }

    /**
     * This method maps the nodes of a hierarchy to the objects whose values in
     * the fields associated with the hierarchy match the node terms.
     *
     * @param uniqueCollectionID  The unique ID of the collction we are adding
     *    the mappings to.
     * @param hierarchy  The hierarchy
     * @param readFromTemp  If we should be reading from the temp tables or the
     *      live tables
     */
    protected void createHierarchyMappings(Integer uniqueCollectionID,
        TrinityHierarchy hierarchy, boolean readFromTemp)
    {
        clearDebugOutStay();
        if (hierarchy != null)
        {
            debugOut("  Map hierarchy " + hierarchy.getHierarchyName() +
                " to objects.");
            DatabaseConnector connector = getDatabaseConnector();

            try
            {
                // readFromTemp chooses between the IT value tables filled by the current run and
                // the DT tables, with the same column layout assumed for both.
                String valueTable = readFromTemp ? "ITVALUES" : "DTVALUES";
                String valueToObjectTable = readFromTemp ? "ITVALUETOOBJECT" :
                    "DTVALUETOOBJECT";

                Vector fieldsVec = new Vector();

                debugOut("  Finding associated fields.");
                List hFields = new Vector(0);
                List hFieldIDs = new Vector(0);
                // Only fields whose hierarchy ID equals this hierarchy's ID contribute values to
                // the mapping.
                for (int i = 0; i < fields.length; i++)
                {
                    if (fields[i].getHierarchyID() == hierarchy.getHierarchyID())
                    {
                        hFields.add(fields[i]);
                        hFieldIDs.add(new Integer(fields[i].getFieldID()));
                    }
                }

                // A hierarchy with no associated fields gets no object mappings, but its nodes
                // remain written.
                if (hFieldIDs.size() == 0)
                {
                    debugOut("  No fields associated to hierarchy " +
                        hierarchy.getHierarchyName());
                }
                else
                {
                    String mappingsQuery;
                    SqlQueryGenerator query = getQueryGenerator();

                    query.addTable(valueToObjectTable,
                        null, new String[] {
                            "ObjectID AS ObjectID" });
                    query.addTable("ITHIERARCHYNODES",
                        null, new String[] {
                            "HierarchyID AS HierarchyID",
                            "HierarchyIndex AS HierarchyIndex" });
                    query.addJoin(valueToObjectTable, valueTable,
                        "ValueID", 0);
                    query.addJoin(valueTable, "IRFIELDS", new String []{"FieldID"},
                        0);
                    query.addJoin("IRFIELDS", new String[]{"FieldType"}, "IRTYPES",
                        new String[]{"TypeID"}, 0);
                    // Objects are matched to nodes by exact equality of the value text and the
                    // node term. This is why node terms are trimmed and null terms are stored as
                    // an empty string when they are read.
                    query.addJoin(valueTable, "ITHIERARCHYNODES", "ValueText",
                        0);
                    // The field restriction keeps values from unrelated fields from matching a
                    // node whose term happens to be the same text.
                    query.appendToWhere(valueTable + ".FieldID IN (" +
                        InsightUtilities.getListString(hFieldIDs) + ")");

                    mappingsQuery = query.getQuery();
                    // This is a single INSERT ... SELECT, so all mappings for the hierarchy are
                    // produced inside the database without rows passing through this process. It
                    // writes only the object, hierarchy ID and hierarchy index columns.
                    connector.setQuery("INSERT INTO " +
                        "ITHIERARCHYTOOBJECT (ObjectID, HierarchyID, " +
                        "HierarchyIndex) " + mappingsQuery);
                    debugOut("Insert hierarchy-to-object mappings command:" +
                        "\n" + connector.getQuery());
                    connector.runUpdateQuerySafe();
                    connector.close();
                }
            }
            catch (Exception exc)
            {
                debugOut("Exception in createHierarchyMappings():\n" + InsightUtilities.getStackTrace(exc));

            }
            catch (Error err)
            {
                debugOut("Error in createHierarchyMappings():\n" + InsightUtilities.getStackTrace(err));
            }

            // The connector is closed whether or not the insert succeeded.
            connector.close();
        }

        clearDebugOutStay();
    }

    /**
     * This method asks the collection server to rebuild its live caches.
     */
    protected void updateLiveCaches()
    {
        if (progressListener != null)
        {
            progressListener.setBorderTitle("Update Thumbnail Cache Indexing");
            progressListener.setUpdateStatusText("Started");
            progressListener.setUtcPb1Maximum(5);
        }

        // After a cancellation, the status stays at Started, and neither the cache nor the server
        // is touched.
        if (!indexCancelled)
        {
            // The browser fields cache is cleared locally before the server is contacted, so it is
            // cleared even when the server cannot be reached.
            clearBrowserFieldsCache();

            // tell server to update its live caches
            TrinityCollectionInfo tci = new TrinityCollectionInfo(serverAddress, serverPort);
            tci.setUniqueCollectionID(uniqueCollectionID);

            InsightSmartClient isc = new InsightSmartClient(tci);

            if (isc.areConnectionsGood())
            {
                if (!indexCancelled)
                {
                    // if the collection server version is compatible, tell it
                    //    to rebuild its own caches
                    InsightVersion serverVersion = isc.getServerVersion();
                    // Only servers that pass this version comparison are asked to rebuild. Older
                    // servers get a status message and a progress value of 0.
                    if (!indexCancelled && InsightVersion.compareVersions(serverVersion, new InsightVersion(3, 10, 12), 7))
                    {
                        // A false result means the server did not start a new rebuild. The status
                        // text treats this as the server still being busy with an earlier request,
                        // and both outcomes fill the bar to its maximum of 5.
                        boolean serverRebuildStarted = isc.rebuildFsmAndThumbCache(false, null);

                        if (progressListener != null)
                        {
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
                    else if (!indexCancelled && progressListener != null)
                    {
                        progressListener.setUpdateStatusText("Server version is " + serverVersion + " and not compatible with update live caches.");
                        progressListener.setUtcPb1Value(0);
                    }
                }
            }
            else if (progressListener != null)
            {
                progressListener.setUpdateStatusText("Could not contact collection server.");
                progressListener.setUtcPb1Value(0);
            }
            // Connections are closed whether or not they were good or the run was cancelled in
            // between.
            isc.closeConnections();
        }
    }

}
