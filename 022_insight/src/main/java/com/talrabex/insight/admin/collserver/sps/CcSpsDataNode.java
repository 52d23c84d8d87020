/*
 * Shows a collection server's SPS data as a table node in the admin tree and turns menu commands
 * into calls on the owning CollectionServerNode. updateInformationDisplay fetches the server's SPS
 * Vector, converts each CcSpsData into a row, and replaces the table model's contents. Commands
 * are matched by their exact strings, so these must stay identical to the ones passed to the menu
 * builders in getPopup and getDisplayPopupMenu.
 */
package com.talrabex.insight.admin.collserver.sps;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CcSpsDataNode extends TableDisplayControlPanelNode {
    protected CollectionServerNode collectionServerNode;

    public CcSpsDataNode(CollectionServerNode collectionServerNode) {
        // The admin object for the superclass is taken from the collection server, so the node
        // argument must not be null.
        super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "SPS Data", false);
        this.collectionServerNode = null;
        this.collectionServerNode = collectionServerNode;
        // The column order must match the array indexes filled in getTableData.
        columnNames = (new Object[] {
            "SPS Number", "Resolution", "Collection ID","Media Type","Format","URL"
        });
    }

    public void updateInformationDisplay() {
        tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getSpsData()),
                                 columnNames);
    }

    /**
     * Every element must be a CcSpsData or the cast throws. An empty Vector gives a table with
     * zero rows.
     */
    private Object[][] getTableData(Vector cspsData) {
        Object data[][] = new Object[cspsData.size()][columnNames.length];
        for (int i = 0; i < cspsData.size(); i++) {
            CcSpsData cspsDataObject = (CcSpsData)cspsData.elementAt(i);
            // The object itself goes in column 0 and displays through its toString as the SPS
            // number. actionPerformed and defaultItemAction cast selections back to CcSpsData.
            data[i][0] = cspsDataObject;
            data[i][1] = cspsDataObject.resolutionSize + "";
            data[i][2] = cspsDataObject.collectionID + "";
            // The stored integer is turned back into a display string by ImageFile.
            data[i][3] = ImageFile.getMediaTypeToString(cspsDataObject.mediaType);
            data[i][4] = cspsDataObject.format;
            data[i][5] = cspsDataObject.url;
        }
        return data;
    }

    public JPopupMenu getPopup() {
        JPopupMenu popup = new JPopupMenu();
        popup.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...",
                                                                         "New SPS Data Command",
                                                                         collectionServerNode));
        return popup;
    }

    /**
     * Read access is checked through the administered server's account, while the menus use
     * collectionServerNode.getAdminAccount().
     */
    public boolean hasReadPermission() {
        return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon() {
        // The icon is loaded once and then reused from treeIcon.
        if (treeIcon == null) {
            treeIcon = IconMaker.createImage("images/collection-server-sps-node-icon.gif");
        }
        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener actionListener, int selectedObjectsCount) {
        return CollectionServerNode.createServerNodePopupMenu(actionListener,
                                                              selectedObjectsCount,
                                                              collectionServerNode.getAdminAccount(),
                                                              "New SPS Data Command",
                                                              "Edit SPS Data Command",
                                                              "Delete SPS Data Command");
    }

    /**
     * Delete needs at least one selected row and Edit exactly one; any other selection, and any
     * unknown command, does nothing.
     */
    public void actionPerformed(String actionCommand,
                                Vector selectedObjects) {
        if (actionCommand.equals("New SPS Data Command")) {
            collectionServerNode.createNewSpsData();
        }

        else if (actionCommand.equals("Delete SPS Data Command")) {
            if (selectedObjects == null || selectedObjects.size() <= 0) {
                return;
            }
            collectionServerNode.removeSpsData(selectedObjects);
            return;
        }

        else if (actionCommand.equals("Edit SPS Data Command")) {
            if (selectedObjects == null || selectedObjects.size() != 1) {
                return;
            }
            collectionServerNode.editSpsData((CcSpsData)selectedObjects.firstElement());
        }
    }

    /**
     * Opens the editor for a single object and ignores null.
     */
    public void defaultItemAction(Object selectedObject) {
        if (selectedObject != null) {
            collectionServerNode.editSpsData((CcSpsData)selectedObject);
        }
    }

    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }

    /**
     * Every message is prefixed with the class name before it goes to Debug at the given level.
     */
    public static void debugOut(String message,
                                int messageLevel) {
        Debug.debugOut("CcSpsDataNode: " + message, messageLevel);
    }

}
