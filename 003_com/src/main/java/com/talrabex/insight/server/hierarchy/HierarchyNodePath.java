/*
 * Pairs a target node with the nodes on its path, which may arrive in any order. addToPath appends
 * nodes, skipping ones equal by hierarchy and node name, and getPathNode finds one by node ID.
 * sortPath rebuilds the list from the top ancestor down to the target by following parent IDs
 * through getPathNode.
 */
package com.talrabex.insight.server.hierarchy;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * A class representing the path of a particular node in a hierarchy.
 *
 **/

public class HierarchyNodePath implements Serializable
{
	static final long serialVersionUID = -4625804741123416309L;

	protected HierarchyNodeData nodeData;
	protected List nodePath;

    public HierarchyNodePath(HierarchyNodeData nodeData)
	{
        this(nodeData, null);
    }

    public HierarchyNodePath(HierarchyNodeData nodeData, List nodePath)
	{
        this.setNodeData(nodeData);
        this.setNodePath(nodePath);
    }

    public void addToPath(HierarchyNodeData nodeData)
	{
        // The list is created lazily, so a path built with a null list stays null until a node is
        // added or a list is set.
        if (this.nodePath == null)
            this.nodePath = new Vector(1);

        if (!this.nodePath.contains(nodeData))
            this.nodePath.add(nodeData);
    }

	public void setNodeData(HierarchyNodeData aNodeData)
	{
        this.nodeData = aNodeData;
    }

	public void setNodePath(List aNodePath)
	{
        this.nodePath = aNodePath;
    }

    public HierarchyNodeData getNodeData()
	{
        return this.nodeData;
    }

    public List getNodePath()
	{
        return this.nodePath;
    }

    public HierarchyNodeData getPathNode(int nodeID)
	{
        HierarchyNodeData hnd = null;
        // This is a linear scan that returns the first node with the ID, or null when the path is
        // null or has no match.
        for (int i=0; nodePath != null && i < nodePath.size(); i++)
		{
            hnd = (HierarchyNodeData)nodePath.get(i);
            if (hnd.getNodeID() == nodeID)
                return hnd;
        }
        return null;
    }

	/**
	 * Sorts the node data in the path, from the top ancestor down to nodeData,
	 * by following the parent node IDs starting at nodeData.
	 */
	public void sortPath()
	{
		int pathSize = (nodePath == null) ? 0 : nodePath.size();
		List sortedPath = new Vector(pathSize);
        HierarchyNodeData child = nodeData;
        HierarchyNodeData parent;
        int count = 0;
        // Bounding by the list size stops a parent cycle from looping forever. For a target C
        // (parent B) with path [C, A, B], where B's parent is A and A's parent is not listed, the
        // walk collects C, B, A and stops at the null lookup.
        while(child != null && nodePath != null && count < nodePath.size())
		{
            parent = getPathNode(child.getParentNodeID());
            sortedPath.add(child);
            child = parent;
            count++;
        }

		if((sortedPath != null) && (sortedPath.size() > 0))
		{
			// Nodes not reached by the parent walk are dropped here, and the target is kept even
			// if it was never in the list; reversing [C, B, A] gives [A, B, C].
			nodePath.clear();

			for(int i = sortedPath.size()-1; i >= 0; i--)
			{
				nodePath.add(sortedPath.get(i));
			}
		}
	}
}
