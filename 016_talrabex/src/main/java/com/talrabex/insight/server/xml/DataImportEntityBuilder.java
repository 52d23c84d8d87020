package com.talrabex.insight.server.xml;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.dataimport.SourceImportEntity;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 *  The <code>DataImportEntityBuilder</code> class encapsulate the logic
 *  required to convert a collection of <code>SourceImportEntity</code>
 *  objects into a collection of <code>Entity</code> objects.
 */

public class DataImportEntityBuilder
{
    /**
     * Merges source entities by entity ID into one list sorted by ID; the sourceEntities list is
     * emptied as a side effect.
     */
    public static List buildEntities(List sourceEntities,
                                            ITemplate template,
                                            CollectionKeyWrapper collectionKey,
                                            boolean deleteParentRelationships) throws XMLManagerException
    {
        //this is the final collection of entities that will be imported.
        TreeMap importEntities = new TreeMap();
        //this is map of entity field objects for the template used for this import.
        HashMap templateEntityFields = new HashMap();
        //this is a map of entity types for the template for this import.
        HashMap templateEntityTypes = new HashMap();

        SourceImportEntity sie;
        Entity imported;
        Entity importedHanger;
        EntityType parentEntityType;
        EntityType hangerEntityType;
        Long currentEntityID;

        //validate the collection of source entities for import.
        if(sourceEntities.size() <= 0) {
            // An empty source list is rejected with error code 1 instead of returning an empty
            // list.
            throw new XMLManagerException(1);
        }

        //for each source import entity.
        for(Iterator itr = sourceEntities.iterator(); itr.hasNext();) {

            sie = (SourceImportEntity)itr.next();
            // Removes each source entity from the caller's list as it is processed, so the list is
            // empty on normal return.
            itr.remove();

            //get the catalog template entity type definition for the current
            //source import entity.
            parentEntityType = (EntityType)templateEntityTypes.get(sie.getEntityType());
            if(parentEntityType == null) {
                //convert the catalog template entity's type to an Insight entity type.
                parentEntityType = EntityType.convertCatalogTemplateEntityType(collectionKey, sie.getEntityType());
                //put the current entity type in the catalog templates entity types wrapper.
                templateEntityTypes.put(sie.getEntityType(), parentEntityType);
            }

            //create an Insight entity as the parent entity for
            //the current source import entity.
            currentEntityID = new Long(sie.getEntityID());
            // Entities are keyed by ID, so an entity already created as a related entity of an
            // earlier source is reused here rather than duplicated.
            imported = (Entity)importEntities.get(currentEntityID);
            if(imported == null) {
                imported = new Entity(parentEntityType.getEntityTypeID(), sie.getEntityID());
                imported.setEntityType(parentEntityType);
                imported.setCollectionKey(collectionKey);
                importEntities.put(currentEntityID, imported);
            }

            //create Insight entities from the children entities of the current
            //source import entity and add them as related entities to the current
            //source import entity's parent entity.
            SourceImportEntity hangerSie;
            for(Iterator hangersIterator = sie.getRelatedSourceEntities().iterator(); hangersIterator.hasNext();) {

                // The same ID map is shared with parent entities, so one entity object represents
                // an ID whether it appears as parent or child.
                hangerSie = (SourceImportEntity)hangersIterator.next();
                //create an Insight entity for the current entity's related entity.
                currentEntityID = new Long(hangerSie.getEntityID());
                importedHanger = (Entity)importEntities.get(currentEntityID);
                if(importedHanger == null) {
                    hangerEntityType = (EntityType)templateEntityTypes.get(hangerSie.getEntityType());
                    if(hangerEntityType == null) {
                        //convert the catalog template entity's type to an Insight entity type.
                        hangerEntityType = EntityType.convertCatalogTemplateEntityType(collectionKey, hangerSie.getEntityType());
                        //put the current entity type in the catalog templates entity types wrapper.
                        templateEntityTypes.put(hangerSie.getEntityType(), hangerEntityType);
                    }
                    importedHanger = new Entity(hangerEntityType.getEntityTypeID(), hangerSie.getEntityID());
                    importedHanger.setEntityType(hangerEntityType);
                    importedHanger.setCollectionKey(collectionKey);
                    importEntities.put(currentEntityID, importedHanger);
                }

                // Links are added on every occurrence; a child listed twice for one parent is
                // added twice unless addRelatedEntity prevents it.
                imported.addRelatedEntity(importedHanger);

                //if requested, remove all parent relationships
                //of the current importedHanger entity.
                if(deleteParentRelationships) {
                    // Clears both the single parent reference and the parent list of the child
                    // entity.
                    importedHanger.setParentEntity(null);
                    importedHanger.removeAllParentEntities();
                }
            }

            //apply the field values for the current source entity.
            //first for all the field values in the current source entity's EntityFields.
            Object[] currentFieldValue;
            String currentStringFieldValue;
            for(Iterator fieldIterator = sie.getEntityFieldValues().iterator(); fieldIterator.hasNext();) {
                currentFieldValue = (Object[])fieldIterator.next();

                //lookup the current catalog template field value's field object.
                String fieldName = ((IEntityField)currentFieldValue[0]).getName();
                // Field lookups are cached by name across all entity types, so the first type that
                // resolves a name fixes the Field for later types.
                Field sortField = (Field)templateEntityFields.get(fieldName);
                if(sortField == null) {
                    sortField = parentEntityType.getField(fieldName);
                    if(sortField == null) {
                        // A field name unknown to the entity type aborts the whole import with
                        // error code 4.
                        throw new XMLManagerException(4);
                    } else {
                        templateEntityFields.put(fieldName, sortField);
                    }
                }

                //add the catalog template field value to the entity's
                //field values.
                currentStringFieldValue = (String)currentFieldValue[1];

                //numeric fields must hold an integer value.
                if(sortField.fieldType == 2) {
                    // The parse only validates; the original string is stored, and a value such as
                    // "12a" aborts with error code 3 carrying that value.
                    try {
                        Integer.parseInt(currentStringFieldValue);
                    } catch(NumberFormatException nfe) {
                        throw new XMLManagerException(3, currentStringFieldValue);
                    }
                }

                imported.addFieldValue(sortField, currentStringFieldValue);
            }
        }

        //convert the values in the TreeMap to an Java.util.List.
        List retVal = new ArrayList(importEntities.values());
        //return the collection of imported entities and their relationships.
        return retVal;
    }
}
