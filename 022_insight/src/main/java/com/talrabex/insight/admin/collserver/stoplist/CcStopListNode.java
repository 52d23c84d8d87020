/*
 * Shows a collection server's stop words as a one-column Term table and routes the node's menu
 * commands to its CollectionServerNode. updateInformationDisplay fetches the stop words from the
 * server and rebuilds the table model from them. The command strings offered by getPopup and
 * getDisplayPopupMenu are the same strings actionPerformed compares against, so renaming one means
 * renaming the others.
 */
package com.talrabex.insight.admin.collserver.stoplist;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CcStopListNode extends TableDisplayControlPanelNode
{
	protected CollectionServerNode collectionServerNode = null;

    /**
     * Constructs a node for the stop list of a collection server
     */
    public CcStopListNode(CollectionServerNode collectionServerNode)
    {
        super(collectionServerNode.getCollectionServer().getInsightAdministrator(),
                "Stop List",
                false);

        this.collectionServerNode = collectionServerNode;

		// Set after super() so that getTableData can size each row from it; the single entry gives
		// one column.
		columnNames = new Object [] {	"Term"};
    }

	public void updateInformationDisplay()
	{
	    Vector stopWords = collectionServerNode.getCollectionServer().getStopWords();

        tableModel.setDataVector(getTableData(stopWords), columnNames);
	}

	/**
	 * Stores each CcStopWord object itself, not its text, in column 0, so selections hand back the
	 * objects that actionPerformed and defaultItemAction cast to CcStopWord. Every element of
	 * children must be a CcStopWord, or the cast throws.
	 */
	private Object[][] getTableData(Vector children)
	{
	    Object[][] tableData = new Object[children.size()][columnNames.length];

	    for(int i = 0; i < children.size(); i++)
	    {
	        CcStopWord stopWord = (CcStopWord)children.elementAt(i);

	        tableData[i][0] = stopWord;
	    }

		return tableData;
	}

	// implementation of all the overridden ControlPanelNode methods
	public JPopupMenu getPopup()
	{
        JPopupMenu popupMenu = new JPopupMenu();

        popupMenu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem(
			                                            "New...",
			                                            "New Stop Word Command",
			                                            collectionServerNode));

        return popupMenu;
    }

    public boolean hasReadPermission()
    {
        return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(
													            1);
    }

    /**
     * Gets the Icon for this object
     * @return Icon The Icon for this object
     */
    public ImageIcon getIcon()
    {
        // Loads the icon once and reuses the cached treeIcon on later calls.
        if (treeIcon == null)
        {
            treeIcon = IconMaker.createImage("images/collection-server-stop-list-node-icon.gif");
        }
        return treeIcon;
    }

    // Used by the Control Panel
    public JPopupMenu getDisplayPopupMenu(ActionListener listener, int type)
    {
	    return CollectionServerNode.createServerNodePopupMenu(    listener,
                                                                type, 
                                                                collectionServerNode.getAdminAccount(),
			                                                    "New Stop Word Command",
			                                                    "Edit Stop Word Command",
			                                                    "Delete Stop Word Command");
    }

    // Used by the Control Panel
    public void actionPerformed(String command, Vector selectedItems)
    {
        if(command.equals("New Stop Word Command"))
        {
            collectionServerNode.createNewStopWord();
        }
        else
        	if(command.equals("Delete Stop Word Command"))
        	{
        		// Delete accepts any non-empty selection; a null or empty one does nothing.
        		if(selectedItems != null && selectedItems.size() > 0)
        		{
        		    collectionServerNode.removeStopWords(selectedItems);
				}
			}
        	else
				if(command.equals("Edit Stop Word Command"))
				{
					// Editing needs exactly one selected item; zero or several are ignored.
					if(selectedItems != null && selectedItems.size() == 1)
					{
					    collectionServerNode.editStopWord((CcStopWord)(selectedItems.firstElement()));
					}
				}
    }

	public void defaultItemAction(Object selectedItem)
	{
	    if (selectedItem != null)
	    {
    		collectionServerNode.editStopWord((CcStopWord)selectedItem);
    	}
   	}

    //-------------
    // Debug strings
    public static void debugOut(String debugMessage) {

        // Logs at Debug.MEDIUM, with the class name as prefix.
        debugOut(debugMessage, Debug.MEDIUM);
    }

    public static void debugOut(String debugMessage, int debugLevel) {
        Debug.debugOut("CcStopListNode: " + debugMessage, debugLevel);
    }
}
