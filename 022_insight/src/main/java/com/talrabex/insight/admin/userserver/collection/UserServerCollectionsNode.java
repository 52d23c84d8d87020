package com.talrabex.insight.admin.userserver.collection;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * A control panel node that displays the collections registered on a user server in a table.
 * <p>
 * It responds to the commands a user can issue on this data: creating a new collection,
 * editing a collection and deleting collections.
 */
public class UserServerCollectionsNode extends TableDisplayControlPanelNode
{
	/** A pointer to the node's parent node */
	protected UserServerNode userServerNode = null;
	
	
	/**
	 * Constructs a new instance of a UserServerCollectionsNode control panel node.
	 */
	 
	public UserServerCollectionsNode(UserServerNode inUserServerNode)
	{
		super(inUserServerNode.getUserServer().getInsightAdministrator(), "Collections", false);
		
		userServerNode = inUserServerNode;
		// The order of these names fixes the column positions filled in getTableData.
		columnNames = new Object[]{"Collection Name", "CollectionID", "Browser Unique CID", "InstitutionID", "Address", "Port", "Locale", "Virtual", "InScribe Enabled"};	
	}
	
	public void updateInformationDisplay()
	{
		// The whole table is rebuilt from the user server's current collections on each refresh.
		tableModel.setDataVector(getTableData(userServerNode.getUserServer().getCollections()), columnNames);
	}
	
	private Object[][] getTableData(Vector collections)
	{
		Object[][] collectionTableData = new Object[collections.size()][columnNames.length];
		for (int i=0; i < collections.size(); i++)
		{
			UserServerCollection c = (UserServerCollection) collections.elementAt(i);
			// The collection object itself is stored in the first column rather than its name.
			// This lets a selected row be cast back to UserServerCollection in actionPerformed and
			// defaultItemAction.
			collectionTableData[i][0] = c;
			collectionTableData[i][1] = c.collectionID;
			collectionTableData[i][2] = c.collectionUniqueID;
			collectionTableData[i][3] = c.institutionID;
			collectionTableData[i][4] = c.address;
			// The port is shown as text, so an int value is converted to its string form.
			collectionTableData[i][5] = "" + c.port;
			collectionTableData[i][6] = c.locale;
			// The two flags are wrapped as Boolean objects, matching the Virtual and InScribe
			// Enabled columns.
			collectionTableData[i][7] = new Boolean(c.virtual);
			collectionTableData[i][8] = new Boolean(c.medeEnabled);
		}
		
		return collectionTableData;
	}

	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(userServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Collection Command", userServerNode));
		return menu;
	}
	
	/**
	 * Read access depends on the admin account's server permission 1.
	 */
	public boolean hasReadPermission() { return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1); }
	
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/user-server-collections-node-icon.gif");
			
		return treeIcon;
	}
	
	public JPopupMenu getDisplayPopupMenu(ActionListener a, int inSelectionType)
	{		
		// These command strings must match the ones tested in actionPerformed, or the menu items
		// will do nothing.
		return UserServerNode.createServerNodePopupMenu(a, inSelectionType, userServerNode.getAdminAccount(), "New Collection Command", "Edit Collection Command", "Delete Collection Command");	
	}

	/**
	 * The method that determines what action will occur when a popup menu command is activated that
	 * knows how to perform all tasks that this node is responsible for.  Options include: creating a
	 * new collection, deleting selected collections, and editing one collection at a time.
	 */

	public void actionPerformed(String command, Vector selectedItems)
	{
		if (command.equals("New Collection Command"))
			userServerNode.createNewCollection();

		else if (command.equals("Delete Collection Command"))
		{
			// Delete works on any non-empty selection. A null or empty selection is ignored.
			if (selectedItems != null && selectedItems.size() > 0)
				userServerNode.removeCollections(selectedItems);
		}
		else if (command.equals("Edit Collection Command"))
		{
			// Edit acts only when exactly one item is selected. Selecting several items does
			// nothing.
			if (selectedItems != null && selectedItems.size() == 1)
				userServerNode.editCollection((UserServerCollection)selectedItems.firstElement());
		}
	}

	/**
	 * Default Item Action handler - assumes edit...
	 */
	public void defaultItemAction(Object item)
	{
		if (item != null)
			userServerNode.editCollection((UserServerCollection)item);
	}
	
	/**
	 * Outputs a debug message at debug level 2.
	 *
	 * @param inStr the String to be output
	 */
	public static void debugOut(String inStr)
	{
		debugOut(inStr, 2);
	}
	/**
	 * Outputs a debug message, prefixed with this class name, at the given debug level.
	 *
	 * @param inStr the String to be output
	 * @param inDebugType the debug level of the message
	 */
	public static void debugOut(String inStr, int inDebugType)
	{
		Debug.debugOut("UserServerCollectionsNode: " + inStr, inDebugType);
	}
}
