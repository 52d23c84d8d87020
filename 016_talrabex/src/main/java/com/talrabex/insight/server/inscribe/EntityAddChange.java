package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.SimpleDate;

/**
 * Represents an add change to an entity (or its related entities).
 *
 */
public class EntityAddChange extends EntityChange
{

/**
 * Creates a new entity item change object.
 *
 * @param entityID1 the ID of the entity that <i>is</i> ("has an item in inventory").
 * @param entityID2 the ID of the entity that is not the one "containing"
 *	the entity in <i>entityID1</i>; only applies to "inventory" changes.
 *
 */
public EntityAddChange(long entityID1, int entityTypeID1, int changeCategoryID, int changeTypeID,
		boolean lDidEntity2Have, boolean lDoesEntity2Have, int entityTypeID2, long entityID2,
		int relationshipTypeID, SimpleDate entityDate)
{
	// The literal 5 is passed to the superclass as this change's kind; the other arguments go
	// through unchanged.
	super(entityID1, 5, entityTypeID1,
		changeCategoryID, changeTypeID, lDidEntity2Have, lDoesEntity2Have,
		entityTypeID2, entityID2, relationshipTypeID, entityDate);
		
} // end constructor

/**
 * Returns a string representation of this entity item change.
 *
 */
public String toString()
{
	StringBuilder sb = new StringBuilder();
	// Output looks like "[ETID: t, EID: n]-category-type", using the superclass lookups for the
	// names.
	sb.append("[ETID: ").append(getEntityTypeID()).append(", EID: ")
		.append(getEntityID()).append("]");
	sb.append("-").append(getChangeCategoryName(getChangeCategory()));
	sb.append("-").append(getChangeTypeName(getChangeType()));
	
	return(sb.toString());
	
} // end toString()

} // end class EntityAddChange

// END OF FILE - EntityAddChange.java
