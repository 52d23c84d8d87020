package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.indexer.CcInvokeIndexerTaskItem;
import com.talrabex.insight.admin.collserver.mediacreation.CcImageCreationTaskItem;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectMediaMapTaskItem;

/**
 * Maps a stored item type code to the concrete task item class.
 */
public class CcTaskItemFactory
{
	/**
	 * Returns a CcTaskItem representing a known type of task item or null for an
	 * unknown type of task item.
	 *
	 * @param server the CollectionServer that this task belongs to
	 * @param task the task record that this task item belongs to
	 * @param recordID the primary record ID of this task item at the collection server
	 * @param taskItemName the name of this task item
	 * @param itemCode code representing the type of task item
	 * @param startTime milliseconds time of this task item's run start
	 * @param completeTime milliseconds time of this task item's run completion
	 * @param completedBy the account that completed this task item
	 */
	public static CcTaskItem getTaskItem(CollectionServer server, CcTaskRecord task, int recordID, String taskItemName, int itemCode, long startTime, long completeTime, AdminAccount completedBy)
	{
		// Return a new Indexer, Image Creation or Object Image Map task item
		if(itemCode == CcTaskItem.TASK_ITEM_INDEXER)
		{
			// Argument order here differs from the base constructor because taskItemName is passed
			// through as well.
			return new CcInvokeIndexerTaskItem(server, task, recordID, taskItemName, startTime, completeTime, completedBy);
		}
		else if(itemCode == CcTaskItem.TASK_ITEM_IMAGE_CREATION)
		{
			return new CcImageCreationTaskItem(server, task, recordID, taskItemName, startTime, completeTime, completedBy);
		}
		else if(itemCode == CcTaskItem.TASK_ITEM_OBJECT_IMAGE_MAP)
		{
			return new CcObjectMediaMapTaskItem(server, task, recordID, taskItemName, startTime, completeTime, completedBy);
		}

		// If we reach this point, the task item code is unrecognized
		return null;
	}

}
