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
 *	<B>Description:</B> A NodeParent for Profiles.
 */
public class CollectionServerProfileNode extends NodeParent
{
	//**********************
	//* Member Variables
	//**********************
	
	/** A reference to the CollectionServerNode which owns this node. */
	protected CollectionServerNode collectionServerNode = null;
	

	//**********************
	//* Constructors
	//**********************

	/**
	 *	<B>Description:</B> A construct which sets the CollectionServerNode reference.
	 *
	 *	@param collectionServerNode a reference to the CollectionServerNode which owns this node.
	 */
	public CollectionServerProfileNode(CollectionServerNode collectionServerNode)
	{
		// The owning node must be non-null here, since its administrator is read before
		// this.collectionServerNode is set.
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Profiles", true);
		// Assigned before refreshChildNodes runs below, because building the children calls
		// getChildDeterminants and createNewNodeChild, which both read this field.
		this.collectionServerNode = collectionServerNode;
		// Populate the node now 
		refreshChildNodes(false);
	}
	

	//**********************
	//* Public Methods
	//**********************

	/**
	 *	<B>Description:</B> Returns a Vector of Configurations whose child nodes will be returned in getChildren().
	 *
	 *	@return A Vector of Configurations.
	 */
	public Vector getChildDeterminants()
	{
		// Each Configuration returned here becomes one child node, so an empty Vector leaves the
		// Profiles folder with no children.
		return collectionServerNode.getCollectionServer().getConfigurations(true);
	}
	

	/**
	 * <B>Description:</B> Creates a new CollectionServerProfileNodeChild.
	 *
	 * @param id a child object's ID (such as a collection ID).
	 * @param name a child object's name.
	 * @return a new NodeChild.
	 */
	public NodeChild createNewNodeChild(int id, String name)
	{
		// ignore Personal Collection on a non-personal collection server
		if (name.equals("Personal Collections") && !getCollectionServerNode().isPersonalCollectionServer())
		{
			// A null child is returned for the "Personal Collections" configuration unless the
			// server is a personal collection server, so callers must accept null and skip it.
			return null;
		}
		// Children are always created non-editable; the id given here becomes the child's
		// collection ID, which picks the profiles it shows.
		return new CollectionServerProfileNodeChild(
			getCollectionServerNode().getCollectionServer().getInsightAdministrator(), this, id, name, false);
	}
	

	/**
	 *	<B>Description:</B> Gets the DisplayComponent for this node.  Returns an empty JLabel.
	 *
	 *	@return the DisplayComponent for this node.
	 */
	public JComponent getDisplayComponent()
	{
		return new JLabel();
	}
	

	/**
	 *	<B>Description:</B> Returns null, as this node has no popup menu.
	 *
	 *	@return null.
	 */
	public JPopupMenu getPopup()
	{
		return null;
	}


	/**
	 *	<B>Description:</B> Returns boolean to indicate if the administrator has read permission.
	 *	Inherits permission of parent.
	 *
	 *	@return a boolean which indicates if the administrator has read permission for this node.
	 */
	public boolean hasReadPermission()
	{
		// Permission code 1 is checked on the administered server's account; the child nodes use
		// the same check, so both levels share one read rule.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}
	

	/**
	 *	<B>Description:</B> Gets and caches the Profile folder icon image.
	 *
	 *	@return the Profile folder icon image.
	 */
	public ImageIcon getIcon()
	{
		// The icon is loaded once on first call and reused after that.
		if(treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-profiles-node-icon.gif");
		}

		return treeIcon;
	}


	/**
	 * Gets the CollectionServerNode which contains this.
	 * 
	 * @return a <code>CollectionServerNode</code> which contains this
	 */
	public CollectionServerNode getCollectionServerNode()
	{
		return collectionServerNode;
	}


	//*****************************
	//* Debug Stuff
	//*****************************

	/**
	 *	<B>Description:</B> A convenience method for sending output to standard out. Using this
	 *	method ensures the name of this class is inserted in front of the outputted message. Output
	 *	is set to level 2.
	 *
	 *	@param out the message to be outputted.
	 */
	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}
	

	/**
	 *	<B>Description:</B> A convenience method for sending output to standard out. Using this
	 *	method ensures the name of this class is inserted in front of the outputted message.
	 *
	 *	@param out the message to be outputted.
	 *
	 *	@param level the level to print the message.
	 */
	public static void debugOut(String out, int level)
	{
		Debug.debugOut("CollectionServerProfileNode: " + out, level);
	}
}
