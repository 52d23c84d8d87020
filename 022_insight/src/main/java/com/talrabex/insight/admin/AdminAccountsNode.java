package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Represents the "Admin Accounts" node as it is shown in the control panel GUI.
 */

public class AdminAccountsNode extends TableDisplayControlPanelNode
{
    //
    // Instance Variables
    //

    /** Parent server node of this node. */
    protected AdministeredServerNode serverNode = null;

    /**
     * Creates a new <code>AdminAccountsNode</code> with the given parent
     * <code>AdministeredServerNode</code>.
     *
     * @param parent the <code> AdministeredServerNode</code> that is parent of
     * this node.
     */
    public AdminAccountsNode(AdministeredServerNode parent)
    {
        super(parent.getAdministeredServer().getInsightAdministrator(),
                "Admin Accounts", false);
        this.serverNode = parent;
        // One column. Each cell holds the AdminAccount itself, so the table shows its toString,
        // and the edit and delete actions can cast selections back.
        columnNames = new Object[] { "Admin Name" };
    }

    public void updateInformationDisplay()
    {
        tableModel.setDataVector(getTableData(serverNode.getAdministeredServer().getAdminAccounts()), columnNames);
    }

    private Object[][] getTableData(Vector data)
    {
        if (data == null)
        {
            // A null list gives an empty table rather than an error.
            return new Object[0][0];
        }
        Object[][] tableData = new Object[data.size()][columnNames.length];
        AdminAccount adminAccount;
        for (int i = 0; i < data.size(); i++)
        {
            // Any element that is not an AdminAccount throws ClassCastException here.
            adminAccount = (AdminAccount) data.elementAt(i);
            tableData[i][0] = adminAccount;
        }
        return tableData;
    }

    /**
     * Returns a popup menu for this node.
     * This popup gives the user the ability to add new admin accounts to the
     * Administered Server.
     *
     * @return the <code>JPopupMenu</code> for this node.
     */
    public JPopupMenu getPopup()
    {
        JPopupMenu popupMenu = new JPopupMenu();
        // This command string must match the New branch in actionPerformed.
        popupMenu.add(serverNode.getAdministeredServer().getAdminAccount()
                .createPermittedAdminAccountMenuItem("New...", "New Admin Account Command", serverNode));
        return popupMenu;
    }

    public boolean hasReadPermission()
    {
        // 1 is the read permission level
        return serverNode.getAdministeredServer().getAdminAccount().hasAccountPermission(1);
    }

    public ImageIcon getIcon()
    {
        if (treeIcon == null)
        {
            // Loaded once and then cached in treeIcon.
            treeIcon = IconMaker.createImage("images/administered-server-accounts-node-icon.gif");
        }
        return treeIcon;
    }

    /**
     * Creates the popup menu that will be used when right clicking on
     * AdminAccount nodes. This popup menu contains both edit and delete
     * options.
     *
     * @param listener the popup menu listener.
     * @param index the index of the right-clicked AdminAccuont.
     *
     * @return JPopupMenu the popup that was created.
     */
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int index)
    {
        return AdministeredServerNode.createAdminAccountNodePopupMenu(listener, index,
                serverNode.getAdministeredServer().getAdminAccount(), "New Admin Account Command",
                "Edit Admin Account Command", "Delete Admin Account Command");
    }

    public void actionPerformed(String command, Vector args)
    {
        if (command.equals("New Admin Account Command"))
        {
            serverNode.createNewAdminAccount();
        }
        else if (command.equals("Delete Admin Account Command"))
        {
            // Delete accepts one or more selected accounts. Null or empty args are ignored.
            if (args != null && args.size() > 0)
            {
                serverNode.removeAdminAccounts(args);
            }
        }
        else if (command.equals("Edit Admin Account Command"))
        {
            // Edit needs exactly one selection; with none or several, nothing happens.
            if (args != null && args.size() == 1)
            {
                Object obj = args.firstElement();

                serverNode.editAdminAccount((AdminAccount) obj);
            }
        }
    }

    public void defaultItemAction(Object clickedItem)
    {
        // A null item is ignored.
        if (clickedItem != null)
        {
            serverNode.editAdminAccount((AdminAccount) clickedItem);
        }
    }

    // debug out for the AdminAccountsNode class
    public static void debugOut(String message)
    {
        // Messages without a level default to debug level 2.
        debugOut(message, 2);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("AdminAccountsNode: " + message, level);
    }
}
