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

/**
 * Handles copying and moving elements
 * within a tree by drag and drop.
 */

public class DefaultTreeTransferHandler extends AbstractTreeTransferHandler
{
	TreeListener listener;
	
	/**
	 *  Constructs a new TreeTransferHandler.  This is a full-featured TransferHandler for
	 *  <code>JTree</code>s, such that it can perform both copy and move operations.
	 *
	 *  @param listener Listener asked to approve copy and move requests, or null.
	 *  @param tree A reference to the tree that is the source of the drag.
	 *	@param action The type of action to perform.
	 */
	public DefaultTreeTransferHandler(TreeListener listener, JTree tree, int action)
	{
		super(tree, action, true);
		this.listener = listener;
	}

	public boolean canPerformAction(JTree target, DefaultMutableTreeNode draggedNode, int action, Point location)
	{
		// Called repeatedly during a drag; it also moves the tree selection to follow the pointer,
		// clearing it when over empty space.
		TreePath pathTarget = target.getPathForLocation(location.x,	location.y);
		if (pathTarget==null)
		{
			target.setSelectionPath(null );
			return false;
		}
		else
		{
			target.setSelectionPath(pathTarget);
			if (action == DnDConstants.ACTION_COPY) {
				return true;
			}	else if (action == DnDConstants.ACTION_MOVE) {
				TreeModel model = target.getModel();
				TreePath selection = target.getSelectionPath();
				target.getDropTarget();

				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)pathTarget.getLastPathComponent();
				// A model that is itself a TreeListener has the final say on moves, and the
				// built-in rules below are skipped.
				if (model instanceof TreeListener) {
					DefaultMutableTreeNode obj = (DefaultMutableTreeNode)selection.getLastPathComponent();
					return ((TreeListener)model).evaluateMoveRequest(draggedNode, parentNode);
				}

				// Without such a model a move is allowed only onto a leaf that is not the current
				// parent and not inside the dragged subtree, which would make a cycle.
				if (!(draggedNode.isRoot()) && parentNode != draggedNode.getParent() && !draggedNode.isNodeDescendant(parentNode) && parentNode.isLeaf())
					return true;
				else
					return false;
			} else {
				return false;
			}
		}
	}

	public boolean executeDrop(JTree target, DefaultMutableTreeNode draggedNode,
			DefaultMutableTreeNode newParentNode, int action) {
		if (action == DnDConstants.ACTION_COPY) {
			// Dropping onto a leaf inserts before that leaf in the leaf's parent; dropping onto a
			// branch appends as its last child.
			int index = !newParentNode.isLeaf() ? newParentNode.getChildCount() :
														newParentNode.getParent() != null ? newParentNode.getParent().getIndex(newParentNode) :
																																newParentNode.getChildCount();
			// A leaf target is replaced by its parent, so the copy lands as a sibling of the leaf.
			newParentNode = newParentNode.isLeaf() ? (DefaultMutableTreeNode)newParentNode.getParent() : newParentNode;
			// A listener that rejects the copy stops the insert; with no listener the copy always
			// goes ahead.
			if (listener != null && !listener.approveCopyRequest(draggedNode, newParentNode, index))
				return false;
			else {
				((DefaultTreeModel)target.getModel()).insertNodeInto(makeDeepCopy(draggedNode), newParentNode, index);
				((DefaultTreeModel)target.getModel()).nodeStructureChanged(newParentNode);
				return true;
			}
		} else	if (action == DnDConstants.ACTION_MOVE) {
			MutableTreeNode parent =	(MutableTreeNode)draggedNode.getParent();
			parent.getIndex(draggedNode);
			// Moves onto a branch insert at the front, unlike copies, which append.
			int index = !newParentNode.isLeaf() ? 0 :
															newParentNode.getParent() != null ? newParentNode.getParent().getIndex(newParentNode) :
																													newParentNode.getChildCount();
			newParentNode = newParentNode.isLeaf() ? (DefaultMutableTreeNode)newParentNode.getParent() : newParentNode;
			// The index is capped by the new parent's last position.
			int maxIndex = newParentNode.getChildCount()-1;
			index = Math.min(index, maxIndex);
			if (index > maxIndex)
				index =	maxIndex; // Last Child
			// When a listener exists it receives the request and the tree is not changed here; it
			// performs the move itself if it approves.
			if (listener != null) {
				if (!listener.approveMoveRequest(draggedNode, newParentNode, index))
					return false;
			} else {
				draggedNode.removeFromParent();
				((DefaultTreeModel)target.getModel()).insertNodeInto(draggedNode, newParentNode, index);
				((DefaultTreeModel)target.getModel()).nodeStructureChanged(newParentNode);
				((TreePaneViewAdapter.LocalJTree)target).expandNodes(newParentNode);
			}
			return true;
		}
		return false;
	}
}
