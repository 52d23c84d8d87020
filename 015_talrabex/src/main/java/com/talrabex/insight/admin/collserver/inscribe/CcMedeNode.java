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
 * Tree node for the Inscribe settings of a collection server.
 */
public class CcMedeNode extends ControlPanelNode
{

	/**
	 * Reference to the CollectionServerNode this node belongs to.
	 */
	CollectionServerNode collectionServerNode = null;


	/**
	 * Creates an instance of CcMedeNode with the display name "Inscribe Settings".
	 * 
	 * @param	collectionServerNode the node
	 */
	public CcMedeNode(CollectionServerNode collectionServerNode)
	{
		// The final argument is true here, where CcMedeEntityTypesNode passes false to its own
		// super constructor.
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Inscribe Settings", true);
		this.collectionServerNode = collectionServerNode;
	}



	/**
	 * Returns the popup menu for a node in the administrator's left-side tree. This method returns <i>null</i> for this class.
	 *
	 * @return  a menu for this nodes popup menu in the administrator's UI.
	 *
	 * @see com.talrabex.insight.admin.ControlPanelNode#getPopup()
	 *
	 */
	public JPopupMenu getPopup()
	{
		// No tree context menu is shown for this node.
		return null;
	}


	/**
	 * Returns whether or not the 'user' has read permission on the server.
	 *
	 * @return  true if the user has read access to this node, false otherwise.
	 *
	 */
    public boolean hasReadPermission()
    {
    	return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

	/**
	 * Returns the Icon for this node.
	 *
	 * @return  an ImageIcon for this node.
	 * 
	 */
	public ImageIcon getIcon()
	{
		// The icon is created on first request and then reused.
		if (treeIcon == null)
            treeIcon = IconMaker.createImage("images/collection-server-mede-node-icon.gif");

		return treeIcon;
	}


	/** @return  collectionServerNode instance.	 */
	public CollectionServerNode getCollectionServerNode()
	{
		return collectionServerNode;
	}


	/**
	 * Returns the "display screen" for this node, an empty label.
	 *
	 * @return  the display screen for this node.
	 *
	 */
	public JComponent getDisplayComponent()
	{
		// A new empty label is returned on each call; this node has no settings panel of its own.
		return new JLabel();
	}


	/**
	 * Creates and returns a simple popup menu for this class.
	 * This method populates the menu with "Open", "New", "Edit" and "Delete" JMenuItems.
	 *
	 * @param listener       the action listener to attach to the menu item objects
	 * @param state          the menu's state
	 * @param account        the account to use for the menu item creation
	 * @param openCmd        the "Open" menu item command to use
	 * @param newCmd         the "New" menu item command to use
	 * @param editCmd        the "Edit" menu item command to use
	 * @param deleteCmd      the "Delete" menu item command to use
	 * @return  The newly created menu
	 *
	 */
	public static JPopupMenu createTaskNodePopupMenu(ActionListener listener, int state,
													 AdminAccount account, String openCmd, String newCmd, String editCmd, String deleteCmd)
	{
		// Uses the default labels "Open", "New", "Edit" and "Delete" with the given commands.
		return createTaskNodePopupMenu(listener, state, account,
									   "Open", openCmd, "New", newCmd, "Edit", editCmd,
			 				   		   "Delete", deleteCmd);
	}


	/**
	 * Creates and returns a simple popup menu for this class. This method populates the menu with "Open",
	 * "New", "Edit" and "Delete" JMenuItems.
	 *
	 * @param listener       the action listener to attach to the menu item objects
	 * @param state          the menu's state
	 * @param account        the account to use for the menu item creation
	 * @param openLabel      the text to put on the "Open" menu item
	 * @param openCmd        the "Open" menu item command to use
	 * @param newLabel       the text to put on the "New" menu item
	 * @param newCmd         the "New" menu item command to use
	 * @param editLabel      the text to put on the "Edit" menu item
	 * @param editCmd        the "Edit" menu item command to use
	 * @param deleteLabel    the text to put on the "Delete" menu item
	 * @param deleteCmd      the "Delete" menu item command to use
	 *
	 * @return  The newly created menu
	 *
	 */
	public static JPopupMenu createTaskNodePopupMenu(ActionListener listener, int state, AdminAccount account,
													 String openLabel, String openCmd, String newLabel, String newCmd,
													 String editLabel, String editCmd, String deleteLabel, String deleteCmd)
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(account.createPermittedTaskMenuItem(openLabel, openCmd, listener));
		menu.add(account.createPermittedTaskMenuItem(newLabel, newCmd, listener));

		// Edit is only enabled in state 1
		JMenuItem item = account.createPermittedTaskMenuItem(editLabel, editCmd, listener);
		// Edit is allowed only in state 1, meaning exactly one item is selected in the usual table
		// use.
		if (state != 1)
			{ item.setEnabled(false); }
		menu.add(item);

		// Delete is disabled in state 0
		item = account.createPermittedTaskMenuItem(deleteLabel, deleteCmd, listener);
		// Delete is allowed in any state other than 0, so it stays enabled for single and multiple
		// selections.
		if (state == 0)
			{ item.setEnabled(false); }
		menu.add(item);

		return menu;
	}


	/**
	 * Writes the passed in message to the debug output.
	 * 
	 * @param	message		The message to print
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}


	/**
	 * Writes the passed in message to the debug output.
	 * 
	 * @param	message		The message to print
	 * @param	debugLevel	The debug level
	 * 
	 */
	public static void debugOut(String message, int debugLevel)
	{
		// The class name prefix lets these lines be told apart in the shared debug output.
		Debug.debugOut(new StringBuffer().append("CcMedeNode: ").append(message).toString(), debugLevel);
	}

}
