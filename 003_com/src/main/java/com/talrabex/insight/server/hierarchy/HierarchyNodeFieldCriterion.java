package com.talrabex.insight.server.hierarchy;

import com.talrabex.insight.server.FieldCriterion;

/**
 * HierarchyNodeFieldCriterion is a class containing the
 * logic for searching entities by what is present in the hierarchy node criterion.
 *
 **/

public class HierarchyNodeFieldCriterion extends FieldCriterion
{
	static final long serialVersionUID = 2665501167845410597L;

	/**
	 * The HierarchyNodeData containined in this criterion
	 */
	public HierarchyNodeData nodeData;

	/**
	 * Indicates if the search only defines its hit count to those meaning that
	 * have the exact node ID as the nodeData specified or all children of that
	 * ndoe should be included as well.
	 */
	public boolean searchAllChildren = false;

	public HierarchyNodeFieldCriterion(HierarchyNodeData hnd, int booleanOp)
	{
		this(hnd, booleanOp, false);
	}

	public HierarchyNodeFieldCriterion(HierarchyNodeData hnd, int booleanOp, boolean searchChildren)
	{
		this.nodeData = hnd;
		this.booleanOperator = booleanOp;
		this.searchAllChildren = searchChildren;
		// criterion type 4: hierarchy node criterion
		this.fcType = 4;
	}

	//compare the objects
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;

		else if(obj instanceof HierarchyNodeFieldCriterion)
		{
			HierarchyNodeFieldCriterion fc = (HierarchyNodeFieldCriterion)obj;
			return (this.booleanOperator == fc.booleanOperator &&
					this.paren == fc.paren &&
					this.searchAllChildren == fc.searchAllChildren &&
					(this.nodeData == null && fc.nodeData == null ||
					 this.nodeData != null && this.nodeData.equals(fc.nodeData)));
		}
		else
			return false;
	}

	/**
	 * For debugging - printing
	 */
	public String toString()
	{
		StringBuffer build = new StringBuffer();

		// operator 0 is OR, anything else is AND
		if(booleanOperator == 0)
			build.append("OR ");
		else
			build.append("AND ");

		// Throws if nodeData is null. hierarchyID, startID and endID print as 0 once the node has
		// been deserialized.
		build.append("[").append("Hierarchy (").append(nodeData.getHierarchyName()).append(", ").append(nodeData.hierarchyID).append(")").append(" Node (").append(nodeData.getNodeName()).append(", ").append(nodeData.getNodeID()).append("):");

		if(searchAllChildren)
		{
			build.append(" search children [").append(nodeData.startID).append(" - ").append(nodeData.endID).append("]");
		}
		else
		{
			build.append(" target node [").append(nodeData.getNodeID()).append("]");
		}

		build.append("]");

		return build.toString();
	}

}
