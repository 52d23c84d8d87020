/*
 * Shows the multi-page documents of one collection server as a node in the administrator tree,
 * presenting them as a table and routing user commands to the owning CollectionServerNode.
 * updateInformationDisplay rebuilds the column names from the server's level data and then fills
 * the table model with one row per document, so the column count depends on how many levels the
 * connector reports. The popup menus and actionPerformed share the command strings that select the
 * create, edit or remove call on the server node.
 */
package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CsMpdNode extends TableDisplayControlPanelNode
{
	private JPopupMenu tablePopup = null;
	private InsightAdministrator insightAdministrator = null;
	private CollectionServer collectionServer = null;

	private CollectionServerNode collectionServerNode = null;


	public CsMpdNode(CollectionServerNode collectionServerNode)
	{
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(),"Multi-Page Documents",false);

		this.collectionServerNode = collectionServerNode;
		insightAdministrator      = collectionServerNode.getCollectionServer().getInsightAdministrator();
		collectionServer          = collectionServerNode.getCollectionServer();
	}



	public void updateInformationDisplay()
	{
    	// Column names are rebuilt first because getTableData sizes each row from
    	// columnNames.length.
    	columnNames = constructColumnNames();
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getMpds()), columnNames);
	}



	private Object[][] getTableData(Vector mpds) {
		// Each row is as wide as the column list: four fixed columns plus two per level, so with
		// three levels a row has 4 + 2*3 = 10 cells.
		Object [][] tableDat = new Object [mpds.size()][columnNames.length];
		for (int i = 0; i < mpds.size(); i++) {
			CsMpd csMpd = (CsMpd)mpds.elementAt(i);
			// The first cell holds the CsMpd object itself rather than a string, under the
			// DocumentName column.
			tableDat[i][0] = csMpd;
			tableDat[i][1] = new Integer(csMpd.getTargetGroupId());
			tableDat[i][2] = new Integer(csMpd.getIdentityFieldId());
			tableDat[i][3] = csMpd.getIdentityValue();
			// level name / field id pairs follow the fixed columns
			int col = 4;
			String[] levelNames = csMpd.getLevelNames();
			int[] levelFieldIds = csMpd.getLevelFieldIds();

			// Pairs are written name first, then field id, advancing col by two per level to match
			// the LevelNameN and LevelFieldIdN order from constructColumnNames; level j lands in
			// columns 4+2j and 5+2j.
			for (int j = 0; j < csMpd.getLevelNames().length; j++) {
				tableDat[i][col++] = levelNames[j];
				tableDat[i][col++] = new Integer(levelFieldIds[j]);
			}
		}

		return tableDat;
	}



	public JPopupMenu getPopup()
	{
		JPopupMenu popper = new JPopupMenu();

		// Both items are created through the admin account's permission-aware factory with this
		// server node as context.
		popper.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Mpd Command", collectionServerNode));
		popper.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("Create Multi-Page Template...", "New Mpdt Command", collectionServerNode));

		return popper;
	}



	/**
	 * Checks if administrator has server information read permission
	 *
	 * @return boolean
	 */
	public boolean hasReadPermission()
	{
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}



	public ImageIcon getIcon()
	{
		// The icon is loaded on the first call and cached in treeIcon for later calls.
		if(treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-server-mpd-node-icon.gif");

		return treeIcon;
	}



	public String toString()
	{
		return "Multi-Page Document";
	}



	public CollectionServer getCollectionServer() {
		return collectionServer;
	}

	public CollectionServerNode getCollectionServerNode() {
		return collectionServerNode;
	}



	private String[] constructColumnNames() {
		// Only the size of the returned level vector is used here: it sets how many LevelName and
		// LevelFieldId column pairs follow the four fixed names.
		Vector mpdLevels = collectionServer.getCollectionServerConnector().getMpdLevelData(-1);
		Vector names = new Vector();
		names.addElement("DocumentName");
		names.addElement("Target Group");
		names.addElement("Identity Field");
		names.addElement("Identity Value");
		for (int i = 0; i < mpdLevels.size();i++) {
			names.addElement("LevelName"+(i+1));
			names.addElement("LevelFieldId"+(i+1));
		}
		// Copies the Vector into a String array because the table model takes column names as an
		// array.
		String [] namesArray = new String[names.size()];
		for (int i = 0; i < names.size(); i++)
			namesArray[i] = (String)names.elementAt(i);
		return namesArray;
	}



	public void defaultItemAction(Object item)
	{
		// A null item is ignored; any other item must be a CsMpd or the cast throws
		// ClassCastException.
		if(item != null)
			collectionServerNode.editMpd((CsMpd)item);
	}



	public void actionPerformed(String command, Vector selectedItems)
	{
		if (command.equals("New Mpd Command"))
			collectionServerNode.createNewMpd();
		else if (command.equals("Delete Mpd Command")) {
			// Delete runs for one or more selected items, while edit below runs only when exactly
			// one is selected.
			if (selectedItems != null && selectedItems.size() > 0)
				collectionServerNode.removeMpd(selectedItems);
		} else if (command.equals("Edit Mpd Command")) {
			if (selectedItems != null && selectedItems.size() == 1)
				collectionServerNode.editMpd((CsMpd)selectedItems.firstElement());
		}
	}



	public JPopupMenu getDisplayPopupMenu(ActionListener l, int numItemsSelected) {
		// The three command strings passed here are the same ones actionPerformed compares
		// against.
		return CollectionServerNode.createServerNodePopupMenu(l, numItemsSelected, collectionServerNode.getAdminAccount(), "New Mpd Command", "Edit Mpd Command", "Delete Mpd Command");
	}


	/**
	 * Defaults to debug level 2; both overloads prefix the message with the class name.
	 */
	public static void debugOut(String s) {  debugOut(s, 2);   }



	public static void debugOut(String s, int level) {
		Debug.debugOut("CsMpdNode: " + s, level);
	}
}
