/*
 * Describes one relationship from a source entity type to a related entity type, reached through a
 * join and a source map table. The constructors take only integer IDs; the matching EntityType,
 * TrinityJoin and TrinityTable objects stay null until their setters are called. Getters return
 * each ID or object as stored, and two settings control whether related entities' media is
 * published and how many related instances may contribute it.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.indexer.TrinityJoin;
import com.talrabex.insight.server.indexer.TrinityTable;

import java.io.Serializable;

/**
 * Represents defined relationships between various entity types.
 *
 * @see com.talrabex.insight.server.indexer.TrinityJoin
 */
public class EntityRelationship
		implements Serializable {

	/**
	 * Fixed so serialized instances stay readable by later builds as long as the field set is
	 * compatible.
	 */
	static final long serialVersionUID = 5050156609039657591L;


	/**
	 * Each ID field is paired with an object field below it, filled only by the matching setter.
	 */
	protected int entityTypeID;
	protected EntityType entityType;
	protected int relEntityTypeID;
	protected EntityType relEntityType;
	protected int joinID;
	protected TrinityJoin join;
	protected int sourceMapTableID;
	protected TrinityTable sourceMapTable;


	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}


	/**
	 * The prefix marks which class wrote each debug line.
	 */
	public static void debugOut(String s, int level) {
		Debug.debugOut("EntityRelationship: " + s, level);
	}


	protected boolean publishRelatedMedia = false;
	/**
	 * Stays -1 whenever the four-argument constructor is used.
	 */
	protected int relatedEntityInstancesAllowed = -1;


	public EntityRelationship(int entityTypeID, int relEntityTypeID,
			int joinID, int srcMapTableID) {

		// Delegates with publishRelatedMedia false and relatedEntityInstancesAllowed -1.
		this(entityTypeID, relEntityTypeID, joinID, srcMapTableID, false, -1);
	}


	public EntityRelationship(int entityTypeID, int relEntityTypeID,
			int joinID, int srcMapTableID, boolean publishRelatedMedia, int relatedEntityInstancesAllowed) {

		this.entityTypeID = entityTypeID;
		this.relEntityTypeID = relEntityTypeID;
		this.joinID = joinID;
		this.sourceMapTableID = srcMapTableID;

		this.publishRelatedMedia = publishRelatedMedia;
		this.relatedEntityInstancesAllowed = relatedEntityInstancesAllowed;
	}


	public void setEntityType(EntityType eType) {
		entityType = eType;
	}


	public void setRelEntityType(EntityType eType) {
		relEntityType = eType;
	}


	public void setJoin(TrinityJoin join) {
		this.join = join;
	}


	public void setSourceMapTable(TrinityTable table) {
		sourceMapTable = table;
	}


	public int getEntityTypeID() {
		return entityTypeID;
	}


	public EntityType getEntityType() {
		return entityType;
	}


	public int getRelEntityTypeID() {
		return relEntityTypeID;
	}


	public EntityType getRelEntityType() {
		return relEntityType;
	}


	public int getJoinID() {
		return joinID;
	}


	public TrinityJoin getJoin() {
		return join;
	}


	public int getSourceMapTableID() {
		return sourceMapTableID;
	}


	public TrinityTable getSourceMapTable() {
		return sourceMapTable;
	}


	/**
	 * Whether or not media associated with the related entities should be included
	 * in the search results of the source entity type.
	 *
	 */
	public boolean getPublishRelatedMedia() { return publishRelatedMedia; }


	/**
	 * The number of related entities whose media can be included in the search results
	 * of the source entity type.
	 *
	 */
	public int getRelatedEntityInstancesAllowed() { return relatedEntityInstancesAllowed; }


	/**
	 * Only the two type IDs appear, so relationships that differ only in join or map table print
	 * identically.
	 */
	public String toString() {
		return "EntityRelationship [ETID: " + getEntityTypeID() + ", RETID: " + getRelEntityTypeID() + "]";
	}
}
