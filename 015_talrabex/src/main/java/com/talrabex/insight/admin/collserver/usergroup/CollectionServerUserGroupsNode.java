package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
* This class is the display and control panel node for user groups controlled
* by a Collection Server. It manages the representation in the server tree for
* user groups and controls their relationships with the CollectionServer.
*/

public class CollectionServerUserGroupsNode extends TableDisplayControlPanelNode
{
	// Variables
	protected CollectionNode collectionNode = null;

	/**
	* Creates the user groups node for the passed collection node.
	*/

	public CollectionServerUserGroupsNode(CollectionNode node)
	{
		// Passing false to the base constructor is kept as given. The node is labelled "User
		// Groups" in the tree.
		super(node.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "User Groups", false);

		collectionNode = node;
		// The order here must match the column indexes filled in getTableData.
		columnNames = new Object[] {"Group Name", "Code Key", "Profile ID", "Connection Pool ID", "Connection Reserve",
									"IP Address Range", "Browser IP Address Range", "Created"};
	}

	/**
	* This method updates the information display node
	*/

	public void updateInformationDisplay()
	{
		Integer uniqueCollectionID = collectionNode.getCollection().getUniqueCollectionID();
		// Loads only the groups whose UniqueCollectionID equals this node's collection.
		Vector tableData = collectionNode.getCollectionServerNode().getCollectionServer().getUserGroups(uniqueCollectionID);

		tableModel.setDataVector(getTableData(tableData), columnNames);
	}

	/**
	* This method creates and returns the table data
	*/

	private Object[][] getTableData(Vector tableData)
	{
		Object[][] rowData = new Object[tableData.size()][columnNames.length];

		for (int i = 0; i < tableData.size(); i++)
		{
			// Every element is cast to CollectionServerUserGroup. A personal group in the Vector
			// would throw here.
			CollectionServerUserGroup ug = (CollectionServerUserGroup)tableData.elementAt(i);

			// Column 0 holds the group object itself, so selected rows yield the group, and its
			// toString supplies the displayed name.
			rowData[i][0] = ug;
			rowData[i][1] = ug.codeKey;
			rowData[i][2] = "" + ug.profileID;
			rowData[i][3] = "" + ug.connectionPoolID;
			rowData[i][4] = "" + ug.connectionReserve;
			rowData[i][5] = ug.ipAddressRange;
			rowData[i][6] = ug.browserIpAddressRange;
			// The stored timestamp string is reformatted through SimpleDate for display.
			rowData[i][7] = (new SimpleDate(ug.createdTimestamp)).getFull();
		}

		return rowData;
	}

	/**
	* Returns a pop up menu that can add a new user group
	*/

	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();

		popup.add(collectionNode.getCollectionServerNode().getAdminAccount()
				.createPermittedServerMenuItem("New...", "New User Group Command", collectionNode));

		return popup;
	}

	/**
	* This method determines if the user has permission to view the
	* information that will be displayed in the right hand window.
	*/

	public boolean hasReadPermission()
	{
		// Reading this node needs server permission 1 on the owning server's admin account.
		return collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	* Method to return the icon for this component
	*/

	public ImageIcon getIcon()
	{
		// If the icon has not been made yet then call IconMaker to make it
		if(treeIcon == null)
		{
			// Get the icon image
			treeIcon = IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");
		}

		// Return the component icon
		return treeIcon;
	}

	/**
	* This method takes a table row and returns a pop up menu with the commands that can
	* be performed on that table row. For user groups this will be a menu to create, edit or
	* delete a user group.
	*/

	public JPopupMenu getDisplayPopupMenu(ActionListener cmdListener, int rowIndex)
	{
		return CollectionServerNode.createServerNodePopupMenu(cmdListener, rowIndex, collectionNode.getCollectionServerNode().getAdminAccount()
		, "New User Group Command", "Edit User Group Command", "Delete User Group Command");
	}

	/**
	* Performs the given command.
	* @param command A String command that can be performed, such as "New User Group
	* Command".
	* @param selectedObjects Objects that are selected in the table such as UserGroup objects
	*/

	public void actionPerformed(String command, Vector selectedObjects)
	{
		if (command.equals("New User Group Command"))
		{
			collectionNode.getCollectionServerNode().createNewUserGroup(collectionNode.getCollection().getUniqueCollectionID());
		}
		else if(command.equals("Delete User Group Command"))
		{
			// A delete with no selection does nothing.
			if(selectedObjects != null && selectedObjects.size() > 0)
			{
				collectionNode.getCollectionServerNode().removeUserGroups(selectedObjects);
			}
		}
		else if(command.equals("Edit User Group Command"))
		{
			// Edit runs only when exactly one row is selected. Multiple selections are ignored.
			if(selectedObjects != null && selectedObjects.size() == 1)
			{
				collectionNode.getCollectionServerNode().editUserGroup(
					(CollectionServerUserGroup)selectedObjects.firstElement());
			}
		}
	}

	/**
	* This method should be called to tell the control panel what
	* to do when something in the table is double clicked.
	*/

	public void defaultItemAction(Object item)
	{
		if(item != null)
		{
			collectionNode.getCollectionServerNode().editUserGroup((CollectionServerUserGroup)item);
		}
	}

	/**
	* This method displays the passed debug message if debug is set to true at
	* level 2.
	* @param str Debug message.
	*/

	public static void debugOut(String str)
	{
		debugOut(str, Debug.MEDIUM);
	}

	/**
	* This method displays the passed debug message if debug is set to true at
	* the passed level.
	* @param str Debug message.
	* @param level The level that the statement is on.
	*/

	public static void debugOut(String str, int level)
	{
		Debug.debugOut("CollectionServerUserGroupsNode: " + str, level);
	}
}
