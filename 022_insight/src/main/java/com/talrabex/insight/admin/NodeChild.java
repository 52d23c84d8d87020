package com.talrabex.insight.admin;

import javax.swing.tree.MutableTreeNode;

/**
 * A tree node that a NodeParent creates from a NodeChildDeterminant and stores in its child table,
 * keyed by that determinant's index.
 */
public interface NodeChild extends MutableTreeNode
{
    
    /** 
     * Returns the index that this node uses to determine connections between 
     * itself and it's data 'role', when more than one role is available. 
     */
    public int getDeterminantIndex();
    
    /**
     * Updates the text displayed in the information panel to which this node
     * is bound. 
     */
    public void updateInformationDisplay();

}
