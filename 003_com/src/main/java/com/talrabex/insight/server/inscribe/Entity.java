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
 * Entity represents a data concept.  An entity has an entity type and contains entity field
 * values.  An entity can also be linked to other related entities.
 * The links between entities are implemented as a tree data structure which represents
 * parent-child relationships among entities.
 *
 * Entity contains methods to retrieve copies of entity field values.  Methods are available to get just
 * the data for an entity but also to derived or descendent entities using the various <code>getDeep</code>
 * methods.  Entity also contains a deep copy routine, used to copy an Entity together with
 * its internal data.
 */
public class Entity implements EntityKey, Comparable, Serializable
{
	/**
	 * Fixed so serialized entities stay readable; entities are also deep-copied through
	 * serialization in copyEntityDeep.
	 */
	static final long serialVersionUID = 3892371932470013021L;
	
	public static void debugOut(String theMsg)
	{
		debugOut(theMsg, 2);
	}

	public static void debugOut(String theMsg, int theLevel)
	{
		Debug.debugOut("Entity: " + theMsg, theLevel);
	}

//
// Control values for temporary Entity IDs
//	
	
	/**
	 * The next temporary entity ID to hand out, for entities that have not yet been
	 * assigned a real (database assigned) entityID.  Counts down from -1.
	 */
    private static long TEMP_ENTITY_ID = -1;
	
	/**
	 * Checks to see if the entity id is a temporary entity id (zero or negative).
	 * Otherwise it will be assumed to be a persistent ID, i.e. specified
	 * by the database.
	 */
	public static boolean isTempEntityID(long id)
	{
	    // Zero counts as temporary too, so an entity built with ID 0 is never treated as
	    // persisted.
	    return id <= 0;
	}

	/**
	 * Creates a new temporary entity id, starting with -1 and decrementing by 1.
	 */
	public static synchronized long getNextTempEntityID()
	{
	    long next = TEMP_ENTITY_ID;
	    TEMP_ENTITY_ID--;
	    return next;
	}

//
// Entity Status
//
	
	/** Used to specify no entity status such as deleted. */
	public static final int NO_STATUS = 0;
	
	/** Used to specify that an entity has been deleted. */
	public static final int STATUS_DELETED = 1;

//
// Static Methods
//	
	
	/**
	 * Returns the first entity key in the List that matches the 2 parameters for entity
	 * type ID and entity ID.
     *
     * @param theEntities a list of EntityKey objects to search
     * @param theEntityTypeID the type of entity to search for
     * @param theEntityID the ID of the entity to search for
     * @return the first entity key in the List matching the criteria or null
	 */
	public static EntityKey getEntityKey(List theEntities, int theEntityTypeID, long theEntityID)
	{
		EntityKey key = null;

		// A null list is treated like an empty one and gives null.
		for (int i = 0; theEntities != null && i < theEntities.size(); i++)
		{
			key = (EntityKey)theEntities.get(i);
			if (key != null && key.getEntityTypeID() == theEntityTypeID &&
				key.getEntityID() == theEntityID)
			{
				return key;
			}
		}

		return null;
	}
	
    /**
     * Searches a List of Entity objects for the first that matches the entity type ID
     * and entity ID of the key.
     * 
     * @param theEntities a list of Entity objects to search
     * @param theKey the key to search for
     * @return the first entity in the List matching the criteria or null
     */
    public static Entity getEntity(List theEntities, EntityKey theKey)
    {
    	if (theKey != null)
    	{
    		return getEntity(theEntities, theKey.getEntityTypeID(), theKey.getEntityID());
    	}
    	
    	return null;
    }
    
    /**
	 * Returns the first entity in the List that matches the 2 parameters for entity
	 * type ID and entity ID.
     *
     * @param theEntities a list of Entity objects to search
     * @param theEntityTypeID the type of entity to search for
     * @param theEntityID the ID of the entity to search for
     * @return the first entity in the List matching the criteria or null
	 */
	public static Entity getEntity(List theEntities, int theEntityTypeID, long theEntityID)
	{
		Entity entity = null;

		for (int i = 0; theEntities != null && i < theEntities.size(); i++)
		{
			entity = (Entity)theEntities.get(i);
			
			if (entity != null && entity.getEntityTypeID() == theEntityTypeID &&
				entity.getEntityID() == theEntityID)
			{
				return entity;
			}
		}

		return null;
	}
	
