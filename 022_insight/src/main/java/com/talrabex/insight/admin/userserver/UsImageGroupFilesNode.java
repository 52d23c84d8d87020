package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.userserver.usergroup.UsUserGroupNode;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroup;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/** A UsImageGroupFilesNode represents an image group files node in the administration
 * tree (contained by a user server node.)
 *<p>
 * The information panel shows the image group file path of the node's parent user server.
 *<p>
 *
 * @see com.talrabex.insight.admin.userserver.UserServerNode
 * @see com.talrabex.insight.admin.TableDisplayControlPanelNode
 */

public class UsImageGroupFilesNode extends TableDisplayControlPanelNode
{
	//------------------------------------------------------------------------------
	// Debug stuff
	//------------------------------------------------------------------------------


	/**
	* Prints debug messages at the default debug level.
	*/
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}


	/**
	* Prints debug messages at the given debug level.
	*/
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("UsImageGroupFilesNode: " + msg, debugLevel);
	}


	//-----------------------------------------------------------------------------------
	// Variables
	//-----------------------------------------------------------------------------------


	// the user server node of which this image group files node is a child node
	protected UserServerNode userServerNode = null;

	// the user server object with which this image group files node is associated
	protected UserServer userServer = null;

	// a hash of the child user group nodes for easy access
	protected Hashtable childNodes = new Hashtable();


	//-----------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------


	/**
	* Constructor that accepts the parent user server node.
	*/
	public UsImageGroupFilesNode(UserServerNode userServerNode)
	{
		// The parent node must not be null. It is dereferenced here, before the check below.
		super(userServerNode.getUserServer().getInsightAdministrator(), "Image Group Files", true);

		this.userServerNode = userServerNode;
		if (userServerNode != null)
		{
			this.userServer = userServerNode.userServer;
		}

		// There is one column, and updateInformationDisplay always puts exactly one row in it.
		columnNames = new Object[]{"Image Group File Path"};
	}


	//---------------------------------------------------------------------------------------------
	// update functions
	//---------------------------------------------------------------------------------------------


  	/**
  	* Refreshes the image group file path information displayed in the information panel when
  	* the node is selected.
  	*/
  	public void updateInformationDisplay()
  	{
  		// A new path object is built on every refresh so the row shows the parent's current path.
  		// The user group children are then rebuilt, which reloads the groups.
  		tableModel.setDataVector(new Object[][]{{new UsImageGroupFilePath(userServerNode)}}, columnNames);
  		addUserGroupChildren();
  	}


	//---------------------------------------------------------------------------------------------------------
	// child functions
	//---------------------------------------------------------------------------------------------------------


	/**
	* Adds all the user group children to the image group files node.
	*/
	public void addUserGroupChildren()
	{
		// The no-argument getUserGroups always reloads from the server. Without read permission it
		// gives an empty Vector, which clears all children.
		addUserGroupChildren(userServerNode.getUserServer().getUserGroups());
	}


	/**
	* Adds all of the given user groups as children of the image group files node.
	*/
	private void addUserGroupChildren(Vector groups)
	{
		// A null list leaves the existing children and the lookup table as they were. An empty
		// list removes them all.
		if (groups == null) return;

		// remove all children
		removeAllChildren();

		// The table is replaced rather than kept, so no entry outlives its removed child.
		childNodes = new Hashtable();

		UsUserGroupNode currentUserGroupNode = null;

		for (Iterator it = groups.iterator(); it.hasNext(); )
		{
			// Each child gets the user server node, not this node, as its parent reference. If two
			// groups are equal as table keys, only the last node stays in childNodes, though both
			// are added to the tree.
			currentUserGroupNode = new UsUserGroupNode(
				userServerNode, (UserServerUserGroup)it.next());

			// keep the child in our table for easy access later.
			childNodes.put(currentUserGroupNode.getUserGroup(), currentUserGroupNode);

			// add the user group node to our image group files node
			add(currentUserGroupNode);
		}
	}


	/**
	* Returns the popup with the appropriate menu items.
	*/
	public JPopupMenu getPopup()
	{
		// The command string must match the one tested in actionPerformed. Here the parent user
		// server node services the item.
		JPopupMenu menu = new JPopupMenu();

		// add the image group file path editing menu item
		menu.add(userServerNode.getAdminAccount().createPermittedServerMenuItem
			("Set image group file path", "Edit Image Group File Path", userServerNode));

		return menu;
	}


	//-------------------------------------------------------------------------------------------------------------------
	// Image Group File permission functions
	//-------------------------------------------------------------------------------------------------------------------


	/**
	* Method that determines whether read permission is granted for the image group files branch by its parent
	* user server node.
	*
	* @returns boolean indicating whether or not read permission is granted
	*/
	public boolean hasReadPermission()
	{
		// Read access is decided only by the account of the parent's administered server.
		return userServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}


	//------------------------------------------------------------------------------------
	// IControlPanelNode implementation
	//------------------------------------------------------------------------------------


	/**
	* Returns the icon to be used to represent images groups files at the tree and table level.
	*
	* @return ImageIcon the node's icon
	*/
	public ImageIcon getIcon()
	{
		// The icon is loaded on the first call and cached in treeIcon for later calls.
		if (treeIcon == null)
	    {
			treeIcon = IconMaker.createImage("images/user-server-image-group-files-node-icon.gif");
	    }
	    return treeIcon;
	}


	/**
	* Returns the popup menu that is appropriate for the specified row.
	*
	* @param listener ActionListener the listener that services this popup's actions
	* @param selectedRow int the row to get the popup from
	* @return JPopupMenu the appropriate popup menu
	*/
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectedRow)
	{
		JPopupMenu menu = new JPopupMenu();

		// the same menu item as in the tree-node popup, serviced by the given listener
		menu.add(userServerNode.getAdminAccount().createPermittedServerMenuItem
			("Set image group file path", "Edit Image Group File Path", listener));

		return menu;
	}


	/**
	* Called when an Actionlistener detects a popup menu action.  Performs the specified action on the
	* specified set of objects if it is appropriate to do so.  The following actions are supported:
	* <ul>
	*   <li>Edit Image Group File Path
	* </ul>
	*
	* @param actionCommand String the name of the action to perform
	* @param selectedObjects Vector the set of objects on which to perform the action
	*/
	public void actionPerformed(String actionCommand, Vector selectedObjects)
	{
		// actionCommand must not be null.
		if (actionCommand.equals("Edit Image Group File Path"))
		{
			// Only a single selection opens the editor, and null, empty or multiple selections do
			// nothing. The selected object itself is not used.
			if(selectedObjects != null && selectedObjects.size() == 1)
			{
				userServerNode.editImageGroupFilePath();
			}
		}
	}


	/**
	* Opens the image group file path editor of the parent user server node.
	*/
	public void defaultItemAction(Object defaultObject)
	{
		// defaultObject is ignored, and the parent's path is always the one edited.
		userServerNode.editImageGroupFilePath();
	}
}
