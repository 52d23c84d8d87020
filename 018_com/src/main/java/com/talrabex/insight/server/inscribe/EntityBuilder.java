package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 *
 * This class provides Entity management functionality meant to transform
 * a set of raw data into entities.
 */


public class EntityBuilder implements Serializable {

	static final long serialVersionUID = 582752506961913894L;

	//debugging methods
	public static void debugOut(String msg) {

		Debug.debugOut("EntityBuilder: " + msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level) {

		Debug.debugOut("EntityBuilder: " + msg, level);
	}

	//instance fields
	protected List entities = new Vector(1);

	/**
	 * the list of entity parents
	 */
	protected Map entityParents = new TreeMap();

	/**
	 * Return the entities of this builder that have no registered parent entities.
	 * @return	List, A list of the top level Entity objects within this builder or an
	 *	empty list if none.
	 */
	public List getTopLevelEntities() {

		List topLevelEntities = new Vector(1);
		Entity anEntity;

		for (int i = 0; i < entities.size(); i++) {

			anEntity = (Entity)entities.get(i);
			// This relies on addRelatedEntity having registered parents;
			// ensureParentChildRelationships must run first for parent links to count.
			if (anEntity.getParentEntityCount() == 0) {

				topLevelEntities.add(anEntity);
			}
		}

		return topLevelEntities;
	}

	/**
	 * Return all entities contained in this builder, including
	 *	entities in lower nested levels and those at the top level.
	 * @return	List, the builder's list of all Entity objects, empty if none.
	 */
	public List getEntities() {

		return entities;
	}

	public Entity getEntity(int entityTypeID, long entityID) {

		return getEntity(new EntityKeyWrapper(entityTypeID, entityID));
	}

	public Entity getEntity(EntityKey entityKey) {

		return getEntity(entityKey, false);
	}

	public Entity getEntity(EntityKey entityKey, boolean addIfMissing) {

		if (entityKey != null) {

			// This is a linear search over all entities.
			Entity entity =	Entity.getEntity(entities, entityKey);

			if ( (entity == null) && addIfMissing) {

				entity = new Entity(entityKey.getEntityTypeID(), entityKey.getEntityID());

				entities.add(entity);
			}

			return entity;
		}

		return null;
	}

	public void addEntityData(int entityTypeID, long entityID, int relEntityTypeID, long relEntityID) {

		addEntityData( entityTypeID,  entityID,  relEntityTypeID,  relEntityID, -1, -1L, -1, null);
	}

	public void addEntityData(int entityTypeID, long entityID, int relEntityTypeID, long relEntityID, int parentEntityTypeID, long parentEntityID, int fieldID, String value) {

		Entity entity = new Entity(entityTypeID, entityID);
		// This swaps in the shared instance, so later links attach to the stored entity rather
		// than to the temporary one.
		entity = getEntity(entity, true);

		//setup parent if needed; an entity cannot be its own parent
		if ((parentEntityTypeID > 0) && (parentEntityID > 0) && ((parentEntityTypeID != entityTypeID) || (parentEntityID != entityID))) {

			Entity parentEntity = new Entity(parentEntityTypeID, parentEntityID);
			parentEntity = getEntity(parentEntity, true);

			// Argument order: the registerEntityParent signature is (parentEntity, entity), so
			// here the map key is the child entity and the listed value is the parent.
			registerEntityParent(entity, parentEntity);
			// Any related entity after this point is attached to the parent, not to the original
			// entity.
			entity = parentEntity;
		}

		//add new entity as related to any current entities; an entity cannot be related to itself
		if ((relEntityTypeID > 0) && (relEntityID > 0) && ((relEntityTypeID != entity.getEntityTypeID()) || (relEntityID != entity.getEntityID()))) {

			Entity relEntity = new Entity(relEntityTypeID, relEntityID);
			relEntity = getEntity(relEntity, true);

			entity.addRelatedEntity(relEntity);
			// The field value lands on the most specific entity: the related one if present, else
			// the parent if present, else the original.
			entity = relEntity;
		}

		//handle values if necessary
		if ((fieldID > -1) && (value != null)) {

			entity.addFieldValue(fieldID, value);
		}
	}

	/**
	 * Register the parent entity.  There should be one primary parent entity,
	 *	in cases of multiple parents the first one is usually considered the "parentEntity."
	 *
	 * @param	parentEntity, The parent entity.
	 * @param	entity, An Entity that is related to the parent entity.
	 */
	protected void registerEntityParent(Entity parentEntity, Entity entity) {

		if ( (entity != null) && (parentEntity != null) ) {

			// The lookup goes through TreeMap's compareTo, so entities with key strings that
			// differ only in case share an entry.
			List childEntities = (List)entityParents.get(parentEntity);
			if (childEntities == null) {

				childEntities = new Vector(1);
				entityParents.put(parentEntity, childEntities);
			}

			if (!childEntities.contains(entity)) {

				childEntities.add(entity);
			}
		}
	}

	/**
	 * For each parent registered in registerEntityParent(), adds its registered child entities as related
	 *	entities, unless a child is already contained in the parent or in another of its registered children.
	 */
	protected void ensureParentChildRelationships() {

		Iterator itr = entityParents.entrySet().iterator();

		while (itr.hasNext()) {

			Map.Entry entry = (Map.Entry)itr.next();
			Entity parentEntity = (Entity)entry.getKey();
			List childEntities = (List)entry.getValue();
			Entity childEntity;

			for (int i = 0; (childEntities != null) && (i < childEntities.size()); i++) {

				childEntity = (Entity)childEntities.get(i);
				//first add relationship from parent to child entity
				if (!parentEntity.containsRelatedEntity(childEntity)) {

					//next we need to handle cases where one child may be child of another and not exist at top level directly
					boolean alreadyContained = false;
					for (int j = 0; (childEntities != null) && (j < childEntities.size()); j++) {

						// Reference inequality excludes only the child itself. A sibling that
						// already nests the child keeps it off the top level, so each child
						// appears at one level only.
						if ((childEntities.get(j) != childEntity) && ((Entity)childEntities.get(j)).containsRelatedEntity(childEntity)) {

							alreadyContained = true;
							break;
						}
					}

					if (!alreadyContained) {

						parentEntity.addRelatedEntity(childEntity);
					}
				}
			}
		}
	}
}
