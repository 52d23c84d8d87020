package com.talrabex.insight.server.inscribe;

/**
 * A class to define details for a change that has multiple values.
 * Currently this class consists of: oldValueID long, newValueID long
 */

public class EntityFieldChangeDetails
{
	/**
	 * Plain holder of an old and new value id pair; no check ties the two together and the class
	 * is not Serializable.
	 */
	protected long oldValueID;
	protected long newValueID;

	/**
	 * Constructor that takes the neccessary fields.
	 * @param oldValueID The id of the old value that has changed.
	 * @param newValueID The id of the replacing new value.
	 */
	public EntityFieldChangeDetails(long oldValueID, long newValueID)
	{
		this.oldValueID = oldValueID;
		this.newValueID = newValueID;
	}

	/** Returns the old value ID. */
	public long getOldValueID()
	{
		return oldValueID;
	}

	/** Returns the new value ID. */
	public long getNewValueID()
	{
		return newValueID;
	}

	/** Sets the old value ID. */
	public void setOldValueID(long oldValueID)
	{
		this.oldValueID = oldValueID;
	}

	/** Sets the new value ID. */
	public void setNewValueID(long newValueID)
	{
		this.newValueID = newValueID;
	}
}
