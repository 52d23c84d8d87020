/*
 * Implements the Tree interface for a pane by sending each tree query, plus each node move or
 * copy, to the UI node's model adapter, cast to Tree on every call. Only refreshTree goes to the
 * view adapter instead. The controller keeps no tree state of its own, so every result comes from
 * whichever adapters the UI node returns at call time.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Tree;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.TreePaneViewAdapter;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class TreePaneController
    extends PaneController
    implements Tree
{

    /**
     * Hands the node to PaneController; each later call reads its adapters back through
     * getUINode().
     */
    public TreePaneController(UINode uiNode) {

        super(uiNode);
    }


    public Map getDisabledLeafMap() {

        return ((Tree) getUINode().getBaseModelAdapter()).getDisabledLeafMap();
    }


    public Map getEnabledLeafMap() {

        return ((Tree) getUINode().getBaseModelAdapter()).getEnabledLeafMap();
    }


    public Icon getOpenIcon() {

        return ((Tree) getUINode().getBaseModelAdapter()).getOpenIcon();
    }


    public Icon getClosedIcon() {

        return ((Tree) getUINode().getBaseModelAdapter()).getClosedIcon();
    }


    public Icon getExpandedIcon() {

        return ((Tree) getUINode().getBaseModelAdapter()).getExpandedIcon();
    }


    public Icon getCollapsedIcon() {

        return ((Tree) getUINode().getBaseModelAdapter()).getCollapsedIcon();
    }


    public Object getRoot() {

        return ((Tree) getUINode().getBaseModelAdapter()).getRoot();
    }


    /**
     * Index range and unknown parents are handled by the model adapter, because the arguments pass
     * through unchanged.
     */
    public Object getChild(Object parent, int index) {

        return ((Tree) getUINode().getBaseModelAdapter()).getChild(parent, index);
    }


    public int getChildCount(Object parent) {

        return ((Tree) getUINode().getBaseModelAdapter()).getChildCount(parent);
    }


    public boolean isLeaf(Object node) {

        return ((Tree) getUINode().getBaseModelAdapter()).isLeaf(node);
    }


    public int getIndexOfChild(Object parent, Object child) {

        return ((Tree) getUINode().getBaseModelAdapter()).getIndexOfChild(parent, child);
    }


    public int getSelectionMode() {

        return ((Tree) getUINode().getBaseModelAdapter()).getSelectionMode();
    }


    public Icon getDefaultLeafIcon() {

        return ((Tree) getUINode().getBaseModelAdapter()).getDefaultLeafIcon();
    }


    /**
     * Unlike the other methods, this goes to the view adapter and throws ClassCastException if
     * that adapter is not a TreePaneViewAdapter.
     */
    public void refreshTree(TreeNode node) {

        ((TreePaneViewAdapter) getUINode().getBaseViewAdapter()).refreshTree(node);
    }


    public MutableTreeNode getTreeRoot() {

        return ((Tree) getUINode().getBaseModelAdapter()).getTreeRoot();
    }


    /**
     * Returns the model adapter's boolean as is; this method does not change the Swing nodes
     * itself.
     */
    public boolean nodeMoved(MutableTreeNode movedNode, MutableTreeNode newParent, int newIndex) {

        return ((Tree) getUINode().getBaseModelAdapter()).nodeMoved(movedNode, newParent, newIndex);
    }


    /**
     * Uses the same three arguments as nodeMoved, but passes them to the adapter's nodeCopied.
     */
    public boolean nodeCopied(MutableTreeNode movedNode, MutableTreeNode newParent, int newIndex) {

        return ((Tree) getUINode().getBaseModelAdapter()).nodeCopied(movedNode, newParent, newIndex);
    }
}
