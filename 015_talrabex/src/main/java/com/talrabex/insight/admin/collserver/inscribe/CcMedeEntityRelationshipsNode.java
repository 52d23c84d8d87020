package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.catalog.CatalogTemplateNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldRecordHandler;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldTableInfo;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 *	TableDisplayControlPanelNode for setting up Collection Server entity relationships for template.
 */
public class CcMedeEntityRelationshipsNode extends TableDisplayControlPanelNode
{
	protected CatalogTemplateNode catalogTemplateNode = null;

	/** Creates a new CcMedeEntityRelationshipsNode Object */
	public CcMedeEntityRelationshipsNode(CatalogTemplateNode catalogTemplateNode)
	{
		// The constructor reaches through the template's collection server before the field is
		// assigned, so a null template fails here with a NullPointerException.
		super(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(),
			  "Record Relationships",
			  false);

		this.catalogTemplateNode = catalogTemplateNode;

		// set the column names
		columnNames = new Object[] { "Record Type",
									 "Related RecordType",
									 "Joined Tables",
									 "Source Map Table",
									 "Repeating Record Count",
									 "Publish Related Media", };
	}


	/** Updates the display of information contained in this window */
	public void updateInformationDisplay()
	{
		Integer templateID = catalogTemplateNode.getTemplate().getTemplateID();

		tableModel.setDataVector(getTableData(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getMedeEntityRelationships(templateID)),
								 columnNames);
	}


	private Object[][] getTableData(Vector relationships)
	{
		// Each row gets one cell per column name, so the six columns set in the constructor fix
		// the row width; adding a column means filling one more cell below.
		Object[][] data = new Object[relationships.size()][columnNames.length];
		Integer templateID = catalogTemplateNode.getTemplate().getTemplateID();

		Vector entityTypes = catalogTemplateNode.getCollectionServerNode().getCollectionServer().getMedeEntityTypes(templateID);

		Vector tableInfo = catalogTemplateNode.getCollectionServerNode().getCollectionServer().getCollectionServerConnector().fieldHandler.getTableNames();
		Vector joinInfo = catalogTemplateNode.getCollectionServerNode().getCollectionServer().getCollectionServerConnector().fieldHandler.getJoinNames(CollectionServerFieldRecordHandler.JOIN_TYPE_INSCRIBE);

		for (int aa = 0; aa < relationships.size(); aa++)
		{
			CcMedeEntityRelationship relationship = (CcMedeEntityRelationship) relationships.elementAt(aa);

			// The first cell always holds the relationship and the second starts blank, so a
			// relationship whose type IDs match no known entity type still shows a row rather
			// than a null cell.
			relationship.setEntityTypeName("");
			data[aa][0] = relationship;
			data[aa][1] = "";
			for (int bb = 0; bb < entityTypes.size(); bb++)
			{
				CcMedeEntityType entityType = (CcMedeEntityType) entityTypes.elementAt(bb);
				if (relationship.entityTypeID == entityType.getIndex())
				{
					relationship.setEntityTypeName(entityType.getName());
					// Column 0 holds the relationship object itself, not its name, which is what
					// lets actionPerformed and defaultItemAction cast the selected row back to
					// CcMedeEntityRelationship. The name is set first so the cell has something
					// readable to show.
					data[aa][0] = relationship;
				}
				// Not an else: a relationship may point to its own type, so one entity type can
				// fill both cells.
				if (relationship.relEntityTypeID == entityType.getIndex())
				{
					data[aa][1] = entityType.getName();
				}
			}
			data[aa][2] = "";
			for (int bb = 0; bb < joinInfo.size(); bb++)
			{
				CollectionServerFieldTableInfo tableJoin = (CollectionServerFieldTableInfo) joinInfo.elementAt(bb);
				// Join entries are matched by table ID against joinID; the first match wins and
				// the cell shows "ID - name", for example 12 - Objects.
				if (relationship.joinID == tableJoin.getTableId())
				{
					data[aa][2] = tableJoin.getTableId() + " - " + tableJoin.getName();
					break;
				}
			}
			data[aa][3] = "";
			for (int bb = 0; bb < tableInfo.size(); bb++)
			{
				CollectionServerFieldTableInfo table = (CollectionServerFieldTableInfo) tableInfo.elementAt(bb);
				if (relationship.sourceMapTableID == table.getTableId())
				{
					data[aa][3] = table.getName();
					break;
				}
			}
			// The count is shown as text and the publish flag as a Boolean, the form a table model
			// can present as a check box.
			data[aa][4] = relationship.relatedEntitiesAllowed + "";
			data[aa][5] = new Boolean(relationship.publishRelatedMedia);
		}

		return data;
	}


	/**
	 *  Returns the JPopupMenu that is displayed when a node is right clicked.
	 *
	 *  @return The popup menu to display.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		popup.add(catalogTemplateNode.getCollectionServerNode().getAdminAccount()
				  .createPermittedServerMenuItem("New...", "New Entity Relationship Command", catalogTemplateNode));
		return popup;
	}


	/**  @return true if the administrator account has read permission on the server. */
	public boolean hasReadPermission()
	{
		// Permission is checked with code 1 on the administered server's account, while the menus
		// use the collection server node's account.
		return catalogTemplateNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}


	/** @return ImageIcon that contains the icon to display for this node. */
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		}
		return treeIcon;
	}


	/**
	 *  Returns the JPopupMenu that is displayed when a row in the table contained in the display control panel
	 *  is right clicked.
	 *
	 *  @param actionListener the action listener for actions generated by the popup menu.
	 *  @param index the table row that was right clicked on.
	 *  @return The popup menu to display.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener actionListener, int index)
	{
		return AdministeredServerNode.createServerNodePopupMenu(actionListener, index,
																catalogTemplateNode.getCollectionServerNode().getAdminAccount(),
																"New Entity Relationship Command",
																"Edit Entity Relationship Command",
																"Delete Entity Relationship Command");
	}


	/**
	 *  Performs the action specifed in the given commmand string for this node.
	 *
	 *  @param command the command to process.
	 *  @param selectedObjects the objects that were selected in the table when the user chose the menu item associated
	 *                         with command.
	 */
	public void actionPerformed(String command, Vector selectedObjects)
	{
		Integer templateID = catalogTemplateNode.getTemplate().getTemplateID();

		if (command.equals("New Entity Relationship Command"))
		{
			catalogTemplateNode.getCollectionServerNode().createNewMedeEntityRelationship(templateID);
		}
		else if (command.equals("Delete Entity Relationship Command"))
		{
			// Delete accepts any number of selected rows, but edit below acts only when exactly
			// one row is selected.
			if (selectedObjects != null && selectedObjects.size() > 0)
			{
				catalogTemplateNode.getCollectionServerNode().removeEntityRelationships(selectedObjects);
			}
		}
		else if (command.equals("Edit Entity Relationship Command"))
		{
			if (selectedObjects != null && selectedObjects.size() == 1)
			{
				catalogTemplateNode.getCollectionServerNode().editEntityRelationship((CcMedeEntityRelationship) selectedObjects.firstElement());
			}
		}
	}


	/** Performs a default action on the given item from the catalog template node table */
	public void defaultItemAction(Object item)
	{
		if (item != null)
		{
			catalogTemplateNode.getCollectionServerNode().editEntityRelationship((CcMedeEntityRelationship) item);
		}
	}


	/** Outputs the specified message at debug level 2 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}


	/** Outputs the specified message at the specified debug level */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("CcMedeEntityRelationshipsNode: " + message, debugLevel);
	}



}  //  class CcMedeEntityRelationshipsNode

//=========================================================================================
