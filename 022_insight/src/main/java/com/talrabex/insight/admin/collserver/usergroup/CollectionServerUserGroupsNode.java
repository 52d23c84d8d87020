/*
 * Shows the collection server's user groups as a seven-column table and turns menu commands on
 * that table into calls on the owning CollectionServerNode. updateInformationDisplay fetches the
 * group list through collectionServerNode and converts it row by row with getTableData, which puts
 * the group object in the first cell and its settings in the rest. New, edit and delete requests
 * go from actionPerformed, defaultItemAction and the popup menus to collectionServerNode; this
 * class keeps no group state of its own. The read check, the cached tree icon and debug output are
 * the remaining members.
 */
package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 *  Table node listing the user groups of a collection server.
 */

public class CollectionServerUserGroupsNode extends TableDisplayControlPanelNode
{
    /**
     * Every data read, menu action and permission check goes through this node, and the
     * constructor dereferences it at once, so it must not be null.
     */
    protected CollectionServerNode collectionServerNode = null;

    public CollectionServerUserGroupsNode(CollectionServerNode collectionServerNode)
    {
        super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "User Groups", false);
        this.collectionServerNode = collectionServerNode;

        // Seven headings; getTableData sizes each row from columnNames.length and fills exactly
        // indices 0 to 6, so adding a column means changing both places.
        columnNames = new Object[] {"Group Name","Code Key", "Profile ID", "Connection Pool ID", "Connection Reserve", "IP Address Range", "Browser IP Address Range"};
    }

    /**
     * Get table data and set it up for the table.
     */

    public void updateInformationDisplay()
    {
        // Rebuilds the whole table on every call from the server's current group list rather than
        // updating single rows.
        tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getUserGroups()), columnNames);
    }

    /**
     * Fill up the two dimensional array with the appropriate data.
     *@param groups the vector of CollectionServerUserGroups
     *@return the array needed to set up the table
     */

    private Object[][] getTableData(Vector groups)
    {
        // An empty vector gives a zero-row array, and so an empty table.
        Object [][] outData = new Object[groups.size()][columnNames.length];
        CollectionServerUserGroup group = null;

        for(int i=0; i < groups.size(); i++)
        {
            group = (CollectionServerUserGroup)groups.elementAt(i);

            // Column 0 holds the group object itself, not text, so the default cell rendering
            // shows its toString; the edit handlers below cast the row objects they receive to
            // CollectionServerUserGroup.
            outData[i][0] = group;
            outData[i][1] = group.codeKey;
            // Numeric settings become strings by concatenation, e.g. a profileID of 12 is stored
            // as "12".
            outData[i][2] = "" + group.profileID;
            outData[i][3] = "" + group.connectionPoolID;
            outData[i][4] = "" + group.connectionReserve;
            outData[i][5] = group.ipAddressRange;
            outData[i][6] = group.browserIpAddressRange;
        }
        return outData;
    }

    /**
     * Show a drop menu to allow the user to create a new entry.
     *@return a jpopup menu with the New option.
     */

    public JPopupMenu getPopup()
    {
        JPopupMenu outMenu = new JPopupMenu();

        // The listener given here is collectionServerNode, not this node, so choosing New is
        // handled by the server node directly.
        outMenu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New User Group Command", collectionServerNode));

        return outMenu;
    }

    public boolean hasReadPermission()
    {
        return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon()
    {
        if (treeIcon == null)
            treeIcon = IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");

        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener al, int justSelectedRow)
    {
        return CollectionServerNode.createServerNodePopupMenu(al, justSelectedRow, collectionServerNode.getAdminAccount(), "New User Group Command", "Edit User Group Command", "Delete User Group Command");
    }

    /**
     * Delete needs at least one selected row and edit exactly one; a null selection, any other
     * count, or an unrecognised command does nothing.
     */
    public void actionPerformed(String command, Vector rows)
    {
        if (command.equals("New User Group Command"))
        {
            collectionServerNode.createNewUserGroup();
        }
        else if (command.equals("Delete User Group Command"))
        {
            if (rows != null && rows.size() > 0)
                collectionServerNode.removeUserGroups(rows);
        }
        else if (command.equals("Edit User Group Command"))
        {
            if (rows != null && rows.size() == 1)
            {
                collectionServerNode.editUserGroup((CollectionServerUserGroup)rows.firstElement());
            }
        }
    }

    /**
     * A null item is ignored; any other item is cast to CollectionServerUserGroup and opened for
     * editing.
     */
    public void defaultItemAction(Object item)
    {
        if (item != null)
        {
            collectionServerNode.editUserGroup((CollectionServerUserGroup)item);
        }
    }


////////////////////////////////////////////////////////////////////////////////////////////////
/*                   DEBUGGING                                                */
////////////////////////////////////////////////////////////////////////////////////////////////

    public static void debugOut(String msg)
    {
        // Uses severity 2 by default; the overload below prefixes the class name before passing
        // the message to Debug.
        debugOut(msg, 2);
    }

    public static void debugOut(String msg, int sev)
    {
        Debug.debugOut("CollectionServerUserGroupsNode: " + msg, sev);
    }

}
