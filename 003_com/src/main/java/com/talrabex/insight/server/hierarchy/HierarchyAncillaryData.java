package com.talrabex.insight.server.hierarchy;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A class whose objects are composed of lists of HierarchyNodeData objects,
 * all of which are considered to be ancillary data of a source node.
 * Essentially relationships of these nodes.
 */

public class HierarchyAncillaryData implements Serializable
{
	static final long serialVersionUID = -1976145294715232493L;

	protected int sourceNodeID;
	protected String sourceNodeName;
	/** Table of Lists of HierarchyNodeData.  The table has ThesaurusRelationType objects as keys
	 * and for each key there is a list of node data associated with them. */
	protected Hashtable nodeListTable = null;

    public HierarchyAncillaryData()
    {
    }

	public void setSourceNodeID(int sourceNodeID)
	{
		this.sourceNodeID = sourceNodeID;
	}

	public void setSourceNodeName(String sourceNodeName)
	{
		this.sourceNodeName = sourceNodeName;
	}

	public int getSourceNodeID()
	{
		return sourceNodeID;
	}

	public String getSourceNodeName()
	{
		return sourceNodeName;
	}

	/**
	 * Each node is added based on the Thesaurus relationship it has
	 * to the sourceNode.  The sourceNode is the one that is connected to
	 * the nodes contained within this data.  Nodes that are added to
	 * this object are often considered to be ancillary information for
	 * the source node.
	 *
	 * @param hnd HierarchyNodeData to add to this object
	 * @param relation ThesaurusRelationType determines which one the
	 * 			nodes in this object are related to the source node.
	 */
	public void addAncillaryNode ( HierarchyNodeData hnd, ThesaurusRelationType relation)
	{
		if (hnd == null)
			return;

		if (nodeListTable == null)
			nodeListTable = new Hashtable();

		// Keys rely on ThesaurusRelationType.equals, but that class does not override hashCode, so
		// an equal but distinct relation object can miss an existing list.
		List nodeList = (List)nodeListTable.get(relation);
		if (nodeList == null)
			nodeList = new Vector();

		// Duplicates are judged by HierarchyNodeData.equals, meaning same hierarchy and node name;
		// a repeated node is dropped.
		if (!nodeList.contains(hnd))
		{
			nodeList.add(hnd);
			nodeListTable.put(relation, nodeList);
		}
	}

	/**
	 * A list of siblings is returned that contains all thesaurus related
	 * nodes of the sourceNode given the relationship dictated by the ThesaurusRelationType
	 *
	 *
	 * @param relation dictates which ThesaurusRelationType to restrict the results to.
	 *
	 * @return The list of related nodes of the given relation, or null if there is none.
	 */
	public List getAncillaryNodes (ThesaurusRelationType relation)
	{
		List nodeList = null;
		if(nodeListTable != null)
			nodeList = (List)nodeListTable.get(relation);

		return nodeList;
	}


	/**
	 * Returns how many lists are in this object
	 * @return number of lists that there are in this data object
	 */
	public int getListCount()
	{
		if (nodeListTable == null)
			return 0;
		else
			return nodeListTable.size();
	}

	/**
	 * Returns the set of keys representing ThesaurusRelationTypes that have lists of
	 * related nodes in this object.
	 *
	 * @return The keys for the all sets of related nodes.
	 */
	public List getRelationTypeKeys ()
	{
		// Null rather than an empty list when nothing has been added yet, matching getListCount
		// returning 0.
		if (nodeListTable == null)
			return null;
		else
		{
			Vector relationTypeKeys = new Vector();

			Iterator keys = nodeListTable.keySet().iterator();
			while (keys != null && keys.hasNext())
			{
				relationTypeKeys.add(keys.next());
			}

			return relationTypeKeys;
		}
	}

}
