package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.Debug;

import java.util.List;
import java.util.Vector;

/**
 * Shared base for task items: handles locking, start and completion times, listeners and key
 * equality. Subclasses supply the name, type and the actual work.
 */
public abstract class CcAbstractTaskItem
	  implements CcTaskItem, Comparable
{

	/**
	 * The server that this item is associated with. This is used for locking the task
	 * and for updating the start and completion time in the database.
	 */
	protected CollectionServer server = null;

	/**
	 * The TaskRecord that this item is a part of. This is used to update the start and completion
	 * time of the TaskRecord when this item is started or completed.
	 */
	protected CcTaskRecord taskRecord = null;

	/**
	 * Holds the primary key for this task item.
	 */
	protected int taskItemID = -1;

	/**
	 * The system time in milliseconds when this task item was started. A value of zero or less
	 * indicates the task item has not been started yet.
	 */
	protected long startTime = 0;

	/**
	 * The system time in milliseconds when this task item was complete. A value of zero or less
	 * indicates the task item is not complete yet.
	 */
	protected long completeTime = 0;

	/**
	 * The AdminAccount that started or completed this task item, or null if there is none.
	 */
	protected AdminAccount taskItemCompleter = null;

	/**
	 * Keeps a list of task item listeners that are notified when this item completes.
	 */
	protected List taskItemListeners = null;

	/**
	 * Prints a debug message. Defaults to level 2.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Prints a debug message.
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("CcAbstractTaskItem: " + msg, debugLevel);
	}

	/**
	 * Constructs a new CcTaskItem.
	 *
	 * @param server The server that this task item is attached to. Serves as a link for updating the
	 *        database.
	 * @param taskRecord The task that this item is a part of.
	 * @param taskItemID The primary key of this task item.
	 * @param startTime The system time in milliseconds when the item was started, or zero or less
	 *        if the item has not been started yet.
	 * @param completeTime The system time in milliseconds when the item was completed, or zero or
	 *        less if the item has not been completed yet.
	 * @param taskItemCompleter The AdminAccount that completed this task item, or null if the item
	 *        has not been completed yet.
	 */
	public CcAbstractTaskItem(CollectionServer server, CcTaskRecord taskRecord, int taskItemID, long startTime, long completeTime, AdminAccount taskItemCompleter)
	{
		this.server = server;
		this.taskRecord = taskRecord;
		this.taskItemID = taskItemID;
		this.startTime = startTime;
		this.completeTime = completeTime;
		this.taskItemCompleter = taskItemCompleter;
	}

	public abstract String getTaskItemName();

	public abstract int getTaskItemType();

	public abstract void startTaskItem();

	/**
	 * Returns true if there are no earlier incomplete task items, or if the user agrees to
	 * skip ahead of them.
	 */
	public boolean skipAheadOfIncompleteTasks()
	{
		// Returns true when nothing earlier is incomplete, so callers may proceed without a
		// prompt.
		List previousIncompleteTaskItems;
		int i;
		StringBuffer questionMessageBuffer;

		previousIncompleteTaskItems = getTaskRecord().getPreviousIncompleteTaskItems(this);

		if(previousIncompleteTaskItems != null && previousIncompleteTaskItems.size() > 0)
		{
			questionMessageBuffer = new StringBuffer();
			// Picks singular or plural wording, e.g. one item gives "task item is", two give "task
			// items are".
			questionMessageBuffer.append("The following task item" + ((previousIncompleteTaskItems.size() == 1) ? " is " : "s are ") + "incomplete:");
			for(i = 0; i < previousIncompleteTaskItems.size(); i++)
			{
				questionMessageBuffer.append("\n     " + ((CcTaskItem)previousIncompleteTaskItems.get(i)).getTaskItemName());
			}
			questionMessageBuffer.append("\nDo you wish to skip ahead?");

			// Declining the dialog returns false, and startTaskItem then takes no lock and records
			// no time.
			if(InsightAdministrator.getInsightAdministrator().showYesNoConfirmDialog(questionMessageBuffer.toString(), "Continue Anyway?") == false)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the parent task record for this task item.
	 */
	public CcTaskRecord getTaskRecord()
	{
		return taskRecord;
	}

	/**
	 * Returns the ID of this task item.
	 */
	public int getTaskItemID()
	{
		return taskItemID;
	}

	/**
	 * Sets the ID of this task item.
	 */
	public void setTaskItemID(int taskItemID)
	{
		this.taskItemID = taskItemID;
	}

	/**
	 * Returns a key identifying this task item, built from the server name and the task item ID.
	 */
	public Object getTaskItemKey()
	{
		// Key combines server name and ID, e.g. server "A" with ID 7 gives
		// "Server-A-TaskItemID-7". This keeps items with the same ID on different servers
		// distinct.
		return "Server-" + server.getName() + "-TaskItemID-" + getTaskItemID();
	}

	/**
	 * Returns true if this task item has been started, false otherwise.
	 */
	public boolean isTaskItemStarted()
	{
		// Zero or negative start times mean not started, matching the constructor's contract.
		return startTime > 0;
	}

	/**
	 * Starts this task item. This locks the task, updates the database with the start time,
	 * then calls startTaskItem() to perform the work associated with the task (provided by subclasses).
	 * If earlier items in the task are incomplete, the user will be asked through a popup
	 * dialog whether to skip ahead and do this item out of order.
	 *
	 * @param taskItemCompleter The AdminAccount starting the task item.
	 */
	public void startTaskItem(AdminAccount taskItemCompleter)
	{
		// The lock is taken before any time is written. If locking throws, no start time is stored
		// or sent.
		try
		{
			// Ask the user if it's okay to do this task item before the previous
			// ones have been completed
			if(skipAheadOfIncompleteTasks())
			{
				// Lock the task to prevent multiple people from running tasks
				// concurrently
				server.getCollectionServerConnector().lockTask(getTaskRecord(), server.getAdminAccount());

				// Set the start time for this item
				startTime = System.currentTimeMillis();
				// The same field later serves as the completing account once completeTime is set.
				this.taskItemCompleter = taskItemCompleter;
				server.getCollectionServerConnector().updateTaskItemStartTime(this);

				// If the start time in the parent task record has not been set yet,
				// set it now
				if(taskRecord.getStartTime() <= 0)
				{
					// Only the first item started sets the task start time; later starts leave it
					// alone.
					taskRecord.setStartTime(startTime);
					server.getCollectionServerConnector().updateTaskStartTime(taskRecord);
				}

				// Fire off the start task request
				startTaskItem();
			}
		}
		catch(CcTaskLockFailedException ex1)
		{
			// Show warning dialog to inform user that a task lock could not be obtained
			InsightAdministrator.getInsightAdministrator().showWarningDialog(ex1.toString(), "Start Task Item Failed");
		}
	}

	/**
	 * Returns the system time in milliseconds that this task item was started.
	 */
	public long getTaskItemStartTime()
	{
		return startTime;
	}

	/**
	 * Returns the system time in milliseconds that this task item was completed.
	 */
	public long getTaskItemCompleteTime()
	{
		return completeTime;
	}

	/**
	 * Returns true if this task has been completed, false otherwise.
	 */
	public boolean isTaskItemComplete()
	{
		return (completeTime > 0);
	}

	/**
	 * Sets the complete time for this task item to the current system time in milliseconds.
	 */
	public void setTaskItemComplete()
	{
		// Release the lock on the task record to allow other task items to run
		server.getCollectionServerConnector().unlockTask(getTaskRecord(), server.getAdminAccount());

		// Update the completion time for this item
		completeTime = System.currentTimeMillis();

		// The lock is released before the completion time is stored, so the release happens even
		// if the later update logs an error.
		server.getCollectionServerConnector().updateTaskItemCompletionTime(this);

		// If all other items have been complete, then set the complete time
		// in the task record
		if(taskRecord.allItemsComplete())
		{
			// The task completion time uses this item's time, since this is the last item to
			// finish.
			taskRecord.setCompleteTime(completeTime);
			server.getCollectionServerConnector().updateTaskCompletionTime(taskRecord);
		}

		// Notify any task listeners that the task has completed
		for(int i = 0; taskItemListeners != null && i < taskItemListeners.size(); i++)
		{
			((CcTaskItemListener)taskItemListeners.get(i)).taskItemCompleted(this);
		}
	}

	/**
	 * Used to unlock a task that fails or is cancelled. Completion time will not be recorded.
	 */
	public void setTaskItemCancelled()
	{
		// Release the lock on the task record to allow other task items to run
		server.getCollectionServerConnector().unlockTask(getTaskRecord(), server.getAdminAccount());
	}

	/**
	 * Returns the account that completed this item, or null if the item has not been complete
	 * yet.
	 */
	public AdminAccount getCompletedByAccount()
	{
		// Returns null until completed, even though the starting account is already stored.
		if(isTaskItemComplete() == true)
		{
			return taskItemCompleter;
		}

		return null;
	}

	/**
	 * Adds a task listener to this item.
	 */
	public void addTaskItemListener(CcTaskItemListener tiListener)
	{
		if(taskItemListeners == null)
		{
			// The listener list is created lazily; without this, setTaskItemComplete sees a null
			// list and notifies nobody.
			taskItemListeners = new Vector(1);
		}

		taskItemListeners.add(tiListener);
	}

	/*********************************************************************************************
	 *
	 * Methods Required by the Insight Administrator.
	 *
	 *********************************************************************************************/

	/**
	 * Returns true if this Object is a DatabaseRecord and has the same key.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof DatabaseRecord)
		{
			// Equality is by task item key. hashCode is not overridden to match.
			return equalsRecord((DatabaseRecord)obj);
		}

		return false;
	}

	/**
	 * Returns the primary key value for this object.
	 */
	public int getIndex()
	{
		return getTaskItemID();
	}

	/**
	 * Returns whether this record's key value equals the key value of another given DatabaseRecord.
	 */
	public boolean equalsRecord(DatabaseRecord aDatabaseRecord)
	{
		if( aDatabaseRecord instanceof CcTaskItem )
		{
			return getTaskItemKey().equals(((CcTaskItem)aDatabaseRecord).getTaskItemKey());
		}
		return false;
	}

	/*********************************************************************************************
	 *
	 * Methods Required in Order to Implement the 'Comparable' Interface.
	 *
	 *********************************************************************************************/

	/**
	 * Used to sort a list of task items. Uses getTaskItemType() to return a value
	 * representing the difference between this task item and the given task item.
	 *
	 * @param o the object to be compared.
	 */
	public int compareTo(Object o) throws ClassCastException
	{
		// Orders by type code only, so items of the same type compare as 0. Types are 0 to 3, so
		// the subtraction cannot overflow.
		return getTaskItemType() - ((CcAbstractTaskItem)o).getTaskItemType();
	}
}
