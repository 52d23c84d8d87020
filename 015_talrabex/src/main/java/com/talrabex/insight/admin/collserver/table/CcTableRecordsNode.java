/*
 * Shows a collection's table records in the admin console as a tree node with a table view, and
 * turns the user's menu choices into calls on the collection server node. updateInformationDisplay
 * fetches the records through the collection server and refills the inherited table model, one row
 * per record. The popup and display menus offer new, edit and delete commands, which
 * actionPerformed routes by command string.
 */
package com.talrabex.insight.admin.collserver.table;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CcTableRecordsNode extends TableDisplayControlPanelNode {
    /**
     * Parent collection node. Every lookup of server, account, collection and records goes through
     * it; the constructor already dereferences it, so it must not be null.
     */
    protected CollectionNode collectionNode = null;

    public CcTableRecordsNode(CollectionNode collectionNode) {
        super(collectionNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Tables", false);
        this.collectionNode = collectionNode;
        // The column order here must match the array indexes filled in getTableData.
        columnNames = new Object[]{"Record Type", "Table Name", "Hierarchy", "Primary Object Table", "Primary Object Key"};
    }

    public void updateInformationDisplay() {
        tableModel.setDataVector(getTableData(collectionNode.getCollectionServerNode().getCollectionServer().getTableRecords(collectionNode.getCollection())), columnNames);
    }

    /**
     * Column 1 holds the CcTableRecord object itself rather than a string. The two flags are
     * wrapped as Boolean objects.
     */
    private Object[][] getTableData(Vector vec) {
        Object[][] data = new Object[vec.size()][columnNames.length];

        for (int i = 0; i < vec.size(); i++) {
            CcTableRecord ctr = (CcTableRecord)vec.elementAt(i);
            data[i][0] = ctr.entityTypeName;
            data[i][1] = ctr;
            data[i][2] = new Boolean(ctr.isHierarchy());
            data[i][3] = new Boolean(ctr.isPrimaryObjectTable());
            data[i][4] = ctr.getPrimaryObjectKey();
        }

        return data;
    }

    public JPopupMenu getPopup() {
        JPopupMenu popup = new JPopupMenu();
        popup.add(collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("New...", "New Table Record Command", collectionNode));
        return popup;
    }

    /**
     * Read access depends on server permission 1 of the administered server's admin account.
     */
    public boolean hasReadPermission() {
        return collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    /**
     * The image is loaded on the first call and cached in treeIcon for later calls.
     */
    public ImageIcon getIcon() {
        if (treeIcon == null)
            treeIcon = IconMaker.createImage("images/collection-server-tables-node-icon.gif");

        return treeIcon;
    }

    // DisplayControlPanelNode
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int shortCutOwner) {
        return AdministeredServerNode.createServerNodePopupMenu(listener, shortCutOwner,
                collectionNode.getCollectionServerNode().getAdminAccount(), "New Table Record Command",
                "Edit Table Record Command", "Delete Table Record Command");
    }

    /**
     * Delete acts on any non-empty selection, and edit only on exactly one selected record.
     * Unrecognised commands do nothing.
     */
    public void actionPerformed(String actionCommand, Vector selectedObjects) {
        if (actionCommand.equals("New Table Record Command")) {
            collectionNode.getCollectionServerNode().createNewTableRecord(collectionNode.getCollection().getUniqueCollectionID());
        }
        else if (actionCommand.equals("Delete Table Record Command")) {
            if (selectedObjects != null && selectedObjects.size() > 0) {
                collectionNode.getCollectionServerNode().removeTableRecords(selectedObjects);
            }
        }
        else if (actionCommand.equals("Edit Table Record Command")) {
            if (selectedObjects != null && selectedObjects.size() == 1) {
                collectionNode.getCollectionServerNode().editTableRecord((CcTableRecord)selectedObjects.firstElement());
            }
        }
    }

    //DisplayControlPanelNode
    public void defaultItemAction(Object selectedItem) {
        if (selectedItem != null) {
            collectionNode.getCollectionServerNode().editTableRecord((CcTableRecord)selectedItem);
        }
    }

    /**
     * Logs at Debug.MEDIUM with the class name as prefix.
     */
    public static void debugOut(String msg) {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int level) {
        Debug.debugOut("CcTableRecordsNode: " + msg, level);
    }
}
