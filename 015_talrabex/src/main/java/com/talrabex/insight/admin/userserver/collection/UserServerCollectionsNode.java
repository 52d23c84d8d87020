/*
 * Shows a user server's collections as a table and routes table actions back to the owning
 * UserServerNode. updateInformationDisplay fetches all collections, servers included, and turns
 * each into a row whose first cell is the record itself. Command handling casts selected items
 * back to UserServerCollection. The new, edit and delete commands are matched by the same strings
 * passed to the popup menus, so renaming one means changing every place it appears here.
 */
package com.talrabex.insight.admin.userserver.collection;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class UserServerCollectionsNode extends TableDisplayControlPanelNode
{

	protected UserServerNode userServerNode = null;

	public UserServerCollectionsNode(UserServerNode userServerNode)
	{
		super(userServerNode.getUserServer().getInsightAdministrator(), "Collections", false);
		this.userServerNode = userServerNode;

		// The ten names match the ten cells filled per row in getTableData, so adding a column
		// needs both changed.
		columnNames = new Object[]{"Collection Name", "CollectionID", "Browser Unique CID",
			"InstitutionID", "Address", "Port", "Locale", "Virtual", "Inscribe Enabled", "Type"};

	}

	public void updateInformationDisplay()
	{
		Vector data = userServerNode.getUserServer().getCollections(true);

		tableModel.setDataVector(getTableData(data),columnNames);
	}

	private Object[][] getTableData(Vector records)
	{
		Object[][] data = new Object[records.size()][columnNames.length];
		for(int i = 0; i < records.size(); i++)
		{
			String type = "";
			UserServerCollection record = (UserServerCollection)records.elementAt(i);
			// Any recordType other than 0, 1 or 2 leaves the Type cell as an empty string.
			switch(record.recordType)
			{
				case 0 :
					type = "Collection";
					break;
				case 1 :
					type = "Personal Collection Server";
					break;
				case 2 :
					type = "Server";
					break;
			}
			// actionPerformed and defaultItemAction cast selected items to UserServerCollection,
			// which relies on the record object being stored in this cell.
			data[i][0] = record;
			data[i][1] = record.collectionID;
			data[i][2]= record.collectionUniqueID;

			data[i][3] = record.institutionID;
			data[i][4] = record.address;
			data[i][5] = "" + record.port;
			data[i][6] = record.locale;
			data[i][7] = new Boolean(record.virtual);
			data[i][8] = new Boolean(record.medeEnabled);
			data[i][9] = type;
		}
		return data;
	}

	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(userServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Collection Command", userServerNode));

		return menu;

	}

	public boolean hasReadPermission()
	{
		 return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon()
	{
		// The icon is loaded once and cached in treeIcon for later calls.
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/user-server-collections-node-icon.gif");
		}

		return (treeIcon);
	}


	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int permissions)
	{
		return AdministeredServerNode.createServerNodePopupMenu(
			listener, permissions, userServerNode.getAdminAccount(), "New Collection Command",
			"Edit Collection Command", "Delete Collection Command");
	}

    public void actionPerformed(String command,Vector selectedElements)
	{
		if (command.equals("New Collection Command"))
		{
			userServerNode.createNewCollection();
		}
		else if (command.equals("Delete Collection Command"))
		{
			// Delete needs at least one selected item, while edit below needs exactly one, so an
			// edit with several items selected is ignored.
			if (selectedElements != null && selectedElements.size() > 0)
			{
				userServerNode.removeCollections(selectedElements);
			}
		}
		else if (command.equals("Edit Collection Command"))
		{

			if (selectedElements != null && selectedElements.size() == 1 )
			{
				UserServerCollection tempItem = (UserServerCollection)selectedElements.firstElement();
				userServerNode.editCollection(tempItem);
			}
		}
    }

	public void defaultItemAction(Object mouseItem)
	{
		// A null item is ignored; any other item must be a UserServerCollection or the cast
		// throws.
		if (mouseItem != null)
		{
			userServerNode.editCollection((UserServerCollection)mouseItem);
		}
	}


	/**
	 * Messages are prefixed with the class name and logged at Debug.MEDIUM unless a threshold is
	 * given.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int threshold)
	{
		Debug.debugOut("UserServerCollectionsNode: " + s, threshold);
	}

}
