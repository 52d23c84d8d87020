/*
 * Shows a luna server's media groups as a five-column table and passes edit requests to the owning
 * LunaServerNode. updateInformationDisplay reloads the Vector from the server and rebuilds the
 * table model. The first column holds the group object itself, so selected rows reach
 * actionPerformed and defaultItemAction as LunaServerMediaGroup instances. Edit is the only
 * command this node offers and handles.
 */
package com.talrabex.insight.admin.lunaserver.mediagroup;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class LunaServerMediaGroupsNode extends TableDisplayControlPanelNode
{
    protected LunaServerNode lunaServerNode = null;

    public LunaServerMediaGroupsNode(LunaServerNode parent)
    {
        super(parent.getLunaServer().getInsightAdministrator(), "Media Groups", false);
        lunaServerNode = parent;

        columnNames = new Object[]{"Name", "User ID", "Description", "Folder ID", "Publicly Viewable"};
    }

    public void updateInformationDisplay()
    {
        Vector mediaGroups = lunaServerNode.getLunaServer().getMediaGroups();
        tableModel.setDataVector(getTableData(mediaGroups), columnNames);
    }

    private Object[][] getTableData(Vector mediaGroups)
    {
        // One row per group with five cells each; an empty Vector gives a table with no rows.
        Object[][] results = new Object[mediaGroups.size()][columnNames.length];

        for (int i = 0; i < mediaGroups.size(); i++)
        {
        	LunaServerMediaGroup mediaGroup = (LunaServerMediaGroup)mediaGroups.elementAt(i);

            results[i][0] = mediaGroup;
            // The numbers and the flag are wrapped as Integer and Boolean objects because the
            // table data is an Object array.
            results[i][1] = new Integer(mediaGroup.userId);
            results[i][2] = mediaGroup.description;
            results[i][3] = new Integer(mediaGroup.folderId);
            results[i][4] = new Boolean(mediaGroup.isPubliclyViewable);
        }

        return results;
    }

    public JPopupMenu getPopup()
    {
        return null;
    }

    public boolean hasReadPermission()
    {
        return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon()
    {
        if (treeIcon == null)
        {
            // The icon is loaded on the first call and cached in treeIcon for later calls.
            treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");
        }
        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int type)
    {
        // Only the edit command string goes to the shared popup builder; the two nulls leave its
        // other command arguments empty.
        return AdministeredServerNode.createServerNodePopupMenu(listener, type, lunaServerNode.getAdminAccount(), null, "Edit Media Group Command", null);
    }

    public void actionPerformed(String command, Vector targets)
    {
        if (command.equals("Edit Media Group Command"))
        {
            // Edit runs only when exactly one group is selected; no selection or several selected
            // groups do nothing.
            if (targets != null && targets.size() == 1)
            {
            	LunaServerMediaGroup mediaGroup = (LunaServerMediaGroup)targets.firstElement();
            	lunaServerNode.editMediaGroup(mediaGroup);
            }
        }
    }

    public void defaultItemAction(Object item)
    {
        // A null item is ignored; any other item must be a LunaServerMediaGroup or the cast throws
        // ClassCastException.
        if (item != null)
        {
        	lunaServerNode.editMediaGroup((LunaServerMediaGroup)item);
        }
    }

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("LunaServerPresentationsNode: " + message, level);
    }
}
