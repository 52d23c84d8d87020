/*
 * Shows a single-selection Swing tree of image groups gathered from collection servers, user-group
 * shares with their nested share folders, and a local group directory, which also offers a browse
 * entry. configureTree builds one header node per source into folderNodes, and loadGroupNodes then
 * fetches each header's groups on a background thread and attaches the header and its children on
 * the event dispatch thread. Selecting or expanding a group fetches its presentations lazily
 * through loadPresentationNodes, and each node's loaded flag stops repeat fetches.
 * displayedIndecis keeps the root's children in folderNodes order even though the loads finish in
 * any order. Subclasses supply the button panel and the selection filter, and helper methods
 * create or delete share folders and delete groups.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareInputDialog;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.lunametal.LunaMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.ShareFolder;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Abstract base panel that acts as its own key, selection and will-expand listener for the tree it
 * builds. Subclasses must provide createButtonPanel, whose result sits under the tree, and
 * filterSelectedTreeNode, which is told of every change of selection.
 */
public abstract class BaseGroupSelectionTree
    extends JPanel
    implements KeyListener, TreeSelectionListener, TreeWillExpandListener
{
    private static final long serialVersionUID = -5668114770320524858L;
    /**
     * One per tree, and replaced wholesale by configureTree and refresh. Holds
     * the folderNodes index of each root child currently shown, kept ascending and in step with
     * the root's children.
     */
    protected List displayedIndecis = new ArrayList();
    /**
     * These labels are static, so they are shared by every tree in the program. configureTree
     * resolves them from the resource bundle the first time it finds them null, and no shown code
     * sets them back to null.
     */
    protected static String BROWSE_STRING = null;
    protected static String FOLDER_STRING = null;

    /**
     * Stays null until the first configureTree call, and that null check is what makes
     * configureTree build the tree only once. The setters below also check it, so calls made
     * before the tree exists do nothing.
     */
    protected JTree groupTree;
    protected JScrollPane treeScroller;
    protected JPanel buttonPane;
    /**
     * Assigned by configureTree, createNewNode and deleteFolderNode. getSelectedNode does not read
     * this field; it reads the tree's selection path and declares a local variable of the same
     * name.
     */
    protected GroupSelectionTreeNode selectedNode;
    /**
     * Holds the header nodes in creation order: collections first, then user groups, then the
     * local folder header last. A header's position here is the rootIndex that decides where it
     * sits among the root's children.
     */
    protected List folderNodes;
    /**
     * Kept free of null entries and duplicates by addGroupSelectionTreeListener.
     * verifyValidNodeSelected notifies the listeners in the order they were added.
     */
    protected List listeners = new Vector(0);
    /**
     * The shells passed to the latest configureTree call. canCreateFolders and canDeleteFolders
     * scan this array by share ID to look up the user's privileges.
     */
    protected UserGroupShell[] ugShells;

    public static void debugOut(String str) { debugOut(str, Debug.MEDIUM); }

    /**
     * Sends the message to the shared Debug log, prefixed so that lines from this tree can be told
     * apart. The one-argument overload logs at Debug.MEDIUM.
     */
    public static void debugOut(String str, int debugLevel)
    {
        Debug.debugOut("GroupSelectionTree: " + str, debugLevel);
    }

    /**
     * Uses a null layout manager, because doLayout places the scroller and the button pane by
     * hand. The panel is not opaque, so whatever lies behind it shows through.
     */
    public BaseGroupSelectionTree()
    {
        super(null);
        setOpaque(false);
    }

    /**
     * Every call clears selectedNode, stores the new shells and marks the existing headers as
     * unloaded. The tree, the header list and the first loads are built only on the first call,
     * while groupTree is still null, so the collections passed on later calls are not read.
     */
    protected void configureTree(List collections, UserGroupShell[] ugShells) {
        selectedNode = null;
        this.ugShells = ugShells;
        // Clearing the loaded flags lets a later loadGroupNodes or refresh call fetch each
        // header's contents again instead of returning at once.
        for (int i = 0; folderNodes != null && i < folderNodes.size(); i++) {
            ((GroupSelectionTreeNode) folderNodes.get(i)). setLoaded(false);
        }
        if (groupTree == null) {
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

            // The loop index of each header becomes its rootIndex further down. With two
            // collections and one writable user group, for example, the indexes are 0 and 1 for
            // the collections, 2 for the user group and 3 for the local folder.
            folderNodes = new Vector(0);
            // set up the folder nodes (Collection, Users Groups, Local Folders)
            for (int i = 0; collections != null && i < collections.size(); i++) {
                GroupSelectionTreeNode treeNode =
                    GroupSelectionTreeNode.getFolderGroupNode(this,
                        (TrinityCollectionInfo) collections.get(i));
                folderNodes.add(treeNode);
            }
            InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
            for (int i = 0; ugShells != null && i < ugShells.length; i++) {
                UserGroupShell ugShell = ugShells[i];
                // a save tree only shows user groups with write privilege
                if (!(this instanceof com.talrabex.insight.client.groupworkspace.GroupSaveTree) || ugShell.isWritePriv() ) {
                    GroupSelectionTreeNode treeNode = GroupSelectionTreeNode.getFolderGroupNode(this,
                        ugShells[i]);
                    folderNodes.add(treeNode);
                }
            }
            iuc.close();
            // The default text is used when the resource bundle has no value for the key. Because
            // the field is static, the first tree to get here fixes the text for every tree
            // created later.
            if (FOLDER_STRING == null) {
                FOLDER_STRING = InsightResourceBundleManager.getInstance().getResourceString("T_LOCAL_DISK", null, null, "Local Folder");
            }
            GroupSelectionTreeNode localGroupFolderNode = GroupSelectionTreeNode.getFolderGroupNode(
                this, FOLDER_STRING);
            
            if (BROWSE_STRING == null) {
                // The resolved word is wrapped in parentheses, so the default gives "(browse)".
                BROWSE_STRING = '(' + InsightResourceBundleManager.getInstance().getResourceString("T_BROWSE", null, null, "browse") + ')';
            }
            // The browse entry is a group node flagged as the browse option and marked as loaded,
            // so selecting or expanding it never starts a presentation fetch. When loadGroupNodes
            // fills the local folder header, it keeps this node and puts it back as the last
            // child.
            GroupSelectionTreeNode browseNode = GroupSelectionTreeNode.getGroupNode(
			    this, new GroupAttributes(0, BROWSE_STRING));
            browseNode.setBrowseOption(true);
            browseNode.setLoaded(true);
            localGroupFolderNode.add(browseNode);

            folderNodes.add(localGroupFolderNode);

            // The root starts with no children. Each header is attached later by addTreeRootNode,
            // once its own load gets going.
            groupTree = new JTree(rootNode);

            groupTree.setCellRenderer(new GroupSelectionTreeCellRenderer());
            groupTree.
                putClientProperty("JTree.lineStyle", "Angled");
			    groupTree.putClientProperty("Tree.disableAutoscrollRight", new Boolean(true));
            groupTree.setVisible(true);
            // The root is hidden, so the headers look like top-level entries. The root handles
            // still let the user expand and collapse them.
            groupTree.setRootVisible(false);
            groupTree.setShowsRootHandles(true);

            if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer) {
            }
            // This setting is only temporary: the setListBackground call a few lines further down
            // makes the tree opaque again.
            groupTree.setOpaque(false);
            // Only one path can be selected at a time, which is what getSelectedNode and
            // valueChanged expect when they read a single path.
            groupTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
            groupTree.addTreeWillExpandListener(this);
            groupTree.addKeyListener(this);
            groupTree.addTreeSelectionListener(this);
            groupTree.addMouseListener(getMouseListener());

            treeScroller = new JScrollPane(groupTree);
            treeScroller.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            treeScroller.setOpaque(false);
            treeScroller.getViewport().setOpaque(false);

            treeScroller.setBorder(new MatteBorder(1, 1, 1, 1,
                CollectionConfiguration.WINDOW_BACKGROUND));
            treeScroller.getVerticalScrollBar().setUnitIncrement(
                CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

            // These calls are made after the renderer has been installed, so the fonts and colours
            // reach the DefaultTreeCellRenderer and not just the tree itself.
            setFont(CollectionConfiguration.BUTTON_FONT);
            setListForeground(CollectionConfiguration.WINDOW_BACKGROUND);
            setListBackground(CollectionConfiguration.TEXT_COLOR);
            setListSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
            setListSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);

            // The panel has exactly two children, the scroller and the button pane.
            // createButtonPanel is called only here, and its result is kept in buttonPane for
            // doLayout and enableMenuButton.
            add(treeScroller);
            add(buttonPane = createButtonPanel());

            // The index is reset before the loads start. Each load passes its header's position i,
            // so the root's children end up in folderNodes order whichever load finishes first.
            displayedIndecis = new ArrayList();
            for (int i = 0; i < folderNodes.size(); i++) {
                GroupSelectionTreeNode treeNode =
                    (GroupSelectionTreeNode) folderNodes.get(i);
                debugOut("Load node: " + treeNode);
                // Each header gets its own background thread here, so every source is queried at
                // the same time as soon as the tree is built.
                loadGroupNodes(rootNode, treeNode, i, false);
            }
        }
    }

    /**
     * Subclasses can override this hook to replace the default mouse handling, which treats a
     * double-click as confirming the current selection.
     */
    protected MouseListener getMouseListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2) {
                    verifyValidNodeSelected(true);
                }
            }
        };
    }

    /**
     * Returns the create-folder privilege of the first shell whose share ID equals the folder's
     * share ID. If the folder is null or no shell matches, it returns false.
     */
    protected boolean canCreateFolders(ShareFolder folder) {
        if (folder != null) {
            for (int ix = 0; ix < ugShells.length; ix++) {
                if (ugShells[ix].getShareID() == folder.getShareID()) {
                    return ugShells[ix].isCreateFolderPriv();
                }
            }
        }
        return false;
    }

    /**
     * Needs both privileges on the matching shell. A shell that may create folders but not delete
     * them gives false, and so do a null folder and a folder with no matching shell.
     */
    protected boolean canDeleteFolders(ShareFolder folder) {
        if (folder != null) {
            for (int ix = 0; ix < ugShells.length; ix++) {
                if (ugShells[ix].getShareID() == folder.getShareID()) {
                    return ugShells[ix].isCreateFolderPriv() && ugShells[ix].isDeletePriv();
                }
            }
        }
        return false;
    }

    protected abstract JPanel createButtonPanel();

    protected abstract void filterSelectedTreeNode(GroupSelectionTreeNode s);

    /**
     * Null listeners and listeners already present are ignored, so each listener is told of a
     * completed selection at most once per event.
     */
    public void addGroupSelectionTreeListener(GroupSelectionTreeListener gstl) {
        if (gstl != null && !listeners.contains(gstl)) {
            listeners.add(gstl);
        }
    }

    /**
     * Tells every listener that a selection was completed, but only when getSelectedNode finds a
     * node. Enter calls it with false, and a double-click calls it with true.
     */
    protected final void verifyValidNodeSelected(boolean isDoubleClick)
    {
        GroupSelectionTreeNode selectedNode = getSelectedNode();

        if (selectedNode != null) {
            if (isDoubleClick && selectedNode.isHeaderNode()) {
                return; // ignore double click on header nodes
            } else {
                for (int i = 0; i < listeners.size(); i++) {
                    ((GroupSelectionTreeListener)listeners.get(i)).selectionComplete(this);
                }
            }
        }
        return;
    }

    public JTree getTree() {
        return groupTree;
    }

    /**
     * Gives the button pane its preferred height along the bottom, 4 pixels below the scroller,
     * and the scroller takes the rest of the inner bounds. With inner bounds at the origin 300
     * high and a button pane preferring 30, the scroller gets a height of 266 and the pane sits at
     * y 270 with a height of 30.
     */
    public void doLayout()
    {
        Rectangle iBounds = SimpleComponent.getInnerBounds(this);

        iBounds.height -= buttonPane.getPreferredSize().height + 4;

        buttonPane.setBounds(0, iBounds.height + 4, iBounds.width,
            buttonPane.getPreferredSize().height);
        treeScroller.setBounds(iBounds);
        treeScroller.doLayout();
        // After placing the scroller, the code sets the tree as its view again and then lays out
        // and repaints the viewport, the tree and the scroller on every layout pass of the panel.
        treeScroller.setViewportView(groupTree);
        treeScroller.getViewport().doLayout();
        groupTree.doLayout();

        treeScroller.getViewport().doLayout();
        groupTree.repaint();
        treeScroller.invalidate();
        treeScroller.validate();
        treeScroller.repaint();
    }

    /**
     * Returns the last node of the selection path only when it is a GroupSelectionTreeNode that is
     * not a header. It returns null when the tree is not built yet, when nothing is selected, or
     * when a header is selected.
     */
    public GroupSelectionTreeNode getSelectedNode() {

        if (groupTree != null) {
            TreePath path = groupTree.getSelectionPath();
            if (path != null) {

                Object pathObj = path.getLastPathComponent();
                if (pathObj instanceof GroupSelectionTreeNode) {

                    GroupSelectionTreeNode theNode = (GroupSelectionTreeNode) pathObj;
                    if (!theNode.isHeaderNode()) {

                        return (GroupSelectionTreeNode) pathObj;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Component setup can call this before the tree exists. The null check skips the renderer
     * until then, and configureTree sets the font again once the tree is built.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        if (groupTree != null
            && groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
            ((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setFont(font);
    }

    /**
     * Makes the tree opaque so the colour actually paints, and sets the renderer's background for
     * unselected cells to the same colour so that cells blend into the tree.
     */
    public void setListBackground(Color color)
    {
        if (groupTree != null) {
            groupTree.setOpaque(true);
            groupTree.setBackground(color);
            if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer) {
                ((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setBackgroundNonSelectionColor(color);
            }
        }
    }

    public void setListForeground(Color color)
    {
        if (groupTree != null) {
            groupTree.setForeground(color);
            if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
            ((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setTextNonSelectionColor(
                color);
        }
    }

    /**
     * Uses the same colour for the selection border as for the selection fill, so a selected cell
     * shows no separate outline.
     */
    public void setListSelectionBackground(Color color)
    {
        if (groupTree != null && groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer) {
            ((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setBackgroundSelectionColor(
                color);
            ((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setBorderSelectionColor(
                color);
        }
    }

    public void setListSelectionForeground(Color color)
    {
        if (groupTree != null && groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
            ((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setTextSelectionColor(
                color);
    }

    /**
     * Starts the lazy load for the event's path, just as expanding it would, then hands the new
     * lead node to the subclass filter. The filter gets null when the selection has been cleared.
     */
    public void valueChanged(TreeSelectionEvent tse)
    {
        loadChildNodes(tse.getPath(), false);

        if (tse.getNewLeadSelectionPath() != null) {
            filterSelectedTreeNode((GroupSelectionTreeNode)tse.getNewLeadSelectionPath().
                getLastPathComponent());
        } else {
            filterSelectedTreeNode(null);
        }
    }

    /**
     * Starts the load but never vetoes the expansion. Because the fetch runs on another thread,
     * the children show up later, when nodeStructureChanged is fired for the expanded node.
     */
    public void treeWillExpand(TreeExpansionEvent tee) throws ExpandVetoException
    {
        loadChildNodes(tee.getPath(), false);
    }

    public void treeWillCollapse(TreeExpansionEvent tee) throws ExpandVetoException { }

    /**
     * Chooses the loader by node kind: a header loads its groups and a group node loads its
     * presentations. Other nodes, and a path whose end is not a GroupSelectionTreeNode, are
     * ignored. A null root node means the header is not inserted again, so the index of 0 is not
     * used.
     */
    public void loadChildNodes(TreePath path, boolean expandNodes) {

		if (path != null) {

			Object pathObj = path.getLastPathComponent();
			if (pathObj instanceof GroupSelectionTreeNode) {

				GroupSelectionTreeNode node = (GroupSelectionTreeNode) pathObj;

				if (node.isHeaderNode()) {

					loadGroupNodes(null, node, 0, expandNodes);

				} else if (node.isGroupNode()) {

					loadPresentationNodes(node, expandNodes);
				}
			}
		}
	}

    /**
     * The synchronized method only guards the check and setting of the loaded flag and the start
     * of the thread. The fetch itself runs on that thread. A non-null rootNode means the header
     * must also be placed under the root, ordered by rootIndex among the headers shown so far.
     */
    public synchronized void loadGroupNodes(DefaultMutableTreeNode rootNode,
        GroupSelectionTreeNode headerNode, int rootIndex, boolean expand)
    {
        if (headerNode != null && headerNode.isHeaderNode()
            && !headerNode.isLoaded()) {
            // The flag is set before the thread starts, so a second expand or select that arrives
            // while the fetch is still running returns at once. A header stays marked as loaded,
            // even if its fetch finds nothing, until refresh or a caller clears the flag.
            headerNode.setLoaded(true);
            final GroupSelectionTreeNode folderNode = headerNode;
            final boolean autoExpand = expand;
            final DefaultMutableTreeNode treeRootNode = rootNode;
            final int insertIndex = rootIndex;

            Runnable r = new Runnable ()
            {
                // When called from the worker thread, this queues itself on the event dispatch
                // thread and returns at once. That puts the insertion of the header in the queue
                // ahead of the later invokeLater that fills the header's children.
                private void addTreeRootNode(final DefaultMutableTreeNode treeRootNode,
                    final GroupSelectionTreeNode folderNode, final JTree groupTree, final int insertIndex)
                {
                    // the root node is changed on the event dispatch thread, before the loaded children
                    if (!SwingUtilities.isEventDispatchThread()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() { addTreeRootNode(treeRootNode, folderNode, groupTree, insertIndex); }
                        });
                        return;
                    }
                    // Locks on the class of this anonymous runnable, so every loader, across all
                    // tree instances, serializes on one monitor while it edits this tree's
                    // displayedIndecis list and the root node.
                    synchronized (getClass()) {
                        debugOut("addTreeRootNode index = " + insertIndex);
                        List removedNodes = new ArrayList();
                        List removedIndecis = new ArrayList();
                        // take off the displayed nodes that belong after insertIndex, then put them back behind the new one
                        while (true) {
                            // With displayedIndecis at [0, 2, 4] and insertIndex 3, the loop takes
                            // off the root's last child, which belongs to index 4, and stops at 2.
                            // The header is then added and 4 is put back, which gives [0, 2, 3,
                            // 4].
                            int currentRootSize = displayedIndecis.size();
                            boolean removeNode = ((currentRootSize > 0)
                                && ((((Integer)displayedIndecis.get(currentRootSize-1))).intValue() > insertIndex));
                            if (!removeNode) {
                                break;
                            }

                            // The root's last child always belongs to the last entry of
                            // displayedIndecis, because both lists are changed only here and in
                            // the same order.
                            int lastNodeIndex  = treeRootNode.getChildCount() - 1;
                            removedNodes.add(0, treeRootNode.getChildAt(lastNodeIndex));
                            treeRootNode.remove(lastNodeIndex);
                            removedIndecis.add(0, displayedIndecis.remove(currentRootSize-1));
                        }
                        treeRootNode.add(folderNode);
                        displayedIndecis.add(new Integer(insertIndex));
                        for (Iterator it = removedNodes.iterator(); it.hasNext();) {

                            treeRootNode.add((MutableTreeNode)it.next());
                        }
                        for (Iterator it = removedIndecis.iterator(); it.hasNext();) {

                            displayedIndecis.add(it.next());
                        }
                        // Tells the tree model that the root's children changed, so the tree
                        // redraws its top level with the header in its place.
                        if (groupTree.getModel() instanceof DefaultTreeModel) {
                            ((DefaultTreeModel)groupTree.getModel()).
                                nodeStructureChanged(treeRootNode);
                        }
                    }
                }

                // Runs on the worker thread. It collects group attributes, top-level share folders
                // and a map from group name to presentation names for the header's source type,
                // then passes them to the event dispatch thread. Collection and local headers are
                // attached to the root before their fetch; user-group headers are attached after
                // it.
                public void run()
                {
                    List rootFolders = null;
                    List groupAttribs = new Vector(0);
                    Map groupToPresNames = null;

                    if (folderNode.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP) {
                        if (treeRootNode != null) {
                            addTreeRootNode(treeRootNode, folderNode, groupTree, insertIndex);
                        }

                        // When the header has no collection info, it is still attached to the root
                        // but gets no children, because groupAttribs stays empty.
                        TrinityCollectionInfo tci = folderNode.getTci();
                        if (tci != null) {
                            InsightSmartClient isc = new InsightSmartClient(tci);

                        // A collection that is not virtual gets an extra read-only entry first,
                        // named by the collection's initial group. Because it is read-only, the
                        // loop on the event thread gives it no presentation children from the map.
                        if (!(tci instanceof VirtualCollectionInfo)) {
                                GroupAttributes ga =
                                    new GroupAttributes(
                                        2,
                                        tci.getInitialGroupOpen());

                                ga.setReadOnly(true);
                                ga.setCollectionKey(tci);
                                ga.setCollectionName(tci.getCollectionName());
                                ga.setFileName(ga.getGroupName());
                                groupAttribs.add(ga);
                            }
                        	// The info is replaced by the first entry of the flattened list before
                        	// the group list is fetched, so every following entry is keyed to that
                        	// flattened info.
                        	tci = (TrinityCollectionInfo)VirtualCollectionInfo.flattenSingleInfo(
								tci).firstElement();

                            MutableObject outPresNames = new MutableObject();
                            // getGroupList returns the group names and fills outPresNames. When
                            // the output is not a Map, an empty Hashtable is used instead, so
                            // later lookups by group name return null.
                            String[] dbGroups = isc.getGroupList(tci, outPresNames);
                            groupToPresNames = (outPresNames.getValue() instanceof Map ?
                                (Map)outPresNames.getValue() : new Hashtable(0));
                            for (int j = 0; j < dbGroups.length; j++) {
                                GroupAttributes ga =
                                    new GroupAttributes(
                                        2,
                                        dbGroups[j]);
                                ga.setReadOnly(false);
                                ga.setCollectionKey(tci);
                                // When the flattened info refers back to a virtual collection, the
                                // entry shows the virtual collection's name instead of the
                                // flattened one.
                                if (tci.getVCIReference() != null) {
                                    ga.setCollectionName(tci.getVCIReference().getCollectionName());
                                } else {
                                    ga.setCollectionName(tci.getCollectionName());
                                }
                                ga.setFileName(ga.getGroupName());
                                groupAttribs.add(ga);
                            }
                            isc.closeConnections();
                        }
                    } else if (folderNode.getGroupType() == GroupAttributes.USER_SERVER_GROUP) {

                        // load the groups and folders of this user group
                        UserGroupShell ugShell = folderNode.getUserGroupShell();
                        // A header with no shell fetches nothing and is never attached to the
                        // root, so it does not appear in the tree.
                        if (ugShell != null) {
                            ugShell.isCreateFolderPriv();
                            InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
                            // Folder ID 0 asks for the share's top level, both for its subfolders
                            // here and for its group files on the next call.
                            rootFolders = iuc.getShareSubfolderList(ugShell.getName(), 0);
                            MutableObject outPresNames = new MutableObject();
                            List fileGroups = iuc.getImageGroupFileList(ugShell.getName() , ugShell.getCodeKey(), 0, outPresNames);
                            groupToPresNames = (outPresNames.getValue() instanceof Map ?
                                (Map)outPresNames.getValue() : new Hashtable(0));

                            // The base class always shows user-group headers, because
                            // canShowEmptyShares returns true. A subclass that returns false hides
                            // a share that has no folders, no groups and no presentation names.
                            if (treeRootNode != null && (canShowEmptyShares() || rootFolders.size() > 0 || groupToPresNames.keySet().size() > 0 || fileGroups.size() > 0)) {
                                addTreeRootNode(treeRootNode, folderNode, groupTree, insertIndex);
                            }

                            for (int k = 0; k < fileGroups.size(); k++) {

                                GroupAttributes ga =
                                    new GroupAttributes(1,
                                        (String) fileGroups.get(k));
                                ga.setReadOnly(false);
                                ga.setUserGroupName(ugShell.getName());
                                ga.setUserGroupCodeKey(ugShell.getCodeKey());
                                ga.setFileName(ga.getGroupName());

                                groupAttribs.add(ga);
                            }
                            iuc.closeConnection();
                        }

                    } else if (folderNode.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {
                        if (treeRootNode != null) {
                            addTreeRootNode(treeRootNode, folderNode,groupTree, insertIndex);
                        }
                        // File.list returns null when the path is not a readable directory, and
                        // the check below turns that into an empty array, so the header shows only
                        // its browse entry.
                        File groupFilePath =
                            new File(InsightConstants.GROUP_FILE_PATH);
                        String[] localGroups = groupFilePath.list(
                            new ExtensionFileFilter("grp"));
                        if (localGroups == null) {
                            localGroups = new String[0];
                        }
                        for (int i = 0; i < localGroups.length; i++) {
                            GroupAttributes ga =
                                new GroupAttributes(0, localGroups[i]);
                            ga.setReadOnly(false);
                            // The full path of the file is stored, because loadPresentationNodes
                            // reads the file from it and deleteGroup deletes it.
                            ga.setFilePath(groupFilePath +
                                File.separator + localGroups[i]);
                            ga.setFileName(ga.getGroupName());
                            groupAttribs.add(ga);
                        }
                    } else if (folderNode.getGroupType() == GroupAttributes.USER_SERVER_GROUP_FOLDER) {
                        // A share folder fills itself through loadSubfolder on this same worker
                        // thread. groupAttribs stays empty and rootFolders stays null, so the
                        // event-thread step below leaves the folder alone.
                        loadSubfolder(folderNode, false);
                    }

                    final List loadedAttribs = groupAttribs;
                    final List loadedFolders = rootFolders;
                    final Map loadedPresNames = groupToPresNames;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            List groupAttribs = loadedAttribs;
                            List rootFolders = loadedFolders;
                            Map groupToPresNames = loadedPresNames;
                            // When the fetch found nothing, the header keeps the children it
                            // already has, so the local folder keeps its browse entry.
                            if (InsightUtilities.isNonEmpty(groupAttribs) || InsightUtilities.isNonEmpty(rootFolders))  {
                                GroupSelectionTreeNode browseOptionNode = null;
                                // The browse entry is taken off before the children are cleared
                                // and appended again after the groups. A folder holding a.grp and
                                // b.grp therefore ends up as a, b, then (browse).
                                if (folderNode.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {
                                    TreeNode aNode = folderNode.getLastChild();
                                    if (aNode instanceof GroupSelectionTreeNode
                                        && ((GroupSelectionTreeNode)aNode).isBrowseOption())
                                        browseOptionNode = (GroupSelectionTreeNode)aNode;
                                }
                                // Clearing first makes a reload replace the children instead of
                                // adding duplicates.
                                folderNode.removeAllChildren();

                                for (int i = 0; groupAttribs != null && i < groupAttribs.size();
                                    i++)
                                {
                                    GroupAttributes ga =
                                        (GroupAttributes) groupAttribs.get(i);
                                    GroupSelectionTreeNode groupNode =
                                        GroupSelectionTreeNode.getGroupNode(BaseGroupSelectionTree.this,
                                            ga);
                                    folderNode.add(groupNode);

                                    // The map is non-null for the collection and user-group
                                    // branches, and null for local disk, which never sets it.
                                    // Local groups therefore go to the else branch and read their
                                    // own file at once.
                                    if (groupToPresNames != null) {
                                        if (!ga.isReadOnly()) {
                                            // The map is keyed by group name. A group with no key
                                            // gets no presentation children but is still marked as
                                            // loaded below.
                                            List presNames = (List) groupToPresNames.get(ga.getGroupName());
                                            for (int j = 0; presNames != null && j < presNames.size(); j++) {
                                                GroupSelectionTreeNode presNode =
                                                    GroupSelectionTreeNode.getPresentationNode(BaseGroupSelectionTree.this,
                                                        (String) presNames.get(j),
                                                        ga.getGroupType());
                                                presNode.setGroupAttributes(ga);
                                                groupNode.add(presNode);
                                            }
                                        }
                                        // Marking the group as loaded means that expanding it
                                        // later does not ask the server for presentations that
                                        // were already delivered in the map.
                                        groupNode.setLoaded(true);
                                    } else if (groupNode.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {
                                        // Starts a separate thread for each local group file, so
                                        // every local group gets its series listed without the
                                        // user expanding it.
                                        loadPresentationNodes(groupNode, false);
                                    }
                                }
                                // Share folders are added after the groups, so within a user group
                                // the groups come first and the folders follow.
                                if (rootFolders != null) {
                                    for (Iterator iter = rootFolders.iterator(); iter.hasNext(); ) {

                                        ShareFolder folder = (ShareFolder)iter.next();
                                        folderNode.add(GroupSelectionTreeNode.getFolderGroupNode(BaseGroupSelectionTree.this, folder));
                                    }
                                }
                                if (browseOptionNode != null) {
                                    folderNode.add(browseOptionNode);

                                }
                                if (groupTree.getModel() instanceof DefaultTreeModel) {
                                    ((DefaultTreeModel)groupTree.getModel()).
                                        nodeStructureChanged(folderNode);
                                }
                                // Expansion happens only when the caller asked for it, such as
                                // after a folder is created or deleted.
                                if (autoExpand) {
                                    expandNode(folderNode);
                                }
                            }
                        }
                    });
                }
            };

            // Server and disk lookups run off the event thread so the UI stays responsive. The
            // tree model is then changed on the event dispatch thread.
            new Thread(r).start();
        }
    }

    /**
     * Walks from the node itself up through its parents until it finds a node of user-server type,
     * and returns that node's shell. A user-group header returns its own shell.
     */
    protected UserGroupShell getUGSParent(GroupSelectionTreeNode node) {

        UserGroupShell ugs = null;
        while (node != null) {

            if (node.groupType == GroupAttributes.USER_SERVER_GROUP) {

                ugs = node.getUserGroupShell();
                node = null;

            } else {

                node = (GroupSelectionTreeNode)node.getParent();
            }
        }
        return ugs;
    }

    /**
     * Runs on the caller's thread. It skips a folder whose recorded child count is zero unless
     * refresh is true, which forces the fetch. The folder's groups and subfolders are fetched, its
     * children replaced and the folder expanded.
     */
    protected void loadSubfolder(GroupSelectionTreeNode folderNode, boolean refresh) {

        ShareFolder folder = folderNode.getShareFolder();
        if (folder.getChildCount() > 0 || refresh) {
            MutableObject outPresNames = new MutableObject();
            UserGroupShell ugShell = getUGSParent(folderNode);
            InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
            List fileGroups = iuc.getImageGroupFileList(ugShell.getName() , ugShell.getCodeKey(), folder.getFolderID(), outPresNames);
            List folders = iuc.getShareSubfolderList(folder.getShareName(), folder.getFolderID());
            folderNode.removeAllChildren();
            // The recorded count is the number of groups plus the number of subfolders returned.
            // Two groups and one subfolder give 3, so the next load of this folder does fetch.
            folder.setChildCount(fileGroups.size() + folders.size());

            List groupAttributes = new Vector();
            Map groupToPresNames = (outPresNames.getValue() instanceof Map ? (Map)outPresNames.getValue() : new Hashtable(0));
            for (int ix = 0; ix < fileGroups.size(); ix++) {

                // Each group records the folder ID, which deleteGroup later passes to the server.
                GroupAttributes ga = new GroupAttributes(1, (String) fileGroups.get(ix));
                ga.setReadOnly(false);
                ga.setUserGroupName(ugShell.getName());
                ga.setUserGroupCodeKey(ugShell.getCodeKey());
                ga.setFolderID(folder.getFolderID());
                ga.setFileName(ga.getGroupName());

                groupAttributes.add(ga);
            }

            if (InsightUtilities.isNonEmpty(groupAttributes))  {
                for (int i = 0; groupAttributes != null && i < groupAttributes.size(); i++)
                {
                    GroupAttributes ga = (GroupAttributes) groupAttributes.get(i);
                    GroupSelectionTreeNode groupNode = GroupSelectionTreeNode.getGroupNode(this, ga);
                    folderNode.add(groupNode);

                    if (groupToPresNames != null) {
                        if (!ga.isReadOnly()) {
                            List presNames = (List) groupToPresNames.get(ga.getGroupName());
                            for (int j = 0; presNames != null && j < presNames.size(); j++) {
                                GroupSelectionTreeNode presNode =
                                    GroupSelectionTreeNode.getPresentationNode(this, (String) presNames.get(j), ga.getGroupType());
                                presNode.setGroupAttributes(ga);
                                groupNode.add(presNode);
                            }
                        }
                        // Every group is marked as loaded, even one without presentation names, so
                        // expanding it makes no further server call.
                        groupNode.setLoaded(true);
                    }
                }
            }

            for (Iterator iter = folders.iterator(); iter.hasNext(); ) {

                ShareFolder childFolder = (ShareFolder)iter.next();
                // Subfolders that report no children are left out only when a subclass turns off
                // empty shares.
                if (childFolder.getChildCount() > 0 || canShowEmptyShares()) {
                    GroupSelectionTreeNode child = GroupSelectionTreeNode.getFolderGroupNode(this, childFolder);
                    folderNode.add(child);
                }
            }
            // The folder is expanded after the reload so the user sees what was just fetched.
            if (groupTree.getModel() instanceof DefaultTreeModel) {
                ((DefaultTreeModel)groupTree.getModel()).nodeStructureChanged(folderNode);
                groupTree.expandPath(new TreePath(folderNode.getPath()));
            }
        }
    }

    /**
     * A hook for subclasses. It decides whether user-group headers and share subfolders that have
     * nothing in them still appear.
     */
    protected boolean canShowEmptyShares() { return true; }

    /**
     * Acts only on group nodes not yet marked as loaded, and marks them before fetching on a new
     * thread. Children are replaced only when the fetch finds something; otherwise the node keeps
     * any children it has and stays marked as loaded.
     */
    public synchronized void loadPresentationNodes(
        GroupSelectionTreeNode groupNode, boolean expand)
    {
        if (groupNode != null && groupNode.isGroupNode()
            && !groupNode.isLoaded())
        {
            groupNode.setLoaded(true);
            final GroupSelectionTreeNode folderNode = groupNode;
            final boolean autoExpand = expand;

            Runnable r = new Runnable ()
            {
                public void run()
                {
                    GroupAttributes ga = folderNode.getGroupAttributes();
                    if (ga != null) {
                        List childNodes = new Vector(0);

                        if (ga.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP) {
                            List presNames = new Vector(0);
                            // The client is built from the globally selected collections and the
                            // group's attributes, not from a collection stored on the node.
                            InsightSmartClient isc =
                                new InsightSmartClient(
                                    CollectionConfiguration.SELECTED_COLLECTIONS,
                                    ga);

                            // Exceptions and Errors are both logged and swallowed. presNames stays
                            // empty, so the node gets no children, and the connection is still
                            // closed afterwards.
                            try {
                                presNames =
                                    isc.getPresentationNames(ga.getGroupName(),
                                        ga);
                            } catch (Exception e) {
                                debugOut("Exception in loadPresentationNodes():\n" + InsightUtilities.getStackTrace(e));
                            } catch (Error e) {
                                debugOut("Error in loadPresentationNodes():\n" + InsightUtilities.getStackTrace(e));
                            }
                            isc.closeConnections();

                            if (InsightUtilities.isNonEmpty(presNames)) {
                                for (int i = 0; i < presNames.size(); i++) {
                                    GroupSelectionTreeNode node =
                                        GroupSelectionTreeNode.getPresentationNode(BaseGroupSelectionTree.this,
                                            (String)presNames.get(i), ga.getGroupType());
                                    node.setGroupAttributes(ga);
                                    childNodes.add(node);
                                }
                            }

                        } else if (ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP) {

                            List presNames = new Vector(0);
                            InsightUserClient iuc =
                                new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

                            try {
                                // Presentation names are asked for by the user group's name and
                                // code key, with folder ID 0, plus the group name.
                                presNames = iuc.getPresentationNames(
                                    ga.getUserGroupName(),
                                    ga.getUserGroupCodeKey(),
                                    0,
                                    ga.getGroupName());
                            } catch (Exception e) {
                                debugOut("Exception in loadPresentationNodes():\n" + InsightUtilities.getStackTrace(e));
                            } catch (Error e) {
                                debugOut("Error in loadPresentationNodes():\n" + InsightUtilities.getStackTrace(e));
                            }
                            iuc.closeConnection();

                            if (InsightUtilities.isNonEmpty(presNames)) {
                                for (int i = 0; i < presNames.size(); i++) {
                                    GroupSelectionTreeNode node =
                                        GroupSelectionTreeNode.getPresentationNode(BaseGroupSelectionTree.this,
                                            (String)presNames.get(i), ga.getGroupType());
                                    node.setGroupAttributes(ga);
                                    childNodes.add(node);
                                }
                            }

                        } else if (ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {

                            // Reads the group file from the stored path. A null result, or a file
                            // with no series, leaves the node without children. Each series
                            // becomes a child that carries its ImageSeries.
                            ImageGroupFile igf = OpenGroupHandler.getImageGroupFile(ga.getFilePath());
                            if (igf != null) {
                                List presentations = igf.getImageSerieses();
                                for (int i = 0; presentations != null && i < presentations.size(); i++) {

                                    ImageSeries pres = (ImageSeries)presentations.get(i);
                                    GroupSelectionTreeNode node =
                                        GroupSelectionTreeNode.getPresentationNode(BaseGroupSelectionTree.this,
                                            pres.getSeriesName(), ga.getGroupType());
                                    node.setGroupAttributes(ga);
                                    node.setPresentation(pres);
                                    childNodes.add(node);
                                }
                            }
                        }
                        // Children are swapped only when something was found, so a failed or empty
                        // fetch does not clear existing nodes.
                        if (InsightUtilities.isNonEmpty(childNodes)) {
                            folderNode.removeAllChildren();
                            for (int i = 0; i < childNodes.size(); i++) {

                                folderNode.add(
                                    (GroupSelectionTreeNode)childNodes.get(i));
                            }
                            if (groupTree.getModel()
                                instanceof DefaultTreeModel)
                            {
                                ((DefaultTreeModel)groupTree.getModel()).
                                    nodeStructureChanged(folderNode);
                            }
                            if (autoExpand) {
                                expandNode(folderNode);
                            }
                        }
                    }
                }
            };
            new Thread(r).start();
        }
    }

    /**
     * Gives the model a new empty root, then marks every header as unloaded and loads it again in
     * folderNodes order. The headers are attached to the new root one by one as their threads get
     * going.
     */
    public void refresh()
    {
        // might be better to load the current paths,
        // but this will do for now
        displayedIndecis = new ArrayList();
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
        ((DefaultTreeModel)groupTree.getModel()).setRoot(rootNode);
        for (int i = 0; i < folderNodes.size(); i++) {
            GroupSelectionTreeNode folderNode =
                (GroupSelectionTreeNode) folderNodes.get(i);
            folderNode.setLoaded(false);

            loadGroupNodes(rootNode, folderNode, i, false);
        }
    }

    /**
     * Enter confirms the current selection, just as a double-click does. F5 rebuilds the whole
     * tree through refresh.
     */
    public void keyPressed(KeyEvent ke) {
        if(ke.getKeyCode() == KeyEvent.VK_ENTER) {

            verifyValidNodeSelected(false);
        } else if(ke.getKeyCode() == KeyEvent.VK_F5) {

            debugOut("F5 pressed, refresh tree.");
            refresh();
        }
    }

    public void keyTyped(KeyEvent e) { }

    public void keyReleased(KeyEvent e) { }

    protected void expandNode(DefaultMutableTreeNode node) {

        if (node != null) {
            expandNode(new TreePath(node.getPath()));
        }
    }

    /**
     * A leaf cannot be expanded, so the path is cut back to its parent; if it has no parent,
     * nothing happens.
     */
    protected void expandNode(TreePath path) {
        if (path != null) {
            // a leaf can't be expanded, so expand its parent instead
            if (groupTree.getModel().isLeaf(path.getLastPathComponent())) {
                path = path.getParentPath();
            }
            if (path != null) {

                groupTree.expandPath(path);
            }
        }
    }

    /**
     * Buttons made by this overload start out disabled, and enableMenuButton turns them on later
     * by their action command.
     */
    protected static JButton createMenuButton(String label, String resourceKey,
        String action, ActionListener actionListener, Dimension maxSize)
    {
        return createMenuButton(label, resourceKey, action, actionListener, maxSize, false);
    }

    /**
     * The label is used when the resource key has no value. The action command identifies the
     * button to the listener and to enableMenuButton. The button is styled white on black with a
     * white line border.
     */
    protected static JButton createMenuButton(String label, String resourceKey,
        String action, ActionListener actionListener, Dimension maxSize, boolean enabled)
    {
        String theTitle = InsightResourceBundleManager.getInstance().getResourceString(resourceKey, null, null, label);

        JButton theButton = new LocaleAwareJButton();
        theButton.setActionCommand(action);
        theButton.setText(theTitle);
        theButton.addActionListener(actionListener);
        theButton.setMaximumSize(maxSize);
        theButton.setBorder(BorderFactory.createLineBorder(Color.white));
        theButton.setBackground(Color.black);
        theButton.setForeground(Color.white);
        theButton.putClientProperty("Button.disabledText", Color.decode("0x808080"));
        theButton.setEnabled(enabled);
        return theButton;
    }

    protected boolean enableMenuButton(String actionCommand, boolean enable) {
        return enableMenuButton(buttonPane, actionCommand, enable);
    }

    /**
     * Searches depth first through nested panels and changes only the first button whose action
     * command matches. It returns true when one is found, which also stops the search, and false
     * otherwise.
     */
    protected boolean enableMenuButton(JPanel parent, String actionCommand, boolean enable) {

        if (parent != null) {
            Component[] children = parent.getComponents();
            for (int ix = 0; ix < children.length; ix++) {

                if (children[ix] instanceof JPanel) {
                    if (enableMenuButton((JPanel)children[ix], actionCommand, enable)) {
                        return true;
                    }
                } else if (children[ix] instanceof JButton) {

                    JButton button = (JButton)children[ix];
                    if (button.getActionCommand().equals(actionCommand)) {

                        button.setEnabled(enable);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The confirm dialog's answer is returned, with YES/NO buttons for QUESTION_MESSAGE. Without
     * resource bundles other types show a plain message box and return 0.
     */
    protected int showMessage(String resourceKey, String message, String titleKey, String title, int messageType) {

        if (InsightConstants.USE_RESOURCE_BUNDLE){
            ResourceBundleString[] message2 = {new KeyString(resourceKey)};
            ResourceBundleString[] title2 = {new KeyString(titleKey)};
            ResourceBundleString[][] buttonType = (messageType == JOptionPane.QUESTION_MESSAGE ? LocaleAwareJDialog.YES_NO_OPTION : LocaleAwareJDialog.OK_OPTION);
            return LocaleAwareJDialog.showConfirmDialog(InsightConstants.main.getGroupWorkspace().getFrame(), message2, title2, buttonType, messageType, LunaMetalTheme.MEDE_WINDOW_BACKGROUND);
        } else {

            int joType = JOptionPane.OK_OPTION;
            switch (messageType) {
                case LocaleAwareJDialog.ERROR_MESSAGE:
                    joType = JOptionPane.ERROR_MESSAGE;
                    break;
                case LocaleAwareJDialog.INFORMATION_MESSAGE:
                    joType = JOptionPane.INFORMATION_MESSAGE;
                    break;
                case LocaleAwareJDialog.QUESTION_MESSAGE:
                    joType = JOptionPane.QUESTION_MESSAGE;
                    break;
                case LocaleAwareJDialog.WARNING_MESSAGE:
                    joType = JOptionPane.WARNING_MESSAGE;
                    break;
                case LocaleAwareJDialog.PLAIN_MESSAGE:
                    joType = JOptionPane.PLAIN_MESSAGE;
                    break;
            }

            if (messageType == JOptionPane.QUESTION_MESSAGE) {
                return JOptionPane.showConfirmDialog(InsightConstants.main.getGroupWorkspace().getFrame(), message, title, JOptionPane.YES_NO_OPTION, joType);
            }
            JOptionPane.showMessageDialog(InsightConstants.main.getGroupWorkspace().getFrame(), message, title, joType);
        }
        return 0;
    }

    /**
     * Counts folder nodes from the given node upward until the first node that is not a folder. A
     * folder inside a folder under a user-group header gives 2, and a node that is not a folder
     * gives 0.
     */
    protected int getFolderDepth(GroupSelectionTreeNode folder) {

        int depth = 0;
        GroupSelectionTreeNode parentFolder = folder;
        while (parentFolder.isFolderNode()) {

            depth++;
            parentFolder =
                (GroupSelectionTreeNode)parentFolder.getParent();
        }
        return depth;
    }

    /**
     * Acts on the node at the end of the current selection path, and only if it is a share folder
     * or a user-group header. The name field is marked as non-blank before the prompt, and the
     * text is trimmed before use.
     */
    protected void addNewSubFolder() {

        GroupSelectionTreeNode parentFolder =
            (GroupSelectionTreeNode)groupTree.getSelectionPath().getLastPathComponent();
        if (parentFolder.isFolderNode() || parentFolder.getGroupType() == GroupAttributes.USER_SERVER_GROUP) {

            JTextComponent[] inputFields = new JTextComponent[1];
            inputFields[0] = new JTextField();
            inputFields[0].setMargin(new Insets(0,3,0,0));
            inputFields[0].setMaximumSize(new Dimension(160, 20));
            inputFields[0].setMinimumSize(inputFields[0].getMaximumSize());
            inputFields[0].setMinimumSize(inputFields[0].getMaximumSize());
            LocaleAwareInputDialog.markFieldAsNonBlank(inputFields[0]);

            int ok = 0;
            if(InsightConstants.USE_RESOURCE_BUNDLE) {
                ok = LocaleAwareInputDialog.showInputDialog(
                    InsightConstants.main.getGroupWorkspace().getFrame(), inputFields,
                    new ResourceBundleString[] {new KeyString("T_FOLDER_NEWNAME_PROMPT")},
                    new ResourceBundleString[] {new KeyString("T_FOLDER_NEW_TITLE")},
                    new ResourceBundleString[][] {{new KeyString("T_OK_LC")}, {new KeyString("T_CANCEL")}});
            } else {
                ok = LocaleAwareInputDialog.showInputDialog(
                    InsightConstants.main.getGroupWorkspace().getFrame(), inputFields,
                    new String[] {"Enter the name of the new folder"},
                    "Specify Folder name", new String[]{"ok", "cancel" });
            }
            // 0 is the first button, OK. Any other result, including a closed dialog, creates
            // nothing.
            if (ok == 0) {
                createNewNode(parentFolder, inputFields[0].getText().trim());
            }
        }
    }

    /**
     * A folder parent supplies its folder ID and share name. A user-group header supplies folder
     * ID 0 and its own node name as the share key. The wait cursor covers the server call, and the
     * connection is closed on every path.
     */
    protected void createNewNode(GroupSelectionTreeNode parent, String folder) {

        InsightUserClient iuc =
            new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
        if (iuc.isConnectionGood()) {
            String userName =
                LunaClientBase.INSIGHT_USER.getLoginName();
            int parentFolderID;
            String shareKey;
            if(parent.isFolderNode()){
                ShareFolder sf = parent.getShareFolder();
                parentFolderID = sf.getFolderID();
                shareKey = sf.getShareName();
            } else { // parent IS a user group root
                parentFolderID = 0;
                shareKey = parent.getNodeName();
            }

            setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));

            Boolean created = iuc.createShareSubfolder(shareKey, userName,
                                    parentFolderID, folder, false);

            if (created.booleanValue()) {
                if (parent.isFolderNode()) {
                    // refresh is true so that the fetch runs even when the parent was empty before
                    // and its recorded child count is still zero.
                    loadSubfolder(parent, true);
                } else {
                    // The group root must be marked unloaded so that loadGroupNodes fetches again.
                    // It is already on the root, so no root node is passed.
                    parent.setLoaded(false);
                    loadGroupNodes(null, parent, 0, true);
                }
                // The parent is selected and the subclass filter is told of it, so that the
                // buttons follow the node that now holds the new folder.
                selectedNode = parent;
                groupTree.setSelectionPath(new TreePath(parent.getPath()));
                filterSelectedTreeNode(selectedNode);
            } else {

                showMessage(
                    "T_SHARE_FOLDER_CREATION_FAILED", // resource key
                    "Sorry, your attempt to create a share folder failed, please contact support.",//message
                    "T_SHARE_FOLDER_CREATION_FAILED_TITLE_BAR",
                    "Share Folder Creation Failure", JOptionPane.WARNING_MESSAGE);
            }
            setCursor(Cursor.getDefaultCursor());
        } else {

            showMessage(
                "T_SORRY_THE_INSIGHT_SERVER", // resource key
                "Sorry, The Insight user server could not be contacted.\n"
                        + "Please try again later.",//message
                "T_USER_SERVER_OFFLINE_TITLE_BAR",
                "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
        }
        iuc.closeConnection();
    }

    /**
     * Asks for confirmation with a yes/no prompt, then deletes the selected share folder on the
     * server. On success, the parent becomes the selected node and is reloaded and expanded; on
     * failure, a warning is shown.
     */
    protected void deleteFolderNode()
    {
        GroupSelectionTreeNode folderNode =
            (GroupSelectionTreeNode)groupTree.getSelectionPath().
            getLastPathComponent();
        if (folderNode.isFolderNode()) {
            int ok = showMessage(
                "T_FOLDER_DELETE_PROMPT", // resource key
                "Remove this folder?", // message
                "T_FOLDER_DELETE_TITLE",
                "Remove Share Folder", JOptionPane.QUESTION_MESSAGE);

            if (ok == JOptionPane.YES_OPTION) {
                InsightUserClient iuc =
                    new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
                if (iuc.isConnectionGood()) {
                    ShareFolder sf = folderNode.getShareFolder();
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    Boolean deleted = iuc.deleteShareSubfolder(sf.getShareName(), sf.getFolderID(), false);
                    if (deleted.booleanValue()) {
                        // After a delete, the parent folder is reloaded and becomes the selected
                        // node. It is already in the tree, so no root node is passed.
                        selectedNode = (GroupSelectionTreeNode)folderNode.getParent();
                        selectedNode.setLoaded(false);
                        loadGroupNodes(null, selectedNode, 0, true);
                        filterSelectedTreeNode(selectedNode);
                    } else {

                        showMessage(// failed to delete
                            "T_SHARE_FOLDER_DELETION_FAILED", // resource key
                            "Sorry, your attempt to delete a share folder failed, please contact support.",//message
                            "T_SHARE_FOLDER_DELETION_FAILED_TITLE_BAR",
                            "Share Folder Deletion Failure", JOptionPane.WARNING_MESSAGE);
                    }
                    setCursor(Cursor.getDefaultCursor());
                } else {

                    showMessage(
                        "T_SORRY_THE_INSIGHT_SERVER", // resource key
                        "Sorry, The Insight user server could not be contacted.\n"
                        + "Please try again later.",//message
                        "T_USER_SERVER_OFFLINE_TITLE_BAR",
                        "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
                }
                iuc.closeConnection();
            }
        }
    }

    /**
     * Asks for confirmation with an OK/Cancel dialog. After a successful delete, it closes any
     * group window with the same group name, removes the node from its parent and notifies the
     * model.
     */
    protected void deleteGroupNode()
    {
        GroupSelectionTreeNode groupNode =
            (GroupSelectionTreeNode)groupTree.getSelectionPath().
                getLastPathComponent();
        if (groupNode.isGroupNode()) {

            GroupWorkspace ws = InsightConstants.main.getGroupWorkspace();
            JFrame frame = ws.getFrame();// a JOptionPane needs a parent component
            String message = "Click 'OK' to delete this group";
            String title = "Delete Image Group";
            if(InsightConstants.USE_RESOURCE_BUNDLE) {
                message = InsightResourceBundleManager.getInstance().getResourceString("T_CONFIRM_DELETE_GROUP_PROMPT", null, null, message);
                title = InsightResourceBundleManager.getInstance().getResourceString("T_CONFIRM_DELETE_GROUP_TITLE_BAR", null, null, title);
            }
            int ok = JOptionPane.showConfirmDialog(frame, message,
                title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE);

            if (ok == JOptionPane.OK_OPTION) {
                if (deleteGroup(groupNode.getGroupAttributes())) {
                    // close windows if open
                    GroupWindow gw = ws.getGroupWindowManager().getGroupWindow(
                            groupNode.getGroupAttributes().getGroupName());
                    if (gw != null) {
                        ws.getGroupWindowManager().removeGroupWindow(gw);
                    }
                    GroupSelectionTreeNode parent =
                        (GroupSelectionTreeNode)groupNode.getParent();
                    parent.remove(groupNode);
                    ((DefaultTreeModel)groupTree.getModel()).
                        nodeStructureChanged(parent);
                }
            }
        }
    }

    /**
     * Returns true only when the group was deleted from its source or the delete request was sent.
     * Every failure shows a dialog and returns false, and so does any group type not handled here.
     */
    public boolean deleteGroup(GroupAttributes ga) {
        GroupWorkspace ws = InsightConstants.main.getGroupWorkspace();
        JFrame frame = ws.getFrame();// a JOptionPane needs a parent component

        if (ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {// local group files
            File groupFile = new File(ga.getFilePath());
            // A file that is missing gets a different message from one that exists but cannot be
            // deleted; both paths return false.
            if (groupFile.exists()) {
                boolean deleted = groupFile.delete();
                if (deleted) {
                    return true;
                } else {
                    String message = "Unable to delete group from local disk.";
                    String title = "Delete Group Failed";
                    if(InsightConstants.USE_RESOURCE_BUNDLE) {
                        message = InsightResourceBundleManager.getInstance().getResourceString("T_UNABLE_TO_DELETE_GROUP_FROM_LOCAL_DISK", null, null, message);
                        title = InsightResourceBundleManager.getInstance().getResourceString("T_DELETE_GROUP_FAILED_TITLE_BAR", null, null, title);
                    }
                    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
                }
            } else {
                if(InsightConstants.USE_RESOURCE_BUNDLE) {
                    ResourceBundleString[] theMessage = {
                        new KeyString("T_LOCAL_GROUP_FILE"),
                        new ValueString(" '" + ga.getFilePath() + "' "),
                        new KeyString("T_NOT_FOUND"), new ValueString("\n"),
                        new KeyString("T_UNABLE_TO_DELETE_GROUP")};
                    ResourceBundleString[] title = {new KeyString("T_DELETE_GROUP_FAILED_TITLE_BAR")};
                    LocaleAwareJDialog.showConfirmDialog(frame, theMessage, title, LocaleAwareJDialog.OK_OPTION, LocaleAwareJDialog.WARNING_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(frame,
                        "Local group file '" + ga.getFilePath()
                                + "' not found.  " +
                                "Unable to delete group.",
                                "Delete Group Failed",
                                JOptionPane.ERROR_MESSAGE);
                }
            }
        } // user group or share folder groups
	else if (ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP  ||
		 ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP_FOLDER) {
	    InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
	    if (iuc.isConnectionGood()) {
		// Passes the user's login and password, the user group, the folder ID and the group name,
		// plus the permission flag worked out by canDeleteFromUserGroup for that user group.
		boolean deleted =
                    iuc.deleteImageGroupFile(
                        Insight.getInsightUser().getLoginName(),
                        Insight.getInsightUser().getPassword(),
                        ga.getUserGroupName(),
                        ga.getUserGroupCodeKey(),
                        ga.getFolderID(),
                        ga.getGroupName(),
                        ws.getInsight().canDeleteFromUserGroup(ga.getUserGroupName(),
                            ga.getUserGroupCodeKey()));
		if (deleted) {
		    // The connection is closed here because the early return skips the closeConnection
		    // call at the end of this branch.
		    iuc.closeConnection();
		    return true;
		} else {
                    String message = "You do not have permission to delete this image group.";
                    String title = "Delete Group Failed";
                    if (InsightConstants.USE_RESOURCE_BUNDLE) {
                        message = InsightResourceBundleManager.getInstance().getResourceString(
                            "T_YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE", null, null, message);
                        title = InsightResourceBundleManager.getInstance().getResourceString(
                            "T_DELETE_GROUP_FAILED", null, null, title);
                    }
                    JOptionPane.showMessageDialog(frame, message, title,
                        JOptionPane.ERROR_MESSAGE);
		    debugOut("Unable to delete group from user server.");
		}
	    } else {
		// When no connection could be made, the resource-bundle text comes from the
		// unable-to-contact key.
		String message = "You do not have permission to delete this image group.";
	    String title = "Delete Group Failed";
	    if (InsightConstants.USE_RESOURCE_BUNDLE) {
		message = InsightResourceBundleManager.getInstance().getResourceString(
			"T_UNABLE_TO_CONTACT_USER_SERVER", null, null, message);
		title = InsightResourceBundleManager.getInstance().getResourceString(
			"T_DELETE_GROUP_FAILED_TITLE_BAR", null, null, title);
	    }
		JOptionPane.showMessageDialog(frame, message, title,
			JOptionPane.ERROR_MESSAGE);
		debugOut("Unable to contact user server.");
	    }
	    iuc.closeConnection();
	} else if (ga.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP) {
	    // Collection groups can be deleted only when the workspace reports that database group
	    // deletion is allowed; otherwise a warning explains the refusal.
	    if (ws.getInsight().canDeleteDbGroups()) {
            InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
            GroupInformation gi = new GroupInformation();
		    // The group ID is looked up by name against the selected collections, and the
		    // collection info is resolved the same way, before a one-element list is sent to
		    // deleteGroup.
		    gi.setGroupID(isc.getGroupId(ga.getGroupName(), ga));
		    gi.setGroupName(ga.getGroupName());
            gi.setTci(TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS,
                ga));
		    Vector infos = new Vector();
		    infos.add(gi);
		    isc.deleteGroup(infos);
		    isc.closeConnections();
		    return true;
		} else {
	        String message = "You do not have permission to delete this image group.";
		    String title = "Delete Group Failed";
		    if (InsightConstants.USE_RESOURCE_BUNDLE) {
			message = InsightResourceBundleManager.getInstance().getResourceString(
				"T_YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE_IMAGE_GROUPS", null, null, message);
			title = InsightResourceBundleManager.getInstance().getResourceString(
				"T_DELETE_GROUP_FAILED", null, null, title);
		    }
            JOptionPane.showMessageDialog(frame, message, title, JOptionPane.WARNING_MESSAGE);
		}
	}
	return false;
    }
}
