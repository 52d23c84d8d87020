package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * The Collection Server connection pools list tree node.
 */

public class CollectionServerConnectionPoolsNode extends TableDisplayControlPanelNode {

	/**
	 * The Collection Server to which this node belongs.
	 */
	protected CollectionServerNode collectionServerNode = null;

	/**
	 * Constructs and lays out all of the components in this tree node.
	 */
	public CollectionServerConnectionPoolsNode(CollectionServerNode collServerNode) {
		// Constructs the super class.
		super(collServerNode.getCollectionServer().getInsightAdministrator(), "Connection Pools", false);

		collectionServerNode = collServerNode;

		// Set up table headers.
		columnNames = new Object[]{
			"Name", "Maximum Connections"
		};
	}

	public void updateInformationDisplay() {
		// The whole table is rebuilt from the server's current pool list on each call.
		tableModel.setDataVector(
				getTableData(collectionServerNode.getCollectionServer().getConnectionPools()),
				columnNames);
	}

	private Object[][] getTableData(Vector connectionPools) {
		// An empty vector gives a table with zero rows. The column count follows the headers set
		// in the constructor, so they must stay in step with the cells filled below.
		Object[][] tableData = new Object[connectionPools.size()][columnNames.length];

		// Add a new row for each connection pool
		for (int connectionPoolNum = 0; connectionPoolNum < connectionPools.size(); connectionPoolNum++) {
			// Each element must be a CollectionServerConnectionPool or this cast throws
			// ClassCastException. The pool object itself goes in the first column so that edit,
			// delete and double-click actions get it back from the row.
			CollectionServerConnectionPool connectionPool = (CollectionServerConnectionPool)connectionPools.elementAt(connectionPoolNum);

			// Set up a row
			tableData[connectionPoolNum][0] =  connectionPool;
			tableData[connectionPoolNum][1] =  connectionPool.maxConnections + "";
		}
		return tableData;
	}

	/**
	 * @return The tree node's popup menu.
	 */
	public JPopupMenu getPopup() {
		JPopupMenu returnMenu = new JPopupMenu();
		returnMenu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Connection Pool Command", collectionServerNode));
		return returnMenu;
	}

	/**
	 * @return True if the logged on administrator has permission to view the list of connection pools.
	 */
	public boolean hasReadPermission() {
		return (collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	/**
	 * Gets this tree node's icon.
	 */
	public ImageIcon getIcon() {
		// The icon is loaded once and reused on later calls.
		if (treeIcon == null) {
			treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		}
		return treeIcon;
	}

	public JPopupMenu getDisplayPopupMenu(ActionListener alisten, int selectedItemCount) {
		return CollectionServerNode.createServerNodePopupMenu(alisten, selectedItemCount,
			collectionServerNode.getAdminAccount(),
			"New Connection Pool Command",
			"Edit Connection Pool Command",
			"Delete Connection Pool Command");
	}

	public void actionPerformed(String cmd, Vector vTableData) {
		// Create a new connection pool
		if (cmd.equals("New Connection Pool Command")) {
			collectionServerNode.createNewConnectionPool();

		// Delete the selected connection pool(s)
		} else if (cmd.equals("Delete Connection Pool Command")) {
			// Delete is skipped when the selection is null or empty; any number of selected rows
			// is passed on together.
			if (vTableData != null && vTableData.size() > 0) {
				collectionServerNode.removeConnectionPools(vTableData);
			}

		// Edit the selected connection pool
		} else if (cmd.equals("Edit Connection Pool Command")) {
			// Edit runs only when exactly one row is selected; a null, empty or multi-row
			// selection does nothing.
			if (vTableData != null && vTableData.size() == 1) {
				CollectionServerConnectionPool connectionPool = (CollectionServerConnectionPool)vTableData.firstElement();
				collectionServerNode.editConnectionPool(connectionPool);
			}
		}
	}

	/**
	 * Gets called whenever the information in this control panel node is double clicked.
	 *
	 * @param tableValueObject The object that was double clicked.
	 */
	public void defaultItemAction(Object tableValueObject) {
		// Double clicking on a DatabaseObject edits that object
		if (tableValueObject != null) {
			// This cast works because the first table column holds the pool object, not its name.
			CollectionServerConnectionPool connectionPool= (CollectionServerConnectionPool)tableValueObject;
			collectionServerNode.editConnectionPool(connectionPool);
		}
	}

	/**
	 * Prints the debug statement if the passed-in debug level constant is less than or equal to the current debug
	 * level.
	 */
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Prints the debug statement if the passed-in debug level constant is less than or equal to the current debug
	 * level.
	 *
	 * @param debugLevel The level at which this statement should be printed.
	 */
	public static void debugOut(String message, int debugLevel) {
		// The class name prefix identifies where debug output comes from.
		Debug.debugOut("CollectionServerConnectionPoolsNode: " + message, debugLevel);
	}

}
