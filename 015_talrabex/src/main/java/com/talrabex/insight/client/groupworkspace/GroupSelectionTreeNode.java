/*
 * Holds one entry of the group selection tree, and each node is its own user object. A node's kind
 * is given by boolean flags (header, group, presentation, share folder) plus an int groupType, and
 * the static factories set them together: getFolderGroupNode maps a collection info to type 2, a
 * user group shell to type 1, a share folder to type 3 and a String to type 0, all as header
 * nodes. Payload objects sit in a lazily created clientProps map under string keys, and each typed
 * getter returns null when its entry is missing or of another class. The popup menu's delete
 * action calls back into the owning tree.
 */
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

public class GroupSelectionTreeNode
    extends      DefaultMutableTreeNode
{
    
    // Constants
    protected static final String BROWSE_OPTION = "BROWSE_OPTION";
    /**
     * Keys into clientProps, one for each kind of payload a node can carry.
     */
    protected static final String GROUP_ATTRIBUTES = "GROUP_ATTRIBUTES";
    protected static final String PRESENTATION = "PRESENTATION";
    protected static final String TCI = "TCI";
    protected static final String USER_GROUP_SHELL = "USER_GROUP_SHELL";
    protected static final String UGS_FOLDER_ITEM = "UGS_FOLDER_ITEM";

    /**
     * Resolved once, when the class is loaded, from the resource bundle; empty string is the
     * supplied fallback argument.
     */
    protected static final String PU_DELETE_TEXT = InsightResourceBundleManager.getInstance().getResourceString("T_DELETE", null, null, "");

    //Instance Variables
    protected String nodeName;
    /**
     * 0 to 3 when set by getFolderGroupNode; group and presentation nodes take the type supplied
     * by their caller.
     */
    protected int groupType;
    protected boolean isHeaderNode;
    protected boolean isGroupNode;
    protected boolean isPresentationNode;
    protected boolean isUGSFolder;

    //************************************************************************
    // Public Static Methods
    //************************************************************************

    /**
     * Prints a debug message prefixed with the class name.
     */
    public static void debugOut(String message)
    {
        // Logs at debug level 2 by default.
        debugOut(message, 2);
    }
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("GroupSelectionTreeNode: "+message, debugLevel);
    }
    //************************************************************************
    /**
     * This method returns a tree node based on the specified arguments.
     * @param _inputObject is allowed to be a TrinityCollectionInfo, a UserGroupShell,
     * a ShareFolder or a String.
     * @return GroupSelectionTreeNode, or null for any other input.
     */
    public static GroupSelectionTreeNode getFolderGroupNode(BaseGroupSelectionTree theTree, Object _inputObject)
    {
        // The instanceof tests run in this order; an input matching none of them, including null,
        // yields null.
        GroupSelectionTreeNode result = null;

        if ((_inputObject instanceof TrinityCollectionInfo))
        {
            TrinityCollectionInfo _tci = (TrinityCollectionInfo)_inputObject;
            result = new GroupSelectionTreeNode(theTree, _tci.getCollectionName(), 2);
            result.setTci(_tci);
        }
        else
        if (_inputObject instanceof UserGroupShell)
        {
            UserGroupShell _ugs = (UserGroupShell)_inputObject;
            result = new GroupSelectionTreeNode(theTree, _ugs.getName(), 1);
            result.setUserGroupShell(_ugs);
        }
        else
        if (_inputObject instanceof ShareFolder)
        {
            ShareFolder _folder = (ShareFolder)_inputObject;
            result = new GroupSelectionTreeNode(theTree, _folder.getName(), 3);
            result.setUserGroupShellFolder(_folder);
        }
        else
        if (_inputObject instanceof String)
        {
            result = new GroupSelectionTreeNode(theTree, (String)_inputObject, 0);
        }

        if (result != null)
        {
            // Every node from this factory is a header node; group and presentation nodes never
            // are.
            result.setHeaderNode(true);
        }

        return result;
    }

    /**
     * This method returns a tree node based on the specified arguments.
     * @param _attributes is a GroupAttributes object.
     * @return GroupSelectionTreeNode.
     */
    public static GroupSelectionTreeNode getGroupNode(BaseGroupSelectionTree theTree, GroupAttributes _attributes)
    {
        GroupSelectionTreeNode result = null;

        if (_attributes != null)
        {
            // Returns null for null attributes; otherwise the node takes the group's name and type
            // and keeps the attributes for later popup and window lookups.
            result = new GroupSelectionTreeNode(theTree, _attributes.getGroupName(), _attributes.getGroupType());
            result.setGroupNode(true);
            result.setGroupAttributes(_attributes);
        }
        return result;
    }

    /**
     * This method returns a tree node based on the specified arguments.
     * @param _name is the node name.
     * @param _groupType the group type
     * @return GroupSelectionTreeNode.
     */
    public static GroupSelectionTreeNode getPresentationNode(BaseGroupSelectionTree theTree, String _name, int _groupType)
    {
        // Marked as a presentation node only; no payload is stored, and it is not a header.
        GroupSelectionTreeNode result = new GroupSelectionTreeNode(theTree, _name, _groupType);
        result.setPresentationNode(true);

        return result;
    }

    //************************************************************************
    // Private variables representing node data
    //************************************************************************
    protected Map clientProps = null;
    /**
     * Read and written only through synchronized methods.
     */
    protected boolean isLoaded = false;

    /**
     * Owner tree, used by the popup actions for the cursor and for deletion.
     */
    protected BaseGroupSelectionTree theTree = null;

    //************************************************************************
    /**
     * Create a GroupSelectionTreeNode with a pointer to a user object. This
     * constructor should not be used directly. Use one of the static methods
     * to create a new one.
     * @param _nodeName Nade text that is displayed for this node.
     * @param _type Type of data represented by this node, such as Collection, Group, or Recents.
     */
    public GroupSelectionTreeNode(BaseGroupSelectionTree theTree, String _nodeName, int _type)
    {
        // Passes a placeholder object to the superclass and replaces it on the next line, because
        // this cannot be passed to super; children are allowed.
        super(new Object(), true);
        this.theTree = theTree;
        // The node is its own user object, so getUserObject on any tree node returns the
        // GroupSelectionTreeNode itself.
        setUserObject(this);
        this.nodeName = _nodeName;
        this.groupType = _type;
    }

    //************************************************************************
    // Public Non-set methods
    //************************************************************************

    public String getNodeName()
    {
        return nodeName;
    }

    public int getGroupType()
    {
        return groupType;
    }

    public boolean isHeaderNode()
    {
        return isHeaderNode;
    }

    public boolean isGroupNode()
    {
        return isGroupNode;
    }

    public boolean isPresentationNode()
    {
        return isPresentationNode;
    }

    public boolean isFolderNode()
    {
        // True only after setUserGroupShellFolder with a non-null folder or setFolderNode(true).
        return (isUGSFolder);
    }

    public synchronized boolean isLoaded()
    {
        return isLoaded;
    }

    public boolean isBrowseOption()
    {
        // False when the property is absent; true only when a Boolean true is stored.
        return (getClientProperty(BROWSE_OPTION) instanceof Boolean
                    && ((Boolean)getClientProperty(BROWSE_OPTION)).booleanValue());
    }

    public TrinityCollectionInfo getTci()
    {
        // instanceof is false for null, so a missing key gives null rather than a cast error.
        if (getClientProperty(TCI) instanceof TrinityCollectionInfo)
        {
            return (TrinityCollectionInfo)getClientProperty(TCI);
        }
        else
        {
            return null;
        }
    }

    public UserGroupShell getUserGroupShell()
    {
        if (getClientProperty(USER_GROUP_SHELL) instanceof UserGroupShell)
        {
            return (UserGroupShell)getClientProperty(USER_GROUP_SHELL);
        }
        else
        {
            return null;
        }
    }

    public ShareFolder getShareFolder()
    {
        if (getClientProperty(UGS_FOLDER_ITEM) instanceof ShareFolder)
        {
            return (ShareFolder)getClientProperty(UGS_FOLDER_ITEM);
        }
        else
        {
            return null;
        }
    }

    public GroupAttributes getGroupAttributes()
    {
        if (getClientProperty(GROUP_ATTRIBUTES) instanceof GroupAttributes)
        {
            return (GroupAttributes)getClientProperty(GROUP_ATTRIBUTES);
        }
        else
        {
            return null;
        }
    }

    public ImageSeries getPresentation()
    {
        if (getClientProperty(PRESENTATION) instanceof ImageSeries)
        {
            return (ImageSeries)getClientProperty(PRESENTATION);
        }
        else
        {
            return null;
        }
    }

    //************************************************************************
    // Public Set methods
    //************************************************************************
    public void setGroupType(int type)
    {
        this.groupType = type;
    }

    public void setHeaderNode(boolean _headerNode)
    {
        this.isHeaderNode = _headerNode;
    }

    public void setGroupNode(boolean groupNode)
    {
        this.isGroupNode = groupNode;
    }

    public void setPresentationNode(boolean _isPresentationNode)
    {
        this.isPresentationNode = _isPresentationNode;
    }

    public void setFolderNode(boolean _isUGSFolder)
    {
        this.isUGSFolder = _isUGSFolder;
    }

    public synchronized void setLoaded(boolean _isLoaded)
    {
        this.isLoaded = _isLoaded;
        isUGSFolder = (isUGSFolder ? true : isUGSFolder);
    }

    public void setBrowseOption(boolean browseOption)
    {
        // Both true and false are stored, so a later false overrides an earlier true.
        putClientProperty(BROWSE_OPTION, new Boolean(browseOption));
    }

    public void setTci(TrinityCollectionInfo tci)
    {
        // putClientProperty ignores null, so passing null leaves any earlier collection info in
        // place.
        putClientProperty(TCI, tci);
    }

    public void setUserGroupShell(UserGroupShell ugs)
    {
        putClientProperty(USER_GROUP_SHELL, ugs);
    }

    public void setUserGroupShellFolder(ShareFolder folder)
    {
        // Passing null keeps the earlier folder in the map but sets isUGSFolder to false, so the
        // node stops acting as a folder.
        putClientProperty(UGS_FOLDER_ITEM, folder);
        isUGSFolder = (folder != null);
    }

    public void setGroupAttributes(GroupAttributes groupAttributes)
    {
        putClientProperty(GROUP_ATTRIBUTES, groupAttributes);
    }

    public void setPresentation(ImageSeries presn)
    {
        putClientProperty(PRESENTATION, presn);
    }

    //**************************************************************************
    // Support methods for managing the client properties map
    //**************************************************************************

    public void putClientProperty(Object key, Object value)
    {
        // Null keys and values are dropped, and the Hashtable, which itself rejects nulls, is
        // created only on the first real put.
        if ((key != null) && (value != null))
        {
            if (clientProps == null)
            {
                clientProps = new Hashtable(1);
            }
            clientProps.put(key, value);
        }
    }

    public Object getClientProperty(Object key)
    {
        if ((clientProps != null) && (key != null))
        {
            return clientProps.get(key);
        }
        return null;
    }

    public boolean isLeaf()
    {
        // Folder nodes judge leafness by the ShareFolder's child count instead of loaded tree
        // children, so an unexpanded folder still shows as expandable; this relies on a
        // ShareFolder being stored whenever the folder flag is set.
        if (!isFolderNode())
        {
            return super.isLeaf();
        }
        else
        {
            return (getShareFolder().getChildCount() == 0);
        }
    }

    /**
     * Gives the label the tree shows, because the node is its own user object.
     */
    public String toString()
    {
        return nodeName;
    }

    //*****************************************************************
    // Popup Menu Related Items
    //*****************************************************************
    ActionListener pmal = new ActionListener()
    {
        // Shows the wait cursor while the chosen action runs; getPopupMenu only ever adds the
        // "del" item.
        public void actionPerformed(ActionEvent evt)
        {
            theTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            String command = evt.getActionCommand();

            if (command.equals("del"))
            {
                deleteNode();
            }
            else
            if (command.equals("newfolder"))
            {
                createNewFolder();
            }
            else
            if (command.equals("info"))
            {
                infoForNode();
            }

            theTree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    };

    /**
     * Offers no menu for the browse entry or non-group nodes. Otherwise it finds the open group
     * window by group name and adds delete unless that window holds a collection group, so a
     * collection group open in a window gets no items and null is returned.
     */
    JPopupMenu getPopupMenu()
    {
        if (isBrowseOption() || !isGroupNode())
        {
            return null;
        }

        JPopupMenu result = new JPopupMenu("Actions");
        JMenuItem item = null;

        GroupWindow gw = InsightConstants.main.getGroupWorkspace().getGroupWindowManager()
                                .getGroupWindow(getGroupAttributes().getGroupName());

        if (gw == null || !gw.getMultiGroupInfo().isCollectionGroup())
        {
            item = new JMenuItem(PU_DELETE_TEXT);
            item.addActionListener(pmal);
            item.setActionCommand("del");
            result.add(item);
        }

        if (result.getComponentCount() > 0)
        {
            return result;
        }
        else
        {
            return null;
        }
    }
    /**
     * Only logs the request.
     */
    protected void infoForNode()
    {
        CoreUtilities.logInfo("group info requested: " + getNodeName());
    }

    protected void deleteNode()
    {
        // Deletion is carried out by the owning tree, not by the node itself.
        theTree.deleteGroupNode();
    }

    protected void createNewFolder()
    {
        // Only logs the request.
        CoreUtilities.logInfo("create folder requested: " + getNodeName());
    }
}
