/*
 * Keeps client-side state for the entity editor: the configured entity types, relationships and
 * fields, a cache of Entity records, and the list of editor windows open on each entity. Static
 * configure builds the single instance, and its constructor at once links every EntityField to its
 * Field and sets a read-only flag from the user's approval level. Server work goes through a new
 * MedeSmartClient for InsightMede.MEDE_COLLECTION on each call; most methods call the server only
 * when areConnectionsGood is true, and all close the client afterwards. Fetched entities pass
 * through addEntityToCache, so each record key maps to one shared Entity object, and
 * setEntityDependencies links that object to its EntityType and Fields. For each entity key, the
 * intra-lock table keeps an ordered list of DataEditorWindows; the first window in the list holds
 * the lock, and removing it refreshes the next window.
 */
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
 * Many methods are synchronized on the instance, so cache lookups and inserts in getEntities, the
 * field-value queries and addEntityToCache run one at a time. The intra-lock methods other than
 * getEntityIntraLock are not synchronized.
 */
public class EntityManager
{
    /**
     * Stays null until configure runs. A second configure call replaces it with a new manager that
     * has empty caches, and callers still holding the old instance keep its cache.
     */
    public static EntityManager instance = null;

    /**
     * This method must be called by the application in order to get
     * an instance of the EntityManager.
     */
    public static void configure(List entityTypes, List entityTypeRelationships, List fields)
    {
        // The constructor calls setEntityTypeFields, which reads InsightMede.PRIVILEGES, so the
        // privileges must be set before configure is called.
        instance = new EntityManager(entityTypes, entityTypeRelationships, fields);
    }


    public static EntityManager getInstance()
    {
        // Returns null if configure has not been called yet.
        return instance;
    }


    public static void debugOut(String str)
    {
        // Uses the Debug.MEDIUM level by default.
        debugOut(str, Debug.MEDIUM);
    }


    public static void debugOut(String str, int level)
    {
        // The prefix makes this class's messages identifiable in the shared debug output.
        str = "EntityManager: " + str;
        Debug.debugOut(str, level);
    }


    /**
     * Builds the entity media change to be saved.
     *
     * Returns null if the change record is null.
     */
    public static EntityMediaMapChange convertToEntityMediaMapChange(MapRecord changeRecord)
    {
        EntityMediaMapChange emmChange = null;

        if (changeRecord != null)
        {
            // Precondition: object A must be an EntityKey and object B a MediaSearchResult, or
            // these casts throw ClassCastException.
            int entityTypeID = ((EntityKey)changeRecord.getObjectA()).getEntityTypeID();
            long entityID = ((EntityKey)changeRecord.getObjectA()).getEntityID();
            long mediaID = ((MediaSearchResult)changeRecord.getObjectB()).getMediaID();
            // If the mapping type is neither mapped nor unmapped, the change type stays
            // CHANGE_TYPE_UNKNOWN.
            int changeType = EntityChange.CHANGE_TYPE_UNKNOWN;

            // map the record's mapping type to the change type
            if (changeRecord.getMappingType() == MapRecord.TYPE_MAPPED)
                changeType = EntityChange.CHANGE_TYPE_NEW;
            else  if (changeRecord.getMappingType() == MapRecord.TYPE_UNMAPPED)
                changeType = EntityChange.CHANGE_TYPE_DELETED;


            // Each change gets a fresh temporary change ID. The other literal arguments are the
            // same ones createNewFieldChange passes, and the current date is used as the change
            // date.
            emmChange = new EntityMediaMapChange(
                                                 EntityChange.getNextTempChangeID(),
                                                 changeType, 1,
                                                 -1, false, false, entityTypeID, entityID, -1,
                                                 new SimpleDate(), mediaID);
        }

        return emmChange;
    }


    public static EntityFieldChange createNewFieldChange(int change, EntityKey key, int entityFieldID,
                                                         String wrappedValue)
    {
        // key must be non-null. The change gets a fresh temporary change ID and the current date,
        // and wrappedValue is passed through unchanged.
        return new EntityFieldChange(
                                     EntityChange.getNextTempChangeID(), change, 1,
                                     -1, false, false, key.getEntityTypeID(), key.getEntityID(), -1,
                                     new SimpleDate(), entityFieldID, wrappedValue);
    }


    /**
     *   Sort an unordered Vector.
     */
    public static void sortEntityFields(List entityFields)
    {
        // The method returns void, so the sort is applied to the list passed in.
        EntityField.sortEntityFields(entityFields);
    }


    public static void sortEntityFieldValues(List fieldValues)
    {
        // Sorts the given list by delegating to EntityFieldValue.
        EntityFieldValue.sortEntityFieldValues(fieldValues);
    }


    /**
     * The three configuration lists are stored as they were passed. Every lookup method walks them
     * linearly and returns the first match.
     */
    protected List entityTypes;
    protected List entityTypeRelationships;
    protected List fields;

    /**
     * Maps an entity key string to the single cached Entity object for that record. Entries are
     * added by addEntityToCache and are removed only by replaceEntity.
     */
    protected Map entityRecordCache = new TreeMap();
    /**
     * Maps an entity key string to a Vector of DataEditorWindows. The first element holds the
     * lock, and later elements wait their turn.
     */
    protected Map entityIntraLockTable = new TreeMap();


    private EntityManager(List entityTypes, List entityTypeRelationships, List fields)
    {
        this.entityTypes = entityTypes;
        this.entityTypeRelationships = entityTypeRelationships;
        this.fields = fields;

        // add inscribe privileges to the entity fields
        setEntityTypeFields();
    }


    /**
     * Walks every EntityField of every configured type. A field becomes read-only only when its
     * restriction level is positive and above the user's approval level. For example, with
     * restriction 3, approval 2 makes the field read-only and approval 3 leaves it editable. A
     * restriction of 0 or less is always editable.
     */
    protected void setEntityTypeFields()
    {
        EntityType entType = null;
        EntityField entField = null;
        List entityFields = null;

        for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
        {
            entType = (EntityType)entityTypes.get(i);

            if (entType != null)
            {
                entityFields = entType.getEntityFields();

                for (int j = 0; entityFields != null && j < entityFields.size(); j++)
                {
                    entField = (EntityField)entityFields.get(j);
                    // getField returns null for an unknown field ID. isEntityFieldValueValid then
                    // rejects every value for that field.
                    entField.setField(getField(entField.getFieldID()));

                    // set read-only flag
                    int restrLevel = entField.getRestrictionLevel();

                    if (restrLevel > 0)
                    {
                        entField.setReadOnly(InsightMede.PRIVILEGES.getApprovalLevel() < restrLevel);
                    }
                    else
                        entField.setReadOnly(false);
                }
            }
        }
    }


    public EntityField getEntityField(int entTypeID, int fieldID)
    {
        // An unknown type ID resolves to a null type, so the result is null.
        return getEntityField(getEntityType(entTypeID), fieldID);
    }


    /**
     * Scans the type's own fields only, not related types, and returns the first field with a
     * matching field ID.
     */
    public EntityField getEntityField(EntityType entType, int fieldID)
    {
        EntityField entField = null;
        List entFields = null;

        if (entType != null)
        {
            entFields = entType.getEntityFields();

            for (int i = 0; entFields != null && i < entFields.size(); i++)
            {
                entField = (EntityField)entFields.get(i);

                if (entField.getFieldID() == fieldID)
                    return entField;
            }
        }

        return null;
    }


