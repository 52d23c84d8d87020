/*
 * Records, cancels and tracks the commit state of entity change rows in the IRENTITYCHANGES table.
 * Approval thresholds come from IRAPPROVALLEVELS through the two level lookups, which the list
 * methods call first. A level of -1 means there is no threshold, and the list method then returns
 * an empty list without a query. A change is selected when its ApprovalLevel reaches a threshold
 * and its commit flag for that target is not yet set. It is then marked with
 * CommittedToInvertedData 1 (or 2 when the partial flag is passed) and CommittedToSourceData 1,
 * and markChangesCommittedFullState later moves 2 to 1. Methods that run SQL here catch and log
 * failures through debugOut instead of throwing.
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * MedeConnector is a TrinityConnector with additional entity change functionality.
 */
public class MedeConnector extends TrinityConnector
{
	/**
	 * Source of entity field definitions. writeEntityChange reads a field's maximum value length
	 * from it for each field change, so if it is null a field change write fails inside the try
	 * and returns false.
	 */
	protected MedePublisher publisher;

	/**
	 * Flattens values that may each hold several comma-separated numbers into one list string. For
	 * example, the values "3, 7" and 12 become the numbers 3, 7 and 12 before
	 * InsightUtilities.getListString formats them. Each part is parsed with Long.valueOf, so any
	 * part that is not a whole number throws NumberFormatException to the caller, including an
	 * empty part from "3,,7".
	 */
	private static String getNumericListString(List values)
	{
		List numbers = new ArrayList();
		for (Iterator iter = values.iterator(); iter.hasNext();)
		{
			String[] parts = String.valueOf(iter.next()).split(",");
			for (int i = 0; i < parts.length; i++)
			{
				numbers.add(Long.valueOf(parts[i].trim()));
			}
		}
		return InsightUtilities.getListString(numbers);
	}

