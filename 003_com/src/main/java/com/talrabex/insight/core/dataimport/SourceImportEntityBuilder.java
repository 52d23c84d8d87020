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
*  Maps Record objects into a List of SourceImportEntity objects.
**/
public class SourceImportEntityBuilder
{
	/**
	 * Counter for internal IDs. Pre-incremented, so the first entity gets 1; 0 is left for
	 * temporary comparison entities.
	 */
	long entityID = 0;

	// List of source entities which have linked media
	private List entitiesWithMedia = new ArrayList();

	// Lookup of level -> entity type -> list of entities with equal data
	private Map entityPoolLookup = new HashMap();

	// The pool of all entities created during conversion process
	private List entityPool = new ArrayList();

	public SourceImportEntityBuilder()
	{
	}

	/**
	*  Adds a record to the list of source import entities.
	**/
	public void addRecord(Record record)
	{
		List childGroups = new ArrayList();
		List childFields = new ArrayList();
		getChildGroupsAndFields(record, childGroups, childFields);

		SourceImportEntity primaryEntity = new SourceImportEntity(
				record.getEntityType(),
				createEntityFieldValues(childFields),
				++entityID);
		primaryEntity.setRecord(record);

		if (record.getLinkedMedia() != null) {
			entitiesWithMedia.add(primaryEntity);
		}

		// Always at top of tree: put into level 0 Collection
		Integer level = new Integer(0);
		addToEntityPool(primaryEntity, level);

		// add primary field group as unique field group entry
		List tmp = new ArrayList();
		tmp.add(new Object[] { primaryEntity, childGroups });

		processNonPrimaryFieldGroups(tmp, new Integer(level.intValue() + 1));
	}


	/**
	 * Can be called only once: it drops the lookup and returns the pool, then nulls entityPool, so
	 * later calls or addRecord throw NullPointerException. A null excludeIDs returns every entity.
	 */
	public List getSourceImportEntities(Set excludeIDs)
	{
		try
		{
			//first get rid of fields allocated in memory
			entityPoolLookup = null;

			//now based on provided ids, filter it down
			if(excludeIDs != null)
			{
				SourceImportEntity entity;
				Iterator it = entityPool.iterator();
				while(it.hasNext())
				{
					entity = (SourceImportEntity)it.next();
					Long entityID = new Long(entity.getEntityID());
					if (excludeIDs.contains(entityID))
					{
						it.remove();
					}
				}
			}
			return this.entityPool;
		}

		finally
		{
			entityPool = null;
		}
	}


	/**
	* @return  the List of entities with media found during the building
	*          process.  Returned List should not be modified.
	*/
	public List getEntitiesWithMedia()
	{
		return entitiesWithMedia;
	}

	private void addToEntityPool(SourceImportEntity entity,
		Integer level)
	{
		// get or create the level partition
		Map entitiesAtLevel = (Map) entityPoolLookup.get(level);

		// no partition for this level yet
		if (entitiesAtLevel == null)
		{
			entitiesAtLevel = new HashMap();
			entityPoolLookup.put(level, entitiesAtLevel);
		}

		// get or create the type partition
		IEntityType type = entity.getEntityType();
		Map entitiesOfType = (Map) entitiesAtLevel.get(type);

		// no partition for this type yet
		if (entitiesOfType == null)
		{
			entitiesOfType = new HashMap();
			entitiesAtLevel.put(type, entitiesOfType);
		}

		// get or create the list of entities with the same data
		List entitiesWithEqualData = (List) entitiesOfType.get(entity);

		//no list with such data
		if (entitiesWithEqualData == null)
		{
			entitiesWithEqualData = new ArrayList();
			entitiesOfType.put(entity, entitiesWithEqualData);
		}
		entitiesWithEqualData.add(entity);

		// add to master list as well
		entityPool.add(entity);
	}

