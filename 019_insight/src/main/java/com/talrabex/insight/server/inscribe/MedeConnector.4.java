package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>
 * This is a class that contains backend-related methods necessary for
 * running the tasks of an implementation of the MedeSchema.
 * </p>
 *
 */
public class MedeConnector extends TrinityConnector
{
    /**
     * Our MedePublisher.
     */
    protected MedePublisher publisher;

    /**
     * Returns whether or not the specified Trinity entity changes (by approval scope/role)
     * were able to be successfully canceled.  Only changes with status 1 whose approval level
     * is < the user's approval level, or that belong to the user, are canceled.
     * @param uniqueCollectionId the unique collection id where the changes reside.
     * @param approvalRole the approval role id for the user that we're cancelling the changes
     * for.
     * @param approvalScope the approval scope id for the user that we're cancelling the changes
     * for.
     * @param changeIds a List of the change ids of the changes that we should cancel.
     * If null or empty, nothing is canceled and false is returned.
     * @param userId the user id of the user cancelling the changes.
     */
    public boolean cancelEntityChanges(Integer uniqueCollectionId, int approvalRole,
                                       int approvalScope, int entityTypeId, long entityId, 
                                       List changeIds, int userId)
    {
        boolean success = false;

        int approvalLevel = getApprovalLevel(approvalRole, approvalScope);
        // A level of 0 or less means the role and scope grant no approval rights. In that case no
        // connection is opened and false is returned.
        if (approvalLevel > 0)
        {
            DatabaseConnector dbconn = getDatabaseConnector();
            try
            {
                boolean validCancelCommand = false;

                StringBuffer cmd = new StringBuffer();
                cmd.append("UPDATE IREntityChanges");
                cmd.append(" SET ChangeStatus = 4");
                cmd.append(", LastEditorUserID = " + userId);
                cmd.append(", LastEditorTimeStamp = '" + escapeQuotes(new SimpleDate().get()) + "'");
                cmd.append(" WHERE ChangeStatus = 1");
                // A pending change (status 1) may be cancelled if its approval level is strictly
                // below the caller's level, or if the caller made it. With approvalLevel 3,
                // changes at levels 0 to 2 qualify, but another user's change at level 3 does not.
                cmd.append(" AND (ApprovalLevel < " + approvalLevel + " OR UserID = " + userId + ")");

                // Restricts update to just these entity changes
                if (changeIds != null && changeIds.size() > 0)
                {
                    // The change id list is required here. Without it validCancelCommand stays
                    // false and nothing is updated, so this method never cancels every pending
                    // change at or below the level.
                    cmd.append(" AND ChangeID IN (" +
                               getNumericListString(changeIds) + ")");

                    validCancelCommand = true;
                }

                if (validCancelCommand)
                {
                    dbconn.setQuery(cmd.toString());
                    debugOut("Cancel entity changes cmd:\n" + dbconn.getQuery());

                    // Success only means no exception came out of the update. A statement that
                    // matched zero rows still returns true.
                    dbconn.runUpdateQuerySafe();
                    success = true;
                }
                else
                {
                    debugOut("Cancel entity cmd INCOMPLETE:\n" + cmd.toString());
                    success = false;
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(e));
                success = false;
            }
            catch (Error e)
            {
                debugOut("Error in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(e));
                success = false;
            }
            // The connection is closed after both catch blocks, so it is released even when
            // building or running the update failed.
            dbconn.close();
        }

        return success;
    }



    /**
     * Returns whether or not the specified rejected Trinity entity changes (by approval scope/role)
     * were able to be successfully canceled.  Any rejected entity change whose approval level is
     * < approval level will be canceled, as well as those belonging to the editor.
     * @param uniqueCollectionId the unique collection id where the changes reside.
     * @param approvalRole the approval role id for the user that we're cancelling the changes
     * for.
     * @param approvalScope the approval scope id for the user that we're cancelling the changes
     * for.
     * @param userId the passed in user id (owner of the change).
     * @param changeIds a List of EntityChange Ids of changes that we want cancelled. If null or empty,
     * the changes are selected by user id, unique collection, optionally the entity type id and
     * entity id (if not -1), and optionally the categories passed in.
     * @param editorUserId the user id of the editor canceling the rejected entity changes.
     */
    public boolean cancelRejectedEntityChanges(Integer uniqueCollectionId, int approvalRole,
                                               int approvalScope, int entityTypeId, long entityId,
                                               int userId, List categories, List changeIds,
                                               int editorUserId)
    {
        boolean success = false;

        int approvalLevel = getApprovalLevel(approvalRole, approvalScope);
        if (approvalLevel > 0)
        {
            DatabaseConnector dbconn = getDatabaseConnector();
            try
            {
                boolean validCancelCommand = false;

                StringBuffer cmd = new StringBuffer();
                cmd.append("UPDATE IREntityChanges");
                cmd.append(" SET ChangeStatus = 4");
                cmd.append(", LastEditorUserID = " + editorUserId);
                cmd.append(", LastEditorTimeStamp = '" + escapeQuotes(new SimpleDate().get()) + "'");
                // Only rejected changes (status 2) are cancelled here. They move to the same
                // cancelled status 4 as in cancelEntityChanges.
                cmd.append(" WHERE ChangeStatus = 2");
                // The owner test uses editorUserId, not userId. An editor can always cancel their
                // own rejected changes, whatever their level.
                cmd.append(" AND (ApprovalLevel < " + approvalLevel + " OR UserID = " + editorUserId + ")");

                // Restricts update to just these rejected entity changes.
                if (changeIds != null && changeIds.size() > 0)
                {
                    // Explicit change ids take priority, and the entity, user and category filters
                    // below are then ignored. The ids are not restricted to uniqueCollectionId on
                    // this branch.
                    cmd.append(" AND ChangeID IN (" +
                               getNumericListString(changeIds) + ")");

                    validCancelCommand = true;
                }
                // restricts updated to the user id, entityTypeId, entityID, and categories (if passed in).
                else if (entityTypeId > -1 && entityId > -1 && userId > -1)
                {
                    cmd.append(" AND EntityTypeID = " + entityTypeId + " AND EntityID = " + entityId +
                               " AND UserID = " + userId);

                    // Without categories, every category matches for the selected user and entity.
                    if (categories != null && categories.size() > 0)
                    {
                        cmd.append(" AND ChangeCategory IN (" +
                                   getNumericListString(categories) + ")");
                    }

                    cmd.append(" AND UniqueCollectionID = " + uniqueCollectionId);

                    validCancelCommand = true;
                }
                // restricts update to the user id, entityTypeId, and categories (if passed in).
                else if (entityTypeId > -1 && userId > -1)
                {
                    cmd.append(" AND EntityTypeID = " + entityTypeId +
                               " AND UserID = " + userId);

                    if (categories != null && categories.size() > 0)
                    {
                        cmd.append(" AND ChangeCategory IN (" +
                                   getNumericListString(categories) + ")");
                    }

                    cmd.append(" AND UniqueCollectionID = " + uniqueCollectionId);

                    validCancelCommand = true;
                }
                // restricts update to the user id and categories (if passed in).
                else if (userId > -1)
                {
                    cmd.append(" AND UserID = " + userId);

                    if (categories != null && categories.size() > 0)
                    {
                        cmd.append(" AND ChangeCategory IN (" +
                                   getNumericListString(categories) + ")");
                    }

                    cmd.append(" AND UniqueCollectionID = " + uniqueCollectionId);

                    validCancelCommand = true;
                }

                if (validCancelCommand)
                {
                    dbconn.setQuery(cmd.toString());
                    debugOut("Cancel rejected entity changes cmd:\n" + dbconn.getQuery());

                    dbconn.runUpdateQuerySafe();
                    success = true;
                }
                else
                {
                    debugOut("Cancel rejected entity changes cmd INCOMPLETE:\n" + cmd.toString());
                    success = false;
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in cancelRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(e));
                success = false;
            }
            catch (Error e)
            {
                debugOut("Error in cancelRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(e));
                success = false;
            }
            dbconn.close();
        }

        return success;
    }



    /**
     * Returns whether or not we were able to write the EntityChange to the IREntityChanges
     * table.
     * @param uniqueCollectionId the unique collection id.
     * @param change the entity change to write.  May be an instance of EntityFieldChange,
     * EntityMapChange, or EntityMediaMapChange.
     * @param dbconn a DatabaseConnector, if any.  If it's null (and controller is null), then one
     * is obtained from our pool.
     * @param fillInNewChangeID whether or not we should fill in a new change id
     * if it's currently a temp id.
     * @param controller a batch controller to post the command to, if any.
     */
    protected boolean writeEntityChange(Integer uniqueCollectionId, EntityChange change,
                                        DatabaseConnector dbconn, boolean fillInNewChangeID,
                                        SqlBatchController controller)
    {
        boolean success = false;

        // A category of 0 marks a change that is never written, and the method returns false
        // without opening a connection.
        if (change != null && change.getChangeCategory() != 0)
        {
            // A connection is taken from the pool only when the caller supplied neither a
            // connector nor a batch controller. The close at the end runs whenever controller is
            // null, so a connector the caller passed in is also closed there.
            if (dbconn == null && controller == null)
                dbconn = getDatabaseConnector();

            try
            {
                // get a new entity change id, if necessary
                if (fillInNewChangeID && EntityChange.isTempChangeID(change.getChangeID()))
                {
                    change.setChangeID(getNextEntityChangeID(null));
                }

                // set the timestamp to the current time
                change.setTimeStamp(new SimpleDate());

                // buffer up the field/value pairs
                StringBuffer fields = new StringBuffer();
                StringBuffer values = new StringBuffer();
                SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, uniqueCollectionId.toString());
                SqlQueryGenerator.appendFieldAndValue(fields, "ChangeID", 2, values, change.getChangeID() + "");
                SqlQueryGenerator.appendFieldAndValue(fields, "ChangeCategory", 2, values, change.getChangeCategory());
                SqlQueryGenerator.appendFieldAndValue(fields, "ChangeType", 2, values, change.getChangeType());
                SqlQueryGenerator.appendFieldAndValue(fields, "ChangeStatus", 2, values, change.getChangeStatus());
                SqlQueryGenerator.appendFieldAndValue(fields, "ApprovalLevel", 2, values, change.getApprovalLevel());
                SqlQueryGenerator.appendFieldAndValue(fields, "EntityTypeID", 2, values, change.getEntityTypeID());
                SqlQueryGenerator.appendFieldAndValue(fields, "EntityID", 2, values, change.getEntityID());
                SqlQueryGenerator.appendFieldAndValue(fields, "UserID", 2, values, change.getUserID());
                // ChangeTimeStamp is the only common column passed with kind 1, the same kind used
                // for the text columns ValueChange and MetaData. All id and flag columns use kind
                // 2.
                SqlQueryGenerator.appendFieldAndValue(fields, "ChangeTimeStamp", 1, values, change.getTimeStamp().get());
                SqlQueryGenerator.appendFieldAndValue(fields, "CommittedToInvertedData", 2, values,
                                                      (change.isInvertedDataCommit() ? "1" : "0"));
                SqlQueryGenerator.appendFieldAndValue(fields, "CommittedToSourceData", 2, values,
                                                      (change.isSourceDataCommit() ? "1" : "0"));

                // A new row always starts with LastEditorUserID 0. The cancel methods later fill
                // in the user who cancelled it.
                SqlQueryGenerator.appendFieldAndValue(fields, "LastEditorUserID", 2, values, "0");

                // fields specific to the kind of change
                if (change instanceof EntityFieldChange)
                {
                    // The field definition is needed only for its maximum value length. If the
                    // publisher returns null for this field, the truncate call below fails and the
                    // write returns false.
                    EntityField fieldInfo = publisher.getEntityField(uniqueCollectionId,
                                                                     change.getEntityTypeID(),
                                                                     ((EntityFieldChange) change).getFieldID());

                    SqlQueryGenerator.appendFieldAndValue(fields, "FieldID", 2, values, ((EntityFieldChange) change).getFieldID());

                    // The value is cut to the field's maximum length so the stored text never
                    // exceeds what the field allows.
                    SqlQueryGenerator.appendFieldAndValue(fields, "ValueChange", 1, values,
                                                          InsightUtilities.truncate(((EntityFieldChange) change).getValueChange(),
                                                                                    fieldInfo.getMaxValueLength()));

                    // any meta data?
                    Map metaData = ((EntityFieldChange) change).getMetaData();
                    // The MetaData column is left out of the insert when the map is null or empty.
                    if (metaData != null && metaData.size() > 0)
                    {
                        SqlQueryGenerator.appendFieldAndValue(fields, "MetaData", 1, values,
                                                              InsightUtilities.convertMapContentToString(metaData));
                    }
                }
                else if (change instanceof EntityMapChange)
                {
                    SqlQueryGenerator.appendFieldAndValue(fields, "RelEntityTypeID", 2, values, ((EntityMapChange) change).getRelatedEntityTypeID());
                    SqlQueryGenerator.appendFieldAndValue(fields, "RelEntityID", 2, values, ((EntityMapChange) change).getRelatedEntityID());
                }
                else if (change instanceof EntityMediaMapChange)
                {
                    SqlQueryGenerator.appendFieldAndValue(fields, "MediaID", 2, values, ((EntityMediaMapChange) change).getMediaID() + "");
                }

                // run the insert query
                String cmd = "INSERT INTO IREntityChanges (" + fields.toString() + ")" +
                             " VALUES (" + values.toString() + ")";

                // When a controller is present, the command is only queued. success then means it
                // was posted, not that it ran.
                if (controller != null)
                {
                    // hand the command to the batch controller
                    debugOut("[Batched] Write entity change command:\n" + cmd);
                    controller.postSqlCommand(cmd);
                }
                else
                {
                    debugOut("Write entity change command:\n" + cmd);

                    dbconn.setQuery(cmd);
                    dbconn.runUpdateQuerySafe();
                }

                success = true;
            }
            catch (Exception e)
            {
                debugOut("Exception in writeEntityChange():\n" + InsightUtilities.getStackTrace(e));
            }
            catch (Error e)
            {
                debugOut("Error in writeEntityChange():\n" + InsightUtilities.getStackTrace(e));
            }

            // Under a controller, dbconn may still be null, so it is neither used nor closed on
            // this path.
            if (controller == null)
                dbconn.close();
        }

        return success;
    }



    /**
     * Returns the approval level (for the specified unique collection) that uses the
     * inverted commit.  If several approval levels use it, the first one returned by the
     * query is used.
     * @param uniqueCollectionId Unique identifier for the unique collection where the approval
     * levels reside.
     * @return The approval level id that is associated with the inverted commit.
     * Returns -1 if no inverted commit is found or if an error occurred.
     */
    public int getInvertedCommitApprovalLevel(Integer uniqueCollectionId)
    {
        int approvalLevel = -1;

        DatabaseConnector dbconn = getDatabaseConnector();
        try
        {
            dbconn.setQuery("SELECT ApprovalLevel" +
                            " FROM IRApprovalLevels" +
                            " WHERE CommitToInvertedData = 1" +
                            " AND UniqueCollectionID = " + uniqueCollectionId);
            debugOut("Get inverted commit approval level:\n" + dbconn.getQuery());

            dbconn.runQuerySafe();
            // Only the first row is read. If several levels commit to inverted data, whichever the
            // database returns first wins.
            if (dbconn.more())
                approvalLevel = dbconn.getIntegerField("ApprovalLevel");
        }
        catch (Exception e)
        {
            debugOut("Exception in getInvertedCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            debugOut("Error in getInvertedCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
        }
        // The connection is closed whether or not the query failed, and -1 is kept on failure.
        dbconn.close();

        return approvalLevel;
    }



    /**
     * Returns the approval level (for the specified unique collection) that uses the
     * source commit.  If several approval levels use it, the first one returned by the
     * query is used.
     * @param uniqueCollectionId Unique identifier for the unique collection where the approval
     * levels reside.
     * @return The approval level id that is associated with the source commit.
     * Returns -1 if no source commit is found or if an error occurred.
     */
    public int getSourceCommitApprovalLevel(Integer uniqueCollectionId)
    {
        int approvalLevel = -1;

        DatabaseConnector dbconn = getDatabaseConnector();
        try
        {
            dbconn.setQuery("SELECT ApprovalLevel" +
                            " FROM IRApprovalLevels" +
                            " WHERE CommitToSourceData = 1" +
                            " AND UniqueCollectionID = " + uniqueCollectionId);
            debugOut("Get source commit approval level:\n" + dbconn.getQuery());

            dbconn.runQuerySafe();
            // As with the inverted level, only the first matching row is used.
            if (dbconn.more())
                approvalLevel = dbconn.getIntegerField("ApprovalLevel");
        }
        catch (Exception e)
        {
            debugOut("Exception in getSourceCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            debugOut("Error in getSourceCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
        }
        dbconn.close();

        return approvalLevel;
    }



    /**
     * Returns a list of Lists of all the entity changes that are
     * considered eligible to be committed to the inverted index or source data.
     * @param uniqueCollectionId the unique collection id to get entity change lists for.
     * @param invertedCommit whether or not the caller wants to include entity changes
     * that get committed to the inverted index.
     * @param sourceCommit whether or not the caller wants to include entity changes
     * that get committed to the source data.
     */
    public List getEntityChangeListsToCommit(Integer uniqueCollectionId, boolean invertedCommit, boolean sourceCommit)
    {
        List changeLists = new Vector(0);

        int invertedLevel = -1;
        int sourceLevel = -1;
        if (invertedCommit)
            invertedLevel = getInvertedCommitApprovalLevel(uniqueCollectionId);
        if (sourceCommit)
            sourceLevel = getSourceCommitApprovalLevel(uniqueCollectionId);

        // if we found an inverted approval level or a source approval level
        if (invertedLevel > -1 || sourceLevel > -1)
        {
            StringBuffer whereClause = new StringBuffer();

            // inverted-specific restrictions
            if (invertedLevel > -1)
            {
                if (whereClause.length() > 0)
                    whereClause.append(" OR ");

                // A change qualifies once it has reached the committing level and is not yet
                // flagged. With an inverted level of 2, rows at levels 2 and above with
                // CommittedToInvertedData not equal to 1 are returned.
                whereClause.append("(ApprovalLevel >= " + invertedLevel + " AND CommittedToInvertedData <> 1)");
            }

            // source-specific restrictions
            if (sourceLevel > -1)
            {
                if (whereClause.length() > 0)
                    whereClause.append(" OR ");

                whereClause.append("(ApprovalLevel >= " + sourceLevel + " AND CommittedToSourceData <> 1)");
            }

            // generate
            SqlQueryGenerator queryGen = getQueryGenerator();
            queryGen.addTable("IREntityChanges", "*");
            // The inverted and source conditions are ORed together. Because there is a separate
            // clause for the collection, that OR must stay grouped apart from the collection id
            // test.
            queryGen.appendToWhere(whereClause.toString());
            queryGen.appendToWhere(" UniqueCollectionID = " + uniqueCollectionId);

            // build
            changeLists = buildEntityChangeLists(queryGen.getQuery()).getEntityChangeLists();
        }

        return changeLists;
    }



    /**
     * Returns a list of Lists of all the entity changes that are
     * considered eligible to be committed to the inverted index or source data.
     * @param uniqueCollectionId the unique collection id to get entity change lists for.
     * @param invertedCommit whether or not the caller wants to include entity changes
     * that get committed to the inverted index.
     * @param sourceCommit whether or not the caller wants to include entity changes
     * that get committed to the source data.
     * @param queryHolder a place to keep a SQL query around internally (if necessary)
     * @param hasMore whether or not there are more results in the dataset than those returned.
     * @param maxRows the maximum number of rows to read; if <= 0, all are read.
     */
    public List getEntityChangeListsToCommit(Integer uniqueCollectionId,
                                             boolean invertedCommit, boolean sourceCommit,
                                             MutableObject queryHolder, MutableBoolean hasMore,
                                             int maxRows)
    {
        List changeLists = null;
        // A stored query means this is a later page of an earlier call, so that query is run again
        // as-is and the level lookups are skipped.
        String cmd = (String)queryHolder.getValue();

        if (cmd != null)
            changeLists = buildEntityChangeLists(cmd, null, hasMore, maxRows).getEntityChangeLists();
        else if (maxRows <= 0)
        {
            // With no row limit, everything is read in one pass, so hasMore is false and
            // queryHolder stays empty.
            hasMore.setValue(false);
            changeLists = getEntityChangeListsToCommit(uniqueCollectionId, invertedCommit, sourceCommit);
        }
        else
        {
            changeLists = new Vector(0);

            int invertedLevel = -1;
            int sourceLevel = -1;
            if (invertedCommit)
                invertedLevel = getInvertedCommitApprovalLevel(uniqueCollectionId);
            if (sourceCommit)
                sourceLevel = getSourceCommitApprovalLevel(uniqueCollectionId);

            // if the committing approvals are not used...
            if (invertedLevel <= -1 && sourceLevel <= -1)
            {
                hasMore.setValue(false);
            }
            // else, committing is in play...
            else
            {
                StringBuffer whereClause = new StringBuffer();

                // inverted-specific restrictions
                if (invertedLevel > -1)
                {
                    if (whereClause.length() > 0)
                        whereClause.append(" OR ");

                    whereClause.append("(ApprovalLevel >= " + invertedLevel + " AND CommittedToInvertedData <> 1)");
                }

                // source-specific restrictions
                if (sourceLevel > -1)
                {
                    if (whereClause.length() > 0)
                        whereClause.append(" OR ");

                    whereClause.append("(ApprovalLevel >= " + sourceLevel + " AND CommittedToSourceData <> 1)");
                }

                // generate
                SqlQueryGenerator queryGen = getQueryGenerator();
                queryGen.addTable("IREntityChanges", "*");
                queryGen.appendToWhere(whereClause.toString());
                queryGen.appendToWhere(" UniqueCollectionID = " + uniqueCollectionId);
                // Rows are ordered by EntityID so that repeated paged calls with the same stored
                // query see the same order.
                queryGen.addOrderBy("IREntityChanges", "EntityID");
                // The query is saved before the first page is read. Later calls pass it back
                // through queryHolder to continue.
                queryHolder.setValue(queryGen.getQuery());

                // build
                changeLists = buildEntityChangeLists(queryGen.getQuery(), null, hasMore, maxRows).getEntityChangeLists();
            }
        }

        return changeLists;
    }



    /**
     * Marks a list of EntityChanges as having been committed to the inverted index,
     * source data, or both.
     * @param changes a List of EntityChange objects
     * @param invertedCommit whether or not the changes where recently committed to the inverted
     * index.
     * @param sourceCommit whether or not the changes where recently committed to the source data.
     */
    public void markChangesCommitted(List changes, boolean invertedCommit, boolean sourceCommit)
    {
        // If there are no changes, or neither flag is set, no connection is opened and nothing is
        // done.
        if (changes != null && changes.size() > 0 && (invertedCommit || sourceCommit))
        {
            StringBuffer updates = new StringBuffer();
            if (invertedCommit)
            {
                if (updates.length() > 0)
                    updates.append(", ");

                updates.append("CommittedToInvertedData = 1");
            }
            if (sourceCommit)
            {
                if (updates.length() > 0)
                    updates.append(", ");

                updates.append("CommittedToSourceData = 1");
            }

            DatabaseConnector dbconn = getDatabaseConnector();

            // we'll UPDATE up to 50 changes at a time
            int i = 0;
            while (i < changes.size())
            {
                int batchSize = 50;
                if (changes.size() - i < batchSize)
                    batchSize = changes.size() - i;

                // get the list of changeIDs for this batch
                List subIDs = new Vector(batchSize);
                for (int j = 0; j < batchSize; j++)
                {
                    subIDs.add(new Long(((EntityChange)changes.get(i)).getChangeID()));
                    // i moves forward inside the inner loop, so the outer loop ends once every
                    // change has been placed in some batch.
                    i++;
                }

                // mark the commit-related fields as committed
                try
                {
                    String cmd = "UPDATE IREntityChanges SET " + updates.toString() +
                                 " WHERE ChangeID IN (" + InsightUtilities.getListString(subIDs) + ")";

                    dbconn.setQuery(cmd);
                    debugOut("Mark changes commited cmd:\n" + dbconn.getQuery());

                    dbconn.runUpdateQuerySafe();
                }
                catch (Exception e)
                {
                    debugOut("Exception in markChangesCommitted():\n" + InsightUtilities.getStackTrace(e));
                    // The first failing batch stops the loop. Earlier batches stay marked and
                    // later ones are not attempted.
                    break;
                }
                catch (Error e)
                {
                    debugOut("Error in markChangesCommitted():\n" + InsightUtilities.getStackTrace(e));
                    break;
                }
                // The connection is closed after each batch and again after the loop. Later
                // batches reuse the same connector object after it has been closed.
                dbconn.close();
            }

            dbconn.close();
        }
    }



    /**
     * Marks all the eligible changes for the specified unique collection as
     * having been fully committed.  "Eligible" means that the change has
     * been committed to all commit targets (inverted and/or source) used by
     * the collection's approval levels.  The ChangeStatus of these changes is set to 3.
     * @param uniqueCollectionId the unique collection id to mark all eligible
     * changes as fully committed.
     */
    public void markChangesFullyCommitted(Integer uniqueCollectionId)
    {
        DatabaseConnector dbconn = getDatabaseConnector();
        try
        {
            // get a list of approval levels that use any committing
            boolean foundInvertedLevel = false;
            boolean foundSourceLevel = false;
            dbconn.setQuery("SELECT *" +
                            " FROM IRApprovalLevels" +
                            " WHERE (CommitToInvertedData = 1" +
                            " OR CommitToSourceData = 1)" +
                            " AND UniqueCollectionID = " + uniqueCollectionId);

            debugOut("Get approval level information:\n" + dbconn.getQuery());

            dbconn.runQuerySafe();
            // The loop stops as soon as both commit kinds have been seen. Once a flag is true, it
            // is never read again.
            while (dbconn.more())
            {
                if (!foundInvertedLevel)
                    foundInvertedLevel = dbconn.getBooleanField("CommitToInvertedData");
                if (!foundSourceLevel)
                    foundSourceLevel = dbconn.getBooleanField("CommitToSourceData");

                if (foundInvertedLevel && foundSourceLevel)
                    break;
                else
                    dbconn.next();
            }

            // The query connection is closed here, and the same connector is then reused for the
            // update.
            dbconn.close();

            // build up the where clause
            StringBuffer whereClause = new StringBuffer();

            // inverted-specific restrictions
            if (foundInvertedLevel)
            {
                if (whereClause.length() > 0)
                    whereClause.append(" AND ");
                else
                    whereClause.append(" WHERE ");

                whereClause.append("CommittedToInvertedData = 1");
            }

            // source-specific restrictions
            if (foundSourceLevel)
            {
                if (whereClause.length() > 0)
                    whereClause.append(" AND ");
                else
                    whereClause.append(" WHERE ");

                whereClause.append("CommittedToSourceData = 1");
            }

            // restrict by unique collection id
            if (whereClause.length() > 0)
                whereClause.append(" AND UniqueCollectionID = " + uniqueCollectionId);
            else
                whereClause.append(" WHERE UniqueCollectionID = " + uniqueCollectionId);

            // set status to fully committed
            String cmd = "UPDATE IREntityChanges" +
                         " SET ChangeStatus = 3" +
                         whereClause.toString();

            dbconn.setQuery(cmd);
            debugOut("Mark changes fully committed cmd:\n" + dbconn.getQuery());
            dbconn.runUpdateQuerySafe();
        }
        catch (Exception e)
        {
            debugOut("Exception in markEligibleChangesFullyCommitted():\n" + InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            debugOut("Error in markEligibleChangesFullyCommitted():\n" + InsightUtilities.getStackTrace(e));
        }
        dbconn.close();
    }



    /**
     * Returns a list of all entity relationships in the MEDE schema.
     * @param uniqueCollectionId which unique collection to get relationship for.
     */
    public List getEntityTypeRelationships(Integer uniqueCollectionId)
    {
        // This method has no database work of its own. The relationships come straight from the
        // publisher.
        debugOut("In getEntityTypeRelationships().");
        
        // gets all of 'em
        return publisher.getEntityRelationships(uniqueCollectionId);
    }



    /**
     * Returns a comma-separated list of the numeric values in the given List.
     * Throws a NumberFormatException if any value is not a whole number.
     */
    private static String getNumericListString(List values)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            // Each value is parsed as a long before being written into the SQL text, so only
            // digits and an optional sign ever reach the IN list. A value such as "12 " is trimmed
            // and written as 12, while "12a" or "1.5" throws NumberFormatException, which the
            // calling methods catch as a failed cancel.
            sb.append(Long.parseLong(String.valueOf(values.get(i)).trim()));
        }
        return sb.toString();
    }
}
