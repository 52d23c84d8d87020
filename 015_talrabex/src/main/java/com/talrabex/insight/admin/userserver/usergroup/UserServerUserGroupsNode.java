package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class UserServerUserGroupsNode
   extends TableDisplayControlPanelNode
{
    protected UserServerNode userServerNode = null;


    /**
     * Creates a node for displaying the user group information.
     */
    public UserServerUserGroupsNode(UserServerNode parent)
    {
        super (parent.getUserServer().getInsightAdministrator(), "User Groups", false);
        userServerNode = parent;

        // Set the column names.
        columnNames = new Object[]{"Group Name", "Display Name", "Created", "Modified"};
    }


    /**
     * Updates the information displayed in the control panel.
     */
    public void updateInformationDisplay()
    {
        // Rebuilds the whole table from the server's current group list on every call.
        tableModel.setDataVector(getTableData(userServerNode.getUserServer().getUserGroups()), columnNames);
    }


    /**
     * Converts a vector of UserGroup objects to an object table that can be
     * displayed in the table model.
     */
    private Object[][] getTableData(Vector userGroupsList)
    {
        Object[][] tableData = new Object[userGroupsList.size()][columnNames.length];

        for (int i = 0; i < userGroupsList.size (); i++)
        {
            UserServerUserGroup userGroup = (UserServerUserGroup)userGroupsList.elementAt(i);
            // The group object itself is stored, not its name. The table shows toString() (the
            // name), and the selection can still be cast back to UserServerUserGroup.
            tableData[i][0] = userGroup;
            tableData[i][1] = userGroup.displayName;
            // The stored timestamp strings are reformatted by SimpleDate for display.
            tableData[i][2] = (new SimpleDate(userGroup.createdTimestamp)).getFull();
            tableData[i][3] = (new SimpleDate(userGroup.modifiedTimestamp)).getFull();
        }
        return tableData;
    }


    /**
     * Creates a popup menu that is specific to this tree node.  The menu is retrieved by the
     * tree.
     */
    public JPopupMenu getPopup()
    {
        JPopupMenu popup = new JPopupMenu();
        // The command string must match the one handled in actionPerformed.
        popup.add(userServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New User Group Command", userServerNode));

        return popup;
    }


    public boolean hasReadPermission()
    {
        return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }


    public ImageIcon getIcon()
    {
        // Loaded once and cached in treeIcon for later calls.
        if (treeIcon == null)
        {
            treeIcon = IconMaker.createImage("images/user-server-user-groups-node-icon.gif");
        }
        return treeIcon;
    }


    /**
     * Creates the object popup menu.
     */
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int numObjects)
    {
        return AdministeredServerNode.createServerNodePopupMenu(listener, numObjects, userServerNode.getAdminAccount(),
                                                          "New User Group Command",
                                                          "Edit User Group Command",
                                                          "Delete User Group Command");
    }


    /**
     * Performs the requested action.
     */
    public void actionPerformed(String actionCommand, Vector selectedItems)
    {
        // These strings must equal the ones given to createServerNodePopupMenu above.
        if (actionCommand.equals("New User Group Command"))
        {
            // Create a new user group.
            userServerNode.createNewUserGroup();
        }
        else if (actionCommand.equals("Delete User Group Command"))
        {
            // Delete each selected user group.
            if (selectedItems != null && selectedItems.size() > 0)
            {
                userServerNode.removeUserGroups(selectedItems);
            }
        }
        else if (actionCommand.equals("Edit User Group Command"))
        {
            // Edit acts only when exactly one group is selected. Multiple selections do nothing.
            if (selectedItems != null && selectedItems.size() == 1)
            {
                userServerNode.editUserGroup((UserServerUserGroup)selectedItems.firstElement());
            }
        }
    }


    /**
     * Performs the default action of this object (i.e., edit).
     */
    public void defaultItemAction(Object selectedItem)
    {
        if (selectedItem != null)
        {
            userServerNode.editUserGroup((UserServerUserGroup)selectedItem);
        }
    }


    public static void debugOut(String err)
    {
         debugOut(err, 2);
    }

    public static void debugOut(String err, int debugLevel)
    {
         Debug.debugOut("UserServerUserGroupsNode: " + err, debugLevel);
    }


}
