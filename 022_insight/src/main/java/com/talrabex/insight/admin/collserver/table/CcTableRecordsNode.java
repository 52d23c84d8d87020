package com.talrabex.insight.admin.collserver.table;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Tree node listing the collection server's table records in a four-column table, with popup
 * actions that delegate to the collection server node.
 */
public class CcTableRecordsNode
    extends TableDisplayControlPanelNode
{
	/**
	 * The underlying collection server node. Supplies the table records, the admin account
	 * and the record editing actions for this node.
	 */
	protected CollectionServerNode collectionServerNode = null;

	/**
	 * Class constructor.
	 */
	public CcTableRecordsNode(CollectionServerNode collectionServerNode)
	{
		// The collection server must already be set here; a null node fails before any field is
		// assigned.
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Tables", false);

		this.collectionServerNode = collectionServerNode;

		// Column order must match the indexes filled in getTableData: name, hierarchy flag,
		// primary object table flag, primary object key.
		columnNames = new Object[] {"Table Name", "Hierarchy", "Primary Object Table", "Primary Object Key"};
	}

	/**
	 * Updates the InformationDisplay on this node. Since the data for this Node are
	 * static (already stored as TableRecords within the CollectionServer) this node
	 * is not lazy-loaded.
	 */
	public void updateInformationDisplay()
	{
		// Rebuilds the whole model from the server's current records each call, so edits show up
		// on the next refresh.
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getTableRecords()), columnNames);
	}

	/**
	 * Returns a two-dimensional Object[][] of data for the JTable at this node.
	 */
	private Object[][] getTableData(Vector tableRecords)
	{
		// One row per record; an empty vector gives a zero-row table rather than null.
		Object[][] data = new Object[tableRecords.size()][columnNames.length];

		for(int i = 0; i < tableRecords.size(); i++)
		{
			// Every element must be a CcTableRecord or the cast throws ClassCastException. The
			// record itself goes in column 0 so selections hand back the record, not just its
			// name.
			CcTableRecord rec = (CcTableRecord)tableRecords.elementAt(i);

			// Table name
			data[i][0] = rec;

			// Hierarchy
			data[i][1] = new Boolean(rec.isHierarchy());

			// Primary Object Table
			data[i][2] = new Boolean(rec.isPrimaryObjectTable());

			// Primary Object Key
			data[i][3] = rec.getPrimaryObjectKey();
		}

		return data;
	}

	/**
	 * A "New..." item displays "New..." menu items for clients that are permitted to create TableRecords.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();

		// The command string must match the one tested in actionPerformed, or the menu item does
		// nothing.
		menu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Table Record Command", collectionServerNode));

		return menu;
	}

	/**
	 * In order to see this node, the client must be allowed read access for the server.
	 */
	public boolean hasReadPermission()
	{
		// Permission code 1 is checked against the administered server's account, not the account
		// from getAdminAccount().
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Allocates the correct icon if necessary and returns it.
	 */
	public ImageIcon getIcon()
	{
		if(treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-tables-node-icon.gif");
		}

		return treeIcon;
	}

	/**
	 * Returns a JPopupMenu for this node. The items in the popup menu differ depending on how many
	 * items are selected in the TableListControlPanel for this node.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int numSelectedItems)
	{
		// These three command strings must stay identical to those compared in actionPerformed.
		return CollectionServerNode.createServerNodePopupMenu(listener, numSelectedItems, collectionServerNode.getAdminAccount(), "New Table Record Command", "Edit Table Record Command", "Delete Table Record Command");
	}

	/**
	 * Takes actions based on the selected options in this Table. Called from the <CODE>Table</CODE> this
	 * node is attached to as part of the <CODE>ActionListener</CODE> interface.
	 *
	 * @param command this string indicates which popup menu item was selected by the user
	 * @param selectedTableRows the Vector of <CODE>TableRecord</CODE> objects that are currently selected
	 */
	public void actionPerformed(String command, Vector selectedTableRows)
	{
		// New, if a "New" entry has been chosen
		if(command.equals("New Table Record Command"))
		{
			collectionServerNode.createNewTableRecord();
		}
		// Delete command
		else if(command.equals("Delete Table Record Command"))
		{
			// An empty or null selection is ignored so no delete call is made with nothing to
			// remove.
			if(selectedTableRows != null && selectedTableRows.size() > 0)
			{
				collectionServerNode.removeTableRecords(selectedTableRows);
			}
		}
		// Edit command
		else if(command.equals("Edit Table Record Command"))
		{
			// Edit the record only when exactly one row is selected
			if(selectedTableRows != null && selectedTableRows.size() == 1)
			{
				// Multi-row edits are ignored; only a single selected row opens the editor.
				collectionServerNode.editTableRecord((CcTableRecord)selectedTableRows.firstElement());
			}
		}
	}

	/**
	 * Double-click style action: opens the editor for the given row and ignores null.
	 */
	public void defaultItemAction(Object selectedTableRow)
	{
		if(selectedTableRow != null)
		{
			collectionServerNode.editTableRecord((CcTableRecord)selectedTableRow);
		}
	}

	/**
	 * Prints a debug message. Defaults to level 2.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	/**
	 * Prints a debug message.
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("CcTableRecordsNode: " + msg, debugLevel);
	}
}
