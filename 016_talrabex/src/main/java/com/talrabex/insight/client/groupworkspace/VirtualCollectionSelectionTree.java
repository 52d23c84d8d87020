/*
 * Builds a Swing tree of collection folders whose children are virtual collection groups fetched
 * from a server on background threads. configureTree resets the loaded flags of existing folder
 * nodes and, on the first call only, creates one folder node per collection, builds and styles the
 * tree and its scroller, and calls loadGroupNodes for each folder with its position.
 * loadGroupNodes marks a folder loaded and starts a thread that inserts the folder under the root
 * on the event dispatch thread, queries the server for its groups, then replaces the folder's
 * children on the event dispatch thread. displayedIndecis records each root child's collection
 * index so folders finishing out of order still appear in collection order.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class VirtualCollectionSelectionTree extends GroupSelectionTree implements ActionListener
{
	/**
	 * When the tree already exists, only the selection, group shells and loaded flags are reset
	 * here; no nodes are rebuilt.
	 */
	@Override
	protected void configureTree(final List collections, UserGroupShell[] myGroups)
	{
		selectedNode = null;
		ugShells = myGroups;

		// Clearing the flags lets a later loadGroupNodes call fetch each folder's groups again.
		for (int i = 0; folderNodes != null && i < folderNodes.size(); i++)
		{
			((GroupSelectionTreeNode)folderNodes.get(i)).setLoaded(false);
		}

		if (groupTree == null)
		{
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
			GroupSelectionTreeNode treeNode;

			// A folder's position in this list matches its position in collections and is later
			// passed as its rootIndex.
			folderNodes = new Vector(0);
	  
			// A null collections list is treated as empty, leaving only the hidden root.
			int numCollections = (collections == null) ? 0 : collections.size();

			for ( int i = 0; i < numCollections; i++ )
			{
				// Each element must be a TrinityCollectionInfo, or the cast throws
				// ClassCastException.
				treeNode = GroupSelectionTreeNode.getFolderGroupNode(this, (TrinityCollectionInfo)collections.get(i));
				folderNodes.add(treeNode);
			}

			groupTree = new JTree(rootNode);
			groupTree.setCellRenderer(new GroupSelectionTreeCellRenderer());
			groupTree.putClientProperty("JTree.lineStyle", "Angled");
			groupTree.putClientProperty("Tree.disableAutoscrollRight", new Boolean(true)); 
			groupTree.setVisible(true);
			// Hiding the root makes the folders the top-level entries; root handles keep them
			// expandable.
			groupTree.setRootVisible(false);
			groupTree.setShowsRootHandles(true);
			if (groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
			{
			}

			groupTree.setOpaque(false);
			groupTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			// Expansion, key and selection events are routed to this object, and mouse events to
			// the listener from getMouseListener().
			groupTree.addTreeWillExpandListener(this);
			groupTree.addKeyListener(this);
			groupTree.addTreeSelectionListener(this);
			groupTree.addMouseListener(getMouseListener());
			treeScroller = new JScrollPane(groupTree);
			treeScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			treeScroller.setOpaque(false);
			treeScroller.getViewport().setOpaque(false);
			treeScroller.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
			treeScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

			setFont(CollectionConfiguration.BUTTON_FONT);
			setListForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			setListBackground(CollectionConfiguration.TEXT_COLOR);
			setListSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			setListSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
			add(treeScroller);
			add(buttonPane = createButtonPanel());

			// Must exist before the loads below, since their threads read and modify it.
			displayedIndecis = new ArrayList();
			for (int i = 0; i < folderNodes.size(); i++)
			{
				treeNode = (GroupSelectionTreeNode)folderNodes.get(i);
				debugOut("Load node: " + treeNode);
				// Each call may start its own thread, so folders can reach the root in any order;
				// the index i is what keeps their order.
				loadGroupNodes(rootNode, treeNode, i, false);
			}
		}
	}

	/**
	 * Only header nodes not yet loaded are processed; the flag is set before the thread starts, so
	 * a second call for the same folder while the first is still running does nothing.
	 */
	public synchronized void loadGroupNodes(DefaultMutableTreeNode rootNode,
											GroupSelectionTreeNode headerNode,
											int rootIndex,
											boolean autoExpand)
	{
		if (headerNode != null && headerNode.isHeaderNode() && !headerNode.isLoaded())
		{
			headerNode.setLoaded(true);

			final GroupSelectionTreeNode folderNode = headerNode;
			final boolean finalAutoExpand = autoExpand;
			final DefaultMutableTreeNode treeRootNode = rootNode;
			final int insertIndex = rootIndex;

			Runnable r = new Runnable() 
				{
					// Re-posts itself to the event dispatch thread when called from the loader
					// thread, so the root is always changed there.
					private void addTreeRootNode(final DefaultMutableTreeNode treeRootNode, final GroupSelectionTreeNode folderNode, final JTree groupTree, final int insertIndex)
					{
						// the root node is changed on the event dispatch thread, before the loaded children
						if (!SwingUtilities.isEventDispatchThread())
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run() { addTreeRootNode(treeRootNode, folderNode, groupTree, insertIndex); }
							});
							return;
						}
						// getClass() here is the anonymous Runnable's class, so every insertion
						// made through it shares one lock.
						synchronized(getClass())
						{
							debugOut("addTreeRootNode index = " + insertIndex);

							// Add the folder in order of the index passed in.
							List removedNodes = new ArrayList();
							List removedIndecis = new ArrayList();
							int currentRootSize;

							// Pops trailing children whose index exceeds insertIndex; e.g. with
							// [0, 3] and insertIndex 2, folder 3 is removed, folder 2 added,
							// folder 3 re-added, giving [0, 2, 3].
							while ((currentRootSize = displayedIndecis.size()) > 0 &&
									((Integer)displayedIndecis.get(currentRootSize - 1)).intValue() > insertIndex)
							{
								int lastNodeIndex = treeRootNode.getChildCount() - 1;
								removedNodes.add(0, treeRootNode.getChildAt(lastNodeIndex));
								treeRootNode.remove(lastNodeIndex);
								removedIndecis.add(0, displayedIndecis.remove(currentRootSize - 1));
							}
					
							treeRootNode.add(folderNode);
							displayedIndecis.add(new Integer(insertIndex));
							Iterator it = null;

							for (it = removedNodes.iterator(); it.hasNext(); )
							{
								treeRootNode.add((MutableTreeNode)it.next());
							}

							for (it = removedIndecis.iterator(); it.hasNext(); )
							{
								displayedIndecis.add(it.next());
							}

							// Notifies the model so the JTree redraws the root's children after
							// the reordering.
							if (groupTree.getModel() instanceof DefaultTreeModel)
							{
								((DefaultTreeModel)groupTree.getModel()).nodeStructureChanged(treeRootNode);
							}
						}
					}

				public void run()
				{
					List rootFolders					= null;
					GroupAttributes ga					= null;
					TrinityCollectionInfo tci			= null;
					List groupAttribs					= new Vector(0);

					// Only collection-server folders are added and filled; for any other type
					// nothing is inserted and the final check finds no groups.
					if (folderNode.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP)
					{
						// The folder is put under the root before the server query, so it shows
						// while its groups load.
						if (treeRootNode != null)
							addTreeRootNode(treeRootNode, folderNode, groupTree, insertIndex);

						tci = folderNode.getTci();

						if (tci != null)
						{
							InsightSmartClient isc = null;
							GroupInformation groupInfo = null;
							List vcGroups = null;
							MutableObject object = new MutableObject();

							isc = new InsightSmartClient(tci);
							// The first element of the flattened info replaces tci for the query
							// and for every group's attributes.
							tci = (TrinityCollectionInfo)VirtualCollectionInfo.flattenSingleInfo(tci).firstElement();
							vcGroups = isc.getVirtualCollectionGroupList(tci);

							for (int j = 0; j < vcGroups.size(); j++)
							{
								groupInfo = (GroupInformation)vcGroups.get(j);
								// Each server group becomes writable attributes of type 2, keyed
								// to the flattened collection and carrying its vcID.
								ga = new GroupAttributes(2, groupInfo.getGroupName());
								ga.setReadOnly(false);
								ga.setCollectionKey(tci);
								ga.setVCGroupVCID(groupInfo.getVcID());

								// The collection name comes from the VCI reference when one
								// exists, otherwise from the collection itself.
								if (tci.getVCIReference() != null)
									ga.setCollectionName(( tci.getVCIReference() ).getCollectionName());
								else
									ga.setCollectionName(tci.getCollectionName());

								ga.setFileName(ga.getGroupName());
								groupAttribs.add(ga);
							}
							isc.closeConnections();
						}
					}
					// With no groups returned, the folder keeps whatever children it already had.
					if (InsightUtilities.isNonEmpty(groupAttribs) == true || InsightUtilities.isNonEmpty(rootFolders) == true)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								// Existing children are cleared first so a reload does not
								// duplicate group nodes.
								folderNode.removeAllChildren();

								GroupSelectionTreeNode groupNode = null;

								for (int i = 0; groupAttribs != null && i < groupAttribs.size(); i++)
								{
									GroupAttributes ga = (GroupAttributes)groupAttribs.get(i);

									groupNode = GroupSelectionTreeNode.getGroupNode(VirtualCollectionSelectionTree.this, ga);
									folderNode.add(groupNode);
								}

								if (groupTree.getModel() instanceof DefaultTreeModel)
									((DefaultTreeModel)groupTree.getModel()).nodeStructureChanged(folderNode);

								// configureTree passes false, so folders loaded at setup stay
								// collapsed.
								if (finalAutoExpand == true)
									expandNode(folderNode);
							}
						});
					}
				}
			};

			// Each load runs on its own new thread.
			Thread t = new Thread(r);
			t.start();
		}
	}
}
