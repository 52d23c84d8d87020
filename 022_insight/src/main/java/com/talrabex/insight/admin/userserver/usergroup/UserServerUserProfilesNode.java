/*
 * Shows the user profiles of one user server as a table node. updateInformationDisplay loads every
 * profile through UserServerUserProfileRecordHandler.getRecords and fills tableModel with one row
 * per profile. Popup and table commands, and the default action on an item, are passed to the
 * owning UserServerNode to create, edit or remove profiles.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class UserServerUserProfilesNode
    extends TableDisplayControlPanelNode
{
	protected UserServerNode userServerNode = null;

	public UserServerUserProfilesNode(UserServerNode userServerNode)
	{
		super(userServerNode.getUserServer().getInsightAdministrator(), "User Profiles", false);

		this.userServerNode = userServerNode;

    	// The column order matches getTableData: column 0 holds the profile, column 1 its group
    	// count.
    	columnNames = new Object[] {"Profile Name", "Member Groups"};
	}

	public void updateInformationDisplay()
	{
		// Builds a new record handler on the server's connector each time, so every refresh
		// queries the database again.
		tableModel.setDataVector(getTableData(new UserServerUserProfileRecordHandler(userServerNode.getUserServer().getUserServerConnector()).getRecords()), columnNames);
	}

	private Object[][] getTableData(Vector profiles)
	{
		Object[][] data = new Object[profiles.size()][columnNames.length];
		UserServerUserProfile thisProfile;

		for (int i=0; i<profiles.size(); i++)
		{
			thisProfile = (UserServerUserProfile) profiles.elementAt(i);

			// The cell holds the profile object itself, because actionPerformed and
			// defaultItemAction cast selected items back to UserServerUserProfile.
			data[i][0] = thisProfile;
			// The group count is shown as text; a profile with three groups shows "3".
			data[i][1] = "" + thisProfile.profileGroups.size();
		}

		return data;
	}

	public JPopupMenu getPopup()
	{
		JPopupMenu usersPopup = new JPopupMenu();

		usersPopup.add(userServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New User Profile Command", userServerNode));

		return usersPopup;
	}

	public boolean hasReadPermission()
	{
		return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon()
	{
		if(treeIcon == null)
			treeIcon = IconMaker.createImage("images/user-server-user-profiles-node-icon.gif");

		return treeIcon;
	}

    public JPopupMenu getDisplayPopupMenu(ActionListener l, int type)
    {
    	return UserServerNode.createServerNodePopupMenu(l, type, userServerNode.getAdminAccount(), "New User Profile Command",
														"Edit User Profile Command", "Delete User Profile Command");
    }

    /**
     * The command strings must match those given to createServerNodePopupMenu and
     * createPermittedServerMenuItem. Delete needs at least one selected item and edit exactly one;
     * otherwise the command does nothing.
     */
    public void actionPerformed(String command, Vector indexes)
    {
		if (command.equals("New User Profile Command")) // create a new profile.
			userServerNode.createNewUserProfile();
		else if (command.equals("Delete User Profile Command")) // remove the selected profiles.
		{
			if (indexes == null || indexes.size() <= 0)
				return;

			userServerNode.removeUserProfiles(indexes);
		}
		else if (command.equals("Edit User Profile Command")) // open the selected profile.
		{
			if (indexes == null || indexes.size() != 1) // check the length of the vector here just in case
				return;

			userServerNode.editUserProfile((UserServerUserProfile) indexes.firstElement());
		}
    }

    public void defaultItemAction(Object item)
    {
		if (item != null)
			userServerNode.editUserProfile((UserServerUserProfile) item);
    }

    /**
     * Debug output is prefixed with this class name, and the one-argument form logs at
     * Debug.MEDIUM.
     */
    public static void debugOut(String out)
    {
        debugOut(out, Debug.MEDIUM);
    }

     public static void debugOut(String out, int level)
	{
		Debug.debugOut("UserServerUserProfilesNode: " + out, level);
	}

}
