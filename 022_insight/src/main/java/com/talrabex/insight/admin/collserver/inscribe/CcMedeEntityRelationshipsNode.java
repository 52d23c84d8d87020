package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.join.CcJoinRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * <p>Table display and command node for entity relationships.</p>
 */
public class CcMedeEntityRelationshipsNode
extends TableDisplayControlPanelNode
{
	//Attributes
	protected CollectionServerNode collectionServerNode = null;

	/**
	 * CcMedeEntityRelationshipsNode constructor.
	 *
	 * @param collectionServerNode node this node will be associated with.
	 */
	public CcMedeEntityRelationshipsNode(CollectionServerNode collectionServerNode) {
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(),
						"Record Relationships", false);
		this.collectionServerNode = collectionServerNode;

		// The column order here must match the indexes 0 to 5 used in getTableData.
		columnNames = new Object[] {
										"Record Type",
										"Related RecordType",
										"Joined Tables",
										"Source Map Table",
										"Repeating Record Count",
										"Publish Related Media"};
	}

	public void updateInformationDisplay() {
		// Rebuilds the whole table from the server's current relationship list on each call.
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getMedeEntityRelationships()), columnNames);

	}

	/*
	 * Creates a 2D array of the objects which will create the table display.
	 *
	 * @param: A vector of entity relationship objects.
	 */
	private Object[][] getTableData(Vector allRelationships) {

		// Cell 0 always holds the relationship, and cells 1 to 3 start as "" so a relationship
		// whose related type, join or table ID has no match shows a blank cell, not null.
		Object[][] tableData = new Object[allRelationships.size()][columnNames.length];
		Vector allEntityTypes = collectionServerNode.getCollectionServer().getMedeEntityTypes();
		Vector allTables = collectionServerNode.getCollectionServer().getTableRecords();
		// The join records are fetched once, outside the loop, and shared by every row.
		Vector allJoins = ((CollectionServerConnector)collectionServerNode.getCollectionServer().getServerConnector()).getJoinRecords(2);

		for (int i = 0; i < allRelationships.size(); i++) {
			CcMedeEntityRelationship  currentEntityRelationship = (CcMedeEntityRelationship)allRelationships.elementAt(i);

			currentEntityRelationship.setEntityTypeName("");
			tableData[i][0] = currentEntityRelationship;
			tableData[i][1] = "";

			// There is no break here, because one pass must fill both the record type column and
			// the related type column.
			for (int j = 0; j < allEntityTypes.size(); j++) {
				CcMedeEntityType currentEntityType = (CcMedeEntityType)allEntityTypes.elementAt(j);

				// Column 0 holds the relationship object itself, not its name, so a selected row
				// yields the object that actionPerformed and defaultItemAction cast back.
				if (currentEntityRelationship.entityTypeID == currentEntityType.getIndex()) {
					currentEntityRelationship.setEntityTypeName(currentEntityType.getName());
					tableData[i][0] = currentEntityRelationship;
				}

				if (currentEntityRelationship.relEntityTypeID == currentEntityType.getIndex()) {
					tableData[i][1] = currentEntityType.getName();
				}
			}

			tableData[i][2] = "";

			for (int j = 0; j < allJoins.size(); j++) {
				CcJoinRecord currentJoin = (CcJoinRecord)allJoins.elementAt(j);

				if (currentEntityRelationship.joinID == currentJoin.getIndex()) {
					// Join records need the table list before getShortDisplayString can name their
					// tables.
					currentJoin.setTables(allTables);
					tableData[i][2] = currentJoin.getIndex()+" - "+currentJoin.getShortDisplayString();
					break;
				}
			}

			tableData[i][3] = "";

			for (int j = 0; j < allTables.size(); j++) {
				CcTableRecord currentTable = (CcTableRecord)allTables.elementAt(j);

				if (currentEntityRelationship.sourceMapTableID == currentTable.getIndex()) {
					tableData[i][3] = currentTable.getTableName();
					break;
				}
			}

			tableData[i][4] = currentEntityRelationship.relatedEntitiesAllowed+"";
			// A Boolean, not a String, so the table can render this column as a check box.
			tableData[i][5] = new Boolean(currentEntityRelationship.publishRelatedMedia);
		}

		return tableData;
	}

	public JPopupMenu getPopup() {
		JPopupMenu popupMenu = new JPopupMenu();

		popupMenu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...",
						"New Entity Relationship Command",
						collectionServerNode));

		return popupMenu;
	}

	public boolean hasReadPermission() {
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon() {
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		return treeIcon;
	}

	/**
	 * Generates a table display popup menu for this node.
	 *
	 * @param listener  The ActionListener to fire events to.
	 * @param type  Passed on to createServerNodePopupMenu.
	 *
	 * @return  The display popup menu.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int type) {
       	JPopupMenu menu = CollectionServerNode.createServerNodePopupMenu(listener, type, collectionServerNode.getAdminAccount(),
						"New Entity Relationship Command",
						"Edit Entity Relationship Command",
						"Delete Entity Relationship Command");
		return menu;
	}

	public void actionPerformed(String command, Vector selectedObjects) {
		if (command.equals("New Entity Relationship Command"))
			collectionServerNode.createNewMedeEntityRelationship();
		else if (command.equals("Delete Entity Relationship Command")) {
			// Delete takes any non-empty selection. Edit takes exactly one item.
			if(selectedObjects != null && selectedObjects.size() > 0)
				collectionServerNode.removeEntityRelationships(selectedObjects);
		}
		else if (command.equals("Edit Entity Relationship Command")) {
			if (selectedObjects != null && selectedObjects.size() == 1)
				collectionServerNode.editEntityRelationship((CcMedeEntityRelationship)selectedObjects.firstElement());
		}
	}

	/**
	 * Enables editing by double clicking - Warning, don't put anything else here.
	 *
	 * @param selected  The object which has been selected.
	 */
	public void defaultItemAction(Object selected) {
		// Double-click opens the editor for the clicked object. It is cast to
		// CcMedeEntityRelationship, so only relationship rows may reach here.
		if(selected != null)
			collectionServerNode.editEntityRelationship((CcMedeEntityRelationship)selected);
	}

	public static void debugOut(String string) {
		debugOut(string, 2);
	}

	public static void debugOut(String string, int warnLevel) {
		Debug.debugOut("CcMedeEntityRelationshipsNode: " + string, warnLevel);
	}
}
