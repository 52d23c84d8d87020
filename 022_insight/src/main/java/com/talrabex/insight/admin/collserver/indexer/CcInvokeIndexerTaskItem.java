package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.task.CcAbstractTaskItem;
import com.talrabex.insight.admin.collserver.task.CcTaskOpenItemEditComponent;
import com.talrabex.insight.admin.collserver.task.CcTaskRecord;
import com.talrabex.insight.server.Debug;

/**
 * An InScribe Admin task item implementation to invoke the Trinity Indexer process
 * 
 */
public class CcInvokeIndexerTaskItem extends CcAbstractTaskItem {

	protected String taskItemName;

  /**
   * Output debug message with default priority (2).
   */
  public static void debugOut(String msg) {

    debugOut(msg, 2);
  }

	/**
	 * Output debug message with requested priority.
   *
   * @param msg  The message to print.
   * @param level  The priority [0-3]
   */
  public static void debugOut(String msg, int level) {

    Debug.debugOut("CcInvokeIndexerTaskItem: " + msg, level);
  }

	/**
	 * CcInvokeIndexerTaskItem constructor 
	 * 
   * @param   collectionServer The collection server for this task item
   * @param   taskRecord The CcTaskRecord for this task item's containing task
	 * @param   taskItemID The id for this task item 
	 * @param   taskItemName The name for this task item
	 * @param   startTime The start date for this task item
	 * @param   completeTime The completion date for this task item
	 * @param   startedByAdmin The administrator account which started this task item
	 */
	public CcInvokeIndexerTaskItem (	CollectionServer collectionServer,
																		CcTaskRecord taskRecord,
																		int taskItemID, 
																		String taskItemName,
																		long startTime,
																		long completeTime,
																		AdminAccount startedByAdmin) {
																			
		// The name is kept here rather than passed to the superclass, so getTaskItemName is the
		// only source for it.
		super(	collectionServer, taskRecord, taskItemID,startTime, completeTime, startedByAdmin);
		this.taskItemName = taskItemName;
	}


	/**
	 * Get the component which displays and edits this CcInvokeIndexerTaskItem.
	 *
	 * @return The CcInvokeIndexerTaskItem's EditComponent component.
	 */
	public EditComponent getTaskItemComponent (){
	
		// The editor is opened read-only-style as completed when completeTime is positive; a zero
		// or negative completeTime marks the item as still open.
		CcTaskOpenItemEditComponent component = new CcTaskOpenItemEditComponent (this, "Invoke Indexer", 
									(completeTime > 0) ? true : false);
	
  	// Registering the component as a listener lets later changes to this task item reach the open
  	// editor.
  	addTaskItemListener (component);
  	return (EditComponent) component;
	}


	/**
	 * Gets the name of this task item
	 *
	 * @return The task item's name
	 */
	public String getTaskItemName (){

		// A null or empty name is replaced by the default and stored, so every later call returns
		// the same non-empty name.
		if (taskItemName == null || taskItemName.length() == 0)
			taskItemName = "Invoke Indexer";

		return taskItemName;
	}


	/**
	 * Get the type of this task item.
	 *
	 * @return The task item's type.
	 */
	public int getTaskItemType (){

		// Fixed type code for this task item kind; callers that switch on the type rely on this
		// value staying 1.
		return TASK_ITEM_INDEXER;
	}


	/**
	 * Launch the CcInvokeIndexerTaskItem's Editing component.
	 */
	public void startTaskItem (){
	
		server.editInvokeIndexer (this);
	}
}
