package com.talrabex.insight.admin.lunaserver.presentation;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class LunaServerPresentationsNode extends TableDisplayControlPanelNode
{
	protected LunaServerNode lunaServerNode = null;

	public LunaServerPresentationsNode(LunaServerNode lunaServerNode)
	{
		// false is passed to the superclass constructor; its meaning is not defined here.
		super(lunaServerNode.getLunaServer().getInsightAdministrator(), "Presentations", false);
		this.lunaServerNode = lunaServerNode;

		columnNames = new Object[] { "Name", "User ID", "Description", "Folder ID", "Publicly Viewable" };
	}

	/**
	 * Updates the table with the server's presentations.
	 */
	public void updateInformationDisplay()
	{
		tableModel.setDataVector(getTableData(lunaServerNode.getLunaServer().getPresentations()),
				columnNames);
	}

	/**
	 * Gets the table data using the rows of data passed in.
	 */
	private Object[][] getTableData(Vector rows)
	{
		// One row per presentation; the columns match the order of columnNames.
		Object[][] rowData = new Object[rows.size()][columnNames.length];

		for (int i = 0; i < rows.size(); i++)
		{
			LunaServerPresentation presentation = (LunaServerPresentation)rows.elementAt(i);
			// The object itself fills the Name column so that edit actions get the presentation
			// back; toString shows its name.
			rowData[i][0] = presentation;//toString takes care of null check
			rowData[i][1] = new Integer(presentation.userId);
			rowData[i][2] = presentation.description;
			rowData[i][3] = new Integer(presentation.folderId);
			rowData[i][4] = new Boolean(presentation.isPubliclyViewable);

		}
		return rowData;
	}

	/**
	 * Gets the folder node JPopupMenu to display.
	 */
	public JPopupMenu getPopup()
	{
		return null;
	}

	/**
	 * Gets a boolean value indicating if the currently logged in user
	 * has the permission to view the content of this display.
	 */
	public boolean hasReadPermission()
	{
	    // Read access depends on server permission code 1 of the logged-in admin account.
	    return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Returns the tree icon for this node.
	 */
	public ImageIcon getIcon()
	{
		// The icon is created once, on first use, and cached in treeIcon.
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");
		}
		return treeIcon;
	}

	/**
	 * Creates a JPopupMenu for the table node.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener al, int clickX)
	{
		return AdministeredServerNode.createServerNodePopupMenu(al, clickX, lunaServerNode.getAdminAccount(),null,
				"Edit Presentation Command", null);
	}

	/**
	 * Gets called when the user selects an item in the JPopupMenu
	 * returned by the getDisplayPopupMenu method.
	 * @param itemCommand String representing the command of the item selected.
	 * @param selectedValues selected values stored in Vector
	 */
	public void actionPerformed(String itemCommand, Vector selectedValues)
	{
		// Editing applies only when exactly one row is selected.
		if (itemCommand.equals("Edit Presentation Command") && selectedValues != null
				&& selectedValues.size() == 1)
		{
			lunaServerNode.editPresentation((LunaServerPresentation)selectedValues.firstElement());
		}
	}

	/**
	 * Gets called when the user double-clicks (default selects) an item in the table.
	 * @param defaultItem object in the table that was default selected.
	 */
	public void defaultItemAction(Object defaultItem)
	{
		if (defaultItem != null)
		{
			lunaServerNode.editPresentation((LunaServerPresentation)defaultItem);
		}
	}


	/**output a debug message with default debug level of 2*/
	public static void debugOut(String string) {
		debugOut(string, Debug.MEDIUM);
	}


	/**output a debug message with specified debug level*/
	public static void debugOut(String string, int debugLevel) {
		Debug.debugOut( "LunaServerPresentationsNode: " + string, debugLevel);
	}
}
