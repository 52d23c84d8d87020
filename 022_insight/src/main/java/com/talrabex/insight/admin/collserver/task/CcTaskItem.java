package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;

/**
 * This provides methods to handle the recording and display of information associated with
 * a particular item in the Collection Configurator. Subclasses describe how items associated
 * with their parent task are started and maintained.
 */
public interface CcTaskItem
      extends DatabaseRecord
{
	/**
	 * Task item types that are recognized by the Collection Configurator
	 */
	public static final int TASK_ITEM_UNKNOWN           = 0;
	/**
	 * These codes are stored in the ItemType column and mapped back to classes by
	 * CcTaskItemFactory. Existing values must not change.
	 */
	public static final int TASK_ITEM_INDEXER           = 1;
	public static final int TASK_ITEM_IMAGE_CREATION    = 2;
	public static final int TASK_ITEM_OBJECT_IMAGE_MAP  = 3;

	/**
	 * Returns the parent task record for this task item.
	 */
	public CcTaskRecord getTaskRecord();

	/**
	 * Returns the ID of this task item.
	 */
	public int getTaskItemID();

	/**
	 * Sets the ID of this task item.
	 */
	public void setTaskItemID(int taskItemID);

	/**
	 * Returns the name of this type of task item.
	 */
	public String getTaskItemName();

	/**
	 * Returns the integer value that represents what type of task item this is.
	 */
	public int getTaskItemType();

	/**
	 * Returns a key identifying this task item.
	 */
	public Object getTaskItemKey();

	/**
	 * Returns true if this task item has been started, false otherwise.
	 */
	public boolean isTaskItemStarted();

	/**
	 * Starts this task item. This updates the database with the start time,
	 * then calls startTaskItem() to perform the work associated with the task (provided by subclasses).
	 *
	 * @param taskItemCompleter The AdminAccount starting the task item.
	 */
	public void startTaskItem(AdminAccount taskItemCompleter);

	/**
	 * Returns the system time in milliseconds that this task item was started.
	 */
	public long getTaskItemStartTime();

	/**
	 * Returns the system time in milliseconds that this task item was completed.
	 */
	public long getTaskItemCompleteTime();

	/**
	 * Returns true if this task has been completed, false otherwise.
	 */
	public boolean isTaskItemComplete();

	/**
	 * Sets the complete time for this task item to the current system time in milliseconds and
	 * releases the lock on the task record so other task items can be run.
	 */
	public void setTaskItemComplete();

	/**
	 * Releases the lock on the task record so other task items can be run, but does not set a
	 * completion time because the task has been cancelled.
	 */
	public void setTaskItemCancelled();

	/**
	 * Returns the account that completed this item, or null if the item has not been complete
	 * yet.
	 */
	public AdminAccount getCompletedByAccount();

	/**
	 * Adds a task listener to this item.
	 */
	public void addTaskItemListener(CcTaskItemListener tiListener);

	/**
	 * Returns an EditComponent sized appropriately and filled with editable fields if applicable
	 * for this type of TaskItem.
	 */
	public EditComponent getTaskItemComponent();
}
