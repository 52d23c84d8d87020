package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 *  Class : Hierarchy<br>
 *  <br>
 *  This class encapsulates a entire hierarchy, and acts as a single tree.<br>
 *
 *
 */
public class Hierarchy extends JPanel implements KeyListener
{
	public static final int VERTICAL_SPACING = 2;


	/** the hierarchy's name */
	protected String hierarchyName;

	/** the root nodes of the hierarchy */
	protected Vector rootNodes;

	/** the panel to hold all of the nodes */
	protected JPanel treePanel;

	/** the JScrollPane that lets the user scroll through the entire hierarchy */
	protected JScrollPane treeScroller;


	/** the current selected node */
	protected HierarchyNode currentSelectedNode = null;

	/** the top level nodes of the hierarchy */
	protected Vector topLevelNodes;

	protected Color background;

	protected Color foreground;

	protected Font font;

	protected EditorHierarchyPanel editorHierarchyPanel;


	protected HierarchyController main;

	/** the hierarchy mode for clicking on a value will search against */
	protected int hierarchyMode = Field.HIERARCHY_MODE_CURRENT_ONLY;

	protected boolean showChildSearchButton = false;


	public Hierarchy(Vector aTopLevelNodes, Color aBackground, Color aForeground, Font aFont,
	                 EditorHierarchyPanel anEditorHierarchyPanel, HierarchyController aMain,
	                 boolean aShowChildSearchButton)
	{
		background = aBackground;
		foreground = aForeground;
		font = aFont;
		editorHierarchyPanel = anEditorHierarchyPanel;

		main = aMain;

		showChildSearchButton = aShowChildSearchButton;


		setLayout(new BorderLayout());
		setBackground(aBackground);
		setOpaque(false);
		// The panel has not been sized yet at this point, so the preferred and minimum sizes are
		// fixed at whatever getSize() returns now, usually zero.
		setPreferredSize(getSize());
		setMinimumSize(getSize());

		// With no top level nodes, treePanel and treeScroller stay null, and the expand, collapse
		// and scroll methods would fail on them.
		if(aTopLevelNodes == null || aTopLevelNodes.isEmpty())
			debugOut("Top level nodes invalid.");
		else
		{
			// The hierarchy name is taken from the first top level node only; all top level nodes
			// are assumed to belong to the same hierarchy.
			hierarchyName = ((HierarchyNodeData)aTopLevelNodes.firstElement()).getHierarchyName();

			// The horizontal step of the layout is the width of the collapsed icon, so each depth
			// level is indented by one icon.
			treePanel = new JPanel(new HierarchyLayout(
											HierarchyNode.PASSIVE_COLLAPSED_ICON.getIconWidth(), 2));
			rootNodes = new Vector(aTopLevelNodes.size());

			for(int i=0; i<aTopLevelNodes.size(); i++)
			{
				HierarchyNodeData nodeData = (HierarchyNodeData)aTopLevelNodes.elementAt(i);
				HierarchyNode aRootNode = new HierarchyNode(nodeData, this, null, aBackground,
										aForeground, aFont, anEditorHierarchyPanel,
										aShowChildSearchButton);
				rootNodes.addElement(aRootNode);
				// treePanel holds every visible node as a flat list in display order; depth is
				// shown by indentation alone, which is what expandBranch and collapseBranch rely
				// on.
				treePanel.add(aRootNode);
			}

			treePanel.setBackground(aBackground);
			treePanel.setOpaque(false);
			treePanel.doLayout();

			treeScroller = new JScrollPane(treePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
										JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			treeScroller.setBorder(new EmptyBorder(10, 10, 0, 0));
			treeScroller.getVerticalScrollBar().setUnitIncrement(10);
			treeScroller.getHorizontalScrollBar().setUnitIncrement(10);
			treeScroller.getViewport().setBackground(Color.black);
			treeScroller.setBackground(Color.black);
			treeScroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);

			add(treeScroller, BorderLayout.CENTER);
			treeScroller.addKeyListener(this);

			treeScroller.doLayout();
		}
	}


