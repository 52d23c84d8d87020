package com.talrabex.insight.admin.lunaserver.mediacollection;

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
 * This object displays detailed information about the credential collection maps on the server
 * to the main display.
 * <br><br>
 */
public class LunaServerCredentialCollectionMapsNode extends TableDisplayControlPanelNode
{
	/**
	 * The luna server node parent (to access the credential collection map data)
	 */
	protected LunaServerNode lunaServerNode = null;


	/**
	 * Constructor.<br>
	 * @param lunaServerNode The server node in use.
	 */
	public LunaServerCredentialCollectionMapsNode(LunaServerNode lunaServerNode)
	{
		super(lunaServerNode.getLunaServer().getInsightAdministrator(), "Credential Settings", false);
		this.lunaServerNode = lunaServerNode;

		//build the table of credential collection map data
		columnNames = new Object[6];
		// The column order must match the indexes filled in getTableData.
		columnNames[0] = "Map ID";
		columnNames[1] = "Credential";
		columnNames[2] = "Media Collection";
		columnNames[3] = "Max Resolution";
		columnNames[4] = "Max Export Resolution";
		columnNames[5] = "Collection Annotation Enabled";
	}


	/**
	 * Updates the display with current information about the  collection maps.
	 * Clears current panel and repopulates it with updated information.
	 */
	public void updateInformationDisplay()
	{
		// Replacing the whole data vector rebuilds the table each time instead of updating rows in
		// place.
		tableModel.setDataVector(getTableData(lunaServerNode.getLunaServer().getCredentialCollectionMaps()),
								 columnNames);
	}


	/**
	 * Converts a Vector of <code>CredentialCollectionMaps</code> objects to Table Data.
	 *
	 * @param data Vector containing CredentialCollectionMap objects
	 * @return Object[][] Table data
	 */
	private Object[][] getTableData(Vector data)
	{
		Object[][] dataRecords = new Object[data.size()][columnNames.length];

		for (int x = 0; x < data.size(); x++)
		{
			LunaServerCredentialCollectionMap map = (LunaServerCredentialCollectionMap)data.elementAt(x);

			// Map ID
			dataRecords[x][0] = map;
			// Credential
			dataRecords[x][1] = map.credentialName;
			// Media Collection
			dataRecords[x][2] = map.collectionName;
			// Max Resolution
			dataRecords[x][3] = new Integer(map.maxResolution);
			// Max Export Resolution
			dataRecords[x][4] = new Integer(map.maxExportResolution);
			// Annotation Enabled
			dataRecords[x][5] = new Boolean(map.annotationEnabled);
		}

		return dataRecords;
	}


	/**
	 * This method returns a JPopupMenu with commonly used actions for this object.
	 * This method returns an empty menu.
	 *
	 * @return JPopupMenu
	 */
	public JPopupMenu getPopup()
	{
		return new JPopupMenu();
	}


	/**
	 * This method checks to see if the Administrator has permissions to Read the
	 * credential collection map object of Luna Server.<br>
	 * @return boolean
	 */
	public boolean hasReadPermission()
	{
		// Permission code 1 is passed through as-is to the account check.
		return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}


	/**
	 * Method returns the icon to use for this object in the tree.
     *
 	 * @return ImageIcon
	 */
	public ImageIcon getIcon()
	{
		// The icon is created once and cached for later tree repaints.
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");

		return treeIcon;
	}


	/**
	 * Returns a popup menu used when the user right-clicks on a display object.
	 *
	 * @return the popup menu to display
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int row)
	{
		// Only an edit command is offered; the null arguments leave out the other entries of the
		// server node menu.
		return AdministeredServerNode.createServerNodePopupMenu(listener, row, lunaServerNode.getAdminAccount(), null, "Edit Credential Collection Map Command", null);
	}


	/**
	 * This method is called when the action listener for a popup menu is fired
	 *
	 * @param command String command associated with the modified field.
	 * @param data Vector containing *all* values in the JTable.
	 */
	public void actionPerformed(String command, Vector data)
	{
		if (command.equals("Edit Credential Collection Map Command")) {

			//should only be one selected map if edit was chosen
			if ((data != null) && (data.size() == 1))
				lunaServerNode.editCredentialCollectionMap((LunaServerCredentialCollectionMap)data.firstElement());
		}
	}


	/**
	 * Performs the default action on double click: edits the map.
	 *
	 * @param userValue User Object of the value
	 */
	public void defaultItemAction(Object userValue)
	{
		// A null user value, such as a click on empty space, does nothing.
		if (userValue != null)
			lunaServerNode.editCredentialCollectionMap((LunaServerCredentialCollectionMap)userValue);
	}


	public static void debugOut(String text)
	{
	    debugOut(text, Debug.MEDIUM);
	}


	public static void debugOut(String text, int mode)
	{
		Debug.debugOut("LunaServerCredentialCollectionMapsNode: " + text, mode);
	}
}