  /**
   * Returns a flat list of all entities contained within the specified entity list.  This method drills down
   * into all related entities to pull out all entities in the list data structure into simple entity list.
   *
   * @return a flat list of entities
   */
  public static List getFlatEntityList(List theEntities)
  {
    List flatEntities = new Vector(1);

    // Reuses one list for every root, and getEntityList skips entities already present, so shared
    // subtrees appear only once.
    for (int i = 0; theEntities != null && i < theEntities.size(); i++)
    	((Entity)theEntities.get(i)).getEntityList(flatEntities);

    return flatEntities;
  }  

  /**
   * Entities are hierarchical or tree data structures with will defeat a simple clone or shallow copy.  This
   * routine does a deep copy which returns a completely separate, unlinked copy of the data.
   *
   * @return an Entity that is a complete deep copy of the source Entity
   */
  public static Entity copyEntityDeep(Entity srcEntity)
  {
    Entity copiedEntity = null;
    
    if (srcEntity != null)
      copiedEntity = (Entity)InsightUtilities.deepCopy(srcEntity);

    return copiedEntity;
  }

  /**
   * This routine does a shallow copy of the source Entity and returns an Entity with the same key, status
   * and type, a deep copy of the field values and a new list holding the same related entities.
   * Parent entity links are not copied.
   *
   * @return a shallow copy of the source Entity or null
   */
  public static Entity copyEntityShallow(Entity srcEntity)
  {
    Entity copiedEntity = null;

    if (srcEntity != null)
    {
    	// The key constructor copies type, ID and collection key; status, type and values are set
    	// after, and parent links are left unset.
    	copiedEntity = new Entity(srcEntity);
    	copiedEntity.setEntityStatus(srcEntity.getEntityStatus());
    	copiedEntity.setEntityType(srcEntity.getEntityType());
    	copiedEntity.setFieldValues((List)InsightUtilities.deepCopy(srcEntity.getFieldValues()));
    	// New list, same child objects: the children still point to the source as parent, not to
    	// the copy.
    	copiedEntity.setRelatedEntities(srcEntity.getRelatedEntities() != null ? new Vector(srcEntity.getRelatedEntities()) : null);
    }

    return copiedEntity;
  }
  
  /**
   * This method takes in a list of Entity Keys that may or may not have duplicates and 
   * returns a List of Entity Keys with no duplicates.
   *
   * @param theAssortedKeys the list assorted EntityKeys to make unique
   * @return the List of unique EntityKeys
   */
  public static List getUniqueEntityKeyList(List theAssortedKeys)
  {
		List uniqueList = null;

		if (theAssortedKeys != null)
		{
			Map uniqueMap = new HashMap();
			
			// Keyed by the entity key string, so keys that differ only in object identity merge;
			// later duplicates replace earlier ones and the order of the result is not kept.
			for (int i = 0; theAssortedKeys != null && i < theAssortedKeys.size(); i++)
			{
				EntityKey aKey = (EntityKey)theAssortedKeys.get(i);
				
				if (aKey != null)
					uniqueMap.put(aKey.getEntityKeyString(), aKey);
			}
			
			// Null input gives null, while input with no usable keys gives an empty list.
			if (!uniqueMap.isEmpty())
				uniqueList = new ArrayList(uniqueMap.values());
			else
				uniqueList = new ArrayList();
		}
		
		return uniqueList;
  }

	public static String displayEntity(Entity entity)
	{
		StringBuffer buffer = new StringBuffer();
		displayEntity(entity, buffer, 0);
		return buffer.toString();
	}
	
	public static void displayEntity(Entity entity, StringBuffer buffer, int depth)
	{
		String indent = "";
		
		for (int i = 0; i < depth; i++)
			indent = indent + "\t";
		
		if (entity == null)
			buffer.append("\n" + indent + "[null]");
		else
		{
			buffer.append("\n" + indent + "[ETID: " + entity.getEntityTypeID() + ", EID: " + entity.getEntityID() + "]");
			indent = indent + "\t";
			
			EntityFieldValue fv = null;
			List fieldValues = entity.getFieldValues();

			for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
			{
				fv = (EntityFieldValue)fieldValues.get(i);
				buffer.append("\n" + indent + fv.getFieldID() + (fv.getField() == null ? "" : ("-" + fv.getField().fieldDisplayName)) + ": ");
				
				// Assumes each field value's value list is non-null.
				for (int j = 0; j < fv.getValues().size(); j++)
				{
					buffer.append("\n" + indent + "   " + fv.getValues().get(j));
				}	
			}

			Entity e = null;
			List relEntities = entity.getRelatedEntities();

			for (int i = 0; relEntities != null && i < relEntities.size(); i++)
			{
				e = (Entity)relEntities.get(i);
				displayEntity(e, buffer, depth+1);
			}
		}
	}