	public void setSelectedNode(HierarchyNode newSelection)
	{
		// Reselecting the current node or passing null keeps the existing selection unchanged.
		if(newSelection == null || (currentSelectedNode == newSelection))
		{/* do nothing */}
		else
		{
			if(currentSelectedNode != null)
				currentSelectedNode.selectNode(false);

			newSelection.selectNode(true);
			currentSelectedNode = newSelection;
		}
	}


	public HierarchyNode getSelectedNode()
	{
		return currentSelectedNode;
	}


	public String getHierarchyName()
	{
		return hierarchyName;
	}


	public void nodeActivated(HierarchyNode treeNode)
	{
		if(main != null)
			main.searchByHierarchyProcessNode(treeNode.getNodeData(),
								treeNode.searchAllChildren());
	}


	/**
	 *  expands the tree along the given node path and selects the requested node
	 *
	 *  @param nodePath - the node data from the root down the path
	 *  @param requestedNodeData - the node to select
	 */
	public void expandToNode(Vector nodePath, HierarchyNodeData requestedNodeData)
	{
		if(nodePath == null || requestedNodeData == null)
			return;

		HierarchyNodeData[] nodeData = new HierarchyNodeData[nodePath.size()];
		nodePath.copyInto(nodeData);

		// The search runs from the end of the path, so if a node ID occurs more than once, the
		// deepest match is the one selected.
		int requestedNodePosition = -1;

		// find the position of the requested node in relation to the rest of the nodes in the path
		for(int i=nodeData.length-1; i>=0; i--)
		{
			if(nodeData[i].getNodeID() == requestedNodeData.getNodeID())
			{
				requestedNodePosition = i;
				break;
			}
		}

		if(requestedNodePosition > -1)
		{
			Vector nodes = new Vector();
			HierarchyNode rootNode = null;
			// find the root node, and start looking down the path to find all of the nodes
			for(int i=0; i<rootNodes.size(); i++)
			{
				HierarchyNode node = (HierarchyNode)rootNodes.get(i);

				// There is no break, so the last root with a matching ID wins; if no root matches,
				// rootNode stays null and later calls will throw.
				if(node.getNodeID() == nodeData[0].getNodeID())
					rootNode = node;
			}

			HierarchyNode requestedNode = rootNode;
			HierarchyNode currentNode = rootNode;

			// go through the nodes in the tree, finding each of the children in the next child node,
			// and finding the proper parent
			for(int i=1; i<=requestedNodePosition; i++)
			{
				HierarchyNode child = currentNode.getChild(nodeData[i].getNodeID());

				if(child != null)
				{
					// An already loaded child that is fully expanded is collapsed first, so that
					// only the path to the requested node is displayed and not its siblings'
					// subtrees.
					if(child.isExpanded())
						collapseBranch(child, false);

					nodes.addElement(child);
					currentNode = child;
				}
				else
				{
					// child node is not loaded
					HierarchyNode newNode = new HierarchyNode(
														nodeData[i], this, currentNode, background,
														foreground, font, editorHierarchyPanel,
														showChildSearchButton);

					nodes.addElement(newNode);
					currentNode = newNode;
				}

				// remember the node that was requested
				if(i == requestedNodePosition)
				{
					requestedNode = currentNode;
				}
			}

			// now, go through the nodes and make the first child a partial expanded child of its
			// parent node
			for(int i=0; i<nodes.size()-1; i++)
			{
				HierarchyNode parentNode = (HierarchyNode)nodes.elementAt(i);
				HierarchyNode childNode = (HierarchyNode)nodes.elementAt(i+1);
				Vector partialNodes = new Vector();

				partialNodes.addElement(childNode);
				parentNode.setPartiallyExpanded(true, partialNodes);
			}


			if(!requestedNode.isExpanded())
			{
				// load children (or partial children)
				Vector childNodeData = new Vector();

				//get nodes after the last one in the list, and load those nodes in as children
				for(int i=requestedNodePosition+1; i<nodeData.length; i++)
					childNodeData.addElement(nodeData[i]);

				if(childNodeData.size() > 0)
					requestedNode.setPartiallyExpanded(true, convertToNodes(childNodeData, requestedNode));
			}

			// if the branch height was expanded either all or partially, collapse it
			//  only collapse the root node, if we can partially expand, that covers the rest
			if(rootNode.isExpanded() || rootNode.isPartiallyExpanded())
				collapseBranch(rootNode, false);

			// partial expand all the way to the requested node
			if(nodes != null && nodes.size() > 0)
			{
				Vector anotherVector = new Vector();
				anotherVector.addElement(nodes.firstElement());
				rootNode.setPartiallyExpanded(true, anotherVector);
			}

			partiallyExpandBranch(rootNode);

			setSelectedNode(requestedNode);
			scrollToNode(requestedNode);

			return;
		}
		else
		{
			debugOut("expandToNode(), requested node not found.");
			return;
		}
	}


