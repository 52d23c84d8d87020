package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Util methods for creating an entity hierachy from a flat list of values, e.g., from
 * a DB result set.
 *
 */
public class EntityBuilder implements Serializable
{
	/**
	* 	Used when serializing instances of this class across the session.  This prevents
	*	deserialization failures when classes change.
	*
	* @see java.io.Serializable
	*/
	static final long serialVersionUID = 582752506961913894L;

    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg the message to be printed
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg   the message to be printed
     * @param level the Debug level
     */
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("EntityBuilder: "+ msg, level);
    } // end of debugOut()

	/** Holds aggregate data parsed out of the entity value results. */
	protected List entities;
	
	/** Accumulates exceptional parent entities:
		* <ul><li><b>key</b> - child entity object
			* <li><b>value</b> - list of parent entity objects
		* </ul>
	*/
	protected Map entityParents;
	
	
/**
 * Creates a new (empty) entity builder.
 *
 */
public EntityBuilder() {
	// The builder owns this list; getEntities returns it directly, so callers share and can change
	// it.
	entities = new Vector(1);
	// A TreeMap orders its keys by comparison, so Entity keys must be mutually comparable, or put
	// throws ClassCastException.
	entityParents = new TreeMap();
	
} // end constructor

/**
 * Returns the top level entities within <b>entities</b>.
 *
 */
public List getTopLevelEntities()
{
	List lstTopLevelEntities = new Vector(1);
	for(int i = 0; i < entities.size(); i++)
	{
		Entity e = (Entity)entities.get(i);
		// An entity counts as top-level only when it has no parent entity recorded.
		if(e.getParentEntityCount() == 0) lstTopLevelEntities.add(e);
	}
	
	return(lstTopLevelEntities);
} // end getTopLevelEntities()

/**
 * Returns the entities list. This is the builder's own list, so changes to it
 * affect the builder's state.
 *
 */
public List getEntities()
{
	return(entities);
	
} // end getEntities()

/**
 * Returns the entity object in <b>entities</b> corresponding to the
 * specified type+ID.
 * Equivalent to <pre>
	<code>
	return(getEntity(new EntityKeyWrapper(entityTypeID, entityID)))
	</code></pre>
 *
 * @see #getEntity(EntityKey)
 *
 */
public Entity getEntity(int entityTypeID, long entityID)
{
	return(getEntity(new EntityKeyWrapper(entityTypeID, entityID)));
	
} // end getEntity()

/** Equivalent to:<pre>
	<code>
	return(getEntity(entityKey, false));
	</code></pre>
 *
 */
public Entity getEntity(EntityKey entityKey) {
	return(getEntity(entityKey, false));
	
} // end getEntity()

/**
 * Returns the entity object in <b>entities</b> corresponding to the
 * entity matching <b>entityKey</b>'s type+ID.
 * If no such entity is found, and the <b>create</b> flag is <code>true</code>,
 * a new entity is created with those parameters, added to <b>entities</b>,
 * and returned.
 *
 * @param entityKey - non-blank value containing the key of the desired matching entity.
 * @param create - if a match for <b>entityKey</b> cannot be found, and this flag is
 *	<code>true</code>, a new entity is created with the key's attributes and returned.
 *
 * @return the matching Entity object, or <code>null</code> if no match could be found.
 *
 */
public Entity getEntity(EntityKey entityKey, boolean create)
{
	if(entityKey != null) {
		// The lookup matches by type and ID, so two different objects with the same key resolve to
		// the one already in the list.
		Entity entity = Entity.getEntity(entities, entityKey);
		
		if((entity == null) && create) {
			entity = new Entity(entityKey.getEntityTypeID(), entityKey.getEntityID());
			entities.add(entity);
		}
		
		return(entity);
	}
	// A null key gives null even when create is true.
	return(null);
	
} // end getEntity()

/**
 * Records a relationship from <code><b>entityID</b> --&lt;entity[rel_entity_tid_1]-
 * (rel_id)-entity[rel_entity_tid_2]&gt;-<b>relatedEntityID</b></code>.
 * <p>
 * Equivalen to <pre>
	<code>
	addEntityData(entityTypeID, entityID, relatedTypeID, relatedID,
		-1, -1L, -1, null)
	</code></pre>
 *
 * @see EntityBuilder#addEntityData(int, long, int, long, int, long, int, String)
 *
 */
public void addEntityData(int entityTypeID, long entityID, int relatedTypeID, long relatedID)
{
	// The -1 values fail the "> 0" and "> -1" checks in the full method, so only the entity and
	// its related entity are recorded.
	addEntityData(entityTypeID, entityID, relatedTypeID, relatedID,
		-1, -1L, -1, null);
	
} // end addEntityData()

