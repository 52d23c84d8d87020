package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.ImageGroupFileDataObject;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.admin.userserver.share.UserServerShare;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *  Container node for a User Server share's content (the image group files.)
 */
public class UsUserGroupNode extends TableDisplayControlPanelNode
{
	/**
	 * Prints a debug message to the log file, indicating it's from the UsUserGroupNode class.
	 * 
	 * @param message
	 *            The debug message to write to the log.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Prints a debug message to the log file, indicating it's from the UsUserGroupNode class.
	 * 
	 * @param message
	 *            The debug message to write to the log.
	 * @param debugLevel
	 *            The debug level (from the Debug class) of this debug message.
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("UsUserGroupNode: " + message, debugLevel);
	}

	/** The node in the view containing this node. */
	protected UserServerNode serverNode = null;

	/** The UserServerShare that owns this User Server User Group node. */
	protected UserServerShare userShare = null;

	/**
	 * Creates the node for the given share.
	 * 
	 * @param serverNode
	 *            The node that contains this node.
	 * @param userShare
	 *            The share that owns this node.
	 */
	public UsUserGroupNode(UserServerNode serverNode, UserServerShare userShare)
	{
		super(serverNode.getUserServer().getInsightAdministrator(), userShare.getName(), false);
		this.serverNode = serverNode;
		this.userShare = userShare;
		columnNames = new Object[] {"Image Group File Name", "Created/Modified"};
	}

	/**
	 * Gets the user server node that contains this node.
	 * 
	 * @return the user server node that contains this node.
	 */
	public UserServerNode getServerNode()
	{
		return serverNode;
	}

	/**
	 * Returns the share to which this group node belongs.
	 * 
	 * @return the share object for the group.
	 */
	public UserServerShare getUserShare()
	{
		return userShare;
	}

	/**
	 * Updates the image group file names and created/modified times.
	 */
	public void updateInformationDisplay()
	{
		// Rebuilds every row from the current file list, so any selection or sort state in the
		// table is replaced.
		tableModel.setDataVector(getTableData(serverNode.getImageGroupFileList(userShare.getName(), userShare
				.getCodeKey())), columnNames);
	}

	/**
	 * Creates a two dimensional array of objects representing the table cells.
	 * 
	 * @param imageGroupFileList
	 *            the list of image group files to put into the table model.
	 * 
	 * @return a two dimensional array of objects representing the table cells.
	 */
	private Object[][] getTableData(List imageGroupFileList)
	{
		// A null list yields a table with zero rows instead of throwing.
		Object[][] tableData = new Object[imageGroupFileList == null ? 0 : imageGroupFileList.size()][columnNames.length];
		// The null check is repeated in the loop condition so a null list skips the loop entirely.
		for (int i = 0; imageGroupFileList != null && i < imageGroupFileList.size(); i++)
		{
			ImageGroupFileDataObject dataObject = new ImageGroupFileDataObject(this, userShare,
					(File) imageGroupFileList.get(i));

			// Column 0 holds the data object itself, and the table shows it through its toString.
			// Actions and double-clicks later get this object back from the selection.
			tableData[i][0] = dataObject;
			tableData[i][1] = dataObject.getLastModified();
		}

		return tableData;
	}

	/**
	 * Returns null as this node does not have its own popup menu.
	 * 
	 * @return null.
	 */
	public JPopupMenu getPopup()
	{
		return null;
	}

	/**
	 * Checks whether the administered server's admin account has read permission.
	 * 
	 * @return true if the admin account has read permission on the server, otherwise false.
	 */
	public boolean hasReadPermission()
	{
		// Permission code 1 is passed as it stands to the admin account's server permission check.
		return serverNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Returns the icon to associate with this node.
	 * 
	 * @return the icon to associate with this node.
	 */
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/us-user-group-node-icon.gif");
		return treeIcon;
	}

	/**
	 * gets the popup menu for the table display
	 * 
	 * @param listener
	 *            the menu item listener
	 * @param numSel
	 *            the number of rows in table selected
	 * 
	 * @return the popup menu
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int numSel)
	{
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem renameItem = serverNode.getAdminAccount().createPermittedServerMenuItem(
				"View/Rename Image Group File", "view-rename-image-group-file", listener);
		// Viewing or renaming works on a single file, so the item is enabled only when exactly one
		// row is selected.
		renameItem.setEnabled(numSel == 1);
		popupMenu.add(renameItem);
		JMenuItem deleteItem = serverNode.getAdminAccount().createPermittedServerMenuItem(
				"Delete Image Group File" + (numSel == 1 ? "" : "s"),
				"delete-image-group-file", listener);
		deleteItem.setEnabled(numSel > 0);
		popupMenu.add(deleteItem);

		return popupMenu;
	}

	/**
	 * Action performed. Handles the opening, renaming, and deleting of image group files.
	 * 
	 * @param actionCommand
	 *            The command of the menu item that was selected.
	 * @param dataObjects
	 *            The selected data objects.
	 */
	public void actionPerformed(String actionCommand, Vector dataObjects)
	{
		debugOut("Received action: " + actionCommand);

		if (actionCommand.equals("view-rename-image-group-file"))
		{
			// Only the first selected object is opened, even when several are selected.
			if (dataObjects != null && dataObjects.size() > 0)
				serverNode.editImageGroupFile((ImageGroupFileDataObject) dataObjects.get(0));
		}
		else if (actionCommand.equals("delete-image-group-file"))
		{
			if (dataObjects != null && dataObjects.size() > 0)
			{
				serverNode.deleteImageGroupFiles(userShare.getName(), userShare.getCodeKey(), dataObjects);
				// The table is reloaded after a delete so removed files disappear from the
				// display.
				updateInformationDisplay();
			}
		}
	}

	/**
	 * Handles double-click
	 * 
	 * @param obj
	 *            the DataObject that was double-clicked
	 */
	public void defaultItemAction(Object obj)
	{
		// Objects of any other type are ignored.
		if (obj instanceof ImageGroupFileDataObject)
			serverNode.editImageGroupFile((ImageGroupFileDataObject) obj);
	}

}