	public static void main(String args[])
	{
		Debug.setDebugLevel(Debug.HIGH);

        // Prints -1 to -100 when nothing else has taken temporary IDs first.
        for (int i = 0; i < 100; i++)
        {
            long next = getNextTempEntityID();
            debugOut("getNextTempEntityID(): " + next);
        }
	}

//
// Non-Static Members
//
	
	/** The entity type ID of this entity. */
	protected int entityTypeID;
	
	/** The entity ID for this entity.  (Entity ID is not necessarily unique.) */
	protected long entityID;

	/** The institution ID that controls the collection this entity belongs to. */
	protected String institutionID = "";
	
	/** The collection ID that this entity belongs. */
	protected String collectionID = "";
	
	/** The VC ID that this entity belongs to. */
	protected String vcID = "";
	
	/** The current status of the entity i.e. not deleted or deleted. */
	protected int entityStatus = NO_STATUS;
	
	/** The first parent of the entity or null if this is top-level entity.  */
	protected Entity parentEntity;
	
	/** All the parent entities of this entity since an entity may have multiple parents. */
	protected List parentEntities;

	/** The entity type for this entity. */
	protected EntityType entityType;

	/** The EntityFieldValue objects of this entity. */
	private List fieldValues;
	
	/** The related (child) entities of this entity. */
	private List relEntities;

	/** A mechanism to attach transient, non-persisted objects to Entity objects */ 
	protected List referenceObjs;
	
	/** A cached value of the entity key string for this Entity object */
	protected String entityKeyString = null;

  /**
   * Constructor taking in the required parameters to initialize an Entity object.
   *
   * @param entityTypeID the entity type of the new entity
   * @param entityID the entity ID of the new entity or a temporary ID
   */
  public Entity(int entityTypeID, long entityID)
  {
    this.entityTypeID = entityTypeID;
    this.entityID = entityID;
  }
  
  /**
   * Convenience constructor taking in a generic EntityKey object.
   * 
   * @param theKey any object that implements {@link EntityKey}
   */
  public Entity(EntityKey theKey)
  {
	  this.entityTypeID = theKey.getEntityTypeID();
	  this.entityID = theKey.getEntityID();
	  
	  // Also sets the collection key on related entities; none exist yet at construction.
	  setCollectionKey(theKey);
  }

  /**
   * Searches this Entity and all it's related entities for the entity that matches
   * the passed in related entity.
   *
   * @param relEntity the related entity to search for
   * @return true if the related entity was found
   */
  public boolean containsRelatedEntity(Entity relEntity)
  {
	  // Recursion has no visited check; a cycle in the related links would not end.
	  if (relEntity != null && this.equals(relEntity))
      return true;
	  
	  // search additional related entities
	  for (int i = 0; relEntities != null && i < relEntities.size(); i++)
	    if ( ((Entity)relEntities.get(i)).containsRelatedEntity(relEntity) )
	      return true;
	  
	  return false;
  }

  /**
   * Convenience method that gets the entity field value for the specified field ID and then adds the value to
   * the field's internal data structure.
   *
   * @param fieldID the field definition ID of the field
   * @param fieldValue the field value to add to the field
   */
  public void addFieldValue(int fieldID, String fieldValue)
  {
    getFieldValue(fieldID, true).addValue(fieldValue);
  }
  
  /**
   * Adds a field value using the passed in field definition.
   * 
   * @param theField the field metadata to associated with the field value
   * @param theFieldValue the field value to add to the field
   */
  public void addFieldValue(Field theField, String theFieldValue)
  {
	  if (theField != null)
	  {
		  EntityFieldValue efv = getFieldValue(theField.fieldID, true);
		  efv.setField(theField);
		  efv.addValue(theFieldValue);
	  }
  }

  /**
   * Adds a related entity to this Entity.
   *
   * @param relEntity the related entity to be added to this Entity as a child
   */
  public Entity addRelatedEntity(Entity relEntity)
  {
	  // Self-links are refused; contains uses equals, so an entity with the same key already
	  // present blocks the add.
	  if (relEntity != null && !this.equals(relEntity))
	  {
	    if (relEntities == null)
	      relEntities = new Vector(1);
	    
	    // only add the related entity if it is not already present
	    if ( !relEntities.contains(relEntity) )
	    {
	      relEntities.add(relEntity);
	      // Both the first-parent pointer and the parent list are updated; a later parent
	      // overwrites parentEntity but is also appended to the list.
	      relEntity.setParentEntity(this);
	      relEntity.addParentEntity(this);
	    }
	  }
    
    return relEntity;
  }
  
