package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * A tree node whose table lists a collection's multi-page documents, with one name and field id
 * column pair per level.
 */
public class CsMpdNode extends TableDisplayControlPanelNode {
    private JPopupMenu tablePopup = null;
    private InsightAdministrator insightAdministrator = null;
    private CollectionNode collectionNode = null;
    private CollectionServer collectionServer = null;

    /**
     * Creates a new node listing the multi-page documents of a collection.
     *
     * @param cn The collection node this node belongs to.
     */
    public CsMpdNode(CollectionNode cn) {
        super(cn.getCollectionServerNode().getCollectionServer().getInsightAdministrator(),
            "Multi-Page Documents", false);
        collectionNode = cn;
        insightAdministrator = collectionNode.getCollectionServerNode().getCollectionServer()
            .getInsightAdministrator();
        collectionServer = collectionNode.getCollectionServerNode().getCollectionServer();
    }    //end CsMpdNode(...)

    /**
     * Initializes the table with the multi-page documents of the collection.
     */
    public void updateInformationDisplay() {
        //Set up the column names
        columnNames = constructColumnNames();

        //Update the table model.
        Integer uniqueCollectionID = collectionNode.getCollection()
            .getUniqueCollectionID();
        tableModel.setDataVector(
            getTableData(collectionNode.getCollectionServerNode().getCollectionServer()
            .getMpds(uniqueCollectionID)),
            columnNames);
    }    //end updateInformationDisplay()

    /**
     * Each row is the CsMpd itself in column 0, which defaultItemAction later receives, followed
     * by group id, identity field id, identity value, and then a name and id pair for each level.
     * For example, 3 levels give 4 + 6 = 10 columns.
     */
    private Object[][] getTableData(Vector mpds) {
        //Initialize table data
        Object[][] tableData = new Object[mpds.size()][columnNames.length];

        for (int x = 0; x < mpds.size(); x++) {
            CsMpd mpd = (CsMpd)mpds.elementAt(x);
            tableData[x][0] = mpd;
            tableData[x][1] = new Integer(mpd.getTargetGroupId());
            tableData[x][2] = new Integer(mpd.getIdentityFieldId());
            tableData[x][3] = mpd.getIdentityValue();

            //Loop through the levelNames and levelFieldIds and set them in the tableData accordingly
            int column = 4;
            String[] levelNames = mpd.getLevelNames();
            int[] levelFieldIds = mpd.getLevelFieldIds();

            // This assumes levelNames and levelFieldIds are the same length and that the document
            // has no more levels than constructColumnNames counted, or the array index overflows.
            for (int i = 0; i < mpd.getLevelNames().length; i++) {
                tableData[x][column++] = levelNames[i];
                tableData[x][column++] = new Integer(levelFieldIds[i]);
            }
        }

        return (tableData);
    }    //end getTableData( Vector )

    /**
     * Gets the popup attribute of the CsMpdNode object
     *
     * @return The popup value
     */
    public JPopupMenu getPopup() {
        // The menu is built fresh on each call. Item visibility and enabling follow the admin
        // account's permissions.
        JPopupMenu pop = new JPopupMenu();
        pop.add(collectionNode.getCollectionServerNode().getAdminAccount()
            .createPermittedServerMenuItem("New...", "New Mpd Command", collectionNode));
        pop.add(collectionNode.getCollectionServerNode().getAdminAccount()
            .createPermittedServerMenuItem("Create Multi-Page Template...", "New Mpdt Command",
            collectionNode));

        return (pop);
    }    //end getPopup()

    /**
     * Predicate method that indicates read permission for this node.
     *
     * @return True if that admin has read permission for this node.
     */
    public boolean hasReadPermission() {
        // Permission 1 is checked against the account of the administered server.
        return (collectionNode.getCollectionServerNode().getAdministeredServer()
            .getAdminAccount().hasServerPermission(1));
    }

