/*
 * Stores entity change records in the IRENTITYCHANGES table and reads back the groups of changes
 * that still need committing, using the connector, query generator and debug logging inherited
 * from TrinityConnector. Writing builds one INSERT from a change's common fields plus the fields
 * of its subtype, then either queues it on a batch controller or runs it directly. Reading looks
 * up the collection's approval levels in IRAPPROVALLEVELS, turns them into WHERE conditions and
 * hands the query to buildEntityChangeLists. The paged readers store the generated query in a
 * MutableObject so that later calls reuse it. The marking methods then update the commit flags by
 * change ID.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MedeConnector
    extends TrinityConnector
{
    //-----------------------
    // MEMBERS
    //-----------------------
    protected MedePublisher publisher;

    //-----------------------
    // METHODS
    //-----------------------

    protected boolean writeEntityChange(Integer uniqueCollectionID,
                                        EntityChange change,
                                        DatabaseConnector connector,
                                        boolean okToSetChangeID,
                                        SqlBatchController sqlBatchController) {
        // Stays false unless the INSERT is fully built and issued, so callers get false both for a
        // skipped change and for any failure caught below.
        boolean written = false;

        // A null change, or one whose category is 0, writes nothing and never opens a connector.
        if ((change != null) && (change.getChangeCategory() != 0)) {
            // A connector is fetched here only when the caller supplied neither a connector nor a
            // batch controller; when the batch controller is present, the connector is never used.
            if ((connector == null) && (sqlBatchController == null)) {
                connector = getDatabaseConnector();
            }
            try {
                // The new ID is set on the caller's change object, so the caller sees it after the
                // call; temporary IDs are written unchanged when okToSetChangeID is false.
                if (okToSetChangeID && EntityChange.isTempChangeID(change.getChangeID())) {
                    change.setChangeID(getNextEntityChangeID(null));
                }

                // Every write overwrites the change's timestamp with the current time, so the
                // stored ChangeTimeStamp is the write time and not the time the change was made.
                change.setTimeStamp(new SimpleDate());

                StringBuffer fieldList = new StringBuffer();
                StringBuffer valueList = new StringBuffer();

                SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

                // Each call adds a column name to fieldList and its value to valueList together,
                // which keeps the two lists aligned for the INSERT. The number passed is 1 for the
                // timestamp, the value text and the metadata, and 2 for every other column.
                sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
                sqlGenUtil.appendFieldAndValue(fieldList, "ChangeID", 2, valueList, change.getChangeID() + "");
                sqlGenUtil.appendFieldAndValue(fieldList, "ChangeCategory", 2, valueList, change.getChangeCategory());
                sqlGenUtil.appendFieldAndValue(fieldList, "ChangeType", 2, valueList, change.getChangeType());
                sqlGenUtil.appendFieldAndValue(fieldList, "ChangeStatus", 2, valueList, change.getChangeStatus());
                sqlGenUtil.appendFieldAndValue(fieldList, "ApprovalLevel", 2, valueList, change.getApprovalLevel());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, change.getEntityTypeID());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", 2, valueList, change.getEntityID());
                sqlGenUtil.appendFieldAndValue(fieldList, "UserID", 2, valueList, change.getUserID());
                sqlGenUtil.appendFieldAndValue(fieldList, "ChangeTimeStamp", 1, valueList, change.getTimeStamp().get());
                // Boolean commit states are stored as 1 or 0; the read queries below also treat
                // CommittedToInvertedData = 2 as partially committed.
                sqlGenUtil.appendFieldAndValue(fieldList, "CommittedToInvertedData", 2, valueList, change.isInvertedDataCommit() ? "1" : "0");
                sqlGenUtil.appendFieldAndValue(fieldList, "CommittedToSourceData", 2, valueList, change.isSourceDataCommit() ? "1" : "0");

                // This is set to zero at the time of creation.
                sqlGenUtil.appendFieldAndValue(fieldList, "LastEditorUserID", 2, valueList, "0");

                // Only these three subtypes add extra columns, checked in this order; any other
                // change gets only the common columns.
                if (change instanceof EntityFieldChange) {
                    // The field definition is looked up only to supply the maximum value length,
                    // and the value text is cut to that length before it is stored.
                    EntityField eField = publisher.getEntityField(uniqueCollectionID,
                                                               change.getEntityTypeID(),
                                                               ((EntityFieldChange)change).getFieldID());

                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, ((EntityFieldChange)change).getFieldID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "ValueChange", 1, valueList,
                        InsightUtilities.truncate(((EntityFieldChange)change).getValueChange(), eField.getMaxValueLength()));


                    Map metaData = ((EntityFieldChange)change).getMetaData();
                    // The MetaData column is left out of the INSERT entirely when the map is null
                    // or empty.
                    if (metaData != null && metaData.size() > 0) {
                        sqlGenUtil.appendFieldAndValue(fieldList, "MetaData", 1, valueList, InsightUtilities.convertMapContentToString(metaData));
                    }
                }
                else if (change instanceof EntityMapChange) {
                    sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", 2, valueList, ((EntityMapChange)change).getRelatedEntityTypeID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityID", 2, valueList, ((EntityMapChange)change).getRelatedEntityID() );
                }
                else if (change instanceof EntityMediaMapChange) {
                    sqlGenUtil.appendFieldAndValue(fieldList, "MediaID", 2, valueList, ((EntityMediaMapChange)change).getMediaID() + "");
                }

                String sqlCommand = "INSERT INTO IRENTITYCHANGES ("+fieldList.toString()+")"+" VALUES ("+valueList.toString()+")";

                // With a batch controller the command is only queued, so written = true then means
                // queued, not executed.
                if (sqlBatchController != null) {
                    debugOut("[Batched] Write entity change command:\n" + sqlCommand);
                    sqlBatchController.postSqlCommand(sqlCommand);
                } else {
                    debugOut("Write entity change command:\n" + sqlCommand);
                    connector.setQuery(sqlCommand);
                    connector.runUpdateQuerySafe();
                }
                written = true;
            }
            catch (Exception exc) {
                // Exceptions and Errors are both logged and swallowed, leaving written false; the
                // connector is still closed below.
                debugOut("Exception in writeEntityChange():\n" +
                         InsightUtilities.getStackTrace(exc));
            }
            catch (Error err) {
                debugOut("Error in writeEntityChange():\n" +
                         InsightUtilities.getStackTrace(err));
            }
            // Batched commands are not run on a connector, so there is none to close.
            if (sqlBatchController == null) {
                // When not batching, the connector is closed here, including one that the caller
                // passed in.
                connector.close();
            }
        }
        return written;
    }

    /**
     * Returns the inverted data commit approval level to be used for the specified collection.
     * Works from the IRAPPROVALLEVELS table.
     *
     */
    public int getInvertedCommitApprovalLevel(Integer uniqueCollectionID) {
        // -1 is returned when the collection has no matching row or the query fails, and callers
        // treat -1 as no level.
        int approvalLevel = -1;
        DatabaseConnector connector = getDatabaseConnector();
        try {
            // For collection 7 the query ends with UniqueCollectionID = 7, and only the first
            // returned row is read below.
            connector.setQuery("SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE CommitToInvertedData = 1 AND UniqueCollectionID = " + uniqueCollectionID);
            debugOut("Get inverted commit approval level:\n" + connector.getQuery());
            connector.runQuerySafe();
            if (connector.more()) {
                approvalLevel = connector.getIntegerField("ApprovalLevel");
            }
        }
        catch (Exception exc) {
            debugOut("Exception in getInvertedCommitApprovalLevel():\n" +
                     InsightUtilities.getStackTrace(exc));
        }
        catch (Error err) {
            debugOut("Error in getInvertedCommitApprovalLevel():\n" +
                     InsightUtilities.getStackTrace(err));
        }
        connector.close();
        return approvalLevel;
    }

    /**
     * Returns the source data commit approval level to be used for the specified collection.
     * Works from the IRAPPROVALLEVELS table.
     *
     */
    public int getSourceCommitApprovalLevel(Integer uniqueCollectionID) {
        // As with the inverted level, -1 means no row with CommitToSourceData = 1 was found or the
        // query failed.
        int approvalLevel = -1;
        DatabaseConnector connector = getDatabaseConnector();
        try {
            connector.setQuery("SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE CommitToSourceData = 1 AND UniqueCollectionID = " + uniqueCollectionID);
            debugOut("Get source commit approval level:\n" + connector.getQuery());
            connector.runQuerySafe();
            if (connector.more()) {
                approvalLevel = connector.getIntegerField("ApprovalLevel");
            }
        }
        catch (Exception exc) {
            debugOut("Exception in getSourceCommitApprovalLevel():\n" +
                     InsightUtilities.getStackTrace(exc));
        }
        catch (Error err) {
            debugOut("Error in getSourceCommitApprovalLevel():\n" +
                     InsightUtilities.getStackTrace(err));
        }
        connector.close();
        return approvalLevel;
    }


    /**
     * Queries the IRENTITYCHANGES table for records having the specified collection
     * which have not been committed to inverted data and/or source data. If the inverted
     * data flag is set, the approval level is taken from the IRAPPROVALLEVELS table. If it is not set,
     * then that parameter is ignored. Similarly, the source data flag affects the source
     * data approval level. If both flags are false, then no results are returned.
     *
     */
    public List getEntityChangeListsToCommit(Integer uniqueCollectionID,
                                             boolean requireInvertedCommit,
                                             boolean requireSourceCommit) {
        // Returned unchanged, as an empty list, when neither required level is found.
        List changesToCommit = new Vector(0);

        // -1 values here indicate that no approval level is to be used.
        int invertedApprovalLevel = -1;
        int sourceApprovalLevel = -1;

        // A flag that is set but has no row in IRAPPROVALLEVELS leaves its level at -1, which has
        // the same effect as clearing the flag.
        if (requireInvertedCommit) {
            invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);
        }
        if (requireSourceCommit) {
            sourceApprovalLevel = getSourceCommitApprovalLevel(uniqueCollectionID);
        }

        // Example: inverted level 3 and source level 2 give "(ApprovalLevel >= 3 AND
        // CommittedToInvertedData <> 1 AND CommittedToInvertedData <> 2) OR (ApprovalLevel >= 2
        // AND CommittedToSourceData <> 1)"; with only the inverted level, the first part stands
        // alone.
        if  (invertedApprovalLevel > -1 || sourceApprovalLevel > -1) {

            StringBuffer subClause = new StringBuffer();

            if (invertedApprovalLevel > -1) {
                if (subClause.length() > 0) subClause.append(" OR ");
                // Skips changes that are fully (1) or partially (2) committed to inverted data.
                subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData <> 1" + " AND CommittedToInvertedData <> 2)");
            }
            if (sourceApprovalLevel > -1) {
                if (subClause.length() > 0) subClause.append(" OR ");
                subClause.append("(ApprovalLevel >= " + sourceApprovalLevel + " AND CommittedToSourceData <> 1)");
            }

            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("IRENTITYCHANGES", "*");

            // The sub clause defines the inverted data portion and source data portion of the where clause
            query.appendToWhere(subClause.toString());
            // And the main clause belongs with the users collection id.
            query.appendToWhere(" UniqueCollectionID = " + uniqueCollectionID);

            // The builder runs the query and supplies the grouped change lists returned to the
            // caller.
            EntityChangeListBuilder builder = buildEntityChangeLists(query.getQuery());
            changesToCommit = builder.getEntityChangeLists();
        }
        return changesToCommit;
    }

    /**
     * Paged form of the method above. On the first call mQuery holds null, so the query is built
     * and stored in mQuery. Later calls with the same mQuery skip the approval lookups and pass
     * the stored query straight to the builder, along with haveMore and batchSize.
     */
    public List getEntityChangeListsToCommit(Integer uniqueCollectionID, boolean requireInvertedCommit,
                                               boolean requireSourceCommit,  MutableObject mQuery,
                                               MutableBoolean haveMore, int batchSize) {
        // mQuery must hold a String or null; any other value fails this cast.
        String changeListQuery = (String) mQuery.getValue();
        if (changeListQuery != null) {
            EntityChangeListBuilder builder = buildEntityChangeLists(changeListQuery, null, haveMore, batchSize);
            List changesToCommit = builder.getEntityChangeLists();
            return changesToCommit;
        } else if (batchSize <= 0) { // no batching, so just use the non batch version
            haveMore.setValue(false);
            return getEntityChangeListsToCommit(uniqueCollectionID,
                                                requireInvertedCommit,
                                                requireSourceCommit);
        }
        List changesToCommit = new Vector(0);

        // -1 values here indicate that no approval level is to be used.
        int invertedApprovalLevel = -1;
        int sourceApprovalLevel = -1;

        if (requireInvertedCommit) {
            invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);
        }
        if (requireSourceCommit) {
            sourceApprovalLevel = getSourceCommitApprovalLevel(uniqueCollectionID);
        }

        if  (invertedApprovalLevel > -1 || sourceApprovalLevel > -1) {

            StringBuffer subClause = new StringBuffer();

            if (invertedApprovalLevel > -1) {
                if (subClause.length() > 0) subClause.append(" OR ");
                // Skips changes that are fully (1) or partially (2) committed to inverted data.
                subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData <> 1" + " AND CommittedToInvertedData <> 2)");
            }
            if (sourceApprovalLevel > -1) {
                if (subClause.length() > 0) subClause.append(" OR ");
                subClause.append("(ApprovalLevel >= " + sourceApprovalLevel + " AND CommittedToSourceData <> 1)");
            }

            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("IRENTITYCHANGES", "*");

            // The sub clause defines the inverted data portion and source data portion of the where clause
            query.appendToWhere(subClause.toString());
            // And the main clause belongs with the users collection id.
            query.appendToWhere(" UniqueCollectionID = " + uniqueCollectionID);
            query.addOrderBy( "IRENTITYCHANGES" , "EntityID" ); // group the changes by entity
            // The query is stored before the first batch is built, so later calls reuse exactly
            // the same conditions and EntityID ordering.
            mQuery.setValue(query.getQuery());
            EntityChangeListBuilder builder = buildEntityChangeLists(query.getQuery(), null, haveMore, batchSize);
            changesToCommit = builder.getEntityChangeLists();
        } else {
            // With no usable approval level, haveMore is cleared, mQuery stays null and an empty
            // list is returned.
            haveMore.setValue(false);
        }

        return changesToCommit;
    }

    /**
     * Finds changes left at CommittedToInvertedData = 2 at or above the collection's inverted
     * approval level; source flags are not considered, and an empty list is returned when the
     * collection has no inverted level.
     */
    public List getEntityChangeListsPartiallyCommitted(Integer uniqueCollectionID) {
        List changesToCommit = new Vector(0);
        int invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);
        if (invertedApprovalLevel > -1) {
            StringBuffer subClause = new StringBuffer();
            if (subClause.length() > 0) subClause.append(" OR ");
            subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData = 2)");
            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("IRENTITYCHANGES", "*");
            query.appendToWhere(subClause.toString());
            query.appendToWhere(" UniqueCollectionID = " + uniqueCollectionID);
            EntityChangeListBuilder builder = buildEntityChangeLists(query.getQuery());
            changesToCommit = builder.getEntityChangeLists();
        }
        return changesToCommit;
    }

    /**
     * Paged form that uses the same mQuery protocol as the paged getEntityChangeListsToCommit. The
     * stored query is built and saved only on the first call with a positive batchSize and a found
     * inverted level.
     */
    public List getEntityChangeListsPartiallyCommitted(Integer uniqueCollectionID, MutableObject mQuery,
                                                       MutableBoolean haveMore, int batchSize) {
        String changeListQuery = (String) mQuery.getValue();
        if (changeListQuery != null) {
            // A stored query is reused without looking up the approval level again.
            EntityChangeListBuilder builder = buildEntityChangeLists(changeListQuery, null, haveMore, batchSize);
            List changesToCommit = builder.getEntityChangeLists();
            return changesToCommit;
        } else if (batchSize <= 0) { // no batching, so just use the non batch version
            haveMore.setValue(false);
            return getEntityChangeListsPartiallyCommitted(uniqueCollectionID);
        }

        List changesToCommit = new Vector(0);
        int invertedApprovalLevel = -1;
        invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);
        if (invertedApprovalLevel > -1) {
            StringBuffer subClause = new StringBuffer();
            if (subClause.length() > 0) subClause.append(" OR ");
            subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData = 2)");
            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("IRENTITYCHANGES", "*");
            query.appendToWhere(subClause.toString());
            query.appendToWhere(" UniqueCollectionID = " + uniqueCollectionID);
            query.addOrderBy( "IRENTITYCHANGES" , "EntityID" );
            // Saved before the first batch so later calls reuse the same EntityID-ordered query.
            mQuery.setValue(query.getQuery());
            EntityChangeListBuilder builder = buildEntityChangeLists(query.getQuery(), null, haveMore, batchSize);
            changesToCommit = builder.getEntityChangeLists();
        } else {
            haveMore.setValue(false);
        }
        return changesToCommit;
    }

    /**
     * Returns, as strings, the ChangeIDs of this entity's changes in the collection whose
     * ChangeCategory appears in changeList; the elements of changeList must be Integers.
     */
    public List getApprovalExtraItems(Integer uniqueCollectionID, long entityID, List changeList) {
        List retList = new ArrayList();
        SqlQueryGenerator query = getQueryGenerator();
        query.addTable("IRENTITYCHANGES", "ChangeID");

        query.appendToWhere("EntityID = " + entityID);
        query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

        StringBuffer categoryList = new StringBuffer();
        int count = 0;
        Iterator iter = changeList.iterator();
        while (iter.hasNext()) {
            Integer changeType = (Integer) iter.next();
            // Builds a comma-separated list, for example [3, 5] becomes "3,5" and gives
            // "ChangeCategory in (3,5)".
            if (count++ != 0) {
                categoryList.append("," + changeType);
            } else {
                categoryList.append(changeType.intValue());
            }
        }

        query.appendToWhere("ChangeCategory in (" + categoryList.toString() + ")");

        DatabaseConnector connector = getDatabaseConnector();
        try {
            connector.setQuery(query.getQuery());
            // Only Exception is caught around this query; failures are logged and whatever IDs
            // were collected so far are returned.
            connector.runQuery();
            while (connector.more()) {
                // Rows are read until more() is false, moving forward with next(), and each
                // integer ID is kept as a string.
                retList.add(connector.getIntegerField("ChangeID") + "");
                connector.next();
            }
        }
        catch (Exception exc) {
            debugOut("Exception in markChangesCommitted():\n" +
                     InsightUtilities.getStackTrace(exc));
        }
        connector.close();
        return retList;
    }


    /**
     * Mark a list of changes as committed. The changes list is made up of
     * EntityChange objects: Only the internal changeID will be used.
     *
     */
    public void markChangesCommitted(List changes, boolean invertedCommit, boolean sourceCommit, boolean partiallyCommitted) {
        // Does nothing for a null or empty list, or when neither commit flag is set.
        if (changes == null || changes.size() <= 0 || (!invertedCommit && !sourceCommit)) return;

        StringBuffer setClause = new StringBuffer();
        if (invertedCommit) {
            if (setClause.length() > 0) setClause.append(", ");
            // partiallyCommitted affects only the inverted column. For example, all three flags
            // true give "CommittedToInvertedData = 2, CommittedToSourceData = 1".
            if (partiallyCommitted) {
                setClause.append("CommittedToInvertedData = 2");
            } else {
                setClause.append("CommittedToInvertedData = 1");
            }
        }
        if (sourceCommit) {
            if (setClause.length() > 0) setClause.append(", ");
            setClause.append("CommittedToSourceData = 1");
        }

        // Update change IDs in batches of 50, instead of doing a
        // single update or updating individual IDs each at a time.
        int BATCH_SIZE = 50;
        DatabaseConnector connector = getDatabaseConnector();
        List changeIDs;
        int idCount;
        int i = 0;
        int j;
        while (i < changes.size()) {

            // The last batch takes whatever is left. For example, 120 changes are updated as
            // batches of 50, 50 and 20.
            idCount = (changes.size() - i < BATCH_SIZE) ? changes.size() - i : BATCH_SIZE;

            changeIDs = new Vector(idCount);
            for (j = 0; j < idCount; ++j) {
                // i is advanced here, not in the outer loop, and that is what moves the outer loop
                // forward; every element must be an EntityChange.
                changeIDs.add(new Long(((EntityChange)changes.get(i)).getChangeID()));
                ++i;
            }
            try {
                connector.setQuery("UPDATE IRENTITYCHANGES SET " + setClause.toString() +
                                   " WHERE ChangeID IN (" + InsightUtilities.getListString(changeIDs) + ")");
                debugOut("Mark changes commited cmd:\n" + connector.getQuery());
                connector.runUpdateQuerySafe();
            }
            catch (Exception exc) {
                debugOut("Exception in markChangesCommitted():\n" +
                         InsightUtilities.getStackTrace(exc));
                // A failure stops the remaining batches, while batches already run stay updated.
                break;
            }
            catch (Error err) {
                debugOut("Error in markChangesCommitted():\n" +
                         InsightUtilities.getStackTrace(err));
                break;
            }
            connector.close();
        }
        connector.close();
    }

       /**
        * Each string in the list is a comma-separated group of change IDs, and each group gets its
        * own UPDATE. Only rows currently at 2 become fully committed, so rows at any other state
        * are left alone.
        */
       public void markChangesCommittedFullState(List changeIDStrList) {
           if (changeIDStrList != null) {
               DatabaseConnector connector = getDatabaseConnector();
               try {
                   for (int i = 0 ; i < changeIDStrList.size(); i++){
                       // Elements must be Strings; a failure in any group is logged and stops the
                       // remaining groups.
                       String changeIDStr = (String) changeIDStrList.get(i);
                       connector.setQuery("UPDATE IRENTITYCHANGES SET CommittedToInvertedData = 1 WHERE ChangeID IN (" +
                                                          toChangeIDList(changeIDStr) + ")" + " AND CommittedToInvertedData = 2" );
                       debugOut("Mark partially committed changes as commited cmd:\n" + connector.getQuery());
                       connector.runUpdateQuerySafe();
                       connector.close();
                   }
               }
               catch (Exception exc) {
                   debugOut("Exception in markChangesCommittedFullState():\n" +
                            InsightUtilities.getStackTrace(exc));
               }
               catch (Error err) {
                   debugOut("Error in markChangesCommittedFullState():\n" +
                            InsightUtilities.getStackTrace(err));
               }
               connector.close();
           }
       }

       /**
        * Re-parses each comma-separated part as a long so that only numbers reach the IN list. For
        * example, " 12, 15" becomes "12,15". A part that is empty or not numeric throws
        * NumberFormatException, which markChangesCommittedFullState catches.
        */
       private static String toChangeIDList(String changeIDStr) {
           StringBuffer ids = new StringBuffer();
           String[] parts = changeIDStr.split(",");
           for (int k = 0; k < parts.length; k++) {
               if (k > 0) ids.append(",");
               ids.append(Long.parseLong(parts[k].trim()));
           }
           return ids.toString();
       }
}
