package com.talrabex.insight.admin.lunaserver.extendedcollectionproperties;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
* The LunaInsight administration app <code>DataDisplayPanel</code> for the LunaInsight server
* extended collection properties table.
*/
public class LunaServerExtendedCollectionPropertiesNode extends TableDisplayControlPanelNode {
	protected LunaServerNode lunaServerNode = null;

	/**
	 * Creates a new Extended Collection Properties Manager Panel for a give LunaServer
	 */
	public LunaServerExtendedCollectionPropertiesNode(LunaServerNode lunaServerNode) {
		// The final false is passed to the base panel with the title shown.
		super(lunaServerNode.getLunaServer().getInsightAdministrator(), "Extended Collection Properties", false);
		this.lunaServerNode = lunaServerNode;
		// Column order must match the indices filled in getTableData.
		this.columnNames = new Object[] {"Collection ID", "Collection Name", "Featured Media Group",
			"Header Graphic URL", "Theme", "Use as Default"};
	}


	/**
	 * Updates our information display table with the LunaServer's extended collection properties.
	 */
	public void updateInformationDisplay() {
		tableModel.setDataVector(
			getTableData(lunaServerNode.getLunaServer().getExtendedCollectionProperties()),
			columnNames);
	}


    /**
	 * Converts the vector of our extendedCollectionPropertys into an Object[][] for
	 * use as data by this panel's JTable
	 */
    private Object[][] getTableData(Vector extendedCollectionPropertiess) {

		// create our new data
		Object[][] tableData = new Object[extendedCollectionPropertiess.size()][columnNames.length];

		LunaServerExtendedCollectionProperties extendedCollectionProperties;
		for(int i=0; i<extendedCollectionPropertiess.size(); i++) {
	    	extendedCollectionProperties = (LunaServerExtendedCollectionProperties)extendedCollectionPropertiess.elementAt(i);

	    	// show the info object the user understands
	    	tableData[i][0] = extendedCollectionProperties;
	    	tableData[i][1] = extendedCollectionProperties.collectionName;
	    	// Boxed values let the table model hold primitives; 0 here means no media group.
	    	tableData[i][2] = new Integer(extendedCollectionProperties.defaultGroupId);
	    	tableData[i][3] = extendedCollectionProperties.headerGraphicUrl;
	    	tableData[i][4] = extendedCollectionProperties.theme;
	    	tableData[i][5] = new Boolean(extendedCollectionProperties.useAsDefault);
		}
		return tableData;
   	}

	/**
	 * Returns this Panels popup menu (disabled for now)
	 */
	public JPopupMenu getPopup() {
		return null;
	}


	/**
	 * Overrides ControlPanelNode.hasReadPermission(), returns true if the admin account
	 * of the administered server has server permission 1
	 */
	public boolean hasReadPermission() {
		// Read access depends only on server permission 1 of the administered server's admin
		// account.
		return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}


	/**
	 * Returns our tree node Icon
	 */
	public ImageIcon getIcon() {
    	// The icon is created once and cached for later calls.
    	if(treeIcon == null) {
			treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");
    	}
      	return treeIcon;
	}


	/**
	 * Returns Extended Collection Properties display menu for the provided selection
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectionSize) {
		return AdministeredServerNode.createServerNodePopupMenu(
			listener,
			selectionSize,
			lunaServerNode.getAdminAccount(),
			null, "Edit Extended Collection Properties Command", null);
	}


    /**
	 * Overrides TableDisplayControlPanelNode.actionPerformed()
	 */
    public void actionPerformed(String command, Vector selectedObjects) {
		// Edits only when exactly one row is selected; other commands and multiple selections are
		// ignored.
		if (command.equals("Edit Extended Collection Properties Command") && selectedObjects!=null && selectedObjects.size()==1) {
			lunaServerNode.editExtendedCollectionProperties((LunaServerExtendedCollectionProperties)selectedObjects.firstElement());
		}
    }


    /**
	 * Overrides TableDisplayControlPanelNode.defaultItemAction()
	 */
	public void defaultItemAction(Object item) {
		if(item != null) {
			// Items must be LunaServerExtendedCollectionProperties, or the cast throws.
			lunaServerNode.editExtendedCollectionProperties((LunaServerExtendedCollectionProperties)item);
		}
	}


    /**
     *  For debugging.
     */
    public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
    }


    public static void debugOut(String message, int level) {
        Debug.debugOut("LunaServerExtendedCollectionPropertiesNode: " + message, level);
    }
}
