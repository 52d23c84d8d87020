package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Container for information about a hierarchy read in from the database
 */

public class TrinityHierarchy
{


	/** The hierarchy ID. */
	protected int hID;


	/** The hierarchy name. */
	protected String hName;


	/** Name of the column containing the hierarchy IDs. */
	protected String hIDColumnName;


	/** The terms table ID. */
	protected int termsTableID;


	/** The terms table. */
	protected TrinityTable termsTable;


	/** Name of the column containing the term IDs. */
	protected String termIDColumnName;


	/** Name of the column containing the term names. */
	protected String termColumnName;


	/** The relations table ID. */
	protected int relationsTableID;


	/** The relations table. */
	protected TrinityTable relationsTable;


	/** Name of the column containing the relation types. */
	protected String relationTypeColumnName;


	/** Name of one of the columns containing the IDs of the terms in the relation. */
	protected String relTermID1ColumnName;


	/** Name of one of the columns containing the IDs of the terms in the relation. */
	protected String relTermID2ColumnName;


	/** Determines whether the hierarchy is in ANSI format. */
	protected boolean isAnsiCompliant = false;


	/** A list of hierarchy nodes. */
	protected List hierarchyNodes = new Vector(1);


	/** A map of term ID to hierarchy node lists.  Used to determine whether a node has already been created for use in a hierarchy. */
	protected Map nodesMap = new TreeMap();


	/**
	 * Constructs a new hierarchy
	 * @param hierarchyID ID of the hierarchy
	 * @param hierarchyName name of the hierarchy
	 * @param hierarchyIDColumnName name of the column containing the hierarchy IDs
	 * @param termsTableID the tables ID; used to link into a TrinityTable from the hierarchy
	 * @param termIDColumnName the hierarchies terms IDs column name
	 * @param termColumnName the hierarchies terms column name
	 * @param relationsTableID hierarchies relations table ID; used to link into a TrinityTable from the hierarchy
	 * @param relationTypeColumnName the hierarchies relations type column name
	 * @param relTermID1ColumnName the hierarchies relations columnn name no.1 - used to point to term IDs
	 * @param relTermID2ColumnName the hierarchies relations name no.2 - used to link to term IDs
	 * @param isAnsiCompliant determines whether hierarchy is in ANSI format
	 */
	public TrinityHierarchy (int hierarchyID, String hierarchyName, String hierarchyIDColumnName, int termsTableID, String termIDColumnName, String termColumnName, int relationsTableID, String relationTypeColumnName, String relTermID1ColumnName, String relTermID2ColumnName, boolean isAnsiCompliant)
	{

		// hierarchy information
		this.hID = hierarchyID;
		this.hName = hierarchyName;
		this.hIDColumnName = hierarchyIDColumnName;

		// terms table
		this.termsTableID = termsTableID;
		this.termIDColumnName = termIDColumnName;
		this.termColumnName = termColumnName;

		// relations table
		this.relationsTableID = relationsTableID;
		this.relationTypeColumnName = relationTypeColumnName;
		this.relTermID1ColumnName = relTermID1ColumnName;
		this.relTermID2ColumnName = relTermID2ColumnName;

		this.isAnsiCompliant = isAnsiCompliant;
	} 


	/**
	 * Add a hierarchy node to the hierarchy
	 * @param node the hierarchy node to add
	 */
	public void addHierarchyNode (TrinityHierarchyNode node)
	{
		// A null node is ignored. A node is recorded once per term list; a node already in its
		// term's list is not added to hierarchyNodes again, so both collections stay in step.
		if (node != null) {
			Object key = getNodeKey (node.termID);
			List nodes = (List) nodesMap.get (key);
			if (nodes == null) {
				nodes = new Vector(1);
				nodesMap.put (key, nodes);
			}
			// Vector.contains uses the node's equals, so whether a second node for the same term
			// is treated as a duplicate depends on how TrinityHierarchyNode defines equality.
			if (nodes.contains (node) == false) {
				nodes.add (node);
				hierarchyNodes.add (node);
			}
		}
	} 


