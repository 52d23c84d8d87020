package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
*  Represents an entity object on an import source record.  Any fields that may
*  come from source can be represented by the entity's record.
**/
public class SourceImportEntity
{

	// Unicode character which is guaranteed to be last when
	// sorting String's containing any other Unicode char.
	public static final char LAST_UNICODE_CHAR = 65535;

	// Internal ID of this entity.  Imported records do not necessarily
	// have valid entity ID's at this point in the process, so the source entities
	// are given simple internal ID's used only in processing.
	private long entityID;

	/**
	 * getByEntityType matches this by reference (==), not by equals.
	 */
	private IEntityType entityType;

	// List of Object[2]:
	//  [0] = IEntityField
	//  [1] = String
	private List entityFieldValues;

	// List of other SourceImportEntity objects which, on source record,
	// related to this entity.
	private List relatedSourceEntities = new ArrayList();

	// Contains entityID Long object that maps to any of the
	// relatedSourceEntities SourceImportEntity objects contained by
	// relatedSourceEntities.  Used as a quick logic check and nothing more
	// is contained (no extra data).
	private Set relatedIDs = new HashSet();

	// Set of entity ID's which refer (create a link) to this entity.
	private Set referencedBy = new HashSet();

	private Object record;

	// Tells if any related media or validation failed and therefore this
	// set of entities should be skipped during import
	private boolean failedMediaProcessing = false;

	/**
	*  Looks through sourceEntities for the first element with
	*   .getEntityType() == the passed entityType, then returns
	*   that element.  If no match is found, null is returned.
	**/
	public static SourceImportEntity getByEntityType(List sourceEntities,
		IEntityType type)
	{
		Iterator it = sourceEntities.iterator();
		SourceImportEntity e;

		while(it.hasNext())
		{
			e = (SourceImportEntity)it.next();
			if (e.entityType == type)
				return e;
		}

		return null;
	}

	public SourceImportEntity(IEntityType entityType, List entityFieldValues,
		long entityID)
		throws IllegalArgumentException
	{
		// Rejects only a null type or field list. An empty field list is allowed and gives an
		// empty key string.
		if (entityType == null || entityFieldValues == null)
			throw new IllegalArgumentException();

		this.entityType = entityType;
		this.entityFieldValues = entityFieldValues;
		this.entityID = entityID;
	}

	/**
	 * Links are unique by related entityID, so adding the same entity twice is a no-op. Linking
	 * also records this entity in the related one's referencedBy.
	 */
	public void addRelatedSourceEntity(SourceImportEntity related)
	{
		Long relatedID = new Long(related.getEntityID());
		if(!relatedIDs.contains(relatedID))
		{
			relatedSourceEntities.add(related);
			relatedIDs.add(relatedID);
			related.addReferencedBy(new Long(this.entityID));
		}
	}

	public List getEntityFieldValues()
	{
		return entityFieldValues;
	}

	public long getEntityID()
	{
		return this.entityID;
	}

	public IEntityType getEntityType()
	{
		return this.entityType;
	}

	public boolean isPrimaryType()
	{
		return entityType.isPrimaryType();
	}

	/**
	*  Returns a List of SourceImportEntity objects.  <b>CAUTION: Do not make
	*  any changes to these objects.</b>
	**/
	public List getRelatedSourceEntities()
	{
		return relatedSourceEntities;
	}

	protected IEntityField getEntityField(int index)
	{
		return (IEntityField) ((Object[])entityFieldValues.get(index))[0];
	}

	protected String getEntityFieldValue(int index)
	{
		return (String) ((Object[])entityFieldValues.get(index))[1];
	}

	protected StringBuffer getKeyString()
	{
		StringBuffer rc = new StringBuffer();
		for(int i = 0; i < entityFieldValues.size(); i ++ )
		{
			rc.append(this.getEntityField(i).getName());
			rc.append(LAST_UNICODE_CHAR);
			rc.append(this.getEntityFieldValue(i));
			rc.append(LAST_UNICODE_CHAR);

		}
		return rc;
	}

	/**
	 * Returns true if the field names and values of both entities match.
	 */
	public boolean equals(Object obj)
	{
		return getKeyString().toString().equals(
			((SourceImportEntity) obj).getKeyString().toString());
	}

	public int hashCode()
	{
		return this.getKeyString().toString().hashCode();
	}

	/**
	 * @return  the set of entity id's which refer (create a link) to this
	 *          entity.
	 */
	public Set getReferencedBy() { return referencedBy; }

	/**
	 *  @return
	 * 			true if e is in the set of entity id's which refer (create a
	 *          link) to this entity, otherwise false
	 */
	public boolean isReferencedBy(SourceImportEntity e)
	{
		return referencedBy.contains(new Long(e.getEntityID()));
	}

	public void addReferencedBy(Long id)
	{
		referencedBy.add(id);
	}

	public Object getRecord()
	{
		return record;
	}

	public void setRecord(Object record)
	{
		this.record = record;
	}

	/**
	 * Marks this entity as failed and cuts all outgoing links. Each related entity left with no
	 * referrers is unlinked recursively. Returns this ID plus every ID that became unreferenced,
	 * for callers to exclude.
	 */
	public Set setFailedMediaProcessing()
	{
		Set unreferencedIDs = new HashSet();

		// Add this id as one of the unreferenced:
		// if a given entity represents unique data now and just
		// became invalid, then it is effectively unreferenced from the
		// root of the tree it initially built
		Long entityIDLong = new Long(entityID);
		unreferencedIDs.add(entityIDLong);

		SourceImportEntity related;
		Iterator it = relatedSourceEntities.iterator();
		while(it.hasNext())
		{
			related = (SourceImportEntity)it.next();
			related.unlinkFrom(entityIDLong, unreferencedIDs);
			// Removing while iterating empties relatedSourceEntities, so a second call does not
			// unlink again.
			it.remove();
		}

		failedMediaProcessing = true;

		return unreferencedIDs;
	}

	/**
	*  Will unlink the entity ID passed it from referencedBy.  If after unlink
	*  this entity has no linkages, it will in turn call each of its related
	*  entities to remove it and also append its entityID to unreferencedIDs
	**/
	private void unlinkFrom(Long parentIDLong, Set unreferencedIDs)
	{
		referencedBy.remove(parentIDLong);
		if (referencedBy.size() == 0)
		{
			// Add this id as one of the unreferenced:
			// if a given entity represents unique data now and just
			// became invalid, then it is effectively unreferenced from the
			// root of the tree it initially built
			Long entityIDLong = new Long(entityID);
			unreferencedIDs.add(entityIDLong);

			SourceImportEntity related;
			Iterator it = relatedSourceEntities.iterator();
			while(it.hasNext())
			{
				related = (SourceImportEntity)it.next();
				related.unlinkFrom(entityIDLong, unreferencedIDs);
				it.remove();
			}
		}
	}

	public boolean isFailedMediaProcessing()
	{
		return failedMediaProcessing;
	}
}
