package com.talrabex.insight.admin;

/**
 * NodeParent.updateNodeChild uses this ID as the key to find the child it refreshes.
 */
public interface NodeChildConstituent 
{
    /** Gets the ID number that the parent NodeParent is assigned. */
    public int getParentNodeID();
    
}
