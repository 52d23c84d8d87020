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
import javax.swing.SwingUtilities;
import javax.swing.JTextField;
import javax.swing.JTree;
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

public abstract class BaseGroupSelectionTree extends JPanel implements KeyListener, TreeSelectionListener, TreeWillExpandListener
{
	private static final long serialVersionUID = -5668114770320524858L;

	protected List displayedIndecis = new ArrayList();

	protected static String BROWSE_STRING = null;
	protected static String FOLDER_STRING = null;

	protected JTree groupTree;
	protected JScrollPane treeScroller;
	protected JPanel buttonPane;

	protected GroupSelectionTreeNode selectedNode;
	protected List folderNodes;


	public static void debugOut(String errStr)
	{
		// output at the default debug level
		debugOut(errStr, 2);
	}


	public static void debugOut(String errStr, int level)
	{
		// prepend info to string and output
		Debug.debugOut("GroupSelectionTree: " + errStr, level);
	}


	protected List listeners = new Vector(0);
	protected UserGroupShell[] ugShells;


	public BaseGroupSelectionTree()
	{
		// build graphic look
		super(null);
		setOpaque(false);
	}


	protected void configureTree(List pcis, UserGroupShell[] ugss)
	{
		// Every call resets the selection and the shells used for privilege checks. The tree
		// itself is built only on the first call, when groupTree is still null. Later calls just
		// mark the existing folder nodes unloaded, so they reload on the next expand or select;
		// new pcis or ugss are not turned into new root nodes.
		selectedNode = null;
		ugShells = ugss;

		// loop through the current group root nodes and mark them for refresh
		for (int i = 0; (folderNodes != null) && (i < folderNodes.size()); i++)
		{
			((GroupSelectionTreeNode)folderNodes.get(i)).setLoaded(false);
		}

		// if groupTree hasn't been created yet
		if (groupTree == null)
		{
			// create a new default mutable tree node
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

			// init vector
			folderNodes = (new Vector(0));
			GroupSelectionTreeNode node;

            // loop through the passed in collections
            for (int i = 0; (pcis != null) && (i < pcis.size()); i++)
            {
                // get a folder node for the current collection
                node = GroupSelectionTreeNode.getFolderGroupNode(this, (TrinityCollectionInfo)pcis.get(i));

                // add node to the list of folder nodes
                folderNodes.add(node);
            }

            // create an insight user client
            InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

			// loop through the passed in user group shells
			for (int i = 0; (ugss != null) && (i < ugss.length); i++)
			{
                UserGroupShell ugs = ugss[i];
			    // if this is not a group save tree OR this user group shell is writable
			    if (!(this instanceof GroupSaveTree) || ugs.isWritePriv())
	            {
	                // get the current ugs
	                node = GroupSelectionTreeNode.getFolderGroupNode(this, ugss[i]);

	                // add node to the list of folder nodes
	                folderNodes.add(node);
	            }
			}

			// close the user client
			userClient.close();

			// if the FOLDER_STRING has never been set
			if (FOLDER_STRING == null)
			{
				// get the local folder label from the resource bundles
				FOLDER_STRING = InsightResourceBundleManager.getInstance().getResourceString("T_LOCAL_DISK", null, null, "Local Folder");
			}
			// The local folder node is always added last, after the collection and shell nodes.
			// Its only child at this point is the browse option, which is already marked loaded,
			// so it never triggers a load of its own.
			node = GroupSelectionTreeNode.getFolderGroupNode(this, FOLDER_STRING);

			// if the BROWSE_STRING has never been set
			if (BROWSE_STRING == null)
			{
				// get the browse label from the resource bundles
				BROWSE_STRING = "(" + InsightResourceBundleManager.getInstance().getResourceString("T_BROWSE", null, null, "browse") + ")";
			}

			// create a tree node for the browse option
			GroupSelectionTreeNode browse = GroupSelectionTreeNode.getGroupNode(this, new GroupAttributes(0, BROWSE_STRING));
			browse.setBrowseOption(true);
			browse.setLoaded(true);
			node.add(browse);

			// add node to the list of folder nodes
			folderNodes.add(node);

			// create a new JTree using the root node
			groupTree = new JTree(rootNode);

			// set the cell renderer used by this JTree
			groupTree.setCellRenderer(new GroupSelectionTreeCellRenderer());

			// tell the tree to be "Angled"
			groupTree.putClientProperty("JTree.lineStyle", "Angled");

			// make it so user cannot do a shift click scroll on tree causing a screen scroll
			groupTree.putClientProperty("Tree.disableAutoscrollRight", new Boolean(true));

			// make the group tree visible
			groupTree.setVisible(true);

			// do not display the root node
			groupTree.setRootVisible(false);

			// display handles by the top level group nodes
			groupTree.setShowsRootHandles(true);

			if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
			{
			}
			groupTree.setOpaque(false);

			// set the tree to only allow single selection
			groupTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

			// add some tree listeners to this JTree
			groupTree.addTreeWillExpandListener(this);
			groupTree.addKeyListener(this);
			groupTree.addTreeSelectionListener(this);
			groupTree.addMouseListener(getMouseListener());

			// create a scroller
			treeScroller = new JScrollPane(groupTree);

            // do not show the horizantal scrolling scroll pane
            treeScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // make not of what needs to be transparent
            treeScroller.setOpaque(false);
            treeScroller.getViewport().setOpaque(false);

			// add a LineBorder around the scrolling area
			treeScroller.setBorder(new MatteBorder(1, 1, 1, 1,
				CollectionConfiguration.WINDOW_BACKGROUND));

			// increase the scroll speed of tree
			treeScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

			// set component graphics
			setFont(CollectionConfiguration.BUTTON_FONT);
			setListForeground(CollectionConfiguration.WINDOW_BACKGROUND);

			// set listBackground
			setListBackground(CollectionConfiguration.TEXT_COLOR);

			setListSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			setListSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);

			// add the tree scroller to this panel
			add(treeScroller);

			// configure and add the button panel
			add(buttonPane = createButtonPanel());

			// clear the displayed indecis
			displayedIndecis =  new ArrayList();

			// loop through all the root node and load child nodes
			for (int i = 0; i < folderNodes.size(); i++)
			{
				// get the current group selection tree node
				node = (GroupSelectionTreeNode)folderNodes.get(i);

				debugOut("Load node: " + node);

				// load the child nodes of this node in seperate threads
				loadGroupNodes(rootNode, node, i, false);
			}
		}
	}

    protected MouseListener getMouseListener()
    {
        return new BaseGroupSelectionTreeClosure(this);
    }

    /**
     * Finds the shell with the same share id; the first match decides. Returns false for a null
     * folder or when no shell matches. Assumes ugShells has been set by configureTree.
     */
    protected boolean canCreateFolders(ShareFolder shareFolder)
    {
        boolean createFolderPriv = false;

        // if this folder is a share folder
        if (shareFolder != null)
        {
            // loop through the list of user group shells
            for (int i = 0; i < ugShells.length; i++)
            {
                // if this is the user group shell for this share folder
                if (ugShells[i].getShareID() == shareFolder.getShareID())
                {
                    // check privilege settings
                    createFolderPriv = ugShells[i].isCreateFolderPriv();
                    break;
                }
            }
        }

        return createFolderPriv;
    }

    /**
     * Deleting folders needs both the create folder and the delete privilege on the matching
     * shell.
     */
    protected boolean canDeleteFolders(ShareFolder shareFolder)
    {
        boolean deleteFolderPriv = false;

        // if this folder is a share folder
        if (shareFolder != null)
        {
            // loop through the list of user group shells
            for (int i = 0; i < ugShells.length; i++)
            {
                // if this is the user group shell for this share folder
                if (ugShells[i].getShareID() == shareFolder.getShareID())
                {
                    // check privilege settings
                    deleteFolderPriv = (ugShells[i].isCreateFolderPriv() && ugShells[i].isDeletePriv());
                    break;
                }
            }
        }

        return deleteFolderPriv;
    }

	protected abstract JPanel createButtonPanel();
	protected abstract void filterSelectedTreeNode(GroupSelectionTreeNode node);


	public void addGroupSelectionTreeListener(GroupSelectionTreeListener l)
	{
		// Null and duplicate listeners are ignored, so each one is notified once per completed
		// selection.
		if ((l != null) && !listeners.contains(l))
		{
			listeners.add(l);
		}
	}


	protected final void verifyValidNodeSelected(boolean okToSelectHeaders)
	{
		// get the selected GroupSelectionTreeNode
		GroupSelectionTreeNode selectedNode = getSelectedNode();

		// if there is a valid GroupSelectionTreeNode selected node
		if (selectedNode != null)
		{
			// if a header node is selected
			if (okToSelectHeaders && selectedNode.isHeaderNode())
			{
				return;
			}

			// notify the listeners that the selection is complete
			for (int i = 0; i < listeners.size(); i++)
			{
				((GroupSelectionTreeListener)listeners.get(i)).selectionComplete(this);
			}
		}
	}


	public JTree getTree()
	{
		return groupTree;
	}


    public void doLayout()
    {
    	/* the button panel gets its preferred height at the bottom with a
    	   four pixel gap above it, the tree scroller gets the rest */
		Rectangle myRect = SimpleComponent.getInnerBounds(this);
		// The button panel keeps its preferred height at the bottom, with a 4 pixel gap above it.
		// Example: 300 inner height and a 40 pixel panel gives a 256 pixel tree scroller, with the
		// panel placed at y 260.
		myRect.height -= (buttonPane.getPreferredSize().height + 4);
		buttonPane.setBounds(0, myRect.height + 4, myRect.width, buttonPane.getPreferredSize().height);

		// set the list scroller
		treeScroller.setBounds(myRect);
        treeScroller.doLayout();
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
	 * Header nodes and non-group-tree nodes count as no selection, so callers never get a header
	 * from here.
	 */
	public GroupSelectionTreeNode getSelectedNode()
	{
		if (groupTree != null)
		{
			// get the selection path from the tree
			TreePath selection = groupTree.getSelectionPath();

			// if selection is valid
			if (selection != null)
			{
				// get the last selected node
				Object node = selection.getLastPathComponent();

				// if the selected nodes is a GroupSelectionTreeNode and is not the default header node
				// or so it is not a group info or something else
				if (node instanceof GroupSelectionTreeNode &&
					!((GroupSelectionTreeNode)node).isHeaderNode())
				{
					return (GroupSelectionTreeNode)node;
				}
			}
		}

		return null;
	}


	public void setFont(Font newFont)
	{
		super.setFont(newFont);

		// if the groupTree is valid
		if (groupTree != null)
		{
			// if this is a default tree cell renderer
			if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
			{
				((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setFont(newFont);
			}
		}
	}


	/**
	 * Setting a list background makes the tree opaque again, undoing the transparent setting from
	 * configureTree.
	 */
	public void setListBackground(Color newCol)
	{
		// if the groupTree is valid
		if (groupTree != null)
		{
			groupTree.setOpaque(true);
			groupTree.setBackground(newCol);

			// if this is a default tree cell renderer
			if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
			{
				((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setBackgroundNonSelectionColor(newCol);
			}
		}
	}


	public void setListForeground(Color newCol)
	{
		// if the groupTree is valid
		if (groupTree != null)
		{
			groupTree.setForeground(newCol);

			// if this is a default tree cell renderer
			if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
			{
				((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setTextNonSelectionColor(newCol);
			}
		}
	}


	public void setListSelectionBackground(Color newCol)
	{
		// if the groupTree is valid
		if (groupTree != null)
		{
			// if this is a default tree cell renderer
			if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
			{
				((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setBackgroundSelectionColor(newCol);
				((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setBorderSelectionColor(newCol);
			}
		}
	}


	public void setListSelectionForeground(Color newCol)
	{
		// if the groupTree is valid
		if (groupTree != null)
		{
			// if this is a default tree cell renderer
			if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
			{
				((DefaultTreeCellRenderer)groupTree.getCellRenderer()).setTextSelectionColor(newCol);
			}
		}
	}


	public void valueChanged(TreeSelectionEvent ev)
	{
	    // Selecting a node loads its children the same way expanding it does, so a selected but
	    // unexpanded node still gets filled in.
	    loadChildNodes(ev.getPath(), false);

		// if there is a valid selection path
		if (ev.getNewLeadSelectionPath() != null)
		{
			// filter selected tree nodes
			filterSelectedTreeNode((GroupSelectionTreeNode)ev.getNewLeadSelectionPath().getLastPathComponent());
		}
		else
		{
			// A cleared selection is still reported, as null, so subclasses can reset state that
			// depends on the selection.
			filterSelectedTreeNode(null);
		}
	}


	public void treeWillExpand(TreeExpansionEvent ev) throws ExpandVetoException
	{
        loadChildNodes(ev.getPath(), false);
	}


	public void treeWillCollapse(TreeExpansionEvent ev) throws ExpandVetoException { }


	public void loadChildNodes(TreePath tp, boolean expand)
	{
        if (tp != null)
        {
            // get the elements of the current selection path
            Object elements = tp.getLastPathComponent();

            // if the last node is a GroupSelectionTreeNode
            if (elements instanceof GroupSelectionTreeNode)
            {
                GroupSelectionTreeNode node = (GroupSelectionTreeNode)elements;

                // if this is a header node
                if (node.isHeaderNode())
                {
                    // load the group nodes
                    loadGroupNodes(null, node, 0, expand);
                }
                else if (node.isGroupNode())
                {
                    // load the presentation nodes
                    loadPresentationNodes(node, expand);
                }
            }
        }
	}


	public synchronized void loadGroupNodes(DefaultMutableTreeNode rootNode,
													   		 final GroupSelectionTreeNode node, final int insertIndex, final boolean expand)
	{
		// if selectedNode is a valid groupSelectionTreeNode AND
		// is NOT a leaf node and has NOT been opened
		if ((node != null) && node.isHeaderNode() && !node.isLoaded())
		{
			// mark this node as loaded
			node.setLoaded(true);

			// create a runnable so we can spawn in the background
			Runnable abstShellDispatcher = new Runnable()
			{
				private void addTreeRootNode(final DefaultMutableTreeNode rootNode, final GroupSelectionTreeNode newNode, final JTree tree, final int index)
				{
					// the root node is changed on the event dispatch thread, before the loaded children
					if (!SwingUtilities.isEventDispatchThread())
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run() { addTreeRootNode(rootNode, newNode, tree, index); }
						});
						return;
					}
					// Locks on the anonymous Runnable's class, not on this tree. All loader
					// threads of every tree therefore share one lock, so rearranging
					// displayedIndecis is never interleaved.
					synchronized(getClass())
					{
						debugOut("addTreeRootNode index = " + index);
						List removeNodes = new ArrayList();
						List removeIndecis = new ArrayList();

						// ok lets see if try to add a root node where we can, and frankly that's after what is already in the view
						// and I mean the last index in the view

						// so say the user opened the second (index=1) root node first
						// we can now add this node at the second position and make room for node at a higher index

						// suppose the user switches to an higher root node (index=9) (its out of view, way down there)
						// we must remove all the root nodes (that is there child nodes, but thats done else where) at an index greate than 9 (ouch)
						// and insert this node at index 9. then we can insert the removed nodes again in the same order they were removed
						// and boom we should have the list correctly displayed again

						while ((displayedIndecis.size() > 0) && (((Integer)(displayedIndecis.get(displayedIndecis.size() -1))).intValue() > index))
						{
							// get the next to remove index
							int lastIndex = rootNode.getChildCount()-1;

							// get the last node that is displayed
							MutableTreeNode lastNode = (MutableTreeNode)rootNode.getChildAt(lastIndex);

							// add to the list of removed nodes in a FIFO type config so we can do an insert back at the end
							removeNodes.add(0, lastNode);

							// remove from root node
							rootNode.remove(lastIndex);

							// add the displayed index to a list so we can remove it from the list
							// and insert it after everything is done
							removeIndecis.add(0,displayedIndecis.remove(displayedIndecis.size()-1));
						}
						rootNode.add(newNode);

						// add the new root node at the end of the displayed list intdicies
						displayedIndecis.add(new Integer(index));

						for (MutableTreeNode mtn:(List<MutableTreeNode>)removeNodes)
						{
							// insert back at end in insert order FIFO, so we get the same treenodes back in a diff order
							rootNode.add(mtn);
						}

						Iterator i = removeIndecis.iterator();
						while (i.hasNext())
						{
							// add back at end in a new order
							displayedIndecis.add(i.next());
						}



						// if the JTree has a model
						if (tree.getModel() instanceof DefaultTreeModel)
						{
							// get this tree model
							DefaultTreeModel tm = (DefaultTreeModel)tree.getModel();

							// inform the tree model that a node has been added
							tm.nodeStructureChanged(rootNode);
						}
					}
				}


				/**
				 * This method loads the group nodes for this tree.  It will
				 * retrieve the nodes needed from the server or the local disk, and add
				 * them to a temporary Vector.  When finished it will rearrage
				 * the display node list and display the new nodes loaded.
				 */
				public void run()
				{
					// create needed instances
					List nodesList = null;
					List groupAttributesList = new Vector(0);
					Map nodesTable = null;

                    // if this node is a pregenrated folder
                    if (node.getGroupType() == 2)
                    {
                        // if there is a root node
                        if (rootNode != null)
                        {
                            // add the new node to the root node and display it
                            addTreeRootNode(rootNode, node, groupTree, insertIndex);
                        }

                        // get access to the tci for this node
                        TrinityCollectionInfo tci = (TrinityCollectionInfo)node.getTci();

                        // if the tci is a valid tci
                        if (tci != null)
                        {
                            // create a new smart client
                            InsightSmartClient smartClient = new InsightSmartClient(tci);

                            // if this is not the group for a virtual collection
                            if (!(tci instanceof VirtualCollectionInfo))
                            {
	                            // create a read only group for the collection
	                            GroupAttributes vcGroup = new GroupAttributes(2,
	                            		tci.getInitialGroupOpen());
	                            vcGroup.setReadOnly(true);
	                            vcGroup.setCollectionKey(tci);
	                            vcGroup.setCollectionName(tci.getCollectionName());
	                            vcGroup.setFileName(vcGroup.getGroupName());

	                            // add the virtual colleciton group to the list of group names
	                            groupAttributesList.add(vcGroup);
                            }

                            // get the get groups
                        	Vector v = VirtualCollectionInfo.flattenSingleInfo(tci);

                        	// get the collection info out of the vector
                        	TrinityCollectionInfo curTci = (TrinityCollectionInfo)v.firstElement();

                            // create a map reference
                            MutableObject nvm = new MutableObject();

                            // get the group list from the smart client
                            String[] groupList = smartClient.getGroupList(curTci, nvm);

                            // if we got a table back
                            if (nvm.getValue() instanceof Map)
                            {
                            	nodesTable = (Map)nvm.getValue();
                            }
                            // we didn't get a table back
                            else
                            {
                            	nodesTable = new Hashtable(0);
                            }

                            // loop through the current group list
                            for (int i = 0; i < groupList.length; i++)
                            {
                                // create a new group attributes
                                GroupAttributes currentGroup = new GroupAttributes(2, groupList[i]);

                                // set some of the group information
                                currentGroup.setReadOnly(false);
                                currentGroup.setCollectionKey(curTci);

                                // Groups reached through a virtual collection show the virtual
                                // collection's name rather than the member collection's name.
                                if (curTci.getVCIReference() != null)
                                {
                                	currentGroup.setCollectionName(
                                			curTci.getVCIReference().getCollectionName());
                                }
                                else
                                {
                                	currentGroup.setCollectionName(curTci.getCollectionName());
                                }
                                currentGroup.setFileName(currentGroup.getGroupName());

                                // add the current group attributes to the list of group attributes
                                groupAttributesList.add(currentGroup);
                            }

                            // close the smart clients connections
                            smartClient.closeConnections();
                        }
                    }
					else if (node.getGroupType() == 1)
					{
						// get the UserGroupShell
						UserGroupShell ugs = node.getUserGroupShell();

						if (ugs != null)
						{
							// if the current user group shell is a writable user group
							if (ugs.isCreateFolderPriv())
							{
							}

							// create an insight user client
							InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

							// get the list of share folders
							nodesList = userClient.getShareSubfolderList(ugs.getName(), 0);

							// get the list of group names / saved presentations
							MutableObject nvm = new MutableObject();
							List groupNames = userClient.getImageGroupFileList(ugs.getName(), ugs.getCodeKey(), 0, nvm);

                            // if we got a table back
                            if (nvm.getValue() instanceof Map)
                            {
                            	nodesTable = (Map)nvm.getValue();
                            }
                            // we didn't get a table back
                            else
                            {
                            	nodesTable = new Hashtable(0);
                            }

							// if there is a root node to add this node to and ...
							// ... either empty shares are allowed to display OR
							// ... the node does have children
							if ((rootNode != null) && (canShowEmptyShares() || (nodesList.size() > 0) || (nodesTable.keySet().size() > 0) || (groupNames.size() > 0)))
							{
								// add the new node to the root node and display it
								addTreeRootNode(rootNode, node, groupTree, insertIndex);
							}

							// loop through the list of group names
							for (int i = 0; i < groupNames.size(); i++)
							{
								// create a new group attributes
								GroupAttributes currentGroup = new GroupAttributes(1, (String)groupNames.get(i));

								// set some of the group information
								currentGroup.setReadOnly(false);
								currentGroup.setUserGroupName(ugs.getName());
								currentGroup.setUserGroupCodeKey(ugs.getCodeKey());
								currentGroup.setFileName(currentGroup.getGroupName());

								// add the current group attributes to the list of group attributes
								groupAttributesList.add(currentGroup);
							}

							// close the connection
							userClient.closeConnection();
						}
					}
					else if (node.getGroupType() == 0)
					{
						// if there is a root node to add this node to and ...
						if (rootNode != null)
						{
							// add the new node to the root node and display it
							addTreeRootNode(rootNode, node, groupTree, insertIndex);
						}

						// get the list of group files
						File groupFilePath = new File(InsightConstants.GROUP_FILE_PATH);
						// Only files with the grp extension in the local group directory are
						// listed. If the directory cannot be listed, this is treated as an empty
						// list rather than an error.
						String[] fileNames = groupFilePath.list(new ExtensionFileFilter("grp"));

						// if the directory could not be listed
						if (fileNames == null)
						{
							// create an empty list
							fileNames = new String[0];
						}

						// loop through the list of group names
						for (int i = 0; i < fileNames.length; i++)
						{
							// create a new group attributes
							GroupAttributes currentGroup = new GroupAttributes(0, fileNames[i]);

							// set some of the group information
							currentGroup.setReadOnly(false);
							currentGroup.setFilePath(groupFilePath + File.separator + fileNames[i]);
							currentGroup.setFileName(currentGroup.getGroupName());

							// add the current group attributes to the list of group attributes
							groupAttributesList.add(currentGroup);
						}
					}
					else if (node.getGroupType() == 3)
					{
					    // Type 3 share subfolders load synchronously on this worker thread.
					    // loadSubfolder fills and notifies the model itself, and
					    // groupAttributesList stays empty, so the block below is skipped.
					    loadSubfolder(node, false);
					}

					final List loadedGroups = groupAttributesList;
					final List loadedFolders = nodesList;
					final Map loadedTable = nodesTable;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							List groupAttributesList = loadedGroups;
							List nodesList = loadedFolders;
							Map nodesTable = loadedTable;
							// if there are nodes to be added to group list
							if (InsightUtilities.isNonEmpty(groupAttributesList) || InsightUtilities.isNonEmpty(nodesList))
							{
								// save a reference to a browseNode if necessary
								GroupSelectionTreeNode browseNode = null;

								// if the local group files ar being displayed
								if (node.getGroupType() == 0)
								{
									// The local folder's browse option is saved here and appended again
									// after the reload, so it stays the last child.
									TreeNode n = node.getLastChild();

									if ((n instanceof GroupSelectionTreeNode) && ((GroupSelectionTreeNode)n).isBrowseOption())
									{
										browseNode = (GroupSelectionTreeNode)n;
									}
								}

								// remove all the possible child nodes
								node.removeAllChildren();

								// loop through the list of group names
								for (int i = 0; (groupAttributesList != null) && (i < groupAttributesList.size()); i++)
								{
									GroupAttributes attributes = (GroupAttributes)groupAttributesList.get(i);

		                            // create a group selection tree node
									GroupSelectionTreeNode newNode = GroupSelectionTreeNode.getGroupNode(BaseGroupSelectionTree.this, attributes);


		                            // add the current group attributes to the list of group attributes
		                            node.add(newNode);

		                            // if we have a good hashtable to get groups
		                            if (nodesTable != null)
		                            {
		                                // if this group is not read only
		                                if (attributes.isReadOnly() == false)
		                                {
		                                    // get the vector of names
		                                    List namesVector = (List)nodesTable.get(attributes.getGroupName());

		                                    // loop through this vector of names in this hashTable
		                                    for (int j = 0; (namesVector != null) && (j < namesVector.size()); j++)
		                                    {
		                                        // get the top level node
		                                        GroupSelectionTreeNode pNewNode = GroupSelectionTreeNode.getPresentationNode(BaseGroupSelectionTree.this, (String)namesVector.get(j), attributes.getGroupType());

			                                    // set information for this tree node
			                                    pNewNode.setGroupAttributes(attributes);

			                                    // add the current group attributes to the list of group attributes
			                                    newNode.add(pNewNode);
		                                    }
		                                }

		                                // When a presentation table came with the groups, its entries are
		                                // added directly, so the node is marked loaded and never loads
		                                // them again. The local folder has no table, so its groups are
		                                // read from disk right away instead.
		                                newNode.setLoaded(true);
		                            }
		                            // else if this is a local group node
		                            else if (newNode.getGroupType() == 0)
		                            {
		                                // expand this node now
		                                loadPresentationNodes(newNode, false);
		                            }
		                        }

								// if there is a valid list of share folders
								if (nodesList != null)
								{
			                        for (ShareFolder folder : (List<ShareFolder>)nodesList)
			                        {
			                            // add this share folder to this node
			                            node.add(GroupSelectionTreeNode.getFolderGroupNode(BaseGroupSelectionTree.this, folder));
			                        }
								}

								if (browseNode != null)
								{
									node.add(browseNode);
								}

								// if the JTree has a model
								if (groupTree.getModel() instanceof DefaultTreeModel)
								{
									// get this tree model
									DefaultTreeModel tm = (DefaultTreeModel)groupTree.getModel();

									// inform the tree model that a node has been added
									tm.nodeStructureChanged(node);
								}

								// expand this node
								if (expand) expandNode(node);
							}
						}
					});
				}
			};
			// The loading runs off the calling thread so that server round trips do not block the
			// tree's event handling. Root nodes and the loaded child nodes are attached on the
			// event dispatch thread.
			new Thread(abstShellDispatcher).start();
		}
	}


	/**
	 * Searches up the group tree to find the UserGroupShell.
	 */
	protected UserGroupShell getUGSParent(GroupSelectionTreeNode currNode)
	{
	    UserGroupShell ugsParent = null;

	    // loop up the tree till you find a UGS parent
	    while (currNode != null)
	    {
	        // if this node is a UGS
	        if (currNode.groupType == 1)
	        {
	            ugsParent = currNode.getUserGroupShell();
	            break;
	        }
	        else
	        {
	            // get the parent of this node
	            currNode = (GroupSelectionTreeNode)currNode.getParent();
	        }
	    }

	    return ugsParent;
	}


	/**
	 * Will contact SIS to obtain sub-folders from old folder.  Will then add
	 * these sub-folders to the tree structure under the old folder node.
	 */
	protected void loadSubfolder(GroupSelectionTreeNode groupTreeNode, boolean forceRefresh)
	{
	    ShareFolder shareFolder = groupTreeNode.getShareFolder();
	    List nodesList = null;

	    // if the folder has children or a refresh is forced
	    if (shareFolder.getChildCount() > 0 || forceRefresh)
	    {
	        MutableObject nvm = new MutableObject();
	        List folders = null;

	        // get the user group shell this folder belongs to
	        UserGroupShell ugsParent = getUGSParent(groupTreeNode);

	        // create an insight user client
	        InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

	        // get the list of group names / saved presentations
	        nodesList = userClient.getImageGroupFileList(ugsParent.getName(), ugsParent.getCodeKey(), shareFolder.getFolderID(), nvm);
	        folders = userClient.getShareSubfolderList(shareFolder.getShareName(), shareFolder.getFolderID());

	        // add child nodes
	        groupTreeNode.removeAllChildren();

	        // update our ShareFolder obj.
	        shareFolder.setChildCount(nodesList.size() + folders.size());

	        // loop through the list of group names
	        List groupAttributesList = new Vector();
	        GroupAttributes currentGroup = null;
	        Map nvmt = (nvm.getValue() instanceof Map) ? (Map)nvm.getValue() : new Hashtable(0);

	        // loop through the list of group names
            for (int i = 0; i < nodesList.size(); i++)
            {
                String grpName = (String)nodesList.get(i);

                // create a new group attributes
                currentGroup = new GroupAttributes(1, grpName);

                // set some of the group information
                currentGroup.setReadOnly(false);
                currentGroup.setUserGroupName(ugsParent.getName());
                currentGroup.setUserGroupCodeKey(ugsParent.getCodeKey());
                currentGroup.setFolderID(shareFolder.getFolderID());
                currentGroup.setFileName(currentGroup.getGroupName());

                // add the current group attributes to the list of group attributes
                groupAttributesList.add(currentGroup);
            }

            // if there is a valid nodesList of group names
            if (InsightUtilities.isNonEmpty(groupAttributesList))
            {
                // loop through the list of group names
                for (int i = 0; (groupAttributesList != null) && (i < groupAttributesList.size()); i++)
                {
                    GroupAttributes attributes = (GroupAttributes)groupAttributesList.get(i);

                    // create a group selection tree node
                    GroupSelectionTreeNode newNode = GroupSelectionTreeNode.getGroupNode(
                            BaseGroupSelectionTree.this, attributes);

                    // add the current group attributes to the list of group attributes
                    groupTreeNode.add(newNode);

                    // if we have a good hashtable to get groups
                    if (nvmt != null)
                    {
                        // if this group is not read only (shouldn't matter)
                        if (attributes.isReadOnly() == false)
                        {
                            // get the vector of names
                            List namesVector = (List)nvmt.get(attributes.getGroupName());

                            // loop through this vector of names in this hashTable
                            for (int j = 0; (namesVector != null) && (j < namesVector.size()); j++)
                            {
                                // get the top level node
                                GroupSelectionTreeNode pNewNode = GroupSelectionTreeNode.getPresentationNode(
                                        BaseGroupSelectionTree.this, (String)namesVector.get(j), attributes.getGroupType());

                                // set information for this tree node
                                pNewNode.setGroupAttributes(attributes);

                                // add the current group attributes to the list of group attributes
                                newNode.add(pNewNode);
                            }
                        }

                        // Groups in a subfolder always get their presentations from the table, so
                        // they are marked loaded here.
                        newNode.setLoaded(true);
                    }
                }
            }

            for (Iterator<ShareFolder> it = folders.iterator(); it.hasNext();)
            {
                ShareFolder folder = it.next();

                // skip empty folders unless empty shares may be shown
                if (folder.getChildCount() > 0 || canShowEmptyShares())
                {
                    // add this share folder to this node
                    groupTreeNode.add(GroupSelectionTreeNode.getFolderGroupNode(this, folder));
                }
            }

            // if the JTree has a model
            if (groupTree.getModel() instanceof DefaultTreeModel)
            {
                // get this tree model
                DefaultTreeModel tm = (DefaultTreeModel)groupTree.getModel();

                // inform the tree model that a node has been added
                tm.nodeStructureChanged(groupTreeNode);
                // The refreshed folder is expanded so a newly created subfolder is visible
                // straight away.
                groupTree.expandPath(new TreePath(groupTreeNode.getPath()));
            }
	    }
	}


	/**
	 * The base tree shows shares and folders even when they are empty; subclasses may override
	 * this to hide them.
	 */
	protected boolean canShowEmptyShares()
	{
	    return true;
	}


	public synchronized void loadPresentationNodes(final GroupSelectionTreeNode node, final boolean expand)
	{
		// if selectedNode is a valid groupSelectionTreeNode AND
		// is NOT a root node and has NOT been opened
		if ((node != null) && node.isGroupNode() && (node.isLoaded() == false))
		{
			// mark this node as loaded
			node.setLoaded(true);

			// create a runnable so we can spawn in the background
			Runnable abstShellDispatcher = new Runnable()
			{
				public void run()
				{
					// get the group attributes obj
					GroupAttributes groupAttributes = node.getGroupAttributes();

					// if the group attributes obj is valid
					if (groupAttributes != null)
					{
						// create an new vector to hold the top level nodes
						List presentationNodes = new Vector(0);

						// if this group is a pregenerated group
						if (groupAttributes.getGroupType() == 2)
						{
							// create a presentation names vector
							List presentationNames = new Vector(0);

							// create a new SmartClient
							InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, groupAttributes);

							// A failed presentation request is only logged. presentationNames
							// stays empty, so the node keeps its current children and stays marked
							// loaded.
							try
							{
								// get the current presentation names for this group
								presentationNames = smartClient.getPresentationNames(groupAttributes.getGroupName(), groupAttributes);
							}
							catch (Exception exc)
							{
								debugOut("Exception in loadPresentationNodes():\n" + InsightUtilities.getStackTrace(exc));
							}
							catch (Error e)
							{
								debugOut("Error in loadPresentationNodes():\n" + InsightUtilities.getStackTrace(e));
							}

							// close the SmartClient connection
							smartClient.closeConnections();

							// if there are valid presentations to be displayed
							if (InsightUtilities.isNonEmpty(presentationNames))
							{
								// loop through the top level nodes in this JTree
								for (int j = 0; j < presentationNames.size(); j++)
								{
									// create a GroupSelectionTreeNode
									GroupSelectionTreeNode pNewNode = GroupSelectionTreeNode.getPresentationNode(BaseGroupSelectionTree.this, (String)presentationNames.get(j), groupAttributes.getGroupType());

									// set information for this tree node
									pNewNode.setGroupAttributes(groupAttributes);

									// add this node to the tree nodes vector
									presentationNodes.add(pNewNode);
								}
							}
						}
						// if this group is a user group
						else if (groupAttributes.getGroupType() == 1)
						{
							// create a presentation names vector
							List presentationNames = new Vector(0);

							// create an insight user client
							InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

							try
							{
								// get the current presentation names for this group
								presentationNames = userClient.getPresentationNames(groupAttributes.getUserGroupName(), groupAttributes.getUserGroupCodeKey(), 0, groupAttributes.getGroupName());
							}
							catch (Exception exc)
							{
								debugOut("Exception in loadPresentationNodes():\n" + InsightUtilities.getStackTrace(exc));
							}
							catch (Error e)
							{
								debugOut("Error in loadPresentationNodes():\n" + InsightUtilities.getStackTrace(e));
							}

							// close the connection to the SISServer
							userClient.closeConnection();

							// if there are valid presentations to be displayed
							if (InsightUtilities.isNonEmpty(presentationNames))
							{
								// loop through the top level nodes in this JTree
								for (int j = 0; j < presentationNames.size(); j++)
								{
									// create a GroupSelectionTreeNode
									GroupSelectionTreeNode pNewNode = GroupSelectionTreeNode.getPresentationNode(BaseGroupSelectionTree.this, (String)presentationNames.get(j), groupAttributes.getGroupType());

									// set information for this tree node
									pNewNode.setGroupAttributes(groupAttributes);

									// add this node to the tree nodes vector
									presentationNodes.add(pNewNode);
								}
							}
						}
						// if we are loading local saved group files
						else if (groupAttributes.getGroupType() == 0)
						{
							// get the ImageGroupFile
							ImageGroupFile igf = OpenGroupHandler.getImageGroupFile(groupAttributes.getFilePath());

							// if the image group file is valid
							if (igf != null)
							{
								// get all the current 2d presentations from this image group file
								List series = igf.getImageSerieses();

								// loop through the series and create a node for each
								for (int i = 0; (series != null) && (i < series.size()); i++)
								{
									// get this series
									ImageSeries currentSeries = (ImageSeries)series.get(i);

									// create a GroupSelectionTreeNode
									GroupSelectionTreeNode pNewNode =
										GroupSelectionTreeNode.getPresentationNode(BaseGroupSelectionTree.this, currentSeries.getSeriesName(), groupAttributes.getGroupType());

									// set information for this tree node
									pNewNode.setGroupAttributes(groupAttributes);
									pNewNode.setPresentation(currentSeries);

									// add this node to the tree nodes vector
									presentationNodes.add(pNewNode);
								}
							}
						}

						// if there are valid presentations to be displayed
						if (InsightUtilities.isNonEmpty(presentationNodes))
						{
							// remove all of the current child nodes off this node
							node.removeAllChildren();

							// loop through the top level nodes in this JTree
							for (int j = 0; j < presentationNodes.size(); j++)
							{
								// add this node to the tree
								node.add((GroupSelectionTreeNode)presentationNodes.get(j));
							}

							// if the JTree has a model
							if (groupTree.getModel() instanceof DefaultTreeModel)
							{
								// get this tree model
								DefaultTreeModel tm = (DefaultTreeModel)groupTree.getModel();

								// inform the tree model that a node has been added
								tm.nodeStructureChanged(node);
							}

							// expand this node
							if (expand) expandNode(node);
						}
					}
				}
			};
			new Thread(abstShellDispatcher).start();
		}
	}


	/**
	 * Rebuilds the whole view under a new root. Every folder node is reset and reloaded with its
	 * folderNodes index, so display order is rebuilt from an empty displayedIndecis.
	 */
	public void refresh()
	{
		// clear the displayed indecis
		displayedIndecis =  new ArrayList();

		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

		// reset the treemodel
		DefaultTreeModel tm = (DefaultTreeModel)groupTree.getModel();
		tm.setRoot(rootNode);

		// loop through the current root nodes and refresh them
		for (int i = 0; i < folderNodes.size(); i++)
		{
			// get the tree node
			GroupSelectionTreeNode node = (GroupSelectionTreeNode)folderNodes.get(i);

			// set loaded status to false
			node.setLoaded(false);

			// recollect nodes
			loadGroupNodes(rootNode, node, i, false);
		}
	}


	public void keyPressed(KeyEvent ev)
	{
		// if the key pressed was the enter key
		if (ev.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// verify that a node has been selected
			verifyValidNodeSelected(false);
		}
		else if (ev.getKeyCode() == KeyEvent.VK_F5)
		{
			// refresh the tree
			debugOut("F5 pressed, refresh tree.");
			refresh();
		}
	}


	public void keyTyped(KeyEvent ev) { }
	public void keyReleased(KeyEvent ev) { }


	protected void expandNode(DefaultMutableTreeNode node)
	{
		// if the node is valid
		if (node != null)
		{
			expandNode(new TreePath(node.getPath()));
		}
	}


	protected void expandNode(TreePath tp)
	{
		// if the treePath is valid
		if (tp != null)
		{
			// if the lead node is a leaf node
			if (groupTree.getModel().isLeaf(tp.getLastPathComponent()))
			{
				// get access to the parent
				tp = tp.getParentPath();
			}

			// if there is still a valid tree path
			if (tp != null)
			{
				// expand this path
				groupTree.expandPath(tp);
			}
		}
	}


	protected static JButton createMenuButton(String buttonDescription, String resourceKey,
	                                   String actionCommand, ActionListener listener, Dimension size)
	{
		// Buttons start disabled by default; callers enable them later through enableMenuButton.
		return createMenuButton(buttonDescription, resourceKey, actionCommand, listener, size, false);
	}


	protected static JButton createMenuButton(String buttonDescription, String resourceKey,
	                                          String actionCommand, ActionListener listener, Dimension size, boolean useLCBox)
	{
		String label = InsightResourceBundleManager.getInstance().getResourceString(resourceKey, null, null, buttonDescription);

		// create a new button
		JButton newButton = new LocaleAwareJButton();

		// set initial parameters for this button
		newButton.setActionCommand(actionCommand);
		newButton.setText(label);
		newButton.addActionListener(listener);
		newButton.setMaximumSize(size);

		// set button graphics
		newButton.setBorder(BorderFactory.createLineBorder(Color.white));
		newButton.setBackground(Color.black);
		newButton.setForeground(Color.white);
		newButton.putClientProperty("Button.disabledText", Color.decode("0x808080"));

		// set the initial enabled state of the button
		newButton.setEnabled(useLCBox);

		return newButton;
	}


	protected boolean enableMenuButton(String actionCommand, boolean useLCBox)
	{
		return enableMenuButton(buttonPane, actionCommand, useLCBox);
	}


	/**
	 * Searches nested panels depth first and changes only the first button whose action command
	 * matches. Returns false when none matches or the pane is null.
	 */
	protected boolean enableMenuButton(JPanel pane, String actionCommand, boolean useLCBox)
	{
		// if pane is valid
		if (pane != null)
		{
			// get the components on the button pane
			Component[] components = pane.getComponents();

			// check all the components on this pane
			for (int i = 0; i < components.length; i++)
			{
				// get the component
				Component comp = components[i];

				// if this is a JPanel
				if (comp instanceof JPanel)
				{
					if (enableMenuButton((JPanel)comp, actionCommand, useLCBox))
					{
						return (true);
					}
				}
				else if (comp instanceof JButton)
				{
					// recast
					JButton button = (JButton)comp;

					// if the action command matches up
					if (button.getActionCommand().equals(actionCommand))
					{
						// set the component enabled
						button.setEnabled(useLCBox);
						return (true);
					}
				}
			}
		}

		return false;
	}

	protected int showMessage(String messageKey, String messageText, String titleKey, String titleText, int messageType)
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			ResourceBundleString[] messageTexts =
				new ResourceBundleString[]{
					new KeyString(messageKey)
						};
			ResourceBundleString[] titleTexts =
				new ResourceBundleString[]{
					new KeyString(titleKey)
						};

			ResourceBundleString[][]  option;
			// Question messages get Yes/No buttons and every other type gets OK, and the chosen
			// index is returned.
			if (messageType == JOptionPane.QUESTION_MESSAGE)
			{
				option = LocaleAwareJDialog.YES_NO_OPTION;
			}
			else
			{
				option = LocaleAwareJDialog.OK_OPTION;
			}

			return LocaleAwareJDialog.showConfirmDialog(InsightConstants.main.getGroupWorkspace().getFrame(),
					messageTexts, titleTexts,
					option,
					messageType, LunaMetalTheme.MEDE_WINDOW_BACKGROUND);
		}
		else
		{
			// decipher message type since JOptionPane is not aware of our messageType
			// standard.
			int type = JOptionPane.ERROR_MESSAGE;
			// Maps the 0 to 4 codes onto JOptionPane types; any other code falls back to an error
			// icon.
			switch (messageType)
			{
				case LocaleAwareJDialog.ERROR_MESSAGE:
					type = JOptionPane.ERROR_MESSAGE;
					break;
				case LocaleAwareJDialog.INFORMATION_MESSAGE:
					type = JOptionPane.INFORMATION_MESSAGE;
					break;
				case LocaleAwareJDialog.WARNING_MESSAGE:
					type = JOptionPane.WARNING_MESSAGE;
					break;
				case LocaleAwareJDialog.QUESTION_MESSAGE:
					type = JOptionPane.QUESTION_MESSAGE;
					break;
				case LocaleAwareJDialog.PLAIN_MESSAGE:
					type = JOptionPane.PLAIN_MESSAGE;
					break;
			}


			if (messageType == JOptionPane.QUESTION_MESSAGE)
			{
				return JOptionPane.showConfirmDialog(InsightConstants.main.getGroupWorkspace().getFrame(),
						messageText, titleText, JOptionPane.YES_NO_OPTION, type);
			}

			JOptionPane.showMessageDialog(InsightConstants.main.getGroupWorkspace().getFrame(),
					messageText,
					titleText, type);
		}
		// Other message types in the JOptionPane branch offer no choice and return 0.
		return 0;
	}


	/**
	 * Counts how many consecutive folder nodes lie above and including this node. Example: folder,
	 * inside folder, inside a share node gives 2. The chain must end in a non-folder node, or a
	 * null parent is dereferenced.
	 */
	protected int getFolderDepth(GroupSelectionTreeNode node)
	{
	    // loop till we reach a non-folder node (should be header or group)
	    int folderDepth = 0;
	    while (node.isFolderNode())
	    {
	        folderDepth++;
	        node = (GroupSelectionTreeNode)node.getParent();
	    }

	    return folderDepth;
	}


	/**
	 * Pops up a dialog allowing the user to enter a folder name.  Will then add
	 * that folder to the selected node of the tree.
	 */
	protected void addNewSubFolder()
	{
	    // Assumes a selection exists; a null selection path throws here.
	    GroupSelectionTreeNode currentNode = (GroupSelectionTreeNode)groupTree.getSelectionPath().getLastPathComponent();

	    // if the node is a folder in a UGS
	    if (currentNode.isFolderNode() || currentNode.getGroupType() == 1)
	    {
	             JTextComponent[] fields = new JTextComponent[1];

	             JTextField fillinText=new JTextField();
	             fillinText.setMargin(new Insets(0,3,0,0));
	             fillinText.setMaximumSize(new Dimension(160,20));
	             fillinText.setMinimumSize(fillinText.getMaximumSize());
	             fillinText.setMinimumSize(fillinText.getMaximumSize());

	             fields[0] = fillinText;

	             // The dialog refuses an empty folder name. The name is still trimmed before use.
	             LocaleAwareInputDialog.markFieldAsNonBlank(fields[0]);



	        // prompt user for folder name
	        int choice;
	        if (InsightConstants.USE_RESOURCE_BUNDLE)
	        {
	        	choice = LocaleAwareInputDialog.showInputDialog(InsightConstants.main.getGroupWorkspace().getFrame(),
	        			fields, new ResourceBundleString[]{new KeyString("T_FOLDER_NEWNAME_PROMPT")},
	        			new ResourceBundleString[]{new KeyString("T_FOLDER_NEW_TITLE")},
	        			new ResourceBundleString[][] {{new KeyString("T_OK_LC")}, {new KeyString("T_CANCEL")}});
	        }
	        else
	        {
		        choice = LocaleAwareInputDialog.showInputDialog(InsightConstants.main.getGroupWorkspace().getFrame(),
		                fields, new String[]{"Enter the name of the new folder"}, "Specify Folder name", new String[]{"ok","cancel"});
	        }

	        // if user is ok'ing what they have entered so far
	        if (choice == 0)
	        {
	            // get the typed in folder name
	            String newFolderName = fields[0].getText();
	            newFolderName = newFolderName.trim();

	            // add this folder
	            createNewNode(currentNode, newFolderName);
	        }
	    }
	}


	/**
	 * Inserts a new node into the group selection tree.  The new node will be a child
	 * of the supplied node and will reference the supplied name.
	 */
	protected void createNewNode(GroupSelectionTreeNode currentNode, String folderName)
	{
        // create an insight user client
        InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

        // if we connected good to the server
        if (userClient.isConnectionGood())
        {
            // get the users login name
            String loginName = LunaClientBase.INSIGHT_USER.getLoginName();
            int parentID = 0;
            String shareName = null;

            // if this is a folder node
            if (currentNode.isFolderNode())
            {
                // get the current share folder and id of parent
                ShareFolder shareFolder = currentNode.getShareFolder();
                // Inside a folder, the new folder's parent is that folder's id. Directly on a
                // share node the parent id stays 0 and the node name is used as the share name.
                parentID = shareFolder.getFolderID();

                // get the share name for this folder
                shareName = shareFolder.getShareName();
            }
            // ... else this is the usergroupshell
            else
            {
                // get the share name of the ugs for this folder
                shareName = currentNode.getNodeName();
            }

            // set a waiting cursor for create procedure
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // setup query to SIS
            boolean success = userClient.createShareSubfolder(shareName, loginName, parentID, folderName, false);

            // if query was a success
            if (success)
            {
                // if this is a folder node
                if (currentNode.isFolderNode())
                {
                    // reload the content of the folder
                    loadSubfolder(currentNode, true);
                }
                else
                {
                    // reload the content of the folder
                    currentNode.setLoaded(false);
                    loadGroupNodes(null, currentNode, 0, true);
                }

                // set the current selected group
                selectedNode = currentNode;
                // Reselects the node the folder was created in and tells subclasses, so buttons
                // reflect the new state.
                groupTree.setSelectionPath(new TreePath(selectedNode.getPath()));

                // filter the selected node for the listeners to filter
                filterSelectedTreeNode(selectedNode);
            }
            // ... else show a failure dialog
            else
            {
                // display a popup dialog
                showMessage("T_SHARE_FOLDER_CREATION_FAILED", "Sorry, your attempt to create a share folder failed, please contact support.", "T_SHARE_FOLDER_CREATION_FAILED_TITLE_BAR",
						"Share Folder Creation Failure", JOptionPane.WARNING_MESSAGE);
            }

            // restore standard cursor
            setCursor(Cursor.getDefaultCursor());
        }
        // ... else popup a message to user server is down and to try again later
        else
        {
            // display that the insight user server is offline
            showMessage("T_SORRY_THE_INSIGHT_SERVER", "Sorry, The Insight user server could not be contacted.\nPlease try again later.", "T_USER_SERVER_OFFLINE_TITLE_BAR",
					"Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
        }

        // close the connection to the server
        userClient.closeConnection();
	}


	protected void deleteFolderNode()
	{
	    GroupSelectionTreeNode currentNode = (GroupSelectionTreeNode)groupTree.getSelectionPath().getLastPathComponent();

	    // if the node is a folder in a UGS
            if (currentNode.isFolderNode())
            {
                // display a popup dialog
                int option = showMessage("T_FOLDER_DELETE_PROMPT", "Remove this folder?", "T_FOLDER_DELETE_TITLE", "Remove Share Folder", JOptionPane.QUESTION_MESSAGE);

                // if user wants to remove folder from the UGS collection
                if (option == JOptionPane.YES_OPTION)
                {
                    // create an insight user client
                    InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

                    // if we connected good to the server
                    if (userClient.isConnectionGood())
                    {
                        ShareFolder shareFolder = currentNode.getShareFolder();

                        // set a waiting cursor for delete procedure
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                        // setup query to SIS
                        boolean success = userClient.deleteShareSubfolder(shareFolder.getShareName(), shareFolder.getFolderID(), false);

                        // if query was a success
                        if (success)
                        {
                            // select this folders parent
                            selectedNode = (GroupSelectionTreeNode)currentNode.getParent();

                            // reload the content of the parent folder
                            selectedNode.setLoaded(false);
                            loadGroupNodes(null, selectedNode, 0, true);

                            // filter this node to update UI
                            filterSelectedTreeNode(selectedNode);
                        }
                        // ... else show a failure dialog
                        else
                        {
                            // display a popup dialog
                            showMessage("T_SHARE_FOLDER_DELETION_FAILED", "Sorry, your attempt to delete a share folder failed, please contact support.", "T_SHARE_FOLDER_DELETION_FAILED_TITLE_BAR",
									"Share Folder Deletion Failure", JOptionPane.WARNING_MESSAGE);
                        }

                        // restore standard cursor
                        setCursor(Cursor.getDefaultCursor());
                    }
                    // ... else popup a message to user server is down and to try again later
                    else
                    {
                        // display that the insight user server is offline
                        showMessage("T_SORRY_THE_INSIGHT_SERVER", "Sorry, The Insight user server could not be contacted.\nPlease try again later.", "T_USER_SERVER_OFFLINE_TITLE_BAR",
								"Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
                    }

                    // close the connection to the server
                    userClient.closeConnection();
                }
            }
	}


	protected void deleteGroupNode()
	{
	    GroupSelectionTreeNode groupNode = (GroupSelectionTreeNode)groupTree.getSelectionPath().getLastPathComponent();

	    // if the node is a group node
	    if (groupNode.isGroupNode())
	    {
            GroupWorkspace gw = InsightConstants.main.getGroupWorkspace();

            // display a popup dialog
            JFrame currentFrame = gw.getFrame();

            String message = "Click 'OK' to delete this group";
			String title = "Delete Image Group";

			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				message = InsightResourceBundleManager.getInstance().getResourceString("T_CONFIRM_DELETE_GROUP_PROMPT", null,
																										null, message);
				title = InsightResourceBundleManager.getInstance().getResourceString("T_CONFIRM_DELETE_GROUP_TITLE_BAR", null,
																								null, title);
			}

			int option = JOptionPane.showConfirmDialog(currentFrame, message, title, JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.INFORMATION_MESSAGE);


            // if user confirmed the deletion of the group
            if (option == JOptionPane.OK_OPTION)
            {
                // The node is removed from the tree only when deleteGroup reports success. An open
                // window for the group is closed first, by group name.
                boolean success = deleteGroup(groupNode.getGroupAttributes());

                // if query was a success
                if (success)
                {
                	// find the groupwindow associated with this group...(if there)
                	GroupWindow groupWindow = gw.getGroupWindowManager().getGroupWindow(
                                groupNode.getGroupAttributes().getGroupName());
                	if(groupWindow != null)
                	{
                		gw.getGroupWindowManager().removeGroupWindow(groupWindow);
                	}

                	GroupSelectionTreeNode parentNode = (GroupSelectionTreeNode)groupNode.getParent();
                	parentNode.remove(groupNode);

                   ((DefaultTreeModel)(groupTree.getModel())).nodeStructureChanged(parentNode);
                }
            }
	    }
	}

    /**
     * Dispatches on group type: 0 deletes the local file, 1 and 3 ask the user server, and 2
     * deletes from the collection database when the user may do so. The result is true only on
     * confirmed success; type 2 reports true once the request is sent.
     */
    public boolean deleteGroup(GroupAttributes groupAttributes)
    {
    	GroupWorkspace gw = InsightConstants.main.getGroupWorkspace();

        // display a popup dialog
        JFrame currentFrame = gw.getFrame();
        boolean success = false;

        // if this group comes from a local saved grp file
        if (groupAttributes.getGroupType() == 0)
        {
            // create a new file
            File file = new File(groupAttributes.getFilePath());

            // if the file exists
            if (file.exists())
            {
                // delete this file
                success = file.delete();

                // if not a success
                if (!success)
                {
                    // display a popup dialog
		    		String message = "Unable to delete group from local disk.";
		    		String title = "Delete Group Failed";
					if(InsightConstants.USE_RESOURCE_BUNDLE)
                    {
		    			message = InsightResourceBundleManager.getInstance().getResourceString("T_UNABLE_TO_DELETE_GROUP_FROM_LOCAL_DISK", null, null, message);
						title = InsightResourceBundleManager.getInstance().getResourceString("T_DELETE_GROUP_FAILED_TITLE_BAR", null, null, title);
                    }
		    		JOptionPane.showMessageDialog(currentFrame, message, title, JOptionPane.ERROR_MESSAGE);
                }
            }
            // ... else show failure because file is non existent
            else
            {
                // show a failure because file was not found
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					LocaleAwareJDialog.showConfirmDialog(currentFrame,
						new ResourceBundleString[]{
							new KeyString("T_LOCAL_GROUP_FILE"),
							new ValueString(" \'" + groupAttributes.getFilePath() + "\' "),
							new KeyString("T_NOT_FOUND"),
							new ValueString("\n"),
							new KeyString("T_UNABLE_TO_DELETE_GROUP")
						},
						new ResourceBundleString[]{new KeyString("T_DELETE_GROUP_FAILED_TITLE_BAR")},
						LocaleAwareJDialog.OK_OPTION,
						JOptionPane.WARNING_MESSAGE);
				}
				else
				{
		    		JOptionPane.showMessageDialog(currentFrame,
							"Local group file \'" + groupAttributes.getFilePath() + "\' not found.  Unable to delete group.",
								"Delete Group Failed", JOptionPane.ERROR_MESSAGE);
				}
            }
        }
        // else if this group is from a user group
        else if (groupAttributes.getGroupType() == 1 ||
                groupAttributes.getGroupType() == 3)
        {
            // create an insight user client
            InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

            // if we connected good to the server
            if (userClient.isConnectionGood())
            {
                // setup query to SIS
                success = userClient.deleteImageGroupFile(Insight.getInsightUser().getLoginName(),Insight.getInsightUser().getPassword(),
                		groupAttributes.getUserGroupName(), groupAttributes.getUserGroupCodeKey(),
                        groupAttributes.getFolderID(), groupAttributes.getGroupName(),
                        gw.getInsight().canDeleteFromUserGroup(groupAttributes.getUserGroupName(),groupAttributes.getUserGroupCodeKey()));

                // if query was a failure
                if (!success)
                {
                    // display a popup dialog
			    	String message = "You do not have permission to delete this image group.";
						String title = "Delete Group Failed";
						if(InsightConstants.USE_RESOURCE_BUNDLE)
						{
							message = InsightResourceBundleManager.getInstance().getResourceString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE",
																														null, null, message);
							title = InsightResourceBundleManager.getInstance().getResourceString("T_DELETE_GROUP_FAILED", null, null, title);
                        }

			    	JOptionPane.showMessageDialog(currentFrame, message, title, JOptionPane.ERROR_MESSAGE);
		    		debugOut("Unable to delete group from user server.");
                }
            }
            // ... else popup a message to user server is down and to try again later
            else
            {
                // display a popup dialog
		    	String message = "You do not have permission to delete this image group.";
		    	String title = "Delete Group Failed";

		    	if(InsightConstants.USE_RESOURCE_BUNDLE)
		    	{
		    		message = InsightResourceBundleManager.getInstance().getResourceString("T_UNABLE_TO_CONTACT_USER_SERVER", null,
		    																					null, message);

		    		title = InsightResourceBundleManager.getInstance().getResourceString("T_DELETE_GROUP_FAILED_TITLE_BAR", null,
		    																				null, title);
		    	}

		    	JOptionPane.showMessageDialog(currentFrame, message, title, JOptionPane.ERROR_MESSAGE);
		    	debugOut("Unable to contact user server.");
            }

            // close the connection to the server
            userClient.closeConnection();
        }
        // ... else it's from a SIS server
        else if (groupAttributes.getGroupType() == 2)
        {
                // if the user may delete database groups
                if (gw.getInsight().canDeleteDbGroups())
                {
                	InsightSmartClient is = new InsightSmartClient(
                			CollectionConfiguration.SELECTED_COLLECTIONS);

                    // create a new GroupInfo
                    GroupInformation gInfo = new GroupInformation();

                    // set group properties
                    gInfo.setGroupID(is.getGroupId(groupAttributes.getGroupName(), groupAttributes));
                    gInfo.setGroupName(groupAttributes.getGroupName());
                    gInfo.setTci(TrinityCollectionInfo.getTci(
                    		CollectionConfiguration.SELECTED_COLLECTIONS,
                    		groupAttributes));

                    // The group is identified by id, name and collection info, and sent as a
                    // one-element list.
                    Vector testGroups = new Vector();
                    testGroups.add(gInfo);
                    is.deleteGroup(testGroups);

                    is.closeConnections();

                    success = true;
                }
                // ... else user lacks sufficient privileges to delete
                else
                {
                    // display a popup dialog
			    	String message = "You do not have permission to delete this image group.";
			    	String title = "Delete Group Failed";

			    	if(InsightConstants.USE_RESOURCE_BUNDLE)
					{
			    		message = InsightResourceBundleManager.getInstance().getResourceString(
			    				"T_YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE_IMAGE_GROUPS", null, null, message);

			    		title = InsightResourceBundleManager.getInstance().getResourceString("T_DELETE_GROUP_FAILED", null, null, title);
                    }

			    	JOptionPane.showMessageDialog(currentFrame, message, title, JOptionPane.WARNING_MESSAGE);
                }
        }

        return success;
    }
}