	/**
	 * Add a relationship between two hierarchy nodes
	 * @param term1ID the ID of the primary term
	 * @param term2ID the ID of the primary terms related term
	 * @param relationshipType relationship type from primary to secondary term
	 * @param inverseRelationshipType relationship type from secondary to primary term
	 */
	public void addNodeRelationship (int term1ID, int term2ID, ThesaurusRelationType relationshipType, ThesaurusRelationType inverseRelationshipType)
	{
		// Self-relations and relations with no type are dropped silently.
		if (relationshipType != null && term1ID != term2ID) {
			// get the primary node
			TrinityHierarchyNode firstNode = getHierarchyNodeByTermID (term1ID);

			// get the secondary node
			TrinityHierarchyNode secondNode = getHierarchyNodeByTermID (term2ID);

			// Both terms must already have nodes; a relation naming an unknown term is ignored.
			if (firstNode != null && secondNode != null) {

				// type codes 4 and 5 are parent/child relations and have to be handled differently
				if (relationshipType.getTypeCode() == 4 || relationshipType.getTypeCode() == 5) {
					// primary & secondary node assignments (depending upon relation type)
					TrinityHierarchyNode parentNode = firstNode;
					TrinityHierarchyNode childNode = secondNode;

					// determine node hierarchy
					if (relationshipType.getTypeCode() == 4) {
						// primary is the parent node
						parentNode = firstNode;
						childNode = secondNode;
					} else if (relationshipType.getTypeCode() == 5) {
						// primary is the child node
						parentNode = secondNode;
						childNode = firstNode;
					}

					// check whether child node has already been added to a hierarchy
					if (childNode.getParent() != null) {
						// node already has a parent, create a new node
						childNode = getNewHierarchyNode (childNode);
					}

					// now that the parent & child nodes are determined, add the parent/child relation
					childNode.setParent (parentNode);
					parentNode.addChild (childNode);

				} else {
					// main relationships are handled by getting all nodes between primary-secondary and adding a relation
					// get all primary nodes
					List firstHierarchyNodes = getHierarchyNodes (firstNode.getTermID());
					// Every copy of the primary term gets the relation, so relations reach all
					// positions of a term in the tree. Only the first node of the other term is
					// used as the target.
					for (int i = 0; (firstHierarchyNodes != null) && (i < firstHierarchyNodes.size()); i++) {
						((TrinityHierarchyNode) firstHierarchyNodes.get(i)).addRelation (secondNode, relationshipType);
					}

					// get all secondary nodes
					List secondHierarchyNodes = getHierarchyNodes (secondNode.getTermID());
					// Done for the other side with the inverse type. If inverseRelationshipType is
					// null it is still passed on, since only relationshipType is checked.
					for (int i = 0; (secondHierarchyNodes != null) && (i < secondHierarchyNodes.size()); i++) {
						((TrinityHierarchyNode) secondHierarchyNodes.get(i)).addRelation (firstNode, inverseRelationshipType);
					}
				}
			}
		}
	} 


	/**
	 * Clear the hierarchy node list
	 */
	public void clearHierarchyNodes ()
	{
		// Only the flat list is cleared; nodesMap keeps its term lists, so later lookups by term
		// ID still find the old nodes.
		if (hierarchyNodes != null) {
			hierarchyNodes.clear();
		}
	} 


	/**
	 * Set the hierarchy terms table
	 * @param termsTable The hierarchies terms table
	 */
	public void setTermsTable (TrinityTable termsTable)
	{
		this.termsTable = termsTable;
	} 


	/**
	 * Set the hierarchy relations table
	 * @param relationsTable The hierarchies relations table
	 */
	public void setRelationsTable (TrinityTable relationsTable)
	{
		this.relationsTable = relationsTable;
	} 


	/**
	 * Get the hierarchy ID
	 * @return the hierarchies ID
	 */
	public int getHierarchyID ()
	{
		return hID;
	} 


	/**
	 * Get the hierarchy name
	 * @return the hierarchies name
	 */
	public String getHierarchyName ()
	{
		return hName;
	} 


	/**
	 * Get the hierarchy ID column name
	 * @return the hierarchies ID column name
	 */
	public String getHierarchyIDColumnName ()
	{
		return hIDColumnName;
	} 


	/**
	 * Get the terms table ID
	 * @return the hierarchies terms table ID
	 */
	public int getTermsTableID ()
	{
		return termsTableID;
	} 


