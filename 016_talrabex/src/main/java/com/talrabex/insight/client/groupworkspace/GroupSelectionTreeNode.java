package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.ShareFolder;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * An extended version of DefaultMutableTreeNode for the group selection trees.
 *
 * Some static factory methods are provided for convenience. One factory method for each of the
 * possible node types (folder/header, group, presentation). All factory methods take an instance
 * of BaseGroupSelectionTree... this is used to trigger events on the group tree.
 */
public class GroupSelectionTreeNode extends DefaultMutableTreeNode
{
	// Debug
	public static void debugOut(String s) {
		// Messages without a level are logged at level 2.
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level) {
		Debug.debugOut("GroupSelectionTreeNode: " + s, level);
	}

	// Constants

	// Client Properties
	protected static final String BROWSE_OPTION = "BROWSE_OPTION";
	protected static final String GROUP_ATTRIBUTES = "GROUP_ATTRIBUTES";
	protected static final String PRESENTATION = "PRESENTATION";
	protected static final String TCI = "TCI";
	protected static final String USER_GROUP_SHELL = "USER_GROUP_SHELL";
	protected static final String UGS_FOLDER_ITEM = "UGS_FOLDER_ITEM";

	/**
	 * Read once when the class loads; an empty string is used if the resource is missing.
	 */
	protected static final String PU_DELETE_TEXT = InsightResourceBundleManager.getInstance().getResourceString("T_DELETE", null, null, "");

	// Factory methods to create treenodes based on different data types.

