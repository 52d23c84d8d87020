/*
 * Shows one hierarchy as an indented tree inside a scroll pane. Every visible node is a direct
 * child component of one flat panel, laid out in display order rather than nested inside its
 * parent. Expanding a branch inserts the node's visible descendants right after it, and collapsing
 * removes the following components that are deeper than it, so the panel order is always the
 * tree's preorder. expandToNode rebuilds the chain from a root down to a requested node, marking
 * each step partially expanded so that only the path is shown, then selects the node and scrolls
 * to it. Activating a node hands its data to the HierarchyController as a search.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Hierarchy
 * Represents a hierarchy that is available as a search term for the HierarchyController.
 */

public class Hierarchy extends JPanel implements KeyListener

	{

		public static final int VERTICAL_SPACING = 2;

		protected String hierarchyName;
		/**
		 * Root HierarchyNodes, in the order of the list given to the constructor; expandToNode
		 * finds the path's first entry here by node ID.
		 */
		protected Vector rootNodes;
		protected JPanel treePanel;
		protected JScrollPane treeScroller;

		protected HierarchyNode currentSelectedNode = null;

		protected Vector topLevelNodes;
		protected Color background;
		protected Color foreground;
		protected Font font;
		protected EditorHierarchyPanel editorHierarchyPanel;
		protected HierarchyController main;

		protected int hierarchyMode = Field.HIERARCHY_MODE_CURRENT_ONLY;
		protected boolean showChildSearchButton = false;


		/**
		 * Creates a Hierarchy, which could have one or more root nodes.
		 * 
		 * @param topLevelNodes - the top level nodes of the hierarchy
		 * @param background
		 * @param foreground
		 * @param editorHierarchyPanel
		 * @param main
		 */
		public Hierarchy(Vector topLevelNodes, Color background, Color foreground, Font font,
						 EditorHierarchyPanel editorHierarchyPanel, HierarchyController main,
						 boolean showChildSearchButton)
		{
	        this.background = background;
            this.foreground = foreground;
            this.font = font;
            this.editorHierarchyPanel = editorHierarchyPanel;
            this.main = main;
            this.showChildSearchButton = showChildSearchButton;

            setLayout(new BorderLayout());
            setBackground(background);
            setOpaque(false);
            setPreferredSize(getSize());
            setMinimumSize(getSize());

            HierarchyNodeData nextHierarchyNode = null;

            // Only a non-empty list builds the tree. Otherwise treePanel, treeScroller and
            // rootNodes stay null and hierarchyName is never set, so the expand and collapse
            // methods need the list to have been non-empty.
            if ((topLevelNodes != null) && !topLevelNodes.isEmpty())
            {
                hierarchyName = ((HierarchyNodeData)topLevelNodes.firstElement()).getHierarchyName();
    			treePanel = new JPanel(new HierarchyLayout(HierarchyNode.PASSIVE_COLLAPSED_ICON.getIconWidth(),
    														VERTICAL_SPACING));

    			rootNodes = new Vector(topLevelNodes.size());

    			for (int i = 0; i < topLevelNodes.size(); i++)
    			{
    				nextHierarchyNode = (HierarchyNodeData)topLevelNodes.elementAt(i);
    				// Roots get a null parent and are the only components in the panel until a
    				// branch is expanded.
    				HierarchyNode next =
    				        new HierarchyNode(nextHierarchyNode, this, null, background, foreground,
    				                          font, editorHierarchyPanel, showChildSearchButton);
    				rootNodes.addElement(next);

                    treePanel.add(next);
    			}

    			treePanel.setBackground(background);
    			treePanel.setOpaque(false);
    			treePanel.doLayout();

                treeScroller = new JScrollPane(treePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                treeScroller.setBorder(new EmptyBorder(10,10,0,0));
                treeScroller.getVerticalScrollBar().setUnitIncrement(10);
                treeScroller.getHorizontalScrollBar().setUnitIncrement(10);
                treeScroller.getViewport().setBackground(Color.black);
                treeScroller.setBackground(Color.black);

                treeScroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);

    			add(treeScroller,BorderLayout.CENTER);

    			treeScroller.addKeyListener(this);

    			treeScroller.doLayout();
            }
            else
            {
                debugOut("Top level nodes invalid.");
            }
		}

		/**
		 * Sets the HierarchyNode that is displayed as selected
		 */
		public void setSelectedNode(HierarchyNode selectedNode)
		{
		    // A null node, or the node already selected, is ignored. The old node is deselected
		    // before the new one is selected, so at most one node is drawn as selected.
		    if ((selectedNode != null) && (currentSelectedNode != selectedNode))
		    {
    		    if (currentSelectedNode != null)
    		    {
    		        currentSelectedNode.selectNode(false);
    		    }

    		    selectedNode.selectNode(true);
    		    currentSelectedNode = selectedNode;
		    }
		}

		public HierarchyNode getSelectedNode()
		{
		    return currentSelectedNode;
		}

		/**
		 * Returns the name of this hierarchy
		 * @return
		 */
		public String getHierarchyName()
		{
			return hierarchyName;
		}

		/**
		 * Without a controller nothing happens; otherwise the node's data and its
		 * search-all-children flag are passed on.
		 */
		public void nodeActivated(HierarchyNode selectedNode)
		{
		    if (main != null)
		    {
	        	main.searchByHierarchyProcessNode(selectedNode.getNodeData(), selectedNode.searchAllChildren());
		    }
		}

		/**
		 * Expands this tree to the specified node
		 * @param nodeToDisplay
		 */
		public void expandToNode(Vector path, HierarchyNodeData nodeToDisplay)
		{
			// path holds node data from a root downward and must start with the data of one of
			// rootNodes. nodeToDisplay is matched against it by node ID.
			if (path != null && nodeToDisplay != null)
			{
				HierarchyNodeData[] hierarchyPath = new HierarchyNodeData[path.size()];
				path.copyInto(hierarchyPath);
				int i;
				HierarchyNode pathNode = null;
				HierarchyNode highlightNode = null;
				HierarchyNode previousPathNode = null;
				HierarchyNodeData nextNodeData = null;

				//determine if the nodeToDisplay is in the path
				int indexOfItemInPath = -1;

				// Searching from the end finds the last path entry with the wanted ID; entries
				// after it become nodes shown below it.
				for (i = hierarchyPath.length - 1; i >= 0; i--)
				{
					if (hierarchyPath[i].getNodeID() == nodeToDisplay.getNodeID())
					{
						indexOfItemInPath = i;
						break;
					}
				}

				if (indexOfItemInPath > -1)
				{
					Vector nodeList = new Vector();

                    for (i = 0; i < rootNodes.size(); i++)
                    {
                        pathNode = (HierarchyNode)rootNodes.get(i);

                        if (pathNode.getNodeID() == hierarchyPath[0].getNodeID())
                        {
                            previousPathNode = pathNode;
                        }
                    }

                    // The loop below walks path entries 1 through the found index. It reuses child
                    // nodes that already exist and creates missing ones with the previous step as
                    // parent. nodeList ends up holding those nodes in path order.
                    HierarchyNode rootNode = previousPathNode;
                    pathNode = rootNode;
                    highlightNode = rootNode;
					//construct a properly linked hierarchy from the path
					for (i = 1; i <= indexOfItemInPath; i++)
					{
						previousPathNode = pathNode;
						pathNode = previousPathNode.getChild(hierarchyPath[i].getNodeID());

						if (pathNode != null)	//a previous expansion exists
						{
							// An open reused node has its displayed descendants removed without a
							// relayout; the single refresh comes from partiallyExpandBranch at the
							// end.
							if (pathNode.isExpanded())
							{
								collapseBranch(pathNode,false);
							}

							nodeList.addElement(pathNode);
						}
						else
						{
							pathNode = new HierarchyNode(hierarchyPath[i], this, previousPathNode, background,
								 						 foreground, font, editorHierarchyPanel, showChildSearchButton);
							nodeList.addElement(pathNode);
						}

						if (i == indexOfItemInPath)
						{
							highlightNode = pathNode;
						}
					}

					//make sure all of the leafs before this node are set as partially expanded
					for (i = 0; i < nodeList.size() - 1; i++)
					{
						// Each path node gets exactly one partial child, the next path node, so
						// expanding shows only the chain. For path [A,B,C,D] with C requested,
						// nodeList is [B,C] and B gets partial child C.
						pathNode = (HierarchyNode)nodeList.elementAt(i);
						HierarchyNode nextInPath = (HierarchyNode)nodeList.elementAt(i+1);
						Vector partiallyExpanded = new Vector();
						partiallyExpanded.addElement(nextInPath);
						pathNode.setPartiallyExpanded(true,partiallyExpanded);
					}

					// The rest of the path becomes partial children of the requested node, all
					// with it as parent; in the same example C gets D. An already expanded node
					// keeps its full children instead.
					if (! highlightNode.isExpanded())
					{
						Vector partiallyExpanded = new Vector();

						//make sure all of the leafs under this node are set as partially expanded
						for (i = indexOfItemInPath + 1; i < hierarchyPath.length; i++)
						{
							nextNodeData = hierarchyPath[i];
							partiallyExpanded.addElement(nextNodeData);
						}

						if (partiallyExpanded.size() > 0)
						{
							highlightNode.setPartiallyExpanded(true,convertToNodes(partiallyExpanded,highlightNode));
						}
					}

					// The root's displayed branch is cleared first, so the insertion below starts
					// from a bare root.
					if (rootNode.isExpanded()
						|| rootNode.isPartiallyExpanded())
					{
						collapseBranch(rootNode,false);
					}

					if (nodeList != null && nodeList.size() > 0)
					{
						//partial expand the first node in the nodelist of the the root
						Vector partiallyExpanded = new Vector();
						partiallyExpanded.addElement(nodeList.firstElement());
						// With B as A's partial child, partiallyExpandBranch walks A, B, C, D
						// through expandNode and inserts B, C and D right after A.
						rootNode.setPartiallyExpanded(true,partiallyExpanded);
					}

					partiallyExpandBranch(rootNode);
					setSelectedNode(highlightNode);
					scrollToNode(highlightNode);
				}
				else
				{
					debugOut("expandToNode(), requested node not found.");
				}
			}
		}

		/**
		 * Scrolls the panel to the specified node
		 */
		protected void scrollToNode(HierarchyNode node)
		{
			Rectangle nodeBounds = node.getBounds();
			// The node's top is converted into view coordinates and then into the viewport's by
			// subtracting the view position. The 5 here and the extra 10 in height leave a 5-pixel
			// margin above and below. A node at view y 300, with the view scrolled to 100, gives a
			// rectangle at y 195.
			nodeBounds.y = SwingUtilities.convertPoint(node, 0, 0, treeScroller.getViewport().getView()).y
							- (treeScroller.getViewport().getViewPosition().y + 5);
			nodeBounds.height += 10;
			treeScroller.getViewport().scrollRectToVisible(nodeBounds);
		}


		/**
		 * Expands the passed branch, but only to one level, partially expanding the rest, and
		 * repaints.
		 *
		 * @param node
		 */
		public void partiallyExpandBranch(HierarchyNode node)
		{
		    expandBranch(node, true);
		}

		/**
		 * Expands the passed branch.
		 *
		 * @param node
		 */
		public void expandBranch(HierarchyNode node)
		{
		    expandBranch(node, false);
		}

		/**
		 * Expands the passed branch.
		 *
		 * @param node
		 */
		public void expandBranch(HierarchyNode node, boolean partialExpand)
		{
		    // A node not currently in the panel is ignored. A full expansion first removes partial
		    // children shown earlier and clears that state, so expandNode then lists all of the
		    // node's children.
		    int nodePosition = -1;
			Component[] components = treePanel.getComponents();

			nodePosition = findNodePosition(components, node);

			if (nodePosition > -1)
			{
				if ((!partialExpand) && node.isPartiallyExpanded())
				{
					Vector partialChildren = node.getPartialChildNodes();

					if (partialChildren != null)
					{
						for (int i = 0; i < partialChildren.size(); i++)
						{
							HierarchyNode partial = (HierarchyNode)partialChildren.elementAt(i);
							treePanel.remove(partial);
						}
					}

					node.setPartiallyExpanded(false, null);
				}

				// For the last component, the descendants are appended rather than inserted; -1
				// selects that branch below.
				if (nodePosition == treePanel.getComponentCount()-1)
				{
					nodePosition = -1;
				}

				Vector children = new Vector();
				// expandNode puts the node itself at index 0 and its descendants after it in
				// preorder, hence the loop from 1. Inserting at nodePosition + i keeps that order
				// directly after the node. Only a full expansion marks the node expanded.
				expandNode(node, children, true);

                for (int i = 1; i < children.size(); i++)
                {
                    if (nodePosition > -1)
                    {
                        treePanel.add((HierarchyNode)children.elementAt(i), nodePosition + i);
                    }
                    else
                    {
                        treePanel.add((HierarchyNode)children.elementAt(i));
                    }
                }

				if (!partialExpand)
				{
				    node.setExpanded(true);
				}

                treePanel.doLayout();
                treeScroller.invalidate();
                treeScroller.validate();
                treeScroller.repaint();
                Repainter.repaintImmediately();
			}
		}

		/**
		 * Collapses the passed branch.
		 *
		 * @param node
		 */
		public void collapseBranch(HierarchyNode node)
		{
		    collapseBranch(node, true);
		}


		/**
		 * Collapses the passed branch, and possibly refreshes the layout.
		 *
		 * @param node
		 */
		public void collapseBranch(HierarchyNode node, boolean refresh)
		{
		    // Descendants are the run of components after the node with greater depth; removal
		    // stops at the first one at the same or a shallower depth. The array is a snapshot
		    // taken before any removal, so its indices stay valid. Every component is cast to
		    // HierarchyNode, so the panel must hold only those.
		    int nodePosition = -1;
			Component[] components = treePanel.getComponents();

			nodePosition = findNodePosition(components, node);

			if (nodePosition > -1)
			{
				for (int i = nodePosition + 1; i < components.length; i++)
				{
					HierarchyNode nextNode = (HierarchyNode)components[i];

					if (nextNode.getDepth() > node.getDepth())
					{
						treePanel.remove(nextNode);
					}
					else
					{
						break;
					}
				}

			    node.setExpanded(false);

			    // No immediate repaint is forced here, unlike in expandBranch; false lets
			    // expandToNode defer the relayout.
			    if (refresh)
			    {
                    treePanel.doLayout();
                    treeScroller.invalidate();
                    treeScroller.validate();
                    treeScroller.repaint();
			    }
			}
		}

		/**
		 * Converts a vector of HierarchyNodeData to it's corresponding HierarchyNodes
		 * using the passed parent.
		 * @param nodeData
		 * @param parent
		 * @return
		 */
		public Vector convertToNodes(Vector nodeData, HierarchyNode parent)
		{
			// Returns null when either argument is null. Every node built gets the same parent, so
			// a list of path data becomes flat siblings under it.
			if (nodeData != null && parent != null)
			{
				Vector nodes = new Vector();
				HierarchyNodeData nextNodeData;

				for (int i = 0; i < nodeData.size(); i++)
				{
					nextNodeData = (HierarchyNodeData)nodeData.elementAt(i);
					nodes.addElement(new HierarchyNode(nextNodeData, this, parent, background, foreground,
													   font, editorHierarchyPanel, showChildSearchButton));
				}

				return nodes;
			}
			else
			{
				return null;
			}
		}

		/**
		 * A partially expanded node contributes only its partial children. Otherwise a node's
		 * children are listed when it is expanded or is the top of the call. A list created here
		 * for a null argument never reaches the caller, so callers pass their own.
		 */
		private void expandNode(HierarchyNode node, Vector nodeList, boolean firstPass)
		{
			Vector children;
			if (nodeList == null)
			{
				nodeList = new Vector();
			}

			if (node != null)
			{
				nodeList.addElement(node);
				if (! node.isLeaf())
				{
					if (node.isPartiallyExpanded())
					{
						Vector partialChildren = node.getPartialChildNodes();

						if (partialChildren != null)
						{
							for (int i = 0; i < partialChildren.size(); i++)
							{
								HierarchyNode next = (HierarchyNode)partialChildren.elementAt(i);
								expandNode(next, nodeList, false);
							}
						}
					}
					else if (node.isExpanded() || firstPass)
					{
					    children = node.getChildren();

                        if (children != null)
                        {
                            for (int i = 0; i < children.size(); i++)
                            {
                                expandNode((HierarchyNode)children.elementAt(i),nodeList, false);
                            }
                        }
					}
				}
			}
		}

		/**
		 * Matches by identity, returning the first index or -1.
		 */
		private int findNodePosition(Object[] objects, HierarchyNode node)
		{
			for (int i = 0; i < objects.length; i++)
			{
				if (objects[i] == node)
				{
					return i;
				}
			}

			return -1;
		}

		public static void debugOut(String message)
		{
			debugOut(message, Debug.MEDIUM);
		}

		public static void debugOut(String message, int debugLevel)
		{
			Debug.debugOut("Hierarchy: " + message, debugLevel);
		}

		/**
		 * Key events that reach the scroll pane are only logged.
		 */
		public void keyPressed(KeyEvent e)
		{
		    debugOut("e " + e);
		}

		public void keyReleased(KeyEvent e)
		{
		    debugOut("e " + e);
		}

		public void keyTyped(KeyEvent e)
		{
		    debugOut("e " + e);
		}
	}
