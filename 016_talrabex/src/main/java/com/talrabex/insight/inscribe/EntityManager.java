package com.talrabex.insight.inscribe;

import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.inscribe.entitymediamap.MapRecord;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldChange;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityKeyWrapper;
import com.talrabex.insight.server.inscribe.EntityLock;
import com.talrabex.insight.server.inscribe.EntityMapChange;
import com.talrabex.insight.server.inscribe.EntityMediaMapChange;
import com.talrabex.insight.server.inscribe.EntityRelationship;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.EntityTypeKey;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
*	Manages the intermediary between the Entity User Interface Components and
*	lower-level Entity model functions.  This manager also keeps a cache of
* entity records and provides/saves them as needed.
*/
public class EntityManager
{
	/** Holds the singularity of this EntityManager. */
	public static EntityManager instance = null;

	/** A List of EntityType objects to deal with. */
	protected List entityTypes;

	/** A List of EntityRelationship objects between entity types. */
	protected List entityTypeRelationships;

	/**
	* A List of all Field objects available within the system.
	*/
	protected List fields;

	/**
	* Called in initialize to configure the manager object.
	*
	* @param- entityTypes, the EntityType objects to deal with.
	* @param- entityTypeRelationships, the EntityRelationship objects between entity types.
	* @param- fields, all Field objects available within the system.
	*/
	public static void configure(List entityTypes, List entityTypeRelationships, List fields)
	{
		instance = new EntityManager(entityTypes, entityTypeRelationships, fields);
	}