  /**
   * Convenience method that adds a parent entity to this Entity's internal list of
   * parent entities.
   *
   * @param parentEntity the parent entity
   */
  public void addParentEntity(Entity parentEntity)
  {
	// Checks identity and key equality, so neither this object nor another with the same key
	// becomes its own parent.
	if (parentEntity != this && !this.equals(parentEntity))
	{
	    if (this.parentEntities == null)
	    	this.parentEntities = new Vector(1);

	    if ( !this.parentEntities.contains(parentEntity) )
	    	this.parentEntities.add(parentEntity);
	}
  }

  /**
   * The referenceObjs List allows any non-persisted object to be attached to an Entity.  This method
   * simply adds an object to the Entity.
   *
   * @param theObject the object to add to the Entity.
   * @return the passed in object
   */
  public Object addReferenceObject(Object theObject)
  {
	  if (theObject != null)
	  {
		  if (referenceObjs == null)
			  referenceObjs = new Vector(1);
		  
		  if (!referenceObjs.contains(theObject))
			  referenceObjs.add(theObject);
	  }
    
    return theObject;
  }
  

  /**
   * Attempts to remove all related entities by resetting their back reference to the parent null and removing the link.
   */
  public void removeAllRelatedEntities()
  {
    // Only this entity is taken off each child's parent list; the other parents and links stay.
    for (int i = 0; relEntities != null && i < relEntities.size(); i++)
    {
      ((Entity)relEntities.get(i)).setParentEntity(null);
      ((Entity)relEntities.get(i)).removeParentEntity(this);
    }

    if ( relEntities != null )
      relEntities.clear();
  }
  
  /**
   * Convenience method that will remove a parent entity from this Entity's internal list of
   * parent entities.
   *
   * @param theRemoval the Entity to remove from the list of parent entities
   */
  public void removeParentEntity(Entity theRemoval)
  {
    if (theRemoval != null && parentEntities != null)
    	parentEntities.remove(theRemoval);
  }

  /**
   * Convenience method that removes all parent entities from this Entity's internal list of
   * parent entities.
   */
  public void removeAllParentEntities()
  {
    if (parentEntities != null)
    	parentEntities.clear();
  }

  /**
   * Sets the entity type for this entity.
   *
   * @param theType the EntityType for this entity
   */
  public void setEntityType(EntityType theType)
  {
	  entityType = theType;
  }

  /**
   * Sets the parent entity for this entity.
   *
   * @param theParent the Entity to be set as the parent entity
   */
  public void setParentEntity(Entity theParent)
  {
	  parentEntity = theParent;
  }

  /**
   * Sets the entity status for this entity to one of the available EntityStatus types listed.
   * 
   * @param theStatus the status of the entity such as deleted
   * @see Entity
   */
  public void setEntityStatus(int theStatus)
  {
	  entityStatus = theStatus;
  }
  
  /**
   * Sets all of the field values.
   *
   * @param theFieldValues a list of EntityFieldValue objects to be used internally for this entity
   */
  public void setFieldValues(List theFieldValues)
  {
	  fieldValues = theFieldValues;
  }
  
  /**
   * Sets the entity's children.
   *
   * @param theRelEntities the Entity objects to attach to this entity as children
   */
  public void setRelatedEntities(List theRelEntities)
  {
	  relEntities = theRelEntities;
  }

  /**
   * Updates the entity ID of the entity.
   *
   * @param theID the entity ID to be assigned to the entity
   */
  public void setEntityID(long theID)
  {
    this.entityID = theID;

    // Resets the cached key string so equals, compareTo and lookups use the new ID.
    entityKeyString = null;
  }
  
	/**
	 * Sets the collection key components: institution ID, CID, VCID.
	 *
	 * @param theInstitutionID the institution ID
	 * @param theCID the collection ID
	 * @param theVCID the VC ID
	 */
	public void setCollectionKey(String theInstitutionID, String theCID, String theVCID)
	{
	    this.setCollectionKey(new CollectionKeyWrapper(theInstitutionID, theCID, theVCID));
	}

