/*
 * Shows a luna server's media collections as a two-column table and passes table commands to the
 * owning LunaServerNode. updateInformationDisplay pulls the current Vector from the server and
 * rebuilds the table model. The first column holds each collection object itself, so selected rows
 * come back to actionPerformed and defaultItemAction as LunaServerMediaCollection instances.
 * Creating, deleting and editing are all left to the parent node; this class only checks how many
 * targets a command received.
 */
package com.talrabex.insight.admin.lunaserver.mediacollection;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class LunaServerMediaCollectionsNode extends TableDisplayControlPanelNode
{
    protected LunaServerNode lunaServerNode = null;

    public LunaServerMediaCollectionsNode(LunaServerNode parent)
    {
        super(parent.getLunaServer().getInsightAdministrator(), "Media Collections", false);
        lunaServerNode = parent;

        columnNames = new Object[]{"ID", "CollectionName"};
    }

    public void updateInformationDisplay()
    {
        Vector collections = lunaServerNode.getLunaServer().getMediaCollections();
        tableModel.setDataVector(getTableData(collections), columnNames);
    }

    private Object[][] getTableData(Vector collections)
    {
        // One row per collection with one cell per column name; an empty Vector gives a table with
        // no rows.
        Object[][] results = new Object[collections.size()][columnNames.length];

        for (int i = 0; i < collections.size(); i++)
        {
            LunaServerMediaCollection collection = (LunaServerMediaCollection)collections.elementAt(i);

            results[i][0] = collection;
            results[i][1] = collection.collectionName;
        }

        return results;
    }

    public JPopupMenu getPopup()
    {
        return new JPopupMenu();
    }

    public boolean hasReadPermission()
    {
        return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon()
    {
        // The icon is loaded on the first call and cached in treeIcon for later calls.
        if (treeIcon == null)
        {
            treeIcon = IconMaker.createImage("images/user-server-collections-node-icon.gif");
        }

        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int type)
    {
        // Builds the menu through the shared server-node helper, passing null for two of its
        // command arguments and, as the last, the same delete command string that actionPerformed
        // matches.
        return  AdministeredServerNode.createServerNodePopupMenu(
            listener, type, lunaServerNode.getAdminAccount(), null, null, "Delete Media Collection Command");
    }

    public void actionPerformed(String command, Vector targets)
    {
        if (command.equals("New Media Collection Command"))
        {
            // This command uses no targets; the parent node creates the collection.
            lunaServerNode.createNewCollection();
        }
        else if (command.equals("Delete Media Collection Command"))
        {
            // Delete takes one or more selected collections; a null or empty selection is ignored.
            if (targets != null && targets.size() > 0)
            {
                lunaServerNode.removeCollections(targets);
            }
        }
        else if (command.equals("Edit Media Collection Command"))
        {
            // Edit acts only when exactly one row is selected; two or more selected rows do
            // nothing.
            if (targets != null && targets.size() == 1)
            {
                LunaServerMediaCollection collection = (LunaServerMediaCollection)targets.firstElement();
                lunaServerNode.editCollection(collection);
            }
        }
    }

    public void defaultItemAction(Object item)
    {
        // A null item is ignored; any other item must be a LunaServerMediaCollection or the cast
        // throws ClassCastException.
        if (item != null)
        {
            lunaServerNode.editCollection((LunaServerMediaCollection)item);
        }
    }

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("LunaServerCollectionsNode: " + message, level);
    }
}
