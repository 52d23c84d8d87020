package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * The <code>UserServerUsersNode</code> represents a node in the
 * <code>AdminFrame</code> JTree.  Its icon is loaded from the
 * "images/user-server-users-node-icon.gif" file.
 */

public class UserServerUsersNode extends TableDisplayControlPanelNode
{
	/**
	 * The parent UserServerNode
	 */
	protected UserServerNode userServerNode = null;

	/**
	 * Constructor class for an <code>UserServerUsersNode</code>.  Sets the UserServerNode,
	 * and Object title, and Object[] columnNames.
	 *
	 * @param newUserServerNode - The <code>UserServerNode</code> to which this <code>
	 * UserServerUsersNode</code> belongs.
	 */
	public UserServerUsersNode(UserServerNode newUserServerNode)
	{
		super(newUserServerNode.getUserServer().getInsightAdministrator(), "Users", false);

		userServerNode = newUserServerNode;

		// The order of these names must match the column indexes written in getTableData.
		columnNames = new Object[] { "User Name", "Full Name", "Password", "Organization", "Email", "Phone", "Address" };
	}

	/**
	 * Repopulates the table with data taken from the parent UserServerNode.
	 */
	public void updateInformationDisplay()
	{
		tableModel.setDataVector(getTableData(userServerNode.getUserServer().getUsers()), columnNames);
	}

	private Object[][] getTableData(Vector userList)
	{
		UserServerUser user;
		// One row per user, and as many columns as columnNames has.
		Object[][] data = new Object[userList.size()][columnNames.length];

		for(int i = 0; i < userList.size(); i++)
		{
			user = (UserServerUser)userList.elementAt(i);

			// Column 0 holds the UserServerUser object itself rather than its name, so the table
			// shows its toString(). This is the object that the Edit and Delete handlers cast back
			// to UserServerUser.
			data[i][0] = user;
			data[i][1] = user.fullname;
			data[i][2] = user.password;
			data[i][3] = user.organization;
			data[i][4] = user.email;
			data[i][5] = user.phone;
			data[i][6] = user.address;
		}

		return(data);
	}

	/**
	 * Returns the node's popup menu.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();

		popup.add(userServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New User Command", userServerNode));

		return(popup);
	}

	/**
	 * Checks whether the admin account may read information about this administered server.
	 */
	public boolean hasReadPermission()
	{
		return(userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	/**
	 * Returns the icon.  Instantiates it if it isn't already loaded.
	 *
	 * @return The icon for this node
	 */
	public ImageIcon getIcon()
	{
		// The icon is loaded on first use and then cached in treeIcon.
		if(treeIcon == null)
			treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");

		return(treeIcon);
	}

	/**
	 * Returns the JPopupMenu to be attached to the display panel.
	 *
  	 * @param newListener - The listener that listens for the menu events.
	 * @param newModifiers - The menu item modifier mask.
	 *
	 * @return The JPopupMenu.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener newListener, int newModifiers)
	{
		// These command strings must match the ones compared in actionPerformed, or the menu items
		// will do nothing.
		return(UserServerNode.createServerNodePopupMenu(newListener, newModifiers, userServerNode.getAdminAccount(), "New User Command", "Edit User Command", "Delete User Command"));
	}

	/**
	 * Takes action based on whatever popup menu command was selected.
	 *
     * @param newCommand - A <code>String</code> representing what menu
     * command was activated.
     * @param selectedItems - The users selected in the table.
	 */
	public void actionPerformed(String newCommand, Vector selectedItems)
	{
		//figure out which command this was and branch appropriately
		if(newCommand.equals("New User Command"))
			userServerNode.createNewUser();
		else if(newCommand.equals("Delete User Command"))
		{
			// Delete acts on one or more selected users; an empty or null selection is ignored.
			if((selectedItems != null) && (selectedItems.size() > 0))
				userServerNode.removeUsers(selectedItems);
		}
		else if(newCommand.equals("Edit User Command"))
		{
			// Edit runs only when exactly one user is selected; any other selection does nothing.
			if((selectedItems != null) && (selectedItems.size() == 1))
				userServerNode.editUser((UserServerUser)selectedItems.firstElement());
		}
	}

	/**
	 * Opens the selected user for editing.
	 *
	 * @param obj - The selected object in this column.
	 */
	public void defaultItemAction(Object obj)
	{
		if(obj != null)
			userServerNode.editUser((UserServerUser)obj);
	}

	/**
	 * Convenience method for adding a debug message.
	 */
	public static void debugOut(String newMessage)
	{
		// Messages without a level are logged at level 2.
		debugOut(newMessage, 2);
	}

	/**
	 * Convenience method for adding a debug message
	 */
	public static void debugOut(String newMessage, int newLevel)
	{
		Debug.debugOut((new StringBuffer()).append("UserServerUsersNode: ").append(newMessage).toString(), newLevel);
	}
}
