package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 *  Declares all methods for receiving notification when nodes in a Tree are
 *  modified.  This interface is usually implemented in conjunction with the
 *  Tree class.
 */
public interface TreeListener
{
	/**
	 * The boolean result reports whether the listener accepted the move; the index is the position
	 * under the new parent.
	 */
	public boolean approveMoveRequest(Object oldNode, Object newParentNode, int index);
	public boolean approveCopyRequest(Object oldNode, Object newParentNode, int index);
	public boolean evaluateMoveRequest(Object draggedNode, Object targetNode);
}
