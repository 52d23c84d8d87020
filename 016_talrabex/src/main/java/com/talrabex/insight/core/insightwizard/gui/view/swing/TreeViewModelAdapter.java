/*
 * Adapts a wizard node's TreeViewModel to Swing's DefaultTreeModel so that a JTree can display it
 * and the wizard can drive that JTree. newInstance picks the model, either the node's own or one
 * borrowed from a parent named in the "treemodel" attribute. The constructor registers the adapter
 * as that model's notifier, so structure and node changes in the model reach Swing listeners
 * through the inherited DefaultTreeModel events. Tree queries are delegated when the wrapped model
 * also implements Tree; otherwise built-in defaults are used. Selection, expansion and collapse
 * calls turn a node into a root-to-node TreePath and apply it to the JTree taken from the node's
 * view adapter.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.Tree;
import com.talrabex.insight.core.insightwizard.gui.iface.TreeViewModel;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeViewModelAdapter extends DefaultTreeModel implements Tree, TreeViewModel, TreeViewModel.TreeNotifier
{
	/**
	 * When "treemodel" is set, its value is passed to searchParent and the found node's model
	 * adapter is used, which lets several tree views share one model; without the attribute the
	 * node's own adapter is used. The adapter must be a TreeViewModel or the cast fails.
	 */
	private static TreeViewModel getTreeViewModel(UINode uiNode) throws InsightWizardException
	{
		// check for a treemodel attribute
		String model = uiNode.getParserTreeElement().searchAttributeList("treemodel");

		if (model != null)
		{
			// find model from another node
			UINode proxyNode = uiNode.searchParent(model);
			return (TreeViewModel)proxyNode.getBaseModelAdapter();
		} else
		{
			return (TreeViewModel)uiNode.getBaseModelAdapter();
		}
	}

	public static TreeViewModelAdapter newInstance(UINode uiNode) throws InsightWizardException
	{
		return new TreeViewModelAdapter(getTreeViewModel(uiNode), uiNode);
	}

	protected UINode uiNode = null;
	protected TreeViewModel treeModel = null;
	protected JTree theTree = null;

	/**
	 * The node's view adapter must already exist and be a TreePaneViewAdapter, since its JTree is
	 * fetched here.
	 */
	private TreeViewModelAdapter(TreeViewModel treeModel, UINode uiNode) throws InsightWizardException
	{
		super(treeModel.getTreeRoot());
		this.uiNode = uiNode;
		this.treeModel = treeModel;
		// Registering this adapter as notifier routes the model's nodeChanged and
		// nodeStructureChanged calls into the DefaultTreeModel events that the JTree listens to.
		this.treeModel.setTreeNotifier(this);
		theTree = ((TreePaneViewAdapter)uiNode.getBaseViewAdapter()).getJTree();
	}

	protected void finalize() throws Throwable
	{
		uiNode = null;
		treeModel = null;
	}

	protected TreeViewModel getTreeModel()
	{
		return treeModel;
	}

	public String getAttribute(String attrName)
	{
		return uiNode.getParserTreeElement().searchAttributeList(attrName);
	}

	// -- TreeViewModel impl

	public MutableTreeNode getTreeRoot()
	{
		return getTreeModel().getTreeRoot();
	}

	public boolean approveMoveRequest(Object node, Object parent, int index)
	{
		return getTreeModel().approveMoveRequest(node, parent, index);
	}

	/**
	 * Test if moving <i>source</i> onto <i>target</i> can occur; the
	 * decision is delegated to the wrapped model.
	 */
	public boolean evaluateMoveRequest(Object source, Object target)
	{
		return getTreeModel().evaluateMoveRequest(source, target);
	}

	public boolean approveCopyRequest(Object node, Object parent, int index)
	{
		return getTreeModel().approveCopyRequest(node, parent, index);
	}

	/**
	 * Replaces the wrapped model's notifier, which the constructor set to this adapter; after this
	 * call, model changes no longer reach this Swing model.
	 */
	public void setTreeNotifier(TreeViewModel.TreeNotifier n)
	{
		getTreeModel().setTreeNotifier(n);
	}

	public void nodeStructureChanged(MutableTreeNode node)
	{
		super.nodeStructureChanged(node);
	}

	public void nodeChanged(MutableTreeNode node)
	{
		super.nodeChanged(node);
	}

	// -- Tree impl

	public int getSelectionMode()
	{
		// Each Tree method defers to the wrapped model only when it also implements Tree;
		// otherwise discontiguous selection, null leaf maps and bundled folder, plus/minus and
		// leaf icons are returned.
		if (getTreeModel() instanceof Tree)
		{
			return ((Tree)getTreeModel()).getSelectionMode();
		}

		return TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
	}

	public Map getDisabledLeafMap()
	{
		if (getTreeModel() instanceof Tree)
		{
			return ((Tree)getTreeModel()).getDisabledLeafMap();
		}
		return null;
	}

	public Map getEnabledLeafMap()
	{
		if (getTreeModel() instanceof Tree)
		{
			return ((Tree)getTreeModel()).getEnabledLeafMap();
		}
		return null;
	}

	public Icon getOpenIcon()
	{
		if (getTreeModel() instanceof Tree)
		{
			return ((Tree)getTreeModel()).getOpenIcon();
		}
		return CoreUtilities.getIcon("com/talrabex/insight/core/icons/fldr_obj.gif");
	}

	public Icon getClosedIcon()
	{
		if (getTreeModel() instanceof Tree)
		{
			return ((Tree)getTreeModel()).getClosedIcon();
		}

		return CoreUtilities.getIcon("com/talrabex/insight/core/icons/cfldr_obj.gif");
	}

	public Icon getExpandedIcon()
	{
		if (getTreeModel() instanceof Tree)
		{
			return ((Tree)getTreeModel()).getExpandedIcon();
		}

		return CoreUtilities.getIcon("com/talrabex/insight/core/icons/minus.gif");
	}

	public Icon getCollapsedIcon()
	{
		if (getTreeModel() instanceof Tree)
		{
			return ((Tree)getTreeModel()).getCollapsedIcon();
		}

		return CoreUtilities.getIcon("com/talrabex/insight/core/icons/plus.gif");
	}

	public Icon getDefaultLeafIcon()
	{
		if (getTreeModel() instanceof Tree)
		{
			return ((Tree)getTreeModel()).getDefaultLeafIcon();
		}

		return CoreUtilities.getIcon("com/talrabex/insight/core/icons/defleaf.gif");
	}

	/**
	 * Walks parent links up to the root and then reverses the list: for root > A > B, passing B
	 * collects [B, A, root] and yields the path [root, A, B]. A node with no parent gives a
	 * one-element path.
	 */
	protected TreePath getTreePath(TreeNode node)
	{
		List list = new ArrayList();

		TreeNode loopNode = node;

		while (loopNode != null)
		{
			list.add(loopNode);
			loopNode = loopNode.getParent();
		}

		Collections.reverse(list);
		return new TreePath(list.toArray());
	}

	public void setSelectionPath(MutableTreeNode node)
	{
		theTree.setSelectionPath(getTreePath(node));
	}

	public boolean isCollapsed(MutableTreeNode node)
	{
		return theTree.isCollapsed(getTreePath(node));
	}

	public boolean isExpanded(MutableTreeNode node)
	{
		return theTree.isExpanded(getTreePath(node));
	}

	public void collapsePath(MutableTreeNode node)
	{
		TreePath path = getTreePath(node);
		CoreUtilities.logInfo("collapsePath: " + path);

		theTree.collapsePath(path);
	}

	/**
	 * Expansion goes through the custom JTree's expandNodes, so the tree must be a
	 * TreePaneViewAdapter.LocalJTree and the node a DefaultMutableTreeNode, or the casts fail.
	 */
	public void expandPath(MutableTreeNode node)
	{
		TreePath path = getTreePath(node);
		((TreePaneViewAdapter.LocalJTree)theTree).expandNodes((DefaultMutableTreeNode)node);
	}

	/**
	 * Replacing the root through DefaultTreeModel fires a structure change so the JTree redraws
	 * from the new root; the wrapped model's own root is left as it was.
	 */
	public void setRoot(MutableTreeNode treeRoot)
	{
		super.setRoot(treeRoot);
	}
}
