package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.indexer.CcInvokeIndexerTaskItem;
import com.talrabex.insight.admin.collserver.mediacreation.CcImageCreationTaskItem;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectMediaMapTaskItem;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class represents a Collection Server Task
 *
 */
public class CcTaskRecord extends EditableDataObject implements DatabaseRecord
{
	protected int                       	taskID;
	protected String                    	name;
	protected String                    	description;
	protected long                      	startTime;
	protected long                      	completeTime;
	/**
	 * The list order defines prerequisite order, as used by getPreviousIncompleteTaskItems.
	 */
	protected List                      	taskItems = new Vector();
	/**
	 * This holds the item list that save() replaced, so the commit can tell which items were
	 * dropped.
	 */
	protected List                      	originalTaskItems = new Vector();
	protected List                      	assignedAccounts = new Vector();
	protected boolean               		isTaskLocked;
	protected AdminAccount              	taskLocker;

	protected CollectionServer      		collectionServer;
	protected CcTaskRecordEditComponent
											editComponent = null;

	protected CcTaskOpenEditComponent
											openEditComponent = null;
	
	protected ListItemSelector              itemSelector = null;
	
	protected boolean						isOpeningTask = false;

	public CcTaskRecord(CollectionServer collectionServer,
			    int taskID, 
						String name, 
						String description, 
						long startTime,
                        				long completeTime, 
						AdminAccount taskLocker)
	{
		this.collectionServer = collectionServer;
		this.taskID = taskID;
		this.name = name;
		this.description = description;
		this.startTime = startTime;
		this.completeTime = completeTime;
		this.taskLocker = taskLocker;
		// The locked flag follows from whether a locker account was given.
		setTaskIsLocked((taskLocker != null));
	}

	public String getTaskName()  { return name; }
    public String getDescription() { return description;}
	public long getStartTime()  { return startTime; }
	public long getCompleteTime() { return completeTime; }
	public boolean isTaskLocked() { return isTaskLocked; }
	public AdminAccount getTaskLocker()  { return taskLocker; }
	public boolean isOpeningTask() { return isOpeningTask; }


	public int getTaskLockerID()
	{
		if(taskLocker == null) {
			// -1 stands for "no locker". equalsRecord compares this value so that two unlocked
			// records match.
			return -1;
		}
	
		return taskLocker.getIndex();
	}

	public List getTaskItems() { return taskItems; }
	public List getOriginalTaskItems() { return originalTaskItems; }
	public List getAssignedAccounts() { return assignedAccounts; }
	


	public void setTaskName(String taskName) {this.name = taskName;}
	public void setDescription(String description) { this.description = description;}
	public void setStartTime(long startTime) { this.startTime = startTime; refreshOpenTaskComponent();}
	public void setCompleteTime(long completeTime) { this.completeTime = completeTime; refreshOpenTaskComponent();}
	public void setTaskIsLocked(boolean val) {this.isTaskLocked = val;}
	public void setTaskLocker(AdminAccount taskLocker) { this.taskLocker = taskLocker;}
	public void setIsOpeningTask(boolean val) { isOpeningTask = val; }


	public String toString()  { return getTaskName(); }
	
	public void addTaskItem(CcTaskItem item)
	{
		// Null and duplicate items are ignored. Duplicates are detected with the items' own
		// equals.
		if((item != null) && !taskItems.contains(item)) {
			taskItems.add(item);
		}
	}
	
	public void assignAccount(AdminAccount account)
	{
		if((account != null) && !assignedAccounts.contains(account)) {
			assignedAccounts.add(account);
		}
	}

	public boolean isAssignedUser(AdminAccount account) {
		if(assignedAccounts !=  null) {
			return assignedAccounts.contains(account);
		}

		return false;
	}




	/**
	 * Returns every incomplete item that comes before the given one in list order. The result is
	 * empty if the item is first or is not in the list.
	 */
	public List getPreviousIncompleteTaskItems(CcTaskItem taskItem) {
		List itemList = new Vector(1);

		int checkRecordIndex = -1;
		if(taskItems != null) {
			checkRecordIndex = taskItems.indexOf(taskItem);
		}

		if(checkRecordIndex > 0) {
			CcTaskItem preRequisiteItem = null;

			for(int i = 0; i < checkRecordIndex; i++) {
				if((taskItems != null) && (i < taskItems.size())) {
					preRequisiteItem = (CcTaskItem)taskItems.get(i);

					if(!preRequisiteItem.isTaskItemComplete()) {
						itemList.add(preRequisiteItem);
					}
				}
			}
		}

		return itemList;
	}

