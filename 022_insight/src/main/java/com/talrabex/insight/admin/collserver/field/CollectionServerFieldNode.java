package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * A CollectionServerFieldNode implements the TableDisplayControlPanelNode.
 */
public class CollectionServerFieldNode extends TableDisplayControlPanelNode
{
	// data
	protected CollectionServerNode collectionServerNode = null;
	protected JPopupMenu tablePopup = null;
	
	// constructors
	
	/**
	 * Constructs a CollectionServerFieldNode with a CollectionServerNode reference.
	 * @param collectionServerNode a CollectionServerNode
	 */
	public CollectionServerFieldNode(CollectionServerNode collectionServerNode)
	{
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Fields", false);
		
		this.collectionServerNode = collectionServerNode;
				
		// Nineteen columns; getTableData fills indices 0 to 18 in exactly this order, so adding or
		// moving a column means changing both.
		columnNames = new Object[] {
    		"Field Name",
    		"Display Name",
    		"FieldGroupName",
    		"Display Order",
    		"Tables",
    		"Joined Tables",
    		"Delimiter Type",
    		"String Type",
    		"Field Type",
    		"Hierarchy Mode",
    		"Hierarchy",
    		"Grouping TableID",
    		"Grouping Field Name",
    		"Preferred Field",
    		"Keyword Searchable",
    		"Displayed In Data",
    		"Data Field Searchable",
    		"Search Pick Field (browser)",
    		"Fuzzy Date Field"
		}; 
	}
	
