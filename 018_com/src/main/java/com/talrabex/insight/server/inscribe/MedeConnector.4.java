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

public class MedeConnector extends TrinityConnector
{

	protected MedePublisher publisher;


	/**
	 * Marks rejected entity changes (ChangeStatus 2) as canceled (ChangeStatus 4) when their
	 * approval level is below the editor's approval level or the editor made them.
	 *
	 * @param changeIDs - a list of change ids that need to be canceled, assuming the approval
	 *		level is high enough.
	 *
	 * @return true if the update command was run.
	 */
	public boolean cancelRejectedEntityChanges(Integer uniqueCollectionID, int profileID, int userCollection, int entityTypeID, long entityID, int userID, List changeCategories, List changeIDs, int editorUserID) {

		boolean	succeeded	= false;
		// Zero or a negative approval level skips the update entirely and returns false.
		int		approvalLevel	= getApprovalLevel(profileID,userCollection);

		if (approvalLevel > 0) {

			DatabaseConnector connector = getDatabaseConnector();

			try {

				boolean	cmdComplete = false;
				StringBuffer	updateCmd = new StringBuffer();

				updateCmd.append("UPDATE IRENTITYCHANGES");
				updateCmd.append(" SET ChangeStatus = 4");
				updateCmd.append(", LastEditorUserID = "				+ editorUserID);
				updateCmd.append(", LastEditorTimeStamp = "			+ prepStringForQuery(new SimpleDate().get()));
				updateCmd.append(" WHERE ChangeStatus = 2");
				// Only rejected changes (status 2) are canceled. They must either sit below the
				// editor's level or have been made by the editor.
				updateCmd.append(" AND (ApprovalLevel < "			+ approvalLevel + " OR UserID = " + editorUserID + ")");

				// update specific changes
				if (changeIDs != null && changeIDs.size() > 0) {
					updateCmd.append(" AND ChangeID IN (" + InsightUtilities.getListString(changeIDs) + ")");
					cmdComplete = true;
				}
				// update changes for a specific entity edited by a specific user
				else if (entityTypeID > -1 && entityID > -1 && userID > -1) {
					updateCmd.append(" AND EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID + " AND UserID = " + userID);
					if (changeCategories != null && changeCategories.size() > 0) {
						updateCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
					cmdComplete = true;
				}
				// update changes for an entity type edited by a specific user
				else if (entityTypeID > -1 && userID > -1) {
					updateCmd.append(" AND EntityTypeID = " + entityTypeID + " AND UserID = " + userID);
					if (changeCategories != null && changeCategories.size() > 0) {
						updateCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
					cmdComplete = true;
				}
				// update changes for a specific user
				else if (userID > -1) {
					updateCmd.append(" AND UserID = " + userID);
					if (changeCategories != null && changeCategories.size() > 0) {
						updateCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
					cmdComplete = true;
				}

				// If no filter applied, the statement would cancel every qualifying rejected
				// change. So it is only logged and never run.
				if (cmdComplete) {
					connector.setQuery(updateCmd.toString());
					debugOut("Cancel rejected entity changes cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					succeeded = true;
				}
				else {
					debugOut("Cancel rejected entity changes cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}

			} catch (Exception exc) {
				debugOut("Exception in cancelRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			} catch (Error err) {
				debugOut("Error in cancelRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			connector.close();
		}

		return succeeded;
	}

	/**
	 * Write an entity change to the database.
	 * It figures out all the specific fields etc. for the change based on the info in the
	 * change object.
	 *
	 * @param change - the EntityChange describing the change to write.
	 * @param connector - the connector to use in writing the change. If this and the batch
	 *			controller are null the routine will create its own connection via the
	 *			getDatabaseConnector() method.
	 * @param okToSetChangeID - whether or not it's ok to set a new changeID for the change if it
	 *			has a temporary changeID.
	 * @param sqlBatchController - if not null, the insert command is posted to it instead of
	 *			being run directly.
	 *
	 * @return true if the change was actually written.
	 */
	protected boolean writeEntityChange(Integer uniqueCollectionID, EntityChange change, DatabaseConnector connector, boolean okToSetChangeID, SqlBatchController sqlBatchController) {

		boolean	written = false;

		// A change category of 0 is treated as nothing to write, and the method returns false
		// without touching any connection.
		if (change != null && change.getChangeCategory() != 0) {

			// A connection is opened here only when neither a connector nor a batch controller was
			// given. It is closed at the end whenever no batch controller is in use, and that
			// includes a connector the caller passed in.
			if (connector == null && sqlBatchController == null) {
				connector = getDatabaseConnector();
			}

			try {
				// See if we need to give the change a new ID...
				if (okToSetChangeID && EntityChange.isTempChangeID(change.getChangeID())) {
					// Temporary IDs are swapped for a real one before the ID is copied into the
					// insert. The change object itself keeps the new ID.
					change.setChangeID(getNextEntityChangeID(null));
				}

				// Grab latest time stamp...
				change.setTimeStamp(new SimpleDate());

				// The stuff which always goes into the entity changes table...
				final StringBuffer	fieldList = new StringBuffer();
				final StringBuffer	valueList = new StringBuffer();
				SqlQueryGenerator	sqlGenUtil = getQueryGeneratorUtil();

					sqlGenUtil.appendFieldAndValue(fieldList,  "UniqueCollectionID",			2,	valueList,	uniqueCollectionID.toString() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ChangeID",						2,	valueList,	change.getChangeID() + "" );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ChangeCategory",				2,	valueList,	change.getChangeCategory() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ChangeType",					2,	valueList,	change.getChangeType() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ChangeStatus",					2,	valueList,	change.getChangeStatus() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ApprovalLevel",				2,	valueList,	change.getApprovalLevel() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "EntityTypeID",					2,	valueList,	change.getEntityTypeID() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "EntityID",						2,	valueList,	change.getEntityID() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "UserID",						2,	valueList,	change.getUserID() );
					sqlGenUtil.appendFieldAndValue(fieldList,	"ChangeTimeStamp",				1,	valueList,	change.getTimeStamp().get() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "CommittedToInvertedData",		2,	valueList,	(change.isInvertedDataCommit() ? "1" : "0") );
					sqlGenUtil.appendFieldAndValue(fieldList,   "CommittedToSourceData",		2,	valueList,	(change.isSourceDataCommit() ? "1" : "0") );
					sqlGenUtil.appendFieldAndValue(fieldList,   "LastEditorUserID",				2,	valueList,	"0" );

				// Stuff which goes in for entity field changes...
				if (change instanceof EntityFieldChange) {
					EntityField eField = publisher.getEntityField(uniqueCollectionID, change.getEntityTypeID(),((EntityFieldChange)change).getFieldID());
					sqlGenUtil.appendFieldAndValue(fieldList,	"FieldID",							2,	valueList,	((EntityFieldChange)change).getFieldID() );
					// The value is truncated to the field's maximum length so the stored text
					// fits. A null eField here goes to the generic exception handler, and nothing
					// is written.
					sqlGenUtil.appendFieldAndValue(fieldList,	"ValueChange",						1,	valueList,	InsightUtilities.truncate(((EntityFieldChange)change).getValueChange(), eField.getMaxValueLength()) );

					Map metaData = ((EntityFieldChange)change).getMetaData();
					// The MetaData column is only included when there are entries. An empty map
					// leaves the column out of the insert.
					if (metaData != null && metaData.size() > 0) {
						sqlGenUtil.appendFieldAndValue(fieldList, "MetaData", 1, valueList, InsightUtilities.convertMapContentToString(metaData));
					}
				}
				// Stuff which goes in for entity relationship changes...
				else if (change instanceof EntityMapChange) {
					sqlGenUtil.appendFieldAndValue(fieldList,	"RelEntityTypeID",					2,	valueList,	((EntityMapChange)change).getRelatedEntityTypeID() );
					sqlGenUtil.appendFieldAndValue(fieldList,	"RelEntityID",						2,	valueList,	((EntityMapChange)change).getRelatedEntityID() );
				}
				// Stuff which goes in for media entity map changes...
				else if (change instanceof EntityMediaMapChange) {
					sqlGenUtil.appendFieldAndValue(fieldList,	"MediaID",							2,	valueList,	((EntityMediaMapChange)change).getMediaID() + "" );
				}

				// Now construct and run our insert...
				final String sqlCommand = "INSERT INTO IRENTITYCHANGES ("
					+ fieldList.toString() + ")"
					+ " VALUES ("
					+ valueList.toString() + ")";
				// In batched mode the command is only posted, not run. So true means it was
				// queued, not that it was executed.
				if(sqlBatchController != null) {
					debugOut("[Batched] Write entity change command:\n" + sqlCommand);
					sqlBatchController.postSqlCommand(sqlCommand);
				} else {
					debugOut("Write entity change command:\n" + sqlCommand);
					connector.setQuery(sqlCommand);
					connector.runUpdateQuerySafe();
				}

				// This is reached only if building and running or posting the insert threw
				// nothing. Any exception or error leaves written false.
				written = true;

			} catch (Exception exc) {
				debugOut("Exception in writeEntityChange():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in writeEntityChange():\n" + InsightUtilities.getStackTrace(err));
			}

			if (sqlBatchController == null) {
				connector.close();
			}
		}

		return written;
	}


	public int getInvertedCommitApprovalLevel(Integer uniqueCollectionID) {
		int approvalLevel = -1;
		DatabaseConnector connector = getDatabaseConnector();
		try {
			connector.setQuery("SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE CommitToInvertedData = 1 AND UniqueCollectionID = " + uniqueCollectionID);
			debugOut("Get inverted commit approval level:\n"+ connector.getQuery());
			connector.runQuerySafe();
			// Only the first matching row is read. With no row, -1 is returned, and callers read
			// that as no commit level.
			if (connector.more()) {
				approvalLevel = connector.getIntegerField("ApprovalLevel");
			}
		} catch (Exception exc) {
			debugOut("Exception in getInvertedCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			debugOut("Error in getInvertedCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(err));
		}
		connector.close();

		return approvalLevel;
	}


	public int getSourceCommitApprovalLevel(Integer uniqueCollectionID) {
		int approvalLevel = -1;
		DatabaseConnector connector = getDatabaseConnector();
		try {
			connector.setQuery("SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE CommitToSourceData = 1 AND UniqueCollectionID = " + uniqueCollectionID);
			debugOut("Get source commit approval level:\n"+ connector.getQuery());
			connector.runQuerySafe();
			if (connector.more()) {
				approvalLevel = connector.getIntegerField("ApprovalLevel");
			}
		} catch (Exception exc) {
			debugOut("Exception in getSourceCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			debugOut("Error in getSourceCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(err));
		}
		connector.close();

		return approvalLevel;
	}

	/**
	 * Returns a vector of entity change lists that need to be committed based on
	 * the specified requisites.
	 *
	 * @param uniqueCollectionID
	 * @param requireInvertedCommit Whether or not the change lists should have records
	 *		 which need to be committed to the inverted file.
	 * @param requireSourceCommit Whether or not the change lists should have records
	 *		 which need to be committed to the source data.
	 *
	 * @return a List object containing an EntityChangeList for each entity type
	 *		 that has records with entity changes that need to be committed.
	 *		 If no approval level applies an empty list will be returned.
	 */
	public List getEntityChangeListsToCommit(Integer uniqueCollectionID, boolean requireInvertedCommit, boolean requireSourceCommit) {
		List changesToCommit = new Vector(0);

		int invertedApprovalLevel = -1;
		int sourceApprovalLevel	= -1;

		if (requireInvertedCommit)
			invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);

		if (requireSourceCommit)
			sourceApprovalLevel = getSourceCommitApprovalLevel(uniqueCollectionID);

		// An approval level of -1 means no row was found or the level wasn't requested. If neither
		// level applies, no query runs and an empty list is returned.
		if (invertedApprovalLevel > -1 || sourceApprovalLevel > -1) {

			StringBuffer	subClause = new StringBuffer();

			if (invertedApprovalLevel > -1) {
				if (subClause.length() > 0)
					subClause.append(" OR ");

				// Rows with CommittedToInvertedData 2 are partially committed and are left out
				// here on purpose. They are handled through getEntityChangeListsPartiallyCommitted
				// and markChangesCommittedFullState.
				subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData <> 1" + 
					" AND CommittedToInvertedData <> 2)");
			}

			if (sourceApprovalLevel > -1) {
				if (subClause.length() > 0)
					subClause.append(" OR ");

				subClause.append("(ApprovalLevel >= " + sourceApprovalLevel + " AND CommittedToSourceData <> 1)");
			}

			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRENTITYCHANGES", "*");

			query.appendToWhere( subClause.toString() );
			query.appendToWhere( " UniqueCollectionID = " + uniqueCollectionID );

			EntityChangeListBuilder builder = buildEntityChangeLists( query.getQuery() );
			changesToCommit = builder.getEntityChangeLists();
		}

		return changesToCommit;
	}


	/**
	 * Returns a vector of entity change lists that need to be committed based on
	 * the specified requisites, one batch at a time.
	 *
	 * @param uniqueCollectionID
	 * @param requireInvertedCommit Whether or not the change lists should have records
	 *		 which need to be committed to the inverted file.
	 * @param requireSourceCommit Whether or not the change lists should have records
	 *		 which need to be committed to the source data.
	 * @param mQuery Holds the change list query between calls; built on the first call.
	 * @param haveMore Set to whether more batches remain.
	 * @param batchSize Batch size; if not positive, all change lists are returned at once.
	 *
	 * @return a List object containing an EntityChangeList for each entity type
	 *		 that has records with entity changes that need to be committed.
	 *		 If no approval level applies an empty list will be returned.
	 */
	public List getEntityChangeListsToCommit(Integer uniqueCollectionID, boolean requireInvertedCommit, boolean requireSourceCommit, MutableObject mQuery, MutableBoolean haveMore, int batchSize) {
		// Once the query has been stored in mQuery, later calls skip the approval lookups and go
		// straight to the builder for the next batch. Callers must pass the same mQuery and clear
		// it before starting a new run.
		String	changeListQuery = (String)mQuery.getValue();
		if (changeListQuery != null) {		
			EntityChangeListBuilder builder = buildEntityChangeLists(changeListQuery, null, haveMore, batchSize);
			List changesToCommit = builder.getEntityChangeLists();
			return changesToCommit;
		}

		// A non-positive batch size falls back to the unbatched overload and reports no more
		// batches. In that case mQuery is left unset.
		if (batchSize <= 0) {
			haveMore.setValue(false);
			return getEntityChangeListsToCommit(uniqueCollectionID, requireInvertedCommit, requireSourceCommit);
		}

		List changesToCommit = new Vector(0);

		int invertedApprovalLevel = -1;
		int sourceApprovalLevel	= -1;

		if (requireInvertedCommit)
			invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);

		if (requireSourceCommit)
			sourceApprovalLevel = getSourceCommitApprovalLevel(uniqueCollectionID);

		if (invertedApprovalLevel > -1 || sourceApprovalLevel > -1) {

			StringBuffer	subClause = new StringBuffer();

			if (invertedApprovalLevel > -1) {
				if (subClause.length() > 0)
					subClause.append(" OR ");

				subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData <> 1" + 
					" AND CommittedToInvertedData <> 2)");
			}

			if (sourceApprovalLevel > -1) {
				if (subClause.length() > 0)
					subClause.append(" OR ");

				subClause.append("(ApprovalLevel >= " + sourceApprovalLevel + " AND CommittedToSourceData <> 1)");
			}

			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRENTITYCHANGES", "*");

			query.appendToWhere( subClause.toString() );
			query.appendToWhere( " UniqueCollectionID = " + uniqueCollectionID );

			// Ordering by EntityID gives a stable order for the batched builder across calls. The
			// unbatched form has no ORDER BY.
			query.addOrderBy("IRENTITYCHANGES", "EntityID");
			
			// The query is stored before the first batch is built, so the first branch of the next
			// call resumes the same query.
			mQuery.setValue(query.getQuery());
			
			EntityChangeListBuilder builder = buildEntityChangeLists( query.getQuery(), null, haveMore, batchSize);
			changesToCommit = builder.getEntityChangeLists();
		}
		else {
			// If no approval level applies, haveMore is cleared, so a calling loop ends after this
			// empty result.
			haveMore.setValue(false);
		}

		return changesToCommit;
	}

	/**
	 * Returns a vector of entity change lists that need to be committed fully 
	 *
	 * @param uniqueCollectionID
	 *
	 * @return a List object containing an EntityChangeList for each entity type
	 *		 that has records with partially committed entity changes.
	 *		 If no inverted commit approval level exists an empty list will be returned.
	 */
	public List getEntityChangeListsPartiallyCommitted(Integer uniqueCollectionID) {
		List changesToCommit = new Vector(0);

		int invertedApprovalLevel = -1;

		invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);

		if (invertedApprovalLevel > -1) {

			StringBuffer	subClause = new StringBuffer();

			if (subClause.length() > 0)
				subClause.append(" OR ");

			subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData = 2)");

			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRENTITYCHANGES", "*");

			query.appendToWhere( subClause.toString() );
			query.appendToWhere( " UniqueCollectionID = " + uniqueCollectionID );

			EntityChangeListBuilder builder = buildEntityChangeLists( query.getQuery() );
			changesToCommit = builder.getEntityChangeLists();
		}

		return changesToCommit;
	}
	
	/**
	 * Returns a vector of entity change lists that need to be committed fully, one batch at a time.
	 *
	 * @param uniqueCollectionID
	 * @param mQuery Holds the change list query between calls; built on the first call.
	 * @param haveMore Set to whether more batches remain.
	 * @param batchSize Batch size; if not positive, all change lists are returned at once.
	 *
	 * @return a List object containing an EntityChangeList for each entity type
	 *		 that has records with partially committed entity changes.
	 *		 If no inverted commit approval level exists an empty list will be returned.
	 */
	public List getEntityChangeListsPartiallyCommitted(Integer uniqueCollectionID, MutableObject mQuery, MutableBoolean haveMore, int batchSize) {
		String	changeListQuery = (String)mQuery.getValue();
		if (changeListQuery != null) {		
			EntityChangeListBuilder builder = buildEntityChangeLists(changeListQuery, null, haveMore, batchSize);
			List changesToCommit = builder.getEntityChangeLists();
			return changesToCommit;
		}

		if (batchSize <= 0) {
			haveMore.setValue(false);
			return getEntityChangeListsPartiallyCommitted(uniqueCollectionID);
		}

		List changesToCommit = new Vector(0);

		int invertedApprovalLevel = -1;

		invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);

		if (invertedApprovalLevel > -1) {

			StringBuffer	subClause = new StringBuffer();

			if (subClause.length() > 0)
				subClause.append(" OR ");

			subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData = 2)");

			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRENTITYCHANGES", "*");

			query.appendToWhere( subClause.toString() );
			query.appendToWhere( " UniqueCollectionID = " + uniqueCollectionID );

			query.addOrderBy("IRENTITYCHANGES", "EntityID");

			mQuery.setValue(query.getQuery());

			EntityChangeListBuilder builder = buildEntityChangeLists( query.getQuery(), null, haveMore, batchSize);
			changesToCommit = builder.getEntityChangeLists();
		}
		else {
			haveMore.setValue(false);
		}

		return changesToCommit;
	}

	/**
	This method gets the ChangeIDs for this entityID from the database whose change category is in the changeList
	*/
	public List getApprovalExtraItems(Integer uniqueCollectionID, long entityID, List changeList) {

		List retList = new ArrayList();
		SqlQueryGenerator query = getQueryGenerator();
		query.addTable("IRENTITYCHANGES", "ChangeID");
		query.appendToWhere("EntityID = "+entityID);
		query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
		StringBuffer categoryList = new StringBuffer();
		int count = 0;
		// The changeList elements must be Integers. An empty list produces "ChangeCategory in ()",
		// and the result is whatever the query run yields after that.
		for (Iterator iter = changeList.iterator(); iter.hasNext();) {
			Integer changeType = (Integer)iter.next();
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
			connector.runQuery();
			while (connector.more()) {
				// ChangeIDs are returned as strings, not numbers.
				retList.add("" + connector.getIntegerField("ChangeID"));
				connector.next();
			}
		} catch (Exception exc) {
			debugOut("Exception in markChangesCommitted():\n" + InsightUtilities.getStackTrace(exc));
		}
		connector.close();

		return retList;
	}


	/**
	 * Marks a specified list of entity change records in the database as 'committed.'
	 *
	 * @param changes
	 * @param invertedCommit True to denote the records as having been committed to the inverted data file.
	 * @param sourceCommit	 True to denote the records as having been committed to the source.
	 * @param partiallyCommitted True to mark the inverted data commit as partial.
	 */
	public void markChangesCommitted(List changes, boolean invertedCommit, boolean sourceCommit, boolean partiallyCommitted) {

		// An empty list, or a call with neither commit flag, returns before any connection is
		// opened. The later SET clause therefore always has at least one assignment.
		if (changes == null || changes.size() < 1 || (!invertedCommit && !sourceCommit))
			return;

		StringBuffer	setClause = new StringBuffer();

		if (invertedCommit) {
			if (setClause.length() > 0)
				setClause.append(", ");
			// The value 2 marks a partial inverted commit. Rows in this state are excluded by the
			// commit queries and picked up by getEntityChangeListsPartiallyCommitted.
			if(partiallyCommitted)
				setClause.append("CommittedToInvertedData = 2");
			else
				setClause.append("CommittedToInvertedData = 1");
			
		}

		if (sourceCommit) {
			if (setClause.length() > 0)
				setClause.append(", ");

			setClause.append("CommittedToSourceData = 1");
		}

		// Run the update in batches of at most 50 change IDs...
		DatabaseConnector connector = getDatabaseConnector();
		int i = 0;
		while (i < changes.size()) {
			// Each batch takes the lesser of the remaining count and 50. For example, 120 changes
			// give batches of 50, 50 and 20.
			int idCount = changes.size() - i < 50 ? changes.size() - i : 50;
			List changeIDs = new Vector(idCount);
			for (int j = 0; j < idCount; j++) {
				// The index i moves forward here, inside the inner loop, and not in the while
				// header. Every change is visited exactly once, and the last batch stops at the
				// end of the list.
				changeIDs.add(new Long(((EntityChange)changes.get(i)).getChangeID()));
				i++;
			}

			try {
				// Each batch reuses the one connector and closes it afterwards, so the next batch
				// depends on the connector being usable again once closed. A failed batch breaks
				// the loop, which leaves later batches unmarked while earlier batches stay marked.
				connector.setQuery("UPDATE IRENTITYCHANGES SET " + setClause.toString() + " WHERE ChangeID IN (" + InsightUtilities.getListString(changeIDs) + ")");
				debugOut("Mark changes commited cmd:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
			} catch (Exception exc) {
				debugOut("Exception in markChangesCommitted():\n" + InsightUtilities.getStackTrace(exc));
				break;
			} catch (Error err) {
				debugOut("Error in markChangesCommitted():\n" + InsightUtilities.getStackTrace(err));
				break;
			}

			connector.close();
		}

		connector.close();
	}

	/**
	 * Converts the changeIDs in full state from partially committed to committed
	 * using changeIDStrList as the list of changes, all of which should change together. 
	 */
	public void markChangesCommittedFullState(List changeIDStrList) {

		// A null list does nothing. Each entry is a comma separated group of IDs that is updated
		// in one statement, so the whole group moves to fully committed together.
		if (changeIDStrList != null) { 

			DatabaseConnector connector = getDatabaseConnector();

			try {
				for(int i = 0; i < changeIDStrList.size(); i++) {
					String changeIDStr = (String)changeIDStrList.get(i);

					String changeIDListStr;
					try {
						// An entry that won't parse is logged and skipped, and the remaining
						// entries are still processed.
						changeIDListStr = toChangeIDListString(changeIDStr);
					} catch (NumberFormatException nfe) {
						debugOut("Invalid change ID list in markChangesCommittedFullState(): " + changeIDStr);
						continue;
					}

					connector.setQuery("UPDATE IRENTITYCHANGES SET CommittedToInvertedData = 1" +
						" WHERE ChangeID IN (" + changeIDListStr + ")" +
						" AND CommittedToInvertedData = 2");

					debugOut("Mark partially committed changes as commited cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();

					connector.close();
				}

			} catch (Exception exc) {
				debugOut("Exception in markChangesCommittedFullState():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in markChangesCommittedFullState():\n" + InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}
	}

	/**
	 * Parses a comma separated list of change IDs and returns it as a numeric list string.
	 */
	private static String toChangeIDListString(String changeIDStr) throws NumberFormatException {
		// Null is reported as a NumberFormatException so the caller handles it the same way as a
		// malformed list.
		if (changeIDStr == null) {
			throw new NumberFormatException("null");
		}
		String[] parts = changeIDStr.split(",");
		List ids = new Vector(parts.length);
		for (int k = 0; k < parts.length; k++) {
			// Every part must parse as a long after trimming. For example, " 12, 7" becomes 12 and
			// 7, while "12,,7" throws on the empty part.
			ids.add(new Long(Long.parseLong(parts[k].trim())));
		}
		return InsightUtilities.getListString(ids);
	}

}
