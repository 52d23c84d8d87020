/*
 * Admin tree node that shows the collection server's entity field records as a 15-column table and
 * routes New, Edit and Delete commands for them. On each refresh, updateInformationDisplay fetches
 * the fields, and getTableData turns each into a row, replacing entity type, field, table and join
 * IDs with names taken from lists fetched once per refresh. Popup menus carry command strings that
 * actionPerformed matches and passes on to the owning CollectionServerNode, which does the actual
 * creating, editing and removing.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.join.CcJoinRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CcMedeEntityFieldsNode extends TableDisplayControlPanelNode
{

    /**
     * The owning node. Every data lookup, permission check and command goes through it, and it is
     * set once in the constructor.
     */
    protected CollectionServerNode collectionServerNode = null;

    public CcMedeEntityFieldsNode(CollectionServerNode collectionServerNode)
    {
        super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Record Fields", false);

        this.collectionServerNode = collectionServerNode;

        // The order of these 15 names must match the indexes 0 to 14 written in getTableData,
        // which also sizes each row by columnNames.length.
        columnNames = new Object[] { "Record Type",
                                     "Field Display Name",
                                     "Field Table",
                                     "Field Column Name",
                                     "Joined Tables",
                                     "Restriction Level",
                                     "Required",
                                     "Integer Range",
                                     "Allow Value List",
                                     "Approval To Add Value",
                                     "Allow Repeated Values",
                                     "Display In Related Records",
                                     "Validate New Values",
                                     "Hierarchy Column Name",
                                     "Hierarchy Node Column Name"
                                   };
    }

    public void updateInformationDisplay()
    {
        // Replaces the whole table model with freshly built rows on each call, so nothing from an
        // earlier display is kept.
        tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getEntityFields()),
                                 columnNames);
    }

    /**
     * Each ID is resolved by a linear scan where the first match wins and no match leaves "". For
     * example, a field whose entityTypeID matches no entity type shows an empty Record Type cell
     * instead of failing.
     */
    private Object[][] getTableData(Vector theData)
    {

        Object[][] info = new Object[theData.size()][columnNames.length];

        Vector entityTypes = collectionServerNode.getCollectionServer().getMedeEntityTypes();
        Vector tableNames = collectionServerNode.getCollectionServer().getTableRecords();
        Vector cols = collectionServerNode.getCollectionServer().getFields();
        Vector joins = ((CollectionServerConnector)collectionServerNode.getCollectionServer().getServerConnector()).getJoinRecords(2);

        for(int i = 0; i < theData.size(); i++)
        {
            CcMedeEntityField field = (CcMedeEntityField) theData.elementAt(i);

            // check each entity type for a matching entity type id
            info[i][0] = "";
            for(int j = 0; j < entityTypes.size(); j++)
            {
                CcMedeEntityType type = (CcMedeEntityType) entityTypes.elementAt(j);
                if(field.entityTypeID == type.getIndex())  // this is the one
                {
                    info[i][0] = type.getName();
                    break;
                }
            }

            // check each field for a matching field id
            info[i][1] = "";
            for(int j = 0; j < cols.size(); j++)
            {
                CollectionServerField col = (CollectionServerField) cols.elementAt(j);
                if(field.fieldID == col.getIndex()) // this is the one
                {
                    info[i][1] = col.getDisplayName();
                    break;
                }
            }

            // check each table record for a matching table id
            info[i][2] = "";
            for(int j = 0; j < tableNames.size(); j++)
            {
                CcTableRecord table = (CcTableRecord) tableNames.elementAt(j);
                if(field.fieldTableID == table.getIndex())  // this is the one
                {
                    info[i][2] = table.getTableName();
                    break;
                }
            }

            // This cell holds the record object itself rather than a string, so each row keeps a
            // reference to its CcMedeEntityField, and the table shows whatever its toString
            // returns.
            info[i][3] = field;

            // check each join record for a matching join id
            info[i][4] = "";
            for(int j = 0; j < joins.size(); j++)
            {
                CcJoinRecord join = (CcJoinRecord) joins.elementAt(j);
                if(field.joinID == join.getIndex()) // this is the one
                {
                    // Hands the join the table records before its display string is built. A match
                    // on join 3 shows as "3 - " followed by that short string.
                    join.setTables(tableNames);
                    info[i][4] = join.getIndex() + " - " + join.getShortDisplayString();
                    break;
                }
            }

            // Numbers are stored as strings and flags as Boolean objects.
            info[i][5] = field.restrictionLevel + "";
            info[i][6] = new Boolean(field.isRequired);
            info[i][7] = field.integerRange;
            info[i][8] = new Boolean(field.valueListAllowed);
            info[i][9] = field.minApprovalToAddValue + "";
            info[i][10] = new Boolean(field.repeatedValuesAllowed);
            info[i][11] = new Boolean(field.displayInRelatedEntities);
            info[i][12] = new Boolean(field.alwaysValidateNewValues);
            info[i][13] = field.hierarchyIDColumnName;
            info[i][14] = field.hierarchyNodeIDColumnName;
        }

        return info;
    }

    public JPopupMenu getPopup()
    {
        JPopupMenu menu = new JPopupMenu();

        // The item carries "New Entity Field Command", the same string actionPerformed tests for.
        menu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Entity Field Command", collectionServerNode));

        return menu;
    }

    public boolean hasReadPermission()
    {
        return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon()
    {
        // The icon is loaded on first request and cached in treeIcon for later calls.
        if(treeIcon == null)
            treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int type)
    {
        // These three command strings must stay identical to the ones compared in actionPerformed,
        // or the matching menu items do nothing.
        return CollectionServerNode.createServerNodePopupMenu(listener, type, collectionServerNode.getAdminAccount(), "New Entity Field Command", "Edit Entity Field Command", "Delete Entity Field Command");
    }

    public void actionPerformed(String comm, Vector parameters)
    {
        if(comm.equals("New Entity Field Command"))
        {
            collectionServerNode.createNewEntityField();
        }else if(comm.equals("Delete Entity Field Command"))
        {
            // Delete needs at least one selected record. Edit, below, needs exactly one, so with
            // two rows selected an edit request is ignored.
            if(parameters != null && parameters.size() > 0)
                collectionServerNode.removeEntityFields(parameters);
        }else if(comm.equals("Edit Entity Field Command"))
        {
            if(parameters != null && parameters.size() == 1)
                collectionServerNode.editEntityField((CcMedeEntityField)parameters.firstElement());
        }
    }

    public void defaultItemAction(Object item)
    {
     	// A null item is ignored, and any other item must be a CcMedeEntityField or the cast
     	// throws.
     	if(item != null)
     		collectionServerNode.editEntityField((CcMedeEntityField) item);
    }


    /** Prints a line of debug output.  Sends to <code>Debug()</code> with the
     *  information prepended with the name of the class.
     */
    public static void debugOut(String text)
    {
        // Uses level 2 by default, while the record handler logs its SQL at level 3.
        debugOut(text, 2);
    }

    /** Prints a line of debug output.  Sends to <code>Debug()</code> with the
     *  information prepended with the name of the class.
     */
    public static void debugOut(String text, int debugLevel)
    {
        Debug.debugOut("CcMedeEntityFieldsNode: " + text, debugLevel);
    }

}
