package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.catalog.CatalogTemplateNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Node that displays the fields of a catalog template in a table.
 */
public class CollectionServerFieldNode extends TableDisplayControlPanelNode
{
    /**
     * The catalogTemplateNode for which we display all the fields.
     */
    protected CatalogTemplateNode catalogTemplateNode = null;
    protected JPopupMenu tablePopup = null;


    /**
     *  Creates a new CollectionServerFieldNode.
     *
     *  @param catalogTemplateNode  The catalog template node whos fields are displayed by this node.
     */
    public CollectionServerFieldNode(CatalogTemplateNode catalogTemplateNode){
        // The catalogTemplateNode must be non-null and linked to a collection server node; the
        // administrator is reached through it.
        super(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Fields" , false);

        this.catalogTemplateNode = catalogTemplateNode;

        //Table Properties
        columnNames = new Object[] {"Field Name",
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
     *  Prepares the display contained in this node for display.
     */
    public void updateInformationDisplay(){

        Integer templateID = catalogTemplateNode.getTemplate().getTemplateID();

        tableModel.setDataVector(
            getTableData(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getFields(templateID)),
            columnNames);

        //trigger a regeneration of the vocabularies node too!
        try{
            // Any failure refreshing the vocabularies node is ignored so that the field table
            // still updates.
            catalogTemplateNode.getCollectionServerNode().vocabulariesNode.refreshChildNodes();
        }catch(Exception e){}
    }

    /**
     *  Gets a the table data extracted from the specified Fields, in a format accepatble to the table that
     *  displays Fields.
     *
     *  @param fields  The fields with which to populate this Node's JTable.
     *  @return  The table data extracted from the Fields.
     */
    private Object[][] getTableData(Vector fields)
    {
        // Each row has columnNames.length cells; every index 0 to 18 below must be filled.
        Object[][] tableValues = new Object[fields.size()][columnNames.length];

        for(int i = 0; i < fields.size(); i++){
            CollectionServerField field = (CollectionServerField)fields.elementAt(i);

            //column 0, Field Name
            tableValues[i][0] = (field.getFieldName() != null ? field.getFieldName() : "");
            //column 1, Display Name
            tableValues[i][1] = field;
            //column 2, FieldGroupName
            String fieldGroupNameFromFieldGroupTable = "Null";

            Enumeration e = field.getFieldGroupNames().elements();
            while(e.hasMoreElements()){
                CollectionServerFieldTableInfo tableInfo = (CollectionServerFieldTableInfo)e.nextElement();

                // The first entry whose ID matches is used; the loop stops there.
                if(tableInfo.getTableId() == field.getFieldGroupId()){
                    fieldGroupNameFromFieldGroupTable = tableInfo.getName();
                    break;
                }
            }
            tableValues[i][2] = fieldGroupNameFromFieldGroupTable;
            //column 3, Display Order
            tableValues[i][3] = new Integer(field.getDisplayOrder());
            //column 4, Tables
            String tableNames = "Null";
            Vector v = field.getTableNames();

            Enumeration e1 = v.elements();
            while(e1.hasMoreElements()){
                CollectionServerFieldTableInfo tableInfo = (CollectionServerFieldTableInfo)e1.nextElement();

                if(tableInfo.getTableId() == field.getTableId()){
                    tableNames = tableInfo.getName();
                    break;
                }
            }
            tableValues[i][4] = tableNames;
            //column 5, Joined Tables
            String joinedTableNames = "Primary Objects Table";

            Enumeration e2 = field.getJoinNames().elements();
            while(e2.hasMoreElements()){
                CollectionServerFieldTableInfo tableInfo = (CollectionServerFieldTableInfo)e2.nextElement();

                if(tableInfo.getTableId() == field.getJoinId()){
                    joinedTableNames = tableInfo.getName();
                    break;
                }
            }
            tableValues[i][5] = joinedTableNames;
            //column 6, Delimiter Type
            tableValues[i][6] = convertDelimiterType(field.getDelimiterType());
            //column 7, String Type
            tableValues[i][7] = convertStringType(field.getStringType());
            //column 8, Field Type
            tableValues[i][8] = convertFieldType(field.getFieldType());
            //column 9, Hierarchy Mode
            tableValues[i][9] = convertHierarchyMode(field.getHierarchyMode());
            //column 10, Hierarchy
            String hierarchyTableNames = "None";

            Enumeration e4 = field.getHierarchyValues().elements();
            while(e4.hasMoreElements()){
                CollectionServerFieldTableInfo tableInfo = (CollectionServerFieldTableInfo)e4.nextElement();

                if(tableInfo.getTableId() == field.getHierarchyId()){
                    hierarchyTableNames = tableInfo.getName();
                    break;
                }
            }
            tableValues[i][10] = hierarchyTableNames;
            //column 11, Grouping Table Name
            String groupingTableNames = "";
            Vector grouping = field.getTableNames();

            // Walks v, the same table list as column 4, so the grouping Vector fetched just above
            // is not used in the lookup.
            Enumeration e5 = v.elements();
            while(e5.hasMoreElements()){
                CollectionServerFieldTableInfo tableInfo = (CollectionServerFieldTableInfo)e5.nextElement();

                if(tableInfo.getTableId() == field.getGroupingTableId()){
                    groupingTableNames = tableInfo.getName();
                    break;
                }
            }
            tableValues[i][11] = groupingTableNames;
            //column 12, Grouping Field Name
            tableValues[i][12] = field.getGroupingFieldName();
            //column 13, Preferred Field Name
            tableValues[i][13] = field.getPreferredFieldName();
            //column 14, Searchable
            tableValues[i][14] = new Boolean(field.getSearchable());
            //column 15, Displayed In Data
            tableValues[i][15] = new Boolean(field.getDisplayedInData());
            //column 16, Data Field Searchable
            tableValues[i][16] = new Boolean(field.getDataFieldSearchable());
            //column 17, Search Pick Field
            tableValues[i][17] = new Boolean(field.getSearchPick());
            //column 18, Fuzzy Date Field
            tableValues[i][18] = new Boolean(field.getIsDate());
        }
        return tableValues;
    }

    /**
     *  Gets a reference to the JPopupMenu that contains all relevant options for this node.
     *
     *  @return  The JPopupMenu for this node.
     */
    public JPopupMenu getPopup()
    {
        JPopupMenu popUpMenu = new JPopupMenu();

        popUpMenu.add(catalogTemplateNode.getCollectionServerNode().getAdminAccount().
            createPermittedServerMenuItem("New...", "New Field Command", catalogTemplateNode));

        return popUpMenu;

    }

    /**
     *  Checks whether the admin account with which one is logged in has read permission on the server.
     */
    public boolean hasReadPermission()
    {
        return catalogTemplateNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    /**
     *  Gets the tree icon of this node.
     *
     *  @return  The icon for this node.
     */
    public ImageIcon getIcon()
    {
        if(treeIcon == null){
            treeIcon = IconMaker.createImage("images/collection-server-fields-node-icon.gif");
        }
        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener actionListener, int selectedCount)
    {
        return AdministeredServerNode.createServerNodePopupMenu(
            actionListener, selectedCount,
            catalogTemplateNode.getCollectionServerNode().getAdminAccount(),
            "New Field Command",
            "Edit Field Command",
            "Delete Field Command");
    }

    public void actionPerformed(String command, Vector selectedObjects)
    {
        if(command.equals("New Field Command")){
            // Command strings must match those given to getDisplayPopupMenu and getPopup.
            catalogTemplateNode.getCollectionServerNode().createNewField(catalogTemplateNode.getTemplate().getTemplateID());
        }
        else if(command.equals("Delete Field Command")){
            // delete selected fields
            if((selectedObjects!=null) && (selectedObjects.size()>0))
                catalogTemplateNode.getCollectionServerNode().removeField(selectedObjects);
        }
        else if(command.equals("Edit Field Command")){
            // edit selected field
            if((selectedObjects!=null) && (selectedObjects.size() == 1)){
                catalogTemplateNode.getCollectionServerNode().editField((CollectionServerField)selectedObjects.firstElement());
            }
        }
    }


    public void defaultItemAction(Object item)
    {
        if(item != null)
        {
            CollectionServerField selectedField = (CollectionServerField)item;
            catalogTemplateNode.getCollectionServerNode().editField(selectedField);
        }
    }

    /**
     * Codes 1 to 4 are mapped; any other value shows as an empty string.
     */
    private String convertDelimiterType(int delimiterType){
        String convertedType = "";
        if(delimiterType == 1){
            convertedType = "Multi-field Name";
        }
        if(delimiterType == 2){
            convertedType = "Single-field Name";
        }
        if(delimiterType == 3){
            convertedType = "Comma";
        }
        if(delimiterType == 4){
            convertedType = "Semicolon";
        }

        return convertedType;
    }

    /**
     * Codes 0 to 2 are mapped; anything else shows as an empty string.
     */
    private String convertStringType(int stringType){
        String convertedType = "";
        if(stringType == Field.EXPANDABLE_SHORT_STRING){
            convertedType = "Expandable Short String";
        }
        else if(stringType == Field.LONG_STRING){
            convertedType = "Long String";
        }
        else if(stringType == Field.NONEXPANDABLE_SHORT_STRING){
            convertedType = "Nonexpandable Short String";
        }

        return convertedType;
    }

    /**
     * An unrecognised hierarchy mode shows as an empty string.
     */
    private String convertHierarchyMode(int hierarchyMode){
        String convertedHierarchyMode = "";
        if(hierarchyMode == Field.HIERARCHY_MODE_NONE){
            convertedHierarchyMode = "None";
        }
        else if(hierarchyMode == Field.HIERARCHY_MODE_CURRENT_ONLY){
            convertedHierarchyMode = "Current Node Only";
        }
        else if(hierarchyMode == Field.HIERARCHY_MODE_INCLUDE_CHILDREN){
            convertedHierarchyMode = "Include Children of Current Node";
        }
        else if(hierarchyMode == Field.HIERARCHY_MODE_INSCRIBE_ONLY){
            convertedHierarchyMode = "Inscribe Access Only";
        }

        return convertedHierarchyMode;
    }

    /**
     * Codes 0 to 3 are mapped; anything else shows as an empty string.
     */
    private String convertFieldType(int fieldType){
        String convertedType = "";
        if(fieldType == Field.TYPE_UNSEARCHABLE){
            convertedType = "Unsearchable";
        }
        if(fieldType == Field.TYPE_STRING){
            convertedType = "String";
        }
        if(fieldType == Field.TYPE_INTEGER){
            convertedType = "Integer";
        }
        if(fieldType == Field.TYPE_DATE){
            convertedType = "Date";
        }

        return convertedType;
    }

    //*********************************
    // METHODS FOR DEBUG OUTPUT
    //*********************************
    /**
     * Prepends the ClassName to the message as a 2 (average priority) and forwards it to the Debug.debugOut method
     *
     * @param msg    A string containing the debug message
     */
    public static void debugOut(String msg) {
        debugOut(msg, Debug.MEDIUM);
    }

    /**
     * Prepends the ClassName to the message and forwards it to the Debug.debugOut method
     *
     * @param msg    A string containing the debug message
     * @param value  The priority of the message (lower value = higher priority)
     */
    public static void debugOut(String msg, int value) {
        Debug.debugOut("CollectionServerFieldNode: " +msg, value);
    }
}
