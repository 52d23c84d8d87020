package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * The InsightAdministrator node that contains the Approval Levels
 */
public class CcMedeApprovalLevelsNode	extends TableDisplayControlPanelNode
{
	/**
	 * Outputs the message to the debug log.
	 * @param message the String to output
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Outputs the message to the debug log.
	 * @param message the String to output
	 * @param cutoff the gravity of the message (does not appear unless a global at least equal is set)
	 */
	public static void debugOut(String message, int cutoff)
	{
		Debug.debugOut("CcMedeApprovalLevelsNode: " + message, cutoff);
	}

	protected CollectionServerNode collectionServerNode = null;

	/**
	 * Creates a new CcMedeApprovalLevelsNode
	 * @param collectionServerNode the CollectionServerNode to display
	 */
	public CcMedeApprovalLevelsNode(CollectionServerNode collectionServerNode)
	{
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Approval Levels", false);

		this.collectionServerNode = collectionServerNode;
		// The first column holds the record itself, whose toString gives the inverted data level.
		columnNames = new Object [] { "Commit To Inverted Data", "Commit to Source Data"};
	}

	/**
	 * Displays this nodes table of approval levels.
	 */
	public void updateInformationDisplay()
	{
		// The levels vector is expected to hold zero or one record, as getRecords builds.
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getMedeApprovalLevels()), columnNames);
	}

	/**
	 * Returns the data for the table as a Object[] 2 dimensial array.
	 * @returns the data as an Object[][]
	 */
	private Object[][] getTableData(Vector records)
	{
		Object tableData[][] = new Object [records.size()][columnNames.length];
		CcMedeApprovalLevels record;
		for (int i = 0; i < records.size(); i++) {
			record = (CcMedeApprovalLevels)records.elementAt(i);
			tableData[i][0] = record;
			// Stored as text, so this column sorts and compares as strings.
			tableData[i][1] = record.sourceDataApprovalLevel + "";
		}
		return tableData;
	}

	/** This node has no popup menu. */
	public JPopupMenu getPopup() {
		return null;
	}

	/**
	 * Checks whether the admin account has read permission on the server.
	 */
	public boolean hasReadPermission() {
		return (collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	/**
	 * Returns the icon for the tree from the assigned filename.
	 * @return as an image
	 */
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		return treeIcon;
	}

	/**
	 * Returns the independent popup menu fo this Display
	 * @param listener the JPopupMenuListener for any menu items
	 * @param menuIndex the menu item index
	 * @return the JPopuMenu that will be placed in the display window
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int menuIndex)
	{
		return CollectionServerNode.createServerNodePopupMenu(listener, menuIndex, collectionServerNode.getAdminAccount(), null, "Edit Entity Field Command", null);
	}

	/**
	 * @see com.talrabex.insight.admin.TableDisplayControlPanelNode
	 */
	public void actionPerformed(String commandString, Vector objects)
	{
		// Only a single selected record can be edited; multiple or empty selections are ignored.
		if (commandString.equals("Edit Entity Field Command") && (objects != null) && (objects.size() == 1)) {
			collectionServerNode.editMedeApprovalLevels((CcMedeApprovalLevels)objects.firstElement());
		}
	}

	/**
	 * @see com.talrabex.insight.admin.TableDisplayControlPanelNode
	 */
	public void defaultItemAction(Object defaultItem)
	{
		if (defaultItem != null)
			collectionServerNode.editMedeApprovalLevels((CcMedeApprovalLevels)defaultItem);
	}
}