/**
 * Records a relationship from <code>parent--&lt;entity[rel_tid]-(rel_id)-entity&gt;--parent</code>.
 * <p>
 * All individual entities accumulate from each call, and are strung together into
 * a database-like entity hierarchy via their entity type and ID.
 *
 * @param entityTypeID - the entity type for the child object.
 * @param entityID - the entity ID for the child object.
 * @param relatedTypeID - the entity type for the related object.
 * @param relatedID - the entity ID for the related object.
 * @param parentTypeID - parent's entity type
 * @param parentEntityID - parent's entity ID
 *
 */
public void addEntityData(int entityTypeID, long entityID, int relatedTypeID, long relatedID,
	int parentTypeID, long parentEntityID, int fieldID, String value)
{
	// The temporary Entity serves only as a key; if an entity already has that type and ID, the
	// stored instance is used.
	Entity entity = getEntity(new Entity(entityTypeID, entityID), true);
	
	/*	Add the hierarchical relationship between this entity and the parent.
		* We don't need to record the relationship if they match (otherwise we get recursive
		* stack overflow). The following "near-misses" are valid & should be recorded:
			* same entity type, different ID
			* same ID, different entity type
	*/
	if((parentTypeID > 0) && (parentEntityID > 0L) &&
			!((entityTypeID == parentTypeID) && (entityID == parentEntityID))) {
		Entity parent = getEntity(new Entity(parentTypeID, parentEntityID), true);
		registerEntityParent(entity, parent);
		
		// Sort out where the related entity attaches, below the supplied parent.
		entity = parent;
	}
	
	// Record a lateral relationship, entityType:entityID <-> relEntityType:relEntityID
	if((relatedTypeID > 0) && (relatedID > 0L) &&
			!((relatedTypeID == entity.getEntityTypeID()) && (relatedID == entity.getEntityID()))) {
		// The related entity becomes the target, so a field value goes onto it instead of onto the
		// entity or its parent.
		Entity dependent = getEntity(new Entity(relatedTypeID, relatedID), true);
		entity.addRelatedEntity(dependent);
		entity = dependent;
	}
	
	// Field ID 0 counts as valid here, while type and entity IDs must be positive.
	if((fieldID > -1) && (value != null)) {
		entity.addFieldValue(fieldID, value);
	}
	
} // end addEntityData()

/**
 * Coordinates the registry of non-standard parent-child relationships for reconciliation
 * when the top-level entities are exported.
 *
 */
protected void registerEntityParent(Entity child, Entity parent)
{
	if(parent != null) {
		// A null child is ignored quietly, the same as a null parent.
		if(child == null) return;
		
		List parents = (List)entityParents.get(child);
		
		// First parent to be registered for this child ...
		if(parents == null) {
			parents = new Vector(1);
			entityParents.put(child, parents);
		}
		
		// Each parent is stored at most once per child, whatever the number of times it is
		// registered.
		if(!parents.contains(parent)) {
			parents.add(parent);
		}
	}
	
} // end registerEntityParent()

/**
 * Ensures the parent-child relatationships implied in <b>entityParents</b>
 * have been implemented in the entities' heirarchies.
 * <p>
 * For each registered child, adds each of its registered parents as a related
 * entity, unless that relationship already exists or another of the child's
 * registered parents already contains that parent.
 *
 */
protected void ensureParentChildRelationships()
{
	Entity cp; // child[key]-parent[value] association in entityParents
	List bcParents; // b->c
	
	// Go through all the non-standard child-parent relationships that are to be assigned.
	for(Iterator itEntries = entityParents.entrySet().iterator(); itEntries.hasNext(); ) {
		Map.Entry mapEntry = (Map.Entry)itEntries.next();
		cp = (Entity)mapEntry.getKey();
		bcParents = (List)mapEntry.getValue();
		
		for(int zIndex = 0; (bcParents != null) && (zIndex < bcParents.size()); zIndex++) {
			// Z
			Entity parentAttempt = (Entity)bcParents.get(zIndex);
			
			// Don't duplicate existing relationships...
			if(cp.containsRelatedEntity(parentAttempt)) continue;
			
			boolean impliedParentConflict = false;
			
			// Check whether Z is contained in another of the registered parents.
			for(int cIndex = 0; (bcParents != null) && (cIndex < bcParents.size()); cIndex++) {
				// Compare perceived parent C against other non-standard parent options
				if(bcParents.get(cIndex) != parentAttempt) {
					// If another registered parent already holds Z, that path implies Z, so no
					// direct link is added.
					if(((Entity)bcParents.get(cIndex)).containsRelatedEntity(parentAttempt))
						impliedParentConflict = true;
				}
				if(impliedParentConflict) break;
			}
			
			if(!impliedParentConflict) {
				// The child is made to hold the parent as a related entity, which reverses the
				// usual direction.
				cp.addRelatedEntity(parentAttempt);
			}
		}
		
	} // end each child's parent attempts
	
} // end ensureParentChildRelationships()

} // end class EntityBuilder

// END OF FILE - EntityBuilder.java
