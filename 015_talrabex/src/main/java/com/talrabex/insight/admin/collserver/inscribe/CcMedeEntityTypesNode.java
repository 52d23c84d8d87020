package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.catalog.CatalogTemplateNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldTableInfo;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * This class is responsible for dispalying the list of Inscribe Entities in the UI
 * and handling any actions like Add/Edit/Remove Entity.
 * These operations are passed on to CollectionServerNode.
 * 
 *
 * @see CollectionServerNode
 */
public class CcMedeEntityTypesNode extends TableDisplayControlPanelNode
{

	protected CatalogTemplateNode catalogTemplateNode = null;

	/**
	 * Creates an instance of this class.
	 * 
	 * @param	catalogTemplateNode		the templateNode we want to search/edit entities for.
	 * 
	 */
	public CcMedeEntityTypesNode(CatalogTemplateNode catalogTemplateNode)
	{
		super(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(),
				"Record Types", false);
		this.catalogTemplateNode = catalogTemplateNode;
		// The column order here must match the indices filled in by getTableData.
		columnNames = new Object[]{"Name", "Display Name", "Table Name", "Column Name", "Restriction Level", "Is Vocabulary", "Is Dependent", "Enable Dupe Check",  "Enable Ref Check", "Display Order", "Primary Insight Record Type"};
	}


	/**
	 * Queries Insight for a list available Inscribe Entities and adds them to the table.
	 */
	public void updateInformationDisplay()
	{
		// The rows are refetched from the server each time this is called, filtered to this node's
		// template.
		tableModel.setDataVector(getTableData(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getMedeEntityTypes(catalogTemplateNode.getTemplate().getTemplateID())), columnNames);
	}


	/**
	 * Formats the tables coumn data.
	 * 
	 * @param	entityTypes		Vector of entityTypes.
	 * 
	 * @return	a 2D array of Objects representing the table data
	 * 
	 */
	private Object[][] getTableData(Vector entityTypes)
	{
		Object[][] results = new Object[entityTypes.size()][columnNames.length];

		Vector fieldTableData = catalogTemplateNode.getCollectionServerNode().getCollectionServer().getCollectionServerConnector().fieldHandler.getTableNames();

		for (int count = 0; count < entityTypes.size(); count++)
		{
			CcMedeEntityType curEnt = (CcMedeEntityType)entityTypes.elementAt(count);
			// The record object itself goes in column 0, so a selected row can be handed back as a
			// CcMedeEntityType for edit and delete.
			results[count][0] = curEnt;
			results[count][1] = curEnt.displayName;

			// Stays empty when the type's tableID matches no known table, for example -1 from a
			// null EntityTableID.
			results[count][2] = "";
			// Linear lookup of the table name per entity type; the first table with a matching ID
			// wins.
			for (int i = 0; i < fieldTableData.size(); i++)
			{
				int curTableID = ((CollectionServerFieldTableInfo)fieldTableData.elementAt(i)).getTableId();

				if (curEnt.tableID == curTableID)
				{
					results[count][2] = ((CollectionServerFieldTableInfo)fieldTableData.elementAt(i)).getName();
					break;
				}
			}

			results[count][3] = curEnt.columnName;
			results[count][4] = curEnt.restrictionLevel + "";
			// Boolean values let the table render these columns as flags rather than text.
			results[count][5] = new Boolean(curEnt.isVocabulary);
			results[count][6] = new Boolean(curEnt.isDependent);
			results[count][7] = new Boolean(curEnt.isDupeCheckEnabled);
			results[count][8] = new Boolean(curEnt.isRefCheckEnabled);
			results[count][9] = curEnt.displayOrder + "";
			results[count][10] = new Boolean(curEnt.isPreferredEntity);
		}
		return results;
	}


	/**
	 * Returns the popup menu for a node in the administrator's left-side tree, containing a "New..." item.
	 *
	 * @return  a menu for this nodes popup menu in the administrator's UI.
	 *
	 * @see	com.talrabex.insight.admin.ControlPanelNode#getPopup()
	 *
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu result = new JPopupMenu();
		result.add(catalogTemplateNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("New...", "New Entity Type Command", catalogTemplateNode));
		return result;
	}


	/**
	 * Returns whether or not the 'user' has permission to read the node in ther display (view/edit) Panel.
	 * 
	 * @return	true if the user has read access to this node, false otherwise.
	 * 
	 */
	public boolean hasReadPermission()
	{
		return catalogTemplateNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}


	/**
	 * Returns the Icon for this node.
	 * 
	 * @return	an ImageIcon for this node.
	 * 
	 */
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		}
		return treeIcon;
	}


	/**
	 * Creates and returns a popup menu for this class.
	 *
	 * @param  listener  the action listener to attach to the menu item objects
	 * @param  state  the menu's state
	 *
	 * @return  the new menu
	 * 
	 * @see com.talrabex.insight.admin.AdministeredServerNode#createServerNodePopupMenu(ActionListener, int, AdminAccount, String, String, String, String)
	 *
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int state)
	{
		return AdministeredServerNode.createServerNodePopupMenu(listener, state, catalogTemplateNode.getCollectionServerNode().getAdminAccount(), "New Entity Type Command", "Edit Entity Type Command", "Delete Entity Type Command");
	}


	/**
	 * Processes an action command (New / Edit / Remove) initiated by the user.
	 *
	 * @param command   the desired action to perform on the entities.
	 * @param targets   a Vector of DatabaseRecords to perform the action on, if any.
	 * 
	 * @see CollectionServerNode#createNewMedeEntityType()
	 * @see CollectionServerNode#removeEntityTypes()
	 * 
	 */
	public void actionPerformed(String command, Vector targets)
	{
		if (command.equals("New Entity Type Command"))
		{
			catalogTemplateNode.getCollectionServerNode().createNewMedeEntityType(catalogTemplateNode.getTemplate().getTemplateID());
		}

		// This is a separate if rather than else-if, so the "New" command still runs through the
		// later string checks.
		if (command.equals("Delete Entity Type Command"))
		{
			// Delete needs at least one target; edit below needs exactly one, and otherwise
			// nothing happens.
			if(targets != null && targets.size() > 0)
			{
				catalogTemplateNode.getCollectionServerNode().removeEntityTypes(targets);
			}
		}

		else if (command.equals("Edit Entity Type Command"))
		{
			if(targets != null && targets.size() == 1)
			{
				catalogTemplateNode.getCollectionServerNode().editEntityType((CcMedeEntityType)targets.firstElement());
			}
		}
	}
	

    /**
     * Launch the Entity Type editor on item (CcMedeEntityType) for editing.
     * 
     * @param item the CcMedeEntityType to edit.
     * 
     */
	public void defaultItemAction(Object item)
    {
        // A null item is ignored rather than opening an empty editor.
        if (item != null)
        {
		    catalogTemplateNode.getCollectionServerNode().editEntityType((CcMedeEntityType)item);
        }
	}

	
	/**
	 * Writes the passed in message to the debug output.
	 * 
	 * @param	message		The message to print
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}


	/**
	 * Writes the passed in message to the debug output.
	 * 
	 * @param	message		The message to print
	 * @param	debugLevel	The debug level
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("CcMedeEntityTypesNode: " + message, debugLevel);
	}

}
