package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.insightwizard.gui.iface.ITreeNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node whose display name is the Swing user object and whose application object is kept
 * apart, so renaming the label never touches the wrapped data.
 */
public abstract class BasicTreeNode extends DefaultMutableTreeNode implements ITreeNode {
	protected Object obj;
	/**
	 * Constructs a new tree node with the given name and contained object.
	 *
	 * @param name The display name of this node.
	 * @param obj The application object corresponding to this node.
	 */
	public BasicTreeNode(String name, Object obj) {
		super(name);
		this.obj = obj;
	}

	/**
	 * Generates a human-readable string for this object.
	 */
	public String toString() {
		// Throws NullPointerException when constructed with a null name, since the name becomes
		// the user object.
		return getUserObject().toString();
	}

	/**
	 * Retrieves the application object corresponding to this node.
	 */
	public Object getApplicationObject() {
		return obj;
	}

	/**
	 * Returns whether this node is a leaf node.
	 */
	public abstract boolean isLeaf();
}
