package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import com.talrabex.insight.server.indexer.TrinityFlatObjectRecord;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.indexer.TrinityTable;
import com.talrabex.insight.server.indexer.TrinityTermObjectToMap;
import com.talrabex.insight.server.indexer.TrinityTermToIndex;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The main Private Collection Data Publisher thread that intermittently looks for
 * entity data that needs to be conditionally or immediately published,
 * and then sends it where it has to go.
 */

public class MedePublisher extends Thread implements InsightTableNames
{
    /**
     * The build date of this class.
     */
    public final static String BUILD_DATE = "14October2004";

    /**
     * 1000 ms * 60 * 5 = 300000 ms, five minutes between publishing rounds in run().
     */
    public final static long DEFAULT_PUBLISH_CHANGES_INTERVAL = 
        (1000 * 60 * 5);

    /**
     * 1000 * 60 * 60 * 8 = 28800000 ms, eight hours. The product is computed in int and fits well
     * below the int limit.
     */
    public final static long DEFAULT_GATHER_INFO_INTERVAL = 
        (1000 * 60 * 60 * 8);

    /**
     * By default, a request that asks to block waits for a running publish.
     */
    public final static boolean DEFAULT_PUBLISH_CHANGES_BLOCK_MODE = true;

    /**
     * Passed unchanged as the batch size to getEntityChangeListsToCommit.
     */
    public final static int DEFAULT_PUBLISH_CHANGES_BATCH_SIZE = 0;

    protected final static boolean USE_TEMP_TABLES = false;

