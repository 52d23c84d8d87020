package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.NodeChild;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
* Implements the "Map objects-to-media" tree node.
* Its menu commands are handled by the parent collection node.
*
* @see CcObjectMediaMappingEditComponent
*/
public class CcObjectMediaMapNode
	extends TableDisplayControlPanelNode
	implements NodeChild
{

	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	*/
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	* @param level  The debug level of the current message.
	*/
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("CcObjectMediaMapNode: " + s, level);
	}

	/** A reference to the parent collection node. */
	protected CollectionNode collectionNode = null;

	/**
	 * Returned by getDeterminantIndex(); it is the position given by the parent when this node was
	 * built.
	 */
	protected int nodeChildIndex = 0;

	/**
	* Constructor.  The collection node referenced here is saved for later use
	* as the handler of this node's menu commands.
	*
	* @param collectionNode  The CollectionNode for this collection.
	* @param nodeChildIndex  The index of this node among its parent's children.
	*/
	public CcObjectMediaMapNode(CollectionNode collectionNode, int nodeChildIndex) {

		// The administrator is reached through the collection node, so collectionNode must not be
		// null here.
		super(collectionNode.getCollectionServerNode().getCollectionServer()
			.getInsightAdministrator(), "Map objects-to-media", false);

		this.collectionNode = collectionNode;
		this.nodeChildIndex = nodeChildIndex;
	}

	/** Does nothing for this node. */
	public void updateInformationDisplay() {}

	/**
	* Returns a context popup menu for this node.  The only menu item is the
	* "Run" menu item, which is handled by the CollectionNode.
	*
	* @return A JPopupMenu with the menu items for this node.
	*/
	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();
		AdminAccount account = collectionNode.getCollectionServerNode()
			.getAdminAccount();

		// The "Run" command is sent to the collection node as its listener, not to this node,
		// which is why actionPerformed below is empty.
		menu.add(account.createMenuItem("Run", "Edit-map-objects-images",
										collectionNode));
		return menu;
	}

	/**
	* Returns whether the current admin user has read permission on
	* this node.
	*
	* @return Whether the current admin user has read permission on this node.
	*/
	public boolean hasReadPermission() {

		// Read access requires server permission 1 on the administered server's account.
		return collectionNode.getCollectionServerNode().getAdministeredServer()
				.getAdminAccount().hasServerPermission(1);
	}


    /**
	* Returns the tree icon so it can be displayed on this node.
	*
	* @return The tree icon for this node.
	*/
    public ImageIcon	getIcon() {

		// The icon is created on first request and cached in treeIcon after that.
		if (treeIcon == null) {

			treeIcon = IconMaker.createImage(
				"images/collection-creation-object-image-mapping-icon.gif");
		}
		return treeIcon;
	}


	public int	getDeterminantIndex() {

		return this.nodeChildIndex;
	}


	/**
	 * Left empty because the commands from this node's menus are given to the collection node as
	 * their listener.
	 */
	public void actionPerformed(String command, Vector idParams) {


	}


	public void defaultItemAction (Object object) {

	}


    public JPopupMenu getDisplayPopupMenu(ActionListener l, int itemIndex) {

		JPopupMenu menu = new JPopupMenu();
		AdminAccount account = collectionNode.getCollectionServerNode().getAdminAccount();

		// Uses the same command as getPopup(), but the item is built through the permitted-server
		// factory; the listener and itemIndex arguments are not used.
		menu.add(account.createPermittedServerMenuItem ("Edit Object Media Mappings", "Edit-map-objects-images", collectionNode));
		return menu;
	}
}
