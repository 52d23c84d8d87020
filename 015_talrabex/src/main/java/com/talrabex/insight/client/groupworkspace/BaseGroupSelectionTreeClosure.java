package com.talrabex.insight.client.groupworkspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *	Class to implement a double click listener for the BaseGroupSelectionTree.
 */
class BaseGroupSelectionTreeClosure extends MouseAdapter
{
	private final BaseGroupSelectionTree tree;

	/**
	 * Constructor.
	 *
	 * @param tree the BaseGroupSelectionTree associated with this object.
	 */
	BaseGroupSelectionTreeClosure(BaseGroupSelectionTree tree)
	{
		this.tree = tree;
	}

	/**
	 * Verifies the selected node of the BaseGroupSelectionTree when it has been double
	 * clicked.
	 *
	 * @param e the MouseEvent associated with the click action.
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Only an exact count of two acts; a triple click reports a count of three and is ignored,
		// and a single click only changes the selection.
		if (e.getClickCount() == 2)
		{
			tree.verifyValidNodeSelected(true);
		}
	}
}
