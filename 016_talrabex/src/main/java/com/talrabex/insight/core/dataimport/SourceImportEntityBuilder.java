package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.dataimport.model.Field;
import com.talrabex.insight.core.dataimport.model.FieldGroup;
import com.talrabex.insight.core.dataimport.model.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title: SourceImportEntityBuilder</p>
 *
 * <p>Description: Creates, manages and processes SourceImportEntities from a collection of field groups.</p>
 *
 * The entity pool and its lookup map are released once the source import entities have been retrieved.
 */
public class SourceImportEntityBuilder
{
	/* Counter used to assign the IDs of the SourceImportEntity objects as they are built.  The IDs are stored in the links between the
	 * SourceImportEntity objects.
	 */
    long entityID = 0;

	/**
	 * Holds only primary record entities whose record has linked media.
	 */
	private List entitiesWithMedia = new ArrayList();

	/*
	 * contains the entity pool in a KeyMap, where the first key is the depth level, the second IEntityType and the third
	 * the SourceImportEntity key
	 */
	private Map entityPoolLookup = new HashMap();

	/**
	 *  the entity pool which is nullified after all the processing is done
	 */
	private List entityPool = new ArrayList();


	/**
	 * Default constructor
     */
	public SourceImportEntityBuilder()
	{
  	}

	public void addRecord(Record record)
	{
		List groups = new ArrayList();
		List fields = new ArrayList();

		// get all of the child FieldGroups and Fields immediately below the fieldGroup
		getChildGroupsAndFields(record, groups, fields);

		// IDs start at 1 with pre-increment; 0 stays free for the temporary lookup entities.
		SourceImportEntity sie = new SourceImportEntity(record.getEntityType(), createEntityFieldValues(fields), ++entityID);
		sie.setRecord(record);

		if (record.getLinkedMedia() != null)
		{
			entitiesWithMedia.add(sie);
		}

		// The record entity sits at depth 0 and its direct child groups are processed at depth 1.
		Integer depth = new Integer(0);
		addToEntityPool(sie, depth);

		// process the records children
		List childFieldGroups = new ArrayList();
		childFieldGroups.add(new Object[] { sie, groups });
		processNonPrimaryFieldGroups(childFieldGroups, new Integer(depth.intValue() + 1));
	}


	/**
	 * This can be called only once: the pool and the lookup map are both null afterwards, and
	 * addRecord would then fail.
	 */
	public List getSourceImportEntities(Set referencedByIDs)
	{
		try
		{
			// release the lookup map
			entityPoolLookup = null;

			if (referencedByIDs != null)
			{
				// get rid of any SourceImportEntities whose IDs are contained in referencedByIDs
				for (Iterator it = entityPool.iterator(); it.hasNext();)
				{
					long id = ((SourceImportEntity) it.next()).getEntityID();

					// Removes the entities named in the set, for example the IDs returned by
					// setFailedMediaProcessing.
					if (referencedByIDs.contains(new Long(id)))
			    		it.remove();
			    }
			}

			return entityPool;
		}
		finally
		{
			// the pool is released once it has been handed out
			entityPool = null;
		}
    }


	public List getEntitiesWithMedia()
	{
		return entitiesWithMedia;
	}


	/**
	 * The innermost map is keyed by the entity itself, so entities with equal field names and
	 * values share one list.
	 */
	private void addToEntityPool(SourceImportEntity sie, Integer depth)
	{
		// lookup the map based on the depth level
		Map entityTypeLookup = (Map)entityPoolLookup.get(depth);

		if (entityTypeLookup == null)
		{
			entityTypeLookup = new HashMap();
			entityPoolLookup.put(depth, entityTypeLookup);
		}

		// lookup the map based on the entity type
		IEntityType entityType = sie.getEntityType();
		Map entityLookup = (Map)entityTypeLookup.get(entityType);

		if (entityLookup == null)
		{
			entityLookup = new HashMap();
			entityTypeLookup.put(entityType, entityLookup);
		}

		// lookup the list based on the actual entity based on the key
		List entityLookupList = (List)entityLookup.get(sie);

		if (entityLookupList == null)
		{
			entityLookupList = new ArrayList();
			entityLookup.put(sie, entityLookupList);
		}

		// finally add the passed entity to the entity pool list
		entityLookupList.add(sie);
		entityPool.add(sie);
	}


