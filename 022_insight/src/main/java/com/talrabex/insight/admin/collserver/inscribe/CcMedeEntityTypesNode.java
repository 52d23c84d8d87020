package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
*  This is a node under the MEDE node that represents the collection of
*  InScribe record types that can be edited.
*/
public class CcMedeEntityTypesNode extends TableDisplayControlPanelNode{


	/**
	 * Parent node; the constructor dereferences it immediately, so it must not be null.
	 */
	protected CollectionServerNode collectionServerNode = null;

	/**
	*  Constructor.
	*
	*  @param collectionServerNode - parent.
	*/
	public CcMedeEntityTypesNode(CollectionServerNode collectionServerNode){
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(),
			"Record Types", false);
		this.collectionServerNode = collectionServerNode;

		// The order of these names must match the column indices used in getTableData. Adding or
		// moving a name means shifting those indices too.
		columnNames = new Object[] {
			"Name"
			,"Display Name"
			,"Table Name"
			,"Column Name"
			,"Restriction Level"
			,"Is Vocabulary"
			,"Is Dependent"
			,"Enable Dupe Check"
			,"Enable Ref Check"
			,"Max Record ID"
			,"Display Order"
			,"Primary Insight Record Type"
		};

	}

	/**
	*  Updates the table based on the collection server's entity types.
	*/
	public void  updateInformationDisplay(){
		// The whole data vector is rebuilt from the server's current entity types on each call, so
		// rows are never updated in place.
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getMedeEntityTypes()), columnNames);
	}

	/**
	*  Populates a 2-d Object array from a Vector of CcMedeEntityType objects.
	*
	*  @param medeEntityTypes
	*  @return Object[][]
	*/
	private Object[][] getTableData(Vector medeEntityTypes){
	 	Object[][] tableData = new Object[medeEntityTypes.size()][columnNames.length];

	 	CcMedeEntityType medeEntityType;
	 	Vector tableRecords = collectionServerNode.getCollectionServer().getTableRecords();
	 	int tableRecordIndex = -1;
		for(int c = 0; c < medeEntityTypes.size(); c++){
			medeEntityType = (CcMedeEntityType) medeEntityTypes.elementAt(c);
			// Column 0 holds the entity type object itself, not its name. actionPerformed and
			// defaultItemAction depend on this, since they cast selections back to
			// CcMedeEntityType.
			tableData[c][0] = medeEntityType;
			tableData[c][1] = medeEntityType.displayName;
			// Stays empty when no table record has an index equal to tableID.
			tableData[c][2] = "";
			// This is a linear scan, and the first match wins. With n types and m table records,
			// the cost is n*m comparisons.
			for(int d = 0; d < tableRecords.size(); d++){
				tableRecordIndex = ((CcTableRecord) tableRecords.elementAt(d)).getIndex();
				if(medeEntityType.tableID == tableRecordIndex){
					tableData[c][2] = ((CcTableRecord) tableRecords.elementAt(d)).getTableName();
					break;
				}
			}

			tableData[c][3] = medeEntityType.columnName;
			// Numeric fields are shown as strings. For example, restrictionLevel 2 is displayed as
			// "2".
			tableData[c][4] = medeEntityType.restrictionLevel + "";

			// Boolean columns are stored as Boolean objects, unlike the numeric ones.
			tableData[c][5] = new Boolean(medeEntityType.isVocabulary);
			tableData[c][6] = new Boolean(medeEntityType.isDependent);
			tableData[c][7] = new Boolean(medeEntityType.isDupeCheckEnabled);
			tableData[c][8] = new Boolean(medeEntityType.isRefCheckEnabled);
			tableData[c][9] = medeEntityType.maxEntityID + "";
			tableData[c][10] = medeEntityType.displayOrder + "";
			tableData[c][11] = new Boolean(medeEntityType.isPreferredEntity);
		}//end for

		return tableData;

	}

	/**
	*  Defines the right-click popup menu.
	*
	*  @return JPopupMenu
	*/
	public JPopupMenu getPopup(){
		JPopupMenu popup = new JPopupMenu();
		// The single "New..." item goes through the account's permission check for server menu
		// items.
		popup.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem(
			"New...","New Entity Type Command", collectionServerNode));
		return popup;
	}

	/**
	*  Determines whether access to this level of the tree is permitted.
	*
	*  @return <code>true</code> if the admin account permission allow this operation.
	*/
	public boolean hasReadPermission(){
		// Read access is governed by server permission 1 on the administered server's account.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	*  Gets the icon for this node in the tree
	*
	*  @return ImageIcon
	*/
	public ImageIcon getIcon() {
 	    // The icon is created once and cached in treeIcon.
 	    if (treeIcon == null)
 			treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		return treeIcon;
 	}

 	/**
 	*   Returns the popup menu associated with this node.
 	*   @return JPopupMenu
 	*/
 	public JPopupMenu getDisplayPopupMenu(ActionListener clientController, int selectionID) {
 		// The command strings passed here must equal the ones compared in actionPerformed, or the
 		// menu items do nothing.
 		return CollectionServerNode.createServerNodePopupMenu(clientController,selectionID, collectionServerNode.getAdminAccount(),
 			"New Entity Type Command",
 			"Edit Entity Type Command",
 			"Delete Entity Type Command");
 	}


  	/**
 	*   Receives command from its popup menu.
 	*   @param commandName The command to be executed.
 	*   @param selectedChildren The selection of objects in the table.
 	*/
 	public void actionPerformed(String commandName, Vector selectedChildren){

 	  	CcMedeEntityType medeEntityType = null;

 		// Any command name not listed here is ignored.
 		if(commandName.equals("New Entity Type Command")){
 	  		collectionServerNode.createNewMedeEntityType();
		} else if(commandName.equals("Delete Entity Type Command")){
			// Delete with a null or empty selection does nothing. Multiple rows are removed
			// together.
			if((selectedChildren != null) && (selectedChildren.size() > 0)){
				collectionServerNode.removeEntityTypes(selectedChildren);
			}
			//end if
		} else if(commandName.equals("Edit Entity Type Command")){
			// Edit acts only when exactly one row is selected. Larger selections are ignored.
			if((selectedChildren != null) && (selectedChildren.size() == 1)){
				medeEntityType = (CcMedeEntityType) selectedChildren.firstElement();
				collectionServerNode.editEntityType(medeEntityType);
			}
			//end if
      	}//end if
	}

	/**
	*  Edits a CcMedeEntityType object.
	*/
	public void defaultItemAction(Object selection){
		// A null selection is ignored. Any other selection must be a CcMedeEntityType, otherwise
		// the cast throws.
		if(selection != null){
			collectionServerNode.editEntityType((CcMedeEntityType) selection);
		}
	}


	public static void debugOut(String message) {
		// The default debug level is 2.
		debugOut(message, 2);
	}

	public static void debugOut(String message, int level) {
		Debug.debugOut("CcMedeEntityTypesNode: " + message, level);
	}


}