	/**
	* Called to retrieve the singularity of this EntityManager.
	*
	* @return- the configured EntityManager, or null if not configured.
	*/
	public static EntityManager getInstance()
	{
		return instance;
	}

	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("EntityManager: " + msg,level);
	}


	public static EntityMediaMapChange convertToEntityMediaMapChange(MapRecord mr)
	{
		EntityMediaMapChange emChange = null;

		if(mr != null)
		{
			int entityTypeID = ((EntityKey)mr.getObjectA()).getEntityTypeID();
			long entityID = ((EntityKey)mr.getObjectA()).getEntityID();
			long mediaID = ((MediaSearchResult)mr.getObjectB()).getMediaID();

			// Mapping type 0 gives change type 1, and 1 gives 2. Any other value leaves 0. Object
			// A must be an EntityKey and object B a MediaSearchResult, or the casts throw.
			int changeType = EntityChange.CHANGE_TYPE_UNKNOWN;

			if(mr.getMappingType() == 0)
				changeType = EntityChange.CHANGE_TYPE_NEW;

			else if(mr.getMappingType() == 1)
				changeType = EntityChange.CHANGE_TYPE_DELETED;

			// Temporary change IDs come from EntityChange, and a new SimpleDate stamps the change
			// with the current time.
			emChange = new EntityMediaMapChange(EntityChange.getNextTempChangeID(),
				changeType, 1, -1, false, false,
				entityTypeID, entityID, -1, new SimpleDate(), mediaID);
		}

		return emChange;
	}


	public static EntityFieldChange createNewFieldChange(int changeType, EntityKey entityKey,
		int fieldID, String fieldValue)
	{
		// Uses the same fixed constructor values as convertToEntityMediaMapChange, differing only
		// in the field ID and value.
		return new EntityFieldChange(EntityChange.getNextTempChangeID(),
			changeType, 1, -1, false, false,
			entityKey.getEntityTypeID(), entityKey.getEntityID(), -1, new SimpleDate(), fieldID,
			fieldValue);
	}


	public static void sortEntityFields(List eFields)
	{
		EntityField.sortEntityFields(eFields);
	}


	public static void sortEntityFieldValues(List eFieldValues)
	{
		EntityFieldValue.sortEntityFieldValues(eFieldValues);
	}


	/**
	* Collection used for caching records from the db.
	*/
	protected Map entityRecordCache = new TreeMap();


	/**
	* Collection used for storing locks for editor windows
	*/
	protected Map entityIntraLockTable = new TreeMap();


	/**
	* Called to initialize the instance of this object and it's associated fields
	*/
	private EntityManager(List entityTypes, List entityTypeRelationships, List fields)
	{
		this.entityTypes = entityTypes;
		this.entityTypeRelationships = entityTypeRelationships;
		this.fields = fields;

		setEntityTypeFields();
	}


	/**
	* Associates the full fields to the EntityTypeField objects found in each
	* EntityType.  Note that you can only set the ApprovalLevel once the User
	* Privileges have been set.
	*/
	protected void setEntityTypeFields()
	{
		EntityType type;
		EntityField entityField;

		List entityFields;

		for(int i=0; entityTypes != null && i < entityTypes.size(); i++)
		{
			type = (EntityType)entityTypes.get(i);

			if(type != null)
			{
				entityFields = type.getEntityFields();

				for(int j=0; entityFields != null && j < entityFields.size(); j++)
				{
					entityField = (EntityField)entityFields.get(j);
					// getField returns null for an ID not in the fields list, and the EntityField
					// then has no Field. isEntityFieldValueValid rejects such fields.
					entityField.setField(getField(entityField.getFieldID()));

					int restrictionLevel = entityField.getRestrictionLevel();
					if(restrictionLevel > 0)
					{
						// A user whose approval level is below the field's restriction level
						// cannot edit the field.
						entityField.setReadOnly((InsightMede.PRIVILEGES.getApprovalLevel() < restrictionLevel));
					}
					else
					{
						entityField.setReadOnly(false);
					}
				}
			}
		}
	}


	/**
	* Convenience method to return the EntityField based upon its entity type ID and field ID.
	*/
	public EntityField getEntityField(int entityTypeID, int fieldID)
	{
		return getEntityField(getEntityType(entityTypeID), fieldID);
	}


	/**
	* Convenience method to return the EntityField based upon its entity type and field ID.
	*/
	public EntityField getEntityField(EntityType type, int fieldID)
	{
		List entityFields;
		EntityField eField;

		if(type != null)
		{
			entityFields = type.getEntityFields();

			for(int j=0; entityFields != null && j < entityFields.size(); j++)
			{
				eField = (EntityField)entityFields.get(j);
				if(eField.getFieldID() == fieldID)
					return eField;
			}
		}

		return null;
	}


	/**
	* Convenience method to return the EntityFields based upon its entity type ID.
	*/
	public List getOrderedEntityFieldsDeep(int entityTypeID)
	{
		return getOrderedEntityFieldsDeep(getEntityType(entityTypeID));
	}


	/**
	* Convenience method to return the EntityFields based upon its entity type.
	*/
	public List getOrderedEntityFieldsDeep(EntityType entityType)
	{
		List orderedFields = new Vector(0);

		if(entityType != null)
		{
			orderedFields = entityType.getEntityFieldsDeep();
			sortEntityFields(orderedFields);
		}

		return orderedFields;
	}


	/**
	* Convenience method to return ordered EntityFields associated with the entityType and
	* related one level out.  Ordered as defined via the EntityTypeField entity.
	*
	* @param- entityTypeID, the id of the entity type to return.
	* @return- the Vecotr of EntityTypeField objects in the proper order associated with the EntityType.
	*/
	public List getOrderedEntityFieldsOneLevelDeep(int entityTypeID)
	{
		return getOrderedEntityFieldsOneLevelDeep(getEntityType(entityTypeID));
	}


	/**
	* Convenience method to return ordered EntityFields associated with the entityType and
	* related one level out.  Ordered as defined via the EntityTypeField entity.
	*
	* @param- entityType, the entityType to return ordered entityField objects upon.
	* @return- the Vecotr of EntityTypeField objects in the proper order associated with the EntityType.
	*/
	public List getOrderedEntityFieldsOneLevelDeep(EntityType entityType)
	{
		List orderedFields = new Vector(0);

		if(entityType != null)
		{
			orderedFields = entityType.getEntityFieldsCopy();

			if (orderedFields == null)
				orderedFields = new Vector(0);

			List relEntityTypes = entityType.getRelatedEntityTypes();
			List eFields;

			for(int i=0; relEntityTypes != null && i < relEntityTypes.size(); i++)
			{
				eFields = ((EntityType)relEntityTypes.get(i)).getEntityFields();

				if(eFields != null)
					orderedFields.addAll(eFields);
			}

			sortEntityFields(orderedFields);
		}

		return orderedFields;
	}


	/**
	* Convenience method to return ordered Vector of both EntityTypes and
	* EntityFields associated with the entityType and related one level out.  Ordered as
	* defined via the EntityTypeField entity.
	*
	* @param- entityTypeID, the id of the entity type to return.
	* @return- the Vecotr of EntityField and EntityType objects in the proper order.
	*/
	public List getOrderedFieldsAndEntityTypes(int entityTypeID)
	{
		List toReturn = new Vector();
		List orderedFields = getOrderedEntityFieldsOneLevelDeep(entityTypeID);

		Vector relatedEntityTypeIDs = new Vector();

		if(orderedFields != null)
		{
			int fieldEntityTypeID;
			EntityField field;

			for(int i=0; i<orderedFields.size(); i++)
			{
				field = (EntityField)orderedFields.get(i);

				fieldEntityTypeID = field.getEntityTypeID();

				if(fieldEntityTypeID == entityTypeID)
				{
					toReturn.add(field);
				}
				else
				{
					if(!relatedEntityTypeIDs.contains(fieldEntityTypeID + ""))
					{
						toReturn.add(getEntityType(fieldEntityTypeID));
						relatedEntityTypeIDs.addElement(fieldEntityTypeID + "");
					}
				}
			}
		}

		return toReturn;
	}


	public List getOrderedEntityFieldsGrouped(EntityType entityType)
	{
		return getOrderedEntityFieldsGrouped(entityType.getEntityTypeID());
	}

	/**
	* Returns the ordered EntityFields of the entity type, with the fields of each related
	* entity type expanded in place; each field ID appears only once.
	*/
	public List getOrderedEntityFieldsGrouped(int entityTypeID)
	{
		return getOrderedEntityFieldsGrouped(entityTypeID, new Vector());
	}

	private List getOrderedEntityFieldsGrouped(int entityTypeID, Vector visitedTypeIDs)
	{
		visitedTypeIDs.add(entityTypeID + "");
		List orderedFields = new Vector();
		List orderedItems = getOrderedFieldsAndEntityTypes(entityTypeID);

		EntityField eField;
		List orderedRelatedFields;

		Vector addedFieldIDs = new Vector();

		if(orderedItems == null)
			orderedItems = new Vector();

		for(int i=0; i < orderedItems.size(); i++)
		{
			if(orderedItems.get(i) instanceof EntityField)
			{
				eField = (EntityField)orderedItems.get(i);

				if(!addedFieldIDs.contains(eField.getFieldID() + ""))
				{
					addedFieldIDs.add(eField.getFieldID() + "");
					orderedFields.add(eField);
				}
			}
			else if(orderedItems.get(i) instanceof EntityType)
			{
				EntityType relType = (EntityType)orderedItems.get(i);

				if(visitedTypeIDs.contains(relType.getEntityTypeID() + ""))
					continue;

				orderedRelatedFields = getOrderedEntityFieldsGrouped(relType.getEntityTypeID(), visitedTypeIDs);

				for(int j=0; j < orderedRelatedFields.size(); j++)
				{
					eField = (EntityField)orderedRelatedFields.get(j);

					if(!addedFieldIDs.contains(eField.getFieldID() + ""))
					{
						addedFieldIDs.add(eField.getFieldID() + "");
						orderedFields.add(eField);
					}
				}
			}
		}

		return orderedFields;
	}


	/**
	* Convenience method to return ordered unique EntityTypes associated with the entityType and related one level out.
	* Ordered and Unique as defined via the EntityTypeField entity.
	*
	* @param- entityTypeID, the id of the entity type to return.
	* @return- the Vecotr of related EntityType objects in the proper order.
	*/
	public List getOrderedEntityTypes(int entityTypeID)
	{
		List toReturn = new Vector();
		List orderedFields = getOrderedEntityFieldsOneLevelDeep(entityTypeID);

		List relatedEntityTypeIDs = new Vector(0);

		if(orderedFields != null)
		{
			int fieldEntityTypeID;
			EntityField field;

			for(int i=0; i<orderedFields.size(); i++)
			{
				field = (EntityField)orderedFields.get(i);

				fieldEntityTypeID = field.getEntityTypeID();

				if(fieldEntityTypeID != entityTypeID)
				{
					if(!relatedEntityTypeIDs.contains(fieldEntityTypeID + ""))
					{
						relatedEntityTypeIDs.add(fieldEntityTypeID + "");
						toReturn.add(getEntityType(fieldEntityTypeID));
					}
				}
			}
		}

		return toReturn;
	}


	/**
	* Returns whether the current user is able to add another value to the EntityField's associated ValueList.
	*
	* @param- entityField, the EntityField to check.
	* @return- true if the user can add a new value, false, otherwise.
	*/
	public boolean isMinApprovaltoAddValue(EntityField entityField)
	{
		return InsightMede.PRIVILEGES.getApprovalLevel() >= entityField.getMinApprovalToAddValue();
	}


	/**
	* Utility function to return whether the specified value is in the specified value list or not.
	*
	* @param- entityTypeID, the ID of the entity type for which the value list is associated.
	* @param- fieldID, the ID of the field associated with the entity type.
	* @param- value, the String value to look for.
	* @return- true if the value is in the value list, false otherwise.
	*/
	public boolean isValueInValueList(int entityTypeID, int fieldID, String value)
	{
		return isValueInValueList(getEntityType(entityTypeID), fieldID, value);
	}


	/**
	* Utility function to return whether the specified value is in the specified value list or not.
	*
	* @param- typeKey, the EntityTypeKey object for which the ValueList is associated.
	* @param- fieldID, the ID of the Field in which the ValueList is associated.
	* @param- value, the String value to look for.
	* @return- true if the value is in the value list, false otherwise.
	*/
	public boolean isValueInValueList(EntityTypeKey typeKey, int fieldID, String value)
	{
		boolean valueExists = false;

		if(typeKey != null)
		{
			MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

			if(msc.areConnectionsGood())
			{
				valueExists = msc.isValueInValueList(typeKey, fieldID, value);
			}

			msc.closeConnections();
		}

		return valueExists;
	}


	/**
	* Returns the field object identified by the passed id
	*
	* @param- fieldID, the id of the field to return.
	*
	* @return- the Field associated with the passed id
	*/
	public Field getField(int fieldID)
	{
		for(int i=0; fields != null && i < fields.size(); i++)
		{
			if(((Field)fields.get(i)).fieldID == fieldID)
				return (Field)fields.get(i);
		}

		return null;
	}


	/**
	* Returns the EntityType object identified by the given id, from the populated list, of null if not found
	*
	* @param- typeID, the id of the entity type to return.
	*
	* @return- the EntityType associated with the passed id
	*/
	public EntityType getEntityType(int typeID)
	{
		for(int i=0; entityTypes != null && i < entityTypes.size(); i++)
		{
			if(((EntityType)entityTypes.get(i)).getEntityTypeID() == typeID)
				return (EntityType)entityTypes.get(i);
		}

		return null;
	}


	/**
	* Returns the (first) EntityType object found that matches the specified type name.
	*
	* @param- name, the name of the entity type to return.
	*
	* @return- the EntityType associated with the passed name
	*/
	public EntityType getEntityType(String name)
	{
		EntityType aType;

		// The first match by name wins, ignoring case. A null name always gives null.
		for(int i=0; name != null && entityTypes != null && i < entityTypes.size(); i++)
		{
			aType = (EntityType)entityTypes.get(i);

			if(aType.getName() != null && aType.getName().equalsIgnoreCase(name))
				return aType;
		}

		return null;
	}


	/**
	* Returns all entity types.
	*
	* @return- a List of EntityType objects.
	*/
	public List getEntityTypes()
	{
		return entityTypes;
	}


	/**
	* Returns the primary entity type associated with all entities of Insight Mede.
	*
	* @return- the primary EntityType object for the system.
	*/
	public EntityType getPrimaryEntityType()
	{
		EntityType type;

		EntityType primaryType = null;

		for(int i=0; entityTypes != null && i < entityTypes.size(); i++)
		{
			type = (EntityType)entityTypes.get(i);

			if(type.isPrimaryType())
			{
				primaryType = type;
				break;
			}
		}

		return primaryType;
	}


	/**
	* Returns all accessible entity types.  Accessibility is based upon the user's
	* appoval level.
	*
	* @return- a List of EntityType objects.
	*/
	public List getAccessibleEntityTypes()
	{
		EntityType type;

		List accessible = new Vector(0);

		for(int i=0; entityTypes != null && i < entityTypes.size(); i++)
		{
			type = (EntityType)entityTypes.get(i);

			if(InsightMede.PRIVILEGES.getApprovalLevel() >= type.getRestrictionLevel())
				accessible.add(type);
		}

		return accessible;
	}


	/**
	* Returns all accessible entity types that are associated with Media Live Published content.
	* Accessibility is based upon the user's appoval level and whether the related type is allowing
	* media published via an associated EntityRelationship.  The primary type is always included
	* when accessible.
	*
	* @return- a List of EntityType objects.
	*/
	public List getAccessibleMediaPublishedEntityTypes()
	{
		EntityType type;
		EntityType primaryEntityType;

		List mediaPublishedTypes = new Vector(0);
		List accessibleTypes = getAccessibleEntityTypes();
		EntityRelationship relationship;

		primaryEntityType = getPrimaryEntityType();

		for(int i=0; accessibleTypes != null && i < accessibleTypes.size(); i++)
		{
			type = (EntityType)accessibleTypes.get(i);

			if(type.isPrimaryType())
			{
				mediaPublishedTypes.add(type);
			}
			else
			{
				relationship = getEntityRelationship(primaryEntityType, type);

				if(relationship != null && relationship.getPublishRelatedMedia())
					mediaPublishedTypes.add(type);
			}
		}

		return mediaPublishedTypes;
	}


	/**
	* Returns true if the current user has access to the passed EntityType or false, otherwise.
	*
	* @return- true if the current user has access to the passed EntityType or false, otherwise.
	*/
	public boolean isEntityTypeAccessible(EntityType type)
	{
		if(type != null)
		{
			return (InsightMede.PRIVILEGES.getApprovalLevel() >= type.getRestrictionLevel());
		}

		return false;
	}


	/**
	* Returns all entity types that are not marked as vocabulary types from the passed list.
	*
	* @return- a List of EntityType objects
	*/
	public Vector getNonVocabRelatedEntityTypes(List relatedEntityTypes)
	{
		Vector entityTypes = new Vector();

		if(relatedEntityTypes != null && relatedEntityTypes.size() > 0)
		{
			EntityType relatedEntityType;

			for(int i=0; i<relatedEntityTypes.size(); i++)
			{
				relatedEntityType = (EntityType)relatedEntityTypes.get(i);

				if(!relatedEntityType.isVocabulary())
					entityTypes.add(relatedEntityType);
			}
		}

		return entityTypes;
	}


	/**
	* Returns all entity types that are marked as vocabulary types from the passed list.
	*
	* @return- a List of EntityType objects
	*/
	public Vector getVocabRelatedEntityTypes(List relatedEntityTypes)
	{
		Vector entityTypes = new Vector();

		if(relatedEntityTypes != null && relatedEntityTypes.size() > 0)
		{
			EntityType relatedEntityType;

			for(int i=0; i<relatedEntityTypes.size(); i++)
			{
				relatedEntityType = (EntityType)relatedEntityTypes.get(i);

				if(relatedEntityType.isVocabulary())
					entityTypes.add(relatedEntityType);
			}
		}

		return entityTypes;
	}


	/**
	* Returns the EntityRelationship between the specified type and the related EntityType,
	* if it exists or null, otherwise.
	*
	* @param- entityType, the base EntityType to interrogate.
	* @param- relEntityType, the related EntityType to return information on.
	*
	* @return- the related EntityRelationship if found and null, otherwise.
	*/
	public EntityRelationship getEntityRelationship(EntityType entityType, EntityType relEntityType)
	{
		if(entityType != null && relEntityType != null)
			return getEntityRelationship(entityType.getEntityTypeID(), relEntityType.getEntityTypeID());

		return null;
	}


	/**
	* Returns the EntityRelationship between the specified type and the related EntityTypeID,
	* if it exists or null, otherwise.
	*
	* @param- entityTypeID, the id of the base EntityType to interrogate.
	* @param- relEntityTypeID, the id of the related EntityType to return information on.
	*
	* @return- the related EntityRelationship if found and null, otherwise.
	*/
	public EntityRelationship getEntityRelationship(int entityTypeID, int relEntityTypeID)
	{
		EntityRelationship er;

		for(int i=0; entityTypeRelationships != null && i < entityTypeRelationships.size(); i++)
		{
			er = (EntityRelationship)entityTypeRelationships.get(i);

			// Relationships are directional. A lookup matches only when entityTypeID is the base
			// and relEntityTypeID is the related type, so swapped arguments find nothing.
			if(er.getEntityTypeID() == entityTypeID && er.getRelEntityTypeID() == relEntityTypeID)
				return er;
		}

		return null;
	}


	/**
	* Returns the number of related entity instances allowed between the specified type and the related EntityType,
	* if it exists or -1, otherwise.
	*
	* @param- entityType, the base EntityType to interrogate.
	* @param- relEntityType, the related EntityType to return information on.
	*
	* @return- the related entity instance count allowance.
	*/
	public int getRelatedEntityInstancesAllowed(EntityType entityType, EntityType relEntityType)
	{
		if(entityType != null && relEntityType != null)
			return getRelatedEntityInstancesAllowed(entityType.getEntityTypeID(), relEntityType.getEntityTypeID());

		return -1;
	}


	/**
	* Returns the number of related entity instances allowed between the specified type and the related EntityTypeID,
	* if it exists or -1, otherwise.
	*
	* @param- entityTypeID, the id of the base EntityType to interrogate.
	* @param- relEntityTypeID, the id of the related EntityType to return information on.
	*
	* @return- the related entity instance count allowance.
	*/
	public int getRelatedEntityInstancesAllowed(int entityTypeID, int relEntityTypeID)
	{
		// -1 means no relationship exists between the two types.
		int allowed = -1;

		EntityRelationship relationship = getEntityRelationship(entityTypeID, relEntityTypeID);

		if(relationship != null)
		{
			allowed = relationship.getRelatedEntityInstancesAllowed();
		}

		return allowed;
	}


	/**
	* Returns all top-level entities sitting of the cache.  "Top-level" entities are those
	* that have no parent entity association.
	*
	* @return- a List of all top-level Entity objects sitting in cache.
	*/
	public List getTopLevelEntities()
	{
		List topLevelEntities = new Vector(0);

		if(entityRecordCache != null)
		{
			Iterator itr = entityRecordCache.values().iterator();
			Entity entity;

			while(itr != null && itr.hasNext())
			{
				entity = (Entity)itr.next();

				if(entity.getParentEntities() == null || entity.getParentEntities().size() == 0)
					topLevelEntities.add(entity);
			}
		}

		return topLevelEntities;
	}


	/**
	* Returns a List of Entities for the EntityKeys specified, taken from the cache
	* where present and otherwise retrieved from the server.
	*
	* @param- entityKeys, a List consisting of EntityKey objects to return.
	*
	* @return- a List of Entity objects that are associated with the entity keys specified.
	*/
	public synchronized List getEntities(List entityKeys)
	{
		List entities = new Vector(entityKeys == null ? 0 : entityKeys.size());
		List entityKeysToGather = new Vector(0);
		EntityKey key;
		Entity entity;

		for(int i=0; entityKeys != null && i<entityKeys.size(); i++)
		{
			key = (EntityKey)entityKeys.get(i);

			entity = (Entity)entityRecordCache.get(key.getEntityKeyString());

			if(entity == null)
				entityKeysToGather.add(key);
			else
				entities.add(entity);
		}

		if(entityKeysToGather != null && entityKeysToGather.size() > 0)
		{
			List gatheredEntities = null;
			// One client is opened per call and always closed, whether or not the connections were
			// good. If they were not, the uncached keys are silently missing from the result.
			MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

			if(msc.areConnectionsGood())
			{
				gatheredEntities = msc.getEntities(entityKeysToGather);
			}

			msc.closeConnections();

			for(int i=0; gatheredEntities != null && i<gatheredEntities.size(); i++)
			{
				entity = (Entity)gatheredEntities.get(i);

				addEntityToCache(entity);
				entities.add(entity);
			}
		}

		return entities;
	}


	/**
	* Returns the Entity object identified by the passed id, looking in the
	* cache first then retrieving from the server.
	*
	* @param- entityTypeID, the id of the entity type to return.
	* @param- entityID, the id of the entity to return.
	*
	* @return- the Entity object associated with the passed id
	*/
	public Entity getEntity(int entityTypeID, long entityID)
	{
		return getEntity(new EntityKeyWrapper(entityTypeID, entityID, InsightMede.MEDE_COLLECTION));
	}


	/**
	* Returns the Entity object identified by the specified entityKey.
	*
	* @param- entityKey, the key of the entity to return.
	*
	* @return- the Entity object associated with the passed key
	*/
	public Entity getEntity(EntityKey entityKey)
	{
		Entity entityInCache = null;

		if(entityKey != null)
		{
			List entityKeys = new Vector(1);
			entityKeys.add(entityKey);

			List entities = getEntities(entityKeys);

			if(entities != null && entities.size() > 0)
				entityInCache = (Entity)entities.get(0);
		}

		return entityInCache;
	}


	/**
	* Removes the cached entry matching the passed entity from the Manager's cache,
	* so that it is retrieved again the next time it is requested.
	*
	* @param- entity, the Entity whose cached entry is removed.
	*/
	public synchronized void replaceEntity(Entity entity)
	{
		if(entity != null)
		{
			entityRecordCache.remove(entity.getEntityKeyString());
		}
	}


	/**
	* Returns the entity with the given field value, preferring the cached instance.
	*/
	public synchronized Entity getEntityByFieldValue(EntityTypeKey typeKey, int fieldID, String value,
		MutableInteger outResultCnt)
	{
		Entity entityInCache;
		Entity entity = null;

		if(typeKey != null)
		{
			MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

			if(msc.areConnectionsGood())
			{
				entity = msc.getEntityByFieldValue(typeKey, fieldID, value);

				if(outResultCnt != null)
					outResultCnt.setValue(msc.getRecordCount());
			}

			msc.closeConnections();

			if(entity != null)
			{
				entityInCache = (Entity)entityRecordCache.get(entity.getEntityKeyString());

				if(entityInCache == null)
					addEntityToCache(entity);
				else
					entity = entityInCache;
			}
		}

		return entity;
	}


	/**
	* Returns a page of entities with the given field value, replacing each with its
	* cached instance where one exists.
	*/
	public synchronized List getEntitiesByFieldValue(EntityTypeKey typeKey, int fieldID, String value,
		int start, int length, MutableInteger outResultCnt)
	{
		Entity entityInCache;
		List entities = null;
		Entity entity;

		if(typeKey != null)
		{
			MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

			if(msc.areConnectionsGood())
			{
				entities = msc.getEntitiesByFieldValue(typeKey, fieldID, value, start, length);

				if(outResultCnt != null)
					outResultCnt.setValue(msc.getRecordCount());
			}

			msc.closeConnections();

			for(int i=0; entities != null && i<entities.size(); i++)
			{
				entity = (Entity)entities.get(i);

				entityInCache = (Entity)entityRecordCache.get(entity.getEntityKeyString());

				if(entityInCache == null)
					addEntityToCache(entity);
				else
					entities.set(i, entityInCache);
			}
		}

		// Null when typeKey is null or the connection failed, not an empty list.
		return entities;
	}


	/**
	* Returns a new Entity object ready for editing.  This object is not created
	* into persistent storage until saved to the server via the saveEntity() function.
	*
	* @return- the newly created Entity Object
	*/
	public Entity getNewEntity(int entityTypeID)
	{
		return getNewEntity(getEntityType(entityTypeID));
	}


	/**
	* Returns a new Entity object ready for editing.  This object is not created
	* into persistent storage until saved to the server via the saveEntity() function.
	*
	* @return- the newly created Entity Object
	*/
	public Entity getNewEntity(EntityType type)
	{
		Entity newEntity = null;

		if(type != null)
		{
			newEntity = new Entity(type.getEntityTypeID(), Entity.getNextTempEntityID());
			newEntity.setCollectionKey(type);

			//enforce our relationships with all the entity object
			setEntityDependencies(newEntity);
		}

		return newEntity;
	}


	/**
	* Convenience method to determine whether the passed EntityChangeList results in
	* the creation of a duplicate Entity.
	*
	* @param changeList, the EntityChangeList to determine if creating a duplicate entity.
	* @return- true if a duplicate entity would be created if saved to to the db,
	* 					false, otherwise or if the entity could not be validated.
	*/
	public boolean isDuplicateEntity(EntityChangeList changeList)
	{
		if(changeList != null)
		{
			// Works on a copy with the pending changes applied, so the checked entity is not
			// modified. Dependencies are set deeply because the duplicate check receives the whole
			// related graph.
			Entity updatedEntity = changeList.getUpdatedEntityCopy();
			setEntityDependenciesDeep(updatedEntity);

			List dupes = getKeysOfDuplicateEntities(updatedEntity);

			return (dupes != null && dupes.size() > 0);
		}

		return false;
	}


  /**
  * Returns the keys of the entities in the db that the passed Entity duplicates.
  *
  * @param entity, the Entity to return duplicates for.
  * @return- a List of the keys of the duplicate entities, empty if none were found or
	* 					the entity could not be validated.
  */
  public List getKeysOfDuplicateEntities(Entity entity)
  {
	  // Stays empty when the entity is null or the connection fails, so a failed check reads as
	  // "no duplicates".
	  List entityDupes = new Vector(0);

	  if(entity != null)
	  {
		  MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		  if(msc.areConnectionsGood())
		  {
			  entityDupes = msc.getKeysOfDuplicateEntities(entity);
		  }

		  msc.closeConnections();
	  }

	  return entityDupes;
  }


  /**
  * Returns the entity's caption values based upon the MedePreferences EntityPreferenceRecord for the specified entity's
  * entity type ID.
  *
  * @return- a List of string objects that represent the captions for the specified entity key.
  */
  public List getEntityCaptions(EntityKey key)
  {
		Entity entity;
  	EntityFieldValue fValue;

  	List captions = new Vector(0);

  	if(key != null)
  	{
  		entity = getEntity(key);

  		if(entity != null)
  		{
  			List captionFields = MedePreferences.getInstance().getEntityPreferencesCaptionFields(key.getEntityTypeID());

  			if(InsightUtilities.isNonEmpty(captionFields))
  			{
  				for(int i=0; i<captionFields.size(); i++)
  				{
  					// Produces one caption per configured caption field and uses "" when the
  					// entity has no value, so captions stay aligned with the caption fields.
  					fValue = entity.getFieldValue(((EntityField)captionFields.get(i)).getFieldID());

  					if(fValue != null)
  						captions.add(fValue.getValue());
  					else
  						captions.add("");
  				}
				}
			}
  	}

  	return captions;
  }



	/**
	* Adds the passed entity to the cache.
	*/
	protected synchronized void addEntityToCache(Entity entity)
	{
		if(entity != null)
		{
			Entity entityInCache = (Entity)entityRecordCache.get(entity.getEntityKeyString());

			if(entityInCache == entity)
				return;

			if(entityInCache == null)
			{
				// Only a first-seen entity gets its dependencies set here; an entity already
				// cached was set up when it was first added.
				entityRecordCache.put(entity.getEntityKeyString(), entity);

				//enforce our relationships with all the entity object
				setEntityDependencies(entity);
			}
			else
			{
				//point all parents to the new entity from the cache
				List parentEntities = entity.getParentEntities();
				Entity parentEntity;

				for(int i=0; parentEntities != null && i<parentEntities.size(); i++)
				{
					parentEntity = (Entity)parentEntities.get(i);
					parentEntity.replaceEntity(entity, entityInCache);
				}

				//point all child entities to the new entity from the cache
				List relEntities = entity.getRelatedEntities();
				Entity relEntity;

				for(int i=0; relEntities != null && i<relEntities.size(); i++)
				{
					relEntity = (Entity)relEntities.get(i);
					relEntity.replaceEntity(entity, entityInCache);
				}
			}

			// Runs for both the new and the already-cached case, so related entities reached only
			// through a fresh copy still enter the cache. Recursion ends on a cycle because the
			// instance already held in the cache returns early above.
			List relEntities = entity.getRelatedEntities();
			Entity relEntity;

			for(int i=0; relEntities != null && i<relEntities.size(); i++)
			{
				relEntity = (Entity)relEntities.get(i);

				addEntityToCache(relEntity);
			}
		}
	}


	/**
	* Associates the passed entity with its EntityType, makes sure it has a field value
	* for each of the type's EntityFields, and sets the full Field on each field value.
	*/
	protected void setEntityDependencies(Entity entity)
	{
		if(entity != null)
		{
			//set all entity type field object depencies
			EntityType type = getEntityType(entity.getEntityTypeID());
			entity.setEntityType(type);

			if(type != null)
			{
				List fields = type.getEntityFields();

				for(int i=0; fields != null && i<fields.size(); i++)
				{
					//analizes the entity for existance of field values.
					//If one not found then the type FieldValue will be set
					entity.getFieldValue(((EntityField)fields.get(i)).getFieldID(), i, true);
				}
			}

			//set the full Field object for each EntityFieldValue
			EntityFieldValue fieldValue;
			List fieldValues = entity.getFieldValues();

			for(int i=0; fieldValues != null && i<fieldValues.size(); i++)
			{
				fieldValue = (EntityFieldValue)fieldValues.get(i);
				fieldValue.setField(getField(fieldValue.getFieldID()));
			}

			entity.sortFieldValues();
		}
	}


	/**
	* Applies setEntityDependencies to the passed entity and, recursively, to all of
	* its related entities.
	*/
	protected void setEntityDependenciesDeep(Entity entity)
	{
		if(entity != null)
		{
			setEntityDependencies(entity);

			List relEntities = entity.getRelatedEntities();

			for(int i=0; relEntities != null && i<relEntities.size(); i++)
			{
				setEntityDependenciesDeep((Entity)relEntities.get(i));
			}
		}
	}


	/**
	 * Utility function to validate the field Value and returns
	 * true if the value is deemed valid, false otherwise.
	 *
	 * @param- entityTypeID, the ID of the entity type the field belongs to
	 * @param- fieldID, the ID of the field to validate
	 * @param- value, the value to validate
	 * @param- checkRequired, whether an empty value fails for a required field
	 * @param- errorMessage, receives the error text if the value is invalid
	 * @param- validateAllControlledFields, whether to check the value list for all controlled fields
	 *
	 * @return true if valid or false otherwise.
	 */
	public boolean isEntityFieldValueValid(int entityTypeID, int fieldID, String value,
		boolean checkRequired, StringBuffer errorMessage, boolean validateAllControlledFields)
	{
		EntityField entityField = getEntityField(entityTypeID, fieldID);

		if(entityField != null && entityField.getField() != null && value != null)
		{
			//check the length requirement
			if(entityField.getMaxValueLength() > -1 && value.length() > entityField.getMaxValueLength())
			{
				String[] errorData = { new Integer(value.length()).toString(),
					entityField.getField().getFieldDisplayName(), new Integer(entityField.getMaxValueLength()).toString() };

				if(errorMessage != null)
				{
					errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_DATA_TOO_LONG, errorData));
				}

				return false;
			}

			//check for null values
			if(checkRequired && entityField.isRequired() && value.length() == 0)
			{
				if(errorMessage != null)
				{
					errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_REQURIED_ERROR_WARNING, entityField.getField().getFieldDisplayName()));
				}

				return false;
			}

			//determine whether the value is in range based upon integer ranges
			if(entityField.getField().getFieldType() == 2 && value.length() > 0)
			{
				// Parsed as a long first so that values outside the int range are still
				// range-checked. For example, "5000000000" passes Long.parseLong but is larger
				// than Integer.MAX_VALUE, so it is checked with isLongInRange. A non-numeric value
				// throws NumberFormatException and lands in the same catch as an out-of-range
				// value.
				try
				{	//try to convert to a long first
					long longValue = Long.parseLong(value);

					//try convert integer to int
					if(longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE)
					{
						if(!(entityField.isIntegerInRange(Integer.parseInt(value))))
							throw new Exception();
					}
					else
					{	//can't convert to an int, so compare with long range values
						if(!(entityField.isLongInRange(longValue)))
							throw new Exception();
					}
				}
				catch(Exception exc)
				{
					// When the field has an integer range, a non-number is reported with the range
					// message too. The not-a-number message appears only for fields without a
					// range.
					int min, max;

					if(entityField.getIntegerRange() != null)
					{
						min = entityField.getIntegerRange().getMinValue();
						max = entityField.getIntegerRange().getMaxValue();

						String[] replace = { entityField.getField().getFieldDisplayName(), min + "", max + "" };

						if(errorMessage != null)
						{
							errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_OUT_OF_RANGE_ERROR_TITLE,
								replace));
						}
					}
					else
					{
						if(errorMessage != null)
						{
							errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_A_NUMBER_TITLE,
								entityField.getField().getFieldDisplayName()));
						}
					}

					return false;
				}
			}

			//determine if the user's approval level prevents them from adding the new value and
			//if so then validate the data for compliance against the server
			if(!isMinApprovaltoAddValue(entityField))
			{
				if(value.length() > 0 && (validateAllControlledFields || entityField.isAlwaysValidateNewValue()) &&
					!(isValueInValueList(entityTypeID, fieldID, value)))
				{
					if(errorMessage != null)
					{
						errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_IN_LIST,
							entityField.getField().getFieldDisplayName()));
					}

					return false;
				}
			}

			//date validation
			if(entityField.getField().isDate() && value.length() > 0)
			{
				String validDate = DateValidator.isDateValid(value, 2);

				// isDateValid returns a resource key, and only ENTITY_EDITOR_VALID_DATE counts as
				// valid.
				if(!validDate.equals(MedeResources.ENTITY_EDITOR_VALID_DATE))
				{
					if(errorMessage != null)
					{
						errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE, entityField.getField().getFieldDisplayName()));

						errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT_MORE_INFO,
							new String[] {ContextSensitiveHelpManager.DATE_FIELD_VALIDATION_HELP, ContextSensitiveHelpManager.DATE_FIELD_VALIDATION_HELP }));
					}

					return false;
				}
			}

			return true;
		}

		return false;
	}


	/**
	* Locks the entity object identified by the EntityKey specified.  Note that a
	* MedeEntityLockException is thrown if the entity cannot be locked for whatever reason.
	*
	* @param key, the EntityKey object identifying the entity.
	*/
	public synchronized void lockEntity(EntityKey key) throws MedeEntityLockException
	{
		EntityLock lock = null;

		// Temporary IDs belong to entities never saved, so no server lock is requested for them.
		// lock then stays null, and the exception is thrown for them as well as for any status
		// other than 1.
		if(key != null && !Entity.isTempEntityID(key.getEntityID()))
		{
			MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

			if(msc.areConnectionsGood())
				lock = msc.getEntityLock(key);

			msc.closeConnections();
		}

		if(lock == null || lock.getLockStatus() != 1)
			throw new MedeEntityLockException(lock);
	}


	/**
	* Unlocks the entity object identified by the EntityKey specified.  A
	* return of true connotes entity unlocking success.
	*
	* @param key, the EntityKey object identifying the entity.
	*/
	public synchronized boolean unlockEntity(EntityKey key)
	{
		boolean unlocked = false;

		// Temporary-ID entities were never locked on the server, so unlocking them reports false
		// without a server call.
		if(key != null && !Entity.isTempEntityID(key.getEntityID()))
		{
			MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

			if(msc.areConnectionsGood())
				unlocked = msc.unlockEntity(key);

			msc.closeConnections();
		}

		return unlocked;
	}


	/**
	* Deletes the passed entity and all of it's associations.
	* Note: Calling this method will permanently and irrevocably
	* erase the specified entity and associations.  Extreme care
	* is recommended prior to calling this method.
	*
	* @param-		entityToDelete, the entity to delete.
	* @return-	true if successfully deleted or false otherwise
	*/
	public synchronized boolean deleteEntity(Entity entityToDelete)
	{
		boolean succeeded = false;
		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
			succeeded = msc.deleteEntity(entityToDelete, true);

		msc.closeConnections();

		// The local status is set only after the server confirms the delete.
		if(succeeded)
			entityToDelete.setEntityStatus(1);

		return succeeded;
	}


	/**
	* Saves the passed EntityChangeList to the db.
	*
	* @param- tracker, the EntityChangeList to save to the db.
	*
	* @return- true if the changes were saved, false otherwise.
	*/
	public synchronized boolean saveEntity(EntityChangeList tracker)
	{
		boolean saved = false;
		// Called before the save, and its result is not used.
		tracker.getEntityChanges();

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
			saved = msc.saveEntity(tracker);

		msc.closeConnections();

		// Only a successful save applies the changes back to the base entity, so a failed save
		// leaves the in-memory entity as it was.
		if(saved)
			tracker.updateEntity();	//updates the base entity to reflect any changes

		return saved;
	}


	/**
	* Saves the passed EntityChange to the db.
	*
	* @param- entityChange, the EntityChange to save to the db.
	* @param- verifyEntityLock, whether to verify the existance of the change's entity lock when saving.
	* @return- true if the update occurred successfully, false, otherwise.
	*/
	public synchronized boolean saveEntityChange(EntityChange entityChange, boolean verifyEntityLock)
	{
		if(entityChange != null)
		{
			List changes = new Vector(1);
			changes.add(entityChange);

			return saveEntityChanges(changes, verifyEntityLock);
		}
		return false;
	}


	/**
	* Saves the passed EntityChange objects to the db.  Optionally, allows for
	* verifying whether the specified entity keys are locked for each EntityChange
	* exists.
	*
	* @param- entityChanges,	the List of EntityChange objects to save to the db.
	* @param- verifyEntityLock, whether to verify the existance of each change's entity locks.
	*
	* @return- true if the update occurred successfully, false, otherwise.
	*/
	public synchronized boolean saveEntityChanges(List entityChanges, boolean verifyEntityLock)
	{
		boolean saved = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
			saved = msc.saveEntityChanges(entityChanges, verifyEntityLock, InsightMede.MEDE_COLLECTION);

		msc.closeConnections();

		return saved;
	}


	public boolean hasHierarchyAssociation(EntityField pEntityField)
	{
		Field field = pEntityField.getField();

		if(field.hierarchyMode == Field.HIERARCHY_MODE_NONE)
			return false;

		else
			return true;
	}


	public boolean hasHierarchyAdditionPermission(EntityField pEntityField)
	{
		int userLevel = InsightMede.PRIVILEGES.getApprovalLevel();

		if(userLevel >= pEntityField.getMinApprovalToAddValue())
			return true;

		return false;
	}


	/**
	* Returns whether the change list holds an EntityFieldChange for the passed field.
	*/
	public boolean isEntityFieldInChangeList(EntityField pField, EntityChangeList pChangeList)
	{
		List entityChanges = pChangeList.getEntityChanges();
		EntityChange oneEntityChange = null;

		int changeFieldID = 0;
		int checkFieldID = pField.getFieldID();

		// Only field changes are compared, and other change kinds are ignored. Matching is by
		// field ID alone, regardless of entity type.
		for(int i = 0; i < entityChanges.size(); i++)
		{
			oneEntityChange = (EntityChange)entityChanges.get(i);

			if(oneEntityChange instanceof EntityFieldChange)
			{
				changeFieldID = ((EntityFieldChange)oneEntityChange).getFieldID();

				if(changeFieldID == checkFieldID)
					return true;
			}
		}

		return false;
	}


	/**
	* Called to import a list of entities.
	*
	* @param entityList, the List of Entity objects to import.
	* @return- true if the entities were successfully imported, false, otherwise.
	*/
	public boolean importEntities(List entityList)
	{
		Entity e;
		boolean succeeded = false;

		if(entityList != null && entityList.size() > 0)
		{
			for(int i=0; i<entityList.size(); i++)
			{
				e = (Entity)entityList.get(i);
				e.setCollectionKey(InsightMede.MEDE_COLLECTION);
			}

			MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

			// Collection keys are set on every entity before import. Success means only that the
			// client returned a non-null result.
			if(msc.areConnectionsGood())
				succeeded = (null != msc.importEntities(entityList));

			msc.closeConnections();
		}

		return succeeded;
	}


	/**
	* Returns a List of User objects that represent those users who have entity changes
	* that pertain to the category and approval status specified.
	* 
	* @param changeStatus, the status of those entity changes in which to return associated users.
	* @param changeCategory, the category of those entity changes in which to return associated users.
	* @param approvalMode, the specified value will be >= to that of the approval level for each record
	* 				returned.
	* @param includeEditorID, whether to return entity change records that have already been associated
	* 				with a list.  If true, then those entity change records that are associated with another
	* 				list (i.e. that have an editor ID set on themselves) will be return.  If false, then
	* 				those entity change records that are associated with another list (i.e. that have an
	* 				editor ID set on themselves) will be ignored.
	* @return a List of User objects that represent those users who have entity changes
	* that pertain to the category and approval status specified.
	*/
	public List getEntityChangeUsers(int changeStatus, int changeCategory, int approvalMode,
		boolean includeEditorID)
	{
		List categories = new Vector(1);
		// Wraps the single category so both overloads share one server call.
		categories.add(new Integer(changeCategory));

		return getEntityChangeUsers(changeStatus, categories, approvalMode, includeEditorID);
	}


	/**
	* Returns a List of User objects that represent those users who have entity changes
	* that pertain to the category and approval status specified.
	* 
	* @param changeStatus, the status of those entity changes in which to return associated users.
	* @param changeCategories, the List of Integer objects that pertain to the categories of those entity changes in which to return associated users.
	* @param approvalMode, the specified value will be >= to that of the approval level for each record
	* 				returned.
	* @param includeEditorID, whether to return entity change records that have already been associated
	* 				with a list.  If true, then those entity change records that are associated with another
	* 				list (i.e. that have an editor ID set on themselves) will be return.  If false, then
	* 				those entity change records that are associated with another list (i.e. that have an
	* 				editor ID set on themselves) will be ignored.
	* @return a List of User objects that represent those users who have entity changes
	* that pertain to the category and approval status specified.
	*/
	public List getEntityChangeUsers(int changeStatus, List changeCategories, int approvalMode,
		boolean includeEditorID)
	{
		List users = new Vector(0);

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
			users = msc.getEntityChangeUsers(changeStatus, changeCategories,
			approvalMode, includeEditorID);

		msc.closeConnections();

		return users;
	}


	/**
	* Returns a list of EntityChangeLists that meet the requirements of the
	* parameters passed.
	*
	* @param typeKey, the EntityTypeKey interface object that the EntityChanges
	*        are associated with.
	* @param userID, the ID of the user associated with the change (who owns the
	* 				change records).
	* @param changeStatus, the status of the entity changes in which to return
	* 				associated EntityChangeList records.
	* @param changeCategories, the categories of entity changes in which to return
	* 				associated EntityChangeList records.
	* @param approvalMode, the specified value will be >= to that of the approval level for each record
	* 				returned.
	* @param includeEditorID, whether to return entity change records that have already been associated
	* 				with a list.  If true, then those entity change records that are associated with another
	* 				list (i.e. that have an editor ID set on themselves) will be return.  If false, then
	* 				those entity change records that are associated with another list (i.e. that have an
	* 				editor ID set on themselves) will be ignored.
	* @return a List of EntityChangeList objects associated with the returned parameters for the specified
	* 				user and entity type.
	*/
	public List getEntityChangeLists(EntityTypeKey typeKey, int userID, int changeStatus,
		List changeCategories, int approvalMode, boolean includeEditorID)
	{
		EntityChangeList ecl;
		List changes;
		EntityMapChange emChange;

		List changeLists = new Vector(0);

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		{
			changeLists = msc.getEntityChangeLists(typeKey, userID, changeStatus, changeCategories, approvalMode,
				includeEditorID);
		}

		msc.closeConnections();

		//still have to associate entity & it dependencies throughout the changeLists
		for(int i=0; changeLists != null && i<changeLists.size(); i++)
		{

			// Change lists from the server carry bare entities. The entity and the related entity
			// of each map change are set up here, but they are not added to the cache.
			ecl = (EntityChangeList)changeLists.get(i);
			setEntityDependencies(ecl.getEntity());

			//map changes also get the dependencies of their related entity
			changes = ecl.getEntityChanges();

			for(int j=0; changes != null && j<changes.size(); j++)
			{

				if(changes.get(j) instanceof EntityMapChange)
				{
					emChange = (EntityMapChange)changes.get(j);
					setEntityDependencies(emChange.getRelatedEntity());
				}
			}
		}

		return changeLists;
	}


	/**
	* Approves the entity changes found for the given entity type,
	* user, and category.  Note that caller must check the
	* return status to insure that the changes for each change
	* record was successfully approved.
	*
	* @param typeKey, Entity Type of the entity changes to approve.
	* @param userID, the User ID that the entity changes are
	*        associated with.
	* @param changeCategories, a List of Integer objects that represent the category of entity changes to approve.
	* @return true, if the changes were approved successfully, false, otherwise.
	*         Note that the approval is entire operation is
	*         atomic.
	*/
	public synchronized boolean approveEntityChanges(EntityTypeKey typeKey, int userID,
		List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.approveEntityChanges(true, typeKey, userID,
			changeCategories, null);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Approves the entity changes found for the given entity key,
	* user, and category.  Note that caller must check the
	* return status to insure that the changes for each change
	* record was successfully approved.
	*
	* @param entityKey, the Entity Key Object associated with the entity changes to approve.
	* @param userID, the User ID that the entity changes are
	*        associated with.
	* @param changeCategories, a List of Integer objects that represent the category of entity changes to approve.
	* @return true, if the changes were approved successfully, false, otherwise.
	*         Note that the approval is entire operation is
	*         atomic.
	*/
	public synchronized boolean approveEntityChanges(EntityKey entityKey, int userID,
		List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.approveEntityChanges(true, entityKey, userID,
			changeCategories, null);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Approves the entity changes found for the given user owned by
	* the given category.  Note that caller must check the
	* return status to insure that the changes for each change
	* record was successfully approved.
	*
	* @param userID, the User ID that the entity changes are
	*        associated with.
	* @param changeCategories, a List of Integer objects that represent the category of entity changes to approve.
	* @return true, if the changes were approved successfully, false, otherwise.
	*         Note that the approval is entire operation is
	*         atomic.
	*/
	public synchronized boolean approveEntityChanges(int userID, List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.approveEntityChanges(true, InsightMede.MEDE_COLLECTION, userID,
			changeCategories, null);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Approves the entity changes found for the given entity
	* change records.
	*
	* @param changeIDs, A List of Entity Change ID's that
	*        identify those change records to approve.
	*
	* @return true, if the change records were successfully
	*         approved, false, otherwise.  Note that the approval
	*         is entire operation is atomic.
	*/
	public synchronized boolean approveEntityChanges(List changeIDs)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		// A user ID of -1 and null categories make the server select by change IDs alone.
		if(msc.areConnectionsGood())
		succeeded = msc.approveEntityChanges(true, InsightMede.MEDE_COLLECTION, -1,
			null, changeIDs);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Rejects the entity changes found for the given entity type,
	* user, and category.  Note that caller must check the
	* return status to insure that the changes for each change
	* record was successfully rejected.
	*
	* @param typeKey, Entity Type of the entity changes to reject.
	* @param userID, the User ID that the entity changes are
	*        associated with.
	* @param changeCategories, a List of Integer objects that represent the category of entity changes to reject.
	* @return true, if the changes were rejected successfully, false, otherwise.
	*         Note that the rejection is entire operation is
	*         atomic.
	*/
	public synchronized boolean rejectEntityChanges(EntityTypeKey typeKey, int userID,
		List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.approveEntityChanges(false, typeKey, userID,
			changeCategories, null);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Rejects the entity changes found for the given entity key,
	* user, and category.  Note that caller must check the
	* return status to insure that the changes for each change
	* record was successfully rejected.
	*
	* @param entityKey, the Entity Key Object associated with the entity changes to reject.
	* @param userID, the User ID that the entity changes are
	*        associated with.
	* @param changeCategories, a List of Integer objects that represent the category of entity changes to reject.
	* @return true, if the changes were rejected successfully, false, otherwise.
	*         Note that the rejection is entire operation is
	*         atomic.
	*/
	public synchronized boolean rejectEntityChanges(EntityKey entityKey, int userID,
		List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.approveEntityChanges(false, entityKey, userID,
			changeCategories, null);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Rejects the entity changes found for the given user owned by
	* the given category.
	*
	* @param userID, the User ID that the entity changes are
	*        associated with.
	* @param changeCategories, a List of Integer objects that represent the category of entity changes to reject.
	* @return true, if the changes were rejected successfully, false, otherwise.
	*         Note that the rejection is entire operation is
	*         atomic.
	*/
	public synchronized boolean rejectEntityChanges(int userID, List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.approveEntityChanges(false, InsightMede.MEDE_COLLECTION, userID,
			changeCategories, null);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Rejects the entity changes found for the given entity
	* change records.
	*
	* @param changeIDs, A List of Entity Change ID's that
	*        identify those change records to reject.
	*
	* @return true, if the change records were successfully
	*         rejected, false, otherwise.  Note that the rejection
	*         is entire operation is atomic.
	*/
	public synchronized boolean rejectEntityChanges(List changeIDs)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.approveEntityChanges(false, InsightMede.MEDE_COLLECTION, -1,
			null, changeIDs);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Removes the entity changes found for the given list of
	* change ID's.
	*
	* @param changeIDs, a List of Entity Change ID's that
	*        identify those change records to remove.
	* @return true, if the changes were removed successfully,
	*         false, otherwise.  Note that the removal
	*         is entire operation is atomic.
	*/
	public synchronized boolean cancelEntityChanges(List changeIDs)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.cancelEntityChanges(InsightMede.MEDE_COLLECTION, changeIDs);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Removes the entity changes found for the given list of
	* ID's.
	*
	* @param changeIDs, a List of Entity Change ID's that
	*        identify those change records to remove.
	* @return true, if the changes were removed successfully,
	*         false, otherwise.  Note that the removal
	*         is entire operation is atomic.
	*/
	public synchronized boolean removeRejectedEntityChanges(List changeIDs)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
		succeeded = msc.removeRejectedEntityChanges(InsightMede.MEDE_COLLECTION, changeIDs);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Removes the entity changes found for the given user owned by
	* the given category.
	*
	* @param userID, the User ID that the entity changes are
	*        associated with.
	* @param changeCategories, a List of Integer objects that represent the category of entity changes to remove.
	* @return true, if the changes were removed successfully, false, otherwise.
	*         Note that the removal is an entire operation is
	*         atomic.
	*/
	public synchronized boolean removeRejectedEntityChanges(int userID, List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
			succeeded = msc.removeRejectedEntityChanges(InsightMede.MEDE_COLLECTION, userID, changeCategories);

		msc.closeConnections();

		return succeeded;
	}


	/**
	* Returns a String representation of the EntityTypes associated with this Manager.
	*/
	public String displayEntityTypes()
	{
		StringBuffer buffer = new StringBuffer();

		for(int i=0; entityTypes != null && i < entityTypes.size(); i++)
			EntityType.displayEntityType((EntityType)entityTypes.get(i), buffer, 0);

		return buffer.toString();
	}


	/**
	 * Gets and returns an 'intra-class' lock on the specified entity on behalf of the
	 * DataEditorWindow.  If the lock can be obtained, then true is returned, otherwise false
	 * is returned.  The first window in the entity's list holds the lock.
	 *
	 * @param window, the invoking DataEditorWindow.
	 * @param entity, the EntityKey specifying the entity to lock.
	 *
	 * @return true if the lock can be obtained or false if not.
	 */
	public synchronized boolean getEntityIntraLock(DataEditorWindow window, EntityKey entity)
	{
		boolean lockObtained = false;

		// load the entity into the cache
		getEntity(entity);

		Vector windows = null;
		windows = (Vector)entityIntraLockTable.get(entity.getEntityKeyString());

		if(windows == null)
		{
			windows = new Vector();
			entityIntraLockTable.put(entity.getEntityKeyString(), windows);
			windows.add(window);
		}
		else
		{
			// drop closed windows from the front of the list
			windows = verifyWindowIntraLock(windows, entity);
		}

		int windowPos = windows.indexOf(window);

		if(windowPos == 0)
		{	// We have the lock.
			lockObtained = true;
		}
		else if(windowPos > 0)
		{	// We can see the lock, but don't have it.
			lockObtained = false;
		}
		else
		{	// We don't have the lock and a spot pos of -1 tells us that
			// we can't see it, either. Add it to the list & return true
			// if we are the first guy.
			debugOut("adding a WINDOW!!! " + window.hashCode());
			windows.add(window);

			if(windows.indexOf(window) == 0)
			{
				lockObtained = true;
			}
			else
			{
				lockObtained = false;
			}
		}
		return lockObtained;
	}


	/**
	 * Unlocks the entity specified.
	 *
	 * @param window, the DataEditorWindow requesting the unlock.
	 * @param entity, the EntityKey object of the entity to unlock.
	 * @param forceUnlock, whether to unlock even if the window still shows the entity.
	 */
	public void unlockEntityIntraLock(DataEditorWindow window, EntityKey entity, boolean forceUnlock)
	{
		Vector windows;

		if(entity != null)
		{
			windows = (Vector)entityIntraLockTable.get(entity.getEntityKeyString());

			if(windows != null)
			{
				if(windows.size() > 0 && windows.firstElement().equals(window))
				{
					// we are the lock holder, so let's release

					if(!forceUnlock &&
						  ((window.getEditorView().getCurrentEntity() != null
							&& window.getEditorView().getCurrentEntity().equals(entity))
						|| (window.getTableView().getCurrentEntity() != null
						&& window.getTableView().getCurrentEntity().equals(entity))))
					{
						return;
					}
					else
					{
						windows.remove(window);
					}
					// Reached only after the holder was removed, because the branch above returns
					// early.
					if(windows.size() < 1)
					{
						entityIntraLockTable.remove(entity.getEntityKeyString());
					}
					else
					{
						((DataEditorWindow)windows.firstElement()).refreshCurrentEntity(entity.getEntityKeyString());
					}
				}
				else
				{
					windows.remove(window);
				}
			}
		}
	}


	/**
	 * Removes closed windows from the front of the passed lock list and refreshes the
	 * window that becomes the new lock holder.
	 */
	public Vector verifyWindowIntraLock(Vector windows, EntityKey entity)
	{
		if(windows != null && windows.size() > 0)
		{
			DataEditorWindow window = (DataEditorWindow)windows.firstElement();

			if(window.isClosed())
			{
				windows.remove(window);

				if(windows.size() > 0)
				{
					DataEditorWindow nextWindow = (DataEditorWindow)windows.firstElement();

					if(!nextWindow.isClosed())
					{
						nextWindow.refreshCurrentEntity(entity.getEntityKeyString());
					}
					else
					{
						windows = verifyWindowIntraLock(windows, entity);
					}
				}

			}
		}

		return windows;
	}


	/**
	 * Clears all entity intra locks borne by the specified DataEditorWindow.
	 *
	 * @param window, the DataEditorWindow in which to clear all intralocks.
	 */
	public void clearAllIntraLocks(DataEditorWindow window)
	{
		Set entityKeys;
		Iterator entityKeyIterator = null;
		Vector windows;
		String entityKeyString;

		entityKeys = entityIntraLockTable.keySet();

		if(entityKeys != null)
		{
			entityKeyIterator = entityKeys.iterator();
		}
		for(; entityKeyIterator.hasNext();)
		{

			entityKeyString = (String)entityKeyIterator.next();
			windows = (Vector)entityIntraLockTable.get(entityKeyString);

			windows.iterator();

			for(int k=0; windows != null && k <windows.size(); k++ )
			{
				if(window == windows.get(k))
				{
					windows.remove(window);

					if(windows.size() < 1)
					{
						entityKeyIterator.remove();
						// The window occurs at most once per list, because getEntityIntraLock adds
						// it only when indexOf gives -1, so the scan can stop at the first match.
						break;
					}
					else
					{
						((DataEditorWindow)windows.firstElement()).refreshCurrentEntity(entityKeyString);
						break;
					}
				}
			}
		}
	}


	/**
	 * Return the locking DataEditorWindow DataEditorWindow for the specified EntityKey.
	 *
	 * @param entity, the EntityKey identifying the entity.
	 * @return the DataEditorWindow object that identifies the locker or null if
	 *         no entity can be determined for the EntityKey specified.
	 */
	public DataEditorWindow getLockedWindow(EntityKey entity)
	{
		DataEditorWindow window = null;
		Vector windows;

		if(entity != null)
		{
			windows = (Vector)entityIntraLockTable.get(entity.getEntityKeyString());

			if(windows != null)
			{
				window = (DataEditorWindow)windows.firstElement();
			}
		}

		return window;
	}


	/**
	 * The result comes back even when connections are bad, unlike the other server calls here,
	 * which check areConnectionsGood first.
	 */
	public EntitySearchResult getEntitySearchResult(EntityKey entityKey, EntitySearchQuery esq)
	{
		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		EntitySearchResult result = msc.getEntitySearchResult(entityKey, esq);
		msc.closeConnections();

		return result;
	}

	public int getReferencedEntityCount(Entity pEntity)
	{
		debugOut("in getReferencedEntityCount().");
		int count = 0;

		MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

		if(msc.areConnectionsGood())
			count = msc.getReferencedEntityCount(pEntity);

		msc.closeConnections();

		return count;
	}
}
