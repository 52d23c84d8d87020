package com.talrabex.insight.server.hierarchy;

import java.io.Serializable;

/**
 * Stores data about a given node in the hierarchy.
 */
public class HierarchyNodeData implements Serializable
{
	static final long serialVersionUID = -2508444543591568296L;


	// Public Variables //

    public String hierarchyName;

    public String nodeName;

    public int totalChildCount;
    
    public int nodeID;

    public int parentNodeID;

    public String uniqueIdentifier;

	// is this local or remote hierarchy node

	public boolean isLocalNode = false;

	// not serialized
	public transient int hierarchyID;
	/**
	 * Transient, so startID, endID and hierarchyID come back as 0 after deserialization; toString
	 * of a criterion then prints 0 for them.
	 */
	public transient int startID;
	public transient int endID;


	// Construction //

	public HierarchyNodeData()
	{
	}

	public HierarchyNodeData(String hierarchyName, String nodeName, int nodeID, int parentNodeID, int totalChildCount, String uniqueID)
	{
		this.hierarchyName = hierarchyName;
		this.nodeName = nodeName;
        this.totalChildCount = totalChildCount;
        this.nodeID = nodeID;
        this.parentNodeID = parentNodeID;
        this.uniqueIdentifier = uniqueID;
	}


	// Public Methods //

    public String getHierarchyName() { return hierarchyName; }

    public String getNodeName() { return nodeName; }

    public int getNodeID() { return nodeID; }

    public String getUniqueIdentifier() { return uniqueIdentifier; }

    public int getParentNodeID() { return parentNodeID; }

    public int getTotalChildCount() { return totalChildCount; }

    /**
     * A zero or negative child count counts as a leaf.
     */
    public boolean isLeaf() { return totalChildCount <= 0; }

	public boolean isLocalNode() { return isLocalNode; }
	
	public void setTotalChildCount(int i) { totalChildCount = i; }

	public void setLocalNode(boolean l) { isLocalNode = l; }

    public String toString() { return getNodeName(); }
    
	/**
	 * Returns false if either the hierarchyName or nodeName of this node are null.
	 * Overrides equals from Object.
	 *
	 * @param obj Object to compare to. 
	 * @returns True if the input Object is a HierarchyNodeData instance
	 * 		with both the hierarchyName and nodeName equaling 
	 * 			this.hierarchyName and this.nodeName respectively.
	 * 		False otherwise.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		
		if (obj instanceof HierarchyNodeData)
		{
			HierarchyNodeData nodeData = (HierarchyNodeData) obj;
			// Only hierarchyName and nodeName matter; nodeID and parentNodeID are ignored. Since
			// hashCode is not overridden, equal nodes can still hash apart in hash-based
			// collections.
			return hierarchyName != null && nodeName != null && hierarchyName.equals(nodeData.hierarchyName) &&
										nodeName.equals(nodeData.nodeName);
		}

		// For other types this falls back to identity comparison, which is always false here.
		return super.equals(obj);
	}
}