    public List getOrderedEntityFieldsDeep(int entityTypeID)
    {
        return getOrderedEntityFieldsDeep(getEntityType(entityTypeID));
    }


    /**
     * A null type gives an empty Vector. Otherwise the list returned by getEntityFieldsDeep is
     * sorted in place and returned.
     */
    public List getOrderedEntityFieldsDeep(EntityType et)
    {
        List allFields = new Vector(0);

        if (et != null)
        {
            allFields = et.getEntityFieldsDeep();

            sortEntityFields(allFields);
        }

        return allFields;
    }


    /**
     * This method returns an ordered list of entity fields along with the fields of the related entity types.
     */
    public List getOrderedEntityFieldsOneLevelDeep(int entityTypeID)
    {
        return getOrderedEntityFieldsOneLevelDeep(getEntityType(entityTypeID));
    }


    /**
     * This method returns an ordered list of entity fields along with the fields of the related entity types.
     */
    public List getOrderedEntityFieldsOneLevelDeep(EntityType et)
    {
        List sortedOneLevelFields = new Vector(0);

        if (et != null)
        {
            // This list is extended with the related types' fields and then sorted, so it must not
            // be the type's own field list.
            sortedOneLevelFields = et.getEntityFieldsCopy();

            // A type with no fields still yields a mutable list that related fields can be added
            // to.
            if (sortedOneLevelFields == null)
                sortedOneLevelFields = new Vector(0);

            // add related entity types' fields
            List relatedEntTypes = et.getRelatedEntityTypes();

            // Only one level is added: each related type's own fields, not the fields of that
            // type's related types.
            for (int i = 0; relatedEntTypes != null && i < relatedEntTypes.size(); i++)
            {
                List entFields = ((EntityType)relatedEntTypes.get(i)).getEntityFields();

                if (entFields != null)
                    sortedOneLevelFields.addAll(entFields);
            }

            // One sort over the merged list interleaves fields from different types by the
            // EntityField ordering.
            sortEntityFields(sortedOneLevelFields);
        }

        return sortedOneLevelFields;
    }


    /**
     * Returns the entity type's own fields and, once each, the related entity types,
     * in field order.
     */
    public List getOrderedFieldsAndEntityTypes(int entityTypeID)
    {
        // The input is already sorted, so each related type is placed where its first field falls.
        // If the sort gives A (type 1), B (type 2), C (type 1), D (type 2), the result is A, type
        // 2, C.
        List unorderedFields = getOrderedEntityFieldsOneLevelDeep(entityTypeID);

        List fieldsAndTypes = new Vector(0);
        Vector usedEntityTypeIDs = new Vector(0);

        if (unorderedFields != null)
        {
            int entTypeID = -1;
            for (int fIndex = 0; fIndex < unorderedFields.size(); fIndex++)
            {
                EntityField entField = (EntityField)unorderedFields.get(fIndex);
                entTypeID = entField.getEntityTypeID();

                if (entTypeID == entityTypeID)
                    fieldsAndTypes.add(entField);
                else
                {
                    // Type IDs are kept as Strings, so contains compares by String equality and
                    // each related type is added once.
                    if (!usedEntityTypeIDs.contains(entTypeID + ""))
                    {
                        // getEntityType returns null for an ID that is not configured, and that
                        // null is added to the list.
                        fieldsAndTypes.add( getEntityType(entTypeID));
                        usedEntityTypeIDs.addElement(entTypeID + "");
                    }
                }
            }
        }

        return fieldsAndTypes;
    }


    public List getOrderedEntityFieldsGrouped(EntityType et)
    {
        // et must be non-null.
        return getOrderedEntityFieldsGrouped(et.getEntityTypeID());
    }



    /**
     * Returns a list of unique entity fields given the entity type, with the fields of
     * related entity types grouped together.  If a field belongs to mulitple entities,
     * it will only be returned once.
     */

    public List getOrderedEntityFieldsGrouped(int entTypeID)
    {
        // Each top-level call starts with a fresh visited set, so separate calls do not affect
        // each other.
        return getOrderedEntityFieldsGrouped(entTypeID, new Vector());
    }

    private List getOrderedEntityFieldsGrouped(int entTypeID, Vector visitedTypeIDs)
    {
        // The type is marked visited before any recursion, so a cycle such as type 1 related to
        // type 2 related back to type 1 ends when type 1 is reached again.
        visitedTypeIDs.add(entTypeID + "");
        List fieldsAndEntTypes = getOrderedFieldsAndEntityTypes(entTypeID);

        if (fieldsAndEntTypes == null)
            fieldsAndEntTypes = new Vector();

        List uniqueFields = new Vector();
        Vector fieldIDsUsed = new Vector();
        EntityField tempField = null;

        // Field IDs are deduplicated across the whole walk and the first occurrence wins. If field
        // 7 appears on type 1 before type 2 is expanded, only type 1's EntityField for field 7 is
        // kept.
        for (int i = 0; i < fieldsAndEntTypes.size(); i++)
        {
            if (fieldsAndEntTypes.get(i) instanceof EntityField)
            {
                tempField = (EntityField)fieldsAndEntTypes.get(i);
                if (!fieldIDsUsed.contains(tempField.getFieldID() + ""))
                {
                    fieldIDsUsed.add(tempField.getFieldID() + "");
                    uniqueFields.add(tempField);
                }
            }
            else if (fieldsAndEntTypes.get(i) instanceof EntityType)
            {
                // Recursing expands the related type's own fields and its related types in their
                // place in the order; a type already expanded is skipped.
                int relTypeID = ((EntityType)fieldsAndEntTypes.get(i)).getEntityTypeID();
                if (visitedTypeIDs.contains(relTypeID + ""))
                    continue;
                // The recursive call returns only EntityFields, already deduplicated within that
                // branch. They are filtered again against this level's IDs.
                List entFields = getOrderedEntityFieldsGrouped(relTypeID, visitedTypeIDs);

                for (int j = 0; j < entFields.size(); j++)
                {
                    tempField = (EntityField)entFields.get(j);
                    
                    if (!fieldIDsUsed.contains(tempField.getFieldID() + ""))
                    {
                        fieldIDsUsed.add(tempField.getFieldID() + "");
                        uniqueFields.add(tempField);
                    }
                }
            }
        }

        return uniqueFields;
    }


    /**
     * Returns a list of the related entity types given the entity type. 
     */
    public List getOrderedEntityTypes(int entTypeID)
    {
        // Related types are found through their fields, so a related type with no fields never
        // appears. A related type's position follows the sort position of its first field.
        List unorderedFields = getOrderedEntityFieldsOneLevelDeep(entTypeID);

        List orderedEntityTypes = new Vector();
        List entTypeIDsUsed = new Vector(0);

        if (unorderedFields != null)
        {
            int entTypeIDField = -1;
            for (int fIndex = 0; fIndex < unorderedFields.size(); fIndex++)
            {
                EntityField entField = (EntityField)unorderedFields.get(fIndex);
                entTypeIDField = entField.getEntityTypeID();

                if (entTypeIDField != entTypeID &&
                    !entTypeIDsUsed.contains(entTypeIDField + ""))
                {
                    entTypeIDsUsed.add(entTypeIDField + "");
                    orderedEntityTypes.add( getEntityType(entTypeIDField));
                }
            }
        }

        return orderedEntityTypes;
    }


