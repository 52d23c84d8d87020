/*
 * Shows the vocabulary values of a single field as a one-column table and handles creating,
 * editing and deleting them. It is a child node, and getDeterminantIndex reports its fieldID. The
 * table is filled from the server's getVocabValues for that field, with each cell holding the
 * value object itself. New values get their ID from the server connector and are handed to
 * addDataObject. Deletions ask for confirmation, remove each value through the server, tell the
 * parent vocabularies node about each one, and then redraw the table. Edits go to the server's
 * editDataObject.
 */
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

public class CsVocabValuesNode extends TableDisplayControlPanelNode implements ActionListener, NodeChild
{
    protected CollectionServerNode collectionServerNode = null;
    /**
     * Selects which field's values this node shows; CsVocabulariesNode passes a child determinant
     * in here, and getDeterminantIndex returns it.
     */
    protected int fieldID = 0;

    public CsVocabValuesNode(CollectionServerNode collectionServerNode, int aFieldID, String fieldName)
    {
        // The tree label is the field name plus " Vocabulary", e.g. Color becomes "Color
        // Vocabulary".
        super(collectionServerNode.getCollectionServer().getInsightAdministrator(), fieldName + " Vocabulary", false);
        this.collectionServerNode = collectionServerNode;
        fieldID = aFieldID;
        columnNames = new Object[] {"Value"};
    }

    public int getDeterminantIndex()
    {
        return fieldID;
    }

    public void updateInformationDisplay()
    {
        // Requests only this field's values and rebuilds the whole table on each call.
        tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getVocabValues(fieldID)), columnNames);
    }

    private Object[][] getTableData(Vector vocabs)
    {
        Object [][] outData = new Object[vocabs.size()][columnNames.length];
        CsVocabValue vocabValue = null;

        for(int i = 0; i < vocabs.size(); i++)
        {
            vocabValue = (CsVocabValue)vocabs.elementAt(i);
            // The cell holds the CsVocabValue itself, so its toString, which returns the value
            // text, is what the table shows.
            outData[i][0] = vocabValue;
        }

        return outData;
    }

    /**
     * Show a drop menu to allow the user to create a new entry.
     *@return a jpopup menu with the New option.
     */

    public JPopupMenu getPopup()
    {
        JPopupMenu outMenu = new JPopupMenu();

        // Unlike the user groups node, this node is the listener here, so New arrives at
        // actionPerformed(ActionEvent) below.
        outMenu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Vocab Value Command", this));

        return outMenu;
    }

    public boolean hasReadPermission()
    {
        return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon()
    {
        if (treeIcon == null)
            treeIcon = IconMaker.createImage("images/collection-server-vocab-values-node-icon.gif");

        return treeIcon;
    }

    public JPopupMenu getDisplayPopupMenu(ActionListener al, int justSelectedRow)
    {
        return CollectionServerNode.createServerNodePopupMenu(al, justSelectedRow, collectionServerNode.getAdminAccount(), "New Vocab Value Command", "Edit Vocab Value Command", "Delete Vocab Value Command");
    }

    public void actionPerformed(ActionEvent e)
    {
        // Menu events carry no selection, so rows is null here and only New can take effect;
        // delete and edit both require rows.
        actionPerformed(e.getActionCommand(), null);
    }

    public void actionPerformed(String command, Vector rows)
    {
        if (command.equals("New Vocab Value Command"))
        {
            createNewVocabValue();
        }
        else if (command.equals("Delete Vocab Value Command"))
        {
            if (rows != null && rows.size() > 0)
                removeVocabValues(rows);
        }
        else if (command.equals("Edit Vocab Value Command"))
        {
            if (rows != null && rows.size() == 1)
            {
                editVocabValue((CsVocabValue)rows.firstElement());
            }
        }
    }

    public void defaultItemAction(Object rowObject)
    {
        if (rowObject != null)
        {
            editVocabValue((CsVocabValue)rowObject);
        }
    }

    public void createNewVocabValue()
    {
        // Gets the next valid ID for this field from the connector, builds a value with empty text
        // using the short constructor, and hands it to addDataObject; this method writes nothing
        // to the database itself.
        collectionServerNode.getCollectionServer().addDataObject(new CsVocabValue( fieldID, collectionServerNode.getCollectionServer().getCollectionServerConnector().getNextValidVocabValueID(fieldID),collectionServerNode.getCollectionServer()));
    }

    public void removeVocabValues(Vector rows)
    {
        debugOut("Removing VocabValues: " + rows);

        // Nothing is removed unless the user confirms, and a single dialog covers every selected
        // row.
        if (insightAdministrator.showYesNoConfirmDialog("Are you sure you want to delete the selected vocabulary values?", "Delete Confirmation"))
        {
            CsVocabValue rec = null;

            for (int i = 0; i < rows.size(); i++)
            {
                rec = (CsVocabValue)rows.elementAt(i);
                collectionServerNode.getCollectionServer().removeDataObject(rec);
                collectionServerNode.vocabulariesNode.updateNodeChild(rec);
            }
            // The table is rebuilt once, after all removals, rather than after each row.
            updateInformationDisplay();
        }
    }

    public void editVocabValue(CsVocabValue rec)
    {
        debugOut("Editing VocabValue: " + rec);

        // The change goes through the server's editDataObject; this node does not modify the value
        // itself.
        collectionServerNode.getCollectionServer().editDataObject(rec);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                        DEBUGGING                                //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    public static void debugOut(String msg, int sev)
    {
        Debug.debugOut("CsVocabValuesNode: " + msg, sev);
    }
}
