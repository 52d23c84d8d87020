package com.talrabex.insight.server.inscribe;

import java.io.Serializable;

/**
 * Base class for criterion in an equivalence rule.
 *
 */
public abstract class EquivalenceCriterion implements Serializable
{
	/**
	* 	Used when serializing instances of this class across the session.  This prevents
	*	deserialization failures when classes change.
	*
	* @see java.io.Serializable
	*/
	static final long serialVersionUID = 7284263078922283207L;

	/** The entity type this crtierion operates on. */
	protected EntityType entityType;
	
/** Creates a new equivalence criterion for the entity type specified.
 *
 */
public EquivalenceCriterion(EntityType entityType)
{
	this.entityType = entityType;

} // end constructor

/** Tests if two entities are considered equivalent for this criterion.
 *
 */
abstract public boolean areEntitiesEquivalent(Entity entity1, Entity entity2);

/** Returns the entity type on which this criterion operates.
 *
 */
public EntityType getEntityType() {
	return(entityType);
	
} // end getEntityType()


/**
 * Determines equality based on <b>entityType</b>'s type IDs.
 *
 */
public boolean equals(Object o)
{
	// Criteria compare equal by entity type ID alone; o must be an EquivalenceCriterion or the
	// cast throws.
	return(this.entityType.getTypeID() == ((EquivalenceCriterion)o).entityType.getTypeID());
	
} // end equals()

} // end EquivalenceCriterion

// END OF FILE - EquivalenceCriterion.java
