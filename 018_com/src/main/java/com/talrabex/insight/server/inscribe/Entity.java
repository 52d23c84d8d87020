package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *
 * This class represents a single entity. An entity will usually have one or more field values
 * associated with it, as well as zero or more entities related to it.
 */


public class Entity implements EntityKey, Comparable, Serializable {

	//debugging methods
	public static void debugOut(String msg) {

		Debug.debugOut("Entity: " + msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level) {

		Debug.debugOut("Entity: " + msg, level);
	}

	//constants
	public static final int NO_STATUS = 0;
	public static final int STATUS_DELETED = 1;

	//private static fields
	private static long TEMP_ENTITY_ID = -1;
	/**
	 * Serialization compatibility depends on this value; changing it makes previously serialized
	 * entities unreadable.
	 */
	static final long serialVersionUID = 3892371932470013021L;

	/**
	 * Gets whether the entityID indicates that this entity is a temporary one.
	 * @param	entityID
	 * @return	boolean, true if it is a temp entity ID, else false.
	 */
	public static boolean isTempEntityID(long entityID) {

		// Zero counts as temporary too, so only strictly positive IDs are treated as persisted
		// entities.
		return (entityID <= 0);
	}

	/**
	 * Returns the next "temporary" entityID so it can be used to create new entities.
	 * Temporary IDs start at -1 and count downwards.
	 * @return long This returns the next temporary entity Id.
	 */
	public static synchronized long getNextTempEntityID() {

		// Post-decrement returns the current value first, so the first call yields -1, the next
		// -2, and so on. The counter is per JVM and is never reset.
		return TEMP_ENTITY_ID--;
	}

	/**
	 * Iterates through a list of EntityKeys and returns the first one
	 * found that matches the specified parameters.
	 *
	 * @param	entities, the list of EntityKey objects to be searched.
	 * @param	entityTypeID, the entityTypeID of the EntityKey to be returned.
	 * @param	entityID, the entityID of the EntityKey to be returned.
	 *
	 * @return	The matching EntityKey object if found, else null.
	 */
	public static EntityKey getEntityKey(List entities, int entityTypeID, long entityID) {

		EntityKey key = null;

		// A null list is treated like an empty one and yields null.
		for (int i = 0; (entities != null) && (i < entities.size()); i++) {

			key = (EntityKey)entities.get(i);

			if ( (key != null) && (key.getEntityTypeID() == entityTypeID) && (key.getEntityID() == entityID) ) {

				return key;
			}
		}

		return null;
	}

	/**
	 * Returns the first Entity in the list matching the type and ID of the key, or null if the key is null
	 * or no match is found.
	 */
	public static Entity getEntity(List entities, EntityKey key) {

		if (key != null) {

			// Only type and ID are matched; the collection part of the key is ignored here.
			return getEntity(entities, key.getEntityTypeID(), key.getEntityID());
		}

		return null;
	}

	/**
	 * Iterates through a list of Entities and returns the first one
	 * found that matches the specified parameters.
	 *
	 * @param	entities, the list of Entity objects to be searched.
	 * @param	entityTypeID, the entityTypeID of the Entity to be returned.
	 * @param	entityID, the entityID of the Entity to be returned.
	 *
	 * @return	The matching Entity object if found, else null.
	 */
	public static Entity getEntity(List entities, int entityTypeID, long entityID) {

		Entity entity = null;

		for (int i = 0; (entities != null) && (i < entities.size()); i++) {

			entity = (Entity)entities.get(i);

			if ( (entity != null) && (entity.getEntityTypeID() == entityTypeID) && (entity.getEntityID() == entityID) ) {

				return entity;
			}
		}

		return null;
	}

	/**
	 * Given a list of entities, return a new list with each entity found in
	 * the list along with any entities found in the related entities
	 * @param	entities, A List containing Entity objects.
	 * @return	A flattened out List of Entity objects
	 */
    public static List getFlatEntityList(List entities) {

		// Entities are added in depth-first order, and an entity reachable twice appears only
		// once, because getEntityList skips ones already in the list.
		List flatEntities = new Vector(1);

		for (int i = 0; (entities != null) && (i < entities.size()); i++) {

			((Entity)entities.get(i)).getEntityList(flatEntities);
		}

		return flatEntities;
	}

	/**
	 * Create a deep copy of the parameter
	 * @param	entity, an Entity object
	 * @return	A deep copy of that Entity; null if passed in obj is null
	 */
	public static Entity copyEntityDeep(Entity entity) {

		Entity copiedEntity = null;

		if (entity != null) {

			copiedEntity = (Entity)InsightUtilities.deepCopy(entity);
		}

		return copiedEntity;
	}

	/**
	 * Create a shallow copy of the parameter: the field values are deep copied, while the list of related
	 * entities is copied but the related entities themselves are shared with the source.
     * @param srcEntity
	 * @return	Entity copy
	 */
	public static Entity copyEntityShallow(Entity srcEntity) {

		Entity copiedEntity = null;

		if (srcEntity != null) {

			// This constructor copies type, ID and collection key. Status, type, values and
			// related entities are set explicitly below.
			copiedEntity = new Entity(srcEntity);
			copiedEntity.setEntityStatus(srcEntity.getEntityStatus());
			copiedEntity.setEntityType(srcEntity.getEntityType());
			// The field values are deep copied, so editing the copy's values never touches the
			// source.
			copiedEntity.setFieldValues((List)InsightUtilities.deepCopy(srcEntity.getFieldValues()));
			// The related list is a new Vector, but it holds the same Entity objects, and those
			// still point at the source as parent.
			copiedEntity.setRelatedEntities((srcEntity.getRelatedEntities() != null ? new Vector(srcEntity.getRelatedEntities()) : null));
		}

		return copiedEntity;
	}

	/**
	 * Reduces an assorted list of entity keys to a unique set of entity keys
	 * (by entity key string) and returns it as a new list.
	 * @param	assortedEntityKeys the raw list.
	 * @return	List a unique set of EntityKeys, or null if the raw list is null.
	 */
	public static List getUniqueEntityKeyList(List assortedEntityKeys) {

		List uniqueList = null;
		if (assortedEntityKeys != null) {
			Map uniqueMap = new HashMap();
			EntityKey aKey;
			for (int i = 0; (assortedEntityKeys != null) && (i < assortedEntityKeys.size()); i++) {

				aKey = (EntityKey)assortedEntityKeys.get(i);
				if (aKey != null) {
					// Later keys with the same key string overwrite earlier ones, so the last
					// duplicate wins. The result order follows HashMap iteration order, not input
					// order.
					uniqueMap.put(aKey.getEntityKeyString(), aKey);
				}
			}

			// An empty input, or one holding only nulls, gives an empty list rather than null.
			if (uniqueMap.isEmpty() == false) {
				uniqueList = new ArrayList(uniqueMap.values());
			}else{
				uniqueList = new ArrayList();
			}
		}
		return uniqueList;
	}

	/**
	 * For debugging (or slightly more human-readable serialization) purposes: gets a listing of the entity
	 * 	and all of its related entities.
	 * @param	entity, an Entity object
	 * @return String representing entity and related sub-entities, if any.
	 */
	public static String displayEntity(Entity entity) {

		StringBuffer buffer = new StringBuffer();
		displayEntity(entity, buffer, 0);

		return buffer.toString();
	}

	/**
	 * For debugging (or slightly more human-readable serialization) purposes: gets a listing of the entity
	 * 	and all of its related entities.
	 * @param	entity, an Entity object
	 * @param	buffer, The StringBuffer that the entity info will be appended to.
	 * @param	depth, The horizontal level of the entity, in case it is a related entity (1st level related entities
	 *				will be tabbed over once, 2nd level would be tabbed over twice, etc.)
	 */
	public static void displayEntity(Entity entity, StringBuffer buffer, int depth) {

		String indent = "";

		//indent 1
		for (int i = 0; i < depth; i++) {

			indent += "\t";
		}

		if (entity == null) {

			// A null entity is rendered as a placeholder rather than skipped, so the structure of
			// the related list stays visible.
			buffer.append("\n" + indent + "[null]");
		}else {

			buffer.append("\n" + indent + "[ETID: " + entity.getEntityTypeID() + ", EID: " + entity.getEntityID() + "]");

			//indent 2
			indent += "\t";
			EntityFieldValue fv;
			List fieldValues = entity.getFieldValues();

			for (int i = 0; (fieldValues != null) && (i < fieldValues.size()); i++) {

				fv = (EntityFieldValue)fieldValues.get(i);

				// The field display name is shown only when an EntityFieldValue has its Field set,
				// as addFieldValue(Field, String) does.
				buffer.append("\n" + indent + fv.getFieldID() + (fv.getField() == null ? "" : "-" + fv.getField().fieldDisplayName) + ": ");

				//indent 3
				for (int j = 0; j < fv.getValues().size(); j++) {

					buffer.append("\n" + indent + "   " + fv.getValues().get(j));
				}
			}

			Entity e;
			List relEntities = entity.getRelatedEntities();
			for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {

				e = (Entity)relEntities.get(i);
				// The recursion has no cycle guard, so a related-entity loop would recurse until
				// the stack overflows.
				displayEntity(e, buffer, depth + 1);
			}
		}
	}

	public static void main(String[] args){
		Debug.setDebugLevel(Debug.HIGH);
		for (int i = 0; i < 100; i++){
			debugOut( "getNextTempEntityID(): " + Entity.getNextTempEntityID() );
		}
	}


	//instance fields
	protected int entityTypeID; //The entity type of the entity.
	protected long entityID;    //The id that represents this entity.

	/**
	 * These default to empty strings rather than null, so key strings can be built before a
	 * collection key is set.
	 */
	protected String institutionID = "";
	protected String collectionID = "";
	protected String vcID = "";

	protected int entityStatus = NO_STATUS;

	protected Entity parentEntity;
	protected List parentEntities;
	protected EntityType entityType;

	private List fieldValues;
	private List relEntities;
	protected List referenceObjs;

	/**
	 * This caches the value of getEntityKeyString(). Any setter that changes an input to the key
	 * must reset it to null.
	 */
	protected String entityKeyString = null;

	/**
	 * Constructor
	 * @param	entityTypeID
	 * @param	entityID
	 */
	public Entity(int entityTypeID, long entityID) {

		this.entityTypeID = entityTypeID;
		this.entityID = entityID;
	}

	public Entity(EntityKey key) {

		// This throws if the key is null.
		this.entityTypeID = key.getEntityTypeID();
		this.entityID = key.getEntityID();

		//an EntityKey is also a CollectionKey
		setCollectionKey(key);
	}

	/**
	 * Determines if the specififed entity exists as a related entity to this entity. This is
	 * checked recursively down to all the nested related entities.
	 * @param	relEntity, An Entity that potentially is contained in this entity's related entities.
	 * @return	boolean, true if the entity is contained in the related entities, else false.
	 */
	public boolean containsRelatedEntity(Entity relEntity) {

		//check if it is this entity
		if ( (relEntity != null) && equals(relEntity) ) {

			return true;
		}

		//check all related entities
		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {

			// There is no cycle guard: a loop among related entities recurses without end.
			if ( ((Entity)relEntities.get(i)).containsRelatedEntity(relEntity) ) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Adds a field value to the entity.
	 * @param	fieldID, the ID of the field that this value applies to.
	 * @param	value, the new value that is being added.
	 */
	public void addFieldValue(int fieldID, String value) {

		// This creates the EntityFieldValue on first use and appends it to the end of fieldValues.
		getFieldValue(fieldID, true).addValue(value);
	}
	/**
	 * Adds a field value.
	 * @param field
	 * @param value
	 */
	public void addFieldValue(Field field, String value) {
		if (field != null) {

			EntityFieldValue efv = getFieldValue(field.fieldID, true);
			efv.setField(field);
			efv.addValue(value);
		}
	}

	/**
	 * Adds a related entity to this entity.
	 * @param	relEntity, The Entity that should be added.
	 * @return	Entity, the specified entity (unless it was null).
	 */
	public Entity addRelatedEntity(Entity relEntity) {

		// Adding an entity equal to itself is refused. This blocks a direct self-relation, but not
		// longer cycles.
		if ( (relEntity != null) && (!equals(relEntity)) ) {

			if (relEntities == null) {

				relEntities = new Vector(1);
			}

			// contains() uses equals(), so a different instance with the same key string is
			// treated as already related and is not added.
			if (!relEntities.contains(relEntity)) {

				relEntities.add(relEntity);
				// The primary parent is overwritten with the latest adder, while parentEntities
				// accumulates every parent.
				relEntity.setParentEntity(this);
				relEntity.addParentEntity(this);
			}
		}

		return relEntity;
	}

	/**
	 * Register the parent entity.  There should be one primary parent entity,
	 *	in cases of multiple parents the first one is usually considered the "parentEntity."
	 * @param	entity, An Entity that is to be registered as the parent entity of this entity.
	 */
	public void addParentEntity(Entity entity) {

		// The identity check avoids an equals() call on self; equals(null) returns false, so a
		// null entity gets past this test.
		if ((entity != this) && !(equals(entity))) {
			if (parentEntities == null) {
				parentEntities = new Vector(1);
			}

			if (!parentEntities.contains(entity)) {
				parentEntities.add(entity);
			}
		}
	}

	/**
	 * Registers a reference object to this entity.  A reference object may be any object
	 * associated with this entity.
	 * @param	obj, The Object to be added to the reference objects.
	 * @return	Object, the new reference object that was added.
	 */
	public Object addReferenceObject(Object obj) {

		if (obj != null) {

			if (referenceObjs == null) {

				referenceObjs = new Vector(1);
			}

			if (!referenceObjs.contains(obj)) {

				referenceObjs.add(obj);
			}
		}

		return obj;
	}

	/**
	 * Removes the directly related entities from the entity, unregistering this entity as their parent.
	 */
	public void removeAllRelatedEntities() {

		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {

			((Entity)relEntities.get(i)).setParentEntity(null);
			((Entity)relEntities.get(i)).removeParentEntity(this);
		}

		if (relEntities != null) {

			relEntities.clear();
		}
	}

	/**
	 * Removes the given entity from the registered parent entities.
	 * @param	entity, Remove this entity as a parent.
	 */
	public void removeParentEntity(Entity entity) {
		if (entity != null) {
			if (parentEntities != null) {
				// remove() matches by equals(), so an equal-keyed parent is removed even if it is
				// a different instance.
				parentEntities.remove(entity);
			}
		}
	}

	/**
	 * Removes all registered parent entities.
	 */
	public void removeAllParentEntities() {
		if (parentEntities != null) {
			parentEntities.clear();
		}
	}
	/**
	 * setEntityType
	 * @param type
	 */
	public void setEntityType(EntityType type){
		this.entityType = type;
	}
	/**
	 * Sets the entity's parent entity. This is distinct from just the related entities. The relationship between
	 * 	the parent and child entities is slightly different from just a linking relationship. Each sub-related entity
	 *	should only have one parent.
	 * @param	entity, the related entity that should be set as the parent.
	 */
	public void setParentEntity(Entity entity) {

		parentEntity = entity;
	}

	/**
	 * Sets the entity status.
	 * @param	status, the new status for the entity.
	 */
	public void setEntityStatus(int status) {

		entityStatus = status;
	}

	/**
	 * Sets the values for this entity.
	 * @param	values, a list of EntityFieldValue objects that will be set as the values for this entity.
	 */
	public void setFieldValues(List values) {

		fieldValues = values;
	}

	/**
	 * Sets the related entities to this entity.
	 * @param	entities, a list of Entity objects that will be set as the related entities for the entity.
	 *	The specified entities will become the related entities so any previous related
	 *	entities will no longer be accessible by this entity.
	 */
	public void setRelatedEntities(List entities) {

		relEntities = entities;
	}

	/**
	 * Sets the entityID for this entity.
	 * @param	id, The new entityID to be used with this entity.
	 */
	public void setEntityID(long id) {

		entityID = id;
		// The cached key string depends on the ID, so it must be invalidated here.
		entityKeyString = null;
	}

	/**
	 * Sets the collection for this entity and all it's related entities.
	 * @param	institutionID
	 * @param	collectionID
	 * @param	vcID
	 */
	public void setCollectionKey(String institutionID, String collectionID, String vcID) {

		setCollectionKey(new CollectionKeyWrapper(institutionID, collectionID, vcID));
	}

	/**
	 * Sets the collection for this entity and all it's related entities.
	 * @param	key CollectionKey
	 */
	public void setCollectionKey(CollectionKey key) {

		if (key != null) {

			this.institutionID = key.getInstitutionID();
			this.collectionID = key.getCollectionID();
			this.vcID = key.getVCID();

			// The recursion has no cycle guard; it relies on the related graph being acyclic.
			List relEntities = getRelatedEntities();

			//recurse all related entities
			for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {

				((Entity)relEntities.get(i)).setCollectionKey(key);
			}
		}

		// The reset runs even for a null key, which only forces the key string to be recomputed.
		entityKeyString = null;
	}

	public int getEntityStatus() {

		return entityStatus;
	}
	/**
	 * getEntityType
	 * @return EntityType
	 */
	public EntityType getEntityType(){
		return this.entityType;
	}
	/**
	 * Gets the entity's parent entity.
	 * @return	Entity, the parent entity.
	 */
	public Entity getParentEntity() {

		return parentEntity;
	}

	/**
	 * Gets all the parent entities registered directly for this entity.
	 * @return	List of parent entities for this entity.
	 */
	public List getParentEntities() {

		if (parentEntities == null) {

			// The list is created lazily, so callers always get a mutable list they can add to
			// directly.
			parentEntities = new Vector(0);
		}

		return parentEntities;
	}

	/**
	 * Given an entity get all the parent entities for this entity along
	 * with the parent's parents etc, etc.  This can include all the parents
	 * registered for the entity up to the top level.
	 * @param	ancestry List to place entities into.
	 */
	public void getEntityAncestry(List ancestry) {
		// The contains check both removes duplicates and stops cycles among parents. This entity
		// itself is included first.
		if ((ancestry != null) && !ancestry.contains(this)) {
			ancestry.add(this);
			for (int i = 0; (parentEntities != null) && (i < parentEntities.size()); i++) {
				((Entity)parentEntities.get(i)).getEntityAncestry(ancestry);
			}
		}
	}

	/**
	 * Return the number of parent entities for this entity.
	 * @return int of parent entities count.
	 */
	public int getParentEntityCount() {
		return (parentEntities == null ? 0 : parentEntities.size());
	}

	/**
	 * Gets the related entities to this entity.
	 * @return	List, the related Entity objects or null if no related entities are held.
	 */
	public List getRelatedEntities() {

		return relEntities;
	}

	/**
	 * Get a new list, with the same entities, of relatedEntities.
	 * @return A copied list of related entities or null if there is none.
	 */
	public List getRelatedEntitiesCopy() {

		if (relEntities != null) {

			return new Vector(relEntities);
		}else {

			return null;
		}
	}

	/**
	 * Gets the related entities to this entity of the specified entity type.
	 * @param	entityTypeID, The entity type of the related entities desired.
	 * @return	List, a list of Entity objects of the specified entity type. It will contain no Entity objects if
	 *	none were found.
	 */
	public List getRelatedEntities(int entityTypeID) {

		List entities = new Vector(0);
		Entity entity = null;

		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {

			entity = (Entity)relEntities.get(i);

			// A null element in relEntities would throw here.
			if (entity.getEntityTypeID() == entityTypeID) {

				entities.add(entity);
			}
		}

		return entities;
	}

	/**
	 * Gets all related entities of the entity for the specified entity type. This is done recursively
	 *	throughout all the child entities.
	 * @param	entityTypeID, The entity type of the related entities desired.
	 * @return	List, a list of Entity objects of the specified entity type. It will contain no Entity objects if
	 *	none were found.
	 */
	public List getRelatedEntitiesDeep(int entityTypeID) {

		List entities = new Vector(0);
		getRelatedEntitiesDeep(entityTypeID, entities);

		return entities;
	}

	/**
	 * Populates a list of all related entities of the given type along the entire related Entity structure.
	 * @param	entityTypeID
	 * @param	entities
	 * @return	List
	 */
	public List getRelatedEntitiesDeep(int entityTypeID, List entities) {
		if (entities == null) {
			entities = new Vector(0);
		}

		Entity entity = null;
		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {
			entity = (Entity)relEntities.get(i);
			if (entity.getEntityTypeID() == entityTypeID) {
				entities.add(entity);
			}

			// Descendants are searched whether or not the child matched, and nothing prevents
			// duplicates or cycles.
			entity.getRelatedEntitiesDeep(entityTypeID, entities);
		}

		return entities;
	}

	/**
	 * Returns the EntityFieldValue object for this entity, or null if the entity does not have any values.
	 * @param	fieldID, the specific field to retrieve the value for.
	 * @return	EntityFieldValue, the value of the field or null if no value was found for the field.
	 */
	public EntityFieldValue getFieldValue(int fieldID) {

		// An index of -1 means append; it matters only when addIfMissing is true.
		return getFieldValue(fieldID, -1, false);
	}

	/**
	 * Gets the EntityFieldValue object for this entity.
	 * @param	fieldID, the specific field ID that the value will be returned for.
	 * @param	addIfMissing, If the field value is missing and this is true then a new entity field value
	 *				object will be created and returned.
	 * @return	EntityFieldValue, the entity field value for the specified fieldID. Null if addIfMissing is false
	 *				and no value for the field is in the entity.
	 */
	public EntityFieldValue getFieldValue(int fieldID, boolean addIfMissing) {

		return getFieldValue(fieldID, -1, addIfMissing);
	}

	/**
	 * Gets the EntityFieldValue object for this entity.
	 * @param	fieldID, the specific field ID that the value will be returned for.
	 * @param	index, the position at which a newly created value is inserted; out of range appends it.
	 * @param	addIfMissing, If the field value is missing and this is true then a new entity field value
	 *				object will be created and returned.
	 * @return	EntityFieldValue, the entity field value for the specified fieldID. Null if addIfMissing is false
	 *				and no value for the field is in the entity.
	 */
	public EntityFieldValue getFieldValue(int fieldID, int index, boolean addIfMissing) {

		EntityFieldValue fValue = null;

		for (int i = 0; (fieldValues != null) && (i < fieldValues.size()); i++) {

			EntityFieldValue aFValue = (EntityFieldValue)fieldValues.get(i);
			// Only the first value with this field ID is returned; later duplicates are ignored.
			if (aFValue.getFieldID() == fieldID) {

				fValue = aFValue;
				break;
			}
		}

		if ( (fValue == null) && addIfMissing ) {

			fValue = new EntityFieldValue(fieldID);

			if (fieldValues == null) {

				fieldValues = new Vector(1);
			}

			// An index equal to size() appends. Negative or too-large indexes fall back to
			// appending instead of throwing.
			if ( (index >= 0) && (index <= fieldValues.size()) ) {

				fieldValues.add(index, fValue);
			}else {

				fieldValues.add(fValue);
			}
		}

		return fValue;
	}

	/**
	 * Gets the EntityFieldValue object for this entity, searching this entity first and then
	 *	the related entities nested inside it, recursively.
	 * @param	fieldID, the specific field ID that the value will be returned for.
	 * @return	EntityFieldValue, the first entity field value found for the specified fieldID, or null
	 *				if none was found.
	 */
	public EntityFieldValue getFieldValueDeep(int fieldID) {

		// Own values take precedence over related ones, and related entities are searched
		// depth-first in list order.
		for (int i = 0; (fieldValues != null) && (i < fieldValues.size()); i++) {

			EntityFieldValue aFValue = (EntityFieldValue)fieldValues.get(i);
			if (aFValue.getFieldID() == fieldID) {

				return aFValue;
			}
		}

		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {

			EntityFieldValue aFValue = ((Entity)relEntities.get(i)).getFieldValueDeep(fieldID);
			if (aFValue != null) {

				return aFValue;
			}

		}

		return null;
	}

	/**
	 * Gets a list of field values for this entity.  These are all the values that
	 * are physically in the list associated with this entity.
	 * @return A list of EntityFieldValues or null
	 */
	public List getFieldValues() {

		return fieldValues;
	}

	/**
	 * Get a new list, with the same entities, of fieldValues.
	 * @return A copied list of EntityFieldValues or null
	 */
	public List getFieldValuesCopy() {

		if (fieldValues != null) {

			return new Vector(fieldValues);
		}else {

			return null;
		}
	}

	/**
	 * Gets a list of field values for this entity.  This includes all the field
	 * values in this entity but all nested related entities are recursed and their
	 * values are included as well.
	 * @return A flat list of EntityFieldValues
	 */
	public List getFieldValuesDeep() {
		List collectedValues = new Vector();
		getFieldValuesDeep(collectedValues);
		return collectedValues;
	}

	/**
	 * Gets a list of field values for this entity and all its related entities.  This includes all the field
	 * values in this entity but all nested related entities are recursed and their
	 * values are added to the provided list.
     * @param collectedValues
	 */
	public void getFieldValuesDeep(List collectedValues) {
		// A null collector skips only the local add; recursion still runs, though nothing is
		// collected.
		if (collectedValues != null) {
			if (fieldValues != null) {
				collectedValues.addAll(fieldValues);
			}
		}
		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {
			((Entity)relEntities.get(i)).getFieldValuesDeep(collectedValues);
		}
	}

	/**
	 * Gets a list of field values for this entity and all its related entities for a particular field.
	 *	This includes all the field values in this entity but all nested related entities are recursed and their
	 *	values are included as well.
	 * @param	fieldID, the field ID that the values should be returned for.
	 * @return	List, a list of EntityFieldValue objects for the specified field, and for all related entities
	 *				of this entity. This will contain no EntityFieldValue objects if none were found.
	 */
	public List getFieldValuesDeep(int fieldID) {
		List collectedValues = new Vector();
		getFieldValuesDeep(collectedValues, fieldID);
		return collectedValues;
	}

	/**
	 * Gets a list of field values for this entity and all its related entities for a particular field.
	 *	This includes all the field values in this entity but all nested related entities are recursed and their
	 *	values are included as well.
	 * @param	fieldID, the field ID that the values should be returned for.
	 * @param	collectedValues work srtucutre into whch all values of this field are stuffed into.
	 */
	public void getFieldValuesDeep( List collectedValues, int fieldID) {
		if (collectedValues != null) {
			if (fieldValues != null) {
				EntityFieldValue aFValue;
				for (int i = 0; (fieldValues != null) && (i < fieldValues.size()); i++) {
					aFValue  = (EntityFieldValue)fieldValues.get(i);
					if (aFValue.getFieldID() == fieldID) {
						collectedValues.add(aFValue);
					}
				}
			}
		}
		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {
			((Entity)relEntities.get(i)).getFieldValuesDeep(collectedValues, fieldID);
		}
	}

	/**
	 * getValueCountDeep
	 * @return int representation of how many values deeply (including related entities)
	 */
	public int getValueCountDeep() {
		int valueCount = 0;

		EntityFieldValue fValue;
		for (int i = 0; (fieldValues != null) && (i < fieldValues.size()); i++) {
			fValue = (EntityFieldValue)fieldValues.get(i);
			// Null entries or null value lists are skipped instead of counted or allowed to throw.
			if (fValue == null || fValue.getValues() == null) {
				continue;
			}
			valueCount += fValue.getValues().size();
		}

		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {
			valueCount += ((Entity)relEntities.get(i)).getValueCountDeep();
		}

		return valueCount;
	}

	/**
	 * Gets a list of Entity objects contained in this entity and all of its related entities.
	 * @return A list of entities.
	 */
	public List getEntityList() {

		List entities = new Vector();
		getEntityList(entities);

		return entities;
	}

	/**
	 * Gets a list of Entity objects contained in this entity and all of its related entities.
	 * @param entities
	 */
	public void getEntityList(List entities) {

		if (entities != null) {
			// The contains check uses equals(), so key-equal entities are collected once, and
			// cycles are cut off because revisited entities are already present.
			if (!entities.contains(this)) {
				entities.add(this);
				// The children are walked only when this entity is newly added, so a cycle or a
				// shared subtree is walked once.
				for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {
					((Entity)relEntities.get(i)).getEntityList(entities);
				}
			}
		}
	}

	/**
	 * Gets the top most parent for this entity.
	 * @return	Entity, The top most parent entity.
	 */
	public Entity getTopmostParent() {

		Entity topmostParent = this.getParentEntity();

		if (topmostParent == null) {

			return this;
		}

		// This follows only the primary parent chain. A cycle in parentEntity links would loop
		// forever.
		while (topmostParent.getParentEntity() != null) {

			topmostParent = topmostParent.getParentEntity();
		}

		return topmostParent;
	}

	/**
	 * Gets the second-highest parent entity ID for this entity, that is, the top-most parent
	 * 	of the related structure this entity is part of. For entities without a parent, this will return 0.
	 * @return	long, The top most second-class parent entity ID.
	 */
	public long getSecondClassParentEntityID() {

		if (this.getParentEntity() == null) {

			// A root entity returns 0, which isTempEntityID also treats as temporary.
			return 0;
		}

		Entity topmostParent = this.getParentEntity();
		Entity topmostChild = this;

		while (topmostParent.getParentEntity() != null) {

			topmostChild = topmostParent;
			topmostParent = topmostParent.getParentEntity();
		}

		// For a chain C -> B -> A (root), calling this on C returns B's ID, the child directly
		// under the root.
		return topmostChild.getEntityID();
	}

	/**
	 * Gets a list of reference objects associated with this entity.
	 * See addReferenceObject for a description regarding the contents of the list.
	 * @return	List
	 */
	public List getReferenceObjects() {

		return referenceObjs;
	}

	/**
	 * sortFieldValues
	 */
	public void sortFieldValues(){
		EntityFieldValue.sortEntityFieldValues( this.fieldValues );
	}
	/**
	 * Severs the directly related entities from this entity, clearing their parent entity and all their
	 *	registered parents, so they will no longer know about each other.
	 */
	public void severRelatedEntities() {

		// Unlike removeAllRelatedEntities, this wipes every parent of each child, not just this
		// one.
		for (int i = 0; (relEntities != null) && (i < relEntities.size()); i++) {

			((Entity)relEntities.get(i)).setParentEntity(null);
			((Entity)relEntities.get(i)).removeAllParentEntities();
		}

		if (relEntities != null) {

			relEntities.clear();
		}
	}

	/**
	 * Only the first occurrence in each list is replaced. The replacement's own parent links are
	 * not updated.
	 */
	public void replaceEntity(Entity find, Entity replace) {
		if (relEntities != null) {
			int index = relEntities.indexOf(find);
			if (index > -1) {
				relEntities.set(index, replace);
			}
		}

		if (parentEntities != null) {
			int index = parentEntities.indexOf(find);
			if (index > -1) {
				parentEntities.set(index, replace);
			}
		}
	}

	/**
	 * Compares this object with the specified object for equality.
	 * @param	obj, The reference object with which to compare.
	 * @return	boolean, true if this object "is equal to" the specified object, else false.
	 */
	public boolean equals(Object obj) {

		if (obj instanceof Entity) {

			// Entities are equal when their key strings (type, ID and collection) match. No
			// hashCode consistent with this is defined, so hash-based collections may not find
			// equal entities.
			return InsightUtilities.compareStrings(this.getEntityKeyString(), ((Entity)obj).getEntityKeyString()) == 0;
		}

		return (this == obj);
	}

	/* (non-Javadoc)
	 * @see com.talrabex.insight.server.inscribe.EntityKey#getEntityTypeID()
	 */
	public int getEntityTypeID() {

		return entityTypeID;
	}

	/* (non-Javadoc)
	 * @see com.talrabex.insight.server.inscribe.EntityKey#getEntityID()
	 */
	public long getEntityID() {

		return entityID;
	}

	/* (non-Javadoc)
	 * @see com.talrabex.insight.server.CollectionKey#getInstitutionID()
	 */
	public String getInstitutionID() {

		return institutionID;
	}

	/* (non-Javadoc)
	 * @see com.talrabex.insight.server.CollectionKey#getCollectionID()
	 */
	public String getCollectionID() {

		return collectionID;
	}

	/* (non-Javadoc)
	 * @see com.talrabex.insight.server.CollectionKey#getVCID()
	 */
	public String getVCID() {

		return vcID;
	}

	/* (non-Javadoc)
	 * @see com.talrabex.insight.server.inscribe.EntityKey#getEntityKeyString()
	 */
	public String getEntityKeyString() {

		if (InsightUtilities.isEmpty(entityKeyString)) {

			// An empty cached string is also treated as missing, so it is recomputed.
			entityKeyString = EntityKeyWrapper.getEntityKeyString(this);
		}

		return entityKeyString;
	}

	/* (non-Javadoc)
	 * @see com.talrabex.insight.server.CollectionKey#toKeyString()
	 */
	public String toKeyString() {

		return CollectionKeyWrapper.toKeyString(this);
	}

	public int compareTo(Object o) {

		// The comparison ignores case, unlike equals(), and it throws ClassCastException for
		// objects that are not an EntityKey.
		return (getEntityKeyString().compareToIgnoreCase(((EntityKey)o).getEntityKeyString()));
	}
}
