package com.talrabex.insight.admin.lunaserver.user;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 *
 * <p><b>Description:</b> <br/>
 * A tree node for viewing Server Users.
 */
public class LunaServerUsersNode extends TableDisplayControlPanelNode
{

    /**
     * Set once in the constructor and used by every method below, so it is never null after
     * construction.
     */
    protected LunaServerNode lunaServerNode = null;

    /**
     * Contructor used to create a server users node.
     *
     * @param lunaServerNode A node that points to a server.
     */
    public LunaServerUsersNode(LunaServerNode lunaServerNode)
    {
        super(lunaServerNode.getLunaServer().getInsightAdministrator(), "Users", false);

        this.lunaServerNode = lunaServerNode;

        // The order of these names must match the column indexes filled in getTableData; adding or
        // moving a column means changing both.
        columnNames = new Object[] {
                    "ID",
                    "User Name",
                    "Password",
                    "Credential ID",
                    "First Name",
                    "Last Name",
                    "Email",
                    "Default Page Size",
                    "Default Thumbnail Size",
                    "Default Group ID",
                    "Default Presentation ID",
                    "Minimal Client Side",
                    "Enabled",
                    "Domain Auth Required",
                    "Display Tips",
                    "Authenticator Type"
            };
    }

    /**
     * Retreaves the users and updates the database display.
     */
    public void updateInformationDisplay()
    {
        // The whole table is replaced on each call, so any row selection made before it is lost.
        tableModel.setDataVector(getTableData(lunaServerNode.getLunaServer().getUsers()), columnNames);
    }


    /**
     * Returns a 2 dimentional array of informationm from a vector of
     * LunaServer Users
     * @param users the users
     * @return the table data
     */
    private Object[][] getTableData(Vector users)
    {
        // Every row has exactly columnNames.length cells; an empty users vector gives a table with
        // no rows.
        Object[][] tableData = new Object[users.size()][columnNames.length];
        for(int i=0; i<users.size(); i++)
        {
            LunaServerUser lsu = (LunaServerUser)users.elementAt(i);
            // Column 0 holds the user object itself rather than an ID, so the selected rows can be
            // handed back to actionPerformed and defaultItemAction as LunaServerUser instances.
            tableData[i][0] = lsu;
            tableData[i][1] = lsu.username;
            tableData[i][2] = lsu.password;
            // Primitive fields are boxed so the table model can store them as objects.
            tableData[i][3] = new Integer(lsu.credentialId);
            tableData[i][4] = lsu.firstName;
            tableData[i][5] = lsu.lastName;
            tableData[i][6] = lsu.email;
            tableData[i][7] = new Integer(lsu.defaultPageSize);
            tableData[i][8] = new Integer(lsu.defaultThumbnailSize);
            tableData[i][9] = new Integer(lsu.defaultGroupId);
            tableData[i][10] = new Integer(lsu.defaultPresentationId);
            tableData[i][11] = new Boolean(lsu.minimalClientSide);
            tableData[i][12] = new Boolean(lsu.enabled);
            tableData[i][13] = new Boolean(lsu.domainAuthenticationRequired);
            // Stored as is with no boxing, unlike the other flags above.
            tableData[i][14] = lsu.displayHelpfulTips;
            tableData[i][15] = lsu.getAuthType();
        }
        return tableData;
    }

    /**
     * Returns a new <code>JPopupMenu</code>
     * @return new <code>JPopupMenu</code>
     */
    public JPopupMenu getPopup()
    {
        return new JPopupMenu();
    }

    /**
     * Checks whether the admin account may read the server.
     * @return true if read permission is granted
     */
    public boolean hasReadPermission()
    {
         // Permission code 1 is the one checked for read access on the server.
         return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    /**
     * Returns the icon for the server users node
     * @return the icon for the server users
     */
    public ImageIcon getIcon()
    {
       if( treeIcon == null)
       {   treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");
       }

       return treeIcon;
    }

    /**
     * Returns the pop up menu
     * @param listener The listener whos methods are called by the menu.
     * @param menuType The type of menu to request, used for getting permisions.
     * @return the popup menu
     */
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int menuType)
    {
        // The edit and delete command strings passed here are the ones actionPerformed compares
        // against, so they must stay identical.
        return AdministeredServerNode.createServerNodePopupMenu(listener, menuType, lunaServerNode.getAdminAccount(), null, "Edit User Command", "Delete User Command");

    }


    /**
     * This method is disigned to respond to the popup menu actions for the same class
     * @param command The selected menu command
     * @param lunaServerUsers the users selected in the lunaserver users table
     */
    public void actionPerformed(String command, Vector lunaServerUsers)
    {
        if(command.equals("New User Command"))
        {
            lunaServerNode.createNewUser();
        }
        else if (command.equals("Delete User Command"))
        {
            // Delete acts on any non-empty selection; null or empty does nothing.
            if(lunaServerUsers!=null && lunaServerUsers.size()>0)
            {
                lunaServerNode.removeUsers(lunaServerUsers);
            }
        }
        else if(command.equals("Edit User Command"))
        {
            // Edit only acts when exactly one user is selected; zero or several do nothing.
            if(lunaServerUsers!=null && lunaServerUsers.size()==1)
            {
                lunaServerNode.editUser((LunaServerUser)lunaServerUsers.firstElement());
            }
        }

    }

    /**
     * Causes a user to be edited
     * @param object an LunaServerUser
     */
    public void defaultItemAction(Object object)
    {
        // A null object is ignored; anything else must be a LunaServerUser or the cast throws.
        if(object != null)
            lunaServerNode.editUser((LunaServerUser)object);
    }


    /**
     * Uses debug level 2 by default.
     */
    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
    public static void debugOut(String msg, int msgCode) { Debug.debugOut("LunaServerUsersNode: " + msg, msgCode); }
}