    /**
     * Prints a message through Debug, prefixed with the class name, at priority 2.
     */
    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }

    /**
     * Prints a message through Debug, prefixed with the class name, at the given priority.
     */
    public static void debugOut(String message, int priority)
    {
        Debug.debugOut("MedePublisher: " + message, priority);
    }

    /**
     * Prints just a blank line through Debug.
     */
    public static void newLine()
    {
        Debug.debugOut("", 2);
    }

    /**
     * Returns this class's fully qualified name.
     */
    public static String getClassName()
    {
        return "com.talrabex.insight.server.inscribe.MedePublisher";
    }

    /**
     * Supplies connectors and query generators and holds the entity changes. It must not be null,
     * because the constructor calls it at once.
     */
    protected MedeConnector medeBackend;

    /**
     * The global field list, shared by all collections and loaded by gatherFields.
     */
    protected Field[] fields = null;

    /**
     * Stores the gathered tables (TrinityTable[]) keyed by uniqueCollectionID.
     */
    protected Map tables = new HashMap();

    /**
     * Stores all collection entity types keyed by uniqueCollectionID.
     */
    protected Map entityTypes = new HashMap();

    /**
     * Cache for getPreferredEntityTypeID, keyed by uniqueCollectionID. A collection's entry is
     * dropped on each full reload of its entity info.
     */
    protected Map preferredEntityTypeIDs = new HashMap();

    /**
     * Stores all entity fields keyed by uniqueCollectionID.
     */
    protected Map entityFields = new HashMap();

    /**
     * Entity relationships (a List of EntityRelationship), keyed by uniqueCollectionID.
     */
    protected Map entityRelations = new HashMap();

    /**
     * Words skipped by term parsing. Stays null until gatherStopList succeeds.
     */
    protected String[] stopList = null;

    /**
     * Stores all column size entries in the form [Table name][Column name].
     */
    protected Map dataColumnLengths = new HashMap();

    //table names
    protected String tableValues = "DTValues";
    protected String tableTerms = "DTTerms";
    protected String tableValueToEntityMap = "DTValueToEntityMap";
    protected String tableEntityToEntityMap = "DTEntityToEntityMap";
    protected String tableTermToEntityMap = "DTTermToEntityMap";
    /**
     * Rows of this map carry no UniqueCollectionID column.
     */
    protected String tableEntityToMediaMap = "IREntityMediaMap";

    //legacy table names
    protected String tableValueToObjectMap = "DTValueToObject";
    /**
     * The legacy tables key their rows by ObjectID, the EntityID of the collection's preferred
     * entity type.
     */
    protected String tableTermToObjectMap = "DTTermObjectMap";
    protected String tableObjectToImageMap = "IRObjectImageMap";

    /**
     * Null when no mappings exist. Callers test for null before calling normalize.
     */
    protected DiacriticMappings dcMappings;

    protected long msPublishChangesInterval = DEFAULT_PUBLISH_CHANGES_INTERVAL;

    /**
     * Controls how often the entity metadata is reloaded from the database.
     */
    protected long msGatherInfoInterval = DEFAULT_GATHER_INFO_INTERVAL;

    /**
     * If a publish request comes in while a publish already is in progress,
     * indicates whether this request should wait for the first request to finish
     * completely.
     */
    protected boolean isPublishBlocking = DEFAULT_PUBLISH_CHANGES_BLOCK_MODE;

    /**
     * Specifies the number of entity changes to scan for every loop of commits.
     */
    protected int publishBatchSize = DEFAULT_PUBLISH_CHANGES_BATCH_SIZE;

    /**
     * Prevents the two publishChanges___ operations from happening at the same time.
     */
    protected MutableBoolean isPublishChangesLock = new MutableBoolean(false);

    /**
     * Stores the UID that is being published if isPublishChangesLock is true.
     */
    protected MutableObject isPublishChangesLockUID = new MutableObject();

    /**
     * Controls the repeating loop and shows it's no longer needed.
     */
    protected boolean stillNeeded = true;

    /**
     * When null, run() only sleeps.
     */
    protected InsightSmartServer server = null;

    /**
     * Stores the last time entity information was gathered, for each Private Collection.
     */
    protected Map lastGatherEntityInfoTimes = 
        Collections.synchronizedMap(new HashMap());

    /**
     * Creates a new MedePublisher instance using default settings for
     * publish interval, etc.
     *
     * @param medeBackend MUST have a non-null parameter.
     */
    public MedePublisher(MedeConnector medeBackend)
    {
        this(
            medeBackend, 
            DEFAULT_PUBLISH_CHANGES_INTERVAL, 
            DEFAULT_GATHER_INFO_INTERVAL, 
            DEFAULT_PUBLISH_CHANGES_BLOCK_MODE,
            DEFAULT_PUBLISH_CHANGES_BATCH_SIZE,
            null);
    }

    /**
     * Creates a new MedePublisher instance with the specified parameters.
     * @param medeBackend MUST have a non-null parameter.
     */
    public MedePublisher(   
        MedeConnector medeBackend, 
        long msPublishChangesInterval, 
        long msGatherInfoInterval,
        boolean isPublishBlocking,
        int publishBatchSize,
        InsightSmartServer server)
    {
        super();
        // medeBackend must be non-null. It is used right below and for every database access.
        this.medeBackend = medeBackend;
        this.msPublishChangesInterval = msPublishChangesInterval;
        this.msGatherInfoInterval = msGatherInfoInterval;
        this.isPublishBlocking = isPublishBlocking;
        this.publishBatchSize = publishBatchSize;
        this.server = server;

        //register the MedePublisher with the back end
        medeBackend.setMedePublisher(this);

        newLine();
        dcMappings = new DiacriticMappings();
        newLine();
        // A mappings object with no entries is dropped, so a null dcMappings means values are
        // never normalized.
        if (dcMappings.hasMappings() == false)
        {
            debugOut("No DiacriticMappings found.");
            dcMappings = null;
        }
        else
        {
            debugOut("DiacriticMappings found.");
        }
    }

    /**
     * Resets the preferredEntityTypeIDs cache entry for the specified uniqueCollectionID.
     * This is called from gatherEntityInfo().
     */
    protected void clearPreferredEntityTypeID(Integer uniqueCollectionID)
    {
        if (uniqueCollectionID != null)
        {
            preferredEntityTypeIDs.remove(uniqueCollectionID);
        }
    }

    /**
     * Retrieves the preferred entity type ID for a given collection,
     * using the cache when possible.
     */
    protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
    {
        // Falls back to EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID when the lookup throws. The
        // fallback is not cached, so the next call queries again.
        int preferredID = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;
        Integer cachedID = null;

        if (uniqueCollectionID != null)
        {
            cachedID = (Integer)preferredEntityTypeIDs.get(uniqueCollectionID);
        }

        if (cachedID == null)
        {
            DatabaseConnector backend = null;

            try
            {
                backend = getDatabaseConnector();
                preferredID = TrinityConnector.getPreferredEntityTypeID(
                    uniqueCollectionID, backend, getQueryGenerator());
                // A null collection ID is never cached and is looked up on every call.
                if (uniqueCollectionID != null)
                {
                    preferredEntityTypeIDs.put(uniqueCollectionID, new Integer(preferredID));
                }
                debugOut("Stored preferredEntityTypeID into cache: " + preferredID);
            }
            catch (Exception e)
            {
                debugOut("Exception while getting \"preferred\" entity type ID:\n" +
                    InsightUtilities.getStackTrace(e));
            }
            finally
            {
                if (backend != null)
                {
                    backend.close();
                }
            }
        }
        else
        {
            preferredID = cachedID.intValue();
            debugOut("Returning preferredEntityTypeID from cache: " + preferredID);
        }

        return preferredID;
    }
    
    /**
     * The main loop for the thread. Intermittently checks for and commits changes,
     * both to source data and inverted data, if appropriate.
     */
    public void run()
    {
        // The loop sleeps first, so the first round starts one interval after the thread starts.
        System.out.println("");
        System.out.println("MedePublisher: Started. (interval " + msPublishChangesInterval + "ms)"+
            ", (GatherInfo interval " + msGatherInfoInterval + "ms)" +
            ", (Blocking " + isPublishBlocking + ")" +
            ", (Batch size " + publishBatchSize + ")");
        System.out.println("MedePublisher: Build of " + BUILD_DATE);
        System.out.println("");

        //wait for shutdown signal
        while (stillNeeded)
        {
            //sleep for interval
            try
            {
                // An interrupt only cuts this sleep short. The round of publishing still runs.
                sleep(msPublishChangesInterval);
            }
            catch (Exception e)
            {
            }

            //step through all collection IDs on this server
            if (server == null)
            {
                // Without a server there is no list of collections, so the thread only sleeps.
                continue;
            }
            for (Integer uniqueCollectionID : (List<Integer>)server.getUniqueCollectionIDs())
            {
                // Periodic rounds never block. A collection already being published is skipped,
                // but a publish of another collection is still waited on.
                publishImmediately(uniqueCollectionID, false);
            }
        }
    }

    /**
     * Requests the publishing to take place as soon as possible.
     *
     * @param blockRequested If block mode is enabled and a publish is already in
     *  progress when this method is called, then this method will wait for the
     *  other publish to finish before committing this one.  This can be overridden
     *  to false on a case-by-case basis.  If block mode is disabled, then this
     *  parameter is ignored.
     */
    public void publishImmediately(Integer uniqueCollectionID, boolean blockRequested)
    {
        // A final copy, so the anonymous Runnable below can use the collection ID.
        final Integer phUniqueCollectionID = uniqueCollectionID;

        // In non-blocking mode a caller's request to block is overridden.
        if (isPublishBlocking == false) //if non-blocking mode, never block
        {
            blockRequested = false;
        }

        debugOut("in publishImmediately(). Block=" + blockRequested);

        // Tracks whether this call holds the publish lock, so that the finally block releases it
        // only if it is still held.
        boolean lockGained = false;
        try
        {

            //If blocking called for, wait until the lock is gained.
            while (lockGained == false)
            {
                // The lock is one flag for the whole publisher, not one per collection. While any
                // collection is being published, every other request fails to gain it, whatever
                // its collection ID.
                lockGained = getPublishChangesLock(uniqueCollectionID);

                if (lockGained)
                {
                    break; //have the lock, we'll break before the sleeping
                }

                //if blocking is not called for...
                if (blockRequested == false)
                {
                    //if other thread already publishing, break out, quit publishing.
                    if (isPublishing(uniqueCollectionID))
                    {
                        debugOut("Already publishing changes to this collection.");
                        break;
                    }
                }

                //sleep for a small break before trying again
                try
                {
                    // A non-blocking request also gets here when a different collection holds the
                    // lock. It then waits in 100 ms steps until that publish ends, and gives up
                    // only when its own collection is the one being published.
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }
            }

            //if got the lock, continue publishing
            if (lockGained)
            {
                // Inverted data is published before source data. Only after both passes are
                // changes marked fully committed and their entity locks cleared.
                long startTimeMillis = System.currentTimeMillis();

                //keeps track of which entity changes were committed
                List commitEntityChanges = null;

                //This will store a list of all object IDs that need to be updated
                //in the server's thumbnail cache.
                Vector changedObjectIDs = new Vector(1);

                // The inverted pass adds the changed preferred entity IDs to changedObjectIDs in
                // place. Because a non-null vector is passed, those additions reach the thumbnail
                // update below.
                commitEntityChanges = publishChangesToInvertedData(
                    uniqueCollectionID, changedObjectIDs);

                if (commitEntityChanges == null)
                {
                    commitEntityChanges = new Vector();
                }

                commitEntityChanges.addAll(
                    publishChangesToSourceData(uniqueCollectionID));

                List uniqueEntityKeyList =
                    Entity.getUniqueEntityKeyList(commitEntityChanges);

                //mark a subset of the committed changes fully committed
                debugOut("Marking eligible changes fully committed.");
                // This runs even when neither pass committed anything.
                medeBackend.markChangesFullyCommitted(uniqueCollectionID);

                //Clear any entity locks affected by committed entity changes.
                debugOut("Unlocking expired/obsolete entity locks.");
                medeBackend.unlockEntities(uniqueEntityKeyList);

                // Entity caches are cleared only when at least one committed change yields an
                // entity key.
                if (uniqueEntityKeyList != null &&
                    uniqueEntityKeyList.size() > 0)
                {
                    //Clear the server's entity caches.
                    server.clearEntityCaches();
                }

                //For all changed objects, update the server's thumbnail caches.
                if (InsightUtilities.isNonEmpty(changedObjectIDs))
                {
                    //started in its own thread because this could take some time
                    Runnable updater = new Runnable()
                    {
                        public void run()
                        {
                            server.updateServerThumbnailCaches(
                                phUniqueCollectionID, (List)changedObjectIDs);
                        }
                    };
                    // This method does not touch changedObjectIDs after the thread starts, so the
                    // updater has the vector to itself. The update may still be running after the
                    // lock is released and the next publish has begun.
                    new Thread(updater).start();
                }

                debugOut("Time spent in publishImmediately: " +
                    (System.currentTimeMillis() - startTimeMillis));
            }

            // On the normal path the lock is released here and lockGained is cleared, so the
            // finally block does not release it a second time. The finally block only acts when an
            // exception or error escaped the publishing steps above.
            if (lockGained)
            {
                releasePublishChangesLock();
                lockGained = false;
            }
        }
        finally
        {
            if (lockGained)
            {
                releasePublishChangesLock();
            }
        }
    }

    public boolean isPublishing()
    {
        return isPublishChangesLock.getValue();
    }

    public boolean isPublishing(Integer uniqueCollectionID)
    {
        // A null collection ID never matches, so a request for a null ID never gives up on this
        // check.
        if (isPublishing()) //if moot, don't check further
        {
            Integer value = (Integer)isPublishChangesLockUID.getValue();
            return (uniqueCollectionID != null && value != null &&
                uniqueCollectionID.equals(value));
        }
        return false;
    }

    /**
     * Attempts to acquire the lock to keep from having publishChangesToSourceData() and
     * publishChangesToInvertedData() from being called at the same time.
     *
     * @return True if lock gained, false otherwise.
     */
    public boolean getPublishChangesLock(Integer uniqueCollectionID)
    {
        // The test and the set happen under the monitor of isPublishChangesLock, so two threads
        // cannot both see false and both take the lock. The holder's collection ID is stored with
        // it for isPublishing(Integer).
        boolean gained = false;

        synchronized (isPublishChangesLock)
        {
            //check if lock already awarded
            if (isPublishChangesLock.getValue() == false)
            {
                isPublishChangesLock.setValue(true);
                isPublishChangesLockUID.setValue(uniqueCollectionID);
                gained = true;
            }
        }
        return gained;
    }

    public void releasePublishChangesLock()
    {
        // Does not check which caller holds the lock, so only the thread that gained it should
        // call this. Calling it while the lock is free does nothing.
        synchronized (isPublishChangesLock)
        {
            //if isPublishChangesLock was actually true
            if (isPublishChangesLock.getValue())
            {
                isPublishChangesLock.setValue(false);
                isPublishChangesLockUID.setValue(null);
            }
        }
    }


    public void setStillNeeded(boolean stillNeeded)
    {
        // Setting false ends run() after its current sleep and round of publishing. It does not
        // interrupt the thread.
        this.stillNeeded = stillNeeded;
    }

    /**
     * Gets the length the specified column can hold.
     */
    protected int getDataColumnLength(
        String tableName, String columnName, DatabaseConnector backend)
    {
        // The cache key looks like "[TAB]DTValues[COL]ValueText". Only positive lengths are
        // cached, so a failed or zero lookup is repeated on the next call.
        int len = -1;

        //check if this request has been made before
        String key = "[TAB]" + tableName + "[COL]" + columnName;
        Integer cachedLength = (Integer)dataColumnLengths.get(key);
        if (cachedLength == null)
        {
            len = SqlQueryGenerator.getDataColumnLength(tableName, columnName, backend);
            if (len > 0) //if valid result
            {
                //cache the result
                dataColumnLengths.put(key, new Integer(len));
            }
        }
        else
        {
            len = cachedLength.intValue(); //use cached value
        }

        return len;
    }

    /**
     * Populates DTFlatObjectData with the preferred values of the changed objects.
     *
     * @param dataFieldIDs The fields whose values should be retrieved.
     */
    private void doFlatObjectDataPopulation(Integer uniqueCollectionID,
        List dataEntityTypeIDs,
        List dataFieldIDs,
        int maxCharCount,
        List changedObjectIDs,
        DatabaseConnector backend)
    {
        // IDs are split into IN lists of at most 50, so 120 changed objects give three lists of
        // 50, 50 and 20 IDs.
        final int MAX_SQL_IN_CLAUSE_COUNT = 50;

        //if there are no changed objects, there is nothing to do
        List listStringList = InsightUtilities.getListStringList(changedObjectIDs,
            MAX_SQL_IN_CLAUSE_COUNT);
        // Returns before any database work when there is no list or its first entry is empty.
        if (listStringList == null ||
            InsightUtilities.isEmpty((String)listStringList.get(0)))
        {
            return;
        }

        if (backend == null)
        {
            backend = getDatabaseConnector();
        }

        try
        {
            // Keyed by Long object ID, so the rows are written in ascending object ID order.
            Map databaseRows = new TreeMap(); //key: Long objectID, value: TrinityFlatObjectRecord

            //go through all objects and initialize records
            for (int i=0; changedObjectIDs != null && i< changedObjectIDs.size(); i++)
            {
                // A record is made for every changed object before any value is read, so an object
                // whose preferred values are all gone is still in databaseRows.
                TrinityIndexer.getFlatObjectRecord(
                    databaseRows,
                    (Long)changedObjectIDs.get(i),
                    dataEntityTypeIDs,
                    dataFieldIDs);
            }

            //Build the query that grabs the preferred fields of the necessary values
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable(tableValueToObjectMap, null, "ObjectID");
            queryGenerator.addTable(tableValues, null, new String[] {"FieldID", "ValueText", "ValueNumber" });
            queryGenerator.addTable("IRTypes", null, "TypeCode");
            queryGenerator.addJoin(
                tableValueToObjectMap, tableValues, "ValueID", 0);
            queryGenerator.addJoin(
                tableValues, "IRFields", "FieldID", 0);
            queryGenerator.addJoin(
                "IRFields", "FieldType", "IRTypes", "TypeID", 0);
            // The fixed part of the WHERE clause. Each loop pass appends its own ObjectID IN
            // clause and removes it again.
            queryGenerator.appendToWhere(
                "(" +
                TrinityConnector.createFieldIDClause(
                    (Vector)dataEntityTypeIDs,
                    (Vector)dataFieldIDs,
                    tableValues) +
                    " AND (" + tableValues + ".UniqueCollectionID = " + uniqueCollectionID + ")" +
                " AND (" + tableValueToObjectMap + ".Preferred = 1)" +
                " AND (" + tableValues + ".Enabled = 1))");

            backend = getDatabaseConnector();

            for(int loopIdx=0; loopIdx<listStringList.size(); loopIdx++)
            {
                //set up the 'AND ObjectID IN (1,3)' part of the where clause
                int objectIDClauseIndex = queryGenerator.appendToWhere(
                    "ObjectID IN (" + (String)listStringList.get(loopIdx) + ")");
                String query = queryGenerator.getQuery(true);
                backend.setQuery(query);
                debugOut("Values query:\n" + query);
                debugOut("");

                // Removed right after the query is built, so the next pass adds its own IN list
                // instead of adding to this one.
                queryGenerator.removeWhereAppendage(objectIDClauseIndex);

                backend.runQuery();

                TrinityFlatObjectRecord ancestorObject;

                //go through and assemble all related data for all ancestors
                while (backend.more())
                {
                    //add the value to the object record's preferred value list
                    ancestorObject = TrinityIndexer.getFlatObjectRecord(
                        databaseRows,
                        backend.getLongField("ObjectID"),
                        dataEntityTypeIDs,
                        dataFieldIDs);

                    // Each value goes through getPlainText and is limited by maxCharCount.
                    ancestorObject.addFieldValue(
                        backend.getIntegerField("FieldID"),
                        InsightDataAnchor.getPlainText(
                            TrinityConnector.getFieldValue(backend)),
                        maxCharCount);
                    backend.next();
                }

                backend.close();
            }

            // remove currently saved objects in case an object was changed such
            // that only one of its browser fields are filled in now or 
            // all have been completely removed
            for (int i = 0; i < listStringList.size(); i++)
            {
                // The old rows are deleted after all values have been read and before the new rows
                // are inserted.
                String sIn = (String)listStringList.get(i);

                backend.setQuery("DELETE FROM DTFlatObjectData WHERE ObjectID IN (" + sIn + ")");
                debugOut("Remove changed objects from DTFlatObjectData:\n" + backend.getQuery());
                backend.runUpdateQuerySafe();
                backend.close();
            }

            //update the database
            debugOut("Writing the flat object records.");
            debugOut("");

            for (TrinityFlatObjectRecord record :
                (Collection<TrinityFlatObjectRecord>)databaseRows.values())
            {
                backend.setQuery(record.getInsertStatement(
                    uniqueCollectionID, "DTFlatObjectData"));
                debugOut("Update DTFlatObjectData command:\n"+backend.getQuery());
                backend.runUpdateQuerySafe();
                backend.close();
            }
        }
        catch (Exception e)
        {
            // Failures are logged and not rethrown, so the inverted publish goes on without the
            // flat data.
            debugOut("Exception in doFlatObjectDataPopulation():\n"+
                InsightUtilities.getStackTrace(e));
        }

        backend.close();
    }

    /**
     * Reads the entity changes that are ready for inverted data commit in batches,
     * commits them and updates the affected inverted data and legacy tables.
     * The IDs of changed preferred entities are added to changedObjectIDs.
     *
     * Returns a list of the changes committed to the inverted data.
     */
    public List publishChangesToInvertedData(Integer uniqueCollectionID, List changedObjectIDs)
    {
        DatabaseConnector backend;
        // committedChanges is not reset between batches. Each later batch therefore marks and
        // re-indexes the changes of earlier batches together with its own, and the whole list is
        // returned.
        List committedChanges = new Vector(1);
        long startTimeMillis = System.currentTimeMillis();

        debugOut("Searching for changes ready for inverted data commit.");

        // changeSetPointerWrapper carries the read position from one batch to the next.
        // morePendingChanges is set by the back end, and its value decides whether the loop runs
        // again.
        MutableObject changeSetPointerWrapper = new MutableObject();
        MutableBoolean morePendingChanges = new MutableBoolean(true);

        while (morePendingChanges.getValue())
        {
            List entityChangeLists = medeBackend.getEntityChangeListsToCommit(
                uniqueCollectionID, true, false, changeSetPointerWrapper,
                    morePendingChanges, publishBatchSize);// changes in batches

            // An empty batch ends the loop even if morePendingChanges is still true.
            if (entityChangeLists == null || entityChangeLists.size() <= 0)
            {
                break; //no changes
            }

            EntityChangeList changeList;
            List entityChanges;
            EntityChange entityChange;

            backend = getDatabaseConnector();
            try
            {
                // Runs for every batch. It reloads only when msGatherInfoInterval has passed, and
                // otherwise loads only what is missing.
                gatherEntityInfo(uniqueCollectionID);

                //step each list
                for (int i=0; entityChangeLists != null && i<entityChangeLists.size(); i++)
                {
                    changeList = (EntityChangeList)entityChangeLists.get(i);
                    entityChanges = changeList.getEntityChanges();

                    //step each change in the list
                    for (int j=0; entityChanges != null && j<entityChanges.size(); j++)
                    {
                        entityChange = (EntityChange)entityChanges.get(j);
                        if (entityChange.getChangeCategory() == 5) //entity add
                        {
                            if (invertedDataCommitEntityAddChange(uniqueCollectionID, (EntityAddChange)entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                        else if (entityChange.getChangeCategory() == 1) //entity field
                        {
                            if (invertedDataCommitEntityFieldChange(uniqueCollectionID, (EntityFieldChange)entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                        else if (entityChange.getChangeCategory() == 2) //entity map
                        {
                            if (invertedDataCommitEntityMapChange(uniqueCollectionID, (EntityMapChange)entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                        else if (entityChange.getChangeCategory() == 3) //entity media map
                        {
                            // A media map change already committed to source data is counted here
                            // without being written again. The source pass writes media map
                            // changes through this same inverted-data routine, so each one is
                            // written by whichever pass reaches it first.
                            if (entityChange.isSourceDataCommit() ||
                                invertedDataCommitEntityMediaMapChange(uniqueCollectionID, (EntityMediaMapChange)entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                        else if (entityChange.getChangeCategory() == 4) //entity delete
                        {
                            if (invertedDataCommitEntityDelete(uniqueCollectionID, entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                    }
                }

                // Only committed changes feed the rebuild below. A change whose commit returned
                // false is not marked and is left for a later round.
                if (committedChanges.size() > 0) //if anything was committed
                {
                    //Mark all changed committed
                    medeBackend.markChangesCommitted(committedChanges, true, false);

                    //Update all portions of the inverted data that are
                    //affected by the committed changes.
                    List entityAncestors = getAllEntityAncestors(uniqueCollectionID, committedChanges);

                    List modEntityIDClausesList =
                        MedeConnector.createEntitiesSubClauseList(entityAncestors, "");

                    //Clear all related entity values of all ancestors of the committed changes.
                    debugOut("Clearing related entity values of ancestors.");
                    String modEntityIDClause;
                    for (int i=0; i<modEntityIDClausesList.size(); i++)
                    {
                        modEntityIDClause = (String)modEntityIDClausesList.get(i);
                        // Only rows with a related entity are removed (RelEntityTypeID or
                        // RelEntityID above 0). An entity's own values are written by
                        // addValueMapping with both set to 0, so they stay. These deletes must
                        // come before doEntityFlattening, which copies the related values back in.
                        backend.setQuery(
                            "DELETE FROM " + tableValueToEntityMap +
                            " WHERE (RelEntityTypeID > 0 OR RelEntityID > 0)" +
                            " AND (" + modEntityIDClause + ")" +
                            " AND UniqueCollectionID = " + uniqueCollectionID);
                        debugOut("Delete related entity values of ancestors cmd:\n"+
                            backend.getQuery());
                        backend.runUpdateQuerySafe();
                        backend.close();
                    }

                    //Clear all term keyword mappings of all ancestors of the committed changes.
                    debugOut("Clearing term mappings of ancestors.");
                    for (int i=0; i<modEntityIDClausesList.size(); i++)
                    {
                        modEntityIDClause = (String)modEntityIDClausesList.get(i);
                        // All term mappings of the ancestors go, because doTermIndexing below
                        // rebuilds them from the value map. It runs after flattening, so words
                        // from the related values that were just copied in also become terms of
                        // the ancestors.
                        backend.setQuery(
                            "DELETE FROM " + tableTermToEntityMap +
                            " WHERE (" + modEntityIDClause + ")" +
                            " AND UniqueCollectionID = " + uniqueCollectionID);
                        debugOut("Delete term mappings of ancestors cmd:\n" +
                            backend.getQuery());
                        backend.runUpdateQuerySafe();
                        backend.close();
                    }

                    //Copy the current related values of all ancestors of the committed changes
                    //to the value-to-entity map.
                    doEntityFlattening(uniqueCollectionID, entityAncestors);

                    //Index the keywords of all ancestors of the committed changes and add
                    //the term-to-entity mappings.
                    doTermIndexing(uniqueCollectionID, modEntityIDClausesList);

                    //Reset the legacy tables and copy the values, terms and media
                    //of the preferred entities among the ancestors.

                    List preferredEntityAncestors = new Vector(1);
                    // If null is passed, a local vector is used instead, and the caller then sees
                    // none of the changed object IDs.
                    if (changedObjectIDs == null)
                    {
                        changedObjectIDs = new Vector(1);
                    }

                    // Only ancestors of the collection's preferred entity type feed the legacy
                    // tables and the thumbnail list. Their EntityID is used as the ObjectID.
                    int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
                    EntityKey entK;

                    for (int i=0; i<entityAncestors.size(); i++)
                    {
                        entK = (EntityKey)entityAncestors.get(i);
                        if (entK.getEntityTypeID() == preferredEntityTypeID)
                        {
                            preferredEntityAncestors.add(entK);
                            Long l = new Long(entK.getEntityID());
                            // Kept free of duplicates, since the same preferred entity can be an
                            // ancestor in several batches.
                            if (changedObjectIDs.contains(l) == false)
                            {
                                changedObjectIDs.add(l);
                            }
                        }
                    }

                    //if some preferred entity was affected by the change
                    if (preferredEntityAncestors != null &&
                        preferredEntityAncestors.size() > 0)
                    {
                        List preferredEntityAncestorsClausesList =
                            MedeConnector.createEntitiesSubClauseList(preferredEntityAncestors, "");

                        //limits the number of IDs in each SQL IN clause
                        final int MAX_SQL_IN_CLAUSE_COUNT = 50;
                        // The IN lists for the legacy deletes are built from all of
                        // changedObjectIDs, which includes IDs passed in by the caller and IDs
                        // from earlier batches. The inserts below use only the preferred ancestors
                        // of the current list.
                        List listStringList = InsightUtilities.getListStringList(
                            changedObjectIDs, MAX_SQL_IN_CLAUSE_COUNT);

                        debugOut("Clearing legacy table " +
                                tableValueToObjectMap + " of changed objects.");
                        for(int loopIdx=0; loopIdx < listStringList.size(); loopIdx++)
                        {
                            String sIn = (String)listStringList.get(loopIdx);
                            // Legacy rows are deleted by ObjectID and then inserted again from the
                            // DT maps. As a result, values, terms and media that were removed drop
                            // out of the legacy tables too.
                            backend.setQuery("DELETE FROM "+tableValueToObjectMap+" WHERE ObjectID IN (" + sIn + ")");
                            debugOut("Remove changed objects from "+
                                tableValueToObjectMap+":\n" + backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }
                        debugOut("Updating legacy table " + tableValueToObjectMap + ".");
                        for (int i=0; i<preferredEntityAncestorsClausesList.size(); i++)
                        {
                            modEntityIDClause = (String)preferredEntityAncestorsClausesList.get(i);
                            // DISTINCT folds duplicate map rows into one legacy row. GROUPING is
                            // cast to INTEGER for the legacy column.
                            backend.setQuery(
                                "INSERT INTO " + tableValueToObjectMap +
                                " (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)" +
                                " SELECT DISTINCT UniqueCollectionID" +
                                ", ValueID" +
                                ", EntityID AS ObjectID" +
                                ", CAST(GROUPING AS INTEGER)" +
                                ", DisplayOrder" +
                                ", Preferred" +
                                " FROM " + tableValueToEntityMap +
                                " WHERE (" + modEntityIDClause + ")" +
                                " AND UniqueCollectionID = " + uniqueCollectionID);
                            debugOut("Update " + tableValueToObjectMap + " command:\n"+backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }

                        // A second connector is used for the browser field lookups and is closed
                        // right after the flat data population. The value 30 is passed as
                        // maxCharCount for every flat value.
                        DatabaseConnector databaseConnector = getDatabaseConnector();

                        //also update DTFlatObjectData using the browser thumb and sort fields
                        doFlatObjectDataPopulation(
                            uniqueCollectionID,
                            TrinityIndexer.getBrowserThumbFields(uniqueCollectionID,
                                backend, databaseConnector),
                            TrinityIndexer.getBrowserSortFields(uniqueCollectionID,
                                backend, databaseConnector),
                            30,
                            changedObjectIDs, //list of objects that have changed
                            backend);

                        databaseConnector.close();

                        debugOut("Clearing legacy table " +
                            tableTermToObjectMap + " of changed objects.");
                        for(int loopIdx=0; loopIdx < listStringList.size(); loopIdx++)
                        {
                            String sIn = (String)listStringList.get(loopIdx);
                            backend.setQuery("DELETE FROM " + tableTermToObjectMap +
                                " WHERE ObjectID IN (" + sIn + ")");
                            debugOut("Remove changed objects from "+
                                tableTermToObjectMap+":\n" + backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }
                        debugOut("Updating legacy table " + tableTermToObjectMap + ".");
                        for (int i=0; i<preferredEntityAncestorsClausesList.size(); i++)
                        {
                            modEntityIDClause = (String)preferredEntityAncestorsClausesList.get(i);
                            backend.setQuery("INSERT INTO " + tableTermToObjectMap +
                                " (UniqueCollectionID, TermID, ObjectID, FieldID, Grouping)" +
                                " SELECT DISTINCT UniqueCollectionID" +
                                ", TermID" +
                                ", EntityID AS ObjectID" +
                                ", FieldID" +
                                ", Grouping" +
                                " FROM " + tableTermToEntityMap +
                                " WHERE (" + modEntityIDClause + ")" +
                                " AND UniqueCollectionID = " + uniqueCollectionID);
                            debugOut("Update " + tableTermToObjectMap + " command:\n"+backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }

                        debugOut("Clearing legacy table " +
                            tableObjectToImageMap + " of changed objects.");
                        backend.setQuery("DELETE FROM " + tableObjectToImageMap +
                            " WHERE ObjectID IN (" + InsightUtilities.getListString(changedObjectIDs) + ")");
                        debugOut("Remove changed objects from "+
                            tableObjectToImageMap+":\n" + backend.getQuery());
                        backend.runUpdateQuerySafe();
                        backend.close();
                        debugOut("Updating legacy table " + tableObjectToImageMap + ".");
                        for (int i=0; i<preferredEntityAncestorsClausesList.size(); i++)
                        {
                            modEntityIDClause = (String)preferredEntityAncestorsClausesList.get(i);
                            // Media map rows carry no UniqueCollectionID column, so only the
                            // entity clause limits this copy.
                            backend.setQuery("INSERT INTO " + tableObjectToImageMap +
                                " (ObjectID, ImageID)" +
                                " SELECT DISTINCT EntityID AS ObjectID" +
                                ", MediaID AS ImageID" +
                                " FROM " + tableEntityToMediaMap +
                                " WHERE (" + modEntityIDClause + ")");
                            debugOut("Update " + tableObjectToImageMap + " command:\n"+backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in publishChangesToInvertedData():\n"+
                    InsightUtilities.getStackTrace(e));
            }
            catch (Error e)
            {
                debugOut("Error in publishChangesToInvertedData():\n"+
                    InsightUtilities.getStackTrace(e));
            }

            backend.close();
        }

        debugOut("Total inverted data publishing time: " +
            (System.currentTimeMillis()-startTimeMillis));

        return committedChanges; //return list of the committed changes
    }

    /**
     * Returns whether the change was successfully committed to inverted data.
     */
    protected boolean invertedDataCommitEntityAddChange(
        Integer uniqueCollectionID,
        EntityAddChange entityAddChange,
        DatabaseConnector backend)
    {
        // Writes only the collection membership row in ISCollectionEntityMap.
        boolean result = false;

        if (entityAddChange != null)
        {
            if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                debugOut("Committing to inverted data: " + entityAddChange);

                //add new mapping to map table
                StringBuffer mapFields = new StringBuffer();
                StringBuffer mapValues = new StringBuffer();

                // A null uniqueCollectionID throws here, and the change is reported as not
                // committed.
                SqlQueryGenerator.appendFieldAndValue(mapFields, "UniqueCollectionID",
                    2, mapValues,
                    uniqueCollectionID.intValue());
                SqlQueryGenerator.appendFieldAndValue(mapFields, "EntityTypeID",
                    2,
                    mapValues, entityAddChange.getEntityTypeID());
                SqlQueryGenerator.appendFieldAndValue(mapFields, "EntityID",
                    2,
                    mapValues, entityAddChange.getEntityID());

                backend.setQuery(
                    "INSERT INTO ISCollectionEntityMap" +
                    " (" + mapFields + ")" +
                    " VALUES (" + mapValues + ")");

                //execute the query
                backend.runUpdateQuerySafe();

                result = true;
            }
            catch (Error e)
            {
                debugOut("Error in invertedDataCommitEntityAddChange():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }
            catch (Exception e)
            {
                debugOut("Exception in invertedDataCommitEntityAddChange():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }
            finally
            {
                // Closes even a connector passed in by the caller. Callers keep using it
                // afterwards with a new query.
                if (backend != null)
                {
                    backend.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns whether the change was successfully committed to inverted data.
     */
    protected boolean invertedDataCommitEntityFieldChange(Integer uniqueCollectionID,
        EntityFieldChange entityFieldChange, DatabaseConnector backend)
    {
        boolean result = false;

        if (entityFieldChange != null)
        {
	    if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                debugOut("Committing to inverted data: " + entityFieldChange);

                // The normalized form is stored as an extra value only when it differs from the
                // original. Without dcMappings the two are equal, and only the original is
                // written.
                String articleNormalValueChange = entityFieldChange.getValueChange();
                if (dcMappings != null)
                {
                    articleNormalValueChange = dcMappings.normalize(articleNormalValueChange);
                }

                //get value data to use
                EntityField entityField = getEntityField(uniqueCollectionID,
                    entityFieldChange.getEntityTypeID(), entityFieldChange.getFieldID());
                // If no EntityField matches, the getMaxValueLength calls below throw, and the
                // change is reported as not committed.
                Field field = getField(entityFieldChange.getFieldID());

                //if add
                if (entityFieldChange.getChangeType() == 1)
                {
                    //add the original value, making sure it's not too long
                    addValueMapping(
                        uniqueCollectionID, InsightUtilities.truncate(
                        entityFieldChange.getValueChange(),
                        entityField.getMaxValueLength()),
                        entityFieldChange.getEntityTypeID(),
                        entityFieldChange.getEntityID(),
                        field,
                        "0", //Grouping column of DTValueToEntityMap
                        true, true);

                    //if there is a new article normalized version of the value
                    if (articleNormalValueChange != null &&
                        articleNormalValueChange.equals(entityFieldChange.getValueChange())
                            == false)
                    {
                        //add article normalized changed value to it too
                        addValueMapping(
                            uniqueCollectionID, InsightUtilities.truncate(
                            articleNormalValueChange,
                            entityField.getMaxValueLength()),
                            entityFieldChange.getEntityTypeID(),
                            entityFieldChange.getEntityID(),
                            getField(entityFieldChange.getFieldID()),
                            "0", //Grouping column of DTValueToEntityMap
                            false, false);//neither preferred nor enabled
                    }

                    result = true; //commit success
                }
                //else if remove
                else if (entityFieldChange.getChangeType() == 2)
                {
                    //remove the original value, making sure it's not too long
                    removeValueMapping(
                        uniqueCollectionID, InsightUtilities.truncate(
                        entityFieldChange.getValueChange(),
                        entityField.getMaxValueLength()),
                        entityFieldChange.getEntityTypeID(),
                        entityFieldChange.getEntityID(),
                        getField(entityFieldChange.getFieldID()),
                        "0", //Grouping column of DTValueToEntityMap
                        true);

                    //if there is a new article normalized version of the value
                    if (articleNormalValueChange != null &&
                        articleNormalValueChange.equals(entityFieldChange.getValueChange())
                            == false)
                    {
                        //remove article normalized changed value
                        removeValueMapping(
                            uniqueCollectionID, InsightUtilities.truncate(
                            articleNormalValueChange,
                            entityField.getMaxValueLength()),
                            entityFieldChange.getEntityTypeID(),
                            entityFieldChange.getEntityID(),
                            getField(entityFieldChange.getFieldID()),
                            "0", //Grouping column of DTValueToEntityMap
                            false);//not enabled
                    }

                    result = true; //commit success
                }
            }
            catch (Exception e)
            {
                // addValueMapping and removeValueMapping rethrow their failures as
                // RuntimeException, which is caught here.
                debugOut("Exception in invertedDataCommitEntityFieldChange():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }

            backend.close();
        }

        // Change types other than 1 and 2 return false, so such a change stays uncommitted.
        return result;
    }

    /**
     * Returns whether the change was successfully committed to inverted data.
     */
    protected boolean invertedDataCommitEntityMapChange(
        Integer uniqueCollectionID,
        EntityMapChange entityMapChange,
        DatabaseConnector backend)
    {
        boolean result = false;

        if (entityMapChange != null)
        {
            if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                debugOut("Committing to inverted data: " + entityMapChange);

                //if this is a map creation
                if (entityMapChange.getChangeType() == 1)
                {
                    //add new mapping to map table
                    StringBuffer mapFields = new StringBuffer();
                    StringBuffer mapValues = new StringBuffer();

                    SqlQueryGenerator.appendFieldAndValue(mapFields, "UniqueCollectionID",
                        2, mapValues,
                        uniqueCollectionID.toString());
                    SqlQueryGenerator.appendFieldAndValue(mapFields, "EntityTypeID",
                        2,
                        mapValues, entityMapChange.getEntityTypeID());
                    SqlQueryGenerator.appendFieldAndValue(mapFields, "EntityID",
                        2,
                        mapValues, entityMapChange.getEntityID());
                    SqlQueryGenerator.appendFieldAndValue(
                        mapFields, "RelEntityTypeID",
                        2,
                        mapValues, entityMapChange.getRelatedEntityTypeID());
                    SqlQueryGenerator.appendFieldAndValue(
                        mapFields, "RelEntityID",
                        2,
                        mapValues,
                        entityMapChange.getRelatedEntityID());

                    backend.setQuery(
                        "INSERT INTO " + tableEntityToEntityMap +
                        " ("+ mapFields.toString() + ")" +
                        " VALUES (" + mapValues.toString() + ")");
                    debugOut("New entity-to-entity mapping cmd:\n" + backend.getQuery());

                    //execute the query
                    backend.runUpdateQuery();

                    result = true; //commit success
                }
                //else if this is an unmapping
                else if (entityMapChange.getChangeType() == 2)
                {
                    backend.setQuery("DELETE FROM " + tableEntityToEntityMap +
                        " WHERE EntityTypeID = " + entityMapChange.getEntityTypeID() +
                        " AND EntityID = " + entityMapChange.getEntityID() +
                        " AND RelEntityTypeID = " + entityMapChange.getRelatedEntityTypeID() +
                        " AND RelEntityID = " + entityMapChange.getRelatedEntityID());
                    debugOut("Remove entity-to-entity mapping cmd:\n" + backend.getQuery());
                    backend.runUpdateQuery();

                    //if the unmapped entity type is DEPENDENT
                    EntityType relEntityType = getEntityType(uniqueCollectionID,
                        entityMapChange.getRelatedEntityTypeID());
                    // Unmapping from a dependent entity type also deletes the related entity. This
                    // goes through a made-up delete change with a temporary change ID, and the
                    // result of that delete does not affect the result here.
                    if (relEntityType != null && relEntityType.isDependent())
                    {
                        //delete the entity too
                        invertedDataCommitEntityDelete(uniqueCollectionID,
                            new EntityChange(
                            EntityChange.getNextTempChangeID(),
                            4, //entity delete category
                            2, 1,
                            entityMapChange.getApprovalLevel(),
                            false, //sourceDataCommit
                            false, //invertedDataCommit
                            entityMapChange.getRelatedEntityTypeID(),
                            entityMapChange.getRelatedEntityID(),
                            entityMapChange.getUserID(),
                            entityMapChange.getTimeStamp()), backend);
                    }

                    result = true; //commit success
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in invertedDataCommitEntityMapChange():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }

            backend.close();
        }

        return result;
    }

    /**
     * Returns whether the change was successfully committed to inverted data.
     */
    protected boolean invertedDataCommitEntityMediaMapChange(
        Integer uniqueCollectionID,
        EntityMediaMapChange entityMediaMapChange,
        DatabaseConnector backend)
    {
        boolean result = false;

        if (entityMediaMapChange != null)
        {
            if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                debugOut("Committing to inverted data: " + entityMediaMapChange);

                //if this is a map creation
                if (entityMediaMapChange.getChangeType() == 1)
                {
                    //add new mapping to map table
                    StringBuffer mapFields = new StringBuffer();
                    StringBuffer mapValues = new StringBuffer();
                    SqlQueryGenerator.appendFieldAndValue(mapFields, "EntityTypeID",
                        2,
                        mapValues, entityMediaMapChange.getEntityTypeID());
                    SqlQueryGenerator.appendFieldAndValue(mapFields, "EntityID",
                        2,
                        mapValues, entityMediaMapChange.getEntityID());
                    SqlQueryGenerator.appendFieldAndValue(mapFields, "MediaID",
                        2,
                        mapValues, entityMediaMapChange.getMediaID() + "");

                    backend.setQuery(
                        "INSERT INTO " + tableEntityToMediaMap +
                        " ("+ mapFields.toString() + ")" +
                        " VALUES (" + mapValues.toString() + ")");
                    debugOut("New entity-to-media mapping cmd:\n" + backend.getQuery());

                    //execute the query
                    backend.runUpdateQuery();

                    result = true; //commit success
                }
                //else if this is an unmapping
                else if (entityMediaMapChange.getChangeType() == 2)
                {
                    backend.setQuery("DELETE FROM " + tableEntityToMediaMap +
                        " WHERE EntityTypeID = " + entityMediaMapChange.getEntityTypeID() +
                        " AND EntityID = " + entityMediaMapChange.getEntityID() +
                        " AND MediaID = " + entityMediaMapChange.getMediaID());
                    debugOut("Remove entity-to-media mapping cmd:\n" + backend.getQuery());
                    backend.runUpdateQuery();
                    result = true; //commit success
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in invertedDataCommitEntityMediaMapChange():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }

            // The copy below opens its own connector, so this one is closed first.
            backend.close();

            //get preferred entity type ID for this collection
            int preferredTypeID = getPreferredEntityTypeID(uniqueCollectionID);

            // Direction matters. The relationship is looked up with the preferred type as the
            // entity type and the changed entity's type as the related type.
            EntityRelationship er =
                getEntityRelationship(
                uniqueCollectionID, preferredTypeID, entityMediaMapChange.getEntityTypeID());

            //If the relationship with the preferred entity type is set to
            //forward related media to the preferred entities.
            if (er != null && er.getPublishRelatedMedia())
            {
                // This runs after the entity's own media row was written above, because the copy's
                // join reads that row. It runs whether or not that write succeeded, and its
                // outcome does not change the result returned.
                copyRelatedMediaMappingChanges(entityMediaMapChange, preferredTypeID);
            }
        }

        return result;
    }

    /**
     * Adds or removes media mappings of preferred entities related to the entity
     * whose media mapping changed.
     * @param entityMediaMapChange the media mapping change of some entity whose media
     *  mappings will be copied to or removed from the related preferred entities.
     */
    protected boolean copyRelatedMediaMappingChanges(
        EntityMediaMapChange entityMediaMapChange, int preferredTypeID)
    {
        DatabaseConnector backend = null;
        boolean ok = true;
        String cmd;
	int rowsAffected = 0;

        try
        {
            debugOut("Copying related media mapping changes.");

            // Works on its own connector. The change's entity and media IDs go straight into the
            // SQL text.
            backend = getDatabaseConnector();

            //if this is a map creation
            if (entityMediaMapChange.getChangeType() == 1)
            {
                //add new mapping to map table
                StringBuffer mapFields = new StringBuffer();

                //copy the media mapping to the preferred entities related to the entity

                mapFields.append("INSERT INTO " + tableEntityToMediaMap + "(EntityTypeID, EntityID, MediaID) ");

                // Inserts, with the changed MediaID, one row for each relationship row from a
                // preferred entity to the changed entity. This is repeated once for each media row
                // the changed entity has in the media map.
                mapFields.append("SELECT " + preferredTypeID + " AS EntityTypeID, " +
                    tableEntityToEntityMap + ".EntityID AS EntityID, " +
                    entityMediaMapChange.getMediaID() + " AS MediaID ");

                mapFields.append("FROM " + tableEntityToEntityMap + ", " + tableEntityToMediaMap + " WHERE (");
                mapFields.append(tableEntityToEntityMap + ".RelEntityTypeID = " +
                    tableEntityToMediaMap + ".EntityTypeID AND ");
                mapFields.append(tableEntityToEntityMap + ".RelEntityID = " +
                    tableEntityToMediaMap + ".EntityID ");
                mapFields.append(") AND (" + tableEntityToEntityMap + ".EntityTypeID = " +
                    preferredTypeID + ") ");
                mapFields.append("AND (" + tableEntityToEntityMap + ".RelEntityTypeID = " +
                    entityMediaMapChange.getEntityTypeID() + ") ");
                mapFields.append("AND (" + tableEntityToEntityMap + ".RelEntityID = " +
                    entityMediaMapChange.getEntityID() + ")");

                cmd = mapFields.toString();
                backend.setQuery(cmd);
                debugOut("Copy related media mappings query:\n" +
                    backend.getQuery());

                // -1 is logged when the statement failed. A JdbcConnectorError is logged only, so
                // ok stays true.
                rowsAffected = -1;
                try
                {
                    rowsAffected = backend.runUpdateQuerySafe();
                }
                catch (JdbcConnectorError jce)
                {
                    //Catch and ignore invalid SQL
                    debugOut("JdbcConnectorError while copying related media mappings: " + jce);
                } //end catch
                debugOut("Rows inserted = " + rowsAffected);
            }
            //else if this is an unmapping
            else if (entityMediaMapChange.getChangeType() == 2)
            {
                StringBuffer query = new StringBuffer();

                // Finds the preferred entities that relate to the changed entity and hold their
                // own media row with the same MediaID.
                query.append("SELECT " + preferredTypeID + " AS EntityTypeID, " +
                    tableEntityToEntityMap + ".EntityID AS EntityID, " +
                    entityMediaMapChange.getMediaID() + " AS MediaID ");

                query.append("FROM " + tableEntityToEntityMap + ", " + tableEntityToMediaMap + " WHERE (");
                query.append(tableEntityToEntityMap + ".EntityTypeID = " +
                    tableEntityToMediaMap + ".EntityTypeID AND ");
                query.append(tableEntityToEntityMap + ".EntityID = " +
                    tableEntityToMediaMap + ".EntityID ");
                query.append(") AND (" + tableEntityToEntityMap + ".EntityTypeID = " +
                    preferredTypeID + ") ");
                query.append("AND (" + tableEntityToEntityMap + ".RelEntityTypeID = " +
                    entityMediaMapChange.getEntityTypeID() + ") ");
                query.append("AND (" + tableEntityToEntityMap + ".RelEntityID = " +
                    entityMediaMapChange.getEntityID() + ") ");
                // IREntityMediaMap is written out here rather than taken from
                // tableEntityToMediaMap. The two must name the same table for this condition to
                // apply.
                query.append("AND (IREntityMediaMap.MediaID = " +
                    entityMediaMapChange.getMediaID() + ")");

                //Since we are going to remove individual records,
                //we better have them first!
                Vector pmrs = new Vector();
                // The rows are read out completely before the same connector is reused for the
                // DELETE below.
                String cmnd = query.toString();
                backend.setQuery(cmnd);
                debugOut("Select parent media mappings query:\n" +
                    backend.getQuery());
                backend.runQuery();
                while(backend.more())
                {
                    try
                    {
                        long[] pmr = new long[3];
                        pmr[0] = backend.getIntegerField("EntityTypeID");
                        pmr[1] = backend.getLongField("EntityID");
                        pmr[2] = backend.getLongField("MediaID");
                        pmrs.addElement(pmr);
                    }
                    catch (Exception e)
                    {
                        debugOut("Exception getting existing parent entity media mappings:\n"+
                            InsightUtilities.getStackTrace(e));
                    }
                    backend.next();
                }

                // remove the found mappings one by one
		if (pmrs.size() > 0)
		{
		    long[] pmr;
	            // Builds one DELETE with an OR term per row found. Two rows give: DELETE FROM
	            // IREntityMediaMap WHERE ((EntityTypeID=3 AND EntityID=10 AND MediaID=7) OR
	            // (EntityTypeID=3 AND EntityID=11 AND MediaID=7)).
	            StringBuffer buf = new StringBuffer("DELETE FROM " + tableEntityToMediaMap + " WHERE (");
	            for (int i = 0; i < pmrs.size(); ++i)
		    {
                        pmr = (long[])pmrs.elementAt(i);
			if (i > 0) buf.append(" OR ");
			buf.append("(EntityTypeID=" + pmr[0] + " AND EntityID=" + pmr[1] + " AND MediaID=" + pmr[2] + ")");
		    }
		    buf.append(")");

		    backend.setQuery(buf.toString());
                    debugOut("Delete parent media mappings query:\n" +
		        backend.getQuery());

                    rowsAffected = -1;
		    try
		    {
		      rowsAffected = backend.runUpdateQuerySafe();
		    }
                    catch (JdbcConnectorError jce)
                    {
                        //Catch and ignore invalid SQL
                        debugOut("JdbcConnectorError while deleting parent media mappings: " + jce);
                    } //end catch

		    debugOut("Rows deleted = " + rowsAffected);
		}
            }
        }
        catch (Exception e)
        {
            ok = false;
            debugOut("Exception in copyRelatedMediaMappingChanges():\n"+
                InsightUtilities.getStackTrace(e));
        }
        finally
        {
            backend.close();
        }

        return ok;
    }


    /**
     * Deletes an entity, and all entities dependent on it, from the inverted data.
     *
     * Returns whether the delete was successfully committed to inverted data.
     */
    protected boolean invertedDataCommitEntityDelete(
        Integer uniqueCollectionID,
        EntityChange entityDataChange,
        DatabaseConnector backend)
    {
        boolean result = false;
        if (entityDataChange != null)
        {
            if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                //if this is an entity removal
                if (entityDataChange.getChangeCategory() == 4)
                {
                    // Any category other than 4 leaves result false.
                    debugOut("Committing to inverted data: [ETID: " + entityDataChange.
                        getEntityTypeID() + ", EID: " + entityDataChange.getEntityID() +
                            "]-DELETE ENTITY");

                    Entity entity;
                    //get all entities dependent on this one
                    Vector dependentEntities = (Vector)medeBackend.getDependentEntities(
                        entityDataChange);
                    // Dependent entities are deleted first, depth first, through made-up delete
                    // changes that share this connector. Their results are not checked, so the
                    // entity itself is deleted even if deleting a dependent fails.
                    for (int i=0; dependentEntities != null && i<dependentEntities.size(); i++)
                    {
                        //get a dependent entity
                        entity = (Entity)dependentEntities.get(i);

                        //delete it
                        invertedDataCommitEntityDelete(uniqueCollectionID,
                            new EntityChange(
                            EntityChange.getNextTempChangeID(),
                            4, //entity delete category
                            2, 1,
                            entityDataChange.getApprovalLevel(),
                            false, //sourceDataCommit
                            false, //invertedDataCommit
                            entity.getEntityTypeID(), entity.getEntityID(),
                            entityDataChange.getUserID(), entityDataChange.getTimeStamp()), backend);
                    }

                    //remove from DTValueToEntityMap
                    backend.setQuery("DELETE FROM " + tableValueToEntityMap +
                        " WHERE ((" +
                        "EntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND EntityID = " + entityDataChange.getEntityID() +
                        ") OR (" +
                        "RelEntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND RelEntityID = " + entityDataChange.getEntityID() +
                        ") OR (" +
                        "ParentEntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND ParentEntityID = " + entityDataChange.getEntityID() +
                        "))" +
                        " AND UniqueCollectionID = " + uniqueCollectionID);
                    // The value map loses every row in which the entity appears in any of its
                    // three roles: as the entity itself, as the related entity, or as the parent
                    // entity.
                    debugOut("Delete from " + tableValueToEntityMap + " cmd:\n" + backend.getQuery());
                    backend.runUpdateQuery();
                    backend.close();

                    //remove from DTTermToEntityMap
                    backend.setQuery("DELETE FROM " + tableTermToEntityMap +
                        " WHERE EntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND EntityID = " + entityDataChange.getEntityID() +
                        " AND UniqueCollectionID = " + uniqueCollectionID);
                    debugOut("Delete from " + tableTermToEntityMap + " cmd:\n" + backend.getQuery());
                    backend.runUpdateQuery();
                    backend.close();

                    //remove from DTEntityToEntityMap
                    backend.setQuery("DELETE FROM " + tableEntityToEntityMap +
                        " WHERE ((EntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND EntityID = " + entityDataChange.getEntityID() + ")" +
                        " OR (RelEntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND RelEntityID = " + entityDataChange.getEntityID() + ")" +
                        ") AND UniqueCollectionID = " + uniqueCollectionID);
                    debugOut("Delete from " + tableEntityToEntityMap + " cmd:\n" + backend.getQuery());
                    // Relationship rows are removed in both directions.
                    backend.runUpdateQuery();
                    backend.close();

                    //remove from entity-media link table
                    backend.setQuery("DELETE FROM " + tableEntityToMediaMap +
                        " WHERE (EntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND EntityID = " + entityDataChange.getEntityID() + ")");
                    debugOut("Delete from " + tableEntityToMediaMap + " cmd:\n" + backend.getQuery());
                    backend.runUpdateQuery();

                    //if the entity type is dependent on another entity type
                    EntityType entityType = getEntityType(uniqueCollectionID,
                        entityDataChange.getEntityTypeID());
                    // Only for a dependent type is the change flagged as committed to inverted
                    // data and written back through writeEntityChange. This also covers the
                    // made-up changes created for dependents.
                    if (entityType != null && entityType.isDependent())
                    {
                        //record the change as committed to inverted data
                        entityDataChange.setInvertedDataCommit(true);
                        medeBackend.writeEntityChange(uniqueCollectionID,
                            entityDataChange, backend, true, null);
                    }

                    backend.close();

                    //remove from ISCollectionEntityMap
                    backend.setQuery(
                        "DELETE FROM ISCollectionEntityMap" +
                        " WHERE (EntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND EntityID = " + entityDataChange.getEntityID() +
                        " AND UniqueCollectionID = " + uniqueCollectionID + ")");
                    // The ISCollectionEntityMap row is removed last, after all map rows of the
                    // entity.
                    backend.runUpdateQuery();

                    result = true; //commit success
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in invertedDataCommitEntityDelete():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }

            backend.close();
        }
        return result;
    }

    /**
     * Returns the current maximum value ID in DTValues.
     */
    protected long getMaxValueID()
    {
        // New IDs are the current maximum plus one: with 41 as the largest ValueID, the next value
        // gets 42. The new row must be inserted before the next call, or the same ID is handed out
        // again.
        return TrinityIndexer.getMaxValueID(getDatabaseConnector(), tableValues);
    }

    /**
     * Returns the current maximum term ID in DTTerms.
     */
    protected long getMaxTermID()
    {
        // Same max + 1 scheme as getMaxValueID, applied to TermID.
        return TrinityIndexer.getMaxTermID(getDatabaseConnector(), tableTerms);
    }

    /**
     * Either logs the value and creates a new value-to-entity map entry, or just
     * creates the new value-to-entity map entry if the value is already in the
     * database.
     */
    protected void addValueMapping(
        Integer uniqueCollectionID,
        String value,
        int entityTypeID,
        long entityID,
        Field field, String grouping, boolean preferred,
        boolean enabled)
    {
        long valueID = 0;
        // value must not be null. It is trimmed, so " Bowl " and "Bowl" are the same value.
        String uValue = value.trim();
        DatabaseConnector backend = getDatabaseConnector();
        try
        {
            String cmd;

            //check if value being added is already in values table
            boolean valueIsInDb = false;

            //if a number, use ValueNumber instead
            if (field.fieldType == Field.TYPE_INTEGER)
            {
                // Enabled is part of the lookup, so an enabled row and a disabled row with the
                // same text are separate values with separate IDs. For an integer field,
                // numericLiteral throws on a non-number, and the whole mapping is abandoned.
                cmd = "SELECT ValueID, ValueNumber FROM " + tableValues +
                    " WHERE (" + "ValueNumber = " + numericLiteral(uValue) +
                    " AND FieldID = " + field.fieldID +
                    " AND Enabled = " + ((enabled)?"1":"0") +
                    " AND UniqueCollectionID = " + uniqueCollectionID + ")";
                backend.setQuery(cmd);
            }
            else
            {
                cmd = "SELECT ValueID, ValueText FROM " + tableValues +
                    " WHERE (" + "ValueText = '" + escapeQuotes(uValue) + "'" +
                    " AND FieldID = " + field.fieldID +
                    " AND Enabled = " + ((enabled)?"1":"0") +
                    " AND UniqueCollectionID = " + uniqueCollectionID + ")";
                backend.setQuery(cmd);
            }//end else

            backend.runQuery();

            //if the value is found
            if (backend.more())
            {
                // If several rows match, the first row returned is used.
                valueID = backend.getLongField("ValueID");
                valueIsInDb = true;
            }
            backend.close();

            if (valueIsInDb == false) //new value must be added to DTValues table
            {
                //insert the new value
                StringBuffer fields = new StringBuffer();
                StringBuffer values = new StringBuffer();

                valueID = getMaxValueID() + 1;

                SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID",
                    2, values, uniqueCollectionID.toString());
                SqlQueryGenerator.appendFieldAndValue(fields, "ValueID",
                    2, values, valueID + "");
                SqlQueryGenerator.appendFieldAndValue(fields, "FieldID",
                    2, values, field.fieldID + "");
                SqlQueryGenerator.appendFieldAndValue(
                    fields, "Enabled",
                    2,
                    values, (enabled)?"1":"0");

                if (field.fieldType == Field.TYPE_INTEGER)
                {
                    SqlQueryGenerator.appendFieldAndValue(
                        fields, "ValueNumber",
                        2, values, numericLiteral(uValue));
                }
                else
                {
                    SqlQueryGenerator.appendFieldAndValue(
                        fields, "ValueText",
                        1, values, uValue);
                }
                if (field.isDate())
                {
                    FuzzyDateJulianRange juliandate = UcbFuzzyDateMachine.getFuzzyDateJulianRange(uValue);
                    // If the date text cannot be parsed, the value is still inserted, only without
                    // the two date range columns.
                    if (juliandate != null)
                    {
                        SqlQueryGenerator.appendFieldAndValue(
                            fields, "ValueDate_Start",
                            2, values, juliandate.getStartJulian() + "");
                        SqlQueryGenerator.appendFieldAndValue(
                            fields, "ValueDate_End",
                            2, values, juliandate.getEndJulian() + "");
                    }
                    else
                    {
                        debugOut("getFuzzyDataJulianRange failed.");
                    }
                } //end if field is date

                cmd = "INSERT INTO " + tableValues + " (" + fields + ")" +
                    " VALUES (" + values + ")";
                backend.setQuery(cmd);
                debugOut("Insert new value '" + uValue + "' cmd:\n" + backend.getQuery());
                backend.runUpdateQuery();
                backend.close();
            }


            //map new value to entity

            StringBuffer fields = new StringBuffer();
            StringBuffer values = new StringBuffer();

            SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID",
                2, values, uniqueCollectionID.toString());
            SqlQueryGenerator.appendFieldAndValue(fields, "ValueID",
                2, values, valueID + "");
            SqlQueryGenerator.appendFieldAndValue(fields, "EntityTypeID", 2, values, entityTypeID);
            SqlQueryGenerator.appendFieldAndValue(fields, "EntityID", 2, values, entityID);
            // Related and parent columns of 0 mark the entity's own value. The ancestor cleanup in
            // publishChangesToInvertedData deletes only rows where one of them is above 0.
            SqlQueryGenerator.appendFieldAndValue(fields, "RelEntityTypeID", 2, values, "0");
            SqlQueryGenerator.appendFieldAndValue(fields, "RelEntityID", 2, values, "0");
            SqlQueryGenerator.appendFieldAndValue(fields, "ParentEntityTypeID", 2, values, "0");
            SqlQueryGenerator.appendFieldAndValue(fields, "ParentEntityID", 2, values, "0");
            SqlQueryGenerator.appendFieldAndValue(fields, "DisplayOrder", 2, values, "0");
            SqlQueryGenerator.appendFieldAndValue(fields, "Preferred", 2, values, ((preferred)?"1":"0"));
            SqlQueryGenerator.appendFieldAndValue(fields, "Grouping", 1, values, grouping);

            cmd = "INSERT INTO " + tableValueToEntityMap + " (" + fields + ")" + " VALUES (" + values + ")";
            backend.setQuery(cmd);
            debugOut("Map value-to-entity cmd:\n" + backend.getQuery());
            backend.runUpdateQuery();
            backend.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in addValueMapping():\n"+InsightUtilities.getStackTrace(e));
            backend.close();
            // Rethrown so that the caller reports the change as not committed.
            throw new RuntimeException(e);
        }

        backend.close();
    }

    /**
     * Removes the value-to-entity mapping of the given value, if the value exists.
     */
    protected void removeValueMapping(
        Integer uniqueCollectionID,
        String value,
        int entityTypeID,
        long entityID,
        Field field,
        String grouping,
        boolean enabled)
    {
        long valueID = 0;
        // value must not be null, and is trimmed as in addValueMapping so that both look up the
        // same row.
        String uValue = value.trim();
        DatabaseConnector backend = getDatabaseConnector();
        try
        {
            String cmd;

            //check if value being removed is in values table
            boolean valueIsInDb = false;

            //if a number, use ValueNumber instead
            if (field.fieldType == Field.TYPE_INTEGER)
            {
                cmd = "SELECT ValueID, ValueNumber FROM " + tableValues +
                    " WHERE (" + "ValueNumber = " + numericLiteral(uValue) +
                    " AND FieldID = " + field.fieldID +
                    " AND Enabled = " + ((enabled)?"1":"0") +
                    " AND UniqueCollectionID = " + uniqueCollectionID + ")";

                backend.setQuery(cmd);
            }
            else
            {
                cmd = "SELECT ValueID, ValueText FROM " +
                    tableValues + " WHERE (" + "ValueText = '" +
                    escapeQuotes(uValue) + "'" +
                    " AND FieldID = " + field.fieldID +
                    " AND Enabled = " + ((enabled)?"1":"0") +
                    " AND UniqueCollectionID = " + uniqueCollectionID + ")";

                backend.setQuery(cmd);
            }

            backend.runQuery();


            //if the value is found
            if (backend.more())
            {
                valueID = backend.getLongField("ValueID");
                valueIsInDb = true;
            }

            backend.close();

            //if the value already exists
            if (valueIsInDb)
            {
                //delete entity-registered value
                cmd = "DELETE FROM " + tableValueToEntityMap +
                    " WHERE ValueID = " + valueID +
                    " AND EntityTypeID = " + entityTypeID +
                    " AND EntityID = " + entityID +
                    " AND (RelEntityTypeID = 0 OR RelEntityID = 0)" +
                    " AND UniqueCollectionID = " + uniqueCollectionID;
                // Only the mapping row is deleted, and only an own-value row (related columns 0).
                // The DTValues row stays and can be reused by a later add of the same value.
                backend.setQuery(cmd);
                debugOut("Remove value-to-entity mapping cmd:\n" + backend.getQuery());
                backend.runUpdateQuery();
                backend.close();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in removeValueMapping():\n"+
                InsightUtilities.getStackTrace(e));
            backend.close();
            throw new RuntimeException(e);
        }

        backend.close();
    }

    /**
     * <b>Gathers a list of all parent or "ancestor" entities of each entity within
     * the supplied list, plus the supplied entities themselves.</b>
     *
     * @param changedEntityKeys Does not all have to be of the same type or any other particular
     *  configuration.
     */
    protected List getAllEntityAncestors(
        Integer uniqueCollectionID, List changedEntityKeys)
    {
        // The result holds the changed entities, the entities whose value map rows name one of
        // them as the related entity, and the entities whose entity-to-entity rows point at one of
        // them. It goes one level only, and duplicates collapse on getEntityKeyString.
        debugOut("Get modified entity ancestors.");

        Map entityHash = new HashMap();//easier to scan through than the returned list

        // Every element must be an EntityKey. The publish passes pass in their lists of committed
        // changes, which are cast to EntityKey below.
        if (changedEntityKeys != null && changedEntityKeys.size() > 0)
        {
            DatabaseConnector backend = getDatabaseConnector();

            try
            {
                SqlQueryGenerator gen;

                //-------------------------------------------------------------------
                // Find all registered values' (or dependent entities) containers
                //-------------------------------------------------------------------
                List uniqueEntityTypedIDClauses;

                //Get a list of all entities which have values (or dependent entities)
                //mapped from the entities supplied in the changed entity keys.
                uniqueEntityTypedIDClauses =
                    MedeConnector.createEntitiesSubClauseList(changedEntityKeys,
                    tableValueToEntityMap, "RelEntityTypeID", "RelEntityID");
                gen = getQueryGenerator();
                gen.setDistinctKeyword("DISTINCT");
                gen.addTable(tableValueToEntityMap, new String[] {"EntityTypeID", "EntityID"});
                gen.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

                int idx;
                long startTime;

                for (int i=0; i<uniqueEntityTypedIDClauses.size(); i++)
                {
                    idx = gen.appendToWhere((String)uniqueEntityTypedIDClauses.get(i));
                    startTime = System.currentTimeMillis();
                    backend.setQuery(gen.getQuery(true));
                    gen.removeWhereAppendage(idx);
                    debugOut("Get entity ancestors query:\n" +
                        backend.getQuery());
                    backend.runQuerySafe();
                    debugOut("Query execution time: " + (System.currentTimeMillis() - startTime));

                    //-----------------------------------------------------------------
                    // Add the value ancestors to the entityHash, if not there already
                    //-----------------------------------------------------------------

                    Entity ancestor;
                    startTime = System.currentTimeMillis();
                    while (backend.more())
                    {
                        ancestor = new Entity(backend.getIntegerField("EntityTypeID"),
                            backend.getIntegerField("EntityID"));

                        // Keyed by key string, so an entity found by several queries is kept once.
                        entityHash.put(ancestor.getEntityKeyString(), ancestor);
                        backend.next();
                    }
                    backend.close();
                    debugOut("Process results time: " + (System.currentTimeMillis() - startTime));
                } //end for listKID

                //-------------------------------------------------------------------
                // Find all entities related to the changed entities
                //-------------------------------------------------------------------

                List uniqueEntityIDClauses = MedeConnector.createEntitiesSubClauseList(
                    changedEntityKeys, tableEntityToEntityMap, "RelEntityTypeID", "RelEntityID");
                gen = getQueryGenerator();
                gen.setDistinctKeyword("DISTINCT");
                gen.addTable(tableEntityToEntityMap, new String[] { "EntityTypeID", "EntityID"});
                for (int i=0; i<uniqueEntityIDClauses.size(); i++)
                {
                    idx = gen.appendToWhere((String)uniqueEntityIDClauses.get(i));
                    startTime = System.currentTimeMillis();
                    backend.setQuery(gen.getQuery(true));
                    gen.removeWhereAppendage(idx);
                    debugOut("Get ancestors of entities w\\out native values query:\n" +
                        backend.getQuery());
                    backend.runQuerySafe();
                    debugOut("Query execution time: " + (System.currentTimeMillis() - startTime));

                    //-----------------------------------------------------------------
                    // Add the related entity ancestors to the entityHash if not there already
                    //-----------------------------------------------------------------

                    Entity ancestor;
                    startTime = System.currentTimeMillis();
                    while (backend.more())
                    {
                        ancestor = new Entity(backend.getIntegerField("EntityTypeID"),
                            backend.getIntegerField("EntityID"));

                        entityHash.put(ancestor.getEntityKeyString(), ancestor);
                        backend.next();
                    }
                    backend.close();
                    debugOut("Process results time: " + (System.currentTimeMillis() - startTime));
                } //end for listKID

                //===============================================
                // Add changed entity keys to the entityHash.
                //===============================================

                long startTimeMillis = System.currentTimeMillis();

                Entity EKMEntity;
                for (int i=0; i<changedEntityKeys.size(); i++)
                {
                    //get the entity with the key (so we can gain the key string,
                    //associated with the entity class).
                    EKMEntity = new Entity( ((EntityKey)changedEntityKeys.get(i)).getEntityTypeID(),
                        ((EntityKey)changedEntityKeys.get(i)).getEntityID());

                    entityHash.put(EKMEntity.getEntityKeyString(), EKMEntity);
                }
                debugOut("Add changes to ancestors list: " +
                    (System.currentTimeMillis() - startTimeMillis));
            }
            catch (Exception e)
            {
                // On failure, whatever was found so far is still returned.
                debugOut("Exception in getAllEntityAncestors():\n"+
                    InsightUtilities.getStackTrace(e));
            }
            catch (Error e)
            {
                debugOut("Error in getAllEntityAncestors():\n"+
                    InsightUtilities.getStackTrace(e));
            }

            backend.close();
        }

        //make the returned list
        ArrayList listValues;
        // Never returns null. An empty list comes back when nothing was found or nothing was
        // passed in.
        if (entityHash.isEmpty() == false)
        {
            listValues = new ArrayList(entityHash.values());
        }
        else //hash empty
        {
            listValues = new ArrayList(1);
        }

        debugOut("Modified entity ancestors retrieved.");

        return listValues;
    }

    /**
     * Copies the values of the related entities of each entity in the given list
     * into the value-to-entity map.
     */
    protected void doEntityFlattening(Integer uniqueCollectionID, List entities)
    {
        debugOut("Flatten entities.");

        if (entities != null && entities.size() > 0)
        {
            DatabaseConnector backend = getDatabaseConnector();

            SqlBatchController batchController = null;

            try
            {
    		//key Entity, value List of related entities
    		Map entityMappingsMap = new TreeMap();
                // entityMappingsMap is a TreeMap with Entity keys, so Entity must be comparable.
                // containsKey and get match entities by compareTo.
                Entity baseEntity;

                //-----------------------------------------------------
                // Register the sub-trees of relationships for each given entity
                //-----------------------------------------------------

                debugOut("Registering entity relationships.");
                for (int i=0; entities != null && i<entities.size(); i++)
                {
                    baseEntity = (Entity)entities.get(i);
                    registerEntityMappings(uniqueCollectionID, entityMappingsMap, baseEntity, backend);
                }

                //-----------------------------------------------------
                // Use the registered entities/relationships
                // to create a batch of related entity value copy commands
                //-----------------------------------------------------

                debugOut("Gathering related entity copy commands.");

                List newRelatedCommands = null;

                // Copy commands are queued in a batch controller on its own connector, which is
                // given 100 as its batch size.
                batchController = new SqlBatchController(getDatabaseConnector(), 100);

                debugOut("Executing related entity copy commands");

                for (int i=0; entities != null && i<entities.size(); i++)
                {
                    baseEntity = (Entity)entities.get(i);

		    //entity wasn't registered
		    if (entityMappingsMap.containsKey(baseEntity) == false)
		    {
                        // An entity that failed to register is skipped rather than flattened.
                        continue;
		    }

		    //set up the related entities for recursive advancement algorithm
		    EntityIndexer.setRelatedEntities(entityMappingsMap, baseEntity);

                    // null is passed for newRelatedCommands. The commands go to batchController
                    // instead.
                    EntityIndexer.getRelatedEntitySqlCommands(
                        uniqueCollectionID, baseEntity, newRelatedCommands,
                        tableValueToEntityMap, false, batchController);
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in flattenEntities():\n"+
                    InsightUtilities.getStackTrace(e));
            }
            catch (Error e)
            {
                debugOut("Error in flattenEntities():\n"+
                    InsightUtilities.getStackTrace(e));
            }
            finally
            {
                try
                {
                    if (batchController != null)
                    {
                        // Whatever is still queued runs even when building the commands failed
                        // part way through. Failures in this last run are ignored.
                        batchController.executeRemainingCommands();
                    }
                }
                catch (Exception e)
                {
                }

                if (batchController != null)
                {
                    // Tells the controller it is no longer needed once its queue is flushed.
                    batchController.setStillNeeded(false);
                }
            }

            backend.close();
        }

        debugOut("Entity flattening complete.");
    }

    /**
     * <b>Recursively scans an entity's relationships,
     * registers them in a map, and repeats the process for each child found.</b>
     *
     * @param entityMap Entities already in the map are not queried again.
     */
    protected void registerEntityMappings(
        Integer uniqueCollectionID,
        Map entityMap,
        Entity toRegister,
        DatabaseConnector backend)
    {
        //if an entity found
        if (entityMap != null && toRegister != null)
        {
            if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                //If the map DOES NOT already have an entry for this entity,
                //register the entity.
                if (entityMap.containsKey(toRegister) == false)
                {
                    boolean recordsFound = false;

                    //lookup entity's relationships along with the values of the related entities
                    SqlQueryGenerator queryGenerator = getQueryGenerator();
                    queryGenerator.addTable(tableEntityToEntityMap, "*");
                    queryGenerator.addTable(tableValueToEntityMap,
                        new String[] { "ValueID", "Preferred", "DisplayOrder" });
                    queryGenerator.addJoin(tableEntityToEntityMap,
                        new String[] { "RelEntityTypeID", "RelEntityID" },
                        tableValueToEntityMap,
                        new String[] { "EntityTypeID", "EntityID" }, 0);
                    // Only the related entity's own values (related columns 0) are joined in, so
                    // values that were themselves copied from other entities are not copied again.
                    queryGenerator.appendToWhere("(" + tableValueToEntityMap +
                        ".RelEntityTypeID = 0 OR " + tableValueToEntityMap +
                        ".RelEntityID = 0)" + " AND " + tableEntityToEntityMap +
                        ".EntityTypeID = " + toRegister.getEntityTypeID() + " AND " +
                        tableEntityToEntityMap + ".EntityID = " + toRegister.getEntityID());

                    backend.setQuery(queryGenerator.getQuery());
                    debugOut("Get entity mappings query:\n" + backend.getQuery());
                    backend.runQuerySafe();

                    //add relationships to the map
                    while (backend.more())
                    {
                        recordsFound = true;
                        EntityIndexer.registerEntityMapping(
                            entityMap,
                            new Entity(
                                backend.getIntegerField("EntityTypeID"),
                                backend.getIntegerField("EntityID")),
                            new Entity(
                                backend.getIntegerField("RelEntityTypeID"),
                                backend.getIntegerField("RelEntityID")),
                            new EntityValueDetails(
                                backend.getLongField("ValueID"),
                                backend.getIntegerField("DisplayOrder"),
                                backend.getBooleanField("Preferred")));

                        backend.next();
                    }
                    backend.close();

                    //lookup entity's relationships without values
                    SqlQueryGenerator queryGenerator1 = getQueryGenerator();
                    // The second query returns every relationship again, with or without values. A
                    // related entity without values of its own is therefore still registered as a
                    // child.
                    queryGenerator1.addTable(tableEntityToEntityMap, "*");
                    queryGenerator1.appendToWhere(tableEntityToEntityMap + ".EntityTypeID = " +
                        toRegister.getEntityTypeID() + " AND " +
                        tableEntityToEntityMap + ".EntityID = " +
                        toRegister.getEntityID());

                    backend.setQuery(queryGenerator1.getQuery());
                    debugOut("Get entity mappings w\\out values query:\n" + backend.getQuery());
                    backend.runQuerySafe();

                    //add relationships to the map
                    while (backend.more())
                    {
                        recordsFound = true;

                        EntityIndexer.registerEntityMapping(
                            entityMap,
                            new Entity(
                                backend.getIntegerField("EntityTypeID"),
                                backend.getIntegerField("EntityID")),
                            new Entity(
                                backend.getIntegerField("RelEntityTypeID"),
                                backend.getIntegerField("RelEntityID")),
                            null); //has no value associated

                        backend.next();
                    }

                    // An entity with no relationships gets a row with no relationship and no
                    // value, so it is present in the map. doEntityFlattening skips only entities
                    // that are absent.
                    backend.close();

                    //if no records found
                    if (recordsFound == false)
                    {
                        //create a zero-row for the given entity
                        EntityIndexer.registerEntityMapping(
                            entityMap,
                            new Entity(toRegister.getEntityTypeID(), toRegister.getEntityID()),
                            null, //no relationship
                            null); //has no value associated
                    }
                }

                //--------------------------------------------------------
                // Register each child entity
                //--------------------------------------------------------

                List childEntities = (List)entityMap.get(toRegister);

                // Children are visited even when this entity was already registered. Only their
                // database lookups are skipped once they are in the map.
                for (int i=0; childEntities != null && i < childEntities.size(); i++)
                {
                    registerEntityMappings(uniqueCollectionID,
                        entityMap, (Entity)childEntities.get(i), backend);
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in registerEntityMappings():\n"+
                    InsightUtilities.getStackTrace(e));
            }
            catch (Error e)
            {
                debugOut("Error in registerEntityMappings():\n"+
                    InsightUtilities.getStackTrace(e));
            }

            backend.close();
        }
    }

    /**
     * Parses the keyword searchable values of the entities matching each clause
     * into terms and writes the terms and their entity mappings.
     */
    protected void doTermIndexing(Integer uniqueCollectionID, List uniqueEntityTypedIDClauses)
    {
        debugOut("Term index the entities.");

        DatabaseConnector backend = getDatabaseConnector();

        try
        {
            SqlQueryGenerator queryGenerator;

            String uniqueEntityTypedIDClause;
            TrinityTermToIndex ttoCurrent;
            String value;

            for (int orLoop=0; orLoop<uniqueEntityTypedIDClauses.size(); orLoop++)
            {
                uniqueEntityTypedIDClause = (String)uniqueEntityTypedIDClauses.get(orLoop);

                //key String, value TrinityTermToIndex
                Map termsMap = new TreeMap();

                // values() is a live view of termsMap, so taking it before the map is filled still
                // yields every term registered below.
                Collection termObjects = termsMap.values();

                boolean noTerms = true;

                debugOut("Reading values to parse for terms.");

                queryGenerator = getQueryGenerator();
                queryGenerator.addTable(tableValues, null, "*");
                queryGenerator.addTable(tableValueToEntityMap, null,
                    new String[] { "EntityTypeID", "EntityID", "Grouping" });
                queryGenerator.addTable("IRTypes", null, "TypeCode");
                queryGenerator.addJoin(tableValueToEntityMap, tableValues,
                    "ValueID", 0);
                queryGenerator.addJoin(tableValues, "IRFields", new String[] { "FieldID" },
                    0);
                queryGenerator.addJoin("IRFields", new String[] { "FieldType" }, "IRTypes",
                    new String[] { "TypeID" }, 0);
                // Only fields marked KeywordSearchable are parsed into terms.
                queryGenerator.appendToWhere(
                    "(IRFields.KeywordSearchable = 1) AND (" + uniqueEntityTypedIDClause + ")");
                queryGenerator.appendToWhere(
                    tableValues + ".UniqueCollectionID = " + uniqueCollectionID);


                backend.setQuery(queryGenerator.getQuery());
                debugOut("Get terms query:\n" + backend.getQuery());
                backend.runQuerySafe();

                while (backend.more())
                {
                    //get the next value
                    try
                    {
                        value = TrinityConnector.getFieldValue(backend);
                    }
                    catch (Exception e)
                    {
                        // A value that cannot be read is treated like a null value and skipped.
                        value = null;
                    }

                    //if ignorable data
                    if (value == null)
                    {
                        //use next set of value data
                        backend.next();
                        continue;
                    }

                    noTerms = false; //terms found

                    value = value.trim();
                    int entityTypeID = backend.getIntegerField("EntityTypeID");
                    long entityID = backend.getLongField("EntityID");
                    String grouping = backend.getField("Grouping");

                    //parse for terms and register them to the map
                    EntityIndexer.registerTerms(
                        termsMap,
                        EntityIndexer.parseTerms(value, stopList),
                        entityTypeID, entityID,
                        backend.getIntegerField("FieldID"), grouping);

                    backend.next();
                } //end of all data read and parsed
                backend.close();

                if (noTerms) //if no terms found
                {
                    debugOut("No terms found.");
                }

                debugOut("Writing the terms.");
                int count = 0;

                // Terms are written in the sort order of their keys in termsMap.
                Iterator tObjs = termObjects.iterator();
                while (tObjs.hasNext())
                {
                    ttoCurrent = (TrinityTermToIndex)tObjs.next();

                    //write the term to the database
                    writeTerm(uniqueCollectionID, ttoCurrent, backend);
                    count++;
                }

                termsMap = null;
                termObjects = null;
            }//end for uniqueEntityTypedIDClauseList
       }
       catch (Exception e)
       {
           // A failure stops all remaining clauses, not only the current one.
           debugOut("Exception in doTermIndexing():\n"+
               InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            debugOut("Error in doTermIndexing():\n"+
                InsightUtilities.getStackTrace(e));
        }

        backend.close();

        debugOut("Terms indexing complete.");
    }

    /**
     * Handles writing the given term to the database - first,
     * checking whether the term exists, adding it if necessary,
     * and then adding the term to entity mappings
     * which support variable data for each term: FieldID and Grouping.
     */
    protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex termToIndex, DatabaseConnector backend)
    {
        if (backend == null)
        {
            backend = getDatabaseConnector();
        }

        try
        {
            //check if term exists
            long termID = -1;

            // Terms are looked up by keyword alone, and the insert below stores only TermID and
            // Keyword. A term row is therefore shared by all collections, and only the mapping
            // rows carry UniqueCollectionID.
            backend.setQuery("SELECT TermID FROM " + tableTerms +
                " WHERE Keyword = '" + escapeQuotes(termToIndex.getTerm()) + "'");
            backend.runQuery();

            //If term found
            if (backend.more())
            {
                termID = backend.getLongField("TermID");
            }

            backend.close();

            //if new term
            if (termID <= 0)
            {
                //get new term ID, then add it
                termID = getMaxTermID() + 1;

                // termID stays -1 when no row is found, and a stored TermID of 0 or less is also
                // treated as new.
                StringBuffer buf1 = new StringBuffer();
                StringBuffer buf2 = new StringBuffer();
                SqlQueryGenerator.appendFieldAndValue(buf1, "TermID",
                    2, buf2, termID);
                SqlQueryGenerator.appendFieldAndValue(buf1, "Keyword",
                    1, buf2, termToIndex.getTerm());

                backend.setQuery("INSERT INTO " + tableTerms + " (" +
                    buf1.toString() + ")" + " VALUES (" + buf2.toString() + ")");

                backend.runUpdateQuerySafe();
                backend.close();
            }

            //add entity mapping for each entity discovered
            Iterator valueKeyIter = termToIndex.getEntityIDs();

            Vector ids;
            TrinityTermObjectToMap tCurrent;

            // Each element of getEntityIDs() is a vector of TrinityTermObjectToMap entries, and
            // each entry gets its own mapping row.
            while (valueKeyIter.hasNext())
            {
                ids = (Vector)valueKeyIter.next();
                for (int j=0; j<ids.size(); j++)
                {
                    tCurrent = (TrinityTermObjectToMap)ids.get(j);

                    //add new mapping
                    StringBuffer fields = new StringBuffer();
                    StringBuffer values = new StringBuffer();
                    SqlQueryGenerator.appendFieldAndValue(
                        fields, "UniqueCollectionID",
                        2, values,
                        uniqueCollectionID.toString());
                    SqlQueryGenerator.appendFieldAndValue(
                        fields, "TermID",
                        2, values, termID);
                    SqlQueryGenerator.appendFieldAndValue(
                        fields, "EntityTypeID",
                        2, values,
                        tCurrent.getEntityTypeID() + "");
                    SqlQueryGenerator.appendFieldAndValue(
                        fields, "EntityID",
                        2, values,
                        tCurrent.getEntityID() + "");
                    SqlQueryGenerator.appendFieldAndValue(
                        fields, "FieldID",
                        2, values, tCurrent.getFieldID() + "");
                    SqlQueryGenerator.appendFieldAndValue(  fields, "Grouping",
                        2, values, tCurrent.getGrouping());

                    backend.setQuery(
                        "INSERT INTO " + tableTermToEntityMap + " (" +
                        fields + ")" + " VALUES (" + values + ")");

                    backend.runUpdateQuerySafe();
                    backend.close();
                }//end for each matching

            }//end for each valueID
        }
        catch (Exception e)
        {
            debugOut("Exception in writeTerm():\n"+InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            debugOut("Error in writeTerm():\n"+InsightUtilities.getStackTrace(e));
        }

        backend.close();
    }



    /**
     * Reads the entity changes that are ready for source data commit in batches,
     * commits them to the source data and then marks them committed.
     */
    public List publishChangesToSourceData(Integer uniqueCollectionID)
    {
        DatabaseConnector backend;

        // As in the inverted pass, the list accumulates across batches, and each batch marks the
        // whole list.
        List committedChanges = new Vector(1);
        long startTimeMillis = System.currentTimeMillis();

        debugOut("Searching for changes ready for source data commit.");

        MutableObject changeSetPointerWrapper = new MutableObject();
        MutableBoolean morePendingChanges = new MutableBoolean(true);
        while (morePendingChanges.getValue())
        {
            List entityChangeLists = medeBackend.getEntityChangeListsToCommit(
                uniqueCollectionID, false, true, changeSetPointerWrapper,
                morePendingChanges, publishBatchSize); //batch

            if (entityChangeLists == null || entityChangeLists.size() <= 0)
            {
                break; //no more changes
            }

            EntityChangeList changeList;
            List entityChanges;
            EntityChange entityChange;

            backend = getDatabaseConnector();

            try
            {
                gatherEntityInfo(uniqueCollectionID);

                //step each list
                for (int i=0; entityChangeLists != null && i<entityChangeLists.size(); i++)
                {
                    changeList = (EntityChangeList)entityChangeLists.get(i);

                    entityChanges = changeList.getEntityChanges();

                    //step each change in the list
                    for (int j=0; entityChanges != null && j<entityChanges.size(); j++)
                    {
                        entityChange = (EntityChange)entityChanges.get(j);

                        if (entityChange.getChangeCategory() == 5) //entity add
                        {
                            //no source data commit needed for add-entity changes
                            committedChanges.add(entityChange);
                        }
                        else if (entityChange.getChangeCategory() == 1) //entity field
                        {
                            if (sourceDataCommitEntityFieldChange(uniqueCollectionID, (EntityFieldChange)entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                        else if (entityChange.getChangeCategory() == 2) //entity map
                        {
                            if (sourceDataCommitEntityMapChange(uniqueCollectionID, (EntityMapChange)entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                        else if (entityChange.getChangeCategory() == 3) //entity media map
                        {
                            // Media map changes have no source-specific routine. Unless the
                            // inverted pass already wrote them, they are written here with
                            // invertedDataCommitEntityMediaMapChange.
                            if (entityChange.isInvertedDataCommit() ||
                                invertedDataCommitEntityMediaMapChange(uniqueCollectionID, (EntityMediaMapChange)entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                        else if (entityChange.getChangeCategory() == 4) //entity delete
                        {
                            if (sourceDataCommitEntityDelete(uniqueCollectionID, entityChange, backend))
                            {
                                committedChanges.add(entityChange);
                            }
                        }
                    }
                }

                if (committedChanges.size() > 0) //if anything was done in source data
                {
                    //mark all entity changes committed
                    medeBackend.markChangesCommitted(committedChanges, false, true);
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in publishChangesToSourceData():\n"+
                    InsightUtilities.getStackTrace(e));
            }
            catch (Error e)
            {
                debugOut("Error in publishChangesToSourceData():\n"+
                    InsightUtilities.getStackTrace(e));
            }

            backend.close();
        }

        debugOut("Total source data publishing time: " +
            (System.currentTimeMillis()-startTimeMillis));

        return committedChanges; //return list of entities committed
    }

    /**
     * Changes the value in the source data table that contains this field value
     * (key: entityTypeID: fieldID).
     * Returns false only if an exception or error occurred.
     */
    protected boolean sourceDataCommitEntityFieldChange(Integer uniqueCollectionID,
        EntityFieldChange entityFieldChange, DatabaseConnector backend)
    {
        boolean result = false;

        if (entityFieldChange != null)
        {
            if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                debugOut("Committing to source data: " + entityFieldChange);

                String cmd = null;
                String value;

                // A field with a join (getJoinID() not 0), or with no EntityField entry at all,
                // writes nothing here, yet the change still counts as committed.
                EntityField ef = getEntityField(uniqueCollectionID,
                    entityFieldChange.getEntityTypeID(),
                    entityFieldChange.getFieldID());

                //if there is a native field
                if (ef != null && ef.getJoinID() == 0)
                {
                    //get the current value of the field from the source data
                    SqlQueryGenerator queryGenerator = getQueryGenerator();
                    queryGenerator.addTable(ef.getEntityType().getTable().name,
                        null, ef.getFieldValueColumnName());
                    queryGenerator.appendToWhere(
                        ef.getEntityType().getEntityIDColumnName() + " = " +
                        entityFieldChange.getEntityID());
                    backend.setQuery(queryGenerator.getQuery());
                    debugOut("Get current field value query:\n" + backend.getQuery());

                    // Only whether a row exists is used. The value selected is never read.
                    backend.runQuerySafe();

                    //if value is found in source data
                    boolean sourceValueFound = backend.more();

                    backend.close();

                    //if this field is associated with hierarchy data
                    String hierarchyID = null;
                    String hierarchyNodeID = null;
                    // Hierarchy data is written only when both hierarchy column names are set and
                    // the change's metadata supplies HIERARCHY_NAME and NODE_ID.
                    if (InsightUtilities.isNonEmpty(ef.getSrcHierarchyIDColumnName()) &&
                        InsightUtilities.isNonEmpty(ef.getSrcHierarchyNodeIDColumnName()))
                    {
                        Map hierarchyData = entityFieldChange.getMetaData();
                        if (hierarchyData != null)
                        {
                            String hierarchyName;
                            hierarchyName = (String)hierarchyData.get("HIERARCHY_NAME");
                            if (hierarchyName != null)
                            {
                                // Without a HIERARCHY_NAME entry, hierarchyID stays null and the
                                // hierarchy columns are left out below.
                                hierarchyID = medeBackend.getHierarchyID(hierarchyName, backend) + "";
                            }
                            hierarchyNodeID = (String)hierarchyData.get("NODE_ID");
                        }
                    }


                    //if add
                    if (entityFieldChange.getChangeType() == 1)
                    {
                        //if the value is found in the source data
                        if (sourceValueFound)
                        {
                            StringBuffer hierarchyStatement = new StringBuffer();

                            if (InsightUtilities.isNonEmpty(hierarchyID) &&
                                InsightUtilities.isNonEmpty(hierarchyNodeID) &&
                                InsightUtilities.isNonEmpty(ef.getSrcHierarchyIDColumnName()) &&
                                InsightUtilities.isNonEmpty(ef.getSrcHierarchyNodeIDColumnName()))
                            {
                                hierarchyStatement.append(", " +
                                    ef.getSrcHierarchyIDColumnName() + " = '" + escapeQuotes(hierarchyID) + "'");

                                hierarchyStatement.append(", " +
                                    ef.getSrcHierarchyNodeIDColumnName() + " = '" + escapeQuotes(hierarchyNodeID) + "'");
                            }

                            //update the source data
                            String cmdStart = "UPDATE " + ef.getEntityType().getTable().name +
                                " SET " + ef.getFieldValueColumnName() + " = ";

                            //make sure value hasn't reached its limit
                            value = escapeQuotes(InsightUtilities.truncate(
                                entityFieldChange.getValueChange(), ef.getMaxValueLength()));

                            // Field type 2 takes the number path: numericLiteral checks the value,
                            // and it is written unquoted. Other types are written quoted. A
                            // non-number throws, and the change stays uncommitted.
                            if (ef.getField().getFieldType() != 2) //if not a number
                            {
                                value = "'" + value + "'";
                            }
                            else
                            {
                                value = numericLiteral(value);
                            }

                            //get the command
                            cmd = cmdStart + value + " " +
                                hierarchyStatement.toString() +
                                " WHERE " + ef.getEntityType().getEntityIDColumnName() +
                                " = " + entityFieldChange.getEntityID();

                            backend.setQuery(cmd);
                            debugOut("Update source entity cmd:\n" + backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }
                        else //if there is no source value, insert a new row
                        {
                            //setup the insert command
                            StringBuffer fields = new StringBuffer();
                            // With no row for this entity yet, a row is created holding only the
                            // ID, the value and, when present, the hierarchy columns.
                            StringBuffer values = new StringBuffer();

                            SqlQueryGenerator.appendFieldAndValue(
                                fields, ef.getEntityType().getEntityIDColumnName(),
                                2, values,
                                entityFieldChange.getEntityID());

                            //make sure value hasn't reached its limit
                            if (ef.getField().getFieldType() != 2) //if not a number
                            {
                                SqlQueryGenerator.appendFieldAndValue(
                                    fields, ef.getFieldValueColumnName(),
                                    1, values,
                                    InsightUtilities.truncate(
                                        entityFieldChange.getValueChange(), ef.getMaxValueLength()));
                            }
                            else //if a number
                            {
                                SqlQueryGenerator.appendFieldAndValue(fields, ef.getFieldValueColumnName(),
                                    2, values,
                                    numericLiteral(InsightUtilities.truncate(
                                        entityFieldChange.getValueChange(), ef.getMaxValueLength())));
                            }

                            if (InsightUtilities.isNonEmpty(hierarchyID) &&
                                InsightUtilities.isNonEmpty(hierarchyNodeID) &&
                                InsightUtilities.isNonEmpty(ef.getSrcHierarchyIDColumnName()) &&
                                InsightUtilities.isNonEmpty(ef.getSrcHierarchyNodeIDColumnName()))
                            {
                                SqlQueryGenerator.appendFieldAndValue(fields, ef.getSrcHierarchyIDColumnName(),
                                    2, values, hierarchyID);

                                SqlQueryGenerator.appendFieldAndValue(fields, ef.getSrcHierarchyNodeIDColumnName(),
                                    1, values, hierarchyNodeID);
                            }

                            cmd = "INSERT INTO " + ef.getEntityType().getTable().name +
                                " (" + fields + ")" +
                                " VALUES (" + values + ")";

                            backend.setQuery(cmd);
                            debugOut("Insert source entity cmd:\n" + backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }
                    }
                    //if remove
                    else if (entityFieldChange.getChangeType() == 2)
                    {
                        //if the value is found
                        if (sourceValueFound)
                        {
                            //update the source data
                            String cmdStart = "UPDATE " + ef.getEntityType().getTable().name +
                                " SET " + ef.getFieldValueColumnName() + " = ";

                            //if not a number
                            if (ef.getField().getFieldType() != 2)
                            {
                                // The column is cleared only if it still holds the removed value,
                                // so a value written since then is left alone. Text columns are
                                // set to '' and number columns to NULL.
                                value = escapeQuotes(InsightUtilities.truncate(
                                    entityFieldChange.getValueChange(), ef.getMaxValueLength()));

                                //get the command
                                cmd = cmdStart + "''" + " WHERE " +
                                    ef.getEntityType().getEntityIDColumnName() + " = " +
                                    entityFieldChange.getEntityID() + " AND " +
                                    ef.getFieldValueColumnName() + " = " + "'" + value + "'";
                            }
                            else //if a number
                            {
                                value = numericLiteral(escapeQuotes(InsightUtilities.truncate(
                                    entityFieldChange.getValueChange(), ef.getMaxValueLength())));

                                //get the command
                                cmd = cmdStart + "NULL" + " WHERE " +
                                    ef.getEntityType().getEntityIDColumnName() + " = " +
                                    entityFieldChange.getEntityID() + " AND " +
                                    ef.getFieldValueColumnName() + " = " + value;
                            }//end else

                            backend.setQuery(cmd);
                            debugOut("Delete source entity value cmd:\n" + backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }
                    }
                }

                //committed
                result = true;
            }
            catch (Exception e)
            {
                debugOut("Exception in sourceDataCommitEntityFieldChange():\n"+
                    InsightUtilities.getStackTrace(e));

                result = false;
            }
            catch (Error e)
            {
                debugOut("Error in sourceDataCommitEntityFieldChange():\n"+
                    InsightUtilities.getStackTrace(e));

                result = false;
            }

            backend.close();
        }
        return result;
    }

    /**
     * For an added mapping whose entity type is dependent and has exactly one
     * native entity field, inserts a source data row for the entity if there is none.
     */
    protected void sourceDataCommitMissingData(int changeType,
        EntityRelationship entityRelationship, int srcEntityTypeID, long srcEntityID,
        DatabaseConnector backend)
    {
        try
        {
            // Acts only when a mapping is added, the relationship's entity type is dependent and
            // has exactly one entity field, that field is native (join 0), and no row exists yet
            // for srcEntityID.
            if (changeType != EntityChange.CHANGE_TYPE_NEW)
            {
                return;
            }
            EntityType src2EntityType = entityRelationship.getEntityType();

            //Does the mapped entity type require a parent? (is dependent)
            if (src2EntityType.isDependent() == false)
            {
                return;
            }

            //The single field that needs a value.
            List entityFields = src2EntityType.getEntityFields();
            if (entityFields == null || entityFields.size() != 1)
            {
                return;
            }

            EntityField ef = (EntityField) entityFields.get(0);

            //if there is a no field
            if (ef == null || ef.getJoinID() != 0)
            {
                return; //we are only interested in native fields
            }

            //get the current value of the field from the source data
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable(ef.getEntityType().getTable().name,
                null, ef.getFieldValueColumnName());
            queryGenerator.appendToWhere(
                ef.getEntityType().getEntityIDColumnName() + " = " +
                srcEntityID);
            backend.setQuery(queryGenerator.getQuery());
            debugOut("Get current field value query:\n" + backend.getQuery());

            backend.runQuerySafe();

            //if value is found in source data
            boolean sourceValueFound = backend.more();
            backend.close();

            if (!sourceValueFound)
            {
                debugOut("Commiting field value which may have been missing");

                //setup the insert command
                StringBuffer fields = new StringBuffer();
                StringBuffer values = new StringBuffer();

                // The new row holds only the entity ID column. The field's value column gets no
                // value from this insert.
                SqlQueryGenerator.appendFieldAndValue(
                    fields, ef.getEntityType().getEntityIDColumnName(),
                    2, values,
                    srcEntityID);

                String cmd = "INSERT INTO " + ef.getEntityType().getTable().name +
                    " (" + fields + ")" +
                    " VALUES (" + values + ")";
                backend.setQuery(cmd);

                debugOut("Insert source entity cmd:\n" + backend.getQuery());
                backend.runUpdateQuerySafe();
                backend.close();

            } //end field value was empty
        }
        catch (Exception e)
        {
            debugOut("Exception in sourceDataCommitMissingData():\n"+
                InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            debugOut("Error in sourceDataCommitMissingData():\n"+
                InsightUtilities.getStackTrace(e));
        }

        // Closes the caller's connector, which the caller closes again.
        backend.close();
    }

    /**
     * Maps a Entity1 to Entity2 (EntityType1:EntityID->EntityType2:EntityID).
     */
    protected boolean sourceDataCommitEntityMapChange(
        Integer uniqueCollectionID,
        EntityMapChange entityMapChange,
        DatabaseConnector backend)
    {
        boolean result = false;

        if (entityMapChange != null)
        {
            if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                debugOut("Committing to source data: " + entityMapChange);

                // The relationship is looked up from the mapped entity's type to the related type,
                // in that order.
                EntityRelationship entityRelationship =
                    getEntityRelationship(uniqueCollectionID,
                    entityMapChange.getEntityTypeID(),
                    entityMapChange.getRelatedEntityTypeID());
                // Without a relationship that has both entity types and a source map table,
                // nothing is written and false is returned.
                if (entityRelationship != null &&
                    entityRelationship.getEntityType() != null &&
                    entityRelationship.getRelEntityType() != null &&
                    entityRelationship.getSourceMapTable() != null)
                {
                    //if add
                    if (entityMapChange.getChangeType() == 1)
                    {
                        //update the source data
                        StringBuffer fields = new StringBuffer();
                        StringBuffer values = new StringBuffer();

                        // The map table's columns are named after the two entity types' ID
                        // columns.
                        SqlQueryGenerator.appendFieldAndValue(
                            fields, entityRelationship.getEntityType().getEntityIDColumnName(),
                            2, values,
                            entityMapChange.getEntityID());
                        SqlQueryGenerator.appendFieldAndValue(
                            fields, entityRelationship.getRelEntityType().getEntityIDColumnName(),
                            2, values,
                            entityMapChange.getRelatedEntityID());

                        //get the command
                        backend.setQuery(
                            "INSERT INTO " + entityRelationship.getSourceMapTable().name +
                            " (" + fields + ")" +
                            " VALUES (" + values + ")");
                        debugOut("New source entity-to-entity mapping cmd:\n" + backend.getQuery());

                        backend.runUpdateQuerySafe();
                        result = true;
                    }
                    //if removal of map
                    else if (entityMapChange.getChangeType() == 2)
                    {
                        //update the source data
                        backend.setQuery(
                            "DELETE FROM " + entityRelationship.getSourceMapTable().name +
                            " WHERE " + entityRelationship.getEntityType().getEntityIDColumnName() +
                            " = " + entityMapChange.getEntityID() +
                            " AND " + entityRelationship.getRelEntityType().getEntityIDColumnName() +
                            " = " + entityMapChange.getRelatedEntityID());
                        debugOut("Remove source entity-to-entity mapping cmd:\n" + backend.getQuery());

                        backend.runUpdateQuerySafe();
                        result = true;
                    }

                    //make sure a dependent entity has a source data entry
                    if (result)
                    {
                        // Runs only after a successful write. sourceDataCommitMissingData itself
                        // returns at once for anything other than CHANGE_TYPE_NEW.
                        sourceDataCommitMissingData(entityMapChange.getChangeType(),
                            entityRelationship, entityMapChange.getEntityTypeID(),
                            entityMapChange.getEntityID(), backend);
                    }
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in sourceDataCommitEntityMapChange():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }
            catch (Error e)
            {
                debugOut("Error in sourceDataCommitEntityMapChange():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }

            backend.close();
        }
        return result;
    }

    /**
     * Deletes the entity's row, its source mappings and its media mappings
     * from the source data.
     */
    protected boolean sourceDataCommitEntityDelete(
        Integer uniqueCollectionID,
        EntityChange entityDataChange,
        DatabaseConnector backend)
    {
        boolean result = false;

        if (entityDataChange != null)
        {
            if (backend == null)
            {
                backend = getDatabaseConnector();
            }

            try
            {
                //if this is an entity removal
                if (entityDataChange.getChangeCategory() == 4)
                {
                    debugOut("Committing to source data: [ETID: " + entityDataChange.
                        getEntityTypeID() + ", EID: " + entityDataChange.getEntityID() +
                            "]-DELETE ENTITY");

                    //get entity type associated with the deleted entity
                    EntityType entityType =
                        getEntityType(uniqueCollectionID, entityDataChange.getEntityTypeID());

                    // Without a known entity type, only the media mappings are deleted, yet the
                    // change still counts as committed.
                    if (entityType != null)
                    {
                        //remove entity's table row with deleted entity ID
                        if (entityType.getTable() != null)
                        {
                            backend.setQuery("DELETE FROM " + entityType.getTable().name +
                                " WHERE " + entityType.getEntityIDColumnName() +
                                " = " + entityDataChange.getEntityID());

                            debugOut("Remove entity from entity table " +
                                entityType.getTable().name + " cmd:\n" +
                                    backend.getQuery());
                            backend.runUpdateQuerySafe();
                            backend.close();
                        }

                        //get all relationships of this entity type
                        List entityRelationships = getEntityRelationships(
                            uniqueCollectionID, entityDataChange.getEntityTypeID());

                        //delete all mappings of this entity in the source mapping tables
                        EntityRelationship entityRelationship;
                        // getEntityRelationships returns the relationships where this type is on
                        // either side. Each source map table is cleared by this entity type's ID
                        // column, the same column name the map insert uses.
                        for (int i=0; entityRelationships != null &&
                            i<entityRelationships.size(); i++)
                        {
                            entityRelationship = (EntityRelationship)entityRelationships.get(i);

                            //If there is a source mapping table
                            if (entityRelationship != null &&
                                entityRelationship.getSourceMapTable() != null)
                            {
                                //delete mappings
                                backend.setQuery("DELETE FROM " +
                                    entityRelationship.getSourceMapTable().name +
                                    " WHERE " + entityType.getEntityIDColumnName() +
                                    " = " + entityDataChange.getEntityID());

                                debugOut("Remove source entity mappings from " +
                                    entityRelationship.getSourceMapTable().name + " cmd:\n" +
                                    backend.getQuery());
                                backend.runUpdateQuerySafe();
                                backend.close();
                            }
                        }
                    }

                    //remove from entity-media link table
                    backend.setQuery("DELETE FROM " + tableEntityToMediaMap +
                        " WHERE (EntityTypeID = " + entityDataChange.getEntityTypeID() +
                        " AND EntityID = " + entityDataChange.getEntityID() + ")");
                    debugOut("Delete from " + tableEntityToMediaMap + " cmd:\n" + backend.getQuery());
                    backend.runUpdateQuery();
                    backend.close();
                    result = true;//committed
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in sourceDataCommitEntityDelete():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }
            catch (Error e)
            {
                debugOut("Error in sourceDataCommitEntityDelete():\n"+
                    InsightUtilities.getStackTrace(e));
                result = false;
            }

            backend.close();
        }
        return result;
    }

    /**
     * Returns the field associated with the given field ID.
     */
    protected Field getField(int fieldID)
    {
        //search for the field ID,
        for (int i=0; fields != null && i<fields.length; i++)
        {
            if (fields[i].fieldID == fieldID)
            {
                return fields[i];
            }
        }
        return null;//no match
    }

    /**
     * Returns the gathered table of the given collection with the given table ID,
     * or null if not found.
     */
    protected TrinityTable getTable(Integer uniqueCollectionID, int tableID)
    {
        // Null when the collection's tables are not loaded or no table has the ID.
        TrinityTable[] tbls = (TrinityTable[])tables.get(uniqueCollectionID);

        //search for the ID,
        for (int i=0; tbls != null && i<tbls.length; i++)
        {
            if (tbls[i].getTableID() == tableID)
            {
                return tbls[i];
            }
        }
        return null;//no match
    }

    /**
     * Gets the EntityType to which the specified entity type ID refers.
     */
    protected EntityType getEntityType(Integer uniqueCollectionID, int entityTypeID)
    {
        // Expects entityTypes to hold a list for the collection, as the gather methods leave it. A
        // missing list makes the loop throw NullPointerException.
        List entityTypeLocal = (List)entityTypes.get(uniqueCollectionID);

        for (EntityType entT : (List<EntityType>)entityTypeLocal)
        {
            if (entT.getEntityTypeID() == entityTypeID) //search all types
            {
                return entT;
            }
        }

        return null;//no such entity type with that ID
    }

    /**
     * Gets the EntityField to which the specified entity type ID and field ID refer,
     * or null if not found.
     */
    protected EntityField getEntityField(Integer uniqueCollectionID,
        int entityTypeID, int fieldID)
    {
        List entityFieldsLocal = (List)entityFields.get(uniqueCollectionID);

        //if there are no fields stored, gather them right now.
        if (entityFieldsLocal == null || entityFieldsLocal.size() == 0)
        {
            if (uniqueCollectionID == null)
            {
                return null;
            }

            // getEntityFields(Integer) goes through gatherEntityInfo, which reloads all entity
            // info for the collection if the interval has passed.
            getEntityFields(uniqueCollectionID); //gather fields now, before exiting

            //If there is still no access to the list,
            //do not attempt to continue with a non-initialized list.
            entityFieldsLocal = (List)entityFields.get(uniqueCollectionID);
            if (entityFieldsLocal == null)
            {
                return null;
            }
        }

        for (EntityField entF : (List<EntityField>)entityFieldsLocal)
        {
            if (entF.getEntityTypeID() == entityTypeID &&
                entF.getFieldID() == fieldID) //search all entity field types
            {
                return entF;
            }
        }

        return null; //no such field entity type with given ids
    }

    /**
     * If an entity relationship object was found, it is returned,
     * and the relationships should be read only.
     * Otherwise, null is returned.
     */
    protected EntityRelationship getEntityRelationship(Integer uniqueCollectionID,
        int entityTypeID1, int entityTypeID2)
    {
        // Direction matters: entityTypeID1 must be the relationship's entity type and
        // entityTypeID2 its related type.
        List entityRelationsLocal = (List)entityRelations.get(uniqueCollectionID);

        if (entityRelationsLocal == null)
        {
            return null; //none of the lists are initialized
        }

        for (EntityRelationship entR : (List<EntityRelationship>)entityRelationsLocal)
        {
            if (entR.getEntityTypeID() == entityTypeID1 &&
                entR.getRelEntityTypeID() == entityTypeID2)
            {
                return entR; //search all types
            }
        }

        return null; //no such relationship with given ids
    }

    /**
     * Returns all the relationships for a given entity type, as a new list.
     */
    protected List getEntityRelationships(Integer uniqueCollectionID, int entityTypeID)
    {
        // Null when relationships are not loaded for the collection. Otherwise a new list of the
        // relationships in which the type is on either side.
        List entityRelationsLocal = (List)entityRelations.get(uniqueCollectionID);

        if (entityRelationsLocal == null)
        {
            return null; //none of the lists are initialized
        }

	List relationships = new Vector(0);

        for (EntityRelationship entR : (List<EntityRelationship>)entityRelationsLocal)
        {
	    if (entR.getEntityTypeID() == entityTypeID ||
	        entR.getRelEntityTypeID() == entityTypeID)
	    {
                relationships.add(entR); //search all types
	    }
        }

        return relationships;
    }

    /**
     * Return all entity relationships for the given collection.
     */
    protected List getEntityRelationships(Integer uniqueCollectionID)
    {
        return (List)entityRelations.get(uniqueCollectionID);
    }

    protected long getLastGatherEntityInfoTime(Integer uniqueCollectionID)
    {
        // A collection seen for the first time is stored with 0. The current time minus 0 then
        // exceeds the interval, so the first gather is a full reload.
        long val = 0;
        Long gt = (Long)lastGatherEntityInfoTimes.get(uniqueCollectionID);
        if (gt == null)
        {
            lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(val));
        }
        else
        {
            val = gt.longValue();
        }
        return val;
    }

    /**
     * Clears the last gather times of all collections so the entity
     * information is reloaded on the next gather.
     */
    public void clearEntityInfo()
    {
        debugOut("EntityInfo: clearing the cache");

        synchronized (lastGatherEntityInfoTimes)
        {
            // The map is replaced rather than emptied, so every collection reads 0 on its next
            // gather and fully reloads. Cached types, fields and relationships stay until that
            // reload.
            lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap());
        }
    }

    /**
     * Clears the entity information for a given collection.
     */
    public void clearEntityInfo(Integer uniqueCollectionID)
    {
        if (uniqueCollectionID != null)
        {
            debugOut("EntityInfo: clearing the cache for UID=" + uniqueCollectionID);
            // The next gather for this collection becomes a full reload.
            lastGatherEntityInfoTimes.remove(uniqueCollectionID);
        }
    }

    /**
     * Loads all entity-related information including {@link #entityTypes},
     * {@link #entityFields}, and {@link #entityRelations}.  The information is
     * reloaded if more than msGatherInfoInterval has passed since the last gather
     * for the given collection; otherwise only missing information is loaded.
     */
    public void gatherEntityInfo(Integer uniqueCollectionID)
    {
        long lastGatherTime = getLastGatherEntityInfoTime(uniqueCollectionID);
        // Holds milliseconds. For example, 30000000 ms since the last gather exceeds the 28800000
        // ms default, so everything is reloaded.
        long secondsSinceGathering = System.currentTimeMillis() - lastGatherTime;
        boolean ok = (secondsSinceGathering > msGatherInfoInterval);

        debugOut(secondsSinceGathering +
            " ms passed since the last time the entity info was gathered for UID="
            + uniqueCollectionID + ". Reload=" + ok);
        // Fields and the stop list are shared by all collections and are reloaded whenever any
        // collection does a full reload.
        gatherFields(ok);

        gatherStopList(ok);

        // With a null collection ID, only the shared data is loaded and no gather time is stored.
        if (uniqueCollectionID != null)
        {
            // Order matters. Tables come first because entity types look up their table. Types
            // come before fields and relationships, which both look up their entity types.
            gatherTables(uniqueCollectionID, ok);
            getEntityTypes(uniqueCollectionID, ok);
            getEntityFields(uniqueCollectionID, ok);
            gatherEntityRelationships(uniqueCollectionID, ok);
        }

        //if everything was reloaded
        if (ok && uniqueCollectionID != null)
        {
            // The time is stored even if some of the loads above failed and were only logged.
            // Those loads run again before the interval passes only if their list is missing, and
            // the cached preferred type ID is dropped here.
            lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(System.currentTimeMillis()));

            //reset cached preferred entity type ID for this collection
            clearPreferredEntityTypeID(uniqueCollectionID);
        }
    }

    /**
     * If it is time to reload the stop list or it isn't loaded yet,
     * then (re)load the stop list into the {@link #stopList} member variable.
     */
    protected void gatherStopList(boolean justReload)
    {
        //if not time to fully reload the entity metadata, don't
        if (justReload == false && stopList != null)
        {
            return;
        }

        try
        {
            // On failure, the previous stop list stays.
            stopList = TrinityIndexer.getStopList(getDatabaseConnector());
        }
        catch (Exception e)
        {
            debugOut("Exception in gatherStopList():\n"+
                InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * (Re)loads the field list if it is time to reload or it isn't loaded yet.
     */
    protected void gatherFields(boolean justReload)
    {
        if (justReload || fields == null)
        {
            // The global field list is requested with a null argument.
            fields = medeBackend.getFieldList(null);
        }
    }

    /**
     * (Re)loads the tables of the given collection from ISTables if it is time
     * to reload or they aren't loaded yet.
     */
    protected void gatherTables(Integer uniqueCollectionID, boolean justReload)
    {
        //if time to fully reload the entity metadata
        //OR
        //if there were no table data found
        if (justReload || tables.get(uniqueCollectionID) == null)
        {
            debugOut("");
            debugOut("Gathering table information.");

            try
            {
                DatabaseConnector backend = getDatabaseConnector();

                SqlQueryGenerator queryGenerator = getQueryGenerator();
                queryGenerator.addTable("ISTables", null, "*");
                queryGenerator.appendToWhere("ISTables.UniqueCollectionID = " +
                    uniqueCollectionID);

                backend.setQuery(queryGenerator.getQuery());

                debugOut("Tables query:\n" + backend.getQuery());
                backend.runQuery();

                TrinityTable table;

                //if records found
                Vector tablesLocal = new Vector();
                debugOut("");
                if (backend.more())
                {
                    //step all found tables
                    while (backend.more())
                    {
                        table = new TrinityTable();
                        table.tableID = backend.getIntegerField("TableID");
                        table.name = backend.getStringField("TableName");

                        debugOut("  Table #" + table.tableID + ": " + table.name);
                        tablesLocal.addElement(table);
                        backend.next();
                    }
                }
                else //no tables defined
                {
                    debugOut("Cannot gather tables from ISTables table.");
                }

                // An empty array is stored when ISTables has no rows, so the collection is not
                // queried again before a full reload.
                backend.close();

                //store the tables for this collection
                tables.put(uniqueCollectionID, (TrinityTable[])tablesLocal.toArray(new TrinityTable[tablesLocal.size()]));
            }
            catch (Exception e)
            {
                debugOut("Exception while gathering tables:\n" +
                    InsightUtilities.convertStackTraceToString(e));
            }
        }
    }

    /**
     * Gathers and returns the entity types for this collection.
     */
    public List getEntityTypes(Integer uniqueCollectionID)
    {
        // Runs the full gather, which reloads only when the interval has passed or data is
        // missing.
        gatherEntityInfo(uniqueCollectionID);

        return (List)entityTypes.get(uniqueCollectionID);
    }

    /**
     * (Re)loads the entity types of the given collection if it is time to
     * reload or they aren't loaded yet, and returns them.
     */
    public List getEntityTypes(Integer uniqueCollectionID, boolean justReload)
    {
        // Reloads only when the flag is set or no list exists. An empty list counts as loaded.
        List entityTypeLocal = (List)entityTypes.get(uniqueCollectionID);

        //if time to fully reload the entity metadata
        //OR
        //if there were no entity type data found
        if (justReload || entityTypeLocal == null)
        {
            debugOut("");
            debugOut("Gathering entity type information.");

            DatabaseConnector backend = getDatabaseConnector();

            try
            {
                SqlQueryGenerator queryGenerator = getQueryGenerator();
                queryGenerator.addTable("ISEntityTypes", null, "*");
                queryGenerator.addJoin("ISEntityTypes",
                    "ISTemplateEntityTypeMap",
                    "EntityTypeID", 0);
                queryGenerator.addJoin("ISTemplateEntityTypeMap",
                    "TemplateID", "IRCollectionConfigurationInfo",
                    "NativeStandardID", 0);
                queryGenerator.appendToWhere("IRCollectionConfigurationInfo.UniqueCollectionID = " +
                    uniqueCollectionID);
                // Types are kept in display order, then display name, then ID.
                queryGenerator.addOrderBy("ISEntityTypes", "EntityTypeDisplayOrder");
                queryGenerator.addOrderBy("ISEntityTypes", "EntityTypeDisplayName");
                queryGenerator.addOrderBy("ISEntityTypes", "EntityTypeID");

                backend.setQuery(queryGenerator.getQuery());

                debugOut("Entity types query:\n" + backend.getQuery());
                backend.runQuery();

                boolean isVocabulary;
                boolean isDependent;
                boolean isDupeCheckEnabled;
                boolean isRefCheckEnabled;

                boolean isPrimaryType;
                EntityType entT;

                //if records found
                entityTypeLocal = new Vector();
                debugOut("");
                if (backend.more())
                {
                    //step all found entity types
                    while (backend.more())
                    {
                        // A missing or unreadable flag column is read as false.
                        try
                        {
                            isVocabulary = backend.getBooleanField("IsVocabulary");
                        }
                        catch (Exception e)
                        {
                            isVocabulary = false;
                        }

                        try
                        {
                            isDependent = backend.getBooleanField("IsDependent");
                        }
                        catch (Exception e)
                        {
                            isDependent = false;
                        }

                        try
                        {
                            isDupeCheckEnabled = backend.getBooleanField("IsDupeCheckEnabled");
                        }
                        catch (Exception e)
                        {
                            isDupeCheckEnabled = false;
                        }

                        try
                        {
                            isRefCheckEnabled = backend.getBooleanField("IsRefCheckEnabled");
                        }
                        catch (Exception e)
                        {
                            isRefCheckEnabled = false;
                        }

                        try
                        {
                            isPrimaryType = backend.getBooleanField("IsPreferredEntity");
                        }
                        catch (Exception e)
                        {
                            isPrimaryType = false;
                        }

                        //record in entity
                        entT = new EntityType(
                            backend.getIntegerField("EntityTypeID"),
                            backend.getStringField("EntityTypeName"),
                            backend.getStringField("EntityTypeDisplayName"),
                            backend.getIntegerField("EntityTypeDisplayOrder"),
                            backend.getIntegerField("EntityTableID"),
                            backend.getStringField("EntityIDColumnName"),
                            backend.getIntegerField("RestrictionLevel"),
                            isVocabulary,
                            isDependent,
                            isDupeCheckEnabled,
                            isRefCheckEnabled);
                        entT.setPrimaryType(isPrimaryType);
                        // Relies on gatherTables having run. Otherwise the type's table is null.
                        entT.setTable(getTable(uniqueCollectionID, entT.getTableID()));

                        debugOut("  Entity type #" + entT.getEntityTypeID() + ": " + entT.getName());
                        entityTypeLocal.add(entT);

                        backend.next();
                    }
                }
                else //no entity types found
                {
                    debugOut("  No entity types defined.");
                }

                entityTypes.put(uniqueCollectionID, entityTypeLocal);
            }
            catch (Exception e)
            {
                debugOut("Exception while gathering entity type data:\n"+
                    InsightUtilities.getStackTrace(e));
            }

            backend.close();
        }

        return (List)entityTypes.get(uniqueCollectionID);
    }

    /**
     * Gathers (and returns) all entity fields for this collection.
     */
    public List getEntityFields(Integer uniqueCollectionID)
    {
        gatherEntityInfo(uniqueCollectionID);

        return (List)entityFields.get(uniqueCollectionID);
    }

    /**
     * (Re)loads the entity fields of the given collection if it is time to
     * reload or they aren't loaded yet, and returns them.  The maximum value
     * length of each field is calculated from the lengths of the columns
     * the value is stored in.
     */
    public List getEntityFields(Integer uniqueCollectionID, boolean justReload)
    {
        // An empty list also triggers a reload, so a collection without entity fields is queried
        // again on every gather.
        List entityFieldsLocal = (List)entityFields.get(uniqueCollectionID);

        //if time to fully reload the entity metadata
        //OR
        //if there were no entity field data found
        if (justReload || entityFieldsLocal == null ||
            entityFieldsLocal.size() == 0)
        {
            debugOut("");
            debugOut("Gathering entity field information.");

            try
            {
                // The three lengths below bound every field's maximum value length, as the value
                // is stored in DTValues and in IREntityChanges.
                DatabaseConnector backend = getDatabaseConnector();

                //get max value text length
                int txtLen = getDataColumnLength("DTValues", "ValueText", backend);
                debugOut("DTValues.ValueText data length: " + txtLen);

                //get max value number length
                int numLen = getDataColumnLength("DTValues", "ValueNumber", backend);
                debugOut("DTValues.ValueNumber data length: " + numLen);

                //get max value change length
                int valChangeLen = getDataColumnLength("IREntityChanges", "ValueChange", backend);
                debugOut("IREntityChanges.ValueChange data length: " + valChangeLen);

                SqlQueryGenerator queryGenerator = getQueryGenerator();

                queryGenerator.addTable("ISEntityFields", "*");
                queryGenerator.addJoin("ISEntityFields", "ISEntityTypes", "EntityTypeID", 0);
                queryGenerator.addJoin("ISEntityTypes", "ISTemplateEntityTypeMap", "EntityTypeID", 0);
                queryGenerator.addJoin("ISTemplateEntityTypeMap", "TemplateID", "IRCollectionConfigurationInfo", "NativeStandardID", 0);
                queryGenerator.appendToWhere("IRCollectionConfigurationInfo.UniqueCollectionID = " +
                    uniqueCollectionID);
                queryGenerator.addOrderBy("ISEntityFields", "EntityTypeID");

                backend.setQuery(queryGenerator.getQuery());

                backend.runQuery();

                EntityField entF;
                EntityType entT;

                //if records found
                entityFieldsLocal = new Vector();
                Field field;

                int maxLen;
                int tempLen;

                debugOut("");
                if (backend.more())
                {
                    // A second connector serves the column length lookups while the first is still
                    // stepping through the field rows.
                    DatabaseConnector backend2 = getDatabaseConnector();

                    //step all found entity fields
                    while (backend.more())
                    {
                        String hierarchyIDColumnName;
                        try
                        {
                            hierarchyIDColumnName = backend.getStringField("HierarchyIDColumnName");
                        }
                        catch (Exception e)
                        {
                            hierarchyIDColumnName = null;
                        }

                        String hierarchyNodeIDColumnName;
                        try
                        {
                            hierarchyNodeIDColumnName = backend.getStringField("HierarchyNodeIDColumnName");
                        }
                        catch (Exception e)
                        {
                            hierarchyNodeIDColumnName = null;
                        }

                        boolean alwaysValidateNewValues;
                        try
                        {
                            alwaysValidateNewValues = backend.getBooleanField("AlwaysValidateNewValues");
                        }
                        catch (Exception e)
                        {
                            alwaysValidateNewValues = false;
                        }

                        boolean displayInRelatedEntities;
                        try
                        {
                            displayInRelatedEntities = backend.getBooleanField("DisplayInRelatedEntities");
                        }
                        catch (Exception e)
                        {
                            displayInRelatedEntities = false;
                        }

                        //field
                        entF = new EntityField(
                            backend.getIntegerField("EntityTypeID"),
                            backend.getIntegerField("FieldID"),
                            backend.getIntegerField("JoinID"),
                            backend.getIntegerField("FieldTableID"),
                            backend.getStringField("FieldValueColumnName"),
                            backend.getStringField("PreferredValueColumnName"),
                            hierarchyIDColumnName,
                            hierarchyNodeIDColumnName);
                        entF.setRestrictionLevel(backend.getIntegerField("RestrictionLevel"));
                        entF.setRequired(backend.getBooleanField("IsRequired"));
                        entF.setIntegerRange(
                            IntegerRange.getIntegerRange(
                                backend.getFieldByName("IntegerRange")));
                        entF.setValueListAllowed(backend.getBooleanField("IsValueListAllowed"));
                        entF.setMinApprovalToAddValue(backend.getIntegerField("MinApprovalToAddNewValue"));
                        entF.setRepeatedValuesAllowed(backend.getBooleanField("RepeatValuesAllowed"));
                        entF.setAlwaysValidateNewValue(alwaysValidateNewValues);
                        entF.setDisplayInRelatedEntities(displayInRelatedEntities);

                        //get reference to copied entity type in the list
                        entT = getEntityType(uniqueCollectionID, entF.getEntityTypeID());
                        // The field and its entity type are linked both ways, so each type lists
                        // its own fields.
                        if (entT != null)
                        {
                            entF.setEntityType(entT);
                            entT.addEntityField(entF);
                        }

                        field = getField(entF.getFieldID());
                        entF.setField(field);

                        entF.setFieldTable(getTable(uniqueCollectionID, entF.getFieldTableID()));


                        //get maximum length of the columns that the entity field value is stored in
                        try
                        {
                            //if max value length can be set based on a column length
                            if (entF.getFieldTable() != null)
                            {
                                // The maximum is the smallest length involved. A text field in a
                                // column of 255, with ValueText at 200 and ValueChange at 1000,
                                // gets 200. Any lookup that returns -1 makes the result -1.
                                tempLen = getDataColumnLength(entF.getFieldTable().getTableName(), entF.getFieldValueColumnName(), backend2);

                                //if the field data type is a number
                                if (field.getFieldType() == 2)
                                {
                                    maxLen = Math.min(tempLen, Math.min(numLen, valChangeLen));
                                }
                                else //if not a number type, is a text type
                                {
                                    maxLen = Math.min(tempLen, Math.min(txtLen, valChangeLen));
                                }
                            }
                            //if the field data type is a number
                            else if (field.getFieldType() == 2)
                            {
                                maxLen = Math.min(numLen, valChangeLen);
                            }
                            else
                            {
                                maxLen = Math.min(txtLen, valChangeLen);
                            }

                            //store the maximum length found
                            entF.setMaxValueLength(maxLen);
                        }
                        catch (Exception e)
                        {
                            debugOut("Exception while calculating max value length for field: " +
                                entF.getFieldID() + "\n" +
                                    InsightUtilities.getStackTrace(e));
                            // -1 marks a length that could not be computed, for example when the
                            // field is not in the global field list.
                            entF.setMaxValueLength(-1);
                        }

                        entityFieldsLocal.add(entF);

                        debugOut("  Entity field # " + entityFieldsLocal.size() +
                            ": " + entF.getEntityType().getName() + ": " +
                                entF.getFieldID() + ", Max value length: " +
                                    entF.getMaxValueLength());

                        backend.next();
                    } //end while entity fields found
                }
                else //no entity fields found
                {
                    debugOut("  No entity fields defined.");
                }
                backend.close();

                entityFields.put(uniqueCollectionID, entityFieldsLocal);
            }
            catch (Exception e)
            {
                debugOut("Exception while gathering entity field data:\n"+
                    InsightUtilities.getStackTrace(e));
            }
        }

        return (List)entityFields.get(uniqueCollectionID);
    }

    /**
     * (Re)loads the entity relationships of the given collection if it is time
     * to reload or they aren't loaded yet.
     */
    protected void gatherEntityRelationships(Integer uniqueCollectionID, boolean justReload)
    {
        //if time to fully reload the entity metadata
        //OR
        //if there were no relationship data found
        if (justReload || entityRelations.get(uniqueCollectionID) == null ||
            ((List)entityRelations.get(uniqueCollectionID)).size() == 0)
        {
            // As with entity fields, an empty relationship list triggers a reload.
            debugOut("");
            debugOut("Gathering entity relationship information.");

            try
            {
                DatabaseConnector backend = getDatabaseConnector();

                SqlQueryGenerator queryGenerator = getQueryGenerator();

                queryGenerator.addTable("ISEntityRelationships", "*");
                queryGenerator.addJoin("ISEntityRelationships", "ISEntityTypes", "EntityTypeID", 0);
                queryGenerator.addJoin("ISEntityTypes", "ISTemplateEntityTypeMap", "EntityTypeID", 0);
                queryGenerator.addJoin("ISTemplateEntityTypeMap", "TemplateID", "IRCollectionConfigurationInfo", "NativeStandardID", 0);
                queryGenerator.appendToWhere("IRCollectionConfigurationInfo.UniqueCollectionID = " + uniqueCollectionID);

                backend.setQuery(queryGenerator.getQuery());
                backend.runQuery();

                EntityRelationship entR;

                //if records found
                Vector entityRelationsLocal = new Vector();
                debugOut("");
                if (backend.more())
                {
                    //step all found relationships
                    while (backend.more())
                    {
                        // A missing or unreadable column keeps the default false.
                        boolean publishRelatedMedia = false; //default
                        try
                        {
                            publishRelatedMedia = backend.getBooleanField("PublishRelatedMedia");
                        }
                        catch (Exception e)
                        {
                        }

                        // A missing or unreadable column keeps the default -1.
                        int relatedEntitiesAllowed = -1; //default
                        try
                        {
                            relatedEntitiesAllowed = backend.getIntegerField("RelatedEntitiesAllowed");
                        }
                        catch (Exception e)
                        {
                        }

                        //record in relationship
                        entR = new EntityRelationship(
                            backend.getIntegerField("EntityTypeID"),
                            backend.getIntegerField("RelEntityTypeID"),
                            backend.getIntegerField("JoinID"),
                            backend.getIntegerField("SourceMapTableID"),
                            publishRelatedMedia, relatedEntitiesAllowed);

                        // Relies on types and tables being loaded first. An unknown ID leaves the
                        // link null.
                        entR.setEntityType(getEntityType(uniqueCollectionID, entR.getEntityTypeID()));
                        entR.setRelEntityType(getEntityType(uniqueCollectionID, entR.getRelEntityTypeID()));
                        entR.setSourceMapTable(getTable(uniqueCollectionID, entR.getSourceMapTableID()));

                        entityRelationsLocal.addElement(entR);
                        debugOut("  Entity relationship # " + entityRelationsLocal.size() +
                            ": " + ((entR.getEntityType() == null)?
                                "[" + entR.getEntityTypeID() + "]":entR.getEntityType().getName()) +
                                " to " + ((entR.getRelEntityType() == null)?
                                    "[" + entR.getRelEntityTypeID() + "]":
                                    entR.getRelEntityType().getName()));
                        backend.next();
                    }
                }
                else //no relationships defined
                {
                    debugOut("  No entity relationships defined.");
                }

                backend.close();

                entityRelations.put(uniqueCollectionID, entityRelationsLocal);
            }
            catch (Exception e)
            {
                debugOut("Exception while gathering entity relationship data:\n"+
                    InsightUtilities.getStackTrace(e));
            }
        }
    }

    /**
     * Returns a database connector from the back end.
     */
    protected DatabaseConnector getDatabaseConnector()
    {
        // In this class, close() on a connector ends only the current statement. The same
        // connector is given a new query with setQuery after each close.
        return medeBackend.getDatabaseConnector();
    }

    /**
     * <b>Gets a selection query generator instance from the back end.</b>
     */
    protected SqlQueryGenerator getQueryGenerator()
    {
        return medeBackend.getQueryGenerator();
    }

    /**
     * Escapes quotes in the given string using the back end's rules.
     *
     * @param source String to escape.
     */
    protected String escapeQuotes(String source)
    {
        // Used wherever text is placed inside single quotes in the SQL built here.
        return MedeConnector.escapeQuotes(source);
    }

    /**
     * Returns the trimmed value if it is a valid number literal,
     * otherwise throws a NumberFormatException.
     */
    private static String numericLiteral(String value)
    {
        // Checks that the value parses as a BigDecimal and returns the trimmed text as given, not
        // a normalized form. " 1.50 " gives "1.50", "1E3" passes unchanged, "abc" throws
        // NumberFormatException, and null throws NullPointerException.
        String trimmed = value.trim();
        new BigDecimal(trimmed);
        return trimmed;
    }
} //end MedePublisher class