	/**
	 * Sets the collection key components: institution ID, CID, VCID, on this entity and all related entities.
	 *
	 * @param theCollectionKey the collection key to get the collection key components transferred from
	 */
	public void setCollectionKey(CollectionKey theCollectionKey)
	{
		// A null key leaves the IDs unchanged but still resets the cached key string.
		if (theCollectionKey != null)
		{
			institutionID = theCollectionKey.getInstitutionID();
			collectionID = theCollectionKey.getCollectionID();
			vcID = theCollectionKey.getVCID();
			
			List relEntities = getRelatedEntities();
			
			// Pushes the key down the whole subtree; a cycle among related entities would not end.
			for (int i = 0; relEntities != null && i < relEntities.size(); i++)
			{
				((Entity)relEntities.get(i)).setCollectionKey(theCollectionKey);
			}
		}
    
    // Needed because the key string includes the collection key parts.
    entityKeyString = null;
	}

  /**
   * Gets the entity status as defined by the available EntityStatus types listed.
   * 
   * @return the current entity status
   * @see Entity
   */
  public int getEntityStatus()
  {
	  return entityStatus;
  }

  /**
   * Gets the entity type for this entity.
   *
   * @return the EntityType for this entity
   */
  public EntityType getEntityType()
  {
	  return entityType;
  }

  /**
   * Get the parent entity for this entity.
   *
   * @return the first parent entity of this entity
   */
  public Entity getParentEntity()
  {
	  return parentEntity;
  }

  /**
   * Gets the internal list of all parent entities, creating it if needed.
   *
   * @return a list of all the parent entities of this entity
   */
  public List getParentEntities()
  {
	  // Creates and stores an empty list on read, so callers may add to it directly.
	  if (parentEntities == null)
		  parentEntities = new Vector(0);
    
    return parentEntities;
  }

  /**
   * Collects this entity and its ancestral parent entities into the passed in list.
   *
   * @param theAncestors the list to collect this entity's ancestors into
   */
  public void getEntityAncestry(List theAncestors)
  {
    // The contains check stops revisits when several paths lead to the same ancestor.
    if (theAncestors != null && !theAncestors.contains(this))
    {
      theAncestors.add(this);
      
      for (int i = 0; parentEntities != null && i < parentEntities.size(); i++)
      {
        ((Entity)parentEntities.get(i)).getEntityAncestry(theAncestors);
      }
    }
  }

  /**
   * Convenience method that returns the number of parent entities.
   *
   * @return the number of parent entities
   */
  public int getParentEntityCount()
  {
	  return parentEntities == null ? 0 : parentEntities.size();
  }

  /**
   * Gets the internal list of all related entities.
   *
   * @return a list of all the related entities for this entity
   */
  public List getRelatedEntities()
  {
	  return relEntities;
  }
  
  /**
   * Gets a new List of all related entities. Changes made to this list are not reflected in the
   * relEntities list.
   *
   * @return a list of all the related entities for this entity
   */
  public List getRelatedEntitiesCopy()
  {
    return (relEntities != null ? new Vector(relEntities) : null);
  }
  
  /**
   * Gets a list of all related entities limited by the passed in entity type among the
   * current entity's children.
   *
   * @param theEntityTypeID the type of related entities to return among the current entity's children
   * @return the related entities matching the entity type parameter
   */
  public List getRelatedEntities(int theEntityTypeID)
  {
    List entities = new Vector(0);
    
    Entity entity = null;
    
    for (int i = 0; relEntities != null && i < relEntities.size(); i++)
    {
      entity = (Entity)relEntities.get(i);
      
      if (entity.getEntityTypeID() == theEntityTypeID)
        entities.add(entity);
    }
    
    return entities;
  }

  /**
   * Retrieves all related entities that are for the specified entityTypeID.  This method drills
   * down into derivative entities and gets all related entities of the specified type
   * for those entities as well.
   *
   * @param theEntityTypeID the type of entity to include in the return list
   * @return all related entities that match the specified entity type ID
   * @see #getRelatedEntitiesDeep(int, List)
   */
  public List getRelatedEntitiesDeep(int theEntityTypeID)
  {
    List entities = new Vector(0);
    
    getRelatedEntitiesDeep(theEntityTypeID, entities);
    
    return entities;
  }
  

