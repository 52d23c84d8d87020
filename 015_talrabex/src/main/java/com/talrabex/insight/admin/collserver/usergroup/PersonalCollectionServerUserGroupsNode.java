package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 *  This node contains all of the personal collection user groups on the parent
 *  Collection Server.
 */
public class PersonalCollectionServerUserGroupsNode extends TableDisplayControlPanelNode
{
	//--------------------------------------------------------------------------
	// member vars
	//--------------------------------------------------------------------------

	/** The parent CollectionServerNode (the connection to the environment). */
	protected CollectionServerNode collectionServerNode = null;

	//--------------------------------------------------------------------------
	// constructors
	//--------------------------------------------------------------------------

	/**
	 *  Constructor.
	 *
	 * @param  collServNode  The parent CollectionServerNode.
	 */
	public PersonalCollectionServerUserGroupsNode(CollectionServerNode collServNode)
	{
		super(collServNode.getCollectionServer().getInsightAdministrator(), "Personal Collection User Groups",
			false);
		collectionServerNode = collServNode;
		columnNames = new Object[]{"Group Name", "Code Key", "Profile ID", "Connection Pool ID",
			"Connection Reserve", "IP Address Range", "Browser IP Address Range", "Created"};
	}

	//--------------------------------------------------------------------------
	// display methods
	//--------------------------------------------------------------------------

	/**
	 *  Tells the Collection Server to get all of the personal collection user
	 *  groups and then updates the display table with the user groups.
	 */
	public void updateInformationDisplay()
	{
		// The -1 group selector is also what the New command passes to createNewUserGroup, so this
		// node and that command address the same group set.
		Vector userGroups = collectionServerNode.getCollectionServer().getUserGroups(new Integer( -1));

		tableModel.setDataVector(getTableData(userGroups), columnNames);
	}

	/**
	 *  Creates the table data from the given record objects.
	 *
	 * @param  records  The table data records.
	 * @return          The Object[][] for the data table.
	 */
	private Object[][] getTableData(Vector records)
	{
		// Rows are sized to the full record count, so any skipped record leaves an all-null row at
		// its index rather than shrinking the table.
		Object[][] tableData = new Object[records.size()][columnNames.length];

		for(int i = 0; i < records.size(); i++)
		{
			// Plain CollectionServerUserGroup records are skipped; only
			// PersonalCollectionServerUserGroup records are shown here.

			if(!(records.elementAt(i) instanceof CollectionServerUserGroup)) {
				// The cast relies on every record that is not a CollectionServerUserGroup being a
				// PersonalCollectionServerUserGroup; any other type throws ClassCastException
				// here.
				PersonalCollectionServerUserGroup userGroup = (PersonalCollectionServerUserGroup)records.elementAt(i);
				// The group object itself fills the name column, so the table shows its toString
				// and selections hand back the record, which the edit and double-click handlers
				// cast.
				tableData[i][0] = userGroup; //name.
				tableData[i][1] = userGroup.codeKey;
				// Numeric fields are turned into strings by concatenation, so a value of 5 shows
				// as "5" and sorts as text.
				tableData[i][2] = "" + userGroup.profileID;
				tableData[i][3] = "" + userGroup.connectionPoolID;
				tableData[i][4] = "" + userGroup.connectionReserve;
				tableData[i][5] = userGroup.ipAddressRange;
				tableData[i][6] = userGroup.browserIpAddressRange;
				tableData[i][7] = new SimpleDate(userGroup.createdTimestamp).getFull();
			}
		}

		return tableData;
	}

	/**
	 *  Gets the Popup attribute of the PersonalCollectionServerUserGroupsNode object
	 *  which describes the right button popup menu for this node in the viewer.
	 *  The visible node panel holding the objects in this node will have the
	 *  New... menu item.
	 *
	 * @return    The Popup value.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		// The popup command differs from the display-menu New command and is sent to the server
		// node, not handled by actionPerformed here.
		popup.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem(
			"New...", "New PC User Group Command", collectionServerNode));
		return popup;
	}

	/**
	 *  Gets the ReadPermission attribute of the PersonalCollectionServerUserGroupsNode object that
	 *  returns true if the current admin user has the read permission of this
	 *  administerable object.
	 *
	 * @return    The ReadPermission value.
	 */
	public boolean hasReadPermission()
	{
		// Read access is tied to server permission 1, the same check the vocabulary node uses.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 *  Gets the Icon attribute of the PersonalCollectionServerUserGroupsNode object. Lazy loads
	 *  the icon.
	 *
	 * @return    The Icon value.
	 */
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");

		return treeIcon;
	}

	/**
	 *  Gets the DisplayPopupMenu attribute of the PersonalCollectionServerUserGroupsNode
	 *  object.  The user group display in the viewer will have New..., Edit..., and Delete menu
	 *  items.
	 *
	 * @param  l          The ActionListener to use with the menu items.
	 * @param  numSelect  The number of items selected.
	 * @return            The newly created JPopupMenu.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener l, int numSelect)
	{
		return CollectionServerNode.createServerNodePopupMenu(l, numSelect, collectionServerNode.getAdminAccount(),
			"New User Group Command", "Edit User Group Command", "Delete User Group Command");
	}

	/**
	 *  Handles an action on a right button popup menu item or button.  This is
	 *  called by a menu item action listener.
	 *
	 * @param  actionCommand    The action command string to handle.
	 * @param  selectionVector  The vector of items for the command.
	 */
	public void actionPerformed(String actionCommand, Vector selectionVector)
	{
		if (actionCommand.equals("New User Group Command"))
			collectionServerNode.createNewUserGroup(new Integer( -1));
		else if (actionCommand.equals("Delete User Group Command"))
		{
			// Deletion takes any non-empty selection; an empty or null one does nothing.
			if (selectionVector != null && selectionVector.size() > 0) {
				collectionServerNode.removeUserGroups(selectionVector);
			}
		}
		else if (actionCommand.equals("Edit User Group Command"))
		{
			// Editing needs exactly one selection; several selected rows are ignored.
			if (selectionVector != null && selectionVector.size() == 1)
				collectionServerNode.editPersonalCollectionUserGroup(
					(PersonalCollectionServerUserGroup) selectionVector.firstElement());
		}
	}

	/**
	 *  Handles a double click on a personal collection user group in the viewer table display.
	 *
	 * @param  obj  The doubled clicked user group (must be a
	 *      PersonalCollectionServerUserGroup).
	 */
	public void defaultItemAction(Object obj)
	{
		if (obj != null)
			collectionServerNode.editPersonalCollectionUserGroup((PersonalCollectionServerUserGroup) obj);
	}

	//--------------------------------------------------------------------------
	// misc and debugging
	//--------------------------------------------------------------------------

	/** Routes debug string through the Debug API with default debugLevel. */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/** Routes debug string through the Debug API. */
	public static void debugOut(String msg, int level)
	{
		// The prefix names CollectionServerUserGroupsNode, so log lines from this class carry that
		// label.
		Debug.debugOut("CollectionServerUserGroupsNode: " + msg, level);
	}

}