		/**
		 * The IIdentifiableObject interface method that returns a unique
		 * identifier for this DataObject.
		 * @return the unique identifier for this DataObject.
		 */
		public String getUniqueIdentifier()
		{
			// The "Task-" prefix keeps task identifiers distinct from those of other data objects
			// that share an index.
			return "Task-" +  getIndex();
		}

	/**
		 * Gets the <code>EditComponent</code> to be displayed in the
		 * user interface for editing.
		 * @return  the EditComponet.
		 */
		public EditComponent getEditComponent()
		{
			// In open mode the read-only view is returned, and editComponent is left as it was.
			if( isOpeningTask() ) {
				return getOpenTaskComponent();
			}
			
			// A new component is built on each call. save() reads from whichever component was
			// built most recently.
			editComponent = new CcTaskRecordEditComponent();
	
			editComponent.getNameField().setText(this.name);
			editComponent.getDescriptionTextArea().setText(this.description);
	
			for(int i = 0; i < taskItems.size(); i++) {
				if(taskItems.get(i) instanceof CcInvokeIndexerTaskItem) {
					editComponent.getInvokeIndexerCheckBox().setSelected(true);
				} else if(taskItems.get(i) instanceof CcImageCreationTaskItem) {
					editComponent.getCreateImagesCheckBox().setSelected(true);
				} else if(taskItems.get(i) instanceof CcObjectMediaMapTaskItem) {
					editComponent.getMapObjectsCheckBox().setSelected(true);
				}
			}
	
			// Setup the ListItemSelector
			// Iterate through the accounts in this task and get the account ids
			if(assignedAccounts == null) {
				assignedAccounts = new Vector();
			}
			
			Vector assignedAccountIDs = new Vector();
			Iterator it = assignedAccounts.iterator();
			while(it.hasNext()) {
				AdminAccount acc = (AdminAccount)it.next();
				assignedAccountIDs.addElement(new Integer(acc.getIndex()));
			}
	
			// The selector is stored in a field because save() reads the chosen accounts back from
			// it.
			itemSelector = new ListItemSelector("Available Users:", "Assign To:",
							collectionServer.getAdminAccounts(),
							assignedAccountIDs);
	
			editComponent.getAssignToPanel().add(itemSelector);
	
			// Set the cursor in the name field
			editComponent.getNameField().selectAll();
			editComponent.getNameField().requestFocus();
	
			return editComponent;
		}


	/**
	 * Returns the cancel button text to be displayed in the edit window.
	 * If the task is being opened then the function returns 'Close'
	 * else it calls super.getCancelButtonText();
	 * @return  the Cancel button text.
	 */
	public String getCancelButtonText()
	{
		if( isOpeningTask() ) {
			return "Close";
		}

		return super.getCancelButtonText();
	}


	/**
	 * Save button is not required in the 'open' mode
	 * @return  true if the save button should be shown.
	 */
	public boolean getShowSaveButton()
	{
		if( isOpeningTask() ) {
			return false;
		}

		return true;
	}