	/**
	 * Return a list of data equivalent entities of the same type at the
	 * given level, or null if there are none.
	 */
	private List getDataEquivalentEntities(Integer level,
		SourceImportEntity entity)
	{
		// get the partition for this level
		Map entityPartition = (Map) entityPoolLookup.get(level);

		if(entityPartition != null)
		{
			// get the partition for this type
			entityPartition = (Map) entityPartition.get(entity.getEntityType());
		}

		// return the list of entities which has the same value
		if (entityPartition != null)
		{
			return (List) entityPartition.get(entity);
		}
		// return null otherwise
		else
		{
			return null;
		}
	}

	/**
	 * Process field groups, assuming the top level field group has already been
	 * converted to a source import entity.  Dependent entities always become
	 * new entities; independent entities are shared when an entity with the
	 * same data and a matching subtree already exists at the same level.
	 */
	private void processNonPrimaryFieldGroups(
		List parentChildArrays, Integer level)
	{
		/* Level representation:
		* level 0:  primary field groups
		* level 1:  first level dependent and independent records
		* level 2:  second level dependent and independent records
		* ...
		* level n:  nth level dependent and independent records
		*/

		List parentChildArraysForNextLevel = new ArrayList();
		List siblingFieldGroups;
		Object[] parentAndChildren;
		SourceImportEntity parent;

		Iterator parentIterator = parentChildArrays.iterator();
		while (parentIterator.hasNext())
		{
			parentAndChildren = (Object[])parentIterator.next();
			parent = (SourceImportEntity)parentAndChildren[0];
			siblingFieldGroups = (List)parentAndChildren[1];

			// foreach sibling field group at this level
			Iterator it = siblingFieldGroups.iterator();
			while (it.hasNext())
			{
				FieldGroup group = (FieldGroup) it.next();
				IEntityType groupType = group.getEntityType();
				SourceImportEntity newEntity = null;

				// dependent entities cannot be merged with others
				if (groupType.isDependent())
				{
					// collect the field groups and the logical fields together
					List childGroups = new ArrayList();
					List childFields = new ArrayList();
					getChildGroupsAndFields(group, childGroups, childFields);

					// create a new entity and store which field groups were
					// collected below
					newEntity = new SourceImportEntity(groupType,
						createEntityFieldValues(childFields), ++entityID);
					parentChildArraysForNextLevel.add(
						new Object[] {newEntity, childGroups});
				}

				// independent entity
				else
				{
					boolean foundMatchingSubtree = false;

					// collect the field groups and the logical fields together
					List childGroups = new ArrayList();
					List childFields = new ArrayList();
					getChildGroupsAndFields(group, childGroups, childFields);

					// create a new (temporary) entity
					List entityFieldValues =
						createEntityFieldValues(childFields);
					// ID 0 marks a probe entity used only for lookup; it is never added to the
					// pool.
					SourceImportEntity data = new SourceImportEntity(groupType,
								entityFieldValues, 0);

					// does another with the exact same data exist at same level?
					List possibleMatchingEntities = getDataEquivalentEntities(
						level, data);

					if (possibleMatchingEntities != null)
					{
						// find a subtree which also matches upcoming entity
						Iterator existingEntitiesIterator =
							possibleMatchingEntities.iterator();
						SourceImportEntity existingEntity;

						while (existingEntitiesIterator.hasNext())
						{
							existingEntity = (SourceImportEntity)
								existingEntitiesIterator.next();

							// Data equality is not enough; the existing entity's whole child
							// subtree must match before it is reused.
							if (subtreesMatch(
								existingEntity, group, childGroups))
							{
								foundMatchingSubtree = true;

								parent.addRelatedSourceEntity(existingEntity);

								break;
							}
						}
					}

					if (!foundMatchingSubtree)
					{
						newEntity = new SourceImportEntity(groupType,
							entityFieldValues, ++entityID);
						parentChildArraysForNextLevel.add(
							new Object[] {newEntity, childGroups});
					}
					else {continue;}
				}

				// tag the new entity with this level
				addToEntityPool(newEntity, level);
				parent.addRelatedSourceEntity(newEntity);
			}
		}

		// process child entities of level n if we have any at this level;
		// if not, then we have reached the bottom of the tree (leaf node)!
		if (parentChildArraysForNextLevel.size() > 0)
		{
			processNonPrimaryFieldGroups(parentChildArraysForNextLevel,
				new Integer(level.intValue() + 1));
		}
	}


