package com.talrabex.insight.server.hierarchy;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
* A node-related data container object.  It contains a source node and
* its related nodes.
* <P>
* Using a thesaurus management system as an example, it is meant to contain
* the source node, it's UF (used for) term nodes, the NT (narrow term)
* term nodes, and the BT (broad term) term nodes and RT (related) term nodes.
* <P>
* Each relation type above (UF, NT, etc...) has a list of related nodes.  There
* could potentially be many different RT related nodes.
* <P>
* So HierarchyAncillaryData is really just a little data structure that holds
* related node information about a source node.
* <P>
* There are no hard set limits on the number of related nodes per relation type.
*
*/
public class HierarchyAncillaryData implements Serializable {

	/** Bump this number up if you change the serialization contract. **/
	static final long serialVersionUID = -1976145294715232493L;

	protected int sourceNodeID;
	protected String sourceNodeName;

	// This is a list of lists.  Each entry is a list of nodes who's relation to the source node is specified by the table key.
	// The keys into the table are ThesaurusRelationType objects.
	protected Hashtable nodeListTable = null; // relation type -> list of nodes


	/**
	* Sets the source node's ID
	**/
	public void setSourceNodeID(int nodeID) { sourceNodeID = nodeID; }

	/**
	* Sets the source node's name
	**/
	public void setSourceNodeName(String name) { sourceNodeName = name; }

	/**
	* Gets the source node's ID
	**/
	public int getSourceNodeID() { return sourceNodeID; }

	/**
	* Gets the source node's name
	**/
	public String getSourceNodeName() { return sourceNodeName; }


	/**
	* Adds an ancillary node data object to this HierarchyAncillaryData.
	**/
	public void addAncillaryNode( HierarchyNodeData node, ThesaurusRelationType relType )
	{
		// Null nodes are dropped silently, so a null node never creates a list for its relation
		// type.
		if (node == null) return;

		// The table is created lazily. Until the first add, getListCount returns 0 and
		// getRelationTypeKeys returns null.
		if (nodeListTable == null) nodeListTable = new Hashtable();

		List list = (List)nodeListTable.get(relType); // get the list

		// A new list enters the table only once a node has been added to it, below.
		if (list == null) list = new Vector(); // no existing list for this relation type

		// Duplicates are judged by HierarchyNodeData.equals, which compares hierarchy name and
		// node name, not node ID.
		if (list.contains(node) == false) // if not in list
		{
			list.add(node); // add node

			// For an existing list this put just stores the same list object again.
			nodeListTable.put(relType, list); // (re)set the new list
		}
	}


	/**
	* Gets a list of related nodes with the specified relation (i.e. "USED FOR", "BROAD TERM",
	* etc.).
	* @param relType a relation type
	**/
	public List getAncillaryNodes(ThesaurusRelationType relType)
	{
		List list = null;

		if (nodeListTable != null)
		{
			list = (List)nodeListTable.get(relType);
		} // if nodeListTable not null

		// Null when no node was ever added for this type. The stored list itself is returned, so
		// changes made to it change this object.
		return list;
	}


	/**
	* Gets the number of attached lists.
	**/
	public int getListCount()
	{
		if (nodeListTable == null) return 0;
		else return nodeListTable.size();
	}


	/**
	* Gets a list of the attached relationship keys.
	* Everytime a new relation is added a new list is created and attached
	* to the relation type.
	**/
	public List getRelationTypeKeys()
	{
		// Returns null rather than an empty list when nothing has been added.
		if (nodeListTable == null) return null;

		// A fresh Vector on each call. Its order follows Hashtable key iteration, not insertion
		// order.
		Vector list = new Vector();

		Iterator iter = nodeListTable.keySet().iterator();
		while (iter != null && iter.hasNext()) list.add(iter.next());

		return list;
	}
}
