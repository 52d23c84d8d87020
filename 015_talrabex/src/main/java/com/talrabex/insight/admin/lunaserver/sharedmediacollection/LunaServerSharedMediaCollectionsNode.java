/*
 * Shows a Luna server's shared media collections as a two-column table of ID and name in the admin
 * tree, and hands the new, delete and edit actions to the owning LunaServerNode.
 * updateInformationDisplay pulls the current collections from the server and rebuilds every row.
 */
package com.talrabex.insight.admin.lunaserver.sharedmediacollection;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class LunaServerSharedMediaCollectionsNode extends TableDisplayControlPanelNode
{
	protected LunaServerNode lunaServerNode = null;

	public LunaServerSharedMediaCollectionsNode (LunaServerNode lunaServerNode)
	{
		super(lunaServerNode.getLunaServer().getInsightAdministrator(), "Shared Media Collections", false);
		this.lunaServerNode = lunaServerNode;
		// Set after super() so that getTableData can size each row from it and setDataVector can
		// use it as the header.
		columnNames = new Object[] {"ID", "CollectionName"};
	}

	public void updateInformationDisplay()
	{
		// Replaces the whole table with fresh data on each call, so rows for removed collections
		// disappear.
		tableModel.setDataVector(getTableData(lunaServerNode.getLunaServer().getSharedMediaCollections()), columnNames);
	}

	private Object[][] getTableData(Vector collections)
	{
		// One row per collection; an empty vector gives a table with zero rows. An element that is
		// not a LunaServerSharedMediaCollection makes the cast below throw ClassCastException.
		Object[][] tableData = new Object[collections.size()][columnNames.length];

		for(int i = 0; i < collections.size(); i++)
		{
			LunaServerSharedMediaCollection c = (LunaServerSharedMediaCollection) collections.elementAt(i);

			tableData[i][0] = c.id;
			tableData[i][1] = c.collectionName;
		}

		return tableData;
	}

	 public JPopupMenu getPopup()
	 {
		return new JPopupMenu();
	}

    public boolean hasReadPermission()
    {
		return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon()
	{
		// The icon is loaded on the first call and reused from treeIcon after that.
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/user-server-collections-node-icon.gif");

		return treeIcon;
	}
	
	public JPopupMenu getDisplayPopupMenu(ActionListener actionListener, int type)
	{
		return AdministeredServerNode.createServerNodePopupMenu(actionListener,
																type,
																lunaServerNode.getAdminAccount(),
																null,
																null,
																null);
	}
	
	public void actionPerformed(String command, Vector selected)
	{
		// Commands must match these strings exactly, and any other command is ignored.
		if(command.equals("NewShared Media Collection Command"))
			lunaServerNode.createNewCollection();
		else if(command.equals("DeleteShared Media Collection Command"))
		{
			// Delete needs at least one selected row.
			if(selected != null && selected.size() > 0)
				lunaServerNode.removeCollections(selected);
		}
		else if(command.equals("EditShared Media Collection Command"))
		{
			// Edit runs only for exactly one selection, so with two rows selected nothing happens.
			if(selected != null && selected.size() == 1)
				lunaServerNode.editCollection((LunaServerSharedMediaCollection) selected.firstElement());
		}
	}
	
	public void defaultItemAction(Object item)
	{
		if(item != null)
			lunaServerNode.editCollection((LunaServerSharedMediaCollection) item);
	}

	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("LunaServerSharedCollectionsNode: " + message, level);
	}
}
