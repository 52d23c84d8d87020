package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
 * Serializable class that relates a field value from a collection entity (like an object) and marks
 * it as 'preferred' or not preferred.  Also identifies where the value is originally from (e.g. collection name).
 */
public class TrinityValueObjectToMap
	implements Serializable
        {
    /**
     * Fixed serialVersionUID so serialized instances stay readable while the fields remain
     * compatible.
     */
    static final long serialVersionUID = -801648695402502165L;

	/**
	 * Output a string to debug.
	 *
	 * @param s
	 */
	public static void debugOut(String s)
		{
		// The one-argument form logs at level 3, the same as the other Trinity mapping classes.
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
		Debug.debugOut("TrinityValueObjectToMap: " + s, level);
		}


	protected long objectID;
	/**
	 * Only the flag is stored here; deciding which value is preferred is left to the code that
	 * builds these objects.
	 */
	protected boolean preferred;
	protected String grouping;

	/**
	 * Create a TrinityValueObjectToMap.
	 *
	 * @param objectID
	 * @param preferred
	 * @param grouping
	 */
	public TrinityValueObjectToMap(long objectID, boolean preferred, String grouping)
		{
		this.objectID = objectID;
		this.preferred = preferred;
		this.grouping = grouping;
		}

	/**
	 * Set the object id.
	 *
	 * @param objectID
	 */
	public void setObjectID(long objectID)
		{
		this.objectID = objectID;
		}

	/**
	 * Set whether or not the value is preferred.
	 *
	 * @param preferred
	 */
	public void setPreferred(boolean preferred)
		{
		this.preferred = preferred;
		}

	/**
	 * Set the grouping, e.g. collection name.
	 *
	 * @param grouping
	 */
	public void setGrouping(String grouping)
		{
		this.grouping = grouping;
		}

	/**
	 * Return the object id.
	 *
	 * @return the id
	 */
	public long getObjectID()
		{
		return objectID;
		}

	/**
	 * Return true if the value we reference is preferred
	 *
	 * @return true or false
	 */
	public boolean isPreferred()
		{
		return preferred;
		}

	/**
	 * Return the grouping.
	 *
	 * @return a string representing the name of the grouping.
	 */
	public String getGrouping()
		{
		return grouping;
		}
	}
