/*
 * Holds one node of a named hierarchy: the constructor sets the inherited name, ID, parent ID and
 * child count, plus two visitation numbers and a depth, which the getters only read back.
 */
package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

public class UcbHierarchyNodeData extends HierarchyNodeData
{
	static final long serialVersionUID =
			-2776036906248796445L;
	
	protected int leftVisitation;
	protected int rightVisitation;
	protected int depth;
	
	/**
	 * Assigns inherited fields directly after the implicit no-argument superclass constructor
	 * runs.
	 */
	public UcbHierarchyNodeData(String treeName, String nodeDescription, int nodeID,
		int parentNodeID, int leftVisitation, int rightVisitation, int depth, int totalChildCount)
	{
		this.hierarchyName = treeName;
		this.nodeName = nodeDescription;
		this.nodeID = nodeID;
		this.parentNodeID = parentNodeID;
		this.leftVisitation = leftVisitation;
		this.rightVisitation = rightVisitation;
		this.depth = depth;
		this.totalChildCount = totalChildCount;
	}
	
	public int getLeftVisit()
	{
		return leftVisitation;
	}
	
	public int getRightVisit()
	{
		return rightVisitation;
	}
	
	public int getDepth()
	{
		return depth;
	}
	
}
