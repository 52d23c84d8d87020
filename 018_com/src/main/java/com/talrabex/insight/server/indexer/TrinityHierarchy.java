package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * TrinityHierarchy is used for setting up all hierarchies in the Trinity DC.
 * A hierarchy has nodes, which are looked up by their term id.
 */
public class TrinityHierarchy
{
	// the id of the hierarchy
	protected int hID;

	// name of the hiearchy
	protected String hName;
	protected String hIDColumnName;

    // terms table information
	protected int termsTableID;
	protected TrinityTable termsTable;        // table with terms in it
	protected String termIDColumnName;    // table column with a unique int id for the terms
	protected String termColumnName;      // table column with the terms

	// relationships table information
	protected int relationsTableID;
	protected TrinityTable relationsTable;    // table with connections between terms
	protected String relationTypeColumnName;
	protected String relTermID1ColumnName;
	protected String relTermID2ColumnName;

	// used to say if this hierarchy table is ANSI compliant
	protected boolean isAnsiCompliant = false;

	// all the hierarchy nodes
	protected List hierarchyNodes = new Vector(1);
	// used as a helper to use for quick look up
	protected Map nodesMap = new TreeMap();

	/**
	 * Creates a new TrinityHierarchy instance.
	 *
	 * @param id The unique id for this hierarchy
	 * @param name The name of this hierarchy
	 * @param hIdColumnName The name of the id column in the hierarchy DB table
	 * @param termTableID The unique id of the hierarchy's term DB table
	 * @param termIDColumnName The id column name of the hierarchy term table
	 * @param termColumnName The name of the term column within the term table
	 * @param relTableID The unique id for the hierarchy's relationship DB table
	 * @param relationTypeColumnName The relationship type column name
	 * @param relTermID1ColumnName The name of the column containing the first term ID in a relationship
	 * @param relTermID2ColumnName The name of the column containing the second term ID in a relationship
	 * @param isAnsiCompliant Flag to indicate if this hierarchy table is ANSI compliant
	 */
	public TrinityHierarchy(int id, String name, String hIdColumnName, int termTableID, String termIDColumnName,
							String termColumnName, int relTableID, String relationTypeColumnName,
							String relTermID1ColumnName, String relTermID2ColumnName, boolean isAnsiCompliant)
	{

		hID = id;
		hName = name;
		hIDColumnName = hIdColumnName;
		termsTableID = termTableID;
		this.termIDColumnName = termIDColumnName;
		this.termColumnName = termColumnName;
		relationsTableID = relTableID;
		this.relationTypeColumnName = relationTypeColumnName;
		this.relTermID1ColumnName = relTermID1ColumnName;
		this.relTermID2ColumnName = relTermID2ColumnName;
		this.isAnsiCompliant = isAnsiCompliant;
	}

	/**
	 * Adds a non-null TrinityHierarchyNode if it is not already
	 * registered for its term id.
	 */
	public void addHierarchyNode(TrinityHierarchyNode htNode)
	{
		if(htNode != null) {
			// nodesMap holds a list per term id, since one term can have several nodes, one per
			// parent.
			Object key = getNodeKey(htNode.termID);

			// add the node to the node map
			List nodes = (List)nodesMap.get(key);
			if(nodes == null) {
				nodes = new Vector(1);
				nodesMap.put(key, nodes);
			}

			// Only a node not already listed for its term is added to both the term list and the
			// flat list.
			if(!nodes.contains(htNode)) {
				nodes.add(htNode);
				hierarchyNodes.add(htNode);
			}
		}
	}

