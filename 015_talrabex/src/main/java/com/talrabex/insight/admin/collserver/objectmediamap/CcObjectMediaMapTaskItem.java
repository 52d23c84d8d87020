package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.task.CcAbstractTaskItem;
import com.talrabex.insight.admin.collserver.task.CcTaskOpenItemEditComponent;
import com.talrabex.insight.admin.collserver.task.CcTaskRecord;
import com.talrabex.insight.server.Debug;

/**
* Maintains a single item in a collection creation task that opens the
* object-media mapping editor.
*
*/
public class CcObjectMediaMapTaskItem
	extends CcAbstractTaskItem

{


	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	*/
	public static void debugOut(String s) {

		debugOut(s, Debug.MEDIUM);
	}

	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	* @param level  The debug level of the current message.
	*/
	public static void debugOut(String s, int level) {

		Debug.debugOut("CcObjectMediaMapTaskItem: " + s, level);
	}


    protected	String taskItemName;



	public	CcObjectMediaMapTaskItem(CollectionServer collectionServer, CcTaskRecord taskRecord,
										int uniqueTaskID, String taskItemName,
											long startTime, long completeTime,
												AdminAccount creatingAccount) {

		super(collectionServer, taskRecord, uniqueTaskID, startTime, completeTime,
											creatingAccount);

		this.taskItemName = taskItemName;
	}

	/**
	* Returns a unique identifier for this type of item.
	*
	* @return The item type.
	*/
	public int getTaskItemType() {

		// Fixed type code for this item kind; it has to stay distinct from the codes of other task
		// item types.
		return TASK_ITEM_OBJECT_IMAGE_MAP;
	}

	/**
	* Returns a display name for this item type.
	*
	* @return The display name.
	*/
	public String getTaskItemName() {

		// A null or empty name is replaced with the default once and stored, so later calls return
		// the same string.
		if (taskItemName == null || taskItemName.length() == 0) taskItemName = "Task object-image mapping";
		return taskItemName;
	}

	/**
	* Returns an edit component associated with this item type or an item instance.
	*
	* @return An Insight Administrator edit component.
	*/
    public EditComponent getTaskItemComponent() {

		// The edit component is told whether the item has finished: completeTime > 0 counts as
		// complete, and 0 or less as not yet done.
		CcTaskOpenItemEditComponent econ = new CcTaskOpenItemEditComponent(this, "Map Objects to Images", completeTime > 0);
		// The component is registered as a listener, so every call adds one more listener.
		this.addTaskItemListener(econ);
		return econ;
	}


	public void startTaskItem() {
	}
}
