package com.talrabex.insight.admin.collserver.vocab;

import com.talrabex.insight.admin.NodeChild;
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
 *  This node contains the vocabulary values of one field on the parent
 *  Collection Server.
 */
public class CsVocabValuesNode extends TableDisplayControlPanelNode implements ActionListener, NodeChild
{

	//--------------------------------------------------------------------------
	// member vars
	//--------------------------------------------------------------------------

    /** The parent CollectionServerNode (the connection to the environment). */
    protected CollectionServerNode collectionServerNode = null;

    /**
     * The field whose values this node shows; it also serves as the node's determinant index.
     */
    protected int fieldID = 0;

	//--------------------------------------------------------------------------
	// constructors
	//--------------------------------------------------------------------------

    /**
     *  Constructor.
     *
     * @param  parentNode  The parent CollectionServerNode.
     * @param  fldID       The field whose vocabulary is shown.
     * @param  name        The field name used in the node title.
     */
    public CsVocabValuesNode(CollectionServerNode parentNode, int fldID, String name)
	{
		super(parentNode.getCollectionServer().getInsightAdministrator(), name + " Vocabulary", false);
        collectionServerNode = parentNode;

        fieldID = fldID;

        columnNames = new Object[]{"Value"};
    }

    public int getDeterminantIndex()
    {
        return fieldID;
    }

	//--------------------------------------------------------------------------
	// display methods
	//--------------------------------------------------------------------------

	/**
	 *  Tells the Collection Server to get the vocabulary values of this field
	 *  and then updates the display table with the records.
	 */
	public void updateInformationDisplay()
	{
		Vector dataVector = collectionServerNode.getCollectionServer().getVocabValues(fieldID);

		// The table is rebuilt from a fresh server read, which also runs the old-to-new sync in
		// the record handler.
		tableModel.setDataVector(getTableData(dataVector), columnNames);
	}

	/**
	 *  Creates the table data from the given record objects.
	 *
	 * @param  records  The table data records.
	 * @return          The Object[][] for the data table.
	 */
	private Object[][] getTableData(Vector records)
	{
		Object[][] tableData = new Object[records.size()][columnNames.length];

		for(int i = 0; i < records.size(); i++)
		{
            CsVocabValue vv = (CsVocabValue)records.elementAt(i);
            // The value object itself fills the one column, so selections hand back CsVocabValue
            // records for edit and delete.
            tableData[i][0] = vv;
		}

		return tableData;
	}

	/**
	 *  Gets the Popup attribute of the CsVocabValuesNode object which
	 *  describes the right button popup menu for this node in the viewer. The
	 *  visible node panel holding the objects in this node will have the New...
	 *  menu item
	 *
	 * @return    The Popup value
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		popup.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem(
		"New...", "New Vocab Value Command", this));
		return popup;
	}

	/**
	 *  Gets the ReadPermission attribute of the CsVocabValuesNode object that
	 *  returns true if the current admin user has the read permission of this
	 *  administerable object.
	 *
	 * @return    The ReadPermission value
	 */
	public boolean hasReadPermission()
	{
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 *  Gets the Icon attribute of the TableDisplayControlPanelNode object.
	 *  Lazy loads the icon.
	 *
	 * @return    The Icon value
	 */
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-server-vocab-values-node-icon.gif");

		return treeIcon;
	}

	/**
	 *  Gets the DisplayPopupMenu attribute of the CsVocabValuesNode object.
	 *  The DisplayPopupMenu will have New..., Edit..., and Delete
	 *  menu items.
	 *
	 * @param  l          The ActionListener to use with the menu items.
	 * @param  numSelect  The number of items selected.
	 * @return            The newly created JPopupMenu.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener l, int numSelect)
	{
		return CollectionServerNode.createServerNodePopupMenu(l, numSelect,
			collectionServerNode.getAdminAccount(), "New Vocab Value Command",
			"Edit Vocab Value Command", "Delete Vocab Value Command");
	}

	/**
	 *  Handles an action on a right button popup menu item without a selection.
	 *
	 * @param  e  The action event carrying the command string.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// With a null selection only New has an effect; Edit and Delete require selected rows.
		actionPerformed(e.getActionCommand(), null);
	}

	/**
	 *  Handles an action on a right button popup menu item or button.  This is
	 *  called by a menu item action listener.
	 *
	 * @param  actionCommand    The action command string to handle.
	 * @param  selectionVector  The vector of items for the command.
	 */
	public void actionPerformed(String actionCommand, Vector selectionVector)
	{
		if (actionCommand.equals("New Vocab Value Command"))
			createNewVocabValue();

		else if (actionCommand.equals("Delete Vocab Value Command"))
		{
			// Any non-empty selection goes to removeVocabValues, which still asks for
			// confirmation.
			if (selectionVector != null && selectionVector.size() > 0) {
				removeVocabValues(selectionVector);
			}
		}
		else if (actionCommand.equals("Edit Vocab Value Command"))
		{
			// Edit acts only when exactly one row is selected.
			if (selectionVector != null && selectionVector.size() == 1)
				editVocabValue((CsVocabValue)selectionVector.firstElement());
		}
	}

	/**
	 *  Handles a double click on a vocabulary value in the viewer table display.
	 *
	 * @param  obj  The double clicked vocabulary value.
	 */
	public void defaultItemAction(Object obj)
	{
		if (obj != null) editVocabValue((CsVocabValue)obj);
	}

	/**
	 *  Asks the Collection Server to create a new vocabulary value for this field.
	 */
	public void createNewVocabValue()
	{
        // The new value gets the next free ID for this field before its text is entered; the edit
        // window then fills it in.
        collectionServerNode.getCollectionServer().addDataObject(new CsVocabValue(fieldID, collectionServerNode.getCollectionServer().getCollectionServerConnector().getNextValidVocabValueID(fieldID), collectionServerNode.getCollectionServer()));
	}

	/**
	 *  Asks the Collection Server to remove the given vocabulary values.
	 *
	 * @param  aliases  The Vector of vocabulary values to be removed.
	 */
	public void removeVocabValues(Vector aliases)
	{
		debugOut("Removing VocabValues: " + aliases);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected vocabulary values?", "Delete Confirmation"))
		{
			for (int i = 0; i < aliases.size(); i++)
			{
				CsVocabValue vv = (CsVocabValue)aliases.elementAt(i);
				collectionServerNode.getCollectionServer().removeDataObject(vv);
                // The vocabularies node is told of each removed value so its child for this field
                // can be refreshed.
                collectionServerNode.vocabulariesNode.updateNodeChild(vv);
			}
			// The table is reloaded once after all removals, not after each one.
			updateInformationDisplay();
		}
	}

	/**
	 *  Asks the Collection Server to begin editing the given vocab value.
	 *
	 * @param  alias  The vocabulary value to edit.
	 */
	public void editVocabValue(CsVocabValue alias)
	{
		debugOut("Editing VocabValue: " + alias);
        collectionServerNode.getCollectionServer().editDataObject(alias);
	}

	//--------------------------------------------------------------------------
	// misc and debugging
	//--------------------------------------------------------------------------

	/** Routes debug string through the Debug API with default debugLevel. */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/** Routes debug string through the Debug API. */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("CsVocabValuesNode: " + msg, level);
	}

}
