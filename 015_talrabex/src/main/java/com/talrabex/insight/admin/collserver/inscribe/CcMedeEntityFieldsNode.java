/*
 * Shows the entity fields of one catalog template as a table in the admin tree, one row per field
 * record. updateInformationDisplay asks the collection server for the template's fields and passes
 * them to getTableData. getTableData turns each record into display values and looks up the record
 * type and field display names by matching IDs against the template's entity types and fields. The
 * edit command from the table popup and the default item action both cast the item to
 * CcMedeEntityField and pass it to the collection server node's editEntityField.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.catalog.CatalogTemplateNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CcMedeEntityFieldsNode extends TableDisplayControlPanelNode
{
	/**
	 * Owning template node, set by the constructor. Every lookup of the template ID, collection
	 * server and admin account goes through it.
	 */
	protected CatalogTemplateNode catalogTemplateNode = null;

	/**
	 * Constructs a CcMedeEntityFieldsNode.
	 * @param ctn the CatalogTemplateNode that this node belongs to.
	 */
	public CcMedeEntityFieldsNode(CatalogTemplateNode ctn){
		super(ctn.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Record Fields", false);

		catalogTemplateNode = ctn;
		// Thirteen headers. getTableData fills indices 0 through 12 in this same order, so adding
		// or reordering a column means changing both places.
		columnNames = new Object[]{ "Record Type", "Field Display Name", "Field Column Name",
									"Restriction Level", "Required", "Integer Range", "Allow Value List", "Approval To Add Value",
									"Allow Repeated Values", "Display In Related Records", "Validate New Values", "Hierarchy Column Name", "Hierarchy Node Column Name"
		};
	}

	public void updateInformationDisplay(){
		//Get the vector of entity fields for this template, then update the display with this vector
		Integer templateID = catalogTemplateNode.getTemplate().getTemplateID();
		tableModel.setDataVector(getTableData(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getEntityFields(templateID)), columnNames);
	}

	private Object[][] getTableData(Vector v){
		Integer templateID = catalogTemplateNode.getTemplate().getTemplateID();
		// One row per entity field record and one cell per header. An empty vector gives a table
		// with no rows.
		Object[][] tableData = new Object[v.size()][columnNames.length];
		Vector medeEntityTypes = catalogTemplateNode.getCollectionServerNode().getCollectionServer().getMedeEntityTypes(templateID);
		Vector fields = catalogTemplateNode.getCollectionServerNode().getCollectionServer().getFields(templateID);
		for(int i=0; i<v.size(); ++i){
			CcMedeEntityField f = (CcMedeEntityField)v.elementAt(i);
			//record type
			tableData[i][0] = "";
			// Linear search for the entity type whose index equals the field's entityTypeID. If
			// none matches, the cell keeps the empty string set above.
			for(int j=0; j < medeEntityTypes.size(); j++)
			{
				CcMedeEntityType et = (CcMedeEntityType)medeEntityTypes.elementAt(j);
				if(f.entityTypeID == et.getIndex())
				{
					tableData[i][0] = et.getName();
					break;
				}
			}
			//record field
			tableData[i][1] = "";
			// Same search against the template's fields to find the display name. An unmatched
			// fieldID leaves the cell empty.
			for(int j=0; j < fields.size(); j++)
			{
				CollectionServerField field = (CollectionServerField)fields.elementAt(j);
				if(f.fieldID == field.getIndex())
				{
					tableData[i][1] = field.getDisplayName();
					break;
				}
			}
			tableData[i][2] = f;//the full mede field object will be displayed as the cc mede field name
			// Restriction level and minimum approval are stored as strings, while the flag columns
			// are stored as Boolean objects.
			tableData[i][3] = f.restrictionLevel + "";
			tableData[i][4] = new Boolean(f.isRequired);
			tableData[i][5] = f.integerRange;
			tableData[i][6] = new Boolean(f.valueListAllowed);
			tableData[i][7] = f.minApprovalToAddValue + "";
			tableData[i][8] = new Boolean(f.repeatedValuesAllowed);
			tableData[i][9] = new Boolean(f.displayInRelatedEntities);
			tableData[i][10] = new Boolean(f.alwaysValidateNewValues);
			tableData[i][11] = f.hierarchyIDColumnName;
			tableData[i][12] = f.hierarchyNodeIDColumnName;
		}
		return tableData;
	}

	public JPopupMenu getPopup()
	{
		return null;
	}

	public boolean hasReadPermission(){
		// Read access depends on the server node's admin account holding server permission 1.
		return catalogTemplateNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon(){
		// The icon is loaded on first request and cached in treeIcon for later calls.
		if (treeIcon == null)
			treeIcon=IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		return treeIcon;
	}

	/**
	 * Create a node-less popup menu for the table.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectedRowCnt){
		return AdministeredServerNode.createServerNodePopupMenu(listener,
																selectedRowCnt,
																catalogTemplateNode.getCollectionServerNode().getAdminAccount(),
																null,
																"Edit Entity Field Command",
																null);
	}

	/**
	 * Performs the passed in actionCommand on the passed in nodes.
	 * @param command The action command to perform.
	 * @param nodes The selected entity fields to perform the action command on.
	 */
	public void actionPerformed(String command, Vector nodes){
		// Acts only on the edit command with exactly one selected record. Other commands, a null
		// vector or a multi-row selection are ignored.
		if(command.equals("Edit Entity Field Command") && nodes != null && nodes.size() == 1)
			catalogTemplateNode.getCollectionServerNode().editEntityField((CcMedeEntityField)nodes.firstElement());
	}

	public void defaultItemAction(Object item){
		// A null item does nothing. Any other item must be a CcMedeEntityField, or the cast fails.
		if (item != null){
			catalogTemplateNode.getCollectionServerNode().editEntityField((CcMedeEntityField)item);
		}
	}

	/**
	 * Uses the default Debug.MEDIUM level, and each message is prefixed with the class name.
	 */
	public static void debugOut(String s){ debugOut(s, Debug.MEDIUM); }
	public static void debugOut(String s, int level){ Debug.debugOut("CcMedeEntityFieldsNode: " + s, level); }
}
