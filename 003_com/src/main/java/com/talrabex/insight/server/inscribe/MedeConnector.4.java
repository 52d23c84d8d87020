package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.List;
import java.util.Vector;

/**
 * Reads and updates rows of IRENTITYCHANGES. ChangeStatus 1 is pending, 2 is rejected and 4 is
 * cancelled. Each public method opens its own connector and closes it before returning.
 */
public class MedeConnector extends TrinityConnector
{
	/**
	 * Gets a List of <code>EntityChange</code> objects that adhere to the specific query specified.
	 */
	public List getEntityChanges(String query)
	{
		// This list is returned empty, never null, when the query is null or fails before any row
		// is read.
		List entityChanges = new Vector(0);

		if(query != null)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				connector.setQuery(query);
				debugOut("Get entity changes query:\n" + connector.getQuery());
				connector.runQuery();

				while(connector.more())
				{
					// A row with a category outside 1 to 5 yields null and is skipped. An
					// exception partway through ends the loop, but rows already added are still
					// returned.
					EntityChange change = getEntityChange(connector);

					if(change != null)
						entityChanges.add(change);

					connector.next();
				}
			}
			catch(Exception exc)
			{
				debugOut("Exception in getEntityChanges():\n"
						+ InsightUtilities.getStackTrace(exc));
			}