	/**
	 * Returns null when nothing at this depth and type has equal field values.
	 */
	private List getDataEquivalentEntities(Integer depth, SourceImportEntity sie)
	{
		List entityLookupList = null;

		// lookup the map based on the depth level
		Map entityTypeLookup = (Map)entityPoolLookup.get(depth);
		if (entityTypeLookup != null)
		{
			// lookup the map based on the entity type
			entityTypeLookup = (Map)entityTypeLookup.get(sie.getEntityType());
		}

		if (entityTypeLookup != null)
		{
			// finally lookup the list based on the actual entity based on the key
			entityLookupList = (List)entityTypeLookup.get(sie);
		}

		return entityLookupList;
	}


	private void processNonPrimaryFieldGroups(List fieldGroupData, Integer depth)
	{
		// List of elements of Object[] containing a SourceImportEntity and a List of FieldGroups
		List fieldGroupDataToProcess = new ArrayList();

		// process all field groups of one hierarchical level and recursivly invoke
		// this method for their children
		for (Iterator it1 = fieldGroupData.iterator(); it1.hasNext();)
		{
			Object[] entityWithChildGroups = (Object[]) it1.next();

			SourceImportEntity parentEntity = (SourceImportEntity) entityWithChildGroups[0];

			for (Iterator it2 = ((List)entityWithChildGroups[1]).iterator(); it2.hasNext();)
			{
	    		FieldGroup childFieldGroup = (FieldGroup) it2.next();

	    		IEntityType childEntityType = childFieldGroup.getEntityType();
		    	SourceImportEntity childEntity = null;

	    		// Dependent entities are never shared, even when their data equals an existing
	    		// one.
	    		if (childEntityType.isDependent() )
	    		{
	        		// dependent entities are always created as new entities
	    			List childGroups = new ArrayList();
	    			List fields = new ArrayList();

	    			// get all of the child FieldGroups and Fields immediately below the FieldGroups
					// and create actual entities for all of them
	    	    	getChildGroupsAndFields(childFieldGroup, childGroups, fields);
	    	    	childEntity = new SourceImportEntity(childEntityType, createEntityFieldValues(fields), ++entityID);

	    	    	// seed them for the next round of processing
					fieldGroupDataToProcess.add(new Object[] { childEntity, childGroups});
	    		}
	    		else
	    		{
	    			// the entity type is an independent type - we'll need to find all independent entities that have the same entity field values
					boolean foundRelatedChild = false;

					List childGroups = new ArrayList();
					List fields = new ArrayList();

					// get all of the child FieldGroups and Fields immediately below the FieldGroups
					// and create an actual entity template to be used for dup detection
					getChildGroupsAndFields(childFieldGroup, childGroups, fields);
				   	// ID 0 is never assigned by the counter; this entity serves only as a lookup
				   	// key and is not pooled.
				   	SourceImportEntity dummyChildEntity = new SourceImportEntity(childEntityType, createEntityFieldValues(fields), 0);

					// if there are entities that match on data and on hierarchy, mark the new entity as
					// related to existing entity
					List dataEquivalentEntities = getDataEquivalentEntities(depth, dummyChildEntity);
					if (dataEquivalentEntities != null)
					{
						 for (Iterator it3 = dataEquivalentEntities.iterator(); it3.hasNext();)
						 {
							SourceImportEntity child = (SourceImportEntity) it3.next();

							// Equal field values alone are not enough; the whole child subtree
							// must match before the existing entity is reused.
							if (subtreesMatch(child, childFieldGroup, childGroups))
							{
								// we found a matching existing entity, link to it
							    foundRelatedChild = true;
							    parentEntity.addRelatedSourceEntity(child);

							    // no need to look any further
							    break;
    						}
						 }
	    	    	}

					if (!foundRelatedChild)
		        	{
		        		// The field value list of the temporary entity is reused, not rebuilt.
		        		childEntity = new SourceImportEntity(childEntityType, dummyChildEntity.getEntityFieldValues(), ++entityID);

						// if there wasn't a duplicate in this group we need to create one and process it further
						fieldGroupDataToProcess.add(new Object[] { childEntity, childGroups });
		        	}
				}

				if (childEntity != null)
				{
					// A reused independent entity is not added again, so the pool holds each
					// shared entity once.
					addToEntityPool(childEntity, depth);
		    		parentEntity.addRelatedSourceEntity(childEntity);
				}
			}
		}

    	// recursivly process the child field groups and fields
		if (fieldGroupDataToProcess.size() > 0)
		{
    		// Depth grows by one per level, so entities are only shared with entities at the same
    		// depth.
    		processNonPrimaryFieldGroups(fieldGroupDataToProcess, new Integer(depth.intValue()+1));
    	}
    }


