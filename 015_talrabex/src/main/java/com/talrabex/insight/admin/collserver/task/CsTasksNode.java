package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * CsTasksNode is the ControlPanelNode for Tasks
 */
public class CsTasksNode extends ControlPanelNode {

	CollectionNode collectionNode = null;

    /**
     * CsTasksNode constructor
     */
    public CsTasksNode(CollectionNode collectionNode) {
        // The node's administrator is taken from the collection's server chain, so collectionNode
        // must not be null here.
        super(collectionNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(),
              "Collection Editor", true);
        this.collectionNode = collectionNode;
    }


    /**
     * Gets a popup menu for this type of node
     * @return null, this node has no popup
     */
    @Override
    public JPopupMenu getPopup() {
        return null;
    }


    /**
     * Checks whether the current admin account may read this node
     * @return true if the account has server permission 1
     */
    @Override
    public boolean hasReadPermission() {
        // Read access depends only on server permission 1 of the server's current admin account,
        // not on the collection.
        return collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }


    /**
     * Gets the icon for this type of node
     * @return the tree icon
     */
    @Override
    public ImageIcon getIcon() {
        if (treeIcon == null) {
            // The icon is loaded once on first request and cached in treeIcon for later calls.
            treeIcon = IconMaker.createImage("images/collection-server-tasks-node-icon.gif");
        }
        return treeIcon;
    }


    /**
     * Gets the CollectionServerNode for this node
     * @return a CollectionServerNode object
     */
    public CollectionServerNode getCollectionServerNode() {
        return collectionNode.getCollectionServerNode();
    }
    

    /**
     * Gets the component to display when the node is selected in the tree.
     * @return a JLabel object
     */
    @Override
    public JComponent getDisplayComponent() {
        return new JLabel();
    }
    

    /**
     * Factory method that creates a Task PopupMenu based on 
     * access level, using the labels "Open", "New", "Edit" and "Delete"
     * @param listener ActionListener for the menu items
     * @param accessLevel access level deciding which items are enabled
     * @param account AdminAccount creating the menu items
     * @param openLabel command for the open item
     * @param newLabel command for the new item
     * @param editLabel command for the edit item
     * @param deleteLabel command for the delete item
     * @return a task popup menu
     */
    public static JPopupMenu createTaskNodePopupMenu(ActionListener listener, 
                                                     int accessLevel, 
                                                     AdminAccount account, 
                                                     String openLabel,
                                                     String newLabel, 
                                                     String editLabel, 
                                                     String deleteLabel) {
        // The fixed words become the label arguments and the caller's strings become the button
        // arguments of the full factory method.
        return createTaskNodePopupMenu(listener, accessLevel, account, "Open", openLabel, "New", newLabel, "Edit", editLabel, "Delete", deleteLabel);
    }


    /**
	 * Factory method for creating the popup used for a task node.
	 * Edit is enabled only for access level 1, delete is disabled for access level 0.
	 */
	
	public static JPopupMenu createTaskNodePopupMenu(ActionListener listener,
			                                         int accessLevel, 
			                                         AdminAccount account, 
			                                         String openLabel, 
			                                         String openButton, 
			                                         String newLabel, 
			                                         String newButton, 
			                                         String editLabel, 
			                                         String editButton, 
			                                         String deleteLabel, 
			                                         String deleteButton) {
		JPopupMenu popup = new JPopupMenu();

	    JMenuItem openItem = account.createPermittedTaskMenuItem(openLabel, openButton, listener);
	    JMenuItem newItem = account.createPermittedTaskMenuItem(newLabel, newButton, listener);
	    JMenuItem editItem = account.createPermittedTaskMenuItem(editLabel, editButton, listener);
	    // Only access level 1 may edit; every other level, including unexpected values, gets a
	    // disabled Edit item.
	    if (accessLevel != 1) {
            editItem.setEnabled(false);
        }
	    JMenuItem deleteItem = account.createPermittedTaskMenuItem(deleteLabel, deleteButton, listener);
	    // Delete is disabled only at level 0, so any level other than 0, such as 2, can still
	    // delete while being unable to edit.
	    if (accessLevel == 0) {
            deleteItem.setEnabled(false);
        }
	    
		// add all the items to the popup
		popup.add(openItem);
        popup.add(newItem);
	    popup.add(editItem);
        popup.add(deleteItem);

		return popup;
		}


    /**
	 * Writes debugging output
	 * @param s String the debugging message
	 */
   public static void debugOut(String s) {
		// Messages without an explicit threshold are logged at level 2.
		debugOut(s, Debug.MEDIUM);
	}

   
    /**
	 * Writes debugging output
	 * @param s String the debugging message
	 * @param threshold int the debugging threshold for this debugging message
	 */
   public static void debugOut(String s, int threshold) {
		Debug.debugOut("CsTasksNode: " + s, threshold);
	}

}  // end CsTasksNode
