package com.talrabex.insight.admin.collserver.profile;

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
 * Acts as Parent Node for CollectionServerProfileNodeChilds.
 */
public class CollectionServerProfileNode extends NodeParent
{
	// Member Variables
	protected CollectionServerNode collectionServerNode = null;
	
	/**
	 * Constructs a new CollectionServerProfileNode.
	 * 
	 * @param collectionServerNode The CollectionServerNode of which this is a Node.
	 */
	public CollectionServerProfileNode(CollectionServerNode collectionServerNode)
	{
		// Set the member variables.
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Profiles" , true);
		// Must be set before refreshChildNodes, which calls getChildDeterminants and reads
		// collectionServerNode.
		this.collectionServerNode = collectionServerNode;
		
		// Load the children.
		refreshChildNodes(false);
	}
	
	/**
	 * Returns the collection server configurations that determine the child nodes.
	 */
	public Vector getChildDeterminants()
	{				
		// Each configuration in this Vector becomes one child node, so the list of profiles
		// follows the list of configurations.
		return collectionServerNode.getCollectionServer().getConfigurations();
	}

	/**
	 * This is used to create a new NodeChild from a child determinant retrieved above
	 */
	public NodeChild createNewNodeChild(int index, String name)
	{
		// The trailing false is passed to every child the same way, whatever its index or name.
		return new CollectionServerProfileNodeChild(
			getCollectionServerNode().getCollectionServer()
				.getInsightAdministrator(), this, index, name, false);
	}
	
	/**
	 * Returns the DisplayComponet for this CollectionServerProfileNode.
	 *
	 * @return The DisplayComponet for this CollectionServerProfileNode.
	 */ 
	public JComponent getDisplayComponent()
	{
		return new JLabel();
	}
	
	/**
	 * Gets the popup menu.
	 *
	 * @return The popup menu.
	 */ 
	public JPopupMenu getPopup()
	{
		// No context menu is offered for this node.
		return null;
	}
	
    /**
     * Checks if this CollectionServerProfileNode has read permission.
     *
	 * @return True if read permission.
	 */
	public boolean hasReadPermission() 
	{
		// Read access depends on server permission 1 of the administering account.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	
	 /**
	  * Get the icon.
	  *
	  * @return The icon.
	  */
	 public ImageIcon getIcon()
	 {   
		 // The icon is created on first use and then cached in treeIcon.
		 if (treeIcon == null)
		 {
			 treeIcon = IconMaker.createImage("images/collection-server-profiles-node-icon.gif");
		 }
		 
		 return treeIcon;
	 }
	 
	 /**
	  * Gets the CollectionServerNode.
	  *
	  * @return The CollectionServerNode.
	  */
	 public CollectionServerNode getCollectionServerNode()
	 {
		 return collectionServerNode;
	 }
	
	/**
	 * Prints this debug out to the console.
	 *
	 * @param out
	 */
	public static void debugOut(String out)
	{
		debugOut(out, 2);
	}

	/**
	 * Prints this debug out to the console based on its level.
	 *
	 * @param out
	 * @param level The debug statement level.
	 */
	public static void debugOut(String out, int level)
	{
		Debug.debugOut("CollectionServerProfileNode: " + out, level);
	}
}
