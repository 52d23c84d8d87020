/*
 * Shows a collection server's maximum ID values as a table and lets the user open one row for
 * editing. updateInformationDisplay fetches the values from the collection server, turns each
 * entry into a row through getTableData and passes the rows with the column names to the table
 * model. Editing goes back to the collection server node through editMaxIDs, from the popup's edit
 * command or from the default item action.
 */
package com.talrabex.insight.admin.collserver.maxid;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CsMaxIDsNode extends TableDisplayControlPanelNode
{

	protected CollectionServerNode collectionServerNode = null;

	/**
	 * Constructor.
	 */
	public CsMaxIDsNode(CollectionServerNode collectionServerNode)
	{
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Maximum IDs", false);

		this.collectionServerNode = collectionServerNode;

		// These eight names set the table width; getTableData sizes each row by this array and
		// fills cells 0 to 7, so the two must change together.
		columnNames = new Object[]
		{
			"Max Group ID", "Max Batch ID", "Max Media ID", "Max User ID", "Max Change ID", "Max Search Query ID", "Max LPS ID", "Max Entity ID"
		};

	}

	//////////////////////////////////////////////////////////
	// Table information updating

	public void updateInformationDisplay()
	{
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getMaxIDs()), columnNames);
	}

	private Object[][] getTableData(Vector data)
	{
		// One row per entry in the vector; an empty vector gives a table with no rows.
		Object[][] tableData = new Object[data.size()][columnNames.length];

		for (int i=0; i<data.size(); i++)
		{
			CsMaxIDs ids = (CsMaxIDs) data.elementAt(i);
			// The first cell holds the CsMaxIDs object itself rather than a string, while cells 1
			// to 7 hold its values as text; what the first cell shows depends on that object's
			// toString.
			tableData[i][0] = ids;
			tableData[i][1] = ids.maxBatchID + "";
			tableData[i][2] = ids.maxMediaID + "";
			tableData[i][3] = ids.maxUserID + "";
			tableData[i][4] = ids.maxChangeID + "";
			tableData[i][5] = ids.maxSearchQueryID + "";
			tableData[i][6] = ids.maxLpsID + "";
			tableData[i][7] = ids.maxEntityID + "";
		}

		return tableData;
	}

	//////////////////////////////////////////////////////////
	// General GUI Methods

	public JPopupMenu getPopup()
	{
		return null;
	}

	public boolean hasReadPermission()
	{
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon()
	{
		// The icon is built on the first request and kept in treeIcon for later calls.
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		}

		return treeIcon;
	}

	//////////////////////////////////////////////////////////
	// Table Selection and making popup menus

	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectedRows)
	{
		// The edit entry carries the command string "Edit-max-ids", which actionPerformed matches
		// exactly.
		return CollectionServerNode.createServerNodePopupMenu(listener, selectedRows, collectionServerNode.getAdminAccount(), null, "Edit-max-ids", null);
	}

	public void actionPerformed(String command, Vector selectedRows)
	{
		// Only a selection of exactly one row is acted on; no rows or several rows do nothing.
		if (command.equals("Edit-max-ids") && (selectedRows != null) && (selectedRows.size() == 1))
		{
			collectionServerNode.editMaxIDs((CsMaxIDs) selectedRows.firstElement());
		}

	}

	public void defaultItemAction(Object selectedItem)
	{
		if (selectedItem != null)
		{
			collectionServerNode.editMaxIDs((CsMaxIDs) selectedItem);
		}
	}

	//////////////////////////////////////////////////////////
	// Debug

	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int debugLevel)
	{
		Debug.debugOut("CsMaxIDsNode: " + out, debugLevel);
	}

} // end CsMaxIDsNode class