	private boolean subtreesMatch(SourceImportEntity ent, FieldGroup childFieldGroup, List groups)
	{
		// checks whether the related entities of ent match the given field groups in entity type and field values, recursively

		boolean matches = true;
		List related = ent.getRelatedSourceEntities();

		// Comparing counts first means a later key lookup per group is enough to cover both
		// directions.
		if (related.size() != groups.size())
		{
			matches = false;
		}
		else
		{
			// Create a lookup map for the SourceImportEntity's child relations.
			HashMap subEntityLookup = new HashMap();

			for (Iterator itTemp = related.iterator(); itTemp.hasNext();)
			{
				Object relatedEntity = itTemp.next();
				// Entities are keyed by field names and values, so related entities with
				// equal keys share one list.
				List equalEntities = (List) subEntityLookup.get(relatedEntity);
				if (equalEntities == null)
				{
					equalEntities = new ArrayList();
					subEntityLookup.put(relatedEntity, equalEntities);
				}
				equalEntities.add(relatedEntity);
			}

			for (Iterator it = groups.iterator(); it.hasNext();)
	    	{
	    		FieldGroup subFieldGroup = (FieldGroup) it.next();
	    		List childGroups = new ArrayList();
				List fields = new ArrayList();

				// get all of the child FieldGroups and Fields immediately below the FieldGroups
				// and create an actual entity template to be used for dup detection
				getChildGroupsAndFields(subFieldGroup, childGroups, fields);
		    	SourceImportEntity dummyChildEntity = new SourceImportEntity(subFieldGroup.getEntityType(), createEntityFieldValues(fields), 0);

		    	// lookup the data equivalent object among the SIE relations, which reduces the complexity for many children
		    	List dataEquivalentEntities = (List) subEntityLookup.get(dummyChildEntity);
				boolean foundMatch = false;
				if (dataEquivalentEntities != null)
				{
					// each related entity can be matched by one group only
					for (Iterator itCand = dataEquivalentEntities.iterator(); itCand.hasNext();)
					{
						if (subtreesMatch((SourceImportEntity) itCand.next(), subFieldGroup, childGroups))
						{
							itCand.remove();
							foundMatch = true;
							break;
						}
					}
				}
				if (!foundMatch)
				{
					matches = false;
					break;
				}
	    	}
		}

		return matches;
	}


	/**
	 * Children that are neither FieldGroup nor Field are skipped.
	 */
	private void getChildGroupsAndFields(FieldGroup parent, List groups, List fields)
	{
		for (Iterator it = parent.getChildren().iterator(); it.hasNext();)
		{
			Object child = it.next();

		    if (child instanceof FieldGroup)
	        {
		        groups.add(child);
			}
		    else if (child instanceof Field)
		    {
			    fields.add(child);
			}
		}
	}


	private List createEntityFieldValues(List fields)
	{
		List entityFieldValues = new ArrayList();

	    for (Iterator it = fields.iterator(); it.hasNext();)
		{
	    	Field field = (Field) it.next();

	    	// Each element is an Object[] of the entity field and its value, the layout
	    	// SourceImportEntity reads.
	    	entityFieldValues.add(new Object[] { field.getEntityField(), field.getValue() });
		}

		return entityFieldValues;
    }
}