	/**
	 * Factory method for creating a group folder node.
	 */
	public static GroupSelectionTreeNode getFolderGroupNode(BaseGroupSelectionTree theTree, Object dataObject) {
		GroupSelectionTreeNode aNode = null;
		if (dataObject instanceof TrinityCollectionInfo) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo)dataObject;
			// Group type codes set here: 2 for collection info, 1 for a user group shell, 3 for a
			// share folder, 0 for the browse placeholder string.
			aNode = new GroupSelectionTreeNode(theTree, tci.getCollectionName(), GroupAttributes.COLLECTION_SERVER_GROUP);
			aNode.setTci(tci);
		}
		else if (dataObject instanceof UserGroupShell) {
			UserGroupShell shell = (UserGroupShell)dataObject;
			aNode = new GroupSelectionTreeNode(theTree, shell.getName(), GroupAttributes.USER_SERVER_GROUP);
			aNode.setUserGroupShell(shell);
		}
		else if (dataObject instanceof ShareFolder) {
			ShareFolder folder = (ShareFolder)dataObject;
			aNode = new GroupSelectionTreeNode(theTree, folder.getName(), GroupAttributes.USER_SERVER_GROUP_FOLDER);
			aNode.setUserGroupShellFolder(folder);
		}
		/* In place of the browse node for a server */
		else if (dataObject instanceof String) {
			aNode = new GroupSelectionTreeNode(theTree, (String)dataObject, GroupAttributes.LOCAL_DISK_GROUP);
		}

		// Other data types give null, and only the four types above become header nodes.
		if (aNode != null) {
			aNode.setHeaderNode(true);
		}
		return aNode;
	}

	/**
	 * Factory method for creating a group node.
	 */
	public static GroupSelectionTreeNode getGroupNode(BaseGroupSelectionTree theTree,
											   GroupAttributes groupAttributes) {
		// A null attributes object gives a null node rather than an exception.
		if (groupAttributes != null) {
			GroupSelectionTreeNode aNode = new GroupSelectionTreeNode(theTree, groupAttributes.getGroupName(),
				groupAttributes.getGroupType());
			aNode.setGroupNode(true);
			aNode.setGroupAttributes(groupAttributes);
			return aNode;
		}
		return null;
	}

	/**
	 * Factory method for creating a presentation node.
	 */
	public static GroupSelectionTreeNode getPresentationNode(BaseGroupSelectionTree theTree,
													  String presName, int groupType) {
		GroupSelectionTreeNode aNode = new GroupSelectionTreeNode(theTree, presName, groupType);
		aNode.setPresentationNode(true);
		return aNode;
	}

	// These are the properties we need
	protected String nodeName;
	protected int groupType;

	protected boolean isHeaderNode;
	protected boolean isGroupNode;
	protected boolean isPresentationNode;
	protected boolean isUGSFolder;

	protected Map clientProps = null;

	protected boolean isLoaded = false;
	protected BaseGroupSelectionTree theTree = null;

	/**
	 * Creates an object of GroupSelectionTreeNode.
	 */
	public GroupSelectionTreeNode(BaseGroupSelectionTree theTree, String nodeName, int groupType) {
		// The user object is set to the node itself so the tree renders it through toString, which
		// returns nodeName.
		super(new Object(), true);
		this.theTree = theTree;
		setUserObject(this);
		this.nodeName = nodeName;
		this.groupType = groupType;
	}

	//////////
	// Methods for returning toplevel properties.
	//////////

	/**
	 * Returns the name of this node.
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Returns the group type of this node.
	 */
	public int getGroupType() {
		return groupType;
	}

	/**
	 * Returns true if the selected tree is a header node, false otherwise.
	 */
	public boolean isHeaderNode() {
		return isHeaderNode;
	}

	/**
	 * Returns true if this node is a group node, false otherwise.
	 */
	public boolean isGroupNode() {
		return isGroupNode;
	}

	/**
	 * Returns true if this node is a presentation node, false otherwise.
	 */
	public boolean isPresentationNode() {
		return isPresentationNode;
	}

	/**
	 * Returns true if this node is a User Group Shell Folder node, false otherwise.
	 */
	public boolean isFolderNode() {
		return isUGSFolder;
	}

	/**
	 * Returns true if this node's children have already been loaded.
	 */
	synchronized public boolean isLoaded() {
		return isLoaded;
	}

	// Public Methods to Get/Set properties ///////

	/**
	 * Returns the browse option of this node.  Only the special node "(browse ...)"
	 * will have this property set and it will be set to true.
	 */
	public boolean isBrowseOption() {
		return (getClientProperty(BROWSE_OPTION) instanceof Boolean ?
				((Boolean)getClientProperty(BROWSE_OPTION)).booleanValue() : false);
	}

	/**
	 * Returns the collection info of this node, or null if none is set.
	 */
	public TrinityCollectionInfo getTci() {
		if (getClientProperty(TCI) instanceof TrinityCollectionInfo)
			return (TrinityCollectionInfo)getClientProperty(TCI);
		return null;
	}

	/**
	 * Returns the user group shell of this node, or null if none is set.
	 */
	public UserGroupShell getUserGroupShell() {
		if (getClientProperty(USER_GROUP_SHELL) instanceof UserGroupShell)
			return (UserGroupShell)getClientProperty(USER_GROUP_SHELL);
		return null;
	}

	/**
	 * Returns the user group shell folder item of this node, if it is a folder node, or null otherwise.
	 */
	public ShareFolder getShareFolder() {
		if (getClientProperty(UGS_FOLDER_ITEM) instanceof ShareFolder)
			return (ShareFolder)getClientProperty(UGS_FOLDER_ITEM);
		return null;
	}

	/**
	 * Returns the group attributes of this node, if it is a group node, or null otherwise.
	 */
	public GroupAttributes getGroupAttributes() {
		if (getClientProperty(GROUP_ATTRIBUTES) instanceof GroupAttributes)
			return (GroupAttributes)getClientProperty(GROUP_ATTRIBUTES);
		return null;
	}

	/**
	 * Returns the presentation of this node, or null if none is set.
	 */
	public ImageSeries getPresentation() {
		if (getClientProperty(PRESENTATION) instanceof ImageSeries)
			return (ImageSeries)getClientProperty(PRESENTATION);
		return null;
	}

	/**
	 * Sets the group type property.
	 */
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	/**
	 * Sets the header node property.
	 */
	public void setHeaderNode(boolean headerNode) {
		this.isHeaderNode = headerNode;
	}

	/**
	 * Sets the group node property.
	 */
	public void setGroupNode(boolean groupNode) {
		this.isGroupNode = groupNode;
	}

	/**
	 * Sets the presentation node property.
	 */
	public void setPresentationNode(boolean presentationNode) {
		this.isPresentationNode = presentationNode;
	}

	/**
	 * Sets the folder node property.
	 */
	public void setFolderNode(boolean isFolder) {
		this.isUGSFolder = isFolder;
	}

	/**
	 * Sets whether the children of this node are currently loaded.
	 */
	synchronized public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
		// This leaves isUGSFolder unchanged whatever it held.
		if (this.isUGSFolder)
			this.isUGSFolder = true;
	}

	/**
	 * Sets the browse option property.
	 */
	public void setBrowseOption(boolean browseOption) {
		// Unlike the other setters, this always stores a value, so false is recorded as well as
		// true.
		this.putClientProperty(BROWSE_OPTION, new Boolean(browseOption));
	}

	/**
	 * Sets the collection info property.
	 */
	public void setTci(TrinityCollectionInfo tci) {
		this.putClientProperty(TCI, tci);
	}

	/**
	 * Sets the user group shell property.
	 */
	public void setUserGroupShell(UserGroupShell shell) {
		this.putClientProperty(USER_GROUP_SHELL, shell);
	}

	/**
	 * Sets the user group shell folder item property.
	 */
	public void setUserGroupShellFolder(ShareFolder folder) {
		this.putClientProperty(UGS_FOLDER_ITEM, folder);
		this.isUGSFolder = folder != null;
	}

	/**
	 * Sets the group attributes property.
	 */
	public void setGroupAttributes(GroupAttributes groupAttributes) {
		this.putClientProperty(GROUP_ATTRIBUTES, groupAttributes);
	}

	/**
	 * Sets the presentation property.
	 */
	public void setPresentation(ImageSeries presentation) {
		this.putClientProperty(PRESENTATION, presentation);
	}

	// JDK Overrides /////

	/**
	 * Puts a client settable property into the client properties map.
	 */
	public void putClientProperty(Object key, Object value) {
		// Null keys or values are ignored rather than stored, so a setter passed null keeps any
		// earlier value; Hashtable rejects nulls anyway.
		if (key != null && value != null) {
			if (clientProps == null) {
				// The map is made lazily with room for one entry, since most nodes carry a single
				// property.
				clientProps = new Hashtable(1);
			}
			clientProps.put(key, value);
		}
	}

	/**
	 * Returns a client settable property out of the client properties map.
	 */
	public Object getClientProperty(Object key) {
		if ((clientProps != null) && (key != null)) {
			return clientProps.get(key);
		}
		return null;
	}

	/**
	 * Overrides isLeaf to use the share folder's child count if this is actually
	 * a folder node.
	 */
	public boolean isLeaf()
	{
		if( !isFolderNode() )
		{
			return super.isLeaf();
		}
		else //if node is group/shared/collection folder node
		{
			// Folder nodes report leaf status from the share folder, so they can show as
			// expandable before their children are loaded; a folder flag with no share folder
			// attached throws here.
			return ( getShareFolder().getChildCount() == 0 );
		}
	}

	/**
	 * Returns the nodes name.
	 */
	public String toString() {
		return nodeName;
	}

	// Private Methods ///////
	ActionListener popupActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// The wait cursor is reset after every command, but an exception in a handler leaves
			// it showing.
			theTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String command = evt.getActionCommand();
			if (command.equals("del")) {
				deleteNode();
			}
			else if (command.equals("newfolder")) {
				createNewFolder();
			}
			else if (command.equals("info")) {
				infoForNode();
			}
			theTree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	};

	/**
	 * Returns a the popup menu required by this node.
	 */
	JPopupMenu getPopupMenu() {
		// Only group nodes that are not the browse option get a menu; null means no popup is
		// shown.
		if (isBrowseOption() || !isGroupNode()) return null; // only for groups

		JPopupMenu popupMenu = new JPopupMenu("Actions");
		JMenuItem menuItem = null;

		// No delete option for groups whose open group window holds a collection group
		GroupWorkspace ws = InsightConstants.main.getGroupWorkspace();
		// Assumes group nodes carry attributes; a group node without them throws here.
		GroupWindow gw = ws.getGroupWindowManager().getGroupWindow(this.getGroupAttributes().getGroupName());
		if ((gw == null) || !gw.getMultiGroupInfo().isCollectionGroup()) {
    		menuItem = new JMenuItem(PU_DELETE_TEXT);
    		menuItem.addActionListener(popupActionListener);
    		menuItem.setActionCommand("del");
    		popupMenu.add(menuItem);
		}

		// Null when the delete item was left out, so callers show nothing rather than an empty
		// menu.
		return (popupMenu.getComponentCount() > 0 ? popupMenu : null);
	}

	protected void infoForNode() {
		CoreUtilities.logInfo("group info requested: " + getNodeName());
	}

	protected void deleteNode() {
		theTree.deleteGroupNode();
	}

	protected void createNewFolder() {
		CoreUtilities.logInfo("create folder requested: " + getNodeName());
	}
}