    public boolean isMinApprovaltoAddValue(EntityField entityField)
    {
        // An approval level equal to the field's minimum is enough to add a value.
        return InsightMede.PRIVILEGES.getApprovalLevel() >= entityField.getMinApprovalToAddValue();
    }


    public boolean isValueInValueList(int entTypeID, int entFieldID, String value)
    {
        return isValueInValueList(getEntityType(entTypeID), entFieldID, value);
    }


    /**
     * Opens a server connection on every call. A null key or a bad connection gives false, which
     * looks the same as a value that is not in the list.
     */
    public boolean isValueInValueList(EntityTypeKey entTypeKey, int entFieldID, String value)
    {
        boolean isInList = false;

        if (entTypeKey != null)
        {
            MedeSmartClient client = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
            if (client.areConnectionsGood())
                isInList = client.isValueInValueList(entTypeKey, entFieldID, value);

            client.closeConnections();
        }

        return isInList;
    }


    /**
     * Returns the first Field whose fieldID matches, or null if there is none or the list is null.
     */
    public Field getField(int fieldID)
    {
        Field field = null;

        for (int i = 0; fields != null && i < fields.size(); i++)
        {
            if (((Field)fields.get(i)).fieldID == fieldID)
            {
                field = (Field)fields.get(i);
                break;
            }
        }

        return field;
    }


    /**
     * Returns the first configured type with this ID, or null.
     */
    public EntityType getEntityType(int entityTypeID)
    {
        EntityType entType = null;

        for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
        {
            if (((EntityType)entityTypes.get(i)).getEntityTypeID() == entityTypeID)
            {
                entType = (EntityType)entityTypes.get(i);
                break;
            }
        }

        return entType;
    }


    /**
     * Returns an entity type based on an entity type name.
     *
     */
    public EntityType getEntityType(String entTypeName)
    {
        // Matching ignores case and returns the first match. A null name or a type without a name
        // never matches.
        EntityType entType = null;

        for (int i = 0; entTypeName != null && entityTypes != null && i < entityTypes.size(); i++)
        {
            EntityType temp = (EntityType)entityTypes.get(i);

            if (temp.getName() != null
                && temp.getName().equalsIgnoreCase(entTypeName))
            {
                entType = temp;
                break;
            }
        }

        return entType;
    }


    public List getEntityTypes()
    {
        // Returns the configured list itself, so changes made by callers affect every lookup.
        return entityTypes;
    }


    /**
     * Returns the first type flagged primary, or null if no type is flagged.
     */
    public EntityType getPrimaryEntityType()
    {
        EntityType entType = null;

        for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
        {
            EntityType temp = (EntityType)entityTypes.get(i);

            if (temp.isPrimaryType())
            {
                entType = temp;
                break;
            }
        }

        return entType;
    }


    /**
     * Returns a Vectory of EntityTypes that the user has access to given
     * the entity restriction level and their privileges.
     *
     */
    public List getAccessibleEntityTypes()
    {
        // Uses the same test as isEntityTypeAccessible: an approval level at or above the type's
        // restriction level grants access.
        List entTypes = new Vector(0);

        for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
        {
            EntityType et = (EntityType)entityTypes.get(i);

            if (InsightMede.PRIVILEGES.getApprovalLevel() >= et.getRestrictionLevel())
                entTypes.add(et);
        }

        return entTypes;
    }


    /**
     * Returns a List of the accessible EntityTypes that are either the primary
     * type or publish their related media.
     *
     */
    public List getAccessibleMediaPublishedEntityTypes()
    {
        // The primary type is included whenever it is accessible. Another type is included only if
        // the relationship from the primary type to it publishes related media. With no primary
        // type, getEntityRelationship returns null, so the result is empty.
        List accType = new Vector(0);
        List entTypes = getAccessibleEntityTypes();
        EntityType primaryEntType = getPrimaryEntityType();

        for (int i = 0; entTypes != null && i < entTypes.size(); i++)
        {
            EntityType et = (EntityType)entTypes.get(i);

            if (et.isPrimaryType())
            {
                accType.add(et);
            }
            else
            {
                // The lookup is directional, from the primary type to et. A relationship stored
                // only in the other direction is not found.
                EntityRelationship entRel = getEntityRelationship(primaryEntType, et);
                if (entRel != null && entRel.getPublishRelatedMedia())
                    accType.add(et);
            }
        }

        return accType;
    }


    /**
     * Returns whether the user has access to the EntityType given
     * the entity restriction level and their privileges.
     *
     */
    public boolean isEntityTypeAccessible(EntityType entityType)
    {
        if (entityType != null)
            return InsightMede.PRIVILEGES.getApprovalLevel() >= entityType.getRestrictionLevel();

        return false;
    }


    /**
     * Keeps the types that are not vocabularies, in their original order. Elements must be
     * non-null EntityTypes.
     */
    public Vector getNonVocabRelatedEntityTypes(List allTypes)
    {
        Vector temp = new Vector();

        if (allTypes != null && allTypes.size() > 0)
        {
            for (int i = 0; i < allTypes.size(); i++)
            {
                EntityType et = (EntityType)allTypes.get(i);

                if (!et.isVocabulary())
                    temp.add(et);
            }
        }

        return temp;
    }


    /**
     * Keeps only the vocabulary types, in their original order. This complements
     * getNonVocabRelatedEntityTypes.
     */
    public Vector getVocabRelatedEntityTypes(List allTypes)
    {
        Vector temp = new Vector();

        if (allTypes != null && allTypes.size() > 0)
        {
            for (int i = 0; i < allTypes.size(); i++)
            {
                EntityType et = (EntityType)allTypes.get(i);

                if (et.isVocabulary())
                    temp.add(et);
            }
        }

        return temp;
    }


    public EntityRelationship getEntityRelationship(EntityType entType, EntityType relEntityType)
    {
        EntityRelationship er = null;

        if (entType != null && relEntityType != null)
        {
            er = getEntityRelationship(entType.getEntityTypeID(), relEntityType.getEntityTypeID());
        }

        return er;
    }


    /**
     * Directional lookup: the pair (A, B) matches only a relationship whose type is A and whose
     * related type is B. The first match is returned.
     */
    public EntityRelationship getEntityRelationship(int entTypeID, int relEntTypeID)
    {
        EntityRelationship entRel = null;

        for (int i = 0; entityTypeRelationships != null && i < entityTypeRelationships.size(); i++)
        {
            if (((EntityRelationship)entityTypeRelationships.get(i)).getEntityTypeID() == entTypeID
                && ((EntityRelationship)entityTypeRelationships.get(i)).getRelEntityTypeID() == relEntTypeID)
            {
                entRel = (EntityRelationship)entityTypeRelationships.get(i);
                break;
            }
        }

        return entRel;
    }


    /**
     * Returns -1 when either type is null or no relationship exists.
     */
    public int getRelatedEntityInstancesAllowed(EntityType entType, EntityType relEntityType)
    {
        int allowInstances = -1;

        if (entType != null && relEntityType != null)
        {
            allowInstances = getRelatedEntityInstancesAllowed(entType.getEntityTypeID(), relEntityType.getEntityTypeID());
        }

        return allowInstances;
    }


    /**
     * This method queries the list of EntityRelationships.
     *
     */
    public int getRelatedEntityInstancesAllowed(int entTypeID, int relEntTypeID)
    {
        // -1 marks that no relationship was found.
        int allowInstances = -1;

        EntityRelationship er = getEntityRelationship(entTypeID, relEntTypeID);

        if (er != null)
            allowInstances = er.getRelatedEntityInstancesAllowed();

        return allowInstances;
    }


