package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The CcMediaBatchesNode represents the media creation batches of a collection server
 * and shows them in a display table.
 */

public class CcMediaBatchesNode extends TableDisplayControlPanelNode
{
	public static final String COMMAND_MAP_OBJECTS_TO_IMAGES = "command-map-objects-to-images";
	public static final String COMMAND_PUBLISH_IMAGES = "command-publish-images";

	/**
	 * The parent server node, not really a tree parent but a useful reference.
	 */
	protected CollectionServerNode serverNode = null;

	/**
	 * Creates a new CcMediaBatchesNode with the parent CollectionServerNode.
	 *
	 * @param serverNode The server node instance, used for some method calls.
	 */

	public CcMediaBatchesNode(CollectionServerNode serverNode)
	{
		super(serverNode.getCollectionServer().getInsightAdministrator(), "Media Batches", false);
		this.serverNode = serverNode;

		columnNames = new Object[] { "Batch Name", "Destination Directory", "LPS Directory", "Log File" };
	}

	/**
	 * Retrieves media batches from the server and put them on the display table.
	 */

	public void updateInformationDisplay()
	{
		// Replaces the whole table contents on each call; rows are rebuilt from the server's
		// current list.
		tableModel.setDataVector(getTableData(serverNode.getCollectionServer().getCollectionServerConnector().getMediaBatches()), columnNames);
	}

	/**
	 * Converts the List of CcMediaBatch to table data.
	 *
	 * @param batches The List of CcMediaBatch data to convert to table format.
	 * @return The List of CcMediaBatch data in table format.
	 */

	private Object[][] getTableData(List batches)
	{
		// An empty list yields a zero-row table; every element must be a CcMediaBatch or the cast
		// below throws.
		Object[][] tableData = new Object[batches.size()][columnNames.length];

		for (int i = 0; i < batches.size(); i ++)
		{
			CcMediaBatch batch = (CcMediaBatch)batches.get(i);
			// The batch object itself goes in column 0, so the selection handed back to
			// actionPerformed holds CcMediaBatch instances; its toString supplies the displayed
			// name.
			tableData[i][0] = batch;
			tableData[i][1] = batch.getDestDir();
			tableData[i][2] = batch.getLpsDir();
			tableData[i][3] = batch.getLogFilepath();
		}

		return tableData;
	}

	/**
	 * Returns the node popup. The popup should have all of the batches options like New.
	 */

	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(serverNode.getAdminAccount().createPermittedServerMenuItem("New", "New-media-batch", serverNode));

		return menu;
	}

	/**
	 * Decides whether the user should see the node
	 */

	public boolean hasReadPermission()
	{
		// Visibility depends on server permission 1 of the administered server's account.
		return serverNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Gets the node-specific icon.
	 */

	public ImageIcon getIcon()
	{
		// The icon is loaded once and then reused from treeIcon.
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-creation-image-creation-icon.gif");

		return treeIcon;
	}

	/**
	 * Gets the menu for when the user right clicks in the list area of the panel.
	 */

	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectionCount)
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(serverNode.getAdminAccount().createPermittedServerMenuItem("New media batch", "New-media-batch", listener));

		JMenuItem editItem = serverNode.getAdminAccount().createMenuItem("Edit media batch", "Edit-media-batch", listener);
		// Edit works on a single batch, matching the size check in actionPerformed.
		editItem.setEnabled(selectionCount == 1);
		menu.add(editItem);

		// With 1 selected the label reads "Delete media batch", otherwise "Delete media batches",
		// including when nothing is selected.
		JMenuItem deleteItem = serverNode.getAdminAccount().createPermittedServerMenuItem("Delete media batch" + (selectionCount == 1 ? "" : "es"), "Delete-media-batch", listener);
		// Any number of selected batches can be deleted at once.
		deleteItem.setEnabled(selectionCount > 0);
		menu.add(deleteItem);

		menu.addSeparator();

		JMenu toolsMenu = new JMenu("Tools");
		// A zero delay opens the submenu as soon as the pointer reaches it.
		toolsMenu.setDelay(0);
		// The Tools sub-menu is only enabled when there is one batch selected.
		// It contains tools for manipulating the selected media batch.
		toolsMenu.setEnabled(selectionCount == 1);

		// Process reuses the edit command, so it opens the same editor as Edit and needs exactly
		// one selection.
		JMenuItem processItem = serverNode.getAdminAccount().createMenuItem("Process media batch", "Edit-media-batch", listener);
		processItem.setEnabled(selectionCount == 1);
		toolsMenu.add(processItem);

		JMenuItem mapItem = serverNode.getAdminAccount().createPermittedServerMenuItem("Map objects to media", COMMAND_MAP_OBJECTS_TO_IMAGES, listener);
		mapItem.setEnabled(selectionCount == 1);
		toolsMenu.add(mapItem);

		JMenuItem publishItem = serverNode.getAdminAccount().createPermittedServerMenuItem("Publish media", COMMAND_PUBLISH_IMAGES, listener);
		publishItem.setEnabled(selectionCount == 1);
		toolsMenu.add(publishItem);

		menu.add(toolsMenu);

		return menu;
	}

	/**
	 * Performs the requested command on the given selected wrapper objects. Each wrapper object
	 * is an instance of CcMediaBatch.
	 *
	 * @param command The action command that was just selected.
	 * @param selection The list of wrapper objects that are currently selected in the display table.
	 */

	public void actionPerformed(String command, Vector selection)
	{
		debugOut("Received command: " + command);

		if (command.equals("New-media-batch"))
		{
			// Passes this along to the server node so it can create and edit a new instance of a CcMediaBatch instance.
			serverNode.createNewMediaBatch();
		}
		else if (command.equals("Delete-media-batch"))
		{
			// Menu enabling alone does not guard these commands, so each branch rechecks the
			// selection size before acting.
			if (selection != null && selection.size() > 0)
			{
				// Passes all selected batches along to the server node for deletion.
				serverNode.deleteMediaBatches(selection);
			}
		}
		else if (command.equals("Edit-media-batch"))
		{
			if (selection != null && selection.size() == 1)
			{
				serverNode.getCollectionServer().editDataObject((CcMediaBatch)selection.firstElement(), true);
			}
		}
		else if (command.equals(COMMAND_MAP_OBJECTS_TO_IMAGES))
		{
			if (selection != null && selection.size() == 1)
			{
				serverNode.getCollectionServer().manageObjectImageMappings((CcMediaBatch)selection.firstElement());
			}
		}
		else if (command.equals(COMMAND_PUBLISH_IMAGES))
		{
			if (selection != null && selection.size() == 1)
			{
				serverNode.getCollectionServer().showPublishMediaBatchDialog((CcMediaBatch)selection.firstElement());
			}
		}
	}

	/**
	 * This is called when the user double clicks on a element in the list, so it will open that CcMediaBatch for editing.
	 *
	 * @param item An instance of CcMediaBatch that was double clicked in the list on the display table.
	 */

	public void defaultItemAction(Object item)
	{
		// A null item, such as a double click outside any row, is ignored.
		if (item != null)
		{
			// Opens up the same window as the edit command.
			serverNode.getCollectionServer().editDataObject((CcMediaBatch)item, true);
		}
	}

	/**
	 * Prints a standard header with the class name to the debug output, with a level of 2.
	 *
	 * @param message The message to print to the debug output.
	 */

	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Prints a standard header with the class name to the debug output.
	 *
	 * @param message The message to print to the debug output.
	 * @param level The level of the message.
	 */

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("CcMediaBatchesNode: " + message, level);
	}
}
