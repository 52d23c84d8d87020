/*
 * Admin-tool tree node that lists the media batches of one collection in a four-column table and
 * turns menu choices into actions on them. updateInformationDisplay fetches the batches for the
 * parent collection's unique ID through the collection server connector and rebuilds the table
 * rows. The tree popup and the table popup build menu items that carry command strings, and
 * actionPerformed matches those strings and hands the selected batches to the collection server
 * node or collection server. Menu items are enabled by how many rows are selected, and the same
 * rule is checked again when a command arrives.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *  Represents a node in the Admin tool which displays/manages the Collection Creation CcMediaBatch records.
 */
public class CcMediaBatchesNode extends TableDisplayControlPanelNode
{

	//++++++++++++++++++++++++++++++++++++++
    // CONSTANTS
    //++++++++++++++++++++++++++++++++++++++

    public static final String COMMAND_MAP_OBJECTS_TO_IMAGES = "command-map-objects-to-images";
    /**
     * Both command strings are set on Tools menu items in getDisplayPopupMenu and matched again in
     * actionPerformed.
     */
    public static final String COMMAND_PUBLISH_IMAGES = "command-publish-images";

	//++++++++++++++++++++++++++++++++++++++
    // OBJECT MEMBERS
    //++++++++++++++++++++++++++++++++++++++

    /** The parent collection node*/
    protected CollectionNode collectionNode = null;
    

    //++++++++++++++++++++++++++++++++++++++
    // CONSTRUCTORS
    //++++++++++++++++++++++++++++++++++++++