  /**
   * This overloaded version allows you to pass in the entity list to be populated or updated.  This
   * method drills down into the data structure in a recursive nature and will include all levels of
   * related entities.
   *
   * @param theEntityTypeID the type of entity to include in the return list
   * @param theEntities the list of entities to include the matching entities in
   * @return the updated list of entities that match the specified entity type ID
   * @see #getRelatedEntitiesDeep(int)
   */
  public List getRelatedEntitiesDeep(int theEntityTypeID, List theEntities)
  {
    if (theEntities == null)
      theEntities = new Vector(0);

    Entity entity = null;

    for (int i = 0; relEntities != null && i < relEntities.size(); i++)
    {
      entity = (Entity)relEntities.get(i);

      if (entity.getEntityTypeID() == theEntityTypeID)
        theEntities.add(entity);

      // Recurses into every child whether or not it matched, so deeper matches under non-matching
      // types are found; shared children can be added more than once.
      entity.getRelatedEntitiesDeep(theEntityTypeID, theEntities);
    }

    return theEntities;
  }

  /**
   * Gets the field value for the specified field ID of this entity without adding it if missing.
   *
   * @param fieldID the definition id of the field that contains the data
   * @return the EntityFieldValue containing the field data or null
   * @see #getFieldValue(int, boolean)
   */
  public EntityFieldValue getFieldValue(int fieldID)
  {
    return getFieldValue(fieldID, -1, false);
  }

  /**
   * This overloaded version of getFieldValue() allows you to automatically add the field value to the fieldValues
   * data structure by setting the addIfMissing parameter to true if you know you are going to adding data to the
   * field value returned.  If the field value is not found and the addIfMissing parameter is false, this method
   * will not add the field value but will return null.  This method does not drill down into any related entity
   * data structures.
   *
   * @param fieldID the definition id of the field that contains the data
   * @param addIfMissing adds the field to the local entity only if set to true
   * @return the EntityFieldValue containing the field data or null
   * @see #getFieldValue(int)
   */
  public EntityFieldValue getFieldValue(int fieldID, boolean addIfMissing)
  {
    return getFieldValue(fieldID, -1, addIfMissing);
  }
  
	/**
	 * This version of getFieldValue() provides the ability to insert a newly created
     * field value at the specified index of the fieldValues list if it was added (or not
     * present).
     *
     * @see #getFieldValue(int, boolean)
     */
	public EntityFieldValue getFieldValue(int fieldID, int index, boolean addIfMissing)
	{
		EntityFieldValue fValue = null;

		for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
		{
			EntityFieldValue aFValue = (EntityFieldValue)fieldValues.get(i);
			if (aFValue.getFieldID() == fieldID)
			{
				fValue = aFValue;
				break;
			}
		}

		if (fValue == null && addIfMissing)
		{
			fValue = new EntityFieldValue(fieldID);

			if (fieldValues == null)
				fieldValues = new Vector(1);

			// An index out of range, -1 included, appends at the end instead of failing; e.g. on a
			// list of size 3, index 3 appends and index 5 also appends.
			if (index >= 0 && index <= fieldValues.size())
				fieldValues.add(index, fValue);
			else
				fieldValues.add(fValue);
		}

		return fValue;
	}
  
  /**
   * Gets a field value by drilling down into this entity's data.  Field values are not unique and can be added
   * to this entity by this entity or a related entity.  Field values match when the entity field value's field
   * ID matches the field ID of the target field value.  Even though this method drills into related entities,
   * it operates depth first on each related entity i.e. if a field value is not found at a deeper level, the
   * algorithm will not bubble up the data structure to search again.
   * 
   * @param theFieldID the field ID of the field value to match with
   * @return the first matching field value or null if none were found
   */
  public EntityFieldValue getFieldValueDeep(int theFieldID)
  {
	for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
	{
		EntityFieldValue aFValue = (EntityFieldValue)fieldValues.get(i);
		
		if (aFValue.getFieldID() == theFieldID)
			return aFValue;
	}

	for (int i = 0; relEntities != null && i < relEntities.size(); i++)
	{
		EntityFieldValue aFValue = ((Entity)relEntities.get(i)).getFieldValueDeep(theFieldID);

		if (aFValue != null)
			return aFValue;
	}
    
    return null;
  }

  /**
   * Get the list of internal field values.
   *
   * @return the internal list of EntityFieldValue objects
   */
  public List getFieldValues()
  {
	  return fieldValues;
  }
  
  /**
   * Gets a copy of the field values list.  Changes to the list are not reflected internally.
   * 
   * @return a list of this entity's field values
   */
  public List getFieldValuesCopy()
  {
    return (fieldValues == null ? null : new Vector(fieldValues));
  }

