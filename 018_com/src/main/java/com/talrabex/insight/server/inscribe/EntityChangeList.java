package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class contains a list of changes that need to be made to an entity
 * to transform it into the state described by its contained values within
 * this change list.  In addition, it can compare a new state of an entity
 * to that entity's old state and produce a list of changes represented by the
 * differences.  Instances of this class are serializable.  Related dependent entities
 * also have a change list.
 */
public class EntityChangeList
	implements EntityKey, Serializable
{
    static final long serialVersionUID = 7153483201062061189L;

    /**
     * Logs the given message.
     *
     * @param message   the message to log
     */
    public static void debugOut(String message) {
        // Messages logged without a level use Debug.MEDIUM.
        debugOut(message, Debug.MEDIUM);
    }

    /**
     * Logs the given message.
     *
     * @param message   the message to log
     * @param debugVLevel   the debug level at which to log this message
     */
    public static void debugOut(String message, int debugVLevel) {
        Debug.debugOut("EntityChangeList: " + message, debugVLevel);
    }

    /**
     * Return the given list of EntityChanges with any unnecessary ones
     * removed.  This includes removing mirror image and duplicate
     * EntityChanges that aren't really needed to get to whatever the
     * final state of the Entity will be.
     *
     * @param changesToFilter   the EntityChanges to be filtered
     *
     * @return  the filtered <code>List</code> of the given EntityChanges
     *      without any duplicates or mirror EntityChanges
     */
    public static List getFilteredChanges(List changesToFilter) {
    	// The caller's list is copied before sorting, so its order is left alone. Sorting by time
    	// stamp puts the earlier change of any pair at index i, which decides which one survives
    	// as a duplicate. Every change must have a non-null time stamp for the comparator to work.
    	List orderedChanges = new Vector(changesToFilter);
    	Comparator comparator = new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    return ((EntityChange)o1).getTimeStamp().compareTo(((EntityChange)o2).getTimeStamp());
                }
            };
    	Collections.sort(orderedChanges, comparator);
        // An array is used so that dropped changes can be set to null in place without shifting
        // indexes during the nested loops.
        EntityChange[] changesArray = (EntityChange[])orderedChanges.toArray(new EntityChange[0]);

        // Remove any changes that the server doesn't need to process:
        // e.g. mirror-pair changes (add and delete changes that cancel
        // each other out), duplicates (e.g. multiple adds of same field/value), etc.
        for (int i = 0; i < changesArray.length; i++) {
            // Ignore null changes and changes that have already been processed:
            if (changesArray[i] == null || changesArray[i].getChangeStatus() != EntityChange.CHANGE_STATUS_PENDING ||
                    changesArray[i].isInvertedDataCommit() || changesArray[i].isSourceDataCommit())
                {
                continue;
            }

            // Replace every change with null if this change is a
			// delete entity change (destroy the entity, then we
			// don't need to include all of other EntityChanges):
			if (changesArray[i].getChangeCategory() == EntityChange.CATEGORY_ENTITY_DELETE) {
				// An entity delete wipes out every other slot, including earlier changes and
				// changes that are not pending. The result then holds only this delete.
				for (int i2 = 0; i2 < changesArray.length; i2++) {
					if (i2 != i)
						changesArray[i2] = null;
				}
				break; // break out of i loop since we are done
			}

			// Only later changes are compared with change i. Each pair is therefore looked at
			// once, and for equivalent changes the earlier one is kept.
			for (int j = i + 1; j < changesArray.length; j++) {
                // Ignore null changes and changes that have already been processed:
                if (changesArray[j] == null || changesArray[j].getChangeStatus() != EntityChange.CHANGE_STATUS_PENDING ||
                        changesArray[j].isInvertedDataCommit() || changesArray[j].isSourceDataCommit())
                    {
                    continue;
                }

                // Remove both changes if the two changes mirror each other:
                if (EntityChange.areChangesNegating(changesArray[i], changesArray[j])) {
                    // Both halves of a negating pair go. The inner loop must stop here because
                    // slot i is now null and cannot be compared further.
                    changesArray[i] = null;
                    changesArray[j] = null;
                    break;
                }

                // Remove jth change if it is a duplicate (includes re-adding an
                // already added value) of the ith change:
                else if (EntityChange.areChangesEquivalent(changesArray[i], changesArray[j])) {
                    // Only the later duplicate is dropped, so comparison goes on against the same
                    // change i. For example, two adds of the same field value leave just the first
                    // add.
                    changesArray[j] = null;
                }
            }
        }

        // Convert changesArray back to a filtered list of EntityChanges:
        List filteredTerms = new Vector(0);
        // The result keeps time-stamp order, not the caller's order. An empty input gives an empty
        // list.
        for (int i = 0; i < changesArray.length; i++) {
            if (changesArray[i] != null)
                filteredTerms.add(changesArray[i]);
        }

        return filteredTerms;
    }

    /**
     * Switches the entity ID in the given <code>EntityKey</code> based
     * on the given <code>Map</code> of key-value pairs of EntityKey strings that
     * will change their EntityIDs.
     *
     * @param entityIDChanges the <code>Map</code> of EntityKey strings that
     * indicate changed entity IDs
     * @param entityKey the <code>EntityKey</code> whose entity ID might need
     * to be changed
     */
    public static void setEntityIDChange(Map entityIDChanges, EntityKey entityKey) {
        if (entityIDChanges == null || entityKey == null) return;

        // The key string is read before any change, so the log shows the old key.
        final String keyStr = entityKey.getEntityKeyString();
        // The map is keyed by entity key string. Its values supply the new entity ID.
        final EntityKey newEntityKey = (EntityKey) entityIDChanges.get(keyStr);

        if (newEntityKey != null)
        {
            // Only an Entity or an EntityChangeList is updated. Any other key type is just logged.
            if (entityKey instanceof Entity) {
                ((Entity)entityKey).setEntityID(newEntityKey.getEntityID());
                debugOut("Entity: Changed entity ID for: " + keyStr + " to: " + entityKey.getEntityID() + ".");
            }
            else if (entityKey instanceof EntityChangeList) {
                ((EntityChangeList)entityKey).setEntityID(newEntityKey.getEntityID());
                debugOut("EntityChangeList: Changed entity ID for: " + keyStr + " to: " + entityKey.getEntityID() + ".");
            }
            else
                debugOut("Change found for entityID: " + keyStr + " to: " + newEntityKey.getEntityID() + " BUT change NOT made.");
        }
        else
        {
            debugOut("No entity ID change for: " + keyStr);
        }
    }

    /**
     * entityBefore is the "before" state. It is compared against fieldValuesAfter and
     * relEntitiesAfter in detectChanges, and it is the default target of updateEntity.
     */
    protected Entity entityBefore          = null;
    /**
     * These two lists are transient, so they are null after deserialization. That is why every
     * loop over them checks for null, and why getFieldValue and registerRelatedEntity recreate
     * them on demand.
     */
    protected transient List fieldValuesAfter   = new Vector(0);
    protected transient List relEntitiesAfter   = new Vector(0);
    protected int userID;

    protected int entityTypeID;
    protected long entityID;

    protected String institutionID;
    protected String collectionID;
    protected String vcID;
    protected String entityKeyString = null;

    protected List entityChanges = new Vector(0);
    protected Map valueMetaDataMap = new Hashtable();
    protected EntityChangeList parentChangeList = null;

    /**
     * A List of <code>EntityChangeList</code>s for related entities of
     * this <code>EntityChangeList</code>'s entity.
     */
    protected List relChangeLists = new Vector(0);

    /**
     * Create a EntityChangeList based on an EntityKey.  If the key is an
     * Entity, this will create any necessary EntityChangeListS given the
     * Entity's related Entities, and then those child EntityChangeListS will
     * create any necessary EntityChangeListS given their related entities, etc.
     * @param entityKey         the EntityKey that this EntityChangeList represents
     */
    public EntityChangeList(EntityKey entityKey) {
        this(entityKey, null, true);
    }
    
    public EntityChangeList(EntityKey entityKey, boolean createRelatedChangeLists) {
        this(entityKey, null, createRelatedChangeLists);
    }

    /**
     * Create a EntityChangeList based on an EntityKey with a parent
     * EntityChangeList (this can be null).  If requested, this will create
     * any necessary EntityChangeLists given the Related Entities, and then
     * those child EntityChangeLists will create any necessary
     * EntityChangeLists given their related entities, etc.  N.B., the
     * EntityKey can also be an Entity.
     * @param entityKey         the EntityKey that this EntityChangeList represents
     * @param parentChgList     the parent of this EntityChangeList; can be null
     * @param createRelatedChangeLists  whether to create change lists for related entities
     */
    public EntityChangeList(EntityKey entityKey, EntityChangeList parentChgList, boolean createRelatedChangeLists) {
        // Key parts are copied from the key itself, so a plain EntityKey that is not an Entity
        // still gets a change list, with no before entity and no children.
        entityTypeID = entityKey.getEntityTypeID();
        entityID = entityKey.getEntityID();
        institutionID = entityKey.getInstitutionID();
        collectionID = entityKey.getCollectionID();
        vcID = entityKey.getVCID();
        parentChangeList = parentChgList;

        if (entityKey instanceof Entity) {
            // entityBefore must be set before related change lists are built, because
            // addRelatedEntityChangeList refuses to add anything while entityBefore is null.
            setEntity( (Entity) entityKey);

            if (createRelatedChangeLists) {
                relChangeLists.clear();
    
                if (entityBefore != null && entityBefore.getRelatedEntities() != null) {
    
                    List relEntities = entityBefore.getRelatedEntities();
                    for (int i = 0; relEntities != null && i < relEntities.size(); i++) {
                        Entity relEntity = (Entity) relEntities.get(i);
                        addRelatedEntityChangeList(relEntity);
                    }
                }
            }
        }
    }

    /**
    * Registers a field value without metadata.
    *
    * @param fieldID ID of the field whose new value we want to register.
    * @param value   New value.
    */
   public void registerFieldValue(int fieldID, String value) {
       // With null metadata, registerValueMetaData stores nothing for this value.
       registerFieldValue(fieldID, value, null);
   }

   /**
    * Registers a field value with any metadata that the value may have.
    *
    * @param fieldID       ID of the field whose new value we want to register.
    * @param value         New value.
    * @param metaData      A Map of appropriate metadata for a given field
    *                      (dependent on the field). Can just be an empty map.
    *                      If such data doesn't exist it will be null.
    */
   public void registerFieldValue(int fieldID, String value, Map metaData) {
       // Null or empty values are ignored. Otherwise the after-field is created if missing, so
       // that at least one value exists for it.
       if (value != null && value.length() > 0) {
           final EntityFieldValue efv = getFieldValue(fieldID, true);
           efv.addValue(value);

           registerValueMetaData(fieldID, value, metaData);
       }
   }

   /**
    * Registers a new related entity. Entities with a temporary ID that are
    * not of a dependent entity type are not accepted.
    *
    * @param relEntity    Related entity to be registered. If null, this method
    *                     does nothing.
    */
   public void registerRelatedEntity(Entity relEntity) {
	   if (relEntity != null) // Is the Related Entity not null?
	   {
		   // A temporary-ID entity can only be registered when its type is dependent. Other new
		   // entities are dropped without notice.
		   if (Entity.isTempEntityID(relEntity.getEntityID()) && !relEntity.getEntityType().isDependent())
			   return; // bail if temporary ID and not dependent

		   // entityBefore must be set here. The entity never becomes its own related entity.
		   if (!entityBefore.equals(relEntity)) {
			   if (relEntitiesAfter == null)
				   relEntitiesAfter = new Vector(1);

			   // A second registration of an equal entity is ignored, so only one child change
			   // list is created per entity.
			   if (!relEntitiesAfter.contains(relEntity)) {
				   relEntitiesAfter.add(relEntity);
				   addRelatedEntityChangeList(relEntity);
			   }
		   }
	   }
   }

    /**
    * Registers meta data for a single field value. The meta data map is
    * stored in another map under a key built from fieldID and value.
    *
    * @param fieldID       ID of the field that the value belongs to.
    * @param value         The value we want our metadata associated with.
    * @param metaData      A Map of metadata for a given field and value
    *                      (dependent on the field). Can just be an empty map.
    */
   public void registerValueMetaData(int fieldID, String value, Map metaData) {
       if (InsightUtilities.isNonEmpty(value) && metaData != null)
       {
           debugOut( "Registering meta data for fieldID: " + fieldID + ", value: " + value );

           // The metadata is keyed per field and value. A later registration for the same pair
           // replaces the earlier map.
           valueMetaDataMap.put(getValueMetaDataKey(fieldID, value), metaData);
       }
   }

   public Map getValueMetaData(int fieldID, String value) {
       Map metaData = null;

       // An empty or null value never has metadata and returns null.
       if (InsightUtilities.isNonEmpty(value))
       {
           metaData = (Map)valueMetaDataMap.get(getValueMetaDataKey(fieldID, value));
       }
       return metaData;
   }

   public String getValueMetaDataKey(int fieldID, String value) {
       // For example, field 12 with value "abc" gives the key "FID:12-Value:abc".
       return ("FID:" + fieldID + "-Value:" + value).intern();
   }

    /**
     * <p>Compares the EntityChangeList's Entity to the collected fieldValues
     * and relatedEntities values.</p>
     * <p>Changes are generated for differences between the main Entity and also
     * for those relatedEntities's Entities.</p>
     */
    public void detectChanges() {
        // Set up an entity add change if on a new entity:
        if (Entity.isTempEntityID(entityID)) {
            // A temporary ID marks a new entity. Its add change is appended before any field or
            // map changes, so it comes first in entityChanges.
            entityChanges.add(new EntityAddChange(
                                    EntityChange.getNextTempChangeID(),
                                    1,
                                    1,
                                    -1,
                                    false,
                                    false,
                                    entityTypeID,
                                    entityID,
                                    -1,
                                    new SimpleDate()));
        }

        // This pass emits a delete for each before value that is missing after. For example, field
        // 5 before {a, b} and after {b, c} gives a delete of a here and an add of c in the next
        // pass. entityBefore must be non-null. If fieldValuesAfter is null, every before value is
        // deleted.
        for (int i = 0; entityBefore.getFieldValues() != null && i < entityBefore.getFieldValues().size(); i++) {
            EntityFieldValue efvBefore = (EntityFieldValue) entityBefore.getFieldValues().get(i);
            // The false argument keeps this lookup from creating an empty after-field as a side
            // effect.
            EntityFieldValue efvAfter = getFieldValue(efvBefore.getFieldID(), false);
            List values = efvBefore.getValues();

            for (int j = 0; values != null && j < values.size(); j++) {
                String aValue = (String) values.get(j);

                if (efvAfter != null && efvAfter.containsValue(aValue)) {
                    // It is not negated in the current EntityChangeList.
                } else {
                    // It is negated in the current EntityChangeList, so we add a
                    // EntityFieldChange to delete it.
                    EntityFieldChange entityFieldChange = new EntityFieldChange(
                                        EntityChange.getNextTempChangeID(),
                                        2,
                                        1,
                                        -1,
                                        false,
                                        false,
                                        entityTypeID,
                                        entityID,
                                        -1,
                                        new SimpleDate(),
                                        efvBefore.getFieldID(),
                                        aValue);
                    // A removed value carries no metadata. Only added values get the registered
                    // metadata.
                    entityFieldChange.setMetaData(null);
                    entityChanges.add(entityFieldChange);
                }
            }
        }

        for (int i = 0; fieldValuesAfter != null && i < fieldValuesAfter.size(); i++) {
            EntityFieldValue efvAfter = (EntityFieldValue) fieldValuesAfter.get(i);
            EntityFieldValue efvBefore = entityBefore.getFieldValue(efvAfter.getFieldID(), false);
            List values = efvAfter.getValues();

            for (int j = 0; values != null && j < values.size(); j++) {
                String aValue = (String) values.get(j);

                if (efvBefore != null && efvBefore.containsValue(aValue)) {
                    // It already existed before, so no change is needed.
                } else {
                    // It is new in the current EntityChangeList, so we add a
                    // EntityFieldChange to add it.

                    EntityFieldChange entityFieldChange = new EntityFieldChange(
                                        EntityChange.getNextTempChangeID(),
                                        1,
                                        1,
                                        -1,
                                        false,
                                        false,
                                        entityTypeID,
                                        entityID,
                                        -1,
                                        new SimpleDate(),
                                        efvAfter.getFieldID(),
                                        aValue);
                    // Metadata is looked up by the same field ID and value key that
                    // registerValueMetaData stored it under. If nothing was registered, it is
                    // null.
                    entityFieldChange.setMetaData(getValueMetaData(efvAfter.getFieldID(), aValue));
                    entityChanges.add(entityFieldChange);
                }
            }
        }

        // Any Entity in the Set relatedEntities before that is not in
        // the accumulated List gets a detected negative change.

        for (int i = 0; entityBefore.getRelatedEntities() != null &&
                        i < entityBefore.getRelatedEntities().size(); i++) {

            // Related entities are matched with contains, that is with equals, in both directions.
            // A related entity present both before and after produces no map change.
            Entity relEntity = (Entity) entityBefore.getRelatedEntities().get(i);

            if (relEntity == null) {
                // It should never be null, but just in case.
            }

            else if (relEntitiesAfter != null && relEntitiesAfter.contains(relEntity)) {
                // It is an entity both before and after, so no change is needed!
            }

            else {
                entityChanges.add(new EntityMapChange(
                                    EntityChange.getNextTempChangeID(),
                                    2,
                                    1,
                                    -1,
                                    false,
                                    false,
                                    entityTypeID,
                                    entityID,
                                    -1,
                                    new SimpleDate(),
                                    relEntity.getEntityTypeID(),
                                    relEntity.getEntityID()));
            }
        }

        // Any Entity in the Set accumulatedEntities that is not in
        // the InscribedEntities list gets a detected positive change.

        for (int i = 0; relEntitiesAfter != null && i < relEntitiesAfter.size(); i++) {
            Entity relEntity = (Entity) relEntitiesAfter.get(i);

            if (relEntity == null) {
                // It should never be null, but just in case.
            }

            else if (entityBefore.getRelatedEntities() != null &&
                     entityBefore.getRelatedEntities().contains(relEntity)) {

                 // It is an entity both before and after, so no change is needed!
            }

            else {
                entityChanges.add(new EntityMapChange(
                                    EntityChange.getNextTempChangeID(),
                                    1,
                                    1,
                                    -1,
                                    false,
                                    false,
                                    entityTypeID,
                                    entityID,
                                    -1,
                                    new SimpleDate(),
                                    relEntity.getEntityTypeID(),
                                    relEntity.getEntityID()));
            }
        }

        debugOut("in detectChanges(): entityBefore: " + (entityBefore != null ? entityBefore.getEntityKeyString() : null) + ", entityChanges: " + entityChanges);

        // Now detect changes for related entities recursively:

        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++) {
            ((EntityChangeList) relChangeLists.get(i)).detectChanges();
        }
    }

    /**
     * Convenience method to updateEntity() using the before entity as the target.  This
     * method will recursively update this EntityChangeList's Entity and any subordinate
     * EntityChangeList Entity's to the "after" state registered in this EntityChangeList.
     * It is okay for this method to be called multiple times.
     */
     public void updateEntity() {
         // This mutates entityBefore itself. Calling it again gives the same result, because
         // values and related entities are cleared first each time.
         updateEntity(entityBefore, false);
     }

     /**
      * Update the given <code>Entity</code> to the "after" state registered in this
      * EntityChangeList, then the entities of the related EntityChangeLists.  It is okay
      * for this method to be called multiple times.
      * @param entity       The Entity to update.
      * @param copyMode     Should dependent entity copies be updated or the entities themselves?
      */
     public void updateEntity(Entity entity, boolean copyMode) {
         if (entity != null) {
             // Existing field holders are emptied rather than removed. Any field that is absent
             // from the after state ends up with no values.
             final List fieldValues = entity.getFieldValues();

             // First remove all values of the existing fields.

             for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
                 ((EntityFieldValue) fieldValues.get(i)).removeAllValues();

             // Add after field/values to the entity encapsulation:

             for (int i = 0; fieldValuesAfter != null && i < fieldValuesAfter.size(); i++) {
                 final EntityFieldValue efvAfter = (EntityFieldValue) fieldValuesAfter.get(i);
                 // true makes the target entity gain a holder for any after-field it lacks.
                 final EntityFieldValue efvBefore = entity.getFieldValue(efvAfter.getFieldID(), true);

                 if (efvBefore != null) {
                     final List values = efvAfter.getValues();
                     for (int j = 0; values != null && j < values.size(); j++)
                         efvBefore.addValue((String) values.get(j));
                 }
             }

             // Remove all related entities, then add the after ones:

             entity.removeAllRelatedEntities();

             for (int i = 0; relEntitiesAfter != null && i < relEntitiesAfter.size(); i++) {
                 Entity relEntity = (Entity) relEntitiesAfter.get(i);

                 // In copy mode, the result of Entity.copyEntityShallow is attached instead of the
                 // registered instance. The entity being updated therefore does not hold the same
                 // related objects as relEntitiesAfter.
                 if (copyMode) {
                     relEntity = Entity.copyEntityShallow(relEntity);
                 }

                 entity.addRelatedEntity(relEntity);
             }
         }

         // Now update relevant dependent entities that were dealt with above if they happen to have related changes:

         final List relEntities = (entity != null) ? entity.getRelatedEntities() : null;

         // Each child is matched against the target's related entities as they stand after the
         // replacement above. This loop also runs when entity is null.
         for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++) {
             final EntityChangeList relChangeList = (EntityChangeList) relChangeLists.get(i);
             final Entity relEntity = Entity.getEntity(relEntities, relChangeList);
             relChangeList.updateEntity(relEntity, copyMode);
         }
     }

     /**
      * Return a shallow copy of entityBefore with the changes tracked by
      * this EntityChangeList incorporated.
      */
     public Entity getUpdatedEntityCopy() {
         Entity entityCopy = null;
         if (entityBefore != null) {
             entityCopy = Entity.copyEntityShallow(entityBefore);
             // The copy is updated in copy mode, so the related entities attached to it are also
             // passed through copyEntityShallow.
             updateEntity(entityCopy, true);
         }

         return entityCopy;
     }

    /**
     * Returns whether this EntityChangeList or any of its related
     * EntityChangeLists has changes.
     */
    public boolean isChanged() {
        if (entityChanges.size() > 0)
            return true;

        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++) {
            if (((EntityChangeList) relChangeLists.get(i)).isChanged())
                return true;
        }

        return false;
    }

    /*
     * Adds the contents of the given list of EntityChanges.
     *
     * @param changes   the <code>List</code> of EntityChanges to
     *                  be added
     */
    public void addEntityChanges(List changes) {
        if (changes != null && changes.size() > 0)
            entityChanges.addAll(changes);
    }

    /*
     * Adds the given change to this EntityChangeList's List of
     * EntityChanges.
     */
    public void addEntityChange(EntityChange change) {
        if (change != null)
            entityChanges.add(change);
    }

    /**
     * Adds a new EntityChangeList for a dependent related entity to the
     * List of related EntityChangeLists.
     *
     * @param relEntity the related entity to create an EntityChangeList for
     * if it doesn't already exist
     */
    protected void addRelatedEntityChangeList(Entity relEntity) {
        // A child list is made only for a non-null, dependent related entity other than
        // entityBefore, and only when no child with the same type and ID exists. Each new child in
        // turn builds children for its own related entities.
        if (relEntity != null &&
            entityBefore != null && !entityBefore.equals(relEntity) &&
            relEntity.getEntityType() != null && relEntity.getEntityType().isDependent() &&
            Entity.getEntityKey(relChangeLists, relEntity.getEntityTypeID(), relEntity.getEntityID()) == null)
        {
             EntityChangeList entityChgList = new EntityChangeList(relEntity, this, true);
             relChangeLists.add( entityChgList );
        }
    }

    /**
     * Adds a new EntityChangeList for the given dependent entity to the
     * List of related EntityChangeLists, unless one already exists.
     *
     * @param depEntity the dependent entity to create an EntityChangeList for
     */
    protected void addDependentEntityChangeList(Entity depEntity) {
         // Unlike addRelatedEntityChangeList, this checks neither null nor dependency. Only
         // duplicates by type and ID are skipped.
         if (Entity.getEntityKey(relChangeLists, depEntity.getEntityTypeID(), depEntity.getEntityID()) == null) {
             EntityChangeList entityChgList = new EntityChangeList(depEntity, this, true);
             relChangeLists.add( entityChgList );
         }
    }

    /**
     * Sets the entityID of this EntityChangeList and of its stored changes,
     * and updates the related entity references in the parent EntityChangeList.
     * @param entityID  the entityID that will be used for all EntityChanges
     */
    public void setEntityID(long entityID) {
        // The cached key string is cleared so that it is rebuilt with the new ID.
        entityKeyString = null;
        // The old ID must be captured before assignment. The parent uses it to find the map
        // changes that point at this entity.
        final long oldEntityID = this.entityID;
        this.entityID = entityID;

        // Update the entity IDs in the changes as well:
        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++)
            ((EntityChange) entityChanges.get(i)).setEntityID(entityID);

        // Change the related entity references as well:
        if (parentChangeList != null)
            parentChangeList.replaceRelatedEntity(getEntityTypeID(), oldEntityID, entityID);
    }

    /**
     * Sets the userID of this EntityChangeList and of all stored dependent
     * changes recursively.
     * @param userID  the userID that will be used for all EntityChanges
     */
    public void setUserID(int userID) {
        // Unlike setEntityID, this propagates down through all child lists.
        this.userID = userID;

        // Update the user IDs in the changes as well:
        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++)
            ((EntityChange) entityChanges.get(i)).setUserID(userID);

        // Change the userID in the related entities as well:
        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++) {
            ((EntityChangeList) relChangeLists.get(i)).setUserID(userID);
        }
    }

    /**
     * Sets the approvalLevel of stored changes recursively
     * @param approvalLevel  the approvalLevel that will be used for all EntityChanges
     */
    public void setApprovalLevel(int approvalLevel) {
        // Update the approval level in the changes:
        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++)
            ((EntityChange) entityChanges.get(i)).setApprovalLevel(approvalLevel);

        // Update the approval level for subentities as well:
        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++)
            ((EntityChangeList) relChangeLists.get(i)).setApprovalLevel(approvalLevel);
    }

    /**
     * Sets this EntityChangeList's entityBefore to the given entity.
     *
     * @param entity    the Entity to set
     */
    public void setEntity(Entity entity) {
        entityBefore = entity;
    }

    /**
     * Sets this EntityChangeList and all of its child EntityChangeLists
     * with uninitialized entity's using the given List of Entities.  Note that
     * this is a recursive method.
     *
     * @param entities  the List of Entities used to set this EntityChangeList's entity and
     *                  all child EntityChangeLists' entities
     */
    public void setEntities(List entities) {
        // The before entity is looked up from the given list by this list's key. Each map change's
        // related entity is then rebound from the same list, recursively.
        setEntity( Entity.getEntity(entities, this) );

        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
            if (entityChanges.get(i) instanceof EntityMapChange) {
                ((EntityMapChange) entityChanges.get(i)).setRelatedEntity(Entity.getEntity(entities,
                                        ((EntityMapChange) entityChanges.get(i)).getRelatedEntityTypeID(),
                                        ((EntityMapChange) entityChanges.get(i)).getRelatedEntityID()));
            }
        }

        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++)
            ((EntityChangeList) relChangeLists.get(i)).setEntities(entities);
    }

    /**
     * Switches entity IDs based on the given <code>Map</code> of key-value pairs
     * of EntityKey strings that will change their EntityIDs.
     *
     * @param entityIDChanges a <code>Map</code> of EntityKey strings that are
     * changed in this <code>EntityChangeList</code>'s operations
     */
    public void setEntityIDChanges(Map entityIDChanges) {
        // A null or empty map is a no-op. Otherwise this list, its before entity, every map
        // change's related entity and all children are checked against the same map.
        if (entityIDChanges == null || entityIDChanges.size() <= 0) return;

        // Going through setEntityID also updates this list's changes and the parent's map
        // references.
        setEntityIDChange(entityIDChanges, this);
        setEntityIDChange(entityIDChanges, entityBefore);

        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++)
        {
            if (entityChanges.get(i) instanceof EntityMapChange) {
                setEntityIDChange(entityIDChanges, ((EntityMapChange) entityChanges.get(i)).getRelatedEntity());
            }
        }

        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++)
            ((EntityChangeList) relChangeLists.get(i)).setEntityIDChanges(entityIDChanges);
    }


    /**
     * Sets the media files of the media map changes in this EntityChangeList
     * and all of its child EntityChangeLists using the given media files.
     * Note that this is a recursive method.
     *
     * @param mediaFiles  the media files used to set the media file's associated with the
     *                    media map changes
     */
    public void setMediaFiles(Vector mediaFiles) {
        // A null or empty media list is a no-op, so existing media files on the changes are left
        // as they are.
        if (mediaFiles == null || mediaFiles.size() <= 0) return;

        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
            if (entityChanges.get(i) instanceof EntityMediaMapChange) {
                ((EntityMediaMapChange) entityChanges.get(i)).setMediaFile(ImageFile.getImageFile(mediaFiles,
                                        ((EntityMediaMapChange) entityChanges.get(i)).getMediaID()));
            }
        }

        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++)
            ((EntityChangeList) relChangeLists.get(i)).setMediaFiles(mediaFiles);
    }

    /**
     * Replaces all of the related entity changes in this EntityChangeList that have the
     * oldEntityID with their newEntityID.
     *
     * @param entityTypeID  the <code>int</code> entity type ID indicating the type of the related entity
     * @param oldEntityID   the <code>long</code> old entity ID indicating the old ID of the related entity
     * @param newEntityID   the <code>long</code> new entity ID indicating the new ID of the related entity
     */
    public void replaceRelatedEntity(int entityTypeID, long oldEntityID, long newEntityID) {
        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
            if (entityChanges.get(i) instanceof EntityMapChange) {
                EntityMapChange change = (EntityMapChange) entityChanges.get(i);

                // Both the type and the old ID must match. The same numeric ID on a different
                // entity type is left alone.
                if (change.getRelatedEntityTypeID() == entityTypeID && change.getRelatedEntityID() == oldEntityID) {
                    change.setRelatedEntityID(newEntityID);
                }
            }
        }
    }

    /**
     * Returns this EntityChangeList's List of EntityChanges.
     * @return this EntityChangeList's List of EntityChanges
     */
    public List getEntityChanges() {
        return entityChanges;
    }

    /**
     * Extends getEntityChanges() to include dependent
     * related change lists.
     * @return this List of EntityChanges or any related EntityChangeList's List of EntityChanges
     */
    public List getEntityChangesDeep() {
        // Order is this list's changes first, then each child's, depth first.
        if (entityChanges == null) return null;

        final List changes = new Vector(0);
        changes.addAll(entityChanges);

        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++) {
            EntityChangeList relChangeList = (EntityChangeList) relChangeLists.get(i);
            List relatedEntityChanges = relChangeList.getEntityChangesDeep();

            if (relatedEntityChanges != null && relatedEntityChanges.size() > 0)
                changes.addAll(relatedEntityChanges);
        }

        return changes;
    }

    /**
     * Returns a List containing all EntityChanges in this EntityChangeList
     * of a certain category and type.
     * @param category      the category of the changes to return
     * @param changeType    the type of the changes to return
     * @return a List of the requested change types
     */
    public List getEntityChanges(int category, int changeType) {
        final List changes = new Vector(0);

        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
            EntityChange change = (EntityChange) entityChanges.get(i);

            if (change.getChangeCategory() == category && change.getChangeType() == changeType) {
                changes.add(change);
            }
        }

        return changes;
    }

    /**
     * Extensions to getEntityChanges(int, int) to include dependent
     * entity changes.
     * @param category      the category of the changes to return
     * @param changeType    the type of the changes to return
     * @return a List of the requested change types
     */
    public List getEntityChangesDeep(int category, int changeType) {
        final List changes = new Vector(0);

        for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
            EntityChange change = (EntityChange) entityChanges.get(i);

            if (change.getChangeCategory() == category && change.getChangeType() == changeType) {
                changes.add(change);
            }
        }

        for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++) {
            EntityChangeList relChangeList = (EntityChangeList) relChangeLists.get(i);
            List relatedEntityChanges = relChangeList.getEntityChangesDeep(category, changeType);

            if (relatedEntityChanges != null && relatedEntityChanges.size() > 0) {
                changes.addAll(relatedEntityChanges);
            }
        }

        return changes;
    }

    /**
     * Return the filtered (see getFilteredChanges(List)) <code>List</code>
     * of EntityChanges in this EntityChangeList's <code>List</code> of
     * EntityChanges.  This is NOT recursive.
     *
     * @return  a filtered List of EntityChanges
     */
    public List getFilteredChanges() {
        // Only this level is filtered. Child lists keep their own unfiltered changes.
        return getFilteredChanges(entityChanges);
    }

     /**
      * Return a List of this EntityChangeList's Entity and the related Entity's contained
      * within its map changes, including those of any related EntityChangeLists.  This
      * method is recursive.
      * @return  the Entity's found in this EntityChangeList and its dependent
      *      child(ren) EntityChangeLists
      */
     public List getEntities() {
         final List collectedEntities = new Vector();
         getEntities(collectedEntities);

         return collectedEntities;
     }

     /*
      * This is the actual recursive method of getEntities above.
      *
      * This method adds the Entities of this EntityChangeList to the given
      * List of collected Entities. This method is recursive.
      *
      * @param collectedEntities - a List of Entities to add Entities to
      */
     protected void getEntities(List collectedEntities) {
         if (collectedEntities != null) {
             Entity entity;

              // Add this EntityChangeList's Entity to the List if
              // it is not already there:
              entity = getEntity();
             // Duplicates are skipped through Entity.getEntity, so an entity reached twice appears
             // once, in first-seen order.
             if (entity != null && Entity.getEntity(collectedEntities, entity) == null) {
                 collectedEntities.add(entity);
             }

             for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
                 if (entityChanges.get(i) instanceof EntityMapChange) {

                     entity = ((EntityMapChange) entityChanges.get(i)).getRelatedEntity();

                     // Add this EntityChangeList's related Entity to the List if
                     // either it is not yet on there:
                     if (entity != null && Entity.getEntity(collectedEntities, entity) == null) {
                         collectedEntities.add(entity);
                     }
                 }
             }

             for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++) {
                 ((EntityChangeList) relChangeLists.get(i)).getEntities(collectedEntities);
             }
         }
     }

     /**
      * Return a List of EntityKeys that contains references to the related
      * Entities of this EntityChangeList's map changes as well as a reference
      * to this EntityChangeList itself.
      *
      * @return a List of EntityKeys that are related to this EntityChangeList
      */
     public List getEntityKeys() {
         // The first index will always reference this EntityChangeList:
         final List entityKeys = new Vector(0);
         // Index 0 is this list. Related keys follow in change order and may repeat.
         entityKeys.add(this);

         for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
             if (entityChanges.get(i) instanceof EntityMapChange) {
                entityKeys.add(((EntityMapChange) entityChanges.get(i)).getRelatedEntityKey());
             }
         }

         return entityKeys;
     }

     /**
      * This extends getEntityKeys() to return EntityKeys for ALL EntityChangeLists
      * found recursively for this EntityChangeList.
      */
     public List getEntityKeysDeep() {
        // The first index will always reference this EntityChangeList:

        final List entityKeys = getEntityKeys();

        if (relChangeLists != null) {
            for (int i = 0; i < relChangeLists.size(); i++) {
                EntityChangeList relChangeList = (EntityChangeList) relChangeLists.get(i);
                // Each child's own list starts with that child, so the deep list is a depth-first
                // walk of all lists.
                entityKeys.addAll(relChangeList.getEntityKeysDeep());
            }
        }

        return entityKeys;
     }
     
    /**
     * Collects all of the media IDs in the EntityMediaMapChanges that belong to
     * this EntityChangeList.  If the given List is null, an empty List will be created.
     *
     * @param mediaIDs  the List of Long media IDs to add media IDs contained
     *                  in this EntityChangeList to
     *                  NOTE: this parameter can be null
     *
     * @return  the List of Long media IDs found within this EntityChangeList
     *          of the related EntityMediaMapChanges
     */
    public List getMediaIDs(List mediaIDs) {

			// The given list is filled and returned. A null argument yields a new list.
			if (mediaIDs == null)
					mediaIDs = new Vector(0);

			for (int i = 0; entityChanges != null && i < entityChanges.size(); i++) {
				if (entityChanges.get(i) instanceof EntityMediaMapChange) {
					final Long mediaID = new Long(((EntityMediaMapChange) entityChanges.get(i)).getMediaID());
					// Media IDs are boxed so that contains can drop repeats by value.
					if (!mediaIDs.contains(mediaID))
						mediaIDs.add(mediaID);
				}
			}

			return mediaIDs;
    }

    /**
     * Returns a related change list given a key that matches the data of one of its
     * EntityChangeLists.
     *
     * @param key   the EntityKey that the EntityChangeList should match
     *
     * @return  the related EntityChangeList that matches the given EntityKey or null
     *      if the EntityChangeList could not be found
     */
    public EntityChangeList getRelatedChangeList(EntityKey key) {
    	if (key != null && relChangeLists != null) {
    		// Only direct children are searched. Use getRelatedChangeListDeep for the whole tree.
    		return (EntityChangeList) Entity.getEntityKey(relChangeLists, key.getEntityTypeID(), key.getEntityID());
    	}

    	return null;
    }

    /**
     * Returns a related change list that is deep within this EntityChangeList's
     * hierarchy given a key that matches the data of one of its EntityChangeLists.
     *
     * @param key   the <code>EntityKey</code> that the <code>EntityChangeList</code>
     * should match
     *
     * @return  a <code>EntityChangeList</code> that matches the given <code>EntityKey</code>
     * or null if the <code>EntityChangeList</code> could not be found
     */
    public EntityChangeList getRelatedChangeListDeep(EntityKey key) {
        EntityChangeList returnList = null;

        if (key != null && relChangeLists != null)
        {
            for (int i = 0; i < relChangeLists.size(); i++)
            {
                EntityChangeList relChangeList = (EntityChangeList) relChangeLists.get(i);

                // Matching is by type and ID only, not collection key. The first match in a
                // depth-first walk wins.
                if (relChangeList.getEntityTypeID() == key.getEntityTypeID() && relChangeList.getEntityID() == key.getEntityID()) {
                    return relChangeList;
                }
                else {
                    returnList = relChangeList.getRelatedChangeListDeep(key);

                    if (returnList != null)
                        break;
                }
            }
        }

        return returnList;
    }

    /**
     * Return the List of related EntityChangeLists that are related to this EntityChangeList.
     * @return  the List of related EntityChangeLists that are related to this EntityChangeList
     */
    public List getRelatedChangeLists() {
        return relChangeLists;
    }

     /**
     * This method will return the parent entity change list that is a dependent main--as opposed to this
     * change list which would be the dependent sub-entity change list.
     * @return parent change list if there is one, if not will return null
     */
    public EntityChangeList getParentChangeList() {
        return parentChangeList;
    }

    /**
     * Returns this EntityChangeList's user ID.
     * @return this EntityChangeList's user ID
     */
    public int getUserID() {
        return userID;
    }

     /**
     * Returns a reference to this EntityChangeList's entity.
     * @return this EntityChangeList's Entity
     */
    public Entity getEntity() {
        return entityBefore;
    }

    /**
     * @return  this EntityChangeList's entity type ID
     */
    public int getEntityTypeID()
    {
        return entityTypeID;
    }

    /**
     * @return  this EntityChangeList's entity ID
     */
    public long getEntityID()
    {
        return entityID;
    }

    /**
     * Part of an EntityKey.
     *
     * @return the institution ID.
     */
    public String getInstitutionID()
    {
        return institutionID;
    }

    /**
     * Part of an EntityKey.
     *
     * @return the collection ID.
     */
    public String getCollectionID()
    {
        return collectionID;
    }

    /**
     * Part of an EntityKey.
     *
     * @return the VC ID.
     */
    public String getVCID()
    {
        return vcID;
    }

    /**
     * Returns a unique string representation of this EntityChangeList.
     * If it has not already been set, it is initialized.
     * @return  this EntityChangeList's entity key string
     */
    public String getEntityKeyString()
    {
        // The key string is built lazily. setEntityID and setCollectionKey reset it so that it
        // reflects the new values.
        if (InsightUtilities.isEmpty(entityKeyString))
            entityKeyString = EntityKeyWrapper.getEntityKeyString(this);

        return entityKeyString;
    }

    /**
     * Returns a String representation of this EntityKey.
     * @return  this EntityKey's entity key string
     */
    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }

    /**
     * Sets the collection key (that means the IN and VC portions of the
     * primary key) to the given CollectionKey.
     *
     * @param key  the CollectionKey containing the collection key portion
     *              of the primary key for an entity
     */
    public void setCollectionKey(CollectionKey key) {
        if (key != null)
        {
            institutionID = key.getInstitutionID();
            collectionID = key.getCollectionID();
            vcID = key.getVCID();
            // A null key leaves everything unchanged. Otherwise the key is pushed to the before
            // entity, every change and every child list.
            entityKeyString = null; // reset the key string so next call to getEntityKeyString makes new one

            // also set this in the entity, the changes and the related change lists:
            if (entityBefore != null) {
                entityBefore.setCollectionKey(key);
            }

            for (int i = 0; entityChanges != null && i < entityChanges.size(); i++)
                ((EntityChange) entityChanges.get(i)).setCollectionKey(key);

            for (int i = 0; relChangeLists != null && i < relChangeLists.size(); i++)
                ((EntityChangeList) relChangeLists.get(i)).setCollectionKey(key);
        }
    }

    /**
     * Returns the time-stamp of the latest changed listed in this EntityChangeList
     * @return latest change date, unless there are no changes
     */
    public SimpleDate getLastChangeDate() {
        SimpleDate lastChangeDate = null;

        if (entityChanges == null) {
            return null;
        }

        for (int i = 0; i < entityChanges.size(); i++) {
            final EntityChange ec = (EntityChange) entityChanges.get(i);

            // With no changes this returns null. When time stamps are equal, the first one in list
            // order is kept.
            if (lastChangeDate == null || lastChangeDate.compareTo(ec.getTimeStamp()) < 0) {
                lastChangeDate = ec.getTimeStamp();
            }
        }

        return lastChangeDate;
    }

    /**
     * Return the category of the first change in this <code>EntityChangeList</code>,
     * or, if that is 0, the first non-zero category of the related change lists.
     * @return  the change category of this <code>EntityChangeList</code>
     */
    public int getChangeCategory()
    {
        int category = EntityChange.CATEGORY_UNKNOWN;

        if (entityChanges != null && entityChanges.size() > 0) {
            // Only the first change decides this list's category.
            category = ((EntityChange) entityChanges.get(0)).getChangeCategory();
        }

       // Children are searched only when this list's category is unknown. The first known category
       // in child order wins.
       if (category == EntityChange.CATEGORY_UNKNOWN && relChangeLists != null) {
            for (int i = 0; i < relChangeLists.size(); i++) {
                final int relCategory = ((EntityChangeList) relChangeLists.get(i)).getChangeCategory();

                if (relCategory != EntityChange.CATEGORY_UNKNOWN)
                {
                    category = relCategory;
                    break;
                }
            }
        }

        return category;
    }

   /**
    * Compares its string key to the key of the given Object.
    *
    * @param o  the <code>Object</code> to compare
    *
    * @return  a negative integer, zero, or a positive integer as this
    * object is less than, equal to, or greater than the specified
    * object alphanumerically. Throws <code>ClassCastException</code>
    * if the specified object's type prevents it
    * from being compared to this object.
    */
    public int compareTo(Object o) {
        // The comparison ignores case. A non-EntityKey argument raises ClassCastException.
        return getEntityKeyString().compareToIgnoreCase(((EntityKey) o).getEntityKeyString());
    }

    /**
    * Given a field ID, queries the contained list of fieldValues
    * to return an EntityFieldValue object that is part of that
    * list and has the desired field ID.
    *
    * @param fieldID ID of the field whose values we want to check.
    * @param addIfMissing If EntityFieldValue is not found, should it be added?
    */
    protected EntityFieldValue getFieldValue(int fieldID, boolean addIfMissing) {
        EntityFieldValue fValue = null;

        // The search is linear and returns the first holder with this field ID.
        for (int i = 0; fieldValuesAfter != null && i < fieldValuesAfter.size(); i++) {
            EntityFieldValue aFValue = (EntityFieldValue) fieldValuesAfter.get(i);

            if (aFValue.getFieldID() == fieldID) {
                fValue = aFValue;
                break;
            }
        }

        if (fValue == null && addIfMissing) {
            fValue = new EntityFieldValue(fieldID);
            // The list may be null after deserialization, so it is recreated before the new holder
            // is added.
            if (fieldValuesAfter == null) {
                fieldValuesAfter = new Vector(1);
            }
            fieldValuesAfter.add(fValue);
        }

        return fValue;
    }
}
