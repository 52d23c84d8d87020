package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * A CollectionServerFieldGroupsNode extends the TableDisplayControlPanelNode.
 */
public class CollectionServerFieldGroupsNode extends TableDisplayControlPanelNode
{	
	// data
	protected CollectionServerNode collectionServerNode = null;
	
	// constructors
	/**
	 * Constructs a CollectionServerFieldGroupsNode with a CollectionServerNode reference.
	 * @param collectionServerNode a CollectionServerNode
	 */
	public CollectionServerFieldGroupsNode( CollectionServerNode collectionServerNode )
	{
		// collectionServerNode is used before it is stored, so a null argument throws
		// NullPointerException here.
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Field Groups", false);
		
		this.collectionServerNode = collectionServerNode;
				
		// getTableData fills columns by index in this order: 0 display name, 1 group type, 2
		// display order.
		columnNames = new Object[] {
			"Display Name",
			"Field Group Type",
			"Display Order"
		}; 
	}
	
	/**
	 * Updates the information display table of this node.
	 */
	public void updateInformationDisplay()
	{
		tableModel.setDataVector( getTableData(collectionServerNode.getCollectionServer().getFieldGroups()), columnNames ); 
	}
	
	//helpers
	private Object[][] getTableData(Vector v)
	{
		Object[][] data = new Object[v.size()][columnNames.length];

		for( int i = 0; i < v.size(); i++ )
		{
			CollectionServerFieldGroup fieldGroup = (CollectionServerFieldGroup)v.elementAt(i);
			
			// The group object itself goes in the first column; the edit paths cast selected items
			// back to CollectionServerFieldGroup.
			data[i][0] = fieldGroup;
			// The type is shown as its raw number in text form, for example 2 becomes "2".
			data[i][1] = fieldGroup.fieldGroupType+"";
			data[i][2] = new Integer(fieldGroup.displayOrder);
		}
		
		return data;
	}
	
	/**
	 * Returns the popup menu to use when no items in this treenode are selected.
	 *
	 * @return the popup menu to use when no items in this treenode are selected.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		// The command string must match the one tested in actionPerformed.
		popup.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Field Group Command", collectionServerNode));
		return popup;
	}
	
	/**
	 * Returns true if the node has READ permission and false otherwise.
	 *
	 * @return true if the node has READ permission and false otherwise.
	 */
	public boolean hasReadPermission()
	{
		// 1 is the read permission
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Returns the ImageIcon representing this type of treenode.
	 *
	 * @return the ImageIcon representing this type of treenode.
	 */
	public ImageIcon getIcon()
	{
		// The icon is loaded once and then cached in treeIcon.
		if( treeIcon == null )
			treeIcon = IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
		
		return treeIcon;
	}
	
	/**
	 * Returns the popup menu for this treenode.  Used when a Field Group is selected.
	 *
	 * @param listener the ActionListener to use
	 * @param treeType the type of tree in which this treenode appears
	 * @return the popup menu for this treenode.  Used when table information is selected.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int treeType)
	{
		return CollectionServerNode.createServerNodePopupMenu(
			listener,
			treeType,
			collectionServerNode.getAdminAccount(),
			"New Field Group Command",
			"Edit Field Group Command",
			"Delete Field Group Command");
	}
	
	/**
	 * Receives event updates when something is performed to this treenode from another treenode, and performs the appropriate action.
	 *
	 * @param command the name of the command to perform
	 * @param selectedObjects a Vector of the objects (Field Groups) which the command is supposed to be performed on
	 */
	public void actionPerformed(String command, Vector selectedObjects)
	{
		// Command strings must match those given to createServerNodePopupMenu and getPopup
		// exactly; an unknown command does nothing.
		if (command.equals("New Field Group Command"))
		{
			collectionServerNode.createNewFieldGroup();
		}
		else if (command.equals("Delete Field Group Command"))
		{
			if ((selectedObjects != null) && (selectedObjects.size() > 0)) 
			{
				collectionServerNode.removeFieldGroups(selectedObjects);
			}
		}
		else if (command.equals("Edit Field Group Command"))
		{
			// Edit runs only for exactly one selected group, while delete accepts any non-empty
			// selection.
			if ((selectedObjects != null) && (selectedObjects.size() == 1))
			{
				collectionServerNode.editFieldGroup((CollectionServerFieldGroup)selectedObjects.firstElement());
			}
		}
	}
	
	/**
	 * Edit the specified field group.
	 *
	 * @param selectedObject the field group to edit
	 */
	public void defaultItemAction(Object selectedObject)
	{
		if (selectedObject != null)
		{
			collectionServerNode.editFieldGroup((CollectionServerFieldGroup)selectedObject);
		}
	}
		
	// debugging
	/**
	 * Prints out a debug string with the CollectionServerFieldGroupsNode prefix if debug level 2 is on.
	 * @param s the debug string to be printed
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}
	
	/**
	* Prints out a debug string with the CollectionServerFieldGroupsNode prefix if the specified debug level is on.
	* @param s the debug string to be printed
	* @param debugLevel the level of debugging the string is associated with
	*/
  public static void debugOut(String s, int debugLevel)
  {
    Debug.debugOut("CollectionServerFieldGroupsNode: "+s, debugLevel);
  }
}