  /**
   * This method drills down into all related entity data structures contained within this entity
   * and returns all of the field values within this entity and all related entities using a depth
   * first technique.
   *
   * @return a list of all field values, including from this entity and all related entities
   */
  public List getFieldValuesDeep()
  {
    List collectedValues = new Vector();
    
    getFieldValuesDeep(collectedValues);
    
    return collectedValues;
  }
  
  
  /**
   * Overloaded version of the method 'getFieldValuesDeep()' that allows the caller to supply the list
   * data structure the results should be put in.  This method is useful when extraction of the data
   * is controlled by a calling method loop.
   *
   * @param theCollectedValues the list to collect the field values into
   */
  public void getFieldValuesDeep(List theCollectedValues)
  {
  	// With a null list nothing is collected but the recursion still runs over the children.
  	if (theCollectedValues != null)
  	{
	    if (fieldValues != null)
	    {
	    	theCollectedValues.addAll(fieldValues);
	    }
  	}

    for (int i = 0; relEntities != null && i < relEntities.size(); i++)
    {
      ((Entity)relEntities.get(i)).getFieldValuesDeep(theCollectedValues);
    }
  }

  /**
   * This method drills down into the entity data structure and returns only the field values for the field
   * ID specified.  This method is useful to cycle over each of the field values for a specified fieldID in the
   * entire entity tree data structure.
   *
   * @param theFieldID the field ID of the field values to return
   * @return a list of EntityFieldValue objects that match the field ID specified
   */
  public List getFieldValuesDeep(int theFieldID)
  {
    List collectedValues = new Vector();
    
    getFieldValuesDeep(collectedValues, theFieldID);
    
    return collectedValues;
  }
  
  /**
   * The overloaded method getFieldValuesDeep(int) is the same as this method except this version allows you to
   * directly set the list where the filtered collection results are that the method collects.
   *
   * @param theCollectedValues a list data structure where all the filtered values from the entity tree are put
   * @param theFieldID the field ID of the field values to return
   * @see #getFieldValuesDeep(int)
   */
  public void getFieldValuesDeep(List theCollectedValues, int theFieldID)
  {
  	if (theCollectedValues != null)
  	{
	    EntityFieldValue aFValue = null;
	    
	    for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
	    {
	    	aFValue = (EntityFieldValue)fieldValues.get(i);
	    	
	    	if (aFValue.getFieldID() == theFieldID)
	    	{
	    		theCollectedValues.add(aFValue);
	    	}
	    }
  	}
    
    for (int i = 0; relEntities != null && i < relEntities.size(); i++)
    {
      ((Entity)relEntities.get(i)).getFieldValuesDeep(theCollectedValues, theFieldID);
    }
  }
  
  /**
   * This method drills down into all the field values of this entity and all of it's related
   * entities and counts the total number of item values there are in all field values at all
   * levels of the Entity data structure.
   * 
   * @return the number of entity field values in this entity at all levels of the data structure
   */
  public int getValueCountDeep()
  {
	  int valueCount = 0;

	  EntityFieldValue fValue = null;
	  
		for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
		{
			fValue = (EntityFieldValue)fieldValues.get(i);
			
			if (fValue != null && fValue.getValues() != null)
				valueCount += fValue.getValues().size();
		}
	
		for (int i = 0; relEntities != null && i < relEntities.size(); i++)
			valueCount += ((Entity)relEntities.get(i)).getValueCountDeep();
		
		return valueCount;
  }
  
  /**
   * Builds a List containing this entity and all of its related entities.
   * It's the same as calling {@link #getEntityList(List)} with an empty List
   * passed in.
   */
  public List getEntityList()
  {
	  List allRelEntities = new Vector();
	  
	  getEntityList(allRelEntities);
	  
	  return allRelEntities;
  }
  
  /**
   * This Overloaded version of getEntityList() uses an external list for it's data.  This external list
   * can be passed in to save on creating lists.  An entity already in the list is not added again.
   * 
   * @param theRelatedEntities The List of related entities to update.
   */
  public void getEntityList(List theRelatedEntities)
  {
    if (theRelatedEntities != null)
    {
      // Stops duplicate entries and walks the children of a new entry only, so a cycle ends.
      if (!theRelatedEntities.contains(this))
      {
        theRelatedEntities.add(this);

        for (int i = 0; relEntities != null && i < relEntities.size(); i++)
        {
          ((Entity)relEntities.get(i)).getEntityList(theRelatedEntities);
        }
      }
    }
  }

