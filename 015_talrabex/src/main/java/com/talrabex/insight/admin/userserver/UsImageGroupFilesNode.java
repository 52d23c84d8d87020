package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.share.UserServerShare;
import com.talrabex.insight.admin.userserver.usergroup.UsUserGroupNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * A node to look at image group files.
 */

public class UsImageGroupFilesNode extends TableDisplayControlPanelNode
{

    public static void debugOut(String msg){debugOut(msg, Debug.MEDIUM);}

    public static void debugOut(String msg, int msgCode){Debug.debugOut("UsImageGroupFilesNode: "+msg, msgCode);}

    protected UserServerNode userServerNode = null;
    protected UserServer userServer = null;

    protected Hashtable childNodes = new Hashtable();

    public UsImageGroupFilesNode(UserServerNode userServerNode)
    {
        super(userServerNode.getUserServer().getInsightAdministrator(), "Image Group Files", true);

        this.userServerNode = userServerNode;
        // This null check comes too late to matter: the super call above has already used
        // userServerNode.
        if(userServerNode!=null)
            userServer = userServerNode.userServer;

        this.columnNames = new Object[] {"Image Group File Path"};
    }


    /**
     * Fills the table.
     */
    public void updateInformationDisplay()
    {
        // The table always has a single row holding the path object; child nodes are rebuilt every
        // time the display is refreshed.
        this.tableModel.setDataVector(new Object[][]{{new UsImageGroupFilePath(userServerNode)}}, columnNames);
        addUserGroupChildren();
    }

    /**
     * Add User Group (User Share) children to the node.
     */
    public void addUserGroupChildren()
    {   addUserGroupChildren(userServerNode.getUserServer().getUserShares());
    }

    /**
     * Add User Group (User Share) children to the node.
     */
    private void addUserGroupChildren(List userShares)
    {
       // A null share list leaves the current children as they are; an empty list removes them
       // all.
       if (userShares != null)
       {
           removeAllChildren();
           // The map is replaced rather than cleared, and it stays in step with the tree children,
           // keyed by share.
           childNodes = new Hashtable();

           UsUserGroupNode chDir;
           for (Iterator i = userShares.iterator(); i.hasNext();)
           {
               chDir = new UsUserGroupNode(
                    userServerNode, (UserServerShare) i.next());

               childNodes.put(chDir.getUserShare(), chDir);
               add(chDir);
           }
       }
    }


    /**
     * Constructs a popup menu for this node.
     *
     * @return The popup menu.
     */
    public JPopupMenu getPopup()
    {
        JPopupMenu popup;

        popup = new JPopupMenu();

        // Here the node itself is the menu listener, while the table menu below uses the listener
        // it is given.
        popup.add(userServerNode.getAdminAccount().createPermittedServerMenuItem(
            "Set image group file path",
            "Edit Image Group File Path",
             userServerNode));

        return popup;
    }

    /**
     * Checks if security will allow the server node to be read.
     */
    public boolean hasReadPermission()
    {   return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    /**
     * Returns the icon for the image group files node
     *
     * @return The icon.
     */
    public ImageIcon getIcon()
    {
       if (treeIcon == null)
       {
           treeIcon = IconMaker.createImage(
                "images/user-server-image-group-files-node-icon.gif");
       }

       return treeIcon;
    }

    /**
     * Returns a popup menu for the image group file path table.
     *
     * @param listener The ActionListener.
     * @param menuType The type of menu requested.
     *
     * @return The popup menu.
     */
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int menuType)
    {
        JPopupMenu popup = new JPopupMenu();

        popup.add(userServerNode.getAdminAccount().createPermittedServerMenuItem(
            "Set image group file path",
            "Edit Image Group File Path",
             listener));

        return popup;
    }


    /**
     * Acts if a popup menu option is selected.
     *
     * @param command The menu option.
     * @param selectedItems The selected table items.
     */
    public void actionPerformed(String command, Vector selectedItems)
    {
        if (command.equals("Edit Image Group File Path"))
        {
            // Acts only when exactly one row is selected; the table never holds more than one row.
            if (selectedItems != null && selectedItems.size() == 1)
                userServerNode.editImageGroupFilePath();
        }
    }

    /**
     * Acts like the double clicked option was selected.
     *
     * @param object The selected object.
     */
    public void defaultItemAction(Object object)
    {
        // Ignores the object passed in, since the table has only its single path row.
        userServerNode.editImageGroupFilePath();
    }

}
