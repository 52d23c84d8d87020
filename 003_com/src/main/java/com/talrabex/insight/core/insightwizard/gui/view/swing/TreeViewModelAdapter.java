/*
 * Adapts a TreeViewModel to Swing's DefaultTreeModel so a JTree can display it. newInstance
 * chooses the backing model, either from the node named by the 'treemodel' attribute or from the
 * UI node's own model adapter. The constructor registers the adapter as that model's tree
 * notifier, so the model reports changes through nodeStructureChanged and nodeChanged, which fire
 * DefaultTreeModel's events. Selection mode, leaf maps and icons come from the backing model when
 * it also implements Tree, and otherwise from defaults. The path methods turn a node into a
 * root-first TreePath and apply it to the JTree held by the node's TreePaneViewAdapter.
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
     * Resolves the model to wrap. When the node's parser element has a 'treemodel' attribute, its
     * value names an ancestor found with searchParent, and that ancestor's model adapter is used.
     * Otherwise the node's own model adapter is used. Either one must be a TreeViewModel, or the
     * cast throws ClassCastException.
     */
    private static TreeViewModel getTreeViewModel(UINode uiNode) throws InsightWizardException
    {
        UINode proxyNode;
        TreeViewModel showTree;
        String model;

        if ((model = uiNode.getParserTreeElement().searchAttributeList("treemodel")) != null) {
            proxyNode = uiNode.searchParent(model);
            showTree = (TreeViewModel) proxyNode.getBaseModelAdapter();
        }
        else {
            showTree = (TreeViewModel) uiNode.getBaseModelAdapter();
        }
        
        return showTree;
    }
    
    /**
     * Builds a new TreeViewModelAdapter that gets it information from InsightWizardTree instance
     * or from a TreeViewModel that is specified by the 'treemodel' attribute. 
     * @param uiNode The UINode to associate with this newly created TreeViewModelAdapter.
     */
    public static TreeViewModelAdapter newInstance(UINode uiNode) throws InsightWizardException
    {
        return new TreeViewModelAdapter(getTreeViewModel(uiNode), uiNode);
    }

    /**
     * uiNode supplies attributes and the view adapter. treeModel is the wrapped model that every
     * delegating method reads through getTreeModel. theTree is the JTree the path methods act on.
     */
    protected UINode uiNode = null;
    protected TreeViewModel treeModel = null;
    protected JTree theTree = null;
    
    /**
     * Builds a new TreeViewModelAdapter that gets its information from the supplied TreeViewModel
     * instance.  
     * @param treeModel The TreeViewModel where where tree information is to be gathered.
     * @param uiNode The UINode to associate with this newly created TreeViewModelAdapter.
     */
    private TreeViewModelAdapter(TreeViewModel treeModel, UINode uiNode) throws InsightWizardException
    {
        // The Swing model starts with the root the backing model holds at this moment; later root
        // changes reach it only through setRoot.
        super(treeModel.getTreeRoot());
        this.uiNode = uiNode;
        this.treeModel = treeModel;
        // Registering this adapter as notifier is what lets the backing model trigger
        // nodeStructureChanged and nodeChanged here.
        this.treeModel.setTreeNotifier(this);
        // The node's view adapter must be a TreePaneViewAdapter, or this cast throws
        // ClassCastException.
        theTree = ((TreePaneViewAdapter) uiNode.getBaseViewAdapter()).getJTree();
    }

    /** Override finalize(). Remove all references to other object. */
    protected void finalize() throws Throwable
    {
        uiNode = null;
        treeModel = null;
    }
 
    protected TreeViewModel getTreeModel()
    {
        return treeModel;    
    }
    
    /**
     * Reads an attribute from the UI node's parser element; getTreeViewModel treats a null result
     * as the attribute being absent.
     */
    public String getAttribute(String attrName)
    {
    	return uiNode.getParserTreeElement().searchAttributeList(attrName);	
    }

    /**
     * Returns the backing model's current root, which can differ from DefaultTreeModel's root once
     * setRoot has been called with another node.
     */
    public MutableTreeNode getTreeRoot()
    {
        return getTreeModel().getTreeRoot();   
    }

    /**
     * The move and copy checks are answered entirely by the backing model; the adapter adds no
     * rule of its own.
     */
    public boolean approveMoveRequest(Object node, Object parent, int index)
    {
    	return getTreeModel().approveMoveRequest(node, parent, index); 
    }

    public boolean evaluateMoveRequest(Object source, Object target) 
    {
    	return getTreeModel().evaluateMoveRequest(source, target);
    }

    public boolean approveCopyRequest(Object node, Object parent, int index)
    {
    	return getTreeModel().approveCopyRequest(node, parent, index);
    }

    /**
     * Forwards to the backing model, the same call the constructor uses to register this adapter
     * as notifier.
     */
    public void setTreeNotifier(TreeNotifier notifier)
    {
        getTreeModel().setTreeNotifier(notifier);
    }
        
    /**
     * These MutableTreeNode-typed entry points run DefaultTreeModel's versions, which fire the
     * tree-model events that listeners such as the JTree react to.
     */
    public void nodeStructureChanged(MutableTreeNode node)
    {
        super.nodeStructureChanged(node);
    }
    
    public void nodeChanged(MutableTreeNode node)
    {
        super.nodeChanged(node);
    }
    
    /**
     * When the backing model is not a Tree, the default lets any set of rows be selected,
     * contiguous or not.
     */
    public int getSelectionMode()
    {
        int selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;

        if (getTreeModel() instanceof Tree) {
            selectionMode = ((Tree)getTreeModel()).getSelectionMode();
        }
        
        return selectionMode;
        
    }
    
    /**
     * Both leaf maps are null when the backing model does not implement Tree, so callers must
     * handle null.
     */
    public Map getDisabledLeafMap()
    {
        Map mapObj = null;
        
        if (getTreeModel() instanceof Tree) {
            mapObj = ((Tree)getTreeModel()).getDisabledLeafMap();
        }
      
        return mapObj;
    }
    
    public Map getEnabledLeafMap()
    {
        Map mapObj = null;
        
        if (getTreeModel() instanceof Tree) {
            mapObj = ((Tree)getTreeModel()).getEnabledLeafMap();
        }
      
        return mapObj;
    }
    
    /**
     * All five icon getters follow one pattern: they return the backing model's icon when it
     * implements Tree, and otherwise an image loaded through CoreUtilities from a fixed classpath
     * location.
     */
    public Icon getOpenIcon() 
    {
        Icon icnObj;
        
        if (getTreeModel() instanceof Tree) {
            icnObj = ((Tree)getTreeModel()).getOpenIcon();
        }
        else {
            icnObj = CoreUtilities.getIcon("com/talrabex/insight/core/icons/fldr_obj.gif");
        }
        
        return icnObj;
    }
    
    public Icon getClosedIcon()
    {
        Icon icnObj;
     
        if (getTreeModel() instanceof Tree) {
            icnObj = ((Tree)getTreeModel()).getClosedIcon();
        }
        else {
            icnObj = CoreUtilities.getIcon("com/talrabex/insight/core/icons/cfldr_obj.gif");
        }
        
        return icnObj;
    }
    
    public Icon getExpandedIcon()
    {
        Icon icnObj;
        
        if (getTreeModel() instanceof Tree) {
            icnObj = ((Tree)getTreeModel()).getExpandedIcon();
        }
        else {
            icnObj = CoreUtilities.getIcon("com/talrabex/insight/core/icons/minus.gif");
        }
        
        return icnObj;    
    }
    
    public Icon getCollapsedIcon()
    {
        Icon icnObj;
        
        if (getTreeModel() instanceof Tree) {
            icnObj = ((Tree)getTreeModel()).getCollapsedIcon();
        }
        else {
            icnObj = CoreUtilities.getIcon("com/talrabex/insight/core/icons/plus.gif");
        }
        
        return icnObj;    
    }
    
    public Icon getDefaultLeafIcon()
    {
        Icon icnObj;
        
        if (getTreeModel() instanceof Tree) {
            icnObj = ((Tree)getTreeModel()).getDefaultLeafIcon();
        }
        else {
            icnObj = CoreUtilities.getIcon("com/talrabex/insight/core/icons/defleaf.gif");
        }
        
        return icnObj;
    }

    /**
     * Walks parent links from the node to its topmost ancestor and then reverses the list, so the
     * path runs root first. For root A, child B and grandchild C, the walk collects C, B, A and
     * the TreePath is A, B, C. A null node gives an empty array, which TreePath rejects with
     * IllegalArgumentException.
     */
    protected TreePath getTreePath(TreeNode node)
    {        
        List list = new ArrayList();

        while (node != null) { /* collect the nodes from this one up to the root */
            list.add(node);
            node = node.getParent();            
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
    
    /**
     * Logs the computed path before collapsing it, which records the chain of nodes the JTree was
     * asked to collapse.
     */
    public void collapsePath(MutableTreeNode node)
    {
        TreePath path = getTreePath(node);
        CoreUtilities.logInfo("collapsePath: "+ path);
        theTree.collapsePath(path);
    }
    
    /**
     * Expansion is handed to the tree's own expandNodes, so theTree must be a
     * TreePaneViewAdapter.LocalJTree and the node a DefaultMutableTreeNode, or a
     * ClassCastException follows.
     */
    public void expandPath(MutableTreeNode node)
    {
        getTreePath(node);
        ((TreePaneViewAdapter.LocalJTree) theTree).expandNodes((DefaultMutableTreeNode) node);
    }
    
    /**
     * Replaces the Swing model's root; DefaultTreeModel then tells listeners that the structure
     * changed. The backing model's root is not changed here.
     */
    public void setRoot(MutableTreeNode treeRoot)
    {
        super.setRoot(treeRoot);
    }
}
