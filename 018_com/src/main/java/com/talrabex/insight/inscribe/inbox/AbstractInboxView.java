package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * This is a base view that can be extended and added to the right panel of the main MEDE inbox window.
 */
public abstract class AbstractInboxView extends JPanel {
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("AbstractInboxView: " + message, debugLevel);
	}

    // The following are command values for various buttons in the inbox view.
    // They are the values of the buttons' action commands. They are here so they
    // can be used by subclasses if necessary.
    protected static final String COMMAND_FIRST_RECORD = "command-goto-first-record";
    protected static final String COMMAND_PREV_RECORD = "command-goto-prev-record";
    protected static final String COMMAND_NEXT_RECORD = "command-goto-next-record";
    protected static final String COMMAND_LAST_RECORD = "command-goto-last-record";
    protected static final String COMMAND_APPROVE = "command-approve-entity-change";
    protected static final String COMMAND_REJECT = "command-reject-entity-change";
    protected static final String COMMAND_CANCEL = "command-cancel-entity-change";
	protected static final String COMMAND_REMOVE_REJECTED = "command-remove-rejected-entity-change";

    // Colors that appear in the view's text fields
    public static final Color COLOR_ACTIVE = new Color(237, 0, 11);// Red - for active properties
    public static final Color COLOR_NO_CHANGE = new Color(0, 6, 235);// Blue - for properties with no change
    public static final Color COLOR_DELETED = new Color(1, 1, 1); // Black - for deleted items
    public static final Color COLOR_NEW = new Color(23, 43, 130); // Dark blue - for new items

	// INSTANCE VARIABLES

	// Whether this view has been initialized yet.
	protected boolean isInitialized = false;
	// The total number of change lists applicable to this view.
	protected int totalRecords = 0;
	// The index (0-based) of the current entity being displayed
	protected int currentEntityIndex = 0;
	// Whether the approve/reject buttons should be displayed
	protected boolean displayApproveRejectButtons = false;
	// Whether the cancel button should be displayed
	protected boolean displayCancelButton = false;
	// Whether the remove button should be displayed
	protected boolean displayRemoveButton = false;
	// Whether or not this is an outbox view
	protected boolean outboxView = false;

	// The current entity change list
	protected EntityChangeList changeList = null;
	// The list of entity change lists to switch through
	protected List changeLists = null;
	// The current entity change list node
	protected EntityChangeListNode node = null;

	// Reference to the main inbox window
	protected MedeInboxWindow inboxWindow = null;


	// CONSTRUCTOR

	public AbstractInboxView(String name_) {
		// A null layout means subclasses place their components themselves.
		super(null);
		setName(name_);
		setOpaque(false);
		setBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER);
	}


	// ABSTRACT METHODS

	/**
	 * Initializes the view.
	 */
	public abstract void initializeFields();
	/**
	 * Navigates to the first change list. This will result in the view's being populated.
	 */
	public abstract void getFirstChangeList();
	/**
	 * Navigates to the previous change list. This will result in the view's being populated.
	 */
	public abstract void getPreviousChangeList();
	/**
	 * Navigates to the next change list. This will result in the view's being populated.
	 */
	public abstract void getNextChangeList();
	/**
	 * Navigates to the last change list. This will result in the view's being populated.
	 */
	public abstract void getLastChangeList();
	/**
	 * Gets the current entity.
	 * @return <code>Entity</code> the current entity or null.
	 */
	public abstract Entity getCurrentEntity();
	/**
	 * Gets the entity type of this view.
	 * @return the <code>EntityType</code>
	 */
	public abstract EntityType getEntityType();
	/**
	 * Populates the view's fields with data.
	 */
	protected abstract void populateFields();

	// CONCRETE METHODS

	/**
	 * Gets the current change list being reviewed.
	 * @return the current change list or null.
	 */
	public EntityChangeList getCurrentChangeList() { return changeList; }
	/**
	 * Advances to the next entity change after approving/rejecting the current one.
	 * If the current entity's index is too large, it will loop around to the
	 * beginning.
	 */
	public void advanceCurrentChangeList() {
		if (totalRecords > 0) {
			// After a removal the index now points at the next record; the modulo wraps it to 0
			// when the last record was removed. With 3 records left and an index of 3, the result
			// is 0.
			currentEntityIndex = (currentEntityIndex) % totalRecords;
			populateFields();
		} else {
			// When there are no records left, the display is cleared instead of being repopulated.
			inboxWindow.clearDisplayInfo();
		}
	}
	/**
	 * Approve or reject the current entity change depending on whether the approval
	 * is accepted or rejected.
	 * @param approve whether or not the change was approved
	 */
	public void reviewEntityChange(boolean approve) {
		debugOut("Reviewing entity change: approve=" + approve);
		// Store all of the change IDs for this entity:
		List entityChanges = changeList.getEntityChangesDeep();

		String changeId = null;
		long entityId = -1;
		Vector allChangeIds = new Vector();
		// These flags start as true and are cleared when a change of that type turns up, so true
		// means none was found.
		boolean containsTypeFive = true, containsTypeFour = true;
		for (int i = 0; entityChanges != null && i < entityChanges.size(); i++)
		{
			EntityChange change = (EntityChange) entityChanges.get(i);
			if (change != null)
			{
				// entityId keeps the ID from the last non-null change, and stays -1 if there are
				// none.
				entityId = change.getEntityID();
				changeId = change.getChangeID() + "";
				allChangeIds.addElement(changeId);
				if(change.getChangeType() == 5)
		           containsTypeFive = false;
				if(change.getChangeType() == 4)
		           containsTypeFour = false;
			}
		}

		// if the changes include no type 5 or no type 4 changes,
		// fetch the missing ones for this entity
		if(containsTypeFive || containsTypeFour)
           addExtraChangeIDs(entityId, allChangeIds, containsTypeFive, containsTypeFour);

		// The parent node and the child position are captured before the changes are applied,
		// because the refresh below rebuilds the children.
		MedeInboxNode inboxNode = null;
		int childIndex = -1;
		if (node != null) {
			inboxNode = (MedeInboxNode) node.getParent();
			if (inboxNode != null) {
				childIndex = inboxNode.getIndex(node);
			}
		}

		//now call the EntityManager to approve or reject the changes
		if (approve) {
			EntityManager.getInstance().approveEntityChanges(allChangeIds);
		} else {
			EntityManager.getInstance().rejectEntityChanges(allChangeIds);
		}

		// Now remove the item from the list of change lists that we have:
		if (changeLists != null && currentEntityIndex < changeLists.size()) {
			changeLists.remove(currentEntityIndex);
			totalRecords = changeLists.size();
		}

		// After we approve record, we need to update the ParentNode in the inbox, if it is displayed:
		if (inboxNode != null) {
		    inboxNode.refresh(true);
		}

		if (inboxNode != null && inboxNode.getChildCount() > 0) {
			// The selection moves to the sibling at the old position, wrapping to the start when
			// the removed node was the last one.
			node = (EntityChangeListNode)inboxNode.getChildAt(childIndex % inboxNode.getChildCount());
		}
		advanceCurrentChangeList();
	}

    protected void addExtraChangeIDs(long entityID, Vector allChangeIds, boolean addTypeFive, boolean addTypeFour)
    {
       System.out.println("adding extra items");
       TrinityCollectionInfo collInfo = InsightMede.MEDE_COLLECTION;
       MedeSmartClient msc = new MedeSmartClient(collInfo);
       // With no good connection, nothing is added and the review goes on with only the local
       // change IDs.
       if(msc.isConnectionGood(collInfo))
       {
    	   try
    	   {
    		   List types = new ArrayList();
    		   if(addTypeFive)
    			  types.add(new Integer(5));
    		   if(addTypeFour)
    			  types.add(new Integer(4));
    		   
    		   // The returned items are cast to String, the same form as the IDs built by the
    		   // caller.
    		   List extraList = 
    			   msc.getExtraApprovalItems(collInfo, entityID, types);
    		   
    		   for(Iterator it = extraList.iterator(); it.hasNext();)
    		   {
    			  String nextId = (String) it.next();
    			  allChangeIds.add(nextId);
    		   }
    	   }
    	   finally
    	   {
    		   // Connections are closed even when the fetch throws, and the exception still
    		   // reaches the caller.
    		   msc.closeConnections();
    	   }
       }
    }

	/**
	 * Cancels an entity change. This simply means that the entity's change(s) have been
	 * reviewed at some later point and are deemed <em>invalid</em>.
	 */
	public void cancelEntityChange() {
		debugOut("Cancelling entity change.");
		// Store all of the change IDs for this entity:
		List entityChanges = changeList.getEntityChangesDeep();
		String changeId = null;
		Vector allChangeIds = new Vector();
		for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
			EntityChange change = (EntityChange)entityChanges.get(i);
			if (change != null) {
				changeId = change.getChangeID() + "";
				allChangeIds.addElement(changeId);
			}
		}

		MedeInboxNode inboxNode = null;
		int childIndex = -1;
		if (node != null) {
			inboxNode = (MedeInboxNode)node.getParent();
			if (inboxNode != null) {
				childIndex = inboxNode.getIndex(node);
			}
		}

		//now call the EntityManager to cancel the changes
		EntityManager.getInstance().cancelEntityChanges(allChangeIds);

		// Now remove the item from the list of change lists that we have:
		if (changeLists != null && currentEntityIndex < changeLists.size()) {
			changeLists.remove(currentEntityIndex);
			totalRecords = changeLists.size();
		}

		// After we cancel the record, we need to update the ParentNode in the inbox, if it is displayed:
		if (inboxNode != null) {
		    inboxNode.refresh(true);
		}

		if (inboxNode != null && inboxNode.getChildCount() > 0) {
			node = (EntityChangeListNode)inboxNode.getChildAt(childIndex % inboxNode.getChildCount());
		}

		advanceCurrentChangeList();
	}

	/**
	 * Removes an entity change. This is for removing a rejected entity change.
	 */
	public void removeRejectedEntityChange() {
		debugOut("Removing rejected entity change.");
		// Store all of the change IDs for this entity:
		List entityChanges = changeList.getEntityChangesDeep();
		String changeId = null;
		Vector allChangeIds = new Vector();
		for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
			EntityChange change = (EntityChange)entityChanges.get(i);
			if (change != null) {
				changeId = change.getChangeID() + "";
				allChangeIds.addElement(changeId);
			}
		}

		MedeInboxNode inboxNode = null;
		int childIndex = -1;
		if (node != null) {
			inboxNode = (MedeInboxNode)node.getParent();
			if (inboxNode != null) {
				childIndex = inboxNode.getIndex(node);
			}
		}

		//now call the EntityManager to remove the rejected changes
		EntityManager.getInstance().removeRejectedEntityChanges(allChangeIds);

		// Now remove the item from the list of change lists that we have:
		if (changeLists != null && currentEntityIndex < changeLists.size()) {
			changeLists.remove(currentEntityIndex);
			totalRecords = changeLists.size();
		}

		// After we remove the record, we need to update the ParentNode in the inbox, if it is displayed:
		if (inboxNode != null) {
		    inboxNode.refresh(true);
		}

		if (inboxNode != null && inboxNode.getChildCount() > 0) {
			node = (EntityChangeListNode)inboxNode.getChildAt(childIndex % inboxNode.getChildCount());
		}

		advanceCurrentChangeList();
	}

	/**
	 * Sets the currently selected change list node.
	 * @param changeListNode the EntityChangeListNode that represents the selected node
	 */
	public void setEntityChangeListNode(EntityChangeListNode changeListNode) {
		node = changeListNode;
	}

	/**
	 * Gets the total number of records being browsed.
	 * @return the total records
	 */
	public int getTotalRecords() { return totalRecords; }
	/**
	 * Gets the current entity index.
	 * @return the current entity index in the list.
	 */
	public int getCurrentEntityIndex() { return currentEntityIndex; }
	/**
	 * Sets whether or not to display the approve/reject buttons.
	 */
	protected void showApproveRejectButtons(boolean showButtons) {
		displayApproveRejectButtons = showButtons;
	}
	/**
	  * Determines whether this view is the outbox view.
	  * @return True if this is the outbox view.
	*/
	public boolean isOutboxView()
    {
	   return outboxView;
	}

	/**
	  * Sets whether or not this is the outbox view
	  * @param outboxView_ True if this is the outbox view.
	*/
	public void setOutboxView(boolean outboxView_)
	{
	   outboxView = outboxView_;
	}

}
