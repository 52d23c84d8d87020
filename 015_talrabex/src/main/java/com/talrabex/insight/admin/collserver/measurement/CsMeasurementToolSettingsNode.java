/*
 * Shows a collection's measurement tool settings as a read-only table in the admin tree and routes
 * edit requests to the collection server node. updateInformationDisplay asks the collection server
 * for the settings of the collection's unique ID and rebuilds the table from them. The first
 * column keeps each settings object itself, so the edit action and the default item action can
 * cast a chosen item back to CsMeasurementToolSettings. The popup's action command and the one
 * actionPerformed checks are the same string and must change together.
 */
package com.talrabex.insight.admin.collserver.measurement;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CsMeasurementToolSettingsNode extends TableDisplayControlPanelNode
{
    protected CollectionNode collectionNode = null;

    /**
     * Creates a new instance of CsMeasurementToolSettingsNode
     */
    public CsMeasurementToolSettingsNode(CollectionNode in_collectionNode)
    {
        // The table is not editable!
        super(in_collectionNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(),
              "Measurement Tool", false);

        // Every later call reaches the collection, its server node and the admin account through
        // this node.
        collectionNode = in_collectionNode;

        // Set the names of the columns in the table.
        columnNames = new Object[] {
            "Width Field ID", "Width Qualifier Field ID", "Width Qualifier Value",
            "Width Metric Field ID", "Height Field ID", "Height Qualifier Field ID",
            "Height Qualifier Value", "Height Metric Field ID", "Metric", "Metric Name Map"
        };
    }

    public void updateInformationDisplay()
    {
        Integer uniqueCollectionID = collectionNode.getCollection().getUniqueCollectionID();
        Vector settings = collectionNode.getCollectionServerNode().getCollectionServer().
                                         getMeasurementToolSettings(uniqueCollectionID);
        // Each refresh replaces the whole table instead of merging rows.
        tableModel.setDataVector(getTableData(settings), columnNames);
    }

    private Object[][] getTableData(Vector in_settings)
    {
        // An empty vector yields a table with zero rows.
        Object [][] data = new Object[in_settings.size()][columnNames.length];
        for (int i = 0; i < in_settings.size(); i++) {
            CsMeasurementToolSettings settings = (CsMeasurementToolSettings)in_settings.elementAt(i);
            // The object itself goes in the first cell; its toString shows the width field ID
            // there while the row keeps the full record.
            data[i][0] = settings;
            data[i][1] = settings.widthQualifierFieldID + "";
            data[i][2] = settings.widthQualifierValue;
            data[i][3] = settings.widthMetricFieldID + "";
            data[i][4] = settings.heightFieldID + "";
            data[i][5] = settings.heightQualifierFieldID + "";
            data[i][6] = settings.heightQualifierValue;
            data[i][7] = settings.heightMetricFieldID + "";
            data[i][8] = settings.metric + "";
            data[i][9] = settings.metricNameMap;
        }

        return data;
    }

    public JPopupMenu getPopup()
    {
        return null;
    }

    public boolean hasReadPermission()
    {
        // Read access follows the permission check on the collection server's admin account.
        return collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount()
               .hasServerPermission(1);
    }

    public ImageIcon getIcon()
    {
        // Created once and cached in treeIcon for later calls.
        if (treeIcon == null) {
            treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
        }
        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener in_listener, int in_numSelectedObjects)
    {
        // The edit command name passed here is the one actionPerformed tests for.
        return AdministeredServerNode.createServerNodePopupMenu(in_listener, in_numSelectedObjects,
                                                                collectionNode.getCollectionServerNode().getAdminAccount(),
                                                                null, "Edit-measurement-tool-settings", null);
    }

    public void actionPerformed(String in_actionCommand, Vector in_selectedObjects)
    {
        // Acts only when exactly one row is selected; zero or several selections do nothing.
        if (in_actionCommand.equals("Edit-measurement-tool-settings") &&
            in_selectedObjects != null && in_selectedObjects.size() == 1) {

            collectionNode.getCollectionServerNode().editMeasurementToolSettings(
                (CsMeasurementToolSettings)in_selectedObjects.firstElement());
        }
    }

    public void defaultItemAction(Object in_defaultSelection)
    {
        // A null default selection is ignored.
        if (in_defaultSelection != null) {
            collectionNode.getCollectionServerNode().editMeasurementToolSettings(
                (CsMeasurementToolSettings)in_defaultSelection);
        }
    }

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel)
    {
        // Prefixes each message with the class name before passing it on at the given level.
        Debug.debugOut("CsMeasurementToolSettingsNode: " + message, debugLevel);
    }
}
