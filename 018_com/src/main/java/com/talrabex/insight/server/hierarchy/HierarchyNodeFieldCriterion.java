/*
 * Builds a search criterion tied to one hierarchy node, optionally widened to every descendant of
 * that node. Construction fixes the criterion type at 4, equality compares operator, parenthesis,
 * child flag and node data, and toString renders a readable AND/OR summary.
 */
package com.talrabex.insight.server.hierarchy;

import com.talrabex.insight.server.FieldCriterion;

/**
 * An implementation of the {@link FieldCriterion} class extended to contain
 * information about hierarchy nodes.
 *
 */
public class HierarchyNodeFieldCriterion extends FieldCriterion
{
    static final long serialVersionUID = 2665501167845410597L;


	// Public Variables //
	
	public HierarchyNodeData nodeData;
	
	public boolean searchAllChildren = false;


	// Constructor //

	public HierarchyNodeFieldCriterion(HierarchyNodeData hnd, int booleanOp)
	{
		// Defaults searchChildren to false, so only the target node itself is matched.
		this(hnd, booleanOp, false);
	}
	
	public HierarchyNodeFieldCriterion(HierarchyNodeData hnd, int booleanOp, boolean searchChildren)
	{
		nodeData = hnd;
		booleanOperator = booleanOp;
		searchAllChildren = searchChildren;
		// hierarchy node criterion type
		fcType = 4;
	}


	// Public Methods //

	/**
	 * Compare this to another HierarchyNodeFieldCriterion
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		
		if (obj instanceof HierarchyNodeFieldCriterion)
		{
			HierarchyNodeFieldCriterion fc = (HierarchyNodeFieldCriterion) obj;
			// Node data matches through HierarchyNodeData.equals, which compares hierarchy and
			// node names. A node with a null name never equals anything, so such criteria are
			// equal only when both nodeData are null.
			return booleanOperator == fc.booleanOperator &&
				paren == fc.paren &&
				searchAllChildren == fc.searchAllChildren &&
				(((nodeData == null) && (fc.nodeData == null)) || 
				(nodeData != null && nodeData.equals(fc.nodeData)));
		}

		return false;
	}

	public String toString()
	{
		StringBuffer build = new StringBuffer();
		
		// Any operator other than OR prints as AND.
		if (booleanOperator == OR) { build.append("OR "); }
		
		else { build.append("AND "); }
		
		// Needs a non-null nodeData. hierarchyID, startID and endID are transient, so after
		// deserialization they print as 0.
		build.append("[Hierarchy (" + nodeData.getHierarchyName() + 
					", " + nodeData.hierarchyID + ")" + " Node (" +
					nodeData.getNodeName() + ", " + nodeData.getNodeID() + "):");
		
		if (searchAllChildren) { build.append(" search children [" + 
								nodeData.startID + " - " + 
								nodeData.endID + "]"); }
		
		else { build.append(" target node [" + nodeData.getNodeID() + "]"); }
	 	
		build.append("]");
		
		return build.toString();
		  
	}
}
