package com.talrabex.insight.admin;

/**
 * NodeParent builds one child per determinant, keyed by getNodeChildIndex. A repeated index
 * replaces the earlier table entry.
 */
public interface NodeChildDeterminant
{
    /** 
     * Gets the name of the NodeChild.
     */
    public String getNodeChildName();
    
    /** 
     * Gets the index of the NodeChild 
     */
    public int getNodeChildIndex();
}
