/*
 * Collects pending entity changes from the IRENTITYCHANGES table into EntityChangeList objects,
 * filtered by entity type, user, change status, category, last editor and approval level.
 * getEntityChangeLists is the main path. It builds SQL filter text, runs it through a
 * DatabaseConnector, and passes each row to one EntityChangeListBuilder that every later step adds
 * to. That builder then takes empty container lists for parents of changed dependent entities, the
 * dependent entities' own changes, and optional mapping-driven changes, and finally receives
 * shallow entities and media files. Helper queries catch their exceptions and log them through
 * debugOut, so callers get partial or empty results rather than exceptions.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class MedeConnector extends TrinityConnector {

    /** Gets the change lists (EntityChangeList objects) for the given change categories. */
    public List getEntityChangeLists(Integer uniqueCollectionID, int entityTypeID, int userID,
            int profileID, int userCollection, int changeStatus, List changeCategories, int lastEditorUserID,
            int approvalLevelMode) {
        // Starts empty so that when the approval level check fails, the method returns the lists
        // of an empty builder without running any change query.
        EntityChangeListBuilder changeListBuilder = new EntityChangeListBuilder();

        // The rest of the method runs only for a result of 0 or more; -1 and below skip all
        // queries.
        int approvalLevel = getApprovalLevel(profileID, userCollection);
        if (approvalLevel > -1) {
            //get the entity changes as a list
            try {
                StringBuffer subclause = new StringBuffer();

                //Add to select query.
                subclause.append("EntityTypeID = " + entityTypeID + " AND ChangeStatus = " +
                        changeStatus + " AND UserID = " + userID);
                // A lastEditorUserID of 0 or less adds no editor filter.
                if (lastEditorUserID > 0) {
                    subclause.append(" AND LastEditorUserID = " + lastEditorUserID);
                }

                //add approvalLevel subclause (optional)
                if (approvalLevelMode == 1) {
                    // approvalLevelMode 1 keeps changes below the caller's level, mode 2 keeps
                    // changes exactly at it, and any other mode adds no approval filter; for
                    // example, level 3 with mode 1 gives "ApprovalLevel < 3".
                    subclause.append(" AND ApprovalLevel < " + approvalLevel);
                }
                else if (approvalLevelMode == 2) {
                    subclause.append(" AND ApprovalLevel = " + approvalLevel);
                }

                // A null or empty category list adds no category filter, so every category is
                // returned.
                if (changeCategories != null && changeCategories.size() > 0) {
                    subclause.append(" AND ChangeCategory IN (" +
                            InsightUtilities.getListString(changeCategories) + ")");
                }

                SqlQueryGenerator query = getQueryGenerator();
                query.addTable("IRENTITYCHANGES", null, "*");
                query.appendToWhere(subclause.toString());

                query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
                query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");
                changeListBuilder = buildEntityChangeLists(query.getQuery());

                //add the entities whose changes are unchanged
                //need to add these as well because they serve as containers
                // for the entities depending on them
                subclause = new StringBuffer();
                // The second query finds parent entities of the requested type that are mapped to
                // dependent-type entities with matching changes, even when the parent itself has
                // no change rows.
                subclause.append("DTENTITYTOENTITYMAP.EntityTypeID = " + entityTypeID + " AND " +
                        "IRENTITYCHANGES.ChangeStatus = " + changeStatus + " AND " +
                        "IRENTITYCHANGES.UserID = " + userID + " AND " +
                        "ISENTITYTYPES.IsDependent = 1");
                if (approvalLevelMode == 1) {
                    subclause.append(" AND IRENTITYCHANGES.ApprovalLevel < " + approvalLevel);
                }
                else if (approvalLevelMode == 2) {
                    subclause.append(" AND IRENTITYCHANGES.ApprovalLevel = " + approvalLevel);
                }

                if (changeCategories != null && changeCategories.size() > 0) {
                    subclause.append(" AND IRENTITYCHANGES.ChangeCategory IN (" +
                        InsightUtilities.getListString(changeCategories) + ")");
                }
                query = getQueryGenerator();
                query.addTable("DTENTITYTOENTITYMAP",
                    new String [] {"EntityTypeID", "EntityID"});
                // The join matches the map's related entity columns to the change row's entity
                // columns, so each result row is the parent side of a mapping whose related entity
                // changed.
                query.addJoin("DTENTITYTOENTITYMAP",
                    new String [] {"RelEntityTypeID", "RelEntityID"},
                    "IRENTITYCHANGES", new String [] {"EntityTypeID", "EntityID"},
                    0);
                // Joining ISENTITYTYPES on the changed entity's type lets the IsDependent = 1
                // filter limit results to dependent related entities.
                query.addJoin("IRENTITYCHANGES", "ISENTITYTYPES",
                    "EntityTypeID", 0);
                //append the subclause to the where
                query.appendToWhere(subclause.toString());
                query.appendToWhere("IRENTITYCHANGES.UniqueCollectionID = " + uniqueCollectionID);
                query.addOrderBy("IRENTITYCHANGES",
                    "ChangeTimeStamp");
                // The selected DTENTITYTOENTITYMAP EntityTypeID and EntityID columns become keys
                // of empty change lists, which act as containers for the dependent changes
                // attached below.
                addUnchangedEntityChangeLists(query.getQuery(), changeListBuilder);
            }
            catch (Exception exc) {
                // A failure in either query is only logged, and processing goes on with whatever
                // the builder holds at that point.
                debugOut ("Exception in getEntityChangeLists():\n" +
                    InsightUtilities.getStackTrace(exc));
            }

            List entityKeys = changeListBuilder.getEntityKeys();
            //get the entity changes for dependent entity changes also
            //add any changes to entities that depend on this entity
            // (and grab their changes)
            List allDependentEntities = new Vector();
            // Runs one dependent-entity query per key, so the number of database round trips grows
            // with the number of lists found.
            for (int i = 0; i < entityKeys.size(); i++) {
                //first, need to add dependent entities to its list
                List dependentEntities = getDependentEntities((EntityKey)entityKeys.get(i));
                if (dependentEntities != null && dependentEntities.size() > 0) {
                    // Links the dependents to their parent's list and also collects them, so one
                    // combined query can fetch all their changes.
                    changeListBuilder.addDependentEntityChangeLists(
                        (EntityKey)entityKeys.get(i), dependentEntities);
                    allDependentEntities.addAll(dependentEntities);
                }
            }


            //get the changes for dependent entities last, so they'll go in
            // the vector at the end (after the entity changes)
            if (allDependentEntities.size() > 0) {
                // Uses the same user, status, category, editor and approval filters as the first
                // query, and returns null when there are no dependents or building the query
                // fails.
                String dependentChangesQuery = constructDependentChangesQuery(uniqueCollectionID,
                        allDependentEntities, userID, changeStatus, changeCategories,
                        lastEditorUserID, approvalLevel, approvalLevelMode);
                if (dependentChangesQuery != null) {
                    // The two-argument overload appends into the existing builder instead of
                    // starting a new one.
                    changeListBuilder = buildEntityChangeLists(dependentChangesQuery,
                            changeListBuilder);
                }
            }

            //remove any empty changelists before grabbing any changes
            changeListBuilder.removeEmptyChangeLists();

            //category 1 = field changes, category 2 = entity map changes
            boolean gettingFieldChanges =
                changeCategories != null && changeCategories.contains(new Integer(1));
            // Membership is tested with Integer objects, so a category list holding strings such
            // as "2" matches neither flag.
            boolean gettingEntityMapChanges =
                changeCategories != null && changeCategories.contains(new Integer(2));

            if (gettingFieldChanges || gettingEntityMapChanges) {
                //get the dependent entityTypeIDs of this entityType
                List dependentEntityTypeIDs = getDependentEntityTypeIDs(entityTypeID);
                //get all of the changes for this entityTypeID
                if (dependentEntityTypeIDs != null && dependentEntityTypeIDs.size() > 0) {
                    // The nested call passes a list holding the String "2". Since that list
                    // contains neither Integer 1 nor Integer 2, the nested call skips this whole
                    // block, and the recursion stops after one level.
                    List entityMappingChangeLists = getEntityChangeLists(uniqueCollectionID,
                            entityTypeID, userID, profileID, userCollection, changeStatus,
                            Arrays.asList(new String [] {"2"}),
                            lastEditorUserID, approvalLevelMode);

                    Vector dependentEntitiesContents = new Vector(0);
                    //for each mapping change:
                    // if the related entity type is dependent,
                    // get the changes for that entity, which will now
                    // be guaranteed to be only of its own field changes
                    for (int i = 0; entityMappingChangeLists != null &&
                            i < entityMappingChangeLists.size(); i++) {
                        // Each returned list's changes are expected to be mapping changes, because
                        // the nested call asked only for category "2".
                        EntityChangeList eList = (EntityChangeList)entityMappingChangeLists.get(i);
                        List mappingChanges = eList.getEntityChanges();
                        for (int j = 0; mappingChanges != null && j < mappingChanges.size(); j++) {
                            // Any exception for one change, for example one that is not an
                            // EntityMapChange, is swallowed, so only that change is skipped.
                            try {
                                EntityMapChange change = ((EntityMapChange)mappingChanges.get(j));
                                //make sure that it's dependent before getting changes
                                if (dependentEntityTypeIDs.contains(
                                        change.getRelatedEntityTypeID() + "")) {
                                    //the related entity is dependent, and the change is from
                                    // the correct tables,
                                    //if this is a "map add", need to get the entity's field changes
                                    //  AND the entity's mapping changes
                                    //if it's a "remove", probably don't want to add the
                                    // entity's changes at all
                                    if (change.getChangeType() == 1) {
                                        // Only change type 1 reaches this point; changes of other
                                        // types add nothing.
                                        if (gettingFieldChanges) {
                                            StringBuffer newFieldChangesQuery = new StringBuffer();
                                            // Fetches the related entity's own field changes
                                            // (category 1, type 1) with the same status, user,
                                            // editor and approval filters, ordered by time.
                                            newFieldChangesQuery.append("SELECT * FROM IRENTITYCHANGES" +
                                                    " WHERE EntityTypeID = " + change.getRelatedEntityTypeID() +
                                                    " AND EntityID = " + change.getRelatedEntityID() +
                                                    " AND ChangeStatus = " + changeStatus +
                                                    " AND UserID = " + userID);
                                            if (lastEditorUserID > 0) {
                                                newFieldChangesQuery.append(" AND LastEditorUserID = " + lastEditorUserID);
                                            }
                                            if (approvalLevelMode == 1) {
                                                newFieldChangesQuery.append(" AND ApprovalLevel < " + approvalLevel);
                                            }
                                            else if (approvalLevelMode == 2) {
                                                newFieldChangesQuery.append(" AND ApprovalLevel = " + approvalLevel);
                                            }
                                            newFieldChangesQuery.append(" AND ChangeCategory IN (1)");
                                            newFieldChangesQuery.append(" AND ChangeType = 1");
                                            newFieldChangesQuery.append(" AND UniqueCollectionID = " + uniqueCollectionID);
                                            newFieldChangesQuery.append(" ORDER BY ChangeTimeStamp");
                                            List newFieldChanges = getEntityChanges(newFieldChangesQuery.toString());

                                            //add the field changes to the original EntityChangeList
                                            if (newFieldChanges != null && newFieldChanges.size() > 0) {
                                                // Field changes of the related entity are filed
                                                // under the parent entity of the mapping change, not
                                                // under the related entity.
                                                for (int k = 0; k < newFieldChanges.size(); k++) {
                                                    changeListBuilder.addEntityChange(
                                                        change.getEntityTypeID(), change.getEntityID(),
                                                        (EntityChange)newFieldChanges.get(k));
                                                }
                                                // The mapping change is added after its field
                                                // changes, and only when at least one field change
                                                // was found.
                                                changeListBuilder.addEntityChange(change.getEntityTypeID(),
                                                    change.getEntityID(), change);
                                            }
                                        }
                                        if (gettingEntityMapChanges) {
                                            StringBuffer newMapChangesQuery = new StringBuffer();
                                            // Fetches the related entity's own mapping changes of
                                            // type 1 with the same filters.
                                            newMapChangesQuery.append("SELECT * FROM IRENTITYCHANGES" +
                                                        " WHERE EntityTypeID = " + change.getRelatedEntityTypeID() +
                                                        " AND EntityID = " + change.getRelatedEntityID() +
                                                        " AND ChangeStatus = " + changeStatus +
                                                        " AND UserID = " + userID +
                                                        " AND UniqueCollectionID = " + uniqueCollectionID);
                                            if (lastEditorUserID > 0) {
                                                newMapChangesQuery.append(" AND LastEditorUserID = " + lastEditorUserID);
                                            }
                                            if (approvalLevelMode == 1) {
                                                newMapChangesQuery.append(" AND ApprovalLevel < " + approvalLevel);
                                            }
                                            else if (approvalLevelMode == 2) {
                                                newMapChangesQuery.append(" AND ApprovalLevel = " + approvalLevel);
                                            }
                                            newMapChangesQuery.append(" AND ChangeCategory IN (2)");
                                            newMapChangesQuery.append(" AND " +
                                                "ChangeType = 1");
                                            newMapChangesQuery.append(" ORDER BY ChangeTimeStamp");

                                            // Registers the related entity as a dependent of the
                                            // mapping change first, so the rows from the next
                                            // query have a list to join in the same builder.
                                            changeListBuilder.addDependentEntityChangeList(
                                                    change, new Entity(change.getRelatedEntityTypeID(),
                                                            change.getRelatedEntityID()));
                                            // The returned builder is the same object that was
                                            // passed in, so its return value is not needed here.
                                            buildEntityChangeLists(newMapChangesQuery.toString(),
                                                    changeListBuilder);
                                        }
                                    }
                                }
                            }
                            catch (Exception exc) {}
                        } //end for j
                    } //end for i
                } //end if dependentEntityTypeIDs != null && dependentEntityTypeIDs.size() > 0
            }//end if gettingFieldChanges || gettingEntityMapChanges

            entityKeys = changeListBuilder.getEntityKeys(true);

            //get shallow entity objects for all entities found
            List entities = getShallowEntities(uniqueCollectionID, entityKeys);
            // Shallow entity objects are attached for every key the builder now holds.
            changeListBuilder.setEntities(entities);

            Vector mediaIDs = changeListBuilder.getMediaIDs();

            // Image files are fetched only when the builder reports at least one media ID.
            if (mediaIDs != null && mediaIDs.size() > 0) {
                Vector mediaFiles = getImageFiles(mediaIDs, 0, profileID, userCollection);
                changeListBuilder.setMediaFiles(mediaFiles);
            }
       }
        return changeListBuilder.getEntityChangeLists();
    }

    //These methods are used to construct the EntityChangeLists
    protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery) {
        // Passing null makes the two-argument overload create a new builder.
        return buildEntityChangeLists(entityChangeListQuery, null);
    }

    protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery,
            EntityChangeListBuilder changeListBuilder) {
        debugOut("in buildEntityChangeLists().");
        // A null builder is allowed, and a new one is created and returned.
        if (changeListBuilder == null) {
            changeListBuilder = new EntityChangeListBuilder();
        }

        // On an exception, the builder is still returned with the rows added before the failure.
        try {
            if (entityChangeListQuery != null) {
                //add to the query

                DatabaseConnector connector = getDatabaseConnector();
                connector.setQuery(entityChangeListQuery);
                debugOut("Build entity change lists query:\n" + connector.getQuery());
                connector.runQuery();
                while (connector.more()) {
                    // getEntityChange reads the current row, and the builder decides which list
                    // the change belongs to.
                    changeListBuilder.addEntityChange(getEntityChange(connector));
                    connector.next();
                }
                //close the connection
                connector.close();
            }
        }
        catch (Exception exc) {
           debugOut ("Exception in buildEntityChangeLists():\n" +
                InsightUtilities.getStackTrace(exc));
        }

        return changeListBuilder;
    }

    /**
     * Adds rows until about batchSize distinct change lists have been filled, then reports through
     * haveMore whether rows were left unread.
     */
    protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery,
            EntityChangeListBuilder originalChangeListBuilder,
            MutableBoolean haveMore, int batchSize) {
        debugOut("in buildEntityChangeLists() with BatchSize=" + batchSize);
        // When a builder is passed in, it is added to and returned, so successive batches can
        // build up in one builder.
        EntityChangeListBuilder newChangeListBuilder = originalChangeListBuilder;

        if (newChangeListBuilder == null) {
            newChangeListBuilder = new EntityChangeListBuilder();
        }

        try {
            if (entityChangeListQuery != null) {
                //add to the query

                DatabaseConnector connector = getDatabaseConnector();
                connector.setQuery(entityChangeListQuery);
                debugOut("Build entity change lists query:\n" + connector.getQuery());
                connector.runQuery();
                boolean moreToProcess = false;

                // A batch size of 0 or less reads every row, and haveMore ends false.
                if (batchSize <= 0) {
                    while (connector.more()) {
                        newChangeListBuilder.addEntityChange(getEntityChange(connector),true,true);
                        connector.next();
                    }
                }
                else {
                    // prevList is compared by reference, so a new list is counted each time the
                    // returned list changes. If rows for one entity are not next to each other,
                    // that entity is counted again.
                    EntityChangeList prevList = null;
                    int batchCount = 0;

                    while (connector.more()) {
                        // The second argument turns false once batchSize lists are counted, so the
                        // builder can report a row it did not place by returning null.
                        EntityChangeList list = newChangeListBuilder.addEntityChange(
                                                    getEntityChange(connector),(batchCount < batchSize),true);
                        if ( list == null ) {
                            // Example with batchSize 2 and rows A1, A2, B1, C1: A1 counts 1, A2
                            // counts nothing, B1 counts 2. If C1 then returns null, the loop
                            // breaks with moreToProcess true, and C1 is left unread.
                            if ( batchCount >= batchSize ) {
                                debugOut("Processed a batch of EntityChangeList");
                                moreToProcess = true;
                                break;
                            }
                            else {
                                // A null result before the batch is full still counts toward the
                                // batch.
                                batchCount++;
                            }
                        }
                        else if ( list != prevList ) {
                            batchCount++;
                            prevList = list;
                        }

                        connector.next();
                    }
                }
                // haveMore must be non-null whenever a query is given; with a null query it is
                // left untouched.
                haveMore.setValue(moreToProcess);

                //close the connection
                connector.close();
            }
        }
        catch (Exception exc) {
           debugOut ("Exception in buildEntityChangeLists():\n" +
                InsightUtilities.getStackTrace(exc));
            // Reports no more rows on failure, so a caller paging with haveMore stops instead of
            // repeating the batch.
            haveMore.setValue(false);
        }

        return newChangeListBuilder;
    }

    /**
     * Returns the related entities mapped from the given entity whose type is marked IsDependent =
     * 1; an empty list, never null, on no match or failure.
     */
    protected List getDependentEntities(EntityKey key) {
        List dependentEntities = new Vector();

        DatabaseConnector connector = null;
        try {
            StringBuffer dependentEntitiesQuery = new StringBuffer(
                "SELECT M.* FROM DTENTITYTOENTITYMAP M, ISENTITYTYPES T " +
                "WHERE (M.EntityTypeID = " + key.getEntityTypeID() +
                " AND M.EntityID = " + key.getEntityID() +
                " AND M.RelEntityTypeID = T.EntityTypeID" +
                " AND T.IsDependent = 1)");
            connector = getDatabaseConnector();
            connector.setQuery(dependentEntitiesQuery.toString());
            debugOut("Get dependent entities query:\n" + connector.getQuery());
            connector.runQuerySafe();

            while (connector.more()) {
                int depEntityTypeID = connector.getIntegerField("RelEntityTypeID");
                long depEntityID = connector.getLongField("RelEntityID");
                // Each dependent is stored as a new Entity built from the map's related type and
                // ID columns.
                dependentEntities.add(new Entity(depEntityTypeID, depEntityID));
                connector.next();
            }

        }
        catch (Exception exc) {
            debugOut ("Exception in getDependentEntities():\n" +
                InsightUtilities.getStackTrace(exc));
            // Returns what was gathered before the failure; the finally block still closes the
            // connector.
            return dependentEntities;
        }
        finally {
            if (connector != null) {
                connector.close();
            }
        }
        return dependentEntities;

    }

    /**
     * Returns, as strings, the IDs of dependent entity types related to the given parent type; an
     * empty list on no match or failure.
     */
    protected List getDependentEntityTypeIDs(int parentEntityTypeID) {
        List dependentEntityTypes = new Vector();

        DatabaseConnector connector = null;
        try {
            StringBuffer dependentEntitiesQuery = new StringBuffer(
                "SELECT R.RelEntityTypeID FROM ISENTITYTYPES T, " +
                    "ISENTITYRELATIONSHIPS R WHERE ((T.EntityTypeID = R.RelEntityTypeID) AND " +
                    " R.EntityTypeID = " + parentEntityTypeID + " AND T.IsDependent = 1)");
            connector = getDatabaseConnector();
            connector.setQuery(dependentEntitiesQuery.toString());
            debugOut("Get dependent entity types query:\n" + connector.getQuery());
            connector.runQuerySafe();

            while (connector.more()) {
                int depEntityTypeID = connector.getIntegerField("RelEntityTypeID");
                // Stored as strings so that callers can test membership with a type ID turned into
                // a string.
                dependentEntityTypes.add(depEntityTypeID + "");
                connector.next();
            }
        }
        catch (Exception exc) {
            debugOut ("Exception in getDependentEntityTypeIDs():\n" +
                InsightUtilities.getStackTrace(exc));
            return dependentEntityTypes;
        }
        finally {
            if (connector != null) {
                connector.close();
            }
        }
        return dependentEntityTypes;
    }

    /**
     * Builds one query for the changes of every given dependent entity. It returns null for a null
     * or empty list, so callers must check for null before running it.
     */
    protected String constructDependentChangesQuery(Integer uniqueCollectionID, List dependentEntities,
            int userID, int changeStatus, List changeCategories, int lastEditorUserID, int approvalLevel,
            int approvalLevelMode) {
        if (dependentEntities == null || dependentEntities.size() == 0) {
            return null;
        }

        try {
            // The outer parentheses keep the OR terms grouped apart from the AND filters; for keys
            // (5,10) and (5,11) this gives "((EntityTypeID=5 AND EntityID=10) OR (EntityTypeID=5
            // AND EntityID=11)) AND ChangeStatus = ...".
            StringBuffer subclause = new StringBuffer("(");
            for (int i = 0; i < dependentEntities.size(); i++) {
                EntityKey eKey = (EntityKey)dependentEntities.get(i);
                if (i > 0) {
                    subclause.append(" OR ");
                }
                subclause.append("(EntityTypeID=" + eKey.getEntityTypeID() + " AND EntityID=" + eKey.getEntityID() + ")");
            }
            subclause.append(") AND ChangeStatus = " + changeStatus + " AND UserID = " + userID);
            if (lastEditorUserID > 0) {
                subclause.append(" AND LastEditorUserID = " + lastEditorUserID);
            }
            if (approvalLevelMode == 1) {
                subclause.append(" AND ApprovalLevel < " + approvalLevel);
            }
            else if (approvalLevelMode == 2) {
                subclause.append(" AND ApprovalLevel = " + approvalLevel);
            }

            if (changeCategories != null && changeCategories.size() > 0) {
                subclause.append(" AND ChangeCategory IN (" +
                    InsightUtilities.getListString(changeCategories) + ")");
            }
            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("IRENTITYCHANGES", null, "*");
            query.appendToWhere(subclause.toString());
            query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
            query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");
            return query.getQuery();
        }
        catch (Exception exc) {
            debugOut ("Exception in constructDependentChangesQuery():\n" +
                InsightUtilities.getStackTrace(exc));
            return null;
        }
    }

    /**
     * Ensures a change list exists for each entity key that the query returns; lists that already
     * exist are not replaced.
     */
    protected void addUnchangedEntityChangeLists(String unchangedEntitiesQuery,
            EntityChangeListBuilder changeListBuilder) {
        debugOut("in addUnchangedEntityChangeLists().");
        if (changeListBuilder == null) {
            changeListBuilder = new EntityChangeListBuilder();
        }

        DatabaseConnector connector = null;
        try {
            if (unchangedEntitiesQuery != null) {
                //add to the query

                connector = getDatabaseConnector();
                connector.setQuery(unchangedEntitiesQuery);
                debugOut("Unchanged entities query:\n" + connector.getQuery());
                connector.runQuerySafe();
                while (connector.more()) {
                    int entityTypeID = connector.getIntegerField("EntityTypeID");
                    long entityID = connector.getLongField("EntityID");
                    changeListBuilder.getEntityChangeList(
                        new EntityKeyWrapper(entityTypeID, entityID), true); //create if doesn't exist
                    connector.next();
                }
            }
        }
        catch (Exception exc) {
            debugOut ("Exception in addUnchangedEntityChangeLists():\n" +
                InsightUtilities.getStackTrace(exc));
            // Returns after logging; the finally block still closes the connector.
            return;
        }
        finally {
            if (connector != null) {
                connector.close();
            }
        }
    }


    /**
     * Counts change rows for one entity in every collection, since there is no UniqueCollectionID
     * filter. A changeStatus below 0 counts every status, and an exception yields 0.
     */
    public int getEntityChangesCount(int entityTypeID, long entityID, int changeStatus, DatabaseConnector connector) {
        int count = 0;
        if (connector == null) {
            // With no connector given, the method creates its own.
            connector = getDatabaseConnector();
        }
        try {
            connector.setQuery(
                    "SELECT COUNT(*) AS ChangesCount FROM IRENTITYCHANGES WHERE EntityTypeID = " +
                            entityTypeID + " AND EntityID = " + entityID +
                            (changeStatus > -1 ? " AND ChangeStatus = " + changeStatus : ""));
            debugOut("Get entity changes count query:\n" + connector.getQuery());
            connector.runQuery();
            if (connector.more()) {
                count = connector.getIntegerField("ChangesCount");
            }
        }
        catch (Exception exc) {
            debugOut("Exception in getEntityChangesCount():\n" + InsightUtilities.getStackTrace(exc));
        }
        // Runs after the try on both the success and exception paths, so a connector supplied by
        // the caller is closed here too.
        connector.close();
        return count;
    }

    /** Gets the entity changes for one specific entity. */
    public List getEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID,
                                 int changeStatus) {
        // Collects one entity's changes within one collection in time order; a changeStatus below
        // 0 returns changes of every status.
        SqlQueryGenerator query = getQueryGenerator();
        query.addTable("IRENTITYCHANGES", "*");
        query.appendToWhere( "EntityTypeID = " + entityTypeID +
                             " AND EntityID = " + entityID +
                             (changeStatus > -1 ?
                              " AND ChangeStatus = " + changeStatus :
                              "") +
                             " AND UniqueCollectionID = " + uniqueCollectionID );
        query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");
        return getEntityChanges(query.getQuery());
    }

}
