package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.NodeChild;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * <p>
 * Title: CcJoinsNode.java
 * </p>
 * <p>
 * Description: Control Panel section to view modification of joins
 * </p>
 **/
public class CcJoinsNode extends TableDisplayControlPanelNode implements NodeChild
{

	/** All logging goes through this method */
	public static void debugOut(String msg)
	{

		// Messages logged without a type use type 2.
		debugOut(msg, 2);
	}

	/** All logging goes through this method */
	public static void debugOut(String msg, int type)
	{

		Debug.debugOut(new StringBuffer().append("CcJoinsNode: ")
		                                 .append(msg).toString(), type);
	}

	protected CollectionServerNode serverNode = null;

	protected int nodeChildIndex = 0;


	/**
	 * Creates Colleciton Server Joins Node.
	 * @param collectionServerNode parent node
	 * @param determinantIndex index used to sort this node among its siblings
	 */
	public CcJoinsNode(CollectionServerNode collectionServerNode, int determinantIndex)
	{

		// The third constructor argument is false.
		super( collectionServerNode.getCollectionServer().getInsightAdministrator(),
		       "Edit joins",
		       false);

		this.serverNode = collectionServerNode;
		nodeChildIndex = determinantIndex;
	}

	/**
	 * The class specific part of updating the information display pane.
	 */
	public void updateInformationDisplay()
	{

		// does nothing here
	}

	/**
	 * @return Action menu popup
	 */
	public JPopupMenu getPopup()
	{

		JPopupMenu jpmActionMenu = new JPopupMenu();

		/////

		jpmActionMenu.add(serverNode.getAdminAccount().createPermittedServerMenuItem("Manage Insight Joins", "Edit-insight-joins", serverNode));

		// Only give them Inscribe joins if Inscribe has been enabled on the collection server.
		if (serverNode.getCollectionServer().isMedeEnabled())
		{
			// The InScribe item is added only when isMedeEnabled is true.
			jpmActionMenu.add(serverNode.getAdminAccount().createPermittedServerMenuItem("Manage InScribe Joins", "Edit-inscribe-joins", serverNode));
		}

		/////

		return jpmActionMenu;
	}

	/**
	 * Does the account have permissions to see this kind of node
	 * @return true if the account has the server permission
	 */
	public boolean hasReadPermission()
	{

		// Read access depends on server permission 1.
		return (serverNode.getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	/**
	 * @return Icon for join Node
	 */
	public ImageIcon getIcon()
	{

		// The icon is created on first use and then reused.
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-joins-node-icon.gif");
		}

		/////

		return treeIcon;
	}

	/**
	 * Returns the index which determines where this node should be sorted in the parents
	 * children nodes
	 * @return Index which to place this node in it's parents children
	 */
	public int getDeterminantIndex()
	{

		// This is the index passed to the constructor and is used to sort this node among its
		// siblings.
		return nodeChildIndex;
	}


	/**
	 * @param listener ActionListener which will be called back when actions
	 *            assosiated with the display itself are performed
	 * @param category Category of display actions need to be to be added to the popup menu
	 * @return null, this node has no display popup menu
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int category)
	{

		// Always null, so this node has no display popup menu.
		return null;
	}

	/**
	 * Receive all action events from the popup menu
	 * @param command activated menu item's command name
	 * @param infoObjects array of objects related to the menu selection
	 */
	public void actionPerformed(String command, Vector infoObjects)
	{
	}

	/**
	 * Deafult action from parent node
	 * @param selection currently activated object for this node
	 */
	public void defaultItemAction(Object selection)
	{
	}
}
