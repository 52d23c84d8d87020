package com.talrabex.insight.admin.collserver.measurement;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CsMeasurementToolSettingsNode extends TableDisplayControlPanelNode {
    //field members
    protected CollectionServerNode collectionServerNode = null;


    /**
     * Creates the node for the given collection server node.
     */
    public CsMeasurementToolSettingsNode(CollectionServerNode collectionServerNode) {
        super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Measurement Tool", false);
        this.collectionServerNode = collectionServerNode;

        columnNames = new Object[]{
            "Width Field ID",
            "Width Qualifier Field ID",
            "Width Qualifier Value",
            "Width Metric Field ID",

            "Height Field ID",
            "Height Qualifier Field ID",
            "Height Qualifier Value",
            "Height Metric Field ID",

            "Metric",
            "Metric Name Map",
        };
    }//END CONSTRUCTOR


    /**
     *  This method updates the information displayed to the Admin.
     */
    public void updateInformationDisplay(){
        // The table is rebuilt from the server's settings on every call, replacing any rows shown
        // before.
        Vector settings = collectionServerNode.getCollectionServer().getMeasurementToolSettings();
        tableModel.setDataVector(getTableData(settings), columnNames);
    }//END METHOD updateInformationDisplay


    /**
     *  Returns the table data in an Object[][] format.
     *
     *  @return the table data in an Object[][] format.
     */
    private Object[][] getTableData(Vector settings) {
        // One row per settings object, with as many cells as columns; an empty vector yields an
        // empty table and no rows.
        Object[][] retArr = new Object[settings.size()][columnNames.length];

        for(int i = 0; i < settings.size(); i++) {
            CsMeasurementToolSettings currSettings = (CsMeasurementToolSettings)settings.elementAt(i);

            // Column 0 holds the settings object itself rather than a string, so a selected row
            // can be cast back to CsMeasurementToolSettings when editing; its table text comes
            // from the object's toString.
            retArr[i][0] = currSettings;
            // Appending an empty string turns the int ID into its text form for display.
            retArr[i][1] = currSettings.widthQualifierFieldID + "";
            // Qualifier values and the name map are stored as is and may be null, unlike the
            // numeric columns.
            retArr[i][2] = currSettings.widthQualifierValue;
            retArr[i][3] = currSettings.widthMetricFieldID + "";

            retArr[i][4] = currSettings.heightFieldID + "";
            retArr[i][5] = currSettings.heightQualifierFieldID + "";
            retArr[i][6] = currSettings.heightQualifierValue;
            retArr[i][7] = currSettings.heightMetricFieldID + "";

            retArr[i][8] = currSettings.metric + "";
            retArr[i][9] = currSettings.metricNameMap;
        }//end for

        return retArr;
    }//END METHOD getTableData


    /**
     *  Returns null.
     *
     *  @return null.
     */
    public JPopupMenu getPopup() {
        return null;
    }//END METHOD getPopup


    /**
     *  Returns true if the server's AdminAccount has server permission 1.
     *
     *  @return true if the server's AdminAccount has server permission 1.
     */
    public boolean hasReadPermission() {
        // Read access depends on server permission 1 of the administered server's admin account.
        return collectionServerNode.getAdministeredServer().getAdminAccount().
                                                        hasServerPermission(1);
    }//END METHOD hasReadPermission


    /**
     * A factory method to get an icon object of this type.
     */
    public ImageIcon getIcon() {
        // The icon is loaded once and kept in treeIcon for later calls.
        if (treeIcon == null) {
            treeIcon = IconMaker.createImage( "images/collection-server-connection-pools-node-icon.gif");
        }
        return treeIcon;
    }//END METHOD getIcon


    /**
     *  Returns the Popup Menu for the node that gets displayed
     *  in the client area when this node is highlighted.
     *
     *  @return the Popup Menu for the node that gets displayed
     *          in the client area when this node is highlighted.
     */
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectedRowCount) {
        return CollectionServerNode.createServerNodePopupMenu(listener, selectedRowCount,
                collectionServerNode.getAdminAccount(), null, "Edit-measurement-tool-settings", null); 
    }//END METHOD getDisplayPopupMenu


    /**
     *  Method to handle popup menu actions based on the passed actionString.
     *
     *  @param actionString The action string to process.
     */
    public void actionPerformed(String actionString, Vector selectedData) {
        // Editing runs only when exactly one row is selected; none or several rows are ignored.
        if ( actionString.equals("Edit-measurement-tool-settings") &&
             (selectedData != null) && (selectedData.size() == 1)
        ) {
            collectionServerNode.editMeasurementToolSettings((CsMeasurementToolSettings)selectedData.firstElement());
        }
    }//END METHOD actionPerformed


    /**
     *  Does the default action on the item passed in.
     *
     *  @param item The item (row) to take the default action on.
     */
    public void defaultItemAction(Object item){
        // A null item, such as no row under the double click, does nothing.
        if(item != null){
            collectionServerNode.editMeasurementToolSettings((CsMeasurementToolSettings)item);
        }
    }//END METHOD defaultItemAction


    /**
     *  Debug method.
     *
     *  @param text The debug text to be printed.
     */
    public static void debugOut(String text){
        // Messages without an explicit level are logged at level 2.
        debugOut(text, 2);

    }//END METHOD debugOut


    /**
     *  Debug method.
     *
     *  @param text The debug text to be printed.
     *  @param level The debug level of the message.
     */
    public static void debugOut(String text, int level){
        Debug.debugOut("CsMeasurementToolSettingsNode: "+text, level);

    }//END METHOD debugOut

}//END CLASS CsMeasurementToolSettingsNode
