package com.talrabex.insight.core.insightwizard.gui.iface;

import javax.swing.tree.MutableTreeNode;

/**
 * Declares the model behind a tree pane: the root of the tree and the decisions on moving and
 * copying nodes.  The view registers itself as the model's notifier.
 */
public interface TreeViewModel
{
	public MutableTreeNode getTreeRoot();
	/**
	 * Returning false refuses the drop of node under newParent at newIndex.
	 */
	public boolean approveMoveRequest(Object node, Object newParent, int newIndex);
	public boolean evaluateMoveRequest(Object draggedNode, Object targetNode);
	public boolean approveCopyRequest(Object node, Object newParent, int newIndex);
	/**
	 * The view registers itself here so the model can report changed nodes.
	 */
	public void setTreeNotifier(TreeNotifier notifier);

	/**
	 * Refreshes the tree view after the model has changed a node.
	 */
	public interface TreeNotifier
	{
		public void nodeStructureChanged(MutableTreeNode node);
		public void nodeChanged(MutableTreeNode node);
	}
}
