package com.talrabex.insight.server.xml;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.dataimport.SourceImportEntity;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class interface for converting source import entities to full-on entities.
 */
public class DataImportEntityBuilder
{
	/**
	 * Converts the given src entity import list to a collection of entities
	 */
	public static List buildEntities(List sourceImportEntities, ITemplate catalogTemplate, CollectionKeyWrapper cKey, boolean clearParents) throws XMLManagerException {

		// Keyed by entity ID so an entity met first as a related entity and later as a source
		// entity is one object; the TreeMap returns the result ordered by ID.
		Map builtEntityMap = new TreeMap(); //Long (entity ID), Entity
		Map entityTypeMap = new HashMap(); //String (name), EntityType
		Map fieldMap = new HashMap(); //List (entity type, field name), Field
		SourceImportEntity sourceEntity;
		Iterator it;

		EntityType entityType;
		Entity entity;
		Long entityID;
		Entity relatedEntity;
		Iterator relIt; //for the related entities
		Long relatedEntityID;
		SourceImportEntity relatedSourceEntity;
		EntityType relatedEntityType;
		Iterator fieldIt; //for the entity's field values
		Field field;
		Object[] entityFieldValue; // [0] - IEntityField, [1] - value
		String value;
		String fieldName;

		// Build the entities
		if (sourceImportEntities.size() > 0) {
			it = sourceImportEntities.iterator();
			while (it.hasNext()) {
				sourceEntity = (SourceImportEntity)it.next();
				// The caller's list is emptied as it is read; on return, or after an exception,
				// the processed entries are gone from it.
				it.remove(); //dismantle as we go

				// Get the EntityType
				entityType = (EntityType)entityTypeMap.get(sourceEntity.getEntityType());
				if (entityType == null) {
					entityType = EntityType.convertCatalogTemplateEntityType(cKey, sourceEntity.getEntityType());
					entityTypeMap.put(sourceEntity.getEntityType(), entityType);
				}

				// Get the Entity
				entityID = new Long(sourceEntity.getEntityID());
				entity = (Entity)builtEntityMap.get(entityID);
				if (entity == null) {
					// Entities made here or in the related loop start with no field values; values
					// are added only when the entity itself is the source entity.
					entity = new Entity(entityType.getEntityTypeID(), sourceEntity.getEntityID());
					entity.setEntityType(entityType);
					entity.setCollectionKey(cKey);
					builtEntityMap.put(entityID, entity);
				}
				
				//At this point we have an entity with a known entity type

				// Get the related Entities
				relIt = sourceEntity.getRelatedSourceEntities().iterator();
				while (relIt.hasNext()) {
					relatedSourceEntity = (SourceImportEntity)relIt.next();
					relatedEntityID = new Long(relatedSourceEntity.getEntityID());
					relatedEntity = (Entity)builtEntityMap.get(relatedEntityID);
					if (relatedEntity == null) {
						// Get the related entity type
						relatedEntityType = (EntityType)entityTypeMap.get(relatedSourceEntity.getEntityType());
						if (relatedEntityType == null) {
							relatedEntityType = EntityType.convertCatalogTemplateEntityType(cKey, relatedSourceEntity.getEntityType());
							entityTypeMap.put(relatedSourceEntity.getEntityType(), relatedEntityType);
						}
						relatedEntity = new Entity(relatedEntityType.getEntityTypeID(), relatedSourceEntity.getEntityID());
						relatedEntity.setEntityType(relatedEntityType);
						relatedEntity.setCollectionKey(cKey);
						builtEntityMap.put(relatedEntityID, relatedEntity);
					}
					entity.addRelatedEntity(relatedEntity);

					//wipe parents if needed
					if (clearParents) {
						relatedEntity.setParentEntity(null);
						relatedEntity.removeAllParentEntities();
					}
				}

				// Get the Entity's field values
				fieldIt = sourceEntity.getEntityFieldValues().iterator();
				while (fieldIt.hasNext()) {
					entityFieldValue = (Object[])fieldIt.next();
					fieldName = ((IEntityField)entityFieldValue[0]).getName();
					// The cache is keyed by entity type and field name, so each entity type
					// uses its own Field for a given name.
					field = (Field)fieldMap.get(Arrays.asList(new Object[] {sourceEntity.getEntityType(), fieldName}));
					if (field == null) {
						field = entityType.getField(fieldName);
						if (field == null) {
							// An unknown field name stops the whole import with error 4; nothing
							// is returned.
							throw new XMLManagerException(4);
						}
						else {
							fieldMap.put(Arrays.asList(new Object[] {sourceEntity.getEntityType(), fieldName}), field);
						}
					}
					
					value = (String)entityFieldValue[1];
					
					// Field type 2 is checked as a Java int, so "12" passes while "1.5", an empty
					// value, or a number beyond the int range fails with error 3.
					if (field.fieldType == Field.TYPE_INTEGER) { //numeric field: validate the value
						try {
							Integer.parseInt(value);
						}
						catch (NumberFormatException e) {
							throw new XMLManagerException(3, value);
						}
					}
					
					entity.addFieldValue(field, value);
				}
			}
		}
		else {
			// no source entities to import
			throw new XMLManagerException(1);
		}
		
		return new ArrayList(builtEntityMap.values());
	}
}
