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
 * A task stored on a collection server. It holds ordered task items, the assigned admin accounts
 * and lock state, and it builds either an edit view or a read-only open view depending on
 * isOpeningTask.
 */
public class CcTaskRecord extends EditableDataObject implements DatabaseRecord
{
    protected int taskID;
    protected String name;
    protected String description;
    protected long startTime;
    protected long completeTime;
    protected List taskItems = new Vector();
    /**
     * Holds the item list from before the last save that changed the items, so the earlier set is
     * still available after taskItems is replaced.
     */
    protected List originalTaskItems = new Vector();
    protected List assignedAccounts = new Vector();
    protected boolean isTaskLocked;
    protected AdminAccount taskLocker;
    protected CollectionServer collectionServer;
    protected CcTaskRecordEditComponent editComponent = null;
    protected CcTaskOpenEditComponent openEditComponent = null;
    protected ListItemSelector itemSelector = null;
    protected boolean isOpeningTask = false;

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
        // The lock flag is derived from whether a locker was given. Later setters can change the
        // flag and the locker independently.
        setTaskIsLocked(taskLocker != null);

    } // CcTaskRecord()

    /**
     * Gets the name for this task.
     *
     * @return  <code>String</code> the name for this task.
     */
    public String getTaskName() { return name; }

    /**
     * Gets the description for this task.
     *
     * @return  <code>String</code> the description for this task.
     */
    public String getDescription() { return description; }

    /**
     * Gets when this task was started.
     *
     * @return  <code>long</code> the start time for this task.
     *                            0 if not started.
     */
    public long getStartTime() { return startTime; }

    /**
     * Gets when this task was completed.
     * 
     * @return  <code>long</code> the completed time for this task.
     *                            0 if task is still opened.
     */
    public long getCompleteTime() { return completeTime; }

    /**
     * Gets whether or not this task is locked.
     *
     * @return  <code>boolean</code> true if the task is locked.
     *                               false otherwise.
     */
    public boolean isTaskLocked() { return isTaskLocked; }

    /**
     * Gets the locker for the files in this task.
     *
     * @return  <code>AdminAccount</code> the locker.
     *                                    null if the task is not locked.
     */
    public AdminAccount getTaskLocker() { return taskLocker; }

    /**
     * Gets whether or not an <code>AdminConsole</code> is opening and
     * viewing this task.  Opening a task means viewing
     * the details and status of its items.
     *
     * @return <code>boolean</code> true if an <code>AdminConsole</code> is
     *                              opening this task. false otherwise.
     *
     */
    public boolean isOpeningTask() { return isOpeningTask; }

    /**
     * Returns the task locker's ID as an <code>int</code>.
     *
     * @return <code>int</code> the task locker's ID.
     *                          -1 if the locker is null.
     */
    public int getTaskLockerID ()
    {
        // -1 stands for no locker, so two unlocked records compare equal in equalsRecord.
        if (taskLocker == null)
             return -1;

        return taskLocker.getIndex();
    }

    /**
     * Gets the ordered list of <code>CcTaskItem</code> objects.
     *
     * @return <code>List</code> the list of task items.
     */
    public List getTaskItems() { return taskItems; }

    /**
     * Gets the original list of <code>CcTaskItem</code> objects when
     * a task is in the process of being edited.  The task items in this
     * list will remain the same until the up-to-date set of task items
     * is saved.
     *
     * @return <code>List</code> the original list of task items.
     */
    public List getOriginalTaskItems() { return originalTaskItems; }

    /**
     * Gets the list of <code>AdminAccount</code> objects assigned to this task.
     *
     * @return <code>List</code> the list of assigned accounts.
     */
    public List getAssignedAccounts() { return assignedAccounts; }

    /**
     * Sets the name for this task.
     *
     * @param name  <code>String</code> the name for this task.
     *
     */
    public void setTaskName(String name) { this.name = name; }

    /**
     * Sets the description for this task.
     *
     * @param description <code>String</code> the description for this task.
     */
    public void setDescription(String description) { this.description = description; }

    /**
     * Sets the start time for this task.
     *
     * @param startTime <code>long</code> the start time.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // Keeps any open view in step with the new time. It does nothing when no open view has
        // been built.
        refreshOpenTaskComponent();
    }

    /**
     * Sets the completed time for this task.
     * 
     * @param completeTime <code>long</code> The completed time.
     */
    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
        refreshOpenTaskComponent();
    }

    /**
     * Sets whether or not this task is locked.
     *
     * @param isLocked <code>boolean</code> true to lock the task.
     *                                      false to unlock it.
     */
    public void setTaskIsLocked(boolean isLocked) { this.isTaskLocked = isLocked; }

    /**
     * Sets the <code>AdminAccount</code> who locked this task.
     *
     * @param taskLocker <code>AdminAccount</code> that locked this task.
     */
    public void setTaskLocker(AdminAccount taskLocker) { this.taskLocker = taskLocker; }

    /**
     * Sets whether or not  an <code>AdminConsole</code> is opening and
     * viewing this task.
     *
     * @param isOpening <code>boolean</code> true to set opening..
     *                                       false otherwise.
     */
    public void setIsOpeningTask(boolean isOpening) { isOpeningTask = isOpening; }

    /**
     * Gets the <code>String</code> representing this <code>CcTaskRecord</code>.
     *
     * @return <code>String</code> the display name of this task record.
     *
     */
    public String toString() { return getTaskName(); }

    /**
     * Adds a <code>CcTaskItem</code> to the list of task items.
     *
     * @param item <code>CcTaskItem</code> the task item to add.
     */
    public void addTaskItem (CcTaskItem item)
    {
        // Null and duplicate items are ignored, so the list holds each item once in insertion
        // order.
        if (item != null && !taskItems.contains(item))
            taskItems.add(item);
    }

    /**
     * Adds an assigned <code>AdminAccount</code>.
     *
     * @param account <code>AdminAccount</code> the account to add.
     */
    public void assignAccount (AdminAccount account)
    {
        // Null and duplicate accounts are ignored.
        if (account != null && !assignedAccounts.contains(account))
            assignedAccounts.add(account);
    }

    /**
     * Gets whether or not the given account is assigned
     * the this task.
     *
     * @param account <code>AdminAccount</code> the account to check.
     * @return <code>boolean</code> true if assigned.  false otherwise.
     */
    public boolean isAssignedUser (AdminAccount account)
    {
        if (assignedAccounts != null)
            return assignedAccounts.contains(account);

        return false;
    }

    /**
     * Gets a <code>List</code> of all incomplete task items that will
     * need to be completed before the given item can/should be started.
     *
     * @return <code>List</code> of all incomplete task items before this item.
     *                           Empty list if none.
     */
    public List getPreviousIncompleteTaskItems (CcTaskItem taskItem)
    {
        // Returns only the incomplete items that come before the given one in the current list
        // order. For an item at index 2 with item 0 incomplete and item 1 complete, the result is
        // [item 0]. An item not in the list or at index 0 gives an empty list.
        List items = new Vector(1);

        // Get items before this one
        int itemIdx = (taskItems != null) ? taskItems.indexOf(taskItem) : -1;
        if (itemIdx > 0)
        {
            // Check for incomplete items before this one
            for (int i = 0; i < itemIdx; i++)
            {
                // Guard against the list shrinking or being replaced while the loop runs.
                if ((taskItems == null) || (i >= taskItems.size()))
                    break;

                CcTaskItem itemToCheck = (CcTaskItem)taskItems.get(i);
                if (itemToCheck.isTaskItemComplete() == false)
                    items.add(itemToCheck);
            }
        }

        return items;
    }

    // *************************************************************
    // ***************** DatabaseRecord implementation ************
    // *************************************************************

    /**
     * Gets the unique identifier for the <code>DatabaseRecord</code>.
     *
     * @return  <code>String</code> the unique identifier.
     */
    public String getUniqueIdentifier() { return "Task-" + getIndex(); }

    /**
     * Gets the <code>EditComponent</code> for the edit window to
     * display for this <code>DatabaseRecord</code>.
     *
     * @return   <code>EditComponent</code> the edit component for the edit window.
     *
     */
    public com.talrabex.insight.admin.EditComponent getEditComponent()
    {
        // Set up for opening a task
        if (isOpeningTask)
            return getOpenTaskComponent();

        // Set up for editing a task
        editComponent = new CcTaskRecordEditComponent();
        // The edit view is rebuilt on every call, and save reads from whichever edit component was
        // built last.
        editComponent.getNameField().setText(name);
        editComponent.getDescriptionTextArea().setText(description);

        // Initialize the steps (items)
        for (int i = 0; i < taskItems.size(); i++)
        {
            // Det the item type
            if (taskItems.get(i) instanceof CcInvokeIndexerTaskItem)
                editComponent.getInvokeIndexerCheckBox().setSelected(true);
            else if (taskItems.get(i) instanceof CcImageCreationTaskItem)
                editComponent.getCreateImagesCheckBox().setSelected(true);
            else if (taskItems.get(i) instanceof CcObjectMediaMapTaskItem)
                editComponent.getMapObjectsCheckBox().setSelected(true);
        }

        // Initialize the assign to list
        if (assignedAccounts == null)
            assignedAccounts = new Vector();

        // The selector is seeded with account indices, not account objects, to mark which accounts
        // are already chosen.
        Vector indices = new Vector();
        for (Iterator itr = assignedAccounts.iterator(); itr.hasNext(); )
            indices.addElement(new Integer(((AdminAccount)itr.next()).getIndex()));

        // Build the account selector
        itemSelector = new ListItemSelector("Available Users:",
                                         "Assign To:",
                                         collectionServer.getAdminAccounts(),
                                         indices );
        editComponent.getAssignToPanel().add(itemSelector);

        // Give the focus to the name field
        editComponent.getNameField().selectAll();
        // The selection and focus request happen before the component is shown, so whether focus
        // actually lands on the name field depends on when the window is displayed.
        editComponent.getNameField().requestFocus();

        return editComponent;
    }

    /**
     * Gets the text to display on the cancel button for edit windows
     * that pertain to this <code>DatabaseRecord</code>.
     *
     * @return  <code>String</code> the cancel button text.
     */
    public String getCancelButtonText() {
        if (isOpeningTask)
            return "Close";

        return super.getCancelButtonText();
    }

    /**
     * Gets whether or not to display the save button for edit windows
     * that pertain to this <code>DatabaseRecord</code>.
     *
     * @return  <code>boolean</code> true if the save button should be displayed.
     *                               false otherwise.
     */
    public boolean getShowSaveButton ()
    {
        if (isOpeningTask)
            return false;

        return true;
    }

    /**
     * Invoked immediately after a the user clicks the OK button
     * or otherwise decides to commit the changes made to this
     * <code>DatabaseRecord</code>'s <code>EditComponent</code>.
     *
     */
    public void save()
    {
        debugOut("Save...", 3);

        // An opened task has nothing to save.  Close the view.
        if (isOpeningTask)
        {
            // An opened task has nothing to commit, so Save only closes the view the same way
            // Cancel does.
            cancel();
            return;
        }

        // Init
        requiresCommit = false;

        // TASK NAME
        if (hasChanged(name, editComponent.getNameField().getText()) == true)
        {
            // Set the new value
            name = editComponent.getNameField().getText();
        }

        // DESCRIPTION
        if (hasChanged(description, editComponent.getDescriptionTextArea().getText()) == true)
        {
            // Set the new value
            description = editComponent.getDescriptionTextArea().getText();
        }

        // TASK DATA
        Vector newList = getTaskItemsFromEditComponent();
        if (hasChanged(taskItems, newList) == true)
        {
            // The old list is kept in originalTaskItems before being replaced, and only when the
            // item set actually changed.
            originalTaskItems = taskItems;
            taskItems = newList;
        }

        // Assigned To list
        Vector indices = new Vector();
        // The chosen items from the selector become the new assigned list directly, so the list
        // holds what the selector returns rather than accounts looked up by index.
        IndexedObject[] tmpArray = itemSelector.getChosenItems();
        for(int i = 0; i < tmpArray.length; i++)
            indices.addElement(tmpArray[i]);

        if (hasChanged(assignedAccounts, indices) == true)
            assignedAccounts = indices;

        // We have created the object
        creationCompleted = true;
        // Only an actual change reaches the server. An unchanged save is handled like a cancel.
        if (requiresCommit == true)
            collectionServer.commitDataObject(this);
        else
            collectionServer.cancelEdit(this);

    } // save()

    /**
     * Cancels the process.  This method is called immediately after
     * the user clicks the Cancel button on the resulting EditWindow.
     *
     */
    public void cancel()
    {
        debugOut("Cancel...", 3);
        // Dropping the edit component means save must not run again until getEditComponent has
        // built a new one.
        editComponent = null;

        // Get rid of the edit view
        collectionServer.cancelEdit(this);
    }

    /**
     * Gets the EditWindow title that will display the
     * <code>EditComponent</code> and manage the interaction
     * between the <code>EditComponent</code> and this
     * <code>DatabaseRecord</code>.
     *
     * @return  <code>String</code> the edit window title.
     */
    public String getEditWindowTitle()
    {
        if (isOpeningTask)
            return "Open Task: " + name;
        else
            return "Edit Task: " + name;
    }

    /**
     * Gets the icon which will be displayed to the left of the
     * edit window title for the <code>EditComponent</code>
     * returned by <code>getEditComponent</code>.
     *
     * @return  <code>ImageIcon</code> the icon to display in the edit window.
     */
    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
    }


    /**
     * Constructs an <code>EditComponent</code> for opening this record.
     *
     * @return <code>EditComponent</code> for opening this record.
     *
     */
    public EditComponent getOpenTaskComponent ()
    {
        // A new open view is built on every call and replaces the reference that
        // refreshOpenTaskComponent updates.
        openEditComponent = new CcTaskOpenEditComponent();
        openEditComponent.getNameField().setText(name);
        openEditComponent.getDescriptionTextArea().setText(description);

        String assignedToText = "";
        for (Iterator itr = assignedAccounts.iterator(); itr.hasNext(); )
            assignedToText += ((AdminAccount)itr.next()).getName() + "\n";

        openEditComponent.getAssignedToTextArea().setText(assignedToText);

        // Must come after openEditComponent is assigned, otherwise the refresh finds no view and
        // the time fields stay empty.
        refreshOpenTaskComponent();

        // Initialize the list of steps (items)
        Collections.sort(taskItems);
        int taskNumber = 0;
        for (int i = 0; i < taskItems.size(); i++)
        {
            // Get the current task item
            CcTaskItem currItem = (CcTaskItem)taskItems.get(i);

            // Get the component
            CcTaskOpenItemEditComponent component =
                (CcTaskOpenItemEditComponent)currItem.getTaskItemComponent();

            // Add it!
            if (component != null)
            {
                // Numbering counts only items that supply a row component, so the numbers stay
                // consecutive when some items have none.
                taskNumber++;
                component.setNumberLabel(taskNumber);
                openEditComponent.getItemsPanel().add(component);
            }
        }

        return openEditComponent;
    }

    public void refreshOpenTaskComponent ()
    {
        if (openEditComponent != null)
        {
            // A value of 0 or less means not started. Any positive value is read as epoch
            // milliseconds and shown in a short date with a long time.
            String startedText = (startTime > 0) ?
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date(startTime)) :
                "Not started";

            openEditComponent.getStartedField().setText(startedText);

            String completedText = (completeTime > 0) ?
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date(completeTime)) :
                "Not completed";

            openEditComponent.getCompletedField().setText(completedText);
        }
    }


    /**
     * Gets the index number of this <code>DatabaseRecord</code>
     *
     * @return   <code>int</code> the index number of this record.
     */
    public int getIndex() { return taskID; }

    /**
     * Gets whether or not the given <code>DatabaseRecord</code> contains the same
     * data as this <code>DatabaseRecord</code>.
     *
     * @param   comparedRecord  <code>DatabaseRecord</code> to compare to.
     *
     * @return  <code>boolean</code> true if the given <code>DatabaseRecord's</code>
     *              data equals this <code>DatabaseRecord's</code> data.
     *              False if they differ.
     */
    public boolean equalsRecord (DatabaseRecord comparedRecord)
    {
        if (comparedRecord instanceof CcTaskRecord)
        {
            CcTaskRecord otherRecord = (CcTaskRecord)comparedRecord;

            // Check fields
            return (this.getIndex() == otherRecord.getIndex() &&
                    stringsAreEqual(getTaskName(), otherRecord.getTaskName()) &&
                    stringsAreEqual(getDescription(), otherRecord.getDescription()) &&
                    getStartTime() == otherRecord.getStartTime() &&
                    getCompleteTime() == otherRecord.getCompleteTime() &&
                    isTaskLocked() == otherRecord.isTaskLocked() &&
                    getTaskLockerID() == otherRecord.getTaskLockerID() &&
                    getTaskItems().containsAll(otherRecord.getTaskItems()) &&
                    otherRecord.getTaskItems().containsAll(getTaskItems()) &&
                    getAssignedAccounts().containsAll(otherRecord.getAssignedAccounts()) &&
                    otherRecord.getAssignedAccounts().containsAll(getAssignedAccounts()));
        }
        else
        {
            return (comparedRecord == this);
        }

    } // equalsRecord()

    // PRIVATE

    private Vector getTaskItemsFromEditComponent()
    {
        // Intialize the types of items we want (1 = run indexer, 2 = create images, 3 = map objects)
        Integer runIndexerType = new Integer(1);
        // These codes must match what getTaskItemType returns, because the switch below matches
        // items to check boxes by these codes.
        Integer createImagesType = new Integer(2);
        Integer mapObjectsType = new Integer(3);

        // Initialize the items
        Vector itemsNames = new Vector();
        if (editComponent.getInvokeIndexerCheckBox().isSelected())
            itemsNames.add(runIndexerType);

        if (editComponent.getCreateImagesCheckBox().isSelected())
            itemsNames.add(createImagesType);

        if (editComponent.getMapObjectsCheckBox().isSelected())
            itemsNames.add(mapObjectsType);

        // Strip out the items we have
        Vector items = new Vector();
        // Existing items whose type is still checked are kept as the same objects, so their
        // progress and IDs survive an edit. Only the first item of each type is kept.
        for (Iterator itr = taskItems.iterator(); itr.hasNext(); )
        {
            // Get the current item
            CcTaskItem currItem = (CcTaskItem)itr.next();

            // See if it is one we have
            switch (currItem.getTaskItemType())
            {
            case 1:
                if (itemsNames.contains(runIndexerType))
                {
                    // Add the item and remove it form the list of items names
                    items.add(currItem);
                    // Removing the type after the first match means a second item of the same type
                    // is dropped, and the type is not created again below.
                    itemsNames.removeElement(runIndexerType);
                }
                break;

            case 2:
                if (itemsNames.contains(createImagesType))
                {
                    // Add the item and remove it form the list of items names
                    items.add(currItem);
                    itemsNames.removeElement(createImagesType);
                }
                break;

            case 3:
                if (itemsNames.contains(mapObjectsType))
                {
                    // Add the item and remove it form the list of items names
                    items.add(currItem);
                    itemsNames.removeElement(mapObjectsType);
                }
                break;
            }
        }

        // Create the items we don't have
        for (int i = 0; i < itemsNames.size(); i++)
        {
            // Get the type
            int type = ((Integer)itemsNames.elementAt(i)).intValue();

            // Get the db id
            int taskItemId = collectionServer.getCollectionServerConnector().
                getNextValidTaskItemID();

            // Get the fresh new item
            CcTaskItem newItem = CcTaskItemFactory.
                getTaskItem(collectionServer, this, taskItemId, "", type, 0, 0, null);

            // Add it
            items.add(newItem);
        }

        // All done
        return items;

    } // getTaskItemsFromEditComponent()

    /**
     * True for an empty item list. An item counts as complete only when its completion time is
     * positive.
     */
    public boolean allItemsComplete() {

        for (Iterator i = taskItems.iterator(); i.hasNext();) {
            CcTaskItem item = (CcTaskItem) i.next();
            if (item.getTaskItemCompleteTime() <= 0) {
                return false;
            } // if
        } // for

        return true;

    } // allItemsComplete()

    /**
     * Prints the given debug message at debug level 2.
     *
     * @param   message  <code>String</code> the message to debug.
     */
    public static void debugOut (String message) { debugOut(message, 2); }

    /**
     * Prints the given debug message at the given debug level.
     *
     * @param   message  <code>String</code> the message to debug.
     * @param   level    <code>int</code> the level at or above
     *                               which to print the message.
     */
    public static void debugOut (String message, int level)
    {
        // Every message gets the class-name prefix so its source shows in the shared debug output.
        Debug.debugOut("CcTaskRecord: " + message, level);
    }
}
