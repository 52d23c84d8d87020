package com.talrabex.insight.admin.collserver.maxid;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * The TableDisplayControlPanelNode contains the DisplayControlPanel
 * that allows one to edit the Max IDs of a collection server.
 */

public class CsMaxIDsNode extends TableDisplayControlPanelNode {

    /** A reference to the collection server node */
    protected CollectionServerNode collectionServerNode = null;

    /**
    * Constructs a new CsMaxIDsNode to be used with the
    * collection server.
    *
    * @param collectionServerNode The collection server node that this
    * node is to be used to display and edit information about.
    */
    public CsMaxIDsNode(CollectionServerNode collectionServerNode) {
	    // The false argument is passed to the superclass constructor unchanged. The column names
	    // must be set before the first call to updateInformationDisplay, which uses them.
	    super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Maximum IDs", false);
	    this.collectionServerNode = collectionServerNode;

	    // Columns to be displayed in this table:
	    columnNames =  new Object[] {
		"Max Group ID", "Max Batch ID", "Max Media ID",
		"Max User ID", "Max Change ID", "Max Search Query ID", "Max LPS ID"
	    };
    }


    /**
     * Updates the main display table with the max IDs
     * of this collection server.
     */
    public void updateInformationDisplay() {
        // The whole table is rebuilt from the server's current list on every update. Each CsMaxIDs
        // in that list becomes one row.
        tableModel.setDataVector(this.getTableData(collectionServerNode.getCollectionServer().getMaxIDs()), columnNames);
    }

	/**
	 * Utility that returns the table data for the given vector of CsMaxIDs.
	 */
	private Object[][] getTableData(Vector maxIDs) {

		// The row count follows the list size, so an empty list gives an empty table. A null list
		// would throw here.
		Object[][] tableData = new Object[maxIDs.size()][columnNames.length];

		CsMaxIDs maxID;

		for(int i = 0; i < maxIDs.size(); i++) {

			maxID = (CsMaxIDs)maxIDs.elementAt(i);

			// The object itself goes in the first column, not a string. Its toString supplies the
			// group ID, and defaultItemAction and actionPerformed receive it as the row object and
			// cast it back to CsMaxIDs.
			tableData[i][0] = maxID;
			tableData[i][1] = maxID.maxBatchID+"";
			tableData[i][2] = maxID.maxMediaID+"";
			tableData[i][3] = maxID.maxUserID+"";
			tableData[i][4] = maxID.maxChangeID+"";
			tableData[i][5] = maxID.maxSearchQueryID+"";
			tableData[i][6] = maxID.maxLpsID+"";
		}

		return tableData;
	}

	/**
	 * This node has no side popup menu
	 */
	public JPopupMenu getPopup() {
		return null;
	}

	/**
	 * Returns true if the current administered server account has the permissions to
	 * view information from this node.
	 *
	 * @return True if the current user can view information about the max IDs.
	 */
	public boolean hasReadPermission() {
		// Read access is tied to server permission 1 of the administering account.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	* Returns the tree icon associated with this Control Panel Node.
	*
	* @return The icon that be displayed on the tree when this node is
	* present.
	*/
	public ImageIcon getIcon() {

	    // The icon is created once and then cached in treeIcon.
	    if(treeIcon == null)
		treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");

	    return treeIcon;
	}

    /**
    * Returns a popup menu that contains the
    * items with the associated commands.
    */
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int rightClickDisplayType) {
	    return CollectionServerNode.createServerNodePopupMenu(
            listener, rightClickDisplayType, collectionServerNode.getAdminAccount(), null, "Edit-max-ids", null);
    }

    /**
    * Called when an item is selected from the popup menu associated with the
    * displayed table.
    */
    public void actionPerformed(String action, Vector allSelectedObjects) {

        if(action.equals("Edit-max-ids")) {
            // Editing only proceeds when exactly one row is selected. With no selection or several
            // rows, the action is ignored.
            if(allSelectedObjects != null && allSelectedObjects.size() == 1) {
                collectionServerNode.editMaxIDs((CsMaxIDs)allSelectedObjects.firstElement());
            }
        }
    }

    /**
     * Performs the default action for a row of the main table.
     *
     * @param obj The object that is associated with the selected row.
     */
    public void defaultItemAction(Object obj) {
	// A null row object is ignored. Any other object must be a CsMaxIDs, or the cast throws
	// ClassCastException.
	if(obj != null)
	    collectionServerNode.editMaxIDs((CsMaxIDs)obj);
    }

    /**
    * Prints out the debug message at debug level 2.
    */
    public static void debugOut(String strOut) {
	debugOut(strOut, 2);
    }

    /**
    * Prints out the debug message at the given debug level.
    */
    public static void debugOut(String strOut, int debugLevel) {
	Debug.debugOut("CsMaxIDsNode: " + strOut, debugLevel);
    }
}