	/**
	 * Get the terms table
	 * @return the hierarchies terms table
	 */
	public TrinityTable getTermsTable ()
	{
		return termsTable;
	} 


	/**
	 * Get the terms ID column name
	 * @return the terms ID column name
	 */
	public String getTermIDColumnName ()
	{
		return termIDColumnName;
	} 


	/**
	 * Get the term column name
	 * @return the term column name
	 */
	public String getTermColumnName ()
	{
		return termColumnName;
	} 


	/**
	 * Get the relations table ID
	 * @return the relations table ID
	 */
	public int getRelationsTableID ()
	{
		return relationsTableID;
	} 


	/**
	 * Get the relations table
	 * @return the relations table
	 */
	public TrinityTable getRelationsTable ()
	{
		return relationsTable;
	} 


	/**
	 * Get the relations type column name
	 * @return the relations type column name
	 */
	public String getRelationTypeColumnName ()
	{
		return relationTypeColumnName;
	} 


	/**
	 * Gets the realtion term id1 column name
	 * @return the first realtion term id column name
	 */
	public String getRelTermID1ColumnName ()
	{
		return relTermID1ColumnName;
	} 


	/**
	 * Gets the realtion term id2 column name
	 * @return the second realtion term id column name
	 */
	public String getRelTermID2ColumnName ()
	{
		return relTermID2ColumnName;
	} 


	/**
	 * Get whether hierarchy is in ANSI format
	 * @return whether the hierarchy is in ANSI format
	 */
	public boolean isAnsiCompliant ()
	{
		return isAnsiCompliant;
	} 


	/**
	 * Get the list of hierarchy nodes
	 * @return the hierarchy nodes
	 */
	public List getHierarchyNodes ()
	{
		return hierarchyNodes;
	} 


	/**
	 * Gets a hierarchy node list by term ID
	 * @param termID the ID of the term to look for
	 * @return the list of hierarchy nodes associated with the term ID
	 */
	public List getHierarchyNodes (int termID)
	{
		return (List) nodesMap.get (getNodeKey (termID));
	} 


	/**
	 * Get a hierarchy node by term ID
	 * @param termID the ID of the term to look for
	 * @return the hierarchy node associated with the term ID
	 */
	public TrinityHierarchyNode getHierarchyNodeByTermID (int termID)
	{
		// The first node added for a term counts as its primary node, because each term list keeps
		// insertion order.
		List hierarchyNodes = (List) nodesMap.get (getNodeKey (termID));

		if (hierarchyNodes != null && hierarchyNodes.size() > 0) {
			return (TrinityHierarchyNode) hierarchyNodes.get(0);
		}
		return null;
	} 


	/**
	 * Creates a new hierarchy node based upon an existing node
	 * @param hierarchyNode the hierarchy node to copy from
	 * @return a new hierarchy node
	 */
	public TrinityHierarchyNode getNewHierarchyNode (TrinityHierarchyNode hierarchyNode)
	{
		// The copy holds the hierarchy ID, term ID and term only; parent, children and relations
		// are not carried over. It is registered through addHierarchyNode before it is returned.
		TrinityHierarchyNode newNode;
		if (hierarchyNode != null) {
			newNode = new TrinityHierarchyNode();

			newNode.setHierarchyID (getHierarchyID());

			newNode.setTermID (hierarchyNode.getTermID());
			newNode.setTerm (hierarchyNode.getTerm());
			addHierarchyNode (newNode);
			return newNode;
		}
		return null;
	} 


	/**
	 * returns the key used for the nodesMap
	 * @param termID the ID of the term to return a new key with
	 * @return a unique key based upon the term ID
	 */
	protected Object getNodeKey (int termID)
	{
		// The key is the boxed term ID, so the TreeMap orders terms numerically.
		return new Integer(termID);
	} 


	/**
	 * Two hierarchies are equal when they have the same hierarchy ID.
	 */
	public boolean equals (Object hierarchy)
	{
		// Equality uses only the hierarchy ID. hashCode is not overridden, so hash-based
		// collections may not match equal hierarchies.
		if (hierarchy instanceof TrinityHierarchy) {
			return getHierarchyID()== ((TrinityHierarchy)hierarchy).getHierarchyID();
		} else {
			return super.equals (hierarchy);
		}
	}


}
