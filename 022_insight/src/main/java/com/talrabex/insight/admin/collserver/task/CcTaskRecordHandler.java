/*
 * Stores and loads collection-server tasks in the CCTasks table and their account assignments in
 * CCTaskAccountMap, and hands each task's items to a CcTaskItemRecordHandler. Reads build a
 * CcTaskRecord from a CCTasks row and turn account IDs into AdminAccount objects through a map
 * built from the server connector's admin accounts. They then attach the task items and finally
 * the assigned accounts from the map table. Locking keeps the locking account's ID in
 * LockOwnerAccountID, where 0 means unlocked; lockTask and unlockTask serialize on one monitor.
 * Most methods log and swallow exceptions; only lockTask reports failure to its caller.
 */
package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Class which performs CRUD operations on CcTaskRecord data
 *
 */
public class CcTaskRecordHandler
	extends DatabaseRecordHandler
{
	/** 	Utility class used to do CRUD ops on the task items for each task */
	private CcTaskItemRecordHandler taskItemHandler;
	/** 	Monitor used to serialize lock and unlock processing */
	private Object taskLockObj = new Object();


	/**
	 *	Constructs a new CcTaskRecordHandler instance
	 *
	 *	@param theServerConnector  this handler's parent AdministeredServerConnector instance
	 */
	public CcTaskRecordHandler(AdministeredServerConnector theServerConnector)
	{
		super(theServerConnector);

		COMPONENT_CODE = "CcTaskRecordHandler";

		// The item handler uses the same server connector, so task rows and item rows are handled
		// through the same connector.
		taskItemHandler = new CcTaskItemRecordHandler(theServerConnector);
	}


	/**
	 *	Stores a record of the CcTaskRecord data type into the database for a new database object.
	 *
	 *	@param totallyNewTask  the CcTaskRecord object to store in the database
	 */
	public void doInsert(DatabaseRecord totallyNewTask)
	{
		debugOut("in doInsert()");

		try
		{
			// A record that is not a CcTaskRecord throws ClassCastException here; the catch logs
			// it and nothing is inserted.
			CcTaskRecord task = (CcTaskRecord) totallyNewTask;

			DatabaseConnector dbConn = getDatabaseConnector();

			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			// TaskID is taken from task.getIndex(), so the caller must assign the task's ID before
			// calling; unlike the task items below, no ID is generated here.
			SqlQueryGenerator.appendFieldAndValue(fields, "TaskID", 2, values, task.getIndex() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "TaskName", 1, values, task.getTaskName());
			SqlQueryGenerator.appendFieldAndValue(fields, "Description", 1, values, task.getDescription());
			SqlQueryGenerator.appendFieldAndValue(fields, "StartTime", 1, values, task.getStartTime() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "EndTime", 1, values, task.getCompleteTime() + "");
			SqlQueryGenerator.appendFieldAndValue(fields, "LockOwnerAccountID", 2, values, task.getTaskLockerID() + "");

			dbConn.setQuery("INSERT INTO CCTasks (" + fields.toString() + ")" + " VALUES (" + values.toString() + ")");
			debugOut("Insert task record:\n" + dbConn.getQuery(), 3);
			dbConn.runQuery();
			// The same connector is reused for every later statement; each query is closed before
			// the next setQuery.
			dbConn.close();

			// One map row is written per assigned account; an empty list writes none.
			for (AdminAccount nextLinkedAccount : (List<AdminAccount>) task.getAssignedAccounts())
			{
				dbConn.setQuery("INSERT INTO CCTaskAccountMap (TaskID, AccountID) VALUES (" + task.getIndex() + ", " + nextLinkedAccount.getIndex() + ")");
				debugOut("insertAccountMappingsQuery query: \n" + dbConn.getQuery(), 3);
				dbConn.runQuery();
				dbConn.close();
			}

			for (CcTaskItem nextTaskItem : (List<CcTaskItem>) task.getTaskItems())
			{
				// Each item is given a fresh ID from the item handler before it is inserted,
				// replacing any ID it already carried.
				nextTaskItem.setTaskItemID(taskItemHandler.getNextValidID());

				taskItemHandler.doInsert(nextTaskItem, task.getIndex());
			}
		}
		catch (Exception e)
		{
			// Rows written before a failure are not removed here, so a failure partway can leave
			// the task without some mappings or items.
			debugOut("Exception in doInsert(): " + e);
		}
	}


	/**
	 *	Removes a record of the CcTaskRecord data type from the database for this database object.
	 *	Also performs the cleanup necessary for all aspects of this task's creation and maintenance
	 *
	 *	@param currentTask  the CcTaskRecord object to be removed from the database
	 */
	public void doDelete(DatabaseRecord currentTask)
	{
		debugOut("in doDelete()");

		try
		{
			DatabaseConnector dbConn = getDatabaseConnector();

			// The order is task row, then account mappings, then items; an exception stops the
			// remaining deletes, and it is only logged.
			dbConn.setQuery("DELETE FROM CCTasks WHERE TaskID = " + currentTask.getIndex());
			debugOut("deleteTaskQuery query: \n" + dbConn.getQuery(), 3);
			dbConn.runQuery();
			dbConn.close();

			dbConn.setQuery("DELETE FROM CCTaskAccountMap WHERE TaskID = " + currentTask.getIndex());
			debugOut("deleteAccountMappingsQuery query: \n" + dbConn.getQuery(), 3);
			dbConn.runQuery();
			dbConn.close();

			taskItemHandler.clearItemsForTask(currentTask.getIndex());
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}


	/**
	 * Maps each account's index, boxed as Integer, to the account; if two accounts share an index,
	 * the later one replaces the earlier. Looking up an ID with no account, such as an unlocked
	 * task's 0 unless an account has index 0, gives null.
	 */
	private Hashtable getAccountsHashtable()
	{
		Hashtable returnHash = new Hashtable();
		Vector accountRecords = serverConnector.getAdminAccountRecords();

		for (AdminAccount account : (Vector<AdminAccount>) accountRecords)
		{
			returnHash.put(new Integer(account.getIndex()), account);
		}

		return returnHash;
	}


	/**
	 *	Gets a Vector of all the possible CcTaskRecord objects which this CcTaskRecordHandler object manages
	 *
	 *	@return				<code>Vector</code> of all the possible records
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		Vector records = new Vector();

		try
		{
			// The account map is built once and shared by every task and task item read in this
			// call.
			Hashtable accounts = getAccountsHashtable();
			Hashtable tasks = new Hashtable();
			DatabaseConnector dbConn = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable("CCTasks", null, "*");
			queryGen.addOrderBy("CCTasks", "TaskID");
			dbConn.setQuery(queryGen.getQuery());
			debugOut("Task records query: \n" + dbConn.getQuery(), 3);
			dbConn.runQuery();

			if (dbConn.more())
			{
				while (dbConn.more())
				{
					CcTaskRecord nextTask = new CcTaskRecord((CollectionServer) serverConnector.getAdministeredServer(),
							dbConn.getIntegerFieldByName("TaskID"),
							dbConn.getFieldByName("TaskName"),
							dbConn.getFieldByName("Description"),
							dbConn.getLongField("StartTime"),
							dbConn.getLongField("EndTime"),
							(AdminAccount) accounts.get(new Integer(dbConn.getIntegerFieldByName("LockOwnerAccountID"))));

					Vector taskItems = taskItemHandler.getRecords(nextTask, accounts);

					for (int i = 0; i < taskItems.size(); i++)
					{
						nextTask.addTaskItem((CcTaskItem) taskItems.elementAt(i));
					}

					// Tasks are keyed by TaskID so the mapping rows read below can find their
					// task.
					tasks.put(new Integer(nextTask.getIndex()), nextTask);

					dbConn.next();
				}
			}

			dbConn.close();

			// Mappings are read in a second pass because assignAccount needs the task objects
			// already built by the first query.
			SqlQueryGenerator queryGenAcct = getQueryGenerator();
			queryGenAcct.addTable("CCTaskAccountMap", null, "*");
			queryGenAcct.addOrderBy("CCTaskAccountMap", "TaskID");
			queryGenAcct.addOrderBy("CCTaskAccountMap", "AccountID");
			dbConn.setQuery(queryGenAcct.getQuery());
			debugOut("Task-account mapping query: \n" + dbConn.getQuery(), 3);
			dbConn.runQuery();

			if (dbConn.more())
			{
				Integer prevTaskID = null;
				int taskID;

				while (dbConn.more())
				{
					taskID = dbConn.getIntegerFieldByName("TaskID");
					int accountID = dbConn.getIntegerFieldByName("AccountID");

					// Mapping rows whose TaskID matches no loaded task are logged and skipped.
					CcTaskRecord nextTask = (CcTaskRecord) tasks.get(new Integer(taskID));

					if (nextTask != null)
					{
						// An AccountID not found in the account map passes null to assignAccount.
						nextTask.assignAccount((AdminAccount) accounts.get(new Integer(accountID)));
					}
					else
					{
						debugOut("Could not find task with TaskID: " + taskID);
					}

					dbConn.next();
				}
			}
			else
			{
				debugOut("Could not find any task-account mappings.");
			}

			// The result follows the Hashtable's enumeration order, which is not guaranteed to
			// match the ORDER BY TaskID of the first query.
			Enumeration taskElems = tasks.elements();

			while (taskElems.hasMoreElements())
			{
				records.addElement(taskElems.nextElement());
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		// records is filled only after both queries finish, so any exception returns an empty
		// Vector rather than partial results.
		return records;
	}


	/**
	 *	Performs the database query for a specific CcTaskRecord object with a known non-String identifier
	 *
	 *	@param someTaskWithPK  the CcTaskRecord representing the primary key of the database object being looked for
	 *
	 *	@return  CcTaskRecord object which has the given primary key, null if none exist
	 */
	public DatabaseRecord getRecord(DatabaseRecord someTaskWithPK)
	{
		debugOut("in getRecord()");

		CcTaskRecord task = null;
		// Only the index of the argument is used; it serves purely as a key.
		int taskID = someTaskWithPK.getIndex();

		try
		{
			Hashtable accounts = getAccountsHashtable();
			DatabaseConnector dbConn = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable("CCTasks", null, "*");
			queryGen.appendToWhere("TaskID = " + taskID);
			dbConn.setQuery(queryGen.getQuery());
			debugOut("Task record query: \n" + dbConn.getQuery(), 3);
			dbConn.runQuery();

			// If no CCTasks row matches, task stays null and the method returns null.
			if (dbConn.more())
			{
				task = new CcTaskRecord((CollectionServer) serverConnector.getAdministeredServer(),
						dbConn.getIntegerFieldByName("TaskID"),
						dbConn.getFieldByName("TaskName"),
						dbConn.getFieldByName("Description"),
						dbConn.getLongField("StartTime"),
						dbConn.getLongField("EndTime"),
						(AdminAccount) accounts.get(new Integer(dbConn.getIntegerFieldByName("LockOwnerAccountID"))));

				Vector taskItems = taskItemHandler.getRecords(task, accounts);

				for (int i = 0; i < taskItems.size(); i++)
				{
					task.addTaskItem((CcTaskItem) taskItems.elementAt(i));
				}

				// Only the first matching row is read.
				dbConn.next();
			}

			dbConn.close();

			SqlQueryGenerator queryGenAcct = getQueryGenerator();
			queryGenAcct.addTable("CCTaskAccountMap", null, "*");
			queryGenAcct.appendToWhere("TaskID = " + taskID);
			queryGenAcct.addOrderBy("CCTaskAccountMap", "AccountID");
			dbConn.setQuery(queryGenAcct.getQuery());
			debugOut("Task-account mapping query: \n" + dbConn.getQuery(), 3);
			dbConn.runQuery();

			if (dbConn.more())
			{
				while (dbConn.more())
				{
					int accountID = dbConn.getIntegerFieldByName("AccountID");

					task.assignAccount((AdminAccount) accounts.get(new Integer(accountID)));

					dbConn.next();
				}
			}
			else
			{
				debugOut("Could not find any task-account mappings.");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		return task;
	}


	/**
	 * Lists every existing TaskID in ascending order, under the column alias
	 * AdministeredServerConnector.CANDIDATE_INDEX_NAME.
	 */
	public String getNextValidIDQuery()
	{
		return "SELECT TaskID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " + "CCTasks" + " ORDER BY TaskID";
	}


	/**
	 * Succeeds when the stored owner is 0 or less, or is the locker itself. With stored owner 7,
	 * locker 7 rewrites 7 and succeeds, while locker 3 gets an exception naming account 7. On
	 * refusal, the task object is marked as locked by the current holder.
	 */
	public void lockTask(CcTaskRecord taskToLock, AdminAccount locker)
	throws CcTaskLockFailedException
	{
		// An empty message means success; any text set below makes the method throw at the end.
		String errorMsg = "";

		try
		{
			// The read-then-update is held under taskLockObj, so another lockTask or unlockTask on
			// this same handler cannot run between the check and the write.
			synchronized (taskLockObj)
			{
				DatabaseConnector dbConn = getDatabaseConnector();
				SqlQueryGenerator queryGen = getQueryGenerator();
				queryGen.addTable("CCTasks", null, "LockOwnerAccountID");
				queryGen.appendToWhere("TaskID = " + taskToLock.getIndex());
				dbConn.setQuery(queryGen.getQuery());
				debugOut("Task record query: \n" + dbConn.getQuery(), 3);
				dbConn.runQuery();

				if (dbConn.more())
				{
					int lockerID = dbConn.getIntegerField("LockOwnerAccountID");

					if ((lockerID > 0) && (lockerID != locker.getIndex()))
					{
						AdminAccount lockingAcct = serverConnector.getAdministeredServer().getAdminAccount(lockerID);
						// A lock holder missing from the server's accounts is reported as
						// "[Unknown]", and the task's locker is set to null.
						errorMsg = "Task \"" + taskToLock + "\" is currently locked by user " + (lockingAcct == null ? "[Unknown]" : lockingAcct.getName()) + ".";
						taskToLock.setTaskIsLocked(true);
						taskToLock.setTaskLocker(lockingAcct);
					}
				}
				else
				{
					errorMsg = "Task \"" + taskToLock + "\" could not be found.";
				}

				dbConn.close();

				if ((errorMsg == null) || (errorMsg.length() == 0))
				{
					dbConn.setQuery("UPDATE CCTasks SET LockOwnerAccountID = " + locker.getIndex() + " WHERE TaskID = " + taskToLock.getIndex());
					debugOut("Lock task query: \n" + dbConn.getQuery(), 3);
					dbConn.runQuery();
					dbConn.close();

					taskToLock.setTaskIsLocked(true);
					taskToLock.setTaskLocker(locker);
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in lockTask(): " + e);
			// Exceptions become a lock-failure message, so the caller gets a
			// CcTaskLockFailedException rather than a silent failure.
			errorMsg = "Exception " + e + " encounterd while locking task \"" + taskToLock + "\".";
		}

		if ((errorMsg != null) && (errorMsg.length() > 0))
		{
			throw new CcTaskLockFailedException(errorMsg);
		}
	}


	public void unlockTask(CcTaskRecord taskToUnlock)
	{
		try
		{
			synchronized (taskLockObj)
			{
				DatabaseConnector dbConn = getDatabaseConnector();

				// Clears the lock whoever holds it, by writing 0. If the update throws, the task
				// object keeps its locked state, and the exception is only logged.
				dbConn.setQuery("UPDATE CCTasks SET LockOwnerAccountID = 0 WHERE TaskID = " + taskToUnlock.getIndex());
				debugOut("Unlock task query: \n" + dbConn.getQuery(), 3);
				dbConn.runQuery();
				dbConn.close();
				taskToUnlock.setTaskIsLocked(false);
				taskToUnlock.setTaskLocker(null);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in unlockTask(): " + e);
		}
	}


	public void updateTaskStartTime(CcTaskRecord task)
	{
		debugOut("in updateTaskStartTime()");

		try
		{
			DatabaseConnector dbConn = getDatabaseConnector();

			// Writes only StartTime, taken from the task's current value, so the caller must set
			// the new time on the task first.
			dbConn.setQuery("UPDATE CCTasks SET StartTime = " + DatabaseRecordHandler.prepForInsertQuery("" + task.getStartTime()) + " WHERE TaskID = " + task.getIndex());
			debugOut("Update task start time query: \n" + dbConn.getQuery(), 3);
			dbConn.runQuery();
			dbConn.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in updateTaskStartTime(): " + e);
		}
	}


	public void updateTaskCompletionTime(CcTaskRecord task)
	{
		debugOut("in updateTaskCompletionTime()");

		try
		{
			DatabaseConnector dbConn = getDatabaseConnector();

			// Writes only EndTime, taken from getCompleteTime, so the caller must set the
			// completion time on the task first.
			dbConn.setQuery("UPDATE CCTasks SET EndTime = " + DatabaseRecordHandler.prepForInsertQuery("" + task.getCompleteTime()) + " WHERE TaskID = " + task.getIndex());
			debugOut("Update task completion time query: \n" + dbConn.getQuery(), 3);
			dbConn.runQuery();
			dbConn.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in updateTaskCompletionTime(): " + e);
		}
	}
}
