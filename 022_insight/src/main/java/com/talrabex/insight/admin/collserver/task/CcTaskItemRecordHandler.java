package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads and writes rows in CCTaskItems and the CCTaskItemMap table that links items to tasks.
 * Errors are logged, not thrown.
 */
public class CcTaskItemRecordHandler
      extends DatabaseRecordHandler
{
	/**
	 * Class constructor.
	 */
   public CcTaskItemRecordHandler(AdministeredServerConnector serverConnector)
   {
	   super(serverConnector);

	   COMPONENT_CODE = "CcTaskItemRecordHandler";
   }

	/**
	 * Runs the insert query for a given task item without a parent task.
	 */
	public void doInsert(DatabaseRecord recordToInsert)
	{
		// Maps the item to task ID -1, so it is stored but belongs to no real task.
		doInsert(recordToInsert, -1);
	}

	/**
	 * Runs the insert query for a given task item. The parent task ID is also passed in so the
	 * correct database mapping can be inserted in addition to the item itself.
	 */
	public void doInsert(DatabaseRecord recordToInsert, int parentTaskID)
	{
		debugOut("in doInsert()");

		try
		{
			CcTaskItem newTaskItem = (CcTaskItem)recordToInsert;
			DatabaseConnector databaseConnector = getDatabaseConnector();
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();

			// Type code 2 is used for numeric columns and 1 for text columns, including the times.
			SqlQueryGenerator.appendFieldAndValue(fields, "TaskItemID", 2, values, newTaskItem.getIndex() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "ItemName", 1, values, newTaskItem.getTaskItemName());
			SqlQueryGenerator.appendFieldAndValue(fields, "ItemType", 2, values, newTaskItem.getTaskItemType() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "StartTime", 1, values, newTaskItem.getTaskItemStartTime() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "EndTime", 1, values, newTaskItem.getTaskItemCompleteTime() + "");

			// If there is no AdminAccount associated with this task record, just insert zero
			int accountID = 0;
			AdminAccount completedBy = newTaskItem.getCompletedByAccount();

			if(completedBy != null)
			{
				accountID = completedBy.getIndex();
			}

			SqlQueryGenerator.appendFieldAndValue(fields, "CompletedByAccountID", 2, values, accountID + "");

			// Insert the task item
			databaseConnector.setQuery("INSERT INTO CCTaskItems (" + fields.toString() + ")" + " VALUES (" + values.toString() + ")");
			debugOut("Insert table:\n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();
			// The connector is closed after each query so it can be reused for the next one.
			databaseConnector.close();

			// Insert the mapping between the task item and the task record
			databaseConnector.setQuery("INSERT INTO CCTaskItemMap (TaskID, TaskItemID) VALUES (" + parentTaskID + ", " + recordToInsert.getIndex() + ")");
			debugOut("insertTaskItemMappingsQuery query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();
			databaseConnector.close();
		}
		catch (Exception E)
		{
			debugOut("Exception in doInsert(): " + E);
		}
	}

	/**
	 * Runs the delete queries for a given task item and its task mappings.
	 */
	public void doDelete(DatabaseRecord recordToDelete)
	{
		debugOut("in doDelete()");

		try
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();

			// Delete this task item from the database
			databaseConnector.setQuery("DELETE FROM CCTaskItems WHERE TaskItemID = " + recordToDelete.getIndex());
			debugOut("deleteTaskItemQuery query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();
			databaseConnector.close();

			// Delete all references to this task item from the task mapping table
			databaseConnector.setQuery("DELETE FROM CCTaskItemMap WHERE TaskItemID = " + recordToDelete.getIndex());
			debugOut("deleteTaskItemMappingsQuery query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();
			databaseConnector.close();
		}
		catch (Exception E)
		{
			debugOut("Exception in doDelete(): " + E);
		}
	}

	/**
	 * Deletes all task items that are associated with a task record.
	 */
	public void clearItemsForTask(int taskID)
	{
		try
		{
			Vector taskItemIDs = new Vector();
			// IDs are collected first because the mapping rows are deleted before the item rows.
			String taskItemIDQuery = "SELECT * FROM CCTaskItemMap WHERE TaskID = " + taskID;
			DatabaseConnector databaseConnector = getDatabaseConnector();

			databaseConnector.setQuery(taskItemIDQuery);
			databaseConnector.runQuery();

			if(databaseConnector.more() != false)
			{
				// Build a vector so we have a list of all items associated with this task that
				// need to be deleted
				while (databaseConnector.more() != false)
				{
					taskItemIDs.addElement(new Integer(databaseConnector.getIntegerFieldByName("TaskItemID")));
					databaseConnector.next();
				}
			}

			databaseConnector.close();

			// Delete the mappings for this task from the database
			databaseConnector.setQuery("DELETE FROM CCTaskItemMap WHERE TaskID = " + taskID);
			databaseConnector.runQuery();
			databaseConnector.close();

			// Deletes run in batches of 100. The remainder, for example 250 items leaving 50, runs
			// at the end.
			SqlBatchController batchController = new SqlBatchController(databaseConnector, 100);

			// Go through and delete each item associated with this task from the database
			for(Enumeration e = taskItemIDs.elements(); e.hasMoreElements(); )
			{
				int taskItemID = ((Integer)e.nextElement()).intValue();

				batchController.postSqlCommand("DELETE FROM CCTaskItems WHERE TaskItemID = " + taskItemID);
			}

			// Get last items if the batch was not a multiple of the request batch size
			batchController.executeRemainingCommands();
		}
		catch (Exception E)
		{
			debugOut("Exception in clearItemsForTask(): " + E);
		}
	}

	/**
	 * Retrieves all task items.
	 */
	public Vector getRecords()
	{
		return getRecords(null, null);
	}

	/**
	 * Retrieves all task items, looking up their completing accounts in the given table.
	 */
	public Vector getRecords(Hashtable dependentRecords)
	{
		return getRecords(null, dependentRecords);
	}

	/**
	 * Retrieves the task items for a particular parent task, or all task items if the parent
	 * task is null. Completing accounts are looked up by account ID in the given table.
	 */
	public Vector getRecords(CcTaskRecord parentTask, Hashtable dependentRecords)
	{
		Vector records =  new Vector();

		try
		{
			// -1 means no task filter, giving every mapped item.
			int parentTaskID = -1;
			Hashtable taskItemsAssignedToTasks = new Hashtable();

			if(parentTask != null)
			{
				parentTaskID = parentTask.getIndex();
			}

			DatabaseConnector databaseConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			// Select all fields from the task item table
			queryGenerator.addTable("CCTaskItems", null, "*");

			// Select all fields from the task mapping table to see which task IDs this item should
			// be mapped into
			queryGenerator.addTable("CCTaskItemMap", null, "*");

			// Join the task mapping table on the primary key field (TaskItemID) of the task item table
			queryGenerator.addJoin("CCTaskItems", "CCTaskItemMap", "TaskItemID", 0);

			// If a task ID was specified, limit items to that task
			if(parentTaskID != -1)
			{
				queryGenerator.appendToWhere("TaskID = " + parentTaskID);
			}

			// Order the results by the task item ID
			queryGenerator.addOrderBy("CCTaskItems", "TaskItemID");
			databaseConnector.setQuery(queryGenerator.getQuery());

			// Gather the items for this task
			databaseConnector.runQuery();

			if(databaseConnector.more() != false)
			{
				// Build a vector so we have a list of all items associated with this task
				while (databaseConnector.more() != false)
				{
					// Find the user associated with this item
					int userID = databaseConnector.getIntegerFieldByName("CompletedByAccountID");
					AdminAccount completedBy = null;

					if(dependentRecords != null)
					{
						// A missing account ID, such as 0, leaves completedBy null.
						completedBy = (AdminAccount)dependentRecords.get(new Integer(userID));
					}

					// Create a new task item based on the value in the database
					CcTaskItem newItem = CcTaskItemFactory.getTaskItem((CollectionServer)serverConnector.getAdministeredServer(), parentTask, databaseConnector.getIntegerFieldByName("TaskItemID"), databaseConnector.getFieldByName("ItemName"), databaseConnector.getIntegerFieldByName("ItemType"), databaseConnector.getLongField("StartTime"), databaseConnector.getLongField("EndTime"), completedBy);

					if(newItem != null)
					{
						records.addElement(newItem);
					}

					// Advance to the next item
					databaseConnector.next();
				}
			}

			databaseConnector.close();
		}
		catch (Exception E)
		{
			debugOut("Exception in getRecords(): " + E);
		}

		return records;
	}

	/**
	 * Not supported; always returns null.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		return null;
	}

	/**
	 * Returns the query to run to get the next valid primary index.
	 */
	public String getNextValidIDQuery()
	{
		// Returns IDs in ascending order so the connector can find the next free index.
		return "SELECT TaskItemID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM CCTaskItems ORDER BY TaskItemID";
	}

	/**
	 * Updates the start time of an item's record in the Task Items database.
	 */
	public void updateTaskItemStartTime(CcTaskItem taskItem)
	{
		debugOut("in updateTaskItemStartTime()");

		try
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();

			// Update the task item start time
			databaseConnector.setQuery("UPDATE CCTaskItems SET StartTime = " + prepForInsertQuery(taskItem.getTaskItemStartTime() + "") + " WHERE TaskItemID = " + taskItem.getIndex());
			debugOut("Update task item start time query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();
			databaseConnector.close();
		}
		catch (Exception E)
		{
			debugOut("Exception in updateTaskItemStartTime(): " + E);
		}
	}

	/**
	 * Updates the end time of an item's record in the Task Items database.
	 */
	public void updateTaskItemCompletionTime(CcTaskItem taskItem)
	{
		debugOut("in updateTaskItemCompletionTime()");

		try
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();

			// Update the task item completion time
			databaseConnector.setQuery("UPDATE CCTaskItems SET EndTime = " + prepForInsertQuery(taskItem.getTaskItemCompleteTime() + "") + " WHERE TaskItemID = " + taskItem.getIndex());
			debugOut("Update task item completion time query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();
			databaseConnector.close();
		}
		catch (Exception E)
		{
			debugOut("Exception in updateTaskItemCompletionTime(): " + E);
		}
	}
}