	/**
	 *  Constructor.
     *
	 * @param collectionNode The parent CollectionNode.
	 */
	public CcMediaBatchesNode(CollectionNode collectionNode)
	{
		super(collectionNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Media Batches", false);

        this.collectionNode = collectionNode;
		
		// The four headings fix the width of every row that getTableData builds.
		columnNames = new Object[] { "Batch Name", "Destination Directory", "LPS Directory", "Log File" };
	}

    public void updateInformationDisplay()
    {
        // Replaces the table's whole data vector on each refresh, keeping the same column names.
        tableModel.setDataVector(getTableData(collectionNode.getCollectionServerNode().getCollectionServer().getCollectionServerConnector().getMediaBatches(collectionNode.getCollection().getUniqueCollectionID())), columnNames);
    }

    /**
     *  Gets the table data to be displayed in this node.
     *
     * @return                  The table data.
     */
    private Object[][] getTableData(List newMediaBatches)
    {
        // One row per batch and one cell per heading: three batches give a 3 by 4 array, and an
        // empty list gives zero rows.
        Object rets [][] = new Object[newMediaBatches.size()][columnNames.length];
        
        CcMediaBatch mediaBatch;
        for (int i = 0; i < newMediaBatches.size(); i ++)
        {
            mediaBatch = (CcMediaBatch) newMediaBatches.get(i);        
            // The first cell holds the batch object itself, so the Swing renderer shows its
            // toString text in the Batch Name column.
            rets[i][0] = mediaBatch;
            rets[i][1] = mediaBatch.getDestDir();
            rets[i][2] = mediaBatch.getLpsDir();
            rets[i][3] = mediaBatch.getLogFilepath();
        }

        return rets;
    }

    public JPopupMenu getPopup()
	{
        JPopupMenu popup = new JPopupMenu();

        // The tree popup offers only New, with the parent CollectionNode as listener for the
        // New-media-batch command.
        popup.add(collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("New", "New-media-batch", collectionNode));

        return popup;
	}

	public boolean hasReadPermission()
	{
		return collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

    public ImageIcon getIcon()
    {
        // The icon is loaded once on first request and cached in treeIcon for later calls.
        if (treeIcon == null)
            treeIcon = IconMaker.createImage("images/collection-creation-image-creation-icon.gif");

        return treeIcon;    
    }

	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int numSelectedItems)
	{
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem newMediaBatchItem = collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("New media batch", "New-media-batch", listener);
		popupMenu.add(newMediaBatchItem);

		JMenuItem editMediaBatchItem = collectionNode.getCollectionServerNode().getAdminAccount().createMenuItem("Edit media batch", "Edit-media-batch", listener);
		// Edit is enabled only for a single selection, matching the size check in actionPerformed.
		editMediaBatchItem.setEnabled(numSelectedItems == 1);
		popupMenu.add(editMediaBatchItem);

		// The label takes a plural for any count other than one: one row gives Delete media batch,
		// two give Delete media batches; the item is enabled only when at least one row is
		// selected.
		JMenuItem deleteMediaBatchItem = collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("Delete media batch" + (numSelectedItems == 1 ? "" : "es"), "Delete-media-batch", listener);
		deleteMediaBatchItem.setEnabled(numSelectedItems > 0);
		popupMenu.add(deleteMediaBatchItem);

        popupMenu.addSeparator();

        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setDelay(0); // Make it instanteous
        // The whole Tools submenu is enabled only when exactly one batch is selected.
        toolsMenu.setEnabled(numSelectedItems == 1);
                        
        // This item sends the Edit-media-batch command, so choosing it opens the batch editor just
        // as Edit does.
        JMenuItem processMediaBatchItem = collectionNode.getCollectionServerNode().getAdminAccount().createMenuItem("Process media batch", "Edit-media-batch", listener);
        processMediaBatchItem.setEnabled(numSelectedItems == 1);
        toolsMenu.add(processMediaBatchItem);

        JMenuItem mappingItem = collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("Map objects to media", COMMAND_MAP_OBJECTS_TO_IMAGES, listener);
        mappingItem.setEnabled(numSelectedItems == 1);
        toolsMenu.add(mappingItem);

        JMenuItem publishItem = collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("Publish media", COMMAND_PUBLISH_IMAGES, listener);
        publishItem.setEnabled(numSelectedItems == 1);
        toolsMenu.add(publishItem);

        popupMenu.add(toolsMenu);

        return popupMenu;
	}

	public void actionPerformed(String command, Vector selectedRows)
	{
		debugOut("Received command: " + command);
        
		// Commands that match none of these branches are only logged.
		if (command.equals("New-media-batch"))
        {
            collectionNode.getCollectionServerNode().createNewMediaBatch(collectionNode.getCollection().getUniqueCollectionID());
        }
		else if (command.equals("Delete-media-batch"))
        {
            if((selectedRows != null) && (selectedRows.size() > 0))
            {
                // The whole selection is passed on, so several batches can be deleted in one call.
                collectionNode.getCollectionServerNode().deleteMediaBatches(selectedRows);
            }
        }
		else if (command.equals("Edit-media-batch"))
        {
            // Edit, mapping and publishing act only when exactly one row is selected; any other
            // selection is ignored.
            if((selectedRows != null) && (selectedRows.size() == 1))
            {
                collectionNode.getCollectionServerNode().getCollectionServer().editDataObject((CcMediaBatch) selectedRows.firstElement(), true);
            }
        }
        else if (command.equals(COMMAND_MAP_OBJECTS_TO_IMAGES))
        {
            if((selectedRows != null) && (selectedRows.size() == 1))
            {
                // The mapping dialog gets both the collection's unique ID and the selected batch.
                collectionNode.getCollectionServerNode().getCollectionServer().manageObjectImageMappings(collectionNode.getCollection().getUniqueCollectionID(), (CcMediaBatch) selectedRows.firstElement());
            }
        }
        else if (command.equals(COMMAND_PUBLISH_IMAGES))
        {
            if((selectedRows != null) && (selectedRows.size() == 1))
            {
                collectionNode.getCollectionServerNode().getCollectionServer().showPublishMediaBatchDialog((CcMediaBatch) selectedRows.firstElement());
            }
        }
	}

    public void defaultItemAction(Object itemObject)
	{
		// The default action on an item, such as a double-click, opens the same editor as Edit; a
		// null item does nothing.
		if(itemObject != null)
            collectionNode.getCollectionServerNode().getCollectionServer().editDataObject((CcMediaBatch) itemObject, true);
	}

    /**
     * Static, so messages go through Debug at MEDIUM level with no instance needed.
     */
    public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

    public static void debugOut(String msg, int dbLevel)
	{
		Debug.debugOut("CcMediaBatchesNode: " + msg, dbLevel);
	}
}
