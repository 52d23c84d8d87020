/*
 * Draws one node of a hierarchy tree as a Swing panel with no layout manager, where every
 * component's size and position is set by hand. Each node shows either a leaf icon or an
 * expand/collapse button, then a text label, and on branch nodes optionally a child-search toggle
 * that appears only while the node is selected. Each node keeps its server-side data, its parent
 * and depth, and a vector of child nodes. That vector fills on demand: results from
 * HierarchyUtilities.getNodeChildren are converted by the owning Hierarchy, then merged by node ID
 * through addToChildren. Button clicks are passed on to the tree's expandBranch or collapseBranch.
 * Label clicks select the node, and a double-click also activates it and sends its text to the
 * editor panel.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.InsightConstants;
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

/**
 * This class encapsulates functionality related to a single node in a
 * hierarchy tree.
 *
 * @see <code>Hierarchy</code>
 **/

public class HierarchyNode extends JPanel implements ActionListener, MouseListener
{
    /**
     * Each branch state has a passive, rollover and pressed icon, loaded once when the class
     * initializes; the width of the passive collapsed icon also sets the icon column width used to
     * place every label.
     */
    public static final ImageIcon PASSIVE_COLLAPSED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/passive-collapsed-tree-branch.gif");
    public static final ImageIcon ROLLOVER_COLLAPSED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/rollover-collapsed-tree-branch.gif");
    public static final ImageIcon SELECTED_COLLAPSED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/selected-collapsed-tree-branch.gif");
    public static final ImageIcon PASSIVE_EXPANDED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/passive-expanded-tree-branch.gif");
    public static final ImageIcon ROLLOVER_EXPANDED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/rollover-expanded-tree-branch.gif");
    public static final ImageIcon SELECTED_EXPANDED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/selected-expanded-tree-branch.gif");
    public static final ImageIcon PASSIVE_PARTIAL_EXPANDED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/passive-partially-expanded-tree-branch.gif");
    public static final ImageIcon ROLLOVER_PARTIAL_EXPANDED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/rollover-partially-expanded-tree-branch.gif");
    public static final ImageIcon SELECTED_PARTIAL_EXPANDED_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/selected-partially-expanded-tree-branch.gif");
    public static final ImageIcon LEAF_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/leaf-node-icon.gif");
    /**
     * Pixel gap between the icon column, the label and the child search button.
     */
    public static final int HORIZONTAL_SPACING = 4;
    /**
     * Set on the expand button, but actionPerformed matches on the event source rather than on
     * this command string.
     */
    public static final String EXPAND_CONTROL_COMMAND = "expand-collapse-control";

    /**
     * Owning tree: it receives selection, activation, expand and collapse requests, and converts
     * server results into child nodes.
     */
    protected Hierarchy tree = null;
    protected HierarchyNode parentNode = null;
    protected HierarchyNodeData nodeData = null;
    protected HierarchyNodeChildSearchButton childSearchButton;
    /**
     * 0 for a root node and the parent's depth plus 1 otherwise; set once in the constructor.
     */
    protected int depth = 0;
    /**
     * Stays null until a preset vector is given or the first merge runs; holds HierarchyNode
     * elements in the order added, at most one per node ID.
     */
    protected Vector children = null;
    /**
     * True once the number of held children equals the total child count reported by nodeData.
     */
    protected boolean childrenLoaded = false;
    protected boolean expanded = false;
    protected boolean showChildSearchButton = false;
    protected boolean partiallyExpanded = false;
    /**
     * The subset of children shown while partially expanded; getPartialChildNodes returns it only
     * while partiallyExpanded is set.
     */
    protected Vector partialChildNodes = null;
    protected JButton expandButton;
    protected JLabel nodeLabel, leafLabel;
    protected Color background, textColor;
    protected Font font;
    protected HierarchyManager hierarchyManager;
    protected EditorHierarchyPanel editorHierarchyPanel;

    public HierarchyNode(HierarchyNodeData nodeData, Hierarchy tree, HierarchyNode parentNode,
    					 Color background, Color textColor, Font font,
    					 EditorHierarchyPanel editorHierarchyPanel,
    					 boolean showChildSearchButton)
    {
    	// With no preset children, they are fetched the first time getChildren is called.
    	this(nodeData, null, tree, parentNode, background, textColor, font, editorHierarchyPanel,
    		 showChildSearchButton);
    }