    /**
     * User this method to retrieve a List of all top level entities
     * (cached Entity objects without parent entities).
     * We must iterate through EVERY entity record in the cache
     * in order to search for top level entities.
     */
    public List getTopLevelEntities()
    {
        // The cache is a TreeMap, so top-level entities come back in the sort order of their key
        // strings.
        List topEnts = new Vector(0);

        if (entityRecordCache != null)
        {
            Iterator valueIter = entityRecordCache.values().iterator();
            Entity currEnt = null;

            while (valueIter != null && valueIter.hasNext())
            {
                currEnt = (Entity)valueIter.next();

                if (currEnt.getParentEntities() == null || currEnt.getParentEntities().size() == 0)
                    topEnts.add(currEnt);
            }
        }

        return topEnts;
    }


    /**
     * Returns the entity records for the given keys, querying the database for
     * those that are not in the cache.
     *
     * @param keysParam A Vector of EntityKey Objects to be retrieved
     */
    public synchronized List getEntities(List keysParam)
    {
        // Cached entities are added in request order, then server results in the order the server
        // returns them. The output order can therefore differ from the key order. With keys k1,
        // k2, k3 and only k2 cached, the result begins with k2's entity. Keys the server does not
        // return are left out.
        List keys = keysParam;
        List returnList = new Vector(keys == null ? 0 : keys.size());

        List xferKeys = new Vector(0);

        /*
        * Get the keys we need freaking entities for (i.e. the ones NOT in our cache)
        */
        for (int i = 0; keys != null && i < keys.size(); i++)
        {
            EntityKey cmn = (EntityKey)keys.get(i);

            // A cache hit returns the shared object, so all callers see the same in-memory entity.
            Entity ent = (Entity)entityRecordCache.get(cmn.getEntityKeyString());

            if (ent == null)
            {
                xferKeys.add(cmn);
            }
            else
            {
                returnList.add(ent);
            }
        }

        /*
        * if there are keys we need to get from the database, do it
        */
        if (xferKeys != null && xferKeys.size() > 0)
        {
            List xferEnts = null;
            MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

            if (medeClient.areConnectionsGood())
                xferEnts = medeClient.getEntities(xferKeys);

            medeClient.closeConnections();

            for (int j = 0; xferEnts != null && j < xferEnts.size(); j++)
            {
                Entity tempEnt = (Entity)xferEnts.get(j);
                // Cached before it is returned, so the next request for this key is served from
                // memory.
                addEntityToCache(tempEnt);
                returnList.add(tempEnt);
            }
        }

        return returnList;
    }


    /**
     * Method to return the Entity with the given entity type ID and entity ID.
     *
     * @param entityTypeID - The EntityType that this Entity belongs to
     * @param  entityID    - The EntityID of the Entity
     */
    public Entity getEntity(int      entityTypeID,
                            long     entityID)
    {
        // Wraps the IDs with the application's collection to form the cache and server key.
        return getEntity(new EntityKeyWrapper(entityTypeID, entityID, InsightMede.MEDE_COLLECTION));
    }


    /**
     * Method to return the Entity for an Entity Key.
     *
     * @param entKey - The Entity Key
     */
    public Entity getEntity(EntityKey entKey)
    {
        // Returns null for a null key, or when the entity is neither cached nor returned by the
        // server.
        Entity ent = null;

        if (entKey != null)
        {
            List keys = new Vector(1);
            keys.add(entKey);
            List temp = getEntities(keys);

            if (temp != null && temp.size() > 0)
                ent = (Entity)temp.get(0);
        }

        return ent;
    }


    /**
     * Only evicts the record from the cache. The next getEntity for this key fetches a fresh copy
     * from the server.
     */
    public synchronized void replaceEntity(Entity ent)
    {
        if (ent != null)
            entityRecordCache.remove(ent.getEntityKeyString());
    }


    /**
     * recCount is set to the server's record count only when the connection is good. Otherwise it
     * keeps its old value.
     */
    public synchronized Entity getEntityByFieldValue(EntityTypeKey eTypeKey, int fType,
                                                     String queryValue, MutableInteger recCount)
    {
        Entity ent = null;

        if (eTypeKey != null)
        {
            MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

            if (medeClient.areConnectionsGood())
            {
                ent = medeClient.getEntityByFieldValue(eTypeKey, fType, queryValue);

                if (recCount != null)
                    recCount.setValue(medeClient.getRecordCount());
            }

            medeClient.closeConnections();

            // If the record is already cached, the cached object is returned and the copy just
            // fetched is discarded, so callers keep sharing one object.
            if (ent != null)
            {
                Entity cachedEnt = (Entity)entityRecordCache.get(ent.getEntityKeyString());

                if (cachedEnt == null)
                {
                    addEntityToCache(ent);
                }
                else // update cache w/ in-memory changes
                {
                    ent = cachedEnt;
                }
            }
        }

        return ent;
    }


    /**
     * startIndex and maxResults are passed to the server for paging. The result is null, not
     * empty, when the key is null or the connection is bad.
     */
    public synchronized List getEntitiesByFieldValue(EntityTypeKey eTypeKey, int fType,
                                                     String queryValue, int startIndex, int maxResults,
                                                     MutableInteger recCount)
    {
        List entList = null;

        if (eTypeKey != null)
        {
            MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

            if (medeClient.areConnectionsGood())
            {
                entList = medeClient.getEntitiesByFieldValue(eTypeKey, fType, queryValue, startIndex, maxResults);

                if (recCount != null)
                    recCount.setValue(medeClient.getRecordCount());
            }

            medeClient.closeConnections();

            Entity ent = null;
            for (int j = 0; entList != null && j < entList.size(); j++)
            {
                ent = (Entity)entList.get(j);

                Entity cachedEnt = (Entity)entityRecordCache.get(ent.getEntityKeyString());

                if (cachedEnt == null)
                {
                    addEntityToCache(ent);
                }
                else // replace "stale" ent w/ cached entity 
                {
                    // Replaces the fetched copy in the returned list, so the list must be mutable.
                    entList.set(j, cachedEnt);
                }
            }
        }

        return entList;
    }


    /**
     * Returns a new Entity based on the entity type ID passed in.  This method
     * assigns a temp entity ID to the new Entity.
     */
    public Entity getNewEntity(int entityTypeID)
    {
        return getNewEntity(getEntityType(entityTypeID));
    }


    /**
     * Returns a new Entity of the given EntityType with a temp entity ID.  The
     * CollectionKey is taken from the EntityType.
     *
     * @param  entType - The EntityType that this Entity will belong to.
     */
    public Entity getNewEntity(EntityType entType)
    {
        // Returns null for a null type. The entity is not put into the cache.
        Entity ent = null;

        if (entType != null)
        {
            // create entity
            ent = new Entity(entType.getEntityTypeID(), Entity.getNextTempEntityID());
            // The collection key is taken from the entity type.
            ent.setCollectionKey(entType);

            // Links the new entity to its type and creates blank values for the type's fields.
            setEntityDependencies(ent);
        }

        return ent;
    }


