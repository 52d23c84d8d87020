package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.catalog.CatalogTemplateNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Node that displays the field groups of a catalog template in a table.
 */
public class CollectionServerFieldGroupsNode extends TableDisplayControlPanelNode
{
    /**
     * The catalogTemplateNode for which we display all the field groups.
     */
    protected CatalogTemplateNode catalogTemplateNode = null;

    /**
     *  Creates a new CollectionServerFieldGroupsNode.
     *
     *  @param catalogTemplateNode  The catalog template node whos field groups are displayed by this node.
     */
    public CollectionServerFieldGroupsNode(CatalogTemplateNode catalogTemplateNode) {
        // The catalogTemplateNode must be non-null and already attached to a collection server
        // node, since the administrator is reached through it before the field is set.
        super(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Field Groups" , false);

        this.catalogTemplateNode = catalogTemplateNode;

        //Table Properties
        columnNames = new Object[] {"Display Name",
                                    "Field Group Type",
                                    "Display Order",
                                    };
    }

    /**
     *  Prepares the display contained in this node for display.
     */
    public void updateInformationDisplay(){
        Integer templateID = catalogTemplateNode.getTemplate().getTemplateID();

        // Reloads the groups from the server on every display, so the table always shows the
        // current database state for this template.
        tableModel.setDataVector(
            getTableData(catalogTemplateNode.getCollectionServerNode().getCollectionServer().getFieldGroups(templateID)),
            columnNames);
    }

    /**
     *  Gets a the table data extracted from the specified FieldGroups, in a format accepatble to the table that
     *  displays FieldGroups.
     *
     *  @param fieldGroups  The fieldGroups with which to populate this Node's JTable.
     *  @return  The table data extracted from the FieldGroups.
     */
    private Object[][] getTableData(Vector fieldGroups)
    {
        Object[][] tableValues = new Object[fieldGroups.size()][columnNames.length];

        for(int i = 0; i < fieldGroups.size(); i++){
            CollectionServerFieldGroup group = (CollectionServerFieldGroup)fieldGroups.elementAt(i);

            // The group object itself goes in column 0 so that selections and default actions hand
            // back CollectionServerFieldGroup instances, which actionPerformed and
            // defaultItemAction cast.
            tableValues[i][0] = group;
            // Shown as the raw type number converted to text; it is not mapped to a name here.
            tableValues[i][1] = group.fieldGroupType +"";
            tableValues[i][2] = new Integer(group.displayOrder);
        }
        return tableValues;
    }

    /**
     *  Gets a reference to the JPopupMenu that contains all relevant options for this node.
     *
     *  @return  The JPopupMenu for this node.
     */
    public JPopupMenu getPopup() {

        JPopupMenu popUpMenu = new JPopupMenu();

        popUpMenu.add(catalogTemplateNode.getCollectionServerNode().getAdminAccount().
            createPermittedServerMenuItem("New...", "New Field Group Command", catalogTemplateNode));

        return popUpMenu;

    }

    /**
     *  Checks whether the admin account with which one is logged in has read permission on the server.
     */
    public boolean hasReadPermission()
    {
        // Permission 1 is the value this node uses to check read access.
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
            treeIcon = IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
        }
        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener actionListener, int selectedCount)
    {
        return AdministeredServerNode.createServerNodePopupMenu(
            actionListener, selectedCount,
            catalogTemplateNode.getCollectionServerNode().getAdminAccount(),
            "New Field Group Command",
            "Edit Field Group Command",
            "Delete Field Group Command");
    }

    public void actionPerformed(String command, Vector selectedObjects)
    {
        // The command strings must equal the ones passed to createServerNodePopupMenu and
        // createPermittedServerMenuItem, or the menu item does nothing.
        if(command.equals("New Field Group Command"))
        {
            catalogTemplateNode.getCollectionServerNode().createNewFieldGroup(catalogTemplateNode.getTemplate().getTemplateID());
        }
        else if(command.equals("Delete Field Group Command"))
        {
            // delete selected field groups
            if((selectedObjects!=null) && (selectedObjects.size()>0))
                catalogTemplateNode.getCollectionServerNode().removeFieldGroups(selectedObjects);
        }
        else if(command.equals("Edit Field Group Command"))
        {
            // edit selected field group
            if((selectedObjects!=null) && (selectedObjects.size() == 1))
            catalogTemplateNode.getCollectionServerNode().editFieldGroup((CollectionServerFieldGroup)selectedObjects.firstElement());
        }
    }


    public void defaultItemAction(Object item)
    {
        if(item != null)
        {
            // Items are column-0 values, which getTableData fills with CollectionServerFieldGroup
            // objects.
            CollectionServerFieldGroup selectedGroup = (CollectionServerFieldGroup)item;
            catalogTemplateNode.getCollectionServerNode().editFieldGroup(selectedGroup);
        }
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
        Debug.debugOut("CollectionServerFieldGroupsNode: " +msg, value);
    }
}