    public HierarchyNode(HierarchyNodeData nodeData, Vector children, Hierarchy tree,
    					 HierarchyNode parentNode, Color background, Color textColor,
    					 Font font, EditorHierarchyPanel editorHierarchyPanel,
    					 boolean showChildSearchButton)
    {
        // No layout manager, so every component added below needs an explicit setSize and
        // setLocation or it will not show.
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
        // A non-empty preset vector counts as loaded even if it is smaller than the total child
        // count; an empty vector is treated like null.
        childrenLoaded = (children != null && children.size() > 0);
        setLayout(null);

        nodeLabel = new JLabel(nodeData.getNodeName());
        nodeLabel.setBackground(background);
        nodeLabel.setForeground(textColor);
        nodeLabel.setFont(font);
        nodeLabel.setOpaque(false);
        // Width comes from measuring the text in the chosen font, and height from the label's
        // preferred size; the size is set by hand because the null layout will not compute it.
        nodeLabel.setSize(com.talrabex.insight.client.datawindow.MultilineLabel.computeStringWidth(
            font, nodeLabel.getText()), nodeLabel.getPreferredSize().height);
        nodeLabel.setPreferredSize(nodeLabel.getSize());
        nodeLabel.addMouseListener(this);

        // Vertical offset that centers the label beside the leaf icon or expand button
        int vertDiff = 0;

        if (parentNode != null)
        {
            depth = parentNode.getDepth() + 1;
        }

		if (isLeaf())
		{
		    leafLabel = new JLabel(LEAF_ICON);
		    leafLabel.setSize(LEAF_ICON.getIconWidth(), LEAF_ICON.getIconHeight());
		    leafLabel.setPreferredSize(leafLabel.getSize());
		    leafLabel.setMinimumSize(leafLabel.getSize());

		    add(leafLabel);

		    // The taller of icon and label sets the row height, and the shorter one is moved down
		    // by half the difference; for example, a 16-pixel icon with a 12-pixel label gives
		    // vertDiff 2, while a 20-pixel label with a 16-pixel icon puts the icon at y=2.
		    if (leafLabel.getHeight() >= nodeLabel.getHeight())
		    {
		        leafLabel.setLocation(0, 0);

		        vertDiff = (leafLabel.getHeight() - nodeLabel.getHeight()) / 2;
		    }
		    else
		    {
				leafLabel.setLocation(0, ((nodeLabel.getHeight() - leafLabel.getHeight()) / 2));
		    }
	    }
	    else
	    {
		    // Branch nodes start with collapsed icons; setExpanded and setPartiallyExpanded swap
		    // them later.
		    expandButton = createButton(EXPAND_CONTROL_COMMAND, PASSIVE_COLLAPSED_ICON,
		        ROLLOVER_COLLAPSED_ICON, SELECTED_COLLAPSED_ICON, this);
		    add(expandButton);

		    if (expandButton.getHeight() >= nodeLabel.getHeight())
		    {
		        expandButton.setLocation(0, 0);

		        // Calculate the vertical offset to center nodeLabel
		        vertDiff = (expandButton.getHeight() - nodeLabel.getHeight()) / 2;
		    }
		    else
		    {
				expandButton.setLocation(0, ((nodeLabel.getHeight() - expandButton.getHeight()) / 2));
		    }
	    }

        add(nodeLabel);
	    // Place the node label to the right of the icon column
        nodeLabel.setLocation(PASSIVE_COLLAPSED_ICON.getIconWidth() + HORIZONTAL_SPACING, vertDiff);

        int extraHorizontalSpace = 0;
        // The toggle is added only on branch nodes, only when requested, and only when the server
        // does not report UCB lexicon tree support; it starts on when the tree's mode is
        // include-children.
        if (showChildSearchButton && !InsightConstants.main.serverSupportsUcbLexiconTrees() && !isLeaf())
        {
        	if (tree.hierarchyMode == Field.HIERARCHY_MODE_INCLUDE_CHILDREN)
        	    childSearchButton = new HierarchyNodeChildSearchButton(true);
        	else
       	        childSearchButton = new HierarchyNodeChildSearchButton();
       	    // Position the childSearchButton right of the nodeLabel, level with the expand button
        	childSearchButton.setLocation(nodeLabel.getX() + nodeLabel.getWidth() + HORIZONTAL_SPACING, expandButton.getY());

            // Starts hidden; selectNode shows it on selection and hides it again on deselection.
            childSearchButton.setVisible(false);
            add(childSearchButton);

        	// Reserve room for the button plus spacing
		    extraHorizontalSpace = childSearchButton.getWidth() + HORIZONTAL_SPACING;
        }

        setBackground(background);
        // Accounts for node label horizontal spacing along with the possible inclusion of a childSearchButton.
        setSize(PASSIVE_COLLAPSED_ICON.getIconWidth() + HORIZONTAL_SPACING + nodeLabel.getWidth() + extraHorizontalSpace, nodeLabel.getHeight());
        setPreferredSize(getSize());
        setMinimumSize(getSize());
        setVisible(true);
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public boolean isPartiallyExpanded()
    {
    	return partiallyExpanded;
    }

    public boolean areChildrenLoaded()
    {
        return childrenLoaded;
    }

	/**
	 * Meant for branch nodes, since only they have an expandButton; it also clears the partial
	 * flag, after which getPartialChildNodes returns null while the stored vector is kept.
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
	 * With a false flag, this only stores the flag and vector and leaves the icons alone; with a
	 * true flag and a vector, the nodes are merged first and the icons are then chosen by count.
	 */
	public void setPartiallyExpanded(boolean expanded, Vector partialChildNodes)
	{
		this.partiallyExpanded = expanded;
	    this.partialChildNodes = partialChildNodes;

        if (partiallyExpanded && partialChildNodes != null)
        {
	        // If all children are in partialChildNodes, expand button shows as expanded
	        // If only some are there, show partially expanded icons.

		    // This manipulates the children member data as a side effect.
			addToChildren(partialChildNodes);

        	// For example, a total of 5 with 5 partial nodes shows fully expanded icons and clears
        	// the partial flag, while 2 of 5 shows the partial icons with expanded false.
        	if (getTotalChildCount() == partialChildNodes.size())
        		setExpanded(true);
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
	 * Show/hide the appropriate information for selected/not selected nodes, including
	 * the child search button when the node has one.
	 */
	public void selectNode(boolean select)
	{
		debugOut("selectNode() select? "+select);

	    if (select)
	    {
		    // A selected label swaps its colors, using the text color as an opaque background and
		    // the panel background as the text color.
		    nodeLabel.setOpaque(true);
		    nodeLabel.setBackground(textColor);
		    nodeLabel.setForeground(background);

		    debugOut("childSearchButton ?? "+childSearchButton);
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
	    		// Deselecting resets the toggle to the tree's current mode, dropping any state the
	    		// user set by clicking it.
	    		childSearchButton.setOnStatus(tree.hierarchyMode == Field.HIERARCHY_MODE_INCLUDE_CHILDREN);
	    		childSearchButton.setVisible(false);
	    	}
		}
	}

	/**
	 * False for nodes without a toggle; otherwise the toggle's current on state.
	 */
	public boolean searchAllChildren()
	{
		if (childSearchButton != null)
			return childSearchButton.getOnStatus();
		else
			return false;
	}

	public int getDepth()
	{
	    return depth;
	}

	public int getNodeID()
	{
	    return nodeData.getNodeID();
	}

	public String getNodeName()
	{
	    return nodeData.getNodeName();
	}

	public HierarchyNodeData getNodeData()
	{
	    return nodeData;
	}

	public boolean isChildLoaded(int childID)
	{
	    return getChild(childID) != null;
	}

	/**
	 * Linear scan by node ID over children already held; it never triggers a load and returns null
	 * for leaves or when no match is found.
	 */
	public HierarchyNode getChild(int childID)
	{
	    if (!isLeaf())
	    {
		    if (children != null)
		    {
		        for (int i = 0; i < children.size(); i++)
		        {
		            HierarchyNode current = (HierarchyNode) children.elementAt(i);

		            if (current.getNodeID() == childID)
		            {
		                return current;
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
	 * Fetches from the server while childrenLoaded is false, so the fetch runs again on each call
	 * until the held count matches the total; it can return null only when no tree is set and
	 * nothing was preset.
	 */
	public Vector getChildren()
	{
	    if (!isLeaf())
	    {
		    if (!childrenLoaded)
		    {
		        loadChildren();
		    }

		    return children;
		}
		else
		    return null;
	}

	public int getTotalChildCount()
	{
	    return nodeData.getTotalChildCount();
	}

	/**
	 * A node with null data counts as a leaf, so getChild, getChildren and loadChildren do nothing
	 * for it.
	 */
	public boolean isLeaf()
	{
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

	/**
	 * Only forwards the request to the tree; the expanded flag is read here but changes only
	 * through setExpanded or setPartiallyExpanded.
	 */
	public void expandButtonClicked()
	{
	    // Leaf nodes have no branch to expand or collapse.
	    if (!isLeaf() && tree != null)
	    {
			if (isExpanded())
		    {
		        tree.collapseBranch(this);
		    }
		    else
		    {
		        tree.expandBranch(this);
		    }
		}
	}

    //////////
    /** ACTION EVENT LISTENING **/
    //////////

	public void actionPerformed(ActionEvent evt)
	{
		// Matches the event source rather than the action command, so only this node's own button
		// triggers it.
		if (evt.getSource() == expandButton)
	    {
	        expandButtonClicked();
	    }
	}

    //////////
    /** MOUSE EVENT LISTENING **/
    //////////

    public void mouseClicked(MouseEvent evt)
    {
        if (evt.getSource() == nodeLabel)
        {
        	int clickCount = evt.getClickCount();
			// Every click selects the node first. AWT delivers a double-click as a count-1 event
			// followed by a count-2 event, so the single-click controller call runs before
			// activation; counts of 3 or more take the activation path as well.
			tree.setSelectedNode(this);

            if (clickCount > 1)
            {
                tree.nodeActivated(this);
                editorHierarchyPanel.setElementText(nodeLabel.getText(), getNodeData());
            }
            else
            {
            	editorHierarchyPanel.getHierarchyController().nodeClicked(nodeData);
            }
        }
    }

    /**
     * The remaining MouseListener methods are empty, as only clicks matter here.
     */
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mousePressed(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}

    //////////
    /** LOADING CODE **/
    //////////

	protected void loadChildren()
	{
	    if (!isLeaf() && tree != null)
	    {
			// Queries the server for this node's children and converts the results into nodes
			// whose parent is this node.
			Vector results = tree.convertToNodes(HierarchyUtilities.getNodeChildren(this), this);

		    // A non-empty result overwrites the total child count with the number returned, so the
		    // merge below marks children loaded once all of them are held; a null or empty result
		    // leaves the count as it was.
		    if (results != null && results.size() > 0)
	            this.nodeData.setTotalChildCount(results.size());

		    addToChildren(results);
		}
	}

	/**
	 * Merges by node ID and also rewrites the caller's vector: for children [A(1)] and new [A'(1),
	 * B(2)], children becomes [A, B] and the new vector also becomes [A, B], so both refer to the
	 * same node objects.
	 */
	protected void addToChildren(Vector newChildren)
	{
		// Created even when newChildren is null, so children is non-null after any call.
		if (children == null)
	        children = new Vector();

	    if (newChildren != null)
	    {
	        for (int i = 0; i < newChildren.size(); i++)
	        {
	            HierarchyNode currChild = (HierarchyNode) newChildren.elementAt(i);
	            HierarchyNode existingChild = getChild(currChild.getNodeID());

	            if (existingChild == null)
	            {
	                children.addElement(currChild);
	            }
	            else
	            {
	            	// Prevent client from holding multiple copies of the same node in it's children Vector.
	                newChildren.setElementAt(existingChild, i);
	            }
			}

			// Children count as loaded once all of them are present.
			childrenLoaded = (getTotalChildCount() == children.size());
	    }
	}

	//////////
    /** UI Code **/
    //////////

	protected JButton createButton(String actionCommand, ImageIcon icon, ImageIcon rolloverIcon,
								   ImageIcon pressedIcon, ActionListener listener)
	{
	    // Builds an icon-only button with no border, fill, focus ring or margin, sized exactly to
	    // its icon so it can be placed by hand; it uses the same icon when disabled.
	    JButton button = new JButton(icon);
	    button.setOpaque(false);
	    button.setBorderPainted(false);
	    button.setFocusPainted(false);
	    button.setContentAreaFilled(false);
	    button.setMargin(new Insets(0, 0, 0, 0));
	    button.setPressedIcon(pressedIcon);
	    button.setRolloverIcon(rolloverIcon);
	    button.setDisabledIcon(icon);

	    button.setActionCommand(actionCommand);
	    button.addActionListener(listener);

	    button.setSize(icon.getIconWidth(), icon.getIconHeight());
	    button.setPreferredSize(button.getSize());
	    button.setMinimumSize(button.getSize());

	    return button;
	}

	//////////
    /** Utility Methods **/
    //////////

    public static void debugOut(String message)
    {
        // Logs at MEDIUM level; every message is prefixed "HNode: " to mark its source.
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("HNode: " + message, debugLevel);
    }
}