    /**
     * Based on the unsaved changes, does this entity exist in the database?
     */
    public boolean isDuplicateEntity(EntityChangeList entChgList)
    {
        // Returns false when the list is null or when the server finds no matching entity.
        boolean yesDup = false;

        if (entChgList != null)
        {
            // has entity checking!
            Entity augEnt = entChgList.getUpdatedEntityCopy();
            // The deep variant also links related entities to their types and fields before the
            // entity is sent to the duplicate query.
            setEntityDependenciesDeep(augEnt);

            // make query
            List dupList = getKeysOfDuplicateEntities(augEnt);

            yesDup = dupList != null && dupList.size() > 0;
        }

        return yesDup;
    }


    /**
     * Returns the keys of the database entities that duplicate this entity.
     */
    public List getKeysOfDuplicateEntities(Entity ent)
    {
        // Returns an empty Vector for a null entity or a bad connection. The server result may be
        // null, which isDuplicateEntity treats as no duplicates.
        List dupEntities = new Vector(0);

        if (ent != null)
        {
            // make query
            MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

            if (medeClient.areConnectionsGood())
                dupEntities = medeClient.getKeysOfDuplicateEntities(ent);

            medeClient.closeConnections();
        }

        return dupEntities;
    }


    /**
     * Get the values of the caption fields for the entity with the given EntityKey,
     * in the order of the caption fields.  A missing value is returned as an empty String.
     */
    public List getEntityCaptions(EntityKey entKey)
    {
        List capVal = new Vector(0);

        if (entKey != null)
        {
            // Goes through the cache, so this may fetch the entity from the server.
            Entity entity = getEntity(entKey);

            if (entity != null)
            {
                // Caption fields are set per entity type in the preferences. Each element is a
                // Field.
                List captionFields =
                    MedePreferences.getInstance().getEntityPreferencesCaptionFields(entKey.getEntityTypeID());

                if (InsightUtilities.isNonEmpty(captionFields))
                {
                    EntityFieldValue efv = null;
                    for (int i = 0; i < captionFields.size(); i++)
                    {
                        efv = entity.getFieldValue(((Field)captionFields.get(i)).fieldID);

                        // An empty string keeps the result aligned with the caption fields. With
                        // captions [title, year] and no year value, the result is [title value,
                        // ""].
                        if (efv != null)
                            capVal.add(efv.getValue());
                        else
                            capVal.add("");
                    }
                }
            }
        }

        return capVal;
    }


    /**
     * This method adds the Entity and recursively the children
     * of the entity to the entityRecordCache.
     */
    protected synchronized void addEntityToCache(Entity ent)
    {
        if (ent != null)
        {
            // Looks up any object already cached for the same record key.
            Entity cachedEnt = (Entity)entityRecordCache.get(ent.getEntityKeyString());

            // this very object is cached already, its children with it; this also ends a cycle
            if (cachedEnt == ent)
                return;

            // Stored only when the record is new. Dependencies are set once, when the object
            // enters the cache.
            if (cachedEnt == null)
            {
                // add the Entity itself
                entityRecordCache.put(ent.getEntityKeyString(), ent);

                // set entity-level object pointers and other attributes
                setEntityDependencies(ent);
            }

            else // ent is already in the database cache
            {
                // so replace ent with cachedEnt, in order to maintain a unique object reference per record
                List parEnts = ent.getParentEntities();
                Entity parEnt = null;
                for (int parIndex = 0; parEnts != null && parIndex < parEnts.size(); parIndex ++)
                {
                    // set the parent's child pointer to the object in the cache instead of the new one
                    parEnt = (Entity)parEnts.get(parIndex);
                    parEnt.replaceEntity(ent, cachedEnt);
                }

                // same for the related entities
                List relEnts = ent.getRelatedEntities();
                // Related entities that point to ent are repointed to the cached object in the
                // same way.
                for (int relIndex = 0; relEnts != null && relIndex < relEnts.size(); relIndex++)
                {
                    ((Entity)relEnts.get(relIndex)).replaceEntity(ent, cachedEnt);
                }
            }

            // recursively add of children
            List children = ent.getRelatedEntities();
            // Recursion continues even when ent was not stored, so new related entities under a
            // duplicate still get cached.
            for (int i = 0; children != null && i < children.size(); i++)
            {
                addEntityToCache((Entity)children.get(i));
            }
        }
    }


    /**
     * This method intializes some dependent relationships that are not contained
     * in the effected object / record itself.  For example, we want to maintain a
     * reference to the correct EntityType in the Entity object, so we do a look up here.
     * We also need to make the entity field value know what field they are holding values
     * for, so we do another look-up.
     */
    protected void setEntityDependencies(Entity ent)
    {
        if (ent != null)
        {
            // This is null for an unconfigured type ID. In that case no blank values are created,
            // but existing values are still linked to their Fields.
            EntityType entType = getEntityType(ent.getEntityTypeID());

            // set parent type
            ent.setEntityType(entType);

            // initialize blank entity FIELD values
            if (entType != null)
            {
                List entFields = entType.getEntityFields();

                for (int i = 0; entFields != null && i < entFields.size(); i++)
                {
                    // we just want to add (via get) far a field that doesn't have a value
                    ent.getFieldValue(((EntityField)entFields.get(i)).getFieldID(), i, true);
                }
            }

            // set each entity field value object to know what field that it is
            // for Inscribe / dependent object
            List fieldValues = ent.getFieldValues();
            for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
            {
                EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(i);
                // Links each value to its Field, looked up by ID in the configured field list.
                fieldValue.setField(getField(fieldValue.getFieldID()));
            }

            // THIS IS THE ORIGINAL raw field value table, not entityType.getEntityFields().  THIS IS WHY we sort it.
            ent.sortFieldValues();
        }
    }


    /**
     * Runs setEntityDependencies on the entity and then, depth first, on each related entity.
     * Unlike addEntityToCache, it keeps no record of entities already visited.
     */
    protected void setEntityDependenciesDeep(Entity ent)
    {
        if (ent != null)
        {
            setEntityDependencies(ent);

            // recursively add of children
            List children = ent.getRelatedEntities();
            for (int i = 0; children != null && i < children.size(); i++)
            {
                setEntityDependenciesDeep((Entity)children.get(i));
            }
        }
    }


    /**
     * This method checks to see if this entity field value is valid given the input String.
     * It does the following checks in this order: maximum length, required, a valid number (only
     * if the entity field is a number field), if a user can add a new value to a particular
     * entity field & finally a valid date (only if the field is a date field).
     */

