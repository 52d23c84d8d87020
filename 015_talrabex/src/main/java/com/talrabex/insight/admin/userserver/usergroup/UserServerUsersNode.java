/*
 * Shows the user server's users as a table node, one row per UserServerUser with thirteen columns,
 * and turns table and popup commands into calls on the owning UserServerNode.
 * updateInformationDisplay rebuilds the whole table from the server's user list each time. The
 * command strings offered by getPopup and getDisplayPopupMenu are the ones actionPerformed
 * compares against, so they must be changed together.
 */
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

public class UserServerUsersNode extends TableDisplayControlPanelNode
{
    protected UserServerNode userServerNode = null;

    public UserServerUsersNode(UserServerNode userServerNode)
    {
        super(userServerNode.getUserServer().getInsightAdministrator(), "Users", false);

        this.userServerNode = userServerNode;

        // getTableData fills cells by position, so this order must match its indexes 0 to 12.
        columnNames = new Object[] {
            "User Name",
            "Password",
            "Organization",
            "Email",
            "Phone",
            "Address",
            "City",
            "State",
            "Postal Code",
            "Country",
            "First Name",
            "Last Name",
            "Created"};
    }

    public void updateInformationDisplay()
    {
        tableModel.setDataVector(getTableData(userServerNode.getUserServer().getUsers()), columnNames);
    }



     /**
     *  Setup the data that the JTable will hold
     *
     * @param  list A vector of User records
     * @return      The tableData value
     */
    private Object[][] getTableData(Vector list)
    {
        // One row per user and one cell per column name; an empty list gives a table with no rows.
        Object[][] tableData = new Object[list.size()][columnNames.length];

        for (int x = 0; x < list.size(); x++)
        {
            UserServerUser user = (UserServerUser) list.elementAt(x);

            // Column 0 holds the UserServerUser object itself rather than its name string, so the
            // row keeps the whole user.
            tableData[x][0] = user;
            tableData[x][1] = user.password;
            tableData[x][2] = user.organization;
            tableData[x][3] = user.email;
            tableData[x][4] = user.phone;
            tableData[x][5] = user.address;
            tableData[x][6] = user.city;
            tableData[x][7] = user.state;
            tableData[x][8] = user.postalCode;
            tableData[x][9] = user.country;
            tableData[x][10] = user.firstName;
            tableData[x][11] = user.lastName;
            // createdTimestamp is passed to SimpleDate and shown in its full form.
            tableData[x][12] = new SimpleDate(user.createdTimestamp).getFull();
        }

        return tableData;
    }


    public JPopupMenu getPopup()
    {
        JPopupMenu popup = new JPopupMenu();

        popup.add(userServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New User Command", userServerNode));

        return popup;
    }


    public boolean hasReadPermission()
    {
        return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }


    public ImageIcon getIcon()
    {
        // Loaded once and cached in the inherited treeIcon field.
        if(treeIcon == null)
        {
            treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");
        }

        return treeIcon;
    }



    public JPopupMenu getDisplayPopupMenu(ActionListener al, int ntype)
    {
        // The three command strings here must match those tested in actionPerformed.
        return AdministeredServerNode.createServerNodePopupMenu(al, ntype, userServerNode.getAdminAccount(), "New User Command", "Edit User Command", "Delete User Command");
    }


    public void actionPerformed(String command, Vector selectedObjects)
    {
        if(command.equals("New User Command"))
        {
            userServerNode.createNewUser();
        }
        else if(command.equals("Delete User Command"))
        {
            // Delete acts on one or more selected users; an empty or null selection does nothing.
            if(selectedObjects != null && selectedObjects.size() > 0)
            {
                userServerNode.removeUsers(selectedObjects);
            }
        }
        else if(command.equals("Edit User Command"))
        {
            // Edit needs exactly one selection; with several or none, and for any unknown command,
            // nothing happens.
            if(selectedObjects != null && selectedObjects.size() == 1)
            {
                userServerNode.editUser((UserServerUser)selectedObjects.firstElement());
            }
        }
    }


    public void defaultItemAction(Object selectedObject)
    {
        if(selectedObject != null)
        {
            userServerNode.editUser((UserServerUser) selectedObject);
        }
    }



    public static void debugOut(String message)
    {
        // The one-argument form logs at Debug.MEDIUM, and both forms prefix the class name.
        debugOut(message, Debug.MEDIUM);
    }


    public static void debugOut(String message, int level)
    {
        Debug.debugOut("UserServerUsersNode: " + message, level);
    }

}
