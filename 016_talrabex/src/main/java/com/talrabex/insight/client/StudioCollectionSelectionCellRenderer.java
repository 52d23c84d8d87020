package com.talrabex.insight.client;

import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTree;

/**
 * StudioCollectionSelectionCellRenderer is a CollectionSelectionCellRenderer that doesn't add checkboxes. Use this for
 * Insight Studio collection selection tree where, you only select one collection to work on at a time.
 */

public class StudioCollectionSelectionCellRenderer extends CollectionSelectionCellRenderer
{
	/**
	 * Creates a default StudioCollectionSelectionCellRenderer and removes the CheckBox.
	 */
	public StudioCollectionSelectionCellRenderer()
	{
		// The checkbox inherited from the parent class is taken out, so only the label is rendered
		// in each cell.
		remove(check);
	}

	/**
	 * This implementation of getTreeCellRendererComponent does not display collection id's and does not add checkboxes.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean focused)
	{
		String strCollName = null;

		// Non-leaf collection nodes show their collection name; every other value uses the tree's
		// default text.
		if ((!leaf) && (value instanceof CollectionSelectionTreeNode))
			strCollName = ((CollectionSelectionTreeNode) value).getTci().getCollectionName();
		else
			strCollName = tree.convertValueToText(value, selected, expanded, leaf, row, focused);

		setEnabled(tree.isEnabled());
		label.setFont(tree.getFont());
		label.setText(strCollName);
		label.setSelected(selected);
		label.setFocus(focused);

		if ((leaf) && (value instanceof CollectionSelectionTreeNode))
		{
			label.setIcon(COLLECTION_ICON);
		}
		else if ((leaf) && value instanceof CollectionManagementCommandNode)
		{
			label.setIcon(null);
		}
		else
		{
			if (expanded)
			{
				label.setIcon(SERVER_ICON);
			}
			else
			{
				label.setIcon(SERVER_ICON);
			}
		}

		return this;
	}

	/**
	 * Get the preferred size for this CollectionSelectionCellRenderer Components.
	 * 
	 * @return the prefereed size.
	 */
	public Dimension getPreferredSize()
	{
		// The preferred size is only that of the label, because there is no checkbox left to make
		// room for.
		Dimension d_check = label.getPreferredSize();

		return new Dimension(d_check.width, d_check.height);
	}

	/**
	 * Lay out the label in this CollectionSelectionCellRenderer.
	 */
	public void doLayout()
	{
		Dimension d_check = label.getPreferredSize();

		int x = 0;

		int y = 0;

		label.setLocation(x + 2, y + 2);
		// setBounds puts the label back at 0,0, overriding the setLocation just above; the size is
		// 2 px larger than the preferred size.
		label.setBounds(0, 0, 2 + d_check.width, 2 + d_check.height);
	}
}