	/**
	 * Builds a temporary entity subtree and compares it with the given
	 * entity subtree.  Returns true if subtrees match.
	 */
	private boolean subtreesMatch(SourceImportEntity entity,
		FieldGroup group, List childGroups)
	{
		List relatedBuiltEntities = entity.getRelatedSourceEntities();

		if (relatedBuiltEntities.size() != childGroups.size())
		{
			return false;
		}

		/*
		* Use a hashmap for source import entity element searching, so
		* related entities are found by their data.
		*/
		Map relatedBuiltEntityMap = new HashMap();
		Iterator it;
		Object tmp;

		it = relatedBuiltEntities.iterator();
		while(it.hasNext())
		{
			tmp = it.next();
			// Equal-data children are kept together in a list, so each one is matched only once.
			List equalDataEntities = (List)relatedBuiltEntityMap.get(tmp);
			if (equalDataEntities == null)
			{
				equalDataEntities = new ArrayList();
				relatedBuiltEntityMap.put(tmp, equalDataEntities);
			}
			equalDataEntities.add(tmp);
		}

		Iterator childGroupIt = childGroups.iterator();
		while (childGroupIt.hasNext())
		{
			FieldGroup aChildGroup = (FieldGroup)childGroupIt.next();
			List grandchildGroups = new ArrayList();
			List grandchildFields = new ArrayList();

			getChildGroupsAndFields(
				aChildGroup, grandchildGroups, grandchildFields);

			// create a temporary entity now ...
			SourceImportEntity aChildEntity = new SourceImportEntity(
				aChildGroup.getEntityType(),
				createEntityFieldValues(grandchildFields), 0);

			// find if identical entity exists with a matching subtree
			List equalDataEntities =
				(List)relatedBuiltEntityMap.get(aChildEntity);
			SourceImportEntity aMatchingDataEntity = null;
			if (equalDataEntities != null)
			{
				Iterator candidateIt = equalDataEntities.iterator();
				while (candidateIt.hasNext())
				{
					SourceImportEntity candidate =
						(SourceImportEntity)candidateIt.next();
					if (subtreesMatch(candidate, aChildGroup, grandchildGroups))
					{
						aMatchingDataEntity = candidate;
						candidateIt.remove();
						break;
					}
				}
			}

			if (aMatchingDataEntity == null)
			{
				return false;
			}

			// subtree matches up here, continue with the next
		}

		return true;
	}

	/**
	 * Splits a group's children into FieldGroups and Fields, keeping order. Other child types are
	 * dropped.
	 */
	private void getChildGroupsAndFields(
		FieldGroup group, List childGroups, List childFields)
	{
		Iterator it = group.getChildren().iterator();
		Object child = null;

		while (it.hasNext())
		{
			child = it.next();
			if (child instanceof FieldGroup)
			{
				childGroups.add(child);
			}
			else if (child instanceof Field)
			{
				childFields.add(child);
			}
		}
	}

	/**
	 * @return a List of Object[2]
	 *  [0] - IEntityField
	 *  [1] - String
	 */
	private List createEntityFieldValues(List childFields)
	{
		List rc = new ArrayList();

		Iterator it = childFields.iterator();
		Field child = null;

		while (it.hasNext())
		{
			child = (Field) it.next();

			Object[] fieldValue = new Object[2];
			fieldValue[0] = child.getEntityField();
			fieldValue[1] = child.getValue();

			rc.add(fieldValue);
		}

		return rc;
	}
}
