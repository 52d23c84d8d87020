package com.talrabex.insight.admin.lunaserver.credential;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class LunaServerCredentialsNode extends TableDisplayControlPanelNode
{
	protected LunaServerNode lunaServerNode = null;

	public LunaServerCredentialsNode(LunaServerNode lunaServerNode)
	{
		super(lunaServerNode.getLunaServer().getInsightAdministrator(), "Credentials", false);

		this.lunaServerNode = lunaServerNode;
		// The order must match the column indexes in getTableData; column 0 holds the credential
		// object itself.
		columnNames = new Object[]
			{
				"ID", "Name", "Description", "Export Allowed",
				"Use as Default", "Public Content Allowed", "My Uploads Allowed", "My Uploads Formats"
			};
	}

	public void updateInformationDisplay()
	{
		tableModel.setDataVector(getTableData(lunaServerNode.getLunaServer().getCredentials()), columnNames);
	}

	/**
	 * One row per credential. Column 0 stores the LunaServerCredential rather than its ID, so
	 * table selections and defaultItemAction can cast it back.
	 */
	private Object[][] getTableData(Vector credentials)
	{
		Object[][] tableData = new Object[credentials.size()][columnNames.length];

		for (int i = 0; i < credentials.size(); i++)
		{
			LunaServerCredential serverCredential = (LunaServerCredential)credentials.elementAt(i);
			tableData[i][0] = serverCredential;
			tableData[i][1] = serverCredential.credentialName;
			tableData[i][2] = serverCredential.description;
			// Boolean wrappers let the table model treat the flag columns as booleans.
			tableData[i][3] = new Boolean(serverCredential.isExportAllowed);
			tableData[i][4] = new Boolean(serverCredential.isDefault);
			tableData[i][5] = new Boolean(serverCredential.isPublicContentAllowed);
			tableData[i][6] = new Boolean(serverCredential.isUploadAllowed);
			tableData[i][7] = serverCredential.uploadFormats;
		}

		return tableData;
	}

	/**
	 * Creates the JPopupMenu for the this TreeNode.
	 *
	 * @return A JPopupMenu object.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu temp = new JPopupMenu();

		// Only the "New..." item is offered, and only when the account allows it.
		temp.add(lunaServerNode.getAdminAccount().createPermittedServerMenuItem(
			"New...", "New Credential Command", lunaServerNode));

		return temp;

	}

	/**
	 * @return true if the user's AdministeredServerAccount has permission to read
	 * the data.  false if it does not.
	 */
	public boolean hasReadPermission()
	{
		// Read access is gated on server permission code 1.
		return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Returns the icon that represents this node on the JTree.
	 *
	 * @return The icon that represents this node on the JTree.
	 */
	public ImageIcon getIcon()
	{
		// The icon is loaded once and cached for later calls.
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");

		return treeIcon;
	}


	/**
	 * This method is called from the display table in order to get the proper popup
	 * menu.
	 *
	 * @param al the ActionListener that is assigned to the menu items
	 * @param menuMask Menu mask to check the permissions.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener al, int menuMask)
	{
		// The command strings here must match the ones tested in actionPerformed.
		return AdministeredServerNode.createServerNodePopupMenu(al, menuMask,
			lunaServerNode.getAdminAccount(), "New Credential Command",
			"Edit Credential Command", "Delete Credential Command");
	}

	/**
	 * @param command the command to execute
	 * @param selections the selected items in the table.
	 */
	public void actionPerformed(String command, Vector selections)
	{
		if (command.equals("New Credential Command"))
		{
			lunaServerNode.createNewCredential();
		}
		else if ( command.equals("Delete Credential Command") )
		{
			// Delete accepts any non-empty selection; Edit requires exactly one, and other counts
			// are ignored.
			if ( (selections != null) && (selections.size() > 0)  )
				lunaServerNode.removeCredentials(selections);
		}
		else if (command.equals("Edit Credential Command"))
		{
			if (selections != null && selections.size() == 1)
			{
				LunaServerCredential serverCredential = (LunaServerCredential)selections.firstElement();
				lunaServerNode.editCredential(serverCredential);
			}
		}
	}


	/**
	 * This method is called from the display table in order to handle doing the default action when
	 * the user presses enter or double clicks on a row.
	 *
	 * @param item the item in the row that was selected (should be the first column)
	 */
	public void defaultItemAction(Object item)
	{
		if (item != null)
		{
			// Assumes the item is the column 0 object, which is always a LunaServerCredential.
			LunaServerCredential temp = (LunaServerCredential)item;
			lunaServerNode.editCredential(temp);
		}
	}

	public static void debugOut(String output)
	{
		debugOut(output, Debug.MEDIUM);
	}

	public static void debugOut(String output, int level)
	{
		Debug.debugOut(new StringBuffer().append("LunaServerCredentialsNode: ").append(output).toString(), level);
	}
}
