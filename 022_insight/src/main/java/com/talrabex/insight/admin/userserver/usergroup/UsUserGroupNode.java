/*
 * Shows one user group as an admin tree node whose table lists the group's image group files, one
 * row per file, with its file object and modification time. Rows come from the parent server node,
 * which is queried by the group's name and code key each time the display is refreshed. The
 * table's popup menu and default item action send viewing, renaming and deleting back to that same
 * server node. A delete triggers a fresh query, so the table then shows only the files that
 * remain.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.ImageGroupFileDataObject;
import com.talrabex.insight.admin.userserver.UserServerNode;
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
 * Node for a user group, showing the group's image group files in a table.
 */

		
public class UsUserGroupNode extends TableDisplayControlPanelNode {

	public UsUserGroupNode(UserServerNode parentNode, UserServerUserGroup userGroup) {
				
		super(parentNode.getUserServer().getInsightAdministrator(), userGroup.getName(), false);

		this.serverNode = parentNode;
		this.userGroup = userGroup;
		// Column order must match getTableData, which puts the file object at index 0 and its
		// modification time at index 1.
		columnNames = new Object[] {"Image Group File Name", "Created/Modified"};
	}
	
	public UserServerNode getServerNode() { return serverNode; }
	
	public UserServerUserGroup getUserGroup() { return userGroup; }
	
	public void updateInformationDisplay() {
		
		// Replaces the whole table contents instead of patching rows, so calling it again after
		// any server change is enough to resync.
		tableModel.setDataVector(getTableData(serverNode.getImageGroupFileList(userGroup.getName(), userGroup.getCodeKey())), columnNames);
	}
	
	private Object[][] getTableData(List imageGroupFiles) {
		
		Object[][] returnVal = new Object[imageGroupFiles.size()][columnNames.length];
		
		for (int i = 0; imageGroupFiles != null && i < imageGroupFiles.size(); i++) {
			
			// Each row wraps its File together with this node and the group, so an action on a
			// selected row carries both the file and the group it belongs to.
			ImageGroupFileDataObject imageGroupFileData = new ImageGroupFileDataObject(this, userGroup, (File) imageGroupFiles.get(i));
							
			returnVal[i][0] = imageGroupFileData;
			returnVal[i][1] = imageGroupFileData.getLastModified();
		}
		
		return returnVal;
	}
	
	/**
	 * No tree popup is offered for the node itself; row actions come from getDisplayPopupMenu.
	 */
	public JPopupMenu getPopup() { return null; }
	
	public boolean hasReadPermission() {
		
		return serverNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon() { 

		if (treeIcon == null) {

			// The icon is loaded once and cached in treeIcon, so later calls reuse it.
			treeIcon = IconMaker.createImage("images/us-user-group-node-icon.gif");
		}

		return treeIcon;
	}

	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int numSelected) {

		JPopupMenu returnPopup = new JPopupMenu();
				
		JMenuItem editItem = serverNode.getAdminAccount().createPermittedServerMenuItem("View/Rename Image Group File", "view-rename-image-group-file", listener);
		// View/rename works on one file at a time, so it is enabled only for a single selection.
		// Delete accepts any positive count, and its label is plural for every count but one, so 0
		// or 3 selected both read Files.
		editItem.setEnabled(numSelected == 1);
		returnPopup.add(editItem);
		JMenuItem deleteItem = serverNode.getAdminAccount().createPermittedServerMenuItem("Delete Image Group File" + (numSelected == 1 ? "" : "s"), "delete-image-group-file", listener);
		deleteItem.setEnabled(numSelected > 0);
		returnPopup.add(deleteItem);

		return returnPopup;
	}

	public void actionPerformed(String command, Vector selectedItems) {

		debugOut("Received action: " + command);

		// These command strings are the ones given to the menu items above; renaming one side
		// alone would leave that menu item doing nothing.
		if (command.equals("view-rename-image-group-file")) {

			if (selectedItems != null && selectedItems.size() > 0) {

				serverNode.editImageGroupFile((ImageGroupFileDataObject) selectedItems.get(0));
			}
		}
		else if (command.equals("delete-image-group-file")) {

			if (selectedItems != null && selectedItems.size() > 0) {

				serverNode.deleteImageGroupFiles(userGroup.getName(), userGroup.getCodeKey(), selectedItems);
				updateInformationDisplay();
			}
		}
	}

	public void defaultItemAction(Object source) {

		if (source instanceof ImageGroupFileDataObject) {

			serverNode.editImageGroupFile((ImageGroupFileDataObject) source);
		}
	}
	
	public static void debugOut(String message) { debugOut(message, 2); }
	public static void debugOut(String message, int debugLevel) { Debug.debugOut("UsUserGroupNode: " + message, debugLevel); }

	protected UserServerNode serverNode = null;
	protected UserServerUserGroup userGroup = null;
}
