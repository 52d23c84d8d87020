package com.talrabex.insight.server.hierarchy;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
* Stores a node path associated with a particular hierarchy node.
**/

public class HierarchyNodePath implements Serializable {

	/** Bump this number up if you change the serialization contract. **/
	static final long serialVersionUID = -4625804741123416309L;

	/** The source node data of this node path object. **/
	protected HierarchyNodeData nodeData;

	/** A HierarchyNodeData list describing a node path. **/
    protected List nodePath;

	/** Constructs a path for the source node with no node path. */
    public HierarchyNodePath(HierarchyNodeData source)
    { this(source, null); }

	/**
	* A HierarchyNodePath needs source node data describing the node that this path represents
	* and a node path is constructed out of HierarchyNodeData objects.
	* @param source the source node data of this node path object.
	* @param nodePath a node path list.
	**/
    public HierarchyNodePath(HierarchyNodeData source, List nodePath)
    {
		// Goes through the setters; the given list is stored as is, not copied.
		this.setNodeData(source);
		this.setNodePath(nodePath);
    }

	/** Adds a HierarchyNodeData object to the path list. **/
	public void addToPath(HierarchyNodeData data)
	{
		if (nodePath == null)
			nodePath = new Vector(1);

		// Duplicates are judged by node names, not IDs.
		if (nodePath.contains(data) == false)
			nodePath.add(data);
	}

	/** Sets the path's source node data object. **/
	public void setNodeData(HierarchyNodeData source) { this.nodeData = source; }

	/** Sets the node path. **/
	public void setNodePath(List np) { this.nodePath = np; }

	/** Gets the path's source node data object. **/
	public HierarchyNodeData getNodeData() { return nodeData; }

	/** Gets the node path. **/
	public List getNodePath() { return nodePath; }

	/**
	* Gets the path node with the specified node ID.
	* @param nodeID the node ID
	**/
	public HierarchyNodeData getPathNode(int nodeID)
	{
		HierarchyNodeData node;
		for (int i=0; nodePath != null && i < nodePath.size(); i++)
		{
			node = (HierarchyNodeData)nodePath.get(i);
			// The first node with a matching ID wins. This compares nodeID, unlike contains above,
			// which compares names.
			if (node.getNodeID() == nodeID) return node;
		}

		return null; // not found
	} // getPathNode


	/**
	* Sorts the node path based on parent. Sort order is from the path root to
	* the path end which is most typically the source node.
	**/
	public void sortPath()
	{
		List list = new Vector( (nodePath == null ? 0 : nodePath.size()) );

		HierarchyNodeData currNode = this.nodeData; // source node

		// Walks from the source up through parents found in the path. At most nodePath.size()
		// nodes are collected, source included. For example, a path of 2 nodes yields at most 2,
		// so the walk ends even if parent IDs form a cycle. It also stops when a parent ID is not
		// in the path.
		for (int i=0; currNode != null && nodePath != null && i < nodePath.size(); i++)
		{
			list.add(currNode);

			// gets the parent
			currNode = getPathNode(currNode.getParentNodeID());

		}

		// With a null source or an empty path the path is left untouched. Otherwise, path nodes
		// not reached by the walk are dropped.
		if (list != null && list.size() > 0)
		{
			nodePath.clear();
			// Collection ran leaf to root, so it is reversed to put the root first.
			for (int i=list.size()-1; i >= 0; i--)
			{ nodePath.add(list.get(i)); }
		}

	} // sortPath

}