	protected void scrollToNode(HierarchyNode node)
	{
		Rectangle scrollTo = node.getBounds();

		// The node's origin is converted into view coordinates; the 5 pixel offset and the extra
		// 10 pixels in height leave a margin around the node when scrolling.
		Point converted = SwingUtilities.convertPoint(node, 0, 0,
											treeScroller.getViewport().getView());
		scrollTo.y = converted.y - (treeScroller.getViewport().getViewPosition().y + 5);

		scrollTo.height += 10;

		treeScroller.getViewport().scrollRectToVisible(scrollTo);
	}


	/**
	 *  expands only a portion of the tree beneath the node
	 *
	 *  @param parentNode - the parent node to expand (load the children)
	 */
	public void partiallyExpandBranch(HierarchyNode parentNode)
	{
		expandBranch(parentNode, true);
	}


	/**
	 *  expands the tree beneath the selected node
	 *
	 *  @param parentNode - the parent node to expand (load the children)
	 */
	public void expandBranch(HierarchyNode parentNode)
	{
		expandBranch(parentNode, false);
	}


	/**
	 *  expands the tree beneath the selected node
	 *
	 *  @param parentNode - the parent node to expand (load the children)
	 *  @param partiallyExpanding - if true, the partially expanded nodes are kept and the
	 *                    parent node is not marked as fully expanded
	 */
	public void expandBranch(HierarchyNode parentNode, boolean partiallyExpanding)
	{
		int parentPosition = 0;

		// Only a node that is currently in treePanel can be expanded; a node that is not displayed
		// makes the call do nothing.
		parentPosition = findNodePosition(treePanel.getComponents(), parentNode);

		if(parentPosition > -1)
		{
			// if the branch is partially expanded and we're trying to fully expand it, get
			//  rid of the partially expanded nodes
			if(!partiallyExpanding)
				if(parentNode.isPartiallyExpanded())
				{
					// Before a full expansion, the partial children are removed from treePanel so
					// they do not appear twice once all children are added.
					Vector partialNodes = parentNode.getPartialChildNodes();

					if(partialNodes != null)
					{
						for(int i=0; i<partialNodes.size(); i++)
							treePanel.remove((HierarchyNode)partialNodes.elementAt(i));
					}

					parentNode.setPartiallyExpanded(false, null);
				}

			// -1 means the parent is the last component, so its children are appended at the end
			// instead of inserted at an index.
			if(parentPosition == treePanel.getComponentCount() - 1)
				parentPosition = -1;

			Vector nodeVector = new Vector();
			expandNode(parentNode, nodeVector, true);

			// now, add in all the nodes at the point where this parent node was
			for(int i=1; i<nodeVector.size(); i++)
			{
				if(parentPosition > -1)
					treePanel.add((HierarchyNode)nodeVector.elementAt(i), parentPosition + i);
				else
					treePanel.add((HierarchyNode)nodeVector.elementAt(i));
			}

			if(!partiallyExpanding)
				parentNode.setExpanded(true);

			treePanel.doLayout();
			treeScroller.invalidate();
			treeScroller.validate();
			treeScroller.repaint();
			Repainter.repaintImmediately();
		}
	}