    public boolean isEntityFieldValueValid(int entityTypeID, int entFieldID, String strValue,
                                           boolean isRequiredYes, StringBuffer errMsg, boolean alwaysAddToValuesList)
    {
        // Looks up the entity field within the given type's own fields only.
        EntityField ef = getEntityField(entityTypeID, entFieldID);

        // An unknown entity field, a field with no linked Field, or a null value returns false
        // without appending any message.
        if (ef != null && ef.getField() != null && strValue != null)
        {
            // A maximum of -1 or less means there is no length limit. With a maximum of 10 and a
            // 12-character value, the message arguments are "12", the field's display name and
            // "10".
            if (ef.getMaxValueLength() > -1 && strValue.length() > ef.getMaxValueLength())
            {
                String[] args =
                {
                    (new Integer( strValue.length())).toString(), ef.getField().getFieldDisplayName(),
                    (new Integer( ef.getMaxValueLength())).toString(),
                };

                if (errMsg != null)
                    errMsg.append(MedeResources.get(MedeResources.ENTITY_EDITOR_DATA_TOO_LONG, args));

                return false;
            }

            // check required
            if (isRequiredYes && ef.isRequired() && strValue.length() == 0)
            {
                if (errMsg != null)
                    errMsg.append(MedeResources.get(MedeResources.ENTITY_EDITOR_REQURIED_ERROR_WARNING,
                                                    ef.getField().getFieldDisplayName()) );
                return false;
            }

            // check if a number
            if (ef.getField().getFieldType() == Field.TYPE_INTEGER && strValue.length() > 0)
            {
                try
                {
                    // Long.parseLong throws NumberFormatException for text that is not a number or
                    // that falls outside the long range. The catch below handles it.
                    long val = Long.parseLong(strValue);

                    // Values inside the int range (Integer.MIN_VALUE to Integer.MAX_VALUE) go to
                    // the integer range check and larger ones to the long range check. For
                    // example, "5000000000" goes to isLongInRange.
                    if (val >= -2147483648 && val <= 2147483647)
                    {
                        if(!ef.isIntegerInRange(Integer.parseInt(strValue)))
                            throw new Exception();
                    }
                    else 
                    {
                        if (!ef.isLongInRange(val))
                            throw new Exception();
                    }
                }
                catch (Exception ex)
                {
                    // The message depends on whether the field has an integer range, not on why
                    // the check failed. With a range set, a value of "abc" also gets the
                    // out-of-range message.
                    if (ef.getIntegerRange() != null)
                    {
                        int min = ef.getIntegerRange().getMinValue();
                        int max = ef.getIntegerRange().getMaxValue();

                        String[] args =
                        {
                            ef.getField().getFieldDisplayName(), min + "", max + ""
                        };

                        if (errMsg != null)
                            errMsg.append(MedeResources.get(MedeResources.ENTITY_EDITOR_OUT_OF_RANGE_ERROR_TITLE, args));
                    }
                    else
                    {
                        if (errMsg != null)
                            errMsg.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_A_NUMBER_TITLE,
                                                            ef.getField().getFieldDisplayName()));
                    }

                    return false;
                }
            }

