package com.talrabex.insight.admin.collserver.task;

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
 * The Collection Server tasks tree node.
 */

public class CsTasksNode extends ControlPanelNode {

	/**
	 * The collection server node for which this is a child.
	 */
	CollectionServerNode collectionServerNode = null;

	/**
	 * Constructs the tree node for the specified collection server.
	 *
	 * @param colServerNode CollectionServerNode
	 */
	public CsTasksNode(CollectionServerNode colServerNode) {
		// colServerNode must not be null; its collection server is read here before the field
		// below is assigned.
		super(colServerNode.getCollectionServer().getInsightAdministrator(), "Collection Editor", true);
		collectionServerNode = colServerNode;
	}

	/**
	 * @return The tree node's popup menu.
	 */
	public JPopupMenu getPopup() {
		return null;
	}

	/**
	 * @return True if the logged on administrator has read permission on the server.
	 */
	public boolean hasReadPermission() {
		// Read access follows the parent server's admin account, using the same code 1 check as
		// the connection pools node.
		return (collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	/**
	 * Gets this tree node's icon.
	 */
	public ImageIcon getIcon() {
		// The icon is loaded on the first call and cached in treeIcon, so later calls reuse the
		// same image.
		if (treeIcon == null) {
			treeIcon = IconMaker.createImage("images/collection-server-tasks-node-icon.gif");
		}
		return treeIcon;
	}

	/**
	 * @return The collection server node for which this is a child
	 */
	public CollectionServerNode getCollectionServerNode() {
		return collectionServerNode;
	}

	/**
	 * Returns the component that displays information relative to this node.
	 */
	public JComponent getDisplayComponent() {
		// Each call returns a new empty label, so this node shows no details of its own.
		return new JLabel();
	}

	/**
	 * Creates a popup menu, containing "Open", "New", "Edit" and "Delete" menu items.
	 */
	public static JPopupMenu createTaskNodePopupMenu(ActionListener alisten, int permissionLevel,
													 AdminAccount adminAccount, String openCommand, String newCommand,
													 String editCommand, String deleteCommand) {
		// Convenience overload that uses the English labels "Open", "New", "Edit" and "Delete" in
		// that fixed order.
		return createTaskNodePopupMenu(alisten, permissionLevel, adminAccount,
								   "Open",   openCommand,
								   "New",    newCommand,
								   "Edit",   editCommand,
								   "Delete", deleteCommand);
	}

	/**
	 * Creates a popup menu, containing "Open", "New", "Edit" and "Delete" menu items.
	 */
	public static JPopupMenu createTaskNodePopupMenu(ActionListener alisten, int permissionLevel,
													 AdminAccount adminAccount,
													 String openText,   String openCommand,
													 String newText,    String newCommand,
													 String editText,   String editCommand,
													 String deleteText, String deleteCommand) {
		// The items are always added in the order Open, New, Edit, Delete. permissionLevel never
		// disables Open or New.
		JPopupMenu serverNodePopup = new JPopupMenu();

		// Add the "Open" menu item
		serverNodePopup.add(adminAccount.createPermittedTaskMenuItem(openText, openCommand, alisten));

		// Add the "New" menu item
		serverNodePopup.add(adminAccount.createPermittedTaskMenuItem(newText, newCommand, alisten));

		// Add the "Edit" menu item
		JMenuItem menuItem = adminAccount.createPermittedTaskMenuItem(editText, editCommand, alisten);
		// Edit stays enabled only when permissionLevel is exactly 1. Any other value, such as 0 or
		// 2, disables it.
		if (permissionLevel != 1) {
			menuItem.setEnabled(false);
		}
		serverNodePopup.add(menuItem);

		// Add the "Delete" menu item
		menuItem = adminAccount.createPermittedTaskMenuItem(deleteText, deleteCommand, alisten);
		// Delete is disabled only at 0. For example, a level of 2 disables Edit but leaves Delete
		// enabled.
		if (permissionLevel == 0) {
			menuItem.setEnabled(false);
		}
		serverNodePopup.add(menuItem);
		return serverNodePopup;
	}

	/**
	 * Prints the debug statement if the passed-in debug level constant is less than or equal to the current debug
	 * level.
	 */
	public static void debugOut(String message) {
		// Messages without an explicit level are logged at level 2.
		debugOut(message, 2);
	}

	/**
	 * Prints the debug statement if the passed-in debug level constant is less than or equal to the current debug
	 * level.
	 *
	 * @param debugLevel The level at which this statement should be printed.
	 */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("CsTasksNode: " + message, debugLevel);
	}
}