	/**
	 * Moves rejected changes (status 2) to status 4 and stamps the logged-in user and the current
	 * time as last editor. Nothing runs, and false is returned, unless getApprovalLevel gives a
	 * positive level for the collection owner. The row filter comes from the first case that
	 * applies: explicit change IDs, then entity type plus entity plus user, then entity type plus
	 * user, then user alone. A value of -1 marks an argument as unset.
	 */
	public boolean cancelRejectedEntityChanges(Integer collectionID, int collectionOwner, int collectionOwnerDomainID, int entityTypeID, long entityID, int userID, List categoryIDs, List changeIDs, int userIDLoggedIn)
	{
		boolean success = false;

		int approvalLevel = getApprovalLevel(collectionOwner, collectionOwnerDomainID);
		if (approvalLevel > 0)
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();
			try
			{
				boolean hasConditions = false;

				StringBuffer cmd = new StringBuffer();
				cmd.append("UPDATE IRENTITYCHANGES");
				cmd.append(" SET ChangeStatus = 4");
				cmd.append(", LastEditorUserID = " + userIDLoggedIn);
				cmd.append(", LastEditorTimeStamp = " + prepStringForQuery((new SimpleDate()).get()));

				cmd.append(" WHERE ChangeStatus = 2");
				// With a level of 3 from getApprovalLevel and logged-in user 9, a level 2 change
				// by anyone qualifies and a level 5 change by user 9 qualifies, but a level 5
				// change by user 4 does not.
				cmd.append(" AND (ApprovalLevel < " + approvalLevel + " OR UserID = " + userIDLoggedIn + ")");

				// Explicit change IDs take priority, and the entity, user, category and collection
				// arguments are then not used. The IDs are parsed as numbers, so a non-numeric ID
				// throws and the catch below returns false.
				if (changeIDs != null && changeIDs.size() > 0)
				{
					cmd.append(" AND ChangeID IN (" + getNumericListString(changeIDs) + ")");

					hasConditions = true;
				}
				else if (entityTypeID > -1 && entityID > -1 && userID > -1)
				{
					// Specific Entity changes
					cmd.append(" AND EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID + " AND UserID = " + userID);
					// The category filter is optional in each entity and user branch; a null or
					// empty list leaves all categories in scope.
					if (categoryIDs != null && categoryIDs.size() > 0)
					{
						cmd.append(" AND ChangeCategory IN (" + getNumericListString(categoryIDs) + ")");
					}
					cmd.append(" AND UniqueCollectionID = " + collectionID);

					hasConditions = true;
				}
				else if (entityTypeID > -1 && userID > -1)
				{
					// All the Entity changes made by a user
					cmd.append(" AND EntityTypeID = " + entityTypeID + " AND UserID = " + userID);
					if (categoryIDs != null && categoryIDs.size() > 0)
					{
						cmd.append(" AND ChangeCategory IN (" + getNumericListString(categoryIDs) + ")");
					}
					// Reached, for example, with entityTypeID 5, entityID -1 and userID 9: the
					// branch above is skipped because entityID is unset, so all of user 9's
					// rejected type 5 changes in the collection are cancelled.
					cmd.append(" AND UniqueCollectionID = " + collectionID);

					hasConditions = true;
				}
				else if (userID > -1)
				{
					// All the changes from a single user
					cmd.append(" AND UserID = " + userID);
					if (categoryIDs != null && categoryIDs.size() > 0)
					{
						cmd.append(" AND ChangeCategory IN (" + getNumericListString(categoryIDs) + ")");
					}
					cmd.append(" AND UniqueCollectionID = " + collectionID);

					hasConditions = true;
				}

				// With no filter the update would reach every qualifying rejected row in the
				// table, so it is logged and skipped and the method returns false.
				if (hasConditions)
				{
					databaseConnector.setQuery(cmd.toString());
					debugOut("Cancel rejected entity changes cmd:\n" + databaseConnector.getQuery());
					databaseConnector.runUpdateQuerySafe();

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
			// Reached after both catch blocks, so the connector opened above is closed whether or
			// not the update succeeded.
			databaseConnector.close();
		}

		return success;
	}

	/**
	 * Write a single EntityChange to the IRENTITYCHANGES table in the database
	 *
	 * @param collectionID Integer
	 * @param change EntityChange
	 * @param databaseConnector DatabaseConnector
	 * @param updateChangeID boolean
	 * @param batchController SqlBatchController
	 * @return success boolean
	 */
	protected boolean writeEntityChange(Integer collectionID, EntityChange change, DatabaseConnector databaseConnector, boolean updateChangeID, SqlBatchController batchController)
	{
		boolean success = false;

		// A null change, or a change with category 0, is not written; false is returned without
		// opening a connector.
		if (change != null && change.getChangeCategory() != 0)
		{
			// A connector or batch controller supplied by the caller is used as given; the method
			// opens its own connector only when neither is supplied.
			if (databaseConnector == null && batchController == null)
			{
				databaseConnector = getDatabaseConnector();
			}

			try
			{
				// Replace a temporary change ID with a real one
				if (updateChangeID && EntityChange.isTempChangeID(change.getChangeID()))
				{
					// The real ID is set on the change object itself, so the caller sees it after
					// the call even if the insert later fails.
					change.setChangeID(getNextEntityChangeID(null));
				}

				// Any timestamp already on the change is overwritten with the current time, both
				// on the object and in the row.
				change.setTimeStamp(new SimpleDate());

				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();
				SqlQueryGenerator sqlUtil = getQueryGeneratorUtil();
				// Each call adds one column name to fields and its value to values, so the two
				// lists stay aligned for the INSERT. The numeric argument is 1 for
				// ChangeTimeStamp, ValueChange and MetaData and 2 for the other columns. A null
				// collectionID throws here, and the write reports false.
				sqlUtil.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, collectionID.toString());
				sqlUtil.appendFieldAndValue(fields, "ChangeID", 2, values, change.getChangeID() + "");
				sqlUtil.appendFieldAndValue(fields, "ChangeCategory", 2, values, change.getChangeCategory());
				sqlUtil.appendFieldAndValue(fields, "ChangeType", 2, values, change.getChangeType());
				sqlUtil.appendFieldAndValue(fields, "ChangeStatus", 2, values, change.getChangeStatus());
				sqlUtil.appendFieldAndValue(fields, "ApprovalLevel", 2, values, change.getApprovalLevel());
				sqlUtil.appendFieldAndValue(fields, "EntityTypeID", 2, values, change.getEntityTypeID());
				sqlUtil.appendFieldAndValue(fields, "EntityID", 2, values, change.getEntityID());
				sqlUtil.appendFieldAndValue(fields, "UserID", 2, values, change.getUserID());
				sqlUtil.appendFieldAndValue(fields, "ChangeTimeStamp", 1, values, change.getTimeStamp().get());
				sqlUtil.appendFieldAndValue(fields, "CommittedToInvertedData", 2, values, (change.isInvertedDataCommit() ? "1" : "0"));
				sqlUtil.appendFieldAndValue(fields, "CommittedToSourceData", 2, values, (change.isSourceDataCommit() ? "1" : "0"));
				// New rows always start with a last editor of 0; cancelRejectedEntityChanges later
				// writes a real user ID there.
				sqlUtil.appendFieldAndValue(fields, "LastEditorUserID", 2, values, "0");

				// Only these three change subtypes add columns; any other EntityChange subtype is
				// stored with the common columns alone.
				if (change instanceof EntityFieldChange)
				{
					EntityField field = publisher.getEntityField(collectionID, change.getEntityTypeID(), ((EntityFieldChange)change).getFieldID());

					sqlUtil.appendFieldAndValue(fields, "FieldID", 2, values, ((EntityFieldChange)change).getFieldID());
					// The value is cut to the maximum length from the publisher's field
					// definition. If the field lookup returns null, this line throws and the write
					// returns false.
					sqlUtil.appendFieldAndValue(fields, "ValueChange", 1, values, InsightUtilities.truncate(((EntityFieldChange)change).getValueChange(), field.getMaxValueLength()));

					Map metaData = ((EntityFieldChange)change).getMetaData();
					// The MetaData column is left out entirely when the metadata map is null or
					// empty.
					if (metaData != null && metaData.size() > 0)
					{
						sqlUtil.appendFieldAndValue(fields, "MetaData", 1, values, InsightUtilities.convertMapContentToString(metaData));
					}
				}
				else if (change instanceof EntityMapChange)
				{
					sqlUtil.appendFieldAndValue(fields, "RelEntityTypeID", 2, values, ((EntityMapChange)change).getRelatedEntityTypeID());
					sqlUtil.appendFieldAndValue(fields, "RelEntityID", 2, values, ((EntityMapChange)change).getRelatedEntityID());
				}
				else if (change instanceof EntityMediaMapChange)
				{
					sqlUtil.appendFieldAndValue(fields, "MediaID", 2, values, ((EntityMediaMapChange)change).getMediaID() + "");
				}

				String cmd = "INSERT INTO IRENTITYCHANGES (" + fields.toString() + ")" + " VALUES (" + values.toString() + ")";

				// With a batch controller the command is only queued and nothing reaches the
				// database here, so a true result means queued, not stored.
				if (batchController != null)
				{
					debugOut("[Batched] Write entity change command:\n" + cmd);
					batchController.postSqlCommand(cmd);
				}
				else
				{
					debugOut("Write entity change command:\n" + cmd);
					databaseConnector.setQuery(cmd);
					databaseConnector.runUpdateQuerySafe();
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

			// A connector is closed only when no batch controller was given. In that case it is
			// closed even if the caller passed it in.
			if (batchController == null)
			{
				databaseConnector.close();
			}
		}

		return success;
	}

	/**
	 * Returns the ApprovalLevel of the first IRAPPROVALLEVELS row flagged CommitToInvertedData for
	 * the collection. It returns -1 when there is no such row or the query fails, and callers
	 * treat -1 as no inverted commit.
	 */
	public int getInvertedCommitApprovalLevel(Integer collectionID)
	{
		int approvalLevel = -1;

		String cmd = null;
		DatabaseConnector dbConnector = getDatabaseConnector();
		try
		{
			cmd = "SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE CommitToInvertedData = 1 AND UniqueCollectionID = " + collectionID;
			dbConnector.setQuery(cmd);
			debugOut("Get inverted commit approval level:\n" + dbConnector.getQuery());

			dbConnector.runQuerySafe();
			// Only the first row is read, so if several rows carry the flag, the database's row
			// order decides which level is returned.
			if (dbConnector.more())
			{
				approvalLevel = dbConnector.getIntegerField("ApprovalLevel");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getInvertedCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
		}
		catch (Error e)
		{
			debugOut("Error in getInvertedCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
		}

		dbConnector.close();

		return approvalLevel;
	}

	/**
	 * Same lookup as the inverted one, but for rows flagged CommitToSourceData; -1 again means no
	 * row or a failed query.
	 */
	public int getSourceCommitApprovalLevel(Integer collectionID)
	{
		int approvalLevel = -1;

		String cmd = null;
		DatabaseConnector dbConnector = getDatabaseConnector();
		try
		{
			cmd = "SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE CommitToSourceData = 1 AND UniqueCollectionID = " + collectionID;
			dbConnector.setQuery(cmd);
			debugOut("Get source commit approval level:\n" + dbConnector.getQuery());

			dbConnector.runQuerySafe();
			if (dbConnector.more())
			{
				approvalLevel = dbConnector.getIntegerField("ApprovalLevel");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getSourceCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
		}
		catch (Error e)
		{
			debugOut("Error in getSourceCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
		}

		dbConnector.close();

		return approvalLevel;
	}

	/**
	 * Returns, without paging, all changes in the collection that have reached a commit threshold
	 * and are not yet committed for that target. Each requested target that has a level adds one
	 * condition, and the conditions are joined by OR. With neither condition the method returns an
	 * empty list without querying.
	 */
	public List getEntityChangeListsToCommit(Integer collectionID, boolean invertedCommit, boolean sourceCommit)
	{
		List entityChangeLists = new Vector(0);

		int invertedCommitLevel = -1;
		int sourceCommitLevel = -1;

		if (invertedCommit)
		{
			invertedCommitLevel = getInvertedCommitApprovalLevel(collectionID);
		}

		if (sourceCommit)
		{
			sourceCommitLevel = getSourceCommitApprovalLevel(collectionID);
		}

		if (invertedCommitLevel > -1 || sourceCommitLevel > -1)
		{
			StringBuffer committedWhereSql = new StringBuffer();
			if (invertedCommitLevel > -1)
			{
				if (committedWhereSql.length() > 0)
				{
					committedWhereSql.append(" OR ");
				}
				// A value of 2 is excluded along with 1, so partially committed changes are left
				// to getEntityChangeListsPartiallyCommitted. With levels 3 and 5 the clause reads
				// (ApprovalLevel >= 3 AND CommittedToInvertedData <> 1 AND CommittedToInvertedData
				// <> 2) OR (ApprovalLevel >= 5 AND CommittedToSourceData <> 1).
				committedWhereSql.append("(ApprovalLevel >= " + invertedCommitLevel + " AND CommittedToInvertedData <> 1" + " AND CommittedToInvertedData <> 2)");
			}
			if (sourceCommitLevel > -1)
			{
				if (committedWhereSql.length() > 0)
				{
					committedWhereSql.append(" OR ");
				}
				committedWhereSql.append("(ApprovalLevel >= " + sourceCommitLevel + " AND CommittedToSourceData <> 1)");
			}

			SqlQueryGenerator sqlUtil = getQueryGenerator();
			sqlUtil.addTable("IRENTITYCHANGES", "*");
			sqlUtil.appendToWhere(committedWhereSql.toString());
			sqlUtil.appendToWhere(" UniqueCollectionID = " + collectionID);

			entityChangeLists = buildEntityChangeLists(sqlUtil.getQuery()).getEntityChangeLists();
		}

		return entityChangeLists;
	}

	/**
	 * Paged version of the method above; the caller keeps executedQueryHolder and hasMoreData
	 * across calls. The first call with a positive dataLimit builds the query, stores it in the
	 * holder and passes dataLimit to buildEntityChangeLists, which sets hasMoreData. Later calls
	 * with the holder still set resume the stored query and ignore collectionID and the commit
	 * flags, so the caller must clear the holder to start a new selection.
	 */
	public List getEntityChangeListsToCommit(Integer collectionID, boolean invertedCommit, boolean sourceCommit, MutableObject executedQueryHolder, MutableBoolean hasMoreData, int dataLimit)
	{
		// - if an executedQuery exists then that means that we cached an executed query from a previous 
		//   request.  Retrieve the remaining records from the previous query found in this cache.
		String executedQuery = (String)executedQueryHolder.getValue();
		// The holder is checked before dataLimit, so a stored query is resumed even when dataLimit
		// is now 0 or less.
		if (executedQuery != null)
		{
			return buildEntityChangeLists(executedQuery, null, hasMoreData, dataLimit).getEntityChangeLists();
		}
		// - a dataLimit of 0 or less means all records are retrieved
		else if (dataLimit <= 0)
		{
			// The unpaged path returns everything at once, so hasMoreData is cleared and the
			// holder stays unset.
			hasMoreData.setValue(false);
			return getEntityChangeListsToCommit(collectionID, invertedCommit, sourceCommit);
		}

		// - if were here then it's time to perform a new limited query
		List entityChangeLists = new Vector(0);

		int invertedCommitLevel = -1;
		int sourceCommitLevel = -1;

		if (invertedCommit)
		{
			invertedCommitLevel = getInvertedCommitApprovalLevel(collectionID);
		}

		if (sourceCommit)
		{
			sourceCommitLevel = getSourceCommitApprovalLevel(collectionID);
		}

		if (invertedCommitLevel > -1 || sourceCommitLevel > -1)
		{
			StringBuffer committedWhereSql = new StringBuffer();
			if (invertedCommitLevel > -1)
			{
				if (committedWhereSql.length() > 0)
				{
					committedWhereSql.append(" OR ");
				}
				committedWhereSql.append("(ApprovalLevel >= " + invertedCommitLevel + " AND CommittedToInvertedData <> 1" + " AND CommittedToInvertedData <> 2)");
			}
			if (sourceCommitLevel > -1)
			{
				if (committedWhereSql.length() > 0)
				{
					committedWhereSql.append(" OR ");
				}
				committedWhereSql.append("(ApprovalLevel >= " + sourceCommitLevel + " AND CommittedToSourceData <> 1)");
			}

			SqlQueryGenerator sqlUtil = getQueryGenerator();
			sqlUtil.addTable("IRENTITYCHANGES", "*");
			sqlUtil.appendToWhere(committedWhereSql.toString());
			sqlUtil.appendToWhere(" UniqueCollectionID = " + collectionID);
			// Ordering by EntityID gives the rows a fixed order and keeps each entity's changes
			// adjacent in the result.
			sqlUtil.addOrderBy("IRENTITYCHANGES", "EntityID");
			executedQuery = sqlUtil.getQuery();
			// The query is stored before the first fetch so that the next call takes the resume
			// branch above.
			executedQueryHolder.setValue(executedQuery);

			entityChangeLists = buildEntityChangeLists(executedQuery, null, hasMoreData, dataLimit).getEntityChangeLists();
		}
		else
		{
			// With no threshold nothing is queried and the holder stays null. hasMoreData is
			// cleared so that the caller stops paging.
			hasMoreData.setValue(false);
		}

		return entityChangeLists;
	}

	/**
	 * Returns changes in the collection whose CommittedToInvertedData is 2 and whose ApprovalLevel
	 * reaches the inverted commit threshold; no source condition applies. When no inverted
	 * threshold exists, an empty list is returned without querying.
	 */
	public List getEntityChangeListsPartiallyCommitted(Integer collectionID)
	{
		List entityChangeLists = new Vector(0);

		int invertedCommitLevel = getInvertedCommitApprovalLevel(collectionID);

		if (invertedCommitLevel > -1)
		{
			StringBuffer committedWhereSql = new StringBuffer();
			if (committedWhereSql.length() > 0)
			{
				committedWhereSql.append(" OR ");
			}
			committedWhereSql.append("(ApprovalLevel >= " + invertedCommitLevel + " AND CommittedToInvertedData = 2)");

			SqlQueryGenerator sqlUtil = getQueryGenerator();
			sqlUtil.addTable("IRENTITYCHANGES", "*");
			sqlUtil.appendToWhere(committedWhereSql.toString());
			sqlUtil.appendToWhere(" UniqueCollectionID = " + collectionID);

			entityChangeLists = buildEntityChangeLists(sqlUtil.getQuery()).getEntityChangeLists();
		}

		return entityChangeLists;
	}

	/**
	 * Paged form of the partially committed lookup, using the holder and hasMoreData the same way
	 * as the paged commit lookup. A stored query is resumed first, and a dataLimit of 0 or less
	 * falls back to the unpaged method. Otherwise a new EntityID-ordered query is built and
	 * stored.
	 */
	public List getEntityChangeListsPartiallyCommitted(Integer collectionID, MutableObject executedQueryHolder, MutableBoolean hasMoreData, int dataLimit)
	{
		// - if an executedQuery exists then that means that we cached an executed query from a previous 
		//   request.  Retrieve the remaining records from the previous query found in this cache.
		String executedQuery = (String)executedQueryHolder.getValue();
		if (executedQuery != null)
		{
			return buildEntityChangeLists(executedQuery, null, hasMoreData, dataLimit).getEntityChangeLists();
		}
		// - a dataLimit of 0 or less means all records are retrieved
		else if (dataLimit <= 0)
		{
			hasMoreData.setValue(false);
			return getEntityChangeListsPartiallyCommitted(collectionID);
		}

		// - if were here then it's time to perform a new limited query
		List entityChangeLists = new Vector(0);

		int sourceCommitLevel = -1;

		int invertedCommitLevel = getInvertedCommitApprovalLevel(collectionID);

		if (invertedCommitLevel > -1) 
		{
			StringBuffer committedWhereSql = new StringBuffer();
			if (committedWhereSql.length() > 0)
			{
				committedWhereSql.append(" OR ");
			}
			committedWhereSql.append("(ApprovalLevel >= " + invertedCommitLevel + " AND CommittedToInvertedData = 2)");

			SqlQueryGenerator sqlUtil = getQueryGenerator();
			sqlUtil.addTable("IRENTITYCHANGES", "*");
			sqlUtil.appendToWhere(committedWhereSql.toString());
			sqlUtil.appendToWhere(" UniqueCollectionID = " + collectionID);
			sqlUtil.addOrderBy("IRENTITYCHANGES", "EntityID");
			executedQuery = sqlUtil.getQuery();
			executedQueryHolder.setValue(executedQuery);

			entityChangeLists = buildEntityChangeLists(executedQuery, null, hasMoreData, dataLimit).getEntityChangeLists();
		}
		else
		{
			hasMoreData.setValue(false);
		}

		return entityChangeLists;
	}

	/**
	 * Finds the IDs of changes to one entity in the collection whose category is in categoryIDs,
	 * whatever their status or commit flags. The IDs are returned as decimal strings, the form
	 * that markChangesCommittedFullState casts its elements to. Elements of categoryIDs must be
	 * Integer objects.
	 */
	public List getApprovalExtraItems(Integer collectionID, long entityID, List categoryIDs) 
	{
		List changeIDs = new ArrayList();

		SqlQueryGenerator sqlUtil = getQueryGenerator();
		sqlUtil.addTable("IRENTITYCHANGES", "ChangeID");
		sqlUtil.appendToWhere("EntityID = " + entityID);
		sqlUtil.appendToWhere("UniqueCollectionID = " + collectionID);

		StringBuffer whereClause = new StringBuffer();
		int count = 0;
		for (Iterator iter = categoryIDs.iterator(); iter.hasNext();)
		{
			Integer categoryID = (Integer) iter.next();
			// Builds a comma list without a leading comma: categories 4, 7 and 9 give "4,7,9" and
			// the clause ChangeCategory in (4,7,9).
			if (count++ != 0)
				whereClause.append(new StringBuffer().append(",").append(categoryID).toString());
			else
				whereClause.append(categoryID.intValue());
		}		
		sqlUtil.appendToWhere(new StringBuffer().append("ChangeCategory in (").append(whereClause.toString()).append(")").toString());

		DatabaseConnector dbConnector = getDatabaseConnector();
		try
		{
			dbConnector.setQuery(sqlUtil.getQuery());
			dbConnector.runQuery();
			// If a read fails partway, the IDs already collected are still returned, because the
			// list is returned after the catch.
			while (dbConnector.more())
			{
				changeIDs.add(new StringBuffer().append("").append(dbConnector.getIntegerField("ChangeID")).toString());				
				dbConnector.next();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in markChangesCommitted():\n" + InsightUtilities.getStackTrace(e));
		}

		dbConnector.close();
		return changeIDs;
	}
	
	/**
	 * Sets commit flags on the given changes. Elements of changeIDs must be EntityChange objects,
	 * and their getChangeID values are used. Nothing runs for a null or empty list or when neither
	 * target is requested. The inverted flag becomes 2 when markInvertedDataCommitPartial is true
	 * and 1 otherwise; with both targets the SET clause is CommittedToInvertedData = 1,
	 * CommittedToSourceData = 1.
	 */
	public void markChangesCommitted(List changeIDs, boolean invertedCommit, boolean sourceCommit, boolean markInvertedDataCommitPartial)
	{
		if (changeIDs != null && changeIDs.size() > 0 && (invertedCommit || sourceCommit))
		{
			StringBuffer committed = new StringBuffer();
			if (invertedCommit)
			{
				if (committed.length() > 0)
				{
					committed.append(", ");
				}
				if(markInvertedDataCommitPartial)
					committed.append("CommittedToInvertedData = 2");	
				else
					committed.append("CommittedToInvertedData = 1");
			}
			if (sourceCommit)
			{
				if (committed.length() > 0)
				{
					committed.append(", ");
				}
				committed.append("CommittedToSourceData = 1");
			}

			DatabaseConnector dbConnector = getDatabaseConnector();
			// Update the changes in batches of at most 50 change IDs
			int startIdx = 0;
			// Updates go out in batches of up to 50 IDs to keep each IN list bounded; 120 changes
			// give batches of 50, 50 and 20.
			while (startIdx < changeIDs.size())
			{
				int MAX_BATCH_SIZE = 50;
				int batchSize = (changeIDs.size() - startIdx < MAX_BATCH_SIZE) ? changeIDs.size() - startIdx: MAX_BATCH_SIZE;

				List changeIDsInBatches = new Vector(batchSize);
				for (int i = 0; i < batchSize; i++)
				{
					changeIDsInBatches.add(new Long(((EntityChange)changeIDs.get(startIdx)).getChangeID()));
					// startIdx is advanced inside the inner loop, and this is what moves the outer
					// loop on to the next batch.
					startIdx++;
				}

				try
				{
					String cmd = "UPDATE IRENTITYCHANGES SET " + committed.toString() + " WHERE ChangeID IN (" + InsightUtilities.getListString(changeIDsInBatches) + ")";
					dbConnector.setQuery(cmd);
	
					debugOut("Mark changes commited cmd:\n" + dbConnector.getQuery());
					dbConnector.runUpdateQuerySafe();
				}
				catch (Exception e)
				{
					debugOut("Exception in markChangesCommitted():\n" + InsightUtilities.getStackTrace(e));
					// A failed batch stops the loop, so batches already sent stay updated and
					// later ones are not attempted.
					break;
				}
				catch (Error e)
				{
					debugOut("Error in markChangesCommitted():\n" + InsightUtilities.getStackTrace(e));
					break;
				}

				dbConnector.close();
			}

			dbConnector.close();
		}
	}

	/**
	 * Turns partially committed inverted data (2) into fully committed (1) for each given change
	 * ID. Elements must be Strings, such as those from getApprovalExtraItems. One UPDATE runs per
	 * ID, and the CommittedToInvertedData = 2 condition leaves rows in any other state unchanged.
	 * A null list does nothing.
	 */
	public void markChangesCommittedFullState(List changeIDs)
	{
		if (changeIDs != null) 
		{
			DatabaseConnector dbConnector = getDatabaseConnector();
			try
			{		
				for(int i = 0 ; i < changeIDs.size(); i++)
				{
					String changeID = (String) changeIDs.get(i);
					// Each string is parsed into numbers before it enters the SQL, so a string
					// like "12, 15" updates both 12 and 15, and a non-numeric string throws.
					String cmd = "UPDATE IRENTITYCHANGES SET CommittedToInvertedData = 1 WHERE ChangeID IN (" + getNumericListString(Collections.singletonList(changeID)) + ")" + " AND CommittedToInvertedData = 2";
					dbConnector.setQuery(cmd);
					debugOut("Mark partially committed changes as commited cmd:\n" + dbConnector.getQuery());
					dbConnector.runUpdateQuerySafe();
					dbConnector.close();
				}
			}
			catch (Exception e)
			{
				// An exception ends the loop, so IDs after the failing one keep their partial
				// state.
				debugOut("Exception in markChangesCommittedFullState():\n" + InsightUtilities.getStackTrace(e));
			}
			catch (Error e)
			{
				debugOut("Error in markChangesCommittedFullState():\n" + InsightUtilities.getStackTrace(e));
			}
			dbConnector.close();
		}
	}	
}
