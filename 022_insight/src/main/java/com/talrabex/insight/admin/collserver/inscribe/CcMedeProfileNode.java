package com.talrabex.insight.admin.collserver.inscribe;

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
*   Parent node of the MEDE profiles nodes.
*/
public class CcMedeProfileNode  extends NodeParent{

	protected CollectionServerNode collectionServerNode = null;
	/**
	*   Constructor.
	*   @param collectionServerNode
	*/
	public CcMedeProfileNode(CollectionServerNode collectionServerNode){
 		super(collectionServerNode.getCollectionServer().getInsightAdministrator(),
			"Profile Privileges",
			true);

 		this.collectionServerNode = collectionServerNode;

 		// Children are built once at construction from the current configurations.
 		refreshChildNodes(false);
 	}

	/**
	*   Creates this node children determiners.
	*/
	public Vector getChildDeterminants() {
		// Each configuration returned here becomes one child node.
		return collectionServerNode.getCollectionServer().getConfigurations();
	}

	/**
	*   Creates each child node.
	*/
	public NodeChild createNewNodeChild(int childDeterminent, String childDeterminantName) {
		// Creates a child for one determinant, identified by its id and display name.
		return new CcMedeProfileNodeChild(getCollectionServerNode().getCollectionServer().getInsightAdministrator(),
			this, childDeterminent, childDeterminantName, false);
	}

	/**
	 * This node has no detail view, so it returns an empty label.
	 */
	public JComponent getDisplayComponent(){
		return new JLabel();
	}

	/**
	*	Defines the right-click popup menu.
	*
	*	@return JPopupMenu
	*/
	public JPopupMenu getPopup() { return null; }

	/**
	*  Determines whether access to this level of the tree is permitted.
	*
	*  @return <code>true</code> if the admin account permission allow this operation.
	*/
	public boolean hasReadPermission(){
		// Read access is governed by server permission 1.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	* Get the icon this node renders with.
	*
	* @return ImageIcon
	*/
	public ImageIcon getIcon(){
 	    // The icon is created once and cached in treeIcon.
 	    if (treeIcon == null)
 			treeIcon = IconMaker.createImage("images/collection-server-profiles-node-icon.gif");
		return treeIcon;
 	}

 	/**
 	*   Gets the collection server node parent of this node.
 	*   @return CollectionServerNode
 	*/
 	public CollectionServerNode getCollectionServerNode(){
 		return collectionServerNode;
 	}

    public static void debugOut(String message) {
        debugOut(message, 2);
    }

    public static void debugOut(String message, int level) {
        Debug.debugOut("CcMedeProfileNode: " + message, level);
    }

}