	public void addNodeRelationship(int term1ID, int term2ID, ThesaurusRelationType rt, ThesaurusRelationType inversert)
	{
		// A self-relationship or a null type is ignored, and so is any pair where either term has
		// no node yet.
		if((rt != null) && (term1ID != term2ID)) {
			TrinityHierarchyNode tNode1 = getHierarchyNodeByTermID(term1ID);
			TrinityHierarchyNode tNode2 = getHierarchyNodeByTermID(term2ID);
			TrinityHierarchyNode node, node1, node2;
			List tNodes;

			if((tNode1 != null) && (tNode2 != null)) {

				// Type codes 4 and 5 build the parent tree: with 4 term1 is the parent, with 5
				// term2 is the parent; other codes become symmetric relations.
				if((rt.getTypeCode() == ThesaurusRelationType.BROADER_TERM) || (rt.getTypeCode() == ThesaurusRelationType.NARROWER_TERM)) {
					// setup parent/child relationships
					if(rt.getTypeCode() == ThesaurusRelationType.BROADER_TERM) {
						node1 = tNode1;
						node2 = tNode2;
					} else if(rt.getTypeCode() == ThesaurusRelationType.NARROWER_TERM) {
						node1 = tNode2;
						node2 = tNode1;
					} else {
						node1 = tNode1;
						node2 = tNode2;
					}

					// check to see if the child node already has a parent
					// we need to replicate the entire node, having only the first parent
					// would lose data
					if(node2.getParent() != null) {
						// create a new hierarchy node for the node2 - we still have the tree from node1 up
						// at the top of our hierarchy
						node2 = getNewHierarchyNode(node2);
					}

					// set the parent
					node2.setParent(node1);
					// set this child to its new parent
					node1.addChild(node2);

				} else {
					// setup normal term relationship
					tNodes = getHierarchyNodes(tNode1.getTermID());
					for(int i = 0; (tNodes != null) && (i < tNodes.size()); i++) {
						node = (TrinityHierarchyNode)tNodes.get(i);

						node.addRelation(tNode2, rt);
					}

					tNodes = getHierarchyNodes(tNode2.getTermID());
					for(int i = 0; (tNodes != null) && (i < tNodes.size()); i++) {
						node = (TrinityHierarchyNode)tNodes.get(i);
						node.addRelation(tNode1, inversert);
					}
				}
			}
		}
	}

	public void clearHierarchyNodes()
	{
		if(hierarchyNodes != null)
			hierarchyNodes.clear(); // this will obliterate any nodes in here -- so be careful
		if(nodesMap != null)
			nodesMap.clear();
	}

	public void setTermsTable(TrinityTable termsTable)
	{
		this.termsTable = termsTable;
	}

	public void setRelationsTable(TrinityTable relationsTable)
	{
		this.relationsTable = relationsTable;
	}

	// getters
	public int getHierarchyID()
	{
		return hID;
	}

	public String getHierarchyName()
	{
		return hName;
	}

	public String getHierarchyIDColumnName()
	{
		return hIDColumnName;
	}

	public int getTermsTableID()
	{
		return termsTableID;
	}

	public TrinityTable getTermsTable()
	{
		return termsTable;
	}

	public String getTermIDColumnName()
	{
		return termIDColumnName;
	}

	/**
	 * The term's column name within the terms DB table.
	 * @return The term column name
	 */
	public String getTermColumnName()
	{
		return termColumnName;
	}

	/**
	 * The DB table id of the relationships DB table
	 * @return The table id for the relationships DB table
	 */
	public int getRelationsTableID()
	{
		return relationsTableID;
	}

	/**
	 * The hierarchy's relationship matching table.
	 * @return The table
	 */
	public TrinityTable getRelationsTable()
	{
		return relationsTable;
	}

	public String getRelationTypeColumnName()
	{
		return relationTypeColumnName;
	}

	public String getRelTermID1ColumnName()
	{
		return relTermID1ColumnName;
	}

	public String getRelTermID2ColumnName()
	{
		return relTermID2ColumnName;
	}

	public boolean isAnsiCompliant()
	{
		return isAnsiCompliant;
	}

	public List getHierarchyNodes()
	{
		return hierarchyNodes;
	}

	public List getHierarchyNodes(int termID)
	{
		return (List)nodesMap.get(getNodeKey(termID));
	}

	/**
	 * Returns the first hierarchy node found for the term id provided.
	 */
	public TrinityHierarchyNode getHierarchyNodeByTermID(int termID)
	{
		List nodes = (List)nodesMap.get(getNodeKey(termID));
		if((nodes != null) && (nodes.size() > 0))
			return (TrinityHierarchyNode)nodes.get(0);
		return null;
	}

	/**
	 * Creates and adds a new hierarchy node that has the the same term value
	 * as the term node passed in.
	 */
	public TrinityHierarchyNode getNewHierarchyNode(TrinityHierarchyNode termNode)
	{
		if(termNode != null) {
			// this should be a new hierarchy node
			TrinityHierarchyNode tNode = new TrinityHierarchyNode();
			tNode.setHierarchyID(this.getHierarchyID());
			tNode.setTermID(termNode.getTermID());
			tNode.setTerm(termNode.getTerm());

			addHierarchyNode(tNode);

			return tNode;
		}
		return null;
	} // end of getNewHierarchyNode method


	protected Object getNodeKey(int termID)
	{
		return new Integer(termID);
	}

    /**
     * Does this compare like a TrinityHierarchy - (hierarchy id)
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof TrinityHierarchy) {
			// Equality uses only the hierarchy id; hashCode is not overridden, so equal instances
			// may hash differently.
			return (this.getHierarchyID() == ((TrinityHierarchy)obj).getHierarchyID());
		}
		return super.equals(obj);
    }
} // end of TrinityHierarchy class
