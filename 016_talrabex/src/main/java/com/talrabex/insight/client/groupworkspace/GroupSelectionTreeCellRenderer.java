package com.talrabex.insight.client.groupworkspace;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

 /**
 *  Custom cell renderer for the group selection trees.
 *
 *  @see javax.swing.tree.DefaultTreeCellRenderer
 */
public class GroupSelectionTreeCellRenderer extends DefaultTreeCellRenderer
{

	/**
	 * Icon looked up from UIManager under "Tree.presentationIcon" when the renderer is created.
	 */
	protected Icon presentationNodeIcon = UIManager.getIcon("Tree.presentationIcon");

	/**
	 * Configures this renderer for the given cell. Header nodes get the open or closed
	 * folder icon, presentation nodes get the presentation icon, other nodes get none.
	 *
	 * @param tree the JTree component used in the GUI.
	 * @param value the node to be rendered
	 * @param selected true if this node is currently selected in the tree
	 * @param expanded true if this node is currently expanded in the tree
	 * @param leaf true if this node is currently a leaf in the tree
	 * @param row the row in the Tree the cell is located in
	 * @param hasFocus true if this cell currently has focus in the tree
	 *
	 * @return this renderer
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The text, foreground, focus and selection state are set here directly instead of through
		// the superclass call.
		String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);


		this.hasFocus = hasFocus;
		setText(stringValue);

		if (selected)
			setForeground(getTextSelectionColor());
		else
			setForeground(getTextNonSelectionColor());

		setEnabled(tree.isEnabled());

        // Values that are not GroupSelectionTreeNode keep the icon from the previous cell.
        if (value instanceof GroupSelectionTreeNode) {
        	GroupSelectionTreeNode jo = (GroupSelectionTreeNode)value;

	        if (jo.isHeaderNode()) {
	            if (expanded)
	                setIcon(getOpenIcon());
	            else
	                setIcon(getClosedIcon());
	        }
	        else if (jo.isPresentationNode())
	        	setIcon(presentationNodeIcon);
	        else {
	                setIcon(null);
	        }
        }

        setComponentOrientation(tree.getComponentOrientation());

        // The selected flag is saved so painting draws the selection background.
        this.selected = selected;

		return this;
	}

}