            // check for minApproval to add value  && is text
            if (!isMinApprovaltoAddValue(ef) && strValue.length() > 0
                && (alwaysAddToValuesList || ef.isAlwaysValidateNewValue())
                && !isValueInValueList(entityTypeID, entFieldID, strValue))
            {
                if (errMsg != null)
                    errMsg.append(MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_IN_LIST,
                                                    ef.getField().getFieldDisplayName()));
                return false;
            }

            // check if a date is valid
            // Make sure the length is greater than 0, as we don't have to check errors
            // if no date is put in.

            if (ef.getField().isDate() && strValue.length() > 0 && !DateValidator.isDateValid(strValue, 2).equals(MedeResources.ENTITY_EDITOR_VALID_DATE))
            {
                if (errMsg != null)
                {
                    // Appends two messages: the invalid-date message and a format hint that refers
                    // to the date help topic.
                    errMsg.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE, ef.getField().getFieldDisplayName()));
                    errMsg.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT_MORE_INFO, new String[] { ContextSensitiveHelpManager.DATE_FIELD_VALIDATION_HELP, ContextSensitiveHelpManager.DATE_FIELD_VALIDATION_HELP}));
                }

                return false;
            }
        }
        else
            return false;

        // Reached only when every check has passed.
        return true;
    }


    /**
     * Null keys and temporary IDs never reach the server, and the method throws with a null lock.
     * An entity from getNewEntity, for example, has a temporary ID and cannot be locked until it
     * has been saved.
     */
    public synchronized void lockEntity(EntityKey entKey) throws MedeEntityLockException
    {
        EntityLock eLock = null;

        if (entKey != null && !Entity.isTempEntityID(entKey.getEntityID()))
        {
            MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
            if (medeClient.areConnectionsGood())
                eLock = medeClient.getEntityLock(entKey);

            medeClient.closeConnections();
        }

        // Any status other than LOCK_SUCCEEDED, or no lock at all, throws. The exception carries
        // whatever lock was returned.
        if (eLock == null || eLock.getLockStatus() != EntityLock.LOCK_SUCCEEDED)
            throw new MedeEntityLockException(eLock);
        else
            return;
    }


    /**
     * Returns false for a null key or a temporary ID without contacting the server.
     */
    public synchronized boolean unlockEntity(EntityKey entKey)
    {
        boolean unlocked = false;

        if (entKey != null && !Entity.isTempEntityID(entKey.getEntityID()))
        {
            MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
            if (medeClient.areConnectionsGood())
                unlocked = medeClient.unlockEntity(entKey);

            medeClient.closeConnections();
        }

        return unlocked;
    }


    /**
     * The entity is marked deleted only when the server reports success. The object stays in the
     * cache.
     */
    public synchronized boolean deleteEntity(Entity ent)
    {
        boolean deleted = false;
        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
            deleted = medeClient.deleteEntity(ent, true);

        medeClient.closeConnections();

        if (deleted)
            ent.setEntityStatus(Entity.STATUS_DELETED);

        return deleted;
    }


    /**
     * The server must accept the whole change list before anything changes in memory.
     */
    public synchronized boolean saveEntity(EntityChangeList entChgList)
    {
        boolean status = false;

        entChgList.getEntityChanges();

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
        if (medeClient.areConnectionsGood())
        {
            status = medeClient.saveEntity(entChgList);
        }

        medeClient.closeConnections();

        // updateEntity runs only after a successful save, so a failed save leaves the in-memory
        // entity as it was.
        if (status)
            entChgList.updateEntity();

        return status;
    }


    /**
     * A null change returns false without contacting the server. Otherwise it is saved as a
     * one-element list.
     */
    public synchronized boolean saveEntityChange(EntityChange entChg, boolean sendChgAnywayNo)
    {
        if (entChg != null)
        {
            List chgs = new Vector(1);
            chgs.add(entChg);

            return saveEntityChanges(chgs, sendChgAnywayNo);
        }

        return false;
    }


    /**
     * Saves changes to Entities.
     * @param chgList A list of EntityChanges to be saved
     */
    public synchronized boolean saveEntityChanges(List chgList, boolean sendChgAnywayNo)
    {
        // Returns false when the connection is bad. The flag is passed to the server unchanged.
        boolean worked = false;

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
        if (medeClient.areConnectionsGood())
        {
            worked = medeClient.saveEntityChanges(chgList, sendChgAnywayNo, InsightMede.MEDE_COLLECTION);
        }

        medeClient.closeConnections();

        return worked;
    }


    public boolean hasHierarchyAssociation( EntityField ef)
    {
        // ef must have a linked Field, or this throws NullPointerException.
        return ef.getField().hierarchyMode != Field.HIERARCHY_MODE_NONE;
    }


    public boolean hasHierarchyAdditionPermission( EntityField ef)
    {
        // This is the same approval test as isMinApprovaltoAddValue.
        return InsightMede.PRIVILEGES.getApprovalLevel() >= ef.getMinApprovalToAddValue();
    }


    /**
     * Returns true at the first field change whose field ID matches. Other kinds of change are
     * ignored. Both arguments must be non-null.
     */
    public boolean isEntityFieldInChangeList(EntityField ef, EntityChangeList entChgList)
    {
        List changes = entChgList.getEntityChanges();
        int efFieldID = ef.getFieldID();
        EntityFieldChange efChg = null;
        EntityChange ec = null;

        for (int i = 0; i < changes.size(); i++)
        {
            ec = (EntityChange)changes.get(i);

            if (ec instanceof EntityFieldChange)
            {
                efChg = (EntityFieldChange)ec;

                if (efChg.getFieldID() == efFieldID)
                    return true;
            }
        }

        return false;
    }


    /**
     * Each entity's collection key is set before sending, which changes the objects passed in.
     * Success means the server returned a non-null result. A null or empty list returns false.
     */
    public boolean importEntities(List entities)
    {
        boolean success = false;

        if (entities != null && entities.size() > 0)
        {
            Entity ent = null;

            for (int i = 0; i < entities.size(); i++)
            {
                ent = (Entity)entities.get(i);

                ent.setCollectionKey(InsightMede.MEDE_COLLECTION);
            }

            MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
            if (medeClient.areConnectionsGood())
                success = medeClient.importEntities(entities) != null;

            medeClient.closeConnections();
        }
        else
            return false;

        return success;
    }


    public List getEntityChangeUsers(int entTypeID, int approvalLevel, int applicationType,
                                     boolean getApprovedQueueYesNo)
    {
        // Wraps the single approval level in a one-element list so the list overload can be used.
        List users = new Vector(1);
        users.add(new Integer(approvalLevel));

        return getEntityChangeUsers(entTypeID, users, applicationType, getApprovedQueueYesNo);
    }


    public List getEntityChangeUsers(int entTypeID, List approvalLevel, int applicationType,
                                     boolean getApprovedQueueYesNo)
    {
        // Returns an empty list when the connection is bad. Otherwise it returns whatever the
        // server gives.
        List users = new Vector(0);

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
        if (medeClient.areConnectionsGood())
            users = medeClient.getEntityChangeUsers(entTypeID, approvalLevel, applicationType, getApprovedQueueYesNo);

        medeClient.closeConnections();

        return users;
    }


    /**
     * Get a list of EntityChangeLists for the specified EntityTypeKey and userID
     *
     */
    public List getEntityChangeLists(EntityTypeKey etKey, int userID, int approvalLevel,
                                     List entIDs, int applicationType, boolean getApprovedQueueYesNo)
    {
        List chgLsts = new Vector(0);

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
        if (medeClient.areConnectionsGood())
            chgLsts = medeClient.getEntityChangeLists(etKey, userID, approvalLevel, entIDs, applicationType, getApprovedQueueYesNo);

        medeClient.closeConnections();

        // Returned entities do not go through the cache. Their type and field links are set here,
        // including those of related entities referenced by map changes.
        for (int chIndex = 0; chgLsts != null && chIndex < chgLsts.size(); chIndex++)
        {
            EntityChangeList entChg = (EntityChangeList)chgLsts.get(chIndex);
            setEntityDependencies(entChg.getEntity());

            List chLst = entChg.getEntityChanges();

            for (int i = 0; chLst != null && i < chLst.size(); i++)
            {
                if (chLst.get(i) instanceof EntityMapChange)
                {
                    EntityMapChange entMChg = (EntityMapChange)chLst.get(i);
                    setEntityDependencies(entMChg.getRelatedEntity());
                }
            }
        }

        return chgLsts;
    }


    /**
     * The approve and reject overloads all call the same server method: true approves and false
     * rejects. Each overload scopes the call by entity type key, entity key or the whole
     * collection.
     */
    public synchronized boolean approveEntityChanges(EntityTypeKey etkey, int chLogID, List changes)
    {
        boolean approved = false;
        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
            approved = medeClient.approveEntityChanges(true, etkey, chLogID, changes, null);

        medeClient.closeConnections();

        return approved;
    }


    /**
     * Approves the changes of one change log for a single entity.
     */
    public synchronized boolean approveEntityChanges(EntityKey key, int chLogID, List changes)
    {
        boolean approved = false;
        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
            approved = medeClient.approveEntityChanges(true, key, chLogID, changes, null);

        medeClient.closeConnections();

        return approved;
    }


    /**
     * Approves the changes of one change log across the collection.
     */
    public synchronized boolean approveEntityChanges(int chLogID, List changes)
    {
        boolean approved = false;
        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
            approved = medeClient.approveEntityChanges(true, InsightMede.MEDE_COLLECTION, chLogID, changes, null);

        medeClient.closeConnections();

        return approved;
    }


    /**
     * Passes -1 as the change log and null changes, so only the list given in the last position
     * selects what is approved.
     */
    public synchronized boolean approveEntityChanges(List entIDs)
    {
        boolean approved = false;
        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
            approved = medeClient.approveEntityChanges(true, InsightMede.MEDE_COLLECTION, -1, null, entIDs);

        medeClient.closeConnections();

        return approved;
    }


    /**
     * Passes false to the shared server method, which rejects the changes. The scope is set by the
     * entity type key.
     */
    public synchronized boolean rejectEntityChanges(EntityTypeKey etkey, int chLogID, List changes)
    {
        boolean rejected = false;

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
        {
            rejected = medeClient.approveEntityChanges(false, etkey, chLogID, changes, null);
        }

        medeClient.closeConnections();

        return rejected;
    }


    /**
     * Rejects the changes of one change log for a single entity.
     */
    public synchronized boolean rejectEntityChanges(EntityKey key, int chLogID, List changes)
    {
        boolean rejected = false;

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
        {
            rejected = medeClient.approveEntityChanges(false, key, chLogID, changes, null);
        }

        medeClient.closeConnections();

        return rejected;
    }


    /**
     * Rejects the changes of one change log across the collection.
     */
    public synchronized boolean rejectEntityChanges(int chLogID, List changes)
    {
        boolean rejected = false;

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
        {
            rejected = medeClient.approveEntityChanges(false, InsightMede.MEDE_COLLECTION, chLogID, changes, null);
        }

        medeClient.closeConnections();

        return rejected;
    }


    /**
     * Reject a list of EntityChangeList objects (entities)
     */
    public synchronized boolean rejectEntityChanges(List changeLists)
    {
        // Like the list overload for approval, the list is passed in the last position with -1 as
        // the change log and null changes.
        boolean rejected = false;

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
        {
            rejected = medeClient.approveEntityChanges(false, InsightMede.MEDE_COLLECTION, -1, null, changeLists);
        }

        medeClient.closeConnections();

        return rejected;
    }


    /**
     * Cancel a list of changes
     */
    public synchronized boolean cancelEntityChanges(List changes)
    {
        // Returns false when the connection is bad.
        boolean cancelled = false;

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
            cancelled = medeClient.cancelEntityChanges(InsightMede.MEDE_COLLECTION, changes);

        medeClient.closeConnections();

        return cancelled;
    }


    /**
     * This method removes rejected entity changes from the database.
     */
    public synchronized boolean removeRejectedEntityChanges(List changeLists)
    {
        // Removal is scoped to the application's collection.
        boolean removed = false;

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
        {
            removed = medeClient.removeRejectedEntityChanges(InsightMede.MEDE_COLLECTION, changeLists);
        }

        medeClient.closeConnections();

        return removed;
    }


    /**
     * This method removes rejected entity changes of the given change log from the database.
     */
    public synchronized boolean removeRejectedEntityChanges(int chLogID, List changeLists)
    {
        // Like the overload above, but also scoped to one change log.
        boolean removed = false;

        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

        if (medeClient.areConnectionsGood())
        {
            removed = medeClient.removeRejectedEntityChanges(InsightMede.MEDE_COLLECTION, chLogID, changeLists);
        }

        medeClient.closeConnections();

        return removed;
    }


    /**
     * This method is for debugging purposes.  It returns the hieararchy of the entity types
     * and the relationships as a String.
     */
    public String displayEntityTypes()
    {
        // Appends each top-level configured type, starting at indent level 0.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
        {
            EntityType.displayEntityType((EntityType)entityTypes.get(i), sb, 0);
        }

        return sb.toString();
    }


    /// intra-lock stuff /////////////////////////////////////////////////////////////////////

    public synchronized boolean getEntityIntraLock(DataEditorWindow newWindow, EntityKey entKey)
    {
        // The result is unused. The call makes sure the record is cached before any window edits
        // it.
        getEntity(entKey); 
        Vector windowsList = (Vector)entityIntraLockTable.get(entKey.getEntityKeyString());
        Vector newWindowsList = null;

        // The first window for an entity gets a new list with itself at index 0, so it receives
        // the lock.
        if (windowsList == null)
        {
            newWindowsList = new Vector();
            entityIntraLockTable.put(entKey.getEntityKeyString(), newWindowsList);
            newWindowsList.add(newWindow);
        }
        else
        {
            // For an existing list, closed windows at the front are removed first, which can hand
            // the lock to the next open window.
            newWindowsList = verifyWindowIntraLock(windowsList, entKey);
        }

        int oldWindowLocation = 0;
        oldWindowLocation = newWindowsList.indexOf(newWindow);

        boolean refreshed = false;

        // Index 0 means this window holds the lock. An index above 0 means it is already waiting.
        // Index -1 means it is not in the list, so it is appended and holds the lock only if the
        // list was empty. For example, when W2 asks while [W1] holds the lock, the list becomes
        // [W1, W2] and the result is false.
        if (oldWindowLocation == 0)
        {
            refreshed = true;
        }
        else if (oldWindowLocation > 0)
        {
            refreshed = false;
        }
        else
        {
debugOut("adding a WINDOW!!! " + newWindow.hashCode());
            newWindowsList.add(newWindow);

            //should be first window
            int location = newWindowsList.indexOf(newWindow);
            if (location == 0)
            {
                refreshed = true;
            }
            else
            {
                refreshed = false;
            }
        }

        return refreshed;
    }


    /**
     * This method removes an entity intra-lock window from the vector
     * associated with the entity.  It then informs other DataEditorWindows
     * that have the same entity open that they can now edit it.
     */
    public void unlockEntityIntraLock(DataEditorWindow window, EntityKey entKey, boolean chkForCurrentEntYesNo)
    {
        if (entKey != null)
        {
            Vector windowsList = (Vector)entityIntraLockTable.get(entKey.getEntityKeyString());

            if (windowsList != null)
            {
                // Only the lock holder's removal hands the lock on. Any other window is simply
                // removed from the list.
                if (windowsList.size() > 0 && windowsList.firstElement().equals(window))
                {
                    // unless chkForCurrentEntYesNo is set, do not remove while the window still has it loaded
                    if (!chkForCurrentEntYesNo &&
                        (window.getEditorView().getCurrentEntity() != null
                         && window.getEditorView().getCurrentEntity().equals(entKey) ||
                         window.getTableView().getCurrentEntity() != null
                         && window.getTableView().getCurrentEntity().equals(entKey)))
                    {
                        return;
                    }

                    // remove window
                    windowsList.remove(window);

                    // The last window for the entity is gone, so the key is removed and the next
                    // request starts a new list.
                    if (windowsList.size() < 1)
                    {
                        entityIntraLockTable.remove(entKey.getEntityKeyString());
                    }
                    else
                    {
                        // The next window becomes the lock holder and is told to reload the
                        // entity.
                        DataEditorWindow newDew = (DataEditorWindow)windowsList.firstElement();
                        newDew.refreshCurrentEntity(entKey.getEntityKeyString());
                    }
                }
                else
                    windowsList.remove(window);
            }
        }
    }


    /**
     * Removes closed windows from the front of the lock list and refreshes the
     * first open window that now holds the lock.
     */
    public Vector verifyWindowIntraLock(Vector lockedWindows, EntityKey entKey)
    {
        // Only the front of the list is examined. For [closed W1, closed W2, W3], W1 is removed,
        // the recursion removes W2, and W3 is refreshed. A closed window further back stays until
        // it reaches the front.
        if (lockedWindows != null && lockedWindows.size() > 0)
        {
            DataEditorWindow currLockedDew = (DataEditorWindow)lockedWindows.firstElement();

            if (currLockedDew.isClosed())
            {
                lockedWindows.remove(currLockedDew);

                if (lockedWindows.size() > 0)
                {
                    DataEditorWindow newLockedDew = (DataEditorWindow)lockedWindows.firstElement();
                    if (!newLockedDew.isClosed())
                        newLockedDew.refreshCurrentEntity(entKey.getEntityKeyString());
                    else
                        lockedWindows = verifyWindowIntraLock(lockedWindows, entKey);
                }
            }
        }

        return lockedWindows;
    }


    public void clearAllIntraLocks(DataEditorWindow deWin)
    {
        // Removes deWin from every entity's list, including lists where it is not the lock holder.
        Set keys = entityIntraLockTable.keySet();
        Iterator it = null;
        if (keys != null)
            it = keys.iterator();

        while (it.hasNext())
        {
            String key = (String)it.next();
            Vector windowsList = (Vector)entityIntraLockTable.get(key);
            windowsList.iterator();

            for (int i = 0; windowsList != null && i < windowsList.size(); i++)
            {
                if (deWin == windowsList.get(i))
                {
                    windowsList.remove(deWin);

                    if (windowsList.size() < 1)
                    {
                        // Removing through the iterator lets the key set change during the loop.
                        it.remove();
                        break;
                    }
                    else
                    {
                        // Whenever deWin is removed and other windows remain, the first remaining
                        // window is refreshed, whether or not deWin held the lock.
                        DataEditorWindow newDew = (DataEditorWindow)windowsList.firstElement();
                        newDew.refreshCurrentEntity(key);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Returns the lock holder for the key, or null when no window list exists for it.
     */
    public DataEditorWindow getLockedWindow(EntityKey key)
    {
        DataEditorWindow lockedWindow = null;

        if (key != null)
        {
            Vector lockedWindows = (Vector)entityIntraLockTable.get(key.getEntityKeyString());

            if (lockedWindows != null)
                lockedWindow = (DataEditorWindow)lockedWindows.firstElement();
        }

        return lockedWindow;
    }


    /**
     * Runs the entity search query for the given key and returns the result.
     */
    public EntitySearchResult getEntitySearchResult( EntityKey entityKey, EntitySearchQuery entitySearchQuery)
    {
        MedeSmartClient medeClient = new MedeSmartClient( InsightMede.MEDE_COLLECTION);
        EntitySearchResult searchResult = medeClient.getEntitySearchResult( entityKey, entitySearchQuery);
        medeClient.closeConnections();

        return searchResult;
    }
    

    /**
     * This method returns the number of entities (EntityKey objects) which currently
     * reference this key, indicating that the entity should not be deleted.
     * A return of zero indicates that the entity is NOT referenced and can be deleted
     * without consequences.
     */
    public int getReferencedEntityCount(Entity ent)
    {
// cnt stays 0 when the connection is bad, which is the same value returned for an unreferenced
// entity.
debugOut("in getReferencedEntityCount().");
        int cnt = 0;
        MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
        if (medeClient.areConnectionsGood())
            cnt = medeClient.getReferencedEntityCount(ent);

        medeClient.closeConnections();

        return cnt;
    }

} // end class
