package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.TreeViewModel;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Default tree model: every tree query returns an empty or fixed answer and every move or copy is
 * approved, so subclasses override only what they need.
 */
public class TreePaneModel extends PaneModel implements TreeViewModel
{
	/**
	 *	Reference to the Tree view that this model is using.
	 */
	TreeViewModel treeView = null;


	/**
	 *	Create a new TreePaneModel
	 *	@param	forNode	The UINode wrapping this TreePanaModel 
	 */
	public TreePaneModel( UINode forNode )
	{
		super( forNode );	
	}//	TreePaneModel()
	
	
	/**
	 *	Default method that passes every potential move request.
	 */
	public boolean approveMoveRequest( Object src, Object picked, int location )
	{
		return true;	
	}


	/**
	 *	Default method that passes every potential copy request.
	 */
	public boolean approveCopyRequest( Object src, Object picked, int location )
	{
		return true;	
	}


	/**
	 * Ignores the notifier, so this default model never reports tree changes.
	 */
	public void setTreeNotifier( TreeViewModel.TreeNotifier treeNotifier )
	{
	}


	public Object getRoot()
	{
		// A null root means callers using the Object-based tree methods see an empty tree.
		return null;
	}


	public Object getChild( Object parent, int index )
	{
		return null;
	}


	public int getChildCount( Object parent )
	{
		// Zero children together with isLeaf false yields nodes that look expandable but hold
		// nothing.
		return 0;
	}


	public boolean isLeaf( Object node )
	{
		return false;
	}


	public void valueForPathChanged( TreePath path, Object value )
	{
	}


	public int getIndexOfChild( Object node, Object child )
	{
		return 0;
	}

	/**
	 *	Default root: an empty node named "root" that allows no children.
	 */
	public MutableTreeNode getTreeRoot()
	{
		// A new node is built on each call, so two calls never return the same instance.
		return new DefaultMutableTreeNode( "root", false );
	}


	public MutableTreeNode getChild( MutableTreeNode parent, int index )
	{
		return null;
	}


	public int getChildCount( MutableTreeNode parent )
	{
		return 0;
	}


	public boolean isLeaf( MutableTreeNode node )
	{
		return false;
	}


	public int getIndexOfChild( MutableTreeNode node, MutableTreeNode child )
	{
		return 0;
	}


	/**
	 *	Default method that passes every potential move request.
	 */
	public boolean evaluateMoveRequest( Object src, Object picked )
	{
		return true;	
	}


}//	class TreePaneModel
