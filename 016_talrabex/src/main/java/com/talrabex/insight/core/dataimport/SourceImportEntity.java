/*
 * Holds one imported entity: its catalog type, an ID, an ordered list of field/value pairs and
 * links to related entities. Equality and hashing come from a key string that joins each field
 * name and value with Character.MAX_VALUE, so two instances with the same ordered fields and
 * values are equal whatever their IDs. Links are kept in both directions: the owner keeps the
 * related entity and its ID, and the related entity records the owner's ID in referencedBy.
 * setFailedMediaProcessing follows these links to detach an entity and cascades the detachment
 * through entities left with no references, returning every ID it collected.
 */
package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SourceImportEntity
{
    // Separator used in key strings
    public final static char LAST_UNICODE_CHAR = Character.MAX_VALUE;

    private long entityID;
    private IEntityType entityType;
    /**
     * Each element is an Object[] with the IEntityField at index 0 and the String value at index
     * 1; list order decides the key string.
     */
    private List entityFieldValues;
    private List relatedSourceEntities = new ArrayList();
    /**
     * IDs of the entries in relatedSourceEntities, used to reject a second link to the same ID.
     */
    private Set relatedIDs = new HashSet();
    /**
     * IDs of entities that linked to this one; unlinkFrom empties it to decide whether the cascade
     * continues.
     */
    private Set referencedBy = new HashSet();
    private Object record;
    private boolean failedMediaProcessing = false;


    /**
     * Matches the type by identity (==), not equals, and returns the first match or null when none
     * matches.
     */
    public static SourceImportEntity getByEntityType(List sourceEntities, IEntityType entityType)
    {
        Iterator iter = sourceEntities.iterator();
        while (iter.hasNext())
        {
            SourceImportEntity sie = (SourceImportEntity) iter.next();
            if (sie.entityType == entityType)
                return sie;
        }

        return null;
    }


    public SourceImportEntity(IEntityType entityType, List entityFieldValues, long entityID)
	    throws IllegalArgumentException
	{
    	// The ID is not checked; only a null type or a null field list is rejected.
    	if ((entityType == null) || (entityFieldValues == null))
            throw new IllegalArgumentException();

    	this.entityType = entityType;
    	this.entityFieldValues = entityFieldValues;
    	this.entityID = entityID;
    }


	public void addRelatedSourceEntity(SourceImportEntity related)
	{
		// Cycle prevention might be worthwhile.
		Long relatedID = new Long(related.getEntityID());

		// Duplicates are judged by ID, not by equals, so a second entity that shares an ID with an
		// earlier one is ignored.
		if (!relatedIDs.contains(relatedID))
		{
			relatedSourceEntities.add(related);
			relatedIDs.add(relatedID);

			// For keeping track during cleanup
			related.addReferencedBy(new Long(this.entityID));
		}
	}


    public List getEntityFieldValues()
    {
        return this.entityFieldValues;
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


    public List getRelatedSourceEntities()
    {
        return relatedSourceEntities;
	}


    /*
     * Convenience Accessors for use during sorting
     */
    protected IEntityField getEntityField(int orderNumber)
    {
        return (IEntityField) ((Object[]) entityFieldValues.get(orderNumber))[0];
	}


    protected String getEntityFieldValue(int orderNumber)
    {
        return (String) ((Object[]) entityFieldValues.get(orderNumber))[1];
	}


    /**
     * Example: fields name=Bob then age=7 give "name", sep, "Bob", sep, "age", sep, "7", sep,
     * where sep is LAST_UNICODE_CHAR.
     */
    protected StringBuffer getKeyString()
    {
        StringBuffer rc = new StringBuffer();

        for (int i = 0; i < entityFieldValues.size(); i++)
        {
            rc.append(getEntityField(i).getName())
              .append(LAST_UNICODE_CHAR)
              .append(getEntityFieldValue(i))
              .append(LAST_UNICODE_CHAR);
		}

        return rc;
	}


    /**
     * Compares key strings only, so the ID, related entities and record play no part; this agrees
     * with hashCode.
     */
    public boolean equals(Object obj)
    {
        return (getKeyString().toString().equals(((SourceImportEntity) obj).getKeyString().toString()));
	}


    public int hashCode()
    {
        return getKeyString().toString().hashCode();
	}


    public Set getReferencedBy()
    {
        return referencedBy;
	}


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
	 * Marks this entity as failed in media processing and unlinks it from
	 * all related source entities, which in turn unlink their own related
	 * entities once nothing references them any more.
	 *
	 * @return the IDs of all entities that are no longer referenced
	 */
	public Set setFailedMediaProcessing()
	{
		Set unreferencedIDs = new HashSet();
		Iterator iter;
		SourceImportEntity related;
		Long entityIDLong = new Long(entityID);

		// The result always holds this entity's own ID, followed by the IDs of any entities the
		// cascade leaves unreferenced.
		unreferencedIDs.add(entityIDLong);

		iter = relatedSourceEntities.iterator();
		while (iter.hasNext())
		{
			related = (SourceImportEntity) iter.next();
			related.unlinkFrom(entityIDLong, unreferencedIDs);
			// Removing through the iterator drops each outgoing link once the related entity has
			// been told to forget this one.
			iter.remove();
		}

		failedMediaProcessing = true;
		return(unreferencedIDs);
	}


	/**
	 * Example: A links B, B links C, and only A references B. Failing A empties B's referencedBy,
	 * so B's ID is added and B unlinks C. If D also references C, C keeps D and the cascade stops
	 * there.
	 */
	private void unlinkFrom(Long parentIDLong, Set unreferencedIDs)
	{
		Iterator iter;
		SourceImportEntity related;

		referencedBy.remove(parentIDLong);

		// An entity that still has other referrers keeps its own links and is left out of the
		// result.
		if (referencedBy.size() == 0)
		{
			Long entityIDLong = new Long(entityID);
			unreferencedIDs.add(entityIDLong);

			iter = relatedSourceEntities.iterator();
			while (iter.hasNext())
			{
				related = (SourceImportEntity) iter.next();
				related.unlinkFrom(entityIDLong, unreferencedIDs);
				iter.remove();
			}
		}
	}


	public boolean isFailedMediaProcessing()
	{
		return(failedMediaProcessing);
	}

}