    public ImageIcon getIcon() {
        // The icon is loaded on first use and cached in treeIcon.
        if (treeIcon == null) {
        treeIcon = IconMaker.createImage("images/collection-server-mpd-node-icon.gif");
        }
        return treeIcon;
    }    //end getIcon()

    public String toString() {
        return "Multi-Page Document";
    }

    public CollectionServer getCollectionServer() {
        return (collectionServer);
    }        //end getCollectionServer()

    public CollectionServerNode getCollectionServerNode() {
        return (collectionNode.getCollectionServerNode());
    }        //end getCollectionServerNode()

    /**
     * Generates a String[] that will be used as the column names for the table.
     *
     * @return A String[] that should be used as the column names for the table.
     */
    private String[] constructColumnNames() {
        //Get a vector of CsTableInfos from the server that hold all of the levelName-FieldId pairs.
        Vector vec = collectionServer.getCollectionServerConnector().getMpdLevelData(-1);
        Vector nameList = new Vector();
        nameList.addElement("DocumentName");
        nameList.addElement("Target Group");
        nameList.addElement("Identity Field");
        nameList.addElement("Identity Value");

        //Add an element for every LevelName which we will set to be "LevelName" + number.
        for (int x = 0; x < vec.size(); x++) {
            nameList.addElement("LevelName" + (x + 1));
            nameList.addElement("LevelFieldId" + (x + 1));
        }

        String[] columnNames = new String[nameList.size()];

        for (int x = 0; x < nameList.size(); x++) {
            columnNames[x] = (String)nameList.elementAt(x);
        }

        return (columnNames);
    }    //end constructColumnNames()

    //------------------------------------------------------
    // -- TableDisplayControlPanelNode overrides --
    //------------------------------------------------------

    /**
     * Performs Mpd specific default table item action.
     *
     * @param data The CsMpd to be edited.
     */
    public void defaultItemAction(Object data) {
        if (data != null) {
            collectionNode.getCollectionServerNode().editMpd((CsMpd)data);
        }
    }

    /**
     * Processes popup menu requests by the user.
     *
     * @param command  The command to be performed.
     * @param userData A Vector of CsMpds.
     */
    public void actionPerformed(String command, Vector userData) {
        if (command.equals("New Mpd Command")) {
            collectionNode.getCollectionServerNode()
                .createNewMpd(collectionNode.getCollection().getUniqueCollectionID());
        } else if (command.equals("Delete Mpd Command")) {
            if (userData != null && userData.size() > 0) {
                collectionNode.getCollectionServerNode().removeMpd(userData);
            }
        } else if (command.equals("Edit Mpd Command")) {
            if (userData != null && userData.size() == 1) {
                collectionNode.getCollectionServerNode()
                    .editMpd((CsMpd)userData.firstElement());
            }
        }
    }

    /**
     * Returns a popup menu for this panels table based on the current table selection and table
     * area.
     *
     * @param listener    The action listener to be used on the popup menu items.
     * @param tableColNum The table column location where the user clicked.
     * @return a popup menu by the current table selections.
     */
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int tableColNum) {
        return (AdministeredServerNode.createServerNodePopupMenu(listener, tableColNum,
            collectionNode.getCollectionServerNode().getAdminAccount(), "New Mpd Command",
            "Edit Mpd Command", "Delete Mpd Command"));
    }    //end getDisplayPopupMenu(...)

    /**
     * Sends a string to the debugOut method with debugLevel 2.
     *
     * @param str A message to be sent to DebugOut.
     */
    public static void debugOut(String str) {
        CsMpdNode.debugOut(str, 2);
    }

    /**
     * Sends a string to the debugOut method with the given debugLevel.
     *
     * @param str A message to be sent to DebugOut.
     */
    public static void debugOut(String str, int debugLevel) {
        Debug.debugOut("CsMpdNode: " + str, debugLevel);
    }    //end debugOut()
}    //end class CsMpdNode
