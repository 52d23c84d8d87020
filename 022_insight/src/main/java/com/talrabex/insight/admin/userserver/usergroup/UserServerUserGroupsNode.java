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
 * Tree node listing a user server's groups in a table with name and display name columns.
 */
public class UserServerUserGroupsNode extends TableDisplayControlPanelNode
{

	protected UserServerNode userServerNode = null;

	/**
	 * Constructor.
	 * @param node The parent UserServerNode.
	 */
	public UserServerUserGroupsNode(UserServerNode node)
	{
 		// The third constructor argument is passed as false; its meaning is set by the superclass.
 		super(node.getUserServer().getInsightAdministrator(), "User Groups", false);
		userServerNode = node;
		columnNames    = new Object[] {	"Group Name",
										"Display Name"	};
	}

	/**
	 * Retrieves a new set of information from the database and updates the table model. This method should be called when ever the information needs to be refreshed
	 * such as when the user presses the refresh button.
	 */
	public void updateInformationDisplay()
	{
		tableModel.setDataVector(getTableData(userServerNode.getUserServer().getUserGroups()), columnNames);
	}

	/**
	 * Creates an array of Object used to create the table model for this panel. The method creates a matrix of arbitrary objects used by the table model.
	 *
	 * @param dataArray The Vector of data records that are used to create the table data.
	 * @return Object[][] The matrix of data used to create the table model.
	 */
	private Object[][] getTableData(Vector dataArray)
	{
		Object[][] tableData = new Object[dataArray.size()][columnNames.length];
		UserServerUserGroup group;
		for (int i=0; i<dataArray.size(); i++)
		{
			group      = (UserServerUserGroup) dataArray.elementAt(i);
			// Column 0 holds the group object itself, not its name, so the table shows toString()
			// and a selected row can be cast back to UserServerUserGroup.
			tableData[i][0] = group;
			tableData[i][1] = group.displayName;
		}
		return tableData;
	}

	/**
	 * Retrieves a popup menu that contains the options and functionality for this node.
	 *
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu result = new JPopupMenu();
		// These command strings must match the ones tested in actionPerformed, or the menu items
		// do nothing.
		result.add(userServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New User Group Command", userServerNode));
		return result;
	}

	/**
	 * Indicates whether or not the logged-in administrator has permission to read (show) information about this node.
	 *
	 * @return True if the user is granted permission to see this node, false otherwise.
	 */
	public boolean hasReadPermission()
	{
		// Permission level 1 is what read access to this node is checked against.
		return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Retrieves the icon image to display in the tree.
	 *
	 * @return The icon image to display.
	 */
	public ImageIcon getIcon()
	{
		// The icon loads on first use and is cached in treeIcon afterwards.
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/user-server-user-groups-node-icon.gif");
		}
		return treeIcon;
	}

	/**
	 * Retrieves the popup menu that is to be displayed for this object.
	 *
	 * @param listener The listener to register with the menu items.
	 * @param rowIndex The index of the table row under the cursor.
	 * @return The popup menu display for a selected object.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int rowIndex)
	{
		return UserServerNode.createServerNodePopupMenu(listener, rowIndex, userServerNode.getAdminAccount(), "New User Group Command", "Edit User Group Command", "Delete User Group Command");
	}

	/**
	 * Called by the user interface whenever an action is performed on this object by a user.
	 *
	 * @param command The string command name passed to the action listener of the popup menu items.
	 * @param objects The list of selected objects to preform the action on.
	 */
	public void actionPerformed(String command, Vector objects)
	{

		if (command.equals("New User Group Command"))
		{
			userServerNode.createNewUserGroup();
		}
		else if (command.equals("Delete User Group Command"))
		{
			// Delete runs for one or more selected groups, but edit only when exactly one is
			// selected; any other selection is ignored.
			if (objects != null && objects.size() > 0)
			{
				userServerNode.removeUserGroups(objects);
			}
		}
		else if (command.equals("Edit User Group Command"))
		{
			if (objects != null && objects.size() == 1)
			{
				userServerNode.editUserGroup((UserServerUserGroup) objects.firstElement());
			}
		}
	}

	/**
	 * Called by the user interface whenever an action is performed on this object by a user.
	 * @param obj The object to preform the action on.
	 */
	public void defaultItemAction(Object obj)
	{
		if (obj != null)
		{
			userServerNode.editUserGroup((UserServerUserGroup) obj);
		}
	}

	// debug methods
	public static void debugOut(String s) {debugOut(s, 2);};
	public static void debugOut(String s, int detail) {Debug.debugOut("UserServerUserGroupsNode: " +s, detail);}
}
