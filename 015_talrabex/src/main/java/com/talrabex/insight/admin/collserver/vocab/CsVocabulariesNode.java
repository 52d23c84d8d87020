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

/**
 * This class is the child of CollectionServerNode and handles the vocabulary nodes for that server.
 */
public class CsVocabulariesNode
    extends NodeParent
{
	/**
	 * The collection server node whose server supplies both the vocabulary fields and the admin
	 * account used for permission checks.
	 */
	protected CollectionServerNode collectionServerNode = null;

	public CsVocabulariesNode(CollectionServerNode collServerNode)
	{
		super(collServerNode.getCollectionServer().getInsightAdministrator(), "Vocabularies", true);

		collectionServerNode = collServerNode;

		try
		{
			// Children are built once at construction; any exception here leaves the node with no
			// vocabulary children rather than failing the tree.
			refreshChildNodes(false);
		}
		catch(Exception e)
		{
			// Failures while building the child nodes are ignored
		}
	}

	/**
	 * Each field returned by the collection server becomes one vocabulary child node, so an empty
	 * vector yields no children.
	 */
	public Vector getChildDeterminants()
	{
		return collectionServerNode.getCollectionServer().getFields(null);
	}

	/**
	 * Creates a new child node, based on the index of the child determinant, and child determinant string
	 * representation, provided to it.
	 *
	 * @param index The index corresponding to the indexed child determinant.
	 * @param name  The String value of the indexed child determinant.
	 *
	 * @return The newly created child node.
	 */
	public NodeChild createNewNodeChild(int index, String name)
	{
		return new CsVocabValuesNode(collectionServerNode, index, name);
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
		// Read access to vocabularies follows server permission 1 of the administered server's
		// admin account.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon()
	{
		// The icon is loaded on first request and reused afterwards.
		if(treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-vocabularies-node-icon.gif");
		}

		return treeIcon;
	}

	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int level)
	{
		Debug.debugOut("CsVocabulariesNode: " + out, level);
	}
}
