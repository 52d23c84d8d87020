package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
 * Container for a map linking a term to an object in the collection (a relation).
 */
public class TrinityTermObjectToMap implements Serializable{
	
	/**
	 * This fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible. Changing it makes earlier serialized forms unreadable.
	 */
	static final long serialVersionUID = 6778829835359179108L;

    public static void debugOut(String msg)
    {
		// Messages logged without a level use level 3.
		debugOut(msg, 3);
    } // debugOut()


    public static void debugOut(String msg, int level)
    {
		Debug.debugOut("TrinityTermObjectToMap: " + msg, level);
    } // debugOut()


	/** The entity type ID, 1 by default. */
	protected int entityTypeID = 1;


	/** The entity ID (e.g., object ID) to map. */
	protected long entityID;


	/** The field ID the map is coming from. */
	protected int fieldID;


	/** The grouping (hierarchy relationship type). */	
	protected String grouping;


	/**
	 * Creates a new TrinityTermObjectToMap link with the given attributes.
	 *
	 * @param	entityTypeID	The entity type ID to map.
	 * @param	objectID	The (entity) object ID to map.
	 * @param	fieldID	The field ID the map is coming from.
	 * @param	grouping	The grouping (hierarchy relationship type).
	 */
	public TrinityTermObjectToMap(int entityTypeID, long objectID, int fieldID, String grouping)
	{		
		this.entityTypeID = entityTypeID;
		// The object ID is stored as the entity ID; getObjectID and setObjectID are aliases for
		// the entity ID accessors.
		this.entityID = objectID;
		this.fieldID = fieldID;
		this.grouping = grouping;
	}


	/**
	 * Set the entity type ID.
	 *
	 * @param	entityTypeID	The entity type ID to map.
	 */
	public void setEntityTypeID(int entityTypeID)
	{
		this.entityTypeID = entityTypeID;
	}


	/**
	 * Set the entity ID.
	 *
	 * @param	objectID	The (entity) object ID to map.
	 */
	public void setEntityID(long objectID)
	{
		this.entityID = objectID;
	} // setEntityID()


	/**
	 * Set the entity ID.  Is Synonymous with setEntityID().
	 *
	 * @param	objectID	The object ID to map.
	 */
	public void setObjectID(long objectID)
	{
		setEntityID(objectID);
	} // setObjectID()


	/**
	 * Set the field ID.
	 *
	 * @param	fieldID	The field ID the map is coming from.
	 */
	public void setFieldID(int fieldID)
	{
		this.fieldID = fieldID;
	} // setFieldID()


	/**
	 * Set the grouping (hierarchy relationship type).
	 *
	 * @param	grouping	The grouping.
	 */
	public void setGrouping(String grouping)
	{
		this.grouping = grouping;
	} // setGrouping()


	/**
	 * Returns the entity type ID.
	 *
	 * @return	The entity type ID to map.
	 */
	public int getEntityTypeID()
	{
		return entityTypeID;
	} // getEntityTypeID()


	/**
	 * Returns the entity (object) ID.
	 *
	 * @return	The (entity) object ID to map.
	 */
	public long getEntityID()
	{
		return entityID;
	} // getEntityID()


	/**
	 * Returns the entity (object) ID.
	 *
	 * @return	The object ID to map. Is synonymous to getEntityID().
	 */
	public long getObjectID()
	{
		return getEntityID();
	} // getObjectID()


	/**
	 * Returns the field ID.
	 *
	 * @return	The field ID the map is coming from.
	 */
	public int getFieldID()
	{
		return fieldID;
	} // getFieldID()


	/**
	 * Returns the grouping (hierarchy relationship type).
	 *
	 * @return	The grouping.
	 */
	public String getGrouping()
	{
		return grouping;
	} // getGrouping()
	

} // TrinityTermObjectToMap
