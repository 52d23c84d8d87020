/*
 * Pane model that answers the TreeViewModel interface with fixed values. Every move, copy and drag
 * evaluation is approved, the notifier setter does nothing, and the tree queries report no root,
 * no children, index 0 and non-leaf nodes. Only getTreeRoot builds an actual node.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.TreeViewModel;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
* Combines the ability to render tree views along with the basic ability to render panes.
*/
public class TreePaneModel extends PaneModel implements TreeViewModel
{
	TreeViewModel treeView = null;

	public TreePaneModel(UINode objUINode)
	{
		super(objUINode);
	}

  	public boolean approveMoveRequest(Object node, Object newParent, int newIndex)
  	{
  		return true;
  	}

  	public boolean approveCopyRequest(Object node, Object newParent, int newIndex)
  	{
  		return true;
  	}
  	public void setTreeNotifier(TreeNotifier notifier) {}

	public Object getRoot()
	{
		return null;
	}

	public Object getChild(Object parent, int index)
	{
		return null;
	}
 
	public int getChildCount(Object parent)
	{
		return 0;
	}

	public boolean isLeaf(Object node)
	{
		return false;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {}

	public int getIndexOfChild(Object parent, Object child)
	{
		return 0;
	}

	public MutableTreeNode getTreeRoot()
	{
		// Builds a new root node on every call, so two calls never return the same object; with
		// allowsChildren false, inserting a child into it throws IllegalStateException.
		return new DefaultMutableTreeNode("root", false);
	}

	public MutableTreeNode getChild(MutableTreeNode parent, int index)
	{
		return null;
	}

	public int getChildCount(MutableTreeNode parent)
	{
		return 0;
	}

	public boolean isLeaf(MutableTreeNode node)
	{
		return false;
	}

	public int getIndexOfChild(MutableTreeNode parent, MutableTreeNode child)
	{
		return 0;
	}

	public boolean evaluateMoveRequest(Object draggedNode, Object targetNode)
	{
		return true;
	}
}
