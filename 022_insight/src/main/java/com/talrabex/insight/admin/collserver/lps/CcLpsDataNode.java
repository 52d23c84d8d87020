package com.talrabex.insight.admin.collserver.lps;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Displays the LPS Data table for a <code>CollectionServer</code>.
 *
 */
public class CcLpsDataNode extends TableDisplayControlPanelNode
{
	// Instance variables.
	protected CollectionServerNode collectionServerNode = null;

	/**
	 * Creates a new <code>CcLpsDataNode</code>, but does not create its <code>CcLpsDataEditComponent</code>.
	 *
	 * @param sourceCollServerNode   The server node for the <code>CollectionServer</code> to which this is attached.
	 */
	public CcLpsDataNode(CollectionServerNode sourceCollServerNode)
	{
		// The final false is passed unchanged to TableDisplayControlPanelNode; the node is titled
		// "LPS Data".
		super(sourceCollServerNode.getCollectionServer().getInsightAdministrator(), "LPS Data", false);

		collectionServerNode = sourceCollServerNode;

		// Set up columnNames
		columnNames = new Object[]{"LPS ID", "LPS"
			};
	}

	/**
	 * Refreshes the information displayed in this node and its edit component.
	 */
	public void updateInformationDisplay()
	{
		// Rebuilds the whole table from the server's current list, so every refresh shows the
		// latest records and column headings.
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getLpsData()), columnNames);
	}

	/**
	 * Returns the Lps data from the given Vector with each row containing the field values needed for
	 * display in the Lps Data table.
	 *
	 * @param inLpsData    The Lps data.
	 * @return             The data to display in the Lps data table.
	 */
	private Object[][] getTableData(Vector inLpsData)
	{
		// Each row has one cell per column name; if columns are added here, getTableData must fill
		// them or they stay null.
		Object newTableData[][] = new Object[inLpsData.size()][columnNames.length];
		CcLpsData nextLpsData = null;

		for(int i = 0; i < inLpsData.size(); i++)
		{
			nextLpsData = ((CcLpsData)inLpsData.elementAt(i));

			// The first column holds the record itself, shown by its ID
			newTableData[i][0] = nextLpsData;
			newTableData[i][1] = nextLpsData.getName();
		}

		return newTableData;
	}

	/**
	 * Returns a <code>JPopupMenu</code> with a "New..." item for creating new LPS data.
	 * @return      A <code>JPopupMenu</code> with a "New..." item.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu newPopupMenu = new JPopupMenu();

		// Get a "New" menu item, and add it only if the user has server admin permission.
		newPopupMenu.add(
			collectionServerNode.getAdminAccount().createPermittedServerMenuItem(
				"New...",
				"New LPS Data Command",
				collectionServerNode));

		return newPopupMenu;
	}

	/**
	 * Returns whether this AdminObjectNode has read permission.
	 * @return Whether this AdminObjectNode has read permission.
	 */
	public boolean hasReadPermission()
	{
		// Read access depends on the server permission with code 1 of the administered server's
		// account.
		return collectionServerNode.getAdministeredServer().getAdminAccount()
			.hasServerPermission(1);
	}

	/**
	 * Returns the ImageIcon to display when a node representing this
	 * CcLpsDataNode is added to the object tree in the GUI.
	 *
	 * @return    ImageIcon representing this CcLpsDataNode type.
	 */
	public ImageIcon getIcon()
	{
		if(treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-lps-node-icon.gif");
		}

		return treeIcon;
	}


	/**
	 * Returns a JPopupMenu for adding, editing, and deleting LpsDatas.
	 *
	 * @param      listener  The listener to use for popup menu items.
	 * @param      lead      The index of the current tree selection to display in the display board.
	 *
	 * @return    Popup menu to associate with display window.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int lead)
	{
		return CollectionServerNode.
			createServerNodePopupMenu(
				listener,
				lead,
				collectionServerNode.getAdminAccount(),
				"New LPS Data Command",
				"Edit LPS Data Command",
				"Delete LPS Data Command");
	}

	/**
	 * Executes commands for editing, adding, or deleting LPS Data objects.
	 *
	 * @param    command              Command specifying operation to perform.
	 * @param    displayedDataItems   Vector of items (LpsData) displayed in the display board.
	 */
	public void actionPerformed(String command, Vector displayedDataItems)
	{
		// These command strings must match the ones given to the popup menus in getPopup and
		// getDisplayPopupMenu.
		if(command.equals("New LPS Data Command"))
		{
			collectionServerNode.createNewLpsData();
		}
		else if(command.equals("Delete LPS Data Command"))
		{
			// Delete acts on any non-empty selection; the whole Vector goes to the server node.
			if(displayedDataItems != null && displayedDataItems.size() > 0)
			{
				collectionServerNode.removeLpsData(displayedDataItems);
			}
		}
		else if(command.equals("Edit LPS Data Command"))
		{
			// Edit runs only when exactly one item is selected; other selections do nothing.
			if(displayedDataItems != null && displayedDataItems.size() == 1)
			{
				collectionServerNode.editLpsData(((CcLpsData)displayedDataItems.firstElement()));
			}
		}
	}

	/**
	 * Opens the editor for the given LPS data.
	 *
	 * @param selectedItem   The selected <code>Object</code>.
	 */
	public void defaultItemAction(Object selectedItem)
	{
		if(selectedItem != null)
		{
			// Cast assumes the table holds CcLpsData in the selected cell, as getTableData stores.
			collectionServerNode.editLpsData((CcLpsData)selectedItem);
		}
	}


    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel)
    {
		Debug.debugOut("CcLpsDataNode: " + message, debugLevel);
    }
}
