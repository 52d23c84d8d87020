/*
 * Parent tree node for vocabularies, with one CsVocabValuesNode child per field of the collection
 * server. getChildDeterminants supplies the server's fields, and createNewNodeChild turns each
 * determinant and name into a child, passing the determinant on as the field ID. The node itself
 * shows an empty label and offers no popup menu.
 */
package com.talrabex.insight.admin.collserver.vocab;

import com.talrabex.insight.admin.NodeChild;
import com.talrabex.insight.admin.NodeParent;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class CsVocabulariesNode extends NodeParent
{
    protected CollectionServerNode collectionServerNode = null;

    public CsVocabulariesNode(CollectionServerNode collectionServerNode)
    {
        super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Vocabularies", true);
        this.collectionServerNode = collectionServerNode;
        try
        {
            // Children are built as soon as the node is constructed; any exception is swallowed,
            // so the node is still created and may start without children.
            refreshChildNodes(false);
        }
        catch(Exception e)
        {
        }
    }

    public Vector getChildDeterminants()
    {
        return collectionServerNode.getCollectionServer().getFields();
    }

    public NodeChild createNewNodeChild(int dvDeterminant, String childName)
    {
        // The determinant becomes the child's field ID, and the child name becomes the field name
        // used in its label.
        return new CsVocabValuesNode(collectionServerNode, dvDeterminant, childName);
    }

    public JComponent getDisplayComponent()
    {
        return new JLabel();
    }

    public JPopupMenu getPopup()
    {
        return null;
    }

    public boolean hasReadPermission()
    {
        return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon()
    {
        if (treeIcon == null)
            treeIcon = IconMaker.createImage("images/collection-server-vocabularies-node-icon.gif");

        return treeIcon;
    }

    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    public static void debugOut(String msg, int sev)
    {
        Debug.debugOut("CsVocabulariesNode: " + msg, sev);
    }
}