	/**
	 * collapses all of the nodes titled under the parent node
	 *
	 * @param parentNode - the HierarchyNode to collapse the children of
	 */
	public void collapseBranch(HierarchyNode parentNode)
	{
		collapseBranch(parentNode, true);
	}


	/**
	 * collapses all of the nodes titled under the parent node
	 *
	 * @param parentNode - the HierarchyNode to collapse the children of
	 */
	public void collapseBranch(HierarchyNode parentNode, boolean refresh)
	{
		Component[] nodes = treePanel.getComponents();

		int parentPosition = findNodePosition(nodes, parentNode);

		if(parentPosition > -1)
		{
			// remove all of the nodes indented deeper than this one
			//  until a node of the same depth has been reached
			for(int i=parentPosition+1; i<nodes.length; i++)
			{
				// The index loop runs over a snapshot taken before any removal, so removing
				// components does not shift the indices being read.
				HierarchyNode currentNode = (HierarchyNode)nodes[i];

				if(currentNode.getDepth() <= parentNode.getDepth())
					break;

				treePanel.remove(currentNode);
			}

			// Only the expanded flag is cleared; any partial expansion state on the node is left
			// as it was.
			parentNode.setExpanded(false);

			if(refresh)
			{
				treePanel.doLayout();

				treeScroller.invalidate();
				treeScroller.validate();
				treeScroller.repaint();
			}

			return;
		}
	}


	public Vector convertToNodes(Vector nodeData, HierarchyNode parentNode)
	{
		// Returns null instead of an empty Vector when either argument is null.
		if(nodeData == null || parentNode == null)
			return null;
		else
		{
			Vector nodes = new Vector();

			for(int i=0; i<nodeData.size(); i++)
			{
				HierarchyNode aNode = new HierarchyNode(
					(HierarchyNodeData)nodeData.elementAt(i), this, parentNode,
					background, foreground, font, editorHierarchyPanel, showChildSearchButton);

				nodes.addElement(aNode);
			}

			return nodes;
		}
	}


	/**
	 * The node is added before its descendants, giving display order depth first; partial children
	 * take priority over full children, and below the first level only nodes that are already
	 * expanded are opened.
	 */
	private void expandNode(HierarchyNode parentNode, Vector nodeVector, boolean expandParentNode)
	{
		if(nodeVector == null)
			nodeVector = new Vector();

		if(parentNode != null)
		{
			nodeVector.addElement(parentNode);

			if(!(parentNode.isLeaf()))
			{
				if(parentNode.isPartiallyExpanded())
				{
					Vector children = parentNode.getPartialChildNodes();

					if(children != null)
					{
						for(int i=0; i<children.size(); i++)
							expandNode((HierarchyNode)children.elementAt(i), nodeVector, false);
					}
				}
				else if(parentNode.isExpanded() || expandParentNode)
				{
					Vector children = parentNode.getChildren();

					if(children != null)
					{
						for(int i=0; i<children.size(); i++)
							expandNode((HierarchyNode)children.elementAt(i), nodeVector, false);
					}
				}
			}
		}
	}


	/**
	 * an internal method for searching through an array to find a HierarchyNode
	 *
	 * @param theArray - the array of Components to search through
	 * @param theNode - the HierarchyNode to find in the array
	 *
	 * @return the position of the requested HierarchyNode
	 */
	private int findNodePosition(Object[] theArray, HierarchyNode theNode)
	{
		for(int i=0; i<theArray.length; i++)
			if(theArray[i] == theNode)
				return i;

		return -1;
	}


	/**
	 *  sends a message to the debug output with the default priority
	 *
	 *  @param debugMessage - the message to send in the debugging output
	 */
	public static void debugOut(String debugMessage)
	{
		debugOut(debugMessage, 2);
	}


	public static void debugOut(String aDebugMessage, int aPriority)
	{
		Debug.debugOut("Hierarchy: " + aDebugMessage, aPriority);
	}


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
