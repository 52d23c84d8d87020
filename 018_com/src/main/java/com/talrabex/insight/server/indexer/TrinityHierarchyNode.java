package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * TrinityHierarchyNode is for making the final hierachy of
 * nodes that have children and objects that belong to them.
 * Relationships are setup using the children for NT/BT and
 * in a Map for all other relations.
 */
public class TrinityHierarchyNode implements Serializable, Comparable {

/**
 * Changing this breaks reading instances serialized with the current value.
 */
static final long serialVersionUID = -8441838162826807378L;

	public int termID = -1;
	public String term = null;
	public int fieldID = -1;
	public int hierarchyID = -1;
	public int hierarchyIndex = -1;
	public int parentIndex = -1;
	public int start = -1;
	public int end = -1;
	public List objectIDs = new Vector(1);
	public TrinityHierarchyNode parent = null;
	public List children = new Vector(1);
	public Map relationships = new Hashtable();




	public void addChild(TrinityHierarchyNode node)
	{
		// Null and already listed children are ignored, so a child appears at most once.
		if( node!=null && !children.contains(node))
			children.add(node);
	}

	public void addRelation(TrinityHierarchyNode node, ThesaurusRelationType rt)
	{
		if(node != null && rt != null) {
			List relatives = getRelatives(rt, true);
			if(relatives != null && !relatives.contains(node))
				relatives.add(node);
		}
	}

	public void setHierarchyID(int hID)
	{
		this.hierarchyID = hID;
	}

	public void setTermID(int termID)
	{
		this.termID = termID;
	}

	public void setTerm(String term)
	{
		this.term = term;
	}

	public void setParent(TrinityHierarchyNode parent)
	{
		this.parent = parent;
	}

	public int getHierarchyID()
	{
		return hierarchyID;
	}

	public int getTermID()
	{
		return termID;
	}

	public String getTerm()
	{
		return term;
	}

	public TrinityHierarchyNode getParent()
	{
		return parent;
	}

	public Iterator getRelationTypes()
	{
		return relationships.keySet().iterator();
	}

	public List getRelatives(ThesaurusRelationType rt)
	{
		return getRelatives(rt, false);
	}

	/**
	 * The flag is not checked: a missing type always gets an empty list stored, so even the
	 * one-argument getter adds a key to relationships.
	 */
	public List getRelatives(ThesaurusRelationType rt, boolean addIfMising)
	{
		if(rt != null) {
			List relatives = (List)relationships.get(rt);
			if(relatives == null) {
				relatives = new Vector(1);
				relationships.put(rt, relatives);
			}
			return relatives;
		}
		return null;
	}

	/**
	 * This method will walk the tree recursively to set the hierarchyIndex, parentIndex, start and end.
	 * If the hierarchyIndex is already set, this node has already been visited; return the end of this branch.
	 * NOTE: the end value will be the highest value of all the subchildren (which may not be the ones with
	 * no children)
	 */
	public int setHierarchyNodesIndices(int lastHIndex, int pIndex)
	{
		// A node that already has an index is not visited again and just returns its stored end,
		// which stops loops in a shared or cyclic tree.
		if(this.hierarchyIndex < 0) {
			// this node has not been visited

			// set up this node's values
			hierarchyIndex = lastHIndex + 1;
			parentIndex = pIndex;
			start = hierarchyIndex;
			end = hierarchyIndex;

			// set up all the children - length of their lists make up the end
			TrinityHierarchyNode tNode;
			for(int i = 0; children != null && i < children.size(); i++) {
				tNode = (TrinityHierarchyNode)children.get(i);

				// Each child is numbered after the last index used so far; for a root at 0 with
				// two leaf children, the children get 1 and 2 and the root's end is 2.
				end = tNode.setHierarchyNodesIndices( end, hierarchyIndex);
			}
		}

		return end;
	}

	/**
	 * Compares to another hierarchy node by the node term.
	 */
	public int compareTo(Object obj)
	{
		TrinityHierarchyNode b = (TrinityHierarchyNode)obj;
		// Empty or null terms rank above every non-empty term, and non-empty terms compare trimmed
		// and ignoring case.
		if( (term==null || term.length()==0) && (b.term==null || b.term.length()==0) )
			return 0;
		else if( (term!=null && term.length()!=0) && (b.term==null || b.term.length()==0) )
			return 1;
		else if( (term==null || term.length()==0) && (b.term!=null && b.term.length()!=0) )
			return -1;
		else
			return term.trim().compareToIgnoreCase( b.term.trim() );
	}
}
