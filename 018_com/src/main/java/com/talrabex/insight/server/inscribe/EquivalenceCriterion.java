/*
 * Base for rules that decide whether two entities of one entity type count as equivalent.
 * Subclasses implement areEntitiesEquivalent, and two criteria are equal when their entity types
 * share a type ID.
 */
package com.talrabex.insight.server.inscribe;

import java.io.Serializable;

public abstract class EquivalenceCriterion
    implements Serializable
{
	static final long serialVersionUID = 7284263078922283207L;
	protected EntityType entityType;


	public EquivalenceCriterion(EntityType entityType)
	{
		this.entityType = entityType;
	}


	public abstract boolean areEntitiesEquivalent(Entity e1, Entity e2);
    

	public EntityType getEntityType()
	{
		return entityType;
	}
	
	public boolean equals(Object criterion)
	{
	    return entityType.getTypeID() == ((EquivalenceCriterion)criterion).entityType.getTypeID();
	}
}