	/**
		 * This method is called when the data object is to
		 * be saved.
		 */
		 public void save()
		 {
			 debugOut("Save...", Debug.HIGH);
        
						// Saving from the read-only view only closes it, so nothing is committed.
						if(isOpeningTask) {
							cancel();
							return;
						}
	
			// requiresCommit is reset here and presumably set by hasChanged when a difference is
			// found. The commit-or-cancel choice below depends on that.
			requiresCommit = false;

			if(hasChanged(name, editComponent.getNameField().getText())) {
				this.name = editComponent.getNameField().getText();
			}
	
			if(hasChanged(description, editComponent.getDescriptionTextArea().getText())) {
				this.description = editComponent.getDescriptionTextArea().getText();
			}
	
			Vector newTaskItems = getTaskItemsFromEditComponent();
			
			if(hasChanged(taskItems, newTaskItems)) {
				// The old list is kept only when the items changed. Otherwise originalTaskItems
				// keeps its earlier value.
				originalTaskItems = taskItems;
				taskItems = newTaskItems;
			}
	
			// Now take care of the possible list item changes
            IndexedObject[] indexedObjectsArray = itemSelector.getChosenItems();
			
			Vector newAssignedAccounts = new Vector();
			for(int i = 0; i < indexedObjectsArray.length; i++) {
				newAssignedAccounts.addElement(indexedObjectsArray[i]);
			}	
			
			if(hasChanged(assignedAccounts, newAssignedAccounts)) {
				assignedAccounts = newAssignedAccounts;
			}
				
			// The edit counts as finished even when nothing changed, in which case the edit is
			// only cancelled.
			creationCompleted = true;
	
			if(requiresCommit) {
				collectionServer.commitDataObject(this);
			} else {
				collectionServer.cancelEdit(this);
			}
		}


		public void cancel()
		{
			debugOut("Cancel...", Debug.HIGH);
			editComponent = null;
			collectionServer.cancelEdit(this);
		}
	
		/*
		* Returns the title for the edit window
		*/
		public String getEditWindowTitle()
		{
			if( isOpeningTask() ) {
				return "Open Task: " + name;
			}
				
			return "Edit Task: " + name;
		}

		/**
		 * Returns the Icon for the edit window
		 */
		public ImageIcon getEditWindowIcon()
		{
			return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
		}




	/**
		 * Gets the read-only <code>EditComponent</code> displayed
		 * when the task is opened.
		 * @return  the EditComponet.
		 */
		public EditComponent getOpenTaskComponent()
		{
			openEditComponent = new CcTaskOpenEditComponent();
	
			openEditComponent.getNameField().setText(this.name);
			
			openEditComponent.getDescriptionTextArea().setText(this.description);

			// get the account names
			String assignToStr = "";
			
			Iterator it = assignedAccounts.iterator();
			while(it.hasNext()) {
				// Each account name goes on its own line. An empty list gives an empty text area.
				assignToStr += ( ( (AdminAccount)it.next() ).getName() ) + "\n";
			}
			
			openEditComponent.getAssignedToTextArea().setText(assignToStr);
			
			refreshOpenTaskComponent();
			
				// sort the items by their index
			Collections.sort(taskItems);

			// open each item
			int itemCount = 0;
			
			for(int i = 0; i < taskItems.size(); i++) {
			
				CcTaskOpenItemEditComponent item = 
					(CcTaskOpenItemEditComponent)( (CcTaskItem)taskItems.get(i) ).getTaskItemComponent();
					
				if(item != null) {
					itemCount++;
					// Numbers run 1, 2, 3 and count only items that have a component, so skipped
					// items leave no gaps.
					item.setNumberLabel(itemCount);
					openEditComponent.getItemsPanel().add(item);
				}
			}
			
			return openEditComponent;
		}


		public void refreshOpenTaskComponent()
		{
			if(openEditComponent != null) {
				String starTimeStr = "Not started";
				// A time of 0 or less means "never set", because new items are created with 0L
				// times.
				if(startTime > 0) {
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
					starTimeStr = df.format(new Date(startTime));
				}
				
				openEditComponent.getStartedField().setText(starTimeStr);
				
				String completeTimeStr = "Not completed";
				if(completeTime > 0) {
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
					completeTimeStr = df.format(new Date(completeTime));
				}
				
				openEditComponent.getCompletedField().setText(completeTimeStr);
			}
		}



	/**
	 * Implementation of the DatabaseRecord Interface.
	 * @return the index of the object.
	 */
	public int getIndex()
	{
		return taskID;
	}

