package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.task.CcAbstractTaskItem;
import com.talrabex.insight.admin.collserver.task.CcTaskOpenItemEditComponent;
import com.talrabex.insight.admin.collserver.task.CcTaskRecord;
import com.talrabex.insight.server.Debug;

/*
*  <b>Description:</b> 
*  Task Mini-Controller for invoking the indexer.
*/
public class CcInvokeIndexerTaskItem extends CcAbstractTaskItem
{

   protected String taskItemName;
   
   
   /**
	*  Debug Output
	*/
	public static void debugOut(String message)
	{
		// Routes through the two-argument form so every message from this class carries the same
		// prefix, at level 2 unless a level is given.
		CcInvokeIndexerTaskItem.debugOut(message, 2);
	}
	
	
	/**
	*  Debug Output
	*/
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("CcInvokeIndexerTaskItem: " + message, debugLevel);
	}
	
	
	/**
    *  Constructor
    */
	public CcInvokeIndexerTaskItem(CollectionServer collectionServer,
											CcTaskRecord taskRecord,
											int taskType,
											String taskItemName,
											long scheduledStartIdentifier,
											long taskStartTime,
											AdminAccount adminAccount)
	{
		super(collectionServer, taskRecord, taskType, scheduledStartIdentifier, taskStartTime, adminAccount);

		// May be null or empty; getTaskItemName then falls back to the fixed label.
		this.taskItemName = taskItemName;
	}
	
	
	/**
	 *  Starts the task item.
	 */
	public void startTaskItem()
	{
	}
	
	
	/**
    *  This method returns an edit component that contains any and all data entry
    *  or feedback output elements required for the user to view details and or 
    *  interact with this taskitem.
    *
    *  @return  The EditComponent to display for this task item object.
    */
	public EditComponent getTaskItemComponent()
	{
		// The third argument is true only once completeTime is positive, so a task that has not
		// finished gets the open-item view.
		CcTaskOpenItemEditComponent component = new CcTaskOpenItemEditComponent(this, "Invoke Indexer", this.completeTime > 0);
		// Registers the component so it hears later changes to this item; each call adds one more
		// listener.
		this.addTaskItemListener(component);
		return component;
	}
	
	
	/**
    *  This method returns the task item name for use in the task tree
    *  
    *  @return String to display in the task tree widget
    */
	public String getTaskItemName()
	{
		// Replaces a null or empty name once and keeps it, so later calls return the stored label.
		if (this.taskItemName == null || this.taskItemName.length() == 0)
		{
			this.taskItemName = "Invoke Indexer";
		}
		
		return this.taskItemName;
	}
	
	
	/**
    *  This method returns the type of this task item.
    *  
    *  @return the indexer task item type
    */
	public int getTaskItemType()
	{
		// Fixed type code for the invoke-indexer item; other task item types use different codes.
		return TASK_ITEM_INDEXER;
	}

}
