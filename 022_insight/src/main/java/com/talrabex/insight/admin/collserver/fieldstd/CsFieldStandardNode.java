/*
 * A tree node that shows the fields of one field standard as a table and hands the commands from
 * its menus to the parent CollectionServerNode. updateInformationDisplay fetches the fields from
 * the collection server, and getTableData turns each into a row whose cells follow the order of
 * columnNames. getPopup builds the node's own menu with this node as listener, so those clicks
 * arrive in actionPerformed(ActionEvent) with this node's field standard as the only action
 * object. getDisplayPopupMenu builds the table's menu for whatever listener the caller passes.
 * Both paths end in actionPerformed(String, Vector), which matches command strings exactly, so the
 * menu strings and the dispatch must stay in step.
 */
package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * The class represents the administration tool's "Field Standards" node under the collection
 * server node on the Administration pane.
 */
public class CsFieldStandardNode extends TableDisplayControlPanelNode
    implements ActionListener
{
    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level) {
        Debug.debugOut("CsFieldStandardNode: " + message, level);
    }

    protected CollectionServerNode serverNode = null;
    protected CsFieldStandard fieldStandard = null;

    /**
     * The class constructor.
     * @param parent The node's parent collection server node
     * @param n The field standard this node represents.
     */
    public CsFieldStandardNode(CollectionServerNode parent, CsFieldStandard n)
    {
        super(parent.getCollectionServer().getInsightAdministrator(), n.getName(), false);

        serverNode=parent;
        fieldStandard = n;

        // There are eleven headings, and getTableData fills cells 0 to 10 in this same order, so
        // adding or reordering a column means changing both.
        columnNames = new Object [] {
            "Name",
            "Display Name",
            "Order",
            "Type",
            "String type",
            "Description URL",
            "Is selectable as thumbnail caption?",
            "Is sortable?",
            "Is data field searchable?",
            "Search Pick Field",
            "Fuzzy Date Field"};
    }

    public void updateInformationDisplay() {
        Vector dbRecs = serverNode.getCollectionServer().getFieldStandardFields(fieldStandard);
        tableModel.setDataVector(getTableData(dbRecs), columnNames);
    }

    private Object[][] getTableData(Vector dbRecs) {
        Object[][] data = new Object[dbRecs.size()][columnNames.length];

        CsFieldStandardField sf = null;

        for (int i = 0; (dbRecs != null) && (i < dbRecs.size()); i++) {
            sf = (CsFieldStandardField)dbRecs.elementAt(i);
            // Cell 0 holds the record object itself rather than its name, so each row still
            // carries its CsFieldStandardField.
            data[i][0] = sf;
            data[i][1] = sf.getFieldDisplayName();
            data[i][2] = new Integer(sf.getDisplayOrder());
            // Numeric type and string-type codes are turned into display text by
            // TypeCodeConverter.
            data[i][3] = TypeCodeConverter.convertFieldType(sf.getFieldType());
            data[i][4] = TypeCodeConverter.convertStringType(sf.getStringType());
            data[i][5] = sf.getDescriptionUrl();
            data[i][6] = new Boolean(sf.isDisplayedInThumbnail());
            data[i][7] = new Boolean(sf.isSortable());
            data[i][8] = new Boolean(sf.isDataFieldSearchable());
            data[i][9] = new Boolean(sf.isPicked());
            data[i][10] = new Boolean(sf.isDate());
        }

        return data;
    }

    public JPopupMenu getPopup() {

        JPopupMenu newPopup = new JPopupMenu();

        newPopup.add(serverNode.getAdminAccount().createPermittedServerMenuItem("New field standard",
            "New Field Standard Command",this));

        newPopup.add(serverNode.getAdminAccount().createPermittedServerMenuItem("Edit field standard",
            "Edit Field Standard Command",this));

        newPopup.add(serverNode.getAdminAccount().createPermittedServerMenuItem("Delete field standard",
            "Delete Field Standard Command",this));

        // This item uses the same command string, New-field-standard-field, as the table menu's
        // New field, so both reach the same branch.
        newPopup.add(serverNode.getAdminAccount().createPermittedServerMenuItem("Add field to standard",
            "New-field-standard-field",this));

        return newPopup;
    }

    public boolean hasReadPermission() {
        return serverNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon() {
        // The icon is loaded on the first request and cached in treeIcon for later calls.
        if (treeIcon == null) {
            treeIcon = IconMaker.createImage("images/collection-server-field-standards-node-icon.gif");
        }
        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectionCount) {
        AdminAccount adminAccount = serverNode.getAdminAccount();
        // The delete label follows the selection count: 1 gives Delete field, 3 gives Delete
        // fields.
        return CollectionServerNode.createServerNodePopupMenu(listener, selectionCount,
            adminAccount, "New field", "New-field-standard-field",
            "Edit field", "Edit-field-standard-field",
            "Delete field" + (selectionCount > 1 ? "s" : ""), "Delete-field-standard-field");
    }

    public void actionPerformed(ActionEvent evt) {
        // The node menu has no table selection, so this node's own standard becomes the one action
        // object, and the Delete and Edit field standard commands therefore act on this standard.
        Vector o = new Vector(1);
        o.add(fieldStandard);
        actionPerformed(evt.getActionCommand(), o);
    }

    public void actionPerformed(String command, Vector actionObjects) {
        debugOut("Received action: " + command);

        if (command.equals("New Field Standard Command")) {
            serverNode.createNewFieldStandard();
        }
        else if (command.equals("Delete Field Standard Command")) {
            // Deletion needs at least one object, while the edit branches need exactly one; other
            // counts are ignored.
            if ((actionObjects != null) && (actionObjects.size() > 0)) {
                // Delete the selected field standards in the collection server.
                serverNode.removeFieldStandards(actionObjects);
            }
        }
        else if (command.equals("Edit Field Standard Command")) {
            if ((actionObjects != null) && (actionObjects.size() == 1)) {
                serverNode.editFieldStandard((CsFieldStandard)actionObjects.firstElement());
            }
        }
        else if (command.equals("New-field-standard-field")) {
            serverNode.createNewFieldStandardField(fieldStandard);
        }
        else if (command.equals("Delete-field-standard-field")) {
            if ((actionObjects != null) && (actionObjects.size() > 0)) {
                // Delete the selected fields in the collection server.
                serverNode.removeFieldStandardFields(this, actionObjects);
            }
        }
        else if (command.equals("Edit-field-standard-field")) {
            if ((actionObjects != null) && (actionObjects.size() == 1)) {
                debugOut("actionObjects.firstElement(): " + actionObjects.firstElement());
                // The cast assumes the selection holds field records, as the table rows built by
                // getTableData do.
                serverNode.editFieldStandardField((CsFieldStandardField)actionObjects.firstElement());
            }
        }
    }

    public void defaultItemAction(Object item) {
        // A null item is ignored; otherwise the item is cast to a field and opened for editing, as
        // the Edit-field-standard-field command does.
        if (item != null) {
            serverNode.editFieldStandardField((CsFieldStandardField)item);
        }
    }
}
