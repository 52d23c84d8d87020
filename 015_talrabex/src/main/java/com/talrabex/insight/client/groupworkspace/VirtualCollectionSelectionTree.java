/*
 * Builds a single-selection Swing tree of virtual collection groups, with one header node per
 * collection and the groups as its children. configureTree creates the tree, the scroll pane and
 * the button panel on the first call only, then passes each header and its list position to
 * loadGroupNodes. Each load runs on a new thread that fetches the groups from the server and hands
 * every tree change to the event dispatch thread through invokeLater. displayedIndecis records the
 * list position of each header placed under the root, so headers that finish loading in any order
 * still appear in collection order.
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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class VirtualCollectionSelectionTree extends GroupSelectionTree
	implements ActionListener
{

	/**
	 * Sets the collection objects the tree is to display and reconstructs the nodes.
	 *
	 * <P>
	 *
	 * @param collections A List of TrinityCollectionInfo objects to build the tree with.
	 * @param ugShells An array of UserGroupShell objects to build the tree with.
	 */
	protected void configureTree(List collections, UserGroupShell[] ugShells)
	{
		selectedNode = null;
		this.ugShells = ugShells;

		// mark all group header nodes as unloaded
		for(int i = 0; folderNodes != null && i < folderNodes.size(); i++)
			((GroupSelectionTreeNode)folderNodes.get(i)).setLoaded(false);

		// The tree is built only on the first call; later calls just clear the selection, store
		// the new shells and mark existing headers unloaded, and they leave the collections
		// argument unread.
		if(groupTree == null)
		{
			DefaultMutableTreeNode treeRootNode = new DefaultMutableTreeNode();
			// Headers are created here but not attached to the root; the loader attaches each one
			// when its load starts.
			folderNodes = new Vector(0);

			for(int i = 0; collections != null && i < collections.size(); i++)
			{
				GroupSelectionTreeNode newFolderNode = GroupSelectionTreeNode.getFolderGroupNode(this,
					(TrinityCollectionInfo)collections.get(i));

				folderNodes.add(newFolderNode);
			}

			groupTree = new JTree(treeRootNode);
			groupTree.setCellRenderer(new GroupSelectionTreeCellRenderer());
			groupTree.putClientProperty("JTree.lineStyle", "Angled");
			groupTree.putClientProperty("Tree.disableAutoscrollRight", new Boolean(true));
			groupTree.setVisible(true);
			groupTree.setRootVisible(false);
			groupTree.setShowsRootHandles(true);
			if(groupTree.getCellRenderer() instanceof DefaultTreeCellRenderer)
			{
			}
			groupTree.setOpaque(false);
			groupTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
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

			setFont(CollectionConfiguration.BUTTON_FONT);
			setListForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			setListBackground(CollectionConfiguration.TEXT_COLOR);
			setListSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			setListSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);

			add(treeScroller);
			add(buttonPane = createButtonPanel());

			// Each entry is the insertIndex of a header already under the root, kept in the same
			// order as the root's children.
			displayedIndecis = new ArrayList();

			for(int i = 0; i < folderNodes.size(); i++)
			{
				GroupSelectionTreeNode node = (GroupSelectionTreeNode)folderNodes.get(i);

				debugOut("Load node: " + node);
				// The header's position in the collections list becomes its insertIndex, and
				// auto-expand is off for the first load.
				loadGroupNodes(treeRootNode, node, i, false);
			}
		}
	}


	/**
	 * Loads the virtual collection groups of a header node in a background thread
	 * and adds them to the tree.
	 *
	 * <P>
	 *
	 * @param treeRootNode The DefaultMutableTreeNode that is the top node of the tree.
	 * @param folderNode The GroupSelectionTreeNode that is a header or group node to add the group nodes to.
	 * @param insertIndex The display position of the folder node under the root node.
	 * @param finalAutoExpand Whether the folder node is expanded after loading.
	 */
	public synchronized void loadGroupNodes(final DefaultMutableTreeNode treeRootNode,
		final GroupSelectionTreeNode folderNode, final int insertIndex, final boolean finalAutoExpand)
	{
		// The loaded flag is set before the thread starts, and the method is synchronized, so a
		// second call for the same header while it is still loading does nothing.
		if(folderNode != null && folderNode.isHeaderNode() && !folderNode.isLoaded())
		{
			folderNode.setLoaded(true);

			Runnable loader = new Runnable()
			{
				private void addTreeRootNode(DefaultMutableTreeNode treeRootNode, GroupSelectionTreeNode folderNode, JTree jtree, int index)
				{
					// getClass() here belongs to the anonymous Runnable, so every loader made by
					// this method shares one lock for the root insertions.
					synchronized(getClass())
					{
						debugOut("addTreeRootNode index = "+index);
						List nodes = new ArrayList();
						List indexes = new ArrayList();
						// temporarily remove nodes displayed after this index so the folder node lands in order
						int numDisplayed = displayedIndecis.size();
						// Example: with displayedIndecis [0, 3] and index 2, the node for 3 is
						// popped and saved, the header is added, and the saved node is re-added,
						// giving [0, 2, 3].
						while(numDisplayed > 0  && (((Integer)displayedIndecis.get(numDisplayed - 1)).intValue() > index))
						{
							int count = treeRootNode.getChildCount();
							nodes.add(0, treeRootNode.getChildAt(count-1));
							treeRootNode.remove(count-1);
							indexes.add(0, displayedIndecis.remove(numDisplayed - 1));

							numDisplayed = displayedIndecis.size();
						}
						treeRootNode.add(folderNode);
						displayedIndecis.add(new Integer(index));
						for(Iterator nodeIter = nodes.iterator(); nodeIter.hasNext(); ){
							treeRootNode.add((MutableTreeNode)nodeIter.next());
						}

						for(Iterator idxIter = indexes.iterator(); idxIter.hasNext(); ){
							displayedIndecis.add(idxIter.next());
						}

						// The nodes were changed directly rather than through the model, so the
						// model must announce the new structure or the JTree keeps showing the old
						// rows.
						if(jtree.getModel() instanceof DefaultTreeModel)
							((DefaultTreeModel)jtree.getModel()).nodeStructureChanged(treeRootNode);
					}
				}


				public void run()
				{
					Collection groupVector = null;
					List vcgroups = null;
					TrinityCollectionInfo tci = null;

					GroupAttributes groupAttributes;

					final List groupAttributeList = new Vector(0);

					// Only headers of group type 2 are placed under the root and fetched; any
					// other type leaves the list empty and the tree unchanged.
					if(folderNode.getGroupType() == 2)
					{
					    if(treeRootNode != null)
					    {
					       // The header is inserted on the event thread right away, so it shows
					       // while its groups are still being fetched.
					       SwingUtilities.invokeLater(new Runnable()
					       {
					          public void run()
					          {
					             addTreeRootNode(treeRootNode, folderNode, groupTree, insertIndex);
					          }
					       });
					    }

						tci = folderNode.getTci();
						if(tci != null)
						{
							InsightSmartClient isc = new InsightSmartClient(tci);

							// Only the first flattened info is used for the group request and as
							// each group's collection key.
							Vector virtuals = VirtualCollectionInfo.flattenSingleInfo(tci);
							TrinityCollectionInfo vtci = (TrinityCollectionInfo)virtuals.firstElement();

							MutableObject mutLong = new MutableObject();

							vcgroups = isc.getVirtualCollectionGroupList(vtci);

							for(int i=0; i < vcgroups.size(); i++)
							{
								GroupInformation gi = (GroupInformation)vcgroups.get(i);

								groupAttributes =
									new GroupAttributes(2, gi.getGroupName());

								groupAttributes.setReadOnly(false);
								groupAttributes.setCollectionKey(vtci);
								groupAttributes.setVCGroupVCID(gi.getVcID());
								// Uses the referenced collection's name when the virtual info has
								// a reference, and otherwise its own name.
								if ( vtci.getVCIReference() != null )
									groupAttributes.setCollectionName(vtci.getVCIReference().getCollectionName());
								else
									groupAttributes.setCollectionName(vtci.getCollectionName());
								groupAttributes.setFileName(groupAttributes.getGroupName());

								groupAttributeList.add(groupAttributes);
							}
							isc.closeConnections();
						}
					}
					// The header's children are replaced only when groups came back; an empty
					// result leaves any existing children untouched.
					if(InsightUtilities.isNonEmpty(groupAttributeList)
						|| InsightUtilities.isNonEmpty(groupVector))
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								// Old children are cleared first, so reloading a header does not
								// duplicate its groups.
								folderNode.removeAllChildren();

								for(int i = 0; groupAttributeList != null && i < groupAttributeList.size();
									i++)
								{
									GroupAttributes groupAttributes = (GroupAttributes)groupAttributeList.get(i);
									GroupSelectionTreeNode groupNode =
										GroupSelectionTreeNode.getGroupNode(VirtualCollectionSelectionTree.this, groupAttributes);

									folderNode.add(groupNode);
								}

								if(groupTree.getModel() instanceof DefaultTreeModel)
									((DefaultTreeModel)groupTree.getModel()).nodeStructureChanged(folderNode);

								if(finalAutoExpand)
									expandNode(folderNode);
							}
						});
					}
				}
			};

			// Each call starts its own thread, which nothing joins or stops.
			new Thread(loader).start();
		}
	}
}
