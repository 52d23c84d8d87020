package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.insightwizard.gui.iface.ITreeNode;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class BasicTreeNode extends DefaultMutableTreeNode implements ITreeNode
{
	/**
	 * This is the raw object wrapped by the TreeNode.
	 */
	protected Object obj;

	public BasicTreeNode(String name, Object obj)
	{
		// The display name becomes the Swing user object, so toString shows the name, while the
		// wrapped object is kept apart in obj.
		super(name);
		this.obj = obj;
	}

	public String toString()
	{
		// Throws NullPointerException if the node was built with a null name.
		return getUserObject().toString();
	}

  /**
	* Returns the application object wrapped by this TreeNode.
	*/
	public Object getApplicationObject()
	{
		return obj;
	}

	/* The concrete Impl must declare whether a node is a leaf or not, which is essential
	* when determing whether or not to allow children to be added to a node.
	*/
	public abstract boolean isLeaf();



}
