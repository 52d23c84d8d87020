package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.insightwizard.gui.iface.TreeListener;
import com.talrabex.insight.core.insightwizard.gui.view.swing.TreePaneViewAdapter;

import java.awt.Point;
import java.awt.dnd.DnDConstants;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class DefaultTreeTransferHandler extends AbstractTreeTransferHandler
{
	TreeListener listener;

	public DefaultTreeTransferHandler(TreeListener listener, JTree tree, int action)
	{
		super(tree, action, true);
		this.listener = listener;
	}

	/**
	 * We provide the one simple feature here of not allowing a node to be
	 * dropped on top of itself or on top of one of its children.
	 */
	public boolean canPerformAction(JTree target, DefaultMutableTreeNode draggedNode, int action, Point location)
	{
     // The node under the drop point becomes the selection so the user sees the target; with no
     // node there the drop is refused.
     TreePath pathTarget = target.getPathForLocation(location.x, location.y);
     if (pathTarget == null)
     {
          target.setSelectionPath(null);
         return false;
     }
     target.setSelectionPath(pathTarget);

		if (action == DnDConstants.ACTION_COPY)
			return true;
		else if (action == DnDConstants.ACTION_MOVE)
		{
			TreeModel model = target.getModel();
			TreePath selection = target.getSelectionPath();
			target.getDropTarget();
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)pathTarget.getLastPathComponent();
			// A model that is also a TreeListener decides moves itself; otherwise a move is
			// allowed only onto a leaf that is not the current parent and not inside the dragged
			// subtree.
			if (model instanceof TreeListener)
			{
				Object obj = (DefaultMutableTreeNode)selection.getLastPathComponent();
				return ((TreeListener)model).evaluateMoveRequest(draggedNode, parentNode);
			}
			else if (!draggedNode.isRoot() && parentNode != draggedNode.getParent() && !draggedNode.isNodeDescendant(parentNode) && parentNode.isLeaf())
					return true;
			else
				return false;
		}
		else
			return false;
	}


	/**
	 * Copies or moves the dragged node to the drop location.
	 */
	public boolean executeDrop(JTree target, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode newParentNode, int action)
	{
		if (action == DnDConstants.ACTION_COPY)
		{
			int index = 0;
			// smart insertion
			if (!newParentNode.isLeaf())
				// glom onto the folder
				index = newParentNode.getChildCount();
			else if (newParentNode.getParent() != null)
				// insert as sibling
				index = newParentNode.getParent().getIndex(newParentNode);
			else
				// insert at end of root
				index = newParentNode.getChildCount();

			// A leaf target is replaced by its parent, so the copy lands beside the leaf at the
			// index computed above.
			newParentNode = newParentNode.isLeaf() ? ((DefaultMutableTreeNode)newParentNode.getParent()) : newParentNode;

			if (listener != null && !listener.approveCopyRequest(draggedNode, newParentNode, index))
				return false;

			((DefaultTreeModel)target.getModel()).insertNodeInto(makeDeepCopy(draggedNode), newParentNode, index);
			((DefaultTreeModel)target.getModel()).nodeStructureChanged(newParentNode);

			return true;
		}
		else if (action == DnDConstants.ACTION_MOVE)
		{
			MutableTreeNode oldParentNode = (MutableTreeNode)draggedNode.getParent();
			int oldIndex = oldParentNode.getIndex(draggedNode);
			int index = 0;

			// smart insertion
			if (!newParentNode.isLeaf())
				// glom onto the folder (add as first child)
				index = 0;
			else if (newParentNode.getParent() != null)
				// insert as sibling
				index = newParentNode.getParent().getIndex(newParentNode);
			else
				// insert at end of root
				index = newParentNode.getChildCount();

			// if index >= parent's child count, set to max
			int maxIndex = oldParentNode.getChildCount() - 1;
			index = Math.min(index, maxIndex);
			index = index > maxIndex ? maxIndex : index;

			// As with copy, a leaf target means inserting into that leaf's parent.
			if (newParentNode.isLeaf())
				newParentNode = (DefaultMutableTreeNode)newParentNode.getParent();

			if (listener != null)
			{
				// the listener performs the move itself
				if (!listener.approveMoveRequest(draggedNode, newParentNode, index))
					return false;
			}
			else
			{
				// Removing first is required because insertNodeInto rejects a node that still has
				// a parent.
				draggedNode.removeFromParent();
				((DefaultTreeModel)target.getModel()).insertNodeInto(draggedNode, newParentNode, index);
				((DefaultTreeModel)target.getModel()).nodeStructureChanged(newParentNode);
				((TreePaneViewAdapter.LocalJTree)target).expandNodes(newParentNode);
			}
			return true;
		}
		else
			return false;
	}
}
