package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Util methods for creating an hierachy of entity types out of a flat list,
 * e.g., from a DB result set.
 *
 */
public class EntityTypeBuilder implements Serializable
{
	/**
	* 	Used when serializing instances of this class across the session.  This prevents
	*	deserialization failures when classes change.
	*
	* @see java.io.Serializable
	*/
	static final long serialVersionUID = -4884812541193497581L;

    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg the message to be printed
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    /**
     * Generic name for reporting debug information - it has the
     * class name appended to the beginning.
     *
     * @param msg   the message to be printed
     * @param level the Debug level
     */
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("EntityTypeBuilder: "+ msg, level);
    } // end of debugOut()

	/** Holds aggregate data parsed out of the entity value results. */
	protected List entityTypes;
	
	/*
		* Holds aggregate data for entity fields.
		* The entity types aren't quite sufficient for entity fields,
		* as they're only linked to entity fields & values via entity type ID.
	*/
	protected List entityFields;
	
/**
 * Creates a new (empty) entity type builder.
 *
 */
public EntityTypeBuilder() {
	entityTypes = new Vector(1);
	entityFields = new Vector(1);
} // end constructor


/** Returns the entity types accumulated by the builder. */
public List getEntityTypes()
	{ return(entityTypes); }

/** Returns the entity fields accumulated by the builder. */
public List getEntityFields()
	{ return(entityFields); }


/**
 * Returns the EntityType object with the entity type ID specified.
 *
 * @return <code>null</code> if no matching EntityType can be found.
 *
 */
public EntityType getEntityType(int entityTypeID)
{
	EntityType entityType;
	int i;
	
	// This is a linear scan by ID; it returns the first type that has the matching ID.
	for(i = 0; ((entityTypes != null) && (i < entityTypes.size())); i++)
	{
		entityType = (EntityType)entityTypes.get(i);
		if(entityType.getEntityTypeID() == entityTypeID)
		{
			return(entityType);
		}
	}
	
	return(null);
	
} // end getEntityType()


public EntityType getEntityType(EntityType possType)
	{ return(getEntityType(possType, false)); }

/**
 * Gets the entity type in the current context. If a matching type already
 * exists in the builder, it is returned, and no new object is created.
 * <p>
 * If a "matching" entity type can't be found and the <b>create</b> parameter is
 * <code>false</code>, the builder remains unchanged and
 * <code>null</code> is returned.
 *
 * @param create - if no matching entity type is found, add the supplied
 *		<b>possType</b> to the builder and return it.
 *
 * @return the previously-registered matching entity type,
 *		the newly-added <b>possType</b>, or <code>null</code>
 *
 */
public EntityType getEntityType(EntityType possType, boolean create)
{
	if(possType != null) {
		// indexOf uses EntityType.equals, so an equal type already stored is returned in place of
		// possType.
		int index = entityTypes.indexOf(possType);
		if(index > -1) {
			return((EntityType)entityTypes.get(index));
		} else if(create) {
			entityTypes.add(possType);
			return(possType);
		}
	}
	
	return(null);
} // end getEntityType()

/**
 * Adds <b>type</b> to the builder only if it hasn't already been added.
 * <p>
 *	<i>This is how new entity types get added to the builder list.</i>
 *
 */
public void addEntityType(EntityType type)
	{ getEntityType(type, true); }

/**
 * Sets a "belongs to" relationship from the entity type, specifically,
 * <pre>
	<code>
	setEntityTypeRelationship(getEntityType(parentTypeID),
		getEntityType(relatedTypeID))
</code></pre>
 *
 */
public void setEntityTypeRelationship(int parentTypeID, int relatedTypeID)
{
	if(parentTypeID != relatedTypeID)
	{
		// Either ID may not be registered, so a null result is passed on and ignored by the
		// overload.
		setEntityTypeRelationship(getEntityType(parentTypeID), getEntityType(relatedTypeID));
	}
} // end setEntityTypeRelationship()

/**
 * Sets a "belongs to" relationship from the entity type, specifically,
 * <code>relatedType</code> is recorded in <code>parentType</code>'s related type list.
 * <p>
 * <b>WARNING:</b> do nothing if either entity type is <code>null</code> or the same
 *		(e.g., as shown by <i>EntityType.equals()</i>).
 *
 */
public void setEntityTypeRelationship(EntityType parentType, EntityType relatedType)
{
	// The equals check also blocks a type from being related to itself when the IDs match.
	if((parentType != null) && (relatedType != null) &&
			!parentType.equals(relatedType)) {
		parentType.addRelatedEntityType(relatedType);
	}
} // end setEntityTypeRelationship

/**
 * Records details about an entity field to the entity type builder object.
 * <p>
 * Registers the field except when equal to an existing field (by <i>equals()</i>).
 * Associates the field with an EntityType object, if it's been registered.
 * If the corresponding entity type doesn't belong to the builder yet,
 * the field is added anyways.
 *
 * @param field - the entity field w/ at least its <i>entity type ID</i> set.
 *
 * @return the same field passed in, as modified by this method. Return value is
 *		<code>null</code> iff <code>null</code> passed.
 *
 */
public EntityField addEntityField(EntityField field)
{
	// No need to keep around duplicates; use the first occurrence...
	if(field != null) {
		// A field equal to one already stored is not added again, yet the type linking below still
		// runs on the object passed in.
		if(!entityFields.contains(field)) {
			entityFields.add(field);
		}
		
		// The entity type reference can be set _after_ the field is added.
		EntityType fieldEntityType = getEntityType(field.getEntityTypeID());
		if(fieldEntityType != null) {
			field.setEntityType(fieldEntityType);
			// This runs on every call, so calling it again for the same field adds it to the type
			// again unless EntityType prevents that.
			fieldEntityType.addEntityField(field);
		}
	}
	return(field);
} // end addEntityField()

} // end class EntityTypeBuilder

// END OF FILE - EntityTypeBuilder.java