	/**
	 * Implementation of the DatabaseRecord Interface.
	 * @param dr
	 * @return true if the fields exactly equal.
	 */
	public boolean equalsRecord(DatabaseRecord dr)
	{
		if(dr instanceof CcTaskRecord) {
			CcTaskRecord t = (CcTaskRecord)dr;
			// Item and account lists are compared as sets, in both directions, so order and
			// duplicates are ignored.
			return (getIndex() == t.getIndex() &&
						stringsAreEqual(getTaskName(), t.getTaskName()) &&
						stringsAreEqual(getDescription(), t.getDescription()) &&
						getStartTime() == t.getStartTime() &&
						getCompleteTime() == t.getCompleteTime() &&
						isTaskLocked() == t.isTaskLocked() &&
						getTaskLockerID() == t.getTaskLockerID() &&

						getTaskItems().containsAll(t.getTaskItems()) &&
						t.getTaskItems().containsAll(getTaskItems()) &&

						getAssignedAccounts().containsAll(t.getAssignedAccounts()) &&
						t.getAssignedAccounts().containsAll(getAssignedAccounts())

						);
		} else {
			// A record of any other type is equal only to this same object.
			return (dr == this);
		}
	}


	/**
	 * For the task items chosen in the edit component,
	 * this method returns a vector of current task items with their
	 * types matching the type chosen in the edit component.
	 * If a type is chosen in the edit component but there are no existing
	 * task items with that type, then a new task item is created and added.
	 * Only ONE task item of each type is kept.
	 * The edit component contains 3 checkboxes.. if all were checked when task
	 * was first created and updated, there would be a task item created of each
	 * type.
	 */
	private Vector getTaskItemsFromEditComponent()
	{
		// Codes 1, 2 and 3 must match the type codes in the switch below and the ones
		// CcTaskItemFactory receives.
		Integer indexer = new Integer(CcTaskItem.TASK_ITEM_INDEXER);
		Integer imageCreator = new Integer(CcTaskItem.TASK_ITEM_IMAGE_CREATION);
		Integer objectMapper = new Integer(CcTaskItem.TASK_ITEM_OBJECT_IMAGE_MAP);

		Vector chosenItemTypes = new Vector();

		if(editComponent.getInvokeIndexerCheckBox().isSelected()) {
			chosenItemTypes.add(indexer);
		}

		if(editComponent.getCreateImagesCheckBox().isSelected()) {
			chosenItemTypes.add(imageCreator);
		}

		if(editComponent.getMapObjectsCheckBox().isSelected()) {
			chosenItemTypes.add(objectMapper);
		}

		Vector toAdd = new Vector();

		CcTaskItem tItem = null;
		Iterator it = taskItems.iterator();
		while( it.hasNext() ) {
			tItem = (CcTaskItem)it.next();

			switch(tItem.getTaskItemType()) {
				case CcTaskItem.TASK_ITEM_INDEXER:
					if(chosenItemTypes.contains(indexer)) {
						toAdd.add(tItem);
						// The type is removed once matched, so only the first existing item of
						// each type is kept and later duplicates are dropped.
						chosenItemTypes.removeElement(indexer);
					}
					break;

				case CcTaskItem.TASK_ITEM_IMAGE_CREATION:
					if(chosenItemTypes.contains(imageCreator)) {
						toAdd.add(tItem);
						chosenItemTypes.removeElement(imageCreator);
					}
					break;

				case CcTaskItem.TASK_ITEM_OBJECT_IMAGE_MAP:
					if(chosenItemTypes.contains(objectMapper)) {
						toAdd.add(tItem);
						chosenItemTypes.removeElement(objectMapper);
					}
					break;
			}
		}



		// if there are any remaining chosenItemType items, these task
		// Items need to be created
		for(int i = 0; i < chosenItemTypes.size(); i++) {
			int itemType = ( (Integer)chosenItemTypes.elementAt(i) ).intValue();
			// Each new item takes a new ID from the server. The item has an empty name and zero
			// times, meaning not started.
			int uniqueID = collectionServer.getCollectionServerConnector().getNextValidTaskItemID();
			
			toAdd.add( CcTaskItemFactory.getTaskItem(collectionServer, this, uniqueID,
													"", itemType, 0L, 0L, null) );
		}

		return toAdd;
	}


	public boolean allItemsComplete() {
		CcTaskItem tItem = null;
		Iterator it = taskItems.iterator();
		while( it.hasNext() ) {
			tItem = (CcTaskItem)it.next();
			// An item with a completion time of 0 or less counts as incomplete. An empty item list
			// returns true.
			if(tItem.getTaskItemCompleteTime() <= 0) {
				return false;
			}
		}

		return true;
	}


	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int priority) {
		Debug.debugOut(new StringBuffer().append("CcTaskRecord: " +
		message).toString(), priority);
	}

}
