/*
 * Shows one node of a tree view as a Swing panel with a null layout. At the left sits an expand
 * button for a branch or a leaf icon for a leaf, then a name label, then, optionally, a hidden
 * child-search toggle. Child nodes are kept in a Vector and are filled in one of two ways: lazily
 * through the owning Hierarchy the first time getChildren needs them, or merged in by
 * setPartiallyExpanded. In both cases addToChildren drops duplicates by node ID and decides
 * childrenLoaded by comparing the child count with the node data's total. A click on the expand
 * button asks the Hierarchy to expand or collapse this branch. A click on the label selects the
 * node and notifies the editor panel.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HierarchyNode extends JPanel
    implements ActionListener, MouseListener
{
	/**
	 * Each state has three icons: passive, rollover and pressed. setExpanded and
	 * setPartiallyExpanded swap a whole set onto expandButton, so the three must stay the same
	 * size.
	 */
	public static final ImageIcon PASSIVE_COLLAPSED_ICON = 			CoreUtilities.getIcon("images/passive-collapsed-tree-branch.gif");
	public static final ImageIcon ROLLOVER_COLLAPSED_ICON = 			CoreUtilities.getIcon("images/rollover-collapsed-tree-branch.gif");
	public static final ImageIcon SELECTED_COLLAPSED_ICON = 			CoreUtilities.getIcon("images/selected-collapsed-tree-branch.gif");
	public static final ImageIcon PASSIVE_EXPANDED_ICON = 				CoreUtilities.getIcon("images/passive-expanded-tree-branch.gif");
	public static final ImageIcon ROLLOVER_EXPANDED_ICON = 				CoreUtilities.getIcon("images/rollover-expanded-tree-branch.gif");
	public static final ImageIcon SELECTED_EXPANDED_ICON = 				CoreUtilities.getIcon("images/selected-expanded-tree-branch.gif");
	public static final ImageIcon PASSIVE_PARTIAL_EXPANDED_ICON = 		CoreUtilities.getIcon("images/passive-partially-expanded-tree-branch.gif");
	public static final ImageIcon ROLLOVER_PARTIAL_EXPANDED_ICON = 	CoreUtilities.getIcon("images/rollover-partially-expanded-tree-branch.gif");
	public static final ImageIcon SELECTED_PARTIAL_EXPANDED_ICON = 	CoreUtilities.getIcon("images/selected-partially-expanded-tree-branch.gif");
	public static final ImageIcon LEAF_ICON = 							CoreUtilities.getIcon("images/leaf-node-icon.gif");
	/**
	 * Pixel gap between the icon column, the name label and the child-search button.
	 */
	public static final int HORIZONTAL_SPACING = 						4;
	public static final String EXPAND_CONTROL_COMMAND = 				"expand-collapse-control";

	protected Hierarchy tree = null;
	protected HierarchyNode parentNode = null;
	protected HierarchyNodeData nodeData = null;
	protected HierarchyNodeChildSearchButton childSearchButton;
	protected int depth = 0;
	/**
	 * Holds HierarchyNode elements. It stays null until the constructor is given children, or
	 * until loadChildren or addToChildren creates it.
	 */
	protected Vector children = null;

	/**
	 * True once the loaded children cover the node data's total child count. getChildren fetches
	 * again while this is false.
	 */
	protected boolean childrenLoaded = false;
	protected boolean expanded = false;
	protected boolean showChildSearchButton = false;

	protected boolean partiallyExpanded = false;
	/**
	 * The subset passed to setPartiallyExpanded. getPartialChildNodes returns it only while
	 * partiallyExpanded is true.
	 */
	protected Vector partialChildNodes = null;

	protected JButton expandButton;
	protected JLabel nodeLabel;
	protected JLabel leafLabel;

	protected Color background;
	protected Color textColor;
	protected Font font;

	protected HierarchyManager hierarchyManager;
	protected EditorHierarchyPanel editorHierarchyPanel;

	//Constructor
	public HierarchyNode(HierarchyNodeData nodeData, Hierarchy tree, 
		HierarchyNode parentNode, Color background, Color foreground, Font font,
		EditorHierarchyPanel editorHierarchyPanel, boolean showChildSearchButton)
	{
		this(nodeData, null, tree, parentNode, background, foreground, font, 
			editorHierarchyPanel, showChildSearchButton);
	}

	//Constructor
	public HierarchyNode(HierarchyNodeData nodeData, Vector children, 
		Hierarchy tree, HierarchyNode parentNode, Color background, 
		Color textColor, Font font, EditorHierarchyPanel editorHierarchyPanel, boolean showChildSearchButton)
	{
		// There is no layout manager, so every child component gets an explicit size and location
		// below, and so does the panel's own preferred size.
		super(null);

		this.nodeData = nodeData;
		this.children = children;
		this.tree = tree;
		this.parentNode = parentNode;
		this.background = background;
		this.textColor = textColor;
		this.font = font;
		this.showChildSearchButton = showChildSearchButton;

		hierarchyManager = HierarchyManager.getInstance();
		this.editorHierarchyPanel = editorHierarchyPanel;
		// Any non-empty vector given here counts as fully loaded, even one smaller than the total
		// count, so getChildren will not fetch for this node.
		childrenLoaded = children != null && children.size() > 0;
		setLayout(null);

		nodeLabel = new JLabel(nodeData.getNodeName());
		nodeLabel.setBackground(background);
		nodeLabel.setForeground(textColor);
		nodeLabel.setFont(font);
		nodeLabel.setOpaque(false);
		// The width is measured from the custom font, not left to the label. The preferred size is
		// then pinned to that size because the null layout never computes one.
		nodeLabel.setSize(MultilineLabel.computeStringWidth(font, nodeLabel.getText()), nodeLabel.getPreferredSize().height);
		nodeLabel.setPreferredSize(nodeLabel.getSize());
		nodeLabel.addMouseListener(this);

		int nodeLabelY = 0;
		// The depth is the parent's depth plus one and the root's is 0, so a parent must be
		// constructed before its children.
		if (parentNode != null)
			depth = parentNode.getDepth() + 1;
			//just quickly compute our depth... assumes that the root node has already
			//been added and can respond to getDepth().

		if (isLeaf())
		//create a JLabel with leaf icon.. no expansion icon
		{
			leafLabel = new JLabel(LEAF_ICON);
			leafLabel.setSize(LEAF_ICON.getIconWidth(), LEAF_ICON.getIconHeight());
			leafLabel.setPreferredSize(leafLabel.getSize());
			leafLabel.setMinimumSize(leafLabel.getSize());
			add(leafLabel);

			// Vertical centring: the taller of icon and label sits at y 0 and the shorter is
			// offset by half the difference. For example, a 16-pixel icon and a 12-pixel label put
			// the label at y 2.
			if (leafLabel.getHeight() >= nodeLabel.getHeight())
			{
				leafLabel.setLocation(0, 0);
				nodeLabelY = (leafLabel.getHeight() - nodeLabel.getHeight()) / 2;
			}
			else
				leafLabel.setLocation(0, (nodeLabel.getHeight() - leafLabel.getHeight()) / 2);
		}
		else
		//add an expansion control
		{
			// Only branch nodes get this button; leaves leave expandButton null, so the expand and
			// collapse methods apply to branches only.
			expandButton = createButton(EXPAND_CONTROL_COMMAND,
						PASSIVE_COLLAPSED_ICON,
						ROLLOVER_COLLAPSED_ICON, SELECTED_COLLAPSED_ICON,
						this);
			add(expandButton);

			//adjust the button location based on the size of the JLabel
			//set the nodeLabel y == 0 offset
			if (expandButton.getHeight() >= nodeLabel.getHeight())
			{
				expandButton.setLocation(0, 0);
				nodeLabelY = (expandButton.getHeight() - nodeLabel.getHeight()) / 2;
			}
			else
				expandButton.setLocation(0, (nodeLabel.getHeight() - expandButton.getHeight()) / 2);
		}

		add(nodeLabel);
		nodeLabel.setLocation(PASSIVE_COLLAPSED_ICON.getIconWidth() + HORIZONTAL_SPACING, nodeLabelY);
			//our JLabels in this class need to be set up according to the height of nodeLabel.
			//the reason is that heights and widths have to be calculated dynamically due to custom fonts.
			//free standing locations and widths are handled in this way.

		int widthAdjustment = 0;

		// The search toggle is built only for branch nodes, only when the caller asks for it, and
		// only when the server check returns false. It starts on when the tree's mode includes
		// children, and it stays hidden until the node is selected.
		if (showChildSearchButton && !InsightConstants.main.serverSupportsUcbLexiconTrees())
		{
			if (!isLeaf())
			{
				if (tree.hierarchyMode == Field.HIERARCHY_MODE_INCLUDE_CHILDREN)
					childSearchButton = new HierarchyNodeChildSearchButton(true);
				else
					childSearchButton = new HierarchyNodeChildSearchButton();
					
				// expandButton is non-null here because the node is not a leaf. The toggle shares
				// the button's y and sits just right of the label.
				childSearchButton.setLocation(nodeLabel.getX() + nodeLabel.getWidth() + HORIZONTAL_SPACING, expandButton.getY());
				childSearchButton.setVisible(false);
				add(childSearchButton);

				widthAdjustment = childSearchButton.getWidth() + HORIZONTAL_SPACING;
			}
		}

		setBackground(background);
		// The width adds the icon column, the gap, the label and any search-button space. The
		// height is the label's height alone.
		setSize(PASSIVE_COLLAPSED_ICON.getIconWidth() + HORIZONTAL_SPACING + nodeLabel.getWidth() + widthAdjustment, nodeLabel.getHeight());
		setPreferredSize(getSize());
		setMinimumSize(getSize());
		setVisible(true);
	}

	//============================================
	//  public methods
	//============================================

	public boolean isExpanded()
	{	return expanded;	}

	public boolean isPartiallyExpanded()
	{	return partiallyExpanded;	}

	public boolean areChildrenLoaded()
	{ return childrenLoaded; }

	/**
	 * Always clears partiallyExpanded, so a full expand or collapse replaces the partial icon set.
	 */
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
		if (expanded)
		{
			expandButton.setIcon(PASSIVE_EXPANDED_ICON);
			expandButton.setRolloverIcon(ROLLOVER_EXPANDED_ICON);
			expandButton.setPressedIcon(SELECTED_EXPANDED_ICON);
		}
		else
		{
			expandButton.setIcon(PASSIVE_COLLAPSED_ICON);
			expandButton.setRolloverIcon(ROLLOVER_COLLAPSED_ICON);
			expandButton.setPressedIcon(SELECTED_COLLAPSED_ICON);
		}
		partiallyExpanded = false;
	}

	/**
	 * Both values are stored even when the flag is false. If the partial list covers the total
	 * count, the node becomes fully expanded: with a total of 5, a list of 5 calls
	 * setExpanded(true), while a list of 2 shows the partial icons with expanded false.
	 */
	public void setPartiallyExpanded(boolean partiallyExpanded, Vector partialChildNodes)
	{
		this.partiallyExpanded = partiallyExpanded;
		this.partialChildNodes = partialChildNodes;

		if (partiallyExpanded && partialChildNodes != null)
		{
			// addToChildren may replace entries of partialChildNodes with child instances that
			// already exist.
			addToChildren(partialChildNodes);

			if ((getTotalChildCount() == partialChildNodes.size()))
				setExpanded(true);
		//now that we know that we have all our children loaded, lets set ourselves as expanded
			else
			{
				expandButton.setIcon(PASSIVE_PARTIAL_EXPANDED_ICON);
				expandButton.setRolloverIcon(ROLLOVER_PARTIAL_EXPANDED_ICON);
				expandButton.setPressedIcon(SELECTED_PARTIAL_EXPANDED_ICON);
				expanded = false;
			}
		}
	}

	/**
	 * Selection inverts the label's colours, painting it opaque with the text colour as its
	 * background.
	 */
	public void selectNode(boolean select)
	{
		debugOut("selectNode() select? " + select);

		if (select)
		{
			nodeLabel.setOpaque(true);
			nodeLabel.setBackground(textColor);
			nodeLabel.setForeground(background);

			debugOut("childSearchButton ?? " + childSearchButton);
			if (childSearchButton != null)
			{
				debugOut("Setting child search button visible.");
				childSearchButton.setVisible(true);
			}
		}
		else
		{
			nodeLabel.setOpaque(false);
			nodeLabel.setBackground(background);
			nodeLabel.setForeground(textColor);

			if (childSearchButton != null)
			{
				debugOut("Setting child search button invisible.");
				// Deselecting resets the toggle to the tree's hierarchy mode, so a state the user
				// picked lasts only while the node stays selected.
				childSearchButton.setOnStatus((tree.hierarchyMode == Field.HIERARCHY_MODE_INCLUDE_CHILDREN));
				childSearchButton.setVisible(false);
			}
		}
	}

	/**
	 * Gives false for nodes that have no search toggle.
	 */
	public boolean searchAllChildren()
	{
		if (childSearchButton != null)
			return childSearchButton.getOnStatus();
		else
			return false;
	}

	public int getDepth()
	{	return depth;	}

	public int getNodeID()
	{	return nodeData.getNodeID();	}

	public String getNodeName()
	{	return nodeData.getNodeName();	}

	public HierarchyNodeData getNodeData()
	{
		return nodeData;
	}

	public boolean isChildLoaded(int childID)
	{
		return getChild(childID) != null;
	}

	/**
	 * A linear scan by node ID over children that are already loaded. It never starts a load.
	 */
	public HierarchyNode getChild(int childID)
	{
		if(!isLeaf()) // a leaf node have no children so return null
		{
			if (children != null)
			{
				for (int i = 0; i < children.size(); i++)
				{
					HierarchyNode child = (HierarchyNode)children.elementAt(i);
					if (child.getNodeID() == childID)
					{
						return child;
					}
				}
			}

			return null;
		}
		else
		{
			return null;
		}
	}

	public Vector getPartialChildNodes()
	{
		if (partiallyExpanded)
			return partialChildNodes;
		else
			return null;
	}

	/**
	 * While childrenLoaded is false, each call fetches again. For example, a fetch that returns
	 * nothing for a node whose total is nonzero leaves the flag false, so the next call fetches
	 * again.
	 */
	public Vector getChildren()
	{
		if(!isLeaf()) // a leaf node have no children so return null
		{
			if(!childrenLoaded)
				loadChildren();

			return children;
		}
		else
		{
			return null;
		}
	}

	public int getTotalChildCount()
	{
		return nodeData.getTotalChildCount();
	}

	public boolean isLeaf()
	{
		// A node with no data counts as a leaf.
		if (nodeData != null)
			return nodeData.isLeaf();
		else
			return true;
	}

	public boolean isRoot()
	{
		return parentNode == null;
	}

	public String toString()
	{
		if (nodeData != null)
			return nodeData.getNodeName();
		else
			return "undefined";
	}

	//============================================
	//  event handling methods
	//============================================

	public void expandButtonClicked()
	{
		// Whether the node looks expanded decides the call. The tree does the work, and nothing
		// here changes expanded.
		if (!isLeaf() && tree != null)
		{
			if (isExpanded())
				tree.collapseBranch(this);		// tell tree to collapse this branch
			else
				tree.expandBranch(this);
		}
	}

    public void actionPerformed(ActionEvent e)
    {
		if (e.getSource() == expandButton)
			expandButtonClicked();
    }

    public void mouseEntered(MouseEvent e)
	{
    }

    public void mouseExited(MouseEvent e)
	{
    }

    public void mousePressed(MouseEvent e)
	{
    }

    public void mouseReleased(MouseEvent e)
	{
    }

    /**
     * Only clicks on the label count. Every click, including each click of a double click, selects
     * the node first. The first click of a double click arrives with count 1, so the controller is
     * notified before activation.
     */
    public void mouseClicked(MouseEvent e)
	{
		if (e.getSource() == nodeLabel)
		{
			int clickCount = e.getClickCount();

			tree.setSelectedNode(this);
			if (clickCount > 1)
			{
				tree.nodeActivated(this);
				// double click: pass this term to the editor panel
				editorHierarchyPanel.setElementText(this.nodeLabel.getText(), this.getNodeData());
			}
			
			 else
			// update hierarchy controller with new selection
			{
				editorHierarchyPanel.getHierarchyController().nodeClicked(nodeData);
				
			}
		}
    }

	//============================================
	//  protected methods
	//============================================

	//load children.  note that we're operating in the context of the tree object
	protected void loadChildren()
	{
		// Children come from HierarchyUtilities and are converted by the tree with this node as
		// their parent. A non-empty result overwrites the total child count with its own size,
		// which makes addToChildren mark the children as loaded.
		if (!isLeaf() && tree != null)
		{
			Vector childNodes = tree.convertToNodes(HierarchyUtilities.getNodeChildren(this), this);

			if (childNodes != null && childNodes.size() > 0)
				nodeData.setTotalChildCount(childNodes.size());

			addToChildren(childNodes);
		}
	}

	/**
	 * The vector is created on first use even when the input is null. An incoming node whose ID is
	 * already present is swapped, in the caller's vector, for the existing instance, so callers
	 * and children hold the same objects.
	 */
	protected void addToChildren(Vector additionalChildren)
	{
		if (children == null)
			children = new Vector();

		if (additionalChildren != null)
		{
			for (int i = 0; i < additionalChildren.size(); i++)
			{
				HierarchyNode node = (HierarchyNode)additionalChildren.elementAt(i);
				HierarchyNode childNode = getChild(node.getNodeID());

				if (childNode == null)
					children.addElement(node);
				else
					additionalChildren.setElementAt(childNode, i);
			}

			// Recomputed only when a list was given. A total of 5 with 3 children held gives
			// false.
			childrenLoaded = (getTotalChildCount() == children.size());
		}
	}

	/**
	 * Builds a flat, borderless, icon-only button sized to the passive icon. The passive icon
	 * doubles as the disabled icon.
	 */
	protected JButton createButton(String action, ImageIcon passive,
		ImageIcon rollover, ImageIcon selected, ActionListener al)
	{
		JButton aButton = new JButton(passive);

		aButton.setOpaque(false);
		aButton.setBorderPainted(false);
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setMargin(new Insets(0, 0, 0, 0));
		aButton.setPressedIcon(selected);
		aButton.setRolloverIcon(rollover);
		aButton.setDisabledIcon(passive);
		aButton.setActionCommand(action);
		aButton.addActionListener(al);

		aButton.setSize(passive.getIconWidth(), passive.getIconHeight());
		aButton.setPreferredSize(aButton.getSize());
		aButton.setMinimumSize(aButton.getSize());

		return aButton;
	}

	/**
	 * Uses debug level 2 by default, and every message is prefixed with "HNode: ".
	 */
	public static void debugOut(String str)
	{	debugOut(str, 2);	}

	public static void debugOut(String str, int debugLevel)
	{	Debug.debugOut(("HNode: " + str), debugLevel);	}
}