			// Sits after the catch so the connector is closed whether or not an Exception was
			// thrown.
			connector.close();
		}

		return entityChanges;
	}

	/**
	 * Returns the current row of the connector as an EntityChange object.  Returns null if no such object can be built
	 * from the current row.  Does <b>not</b> advance the connector.
	 */
	public EntityChange getEntityChange(DatabaseConnector connector)
	{
		EntityChange change = null;

		try
		{
			// Checking more() means a connector past its last row gives null instead of reading
			// fields.
			if(connector != null && connector.more())
			{
				// Only categories 1 to 5 build a change. Any other value leaves change null.
				int category = connector.getIntegerField("ChangeCategory");

				if(category == 1)
				{
					// In every branch CommittedToInvertedData is read as an integer, and any
					// positive value counts as true. CommittedToSourceData is read as a boolean.
					change = new EntityFieldChange(
							connector.getLongField("ChangeID"), connector.getIntegerField("ChangeType"),
							connector.getIntegerField("ChangeStatus"), connector.getIntegerField("ApprovalLevel"),
							connector.getIntegerField("CommittedToInvertedData") > 0,
							connector.getBooleanField("CommittedToSourceData"), connector.getIntegerField("EntityTypeID"),
							connector.getLongField("EntityID"), connector.getIntegerField("UserID"),
							new SimpleDate(connector.getField("ChangeTimeStamp")),
							connector.getIntegerField("FieldID"), connector.getField("ValueChange"));

					// Metadata is read in its own try so that a missing column or unparsable text
					// drops only the metadata. The field change is still returned.
					try
					{
						String metaData = connector.getStringField("MetaData");
						if(InsightUtilities.isNonEmpty(metaData))
							((EntityFieldChange)change).setMetaData(InsightUtilities.loadPropertiesFromString(metaData));
					}
					catch(Exception exc)
					{}  // ignore meta data if we can't get it
				}
				else if(category == 2)
				{
					change = new EntityMapChange(
							connector.getLongField("ChangeID"), connector.getIntegerField("ChangeType"),
							connector.getIntegerField("ChangeStatus"), connector.getIntegerField("ApprovalLevel"),
							connector.getIntegerField("CommittedToInvertedData") > 0,
							connector.getBooleanField("CommittedToSourceData"), connector.getIntegerField("EntityTypeID"),
							connector.getLongField("EntityID"), connector.getIntegerField("UserID"),
							new SimpleDate(connector.getField("ChangeTimeStamp")),
							connector.getIntegerField("RelEntityTypeID"), connector.getLongField("RelEntityID"));
				}
				else if(category == 3)
				{
					change = new EntityMediaMapChange(
							connector.getLongField("ChangeID"), connector.getIntegerField("ChangeType"),
							connector.getIntegerField("ChangeStatus"), connector.getIntegerField("ApprovalLevel"),
							connector.getIntegerField("CommittedToInvertedData") > 0,
							connector.getBooleanField("CommittedToSourceData"), connector.getIntegerField("EntityTypeID"),
							connector.getLongField("EntityID"), connector.getIntegerField("UserID"),
							new SimpleDate(connector.getField("ChangeTimeStamp")),
							connector.getLongField("MediaID"));
				}
				else if(category == 4)
				{
					// Category 4 has no subclass here, so the base class is given the category 4
					// explicitly.
					change = new EntityChange(
							connector.getLongField("ChangeID"), 4,
							connector.getIntegerField("ChangeType"),
							connector.getIntegerField("ChangeStatus"), connector.getIntegerField("ApprovalLevel"),
							connector.getIntegerField("CommittedToInvertedData") > 0,
							connector.getBooleanField("CommittedToSourceData"), connector.getIntegerField("EntityTypeID"),
							connector.getLongField("EntityID"), connector.getIntegerField("UserID"),
							new SimpleDate(connector.getField("ChangeTimeStamp")));
				}
				else if(category == 5)
				{
					change = new EntityAddChange(
							connector.getLongField("ChangeID"), connector.getIntegerField("ChangeType"),
							connector.getIntegerField("ChangeStatus"), connector.getIntegerField("ApprovalLevel"),
							connector.getIntegerField("CommittedToInvertedData") > 0,
							connector.getBooleanField("CommittedToSourceData"), connector.getIntegerField("EntityTypeID"),
							connector.getLongField("EntityID"), connector.getIntegerField("UserID"),
							new SimpleDate(connector.getField("ChangeTimeStamp")));
				}
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getEntityChange():\n"
					+ InsightUtilities.getStackTrace(exc));
		}

		return change;
	}

	/**
	 * Removes any pending (status 1) changes of the entity specified.
	 * <P>If a SqlBatchController is specified, then the SQL is posted to it and the passed connector
	 * is ignored. Otherwise, the passed connector or if null a new one is used.
	 */
	protected void removePendingEntityChanges(Integer uniqueCollectionID,
			int entityTypeID, long entityID, DatabaseConnector connector, SqlBatchController sqlBatchController)
	{
		removeEntityChanges(uniqueCollectionID, entityTypeID, entityID, 1, connector,
				sqlBatchController);
	}

	/**
	 * Removes any rejected (status 2) changes of the entity specified.
	 */
	protected void removeRejectedEntityChanges(Integer uniqueCollectionID, 
			int entityTypeID, long entityID, DatabaseConnector connector)
	{
		// No batch controller is passed, so this delete always runs against the database.
		removeEntityChanges(uniqueCollectionID, entityTypeID, entityID, 2, connector,
				null);
	}

	/**
	 * Removes any entity changes of the entity specified.
	 * <P>If a SqlBatchController is specified, then the SQL is posted to it and the passed connector
	 * is ignored. Otherwise, the passed connector or if null a new one is used.
	 */
	protected void removeEntityChanges(Integer uniqueCollectionID,
			int entityTypeID, long entityID, int changeStatus, DatabaseConnector connector, SqlBatchController sqlBatchController)
	{
		if(sqlBatchController != null)
		{
			String sqlCommand = "DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = "
					+ entityTypeID + " AND EntityID = " + entityID + " AND ChangeStatus = "
					+ changeStatus + " AND UniqueCollectionID = " + uniqueCollectionID;
			debugOut("[Batched] Remove entity changes cmd:\n" + sqlCommand);
			sqlBatchController.postSqlCommand(sqlCommand);
		}
		else
		{
			// A connector passed in is closed at the end of this method, so the caller must not
			// use it afterwards.
			if(connector == null)
				connector = getDatabaseConnector();

			try
			{
				connector.setQuery("DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = "
						+ entityTypeID + " AND EntityID = " + entityID + " AND ChangeStatus = "
						+ changeStatus + " AND UniqueCollectionID = " + uniqueCollectionID);
				debugOut("Remove entity changes cmd:\n" + connector.getQuery());
				connector.runUpdateQuery();
			}
			catch(Exception exc)
			{
				debugOut("Exception in removeEntityChanges():\n"
						+ InsightUtilities.getStackTrace(exc));
			}

			connector.close();
		}
	}

	/**
	 * Approves or rejects the pending entity changes given.
	 *
	 * @param uniqueCollectionID the optional collection against which to do this change
	 * @param approve true means to approve changes; false means to reject changes
	 * @param profileID the user's systemwide profile
	 * @param userCollection the user's collection
	 * @param entityTypeID the optional entity type of the entity affected
	 * @param entityID the optional entity ID of the entity
	 * @param userID the optional acting user ID
	 * @param changeCategories a List of ChangeCategory ints that restricts which categories apply, can be null
	 * @param changeIDs a List of Long ChangeIDs that identify the changes to act upon,
	 *		can be null if userID is supplied
	 * @param editorUserID the user making the change
	 */
	public boolean approveEntityChanges(Integer uniqueCollectionID, boolean approve,
			int profileID, int userCollection,
			int entityTypeID, long entityID, int userID,
			List changeCategories, List changeIDs, int editorUserID)
	{
		boolean succeeded = false;

		// An approval level of 0 or less returns false without touching the database.
		int approvalLevel = getApprovalLevel(profileID, userCollection);

		// must be able to do this
		if(approvalLevel > 0)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				boolean cmdComplete = false;
				StringBuffer updateCmd = new StringBuffer();
				// Approving only raises ApprovalLevel to the caller's level and leaves
				// ChangeStatus at 1. Rejecting sets status 2 and leaves the level alone. The WHERE
				// clause limits both to rows the caller outranks. For example, a caller at level 3
				// lifts a row at level 1 to 3, but a row already at 3 is untouched, so approving
				// twice at one level changes nothing.
				updateCmd.append("UPDATE IRENTITYCHANGES");

				// set the current approval level if approving, otherwise mark as rejected
				if(approve)
					updateCmd.append(" SET ApprovalLevel = " + approvalLevel);
				else
					updateCmd.append(" SET ChangeStatus = 2");

				// set the last editor info
				updateCmd.append(", LastEditorUserID = " + editorUserID);
				updateCmd.append(", LastEditorTimeStamp = "
						+ prepStringForQuery((new SimpleDate()).get()));

				// only pending changes below the caller's approval level
				updateCmd.append(" WHERE ChangeStatus = 1"
						+ " AND ApprovalLevel < " + approvalLevel);

				// use ChangeIDs if more than 0
				if(changeIDs != null && changeIDs.size() > 0)
				{
					// ChangeIDs take precedence. When they are given, the entity, user, category
					// and collection filters are not applied.
					updateCmd.append(" AND ChangeID IN ("
							+ InsightUtilities.getListString(changeIDs) + ")");
					
					cmdComplete = true;
				}
				// else use the other stuff
				else if(entityTypeID > -1 && entityID > -1 && userID > -1)
				{
					// A value of -1 marks an absent ID. EntityID is used only together with
					// entityTypeID and userID, and entityTypeID is used only together with userID.
					updateCmd.append(" AND EntityTypeID = " + entityTypeID
							+ " AND EntityID = " + entityID
							+ " AND UserID = " + userID);

					// just want some of the category types
					if(changeCategories != null && changeCategories.size() > 0)
					{
						updateCmd.append(" AND ChangeCategory IN ("
								+ InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);			
					
					cmdComplete = true;
				}
				// same thing but don't worry about entity ID
				else if(entityTypeID > -1 && userID > -1)
				{
					updateCmd.append(" AND EntityTypeID = " + entityTypeID
							+ " AND UserID = " + userID);

					// just want some of the category types
					if(changeCategories != null && changeCategories.size() > 0)
					{
						updateCmd.append(" AND ChangeCategory IN ("
								+ InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);			
					
					cmdComplete = true;
				}
				// same thing but don't worry about entity ID or type ID
				else if(userID > -1)
				{
					// Without ChangeIDs a userID is required. If it is -1, no branch completes and
					// the method returns false.
					updateCmd.append(" AND UserID = " + userID);

					// just want some of the category types
					if(changeCategories != null && changeCategories.size() > 0)
					{
						updateCmd.append(" AND ChangeCategory IN ("
								+ InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);			
					
					cmdComplete = true;
				}

				// do it
				if(cmdComplete)
				{
					connector.setQuery(updateCmd.toString());
					debugOut("Approve/reject entity changes cmd:\n" + connector.getQuery());
					// True means the update ran without throwing, not that any row matched.
					connector.runUpdateQuerySafe();
					succeeded = true;
				}
				else
				{
					debugOut("Approve/reject entity cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}
			}
			catch(Exception exc)
			{
				debugOut("Exception in approveEntityChanges():\n"
						+ InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch(Error err)
			{
				debugOut("Error in approveEntityChanges():\n"
						+ InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			connector.close();
		}

		return succeeded;
	}

	/**
	 * Cancels the pending entity changes given.
	 *
	 * @param uniqueCollectionID the optional uc that owns the change
	 * @param profileID the user's systemwide profile
	 * @param userCollection the user's collection
	 * @param entityTypeID the optional entity type of the entity affected
	 * @param entityID the optional entity ID of the entity
	 * @param changeIDs a List of Long ChangeIDs that identify the changes to act upon; nothing is done if empty
	 * @param editorUserID the user making the change
	 */
	public boolean cancelEntityChanges(Integer uniqueCollectionID, int profileID, int userCollection,
			int entityTypeID, long entityID, List changeIDs, int editorUserID)
	{
		boolean succeeded = false;

		int approvalLevel = getApprovalLevel(profileID, userCollection);

		// must be able to do this
		if(approvalLevel > 0)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				boolean cmdComplete = false;
				StringBuffer updateCmd = new StringBuffer();
				// The editor may cancel their own pending changes at any level, but still needs an
				// approval level above 0 to reach this point.
				updateCmd.append("UPDATE IRENTITYCHANGES");

				// mark as cancelled
				updateCmd.append(" SET ChangeStatus = 4");

				// set the last editor info
				updateCmd.append(", LastEditorUserID = " + editorUserID);
				updateCmd.append(", LastEditorTimeStamp = "
						+ prepStringForQuery((new SimpleDate()).get()));

				// only pending changes below the caller's approval level or made by the editor
				updateCmd.append(" WHERE ChangeStatus = 1"
						+ " AND (ApprovalLevel < " + approvalLevel + " OR UserID = " + editorUserID + ")");

				// use ChangeIDs if more than 0
				if(changeIDs != null && changeIDs.size() > 0)
				{
					// Only ChangeIDs select rows here. Without them nothing runs and false is
					// returned.
					updateCmd.append(" AND ChangeID IN ("
							+ InsightUtilities.getListString(changeIDs) + ")");
					
					cmdComplete = true;
				}

				// do it
				if(cmdComplete)
				{
					connector.setQuery(updateCmd.toString());
					debugOut("Cancel entity changes cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					succeeded = true;
				}
				else
				{
					debugOut("Cancel entity cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}
			}
			catch(Exception exc)
			{
				debugOut("Exception in cancelEntityChanges():\n"
						+ InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch(Error err)
			{
				debugOut("Error in cancelEntityChanges():\n"
						+ InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			connector.close();
		}

		return succeeded;
	}

	/**
	 * Cancels rejected entity changes.
	 *
	 * @param uniqueCollectionID the unique collection ID
	 * @param profileID the user's systemwide profile
	 * @param userCollection the user's collection
	 * @param entityTypeID the optional entity type of the entity affected
	 * @param entityID the optional entity ID of the entity
	 * @param userID the optional acting user ID
	 * @param changeCategories a List of ChangeCategory ints that restricts which categories apply, can be null
	 * @param changeIDs a List of Long ChangeIDs that identify the changes to act upon,
	 *		can be null if userID is supplied
	 * @param editorUserID the user making the change
	 */
	public boolean cancelRejectedEntityChanges(Integer uniqueCollectionID,
			int profileID, int userCollection,
			int entityTypeID, long entityID, int userID,
			List changeCategories, List changeIDs, int editorUserID)
	{
		boolean succeeded = false;

		int approvalLevel = getApprovalLevel(profileID, userCollection);

		// must be able to do this
		if(approvalLevel > 0)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				boolean cmdComplete = false;
				StringBuffer updateCmd = new StringBuffer();
				updateCmd.append("UPDATE IRENTITYCHANGES");

				// mark as cancelled
				updateCmd.append(" SET ChangeStatus = 4");

				// set the last editor info
				updateCmd.append(", LastEditorUserID = " + editorUserID);
				updateCmd.append(", LastEditorTimeStamp = "
						+ prepStringForQuery((new SimpleDate()).get()));

				// only rejected changes below the caller's approval level or made by the editor
				updateCmd.append(" WHERE ChangeStatus = 2"
						+ " AND (ApprovalLevel < " + approvalLevel + " OR UserID = " + editorUserID + ")");

				// use ChangeIDs if more than 0
				if(changeIDs != null && changeIDs.size() > 0)
				{
					// Branch order and -1 rules match approveEntityChanges, but only rejected rows
					// (status 2) are moved to cancelled (status 4).
					updateCmd.append(" AND ChangeID IN ("
							+ InsightUtilities.getListString(changeIDs) + ")");
					
					cmdComplete = true;
				}
				// else use the other stuff
				else if(entityTypeID > -1 && entityID > -1 && userID > -1)
				{
					updateCmd.append(" AND EntityTypeID = " + entityTypeID
							+ " AND EntityID = " + entityID
							+ " AND UserID = " + userID);

					// just want some of the category types
					if(changeCategories != null && changeCategories.size() > 0)
					{
						updateCmd.append(" AND ChangeCategory IN ("
								+ InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);			
					
					cmdComplete = true;
				}
				// same thing but don't worry about entity ID
				else if(entityTypeID > -1 && userID > -1)
				{
					updateCmd.append(" AND EntityTypeID = " + entityTypeID
							+ " AND UserID = " + userID);

					// just want some of the category types
					if(changeCategories != null && changeCategories.size() > 0)
					{
						updateCmd.append(" AND ChangeCategory IN ("
								+ InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);			
					
					cmdComplete = true;
				}
				// same thing but don't worry about entity ID or type ID
				else if(userID > -1)
				{
					updateCmd.append(" AND UserID = " + userID);

					// just want some of the category types
					if(changeCategories != null && changeCategories.size() > 0)
					{
						updateCmd.append(" AND ChangeCategory IN ("
								+ InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);			
					
					cmdComplete = true;
				}

				// do it
				if(cmdComplete)
				{
					connector.setQuery(updateCmd.toString());
					debugOut("Cancel rejected entity changes cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					succeeded = true;
				}
				else
				{
					debugOut("Cancel rejected entity changes cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}
			}
			catch(Exception exc)
			{
				debugOut("Exception in cancelRejectedEntityChanges():\n"
						+ InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch(Error err)
			{
				debugOut("Error in cancelRejectedEntityChanges():\n"
						+ InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			connector.close();
		}

		return succeeded;
	}

}
