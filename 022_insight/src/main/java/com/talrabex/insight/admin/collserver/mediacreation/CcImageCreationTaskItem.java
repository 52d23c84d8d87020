package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.task.CcAbstractTaskItem;
import com.talrabex.insight.admin.collserver.task.CcTaskOpenItemEditComponent;
import com.talrabex.insight.admin.collserver.task.CcTaskRecord;
import com.talrabex.insight.server.Debug;

/**
 * Task item for image creation. Editing happens through the server's image creation editor rather
 * than a component of its own.
 */
public class CcImageCreationTaskItem extends CcAbstractTaskItem {

	protected String taskItemName = null;

	public static void debugOut(String msg) {debugOut(msg, Debug.MEDIUM);}
	public static void debugOut(String msg, int level) {Debug.debugOut("CcImageCreationTaskItem: " + msg, level);}

	public CcImageCreationTaskItem(CollectionServer server, CcTaskRecord taskRecord, int id, String taskItemName, long startTime, long stopTime,  AdminAccount adminAccount) {
		super(server, taskRecord, id, startTime, stopTime, adminAccount);
		this.taskItemName = taskItemName;
	}

//--------------------------------------------------
// Public methods
//--------------------------------------------------

	/** @return the component the user can use to set up this task item.
	 */
	public EditComponent getTaskItemComponent() {
		// The edit component opens in a completed state when completeTime is positive. It is
		// registered as a listener so it follows later changes to this item.
		CcTaskOpenItemEditComponent editComponent = new CcTaskOpenItemEditComponent(this, "Create Images", (completeTime > 0));
		addTaskItemListener(editComponent);
		return editComponent;
	}

	/** @return the name of this CcTaskItem.
	 */
	public String getTaskItemName() {
		// A null or empty name is replaced with the default and stored, so later calls return the
		// same string.
		if (taskItemName == null || taskItemName.length() == 0)
			taskItemName = "Image creation";
		return taskItemName;
	}

	/** @return the type of this task item.
	 */
	public int getTaskItemType() {return TASK_ITEM_IMAGE_CREATION;}

	/** Hands this task item to the server's image creation editor.
	 */
	public void startTaskItem() {
		// Starting the item only passes it to the server editor; nothing runs here directly.
		server.editImageCreation(this);
	}
}
