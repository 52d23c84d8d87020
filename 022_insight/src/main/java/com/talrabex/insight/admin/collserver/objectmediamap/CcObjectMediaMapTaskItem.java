package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.task.CcAbstractTaskItem;
import com.talrabex.insight.admin.collserver.task.CcTaskOpenItemEditComponent;
import com.talrabex.insight.admin.collserver.task.CcTaskRecord;
import com.talrabex.insight.server.Debug;

public class CcObjectMediaMapTaskItem
	extends CcAbstractTaskItem
{
	/**
	 * This class represents a task item for running the wizard that allows
	 * objects to be mapped to images within a Collection Conversion
	 * configuration.
	 */

	//**************************************
	// Instance variables
	//**************************************

	protected String taskItemName;

	/**
	 * Writes logging information to the server if logging is enabled or if
	 * the message priority is high enough.
	 *
	 * @param msg The message to log.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	/**
	 * Writes logging information to the server if logging is enabled or if
	 * the message priority is high enough.
	 *
	 * @param msg			The message to log.
	 * @param logLevel 		The priority level of the message.
	 */
	public static void debugOut(String msg, int logLevel)
	{
		Debug.debugOut("CcObjectMediaMapTaskItem: " + msg, logLevel);
	}

    /**
     * Constructor
     *
	 * @param server 		The Collection Server.
	 * @param taskRec		The task record.
     * @param taskItemIdx	The index of this task item.
     * @param itemName 		The name of this task item
     * @param startTime 	The task item start time
     * @param completeTime 	The task item completion time
	 * @param insightAdmin	The Insight administrator.
     */
    public CcObjectMediaMapTaskItem(CollectionServer server, CcTaskRecord taskRec, int taskItemIdx,
    		String itemName, long startTime, long completeTime, AdminAccount insightAdmin)
    {
    	super(server, taskRec, taskItemIdx, startTime, completeTime, insightAdmin);
    	taskItemName = itemName;
    }

    /**
     * Creates the edit component for this task item.
     *
     * @return The component for editing this task item.
     */
	public EditComponent getTaskItemComponent()
	{
		// The component opens read-only-or-complete based on completeTime; any value above zero
		// counts as completed.
		CcTaskOpenItemEditComponent tic = new CcTaskOpenItemEditComponent(this, "Map Objects to Images",
				(completeTime > 0));
		addTaskItemListener(tic);
		return(tic);
	}

    /**
     * Gets this task item's name.
     *
     * @return The object representation of this task item.
     */
	public String getTaskItemName()
	{
		// An empty or null name is replaced once with a default and the default is kept in the
		// field.
		if (taskItemName == null || taskItemName.length() == 0)
		{
			taskItemName = "Task object-image mapping";
		}
		return(taskItemName);
	}

    /**
     * Get the type for this item
     *
     * @return The item's type.
     */
    public int getTaskItemType()
    {
    	// Type 3 identifies this item as the object-image mapping task among task item types.
    	return(3);
    }

   	/**
     * Starts the execution of this task item.
     */
   	public void startTaskItem()
   	{
		server.manageObjectImageMappings(this);
	}
}
