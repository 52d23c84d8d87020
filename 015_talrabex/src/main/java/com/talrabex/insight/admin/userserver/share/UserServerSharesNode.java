/*
 * Displays a user server's shares as a table node in the admin tree, with one row per share
 * showing its name, owner and its created and modified times. Each refresh gets the server's
 * shares and users and indexes users by their index so owner IDs can be turned into names. It then
 * replaces the table model's data. Menu commands and the default item action are passed to the
 * UserServerNode, which creates, edits and removes shares.
 */
package com.talrabex.insight.admin.userserver.share;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class UserServerSharesNode
	extends TableDisplayControlPanelNode
{
	//===========================================================
	// Protected Data Members
	//===========================================================

	protected UserServerNode userServerNode;

	//===========================================================
	// Constructors
	//===========================================================

	public UserServerSharesNode(UserServerNode userServerNode)
	{
		super(userServerNode.getUserServer().getInsightAdministrator(), "User Shares", false);
		this.userServerNode = userServerNode;

		// The order of these names must match the column indexes filled in by `getTableData`.
		super.columnNames = new Object[] {"Share Name", "Owner", "Created", "Modified"};
	}

	//===========================================================
	// Public Methods
	//===========================================================

	public void updateInformationDisplay()
	{
	    // Get the data in the form where it can be used.
		tableModel.setDataVector(getTableData(userServerNode.getUserServer().getUserShares()), columnNames);
	}

	private Object[][] getTableData(List shareList)
	{
		// The map is rebuilt on every refresh, so owner names follow the server's current user
		// list.
		Map usersMap = new HashMap();
		Vector usersVector = userServerNode.getUserServer().getUsers();
		for (Iterator iter = usersVector.iterator(); iter.hasNext();)
		{
			UserServerUser user = (UserServerUser) iter.next();
			// The key is the user's index, which is the value stored in a share's ownerID.
			usersMap.put(new Integer(user.getIndex()), user);
		}


		// Setup the column data.
		Object[][] tableData = new Object[shareList.size()][columnNames.length];
		for (int i = 0; i < shareList.size(); i++)
		{
			// Column 0 holds the UserServerShare object itself rather than a string; the edit
			// paths below cast selected items back to that type.
			UserServerShare sShare = (UserServerShare)shareList.get(i);

			// Set the Share Name.
			tableData[i][0] = sShare;

			// Set the owner name.
			UserServerUser user = (UserServerUser) usersMap.get(new Integer(sShare.ownerID));
			// An owner ID with no matching user shows as an empty string, not as an error.
			tableData[i][1] = (user == null ? "" : user.getName());

			// Set the Time Created and Modified.
			tableData[i][2] = new SimpleDate(sShare.createdTimestamp).getFull();
			// Each timestamp string is parsed by SimpleDate and shown in its full form.
			tableData[i][3] = new SimpleDate(sShare.modifiedTimestamp).getFull();
		}

		return tableData;
	}

	public boolean hasReadPermission()
	{
		// Read access depends on the admin account's server permission check with code 1.
		return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int mouseClickedCount)
	{
		// These command strings must match, character for character, the ones tested in
		// `actionPerformed`.
		return AdministeredServerNode.createServerNodePopupMenu(listener, mouseClickedCount,
				userServerNode.getAdminAccount(), "New User Share Command",
				"Edit User Share Command", "Delete User Share Command");
	}


	public void actionPerformed(String command, Vector elementsSelected)
	{
		if (command.equals("New User Share Command"))
		{
			userServerNode.createNewUserShare();
		}
		else if (command.equals("Delete User Share Command"))
		{
			// A delete with a null or empty selection does nothing; any number of selected shares
			// is passed on together.
			if (elementsSelected!= null && elementsSelected.size()>0)
			{
				userServerNode.removeUserShares(elementsSelected);
			}
		}
		else if (command.equals("Edit User Share Command"))
		{
			// An edit runs only when exactly one share is selected; selecting several does
			// nothing.
			if (elementsSelected != null && elementsSelected.size() == 1)
			{
				userServerNode.editUserShare((UserServerShare)elementsSelected.firstElement());
			}
		}
	}

	public void defaultItemAction(Object itemWithAction)
	{
		// A null item is ignored; any item that is not a UserServerShare throws
		// ClassCastException.
		if (itemWithAction != null)
		{
			UserServerShare selectedShare = (UserServerShare) itemWithAction;
			userServerNode.editUserShare(selectedShare);
		}
	}

	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		popup.add(userServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New User Share Command", userServerNode));
		return popup;
	}

	public ImageIcon getIcon()
	{
		// The icon is loaded once, on first request, and then reused from treeIcon.
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/user-server-user-groups-node-icon.gif");
		}
		return treeIcon;
	}


	//===========================================================
	// Debug Support
	//===========================================================

	public static void debugOut(String msg)
	{
		 debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("UserServerUserGroupsNode: " + msg, level);
	}
}