  /**
   * Goes up the entity's ancestral list to find the top most parent entity.
   *
   * @return the top most parent entity
   */
  public Entity getTopmostParent()
  {
    Entity topmostParent = getParentEntity();

    if (topmostParent == null)
      return this;
    
    // Follows only the first-parent pointer, never the other parents in the list.
    while (topmostParent.getParentEntity() != null)
    {
      topmostParent = topmostParent.getParentEntity();
    }

    return topmostParent;
  }

  /**
   * Goes up the entity's ancestral list to find the top most parent's immediate child and returns the
   * id of that entity.  This entity will be a class 2 entity.<br>
   * 
   * @return the id of the top-most parent entity's child or 0 if there aren't any parents.
   */
  public long getSecondClassParentEntityID()
  {
  	// Returns 0 for a root, which also counts as a temporary ID under isTempEntityID.
  	if (getParentEntity() == null)
  		return 0L;
  	
  	Entity topmostParent = getParentEntity();
  	Entity topmostChild = this;
  	
  	
  	// Walks up the first-parent chain, keeping the node just below the root; e.g. for chain A to B
  	// to C, calling on C returns B's ID.
  	while (topmostParent.getParentEntity() != null)
  	{
  		topmostChild = topmostParent;
  		topmostParent = topmostParent.getParentEntity();
  	}

  	// topmostChild should be a Class II entity
  	return topmostChild.getEntityID();
  }
  
  /**
   * Gets the internal List of objects attached to this Entity via {@link #addReferenceObject(Object)}
   */
  public List getReferenceObjects()
  {
	  return referenceObjs;
  }
  
  /**
   * Calls the static routine sortEntityFieldValues() as a convenience for
   * the local Entity object.
   */
  public void sortFieldValues()
  {
	  EntityFieldValue.sortEntityFieldValues(fieldValues);
  }
  
  /**
   * This method remove's all related Entities.<br>
   */
  public void severRelatedEntities()
  {
    // Unlike removeAllRelatedEntities, this clears each child's whole parent list, links to other
    // parents included.
    for (int i = 0; relEntities != null && i < relEntities.size(); i++)
    {
      ((Entity)relEntities.get(i)).setParentEntity(null);
      ((Entity)relEntities.get(i)).removeAllParentEntities();
    }

    if (relEntities != null)
      relEntities.clear();
  }
  
  /**
   * This method will replace the first entity with the second in all related and
   * parent entity links.
   */
  public void replaceEntity(Entity find, Entity replace)
  {
  	// Only the first match in each list is replaced, and the replacement's own back links are not
  	// updated.
  	if (relEntities != null)
  	{
	  	int index = relEntities.indexOf(find);
	  	
	  	if (index > -1)
	  		relEntities.set(index, replace);
  	}
  	
  	if (parentEntities != null)
  	{
	  	int index = parentEntities.indexOf(find);
	  	
	  	if (index > -1)
	  		parentEntities.set(index, replace);
  	}
  }

//
// Object overrides
//

	public boolean equals(Object obj)
	{
		if (obj instanceof Entity)
		{
			// Two entities are equal when their key strings match, not when they are the same
			// object; hashCode is not overridden here.
			return InsightUtilities.compareStrings(getEntityKeyString(), ((Entity)obj).getEntityKeyString()) == 0;
		}
		else
		{	
			return this == obj;
		}
	}

//
// Interface EntityKey implementation
//
	
	public int getEntityTypeID()
	{
		return entityTypeID;
	}
	
	public long getEntityID()
	{
		return entityID;
	}
	
	public String getInstitutionID()
	{
		return institutionID;
	}
	
	public String getCollectionID()
	{
		return collectionID;
	}
	
	public String getVCID()
	{
		return vcID;
	}
	public String getEntityKeyString()
	{
		// An empty cached value is rebuilt too, not only a null one.
		if (InsightUtilities.isEmpty(entityKeyString))
		{
			entityKeyString = EntityKeyWrapper.getEntityKeyString(this);
		}
		
		return entityKeyString;
	}

	/**
	 * Convenience method for debugging.
	 * 
	 * @return human readable form of this Entity
	 */
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 * Compares EntityKey objects according to alphanumeric order of their key strings.
	 */
	public int compareTo(Object o)
	{
		// Ignores case, while equals compares key strings through compareStrings, so the two may
		// disagree on keys differing only in case.
		return getEntityKeyString().compareToIgnoreCase(((EntityKey)o).getEntityKeyString());
	}
	
}
