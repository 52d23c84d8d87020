package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
*   Represents the MEDE settings node in the administrator's tree.
*/
public class CcMedeNode extends ControlPanelNode{

	CollectionServerNode collectionServerNode = null;

	/**
	*   Constructor.
	*
	*   @param collectionServerNode
	*/
	public CcMedeNode(CollectionServerNode collectionServerNode){
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(),
			"InScribe Settings", 
			true);

		this.collectionServerNode = collectionServerNode;

	}

	/**
	*	Defines the right-click popup menu.
	*
	*	@return JPopupMenu
	*/
	public JPopupMenu getPopup() { return null; }

	/**
	*  Determines whether access to this level of the tree is permitted.
	*
	*  @return <code>true</code> if the admin account permission allow this operation.
	*/
	public boolean hasReadPermission(){
		// Read access is governed by server permission 1, as on the sibling InScribe nodes.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
    *   Get the icon this node renders with.
    *
	*   @return ImageIcon
	*/
	public ImageIcon getIcon(){
 	    // The icon is created once and cached in treeIcon.
 	    if (treeIcon == null)
 			treeIcon = IconMaker.createImage("images/collection-server-mede-node-icon.gif");
		return treeIcon;
 	}

 	/**
 	*   Gets the collection server node parent of this node.
 	*   @return CollectionServerNode
 	*/
 	public CollectionServerNode getCollectionServerNode(){
 		return collectionServerNode;
 	}

	/**
	 * This node has no detail view, so it returns an empty label.
	 */
	public JComponent getDisplayComponent(){
		return new JLabel();
	}//end getDisplayComponent


	//
	// Static methods
	//

    /**
     *   Creates a popup menu for a node.
     *   @param clientController
     *   @param selectionId
     *   @param adminAccount
     *   @param openCommandName
     *   @param newCommandName
     *   @param editCommandName
     *   @param deleteCommandName
     *   @return JPopupMenu
     */
	public static JPopupMenu createTaskNodePopupMenu(ActionListener clientController, int selectionId, AdminAccount adminAccount,
													     String openCommandName, String newCommandName,
	 	   											     String editCommandName, String deleteCommandName) {
		// Uses the fixed labels "Open", "New", "Edit" and "Delete", and passes the caller's
		// command names through.
		return createTaskNodePopupMenu(clientController, selectionId, adminAccount,
									   "Open", openCommandName,
									   "New", newCommandName,
									   "Edit", editCommandName,
									   "Delete", deleteCommandName);
	}//end createTaskNodePopupMenu



    /**
     *   Creates a  popup menu for a node.
     *   @param clientController
     *   @param selectionId
     *   @param adminAccount
     *   @param openName
     *   @param openCommandName
     *   @param newName
     *   @param newCommandName
     *   @param editName
     *   @param editCommandName
     *   @param deleteName
     *   @param deleteCommandName
	 *   @return JPopupMenu
	 */
    public static JPopupMenu createTaskNodePopupMenu(ActionListener clientController, int selectionId, AdminAccount adminAccount,
										 			 String openName, String openCommandName,
										 			 String newName, String newCommandName,
	  									 			 String editName, String editCommandName,
	   									 			 String deleteName, String deleteCommandName) {
		// Menu items are added in the order Open, New, Edit, Delete. Each item is created through
		// the account's task permission check.
		JPopupMenu tempPopupMenu = new JPopupMenu();

		tempPopupMenu.add(adminAccount.createPermittedTaskMenuItem(openName, openCommandName, clientController));
		tempPopupMenu.add(adminAccount.createPermittedTaskMenuItem(newName, newCommandName, clientController));

		JMenuItem editMenuItem = adminAccount.createPermittedTaskMenuItem(editName, editCommandName, clientController);
		// Edit stays enabled only when selectionId is exactly 1. Every other value, including 0,
		// disables it.
		if(selectionId != 1){
			   editMenuItem.setEnabled(false);
		}//end if

		tempPopupMenu.add(editMenuItem);


		JMenuItem deleteMenuItem = adminAccount.createPermittedTaskMenuItem(deleteName, deleteCommandName, clientController);

		// Delete is disabled only when selectionId is 0. Any other value leaves it enabled.
		if(selectionId == 0){
			deleteMenuItem.setEnabled(false);
		}//end if

		tempPopupMenu.add(deleteMenuItem);

		return tempPopupMenu;
	}


    public static void debugOut(String message) {
        // The default debug level is 2.
        debugOut(message, 2);
    }

    public static void debugOut(String message, int level) {
        Debug.debugOut("CcMedeNode: " + message, level);
    }

}
