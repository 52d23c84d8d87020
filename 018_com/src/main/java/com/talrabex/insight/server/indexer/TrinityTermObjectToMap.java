package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
 * Serializable object that relates a term to an encounter of that term in a particular collection
 * entity (typically an object).
 */
public class TrinityTermObjectToMap
	implements Serializable
        {
	/**
	 * Fixed serialVersionUID so serialized instances stay readable while the fields remain
	 * compatible.
	 */
	static final long serialVersionUID = 6778829835359179108L;


	/**
	 * Output a string to debug.
	 *
	 * @param s
	 */
	public static void debugOut(String s)
		{
		// The one-argument form logs at level 3, so these messages only show when the debug level
		// reaches that.
		debugOut(s, Debug.HIGH);
		}

	/**
	 * Output a string to debug at a specified level.
	 *
	 * @param s
	 * @param level debug level to use
	 */
	public static void debugOut(String s, int level)
		{
		Debug.debugOut("TrinityTermObjectToMap: " + s, level);
		}


	/**
	 * The default of 1 only matters for a subclass constructor; the public constructor always
	 * overwrites it.
	 */
	protected int entityTypeID = 1;
	protected long entityID;
	protected int fieldID;
	protected String grouping;

	/**
	 * Create a TrinityTermObjectToMap.
	 *
	 * @param entityTypeID
	 * @param entityID
	 * @param fieldID
	 * @param grouping
	 */
	public TrinityTermObjectToMap(int entityTypeID, long entityID, int fieldID, String grouping)
		{
		this.entityTypeID = entityTypeID;
		this.entityID = entityID;
		this.fieldID = fieldID;
		this.grouping = grouping;
		}

	/**
	 * Set the entity type id.
	 *
	 * @param typeID
	 */
	public void setEntityTypeID(int typeID)
		{
		this.entityTypeID = typeID;
		}

	/**
	 * Set the entity id, typically an object id.
	 *
	 * @param id
	 */
	public void setEntityID(long id)
		{
		this.entityID = id;
		}

	/**
	 * Same as setEntityID.
	 *
	 * @param id
	 */
	public void setObjectID(long id)
		{
		// Alias for setEntityID for callers that work with objects; it keeps a single stored ID
		// field.
		setEntityID(id);
		}

	/**
	 * Set the field id of this entity.
	 *
	 * @param fieldID
	 */
	public void setFieldID(int fieldID)
		{
		this.fieldID = fieldID;
		}

	/**
	 * Set the name of the grouping (e.g. collection) that this entity
	 * is in.
	 *
	 * @param grouping
	 */
	public void setGrouping(String grouping)
		{
		this.grouping = grouping;
		}

	/**
	 * Return the type of entity that we're mapped to.
	 *
	 *@return the entity type id
	 */
	public int getEntityTypeID()
		{
		return entityTypeID;
		}

	/**
	 * Return the id of the entity that we're mapped to.
	 *
	 *@return the id
	 */
	public long getEntityID()
		{
		return entityID;
		}

	/**
	 * Same as getEntityID.
	 *
	 * @return the id
	 */
	public long getObjectID()
		{
		// Returns the same field as getEntityID whatever the entity type is.
		return getEntityID();
		}

	/**
	 * Return the id of the field that this term/value represented within its entity.
	 *
	 * @return the id
	 */
	public int getFieldID()
		{
		return fieldID;
		}

	/**
	 * Return the name of the grouping (e.g. collection) that this term/value is
	 * represented within.
	 *
	 * @return the name
	 */
	public String getGrouping()
		{
		return grouping;
		}
	}