	/**
	 * Updates the information display table of this node.
	 */
	public void updateInformationDisplay()
	{
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getFields()), columnNames );

      //refresh all vocabularies that contain fields, as well
      try
      {
         // Any exception from the vocabulary refresh is ignored; the field table has already been
         // updated by then.
         collectionServerNode.vocabulariesNode.refreshChildNodes();
      }
      catch (Exception e) { }
	}
	
	//helpers
	private Object[][] getTableData(Vector fields)
	{
		Object[][] data = new Object[fields.size()][columnNames.length];

		for( int i = 0; i < fields.size(); i++ )
		{
			CollectionServerField field = 
				(CollectionServerField)fields.elementAt(i);
			
			// A null field name shows as an empty string; the grouping field name and preferred
			// field name columns get no such substitution.
			data[i][0] = field.getFieldName() != null ?
				field.getFieldName() : "";
			// The field object itself fills column 1; the edit paths cast the selected item back
			// to CollectionServerField.
			data[i][1] = field;
			
			String groupName = "Null";
			
         // Group, table, join, hierarchy and grouping names are each found by matching
         // getTableId() against the field's stored ID; the first match wins and the placeholder
         // stays when none matches.
         Enumeration e = field.getFieldGroupNames().elements();

         while(e.hasMoreElements())
         {
            CollectionServerFieldTableInfo fieldTableInfo = 
               (CollectionServerFieldTableInfo)e.nextElement();
            
            if (fieldTableInfo.getTableId() == field.getFieldGroupId())
              {
                 groupName = fieldTableInfo.getName();
                 break;
              }
         }
	
			data[i][2] = groupName;
			data[i][3] = new Integer(field.getDisplayOrder());
			
			String fieldTable = "Null";
			
         // Kept in a variable because the grouping table lookup below searches the same list.
         Vector fieldTableNames = field.getTableNames();

        Enumeration e1 = fieldTableNames.elements();

         while(e1.hasMoreElements())
         {
            CollectionServerFieldTableInfo fieldTableInfo = 
               (CollectionServerFieldTableInfo)e1.nextElement();

            if (fieldTableInfo.getTableId() == field.getTableId())
              {
                 fieldTable = fieldTableInfo.getName();
                 break;
              }
         }
								
   			data[i][4] = fieldTable;
		   
			// A field whose join ID matches no entry is shown against "Primary Objects Table".
			String joinTable = "Primary Objects Table";
			
			Enumeration e2 = field.getJoinNames().elements();

         while(e2.hasMoreElements())
         {
            CollectionServerFieldTableInfo fieldTableInfo = 
               (CollectionServerFieldTableInfo)e2.nextElement();
            
            if (fieldTableInfo.getTableId() == field.getJoinId())
              {
                joinTable = fieldTableInfo.getName();
                break;
              } 
         }
			
			data[i][5] = joinTable;
			data[i][6] = convertDelimiterType(field.getDelimiterType());
			
			data[i][7] = convertStringType(field.getStringType());
			
			data[i][8] = convertFieldType(field.getFieldType());
         
         data[i][9] = convertHierarchyMode(field.getHierarchyMode());
   			
         String hierarchyTable = "None";
			
			Enumeration eh = field.getHierarchyValues().elements();

         while(eh.hasMoreElements())
         {
            CollectionServerFieldTableInfo fieldTableInfo = 
               (CollectionServerFieldTableInfo)eh.nextElement();
            
            if (fieldTableInfo.getTableId() == field.getHierarchyId())
            {
              hierarchyTable = fieldTableInfo.getName();
              break;
            } 
         }
			
			data[i][10] = hierarchyTable;

			// The grouping table column stays empty, rather than showing a placeholder word, when
			// nothing matches.
			String groupingTableName = "";
			Enumeration eGroup = fieldTableNames.elements();
			while (eGroup.hasMoreElements()) {
				CollectionServerFieldTableInfo fieldTableInfo = (CollectionServerFieldTableInfo)eGroup.nextElement();
				if (fieldTableInfo.getTableId() == field.getGroupingTableId() ) {
					groupingTableName = fieldTableInfo.getName();
					break;
				}
			}

			data[i][11] = groupingTableName;

			data[i][12] = field.getGroupingFieldName(); 

			data[i][13] = field.getPreferredFieldName();

			data[i][14] = new Boolean(field.getSearchable());
			data[i][15] = new Boolean(field.getDisplayedInData());
			data[i][16] = new Boolean(field.getDataFieldSearchable());
			data[i][17] = new Boolean(field.getSearchPick());
			data[i][18] = new Boolean(field.getIsDate());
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
		popup.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Field Command", collectionServerNode));
		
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
		if( treeIcon == null )
			treeIcon = IconMaker.createImage("images/collection-server-fields-node-icon.gif");
		
		return treeIcon;
	}

	/**
	 * Returns the popup menu for this treenode.  Used when a field is selected,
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
			"New Field Command",
			"Edit Field Command",
			"Delete Field Command");
	}
	
	/**
	 * Receives event updates when something is performed to this treenode from another treenode, and performs the appropriate action.
	 *
	 * @param command the name of the command to perform
	 * @param selectedObjects a Vector of the objects (Fields) which the command is supposed to be performed on
	 */
	public void actionPerformed(String command, Vector selectedObjects)
	{
		// Command strings must match those passed to createServerNodePopupMenu and getPopup; edit
		// needs exactly one selected field, delete any non-empty selection.
		if (command.equals("New Field Command"))
		{
			collectionServerNode.createNewField();
		}
		else if (command.equals("Delete Field Command"))
		{
			if ((selectedObjects != null) && (selectedObjects.size() > 0))
			{
				collectionServerNode.removeField(selectedObjects);
			}
		}
		else if (command.equals("Edit Field Command"))
		{
			if ((selectedObjects != null) && (selectedObjects.size() == 1)) 
			{
				collectionServerNode.editField((CollectionServerField)selectedObjects.firstElement());
			}
		}
	}
	
	/**
	 * Edit the specified field.
	 *
	 * @param selectedObject the field to edit
	 */
	public void defaultItemAction(Object selectedObject)
	{
		if (selectedObject != null)
		{
			collectionServerNode.editField((CollectionServerField)selectedObject);
		}
	}
		
	//helpers
	private String convertDelimiterType(int type)
	{
		// Unknown values, including 0, map to an empty string; labels start at 1 here.
		String name = "";
		if( type == 1 ) name = "Multi-field Name";
		if( type == 2 ) name = "Single-field Name";
		if( type == 3 ) name = "Comma";
		if( type == 4 ) name = "Semicolon";
		
		return name;
	}
	
	private String convertStringType(int type)
	{
		// Unlike delimiter type, 0 has a label here; anything outside 0 to 2 shows as empty.
		String name = "";
		
		if( type == 0 ) name = "Expandable Short String";
		else if( type == 1 ) name = "Long String";
		else if( type == 2 ) name = "Nonexpandable Short String";
		
		return name;
	}
	
	private String convertHierarchyMode(int type)
	{
		// Compared against the Field constants; a mode matching none of them shows as empty.
		String name = "";
		
		if (type == Field.HIERARCHY_MODE_NONE)
      {
			name = "None";
      }
      else if (type == Field.HIERARCHY_MODE_CURRENT_ONLY)
      {
         name = "Current Node Only";
      }
      else if (type == Field.HIERARCHY_MODE_INCLUDE_CHILDREN)
      {
        name = "Include Children of Current Node";
      }
      else if (type == Field.HIERARCHY_MODE_INSCRIBE_ONLY)
      {
        name = "InScribe Access Only";
      }
	
		return name;
	}

	private String convertFieldType(int type)
	{
		// Codes 0 to 3 have labels; any other value shows as empty.
		String name = "";
		
		if( type == 0 ) name = "Unsearchable";
		if( type == 1 ) name = "String";
		if( type == 2 ) name = "Integer";
		if( type == 3 ) name = "Date";
		
		return name;
	}
	
	// debugging
	/**
	 * Prints out a debug string with the CollectionServerFieldNode prefix if debug level 2 is on.
	 * @param s the debug string to be printed
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}
  
	/**
	 * Prints out a debug string with the CollectionServerFieldNode prefix if the specified debug level is on.
	 * @param s the debug string to be printed
	 * @param debugLevel the level of debugging the string is associated with
	 */
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("CollectionServerFieldNode: " + s, debugLevel);
	}
}
