package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.NodeChild;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CcObjectMediaMapNode
	extends TableDisplayControlPanelNode
	implements NodeChild
{
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("CcObjectMediaMapNode: " + msg, level);
	}

	//**************************************
	// Instance variables
	//**************************************

	protected CollectionServerNode serverNode;
	protected int nodeChildIndex;

	/**
	 * serverNode must not be null; the super call dereferences it before the field is set.
	 */
	public CcObjectMediaMapNode(CollectionServerNode serverNode, int nodeChildIndex)
	{
		super(serverNode.getCollectionServer().getInsightAdministrator(),
				"Map objects-to-media",
				false);
		this.serverNode = serverNode;
		this.nodeChildIndex = nodeChildIndex;
	}

	/**
	 * Update the information for this node
	 */
	public void updateInformationDisplay()
	{

	}

	/**
	 * This method returns the information for the popup menu for this
	 * admin node.
	 *
	 * @return The JPopupMenu.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(serverNode.getAdminAccount().createMenuItem("Run",
				"Edit-map-objects-images",
				serverNode));
		return(menu);
	}

    public boolean hasReadPermission()
    {
		// Permission 1 governs read access to this node; the meaning of the number is set in the
		// admin account.
		return(serverNode.getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	/**
	 * Get the display icon for this node
	 *
	 * @return the icon
	 */
	public ImageIcon getIcon()
	{
		// The icon is created once on first request and then reused.
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-creation-object-image-mapping-icon.gif");
		}
		return(treeIcon);
	}

	/**
	 * Get the index of this contents panel relative to its parent node
	 *
	 * @return The index value.
	 */
	public int getDeterminantIndex()
	{
		return(nodeChildIndex);
	}

	/**
	 * This method is implemented from NodeChild.  It returns a menu holding
	 * the permitted item for editing object media mappings.
	 *
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener theListener, int selectedIndex)
	{
		JPopupMenu menu = new JPopupMenu();

		// Unlike getPopup, this item goes through the permission-checked factory, so it is offered
		// only to permitted accounts.
		menu.add(serverNode.getAdminAccount().createPermittedServerMenuItem("Edit Object " +
				"Media Mappings", "Edit-map-objects-images", serverNode));

		return(menu);
	}

	/**
	 * Handles an action on the selected nodes; does nothing here.
	 *
	 */
	public void actionPerformed(String actionName, Vector selectedNodes){}

	/**
	 * This method is implemented from the NodeChild interface.
	 *
	 */
	public void defaultItemAction(Object selectedNode){}
}
