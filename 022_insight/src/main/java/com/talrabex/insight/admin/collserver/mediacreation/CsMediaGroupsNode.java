/*
 * Shows a collection server's media groups as a table in the admin tree and passes menu commands
 * to the owning CollectionServerNode. updateInformationDisplay fetches the group Vector from the
 * collection server and turns it into rows. The popup menus issue command strings that
 * actionPerformed compares as literals, so the text must match in both places.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CsMediaGroupsNode extends TableDisplayControlPanelNode
{
	protected CollectionServerNode collectionServerNode = null;

	public CsMediaGroupsNode(CollectionServerNode collectionServerNode)
	{
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Media Groups", false);
		this.collectionServerNode = collectionServerNode;

		// The column order must match the cell indices 0 to 4 used in getTableData.
		columnNames = new Object[]{"Group Name", "GroupID", "Type", "Parent Group", "Parent VC"};
	}

	public void updateInformationDisplay()
	{
		// Does nothing until tableModel exists.
		if (tableModel != null)
		{
			Vector groups = collectionServerNode.getCollectionServer().getMediaGroups();
			tableModel.setDataVector(getTableData(groups), columnNames);
		}
	}

	private Object[][] getTableData(Vector tableData)
	{
		// One row per group; the row width follows columnNames.
		Object[][] data = new Object[tableData.size()][columnNames.length];

		for (int i = 0; i < tableData.size(); i++)
		{
			CsMediaGroup group = (CsMediaGroup)tableData.elementAt(i);

			// The first cell holds the CsMediaGroup object itself, which the table's default
			// renderer shows through toString.
			data[i][0] = group;
			data[i][1] = new Integer(group.groupID);
			data[i][2] = new Integer(group.groupType);
			// The Parent Group column shows the group's base value, and Parent VC shows its vcID.
			data[i][3] = new Integer(group.base);
			data[i][4] = group.vcID;
		}
		return data;
	}

	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		// This command string has to match the "New Media Group Command" branch in
		// actionPerformed.
		popup.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Media Group Command", collectionServerNode));
		return popup;
	}

	public boolean hasReadPermission()
	{
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon()
	{
		// The icon is loaded once and cached in treeIcon.
		if(treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-server-media-groups-node-icon.gif");
		return treeIcon;
	}

	public JPopupMenu getDisplayPopupMenu(ActionListener menuListener, int rightClickItem)
	{
		final String CREATE_MEDIA_GROUP_COMMAND = "New Media Group Command";
		final String EDIT_MEDIA_GROUP_COMMAND = "Edit Media Group Command";
		final String DELETE_MEDIA_GROUP_COMMAND = "Delete Media Group Command";

		return CollectionServerNode.createServerNodePopupMenu(menuListener, rightClickItem, collectionServerNode.getAdminAccount(),
			CREATE_MEDIA_GROUP_COMMAND,
			EDIT_MEDIA_GROUP_COMMAND,
			DELETE_MEDIA_GROUP_COMMAND);
	}

	public void actionPerformed(String command, Vector selectedObjects)
	{
		if(command.equals("New Media Group Command"))
		{
			collectionServerNode.createNewMediaGroup();
		}
		else if(command.equals("Delete Media Group Command"))
		{
			// Delete needs at least one selected group, while edit below needs exactly one; any
			// other selection is ignored.
			if(selectedObjects != null && selectedObjects.size() > 0)
				collectionServerNode.removeMediaGroups(selectedObjects);
		}
		else if(command.equals("Edit Media Group Command"))
		{
			if(selectedObjects != null && selectedObjects.size() == 1)
				collectionServerNode.editMediaGroup((CsMediaGroup)selectedObjects.firstElement());
		}
	}

	/**
	 * Run on the default item action; a non-null selection is cast to CsMediaGroup and opened for
	 * editing.
	 */
	public void defaultItemAction(Object selectedObject)
	{
	    //edit the selected group
		if(selectedObject != null)
			collectionServerNode.editMediaGroup((CsMediaGroup)selectedObject);
	}

	public static void debugOut(String debugString)
	{
		// Messages use debug level 2 by default.
		debugOut(debugString, 2);
	}

	public static void debugOut(String debugString, int debugLevel)
	{
		Debug.debugOut("CsMediaGroupsNode: " + debugString, debugLevel);
	}
}
