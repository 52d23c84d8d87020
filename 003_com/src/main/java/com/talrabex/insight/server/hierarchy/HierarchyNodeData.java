/*
 * Holds one hierarchy node's hierarchy name, node name, IDs, parent ID and child count as a
 * serializable value. The hierarchy ID and tree position fields are transient, so they are not
 * serialized and read back as 0. Equality is based on the hierarchy name and node name only, not
 * on any ID.
 */
package com.talrabex.insight.server.hierarchy;

import java.io.Serializable;

/**
 * A class representing the data of a particular node in a hierarchy.
 *
 **/

public class HierarchyNodeData implements Serializable
{
	static final long serialVersionUID = -2508444543591568296L;

	public String hierarchyName;
	public String nodeName;
	public String uniqueIdentifier;
	public int nodeID;
	public int parentNodeID;
	public int totalChildCount;
	public boolean isLocalNode = false;

	//startID/endID indicate the node's position in the hierarchy tree
	//hierarchyID indicates which hierarchy the node belongs to
	public transient int hierarchyID;
	public transient int startID;
	public transient int endID;

	public HierarchyNodeData()
	{
	}

	/**
	 * This constructor leaves isLocalNode false and the transient hierarchyID, startID and endID
	 * at 0 until they are set directly.
	 */
	public HierarchyNodeData (String hierarchyName, String nodeName, int nodeID, int parentNodeID, int totalChildCount, String uniqueID)
	{
		this.hierarchyName = hierarchyName;
		this.nodeName = nodeName;
		this.totalChildCount = totalChildCount;
		this.nodeID = nodeID;
		this.parentNodeID = parentNodeID;
		this.uniqueIdentifier = uniqueID;
	}

	public String getHierarchyName()
	{
		return hierarchyName;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public int getNodeID()
	{
		return nodeID;
	}

	public String getUniqueIdentifier()
	{
		return uniqueIdentifier;
	}

	public int getParentNodeID()
	{
		return parentNodeID;
	}

	public int getTotalChildCount()
	{
		return totalChildCount;
	}

	/**
	 * Any count of zero or less counts as a leaf, so a node built with a count of -1 is also a
	 * leaf.
	 */
	public boolean isLeaf()
	{
		return totalChildCount <= 0;
	}

	public boolean isLocalNode()
	{
	    return this.isLocalNode;
	}

	public void setTotalChildCount(int count)
	{
		totalChildCount = count;
	}

	public void setLocalNode(boolean isLocal)
	{
	    this.isLocalNode = isLocal;
	}

	public String toString ()
	{
		return getNodeName();
	}

	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;

		else if(obj instanceof HierarchyNodeData)
		{
			HierarchyNodeData nodeData = (HierarchyNodeData)obj;
			// Both names on this object must be non-null, so a node with a null hierarchy or node
			// name never equals anything, not even an equal copy. Two nodes with different IDs but
			// the same two names are equal, which is what lets list contains checks elsewhere drop
			// them as duplicates.
			return (hierarchyName != null &&
					nodeName != null &&
					hierarchyName.equals(nodeData.hierarchyName) &&
					nodeName.equals(nodeData.nodeName));
		}
		else
			return super.equals(obj);
	}
}
